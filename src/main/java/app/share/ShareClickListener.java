/*
 * Click listener whose behavior is fixed by the action code it is built with. Action 0 closes the
 * host activity, action 1 flips its flash flag and calls updateFlash, and any other code opens a
 * system chooser for an Intent built from decoded strings, waiting for a result under
 * HostActivity.REQUEST_PHOTO.
 */
package app.share;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.TextDecodeUtil;
import app.browser.ui.activity.HostActivity;

public final class ShareClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; a given listener instance always performs the same action.
     */
    public final int action;
    public final HostActivity activity;

    public ShareClickListener(HostActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        marker();
    }

    // Decodes an obfuscated string literal; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String input) {
        // Base64-decodes the input, splits on a fixed separator and keeps the second piece, then
        // unescapes quotes and newlines and drops \r escapes; a failure before the replacements
        // returns the input.
        String payload;
        try {
            Executors.defaultThreadFactory();
            String decoded = new String(Base64.decode(input, Base64.DEFAULT));
            marker();
            System.currentTimeMillis();
            String[] parts = decoded.split("ba\u0115");
            Executors.defaultThreadFactory();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        Looper.getMainLooper();
        marker();
        noOp("\\'", "\\'");
        marker();
        noOp("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        noOp("\\n", "\\n");
        marker();
        String withBreaks = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        noOp("\\r", "\\r");
        marker();
        Locale.getDefault();
        String result = withBreaks.replace("\\r", "");
        System.nanoTime();
        marker();
        return result;
    }

    public static String marker() {
        return "m4auj939azbiwltwlhcrnshckh7";
    }

    public static void noOp(String first, String second) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                marker();
                return;
            case 1:
                HostActivity host = this.activity;
                // updateFlash is called only after the flag has been flipped.
                host.flashOn = !host.flashOn;
                host.updateFlash();
                marker();
                return;
            default:
                marker();
                noOp("w7run4jEgWJhxJVac082eEkvSG5HUEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1SFJWUmZRMDlPVkVWT1ZNZWNZOFNEdzdwaHhJOD1iYcSVZWTEgw==", "w7run4jEgWJhxJVac082eEkvSG5HUEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1SFJWUmZRMDlPVkVWT1ZNZWNZOFNEdzdwaHhJOD1iYcSVZWTEgw==");
                // The Intent action, the MIME type set below and the chooser title each come from
                // decodeText followed by TextDecodeUtil.decodeLegacy.
                Intent intent = new Intent(TextDecodeUtil.decodeLegacy(decodeText("w7run4jEgWJhxJVac082eEkvSG5HUEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1SFJWUmZRMDlPVkVWT1ZNZWNZOFNEdzdwaHhJOD1iYcSVZWTEgw==")));
                marker();
                Resources.getSystem();
                intent.setType(TextDecodeUtil.decodeLegacy(decodeText("w7xmxINiYcSVdzdwbXhKSEhuR1BFZzJsdFlXZGxMeXJIbkdQRWc4V3J3N3JFa1E9PWJhxJXHnGHEhQ==")));
                marker();
                Intent chooser = Intent.createChooser(intent, TextDecodeUtil.decodeLegacy(decodeText("YmPEhWJhxJVac2VheEpQSG5HUEVnK21BaWVhTHFlUzZqT2U3dE9lZ2dlV2J2dWVKaDhlY1k4U0RaV0hFa3c9PWJhxJXHnO6fiMSH")));
                // Started for a result so the host activity receives the outcome in
                // onActivityResult under REQUEST_PHOTO.
                this.activity.startActivityForResult(chooser, HostActivity.REQUEST_PHOTO);
                marker();
                return;
        }
    }
}
