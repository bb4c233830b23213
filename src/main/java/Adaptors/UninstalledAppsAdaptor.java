/*
 * Binds app entries from AppsModel to RecyclerView rows with icon, name, uninstall time and a
 * selection checkbox. Selection lives in each model: binding copies isSelected into the checkbox,
 * and checkBoxListener copies user changes back through setSelected and reports them to
 * itemCheckedListener. A row tap always calls clickListener but toggles the checkbox only for one
 * category. Row and checkbox positions are passed as Integer view tags set at bind time.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstaller.R;

public class UninstalledAppsAdaptor extends RecyclerView.Adapter<UninstalledAppsAdaptor.MyViewHolder> {
    ArrayList<AppsModel> apps = new ArrayList<>();
    /**
     * Filled once in the constructor with the same elements as apps; as a separate list, later
     * additions or removals on apps leave it unchanged.
     */
    ArrayList<AppsModel> appsCopy = new ArrayList<>();
    Context context;
    /**
     * Compared in MyViewHolder.onClick against the my_app string resource to decide whether a row
     * tap toggles selection.
     */
    String category;
    OnItemChecked itemCheckedListener;


    RecyclerClickListener clickListener;
    OnGetItemPosition positionListener;


    public UninstalledAppsAdaptor(Context context, ArrayList<AppsModel> apps, String category, OnItemChecked itemCheckedListener, RecyclerClickListener clickListener, OnGetItemPosition positionListener) {
        this.apps = apps;
        appsCopy.clear();
        appsCopy.addAll(apps);
        this.context = context;
        this.category = category;
        this.itemCheckedListener = itemCheckedListener;
        this.clickListener = clickListener;
        this.positionListener = positionListener;
    }

    @Override
    public UninstalledAppsAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uninstall_app_item_cell, parent, false);
        return new UninstalledAppsAdaptor.MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(UninstalledAppsAdaptor.MyViewHolder holder, int position) {
        AppsModel item = apps.get(position);
        holder.appImage.setImageBitmap(item.getBitmap());
        holder.appNameText.setText(item.getAppName());
        holder.dateTimeText.setText(item.getUninstallTime());
        // MyViewHolder.onClick reads this tag back as the position it reports to clickListener.
        holder.rootView.setTag(position);
        // The checkbox shows this item's selection. The listener is attached only after that, so a
        // recycled row neither keeps another app's state nor reports a change the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isSelected());
        // Stored as an Integer; checkBoxListener turns it back into an int through toString and
        // parseInt.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(checkBoxListener);
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        ImageView appImage;
        TextView appNameText, dateTimeText;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            appImage = itemView.findViewById(R.id.appImg);
            appNameText = itemView.findViewById(R.id.appNameTxt);
            dateTimeText = itemView.findViewById(R.id.dateTimeTxt);
            checkBox = itemView.findViewById(R.id.checkbox);
            rootView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            CheckBox chk = v.findViewById(R.id.checkbox);
            // The checkbox toggles only when category equals the my_app string, ignoring case, and
            // checkBoxListener then marks the model and reports it.
            if (category.equalsIgnoreCase(context.getResources().getString(R.string.my_app))) {
                if (chk.isChecked()) {
                    chk.setChecked(false);
                } else {
                    chk.setChecked(true);
                }
            }

            // Called for every category, after any toggle above has already updated the model
            // through checkBoxListener.
            clickListener.onClickItem(pos);
        }

    }

    /**
     * Finds the item from the checkbox tag, for example tag 3 becomes "3" and then 3, marks
     * apps.get(3) selected or not, and passes the new state and that position to
     * itemCheckedListener.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            int position = 0;
            try {
                position = Integer.parseInt(buttonView.getTag().toString());
            } catch (NumberFormatException ex) {

                ex.printStackTrace();
            }

            buttonView.setChecked(isChecked);
            apps.get(position).setSelected(isChecked);

            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
        }

    };

}
