/*
 * Central logging front end. Each method prefixes the message with the tag plus " - " and sends it
 * under a fixed domain with the tag RCS_SUPPORT, mostly through HiLogWrapper, which drops empty
 * messages. Verbose, debug and info calls log only when enabled is true; error and warn calls
 * always log. The static block first clears every flag and then calls initLevels, which turns them
 * all on at class load. setAllEnabled switches info, error, warn and the general flag together.
 * logAuth bypasses the wrapper and masks its value before logging.
 */
package app.common;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;

import java.util.Locale;
import java.util.MissingFormatArgumentException;

public class RcsLog {
    public static final String LINE_SEPARATOR;
    public static boolean enabled;
    public static boolean errorEnabled;
    public static boolean infoEnabled;
    public static volatile int logLevel;
    public static boolean warnEnabled;

    static {
        enabled = false;
        infoEnabled = false;
        errorEnabled = false;
        warnEnabled = false;
        logLevel = 1;
        LINE_SEPARATOR = System.lineSeparator();
        // Runs after the flags are set false, so every flag is true once the class has loaded.
        initLevels();
    }

    public static void initLevels() {
        setAllEnabled(true);
    }

    public static void setAllEnabled(boolean enable) {
        if (enable) {
            infoEnabled = true;
            enabled = true;
            errorEnabled = true;
            warnEnabled = true;
        } else {
            infoEnabled = false;
            enabled = false;
            errorEnabled = false;
            warnEnabled = false;
        }
    }

    public static String formatTag(String methodName) {
        return methodName + " - ";
    }

    public static String maskSensitive(String content) {
        if (content == null) {
            return "";
        }
        if (content.length() > 10) {
            // Values longer than 10 characters keep only their last 5, so "12345678901" becomes
            // "*****78901". Values of 10 characters or fewer are returned unmasked.
            return "*****" + content.substring(content.length() - 5);
        }
        return content;
    }

    public static final String formatMessage(String format, Object... args) {
        try {
            // Locale.ROOT keeps number formatting the same on every device locale.
            return String.format(Locale.ROOT, format, args);
        } catch (MissingFormatArgumentException e) {
            // A bad format never throws here; the returned note contains the raw format string.
            return "MissingFormatArgumentException in format Log >> " + format + "<< !!";
        } catch (Exception e) {
            return "Exception in format Log >> " + format + "<< !!";
        }
    }

    public static final int logVerbose(String tag, String msg) {
        if (!enabled) {
            return 0;
        }
        return HiLogWrapper.verbose(218110210, "RCS_SUPPORT", formatTag(tag) + msg);
    }

    public static final int logDebug(String tag, String msg) {
        if (!enabled) {
            return 0;
        }
        return HiLogWrapper.logInfo(218110210, "RCS_SUPPORT", formatTag(tag) + msg);
    }

    public static final int logDebugFormat(String tag, String format, Object... args) {
        if (!enabled) {
            return 0;
        }
        // The args are formatted by HiLog, unlike logErrorFormat, which formats them here with
        // formatMessage.
        return HiLogWrapper.logInfoFormat(218110210, "RCS_SUPPORT", formatTag(tag) + format, args);
    }

    public static final int logInfoIfEnabled(String tag, String info) {
        return enabled ? HiLogWrapper.info(218110210, "RCS_SUPPORT", formatTag(tag) + info) : 0;
    }

    public static final int logInfoFormatIfEnabled(String tag, String format, Object... args) {
        return enabled ? HiLogWrapper.infoFormat(218110210, "RCS_SUPPORT", formatTag(tag) + format, args) : 0;
    }

    public static final int logError(String tag, String msg) {
        return HiLogWrapper.error(218110210, "RCS_SUPPORT", formatTag(tag) + msg);
    }

    public static final int logErrorFormat(String tag, String format, Object... args) {
        // Formatted before logging, so the error reaches HiLogWrapper.error as plain text.
        return HiLogWrapper.error(218110210, "RCS_SUPPORT", formatTag(tag) + formatMessage(format, args));
    }

    public static final int logWarn(String tag, String msg) {
        return HiLogWrapper.warn(218110210, "RCS_SUPPORT", formatTag(tag) + msg);
    }

    public static final int logWarnFormat(String tag, String format, Object... args) {
        return HiLogWrapper.warnFormat(218110210, "RCS_SUPPORT", formatTag(tag) + format, args);
    }

    public static final int logAuth(String tag, String msg, String value) {
        // Only the masked value is passed as the public argument; msg becomes part of the format
        // string.
        return HiLog.authPrintf(new HiLogLabel(0, 218110210, "RCS"), "RCS", "Rcs", "com.hihonor.rcsserviceapplication", tag, msg + "...%{public}s", new Object[]{maskSensitive(value)});
    }
}
