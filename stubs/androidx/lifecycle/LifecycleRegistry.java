// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the lifecycle events sent, in order. */
public class LifecycleRegistry {
    public final List<Lifecycle.Event> events = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        // Only records; the library also updates state and observers.
        events.add(event);
    }
}
