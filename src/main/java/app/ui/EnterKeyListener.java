/*
 * Loads whatever is typed in the host activity's URL input when Enter is pressed in the view this
 * listener is attached to, by passing that text to the host's filterAndLoadUrl. A static helper
 * also turns a Base64 string into text by taking one separator-delimited segment and undoing
 * escaped quotes, newlines and carriage returns.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;

public final class EnterKeyListener implements View.OnKeyListener {

    public static String marker() {
        return "poohdhbttxc5ocfnbyrvziukufjdipvx5fi7seko";
    }

    public static String decodeField(String encoded) {
        String payload;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            Parcel.obtain();
            payload = decoded.split("ee\u0115")[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        marker();
        Calendar.getInstance();
        marker();
        SystemClock.elapsedRealtime();
        String unescaped = payload.replace("\\'", "'");
        marker();
        skipTrace("\\n", "\\n");
        marker();
        String withNewlines = unescaped.replace("\\n", "\n");
        Resources.getSystem();
        marker();
        skipTrace("\\r", "\\r");
        marker();
        System.nanoTime();
        String result = withNewlines.replace("\\r", "");
        Runtime.getRuntime();
        marker();
        return result;
    }

    public static void skipTrace(String first, String second) {
    }

    public final BrowserActivity2 host;

    public EnterKeyListener(BrowserActivity2 host) {
        super();
        this.host = host;
        marker();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down event acts, so one Enter press starts one load rather than one for
        // down and another for up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.filterAndLoadUrl(host.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view still does its own Enter
        // handling after the load is started.
        return false;
    }
}
