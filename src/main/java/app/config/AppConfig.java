package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.HapticFeedbackConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.browser2.WebViewActivity;
import app.compat.SdkCompat;
import app.files.FileHasher;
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
    public static String permissionFlags = "false,false,false,false";
    public static String umengKey = "";
    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;
    public static boolean updateCheckEnabled = false;
    public static String updateCheckUrl = "http://localhost:8080/update";
    public static boolean updateForced = false;
    public static boolean activationEnabled = false;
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
    public static SharedPreferences preferences;

    private AppConfig() {
    }

    public static void refresh(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("", 4);
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (SdkCompat.checkContextPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Writes base64 data to the file at path. */
    public static void saveData(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }

    /** The first ten hex digits of the MD5 of the device id, package and serial. */
    public static String getDeviceCode(Context context) {
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName() + Build.SERIAL;
        try {
            return FileHasher.md5(source.getBytes()).substring(0, 10);
        } catch (Exception e) {
            return source;
        }
    }

    /** Asks the activation server about this device; anything but an activation keeps the app locked. */
    public static void checkActivation(WebViewActivity activity, String code, String url) {
        new Thread(() -> {
            String answer = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url + "?code="
                        + URLEncoder.encode(code, "UTF-8") + "&device=" + getDeviceCode(activity)).openConnection();
                if (connection.getResponseCode() == 200) {
                    try (InputStream in = connection.getInputStream()) {
                        answer = new String(in.readAllBytes()).trim();
                    }
                }
                connection.disconnect();
            } catch (IOException e) {
                answer = "";
            }
            // only an activation answer unlocks; a refusal or no answer shows the machine-code lock
            if (!answer.startsWith("activated")) {
                activity.runOnUiThread(new ExpiredClickListener(activity, code, url)::showMachineCode);
            }
        }).start();
    }

    /** Feedback that the long-press menu is coming. */
    public static void showPrompt(Activity activity) {
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
