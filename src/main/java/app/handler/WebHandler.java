/*
 * Routes messages posted to one Handler into three behaviours, picked once by the constructor and
 * kept in the final mode field. The three behaviours are dialog button dispatch, closing a host
 * activity, and building a browser page's web view. handleMessage switches on mode and then on
 * message.what, so a sender must post the what codes its mode expects. Codes outside those sets
 * have no effect, except in mode 2, where they also reach the base Handler. decodeString turns
 * Base64 text into the strings used for toasts, directory names and log tags. Mode 2 setup reads
 * AppConfig flags to choose between two web view types and to decide whether pull-to-refresh and
 * long presses are enabled.
 */
package app.handler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.R;
import app.browser.ui.activity.HostActivity;
import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.browser.widget.BrowserView;
import app.browser.widget.CustomWebView;
import app.dialog.HostCallback;
import app.dialog.ImageLongClickListener;
import app.dialog.LinkLongClickListener;
import app.state.CallbackTask;
import app.ui.ClickBlockListener;
import app.ui.RepeatingTask;
import app.ui.WebPageClient;
import app.ui.PageWebViewClient;
import app.ui.RefreshHandler;
import app.ui.DownloadBridge;
import app.web.WebPageController;
import app.web.WebViewController;

public final class WebHandler extends Handler {
    /**
     * Chosen by the constructor: 0 with no arguments, 1 for a HostActivity, 2 for a
     * BrowserActivity2. handleMessage treats every value other than 0 and 1 as the browser-page
     * case.
     */
    public final int mode;
    /**
     * Holds a WeakReference to the HostActivity in mode 1 and a strong reference to the
     * BrowserActivity2 in mode 2; the no-argument constructor leaves it null.
     */
    public Object target;

    public WebHandler() {
        super();
        this.mode = 0;
        marker();
    }

    public WebHandler(HostActivity hostActivity) {
        super();
        this.mode = 1;
        // Held weakly so that a pending message does not keep a finished activity reachable;
        // handleMessage checks get() for null before using it.
        this.target = new WeakReference<>(hostActivity);
        marker();
    }

    public WebHandler(BrowserActivity2 browserActivity2) {
        super();
        this.mode = 2;
        // Held strongly, so the page stays reachable for as long as this handler is.
        this.target = browserActivity2;
        marker();
    }

    /**
     * Always returns an empty string; every caller shown discards the result.
     */
    public static String marker() {
        return "";
    }

    // Base64-decodes the input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeString(String str) {
        String con1;
        String[] split;
        // Any exception inside this block, such as invalid Base64 or too few pieces after
        // splitting, makes the method return the original argument untouched.
        try {
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String str2 = new String(decode);
            marker();
            noop("", "");
            split = str2.split("");
            Collections.emptySet();
            // Index 1 throws when the split yields fewer than two pieces, and the catch below then
            // hands back the input.
            con1 = split[1];
        } catch (Exception unused) {
            marker();
            return str;
        }
        Thread.currentThread();
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        // Turns each escaped quote into a plain quote before the later replacements run on the
        // result.
        String replace = con1.replace("\\'", "'");
        TimeUnit.values();
        marker();
        noop("", "");
        marker();
        noop("\n", "\n");
        String replace2 = replace.replace("", "\n");
        Calendar.getInstance();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        noop("", "");
        String replace3 = replace2.replace("", "");
        System.currentTimeMillis();
        marker();
        return replace3;
    }

    /**
     * Does nothing and ignores both arguments.
     */
    public static void noop(String str, String str2) {
    }

    @Override
    public final void handleMessage(Message message) {
        // The outer switch picks the behaviour fixed at construction, and the checks on
        // message.what inside each case pick the action.
        switch (this.mode) {
            case 0: {
                int what = message.what;
                // The three DialogInterface button constants (-1, -2, -3) are forwarded to the
                // listener carried in message.obj, along with the dialog held in target. A what of
                // 1 dismisses the DialogInterface in message.obj, and any other code is ignored.
                if (what != DialogInterface.BUTTON_NEUTRAL && what != DialogInterface.BUTTON_NEGATIVE && what != DialogInterface.BUTTON_POSITIVE) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj)
                            .onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                }
                marker();
                return;
            }
            case 1: {
                // get() returns null once the activity has been collected, and the message is then
                // dropped. The referent must be both a HostCallback and a HostActivity for the
                // casts to succeed.
                HostCallback hostCallback = (HostCallback) ((WeakReference) this.target).get();
                if (hostCallback != null && message != null) {
                    HostActivity host = (HostActivity) hostCallback;
                    int what = message.what;
                    marker();
                    noop("", "");
                    // The toast text is decoded before what is checked, so it is built even for
                    // codes that use neither branch.
                    String h2 = TextDecodeUtil.decodeLegacy(decodeString(""));

                    if (what != 101) {
                        // Code 102 always shows the toast, then finishes the activity and
                        // dismisses its dialog if that field is set.
                        if (what == 102) {
                            Toast.makeText(host, h2, Toast.LENGTH_SHORT).show();
                            host.finish();
                            Dialog dialog = host.dialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        // For 101 the toast appears only when message.obj is a null or empty
                        // string, but the activity is finished and its dialog dismissed either
                        // way.
                        if (TextUtils.isEmpty((String) message.obj)) {
                            Toast.makeText(host, h2, Toast.LENGTH_SHORT).show();
                        }
                        host.finish();
                        Dialog dialog2 = host.dialog;
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                    }
                }
                marker();
                return;
            }
            default: {
                int what = message.what;
                // A what of 0 does nothing and skips the base class. A what of 1 builds the page's
                // web view and then, like every other non-zero code, also reaches
                // super.handleMessage.
                if (what != 0) {
                    if (what == 1) {
                        boolean useX5 = AppConfig.useX5WebView;
                        marker();
                        noop("", "");
                        // The geolocation and database directory names are decoded once here
                        // because both web view branches use them.
                        String geolocationDir = TextDecodeUtil.decodeLegacy(decodeString(""));
                        marker();
                        Runtime.getRuntime();
                        String databaseDir = TextDecodeUtil.decodeLegacy(decodeString(""));
                        BrowserActivity2 page = (BrowserActivity2) this.target;
                        if (useX5) {
                            // pullRefreshEnabled picks either the view inside the refresh layout
                            // or the plain one. The view found serves both as currentView and as
                            // the typed web view field.
                            page.currentView = (ViewGroup) page.findViewById(AppConfig.pullRefreshEnabled ? R.id.web_x5_refresh : R.id.web_x5);
                            page.x5WebView = (CustomWebView) page.currentView;
                            page.x5WebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            page.currentView.setLayoutParams(layoutParams);
                            // When long presses are disallowed, a blocking listener is set and a
                            // RepeatingTask is posted two seconds later on a new Handler. This
                            // branch uses index 0 for both, and the other branch uses 1.
                            if (!AppConfig.allowLongClick) {
                                page.currentView.setOnLongClickListener(new ClickBlockListener(0));
                                Handler handler = new Handler();
                                handler.postDelayed(new RepeatingTask(page, handler, 0), 2000L);
                            }
                            // Runs before the controller below is created, since that constructor
                            // is passed page.progressBar.
                            page.initProgressBar();
                            page.x5WebView.setWebViewPage(page);
                            page.x5WebView.setDownloadListener(new CallbackTask(17, page));
                            new WebViewController(page, page.x5WebView, page.progressBar, page.host);
                            CustomWebView x5WebView = page.x5WebView;
                            x5WebView.setOnLongClickListener(new ImageLongClickListener(page, x5WebView));
                            // Turns on JavaScript, DOM storage, database, app cache and
                            // geolocation, turns off zoom and multiple windows, and fits content
                            // using a wide viewport in overview mode.
                            WebSettings settings = page.x5WebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setLoadWithOverviewMode(true);
                            settings.setAppCacheEnabled(true);
                            settings.setDatabaseEnabled(true);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // Long.MAX_VALUE leaves the app cache with no practical size cap.
                            settings.setAppCacheMaxSize(Long.MAX_VALUE);
                            marker();
                            ViewConfiguration.getPressedStateDuration();
                            // getDir with MODE_PRIVATE creates each named directory under the
                            // app's private storage if it is missing, so every storage path handed
                            // to the settings exists.
                            settings.setAppCachePath(page.getDir(TextDecodeUtil.decodeLegacy(decodeString("")), Context.MODE_PRIVATE).getPath());
                            settings.setDatabasePath(page.getDir(databaseDir, Context.MODE_PRIVATE).getPath());
                            settings.setGeolocationDatabasePath(page.getDir(geolocationDir, Context.MODE_PRIVATE).getPath());
                            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                            page.x5WebView.setWebViewClient(new WebPageClient(0, page));
                            // Setting skipAutoLoad lets the page finish setup without loading its
                            // URL here.
                            if (!AppConfig.skipAutoLoad) {
                                page.loadUrl();
                            }
                            // The milliseconds elapsed between the two clock reads are appended to
                            // a decoded prefix and written with TbsLog.d under a decoded tag.
                            long currentTimeMillis = System.currentTimeMillis();
                            marker();
                            noop("", "");
                            String prefix = TextDecodeUtil.decodeLegacy(decodeString(""));
                            String elapsed = new StringBuilder(prefix).append(System.currentTimeMillis() - currentTimeMillis)
                                    .toString();
                            marker();
                            noop("", "");
                            TbsLog.d(TextDecodeUtil.decodeLegacy(decodeString("")), elapsed);
                            // createInstance runs before getInstance so that the singleton exists
                            // when sync is called; in both branches page.applyX5Settings runs
                            // between the two calls.
                            CookieSyncManager.createInstance(page);
                            page.applyX5Settings();
                            CookieSyncManager.getInstance().sync();
                        } else {
                            // Mirrors the branch above for BrowserView, using DownloadBridge,
                            // WebPageController, LinkLongClickListener and PageWebViewClient. It
                            // sets no app cache path and turns password saving off.
                            page.currentView = (ViewGroup) page.findViewById(AppConfig.pullRefreshEnabled ? R.id.web_system_refresh : R.id.web_system);
                            page.systemWebView = (BrowserView) page.currentView;
                            page.systemWebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            page.systemWebView.setLayoutParams(layoutParams2);
                            if (!AppConfig.allowLongClick) {
                                page.systemWebView.setOnLongClickListener(new ClickBlockListener(1));
                                Handler handler2 = new Handler();
                                handler2.postDelayed(new RepeatingTask(page, handler2, 1), 2000L);
                            }
                            page.initProgressBar();
                            page.systemWebView.setWebViewPage(page);
                            page.systemWebView.setDownloadListener(new DownloadBridge(page));
                            new WebPageController(page, page.systemWebView, page.progressBar, page.host);
                            BrowserView browserView = page.systemWebView;
                            browserView.setOnLongClickListener(new LinkLongClickListener(page, browserView));
                            page.systemWebView.setWebViewClient(new PageWebViewClient(0, page));
                            android.webkit.WebSettings settings2 = page.systemWebView.getSettings();
                            settings2.setAllowFileAccess(true);
                            settings2.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings2.setSupportZoom(false);
                            settings2.setBuiltInZoomControls(false);
                            settings2.setDisplayZoomControls(false);
                            settings2.setUseWideViewPort(true);
                            settings2.setSupportMultipleWindows(false);
                            settings2.setDomStorageEnabled(true);
                            settings2.setJavaScriptEnabled(true);
                            settings2.setGeolocationEnabled(true);
                            settings2.setSavePassword(false);
                            settings2.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings2.setDisplayZoomControls(false);
                            settings2.setUseWideViewPort(true);
                            settings2.setLoadWithOverviewMode(true);
                            settings2.setDatabasePath(page.getDir(databaseDir, Context.MODE_PRIVATE).getPath());
                            settings2.setGeolocationDatabasePath(page.getDir(geolocationDir, Context.MODE_PRIVATE).getPath());
                            settings2.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                            if (!AppConfig.skipAutoLoad) {
                                page.loadUrl();
                            }
                            System.currentTimeMillis();
                            CookieSyncManager.createInstance(page);
                            page.applyX5Settings();
                            CookieSyncManager.getInstance().sync();
                        }
                        // The refresh wiring checks the runtime type of currentView rather than
                        // useX5, so it follows whichever view was actually found.
                        if (page.currentView instanceof CustomWebView) {
                            PtrClassicFrameLayout ptrClassicFrameLayout = (PtrClassicFrameLayout) page.findViewById(R.id.refresh_x5);
                            // With pull-to-refresh enabled, the plain web view is hidden and the
                            // refresh frame is shown, and the reverse holds when it is disabled.
                            // For example, pullRefreshEnabled true gives web_x5 GONE and
                            // refresh_x5 VISIBLE.
                            page.findViewById(R.id.web_x5).setVisibility(AppConfig.pullRefreshEnabled ? View.GONE : View.VISIBLE);
                            ptrClassicFrameLayout.setVisibility(AppConfig.pullRefreshEnabled ? View.VISIBLE : View.GONE);
                            // The refresh header's last-update time is recorded against this
                            // handler, and RefreshHandler receives index 0 here and 1 in the other
                            // branch.
                            ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
                            ptrClassicFrameLayout.setPtrHandler(new RefreshHandler(this, ptrClassicFrameLayout, 0));
                        } else {
                            PtrClassicFrameLayout ptrClassicFrameLayout2 = (PtrClassicFrameLayout) page.findViewById(R.id.refresh_system);
                            page.findViewById(R.id.web_system).setVisibility(AppConfig.pullRefreshEnabled ? View.GONE : View.VISIBLE);
                            ptrClassicFrameLayout2.setVisibility(AppConfig.pullRefreshEnabled ? View.VISIBLE : View.GONE);
                            ptrClassicFrameLayout2.setLastUpdateTimeRelateObject(this);
                            ptrClassicFrameLayout2.setPtrHandler(new RefreshHandler(this, ptrClassicFrameLayout2, 1));
                        }
                    }
                    super.handleMessage(message);
                }
                marker();
                return;
            }
        }
    }
}
