/*
 * Runs one long-press menu choice for a link on a worker thread, picked by item. Item 0 hands the
 * link to the_openlink, so the activity must be a BrowserActivity2. Item 1 and every other value
 * move their work back to the UI thread, because starting activities, the clipboard and toasts are
 * used from there.
 */
package app.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.browser.BrowserActivity2;
import app.browser.R;

/** An item of a long-press menu, run off the main thread: 0 save, 1 open, 2 copy the link. */
public final class HitResultTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final int item;
    public final int kind;

    public HitResultTask(String url, Activity activity, int item, int kind) {
        this.url = url;
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (item) {
            case 0:
                ((BrowserActivity2) activity).the_openlink(activity, url);
                break;
            case 1:
                // Opens the link in whatever app handles ACTION_VIEW for that URI.
                activity.runOnUiThread(() -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
                break;
            default:
                activity.runOnUiThread(() -> {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The URL serves as both the clip's label and its text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                    Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
                });
                break;
        }
    }
}
