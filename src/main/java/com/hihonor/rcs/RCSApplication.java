/*
 * Sets up the app process at startup and captures crash logs. onCreate fills the static context
 * and broadcast-manager fields, may start a background logcat capture, may wipe app data once,
 * then installs a crash handler and initialises login and HTTP auth. The capture path runs
 * collectLogcat, then saveLogStream, then writeLogFile: logcat output is written to a temp file
 * under an "hrslog" directory and kept as SDKCrashreport.txt only when it is long enough. The
 * crash handler sets a "crash_tag" flag in the same "setting_config" preferences that onCreate
 * reads.
 */
package com.hihonor.rcs;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.ScreenActionUtil;
import com.hihonor.rcsserviceapplication.BuildConfig;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciLog;

import app.auth.HttpAuthManager;
import cleanup.SdkCleaner;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RCSApplication extends Application {
    public static final String TAG = RCSApplication.class.getSimpleName();
    /**
     * Set in onCreate, so it is null until onCreate has run.
     */
    public static Context appContext;
    public static LocalBroadcastManager localBroadcastManager;
    /**
     * Obtained when the application object is constructed and used only by the crash handler to
     * run cleanup before the process dies.
     */
    public SdkCleaner crashCleaner = SdkCleaner.getInstance();
    /**
     * Captured at construction, before installCrashHandler replaces the default, so the crash
     * handler can pass the crash on to whichever handler was installed before it.
     */
    public Thread.UncaughtExceptionHandler defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Static entry point used by the background thread started in onCreate.
     */
    public static void runCollectLogcat(RCSApplication app) {
        app.collectLogcat();
    }

    /**
     * Deletes a file or a directory tree depth-first and returns true only if everything was
     * removed. It stops at the first child that fails, so part of the tree may remain. A null
     * argument returns false. For example, a directory holding a file and a subdirectory deletes
     * the file, recurses into the subdirectory, and then deletes itself.
     */
    public static boolean deleteDir2(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return dir != null && dir.delete();
        } else {
            String[] children = dir.list();
            // File.list returns null when the directory cannot be read, and that counts as
            // failure.
            if (children == null) {
                Log.d(TAG, "deleteDir(), enter, children is null.");
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                if (!TextUtils.isEmpty(children[i])) {
                    if (!deleteDir2(new File(dir, children[i]))) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setLocalBroadcastManager(LocalBroadcastManager manager) {
        localBroadcastManager = manager;
    }

    /**
     * Copies the reader's lines into the given file; keeps it as a crash report when it has
     * at least 50 lines, otherwise deletes it.
     */
    public static void writeLogFile(File file, BufferedReader reader, String newpath) {
        // Counts the lines copied, which decides against the 50-line limit below whether the file
        // is kept.
        int lenth = 0;
        OutputStream outputStream = null;
        BufferedOutputStream br = null;
        try {
            outputStream = new FileOutputStream(file);
            br = new BufferedOutputStream(outputStream);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips the line terminator, so a newline is added back to keep the
                // lines separate in the file.
                line = line + "\n";
                br.write(line.getBytes("UTF-8"), 0, line.getBytes("UTF-8").length);
                lenth++;
            }
            // For example, 49 lines means the temp file is deleted, while 50 or more means it is
            // renamed to the report file.
            if (lenth >= 50) {
                File newFile = SysApi.FileUtils.createFile(newpath + File.separator + "SDKCrashreport.txt");
                // If the report file cannot be created, both streams are closed and the method
                // returns, leaving the temp file where it is.
                if (newFile == null) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e1) {
                            SciLog.e("wirteFileStream() Exception: ", e1.getMessage());
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                            return;
                        } catch (IOException e2) {
                            SciLog.e("wirteFileStream() Exception: ", e2.getMessage());
                            return;
                        }
                    }
                    return;
                } else if (!file.renameTo(newFile)) {
                    SciLog.e(TAG, "delete file failed");
                }
            } else if (!file.delete()) {
                SciLog.e(TAG, "delete file failed");
            }
            br.flush();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e12) {
                    SciLog.e("wirteFileStream() Exception: ", e12.getMessage());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e22) {
                    SciLog.e("wirteFileStream() Exception: ", e22.getMessage());
                }
            }
        } catch (IOException e3) {
            SciLog.e("readfile", e3.getMessage());
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e13) {
                    SciLog.e("wirteFileStream() Exception: ", e13.getMessage());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e23) {
                    SciLog.e("wirteFileStream() Exception: ", e23.getMessage());
                }
            }
        } catch (Throwable th2) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e14) {
                    SciLog.e("wirteFileStream() Exception: ", e14.getMessage());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e15) {
                    SciLog.e("wirteFileStream() Exception: ", e15.getMessage());
                }
            }
            throw th2;
        }
    }

    /**
     * Deletes everything in the application's data directory except the "lib" folder.
     */
    public final void clearApplicationData2() {
        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            Log.d(TAG, "clearApplicationData(), enter, getCacheDir return null.");
            return;
        }
        // The parent of the cache directory is treated as the app's data root.
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            if (children == null) {
                Log.d(TAG, "clearApplicationData(), enter, children is  null.");
                return;
            }
            for (String child : children) {
                // The "lib" entry and empty names are skipped. Deletion results are ignored, so a
                // failed entry does not stop the loop.
                if (!TextUtils.isEmpty(child) && !child.equals("lib")) {
                    deleteDir2(new File(appDir, child));
                }
            }
        }
    }

    public final String getSavePath() {
        return SysApi.FileUtils.getSaveFilePath();
    }

    /**
     * Dumps the current logcat buffer (-d) with filter specs that keep DEBUG at info level and
     * MyApp at debug level and silence every other tag. It hands the output to saveLogStream.
     * Every exception is logged and swallowed, and both process streams are closed in finally.
     */
    public final void collectLogcat() {
        InputStream is = null;
        InputStream stderr = null;
        try {
            List<String> logCatParam = new ArrayList<>();
            logCatParam.add("/system/bin/logcat");
            logCatParam.add("-d");
            logCatParam.add("-t 1000");
            logCatParam.add("DEBUG:I");
            logCatParam.add("MyApp:D");
            logCatParam.add("*:S");
            // Each list element is passed as a separate argument, so no shell parses the command.
            Process process = Runtime.getRuntime().exec((String[]) logCatParam.toArray(new String[logCatParam.size()]));
            is = process.getInputStream();
            // Runs synchronously on the calling thread until the logcat output is read to the end.
            saveLogStream(is);
            stderr = process.getErrorStream();
        } catch (RuntimeException e2) {
            SciLog.e(TAG, "getSDKCrashLog RuntimeException");
        } catch (Exception e3) {
            SciLog.e(TAG, "getSDKCrashLog error");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    SciLog.e(TAG, "getSDKCrashLog() error" + e.getMessage());
                }
            }
            if (stderr != null) {
                try {
                    stderr.close();
                } catch (IOException e) {
                    SciLog.e(TAG, "getSDKCrashLog() error" + e.getMessage());
                }
            }
        }
    }

    public final void saveLogStream(InputStream stream) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String dirpath;
            // Logs go to "hrslog" under the external storage root when it exists, and otherwise
            // under the app's private data directory.
            if (SysApi.FileUtils.isExistSDCard()) {
                dirpath = SysApi.FileUtils.getSDCardRoot() + "hrslog";
            } else {
                dirpath = "/data/data/" + getPackageName() + "/hrslog";
            }
            // A null result means the temp file could not be created, and nothing is written.
            File file = SysApi.FileUtils.createFile(dirpath + File.separator + "temp");
            if (file == null) {
                return;
            }
            // writeLogFile decides whether the file becomes SDKCrashreport.txt in dirpath or is
            // deleted.
            writeLogFile(file, br, dirpath);
        } catch (IOException e3) {
            SciLog.e(TAG, "saveSDKCrashLog() IOException: " + e3.getMessage());
        } catch (IndexOutOfBoundsException e6) {
            SciLog.e(TAG, "saveSDKCrashLog() IndexOutOfBoundsException: " + e6.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    SciLog.e(TAG, "saveSDKCrashLog() IOException: " + e.getMessage());
                }
            }
        }
    }

    public final void installCrashHandler() {
        // Replaces the process-wide default handler, so it covers uncaught exceptions on every
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ((NotificationManager) RCSApplication.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                // commit writes synchronously, so the crash flag is stored before the process is
                // torn down.
                RCSApplication.this.getApplicationContext().getSharedPreferences("setting_config", 0).edit().putBoolean("crash_tag", true).commit();
                RCSApplication.this.crashCleaner.clean();
                // The crash is passed on to the earlier handler last, after notifications are
                // cleared, the flag is saved and the cleaner has run.
                RCSApplication.this.defaultUncaughtHandler.uncaughtException(t, e);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The static context and broadcast manager are set first, so later steps and other classes
        // can use them.
        setAppContext(this);
        FileUtils.initStorageSDCardRoot(getApplicationContext());
        setLocalBroadcastManager(LocalBroadcastManager.getInstance(this));
        SharedPreferences mSharedPreferences = getSharedPreferences("setting_config", 0);
        // The log capture runs on its own thread because collectLogcat blocks until logcat
        // finishes.
        if (mSharedPreferences != null && mSharedPreferences.getBoolean("key_create_short_cut", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RCSApplication.runCollectLogcat(RCSApplication.this);
                }
            }).start();
        }
        // Defaults to true, so a first launch with no stored value performs the wipe.
        boolean clear_data = true;
        if (mSharedPreferences != null) {
            clear_data = mSharedPreferences.getBoolean("key_clear_data", true);
        }
        // Runs only under this app's package name.
        if (mSharedPreferences != null && clear_data && BuildConfig.APPLICATION_ID.equals(getPackageName())) {
            // Wipes everything under the data root except "lib", and also the save-path tree when
            // external storage exists.
            clearApplicationData2();
            if (SysApi.FileUtils.isExistSDCard()) {
                deleteDir2(new File(getSavePath()));
            }
            // Clearing the flag makes the wipe happen only once, until the flag is set to true
            // again.
            mSharedPreferences.edit().putBoolean("key_clear_data", false).commit();
        }
        // The crash handler is installed after the wipe and before the login and auth setup.
        installCrashHandler();
        LoginApi.init(this, "V1.2.88.21-02230000");
        HttpAuthManager.getInstance().setContext(this);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate");
        // Releases login resources and stops the screen-status check before the platform callback.
        LoginApi.close();
        ScreenActionUtil.stopChkScreenStatus();
        super.onTerminate();
    }
}
