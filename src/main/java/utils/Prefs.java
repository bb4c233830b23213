/*
 * Keeps app settings in one private SharedPreferences file named by Tags.MyPREFERENCES and exposes
 * a typed static getter and setter for each setting. The constructor or getInstance must run
 * first, since every static accessor reads the static pref field they fill; calling one earlier
 * throws a NullPointerException. Getters log the value they read through AppDelegate and fall back
 * to a per-key default when the key is absent. Setters each write one key through a fresh editor
 * stored in the shared edit field and commit it at once, and clearUser wipes the whole file so
 * later reads return the defaults.
 */
package utils;

import AppDelegate.AppDelegate;

import Constants.Tags;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Last instance built by the constructor; getInstance hands it back instead of building
     * another.
     */
    public static Prefs prefs;
    /**
     * Backing store shared by all static accessors; null until the constructor or getInstance
     * runs.
     */
    public static SharedPreferences pref;
    /**
     * Shared only as a field; each writer replaces it with a new editor from pref before writing.
     */
    public static SharedPreferences.Editor edit;


    /**
     * Constructing also replaces the static pref, so a later instance made with another context
     * rebinds every static accessor.
     */
    public Prefs(Context context) {
        prefs = this;
        pref = context.getSharedPreferences(Tags.MyPREFERENCES, Context.MODE_PRIVATE);
    }


    /**
     * @param context - context of some sort
     * @return the instance
     */
    public static synchronized Prefs getInstance(Context context) {
        // Returns the object the constructor last stored in prefs, constructing one (which also
        // fills pref) if none has been yet.
        if (pref == null) {
            pref = Prefs.initInstance(context);
        }
        return prefs != null ? prefs : new Prefs(context);
    }
    /**
     * initializes the {@link SharedPreferences}
     *
     * @param context - context of some sort
     * @return - instance of the {@link SharedPreferences}
     */
    public static synchronized SharedPreferences initInstance(Context context) {
        // Same file name and mode as the constructor uses, so both paths read and write one store.
        return context.getSharedPreferences(Tags.MyPREFERENCES, Context.MODE_PRIVATE);
    }
    public void clearUser() {
        // Removes every key in the file, not just user data; afterwards getTutorialStatus and
        // getRateNowStatus read true and the other getters false or 0.
        edit = pref.edit();
        edit.clear();
        edit.commit();
        AppDelegate.LogP("clearUser = true");
    }

    public static boolean getTutorialStatus() {
        // Defaults to true when the key is unset, so a fresh or cleared store reports true here.
        boolean status = pref.getBoolean(Tags.TUTORIAL_STATUS, true);
        AppDelegate.Log(Tags.TUTORIAL_STATUS , "" + status);
        return status;
    }
    public static boolean getNotificationStatus() {
        boolean status = pref.getBoolean(Tags.NOTIFICATION_STATUS, false);
        AppDelegate.Log(Tags.NOTIFICATION_STATUS, "" + status);
        return status;
    }
    public static boolean getNightModeStatus() {
        boolean status = pref.getBoolean(Tags.NIGHT_MODE, false);
        AppDelegate.Log(Tags.NIGHT_MODE, "" + status);
        return status;
    }
    public static boolean getNightModeAutoStatus() {
        boolean status = pref.getBoolean(Tags.NIGHT_MODE_AUTO, false);
        AppDelegate.Log(Tags.NIGHT_MODE_AUTO, "" + status);
        return status;
    }

    public static boolean getRateNowStatus() {
        // Like the tutorial flag, this defaults to true rather than false when the key is missing.
        boolean status = pref.getBoolean(Tags.RATE_NOW, true);
        AppDelegate.Log(Tags.RATE_NOW, "" + status);
        return status;
    }
    public static boolean getBatteryNotifyStatus() {
        boolean status = pref.getBoolean(Tags.NOTIFY_BATTERY_LOW, false);
        AppDelegate.Log(Tags.NOTIFY_BATTERY_LOW, "" + status);
        return status;
    }
    public static boolean getBackUpStatus() {
        boolean status = pref.getBoolean(Tags.SAVE_APK_BEFORE_UNINSTALL, false);
        AppDelegate.Log(Tags.SAVE_APK_BEFORE_UNINSTALL, "" + status);
        return status;
    }

    public static int getRateNowStatusCount() {
        // Reads 0 when nothing was stored; setRateNowStatusCount is the only writer of this key
        // here.
        int count = pref.getInt(Tags.COUNT_OF_RATE_ALERT, 0);
        AppDelegate.Log(Tags.COUNT_OF_RATE_ALERT, "" + count);
        return count;
    }

    public static long getReviewReminderTime() {
        // Returns 0 when no time was stored; the unit is whatever was passed to
        // setReviewReminderTime.
        long time = pref.getLong(Tags.REVIEW_REMINDER_TIME, 0);
        AppDelegate.Log(Tags.REVIEW_REMINDER_TIME, "" + time);
        return time;
    }

    public static boolean getShowMoreStatus() {
        boolean status = pref.getBoolean(Tags.SHOW_MORE, false);
        AppDelegate.Log(Tags.SHOW_MORE, "" + status);
        return status;
    }

    public static void setTutorialStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.TUTORIAL_STATUS, status);
        // commit writes the change to storage before returning, so the calling thread waits for
        // the write.
        edit.commit();
    }
    public static void setNotificationStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.NOTIFICATION_STATUS, status);
        edit.commit();
    }
    public static void setBatteryNotifyStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.NOTIFY_BATTERY_LOW, status);
        edit.commit();
    }
    public static void setBackUpStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.SAVE_APK_BEFORE_UNINSTALL, status);
        edit.commit();
    }
    public static void setNightModeStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.NIGHT_MODE, status);
        edit.commit();
    }
    public static void setNightModeAutoStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.NIGHT_MODE_AUTO, status);
        edit.commit();
    }

    public static void setShowMoreStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.SHOW_MORE, status);
        edit.commit();
    }

    public static void setRateNowStatus(boolean status) {
        edit = pref.edit();
        edit.putBoolean(Tags.RATE_NOW, status);
        edit.commit();
    }
    public static void setReviewReminderTime(long l) {
        edit = pref.edit();
        // Stored with putLong, so the full 64-bit value is kept and read back unchanged by
        // getReviewReminderTime.
        edit.putLong(Tags.REVIEW_REMINDER_TIME, l);
        edit.commit();
    }

    public static void setRateNowStatusCount(int count) {
        edit = pref.edit();
        // Overwrites rather than adds to the stored count, so incrementing means reading
        // getRateNowStatusCount and writing back the sum.
        edit.putInt(Tags.COUNT_OF_RATE_ALERT, count);
        edit.commit();
    }
}
