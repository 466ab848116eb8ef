package com.hihonor.rcs.call;

import android.content.Context;
import android.net.Uri;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * provides api for Query CallLog.
 */
public class CallLogApi {
    /** all call logs. @hide */
    public static final int CALLLOG_TYPE_ALL = 0x0;
    /** audio call logs. @hide */
    public static final int CALLLOG_TYPE_AUDIO = 0x1;
    /** video call logs. @hide */
    public static final int CALLLOG_TYPE_VIDEO = 0x2;
    /** audio multiparty call. @hide */
    public static final int CALLLOG_TYPE_AUDIO_MPTY = 0x3;
    /** video multiparty call. @hide */
    public static final int CALLLOG_TYPE_VIDEO_MPTY = 0x4;

    /** query filter types. */
    public static final int QUERY_FILTER_TYPE_ALL = 0x0;
    /**
     * The filter values start at 0 for "all". The delete types below start at 1 and have no "all"
     * value, so the two sets cannot be swapped even where the numbers match.
     */
    public static final int QUERY_FILTER_TYPE_ANSWERED = 0x1;
    public static final int QUERY_FILTER_TYPE_OUTGOING = 0x2;
    public static final int QUERY_FILTER_TYPE_MISSED = 0x3;

    /** call log delete types. */
    public static final int CALLLOG_TYPE_DELETE_INCOMING = 0x1;
    /**
     * The delete types go to getCallLogIdListByType. Their values 1 to 3 are the same as
     * CALLLOG_TYPE_AUDIO to CALLLOG_TYPE_AUDIO_MPTY, so pass the constant that belongs to the
     * method, not just a number.
     */
    public static final int CALLLOG_TYPE_DELETE_OUTGOING = 0x2;
    public static final int CALLLOG_TYPE_DELETE_MISSED = 0x3;

    /**
     * init calllog api.
     * @param context application context
     * @hide
     */
    public static void init(Context context) {

    }

    /**
     * give contact call log.
     * @param callLogType value: VOICE,VIDEO
     * @param limit value >=0; 0 mean no limit.
     * @return contact call log list
     * @hide
     */
    public static List<ContactCallLog> getAllContactCallLogList(int callLogType, int limit) {
        // The result is a new list built here, so adding or removing entries does not change the
        // list returned by CallLogs.
        List<ContactCallLog> result = new ArrayList<ContactCallLog>();
        // This asks getAllCallLogsByType, where getContactCallLogList asks getCallLogsByType. Both
        // pass callLogType and limit through unchanged.
        List<CallLogUISummary> logSummaryList = CallLogs.getInstance().getAllCallLogsByType(
                callLogType, limit);
        LogApi.d("V2OIP", "getAllContactCallLogList callLogType:" + callLogType + " limit:"
                + limit);

        // An empty summary list gives an empty, modifiable list rather than null.
        if (logSummaryList.isEmpty()) {
            return result;
        }
        // Entries keep the order of the summary list, with one new ContactCallLog per summary.
        for (CallLogUISummary summary : logSummaryList) {
            ContactCallLog callLog = summary.getContactCallLog();
            result.add(callLog);

        }
        return result;
    }

    /**
     * give contact call log.
     * @param callLogType value: VOICE,VIDEO
     * @param limit value >=0; 0 mean no limit.
     * @return contact call log list
     */
    public static List<ContactCallLog> getContactCallLogList(int callLogType, int limit) {
        List<ContactCallLog> result = new ArrayList<ContactCallLog>();
        List<CallLogUISummary> logSummaryList = CallLogs.getInstance()
                .getCallLogsByType(callLogType, limit);
        LogApi.d("V2OIP", "getContactCallLogList callLogType:" + callLogType + " limit:" + limit);

        if (logSummaryList.isEmpty()) {
            return result;
        }
        for (CallLogUISummary summary : logSummaryList) {
            ContactCallLog callLog = summary.getContactCallLog();
            result.add(callLog);

        }
        return result;
    }

    /**
     * give call log id by CALLLOG_TYPE_DELETE_INCOMING/CALLLOG_TYPE_DELETE_OUTGOING/CALLLOG_TYPE_DELETE_MISSED.
     * @param type calllog delete type
     * @return list of call log id
     * @hide
     */
    public static List<String> getCallLogIdListByType(int type) {
        // The type is passed on unchanged and should be one of the CALLLOG_TYPE_DELETE_* values.
        return CallLogs.getInstance().getCallLogIdListByType(type);
    }

    /**
     * give all type call log.
     * @param callLogType value: VOICE,VIDEO
     * @param limit value >=0; 0 mean no limit.
     * @return call log list
     */
    public static List<CallLog> getCallLogList(int callLogType, int limit) {
        return CallLogs.getInstance().getAllCallLogsList(callLogType, limit);
    }

    /**
     * give the latest 'limit' call logs which combine miss call with the same contact.
     *
     * @param limit
     *            the size of return list
     * @return call log list
     * @hide
     */
    public static List<CallLog> getCallLogsCombineMissedWithLimit(int limit) {
        return CallLogs.getInstance().getCallLogsCombineMissedWithLimit(limit);
    }

    /**
     * give call log detail for number.
     * @param number contact number
     * @return call log list
     * @hide
     */
    public static List<CallLog> getCallLogListByNumber(String number) {
        // The same rule as above applies: an empty detail list gives an empty new list, not null.
        List<CallLog> result = new ArrayList<CallLog>();
        List<CallLogUIDetail> logDetailList = CallLogs.getInstance().getCallLogDetailByNumber(number);
        if (logDetailList.isEmpty()) {
            return result;
        }
        // Each detail gives exactly one CallLog, in the same order.
        for (CallLogUIDetail callLog : logDetailList) {
            CallLog log = callLog.getCallLog();
            log.setPeerInfo(new PeerInfo(number));
            result.add(log);
        }
        return result;
    }

    /**
     * remove all call log of the contact number.
     * @param number contact number
     * @hide
     */
    public static void removeAllByNumber(String number) {
        CallLogs.getInstance().deleteAllCalllogByContact(number);
    }

    /**
     * remove all call log.
     * @hide
     */
    public static void removeAll() {
        CallLogs.getInstance().deleteAllCalllogs();
    }

    /**
     * remove call logs  which phone number is number and call log type is type.
     *
     * @param number
     *            phone number
     * @param type
     *            call log type
     * @hide
     */
    public static void removeCalllogsByNumberAndType(String number, int type) {
        CallLogs.getInstance().deleteCalllogByNumberAndType(number, type);
    }

    /**
     * remove all unread missed call.
     * @hide
     */
    public static void removeUnreadMissCallRecords() {
        // This calls an update on CallLogs, not a delete.
        CallLogs.getInstance().updateUnreadMissCallRecords();
    }

    /**
     * remove unread missed call count by contact number.
     * @param number contact number
     * @hide
     */
    public static void removeUnreadMissCallRecordsByNumber(String number) {
        CallLogs.getInstance().updateUnreadMissCallRecordsByNumber(number);
    }

    /**
     * give last outgoing call's phone number.
     * @return phone number
     * @hide
     */
    public static  String getLastOutGoingCallNumber(){
        return CallLogs.getInstance().getLastOutGoingCallNumber();
    }

    /**
     * insert a call log.
     * @param number phone number
     * @param name display name
     * @param uri uri string
     * @param callLogType call log type
     * @param callLogStatus call log statuc
     * @param timeStamp timeStamp
     * @param callLogId call log id
     * @return return inserted call log uri
     */
    public static  Uri insertCustom(String number, String name, String uri, int callLogType, int callLogStatus, long timeStamp, String callLogId){
        // All seven arguments are passed through in the order they are declared.
        return CallLogs.getInstance().insertCustomCallLog(number, name, uri, callLogType, callLogStatus, timeStamp, callLogId);
    }

    /** @hide */
    public void name() {
    }
}
