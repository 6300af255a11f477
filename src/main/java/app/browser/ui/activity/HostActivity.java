/*
 * Runs the QR scanner screen. onResume opens the camera once the preview surface exists, either at
 * once or when surfaceCreated fires, and a CaptureHandler then decodes the preview. onPause quits
 * the decode thread and closes the camera, so the next resume starts afresh. The three buttons
 * share ShareClickListener, told apart by 0, 1 and 2. A photo picked from the gallery is copied
 * into the cache directory and decoded on another thread as TaskRunnable kind 14, while a dialog
 * that cannot be cancelled is shown.
 */
package app.browser.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.browser.R;
import app.camera.CameraManager;
import app.dialog.HostCallback;
import app.handler.WebHandler;
import app.scan.CaptureHandler;
import app.share.ShareClickListener;
import app.task.TaskRunnable;
import app.viewfinder.ViewfinderView;

/** The QR scanner: decodes the camera preview, or a photo picked from the gallery. */
public class HostActivity extends Activity implements HostCallback, SurfaceHolder.Callback {
    public static final int REQUEST_PHOTO = 100;
    public ViewfinderView viewfinderView;
    /** Handles the camera preview and its decoding. */
    public CaptureHandler handler;
    /** Receives the result of decoding a photo (101 found, 102 not). */
    public final WebHandler resultHandler = new WebHandler(this);
    /** Shown while a photo is decoded. */
    public Dialog dialog;
    public String photoPath;
    public boolean vibrateOnScan;
    public boolean flashOn;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera at once
     * when a surface is already there, and otherwise wait for surfaceCreated.
     */
    public boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Creates the shared camera manager only once; later screens keep that first instance.
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        findViewById(R.id.scan_back).setOnClickListener(new ShareClickListener(this, 0));
        findViewById(R.id.scan_torch).setOnClickListener(new ShareClickListener(this, 1));
        findViewById(R.id.scan_photo).setOnClickListener(new ShareClickListener(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // The decode thread is told to quit, and this handler's queued messages are dropped,
            // so no stale result is handled after the pause.
            Message.obtain(handler.decodeThread.handler, R.id.quit).sendToTarget();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Releasing the camera here lets openDriver open it again on the next resume.
        CameraManager.instance.closeDriver();
        super.onPause();
    }

    public void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.instance.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            return;
        }
        // An existing handler is reused; only the one nulled by onPause is made again.
        if (handler == null) {
            handler = new CaptureHandler(this);
        }
    }

    /** Turns the torch on or off as flashOn says. */
    public void updateFlash() {
        CameraManager.instance.setTorch(flashOn);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first callback opens the camera; repeated calls while a surface exists do
        // nothing.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Every pick writes the same cache file, so only the latest photo is kept.
        File photo = new File(getCacheDir(), "scan_photo");
        // Cleared first, so a failed copy leaves null rather than an earlier photo's path.
        photoPath = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            photoPath = photo.getPath();
        } catch (IOException e) {
            // without a photo the decoding below reports that nothing was found
        }
        dialog = new AlertDialog.Builder(this).setMessage(R.string.loading).setCancelable(false).show();
        // The decoding runs off the main thread with this activity. The dialog cannot be
        // cancelled, which keeps the screen blocked until it is closed.
        new Thread(new TaskRunnable(14, this)).start();
    }
}
