/*
 * Bridges the ZXing decoder to the viewfinder: each candidate point it reports is handed on, and
 * the view's synchronized add and postInvalidate allow calls from off the UI thread.
 */
package app.viewfinder;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/** Shows on the viewfinder the points the decoder finds. */
public final class ViewfinderPointCallback implements ResultPointCallback {
    public final ViewfinderView viewfinderView;

    public ViewfinderPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
