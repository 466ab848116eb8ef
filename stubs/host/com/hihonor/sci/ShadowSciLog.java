package com.hihonor.sci;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.IllegalFormatException;

/**
 * Stand-in for the native SCI library's logging (SciLog): writes to android.util.Log, which
 * Robolectric's ShadowLog keeps for a test to read.
 */
@DoNotInstrument
@Implements(value = SciLog.class, isInAndroidSdk = false)
public class ShadowSciLog {
    @Implementation
    protected static void d(String tag, String pcLog, Object... args) {
        Log.d(tag, format(pcLog, args), throwable(args));
    }

    @Implementation
    protected static void i(String tag, String pcLog, Object... args) {
        Log.i(tag, format(pcLog, args), throwable(args));
    }

    @Implementation
    protected static void e(String tag, String pcLog, Object... args) {
        Log.e(tag, format(pcLog, args), throwable(args));
    }

    @Implementation
    protected static void logApi(String tag, String pcLog) {
        Log.i(tag, "[API] " + pcLog);
    }

    @Implementation
    protected static void logNty(String tag, String pcLog) {
        Log.i(tag, "[NTY] " + pcLog);
    }

    @Implementation
    protected static void logQoePrintNative(String pcLog) {
        Log.i("QoE", pcLog);
    }

    private static String format(String pattern, Object[] args) {
        if (pattern == null || args == null || args.length == 0) {
            return String.valueOf(pattern);
        }
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
