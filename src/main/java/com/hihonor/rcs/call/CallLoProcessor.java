package com.hihonor.rcs.call;

import java.sql.Date;
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The call log list based on number.
 */
public class CallLoProcessor
{
    /** LOG_TAG. */
    public static final String LOG_TAG = "HWRCSSDK";

    /**
     * only query the unread missingcall
     */
    public static final String MISSCALL_UNREAD = "1";

    /**
     * Max size of the call log list
     */
    public static final int MAX_SIZE_CALLLOG = 1 * 1024;

    /**
     * Aggregated id of the list
     */
    public String myLogId;

    /**
     * All voice or video missing times
     */
    public int myUnReadMissingTimes;

    /** list of callType */
    public List<Integer> myCallLogType = new ArrayList<>();

    /** list of spare time */
    public List<String> myCallLogDuration = new ArrayList<>();

    /** list of starttime */
    public List<Long> myDates = new ArrayList<>();

    /** Rich call types keyed by call log id */
    public HashMap<String, Integer> richCallLogs;

    /**
     * Numbers of call ack
     */
    public String ack;

    /** The number of outgoing voice call */
    public int voiceOutgoingCount;

    /** The number of incoming voice call */
    public int voiceComingCount;

    /** The number of missed voice call */
    public int voiceMissingCount;

    /** The number of incoming video call */
    public int videoComingCount;

    /** The number of outgoing video call */
    public int videoOutgoingCount;

    /** The number of missed video call */
    public int videoMissingCount;

    public String myName;

    public String myNumber;

    public String myUri;

    /**
     * Constructor of CallLoProcessor.
     *
     * @param logid calllog id
     * @param name name
     * @param number call number
     * @param uri the uri
     * @param date calllog starttime
     * @param callType the type of callog
     * @param ack Numbers of call ack
     * @param duration call duration
     * @param richstore rich call types keyed by call log id
     */
    public CallLoProcessor(String logid, String name, String number, String uri, String date, int callType, String ack, String duration,
                           HashMap<String, Integer> richstore)
    {
        this.ack = ack;
        myName = name;
        myNumber = number;
        myUri = uri;
        voiceMissingCount = 0;
        // richstore must not be null: increaseTimes looks up every entry in it, starting with the
        // one added below.
        richCallLogs = richstore;
        myLogId = logid;
        increaseTimes(logid, date, callType, ack, duration);

    }

    /**
     * Get the date of the history in special format
     *
     * @param date the date need convert
     * @return the date in specil format
     */
    private String getDateInFormat(long date)
    {
        // Shows hh:mm for a call on the current local day and MM-dd otherwise.
        // java.sql.Date.toString gives yyyy-mm-dd, so the string comparison compares calendar
        // days. E.g. today at 9:05 gives "09:05", and 3 March of another day gives "03-03".
        Date targetDate = new Date(date);
        Date currentDate = new Date(System.currentTimeMillis());
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // getMonth is zero-based, so January becomes 1 and is formatted "01".
        String month = decimalFormat.format(targetDate.getMonth() + 1);
        String day = decimalFormat.format(targetDate.getDate());
        Time targetTime = new Time(date);
        String hour = decimalFormat.format(targetTime.getHours());
        String min = decimalFormat.format(targetTime.getMinutes());
        String curDateStr = currentDate.toString();
        String calllogDateStr = targetDate.toString();
        if (calllogDateStr.equals(curDateStr))
        {
            return hour + ":" + min;
        }
        else
        {
            return month + "-" + day;
        }
    }

    /**
     * Judge whether the given comma-separated numbers match this entry's numbers by suffix
     *
     * @param logid comma-separated numbers to compare
     * @return equals
     */
    public boolean equals(String logid)
    {
        // Matches when both lists have the same count and each given number is a suffix of one of
        // ours, or the reverse, e.g. "5551234" matches "15551234". Matching is not one-to-one, so
        // "123,123" equals an entry holding "123,456".
        if (logid == null || myNumber == null)
        {
            return false;
        }
        String[] otheridlist = logid.split("\\,");
        String[] myidlist = myNumber.split("\\,");
        if (otheridlist.length != myidlist.length)
        {
            return false;
        }
        int outleft = 0;
        for (outleft = 0; outleft < otheridlist.length; outleft++)
        {
            int inleft;
            for (inleft = 0; inleft < myidlist.length; inleft++)
            {
                if (myidlist[inleft].equals(otheridlist[outleft]) || !myidlist[inleft].isEmpty() && !otheridlist[outleft].isEmpty()
                        && (myidlist[inleft].endsWith(otheridlist[outleft]) || otheridlist[outleft].endsWith(myidlist[inleft])))
                {
                    break;
                }
            }
            if (inleft == myidlist.length)
            {
                return false;
            }
        }
        if (outleft == otheridlist.length)
        {
            return true;
        }
        return false;
    }

    /**
     * Increase the specifid type call times
     *
     * @param log add log content
     * @param datestr dateof calllog
     * @param calltype the type of callog
     * @param isnew unread or not
     * @param duration call duration
     */
    public void increaseTimes(String log, String datestr, int calltype, String isnew, String duration)
    {
        // Duration, type and date lists each grow by one per call, so an index names the same
        // entry in all three. A datestr that is not a number throws NumberFormatException after
        // the first two are added.
        myCallLogDuration.add(duration);
        Integer richType = richCallLogs.get(log);
        // A rich call type stored under this log id replaces the given type in both the type list
        // and the counters.
        if (richType != null)
        {
            calltype = richType;
        }
        myCallLogType.add(calltype);
        switch (calltype)
        {
            case CallLog.TYPE_AUDIO_INCOMING:
                voiceComingCount++;
                break;
            case CallLog.TYPE_AUDIO_OUTGOING:
                voiceOutgoingCount++;
                break;
            case CallLog.TYPE_AUDIO_MISSING:
                voiceMissingCount++;
                // Only missed calls whose isnew is "1" count as unread. Other values and null do
                // not.
                if (isnew != null && isnew.equalsIgnoreCase(MISSCALL_UNREAD))
                {
                    myUnReadMissingTimes++;
                }
                break;
            case CallLog.TYPE_VIDEO_INCOMING:
                videoComingCount++;
                break;
            case CallLog.TYPE_VIDEO_OUTGOING:
                videoOutgoingCount++;
                break;
            case CallLog.TYPE_VIDEO_MISSING:
                videoMissingCount++;
                if (isnew != null && isnew.equalsIgnoreCase(MISSCALL_UNREAD))
                {
                    myUnReadMissingTimes++;
                }
                break;
            // Types without a case, including the multiparty types, are kept in the type list but
            // counted nowhere.
            default:
                break;
        }
        myDates.add(Long.parseLong(datestr));
    }

    /**
     * Create a history list ui data
     *
     * @return CallLogUISummary
     */
    public CallLogUISummary getCallLogSummary()
    {
        // Date, type and duration come from index 0, and the total count is the size of the type
        // list. At least one entry is needed; the constructor adds the first.
        Integer type = myCallLogType.get(0);
        CallLogUISummary summary = new CallLogUISummary(myName, myNumber, myUri, getDateInFormat(myDates.get(0)), type,
                myCallLogDuration.get(0), -1L, myCallLogType.size(), myLogId, myUnReadMissingTimes, voiceMissingCount,
                voiceComingCount, voiceOutgoingCount, videoMissingCount, videoComingCount, videoOutgoingCount, myDates.get(0));
        return summary;
    }
}
