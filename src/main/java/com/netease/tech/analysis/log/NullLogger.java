/*
 * Discards every message without formatting it or capturing the stack. Logger.init uses this class
 * for type 0, and the stored level is never read.
 */
package com.netease.tech.analysis.log;

public class NullLogger extends AbstractLogger {

    @Override
    public void errorWithCause(String nameSpace, String msg, Throwable throwable, Object... args) {
        // do nothing here
    }

    @Override
    public void info(String nameSpace, String msg, Object... args) {
    }

    @Override
    public void warn(String nameSpace, String msg, Object... args) {
    }

    @Override
    public void error(String nameSpace, String msg, Object... args) {
    }
}
