package com.hihonor.rcs.call;

import com.hihonor.rcs.common.PeerInfo;

import java.text.SimpleDateFormat;

/**
 * CallLog class. The model class of CallLog
 *
 */
public class CallLog
{

    /**
     * Query the unread only in a call log list.
     */
    public static final String MISSCALL_UNREAD = "1";

    /**
     * Type audio incoming call.
     */
    public static final int TYPE_AUDIO_INCOMING = 1;

    /**
     * Type audio outgoing call.
     */
    public static final int TYPE_AUDIO_OUTGOING = 2;

    /**
     * Type audio missing call.
     */
    public static final int TYPE_AUDIO_MISSING = 3;

    /**
     * Type video incoming call.
     */
    public static final int TYPE_VIDEO_INCOMING = 4;

    /**
     * Type video outgoing call.
     */
    public static final int TYPE_VIDEO_OUTGOING = 5;

    /**
     * Type video missing call.
     */
    public static final int TYPE_VIDEO_MISSING = 6;

    /**
     * Type multiper audio incoming call.
     */
    public static final int TYPE_AUDIO_MPTY_INCOMING = 34;

    /**
     * Type multiper audio outgoing call.
     */
    public static final int TYPE_AUDIO_MPTY_OUTGOING = 35;

    /**
     * Type multiper audio missing call.
     */
    public static final int TYPE_AUDIO_MPTY_MISSING = 36;

    /**
     * Type multiper video incoming call.
     */
    public static final int TYPE_VIDEO_MPTY_INCOMING = 37;

    /**
     * Type multiper video outgoing call.
     */
    public static final int TYPE_VIDEO_MPTY_OUTGOING = 38;

    /**
     * Type multiper video missing call.
     */
    public static final int TYPE_VIDEO_MPTY_MISSING = 39;

    /**
     * Epoch milliseconds kept as text. The formatting getter parses it and throws
     * NumberFormatException if it is not a number.
     */
    private String beginTime;

    private String dbId;

    /**
     * Seconds kept as text. getDuration with unit words parses it.
     */
    private String duration;

    private PeerInfo peerInfo;

    private int type;

    private boolean isRead;

    /**
     * CallLog constructor with params.
     *
     * @param peer the peer information
     * @param begintime the call based time
     * @param duration call duration
     * @param type calllog type
     * @param isRead is read or not
     * @param id call id
     */
    public CallLog(PeerInfo peer, String begintime, String duration, int type, boolean isRead, String id)
    {
        this.peerInfo = peer;
        this.beginTime = begintime;
        this.duration = duration;
        this.type = type;
        this.isRead = isRead;
        dbId = id;
    }

    /*
     * Adjust the call log duration.
     *
     * @param duration duration
     * @param hour hour
     * @param mins min
     * @param secs second
     * @return the real call duration in human's represent
     */
    private String adjustCallDuration(long duration, String hour, String mins, String secs)
    {
        // Builds a readable duration from seconds with the given unit words. With "h", "min", "s":
        // 45 gives "45 s", 120 gives "2 min " and 125 gives "2 min 5 s". Negative values take the
        // first branch, so -5 gives "-5 s".
        long dur = duration;
        if (duration < 60)
        {
            StringBuffer secDisp = new StringBuffer();
            secDisp.append(dur).append(" ").append(secs);
            return secDisp.toString();
        }
        else if (60 <= dur && dur < 3600)
        {
            long second = 0;
            long minute = 0;
            second = dur % 60;
            minute = (dur - second) / 60;
            if (second == 0)
            {
                StringBuffer mmssDisp = new StringBuffer();
                mmssDisp.append(minute).append(" ").append(mins).append(" ");
                return mmssDisp.toString();
            }
            else
            {
                StringBuffer mmssDisp = new StringBuffer();
                mmssDisp.append(minute).append(" ").append(mins).append(" ").append(second).append(" ").append(secs);
                return mmssDisp.toString();
            }

        }
        else
        {
            // Whole hours. minsec is what remains below one hour, 0 to 3599; e.g. 7200 gives "2
            // h".
            long hour1 = (dur - (dur % 3600)) / 3600;
            long second = 0;
            long minute = 0;
            long minsec = dur - hour1 * 3600 - 0;
            if (minsec == 0)
            {
                StringBuffer hhDisp = new StringBuffer();
                hhDisp.append(hour1).append(" ").append(hour);
                return hhDisp.toString();
            }
            else if (minsec < 60)
            {
                // Under a minute past the hour rounds up to 1 minute, as the branch below does.
                StringBuffer hhminDisp = new StringBuffer();
                hhminDisp.append(hour1).append(" ").append(hour).append(" ").append(1).append(" ").append(mins).append(" ");
                return hhminDisp.toString();

            }
            else if (60 <= minsec && minsec < 3600)
            {
                second = minsec % 60;
                minute = (minsec - second) / 60;
                if (second == 0)
                {
                    StringBuffer hhmmDisp = new StringBuffer();
                    hhmmDisp.append(hour1).append(" ").append(hour).append(" ").append(minute).append(" ").append(mins).append(" ");
                    return hhmmDisp.toString();
                }
                else
                {
                    // Leftover seconds round the minute up, so 3725 (1 h 2 min 5 s) shows 1 hour 3
                    // minutes. At 59 minutes it carries into the next hour: 7141 gives 2 hours.
                    minute += 1;
                    if (minute == 60)
                    {
                        StringBuffer hhDisp = new StringBuffer();
                        hhDisp.append(hour1 + 1).append(" ").append(hour);
                        return hhDisp.toString();
                    }
                    else
                    {
                        StringBuffer hhmmDisp = new StringBuffer();
                        hhmmDisp.append(hour1).append(" ").append(hour).append(" ").append(minute).append(" ").append(mins).append(" ");
                        return hhmmDisp.toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Date convert.
     *
     * @param date date need change
     * @param format format string
     * @return the changed date.
     */
    private String dateConvert(String date, String format)
    {
        // date holds epoch milliseconds as text. format is a SimpleDateFormat pattern applied in
        // the default locale and time zone.
        long unixTime = Long.parseLong(date);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String datestr = sdf.format(Long.valueOf(unixTime));
        return datestr;
    }

    /**
     * Time convert.
     *
     * @param time time needed change
     * @param format format string
     * @return the format time string
     */
    private String timeConvert(String time, String format)
    {
        long unixTime = Long.parseLong(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String timestr = sdf.format(Long.valueOf(unixTime));
        return timestr;
    }

    /**
     * Get the calllog begin time.
     *
     * @param format date format string
     * @param formattime time format string
     * @return beginTime begin time of call log
     */
    public String getBeginTime(String format, String formattime)
    {
        // Date and time come from the same timestamp, formatted with two patterns and joined by
        // one space.
        String date = dateConvert(beginTime, format);
        String time = timeConvert(beginTime, formattime);
        return (date + " " + time);
    }

    /**
     * Get begin time of call log.
     *
     * @return beginTime time of call log
     */
    public String getBeginTime()
    {
        return this.beginTime;
    }

    /**
     * Get dataid of the call log.
     *
     * @return dbId database id of the call log
     */
    public String getDbId()
    {
        return dbId;
    }

    /**
     * Get duration of the call log.
     *
     * @return duration duration of the call log
     */
    public String getDuration()
    {
        return duration;
    }

    /**
     * Get duration of the call log.
     *
     * @param hour the hour unit
     * @param mins the min unit
     * @param secs the second unit
     * @return duration A call time in readable form
     */
    public String getDuration(String hour, String mins, String secs)
    {
        // Throws NumberFormatException when duration is null or not a whole number.
        long dur = Long.parseLong(duration);
        return adjustCallDuration(dur, hour, mins, secs);
    }

    /**
     * Get peer information of the call log.
     *
     * @return peerInfo peer information of the call log
     */
    public PeerInfo getPeerInfo()
    {
        return peerInfo;
    }

    /**
     * Get type of the call log.
     *
     * @return type type of the call log
     */
    public int getType()
    {
        return type;
    }

    /**
     * Get read state of the call log.
     *
     * @return isRead read state of the call log
     */
    public boolean isRead()
    {
        return isRead;
    }

    /**
     * Remove call log .
     */
    public void remove()
    {
        // Deletes by database id only. This object's fields stay unchanged.
        CallLogs.getInstance().deleteCalllog(dbId);
    }

    /**
     * Set begin time of call log.
     *
     * @param beginTime begin time of call log
     */
    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    /**
     * Set the call-log ID.
     *
     * @param id The id to set
     */
    public void setDbId(String id)
    {
        dbId = id;
    }

    /**
     * Set duration of call log.
     *
     * @param duration duration of call log
     */
    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    /**
     * Set peerInfo of call log.
     *
     * @param peerInfo peerInfo of call log
     */
    public void setPeerInfo(PeerInfo peerInfo)
    {
        this.peerInfo = peerInfo;
    }

    /**
     * Set read state of call log.
     *
     * @param isRead read state of call log
     */
    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    /**
     * Set type of call log.
     *
     * @param type type of call log
     */
    public void setType(int type)
    {
        this.type = type;
    }

}
