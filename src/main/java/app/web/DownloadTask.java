/*
 * Saves a download passed in from page script, usually a data URL such as
 * "data:mime;base64,payload", as a Runnable that JsBridge posts to the UI thread. The constructor
 * only stores the context, source name, URL and action code. run() builds each working string with
 * decodeBase64Text followed by StringDecoder.decode, then checks storage permission on the hosting
 * WebViewActivity. It names the file from the URL's MIME type when no name was given, cuts the URL
 * after its first comma and hands the rest to AppConfig.saveData. Files ending in a set suffix are
 * renamed with a FileHasher hash, and the result is reported by toast and passed to
 * FileUtils.scanFile.
 */
package app.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.R;

import app.files.FileHasher;
import app.storage.FileUtils;
import app.compat.SdkCompat;
import app.config.AppConfig;
import app.webmenu.AppUtils;
import app.browser2.StringDecoder;
import app.browser2.WebViewActivity;

public final class DownloadTask implements Runnable {
    /**
     * Chooses the branch of the switch in run(). Value 0 and every other value run the same save
     * steps.
     */
    public final int action;
    public final Context context;
    /**
     * Holds the source path or name as the page sent it. run() keeps only the part after the last
     * slash, and an empty value leads to a generated name.
     */
    public final String fileName;
    public final String url;

    /**
     * Takes two strings and does nothing with them, so calls to it have no effect on any result.
     */
    public static void sink(String original, String carrier) {
    }

    /**
     * Base64-decodes the input, splits the text and keeps element 1, then turns escaped quotes
     * back into plain quotes. A decode error, or a split with fewer than two pieces, lands in the
     * catch and returns the input unchanged.
     */
    public static String decodeBase64Text(String base) {
        String value;
        try {
            Thread.currentThread();
            byte[] data = Base64.decode(base, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(data);
            marker();
            sink("", "");
            value = decoded.split("")[1];
        } catch (Exception ignored) {
            marker();
            return base;
        }
        marker();
        sink("\\'", "\\'");
        marker();
        Calendar.getInstance();
        String unquoted = value.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        sink("", "");
        marker();
        sink("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Looper.getMainLooper();
        marker();
        sink("", "");
        marker();
        sink("", "");
        String result = withNewlines.replace("", "");
        VelocityTracker.obtain();
        marker();
        return result;
    }

    /**
     * Stores the arguments and does no other work. The save happens only when run() executes, for
     * example after JsBridge.down posts the task with action 0.
     */
    public DownloadTask(Context context, String src, String url, int action) {
        this.action = action;
        this.context = context;
        this.fileName = src;
        this.url = url;
        marker();
    }

    /**
     * Returns a constant and has no side effects. Every call in this file discards the value.
     */
    public static String marker() {
        return "";
    }

    /**
     * Keeps the text after the last '/', so "a/b/c.png" gives "c.png". With no slash, lastIndexOf
     * is -1 and the whole name is kept. Null passes through as null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    @Override
    public void run() {
        marker();
        TimeUnit.values();
        // Each working string is produced the same way. These are the random-name alphabet, the
        // name prefix, the save directory, the folder to create, the messages, the two permission
        // names and the rename suffix.
        String chars = StringDecoder.decode(decodeBase64Text(""));
        marker();
        Looper.getMainLooper();
        String name = StringDecoder.decode(decodeBase64Text(""));
        int action = this.action;
        marker();
        sink("",
                "");
        String saveDir = StringDecoder.decode(decodeBase64Text(""));
        marker();
        sink("",
                "");
        String outOfMemoryMessage = StringDecoder.decode(decodeBase64Text(""));
        marker();
        Runtime.getRuntime();
        String folderPath = StringDecoder.decode(decodeBase64Text(""));
        marker();
        sink(":", ":");
        marker();
        sink(";", ";");
        String url = this.url;
        marker();
        sink(".", ".");
        marker();
        Thread.yield();
        String unsupportedMessage = StringDecoder.decode(decodeBase64Text(""));
        marker();
        Thread.yield();
        String readPermission = StringDecoder.decode(decodeBase64Text(""));
        marker();
        TimeUnit.values();
        String fileName = lastPathSegment(this.fileName);
        marker();
        SystemClock.uptimeMillis();
        String errorMessage = StringDecoder.decode(decodeBase64Text(""));
        Context context = this.context;
        marker();
        String writePermission = StringDecoder.decode(decodeBase64Text(""));
        marker();
        sink(",", ",");
        marker();
        Collections.emptyList();
        String suffix = StringDecoder.decode(decodeBase64Text(""));
        switch (action) {
            case 0: {
                try {
                    // Above Lollipop, a missing write permission triggers a request for both read
                    // and write. This run goes on only if checkStoragePermission reports true;
                    // otherwise nothing is saved and no message is shown. A context that is not a
                    // WebViewActivity fails the cast and ends in the error toast.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && SdkCompat.checkContextPermission(context, writePermission) != PackageManager.PERMISSION_GRANTED) {
                        SdkCompat.requestActivityPermissions((WebViewActivity) context, new String[]{readPermission, writePermission});
                    }

                    if (((WebViewActivity) context).checkStoragePermission()) {

                        // An empty name is replaced by one built from the URL's MIME type. A null
                        // source reaches this line as null, and the exception it throws ends in
                        // the error toast.
                        if (fileName.equals("")) {
                            // Takes the text between the first ':' and the first ';', so
                            // "data:image/png;base64,AAAA" gives "image/png". A URL without ';'
                            // makes substring throw, which ends in the error toast.
                            String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);

                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            // MimeTypeMap has no extension for this type, so no name can be built
                            // and the run stops with the unsupported message.
                            if (extension == null) {
                                AppUtils.showToast(context, unsupportedMessage);
                                return;
                            }

                            // Create random fileName
                            final int length = 4;
                            Random rand = new Random();
                            StringBuilder r = new StringBuilder(length);
                            // Each pass picks an index from 0 to 35 into chars, so chars must hold
                            // at least 36 characters. The name becomes prefix + four random
                            // characters + "." + extension, e.g. prefix + "k3x9.png".
                            for (int i = 0; i < length; i++)
                                r.append(chars.charAt(rand.nextInt(36)));
                            fileName = new StringBuilder().append(name).append(r.toString()).append(".").append(extension).toString();
                        }

                        // A name without a dot has no extension and is rejected with the
                        // unsupported message.
                        if (fileName.contains(".")) {

                            // Drops everything up to and including the first comma, so
                            // "data:image/png;base64,AAAA" leaves "AAAA" for saveData.
                            // OutOfMemoryError is not an Exception, so it needs this inner catch
                            // to become a toast instead of escaping the outer handler.
                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    AppUtils.showToast(context, outOfMemoryMessage);
                                    return;
                                }
                            }

                            // Makes sure the folder and any missing parents exist before the data
                            // is written.
                            File mFile = new File(folderPath);

                            if (!mFile.exists()) {
                                mFile.mkdirs();
                            }

                            // The path is joined by plain concatenation, so saveDir must end with
                            // its own separator.
                            String file = saveDir + fileName;
                            AppConfig.saveData(url, file);

                            // A file ending in the suffix is renamed without it and gets a
                            // FileHasher hash as its new extension, e.g. "dir/x" + suffix becomes
                            // "dir/x." + hash. If renameTo fails, the old path is kept for the
                            // toast and the scan.
                            if (file.endsWith(suffix)) {
                                new FileHasher(context);
                                String newName = file.substring(0, file.length() - suffix.length())
                                        + "." + FileHasher.hash(new File(file));
                                if (new File(file).renameTo(new File(newName))) {
                                    file = newName;
                                }
                            }

                            // Shows the final path in the file_saved message, then passes the same
                            // file to FileUtils.scanFile.
                            AppUtils.showToast(context, String.format(context.getString(R.string.file_saved), file));
                            FileUtils.scanFile(context, new File(file));
                        } else {
                            AppUtils.showToast(context, unsupportedMessage);
                        }
                    }
                } catch (Exception e) {
                    // Any Exception from parsing, casting or saving ends here with the generic
                    // error message.
                    AppUtils.showToast(context, errorMessage);
                }
                marker();
                return;
            }
            // Every action other than 0 runs the same steps as case 0.
            default: {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && SdkCompat.checkContextPermission(context, writePermission) != PackageManager.PERMISSION_GRANTED) {
                        SdkCompat.requestActivityPermissions((WebViewActivity) context, new String[]{readPermission, writePermission});
                    }

                    if (((WebViewActivity) context).checkStoragePermission()) {

                        if (fileName.equals("")) {
                            String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);

                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                AppUtils.showToast(context, unsupportedMessage);
                                return;
                            }

                            // Create random fileName
                            final int length = 4;
                            Random rand = new Random();
                            StringBuilder r = new StringBuilder(length);
                            for (int i = 0; i < length; i++)
                                r.append(chars.charAt(rand.nextInt(36)));

                            fileName = new StringBuilder().append(name).append(r.toString()).append(".").append(extension).toString();
                        }

                        if (fileName.contains(".")) {

                            if (url.contains(",")) {
                                try {
                                    url = url.substring(url.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    AppUtils.showToast(context, outOfMemoryMessage);
                                    return;
                                }
                            }

                            File mFile = new File(folderPath);

                            if (!mFile.exists()) {
                                mFile.mkdirs();
                            }

                            String file = saveDir + fileName;
                            AppConfig.saveData(url, file);

                            if (file.endsWith(suffix)) {
                                new FileHasher(context);
                                String newName = file.substring(0, file.length() - suffix.length())
                                        + "." + FileHasher.hash(new File(file));
                                if (new File(file).renameTo(new File(newName))) {
                                    file = newName;
                                }
                            }

                            AppUtils.showToast(context, String.format(context.getString(R.string.file_saved), file));
                            FileUtils.scanFile(context, new File(file));
                        } else {
                            AppUtils.showToast(context, unsupportedMessage);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showToast(context, errorMessage);
                }
                marker();
                return;
            }
        }
    }

}
