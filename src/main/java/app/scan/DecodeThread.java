/*
 * Hosts the looper that all decoding runs on. The constructor builds the decoder hints on the
 * calling thread; run then creates the DecodeHandler on the new thread and releases
 * handlerInitLatch, so callers that await the latch see an assigned handler. The thread stays in
 * its message loop until a quit message reaches that handler.
 */
package app.scan;

import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.ui.activity.HostActivity;
import app.viewfinder.ViewfinderPointCallback;

import com.google.zxing.DecodeHintType;

public final class DecodeThread extends Thread {
    public DecodeHandler handler;
    public final HostActivity activity;
    /**
     * Counted down once in run; CaptureHandler awaits it before reading handler, which is null
     * until then.
     */
    public final CountDownLatch handlerInitLatch;
    public final Hashtable hints;

    public DecodeThread(HostActivity activity, ViewfinderPointCallback pointCallback) {
        this.activity = activity;
        this.handlerInitLatch = new CountDownLatch(1);
        this.hints = new Hashtable(3);
        Vector formats = new Vector();
        formats.addAll(DecodeFormatManager.PRIMARY_FORMATS);
        formats.addAll(DecodeFormatManager.SECONDARY_FORMATS);
        formats.addAll(DecodeFormatManager.EXTRA_FORMATS);
        // Every format from the three DecodeFormatManager lists is offered to the reader.
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
        marker();
    }

    // Decodes an obfuscated string literal; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String input) {
        String payload;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            marker();
            noOp("a\u01dc\u0111", "a\u01dc\u0111");
            // Splits the decoded text on a fixed separator; if there is no second piece, the index
            // below throws and the input is returned.
            String[] parts = decoded.split("a\u01dc\u0111");
            VelocityTracker.obtain();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        Runtime.getRuntime();
        marker();
        noOp("\\'", "\\'");
        marker();
        String unquoted = payload.replace("\\'", "'");
        VelocityTracker.obtain();
        marker();
        System.nanoTime();
        marker();
        noOp("\n", "\n");
        // Turns each two-character escape \n into a real newline, after \' has become a plain
        // quote; the next step then drops \r escapes.
        String withBreaks = unquoted.replace("\\n", "\n");
        System.nanoTime();
        marker();
        Looper.getMainLooper();
        marker();
        String result = withBreaks.replace("\\r", "");
        TimeUnit.values();
        marker();
        return result;
    }

    public static String marker() {
        return "ggn01mdr9e0uocr8fui70aeps695hm8t";
    }

    public static void noOp(String first, String second) {
    }

    @Override
    public final void run() {
        // Looper.prepare must come before the handler is created so DecodeHandler binds to this
        // thread rather than the caller's.
        Looper.prepare();
        Hashtable hints = this.hints;
        HostActivity activity = this.activity;
        this.handler = new DecodeHandler(activity, hints);
        // Counting down only after the handler is assigned publishes it to threads waiting on the
        // latch.
        this.handlerInitLatch.countDown();
        // Blocks here processing decode messages until the handler quits the looper.
        Looper.loop();
        marker();
    }
}
