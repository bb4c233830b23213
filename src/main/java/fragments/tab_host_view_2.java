/*
 * Hosts four app-list pages (my, system, all and disabled apps) in a ViewPager with tabs, and
 * sends the activity's toolbar buttons for menu, search, sort and select-all to the current page.
 * onCreate builds the pager adapter on the child fragment manager before onCreateView runs
 * initViews. initViews finds the activity views, fills the pager once and attaches the page-change
 * listener. Most forwards look up the current page with pagerAdapter.getItem and check its type,
 * skipping any other type. Several activity views, the search state and this instance are kept in
 * public static fields.
 */
package fragments;

import Adaptors.ViewPagerAdapter;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import uninstall.apps.uninstaller.R;

import utils.Prefs;

public class tab_host_view_2 extends Fragment implements View.OnClickListener {
    /**
     * Static, so they can be read without a reference to this fragment; each holds the view found
     * by the latest initViews.
     */
    public static RelativeLayout viewAnchor;
    public static RelativeLayout footerRel;
    public static EditText searchTxt;
    public static TextView uninstallCountTxt;
    public static TextView freeMemoryTxt;
    public static tab_host_view_2 tabHostViewObj2;

    View rootView;
    Context context;
    ImageButton menuImg;
    public ImageButton selectAllChkBox;
    ImageButton sortImg, searchImg;
    /**
     * Search on/off state, toggled by the search button; because it is static, it keeps its value
     * across instances of this fragment.
     */
    public static boolean isSearchEnable = false;
    Prefs prefs;
    TextView titleTxt;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    DBAdapter dbAdapter;
    Handler handler = new Handler();

    private void initViews() {
        context = getActivity();
        prefs = new Prefs(context);
        dbAdapter = new DBAdapter(context);
        viewAnchor = getActivity().findViewById(R.id.viewAnchor);

        footerRel = getActivity().findViewById(R.id.footerRel);

        menuImg = getActivity().findViewById(R.id.menuImg);
        menuImg.setOnClickListener(this);

        searchImg = getActivity().findViewById(R.id.searchImg);
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setOnClickListener(this);

        sortImg = getActivity().findViewById(R.id.sortImg);
        sortImg.setOnClickListener(this);
        sortImg.setVisibility(View.VISIBLE);


        selectAllChkBox = getActivity().findViewById(R.id.selectAllChkBox);
        selectAllChkBox.setOnClickListener(this);

        searchTxt = getActivity().findViewById(R.id.searchTxt);
        uninstallCountTxt = getActivity().findViewById(R.id.uninstallCountTxt);
        uninstallCountTxt.setText(context.getResources().getString(R.string.unintall));

        freeMemoryTxt = getActivity().findViewById(R.id.freeMemoryTxt);

        titleTxt = getActivity().findViewById(R.id.titleTxt);

        // Publishes this instance through the static field; a later view build points it at
        // whichever instance ran initViews last.
        tabHostViewObj2 = this;

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);

        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);
        // The page-change listener does not report the starting page, so the title is set here
        // once for it.
        changeTitleText(viewPager.getCurrentItem());
    }

    private void handleNestedFragment(String type) {
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        // Only "sort" is handled and any other type does nothing; the sort popup is requested from
        // whichever of the four page classes is current.
        if (type.equalsIgnoreCase("sort")) {
            if (fragment instanceof MyAppsFragment) {
                ((MyAppsFragment) fragment).showSortingPopUp();
            } else if (fragment instanceof SystemAppFragment) {
                ((SystemAppFragment) fragment).showSortingPopUp();
            } else if (fragment instanceof AllAppFragment) {
                ((AllAppFragment) fragment).showSortingPopUp();
            } else if (fragment instanceof DisabledAppsFragment) {
                ((DisabledAppsFragment) fragment).showSortingPopUp();
            }
        }
    }

    private void setupViewPager(ViewPager pager) {
        // Pages are added only while the adapter is empty; the adapter is made in onCreate, so a
        // second onCreateView finds a count of 4 and reuses the same pages instead of adding four
        // more.
        if (pagerAdapter.getCount() == 0) {
            pagerAdapter.addFrag(new MyAppsFragment(), context.getResources().getString(R.string.my_app));
            pagerAdapter.addFrag(new SystemAppFragment(), context.getResources().getString(R.string.system_app));
            pagerAdapter.addFrag(new AllAppFragment(), context.getResources().getString(R.string.all_app));
            pagerAdapter.addFrag(new DisabledAppsFragment(), context.getResources().getString(R.string.disable_app));
        }
        pager.setAdapter(pagerAdapter);
        // setOnPageChangeListener holds a single listener, so each view build replaces the
        // listener left by the one before.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The footer is shown only on page 0, the MyAppsFragment added first; onResume
                // applies the same rule.
                if (i == 0) {
                    footerRel.setVisibility(View.VISIBLE);
                } else {
                    footerRel.setVisibility(View.GONE);
                }
                changeTitleText(i);
                // The newly shown page gets the shared search field through filterbyDefault.
                performDefaultSearchingInChildFragment();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Indexes follow the order in which setupViewPager adds the pages; any other index leaves the
     * title unchanged.
     */
    private void changeTitleText(Integer i) {
        switch (i) {
            case 0:
                titleTxt.setText(context.getResources().getString(R.string.my_app));
                break;
            case 1:
                titleTxt.setText(context.getResources().getString(R.string.system_app));
                break;
            case 2:
                titleTxt.setText(context.getResources().getString(R.string.all_app));
                break;
            case 3:
                titleTxt.setText(context.getResources().getString(R.string.disable_app));
                break;
        }
    }

    private void performDefaultSearchingInChildFragment() {
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof MyAppsFragment) {
            ((MyAppsFragment) fragment).filterbyDefault(searchTxt);
        } else if (fragment instanceof SystemAppFragment) {
            ((SystemAppFragment) fragment).filterbyDefault(searchTxt);
        } else if (fragment instanceof AllAppFragment) {
            ((AllAppFragment) fragment).filterbyDefault(searchTxt);
        } else if (fragment instanceof DisabledAppsFragment) {
            ((DisabledAppsFragment) fragment).filterbyDefault(searchTxt);
        }
    }

    private void performSearchingInChildFragment() {
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        // Passes the toggled static isSearchEnable state to the current page.
        if (fragment instanceof MyAppsFragment)
            ((MyAppsFragment) fragment).performSearching(isSearchEnable);
        else if (fragment instanceof SystemAppFragment)
            ((SystemAppFragment) fragment).performSearching(isSearchEnable);
        else if (fragment instanceof AllAppFragment) {
            ((AllAppFragment) fragment).performSearching(isSearchEnable);
        } else if (fragment instanceof DisabledAppsFragment) {
            ((DisabledAppsFragment) fragment).performSearching(isSearchEnable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView, so the adapter and its pages last as long as the
        // fragment, not just its view; the child fragment manager ties the pages to this fragment.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_host_view_2, container, false);
        initViews();
        return rootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectAllChkBox:
                // The current page is cast to MyAppsFragment and told to select or deselect all.
                MyAppsFragment fragment = (MyAppsFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                fragment.selectDeselectAll();
                break;

            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                footerRel.setVisibility(View.GONE);
                // Before leaving for the menu, any selection in the page held in
                // MyAppsFragment.myAppsObj is cleared, the select-all icon is reset to
                // checkbox_zero and the free memory text is emptied and hidden.
                if (MyAppsFragment.myAppsObj != null) {
                    MyAppsFragment.myAppsObj.deSelectAllOnPause();
                    selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
                    freeMemoryTxt.setText("");
                    freeMemoryTxt.setVisibility(View.GONE);
                }
                break;

            case R.id.sortImg:
                handleNestedFragment("sort");
                break;

            case R.id.searchImg:
                // The icon shows close while search is on and the search icon while it is off;
                // either way the current page is told the new state.
                isSearchEnable = !isSearchEnable;
                if (isSearchEnable) {
                    searchImg.setImageResource(R.drawable.close);
                } else {
                    searchImg.setImageResource(R.drawable.icn_search);
                }
                performSearchingInChildFragment();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception while finding the current page is logged, and the footer keeps its
        // previous visibility.
        try {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof MyAppsFragment)
                footerRel.setVisibility(View.VISIBLE);
            else
                footerRel.setVisibility(View.GONE);
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }

    @Override
    public void onPause() {
        // Only calls super; nothing is saved or cleared on pause.
        super.onPause();
    }
}
