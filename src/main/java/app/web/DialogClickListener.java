/*
 * Routes a dialog button press to one of four actions, chosen by the kind code fixed at
 * construction. Kind 0 grants a geolocation prompt for the origin held in data. Kind 1 opens the
 * data string as a link through the activity reached from an UpdateChecker target. Kind 2 starts
 * an activity for the data string parsed as a Uri. Any other kind starts a background
 * HitResultTask for a hit-test extra. Because data and target are untyped, each kind depends on
 * its creator passing the matching object types, and a mismatch only shows up as a
 * ClassCastException when the button is pressed.
 */
package app.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import java.util.Collections;

import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.dialog.HitResultTask;
import app.dialog.LinkLongClickListener;
import app.dialog.UpdateChecker;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick; every value other than 0, 1 or 2 falls to the hit-test branch.
     */
    public final int kind;
    /**
     * Holds, by kind: the origin string (0), the link string (1), the Uri string (2) or a
     * LinkLongClickListener (any other).
     */
    public final Object data;
    /**
     * Holds, by kind: a GeolocationPermissionsCallback (0), an UpdateChecker (1), a
     * BrowserActivity2 (2) or a WebView.HitTestResult (any other).
     */
    public final Object target;

    public DialogClickListener(Object data, int kind, Object target) {
        this.kind = kind;
        this.data = data;
        this.target = target;
        getTag();
    }

    /**
     * Sets the same fields as the other constructor with a different parameter order, so callers
     * holding a String can write, for example, new DialogClickListener(callback, origin, 0).
     */
    public DialogClickListener(Object target, String data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        getTag();
    }

    public static String getTag() {
        return "lxgopyvck7vl98icgl5mvziguwa41u3bdwd7n8fj7mqusc0m2";
    }

    // Decodes Base64 and takes the part after the first marker; on failure the input is returned unchanged
    public static String decodeString(String encoded) {
        String decodedStr;
        try {
            Collections.emptySet();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String text = new String(decoded);
            getTag();
            markUsed("\u00fac\u0107", "\u00fac\u0107");
            String[] split = text.split("\u00fac\u0107");
            ViewConfiguration.getLongPressTimeout();
            // With no marker in the text, split yields one element and this index throws
            // ArrayIndexOutOfBoundsException, which the catch turns into returning the raw input
            // without any unescaping.
            decodedStr = split[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }

        VelocityTracker.obtain();
        getTag();
        getTag();
        markUsed("'", "'");
        // Unescaping runs in a fixed order: backslash-quote becomes a quote, then backslash-n
        // becomes a real newline, then backslash-r is dropped; a\'b\nc\r becomes a'b, a newline,
        // then c.
        String target = decodedStr.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        getTag();
        Looper.getMainLooper();
        getTag();
        markUsed("\n", "\n");
        target = target.replace("\\n", "\n");
        Parcel.obtain();
        getTag();
        markUsed("\\r", "\\r");
        getTag();
        ViewConfiguration.getPressedStateDuration();
        target = target.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getTag();
        return target;
    }

    // Intentionally does nothing
    public static void markUsed(String s, String value) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                GeolocationPermissionsCallback geolocationPermissionsCallback = (GeolocationPermissionsCallback) this.target;
                String data = (String) this.data;
                // Passes true for both flags, granting the origin and asking for the choice to be
                // retained.
                geolocationPermissionsCallback.invoke(data, true, true);
                getTag();
                return;
            case 1:
                BrowserActivity2 activity = ((UpdateChecker) this.target).context;
                activity.the_openlink(activity, (String) this.data);
                getTag();
                return;
            case 2:
                Uri uri = Uri.parse((String) this.data);

                getTag();
                markUsed(
                        "x5pkxIfDumPEh1ljZVd4SVhIbkdQRWcyRnVaSEp2YVdRdWFXNTBaVzUwTG1GamRHbHZiaTVXU1VWWHg1eGp4SU5qdzduRWhRPT3DumPEh8eWYsSJ",
                        "x5pkxIfDumPEh1ljZVd4SVhIbkdQRWcyRnVaSEp2YVdRdWFXNTBaVzUwTG1GamRHbHZiaTVXU1VWWHg1eGp4SU5qdzduRWhRPT3DumPEh8eWYsSJ");
                String str = TextDecodeUtil.decodeLegacy(decodeString(
                        "x5pkxIfDumPEh1ljZVd4SVhIbkdQRWcyRnVaSEp2YVdRdWFXNTBaVzUwTG1GamRHbHZiaTVXU1VWWHg1eGp4SU5qdzduRWhRPT3DumPEh8eWYsSJ"));

                // The action comes from a decoded constant and the parsed Uri is the intent's
                // data; target must be the BrowserActivity2 that starts it.
                Intent intent = new Intent(str, uri);
                ((BrowserActivity2) this.target).startActivity(intent);
                dialogInterface.dismiss();
                getTag();
                return;
            default:
                String extra = ((WebView.HitTestResult) this.target).getExtra();
                // Values of 3 or more skip the task and only cancel the dialog; lower values are
                // handed to HitResultTask as its mode.
                if (which < 3) {
                    Activity hostActivity = ((LinkLongClickListener) this.data).activity;
                    HitResultTask task = new HitResultTask(extra, hostActivity, which, 0);
                    // The task runs on its own new thread so its work stays off the UI thread.
                    new Thread(task).start();
                }
                // Uses cancel rather than dismiss, so any cancel listener on the dialog is also
                // notified.
                dialogInterface.cancel();
                getTag();
                return;
        }
    }

}
