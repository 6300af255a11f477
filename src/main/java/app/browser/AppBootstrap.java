/*
 * Keeps process-wide statics. onCreate stores the application instance and the main thread's id,
 * and a handler bound to the main looper lets any thread post work to the main thread.
 */
package app.browser;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/** The Application named in the manifest: the app's context, main thread and run-time flags. */
public final class AppBootstrap extends Application {
    public static AppBootstrap instance;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    /** Set by the page's getSource bridge and from the video orientation setting. */
    public static boolean videoLandscape;
    /** Set while a full-screen video is shown; the back key then restores the screen. */
    public static boolean fullscreenVideoShown;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // onCreate runs on the main thread, so this records that thread's id for later comparison.
        mainThreadId = Process.myTid();
    }
}
