package app.ui;

import android.content.DialogInterface;

/**
 * Buttons that only close their dialog: 0 storage refused, 1 exit cancelled, 4 location denied,
 * 5 saved file, 6 to 8 the activation answers.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
