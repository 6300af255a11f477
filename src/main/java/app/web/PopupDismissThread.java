/*
 * Background thread that sleeps three seconds, then posts the dismiss to the popup's content view
 * so it runs on the UI thread; an interrupt skips the dismiss.
 */
package app.web;

import android.widget.PopupWindow;

/** Closes the popup three seconds after it was shown. */
public final class PopupDismissThread extends Thread {
    public final PopupWindow popup;

    public PopupDismissThread(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            return;
        }
        popup.getContentView().post(popup::dismiss);
    }
}
