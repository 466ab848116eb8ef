/*
 * Listens for the update-bootstrap-login broadcast and forwards it to
 * RcsService.handUpdateBootStrapState. Any other action is only logged, and a null intent is
 * ignored.
 */
package com.hihonor.rcs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.RcsLog;

public class RootStrapBroadCastReceiver extends BroadcastReceiver {

    public static final String RCS_BOOTSTRAP_UPDATEAUTOLOGIN = "com.hihonor.rcs.updatebootstraplogin";

    private static final String CLASS_NAME = "RootStrapBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        } else {
            String action = intent.getAction();
            // Calling equals on the constant means a null action goes to the error log instead of
            // throwing.
            if (RCS_BOOTSTRAP_UPDATEAUTOLOGIN.equals(action)) {
                RcsLog.logInfoIfEnabled(CLASS_NAME, "RootStrapBroadCastReceiver updateRootStrapKey");
                RcsService.handUpdateBootStrapState();
            } else {
                RcsLog.logError(CLASS_NAME, "Action not handled, action = " + action);
            }
        }
    }
}
