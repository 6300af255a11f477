/*
 * Maps a time to a ramp value: zero before startTime, rising up to stopTime, then moving toward 1
 * after it.
 */
package app.scroll;

/** Scroll speed that ramps up after startTime and back down after stopTime. */
public final class ScrollRamp {
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long lastTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float speed = 1f;

    /** The ramp at the time, from 0 to 1. */
    public float valueAt(long time) {
        if (time < startTime) {
            return 0f;
        }
        // A negative stopTime means no stop has been set, so the value keeps rising.
        if (stopTime < 0 || time < stopTime) {
            // The ramp-up peaks at 0.5. For example, 250 ms into a 500 ms ramp gives 0.5 * 0.5 =
            // 0.25.
            return 0.5f * Math.min(1f, (time - startTime) / (float) rampUpDuration);
        }
        float down = Math.min(1f, (time - stopTime) / (float) rampDownDuration);
        // After the stop, the value moves from 1 - stopValue to 1 as down goes from 0 to 1.
        return (1f - stopValue) + stopValue * down;
    }
}
