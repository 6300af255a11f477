/*
 * Schedules the next focus: each finished focus posts autoFocusMessage, with the success flag as
 * its object, to autoFocusHandler 1500 ms later.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;

/** Asks the handler for the next focus a while after each focus ends. */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    public static final long INTERVAL_MS = 1500L;
    public Handler autoFocusHandler;
    public int autoFocusMessage;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), INTERVAL_MS);
            // The handler is used once and then cleared. Each new focus request must set it again,
            // or no further message is sent.
            autoFocusHandler = null;
        }
    }
}
