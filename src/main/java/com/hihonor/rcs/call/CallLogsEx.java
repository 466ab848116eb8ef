package com.hihonor.rcs.call;

import android.content.Context;

import java.util.List;

/**
 * The constructor is private, and getInstance is typed to return CallLogs rather than this class.
 */
public class CallLogsEx {

    /**
     * The context argument is not stored.
     */
    private CallLogsEx(Context context) {
        
    }

    /**
     * get calllogs instance.
     * @return CallLogs
     */
    public static CallLogs getInstance() {
        return null;
    }

    /**
     * insert one CustomCallLog.
     * @param phoneNum phone number
     * @param name name to display
     * @param type call type
     * @param status call status
     */
    public void insert(String phoneNum, String name,int type,int status) {
    }

    /**
     * remove one CustomCallLog by callLogId.
     * @param callLogId call log id
     */
    public void deleteByCallLogId(String callLogId) {
    }

    /**
     * get list of callSummary which are grouped by peer info.
     * @param type type of call
     * @return list of CallLogSummary
     */
    public List<CallLogUISummary> getAllGroupByContact(int type) {
        return null;
    }

    /**
     * delete all of callLog by phone number.
     * @param number phone number
     */
    public void deleteAllByNumber(String number) {
    }

    /**
     * delete all of callLog.
     */
    public void deleteAll() {
    }

    /**
     * give last call back number.
     * @return phone number
     */
    public String getLastOutGoingCallNumber() {
        return null;
    }
}
