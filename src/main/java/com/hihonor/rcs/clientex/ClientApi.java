/*
 * Builds a SciLogCfg from UpLogApi's log file count, size and name, then starts the native SciSys
 * layer with it, the caller's context and the app name.
 */
package com.hihonor.rcs.clientex;

import android.content.Context;
import android.util.Log;

import com.hihonor.rcs.uplog.UpLogApi;
import com.hihonor.sci.SciLogCfg;
import com.hihonor.sci.SciSys;

public class ClientApi {

    public static final String SDK_VERSION = "1.3.130219.xxxx";

    public static void init(Context context, String appName) {
        String logPath = null;
        SciLogCfg logCfg = new SciLogCfg();
        logCfg.fileCount = UpLogApi.getLogFileInfo().fileCount;
        logCfg.fileSize = UpLogApi.getLogFileInfo().fileSize;
        logCfg.fileName = UpLogApi.getLogFileInfo().fileName;
        logCfg.filePath = logPath;
        // The initNative result is only written to the debug log and is not returned, so callers
        // of init cannot see it.
        Log.d("ClientApi.init", "the result of sci_sys.init is "
                + SciSys.initNative(context, appName, logCfg, -1L));
    }

    public static boolean isVersionChanged() {

        return false;

    }

}
