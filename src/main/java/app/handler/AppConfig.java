/*
 * Holds the app's settings as mutable static fields and a few static helpers for downloads and
 * logging. An instance serves as a dialog key listener that swallows the back key. checkCompleted
 * looks up the task in DownloadRegistry. When the task's file already exists, it can report a
 * completed Snapshot through the registry's remove, which hands that state to the task's worker.
 */
package app.handler;

import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.snapshot.Snapshot;

/**
 * The app's settings, one static field each, and the few helpers its download and dialog code
 * call. The home, notice and update URLs point at this machine; a run sets them to its server.
 */
public final class AppConfig implements DialogInterface.OnKeyListener {
    // web view and page
    public static boolean useX5WebView = true;
    public static String homeUrl = "http://localhost:8080/";
    public static boolean skipAutoLoad = false;
    public static boolean pullRefreshEnabled = false;
    public static boolean allowLongClick = true;
    public static boolean imageMenuEnabled = true;
    public static boolean cacheEnabled = true;
    public static String userAgent = "";
    public static String inAppHosts = "";
    public static String injectScript = "";
    public static boolean disableJs = false;
    public static boolean appendExtraScript = false;
    public static String scriptSetting = "";
    public static boolean backNavigation = true;
    public static boolean downloadEnabled = true;
    // screen
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean fullscreen = false;
    public static boolean allowScreenshots = true;
    public static String statusBarColor = "";
    public static String orientation = "";
    public static String orientationMode = "";
    public static boolean customViewDisabled = false;
    public static boolean showPopupMenu = false;
    public static boolean exitConfirm = false;
    // home view
    public static boolean homeEnabled = false;
    public static boolean useSplash = false;
    public static boolean showHint = false;
    // start-up notice, update and activation
    public static boolean showNotice = false;
    public static String noticeText = "";
    public static String noticeUrl = "http://localhost:8080/notice";
    public static boolean noticeCancelable = true;
    public static boolean checkUpdate = false;
    public static String updateUrl = "http://localhost:8080/update.xml";
    public static boolean updateForce = false;
    public static boolean ruleCheck = true;
    public static String linkUrl = "";
    public static String linkText = "";
    // permissions and analytics
    public static boolean dexPermissions = false;
    /**
     * Four comma-separated flags, one per permission, all false by default.
     */
    public static String permissionList = "false,false,false,false";
    public static String umengKey = "";

    public final int kind;

    public AppConfig(int kind) {
        this.kind = kind;
    }

    /** Holds the back key, so the dialog stays until one of its buttons is pressed. */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for the back key consumes both its down and up events, so back cannot
        // dismiss the dialog. All other keys are left to the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /** Error, paused and completed states end a download. */
    public static boolean isFinalStatus(int status) {
        // Per DownloadRequest's codes, -1 is error, -2 is paused and -3 is completed, so any
        // negative status is final. Codes 1 to 4 mean the download is still running.
        return status < 0;
    }

    public static void log(Object source, String message, Object... args) {
        // Formats with the English locale so the device locale cannot change the digits or
        // separators. The tag is the caller's simple class name, so source must not be null.
        Log.w(source.getClass().getSimpleName(), String.format(Locale.ENGLISH, message, args));
    }

    /**
     * True when the file of the task is already there: unless forced, it is not fetched again and,
     * with flowDirectly, its completion goes straight to the task's listener.
     */
    public static boolean checkCompleted(int id, String path, boolean force, boolean flowDirectly) {
        File file = path == null ? null : new File(path);
        // A null path counts as a missing file. force means fetching again even when the file
        // exists.
        if (force || file == null || !file.exists()) {
            return false;
        }
        DownloadTask task = DownloadRegistry.list.find(id);
        // Without flowDirectly, or when no task has this id, the method still returns true but
        // sends no completion.
        if (flowDirectly && task != null) {
            // The existing file's length becomes both total and received. For example, a 2048-byte
            // file reports 2048 of 2048 received.
            task.scheduler.total = task.scheduler.received = file.length();
            // Type -3 is the completed state. remove takes the task off the list and passes this
            // snapshot to the task's worker.
            DownloadRegistry.list.remove(task, new Snapshot(-3, task.scheduler, null));
        }
        return true;
    }

    /** Writes the Base64 data of a data URL to the file at path. */
    public static void download(String data, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The stream opens before decoding, so the file at path is created or emptied even if
            // the decode then throws. try-with-resources closes the stream either way.
            out.write(Base64.decode(data, Base64.DEFAULT));
        }
    }
}
