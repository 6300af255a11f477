// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package l;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/** The adapter a spinner hands to its popup. */
public interface N_2 extends ListAdapter, SpinnerAdapter {
}
