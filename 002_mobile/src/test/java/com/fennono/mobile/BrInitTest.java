package com.fennono.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.fennono.mobile.device.CrashHandler;
import com.fennono.mobile.internal.IdStore;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrInitTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void initStoresTheGidAndTokenTheServerGives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BrAgent.brInit(activity, "app-1", standIn.callBack);

        BrResponse answer = standIn.answer();
        assertEquals(answer.getMsg(), 0, answer.getCode());
        JSONObject data = new JSONObject(answer.getData());
        assertEquals(data.getString("gid"), IdStore.getGid(activity));
        assertEquals(data.getString("token_id"), IdStore.getTokenId(activity));
        JSONObject body = standIn.server.received.get(0).getJSONObject("body");
        assertEquals("app-1", body.getString("api_code"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
