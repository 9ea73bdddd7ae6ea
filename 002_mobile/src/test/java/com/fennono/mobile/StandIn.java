package com.fennono.mobile;

import static org.junit.Assert.assertNotNull;

import com.fennono.mobile.net.ServerUrls;
import com.fennono.stub.ServerStub;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Starts the server stand-in on a free port of 127.0.0.1 for each test, points ServerUrls at it,
 * and collects the answers that its callBack receives.
 */
public class StandIn extends ExternalResource {
    public ServerStub server;
    private final BlockingQueue<BrResponse> answers = new LinkedBlockingQueue<>();

    public final CallBack callBack = new CallBack() {
        @Override
        public void message(BrResponse brResponse) {
            answers.add(brResponse);
        }
    };

    @Override
    protected void before() throws IOException {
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
        BrResponse answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer reached the callBack", answer);
        return answer;
    }
}
