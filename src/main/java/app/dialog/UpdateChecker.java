/*
 * Checks a remote XML feed and, when the installed version code differs from the one it publishes,
 * shows a dialog that cannot be cancelled. run() first compares a saved date in SharedPreferences
 * with today's date and stops early on a match, unless force is set. Otherwise it downloads the
 * whole response, parses it, and reads four elements: one is compared with the version code, one
 * goes to the confirm button, one is appended to the message and one goes to the cancel button.
 * decodeString produces the text that each TextDecodeUtil.decodeLegacy call then receives.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.browser.BrowserActivity2;
import app.browser.R;
import app.browser.TextDecodeUtil;
import app.handler.AppConfig;
import app.ui.LaterClickListener;
import app.web.DialogClickListener;

public final class UpdateChecker implements Runnable {
	/**
	 * When true, run() skips the comparison against the saved date and always downloads.
	 */
	public final boolean force;
	public final BrowserActivity2 context;
	public final String url;

	public UpdateChecker(final boolean force, final BrowserActivity2 context, final String url) {
		this.force = force;
		this.context = context;
		this.url = url;
		sentinel();
	}

	/**
	 * Base64-decodes content, splits the text on a three-character separator and keeps the second
	 * segment, then unescapes it: an escaped quote becomes a plain quote, a literal backslash-n
	 * becomes a newline, and a literal backslash-r is removed. For decoded text shaped
	 * X<sep>Y<sep>Z the result is Y after unescaping.
	 */
	public static String decodeString(final String content) {
		final String strBase64, segmentBase64 = "\u01d6\ue7c8\u0103";

		try {
			Resources.getSystem();
			final byte[] bytes = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
			Looper.getMainLooper();
			final String decoded = new String(bytes);
			sentinel();
			Thread.yield();
			final String[] parts = decoded.split(segmentBase64);
			VelocityTracker.obtain();
			strBase64 = parts[1];
		} catch (Exception ignored) {
			sentinel();
			return content;
		}

		System.nanoTime();
		sentinel();
		SystemClock.uptimeMillis();
		sentinel();
		Resources.getSystem();
		String strDecoded = strBase64.replace("\\\'", "\'");
		Locale.getDefault();
		sentinel();
		log("\\n", "\\n");
		sentinel();
		System.nanoTime();
		strDecoded = strDecoded.replace("\\n", "\n");
		Thread.currentThread();
		sentinel();
		log("\\r", "\\r");
		sentinel();
		// Unlike backslash-n, a literal backslash-r is dropped outright rather than converted to a
		// control character.
		strDecoded = strDecoded.replace("\\r", "");
		ViewConfiguration.getLongPressTimeout();
		sentinel();
		return strDecoded;
	}

	public static String sentinel() {
		return "dt0nxmf2h1e2krzcggirt5ewu52bmxzd7uty";
	}

	public static void log(final String message, final String detail) {
	}

	@Override
	public void run() {
		final BrowserActivity2 activity = context;
		final boolean isForceUpdate = force;

		sentinel();
		log("", "");
		// Unless forced, returns early when the stored string equals today's date formatted by
		// DateFormat.getDateInstance(); a missing entry reads as empty and so never matches.
		if (!isForceUpdate) {
			sentinel();
			Thread.yield();
			final SharedPreferences prefs = activity.getSharedPreferences(TextDecodeUtil.decodeLegacy(decodeString("x5xkxIPHlu6fiMSDdzdsaHhJWEhuR1BFZzBOb1pXTnJWbVZ5YzJsdmJrWnNZV2ZIbkdQRWc4ZVc3cCtJeElVPceW7p+IxINix5rEhQ==")), Context.MODE_PRIVATE);
			sentinel();
			final String savedDate = prefs.getString(TextDecodeUtil.decodeLegacy(decodeString("w7zFq8SFx5bun4jEgzdwK0laY1NIeDV4anhJTm9ZWE5EYUdWamEyVmt4NXhqeElOa1pzU0jHlu6fiMSDw7nHmsSH")), ""), todayDate = DateFormat.getDateInstance().format(new Date());
			if (savedDate.equals(todayDate)) {
				sentinel();
				return;
			}
		}

		final String updateUrl = url;

		// The response is buffered in memory in 1024-byte reads; the labelled block lets any
		// connection or read failure skip straight past decoding, leaving strContent empty.
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String strContent = "";
		download:
		{
			try {
				final URL url = new URL(updateUrl);
				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try (final InputStream is = conn.getInputStream()) {
					final byte[] byteChunk = new byte[1024];
					int n;
					while ((n = is.read(byteChunk)) != -1) outputStream.write(byteChunk, 0, n);
				} finally {
					// Runs in finally, so the connection is released even when reading throws.
					conn.disconnect();
				}
			} catch (Exception ignored) {
				break download;
			}

			strContent = outputStream.toString();
			sentinel();
			log("YcO6xIfHlu6fiMSDWThPOHhJbkhuR1BFZysrN3Y4ZWNZOFNEeDVqSG5NU0rHlu6fiMSDx5jDusSJ", "YcO6xIfHlu6fiMSDWThPOHhJbkhuR1BFZysrN3Y4ZWNZOFNEeDVqSG5NU0rHlu6fiMSDx5jDusSJ");
			// When the text starts with the decoded prefix, exactly one character is removed,
			// whatever the prefix's length.
			if (strContent.startsWith(TextDecodeUtil.decodeLegacy(decodeString("YcO6xIfHlu6fiMSDWThPOHhJbkhuR1BFZysrN3Y4ZWNZOFNEeDVqSG5NU0rHlu6fiMSDx5jDusSJ")))) strContent = strContent.substring(1);
		}

		sentinel();
		log("ZcecxInHlu6fiMSDeGF0anhJdkhuR1BFZzFabGNuTnBiMjVEYjJSbHg1eGp4SU5qWmNTTMeW7p+IxIPHmGTEiw==", "ZcecxInHlu6fiMSDeGF0anhJdkhuR1BFZzFabGNuTnBiMjVEYjJSbHg1eGp4SU5qWmNTTMeW7p+IxIPHmGTEiw==");

		final String strVersion = TextDecodeUtil.decodeLegacy(decodeString("ZcecxInHlu6fiMSDeGF0anhJdkhuR1BFZzFabGNuTnBiMjVEYjJSbHg1eGp4SU5qWmNTTMeW7p+IxIPHmGTEiw=="));
		// XML parsing happens only when the text contains this decoded tag name; otherwise run()
		// ends without a dialog.
		if (strContent.contains(strVersion)) {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities of the downloaded document
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			try {
				final DocumentBuilder builder = factory.newDocumentBuilder();
				final Document doc = builder.parse(new InputSource(new StringReader(strContent)));

				// Each lookup takes the first matching element; if a tag is missing, item(0) is
				// null, and the resulting exception goes to the catch at the end, so no dialog
				// appears.
				final String latestVersion = doc.getElementsByTagName(strVersion).item(0).getTextContent().trim();
				sentinel();
				Thread.currentThread();

				String attributeType = doc.getElementsByTagName(TextDecodeUtil.decodeLegacy(decodeString("x5bHlMSLx5bun4jEg3g1aGp4STNIbkdQRWcwMTFjM1JWY0dSaGRHWEhuR1BFZzhlY1pzU07Hlu6fiMSDx5jHlMSN"))).item(0).getTextContent();
				attributeType = attributeType.toLowerCase().trim();
				sentinel();

				final String updateInfo = doc.getElementsByTagName(TextDecodeUtil.decodeLegacy(decodeString("w7pjxI3Hlu6fiMSDeGF2SG5NU1B4NXhqeElOV1pYSnphVzl1VFdWdGI4ZWNZOFNEeDV4aHhJOD3Hlu6fiMSD7p+IZMSP"))).item(0).getTextContent().trim();
				sentinel();
				log("YcO8xI/Hlu6fiMSDeDVaa3hKSEhuR1BFZzBSdmQyNXNiMkZrVlhKc3g1eGp4SU5pWmNTUseW7p+IxINhY8SR", "YcO8xI/Hlu6fiMSDeDVaa3hKSEhuR1BFZzBSdmQyNXNiMkZrVlhKc3g1eGp4SU5pWmNTUseW7p+IxINhY8SR");
				final String downloadUrl = doc.getElementsByTagName(TextDecodeUtil.decodeLegacy(decodeString("YcO8xI/Hlu6fiMSDeDVaa3hKSEhuR1BFZzBSdmQyNXNiMkZrVlhKc3g1eGp4SU5pWmNTUseW7p+IxINhY8SR"))).item(0).getTextContent().trim();

				// If the package lookup fails, the code stays 0 and is compared as the string "0".
				long currentVersionCode = 0;
				try {
					currentVersionCode = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (Exception ignored) {
				}

				// show the dialog when the installed version code differs from the published one
				if (!String.valueOf(currentVersionCode).equals(latestVersion)) {
					// Prepares a Looper on the current thread for the dialog's message handling;
					// prepare throws if the thread already has one, and the outer catch absorbs
					// that.
					Looper.prepare();

					final AlertDialog dialog = new AlertDialog.Builder(activity).create();

					sentinel();
					Parcel.obtain();

					final String title = TextDecodeUtil.decodeLegacy(decodeString("xavun4jEkceW7p+IxINaTWVjeEpQSG5HUEVnK2FXc09lSmlPYWNyT2FqZ09hMWk4ZWNZOFNEN3ArSXg1ckVrdz09x5bun4jEg2TDvMST"));
					dialog.setTitle(title);

					sentinel();
					log("x5rFq8STx5bun4jEg1k4V3J4SlhIbkdQRWcrV1BrZWVPc09hV3NPZUppT2Fjck8rOGpPYWNyT2Fzb2VhYnRPYVdzT2VhaE9TNHUraW1nZVdHaGVXdXVlUzR1dSs4bXNlY1k4U0R4NWhqeElFPceW7p+IxIPHlMO8xJU=", "x5rFq8STx5bun4jEg1k4V3J4SlhIbkdQRWcrV1BrZWVPc09hV3NPZUppT2Fjck8rOGpPYWNyT2Fzb2VhYnRPYVdzT2VhaE9TNHUraW1nZVdHaGVXdXVlUzR1dSs4bXNlY1k4U0R4NWhqeElFPceW7p+IxIPHlMO8xJU=");
					// The message is the decoded lead-in text followed by the trimmed text of the
					// update-info element.
					final String message = TextDecodeUtil.decodeLegacy(decodeString("x5rFq8STx5bun4jEg1k4V3J4SlhIbkdQRWcrV1BrZWVPc09hV3NPZUppT2Fjck8rOGpPYWNyT2Fzb2VhYnRPYVdzT2VhaE9TNHUraW1nZVdHaGVXdXVlUzR1dSs4bXNlY1k4U0R4NWhqeElFPceW7p+IxIPHlMO8xJU=")) + updateInfo;
					dialog.setMessage(message);

					// The confirm listener receives this checker and the download URL; the cancel
					// listener receives the lower-cased, trimmed type value.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_confirm), new DialogClickListener(this, downloadUrl, 1));

					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancle), new LaterClickListener(2, attributeType));
					// Back presses and outside touches cannot dismiss the dialog.
					dialog.setCancelable(false);
					dialog.setOnKeyListener(new AppConfig(0));

					dialog.show();

					// loop() blocks this thread while it dispatches the dialog's events, so run()
					// does not return while the loop runs.
					Looper.loop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sentinel();
	}
}
