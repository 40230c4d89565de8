/*
 * Configures a CustomSystemWebView and its progress bar once, in the constructor. It registers a
 * JavaScript bridge, restores and stores the text zoom, sets the engine options, and installs its
 * own WebViewClient and WebChromeClient last. animateProgress then drives the progress bar through
 * a single replaceable ValueAnimator, whose listeners receive this object.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;


import app.ui.AbstractTask;
import app.browser.ClientDelegate;
import app.config.AppConfig;

import app.browser2.AppBootstrap;
import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import app.browser2.web.CustomSystemWebView;

public final class WebViewSetup {
	public final Context context;
	public WebSettings settings;
	public final CustomSystemWebView webView;
	public final ProgressBar progressBar;
	/**
	 * Only one animator is live at a time; animateProgress cancels and replaces it.
	 */
	public ValueAnimator progressAnimator;
	/**
	 * The starting value written to the progress bar in the constructor.
	 */
	public int progress = 0;
	public final WebViewActivity host;
	public View customView;
	public View loadingView;
	public WebChromeClient.CustomViewCallback customViewCallback;

	public WebViewSetup(WebViewActivity host, CustomSystemWebView webView,
			ProgressBar progressBar, WebViewActivity context) {
		// Both clients receive this object before its fields are assigned, but they are installed
		// on the web view only at the end, after all settings.
		ClientDelegate webViewClient = new ClientDelegate(1, this);
		WebViewChromeClient chromeClient = new WebViewChromeClient(this);

		this.host = host;
		this.webView = webView;
		this.progressBar = progressBar;
		this.context = context;
		this.settings = webView.getSettings();

		JsBridge jsInterface = new JsBridge(this);
		webView.addJavascriptInterface(jsInterface, StringDecoder.decode(decode(
				"w7lixInun4jDucSJeDVUSGxzU0R4NWpIbHNTRGFtRjJZVjl2WW1ySG1NZVd4SU5sWThTRO6fiMO5xIlmYsSL")));

		settings.setBlockNetworkImage(false);
		// AppBootstrap.instance must be set before construction; otherwise IllegalStateException
		// is thrown.
		Context appContext = AppBootstrap.instance;
		if (appContext == null) {
			throw new IllegalStateException();
		}

		// Text zoom comes from preference key ts in file spn, with the current static value as the
		// default. A stored value below 50 is replaced by 100 and written back with commit, which
		// saves synchronously. Example: a stored 30 results in 100 being applied and saved, while
		// a stored 80 is applied unchanged.
		int currentZoom = AbstractTask.textZoom;
		if (AppConfig.preferences == null) {
			AppConfig.preferences = appContext.getSharedPreferences("spn",
					Context.MODE_MULTI_PROCESS);
		}
		SharedPreferences prefs = AppConfig.preferences;
		AbstractTask.textZoom = prefs.getInt("ts", currentZoom);
		if (AbstractTask.textZoom < 50) {
			AbstractTask.textZoom = 100;
			Context saveContext = AppBootstrap.instance;
			if (saveContext == null) {
				throw new IllegalStateException();
			}
			int zoomToSave = AbstractTask.textZoom;
			if (AppConfig.preferences == null) {
				AppConfig.preferences = saveContext.getSharedPreferences("spn",
						Context.MODE_MULTI_PROCESS);
			}
			SharedPreferences.Editor edit = AppConfig.preferences.edit();
			edit.putInt("ts", zoomToSave).commit();
		}
		settings.setTextZoom(AbstractTask.textZoom);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setLoadWithOverviewMode(true);

		// The user agent is replaced only when AppConfig.userAgent is not the empty string.
		if (!"".equals(AppConfig.userAgent)) {
			webSettings.setUserAgentString(AppConfig.userAgent);
		}

		webSettings
				.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// Creates the directory; the path itself is not used
		webView.getContext().getApplicationContext()
				.getDir(StringDecoder.decode(decode(
						"x5jun4jEi+6fiMO5xIl3N25GcThTRng1akhsc1NEWTJGamFHWEhtTWVXeElQSGxNZVd4SVU97p+Iw7nEicO6ZcSN")),
						Context.MODE_MULTI_PROCESS)
				.getPath();

		// getDir creates the directory when it is absent and returns it; its path becomes the
		// database path.
		String databaseDir = webView
				.getContext()
				.getDir(StringDecoder
						.decode(decode(
								"ZO6fiMSN7p+Iw7nEiTdwK0lac1NIeDVqSGxzU0RaR0YwWVdKaGMyWEhtTWVXeElQRnE4ZVl4SWM97p+Iw7nEicecZcSP")),
						Context.MODE_MULTI_PROCESS)
				.getPath();
		webSettings.setDatabasePath(databaseDir);

		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setEnabled(true);
		webView.requestFocus();
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();
		// The progress bar starts at 0 out of 100 with no secondary progress.
		progressBar.setProgress(this.progress);
		progressBar.setMax(100);
		progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
		progressBar.setPadding(-5, 0, -5, 0);
		progressBar.setSecondaryProgress(0);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		marker();
	}

	// Base64-decodes the input and unescapes the part after the separator;
	// returns the input unchanged if it cannot be decoded.
	public static String decode(String encoded) {
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String text = new String(bytes);
			payload = text.split("\ue7c8\u00f9\u0109")[1];
		} catch (Exception e) {
			marker();
			return encoded;
		}
		String result = payload.replace("\\'", "'");
		result = result.replace("\\n", "\n");
		result = result.replace("\\r", "");
		marker();
		return result;
	}

	public static void trace(String first, String second) {
		// Intentionally empty
	}

	public static String marker() {
		return "fb170k234f_gd_ngoa1snandy458gnv1o1c0t4";
	}

	public final void animateProgress(int from, int to, int duration) {
		// Update listeners are removed before cancel so the old animator stops writing progress.
		// Listeners added with addListener stay attached and still receive the cancel and end
		// callbacks.
		if (progressAnimator != null && progressAnimator.isRunning()) {
			progressAnimator.removeAllUpdateListeners();
			progressAnimator.cancel();
		}

		// The new animator counts integers from from to to over duration milliseconds, slowing
		// near the end. Example: animateProgress(96, 100, 100) steps through 96 to 100 within 100
		// ms.
		progressAnimator = ValueAnimator.ofInt(from, to);
		progressAnimator
				.addUpdateListener(new app.web.ProgressUpdateListener(0,
						this));
		progressAnimator.addListener(new app.web.ProgressAnimatorListener(0,
				this));

		progressAnimator.setDuration(duration);
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.start();

		marker();
	}
}
