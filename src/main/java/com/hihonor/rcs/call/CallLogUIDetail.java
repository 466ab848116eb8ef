package com.hihonor.rcs.call;

/**
 * One call-log row of a single number as CallLogs.getCallLogDetailByNumber reads it: id, date,
 * type and duration, all as the cursor's strings. The type already holds the rich (video) type
 * where the rich call log has one.
 */
public class CallLogUIDetail {
    private String callLogId;

    private String date;

    private String type;

    private String duration;

    public CallLogUIDetail(String callLogId, String date, String type, String duration) {
        this.callLogId = callLogId;
        this.date = date;
        this.type = type;
        this.duration = duration;
    }

    /**
     * The row as a CallLog. The detail carries no peer (the caller sets the number the details
     * were read for), and reading the details clears the new flag of these rows, so the log is
     * marked read.
     */
    public CallLog getCallLog() {
        return new CallLog(null, date, duration, Integer.parseInt(type), true, callLogId);
    }
}
