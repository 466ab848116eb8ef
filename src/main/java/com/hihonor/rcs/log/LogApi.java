/*
 * Facade over SciLog for tagged logging and over UpLogApi and SciUplog for log upload and log-file
 * settings. init passes a non-null context to UpLogApi.initialApi; the other calls go to UpLogApi
 * statics or to a fresh UpLogApi instance. Configuration is keyed by a major type, and the minor
 * type is only logged.
 */
package com.hihonor.rcs.log;

import android.content.Context;

import com.hihonor.rcs.uplog.UpLogApi;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciUplog;

public class LogApi {
    private static final String TAG = "LogApi";

    /**
     * Success is 900, set apart from the failure codes 1 to 3.
     */
    public static final int RESULT_SUCCESS = 900;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_TIMEOUT = 2;
    public static final int RESULT_NET_UNAVAILABLE = 3;

    public static final int CONFIG_MAJOR_IS_NEED_COPY_LOG = 0;
    public static final int CONFIG_MAJOR_HME_LOG_PATH = 1;
    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE;

    public static final String PARAM_LOG_UPLOAD_RESULT = "upload_result";
    public static final String EVENT_LOG_UPLOAD_REQUEST = "com.hihonor.rcs.log.UPLOAD_REQUEST";
    public static final String EVENT_LOG_UPLOAD_RESULT = "com.hihonor.rcs.log.UPLOAD_RESULT";

    /**
     * Each overload passes straight to the SciLog method of the same name; the varargs forms also
     * forward args.
     */
    public static void d(String tag, String pcLog, Object... args) {
        SciLog.d(tag, pcLog, args);
    }

    public static void d(String tag, String pcLog) {
        SciLog.d(tag, pcLog);
    }

    public static void i(String tag, String pcLog, Object... args) {
        SciLog.i(tag, pcLog, args);
    }

    public static void i(String tag, String pcLog) {
        SciLog.i(tag, pcLog);
    }

    public static void e(String tag, String pcLog, Object... args) {
        SciLog.e(tag, pcLog, args);
    }

    public static void e(String tag, String pcLog) {
        SciLog.e(tag, pcLog);
    }

    /**
     * A null context is logged and ignored, leaving UpLogApi uninitialised.
     */
    public static void init(Context context) {
        if (context == null) {
            SciLog.e(TAG, "init(), ctx = null");
            return;
        }
        UpLogApi.initialApi(context);
    }

    /**
     * The argument is logged as maxSize. Zero or negative values fall back to 512000, so
     * uploadLog(0) and uploadLog(-5) both upload with 512000.
     */
    public static void uploadLog(int timestamp) {
        SciLog.logApi(TAG, "uploadLog maxSize = " + timestamp);
        if (timestamp <= 0) {
            timestamp = 512000;
        }
        UpLogApi uplogApi = new UpLogApi();
        uplogApi.uploadLog(timestamp);
    }

    /**
     * Same fallback as the single-argument form, with pcLog also passed to the upload.
     */
    public static void uploadLog(int timestamp, String pcLog) {
        SciLog.logApi(TAG, "uploadLog maxSize = " + timestamp);
        if (timestamp <= 0) {
            timestamp = 512000;
        }
        UpLogApi uplogApi = new UpLogApi();
        uplogApi.uploadLog(timestamp, pcLog);
    }

    /**
     * Same 512000 fallback, routed to the QoE upload.
     */
    public static void uploadLogQoe(int timestamp) {
        SciLog.logApi(TAG, "uploadLogQoe maxSize = " + timestamp);
        if (timestamp <= 0) {
            timestamp = 512000;
        }
        UpLogApi uplogApi = new UpLogApi();
        uplogApi.uploadLogQoe(timestamp);
    }

    /**
     * Synchronized on the LogApi class, so concurrent copyLastLog calls run one at a time.
     */
    public static synchronized void copyLastLog() {
        UpLogApi.copyLastLog();
    }

    public static int setLogQoeEnable(boolean isEnable) {
        SciLog.logApi(TAG, "setLogQoeEnable isEnable = " + isEnable);
        return SciUplog.setLogQoeEnableNative(isEnable);
    }

    /**
     * Major type 0 gives "1" or "0" from the copy-log flag, and major type 1 gives the HME log
     * path. Any other major type returns null.
     */
    public static String getConfig(int majorType, int minorType) {
        String ret = null;

        switch (majorType) {
            case CONFIG_MAJOR_IS_NEED_COPY_LOG:
                if (UpLogApi.isNeedCopyLog()) {
                    ret = "1";
                } else {
                    ret = "0";
                }
                break;
            case CONFIG_MAJOR_HME_LOG_PATH:
                ret = UpLogApi.getHmeLogPath();
                break;
            default:
                break;
        }
        SciLog.logApi(TAG, "getConfig majorType:" + majorType + " minorType:" + minorType
                + " value:" + ret);
        return ret;
    }

    /**
     * For major type 0, only the exact string "1" enables copying; null or any other value
     * disables it. The result is 0 whatever the major type.
     */
    public static int setConfig(int majorType, int minorType, String value) {
        SciLog.logApi(TAG, "setConfig majorType:" + majorType + " minorType:" + minorType
                + " value:" + value);

        switch (majorType) {
            case CONFIG_MAJOR_IS_NEED_COPY_LOG:
                UpLogApi.setNeedCopyLog("1".equals(value));
                break;
            case CONFIG_MAJOR_HME_LOG_PATH:
                UpLogApi.setHmeLogPath(value);
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Null is rejected with false before reaching UpLogApi; any other value returns true.
     */
    public static boolean setLogFileInfo(LogFileInfo stlogFileInfo) {
        if (null == stlogFileInfo) {
            return false;
        }

        UpLogApi.setLogFileInfo(stlogFileInfo);
        return true;
    }

    public static LogFileInfo getLogFileInfo() {
        return UpLogApi.getLogFileInfo();
    }

    public static void setLogFileCount(int logFileCount) {
        UpLogApi.setLogFileCount(logFileCount);
    }

    public static void setLogFilePath(String rcsfilePath) {
        UpLogApi.setCurrentLogPath(rcsfilePath);
    }
}
