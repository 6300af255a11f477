/*
 * Tests the QR scanner screen HostActivity on Robolectric's shadow camera. It covers preview
 * frames with and without a code, the handler's restart and result messages, photos picked through
 * a chooser, and the torch and back buttons. Each test opens the scanner through scan(), which
 * gives the preview its surface by calling the holder's callbacks, and @After pauses and destroys
 * it. Frames and photos are drawn with ZXing's QRCodeWriter, so the scanner's own decoding has to
 * find the text. Results arrive from other threads, so await() polls while the main looper idles.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.AppTest;
import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.ui.activity.HostActivity;
import app.camera.CameraManager;

public class ScannerTest extends AppTest {
    /**
     * Text encoded in the codes; a decoded frame must end up as the URL loaded in the main screen.
     */
    private static final String CODE = "http://localhost:8080/scanned";
    /**
     * Kept so the open scanner can be driven through pause, stop and destroy.
     */
    private ActivityController<HostActivity> scanner;

    @Before
    public void addCamera() {
        // Static camera state is cleared so each test opens its own camera instead of one left by
        // an earlier test.
        CameraManager.instance = null;
        CameraManager.camera = null;
        // Registers camera 0 with the shadow so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Pausing stops the decode thread and releases the camera. */
    @After
    public void closeScanner() {
        if (scanner != null) {
            scanner.pause().stop().destroy();
        }
    }

    /** Opens the scanner and hands its preview the surface, as the system does. */
    private HostActivity scan() {
        // Closing first lets one test open several scanners in turn, as the photo tests do.
        closeScanner();
        scanner = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = scanner.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) host.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Iterates a copy, so a callback that changes the callback list during surfaceCreated does
        // not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return host;
    }

    /** A 640x480 NV21 frame, white, with a QR code of text where the decoder crops the rotated frame. */
    private static byte[] frame(String text) throws Exception {
        // The luminance plane is the first 640*480 bytes, followed by half as many chroma bytes;
        // filling with 255 makes the luminance white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            // The decoder turns the frame into a picture 480 wide and 640 tall, in which pixel (rx, ry)
            // is frame pixel (ry, 479 - rx), and crops its middle: the code goes at (120..360, 200..440).
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int ry = 0; ry < 240; ry++) {
                for (int rx = 0; rx < 240; rx++) {
                    if (code.get(rx, ry)) {
                        // Rotated pixel (120 + rx, 200 + ry) is frame row 359 - rx, column 200 +
                        // ry. For rx = ry = 0 this gives index 359*640 + 200 = 229960.
                        nv21[(479 - 120 - rx) * 640 + 200 + ry] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Idles the main looper until done, for at most about 20 s: the decoding runs on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds with a 10 ms sleep each, so at least 20 s before giving up.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPreviewFrameWithACodeLoadsItsTextInTheMainScreen() throws Exception {
        BrowserActivity2 main = start();
        HostActivity host = scan();
        // Opening the scanner must start the preview and request autofocus before any frame is
        // fed.
        assertTrue(shadowOf(CameraManager.camera).isPreviewing());
        assertTrue(shadowOf(CameraManager.camera).hasRequestedAutoFocus());
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(CODE));
        // Decoding runs off the main thread; the scanner finishes once it has a result.
        await(host::isFinishing);
        assertEquals(CODE, shadowOf((WebView) main.x5WebView.getView()).getLastLoadedUrl());
    }

    @Test
    public void aFrameWithoutACodeAsksForTheNextFrame() throws Exception {
        HostActivity host = scan();
        CameraManager manager = CameraManager.instance;
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(null));
        // The callback clears previewHandler as soon as it hands out a frame, so it delivers one
        // frame per request.
        assertNull(manager.previewCallback.previewHandler);
        // After finding no code, the decode thread asks for the next frame by giving the callback
        // its own handler again.
        await(() -> manager.previewCallback.previewHandler != null);
        assertSame(host.handler.decodeThread.handler, manager.previewCallback.previewHandler);
        assertFalse(host.isFinishing());
    }

    @Test
    public void theHandlerRestartsThePreviewAndReturnsAResult() {
        HostActivity host = scan();
        CameraManager manager = CameraManager.instance;
        // Cleared so that its being set again proves restart_preview requested a frame.
        manager.previewCallback.previewHandler = null;
        host.handler.state = 2;
        Message.obtain(host.handler, R.id.restart_preview).sendToTarget();
        idle(0);
        assertSame(host.handler.decodeThread.handler, manager.previewCallback.previewHandler);
        Intent result = new Intent().putExtra("text", CODE);
        // The result intent travels as the message object, and the host must return that same
        // instance with RESULT_OK and finish.
        Message.obtain(host.handler, R.id.return_scan_result, result).sendToTarget();
        idle(0);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertSame(result, shadowOf(host).getResultIntent());
        assertTrue(host.isFinishing());
    }

    /** Picks a photo through the scanner's photo button and waits until its decoding closes the screen. */
    private void pickPhoto(BufferedImage picture) throws Exception {
        HostActivity host = scan();
        // The photo button starts a chooser for result with REQUEST_PHOTO.
        host.findViewById(R.id.scan_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HostActivity.REQUEST_PHOTO, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picture is written into the app's files directory. With no picture the file is
        // deleted, so reading it fails.
        File file = new File(host.getFilesDir(), "picked.png");
        if (picture != null) {
            ImageIO.write(picture, "png", file);
        } else {
            file.delete();
        }
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A dialog shows while the photo is decoded and is gone once the screen finishes, whether
        // or not a code was found.
        assertTrue(host.dialog.isShowing());
        await(host::isFinishing);
        assertFalse(host.dialog.isShowing());
    }

    private static BufferedImage picture(String text) throws Exception {
        // 180 by 180 pixels, white, with black modules where the code matrix is set; no text gives
        // a blank white picture.
        BufferedImage image = new BufferedImage(180, 180, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 180; x++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xffffff);
            }
        }
        return image;
    }

    @Test
    public void aPhotoWithACodeClosesTheScannerWithoutAToast() throws Exception {
        // upper case only: an alphanumeric code, which needs no character set (see below)
        pickPhoto(picture(CODE.toUpperCase()));
        // A decoded photo closes the scanner with no toast; every failed photo ends with a toast
        // instead.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPhotoWithNothingReadableShowsAToast() throws Exception {
        pickPhoto(picture(null));
        assertNotNull(ShadowToast.getLatestToast());
        // a byte-mode code fails too: its CHARACTER_SET hint is a hidden string, no charset name here
        ShadowToast.reset();
        pickPhoto(picture(CODE));
        assertNotNull(ShadowToast.getLatestToast());
        ShadowToast.reset();
        pickPhoto(null); // a file that cannot be read
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theTorchButtonTogglesTheFlashAndBackCloses() {
        HostActivity host = scan();
        host.findViewById(R.id.scan_torch).performClick();
        // The torch button flips flashOn and switches the camera's flash mode between torch and
        // off. Back then finishes the screen.
        assertTrue(host.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.camera.getParameters().getFlashMode());
        host.findViewById(R.id.scan_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
        host.findViewById(R.id.scan_back).performClick();
        assertTrue(host.isFinishing());
    }
}
