/*
 * A plain platform WebView built from a context, used as the system engine's view.
 */
package app.browser2.web;

import android.content.Context;
import android.webkit.WebView;

/** The system browsing view. */
public class CustomSystemWebView extends WebView {
    public CustomSystemWebView(Context context) {
        super(context);
    }
}
