/*
 * Each enqueue adds the scheduler and submits one pool task, TaskRunnable kind 15 with this queue.
 * runNext then takes the oldest waiting scheduler and runs kind 16 with it on that same thread.
 */
package app.download;

import java.util.concurrent.LinkedBlockingQueue;

import app.task.TaskRunnable;

/** Downloads waiting to be launched, launched in order on the download pool. */
public final class DownloadQueue {
    public final LinkedBlockingQueue<DownloadScheduler> waiting = new LinkedBlockingQueue<>();

    public void enqueue(DownloadScheduler scheduler) {
        waiting.offer(scheduler);
        ClientHolder.executor.execute(new TaskRunnable(15, this));
    }

    public void runNext() {
        DownloadScheduler scheduler = waiting.poll();
        // An empty queue gives null, and runNext then does nothing.
        if (scheduler != null) {
            new TaskRunnable(16, scheduler).run();
        }
    }
}
