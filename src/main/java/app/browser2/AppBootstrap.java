/*
 * Application start-up: stores the instance, a handler on the main looper and the main thread's id
 * in statics for other classes. It then loads every stored consent answer into SessionCache.values
 * and sets up FileDownloader.
 */
package app.browser2;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.liulishuo.filedownloader.FileDownloader;

import app.browser.ActionClickListener;
import app.webmenu.SessionCache;

/** The application: the main handler, its thread and the flags the screens share. */
public class AppBootstrap extends Application {
    public static AppBootstrap instance;
    public static Handler mainHandler;
    public static int mainThreadId;
    public static boolean portraitVideo;
    public static boolean videoFullscreen;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // onCreate runs on the main thread, so this id identifies that thread for later
        // comparisons.
        mainThreadId = Process.myTid();
        // the answers stored by the consent overlay
        SharedPreferences stored = getSharedPreferences(StringDecoder.decode(ActionClickListener.decodeText("")), MODE_PRIVATE);
        // Copying all entries at start-up puts earlier answers in memory before any activity is
        // created.
        SessionCache.values.putAll(stored.getAll());
        FileDownloader.setup(this);
    }
}
