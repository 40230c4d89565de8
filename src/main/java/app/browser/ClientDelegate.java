/*
 * Serves as the WebViewClient for two kinds of host, chosen by the mode given at construction. In
 * mode 0 the target is a WebViewActivity: navigation is filtered by URL validity and a host
 * keyword list, and each finished page gets up to three scripts injected. In other modes most
 * callbacks cast the target to a WebViewSetup. That path either hands a URL to another app through
 * an Intent or loads it behind an animated progress bar, which onPageFinished hides again.
 * decodeScript turns a Base64 payload into script text by splitting it and then unescaping it.
 */
package app.browser;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.config.AppConfig;
import app.web.WebViewSetup;

public final class ClientDelegate extends WebViewClient {
    /**
     * Selects each callback's behaviour; 0 expects a WebViewActivity target, while 1 (and, in the
     * URL and finish callbacks, any non-zero value) expects a WebViewSetup.
     */
    public final int mode;
    /**
     * Cast per call according to mode, so a target of the wrong type throws ClassCastException at
     * the first callback that casts it.
     */
    public final Object target;

    public ClientDelegate(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        blank();
    }

    /**
     * Only mode 1 pushes the starting URL to the setup's host activity, and only when a host is
     * attached; every other mode keeps the base behaviour.
     */
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        WebViewActivity webViewActivity;
        switch (this.mode) {
            case 1:
                webViewActivity = ((WebViewSetup) this.target).host;
                if (webViewActivity != null) {
                    webViewActivity.setAddressAndLoad(url);
                }
                blank();
                return;
            default:
                super.onPageStarted(webView, url, favicon);
                blank();
                return;
        }
    }

    /**
     * Mode 1 reduces the request to its URL string so both overloads share one rule set; other
     * modes, including 0, take the default here, so mode 0 filtering runs only through the string
     * overload.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    /**
     * Returns false to let the WebView load the URL and true when the URL was handed elsewhere or
     * dropped.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        WebViewActivity webViewActivity;
        WebViewSetup webViewSetup;
        switch (this.mode) {
            case 0:
                webViewActivity = (WebViewActivity) this.target;
                // The URL is lowercased only for the validity check; an invalid URL goes to
                // openExternalIntent instead.
                if (WebViewActivity.isValidUrl(webViewActivity, url.toLowerCase())) {
                    blank();
                    ignore("", "");
                    // With no keywords configured, every valid URL stays in the WebView.
                    if (AppConfig.externalUrlKeywords.equals("")) {
                        return false;
                    }
                    blank();
                    String[] keywords = AppConfig.externalUrlKeywords.split(",");
                    String host = Uri.parse(url).getHost();
                    int length = keywords.length;
                    int i = 0;
                    boolean matched = false;
                    while (i < length) {
                        // A null host, as for a URL without an authority, never matches; an empty
                        // entry, as from a trailing comma, matches any non-null host because
                        // contains("") is true.
                        if (host != null && host.toLowerCase().contains(keywords[i].toLowerCase())) {
                            matched = true;
                            break;
                        }
                        i++;
                    }
                    if (matched) {
                        return false;
                    }
                    WebViewActivity.launchBrowserApp(webViewActivity.activity, url);
                    return true;
                }
                WebViewActivity.openExternalIntent(webViewActivity, url);
                return true;
            default:
                webViewSetup = (WebViewSetup) this.target;
                // Any URL that is not handed to another app, or that fails to be, loads in the WebView.
                loadInView:
                {
                    Uri uri;
                    boolean matchesFirst;
                    // Several decoded prefixes, ftp URLs and URLs without a scheme break out to
                    // plain in-view loading; an exception while testing them does the same.
                    try {
                        blank();
                        ignore("", "");
                        if (url.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        ignore("", "");
                        if (url.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        Resources.getSystem();
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        Executors.defaultThreadFactory();
                        // Computed inside the try, but used after it to pick the external launch
                        // path directly.
                        matchesFirst = url.startsWith(StringDecoder.decode(decodeScript("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    blank();
                    ignore("", "");
                    // Decoded once because it is tested both inside the prefix chain and after it.
                    String sharedPrefix = StringDecoder.decode(decodeScript(""));
                    try {
                        // A URL that matches any prefix in this chain falls out of the nesting to
                        // the Intent launch; a URL that matches none returns true at the innermost
                        // test, so it is consumed without loading anywhere.
                        if (!matchesFirst) {
                            blank();
                            System.nanoTime();
                            if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                blank();
                                ignore("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    ignore("", "");
                                    if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                        blank();
                                        ignore("", "");
                                        if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                            blank();
                                            ignore("", "");
                                            if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                blank();
                                                Runtime.getRuntime();
                                                if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                    blank();
                                                    ignore("", "");
                                                    if (!url.startsWith(StringDecoder.decode(decodeScript("")))
                                                            && !url.startsWith(sharedPrefix)) {
                                                        blank();
                                                        VelocityTracker.obtain();
                                                        if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(sharedPrefix);
                        blank();
                        Thread.currentThread();
                        // Builds the Intent from a decoded action and the parsed uri; if
                        // startActivity throws, for example when no app handles it, the catch lets
                        // the URL load in the WebView.
                        webViewSetup.context.startActivity(new Intent(StringDecoder.decode(decodeScript("")), uri));
                        return true;
                    } catch (Exception e) {
                        // fall through and load the URL in the WebView
                    }
                }
                // Resets the bar to 0 and shows it, then animates it from 0 to 95 with a third
                // argument of 400; onPageFinished hides it again when the load completes.
                webViewSetup.progress = 0;
                ProgressBar progressBar = webViewSetup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                return false;
        }
    }

    /**
     * Both branches do the same thing, so mode has no effect on error handling.
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                return;
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        WebViewActivity webViewActivity;
        WebViewSetup webViewSetup;
        switch (this.mode) {
            case 0:
                super.onPageFinished(webView, url);
                WebViewActivity activity = (WebViewActivity) this.target;
                // Queues message 0 on the activity's handler after 5000 ms, once per finished
                // page.
                activity.viewHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is a string and is parsed to compare it with API 16
                // (JELLY_BEAN).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                String injectedScript = AppConfig.startupScript;
                blank();
                String extra = "";
                ignore("", "");
                // The scripts run in a fixed order: the configured startup script if it is
                // non-empty, then a decoded default script unless skipDefaultScript is set, then
                // the assembled script below.
                if (!"".equals(injectedScript)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.startupScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    blank();
                    Parcel.obtain();
                    activity.systemWebView.evaluateJavascript(StringDecoder.decode(decodeScript("")), null);
                }
                WebView pageView = activity.systemWebView;
                blank();
                ignore("", "");
                // The final script is head + extra + tail, evaluated in one call; extra stays
                // empty unless includeExtraScript is set.
                StringBuilder script = new StringBuilder(StringDecoder.decode(decodeScript("")));
                if (AppConfig.includeExtraScript) {
                    blank();
                    Calendar.getInstance();
                    extra = StringDecoder.decode(decodeScript(""));
                }
                script.append(extra);
                blank();
                pageView.evaluateJavascript(script.append(StringDecoder.decode(decodeScript(""))).toString(), null);
                blank();
                return;
            default:
                // Any non-zero mode ends the load started in shouldOverrideUrlLoading by hiding
                // the bar, showing the page, and passing the page title to the host when one is
                // attached.
                webViewSetup = (WebViewSetup) this.target;
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                webViewActivity = webViewSetup.host;
                if (webViewActivity != null) {
                    webViewActivity.setAddressAndLoad(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                blank();
                return;
        }
    }

    /**
     * Both branches are identical, so mode does not change resource loading.
     */
    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (this.mode) {
            default:
                super.onLoadResource(webView, url);
                blank();
                return;
            case 1:
                super.onLoadResource(webView, url);
                blank();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                blank();
                return;
            case 1:
                // Mode 1 explicitly cancels the load on any SSL error; other modes use the base
                // behaviour.
                sslErrorHandler.cancel();
                blank();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                blank();
                return response;
            case 1:
                // Returning null lets the WebView fetch every request itself, with no
                // interception.
                blank();
                return null;
        }
    }

    /**
     * Always returns an empty string, and every call in this class discards the result.
     */
    public static String blank() {
        return "";
    }

    /**
     * Does nothing with either argument.
     */
    public static void ignore(String str, String str2) {
    }

    /**
     * Base64-decodes the input with default flags and builds a String in the platform charset,
     * then keeps the second piece after a split on a separator. That piece has \' unescaped to ',
     * one marker replaced by a newline and another removed.
     */
    public static String decodeScript(String script) {
        String value;
        try {
            byte[] bytes = Base64.decode(script, 0);
            Thread.currentThread();
            String decoded = new String(bytes);
            blank();
            ignore("", "");
            String[] parts = decoded.split("");
            ViewConfiguration.getPressedStateDuration();
            // Throws when the decoded text has no second piece; that exception, like invalid
            // Base64, is caught and the input is returned unchanged.
            value = parts[1];
        } catch (Exception e) {
            blank();
            return script;
        }
        blank();
        ignore("\\'", "\\'");
        blank();
        ignore("'", "'");
        // Undoes quote escaping, so a stored \' becomes a plain single quote in the script.
        String unquoted = value.replace("\\'", "'");
        Locale.getDefault();
        blank();
        ignore("", "");
        blank();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        TimeUnit.values();
        blank();
        ignore("", "");
        blank();
        SystemClock.uptimeMillis();
        String result = withNewlines.replace("", "");
        Executors.defaultThreadFactory();
        blank();
        return result;
    }
}
