// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** The process-wide lifecycle: counts of started (a) and resumed (b) activities. */
public class w_2 {
    public int a;
    public int b;
    /** Paused was sent. */
    public boolean c = true;
    /** Stopped was sent. */
    public boolean d = true;
    public final Registry f = new Registry();

    /** Keeps the events sent, in order. */
    public static final class Registry {
        public final List<j_2> events = new ArrayList<>();

        public void d(j_2 event) {
            events.add(event);
        }
    }
}
