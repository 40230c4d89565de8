package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import app.browser2.WebViewActivity;
import app.browser2.web.NativeWebView;
import app.config.AppConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.LocalServer;

/** Starts the app as the launcher does and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private LocalServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void launcherStartsTheHomePageAfterTheSplash() throws Exception {
        server = new LocalServer();
        AppConfig.homeUrl = server.url("/");
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        WebView page = ((NativeWebView) activity.currentView).getView() instanceof WebView
                ? (WebView) ((NativeWebView) activity.currentView).getView() : null;
        String loaded = shadowOf(page).getLastLoadedUrl();
        System.out.println("Screen: address field '" + activity.urlInput.getText() + "', web view loaded " + loaded
                + ", splash " + visibility(activity.bottomContainer) + ", page " + visibility(activity.progressLayout)
                + ", top bar " + visibility(activity.findViewById(R.id.top_toolbar))
                + ", bottom bar " + visibility(activity.findViewById(R.id.bottom_toolbar)));
        assertTrue(loaded, loaded.startsWith(server.url("/") + "?"));
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
