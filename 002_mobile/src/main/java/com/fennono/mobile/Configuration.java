/*
 * Holds the SDK's process-wide settings in one eagerly created static instance, which
 * BrAgentHelper reads and writes. The debug, session, report and cache-limit accessors are
 * synchronized; the permission list, connect timeout, request code and tracking flags are plain
 * fields with unsynchronized accessors.
 */
package com.fennono.mobile;

import java.util.List;

public class Configuration {
    public static final String FIRST_SALT_PART         = "jleboroolRlxFnqqgoxlpavvhszxaxnm";
    private boolean mDebugMode                         = false;
    /**
     * 30 * 60 * 1000 gives 1,800,000 ms, which is 30 minutes.
     */
    private int     mSessionTimeoutMillis              = 30 * 60 * 1000;
    private int     mReportPolicy                      = 2;
    /**
     * Snapshot that setReportPolicyToOld restores; only the int overload of setReportPolicy
     * updates it.
     */
    private int     mReportPolicyOld                   = 2;
    private int     mReportAFIntervalMillis            = 30 * 1000;
    private int     mReportIntervalMillis              = 30 * 1000;
    /**
     * BrAgentHelper.addRequest empties its cached request array once the array reaches this size.
     */
    private int     mCachedRequestLimit                = 1000;
    private boolean openActivityDurationTrack          = true;
    private boolean mContacts=false;
    private int connectTimeout=3000;
    private int requestCode=10;
    /**
     * Null by default, in which case brRequestPermissions creates its own list only when a
     * permission is missing.
     */
    private List<String> permissionsList;

    public List<String> getPermissionsList() {
        return permissionsList;
    }

    public void setPermissionsList(List<String> permissionsList) {
        this.permissionsList = permissionsList;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isContacts() {
        return mContacts;
    }

    public void setContacts(boolean contacts) {
        this.mContacts=contacts;
    }



    public boolean isOpenActivityDurationTrack() {
        return openActivityDurationTrack;
    }

    public void setOpenActivityDurationTrack(boolean isOpen){
        this.openActivityDurationTrack = isOpen;
    }

    /**
     * Public and non-final, so code outside this class can replace the shared instance.
     */
    public static Configuration instance = new Configuration();

    public static Configuration getInstance() {
        return instance;
    }

    /*
     * DebugMode 相关
     */
    public synchronized void setDebugMode(boolean enabled) {
        mDebugMode = enabled;
    }

    public synchronized boolean getDebugMode() {
        return mDebugMode;
    }

    /*
     * SessionTimeout 相关
     */
    public synchronized void setSessionTimeoutMillis(int millis) {
        mSessionTimeoutMillis = millis;
    }

    public synchronized int getSessionTimeoutMillis() {
        return mSessionTimeoutMillis;
    }

    /*
     * ReportPolicy 相关
     */
    public synchronized void setReportPolicy(int policy) {
        mReportPolicy = policy;
        mReportPolicyOld = policy;
    }

    /**
     * Maps "at_launch" to 1 and "by_interval" to 2; null or any other string leaves the policy
     * unchanged. mReportPolicyOld is not touched, so setReportPolicyToOld undoes this change.
     */
    public synchronized void setReportPolicy(String policyStr) {
        if (policyStr == null) {
            return;
        }

        if (policyStr.equals("at_launch")) {
            mReportPolicy = 1;
        } else if (policyStr.equals("by_interval")) {
            mReportPolicy = 2;
        }
    }

    public synchronized void setReportPolicyToOld() {
        mReportPolicy = mReportPolicyOld;
    }

    public synchronized int getReportPolicy() {
        return mReportPolicy;
    }

    /*
     * ReportIntervalMillis 相关
     */
    public synchronized void setReportIntervalMillis(int millis) {
        mReportIntervalMillis = millis;
    }

    public synchronized int getReportIntervalMillis() {
        return mReportIntervalMillis;
    }

    /*
     * ReportAFIntervalMillis 相关
     */
    public synchronized void setReportAFIntervalMillis(int millis) {
        mReportAFIntervalMillis = millis;
    }

    public synchronized int getReportAFIntervalMillis() {
        return mReportAFIntervalMillis;
    }




    /*
     * CachedRequestLimit 相关
     */
    public synchronized void setCachedRequestLimit(int limit) {
        mCachedRequestLimit = limit;
    }

    public synchronized int getCachedRequestLimit() {
        return mCachedRequestLimit;
    }
}
