/*
 * Starts and guards the RCS application process: each creation decides whether the process may
 * keep running and, if so, sets up configuration, SDK logging and carrier config watching.
 * onCreate prepares ConfigReader first, then either leaves early (delayed toast or self-kill) or
 * registers a carrier config receiver plus a ConfigChangeListener and splits into a branch logged
 * as the UI process and one logged as the service process. The service branch writes secure
 * settings, may kill itself through killIfStateChanged, starts the SDK with a log path kept in
 * SharedPreferences, and starts RcsService when a restart flag was left in the rcsconfig
 * preferences. ConfigChangeListener writes that flag and kills the process, so the next process
 * start acts on it.
 */
package com.hihonor.rcs.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.rcs.RCSApplication;
import com.hihonor.rcs.SystemCarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.configuration.RcsUiControl;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.log.LogFileInfo;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;

import java.io.File;
import java.util.Optional;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.DefaultStringResolver;
import app.common.ParallelSpaceManager;
import app.common.RcsFeatureEnabler;
import app.common.RcsLog;
import app.common.RcsVersionUtils;
import task.RcsTaskScheduler;

public class RcsServiceApplication extends RCSApplication {
    /**
     * Both flags are computed once, when the class loads, from two system properties; each needs
     * optb to be "840" and they differ only in the opta value they accept.
     */
    public static final boolean isOpt389Enabled = "389".equals(SystemPropertiesEx.get("msc.config.opta")) && "840".equals(SystemPropertiesEx.get("msc.config.optb"));
    public static final boolean isOpt07Enabled = "07".equals(SystemPropertiesEx.get("msc.config.opta")) && "840".equals(SystemPropertiesEx.get("msc.config.optb"));
    /**
     * Assigned only by registerCarrierConfigReceiver, so it keeps its null default whenever
     * onCreate returns before registration.
     */
    public SystemCarrierConfigChangeBroadcastReceiver carrierConfigReceiver;
    public IntentFilter carrierFilter;
    public ConfigChangeListener listener;
    /**
     * Cached copy of the debug property: -1 until startLogChecker reads it, later flipped between
     * 0 and 1 by switchLogLevel; read and written by both the main thread and the logchecker
     * thread.
     */
    public int logLevel = -1;
    public Thread logcheckerThread = null;
    /**
     * While false, the logchecker thread retries the log path setup on every poll.
     */
    public boolean logPathSet = false;

    @Override
    public void onTerminate() {
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "================onTerminate============");
        ParallelSpaceManager.getInstance().unregisterSettingObserver();
        // super.onTerminate runs only when isRcsProcessRunning reports false; otherwise the
        // RcsUiControl listener is unregistered instead.
        if (!CommonUtils.isRcsProcessRunning(getApplicationContext())) {
            super.onTerminate();
        } else {
            RcsUiControl.getInstance().unregisterRcsListener();
        }
        removeNotificationChannel(getApplicationContext());
        // The receiver is registered only when onCreate got past the feature check.
        if (carrierConfigReceiver != null) {
            unregisterReceiver(carrierConfigReceiver);
        }
    }

    @Override
    public void onCreate() {
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "================onCreate============");
        // ConfigReader gets its tag, context and string resolver before the feature check because
        // every later step in both branches reads values through it.
        ConfigReader.setTag("RcsServiceApplication");
        ConfigReader.init(getApplicationContext());
        ConfigReader.setStringResolver(new DefaultStringResolver());
        if (!RcsFeatureEnabler.getInstance().isRcsEnabled()) {
            // With the feature off, an app that is not preset stays alive long enough to show a
            // toast one second later on the main looper, while a preset app kills itself; both
            // paths return before any receiver or listener is registered.
            if (CommonUtils.isRcsAppNotPreset(this)) {
                RcsLog.logDebug("RcsServiceApplication", "RCS feature disabled and not system app, show toast.");
                new Handler(getMainLooper()).postDelayed(this::showUnavailableToast, 1000);
            } else {
                RcsLog.logDebug("RcsServiceApplication", "RCS feature disabled, kill process.");
                Process.killProcess(Process.myPid());
            }
            return;
        }

        ConfigReader.loadAll(getApplicationContext());
        // Registered in both branches, so a later carrier config change kills this process through
        // ConfigChangeListener whichever branch ran.
        registerCarrierConfigReceiver();
        registerConfigListener();
        if (CommonUtils.isRcsProcessRunning(getApplicationContext())) {
            RcsUiControl.getInstance().init(getApplicationContext());
            RcsLog.logInfoIfEnabled("RcsServiceApplication", "UI process , UIControl init");
        } else {
            // The OOBE state is read once and shared by syncSettings and killIfStateChanged, so
            // both act on the same value.
            boolean isOobeFinish = isOobeFinished();
            syncSettings(isOobeFinish);
            // killIfStateChanged returns true only after calling killProcess; returning here keeps
            // the SDK and service steps from running should the process still be alive.
            if (killIfStateChanged(isOobeFinish)) {
                return;
            }
            // Any Throwable from SDK setup, Errors included, ends the process instead of leaving a
            // partly initialized service running.
            try {
                initServiceSdk();
                RcsLog.logInfoIfEnabled("RcsServiceApplication", "Service process , sdk init");
            } catch (Throwable e) {
                RcsLog.logError("RcsServiceApplication", "RcsServiceApplication create error! kill process!");
                Process.killProcess(Process.myPid());
                return;
            }
            // Runs after SDK setup; it starts RcsService only when ConfigChangeListener left the
            // restart flag before killing the previous process.
            restartServiceIfNeeded();
        }
        createNotificationChannel(getApplicationContext());
        RcsTaskScheduler.schedule(getApplicationContext());
        ParallelSpaceManager.getInstance().init(getApplicationContext());
    }

    public final void syncSettings(boolean isOobeFinish) {
        // A missing version reads as 0, and the value is copied to Settings.Secure on every
        // service-branch start.
        int rcsVersion = ConfigReader.getInt("hn_rcs_version", 0);
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "rcs version: " + rcsVersion);
        Settings.Secure.putInt(getApplicationContext().getContentResolver(), "hn_rcs_version", rcsVersion);
        // The 5G message flag is written only before OOBE finishes; once provisioned, whatever
        // value is stored is left as it is.
        if (!isOobeFinish) {
            boolean is5gMsgEnabled = isChinaMobileSim() && isCmccOperator();
            RcsLog.logInfoIfEnabled("RcsServiceApplication", "is 5g message enabled: " + is5gMsgEnabled);
            Settings.Secure.putInt(getApplicationContext().getContentResolver(), "is_rcs_5g_message_enabled", is5gMsgEnabled ? 1 : 0);
        }
    }

    public final boolean isChinaMobileSim() {
        if (!RcsVersionUtils.isRcsVersionSupported()) {
            return false;
        }
        // checkChatbotUpdate has to run before isChatbotUpdated is read; if either check fails the
        // method returns false without touching telephony.
        RcsFeatureEnabler.getInstance().checkChatbotUpdate(getApplicationContext());
        if (!RcsFeatureEnabler.getInstance().isChatbotUpdated()) {
            return false;
        }
        MSimTelephonyManager mSimTelephonyManager = MSimTelephonyManager.from(this);
        if (mSimTelephonyManager == null) {
            // Falls back to the default manager when from(this) yields null.
            mSimTelephonyManager = MSimTelephonyManager.getDefault();
        }
        String simOperator;
        // On multi-SIM devices the operator comes from the slot of the default data subscription;
        // otherwise from the single SIM.
        if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
            int dataSlot = CommonUtils.getSimSlot(SubscriptionManager.getDefaultDataSubscriptionId());
            simOperator = mSimTelephonyManager.getSimOperator(dataSlot);
        } else {
            simOperator = mSimTelephonyManager.getSimOperator();
        }
        if (TextUtils.isEmpty(simOperator)) {
            return false;
        }
        // Spaces are trimmed before the prefix check, so " 46001 " passes and "31026" fails; null
        // or empty operators were already rejected above.
        return simOperator.trim().startsWith("460");
    }

    public final boolean isCmccOperator() {
        // A missing property defaults to an empty string and compares false; the match ignores
        // case.
        return "CMCC".equalsIgnoreCase(SystemPropertiesEx.get("ro.config.operators", ""));
    }

    public final boolean isOobeFinished() {
        boolean result = false;
        try {
            // getInt without a default throws when the setting is missing, which the catch turns
            // into false; any value other than 1 also gives false.
            int finished = Settings.Secure.getInt(getApplicationContext().getContentResolver(), "device_provisioned");
            result = finished == 1;
            RcsLog.logInfoIfEnabled("RcsServiceApplication", " isOobeFinish =  " + result);
        } catch (Settings.SettingNotFoundException error) {
            RcsLog.logInfoIfEnabled("RcsServiceApplication", " not find the OOBEFinishFlag in database ");
        }
        return result;
    }

    /**
     * Kills the process unless the RCS feature is enabled, the switch is on and OOBE has finished.
     */
    public final boolean killIfStateChanged(boolean isOobeFinish) {
        boolean isRcsFeatureEnable = RcsFeatureEnabler.getInstance().isHnRcsEnablerOn();
        // The switch counts as on only when getSwitcherState returns exactly 1.
        boolean isRcsSwitchOn = ConfigReader.getSwitcherState() == 1;
        if (isRcsFeatureEnable && isRcsSwitchOn && isOobeFinish) {
            return false;
        }
        // Before the kill, the three current config strings go to fetchBundle, and a returned
        // bundle is passed to updateCarrierConfig with false; an empty Optional skips that call.
        PersistableBundle config = new PersistableBundle();
        config.putString("hn_rcs_enabler", ConfigReader.getString("hn_rcs_enabler"));
        config.putString("hn_rcs_switcher", ConfigReader.getString("hn_rcs_switcher"));
        config.putString("is_support_native_rcsapp", ConfigReader.getString("is_support_native_rcsapp"));
        Optional<Bundle> optional = ConfigReader.fetchBundle(getApplicationContext(), config);
        Bundle bundle = optional.orElse(null);
        if (bundle != null) {
            SystemCarrierConfigChangeBroadcastReceiver.updateCarrierConfig(getApplicationContext(), bundle, false);
        }
        // Only when the switch is the reason, not the feature or OOBE state, is the switcher
        // status also written as 0.
        if (!isRcsSwitchOn) {
            CommonUtils.setSwitcherStatus(getApplicationContext(), 0);
        }
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "kill process. isRcsFeatureEnable: " + isRcsFeatureEnable
                + ", isRcsSwitchOn: " + isRcsSwitchOn + ", isOobeFinished: " + isOobeFinish);
        Process.killProcess(Process.myPid());
        return true;
    }

    public final void restartServiceIfNeeded() {
        // The flag is cleared only after startService succeeds; if it throws
        // IllegalStateException, as Android does for some background starts, the flag stays set
        // and the next process start retries.
        if (isRestartNeeded(this)) {
            RcsLog.logInfoIfEnabled("RcsServiceApplication", "Service process , restart rcs service");
            try {
                startService(new Intent(this, RcsService.class));
                setRestartNeeded(this, false);
            } catch (IllegalStateException e) {
                RcsLog.logInfoIfEnabled("RcsServiceApplication", "onCreate, start service fail, IllegalStateException");
            }
        }
    }

    public final void initServiceSdk() {
        // The path is null when external storage gives no directory; the SDK then starts without a
        // file location and the logchecker thread keeps retrying.
        String logPath = getLogPath(getApplicationContext());
        if (logPath != null) {
            setSdkLogPath(logPath);
        }

        // Log file info is handed to LogApi before super.onCreate runs the base setup; the second
        // setConfig call, carrying the path, is made only when a path exists.
        super.onCreate();
        LogApi.setConfig(0, Integer.MAX_VALUE, "0");
        if (logPath != null) {
            LogApi.setConfig(1, Integer.MAX_VALUE, logPath);
        }
        startLogChecker();
    }

    public final int startLogChecker() {
        // Property value 1 maps to SysApi level 3 with custom parameter 9 set to "1"; any other
        // value, including the default 0, maps to level 0 and "0". A SysApi result of 0 is logged
        // as success and returned.
        logLevel = SystemPropertiesEx.getInt("persist.sys.msc.debug.on", 0);
        int result;
        if (logLevel == 1) {
            result = SysApi.setLogLevel(3);
            SysApi.setCustomPara(9, "1");
        } else {
            result = SysApi.setLogLevel(0);
            SysApi.setCustomPara(9, "0");
        }
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "sdkLogSyncHnLog: " + (result == 0 ? "success" : "fail"));
        // Only the first call creates and starts the thread; later calls just reapply the level.
        if (null == logcheckerThread) {
            // Polls the debug property, follows level changes and retries the log path setup.
            logcheckerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The loop has no exit; an interrupt is only logged and polling
                            // carries on.
                            Thread.sleep(1000 * 3);
                        } catch (InterruptedException e) {
                            RcsLog.logError("RcsServiceApplication", e.toString());
                        }
                        // Any difference triggers a switch. Example: cached 0 and property set to
                        // 1, so within about 3 seconds switchLogLevel applies level 3 and caches
                        // 1.
                        if (logLevel != SystemPropertiesEx.getInt("persist.sys.msc.debug.on", 0)) {
                            switchLogLevel();
                        }
                        if (!logPathSet) {
                            RcsLog.logInfoIfEnabled("RcsServiceApplication", "sdkLogSyncHnLog: retry init log path.");
                            setSdkLogPath(getLogPath(getApplicationContext()));
                        }
                    }
                }
            }, "logchecker");
            logcheckerThread.start();
        }
        return result;
    }

    public final void switchLogLevel() {
        int result;
        // The switch flips the cached value instead of rereading the property: cached 1 goes to
        // level 0 and "0", anything else, including -1, goes to level 3 and "1".
        if (logLevel == 1) {
            result = SysApi.setLogLevel(0);
            SysApi.setCustomPara(9, "0");
            logLevel = 0;
        } else {
            result = SysApi.setLogLevel(3);
            SysApi.setCustomPara(9, "1");
            logLevel = 1;
        }
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "sdkLogSyncHnLog:switcher changed " + (result == 0 ? "success" : "fail") + "  level = " + logLevel);
    }

    public final String getLogPath(Context context) {
        String rcsLogPath = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("rcsLogPath", Context.MODE_PRIVATE);
            // A stored path gets the "hrslog" subdirectory appended; for example a stored
            // "/data/x/log" yields "/data/x/log/hrslog".
            String logPath = sharedPreferences != null ? sharedPreferences.getString("log_path", "") : null;
            if (logPath != null && !logPath.isEmpty()) {
                rcsLogPath = logPath + File.separator + "hrslog";
            } else {
                // With nothing stored, the external files "log" directory is used and saved with
                // commit, so later calls reuse it; a null directory leaves the result null.
                File logDir = context.getExternalFilesDir("log");
                if (logDir != null) {
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("log_path", logDir.getPath());
                        editor.commit();
                    }
                    rcsLogPath = logDir.getPath() + File.separator + "hrslog";
                    RcsLog.logInfoIfEnabled("RcsServiceApplication", "getLogPath: " + rcsLogPath);
                } else {
                    RcsLog.logError("RcsServiceApplication", "getLogPath failed, External Storage is not mounted.");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logError("RcsServiceApplication", "getLogPath failed, msg: " + e.getMessage());
        }
        return rcsLogPath;
    }

    public final boolean setSdkLogPath(String rcsLogPath) {
        // The SDK keeps up to 40 files named from hrcs.log, each up to 5 * 1024 * 1024 = 5,242,880
        // bytes, so about 200 MiB at most.
        int maxFileNumber = 40;
        long maxFileSize = 5 * 1024 * 1024L;
        if (TextUtils.isEmpty(rcsLogPath)) {
            RcsLog.logInfoIfEnabled("RcsServiceApplication", "setSdkLogPath: invalid log path");
            return false;
        }
        File logPathDir = new File(rcsLogPath);
        // A missing directory is created; if mkdirs fails the method returns false with logPathSet
        // still false, so the checker thread tries again.
        if (!logPathDir.exists()) {
            if (!logPathDir.mkdirs()) {
                RcsLog.logInfoIfEnabled("RcsServiceApplication", "setSdkLogPath: create log dir failed, try later");
                return false;
            }
            RcsLog.logInfoIfEnabled("RcsServiceApplication", "setSdkLogPath: create log dir OK");
        }
        LogFileInfo logFileInfo = new LogFileInfo();
        logFileInfo.fileCount = maxFileNumber;
        logFileInfo.fileSize = maxFileSize;
        logFileInfo.fileName = "hrcs.log";
        logFileInfo.fileDir = rcsLogPath + File.separator;
        logFileInfo.closeCache = false;
        boolean result = LogApi.setLogFileInfo(logFileInfo);
        RcsLog.logInfoIfEnabled("RcsServiceApplication", "setSdkLogPath:" + (result ? "success" : "fail"));
        // Set once the directory exists, whatever setLogFileInfo returns, so retries stop from
        // this point on.
        logPathSet = true;
        return result;
    }

    public static boolean isRestartNeeded(Context context) {
        if (context != null) {
            // A null context or a missing key reads as false.
            return context.getSharedPreferences("rcsconfig", Context.MODE_PRIVATE).getBoolean("need_restart_rcsservice", false);
        }
        return false;
    }

    public static void setRestartNeeded(Context context, boolean isNeeded) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("rcsconfig", Context.MODE_PRIVATE).edit();
        editor.putBoolean("need_restart_rcsservice", isNeeded);
        // commit writes synchronously, so the flag is on storage before ConfigChangeListener kills
        // the process right after calling this.
        editor.commit();
    }

    public static boolean isCarrierOptionEnabled() {
        return isOpt07Enabled || isOpt389Enabled;
    }

    public final void registerCarrierConfigReceiver() {
        carrierConfigReceiver = new SystemCarrierConfigChangeBroadcastReceiver();
        carrierFilter = new IntentFilter();
        carrierFilter.addAction(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED);
        // The exported flag lets the broadcast sent by the system reach this receiver; onTerminate
        // unregisters it.
        registerReceiver(carrierConfigReceiver, carrierFilter, Context.RECEIVER_EXPORTED);
    }

    public final void registerConfigListener() {
        // The listener keeps this application as its context for writing the restart flag.
        listener = new ConfigChangeListener(RcsServiceApplication.this);
        SystemCarrierConfigChangeBroadcastReceiver.registerConfigChangeListener(null, listener);
    }

    public void createNotificationChannel(Context context) {
        // The channel is created only when the manager is available; its id matches the one
        // deleted in removeNotificationChannel.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (null != notificationManager) {
            NotificationChannel channel = new NotificationChannel("RCS_NOTIFICATION_CHANNEL_ID", "RCS_DEFAULT_NOTIFICATION_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void removeNotificationChannel(Context context) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (null != notificationManager) {
            notificationManager.deleteNotificationChannel("RCS_NOTIFICATION_CHANNEL_ID");
        }
    }

    /**
     * Posted from onCreate only when the feature is off and the app is not preset.
     */
    private void showUnavailableToast() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.rcsservice_cannot_be_used), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each carrier config change notification kills the whole process; when a carrier option is
     * enabled it first stores the restart flag, so restartServiceIfNeeded starts RcsService in the
     * next process.
     */
    public static class ConfigChangeListener implements SystemCarrierConfigChangeBroadcastReceiver.CarrierConfigChangeListener {
        public final Context context;

        public ConfigChangeListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCarrierConfigChanged(boolean baseArea) {
            if (isCarrierOptionEnabled()) {
                setRestartNeeded(this.context, true);
            }
            RcsLog.logDebug("RcsServiceApplication", "================rcs config change, kill rcs service============");
            Process.killProcess(Process.myPid());
        }
    }
}
