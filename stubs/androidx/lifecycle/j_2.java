// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.lifecycle;

/** Lifecycle events. */
public enum j_2 {
    ON_PAUSE,
    ON_STOP
}
