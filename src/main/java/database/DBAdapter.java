/*
 * Stores two lists of app records in one SQLite file, saved apps and uninstalled apps, each row
 * holding names, versions, install and update times, size and a PNG icon blob. A DBAdapter wraps a
 * SQLiteOpenHelper, and open() must run before any query or write, since it fills the static db
 * handle that every other method uses. Writes turn an AppsModel into ContentValues and compress
 * its bitmap to PNG bytes. Reads walk a cursor back into AppsModel objects, parsing the text times
 * and size into longs and decoding the icon. Adding an uninstalled app whose package is already
 * stored only refreshes its uninstall time through updateProgramData.
 */
package database;

import AppDelegate.AppDelegate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import model.AppsModel;

public class DBAdapter {

    private static final String TAG = "DBAdapter";
    private static final String DATABASE_NAME = "saveuninstaller.db";
    /**
     * Raising this version makes onUpgrade drop both tables, so every stored row is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String ID = "id";
    private static final String APP_NAME = "appName";
    private static final String PACKAGE_NAME = "packageName";
    private static final String FILE_PATH = "filePath";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String FIRST_INSTALLED_TIME = "firstInstallTime";
    private static final String LAST_UPDATE_TIME = "lastUpdateTime";
    /**
     * Only the uninstalled table has this column; the saved table leaves it out.
     */
    private static final String UNINSTALL_TIME = "uninstall_time";
    private static final String IMAGE_ICON = "app_icon";
    private static final String APP_SIZE = "app_size";

    public static final String UNINSTALLED_TABLE = "uninstalled_apps";
    /**
     * Apart from the id and the icon BLOB, every column is TEXT, so numeric times and sizes come
     * back as strings and the read methods parse them.
     */
    private static final String uninstalled_table = "CREATE TABLE " + UNINSTALLED_TABLE + " (" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + APP_NAME + " TEXT," + PACKAGE_NAME + " TEXT," + FILE_PATH
            + " TEXT," + VERSION_NAME + " TEXT," + VERSION_CODE + " TEXT,"
            + FIRST_INSTALLED_TIME + " TEXT," + LAST_UPDATE_TIME + " TEXT,"
            + UNINSTALL_TIME + " TEXT," + APP_SIZE + " TEXT,"
            + IMAGE_ICON + " BLOB);";

    public static final String SAVED_TABLE = "saved_apps";
    private static final String saved_table = "CREATE TABLE " + SAVED_TABLE + " (" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + APP_NAME + " TEXT," + PACKAGE_NAME + " TEXT," + FILE_PATH
            + " TEXT," + VERSION_NAME + " TEXT," + VERSION_CODE + " TEXT,"
            + FIRST_INSTALLED_TIME + " TEXT," + LAST_UPDATE_TIME + " TEXT,"
            + APP_SIZE + " TEXT," + IMAGE_ICON + " BLOB);";

    /**
     * Static, so every DBAdapter instance shares it and the last open() call decides which handle
     * is used; it stays null until open() has run.
     */
    private static SQLiteDatabase db;
    private DatabaseHelper DBHelper;
    private final Context context;

    /**
     * Only builds the helper; no database file is opened or created until open() is called.
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(uninstalled_table);
            db.execSQL(saved_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to " + newVersion
                    + ", which will destroy all old data");
            // Both tables are dropped before onCreate rebuilds them, so an upgrade keeps no saved
            // or uninstalled rows.
            db.execSQL("DROP TABLE IF EXISTS " + UNINSTALLED_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SAVED_TABLE);
            onCreate(db);
        }
    }

    public void close() {
        // After this, open() must be called again before any method that uses db.
        DBHelper.close();
    }

    public void deleteAppEntry(String packageName) {
        String delete = "delete  from " + SAVED_TABLE + " where " + PACKAGE_NAME
                + "=?";
        // Removes every saved row with this package and leaves the uninstalled table alone;
        // String.valueOf turns a null name into the text "null", which is then matched literally.
        db.execSQL(delete, new Object[]{String.valueOf(packageName)});
    }

    public void deleteSavedApkTable() {
        // Empties the saved table but keeps its schema; uninstalled rows are untouched.
        String delete = "delete from " + SAVED_TABLE;
        db.execSQL(delete);
    }

    public void dropDatabase() {
        // Deletes the whole database file, both tables included.
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns one model per saved row in cursor order, or an empty list when the table has no
     * rows.
     */
    public ArrayList<AppsModel> getAllSaveAppsList() {
        ArrayList<AppsModel> arrayList = new ArrayList<>();
        String selectQuery = "select * from " + SAVED_TABLE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    AppsModel appsModel = new AppsModel();
                    appsModel.setAppName(cursor.getString(cursor
                            .getColumnIndex(APP_NAME)));
                    appsModel
                            .setPackageName(cursor.getString(cursor
                                    .getColumnIndex(PACKAGE_NAME)));
                    appsModel.setFilePath(cursor.getString(cursor
                            .getColumnIndex(FILE_PATH)));
                    appsModel
                            .setVersionName(cursor.getString(cursor
                                    .getColumnIndex(VERSION_NAME)));
                    appsModel
                            .setVersionCode(cursor.getString(cursor
                                    .getColumnIndex(VERSION_CODE)));
                    // The times are stored as text, so they are parsed back; text that is not a
                    // whole number throws NumberFormatException, which the SQLException handler
                    // below does not catch.
                    appsModel.setFirstInstallTime(Long.parseLong(cursor
                            .getString(cursor
                                    .getColumnIndex(FIRST_INSTALLED_TIME))));
                    appsModel.setLastUpdateTime(Long.parseLong(cursor
                            .getString(cursor
                                    .getColumnIndex(LAST_UPDATE_TIME))));
                    // Parsed as a double and cut to a long, so text such as "1536.0" gives 1536
                    // and "1536.7" also gives 1536.
                    appsModel.setTotalSize((long) Double.parseDouble(cursor
                            .getString(cursor.getColumnIndex(APP_SIZE))));
                    byte[] byteArray = cursor.getBlob(cursor.getColumnIndex(IMAGE_ICON));
                    Bitmap icon_image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    appsModel.setBitmap(icon_image);

                    arrayList.add(appsModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Closed after the try so the cursor is released even when a SQLException was caught.
        cursor.close();

        return arrayList;
    }

    /**
     * Reads the uninstalled table the same way as the saved list, plus the uninstall time, which
     * is kept as the stored string.
     */
    public ArrayList<AppsModel> getAllUninstalledAppsList() {
        ArrayList<AppsModel> arrayList = new ArrayList<>();
        String selectQuery = "select * from " + UNINSTALLED_TABLE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    AppsModel appsModel = new AppsModel();
                    appsModel.setAppName(cursor.getString(cursor.getColumnIndex(APP_NAME)));
                    appsModel.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                    appsModel.setFilePath(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
                    appsModel.setVersionName(cursor.getString(cursor.getColumnIndex(VERSION_NAME)));
                    appsModel.setVersionCode(cursor.getString(cursor.getColumnIndex(VERSION_CODE)));
                    appsModel.setFirstInstallTime(Long.parseLong(cursor
                            .getString(cursor.getColumnIndex(FIRST_INSTALLED_TIME))));
                    appsModel.setLastUpdateTime(Long.parseLong(cursor.getString(cursor
                            .getColumnIndex(LAST_UPDATE_TIME))));
                    appsModel.setTotalSize((long) Double.parseDouble(cursor.getString(cursor
                            .getColumnIndex(APP_SIZE))));
                    // Rows written by insertUninstalledApp have no uninstall time, so getString
                    // gives null here for them.
                    appsModel.setUninstallTime(cursor.getString(cursor
                            .getColumnIndex(UNINSTALL_TIME)));
                    byte[] byteArray = cursor.getBlob(cursor.getColumnIndex(IMAGE_ICON));
                    Bitmap icon_image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    appsModel.setBitmap(icon_image);

                    arrayList.add(appsModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        cursor.close();

        return arrayList;
    }

    /**
     * Inserts only when no saved row has this package, so a duplicate call does nothing; the
     * filePath argument is stored in place of the model's own path.
     */
    public void insertSaveApp(AppsModel appsModel, String filePath) {
        ContentValues contentValues = new ContentValues();
        String sel = "select * from " + SAVED_TABLE
                + " where " + PACKAGE_NAME + "=?";
        Cursor c = db.rawQuery(sel, new String[]{String.valueOf(appsModel.getPackageName())});
        if (c.getCount() == 0) {
            try {
                contentValues.put(APP_NAME, appsModel.getAppName());
                contentValues.put(PACKAGE_NAME, appsModel.getPackageName());
                contentValues.put(FILE_PATH, filePath);
                contentValues.put(VERSION_NAME, appsModel.getVersionName());
                contentValues.put(VERSION_CODE, appsModel.getVersionCode());
                contentValues.put(FIRST_INSTALLED_TIME,
                        appsModel.getFirstInstallTime());
                contentValues.put(LAST_UPDATE_TIME, appsModel.getLastUpdateTime());
                contentValues.put(APP_SIZE, appsModel.getTotalSize());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect; a model without a bitmap
                // throws here and the catch below skips the insert.
                appsModel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                contentValues.put(IMAGE_ICON, byteArray);
                db.insert(SAVED_TABLE, null, contentValues);
            } catch (Exception e) {
                // Any failure while building or inserting the row is only printed, and the caller
                // gets no signal.
                e.printStackTrace();
            }
        }
        c.close();
    }

    /**
     * Returns the new row id when a row is added, 0 when the package already existed or an
     * exception was caught, and the -1 that db.insert gives on its own failure.
     */
    public long insertSingleUninstalledApp(AppsModel appsModel) {
        ContentValues contentValues = new ContentValues();
        long rowID = 0;
        String sel = "select * from " + UNINSTALLED_TABLE
                + " where " + PACKAGE_NAME + "=?";
        Cursor c = db.rawQuery(sel, new String[]{String.valueOf(appsModel.getPackageName())});
        if (c.getCount() == 0) {
            try {
                contentValues.put(APP_NAME, appsModel.getAppName());
                contentValues.put(PACKAGE_NAME, appsModel.getPackageName());
                // Uninstalled rows written here carry an empty file path rather than the model's
                // path.
                contentValues.put(FILE_PATH, "");
                contentValues.put(VERSION_NAME, appsModel.getVersionName());
                contentValues.put(VERSION_CODE, appsModel.getVersionCode());
                contentValues.put(FIRST_INSTALLED_TIME, appsModel.getFirstInstallTime());
                contentValues.put(LAST_UPDATE_TIME, appsModel.getLastUpdateTime());
                contentValues.put(APP_SIZE, appsModel.getTotalSize());
                // The uninstall time is whatever text AppDelegate.getCurrentDateTime returns,
                // stored as given and read back as a string.
                contentValues.put(UNINSTALL_TIME, AppDelegate.getCurrentDateTime());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                appsModel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                contentValues.put(IMAGE_ICON, byteArray);
                rowID = db.insert(UNINSTALLED_TABLE, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An existing row keeps all its data except the uninstall time, which is refreshed.
            updateProgramData(appsModel);
        }
        // The lookup cursor is closed on both branches, after the insert or the update.
        c.close();

        return rowID;
    }

    /**
     * Inserts every app of the list and returns the id db.insert gave the last one. Returns 0 for
     * an empty list or when an exception was caught before any insert.
     */
    public long insertUninstalledApp(ArrayList<AppsModel> filesModels) {
        // Unlike insertSingleUninstalledApp, this checks for no existing package and sets no
        // uninstall time, so repeated calls add duplicate rows.
        long rowID = 0;
        try {
            if (filesModels.size() != 0) {
                // Each insert is separate, so an exception part way through keeps the rows already
                // written and skips the rest of the list.
                for (int i = 0; i < filesModels.size(); i++) {
                    ContentValues contentValues = new ContentValues();
                    AppsModel appsModel = filesModels.get(i);
                    // A null id lets AUTOINCREMENT give each row its own key.
                    contentValues.putNull(ID);
                    contentValues.put(APP_NAME, appsModel.getAppName());
                    contentValues.put(PACKAGE_NAME, appsModel.getPackageName());
                    contentValues.put(FILE_PATH, appsModel.getFilePath());
                    contentValues.put(VERSION_NAME, appsModel.getVersionName());
                    contentValues.put(VERSION_CODE, appsModel.getVersionCode());
                    contentValues.put(FIRST_INSTALLED_TIME, appsModel.getFirstInstallTime());
                    contentValues.put(LAST_UPDATE_TIME, appsModel.getLastUpdateTime());
                    contentValues.put(APP_SIZE, appsModel.getTotalSize());

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    appsModel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    contentValues.put(IMAGE_ICON, byteArray);
                    rowID = db.insert(UNINSTALLED_TABLE, null, contentValues);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowID;
    }

    public DBAdapter open() {
        // The first call creates the file through onCreate or upgrades it through onUpgrade;
        // returning this lets callers chain new DBAdapter(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Rows are matched by package name, as insertSingleUninstalledApp found them. An unmatched
     * package changes nothing.
     */
    public void updateProgramData(AppsModel appsModel) {
        ContentValues contentValues = new ContentValues();
        try {
            // Only the uninstall time is changed; the other columns keep the values from the first
            // insert.
            contentValues.put(UNINSTALL_TIME, AppDelegate.getCurrentDateTime());

            db.update(UNINSTALLED_TABLE, contentValues,
                    PACKAGE_NAME + "=?", new String[]{String.valueOf(appsModel.getPackageName())});
        } catch (Exception ee) {
            // Errors are logged through AppDelegate.LogE rather than thrown, so a failed update is
            // silent to the caller.
            AppDelegate.LogE(ee);
        }
    }
}
