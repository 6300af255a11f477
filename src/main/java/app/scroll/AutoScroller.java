/*
 * Keeps the state for auto-scrolling a ListView: a ScrollRamp for speed, the touched view, and
 * flags for animating, reset and cancel.
 */
package app.scroll;

import android.view.View;
import android.widget.ListView;

/** Scrolls a list by itself while a finger rests near its edge. */
public final class AutoScroller {
    public final ScrollRamp scroller = new ScrollRamp();
    public final View target;
    public final ListView list;
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public AutoScroller(View target, ListView list) {
        this.target = target;
        this.list = list;
    }

    /** Whether the list can still move the way the ramp scrolls. */
    public boolean shouldAnimate() {
        // The sign of the ramp's speed picks the direction. A positive speed checks downward (1);
        // zero or a negative speed checks upward (-1).
        return list.canScrollList(scroller.speed > 0 ? 1 : -1);
    }
}
