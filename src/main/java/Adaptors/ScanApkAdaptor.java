/*
 * Binds ScanApkModel entries to RecyclerView rows that show the app name, the last two path
 * segments, a readable size, a selection checkbox and a delete button. Selection lives in each
 * model's isSelected: binding copies it into the checkbox, and checkBoxListener writes user
 * changes back and reports them to itemCheckedListener. A row tap toggles the checkbox and then
 * calls clickListener, while the delete button reports its position to positionListener. Positions
 * travel through view tags set in onBindViewHolder, so they are only as current as the last bind.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.ScanApkModel;

import uninstall.apps.uninstaller.R;

public class ScanApkAdaptor extends RecyclerView.Adapter<ScanApkAdaptor.MyViewHolder> {
    ArrayList<ScanApkModel> items = new ArrayList<>();
    Context context;
    String label;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;
    OnGetItemPosition positionListener;

    public ScanApkAdaptor(Context context, ArrayList<ScanApkModel> items, String label, OnItemChecked itemCheckedListener, RecyclerClickListener clickListener, OnGetItemPosition positionListener) {
        this.items = items;
        this.context = context;
        this.label = label;
        this.itemCheckedListener = itemCheckedListener;
        this.clickListener = clickListener;
        this.positionListener = positionListener;
    }

    @Override
    public ScanApkAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_apk_item_cell, parent, false);
        return new ScanApkAdaptor.MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ScanApkAdaptor.MyViewHolder holder, int position) {
        ScanApkModel item = items.get(position);
        holder.appNameText.setText(item.appName);
        List<String> listItems = AppDelegate.splitStringWithFormat(item.appfilePath, "/");
        // Only the last two entries of the list split from appfilePath on "/" are shown, so that
        // list must hold at least two entries or get throws.
        holder.filePathText.setText("Internal Path : " + listItems.get(listItems.size() - 2) + "/" + listItems.get(listItems.size() - 1));
        holder.sizeText.setText(context.getString(R.string.size) + " : " + AppDelegate.humanReadableByteCount(item.appFileSize));

        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(deleteClick);

        holder.position = position;
        // The listener comes off before setChecked so that restoring this item's state on a
        // recycled row does not report a change the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isSelected);
        // The holder itself is the tag, so checkBoxListener reads holder.position, which was set
        // just above.
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(checkBoxListener);
        // INVISIBLE rather than GONE keeps the button's space, so rows do not shift as items are
        // checked.
        if (holder.checkBox.isChecked()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        // MyViewHolder.onClick reads this tag as the position it passes to clickListener.
        holder.cellView.setTag(position);
    }


    /**
     * Runs on user toggles, whether direct or from a row tap: copies the new state into the model
     * at the holder's position, notifies itemCheckedListener, then shows or hides the delete
     * button to match.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            int position = 0;
            ScanApkAdaptor.MyViewHolder holder = null;
            try {
                holder = (ScanApkAdaptor.MyViewHolder) buttonView.getTag();
                position = holder.position;
            } catch (NumberFormatException ex) {

                ex.printStackTrace();
            }

            buttonView.setChecked(isChecked);
            items.get(position).isSelected = isChecked;

            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
            if (holder != null) {
                if (holder.checkBox.isChecked()) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        }

    };


    /**
     * Reports "delete" with the position tagged on the button at its last bind; this listener
     * removes nothing itself.
     */
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();

            positionListener.getItemPosition("delete", position);
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps in a new list and rebinds every row, which also refreshes the positions stored in
     * tags.
     */
    public void notifyMe(ArrayList<ScanApkModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View cellView;
        ImageView appImage;
        TextView appNameText, filePathText, sizeText;
        int position;
        CheckBox checkBox;
        ImageButton deleteButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            appImage = itemView.findViewById(R.id.appImg);
            appNameText = itemView.findViewById(R.id.appNameTxt);
            filePathText = itemView.findViewById(R.id.filePathTxt);
            sizeText = itemView.findViewById(R.id.sizeTxt);
            deleteButton = itemView.findViewById(R.id.deleteImg);
            checkBox = itemView.findViewById(R.id.checkbox);
            cellView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            CheckBox chk = v.findViewById(R.id.checkbox);
            // Flipping the checkbox fires checkBoxListener, so the model and itemCheckedListener
            // are updated before onClickItem runs.
            if (chk.isChecked()) {
                chk.setChecked(false);
            } else {
                chk.setChecked(true);
            }

            clickListener.onClickItem(pos);
        }

    }

}
