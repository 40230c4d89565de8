/*
 * Robolectric tests of how WebViewActivity saves files. They cover the JS bridge object on the
 * page, the page's download listener, the download bar driven by UrlActionRunnable, and the image
 * long-press menu. Most tests launch an activity through the Screens rule once with x5 false and
 * once with x5 true. They then check toasts, files, dialogs and started intents. A LocalServer,
 * made per test instance, serves the files and is closed after each test.
 * AppBootstrap.portraitVideo, which the bridge changes, is captured at construction and put back
 * in stop(). Files written by a test are deleted by that same test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;

import app.browser2.AppBootstrap;
import app.browser2.WebViewActivity;
import app.config.AppConfig;
import app.tasks.UrlActionRunnable;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.LocalServer;

/** Downloads: the page's JS bridge, a download started by the page, the download bar and the image long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public final Screens screens = new Screens();
    /**
     * JUnit builds a fresh instance for each test method, so every test gets its own server from
     * the constructor, and stop() closes it.
     */
    private final LocalServer server;
    /**
     * Read when the instance is built, before the test body runs, so stop() can put back whatever
     * value the bridge calls leave in this static.
     */
    private final boolean portraitVideo = AppBootstrap.portraitVideo;

    public DownloadsTest() throws Exception {
        server = new LocalServer();
    }

    @Before
    public void device() {
        ShadowEnvironment.addExternalDir("sd"); // the device's shared storage, which the storage check looks at
        AppConfig.splashEnabled = false;
    }

    @After
    public void stop() {
        server.close();
        // Needed because the bridge test ends with the flag false whatever it started as.
        AppBootstrap.portraitVideo = portraitVideo;
    }

    @Test
    public void pageBridgeSavesADataUrlUnderItsHashAndSetsTheSourceFlag() throws Exception {
        // The same checks run against both engines, with the saved file deleted at the end of each
        // round so the next round writes it afresh.
        for (boolean x5 : new boolean[] {false, true}) {
            Object bridge = bridge(Screens.launch(x5));
            // The bridge is reached only as an Object taken from the shadow's map, so its methods
            // are found and called by reflection; "aGk=" is the Base64 form of "hi", the content
            // read back below.
            bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, "data:text/plain;base64,aGk=", "a.b");
            // The MD5 of the decoded bytes as 32 lowercase hex digits: BigInteger(1, …) keeps the
            // value non-negative and %032x keeps leading zeros.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("hi".getBytes())));
            File saved = new File("a.b." + md5); // the hidden suffix is "": the hash is added at the end
            assertEquals("Saved to " + saved, ShadowToast.getTextOfLatestToast());
            assertEquals("hi", Files.readString(saved.toPath()));
            // The saved file's absolute path must also have been handed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
            // Deleting also proves the file existed, and lets the second engine's round create the
            // same name again.
            assertTrue(saved.delete());

            // The argument is a string, and "true" sets the static flag; the call with "false"
            // then shows the flag is also cleared, not only set.
            bridge.getClass().getMethod("getSource", String.class).invoke(bridge, "true");
            assertTrue(AppBootstrap.portraitVideo);
            bridge.getClass().getMethod("getSource", String.class).invoke(bridge, "false");
            assertFalse(AppBootstrap.portraitVideo);
        }
    }

    @Test
    public void bridgeNamingAndFailures() throws Exception {
        Object bridge = bridge(Screens.launch(false));
        java.lang.reflect.Method down = bridge.getClass().getMethod("down", String.class, String.class);
        // a long name: the renamed file's name is too long, so the file keeps its own name, which the toast gives
        String longName = "r".repeat(230) + ".txt";
        down.invoke(bridge, "data:text/plain;base64,aGk=", "folder/" + longName);
        File kept = new File(longName);
        assertEquals("hi", Files.readString(kept.toPath()));
        assertEquals("Saved to " + longName, ShadowToast.getTextOfLatestToast());
        assertTrue(kept.delete());
        // data that does not decode: an error toast, and no file left behind
        down.invoke(bridge, "data:text/plain;base64,a", "broken.txt");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File("broken.txt").exists());
        // no name (a random one is drawn from hidden, empty letters: an error) or no extension: a hidden, empty toast
        for (String name : new String[] {"", "noext"}) {
            // After a reset the latest toast text is null, so reading "" below proves that this
            // round showed a new toast with empty text.
            ShadowToast.reset();
            down.invoke(bridge, "data:image/png;base64,aGk=", name);
            assertEquals("", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pageDownloadGoesThroughTheCheck() throws Exception {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // An outside activity is registered so that the disabled-download branch has somewhere to
        // send the address.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(""); // the query's action and category are hidden: ""
        filter.addCategory("");
        // Implicit activity intents only resolve to filters carrying the default category, so
        // without it the query would find nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        String url = server.url("/file.bin");
        for (boolean x5 : new boolean[] {false, true}) {
            WebViewActivity activity = Screens.launch(x5);
            ShadowToast.reset();
            AppConfig.downloadEnabled = true;
            // Arguments are the address, user agent, content disposition, MIME type and a zero
            // content length.
            shadowOf(Screens.page(activity)).getDownloadListener().onDownloadStart(url, "", "", "", 0);
            // The toast may come after onDownloadStart returns, so the test waits for it and then
            // idles further before reading the last loaded address.
            Screens.await(() -> ShadowToast.getLatestToast() != null);
            Screens.idle(100);
            // every address takes the blob/data branch (its hidden prefix is ""): no header check, no download bar
            assertEquals("Download started", ShadowToast.getTextOfLatestToast());
            // The page is sent the download address twice in a row, for example the server's
            // /file.bin address followed by itself.
            assertEquals(url + url, shadowOf(Screens.page(activity)).getLastLoadedUrl());
            assertEquals(View.GONE, activity.bottomBar.getVisibility());

            AppConfig.downloadEnabled = false;
            shadowOf(Screens.page(activity)).getDownloadListener().onDownloadStart(url, "", "", "", 0);
            // With downloads off, the handler opens the outside activity instead, so the test
            // waits until a start is queued.
            Screens.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals("Downloads are disabled", ShadowToast.getTextOfLatestToast());
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(browser, opened.getComponent());
            assertEquals(url, opened.getDataString());
        }
    }

    @Test
    public void downloadBarDownloadsPausesAndCancels() throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), SeparateProcessService.class);
        // The download library's service is built inside the test and its binder is registered for
        // that component, so binding to it returns this binder directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(SeparateProcessService.class, bind).create().get().onBind(bind));
        WebViewActivity activity = Screens.launch(false);
        // run() is called on the test thread; right after it the bar is shown and the first button
        // is disabled while the download is running.
        new UrlActionRunnable(activity, activity, server.url("/file.bin"), 3).run();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertFalse(activity.firstButton.isEnabled());
        Screens.await(() -> activity.hintView.getText().toString().startsWith("Saved to "));
        // The path comes from the hint after its nine-character "Saved to " prefix.
        File file = new File(activity.hintView.getText().toString().substring("Saved to ".length()));
        assertEquals("downloaded content", Files.readString(file.toPath()));
        // The first button is enabled again once the download has finished.
        assertTrue(activity.firstButton.isEnabled());
        assertTrue(file.delete());

        new UrlActionRunnable(activity, activity, server.url("/slow.bin"), 3).run();
        // Matches a hint ending in " B" or "%", meaning some progress was reported before the
        // pause.
        Screens.await(() -> activity.hintView.getText().toString().matches(".* B|.*%")); // part of it came
        activity.secondButton.performClick(); // pause
        assertTrue(activity.firstButton.isEnabled());
        assertFalse(activity.secondButton.isEnabled());
        Screens.await(() -> activity.hintView.getText().toString().equals("Download paused"));
        // The partial file sits in the same directory as the first download, and it must be
        // removed first because a directory only deletes when empty.
        assertTrue(new File(file.getParentFile(), "slow.bin.temp").delete()); // the part downloaded
        assertTrue(file.getParentFile().delete());
        // Cancelling after the pause hides the whole bar.
        activity.thirdButton.performClick(); // cancel
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void imageLongPressMenuInBothEngines() throws Exception {
        String image = server.url("/image.png");
        for (boolean x5 : new boolean[] {false, true}) {
            WebViewActivity activity = Screens.launch(x5);
            WebView page = Screens.page(activity);
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
            // Save (0) goes last, so the dialog awaited below is its result; each press opens a
            // fresh four-item menu titled "Image" that closes when an item is clicked.
            for (int choice : new int[] {1, 2, 3, 0}) {
                assertTrue(longPress(page));
                AlertDialog menu = Screens.dialog();
                assertEquals("Image", shadowOf(menu).getTitle());
                assertEquals(4, shadowOf(menu).getItems().length);
                shadowOf(menu).clickOnItem(choice);
                assertFalse(menu.isShowing());
            }
            // 1 opens the image, 2 copies its address, 3 shares it, 0 saves the file and tells where
            Screens.await(() -> Screens.dialog() != null && Screens.dialog().isShowing());
            AlertDialog saved = Screens.dialog();
            // The public Pictures directory of the shared storage added in device().
            File file = new File(android.os.Environment.getExternalStoragePublicDirectory("Pictures"), "image.png");
            assertEquals("Image saved", shadowOf(saved).getTitle());
            assertEquals("Saved to " + file.getAbsolutePath(), shadowOf(saved).getMessage());
            assertEquals("png bytes", Files.readString(file.toPath()));
            saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle(10);
            assertFalse(saved.isShowing());
            // The effects of choices 1 to 3 are only checked after all four presses: the page
            // loaded the image, the clipboard holds its address, and the started chooser wraps a
            // share intent whose text is the address.
            assertEquals(image, shadowOf(page).getLastLoadedUrl());
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(image, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void longPressChecksStorageHitTypeAndTheAppFlag() {
        WebViewActivity activity = Screens.launch(false);
        WebView page = Screens.page(activity);
        // Clears dialogs left over from launching, so Screens.dialog() is null unless this test
        // opens one.
        ShadowDialog.reset();
        // not an image: the press goes to the page, no menu
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
        assertFalse(longPress(page));
        assertNull(Screens.dialog());
        // the app not enabled: an image press is taken, but no menu
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "x"));
        // A static that stays false for the rest of this test.
        AppConfig.enabled = false;
        assertTrue(longPress(page));
        assertNull(Screens.dialog());
        // no storage access: the storage dialog instead, the press not taken
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(longPress(page));
        assertEquals("Allow storage access to save files",
                shadowOf(Screens.dialog()).getMessage());
    }

    /** The JS bridge the app gave the page: the one object registered on the Android view. */
    private static Object bridge(WebViewActivity activity) throws Exception {
        // Robolectric's private map of the interfaces added to the view; only one entry is
        // expected, so taking the first value is enough, and an empty map would throw from next().
        Field field = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        field.setAccessible(true);
        return ((Map<?, ?>) field.get(shadowOf(Screens.page(activity)))).values().iterator().next();
    }

    /** A long press as the Android web view passes it on (Robolectric's view has no engine to do it). */
    private static boolean longPress(WebView page) {
        // The listener is called directly; its result tells whether the press was consumed.
        return shadowOf(page).getOnLongClickListener().onLongClick(page);
    }
}
