/*
 * Creates one shared Downloader when the class loads, and every caller reaches its event sink and
 * download queue through instance.
 */
package app.download;

public final class Downloader {
    public static final Downloader instance = new Downloader();
    public final EventSink eventSink = new EventSink();
    public final DownloadQueue queue = new DownloadQueue();

    public EventSink getEventSink() {
        return eventSink;
    }
}
