/*
 * Asks the context whether the running process, identified by its pid and uid, holds the given
 * permission.
 */
package app.check;

import android.content.Context;
import android.os.Process;

public final class PermissionCheck {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
