// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package l;

import android.content.Context;
import android.widget.Spinner;

/** A spinner whose popup is a dialog. */
public class U_2 extends Spinner {
    public U_2(Context context) {
        super(context);
    }
}
