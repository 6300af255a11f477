/*
 * Holds the mode used to open settings files, plus two helpers for a saved download.
 * handleSavedFile runs a DispatchTask of kind 6 on the activity's UI thread, and openFile starts a
 * viewer for the file, matched by its MIME type.
 */
package app.prefs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.state.DispatchTask;

/** The settings-file mode, and what the app does with a file it has saved. */
public final class AppPrefs {
    /** The mode settings files are opened in. */
    public static int mode = Context.MODE_PRIVATE;
    public static int version = 1;

    /** Opens the file in an app that shows its type. */
    public static void openFile(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets a context that is not an activity start the viewer, and the read flag lets
        // the viewer read the file's URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing here shows this type; the saved path was already shown
        }
    }

    /** Announces the saved file and offers to open it. */
    public static void handleSavedFile(Activity activity, File file) {
        activity.runOnUiThread(new DispatchTask(file, 6, activity));
    }
}
