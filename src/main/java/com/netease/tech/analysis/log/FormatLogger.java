/*
 * Applies the same level checks as the other loggers and builds the same formatted text with the
 * caller location, but writes it nowhere. A call still pays for String.format and the stack
 * capture. Logger's static initializer selects this class.
 */
package com.netease.tech.analysis.log;

public class FormatLogger extends AbstractLogger {

    @Override
    public void errorWithCause(String nameSpace, String msg, Throwable throwable, Object... args) {
        if(level > 0){
            String log = String.format(msg,args);
            log += callerLocation();
        }
    }

    @Override
    public void info(String nameSpace, String msg, Object... args) {
        if(level >= 3){
            String log = String.format(msg,args);
            log += callerLocation();
        }
    }

    @Override
    public void warn(String nameSpace, String msg, Object... args) {
        if(level >= 2){
            String log = String.format(msg,args);
            log += callerLocation();
        }
    }

    @Override
    public void error(String nameSpace, String msg, Object... args) {
        if(level > 0){
            String log = String.format(msg,args);
            log += callerLocation();
        }
    }
}
