/*
 * Self-rescheduling runnable: each run sets a fresh ClickBlockListener on one web view and posts
 * itself again on the same Handler, so once started it repeats until its callbacks are removed
 * from that Handler.
 */
package app.ui;

import android.os.Handler;

import app.browser.BrowserActivity2;

/**
 * Puts the long-press block back on the web view (X5 kind 0, system kind 1) every two seconds,
 * over any menu listener set since.
 */
public final class RepeatingTask implements Runnable {
    public final BrowserActivity2 page;
    public final Handler handler;
    public final int kind;

    public RepeatingTask(BrowserActivity2 page, Handler handler, int kind) {
        this.page = page;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            page.x5WebView.setOnLongClickListener(new ClickBlockListener(0));
        } else {
            page.systemWebView.setOnLongClickListener(new ClickBlockListener(1));
        }
        handler.postDelayed(this, 2000L);
    }
}
