/*
 * Holds the SDK's process-wide settings in one shared instance reached through getInstance.
 * Callers change values through its setters, and FraudRequestThread reads the version and connect
 * timeout from it. Only the debug flag is read and written under the object's lock.
 */
package com.fennono.mobile;

import java.util.List;

/**
 * 配置
 */
public class BrConfig {

    private boolean debugMode = false;
    private int sessionTimeout = 1800000;
    private int maxRetries = 2;
    private int threadCount = 2;
    private int socketTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;
    private int pollInterval = 1000;
    private boolean activityDurationTrack = true;
    private boolean contactsEnabled = false;
    /**
     * Returned by getVersion and sent as br_version in every request that sendRequest builds.
     */
    private String sdkVersion = "2.6.1";


    /**
     * 指令请求超时时间
     */
    private int connectTimeout = 3 * 1000;

    private int permissionRequestCode = 10;
    private List<String> permissions;

    public String getVersion() {
        return sdkVersion;
    }

    /**
     * Stores the caller's list reference and replaces any earlier list instead of adding to it.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setPermissionRequestCode(int permissionRequestCode) {
        this.permissionRequestCode = permissionRequestCode;
    }

    public void setContactsEnabled(boolean contactsEnabled) {
        this.contactsEnabled = contactsEnabled;
    }

    public void setActivityDurationTrack(boolean activityDurationTrack) {
        this.activityDurationTrack = activityDurationTrack;
    }

    public static BrConfig getInstance() {
        return instance;
    }

    /**
     * Set when the class is initialised, so getInstance never returns null even though this
     * declaration comes after the method.
     */
    public static BrConfig instance = new BrConfig();

    /**
     * 设置调试模式（开发时）
     * @param isDebugMode
     */
    public synchronized void setDebugMode(boolean isDebugMode) {
        this.debugMode = isDebugMode;
    }

    /**
     * 是否为Debug模式
     */
    public synchronized boolean isDebugMode() {
        return debugMode;
    }

}
