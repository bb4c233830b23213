/*
 * Shared application constants: a key name, timing values, a folder name, a size threshold, two
 * web page addresses and integer codes that tell uninstall, install and permission requests apart.
 */
package Constants;

public class Constant {
    public static String FROM = "from";
    /**
     * Evaluates to 180000.
     */
    public static final int ad_delay = 3 * 60 * 1000;
    public static final int delay = 200;
    public static final int delay_adaptor = 400;
    public static final String GCM_DEVICE_TOKEN = "gcm_device_token";
    public static final String APP_FOLDER_NAME = "SafeUninstaller";

    public static final int MINIMUM_MB = 500000000;

    public static final String TERMS_OF_SERVICES = "http://vendor.example/tos.html";
    public static final String PRIVACY_POLICY = "http://vendor.example/privacy.html";

    public static final Integer UNINSTALL = 6, MULTIPLE_UNINSTALL = 7, INSTALL = 8, READ_PERMISSION = 9, WRITE_PERMISSION = 10;


}
