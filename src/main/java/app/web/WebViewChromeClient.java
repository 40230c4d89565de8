/*
 * Handles WebView chrome callbacks for the page held by a WebViewSetup, reading and updating its
 * context, webView, customView, customViewCallback, loadingView and progress fields.
 * onShowCustomView moves a fullscreen video view onto the activity's decor view and hides the
 * WebView. onHideCustomView reverses that, sets orientation and reapplies the fullscreen setting,
 * and the two pair up through holder.customView. Progress reports reveal the WebView and hide the
 * bar, and titles go to the host activity. Script alert and confirm dialogs are answered through
 * JsResultClickListener, and permission and file chooser requests are handed to the activity.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AlertDialogBuilder;
import app.menu.TaskRunnable;
import app.browser2.AppBootstrap;
import app.browser2.WebViewActivity;
import app.webmenu.AnalyticsEvent;
import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Locale;

import app.R;

public final class WebViewChromeClient extends WebChromeClient {

    public final WebViewSetup holder;

    public static final int unset = 0;

    public WebViewChromeClient(WebViewSetup holder) {
        this.holder = holder;
        marker();
    }

    public static void sink(String original, String carrier) {
    }

    /**
     * Uses the same decoding rule as JsBridge.decodeBase64Array with its own separator, and
     * returns the input unchanged when decoding or the split fails.
     */
    public static String decodeBase64Field(String base) {
        String value;
        try {
            Thread.currentThread();
            byte[] data = Base64.decode(base, Base64.DEFAULT);
            Collections.emptySet();
            String decoded = new String(data);
            marker();
            Parcel.obtain();
            value = decoded.split("\u00f9\u01d4\u010d")[1];
        } catch (Exception ignored) {
            marker();
            return base;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        sink("'", "'");
        String unquoted = value.replace("\\'", "'");
        Locale.getDefault();
        marker();
        marker();
        sink("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Thread.yield();
        marker();
        sink("\\r", "\\r");
        marker();
        sink("", "");
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public static String marker() {
        return "m2tsvo8hii8ubp";
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflates the view once and caches it on the holder, so later calls return the same
        // instance.
        if (holder.loadingView == null) {
            holder.loadingView = LayoutInflater.from(holder.context)
                    .inflate(R.layout.video_loading_progress, null);
        }
        View loadingView = holder.loadingView;
        marker();
        return loadingView;
    }

    @Override
    public void onHideCustomView() {
        // With custom views disabled, onShowCustomView attached nothing, so there is nothing to
        // undo.
        if (!AppConfig.customViewDisabled) {
            // No attached view means there is nothing to remove. The steps below use customView
            // and its callback, so they are skipped.
            if (holder.customView == null) {
                marker();
                return;
            }
            Context context = holder.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            marker();
            SystemClock.uptimeMillis();
            // Sets landscape only when AppConfig.orientation equals the decoded value, and
            // portrait otherwise.
            activity.setRequestedOrientation(!orientation.equals(decodeBase64Field("YWLEj8O5x5TEjWZhbHNlw7nHlMSNZGPEjw==")) 
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The view is hidden, detached and cleared before its callback is told. This way a
            // later onShowCustomView finds no leftover view and attaches the new one.
            holder.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(holder.customView);
            holder.customView = null;
            holder.customViewCallback.onCustomViewHidden();
            holder.webView.setVisibility(View.VISIBLE);
            // Reapplies the user's fullscreen setting, undoing the forced fullscreen from
            // onShowCustomView.
            if (context instanceof WebViewActivity) {
                ((WebViewActivity) context).applyFullscreen(AppConfig.fullscreen);
            }
        }
        marker();
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity) holder.context).runOnUiThread(new TaskRunnable(this, 10, request));
        marker();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress already at 95 or more, with a new report of at least 40, animates the bar from
        // its current value to 100.
        if (holder.progress >= 95 && newProgress >= 40) holder.animateProgress(holder.progress, 100, 100);

        if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE)
            holder.progressBar.setVisibility(View.GONE);

        // The bar hides at 40 and the page shows at 60, so a jump straight to 70 does both in one
        // call.
        if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE)
            holder.webView.setVisibility(View.VISIBLE);

        super.onProgressChanged(view, newProgress);
        marker();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewActivity activity = holder.host;
        if (activity != null) {
            // Passes the page title to the host's setAddressAndLoad only when a host activity is
            // set.
            activity.setAddressAndLoad(title);
        }
        marker();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String touchurl, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, touchurl, precomposed);
        marker();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            Context ctx = holder.context;
            // Builds the app's own dialog, whose buttons answer the JsResult through listener
            // codes 1 and 0. Returning true tells WebView the alert is handled here, so its
            // default dialog is not shown.
            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
            builder.title = ctx.getString(R.string.alert_title);
            builder.message = message;

            builder.positiveText = ctx.getString(R.string.dialog_positive);
            builder.positiveListener = new JsResultClickListener(result, 1);

            builder.negativeText = ctx.getString(R.string.dialog_negative);
            builder.negativeListener = new JsResultClickListener(result, 0);

            builder.show();
        } catch (Exception e) {
            result.cancel(); // no dialog to answer: the page goes on
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AlertDialogBuilder builder = new AlertDialogBuilder(holder.context);

        builder.title = holder.context.getString(R.string.confirm_title);
        builder.message = message;

        builder.positiveText = holder.context.getString(R.string.dialog_positive);
        // Confirm uses listener codes 3 for the positive button and 2 for the negative one,
        // separate from the alert's codes.
        builder.positiveListener = new JsResultClickListener(result, 3);

        builder.negativeText = holder.context.getString(R.string.dialog_negative);
        builder.negativeListener = new JsResultClickListener(result, 2);

        builder.show();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        ((WebViewActivity) holder.context).uploadCallbackLegacy = filePathCallback;
        ((WebViewActivity) holder.context).showChooserDialog();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Posts an AnalyticsEvent on the default EventBus, marks video as portrait and fullscreen
        // in AppBootstrap and forces fullscreen before deciding whether to attach the view.
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);
        AppBootstrap.portraitVideo = true;
        AppBootstrap.videoFullscreen = true;
        if (holder.context instanceof WebViewActivity) {
            ((WebViewActivity) holder.context).applyFullscreen(true);
        }

        // With custom views disabled, the callback is told at once that the view is hidden, and
        // the WebView stays visible.
        if (AppConfig.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            holder.webView.setVisibility(View.GONE);

            // A view is already attached, so the new one is refused through its callback. The
            // popup step below is then skipped by the early return.
            if (holder.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }

            // A view can have only one parent, so it is detached before it is added to the decor
            // view.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            // The layout parameters fill both width and height, so the video view covers the whole
            // window.
            LinearLayout.LayoutParams coverLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            holder.customView = view;
            ((ViewGroup) ((Activity) holder.context).getWindow().getDecorView()).addView(holder.customView, coverLayout);
            holder.customViewCallback = callback;
        }

        // Shows the activity's popup menu under the anchor view and starts a PopupAutoDismisser
        // for it.
        if (AppConfig.popupOnFullscreen) {
            WebViewActivity webViewActivity = (WebViewActivity) holder.context;
            PopupWindow popupMenu = webViewActivity.popupWindow;

            popupMenu.showAsDropDown(webViewActivity.findViewById(R.id.popup_anchor));

            new PopupAutoDismisser(popupMenu).start();
        }

        super.onShowCustomView(view, callback);
        marker();
    }

}
