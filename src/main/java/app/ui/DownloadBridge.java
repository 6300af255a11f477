/*
 * Receives WebView download requests and hands each URL to the app's dispatcher as a DispatchTask
 * built from this bridge, the code 3 and the URL; the user agent, content disposition, MIME type
 * and length are not forwarded. The static decodeText helper turns Base64 text into a string by
 * keeping the segment after a separator and turning escaped quotes and line breaks back into real
 * characters.
 */
package app.ui;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity2;
import app.dialog.AppHelper;
import app.state.DispatchTask;

public final class DownloadBridge implements DownloadListener {
    public final BrowserActivity2 owner;

    public DownloadBridge(BrowserActivity2 owner) {
        this.owner = owner;
        getTag();
    }

    public static String getTag() {
        return "kiahbfotha64o41sej8tgodpxegwo6pm3n8";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        String payload;
        try {
            Thread.currentThread();
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into returning the original string; the decoded bytes are read with the
            // platform default charset.
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            String decodedString = new String(decodedBytes);
            getTag();
            consume("b\ue7c8\u010d", "b\ue7c8\u010d");
            // With no separator, index 1 is out of range and the catch returns the input; for text
            // shaped as A, separator, B, separator, C only B is kept.
            payload = decodedString.split("b\ue7c8\u010d")[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }
        Parcel.obtain();
        getTag();
        Collections.emptySet();
        getTag();
        consume("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Locale.getDefault();
        getTag();
        consume("\\n", "\\n");
        getTag();
        String withNewlines = unquoted.replace("\\n", "\n");
        Parcel.obtain();
        getTag();
        ViewConfiguration.getLongPressTimeout();
        getTag();
        SystemClock.elapsedRealtime();
        // Backslash-r pairs are deleted rather than converted, so an escaped CRLF ends up as a
        // single newline after the previous step.
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        getTag();
        return result;
    }

    public static void consume(String first, String second) {
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        AppHelper.getHelper().dispatch(new DispatchTask(this, 3, url));
        getTag();
    }
}
