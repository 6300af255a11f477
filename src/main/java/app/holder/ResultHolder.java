/*
 * A mutable slot that passes one result value from a producer to a reader.
 */
package app.holder;

/** Holds a result value. */
public final class ResultHolder {
    public Object value;
}
