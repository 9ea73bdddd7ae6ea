/*
 * Checks PositionUtils.getLocation under Robolectric. After it starts listening, one simulated GPS
 * fix goes through the shadow LocationManager, and the main looper is drained so the listener
 * runs. The test then gathers every message logged under the tag GpsActivity. It expects both
 * coordinates among them and no location listener left registered.
 */
package com.fennono.mobile.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app targets API 34, so GpsStatus is refused and the fix logging is what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void firstFixIsLoggedAndEndsTheListening() {
        PositionUtils.getLocation(context);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf(lm).simulateLocation(fix);
        // The listener callback runs when the main looper is idled, so the assertions below see
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GpsActivity")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.toString().contains("121.5"));
        assertTrue(logged.toString(), logged.toString().contains("31.25"));
        // An empty listener list shows that handling the first fix also removed the listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
