/*
 * Checks the code HttpClient.post returns when no usable JSON answer comes back. A status other
 * than 200 gives 30011, a 200 body that isn't JSON gives 30013, a closed port gives 30012, and a
 * host name that doesn't resolve gives 30015.
 */
package com.fennono.mobile.net;

import static org.junit.Assert.assertEquals;

import com.fennono.mobile.FixedAnswer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void answerThatIsNot200OrNotJsonGivesItsCode() throws Exception {
        HttpServer notOk = FixedAnswer.start(500, "{\"code\":0}");
        HttpServer notJson = FixedAnswer.start(200, "<html>");
        try {
            assertEquals(30011, HttpClient.post(FixedAnswer.url(notOk), "{}").getCode());
            assertEquals(30013, HttpClient.post(FixedAnswer.url(notJson), "{}").getCode());
        } finally {
            notOk.stop(0);
            notJson.stop(0);
        }
    }

    @Test
    public void noServerGivesItsCode() throws Exception {
        assertEquals(30012, HttpClient.post("http://127.0.0.1:" + FixedAnswer.closedPort() + "/", "{}").getCode());
        // The .invalid top-level domain is reserved and never resolves.
        assertEquals(30015, HttpClient.post("http://no-such-host.invalid/", "{}").getCode());
    }
}
