/*
 * Packs many unrelated deferred actions into one Runnable. The int type chosen at construction
 * selects a branch of run, and each branch casts payload to the object it acts on. The branches
 * include finishing a pull-to-refresh layout, stepping an auto-scroll animation one frame at a
 * time, draining an idle cleaner, dispatching process pause and stop, decoding a QR code from a
 * saved photo, and launching a queued download. Some branches re-post this same instance or delay
 * work through the views they touch, so one instance may run many times. The static decodeText
 * turns Base64-packed strings into the text used for log messages, error messages and a decode
 * hint.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.TextDecodeUtil;
import app.browser.ui.activity.HostActivity;
import app.dialog.AppHelper;
import app.download.DownloadQueue;
import app.download.DownloadRegistry;
import app.download.DownloadScheduler;
import app.download.DownloadStarter;
import app.download.DownloadTask;
import app.download.Downloader;
import app.download.EventSink;
import app.download.ServiceProxy;
import app.graphics.AnimatedDrawableContainer;
import app.handler.AppConfig;
import app.handler.ComponentHost;
import app.holder.ResultHolder;
import app.net.IdleCleaner;
import app.net.TaskList;
import app.scan.BitmapSource;
import app.scroll.AutoScroller;
import app.scroll.ListScroller;
import app.scroll.ScrollRamp;
import app.snapshot.Snapshot;
import app.state.CallbackTask;
import app.state.DispatchTask;
import app.ui.ActionClickListener2;
import app.ui.DownloadBridge;
import app.ui.RefreshHandler;
import app.util.StringUtils;
import app.view.ViewPoster;
import app.widget.DropDownList;
import app.widget.MenuPresenter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.Executors;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run, and for 16 also adds a rule to equals. The second constructor
     * fixes it at 17, which no case names, so that instance runs the default branch.
     */
    public final int type;
    /**
     * Target of the chosen branch. Each case casts it to its own type, so pairing a type with the
     * wrong payload fails with ClassCastException when run.
     */
    public final Object payload;

    public TaskRunnable(int type, Object payload) {
        this.type = type;
        this.payload = payload;
        getTag();
    }

    /**
     * Wraps a ResultHolder under type 17 and does not store the int argument.
     */
    public TaskRunnable(ResultHolder holder, int ignored) {
        this.type = 17;
        this.payload = holder;
        getTag();
    }

    public static String getTag() {
        return "h6w4d2ohgectge80l5rnxpu";
    }

    // Base64-decodes the input, keeps the second delimited segment and unescapes it
    public static String decodeText(String str) {
        // Any exception returns the input unchanged, with no unescaping. Invalid Base64 is one
        // cause; another is a decoded string with no second segment, where split yields one
        // element and index 1 throws. The bytes become a String in the platform default charset.
        String result;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            result = new String(bytes);
            getTag();
            Thread.yield();
            String[] split = result.split("\u01d8\u016b\u0113");
            VelocityTracker.obtain();
            result = split[1];
        } catch (Exception e) {
            getTag();
            return str;
        }
        Parcel.obtain();
        getTag();
        trace("\\'", "\\'");
        getTag();
        // All three replacements run only on the extracted segment: backslash-quote becomes a
        // quote, a literal backslash-n becomes a newline, and backslash-r is dropped. For example
        // the segment It\'s\r\nok becomes It's, then a newline, then ok.
        result = result.replace("\\'", "'");
        Collections.emptySet();
        getTag();
        getTag();
        Runtime.getRuntime();
        result = result.replace("\\n", "\n");
        System.currentTimeMillis();
        getTag();
        trace("\\r", "\\r");
        getTag();
        trace("", "");
        result = result.replace("\\r", "");
        SystemClock.uptimeMillis();
        getTag();
        return result;
    }

    public static void trace(String s, String s2) {
    }

    /**
     * For type 16 this runnable also equals its own DownloadScheduler payload. A miss falls
     * through to the default branch, which repeats the identity check. Every other type uses
     * identity only.
     */
    @Override
    public boolean equals(Object o) {
        switch (type) {
            case 16:
                if (super.equals(o)) {
                    return true;
                }
                if (o == (DownloadScheduler) payload) {
                    return true;
                }
            default:
                return super.equals(o);
        }
    }

    /**
     * Every case returns except type 2, which breaks; types with no case, including 17, reach
     * default.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // Marks the refresh finished, then collapses it through complete() unless a finger
                // is still down and the layout is in auto mode. In that case only the status
                // changes.
                final PtrClassicFrameLayout layout = (PtrClassicFrameLayout) payload;
                layout.status = PtrClassicFrameLayout.STATUS_COMPLETE;
                if (!layout.indicator.pressed || !layout.isAutoMode())
                    layout.complete();
                getTag();
                return;
            }
            case 1: {
                final AutoScroller autoScroller = (AutoScroller) payload;
                // Does nothing unless animating. The frame loop ends when this runnable is not
                // posted again.
                if (autoScroller.animating) {
                    final ScrollRamp ramp = autoScroller.scroller;
                    // A pending reset restarts the ramp at the current frame time with no stop
                    // time, so the stop test below treats the ramp as still running.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        final long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        ramp.startTime = currentAnimationTimeMillis;
                        ramp.stopTime = -1L;
                        ramp.lastTime = currentAnimationTimeMillis;
                        ramp.stopValue = 0.5f;
                    }
                    // Continues while shouldAnimate agrees and either the ramp has no stop time
                    // (zero or below) or the ramp-down window after stopTime has not yet passed.
                    // Otherwise animating is cleared and the loop ends.
                    if ((ramp.stopTime <= 0L || AnimationUtils.currentAnimationTimeMillis() <= ramp.stopTime + ramp.rampDownDuration) && autoScroller.shouldAnimate()) {
                        // Runs once per session: a synthetic ACTION_CANCEL at the current uptime
                        // makes the target drop any touch gesture it was tracking before the list
                        // moves. The event is recycled after use.
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false;
                            final long uptimeMillis = SystemClock.uptimeMillis();
                            final MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            autoScroller.target.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // lastTime is zero only if the ramp was never started, since the reset
                        // above stores the current time there. No elapsed time can be computed
                        // then, so the frame throws.
                        if (ramp.lastTime == 0L) {
                            getTag();
                            trace("ZGbEi8eYxavEk3hhdGp4SkhIbkdQRWcwTmhibTV2ZENCamIyMXdkWFJsSUhOamNtOXNiQ0JrWld4MFlTQmlaV1p2Y21VZ1kyRnNiR2x1WnlCemRHRnlkQ2dweDV4anhJTmt4NXJFa1E9PceYxavEk2LDusSN",
                                    "ZGbEi8eYxavEk3hhdGp4SkhIbkdQRWcwTmhibTV2ZENCamIyMXdkWFJsSUhOamNtOXNiQ0JrWld4MFlTQmlaV1p2Y21VZ1kyRnNiR2x1WnlCemRHRnlkQ2dweDV4anhJTmt4NXJFa1E9PceYxavEk2LDusSN");
                            throw new RuntimeException(
                                    TextDecodeUtil.decodeLegacy(decodeText("ZGbEi8eYxavEk3hhdGp4SkhIbkdQRWcwTmhibTV2ZENCamIyMXdkWFJsSUhOamNtOXNiQ0JrWld4MFlTQmlaV1p2Y21VZ1kyRnNiR2x1WnlCemRHRnlkQ2dweDV4anhJTmt4NXJFa1E9PceYxavEk2LDusSN")));
                        }
                        final long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                        final float rampValue = ramp.valueAt(currentAnimationTimeMillis2);
                        final long elapsed = currentAnimationTimeMillis2 - ramp.lastTime;
                        ramp.lastTime = currentAnimationTimeMillis2;
                        // The factor 4r(1-r) is 0 at r of 0 or 1 and peaks at 1 when r is 0.5.
                        // With r at 0.5, 16 ms elapsed and speed 2, the list scrolls by 32. The
                        // float product is truncated toward zero.
                        ListScroller.scrollBy(autoScroller.list, (int) (elapsed * (-4.0f * rampValue * rampValue + 4.0f * rampValue) * ramp.speed));
                        // Posts this same runnable again for the next animation frame, forming the
                        // loop that the else branch ends.
                        ViewPoster.postOnAnimation(autoScroller.target, this);
                    } else {
                        autoScroller.animating = false;
                    }
                }
                getTag();
                return;
            }
            case 2:
                // Keeps cleaning until the cleaner reports -1, waiting the returned nanoseconds in between
                long waitNanos;
                // A return of zero loops straight into another cleanup with no wait.
                while ((waitNanos = ((IdleCleaner) payload).cleanup(System.nanoTime())) != -1L) {
                    if (waitNanos > 0L) {
                        // Object.wait takes milliseconds plus a nanosecond remainder below one
                        // million, so 2,500,000 ns becomes wait(2, 500000). The monitor must be
                        // held to call wait, hence the synchronized block. An interrupt only
                        // restarts the loop.
                        final long waitMillis = waitNanos / 1000000L;
                        final long wholeMillisNanos = waitMillis * 1000000L;
                        synchronized (payload) {
                            try {
                                payload.wait(waitMillis, (int) (waitNanos - wholeMillisNanos));
                                continue;
                            } catch (InterruptedException ex) {
                                continue;
                            }
                        }
                    }
                }
                getTag();
                break;
            case 3: {
                try {
                    // An IllegalStateException is swallowed only when its message equals the
                    // decoded text below; any other message, including null, is rethrown.
                    androidx.activity.h_2.d(((ComponentHost) payload));
                } catch (IllegalStateException exception) {
                    final String message = exception.getMessage();
                    getTag();
                    trace("ZO6fiMSJx5jFq8STeDVqRHVzU1B4NXhqeElORFlXNGdibTkwSUhCbGNtWnZjbTBnZEdocGN5QmhZM1JwYjI0Z1lXWjBaWElnYjI1VFlYWmxTVzV6ZEdGdVkyVlRkR0YwWmNlY1k4U0R3N2xqeEk4PceYxavEk+6fiMeYxIs=",
                            "ZO6fiMSJx5jFq8STeDVqRHVzU1B4NXhqeElORFlXNGdibTkwSUhCbGNtWnZjbTBnZEdocGN5QmhZM1JwYjI0Z1lXWjBaWElnYjI1VFlYWmxTVzV6ZEdGdVkyVlRkR0YwWmNlY1k4U0R3N2xqeEk4PceYxavEk+6fiMeYxIs=");
                    if (!TextUtils.equals(message,
                            TextDecodeUtil.decodeLegacy(decodeText("ZO6fiMSJx5jFq8STeDVqRHVzU1B4NXhqeElORFlXNGdibTkwSUhCbGNtWnZjbTBnZEdocGN5QmhZM1JwYjI0Z1lXWjBaWElnYjI1VFlYWmxTVzV6ZEdGdVkyVlRkR0YwWmNlY1k4U0R3N2xqeEk4PceYxavEk+6fiMeYxIs="))))
                        throw exception;
                }
                getTag();
                return;
            }
            case 4:
                ((androidx.fragment.app.FragmentManager) payload).execPendingActions(true);
                getTag();
                return;
            case 5:
                final ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) this.payload;
                // A zero counter means no activity is resumed, or none is started. ON_STOP goes
                // out only once pauseSent is true, so the pause check must run first; the flags
                // record which events were sent.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    lifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    lifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.stopSent = true;
                }
                getTag();
                return;
            case 6:
                final AnimatedDrawableContainer drawable = (AnimatedDrawableContainer) payload;
                // Advances the animation, then invalidates so the drawable is redrawn with the new
                // frame.
                drawable.animate(true);
                drawable.invalidateSelf();
                getTag();
                return;
            case 7: {
                ((ActionClickListener2) ((CallbackTask) payload).value).host.footerView.setVisibility(View.GONE);
                getTag();
                return;
            }
            case 8: {
                final PtrClassicFrameLayout layout = ((RefreshHandler) payload).refreshLayout;
                // delay = loadingMinTime - (now - loadingStartTime). For example, 1000 with 300
                // elapsed re-posts completeTask after 700 ms. At 0 or below, the else branch runs at once.
                final int delay = (int) (layout.loadingMinTime - (System.currentTimeMillis() - layout.loadingStartTime));
                if (delay > 0) {
                    layout.postDelayed(layout.completeTask, delay);
                } else {
                    layout.status = PtrClassicFrameLayout.STATUS_COMPLETE;
                    if (!layout.indicator.pressed || !layout.isAutoMode())
                        layout.complete();
                }
                getTag();
                return;
            }
            case 9: {
                final PtrClassicFrameLayout layout2 = ((RefreshHandler) payload).refreshLayout;
                // Same remaining-time calculation as type 8, applied to this handler's layout.
                final int delay2 = (int) (layout2.loadingMinTime - (System.currentTimeMillis() - layout2.loadingStartTime));
                if (delay2 > 0) {
                    layout2.postDelayed(layout2.completeTask, delay2);
                } else {
                    layout2.status = PtrClassicFrameLayout.STATUS_COMPLETE;
                    if (!layout2.indicator.pressed || !layout2.isAutoMode())
                        layout2.complete();
                }
                getTag();
                return;
            }
            case 10: {
                final Context host = ((BrowserActivity2) ((CallbackTask) ((DispatchTask) payload).target).value).host;
                // Types 10 and 11 show the same refused-download toast and differ only in how they
                // reach the host Context.
                AppHelper.showToast(host, host.getString(R.string.download_refused));
                getTag();
                return;
            }
            case 11: {
                final Context host2 = ((DownloadBridge) ((DispatchTask) payload).target).owner.host;
                AppHelper.showToast(host2, host2.getString(R.string.download_refused));
                getTag();
                return;
            }
            case 12:
                final DropDownList dropDownList = (DropDownList) payload;
                // Clears the stored task reference before refreshing the drawable state.
                dropDownList.pendingTask = null;
                dropDownList.drawableStateChanged();
                getTag();
                return;
            case 13:
                final ActionMenuView menuView = ((Toolbar) payload).mMenuView;
                // Either the menu view or its presenter may be null; the overflow is then not
                // shown.
                if (menuView != null) {
                    final MenuPresenter presenter = menuView.mPresenter;
                    if (presenter != null) {
                        presenter.showOverflow();
                    }
                }
                getTag();
                return;
            case 14: {
                final HostActivity hostActivity = (HostActivity) payload;
                String photo_path = hostActivity.photoPath;

                Result decodeResult = null;
                // A null or empty photo path skips decoding and leaves the result null, so message
                // 102 is sent.
                if (!TextUtils.isEmpty(photo_path)) {
                    final Hashtable hints = new Hashtable();
                    final DecodeHintType hintType = DecodeHintType.CHARACTER_SET;
                    getTag();
                    trace("YceaxIfHmMWrxJNZc081eEkzSG5HUEVnMVZVUmpqSG5HUEVnOGVjdzduRWpRPT3HmMWrxJPDuseWxIk=",
                            "YceaxIfHmMWrxJNZc081eEkzSG5HUEVnMVZVUmpqSG5HUEVnOGVjdzduRWpRPT3HmMWrxJPDuseWxIk=");
                    // The character-set hint passed to the QR reader is the decoded text.
                    hints.put(hintType, TextDecodeUtil.decodeLegacy(
                            decodeText("YceaxIfHmMWrxJNZc081eEkzSG5HUEVnMVZVUmpqSG5HUEVnOGVjdzduRWpRPT3HmMWrxJPDuseWxIk=")));
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image bounds into options, without allocating
                    // pixels, so a sample size can be chosen from outHeight.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photo_path, options);
                    options.inJustDecodeBounds = false;
                    // Aims for about 200 pixels of height. A 1000-pixel photo gives 5, while any
                    // height under 200 truncates to 0, which is raised to 1 (full size).
                    int sampleSize = (int) (options.outHeight / 200.0f);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    final Bitmap bitmap1 = BitmapFactory.decodeFile(photo_path, options);
                    final BitmapSource source = new BitmapSource(bitmap1);
                    final HybridBinarizer binarizer = new HybridBinarizer(source);
                    final BinaryBitmap bitmapData = new BinaryBitmap(binarizer);
                    final QRCodeReader reader = new QRCodeReader();
                    // Not-found, checksum and format errors are only printed, leaving the result
                    // null.
                    try {
                        decodeResult = reader.decode(bitmapData, hints);
                    } catch (NotFoundException notFound) {
                        notFound.printStackTrace();
                    } catch (ChecksumException checksumError) {
                        checksumError.printStackTrace();
                    } catch (FormatException formatError) {
                        formatError.printStackTrace();
                    }
                }
                // The handler gets what 101 with the decoded text as obj on success, or what 102
                // with no obj otherwise.
                if (decodeResult != null) {
                    final Message what = new Message();
                    what.what = 101;
                    what.obj = decodeResult.getText();
                    hostActivity.resultHandler.sendMessage(what);
                } else {
                    final Message what2 = new Message();
                    what2.what = 102;
                    hostActivity.resultHandler.sendMessage(what2);
                }
                getTag();
                return;
            }
            case 15:
                ((DownloadQueue) payload).runNext();
                getTag();
                return;
            case 16: {
                final DownloadScheduler downloadScheduler = (DownloadScheduler) payload;
                done:
                {
                    // Only a scheduler in status 10 goes on. Any other status is logged with the
                    // scheduler's id and status, and no start is made.
                    if (downloadScheduler.status != 10) {
                        final String str = "7p+Ix5zEk8eYxavEk1k4ZVl4SVhIbkdQRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnYm05MElITjBZWEowTENCaVpXTmhkWE5sSUhSb1pTQnZaaUJ6ZEdGMGRYTWdhWE51WENkMElIUnZUR0YxYm1Ob1VHOXZiRG9nSldUSG5HUEVnKzZmaUdURWhRPT3HmMWrxJPHlmPElQ==";

                        getTag();
                        trace(str, str);
                        AppConfig.log(downloadScheduler, TextDecodeUtil.decodeLegacy(decodeText(str)), downloadScheduler.getId(), downloadScheduler.status);
                    } else {
                        final DownloadTask task = downloadScheduler.task;
                        final EventSink eventSink = Downloader.instance.getEventSink();
                        try {
                            // If the event sink already holds the task, nothing is done. The
                            // status is checked again under the scheduler lock because it may have
                            // changed since the unlocked check. Setting 11 inside the lock claims
                            // the scheduler: a later run holding the lock sees 11 and only logs.
                            if (!eventSink.contains(task)) {
                                synchronized (downloadScheduler.lock) {
                                    if (downloadScheduler.status != 10) {
                                        getTag();
                                        Executors.defaultThreadFactory();
                                        final String str2 = "ZseaxIHHmMWrxJN4YXZIbXNTSHg1eGp4SU5JYVdkb0lHTnZibU4xY25KbGJuUWdZMkYxYzJVc0lIUm9hWE1nZEdGemF5QWxaQ0IzYVd4c0lHNXZkQ0J6ZEdGeWRDd2dkR2hsSUhOMFlYUjFjeUJqWVc1Y0ozUWdZWE56YVdkdUlIUnZJSFJ2Um1sc1pVUnZkMjVzYjJGa1UyVnlkbWxqWlN3Z1ltVmpZWFZ6WlNCMGFHVWdjM1JoZEhWeklHbHpibHduZENCMGIweGhkVzVqYUZCdmIydzZJQ1ZreDV4anhJTmhac1NIx5jFq8STx5rHlsSD";

                                        AppConfig.log(downloadScheduler, TextDecodeUtil.decodeLegacy(decodeText(str2)), downloadScheduler.getId(), downloadScheduler.status);
                                        // Leaves the whole done block, skipping registration and
                                        // start.
                                        break done;
                                    }
                                    downloadScheduler.status = 11;
                                }
                                final TaskList taskList = DownloadRegistry.list;
                                // The task joins the shared list before any start attempt, so the
                                // failure paths below can remove it along with an error snapshot.
                                taskList.add(task);
                                final int taskId = task.getId();
                                final String path = task.path;
                                final boolean pathIsDir = task.pathIsDir;
                                final String fileName = task.fileName;
                                String targetPath = null;
                                resolved:
                                {
                                    if (path != null) {
                                        if (pathIsDir) {
                                            if (fileName != null) {
                                                targetPath = StringUtils.joinPath(path, fileName);
                                                break resolved;
                                            }
                                        } else {
                                            targetPath = path;
                                            break resolved;
                                        }
                                    }
                                    targetPath = null;
                                }
                                // When checkCompleted reports true, no start is attempted and the
                                // task stays in the list.
                                if (!AppConfig.checkCompleted(taskId, targetPath, false, true)) {
                                    final CallbackTask proxy = ServiceProxy.instance;
                                    final boolean started = ((DownloadStarter) proxy.value).start(task.url, task.path, task.pathIsDir, task.option);
                                    // A status of -2 seen after start returns is logged, and a
                                    // start that succeeded is then stopped by id.
                                    if (downloadScheduler.status == -2) {
                                        getTag();
                                        Parcel.obtain();
                                        final String str3 = "YseYxIPHmMWrxJN3N3JEdk1TSng1eGp4SU5JYVdkb0lHTnZibU4xY25KbGJuUWdZMkYxYzJVc0lIUm9hWE1nZEdGemF5QWxaQ0IzYVd4c0lHSmxJSEJoZFhObFpDeGlaV05oZFhObElHOW1JSFJvWlNCemRHRjBkWE1nYVhNZ2NHRjFjMlZrTENCemJ5QjBhR1VnY0dGMWMyVWdZV04wYVc5dUlHMTFjM1FnWW1VZ1lYQndiR2xsWk1lY1k4U0RaY2VheElrPceYxavEk8eaZMSF";

                                        AppConfig.log(downloadScheduler, TextDecodeUtil.decodeLegacy(decodeText(str3)), downloadScheduler.getId());
                                        if (started) {
                                            proxy.stop(downloadScheduler.getId());
                                        }
                                    } else if (!started) {
                                        // A failed start whose task is not in the sink builds an
                                        // error snapshot. If items lacks the task, it is released
                                        // and added back so it is present before the remove with
                                        // the snapshot.
                                        if (!eventSink.contains(task)) {
                                            getTag();
                                            Collections.emptyList();
                                            final String str4 = "x5zHmsSFx5jFq8STeDVSa3hJdkhuR1BFZzA5alkzVnlJRlZ1YTI1dmQyNGdSWEp5YjNJc0lIZG9aVzRnY21WeGRXVnpkQ0IwYnlCemRHRnlkQ0J0WVhsaVpTQnpiMjFsSUhCeWIySnNaVzBnYVc0Z1ltbHVaR1Z5TENCdFlYbGlaU0IwYUdVZ2NISnZZMlZ6Y3lCM1lYTWdhMmxzYkdWa0lHbHVJSFZ1Wlhod1pXTjBaV1F1eDV4anhJTmhaTVNMx5jFq8STZcO6xIc=";
                                            final String errorText = TextDecodeUtil.decodeLegacy(decodeText(str4));
                                            final Snapshot snapshot = downloadScheduler.errorSnapshot(new RuntimeException(errorText));
                                            final ArrayList items = taskList.items;
                                            if (items.isEmpty() || !items.contains(task)) {
                                                eventSink.release(task);
                                                taskList.add(task);
                                            }
                                            taskList.remove(task, snapshot);
                                        }
                                    } else {
                                        // A successful start releases the task from the event
                                        // sink.
                                        eventSink.release(task);
                                    }
                                }
                            }
                        } catch (Throwable t2) {
                            // Any Throwable from the steps above is printed, and the task is
                            // removed from the registry with an error snapshot built from it.
                            t2.printStackTrace();
                            DownloadRegistry.list.remove(task, downloadScheduler.errorSnapshot(t2));
                        }
                    }
                }
                getTag();
                return;
            }
            default: {
                final Object held = ((ResultHolder) payload).value;
                getTag();
                return;
            }
        }
    }
}
