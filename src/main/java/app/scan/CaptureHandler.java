/*
 * Drives a camera scan session on the UI thread: it starts the camera preview, hands preview
 * frames to a background DecodeThread, and reacts to that thread's replies. Each decode_failed
 * reply re-arms a preview callback aimed at the DecodeThread's handler, so frames are requested
 * one at a time, while auto_focus messages keep re-requesting focus. The state field gates both
 * loops: 1 while scanning, 2 before the first restart and after a result. A successful decode
 * vibrates if enabled, posts the scanned text on the EventBus or shows a toast, and finishes the
 * activity.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;

import app.browser.R;
import app.browser.TextDecodeUtil;
import app.browser.ui.activity.HostActivity;
import app.camera.AutoFocusCallback;
import app.camera.CameraManager;
import app.camera.PreviewCallback;
import app.dialog.MessageEvent;
import app.viewfinder.ViewfinderPointCallback;

import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;

public final class CaptureHandler extends Handler {
    public final HostActivity activity;
    public final DecodeThread decodeThread;
    /**
     * Value 1 means frames are being requested and focus is re-armed; 2 is set at construction and
     * after a successful decode, and is the only value from which restartPreviewAndDecode does
     * anything.
     */
    public int state;

    public CaptureHandler(HostActivity activity) {
        this.activity = activity;
        // The point callback, passed on as a decoder hint, lets the reader report result points to
        // the viewfinder view while it works on a frame.
        this.decodeThread = new DecodeThread(activity, new ViewfinderPointCallback(activity.viewfinderView));
        this.decodeThread.start();
        // Starting in state 2 is what lets the restartPreviewAndDecode call below pass its guard
        // and request the first frame.
        this.state = 2;
        CameraManager manager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        // Preview is started only if it is not already running; every later focus and frame
        // request checks the previewing flag and does nothing while it is false.
        if (camera != null && !manager.previewing) {
            camera.startPreview();
            manager.previewing = true;
        }
        restartPreviewAndDecode();
        marker();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        HostActivity host = this.activity;
        if (what != R.id.launch_product_query) {
            switch (what) {
                case R.id.auto_focus:
                    // Focus is re-requested only while scanning, so after a successful decode the
                    // focus loop stops on its own.
                    if (this.state == 1) {
                        CameraManager manager = CameraManager.instance;
                        Camera camera = CameraManager.camera;
                        if (camera != null && manager.previewing) {
                            AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                            // The shared callback is pointed at this handler with the auto_focus
                            // id before each request, so the focus result can be delivered here
                            // under that id.
                            autoFocusCallback.autoFocusHandler = this;
                            autoFocusCallback.autoFocusMessage = R.id.auto_focus;
                            camera.autoFocus(autoFocusCallback);
                        }
                    }
                    break;
                case R.id.decode_failed: {
                    this.state = 1;
                    CameraManager manager = CameraManager.instance;
                    DecodeThread thread = this.decodeThread;
                    try {
                        // Waits until DecodeThread.run has created its handler; if the wait is
                        // interrupted, the read below goes ahead without that guarantee.
                        thread.handlerInitLatch.await();
                    } catch (InterruptedException e) {
                        // go on with whatever handler is set
                    }
                    DecodeHandler decodeHandler = thread.handler;
                    Camera camera = CameraManager.camera;
                    if (camera != null && manager.previewing) {
                        PreviewCallback previewCallback = manager.previewCallback;
                        previewCallback.previewHandler = decodeHandler;
                        previewCallback.previewMessage = R.id.decode;
                        // With a one-shot callback only the next frame is delivered, so each
                        // decode_failed reply is what asks for the following frame.
                        if (manager.useOneShotPreviewCallback) {
                            camera.setOneShotPreviewCallback(previewCallback);
                        } else {
                            camera.setPreviewCallback(previewCallback);
                        }
                    }
                    break;
                }
                case R.id.decode_succeeded: {
                    // Switching to 2 stops further focus requests and lets a later restart_preview
                    // begin a new scan.
                    this.state = 2;
                    Bundle data = message.getData();
                    if (data != null) {
                        marker();
                        Calendar.getInstance();
                        Bitmap bitmap = (Bitmap) data.getParcelable(TextDecodeUtil.decodeLegacy(decodeText("")));
                    }
                    Result result = (Result) message.obj;
                    // Vibrates for 200 milliseconds when the activity's vibrateOnScan flag is set.
                    if (host.vibrateOnScan) {
                        marker();
                        noOp("", "");
                        ((Vibrator) host.getSystemService(TextDecodeUtil.decodeLegacy(decodeText("")))).vibrate(200);
                    }
                    String text = result.getText();
                    // Null or empty result text shows a toast instead of posting an event; either
                    // way the activity finishes right after.
                    if (TextUtils.isEmpty(text)) {
                        marker();
                        Toast.makeText(host, TextDecodeUtil.decodeLegacy(decodeText("")), Toast.LENGTH_SHORT).show();
                    } else {
                        // The scanned text reaches EventBus subscribers as the url field of a
                        // MessageEvent created with code 33221.
                        MessageEvent event = new MessageEvent(33221);
                        event.url = text;
                        EventBus.getDefault().post(event);
                    }
                    host.finish();
                    break;
                }
                case R.id.restart_preview:
                    // Does nothing unless state is 2, so a restart during an active scan is
                    // ignored.
                    restartPreviewAndDecode();
                    break;
                case R.id.return_scan_result:
                    // The Intent carried in message.obj becomes the activity's result before it
                    // closes.
                    host.setResult(Activity.RESULT_OK, (Intent) message.obj);
                    host.finish();
                    break;
                default:
                    break;
            }
        } else {
            // For launch_product_query the message object must be a String; it is parsed as a Uri
            // and opened with an Intent whose action comes from decodeText, flagged to clear when
            // the task is reset.
            String link = (String) message.obj;
            marker();
            SystemClock.elapsedRealtime();
            host.startActivity(new Intent(TextDecodeUtil.decodeLegacy(decodeText("")), Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
        }
        marker();
    }

    public static void noOp(String first, String second) {
    }

    public static String marker() {
        return "";
    }

    // Decodes an obfuscated string literal; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String input) {
        // Base64-decodes the input, splits it and keeps the second piece, then applies three
        // replacements; invalid Base64 or a split with fewer than two pieces throws, and the input
        // comes back unchanged.
        String payload;
        try {
            String decoded = new String(Base64.decode(input, Base64.DEFAULT));
            marker();
            noOp("", "");
            String[] parts = decoded.split("");
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        Parcel.obtain();
        marker();
        Collections.emptySet();
        marker();
        System.currentTimeMillis();
        String unquoted = payload.replace("\\'", "'");
        marker();
        System.nanoTime();
        marker();
        noOp("\n", "\n");
        String withBreaks = unquoted.replace("", "\n");
        Parcel.obtain();
        marker();
        Calendar.getInstance();
        marker();
        ViewConfiguration.getPressedStateDuration();
        String result = withBreaks.replace("", "");
        Resources.getSystem();
        marker();
        return result;
    }

    /**
     * Starts one scan cycle: moves from state 2 to 1, requests a preview frame for the decode
     * handler, requests focus and redraws the viewfinder, repeating the work of the decode_failed
     * and auto_focus cases.
     */
    public final void restartPreviewAndDecode() {
        if (this.state == 2) {
            this.state = 1;
            CameraManager manager = CameraManager.instance;
            DecodeThread thread = this.decodeThread;
            try {
                // The latch wait makes the decode handler assigned in DecodeThread.run visible
                // before it is handed to the preview callback.
                thread.handlerInitLatch.await();
            } catch (InterruptedException e) {
                // go on with whatever handler is set
            }
            DecodeHandler decodeHandler = thread.handler;
            Camera camera = CameraManager.camera;
            if (camera != null && manager.previewing) {
                PreviewCallback previewCallback = manager.previewCallback;
                previewCallback.previewHandler = decodeHandler;
                previewCallback.previewMessage = R.id.decode;
                if (manager.useOneShotPreviewCallback) {
                    camera.setOneShotPreviewCallback(previewCallback);
                } else {
                    camera.setPreviewCallback(previewCallback);
                }
            }
            CameraManager focusManager = CameraManager.instance;
            Camera focusCamera = CameraManager.camera;
            if (focusCamera != null && focusManager.previewing) {
                AutoFocusCallback autoFocusCallback = focusManager.autoFocusCallback;
                autoFocusCallback.autoFocusHandler = this;
                autoFocusCallback.autoFocusMessage = R.id.auto_focus;
                focusCamera.autoFocus(autoFocusCallback);
            }
            View view = this.activity.viewfinderView;
            // Invalidating makes the viewfinder redraw for the new scan.
            view.invalidate();
        }
        marker();
    }
}
