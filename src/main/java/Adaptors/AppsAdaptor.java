/*
 * Drives the app list: each row shows an app's icon, name, version and sizes, and, depending on
 * the category string, either a selection checkbox or a system-app marker and an uninstall button.
 * Binding fills a row from displayedApps and tags its views with the row index. The shared
 * listeners read that tag, or for the checkbox the holder stored as its tag, and report the index
 * to OnItemChecked, RecyclerClickListener or OnGetItemPosition, the last with an action word.
 * allApps is a copy taken at construction and is what the name filter searches. The filter then
 * swaps displayedApps for the matches, so reported indices refer to the list currently shown.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.AppsModel;

import uninstall.apps.uninstaller.R;

import utils.AppHelper;

public class AppsAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
    /**
     * The list rows are bound from and reported indices point into; it starts as the caller's own
     * list and is later replaced by notifyMe or by filter results.
     */
    ArrayList<AppsModel> displayedApps = new ArrayList<>();
    /**
     * The adapter's own copy of the constructor's list, searched by the filter; notifyMe leaves it
     * as it was, so a search after notifyMe still runs over the apps passed at construction.
     */
    ArrayList<AppsModel> allApps = new ArrayList<>();
    public Context mContext;
    /**
     * Compared, ignoring case, with the my_app and disable_app strings to choose how rows look and
     * behave.
     */
    String category;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;
    Integer listType;
    OnGetItemPosition positionListener;

    public AppsAdaptor(Context context, ArrayList<AppsModel> displayedApps, String category, Integer listType,OnItemChecked itemCheckedListener, RecyclerClickListener clickListener,OnGetItemPosition positionListener)
    {
        this.displayedApps = displayedApps;
        this.allApps.clear();
        allApps.addAll(displayedApps);
        this.mContext = context;
        this.category = category;
        this.listType = listType;
        this.itemCheckedListener = itemCheckedListener;
        this.clickListener = clickListener;
        this.positionListener = positionListener;
    }

    /**
     * Redraws every row from the new list; selection lives on each AppsModel, so checked boxes
     * come back together with their models.
     */
    public void notifyMe(ArrayList<AppsModel> displayedApps)
    {
        this.displayedApps = displayedApps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayedApps.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position)
    {
        AppsModel item = displayedApps.get(position);
        final MyViewHolder myHolder = (MyViewHolder) holder;
        // Icons load lazily: the first bind of an app fetches its bitmap by package name and
        // stores it on the model, so later binds and recycled rows reuse it instead of loading it
        // again.
        if (item.getBitmap() == null)
        {
            Bitmap icon = AppHelper.getBitmap(mContext, item.getPackageName());
            item.setBitmap(icon);
        }

        myHolder.appIcon.setImageBitmap(item.getBitmap());
        // The icon, version, name and size views all carry the row index and open details through
        // detailsClick.
        myHolder.appIcon.setTag(position);
        myHolder.appIcon.setOnClickListener(detailsClick);
        myHolder.versionText.setText(mContext.getResources().getString(R.string.version)+" "+item.getVersionName());
        myHolder.versionText.setTag(position);
        myHolder.versionText.setOnClickListener(detailsClick);
        myHolder.appNameText.setText(item.getAppName());
        myHolder.appNameText.setTag(position);
        myHolder.appNameText.setOnClickListener(detailsClick);

        // Until sizes are calculated the row shows a calculating label; after that it shows
        // getTotalSize() plus getExtotalSize(), so 40000000 and 2000000 bytes are formatted as one
        // value for 42000000.
        if (item.isSizeCalculated())
        {
            myHolder.sizeText.setText(AppDelegate.humanReadableByteCount(item.getTotalSize() + item.getExtotalSize()).trim());
        }
        else
        {
            myHolder.sizeText.setText(mContext.getResources().getString(R.string.calculating));
        }
        myHolder.sizeText.setTag(position);
        myHolder.sizeText.setOnClickListener(detailsClick);


        // The expandable breakdown shows each size on its own; it is filled on every bind, even
        // while moreSizeLayout is hidden.
        myHolder.codeSizeText.setText(AppDelegate.humanReadableByteCount(item.getCodeSize()).trim());
        myHolder.exCodeSizeText.setText(AppDelegate.humanReadableByteCount(item.getExcodeSize()).trim());
        myHolder.cacheSizeText.setText(AppDelegate.humanReadableByteCount(item.getCacheSize()).trim());
        myHolder.exCacheSizeText.setText(AppDelegate.humanReadableByteCount(item.getExcacheSize()).trim());
        myHolder.dataSizeText.setText(AppDelegate.humanReadableByteCount(item.getDataSize()).trim());
        myHolder.exDataSizeText.setText(AppDelegate.humanReadableByteCount(item.getExdataSize()).trim());
        myHolder.totalSizeText.setText(AppDelegate.humanReadableByteCount(item.getTotalSize()).trim());
        myHolder.exTotalSizeText.setText(AppDelegate.humanReadableByteCount(item.getExtotalSize()).trim());
        // A recycled row still holds its old listener, and at this point its holder tag carries
        // the previous position, so setChecked would mark and report the wrong app. The listener
        // is attached again only after the tag and position are refreshed.
        myHolder.checkBox.setOnCheckedChangeListener(null);
        myHolder.checkBox.setChecked(item.isSelected());
        myHolder.checkBox.setTag(myHolder);
        myHolder.uninstallButton.setTag(position);
        myHolder.checkBox.setOnCheckedChangeListener(checkBoxListener);
        // checkBoxListener reads the index from here, not from a view tag.
        myHolder.position = position;
        myHolder.uninstallButton.setTag(position);
        myHolder.uninstallButton.setOnClickListener(uninstallClick);

        // In my_app the uninstall button shows only for checked rows; the category checks below
        // may override this.
        if (myHolder.checkBox.isChecked())
        {
            myHolder.uninstallButton.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.uninstallButton.setVisibility(View.INVISIBLE);
        }

        // isMore decides whether the size breakdown is expanded.
        if (item.isMore())
        {
            myHolder.moreSizeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.moreSizeLayout.setVisibility(View.GONE);
        }

        // Names in the disable_app category get the strike-through flag added to their existing
        // paint flags.
        if (category.equalsIgnoreCase(mContext.getResources().getString(R.string.disable_app)))
        {
            myHolder.appNameText.setPaintFlags(myHolder.appNameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // my_app rows can be selected, so the checkbox shows and the system marker is hidden.
        // Other categories hide the checkbox and uninstall button here, and the next block sets
        // their final state.
        if (category.equalsIgnoreCase(mContext.getResources().getString(R.string.my_app)))
        {
            myHolder.checkBox.setVisibility(View.VISIBLE);
            myHolder.systemIcon.setVisibility(View.INVISIBLE);
        }
        else
        {

            myHolder.checkBox.setVisibility(View.INVISIBLE);
            myHolder.uninstallButton.setVisibility(View.INVISIBLE);
        }

        // Outside my_app the checkbox takes no space. System apps get the marker and no uninstall
        // button, other apps the reverse; so a system app in any other category ends with
        // systemIcon VISIBLE and uninstallButton GONE.
        if (!category.equalsIgnoreCase(mContext.getResources().getString(R.string.my_app)))
        {
            myHolder.checkBox.setVisibility(View.GONE);

            if (item.isSystemApp())
            {
                myHolder.systemIcon.setVisibility(View.VISIBLE);
                myHolder.uninstallButton.setVisibility(View.GONE);
            }
            else
                {
                myHolder.systemIcon.setVisibility(View.GONE);
                myHolder.uninstallButton.setVisibility(View.VISIBLE);
            }

            // A disabled app is only logged; its row is not changed here.
            if (!item.isEnable())
            {
                AppDelegate.Log("isAppEnabled ", item.getAppName()+" "+item.isEnable());
            }
        }

        // MyViewHolder.onClick reads this tag to learn which row was tapped.
        myHolder.rootView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_item_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Holds a row's views, found once per inflated row, plus the index last bound, which
     * checkBoxListener uses.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView appIcon;
        ImageView systemIcon;
        TextView appNameText;
        TextView versionText;
        TextView sizeText;
        TextView codeSizeText,exCodeSizeText;
        TextView dataSizeText,exDataSizeText;
        TextView cacheSizeText,exCacheSizeText;
        TextView totalSizeText,exTotalSizeText;
        LinearLayout moreSizeLayout;
        ImageButton uninstallButton;
        CheckBox checkBox;
        int position;
        View rootView;

        public MyViewHolder(View view)
        {
            super(view);
            appIcon = view.findViewById(R.id.appImg);
            systemIcon = view.findViewById(R.id.systemImg);
            appNameText = view.findViewById(R.id.appNameTxt);
            versionText = view.findViewById(R.id.appVersionTxt);
            sizeText = view.findViewById(R.id.sizeTxt);
            codeSizeText = view.findViewById(R.id.codeSizeTxt);
            exCodeSizeText = view.findViewById(R.id.exCodeSizeTxt);
            dataSizeText = view.findViewById(R.id.dataSizeTxt);
            exDataSizeText = view.findViewById(R.id.exDataSizeTxt);
            cacheSizeText = view.findViewById(R.id.cacheSizeTxt);
            exCacheSizeText = view.findViewById(R.id.exCacheSizeTxt);
            totalSizeText = view.findViewById(R.id.totalSizeTxt);
            exTotalSizeText = view.findViewById(R.id.exTotalSizeTxt);
            moreSizeLayout = view.findViewById(R.id.moresizeDetailsLin);
            uninstallButton = view.findViewById(R.id.uninstallImg);
            checkBox = view.findViewById(R.id.checkbox);
            rootView = view;
            // The holder handles taps on the whole row; that row's root view carries the bound
            // index as its tag.
            itemView.setOnClickListener(this);
        }

        /**
         * Reads the index from the tapped row's tag. In my_app it flips the checkbox, which fires
         * checkBoxListener to update the model and report the selection, and then passes the index
         * to clickListener; other categories only report the click.
         */
        @Override
        public void onClick(View view)
        {
            Integer position = (Integer) view.getTag();
            CheckBox chkbox = view.findViewById(R.id.checkbox);

            if (category.equalsIgnoreCase(mContext.getResources().getString(R.string.my_app)))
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

    /**
     * Shared by every row. The checkbox tag holds its MyViewHolder, so the listener gets both the
     * bound index and the uninstall button to show or hide.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            MyViewHolder holder = null;
            int position = 0;
            try
            {
                holder = (MyViewHolder) buttonView.getTag();
                position = holder.position;
            }
            catch (NumberFormatException nfe)
            {
                nfe.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            // Selection is stored on the model so it survives recycling, and is reported with its
            // index into displayedApps.
            displayedApps.get(position).setSelected(isChecked);
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);

            // The uninstall button follows the new checked state, matching what bind shows for
            // my_app rows.
            if (holder != null)
            {
                if (holder.checkBox.isChecked())
                {
                    holder.uninstallButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.uninstallButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Sends the row index with the action word uninstall; the receiver decides what happens next.
     */
    private View.OnClickListener uninstallClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Integer position = (Integer) view.getTag();

            positionListener.getItemPosition("uninstall", position);
        }
    };

    /**
     * Used by the icon, name, version and size views; reports the row index with the action word
     * details.
     */
    private View.OnClickListener detailsClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Integer position = (Integer) view.getTag();
            positionListener.getItemPosition("details", position);
        }
    };

    /**
     * Reports the tagged index with the action word save.
     */
    private View.OnClickListener saveClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Integer position = (Integer) view.getTag();

            positionListener.getItemPosition("save", position);
        }
    };

    /**
     * Matches apps whose name contains the constraint text, ignoring case. With a null constraint,
     * values stay null and count stays 0, and the shown list is kept.
     */
    private Filter filter = new Filter()
    {

        // Runs on a worker thread, as Filter does, and only builds a new list, so displayedApps is
        // not touched here. Matching is a case-insensitive substring test on the app name: the
        // constraint ma matches both Maps and Gmail, and an empty constraint matches every app.
        @Override
        protected FilterResults performFiltering(CharSequence contraint)
        {
            FilterResults results = new FilterResults();
            List<AppsModel> matchedApps = new ArrayList<>();

            // If there is no allApps list, the shown list is searched instead.
            if (allApps == null)
            {
                allApps = displayedApps;
            }

            if (contraint != null)
            {
                if (allApps != null && allApps.size() > 0)
                {
                    for (final AppsModel app : allApps)
                    {
                        if (app.getAppName().toLowerCase().contains(contraint.toString().toLowerCase()))
                            matchedApps.add(app);
                    }
                }
                results.values = matchedApps;
                results.count = matchedApps.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // A null constraint leaves no values, and the shown list is kept.
            if (results.values != null)
            {
                // The adapter now shows the matched list itself, so later indices and selections
                // refer to it.
                displayedApps = (ArrayList<AppsModel>) results.values;
            }
            notifyDataSetChanged();
        }

    };

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Asks the user to confirm before uninstalling the given package. Since the dialog is not
     * cancelable, only yes or no closes it, and yes calls AppDelegate.uninstallApplication with
     * the package name.
     */
    private void deleteAlert(Context context, final String pckgName)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.unintall));
        builder.setMessage(context.getResources().getString(R.string.sure_to_uninstall)).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        AppDelegate.uninstallApplication(context, pckgName);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.show();

    }
}
