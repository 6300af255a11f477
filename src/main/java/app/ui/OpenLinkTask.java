/*
 * Runnable that derives a file name, shows the host's footer with that name, and starts a
 * DownloadTask into the app-specific downloads folder.
 */
package app.ui;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;

import java.io.File;

import app.browser.BrowserActivity2;
import app.dialog.Messages;
import app.download.DownloadTask;
import app.state.CallbackTask;

/** Starts the download of a link into the app's download folder, its progress on the bar. */
public final class OpenLinkTask implements Runnable {
    public final BrowserActivity2 host;
    public final Activity context;
    public final String url;

    public OpenLinkTask(BrowserActivity2 host, Activity context, String url) {
        this.host = host;
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        // The name is guessed from the URL, with the value Messages.records keeps for that URL
        // passed as the content disposition and no MIME type.
        String name = URLUtil.guessFileName(url, Messages.records.get(url), null);
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Footer and title are set before the download starts, so they show at once.
        host.footerView.setVisibility(View.VISIBLE);
        host.titleText.setText(name);
        CallbackTask listener = new CallbackTask(20, new ActionClickListener2(host, host.footerView, 0));
        new DownloadTask(url, folder.getPath(), true, name, listener).start();
    }
}
