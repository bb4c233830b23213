/*
 * Lists the non-system apps from AppController.appsModelArrayList and handles single and batch
 * uninstalls, APK backups, per-app detail dialogs, prefix search and sorting for them. inIt copies
 * those apps into myAppsArraylist and sorts it, then binds it through filterbyDefault and
 * updateRecylers; the search watcher rebuilds copyArrayForSearch and binds again. Uninstalls go
 * through startActivityForResult. onActivityResult uses the static packageToUnsinstall and
 * tempFilePathOfExtractedApk, set just before each request, to undo a backup on cancel or to drop
 * the app from both lists on success. A batch is a chain: uninstallAppsViaLoop starts one request
 * for the first selected app, and each cancelled or successful batch result calls it again until
 * no app is selected.
 */
package fragments;

import Adaptors.AppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
 * Serves as its own click listener, position callback (getItemPosition), check callback
 * (onItemSelectedAtPosition) and recycler click listener; updateRecylers passes this for all three
 * callback arguments of every new AppsAdaptor.
 */
public class MyAppsFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {


    private Context mContext;
    private RecyclerView savedAppRv;
    private AppsAdaptor adaptor;
    /**
     * Static handle that inIt sets to this, so it refers to the instance whose view was created
     * most recently.
     */
    public static MyAppsFragment myAppsObj;
    private ImageButton searchImg, selectAllChkBox;
    private EditText searchTxt;
    private TextView titleTxt;
    private DBAdapter dbAdapter;
    private ImageButton menuImg, sortImg;
    private Prefs prefs;
    public TextView appCountTxt;
    private LinearLayoutManager linearLayoutManager;
    private HashMap<String, String> hp = new HashMap<>();
    /**
     * Rebuilt on every search change from myAppsArraylist, so it holds the same AppsModel objects.
     * A selection flag set on a row of the search results is therefore also seen by loops over
     * myAppsArraylist.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Holds the same model objects as the shared AppController list, minus system apps, and is
     * sorted in place. Adapter positions index into it whenever no search text is showing.
     */
    public ArrayList<AppsModel> myAppsArraylist = new ArrayList<>();
    private boolean isSearchEnable = false;
    /**
     * Static, like the two fields below, so every instance of the class shares it; here it is only
     * written and logged.
     */
    private static Integer positionToUninstall;
    /**
     * Package of the last app sent to the uninstaller or opened in the details dialog;
     * onActivityResult and clearShareAppFilePath match on it to find the app and its database
     * record.
     */
    private static String packageToUnsinstall;
    /**
     * Copy made by the latest onExtract that found its source file, or null after getItemPosition
     * and uninstallAppsViaLoop reset it. Cancel handling deletes this file.
     */
    private static File tempFilePathOfExtractedApk;
    private Integer myAppCount = 0;
    private LinearLayout showLessMoreLin;
    private ImageView moreLesImg;
    private TextView currentTypeTxt;
    public TextView uninstallCountTxt;
    public TextView totalAvailableMemoryTxt;
    public TextView filledMemoryTxt;
    /**
     * Main-thread handler that delays each sort choice from the popup by Constant.delay.
     */
    private Handler delayHandler = new Handler();
    private boolean isAllSelected = false;
    private boolean isMore = false;
    private View view;
    /**
     * Current sort, shared across instances so a new view is sorted the same way. The start values
     * date and asc make sortArrayList put the newest install first.
     */
    private static String defualtByWhichType = "date", byWhichOrder = "asc";
    /**
     * Sum of internal plus external size of the non-system apps, shown in filledMemoryTxt;
     * recountAppSize rebuilds it from zero on each refresh.
     */
    public static long totalBytes = 0;
    private Handler handler;
    private ImageButton sortImgBtn;
    private PopupWindow pw;
    private RelativeLayout viewAnchor;
    public TextView sortAZTxt, sortZATxt, sortSLTxt, sortLSTxt, sortRecentTxt, sortOlderTxt;
    /**
     * Set when the share chooser opens and cleared again in onResume.
     */
    private static boolean isSharingApp = false;
    /**
     * Kept because searchTxt belongs to the activity layout and outlives this view; onDestroyView
     * needs this reference to detach the watcher.
     */
    private TextWatcher searchWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_apps_fragment, container, false);
        // The inflated view must be stored before inIt runs, because inIt looks up most of its
        // widgets inside it.
        inIt();
        return view;
    }

    /**
     * The order matters: every widget, searchTxt and filledMemoryTxt included, is looked up before
     * getCountofMYAndSystem, which sets the memory text and, through nofitySortingByName, creates
     * the adapter. showLessOrMoreDetails comes last because it notifies that adapter. Several
     * widgets, such as the search box, title and uninstall counter, come from the host activity
     * rather than this view.
     */
    public void inIt() {
        mContext = getActivity();
        dbAdapter = new DBAdapter(mContext);
        prefs = new Prefs(mContext);
        myAppsObj = this;
        isMore = prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_myapps ", isMore + "");

        // The receiver for low device storage is registered only when the preference returned by
        // getBatteryNotifyStatus is on.
        if (prefs.getBatteryNotifyStatus()) {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
            getActivity().registerReceiver(AppController.mybroadcast, theFilter);
        }
        searchImg = getActivity().findViewById(R.id.searchImg);
        titleTxt = getActivity().findViewById(R.id.titleTxt);
        viewAnchor = getActivity().findViewById(R.id.viewAnchor);
        savedAppRv = view.findViewById(R.id.savedAppRv);
        appCountTxt = view.findViewById(R.id.appCountTxt);
        showLessMoreLin = view.findViewById(R.id.showLessMoreLin);
        showLessMoreLin.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(mContext);
        savedAppRv.setLayoutManager(linearLayoutManager);
        moreLesImg = view.findViewById(R.id.moreLesImg);
        currentTypeTxt = view.findViewById(R.id.currentTypeTxt);
        uninstallCountTxt = getActivity().findViewById(R.id.uninstallCountTxt);
        // The counter lives in the activity layout, but its clicks come to this fragment's
        // onClick, which starts a batch uninstall.
        uninstallCountTxt.setOnClickListener(this);
        totalAvailableMemoryTxt = view.findViewById(R.id.totalAvailableMemoryTxt);
        totalAvailableMemoryTxt.setText(AppDelegate.getTotalInternalMemorySize());
        filledMemoryTxt = view.findViewById(R.id.filledMemoryTxt);
        searchTxt = getActivity().findViewById(R.id.searchTxt);
        getCountofMYAndSystem();
        // Sets the label only if nothing wrote it earlier. For example, with 12 user apps it reads
        // the apps string followed by ": 0 / 12".
        if (appCountTxt.getText().toString().length() == 0) {
            appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + 0 + " / " + myAppsArraylist.size());
        }
        // Copies the activity's static flag; getItemPosition reads tab_host_view_2.isSearchEnable
        // directly instead of this copy.
        isSearchEnable = tab_host_view_2.isSearchEnable;
        // filter attaches the live watcher. filterbyDefault then applies any text already in the
        // shared search box, because the box can keep text the watcher never saw.
        filter();
        filterbyDefault(searchTxt);
        // Replaces the text set from totalBytes in getCountofMYAndSystem with a sum that
        // AppDelegate.getTotalSizeInBytes computes over myAppsArraylist.
        filledMemoryTxt.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(myAppsArraylist)) + " / ");
        // Safe to notify here because filterbyDefault has already run updateRecylers, which
        // assigns the adaptor field at once even though attaching it to the view is delayed.
        showLessOrMoreDetails(isMore);

    }

    /**
     * Rebuilds myAppsArraylist from the shared list, keeps only non-system models and adds each
     * one's internal plus external size to totalBytes. The sort call at the end also binds the
     * list through filterbyDefault.
     */
    public void getCountofMYAndSystem() {
        myAppsArraylist.clear();
        for (AppsModel model : AppController.appsModelArrayList) {
            if (!model.isSystemApp()) {
                myAppCount++;
                myAppsArraylist.add(model);
                totalBytes = totalBytes + ((model.getTotalSize() + model.getExtotalSize()));
            }
        }

        filledMemoryTxt.setText(AppDelegate.humanReadableByteCount(totalBytes) + " / ");
        // Applies the stored sort to the new list, so a fresh view keeps the last choice made in
        // the popup.
        nofitySortingByName(defualtByWhichType, byWhichOrder);
    }

    /**
     * Each change to the search box rebinds the list. With text present, copyArrayForSearch is
     * rebuilt from myAppsArraylist and a new adapter is made over it; with no text, a new adapter
     * is made over the full list.
     */
    public void filter() {
        searchTxt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw length is tested before trimming. A box holding only spaces takes this
                // branch with an empty query, and since every name starts with the empty string,
                // every app is copied into copyArrayForSearch.
                if (searchTxt.length() != 0) {
                    copyArrayForSearch.clear();
                    for (AppsModel wp : myAppsArraylist) {
                        try {
                            // The match is a case-insensitive prefix test on the trimmed query.
                            // For example, " ma" becomes "ma", which matches "Maps" but not
                            // "Gmail". A model whose name lookup throws is logged and left out.
                            if (wp.getAppName().toLowerCase().startsWith((searchTxt.getText().toString().toLowerCase().trim()))) {
                                copyArrayForSearch.add(wp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateRecylers(copyArrayForSearch);
                } else {
                    updateRecylers(myAppsArraylist);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs the watcher's matching on demand after the list changes, for example after a sort or an
     * uninstall result, so the rows shown still honour the current search text. The parameter
     * shadows the field, and callers pass the field.
     */
    public void filterbyDefault(EditText searchTxt) {


        if (searchTxt.length() != 0) {
            copyArrayForSearch.clear();
            for (AppsModel wp : myAppsArraylist) {
                try {
                    if (wp.getAppName().toLowerCase().startsWith((searchTxt.getText().toString().toLowerCase().trim()))) {
                        copyArrayForSearch.add(wp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateRecylers(copyArrayForSearch);
        } else {
            updateRecylers(myAppsArraylist);
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. Every other method that
     * notifies uses the adaptor field, so they always reach the newest adapter.
     */
    public void updateRecylers(ArrayList<AppsModel> updateArrayList) {
        Integer grid_column = 0;
        // Only the list size picks grid_column. For example, 9 apps give 0 and 10 or more give 10.
        if (updateArrayList.size() >= 10) {
            grid_column = 10;
        }
        adaptor = new AppsAdaptor(mContext, updateArrayList, mContext.getResources().getString(R.string.my_app), grid_column, this, this, this);
        adaptor.notifyDataSetChanged();
        // Attaching waits Constant.delay_adaptor on a new main-thread handler, but the field
        // already points at the new adapter, so notifications made before attachment reach it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                savedAppRv.setAdapter(adaptor);
            }
        }, Constant.delay_adaptor);
        // Each call posts notifyRunnable again. onDestroyView removes every pending post of it at
        // once.
        notifyHandler.postDelayed(notifyRunnable, 2000);
    }

    File extractedFile = null;
    /**
     * Shared by all pending posts of notifyRunnable and not reset in this class. Once it reaches
     * 20, a later run still refreshes once but posts no follow-up.
     */
    int notifyCount = 0;
    /**
     * Created at field init on the main thread, so refresh runs and their view updates happen
     * there.
     */
    Handler notifyHandler = new Handler();
    /**
     * Every 2 s this re-reads sizes from the shared list and redraws the list the adapter shows,
     * so a search filter stays. It repeats while notifyCount is below 20, about 40 s for a single
     * chain.
     */
    Runnable notifyRunnable = new Runnable() {
        // The size label is recounted before the notify, so the label and the rows both reflect
        // the same state of the shared list.
        @Override
        public void run() {
            AppDelegate.Log("notifiyMe# ", "called ");
            notifyCount++;
            recountAppSize();
            adaptor.notifyDataSetChanged();

            // Runs 1 to 19 post the next one; run 20 refreshes and stops the chain.
            if (notifyCount < 20) {
                notifyHandler.postDelayed(notifyRunnable, 2000);
            }
        }
    };

    /**
     * Sums from AppController.appsModelArrayList rather than myAppsArraylist, so an app dropped
     * from the shared list after an uninstall stops counting. For example, user apps of 10 + 0 and
     * 5 + 1 give a label for 16 in the size units.
     */
    private void recountAppSize() {
        totalBytes = 0;
        for (AppsModel model : AppController.appsModelArrayList) {
            if (!model.isSystemApp()) {
                myAppCount++;
                totalBytes = totalBytes + ((model.getTotalSize() + model.getExtotalSize()));
            }
        }
        filledMemoryTxt.setText(AppDelegate.humanReadableByteCount(totalBytes) + " / ");
    }

    /**
     * Shows or hides the shared search box. Hiding clears its text, which already fires the
     * watcher with an empty query and binds the full list; the explicit updateRecylers then binds
     * it again.
     */
    public void performSearching(boolean isSearchEnable) {
        this.isSearchEnable = isSearchEnable;
        if (this.isSearchEnable) {
            searchTxt.setVisibility(View.VISIBLE);
            searchTxt.requestFocus();
            InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            mgr.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchTxt.setVisibility(View.GONE);
            searchTxt.setText("");
            updateRecylers(myAppsArraylist);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    /**
     * type comes from the adapter row: "uninstall" or "details" match case-insensitively, and any
     * other value extracts the APK and offers the folder. position indexes copyArrayForSearch
     * while search is on and the box has text, otherwise myAppsArraylist, so the row must have
     * come from that same list.
     */
    @Override
    public void getItemPosition(String type, Integer position) {
        // Only a copy made for this action may be deleted when its uninstall is cancelled.
        tempFilePathOfExtractedApk = null;
        // When backups are on, the copy is made synchronously before the uninstaller starts.
        // tempFilePathOfExtractedApk and packageToUnsinstall are therefore set before
        // onActivityResult can read them.
        if (type.equalsIgnoreCase("uninstall")) {
            positionToUninstall = position;
            AppDelegate.Log("position_at_unintall ", position + "");
            Intent in = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            if (tab_host_view_2.isSearchEnable && searchTxt.getText().toString().length() != 0) {
                in.setData(Uri.parse("package:" + copyArrayForSearch.get(position).getPackageName()));
                packageToUnsinstall = copyArrayForSearch.get(position).getPackageName();
                if (prefs.getBackUpStatus()) {
                    onExtract(copyArrayForSearch.get(position), false);
                }
            } else {
                in.setData(Uri.parse("package:" + myAppsArraylist.get(position).getPackageName()));
                packageToUnsinstall = myAppsArraylist.get(position).getPackageName();
                if (prefs.getBackUpStatus()) {
                    onExtract(myAppsArraylist.get(position), false);
                }
            }
            // With this extra, the system uninstaller reports its outcome, and onActivityResult
            // receives it under Constant.UNINSTALL.
            in.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            // Starting from the fragment rather than the activity sends the result to this
            // fragment's onActivityResult.
            MyAppsFragment.this.startActivityForResult(in, Constant.UNINSTALL);
        } else if (type.equalsIgnoreCase("details")) {
            ArrayList<AppsModel> app;
            if (tab_host_view_2.isSearchEnable && searchTxt.getText().toString().length() != 0) {
                app = copyArrayForSearch;
            } else {
                app = myAppsArraylist;
            }

            onExtract(app.get(position), false);
            AppDelegate.Log("tempFilePathOfExtractedApk ", tempFilePathOfExtractedApk + "");
            packageToUnsinstall = app.get(position).getPackageName();
            final String packageName = app.get(position).getPackageName();
            AppDelegate.Log("permission____", app.get(position).getPermissions()+"");
           // The six callbacks handed over here, in order: open the app's system settings page,
           // open its store page, launch it, uninstall it, share the copied APK, and delete the
           // copy and its record. The first four wait Constant.delay before acting.
           AlertBoxes.showingDefaultAlert(mContext, app.get(position).getAppName(), app.get(position).getVersionName(), app.get(position).getFirstInstallTime(), app.get(position).getTotalSize(), app.get(position).getBitmap(),app.get(position).getPermissions(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent settingIntent = new Intent();
                            settingIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingIntent.setData(Uri.parse("package:" + packageName));
                            startActivity(settingIntent);
                        }
                    }, Constant.delay);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                // Used when no app handles the market scheme, in which case the
                                // store's web page opens instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    }, Constant.delay);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher entry, and then the button does nothing.
                            if (intent != null) {
                                // We found the activity now start the activity
                                mContext.startActivity(intent);
                            }
                        }
                    }, Constant.delay);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses Constant.UNINSTALL, so onActivityResult treats this like a row
                            // uninstall. On cancel, the copy made when the dialog opened is
                            // deleted along with its record.
                            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                            intent.setData(Uri.parse("package:" + packageName));
                            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                            startActivityForResult(intent, Constant.UNINSTALL);
                        }
                    }, Constant.delay);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFilePathOfExtractedApk));
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share app via"));
                    isSharingApp = true;
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletes the copy and its record; an exception from that step is logged
                        // here.
                        clearShareAppFilePath();
                    } catch (Exception e) {
                        AppDelegate.LogE(e);
                    }
                }
            });

            // The back key clears the copy before dismissing. Because true is returned for every
            // key, not only back, the dialog consumes all key events while it is shown.
            AlertBoxes.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        clearShareAppFilePath();
                        AlertBoxes.alertDialog.dismiss();
                    }
                    return true;
                }
            });


        } else {
            // Extracting to the folder needs both storage permissions; when either is missing, the
            // user is asked and the tap has no further effect.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ArrayList<AppsModel> arr = new ArrayList<>();
                // Like the branches above, the filtered list only while a search text shows it.
                if (tab_host_view_2.isSearchEnable && searchTxt.getText().toString().length() != 0) {
                    arr = copyArrayForSearch;
                } else {
                    arr = myAppsArraylist;
                }

                // true makes onExtract show the success dialog with its Browse Folder button after
                // copying.
                onExtract(arr.get(position), true);
            } else {
                askForReadWritePermission();
            }
        }
    }

    /**
     * Asks through AppController.isPermissionGranted for each storage permission when at least one
     * is missing. Nothing here retries the extract once the user answers.
     */
    public void askForReadWritePermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppController.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Constant.READ_PERMISSION);
            AppController.isPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Constant.WRITE_PERMISSION);
        }
    }

    /**
     * The delete comes first inside the try. If no copy exists (the field is null), the exception
     * skips the database step too, so the record stays.
     */
    public void clearShareAppFilePath() {
        try {
            tempFilePathOfExtractedApk.delete();
            dbAdapter.open();
            dbAdapter.deleteAppEntry(packageToUnsinstall);
            dbAdapter.close();
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }

    /**
     * Copies the app's APK to a file from FileUtil.generateFile and records it as a saved app.
     * tempFilePathOfExtractedApk changes only when the source file exists. The progress dialog is
     * hidden on every path, including exceptions, and a failure to copy is shown in a toast.
     */
    public void onExtract(AppsModel app, boolean isOpenFolder) {
        AppDelegate.showDefaultProgreeDialog(mContext);
        FileUtil fUtil = new FileUtil();
        // The target path is generated before the source is checked, so it exists as a name even
        // when nothing is copied into it.
        File tempFilePath = fUtil.generateFile(app.getAppName());
        File fileFromGetApk;
        try {
            // A package that is no longer installed throws NameNotFoundException here, which ends
            // in the "Could not copy" toast.
            fileFromGetApk = getApkFile(app);
            if (fileFromGetApk.exists()) {
                // Set before the copy, so a copy that fails midway still leaves this pointing at
                // the target, and cancel handling deletes it.
                tempFilePathOfExtractedApk = tempFilePath;
                FileUtils.copyFile(fileFromGetApk, tempFilePath);
                dbAdapter.open();
                // The saved-app record stores the copy's path next to the model, so the database
                // entry can locate the file.
                dbAdapter.insertSaveApp(app, tempFilePath.toString());
                dbAdapter.close();
                AppDelegate.hideDefaultProgreeDialog();
                if (isOpenFolder) {
                    // The path in the message is built from the app name, not read from
                    // tempFilePath.
                    goToFolder("SafeUninstaller/" + app.getAppName() + ".apk");
                }
            } else {
                AppDelegate.hideDefaultProgreeDialog();
                AppDelegate.showToast(mContext, "Could not find application file");
            }
        } catch (Exception e) {
            AppDelegate.hideDefaultProgreeDialog();
            AppDelegate.showToast(mContext, "Could not copy application file");
            e.printStackTrace();
        }
    }

    public File getApkFile(AppsModel app) throws PackageManager.NameNotFoundException {
        // The APK location is looked up once per model and cached in it; later calls reuse the
        // stored sourceDir.
        if (app.getFilePath() == null) {
            app.setFilePath(mContext.getPackageManager().getApplicationInfo(app.getPackageName(), 0).sourceDir);
        }

        return new File(app.getFilePath());
    }

    /**
     * Shows a success dialog with the given path. Browse Folder tries to open the SafeUninstaller
     * folder on external storage, and Close only dismisses.
     */
    public void goToFolder(final String path) {
        new AlertDialog.Builder(mContext, R.style.Dialog)
                .setTitle("Success")
                .setMessage("Hooray!, The APK extracted successfully at " + path)
                .setPositiveButton("Browse Folder", new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("SdCardPath")
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // A missing file picker is already caught inside jumpToFolder, so this
                            // toast appears only for other exceptions.
                            jumpToFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SafeUninstaller");
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppDelegate.showToast(mContext, "No Application found to open the folder.");
                        }
                    }
                }).setNegativeButton("Close", null).show();
    }

    public void jumpToFolder(String path) {
        Uri selectedUri = Uri.parse(path);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra("CONTENT_TYPE", "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(selectedUri, "file/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Both arguments are ignored; every call recounts the whole myAppsArraylist, and selections
     * made in search results count too because the lists share objects. Example: 3 of 5 apps
     * selected with sizes 10 + 2, 4 + 0 and 1 + 1 give "(3)", free memory 18 and "3 / 5", with the
     * partial checkbox. With an empty list both flags stay true, and the full checkbox wins
     * because it is tested first.
     */
    @Override
    public void onItemSelectedAtPosition(boolean isSelected, Integer selectedPos) {
        try {
            boolean isAllSelectedLocal = true, isAllUnselected = true;
            Integer countSelected = 0;
            long totalBytes = 0;
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                AppsModel model = myAppsArraylist.get(i);
                if (model.isSelected()) {
                    countSelected++;
                    totalBytes = totalBytes + model.getTotalSize() + model.getExtotalSize();
                    isAllUnselected = false;
                } else {
                    isAllSelectedLocal = false;
                }
            }

            if (countSelected != 0) {
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall) + " (" + countSelected + ")");
                tab_host_view_2.freeMemoryTxt.setVisibility(View.VISIBLE);
                tab_host_view_2.freeMemoryTxt.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalBytes));
                appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countSelected + " / " + myAppsArraylist.size());
            } else {
                tab_host_view_2.freeMemoryTxt.setVisibility(View.GONE);
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall));
                appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countSelected + " / " + myAppsArraylist.size());
            }

            if (isAllSelectedLocal) {
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_on);

            } else if (isAllUnselected) {
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            } else {
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_few);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The request code tells single from batch uninstalls. Any result other than RESULT_CANCELED
     * and RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled branch ends by rewriting the shared counter, free-memory and select-all
        // widgets, recomputed from the selection flags in myAppsArraylist.
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, the backup copy made for it, if any, and its record are deleted and the app
        // is deselected. It stays in the list.
        if (requestCode == Constant.UNINSTALL && resultCode == Activity.RESULT_CANCELED) {
            try {
                AppDelegate.Log("resultCode ", resultCode + " " + tempFilePathOfExtractedApk);
                // With no backup made, this call throws. The catch logs it and the record deletion
                // is skipped.
                tempFilePathOfExtractedApk.delete();
                dbAdapter.open();
                dbAdapter.deleteAppEntry(packageToUnsinstall);
                dbAdapter.close();
            } catch (Exception e) {
                AppDelegate.LogE(e);
            }
            // Only the first package match, compared case-insensitively, is deselected.
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                if (myAppsArraylist.get(i).getPackageName().equalsIgnoreCase(packageToUnsinstall)) {
                    myAppsArraylist.get(i).setSelected(false);
                    break;
                }
            }
            // Rebinds so the cancelled row's checkbox redraws unchecked, with the search filter
            // kept.
            filterbyDefault(searchTxt);
            Integer countSelected = 0;
            long totalBytes = 0;
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                AppsModel model = myAppsArraylist.get(i);
                if (model.isSelected()) {
                    countSelected++;
                    totalBytes = totalBytes + model.getTotalSize() + model.getExtotalSize();
                }
            }
            if (countSelected != 0) {
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall) + " (" + countSelected + ")");
                appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countSelected + " / " + myAppsArraylist.size());
                tab_host_view_2.freeMemoryTxt.setVisibility(View.VISIBLE);
                tab_host_view_2.freeMemoryTxt.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalBytes));
            } else {
                tab_host_view_2.uninstallCountTxt.setText(getString(R.string.unintall));
                tab_host_view_2.freeMemoryTxt.setVisibility(View.GONE);
                appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countSelected + " / " + myAppsArraylist.size());
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }

        } else if (requestCode == Constant.MULTIPLE_UNINSTALL && resultCode == Activity.RESULT_CANCELED) {
            // Undoes the backup and deselection like the single case. Because the cancelled app is
            // now unselected, uninstallAppsViaLoop moves on to the next selected app instead of
            // asking about the same one again.
            try {
                AppDelegate.Log("Apk_Deleted_Multiple ", tempFilePathOfExtractedApk.delete() + "");
                dbAdapter.open();
                dbAdapter.deleteAppEntry(packageToUnsinstall);
                dbAdapter.close();

            } catch (Exception e) {
                AppDelegate.LogE(e);
            }
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                if (myAppsArraylist.get(i).getPackageName().equalsIgnoreCase(packageToUnsinstall)) {
                    myAppsArraylist.get(i).setSelected(false);
                    break;
                }
            }
            filterbyDefault(searchTxt);
            Integer countSelected = 0;
            long totalBytes = 0;
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                AppsModel model = myAppsArraylist.get(i);
                if (model.isSelected()) {
                    countSelected++;
                    totalBytes = totalBytes + model.getTotalSize() + model.getExtotalSize();
                }
            }
            if (countSelected != 0) {
                // Unlike the single-cancel branch, a remaining selection sets the partial checkbox
                // here.
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_few);
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall) + " (" + countSelected + ")");
                appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countSelected + " / " + myAppsArraylist.size());
                tab_host_view_2.freeMemoryTxt.setVisibility(View.VISIBLE);
                tab_host_view_2.freeMemoryTxt.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalBytes));
            } else {
                tab_host_view_2.uninstallCountTxt.setText(getString(R.string.unintall));
                tab_host_view_2.freeMemoryTxt.setVisibility(View.GONE);
                appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countSelected + " / " + myAppsArraylist.size());
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }

            uninstallAppsViaLoop();

        } else if (requestCode == Constant.UNINSTALL && resultCode == Activity.RESULT_OK) {
            // Counts successful uninstalls, batch items included. The rate prompt appears only
            // when the count becomes exactly 2 or 5. Its first button does nothing here; the
            // second turns the prompt off and opens this app's own store page.
            prefs.setRateNowStatusCount(prefs.getRateNowStatusCount() + 1);
            if (prefs.getRateNowStatusCount() == 2 || prefs.getRateNowStatusCount() == 5) {
                AlertBoxes.showRateNowAlert(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefs.setRateNowStatus(false);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mContext.getPackageName())));
                    }
                });
            }
            // Records the uninstall, then removes the model from the shared list and from
            // myAppsArraylist. The break stops after the first match.
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                if (myAppsArraylist.get(i).getPackageName().equalsIgnoreCase(packageToUnsinstall)) {
                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(myAppsArraylist.get(i));
                    dbAdapter.close();
                    AppController.appsModelArrayList.remove(myAppsArraylist.get(i));
                    myAppsArraylist.remove(i);
                    break;
                }
            }
            filterbyDefault(searchTxt);
            AppDelegate.Log(" SuccessFull_Uninstall_2 ", "deleted  " + positionToUninstall + " my_array_list_size " + myAppsArraylist.size());


            // Rebuilds the shared list as all its system apps, in their old order, followed by
            // myAppsArraylist in its current sort. Example: [S1, U1, S2, U2] with U1 removed and
            // myAppsArraylist [U2] becomes [S1, S2, U2].
            ArrayList<AppsModel> arr = new ArrayList<>();
            for (AppsModel model : AppController.appsModelArrayList) {
                if (!model.isSystemApp()) {
                    arr.add(model);
                }
            }
            AppController.appsModelArrayList.removeAll(arr);
            AppController.appsModelArrayList.addAll(myAppsArraylist);

            Integer selectedCount = 0;
            long totalbytex = 0;
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                AppsModel model = myAppsArraylist.get(i);
                if (model.isSelected()) {
                    selectedCount++;
                    totalbytex = totalbytex + model.getTotalSize() + model.getExtotalSize();
                }
            }
            if (selectedCount != 0) {
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall) + " (" + selectedCount + ")");
                tab_host_view_2.freeMemoryTxt.setVisibility(View.VISIBLE);
                tab_host_view_2.freeMemoryTxt.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalbytex));
            } else {
                tab_host_view_2.freeMemoryTxt.setVisibility(View.GONE);
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall));
            }
            // Only the partial or empty checkbox is possible here, never the full one.
            tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(selectedCount != 0 ? R.drawable.checkbox_few : R.drawable.checkbox_zero);
        } else if (requestCode == Constant.MULTIPLE_UNINSTALL && resultCode == Activity.RESULT_OK) {
            // This branch never removes from AppController.appsModelArrayList directly; the
            // rebuild below drops the app because it is no longer in myAppsArraylist.
            AppDelegate.Log(" SuccessFull_Uninstall ", "deleted  " + positionToUninstall + " my_array_list_size " + myAppsArraylist.size());
            prefs.setRateNowStatusCount(prefs.getRateNowStatusCount() + 1);
            if (prefs.getRateNowStatusCount() == 2 || prefs.getRateNowStatusCount() == 5) {
                AlertBoxes.showRateNowAlert(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefs.setRateNowStatus(false);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mContext.getPackageName())));
                    }
                });
            }
            // No break here, so the loop keeps scanning after a removal.
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                if (myAppsArraylist.get(i).getPackageName().equalsIgnoreCase(packageToUnsinstall)) {
                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(myAppsArraylist.get(i));
                    dbAdapter.close();
                    myAppsArraylist.remove(i);
                }
            }
            filterbyDefault(searchTxt);


            ArrayList<AppsModel> arr = new ArrayList<>();
            for (AppsModel model : AppController.appsModelArrayList) {
                if (!model.isSystemApp()) {
                    arr.add(model);
                }
            }
            AppController.appsModelArrayList.removeAll(arr);
            AppController.appsModelArrayList.addAll(myAppsArraylist);

            Integer selectedCount = 0;
            long totalbytes = 0;
            for (int i = 0; i < myAppsArraylist.size(); i++) {
                AppsModel model = myAppsArraylist.get(i);
                if (model.isSelected()) {
                    selectedCount++;
                    totalbytes = totalbytes + model.getTotalSize() + model.getExtotalSize();
                }
            }
            if (selectedCount != 0) {
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall) + " (" + selectedCount + ")");
                tab_host_view_2.freeMemoryTxt.setVisibility(View.VISIBLE);
                tab_host_view_2.freeMemoryTxt.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalbytes));
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_few);
            } else {
                tab_host_view_2.freeMemoryTxt.setVisibility(View.GONE);
                tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall));
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }

            // Continues the batch with the next selected app, if one remains.
            uninstallAppsViaLoop();
        }

    }

    /**
     * Flips isAllSelected and applies it to all of myAppsArraylist, search or not. Example:
     * selecting 4 apps shows "(4)" and "4 / 4". Deselecting hides free memory. The checkbox image
     * is set inside the loops, so an empty list leaves it unchanged.
     */
    public void selectDeselectAll() {
        isAllSelected = !isAllSelected;
        Integer countAll = 0;
        long totalSize = 0;
        if (!isAllSelected) {
            for (AppsModel model : myAppsArraylist) {
                model.setSelected(false);
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }
        } else {
            for (AppsModel model : myAppsArraylist) {
                model.setSelected(true);
                tab_host_view_2.tabHostViewObj2.selectAllChkBox.setImageResource(R.drawable.checkbox_on);
                countAll++;
                totalSize = totalSize + model.getTotalSize() + model.getExtotalSize();
            }
        }

        if (countAll != 0) {
            tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall) + " (" + countAll + ")");
            appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countAll + " / " + myAppsArraylist.size());
            tab_host_view_2.freeMemoryTxt.setVisibility(View.VISIBLE);
            tab_host_view_2.freeMemoryTxt.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalSize));
        } else {
            tab_host_view_2.freeMemoryTxt.setVisibility(View.GONE);
            tab_host_view_2.uninstallCountTxt.setText(mContext.getResources().getString(R.string.unintall));
            appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + countAll + " / " + myAppsArraylist.size());
        }

        // Redraws every row so the checkboxes follow the new flags.
        adaptor.notifyDataSetChanged();

    }

    @Override
    public void onClickItem(int position) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the activity's uninstall counter starts the batch chain with the first
            // selected app.
            case R.id.uninstallCountTxt:
                uninstallAppsViaLoop();
                break;
            case R.id.showLessMoreLin:
                isMore = !isMore;
                AppDelegate.Log("isMoreClick ", isMore + "");
                // Toggles the detail level on SystemAppFragment.sysObj as well, so both tabs stay
                // in step; that static must already be set when this runs.
                SystemAppFragment.sysObj.showLessOrMoreDetails(isMore);
                showLessOrMoreDetails(isMore);
                break;
        }
    }

    /**
     * Starts at most one request per call: for the first selected app in the current sort order.
     * When none is selected, nothing happens and the chain ends. The reset means a cancel with no
     * backup cannot delete an older copy.
     */
    public void uninstallAppsViaLoop() {
        tempFilePathOfExtractedApk = null;
        for (int i = 0; i < myAppsArraylist.size(); i++) {
            AppsModel model = myAppsArraylist.get(i);
            if (model.isSelected()) {
                AppDelegate.Log("to_be_uninstall ", "" + model.getPackageName());
                Intent in = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                in.setData(Uri.parse("package:" + model.getPackageName()));
                in.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                MyAppsFragment.this.startActivityForResult(in, Constant.MULTIPLE_UNINSTALL);
                // The backup runs after the request is started but still before onActivityResult,
                // since the result can only be delivered on the main thread once this method
                // returns.
                if (prefs.getBackUpStatus()) {
                    onExtract(model, false);
                }
                positionToUninstall = i;
                packageToUnsinstall = model.getPackageName();
                break;
            }
        }
    }

    /**
     * Saves the choice and sets it on every model, then notifies the adapter, which must already
     * exist. The label and icon are set inside the loops, so an empty list leaves them unchanged.
     */
    public void showLessOrMoreDetails(boolean isMore) {
        prefs.setShowMoreStatus(isMore);
        this.isMore = isMore;
        if (isMore) {

            for (AppsModel model : myAppsArraylist) {
                model.setMore(true);
                currentTypeTxt.setText(getString(R.string.less));
                moreLesImg.setImageResource(R.drawable.info_less);
            }
        } else {

            for (AppsModel model : myAppsArraylist) {
                model.setMore(false);
                currentTypeTxt.setText(getString(R.string.more));
                moreLesImg.setImageResource(R.drawable.info_more);
            }


        }
        adaptor.notifyDataSetChanged();

    }


    /**
     * Builds a new popup on every call and marks the current sort, using the code that
     * AppDelegate.sortingTypeBeSelected gives for the stored type and order; any code besides az,
     * za, sl, ls and new marks the older option. Each option clears all borders right away, then
     * after Constant.delay sorts, stores the choice in the static fields and marks its own row.
     */
    public void showSortingPopUp() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.sorting_pop_up, null);
        pw = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        // A non-null background, together with the outside-touchable flag, lets the window react
        // to touches outside it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        // Replaces the match-parent height from the constructor with wrap-content; the width stays
        // full.
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortAZTxt = popupView.findViewById(R.id.sortAZTxt);
        sortZATxt = popupView.findViewById(R.id.sortZATxt);
        sortSLTxt = popupView.findViewById(R.id.sortSLTxt);
        sortLSTxt = popupView.findViewById(R.id.sortLSTxt);
        sortRecentTxt = popupView.findViewById(R.id.sortRecentTxt);
        sortOlderTxt = popupView.findViewById(R.id.sortOlderTxt);
        final RelativeLayout azLayout = popupView.findViewById(R.id.azRel);
        final RelativeLayout zaLayout = popupView.findViewById(R.id.zaRel);
        final RelativeLayout smallLayout = popupView.findViewById(R.id.smallRel);
        final RelativeLayout largeLayout = popupView.findViewById(R.id.largeRel);
        final RelativeLayout recentLayout = popupView.findViewById(R.id.recentRel);
        final RelativeLayout olderLayout = popupView.findViewById(R.id.olderRel);
        final LinearLayout ascSideLayout = popupView.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLayout = popupView.findViewById(R.id.descSideLin);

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

        sortAZTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Borders are cleared at once so the old mark disappears before the delayed sort
                // marks the new one. The popup stays open.
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                delayHandler.postDelayed(new Runnable() {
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

        sortZATxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                delayHandler.postDelayed(new Runnable() {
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

        sortSLTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                delayHandler.postDelayed(new Runnable() {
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

        sortLSTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                delayHandler.postDelayed(new Runnable() {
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

        sortRecentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                delayHandler.postDelayed(new Runnable() {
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

        sortOlderTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBorderToPopUpMenu(ascSideLayout, descSideLayout);
                delayHandler.postDelayed(new Runnable() {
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

        // Dismisses on a touch outside the window. Returning false for other touches lets them
        // reach the option views.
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

        pw.setContentView(popupView);
        // Anchored below viewAnchor, which is in the activity layout.
        pw.showAsDropDown(viewAnchor);
    }

    /**
     * All three branches do the same thing: sort myAppsArraylist in place, then rebind through
     * filterbyDefault, so search results are rebuilt from the sorted list and keep the new order.
     */
    public void nofitySortingByName(String type, String order) {
        if (type.equalsIgnoreCase("name")) {
            sortArrayList(myAppsArraylist, order, type);
            filterbyDefault(searchTxt);
        } else if (type.equalsIgnoreCase("size")) {
            sortArrayList(myAppsArraylist, order, type);
            filterbyDefault(searchTxt);
        } else {
            sortArrayList(myAppsArraylist, order, type);
            filterbyDefault(searchTxt);
        }
    }

    /**
     * Sorts in place with Collections.sort, which is stable, so ties keep their previous order.
     * Any sortType other than name or size falls to install time.
     */
    public void sortArrayList(ArrayList<AppsModel> arrayList, String orderType, String sortType) {
        if (sortType.equalsIgnoreCase("name")) {
            if (orderType.equalsIgnoreCase("asc")) {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        // Case is ignored. Example: "apple" sorts before "Zoom".
                        return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
                    }
                });
            } else {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        // Swapping the arguments reverses the order, giving Z to A.
                        return rhs.getAppName().compareToIgnoreCase(lhs.getAppName());
                    }
                });
            }
        } else if (sortType.equalsIgnoreCase("size")) {
            if (orderType.equalsIgnoreCase("asc")) {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        // Compares internal plus external size, smallest first.
                        return Double.compare((lhs.getTotalSize() + lhs.getExtotalSize()), (rhs.getTotalSize() + rhs.getExtotalSize()));
                    }
                });
            } else {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        return Double.compare((rhs.getTotalSize() + rhs.getExtotalSize()), (lhs.getTotalSize() + lhs.getExtotalSize()));
                    }
                });
            }
        } else {
            // For install time, "desc" puts the oldest first and "asc" the newest. Example: times
            // 100, 300 and 200 come out as 300, 200, 100 under "asc".
            if (orderType.equalsIgnoreCase("desc")) {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        return Double.compare(lhs.getFirstInstallTime(), rhs.getFirstInstallTime());
                    }
                });
            } else {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel lhs, AppsModel rhs) {
                        return Double.compare(rhs.getFirstInstallTime(), lhs.getFirstInstallTime());
                    }
                });
            }

        }

    }

    /**
     * Clears the background of every child in both option columns. Each child must be a
     * RelativeLayout, or the cast throws.
     */
    public void setBackgroundBorderToPopUpMenu(LinearLayout ascLayout, LinearLayout descLayout) {
        for (int i = 0; i < ascLayout.getChildCount(); i++) {
            RelativeLayout innerLayout = (RelativeLayout) ascLayout.getChildAt(i);
            innerLayout.setBackgroundResource(0);
        }
        for (int i = 0; i < descLayout.getChildCount(); i++) {
            RelativeLayout innerLayout = (RelativeLayout) descLayout.getChildAt(i);
            innerLayout.setBackgroundResource(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the sharing flag once the fragment is back in front after the share chooser.
        if (isSharingApp) {
            isSharingApp = false;
        }

        // Counts selected apps so the label matches selections made while away; both branches
        // write the same text, for example "2 / 7".
        Integer appCount = 0;
        for (int i = 0; i < myAppsArraylist.size(); i++) {
            if (myAppsArraylist.get(i).isSelected()) {
                appCount++;
            }
        }


        if (appCount != 0) {
            appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + appCount + " / " + myAppsArraylist.size());
        } else {
            appCountTxt.setText(mContext.getResources().getString(R.string.apps) + ": " + appCount + " / " + myAppsArraylist.size());
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the watcher from the activity's search box; without this it would keep
        // rebinding this fragment after its view is gone.
        searchTxt.removeTextChangedListener(searchWatcher);
        // Removes every pending refresh so none of them touches the destroyed view.
        notifyHandler.removeCallbacks(notifyRunnable);
        super.onDestroyView();
    }

    /**
     * Clears every selection flag and hands the list to adaptor.notifyMe. The counter and checkbox
     * labels are not updated here.
     */
    public void deSelectAllOnPause() {
        for (AppsModel model : myAppsArraylist) {
            model.setSelected(false);
        }
        adaptor.notifyMe(myAppsArraylist);
    }

}
