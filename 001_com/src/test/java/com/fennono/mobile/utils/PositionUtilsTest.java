package com.fennono.mobile.utils;

import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * On SDK 35 Robolectric refuses GpsStatus listeners, so getLocation stops there; the fix logging
 * is what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionUtilsTest {

    @Test
    public void fixIsLogged() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);

        PositionUtils.locationListener.onLocationChanged(fix);

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GpsActivity")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.toString().contains("121.5"));
        assertTrue(logged.toString(), logged.toString().contains("31.25"));
    }
}
