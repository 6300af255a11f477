/*
 * Builds a DownloadRequest from the scheduler's current url, received and total, so the state is
 * fixed at the moment the snapshot is made.
 */
package app.snapshot;

import app.download.DownloadScheduler;
import app.request.DownloadRequest;

/** The state of a download as its scheduler holds it now. */
public final class Snapshot extends DownloadRequest {
    public Snapshot(int type, DownloadScheduler scheduler, Throwable error) {
        super(type, scheduler.task.url, scheduler.received, scheduler.total, error);
    }
}
