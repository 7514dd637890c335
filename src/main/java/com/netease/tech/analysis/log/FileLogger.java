/*
 * Appends each entry as "[LEVEL] (nameSpace) message" plus CRLF to mobile_analysis_log.txt in the
 * app's private files, using the context held by MobileAnalysis. Each call opens, writes and
 * closes the file. Any exception while opening or writing is dropped silently.
 */
package com.netease.tech.analysis.log;

import android.content.Context;

import com.netease.tech.analysis.MobileAnalysis;

import java.io.FileOutputStream;

public class FileLogger extends AbstractLogger {

    private static void writeToFile(String logLevel, String nameSpace, String msg){
        StringBuilder content = new StringBuilder("[").append(logLevel)
                .append("] (").append(nameSpace).append(") ").append(msg);
        content.append("\r\n");


        try{
            FileOutputStream fos =
                    MobileAnalysis.getInstance().getContext()
                            .openFileOutput("mobile_analysis_log.txt", Context.MODE_APPEND);
            try {
                // getBytes() encodes with the platform default charset.
                fos.write(content.toString().getBytes());
                fos.flush();
            } finally {
                fos.close();
            }

        }catch (Exception e){
        }

    }

    @Override
    public void errorWithCause(String nameSpace, String msg, Throwable throwable, Object... args) {
        // throwable must not be null. Only its message is written, after a CRLF, and never its
        // stack trace.
        if(level > 0){
            String log = String.format(msg,args);
            log += callerLocation();
            log += "\r\n" + throwable.getMessage();
            writeToFile("ERROR", nameSpace, log);
        }
    }

    @Override
    public void info(String nameSpace, String msg, Object... args) {
        // At level 2 info is skipped while warn and error are still written. At level 0 nothing is
        // written.
        if(level >= 3){
            String log = String.format(msg,args);
            log += callerLocation();
            writeToFile("INFO", nameSpace, log);
        }
    }

    @Override
    public void warn(String nameSpace, String msg, Object... args) {
        if(level >= 2){
            String log = String.format(msg,args);
            log += callerLocation();
            writeToFile("WARN", nameSpace, log);
        }
    }

    @Override
    public void error(String nameSpace, String msg, Object... args) {
        if(level > 0){
            String log = String.format(msg,args);
            log += callerLocation();
            writeToFile("ERROR", nameSpace, log);
        }
    }
}
