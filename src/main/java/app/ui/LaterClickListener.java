/*
 * Button listener that, for kind 1, opens a file before dismissing; every other kind only
 * dismisses.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import app.prefs.AppPrefs;
import app.state.DispatchTask;

/** Kind 1 opens the saved file its DispatchTask names; kind 2 puts the update off. */
public final class LaterClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object value;

    public LaterClickListener(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // For kind 1 the value must be a DispatchTask whose payload is a Context and whose
            // target is a File, or these casts throw.
            DispatchTask saved = (DispatchTask) value;
            AppPrefs.openFile((Context) saved.payload, (File) saved.target);
        }
        dialog.dismiss();
    }
}
