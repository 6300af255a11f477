/*
 * Wraps one value of any type, fixed at construction, for an AnimatorListener.
 */
package app.state;

public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }
}
