/*
 * One WebViewClient serves two kinds of owner, chosen by the kind field: kind 0 casts owner to
 * BrowserActivity2, and every other kind casts it to WebPageController. For kind 0, a finished
 * page schedules a delayed message, refreshes the navigation buttons and runs scripts in the
 * activity's system web view. Its navigations go to the browser unless the URL contains an entry
 * of AppConfig.inAppHosts, and non-web URLs go to launchExternalUri. For other kinds, the
 * controller's progress bar is shown while a page loads and hidden when it finishes, the host is
 * told the URL or title, and URLs that pass prefix checks are handed to an activity through an
 * Intent. Certificate errors cancel the load for every kind.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.handler.AppConfig;
import app.web.WebPageController;

public final class PageWebViewClient extends WebViewClient {

    public static String blank() {
        return "";
    }

    public static void noOpPair(String first, String second) {
    }

    /**
     * Works like the other decoders here: Base64, then the second piece of a split, then the
     * quote, newline and carriage-return replacements. Any exception on the way returns the
     * argument unchanged.
     */
    public static String decodeSegment(String encoded) {
        String payload;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            blank();
            String[] parts = decoded.split("");
            Calendar.getInstance();
            payload = parts[1];
        } catch (Exception ignored) {
            blank();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        blank();
        noOpPair("\\'", "\\'");
        blank();
        noOpPair("'", "'");
        String unescaped = payload.replace("\\'", "'");
        Calendar.getInstance();
        blank();
        noOpPair("", "");
        blank();
        String withNewlines = unescaped.replace("", "\n");
        TimeUnit.values();
        blank();
        noOpPair("", "");
        blank();
        Collections.emptyList();
        String result = withNewlines.replace("", "");
        SystemClock.uptimeMillis();
        blank();
        return result;
    }

    /**
     * Selects the behaviour of every callback, and owner must have the matching type, or the casts
     * in the callbacks throw ClassCastException.
     */
    public final int kind;

    public final Object owner;

    public PageWebViewClient(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
        blank();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (kind) {
            // For controller-owned clients, the loaded page replaces the progress bar, and the
            // page title goes to the host only when a host is attached.
            default: {
                WebPageController controller = (WebPageController) owner;
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                BrowserActivity2 host = controller.host;
                if (host != null) {
                    host.gotoUrlOrkeyword(view.getTitle());
                }
                super.onPageFinished(view, url);
                blank();
                break;
            }
            case 0: {
                super.onPageFinished(view, url);
                BrowserActivity2 activity = (BrowserActivity2) owner;
                // Sends message 0 to the activity's delayHandler after 5000 ms. What that message
                // does is decided by the handler.
                activity.delayHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
                // comparison with JELLY_BEAN (API 16).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                blank();
                Parcel.obtain();
                // The configured script runs only when it is non-empty. A second decoded script
                // runs only while AppConfig.disableJs is false.
                if (!"".equals(AppConfig.injectScript)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.injectScript, null);
                }
                if (!AppConfig.disableJs) {
                    blank();
                    Calendar.getInstance();
                    activity.systemWebView.evaluateJavascript(TextDecodeUtil.decodeLegacy(decodeSegment("")), null);
                }
                WebView webView = activity.systemWebView;
                blank();
                noOpPair("", "");
                // Joins three decoded pieces into one script. The middle piece is included only
                // when AppConfig.appendExtraScript is true, and otherwise an empty string takes
                // its place.
                String script = new StringBuilder(TextDecodeUtil.decodeLegacy(decodeSegment(""))).append(AppConfig.appendExtraScript ? TextDecodeUtil.decodeLegacy(decodeSegment("")) : "").append(TextDecodeUtil.decodeLegacy(decodeSegment(""))).toString();
                blank();
                webView.evaluateJavascript(script, null);
                blank();
                break;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            // Kind 1 reports the starting URL to the host and skips the superclass call. All other
            // kinds keep the default behaviour.
            case 1: {
                WebPageController controller = (WebPageController) owner;
                BrowserActivity2 host = controller.host;
                if (host != null) {
                    host.gotoUrlOrkeyword(url);
                }
                blank();
                break;
            }
            default:
                super.onPageStarted(view, url, favicon);
                blank();
                break;
        }
    }

    // Pages with certificate errors are not loaded.
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both branches cancel the handler, so a page with a certificate error is never shown,
        // whatever the kind.
        switch (kind) {
            default:
                handler.cancel();
                blank();
                break;
            case 0:
                handler.cancel();
                blank();
                break;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch the resource itself. Other kinds get the
        // superclass result.
        switch (kind) {
            case 1:
                blank();
                return null;
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                blank();
                return response;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Kind 1 routes the request-based callback into the String overload, so the controller
        // logic runs on newer API levels too. The superclass default also calls the String
        // overload with the request URL, so kind 0 reaches it as well.
        switch (kind) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (kind) {
            default: {
                WebPageController controller = (WebPageController) owner;
                // Every break out of this block skips the external hand-off and falls through to
                // the progress-bar code, which returns false so the WebView loads the URL itself.
                loadInPage: {
                    Uri uri;
                    boolean opensExternally;
                    try {
                        blank();
                        System.currentTimeMillis();
                        if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                            break loadInPage;
                        }
                        blank();
                        noOpPair("", "");
                        if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                            break loadInPage;
                        }
                        blank();
                        Thread.currentThread();
                        // FTP URLs, URLs matching either of the first two prefixes, and URLs
                        // without a scheme all stay in the page. So does any exception raised
                        // while checking them.
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        blank();
                        noOpPair("", "");
                        // Marks whether the URL starts with the prefix that sends it straight to
                        // the Intent hand-off, past the chain of further prefix checks below.
                        opensExternally = url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")));
                    } catch (Exception ignored) {
                        break loadInPage;
                    }
                    blank();
                    Thread.currentThread();
                    String lastPrefix = TextDecodeUtil.decodeLegacy(decodeSegment(""));
                    try {
                        if (!opensExternally) {
                            blank();
                            noOpPair("", "");
                            if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                                blank();
                                Parcel.obtain();
                                if (!url.startsWith("")) {
                                    blank();
                                    Runtime.getRuntime();
                                    if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                                        blank();
                                        noOpPair("", "");
                                        if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                                            blank();
                                            noOpPair("", "");
                                            if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                                                blank();
                                                Calendar.getInstance();
                                                if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
                                                    blank();
                                                    if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        blank();
                                                        noOpPair("", "");
                                                        if (!url.startsWith(TextDecodeUtil.decodeLegacy(decodeSegment("")))) {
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
                        url.startsWith(lastPrefix);
                        blank();
                        VelocityTracker.obtain();
                        String action = TextDecodeUtil.decodeLegacy(decodeSegment(""));
                        // Builds an Intent from a decoded action and the parsed Uri and starts it
                        // from the controller's activity. Returning true stops the WebView from
                        // loading the URL. If startActivity throws, for example because no
                        // activity accepts the Intent, the catch falls through to loading in the
                        // page.
                        Intent intent = new Intent(action, uri);
                        controller.activity.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                        // falls back to loading the page in the web view
                    }
                }
                // Resets the progress to 0, shows the bar and starts the controller's animation
                // with arguments 0, 95 and 400. onPageFinished hides the bar again for this kind.
                controller.progress = 0;
                controller.progressBar.setProgress(0);
                controller.progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
            case 0: {
                String lowerUrl = url.toLowerCase();
                BrowserActivity2 activity = (BrowserActivity2) owner;
                boolean isWeb = BrowserActivity2.schemeMatched(activity, lowerUrl);
                boolean handled = true;
                if (isWeb) {
                    String inAppHosts = AppConfig.inAppHosts;
                    blank();
                    if (!inAppHosts.equals("")) {
                        String entriesText = AppConfig.inAppHosts;
                        blank();
                        noOpPair(",", ",");
                        String[] entries = entriesText.split(",");
                        int count = entries.length;
                        int index = 0;
                        while (true) {
                            if (index >= count) {
                                // no listed entry matched: the URL is handed to the browser
                                BrowserActivity2.launchBrowser(activity.host, url);
                                return handled;
                            }
                            String entry = entries[index];
                            if (url.toLowerCase().contains(entry.toLowerCase())) {
                                break;
                            }
                            index++;
                        }
                    }
                    handled = false;
                } else {
                    BrowserActivity2.launchExternalUri(activity, url);
                }
                return handled;
            }
        }
    }
}
