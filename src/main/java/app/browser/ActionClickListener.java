/*
 * Turns taps on the browser activity's controls into actions, with the integer action code picking
 * the branch in onClick. Every branch works on the shared WebViewActivity: it shows or hides its
 * frames, pauses FileDownloader downloads, switches screen orientation, navigates or reloads
 * whichever web view is current, or loads addresses produced by decodeText. The camera branch
 * first requests a runtime permission through SdkCompat. It starts CameraActivity only on a later
 * tap, once the permission is held and a camera can actually be opened.
 */
package app.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.browser2.core.ui.activity.CameraActivity;
import app.browser2.web.NativeWebView;
import app.compat.SdkCompat;
import app.config.AppConfig;
import app.main.R;
import com.liulishuo.filedownloader.FileDownloader;
import app.webmenu.AppUtils;
import app.webmenu.SessionCache;

/**
 * An instance holds nothing beyond its two final fields, so one listener can be attached to a view
 * and fire any number of times.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector for onClick. Codes 0 to 12 have their own cases; 13 and any other value show
     * the content frame and load a decoded address.
     */
    public final int action;
    /**
     * Activity whose views, web views and navigation methods the branches use.
     */
    public final WebViewActivity browser;

    public ActionClickListener(WebViewActivity browser, int action) {
        this.action = action;
        this.browser = browser;
        getEmptyToken();
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Hides the content frame that case 13 and the default branch make visible.
            case 0:
                browser.contentFrame.setVisibility(View.GONE);
                getEmptyToken();
                return;

            // Pauses every running download and swaps the buttons so the first can be pressed and
            // the second cannot. Unlike case 2, it also hides the bottom bar.
            case 1:
                browser.firstButton.setEnabled(true);
                browser.secondButton.setEnabled(false);
                FileDownloader.getImpl().pauseAll();
                browser.bottomBar.setVisibility(View.GONE);
                getEmptyToken();
                return;

            case 2:
                browser.firstButton.setEnabled(true);
                browser.secondButton.setEnabled(false);
                FileDownloader.getImpl().pauseAll();
                getEmptyToken();
                return;

            // The orientation request takes effect through the activity; case 6 switches back to
            // portrait.
            case 3:
                browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getEmptyToken();
                return;

            // Goes back in x5WebView when the current view is a NativeWebView, and in
            // systemWebView otherwise. Nothing happens when there is no current view or no
            // history.
            case 4:
                ViewGroup current = browser.currentView;
                if (current instanceof NativeWebView) {
                    if (current != null && browser.x5WebView.canGoBack()) {
                        browser.x5WebView.goBack();
                    }
                } else if (current != null && browser.systemWebView.canGoBack()) {
                    browser.systemWebView.goBack();
                }
                getEmptyToken();
                return;

            // Mirrors case 4 for forward navigation, with the same choice of web view.
            case 5:
                ViewGroup currentForward = browser.currentView;
                if (currentForward instanceof NativeWebView) {
                    if (currentForward != null && browser.x5WebView.canGoForward()) {
                        browser.x5WebView.goForward();
                    }
                } else if (currentForward != null && browser.systemWebView.canGoForward()) {
                    browser.systemWebView.goForward();
                }
                getEmptyToken();
                return;

            case 6:
                browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getEmptyToken();
                return;

            // Reloads the web view's own page. A null currentView is not a NativeWebView, so that
            // case falls to systemWebView.
            case 7:
                if (browser.currentView instanceof NativeWebView) {
                    browser.x5WebView.reload();
                } else {
                    browser.systemWebView.reload();
                }
                getEmptyToken();
                return;

            // Unlike case 7, this loads browser.currentUrl afresh through the activity, and only
            // when a view is current.
            case 8:
                if (browser.currentView != null) {
                    browser.loadUrl(browser.currentUrl);
                }
                getEmptyToken();
                return;

            case 9:
                browser.confirmExit();
                getEmptyToken();
                return;

            case 10:
                getEmptyToken();
                logEvent("", "");
                String permission = StringDecoder.decode(decodeText(""));
                String[] permissions = {permission};
                // Runtime permissions exist only from API 23 (M). Below that, install-time grants
                // apply, so the check is skipped and the camera probe runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppConfig.hasPermissions(browser, permissions)) {
                    if (browser != null && !AppConfig.hasPermissions(browser, permissions)) {
                        // The outcome is delivered to the activity's permission callback with
                        // request code 100, which SdkCompat sets.
                        SdkCompat.requestActivityPermissions(browser, permissions);
                    }
                    return; // the camera opens on a tap once it is allowed
                }
                // The camera counts as available if it can be opened.
                boolean cameraAvailable = true;
                Camera camera = null;
                try {
                    // Camera.open returns null when the device has no back-facing camera and
                    // throws when the camera is busy or blocked; both count as unavailable.
                    camera = Camera.open();
                    cameraAvailable = camera != null;
                } catch (Exception e) {
                    cameraAvailable = false;
                }
                if (cameraAvailable && camera != null) {
                    // Releases the probe at once, since only one client can hold the camera and
                    // CameraActivity needs to open it.
                    camera.release();
                }
                if (cameraAvailable) {
                    browser.startActivity(new Intent(browser, CameraActivity.class));
                } else {
                    Toast.makeText(browser, browser.getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
                }
                getEmptyToken();
                return;

            case 11:
                AppUtils.showToast(browser, browser.getString(R.string.action_message));
                getEmptyToken();
                return;

            // Hides the overlay and records a decoded key with a decoded value, both in the
            // in-memory SessionCache and in a SharedPreferences file. It then reloads the start
            // page and reruns permission and analytics setup.
            case 12:
                browser.overlayFrame.setVisibility(View.GONE);
                Hashtable cache = SessionCache.values;
                getEmptyToken();
                String cacheKey = StringDecoder.decode(decodeText(""));
                getEmptyToken();
                TimeUnit.values();
                String cacheValue = decodeText("");
                cache.put(cacheKey, cacheValue);
                getEmptyToken();
                // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the value is on
                // disk before loadStartUrl runs.
                SharedPreferences.Editor editor = browser.getSharedPreferences(
                        StringDecoder.decode(decodeText("")), 0).edit();
                editor.putString(cacheKey, cacheValue);
                editor.commit();
                browser.loadStartUrl();
                browser.initPermissionsAndAnalytics();
                getEmptyToken();
                return;

            // Makes the content frame visible, then loads the decoded address into
            // browser.webView; case 0 hides the frame again.
            case 13:
                browser.contentFrame.setVisibility(View.VISIBLE);
                WebView webView = browser.webView;
                getEmptyToken();
                logEvent("", "");
                String url = StringDecoder.decode(decodeText(""));
                webView.loadUrl(url);
                getEmptyToken();
                return;

            // Behaves exactly like case 13 for every unlisted action code.
            default:
                browser.contentFrame.setVisibility(View.VISIBLE);
                WebView fallbackWebView = browser.webView;
                getEmptyToken();
                logEvent("", "");
                String fallbackUrl = StringDecoder.decode(decodeText(""));
                fallbackWebView.loadUrl(fallbackUrl);
                getEmptyToken();
                return;
        }
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        // new String uses the platform default charset, which is UTF-8 on Android. Any exception,
        // such as invalid Base64 or a decoded text with no second part, lands in the catch.
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            return decoded.split("")[1]
                .replace("\\'", "'")
                .replace("", "\n")
                .replace("", "");
        } catch (Exception e) {
            return encoded;
        }
    }

    /**
     * Has an empty body, so the calls in onClick have no effect.
     */
    public static void logEvent(String key, String value) {
    }

    /**
     * Returns a constant; onClick ignores the result each time it calls this.
     */
    public static String getEmptyToken() {
        return "";
    }
}
