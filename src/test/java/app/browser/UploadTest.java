/*
 * Tests how a page's file input is served, first on the X5 screen and then on the system web view
 * screen. A chooser call stores the page's callback on the activity and opens a three-item upload
 * menu. Picking an item starts the camera, the album or a file picker for a result. Feeding back a
 * result through receiveResult must call the page's callback exactly once and clear every stored
 * callback. FileChooserActivity's own web view and request code are covered separately.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import app.AppTest;
import app.browser.widget.CustomWebView;
import app.handler.AlertDialogCompat;
import app.handler.AppConfig;
import app.ui.FileChooserClient;

/** A page's file input: the upload menu, the picker or camera, and the answer back to the page. */
public class UploadTest extends AppTest {
    /**
     * Fixed URIs, so that what reaches the page can be compared by equality.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/1");
    private static final Uri DOC = Uri.parse("content://docs/2");

    /** What the page's callback got. */
    static final class Got implements ValueCallback<Object> {
        /**
         * Must end at 1; a second call would mean the page was answered twice.
         */
        int calls;
        Object value;

        @Override
        public void onReceiveValue(Object value) {
            calls++;
            this.value = value;
        }
    }

    /** Runs the job on the X5 screen, then on the system web view screen. */
    private void eachKind(Consumer<BrowserActivity2> job) {
        // Each pass calls start() again, so every job gets a new activity built with that web view
        // setting.
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5WebView = x5;
            job.accept(start());
        }
    }

    private static boolean x5(BrowserActivity2 a) {
        return a.currentView instanceof CustomWebView;
    }

    /** The page's file input, as each web view reports it to the activity's chrome client. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Got choose(BrowserActivity2 a) {
        Got got = new Got();
        if (x5(a)) {
            // On X5, the callback is kept in multiFileCallback; on the system view, it is kept in
            // fileCallback.
            assertTrue(a.x5WebView.getWebChromeClient().onShowFileChooser(a.x5WebView, (ValueCallback) got, null));
            assertSame(got, a.multiFileCallback);
        } else {
            WebView view = a.systemWebView;
            assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, (ValueCallback) got, null));
            assertSame(got, a.fileCallback);
        }
        return got;
    }

    /** The X5 page's single-file input. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Got chooseOne(BrowserActivity2 a) {
        Got got = new Got();
        // The single-file input is offered with an image accept type and stored in
        // singleFileCallback.
        a.x5WebView.getWebChromeClient().openFileChooser((ValueCallback) got, "image/*", "");
        assertSame(got, a.singleFileCallback);
        return got;
    }

    private static AlertDialogCompat menu() {
        AlertDialogCompat menu = (AlertDialogCompat) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Items are 0 for the camera, 1 for the album and 2 for files, as the tests below use
        // them.
        assertEquals(3, menu.listView.getAdapter().getCount());
        return menu;
    }

    /** Picks an item of the upload menu and returns what it started. */
    private static IntentForResult pick(BrowserActivity2 a, int which) {
        AlertDialogCompat menu = menu();
        // The item is clicked with a null view; the menu must close and start an activity for a
        // result.
        menu.listView.performItemClick(null, which, which);
        assertFalse(menu.isShowing());
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private static void answer(BrowserActivity2 a, IntentForResult started, int result, Intent data) {
        // The result goes to the activity's onActivityResult, and idle(10) lets any posted
        // delivery run.
        shadowOf(a).receiveResult(started.intent, result, data);
        idle(10);
    }

    private static void assertCleared(BrowserActivity2 a) {
        assertNull(a.fileCallback);
        assertNull(a.multiFileCallback);
        assertNull(a.singleFileCallback);
    }

    private static Intent chosen(IntentForResult started) {
        // The album and file pickers are wrapped in a chooser with request code 10000, and the
        // real intent sits in EXTRA_INTENT.
        assertEquals(10000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aPickedFileReachesThePage() {
        eachKind(a -> {
            Got got = choose(a);
            IntentForResult started = pick(a, 1);
            Intent album = chosen(started);
            assertEquals(Intent.ACTION_PICK, album.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
            // A single data Uri reaches a multi-file input as an array of one.
            answer(a, started, Activity.RESULT_OK, new Intent().setData(PHOTO));
            assertEquals(1, got.calls);
            assertArrayEquals(new Uri[] {PHOTO}, (Uri[]) got.value);
            assertCleared(a);
            if (x5(a)) {
                // the X5 single-file input gets the one Uri itself
                Got one = chooseOne(a);
                answer(a, pick(a, 1), Activity.RESULT_OK, new Intent().setData(DOC));
                // The single-file input receives the Uri itself, not an array.
                assertEquals(DOC, one.value);
                assertCleared(a);
            }
        });
    }

    @Test
    public void severalPickedFilesReachThePageTogether() {
        eachKind(a -> {
            Got got = choose(a);
            IntentForResult started = pick(a, 2);
            Intent files = chosen(started);
            assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
            assertEquals("*/*", files.getType());
            assertTrue(files.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            // Two items in the clip data arrive in their order, PHOTO then DOC.
            ClipData clip = ClipData.newRawUri("files", PHOTO);
            clip.addItem(new ClipData.Item(DOC));
            Intent data = new Intent();
            data.setClipData(clip);
            answer(a, started, Activity.RESULT_OK, data);
            assertArrayEquals(new Uri[] {PHOTO, DOC}, (Uri[]) got.value);
            assertCleared(a);
        });
    }

    @Test
    public void aCameraPhotoReachesThePage() {
        eachKind(a -> {
            Got got = choose(a);
            IntentForResult started = pick(a, 0);
            // The camera is started directly with request code 11, not through a chooser.
            assertEquals(11, started.requestCode);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            Uri photo = a.cameraImageUri;
            assertNotNull(photo);
            assertEquals(photo, started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            // Null data is fine here: the answer is the cameraImageUri that was passed as
            // EXTRA_OUTPUT.
            answer(a, started, Activity.RESULT_OK, null);
            assertEquals(1, got.calls);
            assertArrayEquals(new Uri[] {photo}, (Uri[]) got.value);
            assertCleared(a);
            if (x5(a)) {
                Got one = chooseOne(a);
                started = pick(a, 0);
                answer(a, started, Activity.RESULT_OK, null);
                // The second camera pick may set a new cameraImageUri, so the value is compared
                // with the current field.
                assertEquals(a.cameraImageUri, one.value);
                assertCleared(a);
            }
        });
    }

    @Test
    public void aCancelTellsThePageThatNothingWasPicked() {
        eachKind(a -> {
            // the picker comes back cancelled
            Got got = choose(a);
            answer(a, pick(a, 2), Activity.RESULT_CANCELED, null);
            // A cancelled picker still calls the page, once, with null, and clears the callbacks
            // so a later input can open.
            assertEquals(1, got.calls);
            assertNull(got.value);
            assertCleared(a);
            // the upload menu itself is cancelled
            got = choose(a);
            // Cancelling the menu without a pick answers the page the same way.
            menu().cancel();
            idle(10);
            assertEquals(1, got.calls);
            assertNull(got.value);
            assertCleared(a);
            if (x5(a)) {
                Got one = chooseOne(a);
                answer(a, pick(a, 0), Activity.RESULT_CANCELED, null);
                assertEquals(1, one.calls);
                assertNull(one.value);
                assertCleared(a);
            }
        });
    }

    @Test
    public void theUploadScreenLoadsItsPageAndHandsThePickedFilesBack() {
        String url = "http://localhost:8080/upload";
        FileChooserActivity a = Robolectric.buildActivity(FileChooserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        idle(10);
        assertTrue(a.webView.getWebChromeClient() instanceof FileChooserClient);
        // The X5 wrapper's inner view is the platform WebView whose shadow holds the loaded URL
        // and the chrome client.
        WebView inner = (WebView) a.webView.getView();
        assertEquals(url, shadowOf(inner).getLastLoadedUrl());

        Got got = new Got();
        // The method reference adapts Got to the platform ValueCallback.
        assertTrue(shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, got::onReceiveValue, null));
        assertNotNull(a.filePathCallback);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // This screen starts its picker with its own REQUEST_FILE code, and the file intent sits
        // in EXTRA_INTENT.
        assertEquals(FileChooserActivity.REQUEST_FILE, started.requestCode);
        Intent files = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
        assertTrue(files.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData clip = ClipData.newRawUri("files", PHOTO);
        clip.addItem(new ClipData.Item(DOC));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(10);
        assertEquals(1, got.calls);
        assertArrayEquals(new Uri[] {PHOTO, DOC}, (Uri[]) got.value);
        // The stored callback is cleared once the files are delivered.
        assertNull(a.filePathCallback);

        // the older single-file chooser gets its file too
        Got one = new Got();
        ((FileChooserClient) a.webView.getWebChromeClient()).openFileChooser(one::onReceiveValue, "*/*", "");
        // The single-file chooser also starts an activity for a result; a data Uri sent back
        // arrives as one value.
        started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(DOC));
        idle(10);
        assertEquals(1, one.calls);
        assertEquals(DOC, one.value);
    }
}
