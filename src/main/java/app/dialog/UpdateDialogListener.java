/*
 * A dialog click handler that forwards the stored activity, update text and download URL to
 * AppHelper.showDialog, whichever button is pressed. Its decodeString works like the one in
 * UpdateChecker but with a different separator: it Base64-decodes the input, keeps the second
 * separator-delimited segment, and unescapes quotes, newlines and carriage returns, returning the
 * input unchanged on failure.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity2;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {
	public final BrowserActivity2 context;
	public final String updateInfo;
	public final String downloadUrl;

	public UpdateDialogListener(final BrowserActivity2 context, final String updateInfo, final String downloadUrl) {
		this.context = context;
		this.updateInfo = updateInfo;
		this.downloadUrl = downloadUrl;
		marker();
	}

	public static String decodeString(final String content) {
		final String strBase64, segmentBase64 = "\u01da\u01d8\u0101";

		try {
			Thread.currentThread();
			final byte[] bytes = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
			Calendar.getInstance();
			// A missing separator makes index 1 out of range; that is caught below in the same way
			// as a Base64 error.
			strBase64 = new String(bytes).split(segmentBase64)[1];
			marker();
			ViewConfiguration.getLongPressTimeout();
		} catch (Exception e) {
			marker();
			return content;
		}

		Executors.defaultThreadFactory();

		marker();
		Calendar.getInstance();
		marker();
		Collections.emptyList();

		String strDecoded = strBase64.replace("\\\'", "\'");
		Thread.yield();
		marker();
		log("\\n", "\\n");
		marker();
		log("\n", "\n");

		strDecoded = strDecoded.replace("\\n", "\n");

		Thread.yield();
		marker();
		marker();
		Executors.defaultThreadFactory();

		strDecoded = strDecoded.replace("\\r", "");

		SystemClock.elapsedRealtime();
		marker();
		return strDecoded;
	}

	public static String marker() {
		return "mjr4btmf0kqsved9mjri9ch7mz87yo3pz2ynzpcjmvay";
	}

	public static void log(final String message, final String detail) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		AppHelper.showDialog(context, updateInfo, downloadUrl);
		marker();
	}
}
