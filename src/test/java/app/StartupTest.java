/*
 * Tests the browser screen's start-up: the splash countdown, the consent overlay, the notice,
 * update and activation dialogs, permission requests and window settings. Each test sets AppConfig
 * fields, launches the screen through Screens.launch, then advances the main looper with
 * Screens.idle to reach timed steps. A LocalServer on the loopback address answers update and
 * activation requests, and dialogs shown from background threads are awaited. The Screens rule
 * restores AppConfig after each test, while stop() closes the server and clears the session cache
 * entry.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import app.browser2.WebViewActivity;
import app.config.AppConfig;
import app.webmenu.SessionCache;
import app.webmenu.StartupTask;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.LocalServer;

/** Issue 7: the start-up flow. Hidden strings are empty: the consent key and answer, the expiry key, permission names. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public final Screens screens = new Screens();
    /**
     * A fresh server for each test, since JUnit builds a new instance per test method; it is
     * closed in stop().
     */
    private final LocalServer server = new LocalServer();

    /**
     * The server's field initializer can throw IOException, so the constructor must declare it.
     */
    public StartupTest() throws java.io.IOException {
    }

    @After
    public void stop() {
        server.close();
        // SessionCache.values is static, so the entry that the consent test writes would otherwise
        // leak into later tests.
        SessionCache.values.remove("");
    }

    private static String loaded(WebViewActivity activity) {
        return shadowOf(Screens.page(activity)).getLastLoadedUrl();
    }

    /** Waits for a dialog that a background thread (update check, activation) shows. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls while idling the main looper and fails after ten seconds.
        Screens.await(() -> Screens.dialog() != null);
        return Screens.dialog();
    }

    @Test
    public void splashCountsDownThenLoadsTheStartPageOrAtOnceWhenTapped() {
        WebViewActivity activity = Screens.launch(false);
        assertEquals(View.VISIBLE, activity.titleText.getVisibility());
        // The countdown starts at 2 and drops by one each second.
        assertEquals("2", activity.titleText.getText().toString());
        Screens.idle(1000);
        assertEquals("1", activity.titleText.getText().toString());
        // Nothing is loaded while the countdown runs.
        assertNull(loaded(activity));
        Screens.idle(2000);
        // When the countdown ends, the start page loads with a query appended, and the bottom bar
        // stays hidden.
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());

        activity = Screens.launch(true);
        // Tapping the countdown skips it: the start page loads at once and the countdown hides.
        activity.titleText.performClick();
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
        assertEquals(View.GONE, activity.titleText.getVisibility());
        assertEquals(View.GONE, activity.bottomContainer.getVisibility());
        activity.loadUrl(server.url("/elsewhere"));
        // Waits past the original three seconds, so a countdown still running would load the start
        // page over the page just opened.
        Screens.idle(3000);
        assertEquals("the countdown ended with the tap", server.url("/elsewhere"), loaded(activity));
        // With the skip button off, no countdown text appears.
        AppConfig.showSkipButton = false;
        assertEquals(View.GONE, Screens.launch(false).titleText.getVisibility());
    }

    @Test
    public void consentOverlayStoresTheAnswerAndTheNextStartReadsIt() {
        // Puts a non-answer into the session cache, so the screen shows the consent overlay.
        SessionCache.values.put("", "not answered");
        AppConfig.splashAdEnabled = true;
        // Only the first permission group is on, and it asks for two permissions once consent is
        // given.
        AppConfig.permissionFlags = "true,false,false,false";
        // Both links open the content frame over the splash, and the end button closes it again.
        for (int id : new int[] {R.id.splash_button_start, R.id.splash_button_middle}) {
            WebViewActivity activity = Screens.launch(false);
            activity.findViewById(id).performClick();
            assertEquals(View.VISIBLE, activity.contentFrame.getVisibility());
            assertEquals("", shadowOf(activity.webView).getLastLoadedUrl());
            activity.findViewById(R.id.splash_button_end).performClick();
            assertEquals(View.GONE, activity.contentFrame.getVisibility());
        }
        WebViewActivity activity = Screens.launch(false);
        assertEquals(View.VISIBLE, activity.overlayFrame.getVisibility());
        assertEquals(View.GONE, activity.titleText.getVisibility());
        activity.findViewById(R.id.splash_image).performClick();
        Screens.idle(4000);
        // While the overlay shows, neither the countdown nor a tap on the splash image loads the
        // start page, and no permission is asked.
        assertNull("no countdown, no tap before consent", loaded(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.splash_text_primary).performClick();
        Screens.idle(10);
        // The primary text only shows a toast and keeps the overlay.
        assertEquals(activity.getString(R.string.action_message), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.splash_text_secondary).performClick();
        assertEquals(View.GONE, activity.overlayFrame.getVisibility());
        // Accepting stores the answer in both the session cache and the preferences, loads the
        // start page and then asks for the first group's two permissions.
        assertEquals("", SessionCache.values.get(""));
        assertEquals("", activity.getSharedPreferences("", 0).getString("", null));
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        SessionCache.values.remove("");
        // Running the application's onCreate again reads the stored answer back into the emptied
        // cache. The next launch therefore skips the overlay and shows the countdown.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("", SessionCache.values.get(""));
        activity = Screens.launch(false);
        assertEquals(View.GONE, activity.overlayFrame.getVisibility());
        assertEquals(View.VISIBLE, activity.titleText.getVisibility());
    }

    @Test
    public void noticeConfirmOpensItsLinkAndCancelClosesItOrTheApp() {
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Read me";
        AppConfig.noticeUrl = server.url("/");
        WebViewActivity activity = Screens.launch(false);
        AlertDialog notice = Screens.dialog();
        assertEquals("Read me", shadowOf(notice).getMessage().toString());
        // Confirming opens the notice link in another app through ACTION_VIEW.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(10);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url("/"), opened.getDataString());

        Screens.launch(false);
        notice = Screens.dialog();
        // When the notice is cancelable, cancel only closes it and the process survives.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(10);
        assertFalse(notice.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // When the notice cannot be cancelled, its cancel button kills the app's process instead.
        AppConfig.noticeCancelable = false;
        Screens.launch(false);
        notice = Screens.dialog();
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(10);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // The server offers version 2, which is above the app's version 1.
        server.offeredVersion = 2;
        AppConfig.updateCheckEnabled = true;
        AppConfig.updateCheckUrl = server.url("/update");
        WebViewActivity activity = Screens.launch(false);
        AlertDialog update = awaitDialog();
        assertEquals("Version 2 is out", shadowOf(update).getMessage().toString());
        // An ordinary update can be dismissed, so its cancel button shows.
        assertEquals(View.VISIBLE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(10);
        // Confirming starts a view of the APK address on the same server.
        assertEquals(server.url("/app.apk"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateDialogOnlyAboveTheAppVersionAndForcedHasNoCancel() throws Exception {
        WebViewActivity activity = Screens.launch(false);
        server.offeredVersion = 1; // the app's own version
        // run() is called directly, so the check runs on the test thread. An equal version and a
        // failed request both show nothing.
        new StartupTask(activity, server.url("/update"), false).run();
        new StartupTask(activity, "http://127.0.0.1:1/update", false).run();
        Screens.idle(10);
        assertNull(Screens.dialog());

        server.offeredVersion = 2;
        // The third argument forces the update: the dialog cannot be dismissed and its cancel
        // button is hidden.
        new StartupTask(activity, server.url("/update"), true).run();
        Screens.idle(10);
        AlertDialog forced = Screens.dialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void launchShowsTheLockAtOnceAndNoAnswerLiftsIt() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Records each query and answers 200 with a 9-byte body. The lock staying up below shows
        // that this body does not lift it.
        server.server.createContext("/accepting", exchange -> { // a server that would accept, with the old answer
            asked.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("activated".getBytes());
            exchange.close();
        });
        AppConfig.activationCode = "A1";
        AppConfig.activationUrl = server.url("/accepting");
        WebViewActivity activity = Screens.launch(false);
        AlertDialog lock = Screens.latest(true);
        assertTrue(lock.isShowing());
        // The lock shows on launch and cannot be dismissed.
        assertFalse(shadowOf(lock).isCancelable());
        String code = AppConfig.getDeviceCode(activity);
        // The lock displays the same device code that AppConfig derives.
        assertEquals(code, Screens.lockCode());
        Screens.await(() -> !asked.isEmpty());
        // The activation request carries the configured code and the device code as query
        // parameters.
        assertEquals("code=A1&device=" + code, asked.get(0));
        Screens.idle(3000);
        // Three seconds later, the reply has still not lifted the lock.
        assertTrue(lock.isShowing());
        assertTrue("the home page is sent the same code", loaded(activity).endsWith("?" + code));
    }

    @Test
    public void expiredActivationShowsTheExpiredDialogFirstThenTheLock() {
        AppConfig.activationUrl = server.url("/activate");
        // activity.getPreferences(0): named after the activity's class; this very second counts as expired
        RuntimeEnvironment.getApplication().getSharedPreferences(WebViewActivity.class.getName(), 0).edit()
                .putString("", new Date().toGMTString()).commit();
        // An expired activation first shows only the expired dialog, not the lock.
        WebViewActivity activity = Screens.launch(false);
        assertNull(Screens.latest(true));
        AlertDialog expired = Screens.dialog();
        assertFalse(shadowOf(expired).isCancelable());
        // Its cancel button leads to the lock, which shows the same device code.
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(10);
        assertTrue(Screens.latest(true).isShowing());
        assertEquals(AppConfig.getDeviceCode(activity), Screens.lockCode());
    }

    @Test
    public void launchWithAnAnalyticsKeyCallsTheSdkAndLoadsTheHomePage() {
        AppConfig.umengKey = "key";
        WebViewActivity activity = Screens.launch(false);
        // The analytics call must not stop the countdown from loading the start page.
        Screens.idle(3000);
        assertTrue(loaded(activity).startsWith(AppConfig.homeUrl + "?"));
    }

    @Test
    public void startRequestsMissingPermissionGroupsAndAppliesWindowSettings() {
        // With all four groups on, 2 + 1 + 1 + 2 = 6 permissions are asked, the per-group counts
        // that permissionGroupsFollowTheFlags works out.
        AppConfig.permissionFlags = "true,true,true,true";
        AppConfig.statusBarColor = "#336699";
        AppConfig.orientation = "landscape"; // any value but the hidden (empty) portrait one: landscape (0)
        AppConfig.fullscreen = true;
        AppConfig.allowScreenshots = false;
        WebViewActivity activity = Screens.launch(false);
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // The colour string gains a full alpha byte: #336699 becomes 0xff336699.
        assertEquals(0xff336699, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        // Only these two window flag bits are checked; other flags may be set as well.
        assertEquals(512 | 8192, flags & (512 | 8192));
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void permissionGroupsFollowTheFlags() {
        WebViewActivity activity = Screens.launch(false);
        // Each case pairs a flag string with the number of permissions it asks for. Group two
        // alone gives 1, groups three and four give 3, and groups one and four give 4, so the
        // groups hold 2, 1, 1 and 2.
        String[][] cases = {{"false,true,false,false", "1"}, {"false,false,true,true", "3"}, {"true,false,false,true", "4"}};
        for (String[] flags : cases) {
            AppConfig.permissionFlags = flags[0];
            activity.initPermissionsAndAnalytics();
            assertEquals(flags[0], Integer.parseInt(flags[1]),
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        }
        // Kept so the end of the test can show that none of the calls below makes a new request.
        PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // All flags off asks for nothing, and a string of only three flags asks for nothing
        // either.
        for (String flags : new String[] {"false,false,false,false", "true,true,true"}) {
            AppConfig.permissionFlags = flags;
            activity.initPermissionsAndAnalytics();
        }
        AppConfig.permissionFlags = "true,true,true,true";
        // With requesting switched off, nothing is asked even with every group on.
        AppConfig.requestPermissions = false;
        activity.initPermissionsAndAnalytics();
        AppConfig.requestPermissions = true;
        // With the permissions granted, a call with requesting switched on finds nothing missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        activity.initPermissionsAndAnalytics();
        // The same request object as before shows that none of the four calls asked again.
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
    }
}
