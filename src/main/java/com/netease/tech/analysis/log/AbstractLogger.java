/*
 * Base class for the loggers. It holds a numeric level, 3 by default, that each subclass compares
 * before writing: info needs 3 or more, warn 2 or more, and error more than 0. It also builds the
 * caller-location suffix.
 */
package com.netease.tech.analysis.log;

public abstract class AbstractLogger {

    protected int level = 3;

    // frame 3 is the code that called the static Logger method
    protected static String callerLocation() {

        // Frames 0 to 2 are this method, the subclass method and the static Logger method. The
        // result reads like " at com.x.Foo,bar(Foo.java:42) ".
        StackTraceElement caller = new Exception().getStackTrace()[3];

        String locationMsg = " at " + caller.getClassName() + ",";
        locationMsg += caller.getMethodName()+ "(" + caller.getFileName();
        locationMsg += ":" + caller.getLineNumber() + ") " ;

        return locationMsg;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public abstract void info(String nameSpace, String msg, Object... args);
    public abstract void warn(String nameSpace, String msg, Object... args);
    public abstract void error(String nameSpace, String msg, Object... args);
    public abstract void errorWithCause(String nameSpace, String msg, Throwable throwable, Object... args);

}
