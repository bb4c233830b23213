/*
 * Builds the options screen. It inflates its own layout and reuses the host activity's toolbar,
 * footer and buttons. It sets its checkboxes from stored preferences, then listens to them and to
 * its text rows. Each checkbox change is written to Prefs and then applied: the notification is
 * shown or hidden, a storage-low receiver is registered or unregistered, or the night mode is set
 * and the activity restarted. The language list comes from two parallel string arrays and goes to
 * a dialog, whose item callback stores the chosen code and later restarts the activity under that
 * locale.
 */
package fragments;

import AppDelegate.AppDelegate;

import Constants.Constant;
import Constants.Tags;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.AppsModel;
import model.LanguageModel;

import uninstall.apps.uninstaller.AppController;
import uninstall.apps.uninstaller.R;
import uninstall.apps.uninstaller.TutorialsActivity;

import utils.AlertBoxes;
import utils.Prefs;

/**
 * The fragment is its own click, checked-change and dialog-item listener, so onClick and
 * onCheckedChanged tell their sources apart by view id.
 */
public class Option_Fragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RecyclerClickListener {

    View rootView;
    TextView clearRecycleBinText, privacyPolicyText,currentLangText, termsText,rateAppText,feedbackText, howItWorksText, faqText;
    RelativeLayout subHeaderLayout, footerLayout;
    CheckBox backupCheckBox, remindCheckBox, notificationCheckBox, dayNightCheckBox;
    ImageButton menuButton, secondaryMenuButton, sortButton;
    TextView titleText;

    NestedScrollView nestedScrollView;
    Prefs prefs;
    Context context;
    AppBarLayout appBarLayout;
    DBAdapter dbAdapter;
    /**
     * Filled from the saved-apps table only when the recycle bin is cleared; its size sets how
     * many times the deletion loop runs.
     */
    private ArrayList<AppsModel> arrayOfFilepath = new ArrayList<>();
    private ArrayList<LanguageModel> languageList = new ArrayList<>();
    /**
     * Code picked in the language dialog; it is written in onClickItem and read by the delayed
     * runnable posted there.
     */
    private String selectedLang = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews looks up views through rootView, so rootView must be assigned before it is
        // called.
        rootView = inflater.inflate(R.layout.option_fragment, container, false);
        initViews();
        return rootView;
    }

    /**
     * Pairs the i-th entry of language_name with the i-th of language_code. Both arrays must have
     * the same order, and the code array must be at least as long, or an IndexOutOfBoundsException
     * is thrown. The list is cleared first, so calling this again does not duplicate entries.
     */
    private void CreatelanguageList() {
        languageList.clear();
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.language_name));
        List<String> list2 = Arrays.asList(getResources().getStringArray(R.array.language_code));
        for (int i = 0; i < list.size(); i++) {
            LanguageModel languageModel = new LanguageModel();
            languageModel.languageCode = list2.get(i);
            languageModel.languageName = list.get(i);
            languageList.add(languageModel);
        }
    }

    private void initViews() {

        // Everything below goes through getActivity(), so this must only run while the fragment is
        // attached.
        context = getActivity();
        prefs = new Prefs(context);
        dbAdapter = new DBAdapter(context);
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);

        menuButton = getActivity().findViewById(R.id.menuImg);
        Menu_Fragment.isOptionSelected = true;
        menuButton.setOnClickListener(this);

        // The footer, sub-header, toolbar buttons and title belong to the activity layout, not to
        // rootView, so the changes made here stay in place until another screen resets them.
        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        secondaryMenuButton = getActivity().findViewById(R.id.menuImg);
        secondaryMenuButton.setVisibility(View.GONE);

        subHeaderLayout = getActivity().findViewById(R.id.subHeaderRel);
        subHeaderLayout.setVisibility(View.GONE);

        sortButton = getActivity().findViewById(R.id.sortImg);

        titleText = getActivity().findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.options));

        backupCheckBox = rootView.findViewById(R.id.backupFileChck);

        remindCheckBox = rootView.findViewById(R.id.remindChck);

        notificationCheckBox = rootView.findViewById(R.id.showNotificationChck);

        dayNightCheckBox = rootView.findViewById(R.id.dayNightAutoChck);

        currentLangText = rootView.findViewById(R.id.currentLangText);
        currentLangText.setOnClickListener(this);

        clearRecycleBinText = rootView.findViewById(R.id.clrRecycleBinTxt);
        clearRecycleBinText.setOnClickListener(this);

        rateAppText = rootView.findViewById(R.id.rateAppTxt);
        rateAppText.setOnClickListener(this);

        feedbackText = rootView.findViewById(R.id.feebbackTxt);
        feedbackText.setOnClickListener(this);

        privacyPolicyText = rootView.findViewById(R.id.privacyPolicyTxt);
        privacyPolicyText.setOnClickListener(this);

        termsText = rootView.findViewById(R.id.termsTxt);
        termsText.setOnClickListener(this);

        howItWorksText = rootView.findViewById(R.id.howItWorksTxt);
        howItWorksText.setOnClickListener(this);

        nestedScrollView = rootView.findViewById(R.id.nestedSv);
        nestedScrollView.setSmoothScrollingEnabled(true);

        faqText = rootView.findViewById(R.id.faqTxt);
        faqText.setOnClickListener(this);

        // Stored states are set before the listeners are attached, so restoring them does not fire
        // onCheckedChanged and rerun side effects such as restarting the activity.
        backupCheckBox.setChecked(prefs.getBackUpStatus());
        remindCheckBox.setChecked(prefs.getBatteryNotifyStatus());
        notificationCheckBox.setChecked(prefs.getNotificationStatus());
        dayNightCheckBox.setChecked(prefs.getNightModeAutoStatus());

        backupCheckBox.setOnCheckedChangeListener(this);
        remindCheckBox.setOnCheckedChangeListener(this);
        notificationCheckBox.setOnCheckedChangeListener(this);
        dayNightCheckBox.setOnCheckedChangeListener(this);

        // Built here so the list is ready before the language row can be tapped.
        CreatelanguageList();

        // The expand is delayed by 120 ms so that it runs after this view has been attached. A bar
        // left collapsed by the previous screen then opens again with animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, 120);
    }

    /**
     * The page is chosen by the string stored under the "type" key, so the key must match the one
     * WebView_Fragment reads.
     */
    private void moveToWebViewFragment(String type){
        WebView_Fragment webViewFragment = new WebView_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        webViewFragment.setArguments(bundle);
        AppDelegate.loadFragment(getFragmentManager(), webViewFragment, R.id.targetFrameLayout);
    }

    /**
     * The message/rfc822 type narrows the chooser to mail apps. The recipient is fixed, and the
     * subject is the app name.
     */
    private void submitRequest() {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        startActivity(Intent.createChooser(mailIntent, "Send mail..."));

    }

    /**
     * Each case writes the new value to Prefs before acting on it, so the stored setting follows
     * the checkbox even if the action after it throws.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.showNotificationChck:
                AppDelegate.Log("checkbox_lister ", "notification "+isChecked);
                prefs.setNotificationStatus(isChecked);
                if(isChecked){
                    AppDelegate.showNotification(context);
                } else {
                    AppDelegate.hideNotification(context);
                }
                break;

            case R.id.backupFileChck:
                AppDelegate.Log("checkbox_lister ", "backup "+isChecked);
                prefs.setBackUpStatus(isChecked);
                break;

            case R.id.remindChck:
                AppDelegate.Log("checkbox_lister ", "remind "+isChecked);
                prefs.setBatteryNotifyStatus(isChecked);

                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example after a process restart. The catch only logs that case.
                if(!isChecked){
                    try {
                        context.unregisterReceiver(AppController.mybroadcast);
                    } catch (Exception e){
                        AppDelegate.LogE(e);
                    }

                } else {

                    // Registers the shared AppController.mybroadcast receiver for
                    // ACTION_DEVICE_STORAGE_LOW on the activity. The receiver must stay the same
                    // object so the unchecked branch can unregister it.
                    IntentFilter mIntentFilterLowBattery = new IntentFilter();
                    mIntentFilterLowBattery.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
                    getActivity().registerReceiver(AppController.mybroadcast, mIntentFilterLowBattery);
                }
                break;

            // With auto mode off, the manual choice decides the mode: getNightModeStatus true
            // gives MODE_NIGHT_YES, false gives MODE_NIGHT_NO.
            case R.id.dayNightAutoChck:
                prefs.setNightModeAutoStatus(isChecked);
                if(isChecked) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                }else{
                    if(prefs.getNightModeStatus()){
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }else{
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                }

                // Restart the activity without animation to apply the new night mode
                getActivity().finish();
                startActivity(getActivity().getIntent());
                getActivity().overridePendingTransition(0, 0);

                break;
        }
    }

    /**
     * Callback from the language dialog. position indexes languageList, the same list that was
     * handed to the dialog. The code is stored at once, and the shared dialog is dismissed 200 ms
     * later, when the app changes to that language.
     */
    @Override
    public void onClickItem(int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertBoxes.alertDialog.dismiss();
                changelanguage(selectedLang);
            }
        },Constant.delay);
        // This runs right after the runnable is posted but before the runnable runs, since the
        // runnable waits on the main thread. So changelanguage still receives the code picked
        // here.
        selectedLang = languageList.get(position).languageCode;
    }

    /**
     * Makes a Locale from the code, sets it as the JVM default and applies it to the base
     * context's resources. It then restarts the activity so every view is inflated again with
     * strings for that locale.
     */
    public void changelanguage(String lang) {

        Locale locale = new Locale(lang);

        Locale.setDefault(locale);

        // Only the locale field is set on this new Configuration; the display metrics are taken
        // from the current resources.
        Configuration config = new Configuration();

        config.locale = locale;

        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());


        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;

            case R.id.clrRecycleBinTxt:
                // showDeleteAlert gets two listeners. The first does nothing; the second does the
                // clearing.
                AlertBoxes.showDeleteAlert(context,context.getString(R.string.sure_to_clear_recycle_bin), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved-apps list is read, and for each entry the whole
                        // SafeUninstaller folder under external storage is deleted recursively.
                        // With no entries, the folder is left alone but the table is still
                        // cleared. The inner catch lets the table cleanup go on after a failed
                        // file delete. An exception from open or the query skips every later step,
                        // including close.
                        try {
                            dbAdapter.open();
                            arrayOfFilepath = dbAdapter.getAllSaveAppsList();
                            for (AppsModel appsModel : arrayOfFilepath) {
                                try {
                                    File recycleAppDirectory =new File(Environment.getExternalStorageDirectory()+"/SafeUninstaller");
                                    AppDelegate.deleteRecursive(recycleAppDirectory);
                                } catch (Exception e) {
                                    AppDelegate.LogE(e);
                                }
                            }
                            dbAdapter.deleteSavedApkTable();
                            dbAdapter.close();
                        } catch (Exception e){
                            AppDelegate.LogE(e);
                        }


                    }
                });
                break;

            case R.id.currentLangText:
                // Passing this routes the dialog's item taps to onClickItem, whose position
                // indexes the same languageList.
                AlertBoxes.showlanguageAlert(context, languageList, this);
                break;

            case R.id.howItWorksTxt:
                // Constant.FROM set to "menu" tells the tutorial activity where it was opened
                // from.
                startActivity(new Intent(context, TutorialsActivity.class).putExtra(Constant.FROM,"menu"));
                break;

            case R.id.faqTxt:
                AppDelegate.loadFragment(getFragmentManager(), new Frequent_Ask_Question_Fragment(), R.id.targetFrameLayout);
                break;
            case R.id.feebbackTxt:
                submitRequest();
                break;

            case R.id.rateAppTxt:
                AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store page built from this app's own package name; it is
                        // reached only through the second listener of the rate dialog.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

                    }
                });
                break;

            case R.id.privacyPolicyTxt:
                moveToWebViewFragment(Tags.PRIVACY);
                break;

            case R.id.termsTxt:
                moveToWebViewFragment(Tags.TERMS);
                break;

        }
    }

    /**
     * onResume runs every time the screen comes back, not just after the first inflate, so the
     * sort button is hidden and the menu button shown each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        sortButton.setVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.VISIBLE);
    }
}
