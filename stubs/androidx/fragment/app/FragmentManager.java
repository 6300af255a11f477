// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.fragment.app;

/** Pending fragment transactions, run by execPendingActions. */
public class FragmentManager {
    public final java.util.ArrayList<Runnable> pending = new java.util.ArrayList<>();

    /** Runs the pending transactions; returns whether there were any. */
    public boolean execPendingActions(boolean allowStateLoss) {
        // allowStateLoss is ignored; the library's version checks for saved state when it is
        // false.
        boolean any = !pending.isEmpty();
        for (Runnable r : new java.util.ArrayList<>(pending)) {
            r.run();
        }
        pending.clear();
        return any;
    }
}
