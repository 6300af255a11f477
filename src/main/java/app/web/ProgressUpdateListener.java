/*
 * Update listener for an integer progress animation: each frame's value is stored on the
 * controller and shown on its bar, so AnimatorListener can read the last value when the animation
 * ends.
 */
package app.web;

import android.animation.ValueAnimator;

/** Moves the progress bar of a WebPageController (kind 0) or WebViewController (kind 1). */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object controller;

    public ProgressUpdateListener(int kind, Object controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ofInt does, or this cast throws.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebPageController page = (WebPageController) controller;
            page.progress = value;
            page.progressBar.setProgress(value);
        } else {
            WebViewController view = (WebViewController) controller;
            view.progress = value;
            view.progressBar.setProgress(value);
        }
    }
}
