/*
 * Handles long presses on a platform WebView. If storage permission is granted and the press hits
 * an image or a linked image, it shows a four-choice dialog. SystemWebViewMenuClickListener
 * receives the choice, along with this listener and the hit-test result. The class also has its
 * own Base64 string decoder.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Locale;

import app.R;

import app.browser2.WebViewActivity;
import app.browser2.web.CustomSystemWebView;
import app.config.AppConfig;

final public class SystemWebViewLongClickListener implements View.OnLongClickListener {
    final public WebView webView;
    final public Activity activity;

    /**
     * onLongClick casts the activity back to WebViewActivity, which is why the constructor asks
     * for that type.
     */
    public SystemWebViewLongClickListener(WebViewActivity activity, CustomSystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
        getKey();
    }

    public static String getKey() {
        return "f08lqvhujyqkqm_ce7f5vvd0ta20fvt_lciwan";
    }

    public static void logPair(String key, String value) {
    }

    // Decodes Base64, keeps the part after the separator and unescapes it.
    public static String decode(String encodedString) {
        String text;
        try {
            byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String str = new String(data);
            getKey();
            logPair("\u01dc\u01da\u0107", "\u01dc\u01da\u0107");
            String[] parts = str.split("\u01dc\u01da\u0107");
            Locale.getDefault();
            text = parts[1];
        } catch (Exception e) {
            getKey();
            return encodedString;
        }
        Looper.getMainLooper();
        getKey();
        getKey();
        logPair("'", "'");
        String unquoted = text.replace("\\'", "'");
        Calendar.getInstance();
        getKey();
        logPair("\\n", "\\n");
        getKey();
        System.nanoTime();
        String withBreaks = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        getKey();
        getKey();
        SystemClock.elapsedRealtime();
        String result = withBreaks.replace("\\r", "");
        System.nanoTime();
        getKey();
        return result;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the event unconsumed, so the view's default long-press handling
        // can run.
        if (!((WebViewActivity) activity).checkStoragePermission()) return false;
        WebView.HitTestResult hr = webView.getHitTestResult();
        if (hr.getType() != WebView.HitTestResult.IMAGE_TYPE && hr.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            return false;
        // When disabled, the press is consumed without showing a menu.
        if (!AppConfig.enabled) return true;
        AppConfig.showPrompt(activity);
        String[] items = {activity.getString(R.string.image_menu_first_choice), activity.getString(R.string.image_menu_second_choice), activity.getString(R.string.image_menu_third_choice), activity.getString(R.string.image_menu_fourth_choice)};
        AlertDialog contextMenu = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, 0, new SystemWebViewMenuClickListener(this, hr)).create();
        contextMenu.setCancelable(true);
        contextMenu.setTitle(activity.getString(R.string.image_menu_title));
        contextMenu.show();
        return true;
    }
}
