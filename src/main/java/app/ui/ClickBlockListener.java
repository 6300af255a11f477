/*
 * Consumes every long press by returning true, whatever kind it was built with, so the view starts
 * no menu of its own.
 */
package app.ui;

import android.view.View;

/** Takes long presses so the web view (X5 kind 0, system kind 1) shows no menu. */
public final class ClickBlockListener implements View.OnLongClickListener {
    public final int kind;

    public ClickBlockListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
