/*
 * Stands for several callbacks, told apart by kind and an optional value. As the X5 download
 * listener, it hands each download start to AppHelper as a DispatchTask of kind 2. It also records
 * a permission answer, runs tasks on new threads, and stops a download by id through
 * DownloadRegistry.
 */
package app.state;

import com.tencent.smtt.sdk.DownloadListener;

import app.dialog.AppHelper;
import app.download.DownloadRegistry;
import app.download.DownloadTask;

/**
 * One callback class that dispatches on kind: 17 is the X5 web view's download listener (value:
 * the main activity), 18 and 19 take the answer to a page's permission request (value: the chrome
 * client), 20 holds a download's listener, 21 is the download service (value: its starter) and 23
 * runs tasks off the main thread.
 */
public final class CallbackTask implements DownloadListener {
    public final int kind;
    public final Object value;
    /** The answer given to setResult. */
    public boolean granted;

    public CallbackTask(int kind) {
        this(kind, null);
    }

    public CallbackTask(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        // Only the url is passed on; the user agent, disposition, MIME type and length are
        // dropped.
        AppHelper.getHelper().dispatch(new DispatchTask(this, 2, url));
    }

    public void setResult(boolean granted) {
        this.granted = granted;
    }

    /** Runs the task on a thread of its own. */
    public void dispatch(Runnable task) {
        new Thread(task).start();
    }

    /** Stops the running download with this id. */
    public void stop(int id) {
        DownloadTask task = DownloadRegistry.list.find(id);
        if (task != null) {
            // -2 is the paused status; this only marks the scheduler. An unknown id is ignored.
            task.scheduler.status = -2;
        }
    }
}
