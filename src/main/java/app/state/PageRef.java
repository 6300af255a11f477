/*
 * Pairs a browser page with a DialogIds value, taking equality and hash from both, and offers a
 * static decoder for Base64 strings. equals compares the page by identity and the state by its own
 * equals, so two PageRefs match only when they wrap the same activity instance.
 */
package app.state;

import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;
import app.dialog.DialogIds;

public final class PageRef {
    public final BrowserActivity2 page;
    public final DialogIds state;

    public PageRef(BrowserActivity2 activity, DialogIds dialogIds) {
        this.page = activity;
        this.state = dialogIds;
        marker();
    }

    public static void noop(String obfuscated, String real) {
    }

    /**
     * Returns a fixed string that every caller in this class discards.
     */
    public static String marker() {
        return "q317ckthiank0xk7zjaf";
    }

    // Base64-decodes the input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeString(String encrypted) {
        String result;
        // Invalid Base64, or decoded text without the separator, makes the method return the
        // argument unchanged; without the separator the split leaves one piece, so index 1 throws.
        try {
            TimeUnit.values();
            byte[] decoded = Base64.decode(encrypted, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String decoded2 = new String(decoded);
            marker();
            Locale.getDefault();
            String[] splitResult = decoded2.split("\u01dcd\u010f");
            SystemClock.elapsedRealtime();
            result = splitResult[1];
        } catch (Exception e) {
            marker();
            return encrypted;
        }

        VelocityTracker.obtain();
        marker();
        noop("\\'", "\\'");
        marker();
        // Escapes are undone in order: backslash-quote becomes a quote, backslash-n becomes a
        // newline and backslash-r is dropped. For example, it\'s\nok with literal backslashes
        // becomes it's, a line break, then ok.
        String unquoted = result.replace("\\'", "'");
        marker();
        noop("\\n", "\\n");
        marker();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Runtime.getRuntime();
        marker();
        Executors.defaultThreadFactory();
        marker();
        System.currentTimeMillis();
        String cleaned = withNewlines.replace("\\r", "");
        Locale.getDefault();
        marker();
        return cleaned;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof PageRef) {
            PageRef other = (PageRef) obj;
            if (this.page == other.page && this.state.equals(other.state)) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Both fields, and state.key, must be non-null here, and page and state must also be
        // non-null in equals, since the constructor checks neither.
        return this.state.key.hashCode() + this.page.hashCode();
    }
}
