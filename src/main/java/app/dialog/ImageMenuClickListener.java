/*
 * Answers a choice in the X5 long-press menu. Choices 0 to 2 start a thread running a
 * HitResultTask with the hit's extra as the URL and the owner's activity. Every choice then closes
 * the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The X5 long-press menu: the first three items run a HitResultTask, cancel closes. */
public final class ImageMenuClickListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public ImageMenuClickListener(ImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 3 and above only close the menu.
        if (which < 3) {
            new Thread(new HitResultTask(result.getExtra(), owner.activity, which, 0)).start();
        }
        dialog.cancel();
    }
}
