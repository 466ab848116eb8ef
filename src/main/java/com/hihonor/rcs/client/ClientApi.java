/*
 * Static entry point to the native SciSys SDK and to a few settings kept in the "setting_config"
 * preferences. initiateApi starts SAThread, which creates the shared handler, builds the log
 * configuration from UpLogApi, runs SciSys.initNative with one retry, and only on success stores
 * the context, sets bInitFlag, initializes DbManager and starts memory-info printing. The
 * preference helpers read or write through that stored context, so before a successful initiateApi
 * they log and return a fixed value or do nothing. isTipsVersionChanged compares the stored tips
 * version with a fixed one part by part.
 */
package com.hihonor.rcs.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.uplog.UpLogApi;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLogCfg;
import com.hihonor.sci.SciSys;

import java.io.File;
import java.util.regex.PatternSyntaxException;

import rcs.db.DbManager;

/**
 * The client interface class.
 */
public class ClientApi {
    private static final String TIPS_VERSION_REGULAR_EXPRESSION =
            "\\d{1}[.]\\d{1,2}[.]\\d{1,2}[.]\\d{1,5}[-]\\d{8}";
    private static final String TAG = "ClientApi";
    /**
     * Assigned on SAThread once its looper is prepared, so it is null until that thread has run
     * that far.
     */
    private static Handler mSAHandler;
    /**
     * Set only after a successful initNative; makes later initiateApi calls return at once.
     */
    private static boolean bInitFlag = false;

    /**
     * Assigned only on successful init; every preference helper checks it for null.
     */
    private static Context mContext = null;

    /**
     * SAThread thread.
     */
    public static class SAThread extends Thread {
        private SAThread() {
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is built, because new Handler() binds to
            // the calling thread's looper; loop then blocks, running messages posted to
            // mSAHandler.
            this.setName("SAThread");
            Looper.prepare();
            setMSAHandler();
            Looper.loop();
        }
    }

    private static boolean checkVersionStyle(String version) {
        boolean result = false;
        if (version == null) {
            return false;
        }

        try {
            // String.matches requires the entire string to fit the pattern; null input was already
            // answered with false.
            result = version.matches(TIPS_VERSION_REGULAR_EXPRESSION);
        } catch (PatternSyntaxException e) {
            SciLog.e(TAG, "checkVersionStyle() failed." + "PatternSyntaxException error msg : " + e.getMessage(), e);
        } catch (NullPointerException e) {
            SciLog.e(TAG, "checkVersionStyle() failed." + "NullPointerException error msg : " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * close sdk.
     */
    public static void closeApi() {
        SysApi.KeepAlive.stopKeepAlive(mContext);
        SciSys.destory();
    }

    /**
     * Compare version.
     *
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     * @return boolean
     */
    private static boolean compareVersion(String oldVersion, String newVersion) {
        SciLog.i(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        if (oldVersion == null || oldVersion.length() <= 0
                || newVersion == null || newVersion.length() <= 0) {
            return false;
        }
        if (!checkVersionStyle(oldVersion) || !checkVersionStyle(newVersion)) {
            return false;
        }
        // compare only the dotted part before the '-' suffix
        String xVersion = oldVersion.substring(0, oldVersion.indexOf('-'));
        String yVersion = newVersion.substring(0, newVersion.indexOf('-'));
        // The dot is escaped because split takes a regular expression.
        String[] aOldVer = xVersion.split("\\.");
        String[] aNewVer = yVersion.split("\\.");
        // Both arrays have four parts after the pattern check, so indexing aNewVer by the old
        // length stays in range.
        for (int i = 0, j = aOldVer.length; i < j; i++) {
            try {
                if (Integer.parseInt(aNewVer[i]) > Integer.parseInt(aOldVer[i])) {
                    return true;
                } else if (Integer.parseInt(aNewVer[i]) < Integer.parseInt(aOldVer[i])) {
                    return false;
                }
            } catch (NumberFormatException e) {
                SciLog.e(TAG, "compareVersion(): " + "NumberFormatException: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * boolean.
     *
     * @return boolean.
     */
    public static boolean getInitFlag() {
        return bInitFlag;
    }

    /**
     * get lib path.
     *
     * @return lib path.
     */
    public static String getLibPath() {
        return SciSys.getLibPath();
    }

    /**
     * get handler.
     *
     * @return handler.
     */
    public static Handler getMSAHandler() {
        return mSAHandler;
    }

    /**
     * sdk build time.
     *
     * @return sdk build time.
     */
    public static String getSDKBuildTime() {
        return SciSys.getBuildTime();
    }

    /**
     * sdk version.
     *
     * @return sdk version.
     */
    public static String getSDKVersion() {
        return SciSys.getVersion();
    }

    /**
     * inital api.
     *
     * @param context context
     * @param key     key
     */
    public static void initiateApi(Context context, String key) {
        if (bInitFlag) {
            Log.d("SA", "initiateApi has been initial.");
            return;
        }

        SAThread thread = new SAThread();
        thread.start();
        SciLogCfg logCfg = new SciLogCfg();
        logCfg.fileCount = UpLogApi.getLogFileInfo().fileCount;
        logCfg.fileSize = UpLogApi.getLogFileInfo().fileSize;
        logCfg.fileName = UpLogApi.getLogFileInfo().fileName;
        String tempDir = UpLogApi.getLogFileInfo().fileDir;
        // An empty or null configured directory becomes a null filePath.
        logCfg.filePath = TextUtils.isEmpty(tempDir) ? null : tempDir;
        logCfg.closeCache = UpLogApi.getLogFileInfo().closeCache;
        SciLog.d(TAG, "ClentApi initiateApi filePath = " + logCfg.filePath + ";logCfg.fileCount = " + logCfg.fileCount
                + ";logCfg.fileSize = " + logCfg.fileSize + ";logCfg.fileName = " + logCfg.fileName
                + ";logCfg.closeCache = " + logCfg.closeCache + "tempDir" + tempDir);
        String logSDPath = null;
        // With no configured directory, an "hrslog" directory is created under the SD card root; a
        // mkdir failure is only logged and setup continues.
        if (TextUtils.isEmpty(tempDir)) {
            SciLog.d(TAG, "ClentApi new file logSDPath");
            logSDPath = SysApi.FileUtils.getSDCardRoot() + "hrslog";
            File file = new File(logSDPath);
            if (!file.exists() && !file.mkdir()) {
                SciLog.e(TAG, "initiateApi() failed." + "Exception error msg : logSDPath.mkdir() failed");
            }
        }
        int nRet = SciSys.initNative(context, key, logCfg, -1L);
        SciLog.d(TAG, "ClentApi initiateApi result = " + nRet);
        // A nonzero result triggers one teardown and a second initNative. If the second call also
        // fails, setup stops and the init flag stays false so a later call can try again.
        if (nRet != 0) {
            SciLog.e(TAG, "ClentApi initiateApi failed, try again");
            SciSys.destory();
            nRet = SciSys.initNative(context, key, logCfg, -1L);
            if (nRet != 0) {
                SciLog.e(TAG, "ClentApi initiateApi retry failed, result = " + nRet);
                return;
            }
        }

        // Context and flag are assigned only here, so after a failed init the preference helpers
        // stay inert and a later call starts over.
        mContext = context;
        bInitFlag = true;

        DbManager.initialize(context);

        SciLog.d(TAG, "KeepAlive.startKeepAlive");
        SysInfoUtil.startPrintSysMemInfo();
    }

    /**
     * boolean.
     *
     * @return boolean.
     */
    public static boolean isAutoCreateAccount() {
        return SciCfg.getIsRCSEA();
    }

    /**
     * judge shortcut exits.
     *
     * @return boolean.
     */
    public static boolean isExistShortCut() {
        // Without a context the shortcut is reported as existing; otherwise the stored flag is
        // used, defaulting to false.
        if (null == mContext) {
            SciLog.d(TAG, "isExistShortCut(), mContext = null failed.");
            return true;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_create_short_cut", false);
    }

    /**
     * judge tip version changed.
     *
     * @return boolean.
     */
    public static boolean isTipsVersionChanged() {
        if (null == mContext) {
            SciLog.d(TAG, "getTipsVersionChanged(), mContext = null failed.");
            return false;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        String oldVersion = prefs.getString("tips_version_key", "0.0.0.0-02230000");
        // Stays true until saveCurTipVersion stores a version equal to or above the fixed one.
        return compareVersion(oldVersion, "1.2.88.12-02230000");
    }

    /**
     * boolean.
     *
     * @return boolean.
     */
    public static boolean isVersionChanged() {
        SciLog.d("SA", "isVersionChanged = %b", Boolean.valueOf(SciSys.isVersionChanged()));
        return SciSys.isVersionChanged();
    }

    /**
     * save cur tip versions.
     *
     * @param version version.
     */
    public static void saveCurTipVersion(String version) {
        if (null == mContext) {
            SciLog.d(TAG, "saveCurTipVersion(), mContext = null failed.");
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        // commit writes synchronously; the same key is read by isTipsVersionChanged.
        prefs.edit().putString("tips_version_key", version).commit();
    }

    /**
     * set lib path.
     *
     * @param path path.
     */
    public static void setLibPath(String path) {
        SciSys.setLibPath(path);
    }

    /**
     * set handler.
     */
    private static void setMSAHandler() {
        // The no-argument Handler binds to the current thread's looper; this runs only from
        // SAThread.run after Looper.prepare.
        mSAHandler = new Handler();
    }

    /**
     * set shortcut flag.
     *
     * @param value value.
     */
    public static void setShortCutFlag(boolean value) {
        if (null == mContext) {
            SciLog.e(TAG, "setShortCutKey(), mContext = null failed.");
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        // Same key that isExistShortCut reads.
        prefs.edit().putBoolean("key_create_short_cut", value).commit();
    }

}
