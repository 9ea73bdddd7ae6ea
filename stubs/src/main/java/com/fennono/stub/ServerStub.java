/*
 * Answers every request with HTTP 200 and a JSON body of code, msg and data. api_code and sign are
 * checked before anything else. Params that are not encrypted are read, gunzipped first when
 * is_compress is "1", and kept in received with the path and body. The init path gives one gid per
 * uuid for the life of the object and a new token_id each time. The event path echoes swift_number
 * and event, and the exception path counts the list.
 */
package com.fennono.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A stand-in for the SDK's server, for runs and tests on this machine. It serves the three
 * addresses of net.ServerUrls on 127.0.0.1 and computes every answer from the request, in
 * HttpClient's format (code, msg, data). It holds no key, so encrypted params stay unread.
 * Run: {@code java com.fennono.stub.ServerStub PORT}.
 */
public class ServerStub implements HttpHandler {

    public static final String INIT_PATH = "/getGid.do";
    public static final String EVENT_PATH = "/receive.do";
    public static final String EXCEPTION_PATH = "/exception/put";

    static final int NO_API_CODE = 30001;
    static final int BAD_SIGN = 30002;
    static final int BAD_PARAM = 30004;

    private final HttpServer server;

    /**
     * Each request taken, in order: its path, its body and, where readable, its params.
     */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final Map<String, String> gidByUuid = new HashMap<>();

    /**
     * Port 0 takes a free port; getPort tells which.
     */
    public ServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(INIT_PATH, this);
        server.createContext(EVENT_PATH, this);
        server.createContext(EXCEPTION_PATH, this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ServerStub stub = new ServerStub(Integer.parseInt(args[0]));
        System.out.println("server stand-in on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject record = new JSONObject().put("path", path).put("body", body);
            received.add(record);
            answer = answer(path, body, record);
        } catch (Exception e) {
            answer = result(BAD_PARAM, "request unreadable: " + e, null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, JSONObject body, JSONObject record) throws Exception {
        String param = body.optString("param");
        if (!body.has("api_code")) {
            return result(NO_API_CODE, "api_code is missing", null);
        }
        if (param.isEmpty() || !signature(param).equals(body.optString("sign"))) {
            return result(BAD_SIGN, "sign does not match param", null);
        }
        Object params = null;
        if (!"1".equals(body.optString("is_encrypt"))) {
            String text = param;
            if ("1".equals(body.optString("is_compress"))) {
                byte[] gzip = Base64.getMimeDecoder().decode(param.replace('-', '+').replace('_', '/'));
                text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gzip))), StandardCharsets.UTF_8);
            }
            params = new JSONTokener(text).nextValue();
            record.put("params", params);
        }
        if (INIT_PATH.equals(path)) {
            String uuid = params instanceof JSONObject ? ((JSONObject) params).optString("uuid") : "";
            String gid = gidByUuid.get(uuid);
            if (gid == null) {
                gid = UUID.randomUUID().toString();
                if (!uuid.isEmpty()) {
                    gidByUuid.put(uuid, gid);
                }
            }
            return result(0, "success", new JSONObject().put("gid", gid).put("token_id", UUID.randomUUID().toString()));
        }
        if (EVENT_PATH.equals(path)) {
            JSONObject data = new JSONObject().put("swift_number", body.optString("swift_number"));
            if (params instanceof JSONObject) {
                data.put("event", ((JSONObject) params).optString("event"));
            }
            return result(0, "success", data);
        }
        if (!(params instanceof JSONArray)) {
            return result(BAD_PARAM, "param is not a readable list", null);
        }
        return result(0, "success", new JSONObject().put("count", ((JSONArray) params).length()));
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code).put("msg", msg).put("data", data);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The SDK's signature: MD5 hex of the SHA-1 hex of the content followed by the content.
     */
    static String signature(String content) throws Exception {
        String sha1 = hex(MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8)));
        return hex(MessageDigest.getInstance("MD5").digest((sha1 + content).getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
