/*
 * Runs the action for a button or item of one of the main screen's dialogs, chosen by kind. which
 * is read only by the upload menu. Camera and picker results return to the host's onActivityResult
 * with request codes 11 and 10000.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.browser.BrowserActivity2;
import app.request.PermissionRequester;

/**
 * Dialog buttons of the main screen: 0 opens the all-files access setting, 1 asks for storage,
 * 2 is the upload menu (camera, album, files), 3 and 4 leave the app.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_FILE = 10000;
    public final BrowserActivity2 host;
    public final int kind;

    public DialogClickListener(BrowserActivity2 host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // The package: URI points the settings page at this app's own all-files access.
                host.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + host.getPackageName())));
                break;
            case 1:
                PermissionRequester.request(host, new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
            case 2:
                if (which == 0) {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera saves the photo to host.cameraImageUri instead of returning it
                    // inside the result.
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, host.cameraImageUri);
                    host.startActivityForResult(camera, REQUEST_CAMERA);
                } else {
                    // Item 1 picks from the image gallery; any other item opens a chooser for any
                    // openable file type.
                    Intent pick = which == 1
                            ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            : new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                    // Asks for multiple selection, so the result may carry several URIs.
                    pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    host.startActivityForResult(Intent.createChooser(pick, null), REQUEST_FILE);
                }
                break;
            default:
                host.finish();
                // System.exit after finish ends the whole process, not just this activity, for
                // kinds 3, 4 and any other.
                System.exit(0);
                break;
        }
    }
}
