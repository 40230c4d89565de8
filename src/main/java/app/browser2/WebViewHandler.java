/*
 * Main-looper handler for the browser screen: message 0 applies X5 settings and message 1 builds
 * the web view. Depending on AppConfig.useX5, it creates an X5 view or a system WebView. It
 * attaches that engine's configurator, page client, download listener and long-press listener, and
 * stores the view in both the engine field and currentView. It then adds the view at full size to
 * progressLayout.
 */
package app.browser2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.browser.BrowserWebClient;
import app.browser.ClientDelegate;
import app.browser.HostHolder;
import app.browser2.web.CustomSystemWebView;
import app.browser2.web.NativeWebView;
import app.config.AppConfig;
import app.ui.BrowserHolder;
import app.web.WebViewConfigurator;
import app.web.WebViewSetup;
import app.webmenu.SystemWebViewLongClickListener;
import app.webmenu.WebViewLongClickListener;

/** The browser screen's handler: 1 builds the current web view, 0 comes a while after a page finished. */
public final class WebViewHandler extends Handler {
    public final WebViewActivity activity;

    public WebViewHandler(WebViewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            activity.applyX5Settings();
            return;
        }
        // Other codes are ignored, and a repeated 1 after currentView is set does nothing, so the
        // view is built only once.
        if (message.what != 1 || activity.currentView != null) {
            return;
        }
        // The progress bar must exist first, because both configurators are handed
        // activity.progressBar.
        activity.setupProgressBar();
        if (AppConfig.useX5) {
            NativeWebView view = new NativeWebView(activity);
            activity.x5WebView = view;
            new WebViewConfigurator(activity, view, activity.progressBar, activity);
            view.setWebViewClient(new BrowserWebClient(0, activity));
            view.setDownloadListener(new HostHolder(activity));
            view.setOnLongClickListener(new WebViewLongClickListener(activity, view));
            activity.currentView = view;
        } else {
            CustomSystemWebView view = new CustomSystemWebView(activity);
            activity.systemWebView = view;
            new WebViewSetup(activity, view, activity.progressBar, activity);
            view.setWebViewClient(new ClientDelegate(0, activity));
            view.setDownloadListener(new BrowserHolder(activity));
            view.setOnLongClickListener(new SystemWebViewLongClickListener(activity, view));
            activity.currentView = view;
        }
        activity.progressLayout.addView(activity.currentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With the splash on, the start page is loaded from the splash instead; otherwise it loads
        // as soon as the view is attached.
        if (!AppConfig.splashEnabled) {
            activity.loadStartUrl();
        }
    }
}
