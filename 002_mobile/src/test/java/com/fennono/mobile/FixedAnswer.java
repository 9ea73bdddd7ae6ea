package com.fennono.mobile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * A server on a free port of 127.0.0.1 that gives every request the same status and body, for
 * answers the stand-in never gives.
 */
public class FixedAnswer {

    public static HttpServer start(final int status, final String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is encoded as UTF-8 before the headers go out, so the length header is
                // the byte count, not the character count.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * A port of 127.0.0.1 that nothing listens on.
     */
    public static int closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // The port number stays readable after close because the socket was bound before it was
        // closed.
        return socket.getLocalPort();
    }
}
