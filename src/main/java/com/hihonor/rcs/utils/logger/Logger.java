package com.hihonor.rcs.utils.logger;

import com.hihonor.sci.SciLog;

import java.io.Serializable;

/**
 * Trace logger.
 */
public class Logger implements Serializable {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -4770055528784359239L;

    /**
     * fatal level.
     */
    public static final int FATAL_LEVEL = 4;

    /**
     * Error level.
     */
    public static final int ERROR_LEVEL = 3;

    /**
     * Warning level.
     */
    public static final int WARN_LEVEL = 2;

    /**
     * Info level.
     */
    public static final int INFO_LEVEL = 1;

    /**
     * Debug level.
     */
    public static final int DEBUG_LEVEL = 0;

    public static final boolean TRACE_ON = true;

    public static final int traceLevel = DEBUG_LEVEL;

    public static final boolean TRACE_OFF = ! TRACE_ON;

    /**
     * Activation flag.
     */
    public final static boolean activationFlag = TRACE_ON;

    /**
     * Appenders.
     */
    private static Appender[] appenders;

    /**
     * Classname.
     */
    private String classname;

    /**
     * Creates a new instance of Logger.
     *
     * @param c
     *            Caller class
     */
    private Logger(String c) {
        // Keeps only the simple class name, so "a.b.C" becomes "C" and a name without a dot is
        // kept whole. A null name throws NullPointerException.
        int index = c.lastIndexOf('.');

        if (index != -1) {
            classname = c.substring(index + 1);
        } else {
            classname = c;
        }
    }

    /**
     * Returns the list of appenders
     *
     * @return Appenders
     */
    public synchronized static Appender[] getAppenders() {
        // Returns the shared array itself, not a copy, so writes to it affect every Logger.
        return appenders;
    }

    /**
     * Returns an instance of Logger.
     *
     * @param callerClass
     *            Caller class
     * @return Logger
     */
    public synchronized static Logger getLogger(String callerClass) {
        // A new Logger is built on every call. Nothing is cached.
        Logger logger = new Logger(callerClass);
        return logger;
    }

    /**
     * Prints a trace.
     *
     * @param log
     *            Log
     * @param level
     *            Level
     */
    private void printTrace(String log, int level) {
        // The appenders array is static and shared by every Logger, and null means appender output
        // is off. With traceLevel at DEBUG_LEVEL (0), every level from 0 to 4 passes.
        Appender[] current = appenders;
        if ((current != null) && (level >= traceLevel)) {
            for (int i = 0; i < current.length; i++) {
                current[i].printTrace(classname, level, log);
            }
        }
    }

    /**
     * Sets the list of appenders
     *
     * @param appenders
     *            Appenders
     */
    public static void setAppenders(Appender[] appenders) {
        // Replaces the appenders for all loggers at once.
        Logger.appenders = appenders;
    }

    /**
     * Debug trace.
     *
     * @param log
     *            Log
     */
    public void debug(String log) {
        // The message is written here to SciLog and again through the appenders. With an
        // AndroidAppender installed, one call therefore produces two entries.
        SciLog.d(classname, log);

        printTrace(log, DEBUG_LEVEL);
    }

    /**
     * Information trace.
     *
     * @param log
     *            Log
     */
    public void info(String log) {
        SciLog.d(classname, log);

        printTrace(log, INFO_LEVEL);
    }

    /**
     * Warning trace.
     *
     * @param log
     *            Log
     */
    public void warn(String log) {
        SciLog.d(classname, log);

        printTrace(log, WARN_LEVEL);
    }

    /**
     * Error trace.
     *
     * @param log
     *            Log
     */
    public void error(String log) {
        SciLog.e(classname, log);

        printTrace(log, ERROR_LEVEL);
    }

    /**
     * There is no direct SciLog call here, so this message is lost when no appenders are set.
     */
    public void fatal(String log) {
        printTrace(log, FATAL_LEVEL);
    }

    public void fatal(String log, Throwable e) {
        printTrace(log, FATAL_LEVEL);

        // When e is null a fixed marker is logged, and the log text itself only reaches the
        // appenders.
        if (null == e) {
            SciLog.e(classname, "fatal: e is null");
            return;
        }
        SciLog.e(classname, log + ", error message:" + e.getMessage());
    }

    /**
     * Error trace.
     *
     * @param e
     *            Exception
     * @param log
     *            Log
     */
    public void error(String log, Throwable e) {
        printTrace(log, ERROR_LEVEL);

        if (null == e) {
            SciLog.e(classname, "e is null");
            return;
        }
        SciLog.e(classname, log + ", error message:" + e.getMessage());
    }

    /**
     * Is debug activated.
     *
     * @return Boolean
     */
    public boolean isActivated() {
        // Always true, because activationFlag is fixed to TRACE_ON.
        return activationFlag;
    }
}
