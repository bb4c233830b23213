/*
 * Shows the installed apps held in the shared AppController.appsModelArrayList in a RecyclerView,
 * with prefix search, six sort orders chosen from a popup, a more/less detail toggle, and an
 * uninstall flow that can first back up the APK. The shared list is sorted and pruned in place,
 * and copyArrayForSearch holds the filtered subset while search text is present. Every list change
 * goes through updateRecylers, which builds a new adapter and starts a timed refresh of sizes. An
 * item tap opens system App Info, and the uninstall callback launches the system uninstaller.
 * onActivityResult then either rolls back the backup or records the removal and refreshes.
 */
package fragments;

import Adaptors.AppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import model.AppsModel;

import org.apache.commons.io.FileUtils;

import uninstall.apps.uninstaller.AppController;
import uninstall.apps.uninstaller.R;

import utils.AlertBoxes;
import utils.FileUtil;
import utils.Prefs;

/**
 * Sort state, the pending uninstall target and the extracted APK path are static, so they outlive
 * a recreated view and the round trip to the system uninstaller. allAppsObj exposes the latest
 * instance to other classes.
 */
public class AllAppFragment extends Fragment implements View.OnClickListener, OnGetItemPosition,OnItemChecked,RecyclerClickListener {
    public static AllAppFragment allAppsObj;
    /**
     * Sort key used by nofitySortingByName: "name", "size", or anything else, which sorts by
     * install time; initViews reapplies it on every view creation.
     */
    private static String defualtByWhichType = "name";
    private static String byWhichOrder = "asc";
    /**
     * Package name kept from getItemPosition so onActivityResult knows which entry to remove or
     * roll back after the uninstaller returns.
     */
    private static String packageToUnsinstall;
    private static Integer positionToUninstall;
    /**
     * Backup copy made for the pending uninstall. It is reset to null before each attempt and set
     * by onExtract only when the source APK exists.
     */
    private static File tempFilePathOfExtractedApk;
    View rootView;
    RelativeLayout anchorLayout, footerLayout;
    AppsAdaptor adapter;
    DBAdapter dbAdapter;
    Prefs prefs;
    TextView sortAZText, sortZAText, sortSmallText, sortLargeText, sortRecentText, sortOlderText, appCountText, totalMemoryText, filledMemoryText;
    Context context;
    ImageButton searchImage;
    TextView titleText, currentTypeText;
    EditText searchEditText;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private PopupWindow pw;
    private LinearLayout showLessMoreLin;
    private ImageView moreLesImg;
    private HashMap<String, String> stringMap = new HashMap<>();
    /**
     * Filtered subset rebuilt from the shared list on each search change; adapter positions index
     * into it while search is active with non-empty text.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    boolean searchEnabled = false;
    Integer selectedPosition = 0;
    Handler uiHandler = new Handler();
    boolean showMore = false;
    private TextWatcher searchWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_apps_fragment, container, false);
        initViews();
        return rootView;
    }

    /**
     * Some views (search box, title, popup anchor) come from the host activity, not rootView, so
     * they are shared with it and outlive this fragment's view.
     */
    private void initViews() {
        context = getActivity();
        dbAdapter = new DBAdapter(context);

        prefs = new Prefs(context);
        // Published before any list work so outside code can reach this instance; it is
        // overwritten each time the view is created.
        allAppsObj = this;
        showMore = Prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_all ", showMore + "");

        searchImage = getActivity().findViewById(R.id.searchImg);
        titleText = getActivity().findViewById(R.id.titleTxt);
        anchorLayout = getActivity().findViewById(R.id.viewAnchor);

        footerLayout = rootView.findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.savedAppRv);
        appCountText = rootView.findViewById(R.id.appCountTxt);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        showLessMoreLin = rootView.findViewById(R.id.showLessMoreLin);
        showLessMoreLin.setOnClickListener(this);
        moreLesImg = rootView.findViewById(R.id.moreLesImg);

        currentTypeText = rootView.findViewById(R.id.currentTypeTxt);
        totalMemoryText = rootView.findViewById(R.id.totalAvailableMemoryTxt);
        totalMemoryText.setText(AppDelegate.getTotalInternalMemorySize());
        filledMemoryText = rootView.findViewById(R.id.filledMemoryTxt);
        // Initial used-space text; recountAppSize later replaces it with the sum of internal and
        // external sizes each time the refresh runnable fires.
        filledMemoryText.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(AppController.appsModelArrayList)) + " / ");
        appCountText.setText(context.getResources().getString(R.string.apps) + ": 0 / " + AppController.appsModelArrayList.size());
        // updateRecylers, filterbyDefault and nofitySortingByName each build a fresh adapter, so
        // three adapters and three refresh posts result from one initViews.
        updateRecylers(AppController.appsModelArrayList);

        searchEditText = getActivity().findViewById(R.id.searchTxt);
        // Copies the host's static search flag into this field, though the list-index checks read
        // tab_host_view_2.isSearchEnable directly.
        searchEnabled = tab_host_view_2.isSearchEnable;
        // Must follow the assignment of searchEditText, which the watcher is attached to.
        // onDestroyView removes it again so recreated views do not stack watchers on the
        // activity-owned box.
        filter();
        filterbyDefault(searchEditText);

        nofitySortingByName(defualtByWhichType, byWhichOrder);
        // Must run after updateRecylers, because it calls notifyDataSetChanged on adapter.
        showLessOrMoreDetails(showMore);

    }


    /**
     * All three branches do the same thing: sort the shared list in place by the given key and
     * order, then re-run the filter so copyArrayForSearch is rebuilt in the new order.
     */
    private void nofitySortingByName(String sortType, String order) {
        if (sortType.equalsIgnoreCase("name")) {
            sortArrayList(AppController.appsModelArrayList, order, sortType);
            filterbyDefault(searchEditText);
        } else if (sortType.equalsIgnoreCase("size")) {
            sortArrayList(AppController.appsModelArrayList, order, sortType);
            filterbyDefault(searchEditText);
        } else {
            sortArrayList(AppController.appsModelArrayList, order, sortType);
            filterbyDefault(searchEditText);
        }

    }

    /**
     * Reads the package name at the tapped position and opens its App Info screen. If no activity
     * handles that intent, the generic application list opens instead.
     */
    private void openTheAppSetting(Integer position) {
        try {
            String packageName = null;
            // The position indexes whichever list the adapter shows. That is the filtered copy
            // while search is on with non-empty text, otherwise the full shared list. This check
            // and getItemPosition both read tab_host_view_2.isSearchEnable.
            if (tab_host_view_2.isSearchEnable && searchEditText.getText().toString().length() != 0) {
                packageName = copyArrayForSearch.get(position).getPackageName();
            } else {
                packageName = AppController.appsModelArrayList.get(position).getPackageName();
            }
            //Open the specific App Info page:
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //Open the generic Apps page:
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            getActivity().startActivity(intent);

        }
    }

    /**
     * Writes the total into the static MyAppsFragment.totalBytes, so that fragment sees the same
     * figure. Each app counts its internal plus external size, for example 30 MB plus 5 MB giving
     * 35 MB.
     */
    private void recountAppSize() {
        MyAppsFragment.totalBytes = 0;
        for (AppsModel appsModel : AppController.appsModelArrayList) {
            MyAppsFragment.totalBytes += appsModel.getTotalSize() + appsModel.getExtotalSize();
        }
        filledMemoryText.setText(AppDelegate.humanReadableByteCount(MyAppsFragment.totalBytes) + " / ");
    }

    /**
     * The refresh re-sums sizes and redraws the current adapter every 2 seconds, so values the
     * models fill in later show up.
     */
    Handler refreshHandler = new Handler();
    /**
     * refreshCount is never reset: once 20 runs have happened in total, each later post from
     * updateRecylers runs only once and does not repost. Every updateRecylers call posts one more
     * chain, so chains can overlap.
     */
    int refreshCount = 0;
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppDelegate.Log("notifiyMe# ", "called ");
            refreshCount++;
            recountAppSize();
            adapter.notifyDataSetChanged();
            if (refreshCount < 20) {
                refreshHandler.postDelayed(refreshRunnable, 2000);
            }

        }
    };

    /**
     * Clears the highlight from every row in both popup columns before the chosen row is
     * highlighted. Each child must be a RelativeLayout or the cast throws.
     */
    private void setBackgroundBorderToPopUpMenu(LinearLayout ascView, LinearLayout descView) {

        for (int i = 0; i < ascView.getChildCount(); i++) {
            RelativeLayout asc = (RelativeLayout) ascView.getChildAt(i);
            asc.setBackgroundResource(0);
        }

        for (int i = 0; i < descView.getChildCount(); i++) {
            RelativeLayout desc = (RelativeLayout) descView.getChildAt(i);
            desc.setBackgroundResource(0);
        }


    }

    /**
     * Sorts in place with a stable sort, so equal keys keep their previous relative order. Size
     * compares internal plus external bytes.
     */
    private void sortArrayList(ArrayList<AppsModel> myArrayList, String whichSort, String type) {
        if (type.equalsIgnoreCase("name")) {
            if (whichSort.equalsIgnoreCase("asc")) {
                Collections.sort(myArrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel first, AppsModel second) {
                        // Case is ignored. For example, "apple" sorts before "Zoom".
                        return first.getAppName().compareToIgnoreCase(second.getAppName());
                    }
                });
            } else {
                Collections.sort(myArrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel first, AppsModel second) {
                        // Descending name order swaps the operands instead of negating, so "Zoom"
                        // comes before "apple".
                        return second.getAppName().compareToIgnoreCase(first.getAppName());
                    }
                });
            }
        } else if (type.equalsIgnoreCase("size")) {
            if (whichSort.equalsIgnoreCase("asc")) {
                Collections.sort(myArrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel first, AppsModel second) {
                        return Double.compare(first.getTotalSize() + first.getExtotalSize(), second.getTotalSize() + second.getExtotalSize());
                    }
                });
            } else {
                Collections.sort(myArrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel first, AppsModel second) {
                        return Double.compare(second.getTotalSize() + second.getExtotalSize(), first.getTotalSize() + first.getExtotalSize());
                    }
                });

            }
        } else {
            // For install time the labels run inverted: "desc" gives oldest first (ascending
            // timestamp) and "asc" gives newest first. The popup's Recent item passes "asc" and
            // Older passes "desc" to match.
            if (whichSort.equalsIgnoreCase("desc")) {
                Collections.sort(myArrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel first, AppsModel second) {
                        return Double.compare(first.getFirstInstallTime(), second.getFirstInstallTime());
                    }
                });
            } else {
                Collections.sort(myArrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel first, AppsModel second) {
                        return Double.compare(second.getFirstInstallTime(), first.getFirstInstallTime());
                    }
                });
            }
        }
    }

    /**
     * The fourth adapter argument is 10 when the list has at least 10 items and 0 otherwise; for
     * example 25 apps give 10 and 7 apps give 0.
     */
    private void updateRecylers(ArrayList<AppsModel> myArrayList) {
        Integer limitedSize = 0;
        if (myArrayList.size() >= 10) {
            limitedSize = 10;
        } else {
            limitedSize = 0;
        }

        // The adapter field is replaced at once, but it is attached only after 400 ms. Calls to
        // notifyDataSetChanged in between reach the new adapter before the RecyclerView shows it.
        adapter = new AppsAdaptor(context, myArrayList, getString(R.string.all_app), limitedSize, AllAppFragment.this, AllAppFragment.this,AllAppFragment.this);
        adapter.notifyDataSetChanged();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, Constant.delay_adaptor);

        // Starts a new refresh chain on every call, including each keystroke in search.
        refreshHandler.postDelayed(refreshRunnable, 2000);

    }

    /**
     * Live search: on each text change the subset of the shared list is rebuilt and shown, or the
     * full list when the box is empty.
     */
    public void filter() {
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEditText.length() != 0) {
                    copyArrayForSearch.clear();
                    for (AppsModel model : AppController.appsModelArrayList) {
                        try {
                            // searches in lower case
                            if (model.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateRecylers(copyArrayForSearch);
                } else {
                    updateRecylers(AppController.appsModelArrayList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Same matching as the live watcher, run on demand after sorting, at startup and after an
     * uninstall so the shown list reflects the current shared list.
     */
    public void filterbyDefault(EditText searchEditText) {
        if (searchEditText.length() != 0) {
            copyArrayForSearch.clear();
            for (AppsModel model : AppController.appsModelArrayList) {
                try {
                    // searches in lower case
                    if (model.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                        copyArrayForSearch.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            updateRecylers(copyArrayForSearch);
        } else {
            updateRecylers(AppController.appsModelArrayList);
        }
    }

    /**
     * Looks up and caches the APK path on the model the first time; the lookup throws
     * NameNotFoundException if the package is no longer installed.
     */
    public File getApkFile(AppsModel model) throws PackageManager.NameNotFoundException {
        if (model.getFilePath() == null) {
            model.setFilePath(context.getPackageManager().getApplicationInfo(model.getPackageName(), 0).sourceDir);
        }

        return new File(model.getFilePath());
    }

    @Override
    public void getItemPosition(String type, Integer position) {
        if (type.equalsIgnoreCase("uninstall")) {
            positionToUninstall = position;
            // Cleared so a cancel after a skipped or failed backup cannot delete a file left from
            // an earlier attempt.
            tempFilePathOfExtractedApk = null;
            AppDelegate.Log("position_at_unintall ", position + "");
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);

            // The position is taken from the filtered copy only when search is on and text is
            // present, the same rule openTheAppSetting uses; otherwise it indexes the full shared
            // list.
            if (tab_host_view_2.isSearchEnable && searchEditText.getText().toString().length() != 0) {
                intent.setData(Uri.parse("package:" + copyArrayForSearch.get(position).getPackageName()));
                packageToUnsinstall = copyArrayForSearch.get(position).getPackageName();
                if (prefs.getBackUpStatus()) {
                    onExtract(copyArrayForSearch.get(position), false);
                }
            } else {
                intent.setData(Uri.parse("package:" + AppController.appsModelArrayList.get(position).getPackageName()));
                packageToUnsinstall = AppController.appsModelArrayList.get(position).getPackageName();
                if (prefs.getBackUpStatus()) {
                    onExtract(AppController.appsModelArrayList.get(position), false);
                }
            }
            // EXTRA_RETURN_RESULT asks the uninstaller to report RESULT_OK or RESULT_CANCELED,
            // which onActivityResult relies on.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, Constant.UNINSTALL);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_CANCELED the backup copy and its database entry are
        // dropped because the app stays installed. When no backup was taken, the failing delete is
        // caught and logged, and the entry removal is skipped.
        if (requestCode == Constant.UNINSTALL && resultCode == Activity.RESULT_CANCELED) {
            //uninstall canceled
            try {
                AppDelegate.Log("resultCode ", resultCode + " " + tempFilePathOfExtractedApk);
                tempFilePathOfExtractedApk.delete();
                dbAdapter.open();
                dbAdapter.deleteAppEntry(packageToUnsinstall);
                dbAdapter.close();
            } catch (Exception ex) {
                AppDelegate.LogE(ex);
            }

        } else if (requestCode == Constant.UNINSTALL && resultCode == Activity.RESULT_OK) {
            //package deleted successful
            AppDelegate.Log(" SuccessFull_Uninstall ", "deleted  " + positionToUninstall + " my_array_list_size " + AppController.appsModelArrayList.size());

            //app rate count add
            prefs.setRateNowStatusCount(prefs.getRateNowStatusCount() + 1);
            // The rating prompt appears only when the success count reaches exactly 2 or 5; later
            // successes do not show it again.
            if (prefs.getRateNowStatusCount() == 2 || prefs.getRateNowStatusCount() == 5) {
                AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the second listener acts: it records that the rating was handled
                        // and opens the store page for this app's package.
                        prefs.setRateNowStatus(false);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
            }

                /*
                     Remove the uninstalled package from the model
                 */

            for (int i = 0; i < AppController.appsModelArrayList.size(); i++) {
                // Entries are matched by package name ignoring case, not by the saved position,
                // since the list may have been re-sorted or filtered meanwhile. Only the first
                // match is recorded as uninstalled in the database and removed.
                if (AppController.appsModelArrayList.get(i).getPackageName().equalsIgnoreCase(packageToUnsinstall)) {
                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(AppController.appsModelArrayList.get(i));
                    dbAdapter.close();
                    AppController.appsModelArrayList.remove(AppController.appsModelArrayList.get(i));
                    break;
                }
            }
            // The sibling fragment may not exist yet, so its counts are refreshed only when its
            // static instance is set.
            if(MyAppsFragment.myAppsObj!=null){
                MyAppsFragment.myAppsObj.getCountofMYAndSystem();
            }

            // Rebuilds the filtered copy and the adapter from the pruned shared list so stale
            // positions are not reused.
            filterbyDefault(searchEditText);
            AppDelegate.Log(" SuccessFull_Uninstall_2 ", "deleted  " + positionToUninstall + " my_array_list_size " + AppController.appsModelArrayList.size());

        }

    }

    @Override
    public void onClick(View v) {
        // The toggle is applied to all three list fragments through their static instances, which
        // must all be set at this point; each one also saves the state to prefs.
        switch (v.getId()) {
            case R.id.showLessMoreLin:
                showMore = !showMore;
                SystemAppFragment.sysObj.showLessOrMoreDetails(showMore);
                DisabledAppsFragment.disAppsObj.showLessOrMoreDetails(showMore);
                showLessOrMoreDetails(showMore);
                break;
        }
    }

    @Override
    public void onClickItem(int position) {
        // Tapping a row opens system App Info for that row's package.
        openTheAppSetting(position);
    }

    /**
     * The progress dialog is hidden on every path: success, missing file and exception; the last
     * two show a toast. The toExternal argument is not read here.
     */
    public void onExtract(AppsModel appsModel, boolean toExternal) {
        // The target file is named from the app name by FileUtil. The temp path is set before the
        // copy, so if the copy throws it still points at the intended backup for a later cancel to
        // delete.
        AppDelegate.showDefaultProgreeDialog(context);
        FileUtil mFileUtil = new FileUtil();

        File file = mFileUtil.generateFile(appsModel.getAppName());

        try {
            File apkF = getApkFile(appsModel);
            if (apkF.exists()) {
                tempFilePathOfExtractedApk = file;
                FileUtils.copyFile(apkF, file);

                dbAdapter.open();
                // The database entry is added only after a successful copy, pairing the app with
                // the backup's path.
                dbAdapter.insertSaveApp(appsModel, file.toString());
                dbAdapter.close();

                AppDelegate.hideDefaultProgreeDialog();
            } else {
                AppDelegate.hideDefaultProgreeDialog();
                AppDelegate.showToast(context, "Could not find application file");
            }
        } catch (Exception ex) {
            AppDelegate.hideDefaultProgreeDialog();
            AppDelegate.showToast(context, "Could not copy application file");
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The search box belongs to the activity, so the watcher is removed here; stopping the
        // refresh chain prevents redraws of a view that is gone.
        searchEditText.removeTextChangedListener(searchWatcher);
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    /**
     * Shows the search box with the soft keyboard, or hides it and restores the full list.
     * Clearing the text also fires the watcher, so the full list is loaded twice.
     */
    public void performSearching(boolean isSearchEnable) {
        searchEnabled = isSearchEnable;
        if (searchEnabled) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchEditText.setVisibility(View.GONE);
            searchEditText.setText("");
            updateRecylers(AppController.appsModelArrayList);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    /**
     * Sets the detail flag on every shared model and saves it to prefs. The label and icon are set
     * inside the loop, so with an empty list they stay unchanged.
     */
    public void showLessOrMoreDetails(boolean isMore) {
        prefs.setShowMoreStatus(isMore);
        showMore = isMore;
        if (isMore) {
            for (AppsModel model : AppController.appsModelArrayList) {
                model.setMore(true);
                currentTypeText.setText(getString(R.string.less));
                moreLesImg.setImageResource(R.drawable.info_less);
            }

        } else {
            for (AppsModel model : AppController.appsModelArrayList) {
                model.setMore(false);
                currentTypeText.setText(getString(R.string.more));
                moreLesImg.setImageResource(R.drawable.info_more);
            }

        }

        // Needs adapter to be set, which is why initViews runs this after updateRecylers.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh popup on each call, highlights the current sort choice, and wires each of the
     * six options. Options do not dismiss the popup; only a touch outside does.
     */
    public void showSortingPopUp() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout little_bar = (LinearLayout) inflater.inflate(R.layout.sorting_pop_up, null);

        pw = new PopupWindow(little_bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        sortAZText = little_bar.findViewById(R.id.sortAZTxt);
        sortZAText = little_bar.findViewById(R.id.sortZATxt);
        sortSmallText = little_bar.findViewById(R.id.sortSLTxt);
        sortLargeText = little_bar.findViewById(R.id.sortLSTxt);
        sortRecentText = little_bar.findViewById(R.id.sortRecentTxt);
        sortOlderText = little_bar.findViewById(R.id.sortOlderTxt);

        final RelativeLayout azLayout = little_bar.findViewById(R.id.azRel);
        final RelativeLayout zaLayout = little_bar.findViewById(R.id.zaRel);
        final RelativeLayout smallLayout = little_bar.findViewById(R.id.smallRel);
        final RelativeLayout largeLayout = little_bar.findViewById(R.id.largeRel);
        final RelativeLayout recentLayout = little_bar.findViewById(R.id.recentRel);
        final RelativeLayout olderLayout = little_bar.findViewById(R.id.olderRel);
        final LinearLayout ascSideLayout = little_bar.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLayout = little_bar.findViewById(R.id.descSideLin);

        // The current choice is mapped to a code by AppDelegate.sortingTypeBeSelected; any code
        // other than the five checked highlights the Older row.
        if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("az")) {
            azLayout.setBackgroundResource(R.drawable.border);

        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("za")) {
            zaLayout.setBackgroundResource(R.drawable.border);

        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("sl")) {
            smallLayout.setBackgroundResource(R.drawable.border);

        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("ls")) {
            largeLayout.setBackgroundResource(R.drawable.border);

        } else if (AppDelegate.sortingTypeBeSelected(defualtByWhichType, byWhichOrder).equalsIgnoreCase("new")) {
            recentLayout.setBackgroundResource(R.drawable.border);

        } else {
            olderLayout.setBackgroundResource(R.drawable.border);

        }

        sortAZText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option clears all highlights at once and, after Constant.delay, sorts,
                // saves the new sort state to the static fields, and highlights its own row. The
                // sort gets its key as arguments, so saving the state afterwards does not change
                // the result.
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("name", "asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "name";
                        azLayout.setBackgroundResource(R.drawable.border);

                    }
                }, Constant.delay);
            }
        });
        sortZAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("name", "desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "name";
                        zaLayout.setBackgroundResource(R.drawable.border);

                    }
                }, Constant.delay);
            }
        });
        sortSmallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("size", "asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "size";
                        smallLayout.setBackgroundResource(R.drawable.border);

                    }
                }, Constant.delay);
            }
        });
        sortLargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("size", "desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "size";
                        largeLayout.setBackgroundResource(R.drawable.border);

                    }
                }, Constant.delay);
            }
        });
        sortRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("date", "asc");
                        byWhichOrder = "asc";
                        defualtByWhichType = "date";
                        recentLayout.setBackgroundResource(R.drawable.border);

                    }
                }, Constant.delay);
            }
        });
        sortOlderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nofitySortingByName("date", "desc");
                        byWhichOrder = "desc";
                        defualtByWhichType = "date";
                        olderLayout.setBackgroundResource(R.drawable.border);

                    }
                }, Constant.delay);
            }
        });
        // Returning true for ACTION_OUTSIDE consumes the outside touch after dismissing; all other
        // touches pass through to the popup's rows.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        pw.setContentView(little_bar);
        // Anchored below the activity's viewAnchor view, which is looked up in initViews, so this
        // must only be called after the view is created.
        pw.showAsDropDown(anchorLayout);

    }

    @Override
    public void onItemSelectedAtPosition(boolean isSelect, Integer position) {
    }
}
