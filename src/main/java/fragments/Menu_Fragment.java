/*
 * Builds the menu screen: rows that open other screens, storage usage bars, counts of saved apps
 * and of APK files on external storage, and a day/night switch. initViews wires the views, fills
 * in the storage figures and starts the counts. setHandler then creates eventHandler, which the
 * navigation rows and the resume and pause hooks feed with delayed messages. Codes 10 and 11
 * restyle the shared toolbar as the menu appears and leaves, and codes 12 to 16 each load a
 * fragment into the activity's target frame. The public static files and isOptionSelected fields
 * outlive this fragment.
 */
package fragments;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import model.AppsModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import uninstall.apps.uninstaller.AppController;
import uninstall.apps.uninstaller.R;
import uninstall.apps.uninstaller.SplashActivity;
import uninstall.apps.uninstaller.TutorialsActivity;

import utils.AlertBoxes;
import utils.Prefs;

public class Menu_Fragment extends Fragment implements View.OnClickListener {

    /*
    *
    * Layout Declaration
    * */
    View rootView;
    Context context;
    ImageButton searchButton, menuButton, sortButton;
    TextView titleText, autoNightModeText;
    TextView externalTotalMemText, internalTotalMemText, internalFreeMemText, externalFreeMemText;
    RelativeLayout subHeaderLayout, topHeaderLayout, allAppsLayout, uninstalledAppsLayout, savedAppsLayout;
    RelativeLayout optionsLayout, aboutLayout, footerLayout, scanAppsLayout, dayNightLayout, howItWorksLayout;
    RelativeLayout reloadAppsLayout, premiumVersionLayout, externalMemLayout, internalMemLayout, exitLayout;
    AppBarLayout appBarLayout;
    SwitchCompat dayNightToggle;
    LinearLayout mainLayout;
    Prefs prefs;

    /*
    *
    *  instance creatation
    * */
    ArrayList<AppsModel> apps = new ArrayList<>();
    DBAdapter dbAdapter;
    /**
     * eventHandler carries the delayed toolbar and navigation messages; delayHandler schedules the
     * activity recreate after a theme switch.
     */
    Handler eventHandler, delayHandler;
    /**
     * Static, so it is shared by every instance. It becomes true only when the Options message is
     * handled, and each other navigation message sets it back to false.
     */
    public static boolean isOptionSelected = false;
    Button recycleCountButton, unusedApkCountButton;
    /**
     * Set by the background scan in getCountOfUninstallRecycleUnused and kept after this fragment
     * goes away; it is null until the first scan finishes.
     */
    public static Collection<File> files;
    ArrayList<AppsModel> unusedApps = new ArrayList<>();


    /**
     * The counts come from two sources. The saved-apps list is read from the database on the
     * calling thread, between open and close. The APK files come from a recursive scan of external
     * storage on a new thread. Each count button is shown with its number only when its source is
     * non-empty, and is hidden otherwise.
     */
    private void getCountOfUninstallRecycleUnused() {

        dbAdapter.open();
        apps = dbAdapter.getAllSaveAppsList();
        if (!apps.isEmpty()) {
            recycleCountButton.setVisibility(View.VISIBLE);
            recycleCountButton.setText("" + apps.size());
        } else {
            recycleCountButton.setVisibility(View.GONE);
        }
        dbAdapter.close();


        new Thread() {
            @Override
            public void run() {
                // TrueFileFilter descends into every subdirectory. RegexFileFilter matches the
                // whole file name, so '.*apk' keeps names that end in apk, for example base.apk.
                files = FileUtils.listFiles(
                        Environment.getExternalStorageDirectory(),
                        new RegexFileFilter(".*apk"),
                        TrueFileFilter.TRUE
                );
                // Views may only be changed on the main thread, so the result is posted to the
                // main looper before the button is updated.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!files.isEmpty()) {
                            unusedApkCountButton.setVisibility(View.VISIBLE);
                            unusedApkCountButton.setText("" + files.size());
                        } else {
                            unusedApkCountButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    private void initViews() {
        // context, dbAdapter and prefs are created before anything below reads them; dbAdapter is
        // used again by the count step at the end.
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        prefs = new Prefs(context);

        // These views live in the activity layout shared with other screens, so they come from
        // getActivity(); the ones found in rootView belong to this menu.
        searchButton = getActivity().findViewById(R.id.searchImg);
        menuButton = getActivity().findViewById(R.id.menuImg);
        sortButton = getActivity().findViewById(R.id.sortImg);

        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true, true);

        titleText = getActivity().findViewById(R.id.titleTxt);

        subHeaderLayout = getActivity().findViewById(R.id.subHeaderRel);
        topHeaderLayout = getActivity().findViewById(R.id.topHeaderRel);
        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        allAppsLayout = rootView.findViewById(R.id.allAppsRel);
        uninstalledAppsLayout = rootView.findViewById(R.id.uninstalledAppsRel);
        savedAppsLayout = rootView.findViewById(R.id.savedAppsRel);
        optionsLayout = rootView.findViewById(R.id.optionsRel);
        aboutLayout = rootView.findViewById(R.id.aboutRel);
        scanAppsLayout = rootView.findViewById(R.id.scanAppsRel);
        dayNightLayout = rootView.findViewById(R.id.dayNightRel);
        howItWorksLayout = rootView.findViewById(R.id.howItWorkdRel);
        reloadAppsLayout = rootView.findViewById(R.id.reloadAppsdRel);
        premiumVersionLayout = rootView.findViewById(R.id.premiumVersionRel);
        externalMemLayout = rootView.findViewById(R.id.externalMemRel);
        internalMemLayout = rootView.findViewById(R.id.internalMemRel);
        exitLayout = rootView.findViewById(R.id.exitRel);
        mainLayout = rootView.findViewById(R.id.mainLin);

        recycleCountButton = rootView.findViewById(R.id.recycleCountBtn);
        unusedApkCountButton = rootView.findViewById(R.id.unusedApkCountBtn);

        autoNightModeText = rootView.findViewById(R.id.autoNightModeTxt);
        autoNightModeText.setOnClickListener(this);

        externalTotalMemText = rootView.findViewById(R.id.externalTotalMemTxt);
        internalTotalMemText = rootView.findViewById(R.id.internalTotalMemTxt);
        internalFreeMemText = rootView.findViewById(R.id.internalFreeMemTxt);
        externalFreeMemText = rootView.findViewById(R.id.externalFreeMemTxt);

        ProgressBar externalProgressBar = rootView.findViewById(R.id.externalProgressBar);
        ProgressBar internalProgressBar = rootView.findViewById(R.id.internalProgressBar);


        // Element 0 is shown as free space and element 1 as total, so the bar shows the used
        // share. Example: 8 GB free of 32 GB gives 0.25 * 100 = 25, so progress is 75. A ratio of
        // 0.259 gives 25.9, which the long cast truncates to 25, also giving 75. An empty list
        // leaves the internal texts and bar untouched.
        ArrayList<Long> memDetails = AppDelegate.getMemoryDetails();
        if (!memDetails.isEmpty()) {
            internalFreeMemText.setText(AppDelegate.humanReadableDecimalByteCount(Math.abs(memDetails.get(0))));
            internalTotalMemText.setText(AppDelegate.humanReadableDecimalByteCount(Math.abs(memDetails.get(1))));

            long intenral_per = (long) (((float) Math.abs(memDetails.get(0)) / Math.abs(memDetails.get(1))) * 100);


            AppDelegate.Log("intenral_per ",intenral_per+" "+memDetails.get(0)+" "+memDetails.get(1));
            internalProgressBar.setProgress(100-(int)intenral_per);
        }
        ArrayList<Long> sdCardDetails = AppDelegate.getSdCardDetails();
        if (!sdCardDetails.isEmpty()) {
            externalFreeMemText.setText(AppDelegate.humanReadableDecimalByteCount(Math.abs(sdCardDetails.get(0))));
            externalTotalMemText.setText(AppDelegate.humanReadableDecimalByteCount(Math.abs(sdCardDetails.get(1))));

            long extenral_per = (long) (((float) Math.abs(sdCardDetails.get(0)) / Math.abs(sdCardDetails.get(1))) * 100);

            AppDelegate.Log("extenral_per ",extenral_per+" "+sdCardDetails.get(0)+" "+sdCardDetails.get(1));
            externalProgressBar.setProgress(100-(int)extenral_per);
        } else {
            externalTotalMemText.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
            externalFreeMemText.setTextColor(context.getResources().getColor(R.color.holo_red_dark));

            externalFreeMemText.setText(context.getString(R.string.n_a));
            externalTotalMemText.setText(context.getString(R.string.n_a));
        }

        dayNightToggle = rootView.findViewById(R.id.dayNightToggle);
        // The saved state is applied before the listener below is attached, so this initial
        // setChecked neither saves the value again nor recreates the activity.
        dayNightToggle.setChecked(prefs.getNightModeStatus());
        // With automatic night mode on, the switch is hidden and autoNightModeText takes its
        // place; tapping that text only shows a snackbar from onClick.
        if (prefs.getNightModeAutoStatus()) {
            dayNightToggle.setVisibility(View.GONE);
            autoNightModeText.setVisibility(View.VISIBLE);
        } else {
            dayNightToggle.setVisibility(View.VISIBLE);
            autoNightModeText.setVisibility(View.GONE);
            dayNightLayout.setClickable(false);
        }

        // The choice is saved before it is applied, because onResume reapplies the saved value.
        // The activity is recreated 250 ms later with no animation so the new theme takes effect.
        // It is held here, as the menu may be left by then, and a second switch within the delay
        // finds it already recreated by the first.
        dayNightToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setNightModeStatus(isChecked);
                if (isChecked) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                final Activity activity = getActivity();
                delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isDestroyed()) {
                            activity.recreate();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                }, 250);
            }
        });


        // dayNightLayout is not registered with this listener; changes go through the switch's own
        // listener.
        allAppsLayout.setOnClickListener(this);
        uninstalledAppsLayout.setOnClickListener(this);
        savedAppsLayout.setOnClickListener(this);
        optionsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        scanAppsLayout.setOnClickListener(this);
        howItWorksLayout.setOnClickListener(this);
        reloadAppsLayout.setOnClickListener(this);
        premiumVersionLayout.setOnClickListener(this);
        externalMemLayout.setOnClickListener(this);
        internalMemLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // The counts start last, after both count buttons have been found.
        getCountOfUninstallRecycleUnused();
    }

    /**
     * Message codes are 10 when the menu resumes, 11 when it pauses, and then 12 all apps, 13
     * uninstalled, 14 saved, 15 options and 16 APK scan. Handler() binds to the looper of the
     * calling thread, which is the main thread in onCreateView, so the fragment transactions below
     * run there.
     */
    private void setHandler() {
        eventHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 10: {
                        // Turns the shared toolbar into the menu's header: menu title, no search
                        // button, and a close icon on the menu button.
                        titleText.setText(context.getResources().getString(R.string.menu));
                        searchButton.setVisibility(View.GONE);
                        menuButton.setImageResource(R.drawable.icn_close);
                        break;
                    }
                    case 11: {
                        //close
                        menuButton.setImageResource(R.drawable.icn_menu);
                        menuButton.setVisibility(View.VISIBLE);

                        if (!isOptionSelected) {
                        }
                        break;
                    }
                    case 12: {
                        AppDelegate.loadFragment(getFragmentManager(), new tab_host_view_2(), R.id.targetFrameLayout);
                        isOptionSelected = false;
                        break;
                    }
                    case 13: {
                        AppDelegate.loadFragment(getFragmentManager(), new Uninstalled_Fragment(), R.id.targetFrameLayout);
                        isOptionSelected = false;
                        break;
                    }
                    case 14: {
                        AppDelegate.loadFragment(getFragmentManager(), new Saved_Fragment(), R.id.targetFrameLayout);
                        isOptionSelected = false;
                        break;
                    }
                    case 15: {
                        AppDelegate.loadFragment(getFragmentManager(), new Option_Fragment(), R.id.targetFrameLayout);
                        // Only the Options route sets the flag and also hides the sub-header and
                        // search button, which are activity views the other routes leave as they
                        // are.
                        isOptionSelected = true;
                        subHeaderLayout.setVisibility(View.GONE);
                        searchButton.setVisibility(View.GONE);
                        break;
                    }
                    case 16: {
                        AppDelegate.loadFragment(getFragmentManager(), new Scan_Apk_Fragment(), R.id.targetFrameLayout);
                        isOptionSelected = false;
                        break;
                    }
                    default: {
                    }
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        // Navigation rows only post a delayed message, so the screen switch happens Constant.delay
        // later through eventHandler. The all-apps row and both storage rows share code 12 and
        // open the same screen.
        switch (v.getId()) {
            case R.id.allAppsRel:
            case R.id.internalMemRel:
            case R.id.externalMemRel: {
                eventHandler.sendEmptyMessageDelayed(12, Constant.delay);
                break;
            }
            case R.id.autoNightModeTxt:
                AppDelegate.showSnackBar(context,
                        context.getString(R.string.night_mode_already_enabled),
                        mainLayout);
                break;
            case R.id.uninstalledAppsRel: {
                eventHandler.sendEmptyMessageDelayed(13, Constant.delay);
                break;

            }
            case R.id.savedAppsRel: {
                eventHandler.sendEmptyMessageDelayed(14, Constant.delay);
                break;
            }
            case R.id.optionsRel: {
                eventHandler.sendEmptyMessageDelayed(15, Constant.delay);
                break;
            }
            case R.id.menuImg: {
                // Here the menu button acts as a close button, leaving the menu through the
                // activity's back handling.
                getActivity().onBackPressed();
                break;
            }
            case R.id.scanAppsRel: {
                eventHandler.sendEmptyMessageDelayed(16, Constant.delay);
                break;
            }
            case R.id.howItWorkdRel: {
                startActivity(new Intent(context, TutorialsActivity.class).putExtra(Constant.FROM, "menu"));
                break;
            }
            case R.id.reloadAppsdRel: {
                // Reload restarts at SplashActivity. FLAG_ACTIVITY_CLEAR_TOP clears any activities
                // above an existing SplashActivity, and this activity is finished so it does not
                // stay behind.
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                break;
            }
            case R.id.premiumVersionRel: {
                // The first listener does nothing. The second opens this app's store page through
                // a market URI built from the package name.
                AlertBoxes.showPremiumVersionAlert(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
                break;
            }
            case R.id.exitRel: {
                // Exit finishes only the host activity.
                getActivity().finish();
                break;
            }
            default: {
            }
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_fragment, container, false);
        initViews();
        // setHandler runs after initViews. Clicks and onResume cannot happen before onCreateView
        // returns, so eventHandler exists by the time they post to it.
        setHandler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A row tapped just before the menu is left must not open its screen from a menu that is
        // gone; message 11 from onPause still runs.
        for (int what = 12; what <= 16; what++) {
            eventHandler.removeMessages(what);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posting 11 instead of acting at once means the toolbar icon is reset Constant.delay
        // after the pause.
        eventHandler.sendEmptyMessageDelayed(11, Constant.delay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Code 10 restyles the toolbar after the delay, while the sort button is hidden at once;
        // INVISIBLE keeps its space in the toolbar. AppController.applyNightMode runs on every
        // resume.
        eventHandler.sendEmptyMessageDelayed(10, Constant.delay);
        sortButton.setVisibility(View.INVISIBLE);
        AppController.applyNightMode();
    }
}
