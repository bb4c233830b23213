/*
 * Drives the app's data: on a fresh start it rebuilds AppController's shared list from the package
 * manager on the main thread. It then measures every app's sizes on one background thread, writing
 * into the same model objects the screens already hold. The tabs are loaded as the root screen.
 * Back either pops a screen added with loadFragmentWithTransition or asks whether to exit.
 */
package uninstall.apps.uninstaller;

import AppDelegate.AppDelegate;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import fragments.tab_host_view_2;
import model.AppsModel;

import org.apache.commons.io.FileUtils;

import utils.AlertBoxes;
import utils.AppHelper;
import utils.Prefs;

/**
 * The main screen: the shared toolbar, footer and the container the screens are loaded into. It
 * reads the installed apps when it starts and opens on the tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static reference to the latest instance, set in onCreate.
     */
    public static MainActivity parentObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new Prefs(this);
        parentObj = this;
        // Only a fresh start reads the apps and loads the tabs; after recreation the fragment
        // manager restores the screens and the static list is not read again.
        if (savedInstanceState == null) {
            updateInstalledAppData();
            AppDelegate.loadFragment(getSupportFragmentManager(), new tab_host_view_2(), R.id.targetFrameLayout);
        }
    }

    /**
     * Fills AppController.appsModelArrayList from the package manager, then the sizes off the main
     * thread; each app is marked sizeCalculated once its sizes are in, and the tabs show them as
     * they refresh.
     */
    public void updateInstalledAppData() {
        PackageManager packageManager = getPackageManager();
        final ArrayList<AppsModel> apps = new ArrayList<>();
        // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            ApplicationInfo info = packageInfo.applicationInfo;
            // Entries without application info are skipped.
            if (info == null) {
                continue;
            }
            AppsModel model = new AppsModel();
            model.setAppName(info.loadLabel(packageManager).toString());
            model.setPackageName(packageInfo.packageName);
            model.setVersionName(packageInfo.versionName);
            model.setVersionCode(String.valueOf(packageInfo.versionCode));
            model.setFirstInstallTime(packageInfo.firstInstallTime);
            model.setLastUpdateTime(packageInfo.lastUpdateTime);
            model.setFilePath(info.sourceDir);
            model.setSystemApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            model.setEnable(info.enabled);
            // Null when a package requests no permission; the model then keeps its empty list.
            if (packageInfo.requestedPermissions != null) {
                model.setPermissions(new ArrayList<>(Arrays.asList(packageInfo.requestedPermissions)));
            }
            model.setBitmap(AppHelper.getBitmap(this, packageInfo.packageName));
            apps.add(model);
        }
        // Cleared and refilled rather than replaced, so code holding this list object sees the new
        // contents.
        AppController.appsModelArrayList.clear();
        AppController.appsModelArrayList.addAll(apps);

        final StorageStatsManager statsManager = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
        // One thread measures the apps in turn, so sizes appear app by app; it walks the local
        // list, whose models are the ones just put into the shared list.
        new Thread() {
            @Override
            public void run() {
                File shared = Environment.getExternalStorageDirectory();
                for (AppsModel model : apps) {
                    try {
                        // Internal sizes for this user on the default volume. A failure is only
                        // logged and leaves them 0, while the shared-storage sizes below are still
                        // measured and the app is still marked.
                        StorageStats stats = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, model.getPackageName(), Process.myUserHandle());
                        // The data figure includes the cache.
                        model.setCodeSize(stats.getAppBytes());
                        // For code 10 MB, data 3 MB and cache 1 MB this gives data 2 MB, cache 1
                        // MB and total 13 MB.
                        model.setDataSize(stats.getDataBytes() - stats.getCacheBytes());
                        model.setCacheSize(stats.getCacheBytes());
                        model.setTotalSize(stats.getAppBytes() + stats.getDataBytes());
                    } catch (Exception e) {
                        AppDelegate.LogE(e);
                    }
                    // Shared-storage data lives in Android/data/<package>, with its cache folder
                    // inside it, so the cache is taken out of the data figure.
                    File data = new File(shared, "Android/data/" + model.getPackageName());
                    long exCache = sizeOf(new File(data, "cache"));
                    model.setExcacheSize(exCache);
                    model.setExdataSize(sizeOf(data) - exCache);
                    // The obb folder counts as shared-storage code.
                    model.setExcodeSize(sizeOf(new File(shared, "Android/obb/" + model.getPackageName())));
                    model.setExtotalSize(model.getExcacheSize() + model.getExdataSize() + model.getExcodeSize());
                    // Set last, after all eight sizes, because the flag means the figures are
                    // complete.
                    model.setSizeCalculated(true);
                }
            }
        }.start();
    }

    private static long sizeOf(File file) {
        // FileUtils.sizeOf fails on a missing path, so an absent folder counts as 0; a folder is
        // summed over all of its files.
        return file.exists() ? FileUtils.sizeOf(file) : 0;
    }

    /**
     * Back returns to the screen the menu was opened from; with nothing to go back to it asks
     * whether to leave.
     */
    @Override
    public void onBackPressed() {
        // Entries come only from loadFragmentWithTransition; loadFragment leaves none.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        AlertBoxes.showExitAlert(this, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity closes only on confirmation.
                finish();
            }
        });
    }
}
