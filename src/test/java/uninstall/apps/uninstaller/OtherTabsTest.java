/*
 * Robolectric tests of the system apps, all apps and disabled apps tabs in the main screen's
 * ViewPager, using five installed apps. show switches pages and tab finds a page's fragment by
 * class among the child fragments of the fragment in targetFrameLayout. Search, sort and the
 * more/less toggle are shared controls on the activity or in stored preferences, so the tests
 * check that their effect follows the user across tabs. Uninstall results are fed back through
 * receiveResult and checked against the backup folder and the two packagesIn lists.
 */
package uninstall.apps.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import Adaptors.AppsAdaptor;
import fragments.AllAppFragment;
import fragments.DisabledAppsFragment;
import fragments.MyAppsFragment;
import fragments.SystemAppFragment;
import model.AppsModel;
import utils.Prefs;

/** The System apps, All apps and Disabled apps tabs. */
public class OtherTabsTest extends AppTestBase {
    /**
     * Indexed by ViewPager page: 0 my apps, 1 system, 2 all apps, 3 disabled.
     */
    private static final Class<?>[] TABS = {MyAppsFragment.class, SystemAppFragment.class, AllAppFragment.class, DisabledAppsFragment.class};
    /**
     * Set by launchWithFiveApps and used by every helper below.
     */
    private MainActivity main;

    /** Alpha, Beta (user), Gamma (system), Delta (system, disabled), Echo (user, disabled). */
    private void launchWithFiveApps() throws Exception {
        installThreeApps();
        install("com.android.delta", "Delta", true, false, 700, 5 * MB, MB, 0);
        install("com.example.echo", "Echo", false, false, 3000, 7 * MB, 0, 0);
        main = launch();
    }

    /**
     * Matches by class, so the order of the child fragment list does not matter; it fails when
     * that page's fragment has not been created.
     */
    private Fragment tab(int page) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout).getChildFragmentManager().getFragments()) {
            if (TABS[page].isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no view for page " + page);
    }

    /**
     * Every tab's list uses the same id, savedAppRv, so the list is looked up inside the chosen
     * tab's view.
     */
    private RecyclerView show(int page) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page);
        idle(500);
        return tab(page).getView().findViewById(R.id.savedAppRv);
    }

    private String text(int page, int id) {
        return ((TextView) tab(page).getView().findViewById(id)).getText().toString();
    }

    /**
     * Gives the looper 2.5 s so the filtering finishes before any rows are read.
     */
    private void typeSearch(String query) {
        ((EditText) main.findViewById(R.id.searchTxt)).setText(query);
        idle(2500);
    }

    /**
     * Lays the list out first so that child views exist, then returns the intent the tap started,
     * or null if it started none.
     */
    private Intent tapRow(RecyclerView list, int row) {
        layOut(list).getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Finds the row by app name; a name that is not shown gives index -1 and a null row.
     */
    private IntentForResult tapUninstall(RecyclerView list, String name) {
        layOut(list).getChildAt(rowTexts(list, R.id.appNameTxt).indexOf(name)).findViewById(R.id.uninstallImg).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static File backup(String name) {
        return new File(Environment.getExternalStorageDirectory(), "SafeUninstaller/" + name + ".apk");
    }

    /** Each tab lists its apps with count and sizes; sort, search and more/less work, in step, and keep a search's rows. */
    @Test
    public void eachTabListsItsAppsAndSortsSearchesAndShowsMoreInStep() throws Exception {
        // Arrays are indexed by page, and index 0 is null because page 0 is not covered here. The
        // filled totals add the sizes, for example 30 + 6 = 36 MB for the system tab and 7 + 6 =
        // 13 MB for the disabled tab.
        launchWithFiveApps();
        String[][] names = {null, {"Delta", "Gamma"}, {"Alpha", "Beta", "Delta", "Echo", "Gamma", "Uninstaller"}, {"Delta", "Echo"}};
        String[][] largeFirst = {null, {"Gamma", "Delta"}, {"Gamma", "Beta", "Alpha", "Echo", "Delta", "Uninstaller"}, {"Echo", "Delta"}};
        String[][] sizes = {null, {"30.0 MB", "6.0 MB"}, {"30.0 MB", "26.0 MB", "13.0 MB", "7.0 MB", "6.0 MB", "0 B"}, {"7.0 MB", "6.0 MB"}};
        String[] filled = {null, "36.0 MB / ", "82.0 MB / ", "13.0 MB / "};
        for (int page = 1; page <= 3; page++) {
            RecyclerView list = show(page);
            assertEquals(Arrays.asList(names[page]), rowTexts(list, R.id.appNameTxt));
            assertEquals("Apps: 0 / " + names[page].length, text(page, R.id.appCountTxt));
            assertEquals(filled[page], text(page, R.id.filledMemoryTxt));

            main.findViewById(R.id.sortImg).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sortLSTxt).performClick();
            idle(700);
            assertEquals(Arrays.asList(largeFirst[page]), rowTexts(list, R.id.appNameTxt));
            assertEquals(Arrays.asList(sizes[page]), rowTexts(list, R.id.sizeTxt));

            // Searching "d" leaves only Delta in each tab. Sorting again and toggling more/less
            // twice must not bring back the other rows, and closing the search restores the full
            // list in size order.
            main.findViewById(R.id.searchImg).performClick();
            typeSearch("d");
            assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
            main.findViewById(R.id.sortImg).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sortLSTxt).performClick();
            tab(page).getView().findViewById(R.id.showLessMoreLin).performClick();
            tab(page).getView().findViewById(R.id.showLessMoreLin).performClick();
            idle(700);
            assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
            assertEquals("package:com.android.delta", tapRow(list, 0).getDataString());
            main.findViewById(R.id.searchImg).performClick();
            idle(700);
            assertEquals(Arrays.asList(largeFirst[page]), rowTexts(list, R.id.appNameTxt));

            // The more/less flag is shared across tabs. Page 1 starts on "more" and switches it
            // on, so page 2 starts on "less" and switches it off, and page 3 switches it on again.
            boolean more = page % 2 == 1;
            assertEquals(main.getString(more ? R.string.more : R.string.less), text(page, R.id.currentTypeTxt));
            tab(page).getView().findViewById(R.id.showLessMoreLin).performClick();
            idle(500);
            assertEquals(main.getString(more ? R.string.less : R.string.more), text(page, R.id.currentTypeTxt));
            assertEquals(more ? View.VISIBLE : View.GONE, layOut(list).getChildAt(0).findViewById(R.id.moresizeDetailsLin).getVisibility());
            assertEquals(more, Prefs.getShowMoreStatus());
        }
    }

    /** A row tap opens the settings page of that row's app, of the filtered row while searching. */
    @Test
    public void tappingARowOpensItsSettingsPageAlsoWhileSearching() throws Exception {
        launchWithFiveApps();
        // The second row in name order is Gamma on the system tab, Beta on all apps and Echo on
        // disabled apps.
        String[] second = {null, "com.android.gamma", "com.example.beta", "com.example.echo"};
        String[] query = {null, "g", "e", "e"};
        String[] found = {null, "com.android.gamma", "com.example.echo", "com.example.echo"};
        for (int page = 1; page <= 3; page++) {
            RecyclerView list = show(page);
            Intent settings = tapRow(list, 1);
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + second[page], settings.getDataString());

            main.findViewById(R.id.searchImg).performClick();
            typeSearch(query[page]);
            assertEquals("package:" + found[page], tapRow(list, 0).getDataString());
            // The search is closed after each page so that the next page starts unfiltered.
            main.findViewById(R.id.searchImg).performClick();
            idle(700);
        }
    }

    /** All apps: the row's uninstall button, with a search carried over; RESULT_OK records it, the search stays; a later cancel keeps its copy. */
    @Test
    public void uninstallFromAllAppsRecordsTheAppAndDropsItFromTheLists() throws Exception {
        launchWithFiveApps();
        // With backup on, the APK copy must exist before the uninstall result comes back.
        Prefs.setBackUpStatus(true);
        show(1);
        // The search opened on the system tab carries over to all apps, where only Beta matches
        // "b".
        main.findViewById(R.id.searchImg).performClick();
        typeSearch("b");
        RecyclerView list = show(2);
        assertEquals(Arrays.asList("Beta"), rowTexts(list, R.id.appNameTxt));

        IntentForResult uninstall = tapUninstall(list, "Beta");
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.beta", uninstall.intent.getDataString());
        assertTrue(backup("Beta").exists());
        // RESULT_OK empties the filtered list, records Beta in both database lists and keeps its
        // copy, and Beta also leaves the my apps tab.
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        idle(700);
        assertEquals(Arrays.asList(), rowTexts(list, R.id.appNameTxt));
        main.findViewById(R.id.searchImg).performClick();
        idle(700);

        assertEquals(Arrays.asList("Alpha", "Delta", "Echo", "Gamma", "Uninstaller"), rowTexts(list, R.id.appNameTxt));
        assertEquals(Arrays.asList("com.example.beta"), packagesIn(true));
        assertEquals(Arrays.asList("com.example.beta"), packagesIn(false));
        assertTrue(backup("Beta").exists());
        assertFalse(rowTexts(show(0), R.id.appNameTxt).contains("Beta"));

        // A cancelled uninstall with backup off must leave Beta's earlier copy in place.
        Prefs.setBackUpStatus(false);
        shadowOf(main).receiveResult(tapUninstall(show(2), "Alpha").intent, Activity.RESULT_CANCELED, null);
        assertTrue(backup("Beta").exists());
    }

    /** All apps: a cancelled uninstall drops the backup copy and its entry; the app stays. */
    @Test
    public void cancelledUninstallFromAllAppsDropsTheBackup() throws Exception {
        launchWithFiveApps();
        Prefs.setBackUpStatus(true);
        RecyclerView list = show(2);
        IntentForResult uninstall = tapUninstall(list, "Alpha");
        assertEquals("package:com.example.alpha", uninstall.intent.getDataString());
        assertTrue(backup("Alpha").exists());
        assertEquals(Arrays.asList("com.example.alpha"), packagesIn(false));

        // Cancelling deletes the copy made for Alpha and both of its entries, and Alpha stays
        // listed.
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        idle(700);
        assertFalse(backup("Alpha").exists());
        assertTrue(packagesIn(false).isEmpty());
        assertTrue(packagesIn(true).isEmpty());
        assertTrue(rowTexts(list, R.id.appNameTxt).contains("Alpha"));
    }

    /** Disabled apps: back from the settings page it opened, the enabled flags are read again. */
    @Test
    public void disabledAppsReadsTheEnabledFlagsOnReturnFromSettings() throws Exception {
        launchWithFiveApps();
        RecyclerView list = show(3);
        // Row 1 of the disabled tab is Echo, which is then enabled behind the app's back.
        assertEquals("package:com.example.echo", tapRow(list, 1).getDataString());
        app.getPackageManager().setApplicationEnabledSetting("com.example.echo", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and then resume stand in for coming back from the settings page, which makes the
        // app read the enabled flags again.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        idle(500);
        for (AppsModel model : AppController.appsModelArrayList) {
            // The package name is the failure message; only Delta should still be disabled.
            assertEquals(model.getPackageName(), !model.getPackageName().equals("com.android.delta"), model.isEnable());
        }
        assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
    }

    /** System and Disabled apps: a view built again keeps one watcher on the shared search box, which still filters. */
    @Test
    public void aTabBuiltAgainKeepsOneSearchWatcher() throws Exception {
        launchWithFiveApps();
        // Visiting pages 3, 0 and then 2 builds the views of the system and disabled tabs more
        // than once.
        show(3);
        show(0);
        show(2);
        for (Class<?> tab : new Class<?>[]{SystemAppFragment.class, DisabledAppsFragment.class}) {
            // Watchers are grouped by the class that encloses them; exactly one per tab must
            // remain on the shared search box.
            assertEquals(1, shadowOf((TextView) main.findViewById(R.id.searchTxt)).getWatchers().stream()
                    .filter(w -> w.getClass().getEnclosingClass() == tab).count());
        }
        typeSearch("d");
        assertEquals(Arrays.asList("Delta"), rowTexts(tab(1).getView().findViewById(R.id.savedAppRv), R.id.appNameTxt));
    }

    /** AppsAdaptor.getFilter(): the rows whose names contain the text, in any case; null keeps them. */
    @Test
    public void adaptorFilterKeepsTheNamesContainingTheText() throws Exception {
        launchWithFiveApps();
        RecyclerView list = show(2);
        AppsAdaptor adaptor = (AppsAdaptor) list.getAdapter();
        for (String query : new String[]{"eta", "ALP", null}) {
            final boolean[] done = {false};
            // The listener sets the flag once filtering has been published, and the loop sleeps
            // and runs the looper for at most 5 s until then.
            adaptor.getFilter().filter(query, count -> done[0] = true);
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                idle(0);
            }
            // The query is the failure message. "eta" leaves Beta and "ALP" matches Alpha
            // regardless of case; null leaves the earlier Alpha row in place.
            assertEquals(query, Arrays.asList("eta".equals(query) ? "Beta" : "Alpha"), rowTexts(list, R.id.appNameTxt));
        }
    }
}
