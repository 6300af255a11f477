/*
 * Connects WebView browser events to the state held by a WebPageController: the full-screen custom
 * view and its callback, the video loading view, the progress bar and the page title.
 * onShowCustomView puts a full-screen view on the window's decor view and hides the WebView;
 * onHideCustomView reverses this, so the two rely on the shared customView and customViewCallback
 * fields. Script alerts and confirms become dialogs whose buttons settle the JsResult with
 * ResultListener codes. File-chooser and permission requests are passed on to the activity.
 */
package app.web;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity2;
import app.browser.R;
import app.dialog.MessageEvent;
import app.handler.AppConfig;
import app.state.DispatchTask;
import app.ui.CountdownHandler;
import app.ui.ExitDialogBuilder;

import org.greenrobot.eventbus.EventBus;

public final class WebChromeHandler extends WebChromeClient {

    public final WebPageController controller;

    public WebChromeHandler(WebPageController controller) {
        this.controller = controller;
    }

    @Override
    public View getVideoLoadingProgressView() {
        WebPageController p = controller;
        // Inflated once and cached on the controller for later calls.
        if (p.videoProgressView == null) {
            p.videoProgressView = LayoutInflater.from(p.activity)
                    .inflate(R.layout.video_loading_progress, null);
        }
        return p.videoProgressView;
    }

    @Override
    public void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stores a view, so there is
        // nothing to undo.
        if (AppConfig.customViewDisabled) {
            return;
        }
        WebPageController p = controller;
        if (p.customView == null) {
            return;
        }

        // Restores landscape only when orientationMode matches the decoded value; otherwise it
        // restores portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (AppConfig.orientationMode.equals(decodeText("Y8eYxJHDusWrxJFmYWxzZcO6xavEkceYZcST"))) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        p.activity.setRequestedOrientation(orientation);
        p.customView.setVisibility(View.GONE);
        ViewGroup decorView = (ViewGroup) p.activity.getWindow().getDecorView();
        decorView.removeView(p.customView);
        // Clearing customView before notifying the callback lets the next onShowCustomView pass
        // its "already showing" check.
        p.customView = null;
        p.customViewCallback.onCustomViewHidden();
        p.webView.setVisibility(View.VISIBLE);
        if (p.activity instanceof BrowserActivity2) {
            ((BrowserActivity2) p.activity).setFullscreen(AppConfig.fullscreen);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            WebPageController p = controller;
            ExitDialogBuilder dialog = new ExitDialogBuilder(p.activity);
            dialog.title = p.activity.getString(R.string.dialog_tip);
            dialog.message = message;
            dialog.positiveText = p.activity.getString(R.string.dialog_confirm);
            // Confirm settles with code 1 and cancel with code 0. Returning true tells WebView
            // that the app resolves the result itself.
            dialog.positiveListener = new ResultListener(result, 1);
            dialog.negativeText = p.activity.getString(R.string.dialog_cancle);
            dialog.negativeListener = new ResultListener(result, 0);
            dialog.show();
            return true;
        } catch (Exception e) {
            // If the dialog cannot be built, the result is still cancelled so the page's script
            // does not wait forever.
            result.cancel();
            return true;
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebPageController p = controller;
        ExitDialogBuilder dialog = new ExitDialogBuilder(p.activity);
        dialog.title = p.activity.getString(R.string.dialog_tip2);
        dialog.message = message;
        dialog.positiveText = p.activity.getString(R.string.dialog_confirm);
        // Confirm dialogs use codes 3 and 2, keeping them apart from the alert codes.
        dialog.positiveListener = new ResultListener(result, 3);
        dialog.negativeText = p.activity.getString(R.string.dialog_cancle);
        dialog.negativeListener = new ResultListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Handled on the UI thread through DispatchTask with code 4.
        controller.activity.runOnUiThread(new DispatchTask(this, 4, request));
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        WebPageController p = controller;

        // Once the stored progress is at least 95, any update of 40 or more animates to 100. For
        // example, stored 96 and new 50 animates from 96 to 100. This method does not update
        // p.progress.
        if (p.progress >= 95 && newProgress >= 40) {
            p.animateProgress(p.progress, 100, 100);
        }

        if (newProgress >= 40 &&
                p.progressBar.getVisibility() == View.VISIBLE) {
            p.progressBar.setVisibility(View.GONE);
        }

        // The WebView is revealed at 60 percent, after the progress bar is hidden at 40.
        if (newProgress >= 60 &&
                p.webView.getVisibility() != View.VISIBLE) {
            p.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebPageController p = controller;
        if (p.host != null) {
            // Each received page title is passed to the host when one is attached.
            p.host.gotoUrlOrkeyword(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        EventBus.getDefault().post(new MessageEvent(332341));
        // Landscape is flagged only when orientationMode equals the decoded value.
        AppBootstrap.videoLandscape = decodeText("w7xmxJPDusWrxJF0cnVlw7rFq8SRZceUxJU=").equals(AppConfig.orientationMode);
        AppBootstrap.fullscreenVideoShown = true;

        WebPageController p = controller;
        if (p.activity instanceof BrowserActivity2) {
            ((BrowserActivity2) p.activity).setFullscreen(true);
        }

        if (AppConfig.customViewDisabled) {
            // With custom views disabled, WebView is told at once that the view is gone, but
            // full-screen mode has already been switched on above.
            callback.onCustomViewHidden();
        } else {
            p.webView.setVisibility(View.GONE);
            if (p.customView != null) {
                // A second custom view is refused while one is showing, and the method returns
                // early, so the popup menu below is skipped.
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            p.customView = view;

            ViewGroup decorView = (ViewGroup) p.activity.getWindow().getDecorView();
            decorView.addView(p.customView, params);
            // Kept so that onHideCustomView can notify WebView later.
            p.customViewCallback = callback;
        }

        if (AppConfig.showPopupMenu) {
            BrowserActivity2 activity = (BrowserActivity2) p.activity;
            PopupWindow pop = activity.popupMenu;
            // The popup is anchored below view_padding and handed to a CountdownHandler that is
            // started at once.
            pop.showAsDropDown(activity.findViewById(R.id.view_padding));

            CountdownHandler handler = new CountdownHandler(pop);
            handler.start();
        }

        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        BrowserActivity2 activity = (BrowserActivity2) controller.activity;
        // Returning true obliges the app to deliver the chosen files through this stored callback
        // later.
        activity.fileCallback = filePathCallback;
        activity.showUploadSourceMenu();
        return true;
    }

    /**
     * Same decoding as in DownloadTask, with this class's own split marker.
     */
    public static String decodeText(String input) {
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            String s2 = new String(decoded);
            return s2.split("úūđ")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return input;
        }
    }
}
