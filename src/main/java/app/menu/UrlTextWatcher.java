package app.menu;

import android.text.Editable;
import android.text.TextWatcher;

import app.browser2.WebViewActivity;

/** Watches the address field; what is typed is loaded by the Enter key, so typing changes nothing else. */
public final class UrlTextWatcher implements TextWatcher {
    public final WebViewActivity browser;
    public final int kind;

    public UrlTextWatcher(WebViewActivity browser, int kind) {
        this.browser = browser;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }
}
