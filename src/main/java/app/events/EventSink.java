/*
 * Appends each dispatched request to received while holding the sink's lock, so the order of
 * arrival is kept across threads.
 */
package app.events;

import java.util.ArrayList;
import java.util.List;

/** Receives download events, in order. */
public final class EventSink {
    public final List<DownloadRequest> received = new ArrayList<>();

    public synchronized void dispatch(DownloadRequest request) {
        received.add(request);
    }
}
