/*
 * Serves as either a spinner's popup list or the click handler of a code-entry dialog, chosen by
 * which constructor set mode. In mode 1, d builds a single-choice list dialog whose clicks come
 * back to onClick, which moves the spinner's selection and closes the popup. In mode 0, onClick
 * reads a code from one field and text from another, takes an expiry date from any characters past
 * the sixth, and stores it in the activity's preferences. It then compares the code with the first
 * six hex digits of a digest of the second field plus host, and shows a reject or success alert.
 * Each displayed or stored string comes from decodeBase64 passed through
 * TextDecodeUtil.decodeLegacy.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.alert.DialogBuilder;
import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.prefs.AppPrefs;
import app.ui.DialogClickListener2;
import app.handler.AlertDialogCompat;
import app.handler.AlertDialogParams;
import l.L_2;
import l.N_2;
import l.T_2;
import l.U_2;

/**
 * The four object fields hold different types per mode, and each method casts them to the types
 * its mode puts there, so a mode-1 method on a mode-0 instance fails with ClassCastException.
 */
public final class ConfirmDialogHandler
        implements DialogInterface.OnClickListener, T_2 {
    /** Popup list adapter, or the second input field in mode 0 */
    public Object adapter;
    /** Spinner that owns the popup, or the string appended before hashing in mode 0 */
    public final Object host;
    /** Popup dialog, or the code input field in mode 0 */
    public KeyEvent.Callback dialog;
    /** Prompt text, or the activity in mode 0 */
    public Object title;
    /**
     * Fixed by the constructor: 1 for the spinner form, 0 for the text-field form; onClick treats
     * any other value like 1.
     */
    public final int mode;

    public static String emptyString() { return ""; }

    /** Decodes a Base64 payload and takes its second segment; returns the input unchanged if that fails. */
    public static String decodeBase64(String x) {
        String payload;
        try {
            Executors.defaultThreadFactory();
            // Input that is not valid Base64 throws IllegalArgumentException, which the catch
            // turns into returning x unchanged.
            byte[] bytes = Base64.decode(x, Base64.DEFAULT);
            String decoded = new String(bytes);
            emptyString();
            System.nanoTime();
            String[] parts = decoded.split("");
            Thread.currentThread();
            // Fewer than two segments throws ArrayIndexOutOfBoundsException, which is also caught,
            // so a bad payload never escapes as an exception.
            payload = parts[1];
        } catch (Exception e) {
            emptyString();
            return x;
        }
        SystemClock.uptimeMillis();
        emptyString();
        consume("\\'", "\\'");
        emptyString();
        Runtime.getRuntime();
        // Escaped single quotes become plain quotes before the two later replacements run on the
        // text.
        String unescaped = payload.replace("\\'", "'");
        VelocityTracker.obtain();
        emptyString();
        consume("", "");
        emptyString();
        Executors.defaultThreadFactory();
        String withBreaks = unescaped.replace("", "\n");
        Thread.yield();
        emptyString();
        consume("", "");
        emptyString();
        Resources.getSystem();
        String result = withBreaks.replace("", "");
        emptyString();
        return result;
    }

    /**
     * Empty body; calls to it have no effect.
     */
    public static void consume(String first, String second) {}

    /**
     * adapter and title stay null here until n and k set them, and d does nothing while adapter is
     * null.
     */
    public ConfirmDialogHandler(U_2 spinner) {
        mode = 1;
        host = spinner;
        emptyString();
    }

    /**
     * Mode 0 layout: dialog is the code field, title the activity, adapter the second field, host
     * the string appended before hashing.
     */
    public ConfirmDialogHandler(EditText editText, BrowserActivity2 activity, EditText editText2, String host) {
        mode = 0;
        dialog = editText;
        title = activity;
        adapter = editText2;
        this.host = host;
        emptyString();
    }

    /**
     * Reports showing only after d has created a dialog and before dismiss clears it.
     */
    @Override
    public boolean a() {
        KeyEvent.Callback dialog1 = dialog;
        return dialog1 != null && ((AlertDialogCompat) dialog1).isShowing();
    }

    /**
     * Only logs an error; no field changes. Methods l, m and o behave the same way.
     */
    @Override
    public void b(int i) {
        emptyString();
        Executors.defaultThreadFactory();
        String tag = TextDecodeUtil.decodeLegacy(decodeBase64(""));
        emptyString();
        TimeUnit.values();
        Log.e(tag, TextDecodeUtil.decodeLegacy(decodeBase64("")));
        emptyString();
    }

    /**
     * Constant 0; g returns the same.
     */
    @Override
    public int c() {
        return 0;
    }

    /**
     * n must have supplied the adapter first, and the title is used only when k has set one.
     */
    @Override
    public void d(int textDirection, int textAlignment) {
        if (adapter == null) {
            emptyString();
            return;
        }
        DialogBuilder builder = new DialogBuilder(((U_2) this.host).getPopupContext());
        if (title != null) builder.params.title = (CharSequence) this.title;
        AlertDialogParams params = builder.params;
        // The current spinner position becomes checkedItem, so the radio mark starts on the
        // selected entry, and listener this routes the chosen index to onClick case 1.
        int idx = ((U_2) this.host).getSelectedItemPosition();
        params.adapter = (N_2) adapter;
        params.listener = this;
        params.checkedItem = idx;
        params.singleChoice = true;
        dialog = builder.create();
        // The list view exists once create() has run, so direction and alignment are applied after
        // create and before show.
        AlertController$RecycleListView listView = ((AlertDialogCompat) dialog).listView;
        L_2.d(listView, textDirection);
        L_2.c(listView, textAlignment);
        ((AlertDialogCompat) dialog).show();
        emptyString();
    }

    @Override
    public void k(CharSequence title) {
        this.title = title;
        emptyString();
    }

    /**
     * Clearing dialog makes a() report false and turns a second dismiss into a no-op.
     */
    @Override
    public void dismiss() {
        if (dialog != null) {
            ((AlertDialogCompat) dialog).dismiss();
            dialog = null;
        }
        emptyString();
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public Drawable h() {
        emptyString();
        return null;
    }

    /**
     * Returns whatever k stored; only meaningful in mode 1, where title holds text.
     */
    @Override
    public CharSequence i() {
        CharSequence cs = (CharSequence) title;
        emptyString();
        return cs;
    }

    @Override
    public void l(Drawable icon) {
        emptyString();
        String tag = TextDecodeUtil.decodeLegacy(decodeBase64(""));
        emptyString();
        Resources.getSystem();
        Log.e(tag, TextDecodeUtil.decodeLegacy(decodeBase64("")));
        emptyString();
    }

    @Override
    public void m(int value) {
        emptyString();
        consume("", "");
        String tag = TextDecodeUtil.decodeLegacy(decodeBase64(""));
        emptyString();
        Thread.yield();
        Log.e(tag, TextDecodeUtil.decodeLegacy(decodeBase64("")));
        emptyString();
    }

    /**
     * Cast to N_2, so the adapter must be an N_2; onClick later asks it for item ids.
     */
    @Override
    public void n(ListAdapter adapter) {
        this.adapter=(N_2) adapter;
        emptyString();
    }

    @Override
    public void o(int value) {
        emptyString();
        SystemClock.uptimeMillis();
        String tag = TextDecodeUtil.decodeLegacy(decodeBase64(""));
        emptyString();
        Log.e(tag, TextDecodeUtil.decodeLegacy(decodeBase64("")));
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String snsPost;
        switch (mode) {
            default:
            // Sets the selection, fires the item click with the adapter's id only when a listener
            // is registered, then closes the popup.
            case 1:
                U_2 spinnerView = (U_2) host;
                spinnerView.setSelection(i);
                if (spinnerView.getOnItemClickListener() != null)
                    spinnerView.performItemClick(null, i, ((N_2) adapter).getItemId(i));
                dismiss();
                emptyString();
                break;
            case 0:
                // Trimmed entry; a length above six means a date suffix follows the six-character
                // code.
                String s = ((EditText) dialog).getText().toString().trim();
                String successMessage;
                int len = s.length();
                final Activity ctx = (BrowserActivity2) title;
                emptyString();
                Collections.emptySet();
                // Message, button label and title are shared by the reject and success alerts.
                String rejectMessage = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                emptyString();
                Collections.emptySet();
                String buttonLabel = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                emptyString();
                Resources.getSystem();
                String dialogTitle = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                // Example: "abc1230B8" splits into code "abc123" and suffix "0B8"; hex 0B8 is 184,
                // and 184 % 23 == 0 gives 184 / 23 = 8 days added to the base date. Any suffix
                // that is not hex, or not a multiple of 23, gives -1 day.
                if (len > 6) {
                    String dateCode = s.substring(6);
                    s = s.substring(0, 6);
                    Calendar expiration = Calendar.getInstance();
                    emptyString();
                    consume("", "");
                    // The base date is parsed from text by the Date(String) constructor.
                    expiration.setTime(new Date(TextDecodeUtil.decodeLegacy(decodeBase64(""))));
                    int days = 0;
                    try {
                        int time = Integer.parseInt(dateCode, 16);
                        if (time % 23 == 0) days = time / 23;
                        else days = -1;
                    } catch (NumberFormatException e) {
                        days = -1;
                    }
                    expiration.add(Calendar.DAY_OF_YEAR, days);
                    Date expiry = expiration.getTime();
                    // An expiry at or before now shows the reject alert (listener argument 6) and
                    // returns without checking the code.
                    if (expiry.compareTo(new Date()) <= 0) {
                        AlertDialog dlg = new AlertDialog.Builder(ctx).create();
                        dlg.setMessage(rejectMessage);
                        dlg.setTitle(dialogTitle);
                        dlg.setCancelable(false);
                        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabel, new DialogClickListener2(6));
                        dlg.show();
                        emptyString();
                        return;
                    }
                    // The Date.toString form is committed to preferences before the code is
                    // verified, so it stays stored even when the later comparison fails.
                    String dateStr = expiry.toString();
                    // value not used
                    int prefsMode = AppPrefs.mode;
                    // Mode 0 is MODE_PRIVATE, giving the activity's own preferences file.
                    SharedPreferences prefs = ctx.getPreferences(0);
                    SharedPreferences.Editor ed = prefs.edit();
                    emptyString();
                    consume("", "");
                    ed.putString(TextDecodeUtil.decodeLegacy(decodeBase64("")), dateStr);
                    ed.commit();
                    emptyString();
                    ViewConfiguration.getPressedStateDuration();
                    String prefix = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                    StringBuilder messageBuilder = new StringBuilder(prefix);
                    emptyString();
                    consume("", "");
                    String datePattern = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                    // Success text is prefix + expiry formatted with the decoded pattern + suffix.
                    messageBuilder.append(new SimpleDateFormat(datePattern).format(expiry));
                    emptyString();
                    VelocityTracker.obtain();
                    successMessage = messageBuilder.append(TextDecodeUtil.decodeLegacy(decodeBase64(""))).toString();
                } else {
                    emptyString();
                    consume("", "");
                    // Without a date suffix, a fixed success text is used.
                    successMessage = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                }
                String masterPass = ((EditText) adapter).getText().toString();
                String md5 = (String) host;
                String expected = null;
                try {
                    // The second field's text is joined with host before digesting.
                    String password = masterPass + md5;
                    emptyString();
                    ViewConfiguration.getPressedStateDuration();
                    System.nanoTime();
                    MessageDigest dlg = MessageDigest.getInstance("");
                    dlg.update(password.getBytes());
                    byte[] data = dlg.digest();
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < data.length; j++) {
                        // Adding 0x100 forces three hex digits and substring(1) drops the leading
                        // 1, giving two lowercase digits per byte; e.g. 0x0A gives 10 + 256 = 266,
                        // "10a", then "0a".
                        String h = Integer.toString((data[j] & 0xFF) + 0x100, 16).substring(1);
                        sb.append(h);
                    }
                    // Only the first six hex characters are compared; if the algorithm lookup
                    // throws, expected stays null and the equals check below fails.
                    expected = sb.toString().substring(0, 6);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // Any mismatch shows the reject alert with listener argument 6's sibling value 8
                // and stores nothing further.
                if (!s.equals(expected)) {
                    AlertDialog dlg = new AlertDialog.Builder(ctx).create();
                    dlg.setMessage(rejectMessage);
                    dlg.setTitle(dialogTitle);
                    dlg.setCancelable(false);
                    dlg.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabel, new DialogClickListener2(8));
                    dlg.show();
                } else {
                    // value not used
                    int prefsMode = AppPrefs.mode;
                    SharedPreferences prefs = ctx.getPreferences(0);
                    SharedPreferences.Editor ed = prefs.edit();
                    emptyString();
                    Runtime.getRuntime();
                    String key = TextDecodeUtil.decodeLegacy(decodeBase64(""));
                    emptyString();
                    consume("", "");
                    // Two separate commits follow: a decoded value under one key, then the
                    // DialogIds.getId result under another, before the success alert with listener
                    // argument 7.
                    ed.putString(key, decodeBase64(""));
                    ed.commit();
                    snsPost = DialogIds.getId(ctx);
                    prefs = ctx.getPreferences(0);
                    ed = prefs.edit();
                    emptyString();
                    consume("", "");
                    ed.putString(TextDecodeUtil.decodeLegacy(decodeBase64("")), snsPost);
                    ed.commit();
                    AlertDialog dlg = new AlertDialog.Builder(ctx).create();
                    dlg.setMessage(successMessage);
                    dlg.setTitle(dialogTitle);
                    dlg.setCancelable(false);
                    dlg.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabel, new DialogClickListener2(7));
                    dlg.show();
                }
                emptyString();
                break;
        }
    }
}
