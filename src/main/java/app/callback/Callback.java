/*
 * A single-method hook that is handed one value of any type through call.
 */
package app.callback;

public interface Callback {
    void call(Object value);
}
