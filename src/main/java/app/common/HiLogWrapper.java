/*
 * Guards around HiLog's info, warn and error calls. Each method returns 0 without logging when the
 * tag or the message or format is null or empty; the format variants also do this when args is
 * null. Otherwise it returns HiLog's own result, passing false as the flag argument and, for plain
 * messages, an empty argument array. verbose, info and logInfo all log at info level, error goes
 * through HiLog.e, and both warn variants go through HiLog.w.
 */
package app.common;

import android.text.TextUtils;

import com.hihonor.android.app.HiLog;

public class HiLogWrapper {
    public static int info(int domain, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.i(domain, tag, false, message, new Object[0]);
    }

    public static int infoFormat(int domain, String tag, String format, Object... args) {
        // Only a null args array is rejected; an empty one passes, so a format with placeholders
        // but no arguments still reaches HiLog.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || args == null) {
            return 0;
        }
        return HiLog.i(domain, tag, false, format, args);
    }

    public static int error(int domain, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.e(domain, tag, false, message, new Object[0]);
    }

    public static int logInfo(int domain, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.i(domain, tag, false, message, new Object[0]);
    }

    public static int logInfoFormat(int domain, String tag, String format, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || args == null) {
            return 0;
        }
        return HiLog.i(domain, tag, false, format, args);
    }

    public static int verbose(int domain, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.i(domain, tag, false, message, new Object[0]);
    }

    public static int warn(int domain, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.w(domain, tag, false, message, new Object[0]);
    }

    public static int warnFormat(int domain, String tag, String format, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(format) || args == null) {
            return 0;
        }
        return HiLog.w(domain, tag, false, format, args);
    }
}
