package com.hihonor.sci;

/**
 * Log upload and log-file settings of the SCI library. Upload progress and results come back
 * through SciUplogCb.
 */
public class SciUplog {
    /**
     * Counts one event of a statistic (module, item, kind); isAutoTest marks runs of automatic
     * tests.
     */
    public static native int logStatic(String module, String item, String kind, boolean isAutoTest);

    public static native int uploadNative(String url, String zipPath);

    /**
     * Fills url[0] with the address to upload logs to. Returns 0 on success.
     */
    public static native int getUrlNative(String[] url);

    public static native int resultNative(int result);

    /**
     * Writes the buffered log lines to the files.
     */
    public static native int getFlushLog();

    /**
     * Writes the readable form of an encrypted log file to the target file.
     */
    public static native int fixupXLogFileNative(String logFile, String targetFile);

    public static native int setLogQoeEnableNative(boolean isEnable);

    public static native int setHmeLogPathNative(String path);

    public static native String getHmeLogPath();

    public static native int setLogFileCountNative(int fileCount);

    public static native int setLogFileInfoNative(SciLogCfg logCfg);

    public static native int setLogNtyErrCodeNative(boolean enable);
}
