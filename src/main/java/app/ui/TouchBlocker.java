/*
 * Returning true consumes each event, so the view's own touch handling never runs: no press state
 * and no click.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Takes every touch, so the view it is set on ignores them. */
public final class TouchBlocker implements View.OnTouchListener {
    public final int kind;

    public TouchBlocker(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
