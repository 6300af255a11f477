/*
 * Finds the listed task by url and path and runs its scheduler on the shared three-thread pool,
 * where the fetch happens.
 */
package app.download;

/** The download service: fetches a launched task on the download pool. */
public final class DownloadStarter {
    /** Starts the task listed for this url and path; false when none is listed. */
    public boolean start(String url, String path, boolean pathIsDir, int option) {
        DownloadTask task = DownloadRegistry.list.find(url, path);
        if (task == null) {
            return false;
        }
        ClientHolder.executor.execute(task.scheduler);
        return true;
    }
}
