/*
 * Robolectric tests of the main screen with the home view enabled: home() turns it on with
 * automatic loading off, so the screen waits for a click or the countdown. Helpers read view
 * visibility by id, the last URL loaded into the X5 view's underlying WebView, and activities
 * started outside. The package manager is seeded with one browser activity where a link should
 * leave the app.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import app.AppTest;
import app.dialog.CacheHolder;
import app.handler.AppConfig;
import app.ui.TouchBlocker;

/** The home view shown before the site: splash, five-second bar, notice and its links. */
public class HomeViewTest extends AppTest {
    private static final String HOME = "http://localhost:8080/home";

    @After
    public void clearMarks() {
        // CacheHolder.cache is static and some tests put a mark in it, so it is emptied after each
        // test to keep the next one unmarked.
        CacheHolder.cache.clear();
    }

    /** Starts the main screen with the home view on; the site is entered only when asked. */
    private BrowserActivity2 home() {
        AppConfig.homeEnabled = true;
        // With skipAutoLoad on, nothing is loaded until the countdown ends or a control is
        // clicked.
        AppConfig.skipAutoLoad = true;
        AppConfig.homeUrl = HOME;
        return start();
    }

    private static int shown(BrowserActivity2 a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String loaded(BrowserActivity2 a) {
        return shadowOf((WebView) a.x5WebView.getView()).getLastLoadedUrl();
    }

    private static void click(BrowserActivity2 a, int id) {
        // performClick returns true only when a click listener ran, so the assert also proves one
        // is set.
        assertTrue(a.findViewById(id).performClick());
    }

    /** A browser app is installed: launchBrowser hands it the URL. */
    private static void installBrowser(BrowserActivity2 a) {
        // The fake activity belongs to one package, so assertOpenedOutside can check the started
        // intent's component against it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "org.example.browser";
        browser.activityInfo.applicationInfo.nonLocalizedLabel = "Browser";
        // the query launchBrowser makes: its hidden action and category are "" at run time
        Intent query = new Intent("", null).addCategory("");
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(query, browser);
    }

    private static void assertOpenedOutside(BrowserActivity2 a, String url) {
        // Each call takes the next started intent off Robolectric's queue, so repeated checks see
        // one launch each.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse(url), started.getData());
        assertEquals("org.example.browser", started.getComponent().getPackageName());
    }

    @Test
    public void theSplashStaysWhileTheBarCountsDownThenTheSiteIsEntered() {
        BrowserActivity2 a = home();
        // At start protect_tv and karo show, the others are hidden, and the countdown reads five
        // seconds.
        assertEquals(View.VISIBLE, shown(a, R.id.protect_tv));
        assertEquals(View.GONE, shown(a, R.id.progess_tv));
        assertEquals(View.GONE, shown(a, R.id.hint_winner));
        assertEquals(View.GONE, shown(a, R.id.give_travel));
        assertEquals(View.VISIBLE, shown(a, R.id.karo));
        assertEquals("5 s", a.titleText.getText().toString());
        idle(2000);
        // After two seconds of looper time the label has dropped by two, so it counts in
        // one-second steps.
        assertEquals("3 s", ((TextView) a.findViewById(R.id.ad_title)).getText().toString());
        assertNull(loaded(a));

        idle(3000);
        // Once five seconds have passed, karo and protect_tv are gone and the home URL is loaded
        // with a query appended.
        assertEquals(View.GONE, shown(a, R.id.karo));
        assertEquals(View.GONE, shown(a, R.id.protect_tv));
        assertEquals(View.VISIBLE, shown(a, R.id.progess_tv));
        assertTrue(loaded(a), loaded(a).startsWith(HOME + "?"));
    }

    @Test
    public void theCountdownEndsWithoutLoadingAgainOnceTheSiteIsIn() {
        // skipAutoLoad stays off here, so the site loads during start-up.
        AppConfig.homeEnabled = true;
        AppConfig.homeUrl = HOME;
        BrowserActivity2 a = start();
        assertEquals(View.GONE, shown(a, R.id.protect_tv));
        assertEquals(View.VISIBLE, shown(a, R.id.progess_tv));
        String first = loaded(a);
        assertTrue(first, first.startsWith(HOME + "?"));
        // Changing the home URL afterwards lets the end of the countdown show whether it loads
        // again: the last URL must still be the first one.
        AppConfig.homeUrl = "http://localhost:8080/other";
        idle(5100);
        assertEquals(View.GONE, shown(a, R.id.karo));
        assertEquals(first, loaded(a));
    }

    @Test
    public void useSplashWithoutAMarkKeepsThisScreenAndShowsTheHintAsConfigured() {
        // With no mark in the cache, the screen must stay open and start nothing else.
        AppConfig.useSplash = true;
        AppConfig.showHint = true;
        BrowserActivity2 a = home();
        // the mark check compares the hidden mark "" with "": equal, so no restart
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, shown(a, R.id.hint_winner));
        assertEquals(View.GONE, shown(a, R.id.give_travel));
        assertEquals(View.VISIBLE, shown(a, R.id.karo));
    }

    @Test
    public void aMarkInTheCacheShowsTheNoticeAndKeepsTheLinkInTheApp() {
        // a mark under the hidden key ("") that differs from the hidden value ("") turns `setting` off
        CacheHolder.cache.put("", "marked");
        AppConfig.useSplash = true;
        AppConfig.showHint = true;
        AppConfig.linkUrl = "http://localhost:8080/link";
        BrowserActivity2 a = home();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, shown(a, R.id.hint_winner));
        assertEquals(View.VISIBLE, shown(a, R.id.give_travel));
        // Six seconds outlasts the countdown; karo goes but protect_tv stays, since automatic
        // loading is off.
        idle(6000);
        assertEquals(View.GONE, shown(a, R.id.karo));
        assertEquals(View.VISIBLE, shown(a, R.id.protect_tv));

        // With the mark, give_love loads the link in this screen's web view and launches nothing
        // outside.
        click(a, R.id.give_love);
        assertEquals(AppConfig.linkUrl, loaded(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theLinkOpensOutsideAndTheHintTradesForTheNotice() {
        AppConfig.showHint = true;
        AppConfig.linkUrl = "http://localhost:8080/link";
        // No mark here, so give_love must hand the link to the fake browser and leave the web view
        // empty.
        BrowserActivity2 a = home();
        installBrowser(a);
        click(a, R.id.give_love);
        assertOpenedOutside(a, AppConfig.linkUrl);
        assertNull(loaded(a));

        // hint_winner swaps itself for give_travel, and notice_close then hides give_travel again.
        click(a, R.id.hint_winner);
        assertEquals(View.GONE, shown(a, R.id.hint_winner));
        assertEquals(View.VISIBLE, shown(a, R.id.give_travel));
        click(a, R.id.notice_close);
        assertEquals(View.GONE, shown(a, R.id.give_travel));
    }

    @Test
    public void theNoticeTextsOpenTheNoticeLinkOutside() {
        AppConfig.noticeUrl = "http://localhost:8080/notice";
        BrowserActivity2 a = home();
        installBrowser(a);
        // All three views lead to the same URL; the loop checks one launch per click.
        for (int id : new int[] {R.id.descriptor, R.id.home_title, R.id.ad_pic}) {
            click(a, id);
            assertOpenedOutside(a, AppConfig.noticeUrl);
        }
        assertNull(loaded(a));
        assertEquals(View.VISIBLE, shown(a, R.id.protect_tv));
    }

    @Test
    public void enterAndTheLogoLoadTheSite() {
        BrowserActivity2 a = home();
        // home_enter loads the site at once, without waiting for the countdown.
        click(a, R.id.home_enter);
        assertEquals(View.GONE, shown(a, R.id.protect_tv));
        assertEquals(View.VISIBLE, shown(a, R.id.progess_tv));
        assertTrue(loaded(a), loaded(a).startsWith(HOME + "?"));

        // The home URL changes before body_logo is clicked, so the check proves the logo reads the
        // current setting rather than the earlier load.
        AppConfig.homeUrl = "http://localhost:8080/again";
        click(a, R.id.body_logo);
        assertTrue(loaded(a), loaded(a).startsWith(AppConfig.homeUrl + "?"));
    }

    @Test
    public void touchBlockerSwallowsTouches() {
        BrowserActivity2 a = home();
        // A plain button gets a click counter and the blocker, then is attached and laid out
        // before events are sent.
        Button button = new Button(a);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        button.setOnTouchListener(new TouchBlocker(0));
        a.addContentView(button, new FrameLayout.LayoutParams(100, 100));
        idle(10);
        long now = SystemClock.uptimeMillis();
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0)));
        idle(10);
        // No click and no pressed state show the button's own touch handling never ran.
        assertEquals(0, clicks[0]);
        assertFalse(button.isPressed());
    }
}
