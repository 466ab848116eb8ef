/*
 * Tracks circuit-switched call state from outgoing-call and phone-state broadcasts, keeps an idle
 * flag in static fields and forwards each event to SciCall. Both static flags are process-wide.
 * setMonitorCSCallState turns all handling off, and isCSCallStateIdle reports the last state
 * recorded. An outgoing call marks the line busy only when the dialed string is all digits, while
 * ringing, off-hook and idle states set the flag directly.
 */
package com.hihonor.rcs.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCall;

public class CSCallStateReceiver extends BroadcastReceiver
{
    private static final String TAG = "V2OIP";

    private static final String REGEX_CONSTANT_NUMBERS = "[0-9]+";

    /**
     * Starts idle and changes only through this receiver's broadcasts or calls to
     * setIsCsCallStateIdle.
     */
    private static boolean isCSCallStateIdle = true;

    /**
     * When false, onReceive returns after logging, without touching the idle flag or notifying
     * SciCall.
     */
    private static boolean ifMonitorCSCallState = true;

    /**
     * Check whether CS call state monitoring is enabled
     *
     * @return the value
     */
    public static boolean ifMonitorCSCallState()
    {
        return ifMonitorCSCallState;
    }

    /**
     * Check whether the CS call state is idle
     *
     * @return the true is idle, otherwise not
     */
    public static boolean isCSCallStateIdle()
    {
        return isCSCallStateIdle;
    }

    /**
     * Set idle status for CS call
     *
     * @param isIdle true for idle,otherwise not
     */
    public static void setIsCsCallStateIdle(boolean isIdle)
    {
        isCSCallStateIdle = isIdle;
    }

    /**
     * Set whether the CS call state is monitored
     *
     * @param isMonitor true to monitor,otherwise not
     */
    public static void setMonitorCSCallState(boolean isMonitor)
    {
        ifMonitorCSCallState = isMonitor;
    }

    /**
     * Handle outgoing call and phone state broadcasts
     *
     * @param context the context
     * @param intent the intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            LogApi.e(TAG, "CSCallStateReceiver onReceive: intent is null");
            return;
        }
        LogApi.d(TAG, "CSCallStateReceiver onReceive: action " + intent.getAction() + " ifMonitorCSCallState = " + ifMonitorCSCallState);
        if (!ifMonitorCSCallState)
        {
            return;
        }
        String action = intent.getAction();
        if (action == null)
        {
            LogApi.e(TAG, "CSCallStateReceiver action is null");
            return;
        }
        else if (action.equals("android.intent.action.NEW_OUTGOING_CALL"))
        {
            String outgoing = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            LogApi.d(TAG, "CSCallStateReceiver onReceive outgoing numuber: " + outgoing);
            // While the SIM card is not ready, a dialed number is ignored entirely: it is neither
            // forwarded nor marked busy.
            if (!SysApi.PhoneUtils.isSimCardReady(context))
            {
                LogApi.d(TAG, "CSCallStateReceiver SimCard is not ready");
                return;
            }
            if (!TextUtils.isEmpty(outgoing))
            {
                SciCall.notifyCSOutgoing(outgoing);
            }
            // Only an all-digit number marks the line busy: "12345" does, while "*21#" or "+1234"
            // reaches SciCall but leaves the flag unchanged.
            if (outgoing != null && outgoing.matches(REGEX_CONSTANT_NUMBERS))
            {
                setIsCsCallStateIdle(false);
            }
        }
        else
        {
            // Any action other than the outgoing call is read as a phone-state broadcast, and a
            // state string matching none of the three constants changes nothing.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            LogApi.d(TAG, "CSCallStateReceiver onReceive: cscall state " + state + " number = " + incomingNumber);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
            {
                setIsCsCallStateIdle(false);
                // The idle flag is cleared even when the incoming number is hidden, but SciCall
                // hears about the call only when a number is present.
                if (!TextUtils.isEmpty(incomingNumber))
                {
                    SciCall.notifyCSIncoming(incomingNumber);
                }
            }
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
            {
                setIsCsCallStateIdle(true);
                SciCall.notifyCSIdle();
            }
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
            {
                setIsCsCallStateIdle(false);
                SciCall.notifyCSOffHook();
            }
        }
        LogApi.d(TAG, "CSCallStateReceiver isCSCallStateIdle = " + isCSCallStateIdle);
    }
}
