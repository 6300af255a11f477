/*
 * Runs on DecodeThread's looper and turns each decode request into a reply to the activity's
 * handler. A request carries a raw preview frame plus its width and height; the luminance plane is
 * rotated a quarter turn, cropped to the framing rectangle mapped into preview coordinates,
 * binarized and passed to a MultiFormatReader. A hit sends decode_succeeded with the Result and a
 * grayscale thumbnail of the cropped area; a miss sends decode_failed, which leads the capture
 * handler to request the next frame. A quit message ends the looper and with it the thread.
 */
package app.scan;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Hashtable;

import app.browser.R;
import app.browser.TextDecodeUtil;
import app.browser.ui.activity.HostActivity;
import app.camera.CameraConfiguration;
import app.camera.CameraManager;
import app.camera.PlanarYuvSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class DecodeHandler extends Handler {
    /**
     * One reader is reused for every frame and reset after each attempt; it is used only from this
     * handler's thread.
     */
    public final MultiFormatReader reader = new MultiFormatReader();
    public final HostActivity activity;

    /**
     * The hints built by DecodeThread set the barcode formats to try and the result point
     * callback.
     */
    public DecodeHandler(HostActivity activity, Hashtable hints) {
        this.reader.setHints(hints);
        this.activity = activity;
        marker();
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            // message.obj is the frame, arg1 its width and arg2 its height; only the first
            // width*height bytes, the luminance plane, are read.
            byte[] data = (byte[]) message.obj;
            int width = message.arg1;
            int height = message.arg2;
            MultiFormatReader reader = this.reader;
            System.currentTimeMillis();
            // rotate the preview frame by 90 degrees
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Source pixel (x, y) lands in column height-1-y of row x, so the rotated
                    // image is height pixels wide and width tall; with width 4 and height 3, pixel
                    // (0,0) goes to index 2 and (1,0) to index 5. Bytes past width*height stay
                    // zero.
                    rotated[((height - y) - 1) + (x * height)] = data[(y * width) + x];
                }
            }
            CameraManager manager = CameraManager.instance;
            CameraConfiguration configuration = manager.configuration;
            // The mapped rectangle is computed once and cached on the CameraManager, so later
            // frames reuse it.
            if (manager.framingRectInPreview == null) {
                Rect rect = new Rect(manager.getFramingRect());
                Point cameraResolution = configuration.cameraResolution;
                Point screenResolution = configuration.screenResolution;
                // Axes are crossed because of the rotation: x scales by camera height over screen
                // width, y by camera width over screen height. With a 1280x720 camera and a
                // 1080x1920 screen, left 270 becomes 270*720/1080 = 180 and top 480 becomes
                // 480*1280/1920 = 320, integer division truncating.
                rect.left = (rect.left * cameraResolution.y) / screenResolution.x;
                rect.right = (rect.right * cameraResolution.y) / screenResolution.x;
                rect.top = (rect.top * cameraResolution.x) / screenResolution.y;
                rect.bottom = (cameraResolution.x * rect.bottom) / screenResolution.y;
                manager.framingRectInPreview = rect;
            }
            Rect frame = manager.framingRectInPreview;
            int format = configuration.format;
            String formatName = configuration.formatName;
            PlanarYuvSource source = null;
            if (format == ImageFormat.NV16 || format == ImageFormat.NV21) {
                // Height and width are passed in swapped order to match the rotated buffer.
                source = new PlanarYuvSource(rotated, height, width, frame.left, frame.top, frame.width(), frame.height());
            } else {
                marker();
                // Formats other than NV16 and NV21 are accepted only when the configuration's
                // format name matches the decoded string; anything else throws with the numeric
                // format and the name in the message.
                if (TextDecodeUtil.decodeLegacy(decodeText("")).equals(formatName)) {
                    source = new PlanarYuvSource(rotated, height, width, frame.left, frame.top, frame.width(), frame.height());
                } else {
                    marker();
                    noOp("", "");
                    throw new IllegalArgumentException(TextDecodeUtil.decodeLegacy(decodeText("")) + format + '/' + formatName);
                }
            }
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = null;
            try {
                result = reader.decodeWithState(binaryBitmap);
            } catch (NotFoundException e) {
                // nothing found in this frame
            } finally {
                // Resetting in finally clears the reader's state whether or not a code was found.
                reader.reset();
            }
            HostActivity host = this.activity;
            if (result != null) {
                // The reply goes to the activity's handler with the Result as its object.
                Message resultMessage = Message.obtain(host.handler, R.id.decode_succeeded, result);
                Bundle bundle = new Bundle();
                int sourceWidth = source.getWidth();
                int sourceHeight = source.getHeight();
                int[] pixels = new int[(sourceWidth * sourceHeight)];
                // Starts at the crop's top-left corner inside the full rotated buffer and advances
                // one full row, dataWidth bytes, per output row.
                int offset = ((source.top * source.dataWidth) + source.left) - 0;
                for (int row = 0; row < sourceHeight; row++) {
                    int rowStart = row * sourceWidth;
                    for (int col = 0; col < sourceWidth; col++) {
                        // Multiplying the unsigned luminance byte by 65793 (0x010101) copies it
                        // into red, green and blue, and the OR adds full alpha; 0x80 gives
                        // 0xFF808080.
                        pixels[rowStart + col] = (source.yuvData[offset + col] & 255) * 65793 | 0xff000000;
                    }
                    offset += source.dataWidth;
                }
                Bitmap thumbnail = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
                thumbnail.setPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
                marker();
                noOp("", "");
                bundle.putParcelable(TextDecodeUtil.decodeLegacy(decodeText("")), thumbnail);
                resultMessage.setData(bundle);
                resultMessage.sendToTarget();
            } else {
                // With no result, decode_failed tells the UI side to request another frame.
                Message.obtain(host.handler, R.id.decode_failed).sendToTarget();
            }
        } else if (message.what == R.id.quit) {
            // Quitting this thread's looper makes Looper.loop in DecodeThread.run return, ending
            // the thread.
            Looper.myLooper().quit();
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
        // Base64-decodes, keeps the second piece of the split, then applies three replacements;
        // any exception along the way returns the input.
        String payload;
        try {
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Parcel.obtain();
            String decoded = new String(bytes);
            marker();
            String[] parts = decoded.split("");
            Resources.getSystem();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        Resources.getSystem();
        marker();
        marker();
        Runtime.getRuntime();
        String unquoted = payload.replace("\\'", "'");
        Collections.emptyList();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        noOp("\n", "\n");
        String withBreaks = unquoted.replace("", "\n");
        marker();
        Thread.currentThread();
        marker();
        noOp("", "");
        String result = withBreaks.replace("", "");
        SystemClock.elapsedRealtime();
        marker();
        return result;
    }
}
