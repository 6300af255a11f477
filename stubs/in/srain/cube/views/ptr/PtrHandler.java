// Small replacement for the android-Ultra-Pull-To-Refresh library (in.srain.cube.views.ptr):
// what the layout asks of the code that refreshes its content.
package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Both library methods take PtrFrameLayout, not PtrClassicFrameLayout.
 */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrClassicFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrClassicFrameLayout frame);
}
