/*
 * Connects the X5 WebView's file-upload requests to a FileChooserActivity. The multi-file callback
 * and the older single-file callback are saved on the host in separate fields, and then the host's
 * static openFileChooser is called with the host. Accept types, capture mode and chooser
 * parameters are ignored. decodeText works like DownloadBridge.decodeText but splits on its own
 * separator.
 */
package app.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Locale;

import app.browser.FileChooserActivity;

public final class FileChooserClient extends WebChromeClient {
    public final FileChooserActivity host;

    public FileChooserClient(FileChooserActivity host) {
        this.host = host;
        getTag();
    }

    public static String getTag() {
        return "ypyy7bwxj30lhuwm81kbt6rze6n5v2bid8zdh9fy239jdq43";
    }

    public static void consume(String first, String second) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        String payload;
        try {
            ViewConfiguration.getLongPressTimeout();
            // Malformed Base64 throws here and the catch returns the input untouched instead of a
            // partial result.
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decodedString = new String(decodedBytes);
            getTag();
            String[] parts = decodedString.split("\u00fac\u010f");
            Locale.getDefault();
            // Index 1 is the text between the first and second separator; a missing separator
            // throws and lands in the catch.
            payload = parts[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }
        Collections.emptyList();
        getTag();
        Looper.getMainLooper();
        getTag();
        Resources.getSystem();
        String unquoted = payload.replace("\\'", "'");
        Resources.getSystem();
        getTag();
        consume("\\n", "\\n");
        getTag();
        consume("\n", "\n");
        // Runs after the quote unescape, so a backslash followed by n in the payload becomes a
        // real newline character.
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        getTag();
        consume("\\r", "\\r");
        getTag();
        consume("", "");
        String result = withNewlines.replace("\\r", "");
        Collections.emptyList();
        getTag();
        return result;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> cb, FileChooserParams params) {
        FileChooserActivity host = this.host;
        // Returning true tells the WebView the app owns the chooser, so this stored callback is
        // what must later deliver the chosen Uri array, or null on cancel.
        host.filePathCallback = cb;
        FileChooserActivity.openFileChooser(host);
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> cb, String acceptType, String capture) {
        FileChooserActivity host = this.host;
        // The single-Uri path stores its callback in uploadMessage, apart from filePathCallback,
        // so each path keeps its own callback type.
        host.uploadMessage = cb;
        FileChooserActivity.openFileChooser(host);
        getTag();
    }
}
