/*
 * Pull-to-refresh handler for the host screen, reached through a WebHandler whose target must be a
 * BrowserActivity2. The layout asks checkCanDoRefresh before a pull may start and calls
 * onRefreshBegin once it does; the kind picks which of the screen's two web views both calls act
 * on.
 */
package app.ui;

import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import app.browser.BrowserActivity2;
import app.handler.WebHandler;
import app.task.TaskRunnable;

/** Pull to refresh of the X5 (kind 0) or system (kind 1) web view: reloads the page. */
public final class RefreshHandler implements PtrHandler {
    public final WebHandler handler;
    public final PtrClassicFrameLayout refreshLayout;
    public final int kind;

    public RefreshHandler(WebHandler handler, PtrClassicFrameLayout refreshLayout, int kind) {
        this.handler = handler;
        this.refreshLayout = refreshLayout;
        this.kind = kind;
    }

    @Override
    public boolean checkCanDoRefresh(PtrClassicFrameLayout frame, View content, View header) {
        BrowserActivity2 page = (BrowserActivity2) handler.target;
        // A pull is only allowed when the page is scrolled to its top, so a downward drag inside
        // the page scrolls it instead.
        return kind == 0 ? page.x5WebView.getWebScrollY() == 0 : !page.systemWebView.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrClassicFrameLayout frame) {
        BrowserActivity2 page = (BrowserActivity2) handler.target;
        if (kind == 0) {
            page.x5WebView.reload();
        } else {
            page.systemWebView.reload();
        }
        // The follow-up task is queued on the layout after the reload call, as task 8 for kind 0
        // and 9 for kind 1.
        frame.post(new TaskRunnable(8 + kind, this));
    }
}
