/*
 * Each test gets its own server on a new port: before builds it and rewrites the three static
 * ServerUrls fields to reach it, and after stops it. The callBack and answer meet through a queue,
 * and each call to answer takes one answer in arrival order. gunzip lets tests read what the SDK
 * sends, and lastKnownFix gives it a location to find.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fennono.mobile.net.ServerUrls;
import com.fennono.stub.ServerStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

/**
 * Starts the server stand-in on a free port of 127.0.0.1 for each test, points ServerUrls at it,
 * and collects the answers that its callBack receives.
 */
public class StandIn extends ExternalResource {
    public ServerStub server;
    /**
     * A blocking queue is used because message may run on a thread other than the one waiting in
     * answer.
     */
    private final BlockingQueue<BrResponse> answers = new LinkedBlockingQueue<>();

    public final CallBack callBack = new CallBack() {
        @Override
        public void message(BrResponse brResponse) {
            answers.add(brResponse);
        }
    };

    @Override
    protected void before() throws IOException {
        // Port 0 asks ServerStub for a free port, which getPort reads back on the next line.
        server = new ServerStub(0);
        String base = "http://127.0.0.1:" + server.getPort();
        ServerUrls.initUrl = base + ServerStub.INIT_PATH;
        ServerUrls.eventUrl = base + ServerStub.EVENT_PATH;
        ServerUrls.exceptionUrl = base + ServerStub.EXCEPTION_PATH;
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BrResponse answer() throws InterruptedException {
        // Waits up to 20 s. Every call consumes one answer, so a test must call it once for each
        // SDK call that answers, or later checks read the wrong answer.
        BrResponse answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer reached the callBack", answer);
        return answer;
    }

    /**
     * Reads URL-safe Base64 with line breaks and gunzips it, as the SDK's server would.
     */
    public static String gunzip(String urlSafeBase64) throws IOException {
        // Maps the URL-safe '-' and '_' back to '+' and '/'; the MIME decoder also skips the line
        // breaks.
        byte[] gzip = Base64.getMimeDecoder().decode(urlSafeBase64.replace('-', '+').replace('_', '/'));
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Gives the context's network provider a last-known fix at latitude 31.25, longitude 121.5.
     */
    public static void lastKnownFix(Context context) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // Only the network provider gets this fix; the test leaves other providers as they were.
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }
}
