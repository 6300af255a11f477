/*
 * Shared helpers. show posts a short toast through the main handler, so it works off the main
 * thread. record keeps the latest value for each URL, replacing any earlier one.
 */
package app.dialog;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.browser.AppBootstrap;

public final class Messages {
    /** The Content-Disposition each link answered with. */
    public static final Map<String, String> records = new ConcurrentHashMap<>();

    /** Shows the text from any thread. */
    public static void show(Context context, String text) {
        AppBootstrap.mainHandler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void record(String url, String value) {
        // ConcurrentHashMap rejects nulls, so a null url or value throws here.
        records.put(url, value);
    }
}
