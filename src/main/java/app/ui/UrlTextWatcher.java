/*
 * Text watcher on the host's address bar; only afterTextChanged acts, the other two callbacks do
 * nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.browser.BrowserActivity2;

/** Shows the go button only while the address bar holds text. */
public final class UrlTextWatcher implements TextWatcher {
    public final BrowserActivity2 host;
    public final int kind;

    public UrlTextWatcher(BrowserActivity2 host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // INVISIBLE rather than GONE keeps the button's space, so the bar's layout does not shift
        // as text comes and goes.
        host.goButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
