/*
 * Checks that the location type decides whether built bodies carry coordinates. With a last known
 * fix and listening reset, the default type adds longitude. BrLocationTypeNone drops it, and
 * setting null keeps None in place.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennono.mobile.internal.LocationHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTypeTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typeNoneSendsNoLocationAndNullKeepsIt() throws Exception {
        StandIn.lastKnownFix(context);
        LocationHelper.isLocationEnabled(context);
        LocationHelper.resetLocation();
        // Both settings off, so the param in the built body is plain JSON that sentParam can
        // parse.
        BrAgent.setDataCompress(false);
        BrAgent.setDataEncrypt(false);

        assertTrue(sentParam().has("longitude"));
        BrAgent.setLocationType(BrLocationType.BrLocationTypeNone);
        assertFalse(sentParam().has("longitude"));
        // Null is not applied; the type stays None and longitude stays absent.
        BrAgent.setLocationType(null);
        assertFalse(sentParam().has("longitude"));
    }

    private JSONObject sentParam() throws Exception {
        BrAgent.brGetEventParams(context, BrEventType.BrEventTypeLogin, null, standIn.callBack);
        return new JSONObject(new JSONObject(standIn.answer().getData()).getString("param"));
    }
}
