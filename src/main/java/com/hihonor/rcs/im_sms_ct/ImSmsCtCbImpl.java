/*
 * Handles callbacks from the native SciImCb layer once ImSmsCtApi.init has registered an instance.
 * Status updates and incoming messages become app-local broadcasts through a
 * LocalBroadcastManager. Receipts are only decoded and logged. The broadcast manager sits in a
 * static field that each constructor overwrites, so every instance shares the most recently built
 * one. Each callback returns 1 when its input or the manager is null, and 0 otherwise.
 */
package com.hihonor.rcs.im_sms_ct;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciImCb;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import app.im.FileMessage;

public class ImSmsCtCbImpl implements SciImCb.SmsCtCallback {

    private static String TAG = "ImSmsCtCbImpl";

    public Context mContext;

    /**
     * Delivery outcome codes; the error codes below run from 0 to 14, with 999 set apart as the
     * catch-all unknown error.
     */
    public static final int MSG_STATUS_SUCCESS = 0;
    public static final int MSG_STATUS_EXPIRED = 1;
    public static final int MSG_STATUS_FAILURE = 2;

    public static final int ERR_CODE_NO_ERROR = 0;
    public static final int ERR_CODE_DESTINATION_ABSENT = 1;
    public static final int ERR_CODE_DESTINATION_BUSY = 2;
    public static final int ERR_CODE_DESTINATION_NOT_FOUND = 3;
    public static final int ERR_CODE_INVALID_DESTINATION = 4;
    public static final int ERR_CODE_DESTINATION_IN_BLACK_LIST = 5;
    public static final int ERR_CODE_SYSTEM_ERROR = 6;
    public static final int ERR_CODE_OUT_OF_MEMORY = 7;
    public static final int ERR_CODE_PROTOCOL_ERROR = 8;
    public static final int ERR_CODE_DATA_ERROR = 9;
    public static final int ERR_CODE_DELIVER_ERROR = 10;
    public static final int ERR_CODE_OVERDUE_BILL = 11;
    public static final int ERR_CODE_DESTINATION_UNSUPPORTED = 12;
    public static final int ERR_CODE_IN_PROGESS = 13;
    public static final int ERR_CODE_EXCEED_VALIDITY_PERIOD = 14;
    public static final int ERR_CODE_UNKNOWN_ERROR = 999;

    /**
     * Static, so it is shared across instances; it stays null until the first constructor runs.
     */
    private static LocalBroadcastManager smsctLocalBroadcastManager;

    public ImSmsCtCbImpl(Context context) {
        this.mContext = context;
        setSmsctLocalBroadcastManager(LocalBroadcastManager.getInstance(context));
    }

    private static void setSmsctLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        smsctLocalBroadcastManager = localBroadcastManager;
    }

    /**
     * Broadcasts the message id and state code under the keys "global_message_id" and
     * "status_code". The intent is built before the null check, so a missing manager only costs
     * the broadcast.
     */
    @Override
    public int sciImSmsCtCbMsgStatus(String pcMsgId, int iStateCode) {
        LogApi.d(TAG, "sciImSmsCtCbMsgStatus pcMsgId = " + pcMsgId + " iStateCode = " + iStateCode);

        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_IPMESSAGE_STATUS_CHANGED");
        intent.putExtra("global_message_id", pcMsgId);
        intent.putExtra("status_code", iStateCode);

        if (smsctLocalBroadcastManager == null) {
            LogApi.e(TAG, "sciImSmsCtCbMsgStatus smsctLocalBroadcastManager = null");
            return 1;
        }
        smsctLocalBroadcastManager.sendBroadcast(intent);
        return 0;
    }

    @Override
    public int sciImSmsCtCbRecvMsg(String pcMsgId, String pcName, String pcUri, String pcNumber,
            SciImCb.SmsCtRecvMsg smsCtRecvMsg) {
        // Checked first because every later step reads fields of smsCtRecvMsg.
        if (smsCtRecvMsg == null) {
            LogApi.e(TAG, "sciImSmsCtCbRecvMsg smsCtRecvMsg is null");
            return 1;
        }

        LogApi.d(TAG, "sciImSmsCtCbRecvMsg pcMsgId = " + pcMsgId + " pcName = "
                + pcName + " pcUri = " + pcUri + " pcNum = " + pcNumber + " pcMsg = "
                + smsCtRecvMsg.pcSmsMsg + " iMsgClass = " + smsCtRecvMsg.iMsgClass
                + " iLongMsgSum = " + smsCtRecvMsg.iLongMsgSum + " iLongMsgId = "
                + smsCtRecvMsg.iLongMsgId + " iLongMsgSeq = " + smsCtRecvMsg.iLongMsgSeq
                + " byte array = " + Arrays.toString(smsCtRecvMsg.array));

        // The SMS fields are carried in a FileMessage by mapping them onto its setters: message
        // class goes to file status, priority to file type, text to file id, raw bytes to
        // thumbnail and long-message id to ref number. Receivers must read them back through the
        // same mapping.
        FileMessage fileMessage = new FileMessage(new PeerInfo(pcName, pcNumber, pcUri), pcMsgId,
                smsCtRecvMsg.pcScheduleDeliverTime, smsCtRecvMsg.iMsgLen,
                smsCtRecvMsg.pcDataCoding);
        fileMessage.setTotalNumber(smsCtRecvMsg.iLongMsgSum);
        fileMessage.setCurrentNumber(smsCtRecvMsg.iLongMsgSeq);
        fileMessage.setFileStatus(smsCtRecvMsg.iMsgClass);
        fileMessage.setFileType(smsCtRecvMsg.iPriority);
        fileMessage.setFileId(smsCtRecvMsg.pcSmsMsg);
        fileMessage.setThumbnail(smsCtRecvMsg.array);
        fileMessage.setRefNumber(smsCtRecvMsg.iLongMsgId);

        // The whole FileMessage travels as the "message" extra, so FileMessage must be storable as
        // an intent extra.
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_IPMESSAGE_INCOMING");
        intent.putExtra("message", fileMessage);
        if (smsctLocalBroadcastManager == null) {
            LogApi.e(TAG, "sciImSmsCtCbRecvMsg smsctLocalBroadcastManager = null");
            return 1;
        }
        smsctLocalBroadcastManager.sendBroadcast(intent);
        return 0;
    }

    /**
     * Unlike the other callbacks, this one sends no broadcast and returns 0 for any non-null
     * receipt.
     */
    @Override
    public int sciImSmsCtCbRecvReceipt(SciImCb.SmsCtReceipt smsCtReceipt) {
        if (smsCtReceipt == null) {
            LogApi.e(TAG, "sciImSmsCtCbRecvReceipt: smsCtReceipt is null");
            return 1;
        }
        // Overwrites pcSmsMsg on the caller's receipt object with the bytes decoded under the
        // "UCS2" charset name. If that charset is unsupported, the exception is logged and
        // pcSmsMsg keeps its earlier value.
        if (smsCtReceipt.array != null) {
            try {
                smsCtReceipt.pcSmsMsg = new String(smsCtReceipt.array, "UCS2");
            } catch (UnsupportedEncodingException e) {
                LogApi.e(TAG, "smsCtReceipt create string failed:" + e);
            }
        }

        LogApi.d(TAG, "sciImSmsCtCbRecvReceipt pcMsgId = " + smsCtReceipt.pcMsgId
                + " iMsgStatus = " + smsCtReceipt.iMsgStatus + " pcMsg = "
                + smsCtReceipt.pcSmsMsg + " iErrCode = " + smsCtReceipt.iErrCode
                + " iMsgLen = " + smsCtReceipt.iMsgLen + " pcDataCoding = "
                + smsCtReceipt.pcDataCoding + " pcDoneTime = "
                + smsCtReceipt.pcDoneTime + " pcSubmitTime = "
                + smsCtReceipt.pcSubmitTime);
        return 0;
    }
}
