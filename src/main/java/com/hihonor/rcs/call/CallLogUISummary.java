package com.hihonor.rcs.call;

import com.hihonor.rcs.common.PeerInfo;

/**
 * CallRecord in CallRecord main interface.
 */
public class CallLogUISummary {
    /**
     * This is a summary row for one contact: who it is, the last call's time, type, duration and
     * id, and counts for each medium and direction.
     */
    private String uri;
    private String name;
    private String number;
    private String lastTimeCallDuration;
    private int totalVoiceIncoming;
    private int totalVoiceOutgoing;
    private int totalVoiceMissing;
    private int totalVideoIncoming;
    private int totalVideoOutgoing;
    private int totalVideoMissing;
    private int totalUnReadMissing;
    private int totalCalls;
    private long photoId;
    private String lastTimeCalled;
    /**
     * This holds the numeric form of the last call time next to the string in lastTimeCalled. Each
     * has its own setter, so keep the two in step by hand.
     */
    private long lastTimeCalled_Long;
    /**
     * This may hold null, but getContactCallLog passes it into ContactCallLog's int field.
     * Unboxing a null there throws NullPointerException.
     */
    private Integer lastCallType;
    private String callLogId;

    /**
     * Constructor.
     *
     * @param name                 display name
     * @param number               number
     * @param uri                  string
     * @param lastTimeCalled       calltime string
     * @param lastCallType         last calltype
     * @param lastTimeCallDuration last calldurations
     * @param photoId              photo id
     * @param totalCalls           total calllogs
     * @param callLogId            calllog id
     * @hide
     */
    public CallLogUISummary(
            String name,
            String number,
            String uri,
            String lastTimeCalled,
            Integer lastCallType,
            String lastTimeCallDuration,
            long photoId,
            int totalCalls,
            String callLogId,
            int m,
            int y_mss,
            int y_in,
            int y_out,
            int v_mss,
            int v_in,
            int v_out,
            long lastTimeCalled_Long
    ) {
        // After callLogId the counts arrive as m, y_mss, y_in, y_out, v_mss, v_in, v_out. Missed
        // comes first here, whereas ContactCallLog's constructor takes missed last in each group.
        this.name = name;
        this.number = number;
        this.uri = uri;
        this.lastTimeCalled = lastTimeCalled;
        this.lastCallType = lastCallType;
        this.lastTimeCallDuration = lastTimeCallDuration;
        this.photoId = photoId;
        this.totalCalls = totalCalls;
        // m is stored as the unread missed count. It is kept apart from the voice and video missed
        // counts.
        this.totalUnReadMissing = m;
        this.totalVoiceMissing = y_mss;
        this.totalVoiceIncoming = y_in;
        this.totalVoiceOutgoing = y_out;
        this.totalVideoIncoming = v_in;
        this.totalVideoOutgoing = v_out;
        this.totalVideoMissing = v_mss;
        this.callLogId = callLogId;
        this.lastTimeCalled_Long = lastTimeCalled_Long;

    }

    /**
     * get call log id.
     *
     * @return callLogId
     * @hide
     */
    public String getCallLogId() {
        return callLogId;
    }

    /**
     * get calllog from CallLogUISummary.
     *
     * @return ContactCallLog ContactCallLog
     * @hide
     */
    public ContactCallLog getContactCallLog() {
        // A new PeerInfo and a new ContactCallLog are built on every call, so changing the
        // returned object does not reach this summary.
        PeerInfo info = new PeerInfo(name, number, uri);
        // The counts are reordered to ContactCallLog's in, out, missed order for each medium.
        // photoId and totalCalls are not carried over.
        return new ContactCallLog(info, lastTimeCalled, lastTimeCalled_Long,
                lastTimeCallDuration, lastCallType, callLogId, totalUnReadMissing, totalVoiceIncoming, totalVoiceOutgoing, totalVoiceMissing,
                totalVideoIncoming, totalVideoOutgoing, totalVideoMissing);

    }

    /**
     * get last calltype.
     *
     * @return lastCallType
     * @hide
     */
    public Integer getLastCallType() {
        return lastCallType;
    }

    /**
     * get last call duration.
     *
     * @return lastTimeCallDuration
     * @hide
     */
    public String getLastTimeCallDuration() {
        return lastTimeCallDuration;
    }

    /**
     * get last call time.
     *
     * @return lastTimeCalled
     * @hide
     */
    public String getLastTimeCalled() {
        return lastTimeCalled;
    }

    /**
     * get last calltime.
     *
     * @return lastTimeCalled_Long
     * @hide
     */
    public long getLastTimeCalled_Long() {
        return lastTimeCalled_Long;
    }

    /**
     * get display name.
     *
     * @return name
     * @hide
     */
    public String getName() {
        return name;
    }

    /**
     * get peer number.
     *
     * @return number
     * @hide
     */
    public String getNumber() {
        return number;
    }

    /**
     * get photo id.
     *
     * @return photoId
     * @hide
     */
    public long getPhotoId() {
        return photoId;
    }

    /**
     * get total calllog records.
     *
     * @return totalCalls
     * @hide
     */
    public int getTotalCalls() {
        return totalCalls;
    }

    /**
     * get total voice incoming.
     *
     * @return totalVoiceIncoming
     * @hide
     */
    public int getTotalIncoming() {
        // getTotalIncoming, getTotalMissing and getTotalOutgoing return voice counts only. The
        // video counts have their own getters.
        return totalVoiceIncoming;
    }

    /**
     * get total voice missing.
     *
     * @return totalVoiceMissing
     * @hide
     */
    public int getTotalMissing() {
        return totalVoiceMissing;
    }

    /**
     * get total voice outgoing.
     *
     * @return totalVoiceOutgoing
     * @hide
     */
    public int getTotalOutgoing() {
        return totalVoiceOutgoing;
    }

    /**
     * This returns the unread missed count that was set from constructor argument m.
     */
    public int getTotalUnReadMissing() {
        return totalUnReadMissing;
    }

    /**
     * get total video incoming.
     *
     * @return totalVideoIncoming
     * @hide
     */
    public int getTotalVideoIncoming() {
        return totalVideoIncoming;
    }

    /**
     * get total video missing.
     *
     * @return totalVideoMissing
     * @hide
     */
    public int getTotalVideoMissing() {
        return totalVideoMissing;
    }

    /**
     * get total video outgoing.
     *
     * @return totalVideoOutgoing
     * @hide
     */
    public int getTotalVideoOutgoing() {
        return totalVideoOutgoing;
    }

    /**
     * get uri.
     *
     * @return uri
     * @hide
     */
    public String getUri() {
        return uri;
    }

    /**
     * set call logid.
     *
     * @param callLogId String
     * @hide
     */
    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    /**
     * set last calltype.
     *
     * @param lastCallType Integer
     * @hide
     */
    public void setLastCallType(Integer lastCallType) {
        this.lastCallType = lastCallType;
    }

    /**
     * set last call duration.
     *
     * @param lastTimeCallDuration String
     * @hide
     */
    public void setLastTimeCallDuration(String lastTimeCallDuration) {
        this.lastTimeCallDuration = lastTimeCallDuration;
    }

    /**
     * set last call time.
     *
     * @param lastTimeCalled String
     * @hide
     */
    public void setLastTimeCalled(String lastTimeCalled) {
        this.lastTimeCalled = lastTimeCalled;
    }

    /**
     * set last call millseconds.
     *
     * @param lastTimeCalled_Long long
     * @hide
     */
    public void setLastTimeCalled_Long(long lastTimeCalled_Long) {
        this.lastTimeCalled_Long = lastTimeCalled_Long;
    }

    /**
     * set display name.
     *
     * @param name String
     * @hide
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * set peer number.
     *
     * @param number String
     * @hide
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * set contact photo id.
     *
     * @param photoId long
     * @hide
     */
    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /**
     * set total records.
     *
     * @param totalCalls int
     * @hide
     */
    public void setTotalCalls(int totalCalls) {
        this.totalCalls = totalCalls;
    }

    /**
     * set total voice incoming records.
     *
     * @param totalVoiceIncoming int
     * @hide
     */
    public void setTotalIncoming(int totalVoiceIncoming) {
        // This writes only the voice incoming count. setTotalVideoIncoming is separate.
        this.totalVoiceIncoming = totalVoiceIncoming;
    }

    /**
     * set total voice missing records.
     *
     * @param totalVoiceMissing int
     * @hide
     */
    public void setTotalMissing(int totalVoiceMissing) {
        this.totalVoiceMissing = totalVoiceMissing;
    }

    /**
     * set total voice outgoing records.
     *
     * @param totalVoiceOutgoing int
     * @hide
     */
    public void setTotalOutgoing(int totalVoiceOutgoing) {
        this.totalVoiceOutgoing = totalVoiceOutgoing;
    }

    /**
     * This sets the unread missed count. The voice and video missed counts are left unchanged.
     */
    public void setTotalUnReadMissing(int totalUnReadMissing) {
        this.totalUnReadMissing = totalUnReadMissing;
    }

    /**
     * set total video incoming records.
     *
     * @param totalVideoIncoming int
     * @hide
     */
    public void setTotalVideoIncoming(int totalVideoIncoming) {
        this.totalVideoIncoming = totalVideoIncoming;
    }

    /**
     * set total video missing records.
     *
     * @param totalVideoMissing int
     * @hide
     */
    public void setTotalVideoMissing(int totalVideoMissing) {
        this.totalVideoMissing = totalVideoMissing;
    }

    /**
     * set total video outgoing records.
     *
     * @param totalVideoOutgoing int
     * @hide
     */
    public void setTotalVideoOutgoing(int totalVideoOutgoing) {
        this.totalVideoOutgoing = totalVideoOutgoing;
    }

    /**
     * set uri string.
     *
     * @param uri String
     * @hide
     */
    public void setUri(String uri) {
        this.uri = uri;
    }
}
