// Stand-in for the vendor system's com.hihonor.android.app.HiLog: writes to android.util.Log. Formats use
// the "%{public}s" / "%{private}s" style; the privacy marks are dropped and the rest is String.format.
package com.hihonor.android.app;

import android.util.Log;

import java.util.IllegalFormatException;

public class HiLog {
    public static int i(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.i(tag, format(format, args));
    }

    public static int w(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.w(tag, format(format, args));
    }

    public static int e(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.e(tag, format(format, args));
    }

    public static int authPrintf(HiLogLabel label, String module, String subModule, String packageName,
            String tag, String format, Object[] args) {
        return Log.i(label.tag, module + "/" + subModule + " " + packageName + " " + tag + ": "
                + format(format, args));
    }

    private static String format(String format, Object[] args) {
        String plain = format.replace("%{public}", "%").replace("%{private}", "%");
        if (args == null || args.length == 0) {
            return plain;
        }
        try {
            return String.format(plain, args);
        } catch (IllegalFormatException e) {
            return plain;
        }
    }
}
