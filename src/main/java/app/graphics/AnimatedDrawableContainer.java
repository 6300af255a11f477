/*
 * An AnimationDrawable whose frames are run or halted by one boolean: true calls start, false
 * calls stop.
 */
package app.graphics;

import android.graphics.drawable.AnimationDrawable;

/** Frames that run once animate(true) is called. */
public class AnimatedDrawableContainer extends AnimationDrawable {
    public void animate(boolean run) {
        if (run) {
            start();
        } else {
            stop();
        }
    }
}
