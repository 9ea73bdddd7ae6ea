/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaced. On a crash it builds a text from the message and stack of the exception's cause, or
 * of the exception itself when there is no cause. It reports that text with code 30010 only when
 * it mentions the SDK package, then hands the exception to the saved handler. The report runs on a
 * single-thread executor that is shut down and awaited before delegation. init must run first,
 * since it supplies both the context used for reports and the saved handler.
 */
package com.fennono.mobile.device;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.fennono.mobile.config.ErrorRecord;
import com.fennono.mobile.internal.ExceptionReporter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,记录由本SDK引起的错误并上报,
 * 然后交给原有的处理器继续处理.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    //用来处理cause的线程池
    private ExecutorService executor = null;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private void handleException(final Throwable ex) {
        final StackTraceElement[] causeStack;
        final String causeMessage;
        // Only one level of cause is unwrapped; a cause nested deeper inside that cause is not
        // followed.
        if (ex.getCause() != null) {
            causeStack = ex.getCause().getStackTrace();
            causeMessage = ex.getCause().getMessage();
        } else {
            causeStack = ex.getStackTrace();
            causeMessage = ex.getMessage();
        }

        // Each handleException call ends with shutdown, so a later crash finds a shut-down
        // executor here and creates a new one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append("->cause by:").append(causeMessage);
                    if (causeStack != null) {
                        sb.append(" ->cause stack:");
                        for (StackTraceElement stackInfo : causeStack) {
                            sb.append(" ->").append(stackInfo.toString());
                        }
                    }
                    // Example: a frame such as
                    // "com.fennono.mobile.device.BatteryInfo.collect(...)" matches and is
                    // reported. A crash whose message and frames lie entirely in app code is
                    // passed on without a report.
                    if (sb.toString().contains("com.fennono.mobile")) {
                        ErrorRecord record = new ErrorRecord();
                        record.requestUrl = null;
                        record.errCode = 30010;
                        record.errInfo = sb.toString();
                        record.eventType = "CrashHandler";
                        ExceptionReporter.reportError(context, record);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // shutdown lets the queued report finish but accepts no new tasks. The crashing thread
        // then blocks for at most three seconds, and on timeout or interrupt the crash proceeds
        // anyway.
        if (executor != null) {
            executor.shutdown();
            try {
                // The default handler may end the process at once, so the report is waited for.
                executor.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * 初始化
     */
    public void init(Context ctx) {
        this.context = ctx;
        // The previous default is captured before replacing it so that uncaughtException can pass
        // each crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleException(e);
        // When no handler existed before init, the crash ends here after the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

}
