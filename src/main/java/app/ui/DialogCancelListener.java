/*
 * Forwards cancellation of the dialog to host.cancelFileCallbacks. It reacts only to cancel, not
 * to dismissals after a choice.
 */
package app.ui;

import android.content.DialogInterface;

import app.browser.BrowserActivity2;

/** A closed upload menu tells the page that no file was picked. */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity2 host;

    public DialogCancelListener(BrowserActivity2 host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.cancelFileCallbacks();
    }
}
