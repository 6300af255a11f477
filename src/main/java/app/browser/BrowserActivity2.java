/*
 * Hosts the app's browser screen. onCreate sets up the window from AppConfig, wires toolbar and
 * home-screen views to listener objects that call back into this activity, and may request
 * permissions, show a notice, start an update check and apply an expiry rule. Pages load through
 * filterAndLoadUrl, which sends a URL to the X5 CustomWebView or to the system BrowserView
 * depending on the runtime type of currentView, and most navigation methods branch on that same
 * test. File uploads share state across showUploadSourceMenu, onActivityResult,
 * handleFileChooserResult and cancelFileCallbacks through the three callback fields and
 * cameraImageUri, and each callback is cleared once it has been answered.
 */
package app.browser;

import app.compat.DisplayCutoutHelper;

import app.alert.DialogBuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import app.handler.AlertDialogCompat;
import app.handler.AlertDialogParams;
import app.handler.AppConfig;
import app.handler.WebHandler;

import app.ui.ActionClickListener;
import app.ui.CountdownHandler;
import app.ui.DialogCancelListener;
import app.ui.DialogClickListener;
import app.ui.DialogClickListener2;
import app.ui.EnterKeyListener;
import app.ui.ExitDialogBuilder;
import app.ui.LinkClickListener;
import app.ui.OpenLinkTask;
import app.ui.TouchBlocker;
import app.ui.UrlFocusListener;
import app.ui.UrlTextWatcher;

import app.state.DispatchTask;

import app.dialog.AppHelper;
import app.dialog.CacheHolder;
import app.dialog.MessageEvent;
import app.dialog.Messages;
import app.dialog.NegativeClickListener;
import app.dialog.UpdateChecker;
import app.dialog.UpdateDialogListener;

import app.browser.widget.BrowserView;
import app.browser.widget.CustomWebView;

import app.prefs.AppPrefs;

import app.request.PermissionRequester;
import app.check.PermissionCheck;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.compat.PermissionCallback;

/**
 * 主浏览器 Activity：负责页面加载、地址栏、权限申请、文件选择回调、公告与更新检查等。
 */
public class BrowserActivity2 extends Activity implements PermissionCallback {
    /** 上次提示退出的时间 */
    public static long lastExitPromptTime = System.currentTimeMillis();
    /**
     * Filled once by the static initializer below, before any instance exists.
     */
    public static final String[] PRESET_STRINGS;
    /**
     * Set to this at the start of onCreate. handleExitPress and setFullscreen call through it, so
     * onCreate must have run before either is used.
     */
    public BrowserActivity2 host;
    public WebView webView;
    /**
     * Parsed from the launching intent's data in onCreate. When it is non-null, loadUrl opens it
     * instead of the home URL. It stays null when the intent has no data or the data is not a
     * valid URL.
     */
    public URL launchUrl;
    /**
     * The Uri handed to the file callbacks when a camera request returns RESULT_OK.
     * showUploadSourceMenu calls AppHelper.prepareCameraImageUri before offering the choices.
     */
    public Uri cameraImageUri;
    /**
     * Holds the chosen home URL after loadUrl has appended the query parameter and the device key.
     */
    public String currentUrl = "";
    /**
     * Only meaningful when currentView is a CustomWebView. Every branch tests currentView's type
     * first and then calls this field.
     */
    public CustomWebView x5WebView;
    /**
     * Used in every branch where currentView is not a CustomWebView.
     */
    public BrowserView systemWebView;
    /**
     * Reset to false on each ensureStorageAccess call. It becomes true there when access already
     * exists, or later in onRequestPermissionsResult for request code 1.
     */
    public boolean storagePermissionGranted = false;
    public TextView titleText;
    public Button primaryButton;
    public Button secondaryButton;
    public LinearLayout loadingContainer;
    public Button tertiaryButton;
    public View footerView;
    public FrameLayout overlayContainer;
    /**
     * The active web view as a ViewGroup. Its runtime type picks the engine in each navigation
     * branch. While it is null, filterAndLoadUrl and onNewIntent do nothing.
     */
    public ViewGroup currentView;
    public TextView hintText;
    public EditText urlInput;
    /**
     * Stays null until initProgressBar runs.
     */
    public ProgressBar progressBar = null;
    /**
     * Only one permission dialog is kept at a time, because ensureStorageAccess dismisses this one
     * before building a new one.
     */
    public AlertDialogCompat permissionDialog;
    /**
     * Shared handler taken from AppBootstrap rather than created for each activity instance.
     */
    public final Handler uiHandler = AppBootstrap.mainHandler;
    public ImageButton backButton;
    public ImageButton forwardButton;
    /**
     * X5 single-file callback. It is answered with one Uri, or null, and then cleared.
     */
    public ValueCallback singleFileCallback;
    public FrameLayout noticeContainer;
    /**
     * Receives the delayed message 1 posted in onCreate. onDestroy removes any of its messages
     * still pending.
     */
    public final WebHandler delayHandler = new WebHandler(this);
    /**
     * System WebView file callback. It is answered with a Uri array, or null, and then cleared.
     */
    public android.webkit.ValueCallback fileCallback;
    /**
     * X5 multi-file callback. After a camera result it takes priority over singleFileCallback when
     * both are set.
     */
    public ValueCallback multiFileCallback;
    /**
     * Built in onCreate from webview_menu_popup at wrap-content size and marked outside-touchable.
     */
    public PopupWindow popupMenu;
    public ImageButton scanButton;
    public ImageButton goButton;
    public ImageButton menuButton;
    public ImageView logoView;
    /**
     * Home or splash area. onCreate shows it only when AppConfig.homeEnabled is set, and loadUrl
     * hides it once a load request is issued.
     */
    public ViewGroup splashContainer;

    static {
        // Runs once at class load. Each entry goes through decodeString and then
        // TextDecodeUtil.decodeLegacy, the same two-step decoding used for every literal in this
        // class.
        String[] values = new String[2];
        values[0] = TextDecodeUtil.decodeLegacy(decodeString(""));
        values[1] = TextDecodeUtil.decodeLegacy(decodeString(""));
        PRESET_STRINGS = values;
    }

    /**
     * 判断 URL 是否以指定的几种前缀之一开头。
     */
    public static boolean schemeMatched(BrowserActivity2 activity, String url) {
        // Prefixes are tried in order and the check stops at the first match. A null url throws
        // NullPointerException before anything is returned.
        if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))
                || url.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))
                || url.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))
                || url.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))) {
            return true;
        }
        return false;
    }

    /**
     * 启动外部应用打开特定协议或 Scheme 地址。
     */
    public static void launchExternalUri(BrowserActivity2 activity, String url) {
        try {
            // URI_INTENT_SCHEME parses the intent: URI form, so the action, package and extras
            // encoded in the string become part of the Intent. A malformed string throws
            // URISyntaxException, which is caught below.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // With BROWSABLE added and the component and selector cleared, the system resolves
            // only activities that accept browsable intents, not an explicit target named in the
            // URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Masking out the four grant flags means the launched app receives no URI permissions
            // from this one.
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // When no activity accepts the parsed intent, it is replaced by a plain intent
            // carrying the raw URL. The action used depends on whether the URL contains the
            // decoded marker.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if (url.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
                    intent = new Intent(TextDecodeUtil.decodeLegacy(decodeString("")));
                    intent.setData(Uri.parse(url));
                } else {
                    intent =
                            new Intent(
                                    TextDecodeUtil.decodeLegacy(decodeString("")),
                                    Uri.parse(url));
                }
            }
            // Any failure, including ActivityNotFoundException from the fallback intent, ends in
            // the catch and is only logged.
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("==", e.getMessage());
        }
    }

    public static void ignore(String value, String other) {}

    /**
     * 优先用名称匹配的已安装应用打开 URL，否则弹出选择器。
     */
    public static void launchBrowser(Activity activity, String url) {
        // Lists the activities that match the decoded action and category with MATCH_DEFAULT_ONLY,
        // then scans their application labels.
        PackageManager pm = activity.getPackageManager();
        Intent queryIntent =
                new Intent(TextDecodeUtil.decodeLegacy(decodeString("")), null);
        queryIntent.addCategory(TextDecodeUtil.decodeLegacy(decodeString("")));
        List<ResolveInfo> apps = pm.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String myAction = TextDecodeUtil.decodeLegacy(decodeString(""));
        if (apps != null && apps.size() > 0) {
            for (ResolveInfo ri : apps) {
                // Labels are lowercased with Locale.ROOT so the substring match does not depend on
                // the device locale; under a Turkish locale, for example, "I" would not become
                // "i".
                String app_name = pm.getApplicationLabel(ri.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                if (app_name.contains(TextDecodeUtil.decodeLegacy(decodeString("")))
                        || app_name.contains(TextDecodeUtil.decodeLegacy(decodeString("")))
                        || app_name.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
                    // The first app whose label matches is launched explicitly by package and
                    // class name, and the method returns without showing a chooser.
                    Intent intent = new Intent();
                    intent.setAction(myAction);
                    intent.setData(Uri.parse(url));
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    activity.startActivity(intent);
                    return;
                }
            }
        }

        // Reached when the query is empty or no label matched. The same action and data are then
        // offered through a system chooser.
        Intent chooser = new Intent();
        chooser.setAction(myAction);
        chooser.setData(Uri.parse(url));
        // resolveActivity returns null when nothing can handle the intent. In that case no chooser
        // is started and the call ends silently.
        if (chooser.resolveActivity(activity.getPackageManager()) != null) {
            chooser.resolveActivity(activity.getPackageManager());
            activity.startActivity(
                    Intent.createChooser(chooser, activity.getString(R.string.open_with)));
        }
    }

    /**
     * Base64 解码后取分隔出的第二段，再还原转义字符；解码失败时原样返回。
     */
    public static String decodeString(String input) {
        String decoded;
        try {
            // Base64.DEFAULT accepts the standard alphabet with line breaks. Malformed input
            // throws IllegalArgumentException, which the catch turns into returning the input.
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            // Bytes are turned into text with the platform default charset, which is UTF-8 on
            // Android.
            String text = new String(bytes);
            String[] parts = text.split("");
            // Keeps the second element of the split. When the split yields fewer than two parts,
            // the index exception is caught and the original input is returned.
            decoded = parts[1];
        } catch (Exception e) {
            // Every decoding failure returns the argument unchanged, so callers never see an
            // exception from this method.
            return input;
        }
        // Turns escaped quotes \' back into plain ', then applies two more literal replacements,
        // the first of which inserts newlines.
        String unescaped = decoded.replace("\\'", "'");
        String withNewlines = unescaped.replace("", "\n");
        return withNewlines.replace("", "");
    }

    public static String emptyString() {
        return "";
    }

    /**
     * 刷新前进 / 后退按钮透明度，表现可点击状态。
     */
    public final void updateNavButtons() {
        // ImageView.setAlpha(int) takes 0 to 255. A direction with history stays fully opaque at
        // 255, and one without is dimmed to 120, about 47 percent.
        if (currentView instanceof CustomWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (x5WebView.canGoForward()) {
                forwardButton.setAlpha(255);
            } else {
                forwardButton.setAlpha(120);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (systemWebView.canGoForward()) {
                forwardButton.setAlpha(255);
            } else {
                forwardButton.setAlpha(120);
            }
        }
    }

    /**
     * 检查或请求存储权限，Android 11+ 特殊处理。
     *
     * @return true if permission already granted
     */
    public final boolean ensureStorageAccess() {
        // Cleared first so the return value reflects only this call. When a dialog is shown the
        // method returns false, and the real answer arrives later.
        storagePermissionGranted = false;
        // From API 30 on, all-files access is checked with Environment.isExternalStorageManager
        // instead of a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11
            if (!Environment.isExternalStorageManager()) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                AlertDialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.public_ce);
                params.message = params.context.getText(R.string.public_consent);
                // The button actions come from DialogClickListener2 and DialogClickListener, with
                // the mode codes passed here.
                DialogClickListener2 negativeButtonListener = new DialogClickListener2(0);
                params.negativeButtonText = params.context.getText(R.string.public_no);
                params.negativeButtonListener = negativeButtonListener;
                DialogClickListener positiveButtonListener = new DialogClickListener(this, 0);
                params.positiveButtonText = params.context.getText(R.string.public_yes);
                params.positiveButtonListener = positiveButtonListener;
                permissionDialog = dialogBuilder.create();
                permissionDialog.show();
            } else {
                storagePermissionGranted = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0
            // On API 23 to 29 this is a runtime permission check. The dialog built below has only
            // a positive button.
            if (PermissionCheck.check(this, TextDecodeUtil.decodeLegacy(decodeString("")))
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                AlertDialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.public_ce);
                params.message = params.context.getText(R.string.public_consent);
                DialogClickListener positiveButtonListener = new DialogClickListener(this, 1);
                params.positiveButtonText = params.context.getText(R.string.public_yes);
                params.positiveButtonListener = positiveButtonListener;
                permissionDialog = dialogBuilder.create();
                permissionDialog.show();
            } else {
                storagePermissionGranted = true;
            }
        } else {
            // Below API 23 permissions are granted at install, so access is taken as present.
            storagePermissionGranted = true;
        }
        return storagePermissionGranted;
    }

    /**
     * 清理系统剪贴板内容。
     */
    public final void clearClipboard() {
        // The cast result is null when the service name is not known, which the check below guards
        // against.
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(TextDecodeUtil.decodeLegacy(decodeString("")));
        if (clipboard != null) {
            try {
                // Setting the current clip again and then setText("") leaves an empty text clip.
                // Any exception, such as having no primary clip to set again, is swallowed.
                clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                clipboard.setText("");
            } catch (Exception e) {
            }
        }
    }

    /**
     * 通过 X5 内核扩展接口设置附加参数。
     */
    public final void applyX5Settings() {
        // Both the X5 view and its extension object must exist; otherwise no settings are sent.
        if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
            Bundle extensionSettings = new Bundle();
            extensionSettings.putBoolean(TextDecodeUtil.decodeLegacy(decodeString("")), true);
            extensionSettings.putBoolean(TextDecodeUtil.decodeLegacy(decodeString("")), false);
            extensionSettings.putInt(TextDecodeUtil.decodeLegacy(decodeString("")), 2);
            x5WebView.getX5WebViewExtension()
                    .invokeMiscMethod(TextDecodeUtil.decodeLegacy(decodeString("")), extensionSettings);
        }
    }

    /**
     * 退出应用前的确认或两次返回退出逻辑。
     */
    public final void handleExitPress() {
        // Without exit confirmation, back must be pressed twice within 2000 ms. For example, a
        // press at t=0 shows the toast and stores 0, a press at t=1500 exits, and a press at
        // t=2500 would instead show the toast again.
        if (!AppConfig.exitConfirm) {
            if ((System.currentTimeMillis() - lastExitPromptTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.cez), Toast.LENGTH_SHORT)
                        .show();
                lastExitPromptTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) after finish() ends the whole process, not just this activity.
                System.exit(0);
            }
        } else {
            // With exitConfirm set, a dialog replaces the two-press logic. Yes carries
            // DialogClickListener mode 3 and no carries DialogClickListener2 mode 1.
            ExitDialogBuilder exitBuilder = new ExitDialogBuilder(this);
            exitBuilder.title = host.getString(R.string.public_ce);
            exitBuilder.message = getString(R.string.public_cen);
            String exit = host.getString(R.string.public_yes);
            DialogClickListener exitAlertListener = new DialogClickListener(this, 3);
            exitBuilder.positiveText = exit;
            exitBuilder.positiveListener = exitAlertListener;
            String no = getString(R.string.no);
            DialogClickListener2 cancelExitListener = new DialogClickListener2(1);
            exitBuilder.negativeText = no;
            exitBuilder.negativeListener = cancelExitListener;
            exitBuilder.show();
        }
    }

    /**
     * 初始化统计，并按配置中的四个开关请求对应的运行时权限。
     */
    public final void requestAppPermissions() {
        // Analytics initialisation is skipped when no key is configured.
        if (!AppConfig.umengKey.equals("")) {
            UMConfigure.init(this, 1, null);
        }
        // SDK_INT greater than LOLLIPOP means API 22 and later.
        if (AppConfig.dexPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { // 5.1 and later
            String permissionList = AppConfig.permissionList;
            // permissionList must hold exactly four comma-separated booleans. For example,
            // "true,false,false,true" enables the first and fourth groups, and any other count
            // requests nothing.
            String[] myPermission = permissionList.split(",");
            List<String> userPermissions = new ArrayList<>();
            boolean needPermission = false;
            if (myPermission.length == 4) {
                // Boolean.parseBoolean treats everything except a case-insensitive "true" as
                // false, so " true" with a leading space disables its group.
                boolean firstEnabled = Boolean.parseBoolean(myPermission[0]);
                boolean secondEnabled = Boolean.parseBoolean(myPermission[1]);
                boolean thirdEnabled = Boolean.parseBoolean(myPermission[2]);
                boolean fourthEnabled = Boolean.parseBoolean(myPermission[3]);
                if (firstEnabled) {
                    String permission = TextDecodeUtil.decodeLegacy(decodeString(""));
                    int firstResult = PermissionCheck.check(this, permission);
                    String otherPermission = TextDecodeUtil.decodeLegacy(decodeString(""));
                    if (firstResult != PackageManager.PERMISSION_GRANTED
                            || PermissionCheck.check(this, otherPermission) != PackageManager.PERMISSION_GRANTED) {
                        needPermission = true;
                    }
                    // Permissions are added whether or not they are already granted, so a single
                    // request covers the whole enabled set once any one of them is missing.
                    userPermissions.add(permission);
                    userPermissions.add(otherPermission);
                }
                if (secondEnabled) {
                    String permission = TextDecodeUtil.decodeLegacy(decodeString(""));
                    int checkPermission = PermissionCheck.check(this, permission);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        needPermission = true;
                    }
                    userPermissions.add(permission);
                }
                if (thirdEnabled) {
                    String permission = TextDecodeUtil.decodeLegacy(decodeString(""));
                    int checkPermission = PermissionCheck.check(this, permission);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        needPermission = true;
                    }
                    userPermissions.add(permission);
                }
                if (fourthEnabled) {
                    String permission = TextDecodeUtil.decodeLegacy(decodeString(""));
                    String otherPermission = TextDecodeUtil.decodeLegacy(decodeString(""));
                    int checkPermission = PermissionCheck.check(this, otherPermission);
                    int checkPermission2 = PermissionCheck.check(this, permission);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED
                            || checkPermission2 != PackageManager.PERMISSION_GRANTED) {
                        needPermission = true;
                    }
                    userPermissions.add(otherPermission);
                    userPermissions.add(permission);
                }
            }
            // Nothing is requested when every enabled permission is already granted.
            if (needPermission) {
                String[] userArray = userPermissions.toArray(new String[0]);
                PermissionRequester.request(this, userArray);
            }
        }
    }

    /** 初始化页面内 ProgressBar，并设置最大值。 */
    public final void initProgressBar() {
        progressBar = findViewById(R.id.progress_bar);
        // A maximum of 100 lets progress values be read as percentages. If the custom drawable
        // fails to load, the default one stays.
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(
                    this.getResources().getDrawable(R.drawable.progress_bar_states));
        } catch (Exception e) {
        }
    }

    /**
     * 下载链接的处理入口：按前缀转交，或先检查响应头再交给下载任务。
     */
    public final boolean the_openlink(Activity context, String url) {
        // With downloads disabled, the method shows a message and returns false before anything
        // else.
        if (!AppConfig.downloadEnabled) {
            Messages.show(context, context.getString(R.string.download_disabled));
            return false;
        }
        // Links with this decoded prefix are not downloaded. The user is told the scheme is
        // unsupported, and true is returned so the caller treats the link as handled.
        if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))) {
            Messages.show(this, context.getString(R.string.download_tip_unsupported_scheme));
            if (url.startsWith(TextDecodeUtil.decodeLegacy(decodeString("")))) {
                String prefix = TextDecodeUtil.decodeLegacy(decodeString(""));
                // For the narrower prefix, the URL appears twice between decoded pieces and
                // another piece is prepended. The result is posted to currentView through
                // DispatchTask mode 1, so it runs on the view's UI thread.
                String target =
                        new StringBuilder(prefix)
                                .append(url)
                                .append(TextDecodeUtil.decodeLegacy(decodeString("")))
                                .append(url)
                                .append(TextDecodeUtil.decodeLegacy(decodeString("")))
                                .toString();
                target = new StringBuilder(TextDecodeUtil.decodeLegacy(decodeString("")))
                        .append(target)
                        .toString();
                currentView.post(new DispatchTask(this, 1, target));
            }
            return true;
        }
        try {
            URL requestUrl = new URL(url);
            // The cast throws ClassCastException for URLs whose connection is not HTTP, and the
            // catch below turns that into false. HTTPS works because its connection class extends
            // HttpURLConnection.
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("GET");
            // getHeaderFields sends the request and blocks until headers arrive. Network errors,
            // and NetworkOnMainThreadException when called on the main thread, end in the catch
            // and return false.
            Map<String, List<String>> map = conn.getHeaderFields();
            List<String> value = map.get(TextDecodeUtil.decodeLegacy(decodeString("")));
            // A missing header means the link is not treated as a download: the connection is
            // closed and false is returned.
            if (value == null) {
                conn.disconnect();
                return false;
            }
            String headerValue = value.toString();
            // value.toString() renders the list as "[a, b]", so this check matches a substring in
            // any of the header's values.
            if (headerValue.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
                conn.disconnect();
                return false;
            }
            // A second header, when present, is recorded together with the URL through
            // Messages.record before the task runs.
            value = map.get(TextDecodeUtil.decodeLegacy(decodeString("")));
            if (value != null) {
                Messages.record(url, value.toString());
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        OpenLinkTask task = new OpenLinkTask(this, context, url);
        // Compares thread ids so the task runs inline when already on the main thread and is
        // posted to the main handler from any other thread.
        if (AppBootstrap.mainThreadId == android.os.Process.myTid()) task.run();
        else AppBootstrap.mainHandler.post(task);
        return true;
    }

    /**
     * 加载主页 URL（多个地址时随机选一个），并在其后附加设备标识的哈希值。
     */
    public final void loadUrl() {
        currentUrl = AppConfig.homeUrl;
        String from = ",";
        // With several comma-separated home URLs, one is picked at random. For example,
        // "a.com,b.com,c.com" splits into 3, and nextInt(3) picks index 0, 1 or 2.
        if (currentUrl.contains(from)) {
            currentUrl = currentUrl.split(from)[new Random().nextInt(currentUrl.split(from).length)];
        }
        String fix = "&";
        if (!currentUrl.contains("?")) {
            fix = "?";
        }
        StringBuilder urlBuilder = new StringBuilder().append(currentUrl).append(fix)
                .append(TextDecodeUtil.decodeLegacy(decodeString("")));
        // The key joins a Settings.Secure value, the package name and Build.SERIAL, so it differs
        // per device and per app.
        String key = Settings.Secure.getString(getContentResolver(), TextDecodeUtil.decodeLegacy(decodeString("")))
                + this.getPackageName() + Build.SERIAL;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] byteArray = md.digest(key.getBytes());
            StringBuilder hexValue = new StringBuilder();
            for (byte b : byteArray) {
                // b & 0xFF turns the signed byte into 0 to 255 before conversion. For example, -1
                // becomes "ff" rather than "ffffffff", and 10 becomes "a", which the padding makes
                // "0a".
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() < 2)
                    hexValue.append(0);
                hexValue.append(hex);
            }
            // Ten hex characters are the first five digest bytes. If the digest throws
            // NoSuchAlgorithmException, the key stays the unhashed concatenation.
            key = hexValue.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        currentUrl = urlBuilder.append(key).toString();
        loadingContainer.setVisibility(View.VISIBLE);
        // A URL from the launching intent wins over the home URL. The home URL is still built and
        // kept in currentUrl.
        if (launchUrl == null) {
            filterAndLoadUrl(currentUrl);
        } else {
            filterAndLoadUrl(launchUrl.toString());
        }
        // The splash is hidden as soon as the load request is issued, not when the page finishes.
        splashContainer.setVisibility(View.GONE);
    }

    /**
     * 加载URL至当前WebView实例（X5内核或系统WebView）。
     */
    public final void filterAndLoadUrl(String url) {
        try {
            // A load requested before currentView is set is dropped silently, and exceptions from
            // loadUrl are swallowed.
            if (currentView == null) return;
            if (currentView instanceof CustomWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            // Focus moves to the page so key input goes to the web view.
            currentView.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * 文件选择器回调统一处理，适配X5与系统WebView返回URI或ClipData。
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Only REQUEST_FILE results are handled. The X5 path needs multiFileCallback and the
        // system path needs fileCallback; otherwise nothing is delivered.
        if (currentView instanceof CustomWebView) {
            if (requestCode == DialogClickListener.REQUEST_FILE) {
                if (multiFileCallback == null) return;
                Uri[] results = null;
                // results stays null on cancel or when no data came back, which tells the page
                // that no file was chosen.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        // Each ClipData item carries one Uri; for example, three picked files give
                        // an array of 3.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // A non-null data string replaces the ClipData array with a single Uri, so
                    // when both are present only that Uri is delivered.
                    if (dataString != null) results = new Uri[] {Uri.parse(dataString)};
                }
                // The callback is answered once and then cleared, so a later result cannot reach a
                // stale callback.
                multiFileCallback.onReceiveValue(results);
                multiFileCallback = null;
            }
        } else {
            if ((requestCode == DialogClickListener.REQUEST_FILE) && fileCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) results = new Uri[] {Uri.parse(dataString)};
                }
                // Same single delivery on the system path, after which fileCallback is cleared.
                fileCallback.onReceiveValue(results);
                fileCallback = null;
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so this handler can touch views even
     * when the event was posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {
        int what = event.what;
        // The two codes are checked independently. event.url is used only for the first, and the
        // second starts CountdownHandler mode 1.
        if (what == 33221) filterAndLoadUrl(event.url);
        if (event.what == 332341) {
            new CountdownHandler(this, 1).start();
        }
    }

    /**
     * 将输入文本写入地址栏，并按其包含的关键字加载对应地址。
     */
    public final void gotoUrlOrkeyword(String code) {
        // The text is placed in the field even when no keyword matches, and in that case nothing
        // loads. Keywords are tested in order, and the first match wins.
        urlInput.setText(code);
        if (code.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
            filterAndLoadUrl(TextDecodeUtil.decodeLegacy(decodeString("")));
        } else if (code.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
            filterAndLoadUrl(TextDecodeUtil.decodeLegacy(decodeString("")));
        } else if (code.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
            filterAndLoadUrl(TextDecodeUtil.decodeLegacy(decodeString("")));
        } else if (code.contains(TextDecodeUtil.decodeLegacy(decodeString("")))) {
            filterAndLoadUrl(TextDecodeUtil.decodeLegacy(decodeString("")));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code, result code and data, separated by decoded labels.
        Log.e(
                "==",
                TextDecodeUtil.decodeLegacy(decodeString(""))
                        + requestCode
                        + TextDecodeUtil.decodeLegacy(decodeString(""))
                        + resultCode
                        + TextDecodeUtil.decodeLegacy(decodeString(""))
                        + data);
        Uri myUri = null;
        if (resultCode == Activity.RESULT_OK) {
            // 拍照返回：把拍摄图片的 Uri 交给回调
            if (currentView instanceof CustomWebView) {
                if (requestCode != 0) {
                    switch (requestCode) {
                        case DialogClickListener.REQUEST_CAMERA:
                            if (multiFileCallback != null) {
                                // On the X5 path the multi-file callback gets a one-element array
                                // and takes priority. The single callback gets the bare Uri.
                                multiFileCallback.onReceiveValue(new Uri[] {cameraImageUri});
                                multiFileCallback = null;
                            } else if (singleFileCallback != null) {
                                singleFileCallback.onReceiveValue(cameraImageUri);
                                singleFileCallback = null;
                            }
                            break;
                    }
                }
            } else {
                if (requestCode != 0) {
                    switch (requestCode) {
                        case DialogClickListener.REQUEST_CAMERA:
                            if (fileCallback != null) {
                                fileCallback.onReceiveValue(new Uri[] {cameraImageUri});
                                fileCallback = null;
                            }
                            break;
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // 取消时通知所有回调
            cancelFileCallbacks();
        }

        // 处理文件返回回调
        if (requestCode == DialogClickListener.REQUEST_FILE) {
            if (currentView instanceof CustomWebView) {
                if (singleFileCallback == null && multiFileCallback == null) {
                    return;
                }

                // myUri is taken only from an OK result carrying data. Otherwise the single
                // callback receives null.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    myUri = data.getData();
                }

                // 根据回调状态处理文件
                if (multiFileCallback != null) {
                    // Delegating lets a multi-file result read ClipData as well as the single data
                    // Uri.
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (singleFileCallback != null) {
                    singleFileCallback.onReceiveValue(myUri);
                    singleFileCallback = null;
                }
            } else {
                // Returns when there is no system callback waiting, for example after
                // cancelFileCallbacks has already answered it.
                if (fileCallback == null) return;

                if (data != null && resultCode == Activity.RESULT_OK) {
                    myUri = data.getData();
                }

                // 根据回调状态处理文件
                if (fileCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first walks the page history of the active engine. Only on the first page does it
        // fall through to the exit logic.
        if (currentView instanceof CustomWebView) {
            if (currentView != null && x5WebView.canGoBack()) {
                x5WebView.goBack(); // goBack()表示返回WebView的上一页面
            } else {
                handleExitPress();
            }
        } else {
            if (currentView != null && systemWebView.canGoBack()) {
                systemWebView.goBack(); // goBack()表示返回WebView的上一页面
            } else {
                handleExitPress();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;

        // 设置窗口为全屏或沉浸式
        if (AppConfig.fullscreen) {
            int version = Build.VERSION.SDK_INT;
            // These window flags are set before setContentView, which runs later in this method.
            getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (version >= Build.VERSION_CODES.P) {
                // 设置挖孔屏显示模式
                DisplayCutoutHelper.applyCutoutMode(lp);
            }
            getWindow().setAttributes(lp);
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // The screen is kept on only when the fullscreen option is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // requestWindowFeature must come before setContentView, or Android throws
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 设置状态栏颜色
        if (!"".equals(AppConfig.statusBarColor)) {
            // statusBarColor must be a string Color.parseColor accepts, such as "#RRGGBB";
            // otherwise the call throws IllegalArgumentException.
            AppHelper.applyStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        // 设置屏幕方向（竖屏或横屏）
        if (!"".equals(AppConfig.orientation)) {
            // An orientation equal to the decoded value gives portrait, and any other non-empty
            // value gives landscape.
            this.setRequestedOrientation(
                    decodeString("").equals(AppConfig.orientation)
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 被带到前台的重复启动直接结束
        int flag = getIntent().getFlags();
        // When an existing task is brought forward, this new instance finishes and returns before
        // any setup.
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 根据缓存中的标记决定是否启用相应功能
        String webNode;
        Hashtable cache = CacheHolder.cache;
        String key = TextDecodeUtil.decodeLegacy(decodeString(""));
        webNode = cache.containsKey(key) ? (String) cache.get(key) : decodeString("");
        // setting is true when the cached value equals the decoded marker, or whenever home is
        // disabled. App permissions are requested only in that case.
        boolean setting = webNode.equals(decodeString(""));

        if (!AppConfig.homeEnabled)
            setting = true;
        if (setting) {
            requestAppPermissions();
        }

        setContentView(R.layout.activity_main);

        // Inflated with a null parent, so the wrap-content sizes passed to the PopupWindow
        // constructor decide the size.
        View menuView = getLayoutInflater().inflate(R.layout.webview_menu_popup, null);
        popupMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setOutsideTouchable(true);

        menuView.findViewById(R.id.say_sdl)
                .setOnClickListener(new ActionClickListener(this, 3));
        menuView.findViewById(R.id.say_try)
                .setOnClickListener(new ActionClickListener(this, 6));

        // 注册事件总线（未注册时）
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, hence the check before
        // registering.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // 获取传入的Intent
        Intent intent = getIntent();
        if (null != intent) {
            try {
                // A null getData() throws NullPointerException, which the generic catch absorbs,
                // leaving launchUrl null so loadUrl falls back to the home URL.
                String url = intent.getData().toString();
                launchUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        try {
            // Hardware acceleration is requested through the window flag when the SDK string
            // parses to API 11 or later. Parse failures are ignored.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        splashContainer = findViewById(R.id.protect_tv);
        loadingContainer = findViewById(R.id.progess_tv);

        if (!AppConfig.allowScreenshots) {
            // FLAG_SECURE blocks screenshots and screen recording of this window when the option
            // is off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        backButton = findViewById(R.id.tab_back);
        forwardButton = findViewById(R.id.tab_forward);
        menuButton = findViewById(R.id.tab_menu);
        scanButton = findViewById(R.id.tab_search);
        urlInput = findViewById(R.id.input_search);
        goButton = findViewById(R.id.tab_jin);
        logoView = findViewById(R.id.body_logo);
        findViewById(R.id.tab_layout).setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.bot_box).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);

        // Each listener receives a mode code, and the click behaviour lives in those listener
        // classes.
        backButton.setOnClickListener(new ActionClickListener(this, 4));
        forwardButton.setOnClickListener(new ActionClickListener(this, 5));
        urlInput.setOnKeyListener(new EnterKeyListener(this));
        goButton.setOnClickListener(new ActionClickListener(this, 7));
        urlInput.setOnFocusChangeListener(
                new UrlFocusListener(this, 0));
        urlInput.addTextChangedListener(
                new UrlTextWatcher(this, 0));
        scanButton.setOnClickListener(new ActionClickListener(this, 8));
        menuButton.setOnClickListener(new ActionClickListener(this, 9));
        logoView.setOnClickListener(new ActionClickListener(this, 10));

        // Message 1 for delayHandler is sent with a 10 ms delay. onDestroy removes it if it is
        // still pending.
        delayHandler.sendEmptyMessageDelayed(1, 10L);
        // 显示公告
        if (AppConfig.showNotice) {
            String content = AppConfig.noticeText;
            String url = AppConfig.noticeUrl;
            boolean cancellable = AppConfig.noticeCancelable;
            String title = getString(R.string.public_ce);
            String no = getString(R.string.public_no);
            String yes = getString(R.string.public_yes);
            // The builder makes the notice non-cancellable. The cancellable setting reaches
            // NegativeClickListener instead.
            Dialog alert =
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setMessage(content)
                            .setCancelable(false)
                            .setNegativeButton(no, new NegativeClickListener(cancellable))
                            .setPositiveButton(yes, new app.web.DialogClickListener(url, 2, this))
                            .create();
            if (!cancellable) {
                alert.setCancelable(false);
            }
            alert.show();
        }
        // 检查App是否有新版本更新
        if (AppConfig.checkUpdate) {
            String url = AppConfig.updateUrl;
            boolean status = AppConfig.updateForce;
            // Asks for the update-related permissions when the first one is missing, then starts
            // the update check on its own thread without waiting for the permission answer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String permission = TextDecodeUtil.decodeLegacy(decodeString(""));
                if (PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.request(
                            this,
                            new String[] {
                                TextDecodeUtil.decodeLegacy(decodeString("")),
                                permission
                            });
                }
            }
            UpdateChecker upgrade = new UpdateChecker(status, this, url);
            new Thread(upgrade).start();
        }

        // 规则检查：到期弹窗，否则提示到期时间并按需显示规则对话框
        ruleCheck:
        {
            // When ruleCheck is on, an expired stored date shows a dialog and leaves this labelled
            // block. Otherwise a toast shows the date, and the rule dialog depends on the stored
            // values.
            if (AppConfig.ruleCheck) {
                String url = AppConfig.linkUrl;
                String content = AppConfig.linkText;
                String dateKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                int version = AppPrefs.version;
                SharedPreferences mysharedPreferen = getPreferences(MODE_PRIVATE);
                String currentCid = TextDecodeUtil.decodeLegacy(decodeString(""));
                String storedCid = mysharedPreferen.getString(currentCid, "");
                // The expiry check runs only when a value is stored under the decoded key.
                if (!storedCid.equals("")) {
                    String expiry = getPreferences(MODE_PRIVATE).getString(dateKey, "");
                    // new Date(String) parses the stored date. compareTo returns 0 or less when
                    // the expiry is at or before now; for example, a date stored for yesterday
                    // gives -1 and the expiry dialog.
                    if (new Date(expiry).compareTo(new Date()) <= 0) { // 大于返回1 等于返回0
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setMessage(TextDecodeUtil.decodeLegacy(decodeString("")));
                        alertDialog.setTitle(TextDecodeUtil.decodeLegacy(decodeString("")));
                        alertDialog.setCancelable(false);
                        UpdateDialogListener dialogListener = new UpdateDialogListener(this, url, content);
                        alertDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                TextDecodeUtil.decodeLegacy(decodeString("")),
                                dialogListener);
                        alertDialog.show();
                        // Breaking the label skips the toast and the rule dialog below, so an
                        // expired state shows only this dialog.
                        break ruleCheck;
                    }
                    // Not expired: a long toast shows the stored expiry in the decoded date
                    // format.
                    String prefix = TextDecodeUtil.decodeLegacy(decodeString(""));
                    DateFormat formatter = new SimpleDateFormat(TextDecodeUtil.decodeLegacy(decodeString("")));
                    String storedDate = getPreferences(MODE_PRIVATE).getString(dateKey, "");
                    Toast.makeText(
                                    this,
                                    prefix
                                            + formatter.format(new Date(storedDate))
                                            + TextDecodeUtil.decodeLegacy(decodeString("")),
                                    Toast.LENGTH_LONG)
                            .show();
                }
                String cid = getPreferences(MODE_PRIVATE)
                        .getString(TextDecodeUtil.decodeLegacy(decodeString("")), "");
                // When the stored value equals the decoded constant, the rule dialog appears only
                // if the stored device code differs from AppHelper.getDeviceCode. Any other value
                // always shows the dialog.
                if (cid.equals(decodeString(""))) {
                    String hex3 = getPreferences(MODE_PRIVATE)
                            .getString(TextDecodeUtil.decodeLegacy(decodeString("")), "");
                    if (!hex3.equals(AppHelper.getDeviceCode(this))) {
                        AppHelper.showDialog(this, url, content);
                    }
                } else {
                    AppHelper.showDialog(this, url, content);
                }
            }
        }
        // The splash area is visible only when home is enabled.
        splashContainer.setVisibility(AppConfig.homeEnabled ? View.VISIBLE : View.GONE);

        EditText editText = new EditText(this);
        editText.setOnTouchListener(new TouchBlocker(0));

        // 初始化底部UI端组件
        titleText = findViewById(R.id.ad_title);
        primaryButton = findViewById(R.id.ad_ignore);
        secondaryButton = findViewById(R.id.ad_next);
        tertiaryButton = findViewById(R.id.ad_jt);
        footerView = findViewById(R.id.karo);

        // 禁止截屏
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // With home disabled, onCreate ends here and the remaining home views get no listeners.
        if (!AppConfig.homeEnabled) return;

        // 初始化UI组件
        ImageView giveLove = findViewById(R.id.give_love);
        webView = findViewById(R.id.gest_b);
        noticeContainer = findViewById(R.id.give_travel);
        TextView homeTitle = findViewById(R.id.home_title);
        TextView adPic = findViewById(R.id.ad_pic);
        overlayContainer = findViewById(R.id.karo_p);
        hintText = findViewById(R.id.hint_winner);

        // When setting is false and splash is on, the notice container is shown and the hint
        // hidden.
        if (!setting && AppConfig.useSplash) {
            if (hintText != null) hintText.setVisibility(View.GONE);
            if (noticeContainer != null) noticeContainer.setVisibility(View.VISIBLE);
        } else {
            if (noticeContainer != null) noticeContainer.setVisibility(View.GONE);

            if (AppConfig.useSplash) {
                String getn;
                Hashtable splashCache = CacheHolder.cache;
                String storageKey = TextDecodeUtil.decodeLegacy(decodeString(""));
                getn = splashCache.containsKey(storageKey) ? (String) splashCache.get(storageKey) : decodeString("");
                String eu_duty =
                        decodeString("");
                // A mismatch starts a fresh instance and finishes this one. finish() does not
                // return, so the rest of onCreate still runs on this instance.
                if (!getn.equals(eu_duty)) {
                    // 标记不符时重新启动本页面
                    Intent isLu = new Intent(this, BrowserActivity2.class);
                    startActivity(isLu);
                    finish();
                }
            }
        }

        homeTitle.setOnClickListener(new ActionClickListener(this, 11));
        adPic.setOnClickListener(new ActionClickListener(this, 12));

        // Both link listeners receive setting, so their behaviour can follow the same flag that
        // controlled the permission request.
        giveLove.setOnClickListener(new LinkClickListener(this, setting, 0));
        hintText.setOnClickListener(new LinkClickListener(this, setting, 1));

        findViewById(R.id.home_enter).setOnClickListener(new ActionClickListener(this, 13));
        findViewById(R.id.notice_close).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.descriptor).setOnClickListener(new ActionClickListener(this, 0));
        hintText.setVisibility(View.GONE);

        // The countdown in mode 0 starts when splash is off or setting is true. The hint is shown
        // only if showHint is set.
        if ((!AppConfig.useSplash || setting)) {
            hintText.setVisibility(AppConfig.showHint ? View.VISIBLE : View.GONE);
            new CountdownHandler(this, 0).start();
        }
    }

    @Override
    public final void onDestroy() {
        // 移除事件处理器
        if (null != delayHandler) delayHandler.removeCallbacksAndMessages(null);
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        // 销毁WebView
        if (null != currentView) {
            // Releases whichever engine is active, chosen by the same type test as elsewhere.
            if (currentView instanceof CustomWebView) x5WebView.destroy();
            else systemWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键：恢复屏幕方向与全屏状态，并按配置回退网页
        if (keyCode == KeyEvent.KEYCODE_BACK && AppBootstrap.fullscreenVideoShown) {
            // Runs only while a fullscreen video is marked as shown. The flag is cleared first so
            // the next back press takes the normal path.
            AppBootstrap.fullscreenVideoShown = false;

            if (!"".equals(AppConfig.orientation)) {
                String orientation = AppConfig.orientation;
                this.setRequestedOrientation(
                        decodeString("").equals(orientation)
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // Restores the configured bars and fullscreen state after leaving the video.
            setFullscreen(AppConfig.fullscreen);
            if (AppConfig.backNavigation) {
                if (currentView instanceof CustomWebView) {
                    if (currentView != null && x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        // updateNavButtons is called only from API 16 on.
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        // Returning true consumes the key, so no further back handling happens for
                        // this press.
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    if (currentView != null && systemWebView.canGoBack()) {
                        systemWebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
            }
        }
        // Other keys, and back without the video flag, get default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // 加载新 Intent 携带的地址
        if (intent != null && currentView != null && intent.getData() != null) {
            filterAndLoadUrl(intent.getData().toString());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 updates the flag, and only the first result is read. An empty result
        // array, as when the request is interrupted, counts as not granted.
        if (requestCode == 1) {
            // 如果请求被取消，结果数组是空的。
            storagePermissionGranted =
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 全屏模式下重新获得焦点时恢复沉浸式状态
        if (AppConfig.fullscreen && hasFocus) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 显示选项菜单对话框。
     */
    public final void showUploadSourceMenu() {
        // The camera Uri is prepared before the menu appears, so the photo choice has a target.
        // Item clicks go to DialogClickListener mode 2, and dismissal goes to
        // DialogCancelListener.
        AppHelper.prepareCameraImageUri(this);
        String[] items = {
                getString(R.string.take_photo),
                getString(R.string.submit_b2),
                getString(R.string.src)
        };
        DialogBuilder builder = new DialogBuilder(this);
        DialogClickListener listener = new DialogClickListener(this, 2);
        AlertDialogParams params = builder.params;
        params.items = items;
        params.itemsListener = listener;
        params.cancelListener = new DialogCancelListener(this);
        builder.create().show();
    }

    /**
     * 活动结果取消回调处理。
     */
    public final void cancelFileCallbacks() {
        // Answers each pending callback with null so the page's file request is closed, then
        // clears the callbacks.
        if (currentView instanceof CustomWebView) {
            if (multiFileCallback != null) {
                multiFileCallback.onReceiveValue(null);
                multiFileCallback = null;
            }
            if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(null);
                singleFileCallback = null;
            }
        } else {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    /**
     * 设置全屏模式（显示或隐藏顶部栏、底部栏、进度条及状态栏）。
     */
    public final void setFullscreen(boolean enabled) {
        // Bars are toggled only when configured visible, so a bar hidden by configuration never
        // reappears on leaving fullscreen.
        if (AppConfig.showTopBar) {
            findViewById(R.id.tab_layout).setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
        if (AppConfig.showBottomBar) {
            findViewById(R.id.bot_box).setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.progress_bar).setVisibility(enabled ? View.GONE : View.VISIBLE);
        // setFlags with the FLAG_FULLSCREEN mask sets the flag when enabled and clears it when the
        // value is 0.
        int fullscreenFlag = enabled ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        host.getWindow().setFlags(fullscreenFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
