/*
 * Handles two clicks tied to one view. Kind 1 copies that TextView's text to the clipboard and
 * confirms with a toast; any other kind hides the view.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.BrowserActivity2;
import app.browser.R;

/**
 * Kind 1 copies the text of its view (the device code); kind 0 listens to a download of the main
 * screen, whose bar (its view) a click hides.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final BrowserActivity2 host;
    public final View view;
    public final int kind;

    public ActionClickListener2(BrowserActivity2 host, View view, int kind) {
        this.host = host;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        if (kind == 1) {
            ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
            // For kind 1 the view must be a TextView, or the cast throws ClassCastException.
            CharSequence text = ((TextView) view).getText();
            // The copied text also serves as the clip's label.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            Toast.makeText(host, R.string.code_copied, Toast.LENGTH_SHORT).show();
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
