/*
 * Robolectric tests that drive the options screen of MainActivity with real clicks, then check the
 * stored preferences, registered receivers, posted notifications, dialogs, started intents and the
 * database. Each test installs three apps and launches the activity through AppTestBase, usually
 * reaches the options page through openOptions, and calls idle so that posted work runs between
 * clicks. The default night mode and AlertBoxes.alertDialog are static, so they outlive a test,
 * and resetStatics clears both before every test. The last test builds its own RecyclerView and
 * draws it into a bitmap to check the separator's spacing and colour pixel by pixel.
 */
package uninstall.apps.uninstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import AppDelegate.AppDelegate;
import database.DBAdapter;
import fragments.WebView_Fragment;
import model.AppsModel;
import utils.AlertBoxes;
import utils.Prefs;
import utils.SeparatorDecoration;

/** Options, the FAQ, the fonts and the row separator. */
public class OptionsTest extends AppTestBase {

    /**
     * Runs before every test so that static values set by an earlier test cannot leak into the
     * next launch.
     */
    @Before
    public void resetStatics() {
        // The check box test switches the global mode to MODE_NIGHT_AUTO, and without this reset
        // later activities in the same JVM would start in that mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The language test reads its dialog from this static, so it is cleared here to make sure
        // it holds the dialog opened in that run and not one left over from an earlier test.
        AlertBoxes.alertDialog = null;
    }

    /**
     * Opens the side menu, gives the looper 500 ms, taps the options entry and waits again; it
     * returns the same activity so that calls can be chained.
     */
    private MainActivity openOptions(MainActivity main) {
        main.findViewById(R.id.menuImg).performClick();
        idle(500);
        main.findViewById(R.id.optionsRel).performClick();
        idle(500);
        return main;
    }

    private String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.titleTxt)).getText().toString();
    }

    /**
     * True only when AppController.mybroadcast is among the shadow application's registered
     * receivers with a filter that includes ACTION_DEVICE_STORAGE_LOW.
     */
    private boolean receiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == AppController.mybroadcast
                    && wrapper.intentFilter.hasAction(Intent.ACTION_DEVICE_STORAGE_LOW)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order is backup, remind, show notification, then automatic day and night, and the
     * expected arrays in the check box test follow it.
     */
    private boolean[] boxes(MainActivity main) {
        int[] ids = {R.id.backupFileChck, R.id.remindChck, R.id.showNotificationChck, R.id.dayNightAutoChck};
        boolean[] checked = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            checked[i] = ((CheckBox) main.findViewById(ids[i])).isChecked();
        }
        return checked;
    }

    /** The check boxes show the stored choices, store their flags and apply them. */
    @Test
    public void checkBoxesShowStoreAndApplyTheChoices() throws Exception {
        installThreeApps();
        // Seeds the backup and notification flags as true before launch, so the boxes are expected
        // as {true, false, true, false}.
        app.getSharedPreferences("safeuninstaller", 0).edit().putBoolean("save_apk_before_uninstall", true)
                .putBoolean("notification_status", true).commit();
        MainActivity main = openOptions(launch());
        assertEquals(app.getString(R.string.options), title(main));
        assertArrayEquals(new boolean[]{true, false, true, false}, boxes(main));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Opening the screen with the notification flag stored as true posts no notification by
        // itself.
        assertEquals(0, shadowOf(notifications).size());

        // The backup box starts checked, so one click clears it along with its stored flag.
        main.findViewById(R.id.backupFileChck).performClick();
        assertFalse(Prefs.getBackUpStatus());

        // The first click on remind stores the flag and registers the storage-low receiver, and
        // the second click unregisters it.
        main.findViewById(R.id.remindChck).performClick();
        assertTrue(Prefs.getBatteryNotifyStatus());
        assertTrue(receiverRegistered());
        main.findViewById(R.id.remindChck).performClick();
        assertFalse(receiverRegistered());

        // The box starts checked, so the first click clears the flag, the second posts one
        // notification titled with the app name, and the third removes it again.
        main.findViewById(R.id.showNotificationChck).performClick();
        assertFalse(Prefs.getNotificationStatus());
        main.findViewById(R.id.showNotificationChck).performClick();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.app_name),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        main.findViewById(R.id.showNotificationChck).performClick();
        assertEquals(0, shadowOf(notifications).size());

        // Turning on automatic night mode sets the global mode, finishes this activity and starts
        // a new MainActivity, which the test then launches to confirm it opens on the home title.
        assertFalse(main.isFinishing());
        main.findViewById(R.id.dayNightAutoChck).performClick();
        assertTrue(Prefs.getNightModeAutoStatus());
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(app.getString(R.string.my_app), title(startMain(restart)));
    }

    /** Clearing the recycle bin asks first, then deletes the folder and every saved entry. */
    @Test
    public void clearRecycleBinAsksThenDeletesFolderAndEntries() throws Exception {
        installThreeApps();
        MainActivity main = openOptions(launch());
        // mkdirs must return true, so the folder must not exist beforehand.
        File folder = new File(Environment.getExternalStorageDirectory(), "SafeUninstaller");
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "Alpha.apk").createNewFile());
        AppsModel saved = AppController.appsModelArrayList.get(0);
        // Gives the saved model a 4×4 icon bitmap before it is written to the database.
        saved.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        DBAdapter db = new DBAdapter(main).open();
        db.insertSaveApp(saved, new File(folder, "Alpha.apk").getPath());
        db.close();

        // The tap only opens a confirmation dialog, so the folder is still there until nowTxt is
        // pressed.
        main.findViewById(R.id.clrRecycleBinTxt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_to_clear_recycle_bin),
                ((TextView) dialog.findViewById(R.id.titleTxt)).getText().toString());
        assertTrue(folder.exists());
        dialog.findViewById(R.id.nowTxt).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(folder.exists());
        // Reopened because the adapter was closed after the insert.
        db.open();
        assertEquals(0, db.getAllSaveAppsList().size());
        db.close();
    }

    /** A language picked in the dialog restarts the screen in that language. */
    @Test
    public void pickedLanguageRestartsTheScreenInIt() throws Exception {
        installThreeApps();
        MainActivity main = openOptions(launch());
        main.findViewById(R.id.currentLangText).performClick();
        // The language dialog is read from the static AlertBoxes.alertDialog rather than from
        // ShadowDialog, which is why resetStatics clears it.
        Dialog dialog = AlertBoxes.alertDialog;
        RecyclerView languages = dialog.findViewById(R.id.languageRv);
        assertEquals(Arrays.asList("English", "Español"), rowTexts(languages, R.id.pointTxt));
        // The second row is Español, and 300 ms lets the dialog close and the activity finish.
        languages.getChildAt(1).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());

        // The restarted activity must show Spanish strings on the home title, the options title
        // and the current language line.
        MainActivity restarted = startMain(shadowOf(main).getNextStartedActivity());
        assertEquals("Mis aplicaciones", title(restarted));
        assertEquals("Opciones", title(openOptions(restarted)));
        assertEquals("Idioma: Español",
                ((TextView) restarted.findViewById(R.id.currentLangText)).getText().toString());
    }

    /** How it works opens the tutorial, feedback a mail chooser, rate the store through its dialog. */
    @Test
    public void howItWorksFeedbackAndRateSendTheirIntents() throws Exception {
        installThreeApps();
        MainActivity main = openOptions(launch());
        // The tutorial is started with the extra from=menu, which tells it where it was opened
        // from.
        main.findViewById(R.id.howItWorksTxt).performClick();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialsActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("menu", tutorial.getStringExtra("from"));

        // Feedback starts a chooser that wraps an ACTION_SEND intent of type message/rfc822
        // carrying one recipient and the subject.
        main.findViewById(R.id.feebbackTxt).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList("feedback@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Uninstaller", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Rate first shows a dialog, and only its rateNowRel button starts the store view intent
        // for the app's own package.
        main.findViewById(R.id.rateAppTxt).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rateNowRel).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=uninstall.apps.uninstaller", store.getDataString());
    }

    /** Privacy policy and terms open the web page screen with their title and address; with no page named, terms. */
    @Test
    public void privacyAndTermsOpenTheirPages() throws Exception {
        installThreeApps();
        MainActivity main = openOptions(launch());
        // The page opens in the same activity, so the title is read from main and the URL from the
        // shadow of its WebView.
        main.findViewById(R.id.privacyPolicyTxt).performClick();
        idle(500);
        assertEquals("Privacy Policy", title(main));
        assertEquals("http://apps.example/privacy.html", shadowOf((WebView) main.findViewById(R.id.Wv)).getLastLoadedUrl());

        // Goes back to options before tapping terms, because the privacy page replaced the options
        // view.
        openOptions(main).findViewById(R.id.termsTxt).performClick();
        idle(500);
        assertEquals("Terms of Service", title(main));
        assertEquals("http://apps.example/tos.html", shadowOf((WebView) main.findViewById(R.id.Wv)).getLastLoadedUrl());

        // Loading WebView_Fragment directly, with no page named, falls back to the terms page
        // title.
        AppDelegate.loadFragment(openOptions(main).getSupportFragmentManager(), new WebView_Fragment(), R.id.targetFrameLayout);
        idle(500);
        assertEquals("Terms of Service", title(main));
    }

    /** The FAQ lists each question with its answer. */
    @Test
    public void faqListsEachQuestionWithItsAnswer() throws Exception {
        installThreeApps();
        MainActivity main = openOptions(launch());
        // The FAQ rows are compared in order with the question and answer string arrays.
        main.findViewById(R.id.faqTxt).performClick();
        idle(500);
        assertEquals("FAQ", title(main));
        RecyclerView faq = main.findViewById(R.id.faqRv);
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.question)), rowTexts(faq, R.id.questionTxt));
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.answer)), rowTexts(faq, R.id.answerTxt));
    }

    /** The text views, edit texts and buttons of utils take the font the layout names. */
    @Test
    public void utilsViewsTakeTheFontFromAssets() throws Exception {
        installThreeApps();
        MainActivity main = launch();
        // Only the menu is opened, because the title, the search box and the recycle count button
        // are reached from the main screen.
        main.findViewById(R.id.menuImg).performClick();
        idle(500);
        // Each view's typeface must differ from the default and equal the one loaded from the
        // asset.
        Typeface font = Typeface.createFromAsset(app.getAssets(), "fonts/DejaVuSans.ttf");
        for (int id : new int[]{R.id.titleTxt, R.id.searchTxt, R.id.recycleCountBtn}) {
            Typeface typeface = ((TextView) main.findViewById(id)).getTypeface();
            assertNotEquals(Typeface.DEFAULT, typeface);
            assertEquals(font, typeface);
        }
    }

    /** SeparatorDecoration leaves a gap under each row and draws its line in it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void separatorLeavesAGapUnderEachRowAndDrawsInIt() {
        // A standalone list with three empty 50-pixel rows and a red separator, given 4 in dp as
        // the scaled gap below shows.
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.addItemDecoration(new SeparatorDecoration(app, Color.RED, 4));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Measures and lays out the list at exactly 100×300 so that all three rows exist without a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        // The 4 dp gap in pixels; at density 1 this is 4.
        int gap = Math.round(4 * app.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        // At density 1 the row tops are 0, 54 and 108; the pixel at row bottom plus half the gap
        // (for example 50 + 2 = 52) must be red, while the row's middle stays transparent because
        // the rows draw nothing.
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(i * (50 + gap), row.getTop());
            assertEquals(Color.RED, bitmap.getPixel(50, row.getBottom() + gap / 2));
            assertEquals(0, bitmap.getPixel(50, row.getTop() + 25));
        }
    }
}
