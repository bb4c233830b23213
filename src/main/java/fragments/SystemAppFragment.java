/*
 * Lists the system apps found in AppController.appsModelArrayList, lets the user sort,
 * prefix-search and expand them, and opens the system settings page of a tapped app. initViews
 * filters the shared list into appsList and sorts it by the sort choice held in static fields.
 * Each later change (a sort pick, search text, or turning search off) goes through filterbyDefault
 * or the TextWatcher into updateRecylers. updateRecylers builds a fresh AppsAdaptor over appsList
 * or over the copyArrayForSearch matches, and also starts refreshRunnable, which re-sums system
 * app sizes and redraws the rows. The search box belongs to the host activity, so this fragment
 * adds its own watcher to it and removes it when the view goes away; the show-more toggle is
 * pushed to two sibling fragments through their static instances.
 */
package fragments;

import Adaptors.AppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.AppsModel;

import uninstall.apps.uninstaller.AppController;
import uninstall.apps.uninstaller.R;

import utils.Prefs;

public class SystemAppFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener
{
    LinearLayoutManager linearLayoutManager;
    RelativeLayout viewAnchorLayout,footerLayout;
    AppsAdaptor appsAdaptor;
    DBAdapter dbAdapter;
    Prefs prefs;
    TextView sortAZText,sortZAText,sortSmallLargeText,sortLargeSmallText,sortRecentText,sortOlderText,
            uninstallCountText,appCountText,totalAvailableMemoryText,filledMemoryText;
    View rootView;Context context;
    ImageButton searchImageButton,selectAllCheckBox;
    /**
     * Set in initViews to the instance whose view was most recently created; being static, it
     * outlives that view.
     */
    public static SystemAppFragment sysObj;
    TextView titleText,currentTypeText;
    EditText searchEditText;
    RecyclerView recyclerView;
    private ImageView moreLesImg;
    private PopupWindow pw;
    private LinearLayout showLessMoreLin;
    /**
     * Rows matching the current search text, cleared and refilled on every query; while a search
     * is showing, adapter positions index into this list rather than appsList.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Both sort fields are static, so the last pop-up choice is shared by every instance and
     * applied when a new instance first fills appsList; the starting values give A to Z by name.
     */
    private static String defualtByWhichType = "name";
    private static String byWhichOrder = "asc";
    /**
     * System apps only, holding the same AppsModel objects as AppController.appsModelArrayList, so
     * setMore on them changes those shared objects.
     */
    ArrayList<AppsModel> appsList = new ArrayList<>();
    private boolean isSearchEnable = false;
    Integer systemAppCount = 0;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; it defers adapter
     * attachment and the sort actions.
     */
    Handler uiHandler = new Handler();
    private boolean isAllSelected = false;
    private boolean isMore = false;
    /**
     * Kept so the exact watcher added by filter() can be removed in onDestroyView.
     */
    private TextWatcher searchWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.my_apps_fragment,container,false);
        // initViews looks up views inside rootView, so the layout must be inflated first.
        initViews();
        return rootView;
    }

    private void initViews()
    {
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        prefs = new Prefs(context);
        sysObj = this;
        isMore = Prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_system ", isMore+"");
        // These views and the search box live in the host activity's layout, not in rootView, so
        // they are found through getActivity().
        searchImageButton = getActivity().findViewById(R.id.searchImg);
        titleText = getActivity().findViewById(R.id.titleTxt);
        viewAnchorLayout = getActivity().findViewById(R.id.viewAnchor);
        footerLayout = rootView.findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.savedAppRv);
        appCountText = rootView.findViewById(R.id.appCountTxt);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        showLessMoreLin = rootView.findViewById(R.id.showLessMoreLin);
        showLessMoreLin.setOnClickListener(this);
        moreLesImg = rootView.findViewById(R.id.moreLesImg);
        currentTypeText = rootView.findViewById(R.id.currentTypeTxt);
        selectAllCheckBox = rootView.findViewById(R.id.selectAllChkBox);
        selectAllCheckBox.setOnClickListener(this);
        uninstallCountText = rootView.findViewById(R.id.uninstallCountTxt);
        uninstallCountText.setOnClickListener(this);
        totalAvailableMemoryText = rootView.findViewById(R.id.totalAvailableMemoryTxt);
        totalAvailableMemoryText.setText(AppDelegate.getTotalInternalMemorySize());
        filledMemoryText = rootView.findViewById(R.id.filledMemoryTxt);
        searchEditText = getActivity().findViewById(R.id.searchTxt);
        // Must run before the two texts below, which read appsList; it only fills appsList when
        // empty, so a view recreated on the same instance keeps its list and order.
        getCountofMYAndSystem();
        filledMemoryText.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(appsList))+" / ");
        // Shows the R.string.apps label, then 0 and the list size; for example, 37 system apps
        // give "<label>: 0 / 37".
        appCountText.setText(context.getResources().getString(R.string.apps)+": 0"+" / "+appsList.size());
        // Snapshot of the static flag in tab_host_view_2 taken when the view is built.
        isSearchEnable = tab_host_view_2.isSearchEnable;
        filter();
        // Builds the adapter over appsList, or over the matches if the activity's search box
        // already holds text; showLessOrMoreDetails below calls notifyDataSetChanged on
        // appsAdaptor, so this call must come first.
        filterbyDefault(searchEditText);
        showLessOrMoreDetails(isMore);
    }

    private void getCountofMYAndSystem()
    {
        // Fills the list only once per instance, adding each system app by reference.
        if (appsList.isEmpty()){
            for (final AppsModel appModel : AppController.appsModelArrayList){
                if (appModel.isSystemApp()){
                    systemAppCount++;
                    appsList.add(appModel);
                }
            }
            // Sorts by the static choice; filterbyDefault inside it then builds the first adapter.
            nofitySortingByName(defualtByWhichType,byWhichOrder);

        }
    }

    private void nofitySortingByName(String which,String type)
    {
        // Each branch sorts appsList in place and then reapplies the current search text, so the
        // visible list, full or filtered, is rebuilt in the new order; any value of which other
        // than "name" or "size" is sorted by install date.
        if (which.equalsIgnoreCase("name")){
            sortArrayList(appsList,type,which);
            filterbyDefault(searchEditText);
        } else if (which.equalsIgnoreCase("size")){
            sortArrayList(appsList,type,which);
            filterbyDefault(searchEditText);
        }else {
            sortArrayList(appsList,type,which);
            filterbyDefault(searchEditText);
        }
    }

    private void openTheAppSetting(final Integer position)
    {
        try {
            String packageName = "";
            // Non-empty text plus the static search flag decide which list the adapter was
            // showing; for example, with a query matching two rows, position 1 means
            // copyArrayForSearch.get(1), not the second system app.
            if (tab_host_view_2.isSearchEnable && searchEditText.getText().toString().length() != 0){
                packageName = copyArrayForSearch.get(position).getPackageName();
            }else
                packageName = appsList.get(position).getPackageName();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: scheme URI selects the details page of that one app.
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            getActivity().startActivity(intent);

        } catch (ActivityNotFoundException e) {

            // If no activity handles the per-app details action, the general app list settings
            // opens instead; only ActivityNotFoundException is caught.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            getActivity().startActivity(intent);
        }
    }

    private void recountAppSize() {

        // totalBytes is a static field of MyAppsFragment, so this reset and re-sum overwrite the
        // value that class holds.
        MyAppsFragment.totalBytes = 0;

        // Walks the full shared list, not appsList or the search copy, so the sum covers every
        // system app whatever the filter; each app adds internal plus external size.
        for (AppsModel appModel : AppController.appsModelArrayList){
            if (appModel.isSystemApp()){
                systemAppCount++;
                MyAppsFragment.totalBytes += appModel.getTotalSize() + appModel.getExtotalSize();
            }
        }

        filledMemoryText.setText(AppDelegate.humanReadableByteCount(MyAppsFragment.totalBytes)+" / ");
    }

    // Clears the selection border from every row on both sides of the sorting pop-up
    private void setBackgroundBorderToPopUpMenu(LinearLayout ascSideLayout,LinearLayout descSideLayout)
    {
        // Every child of both columns must be a RelativeLayout, or the cast throws
        // ClassCastException; resource id 0 removes the background.
        for (int i = 0; i <ascSideLayout.getChildCount() ; i++) {
            RelativeLayout rowLayout =(RelativeLayout) ascSideLayout.getChildAt(i);
            rowLayout.setBackgroundResource(0);
        }

        for (int i = 0; i <descSideLayout.getChildCount() ; i++) {
            RelativeLayout rowLayout =(RelativeLayout) descSideLayout.getChildAt(i);
            rowLayout.setBackgroundResource(0);
        }
    }

    /**
     * Sorts arrayList in place. For "name" and "size", "asc" means ascending and any other value
     * descending; any other whichType sorts by first install time.
     */
    private void sortArrayList(ArrayList<AppsModel> arrayList,String typeAscDesc,String whichType)
    {
        if (whichType.equalsIgnoreCase("name")) {
            if (typeAscDesc.equalsIgnoreCase("asc")){
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        // Case is ignored, so "apple" sorts before "Zoom".
                        return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
                    }
                });
            }else Collections.sort(arrayList, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel lhs, AppsModel rhs) {
                    // Arguments swapped, so Z sorts before A.
                    return rhs.getAppName().compareToIgnoreCase(lhs.getAppName());
                }
            });

        }else if (whichType.equalsIgnoreCase("size")){
            if (typeAscDesc.equalsIgnoreCase("asc")){
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel z1, AppsModel z2) {
                        // The key is internal plus external size compared as doubles; for example,
                        // an app with 12 + 0 sorts before one with 10 + 5, because 12 < 15.
                        return Double.compare(z1.getTotalSize()+ z1.getExtotalSize(),
                                z2.getTotalSize()+ z2.getExtotalSize());

                    }                });
            }else Collections.sort(arrayList, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel z1, AppsModel z2) {
                    return Double.compare(z2.getTotalSize()+ z2.getExtotalSize(),
                            z1.getTotalSize()+ z1.getExtotalSize());
                }                });

        }else if (typeAscDesc.equalsIgnoreCase("desc")){
            Collections.sort(arrayList, new Comparator<AppsModel>() {
                @Override
                public int compare(AppsModel z1, AppsModel z2) {
                    return Double.compare(z1.getFirstInstallTime(), z2.getFirstInstallTime());
                }                });
        }else Collections.sort(arrayList, new Comparator<AppsModel>() {
            @Override
            public int compare(AppsModel z1, AppsModel z2) {
                return Double.compare(z2.getFirstInstallTime(), z1.getFirstInstallTime());
            }                });

    }

    private void updateRecylers(ArrayList<AppsModel> arrayList) {

        // Passes 10 to the adapter when there are at least ten rows, else 0; for example, 9
        // matches give 0 and 12 give 10.
        Integer showLessMoreStatus = 0;

        if (arrayList.size() >= 10)
            showLessMoreStatus = 10;

        // A new adapter is built on every call and the field is replaced at once, so
        // refreshRunnable and showLessOrMoreDetails notify the newest adapter even before it is
        // attached.
        appsAdaptor = new AppsAdaptor(context,arrayList, context.getResources().getString(R.string.system_app),
                showLessMoreStatus,this,this,this);
        appsAdaptor.notifyDataSetChanged();

        // Attachment waits Constant.delay_adaptor on uiHandler; until then the RecyclerView keeps
        // its previous adapter.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(appsAdaptor);
            }
        },Constant.delay_adaptor);

        // Each call posts one more refreshRunnable run after 2000 ms.
        refreshHandler.postDelayed(refreshRunnable,2000);
    }

    public void filter()
    {
        // Adds the watcher to the activity's search box and keeps it in searchWatcher for later
        // removal.
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lowercased name must start with the lowercased, trimmed query; for example, "
                // Ca" becomes "ca" and matches "Calendar" but not "Google Calendar". Empty text
                // shows the full list.
                if (searchEditText.length() != 0){

                    copyArrayForSearch.clear();
                    for (AppsModel wp : appsList) {
                        // An exception for one app, such as a null name, is printed and that app
                        // is skipped; the loop continues.
                        try {
                            if (wp.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(wp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateRecylers(copyArrayForSearch);

                }else updateRecylers(appsList);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void filterbyDefault(EditText edittext) {

            // Same matching as the watcher, run on demand with the box's current text, so a sort
            // or a new view keeps any existing query applied.
            if (edittext.length() != 0){

                copyArrayForSearch.clear();
                for (AppsModel wp : appsList) {
                    try {
                        if (wp.getAppName().toLowerCase().startsWith(edittext.getText().toString().toLowerCase().trim())) {
                            copyArrayForSearch.add(wp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateRecylers(copyArrayForSearch);

            }else updateRecylers(appsList);

    }

    /**
     * Callbacks required by the implemented interfaces; this screen takes no action on selection
     * or position events.
     */
    @Override
    public void onItemSelectedAtPosition(boolean isSelected, Integer position) {

    }


    @Override
    public void getItemPosition(final String id, final Integer position) {

    }

    public void performSearching(boolean borderStatus)
    {
        // Stored only in this fragment; openTheAppSetting reads tab_host_view_2.isSearchEnable
        // instead.
        isSearchEnable = borderStatus;
        if (isSearchEnable){
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText,InputMethodManager.SHOW_IMPLICIT);

        }else {
            searchEditText.setVisibility(View.GONE);
            // Clearing the text fires the watcher, which rebuilds from appsList because the length
            // is now 0.
            searchEditText.setText("");
            updateRecylers(appsList);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    private Handler refreshHandler = new Handler();

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            // Runs every 2 s, up to 20 times in all (about 40 s), recomputing the summed size and
            // redrawing the rows the adapter shows (the search copy while a search is on).
            AppDelegate.Log("notifiyMe# ","called ");
            // refreshCount is never reset in this class, so it counts runs across every chain
            // started by updateRecylers; once it reaches 20, each new post still runs once but
            // does not repost.
            refreshCount++;
            recountAppSize();
            appsAdaptor.notifyDataSetChanged();

            if (refreshCount < 20)
            refreshHandler.postDelayed(refreshRunnable,2000);
        }
    };

    int refreshCount = 0;

    public void showLessOrMoreDetails(boolean isMore)
    {
        // Saved in Prefs so initViews reads it back for the next view; then every model in
        // appsList is marked and the rows are redrawn.
        Prefs.setShowMoreStatus(isMore);
        this.isMore = isMore;
        if (isMore){
            for (AppsModel appModel : appsList){
                appModel.setMore(true);
            }
            currentTypeText.setText(getString(R.string.less));
            moreLesImg.setImageResource(R.drawable.info_less);
        }else {
            for (AppsModel appModel : appsList){
                appModel.setMore(false);
            }
            currentTypeText.setText(getString(R.string.more));
            moreLesImg.setImageResource(R.drawable.info_more);
        }

        // Needs appsAdaptor to be set; initViews builds it before its first call here.
        appsAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // The search box is the activity's: the watcher added in filter() goes with this view,
        // and the next view adds its own.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    @Override
    public void onClickItem(final int position) {

        // The position comes from the adapter and is resolved against the list that adapter shows.
        openTheAppSetting(position);
    }

    public void showSortingPopUp()
    {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.sorting_pop_up, null);
        // A focusable window at full width; its height is narrowed to wrap the content just below.
        pw = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortAZText = viewGroup.findViewById(R.id.sortAZTxt);
        sortZAText = viewGroup.findViewById(R.id.sortZATxt);
        sortSmallLargeText = viewGroup.findViewById(R.id.sortSLTxt);
        sortLargeSmallText = viewGroup.findViewById(R.id.sortLSTxt);
        sortRecentText = viewGroup.findViewById(R.id.sortRecentTxt);
        sortOlderText = viewGroup.findViewById(R.id.sortOlderTxt);
        final RelativeLayout azLayout = viewGroup.findViewById(R.id.azRel);
        final RelativeLayout zaLayout = viewGroup.findViewById(R.id.zaRel);
        final RelativeLayout smallLayout = viewGroup.findViewById(R.id.smallRel);
        final RelativeLayout largeLayout = viewGroup.findViewById(R.id.largeRel);
        final RelativeLayout recentLayout = viewGroup.findViewById(R.id.recentRel);
        final RelativeLayout oldLayout = viewGroup.findViewById(R.id.olderRel);
        final LinearLayout ascSideLayout = viewGroup.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLayout = viewGroup.findViewById(R.id.descSideLin);

        // Borders the row for the current static sort choice; sortingTypeBeSelected maps key and
        // direction to a code, and any code other than the five checked borders the older-date
        // row.
        if (AppDelegate.sortingTypeBeSelected(defualtByWhichType,byWhichOrder).equalsIgnoreCase("az")){
            azLayout.setBackgroundResource(R.drawable.border);
        }else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType,byWhichOrder).equalsIgnoreCase("za")){
            zaLayout.setBackgroundResource(R.drawable.border);
        }else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType,byWhichOrder).equalsIgnoreCase("sl")){
            smallLayout.setBackgroundResource(R.drawable.border);
        }else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType,byWhichOrder).equalsIgnoreCase("ls")){
            largeLayout.setBackgroundResource(R.drawable.border);
        }else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType,byWhichOrder).equalsIgnoreCase("new")){
            recentLayout.setBackgroundResource(R.drawable.border);
        }else oldLayout.setBackgroundResource(R.drawable.border);


        sortAZText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option clears all borders at once, then after Constant.delay sorts, saves
                // its choice in the static fields and borders its own row; the pop-up is not
                // dismissed here.
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("name","asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "name";

                        azLayout.setBackgroundResource(R.drawable.border);
                    }
                },Constant.delay);

            }
        });

        sortZAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("name","desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "name";

                        zaLayout.setBackgroundResource(R.drawable.border);
                    }
                },Constant.delay);

            }
        });

        sortSmallLargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("size","asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "size";
                        smallLayout.setBackgroundResource(R.drawable.border);
                    }
                },Constant.delay);

            }
        });

        sortLargeSmallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("size","desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "size";
                        largeLayout.setBackgroundResource(R.drawable.border);
                    }
                },Constant.delay);
            }
        });

        sortRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Recent sends "asc", which the install-time branch of sortArrayList turns
                        // into larger times first.
                        nofitySortingByName("date","asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "date";
                        recentLayout.setBackgroundResource(R.drawable.border);
                    }
                },Constant.delay);
            }
        });

        sortOlderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("date","desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "date";
                        oldLayout.setBackgroundResource(R.drawable.border);
                    }
                },Constant.delay);
            }
        });


        pw.setTouchInterceptor(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches outside the window close it and are consumed; all others pass on to the
                // pop-up's views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        pw.setContentView(viewGroup);
        // Shown as a drop-down below the activity's viewAnchor view.
        pw.showAsDropDown(viewAnchorLayout);
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId()){
            case R.id.showLessMoreLin:
                // Flips the flag and applies it to both sibling fragments through their static
                // instances, which must be set or a NullPointerException is thrown, then to this
                // one; each of the three calls writes the same value to Prefs.
                isMore = !isMore;
                MyAppsFragment.myAppsObj.showLessOrMoreDetails(isMore);
                AllAppFragment.allAppsObj.showLessOrMoreDetails(isMore);
                showLessOrMoreDetails(isMore);
                break;
        }
    }

}
