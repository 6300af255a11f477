/*
 * Wraps a key string. getId returns the device code that AppHelper gives for the given activity.
 */
package app.dialog;

import android.app.Activity;

/** Ids of the activation: the one stored on success is this device's code. */
public final class DialogIds {
    public final String key;

    public DialogIds(String key) {
        this.key = key;
    }

    public static String getId(Activity activity) {
        return AppHelper.getDeviceCode(activity);
    }
}
