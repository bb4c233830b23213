/*
 * Base for Robolectric tests of the whole app. The setup before each test resets the statics that
 * outlive a test, mounts shared storage and registers fake StatFs figures. install puts a package
 * into the shadow package manager and its sizes into the shadow storage stats service, in the form
 * MainActivity reads them. launch and startMain drive the real splash and main screens, wait for
 * MainActivity's size thread by polling sizeCalculated, and then idle the main looper so the tabs
 * refresh.
 */
package uninstall.apps.uninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import database.DBAdapter;
import model.AppsModel;

/**
 * The host for the app's tests: installed packages, their sizes and the storage figures are
 * given through Robolectric, the app is started from its launcher, and the static state the app
 * keeps between screens is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Binary megabyte, 1,048,576 bytes, the step humanReadableByteCount uses.
     */
    protected static final long MB = 1024 * 1024;
    protected android.app.Application app;

    @Before
    public void setUpHost() throws Exception {
        // Fixes the month names and AM/PM in the date texts, which follow the default locale.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        // The shared app list is static and would otherwise carry apps into the next test.
        AppController.appsModelArrayList.clear();
        // Statics are set by reflection through the class name, which reaches private fields; a
        // renamed field makes every test fail here in setup.
        setStatic("fragments.tab_host_view_2", "isSearchEnable", false);
        // My apps starts sorted by date ascending, and the other tabs below start sorted by name
        // ascending.
        setStatic("fragments.MyAppsFragment", "defualtByWhichType", "date");
        setStatic("fragments.MyAppsFragment", "byWhichOrder", "asc");
        setStatic("fragments.MyAppsFragment", "totalBytes", 0L);
        setStatic("fragments.MyAppsFragment", "tempFilePathOfExtractedApk", null);
        setStatic("fragments.MyAppsFragment", "packageToUnsinstall", null);
        setStatic("fragments.AllAppFragment", "tempFilePathOfExtractedApk", null);
        setStatic("fragments.AllAppFragment", "packageToUnsinstall", null);
        for (String tab : new String[]{"SystemAppFragment", "AllAppFragment", "DisabledAppsFragment"}) {
            setStatic("fragments." + tab, "defualtByWhichType", "name");
            setStatic("fragments." + tab, "byWhichOrder", "asc");
        }
        setStatic("fragments.DisabledAppsFragment", "hasMovedToSetting", false);
        setStatic("fragments.Menu_Fragment", "isOptionSelected", false);
        // Mounted so that getSdCardDetails returns figures instead of an empty list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Block counts for total, free and available: internal storage is a quarter free and
        // shared storage three quarters free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8000, 2000, 2000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 3000, 3000);
    }

    /**
     * Throws when the class or field is missing, failing the test that called it.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Installs a package whose APK (apkBytes long) lies in the app's files, with its internal
     * sizes given to the storage stats service.
     */
    protected PackageInfo install(String packageName, String label, boolean system, boolean enabled,
                                  long firstInstallTime, long code, long data, long cache) throws IOException {
        // Each APK file holds 2048 zero bytes, so its file size shows as 2.0 KB.
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // nonLocalizedLabel is what loadLabel returns, so it becomes the app name shown.
        info.nonLocalizedLabel = label;
        // MainActivity turns this flag into systemApp.
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.enabled = enabled;
        info.sourceDir = apk.getAbsolutePath();
        info.publicSourceDir = apk.getAbsolutePath();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.firstInstallTime = firstInstallTime;
        packageInfo.lastUpdateTime = firstInstallTime;
        packageInfo.requestedPermissions = new String[]{"android.permission.INTERNET"};
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        // Stats data includes the cache, and MainActivity subtracts it again, so data 2 MB and
        // cache 1 MB show as 2 MB and 1 MB, with a total of code plus 3 MB.
        stats.dataBytes = data + cache;
        stats.cacheBytes = cache;
        // Keyed by volume, package and user, the same three MainActivity queries with, so it finds
        // these figures.
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
        return packageInfo;
    }

    /** Two user apps and a system app. */
    protected void installThreeApps() throws IOException {
        // Internal totals come to 13 MB, 26 MB and 30 MB; by install time ascending the order is
        // Gamma (500), Alpha (1000), Beta (2000).
        install("com.example.alpha", "Alpha", false, true, 1000, 10 * MB, 2 * MB, MB);
        install("com.example.beta", "Beta", false, true, 2000, 20 * MB, 4 * MB, 2 * MB);
        install("com.android.gamma", "Gamma", true, true, 500, 30 * MB, 0, 0);
    }

    protected void idle(long millis) {
        // Advances the main looper's clock and runs the tasks posted up to then, delayed ones
        // included; background threads are not affected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the app from its launcher on a second run (tutorial seen) and returns the main screen
     * once the app sizes are in and shown.
     */
    protected MainActivity launch() throws InterruptedException {
        // Stores the tutorial as seen so the splash starts MainActivity; commit writes
        // synchronously, before the splash reads.
        app.getSharedPreferences("safeuninstaller", 0).edit().putBoolean("tutorial_status", false).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash delay pass so its Runnable starts the next activity.
        idle(500);
        // The intent the splash started with is replayed into a real MainActivity.
        return startMain(shadowOf(splash).getNextStartedActivity());
    }

    protected MainActivity startMain(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The size thread runs for real, so the wait uses the wall clock, up to 10 seconds; after
        // that the test goes on with whatever sizes are in.
        long end = System.currentTimeMillis() + 10000;
        while (!allSized() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Then the main looper runs what the screens posted, so their lists show the sizes.
        idle(2500);
        return main;
    }

    private boolean allSized() {
        // Iterates over a copy because the list may be refilled while polling; an empty list
        // counts as all sized.
        for (AppsModel model : new ArrayList<>(AppController.appsModelArrayList)) {
            if (!model.isSizeCalculated()) {
                return false;
            }
        }
        return true;
    }

    /** The packages recorded in the uninstalled history, or else in the recycle bin. */
    protected List<String> packagesIn(boolean uninstalled) {
        // Opened and closed on each call, so every check reads what the app last wrote.
        DBAdapter db = new DBAdapter(app).open();
        List<String> packages = new ArrayList<>();
        for (AppsModel m : uninstalled ? db.getAllUninstalledAppsList() : db.getAllSaveAppsList()) {
            packages.add(m.getPackageName());
        }
        db.close();
        return packages;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out tall enough to bind every row. */
    protected static RecyclerView layOut(RecyclerView list) {
        // A RecyclerView binds only the rows that fit, so a height of 20000 pixels makes room for
        // every row of a test list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The text of the given view in each row of a list, in order. */
    protected static List<String> rowTexts(RecyclerView list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children come in layout order; every row must contain a TextView with textId.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
