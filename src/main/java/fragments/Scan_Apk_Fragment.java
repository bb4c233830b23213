/*
 * Finds files named like APKs on external storage whose paths are not those of installed apps,
 * lists them, and lets the user delete one or a selected group. onCreateView calls initViews,
 * which binds views shared with the activity and, 120 ms later, runs findAllApkFilesInDevice on a
 * worker thread. The scan's result is posted to the main thread and passed through the search
 * watcher, which puts the list into the RecyclerView. scanApkList holds every entry and
 * copyArrayForSearch holds the entries matching the query; each change builds a new adapter around
 * one of them. Selection changes come back through onItemSelectedAtPosition, single deletes
 * through getItemPosition, and footer, select-all and search clicks through onClick.
 */
package fragments;

import Adaptors.ScanApkAdaptor;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import model.AppsModel;
import model.ScanApkModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import uninstall.apps.uninstaller.AppController;
import uninstall.apps.uninstaller.R;

import utils.AlertBoxes;

/**
 * The adapter gets this fragment as its position, item-checked and click callbacks, so row actions
 * land in getItemPosition and onItemSelectedAtPosition.
 */
public class Scan_Apk_Fragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {
    TextView uninstallCountText, freeMemoryText, messageText, titleText;
    ImageButton menuButton, searchButton, selectAllCheckBox;
    EditText searchEditText;
    private TextWatcher searchWatcher;
    ScanApkAdaptor scanApkAdaptor;
    AppBarLayout appBarLayout;
    RelativeLayout footerLayout, subHeaderLayout;
    /**
     * Rebuilt on every non-empty query. While a search is shown, the adapter's row positions index
     * this list, not scanApkList.
     */
    public ArrayList<ScanApkModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Every scanned entry not yet deleted. Selection counts, sizes and select-all always work on
     * this list, even when a search hides some rows.
     */
    ArrayList<ScanApkModel> scanApkList = new ArrayList<>();
    DBAdapter dbAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LinearLayout mainLayout;
    Context context;

    View rootView;
    boolean isSearchVisible = false, isAllSelected = false;
    /**
     * Result of the most recent scan, replaced from the worker thread each time a scan runs.
     */
    public static Collection<File> files;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Most views used below belong to the activity (toolbar, footer, search box); only the
        // message, list and sub-header come from this layout.
        rootView = inflater.inflate(R.layout.saved_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The search box belongs to the activity and outlives this view, so the watcher is
        // detached; otherwise typing on a later screen would still rebuild this fragment's
        // adapters.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    /**
     * Runs the file walk off the main thread and returns at once. The progress dialog opened here
     * is closed either by the empty-result branch or by the posted update.
     */
    private void findAllApkFilesInDevice() {
        AppDelegate.showDefaultProgreeDialog(context);

        scanApkList.clear();

        new Thread() {
            public void run() {
                // TrueFileFilter makes the walk descend into every subdirectory. RegexFileFilter
                // matches the whole file name and is case-sensitive, so "game.apk" and "myapk"
                // match but "GAME.APK" does not.
                files = FileUtils.listFiles(
                        Environment.getExternalStorageDirectory(),
                        new RegexFileFilter(".*apk"),
                        TrueFileFilter.TRUE
                );

                // When nothing is found only the dialog is dismissed; no list update is posted, and
                // messageText stays shown as the layout has it.
                if (files.size() == 0) {
                    AppDelegate.hideDefaultProgreeDialog();
                }

                if (files.size() != 0) {

                    // Installed apps keyed by their file path, so their APKs are skipped
                    HashMap<String, AppsModel> appsModelHashMap = new HashMap<>();

                    // A file is skipped only when its absolute path string equals an installed
                    // app's file path string exactly.
                    for (AppsModel appsModel : AppController.appsModelArrayList) {
                        appsModelHashMap.put(appsModel.getFilePath().toString(), appsModel);
                    }
                    for (File file : files) {
                        // A failure on one file only skips that file; the loop goes on with the
                        // rest.
                        try {
                            if (appsModelHashMap.get(file.getAbsolutePath()) == null) {
                                ScanApkModel model = new ScanApkModel();
                                // replace drops every ".apk" in the name, so "game.apk" becomes
                                // "game" and "a.apk.apk" becomes "a".
                                model.appName = file.getName().replace(".apk", "");
                                model.appfilePath = file.getAbsolutePath();
                                model.appFileSize = AppDelegate.getFileSizeInMb(file.getAbsoluteFile().toString());
                                scanApkList.add(model);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Views may only be touched on the main thread, so the worker hands the
                    // finished list to the main looper here.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppDelegate.hideDefaultProgreeDialog();
                            if (scanApkList.size() == 0) {
                                messageText.setVisibility(View.VISIBLE);
                            } else {
                                messageText.setVisibility(View.GONE);
                            }

                            // Replaying the watcher with the current text installs the new list:
                            // filtered if a query is typed, whole otherwise.
                            searchWatcher.onTextChanged(searchEditText.getText(), 0, 0, 0);
                        }
                    });


                }


            }

        }.start();
    }

    /**
     * Activity-owned views are shared with other screens, so their listeners, labels and
     * visibility are set again here each time this view is built.
     */
    private void initViews() {

        context = getActivity();
        dbAdapter = new DBAdapter(context);
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        menuButton = getActivity().findViewById(R.id.menuImg);
        menuButton.setOnClickListener(this);
        searchButton = getActivity().findViewById(R.id.searchImg);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.VISIBLE);
        titleText = getActivity().findViewById(R.id.titleTxt);

        titleText.setText((context.getResources().getString(R.string.scan_application)));
        mainLayout = rootView.findViewById(R.id.mainLin);

        uninstallCountText = getActivity().findViewById(R.id.uninstallCountTxt);
        // Resets the footer so that counts and sizes left by another screen are not shown.
        uninstallCountText.setText(getString(R.string.delete));
        uninstallCountText.setOnClickListener(this);
        freeMemoryText = getActivity().findViewById(R.id.freeMemoryTxt);
        freeMemoryText.setText("");
        freeMemoryText.setVisibility(View.GONE);
        messageText = rootView.findViewById(R.id.messageTxt);
        messageText.setText(context.getResources().getString(R.string.no_app_unused));

        recyclerView = rootView.findViewById(R.id.savedAppRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // An adapter from the start, so select all works before the scan and after one that
        // finds nothing.
        updateRecylers(scanApkList);


        selectAllCheckBox = getActivity().findViewById(R.id.selectAllChkBox);
        selectAllCheckBox.setOnClickListener(this);
        subHeaderLayout = rootView.findViewById(R.id.subHeaderRel);
        subHeaderLayout.setVisibility(View.GONE);

        selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);
        appBarLayout.setExpanded(true, true);
        // The handler is on the main looper, so the scan starts only after initViews returns, and
        // searchEditText and searchWatcher are set before the scan's result uses them.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findAllApkFilesInDevice();
            }
        }, 120);

        searchEditText = getActivity().findViewById(R.id.searchTxt);
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Prefix match, ignoring case, with the query trimmed but the name not. For
                // example, " Cam " becomes "cam", which matches "Camera_v2" but not "MyCamera".
                if (searchEditText.length() != 0) {
                    copyArrayForSearch.clear();
                    for (ScanApkModel model : scanApkList) {
                        try {
                            if (model.appName.toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(model);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    updateRecylers(copyArrayForSearch);

                } else {
                    updateRecylers(scanApkList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A search left open, here before the view was rebuilt or on the screen before, goes on:
        // the scan's rows are shown through it, and the rows' actions read them.
        isSearchVisible = searchEditText.getVisibility() == View.VISIBLE;

    }

    /**
     * Each call builds a new adapter bound to the given list itself, so later changes to that list
     * show after notifyDataSetChanged. The parameter hides the field of the same name.
     */
    private void updateRecylers(ArrayList<ScanApkModel> scanApkList) {
        scanApkAdaptor = new ScanApkAdaptor(context, scanApkList, "", Scan_Apk_Fragment.this, this, this);

        // The adapter has no observers yet, so only setAdapter makes the list appear.
        scanApkAdaptor.notifyDataSetChanged();
        recyclerView.setAdapter(scanApkAdaptor);
    }


    /**
     * Runs on the main thread while the progress dialog is up and deletes every selected file in
     * scanApkList, including any hidden by a search.
     */
    public void deleteAppsViaLoop() {
        AppDelegate.showDefaultProgreeDialog(context);

        final ArrayList<ScanApkModel> temp_list = new ArrayList<>();

        // Selected entries are gathered first and removed after the loop, so indices stay valid
        // while iterating. A file that could not be deleted stays listed, unselected, and no
        // success is shown.
        boolean allDeleted = true;
        for (int i = 0; i < scanApkList.size(); i++) {
            ScanApkModel model = scanApkList.get(i);
            if (model.isSelected) {
                AppDelegate.Log("to_be_uninstall ", model.appfilePath);

                File file = new File(model.appfilePath);
                // A file that is already gone counts as removed, so an entry whose file vanished
                // since the scan still leaves the list.
                if (file.delete() || !file.exists()) {
                    temp_list.add(model);
                } else {
                    model.isSelected = false;
                    allDeleted = false;
                }
            }
        }
        // Removing from both lists keeps the search results in step with the full list.
        scanApkList.removeAll(temp_list);
        copyArrayForSearch.removeAll(temp_list);

        AppDelegate.hideDefaultProgreeDialog();
        if (allDeleted) {
            AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed), mainLayout);
        }
        // Plain labels are correct here because no entry is left selected: deleted ones are gone
        // and failed ones were unselected.
        uninstallCountText.setText(getString(R.string.delete));
        freeMemoryText.setText("");
        freeMemoryText.setVisibility(View.GONE);
        selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);
        scanApkAdaptor.notifyDataSetChanged();
    }


    @Override
    public void onClickItem(int position) {

    }

    /**
     * Called by the adapter for row actions. Only the "delete" type is handled, and it asks for
     * confirmation before touching the file.
     */
    @Override
    public void getItemPosition(String type, final Integer position) {

        if (type.equalsIgnoreCase("delete")) {
            // With a query shown, the adapter was built on copyArrayForSearch, so position refers
            // to that list. Otherwise it refers to scanApkList.
            if (isSearchVisible && searchEditText.getText().toString().length() != 0) {
                AppDelegate.Log("position_at_unintall ", position + " " + copyArrayForSearch.get(position).appName);
                AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // A file that could not be deleted stays listed.
                                    File file = new File(copyArrayForSearch.get(position).appfilePath);
                                    if (!file.delete() && file.exists()) {
                                        return;
                                    }

                                    // The full list must lose the entry first: once the entry is
                                    // removed from copyArrayForSearch, get(position) would return
                                    // the next entry.
                                    scanApkList.remove(copyArrayForSearch.get(position));
                                    copyArrayForSearch.remove(copyArrayForSearch.get(position));

                                    AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed), mainLayout);

                                    // Totals are counted again from the full list so that the
                                    // footer shows the selection that is left. For example, if
                                    // entries of sizes 3 and 5 stay selected, it shows 2 and 8
                                    // formatted.
                                    Long finalSize = 0L;
                                    Integer selectedFileCount = 0;
                                    for (ScanApkModel model : scanApkList) {
                                        if (model.isSelected) {
                                            selectedFileCount++;
                                            finalSize += model.appFileSize;
                                        }
                                    }

                                    if (finalSize != 0) {
                                        freeMemoryText.setVisibility(View.VISIBLE);
                                        freeMemoryText.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(finalSize));
                                    } else {
                                        freeMemoryText.setText("");
                                        freeMemoryText.setVisibility(View.GONE);
                                    }
                                    if (selectedFileCount != 0) {
                                        uninstallCountText.setText(context.getResources().getString(R.string.delete)+" ("+(selectedFileCount)+")");
                                    } else {
                                        uninstallCountText.setText(context.getResources().getString(R.string.delete));
                                        selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);
                                    }

                                    scanApkAdaptor.notifyDataSetChanged();
                                } catch (Exception ex) {
                                    AppDelegate.LogE(ex);
                                }

                            }
                        }
                );
            } else {
                // Same flow as above, but with positions in scanApkList; the search list is empty
                // or unused here, so it is left as is.
                AppDelegate.Log("position_at_unintall ", position + " " + scanApkList.get(position).appName);
                AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    File file = new File(scanApkList.get(position).appfilePath);
                                    if (!file.delete() && file.exists()) {
                                        return;
                                    }

                                    scanApkList.remove(scanApkList.get(position));


                                    AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed), mainLayout);


                                    Long finalSize = 0L;
                                    Integer selectedFileCount = 0;
                                    for (ScanApkModel model : scanApkList) {
                                        if (model.isSelected) {
                                            selectedFileCount++;
                                            finalSize += model.appFileSize;
                                        }
                                    }

                                    if (finalSize != 0) {
                                        freeMemoryText.setVisibility(View.VISIBLE);
                                        freeMemoryText.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(finalSize));
                                    } else {
                                        freeMemoryText.setText("");
                                        freeMemoryText.setVisibility(View.GONE);
                                    }

                                    if (selectedFileCount != 0) {
                                        uninstallCountText.setText(context.getResources().getString(R.string.delete)+" ("+(selectedFileCount)+")");
                                    } else {
                                        uninstallCountText.setText(context.getResources().getString(R.string.delete));
                                        selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);
                                    }

                                    scanApkAdaptor.notifyDataSetChanged();
                                } catch (Exception ex) {
                                    AppDelegate.LogE(ex);
                                }

                            }
                        }
                );

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the footer delete button, select-all, the menu and the search toggle, all of
        // them activity views bound in initViews.
        switch (v.getId()) {
            case R.id.uninstallCountTxt:

                // The free-memory label is visible only while something is selected, so it serves
                // as the check that a bulk delete has anything to act on.
                if (freeMemoryText.getVisibility() == View.VISIBLE) {
                    AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The first listener of the alert clears every selection and
                                    // resets the footer. The second one runs the bulk delete.
                                    for (ScanApkModel model : scanApkList) {
                                        model.isSelected = false;
                                        selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);
                                    }
                                    freeMemoryText.setVisibility(View.GONE);
                                    uninstallCountText.setText(context.getResources().getString(R.string.delete));
                                    scanApkAdaptor.notifyDataSetChanged();

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteAppsViaLoop();
                                }
                            }
                    );
                }
                break;

            case R.id.selectAllChkBox:
                selectDeselectAll();
                break;
            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;
            case R.id.searchImg:
                // Opening shows the box and the keyboard. Closing clears the query, which through
                // the watcher brings back the full list, then sets it once more and hides the
                // keyboard.
                isSearchVisible = !isSearchVisible;
                if (isSearchVisible) {
                    searchButton.setImageResource(R.drawable.close);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    searchButton.setImageResource(R.drawable.icn_search);
                    searchEditText.setVisibility(View.GONE);
                    searchEditText.setText("");
                    updateRecylers(scanApkList);
                    AppDelegate.hideKeyBoard(getActivity());
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores its arguments and counts selections again over the whole of scanApkList, so the
     * footer and the select-all icon always follow the models' flags. isAllSelected is not changed
     * here.
     */
    @Override
    public void onItemSelectedAtPosition(boolean isSelected, Integer position) {
        try {
            Integer selectedFileCount = 0;
            boolean alldeselected = true, allSelected = true;
            Long finalSize = 0L;
            for (int i = 0; i < scanApkList.size(); i++) {
                ScanApkModel savedAppModel = scanApkList.get(i);
                if (savedAppModel.isSelected) {
                    selectedFileCount++;
                    alldeselected = false;
                    finalSize += savedAppModel.appFileSize;
                } else {
                    allSelected = false;
                }
            }
            if (selectedFileCount != 0) {
                uninstallCountText.setText(context.getResources().getString(R.string.delete)+" ("+(selectedFileCount)+")");
                freeMemoryText.setVisibility(View.VISIBLE);
                freeMemoryText.setText(getString(R.string.free_memory)+"\n"+ AppDelegate.humanReadableByteCount(finalSize));
            } else {
                freeMemoryText.setVisibility(View.GONE);
                uninstallCountText.setText(context.getResources().getString(R.string.delete));


            }

            // Three icon states: all selected, none selected, or some. With an empty list, both
            // flags stay true and the "on" icon wins because it is tested first. For example, 1 of
            // 3 selected gives the "few" icon.
            if (allSelected) {
                selectAllCheckBox.setImageResource(R.drawable.checkbox_on);

            } else if (alldeselected) {
                selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);

            } else {
                selectAllCheckBox.setImageResource(R.drawable.checkbox_few);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Flips isAllSelected and applies it to every entry in scanApkList, then sets the footer from
     * the resulting count and size sum.
     */
    public void selectDeselectAll() {
        Long finalSize = 0L;
        Integer selectedFileCount = 0;
        isAllSelected = !isAllSelected;
        if (isAllSelected) {
            for (ScanApkModel model : scanApkList) {
                model.isSelected = true;
                // The icon is set inside the loop, so with an empty list the icon keeps whatever
                // it showed before.
                selectAllCheckBox.setImageResource(R.drawable.checkbox_on);
                selectedFileCount++;
                finalSize += model.appFileSize;
            }
        } else {
            for (ScanApkModel model : scanApkList) {
                model.isSelected = false;
                selectAllCheckBox.setImageResource(R.drawable.checkbox_zero);
            }

        }

        if (selectedFileCount != 0) {
            uninstallCountText.setText(context.getResources().getString(R.string.delete)+" ("+(selectedFileCount)+")");
            freeMemoryText.setVisibility(View.VISIBLE);
            freeMemoryText.setText(getString(R.string.free_memory)+"\n"+ AppDelegate.humanReadableByteCount(finalSize));
        } else {
            freeMemoryText.setVisibility(View.GONE);
            uninstallCountText.setText(context.getResources().getString(R.string.delete));

        }

        // The adapter keeps the list it shows, so during a search its rows stay the search's rows.
        scanApkAdaptor.notifyDataSetChanged();

    }
}
