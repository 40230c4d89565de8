/*
 * Does two jobs with the same three fields, all set at construction. As a dialog button handler,
 * it passes the activation code and address to `AppConfig.checkActivation`. As a `Runnable`, it
 * performs a blocking HTTP GET and so belongs on a background thread. That request carries the
 * code and the device code as `code` and `device` query parameters, and its answer is thrown away.
 * `showMachineCode` builds the device-code dialog on the UI thread, with a copy button handled by
 * `ActionClickListener`.
 */
package app.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.browser2.WebViewActivity;
import app.config.AppConfig;
import app.menu.ActionClickListener;
import n1mq.xaji.R;

/**
 * The activation lock: the machine code to copy, and no way past it. Run on a thread, it sends the activation
 * code and the device code to the activation address; whatever the server answers, the lock stays.
 */
public final class ExpiredClickListener implements DialogInterface.OnClickListener, Runnable {
    public final WebViewActivity activity;
    public final String activationCode;
    public final String activationUrl;

    public ExpiredClickListener(WebViewActivity activity, String activationCode, String activationUrl) {
        this.activity = activity;
        this.activationCode = activationCode;
        this.activationUrl = activationUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is not looked at; every click does the same check.
        AppConfig.checkActivation(activity, activationCode, activationUrl);
    }

    public void showMachineCode() {
        EditText codeField = new EditText(activity);
        // The field is prefilled with the device code so the user can select it or copy it with
        // the button below.
        codeField.setText(AppConfig.getDeviceCode(activity));
        Button copy = new Button(activity);
        copy.setText(R.string.copy);
        copy.setOnClickListener(new ActionClickListener(activity, codeField));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(codeField);
        content.addView(copy);
        // `setCancelable(false)` blocks the back key and outside taps. No dialog buttons are added
        // either, so nothing in this dialog dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_title).setView(content)
                .setCancelable(false).create();
        dialog.show();
    }

    @Override
    public void run() {
        try {
            // Both values are URL-encoded as UTF-8, so spaces or ampersands cannot break the
            // query. For example, the code "a b" is sent as `code=a+b`.
            HttpURLConnection connection = (HttpURLConnection) new URL(activationUrl + "?code="
                    + URLEncoder.encode(activationCode, "UTF-8") + "&device="
                    + URLEncoder.encode(AppConfig.getDeviceCode(activity), "UTF-8")).openConnection();
            // Reading the response code forces the request to be sent; the status itself is not
            // used.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
