/*
 * Sets up a browser view and its progress bar, then animates that bar on request. The constructor
 * builds a page client and a chrome client around this instance and registers a JavaScript bridge.
 * It restores text zoom from shared preferences and applies script, storage, cache, layout and
 * zoom settings, plus extension options when the view has an X5 extension. It attaches both
 * clients last. animateProgress later moves the bar between two values, replacing any animator
 * still running. The public fields expose the view, settings, bar and animator to the clients and
 * listeners that receive this instance.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.BrowserWebClient;
import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.browser2.AppBootstrap;
import app.browser2.web.NativeWebView;
import app.ui.AbstractTask;
import app.config.AppConfig;

public final class WebViewConfigurator {
    public final Context context;
    public int currentProgress = 0;
    public View fullscreenView;
    public final WebViewActivity hostContext;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public final ProgressBar progressBar;
    /**
     * Taken from the view in the constructor and used there for the zoom setting.
     */
    public WebSettings settings;
    /**
     * Null until the first animateProgress call, then replaced on every call.
     */
    public ValueAnimator progressAnimator;
    public View videoView;
    public final NativeWebView webView;

    /**
     * Both clients and the bridge get this before any field is assigned, and the clients are
     * attached to the view only at the end, so the view gets no client callbacks while the
     * settings are applied.
     */
    public WebViewConfigurator(WebViewActivity hostContext, NativeWebView browserWebView, ProgressBar progressBar, WebViewActivity context) {
        BrowserWebClient webClient = new BrowserWebClient(1, this);
        ChromeClient chromeClient = new ChromeClient(this);
        this.hostContext = hostContext;
        this.webView = browserWebView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = browserWebView.getSettings();
        JsBridge2 jsBridge = new JsBridge2(this);
        emptyString();
        browserWebView.addJavascriptInterface(jsBridge, StringDecoder.decode(decodeText("")));
        this.settings.setBlockNetworkImage(false);
        // The bootstrap context must exist before preferences can be opened. Without it the
        // constructor throws IllegalStateException and no settings are applied.
        Context appContext = AppBootstrap.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current static zoom is the fallback used when no value is stored.
        int defaultZoom = AbstractTask.textZoom;
        SharedPreferences sharedPreferences = AppConfig.preferences;
        emptyString();
        noOp("", "");
        // Preferences are opened lazily once and kept in the static AppConfig field, so later
        // readers reuse the same instance.
        if (sharedPreferences == null) {
            AppConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences preferences = AppConfig.preferences;
        emptyString();
        Executors.defaultThreadFactory();
        // The stored value overwrites the shared static zoom, which every later reader of
        // AbstractTask.textZoom then sees.
        AbstractTask.textZoom = preferences.getInt("", defaultZoom);
        if (AbstractTask.textZoom < 50) {
            // Too small a stored zoom is reset to the default and saved back
            AbstractTask.textZoom = 100;
            Context resetContext = AppBootstrap.instance;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int resetZoom = AbstractTask.textZoom;
            if (AppConfig.preferences == null) {
                AppConfig.preferences = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously on this thread. For example, a stored 40 becomes 100
            // both in memory and on disk before setTextZoom runs.
            AppConfig.preferences.edit().putInt("", resetZoom).commit();
        }
        int textZoom = AbstractTask.textZoom;
        // Zoom is a percentage, so 100 renders text at normal size.
        this.settings.setTextZoom(textZoom);
        WebSettings settings = browserWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        emptyString();
        // The configured user agent is applied only when it is non-empty; otherwise the view keeps
        // its own default.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        browserWebView.getContext();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(true);
        // Long.MAX_VALUE leaves the application cache without a size cap.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = browserWebView.getContext().getApplicationContext();
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        // The cache and database paths below are private app directories returned by getDir, which
        // creates them if needed.
        settings.setAppCachePath(applicationContext.getDir(StringDecoder.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        Context viewContext = browserWebView.getContext();
        emptyString();
        noOp("", "");
        settings.setDatabasePath(viewContext.getDir(StringDecoder.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        // The platform constant is passed because this settings class takes the same int
        // mixed-content modes.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // These extension options are sent only when an X5 extension is present: two boolean flags
        // and one int, packed into a Bundle for invokeMiscMethod.
        if (browserWebView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            Locale.getDefault();
            bundle.putBoolean(StringDecoder.decode(decodeText("")), true);
            emptyString();
            bundle.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            noOp("", "");
            bundle.putInt(StringDecoder.decode(decodeText("")), 1);
            IX5WebViewExtension x5WebViewExtension = browserWebView.getX5WebViewExtension();
            emptyString();
            SystemClock.uptimeMillis();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(decodeText("")), bundle);
        }
        // The extension is looked up again and checked for null on its own, so scrollbars stay
        // visible whenever an extension exists.
        IX5WebViewExtension x5WebViewExtension = browserWebView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        browserWebView.setEnabled(true);
        // Several focus requests let the view take key and touch input as soon as it is shown.
        browserWebView.requestFocus();
        browserWebView.requestFocus(View.FOCUS_DOWN);
        browserWebView.requestFocusFromTouch();
        // The bar runs from 0 to 100, the same scale as page load progress values.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached after all settings, so page callbacks start only against a
        // fully configured view.
        browserWebView.setWebViewClient(webClient);
        browserWebView.setWebChromeClient(chromeClient);
        emptyString();
    }

    // Decodes Base64 text and returns its second segment with quotes and line breaks restored,
    // or the input unchanged if decoding fails
    public static String decodeText(String encoded) {
        String decoded;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(encoded, 0);
            Looper.getMainLooper();
            String text = new String(bytes);
            emptyString();
            Locale.getDefault();
            String[] parts = text.split("");
            SystemClock.uptimeMillis();
            decoded = parts[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        System.currentTimeMillis();
        emptyString();
        System.nanoTime();
        emptyString();
        noOp("'", "'");
        // Escaped single quotes are restored, so it\'s becomes it's.
        String unescaped = decoded.replace("\\'", "'");
        Thread.currentThread();
        emptyString();
        noOp("", "");
        emptyString();
        noOp("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Collections.emptyList();
        emptyString();
        VelocityTracker.obtain();
        emptyString();
        noOp("", "");
        String result = withNewlines.replace("", "");
        Collections.emptySet();
        emptyString();
        return result;
    }

    public static void noOp(String p, String q) {
    }

    public static String emptyString() {
        return "";
    }

    /**
     * Animates the bar from one value to another over duration milliseconds, for example 20 to 80
     * in 300 ms. ProgressUpdateListener receives each integer step. DecelerateInterpolator makes
     * early steps large and later ones small.
     */
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = this.progressAnimator;
        // Only update listeners are detached before cancel, so the old animator stops sending
        // values. Its ProgressAnimatorListener is not detached, so it still receives the cancel
        // and end callbacks.
        if (animator != null && animator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // A fresh animator is built on every call, and one that has already finished is simply
        // replaced.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyString();
    }
}
