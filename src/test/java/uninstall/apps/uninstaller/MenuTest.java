/*
 * Exercises the side menu of the main screen. Each test launches the main activity and opens the
 * menu through menuImg. It waits for the menu's background APK scan, then checks a figure or
 * follows a row to the screen, dialog, activity or setting that row leads to. The fragment in
 * targetFrameLayout is whatever screen is showing. The back stack count tells whether the menu
 * sits on top of another screen.
 */
package uninstall.apps.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import database.DBAdapter;
import fragments.Menu_Fragment;
import fragments.Option_Fragment;
import fragments.Saved_Fragment;
import fragments.Scan_Apk_Fragment;
import fragments.Uninstalled_Fragment;
import fragments.tab_host_view_2;
import model.AppsModel;
import utils.Prefs;

/** The menu: storage figures, counts, navigation, night mode, reload, premium and leaving. */
public class MenuTest extends AppTestBase {

    /**
     * AppCompatDelegate keeps the default night mode in a static. Without this reset, a mode set
     * by the day/night test would carry into the other tests.
     */
    @Before
    public void setUpMenu() throws Exception {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The fragment currently in the main content frame, whether the menu or the screen under it.
     */
    private Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout);
    }

    /**
     * Clicks the menu button and lets 300 ms of posted work complete the fragment switch. It then
     * waits for the scan so the counts are filled in. The same button closes an open menu, so
     * calling this while the menu shows would close it and the cast would fail.
     */
    private Menu_Fragment openMenu(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menuImg).performClick();
        idle(300);
        awaitApkScan();
        return (Menu_Fragment) screen(main);
    }

    /** Joins the menu's APK scan thread, then runs what it posted back. */
    private void awaitApkScan() throws InterruptedException {
        // Threads are matched by class name prefix, so any thread class nested in Menu_Fragment is
        // joined, each for at most ten seconds. Threads that have already ended are not in the
        // map, so nothing waits on them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(Menu_Fragment.class.getName())) {
                thread.join(10000);
            }
        }
        // A zero-length idle runs whatever the scan posted back to the main looper, such as
        // filling the count buttons.
        idle(0);
    }

    /**
     * Depth-first search of a view tree for a TextView whose exact text matches. It is used where
     * the test does not know a dialog's or window's view ids.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a sixteen-byte dummy file under the external storage root, creating any missing
     * folders, so the menu's scan has something to find.
     */
    private void writeApk(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
    }

    /** Internal and external free and total storage with their bars; N/A in red when unmounted. */
    @Test
    public void showsStorageFiguresAndBars() throws Exception {
        MainActivity main = launch();
        View menu = openMenu(main).getView();
        assertEquals("8.2 MB", text(menu, R.id.internalFreeMemTxt));
        assertEquals("32.8 MB", text(menu, R.id.internalTotalMemTxt));
        // The bars show used over total as a percentage. Internal: (32.8 − 8.2) / 32.8 = 0.75
        // gives 75. External: (16.4 − 12.3) / 16.4 = 0.25 gives 25.
        assertEquals(75, ((ProgressBar) menu.findViewById(R.id.internalProgressBar)).getProgress());
        assertEquals("12.3 MB", text(menu, R.id.externalFreeMemTxt));
        assertEquals("16.4 MB", text(menu, R.id.externalTotalMemTxt));
        assertEquals(25, ((ProgressBar) menu.findViewById(R.id.externalProgressBar)).getProgress());

        // Only the external state changes. The menu is closed and reopened so it reads storage
        // again, and the internal figure must stay as it was.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        main.findViewById(R.id.menuImg).performClick();
        idle(300);
        menu = openMenu(main).getView();
        int red = main.getResources().getColor(R.color.holo_red_dark);
        for (int id : new int[]{R.id.externalFreeMemTxt, R.id.externalTotalMemTxt}) {
            assertEquals("N/A", text(menu, id));
            assertEquals(red, ((TextView) menu.findViewById(id)).getCurrentTextColor());
        }
        assertEquals("8.2 MB", text(menu, R.id.internalFreeMemTxt));
    }

    /** The recycle-bin count from the database and the APK count from external storage, hidden at zero. */
    @Test
    public void countsRecycleBinCopiesAndApkFiles() throws Exception {
        MainActivity main = launch();
        View menu = openMenu(main).getView();
        // With an empty recycle bin and no APK files, both count buttons are hidden instead of
        // showing zero.
        assertEquals(View.GONE, menu.findViewById(R.id.recycleCountBtn).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.unusedApkCountBtn).getVisibility());
        // Closes the menu so the next openMenu builds it again and reads the new data.
        main.findViewById(R.id.menuImg).performClick();
        idle(300);

        // Two saved copies go straight into the database, each with a small bitmap and a path. The
        // recycle count must equal this row count, 2.
        DBAdapter db = new DBAdapter(app).open();
        for (String name : new String[]{"Alpha", "Beta"}) {
            AppsModel model = new AppsModel();
            model.setAppName(name);
            model.setPackageName("com.example." + name.toLowerCase());
            model.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            db.insertSaveApp(model, "/sdcard/SafeUninstaller/" + name + ".apk");
        }
        db.close();
        // Three files ending in .apk sit at depths zero, one and two, beside one text file. The
        // expected count of 3 shows the scan descends into subfolders and counts only .apk names.
        writeApk("a.apk");
        writeApk("Download/b.apk");
        writeApk("Download/deep/c.apk");
        writeApk("Download/notes.txt");

        menu = openMenu(main).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.recycleCountBtn).getVisibility());
        assertEquals("2", text(menu, R.id.recycleCountBtn));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.unusedApkCountBtn).getVisibility());
        assertEquals("3", text(menu, R.id.unusedApkCountBtn));
    }

    /** Each row opens its screen alone; the close button returns to the screen the menu came from. */
    @Test
    public void rowsOpenTheirScreensAndCloseReturns() throws Exception {
        MainActivity main = launch();
        // rows and screens are parallel arrays. The first three rows all lead to the tab host;
        // each other row leads to its own screen.
        int[] rows = {R.id.allAppsRel, R.id.internalMemRel, R.id.externalMemRel, R.id.uninstalledAppsRel,
                R.id.savedAppsRel, R.id.optionsRel, R.id.scanAppsRel};
        Class<?>[] screens = {tab_host_view_2.class, tab_host_view_2.class, tab_host_view_2.class,
                Uninstalled_Fragment.class, Saved_Fragment.class, Option_Fragment.class, Scan_Apk_Fragment.class};
        for (int i = 0; i < rows.length; i++) {
            Menu_Fragment menu = openMenu(main);
            // Opening the menu pushes exactly one back stack entry. Choosing a row must pop it, so
            // screens never pile up under one another.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            menu.getView().findViewById(rows[i]).performClick();
            idle(500);
            assertEquals(screens[i], screen(main).getClass());
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        }

        // After the loop the scan screen, last in the arrays, is showing. The menu opened over it
        // must set its own title, and the close button must bring back that same fragment instance
        // rather than a new one.
        Fragment scan = screen(main);
        openMenu(main);
        assertEquals(main.getString(R.string.menu), text(main.getWindow().getDecorView(), R.id.titleTxt));
        main.findViewById(R.id.menuImg).performClick();
        idle(500);
        assertSame(scan, screen(main));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A row tapped twice opens its screen once; a row tapped just before the menu is left opens nothing. */
    @Test
    public void rowTappedTwiceOrBeforeLeavingOpensAtMostOnce() throws Exception {
        MainActivity main = launch();
        View row = openMenu(main).getView().findViewById(R.id.savedAppsRel);
        // The second tap lands 100 ms after the first, before the screen has switched, and still
        // only one Saved_Fragment results.
        row.performClick();
        idle(100);
        row.performClick();
        idle(150);
        Fragment saved = screen(main);
        assertTrue(saved instanceof Saved_Fragment);
        // The row is tapped and back is pressed before the delayed switch runs. The pending switch
        // must be dropped and the saved screen must stay.
        openMenu(main).getView().findViewById(R.id.uninstalledAppsRel).performClick();
        main.onBackPressed();
        idle(500);
        assertSame(saved, screen(main));
    }

    /** From the tabs, a screen chosen in the menu gets none of the tabs' buttons back; its own search still opens and closes. */
    @Test
    public void screensFromTheTabsKeepTheirOwnButtons() throws Exception {
        MainActivity main = launch();
        // rows and hidden are parallel arrays. The first three screens must not show the tabs'
        // sort button, and options must not show search. Each round returns to the tabs through
        // the all apps row first.
        int[] rows = {R.id.uninstalledAppsRel, R.id.savedAppsRel, R.id.scanAppsRel, R.id.optionsRel};
        int[] hidden = {R.id.sortImg, R.id.sortImg, R.id.sortImg, R.id.searchImg};
        for (int i = 0; i < rows.length; i++) {
            openMenu(main).getView().findViewById(R.id.allAppsRel).performClick();
            idle(500);
            openMenu(main).getView().findViewById(rows[i]).performClick();
            idle(500);
            assertFalse(main.findViewById(hidden[i]).isShown());
            // Only the first three screens have a search of their own. Its button must open the
            // search box and then close it.
            if (i < 3) {
                main.findViewById(R.id.searchImg).performClick();
                assertTrue(main.findViewById(R.id.searchTxt).isShown());
                main.findViewById(R.id.searchImg).performClick();
                assertFalse(main.findViewById(R.id.searchTxt).isShown());
            }
        }
    }

    /** How it works opens the tutorial, whose done button closes back to the menu. */
    @Test
    public void howItWorksOpensTheTutorialAndClosesBack() throws Exception {
        MainActivity main = launch();
        openMenu(main).getView().findViewById(R.id.howItWorkdRel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialsActivity.class.getName(), intent.getComponent().getClassName());
        // A tutorial started from the menu must finish without starting another activity, which
        // leaves the menu in place, unlike the first-run path.
        TutorialsActivity tutorial = Robolectric.buildActivity(TutorialsActivity.class, intent).setup().get();
        tutorial.findViewById(R.id.doneBtn).performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        assertTrue(screen(main) instanceof Menu_Fragment);
    }

    /** Reload restarts through the splash screen, and the installed apps are read again. */
    @Test
    public void reloadRestartsThroughSplashAndReadsTheApps() throws Exception {
        installThreeApps();
        MainActivity main = launch();
        // Delta is installed after launch. It can only appear in the shared list if reload reads
        // the installed apps again.
        install("com.example.delta", "Delta", false, true, 3000, MB, 0, 0);
        openMenu(main).getView().findViewById(R.id.reloadAppsdRel).performClick();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The restart intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(500);
        startMain(shadowOf(splash).getNextStartedActivity());
        // Searches by name, since Delta's position depends on the list's sort.
        boolean found = false;
        for (AppsModel model : AppController.appsModelArrayList) {
            found |= "Delta".equals(model.getAppName());
        }
        assertTrue(found);
    }

    /** The premium row shows its dialog, whose download opens the store page. */
    @Test
    public void premiumDialogDownloadOpensTheStore() throws Exception {
        MainActivity main = launch();
        openMenu(main).getView().findViewById(R.id.premiumVersionRel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.downLoadNowRel).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link uses the market scheme with this app's own package id.
        assertEquals("market://details?id=uninstall.apps.uninstaller", intent.getDataString());
    }

    /** Back with nothing to go back to asks through the exit dialog; the exit row finishes the app. */
    @Test
    public void backAsksToLeaveAndExitFinishes() throws Exception {
        MainActivity main = launch();
        openMenu(main);
        // With the menu open, back only closes it and returns to the tab host, without any dialog.
        main.onBackPressed();
        idle(500);
        assertTrue(screen(main) instanceof tab_host_view_2);
        assertNull(ShadowDialog.getLatestDialog());

        // The second back, with nothing beneath, shows the exit question instead of leaving.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), main.getString(R.string.exit_question)));
        // Choosing stay dismisses the dialog and keeps the activity running.
        dialog.findViewById(R.id.stayTxt).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // The exit row finishes the activity directly, without asking.
        openMenu(main).getView().findViewById(R.id.exitRel).performClick();
        assertTrue(main.isFinishing());
    }

    /** The day/night switch stores the choice, applies it and recreates the screen. */
    @Test
    public void dayNightSwitchStoresAppliesAndRecreates() throws Exception {
        MainActivity main = launch();
        View menu = openMenu(main).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dayNightToggle).getVisibility());
        // setUpMenu turned night mode off, so one click turns it on. The preference and the global
        // default change at once; after the delay a new activity replaces this one.
        menu.findViewById(R.id.dayNightToggle).performClick();
        assertTrue(Prefs.getNightModeStatus());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        idle(500);
        // MainActivity.parentObj follows the current instance. After recreation it differs from
        // main, and main has been destroyed.
        assertNotSame(main, MainActivity.parentObj);
        assertTrue(main.isDestroyed());
        MainActivity again = MainActivity.parentObj;
        // The recreated activity shows the menu again, and its scan must finish before the toggle
        // is read.
        awaitApkScan();
        assertTrue(((CompoundButton) screen(again).getView().findViewById(R.id.dayNightToggle)).isChecked());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        // Switched twice within the delay, the screen restarts once, in the mode last chosen.
        View toggle = screen(again).getView().findViewById(R.id.dayNightToggle);
        // Starting from night on, the first click turns it off and the second turns it on again.
        // Within the delay only one recreation happens, and its mode is on.
        toggle.performClick();
        toggle.performClick();
        idle(500);
        assertTrue(again.isDestroyed());
        assertTrue(Prefs.getNightModeStatus());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                MainActivity.parentObj.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    /** With automatic night mode on, the menu keeps it, hides the switch and the note explains it. */
    @Test
    public void autoNightModeHidesTheSwitchAndExplains() throws Exception {
        // The flag is written before launch. commit writes synchronously, so the launch already
        // sees it.
        app.getSharedPreferences("safeuninstaller", 0).edit().putBoolean("night_mode_auto", true).commit();
        MainActivity main = launch();
        View menu = openMenu(main).getView();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(View.GONE, menu.findViewById(R.id.dayNightToggle).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.autoNightModeTxt).getVisibility());
        // Tapping the note shows the already-enabled message somewhere in the window.
        menu.findViewById(R.id.autoNightModeTxt).performClick();
        idle(500);
        assertTrue(showsText(main.getWindow().getDecorView(), main.getString(R.string.night_mode_already_enabled)));
    }

    /** The low-storage broadcast, once registered through the option, shows the memory-low dialog. */
    @Test
    public void lowStorageBroadcastShowsTheMemoryLowDialog() throws Exception {
        MainActivity main = launch();
        openMenu(main).getView().findViewById(R.id.optionsRel).performClick();
        idle(500);
        // Checking the reminder on the options screen is what registers the low-storage receiver
        // before the broadcast goes out.
        screen(main).getView().findViewById(R.id.remindChck).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        // A zero-length idle delivers the queued broadcast on the main looper.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(showsText(dialog.getWindow().getDecorView(), main.getString(R.string.memory_low_message)));
    }
}
