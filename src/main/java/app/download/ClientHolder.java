/*
 * Moves download state changes onto the main thread. reserve runs a worker at once when the caller
 * is already on the main thread. Otherwise dispatch queues the worker and posts message 2 after
 * activeCount ms. The handler then drains every queued worker and runs each one's next step, so
 * several dispatches within the delay are handled in one pass. Message 1 instead runs just the
 * worker carried in its obj.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Hands the states of downloads to their listeners on the main thread. */
public final class ClientHolder {
    /** The pool downloads are launched and fetched on. */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /** When above 0, states are gathered and handed over together every activeCount ms. */
    public static int activeCount = 0;
    public final LinkedBlockingQueue<DownloadWorker> pending = new LinkedBlockingQueue<>();
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            ((DownloadWorker) message.obj).runNext();
        } else {
            List<DownloadWorker> workers = new ArrayList<>();
            synchronized (lock) {
                // The lock is the one dispatch offers under, so a batch is taken without
                // overlapping an offer.
                pending.drainTo(workers);
            }
            for (DownloadWorker worker : workers) {
                worker.runNext();
            }
        }
        return true;
    });

    /** On the main thread the worker's next state is handed over at once. */
    public static boolean reserve(DownloadWorker worker) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the caller gets false, so it can dispatch instead.
            return false;
        }
        worker.runNext();
        return true;
    }

    public void dispatch(DownloadWorker worker) {
        synchronized (lock) {
            pending.offer(worker);
        }
        // With activeCount 0 the message goes out with no delay. Each dispatch sends its own
        // message, and a later one may find the queue already drained and run nothing.
        handler.sendEmptyMessageDelayed(2, activeCount);
    }
}
