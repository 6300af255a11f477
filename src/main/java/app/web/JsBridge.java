/*
 * Exposes methods to page JavaScript: down() hands a data URL and file name to DownloadTask on the
 * UI thread. getSource() sets the shared AppBootstrap.videoLandscape flag from one of two decoded
 * marker strings.
 */
package app.web;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity2;

public final class JsBridge {

    public final WebPageController controller;

    public JsBridge(WebPageController controller) {
        this.controller = controller;
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so the task is posted to
     * the UI thread. The argument order differs: the page passes url first, while the DownloadTask
     * constructor takes filename first.
     */
    @JavascriptInterface
    public void down(String url, String filename) {
        WebPageController p = controller;
        ((BrowserActivity2) p.activity).runOnUiThread(new DownloadTask(
                p.activity, filename, url, 0));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openImage(String bitmapData) {
        // Images opened from the page are ignored.
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getSource(String source) {
        String decoded = decodeText("x5jFq8SHx5Tun4jEh3RydWXHlO6fiMSHZGLEiQ==");

        // When source matches the first marker, videoLandscape becomes true. When it matches the
        // second, the flag becomes false, because decoded.equals(source) is then false. Any other
        // value leaves the flag unchanged.
        if (!decoded.equals(source)) {
            String otherValue = decodeText("Y8O6xInHlO6fiMSHZmFsc2XHlO6fiMSHx5ZixIs=");
            if (otherValue.equals(source)) {
                AppBootstrap.videoLandscape = decoded.equals(source);
            }
        } else {
            AppBootstrap.videoLandscape = decoded.equals(source);
        }
    }

    /**
     * Same decoding as in DownloadTask, with this class's own split marker.
     */
    public static String decodeText(String input) {
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            String s2 = new String(decoded);
            return s2.split("ǔ\uE7C8ć")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return input;
        }
    }
}
