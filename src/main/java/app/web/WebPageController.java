/*
 * Builds and configures one page view. The constructor wires a WebViewClient and a chrome handler
 * to the given BrowserView and exposes a JsBridge to page scripts under a decoded name. It also
 * restores the saved text zoom from shared preferences and applies JavaScript, storage, cache,
 * layout and user-agent settings before resetting the progress bar. The public mutable fields hold
 * per-page state that the chrome handler and listeners read and write: the fullscreen custom view
 * and its callback, the lazily inflated video loading view, and the current progress with its
 * animator. animateProgress drives the bar and replaces any animation still running.
 */
package app.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;

import app.browser.AppBootstrap;
import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.browser.widget.BrowserView;
import app.dialog.AppHelper;
import app.handler.AppConfig;
import app.ui.PageWebViewClient;

public final class WebPageController {
    public final Activity activity;
    public final BrowserActivity2 host;
    public final ProgressBar progressBar;
    public final BrowserView webView;
    public final WebSettings webSettings;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Null whenever no fullscreen video view is attached; the chrome handler uses that null to
     * accept or refuse a new one.
     */
    public View customView;
    public View videoProgressView;
    public ValueAnimator progressAnimator;
    /**
     * Starts at 0; this class never updates it after construction.
     */
    public int progress = 0;

    /**
     * A running animator has its update listeners removed before cancel, so its last frames cannot
     * overwrite the bar; its AnimatorListener is kept and still hears the cancel. The new animator
     * counts from progress to value over duration milliseconds, slowing toward the end. The
     * progress parameter shadows the field, which is not changed here.
     */
    public final void animateProgress(int progress, int value, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(progress, value);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new AnimatorListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        getTag();
    }

    public WebPageController(BrowserActivity2 host, BrowserView webView, ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        // Both clients are created first but attached only at the end, after every setting has
        // been applied.
        PageWebViewClient pageClient = new PageWebViewClient(1, this);
        WebChromeHandler chromeHandler = new WebChromeHandler(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        WebSettings webSettings = this.webView.getSettings();
        this.webSettings = webSettings;

        JsBridge jsBridge = new JsBridge(this);
        getTag();
        VelocityTracker.obtain();
        String pm = TextDecodeUtil
                .decodeLegacy(decodeString("x5zHmsSTx5zHlsSRdzd6RHVjU0x4NXhqeElOcVlYWmhYMjlpYXNlY1k4U0R4NXBseEkwPcecx5bEkceaZsST"));
        // Page scripts can then call the bridge's JavaScript-annotated methods through a global
        // object of this name.
        webView.addJavascriptInterface(jsBridge, pm);
        webSettings.setBlockNetworkImage(false);
        Context appContext = AppBootstrap.instance;
        // AppBootstrap.instance must be set before any controller is built, or construction fails
        // here.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int defaultZoom = AppHelper.textZoom;
        SharedPreferences prefs = AppHelper.prefs;
        getTag();
        markUsed("spn", "spn");
        // The preferences object is created only once and cached in AppHelper.prefs for every
        // later caller.
        if (prefs == null)
            AppHelper.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        prefs = AppHelper.prefs;

        getTag();
        markUsed("ts", "ts");

        // When nothing is stored yet, the current AppHelper.textZoom value is kept.
        int storedZoom = prefs.getInt("ts", defaultZoom);
        AppHelper.textZoom = storedZoom;
        // Stored text zoom below 50 is reset to 100 and saved back
        if (storedZoom < 50) {
            AppHelper.textZoom = 100;
            Context ctx = AppBootstrap.instance;
            if (ctx == null) {
                throw new IllegalStateException();
            }
            int zoom = AppHelper.textZoom;

            if (AppHelper.prefs == null)
                AppHelper.prefs = ctx.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            // commit writes synchronously, so a stored 30 becomes 100 and is read back as 100 next
            // time.
            AppHelper.prefs.edit().putInt("ts", zoom).commit();
        }

        webSettings.setTextZoom(AppHelper.textZoom);
        WebSettings webView2 = this.webView.getSettings();
        webView2.setJavaScriptEnabled(true);
        webView2.setJavaScriptCanOpenWindowsAutomatically(true);
        webView2.setAllowFileAccess(true);
        webView2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView2.setSupportZoom(false);
        webView2.setBuiltInZoomControls(false);
        webView2.setDisplayZoomControls(false);
        webView2.setUseWideViewPort(true);
        webView2.setSupportMultipleWindows(false);

        webView2.setLoadWithOverviewMode(true);

        String currentUa = AppConfig.userAgent;
        getTag();
        VelocityTracker.obtain();
        // An empty configured agent keeps the WebView's default user-agent string.
        if (!"".equals(currentUa))
            webView2.setUserAgentString(AppConfig.userAgent);

        webView2.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // LOAD_DEFAULT uses cached pages when valid; LOAD_NO_CACHE always fetches from the
        // network.
        if (AppConfig.cacheEnabled) {
            this.webView.getContext();
            webView2.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView2.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView2.setDatabaseEnabled(true);
        webView2.setDomStorageEnabled(true);
        webView2.setGeolocationEnabled(true);
        webView2.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Context applicationContext = this.webView.getContext().getApplicationContext();
        getTag();
        markUsed("w7ljxJXHnMeWxJE3cCtJWWNTTng1eGp4SU5qWVdOb1pjZWNZOFNEdzd6dW40akVqdz09x5zHlsSRw7lkxIE=",
                "w7ljxJXHnMeWxJE3cCtJWWNTTng1eGp4SU5qWVdOb1pjZWNZOFNEdzd6dW40akVqdz09x5zHlsSRw7lkxIE=");
        String str222 = TextDecodeUtil.decodeLegacy(decodeString(
                "w7ljxJXHnMeWxJE3cCtJWWNTTng1eGp4SU5qWVdOb1pjZWNZOFNEdzd6dW40akVqdz09x5zHlsSRw7lkxIE="));
        // getDir creates the named directory when it is missing; only that side effect is used,
        // since the returned path is dropped.
        applicationContext.getDir(str222, 4).getPath();

        Context context = this.webView.getContext();
        getTag();
        Resources.getSystem();
        String path1 = context.getDir(
                TextDecodeUtil.decodeLegacy(decodeString(
                        "7p+IZcSDx5zHlsSRN3ArSXc3bkVqOGVjWThTRFpHRjBZV0poYzJYSG5HUEVnOE84eGF2RWtRPT3HnMeWxJHDvMO5xIM=")),
                4).getPath();
        // The database path points into a second app directory, created the same way.
        webView2.setDatabasePath(path1);

        webView2.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView2.setLoadsImagesAutomatically(true);

        webView2.setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.setEnabled(true);
        this.webView.requestFocus();
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.requestFocusFromTouch();
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        // The bar is tinted with a fixed colour and given negative horizontal padding so it
        // reaches past its bounds.
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        this.progressBar.setPadding(-5, 0, -5, 0);
        this.progressBar.setSecondaryProgress(0);
        this.webView.setWebViewClient(pageClient);
        this.webView.setWebChromeClient(chromeHandler);

        getTag();
    }

    public static String getTag() {
        return "d5pfgggphyi";
    }

    // Decodes Base64 and takes the part after the first marker; on failure the input is returned unchanged
    public static String decodeString(String encoded) {
        String text;
        try {
            SystemClock.uptimeMillis();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decodedText = new String(decoded);
            getTag();
            Collections.emptyList();
            // Each class splits on its own marker, so a string made for another class's marker
            // finds no match here and comes back unchanged.
            String[] parts = decodedText.split("\u01dc\u01d6\u0111");
            SystemClock.uptimeMillis();
            text = parts[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }

        ViewConfiguration.getLongPressTimeout();
        getTag();
        Collections.emptySet();
        getTag();
        Runtime.getRuntime();

        text = text.replace("\\'", "'");
        getTag();
        getTag();
        Parcel.obtain();
        text = text.replace("\\n", "\n");
        System.currentTimeMillis();
        getTag();
        markUsed("\\r", "\\r");
        getTag();
        markUsed("", "");
        text = text.replace("\\r", "");
        SystemClock.uptimeMillis();
        getTag();
        return text;
    }

    // Intentionally does nothing
    public static void markUsed(String tok, String line) {
    }

}
