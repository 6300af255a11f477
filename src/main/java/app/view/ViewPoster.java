/*
 * Static wrapper so callers can post work for the view's next frame.
 */
package app.view;

import android.view.View;

public final class ViewPoster {
    /** Runs the action on the view's next animation frame. */
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
