/*
 * Handles every click on the main screen's buttons and menu items, with kind choosing the action
 * at construction. Navigation goes to whichever web view is current, X5 or system, which is
 * decided on each click from host.currentView. Back and forward refresh the nav buttons
 * afterwards. Menu items dismiss the popup before acting. Any kind not listed opens the notice URL
 * in a new browser.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import app.browser.BrowserActivity2;
import app.browser.ui.activity.HostActivity;
import app.browser.widget.CustomWebView;
import app.handler.AppConfig;

/**
 * Clicks on the main screen, by kind: 4 back, 5 forward, 7 go to the typed address, 8 the QR
 * scanner, 10 the home page, 9 the menu, whose items are 3 (rotate) and 6 (reload); on the home view 13
 * enters the site, 14 closes the notice, and 0, 11 and 12 open the notice link.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final BrowserActivity2 host;
    public final int kind;

    public ActionClickListener(BrowserActivity2 host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        boolean x5 = host.currentView instanceof CustomWebView;
        switch (kind) {
            case 3:
                host.popupMenu.dismiss();
                // Toggles: landscape becomes portrait, and any other orientation, including
                // unspecified, becomes landscape.
                host.setRequestedOrientation(
                        host.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 4:
                if (x5) {
                    host.x5WebView.goBack();
                } else {
                    host.systemWebView.goBack();
                }
                // Runs after goBack so the buttons reflect the new position in history.
                host.updateNavButtons();
                break;
            case 5:
                if (x5) {
                    host.x5WebView.goForward();
                } else {
                    host.systemWebView.goForward();
                }
                host.updateNavButtons();
                break;
            case 6:
                host.popupMenu.dismiss();
                if (x5) {
                    host.x5WebView.reload();
                } else {
                    host.systemWebView.reload();
                }
                break;
            case 7:
                // The raw typed text goes through filterAndLoadUrl instead of straight to a web
                // view.
                host.filterAndLoadUrl(host.urlInput.getText().toString());
                break;
            case 8:
                host.startActivity(new Intent(host, HostActivity.class));
                break;
            case 10:
            // The home button and entering the site from the home view share one action: loadUrl
            // with no argument.
            case 13:
                host.loadUrl();
                break;
            case 9:
                host.popupMenu.showAsDropDown(host.menuButton);
                break;
            case 14:
                host.noticeContainer.setVisibility(View.GONE);
                break;
            default:
                BrowserActivity2.launchBrowser(host, AppConfig.noticeUrl);
                break;
        }
    }
}
