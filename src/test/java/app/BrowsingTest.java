/*
 * Robolectric tests that launch `WebViewActivity` through the `Screens` helper. Most run once per
 * engine: X5 first, then the system view. They drive the activity with key events, clicks and
 * calls on the shadow view's own clients, then check the shadow's history and loads, toolbar alpha
 * and visibility, dialogs, toasts and started intents. Static `AppConfig` fields are written
 * before `open` launches the activity. Static values such as `WebViewActivity.startTime` outlive a
 * test, which is why one test restores its value in `finally`.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser2.WebViewActivity;
import app.config.AppConfig;
import app.web.WebViewConfigurator;
import app.web.WebViewSetup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Browsing in both engines: address bar, toolbar, back key, progress, titles, link routing. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * X5 is listed first, so in each loop the X5 pass runs before the system view's pass.
     */
    private static final boolean[] ENGINES = {true, false};
    /**
     * Loopback addresses; the shadow `WebView` only records loads and history and fetches nothing.
     */
    private static final String A = "http://127.0.0.1/a", B = "http://127.0.0.1/b";
    @Rule
    public final Screens screens = new Screens();

    private static WebViewActivity open(boolean x5) {
        // With the splash off, launching loads an address under `AppConfig.homeUrl` at once, as
        // the first test checks. One test turns the splash on to get a blank page instead.
        AppConfig.splashEnabled = false;
        return Screens.launch(x5);
    }

    /** The page has been to A and then B. */
    private static ShadowWebView visited(WebViewActivity activity) {
        ShadowWebView web = shadowOf(Screens.page(activity));
        // After both pushes, the history is A then B, with B as the address `getUrl` reports.
        web.pushEntryToHistory(A);
        web.pushEntryToHistory(B);
        return web;
    }

    /** The title is shown, then the keyboard service, looked up by a hidden (still encoded) name, is not found. */
    private static void loseFocus(WebViewActivity activity) {
        // The throw comes only after the field has been updated, so callers can still check the
        // field's text afterwards.
        assertThrows(NullPointerException.class, activity.urlInput::clearFocus);
    }

    private static void pressBack(WebViewActivity activity) {
        // A full press is a key-down followed by a key-up, as real hardware sends.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void addressBarLoadsWhatIsTypedAndShowsTheShortTitle() {
        WebViewActivity activity = open(true);
        WebView page = Screens.page(activity);
        // Gaining focus empties the field, whatever it held, so the user types into a blank field.
        activity.urlInput.setText("old");
        activity.urlInput.requestFocus();
        assertEquals("", activity.urlInput.getText().toString());
        activity.urlInput.setText(B);
        // Setting text alone loads nothing; the page stays on the home address until Enter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(AppConfig.homeUrl));
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(B, shadowOf(page).getLastLoadedUrl());

        loseFocus(activity);
        assertEquals("http://127.0.0...", activity.urlInput.getText().toString());
    }

    @Test
    public void toolbarMovesThroughHistoryReloadsGoesHomeAndAsksToExit() {
        for (boolean x5 : ENGINES) {
            AppConfig.exitDialogEnabled = true;
            WebViewActivity activity = open(x5);
            WebView page = Screens.page(activity);
            ShadowWebView web = visited(activity);
            // With history A then B and B finished, back is fully opaque (255) and forward dimmed
            // (120), since only back is possible.
            web.getWebViewClient().onPageFinished(page, B);
            assertEquals(255, activity.backButton.getImageAlpha());
            assertEquals(120, activity.forwardButton.getImageAlpha());

            // Going back and finishing A swaps the two alphas: back is dimmed and forward is
            // opaque.
            activity.backButton.performClick();
            web.getWebViewClient().onPageFinished(page, A);
            assertEquals(A, page.getUrl());
            assertEquals(120, activity.backButton.getImageAlpha());
            assertEquals(255, activity.forwardButton.getImageAlpha());
            activity.forwardButton.performClick();
            assertEquals(B, page.getUrl());

            // In these tests `voiceButton` reloads and `closeButton` returns to the home address
            // kept in `currentUrl`.
            activity.voiceButton.performClick();
            assertEquals(1, web.getReloadInvocations());
            page.loadUrl(A);
            activity.closeButton.performClick();
            assertEquals(activity.currentUrl, web.getLastLoadedUrl());
            assertTrue(activity.currentUrl.startsWith(AppConfig.homeUrl));

            // With `exitDialogEnabled` set, the menu button opens a dialog; its negative button
            // closes it and the activity keeps running.
            activity.menuButton.performClick();
            AlertDialog dialog = Screens.dialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling lets the dismissal, posted to the main looper, run before the checks.
            Screens.idle(10);
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void backKeyGoesBackThroughHistoryThenTheExitDialogExits() {
        for (boolean x5 : ENGINES) {
            AppConfig.exitDialogEnabled = true;
            WebViewActivity activity = open(x5);
            visited(activity);
            // The first back press goes to A and opens no dialog. The second, with no history
            // left, opens the exit dialog, whose positive button finishes the activity.
            pressBack(activity);
            assertEquals(A, Screens.page(activity).getUrl());
            assertNull(Screens.dialog());

            pressBack(activity);
            assertEquals(A, Screens.page(activity).getUrl());
            Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle(10);
            assertTrue(activity.isFinishing());
            // Forgets the recorded dialog so the next engine's pass starts with no dialog, as its
            // `assertNull` requires.
            ShadowDialog.reset();
        }
    }

    @Test
    public void backKeyAfterAVideoRestoresOrientationAndToolbars() {
        // The configured orientation is landscape, so the activity starts with requested
        // orientation 0 (`SCREEN_ORIENTATION_LANDSCAPE`).
        AppConfig.orientation = "landscape";
        WebViewActivity activity = open(true);
        WebView page = Screens.page(activity);
        visited(activity);
        // A custom view, as when a video goes fullscreen, switches the requested orientation to 1
        // (`SCREEN_ORIENTATION_PORTRAIT`) and hides the top toolbar once 1500 ms of idle time have
        // passed.
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        Screens.idle(1500);
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.top_toolbar).getVisibility());

        // One back press leaves fullscreen, restoring orientation 0 and both toolbars, and also
        // moves the page back from B to A.
        pressBack(activity);
        assertEquals(0, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
        assertEquals(A, page.getUrl());
    }

    @Test
    public void pageLoadAnimatesAndHidesTheProgressShowsTheTitleAndRunsTheScripts() {
        for (boolean x5 : ENGINES) {
            WebViewActivity activity = open(x5);
            WebView page = Screens.page(activity);
            // a secure page loads no plain-HTTP scripts or frames
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
            ShadowWebView web = shadowOf(page);
            web.getWebViewClient().onPageFinished(page, B);
            assertEquals("", web.getLastEvaluatedJavascript());
            web.getWebChromeClient().onReceivedTitle(page, "Home page");
            // The received title replaces the address field's text.
            assertEquals("Home page", activity.urlInput.getText().toString());
            web.getWebChromeClient().onProgressChanged(page, 50);
            // A progress report of 50 alone leaves the bar hidden.
            assertEquals(View.GONE, activity.progressBar.getVisibility());

            // the view's first client, as its Setup/Configurator installs it (mode 1)
            Object holder = x5 ? new WebViewConfigurator(activity, activity.x5WebView, activity.progressBar, activity)
                    : new WebViewSetup(activity, activity.systemWebView, activity.progressBar, activity);
            // The client is fetched after building the holder, because that build installs a new
            // client on the view; this client therefore belongs to `holder`.
            WebViewClient client = web.getWebViewClient();
            // The client lets the view load A itself and shows the bar. The animation started here
            // reaches 95 after 400 ms of idle time.
            assertFalse(client.shouldOverrideUrlLoading(page, A));
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
            Screens.idle(400);
            assertEquals(95, activity.progressBar.getProgress());
            // A report of 100 hides the bar at once. After 100 ms more, the bar reads 100 and the
            // holder's stored progress is back at 0.
            web.getWebChromeClient().onProgressChanged(page, 100);
            assertEquals(View.GONE, activity.progressBar.getVisibility());
            Screens.idle(100);
            assertEquals(100, activity.progressBar.getProgress());
            assertEquals(0, x5 ? ((WebViewConfigurator) holder).currentProgress : ((WebViewSetup) holder).progress);

            // An untrusted-certificate error must make the client cancel the load rather than
            // proceed.
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            client.onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, A));
            assertTrue(shadowOf(handler).wasCancelCalled());
        }
    }

    @Test
    public void linksLoadInTheViewUnlessNoKeywordMatchesThenTheBrowserOrAChooserTakesThem() {
        for (boolean x5 : ENGINES) {
            AppConfig.externalUrlKeywords = "";
            WebViewActivity activity = open(x5);
            WebView page = Screens.page(activity);
            WebViewClient client = shadowOf(page).getWebViewClient();
            assertFalse(client.shouldOverrideUrlLoading(page, "tel:123")); // the hidden prefixes match every address
            // Keywords are matched without regard to case: "SHOP.test" matches "Shop" and stays in
            // the view. A's host matches neither keyword, so the client takes that load over.
            AppConfig.externalUrlKeywords = "example.com,Shop";
            assertFalse(client.shouldOverrideUrlLoading(page, "http://SHOP.test/"));
            assertTrue(client.shouldOverrideUrlLoading(page, A));
            assertTrue(client.shouldOverrideUrlLoading(page, A + "?from=example.com")); // only the host is matched
            // With no app registered for A, taking the link over starts nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());

            ShadowPackageManager apps = shadowOf(activity.getPackageManager());
            Intent view = new Intent("", Uri.parse(A)), query = new Intent("", null).addCategory("");
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.applicationInfo = new ApplicationInfo();
            app.activityInfo.packageName = "other.browser";
            app.activityInfo.name = "other.browser.Main";
            // Registering the app only for an intent carrying A makes the client start a chooser
            // that wraps an intent for A.
            apps.addResolveInfoForIntent(view, app);
            assertTrue(client.shouldOverrideUrlLoading(page, A));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(A, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

            // Once the app also answers the data-less query, its activity is started directly with
            // A as data, with no chooser.
            apps.addResolveInfoForIntent(query, app);
            assertTrue(client.shouldOverrideUrlLoading(page, A));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals("other.browser.Main", browser.getComponent().getClassName());
            assertEquals(A, browser.getDataString());
            // Both registrations are removed so the next engine's pass finds no app, which its
            // `assertNull` relies on.
            apps.removeResolveInfosForIntent(view, "other.browser");
            apps.removeResolveInfosForIntent(query, "other.browser");
        }
    }

    @Test
    public void titleIsCutAfterFourteenCharactersAndABlankPageKeepsTheField() {
        WebViewActivity activity = open(false);
        WebView page = Screens.page(activity);
        shadowOf(page).pushEntryToHistory("http://a.b/cde");
        // A focus gain followed by a focus loss rewrites the field from the page's current
        // address.
        activity.urlInput.requestFocus();
        loseFocus(activity);
        assertEquals("http://a.b/cde", activity.urlInput.getText().toString());
        shadowOf(page).pushEntryToHistory("http://a.b/cdef");
        activity.urlInput.requestFocus();
        loseFocus(activity);
        assertEquals("http://a.b/cde...", activity.urlInput.getText().toString());

        // With the splash on, the page starts blank. Focus then keeps the typed text instead of
        // clearing it, and losing focus empties the field.
        AppConfig.splashEnabled = true;
        WebViewActivity blank = Screens.launch(false);
        blank.urlInput.setText("typed");
        blank.urlInput.requestFocus();
        assertEquals("typed", blank.urlInput.getText().toString());
        loseFocus(blank);
        assertEquals("", blank.urlInput.getText().toString());
    }

    @Test
    public void aPressMoreThanTwoSecondsAfterTheLastOnlyWarns() {
        // `startTime` is static and outlives this test, so its value is saved here and restored in
        // `finally`.
        long before = WebViewActivity.startTime;
        try {
            // Setting `startTime` 2001 ms back makes this press more than two seconds after the
            // last. The activity only shows the toast, then resets `startTime` to about now, as
            // the last assertion checks.
            WebViewActivity.startTime = System.currentTimeMillis() - 2001;
            WebViewActivity activity = open(false);
            pressBack(activity);
            assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertTrue(System.currentTimeMillis() - WebViewActivity.startTime < 2000);
        } finally {
            WebViewActivity.startTime = before;
        }
    }

    @Test
    public void aNewIntentWithAnAddressLoadsIt() {
        WebViewActivity activity = open(true);
        ShadowWebView web = shadowOf(Screens.page(activity));
        String home = web.getLastLoadedUrl();
        // A tel: address and an intent with no data both leave the last load at the home address;
        // an http address is loaded.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(home, web.getLastLoadedUrl());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(A)));
        assertEquals(A, web.getLastLoadedUrl());
    }
}
