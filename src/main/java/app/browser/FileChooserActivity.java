/*
 * Hosts an X5 page loaded from the starting intent's data and answers the page's file inputs. The
 * chrome client is given this activity, so it can store a pending callback in filePathCallback or
 * uploadMessage and then call openFileChooser. The system chooser's answer returns through
 * onActivityResult. That method turns a single or multiple selection into URIs, hands them to
 * whichever callback is waiting, and clears it so each request is answered once.
 */
package app.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.ui.FileChooserClient;

/** Upload screen: an X5 page whose file inputs open the system chooser. */
public class FileChooserActivity extends Activity {
    public static final int REQUEST_FILE = 10000;
    public WebView webView;
    public ValueCallback<Uri[]> filePathCallback;
    /** The single-file callback of the older chooser. */
    public ValueCallback<Uri> uploadMessage;

    /** Opens the content chooser; its answer comes back in onActivityResult. */
    public static void openFileChooser(FileChooserActivity host) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // A multiple selection comes back as ClipData, which onActivityResult reads before the
        // single data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        host.startActivityForResult(Intent.createChooser(intent, host.getString(R.string.src)), REQUEST_FILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FileChooserClient(this));
        Uri data = getIntent().getData();
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are ignored, and so are results when neither callback is
        // waiting, since there is nothing to deliver.
        if (requestCode != REQUEST_FILE || filePathCallback == null && uploadMessage == null) {
            return;
        }
        // Stays null when the user cancels or no data returns, so the waiting callback receives
        // null.
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                // With three picked files, results holds three URIs in ClipData order.
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (intent.getData() != null) {
                results = new Uri[] {intent.getData()};
            }
        }
        if (uploadMessage != null) {
            // The older single-file callback takes only the first URI: with two picked files it
            // gets just the first, and with none it gets null.
            uploadMessage.onReceiveValue(results == null || results.length == 0 ? null : results[0]);
            uploadMessage = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results);
            // Clearing the callback means a later result cannot answer the same request a second
            // time.
            filePathCallback = null;
        }
    }
}
