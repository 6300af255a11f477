/*
 * Runs one of several unrelated actions, chosen by the integer kind given at construction. The
 * types of target and payload depend on that kind, and run casts them to what its branch expects.
 * Kind 1 passes a URL to a browser activity, kinds 4 and 5 answer a web page's permission request,
 * kind 6 announces a saved file and shows a dialog, and kind 8 reports permission check results.
 * Any other unlisted kind calls payload as a Callback with target. Keys, intent actions and log
 * tags come from TextDecodeUtil.decodeLegacy applied to decodeString output, and anything a branch
 * throws leaves run unwrapped through rethrowUnchecked.
 */
package app.state;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.alert.DialogBuilder;
import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.TextDecodeUtil;
import app.callback.Callback;
import app.compat.LifecycleCallback;
import app.compat.PermissionCallback;
import app.compat.ReflectCache;
import app.dialog.AppHelper;
import app.dialog.TaskQueue;
import app.download.ResultHolder;
import app.events.DownloadRequest;
import app.events.EventHolder;
import app.events.EventSink;
import app.font.FontCallback;
import app.handler.AlertDialogParams;
import app.queue.TaskRegistry;
import app.task.TaskRunnable;
import app.ui.DialogClickListener2;
import app.ui.DownloadBridge;
import app.ui.LaterClickListener;
import app.web.WebChromeHandler;
import app.web.WebChromeHandler2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DispatchTask implements Runnable {
    /**
     * Branch selector read by run; 0 to 14 have their own branches and every other value,
     * negatives included, reaches the default Callback branch.
     */
    public final int kind;
    /**
     * Object the branch acts on; its type is fixed by kind, e.g. an Activity for 8, a File for 6,
     * the message String for 7.
     */
    public final Object target;
    /**
     * Second operand whose type also follows kind: the TaskQueue for 0, the URL for 1, the Context
     * for 6 and 7, the Callback for the default branch.
     */
    public final Object payload;

    /**
     * Kind 0 setup: the listener is paired with a new TaskQueue(9, false), and run hands the
     * queue's next result to it.
     */
    public DispatchTask(AnimatorListener listener) {
        this.kind = 0;
        this.target = listener;
        this.payload = new TaskQueue(9, false);
        empty();
    }

    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        empty();
    }

    /**
     * Argument order differs from the three-argument constructor: payload comes before target, so
     * callers must not swap the two objects.
     */
    public DispatchTask(Object payload, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        empty();
    }

    public static String empty() {
        return "";
    }

    // Decodes a Base64 string and takes its second part; returns the input unchanged if that fails.
    public static String decodeString(String text) {
        String result;
        try {
            Executors.defaultThreadFactory();
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            long ms = System.currentTimeMillis();
            String plain = new String(decoded);
            empty();
            ignore("", "");
            String[] parts = plain.split("");
            TimeUnit.values();
            // If the decoded text yields fewer than two parts, this index throws, and like a
            // Base64 error it ends in the catch that returns the original text.
            result = parts[1];
        } catch (Exception e) {
            empty();
            return text;
        }
        empty();
        ignore("\\'", "\\'");
        empty();
        ignore("'", "'");
        // Escaped single quotes become plain ones, e.g. it\'s becomes it's.
        result = result.replace("\\'", "'");
        Locale.getDefault();
        empty();
        System.nanoTime();
        empty();
        ignore("\n", "\n");
        result = result.replace("", "\n");
        Executors.defaultThreadFactory();
        empty();
        Locale.getDefault();
        empty();
        ignore("", "");
        result = result.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        empty();
        return result;
    }

    public static void ignore(String a, String b) {
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    // A null here means the queue had nothing to deliver; the branch then throws
                    // IllegalStateException instead of calling the listener.
                    Result result = ((TaskQueue) payload).next();
                    if (result == null) {
                        empty();
                        Executors.defaultThreadFactory();
                        String msg = TextDecodeUtil.decodeLegacy(decodeString(""));
                        throw new IllegalStateException(msg);
                    }
                    ((AnimatorListener) target).onResult(result);
                    empty();
                    return;
                }
                case 1: {
                    BrowserActivity2 host = (BrowserActivity2) this.target;
                    String url = (String) payload;
                    host.filterAndLoadUrl(url);
                    empty();
                    return;
                }
                case 2: {
                    CallbackTask holder = (CallbackTask) this.target;
                    BrowserActivity2 host = (BrowserActivity2) holder.value;
                    // Only when the_openlink returns false is a kind 10 TaskRunnable wrapping this
                    // task posted to the host's UI handler, so the follow-up runs later on that
                    // handler's thread rather than inline.
                    if (!host.the_openlink(host.host, (String) payload)) {
                        host = (BrowserActivity2) holder.value;
                        TaskRunnable runnable = new TaskRunnable(10, this);
                        host.uiHandler.post(runnable);
                    }
                    empty();
                    return;
                }
                case 3: {
                    DownloadBridge bridge = (DownloadBridge) this.target;
                    BrowserActivity2 host = bridge.owner;
                    // Same pattern as kind 2, but the host comes from the DownloadBridge and the
                    // posted TaskRunnable uses kind 11.
                    if (!host.the_openlink(host.host, (String) payload)) {
                        host = bridge.owner;
                        TaskRunnable runnable = new TaskRunnable(11, this);
                        host.uiHandler.post(runnable);
                    }
                    empty();
                    return;
                }
                case 4: {
                    PermissionRequest request = (PermissionRequest) payload;
                    String[] resources = request.getResources();
                    WebChromeHandler handler = (WebChromeHandler) this.target;
                    int length = resources.length;
                    empty();
                    ignore("", "");
                    String selected = "";
                    // Resources are tested in order and each match overwrites selected, so the
                    // last matching resource decides which permission is asked for.
                    for (int i = 0; i < length; i++) {
                        String res = resources[i];
                        empty();
                        Collections.emptyList();
                        String primaryKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                        if (res.contains(primaryKey)) {
                            empty();
                            ignore("", "");
                            selected = TextDecodeUtil.decodeLegacy(decodeString(""));
                        } else {
                            empty();
                            Collections.emptyList();
                            String secondaryKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                            if (res.contains(secondaryKey)) {
                                empty();
                                ignore("", "");
                                selected = TextDecodeUtil.decodeLegacy(decodeString(""));
                            }
                        }
                        empty();
                        ignore("", "");
                        String tertiaryKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                        // A resource containing the third or fourth key overrides whatever was
                        // chosen just above; one matching none of these keys keeps the earlier
                        // value and the loop moves on.
                        if (!res.contains(tertiaryKey)) {
                            empty();
                            String fallbackKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                            if (!res.contains(fallbackKey)) {
                                continue;
                            }
                        }
                        empty();
                        long now = System.currentTimeMillis();
                        selected = TextDecodeUtil.decodeLegacy(decodeString(""));
                    }
                    // Kind 18 callback bound to the handler; its granted flag is read right after
                    // requestPermissions returns.
                    CallbackTask answer = new CallbackTask(18, handler);
                    // With no match, no app permission is asked for and the page is granted every
                    // resource it requested.
                    if (!"".equals(selected)) {
                        AppHelper.requestPermissions(handler.controller.activity, answer, selected);
                    }
                    // A resource behind a permission is granted only once the app holds it.
                    if ("".equals(selected) || answer.granted) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                    empty();
                    return;
                }
                case 5: {
                    com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                            (com.tencent.smtt.export.external.interfaces.PermissionRequest) payload;
                    // Same selection and grant logic as kind 4, applied to the alternate WebView
                    // permission request type and answered through a kind 19 callback.
                    String[] resources = request.getResources();
                    WebChromeHandler2 handler = (WebChromeHandler2) this.target;
                    int length = resources.length;
                    empty();
                    ignore("", "");
                    String selected = "";
                    for (int i = 0; i < length; i++) {
                        String res = resources[i];
                        empty();
                        Thread.yield();
                        String primaryKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                        if (res.contains(primaryKey)) {
                            empty();
                            long nowMs = System.currentTimeMillis();
                            selected = TextDecodeUtil.decodeLegacy(decodeString(""));
                        } else {
                            empty();
                            SystemClock.elapsedRealtime();
                            String secondaryKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                            if (res.contains(secondaryKey)) {
                                empty();
                                long nowMs = System.currentTimeMillis();
                                selected = TextDecodeUtil.decodeLegacy(decodeString(""));
                            }
                        }
                        empty();
                        ignore("", "");
                        String tertiaryKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                        if (!res.contains(tertiaryKey)) {
                            empty();
                            SystemClock.elapsedRealtime();
                            String fallbackKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                            if (!res.contains(fallbackKey)) {
                                continue;
                            }
                        }
                        empty();
                        Resources.getSystem();
                        selected = TextDecodeUtil.decodeLegacy(decodeString(""));
                    }
                    CallbackTask answer = new CallbackTask(19, handler);
                    if (!"".equals(selected)) {
                        AppHelper.requestPermissions(handler.controller.activity, answer, selected);
                    }
                    if ("".equals(selected) || answer.granted) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                    empty();
                    return;
                }
                case 6: {
                    File file = (File) this.target;
                    // The file path is parsed as a Uri and broadcast under the decoded intent
                    // action before the dialog is built.
                    Uri uri = Uri.parse(file.getAbsolutePath());
                    empty();
                    ignore("", "");
                    String intentName = TextDecodeUtil.decodeLegacy(decodeString(""));
                    Intent intent = new Intent(intentName, uri);
                    Context ctx = (Context) payload;
                    ctx.sendBroadcast(intent);
                    DialogBuilder builder = new DialogBuilder(ctx);
                    AlertDialogParams p = builder.params;
                    p.title = p.context.getText(R.string.tip_title);
                    String message = ctx.getString(R.string.file_saved_message);
                    p.message = String.format(message, file);
                    // The positive slot carries the cancel label and only dismisses; the negative
                    // slot carries the confirm label and passes this task to LaterClickListener(1,
                    // ...).
                    DialogClickListener2 dismissListener = new DialogClickListener2(5);
                    p.positiveButtonText = p.context.getText(R.string.dialog_cancle);
                    p.positiveButtonListener = dismissListener;
                    LaterClickListener openFileListener = new LaterClickListener(1, this);
                    p.negativeButtonText = p.context.getText(R.string.dialog_confirm);
                    p.negativeButtonListener = openFileListener;
                    Dialog dialog = builder.create();
                    // Not cancelable, so a back press or outside tap cannot dismiss it; the user
                    // has to pick a button.
                    dialog.setCancelable(false);
                    dialog.show();
                    empty();
                    return;
                }
                case 7: {
                    String msg = (String) this.target;
                    // target is the message text and payload the Context.
                    Toast toast = Toast.makeText((Context) payload, msg, Toast.LENGTH_LONG);
                    toast.show();
                    empty();
                    return;
                }
                case 8: {
                    String[] permissions = (String[]) payload;
                    // Reports the current grant state instead of prompting: results[i] is
                    // PackageManager's PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for
                    // permissions[i], e.g. two permissions where only the first is held give {0,
                    // -1}.
                    int[] results = new int[permissions.length];
                    Activity activity = (Activity) this.target;
                    PackageManager pm = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int n = permissions.length;
                    for (int i = 0; i < n; i++) {
                        String perm = permissions[i];
                        results[i] = pm.checkPermission(perm, packageName);
                    }
                    // The activity must implement PermissionCallback, otherwise the cast throws;
                    // results are delivered under request code 1.
                    PermissionCallback callback = (PermissionCallback) activity;
                    callback.onRequestPermissionsResult(1, permissions, results);
                    empty();
                    return;
                }
                case 9: {
                    LifecycleCallback lc = (LifecycleCallback) payload;
                    lc.activity = this.target;
                    empty();
                    return;
                }
                case 10: {
                    Application app = (Application) payload;
                    LifecycleCallback callback = (LifecycleCallback) this.target;
                    // Removes the callback from the application so it stops receiving activity
                    // lifecycle events.
                    app.unregisterActivityLifecycleCallbacks(callback);
                    empty();
                    return;
                }
                case 11: {
                    try {
                        Method m = ReflectCache.fastMethod;
                        Object host = this.target;
                        Object extra = payload;
                        // payload is the receiver of the reflective call and target its first
                        // argument; the cached three-argument fastMethod is preferred, else
                        // fallbackMethod is called with only host and false.
                        if (m != null) {
                            empty();
                            Runtime.getRuntime();
                            Object[] args = {host, Boolean.FALSE,
                                    TextDecodeUtil.decodeLegacy(decodeString(""))};
                            Executors.defaultThreadFactory();
                            m.invoke(extra, args);
                        } else {
                            Method fallback = ReflectCache.fallbackMethod;
                            Object[] args = {host, Boolean.FALSE};
                            Collections.emptyList();
                            fallback.invoke(extra, args);
                        }
                    } catch (RuntimeException e) {
                        // Only a plain RuntimeException with a matching message is passed on
                        if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                            String message = e.getMessage();
                            empty();
                            System.currentTimeMillis();
                            // A matching prefix rethrows the exception; any other RuntimeException
                            // is swallowed and the branch returns normally.
                            if (message.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))) {
                                throw e;
                            }
                        }
                    } catch (Throwable t) {
                        // Exceptions raised inside the invoked method arrive wrapped in
                        // InvocationTargetException, which is not a RuntimeException, so they land
                        // here and are logged rather than rethrown.
                        empty();
                        TimeUnit.values();
                        String tag = TextDecodeUtil.decodeLegacy(decodeString(""));
                        empty();
                        ignore("", "");
                        String marker = TextDecodeUtil.decodeLegacy(decodeString(""));
                        Log.e(tag, marker, t);
                    }
                    empty();
                    return;
                }
                case 12: {
                    TaskRegistry registry = (TaskRegistry) this.target;
                    kotlinx.coroutines.scheduling.h_2 task = (kotlinx.coroutines.scheduling.h_2) payload;
                    empty();
                    ignore("", "");
                    String key = TextDecodeUtil.decodeLegacy(decodeString(""));
                    // A miss is read again while holding the monitor of the interned key string;
                    // if the list is still null, the task is not enqueued.
                    LinkedList list = registry.taskMap.get(key);
                    if (list == null) {
                        synchronized (key.intern()) {
                            list = registry.taskMap.get(key);
                        }
                    }
                    if (list != null) {
                        TaskRegistry.enqueue(list, task);
                    }
                    empty();
                    return;
                }
                case 13: {
                    EventHolder eh = (EventHolder) this.target;
                    EventSink sink = (EventSink) eh.owner.sink;
                    DownloadRequest request = (DownloadRequest) payload;
                    // The request is dispatched before its id leaves the holder's events; boxing
                    // the id makes remove match by value rather than by index.
                    sink.dispatch(request);
                    eh.events.remove(Integer.valueOf(request.id));
                    empty();
                    return;
                }
                case 14: {
                    FontCallback callback = (FontCallback) ((ResultHolder) payload).callback;
                    // A ResultHolder without a callback is skipped; otherwise the Typeface in
                    // target is passed to it.
                    if (callback != null) {
                        Typeface tf = (Typeface) this.target;
                        callback.apply(tf);
                    }
                    empty();
                    return;
                }
                default: {
                    ((Callback) payload).call(this.target);
                    empty();
                    return;
                }
            }
        } catch (Throwable t) {
            // Whatever a branch throws, including checked exceptions from reflection, leaves run
            // as the same object rather than wrapped.
            throw rethrowUnchecked(t);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T lets the compiler accept a checked throwable here; at runtime the cast is
        // erased and the original object is thrown before any return.
        throw (T) thrown;
    }
}
