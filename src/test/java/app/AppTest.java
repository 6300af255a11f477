/*
 * Robolectric base class for the app's tests: before each test it restores every public static
 * AppConfig field to the value first seen in this run and installs a security manager that turns
 * System.exit into an exception; afterwards that manager is removed and the started screen is
 * taken off the EventBus. Subclasses call start to build the main screen and idle to run its
 * queued work.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.browser.BrowserActivity2;
import app.handler.AppConfig;

/**
 * Base of the app's tests: each starts from AppConfig's own settings, and System.exit throws
 * ExitCalled instead of ending the test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so values are captured once per test process, before any test has changed them, and
     * shared by every subclass.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();
    protected ActivityController<BrowserActivity2> controller;

    /** Thrown where the app calls System.exit. */
    public static final class ExitCalled extends SecurityException {
    }

    @Before
    public void resetSettings() throws Exception {
        synchronized (DEFAULTS) {
            for (Field field : AppConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    // Only the first sight of a field is recorded; later tests restore from it, so
                    // one test's changes never reach the next.
                    if (!DEFAULTS.containsKey(field)) {
                        DEFAULTS.put(field, field.get(null));
                    }
                    field.set(null, DEFAULTS.get(field));
                }
            }
        }
        ShadowEnvironment.addExternalDir("storage");
        // checkPermission allows everything, so only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        if (controller != null) {
            // The default EventBus lives for the whole process; an activity left registered would
            // still get later tests' events.
            EventBus.getDefault().unregister(controller.get());
        }
    }

    /** Gives or takes the all-files access that ensureStorageAccess asks for (given by default). */
    protected static void setAllFilesAccess(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Starts the main screen and lets its delayed set-up run. */
    protected BrowserActivity2 start() {
        // A test that starts twice, as the two-kind loops do, first takes the earlier screen off
        // the bus.
        if (controller != null) {
            EventBus.getDefault().unregister(controller.get());
        }
        controller = Robolectric.buildActivity(BrowserActivity2.class).setup();
        // The main looper is paused under Robolectric, so posted set-up work waits until idle
        // moves its clock on by 50 ms.
        idle(50);
        return controller.get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
