/*
 * Collects thin static wrappers around platform members added in API level 23: runtime permission
 * checks and requests, build version fields, the active network, WebResourceError details,
 * StaticLayout text direction, ThemedSpinnerAdapter casts and accessibility actions. These members
 * are missing on older releases, so callers must guard calls with a Build.VERSION.SDK_INT check,
 * as ActionClickListener does before requesting permissions.
 */
package app.compat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import app.browser2.WebViewActivity;

public abstract class SdkCompat {

    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int checkActivityPermission(WebViewActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * Results reach the activity's onRequestPermissionsResult with request code 100, so that
     * handler must look for 100 to match this request.
     */
    public static void requestActivityPermissions(WebViewActivity activity, String[] permissions) {
        activity.requestPermissions(permissions, 100);
    }

    /**
     * Same check as checkActivityPermission, but for any Context, such as a service or application
     * context.
     */
    public static int checkContextPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static String getSecurityPatch() {
        return Build.VERSION.SECURITY_PATCH;
    }

    /**
     * Zero on release builds; non-zero only on preview builds.
     */
    public static int getPreviewSdkInt() {
        return Build.VERSION.PREVIEW_SDK_INT;
    }

    public static String getBaseOs() {
        return Build.VERSION.BASE_OS;
    }

    /**
     * Returns null when no default network is connected, so callers must handle that case.
     */
    public static Network getActiveNetwork(ConnectivityManager manager) {
        return manager.getActiveNetwork();
    }

    public static int getWebErrorCode(WebResourceError error) {
        return error.getErrorCode();
    }

    public static CharSequence getWebErrorDescription(WebResourceError error) {
        return error.getDescription();
    }

    /**
     * Affects only layouts that this builder creates after the call.
     */
    public static void applyTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeEscapedText(String encoded) {
        // Same decoding scheme as the decoders in app.browser, with its own separator; bad Base64
        // or a missing second part returns the input unchanged.
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            return decoded.split("\u016b\u00f9\u0111")[1]
                .replace("\\'", "'")
                .replace("\\n", "\n")
                .replace("\\r", "");
        } catch (Exception e) {
            return encoded;
        }
    }

    /**
     * Throws ClassCastException for any other type, so test with isThemedSpinnerAdapter first.
     */
    public static ThemedSpinnerAdapter asThemedSpinnerAdapter(Object object) {
        return (ThemedSpinnerAdapter) object;
    }

    public static boolean isThemedSpinnerAdapter(Object object) {
        return object instanceof ThemedSpinnerAdapter;
    }

    /**
     * This and the following getters return shared platform constants that a view adds to its
     * AccessibilityNodeInfo to advertise that action.
     */
    public static AccessibilityNodeInfo.AccessibilityAction showOnScreenAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction contextClickAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollToPositionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void logEvent(String key, String value) {
    }

    /**
     * Returns a fixed string and reads no state.
     */
    public static String getSentinelToken() {
        return "h6ia2j1uv4uv4i8w1r37qirwmnya06w";
    }
}
