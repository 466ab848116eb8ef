package com.hihonor.sci;

/**
 * Logging into the SCI library's own log files. The format methods take a printf-style pattern;
 * with no arguments the text is written as given.
 */
public class SciLog {
    public static native void d(String tag, String pcLog, Object... args);

    public static native void i(String tag, String pcLog, Object... args);

    public static native void e(String tag, String pcLog, Object... args);

    /**
     * Records a call of an API entry point.
     */
    public static native void logApi(String tag, String pcLog);

    /**
     * Records a notification handed up to the application.
     */
    public static native void logNty(String tag, String pcLog);

    /**
     * Writes one line to the QoE log.
     */
    public static native void logQoePrintNative(String pcLog);
}
