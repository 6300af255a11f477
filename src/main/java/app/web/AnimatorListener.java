/*
 * End listener for the progress-bar animation of either controller type; it reads the controller's
 * stored progress, which ProgressUpdateListener keeps current, and hides the bar only once that
 * value has reached 100, so an animation that stops short leaves the bar showing.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar of a WebPageController (kind 0) or WebViewController (kind 1) once full. */
public final class AnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object controller;

    public AnimatorListener(int kind, Object controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar;
        int progress;
        if (kind == 0) {
            bar = ((WebPageController) controller).progressBar;
            progress = ((WebPageController) controller).progress;
        } else {
            bar = ((WebViewController) controller).progressBar;
            progress = ((WebViewController) controller).progress;
        }
        if (progress >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
