/*
 * An X5 WebView that can hold the main-screen activity. setWebViewPage stores it in page, which
 * stays null until that call.
 */
package app.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity2;

/** The X5 web view of the main screen. */
public class CustomWebView extends WebView {
    public BrowserActivity2 page;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(BrowserActivity2 page) {
        this.page = page;
    }
}
