/*
 * Reacts to two app-defined broadcasts. A notify-login broadcast cancels the disconnect
 * notification and starts an automatic login. A cancel-login broadcast stores need_launch = false
 * in ConfigCache. Any other action is logged as an error.
 */
package com.hihonor.rcs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.ConfigCache;
import app.network.RcsAutoConfig;

import app.common.CommonUtils;
import app.common.RcsLog;

public class NotifyLoginBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotifyLoginBroadcastReceiver";

    /* 通知登录 */
    public static final String RCS_BROADCAST_NOFITYLOGIN = "com.hihonor.rcsserviceapplication." + "notifylogin";

    /* 取消登录 */
    public static final String RCS_BROADCAST_CANCELLOGIN = "com.hihonor.rcsserviceapplication." + "cancellogin";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            RcsLog.logInfoIfEnabled(TAG,  "onReceive-Intent is null return");
            return;
        }
        if (context == null) {
            RcsLog.logInfoIfEnabled(TAG,  "onReceive-Context is null return");
            return;
        }

        // The package check applies only to intents that name a package. An intent naming another
        // package is dropped, while one with no package is still processed.
        if (intent.getPackage() != null) {
            String pkg = context.getApplicationContext().getPackageName();
            if (!intent.getPackage().equals(pkg)) {
                RcsLog.logInfoIfEnabled(TAG,  "onReceive-not this rcsapplication to send broadcast,return");
                return;
            }
        }

        String action = intent.getAction();
        if (RCS_BROADCAST_NOFITYLOGIN.equals(action)) {
            RcsLog.logInfoIfEnabled(TAG,  "onReceive broadcast -notifylogin");
            CommonUtils.cancelDisconnectNotification(context);
            RcsAutoConfig.autoLogin(context, true);
        } else if (RCS_BROADCAST_CANCELLOGIN.equals(action)) {
            RcsLog.logInfoIfEnabled(TAG,  "onReceive broadcast -cancellogin");
            // Cancelling only changes the cached flag; no logout or other state change happens
            // here.
            ConfigCache.put("need_launch", Boolean.FALSE);
        } else {
            RcsLog.logError(TAG, "Action not handled, action = " + action);
        }
    }
}
