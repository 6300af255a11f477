/*
 * A system WebView that can hold the main-screen activity. setWebViewPage stores it in page, which
 * stays null until that call.
 */
package app.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.browser.BrowserActivity2;

/** The system web view of the main screen. */
public class BrowserView extends WebView {
    public BrowserActivity2 page;

    public BrowserView(Context context) {
        super(context);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(BrowserActivity2 page) {
        this.page = page;
    }
}
