/*
 * Tests the My apps tab as a user reaches it after launch, with four apps listed as rows. Tests
 * tap rows, the footer, the sort popup and the search box, then read the list back. Small helpers
 * find the tab's RecyclerView inside the tab host's child fragments. An uninstall is simulated by
 * reading the started ACTION_UNINSTALL_PACKAGE intent and feeding a result back to the activity.
 * Backups are checked as files under SafeUninstaller on external storage and as records through
 * packagesIn. Helpers find views again on every call because rows are rebound whenever the list
 * changes.
 */
package uninstall.apps.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragments.AllAppFragment;
import fragments.MyAppsFragment;
import model.AppsModel;
import utils.Prefs;

/** The My apps tab, driven from the launch. */
public class MyAppsTest extends AppTestBase {
    /**
     * A fresh activity launched for each test.
     */
    private MainActivity main;

    @Before
    public void setUpApps() throws Exception {
        installThreeApps();
        // Calendar joins the three shared apps, giving sorting and selection four rows to work
        // with.
        install("com.example.calendar", "Calendar", false, true, 3000, 4 * MB, MB, 0);
        main = launch();
        // Drops activities started during launch, so each test's getNextStartedActivity sees only
        // what the test itself triggered.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * The tab host in targetFrameLayout holds the tab pages as child fragments. The first is taken
     * as My apps, which assumes that page has been created.
     */
    private View tab() {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout);
        return ((MyAppsFragment) host.getChildFragmentManager().getFragments().get(0)).getView();
    }

    private RecyclerView list() {
        return layOut((RecyclerView) tab().findViewById(R.id.savedAppRv));
    }

    private List<String> names() {
        return rowTexts(list(), R.id.appNameTxt);
    }

    /**
     * Finds a row by the index of its name among the shown rows. names and the list children are
     * read in the same order.
     */
    private View row(String name) {
        return list().getChildAt(names().indexOf(name));
    }

    private View decor() {
        return main.getWindow().getDecorView();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private boolean checked(String name) {
        return ((CheckBox) row(name).findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * Robolectric records the resource id a drawable was created from, which lets tests compare
     * images by id.
     */
    private int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Switches pages through the ViewPager directly, then waits for the tab change callbacks to
     * run.
     */
    private void page(int i) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(i);
        idle(500);
    }

    /**
     * free is null when the free-memory text is hidden, so one assertion covers both the hidden
     * and the shown case.
     */
    private void assertFooter(String count, String free, int selectAllImage) {
        assertEquals(count, text(decor(), R.id.uninstallCountTxt));
        TextView freeMemory = main.findViewById(R.id.freeMemoryTxt);
        assertEquals(free, freeMemory.getVisibility() == View.VISIBLE ? freeMemory.getText().toString() : null);
        assertEquals(selectAllImage, resOf(((ImageView) main.findViewById(R.id.selectAllChkBox)).getDrawable()));
    }

    private Intent uninstallStarted(String packageName) {
        // Uninstalls are started for a result. Action and data are joined into one string so a
        // failing assertion shows both.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE + " package:" + packageName, intent.getAction() + " " + intent.getDataString());
        return intent;
    }

    private void answer(Intent intent, int result) {
        // Hands the result back as if the system uninstaller had returned, then lets the follow-up
        // work run.
        shadowOf(main).receiveResult(intent, result, null);
        idle(500);
    }

    /**
     * Names from AppController's shared list, which a removal must keep in step with the visible
     * list.
     */
    private List<String> shared() {
        List<String> names = new ArrayList<>();
        for (AppsModel m : AppController.appsModelArrayList) {
            names.add(m.getAppName());
        }
        return names;
    }

    /**
     * Where a backup or extracted APK is expected: SafeUninstaller/<name>.apk under external
     * storage.
     */
    private File copyOf(String name) {
        return new File(Environment.getExternalStorageDirectory(), "SafeUninstaller/" + name + ".apk");
    }

    private Dialog details(String name) {
        // Tapping the name opens the details dialog, while tapping elsewhere on the row toggles
        // its selection.
        row(name).findViewById(R.id.appNameTxt).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Tabs: four titled tabs, the title follows the tab, the footer shows on My apps only; a tab's search watcher lives with its view. */
    @Test
    public void tabsSetTheTitleAndTheFooterShowsOnMyAppsOnly() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {main.getString(R.string.my_app), main.getString(R.string.system_app),
                main.getString(R.string.all_app), main.getString(R.string.disable_app)};
        // Visiting pages 0 to 3 and then 0 and 1 again checks the title and footer after a return.
        // It also lets the watcher count below catch duplicates added on revisits.
        for (int i : new int[]{0, 1, 2, 3, 0, 1}) {
            page(i);
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(titles[i], text(decor(), R.id.titleTxt));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.footerRel).getVisibility());
        }
        List<String> owners = new ArrayList<>();
        // Each watcher's enclosing class names the fragment that added it. Exactly one watcher
        // from each of MyAppsFragment and AllAppFragment means revisiting added no more.
        for (TextWatcher watcher : shadowOf((EditText) main.findViewById(R.id.searchTxt)).getWatchers()) {
            owners.add(String.valueOf(watcher.getClass().getEnclosingClass()));
        }
        assertEquals(1, Collections.frequency(owners, MyAppsFragment.class.toString()));
        assertEquals(1, Collections.frequency(owners, AllAppFragment.class.toString()));
    }

    /** Search: opened on another tab, it filters My apps by prefix, kept by sort, more/less and select all; rows act on what they show; close restores. */
    @Test
    public void searchFiltersByPrefixCarriesOverAndCloses() {
        EditText search = main.findViewById(R.id.searchTxt);
        page(1);
        // Search opened on another tab still filters My apps once that tab shows.
        click(R.id.searchImg);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("al");
        page(0);
        idle(2500);
        // Only Alpha remains, not Calendar, so matching is by prefix: "al" starts "Alpha" but
        // appears only inside "Calendar".
        assertEquals(Arrays.asList("Alpha"), names());
        click(R.id.sortImg);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sortRecentTxt).performClick();
        tab().findViewById(R.id.showLessMoreLin).performClick();
        click(R.id.selectAllChkBox);
        idle(1000);
        // Sort, show more and select all each rebuild the list, and each must keep the filter.
        assertEquals(Arrays.asList("Alpha"), names());
        Dialog dialog = details("Alpha");
        // The dialog is for the shown row, Alpha, and not for whatever app held that position in
        // the unfiltered list.
        assertEquals("Alpha", text(dialog.findViewById(android.R.id.content), R.id.appNameTxt));
        dialog.findViewById(R.id.closeImg).performClick();
        // Closing search hides and empties the box. The full list returns in the most-recent-first
        // order chosen above, the same as the fifth order in the sort test.
        click(R.id.searchImg);
        idle(500);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("", search.getText().toString());
        assertEquals(Arrays.asList("Calendar", "Beta", "Alpha", "Uninstaller"), names());
    }

    /** Sort: each popup row orders the list and is highlighted next time. */
    @Test
    public void sortPopupOrdersTheListAndHighlightsTheChoice() {
        // Each pair holds the popup text to tap and the row whose background marks the current
        // choice.
        int[][] rows = {{R.id.sortAZTxt, R.id.azRel}, {R.id.sortZATxt, R.id.zaRel}, {R.id.sortSLTxt, R.id.smallRel},
                {R.id.sortLSTxt, R.id.largeRel}, {R.id.sortRecentTxt, R.id.recentRel}, {R.id.sortOlderTxt, R.id.olderRel}};
        // Expected orders, one per popup row. They come in mirrored pairs: each pair's second
        // order is the first reversed.
        String[] orders = {"Alpha Beta Calendar Uninstaller", "Uninstaller Calendar Beta Alpha", "Uninstaller Calendar Alpha Beta",
                "Beta Alpha Calendar Uninstaller", "Calendar Beta Alpha Uninstaller", "Uninstaller Alpha Beta Calendar"};
        for (int i = 0; i < rows.length; i++) {
            click(R.id.sortImg);
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(rows[i][0]).performClick();
            idle(1000);
            assertEquals(orders[i], String.join(" ", names()));
            click(R.id.sortImg);
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            for (int[] r : rows) {
                Drawable background = popup.findViewById(r[1]).getBackground();
                // The reference comparison singles out the current choice. Only its row may carry
                // the border background.
                assertEquals(r == rows[i], background != null && resOf(background) == R.drawable.border);
            }
        }
    }

    /** More/less: the breakdown on every row, label and icon follow, prefs keep it. */
    @Test
    public void moreShowsTheSizeBreakdownOnEveryRowAndIsKept() {
        // The label names what the next tap would do. After the first tap the rows show the
        // breakdown and the label reads less.
        String[] labels = {main.getString(R.string.less), main.getString(R.string.more)};
        int[] icons = {R.drawable.info_less, R.drawable.info_more};
        for (int k = 0; k < 2; k++) {
            tab().findViewById(R.id.showLessMoreLin).performClick();
            idle(500);
            RecyclerView list = list();
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals(k == 0 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.moresizeDetailsLin).getVisibility());
            }
            assertEquals(labels[k], text(tab(), R.id.currentTypeTxt));
            assertEquals(icons[k], resOf(((ImageView) tab().findViewById(R.id.moreLesImg)).getDrawable()));
            assertEquals(k == 0, Prefs.getShowMoreStatus());
        }
        View alpha = row("Alpha");
        // Alpha's breakdown is 10 + 2 + 1 = 13 MB, matching its compact total.
        assertEquals("10.0 MB 2.0 MB 1.0 MB 13.0 MB", text(alpha, R.id.codeSizeTxt) + " " + text(alpha, R.id.dataSizeTxt)
                + " " + text(alpha, R.id.cacheSizeTxt) + " " + text(alpha, R.id.totalSizeTxt));
    }

    /** Selection: the footer's count, size and select-all image follow rows and select all. */
    @Test
    public void selectionDrivesTheFooter() {
        // With nothing selected: the plain label, hidden free space and the empty checkbox image.
        assertFooter("Uninstall", null, R.drawable.checkbox_zero);
        row("Alpha").performClick();
        // With one of four selected: the count in brackets, Alpha's 13.0 MB to free, the partial
        // checkbox image and the tab's counter 1 / 4.
        assertFooter("Uninstall (1)", "Space to free\n13.0 MB", R.drawable.checkbox_few);
        assertEquals("Apps: 1 / 4", text(tab(), R.id.appCountTxt));
        row("Beta").performClick();
        row("Calendar").performClick();
        row("Uninstaller").performClick();
        // With all four selected, 44.0 MB is the sum of the four rows' totals and the checkbox
        // shows full.
        assertFooter("Uninstall (4)", "Space to free\n44.0 MB", R.drawable.checkbox_on);
        row("Uninstaller").performClick();
        // With three of four selected, select all picks every row, including the one just cleared.
        // A second tap clears them all.
        click(R.id.selectAllChkBox);
        assertFooter("Uninstall (4)", "Space to free\n44.0 MB", R.drawable.checkbox_on);
        assertTrue(checked("Uninstaller"));
        click(R.id.selectAllChkBox);
        assertFooter("Uninstall", null, R.drawable.checkbox_zero);
        assertFalse(checked("Alpha"));
    }

    /** Batch uninstall: one selected app after another; done ones leave for the history, a cancelled one stays. */
    @Test
    public void footerUninstallsTheSelectedAppsOneAfterAnother() {
        row("Alpha").performClick();
        row("Beta").performClick();
        row("Calendar").performClick();
        // The footer starts uninstalls one at a time: Calendar, then Beta, then Alpha. Each next
        // intent appears only after the previous result is answered.
        click(R.id.uninstallCountTxt);
        answer(uninstallStarted("com.example.calendar"), Activity.RESULT_OK);
        // A confirmed uninstall adds the package to the history and removes the app from both the
        // visible and the shared list.
        assertEquals(Arrays.asList("com.example.calendar"), packagesIn(true));
        assertFalse(names().contains("Calendar") || shared().contains("Calendar"));
        // No dialog appears while the batch is still running.
        assertNull(ShadowDialog.getLatestDialog());
        // A cancelled app stays listed but is unchecked.
        answer(uninstallStarted("com.example.beta"), Activity.RESULT_CANCELED);
        assertFalse(checked("Beta"));
        answer(uninstallStarted("com.example.alpha"), Activity.RESULT_OK);
        assertEquals(Arrays.asList("com.example.calendar", "com.example.alpha"), packagesIn(true));
        assertEquals(Arrays.asList("Beta", "Uninstaller"), names());
        assertTrue(shared().contains("Beta") && !shared().contains("Alpha"));
        assertFooter("Uninstall", null, R.drawable.checkbox_zero);
        // After the last result no further uninstall starts, and the footer is back at zero.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The rating dialog shown at the end of the batch links to this app's own store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateNowRel).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Row uninstall with backup: the APK is copied and recorded first; cancel drops both, and only a copy made for it; a search stays on. */
    @Test
    public void rowUninstallBacksUpTheApkAndCancelDropsIt() {
        Prefs.setBackUpStatus(true);
        // With backup on, the row's uninstall button copies the APK and records it before the
        // system result arrives.
        row("Alpha").performClick();
        row("Alpha").findViewById(R.id.uninstallImg).performClick();
        assertTrue(copyOf("Alpha").exists());
        assertEquals(Arrays.asList("com.example.alpha"), packagesIn(false));
        // Cancel deletes both the copy and the record made for this attempt.
        answer(uninstallStarted("com.example.alpha"), Activity.RESULT_CANCELED);
        assertFalse(copyOf("Alpha").exists());
        assertTrue(packagesIn(false).isEmpty());
        assertTrue(names().contains("Alpha"));

        // With the rate counter preset to 4, this successful uninstall shows the rating dialog.
        Prefs.setRateNowStatusCount(4);
        row("Beta").performClick();
        row("Beta").findViewById(R.id.uninstallImg).performClick();
        answer(uninstallStarted("com.example.beta"), Activity.RESULT_OK);
        assertTrue(copyOf("Beta").exists());
        assertEquals(Arrays.asList("com.example.beta"), packagesIn(false));
        assertEquals(Arrays.asList("com.example.beta"), packagesIn(true));
        assertFalse(names().contains("Beta") || shared().contains("Beta"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rateNowRel).isShown());

        // With backup off, cancelling Alpha must leave Beta's earlier copy alone.
        Prefs.setBackUpStatus(false);
        row("Alpha").findViewById(R.id.uninstallImg).performClick();
        answer(uninstallStarted("com.example.alpha"), Activity.RESULT_CANCELED);
        assertTrue(copyOf("Beta").exists());
        // Backup is on when the footer starts the batch and off before the results come back.
        // Calendar's copy still exists afterwards, so the setting at the start of the batch is the
        // one that counts.
        Prefs.setBackUpStatus(true);
        row("Calendar").performClick();
        row("Alpha").performClick();
        click(R.id.uninstallCountTxt);
        Prefs.setBackUpStatus(false);
        answer(uninstallStarted("com.example.calendar"), Activity.RESULT_OK);
        answer(uninstallStarted("com.example.alpha"), Activity.RESULT_CANCELED);
        assertTrue(copyOf("Calendar").exists());

        // A search stays applied across uninstalls. After a cancel Alpha is still the only row;
        // after a success the filtered list is empty.
        click(R.id.searchImg);
        ((EditText) main.findViewById(R.id.searchTxt)).setText("al");
        idle(500);
        row("Alpha").findViewById(R.id.uninstallImg).performClick();
        answer(uninstallStarted("com.example.alpha"), Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("Alpha"), names());
        row("Alpha").findViewById(R.id.uninstallImg).performClick();
        answer(uninstallStarted("com.example.alpha"), Activity.RESULT_OK);
        assertEquals(Arrays.asList(), names());
    }

    /** Row uninstall with backup: a copy that cannot be made is reported. */
    @Test
    public void rowUninstallReportsABackupThatFails() throws Exception {
        Prefs.setBackUpStatus(true);
        // Puts a plain file where the SafeUninstaller folder belongs, so the copy cannot be
        // written.
        copyOf("Alpha").getParentFile().getParentFile().mkdirs();
        assertTrue(copyOf("Alpha").getParentFile().createNewFile());
        row("Alpha").performClick();
        row("Alpha").findViewById(R.id.uninstallImg).performClick();
        assertEquals("Could not copy application file", ShadowToast.getTextOfLatestToast());
    }

    /** Extract: with the search open and its box empty, the APK copied is the shown row's. */
    @Test
    public void extractDuringAnEmptySearchCopiesTheShownRow() {
        // Storage permissions are granted so a permission request does not block the extract.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.searchImg);
        ((EditText) main.findViewById(R.id.searchTxt)).setText("al");
        ((EditText) main.findViewById(R.id.searchTxt)).setText("");
        // Typing and then clearing leaves the search open with an empty box. Extracting with save
        // at position 0 must copy the first shown row, Calendar, so the shown list is the full one
        // rather than an empty filtered list.
        idle(500);
        ((MyAppsFragment) main.getSupportFragmentManager().findFragmentById(R.id.targetFrameLayout)
                .getChildFragmentManager().getFragments().get(0)).getItemPosition("save", 0);
        assertTrue(copyOf("Calendar").exists());
    }

    /** Details: the app's figures; its buttons send their intents; close and back drop the copy. */
    @Test
    public void detailsDialogShowsTheAppAndSendsItsIntents() {
        // Registers a launcher activity for Alpha so the open-app button has an activity to
        // resolve.
        ComponentName launcher = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Dialog dialog = details("Alpha");
        View content = dialog.findViewById(android.R.id.content);
        // The install date is 1000 ms after the epoch in the dd MMM yyyy pattern. The size is
        // Alpha's 13.0 MB total.
        assertEquals(Arrays.asList("Alpha", "Version 1.0", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(1000)),
                "Size : 13.0 MB"), Arrays.asList(text(content, R.id.appNameTxt), text(content, R.id.versionTxt),
                text(content, R.id.installedDateTxt), text(content, R.id.sizeTxt)));
        assertEquals(Arrays.asList("android.permission.INTERNET"), rowTexts((RecyclerView) dialog.findViewById(R.id.pointRv), R.id.pointTxt));
        // Opening the details already copies the APK, and the share button later sends that copy.
        assertTrue(copyOf("Alpha").exists());

        dialog.findViewById(R.id.settingImg).performClick();
        idle(300);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.alpha", settings.getAction() + " " + settings.getDataString());
        dialog.findViewById(R.id.reviewRel).performClick();
        idle(300);
        assertEquals("market://details?id=com.example.alpha", shadowOf(main).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.openAppLin).performClick();
        idle(300);
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        dialog.findViewById(R.id.uninstallRel).performClick();
        idle(300);
        uninstallStarted("com.example.alpha");
        dialog.findViewById(R.id.ShareImg).performClick();
        // The share goes through a chooser. The inner intent's stream is the copy's file URI.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(copyOf("Alpha")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Closing the dialog deletes that copy and leaves no backup record behind.
        dialog.findViewById(R.id.closeImg).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(copyOf("Alpha").exists());
        assertTrue(packagesIn(false).isEmpty());

        dialog = details("Beta");
        assertTrue(copyOf("Beta").exists());
        // Back closes the dialog and deletes the copy in the same way as the close button.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(copyOf("Beta").exists());
    }
}
