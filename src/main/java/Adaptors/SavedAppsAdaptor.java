/*
 * Lists saved apps as saved_apk_item_cell rows with an icon, name, total size, a selection
 * checkbox and an install area. Binding tags the install area, row and checkbox with the row
 * index. installClick reports install with that index to OnGetItemPosition, row taps go to
 * RecyclerClickListener, and checkbox changes set the model's selected flag and go to
 * OnItemChecked. The model list is the caller's own, so selections made here show up in the
 * caller's objects.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstaller.R;

public class SavedAppsAdaptor extends RecyclerView.Adapter<SavedAppsAdaptor.MyViewHolder>
{
    ArrayList<AppsModel> savedApps = new ArrayList<>();
    ArrayList<AppsModel> allApps = new ArrayList<>();
    Context context;
    String category;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;
    OnGetItemPosition positionListener;

    public SavedAppsAdaptor(Context context, ArrayList<AppsModel> savedApps, String category, OnItemChecked itemCheckedListener, RecyclerClickListener clickListener,OnGetItemPosition positionListener)
    {
        this.savedApps = savedApps;
        this.allApps.clear();
        allApps.addAll(savedApps);
        this.context = context;
        this.category = category;
        this.itemCheckedListener = itemCheckedListener;
        this.clickListener = clickListener;
        this.positionListener = positionListener;
    }

    @Override
    public int getItemCount() {
        return savedApps.size();
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        AppsModel item = savedApps.get(position);
        // The icon comes only from the model's stored bitmap; unlike AppsAdaptor, this adapter
        // does not load a missing icon, so a model with no bitmap shows none.
        holder.appIcon.setImageBitmap(item.getBitmap());
        holder.appNameText.setText(item.getAppName());
        // The size label shows getTotalSize() alone, after the localized size word and a colon.
        holder.sizeText.setText(context.getString(R.string.size)+": "+ AppDelegate.humanReadableByteCount(item.getTotalSize()));
        holder.installLayout.setTag(position);
        holder.installLayout.setOnClickListener(installClick);
        holder.rootView.setTag(position);
        // The checkbox shows this item's selection. The listener is attached only after that, so a
        // recycled row neither keeps another app's state nor reports a change the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isSelected());
        // Stored as an Integer; checkBoxListener parses it back from its string form.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(checkBoxListener);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_apk_item_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * The holder handles taps on the whole row through its tagged root view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView appIcon;
        TextView appNameText;
        TextView sizeText;
        RelativeLayout installLayout;
        CheckBox checkBox;
        View rootView;
        public MyViewHolder(View view)
        {
            super(view);
            appIcon = view.findViewById(R.id.appImg);
            appNameText = view.findViewById(R.id.appNameTxt);
            sizeText = view.findViewById(R.id.sizeTxt);
            installLayout = view.findViewById(R.id.installRel);
            checkBox = view.findViewById(R.id.checkbox);
            rootView = view;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            Integer position = (Integer) view.getTag();
            CheckBox chkbox = view.findViewById(R.id.checkbox);

            // The checkbox is toggled only in the my_app category, and checkBoxListener then marks
            // the model and reports it. Every category still reports the position to clickListener.
            if (category.equalsIgnoreCase(context.getResources().getString(R.string.my_app)))
            {
                if (chkbox.isChecked())
                {
                    chkbox.setChecked(false);
                }
                else
                {
                    chkbox.setChecked(true);
                }
            }

            clickListener.onClickItem(position);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // If the tag text is not a number, position stays 0 and the first saved app takes the
            // change.
            int position = 0;
            try
            {
                position = Integer.parseInt(buttonView.getTag().toString());
            }
            catch (NumberFormatException nfe)
            {
                nfe.printStackTrace();
            }
            // Setting the same state again fires no second change, since CompoundButton notifies
            // only when the state differs.
            buttonView.setChecked(isChecked);
            // Bind restores the checkbox from this flag when the row is recycled, and the caller
            // is given the index into savedApps.
            savedApps.get(position).setSelected(isChecked);
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
        }
    };

    /**
     * Reports install with the index that bind tagged on the install area.
     */
    private View.OnClickListener installClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();

            positionListener.getItemPosition("install", pos);

        }
    };
}
