/*
 * Checks that a location grant starts GPS listening only when it arrives under the request code
 * held in Configuration. Fine location is granted and brInit is allowed to finish first. The same
 * grant then goes to onRPResult under a code one higher, and after that under the configured code.
 * After each call the test waits for the SDK's thread before reading the GPS requests held by the
 * shadow location manager.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionResultTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void locationGrantForTheSdksRequestCodeStartsListening() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        BrAgent.brInit(activity, "app-11", standIn.callBack);
        // Takes brInit's answer off the queue, so the queue holds nothing older than the calls
        // below.
        standIn.answer();
        // the init request read the location, which ends listening
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // A code one above the configured one must be ignored, so no GPS request may follow it.
        BrAgent.requestPermissionResult.onRPResult(Configuration.getInstance().getRequestCode() + 1, location, granted);
        waitForTheSdk(activity);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        BrAgent.requestPermissionResult.onRPResult(Configuration.getInstance().getRequestCode(), location, granted);
        waitForTheSdk(activity);
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * The SDK's thread runs in order: once this answer is in, what was posted before has run.
     */
    private void waitForTheSdk(Activity activity) throws InterruptedException {
        // This call serves only as a marker in the SDK's queue; its answer is taken and then
        // discarded.
        BrAgent.brGetDeviceGidCompletion(activity, standIn.callBack);
        standIn.answer();
    }
}
