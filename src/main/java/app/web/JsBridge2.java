/*
 * Exposes methods to page JavaScript for a WebViewConfigurator. getSource sets the shared
 * AppBootstrap.portraitVideo flag from one of two recognised strings, and down hands a download to
 * the owner's activity on its UI thread.
 */
package app.web;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser2.AppBootstrap;
import app.browser2.WebViewActivity;

public final class JsBridge2 {

	public final WebViewConfigurator owner;

	public JsBridge2(WebViewConfigurator owner) {
		this.owner = owner;
		marker();
	}

	public static String marker() {
		return "i4v535_w26zt5rc01oq_jdvq5n_74r60murjzy";
	}

	public static void trace(String first, String second) {
		// Intentionally empty
	}

	// Base64-decodes the input and unescapes the part after the separator;
	// returns the input unchanged if it cannot be decoded.
	public static String decode(String encoded) {
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String text = new String(bytes);
			String[] parts = text.split("\u01da\u01dc\u010f");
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

	@JavascriptInterface
	public void getSource(final String source) {
		marker();
		// A source equal to the first value sets the flag true, and one equal to the second sets
		// it false. Anything else, including null, leaves the flag unchanged. Inside the second
		// branch, primaryValue.equals(source) is already known to be false.
		String primaryValue = decode("ZcO6xI/HmsecxI90cnVlx5rHnMSPYmHEkQ==");
		if (!primaryValue.equals(source)) {
			marker();
			String secondaryValue = decode("Ze6fiMSRx5rHnMSPZmFsc2XHmsecxI9k7p+IxJM=");
			if (secondaryValue.equals(source)) {
				AppBootstrap.portraitVideo = primaryValue.equals(source);
			}
		} else {
			AppBootstrap.portraitVideo = primaryValue.equals(source);
		}
		marker();
	}

	@JavascriptInterface
	public void openImage(final String source) {
		marker();
	}

	@JavascriptInterface
	public void down(final String url, final String src) {
		Context context = owner.context;
		((WebViewActivity) context).runOnUiThread(new DownloadTask(context, src, url, 1));
		marker();
	}

}
