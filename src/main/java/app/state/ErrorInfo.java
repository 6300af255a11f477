/*
 * Holds a throwable, an associated value and the BrowserActivity2 it concerns, and offers
 * decodeSafe, which turns Base64 text into a readable string.
 */
package app.state;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import app.browser.BrowserActivity2;

public final class ErrorInfo {
    public final Throwable error;
    public final Object value;
    public final BrowserActivity2 host;

    public ErrorInfo(Throwable error, Object value, BrowserActivity2 host) {
        this.error = error;
        this.value = value;
        this.host = host;
        tag();
    }

    public static String tag() {
        return "ngb5e4k6hyir8syljjv9h08d4rcv4b";
    }

    // Decodes a Base64 string and takes its second part; returns the input unchanged if that fails.
    public static String decodeSafe(String en) {
        String decoded;
        try {
            long t = System.currentTimeMillis();
            byte[] data = Base64.decode(en, Base64.DEFAULT);
            String s = new String(data);
            tag();
            System.nanoTime();
            // The separator is a fixed three-character string; fewer than two parts make parts[1]
            // throw, and the catch returns the original text.
            String[] parts = s.split("c\u01da\u010f");
            long d = SystemClock.elapsedRealtime();
            decoded = parts[1];
        } catch (Exception e) {
            tag();
            return en;
        }

        System.nanoTime();
        tag();
        ignore("\\'", "\\'");
        tag();

        Thread th = Thread.currentThread();
        // Unescaping follows in order: \' becomes ', a literal \n becomes a newline, and \r is
        // removed, e.g. a second part of it\'s\nok\r yields it's, a line break, then ok.
        decoded = decoded.replace("\\'", "'");

        long ut = SystemClock.uptimeMillis();
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        decoded = decoded.replace("\\n", "\n");

        Looper looper = Looper.getMainLooper();
        tag();
        ignore("\\r", "\\r");
        tag();

        looper = Looper.getMainLooper();
        decoded = decoded.replace("\\r", "");

        long d2 = SystemClock.elapsedRealtime();
        tag();
        return decoded;
    }

    public static void ignore(String a, String b) {
    }
}
