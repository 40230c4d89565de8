/*
 * Tests the QR scanning flow end to end under Robolectric. scan() taps the browser logo, grants
 * the camera permission and builds the scanner screen, and it keeps that screen's controller in a
 * field so pick() and closeCamera() can drive its lifecycle. frame() builds camera frames as raw
 * luminance bytes with a QR code drawn in, and picture() builds gallery pictures as PNG streams
 * registered with the content resolver. Decoding runs off the main thread, so results are awaited
 * through Screens.await, which keeps idling the main looper. The camera sits in a static field of
 * CameraManager, so it is released after each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;

import app.browser2.WebViewActivity;
import app.browser2.core.ui.activity.CameraActivity;
import app.config.AppConfig;
import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The QR scanner: opened from the logo, fed camera frames or a gallery picture, its result loaded by the browser. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * The text encoded into every QR code; a successful scan must end with the browser loading
     * exactly this URL.
     */
    private static final String ADDRESS = "http://127.0.0.1/scanned?code=1";
    /**
     * Saves the non-final AppConfig fields, such as useX5, before each test and puts them back
     * after it.
     */
    @Rule
    public final Screens screens = new Screens();
    /**
     * Set by scan(); this same controller later pauses, stops, restarts and resumes the scanner.
     */
    private ActivityController<CameraActivity> scanner;

    @After
    public void closeCamera() {
        // A test that never opened the scanner leaves the static camera null, so there is nothing
        // to pause. Pausing releases the camera and clears the field, as the flash test checks, so
        // no open camera carries over to the next test.
        if (CameraManager.camera != null) {
            scanner.pause();
        }
    }

    /** The first tap asks for the camera and opens nothing; once it is allowed, a tap opens the scanner. */
    private CameraActivity scan(WebViewActivity browser) {
        // Without the permission, the tap only requests it. Robolectric records that request as a
        // started activity with the permission request action, which is why that intent is checked
        // and then no further one is expected.
        browser.findViewById(R.id.logo_view).performClick();
        Intent asked = shadowOf(browser).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertNull(shadowOf(browser).getNextStartedActivity());
        String[] camera = shadowOf(browser).getLastRequestedPermission().requestedPermissions;
        // Grants exactly the names the screen asked for, so the second tap finds them held and
        // starts the scanner.
        shadowOf(browser.getApplication()).grantPermissions(camera);
        browser.findViewById(R.id.logo_view).performClick();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, which opens the camera and starts the preview.
        scanner = Robolectric.buildActivity(CameraActivity.class, started).setup();
        return scanner.get();
    }

    /** A luminance frame of the preview size, white, with a 120-pixel QR code of text (if any) at left, top. */
    private static byte[] frame(String text, int left, int top) throws Exception {
        Point size = CameraManager.instance.configManager.cameraResolution;
        // The buffer holds a full luminance plane plus half as many bytes again for colour: at 320
        // by 240 that is 76800 luminance bytes in a 115200-byte array. Only the luminance plane is
        // filled with white, and the colour bytes stay zero.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, 0, size.x * size.y, (byte) 0xff);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 120; x++) {
                    // Row-major indexing with the row width as stride: with the code centred at
                    // left 100, top 60, its first pixel lands at 60 * 320 + 100 = 19300. Callers
                    // must keep left + 120 and top + 120 inside the preview, or the index runs
                    // past the row or the array.
                    frame[(top + y) * size.x + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
                }
            }
        }
        return frame;
    }

    private static void awaitNextFrameAsked() throws InterruptedException {
        // Returns once the preview callback holds a handler again, which is how the scanner asks
        // for the next frame after one without a result.
        Screens.await(() -> CameraManager.instance.previewCallback.previewHandler != null);
    }

    @Test
    public void cameraFrameWithQrCodeIsLoadedByTheBrowser() throws Exception {
        WebViewActivity browser = Screens.launch(AppConfig.useX5);
        CameraActivity activity = scan(browser);
        ShadowCamera camera = shadowOf(CameraManager.camera);
        assertTrue(camera.isPreviewing());
        // The autofocus loop: each focus asks for the next one a moment later while scanning.
        assertTrue(camera.hasRequestedAutoFocus());
        // Delivering the focus result uses up the pending request, and no new one is made at once.
        // The next request comes only after a delay, which idling for 1500 ms covers.
        camera.invokeAutoFocusCallback(true, CameraManager.camera);
        assertFalse(camera.hasRequestedAutoFocus());
        Screens.idle(1500);
        assertTrue(camera.hasRequestedAutoFocus());

        Point size = CameraManager.instance.configManager.cameraResolution;
        // (320 - 120) / 2 = 100 and (240 - 120) / 2 = 60 centre the code, which places it inside
        // the crop.
        camera.invokePreviewCallback(frame(ADDRESS, (size.x - 120) / 2, (size.y - 120) / 2));
        // The result arrives from the decode thread, so the test keeps idling the main looper
        // until that result finishes the scanner.
        Screens.await(activity::isFinishing);

        assertEquals(ADDRESS, shadowOf(Screens.page(browser)).getLastLoadedUrl());
        // The viewfinder has collected the finder points reported while decoding.
        assertFalse(activity.viewfinderView.possibleResultPoints.isEmpty());
        // a closed browser leaves the bus, so no scanned text reaches it
        WebViewActivity closed = Robolectric.buildActivity(WebViewActivity.class).setup().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(closed));
    }

    /** A PNG picture holding a QR code of text, or a blank one. */
    private static Uri picture(String name, String text) throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // A 200-wide BitMatrix has every bit clear, which gives an all-white picture; otherwise
        // the encoder scales the code to 200 by 200.
        BitMatrix code = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The shadow content resolver serves the registered bytes for this URI, so the scanner
        // reads the PNG as if it came from the gallery.
        Uri uri = Uri.parse("content://media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Picks the picture from the gallery chooser: the chooser covers the scanner, its answer comes before resuming. */
    private void pick(CameraActivity activity, Uri picture) {
        activity.findViewById(R.id.scan_gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The request code of the scanner's gallery chooser; the result below is sent back under
        // it.
        assertEquals(100, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Follows the real order: the scanner is paused and stopped while the chooser covers it,
        // then gets the result, and only then restarts and resumes. The picture is therefore
        // handled across a full stop and restart.
        scanner.pause().stop();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        scanner.restart().resume();
    }

    @Test
    public void galleryPictureWithQrCodeIsLoadedByTheBrowser() throws Exception {
        WebViewActivity browser = Screens.launch(AppConfig.useX5);
        CameraActivity activity = scan(browser);
        pick(activity, picture("qr", ADDRESS));
        // Decoding the picture also finishes off the main thread.
        Screens.await(activity::isFinishing);

        assertEquals(ADDRESS, shadowOf(Screens.page(browser)).getLastLoadedUrl());
    }

    @Test
    public void pictureWithoutCodeToastsAndCloses() throws Exception {
        WebViewActivity browser = Screens.launch(AppConfig.useX5);
        // The start page loaded before scanning; the blank picture must leave it unchanged.
        String before = shadowOf(Screens.page(browser)).getLastLoadedUrl();
        CameraActivity activity = scan(browser);
        pick(activity, picture("blank", null));
        Screens.await(activity::isFinishing);

        // A single toast is shown, and the browser loads nothing new.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(before, shadowOf(Screens.page(browser)).getLastLoadedUrl());
    }

    @Test
    public void flashTogglesTheTorchAndOutlastsAPauseCloseFinishesAndPauseReleasesTheCamera() {
        CameraActivity activity = scan(Screens.launch(AppConfig.useX5));
        activity.findViewById(R.id.scan_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.camera.getParameters().getFlashMode());
        scanner.pause();
        // Robolectric's camera keeps its settings across opens, so the torch is switched off here
        // by hand. The torch seen after resume then shows that the scanner turned it on again
        // itself.
        Camera fresh = Camera.open(); // a camera opens with the torch off (Robolectric's keeps the last settings)
        Camera.Parameters off = fresh.getParameters();
        off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        fresh.setParameters(off);
        fresh.release();
        scanner.resume();
        Camera camera = CameraManager.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The same button turns the torch off again.
        activity.findViewById(R.id.scan_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        activity.findViewById(R.id.scan_close).performClick();
        assertTrue(activity.isFinishing());
        // Read before pausing, so the thread can still be checked once pause has taken the scanner
        // down.
        Thread decodeThread = activity.captureHandler.decodeThread;
        scanner.pause();
        // Pausing ends the decode thread, releases the camera and clears the static field.
        assertFalse(decodeThread.isAlive());
        assertNull(CameraManager.camera);
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Frames are rotated a quarter turn and cropped to the framing rectangle; a frame without a code there asks for the next one. */
    @Test
    public void framesWithoutCodeInTheCropAskForTheNextFrame() throws Exception {
        CameraActivity activity = scan(Screens.launch(AppConfig.useX5));
        ShadowCamera camera = shadowOf(CameraManager.camera);
        Point size = CameraManager.instance.configManager.cameraResolution;
        // The preview size that the worked numbers in these tests rely on.
        assertEquals(new Point(320, 240), size);
        // The framing rectangle is a 200 by 200 square in screen coordinates.
        assertEquals(new Rect(60, 135, 260, 335), CameraManager.instance.getFramingRect());

        // A white frame with no code in it.
        camera.invokePreviewCallback(frame(null, 0, 0));
        awaitNextFrameAsked();
        // The crop mapped into preview coordinates, checked once a frame has been handled.
        assertEquals(new Rect(45, 91, 195, 228), CameraManager.instance.framingRectInPreview);
        // At the top left of the landscape frame, the code ends up mostly above the crop after the turn.
        camera.invokePreviewCallback(frame(ADDRESS, 0, 0));
        awaitNextFrameAsked();
        assertFalse(activity.isFinishing());

        // Centred, the code falls inside the crop, so the scan succeeds and the scanner finishes.
        camera.invokePreviewCallback(frame(ADDRESS, (size.x - 120) / 2, (size.y - 120) / 2));
        Screens.await(activity::isFinishing);
    }
}
