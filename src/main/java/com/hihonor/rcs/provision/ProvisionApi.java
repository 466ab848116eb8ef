/*
 * Wraps native SciProvision calls for account provisioning and turns their results into in-process
 * broadcasts on BROADCAST_ACCOUNT, carrying type, status and message extras. Native results arrive
 * through mCallback, which maps native operation types and status codes into the TYPE_ and STATUS_
 * constants. The IMSI registration path forms a loop: a 408 or 409 status makes getSMSCenterInfo
 * fetch and cache the short-message details. sendFeeMsg then either sends the SMS or reports
 * STATUS_SEND_SMS to listeners, and smsbroadcastReceiver takes the send result and starts a server
 * inquiry whose callback ends the loop. isInquirying, iSendSMSTime and mShortMessageInfo hold the
 * state shared across these steps.
 */
package com.hihonor.rcs.provision;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login._LoginApi;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciProvision;
import com.hihonor.sci.SciProvisionCb;

public class ProvisionApi
{
  private static final String TAG = "ProvisionApi";
  /**
   * Extra keys of the account broadcast built in sendAccountBroadcast; listeners read type, status
   * and message under these names.
   */
  public static final String PARAM_TYPE = "type";
  public static final String PARAM_STATUS = "status";
  public static final String PARAM_MESSAGE = "message";
  /**
   * Values of the broadcast type extra. mapScOpTypeToSa turns native operation codes 0 to 10, 12
   * and 13 into 100 to 112, so native 12 becomes 111.
   */
  public static final int TYPE_REGISTER = 100;
  public static final int TYPE_RESETPWD = 101;
  public static final int TYPE_CHANGEPWD = 102;
  public static final int TYPE_QUERYCLNGS = 103;
  public static final int TYPE_CHANGECLNGS = 104;
  public static final int TYPE_QUERYCFD = 105;
  public static final int TYPE_CHANGECFD = 106;
  public static final int TYPE_REGISTERWITHBOSS = 107;
  public static final int TYPE_QUERYUSERPACKAGES = 108;
  public static final int TYPE_QUERYBALANCE = 109;
  public static final int TYPE_QUERYPACKAGES = 110;
  public static final int TYPE_REGISTER_WITH_IMSI = 111;
  public static final int TYPE_GET_SM_RESULT = 112;

  /**
   * Values of the broadcast status extra, produced by mapScStatusToSa from native codes; native
   * codes it does not list pass through unchanged.
   */
  public static final int STATUS_SUCCESS = 200; // 请求成功
  public static final int STATUS_SEND_SMS = 201;
  public static final int STATUS_INVALID_IMSI = 202; // 无效的IMSI
  public static final int STATUS_INTERNAL_ERROR = 203; // 内部错误
  public static final int STATUS_INVALID_REQUEST = 204; // 非法请求
  public static final int STATUS_SERVER_BUSY = 205; // 系统繁忙
  public static final int STATUS_SERVER_ERROR = 206; // 内部出错
  public static final int STATUS_REQUEST_TIMEOUT = 207;
  public static final int STATUS_SERVER_UNREACHABLE = 208;
  public static final int STATUS_UNKNOWN_ERROR = 209;
  public static final int STATUS_DUPLICATE_REGISTER = 313; // 重复注册
  public static final int STATUS_WRONG_VERIFY_CODE = 314;
  public static final int STATUS_WRONG_ORIGINAL_PWD = 315; // 原密码非法
  public static final int STATUS_OUTTIME_VERIFY_CODE = 316; // 超过短验发送次数
  public static final int STATUS_WRONG_USERNAME_FORMAT = 317; // 用户名不符合规则
  public static final int STATUS_REQUEST_VERIFY_CODE_FAILED = 318;
  public static final int STATUS_REQUEST_USER_NOT_EXISTED = 319; // 用户不存在
  public static final int STATUS_FAILED_RESET_PWD = 320;
  public static final int STATUS_VERIFY_CODE_MISSED = 321;
  public static final int STATUS_SHORT_MESSAGE_REQUEST = 322;
  public static final int STATUS_SHORT_MESSAGE_RESEND_REQUEST = 323;
  public static final int STATUS_SHORT_MESSAGE_SEND_FAILED = 324;
  public static final int STATUS_TEMP_NA_NET_UNAVAILABLE = 325;
  public static final int STATUS_RMVED_USER = 326;

  public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE;

  /**
   * Action of the in-process broadcast through which every result of this class reaches listeners.
   */
  public static final String BROADCAST_ACCOUNT = "com.hihonor.rcs.ACCOUNT";

  private Context mContext;

  /**
   * Loaded once, on the first successful getSMSCenterInfo, and reused after that. requestSendSMS, sendFeeMsg
   * and inquiryServerReceiveSMS read it without a null check, so getSMSCenterInfo must have loaded
   * it first.
   */
  private ShortMessageInfo mShortMessageInfo = null;

  /**
   * Set when an inquiry starts and cleared by a callback for TYPE_REGISTER_WITH_IMSI or
   * TYPE_GET_SM_RESULT; an IMSI registration result that arrives while it is set also stops the
   * pending inquiry.
   */
  private boolean isInquirying = false;

  /**
   * Retry count passed to each inquiry. It is post-incremented in inquiryServerReceiveSMS and not
   * reset anywhere in this class, so it keeps growing across attempts.
   */
  private int iSendSMSTime = 0;

  public ProvisionApi(Context paramContext)
  {
    this.mContext = paramContext;
    // Instance field initializers run before the constructor body, so mCallback is already built
    // here even though it is declared further down.
    SciProvisionCb.setCallback(this.mCallback);
  }

  /**
   * Receives each native provisioning result. It holds back the IMSI registration statuses that
   * start the SMS step, records a successful login, and forwards everything else as an account
   * broadcast.
   */
  public SciProvisionCb.Callback mCallback = new SciProvisionCb.Callback()
  {
    @Override
    public void sciProvCbPostProvisionResult(int iOperationType, int iResultCode, String strResultTips)
    {
      SciLog.d(ProvisionApi.TAG,
          "SC call ProvisionApi.sciProvCbPostProvisionResult. optype:" + iOperationType + " status:" + iResultCode
              + " showMsg:" + strResultTips);

      // Unknown native operation codes map to -1 and are still broadcast with that type.
      int type = mapScOpTypeToSa(iOperationType);

      boolean bresult = true;
      if (type == ProvisionApi.TYPE_REGISTER_WITH_IMSI)
      {
        // A pending server inquiry is cancelled before the registration status is handled.
        if (isInquirying)
        {
          isInquirying = false;
          stopInquirySMS(TYPE_GET_SM_RESULT);
        }

        // False for 408 or 409, in which case the short message is being sent and no broadcast
        // goes out for this result.
        bresult = handlerStatus(iResultCode);
      }
      else if (type == ProvisionApi.TYPE_GET_SM_RESULT)
      {
        isInquirying = false;
        bresult = handlerStatus(iResultCode);
      }
      // Only the two IMSI branches can set bresult to false; every other type keeps it true and is
      // always broadcast.
      if(bresult == false)
      {
        return;
      }
      // Native success is 0 here, checked before it is mapped to STATUS_SUCCESS (200).
      if((iResultCode == 0)
              && ((TYPE_REGISTER_WITH_IMSI == type)
              || (TYPE_GET_SM_RESULT == type)))
      {
        _LoginApi.saveLoginSuccessInfo();
      }

      int status = mapScStatusToSa(iResultCode);

      sendAccountBroadcast(type, status, strResultTips);
    }
  };

  /**
   * These pass-throughs return the native call's immediate code; the final outcome of the
   * operation arrives later through mCallback.
   */
  public int changePwd(String number, String oldPassword, String newPassword, String verifyCode)
  {
    return SciProvision.changePwdNative(number, oldPassword, newPassword, verifyCode);
  }

  public int commitRegister(String number, String verifyCode, String password, String bossMsgMoTemplate)
  {
    return SciProvision.commitRegisterNative(number, verifyCode, password, bossMsgMoTemplate);
  }

  public int commitResetPwd(String number, String verifyCode, String password, String bossMsgMoTemplate)
  {
    return SciProvision.commitResetPwdNative(number, verifyCode, password, bossMsgMoTemplate);
  }

  /**
   * Fetches the short-message details once and caches them. A failed fetch leaves the field null,
   * so a later call, for example on the next 408 or 409, tries again; a cached value is reused, so
   * a resend uses the same number, message and correlate id.
   */
  public void getSMSCenterInfo()
  {
    if(mShortMessageInfo == null) {
      mShortMessageInfo = getShortMessageInfo();
    }

    if((mShortMessageInfo == null) || (mShortMessageInfo.isEmty())){
      SciLog.d(TAG, "getSMSCenterInfo() failed.");
      return;
    }

    sendFeeMsg();

    SciLog.d(TAG, "getSMSCenterInfo() success.");
  }

  /**
   * Builds a fresh holder, lets the native layer fill it, and returns null when the native call
   * reports non-zero.
   */
  public ShortMessageInfo getShortMessageInfo()
  {
    SciLog.d(TAG, "getShortMessageInfo() enter.");
    ShortMessageInfo shortMessageInfo = new ShortMessageInfo();
    if(shortMessageInfo.isEmty())
    {
      return null;
    }

    // Each field is a one-element array that the native call fills in as an out-parameter; element
    // 0 holds the value.
    int iResult = SciProvision.getShortMessageInfoNative(shortMessageInfo.number, shortMessageInfo.smCharge, shortMessageInfo.correlateId, shortMessageInfo.message);

    SciLog.d(TAG, "getShortMessageInfo result : iResult = "
        + iResult
        + ", number is " + shortMessageInfo.number[0]
        + ", smCharge is " + shortMessageInfo.smCharge[0]
        + ", correlateId is " + shortMessageInfo.correlateId[0]
        + ", message is " + shortMessageInfo.message[0]);

    // Any non-zero native result counts as failure, whatever the arrays hold.
    if(iResult != 0)
    {
      return null;
    }

    return shortMessageInfo;
  }

  /**
   * Returns false only for 408 or 409, after starting the SMS step through getSMSCenterInfo; every
   * other code, including 0, returns true so the caller broadcasts it. Example: 409 is not on the
   * outer exclusion list, matches the inner test, triggers a send and returns false.
   */
  public boolean handlerStatus(int iResultCode)
  {
    SciLog.d(TAG, " status = " + iResultCode);
    if(iResultCode != 0
            && iResultCode != 204
            && iResultCode != 206
            && iResultCode != 419
            && iResultCode != 503
            && iResultCode != 999
            && iResultCode != 213
            && iResultCode != 214)
    {
      // the server requests (or re-requests) the short message: send it instead of reporting
      if(iResultCode == 408
              || iResultCode == 409)
      {
        getSMSCenterInfo();

        return false;
      }
    }

    return true;
  }

  /**
   * Asks the server whether the sent SMS arrived, tagged with the cached correlate id; the first
   * call passes retry count 0, the next 1, and so on.
   */
  public int inquiryServerReceiveSMS()
  {
    // Set before the native call so that a callback arriving during or after it finds the inquiry
    // marked as pending.
    isInquirying = true;
    return this.requestSmResultForRegisterWithImsi(mShortMessageInfo.correlateId[0], iSendSMSTime++);
  }

  /**
   * Native code 11, and any code outside 0 to 13, falls to -1.
   */
  public int mapScOpTypeToSa(int type)
  {
    SciLog.d(TAG, " mapScOpTypeToSa(), type = " + type);
    int constValue = -1;

    switch (type)
    {
      case 0:
        constValue = ProvisionApi.TYPE_REGISTER;
        break;
      case 1:
        constValue = ProvisionApi.TYPE_RESETPWD;
        break;
      case 2:
        constValue = ProvisionApi.TYPE_CHANGEPWD;
        break;
      case 3:
        constValue = ProvisionApi.TYPE_QUERYCLNGS;
        break;
      case 4:
        constValue = ProvisionApi.TYPE_CHANGECLNGS;
        break;
      case 5:
        constValue = ProvisionApi.TYPE_QUERYCFD;
        break;
      case 6:
        constValue = ProvisionApi.TYPE_CHANGECFD;
        break;
      case 7:
        constValue = ProvisionApi.TYPE_REGISTERWITHBOSS;
        break;
      case 8:
        constValue = ProvisionApi.TYPE_QUERYUSERPACKAGES;
        break;
      case 9:
        constValue = ProvisionApi.TYPE_QUERYBALANCE;
        break;
      case 10:
        constValue = ProvisionApi.TYPE_QUERYPACKAGES;
        break;
      case 12:
        constValue = ProvisionApi.TYPE_REGISTER_WITH_IMSI;
        break;
      case 13:
        constValue = ProvisionApi.TYPE_GET_SM_RESULT;
        break;
      default:
        constValue = -1;
        break;
    }

    return constValue;
  }

  /**
   * Translates native status codes to STATUS_ values. Both 213 and 214 become STATUS_INVALID_IMSI
   * (202), and a code with no case, such as 404, is returned as is.
   */
  public int mapScStatusToSa(int status)
  {
    SciLog.d(TAG, " mapScStatusToSa(), status = " + status);
    int constValue = status;

    switch (status)
    {
      case 0:
        constValue = ProvisionApi.STATUS_SUCCESS;
        break;
      case 402:
        constValue = ProvisionApi.STATUS_VERIFY_CODE_MISSED;
        break;
      case 419:
        constValue = ProvisionApi.STATUS_SHORT_MESSAGE_SEND_FAILED;
        break;
      case 503:
        constValue = ProvisionApi.STATUS_SERVER_BUSY;
        break;
      case 999:
        constValue = ProvisionApi.STATUS_UNKNOWN_ERROR;
        break;
      case 213:
      case 214:
        constValue = ProvisionApi.STATUS_INVALID_IMSI;
        break;
      case 408:
        constValue = ProvisionApi.STATUS_SHORT_MESSAGE_REQUEST;
        break;
      case 409:
        constValue = ProvisionApi.STATUS_SHORT_MESSAGE_RESEND_REQUEST;
        break;
      case 900:
        constValue = ProvisionApi.STATUS_REQUEST_TIMEOUT;
        break;
      case 901:
        constValue = ProvisionApi.STATUS_SERVER_UNREACHABLE;
        break;
      case 201:
        constValue = ProvisionApi.STATUS_DUPLICATE_REGISTER;
        break;
      case 202:
        constValue = ProvisionApi.STATUS_WRONG_VERIFY_CODE;
        break;
      case 203:
        constValue = ProvisionApi.STATUS_WRONG_ORIGINAL_PWD;
        break;
      case 204:
        constValue = ProvisionApi.STATUS_INVALID_REQUEST;
        break;
      case 205:
        constValue = ProvisionApi.STATUS_OUTTIME_VERIFY_CODE;
        break;
      case 206:
        constValue = ProvisionApi.STATUS_SERVER_ERROR;
        break;
      case 207:
        constValue = ProvisionApi.STATUS_WRONG_USERNAME_FORMAT;
        break;
      case 208:
        constValue = ProvisionApi.STATUS_REQUEST_VERIFY_CODE_FAILED;
        break;
      case 209:
        constValue = ProvisionApi.STATUS_REQUEST_USER_NOT_EXISTED;
        break;
      case 210:
        constValue = ProvisionApi.STATUS_FAILED_RESET_PWD;
        break;
      default:
        constValue = status;
        break;
    }

    return constValue;
  }

  public int requestForRegisterWithImsi(String userName)
  {
    SciLog.d(TAG, "requestForRegisterWithImsi() enter, parameter is ******");
    int iResult = SciProvision.requestForRegisterWithImsiNative(userName);
    return iResult;
  }

  /**
   * Sends the cached short message and returns true once it is handed to SmsManager; the send
   * result arrives later at smsbroadcastReceiver. If anything throws, it returns false and
   * broadcasts STATUS_SHORT_MESSAGE_SEND_FAILED.
   */
  public boolean requestSendSMS()
  {
    // The receiver is registered before sending. It is unregistered in the catch block below if
    // sending throws, otherwise in its own onReceive.
    // The sent result comes as a system broadcast from the SMS service (the PendingIntent below).
    mContext.registerReceiver(smsbroadcastReceiver, new IntentFilter("com.hihonor.rcs.send.sms"), Context.RECEIVER_NOT_EXPORTED);

    SciLog.d(TAG, "requestSendSMS() enter. number is " + mShortMessageInfo.number[0] + ", message is " + mShortMessageInfo.message[0]);

    try
    {
      SmsManager smsManager = SmsManager.getDefault();
      int flag = 33554432;

      // The action matches the receiver's filter and the package limits the broadcast to this app,
      // so the not-exported receiver still gets it.
      Intent mIntent = new Intent("com.hihonor.rcs.send.sms");
      mIntent.setPackage(mContext.getPackageName());

      PendingIntent sendPI = PendingIntent.getBroadcast(mContext, 0, mIntent, flag);
      smsManager.sendTextMessage(mShortMessageInfo.number[0], null, mShortMessageInfo.message[0], sendPI, null);

      return true;
    }
    catch (Exception ex)
    {
      SciLog.e(TAG, "sendSMS failed. error is " + ex.getMessage());
      mContext.unregisterReceiver(smsbroadcastReceiver);
      sendAccountBroadcast(ProvisionApi.TYPE_REGISTER_WITH_IMSI,
          ProvisionApi.STATUS_SHORT_MESSAGE_SEND_FAILED, "");
      return false;
    }
  }

  /**
   * Returns the native call's immediate code; inquiryServerReceiveSMS treats any non-zero value as
   * failure.
   */
  public int requestSmResultForRegisterWithImsi(String correlateid, int retryCount)
  {
    SciLog.d(TAG, "getSmResultForRegisterWithImsi() enter, correlateid is " + correlateid + ", retryCount is " + retryCount);
    int iResult = SciProvision.getSmResultForRegisterWithImsiNative(correlateid, retryCount);

    return iResult;
  }

  public int requestVeriyCodeForRegister(String userName, String smsTemplate)
  {
    return SciProvision.requestVeriyCodeForRegisterNative(userName, smsTemplate);
  }

  public int requestVeriyCodeForResetPwd(String userName, String smsTemplate)
  {
    return SciProvision.requestVeriyCodeForResetPwdNative(userName, smsTemplate);
  }

  /**
   * When the charge flag is 1 the message is not sent here, and listeners get STATUS_SEND_SMS for
   * TYPE_REGISTER_WITH_IMSI instead. Any other value sends it directly through requestSendSMS.
   */
  public void sendFeeMsg()
  {
    if(mShortMessageInfo.smCharge[0] == 1)
    {
      sendAccountBroadcast(ProvisionApi.TYPE_REGISTER_WITH_IMSI, ProvisionApi.STATUS_SEND_SMS, "");
    } else {
      requestSendSMS();
    }
  }

  /**
   * LocalBroadcastManager delivers only to receivers registered in this process.
   */
  private void sendAccountBroadcast(int type, int status, String message)
  {
    Intent intent = new Intent(ProvisionApi.BROADCAST_ACCOUNT);
    intent.putExtra(ProvisionApi.PARAM_TYPE, type);
    intent.putExtra(ProvisionApi.PARAM_STATUS, status);
    intent.putExtra(ProvisionApi.PARAM_MESSAGE, message);

    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  }

  public int stopChangePwd()
  {
    SciLog.d(TAG, "stopChangePwd() enter,");
    return SciProvision.stopChangePwd();
  }

  /**
   * Passes the given type straight to the native stop call; the callback uses it with
   * TYPE_GET_SM_RESULT.
   */
  public int stopInquirySMS(int iMethodType)
  {
    SciLog.d(TAG, "stopInquirySMS() enter, count is " + iMethodType);
    return SciProvision.stopOperationNative(iMethodType);
  }

  public int stopRegister()
  {
    SciLog.d(TAG, "stopRegister() enter,");
    return SciProvision.stopRegister();
  }

  public int stopResetPwd()
  {
    SciLog.d(TAG, "stopResetPwd() enter,");
    return SciProvision.stopResetPwd();
  }

  /**
   * Holds the short-message details the native layer returns; each array is expected to hold
   * exactly one element.
   */
  public static class ShortMessageInfo
  {
    public String[] number = new String[1];
    public int[] smCharge = new int[1]; // default: 0 not need; 1 need
    public String[] correlateId = new String[1];
    public String[] message = new String[1];

    /**
     * True when any array is null or not of length one; a freshly built instance has all four
     * arrays of length one.
     */
    public boolean isEmty() {
      return (number == null)
              || (number.length != 1)
              || (smCharge == null)
              || (smCharge.length != 1)
              || (correlateId == null)
              || (correlateId.length != 1)
              || (message == null)
              || (message.length != 1);
    }
  }

  public static String getConfig(int type, int defaultType)
  {
    return null;
  }

  public static int setConfig(int type, int defaultType, String value)
  {
    return 0;
  }

  /**
   * Handles the result of the sent SMS and always unregisters itself once. A result of -1 starts
   * the server inquiry. If the inquiry call fails, the receiver unregisters early and returns. Any
   * other result unregisters, and 1 to 3 also report a send failure to listeners.
   */
  private BroadcastReceiver smsbroadcastReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      int iMessageResult = getResultCode();
      switch (iMessageResult)
      {
        case -1:
          // On success isInquirying stays set until the callback for the inquiry clears it.
          if(inquiryServerReceiveSMS() != 0) {
            SciLog.e(TAG, "getSmResultForRegisterWithImsi failed");
            mContext.unregisterReceiver(smsbroadcastReceiver);
            return;
          }
          break;
        case 1:
        case 2:
        case 3:
          SciLog.e(TAG, "send sms failed");
          sendAccountBroadcast(ProvisionApi.TYPE_REGISTER_WITH_IMSI,
              ProvisionApi.STATUS_SHORT_MESSAGE_SEND_FAILED, "");
          break;
      }
      mContext.unregisterReceiver(smsbroadcastReceiver);
    }
  };
}
