/*
 * Hosts a browser shell that shows pages in either an X5 view or a system WebView, picking
 * whichever one `currentView` holds for each navigation, back press, upload result and teardown.
 * `onCreate` applies window settings from `AppConfig` and reads the splash state from
 * `SessionCache`. It then binds toolbar and popup listeners, registers on `EventBus`, runs the
 * optional notice, update and activation checks, and sets up the splash screen and its countdown.
 * File uploads keep up to three pending callbacks, which `onActivityResult` or `cancelFileChooser`
 * answer once and then clear. Helper listeners receive this activity plus an integer that selects
 * their action, and most string constants come from `StringDecoder.decode` over `decodeString`.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.R;

import app.browser.ActionClickListener;
import app.browser.AlertDialogBuilder;
import app.browser.CancelListener;
import app.browser.CountdownTimer;
import app.browser.EnterKeyListener;
import app.browser.ImagePickerListener;
import app.browser.SplashClickListener;

import app.browser2.web.NativeWebView;
import app.browser2.web.CustomSystemWebView;

import app.config.AppConfig;

import app.menu.EditTouchListener;
import app.menu.TaskRunnable;
import app.menu.TitleFocusListener;
import app.menu.UrlTextWatcher;

import app.tasks.UrlActionRunnable;

import app.ui.AbstractTask;

import app.web.ExpiredClickListener;

import app.webmenu.AnalyticsEvent;
import app.webmenu.AppUtils;
import app.webmenu.NoticeCancelListener;
import app.webmenu.OpenLinkClickListener;
import app.webmenu.SessionCache;
import app.webmenu.StartupTask;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import app.ui.AlertBuilder;
import app.ui.AlertParams;
import app.compat.DisplayCutoutCompat;
import app.compat.SdkCompat;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends Activity {
    /**
     * Time of the last accepted back press for the double-press exit in `confirmExit`. Because it
     * starts at class-load time, a back press within 2000 ms of the class loading exits at once,
     * with no toast.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * Computed once, when the class is first loaded.
     */
    public static final String[] decodedStrings = {
            StringDecoder.decode(decodeString("")),
            StringDecoder.decode(decodeString(""))
    };
    /**
     * Set in `onCreate` from the launching intent's data; when present, `loadStartUrl` loads it
     * instead of the configured home URL.
     */
    public URL pageUrl;
    public TextView hintView;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public View bottomBar;
    public AlertDialog alertDialog;
    /**
     * Self reference assigned at the top of `onCreate`; `confirmExit` and `applyFullscreen`
     * dereference it, so they must not run before `onCreate`.
     */
    public WebViewActivity activity;
    /**
     * Single-Uri callback for the X5 view; `onActivityResult` uses it only when `uploadCallback`
     * is null.
     */
    public ValueCallback filePathCallback;
    /**
     * Uri-array callback for the X5 view; it takes precedence over `filePathCallback` when both
     * are pending.
     */
    public ValueCallback uploadCallback;
    /**
     * Uri-array callback used whenever `currentView` is not a `NativeWebView`.
     */
    public android.webkit.ValueCallback uploadCallbackLegacy;
    public TextView titleText;
    public FrameLayout overlayFrame;
    public WebView webView;
    public FrameLayout contentFrame;
    public LinearLayout progressLayout;
    public ViewGroup bottomContainer;
    public PopupWindow popupWindow;
    /**
     * Delivered to the pending upload callback when a request with code 11 returns `RESULT_OK`.
     */
    public Uri cameraImageUri;
    /**
     * Decides which of `x5WebView` and `systemWebView` receives calls: a `NativeWebView` instance
     * routes to `x5WebView`, anything else to `systemWebView`. While it is null, `loadUrl` does
     * nothing.
     */
    public ViewGroup currentView;
    public NativeWebView x5WebView;
    public CustomSystemWebView systemWebView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton menuButton;
    public ImageButton closeButton;
    public ImageButton voiceButton;
    public ImageView logoView;
    public EditText urlInput;
    public final Handler mainHandler = AppBootstrap.mainHandler;
    /**
     * Ends up holding the chosen home URL with the device-code parameter appended, as built by
     * `loadStartUrl`.
     */
    public String currentUrl;
    public ProgressBar progressBar;
    /**
     * Cleared at the start of each `checkStoragePermission` call and set again there or in
     * `onRequestPermissionsResult`.
     */
    public boolean storagePermissionGranted;
    /**
     * Receives message 1 shortly after `onCreate`; `onDestroy` removes anything still queued.
     */
    public final WebViewHandler viewHandler;
    /**
     * Only the splash countdown is kept here; the timer started from `message` is not stored.
     */
    public CountdownTimer countdownTimer;

    public WebViewActivity() {
        this.currentUrl = "";
        this.progressBar = null;
        this.storagePermissionGranted = false;
        this.viewHandler = new WebViewHandler(this);
    }

    /**
     * Returns true as soon as the URL starts with any of four decoded prefixes, checked in order.
     * A null URL throws `NullPointerException`.
     */
    public static boolean isValidUrl(WebViewActivity activity, String url) {
        if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
            if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                    if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turns an intent-scheme link into an `Intent`. If no activity resolves it, the method falls
     * back to a plain intent carrying the raw URL as data. Every exception, including a parse
     * error or `ActivityNotFoundException`, is only logged.
     */
    public static void openExternalIntent(WebViewActivity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Links from web content may only reach browsable targets
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the explicit component and selector makes resolution depend only on action,
            // data and categories, so a link cannot name one particular class to start.
            intent.setComponent(null);
            intent.setSelector(null);
            // The fallback action depends on whether the URL contains a decoded marker; both
            // branches produce an intent with that action and the parsed URL as data.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if (url.contains(StringDecoder.decode(decodeString("")))) {
                    String action = StringDecoder.decode(decodeString(""));
                    intent = new Intent(action);
                    intent.setData(Uri.parse(url));
                } else {
                    String action = StringDecoder.decode(decodeString(""));
                    Uri uri = Uri.parse(url);
                    intent = new Intent(action, uri);
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("==", e.getMessage());
        }
    }

    /**
     * Looks for an installed activity whose app label matches one of three decoded names and opens
     * the URL there explicitly. Otherwise it shows a system chooser titled `choose_browser`.
     */
    public static void launchBrowserApp(WebViewActivity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();
        String queryAction = StringDecoder.decode(decodeString(""));
        Intent queryIntent = new Intent(queryAction, null);
        queryIntent.addCategory(StringDecoder.decode(decodeString("")));
        // `MATCH_DEFAULT_ONLY` limits results to activities that accept implicit intents, the same
        // set `startActivity` could reach without a component.
        List<ResolveInfo> list = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String viewAction = StringDecoder.decode(decodeString(""));
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                // A label passes when it contains any of the three decoded substrings; the first
                // passing entry in the package manager's order wins, and the method returns right
                // after launching it.
                if (!label.contains(StringDecoder.decode(decodeString("")))) {
                    if (!label.contains(StringDecoder.decode(decodeString("")))) {
                        if (!label.contains(StringDecoder.decode(decodeString("")))) {
                            continue;
                        }
                    }
                }
                Intent browserIntent = new Intent();
                browserIntent.setAction(viewAction);
                browserIntent.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                browserIntent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(browserIntent);
                return;
            }
        }
        Intent chooserIntent = new Intent();
        chooserIntent.setAction(viewAction);
        chooserIntent.setData(Uri.parse(url));
        // Checking `resolveActivity` first means that, when nothing handles the URL, no chooser is
        // started and no exception is thrown.
        if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(chooserIntent, activity.getString(R.string.choose_browser)));
        }
    }

    // Base64-decodes the input and takes the second part of the split text; returns the input unchanged on failure
    public static String decodeString(String encoded) {
        String part;
        try {
            // Flag 0 is `Base64.DEFAULT`; invalid Base64 throws `IllegalArgumentException`, which
            // the catch turns into returning the original text.
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            String[] parts = decoded.split("");
            part = parts[1];
        } catch (Exception e) {
            // Any failure, including fewer than two parts after the split, hands back the input as
            // it came in.
            return encoded;
        }
        // Turns escaped single quotes (backslash plus quote) into bare quotes.
        String unquoted = part.replace("\\'", "'");
        String withNewlines = unquoted.replace("", "\n");
        return withNewlines.replace("", "");
    }

    /**
     * Dims the back and forward buttons when the active view has no history in that direction:
     * alpha 255 is fully opaque, 120 is roughly half. The field for the active view type must
     * already be non-null.
     */
    public final void updateNavButtons() {
        if (currentView instanceof NativeWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (!x5WebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (!systemWebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        }
    }

    /**
     * Reports storage access across three API tiers. On R and later, all-files access comes from
     * `isExternalStorageManager`. On M and earlier it is treated as granted. In between, one
     * decoded runtime permission is checked. When access is missing, a dialog is shown and false
     * is returned at once; any grant arrives later, so false means "not yet" rather than
     * "refused".
     */
    public final boolean checkStoragePermission() {
        this.storagePermissionGranted = false;
        int sdk = Build.VERSION.SDK_INT;
        AlertDialog dialog;
        if (sdk >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                this.storagePermissionGranted = true;
            } else {
                // Dismissing the previous dialog first keeps at most one dialog open and
                // referenced by `alertDialog`.
                AlertDialog previous = this.alertDialog;
                if (previous != null) {
                    previous.dismiss();
                    this.alertDialog = null;
                }
                AlertBuilder builder = new AlertBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.dialog_title);
                params.message = params.context.getText(R.string.storage_permission_message);
                // Mode 1 handles the cancel button and mode 0 the positive button of the all-files
                // dialog; the runtime-permission dialog below has only a positive button, mode 2.
                ImagePickerListener listener = new ImagePickerListener(this, 1);
                params.negativeButtonText = params.context.getText(R.string.cancel);
                params.negativeButtonListener = listener;
                builder.setPositiveButton(new ImagePickerListener(this, 0));
                dialog = builder.create();
                this.alertDialog = dialog;
                dialog.show();
            }
        } else if (sdk <= Build.VERSION_CODES.M) {
            this.storagePermissionGranted = true;
        } else if (SdkCompat.checkContextPermission(this, StringDecoder.decode(decodeString("")))
                == PackageManager.PERMISSION_GRANTED) {
            this.storagePermissionGranted = true;
        } else {
            AlertDialog previous = this.alertDialog;
            if (previous != null) {
                previous.dismiss();
                this.alertDialog = null;
            }
            AlertBuilder builder = new AlertBuilder(this);
            AlertParams params = builder.params;
            params.title = params.context.getText(R.string.dialog_title);
            params.message = params.context.getText(R.string.storage_permission_message);
            builder.setPositiveButton(new ImagePickerListener(this, 2));
            dialog = builder.create();
            this.alertDialog = dialog;
            dialog.show();
        }
        return this.storagePermissionGranted;
    }

    /**
     * Does nothing until the X5 extension is available. When it is, the method passes a bundle of
     * two decoded boolean keys and one integer key set to 2 to a decoded misc method.
     */
    public final void applyX5Settings() {
        com.tencent.smtt.sdk.WebView x5View = this.x5WebView;
        if (x5View != null && x5View.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringDecoder.decode(decodeString("")), true);
            bundle.putBoolean(StringDecoder.decode(decodeString("")), false);
            bundle.putInt(StringDecoder.decode(decodeString("")), 2);
            IX5WebViewExtension extension = this.x5WebView.getX5WebViewExtension();
            extension.invokeMiscMethod(StringDecoder.decode(decodeString("")), bundle);
        }
    }

    /**
     * Uses one of two exit styles. Without the exit dialog, the first back press shows a toast and
     * records the time; a second press within 2000 ms finishes and kills the process. For example,
     * presses at t and t+1500 exit, while presses at t and t+2500 just show the toast twice. With
     * the dialog enabled, the confirm and negative buttons are handled by modes 5 and 4.
     */
    public final void confirmExit() {
        if (!AppConfig.exitDialogEnabled) {
            if (System.currentTimeMillis() - startTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                startTime = System.currentTimeMillis();
            } else {
                finish();
                // `System.exit(0)` ends the whole process right after `finish`, so lifecycle
                // callbacks such as `onDestroy` may not run.
                System.exit(0);
            }
            return;
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.title = activity.getString(R.string.dialog_title);
        dialogBuilder.message = getString(R.string.exit_confirm_message);
        String positiveText = activity.getString(R.string.confirm);
        ImagePickerListener positiveListener = new ImagePickerListener(this, 5);
        dialogBuilder.positiveText = positiveText;
        dialogBuilder.positiveListener = positiveListener;
        String negativeText = getString(R.string.exit_negative);
        ImagePickerListener negativeListener = new ImagePickerListener(this, 4);
        dialogBuilder.negativeText = negativeText;
        dialogBuilder.negativeListener = negativeListener;
        dialogBuilder.show();
    }

    /**
     * Initialises analytics when a key is configured, then requests up to four configured
     * permission groups on API 22 and later. `permissionFlags` must hold exactly four
     * comma-separated booleans; any other count means no request.
     */
    public final void initPermissionsAndAnalytics() {
        if (!AppConfig.umengKey.equals("")) {
            // Device type 1 with a null push secret.
            UMConfigure.init(this, 1, null);
        }
        if (AppConfig.requestPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String[] flags = AppConfig.permissionFlags.split(",");
            ArrayList list = new ArrayList<>();
            boolean needRequest;
            if (flags.length == 4) {
                // `parseBoolean` accepts only "true", ignoring case and without trimming, so
                // "true, true" gives `true` for the first group and `false` for the second.
                boolean firstGroup = Boolean.parseBoolean(flags[0]);
                boolean secondGroup = Boolean.parseBoolean(flags[1]);
                boolean thirdGroup = Boolean.parseBoolean(flags[2]);
                boolean fourthGroup = Boolean.parseBoolean(flags[3]);
                if (firstGroup) {
                    String permission = StringDecoder.decode(decodeString(""));
                    int result = SdkCompat.checkContextPermission(this, permission);
                    String permission2 = StringDecoder.decode(decodeString(""));
                    // `needRequest` starts true here if either of the first two permissions is
                    // missing.
                    needRequest = !(result == PackageManager.PERMISSION_GRANTED
                            && SdkCompat.checkContextPermission(this, permission2) == PackageManager.PERMISSION_GRANTED);
                    list.add(permission);
                    list.add(permission2);
                } else {
                    needRequest = false;
                }
                if (secondGroup) {
                    String permission = StringDecoder.decode(decodeString(""));
                    // Once `needRequest` is true it stays true; otherwise it becomes true only if
                    // this permission is missing. With flags "true,true,false,false", both
                    // first-group permissions granted and the second-group one missing,
                    // `needRequest` ends true with three entries in the list.
                    needRequest = !(!needRequest
                            && SdkCompat.checkContextPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
                    // Every permission of an enabled group is added, granted or not, so the
                    // request covers the whole enabled set whenever any one of them is missing.
                    list.add(permission);
                }
                if (thirdGroup) {
                    String permission = StringDecoder.decode(decodeString(""));
                    needRequest = !(!needRequest
                            && SdkCompat.checkContextPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
                    list.add(permission);
                }
                if (fourthGroup) {
                    String permission = StringDecoder.decode(decodeString(""));
                    String permission2 = StringDecoder.decode(decodeString(""));
                    needRequest = !(!needRequest
                            && SdkCompat.checkContextPermission(this, permission2) == PackageManager.PERMISSION_GRANTED
                            && SdkCompat.checkContextPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
                    list.add(permission2);
                    list.add(permission);
                }
            } else {
                needRequest = false;
            }
            if (needRequest) {
                SdkCompat.requestActivityPermissions(this, (String[]) list.toArray(new String[0]));
            }
        }
    }

    /**
     * A maximum of 100 lets page-load percentages be used directly as progress values. If the
     * custom drawable fails to load, the bar keeps its default look.
     */
    public final void setupProgressBar() {
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.progressBar.setMax(100);
        try {
            this.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        } catch (Exception e) {
        }
    }

    /**
     * Returns false with a toast when downloads are disabled. URLs starting with a decoded prefix
     * are handled in-page and return true. Other URLs are probed with a GET for two decoded
     * headers; if the first is absent or contains a decoded marker, the method returns false.
     * Otherwise a `UrlActionRunnable` (mode 3) runs on the main thread and true is returned.
     */
    public final boolean checkAndOpenUrl(Activity activity, String url) {
        boolean enabled = AppConfig.downloadEnabled;
        if (!enabled) {
            AppUtils.showToast(activity, activity.getString(R.string.download_disabled));
            return false;
        }
        System.nanoTime();
        if (url.startsWith(StringDecoder.decode(decodeString("")))) {
            AppUtils.showToast(this, activity.getString(R.string.download_started));
            // Only URLs that also match the second prefix get a script. The URL is spliced in
            // twice between decoded fragments, with a decoded scheme in front, and the result is
            // posted to `currentView` through `TaskRunnable` mode 7.
            if (url.startsWith(StringDecoder.decode(decodeString("")))) {
                String prefix = StringDecoder.decode(decodeString(""));
                String script = new StringBuilder(prefix).append(url)
                        .append(StringDecoder.decode(decodeString(""))).append(url)
                        .append(StringDecoder.decode(decodeString(""))).toString();
                String scheme = StringDecoder.decode(decodeString(""));
                String javascript = new StringBuilder(scheme).append(script).toString();
                currentView.post(new TaskRunnable(this, 7, javascript));
            }
            return true;
        }
        HttpURLConnection connection = null;
        try {
            // The thread-id check below shows this method may run off the main thread. The
            // blocking request needs that: on the main thread Android raises
            // `NetworkOnMainThreadException`, which the catch turns into false.
            connection = (HttpURLConnection) new URL(url).openConnection();
            SystemClock.elapsedRealtime();
            connection.setRequestMethod("GET");
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            List<String> list = headerFields.get(StringDecoder.decode(decodeString("")));
            if (list == null) {
                return false;
            }
            // `List.toString` gives the bracketed form, such as "[a, b]", so the marker test and
            // the value stored by `putParsed` both see all values of the header joined together.
            String headerValue = list.toString();
            if (headerValue.contains(StringDecoder.decode(decodeString("")))) {
                return false;
            }
            Locale.getDefault();
            List<String> list1 = headerFields.get(StringDecoder.decode(decodeString("")));
            if (list1 != null) {
                AppUtils.putParsed(url, list1.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit from the try, including the early false returns, so the
            // connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        UrlActionRunnable task = new UrlActionRunnable(this, activity, url, 3);
        // Runs the task inline on the main thread and posts it to the main handler from any other
        // thread, because it works with UI.
        if (AppBootstrap.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            AppBootstrap.mainHandler.post(task);
        }
        return true;
    }

    /**
     * Builds the start URL and loads it. A comma-separated home URL picks one entry at random;
     * "a,b" yields either "a" or "b". A device-code parameter is appended with "&" if the URL
     * already has a query, and "?" otherwise. The launch URL in `pageUrl`, when set, is loaded
     * instead and does not get that parameter.
     */
    public final void loadStartUrl() {
        String homeUrl = this.currentUrl = AppConfig.homeUrl;
        Thread.currentThread();
        if (homeUrl.contains(",")) {
            String[] urls = this.currentUrl.split(",");
            this.currentUrl = urls[new Random().nextInt(urls.length)];
        }
        String separator = "?";
        if (this.currentUrl.contains("?")) {
            separator = "&";
        }
        this.currentUrl = new StringBuilder(this.currentUrl).append(separator)
                .append(StringDecoder.decode(decodeString(""))).append(AppConfig.getDeviceCode(this)).toString();
        this.progressLayout.setVisibility(View.VISIBLE);
        URL url = this.pageUrl;
        loadUrl(url == null ? this.currentUrl : url.toString());
        // The bottom container, shown during the splash in `onCreate`, is hidden once loading
        // starts.
        this.bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Sends the URL to whichever view `currentView` selects and gives it focus. It does nothing
     * while no view is attached and ignores any exception from the load.
     */
    public final void loadUrl(String url) {
        try {
            ViewGroup view = this.currentView;
            if (view == null) {
                return;
            }
            if (view instanceof NativeWebView) {
                this.x5WebView.loadUrl(url);
            } else {
                this.systemWebView.loadUrl(url);
            }
            this.currentView.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Answers a pending Uri-array callback for request code 10000 only. Multiple picks arrive as
     * `ClipData` items, one Uri each, but a non-null data string replaces them with a single Uri.
     * Picking three files with no data string gives three URIs. A cancel or a null intent gives
     * null, which tells the web view nothing was chosen.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (this.currentView instanceof NativeWebView) {
            if (requestCode != 10000 || this.uploadCallback == null) {
                return;
            }
            Uri[] uris;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = null;
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                uris = null;
            }
            this.uploadCallback.onReceiveValue(uris);
            // Cleared right after answering so a later result cannot answer the same request a
            // second time.
            this.uploadCallback = null;
        } else if (requestCode == 10000 && this.uploadCallbackLegacy != null) {
            Uri[] uris;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = null;
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                uris = null;
            }
            this.uploadCallbackLegacy.onReceiveValue(uris);
            this.uploadCallbackLegacy = null;
        }
    }

    /**
     * Shows the text in the address bar, then loads the decoded target of the first of four
     * decoded markers that the text contains. If no marker matches, the text is displayed but
     * nothing is loaded.
     */
    public final void setAddressAndLoad(String text) {
        this.urlInput.setText(text);
        if (text.contains(StringDecoder.decode(decodeString("")))) {
            this.loadUrl(StringDecoder.decode(decodeString("")));
        } else {
            Thread.currentThread();
            if (text.contains(StringDecoder.decode(decodeString("")))) {
                this.loadUrl(StringDecoder.decode(decodeString("")));
            } else {
                ViewConfiguration.getPressedStateDuration();
                if (text.contains(StringDecoder.decode(decodeString("")))) {
                    this.loadUrl(StringDecoder.decode(decodeString("")));
                } else {
                    Executors.defaultThreadFactory();
                    if (text.contains(StringDecoder.decode(decodeString("")))) {
                        this.loadUrl(StringDecoder.decode(decodeString("")));
                    }
                }
            }
        }
    }

    /**
     * `EventBus` delivers these on the main thread. The two codes are tested independently: 33221
     * loads `event.data`, which must be a `String` or the cast throws; 332341 starts a 1500/500
     * timer in mode 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(AnalyticsEvent event) {
        int code = event.code;
        if (code == 33221) {
            this.loadUrl((String) event.data);
        }
        if (event.code == 332341) {
            new CountdownTimer(this, 1500L, 500L, 1).start();
        }
    }

    /**
     * Reloads `AppConfig`, then lists camera, album and file in that order for
     * `ImagePickerListener` mode 3. Closing the list without a choice goes to `CancelListener`.
     */
    public final void showChooserDialog() {
        AppConfig.refresh(this);
        String[] items = {getString(R.string.chooser_option_camera), getString(R.string.chooser_option_album),
                getString(R.string.chooser_option_file)};
        AlertBuilder builder = new AlertBuilder(this);
        ImagePickerListener listener = new ImagePickerListener(this, 3);
        AlertParams params = builder.params;
        params.items = items;
        params.itemsListener = listener;
        params.cancelListener = new CancelListener(this);
        builder.create().show();
    }

    /**
     * Handles upload results. A camera capture (request 11, `RESULT_OK`) delivers
     * `cameraImageUri`. Any cancel clears every pending callback with null. A picker result
     * (request 10000) delivers the chosen data. Result codes other than OK and CANCELED skip the
     * first two steps.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String message = new StringBuilder(StringDecoder.decode(decodeString(""))).append(requestCode)
                .append(StringDecoder.decode(decodeString(""))).append(resultCode)
                .append(StringDecoder.decode(decodeString(""))).append(intent).toString();
        Log.e("==", message);
        if (resultCode == RESULT_OK) {
            if (this.currentView instanceof NativeWebView) {
                // For the X5 view the array callback wins; the single-Uri callback is used only
                // when no array callback is pending.
                if (requestCode == 11) {
                    ValueCallback multiCallback = this.uploadCallback;
                    if (multiCallback != null) {
                        multiCallback.onReceiveValue(new Uri[]{this.cameraImageUri});
                        this.uploadCallback = null;
                    } else {
                        ValueCallback singleCallback = this.filePathCallback;
                        if (singleCallback != null) {
                            singleCallback.onReceiveValue(this.cameraImageUri);
                            this.filePathCallback = null;
                        }
                    }
                }
            } else if (requestCode == 11) {
                android.webkit.ValueCallback legacyCallback = this.uploadCallbackLegacy;
                if (legacyCallback != null) {
                    legacyCallback.onReceiveValue(new Uri[]{this.cameraImageUri});
                    this.uploadCallbackLegacy = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // After this, all callbacks for the current view type are null, so the 10000 block
            // below returns early.
            this.cancelFileChooser();
        }
        if (requestCode == 10000) {
            if (this.currentView instanceof NativeWebView) {
                if (this.filePathCallback == null && this.uploadCallback == null) {
                    return;
                }
                Uri uri = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
                // With only the single-Uri callback pending, the intent's data Uri, or null, is
                // passed straight through; otherwise the array handling in
                // `handleFileChooserResult` takes over.
                if (this.uploadCallback == null) {
                    ValueCallback singleCallback = this.filePathCallback;
                    if (singleCallback != null) {
                        singleCallback.onReceiveValue(uri);
                        this.filePathCallback = null;
                    }
                } else {
                    this.handleFileChooserResult(requestCode, resultCode, intent);
                }
            } else {
                if (this.uploadCallbackLegacy == null) {
                    return;
                }
                if (intent != null && resultCode == RESULT_OK) {
                    intent.getData();
                }
                if (this.uploadCallbackLegacy != null) {
                    this.handleFileChooserResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * Walks back through the active view's history while it can; with no history left, the back
     * press goes to the exit confirmation.
     */
    @Override
    public final void onBackPressed() {
        ViewGroup view = this.currentView;
        if (view instanceof NativeWebView) {
            if (view != null && this.x5WebView.canGoBack()) {
                this.x5WebView.goBack();
            } else {
                this.confirmExit();
            }
        } else if (view != null && this.systemWebView.canGoBack()) {
            this.systemWebView.goBack();
        } else {
            this.confirmExit();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The order below matters: window flags come before `setContentView`, and views are looked
        // up only after the layout is set.
        super.onCreate(bundle);
        this.activity = this;
        // `FLAG_LAYOUT_NO_LIMITS` lets content extend under the system bars, and on P and later
        // the short-edges mode lets it draw into a display cutout.
        if (AppConfig.fullscreen) {
            int sdk = Build.VERSION.SDK_INT;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (sdk >= Build.VERSION_CODES.P) {
                DisplayCutoutCompat.setShortEdges(attributes);
            }
            getWindow().setAttributes(attributes);
        }
        SystemClock.uptimeMillis();
        if (!"".equals(AppConfig.statusBarColor)) {
            // `Color.parseColor` throws on any string it does not recognise, so a non-empty
            // `statusBarColor` must be a valid colour, such as "#FF3366".
            AbstractTask.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        if (!"".equals(AppConfig.orientation)) {
            // Any non-empty orientation other than the decoded portrait value means landscape.
            setRequestedOrientation(decodeString("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // When an existing task is brought to the front, this new instance finishes at once,
        // before any views, listeners or `EventBus` registration exist.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        Hashtable values = SessionCache.values;
        String stateKey = StringDecoder.decode(decodeString(""));
        String splashState;
        if (values.containsKey(stateKey)) {
            splashState = (String) values.get(stateKey);
        } else {
            splashState = decodeString("");
        }
        // The splash counts as finished when the cached state equals a decoded value, or always
        // when the splash is disabled; only then are permissions requested and analytics started
        // here.
        boolean splashFinished = splashState.equals(decodeString(""));
        if (!AppConfig.splashEnabled) {
            splashFinished = true;
        }
        if (splashFinished) {
            this.initPermissionsAndAnalytics();
        }
        setContentView(R.layout.activity_main);
        View popupView = getLayoutInflater().inflate(R.layout.popup_menu, null);
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup dismiss it; its two items use `ActionClickListener` modes 3
        // and 6.
        this.popupWindow.setOutsideTouchable(true);
        popupView.findViewById(R.id.popup_top_item).setOnClickListener(new ActionClickListener(this, 3));
        popupView.findViewById(R.id.popup_bottom_item).setOnClickListener(new ActionClickListener(this, 6));
        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        // Registering twice on `EventBus` throws, so registration is checked first.
        synchronized (eventBus) {
            registered = eventBus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A null data Uri throws `NullPointerException`, silently caught; a URL that
                // `java.net.URL` cannot parse, such as an unknown scheme, raises
                // `MalformedURLException`. In both cases `pageUrl` stays null.
                String data = intent.getData().toString();
                this.pageUrl = new URL(data);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        try {
            // `Build.VERSION.SDK` is the API level as a string, so a parse failure is caught and
            // acceleration is simply left as configured.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        this.bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        this.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        if (!AppConfig.allowScreenshots) {
            // `FLAG_SECURE` blocks screenshots and screen recording of this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.backButton = (ImageButton) findViewById(R.id.back_button);
        this.forwardButton = (ImageButton) findViewById(R.id.forward_button);
        this.menuButton = (ImageButton) findViewById(R.id.menu_button);
        this.closeButton = (ImageButton) findViewById(R.id.close_button);
        this.urlInput = (EditText) findViewById(R.id.url_input);
        this.voiceButton = (ImageButton) findViewById(R.id.voice_button);
        this.logoView = (ImageView) findViewById(R.id.logo_view);
        View topToolbar = findViewById(R.id.top_toolbar);
        topToolbar.setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_toolbar).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
        this.backButton.setOnClickListener(new ActionClickListener(this, 4));
        this.forwardButton.setOnClickListener(new ActionClickListener(this, 5));
        this.urlInput.setOnKeyListener(new EnterKeyListener(this));
        this.voiceButton.setOnClickListener(new ActionClickListener(this, 7));
        this.urlInput.setOnFocusChangeListener(new TitleFocusListener(this, 1));
        this.urlInput.addTextChangedListener(new UrlTextWatcher(this, 1));
        this.closeButton.setOnClickListener(new ActionClickListener(this, 8));
        this.menuButton.setOnClickListener(new ActionClickListener(this, 9));
        this.logoView.setOnClickListener(new ActionClickListener(this, 10));
        // Message 1 reaches `viewHandler` after 10 ms; `onDestroy` removes it if it is still
        // queued.
        this.viewHandler.sendEmptyMessageDelayed(1, 10L);
        if (AppConfig.noticeEnabled) {
            String noticeMessage = AppConfig.noticeMessage;
            String noticeUrl = AppConfig.noticeUrl;
            boolean cancelable = AppConfig.noticeCancelable;
            // The builder already makes the dialog non-cancelable, so back and outside touches
            // never dismiss it. The cancel button's behaviour depends on `noticeCancelable`, and
            // the confirm button opens `noticeUrl`.
            Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                    .setMessage(noticeMessage).setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new NoticeCancelListener(cancelable))
                    .setPositiveButton(getString(R.string.confirm), new OpenLinkClickListener(this, noticeUrl))
                    .create();
            if (!cancelable) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }
        if (AppConfig.updateCheckEnabled) {
            String updateUrl = AppConfig.updateCheckUrl;
            boolean updateForced = AppConfig.updateForced;
            // On API 22 and later a missing decoded permission triggers a request, but the update
            // check below starts on its own thread without waiting for the answer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String permission = StringDecoder.decode(decodeString(""));
                if (SdkCompat.checkContextPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    System.currentTimeMillis();
                    SdkCompat.requestActivityPermissions(this, new String[]{StringDecoder.decode(decodeString("")), permission});
                }
            }
            StartupTask task = new StartupTask(this, updateUrl, updateForced);
            new Thread(task).start();
        }
        // An expired activation shows a blocking dialog and skips the remaining checks
        activation:
        if (AppConfig.activationEnabled) {
            String activationCode = AppConfig.activationCode;
            String activationUrl = AppConfig.activationUrl;
            SharedPreferences preferences = getPreferences(0);
            String expiryKey = StringDecoder.decode(decodeString(""));
            // Only a stored, non-empty expiry leads to the expiry test or the expiry toast.
            if (!preferences.getString(expiryKey, "").equals("")) {
                String expiry = getPreferences(0).getString(expiryKey, "");
                // `new Date(String)` throws `IllegalArgumentException` on text it cannot parse, so
                // the stored expiry must use a form it accepts. An expiry at or before now counts
                // as expired.
                if (new Date(expiry).compareTo(new Date()) <= 0) {
                    AlertDialog expiredDialog = new AlertDialog.Builder(this).create();
                    expiredDialog.setMessage(StringDecoder.decode(decodeString("")));
                    expiredDialog.setTitle(StringDecoder.decode(decodeString("")));
                    expiredDialog.setCancelable(false);
                    ExpiredClickListener listener = new ExpiredClickListener(this, activationCode, activationUrl);
                    Resources.getSystem();
                    // -2 is `DialogInterface.BUTTON_NEGATIVE`; the dialog is non-cancelable, so
                    // that button is the only way out of it.
                    expiredDialog.setButton(-2, StringDecoder.decode(decodeString("")), listener);
                    expiredDialog.show();
                    break activation;
                }
                SystemClock.elapsedRealtime();
                String toastPrefix = StringDecoder.decode(decodeString(""));
                StringBuilder builder = new StringBuilder(toastPrefix);
                SystemClock.uptimeMillis();
                String pattern = StringDecoder.decode(decodeString(""));
                DateFormat format = new SimpleDateFormat(pattern);
                String expiryText = getPreferences(0).getString(expiryKey, "");
                StringBuilder builder1 = builder.append(format.format(new Date(expiryText)));
                // Duration 1 is `Toast.LENGTH_LONG`; the message puts the formatted expiry date
                // between two decoded fragments.
                Toast.makeText(this, builder1.append(StringDecoder.decode(decodeString("")))
                        .toString(), 1).show();
            }
            SharedPreferences preferences1 = getPreferences(0);
            Resources.getSystem();
            String activated = preferences1.getString(StringDecoder.decode(decodeString("")), "");
            // When the stored activation flag matches, a server check happens only if the stored
            // device code differs from the current one; without the flag, activation is always
            // checked.
            if (activated.equals(decodeString(""))) {
                SharedPreferences preferences2 = getPreferences(0);
                if (!preferences2.getString(StringDecoder.decode(decodeString("")), "")
                        .equals(AppConfig.getDeviceCode(this))) {
                    AppConfig.checkActivation(this, activationCode, activationUrl);
                }
            } else {
                AppConfig.checkActivation(this, activationCode, activationUrl);
            }
        }
        // `loadStartUrl` hides this container again once the first page starts loading.
        this.bottomContainer.setVisibility(AppConfig.splashEnabled ? View.VISIBLE : View.GONE);
        new EditText(this).setOnTouchListener(new EditTouchListener(1, this));
        this.hintView = (TextView) findViewById(R.id.hint_view);
        this.firstButton = (Button) findViewById(R.id.first_button);
        this.secondButton = (Button) findViewById(R.id.second_button);
        this.thirdButton = (Button) findViewById(R.id.third_button);
        this.bottomBar = findViewById(R.id.bottom_bar);
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Everything below sets up the splash screen and runs only when it is enabled.
        if (!AppConfig.splashEnabled) {
            return;
        }
        RelativeLayout splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
        this.webView = (WebView) findViewById(R.id.splash_web_view);
        this.overlayFrame = (FrameLayout) findViewById(R.id.overlay_frame);
        TextView primaryText = (TextView) findViewById(R.id.splash_text_primary);
        TextView secondaryText = (TextView) findViewById(R.id.splash_text_secondary);
        this.contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        TextView title = (TextView) findViewById(R.id.title_text);
        this.titleText = title;
        // On a first launch with a splash ad, the skip title is hidden and the ad overlay shown.
        if (!splashFinished && AppConfig.splashAdEnabled) {
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            View overlay = this.overlayFrame;
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }
        } else {
            View overlay = this.overlayFrame;
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            if (AppConfig.splashAdEnabled) {
                Hashtable cachedValues = SessionCache.values;
                String key = StringDecoder.decode(decodeString(""));
                String state;
                if (cachedValues.containsKey(key)) {
                    state = (String) cachedValues.get(key);
                } else {
                    Locale.getDefault();
                    state = decodeString("");
                }
                // With the ad enabled and the splash already finished, a cached state that differs
                // from the decoded value starts a fresh instance of this activity and finishes
                // this one.
                if (!state.equals(decodeString(""))) {
                    startActivity(new Intent(this, WebViewActivity.class));
                    finish();
                }
            }
        }
        findViewById(R.id.splash_text_primary).setOnClickListener(new ActionClickListener(this, 11));
        findViewById(R.id.splash_text_secondary).setOnClickListener(new ActionClickListener(this, 12));
        // Both splash listeners receive `splashFinished`, and modes 0 and 1 tell them apart.
        findViewById(R.id.splash_image).setOnClickListener(new SplashClickListener(this, splashFinished, 0));
        findViewById(R.id.title_text).setOnClickListener(new SplashClickListener(this, splashFinished, 1));
        findViewById(R.id.splash_button_start).setOnClickListener(new ActionClickListener(this, 13));
        findViewById(R.id.splash_button_middle).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.splash_button_end).setOnClickListener(new ActionClickListener(this, 0));
        this.titleText.setVisibility(View.GONE);
        // The skip title and the 3000/1000 countdown, mode 0, start only when there is no ad to
        // show first.
        if (!AppConfig.splashAdEnabled || splashFinished) {
            this.titleText.setVisibility(AppConfig.showSkipButton ? View.VISIBLE : View.GONE);
            this.countdownTimer = new CountdownTimer(this, 3000L, 1000L, 0);
            this.countdownTimer.start();
        }
    }

    @Override
    public final void onDestroy() {
        // Queued handler messages are dropped first, so none runs against a destroyed view.
        this.viewHandler.removeCallbacksAndMessages(null);
        ViewGroup view = this.currentView;
        if (view != null) {
            if (view instanceof NativeWebView) {
                this.x5WebView.destroy();
            } else {
                this.systemWebView.destroy();
            }
        }
        // Runs even for the brought-to-front instance that finished before registering.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press during fullscreen video is handled here. It leaves video mode,
        // restores the configured orientation and bars, and, if back navigation is enabled, steps
        // back in history. Every other key, including back outside video, takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && AppBootstrap.videoFullscreen) {
            AppBootstrap.videoFullscreen = false;
            String orientation = AppConfig.orientation;
            if (!"".equals(orientation)) {
                String currentOrientation = AppConfig.orientation;
                this.setRequestedOrientation(decodeString("").equals(currentOrientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            this.applyFullscreen(AppConfig.fullscreen);
            if (AppConfig.backNavigation) {
                ViewGroup view = this.currentView;
                if (view instanceof NativeWebView) {
                    if (view != null && this.x5WebView.canGoBack()) {
                        this.x5WebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            this.updateNavButtons();
                        }
                        // Returning true consumes the key, so `onBackPressed` does not also run
                        // for it.
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                if (view != null && this.systemWebView.canGoBack()) {
                    this.systemWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                        this.updateNavButtons();
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Loads new intent data into the already attached view. Without an attached view, or with
        // no data, the intent is ignored.
        if (intent != null && this.currentView != null && intent.getData() != null) {
            try {
                URL url = new URL(intent.getData().toString());
                this.loadUrl(url.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 updates the flag, and only from the first result; an empty result
        // array, as after an interrupted request, yields false.
        if (requestCode == 1) {
            this.storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Answers every pending callback for the current view type with null, meaning nothing was
     * chosen, and clears each one after its single answer.
     */
    public final void cancelFileChooser() {
        if (this.currentView instanceof NativeWebView) {
            ValueCallback multiCallback = this.uploadCallback;
            if (multiCallback != null) {
                multiCallback.onReceiveValue(null);
                this.uploadCallback = null;
            }
            ValueCallback singleCallback = this.filePathCallback;
            if (singleCallback != null) {
                singleCallback.onReceiveValue(null);
                this.filePathCallback = null;
            }
        } else {
            android.webkit.ValueCallback legacyCallback = this.uploadCallbackLegacy;
            if (legacyCallback != null) {
                legacyCallback.onReceiveValue(null);
                this.uploadCallbackLegacy = null;
            }
        }
    }

    /**
     * Toolbars are toggled only when configured to show, so a bar disabled in `AppConfig` stays
     * hidden after fullscreen ends.
     */
    public final void applyFullscreen(boolean fullscreen) {
        if (AppConfig.showTopBar) {
            this.findViewById(R.id.top_toolbar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        if (AppConfig.showBottomBar) {
            this.findViewById(R.id.bottom_toolbar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        this.findViewById(R.id.progress_bar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        // The mask limits `setFlags` to the fullscreen bit: passing 0 clears it and passing
        // `FLAG_FULLSCREEN` sets it, leaving every other window flag unchanged.
        int flags = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        this.activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
