/*
 * Saves a data URL that a page hands over as a file in the app's download folder, then reports the
 * saved path. run() asks for storage permission, then builds a file name, either from the given
 * one or from the URL's MIME type. It strips the URL header and passes the payload to
 * AppConfig.download. If the path ends with the placeholder suffix, it renames the file using the
 * suffix that G.c.h returns. Every failure inside the branch ends in a toast rather than an
 * exception.
 */
package app.web;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.TextDecodeUtil;
import app.check.PermissionCheck;
import app.dialog.AppHelper;
import app.prefs.AppPrefs;
import app.handler.AppConfig;
import app.request.PermissionRequester;

import java.io.File;
import java.util.Random;

public final class DownloadTask implements Runnable {
    /**
     * Selects the branch in run(); every value currently takes the same path.
     */
    public final int action;
    public final String dataUrl;
    /**
     * An empty string means a name is generated from the MIME type in dataUrl.
     */
    public final String fileName;
    public final Activity activity;

    public DownloadTask(Activity activity, String filename, String url, int i) {
        this.action = i;
        this.activity = activity;
        this.fileName = filename;
        this.dataUrl = url;
    }

    @Override
    public final void run() {
        // Paths, messages, the random-name alphabet, permission names and the placeholder suffix
        // all come from decodeText, and are resolved on each run.
        String downloadPath = TextDecodeUtil.decodeLegacy(decodeText(""));
        String downloadTempFile = TextDecodeUtil.decodeLegacy(decodeText(""));
        String downloadMemoryExceptionTip = TextDecodeUtil.decodeLegacy(decodeText(""));
        String downloadPrefix = TextDecodeUtil.decodeLegacy(decodeText(""));
        String downloadDividingLine = TextDecodeUtil.decodeLegacy(decodeText(""));
        String downloadErrorTip = TextDecodeUtil.decodeLegacy(decodeText(""));
        String permissionReadStorage = TextDecodeUtil.decodeLegacy(decodeText(""));
        String permissionWriteStorage = TextDecodeUtil.decodeLegacy(decodeText(""));
        String downloadFilePath = TextDecodeUtil.decodeLegacy(decodeText(""));

        String filename;
        String data = dataUrl;
        // Case 0 and default share one body, so any action value saves the file.
        switch (action) {
            case 0:
            default:
                try {
                    // Permission is requested only on API levels above LOLLIPOP; whether the save
                    // goes ahead is decided separately by ensureStorageAccess below.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (PermissionCheck.check(
                                activity,
                                permissionWriteStorage
                        ) != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.request(activity, new String[]{
                                    permissionReadStorage,
                                    permissionWriteStorage
                            });
                        }
                    }

                    // The cast requires a BrowserActivity2; any other activity throws, is caught
                    // below and shows the generic error toast.
                    if (((BrowserActivity2) activity).ensureStorageAccess()) {
                        if (fileName.equals("")) {
                            // For "data:image/png;base64,AAA", metadata is "data:image/png" and
                            // indexOf(":") is 4, so mimeType becomes "image/png". A URL without
                            // ";" makes substring throw, which is caught below.
                            String metadata = data.substring(0, data.indexOf(";"));
                            String mimeType = metadata.substring(data.indexOf(":") + 1);
                            String extension = MimeTypeMap
                                    .getSingleton()
                                    .getExtensionFromMimeType(mimeType);
                            // An unknown MIME type yields no extension, so the save is abandoned
                            // with the error toast.
                            if (extension == null) {
                                AppHelper.showToast(activity, downloadErrorTip);
                                return;
                            }

                            StringBuilder random = new StringBuilder();
                            Random rand = new Random();
                            StringBuilder suffix = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // nextInt(36) picks an index from 0 to 35, so downloadDividingLine
                                // must hold at least 36 characters or charAt throws.
                                suffix.append(downloadDividingLine.charAt(rand.nextInt(36)));
                            }
                            random.append(downloadPrefix).append(suffix);
                            // The generated name is downloadPrefix, then four random characters, a
                            // dot and the extension.
                            filename = random + "." + extension;
                        } else {
                            // Keep only the last path segment so a page cannot write outside the download folder
                            filename = new File(fileName).getName();
                        }

                        // Names without a dot are rejected because a file type cannot be told from
                        // them.
                        if (!filename.contains(".")) {
                            AppHelper.showToast(activity, downloadErrorTip);
                            return;
                        }

                        if (data.contains(",")) {
                            try {
                                // Keeps only what follows the first comma, so
                                // "data:image/png;base64,AAA" becomes "AAA". A very large payload
                                // can exhaust memory here, which gets its own toast.
                                data = data.substring(data.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                AppHelper.showToast(activity, downloadMemoryExceptionTip);
                                return;
                            }
                        }

                        File fileDir = new File(downloadTempFile);
                        if (!fileDir.exists()) {
                            // The result of mkdirs is not checked; a failed write later lands in
                            // the outer catch.
                            fileDir.mkdirs();
                        }

                        // No separator is inserted, so downloadPath must already end with one.
                        String filePath = downloadPath + filename;
                        AppConfig.download(data, filePath);
                        if (filePath.endsWith(downloadFilePath)) {
                            new G.c(activity);
                            // The string returned by G.c.h replaces the placeholder ending, and
                            // the file on disk is renamed to match.
                            String realSuffix = G.c.h(new File(filePath));
                            String newPath = filePath.replace(
                                    downloadFilePath,
                                    "." + realSuffix
                            );
                            File oldFile = new File(filePath);
                            File newFile = new File(newPath);
                            oldFile.renameTo(newFile);
                            // The toast and handleSavedFile use the renamed path.
                            filePath = newPath;
                        }

                        String result = String.format(
                                activity.getString(R.string.download_saved),
                                filePath
                        );
                        AppHelper.showToast(activity, result);

                        File file = new File(filePath);
                        AppPrefs.handleSavedFile(activity, file);
                    }
                } catch (Exception e) {
                    // Any exception in the branch, including parse failures and bad casts, becomes
                    // a single error toast.
                    AppHelper.showToast(activity, TextDecodeUtil.decodeLegacy(decodeText("")));
                }
                break;
        }
    }

    /**
     * Base64-decodes the input, splits it on a marker and returns the second segment with escaped
     * quotes and newlines restored. On any exception, such as a missing second segment, it returns
     * the input unchanged.
     */
    public static String decodeText(String input) {
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            String s2 = new String(decoded);
            return s2.split("")[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception unused) {
            return input;
        }
    }
}
