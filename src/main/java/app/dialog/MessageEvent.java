/*
 * what is fixed when the event is made; url starts as null and may be set afterwards.
 */
package app.dialog;

/** An event-bus message: what it is about, and the URL it carries. */
public final class MessageEvent {
    public final int what;
    public String url;

    public MessageEvent(int what) {
        this.what = what;
    }
}
