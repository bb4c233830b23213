/*
 * Builds the target path for one extracted APK on shared storage.
 */
package utils;

import Constants.Constant;

import android.os.Environment;

import java.io.File;

/**
 * Where extracted APKs are kept: the SafeUninstaller folder on shared storage.
 */
public class FileUtil {

    /**
     * The file the APK of appName is copied to, its folder made if missing.
     */
    public File generateFile(String appName) {
        File folder = new File(Environment.getExternalStorageDirectory(), Constant.APP_FOLDER_NAME);
        // The result is ignored and is also false when the folder exists; an existing file of the
        // same name is not checked here.
        folder.mkdirs();
        // "Alpha" gives Alpha.apk in that folder.
        return new File(folder, appName + ".apk");
    }
}
