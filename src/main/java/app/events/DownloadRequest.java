/*
 * An immutable event that carries only the id of its download.
 */
package app.events;

/** An event about the download with this id. */
public final class DownloadRequest {
    public final int id;

    public DownloadRequest(int id) {
        this.id = id;
    }
}
