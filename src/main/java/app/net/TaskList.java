/*
 * Holds the running download tasks under the list's own lock. Tasks are added without duplicates
 * and found by id or by url and path. Removing a task hands its last state to the task's worker.
 */
package app.net;

import java.util.ArrayList;

import app.download.DownloadTask;
import app.request.DownloadRequest;

/** The downloads under way. */
public final class TaskList {
    public final ArrayList<DownloadTask> items = new ArrayList<>();

    public synchronized void add(DownloadTask task) {
        if (!items.contains(task)) {
            items.add(task);
        }
    }

    /** Takes the task off the list and hands it its last state. */
    public void remove(DownloadTask task, DownloadRequest last) {
        synchronized (this) {
            items.remove(task);
        }
        // assign runs outside the lock, so the worker's handling never holds up other threads that
        // use the list. By then the task is already gone from items.
        task.worker.assign(last);
    }

    public synchronized DownloadTask find(int id) {
        for (DownloadTask task : items) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    public synchronized DownloadTask find(String url, String path) {
        for (DownloadTask task : items) {
            // task.url and task.path must not be null. The first match in insertion order is
            // returned.
            if (task.url.equals(url) && task.path.equals(path)) {
                return task;
            }
        }
        return null;
    }
}
