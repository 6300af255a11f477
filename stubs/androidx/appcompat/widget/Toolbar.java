// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout here; the AppCompat Toolbar extends ViewGroup.
 */
public class Toolbar extends FrameLayout {
    /** The menu view of the toolbar, null until it has a menu. */
    public ActionMenuView mMenuView;

    public Toolbar(Context context) {
        super(context);
    }
}
