/*
 * Handles a native reconfiguration notification: it reads a reason code from the notification
 * buffer, normalises it, logs it by name and rebroadcasts it in-process as a PARAM_RECONFIG local
 * broadcast with the normalised code in the "reason" extra.
 */
package com.hihonor.rcs.login.ntyhandler;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.sci.INotifyReceiver;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciXBuffer;

public class NtyDmParmEucrReconfig implements INotifyReceiver {
    private static final String TAG = "NtyDmParmReconfig";
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    public NtyDmParmEucrReconfig(Context context) {
        mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    @Override
    public void onReceive(long xBuffer) {
        // Field 101 of the native buffer holds the raw reason code.
        int reason = SciXBuffer.XBufGetFiledIntXNative(xBuffer, 101, 0, 255);
        reason = mapReason(reason);

        SciLog.logNty(TAG, "EVENT_PARAM_RECONFIG: reason " + mapReasonToStr(reason));

        Intent mIntent = new Intent("com.hihonor.rcs.login.PARAM_RECONFIG");
        mIntent.putExtra("reason", reason);
        // Listeners for PARAM_RECONFIG also receive the reason 39 broadcast sent by
        // NtyDmParmSmsReconfig's restart path on the same action.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
    }

    /**
     * Only 35 to 38 pass through unchanged; every other code collapses to 6, so 40 becomes 6 and
     * mapReasonToStr then logs it as Reason_Unknown.
     */
    private int mapReason(int reason) {
        switch (reason) {
            case 35:
                return 35;
            case 36:
                return 36;
            case 37:
                return 37;
            case 38:
                return 38;
            default:
                return 6;
        }
    }

    private String mapReasonToStr(int reason) {
        String strReason;
        switch (reason) {
            case 35:
                strReason = "Reconfig_Request";
                break;
            case 36:
                strReason = "Reconfig_Confirm_Request";
                break;
            case 37:
                strReason = "Reconfig_Confirm_Ack";
                break;
            case 38:
                strReason = "Reconfig_Confirm_Notify";
                break;
            default:
                strReason = "Reason_Unknown";
                break;
        }
        return strReason;
    }
}
