package AppDelegate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import uninstall.apps.uninstaller.R;
import uninstall.apps.uninstaller.SplashActivity;

/**
 * The second half of the static helpers: storage figures, files, screens, snack bars and the
 * status-bar notification. Everything of AppDelegate is reached under this name too.
 */
public class AppDelegate_2 extends AppDelegate {
    private static final String CHANNEL_ID = "status";
    private static final int NOTIFICATION_ID = 1;

    public static void LogP(String message) {
        Log(TAG, message);
    }

    /**
     * Bytes as text in the decimal units storage is sold in, e.g. 64000000000 gives "64.0 GB".
     */
    public static String humanReadableByteCount2(long bytes) {
        return byteCount(bytes, 1000);
    }

    /**
     * Internal storage as [free, total] in bytes.
     */
    public static ArrayList<Long> getMemoryDetails() {
        return statFs(Environment.getDataDirectory());
    }

    /**
     * Shared (external) storage as [free, total] in bytes; empty when none is mounted.
     */
    public static ArrayList<Long> getSdCardDetails() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new ArrayList<>();
        }
        return statFs(Environment.getExternalStorageDirectory());
    }

    private static ArrayList<Long> statFs(File path) {
        StatFs stat = new StatFs(path.getPath());
        ArrayList<Long> details = new ArrayList<>();
        details.add(stat.getAvailableBytes());
        details.add(stat.getTotalBytes());
        return details;
    }

    /**
     * The file's size in bytes, as humanReadableByteCount shows it.
     */
    public static Long getFileSizeInMb(String path) {
        return new File(path).length();
    }

    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Replaces the screen in the container, clearing what back would return to: a screen chosen
     * in the menu stands alone. Both helpers allow reordering, so the pop runs with the replace and
     * the screen popped to is not created again on the way.
     */
    public static void loadFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().setReorderingAllowed(true).replace(containerId, fragment).commit();
    }

    /**
     * Slides the screen in over the current one, which back returns to.
     */
    public static void loadFragmentWithTransition(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().setReorderingAllowed(true)
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void showSnackBar(Context context, String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A lasting status-bar notification that opens the app.
     */
    public static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public static void hideNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
