/*
 * Pairs a map of pending events, keyed by id, with a sink. owner starts out as the holder itself.
 */
package app.events;

import java.util.HashMap;
import java.util.Map;

/** Events waiting for delivery, by id, and the holder whose sink delivers them. */
public final class EventHolder {
    public EventHolder owner = this;
    public Object sink = new EventSink();
    public final Map<Integer, DownloadRequest> events = new HashMap<>();
}
