/*
 * Launches whatever activity the manifest declares as the launcher, under Robolectric, and prints
 * what a user would see on it. The activity is found through the package manager, built and run
 * through its start-up steps, and then the main looper runs for one second so posted start-up work
 * can finish. The view tree is printed recursively. The web view's last loaded URL and any showing
 * alert dialog's title are added at the end.
 */
package app.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.handler.AppConfig;

/**
 * Starts the app in its host: launches the manifest's launcher activity under Robolectric and
 * prints what the screen shows. -Dhome=URL sets AppConfig.homeUrl for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Without the property, the configured home URL stays as it is.
        AppConfig.homeUrl = System.getProperty("home", AppConfig.homeUrl);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity, so a manifest with no launcher activity makes get(0)
        // throw.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // The main looper is paused under Robolectric, so work posted during start-up runs only
        // when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Started " + type.getName());
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof BrowserActivity2) {
            BrowserActivity2 page = (BrowserActivity2) activity;
            // The X5 view is preferred, and its inner view is cast to the platform WebView so that
            // its shadow can report the URL.
            android.webkit.WebView shown = page.x5WebView != null
                    ? (android.webkit.WebView) page.x5WebView.getView() : page.systemWebView;
            System.out.println("Web view loaded: " + shadowOf(shown).getLastLoadedUrl());
        }
        // May be null when no alert dialog was created.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown, titled \"" + shadowOf(dialog).getTitle() + "\"");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are named; other ids
        // print no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither a name nor text is not printed, but its children are still walked
        // one level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        // The web view's own children are not walked.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
