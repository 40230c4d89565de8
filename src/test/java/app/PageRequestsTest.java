/*
 * Robolectric tests of the chrome-client handlers of WebViewActivity for both engines. Each test
 * calls a handler directly with a callback that records what it receives in the shared answers
 * list. It then clicks a dialog button or feeds an activity result back through the shadows, and
 * checks what reached the list. The private helpers pick and click do the clicking and idle so
 * that posted work runs. After each test both video flags in AppBootstrap are set back to false.
 */
package app;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.browser2.AppBootstrap;
import app.browser2.WebViewActivity;
import app.config.AppConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What a page asks of the app: JS dialogs, location, camera and microphone, files, fullscreen video. */
@RunWith(RobolectricTestRunner.class)
public class PageRequestsTest {
    @Rule
    public final Screens screens = new Screens();
    /**
     * Holds, in order, every answer a fake callback received; each test clears it or removes
     * entries as it checks them.
     */
    private final List<Object> answers = new ArrayList<>();

    @After
    public void resetVideoFlags() {
        // A chained assignment that sets both static flags to false.
        AppBootstrap.portraitVideo = AppBootstrap.videoFullscreen = false;
    }

    @Test
    public void alertAndConfirmShowTheAppDialogWhoseButtonsAnswerThePageInBothEngines() {
        for (boolean x5 : new boolean[] {true, false}) {
            WebViewActivity activity = Screens.launch(x5);
            WebView page = Screens.page(activity);
            WebChromeClient chrome = chrome(activity);
            // Kinds 0 and 1 are alerts, 2 and 3 are confirms; odd kinds press OK, so kind 0 is an
            // alert dismissed with the negative button and kind 3 a confirm accepted.
            for (int kind = 0; kind < 4; kind++) {
                // On a confirmed result the receiver gets the JsResult itself, which answers::add
                // records; a cancel records nothing.
                JsResult result = new JsResult(answers::add);
                boolean confirm = kind >= 2;
                assertTrue(confirm ? chrome.onJsConfirm(page, "https://a.test/", "Sure " + kind, result)
                        : chrome.onJsAlert(page, "https://a.test/", "Saved " + kind, result));
                AlertDialog dialog = Screens.dialog();
                assertEquals(activity.getString(confirm ? R.string.confirm_title : R.string.alert_title),
                        shadowOf(dialog).getTitle().toString());
                assertEquals((confirm ? "Sure " : "Saved ") + kind, shadowOf(dialog).getMessage().toString());
                // Nothing may be answered before a button is pressed.
                assertTrue(answers.isEmpty() && !shadowOf(result).wasCancelled());
                boolean ok = kind % 2 == 1;
                click(dialog, ok ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
                assertEquals("x5 " + x5 + " kind " + kind, ok ? List.of(result) : List.of(), answers);
                // OK confirms the result with true; the other button cancels it instead.
                assertEquals(ok, result.getResult());
                assertEquals(!ok, shadowOf(result).wasCancelled());
                assertFalse(dialog.isShowing());
                answers.clear();
            }
        }
    }

    @Test
    public void x5LocationPromptNamesTheHostAndItsButtonsAllowOrRefuseTheOrigin() {
        WebViewActivity activity = Screens.launch(true);
        activity.loadUrl("https://maps.example.com/where");
        WebChromeClient chrome = chrome(activity);
        // Records origin, allow and retain joined as text, for example the origin followed by
        // "truetrue".
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + allow + retain);

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com/", callback);
        AlertDialog dialog = Screens.dialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("maps.example.com"));
        assertEquals("answered before the user chose", List.of(), answers);
        click(dialog, BUTTON_POSITIVE);
        // Allowing grants the origin and also keeps the choice.
        assertEquals(List.of("https://maps.example.com/truetrue"), answers);

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com/", callback);
        dialog = Screens.dialog();
        click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Refusing appends a second answer with both flags false.
        assertEquals(List.of("https://maps.example.com/truetrue", "https://maps.example.com/falsefalse"), answers);
    }

    /** The permission names are hidden (empty), so no resource names a permission and nothing is asked. */
    @Test
    public void cameraAndMicrophoneRequestsAreGrantedWithoutAskingInBothEngines() {
        for (boolean x5 : new boolean[] {true, false}) {
            WebViewActivity activity = Screens.launch(x5);
            String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            // The request records the granted resources as a list, or "denied" if it is refused.
            chrome(activity).onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse("https://meet.example.com/"); }
                public String[] getResources() { return wanted; }
                public void grant(String[] resources) { answers.add(Arrays.asList(resources)); }
                public void deny() { answers.add("denied"); }
            });
            // Lets any posted grant run before the check.
            Screens.idle(10);
            assertEquals(List.of(Arrays.asList(wanted)), answers);
            // The grant arrives without any runtime permission request from the activity.
            assertNull(shadowOf(activity).getLastRequestedPermission());
            answers.clear();
        }
    }

    @Test
    public void fileInputChooserBringsTheCameraPictureOrPickedFilesToThePageAndCancelAnswersNull() {
        WebViewActivity x5 = Screens.launch(true);
        AlertDialog chooser = showChooser(x5);
        // The chooser lists camera, album and file, in that order.
        assertArrayEquals(new CharSequence[] {x5.getString(R.string.chooser_option_camera),
                x5.getString(R.string.chooser_option_album), x5.getString(R.string.chooser_option_file)},
                shadowOf(chooser).getItems());
        // The camera answer needs no data intent: the page receives the output address the
        // activity put into the capture intent.
        Intent camera = pick(chooser, x5, 0, Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(x5.cameraImageUri);
        assertEquals(x5.cameraImageUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
        // remove(0) takes the answer out, so the list is empty for the next case.
        assertArrayEquals(new Uri[] {x5.cameraImageUri}, (Uri[]) answers.remove(0));

        WebViewActivity system = Screens.launch(false);
        Uri a = Uri.parse("content://files/a"), b = Uri.parse("content://files/b");
        Intent chosen = new Intent();
        chosen.setClipData(ClipData.newRawUri(null, a));
        chosen.getClipData().addItem(new ClipData.Item(b));
        // Item 2 starts a chooser wrapping ACTION_GET_CONTENT; a result whose clip data holds two
        // items gives the page both addresses, in order.
        Intent get = pick(showChooser(system), system, 2, Activity.RESULT_OK, chosen)
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertTrue(get.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new Uri[] {a, b}, (Uri[]) answers.remove(0));

        showChooser(system).cancel();
        Screens.idle(10);
        // The cast makes Arrays.asList build a one-element list holding null rather than take a
        // null array.
        assertEquals(Arrays.asList((Object) null), answers);
    }

    @Test
    public void singleFileInputGetsOneUriMultipleInputGetsAnArrayAndACancelledPickerNull() {
        WebViewActivity activity = Screens.launch(true);
        Intent picked = new Intent().setData(Uri.parse("content://media/7"));
        // This three-argument form is the single-file input: its callback receives one Uri instead
        // of an array.
        activity.x5WebView.getWebChromeClient().openFileChooser(answers::add, "image/*", "");
        Intent album = pick(Screens.dialog(), activity, 1, Activity.RESULT_OK, picked);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The same pick through onShowFileChooser answers with a one-element array.
        pick(showChooser(activity), activity, 1, Activity.RESULT_OK, picked);
        // A cancelled picker answers null.
        pick(showChooser(activity), activity, 1, Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
        assertEquals(picked.getData(), answers.get(0));
        assertArrayEquals(new Uri[] {picked.getData()}, (Uri[]) answers.get(1));
        assertNull(answers.get(2));
    }

    @Test
    public void storageDialogOpensAllFilesAccessOrAsksForStorageByTheSdkBranch() {
        ShadowEnvironment.addExternalDir("sdcard");
        WebViewActivity activity = Screens.launch(true);
        // With the op left at its default and the permission not granted, the check fails and
        // shows the storage dialog.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(activity.checkStoragePermission());
        click(Screens.dialog(), BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The settings screen is opened for this package only.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        activity.checkStoragePermission();
        AlertDialog dialog = Screens.dialog();
        // Asking again shows the dialog again; the negative button just closes it.
        click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        assertTrue(activity.checkStoragePermission());

        int sdk = Build.VERSION.SDK_INT;
        try {
            // SDK_INT is faked so the older branches run; 29 asks for read and write storage with
            // request code 1, and at 23 the check passes.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            assertFalse(activity.checkStoragePermission());
            click(Screens.dialog(), BUTTON_POSITIVE);
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
            assertTrue(activity.checkStoragePermission());
        } finally {
            // Restored in finally, so a failed assertion cannot leave later code seeing a faked
            // version.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void fullscreenVideoCoversTheWindowHidesTheBarsTurnsThePageAndIsRemovedAgain() {
        WebViewActivity activity = Screens.launch(false);
        View video = new FrameLayout(activity);
        WebChromeClient chrome = chrome(activity);
        // The callback records "hidden" when the app ends the fullscreen view.
        chrome.onShowCustomView(video, () -> answers.add("hidden"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertBars(activity, View.GONE);
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED; after 600 ms the requested orientation becomes 1,
        // SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(-1, activity.getRequestedOrientation());
        Screens.idle(600);
        assertEquals(1, activity.getRequestedOrientation());

        // Hiding detaches the view, calls the callback once and brings the page and bars back.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(List.of("hidden"), answers);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertBars(activity, View.VISIBLE);
    }

    @Test
    public void popupSettingShowsTheOrientationPopupAtItsAnchorWhichDismissesItself() {
        // Set before launching so this activity uses the popup for fullscreen.
        AppConfig.popupOnFullscreen = true;
        WebViewActivity activity = Screens.launch(true);
        activity.x5WebView.getWebChromeClient().onShowCustomView(new FrameLayout(activity), () -> { });
        PopupWindow popup = activity.popupWindow;
        assertTrue(popup.isShowing());
        // The popup keeps its anchor only in a private weak reference, read here to check which
        // view it is attached to.
        assertSame(activity.findViewById(R.id.popup_anchor),
                ReflectionHelpers.<WeakReference<View>>getField(popup, "mAnchor").get());
        assertBars(activity, View.GONE);
        Screens.idle(1600);
        // The top item requests 0, landscape, and the bottom item 1, portrait; clicking either
        // leaves the popup open.
        popup.getContentView().findViewById(R.id.popup_top_item).performClick();
        assertEquals(0, activity.getRequestedOrientation());
        popup.getContentView().findViewById(R.id.popup_bottom_item).performClick();
        assertEquals(1, activity.getRequestedOrientation());
        assertTrue(popup.isShowing());
        // The popup is still open 1600 ms after it appeared and is gone 1500 ms later.
        Screens.idle(1500);
        assertFalse(popup.isShowing());
    }

    private AlertDialog showChooser(WebViewActivity activity) {
        // The parameters are null, so the activity must build its chooser without them; the
        // callback writes into answers.
        chrome(activity).onShowFileChooser(Screens.page(activity), answers::add, null);
        return Screens.dialog();
    }

    private static Intent pick(AlertDialog chooser, WebViewActivity activity, int item, int result, Intent data) {
        shadowOf(chooser).clickOnItem(item);
        // The started intent is taken off the shadow's queue, so a later pick reads the next one.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, result, data);
        return started;
    }

    private static WebChromeClient chrome(WebViewActivity activity) {
        return shadowOf(Screens.page(activity)).getWebChromeClient();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles briefly so work posted by the button runs before the caller checks.
        Screens.idle(10);
    }

    private static void assertBars(WebViewActivity activity, int visibility) {
        for (int id : new int[] {R.id.top_toolbar, R.id.bottom_toolbar, R.id.progress_bar}) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
        // The window's FLAG_FULLSCREEN must be set exactly when the three views are GONE.
        assertEquals(visibility == View.GONE, (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
