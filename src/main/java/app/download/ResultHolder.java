/*
 * A mutable slot: one caller stores a callback and another reads it back.
 */
package app.download;

/** Holds the callback waiting for a result. */
public final class ResultHolder {
    public Object callback;
}
