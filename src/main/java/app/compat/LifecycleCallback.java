/*
 * Holds one activity and drops the reference once that activity is destroyed. Every other
 * lifecycle event is ignored, so registering it serves only that clearing.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Watches one activity: forgets it once it is destroyed. */
public final class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public Object activity;

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // The check is by identity, so only the exact activity held is forgotten; other activities
        // being destroyed leave it in place.
        if (destroyed == activity) {
            activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle state) {
    }
}
