/*
 * Same rule as ClientHolder for the system web view's JsResult: odd kinds confirm and even kinds
 * cancel, regardless of which button index is passed.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Buttons of a page's alert (0 cancel, 1 confirm) and confirm (2 cancel, 3 confirm) dialogs. */
public final class ResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public ResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
