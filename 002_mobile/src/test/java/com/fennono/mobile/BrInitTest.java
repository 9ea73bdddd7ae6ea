/*
 * Runs brInit from a Robolectric Activity and checks everything the first init does. The gid and
 * token id from the answer are stored, and the posted body carries the app code and the last known
 * longitude. SensorCollector listens on the light sensor, and CrashHandler is the default uncaught
 * exception handler. Fine location was requested with Configuration's request code.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fennono.mobile.device.CrashHandler;
import com.fennono.mobile.device.SensorCollector;
import com.fennono.mobile.internal.IdStore;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BrInitTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void initStartsCollectingAndStoresTheGidAndTokenTheServerGives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is added before init, so the check that SensorCollector listens has a
        // sensor to look at.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // The last known fix is set before init, and its longitude, 121.5, is what the init body
        // is expected to carry.
        StandIn.lastKnownFix(activity);
        // Unencrypted, so the server records params and the longitude can be read back.
        BrAgent.setDataEncrypt(false);

        BrAgent.brInit(activity, "app-1", standIn.callBack);

        BrResponse answer = standIn.answer();
        assertEquals(answer.getMsg(), 0, answer.getCode());
        JSONObject data = new JSONObject(answer.getData());
        assertEquals(data.getString("gid"), IdStore.getGid(activity));
        assertEquals(data.getString("token_id"), IdStore.getTokenId(activity));
        JSONObject received = standIn.server.received.get(0);
        assertEquals("app-1", received.getJSONObject("body").getString("api_code"));
        assertEquals(121.5, received.getJSONObject("params").getDouble("longitude"), 0);
        assertTrue(shadowOf(sensors).hasListener(SensorCollector.getInstance()));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The Activity keeps the permission request that init made on the caller's thread.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Configuration.getInstance().getRequestCode(), request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
