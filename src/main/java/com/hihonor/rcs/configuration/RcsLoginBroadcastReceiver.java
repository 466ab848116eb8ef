/*
 * Forwards RCS login status broadcasts to RcsUiControl. Only the com.hihonor.rcs.loginstatus
 * action is handled, and intents whose from_mms extra is true are skipped.
 */
package com.hihonor.rcs.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

public class RcsLoginBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        RcsLog.logInfoIfEnabled("RcsLoginBroadcastReceiver", "onReceive " + action);
        if (!"com.hihonor.rcs.loginstatus".equals(action)) {
            return;
        }
        if (!SafeInterfaceUtils.getIntentBoolean(intent, "from_mms", false)) {
            RcsLog.logInfoIfEnabled("RcsLoginBroadcastReceiver",
                    "UI receive rcs login status change!");
            // Missing new_status or reason extras arrive as -1.
            int newStatus = SafeInterfaceUtils.getIntentInt(
                    intent, "new_status", -1);
            int loginResultReason = SafeInterfaceUtils.getIntentInt(
                    intent, "reason", -1);
            RcsUiControl.getInstance().onStatusBroadcast(
                    newStatus, loginResultReason);
        }
    }
}
