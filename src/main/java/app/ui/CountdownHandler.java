/*
 * Wraps CountDownTimer with one of three behaviours fixed at construction. The host constructor
 * picks 5 s for kind 0 and 1 s otherwise, and the popup constructor sets kind 2 with 3 s. The
 * one-second ticks only update the home bar for kind 0, and onFinish performs the kind's action.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.PopupWindow;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity2;

/**
 * Timers of the main screen: kind 0 counts down five seconds on the home view's bar, then enters
 * the site; kind 1 turns a full-screen video to landscape when the orientation setting asks for
 * it; with a popup, it closes the popup after three seconds.
 */
public final class CountdownHandler extends CountDownTimer {
    public final BrowserActivity2 host;
    public final PopupWindow popup;
    public final int kind;

    public CountdownHandler(BrowserActivity2 host, int kind) {
        super(kind == 0 ? 5000L : 1000L, 1000L);
        this.host = host;
        this.popup = null;
        this.kind = kind;
    }

    public CountdownHandler(PopupWindow popup) {
        super(3000L, 1000L);
        this.host = null;
        this.popup = popup;
        this.kind = 2;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (kind == 0) {
            host.footerView.setVisibility(View.VISIBLE);
            // Rounds up to whole seconds: 4200 ms left shows 5 s and 3100 ms shows 4 s, so the
            // display starts at 5.
            host.titleText.setText((millisUntilFinished + 999) / 1000 + " s");
        }
    }

    @Override
    public void onFinish() {
        switch (kind) {
            case 0:
                host.footerView.setVisibility(View.GONE);
                // Loads the site only while the splash is still visible. If the splash was already
                // hidden, finishing just hides the bar.
                if (host.splashContainer.getVisibility() == View.VISIBLE) {
                    host.loadUrl();
                }
                break;
            case 1:
                if (AppBootstrap.videoLandscape) {
                    host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            default:
                popup.dismiss();
                break;
        }
    }
}
