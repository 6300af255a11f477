/*
 * Tests the download paths of BrowserActivity2 against a local HttpServer. They cover a link
 * download with progress, its completion toast, the VIEW intent it starts and a second run served
 * from disk, and an HTTP error. They also cover the download listener with downloads off and on
 * for both web views, data-URL saves through the page bridges with and without storage access, and
 * the long-press menus. The server handler blocks on a shared latch, so a test can check the
 * in-progress state and then release the rest of the response. Work runs on other threads, so the
 * helpers poll with a timeout instead of asserting at once.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.AppTest;
import app.browser.BrowserActivity2;
import app.browser.R;
import app.dialog.AppHelper;
import app.handler.AppConfig;
import app.ui.OpenLinkTask;
import app.web.JsBridge;
import app.web.JsBridge2;

public class DownloadTest extends AppTest {
    /**
     * Content of the data URL in the JS save test; the saved copy must hold exactly these bytes,
     * and their head is what gives the saved name its png part.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
    private HttpServer server;
    /**
     * Count of one: until the test calls countDown(), every handler waits on it for up to 10 s.
     * After that call, all waiting and later requests pass straight through.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Incremented once per request that reaches the server; the cached second download must leave
     * it at 1.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Set by the JS save test to a relative path, which resolves against the working directory, so
     * it is deleted after each test.
     */
    private File saved;

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for exchanges still in progress, such as one
        // blocked on the gate.
        if (server != null) server.stop(0);
        if (saved != null) saved.delete();
        // A stray pic.txt from a failed run would make the JS test's assertFalse on that name fail
        // on the next run.
        new File("pic.txt").delete();
    }

    /** /data.bin sends 1000 of its 3000 bytes, then the rest once the gate opens; any other path answers 404 then. */
    private String serve(String path) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() gives back for the URL; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before any waiting, so even a request the test never releases shows up in
            // hits.
            hits.incrementAndGet();
            try (OutputStream out = exchange.getResponseBody()) {
                if (exchange.getRequestURI().getPath().equals("/data.bin")) {
                    // Declares 3000 bytes but writes and flushes only the first 1000. The client
                    // can then report 1000 of 3000 while the handler waits on the gate.
                    exchange.sendResponseHeaders(200, 3000);
                    out.write(body(), 0, 1000);
                    out.flush();
                    // If the gate is never opened, the wait returns after 10 s and the rest of the
                    // body is written anyway.
                    gate.await(10, TimeUnit.SECONDS);
                    out.write(body(), 1000, 2000);
                } else {
                    // Other paths hold the status back until the gate opens. This lets the error
                    // test find the task in the registry before it fails.
                    gate.await(10, TimeUnit.SECONDS);
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A fresh array on every call, so the handler and the assertion compare contents. Byte i is
     * i*7 cut to 8 bits; for example, index 40 gives 280, stored as 24.
     */
    private static byte[] body() {
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        return bytes;
    }

    /**
     * Fails after 10 s of polling, checking every 5 ms. It calls idle(10) between checks so work
     * posted to the main thread by the download can run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
            idle(10);
        }
    }

    /**
     * Formats a string resource with the same arguments the app uses, so toast and dialog texts
     * compare exactly.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The next ACTION_VIEW started, skipping the permission requests; null when none. */
    private static Intent nextView(BrowserActivity2 a) {
        // getNextStartedActivity removes each intent it returns. The skipped intents are gone, and
        // a later call sees only activities started afterwards.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    private static WebView inner(BrowserActivity2 a) {
        // The shadows, listeners and JavaScript interfaces are all read from this Android view:
        // the X5 view's getView() when X5 is in use, otherwise the system WebView.
        return a.x5WebView != null ? (WebView) a.x5WebView.getView() : a.systemWebView;
    }

    private static <T> T bridge(BrowserActivity2 a, Class<T> type) {
        // The shadow records addJavascriptInterface calls in its private javascriptInterfaces map,
        // read here by reflection. The first object of the wanted type is returned.
        Map<String, Object> all = ReflectionHelpers.getField(shadowOf(inner(a)), "javascriptInterfaces");
        for (Object o : all.values()) if (type.isInstance(o)) return type.cast(o);
        throw new AssertionError("no " + type);
    }

    @Test
    public void linkDownloadShowsProgressSavesOpensAndLaterComesFromDisk() throws Exception {
        String url = serve("/data.bin");
        BrowserActivity2 a = start();
        // The footer and the file-name title must show right after run() returns, before the
        // server has sent anything.
        new OpenLinkTask(a, a, url).run();
        assertEquals(View.VISIBLE, a.footerView.getVisibility());
        assertEquals("data.bin", a.titleText.getText().toString());
        // The title is the name, a line break, then the downloaded and total sizes formatted by
        // AppHelper. 1000 is what the server sends before blocking.
        String progress = "data.bin\n" + AppHelper.formatSize(1000) + "/" + AppHelper.formatSize(3000);
        // startsWith, since the title may carry more after the sizes.
        await(() -> a.titleText.getText().toString().startsWith(progress));

        // Opening the gate lets the server write the last 2000 bytes. The download can then finish
        // and hide the footer.
        gate.countDown();
        await(() -> a.footerView.getVisibility() == View.GONE);
        File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "data.bin");
        assertArrayEquals(body(), Files.readAllBytes(file.toPath()));
        assertEquals(text(R.string.download_complete, file.getPath()), ShadowToast.getTextOfLatestToast());
        // On completion a VIEW intent is started for the saved file's URI.
        assertEquals(Uri.fromFile(file), nextView(a).getData());

        // the file is there now: the same link completes again without a fetch
        new OpenLinkTask(a, a, url).run();
        // The footer still shows for the run served from disk, and it hides again when that run
        // completes.
        assertEquals(View.VISIBLE, a.footerView.getVisibility());
        await(() -> a.footerView.getVisibility() == View.GONE);
        assertEquals(1, hits.get());
        assertEquals(Uri.fromFile(file), nextView(a).getData());
    }

    @Test
    public void httpErrorEndsInTheErrorStateWithoutCompletion() throws Exception {
        String url = serve("/missing.bin");
        BrowserActivity2 a = start();
        // The registry is searched by URL together with this folder.
        String folder = a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        new OpenLinkTask(a, a, url).run();
        // The server holds the request at the gate, so the task is still registered here and can
        // be taken before it fails.
        await(() -> DownloadRegistry.list.find(url, folder) != null);
        DownloadTask task = DownloadRegistry.list.find(url, folder);
        gate.countDown();
        // Waits for the worker's task reference to be cleared, which ends the failed run.
        await(() -> task.worker.task == null);
        // The scheduler ends in status -1 and the task leaves the registry, with no file left
        // behind.
        assertEquals(-1, task.scheduler.status);
        assertNull(DownloadRegistry.list.find(url, folder));
        assertFalse(new File(folder, "missing.bin").exists());
        // The footer stays visible after an error; a completed download hides it.
        assertEquals(View.VISIBLE, a.footerView.getVisibility());
        // Neither the completion toast nor a VIEW intent may appear for a failed download.
        assertFalse(ShadowToast.showedToast(text(R.string.download_complete, task.targetPath())));
        assertNull(nextView(a));
    }

    /** Off: two toasts; on: every URL counts as an unsupported scheme and loads url + url. */
    private void linkBranches(BrowserActivity2 a) throws Exception {
        // No server runs for this URL: only toasts and the loaded URL are checked, not a fetch.
        String url = "http://127.0.0.1:9/file.zip";
        DownloadListener listener = shadowOf(inner(a)).getDownloadListener();
        AppConfig.downloadEnabled = false;
        // The arguments are URL, user agent, an empty content disposition, mime type and a length
        // of 10.
        listener.onDownloadStart(url, "agent", "", "application/zip", 10);
        // With downloads off, both the refused and the disabled toasts appear, and nothing is
        // loaded as url + url.
        await(() -> ShadowToast.showedToast(text(R.string.download_refused)));
        assertTrue(ShadowToast.showedToast(text(R.string.download_disabled)));
        assertFalse((url + url).equals(shadowOf(inner(a)).getLastLoadedUrl()));

        AppConfig.downloadEnabled = true;
        listener.onDownloadStart(url, "agent", "", "application/zip", 10);
        // With downloads on, the listener goes through the unsupported-scheme branch. It shows
        // that toast and loads the doubled URL.
        await(() -> (url + url).equals(shadowOf(inner(a)).getLastLoadedUrl()));
        assertTrue(ShadowToast.showedToast(text(R.string.download_tip_unsupported_scheme)));
    }

    @Test
    public void x5DownloadLinkBranches() throws Exception {
        // The default config builds the X5 engine, so inner() returns the X5 view's inner WebView.
        linkBranches(start());
    }

    @Test
    public void systemDownloadLinkBranches() throws Exception {
        // Must be set before start(), so the activity builds systemWebView instead of the X5 view.
        AppConfig.useX5WebView = false;
        linkBranches(start());
    }

    @Test
    public void jsDataUrlIsSavedRenamedByItsBytesAndOffered() throws Exception {
        // With all-files access granted the bridge writes at once; the next test covers the case
        // without it.
        setAllFilesAccess(true);
        BrowserActivity2 a = start();
        // NO_WRAP keeps the base64 free of line breaks inside the URL.
        String data = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);
        // pages call down(dataUrl, name) on both bridges; only the last segment of the name is kept
        bridge(a, JsBridge2.class).down(data, "../pic.txt");
        idle(10);
        // the hidden folder and suffix are "": the name is kept, then ".png" goes between its characters
        saved = new File("pic.txt".replace("", ".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        // The file is never left under the name the page gave.
        assertFalse(new File("pic.txt").exists());
        assertEquals(text(R.string.download_saved, saved.getPath()), ShadowToast.getTextOfLatestToast());
        // The first broadcast carries the saved file's absolute path as its data, as a plain path
        // rather than a file URI.
        Intent broadcast = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(saved.getAbsolutePath(), broadcast.getData().toString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.file_saved_message, saved), shadowOf(dialog).getMessage().toString());
        // The negative button both dismisses the dialog and starts a VIEW intent for the saved
        // file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertEquals(Uri.fromFile(saved), nextView(a).getData());
    }

    @Test
    public void jsSaveWithoutStorageAccessAsksForItAndWritesNothing() throws Exception {
        // The system engine exposes JsBridge to pages, not JsBridge2.
        AppConfig.useX5WebView = false;
        setAllFilesAccess(false);
        BrowserActivity2 a = start();
        bridge(a, JsBridge.class).down("data:text/plain;base64,aGk=", "note.txt");
        idle(10);
        // Without storage access the app shows the consent dialog instead of writing. Neither the
        // plain nor the renamed file may exist afterwards.
        assertTrue(a.permissionDialog.isShowing());
        assertEquals(text(R.string.public_consent), shadowOf(a.permissionDialog).getMessage().toString());
        assertFalse(new File("note.txt").exists());
        assertFalse(new File("note.txt".replace("", ".bin")).exists());
    }

    @Test
    public void x5LongPressMenuItems() throws Exception {
        setAllFilesAccess(true);
        BrowserActivity2 a = start();
        String img = "http://127.0.0.1:9/img.png";
        // 5 is WebView.HitTestResult.IMAGE_TYPE; it is the hit a long press reads.
        shadowOf(inner(a)).setHitTestResult(ShadowWebView.createHitTestResult(5, img));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // Item 0 takes the same branch as the listener: it shows the unsupported-scheme toast and
        // loads img + img. The menu closes after any item is chosen.
        AlertDialog menu = press(a, 0);
        await(() -> (img + img).equals(shadowOf(inner(a)).getLastLoadedUrl()));
        assertTrue(ShadowToast.showedToast(text(R.string.download_tip_unsupported_scheme)));
        assertFalse(menu.isShowing());

        // Item 1 starts a VIEW intent on the image URL.
        press(a, 1);
        Intent[] open = new Intent[1];
        await(() -> (open[0] = nextView(a)) != null);
        assertEquals(Uri.parse(img), open[0].getData());

        // Item 2 copies the URL to the clipboard and then shows the link_copied toast.
        press(a, 2);
        await(() -> clipboard.hasPrimaryClip());
        assertEquals(img, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        await(() -> ShadowToast.showedToast(text(R.string.link_copied)));

        // Item 3 must have no visible effect. The 50 ms sleep gives any background work time to
        // run before checking that no intent, no new toast and no open menu are left.
        int toasts = ShadowToast.shownToastCount();
        menu = press(a, 3);
        Thread.sleep(50);
        idle(10);
        assertFalse(menu.isShowing());
        assertNull(nextView(a));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** What the web view does on a long press (WebView.performLongClick has no provider here). */
    private static boolean longPress(BrowserActivity2 a) {
        // Calls the listener directly; the result is whether the press was consumed.
        return shadowOf(inner(a)).getOnLongClickListener().onLongClick(inner(a));
    }

    private static AlertDialog press(BrowserActivity2 a, int item) {
        // Long-presses and expects the press to be consumed and a menu titled tip_title to open.
        // It then clicks the item and returns the menu, so callers can check it closed.
        assertTrue(longPress(a));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        assertEquals(text(R.string.tip_title), shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(item);
        return menu;
    }

    @Test
    public void systemLongPressNeedsStorageAnImageAndTheMenuSetting() throws Exception {
        AppConfig.useX5WebView = false;
        // 8 is HitTestResult.SRC_IMAGE_ANCHOR_TYPE. Without storage access the press is not
        // consumed and the permission dialog opens.
        setAllFilesAccess(false);
        BrowserActivity2 a = start();
        String link = "http://127.0.0.1:9/pic.jpg";
        shadowOf(inner(a)).setHitTestResult(ShadowWebView.createHitTestResult(8, link));
        assertFalse(longPress(a));
        assertTrue(a.permissionDialog.isShowing());

        setAllFilesAccess(true);
        // Kept to prove that the press with the menu switched off opens no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // 7 is SRC_ANCHOR_TYPE, a link without an image; the press is not consumed.
        shadowOf(inner(a)).setHitTestResult(ShadowWebView.createHitTestResult(7, link));
        assertFalse(longPress(a));
        shadowOf(inner(a)).setHitTestResult(ShadowWebView.createHitTestResult(8, link));
        AppConfig.imageMenuEnabled = false;
        // With the menu setting off, an image link press is consumed but shows nothing.
        assertTrue(longPress(a));
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        AppConfig.imageMenuEnabled = true;
        // With the setting back on, item 1 opens the link in a VIEW intent and closes the menu.
        AlertDialog menu = press(a, 1);
        Intent[] open = new Intent[1];
        await(() -> (open[0] = nextView(a)) != null);
        assertEquals(Uri.parse(link), open[0].getData());
        assertFalse(menu.isShowing());
    }
}
