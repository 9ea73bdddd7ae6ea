/*
 * Process-wide settings singleton. It holds the app code, the compress, encrypt, location and
 * timeout options, and the list of error texts already reported. Its public setters ignore values
 * they cannot use, so the defaults survive bad input.
 */
package com.fennono.mobile.config;

import com.fennono.mobile.BrLocationType;

import java.util.ArrayList;
import java.util.List;

public class AgentConfig {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AgentConfig instance;

    private String appCode = null;

    /**
     * Public and mutable: ExceptionReporter reads it to skip duplicate errors and replaces it
     * after a successful upload.
     */
    public List<String> reportedErrors = new ArrayList<>();

    private boolean dataEncrypt = true;
    private boolean dataCompress = true;

    private BrLocationType locationType = BrLocationType.BrLocaitonTypeDefault;

    private int timeoutInterval = 3 * 1000;



    public static AgentConfig getInstance() {
        if (instance == null)
            synchronized (AgentConfig.class) {
                if (instance == null)
                    instance = new AgentConfig();
            }
        return instance;
    }

    boolean getDataEncrypt() {
        return dataEncrypt;
    }

    public void setDataEncrypt(boolean dataEncrypt) {
        this.dataEncrypt = dataEncrypt;
    }

    boolean getDataCompress() {
        return dataCompress;
    }

    public void setDataCompress(boolean dataCompress) {
        this.dataCompress = dataCompress;
    }

    BrLocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(BrLocationType locationType) {
        if (locationType != null) {
            this.locationType = locationType;
        }
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        // Values below 2000 are ignored, so 1500 keeps the prior value; 2000 and above are stored
        // as milliseconds.
        if (timeoutInterval >= 2000) {
            this.timeoutInterval = timeoutInterval;
        }
    }

    public String getAppCode() {
        return appCode;
    }

    void setAppCode(String appcode) {
        appCode = appcode;
    }
}
