/*
 * Exercises the sdk_exception cache through ExceptionReporter. reportError adds records to a JSON
 * array kept in preferences, and resendCachedExceptions posts them to ServerUrls.exceptionUrl,
 * here a FixedAnswer server returning a chosen code. The cached helper reads the preference back
 * and treats "" as an empty list.
 */
package com.fennono.mobile.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennono.mobile.FixedAnswer;
import com.fennono.mobile.config.ErrorRecord;
import com.fennono.mobile.device.PrefStore;
import com.fennono.mobile.net.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionReporterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void repeatsAreKeptOutAndTheOldestGivesWayPastTen() throws Exception {
        // Eleven distinct records are reported and then the 11th again. The repeat is dropped, and
        // the 11th pushes out error 1, leaving errors 2 to 11 in order.
        for (int i = 1; i <= 11; i++) {
            ExceptionReporter.reportError(context, record("error " + i));
        }
        ExceptionReporter.reportError(context, record("error 11"));

        JSONArray cached = cached();
        assertEquals(10, cached.length());
        assertEquals("error 2", cached.getJSONObject(0).getString("err_info"));
        assertEquals("error 11", cached.getJSONObject(9).getString("err_info"));
    }

    @Test
    public void cacheIsClearedOnCodeZeroOr30003Only() throws Exception {
        ExceptionReporter.reportError(context, record("kept"));
        // 30001 leaves the cache as it was, while 30003 and 0 each empty it.
        resendAnswering(30001);
        assertEquals(1, cached().length());

        resendAnswering(30003);
        assertEquals(0, cached().length());

        ExceptionReporter.reportError(context, record("kept"));
        assertEquals(1, cached().length());
        resendAnswering(0);
        assertEquals(0, cached().length());
    }

    private void resendAnswering(int code) throws Exception {
        // A new server per call; the finally block stops it even when the send fails.
        HttpServer server = FixedAnswer.start(200, "{\"code\":" + code + ",\"msg\":\"\"}");
        try {
            // exceptionUrl is static and keeps this address after the server stops.
            ServerUrls.exceptionUrl = FixedAnswer.url(server);
            ExceptionReporter.resendCachedExceptions(context);
        } finally {
            server.stop(0);
        }
    }

    private JSONArray cached() throws Exception {
        String cached = PrefStore.getString(context, "sdk_exception");
        // An unset preference reads as "", which new JSONArray cannot parse.
        return cached.isEmpty() ? new JSONArray() : new JSONArray(cached);
    }

    private static ErrorRecord record(String info) {
        ErrorRecord record = new ErrorRecord();
        // Every record has the same code, so records differ only in err_info.
        record.errCode = 30014;
        record.errInfo = info;
        return record;
    }
}
