/*
 * Maps keys to linked lists of h_2 tasks. enqueue appends while holding the given list's own
 * monitor, so concurrent adds to one list never interleave.
 */
package app.queue;

import java.util.HashMap;
import java.util.LinkedList;

import kotlinx.coroutines.scheduling.h_2;

/** Queues of tasks by key. */
public final class TaskRegistry {
    public final HashMap<String, LinkedList<h_2>> taskMap = new HashMap<>();

    public static void enqueue(LinkedList list, h_2 task) {
        synchronized (list) {
            list.add(task);
        }
    }
}
