/*
 * Keeps a FIFO of download requests for one download task and turns each request into a scheduling
 * step or a UI update. assign queues a request and hands this worker to the shared ClientHolder,
 * either by calling dispatch directly or by posting a message to its handler. runNext takes the
 * head request and acts on its type: it re-queues an unwrapped inner request, shows progress in
 * the host's title text, or opens the finished file and shows a toast. notifyState detaches the
 * task once a final status arrives, and later assign calls then return early. runNext expects a
 * non-empty queue, so each call must follow a queued request.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.TextDecodeUtil;
import app.dialog.AppHelper;
import app.handler.AppConfig;
import app.prefs.AppPrefs;
import app.request.DownloadRequest;
import app.request.ProgressRequest;
import app.state.CallbackTask;
import app.task.TaskRunnable;
import app.ui.ActionClickListener2;
import app.util.StringUtils;

public final class DownloadWorker {

    /**
     * The current task. Null means the worker is detached: assign then returns at once and runNext
     * throws after dequeuing.
     */
    public DownloadTask task;
    /**
     * Raw queue that holds only DownloadRequest objects. assign offers to it, runNext polls from
     * it and notifyState peeks at it.
     */
    public LinkedBlockingQueue queue;
    /**
     * Flushed before an unwrapped or fallback request is assigned again.
     */
    public DownloadScheduler scheduler;

    /**
     * Returns a fixed string. Every call in this class discards the result, so these calls never
     * change control flow.
     */
    public static String marker() {
        return "wvxe4hdrmx35c";
    }

    public static void ignoreLog(String first, String second) {
        // does nothing
    }

    // Base64-decodes the text and keeps the part after the separator, unescaping quotes and line breaks.
    public static String decodeText(String text) {
        String encoded;
        try {
            Thread.currentThread();
            // Base64.DEFAULT input. A malformed string throws, and the catch below returns the
            // input unchanged.
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            VelocityTracker.obtain();
            marker();
            Thread.currentThread();
            // Without the separator, parts has one element and parts[1] throws, so such text is
            // also returned as it was.
            String[] parts = new String(data).split("ff\u0109");
            SystemClock.uptimeMillis();
            encoded = parts[1];
        } catch (Exception e) {
            marker();
            // Any failure gives back the original text instead of raising, so callers cannot tell
            // decoded output from passthrough.
            return text;
        }
        Looper.getMainLooper();
        marker();
        ignoreLog("\\'", "\\'");
        marker();
        Looper.getMainLooper();
        // The replacements handle two-character escape sequences in order: quote, then newline,
        // then carriage return. For example "it\'s\n" becomes "it's" followed by a real line
        // break.
        encoded = encoded.replace("\\'", "'");
        Runtime.getRuntime();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        Parcel.obtain();
        encoded = encoded.replace("\\n", "\n");
        Parcel.obtain();
        marker();
        ignoreLog("\\r", "\\r");
        marker();
        ignoreLog("", "");
        // Escaped carriage returns are dropped, not turned into real ones.
        encoded = encoded.replace("\\r", "");
        Thread.yield();
        marker();
        return encoded;
    }

    public final void assign(DownloadRequest request) {
        // With no task the request is silently dropped.
        DownloadTask task = this.task;
        if (task == null) {
            marker();
            return;
        }
        CallbackTask callback = task.callback;
        if (callback == null) {
            // Without a callback the request is not queued; only its type is checked, which may
            // detach the task.
            notifyState(request.getType());
        }
 else {
            // The request is queued before scheduling, so runNext, when it later runs, finds it at
            // the head.
            queue.offer(request);
            ClientHolder holder = Dispatchers.holder;
            // The hand-off below runs only when ClientHolder.reserve rejects this worker.
            if (!ClientHolder.reserve(this)) {
                // With no active clients, workers left in holder.pending are flushed first, each
                // as a what=1 message. The isEmpty check is repeated inside the lock because
                // another thread may empty the list between the first check and locking.
                if (ClientHolder.activeCount <= 0 && !holder.pending.isEmpty()) {
                    Object lock = holder.lock;
                    synchronized (lock) {
                        if (!holder.pending.isEmpty()) {
                            for (DownloadWorker worker : holder.pending) {
                                Handler handler = holder.handler;
                                Message message = handler.obtainMessage(1, worker);
                                handler.sendMessage(message);
                            }
                        }
                        // The list is cleared inside the lock, so no worker is posted twice.
                        holder.pending.clear();
                    }
                }
                // A positive activeCount means a direct dispatch; otherwise this worker goes
                // through the handler with what=1, like the flushed pending workers.
                if (ClientHolder.activeCount > 0) {
                    holder.dispatch(this);
                }
 else {
                    Handler handler = holder.handler;
                    Message message = handler.obtainMessage(1, this);
                    handler.sendMessage(message);
                }
            }
        }
        marker();
    }

    public final void notifyState(int state) {
        // Only statuses that AppConfig treats as final have any effect.
        if (AppConfig.isFinalStatus(state)) {
            // Leftover requests are logged with this worker, the head URL, the queue size and the
            // head type, but they stay queued.
            if (!this.queue.isEmpty()) {
                DownloadRequest head = (DownloadRequest) this.queue.peek();
                String url = head.url;
                final Object[] array = new Object[4];
                array[0] = this;
                array[1] = url;
                array[2] = this.queue.size();
                array[3] = head.getType();
                marker();
                ignoreLog("YmTEkWZmxIl4YXRqeElmSG5HUEVnM1JvWlNCdFpYTnpaVzVuWlhKYkpYTmRLSGRwZEdnZ2FXUmJKV1JkS1NCb1lYTWdZV3h5WldGa2VTQmhZMk52YlhCc2FYTm9aV1FnWVd4c0lHaHBjeUJxYjJJc0lHSjFkQ0IwYUdWeVpTQnpkR2xzYkNCaGNtVWdjMjl0WlNCdFpYTnpZV2RsY3lCcGJpQndZWEpqWld3Z2NYVmxkV1ZiSldSZElIRjFaWFZsTFhSdmNDMXpkR0YwZFhOYkpXUmR4NXhqeElOaHc3bkVodz09ZmbEiceaZMST", "YmTEkWZmxIl4YXRqeElmSG5HUEVnM1JvWlNCdFpYTnpaVzVuWlhKYkpYTmRLSGRwZEdnZ2FXUmJKV1JkS1NCb1lYTWdZV3h5WldGa2VTQmhZMk52YlhCc2FYTm9aV1FnWVd4c0lHaHBjeUJxYjJJc0lHSjFkQ0IwYUdWeVpTQnpkR2xzYkNCaGNtVWdjMjl0WlNCdFpYTnpZV2RsY3lCcGJpQndZWEpqWld3Z2NYVmxkV1ZiSldSZElIRjFaWFZsTFhSdmNDMXpkR0YwZFhOYkpXUmR4NXhqeElOaHc3bkVodz09ZmbEiceaZMST");
                AppConfig.log(this, TextDecodeUtil.decodeLegacy(decodeText("YmTEkWZmxIl4YXRqeElmSG5HUEVnM1JvWlNCdFpYTnpaVzVuWlhKYkpYTmRLSGRwZEdnZ2FXUmJKV1JkS1NCb1lYTWdZV3h5WldGa2VTQmhZMk52YlhCc2FYTm9aV1FnWVd4c0lHaHBjeUJxYjJJc0lHSjFkQ0IwYUdWeVpTQnpkR2xzYkNCaGNtVWdjMjl0WlNCdFpYTnpZV2RsY3lCcGJpQndZWEpqWld3Z2NYVmxkV1ZiSldSZElIRjFaWFZsTFhSdmNDMXpkR0YwZFhOYkpXUmR4NXhqeElOaHc3bkVodz09ZmbEiceaZMST")), array);
            }
            // Detaching here makes later assign calls no-ops and sends runNext to its throwing
            // branch.
            this.task = null;
        }
        marker();
    }

    public final void runNext() {
        // poll returns null on an empty queue, and getType would then fail, so a queued request is
        // a precondition.
        DownloadRequest entry = (DownloadRequest) this.queue.poll();
        byte type = entry.getType();
        final DownloadTask target = this.task;
        if (target != null) {
            CallbackTask callback = target.callback;
            // The callback is read before notifyState may clear this.task, and the local target
            // keeps the task usable for the rest of this call.
            this.notifyState(type);
            if (callback != null) {
                // Type 4 wraps another request. The inner request goes back through assign after
                // the scheduler is flushed.
                if (type == 4) {
                    try {
                        final DownloadRequest download = ((ProgressRequest) entry).request;
                        this.scheduler.flush();
                        this.assign(download);
                    }
 catch (Throwable t) {
                        // Any failure while unwrapping or flushing is turned into a fallback
                        // request, the error snapshot of the task's scheduler.
                        final DownloadRequest fallback = target.scheduler.errorSnapshot(t);
                        this.scheduler.flush();
                        this.assign(fallback);
                    }
                }
 else {
                    // callback.value must be an ActionClickListener2, or the cast throws.
                    final ActionClickListener2 listener = (ActionClickListener2) callback.value;
                    switch (type) {
                        case -3: {
                            // Type -3 handles completion: it posts TaskRunnable 7 to the UI
                            // thread, opens the file if a path resolves, then shows a toast.
                            listener.host.runOnUiThread(new TaskRunnable(7, callback));
                            BrowserActivity2 root = listener.host;
                            BrowserActivity2 host = root.host;
                            String path = target.path;
                            final boolean appendName = target.pathIsDir;
                            final String name = target.fileName;
                            String currentPath = null;
                            String filePath;
                            // Path rules: no path gives null; a directory path joins the file
                            // name, or gives null without one; otherwise the path is used as is.
                            // For example, directory "/sdcard/Download" with "a.zip" gives the
                            // joined path.
                            if (path != null) {
                                filePath = path;
                                if (appendName) {
                                    if (name != null) {
                                        filePath = StringUtils.joinPath(path, name);
                                    }
 else {
                                        filePath = null;
                                    }
                                }
                            }
 else {
                                filePath = null;
                            }
                            if (filePath != null) {
                                // The file is opened through the activity's own host field, while
                                // the toast below uses root.
                                AppPrefs.openFile(host, new File(filePath));
                            }
                            String message = root.getString(R.string.download_complete);
                            path = target.path;
                            boolean appendName2 = target.pathIsDir;
                            final String name2 = target.fileName;
                            // The same rules are applied again for the toast text, so currentPath
                            // stays null when no path resolves.
                            if (path != null) {
                                if (appendName2) {
                                    if (name2 != null) {
                                        currentPath = StringUtils.joinPath(path, name2);
                                    }
                                }
 else {
                                    currentPath = path;
                                }
                            }
                            AppHelper.showToast(root, String.format(message, currentPath));
                            break;
                        }
                        // Types 1 and -2 are handled the same way.
                        case 1: {
                            entry.getProgress();
                            entry.finish();
                            break;
                        }
                        case -1: {
                            entry.pause();
                            break;
                        }
                        case 3: {
                            // Type 3 shows progress. For example, progress 512000 with a total of
                            // 1024000 gives 512000*100/1024000 = 50, formatted with the decoded
                            // pattern and then "%".
                            int progress = entry.getProgress();
                            long max = target.scheduler.total;
                            int adjustedMax;
                            // The total is clamped to the int range, so larger totals show as
                            // Integer.MAX_VALUE bytes.
                            if (max > Integer.MAX_VALUE) {
                                adjustedMax = Integer.MAX_VALUE;
                            }
 else {
                                adjustedMax = (int) max;
                            }
                            long current = progress;
                            String currentLabel = AppHelper.formatSize(current);
                            marker();
                            long total = adjustedMax;
                            String summary = currentLabel + "/" + AppHelper.formatSize(total);
                            String percent;
                            // A total of zero or less skips the division, which would otherwise
                            // divide by zero, and uses a fixed decoded label instead.
                            if (adjustedMax > 0) {
                                marker();
                                Thread.currentThread();
                                String pattern = TextDecodeUtil.decodeLegacy(decodeText("ZcO8xIlmZsSJdzd6RHZNU1R4NXhqeElNakxqQXd4NXhqeElQSG1tTEVrdz09ZmbEiWRixIs="));
                                // The long division truncates before formatting, so 999 of 1000
                                // bytes shows as 99.
                                String formatted = new DecimalFormat(pattern).format(current * 100L / total);
                                marker();
                                Calendar.getInstance();
                                percent = formatted + "%";
                            }
 else {
                                marker();
                                ignoreLog("w7xixItmZsSJeDViRnE4U1Z4NXhqeElNd0xqQXdKY2VjWThTRHc3cGl4SUU9ZmbEiWbDucSN", "w7xixItmZsSJeDViRnE4U1Z4NXhqeElNd0xqQXdKY2VjWThTRHc3cGl4SUU9ZmbEiWbDucSN");
                                percent = TextDecodeUtil.decodeLegacy(decodeText("w7xixItmZsSJeDViRnE4U1Z4NXhqeElNd0xqQXdKY2VjWThTRHc3cGl4SUU9ZmbEiWbDucSN"));
                            }
                            TextView view = listener.host.titleText;
                            String taskName = target.fileName;
                            marker();
                            ignoreLog("\n", "\n");
                            // Speed comes from kilobytes times 1024 so that formatSize receives
                            // bytes. The title becomes the file name, a line break, then the
                            // progress string filled with the summary, the percent and the speed.
                            view.setText(taskName + "\n" + String.format(listener.host.getString(R.string.download_progress), summary, percent, AppHelper.formatSize(target.scheduler.speedMeter.kilobytes * 1024L)));
                            break;
                        }
                        case -2: {
                            entry.getProgress();
                            entry.finish();
                            break;
                        }
                        // Type 2 calls prepare, reset and finish on the entry in that order.
                        case 2: {
                            entry.prepare();
                            entry.reset();
                            entry.finish();
                            break;
                        }
                        case 5: {
                            entry.pause();
                            entry.resume();
                            entry.getProgress();
                            break;
                        }
                    }
                }
            }
            // Every type, including ones not matched by the switch, returns here when a task is
            // attached.
            marker();
            return;
        }
        // With no task the polled entry is already gone, so the size reported is the count left
        // after removal.
        int size = this.queue.size();
        marker();
        ignoreLog("7p+IZMSNZmbEiVpHYkVnOGVjWThTRFkyRnVYQ2QwSUdoaGJtUnZkbVZ5SUhSb1pTQnRaWE56WVdkbExDQnVieUJ0WVhOMFpYSWdkRzhnY21WalpXbDJaU0IwYUdseklHMWxjM05oWjJVb2MzUmhkSFZ6VzhlY1k4U0Rac081eElNPWZmxIllZMSP", "7p+IZMSNZmbEiVpHYkVnOGVjWThTRFkyRnVYQ2QwSUdoaGJtUnZkbVZ5SUhSb1pTQnRaWE56WVdkbExDQnVieUJ0WVhOMFpYSWdkRzhnY21WalpXbDJaU0IwYUdseklHMWxjM05oWjJVb2MzUmhkSFZ6VzhlY1k4U0Rac081eElNPWZmxIllZMSP");
        String prefix = TextDecodeUtil.decodeLegacy(decodeText("7p+IZMSNZmbEiVpHYkVnOGVjWThTRFkyRnVYQ2QwSUdoaGJtUnZkbVZ5SUhSb1pTQnRaWE56WVdkbExDQnVieUJ0WVhOMFpYSWdkRzhnY21WalpXbDJaU0IwYUdseklHMWxjM05oWjJVb2MzUmhkSFZ6VzhlY1k4U0Rac081eElNPWZmxIllZMSP"));
        StringBuilder builder = new StringBuilder(prefix).append(type);
        marker();
        Parcel.obtain();
        builder.append(TextDecodeUtil.decodeLegacy(decodeText("x5RjxI9mZsSJeDVUdW40akVoY2VjWThTRFhTa2djMmw2WlZ2SG5HUEVnOGVhN3ArSXhJVT1mZsSJx5pmxJE="))).append(size);
        marker();
        String message = builder.append("]").toString();
        // The message is made of a decoded prefix, the type, a decoded middle part, the size and a
        // closing "]".
        throw new IllegalArgumentException(message);
    }

    @Override
    public final String toString() {
        // A detached worker reports state -1. For example, the result reads "-1:" followed by
        // Object.toString output.
        DownloadTask task = this.task;
        int n;
        if (task == null) {
            n = -1;
        }
 else {
            n = task.getState();
        }
        String base = super.toString();
        marker();
        String result = n + ":" + base;
        marker();
        return result;
    }
}
