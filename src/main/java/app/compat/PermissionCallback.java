/*
 * Carries the request code, the permissions asked for, and one grant result for each, in the same
 * order.
 */
package app.compat;

/** Receives the answer to a permission request. */
public interface PermissionCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
