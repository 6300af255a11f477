/*
 * Owns the single camera of the scanner. init makes one shared manager, openDriver opens the
 * camera and attaches it to the preview surface, and closeDriver stops the preview and releases
 * the camera. The camera is static, and closing also drops the cached framing rectangles so they
 * are worked out again next time. The preview and focus callbacks are built once per manager
 * around the same configuration.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The camera of the scanner screen. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;
    public final CameraConfiguration configuration;
    public final PreviewCallback previewCallback;
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    public final boolean useOneShotPreviewCallback = true;
    public boolean previewing;
    public Rect framingRect;
    public Rect framingRectInPreview;

    private CameraManager(Context context) {
        configuration = new CameraConfiguration(context);
        previewCallback = new PreviewCallback(configuration);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open opens the first back-facing camera and returns null when the device has
            // none, hence the check.
            Camera opened = Camera.open();
            if (opened == null) {
                throw new IOException("No camera");
            }
            opened.setPreviewDisplay(holder);
            // Sizes are read only after a successful open, so getFramingRect needs openDriver to
            // have succeeded first.
            configuration.init(opened);
            camera = opened;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    /** The square of the screen, centred, whose picture is decoded. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = configuration.screenResolution;
            // For a 1080 by 1920 screen the side is 810, left is 135 and top is 555, which gives
            // the rectangle from 135,555 to 945,1365.
            int side = Math.min(screen.x, screen.y) * 3 / 4;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // The flash mode is changed by reading the full parameter set, editing it and writing
            // it back. With no open camera the call does nothing.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }
}
