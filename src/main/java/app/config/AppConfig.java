/*
 * Static app settings with built-in defaults, plus helpers that use them. The helpers open a
 * shared preferences store once, check permissions, write base64 data to a file, derive a short
 * device code, start the activation check and give haptic feedback. All fields are public statics,
 * so any class reads and changes them directly, and values last as long as the process.
 */
package app.config;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.HapticFeedbackConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.compat.SdkCompat;
import app.web.ExpiredClickListener;

/** The app's settings, with their defaults, and the checks that read them. */
public final class AppConfig {
    public static String homeUrl = "http://localhost:8080/";
    public static boolean useX5 = true;
    public static boolean splashEnabled = true;
    public static boolean splashAdEnabled = false;
    public static boolean showSkipButton = true;
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean allowScreenshots = true;
    public static boolean fullscreen = false;
    public static String orientation = "";
    public static String statusBarColor = "";
    public static boolean exitDialogEnabled = false;
    public static boolean backNavigation = true;
    public static boolean requestPermissions = true;
    /**
     * Four comma-separated booleans held in one string.
     */
    public static String permissionFlags = "false,false,false,false";
    public static String umengKey = "";
    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;
    public static boolean updateCheckEnabled = false;
    public static String updateCheckUrl = "http://localhost:8080/update";
    public static boolean updateForced = false;
    public static boolean activationEnabled = true;
    public static String activationCode = "";
    public static String activationUrl = "http://localhost:8080/activate";
    public static boolean downloadEnabled = true;
    public static boolean enabled = true;
    public static boolean customViewDisabled = false;
    public static boolean popupOnFullscreen = false;
    public static String externalUrlKeywords = "";
    public static String userAgent = "";
    public static String startupScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean includeExtraScript = false;
    public static String pixelProbeKey = "";
    /**
     * Null until refresh is first called.
     */
    public static SharedPreferences preferences;

    private AppConfig() {
    }

    public static void refresh(Context context) {
        // The store is opened only once and later calls keep it; the application context keeps the
        // store from holding the calling activity.
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Returns false at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (SdkCompat.checkContextPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Writes base64 data to the file at path; data that doesn't decode leaves no file. */
    public static void saveData(String base64, String path) throws IOException {
        // Decoding runs before the file is opened, so bad input throws IllegalArgumentException
        // without creating or truncating the file. Valid data replaces any earlier file content.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    /** The device code that the home page and the activation server are sent. */
    public static String getDeviceCode(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The raw code joins a secure setting, the package name and Build.SERIAL; a null setting
        // adds the text "null" to the string.
        String deviceCode = Settings.Secure.getString(contentResolver,
                StringDecoder.decode(WebViewActivity.decodeString(""))) + context.getPackageName() + Build.SERIAL;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(deviceCode.getBytes());
            StringBuilder hex = new StringBuilder();
            // Each byte is masked to 0..255 and written as two hex digits, padded with a leading
            // 0: 0x0a gives "0a" and 0xff gives "ff".
            for (int i = 0; i < hash.length; i++) {
                String digit = Integer.toHexString(hash[i] & 0xff);
                if (digit.length() < 2) {
                    hex.append(0);
                }
                hex.append(digit);
            }
            // Keeps the first 10 hex characters, which is the first 5 bytes of the hash. If the
            // algorithm is unavailable, the trace is printed and the unhashed string is returned.
            deviceCode = hex.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return deviceCode;
    }

    /** Shows the machine-code lock at once and sends the activation code and device code in the background. */
    public static void checkActivation(WebViewActivity activity, String code, String url) {
        // The lock is shown on the calling thread first, then the same object runs on a new thread
        // for the background work.
        ExpiredClickListener lock = new ExpiredClickListener(activity, code, url);
        lock.showMachineCode();
        new Thread(lock).start();
    }

    /** Feedback that the long-press menu is coming. */
    public static void showPrompt(Activity activity) {
        // The feedback is played on the window's decor view, so it needs no particular focused
        // view.
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
