/*
 * Switches log collection on or off in response to a broadcast. onReceive checks region, extras
 * and action, reads the integer "switch" extra, and queues enableLogCollect or disableLogCollect
 * on a one-thread executor. Each queued task runs configureLog. configureLog updates the shared
 * LogFileInfo, deletes leftover hrcs_*.log files in its directory, and then sets the SysApi log
 * level and encryption flag. Because configExecutor has a single thread, toggles are applied in
 * arrival order and never overlap.
 */
package com.hihonor.rcs.logcollect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.log.LogFileInfo;
import com.hihonor.rcs.system.SysApi;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

public class RcsLogCollectReceiver extends BroadcastReceiver {

    /**
     * The queue is unbounded, so once four threads are busy new tasks wait in the queue and the
     * pool never grows toward eight threads.
     */
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor
            (4, 8, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());

    /**
     * One thread serializes every configureLog call.
     */
    private static final ThreadPoolExecutor configExecutor = new ThreadPoolExecutor
            (1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());

    /**
     * Deletes only files directly in the given directory whose names start with "hrcs_" and end
     * with ".log". For example, "hrcs_a.log" is removed but "hrcs_a.log.bak" and "app.log" are
     * kept. Subdirectories are not searched, and a false result from delete is ignored.
     */
    public final void deleteLogFiles(String logFileDirPath) {
        if (logFileDirPath == null) {
            return;
        }
        File logFileDir = new File(logFileDirPath);
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // and an empty directory both do nothing.
        File[] leftLogFiles = logFileDir.listFiles();
        if (leftLogFiles != null && leftLogFiles.length > 0) {
            // A SecurityException ends the loop, so files after the one that threw are left in
            // place.
            try {
                for (File oldCacheFile : leftLogFiles) {
                    String oldCacheFileName = oldCacheFile.getName();
                    if (oldCacheFileName != null && oldCacheFileName.startsWith("hrcs_")
                            && oldCacheFileName.endsWith(".log")) {
                        oldCacheFile.delete();
                    }
                }
            } catch (SecurityException securityException) {
                RcsLog.logError("RcsLogCollectReceiver", "delete file error, SecurityException");
            }
        }
    }

    /**
     * Runs on a single background thread, so onReceive returns at once. Queued enable/disable
     * tasks run one at a time in the order they were received.
     */
    public final void enableLogCollect() {
        configExecutor.execute(new Runnable() {
            public void run() {
                configureLog(true);
            }
        });
    }

    public final void disableLogCollect() {
        configExecutor.execute(new Runnable() {
            public void run() {
                configureLog(false);
            }
        });
    }

    /**
     * Reads, changes and writes back the whole LogFileInfo, so this must not run alongside another
     * writer. That is why it is only reached through configExecutor.
     */
    public final void configureLog(boolean enable) {
        LogFileInfo logFileInfo = LogApi.getLogFileInfo();
        // closeCache is set to the same value as enable.
        logFileInfo.closeCache = enable;
        LogApi.setLogFileInfo(logFileInfo);
        // Old files are removed on both enable and disable, using the directory taken from the
        // freshly read info.
        deleteLogFiles(logFileInfo.fileDir);
        // enable true gives level 1 with encryption off; false gives level 0 with encryption on.
        SysApi.setLogLevel(enable ? 1 : 0);
        SysApi.setLogEncrypt(!enable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Outside the china profile the broadcast is ignored before the intent is even inspected.
        if (!CommonUtils.isChinaProfile()) {
            RcsLog.logInfoIfEnabled("RcsLogCollectReceiver", "not china region");
            return;
        }
        // An intent with no extras is rejected even if the action matches.
        if (intent == null || SafeInterfaceUtils.getIntentExtras(intent, null) == null) {
            RcsLog.logError("RcsLogCollectReceiver", "intent or extras is null");
            return;
        }
        String action = intent.getAction();
        RcsLog.logInfoIfEnabled("RcsLogCollectReceiver", "onReceive action = " + action);
        if ("com.hihonor.application.logCollect".equals(action)) {
            // A missing "switch" extra yields -1, which falls to the default branch and is logged
            // as unsupported.
            int operation = SafeInterfaceUtils.getIntentInt(intent, "switch", -1);
            RcsLog.logInfoIfEnabled("RcsLogCollectReceiver", "operation = " + operation);

            switch (operation) {
                case 1:
                    enableLogCollect();
                    break;
                case 0:
                    disableLogCollect();
                    break;
                default:
                    RcsLog.logError("RcsLogCollectReceiver", "not supported operation: " +
                            operation);
                    break;
            }
        } else {
            RcsLog.logInfoIfEnabled("RcsLogCollectReceiver", "action not care");
        }
    }

}
