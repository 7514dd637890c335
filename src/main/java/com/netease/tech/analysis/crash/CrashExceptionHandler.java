/*
 * Chains onto the default uncaught-exception handler. It saves pending events urgently when
 * memory-trend is on, hands an OutOfMemoryError to OomMonitor, and then passes the crash to the
 * handler it replaced, if there was one.
 */
package com.netease.tech.analysis.crash;

import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.dispatch.MessageSender;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler = null;

    public CrashExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
        // Runs init here so the /proc readers and the dump path are set before handleOom needs
        // them.
        OomMonitor.init();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.trace("MyUncaughtExceptionHandler.uncaughtException()");
        if (FeatureSwitches.memoryTrendEnabled) {
            // The subtype is 401 for an OutOfMemoryError and 501 for any other throwable.
            int eventSubType = 501;
            if (throwable instanceof OutOfMemoryError) {
                eventSubType = 401;
            }

            // Any failure here, including an interrupted sleep, is swallowed so that OOM handling
            // and delegation below still run.
            try {
                MessageSender.saveEventsUrgently(eventSubType);
                // give the events a short moment before the process goes down
                Thread.sleep(100);
            } catch (Throwable e) {
            }
        }

        if (throwable instanceof OutOfMemoryError) {
            OomMonitor.handleOom(thread,(OutOfMemoryError)throwable);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
