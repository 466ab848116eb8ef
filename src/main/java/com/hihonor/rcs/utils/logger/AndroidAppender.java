/*
 * Writes trace lines to SciLog under the tag "[RCS][module]". Info, debug and any unlisted level
 * go to i, warnings go to d, and error and fatal go to e.
 */
package com.hihonor.rcs.utils.logger;

import com.hihonor.sci.SciLog;

public class AndroidAppender extends Appender {

    @Override
    public synchronized void printTrace(String mod, int level, String tag) {
        String logtag = "[RCS]" + "[" + mod + "]";

        if (level == Logger.INFO_LEVEL) {
            SciLog.i(logtag, tag);
        } else if (level == Logger.WARN_LEVEL) {
            SciLog.d(logtag, tag);
        } else if (level == Logger.ERROR_LEVEL) {
            SciLog.e(logtag, tag);
        } else if (level == Logger.FATAL_LEVEL) {
            SciLog.e(logtag, tag);
        } else {
            SciLog.i(logtag, tag);
        }
    }
}
