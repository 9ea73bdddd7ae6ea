/*
 * The fields are public, static and not final; send and sendEvent read them at each post, so
 * assigning one, as ExceptionReportingTest does, redirects later requests.
 */
package com.fennono.mobile.net;

/**
 * The server addresses the SDK posts to, in one place so that a run can point them elsewhere.
 */
public class ServerUrls {
    public static String initUrl = "https://api.example/getGid.do";
    public static String eventUrl = "https://api.example/receive.do";
    public static String exceptionUrl = "https://report.example/exception/put";
}
