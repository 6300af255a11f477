// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import app.widget.MenuPresenter;

public class ActionMenuView extends LinearLayout {
    /** Shows the overflow items; null until the menu is presented. */
    public MenuPresenter mPresenter;

    public ActionMenuView(Context context) {
        super(context);
    }
}
