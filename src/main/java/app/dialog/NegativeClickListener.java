/*
 * Fixes at construction what the negative button does: either dismiss the dialog, or end the whole
 * process at once.
 */
package app.dialog;

import android.content.DialogInterface;

/** The notice's negative button: closes a notice that may be closed, else leaves the app. */
public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final boolean cancellable;

    public NegativeClickListener(boolean cancellable) {
        this.cancellable = cancellable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cancellable) {
            dialog.dismiss();
        } else {
            // System.exit ends the process without returning to any screen.
            System.exit(0);
        }
    }
}
