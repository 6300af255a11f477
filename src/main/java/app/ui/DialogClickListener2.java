/*
 * Closes the dialog on any button; for kinds 6 and 8 it then reopens the activation dialog on the
 * owning screen, with AppConfig's link URL and text read at click time.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import app.browser.BrowserActivity2;
import app.dialog.AppHelper;
import app.handler.AppConfig;

/**
 * Buttons that close their dialog: 0 storage refused, 1 exit cancelled, 4 location denied,
 * 5 saved file, 7 activation accepted; 6 and 8, a refused activation code, bring the activation
 * dialog back.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kind == 6 || kind == 8) {
            Context context = ((Dialog) dialog).getContext();
            // A dialog's context may be a wrapper around the activity, so base contexts are
            // unwrapped until an Activity is reached.
            while (!(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            AppHelper.showDialog((BrowserActivity2) context, AppConfig.linkUrl, AppConfig.linkText);
        }
    }
}
