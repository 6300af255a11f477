/*
 * A one-method callback that takes each Result a queue produces.
 */
package app.state;

/** Receives the next result of a queue. */
public interface AnimatorListener {
    void onResult(Result result);
}
