/*
 * Installs a CrashExceptionHandler as the default, chaining the current handler; a repeat call
 * does nothing once one is installed.
 */
package com.netease.tech.analysis.crash;

public class CrashHandlerInstaller {

    public static void install() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler instanceof CrashExceptionHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(currentHandler));
    }

}
