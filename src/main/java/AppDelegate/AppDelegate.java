/*
 * Stateless static helpers, except for one shared progress dialog; showDefaultProgreeDialog and
 * hideDefaultProgreeDialog must be called in pairs around a task. Both byte texts run through one
 * private formatter with a base of 1024 or 1000. Both storage readers share one StatFs reader that
 * returns [free, total]. loadFragment and loadFragmentWithTransition decide what back does: the
 * first empties the back stack and the second adds an entry, which is what MainActivity's back
 * handling counts. The notification helpers share one channel and one id.
 */
package AppDelegate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.AppsModel;

import uninstall.apps.uninstaller.R;
import uninstall.apps.uninstaller.SplashActivity;

/**
 * Static helpers shared by the screens: logging, byte and date texts, list sizes, storage figures,
 * files, screens, the progress dialog, toasts, snack bars, the keyboard, the system uninstaller
 * and the status-bar notification.
 */
public class AppDelegate {
    /**
     * Tag for every log line written through LogP and LogE.
     */
    public static final String TAG = "Uninstaller";
    /**
     * Id of the single notification channel; showNotification creates it on every call, and for an
     * existing id that only updates its name.
     */
    private static final String CHANNEL_ID = "status";
    /**
     * Shared by showNotification and hideNotification, so a cancel removes the notification that
     * was posted.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * At most one dialog is held, and it keeps the Context it was built with until it is hidden.
     */
    private static ProgressDialog progressDialog;

    public static void Log(String tag, String message) {
        // Concatenating with an empty string turns a null message into the text null instead of
        // handing null to the logger.
        android.util.Log.d(tag, "" + message);
    }

    public static void LogE(Exception e) {
        // getMessage is often null; the exception itself is passed on so that its stack trace is
        // logged too.
        android.util.Log.e(TAG, "" + e.getMessage(), e);
    }

    /**
     * Bytes as text in binary units, e.g. 1536 gives "1.5 KB".
     */
    public static String humanReadableByteCount(long bytes) {
        return byteCount(bytes, 1024);
    }

    private static String byteCount(long bytes, int unit) {
        // Below one unit the count is printed whole: 1023 with base 1024 gives 1023 B, and so does
        // any negative value.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of the unit that fits: 5,000,000 with base 1000 gives a log
        // ratio of 2.23, so exp is 2, the value is 5.0 and the letter at index 1 is M, giving 5.0
        // MB. The largest long reaches exp 6, the last letter, E.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * The size of the listed apps as the lists count it: internal plus external total.
     */
    public static long getTotalSizeInBytes(ArrayList<AppsModel> apps) {
        long total = 0;
        // An empty list gives 0; each app adds its internal total and its shared-storage total, so
        // 13 MB and 2 MB add 15 MB.
        for (AppsModel model : apps) {
            total += model.getTotalSize() + model.getExtotalSize();
        }
        return total;
    }

    /**
     * The size of internal storage (the data partition) as text.
     */
    public static String getTotalInternalMemorySize() {
        // Reads the data partition afresh on each call; getTotalBytes counts the whole partition,
        // used and free.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return humanReadableByteCount(stat.getTotalBytes());
    }

    public static String convertMillisToDate(long millis) {
        // A new formatter is made per call because SimpleDateFormat holds state while formatting
        // and must not be shared across threads. It follows the device's language and time zone,
        // so the same millis can print a different day on another device.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getCurrentDateTime() {
        // Twelve-hour clock with AM or PM, in the device's language and time zone.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date());
    }

    /**
     * The parts of text between the separators, empty parts left out: "/a/b.apk" gives [a, b.apk].
     */
    public static List<String> splitStringWithFormat(String text, String separator) {
        // Pattern.quote makes the separator literal, so "." splits on dots rather than on every
        // character. The result is copied into an ArrayList because the list from Arrays.asList is
        // fixed in size and removeAll would fail on it.
        List<String> parts = new ArrayList<>(Arrays.asList(text.split(java.util.regex.Pattern.quote(separator))));
        // split keeps a leading empty part and the empty parts between doubled separators; this
        // drops them all, and empty text gives an empty list.
        parts.removeAll(Arrays.asList(""));
        return parts;
    }

    /**
     * The key of the sort popup row for a sort type and order, as the rows store them: name gives
     * "az"/"za", size "sl"/"ls", date "new" for asc and "old" for desc.
     */
    public static String sortingTypeBeSelected(String type, String order) {
        // Any order other than asc, in any letter case, counts as descending.
        boolean asc = order.equalsIgnoreCase("asc");
        if (type.equalsIgnoreCase("name")) {
            return asc ? "az" : "za";
        } else if (type.equalsIgnoreCase("size")) {
            return asc ? "sl" : "ls";
        }
        // Every type other than name and size, unknown ones included, falls through to the date
        // keys: ("date", "desc") gives old.
        return asc ? "new" : "old";
    }

    public static void showDefaultProgreeDialog(Context context) {
        // Any dialog still showing is hidden first, so the static field never loses track of one.
        hideDefaultProgreeDialog();
        progressDialog = new ProgressDialog(context);
        // Not cancelable: back cannot close it, so only hideDefaultProgreeDialog ends it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe from any thread: a dialog dismissed off its own thread posts the dismissal to it.
     */
    public static void hideDefaultProgreeDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a second hide does nothing and the Context is released.
            progressDialog = null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyBoard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the system uninstaller to remove the package.
     */
    public static void uninstallApplication(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        // NEW_TASK lets a Context that is not an activity start the uninstaller; the outcome is
        // not reported back here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void LogP(String message) {
        Log(TAG, message);
    }

    /**
     * Bytes as text in the decimal units storage is sold in, e.g. 64000000000 gives "64.0 GB".
     */
    public static String humanReadableDecimalByteCount(long bytes) {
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
        // Callers must check for an empty list before reading index 0 or 1.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new ArrayList<>();
        }
        return statFs(Environment.getExternalStorageDirectory());
    }

    private static ArrayList<Long> statFs(File path) {
        StatFs stat = new StatFs(path.getPath());
        ArrayList<Long> details = new ArrayList<>();
        // getAvailableBytes counts only what the app may use, so it can be below the partition's
        // free blocks; callers index the list as free first, then total.
        details.add(stat.getAvailableBytes());
        details.add(stat.getTotalBytes());
        return details;
    }

    /**
     * The file's size in bytes, as humanReadableByteCount shows it.
     */
    public static Long getFileSizeInMb(String path) {
        // File.length gives 0 for a missing path rather than an error.
        return new File(path).length();
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // listFiles returns null for a plain file or for a folder it cannot read, so such a node
        // is only deleted.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children go first because a folder must be empty before it can be deleted; a failed
        // delete returns false, which is ignored.
        fileOrDirectory.delete();
    }

    /**
     * Replaces the screen in the container, clearing what back would return to: a screen chosen
     * in the menu stands alone. Both helpers allow reordering, so the pop runs with the replace and
     * the screen popped to is not created again on the way.
     */
    public static void loadFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // A null name with INCLUSIVE pops every entry, so afterwards back goes to MainActivity's
        // exit prompt.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().setReorderingAllowed(true).replace(containerId, fragment).commit();
    }

    /**
     * Slides the screen in over the current one, which back returns to.
     */
    public static void loadFragmentWithTransition(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // The four animations are enter and exit, then the reverse pair used when back pops this
        // entry.
        fragmentManager.beginTransaction().setReorderingAllowed(true)
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void showSnackBar(Context context, String message, View view) {
        // The Snackbar looks up its parent from view, so view must be attached to a window.
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A lasting status-bar notification that opens the app.
     */
    public static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance shows the notification without sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // A tap starts SplashActivity, which picks the next screen; FLAG_IMMUTABLE is required for
        // a PendingIntent on Android 12 and later.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps it from being swiped away, so only hideNotification removes it.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        // Posting under the same id replaces the earlier notification instead of adding another.
        manager.notify(NOTIFICATION_ID, notification);
    }

    public static void hideNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
