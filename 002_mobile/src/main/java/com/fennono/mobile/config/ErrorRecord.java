/*
 * A plain holder that send fills from a failed HttpClient result before handing it to
 * ExceptionReporter.
 */
package com.fennono.mobile.config;

/**
 * One error of the SDK's own code, as ExceptionReporter caches it for upload.
 */
public class ErrorRecord {
    public int errCode;
    public String errInfo;
    public String requestUrl;
    public String eventType;
}
