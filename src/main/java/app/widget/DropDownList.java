/*
 * List view that skips drawable-state updates while a pending task is set; with none, the state
 * updates as usual.
 */
package app.widget;

import android.content.Context;
import android.widget.ListView;

/** The list of a drop-down; a pending task refreshes its drawable state once. */
public class DropDownList extends ListView {
    public Runnable pendingTask;

    public DropDownList(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        if (pendingTask == null) {
            super.drawableStateChanged();
        }
    }
}
