/*
 * Tests three menu screens of the uninstaller under Robolectric: the recycle bin of saved APK
 * copies, the history of uninstalled apps and the scan for stray APK files, plus one direct
 * DBAdapter check. Each test first seeds state, either as database rows written through a
 * DBAdapter opened and closed around each access or as files under the app's files dir or shared
 * external storage. Only then does it launch MainActivity, so the first load of each screen sees
 * that state. It opens a screen through the menu with open, drives it with clicks and the search
 * field, and reads results back from RecyclerView rows, the latest dialog and the database.
 */
package uninstall.apps.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import database.DBAdapter;
import fragments.Saved_Fragment;
import model.AppsModel;

/** The recycle bin, the uninstalled history and the APK scan, reached through the menu. */
public class RecycleBinHistoryScanTest extends AppTestBase {

    /**
     * Fixed version and time fields keep rows comparable; the 4x4 bitmap is what later checks read
     * back as an icon width of 4, both in a list row and after a round trip through the database.
     */
    private static AppsModel model(String name, String packageName, long size) {
        AppsModel model = new AppsModel();
        model.setAppName(name);
        model.setPackageName(packageName);
        model.setVersionName("1.0");
        model.setVersionCode("1");
        model.setFirstInstallTime(1000);
        model.setLastUpdateTime(2000);
        model.setTotalSize(size);
        model.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        return model;
    }

    /**
     * Parent folders are made first because paths like Apps/old/game.apk nest folders that do not
     * exist yet; the file holds exactly the given number of zero bytes, so its length is the size
     * the scan reports.
     */
    private static File writeFile(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private File saveCopy(String name, String packageName, long size) throws IOException {
        // The copy on disk is always 4096 bytes whatever size is passed; the recycle bin shows the
        // model's stored size instead, so 3 * MB displays as "Size: 3.0 MB".
        File copy = writeFile(new File(app.getFilesDir(), "SafeUninstaller/" + packageName + ".apk"), 4096);
        DBAdapter db = new DBAdapter(app).open();
        // The row ties the model to the copy's absolute path, which the install intent later
        // carries and which a swipe deletes.
        db.insertSaveApp(model(name, packageName, size), copy.getAbsolutePath());
        db.close();
        return copy;
    }

    /**
     * true reads the recycle bin table, false the uninstalled history.
     */
    private List<AppsModel> rows(boolean saved) {
        DBAdapter db = new DBAdapter(app).open();
        List<AppsModel> rows = saved ? db.getAllSaveAppsList() : db.getAllUninstalledAppsList();
        db.close();
        return rows;
    }

    /**
     * Taps the menu, then the given row, with pauses between so the menu and the fragment swap
     * settle; it returns the view of whichever fragment now fills targetFrameLayout, so callers
     * search only inside the new screen.
     */
    private View open(MainActivity main, int menuRowId) {
        main.findViewById(R.id.menuImg).performClick();
        idle(500);
        main.findViewById(menuRowId).performClick();
        idle(500);
        return main.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout).getView();
    }

    private static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.searchTxt)).setText(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The index of the name among the appNameTxt texts is used as the child index, so it relies on
     * both being in the same order; an absent name gives -1 and ViewGroup.getChildAt returns null.
     */
    private static View row(RecyclerView list, String name) {
        return list.getChildAt(rowTexts(list, R.id.appNameTxt).indexOf(name));
    }

    /**
     * Names are sorted on a copy because the order in which the scan finds files is not asserted.
     */
    private static List<String> sortedNames(RecyclerView list) {
        List<String> names = new ArrayList<>(rowTexts(list, R.id.appNameTxt));
        Collections.sort(names);
        return names;
    }

    /**
     * The latest dialog's title is checked before the click, so an unexpected dialog fails the
     * test instead of being answered; nowTxt confirms and laterTxt cancels, as the assertions
     * after each call show.
     */
    private static void confirm(int buttonId, String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.findViewById(R.id.titleTxt)));
        dialog.findViewById(buttonId).performClick();
    }

    /** Recycle bin: copies listed with icon, name and size; search, kept over a visit to the menu; install a copy; swipe one away. */
    @Test
    public void recycleBinInstallsAndDeletesCopies() throws Exception {
        installThreeApps();
        File alpha = saveCopy("Alpha", "com.example.alpha", 3 * MB);
        File delta = saveCopy("Delta", "com.example.delta", 5 * MB);
        MainActivity main = launch();
        View screen = open(main, R.id.savedAppsRel);
        RecyclerView list = screen.findViewById(R.id.savedAppRv);
        assertEquals(main.getString(R.string.recyclebin_apps), text(main.findViewById(R.id.titleTxt)));
        assertEquals(View.GONE, screen.findViewById(R.id.messageTxt).getVisibility());
        assertEquals(Arrays.asList("Alpha", "Delta"), rowTexts(list, R.id.appNameTxt));
        assertEquals(Arrays.asList("Size: 3.0 MB", "Size: 5.0 MB"), rowTexts(list, R.id.sizeTxt));
        // Child 1 is Delta's row, whose icon comes from the 4x4 bitmap stored with the copy.
        ImageView icon = list.getChildAt(1).findViewById(R.id.appImg);
        assertEquals(4, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // The search icon has to be tapped before typing; "de" keeps only Delta.
        main.findViewById(R.id.searchImg).performClick();
        search(main, "de");
        assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
        menuAndBack(main);
        // The list is looked up again after the trip to the menu, and it still holds only Delta,
        // so the filter outlives leaving the screen.
        list = main.findViewById(R.id.savedAppRv);
        assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
        list.getChildAt(0).findViewById(R.id.installRel).performClick();
        // The install button starts an activity for a result with ACTION_INSTALL_PACKAGE whose
        // data path is the saved copy.
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, sent.intent.getAction());
        assertEquals(delta.getAbsolutePath(), sent.intent.getData().getPath());
        // The package is registered before RESULT_OK is delivered, so the refresh that follows the
        // result finds Delta among the installed apps in AppController.appsModelArrayList.
        install("com.example.delta", "Delta", false, true, 3000, MB, 0, 0);
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, null);
        List<String> installed = new ArrayList<>();
        for (AppsModel model : AppController.appsModelArrayList) {
            installed.add(model.getPackageName());
        }
        assertTrue(installed.contains("com.example.delta"));

        // Clearing the search brings both rows back, so position 0 below is Alpha.
        search(main, "");
        assertEquals(Arrays.asList("Alpha", "Delta"), rowTexts(list, R.id.appNameTxt));
        Saved_Fragment fragment = (Saved_Fragment) main.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout);
        // The swipe callback is read by reflection and onSwiped is called directly rather than
        // simulating a touch; swiping Alpha left removes its row, its file and its database row
        // while Delta's copy stays.
        Field callback = Saved_Fragment.class.getDeclaredField("swipeCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(fragment)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
        assertFalse(alpha.exists());
        assertTrue(delta.exists());
        assertEquals(1, rows(true).size());
        assertEquals("com.example.delta", rows(true).get(0).getPackageName());
    }

    /** Uninstalled apps: the history with uninstall times; search, kept over a visit to the menu; a tap opens the store page; a screen gone leaves no search watcher. */
    @Test
    public void historyOpensTheStorePage() throws Exception {
        installThreeApps();
        DBAdapter db = new DBAdapter(app).open();
        // Rows appear in insertion order, Omega then Delta.
        db.insertSingleUninstalledApp(model("Omega", "com.example.omega", MB));
        db.insertSingleUninstalledApp(model("Delta", "com.example.delta", MB));
        db.close();
        MainActivity main = launch();
        View screen = open(main, R.id.uninstalledAppsRel);
        RecyclerView list = screen.findViewById(R.id.uninstallAppRv);
        assertEquals(main.getString(R.string.uninstall_app), text(main.findViewById(R.id.titleTxt)));
        assertEquals(View.GONE, screen.findViewById(R.id.messageTxt).getVisibility());
        assertEquals(Arrays.asList("Omega", "Delta"), rowTexts(list, R.id.appNameTxt));
        // The models set no uninstall time, yet the stored rows have one, so
        // insertSingleUninstalledApp fills it in; each row shows exactly that stored string.
        List<String> times = Arrays.asList(rows(false).get(0).getUninstallTime(), rows(false).get(1).getUninstallTime());
        assertFalse(times.get(0).isEmpty());
        assertEquals(times, rowTexts(list, R.id.dateTimeTxt));

        main.findViewById(R.id.searchImg).performClick();
        search(main, "de");
        assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
        menuAndBack(main);
        list = main.findViewById(R.id.uninstallAppRv);
        assertEquals(Arrays.asList("Delta"), rowTexts(list, R.id.appNameTxt));
        // Tapping a history row opens the market details URI built from that row's package name.
        list.getChildAt(0).performClick();
        idle(300);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.delta", store.getDataString());

        // The number of text watchers is counted before the same screen is opened again; an equal
        // count afterwards shows the replaced fragment removed its watcher.
        EditText searchTxt = main.findViewById(R.id.searchTxt);
        int watchers = shadowOf(searchTxt).getWatchers().size();
        open(main, R.id.uninstalledAppsRel);
        assertEquals(watchers, shadowOf(searchTxt).getWatchers().size());
    }

    /** Opens Scan APKs from the menu and waits for the scan's list. */
    private RecyclerView scanned(MainActivity main) throws InterruptedException {
        // The scan screen reuses the savedAppRv list id.
        RecyclerView list = open(main, R.id.scanAppsRel).findViewById(R.id.savedAppRv);
        awaitScan();
        return list;
    }

    private void awaitScan() throws InterruptedException {
        // Polls at most 500 times, sleeping 20 ms each (about 10 seconds), while the latest dialog
        // is still showing; the real sleep gives the scan's background work time, and the idle
        // runs what it posts to the main thread. It assumes some dialog has already been shown.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle(10);
        }
    }

    /** Leaves for the menu and comes back with the back button. */
    private void menuAndBack(MainActivity main) {
        main.findViewById(R.id.menuImg).performClick();
        idle(500);
        main.onBackPressed();
        idle(500);
    }

    /** Scan: stray APKs with path and size; search, kept over a visit to the menu; select rows or all; delete one or the selected; with none left, it says so. */
    @Test
    public void scanDeletesStrayApksAfterAsking() throws Exception {
        installThreeApps();
        File ext = Environment.getExternalStorageDirectory();
        // Kept's sourceDir points at Backup/kept.apk on shared storage, and that file never shows
        // up in the list, so APKs that back an installed package are skipped; notes.txt is skipped
        // as well, since it is not an APK.
        PackageInfo onShared = install("com.example.kept", "Kept", false, true, 1000, MB, 0, 0);
        onShared.applicationInfo.sourceDir = writeFile(new File(ext, "Backup/kept.apk"), 2000).getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(onShared);
        File tool = writeFile(new File(ext, "Download/tool.apk"), 3000);
        File game = writeFile(new File(ext, "Apps/old/game.apk"), 5000);
        File camera = writeFile(new File(ext, "Download/camera.apk"), 7000);
        writeFile(new File(ext, "Download/notes.txt"), 100);
        MainActivity main = launch();
        RecyclerView list = scanned(main);
        assertEquals(main.getString(R.string.scan_application), text(main.findViewById(R.id.titleTxt)));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.messageTxt).getVisibility());
        // Rows are named after the file without its .apk ending.
        assertEquals(Arrays.asList("camera", "game", "tool"), sortedNames(list));
        assertEquals("Internal Path : old/game.apk", text(row(list, "game").findViewById(R.id.filePathTxt)));
        // 5000 bytes / 1024 = 4.88, shown as 4.9 KB.
        assertEquals("Size : 4.9 KB", text(row(list, "game").findViewById(R.id.sizeTxt)));

        main.findViewById(R.id.searchImg).performClick();
        // "GA" matching "game" shows that the search ignores case.
        search(main, "GA");
        assertEquals(Arrays.asList("game"), rowTexts(list, R.id.appNameTxt));
        // Ticking select all twice leaves the filtered list unchanged.
        main.findViewById(R.id.selectAllChkBox).performClick();
        main.findViewById(R.id.selectAllChkBox).performClick();
        assertEquals(Arrays.asList("game"), rowTexts(list, R.id.appNameTxt));
        menuAndBack(main);
        // Coming back to the screen runs the scan again, so the test waits for it before reading
        // the list.
        awaitScan();
        list = main.findViewById(R.id.savedAppRv);
        assertEquals(Arrays.asList("game"), rowTexts(list, R.id.appNameTxt));
        // Selecting the one row gives a count of 1 and the game file's 4.9 KB as space to free.
        list.getChildAt(0).performClick();
        assertEquals("Delete (1)", text(main.findViewById(R.id.uninstallCountTxt)));
        assertEquals("Space to free\n4.9 KB", text(main.findViewById(R.id.freeMemoryTxt)));
        // The row's delete button only asks; the file is gone only after the dialog is confirmed.
        list.getChildAt(0).findViewById(R.id.deleteImg).performClick();
        assertTrue(game.exists());
        confirm(R.id.nowTxt, main.getString(R.string.sure_to_delete));
        assertFalse(game.exists());
        // Tapping the search icon again shows the unfiltered list, and the count drops back to
        // plain "Delete" because the selected file is gone.
        main.findViewById(R.id.searchImg).performClick();
        assertEquals(Arrays.asList("camera", "tool"), sortedNames(list));
        assertEquals("Delete", text(main.findViewById(R.id.uninstallCountTxt)));

        // Both remaining rows are selected: 3000 + 7000 = 10000 bytes, and 10000 / 1024 = 9.77,
        // shown as 9.8 KB.
        main.findViewById(R.id.selectAllChkBox).performClick();
        assertEquals("Delete (2)", text(main.findViewById(R.id.uninstallCountTxt)));
        assertEquals("Space to free\n9.8 KB", text(main.findViewById(R.id.freeMemoryTxt)));
        main.findViewById(R.id.uninstallCountTxt).performClick();
        // Cancelling keeps both files but clears the selection, hides the space line and unticks
        // the rows.
        confirm(R.id.laterTxt, main.getString(R.string.sure_to_delete));
        assertEquals("Delete", text(main.findViewById(R.id.uninstallCountTxt)));
        assertEquals(View.GONE, main.findViewById(R.id.freeMemoryTxt).getVisibility());
        assertFalse(((CheckBox) row(list, "tool").findViewById(R.id.checkbox)).isChecked());

        // Tapping a row selects only that file, so confirming deletes tool and leaves camera.
        row(list, "tool").performClick();
        main.findViewById(R.id.uninstallCountTxt).performClick();
        confirm(R.id.nowTxt, main.getString(R.string.sure_to_delete));
        assertFalse(tool.exists());
        assertTrue(camera.exists());
        assertEquals(Arrays.asList("camera"), rowTexts(list, R.id.appNameTxt));

        camera.delete();
        // With no stray APK left, a fresh scan shows an empty list and the message.
        list = scanned(main);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.messageTxt).getVisibility());
        // With the backing APK of Kept gone too, the message reads no_app_unused, and select all
        // on an empty list selects nothing.
        new File(onShared.applicationInfo.sourceDir).delete();
        TextView message = open(main, R.id.scanAppsRel).findViewById(R.id.messageTxt);
        // Same wait as awaitScan, for the scan started by the open just above.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.no_app_unused), text(message));
        main.findViewById(R.id.selectAllChkBox).performClick();
        assertEquals("Delete", text(main.findViewById(R.id.uninstallCountTxt)));
    }

    /** With nothing saved or uninstalled, the recycle bin and the history say so. */
    @Test
    public void emptyRecycleBinAndHistoryShowTheirMessages() throws Exception {
        installThreeApps();
        MainActivity main = launch();
        View screen = open(main, R.id.savedAppsRel);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.messageTxt).getVisibility());
        assertEquals(main.getString(R.string.no_app_recyclebin), text(screen.findViewById(R.id.messageTxt)));
        // An empty recycle bin also hides the sub header.
        assertEquals(View.GONE, screen.findViewById(R.id.subHeaderRel).getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.savedAppRv)).getAdapter().getItemCount());

        screen = open(main, R.id.uninstalledAppsRel);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.messageTxt).getVisibility());
        assertEquals(main.getString(R.string.no_app_uninstall), text(screen.findViewById(R.id.messageTxt)));
    }

    /** insertUninstalledApp records every model of the list, call after call. */
    @Test
    public void insertUninstalledAppRecordsTheListsModel() {
        AppsModel model = model("Omega", "com.example.omega", 7 * MB);
        model.setFilePath("/data/app/omega.apk");
        DBAdapter db = new DBAdapter(app).open();
        // Two calls, the first with two models; the rows accumulate in call order across calls.
        db.insertUninstalledApp(new ArrayList<>(Arrays.asList(model, model("Delta", "com.example.delta", MB))));
        db.insertUninstalledApp(new ArrayList<>(Collections.singletonList(model("Kappa", "com.example.kappa", MB))));
        db.close();
        assertEquals(Arrays.asList("com.example.omega", "com.example.delta", "com.example.kappa"), packagesIn(true));
        // The first row keeps the file path, size and bitmap given to it, so these survive the
        // round trip through the database.
        AppsModel row = rows(false).get(0);
        assertEquals("Omega", row.getAppName());
        assertEquals("com.example.omega", row.getPackageName());
        assertEquals("/data/app/omega.apk", row.getFilePath());
        assertEquals(7 * MB, row.getTotalSize());
        assertEquals(4, row.getBitmap().getWidth());
    }
}
