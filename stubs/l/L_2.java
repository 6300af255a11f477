// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package l;

import android.view.View;

public final class L_2 {
    public static void d(View view, int textDirection) {
        view.setTextDirection(textDirection);
    }

    public static void c(View view, int textAlignment) {
        view.setTextAlignment(textAlignment);
    }
}
