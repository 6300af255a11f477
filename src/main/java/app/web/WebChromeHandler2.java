/*
 * Turns X5 WebView chrome events into browser UI through the shared WebViewController. Page
 * alerts, confirms and geolocation prompts become ExitDialogBuilder dialogs whose buttons are
 * ClientHolder or DialogClickListener instances. Progress updates hide the progress bar and reveal
 * the page. Fullscreen video swaps the WebView for a custom view attached to the window's decor
 * view. onShowCustomView stores the view and its callback in the controller and onHideCustomView
 * reads them back, so the two must pair up; a second show while one is active is refused. File
 * choosers hand their callbacks to BrowserActivity2, and global flags in AppConfig and
 * AppBootstrap decide orientation, fullscreen and whether custom views are allowed at all.
 */
package app.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.TextDecodeUtil;
import app.dialog.MessageEvent;
import app.handler.AppConfig;
import app.state.DispatchTask;
import app.ui.DialogClickListener2;
import app.ui.ExitDialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WebChromeHandler2 extends WebChromeClient {
    /**
     * Shared with its creator; this handler both reads and writes its customView,
     * customViewCallback and videoProgressView fields.
     */
    public final WebViewController controller;

    public WebChromeHandler2(WebViewController controller) {
        super();
        this.controller = controller;
        new ArrayList<>();
        getTag();
    }

    public static String getTag() {
        return "vnrstlgeaes1nl79y1zyiuer1me2aigrizyrgu9zjhxd4092";
    }

    // Intentionally does nothing
    public static void markUsed(String s, String value) {
    }

    // Decodes Base64 and takes the part after the first marker; on failure the input is returned unchanged
    public static String decodeString(String encoded) {
        String decodedStr;
        try {
            Locale.getDefault();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Runtime.getRuntime();
            String text = new String(decoded);
            getTag();
            TimeUnit.values();
            // Keeps only the second piece of the split, so text after a second marker is dropped;
            // a missing marker throws into the catch and the input comes back raw.
            decodedStr = text.split("\u01dc\u01d4\u0111")[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }

        Resources.getSystem();
        getTag();
        markUsed("\\'", "\\'");
        getTag();
        markUsed("'", "'");
        // Replacement order matters: quotes first, then backslash-n to newline, then backslash-r
        // removed entirely.
        String target = decodedStr.replace("\\'", "'");
        Looper.getMainLooper();
        getTag();
        markUsed("\\n", "\\n");
        getTag();
        SystemClock.uptimeMillis();
        target = target.replace("\\n", "\n");
        Parcel.obtain();
        getTag();
        markUsed("\\r", "\\r");
        getTag();
        markUsed("", "");
        target = target.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        getTag();
        return target;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final View getVideoLoadingProgressView() {
        WebViewController controller = this.controller;
        // Inflated once on first request and kept on the controller, so later calls return the
        // same view.
        if (controller.videoProgressView == null) {
            controller.videoProgressView = LayoutInflater.from(controller.activity).inflate(R.layout.video_loading_progress, null);
        }
        View frame = controller.videoProgressView;
        getTag();
        return frame;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        String prefix;
        WebViewController controller = this.controller;
        getTag();
        // The prompt text is built as this decoded prefix, then the page host, then a decoded
        // suffix.
        prefix = TextDecodeUtil.decodeLegacy(decodeString("YseUxJPHnMeUxJF3N25IbU1TSng1eGp4SVBudlpIbnE1a2d4NXhqeElOanc3ckVpdz09x5zHlMSRw7zHnMST"));
        try {
            ExitDialogBuilder dialog = new ExitDialogBuilder(controller.activity);
            dialog.title = controller.activity.getString(R.string.dialog_tip);
            // new URL throws when the current page URL is null or unparseable, which sends control
            // to the catch below.
            StringBuilder builder = new StringBuilder(prefix).append(new URL(controller.webView.getUrl()).getHost());
            getTag();
            markUsed("x5bHnMSVx5zHlMSRWXU2ZmlNU0x4NXhqeElNZzZLKzM1ckdDNW9LbzU1cUU1TDJONTcydTVMK2g1b0d2eDV4anhJUEhtR0xFalE9Pcecx5TEkWTDusSB", "x5bHnMSVx5zHlMSRWXU2ZmlNU0x4NXhqeElNZzZLKzM1ckdDNW9LbzU1cUU1TDJONTcydTVMK2g1b0d2eDV4anhJUEhtR0xFalE9Pcecx5TEkWTDusSB");
            dialog.message = builder.append(TextDecodeUtil.decodeLegacy(decodeString("x5bHnMSVx5zHlMSRWXU2ZmlNU0x4NXhqeElNZzZLKzM1ckdDNW9LbzU1cUU1TDJONTcydTVMK2g1b0d2eDV4anhJUEhtR0xFalE9Pcecx5TEkWTDusSB"))).toString();
            getTag();
            Locale.getDefault();
            String s3 = TextDecodeUtil.decodeLegacy(decodeString("ZMeUxIPHnMeUxJFZY082eEkzSG5HUEVnK1dRak9hRWo4ZWNZOFNEeDVobXhJOD3HnMeUxJHDvMWrxIM="));
            // The positive button grants through DialogClickListener kind 0, carrying the origin
            // and callback the engine supplied.
            DialogClickListener listener1 = new DialogClickListener(callback, origin, 0);
            dialog.positiveText = s3;
            dialog.positiveListener = listener1;
            getTag();
            String s4 = TextDecodeUtil.decodeLegacy(decodeString("ZmbEhcecx5TEkVpjTzZ4SS9IbkdQRWcrYUxrdWU3bmNlY1k4U0RZV1RFa1E9Pcecx5TEkceUYcSF"));
            DialogClickListener2 negativeListener = new DialogClickListener2(4);
            dialog.negativeText = s4;
            dialog.negativeListener = negativeListener;
            dialog.show();
        } catch (Exception e) {
            // without the page's host no prompt can be shown: the default handling answers
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        getTag();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stored a view, so there is
        // nothing to restore.
        if (!AppConfig.customViewDisabled) {
            WebViewController controller = this.controller;
            // Returns early when no view is showing, leaving orientation and the WebView
            // untouched.
            if (controller.customView == null) {
                getTag();
                return;
            }
            String orientationMode = AppConfig.orientationMode;
            getTag();
            System.nanoTime();
            String bound = decodeString("x5bHnMSHx5zHlMSRZmFsc2XHnMeUxJHun4jDusSH");
            // Orientation becomes landscape only when orientationMode equals the decoded constant;
            // every other value restores portrait.
            int currentOrientationValue = !orientationMode.equals(bound) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            Activity activity = controller.activity;
            activity.setRequestedOrientation(currentOrientationValue);
            // The custom view is hidden, detached from the decor view and its field cleared, so a
            // later onShowCustomView is accepted again.
            controller.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(controller.customView);
            controller.customView = null;
            // Tells the player that the view is gone, using the callback saved by
            // onShowCustomView.
            controller.customViewCallback.onCustomViewHidden();
            controller.webView.setVisibility(View.VISIBLE);
            // Fullscreen goes back to the user's AppConfig setting instead of staying on as
            // onShowCustomView left it.
            if (activity instanceof BrowserActivity2) {
                ((BrowserActivity2) activity).setFullscreen(AppConfig.fullscreen);
            }
        }
        getTag();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Both buttons settle the JsResult through ClientHolder with codes 1 and 0. If building or
        // showing the dialog fails, result.cancel() is called so the page script is not left
        // waiting. Returning true tells the engine the app is handling the alert.
        try {
            WebViewController webViewController = controller;
            Activity activity = webViewController.activity;
            Activity activity2 = webViewController.activity;
            ExitDialogBuilder dialog = new ExitDialogBuilder(activity);
            dialog.title = activity2.getString(R.string.dialog_tip);
            dialog.message = message;
            String confirm = activity2.getString(R.string.dialog_confirm);
            ClientHolder positiveListener = new ClientHolder(result, 1);
            dialog.positiveText = confirm;
            dialog.positiveListener = positiveListener;
            String cancel = activity2.getString(R.string.dialog_cancle);
            ClientHolder negativeListener = new ClientHolder(result, 0);
            dialog.negativeText = cancel;
            dialog.negativeListener = negativeListener;
            dialog.show();
            return true;
        } catch (Exception e) {
            result.cancel();
            return true;
        }
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Works like onJsAlert but with ClientHolder codes 3 and 2 and a different title string.
        WebViewController webViewController = controller;
        ExitDialogBuilder dialog = new ExitDialogBuilder(webViewController.activity);
        Activity activity2 = webViewController.activity;
        dialog.title = activity2.getString(R.string.dialog_tip2);
        dialog.message = message;
        String confirm = activity2.getString(R.string.dialog_confirm);
        ClientHolder positiveListener = new ClientHolder(result, 3);
        dialog.positiveText = confirm;
        dialog.positiveListener = positiveListener;
        String cancel = activity2.getString(R.string.dialog_cancle);
        ClientHolder negativeListener = new ClientHolder(result, 2);
        dialog.negativeText = cancel;
        dialog.negativeListener = negativeListener;
        dialog.show();
        return true;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onPermissionRequest(PermissionRequest request) {
        // The request is handed to DispatchTask with code 5 through runOnUiThread, which runs at
        // once when already on the UI thread and otherwise posts it there.
        controller.activity.runOnUiThread(new DispatchTask(this, 5, request));
        getTag();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewController controller = this.controller;
        int progress = controller.progress;
        // The bar is finished through updateProgressBar(progress, 100, 100) only when the stored
        // progress is already 95 or more and the new value is at least 40; with stored 97 and new
        // 50 it runs, and with stored 80 it does not.
        if (progress >= 95 && newProgress >= 40) {
            controller.updateProgressBar(progress, 100, 100);
        }
        // The thresholds are staggered: at 45 the bar is hidden but a hidden WebView stays hidden,
        // and only from 60 on is the page made visible.
        if (newProgress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        getTag();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewController controller = this.controller;
        controller.getClass();
        // host may be null, and in that case the received title is ignored.
        BrowserActivity2 browserActivity = controller.host;
        if (browserActivity != null) {
            browserActivity.gotoUrlOrkeyword(title);
        }
        getTag();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Posts a MessageEvent on the default EventBus before any view work, so subscribers learn
        // of the fullscreen request even when it is later refused.
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        String orientationMode = AppConfig.orientationMode;
        getTag();
        markUsed("x5mtgLuUxIlLfPQ8acMlj1aReROMk7dLeLDW", "x5mtgLuUxIlLfPQ8acMlj1aReROMk7dLeLDW");
        // videoLandscape and fullscreenVideoShown are set, and fullscreen switched on, even when
        // custom views are disabled below.
        AppBootstrap.videoLandscape = decodeString("x5mtgLuUxIlLfPQ8acMlj1aReROMk7dLeLDW").equals(orientationMode);
        AppBootstrap.fullscreenVideoShown = true;
        Activity activity = this.controller.activity;
        if (activity instanceof BrowserActivity2) {
            ((BrowserActivity2) activity).setFullscreen(true);
        }
        Activity activity2 = this.controller.activity;
        if (AppConfig.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            this.controller.webView.setVisibility(View.GONE);
            // Another custom view is already showing, so the new one is refused through its
            // callback; the WebView stays hidden.
            if (this.controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                getTag();
                return;
            }
            // A view can have only one parent, and addView would throw IllegalStateException if it
            // were still attached elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            controller.customView = view;
            ((ViewGroup) activity2.getWindow().getDecorView()).addView(this.controller.customView, params);
            this.controller.customViewCallback = callback;
        }
        // The activity is cast to BrowserActivity2 here without a type check, unlike the
        // fullscreen calls above.
        if (AppConfig.showPopupMenu) {
            BrowserActivity2 browserActivity = (BrowserActivity2) activity2;
            PopupWindow popupWindow = browserActivity.popupMenu;
            View item = browserActivity.findViewById(R.id.view_padding);
            popupWindow.showAsDropDown(item);
            new PopupDismissThread(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        getTag();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity2) this.controller.activity).multiFileCallback = filePathCallback;
        ((BrowserActivity2) this.controller.activity).showUploadSourceMenu();
        return true;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        ((BrowserActivity2) this.controller.activity).singleFileCallback = uploadFile;
        ((BrowserActivity2) this.controller.activity).showUploadSourceMenu();
        getTag();
    }
}
