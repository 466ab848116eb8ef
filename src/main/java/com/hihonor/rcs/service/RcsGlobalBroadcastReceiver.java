/*
 * Handles system broadcasts that affect the RCS service: boot, default SMS app changes,
 * connectivity, screen unlock, data SMS, shutdown, SIM and airplane-mode changes, and default data
 * subscription switches. onReceive dispatches on the action. Most branches either forward a bundle
 * to RcsService.postForward under a numeric code, or act directly through RcsAutoConfig,
 * CommonUtils and ConfigCache. Two paths end the app's own process: boot with switcher state 0,
 * and a data subscription change that no active call holds back.
 */
package com.hihonor.rcs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings.Global;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.network.ConfigCache;
import app.network.RcsAutoConfig;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.common.SafeParser;

public class RcsGlobalBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "RcsGlobalBroadcastReceiver";

    private static final String EXTRA_TYPE = "type";

    private static final int SWITCH_OFF = 0;

    private static final String SETTINGS_INCALL_DATA_SWITCH = "incall_data_switch";

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    public static final String ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED =
            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED";

    /**
     * Broadcast intent action indicating that the default app for SMS or MMS has been changed.
     */
    public static final String DEFAULT_SMS_CHANGED_ACTION = "android.provider.action.DEFAULT_SMS_PACKAGE_CHANGED_INTERNAL";

    /**
     * Refreshed at the start of every onReceive, before dispatch. resetStartServiceConfig and
     * handleRcsDataSubscriptionChanged read it, so both rely on onReceive having set it first.
     */
    private Context mContext;

    private static final String SMS_SLOTID = "phone";

    private static final int EXTRA_VALUE_DEFAULT = -1;

    private static final int EXTRA_VALUE_AT_DMCN = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        mContext = context;
        String action = intent.getAction();
        RcsLog.logInfoFormatIfEnabled(TAG, "onReceive %{public}s", action);
        if (ACTION_BOOT_COMPLETED.equals(action)) {
            dealBootCompleted(context);
        } else if (DEFAULT_SMS_CHANGED_ACTION.equals(action)) {
            CommonUtils.syncDefaultSmsPackage(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Connectivity changes and unlocks share code 2402, and only the boolean flag in the
            // bundle tells them apart.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_connectivity_action", true);
            RcsService.postForward(2402, bundle);
        } else if (Intent.ACTION_USER_PRESENT.equals(action) && RcsAutoConfig.isRcsSwitchOn()
                && RcsAutoConfig.isFirstLoginFinished()) {
            // This branch runs only while the RCS switch is on and the first login has finished.
            // Otherwise an unlock falls through to the final branch and is only logged.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_screen_on_action", true);
            RcsService.postForward(2402, bundle);
        } else if ("android.intent.action.DATA_SMS_RECEIVED".equals(action)) {
            dealSmsConfig(context, intent);
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // On shutdown the app logs out, marks power_off in the cache, and persists
            // need_start_rcsservice = true in the rcsconfig preferences.
            RcsAutoConfig.autoLogout();
            ConfigCache.put("power_off", Boolean.TRUE);
            resetStartServiceConfig();
        } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            RcsService.postForward(2405, SafeInterfaceUtils.getIntentExtras(intent, null));
            RcsLog.logInfoIfEnabled(TAG,  "ACTION_SIM_STATE_CHANGED");
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            RcsService.postForward(2406,
                SafeInterfaceUtils.getIntentExtras(intent, null));
            RcsLog.logInfoIfEnabled(TAG,  "ACTION_AIRPLANE_MODE_CHANGED");
        } else if (ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED.equals(action) ) {
            handleRcsDataSubscriptionChanged(context);
        } else {
            RcsLog.logInfoIfEnabled(TAG, "we don't care this action");
        }
    }

    private void dealBootCompleted(Context context) {
        RcsLog.logInfoIfEnabled(TAG,  "BOOT_COMPLETED received,try to start service");
        // Switcher state 0 stores status 0 and ends the process instead of starting the service,
        // so nothing after this point runs.
        if (ConfigReader.getSwitcherState() == 0) {
            CommonUtils.setSwitcherStatus(context, 0);
            RcsLog.logInfoIfEnabled(TAG,  "onReceive, do not startService and kill current process.");
            Process.killProcess(Process.myPid());
            return;
        }
        try {
            Intent startServiceIntent = new Intent(context, RcsService.class);
            context.startService(startServiceIntent);
        } catch (IllegalStateException ex) {
            RcsLog.logInfoIfEnabled(TAG,  "onReceive, start service fail, IllegalStateException");
        }

        CommonUtils.setLoginFailNotified(context,false);
    }

    /**
     * Compares the slot in the bundle's phone extra with the slot of the default data
     * subscription. For example, an SMS on slot 1 while data runs on slot 0 returns false, so the
     * SMS is ignored. An unreadable extra also yields false.
     */
    private boolean isCurrentSlotSms(Bundle bundle) {
        int smsSlot;
        try {
            smsSlot = SafeInterfaceUtils.getBundleInt(bundle, SMS_SLOTID);
        } catch (RuntimeException e) {
            RcsLog.logInfoIfEnabled(TAG, "isCurrentSlotSms but occour RuntimeException");
            return false;
        }
        int currentSlot = CommonUtils.getSimSlot(SubscriptionManager.getDefaultDataSubscriptionId());
        RcsLog.logInfoIfEnabled(TAG, "sms slot id is " + smsSlot + " current slot id is " + currentSlot);
        return smsSlot == currentSlot;
    }

    private void dealSmsConfig(Context context, Intent intent) {

        RcsLog.logInfoIfEnabled(TAG,  "Receive SMS_CONFIGURATION_ACTION msg and dealSmsConfig enter.");
        if (context == null || intent == null || SafeInterfaceUtils.getIntentExtras(intent, null) == null) {
            RcsLog.logInfoIfEnabled(TAG,  "dealSmsConfig context == null || intent == null"
                        + "|| intent.getExtras() == null");
            return;
        }

        if (!isCurrentSlotSms(SafeInterfaceUtils.getIntentExtras(intent, null))) {
            return;
        }

        // With the RCS switch off, the SMS is recorded as a trigger before the registration checks
        // below run.
        boolean bStatus = RcsAutoConfig.isRcsSwitchOn();
        if (!bStatus) {
            RcsAutoConfig.setReceivedSmsTrigger(context, true);
        }

        // Only when neither stored flag is true does the SMS turn the switch on and start the
        // service. Otherwise its extras go to the service as code 2404.
        if (!CommonUtils.getSimCardAccountRegisterState(context,
                    "sim.card.account.registered.preferences")
                && !CommonUtils.getSimCardAccountRegisterState(context,
                    "hw.switcher.set.by.user.ui.action")) {
            CommonUtils.setHnSwitcherSetByUi(false);
            try {
                // setRcsSwitchStatus sits inside the try, so an exception from it also skips
                // storing the extras and starting the service. The log after the block is written
                // either way.
                RcsAutoConfig.setRcsSwitchStatus(context, 1);
                CommonUtils.setBundle(intent.getExtras());
                Intent startServiceIntent = new Intent(context, RcsService.class);
                context.startService(startServiceIntent);
            } catch (SecurityException e) {
                RcsLog.logInfoIfEnabled(TAG,  "dealSmsConfig throw SecurityException exception");
            } catch (IllegalStateException e) {
                RcsLog.logInfoIfEnabled(TAG,  "dealSmsConfig throw IllegalStateException exception");
            }

            RcsLog.logInfoIfEnabled(TAG,  "dealSmsConfig setRcsSwitchStatus and open hn_rcs_switcher");
        } else {
            RcsService.postForward(2404,intent.getExtras());
        }
    }

    /**
     * Get in-call status.
     *
     * @param context context
     * @return  In-call status.
     */
    private int getCallState(Context context) {
        // Defaults to 0, which equals TelephonyManager.CALL_STATE_IDLE, so a missing context or
        // telephony service reads as idle.
        int callStatus = 0;
        if (context != null) {
            TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
            if (telephonyManager != null) {
                callStatus = telephonyManager.getCallState();
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "getCallStatus callState= " + callStatus);
        return callStatus;
    }

    private void handleRcsDataSubscriptionChanged(Context context) {
        // The last known data subscription ID comes from the cached string; a missing entry or an
        // unparsable value gives 0.
        int subIdOld = SafeParser.safeParseInt(
                ConfigCache.getString("data_sub_id", "0"),
                0, TAG, "onReceive");

        int subIdNew = SubscriptionManager.getDefaultDataSubscriptionId();
        RcsLog.logInfoIfEnabled(TAG, "subIdOld = " + subIdOld + " subIdNew = " + subIdNew);
        if (subIdNew != subIdOld) {
            int incallDataSwitch = Global.getInt(context.getContentResolver(), SETTINGS_INCALL_DATA_SWITCH, SWITCH_OFF);
            RcsLog.logInfoIfEnabled(TAG,  "incall data switch fuction = " + incallDataSwitch);
            // SWITCH_OFF also matches the idle call state 0. The process is killed when the
            // in-call data switch is off or no call is active. For example, with the switch on (1)
            // during a call (state 2), nothing happens and the process keeps running.
            if (incallDataSwitch == SWITCH_OFF || getCallState(context) == SWITCH_OFF) {
                CommonUtils.cancelDisconnectNotification(mContext);
                ConfigReader.onDataSubscriptionChanged();
                RcsLog.logInfoIfEnabled(TAG,  "================rcs data subscription change, kill rcs service============");
                Process.killProcess(Process.myPid());
            }
        }
        RcsLog.logInfoIfEnabled(TAG,  "ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
    }

   /**
     * reset config when start the service.
     */
    private void  resetStartServiceConfig() {
        Context context = mContext;
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("rcsconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_start_rcsservice", true);
        // commit writes synchronously, so the flag reaches storage before the shutdown branch
        // returns.
        editor.commit();
    }
}
