/*
 * Static helpers for the browser screens: byte-size formatting, a short hashed device code,
 * runtime permission checks and requests, status bar colouring, an input dialog that shows the
 * device code, and toasts. Many text values are produced by decodeString followed by
 * TextDecodeUtil.decodeLegacy. showDialog calls getDeviceCode to fill its read-only field. The
 * long-click listeners call ensurePermissions before showing their menus. Shared state is held in
 * static fields: the lazily built CallbackTask guarded by lock, and one reused Toast.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity2;
import app.browser.TextDecodeUtil;
import app.check.PermissionCheck;
import app.handler.AppConfig;
import app.request.PermissionRequester;
import app.state.CallbackTask;
import app.state.DispatchTask;
import app.ui.ActionClickListener2;
import app.ui.DialogClickListener;
import colors.ColorMath;
import task.MessageTask;

public abstract class AppHelper {
    /**
     * Monitor that getHelper synchronizes on, so only one CallbackTask is ever assigned to helper.
     */
    public static final Object lock = new Object();
    /**
     * Created on first use by getHelper; read it through getHelper rather than directly, or it may
     * still be null.
     */
    public static CallbackTask helper;
    public static SharedPreferences prefs;
    public static final ChromeClient chromeClient = new ChromeClient();
    /**
     * Single shared toast that showToast reuses. It keeps the context of the first caller that
     * created it.
     */
    public static Toast toast;
    public static int textZoom = 100;

    static {
        stubKey();
    }

    public static void logNoOp(String ignored, String ignored2) {
    }

    /**
     * Picks a unit by comparing against powers of 1024 and divides the size down before
     * formatting. The result has no unit suffix, so callers cannot tell which branch was taken.
     * Negative sizes fall into the first numeric branch and are formatted unscaled.
     */
    public static String formatSize(long size) {
        stubKey();
        String pattern = TextDecodeUtil.decodeLegacy(decodeString(""));
        DecimalFormat format = new DecimalFormat(pattern);
        // Zero returns before any formatting.
        if (size == 0) {
            stubKey();
            stubKey();
            return "";
        } else if (size < 1024) {
            String result = format.format((double) size);
            stubKey();
            stubKey();
            return result + "";
        } else if (size < 1048576) {
            double result = (double)size / 1024.0;
            String rounded = format.format(result);
            stubKey();
            ViewConfiguration.getPressedStateDuration();
            stubKey();
            return rounded + "";
        } else if (size < 1073741824) {
            double result = (double)size / 1024.0 / 1024.0;
            String rounded = format.format(result);
            stubKey();
            logNoOp("", "");
            stubKey();
            return rounded + "";
        } else {
            double result = (double)size / 1024.0 / 1024.0 / 1024.0;
            String rounded = format.format(result);
            stubKey();
            logNoOp("", "");
            stubKey();
            return rounded + "";
        }
    }

    /**
     * Lazily creates the shared CallbackTask under lock, so concurrent first calls still get the
     * same instance.
     */
    public static CallbackTask getHelper() {
        synchronized (lock) {
            if (helper == null) {
                helper = new CallbackTask(23);
            }
            CallbackTask result = helper;
            stubKey();
            return result;
        }
    }

    /**
     * Concatenates a secure-settings value with Build.SERIAL, digests it, and keeps the first six
     * hex characters. If the digest algorithm is unavailable, the catch leaves deviceCode as the
     * raw concatenation, unhashed and untruncated.
     */
    public static String getDeviceCode(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        stubKey();
        logNoOp("", "");
        String deviceCode = Settings.Secure.getString(resolver, TextDecodeUtil.decodeLegacy(decodeString(""))) + Build.SERIAL;
        try {
            stubKey();
            logNoOp("", "");
            ViewConfiguration.getPressedStateDuration();
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] bytes = deviceCode.getBytes();
            Looper.getMainLooper();
            byte[] digestBytes = digest.digest(bytes);
            StringBuilder hexBuilder = new StringBuilder();
            int i = 0;
            while (true) {
                if (i < digestBytes.length) {
                    // Masking with 255 turns the signed byte into 0..255, so -1 becomes ff rather
                    // than a negative hex string.
                    int b = digestBytes[i] & 255;
                    String hex = Integer.toHexString(b);
                    // Pads single-digit values, for example 0x0a gives "a", which becomes "0a".
                    // This keeps every byte at two characters, so six characters cover exactly
                    // three bytes.
                    if (hex.length() < 2) {
                        hexBuilder.append(0);
                    }
                    hexBuilder.append(hex);
                    i++;
                } else {
                    deviceCode = hexBuilder.toString().substring(0, 6);
                    break;
                }
            }
        } catch (NoSuchAlgorithmException ignore) {
            ignore.printStackTrace();
        }
        stubKey();
        return deviceCode;
    }

    public static void ensurePermissions(Activity activity) {
        // Runs only above API 21. On older versions nothing is checked or requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            stubKey();
            logNoOp("", "");
            String firstPermission = TextDecodeUtil.decodeLegacy(decodeString(""));
            int firstCheck = PermissionCheck.check(activity, firstPermission);
            stubKey();
            logNoOp("", "");
            String secondPermission = TextDecodeUtil.decodeLegacy(decodeString(""));
            stubKey();
            String thirdPermission = TextDecodeUtil.decodeLegacy(decodeString(""));
            stubKey();
            logNoOp("", "");
            String fourthPermission = TextDecodeUtil.decodeLegacy(decodeString(""));
            // The || chain stops at the first permission that is not granted. Any single missing
            // permission triggers one request for all four together.
            if (firstCheck != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                // The request array lists the permissions in a different order from the checks.
                String[] permissions = new String[]{thirdPermission, secondPermission, firstPermission, fourthPermission};
                PermissionRequester.request(activity, permissions);
            }
        }
        stubKey();
    }

    /**
     * Returns true only if at least one usable permission was checked and every checked one was
     * granted. Null and matching entries are skipped. A null context, an empty array, or an array
     * with only skipped entries returns false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean granted = false;
        if (context != null) {
            for (String permission : permissions) {
                if (permission != null) {
                    stubKey();
                    TimeUnit.values();
                    if (!permission.equals("")) {
                        // Context.checkSelfPermission exists only from API 23.
                        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            granted = true;
                        } else {
                            granted = false;
                        }
                        stubKey();
                        ViewConfiguration.getLongPressTimeout();
                        String tag = TextDecodeUtil.decodeLegacy(decodeString(""));
                        String message = permission + ":" + granted;
                        stubKey();
                        Log.i(tag, message);
                        // Stops at the first denied permission, so granted stays false and later
                        // entries are neither checked nor logged.
                        if (!granted) {
                            break;
                        }
                    }
                }
            }
        }
        return granted;
    }

    /**
     * Reports to answer synchronously. A null activity returns without calling answer at all.
     */
    public static void requestPermissions(Activity activity, CallbackTask answer, String... permissions) {
        if (activity == null) {
            stubKey();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permission : permissions) {
                // At the first missing permission, the whole array is requested and false is
                // reported immediately. The user's later choice is not passed to answer here.
                if (PermissionCheck.check(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.request(activity, permissions);
                    answer.setResult(false);
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                answer.setResult(true);
            }
        } else {
            answer.setResult(true);
        }
        stubKey();
    }

    /**
     * Clears translucent status so the window draws its own system bar background, then sets the
     * colour. The colour's luminance then picks the icon style.
     */
    public static void applyStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Reuses a per-thread three-element array from ColorMath instead of allocating one on each
        // call.
        ThreadLocal<double[]> buffer = ColorMath.tempArray;
        double[] xyz = buffer.get();
        if (xyz == null) {
            xyz = new double[3];
            buffer.set(xyz);
        }

        int green = Color.green(color);
        int blue = Color.blue(color);
        // Throws if other code stored an array of another length in the shared thread-local.
        if (xyz.length != 3) {
            stubKey();
            logNoOp("", "");
            String msg = TextDecodeUtil.decodeLegacy(decodeString(""));
            throw new IllegalArgumentException(msg);
        } else {
            // Converts the colour to XYZ; its luminance picks dark or light status bar icons.
            double r = (double)Color.red(color) / 255.0;
            // sRGB linearisation. For a channel of 128, 128/255 ≈ 0.502 gives ((0.502 + 0.055) /
            // 1.055)^2.4 ≈ 0.216.
            r = r < 0.04045 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
            double g = (double)green / 255.0;
            g = g < 0.04045 ? g / 12.92 : Math.pow((g + 0.055) / 1.055, 2.4);
            double b = (double)blue / 255.0;
            b = b < 0.04045 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);
            xyz[0] = (r * 0.4124 + g * 0.3576 + b * 0.1805) * 100.0;
            xyz[1] = (r * 0.2126 + g * 0.7152 + b * 0.0722) * 100.0;
            xyz[2] = 100.0 * (r * 0.0193 + g * 0.1192 + b * 0.9505);
            // Luminance of at least 50 selects dark icons. White gives Y = 100, so dark icons. Mid
            // grey 128 gives Y ≈ 21.6, so light icons. Both branches replace every system UI
            // visibility flag, not just the status bar one.
            if (xyz[1] / 100.0 >= 0.5) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            stubKey();
        }
    }

    public static String stubKey() {
        return "";
    }

    /**
     * Builds a vertical form with the title, the device code and an input field. value is handed
     * on to ConfirmDialogHandler along with the input.
     */
    public static void showDialog(BrowserActivity2 activity, String title, String value) {
        LinearLayout layout = new LinearLayout(activity);
        TextView titleLabel = new TextView(activity);
        stubKey();
        logNoOp("", "");
        titleLabel.setText(title.concat(TextDecodeUtil.decodeLegacy(decodeString(""))));
        layout.addView(titleLabel);
        TextView codeLabel = new TextView(activity);
        stubKey();
        System.nanoTime();
        codeLabel.setText(TextDecodeUtil.decodeLegacy(decodeString("")));
        layout.addView(codeLabel);
        // Input type 0 and a null key listener block typing, while selection stays enabled so the
        // code can still be copied.
        EditText codeView = new EditText(activity);
        codeView.setText(getDeviceCode(activity));
        codeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        codeView.setInputType(0);
        codeView.setKeyListener(null);
        codeView.setTextIsSelectable(true);
        codeView.setOnClickListener(new ActionClickListener2(activity, codeView, 1));
        layout.addView(codeView);
        TextView inputLabel = new TextView(activity);
        stubKey();
        Thread.yield();
        inputLabel.setText(TextDecodeUtil.decodeLegacy(decodeString("")));
        layout.addView(inputLabel);
        EditText inputView = new EditText(activity);
        inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(inputView);
        // Orientation 1 is LinearLayout.VERTICAL, which stacks the labels and fields.
        layout.setOrientation(1);
        layout.setPadding(10, 10, 10, 10);
        AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
        stubKey();
        Runtime.getRuntime();
        dialog.setTitle(TextDecodeUtil.decodeLegacy(decodeString("")));
        dialog.setView(layout);
        // The positive button receives both fields and value, so it can compare what was typed
        // against the shown code.
        ConfirmDialogHandler clickListener = new ConfirmDialogHandler(inputView, activity, codeView, value);
        stubKey();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, TextDecodeUtil.decodeLegacy(decodeString("")), clickListener);
        DialogClickListener cancelListener = new DialogClickListener(activity, 4);
        stubKey();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, TextDecodeUtil.decodeLegacy(decodeString("")), cancelListener);
        // Not cancelable, so back and outside taps do not dismiss the dialog; only its buttons and
        // the AppConfig key listener handle input.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new AppConfig(1));
        dialog.show();
        stubKey();
    }

    /** Names the file a camera photo for an upload is saved to. */
    public static void prepareCameraImageUri(BrowserActivity2 activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        activity.cameraImageUri = Uri.fromFile(new File(dir, "upload_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Hands message to a MessageTask that runs on the activity's UI thread.
     */
    public static void runOnUi(Activity activity, String message) {
        activity.runOnUiThread(new MessageTask(activity, message, 1));
        stubKey();
    }

    public static void showToast(Context context, String text) {
        try {
            Toast currentToast = toast;
            // Updating the existing toast instead of making a new one replaces the message on
            // screen rather than queueing another.
            if (currentToast != null) {
                currentToast.setText(text);
            } else {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }

            toast.show();
        } catch (Exception e) {
            // Off the main thread the toast is shown from the main looper.
            new Handler(Looper.getMainLooper()).post(new DispatchTask(text, 7, context));
        }

        stubKey();
    }

    // Decodes Base64 text and unescapes its second segment; returns the input if that fails.
    public static String decodeString(String encodedText) {
        String decoded;
        try {
            TimeUnit.values();
            // A Base64 error or a missing second segment throws, and the catch then returns the
            // input unchanged.
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            Calendar.getInstance();
            String text = new String(decodedBytes);
            stubKey();
            logNoOp("", "");
            String[] parts = text.split("");
            SystemClock.uptimeMillis();
            decoded = parts[1];
        } catch (Exception ignored) {
            stubKey();
            return encodedText;
        }
        Executors.defaultThreadFactory();
        stubKey();
        logNoOp("\\'", "\\'");
        stubKey();
        logNoOp("'", "'");
        // Turns escaped single quotes back into plain quotes.
        decoded = decoded.replace("\\'", "'");
        stubKey();
        ViewConfiguration.getLongPressTimeout();
        stubKey();
        logNoOp("\n", "\n");
        decoded = decoded.replace("", "\n");
        Collections.emptyList();
        stubKey();
        logNoOp("", "");
        stubKey();
        logNoOp("", "");
        decoded = decoded.replace("", "");
        System.nanoTime();
        stubKey();
        return decoded;
    }
}
