/*
 * A deque of results handed out oldest first. next holds the object's lock and returns null when
 * the deque is empty.
 */
package app.dialog;

import java.util.ArrayDeque;

import app.state.Result;

/** Results waiting to be taken; capacity and dropOldest are kept as given. */
public final class TaskQueue {
    public final int capacity;
    public final boolean dropOldest;
    public final ArrayDeque<Result> results = new ArrayDeque<>();

    public TaskQueue(int capacity, boolean dropOldest) {
        this.capacity = capacity;
        this.dropOldest = dropOldest;
    }

    /** The oldest waiting result, or null. */
    public synchronized Result next() {
        return results.poll();
    }
}
