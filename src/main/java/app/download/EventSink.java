/*
 * Keeps a list of download tasks that are parked. contains and release both lock the sink itself,
 * so callers on different threads see one list.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks parked until the download service is there. The service runs in this process and is
 * always there, so tasks are only taken off.
 */
public final class EventSink {
    public final List<DownloadTask> waiting = new ArrayList<>();

    public synchronized boolean contains(DownloadTask task) {
        return waiting.contains(task);
    }

    public synchronized void release(DownloadTask task) {
        // List.remove drops only the first equal task and does nothing when the task is not there.
        waiting.remove(task);
    }
}
