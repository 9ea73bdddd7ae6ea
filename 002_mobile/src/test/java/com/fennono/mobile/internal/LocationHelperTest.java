/*
 * Steps LocationHelper through its choice of fix: GPS first, then network, then the network
 * provider's last known fix. Fine location is granted, the network provider is enabled, and
 * isLocationEnabled runs once before any fix is simulated. Each resetLocation then clears the held
 * fix, and simulated fixes are delivered by idling the main looper.
 */
package com.fennono.mobile.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void gpsComesBeforeNetworkBeforeLastKnownAndZeroCountsAsMissing() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationHelper.isLocationEnabled(context);

        LocationHelper.resetLocation();
        // With no fix received and no last known fix, the result is null.
        assertNull(LocationHelper.getLocation());

        LocationHelper.resetLocation();
        receive(locations, fix(LocationManager.NETWORK_PROVIDER, 2));
        receive(locations, fix(LocationManager.GPS_PROVIDER, 1));
        // GPS at latitude 1 is chosen over the earlier network fix at 2.
        assertEquals(1, LocationHelper.getLocation().getLatitude(), 0);

        LocationHelper.resetLocation();
        // A GPS fix with latitude 0 is treated as missing, so the network fix at 2 is used.
        receive(locations, fix(LocationManager.GPS_PROVIDER, 0));
        receive(locations, fix(LocationManager.NETWORK_PROVIDER, 2));
        assertEquals(2, LocationHelper.getLocation().getLatitude(), 0);

        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 3));
        LocationHelper.resetLocation();
        receive(locations, fix(LocationManager.NETWORK_PROVIDER, 0));
        // With only a zero network fix, the network provider's last known fix at latitude 3 is
        // returned.
        assertEquals(3, LocationHelper.getLocation().getLatitude(), 0);
    }

    private static void receive(ShadowLocationManager locations, Location fix) {
        locations.simulateLocation(fix);
        // Idling the main looper runs whatever the delivery posted there before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(String provider, double latitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        // Longitude is 100 plus latitude, so a fix with latitude 0 still has longitude 100.
        fix.setLongitude(100 + latitude);
        return fix;
    }
}
