/*
 * Prints entries to System.out as "[LEVEL] (nameSpace) message location" after a level check: info
 * needs 3 or more, warn 2 or more, and error more than 0. Each entry is built and printed in a
 * single println call.
 */
package com.netease.tech.analysis.log;

import java.io.PrintStream;

public class LogcatLogger extends AbstractLogger {

    /**
     * Prints one entry as "[LEVEL] (nameSpace) msg", e.g. "[WARN] (heap) low memory at ...".
     */
    private static void print(String logLevel, String nameSpace, String msg){
        PrintStream out = System.out;
        StringBuilder log = new StringBuilder("[").append(logLevel)
                .append("] (").append(nameSpace).append(") ").append(msg);
        out.println(log);
    }

    @Override
    public void errorWithCause(String nameSpace, String msg, Throwable throwable, Object... args) {
        if(level > 0){
            String log = String.format(msg,args);
            log += callerLocation();
            // throwable must not be null. Its message follows a CRLF, so the printed entry spans
            // two lines.
            log += "\r\n" + throwable.getMessage();

            print("ERROR", nameSpace, log);
        }
    }

    @Override
    public void info(String nameSpace, String msg, Object... args) {
        // At level 2 info calls return before any formatting, while warn and error still print.
        if(level >= 3){
            String log = String.format(msg,args);
            log += callerLocation();

            print("INFO", nameSpace, log);
        }
    }

    @Override
    public void warn(String nameSpace, String msg, Object... args) {
        if(level >= 2){
            String log = String.format(msg,args);
            log += callerLocation();

            print("WARN", nameSpace, log);
        }
    }

    @Override
    public void error(String nameSpace, String msg, Object... args) {
        if(level > 0){
            String log = String.format(msg,args);
            log += callerLocation();

            print("ERROR", nameSpace, log);
        }
    }
}
