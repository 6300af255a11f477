/*
 * Click listener on the host screen's home view that reads AppConfig.linkUrl at click time, so a
 * changed link takes effect without building a new listener.
 */
package app.ui;

import android.view.View;

import app.browser.BrowserActivity2;
import app.handler.AppConfig;

/**
 * Home view links: kind 0 opens the app's link, outside when the full home view is on, else in
 * the app; kind 1 trades the hint for the notice.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final BrowserActivity2 host;
    public final boolean setting;
    public final int kind;

    public LinkClickListener(BrowserActivity2 host, boolean setting, int kind) {
        this.host = host;
        this.setting = setting;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 does the hint swap.
        if (kind == 0) {
            // setting is fixed when the listener is built, so it decides the route for the
            // listener's whole life.
            if (setting) {
                BrowserActivity2.launchBrowser(host, AppConfig.linkUrl);
            } else {
                host.filterAndLoadUrl(AppConfig.linkUrl);
            }
        } else {
            host.hintText.setVisibility(View.GONE);
            host.noticeContainer.setVisibility(View.VISIBLE);
        }
    }
}
