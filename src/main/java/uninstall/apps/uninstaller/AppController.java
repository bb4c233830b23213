/*
 * Holds process-wide state the screens share: one static app list that MainActivity refills and
 * the screens read, and one static receiver that an option registers. onCreate sets up the
 * preferences before applying night mode, because applyNightMode reads them through the static
 * getters of Prefs.
 */
package uninstall.apps.uninstaller;

import AppDelegate.AppDelegate;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import java.util.ArrayList;

import fragments.tab_host_view_2;
import model.AppsModel;
import utils.AlertBoxes;
import utils.Prefs;

/**
 * The application: holds the installed apps every tab reads, the low-storage receiver the
 * reminder option registers, and applies the saved night mode at start.
 */
public class AppController extends Application {

    /**
     * Filled by MainActivity.updateInstalledAppData; the tabs read it and the uninstalls remove
     * from it.
     */
    public static ArrayList<AppsModel> appsModelArrayList = new ArrayList<>();

    /**
     * Warns of low device storage with the memory-low dialog; "now" opens the apps list.
     */
    public static BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Any other broadcast delivered to this receiver is ignored.
            if (!Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
                return;
            }
            AlertBoxes.showSingleButtonAlert(context, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an activity has a fragment manager; when the receiver was registered on
                    // any other Context, the list is not loaded.
                    if (context instanceof FragmentActivity) {
                        // loadFragment clears the back stack, so back from the list goes to the
                        // exit prompt.
                        AppDelegate.loadFragment(((FragmentActivity) context).getSupportFragmentManager(), new tab_host_view_2(), R.id.targetFrameLayout);
                    }
                }
            });
        }
    };

    /**
     * True when the permission is held; otherwise asks for it and returns false.
     */
    public static boolean isPermissionGranted(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult under requestCode,
        // so a caller that gets false must act there.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Prefs is set up with the application before applyNightMode reads it.
        new Prefs(this);
        applyNightMode();
    }

    /**
     * Applies the saved night mode: automatic when that is on, else the manual night flag.
     */
    public static void applyNightMode() {
        // Automatic mode wins over the manual flag when both are stored as on.
        if (Prefs.getNightModeAutoStatus()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        } else if (Prefs.getNightModeStatus()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
