/*
 * Forwards the native IMS-registered notification to in-process listeners as an IMS_REGISTERED
 * local broadcast, but only when LoginApi reports that the IMS APN is in use; otherwise it only
 * logs.
 */
package com.hihonor.rcs.login.ntyhandler;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.sci.INotifyReceiver;
import com.hihonor.sci.SciLog;

public class NtyImsRegistered implements INotifyReceiver {
    private static final String TAG = "NtyImsRegistered";
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    public NtyImsRegistered(Context context) {
        mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    private void broadcastImsRegistered() {
        if (!LoginApi.getUseImsApn()) {
            SciLog.logNty(TAG, "ignore Ims Registered broadcast");
        } else {
            SciLog.logNty(TAG, "send Ims Registered broadcast to UI");
            Intent intent = new Intent("com.hihonor.rcs.login.IMS_REGISTERED");
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(long xBuffer) {
        // The buffer is not read; the arrival of the notification alone decides the broadcast.
        broadcastImsRegistered();
    }
}
