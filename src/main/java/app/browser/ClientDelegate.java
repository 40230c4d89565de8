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
    public final int mode;
    public final Object target;

    public ClientDelegate(int i, Object obj) {
        this.mode = i;
        this.target = obj;
        blank();
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        WebViewActivity webViewActivity;
        switch (this.mode) {
            case 1:
                webViewActivity = ((WebViewSetup) this.target).host;
                if (webViewActivity != null) {
                    webViewActivity.setAddressAndLoad(str);
                }
                blank();
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                blank();
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        WebViewActivity webViewActivity;
        WebViewSetup webViewSetup;
        switch (this.mode) {
            case 0:
                webViewActivity = (WebViewActivity) this.target;
                if (WebViewActivity.isValidUrl(webViewActivity, str.toLowerCase())) {
                    blank();
                    ignore("", "");
                    if (AppConfig.externalUrlKeywords.equals("")) {
                        return false;
                    }
                    blank();
                    String[] split = AppConfig.externalUrlKeywords.split(",");
                    String host = Uri.parse(str).getHost();
                    int length = split.length;
                    int i = 0;
                    boolean z = false;
                    while (i < length) {
                        if (host != null && host.toLowerCase().contains(split[i].toLowerCase())) {
                            z = true;
                            break;
                        }
                        i++;
                    }
                    if (z) {
                        return false;
                    }
                    WebViewActivity.launchBrowserApp(webViewActivity.activity, str);
                    return true;
                }
                WebViewActivity.openExternalIntent(webViewActivity, str);
                return true;
            default:
                webViewSetup = (WebViewSetup) this.target;
                // Any URL that is not handed to another app, or that fails to be, loads in the WebView.
                loadInView:
                {
                    Uri parse;
                    boolean startsWith;
                    try {
                        blank();
                        ignore("", "");
                        if (str.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        ignore("", "");
                        if (str.startsWith(StringDecoder.decode(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        Resources.getSystem();
                        if (str.startsWith("ftp")) {
                            break loadInView;
                        }
                        parse = Uri.parse(str);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        Executors.defaultThreadFactory();
                        startsWith = str.startsWith(StringDecoder.decode(decodeScript("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    blank();
                    ignore("", "");
                    String decode = StringDecoder.decode(decodeScript(""));
                    try {
                        if (!startsWith) {
                            blank();
                            System.nanoTime();
                            if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                blank();
                                ignore("", "");
                                if (!str.startsWith("")) {
                                    blank();
                                    ignore("", "");
                                    if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                        blank();
                                        ignore("", "");
                                        if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                            blank();
                                            ignore("", "");
                                            if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                blank();
                                                Runtime.getRuntime();
                                                if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
                                                    blank();
                                                    ignore("", "");
                                                    if (!str.startsWith(StringDecoder.decode(decodeScript("")))
                                                            && !str.startsWith(decode)) {
                                                        blank();
                                                        VelocityTracker.obtain();
                                                        if (!str.startsWith(StringDecoder.decode(decodeScript("")))) {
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
                        str.startsWith(decode);
                        blank();
                        Thread.currentThread();
                        webViewSetup.context.startActivity(new Intent(StringDecoder.decode(decodeScript("")), parse));
                        return true;
                    } catch (Exception e) {
                        // fall through and load the URL in the WebView
                    }
                }
                webViewSetup.progress = 0;
                ProgressBar progressBar = webViewSetup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        switch (this.mode) {
            default:
                super.onReceivedError(webView, i, str, str2);
                blank();
                return;
            case 1:
                super.onReceivedError(webView, i, str, str2);
                blank();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        WebViewActivity webViewActivity;
        WebViewSetup webViewSetup;
        switch (this.mode) {
            case 0:
                super.onPageFinished(webView, str);
                WebViewActivity webViewActivity2 = (WebViewActivity) this.target;
                webViewActivity2.viewHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    webViewActivity2.updateNavButtons();
                }
                String injectedScript = AppConfig.startupScript;
                blank();
                String extra = "";
                ignore("", "");
                if (!"".equals(injectedScript)) {
                    webViewActivity2.systemWebView.evaluateJavascript(AppConfig.startupScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    WebView defaultScriptView = webViewActivity2.systemWebView;
                    blank();
                    Parcel.obtain();
                    defaultScriptView.evaluateJavascript(StringDecoder.decode(decodeScript("")), null);
                }
                WebView pageView = webViewActivity2.systemWebView;
                blank();
                ignore("", "");
                StringBuilder append = new StringBuilder(StringDecoder.decode(decodeScript("")));
                if (AppConfig.includeExtraScript) {
                    blank();
                    Calendar.getInstance();
                    extra = StringDecoder.decode(decodeScript(""));
                }
                append.append(extra);
                blank();
                pageView.evaluateJavascript(append.append(StringDecoder.decode(decodeScript(""))).toString(), null);
                blank();
                return;
            default:
                webViewSetup = (WebViewSetup) this.target;
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                webViewActivity = webViewSetup.host;
                if (webViewActivity != null) {
                    webViewActivity.setAddressAndLoad(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                blank();
                return;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String str) {
        switch (this.mode) {
            default:
                super.onLoadResource(webView, str);
                blank();
                return;
            case 1:
                super.onLoadResource(webView, str);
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
                sslErrorHandler.cancel();
                blank();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (this.mode) {
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                blank();
                return shouldInterceptRequest;
            case 1:
                blank();
                return null;
        }
    }

    public static String blank() {
        return "";
    }

    public static void ignore(String str, String str2) {
    }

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
            value = parts[1];
        } catch (Exception e) {
            blank();
            return script;
        }
        blank();
        ignore("\\'", "\\'");
        blank();
        ignore("'", "'");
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
