/*
 * One immutable snapshot of a download, exposed through getters that the listener reads.
 * Subclasses only fix the type or the source of the numbers.
 */
package app.request;

/** A state of a download, handed to the listener of its task through the task's DownloadWorker. */
public class DownloadRequest {
    public final byte type;
    public final String url;
    public final long received;
    public final long total;
    public final Throwable error;

    public DownloadRequest(int type, String url, long received, long total, Throwable error) {
        // The type is narrowed to a byte, and every code from -3 to 4 fits.
        this.type = (byte) type;
        this.url = url;
        this.received = received;
        this.total = total;
        this.error = error;
    }

    /** 1 pending, 2 connected, 3 progress, 4 written, -1 error, -2 paused, -3 completed. */
    public byte getType() {
        return type;
    }

    /** Bytes received so far. */
    public int getProgress() {
        // Capped at Integer.MAX_VALUE, so a 3 GB download reports 2147483647 instead of wrapping
        // to a negative int.
        return (int) Math.min(received, Integer.MAX_VALUE);
    }

    /** The size the download finishes at; -1 when the server did not tell. */
    public long finish() {
        return total;
    }

    /** The error that stopped the download, or null. */
    public Throwable pause() {
        return error;
    }

    /** The address the download was prepared for. */
    public String prepare() {
        return url;
    }

    /** Whether the download starts from its first byte. */
    public boolean reset() {
        return received == 0;
    }

    /** Times the download was resumed after an error: this engine makes one try per download. */
    public int resume() {
        return 0;
    }
}
