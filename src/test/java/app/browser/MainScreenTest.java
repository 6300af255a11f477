/*
 * Robolectric tests of the main screen's browser behaviour, most run once with the X5 view and
 * once with the system WebView by looping over KINDS. open picks the kind through AppConfig and
 * starts the screen; the helpers then reach the WebView behind the current view, its shadow's
 * clients and history, and the address bar. A shadow of WebView records every evaluated script,
 * and static flags and that log are reset before each test.
 */
package app.browser;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Build;
import android.view.*;
import android.webkit.*;
import android.widget.ImageButton;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

import app.AppTest;
import app.browser.ui.activity.HostActivity;
import app.browser.widget.CustomWebView;
import app.dialog.MessageEvent;
import app.handler.AppConfig;
import app.ui.*;
import app.web.*;

@Config(shadows = MainScreenTest.ScriptLog.class)
public class MainScreenTest extends AppTest {
    /**
     * true runs the X5 path, false the system WebView.
     */
    private static final boolean[] KINDS = {true, false};
    /**
     * Static because the shadow is a static class with no link to the test instance.
     */
    private static final List<String> scripts = new ArrayList<>();
    private BrowserActivity2 a;

    /** Keeps every evaluated script (the stock shadow keeps the last only). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @Before
    public void clearFlags() {
        // These AppBootstrap flags are static and not AppConfig fields, so resetSettings leaves
        // them alone.
        AppBootstrap.fullscreenVideoShown = AppBootstrap.videoLandscape = false;
        scripts.clear();
    }

    private void open(boolean x5) {
        AppConfig.useX5WebView = x5;
        a = start();
    }

    /**
     * The X5 wrapper's own WebView is used when currentView is a CustomWebView, else the system
     * WebView.
     */
    private WebView web() { return a.currentView instanceof CustomWebView ? (WebView) a.x5WebView.getView() : a.systemWebView; }
    private ShadowWebView sw() { return shadowOf(web()); }
    private WebChromeClient chrome() { return sw().getWebChromeClient(); }
    /**
     * Each pushed entry becomes the current page, so the last URL given is where the view stands.
     */
    private void history(String... urls) { for (String url : urls) sw().pushEntryToHistory(url); }
    private void click(int id) { a.findViewById(id).performClick(); }
    private int vis(int id) { return a.findViewById(id).getVisibility(); }
    private String text() { return a.urlInput.getText().toString(); }
    private String loaded() { return sw().getLastLoadedUrl(); }
    /**
     * The tests read 120 as a dimmed button and 255 as a live one.
     */
    private int alpha(int id) { return ((ImageButton) a.findViewById(id)).getImageAlpha(); }

    /**
     * Clicks a button of the most recent alert dialog and runs whatever the click posted.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void homePageIsAHomeUrlWithTheDeviceKey() {
        AppConfig.skipAutoLoad = true;
        // Two home URLs separated by a comma, the second already carrying a query.
        AppConfig.homeUrl = "http://a.test/x,http://b.test/y?q=1";
        open(true);
        Set<String> picked = new HashSet<>();
        // Forty loads are enough for a random pick to use both URLs.
        for (int i = 0; i < 40; i++) {
            // The splash is shown again before each load, so every pass checks that loadUrl hides
            // it and shows the loading view.
            a.splashContainer.setVisibility(VISIBLE);
            a.loadUrl();
            String url = loaded();
            // The device key is the package name followed by Build.SERIAL, appended last.
            assertTrue(url, url.endsWith(a.getPackageName() + Build.SERIAL));
            // Cutting after the last '?' or '&' drops the key: the first URL gains '?', while the
            // second, which has a query, gains '&', as the expected set shows.
            picked.add(url.substring(0, Math.max(url.lastIndexOf('?'), url.lastIndexOf('&')) + 1));
            assertEquals(VISIBLE, a.loadingContainer.getVisibility());
            assertEquals(GONE, a.splashContainer.getVisibility());
        }
        assertEquals(new HashSet<>(Arrays.asList("http://a.test/x?", "http://b.test/y?q=1&")), picked);
    }

    @Test
    public void addressesFromBarIntentAndBusLoad() {
        for (boolean x5 : KINDS) {
            open(x5);
            // Four ways in: a VIEW intent, Enter in the address bar, the tab_jin button and a
            // MessageEvent posted on the default EventBus.
            a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://intent.test/")));
            assertEquals("http://intent.test/", loaded());
            a.urlInput.setText("http://enter.test/");
            a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("http://enter.test/", loaded());
            a.urlInput.setText("http://go.test/");
            click(R.id.tab_jin);
            assertEquals("http://go.test/", loaded());
            MessageEvent event = new MessageEvent(33221);
            event.url = "http://bus.test/";
            EventBus.getDefault().post(event);
            assertEquals("http://bus.test/", loaded());
            controller.destroy();
            assertFalse(EventBus.getDefault().isRegistered(a));
        }
    }

    @Test
    public void addressBarFocusClearsAndLeavingShowsShortTitle() {
        for (boolean x5 : KINDS) {
            open(x5);
            View.OnFocusChangeListener focus = a.urlInput.getOnFocusChangeListener();
            a.urlInput.setText("typed");
            focus.onFocusChange(a.urlInput, true);
            assertEquals("", text());
            history("http://long.example/page"); // the shadow's title is its URL
            // the keyboard service's name is hidden (empty here): hiding the keyboard fails once
            // the title is in place
            assertThrows(NullPointerException.class, () -> focus.onFocusChange(a.urlInput, false));
            assertEquals("http://long.ex...", text());
        }
    }

    @Test
    public void controllerClientsFeedBarAndProgress() {
        for (boolean x5 : KINDS) {
            open(x5);
            chrome().onReceivedTitle(web(), "Title");
            assertEquals("Title", text());
            // every hidden keyword is "", so the bar also loads ""
            assertEquals("", loaded());
            String url = "http://next.test/";
            if (x5) {
                // A fresh page client of kind 1 on the same controller simulates a page start.
                WebPageClient client = new WebPageClient(1, ((WebChromeHandler2) a.x5WebView.getWebChromeClient()).controller);
                client.onPageStarted(a.x5WebView, url, null);
                assertFalse(client.shouldOverrideUrlLoading(a.x5WebView, url));
            } else {
                PageWebViewClient client = new PageWebViewClient(1, ((WebChromeHandler) chrome()).controller);
                client.onPageStarted(web(), url, null);
                assertFalse(client.shouldOverrideUrlLoading(web(), url));
            }
            assertEquals(url, text());
            assertEquals(VISIBLE, a.progressBar.getVisibility());
            idle(400);
            // After 400 ms the bar's animation has reached 95 and holds there, still visible,
            // until the page reports progress.
            assertEquals(95, a.progressBar.getProgress());
            assertEquals(VISIBLE, a.progressBar.getVisibility());
            chrome().onProgressChanged(web(), 40);
            // Right after a progress report the bar is hidden, and within 100 ms its value reaches
            // 100.
            assertEquals(GONE, a.progressBar.getVisibility());
            idle(100);
            assertEquals(100, a.progressBar.getProgress());
        }
    }

    @Test
    public void toolbarBackForwardAndDimming() {
        for (boolean x5 : KINDS) {
            open(x5);
            history("http://p1.test/", "http://p2.test/");
            click(R.id.tab_back);
            assertEquals("http://p1.test/", web().getUrl());
            // Back from the second of two entries dims back and enables forward; forward reverses
            // both.
            assertEquals(120, alpha(R.id.tab_back));
            assertEquals(255, alpha(R.id.tab_forward));
            click(R.id.tab_forward);
            assertEquals("http://p2.test/", web().getUrl());
            assertEquals(255, alpha(R.id.tab_back));
            assertEquals(120, alpha(R.id.tab_forward));
            // With history left, the system back key goes back a page and shows no exit toast.
            a.onBackPressed();
            assertEquals("http://p1.test/", web().getUrl());
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void menuRotatesReloadsAndScanOpensScanner() {
        for (boolean x5 : KINDS) {
            open(x5);
            View menu = a.popupMenu.getContentView();
            click(R.id.tab_menu);
            assertTrue(a.popupMenu.isShowing());
            menu.findViewById(R.id.say_try).performClick();
            assertFalse(a.popupMenu.isShowing());
            // say_try closes the popup and reloads exactly once.
            assertEquals(1, sw().getReloadInvocations());
            click(R.id.tab_menu);
            menu.findViewById(R.id.say_sdl).performClick();
            assertFalse(a.popupMenu.isShowing());
            // say_sdl closes the popup and turns the screen to landscape.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        }
        click(R.id.tab_search);
        assertEquals(HostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithoutHistoryExitsOnSecondPress() {
        open(true);
        // lastExitPromptTime is static, so it is zeroed to make this back press count as the
        // first.
        BrowserActivity2.lastExitPromptTime = 0;
        a.onBackPressed();
        // The first press only shows the toast; the second, straight after, calls System.exit,
        // which the base class turns into ExitCalled.
        assertEquals(a.getString(R.string.cez), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertThrows(ExitCalled.class, a::onBackPressed);
    }

    @Test
    public void exitDialogYesExitsNoStays() {
        // With exitConfirm on, back shows a dialog instead of the toast.
        AppConfig.exitConfirm = true;
        open(false);
        a.onBackPressed();
        press(BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // The positive button exits; ExitCalled is thrown from inside the click.
        assertThrows(ExitCalled.class, () -> press(BUTTON_POSITIVE));
    }

    @Test
    public void backKeyAfterVideoRestoresAndGoesBack() {
        for (boolean x5 : KINDS) {
            open(x5);
            history("http://p1.test/", "http://p2.test/");
            a.setFullscreen(true);
            AppBootstrap.fullscreenVideoShown = true;
            // onKeyDown must consume back, clear the flag, show tab_layout again and go back one
            // page, which enables forward.
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(AppBootstrap.fullscreenVideoShown);
            assertEquals(VISIBLE, vis(R.id.tab_layout));
            assertEquals("http://p1.test/", web().getUrl());
            assertEquals(255, alpha(R.id.tab_forward));
        }
    }

    @Test
    public void linksStayOnlyForInAppHosts() {
        // One fake browser activity for links that leave the app.
        ResolveInfo browser = new ResolveInfo();
        ActivityInfo info = browser.activityInfo = new ActivityInfo();
        info.applicationInfo = new ApplicationInfo();
        info.packageName = info.applicationInfo.packageName = "b.test";
        info.name = "b.test.Main";
        for (boolean x5 : KINDS) {
            // inAppHosts is reset each pass because the end of the previous pass changed it, and
            // resetSettings runs only once per test.
            AppConfig.inAppHosts = "";
            open(x5);
            // the hidden query action and category are "" at run time
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("", null).addCategory(""), browser);
            WebViewClient client = sw().getWebViewClient();
            // the hidden web prefixes are "", so any scheme counts as a web URL
            assertFalse(client.shouldOverrideUrlLoading(web(), "tel:123"));
            AppConfig.inAppHosts = "a.test,B.test";
            assertFalse(client.shouldOverrideUrlLoading(web(), "http://b.TEST/p"));
            assertNull(shadowOf(a).getNextStartedActivity());
            // c.test is not listed, so the client returns true and hands the URL to the fake
            // browser.
            assertTrue(client.shouldOverrideUrlLoading(web(), "http://c.test/p"));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals("http://c.test/p", started.getDataString());
            assertEquals("b.test.Main", started.getComponent().getClassName());
        }
    }

    @Test
    public void pageFinishedRunsScriptAndSslCancels() {
        AppConfig.injectScript = "window.ok=1";
        for (boolean x5 : KINDS) {
            open(x5);
            history("http://p1.test/", "http://p2.test/");
            sw().getWebViewClient().onPageFinished(web(), "http://p2.test/");
            // remove both checks the script ran and takes it out, so the second kind's pass starts
            // from an empty log.
            assertTrue(scripts.remove("window.ok=1"));
            assertEquals(255, alpha(R.id.tab_back));
            assertEquals(120, alpha(R.id.tab_forward));
            boolean[] cancelled = {false};
            // The handler only records cancel, which the client must call.
            sw().getWebViewClient().onReceivedSslError(web(), new SslErrorHandler() {
                @Override public void cancel() { cancelled[0] = true; }
            }, null);
            assertTrue(cancelled[0]);
        }
    }

    @Test
    public void jsAlertConfirmsAndConfirmCancels() {
        for (boolean x5 : KINDS) {
            open(x5);
            // JsResults with a no-op receiver, so the test reads their outcome through getResult
            // and the shadow.
            JsResult alert = new JsResult(r -> { }), confirm = new JsResult(r -> { });
            assertTrue(chrome().onJsAlert(web(), "http://p.test/", "hi", alert));
            press(BUTTON_POSITIVE);
            assertTrue(chrome().onJsConfirm(web(), "http://p.test/", "sure?", confirm));
            press(BUTTON_NEGATIVE);
            // The alert's positive button confirmed it and the confirm dialog's negative button
            // cancelled it.
            assertTrue(alert.getResult());
            assertFalse(shadowOf(alert).wasCancelled());
            assertTrue(shadowOf(confirm).wasCancelled());
        }
    }

    @Test
    public void fullscreenVideoCoversScreenAndReturns() throws Exception {
        AppConfig.showPopupMenu = true;
        for (boolean x5 : KINDS) {
            open(x5);
            assertSame(chrome().getVideoLoadingProgressView(), chrome().getVideoLoadingProgressView());
            View video = new View(a);
            boolean[] hidden = {false};
            chrome().onShowCustomView(video, () -> hidden[0] = true);
            // The custom view is attached to the window's decor view, and the toolbar, bottom box
            // and progress bar are hidden.
            assertSame(a.getWindow().getDecorView(), video.getParent());
            for (int id : new int[] {R.id.tab_layout, R.id.bot_box, R.id.progress_bar}) assertEquals(GONE, vis(id));
            assertTrue(a.popupMenu.isShowing());
            // the 332341 event started a one-second timer that turns the screen when the flag is on
            AppBootstrap.videoLandscape = true;
            idle(1000);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
            // Closing the popup waits on real time rather than the looper clock, so each round
            // sleeps the thread as well, up to 60 rounds of 100 ms.
            for (int i = 0; i < 60 && a.popupMenu.isShowing(); i++) {
                Thread.sleep(100);
                idle(100);
            }
            assertFalse(a.popupMenu.isShowing());
            // Hiding the custom view detaches it, calls its callback and brings the toolbar and
            // current web view back.
            chrome().onHideCustomView();
            assertNull(video.getParent());
            assertTrue(hidden[0]);
            assertEquals(VISIBLE, vis(R.id.tab_layout));
            assertEquals(VISIBLE, a.currentView.getVisibility());
        }
    }

    @Test
    public void longPressStaysBlocked() {
        AppConfig.allowLongClick = false;
        for (boolean x5 : KINDS) {
            open(x5);
            // No blocking listener at start; one appears once two seconds have passed, the period
            // RepeatingTask repeats on.
            assertFalse(shadowOf(web()).getOnLongClickListener() instanceof ClickBlockListener);
            idle(2000);
            assertTrue(shadowOf(web()).getOnLongClickListener() instanceof ClickBlockListener);
        }
    }

    @Test
    public void pullDownReloads() {
        AppConfig.pullRefreshEnabled = true;
        for (boolean x5 : KINDS) {
            open(x5);
            PtrClassicFrameLayout layout = (PtrClassicFrameLayout) a.currentView.getParent();
            assertEquals(VISIBLE, layout.getVisibility());
            // Down at the top, a drag the full layout height, then up: enough pull to start a
            // refresh.
            int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, layout.getHeight()}, {MotionEvent.ACTION_UP, layout.getHeight()}};
            for (int[] m : moves) layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, 10 + m[1], 0));
            assertEquals(PtrClassicFrameLayout.STATUS_LOADING, layout.status);
            // The refresh reloads the page once, and the layout returns to its initial state
            // within 600 ms.
            assertEquals(1, sw().getReloadInvocations());
            idle(600);
            assertEquals(PtrClassicFrameLayout.STATUS_INIT, layout.status);
        }
    }
}
