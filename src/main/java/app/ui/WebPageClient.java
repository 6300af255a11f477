/*
 * Routes X5 web view callbacks to one of two hosts chosen by mode: mode 0 pairs with a
 * BrowserActivity2 target and mode 1 with a WebViewController, and the callbacks that cast target
 * throw ClassCastException if the pair does not match. For the activity, a finished page can tint
 * the status bar, queues a delayed handler message, refreshes the navigation buttons and runs
 * injected scripts, and links are split between this view, a separate browser and an external
 * handler. For the controller, page start and finish report the URL or title to the host activity.
 * Links with recognized prefixes are sent out as intents, while the rest load in place behind a
 * reset progress bar. Script and prefix strings are built at call time by decodeScript followed by
 * TextDecodeUtil.decodeLegacy.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.dialog.AppHelper;
import app.handler.AppConfig;
import app.web.WebViewController;

/**
 * X5 web view client shared by the browser activity (mode 0) and the embedded web view controller (mode 1).
 */
public final class WebPageClient extends WebViewClient {

    /**
     * Selects the branch each callback takes. onPageFinished and the String overload of
     * shouldOverrideUrlLoading test for 0, while onPageStarted, shouldInterceptRequest and the
     * request overload test for 1, so a value other than 0 or 1 mixes both behaviours.
     */
    public final int mode;

    /**
     * Host object, cast on use: BrowserActivity2 in mode 0, WebViewController in mode 1. It is
     * never null-checked here, so a null target throws NullPointerException once a callback
     * dereferences it.
     */
    public final Object target;

    /**
     * Stores mode and target as given without validation, so a mismatched pair only fails when a
     * callback casts target.
     */
    public WebPageClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        blank();
    }

    // Decodes a Base64 payload and takes its second field; returns the input unchanged if that fails.
    public static String decodeScript(String encoded) {
        String job;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // turns that into returning the input unchanged.
            byte[] raw = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            android.os.Parcel.obtain();
            String joined = new String(raw);
            blank();
            discard("", "");
            // Splitting on the empty regex yields one element per character, so s[1] is the second
            // character of the decoded text. Text shorter than two characters throws
            // ArrayIndexOutOfBoundsException, which also falls back to the input.
            String[] s = joined.split("");
            Thread.currentThread();
            job = s[1];
        }
        catch (Exception ignored) {
            blank();
            return encoded;
        }
        System.nanoTime();
        blank();
        Calendar.getInstance();
        blank();
        discard("'", "'");
        // Unescapes each backslash-quote pair into a plain quote.
        String oil = job.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        blank();
        TimeUnit.values();
        blank();
        // Replacing the empty target inserts a newline before every character and one at the end;
        // for example "b" becomes "\nb\n".
        String spongeSkin = oil.replace("", "\n");
        System.currentTimeMillis();
        blank();
        discard("", "");
        blank();
        Thread.currentThread();
        spongeSkin = spongeSkin.replace("", "");
        blank();
        return spongeSkin;
    }

    public static String blank() {
        return "";
    }

    public static void discard(String first, String second) {}


    @Override
    public final void onPageFinished(WebView webView, String webUrl) {
        switch (mode) {
            case 0: {
                super.onPageFinished(webView, webUrl);
                // An empty scriptSetting is the only case that tints the status bar.
                String scriptSetting = AppConfig.scriptSetting;
                blank();
                String extraScript = "";
                BrowserActivity2 activity = (BrowserActivity2) this.target;
                if ("".equals(scriptSetting)) {
                    // getDrawingCache can return null, which skips the tint. The read at (100, 3)
                    // needs a bitmap at least 101 pixels wide and 4 tall, or getPixel throws
                    // IllegalArgumentException.
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        // Sample a pixel near the top of the rendered page.
                        AppHelper.applyStatusBarColor(activity, drawingCache.getPixel(100, 3));
                    }
                }
                // Queues message 0 on the activity's delayHandler five seconds after every finish
                // in this mode. Nothing removes earlier messages first, so repeated finishes queue
                // repeated messages.
                activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK holds the API level as a string. Parsing it and comparing
                // against 16 limits the nav button update to Jelly Bean and later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                // A configured injectScript runs before the built-in scripts. Its callback is
                // null, so its result is dropped.
                if (!"".equals(AppConfig.injectScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.injectScript, null);
                }
                // disableJs skips only this one decoded script; the combined script below still
                // runs.
                if (!AppConfig.disableJs) {
                    WebView x5WebView = activity.x5WebView;
                    blank();
                    Runtime.getRuntime();
                    x5WebView.evaluateJavascript(TextDecodeUtil.decodeLegacy(
                            decodeScript("")
                    ), null);
                }
                WebView pageView = activity.x5WebView;
                blank();
                // The combined script is a decoded head, then the optional extra part, then a
                // decoded tail, all sent in one evaluateJavascript call. extraScript stays empty
                // unless appendExtraScript is set.
                StringBuilder script = new StringBuilder(TextDecodeUtil.decodeLegacy(
                        decodeScript("")
                ));
                if (AppConfig.appendExtraScript) {
                    blank();
                    discard("", "");
                    extraScript = TextDecodeUtil.decodeLegacy(
                            decodeScript("")
                    );
                }
                script.append(extraScript);
                blank();
                discard("", "");
                pageView.evaluateJavascript(script.append(TextDecodeUtil.decodeLegacy(
                        decodeScript("")
                )).toString(), null);
                blank();
                break;
            }
            default: {
                // Controller mode swaps the progress bar for the web view and reports the page
                // title, not the URL, to the host. The report is skipped when the controller has
                // no host.
                WebViewController wvc = (WebViewController) this.target;
                wvc.progressBar.setVisibility(View.GONE);
                wvc.webView.setVisibility(View.VISIBLE);
                BrowserActivity2 host = wvc.host;
                if (host != null) {
                    host.gotoUrlOrkeyword(webView.getTitle());
                }
                super.onPageFinished(webView, webUrl);
                blank();
                break;
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String webUrl, Bitmap favicon) {
        switch (mode) {
            // Reports the starting URL to the host before the page loads; super is not called in
            // this branch.
            case 1: {
                BrowserActivity2 host = ((WebViewController) this.target).host;
                if (host != null) {
                    host.gotoUrlOrkeyword(webUrl);
                }
                blank();
                break;
            }
            default: {
                super.onPageStarted(webView, webUrl, favicon);
                blank();
                break;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // Both modes cancel the handler, so any certificate error aborts the load instead of
        // proceeding.
        if (mode == 0) {
            handler.cancel();
            blank();
        } else {
            handler.cancel();
            blank();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the web view fetch the resource itself; other modes defer to the
        // superclass.
        if (mode != 1) {
            WebResourceResponse resp = super.shouldInterceptRequest(view, url);
            blank();
            return resp;
        }
        blank();
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 reroutes request-based navigation through the String overload, so both entry
        // points share its scheme handling.
        if (mode == 1) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                // The lowercase copy is used only for schemeMatched; the host checks below
                // lowercase each side separately.
                String lowerUrl = url.toLowerCase();
                BrowserActivity2 activity = (BrowserActivity2) this.target;
                if (BrowserActivity2.schemeMatched(activity, lowerUrl)) {
                    String inAppHosts = AppConfig.inAppHosts;
                    blank();
                    discard("", "");
                    // An empty inAppHosts keeps every matched URL in this view.
                    if (!inAppHosts.equals("")) {
                        String hostList = AppConfig.inAppHosts;
                        blank();
                        ViewConfiguration.getLongPressTimeout();
                        for (String host : hostList.split(",")) {
                            if (url.toLowerCase().contains(host.toLowerCase())) {
                                return false;
                            }
                        }
                        // No listed host matched, so the URL opens through launchBrowser with the
                        // activity's host field and this view does not load it.
                        BrowserActivity2.launchBrowser(activity.host, url);
                        return true;
                    }
                    return false;
                }
                // URLs that fail schemeMatched go to an external handler and are never loaded
                // here.
                BrowserActivity2.launchExternalUri(activity, url);
                return true;
            }
            default: {
                WebViewController wvc = (WebViewController) this.target;
                // Every break out of this block reaches the progress reset at the end and returns
                // false, so the view loads the URL itself. An exception caught in the first try or
                // while starting the intent ends up there too.
                loadInView:
                {
                    Uri uri;
                    boolean isFirstScheme;
                    try {
                        blank();
                        Executors.defaultThreadFactory();
                        if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        discard("", "");
                        if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                            break loadInView;
                        }
                        blank();
                        ViewConfiguration.getLongPressTimeout();
                        // URLs starting with ftp load in the view.
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // A URL with no scheme, such as a bare path, is loaded in the view rather
                        // than turned into an intent.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blank();
                        Calendar.getInstance();
                        // When isFirstScheme is true, the prefix chain below is skipped and the
                        // intent is launched directly.
                        isFirstScheme = url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")));
                    }
                    catch (Exception ignored) {
                        break loadInView;
                    }
                    blank();
                    SystemClock.uptimeMillis();
                    String schemePrefix = TextDecodeUtil.decodeLegacy(decodeScript(""));
                    try {
                        // Each prefix test that matches ends the chain and falls through to the
                        // intent launch. Only a URL matching none of them returns true, with no
                        // action taken.
                        if (!isFirstScheme) {
                            blank();
                            Parcel.obtain();
                            if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                                blank();
                                VelocityTracker.obtain();
                                if (!url.startsWith("")) {
                                    blank();
                                    Parcel.obtain();
                                    if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                                        blank();
                                        Thread.currentThread();
                                        if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                                            blank();
                                            discard("", "");
                                            if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                                                blank();
                                                discard("", "");
                                                if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                                                    blank();
                                                    ViewConfiguration.getLongPressTimeout();
                                                    if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))
                                                            && !url.startsWith(schemePrefix)) {
                                                        blank();
                                                        Collections.emptyList();
                                                        if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeScript("")))) {
                                                            // No known scheme: the navigation is swallowed.
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(schemePrefix);
                        blank();
                        TimeUnit.values();
                        String action = TextDecodeUtil.decodeLegacy(decodeScript(""));
                        // The intent carries the parsed uri. If no activity can handle it,
                        // startActivity throws and the catch below sends the URL to the view
                        // instead.
                        Intent intent = new Intent(action, uri);
                        wvc.activity.startActivity(intent);
                        return true;
                    }
                    catch (Exception ignored) {
                        // Fall back to loading the url in the view.
                    }
                }
                // Resets progress to 0 on both the controller field and the bar and makes the bar
                // visible before calling updateProgressBar. This way every in-view load shows the
                // bar that onPageFinished later hides.
                wvc.progress = 0;
                ProgressBar progressBar = wvc.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                wvc.updateProgressBar(0, 95, 400);
                return false;
            }
        }
    }
}
