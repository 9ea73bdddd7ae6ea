/*
 * Drives HookDetector, CloneDetector, BatteryInfo and CrashHandler with Robolectric's shadow
 * package manager, a wrapped context and sticky battery broadcasts, and compares their string
 * results. The crash test installs a recording default handler before CrashHandler.init. The
 * assertions then require every crash to be forwarded to that handler, and they show what the
 * sdk_exception preference held at the moment of forwarding. The default handler is global to the
 * JVM, so the one found at construction is put back after each test.
 */
package com.fennono.mobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device checks each request carries, and the crash handler.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test replaces it.
     */
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Test
    public void hookPackageIsDetected() {
        assertEquals("0", HookDetector.detect(context));

        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        xposed.applicationInfo = new ApplicationInfo();
        xposed.applicationInfo.packageName = xposed.packageName;
        // Installing this one package is enough to switch the result from "0" to "1".
        shadowOf(context.getPackageManager()).installPackage(xposed);

        assertEquals("1", HookDetector.detect(context));
    }

    @Test
    public void cloneIsAKeywordInTheFilesPath() {
        // The two contexts differ only in their files path, so the verdict rests on that path
        // alone.
        assertEquals("0", CloneDetector.detect(withFilesDir("/data/user/0/com.host.app/files")));
        assertEquals("1", CloneDetector.detect(withFilesDir("/data/user/0/com.lody.virtual/files")));
    }

    @Test
    public void batteryPluggedAndStatusAreMapped() {
        // Wireless (4 in BatteryManager) maps to "3", charging (2) also maps to "3", and 3800 sent
        // as voltage comes back as "3.8", that is divided by 1000.
        battery(BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("3", BatteryInfo.plugged);
        assertEquals("3", BatteryInfo.status);
        assertEquals("3.8", BatteryInfo.voltage);

        // Plugged 0, meaning on battery, maps to "4", and discharging (3) maps to "4" as well.
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("4", BatteryInfo.plugged);
        assertEquals("4", BatteryInfo.status);

        // USB and full keep their own BatteryManager values, 2 and 5.
        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(String.valueOf(BatteryManager.BATTERY_PLUGGED_USB), BatteryInfo.plugged);
        assertEquals(String.valueOf(BatteryManager.BATTERY_STATUS_FULL), BatteryInfo.status);
    }

    @Test
    public void crashesFromTheSdkAreRecordedBeforeEveryCrashIsPassedOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        final List<String> cachedWhenPassedOn = new ArrayList<>();
        // Plays the host's handler. It also records the cache at the moment of forwarding, which
        // shows that the SDK wrote its record before passing the crash on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
                cachedWhenPassedOn.add(PrefStore.getString(context, "sdk_exception"));
            }
        });
        // init must run after the recorder is installed, so that the recorder is the handler
        // CrashHandler forwards to.
        CrashHandler.getInstance().init(context);
        Throwable hostCrash = crashCausedIn("com.host.app.MainActivity");
        Throwable sdkCrash = crashCausedIn("com.fennono.mobile.device.BatteryInfo");
        // getCause gives the bare exception, so here the SDK frame is in the thrown exception's
        // own trace and there is no cause.
        Throwable sdkCrashWithoutCause = crashCausedIn("com.fennono.mobile.device.HookDetector").getCause();

        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), hostCrash);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), sdkCrash);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), sdkCrashWithoutCause);

        assertEquals(Arrays.asList(hostCrash, sdkCrash, sdkCrashWithoutCause), passedOn);
        // The host crash, whose frame is in com.host.app, left nothing in the cache.
        assertEquals("", cachedWhenPassedOn.get(0));
        assertTrue(cachedWhenPassedOn.get(1).contains("BatteryInfo"));
        // By the third crash both SDK crashes are stored as a JSON array in arrival order, and the
        // first carries err_code 30010.
        JSONArray cached = new JSONArray(cachedWhenPassedOn.get(2));
        assertEquals(2, cached.length());
        assertEquals(30010, cached.getJSONObject(0).getInt("err_code"));
        assertTrue(cached.getJSONObject(0).getString("err_info").contains("BatteryInfo"));
        assertTrue(cached.getJSONObject(1).getString("err_info").contains("HookDetector"));
    }

    /**
     * BatteryInfo's fields are static, so each collect overwrites the previous reading.
     */
    private void battery(int plugged, int status) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800));
        BatteryInfo.collect(context);
    }

    /**
     * Only getFilesDir changes; every other call goes to the application context.
     */
    private Context withFilesDir(final String path) {
        return new ContextWrapper(context) {
            @Override
            public File getFilesDir() {
                return new File(path);
            }
        };
    }

    /**
     * Builds a wrapper whose cause holds a single frame in the given class; the wrapper's own
     * trace is this test's.
     */
    private static Throwable crashCausedIn(String className) {
        RuntimeException cause = new RuntimeException("cause");
        cause.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "Source.java", 1)});
        return new RuntimeException(cause);
    }
}
