/*
 * Shows the apps in AppController.appsModelArrayList whose enabled flag is false, in a recycler
 * that can be sorted, filtered by name prefix and switched between brief and detailed rows.
 * initViews collects the disabled apps once, sorts them by the static sort type and order, adds a
 * watcher to the activity's shared search box and renders the list. Tapping a row sets a static
 * flag and opens the system details screen for that package; the next onResume sees the flag,
 * reads every enabled flag again from the package manager and rebuilds the list. The sort popup
 * writes the chosen type and order into static fields, so they outlive this view. Every render
 * builds a new AppsAdaptor in updateRecylers and attaches it to the recycler after a delay.
 */
package fragments;

import Adaptors.AppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class DisabledAppsFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {

    /**
     * Inflated layout; initViews finds this screen's own views in it, while the search box, title,
     * search icon and popup anchor come from the activity.
     */
    View rootView;

    /**
     * anchorLayout is the activity view that the sort popup drops down from; footerLayout is
     * hidden as soon as it is found.
     */
    RelativeLayout anchorLayout, footerLayout;

    /**
     * Static; set to this instance each time initViews runs, so it points at the fragment whose
     * view was created most recently.
     */
    public static DisabledAppsFragment disAppsObj;

    RecyclerView savedAppRecycler;

    AppsAdaptor adapter;

    DBAdapter dbAdapter;

    Context context;

    Prefs prefs;

    private ImageView moreLesImg;

    private LinearLayout showLessMoreLin;

    /**
     * Static sort type shared by all instances, one of "name", "size" or "date" as set by the
     * popup; sortArrayList treats any value other than name or size as an install-time sort.
     */
    private static String defualtByWhichType = "name";

    /**
     * Static sort order, "asc" or "desc"; for the date type "asc" puts the newest install first
     * and "desc" the oldest.
     */
    private static String byWhichOrder = "asc";

    TextView currentTypeText, appCountText, filledMemoryText, totalAvailableMemoryText, uninstallCountText, sortAZText, sortZAText, sortSLText, sortLSText, sortRecentText, sortOlderText;

    ImageButton selectAllCheckBox;

    /**
     * Prefix matches from the disabled list, rebuilt on each non-empty search; openTheAppSetting
     * indexes into it while a search is showing, so its order must match what the adapter was
     * given.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();

    /**
     * Filled by getCountofDisabledApp only when it is empty, and cleared by
     * updateListForEnableDisableStatus before each rebuild.
     */
    public ArrayList<AppsModel> disabledAppsArraylist = new ArrayList<>();

    private PopupWindow pw;

    TextView titleText;

    EditText searchEditText;

    ImageButton searchImage;

    Integer disabledCount = 0;

    /**
     * Copied from tab_host_view_2 in initViews and then set by performSearching.
     */
    private boolean isSearchEnable = false;

    /**
     * Static so the flag set before leaving for system settings is still there when onResume runs
     * on return.
     */
    private static boolean hasMovedToSetting = false;

    private boolean isAllSelected = false;

    /**
     * Runs the delayed adapter attachment and the delayed sort actions of the popup.
     */
    Handler handler = new Handler();

    /**
     * Detail mode for rows, loaded from Prefs and flipped by the show more/less row.
     */
    private boolean isMore = false;

    /**
     * Kept so onDestroyView removes exactly the watcher this view added to the shared search box.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before reloading, so a later resume with no visit to settings does not
        // query the package manager again.
        if (hasMovedToSetting) {
            hasMovedToSetting = false;
            updateListForEnableDisableStatus();
        }
    }

    @Override
    public void onDestroyView() {
        // The search box belongs to the activity and outlives this view; without this, an old
        // watcher would keep rendering into the adapter of a destroyed view.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_apps_fragment, container, false);
        initViews();
        return rootView;
    }

    /**
     * Steps run in order: the list is built before the memory and count texts read it, the watcher
     * is added, any text already in the shared box is applied, and showLessOrMoreDetails comes
     * last because it notifies the adapter that filterbyDefault created.
     */
    private void initViews() {
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        prefs = new Prefs(context);
        disAppsObj = this;
        isMore = Prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_disabled ", isMore + "");
        searchImage = getActivity().findViewById(R.id.searchImg);
        titleText = getActivity().findViewById(R.id.titleTxt);
        anchorLayout = getActivity().findViewById(R.id.viewAnchor);
        footerLayout = rootView.findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);
        savedAppRecycler = rootView.findViewById(R.id.savedAppRv);
        appCountText = rootView.findViewById(R.id.appCountTxt);
        // The layout manager is set before any adapter is attached.
        layoutManager = new LinearLayoutManager(context);
        savedAppRecycler.setLayoutManager(layoutManager);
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
        getCountofDisabledApp();
        // Total size of the disabled apps followed by " / ", shown next to the total internal
        // memory text set above.
        filledMemoryText.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(disabledAppsArraylist)) + " / ");
        // With 3 disabled apps this reads the "apps" string followed by ": 0 / 3".
        appCountText.setText(context.getResources().getString(R.string.apps)+": 0 / " + disabledAppsArraylist.size());
        isSearchEnable = tab_host_view_2.isSearchEnable;
        filter();
        filterbyDefault(searchEditText);
        showLessOrMoreDetails(isMore);
    }

    /**
     * Builds the list only when it is empty, so calling it again without clearing adds no
     * duplicates. With apps A enabled and B, C disabled, the list becomes [B, C] and disabledCount
     * grows by 2, then the list is sorted and rendered.
     */
    private void getCountofDisabledApp() {
        if (disabledAppsArraylist.isEmpty()) {
            for (AppsModel appsModel : AppController.appsModelArrayList) {
                if (!appsModel.isEnable()) {
                    disabledCount = disabledCount + 1;
                    disabledAppsArraylist.add(appsModel);
                }
            }
            // Sorts with the current static type and order and renders through filterbyDefault.
            nofitySortingByName(defualtByWhichType, byWhichOrder);
        }
    }

    // Sorts the disabled apps list and refreshes the recycler
    private void nofitySortingByName(String byWhichType, String byWhichOrder) {
        // Every branch hands the type to sortArrayList, which picks the comparator; a type other
        // than name or size gets the install-time sort.
        if (byWhichType.equalsIgnoreCase("name")) {
            sortArrayList(disabledAppsArraylist, byWhichOrder, byWhichType);
            filterbyDefault(searchEditText);
        } else if (byWhichType.equalsIgnoreCase("size")) {
            sortArrayList(disabledAppsArraylist, byWhichOrder, byWhichType);
            filterbyDefault(searchEditText);
        } else {
            sortArrayList(disabledAppsArraylist, byWhichOrder, byWhichType);
            filterbyDefault(searchEditText);
        }
    }

    // Opens the system settings screen of the app
    private void openTheAppSetting(Integer position) {
        try {
            String packageName;
            // The position refers to the list the adapter shows: the filtered copy while search is
            // on and the box has text, otherwise the full disabled list.
            if (tab_host_view_2.isSearchEnable && searchEditText.getText().toString().length() != 0) {
                packageName = copyArrayForSearch.get(position).getPackageName();
            } else {
                packageName = disabledAppsArraylist.get(position).getPackageName();
            }
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The details screen takes the package as a "package:" URI.
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            getActivity().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // If no activity handles the details screen, the general application list in settings
            // opens instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            getActivity().startActivity(intent);
        }
    }

    // Clears the selection border of every item in the pop up menu
    private void setBackgroundBorderToPopUpMenu(LinearLayout ascLayout, LinearLayout descLayout) {
        // Each child of both columns is cast to RelativeLayout, so a child of another type throws
        // ClassCastException; resource 0 removes the border.
        for (int i = 0; i < ascLayout.getChildCount(); i++) {
            RelativeLayout childNode = (RelativeLayout) ascLayout.getChildAt(i);
            childNode.setBackgroundResource(0);
        }
        for (int i = 0; i < descLayout.getChildCount(); i++) {
            RelativeLayout childNode = (RelativeLayout) descLayout.getChildAt(i);
            childNode.setBackgroundResource(0);
        }
    }

    /**
     * Sorts in place by the given type and order. "name" compares app names ignoring case.
     * "size" compares internal plus external size. Any other type sorts by first install time.
     */
    private void sortArrayList(ArrayList<AppsModel> appsModelArrayList, String byWhichOrder, String byWhichType) {
        if (byWhichType.equalsIgnoreCase("name")) {
            if (byWhichOrder.equalsIgnoreCase("asc")) {
                Collections.sort(appsModelArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel obj1, AppsModel obj2) {
                        return obj1.getAppName().compareToIgnoreCase(obj2.getAppName());
                    }
                });
            } else {
                Collections.sort(appsModelArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel obj1, AppsModel obj2) {
                        return obj2.getAppName().compareToIgnoreCase(obj1.getAppName());
                    }
                });
            }

        } else if (byWhichType.equalsIgnoreCase("size")) {
            if (byWhichOrder.equalsIgnoreCase("asc")) {
                Collections.sort(appsModelArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel obj1, AppsModel obj2) {
                        // Size is internal plus external; A with 10 + 2 = 12 sorts ahead of B with
                        // 8 + 5 = 13 in ascending order.
                        double i1 = obj1.getTotalSize() + obj1.getExtotalSize();
                        double i2 = obj2.getTotalSize() + obj2.getExtotalSize();
                        return Double.compare(i1, i2);
                    }
                });
            } else {
                Collections.sort(appsModelArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel obj1, AppsModel obj2) {
                        double i1 = obj1.getTotalSize() + obj1.getExtotalSize();
                        double i2 = obj2.getTotalSize() + obj2.getExtotalSize();
                        return Double.compare(i2, i1);
                    }
                });
            }
        } else {
            // Here "desc" sorts by rising install time, oldest first, and any other order,
            // including "asc", sorts newest first; the popup passes "asc" for Recent and "desc"
            // for Older.
            if (byWhichOrder.equalsIgnoreCase("desc")) {
                Collections.sort(appsModelArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel obj1, AppsModel obj2) {
                        // Install times are compared as doubles.
                        double i1 = obj1.getFirstInstallTime();
                        double i2 = obj2.getFirstInstallTime();
                        return Double.compare(i1, i2);
                    }
                });
            } else {
                Collections.sort(appsModelArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel obj1, AppsModel obj2) {
                        double i1 = obj1.getFirstInstallTime();
                        double i2 = obj2.getFirstInstallTime();
                        return Double.compare(i2, i1);
                    }
                });
            }
        }
    }

    /**
     * Reads each app's enabled flag again from the package manager. An app whose package is no
     * longer found keeps its old flag. The disabled list is then rebuilt from the new flags.
     */
    private void updateListForEnableDisableStatus() {
        for (AppsModel appsModel : AppController.appsModelArrayList) {
            try {
                // The flag is written onto the shared objects in AppController.appsModelArrayList,
                // the same objects the disabled list holds.
                appsModel.setEnable(context.getPackageManager().getPackageInfo(appsModel.getPackageName(), 0).applicationInfo.enabled);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Cleared first because getCountofDisabledApp rebuilds only an empty list.
        disabledAppsArraylist.clear();
        getCountofDisabledApp();
    }

    private void updateRecylers(final ArrayList<AppsModel> appsModeArrayList) {
        // Lists of 10 or more items pass 10 to the adapter and shorter ones pass 0; 12 items give
        // 10 and 7 items give 0.
        Integer countArrayOnStart;
        if (appsModeArrayList.size() >= 10) {
            countArrayOnStart = 10;
        } else {
            countArrayOnStart = 0;
        }
        // A new adapter is made on every render and stored in the field at once, so
        // showLessOrMoreDetails notifies it even before the recycler shows it; this fragment
        // supplies the adapter's callbacks.
        adapter = new AppsAdaptor(context, appsModeArrayList, context.getResources().getString(R.string.disable_app), countArrayOnStart, this, this,this);
        adapter.notifyDataSetChanged();
        // The runnable reads the adapter field when it runs, not when it is posted, so several
        // quick renders all end by attaching the newest adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savedAppRecycler.setAdapter(adapter);
            }

        }, Constant.delay_adaptor);
    }

    /**
     * Adds a watcher to the activity's search box for this view; onDestroyView removes it, so each
     * view has one on the shared field.
     */
    public void filter() {
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is a case-insensitive prefix test on the app name with the query
                // trimmed; " ca" matches "Camera" and "calculator" but not "My Camera". An item
                // that throws, such as one with a null name, is printed and skipped.
                if (searchEditText.length() != 0) {
                    copyArrayForSearch.clear();
                    for (AppsModel item : disabledAppsArraylist ) {
                        try {
                            if (item.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateRecylers(copyArrayForSearch);
                } else {
                    // An empty box shows the whole disabled list.
                    updateRecylers(disabledAppsArraylist);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Applies the same prefix match once to the given box; used after sorting, so the filtered
     * copy is rebuilt from the sorted list and keeps its order.
     */
    public void filterbyDefault(EditText editText) {
        if (editText.length() != 0) {
            copyArrayForSearch.clear();
            for (AppsModel item : disabledAppsArraylist ) {
                try {
                    if (item.getAppName().toLowerCase().startsWith(editText.getText().toString().toLowerCase().trim())) {
                        copyArrayForSearch.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateRecylers(copyArrayForSearch);
        } else {
            updateRecylers(disabledAppsArraylist);
        }
    }

    /**
     * Created and set on the recycler in initViews.
     */
    LinearLayoutManager layoutManager;

    @Override
    public void getItemPosition(String id, Integer currentRecyclerPosition) {
    }

    @Override
    public void onClick(View v) {
        // Only the show more/less row has a case; the other views that register this listener get
        // no action here.
        switch (v.getId()) {
            case R.id.showLessMoreLin:
                isMore = !isMore;
                // The toggled value goes to the all-apps screen as well, so both screens show the
                // same detail level.
                AllAppFragment.allAppsObj.showLessOrMoreDetails(isMore);
                showLessOrMoreDetails(isMore);
                break;
        }
    }

    @Override
    public void onClickItem(int position) {
        // Set before the settings screen opens; onResume reads the enabled flags again on return.
        hasMovedToSetting = true;
        openTheAppSetting(position);
    }

    @Override
    public void onItemSelectedAtPosition(boolean isSelected, Integer currentRecyclerPosition) {
    }

    public void performSearching(boolean isSearch) {
        isSearchEnable = isSearch;
        // Showing the box also focuses it and asks for the soft keyboard.
        if (isSearchEnable) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchEditText.setVisibility(View.GONE);
            // Clearing the text fires the watcher, which already renders the full list; the next
            // line renders it once more and then hides the keyboard.
            searchEditText.setText("");
            updateRecylers(disabledAppsArraylist);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    public void showLessOrMoreDetails(boolean isMoreLst) {
        // Stores the choice in Prefs and marks each disabled app's row as more or less; the
        // adapter field must already exist, which initViews ensures by rendering before this call.
        prefs.setShowMoreStatus(isMoreLst);
        isMore = isMoreLst;
        if (isMoreLst) {
            for (AppsModel appsModel : disabledAppsArraylist) {
                appsModel.setMore(true);
            }
            // The label and icon follow the choice even with no disabled apps.
            currentTypeText.setText(getString(R.string.less));
            moreLesImg.setImageResource(R.drawable.info_less);
        } else {
            for (AppsModel appsModel : disabledAppsArraylist) {
                appsModel.setMore(false);
            }
            currentTypeText.setText(getString(R.string.more));
            moreLesImg.setImageResource(R.drawable.info_more);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates a new popup on every call and borders the row for the current static sort choice; a
     * result from AppDelegate.sortingTypeBeSelected that matches none of az, za, sl, ls or new
     * borders the Older row.
     */
    public void showSortingPopUp() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sorting_pop_up, null);
        pw = new PopupWindow(layout, ActionBar.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        // Built with a full-height size, then set to wrap its content.
        pw.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        sortAZText = layout.findViewById(R.id.sortAZTxt);
        sortZAText = layout.findViewById(R.id.sortZATxt);
        sortSLText = layout.findViewById(R.id.sortSLTxt);
        sortLSText = layout.findViewById(R.id.sortLSTxt);
        sortRecentText = layout.findViewById(R.id.sortRecentTxt);
        sortOlderText = layout.findViewById(R.id.sortOlderTxt);
        final RelativeLayout azRel = layout.findViewById(R.id.azRel);
        final RelativeLayout zaRel = layout.findViewById(R.id.zaRel);
        final RelativeLayout smallRel = layout.findViewById(R.id.smallRel);
        final RelativeLayout largeRel = layout.findViewById(R.id.largeRel);
        final RelativeLayout recentRel = layout.findViewById(R.id.recentRel);
        final RelativeLayout olderRel = layout.findViewById(R.id.olderRel);
        final LinearLayout ascSideLin = layout.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLin = layout.findViewById(R.id.descSideLin);
        if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("az")) {
            azRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("za")) {
            zaRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("sl")) {
            smallRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("ls")) {
            largeRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("new")) {
            recentRel.setBackgroundResource(R.drawable.border);
        } else {
            olderRel.setBackgroundResource(R.drawable.border);
        }
        // Each option clears every border at once, then after Constant.delay sorts and renders
        // with its own type and order, stores them in the static fields and borders its own row;
        // the popup stays open.
        sortAZText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLin, descSideLin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("name", "asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "name";
                        azRel.setBackgroundResource(R.drawable.border);
                    }
                }, Constant.delay);
            }
        });
        sortZAText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLin, descSideLin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("name", "desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "name";
                        zaRel.setBackgroundResource(R.drawable.border);
                    }
                }, Constant.delay);
            }
        });
        sortSLText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLin, descSideLin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("size", "asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "size";
                        smallRel.setBackgroundResource(R.drawable.border);
                    }
                }, Constant.delay);
            }
        });
        sortLSText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLin, descSideLin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("size", "desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "size";
                        largeRel.setBackgroundResource(R.drawable.border);
                    }
                }, Constant.delay);
            }
        });
        sortRecentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLin, descSideLin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // "date" with "asc" falls into the newest-first comparator of
                        // sortArrayList.
                        nofitySortingByName("date", "asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "date";
                        recentRel.setBackgroundResource(R.drawable.border);
                    }
                }, Constant.delay);
            }
        });
        sortOlderText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackgroundBorderToPopUpMenu(ascSideLin, descSideLin);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // "date" with "desc" sorts by rising install time, so the oldest install
                        // comes first.
                        nofitySortingByName("date", "desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "date";
                        olderRel.setBackgroundResource(R.drawable.border);
                    }
                }, Constant.delay);
            }
        });
        pw.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup dismisses it and is consumed; other touches return
                // false and reach the popup's views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.setContentView(layout);
        // The popup opens below the activity's anchor view.
        pw.showAsDropDown(anchorLayout);
    }
}
