/*
 * Exposes methods to page JavaScript through a WebView interface. A download request is handed to
 * the UI thread. A source string is matched against two decoded constants to set the shared
 * AppBootstrap.videoLandscape flag. decodeValue is the helper that turns each Base64 payload into
 * the plain constant that a check compares against.
 */
package app.web;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.Collections;

import app.browser.BrowserActivity2;
import app.browser.AppBootstrap;

public final class JsBridge2 {
    /**
     * Held so that bridge calls can reach the host Activity that the controller wraps.
     */
    public final WebViewController controller;

    public JsBridge2(WebViewController controller) {
        this.controller = controller;
        tag();
    }

    public static void ignore(String left, String right) {
    }

    public static String tag() {
        return "sabucyiixj";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks.
    public static String decodeValue(String raw) {
        String value;
        try {
            // Any failure here lands in the catch and returns the input unchanged, whether from
            // invalid Base64 or from decoded text with no separator, which leaves parts[1] out of
            // range. Only the segment between the first and second separator is kept.
            String decoded = new String(Base64.decode(raw, Base64.DEFAULT));
            tag();
            ignore("\u00f9\u00fc\u010b", "\u00f9\u00fc\u010b");
            String[] parts = decoded.split("\u00f9\u00fc\u010b");
            SystemClock.uptimeMillis();
            value = parts[1];
        } catch (Exception exception) {
            tag();
            return raw;
        }
        tag();
        Collections.emptySet();
        tag();
        ignore("'", "'");
        // Unescaping runs in a fixed order: escaped quotes first, then a literal backslash-n
        // becomes a newline, then a literal backslash-r is dropped. For example, the text a\nb\r
        // comes out as a, a newline, then b.
        String unescaped = value.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        Resources.getSystem();
        String normalized = unescaped.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        ignore("\\r", "\\r");
        tag();
        Thread.yield();
        String result = normalized.replace("\\r", "");
        tag();
        return result;
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        // The cast throws ClassCastException if the controller's activity is not a
        // BrowserActivity2. DownloadTask receives the file name before the url.
        Activity act = controller.activity;
        ((BrowserActivity2) act).runOnUiThread(new DownloadTask(act, fileName, url, 1));
        tag();
    }

    @JavascriptInterface
    public void getSource(String source) {
        tag();
        ignore("Y2MOr4X2i1fDn3EzaUEGtzX4kTtJdG6cuDYI", "Y2MOr4X2i1fDn3EzaUEGtzX4kTtJdG6cuDYI");
        String trueValue = decodeValue("Y2MOr4X2i1fDn3EzaUEGtzX4kTtJdG6cuDYI");
        // A match with the first constant sets the flag to true. A match with the second sets it
        // to trueValue.equals(source), which is always false on that branch. Any other input
        // leaves the flag untouched.
        if (trueValue.equals(source)) {
            AppBootstrap.videoLandscape = trueValue.equals(source);
        } else {
            tag();
            ignore("ZsO5xI3DucO8xItmYWxzZcO5w7zEi2JjxI8=", "ZsO5xI3DucO8xItmYWxzZcO5w7zEi2JjxI8=");
            if (decodeValue("ZsO5xI3DucO8xItmYWxzZcO5w7zEi2JjxI8=").equals(source)) {
                AppBootstrap.videoLandscape = trueValue.equals(source);
            }
        }
        tag();
    }

    @JavascriptInterface
    public void openImage(String url) {
        controller.getClass();
        tag();
    }
}
