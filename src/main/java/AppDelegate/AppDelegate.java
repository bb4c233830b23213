package AppDelegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.AppsModel;

/**
 * Static helpers shared by the screens: logging, byte and date texts, list sizes, the progress
 * dialog, toasts, the keyboard and the system uninstaller. AppDelegate_2 adds the rest.
 */
public class AppDelegate {
    public static final String TAG = "Uninstaller";
    private static ProgressDialog progressDialog;

    public static void Log(String tag, String message) {
        android.util.Log.d(tag, "" + message);
    }

    public static void LogE(Exception e) {
        android.util.Log.e(TAG, "" + e.getMessage(), e);
    }

    /**
     * Bytes as text in binary units, e.g. 1536 gives "1.5 KB".
     */
    public static String humanReadableByteCount(long bytes) {
        return byteCount(bytes, 1024);
    }

    static String byteCount(long bytes, int unit) {
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * The size of the listed apps as the lists count it: internal plus external total.
     */
    public static long getTotalSizeInBytes(ArrayList<AppsModel> apps) {
        long total = 0;
        for (AppsModel model : apps) {
            total += model.getTotalSize() + model.getExtotalSize();
        }
        return total;
    }

    /**
     * The size of internal storage (the data partition) as text.
     */
    public static String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return humanReadableByteCount(stat.getTotalBytes());
    }

    public static String convertMillisToDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date());
    }

    /**
     * The parts of text between the separators, empty parts left out: "/a/b.apk" gives [a, b.apk].
     */
    public static List<String> splitStringWithFormat(String text, String separator) {
        List<String> parts = new ArrayList<>(Arrays.asList(text.split(java.util.regex.Pattern.quote(separator))));
        parts.removeAll(Arrays.asList(""));
        return parts;
    }

    /**
     * The key of the sort popup row for a sort type and order, as the rows store them: name gives
     * "az"/"za", size "sl"/"ls", date "new" for asc and "old" for desc.
     */
    public static String sortingTypeBeSelected(String type, String order) {
        boolean asc = order.equalsIgnoreCase("asc");
        if (type.equalsIgnoreCase("name")) {
            return asc ? "az" : "za";
        } else if (type.equalsIgnoreCase("size")) {
            return asc ? "sl" : "ls";
        }
        return asc ? "new" : "old";
    }

    public static void showDefaultProgreeDialog(Context context) {
        hideDefaultProgreeDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe from any thread: a dialog dismissed off its own thread posts the dismissal to it.
     */
    public static void hideDefaultProgreeDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyBoard(Activity activity) {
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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
