/*
 * Sends a JSON string by HTTP POST and always turns the outcome into a ResponseResult instead of
 * throwing. A 200 reply is read in full and parsed for code, msg and data. Other outcomes get
 * local codes: 30011 for a non-200 status, 30012 for timeouts and refused connections, 30013 for
 * an unparseable body, 30015 for an unknown host and 30014 for anything else. reportException is
 * the entry point aimed at the exception endpoint from ServerUrls.
 */
package com.fennono.mobile.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import com.fennono.mobile.config.AgentConfig;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    public static ResponseResult reportException(String jsonRequestString) {
        return post(ServerUrls.exceptionUrl, jsonRequestString);
    }

    public static ResponseResult post(String url, String jsonRequestText) {
        Log.d("brsdk - ", "begin post data");
        HttpURLConnection connection = null;
        ResponseResult responseResult;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            int timeoutInterval = AgentConfig.getInstance().getTimeoutInterval();
            connection.setConnectTimeout(timeoutInterval);
            // Both timeouts are in milliseconds, and the read timeout is twice the connect
            // timeout, e.g. 5000 becomes 10000.
            connection.setReadTimeout(timeoutInterval * 2);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length header.
            connection.setChunkedStreamingMode(0);

            OutputStream outStream = connection.getOutputStream();
            // getBytes uses the platform default charset to encode the request body.
            outStream.write(jsonRequestText.getBytes());
            outStream.flush();
            outStream.close();
            // getResponseCode completes the request and blocks until the status line arrives or
            // the read timeout expires.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                responseResult = responseError("responseCode = " + responseCode);
            } else {
                String json = readStream(connection.getInputStream());
                responseResult = parseResponse(json);
            }
        } catch (ConnectTimeoutException e) {
            responseResult = timeoutError("Network ConnectTimeout");
        } catch (SocketTimeoutException e) {
            responseResult = timeoutError("Network SocketTimeout");
        } catch (UnknownHostException e) {
            // An unknown host usually means there is no DNS or network, so it gets its own code,
            // 30015.
            responseResult = networkUnavailable();
        } catch (ConnectException e) {
            // A refused or failed connection reuses the timeout code 30012, with the exception
            // text as its message.
            responseResult = timeoutError(e.toString());
        } catch (Exception e) {
            // Any other failure, such as a malformed URL, gets code 30014 with the exception text.
            responseResult = buildResult(30014, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every path, including the error paths, so the connection is always
                // released.
                connection.disconnect();
            }
        }
        Log.d("brsdk - ", "post data over");
        return responseResult;
    }

    /**
     * Copies the stream in 1 KB chunks until end of stream and decodes the bytes with the default
     * charset. Any I/O error yields null instead of a partial text.
     */
    private static String readStream(InputStream inStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inStream.close();
            outStream.close();
            byte[] data = outStream.toByteArray();
            return new String(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static ResponseResult parseResponse(String json) {
        try {
            ResponseResult responseResult = new ResponseResult();
            JSONObject jObject = new JSONObject(json);
            // The opt methods return 0 or "" for missing keys, so a reply without "code" gives
            // code 0 rather than an error.
            responseResult.setCode(jObject.optInt("code"));
            responseResult.setMsg(jObject.optString("msg"));
            responseResult.setData(jObject.optString("data"));
            return responseResult;
        } catch (JSONException e) {
            // The raw body is appended to the message so an unparseable reply can be inspected
            // from the 30013 result.
            return parseError(e.toString() + ", response = " + json);
        }
    }

    private static ResponseResult networkUnavailable() {
        return buildResult(30015, "Network is not available");
    }

    private static ResponseResult timeoutError(String message) {
        return buildResult(30012, message);
    }

    private static ResponseResult responseError(String message) {
        return buildResult(30011, message);
    }

    private static ResponseResult parseError(String message) {
        return buildResult(30013, message);
    }

    /**
     * Locally built results never set data, so it stays null for every error code.
     */
    private static ResponseResult buildResult(int code, String message) {
        ResponseResult responseResult = new ResponseResult();
        responseResult.setCode(code);
        responseResult.setMsg(message);
        return responseResult;
    }
}
