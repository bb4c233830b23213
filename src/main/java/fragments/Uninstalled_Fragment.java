/*
 * Shows the apps recorded in the database as uninstalled in a list, and lets the user filter them
 * by name prefix or open a tapped app's store page. The list is loaded once each time the view is
 * built. initViews reads the list, wires toolbar views that belong to the hosting activity, and
 * attaches a watcher to the activity's search field; onDestroyView removes that watcher again. The
 * watcher fills copyArrayForSearch and swaps adapters through updateRecylers. onClickItem picks
 * appsList or copyArrayForSearch by the same rule, so a tapped position indexes the list on
 * screen.
 */
package fragments;

import Adaptors.UninstalledAppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.ActivityNotFoundException;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstaller.R;

public class Uninstalled_Fragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked,
        RecyclerClickListener {
    View rootView;
    Context context;
    ImageButton menuImg, searchImg;
    AppBarLayout appBarLayout;
    /**
     * Filtered subset of appsList, rebuilt on each text change; it is the list on screen while the
     * search field holds text.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    ArrayList<AppsModel> appsList = new ArrayList<>();
    LinearLayoutManager layoutManager;
    UninstalledAppsAdaptor adapter;
    RecyclerView recyclerView;
    TextView titleTxt, messageTxt;
    RelativeLayout footerLayout;
    EditText searchTxt;
    private TextWatcher searchWatcher;
    /**
     * Tracks whether the search field is shown; it is set from the field's visibility in initViews
     * and flipped by the search button.
     */
    boolean searchEnabled = false;
    DBAdapter dbAdapter;

    private void initViews() {
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        // The database is open only for this read; appsList is replaced by the returned list and
        // is not read again until the view is rebuilt.
        appsList = dbAdapter.getAllUninstalledAppsList();
        dbAdapter.close();


        appBarLayout = getActivity().findViewById(R.id.appBarLayout);

        menuImg = getActivity().findViewById(R.id.menuImg);
        menuImg.setOnClickListener(this);

        footerLayout = getActivity().findViewById(R.id.footerRel);
        // Footer and search button are activity views that other screens also change, so this
        // screen sets their visibility each time its view is built.
        footerLayout.setVisibility(View.GONE);

        searchImg = getActivity().findViewById(R.id.searchImg);
        searchImg.setOnClickListener(this);
        searchImg.setVisibility(View.VISIBLE);

        recyclerView = rootView.findViewById(R.id.uninstallAppRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        searchTxt = getActivity().findViewById(R.id.searchTxt);

        titleTxt = getActivity().findViewById(R.id.titleTxt);
        titleTxt.setText(context.getResources().getString(R.string.uninstall_app));

        messageTxt = rootView.findViewById(R.id.messageTxt);
        messageTxt.setText(context.getResources().getString(R.string.no_app_uninstall));

        adapter = new UninstalledAppsAdaptor(context, appsList, "", this, this, this);
        recyclerView.setAdapter(adapter);

        // Expands the app bar with animation 120 ms later, on the thread that runs onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, 120);

        // The empty message depends only on the full list, so it stays hidden when a search
        // matches nothing.
        if (appsList.isEmpty())
            messageTxt.setVisibility(View.VISIBLE);
        else
            messageTxt.setVisibility(View.GONE);

        /* filters the list by app name prefix as the user types; removed when the view goes */
        searchTxt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                if (searchTxt.length() != 0) {
                    // Cleared first so that each keystroke rebuilds the matches from the whole
                    // appsList instead of adding to the last results.
                    copyArrayForSearch.clear();
                    for (AppsModel appsModel : appsList) {
                        try {
                            // Case-insensitive prefix match with the typed text trimmed, e.g.
                            // typing " Ch" matches "chrome" but not "Google Chrome".
                            if (appsModel.getAppName().toLowerCase().startsWith(searchTxt.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(appsModel);
                            }
                        } catch (Exception e) {
                            // An entry whose name check throws is logged and left out, and the
                            // loop goes on with the rest.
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
        searchEnabled = searchTxt.getVisibility() == View.VISIBLE;
        // Calling the watcher directly applies text already in the field now, rather than at the
        // next edit.
        searchWatcher.onTextChanged(searchTxt.getText(), 0, 0, 0);
    }

    private void updateRecylers(ArrayList<AppsModel> list) {
        // A new adapter is made over the given list each time, and setAdapter makes the
        // RecyclerView redraw its rows from it.
        adapter = new UninstalledAppsAdaptor(context, list, "", this, this, this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.uninstalled_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // searchTxt belongs to the activity and outlives this view, so the watcher is removed here
        // or it would keep filtering into a list no longer shown; a new watcher is added when the
        // view is rebuilt.
        searchTxt.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    /**
     * Required by OnGetItemPosition; nothing is done here.
     */
    @Override
    public void getItemPosition(String pageTag, Integer itemPosition) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuImg:
                // Hands a new Menu_Fragment to AppDelegate for the targetFrameLayout container.
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;

            case R.id.searchImg:
                searchEnabled = !searchEnabled;
                if (searchEnabled) {
                    searchImg.setImageResource(R.drawable.close);
                    searchTxt.setVisibility(View.VISIBLE);
                    searchTxt.requestFocus();
                    // The field gets focus first so that the soft keyboard opens on it.
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    searchImg.setImageResource(R.drawable.icn_search);
                    searchTxt.setVisibility(View.GONE);
                    // Closing clears the text and puts the full list back, so no filter carries
                    // over to the next search.
                    searchTxt.setText("");
                    updateRecylers(appsList);
                    AppDelegate.hideKeyBoard(getActivity());
                }
                break;
        }
    }

    /**
     * Required by OnItemChecked; selection is not used on this screen.
     */
    @Override
    public void onItemSelectedAtPosition(boolean checked, Integer position) {

    }

    @Override
    public void onClickItem(final int position) {
        // Runs after Constant.delay milliseconds; position is final so the delayed Runnable can
        // read it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the filtered list is only shown while search text is present
                boolean searching = searchEnabled && searchTxt.length() != 0;
                try {
                    if (searching) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + copyArrayForSearch.get(position).getPackageName())));
                        AppDelegate.Log("uninstalled_package ", copyArrayForSearch.get(position).getPackageName());
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appsList.get(position).getPackageName())));
                        AppDelegate.Log("uninstalled_package_copy ", appsList.get(position).getPackageName());
                    }


                } catch (android.content.ActivityNotFoundException anfe) {
                    // When no activity handles the market: scheme, the same package is opened as
                    // an https Play Store web page, taken from the same list as above.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + (searching ? copyArrayForSearch : appsList).get(position).getPackageName())));
                }
            }
        }, Constant.delay);

    }
}
