/*
 * Manages the engine's rolling log files and sends them for upload. The native layer calls back
 * through sciUplogCb, which initialApi registers. A closed log file is converted by
 * fixupXLogFileNative into an "En_"-prefixed copy in the current log directory, on a worker
 * thread. The upload methods first copy the latest logs, then pick the newest converted files up
 * to a byte budget and add config and crash files. They zip all of it into log.zip and pass it to
 * uploadNative, with a URL taken from preferences or from native. All state is static and shared:
 * mContext must be set by initialApi before any broadcast, and the file-moving methods lock on the
 * class.
 */
package com.hihonor.rcs.uplog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.client.ClientApi;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.log.LogFileInfo;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLogCfg;
import com.hihonor.sci.SciSys;
import com.hihonor.sci.SciUplog;
import com.hihonor.sci.SciUplogCb;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static facade only; every public entry point and the native callback work on the class-level
 * fields below.
 */
public class UpLogApi {
    static private final String TAG = "UpLogApi";
    /**
     * Result codes sent back to native via notifyUploadLogResult; RESULT_SUCCESS and
     * UPLOAD_SUCCESS share 900, and handlerResult compares incoming results against
     * UPLOAD_SUCCESS.
     */
    public static final int RESULT_SUCCESS = 900;
    public static final int RESULT_USERCANCELED = 902;
    public static final int RESULT_FAILED = 952;
    public static final int UPLOAD_SUCCESS = 900;
    public static final int UPLOAD_FAILED_FILE_DISEXIST = -1;
    public static final int UPLOAD_FAILED_TIME_OUT = -2;
    public static final int UPLOAD_FAILED_HTTP_FAILED = -3;

    private static final String binPath = "/system/bin/";
    private static final String DNS = "DNS:";
    private static final String DNS_ALTERNATE = "Alternate DNS:";
    private static final String GATEWAY = "Gateway:";
    private static final String PORT_TABLE = "Port Table:";
    private static final String ROUTE_TABLE = "Route Table:";
    private static final String OPERATION_SYSTEM_INFORMATION = "****************** Operation System Information ******************";
    private static final String CPU_INFO = "The Following Is CPU Information:";
    private static final String MEMORY_SIZE = "Memory Size:";
    private static final String OPERATION_SYSTEM_NAME = "Operation System Name:";
    private static final String RCS_INFORMATION = "************************ RCS Information ************************";
    private static final String RCS_VERSION = "RCS Version:";
    private static final String HARDWARE_MODEL = "************************* Hardware Model *************************";
    private static final String HARDWARE_MODEL_NAME = "Hardware Model Name:";

    private static final String SCREEN_RESOLUTION = "*********************** Screen Resolution ***********************";
    private static final String SCREEN_RESOLUTION_SIZE = "Screen Resolution Size:";
    private static final String NETWORK_INFORMATION = "********************** Network Information **********************";
    private static final String NETWORK_TYPE = "Network type:";
    private static final String IP_ADDRESS = "IP Address:";
    private static final String MAC_ADDRESS = "MAC Address:";

    /**
     * Name markers matched with contains/endsWith: "En_" marks converted logs, and "log" has no
     * dot, so any name ending in those letters counts as a log.
     */
    private static final String COMPRESS_PREFIX = "En_";
    private static final String QOE_SUFFIX = ".csv";
    private static final String HMELOG_PREFIX = "HME_";
    private static final String COMPRESS_SUFFIX_NAME_ZIP = "zip";
    private static final String COMPRESS_SUFFIX = "log";

    /**
    * Preference key of the saved log upload url.
    */
    private static final String UPLOAD_LOG_URL_TAG = "upload_log_url_tag";

    /**
    * Preference key of the crash flag, cleared after a successful upload.
    */
    public static final String CRASH_TAG = "crash_tag";

    /**
     * Log settings returned by getLogFileInfo; defaults are 512000 bytes per file and 40 files,
     * and an empty mFilePath means the native current log path is used.
     */
    private static long mFileSize = 512000;
    private static long mFileCount = 40;
    private static String mFileName = "hrcs.log";
    private static String mFilePath = "";
    /**
     * Gates startCopyLogFile; when false, closed files stay unconverted in the work directory
     * until copyLastLog runs.
     */
    private static boolean mCopyLog = true;
    private static boolean mCloseCache = false;

    /**
     * Define the broadcast carrying log error codes from engine.
     */
    private static final String EVENT_UPLOAD_LOG_ERROR_CODE = "com.hihonor.rcs.log.LOG_ERRORCODE";
    /**
     * Extra keys of the error-code broadcast sent from sciUplogCbLogErrorCode.
     */
    private static final String PARAM_LOG_ERRORCODE_CODE = "log_errorcode_code";
    private static final String PARAM_LOG_ERRORCODE_TIME = "log_errorcode_time";
    private static final String PARAM_LOG_ERRORCODE_DESC = "log_errorcode_desc";

    /**
     * The first three names are appended to "/data/data/<package>"; the crash report names are
     * concatenated directly onto getCurrentLogPath() with no separator.
     */
    private static final String paramPlistFileName = "/conf/param.plist";
    private static final String provisionsFileName = "/provisions.xml";
    private static final String provisionFileName = "/provision.xml";
    private static final String crashLogFileName = "crashreport.txt";
    private static final String sdkCrashLogFileNmae = "SDKCrashreport.txt";

    /**
     * Null until initialApi; the preference helpers return early without it, but the broadcast
     * calls pass it straight to LocalBroadcastManager.
     */
    private static Context mContext = null;

    /**
     * Selects converted, zip, .csv and "HME_" files, newest first, until the byte budget is
     * passed; the output archives log.zip and qoe.zip are skipped so an old archive is not packed
     * again. Returns null only for null input; an exception returns whatever was collected so far.
     */
    private static List<String> checkFileSize(List<String> allFile, int fileMaxSize) {
        SciLog.d(TAG, " checkFileSize() start!, fileMaxSize = " + fileMaxSize);
        if(allFile == null) {
            return null;
        }

        SciLog.d(TAG, "checkFileSize(), cur files are : " + allFile);

        List<String> res = new ArrayList<String>();
        int totalSize = 0;

        try {
            Map<String, Long> fileList = new TreeMap<String, Long>();
            for (String fileName : allFile) {
                if ((!fileName.contains(COMPRESS_PREFIX) && !fileName.contains(COMPRESS_SUFFIX_NAME_ZIP)
                        && !fileName.contains(QOE_SUFFIX) && !fileName.contains(HMELOG_PREFIX))
                        || fileName.equals(getZipPath()) || fileName.equals(getQoeZipPath())) {
                    continue;
                }
                // The TreeMap keys drop duplicate paths, and the negated time makes an ascending
                // sort put the newest first: times 100 and 200 become -100 and -200, so the file
                // modified at 200 comes first.
                fileList.put(fileName, (new File(fileName).lastModified() * -1));
            }
            List<Map.Entry<String, Long>> sortedList = new ArrayList<Map.Entry<String, Long>>(fileList.entrySet());
            Collections.sort(sortedList, new Comparator<Map.Entry<String, Long>>() {
                @Override
                public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                    // Null entries are ordered as greater, which only affects the sort order.
                    if ((o1 == null) || (o2 == null)) {
                        LogApi.d(TAG, "loglist: param is null,ascending order.");
                        return 1;
                    }
                    return o1.getValue().compareTo(o2.getValue());
                }
            });

            for (final Map.Entry<String, Long> entry : sortedList) {
                String fileName = entry.getKey();
                File file = new File(fileName);
                // The limit is checked before adding, so the file that crosses the budget is still
                // included: with a budget of 1000 and sizes 600, 500, 300, 600 and 500 are taken
                // (1100) and 300 is dropped.
                if (totalSize > fileMaxSize) {
                    break;
                }
                totalSize += file.length();
                res.add(fileName);
            }
            SciLog.d(TAG, " checkFileSize() end! result files are : " + res);
            return res;
        } catch (Exception e) {
            SciLog.e(TAG, "checkFileSize() failed! error message : " + e.getMessage());
        }
        return res;
    }

    /**
     * Tidies the work log directory after a file is closed, and only when it holds more than one
     * entry. When the current log path differs from the work path, converted, .txt and zip files
     * are moved there. Plain .log files modified before logFullTime are converted and deleted.
     */
    private static void checkOtherFile(long logFullTime) {
        SciLog.d(TAG, "checkOtherFile() start! modifyTime = " + logFullTime);
        List<String> otherFiles = SysApi.FileUtils.getListFiles(getLogPathInWorkPath(), "", true);
        if (null != otherFiles && otherFiles.size() > 1) {
            String path = getCurrentLogPath();
            boolean isSingleZipPath = path.equals(getLogPathInWorkPath());
            for (String file : otherFiles) {
                if (!isSingleZipPath &&
                        (file.contains(COMPRESS_PREFIX) || file.endsWith(".txt") || file.endsWith(COMPRESS_SUFFIX_NAME_ZIP))) {
                    moveFile2ZipPath(file, path, true);
                } else if ((!file.contains(COMPRESS_PREFIX)) && file.endsWith(COMPRESS_SUFFIX)) {
                    File others = new File(file);
                    long date = others.lastModified();
                    // Files modified at or after the closed file's time are left in place.
                    if (date < logFullTime) {
                        copyLog2ZipPath(file, true);
                    }
                }
            }
        }
    }

    /**
     * The modification time is read before conversion because copyLog2ZipPath deletes the source,
     * after which File.lastModified would return 0.
     */
    synchronized private static void copyFilledLog(String fileName) {
        File logFile = new File(fileName);
        long modifyTime = logFile.lastModified();
        copyLog2ZipPath(fileName, true);
        checkOtherFile(modifyTime);

    }

    /**
     * Asks native to flush buffered log data, then converts each plain log into the current log
     * path and keeps the source. A flush failure is only logged. Other files are moved only when
     * an SD card is present, and .csv files are never moved here.
     */
    synchronized public static void copyLastLog() {
        SciLog.d(TAG, "----------------------------------------");
        int res = SciUplog.getFlushLog();
        if(res != 0) {
            SciLog.d(TAG, "getFlushLog() failed.");
        }

        List<String> logFiles = SysApi.FileUtils.getListFiles(getLogPathInWorkPath(), null, true);
        if (null == logFiles || logFiles.size() <= 0) {
            return;
        }
        String dir = getCurrentLogPath();
        for (String file : logFiles) {
            if (!file.contains(COMPRESS_PREFIX) && file.endsWith(COMPRESS_SUFFIX)) {
                copyLog2ZipPath(file, false);
            } else {
                if (!SysApi.FileUtils.isExistSDCard()) {
                    continue;
                }
                if(!file.contains(QOE_SUFFIX)) {
                    moveFile2ZipPath(file, dir, true);
                }
            }
        }
    }

    /**
     * Copies every QoE file into the current QoE directory; the sources are kept because isRemove
     * is false.
     */
    synchronized public static void copyLastQoeFile() {
        List<String> qoeFiles = SysApi.FileUtils.getListFiles(getQoePathInWorkPath(), null, true);
        if (null == qoeFiles || qoeFiles.size() <= 0) {
            return;
        }
        String targetQoePath = getCurQoePath();
        for (String file : qoeFiles) {
            moveFile2ZipPath(file, targetQoePath, false);
        }
    }

    /**
     * Writes a converted copy of one raw log into the current log path and optionally deletes the
     * raw file. Empty paths, already-converted logs, and zip, .txt and .csv files are ignored.
     */
    synchronized private static void copyLog2ZipPath(String logFile, boolean isRemove) {
        SciLog.d(TAG, "copyLogToCurPath() start! filePath = " + logFile + " ,isDelete = " + isRemove);
        if (TextUtils.isEmpty(logFile) || (logFile.contains(COMPRESS_PREFIX)
                && logFile.endsWith(COMPRESS_SUFFIX)) || logFile.endsWith(COMPRESS_SUFFIX_NAME_ZIP)
                || logFile.endsWith(".txt") || logFile.endsWith(".csv")) {
            return;
        }

        try {
            File file = null;
            File zipDir = null;
            File logZipFile = null;
            // Name after the last "/"; a path without "/" is used whole because lastIndexOf
            // returns -1.
            String fileName = logFile.substring(logFile.lastIndexOf("/") + 1, logFile.length());

            file = new File(logFile);

            // Keeps everything up to and including the last dot: "hrcs.log" becomes "hrcs." and
            // then "En_hrcs.log". A name without a dot yields "" and so "En_log".
            String logZipName = fileName.substring(0, fileName.lastIndexOf(".") + 1);
            logZipName = COMPRESS_PREFIX + logZipName + COMPRESS_SUFFIX;
            String dir = getCurrentLogPath();

            zipDir = SysApi.FileUtils.createFile(dir + File.separator + logZipName);
            // If the target cannot be created, the method returns before conversion and the source
            // file is kept.
            if (zipDir == null) {
                return;
            }
            logZipFile = zipDir;

            int res = SciUplog.fixupXLogFileNative(logFile, logZipFile.getPath());
            if (res != 0) {
                SciLog.d(TAG, "fixupXLogFile() failed. result = " + res);
            }

            // Deletion does not depend on the native conversion result; a nonzero result is only
            // logged.
            if (isRemove && file.exists()) {
                if (!file.delete()) {
                    SciLog.e(TAG, "copyLog2ZipPath delete failed");
                }
            }
        } catch (Exception e) {
            SciLog.e(TAG, "copyLogToCurPath() failed! error message : " + e.getMessage());
        }
    }

    /**
    * Get the log upload address from the native layer.
    * @param res upload log address.
    * @return success result code if get successfully.
    */
    private static int getAutoLogUploadUrl(String[] res) {
        // getLogUrl treats a return of 0 as success and then reads the address from res[0].
        return SciUplog.getUrlNative(res);
    }

    private static String getCurQoePath() {
        return SciSys.getCurLogQoePath();
    }

    public static String getCurrentLogPath() {
        // A non-empty mFilePath, set through setCurrentLogPath or setLogFileInfo, overrides the
        // native current log path.
        return TextUtils.isEmpty(mFilePath) ? SciSys.getCurLogPath() : mFilePath;
    }

    public static String getHmeLogPath() {
        return SciUplog.getHmeLogPath();
    }

    /**
     * Builds the native log configuration from the stored settings and turns the file name into a
     * full path. With a directory, "/sdcard/rcs" and "hrcs.log" give "/sdcard/rcs/hrcs.log".
     * Without one, the name is appended directly to the native current log path. The target
     * directory is created in both cases.
     */
    private static SciLogCfg getLogCfgInfo() {
        LogFileInfo logInfo = getLogFileInfo();
        SciLogCfg infoTmp = new SciLogCfg();
        infoTmp.fileCount = logInfo.fileCount;
        infoTmp.fileSize = logInfo.fileSize;
        infoTmp.fileName = logInfo.fileName;
        infoTmp.filePath = logInfo.fileDir;
        infoTmp.closeCache = logInfo.closeCache;
        if (!TextUtils.isEmpty(infoTmp.fileName) && TextUtils.isEmpty(infoTmp.filePath)) {
            String logPath = SciSys.getCurLogPath();
            FileUtils.createDir(logPath);
            infoTmp.fileName = logPath + infoTmp.fileName;
        } else if (!TextUtils.isEmpty(infoTmp.fileName) && !TextUtils.isEmpty(infoTmp.filePath)) {
            FileUtils.createDir(infoTmp.filePath);
            infoTmp.fileName = infoTmp.filePath + "/" + infoTmp.fileName;
        }
        return infoTmp;
    }

    /**
     * Returns a new snapshot object on each call, so changing it has no effect until it is passed
     * to setLogFileInfo.
     */
    public static LogFileInfo getLogFileInfo() {
        LogFileInfo info = new LogFileInfo();
        info.fileCount = mFileCount;
        info.fileSize = mFileSize;
        info.fileDir = mFilePath;
        info.fileName = mFileName;
        info.closeCache = mCloseCache;
        return info;
    }

    public static String getLogPathInSDCard() {
        return SciSys.getLogPathInSDCard();
    }

    public static String getLogPathInWorkPath() {
        return SciSys.getLogPathInWorkPath();
    }

    /**
     * A URL saved in preferences takes priority over the native one. Returns null without a
     * context, and "" when neither source supplies a value.
     */
    private String getLogUrl() {
        if (mContext == null) {
            return null;
        }
        String url = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE)
                .getString(UPLOAD_LOG_URL_TAG, "");
        if (TextUtils.isEmpty(url)) {
            String[] urlStr = new String[1];
            if (getAutoLogUploadUrl(urlStr) == 0) {
                url = urlStr[0];
            }
        }
        return url;
    }

    private static String getQoePathInWorkPath() {
        return SciSys.getLogQoePathInWorkPath();
    }

    /**
     * Fixed archive names, concatenated onto the current directories without a separator;
     * checkFileSize excludes the first two by exact path.
     */
    private static String getQoeZipPath() {
        return getCurQoePath() + "qoe.zip";
    }

    private static String getTMPZipPath() {
        return getCurrentLogPath() + "addtion.zip";
    }

    private static String getZipPath() {
        return getCurrentLogPath() + "log.zip";
    }

    /**
     * Runs on the native result callback. Both archives are deleted whatever the result. Failure
     * is reported back as RESULT_FAILED. On success the saved URL is removed (putString with null
     * removes the key) and the crash flag is cleared, provided a context exists.
     */
    private static void handlerResult(final int result) {

        SysApi.FileUtils.deleteFile(getZipPath());
        SysApi.FileUtils.deleteFile(getTMPZipPath());

        if (result != UPLOAD_SUCCESS) {
            notifyUploadLogResult(UpLogApi.RESULT_FAILED);
        } else {
            if (mContext == null) {
                return;
            }
            SharedPreferences sp = mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
            sp.edit().putString(UPLOAD_LOG_URL_TAG, null).commit();
            sp.edit().putBoolean(CRASH_TAG, false).commit();
        }
    }

    /**
     * Initialize logging system
     */
    public static void initialApi(Context context) {
        // Must run before any upload or callback, because the broadcasts depend on this context.
        mContext = context;
        SciUplogCb.setCallback(sciUplogCb);
    }

    public static boolean isNeedCopyLog() {
        return mCopyLog;
    }

    /**
     * Packs the given paths into one zip through SysApi.FileUtils.zipFiles. An empty list creates
     * no archive, which the extraPath variant relies on when it checks whether addtion.zip exists.
     */
    private void logZipFiles(List<String> files, String zipFileName) {
        File zipFile = null;
        zipFile = new File(zipFileName);
        if (files.size() == 0) {
            return;
        }
        ArrayList<File> zipList = new ArrayList<File>();
        for (int i = 0; i < files.size(); i++) {
            zipList.add(new File(files.get(i)));
        }
        Object[] sss = zipList.toArray();
        File[] s = new File[sss.length];
        for (int i = 0; i < sss.length; i++) {
            s[i] = (File) sss[i];
            Log.e("km", "sss[i]" + s[i]);
        }
        SysApi.FileUtils.zipFiles(s, zipFile);
    }

    /**
     * Copies a file to dest + name, with no separator added, and deletes the source when isRemove
     * is set. A missing source does nothing.
     */
    private static void moveFile2ZipPath(String filePath, String dest, boolean isRemove) {
        SciLog.d(TAG, " moveFile2ZipPath() start! file is " + filePath);
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        File file = new File(filePath);
        if (!file.exists()) {
            SciLog.d(TAG, " copyZip2CurPath() failed! file : " + filePath + " not exist!");
            return;
        }
        File zipDir = null;
        String zipPath = dest + fileName;
        zipDir = new File(zipPath);
        // When the target is newer, the source is deleted even if isRemove is false and nothing is
        // copied: a target at time 200 and a source at time 100 leave only the target.
        if (zipDir.exists() && zipDir.lastModified() > file.lastModified()) {
            if (!file.delete()) {
                LogApi.e(TAG, "moveFile2ZipPath delete failed");
            }
            return;
        }
        SysApi.FileUtils.copyfile(file, zipDir, true);
        if (isRemove && !file.delete()) {
            LogApi.e(TAG, "moveFile2ZipPath delete2 failed");
        }
        SciLog.d(TAG, " moveFile2ZipPath() end!");
    }

    private static int notifyUploadLogResult(int result) {
        // Reports a result code to the native layer and returns its status unchanged.
        return SciUplog.resultNative(result);
    }

    /**
     * Prepares log.zip for uploadLog(int). It flushes and copies the latest logs first so the
     * newest data is listed. It then applies the size budget and adds config and crash files
     * outside that budget. Finally it replaces any old archive. A null context stops it before the
     * archive is rebuilt.
     */
    private void readyUploadInfo(int fileMaxSize) {
        SciLog.d(TAG, "readyUploadInfo() start!, maxSize = " + fileMaxSize);

        copyLastLog();

        List<String> allFile = SysApi.FileUtils.getListFiles(getCurrentLogPath(), null, true);
        if (allFile == null) {
            SciLog.d(TAG, "readyUploadInfo(), allFile is null, upload failed!");
            return;
        }

        List<String> uploadFile = checkFileSize(allFile, fileMaxSize);

        if (mContext == null) {
            SciLog.d(TAG, "readyUploadInfo(), mContext is null, upload failed!");
            return;
        }
        // The app's private data directory, built from the package name.
        String dataPoint = "/data/data/" + mContext.getApplicationContext().getPackageName();

        if (SysApi.FileUtils.isFileExist(dataPoint + provisionsFileName)) {
            uploadFile.add(dataPoint + provisionsFileName);
        }

        if (SysApi.FileUtils.isFileExist(dataPoint + provisionFileName)) {
            uploadFile.add(dataPoint + provisionFileName);
        }

        if (SysApi.FileUtils.isFileExist(dataPoint + paramPlistFileName)) {
            uploadFile.add(dataPoint + paramPlistFileName);
        }


        if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + crashLogFileName)) {
            uploadFile.add(getCurrentLogPath() + crashLogFileName);
        }

        if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + sdkCrashLogFileNmae)) {
            uploadFile.add(getCurrentLogPath() + sdkCrashLogFileNmae);
        }

        if (SysApi.FileUtils.isFileExist(getZipPath())) {
            SysApi.FileUtils.deleteFile(getZipPath());
        }

        logZipFiles(uploadFile, getZipPath());

        SciLog.d(TAG, "readyUploadInfo() end!");

    }

    private static void saveUrl(String url) {
        // Stores the URL synchronously with commit so getLogUrl can read it during a later upload.
        if (mContext == null) {
            SciLog.e(TAG, "mContext == null");
            return ;
        }
        mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE)
                .edit().putString(UPLOAD_LOG_URL_TAG, url).commit();
    }

    public static void setCurrentLogPath(String path) {
        mFilePath = path;
    }

    public static void setHmeLogPath(String path) {
        SciUplog.setHmeLogPathNative(path);
    }

    public static int setLogFileCount(int fileCount) {
        // A count below 2 is rejected with 1 without calling native; mFileCount is not updated
        // here in either case.
        if (fileCount < 2) {
            return 1;
        }
        return SciUplog.setLogFileCountNative(fileCount);
    }

    /**
     * Only positive counts and sizes and non-empty directories and names replace the stored
     * values. closeCache is always replaced. With fileCount 0 and fileSize 1024, the count stays
     * 40 and the size becomes 1024. The new config is pushed to native only once the client is
     * initialised.
     */
    public static void setLogFileInfo(LogFileInfo info) {
        if (info == null) {
            return;
        }
        if (info.fileCount > 0) {
            mFileCount = info.fileCount;
        }
        if (info.fileSize > 0) {
            mFileSize = info.fileSize;
        }
        if (!TextUtils.isEmpty(info.fileDir)) {
            mFilePath = info.fileDir;
        }
        if (!TextUtils.isEmpty(info.fileName)) {
            mFileName = info.fileName;
        }
        mCloseCache = info.closeCache;

        if (ClientApi.getInitFlag()) {
            SciUplog.setLogFileInfoNative(getLogCfgInfo());
        }
    }

    public static int setLogNtyErrCode(boolean enable) {
        return SciUplog.setLogNtyErrCodeNative(enable);
    }

    public static void setNeedCopyLog(boolean isNeedCopyLog) {
        mCopyLog = isNeedCopyLog;
    }

    /**
     * Each closed file gets its own thread. copyFilledLog is synchronized on the class, so these
     * threads run one at a time and never alongside copyLastLog or the other locked file moves.
     */
    private static void startCopyLogFile(final String logFileName) {
        SciLog.d(TAG, "startCopyLogFile check isNeedCopyLog() = " + isNeedCopyLog());
        if (isNeedCopyLog()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UpLogApi.copyFilledLog(logFileName);
                }
            }).start();
        }
    }

    /**
     * Saves the URL before broadcasting, so a receiver that starts uploadLog finds it through
     * getLogUrl.
     */
    private static void startUpLoadLogBroadcast(String logUrl) {
        Intent intent = new Intent("com.hihonor.rcs.log.UPLOAD_REQUEST");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SciLog.logNty(TAG, "EVENT_LOG_UPLOAD_REQUEST: logUrl:" + logUrl);
        saveUrl(logUrl);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Builds log.zip, then uploads it to getLogUrl(). A nonzero return from uploadNative is
     * broadcast at once as UPLOAD_RESULT with value 1; the callback's result broadcast uses the
     * same action and extra.
     */
    public int uploadLog(int maxSize) {
        SciLog.d(TAG, "====================Start upload log========================");
        readyUploadInfo(maxSize);

        int ret = SciUplog.uploadNative(getLogUrl(), getZipPath());
        if (ret != 0) {
            SciLog.d(TAG, "SciUplog.uploadNative return failed");
            Intent rIntent = new Intent("com.hihonor.rcs.log.UPLOAD_RESULT");
            rIntent.putExtra("upload_result", 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(rIntent);
        }
        SciLog.d(TAG, "====================End upload log========================");
        return ret;
    }

    /**
     * QoE upload: copies the QoE files, applies the same size filter as logs, zips them into
     * qoe.zip and uploads them. Returns 1 if the QoE directory cannot be listed.
     */
    public int uploadLogQoe(int maxSize) {
        SciLog.d(TAG, "====================Start upload QoE========================");

        copyLastQoeFile();

        List<String> allFile = SysApi.FileUtils.getListFiles(getCurQoePath(), null, true);
        if (allFile == null) {
            SciLog.d(TAG, "uploadLogQoE(), allFile is null, upload failed!");
            return 1;
        }

        List<String> uploadFile = checkFileSize(allFile, maxSize);

        if (SysApi.FileUtils.isFileExist(getQoeZipPath())) {
            SysApi.FileUtils.deleteFile(getQoeZipPath());
        }

        logZipFiles(uploadFile, getQoeZipPath());

        int ret = SciUplog.uploadNative(getLogUrl(), getQoeZipPath());
        if (ret != 0) {
            SciLog.d(TAG, "SciUplog.uploadNative QoE return failed");
            Intent rIntent = new Intent("com.hihonor.rcs.log.UPLOAD_RESULT");
            rIntent.putExtra("upload_result", 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(rIntent);
        }
        SciLog.d(TAG, "====================End upload QoE========================");
        return ret;
    }

    /**
     * Same as uploadLog(int), except the archive also contains a nested zip of the files under
     * extraPath.
     */
    public int uploadLog(int maxSize, String extraPath) {
        SciLog.d(TAG, "====================Start upload log========================");
        readyUploadInfo(maxSize, extraPath);

        int ret = SciUplog.uploadNative(getLogUrl(), getZipPath());
        if (ret != 0) {
            SciLog.d(TAG, "SciUplog.uploadNative return failed");
            Intent rIntent = new Intent("com.hihonor.rcs.log.UPLOAD_RESULT");
            rIntent.putExtra("upload_result", 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(rIntent);
        }
        SciLog.d(TAG, "====================End upload log========================");
        return ret;
    }

    /**
     * Unlike readyUploadInfo(int), both archives are removed first, before the context check. The
     * extra files are packed into addtion.zip, which is then nested inside log.zip.
     */
    private void readyUploadInfo(int fileMaxSize, String extraPath) {
        SciLog.d(TAG, "readyUploadInfo with extra start!, maxSize = " + fileMaxSize);

        if (SysApi.FileUtils.isFileExist(getZipPath())) {
            SysApi.FileUtils.deleteFile(getZipPath());
        }

        if (SysApi.FileUtils.isFileExist(getTMPZipPath())) {
            SysApi.FileUtils.deleteFile(getTMPZipPath());
        }

        copyLastLog();

        List<String> allFile = SysApi.FileUtils.getListFiles(getCurrentLogPath(), null, true);
        if (allFile == null) {
            SciLog.d(TAG, "readyUploadInfo(), allFile is null, upload failed!");
            return;
        }

        List<String> uploadFile = checkFileSize(allFile, fileMaxSize);

        if (mContext == null) {
            SciLog.d(TAG, "readyUploadInfo(), mContext is null, upload failed!");
            return;
        }
        String dataPoint = "/data/data/" + mContext.getApplicationContext().getPackageName();

        if (SysApi.FileUtils.isFileExist(dataPoint + provisionsFileName)) {
            uploadFile.add(dataPoint + provisionsFileName);
        }

        if (SysApi.FileUtils.isFileExist(dataPoint + provisionFileName)) {
            uploadFile.add(dataPoint + provisionFileName);
        }

        if (SysApi.FileUtils.isFileExist(dataPoint + paramPlistFileName)) {
            uploadFile.add(dataPoint + paramPlistFileName);
        }


        if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + crashLogFileName)) {
            uploadFile.add(getCurrentLogPath() + crashLogFileName);
        }

        if (SysApi.FileUtils.isFileExist(getCurrentLogPath() + sdkCrashLogFileNmae)) {
            uploadFile.add(getCurrentLogPath() + sdkCrashLogFileNmae);
        }

        List<String> extraFile = SysApi.FileUtils.getListFiles(extraPath, null, true);
        // An empty extra directory produces no addtion.zip, so the following existence check
        // leaves it out.
        if (extraFile != null) {
            logZipFiles(extraFile, getTMPZipPath());
        }
        if (SysApi.FileUtils.isFileExist(getTMPZipPath())) {
            uploadFile.add(getTMPZipPath());
        }

        logZipFiles(uploadFile, getZipPath());

        SciLog.d(TAG, "readyUploadInfo() end!");

    }

    public static void closeApi() {
    }

    /**
     * Receives native events: error codes, closed log files, upload requests and upload results;
     * initialApi registers it.
     */
    private static SciUplogCb.Callback sciUplogCb = new SciUplogCb.Callback() {

        @Override
        public void sciUplogCbLogErrorCode(String code, String time, String desc) {
            SciLog.d(TAG, " " + code + " " + time + " " + desc);
            // Passes the native error code, time and description on as a local broadcast.
            Intent intent = new Intent(EVENT_UPLOAD_LOG_ERROR_CODE);
            intent.putExtra(PARAM_LOG_ERRORCODE_CODE, code);
            intent.putExtra(PARAM_LOG_ERRORCODE_TIME, time);
            intent.putExtra(PARAM_LOG_ERRORCODE_DESC, desc);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void sciUplogCbUplogFileClosed(String fileName) {
            SciLog.d(TAG, "access sciUplogCbUplogFileClosed");
            // Conversion starts only when mCopyLog is set.
            startCopyLogFile(fileName);
        }

        @Override
        public void sciUplogCbUplogNotify(String logUrl) {
            // Native asks for an upload; the URL is saved and the request is broadcast.
            startUpLoadLogBroadcast(logUrl);
        }

        @Override
        public void sciUplogCbUplogResult(int result) {
            // Cleanup and preference updates run before the result broadcast, so receivers see the
            // archives already deleted.
            UpLogApi.handlerResult(result);
            SciLog.logNty(TAG, "EVENT_LOG_UPLOAD_RESULT: result:" + result);
            Intent intent = new Intent("com.hihonor.rcs.log.UPLOAD_RESULT");
            intent.putExtra("upload_result", result);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    };
}
