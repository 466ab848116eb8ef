/*
 * Tracks which SIM the system marks as the parallel (isolated) one, read from global settings, and
 * answers whether a given id is that SIM. init must run first: it stores the context, starts a
 * worker HandlerThread, loads the settings and registers a ContentObserver whose changes re-run
 * loadConfig on that thread. isolationMode and mssIsolation are volatile because the worker thread
 * writes them and callers read them. If the parallel setting changes while the default data
 * subscription is the parallel SIM, the process kills itself. Card presence combines the platform
 * SIM state with a virtual-SIM check from HwTelephonyManager.
 */
package app.common;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.hihonor.android.telephony.HwTelephonyManager;

public class ParallelSpaceManager {
    private static final String TAG = "ParaSpaceMgr";
    public Context context;
    public ContentObserver settingObserver;
    /**
     * -1 means the setting is absent or not yet loaded; areBothCardsPresent treats it as having no
     * parallel SIM.
     */
    public volatile int isolationMode = -1;
    public static ParallelSpaceManager INSTANCE = new ParallelSpaceManager();
    public volatile int mssIsolation = 0;
    public HandlerThread workerThread;
    public Handler handler;
    public TelephonyManager telephonyManager = null;

    public static ParallelSpaceManager getInstance() {
        return INSTANCE;
    }

    public ParallelSpaceManager() {
    }

    /**
     * Each call starts a new worker thread and registers a new observer.
     */
    public void init(Context context) {
        if (context == null) {
            Log.e(TAG, "ParallelSpaceMgr init fail, param is invalid");
            return;
        }
        this.context = context;
        startWorkerThread();
        loadConfig();
        // Must follow startWorkerThread, because handler is set only there; a null handler makes
        // registration log an error and return.
        registerSettingObserver(handler);
    }

    public final void startWorkerThread() {
        this.workerThread = new HandlerThread("para");
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper());
    }

    public final boolean isCardPresent(int slot) {
        try {
            int state = getSimState2(slot);
            // SIM states 0, 1 and 8 count as no card. A slot held by a virtual SIM reports 1, so
            // it also counts as empty.
            return (state == 0 || state == 1 || state == 8) ? false : true;
        } catch (Exception e) {
            Log.e(TAG, "isCardPresent: caught error");
            return false;
        }
    }

    /**
     * Compares the argument with getParallelSimSlot, which returns CommonUtils.getSubIdBySlot for
     * the isolation mode. loadConfig passes the default data subscription id here.
     */
    public boolean isParallelSim(int slot) {
        if (slot < 0) {
            return false;
        }
        int ret = getParallelSimSlot();
        return slot == ret;
    }

    public final int getParallelSimSlot() {
        // Returns -1 unless a mode is loaded and both slots 0 and 1 hold a card; since negative
        // values are rejected in isParallelSim, -1 never matches.
        if (!areBothCardsPresent()) {
            return -1;
        }
        return CommonUtils.getSubIdBySlot(this.isolationMode);
    }

    public final boolean areBothCardsPresent() {
        if (this.isolationMode == -1) {
            return false;
        }
        if (isCardPresent(0) && isCardPresent(1)) {
            return true;
        }
        return false;
    }

    public final int getSimState2(int slot) {
        if (isVSimOccupied(slot)) {
            // A slot held by a virtual SIM reports state 1 instead of asking telephony.
            return 1;
        }
        try {
            return getTelephonyManager().getSimState(slot);
        } catch (Exception e) {
            Log.e(TAG, "getSimState: caught error");
            // SIM_STATE_UNKNOWN is 0, which isCardPresent treats as no card. This path is also
            // taken when getTelephonyManager returned null.
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    public final boolean isVSimOccupied(int slotId) {
        // slotId -1 is rejected first, so it cannot match an occupied id of -1.
        return isVSimSupported() && slotId != -1 && slotId == HwTelephonyManager.getDefault().getVSimOccupiedSubId();
    }

    public final boolean isVSimSupported() {
        // Virtual SIM counts as supported on MTK or Qualcomm platforms, or when
        // isPlatformSupportVsim(2) is true, and only if it is also enabled.
        return ((HwTelephonyManager.getDefault().isMTKPlatform() || HwTelephonyManager.getDefault().isQcomPlatform()) || HwTelephonyManager.getDefault().isPlatformSupportVsim(2)) && HwTelephonyManager.getDefault().isVSimEnabled();
    }

    public final void reloadConfig() {
        loadConfig();
    }

    public final void registerSettingObserver(Handler handler) {
        if (this.context == null || handler == null) {
            Log.e(TAG, "registerPSSettingObserver error, invalid params");
            return;
        }
        this.settingObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // onChange runs on the handler given at registration; reloadConfig is posted to
                // the worker handler, so loading always happens on the worker thread.
                ParallelSpaceManager.this.handler.post(() -> reloadConfig());
            }
        };
        try {
            // Only this change-marker setting is observed, without descendants; the values
            // themselves are read in loadConfig.
            this.context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("parallel_sim_isolation_cfg_change"), false, this.settingObserver);
        } catch (SecurityException e) {
            Log.e(TAG, "registerPSSettingObserver SecurityException");
        }
    }

    public void unregisterSettingObserver() {
        if (this.context == null) {
            return;
        }
        this.context.getContentResolver().unregisterContentObserver(this.settingObserver);
    }

    public final void loadConfig() {
        if (this.context == null) {
            Log.i(TAG, "initCfg fail, invalid params");
            return;
        }
        try {
            // The old value is kept to detect a change. On the first load it is -1, so a
            // configured mode counts as a change even during init.
            int oldIsolationMode = this.isolationMode;
            this.isolationMode = Settings.Global.getInt(this.context.getContentResolver(), "parallel_sim_isolation", -1);
            if (oldIsolationMode != this.isolationMode) {
                Log.i(TAG, "updateCfg para sim change");
                if (isParallelSim(SubscriptionManager.getDefaultDataSubscriptionId())) {
                    Log.i(TAG, "updateCfg Default sim is para sim.");
                    // The process ends here, so mssIsolation is not read and the summary log does
                    // not run.
                    Process.killProcess(Process.myPid());
                }
            }
            this.mssIsolation = Settings.Global.getInt(this.context.getContentResolver(), "parallel_sim_isolation_mss", 0);
        } catch (RuntimeException e) {
            Log.e(TAG, "updateCfg RuntimeException");
        }
        Log.i(TAG, "updateCfg simIsolation:" + this.isolationMode + ",mssIsolation:" + this.mssIsolation);
    }

    public final TelephonyManager getTelephonyManager() {
        // Cached after the first success. A null context throws NullPointerException, which is
        // caught as a RuntimeException, so the method returns null.
        if (this.telephonyManager == null) {
            try {
                Object systemService = this.context.getSystemService(Context.TELEPHONY_SERVICE);
                this.telephonyManager = (TelephonyManager) systemService;
            } catch (RuntimeException e) {
                Log.e(TAG, "getTelephonyManager fail. ");
            }
        }
        return this.telephonyManager;
    }
}
