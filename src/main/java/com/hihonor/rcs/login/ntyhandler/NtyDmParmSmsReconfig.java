/*
 * Watches for a configuration-trigger data SMS and, when its text matches this device's identity,
 * resets the stored configuration version, logs out and tells the UI to reconfigure. Registration
 * first reads two config values that decide whether the SDK handles the SMS at all and which port
 * to listen on, keeping the port in static state. The receiver decodes the message body and
 * compares it with the data card IMSI or the DM private user identity, each followed by -rcscfg.
 * All state is static, so one receiver instance and one stored context are shared process-wide.
 */
package com.hihonor.rcs.login.ntyhandler;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;

import java.io.UnsupportedEncodingException;

public class NtyDmParmSmsReconfig {
    private static final String TAG = "NtyDmParmSmsReconfig";

    private static Context mContext;
    private static String smsPort = "";
    private static boolean isReceiverRegistered = false;

    private static final String SDK_PARSE_SMS = "0";
    private static final String DEFAULT_UDH_SMS_PORT = "37273";
    private static final String DEFAULT_NORMAL_SMS_PORT = "0";

    /**
     * Besides answering, this sets smsPort, which registerNetCfgTriggerReceiver reads right
     * afterwards. Null or empty values fall back to "0" for config 68 and 37273 for config 67; the
     * result is true only when config 68 is "0" and the port is not "0", so a port of 0 turns SDK
     * parsing off.
     */
    private static boolean isSdkParseUdhSms() {
        String val = LoginApi.getConfig(68, Integer.MAX_VALUE);
        if ((val == null) || (val.equals(""))) {
            val = SDK_PARSE_SMS;
        }

        smsPort = LoginApi.getConfig(67, Integer.MAX_VALUE);
        if ((smsPort == null) || (smsPort.equals(""))) {
            smsPort = DEFAULT_UDH_SMS_PORT;
        }

        return val.equals(SDK_PARSE_SMS) && !smsPort.equals(DEFAULT_NORMAL_SMS_PORT);
    }

    private static BroadcastReceiver netCfgTriggerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SciLog.d(TAG, "NetCfgTrigger broadcast receive");

            if (NtyDmParmSmsReconfig.parseTriggerSms(context, intent)) {
                reStartRCS(context);
            }
        }
    };

    /**
     * Returns false when there are no extras, no pdus, no user data in any PDU, or the UTF-16BE
     * decode fails.
     */
    private static boolean parseTriggerSms(Context context, Intent intent) {
        String s = "";

        BaseBundle bundle = intent.getExtras();
        SmsMessage[] messages;
        String msg;
        byte[] parsedData = null;
        String decoderStr = "UTF-16BE";

        if (bundle != null) {
            Object[] pduArray = (Object[]) bundle.get("pdus");
            if (pduArray == null) {
                return false;
            }
            int pduCount = pduArray.length;
            messages = new SmsMessage[pduCount];

            // Each PDU with user data overwrites parsedData, so only the last such segment is
            // decoded; earlier segments are not joined.
            for (int i = 0;i < pduCount;i ++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
                if ((messages[i] != null) && (messages[i].getUserData() != null)) {
                    parsedData = messages[i].getUserData();
                }
            }

            if (parsedData == null) {
                return false;
            }
            try {
                msg = new String(parsedData, decoderStr);
            } catch (UnsupportedEncodingException e) {
                LogApi.e(TAG, "msgBody turn to UTF-16BE failed.");
                return false;
            }

            LogApi.i(TAG, "msgBody = " + msg);
            s = msg;
        }

        // The whole decoded text must match exactly, for example the IMSI followed by -rcscfg; the
        // IMSI is checked before the DM private user identity.
        if (s.length() > 0) {
            if (s.equals(SysInfoUtil.getDataCardIMSI(context) + "-rcscfg")) {
                return true;
            }
            if (s.equals(SciCfg.getDmParamNative("./3GPP_IMS/RCS/Private_user_identity") + "-rcscfg")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Zeroes the stored configuration version through SciCfg, removes every notification this app
     * posted, logs out, then broadcasts PARAM_RECONFIG with reason 39 so the UI learns of the
     * logout.
     */
    private static void reStartRCS(Context context) {
        SciCfg.setVersNative(0, 0);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancelAll();

        LoginApi.logout();


        Intent mIntent = new Intent("com.hihonor.rcs.login.PARAM_RECONFIG");
        mIntent.putExtra("reason", 39);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);

        SciLog.logNty(TAG, "EVENT_PARAM_RECONFIG: notify UI logout");
    }

    public static void registerNetCfgTriggerReceiver(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;

        if (NtyDmParmSmsReconfig.isSdkParseUdhSms()) {
            SciLog.d(TAG, "SDK reconfig DM param");

            // Matches data SMS under the sms scheme addressed to host localhost on smsPort, so
            // only messages sent to that port reach the receiver.
            IntentFilter filter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
            filter.addDataScheme("sms");
            filter.addDataAuthority("localhost", smsPort);
            mContext.registerReceiver(netCfgTriggerReceiver, filter, Context.RECEIVER_EXPORTED);
            isReceiverRegistered = true;
        } else {
            SciLog.d(TAG, "UI reconfig DM param");
        }

    }

    /**
     * The flag keeps this from unregistering a receiver that was never registered, which Android
     * rejects with IllegalArgumentException; the stored mContext is the one used.
     */
    public static void unRegisterNetCfgTriggerReceiver(Context context) {
        if (isReceiverRegistered && mContext != null) {
            mContext.unregisterReceiver(netCfgTriggerReceiver);
            isReceiverRegistered = false;
        }
    }
}
