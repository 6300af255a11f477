// Small replacement for the android-Ultra-Pull-To-Refresh library (in.srain.cube.views.ptr):
// a layout around one content view (laid out with margins, as the library does) that starts a refresh when the content, scrolled to its top,
// is pulled down, and ends it when its handler says the refresh is complete.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.task.TaskRunnable;

public class PtrClassicFrameLayout extends RelativeLayout {
    public static final int STATUS_INIT = 1;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_COMPLETE = 4;

    /** Whether a finger is down on the layout. */
    public static final class Indicator {
        public boolean pressed;
    }

    public final Indicator indicator = new Indicator();
    public int status = STATUS_INIT;
    /** A refresh shows for at least this long. */
    public int loadingMinTime = 500;
    public long loadingStartTime;
    public final Runnable completeTask = new TaskRunnable(0, this);
    public Object lastUpdateTimeKey;
    public PtrHandler handler;
    public boolean autoMode;
    private float downY;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastUpdateTimeRelateObject(Object key) {
        lastUpdateTimeKey = key;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    /** Ends the refresh. */
    public void complete() {
        // Resets at once, ignoring loadingMinTime; the library's refreshComplete waits out that
        // time first.
        status = STATUS_INIT;
        autoMode = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                indicator.pressed = true;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getChildAt(0);
                // A pull of a sixth of the height starts it and nothing moves; the library drags
                // the content.
                if (status == STATUS_INIT && handler != null && event.getY() - downY > getHeight() / 6f
                        && handler.checkCanDoRefresh(this, content, null)) {
                    status = STATUS_LOADING;
                    loadingStartTime = System.currentTimeMillis();
                    handler.onRefreshBegin(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator.pressed = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
