package app.dialog;

import android.webkit.WebChromeClient;

/** The plain chrome client of web views that need no page dialogs. */
public class ChromeClient extends WebChromeClient {
}
