/*
 * A focus listener with two roles, chosen by kind. For kind 0 the target is a BrowserActivity2,
 * and the listener rewrites its URL input as focus changes. For every other kind the target is a
 * SearchView, and the event is forwarded to that view's query-text focus listener. On gaining
 * focus the input is cleared when the active web view has a URL. On losing focus the input shows
 * the page title, cut to 14 characters plus "...", and the soft keyboard is hidden.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.browser.widget.CustomWebView;

public final class UrlFocusListener implements View.OnFocusChangeListener {

    public static String tagText() {
        return "krlrfukp4q9vz";
    }

    public static void skipLog(String first, String second) {
    }

    public static String decodeToken(String encoded) {
        String payload;
        try {
            Collections.emptySet();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String decoded = new String(bytes);
            tagText();
            skipLog("\u01da\u01d6\u0103", "\u01da\u01d6\u0103");
            String[] parts = decoded.split("\u01da\u01d6\u0103");
            System.nanoTime();
            payload = parts[1];
        } catch (Exception ignored) {
            tagText();
            return encoded;
        }
        Calendar.getInstance();
        tagText();
        skipLog("\\'", "\\'");
        tagText();
        VelocityTracker.obtain();
        String unescaped = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        tagText();
        ViewConfiguration.getLongPressTimeout();
        tagText();
        Executors.defaultThreadFactory();
        String withNewlines = unescaped.replace("\\n", "\n");
        tagText();
        skipLog("\\r", "\\r");
        tagText();
        System.nanoTime();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        tagText();
        return result;
    }

    public final int kind;

    public final KeyEvent.Callback target;

    public UrlFocusListener(KeyEvent.Callback target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        tagText();
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            default:
                SearchView searchView = (SearchView) target;
                // Forwards only when the SearchView has a focus listener set, passing the
                // SearchView rather than the inner view as the source.
                if (searchView.mOnQueryTextFocusChangeListener != null) {
                    searchView.mOnQueryTextFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                tagText();
                break;
            case 0: {
                BrowserActivity2 activity = (BrowserActivity2) target;
                if (activity.currentView != null) {
                    if (hasFocus) {
                        ViewGroup current = activity.currentView;
                        // Uses x5WebView when the current view is a CustomWebView, and
                        // systemWebView otherwise. The input is cleared only when that view
                        // already has a URL, so the user starts typing into an empty field.
                        if (current instanceof CustomWebView ? activity.x5WebView.getUrl() != null : activity.systemWebView.getUrl() != null) {
                            tagText();
                            skipLog("", "");
                            activity.urlInput.setText("");
                        }
                    } else {
                        ViewGroup current = activity.currentView;
                        String title = current instanceof CustomWebView ? activity.x5WebView.getTitle() : activity.systemWebView.getTitle();
                        // A null title or one of up to 14 characters is shown as is. A
                        // 20-character title becomes its first 14 characters plus "...", 17 in
                        // all.
                        if (title == null || title.length() <= 14) {
                            activity.urlInput.setText(title);
                        } else {
                            String shortTitle = String.valueOf(title.subSequence(0, 14));
                            tagText();
                            skipLog("...", "...");
                            activity.urlInput.setText(shortTitle + "...");
                        }
                        tagText();
                        // The service name is decoded at run time, and its result is cast to
                        // InputMethodManager to hide the keyboard from the window of the view that
                        // lost focus.
                        skipLog("x5TFq8SFx5rHlsSDWVdMRWdjZWNZOFNEYVc1d2RYUmZiV1YwYUc5a3g1eGp4SU5oeDV6RWd3PT3HmseWxIPDucWrxIU=",
                                "x5TFq8SFx5rHlsSDWVdMRWdjZWNZOFNEYVc1d2RYUmZiV1YwYUc5a3g1eGp4SU5oeDV6RWd3PT3HmseWxIPDucWrxIU=");
                        ((InputMethodManager) activity.getSystemService(TextDecodeUtil.decodeLegacy(decodeToken("x5TFq8SFx5rHlsSDWVdMRWdjZWNZOFNEYVc1d2RYUmZiV1YwYUc5a3g1eGp4SU5oeDV6RWd3PT3HmseWxIPDucWrxIU=")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                tagText();
            }
        }
    }
}
