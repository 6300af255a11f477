/*
 * Describes one download and, at construction, wires up its scheduler and worker, giving both a
 * reference back to this task. start marks the scheduler pending with status 10 and reports a
 * kind-1 snapshot through the worker. It then queues the scheduler with the downloader, whose
 * queue later launches it.
 */
package app.download;

import java.util.concurrent.LinkedBlockingQueue;

import app.snapshot.Snapshot;
import app.state.CallbackTask;
import app.util.StringUtils;

/** A file to fetch: from url into path, or into the folder path under fileName when pathIsDir. */
public final class DownloadTask {
    public final String url;
    public final String path;
    public final boolean pathIsDir;
    public final String fileName;
    /** Progress reaches the listener at most once in this many milliseconds. */
    public int option = 300;
    /** Kind 20; its value is the listener. */
    public final CallbackTask callback;
    public final DownloadScheduler scheduler = new DownloadScheduler(this);
    public final DownloadWorker worker = new DownloadWorker();

    public DownloadTask(String url, String path, boolean pathIsDir, String fileName, CallbackTask callback) {
        this.url = url;
        this.path = path;
        this.pathIsDir = pathIsDir;
        this.fileName = fileName;
        this.callback = callback;
        worker.task = this;
        // Each task's worker gets its own queue.
        worker.queue = new LinkedBlockingQueue();
        worker.scheduler = scheduler;
    }

    public int getId() {
        // The id depends only on url and path, joined by a newline, so two tasks for the same
        // address and file share it.
        return (url + '\n' + path).hashCode();
    }

    public int getState() {
        return scheduler.status;
    }

    public String targetPath() {
        if (!pathIsDir) {
            return path;
        }
        // A folder with no file name has no target, so this gives null.
        return fileName == null ? null : StringUtils.joinPath(path, fileName);
    }

    /** Reports the task pending and queues it for launch. */
    public void start() {
        scheduler.status = 10;
        worker.assign(new Snapshot(1, scheduler, null));
        Downloader.instance.queue.enqueue(scheduler);
    }
}
