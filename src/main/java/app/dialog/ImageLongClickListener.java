/*
 * Long-click handler for a web view that shows a menu when an image is pressed. It first requires
 * storage access from BrowserActivity2, then checks the hit-test type and the
 * AppConfig.imageMenuEnabled switch. It hands the chosen option and the hit result to
 * ImageMenuClickListener. decodeText is a standalone helper that Base64-decodes text, takes the
 * segment after a separator, and unescapes it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.widget.CustomWebView;
import app.handler.AppConfig;

public final class ImageLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final CustomWebView webView;

    public ImageLongClickListener(Activity activity, CustomWebView webview) {
        this.activity = activity;
        this.webView = webview;
        stubKey();
    }

    public static void logNoOp(String ignored, String ignored2) {
    }

    public static String stubKey() {
        return "rc6nanmsb42l4c7iuld56k2oc6zoot";
    }

    /**
     * Any failure, such as bad Base64 or no separator (so parts has one element), returns the
     * input unchanged. On success, escaped quotes and \n sequences become real characters and \r
     * sequences are removed; for example a\nb becomes two lines.
     */
    public static String decodeText(String encodedText) {
        String s;
        try {
            Collections.emptyList();
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String text = new String(decodedBytes);
            stubKey();
            String[] parts = text.split("\u00f9d\u0113");
            ViewConfiguration.getLongPressTimeout();
            s = parts[1];
        } catch (Exception ignored) {
            stubKey();
            return encodedText;
        }
        TimeUnit.values();
        stubKey();
        Executors.defaultThreadFactory();
        stubKey();
        logNoOp("'", "'");
        s = s.replace("\\'", "'");
        System.nanoTime();
        stubKey();
        logNoOp("\\n", "\\n");
        stubKey();
        TimeUnit.values();
        s = s.replace("\\n", "\n");
        Parcel.obtain();
        stubKey();
        Calendar.getInstance();
        stubKey();
        System.currentTimeMillis();
        s = s.replace("\\r", "");
        System.currentTimeMillis();
        stubKey();
        return s;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Without storage access, returns false so the long press is left unhandled.
        if (!((BrowserActivity2) activity).ensureStorageAccess()) {
            return false;
        }
        WebView.HitTestResult result = this.webView.getHitTestResult();
        // Non-image hits return false, which leaves the web view's default long-press behaviour in
        // place.
        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        } else if (!AppConfig.imageMenuEnabled) {
            return true;
        } else {
            AppHelper.ensurePermissions(activity);

            final String saveImage = activity.getString(R.string.save_image);
            final String openImage = activity.getString(R.string.open_image);
            final String copyLink = activity.getString(R.string.copy_link);
            final String cancel = activity.getString(R.string.dialog_cancle);
            String[] options = new String[]{saveImage, openImage, copyLink, cancel};
            // Item 0 starts checked. The listener gets this instance and the hit result, so it can
            // reach the image's address and the activity.
            AlertDialog dialog = (new AlertDialog.Builder(activity)).setSingleChoiceItems(options, 0, new ImageMenuClickListener(this, result)).create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.tip_title));
            dialog.show();
            return true;
        }
    }
}
