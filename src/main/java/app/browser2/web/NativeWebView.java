package app.browser2.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/** The X5 browsing view (a system WebView inside when no X5 core is installed). */
public class NativeWebView extends WebView {
    public NativeWebView(Context context) {
        super(context);
    }
}
