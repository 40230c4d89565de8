/*
 * A single test that points the home address at a LocalServer and launches the activity with the
 * configured engine. It runs the looper for 4000 ms, prints a one-line summary of what the screen
 * shows, and then checks the loaded address, the splash view and the lock dialog.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.browser2.WebViewActivity;
import app.config.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LocalServer;

/** Starts the app as the launcher does and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final Screens screens = new Screens();
    /**
     * Created inside the test rather than the constructor, and closed in stop() after it.
     */
    private LocalServer server;

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void launcherStartsTheHomePageAfterTheSplash() throws Exception {
        server = new LocalServer();
        AppConfig.homeUrl = server.url("/");
        WebViewActivity activity = Screens.launch(AppConfig.useX5);
        // Long enough for the launch sequence to reach loading the home page.
        Screens.idle(4000);

        String loaded = shadowOf(Screens.page(activity)).getLastLoadedUrl();
        System.out.println("Screen: address field '" + activity.urlInput.getText() + "', web view loaded " + loaded
                + ", splash " + visibility(activity.bottomContainer) + ", page " + visibility(activity.progressLayout)
                + ", top bar " + visibility(activity.findViewById(R.id.top_toolbar))
                + ", bottom bar " + visibility(activity.findViewById(R.id.bottom_toolbar))
                + ", activation lock " + (Screens.latest(true).isShowing() ? "shown" : "hidden")
                + " with device code " + Screens.lockCode());
        // The home address is loaded with a query added after "?"; on failure the message shows
        // what was loaded instead.
        assertTrue(loaded, loaded.startsWith(server.url("/") + "?"));
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
        assertTrue(Screens.latest(true).isShowing());
    }

    private static String visibility(View view) {
        // Both INVISIBLE and GONE print as "hidden".
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
