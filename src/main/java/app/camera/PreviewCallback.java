/*
 * Delivers one preview frame per request. The frame's bytes go to previewHandler as the message
 * object, with the camera's preview width and height as arg1 and arg2.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/** Hands the next preview frame, with its width and height, to the handler that asked for it. */
public final class PreviewCallback implements Camera.PreviewCallback {
    public final CameraConfiguration configuration;
    public Handler previewHandler;
    public int previewMessage;

    public PreviewCallback(CameraConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point resolution = configuration.cameraResolution;
        if (previewHandler != null) {
            Message.obtain(previewHandler, previewMessage, resolution.x, resolution.y, data).sendToTarget();
            // Clearing the handler makes each request yield exactly one frame; later frames are
            // dropped until the handler is set again.
            previewHandler = null;
        }
    }
}
