package app.webmenu;

import android.app.AlertDialog;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.browser2.WebViewActivity;
import n1mq.xaji.R;

/**
 * The update check: the update address answers JSON {"versionCode": n, "url": ..., "message": ...}; a
 * versionCode above the app's shows the update dialog, which has no cancel button when the update is forced.
 * Run on a thread it asks; once it holds a newer version, it runs again on the UI thread to show it.
 */
public final class StartupTask implements Runnable {
    public final WebViewActivity activity;
    public final String url;
    public final boolean forced;
    public JSONObject update;

    public StartupTask(WebViewActivity activity, String url, boolean forced) {
        this.activity = activity;
        this.url = url;
        this.forced = forced;
    }

    @Override
    public void run() {
        if (update != null) {
            show(update.optString("message"), update.optString("url"));
            return;
        }
        JSONObject answer;
        int installed;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        if (answer.optInt("versionCode") > installed) {
            update = answer;
            activity.runOnUiThread(this);
        }
    }

    private void show(String message, String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_title)
                .setMessage(message).setCancelable(!forced)
                .setPositiveButton(R.string.update, new OpenLinkClickListener(activity, link));
        if (!forced) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }
}
