package com.hihonor.rcs.call.provider;

import android.net.Uri;

/**
 * Authority and URIs of the RCS call log kept by CallLogsProvider, used instead of the system call
 * log when the custom configuration UseSysCallLog is not "yes". CallLogsProvider.setAuth replaces
 * both with the authority declared in the manifest.
 */
public class CallLogConsts {
    public static String AUTHORITY = "com.hihonor.rcs.calllog";

    /**
     * The calls table. Its columns follow the system call log (_id, number, date, duration, type,
     * new, name, numbertype, numberlabel) plus sip_uri, pai_uri, pai_sip_uri and information.
     */
    public static class Calls {
        public static final String PATH = "calls";

        public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    }
}
