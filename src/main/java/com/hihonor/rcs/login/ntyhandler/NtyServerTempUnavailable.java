/*
 * Dispatches a native server-temporarily-unavailable notification by the reason code in buffer
 * field 101. Codes 19, 25 and 40 become local broadcasts to the UI, each carrying that same code
 * in its "reason" extra; code 20 is passed to ParseUdhSmsHandler with the stored context; code 46
 * may raise an error-monitor radar event.
 */
package com.hihonor.rcs.login.ntyhandler;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.radar.ErrorMonitor;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.INotifyReceiver;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciXBuffer;

public class NtyServerTempUnavailable implements INotifyReceiver {
    private static final String TAG = "NtyServerTempUnavailable";
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    public NtyServerTempUnavailable(Context context) {
        mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    private void ntyMsisdnInvalid() {
        SciLog.logNty(TAG, "send Msisdn Invalid broadcast to UI");
        Intent intent = new Intent("com.hihonor.rcs.login.MSISDN_INVALID");
        intent.putExtra("reason", 25);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void ntyNetworkAuthFailed() {
        SciLog.logNty(TAG, "send Network Auth Failed broadcast to UI");
        Intent intent = new Intent("com.hihonor.rcs.login.NETWORK_AUTH_FAILED");
        intent.putExtra("reason", 19);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void ntyWaitUserAccept() {
        SciLog.logNty(TAG, "send Wait User Accept The Terms of Service broadcast to UI");
        Intent intent = new Intent("com.hihonor.rcs.login.ACCEPT_TERMS_OF_SERVICE");
        intent.putExtra("reason", 40);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onReceive(long xBuffer) {
        int reason = SciXBuffer.XBufGetFiledIntXNative(xBuffer, 101, 0, 255);

        // Any code not listed below is dropped without logging.
        switch (reason) {
            case 20:
                // password missing
                ParseUdhSmsHandler.onPasswordMissed(mContext);
                break;

            case 19:
                ntyNetworkAuthFailed();
                break;

            case 40:
                ntyWaitUserAccept();
                break;

            case 25:
                ntyMsisdnInvalid();
                break;

            case 46:
                // DNS query error, only reported while the network is up
                if (SysApi.NetUtils.isNetworkAvailable(mContext)) {
                    ErrorMonitor.reportRadarEvent(3, 2, "DNS query error");
                }
                break;

            default:
                break;
        }
    }
}
