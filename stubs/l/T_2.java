// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package l;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

/** The popup of a spinner. */
public interface T_2 {
    boolean a();

    void b(int i);

    int c();

    void d(int textDirection, int textAlignment);

    void dismiss();

    int g();

    Drawable h();

    CharSequence i();

    void k(CharSequence title);

    void l(Drawable icon);

    void m(int value);

    void n(ListAdapter adapter);

    void o(int value);
}
