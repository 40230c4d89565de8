/*
 * Handles browser-engine callbacks for a page hosted by a WebViewConfigurator, reading and writing
 * its fields directly: the cached loading view, the full-screen view and its callback, the
 * progress bar, the web view and the host context. Full-screen video enters through
 * onShowCustomView, which moves the video view into the activity's decor view and keeps its
 * callback. It leaves through onHideCustomView, which undoes those steps in reverse order.
 * JavaScript alerts and confirms, geolocation prompts and permission requests become app dialogs
 * or UI-thread tasks. File-chooser requests park their callback on the WebViewActivity before
 * opening its chooser, and progress reports decide when the bar hides and the page appears.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AlertDialogBuilder;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.webmenu.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import app.menu.TaskRunnable;
import app.config.AppConfig;

import java.net.URL;

import browser.app.R;

import app.browser2.AppBootstrap;
import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;

public final class ChromeClient extends WebChromeClient {
	public final WebViewConfigurator owner;
	/**
	 * The last geolocation callback and origin, kept in public fields so they remain reachable
	 * after onGeolocationPermissionsShowPrompt returns.
	 */
	public GeolocationPermissionsCallback geolocationCallback;
	public String geolocationOrigin;

	public ChromeClient(WebViewConfigurator owner) {
		this.owner = owner;
		marker();
	}

	public static String marker() {
		return "h06y8za2g9vle6oyvjsruxvbfruyvx_yh51";
	}

	// Base64-decodes the input and unescapes the part after the separator;
	// returns the input unchanged if it cannot be decoded.
	public static String decode(String encoded) {
		// Only the piece between the first and second separator is kept, so decoded text A,
		// separator, B, separator, C gives B. Bad Base64 and a missing separator (parts[1] out of
		// range) both land in the catch. Afterwards a backslash-quote becomes a quote, a literal
		// backslash-n becomes a newline and a literal backslash-r is dropped, so the payload it\'s
		// becomes it's.
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String text = new String(bytes);
			String[] parts = text.split("\u01d6\u01d4\u0103");
			payload = parts[1];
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

	@Override
	public View getVideoLoadingProgressView() {
		// The view is inflated once and cached on the owner, so every later call returns the same
		// instance.
		if (owner.videoView == null) {
			LayoutInflater inflater = LayoutInflater.from(owner.context);
			owner.videoView = inflater.inflate(R.layout.video_loading_progress, null);
		}
		View view = owner.videoView;
		marker();
		return view;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissionsCallback callback) {
		this.geolocationCallback = callback;
		this.geolocationOrigin = origin;
		marker();

		// The dialog message is prefix, then the host of the page's current URL, then suffix. A
		// URL that new URL cannot parse, including a null from getUrl, throws into the catch
		// below, so no dialog is shown and the callback gets no answer.
		String messagePrefix = StringDecoder.decode(decode(
				"Y2HEhceWx5TEg1kySEVqOGVZeDViRWcrZTlrZWVybVNESG1NZVd4SU5qdzdyRWtRPT3HlseUxIPDuWbEhQ=="));

		try {
			AlertDialogBuilder alert = new AlertDialogBuilder(owner.context);
			alert.title = owner.context.getString(R.string.alert_title);
			alert.message = messagePrefix
					+ new URL(owner.webView.getUrl()).getHost()
					+ StringDecoder.decode(decode(
							"w7xixIfHlseUxINZMkxFa2NlWXg1YkVneURvcjdmbXNZTG1ncWpubW9Ua3ZZM252YTdrdjZIbWdhL0htTWVXeElQRHV1NmZpTVNUx5bHlMSDxavHlsSH"));

			String positiveText = StringDecoder.decode(decode(
					"xatkxInHlseUxINZc2VjeEpQSG1NZVd4SVBsa0l6bWhJL0htTWVXeElOalk4U1bHlseUxIPDvO6fiMSJ"));
			// The positive listener receives the callback and origin directly.
			AlertListener2 positiveListener = new AlertListener2(this, callback,
					origin);
			alert.positiveText = positiveText;
			alert.positiveListener = positiveListener;

			String negativeText = StringDecoder.decode(decode(
					"x5bDvMSLx5bHlMSDWnNlYXhJSEhtTWVXeElQbWk1TG51NTNIbU1lV3hJUER2TWVXeElNPceWx5TEg8eaZsSL"));
			marker();
			// The negative listener is given this client rather than the callback; the callback
			// and origin are available to it through this client's public fields.
			NotificationResources negativeListener = new NotificationResources(
					0, this);
			alert.negativeText = negativeText;
			alert.negativeListener = negativeListener;
			alert.show();
		} catch (Exception e) {
		}
		marker();
	}

	@Override
	public void onHideCustomView() {
		// When custom views are disabled, onShowCustomView never installs a full-screen view, so
		// there is nothing to undo here.
		if (!AppConfig.customViewDisabled) {
			if (owner.fullscreenView == null) {
				marker();
				return;
			}

			Context hostContext = owner.context;

			// The orientation is landscape only when AppConfig.orientation exactly equals the
			// decoded value; any other value, including one that differs only in case, gives
			// portrait.
			boolean portrait = !AppConfig.orientation.equals(decode(
					"x5THmsSNx5bHlMSDZmFsc2XHlseUxINhZMSN"));
			((Activity) hostContext)
					.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			owner.fullscreenView.setVisibility(View.GONE);

			// The steps run in reverse of onShowCustomView: hide the full-screen view and detach
			// it from the decor view, then clear the field so a later show is accepted. After that
			// the engine is told through the saved callback, the web view hidden on entry is shown
			// again, and the configured fullscreen state is reapplied.
			ViewGroup contentView = (ViewGroup) ((Activity) hostContext)
					.getWindow().getDecorView();
			View fullscreenView = owner.fullscreenView;
			contentView.removeView(fullscreenView);
			owner.fullscreenView = null;
			owner.customViewCallback.onCustomViewHidden();
			owner.webView.setVisibility(View.VISIBLE);

			if (hostContext instanceof WebViewActivity) {
				((WebViewActivity) hostContext)
						.applyFullscreen(AppConfig.fullscreen);
			}
		}
		marker();

	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Returning true tells the engine that the app handles the alert, so the page waits until
		// the JsResult is confirmed or cancelled. The two buttons give JsResultListener codes 1
		// and 0.
		try {
			Context context = owner.context;
			try {
				// 显示一个alert对话框
				AlertDialogBuilder builder = new AlertDialogBuilder(context);
				builder.title = context.getString(R.string.alert_title);
				builder.message = message;

				String confirmText = context.getString(R.string.dialog_positive);
				JsResultListener confirmListener = new JsResultListener(result,
						1);
				builder.positiveText = confirmText;
				builder.positiveListener = confirmListener;

				String cancelText = context.getString(R.string.dialog_negative);
				JsResultListener cancelListener = new JsResultListener(result,
						0);
				builder.negativeText = cancelText;
				builder.negativeListener = cancelListener;

				builder.show();
			} catch (Exception e) {
				result.cancel(); // no dialog to answer: the page goes on
			}
		} catch (Exception e2) {
		}

		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		// The two buttons pass codes 3 and 2, distinct from the alert's 1 and 0, to
		// JsResultListener; returning true again makes the page wait for the result.
		AlertDialogBuilder dialog = new AlertDialogBuilder(owner.context);
		dialog.title = owner.context.getString(R.string.confirm_title);
		dialog.message = message;

		dialog.positiveText = owner.context.getString(R.string.dialog_positive);
		dialog.positiveListener = new JsResultListener(result, 3);

		dialog.negativeText = owner.context.getString(R.string.dialog_negative);
		dialog.negativeListener = new JsResultListener(result, 2);

		dialog.show();

		return true;
	}

	@Override
	public void onPermissionRequest(final PermissionRequest request) {
		((Activity) owner.context).runOnUiThread(new TaskRunnable(this, 11, request));
		marker();
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// At 40 or more the bar hides, and at 60 or more the web view is revealed. Each report of
		// 40 or more also animates the owner's progress to 100 once that progress has reached 95.
		// Example: with the owner at 96 and a report of 50, progress animates from 96 to 100 and
		// the bar hides, but the web view stays hidden until a report of 60.
		int currentProgress = owner.currentProgress;
		if (currentProgress >= 95 && progress >= 40) {
			owner.animateProgress(currentProgress, 100, 100);
		}

		if (progress >= 40 && owner.progressBar.getVisibility() == View.VISIBLE) {
			owner.progressBar.setVisibility(View.GONE);
		}

		if (progress >= 60 && owner.webView.getVisibility() != View.VISIBLE) {
			owner.webView.setVisibility(View.VISIBLE);
		}

		super.onProgressChanged(view, progress);
		marker();
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		marker();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);

		// The page title goes to the host activity's setAddressAndLoad only when the owner holds a
		// host activity.
		WebViewActivity activity = owner.hostContext;
		if (activity != null) {
			activity.setAddressAndLoad(title);
		}
		marker();
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
		marker();
	}

	@Override
	public void onShowCustomView(View view,
			IX5WebChromeClient.CustomViewCallback callback) {
		// 设置全屏变量并发送事件
		AnalyticsEvent event = new AnalyticsEvent(332341);
		// The analytics event and the shared full-screen flags are set before any check, so they
		// change even when custom views are disabled.
		EventBus.getDefault().post(event);

		AppBootstrap.portraitVideo = true;
		AppBootstrap.videoFullscreen = true;

		Context context = owner.context;
		if (context instanceof WebViewActivity) {
			((WebViewActivity) context).applyFullscreen(true);
		}

		// With custom views disabled, the engine is told at once that the view is hidden, and the
		// web view stays visible.
		if (AppConfig.customViewDisabled) {
			callback.onCustomViewHidden();
		} else {
			// The web view is hidden in both branches below.
			owner.webView.setVisibility(View.GONE);
			// 如果当前全屏视图不为空，隐藏自定义视图
			if (owner.fullscreenView != null) {
				// Only one full-screen view is kept: when one is already shown, the new one is
				// declined through its own callback and the method returns early.
				callback.onCustomViewHidden();
				super.onShowCustomView(view, callback);
				marker();
				return;
			} else {
				// 如果视图有父视图，从父视图中移除
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				// 设置全屏布局参数
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				// 将视图添加到父视图中
				owner.fullscreenView = view;
				// The view is added to the window's decor view, above the activity's content, and
				// its callback is saved for onHideCustomView to call when leaving full screen.
				ViewGroup contentView = (ViewGroup) ((Activity) context)
						.getWindow().getDecorView();
				contentView.addView(owner.fullscreenView, params);

				owner.customViewCallback = callback;
			}
		}

		if (AppConfig.popupOnFullscreen) {
			// The cast requires the owner's context to be a WebViewActivity. The popup is anchored
			// below the popup_anchor view and handed to a started PopupAutoDismisser.
			WebViewActivity activity = (WebViewActivity) owner.context;
			PopupWindow popupWindow = activity.popupWindow;
			popupWindow.showAsDropDown(activity.findViewById(R.id.popup_anchor));

			new PopupAutoDismisser(popupWindow).start();
		}
		// The base implementation is called on every path; the early return for a second view
		// calls it itself before returning.
		super.onShowCustomView(view, callback);
		marker();
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
		// Returning true claims the request, so the activity must later invoke the stored
		// multi-Uri callback. openFileChooser shares the chooser dialog but stores a single-Uri
		// callback in a different field.
		Context context = owner.context;
		((WebViewActivity) context).uploadCallback = filePathCallback;
		((WebViewActivity) context).showChooserDialog();
		return true;
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> filePathCallback,
			String acceptType, String capture) {
		Context context = owner.context;
		((WebViewActivity) context).filePathCallback = filePathCallback;
		((WebViewActivity) context).showChooserDialog();
		marker();
	}
}
