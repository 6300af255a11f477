/*
 * Records, once init is given an open camera, the display size from the resources' metrics and the
 * preview size and format the camera is using. Before init both Points are null, so callers need
 * init to have run first.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/** The camera's preview size and format, and the screen's size. */
public final class CameraConfiguration {
    public final Context context;
    public Point cameraResolution;
    public Point screenResolution;
    public int format;
    public String formatName;

    public CameraConfiguration(Context context) {
        this.context = context;
    }

    public void init(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        format = parameters.getPreviewFormat();
        // The raw "preview-format" parameter string, kept next to the integer format code.
        formatName = parameters.get("preview-format");
    }
}
