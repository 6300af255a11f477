/*
 * Records when each key went idle, in nanoseconds. cleanup evicts every entry that has been idle
 * for at least keepAliveNanos and returns how long to wait before calling it again.
 */
package app.net;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Drops entries left idle longer than keepAliveNanos. */
public final class IdleCleaner {
    public final long keepAliveNanos;
    public final Map<Object, Long> idleSince = new HashMap<>();

    public IdleCleaner(long keepAliveNanos) {
        this.keepAliveNanos = keepAliveNanos;
    }

    /** Cleans at time now; returns -1 when nothing is left, else the nanoseconds until the next check. */
    public synchronized long cleanup(long now) {
        long next = Long.MAX_VALUE;
        for (Iterator<Long> it = idleSince.values().iterator(); it.hasNext(); ) {
            long age = now - it.next();
            if (age >= keepAliveNanos) {
                it.remove();
            } else {
                // Example: keepAlive is 1000, entries went idle at 0 and at 600, and now is 1200.
                // The first (age 1200) is removed; the second (age 600) sets next to 400.
                next = Math.min(next, keepAliveNanos - age);
            }
        }
        return idleSince.isEmpty() ? -1L : next;
    }
}
