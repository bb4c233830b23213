/*
 * Public-field row of the APK scan; isSelected carries the row's check-box state.
 */
package model;

/**
 * An APK file found by the scan: its name without ".apk", its absolute path and its size in bytes.
 */
public class ScanApkModel {
    public String appName;
    public String appfilePath;
    public long appFileSize;
    public boolean isSelected;
}
