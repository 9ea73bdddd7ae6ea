/*
 * Drives BrAgent's public calls against the server recorded by the StandIn rule and checks both
 * what the callback receives and what the server recorded. Each recorded entry is a JSONObject
 * holding the path and the posted body, plus the decoded params when the body was not encrypted.
 * Tests that post call init first and then clear the recorded list, so only their own requests
 * count. The After method turns compression and encryption back on because those settings outlive
 * a single test.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennono.mobile.config.AgentConfig;
import com.fennono.mobile.device.DigestUtil;
import com.fennono.mobile.device.PrefStore;
import com.fennono.mobile.internal.IdStore;
import com.fennono.mobile.net.HttpClient;
import com.fennono.mobile.net.ServerUrls;
import com.fennono.stub.ServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs a host app does through BrAgent once the SDK is set up (brInit has its own tests).
 */
@RunWith(RobolectricTestRunner.class)
public class BrAgentTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreSettings() {
        BrAgent.setDataCompress(true);
        BrAgent.setDataEncrypt(true);
    }

    /**
     * As a host does before it sends anything; the stand-in refuses a request without app code.
     */
    private void init() throws Exception {
        BrAgent.brInit(context, "app-test", standIn.callBack);
        standIn.answer();
        // Clearing drops the init request, so received.get(0) below is the test's own first post.
        standIn.server.received.clear();
    }

    @Test
    public void eventReachesTheServerWithTheHostParams() throws Exception {
        init();
        // With encryption off, the server can record params, which the event and user_id
        // assertions need.
        BrAgent.setDataEncrypt(false);

        BrAgent.brEvent(context, BrEventType.BrEventTypeLogin, new JSONObject().put("user_id", "u-7"), standIn.callBack);

        BrResponse answer = standIn.answer();
        assertEquals(answer.getMsg(), 0, answer.getCode());
        JSONObject received = standIn.server.received.get(0);
        assertEquals(ServerStub.EVENT_PATH, received.getString("path"));
        assertEquals("login", received.getJSONObject("params").getString("event"));
        assertEquals("u-7", received.getJSONObject("params").getJSONObject("params").getString("user_id"));
        // The answer's data carries the same swift_number as the posted body, which ties the
        // answer to this request.
        assertEquals(received.getJSONObject("body").getString("swift_number"),
                new JSONObject(answer.getData()).getString("swift_number"));
    }

    @Test
    public void initParamsAreTheSignedBodyBrInitSends() throws Exception {
        BrAgent.brGetInitParams(context, "app-3", standIn.callBack);

        String body = standIn.answer().getData();
        JSONObject json = new JSONObject(body);
        assertEquals("app-3", json.getString("api_code"));
        // Default settings apply here, so both flags are 1.
        assertEquals("1", json.getString("is_compress"));
        assertEquals("1", json.getString("is_encrypt"));
        assertEquals(DigestUtil.signature(json.getString("param")), json.getString("sign"));
        // Nothing was posted, because getting params only builds the body.
        assertTrue(standIn.server.received.isEmpty());
        // The built body is accepted when posted to the init URL by hand, so it is the body brInit
        // would send.
        assertEquals(0, HttpClient.post(ServerUrls.initUrl, body).getCode());
    }

    @Test
    public void eventParamsCarryTheEventAndTheHostParams() throws Exception {
        // With both settings off, param is plain JSON text and can be parsed directly below.
        BrAgent.setDataCompress(false);
        BrAgent.setDataEncrypt(false);

        BrAgent.brGetEventParams(context, BrEventType.BrEventTypeCash, new JSONObject().put("amount", "100"), standIn.callBack);

        JSONObject param = new JSONObject(new JSONObject(standIn.answer().getData()).getString("param"));
        assertEquals("cash", param.getString("event"));
        assertEquals("100", param.getJSONObject("params").getString("amount"));
        assertTrue(standIn.server.received.isEmpty());
    }

    @Test
    public void savedGidAndTokenIdAreStored() {
        BrAgent.brSaveGidAndTokenId(context, "gid-5", "token-5");

        assertEquals("gid-5", IdStore.getGid(context));
        assertEquals("token-5", IdStore.getTokenId(context));
    }

    @Test
    public void deviceGidIsTheStoredOneOrNull() {
        // Null here shows that nothing is stored before the save below.
        assertNull(BrAgent.brGetDeviceGid(context));

        IdStore.saveGid(context, "gid-6");

        assertEquals("gid-6", BrAgent.brGetDeviceGid(context));
    }

    @Test
    public void gidCompletionAsksTheServerOnlyWithoutAStoredGid() throws Exception {
        init();
        // Removing the stored gid makes the first completion call run init again.
        PrefStore.remove(context, "fennono_gid");

        BrAgent.brGetDeviceGidCompletion(context, standIn.callBack);
        BrResponse first = standIn.answer();

        assertEquals(first.getMsg(), 0, first.getCode());
        assertNotNull(first.getData());
        assertEquals(first.getData(), IdStore.getGid(context));

        BrAgent.brGetDeviceGidCompletion(context, standIn.callBack);

        assertEquals(first.getData(), standIn.answer().getData());
        // Only the first call posted; the second was answered from IdStore.
        assertEquals(1, standIn.server.received.size());
    }

    @Test
    public void transformJsonCompressesAndRefusesEmptyData() throws Exception {
        // Compression only, so the data is Base64 gzip, which StandIn.gunzip turns back into the
        // input.
        BrResponse compressed = BrAgent.brTransformJson("{\"a\":1}", true, false);

        assertEquals(0, compressed.getCode());
        assertEquals("{\"a\":1}", StandIn.gunzip(compressed.getData()));
        // Empty data fails whatever the flags are.
        assertNotEquals(0, BrAgent.brTransformJson("", true, true).getCode());
    }

    @Test
    public void settingsChangeHowTheNextRequestIsSent() throws Exception {
        init();
        BrAgent.setDataCompress(false);
        BrAgent.setDataEncrypt(false);
        BrAgent.brEvent(context, BrEventType.BrEventTypeLend, null, standIn.callBack);
        standIn.answer();
        BrAgent.setDataEncrypt(true);
        BrAgent.brEvent(context, BrEventType.BrEventTypeLend, null, standIn.callBack);
        standIn.answer();

        JSONObject plain = standIn.server.received.get(0).getJSONObject("body");
        assertEquals("0", plain.getString("is_compress"));
        assertEquals("0", plain.getString("is_encrypt"));
        // Neither compressed nor encrypted, so the param field is readable JSON with the event.
        assertEquals("lend", new JSONObject(plain.getString("param")).getString("event"));
        JSONObject encrypted = standIn.server.received.get(1);
        assertEquals("1", encrypted.getJSONObject("body").getString("is_encrypt"));
        // Once encryption is back on, the server records no params for the request.
        assertFalse(encrypted.has("params"));

        BrAgent.setTimeoutInterval(5000);
        // A value of 1999 leaves the earlier 5000 in place.
        BrAgent.setTimeoutInterval(1999);
        assertEquals(5000, AgentConfig.getInstance().getTimeoutInterval());
    }
}
