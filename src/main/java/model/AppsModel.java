/*
 * Holds one app's facts as the lists show them. MainActivity fills it in two steps: names,
 * versions, times, flags, permissions and icon at once, then the eight sizes from a background
 * thread, which ends by setting sizeCalculated. Until that flag is true all sizes read 0. Sorting
 * and summing go through these getters, and getTotalSize plus getExtotalSize is the figure an app
 * counts for.
 */
package model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * One installed (or saved, or uninstalled) app. Sizes are in bytes: code, data and cache on
 * internal storage with their total, and the same four for the app's folders on shared storage
 * (the ex* fields). Times are milliseconds; uninstallTime is the text stored in the history.
 */
public class AppsModel {
    private String appName;
    private String packageName;
    private String filePath;
    private String versionName;
    /**
     * Kept as text, because MainActivity converts the integer version code to a string.
     */
    private String versionCode;
    /**
     * Milliseconds since the epoch, as the package manager reports them.
     */
    private long firstInstallTime;
    private long lastUpdateTime;
    /**
     * Text rather than millis, so it is shown as stored and not formatted again.
     */
    private String uninstallTime;
    /**
     * MainActivity sets data without the cache, so totalSize equals code plus data plus cache: 10
     * MB, 2 MB and 1 MB give 13 MB.
     */
    private long codeSize, dataSize, cacheSize, totalSize;
    /**
     * Shared-storage figures: code is the obb folder, data is the data folder less its cache
     * folder, and extotalSize is their sum.
     */
    private long excodeSize, exdataSize, excacheSize, extotalSize;
    /**
     * Each model keeps its own icon, so the whole list's icons stay in memory with the list.
     */
    private Bitmap bitmap;
    /**
     * Starts empty, not null; MainActivity leaves it empty for an app that requests no permission.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * enable starts true, so a model not filled from the package manager counts as enabled;
     * selected is the row's check-box state.
     */
    private boolean selected, more, systemApp, enable = true, sizeCalculated;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getUninstallTime() {
        return uninstallTime;
    }

    public void setUninstallTime(String uninstallTime) {
        this.uninstallTime = uninstallTime;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getExcodeSize() {
        return excodeSize;
    }

    public void setExcodeSize(long excodeSize) {
        this.excodeSize = excodeSize;
    }

    public long getExdataSize() {
        return exdataSize;
    }

    public void setExdataSize(long exdataSize) {
        this.exdataSize = exdataSize;
    }

    public long getExcacheSize() {
        return excacheSize;
    }

    public void setExcacheSize(long excacheSize) {
        this.excacheSize = excacheSize;
    }

    public long getExtotalSize() {
        return extotalSize;
    }

    public void setExtotalSize(long extotalSize) {
        this.extotalSize = extotalSize;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public List<String> getPermissions() {
        // Returns the list itself, so a change made through it changes the model.
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSizeCalculated() {
        return sizeCalculated;
    }

    public void setSizeCalculated(boolean sizeCalculated) {
        this.sizeCalculated = sizeCalculated;
    }
}
