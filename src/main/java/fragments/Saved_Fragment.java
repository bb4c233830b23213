/*
 * Shows the saved APK entries read from the database, filters them by name prefix, starts an
 * install when a row is tapped and removes an entry when its row is swiped left. appsList holds
 * every entry loaded from the database, and copyArrayForSearch holds the filtered subset. Each
 * refresh builds a new SavedAppsAdaptor over one of the two lists. Taps and swipes report adapter
 * positions, so they pick the list by isSearching and the search text, which must match the list
 * the adapter was built from. When an install returns, the main activity refreshes its
 * installed-app data.
 */
package fragments;

import Adaptors.SavedAppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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

import model.AppsModel;

import uninstall.apps.uninstaller.MainActivity;
import uninstall.apps.uninstaller.R;

/**
 * The fragment is passed to the adaptor as all three listener types; of these, only
 * getItemPosition does any work.
 */
public class Saved_Fragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {
    View rootView;
    Context context;
    RecyclerView savedAppsRecycler;
    RelativeLayout subHeaderLayout,footerLayout;
    TextView titleText, messageText;
    ImageButton menuButton, searchButton;
    SavedAppsAdaptor adapter;
    LinearLayoutManager layoutManager;
    LinearLayout mainLayout;
    DBAdapter dbAdapter;
    EditText searchEditText;
    /**
     * Kept so onDestroyView can remove it. searchEditText belongs to the activity and outlives
     * this view, so without removal an old fragment's watcher would go on filtering on each
     * keystroke.
     */
    private TextWatcher searchWatcher;
    /**
     * While isSearching is true and the search text is not empty, positions from the adapter index
     * into copyArrayForSearch; otherwise they index into appsList. The list used must match the
     * list the adapter was built from.
     */
    public  ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    ArrayList<AppsModel> appsList = new ArrayList<>();
    /**
     * Toggled by the search button; initViews also resets it from the search field's visibility.
     */
    boolean isSearching = false;
    AppBarLayout appBarLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.saved_fragment,container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The watcher is removed before super.onDestroyView, while searchWatcher still refers to
        // the one that was added.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    private void initViews() {

        context = getActivity();
        dbAdapter = new DBAdapter(context);
        // The whole table is read once per view creation; after that, appsList changes only
        // through swipes here.
        dbAdapter.open();
        appsList = dbAdapter.getAllSaveAppsList();
        dbAdapter.close();
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        menuButton = getActivity().findViewById(R.id.menuImg);
        menuButton.setOnClickListener(this);

        searchButton = getActivity().findViewById(R.id.searchImg);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);

        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        mainLayout = rootView.findViewById(R.id.mainLin);
        // The sub-header is shown only when at least one saved app exists; this is decided once,
        // when the view is built.
        if(appsList.isEmpty()){
            subHeaderLayout = rootView.findViewById(R.id.subHeaderRel);
            subHeaderLayout.setVisibility(View.GONE);
        } else  {
            subHeaderLayout = rootView.findViewById(R.id.subHeaderRel);
            subHeaderLayout.setVisibility(View.VISIBLE);
        }

        titleText = getActivity().findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.recyclebin_apps));
        messageText = rootView.findViewById(R.id.messageTxt);

        savedAppsRecycler = rootView.findViewById(R.id.savedAppRv);
        layoutManager = new LinearLayoutManager(context);
        savedAppsRecycler.setLayoutManager(layoutManager);

        // swipeCallback is a field set at construction, so it already exists when it is attached
        // here.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(savedAppsRecycler);

        // Shows the full list first; the watcher call below may replace it with a filtered one.
        updateRecylers(appsList);

        searchEditText = getActivity().findViewById(R.id.searchTxt);
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Rebuilds copyArrayForSearch on each change with a case-insensitive prefix match
                // against the trimmed query. For example, "  Ca" becomes "ca", which matches
                // "Calendar" and "camera" but not "Notes". An entry whose name throws is skipped.
                // An empty field shows appsList again.
                if (searchEditText.length() != 0) {
                    copyArrayForSearch.clear();
                    for (AppsModel appsModel : appsList) {
                        try {
                            if (appsModel.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(appsModel);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateRecylers(copyArrayForSearch);
                } else {
                    updateRecylers(appsList);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A search left open, here before the view was rebuilt or on the screen before, goes on:
        // its rows are shown, and the rows' actions read them.
        isSearching = searchEditText.getVisibility() == View.VISIBLE;
        // The watcher ignores the position arguments and reads only the field, so the zeros are
        // harmless.
        searchWatcher.onTextChanged(searchEditText.getText(), 0, 0, 0);

        // The empty message depends on the full list, not on the filter result.
        if(!appsList.isEmpty()) {
            messageText.setVisibility(View.GONE);
        } else  {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(context.getResources().getString(R.string.no_app_recyclebin));
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, 120);

    }

    /**
     * A new adapter is made on each call, so the list passed here is the one that later adapter
     * positions refer to.
     */
    private void updateRecylers(ArrayList<AppsModel> appList) {
        adapter = new SavedAppsAdaptor(context, appList, "",this,this,this);
        adapter.notifyDataSetChanged();
        savedAppsRecycler.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;

            case R.id.searchImg:
                // Closing the search clears the text, which fires the watcher with an empty field
                // and shows appsList; the next call shows it again.
                isSearching = !isSearching;
                if (isSearching) {
                    searchButton.setImageResource(R.drawable.close);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    searchButton.setImageResource(R.drawable.icn_search);
                    searchEditText.setVisibility(View.GONE);
                    searchEditText.setText("");
                    updateRecylers(appsList);
                    AppDelegate.hideKeyBoard(getActivity());
                }

                break;
        }

    }

    @Override
    public void onItemSelectedAtPosition(boolean isSelected, Integer position) {


    }

    @Override
    public void getItemPosition(String fromWhere, Integer position) {
        // Picks the list by the same rule the watcher uses to build the adapter, so the position
        // points at the row that was tapped. The install intent's result returns to
        // onActivityResult under Constant.INSTALL.
        if (isSearching && searchEditText.length() != 0) {
            AppDelegate.Log("file_path_copy",""+ copyArrayForSearch.get(position).getFilePath());
            Intent objIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            objIntent.setData(Uri.fromFile(new File(copyArrayForSearch.get(position).getFilePath())));
            startActivityForResult(objIntent, Constant.INSTALL);
        } else {
            AppDelegate.Log("file_path",appsList.get(position).getFilePath());
            Intent objIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            objIntent.setData(Uri.fromFile(new File(appsList.get(position).getFilePath())));
            startActivityForResult(objIntent,Constant.INSTALL);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only install requests trigger the refresh, through the static MainActivity.parentObj.
        if(requestCode == Constant.INSTALL){
            AppDelegate.Log("on_installed ", "called_fragment");
            MainActivity.parentObj.updateInstalledAppData();

        }

    }
    @Override
    public void onClickItem(int position) {

    }
    /**
     * Zero drag flags and LEFT only: rows cannot be dragged, and only a left swipe reaches
     * onSwiped.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        // Swiping left removes the saved app entry and its backup file
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            int position = viewHolder.getAdapterPosition();

            if(swipeDir == ItemTouchHelper.LEFT){
                AppDelegate.Log("LeftSwipe ", " ccalleddd");
                // In search mode, the entry is deleted from the database by package name and its
                // APK file is deleted. The same object is then removed from both lists, so
                // clearing the search does not bring the row back. File.delete reports failure by
                // returning false; the try only catches exceptions.
                if (isSearching && searchEditText.length() != 0) {
                    AppDelegate.Log("LeftSwipe_copy", copyArrayForSearch.get(position).getPackageName());
                    dbAdapter.open();
                    dbAdapter.deleteAppEntry(copyArrayForSearch.get(position).getPackageName()) ;
                    dbAdapter.close();
                    File apkFile = new File(copyArrayForSearch.get(position).getFilePath());
                    try {
                          apkFile.delete();
                    } catch (Exception e) {
                        AppDelegate.LogE(e);
                    }
                    // copyArrayForSearch holds the same objects as appsList, so removing by object
                    // finds the matching entry in the full list.
                    appsList.remove(copyArrayForSearch.get(position));
                    copyArrayForSearch.remove(copyArrayForSearch.get(position));
                } else {
                    AppDelegate.Log("LeftSwipe_main", appsList.get(position).getPackageName());
                    dbAdapter.open();
                    dbAdapter.deleteAppEntry(appsList.get(position).getPackageName()) ;
                    dbAdapter.close();
                    File apkFile = new File(appsList.get(position).getFilePath());
                    try {
                            apkFile.delete();
                    } catch (Exception e) {
                    }
                    appsList.remove(appsList.get(position));
                    AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed),mainLayout);

                }
            }
            // Runs after every swipe and rebinds all rows, so the swiped row's view is redrawn
            // from the current list.
            adapter.notifyDataSetChanged();
        }
    };



}
