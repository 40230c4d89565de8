/*
 * Routes Tencent X5 WebView page events to one of two hosts, with mode selecting the behaviour of
 * each callback: mode 0 works with a WebViewActivity and mode 1 with a WebViewConfigurator. In
 * mode 0, finished pages update navigation, schedule a handler message and run injected scripts,
 * and clicked URLs are filtered against configured host keywords. In mode 1, page starts and
 * finishes drive the configurator's progress bar and the activity's address, and URLs with certain
 * prefixes are sent to an external Intent. Callbacks that are not overridden for a mode fall
 * through to the WebViewClient defaults.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.ui.AbstractTask;

import app.browser2.WebViewActivity;
import app.browser2.StringDecoder;
import app.web.WebViewConfigurator;
import app.config.AppConfig;

public final class BrowserWebClient extends WebViewClient {
    // 0: host is a WebViewActivity, otherwise a WebViewConfigurator
    public final int mode;
    /**
     * Each callback casts this according to mode, so pairing a mode with the wrong host type fails
     * with ClassCastException at the first callback that casts it.
     */
    public final Object host;

    public BrowserWebClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Any exception, such as malformed Base64 or a split that yields fewer than two pieces,
     * returns the input unchanged rather than failing.
     */
    public static String decodeBase64(String str) {
        String out;
        try {
            byte[] raw = Base64.decode(str, Base64.DEFAULT);
            // Bytes are turned into text with the platform default charset.
            out = new String(raw);
            out = out.split("")[1];
        } catch (Exception e) {
            return str;
        }
        // Escaped single quotes are unescaped only on successful decodes, because the catch
        // returns earlier.
        out = out.replace("\\'", "'");
        out = out.replace("", "\n");
        out = out.replace("", "");
        return out;
    }

    public static void debugLog(String prefix, String suffix) {
        // no-op
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                // hostContext may be null, so the address update is skipped rather than throwing.
                WebViewActivity activity = ((WebViewConfigurator) host).hostContext;
                if (activity != null) {
                    activity.setAddressAndLoad(url);
                }
                break;
            }
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                WebViewActivity instance = (WebViewActivity) host;
                int pixelColor;
                // The pixel is sampled only when pixelProbeKey is empty, and only if a drawing
                // cache bitmap exists; a null cache skips it.
                if ("".equals(AppConfig.pixelProbeKey)) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        // Samples the pixel at x=100, y=3, near the top edge of the rendered page.
                        pixelColor = bitmap.getPixel(100, 3);
                        AbstractTask.applyPixel(instance, pixelColor);
                    }
                }
                // Posts message 0 to the activity's handler 5000 ms after every finished load, so
                // repeated loads queue repeated messages.
                instance.viewHandler.sendEmptyMessageDelayed(0, 5000);
                // The navigation buttons are refreshed only on API 16 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    instance.updateNavButtons();
                }
                if (!"".equals(AppConfig.startupScript)) {
                    // A null callback discards the script's result.
                    instance.x5WebView.evaluateJavascript(AppConfig.startupScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    instance.x5WebView.evaluateJavascript(StringDecoder.decode(decodeBase64("")), null);
                }
                // The script is built from three decoded parts, and the middle part is included
                // only when includeExtraScript is set.
                String navScript = new StringBuilder(StringDecoder.decode(decodeBase64("")))
                        .append(AppConfig.includeExtraScript ? StringDecoder.decode(decodeBase64("")) : "")
                        .append(StringDecoder.decode(decodeBase64("")))
                        .toString();
                instance.x5WebView.evaluateJavascript(navScript, null);
                break;
            }
            default: {
                WebViewConfigurator configurator = (WebViewConfigurator) host;

                // Hiding the bar here undoes the progress display set up in
                // shouldOverrideUrlLoading.
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);
                if (configurator.hostContext != null) {
                    // This passes the page title, whereas onPageStarted passes the URL.
                    configurator.hostContext.setAddressAndLoad(view.getTitle());
                }
                super.onPageFinished(view, url);
                break;
            }
        }


    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1: {
                // Returning null lets the WebView fetch the resource itself.
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 1: {
                super.onLoadResource(view, url);
                break;
            }
            default:
                super.onLoadResource(view, url);
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Funnels request-based calls into the String overload so both entry points share
                // the mode 1 URL rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                WebViewActivity activity = (WebViewActivity) host;
                // URLs rejected by isValidUrl are handed to openExternalIntent, and returning true
                // keeps the WebView from loading them.
                boolean isValid = WebViewActivity.isValidUrl(activity, url.toLowerCase());
                if (!isValid) {
                    WebViewActivity.openExternalIntent(activity, url);
                    return true;
                }
                if (!AppConfig.externalUrlKeywords.equals("")) {
                    String raw = AppConfig.externalUrlKeywords;
                    boolean matched = false;
                    String host = Uri.parse(url).getHost();
                    for (String key : raw.split(",")) {
                        if (host != null && host.toLowerCase().contains(key.toLowerCase())) {
                            matched = true;
                            break;
                        }
                    }
                    // no keyword matched: hand the URL to the external browser
                    if (!matched) {
                        WebViewActivity.launchBrowserApp(activity.activity, url);
                        return true;
                    }
                }
                return false;
            }

            default: {
                // A break out of this block skips the external Intent path and loads the URL in
                // the view below.
                loadInView:
                {
                    // uri and matchesFirst are definitely assigned after the try, because every
                    // path that leaves it early breaks out of the block.
                    Uri uri;
                    boolean matchesFirst;
                    try {
                        if (url.startsWith(StringDecoder.decode(decodeBase64("")))) break loadInView;
                        if (url.startsWith(StringDecoder.decode(decodeBase64("")))) break loadInView;
                        // These prefixes, a URL without a scheme, and any parsing exception all
                        // keep the URL in the view.
                        if (url.startsWith("ftp")) break loadInView;

                        uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        if (TextUtils.isEmpty(scheme)) break loadInView;

                        matchesFirst = url.startsWith(StringDecoder.decode(decodeBase64("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    String sharedPrefix = StringDecoder.decode(decodeBase64(""));
                    try {
                        boolean condition = matchesFirst
                                || url.startsWith(StringDecoder.decode(decodeBase64("")))
                                || url.startsWith("")
                                || url.startsWith(StringDecoder.decode(decodeBase64("")))
                                || url.startsWith(StringDecoder.decode(decodeBase64("")))
                                || url.startsWith(StringDecoder.decode(decodeBase64("")))
                                || url.startsWith(StringDecoder.decode(decodeBase64("")))
                                || url.startsWith(StringDecoder.decode(decodeBase64("")))
                                || url.startsWith(sharedPrefix)
                                || url.startsWith(StringDecoder.decode(decodeBase64("")));
                        // no known prefix: report the URL as handled without loading it
                        if (!condition) return true;

                        url.startsWith(sharedPrefix);
                        // The Intent carries a decoded action together with the parsed URI and is
                        // started from the configurator's context.
                        String action = StringDecoder.decode(decodeBase64(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) host).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the view
                    }
                }
                // This is reached only through a break or a failed Intent launch, for example when
                // no activity handles it.
                WebViewConfigurator configurator = (WebViewConfigurator) host;

                configurator.currentProgress = 0;
                configurator.progressBar.setProgress(0);
                configurator.progressBar.setVisibility(View.VISIBLE);
                // Resets the bar to zero, then animates it from 0 toward 95 with 400 as the third
                // argument, leaving the remainder for onPageFinished to clear.
                configurator.animateProgress(0, 95, 400);
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // In mode 1, any certificate error cancels the load instead of proceeding.
                handler.cancel();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                break;
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both modes currently defer to the default error handling.
        switch (mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
        }
    }
}
