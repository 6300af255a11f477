/*
 * Asks for runtime permissions on API 23 and later. On older devices, which grant permissions at
 * install, it posts a DispatchTask of kind 8 to the main looper instead.
 */
package app.request;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.state.DispatchTask;

public final class PermissionRequester {
    /** Asks for the permissions; the answer reaches onRequestPermissionsResult with request code 1. */
    public static void request(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, 1);
        } else {
            new Handler(Looper.getMainLooper()).post(new DispatchTask(activity, 8, permissions));
        }
    }
}
