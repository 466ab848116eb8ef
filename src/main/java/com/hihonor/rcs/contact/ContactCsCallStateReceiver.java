/*
 * Relays circuit-switched call state changes to the native capability layer through
 * SciCapq.notifyCsCallStateNative. It sends code 3 for a new outgoing call, 2 for ringing, 0 for
 * idle and 1 for off-hook. Before an outgoing or ringing number is sent, it gets a country code,
 * is formatted and is checked against CapabilityApi's discovery whitelist; numbers outside the
 * whitelist send nothing. Idle and off-hook go out with a null number and skip the whitelist
 * check.
 */
package com.hihonor.rcs.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.sci.SciCapq;

public class ContactCsCallStateReceiver extends BroadcastReceiver {

    private static final String TAG = "ContactCsCallStateReceiver";
    /**
     * Sent instead of the caller number when a ringing intent has none, so the native side still
     * gets a non-empty value.
     */
    private static final String INVISIBLE_NUMBER = "invalidnumber";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A StackOverflowError during handling is logged and swallowed so that it doesn't escape
        // onReceive; other throwables still propagate.
        try {
            doReceive(context, intent);
        } catch (StackOverflowError e) {
            LogApi.e(TAG, "ContactCsCallStateReceiver: onReceive StackOverflowError.");
        }
    }

    private void doReceive(Context context, Intent intent) {
        if (null == intent) {
            LogApi.e(TAG, "onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        LogApi.d(TAG, "onReceive: action " + action);

        if (null == action) {
            LogApi.e(TAG, "onReceive action is null");
            return;
        }

        // Any action other than a new outgoing call goes to the phone-state branch.
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String outgoingnumuber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            LogApi.d(TAG, "onReceive outgoing numuber: " + outgoingnumuber);
            // The SIM readiness check applies only to outgoing calls.
            if (!SysApi.PhoneUtils.isSimCardReady(context)) {
                LogApi.d(TAG, "SimCard is not ready");
                return;
            }

            String addCountryCodeNumber = CountryCodeUtil.addCountryCodeToNumber(outgoingnumuber);
            String pcUri = SysApi.PhoneUtils.phoneNumFomat(addCountryCodeNumber);
            // The whitelist is checked on the country-coded, formatted form, but the raw number is
            // what gets sent below.
            if (!CapabilityApi.numberInCapDiscoveryWhitelist(pcUri)) {
                LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need to send capability query, number = " + addCountryCodeNumber);
                return;
            }

            // The empty check comes after the whitelist check, so an empty number that passes the
            // whitelist is still not sent.
            if (!TextUtils.isEmpty(outgoingnumuber)) {
                SciCapq.notifyCsCallStateNative(outgoingnumuber, 3);
            }

        } else {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            LogApi.d(TAG, "onReceive: cscall state " + state + " number = " + incoming_number);

            // An empty incoming number is swapped for INVISIBLE_NUMBER before the whitelist check,
            // so that value must pass the whitelist for ringing to be reported.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                String empty = !TextUtils.isEmpty(incoming_number) ? incoming_number
                        : INVISIBLE_NUMBER;
                String addCountryCodeNumber = CountryCodeUtil.addCountryCodeToNumber(empty);
                String pcUri = SysApi.PhoneUtils.phoneNumFomat(addCountryCodeNumber);
                if (!CapabilityApi.numberInCapDiscoveryWhitelist(pcUri)) {
                   LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need to send capability query, number = " + addCountryCodeNumber);
                   return;
                }
                SciCapq.notifyCsCallStateNative(empty, 2);
            }
            // These checks are independent ifs; since each one compares state to a different
            // constant, at most one fires per intent.
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                SciCapq.notifyCsCallStateNative(null, 0);
            }
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                SciCapq.notifyCsCallStateNative(null, 1);
            }
        }
    }
}
