package com.hihonor.rcs.login.ntyhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login._LoginApi;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciSys;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * process udh sms recieved.
 * <p>
 * When the password is missed, either UI or SDK parses the verify code sms. If UI chooses to parse it, just send
 * the password missed broadcast to UI; if SDK chooses to parse it, register a receiver for data sms on the
 * configured port (37273 by default), parse the verify code sms, and take the code immediately to auth login.
 */
public class ParseUdhSmsHandler {
  /**
   * default udh sms port when the config does not carry a sms port.
   */
  private static final String DEFAULT_UDH_SMS_PORT = "37273";
  /**
   * sms port value meaning normal sms.
   */
  private static final String DEFAULT_NORMAL_SMS_PORT = "0";
  /**
   * password filed is parsed by SDK.
   */
  private static final String SDK_PARSE_SMS = "0";
  /**
   * password filed is parsed by UI.
   */
  private static final String UI_PARSE_SMS = "1";
  /**
   * the log tag of this class.
   */
  private static final String TAG = "ParseUdhSmsReceiver";
  /**
   * parsed udh sms port.
   */
  private static String smsPort = "";
  /**
   * whether the receiver below is registered.
   */
  private static boolean isReceiverRegistered = false;
  /**
   * recieve udh sms broadcast from system.
   */
  private static BroadcastReceiver mParseUdhSmsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String verifyCode = parseVerifyCodeSms(context, intent);
      if (verifyCode != null && !verifyCode.equals("")) {
        if (isReconfigSms(context, verifyCode)) {
          return;
        }
        SciCfg.startHttpsWithOTPNative("", verifyCode);
      } else {
        sendUnknowErrorBroadcast(context);
      }
    }
  };

  private static boolean isReconfigSms(Context context, String smsContent) {
    boolean isReconfig = false;

    String localIMSI = SysInfoUtil.getDataCardIMSI(context) + "-rcscfg";
    if (smsContent.equals(localIMSI)) {
      isReconfig = true;
    }
    String localMDN = SciCfg.getDmParamNative("./3GPP_IMS/RCS/Private_user_identity") + "-rcscfg";
    if (smsContent.equals(localMDN)) {
      isReconfig = true;
    }
    return isReconfig;
  }

  /**
   * Called when the password is missed. this method is a simple switch deciding whether UI or SDK parses
   * the verify code sms.
   */
  public static void onPasswordMissed(Context context) {
    String udhSmsEnable = LoginApi.getConfig(68, Integer.MAX_VALUE);
    if (udhSmsEnable == null || udhSmsEnable.equals("")) {
      udhSmsEnable = SDK_PARSE_SMS;
    }
    smsPort = LoginApi.getConfig(67, Integer.MAX_VALUE);
    if (smsPort == null || smsPort.equals("")) {
      smsPort = DEFAULT_UDH_SMS_PORT;
    }
    if (udhSmsEnable.equals(UI_PARSE_SMS) || smsPort.equals(DEFAULT_NORMAL_SMS_PORT)) {
      SciLog.d(TAG, "UI parse OTP udh sms");
      SciLog.logNty(TAG, "send pwd Missed broadcast to UI");
      Intent intent = new Intent("com.hihonor.rcs.login.PASSWORD_MISSED");
      intent.putExtra("reason", 20);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    } else {
      SciLog.d(TAG, "SDK parse OTP udh sms");
      registerParseUdhSmsReceiver(smsPort);
    }
  }

  private static String parseVerifyCodeSms(Context context, Intent intent) {
    String verifyCode = "";
    BaseBundle bundle = intent.getExtras();
    SmsMessage[] msg = null;
    byte[] byteUserData = null;
    if (bundle != null) {
      // Get sms's content
      Object[] pdusObj = (Object[]) bundle.get("pdus");
      if (pdusObj == null) {
        return null;
      }
      msg = new SmsMessage[pdusObj.length];
      for (int i = 0; i < pdusObj.length; i++) {
        // Construct sms object from byte array
        msg[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
        if (msg[i] != null && msg[i].getUserData() != null) {
          byte[] part = msg[i].getUserData();
          if (byteUserData == null) {
            byteUserData = part;
          } else {
            byte[] joined = Arrays.copyOf(byteUserData, byteUserData.length + part.length);
            System.arraycopy(part, 0, joined, byteUserData.length, part.length);
            byteUserData = joined;
          }
        }
      }
    }
    if (byteUserData == null) {
      return null;
    }
    String strUserData = "";
    try {
      strUserData = new String(byteUserData, "UTF-16BE");
    } catch (UnsupportedEncodingException e) {
      LogApi.d(TAG, "parseVerifyCodeSms() fail, take place  UnsupportedEncodingException ");
    }

    // get sms msg body.
    String smsBody = strUserData;
    LogApi.d(TAG, "parseVerifyCodeSms() msgBody = ******");
    if (smsBody.length() > 0) {
      // first parse password self-restart sms.
      if (isReconfigSms(context, smsBody)) {
        return smsBody;
      }
      Pattern pattern = Pattern.compile("\\d+");
      Matcher matcher = pattern.matcher(smsBody);
      if (matcher.find()) {
        verifyCode = matcher.group();
        return verifyCode;
      }
    }
    return null;
  }

  /**
   * register the receiver listen the broadcast.
   */
  private static void registerParseUdhSmsReceiver(String destPort) {
    IntentFilter mIntentFilter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
    mIntentFilter.addDataScheme("sms");
    mIntentFilter.addDataAuthority("localhost", destPort);
    _LoginApi.mContext.registerReceiver(mParseUdhSmsReceiver, mIntentFilter,
        Context.RECEIVER_EXPORTED);
    isReceiverRegistered = true;
  }

  private static void sendUnknowErrorBroadcast(Context context) {
    SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, reason unknow");
    Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
    intent.putExtra("old_status", SciSys.getServerLoginStatus());
    intent.putExtra("new_status", 2);
    intent.putExtra("reason", 6);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void unregisterParseUdhSmsReceiver() {
    if (!isReceiverRegistered) {
      return;
    }
    _LoginApi.mContext.unregisterReceiver(mParseUdhSmsReceiver);
    isReceiverRegistered = false;
  }

}
