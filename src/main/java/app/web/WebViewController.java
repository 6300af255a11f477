/*
 * Builds and configures an X5 WebView for the browser activity. The constructor wires a page
 * client, a chrome client and a JsBridge2 to this controller. It then restores the saved text zoom
 * from shared preferences and applies JavaScript, storage, cache and zoom settings. The public
 * fields hold view and progress state that can be reached from the clients and the bridge, each of
 * which is given this controller. updateProgressBar animates the progress bar between two values.
 * AppBootstrap.instance must be set before construction, or the constructor throws.
 */
package app.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;
import app.browser.AppBootstrap;
import app.browser.TextDecodeUtil;
import app.browser.widget.CustomWebView;
import app.dialog.AppHelper;
import app.handler.AppConfig;
import app.ui.WebPageClient;

public final class WebViewController {
    public final BrowserActivity2 host;
    public final CustomWebView webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public final WebSettings settings;
    /**
     * Replaced on every updateProgressBar call, and a running animator is cancelled first.
     */
    public ValueAnimator progressAnimator;
    public View customView;
    public View videoProgressView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Starts at 0, matching the progress bar reset near the end of the constructor.
     */
    public int progress = 0;

    public WebViewController(final BrowserActivity2 host, CustomWebView webView,
                             ProgressBar progressBar, Activity activity) {
        new ArrayList();
        // Both clients are built before the final fields below are assigned, so at that moment
        // this controller's fields are still null.
        WebPageClient tbsWebViewClient = new WebPageClient(1, this);
        WebChromeHandler2 tbsWebChromeClient = new WebChromeHandler2(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();

        JsBridge2 bridge = new JsBridge2(this);
        tag();
        Collections.emptyList();
        // Registers the bridge so that page scripts can call its @JavascriptInterface methods
        // under the decoded interface name.
        webView.addJavascriptInterface(bridge,
                TextDecodeUtil.decodeLegacy(decodeText("")));


        settings.setBlockNetworkImage(false);
        Context appContext = AppBootstrap.instance;
        // Fails fast, because preferences cannot be opened without an application context.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int storedZoom = AppHelper.textZoom;
        SharedPreferences prefs = AppHelper.prefs;
        tag();
        ignore("", "");
        if (prefs == null) {
            // Preferences are opened lazily and cached in AppHelper.prefs, so later reads share
            // one instance.
            AppHelper.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences currentPrefs = AppHelper.prefs;
        tag();
        ignore("", "");
        // The stored zoom falls back to the current AppHelper.textZoom when the key is absent. Any
        // value below 50 is treated as invalid: a stored 30, for example, becomes 100 and is
        // written back with commit, which writes synchronously.
        if ((AppHelper.textZoom = currentPrefs.getInt("", storedZoom)) < 50) {
            AppHelper.textZoom = 100;
            Context ctx2 = AppBootstrap.instance;
            if (ctx2 == null) {
                throw new IllegalStateException();
            }
            int value = AppHelper.textZoom;
            // The null check is repeated because this branch reads the shared instance again
            // before saving.
            if (AppHelper.prefs == null) {
                AppHelper.prefs = ctx2.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppHelper.prefs.edit().putInt("", value).commit();
        }
        settings.setTextZoom(AppHelper.textZoom);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String ua = AppConfig.userAgent;
        tag();
        ViewConfiguration.getPressedStateDuration();
        // The user agent is overridden only when AppConfig.userAgent is non-empty. Otherwise the
        // WebView keeps its default.
        if (!"".equals(ua)) {
            s.setUserAgentString(AppConfig.userAgent);
        }
        // Both the cache mode and the app cache follow AppConfig.cacheEnabled. LOAD_DEFAULT uses
        // cached data under normal HTTP rules, while LOAD_NO_CACHE always fetches from the
        // network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        s.setAppCacheEnabled(AppConfig.cacheEnabled);
        s.setAppCacheMaxSize(Long.MAX_VALUE);
        // Mode 4 is the value of Context.MODE_MULTI_PROCESS. The app cache directory is resolved
        // from the application context, whereas the database directory below comes from the view's
        // context.
        String cachePath = webView.getContext()
                .getApplicationContext()
                .getDir(TextDecodeUtil.decodeLegacy(decodeText("")), 4)
                .getPath();
        tag();
        ignore("", "");
        s.setAppCachePath(cachePath);
        String dbPath = webView.getContext()
                .getDir(TextDecodeUtil.decodeLegacy(decodeText("")), 4)
                .getPath();
        tag();
        ignore("", "");
        s.setDatabasePath(dbPath);
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The misc-method bundle is sent only when getX5WebViewExtension returns non-null.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(TextDecodeUtil.decodeLegacy(decodeText("")), true);
            tag();
            ignore("", "");
            data.putBoolean(TextDecodeUtil.decodeLegacy(decodeText("")), false);
            tag();
            ignore("", "");
            data.putInt(TextDecodeUtil.decodeLegacy(decodeText("")), 1);
            webView.getX5WebViewExtension()
                    .invokeMiscMethod(TextDecodeUtil.decodeLegacy(decodeText("")), data);
        }

        IX5WebViewExtension extension = webView.getX5WebViewExtension();
        if (extension != null) {
            // Keeps the scrollbars visible instead of letting them fade out.
            extension.setScrollBarFadingEnabled(false);
        }

        // Enables the view and requests focus several ways, so the WebView takes both keyboard and
        // touch focus.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(tbsWebViewClient);
        webView.setWebChromeClient(tbsWebChromeClient);
        tag();
    }

    public static String tag() {
        return "";
    }

    public static void ignore(String left, String right) {
    }

    public static String decodeText(String raw) {
        String value;
        try {
            Executors.defaultThreadFactory();
            // Works like JsBridge2.decodeValue. Any exception, from bad Base64 or from a split too
            // short to have element 1, returns the input unchanged. On success, element 1 of the
            // split passes through three replace steps, the first of which turns escaped quotes
            // into plain quotes.
            byte[] data = Base64.decode(raw, Base64.DEFAULT);
            TimeUnit.values();
            String encoded = new String(data);
            tag();
            Thread.yield();
            String[] parts = encoded.split("");
            Looper.getMainLooper();
            value = parts[1];
        } catch (Exception e) {
            tag();
            return raw;
        }
        Collections.emptySet();
        tag();
        ignore("\\'", "\\'");
        tag();
        String unquoted = value.replace("\\'", "'");
        Collections.emptyList();
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Looper.getMainLooper();
        tag();
        Locale.getDefault();
        tag();
        ignore("", "");
        String result = withNewlines.replace("", "");
        VelocityTracker.obtain();
        tag();
        return result;
    }

    public final void updateProgressBar(int from, int to, int duration) {
        // Update listeners are removed before cancel so the old animation stops writing to the
        // bar. cancel still notifies the old animator's other listeners.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // For example, updateProgressBar(20, 100, 300) animates from 20 to 100 over 300 ms, moving
        // fast at first and then slowing down.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new AnimatorListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        tag();
    }
}
