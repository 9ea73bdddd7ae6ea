/*
 * Follows a failed request into the exception upload. An event is sent to a closed local port, and
 * the failure is cached. After a later brInit, the upload reaches the server's exception path no
 * sooner than ten seconds after init and carries that single error. The test then waits for the
 * cached errors to be cleared from preferences.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennono.mobile.device.PrefStore;
import com.fennono.mobile.net.ServerUrls;
import com.fennono.stub.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionReportingTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void failedRequestIsUploadedTenSecondsAfterInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String eventUrl = ServerUrls.eventUrl;
        // Nothing listens on that port, so the post fails with 30012, one of the codes send
        // caches.
        ServerUrls.eventUrl = "http://127.0.0.1:" + FixedAnswer.closedPort() + ServerStub.EVENT_PATH;
        BrAgent.brEvent(context, BrEventType.BrEventTypeLend, null, standIn.callBack);
        assertEquals(30012, standIn.answer().getCode());
        // Restored because ServerUrls keeps the assigned value for the rest of the run.
        ServerUrls.eventUrl = eventUrl;

        long start = System.currentTimeMillis();
        BrAgent.brInit(context, "app-12", standIn.callBack);
        standIn.answer();
        JSONObject upload = null;
        while (upload == null && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(200);
            // toArray copies the list, so entries the server adds meanwhile do not disturb the
            // loop.
            for (JSONObject received : standIn.server.received.toArray(new JSONObject[0])) {
                if (ServerStub.EXCEPTION_PATH.equals(received.getString("path"))) {
                    upload = received;
                }
            }
        }

        assertNotNull("no upload within 20 s", upload);
        // The upload must not arrive earlier than ten seconds after init.
        assertTrue(System.currentTimeMillis() - start >= 10000);
        JSONArray errors = upload.getJSONArray("params");
        assertEquals(1, errors.length());
        assertEquals(30012, errors.getJSONObject(0).getInt("err_code"));
        assertTrue(errors.getJSONObject(0).getString("request_url").endsWith(ServerStub.EVENT_PATH));
        // Polls for up to 25 s from the start of init for the cache to be emptied after the
        // upload.
        while (!PrefStore.getString(context, "sdk_exception").isEmpty() && System.currentTimeMillis() - start < 25000) {
            Thread.sleep(100);
        }
        assertEquals("", PrefStore.getString(context, "sdk_exception"));
    }
}
