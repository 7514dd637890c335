/*
 * Static front for logging that holds one AbstractLogger, chosen by init, and delegates every call
 * to it. The static initializer calls init(1, 2), so until init runs again messages go to
 * FormatLogger at level 2, which skips info. trace and infoDefaultTag log at info level under the
 * "ntes_analysis" tag.
 */
package com.netease.tech.analysis.log;

public class Logger {

    /**
     * Replaced by each init call and read by every static method.
     */
    public static AbstractLogger logger = null;

    static {
        Logger.init(1, 2);
    }

    // loggerType: 0 none, 1 format only, 2 logcat, 3 file
    public static void init(int loggerType, int level){
        switch (loggerType){
            case 0:
                logger = new NullLogger();
                break;
            case 1:
                logger = new FormatLogger();
                break;
            case 2:
                logger = new LogcatLogger();
                break;
            case 3:
                logger = new FileLogger();
                break;
            default:
                // An unknown type keeps the current logger and changes only its level.
                break;
        }
        logger.setLevel(level);
    }

    public static void info(String subject, String msg, Object... args){
        logger.info(subject, msg, args);
    }

    public static void trace(String format, Object... args) {
        logger.info("ntes_analysis", format, args);
    }

    public static void infoDefaultTag(String msg, Object... args){
        logger.info("ntes_analysis", msg, args);
    }

    public static void warn(String subject, String msg, Object... args){
        logger.warn(subject, msg, args);
    }

    public static void error(String subject, String msg, Object... args) {
        logger.error(subject, msg, args);
    }

    /**
     * With a Throwable as the third argument, Java picks this overload over the plain varargs one,
     * so that throwable is treated as the cause and not as a format argument.
     */
    public static void error(String subject, String msg, Throwable throwable, Object... args) {
        logger.errorWithCause(subject, msg, throwable, args);
    }

}
