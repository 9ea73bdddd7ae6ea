/*
 * Internal front for BrAgent. The setters pass straight to the AgentConfig singleton.
 * startScheduledReport starts a timer that keeps uploading the error reports ExceptionReporter has
 * cached in preferences.
 */
package com.fennono.mobile.internal;

import android.content.Context;

import com.fennono.mobile.BrLocationType;
import com.fennono.mobile.config.AgentConfig;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConfigFacade {

    public static void startScheduledReport(final Context ctx) {
        scheduleReporting(ctx);
    }


    private static void scheduleReporting(final Context ctx) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ExceptionReporter.resendCachedExceptions(ctx);
            }
        };

        // A fresh single-thread pool on each call; its reference is not kept, so the schedule
        // cannot be cancelled from here.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

        // First upload 10 seconds after the call, then every 300 seconds from each start: at 10 s,
        // 310 s, 610 s and so on. If one run throws, the executor suppresses every later run.
        executor.scheduleAtFixedRate(task, 10, 300, TimeUnit.SECONDS);
    }

    /**
     * 设置 SDK 网络请求超时时间（默认为3000ms，小于2000ms的设置无效）
     * 最小单位为1ms
     *
     * @param timeoutInterval
     */
    public static void setTimeoutInterval(int timeoutInterval) {
        AgentConfig.getInstance().setTimeoutInterval(timeoutInterval);
    }

    /**
     * 设置参数是否采用压缩（默认为true）
     *
     * @param dataCompress
     */
    public static void setDataCompress(boolean dataCompress) {
        AgentConfig.getInstance().setDataCompress(dataCompress);
    }

    /**
     * 设置参数是否采用加密（默认为true）
     *
     * @param dataEncrypt
     */
    public static void setDataEncrypt(boolean dataEncrypt) {
        AgentConfig.getInstance().setDataEncrypt(dataEncrypt);
    }

    /**
     * 设置经纬度获取方式（默认为BrLocaitonTypeDefault，传入null时不变）
     *
     * @param locationType
     */
    public static void setLocationType(BrLocationType locationType) {
        AgentConfig.getInstance().setLocationType(locationType);
    }

}
