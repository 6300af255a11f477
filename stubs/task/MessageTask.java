// Stand-in for a class of a library the app was built with that is not on the class path here
// (only library branches of the app reach it): the smallest class with the members called.
package task;

import android.app.Activity;
import android.widget.Toast;

/** Shows a message on the screen of an activity. */
public final class MessageTask implements Runnable {
    public final Activity activity;
    public final String message;
    public final int kind;

    public MessageTask(Activity activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, kind == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
