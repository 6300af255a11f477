/*
 * Collects a dialog's settings in a params object built from the context. create then wraps those
 * same params in an AlertDialogCompat.
 */
package app.alert;

import android.content.Context;

import app.handler.AlertDialogCompat;
import app.handler.AlertDialogParams;

/** Gathers a dialog's params, then makes the dialog. */
public final class DialogBuilder {
    public final AlertDialogParams params;

    public DialogBuilder(Context context) {
        this.params = new AlertDialogParams(context);
    }

    public AlertDialogCompat create() {
        return new AlertDialogCompat(params);
    }
}
