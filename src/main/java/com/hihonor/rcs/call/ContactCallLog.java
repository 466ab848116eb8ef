package com.hihonor.rcs.call;

import com.hihonor.rcs.common.PeerInfo;

/**
 * CallRecord object in CallRecordDetail/RecentPeerCallRecordDetail interface.
 */
public class ContactCallLog {
    /**
     * This is the call log for one peer: the most recent call plus counts for each medium.
     * CallLogUISummary fills the Audio-named counts from its totalVoice* fields.
     */
    private PeerInfo peerInfo;
    private String lastCallLogId;
    private String lastCallTime; // call time string
    private String lastCallDuration;
    /**
     * This is a primitive int, while the constructor, getter and setter use Integer. Passing null
     * to the constructor or setter throws NullPointerException.
     */
    private int lastCallType;
    private int totalUnReadMissing;
    private int totalAudioIncoming;
    private int totalAudioOutgoing;
    private int totalAudioMissing;
    private int totalVideoIncoming;
    private int totalVideoOutgoing;
    private int totalVideoMissing;
    /**
     * This is the numeric form of the last call time, kept apart from lastCallTime. Neither setter
     * updates the other field.
     */
    private long lastCallTimeLong;

    /**
     * ContactCallLog.
     *
     * @param peerInfo
     *            PeerInfo object.
     * @param lastCallTime
     *            last call time, String.
     * @param lastCallTimeLong
     *            long.
     * @param lastCallDuration
     *            call duration time string.
     * @param lastCallType
     *            last call type.
     * @param lastCallLogId
     *            last call log id.
     * @hide
     */
    public ContactCallLog(
            PeerInfo peerInfo,
            String lastCallTime,
            long lastCallTimeLong,
            String lastCallDuration,
            Integer lastCallType,
            String lastCallLogId,
            int m,
            int y_in,
            int y_out,
            int y_mss,
            int v_in,
            int v_out,
            int v_mss
    ) {
        // After m the counts run y_in, y_out, y_mss, v_in, v_out, v_mss: in, out, missed for each
        // medium. CallLogUISummary's constructor puts missed first, so check the order when
        // passing values between the two.
        this.peerInfo = peerInfo;
        this.lastCallLogId = lastCallLogId;
        this.lastCallTime = lastCallTime;
        this.lastCallDuration = lastCallDuration;
        // A null lastCallType throws NullPointerException here on unboxing.
        this.lastCallType = lastCallType;
        this.totalUnReadMissing = m;
        this.totalAudioIncoming = y_in;
        this.totalAudioOutgoing = y_out;
        this.totalAudioMissing = y_mss;
        this.totalVideoIncoming = v_in;
        this.totalVideoOutgoing = v_out;
        this.totalVideoMissing = v_mss;
        this.lastCallTimeLong = lastCallTimeLong;
    }

    /**
     * get last call duration.
     *
     * @return lastCallDuration String.
     */
    public String getLastCallDuration() {
        return lastCallDuration;
    }

    /**
     * get last link log id.
     *
     * @return lastCallLogId String.
     */
    public String getLastCallLogId() {
        return lastCallLogId;
    }

    /**
     * get last call time.
     *
     * @return lastCallTime String.
     */
    public String getLastCallTime() {
        return lastCallTime;
    }

    /**
     * get last call time millionseconds.
     *
     * @return lastCallTimeLong long.
     */
    public long getLastCallTimeLong() {
        return lastCallTimeLong;
    }

    /**
     * get last calll type.
     *
     * @return lastCallType int;
     */
    public Integer getLastCallType() {
        // This boxes the int field, so it never returns null.
        return lastCallType;
    }

    /**
     * @return peerInfo PeerInfo.
     */
    public PeerInfo getPeerInfo() {
        return peerInfo;
    }

    /**
     * get total audio incoming records.
     *
     * @return totalAudioIncoming
     * @hide
     */
    public int getTotalAudioIncoming() {
        return totalAudioIncoming;
    }

    /**
     * get total audio missing records.
     *
     * @return totalAudioMissing int;
     * @hide
     */
    public int getTotalAudioMissing() {
        return totalAudioMissing;
    }

    /**
     * get total audio outgoing records.
     *
     * @return totalAudioOutgoing int;
     * @hide
     */
    public int getTotalAudioOutgoing() {
        return totalAudioOutgoing;
    }

    /**
     * This returns the unread missed count set from constructor argument m.
     */
    public int getTotalUnReadMissing() {
        return totalUnReadMissing;
    }

    /**
     * get total video incoming records.
     *
     * @return totalVideoIncoming int
     * @hide
     */
    public int getTotalVideoIncoming() {
        return totalVideoIncoming;
    }

    /**
     * get totla video missing records.
     *
     * @return totalVideoMissing int
     * @hide
     */
    public int getTotalVideoMissing() {
        return totalVideoMissing;
    }

    /**
     * get total video outgoing records.
     *
     * @return totalVideoOutgoing int
     * @hide
     */
    public int getTotalVideoOutgoing() {
        return totalVideoOutgoing;
    }

    /**
     * Remove all call logs of this contact's number.
     */
    public void remove() {
        // This deletes every call log for the peer's number, not just the last one. It needs a
        // non-null peerInfo and leaves this object's fields unchanged.
        CallLogs.getInstance().deleteAllCalllogByContact(peerInfo.getNumber());
    }

    /**
     * set last call duration time.
     *
     * @param lastCallDuration String.
     */
    public void setLastCallDuration(String lastCallDuration) {
        this.lastCallDuration = lastCallDuration;
    }

    /**
     * set last link log id.
     *
     * @param lastCallLogId String.
     */
    public void setLastCallLogId(String lastCallLogId) {
        this.lastCallLogId = lastCallLogId;
    }

    /**
     * set last call time string.
     *
     * @param lastCallTime String
     */
    public void setLastCallTime(String lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    /**
     * set last calltime millinseconds.
     *
     * @param lastCallTimeLong lastCallTimeLong.
     */
    public void setLastCallTimeLong(long lastCallTimeLong) {
        this.lastCallTimeLong = lastCallTimeLong;
    }

    /**
     * set last calltype.
     *
     * @param lastCallType int.
     */
    public void setLastCallType(Integer lastCallType) {
        // A null argument throws NullPointerException on unboxing.
        this.lastCallType = lastCallType;
    }

    /**
     * set peerinfo object.
     *
     * @param param PeerInfo.
     */
    public void setPeer(PeerInfo param) {
        // This replaces the peer whose number remove() deletes by. If it is null, remove() throws.
        peerInfo = param;
    }

    /**
     * set total audio incoming records.
     *
     * @param totalAudioIncoming int
     * @hide
     */
    public void setTotalAudioIncoming(int totalAudioIncoming) {
        this.totalAudioIncoming = totalAudioIncoming;
    }

    /**
     * set total audio missing records.
     *
     * @param totalAudioMissing int
     * @hide
     */
    public void setTotalAudioMissing(int totalAudioMissing) {
        this.totalAudioMissing = totalAudioMissing;
    }

    /**
     * set total audio outgoing records.
     *
     * @param totalAudioOutgoing int
     * @hide
     */
    public void setTotalAudioOutgoing(int totalAudioOutgoing) {
        this.totalAudioOutgoing = totalAudioOutgoing;
    }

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
}
