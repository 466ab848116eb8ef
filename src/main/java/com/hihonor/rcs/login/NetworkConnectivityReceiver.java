/*
 * Broadcast receiver that reacts to connectivity broadcasts by re-reading the active network after
 * a short delay. onReceive posts a message carrying the Context to mHandler. handleMessage then
 * calls onConnectivityStateChanged, which reports either a disconnect or a connect through
 * SysApi.NetUtils.
 */
package com.hihonor.rcs.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciLog;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkConnectivityReceiver.class.getName();

    private static final int MSG_UPDATE = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the receiver, and the
     * check runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg == null) {
                SciLog.e(TAG, "handleMessage: msg is null");
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE:
                    onConnectivityStateChanged((Context) msg.obj);
                    break;
                default:
                    SciLog.d(TAG, "do not support: " + msg.what);
                    break;
            }
        }
    };

    private void onConnectivityStateChanged(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Both a missing active network and one reported unavailable count as disconnected.
        if (network == null || !network.isAvailable()) {
            SciLog.d(TAG, "network connection change to unavailable");
            SysApi.NetUtils.notifyNetDisconnect();
        } else {
            SciLog.d(TAG, "network connection change to available");
            // The last argument is -1 here because no network type is passed down from this path.
            SysApi.NetUtils.notifyNetConnect(context, false, false, -1);
        }
    }

    public void onReceive(Context context, Intent intent) {
        SciLog.d(TAG, "update network");
        // Messages are not merged, so several broadcasts within 100 ms each produce their own
        // check, 100 ms after their own arrival.
        Message msg = mHandler.obtainMessage(MSG_UPDATE);
        msg.obj = context;
        mHandler.sendMessageDelayed(msg, 100L);
    }
}
