/*
 * Tests the start-up of BrowserActivity2 under Robolectric. Each test sets static AppConfig fields
 * before start() builds the activity, because the activity reads them while it is created. Dialogs
 * are then driven through their buttons, and idle(0) runs the work those clicks post. The tests
 * cover which web view is chosen and the home page load, window settings, the notice and
 * activation dialogs (including the paths that leave the app as ExitCalled), an update fetch from
 * a local HTTP server, runtime and storage permissions, and page permission and geolocation
 * prompts.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.AppTest;
import app.browser.widget.BrowserView;
import app.browser.widget.CustomWebView;
import app.dialog.AppHelper;
import app.handler.AppConfig;
import app.state.DispatchTask;
import app.ui.DialogClickListener;
import app.web.WebChromeHandler2;

public class StartupTest extends AppTest {
    @Test
    public void startsWithTheX5WebViewAndLoadsTheHomePage() {
        AppConfig.homeUrl = "http://localhost:8080/home";
        BrowserActivity2 activity = start();
        assertTrue(activity.currentView instanceof CustomWebView);
        assertEquals(View.VISIBLE, activity.currentView.getVisibility());
        String loaded = shadowOf((WebView) activity.x5WebView.getView()).getLastLoadedUrl();
        // Only the prefix is checked; the loaded URL carries a query string after the home URL.
        assertTrue(loaded, loaded.startsWith("http://localhost:8080/home?"));
    }

    @Test
    public void startsWithTheSystemWebViewWhenX5IsOff() {
        // This must be set before start(), since the web view is chosen at creation.
        AppConfig.useX5WebView = false;
        BrowserActivity2 activity = start();
        assertTrue(activity.currentView instanceof BrowserView);
        assertTrue(shadowOf(activity.systemWebView).getLastLoadedUrl().startsWith(AppConfig.homeUrl));
    }

    @Test
    public void appliesTheStartUpSettings() {
        AppConfig.statusBarColor = "#FF0000";
        AppConfig.orientation = "landscape";
        AppConfig.fullscreen = true;
        // With allowScreenshots false, the window is expected to carry FLAG_SECURE.
        AppConfig.allowScreenshots = false;
        BrowserActivity2 activity = start();
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The fullscreen setting is also expected to let content reach into the display cutout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attributes.layoutInDisplayCutoutMode);
    }

    @Test
    public void noticeButtonsViewTheNoticeCloseItOrLeave() {
        AppConfig.showNotice = true;
        AppConfig.noticeText = "Maintenance tonight";
        BrowserActivity2 activity = start();
        // The notice is searched for by its message among all shown dialogs, because other dialogs
        // open at start-up too.
        AlertDialog notice = dialogWithMessage("Maintenance tonight");
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button should start a view intent for noticeUrl.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(AppConfig.noticeUrl), view.getData());

        // The notice is shown again so that the negative button is clicked on a showing dialog.
        notice.show();
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(notice.isShowing());

        AppConfig.noticeCancelable = false;
        // This builds a second activity; its notice comes later in the shown-dialog list, and
        // dialogWithMessage keeps the last match, so the new notice is found.
        start();
        try {
            dialogWithMessage("Maintenance tonight").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
            // fail throws an AssertionError, not ExitCalled, so it passes through the catch and
            // fails the test.
            fail("a notice that may not be closed leaves the app");
        } catch (ExitCalled expected) {
        }
    }

    @Test
    public void updateCheckFetchesTheUpdateDocument() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back for updateUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", exchange -> {
            byte[] body = "<?xml version=\"1.0\"?><update/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counts down only after the response is written, so the test waits for a full fetch.
            asked.countDown();
        });
        server.start();
        try {
            AppConfig.checkUpdate = true;
            AppConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
            start();
            // Waits up to ten seconds for the background fetch; the finally block stops the server
            // even if this fails.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void activationShowsTheDeviceCodeAndRefusesAWrongCode() {
        BrowserActivity2 activity = start();
        // With the default configuration, the activation dialog is the latest dialog after
        // start-up.
        AlertDialog activation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(activation.isShowing());
        ViewGroup form = (ViewGroup) shadowOf(activation).getView();
        // Children 2 and 4 are the device-code field and the code input, so these indexes depend
        // on the form's layout order.
        EditText code = (EditText) form.getChildAt(2);
        assertEquals(app.dialog.AppHelper.getDeviceCode(activity), code.getText().toString());
        // Clicking the device-code field copies its text to the clipboard.
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((EditText) form.getChildAt(4)).setText("123456");
        activation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // A refused code must leave the activity's preferences empty.
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(refused.isShowing());
        // Closing the refusal brings the activation dialog back as the latest dialog.
        assertTrue("the activation comes back", ShadowDialog.getLatestDialog().isShowing());

        activation = (AlertDialog) ShadowDialog.getLatestDialog();
        try {
            // Cancelling activation leaves the app, which must surface as ExitCalled.
            activation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
            fail("cancel leaves the app");
        } catch (ExitCalled expected) {
        }
    }

    @Test
    public void permissionsAreAskedWithRequestCodeOneAndTheAnswerIsKept() {
        AppConfig.dexPermissions = true;
        AppConfig.permissionList = "true,true,false,false";
        BrowserActivity2 activity = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // This permission list leads to three permissions being asked in one request.
        assertEquals(3, asked.requestedPermissions.length);

        // A single granted result is enough to set the storage flag here.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.storagePermissionGranted);
        // before Android 6 the answer is read from the package manager
        new DispatchTask(activity, 8, new String[] {"android.permission.READ_CONTACTS"}).run();
        // READ_CONTACTS was never granted, so the flag is cleared.
        assertFalse(activity.storagePermissionGranted);

        // Listener 1 with button index 0 asks for READ_EXTERNAL_STORAGE first.
        new DialogClickListener(activity, 1).onClick(null, 0);
        assertEquals("android.permission.READ_EXTERNAL_STORAGE",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // all must be granted, not only the last
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
        // CAMERA is not granted, so the result is false even though INTERNET is.
        assertFalse(AppHelper.hasPermissions(activity,
                new String[] {"android.permission.CAMERA", "android.permission.INTERNET"}));
    }

    @Test
    public void storageDialogOpensTheAccessSettingOrCloses() {
        BrowserActivity2 activity = start();
        setAllFilesAccess(false);
        // Without all-files access, the method returns false and keeps its dialog in
        // permissionDialog.
        assertFalse(activity.ensureStorageAccess());
        AlertDialog storage = (AlertDialog) activity.permissionDialog;
        storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Called again so that the dialog shows again for the negative button.
        activity.ensureStorageAccess();
        activity.permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(activity.permissionDialog.isShowing());

        // Android 6.0 asks at run time too
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertFalse(activity.ensureStorageAccess());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // At API level M, the storage dialog is shown again.
        assertTrue(activity.permissionDialog.isShowing());
    }

    @Test
    public void pagePermissionRequestsAreGranted() {
        AppConfig.useX5WebView = false;
        BrowserActivity2 system = start();
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        // A one-element array holds the answer, because the anonymous class can only capture
        // effectively final locals.
        String[][] granted = new String[1][];
        shadowOf(system.systemWebView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org"); }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { }
        });
        // The grant may be posted to the main looper, so it is idled before checking.
        idle(0);
        assertArrayEquals(asked, granted[0]);
    }

    @Test
    public void x5GeolocationPromptAllowsOrDenies() {
        BrowserActivity2 activity = start();
        WebChromeHandler2 chrome = (WebChromeHandler2) activity.x5WebView.getWebChromeClient();
        String[] answer = new String[1];
        // Records the origin and the allow flag; retain is ignored.
        GeolocationPermissionsCallback callback = (origin, allow, retain) -> answer[0] = origin + " " + allow;
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("https://maps.example true", answer[0]);

        answer[0] = null;
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(prompt.isShowing());
        // Denying only closes the prompt and never calls the callback.
        assertNull(answer[0]);
    }

    /**
     * The last matching dialog wins, so a newer activity's dialog is preferred over an older one
     * with the same message.
     */
    private static AlertDialog dialogWithMessage(String message) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                found = (AlertDialog) dialog;
            }
        }
        assertNotNull("no dialog says " + message, found);
        return found;
    }
}
