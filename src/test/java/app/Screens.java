package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import app.browser2.WebViewActivity;
import app.browser2.web.NativeWebView;
import app.config.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the settings restored after each test, and the browser screen started as the launcher does. */
public final class Screens extends ExternalResource {
    private final Map<Field, Object> saved = new HashMap<>();

    @Override
    protected void before() throws IllegalAccessException {
        for (Field field : AppConfig.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                saved.put(field, field.get(null));
            }
        }
    }

    @Override
    protected void after() {
        saved.forEach((field, value) -> {
            try {
                field.set(null, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The browser screen from the launcher intent, its web view built: X5 or system as asked. */
    public static WebViewActivity launch(boolean x5) {
        AppConfig.useX5 = x5;
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
        idle(100);
        return activity;
    }

    /** The Android WebView that shows the page: the system view, or the one inside the X5 view. */
    public static WebView page(WebViewActivity activity) {
        return activity.currentView instanceof NativeWebView
                ? (WebView) ((NativeWebView) activity.currentView).getView() : activity.systemWebView;
    }

    /** The dialog shown last that is (or is not) the activation lock, which every start shows; null if none. */
    public static AlertDialog latest(boolean lock) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                View view = shadowOf((AlertDialog) shown.get(i)).getView();
                if (lock == (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof EditText)) {
                    return (AlertDialog) shown.get(i);
                }
            }
        }
        return null;
    }

    /** The device code that the activation lock shown last gives to copy. */
    public static String lockCode() {
        return ((EditText) ((ViewGroup) shadowOf(latest(true)).getView()).getChildAt(0)).getText().toString();
    }

    /** The dialog shown last other than the activation lock. */
    public static AlertDialog dialog() {
        return latest(false);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done holds, for work on other threads; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle(10);
        }
    }
}
