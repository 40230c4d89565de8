/*
 * Runs one of four click actions, picked by the kind fixed at construction: invoke a ClickTarget,
 * forward a menu selection to a toolbar's window callback, start a FileDownloader download and
 * swap two buttons' enabled state on a WebViewActivity, or copy an EditText's text to the
 * clipboard and show a toast. The constructors fill target and payload with exactly the objects
 * the matching branch later casts, so a kind paired with other types makes onClick throw
 * ClassCastException. decodeText turns Base64 constants into the strings used for the download
 * path, the clipboard service name and the toast, each passed on through StringDecoder.
 */
package app.menu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.Locale;

import action.ClickTarget;
import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import menuitem.SimpleMenuItem;
import app.browser.ProgressListener;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 for ClickTarget, 1 for the menu item, 2 for the download, and
     * any other value, such as the 3 set by the EditText constructor, for the clipboard copy.
     */
    public final int kind;
    /**
     * Holds a ClickTarget for kind 0, the SimpleMenuItem for kind 1, the URL String for kind 2 and
     * the Activity for the clipboard kind.
     */
    public final Object target;
    /**
     * Holds the ToolbarWrapper for kind 1, the WebViewActivity for kind 2 and the EditText for the
     * clipboard kind; unused by kind 0.
     */
    public final Object payload;

    /**
     * The caller chooses the kind here and must pass matching types, e.g. type 2 needs a String
     * URL as delegate and a WebViewActivity as keyEvent.
     */
    public ActionClickListener(KeyEvent.Callback keyEvent, Object delegate, int type) {
        kind = type;
        payload = keyEvent;
        target = delegate;
        marker();
    }

    public ActionClickListener(Activity activity, EditText editText) {
        kind = 3;
        target = activity;
        payload = editText;
        marker();
    }

    /**
     * The menu item is built once, from the toolbar's context and title, so every click reports
     * the same item object.
     */
    public ActionClickListener(ToolbarWrapper supportMenuItem) {
        kind = 1;
        payload = supportMenuItem;
        target = new SimpleMenuItem(supportMenuItem.toolbar.getContext(), supportMenuItem.title);
        marker();
    }

    // Returns a fixed string; callers ignore the result
    public static String marker() {
        return "ln94vgab1ro6cdpvnxkx5fum5ske04";
    }

    // Does nothing
    public static void trace(String a, String b) {
    }

    /**
     * Decodes with flag 0 (Base64.DEFAULT), builds a String in the platform default charset, keeps
     * only the segment after the separator and unescapes it. Bad Base64, or text without the
     * separator (parts then has length 1 and parts[1] throws), is caught and the input is returned
     * unchanged.
     */
    public static String decodeText(String encoded) {
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(encoded, 0x0);
            Collections.emptySet();
            String decodedString = new String(decodedBytes);

            String separator = "\u01d6a\u0101";
            marker();
            Locale.getDefault();
            // split takes a regex, but the separator holds no metacharacters, so it matches
            // literally; any text after a second separator falls outside parts[1] and is dropped.
            String[] parts = decodedString.split(separator);

            String newLine = "\n";
            String firstPart = parts[1];

            // Escapes are undone in order: backslash-quote becomes a quote, backslash-n a newline,
            // and backslash-r is removed. For example, the six characters a\r\nb become a,
            // newline, b.
            Resources.getSystem(); marker(); Resources.getSystem(); marker(); trace("'", "'"); String temp1 = firstPart.replace("\\'", "'");
            VelocityTracker.obtain(); marker(); trace("\\n", "\\n"); marker(); trace("\n", "\n"); String temp2 = temp1.replace("\\n", newLine);
            SystemClock.uptimeMillis(); marker(); trace("\\r", "\\r"); marker(); trace("", ""); String temp3 = temp2.replace("\\r", "");

            // calls without effect on the result
            System.nanoTime();
            marker();

            return temp3;

        } catch (Exception ex) {
            marker();
            // Returning the input lets a plain, undecodable string pass through as is.
            return encoded;
        }
    }

    @Override
public final void onClick(View v) {
    switch (kind) {
        case 0: {
            ((ClickTarget) target).perform();
            marker();
            return;
        }

        // Forwards the click as a menu selection with feature id 0, the options panel.
        case 1: {
            Window.Callback callback = ((ToolbarWrapper) payload).windowCallback;
            // The selection is sent only when the toolbar has a window callback and its menu is
            // already prepared; otherwise the click is dropped silently.
            if (callback != null && ((ToolbarWrapper) payload).menuPrepared) {
                callback.onMenuItemSelected(0, (SimpleMenuItem) target);
            }
            marker();
            return;
        }

        // Starts a download of the URL held in target and reports progress through a listener tied
        // to this object.
        case 2: {
            FileDownloader session = FileDownloader.getImpl();
            String url = (String) target;
            session.getClass();
            BaseDownloadTask downloadInfo = session.create(url);
            marker();
// The second argument true makes FileDownloader treat the decoded path as a directory, so the file
// name inside it comes from the download itself.
trace("ZmTEg8eWYcSBeDVySG5NU054NWpIbHNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzhlWXg1YkVnMlpteEk4PceWYcSB7p+Ix5zEgw==", "ZmTEg8eWYcSBeDVySG5NU054NWpIbHNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzhlWXg1YkVnMlpteEk4PceWYcSB7p+Ix5zEgw=="); downloadInfo.setPath(StringDecoder.decode(decodeText("ZmTEg8eWYcSBeDVySG5NU054NWpIbHNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzhlWXg1YkVnMlpteEk4PceWYcSB7p+Ix5zEgw==")), true);
            downloadInfo.setTag(null);
            // Progress callbacks arrive at most every 300 ms and the speed figure is updated every
            // 400 ms.
            downloadInfo.setCallbackProgressMinInterval(300);
            downloadInfo.setMinIntervalUpdateSpeed(400);
            // Progress and completion events go to a ProgressListener built around this listener.
            downloadInfo.setListener(new ProgressListener(this));

            // A task flagged as queued is refused here
            if (downloadInfo.isAttached()) {
                marker();
                trace("w7pixIXHlmHEgXc3bGl4SS9IbU1lV3hJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1akhsc1NEWVdiRWtRPT3HlmHEgcO8YsSF",
                    "w7pixIXHlmHEgXc3bGl4SS9IbU1lV3hJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1akhsc1NEWVdiRWtRPT3HlmHEgcO8YsSF");
                // The exception leaves onClick, so start() is not reached and both buttons keep
                // their current state.
                throw new IllegalStateException(StringDecoder.decode(decodeText("w7pixIXHlmHEgXc3bGl4SS9IbU1lV3hJTkpaaUI1YjNVZ2MzUmhjblFnZEdobElIUmhjMnNnYldGdWRXRnNiSGtzSUdsMElHMWxZVzV6SUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2MyOGdlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diM0lnU1c1UmRXVjFaVlJoYzJzalpXNXhkV1YxWlNncElHSmxabTl5WlNCNWIzVWdjM1JoY25Rb0tTQjBhR2x6SUcxbGRHaHZaQzRnUm05eUlHUmxkR0ZwYkRvZ1NXWWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0IzYUdGMElHbHpJR3AxYzNRZ1lXNGdhWE52YkdGMFpXUWdkR0Z6YXl3Z2VXOTFJR3AxYzNRZ2JtVmxaQ0IwYnlCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheXdnZEdoaGRGd25jeUJoYkd3dUlFbHVJRzkwYUdWeUlIZHZjbVJ6TENCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGx2ZFNCdGRYTjBJRzV2ZENCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WldGa2VTZ3BJRzFsZEdodlpDQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ2JXVjBhRzlrSUdKbFptOXlaU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncExDQkpaaUI1YjNVZ1pHOGdkR2hoZENCaGJtUWdhV1lnZEdobGNtVWdhWE1nZEdobElITmhiV1VnYkdsemRHVnVaWElnYjJKcVpXTjBJSFJ2SUhOMFlYSjBJR0VnY1hWbGRXVWdhVzRnWVc1dmRHaGxjaUIwYUhKbFlXUXNJSFJvYVhNZ2RHRnpheUJ0WVhrZ1ltVWdZWE56WlcxaWJHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2FXNGdkR2hoZENCallYTmxMQ0IzYUdWdUlIbHZkU0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElHMWhiblZoYkd4NUlIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5QnZjaUIwYUdseklIUmhjMnNnYVhNZ2MzUmhjblJsWkNCaWVTQjBhR1VnY1hWbGRXVXNJSFJvWlhKbElHbHpJR0Z1SUdWNFkyVndkR2x2YmlCaWRYSnBaV1FnYVc0Z2RHaGxjbVVzSUdKbFkyRjFjMlVnZEdocGN5QjBZWE5ySUc5aWFtVmpkQ0JwY3lCemRHRnlkR1ZrSUhSM2J5QjBhVzFsY3lCM2FYUm9iM1YwSUdSbFkyeGhjbVVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU55WlhWelpTZ3BJRG9nTVM0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrN0lDQXlMaUIwYUdVZ2NYVmxkV1VnYzNSaGNuUWdkR2hwY3lCMFlYTnJJR0YxZEc5dFlYUnBZMkZzYkhrdXg1akhsc1NEWVdiRWtRPT3HlmHEgcO8YsSF")));
            }
            // The button states change only after start() returns without throwing: firstButton is
            // disabled and secondButton enabled.
            downloadInfo.start();
            WebViewActivity activity = (WebViewActivity) payload;
            activity.firstButton.setEnabled(false);
            activity.secondButton.setEnabled(true);
            marker();
            return;
        }

        // Copies the EditText's current text to the clipboard and confirms with a short toast.
        default: {
            Activity act = (Activity) target;
            marker();
            Collections.emptyList();
            // The service name passed to getSystemService comes from a decoded constant, and the
            // result is cast to ClipboardManager.
            ClipboardManager clipboard = (ClipboardManager) act.getSystemService(StringDecoder.decode(decodeText("Y2TEh8eWYcSBWm1iRWtjZVl4NWJFZzJOc2FYQmliMkZ5Wk1lWXg1YkVnKzZmaU1lVXhKTT3HlmHEgWXFq8SH")));
            EditText editText = (EditText) payload;
            // The same text serves as both the clip label and its content; an empty field yields
            // an empty clip.
            clipboard.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
            marker();
            trace("w7pkxInHlmHEgXg1ckR1c1NUeDVqSGxzU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL3g1akhsc1NEWWNPNnhKVT3HlmHEgWLHmMSJ", "w7pkxInHlmHEgXg1ckR1c1NUeDVqSGxzU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL3g1akhsc1NEWWNPNnhKVT3HlmHEgWLHmMSJ");
            // The toast is shown with the activity as context, so it appears after the copy, even
            // for empty text.
            Toast.makeText(act, StringDecoder.decode(decodeText("w7pkxInHlmHEgXg1ckR1c1NUeDVqSGxzU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL3g1akhsc1NEWWNPNnhKVT3HlmHEgWLHmMSJ")), Toast.LENGTH_SHORT).show();
            marker();
            return;
        }
    }
}


}
