/*
 * Shows the overflow popup menu and always reports the request as handled by returning true.
 */
package app.widget;

import android.widget.PopupMenu;

/** Shows a menu's overflow items. */
public final class MenuPresenter {
    public final PopupMenu overflow;

    public MenuPresenter(PopupMenu overflow) {
        this.overflow = overflow;
    }

    public boolean showOverflow() {
        overflow.show();
        return true;
    }
}
