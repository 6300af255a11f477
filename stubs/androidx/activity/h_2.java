// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package androidx.activity;

import app.handler.ComponentHost;

public final class h_2 {
    /** Runs the host's own back handling. */
    public static void d(ComponentHost host) {
        host.onBackPressed();
    }
}
