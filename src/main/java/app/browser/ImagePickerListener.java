/*
 * Chooses the action for a dialog click by the kind given at construction. It can open the
 * all-files access settings screen for this package, or request both storage permissions with
 * request code 1. It can start a camera, album or file pick whose result goes to the browser's
 * onActivityResult, or finish the browser. Every other kind just dismisses the dialog.
 */
package app.browser;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.browser2.WebViewActivity;

/**
 * The browser's dialog buttons: 0 opens the all-files access setting, 1 closes that dialog, 2 asks for
 * storage, 3 is the file chooser's camera, album or file, 4 stays and 5 exits.
 */
public final class ImagePickerListener implements DialogInterface.OnClickListener {
    public final WebViewActivity browser;
    public final int kind;

    public ImagePickerListener(WebViewActivity browser, int kind) {
        this.browser = browser;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                browser.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + browser.getPackageName())));
                return;
            case 2:
                browser.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            case 3:
                // which is the index of the tapped entry: 0 is the camera, 1 the album, and any
                // other value a file pick.
                if (which == 0) {
                    // An empty image row is inserted into the media store first, so the camera
                    // writes its photo to that URI instead of returning a thumbnail; the URI is
                    // kept on the browser under cameraImageUri.
                    browser.cameraImageUri = browser.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, browser.cameraImageUri);
                    browser.startActivityForResult(capture, 11);
                } else if (which == 1) {
                    browser.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10000);
                } else {
                    // Any MIME type and only openable content are allowed, with several files at
                    // once; it is wrapped in a system chooser and shares request code 10000 with
                    // the album pick.
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                            .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    browser.startActivityForResult(Intent.createChooser(pick, null), 10000);
                }
                return;
            case 5:
                browser.finish();
                return;
            // Kinds 1 and 4, and any kind not listed, only close the dialog.
            default:
                dialog.dismiss();
        }
    }
}
