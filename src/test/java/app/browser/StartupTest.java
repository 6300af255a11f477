package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import app.AppTest;
import app.browser.widget.BrowserView;
import app.browser.widget.CustomWebView;
import app.handler.AppConfig;

public class StartupTest extends AppTest {
    @Test
    public void startsWithTheX5WebViewAndLoadsTheHomePage() {
        AppConfig.homeUrl = "http://localhost:8080/home";
        BrowserActivity2 activity = start();
        assertTrue(activity.currentView instanceof CustomWebView);
        assertEquals(View.VISIBLE, activity.currentView.getVisibility());
        String loaded = shadowOf((WebView) activity.x5WebView.getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://localhost:8080/home?"));
    }

    @Test
    public void startsWithTheSystemWebViewWhenX5IsOff() {
        AppConfig.useX5WebView = false;
        BrowserActivity2 activity = start();
        assertTrue(activity.currentView instanceof BrowserView);
        assertTrue(shadowOf(activity.systemWebView).getLastLoadedUrl().startsWith(AppConfig.homeUrl));
    }
}
