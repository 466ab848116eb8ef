package com.hihonor.rcs.call;

import java.io.Serializable;
import java.util.List;

/**
 * Plain holder for meeting settings. It implements Serializable, so every field is written when an
 * instance is serialized, and a non-serializable attendee list makes serialization fail with
 * NotSerializableException.
 */
public class MeetingParams implements Serializable {
    /**
     * Fixed stream version. Keep it while the field set stays compatible; a changed value makes
     * previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 46527746506469302L;

    /**
     * 状态
     */
    private int state;

    /**
     * 主题
     */
    private String subject = null;

    /**
     * 开始时间
     */
    private String startTime = null;

    /**
     * 会议时区
     */
    private int timeZone = 0;

    /**
     * 会议时长
     */
    private long length = 0L;
    
    /**
     * 会议规模
     */
    private int size = 0;

    /**
     * 媒体类型
     */
    private int mediaType = 0;

    /**
     * 加密模式
     */
    private int encryptMode = 0;

    /**
     * 会议语言
     */
    private String language = null;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 参与人列表
     */
    private List<MeetingAttendee> attendeeList = null;

    /**
     * 是否自动邀请参与用户
     */
    private boolean isAutoInvite = false;

    /**
     * 是否允许以会议中参会人员发起录制
     */
    private boolean isAllowRecord = false;

    /**
     * 是否为周期会议
     */
    private boolean isCycleType = false;
    
    /**
     * 会议ID
     */
    private String meetingId = null;

    /**
     * 日程名称
     */
    private String scheduleName = null;

    /**
     * 是否延时
     */
    private boolean isAutoProlong = false;

    /**
     * 是否自动录制
     */
    private boolean isAutoRecord = false;

    /**
     * 等待主席加入
     */
    private boolean isWaitChairman = false;

    /**
     * Leaves every field at its declared default: 0 for numbers, false for flags, and null for
     * strings and the attendee list. Callers must null-check attendeeList before iterating.
     */
    public MeetingParams() {
    }

    /**
     * @return the attendeeList
     */
    public List<MeetingAttendee> getAttendeeList() {
        // Returns the stored list itself, so changes made through it are seen by this object.
        return attendeeList;
    }

    /**
     * @return the encryptMode
     */
    public int getEncryptMode() {
        return encryptMode;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @return the length
     */
    public long getLength() {
        return length;
    }

    /**
     * @return the mediaType
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * @return the meetingId
     */
    public String getMeetingId() {
        return meetingId;
    }

    /**
     * @return the scheduleName
     */
    public String getScheduleName() {
        return scheduleName;
    }
    
    /**
     * @return 会议规模
     */
    public int getSize(){
        return size;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return the timeZone
     */
    public int getTimeZone() {
        return timeZone;
    }

    /**
     * @return the userType
     */
    public String getUserType() {
        return userType;
    }

    /**
     * @return the isAllowRecord
     */
    public boolean isAllowRecord() {
        return isAllowRecord;
    }

    /**
     * @return the isAutoInvite
     */
    public boolean isAutoInvite() {
        return isAutoInvite;
    }

    /**
     * @return the isAutoProlong
     */
    public boolean isAutoProlong() {
        return isAutoProlong;
    }

    /**
     * @return the isAutoRecord
     */
    public boolean isAutoRecord() {
        return isAutoRecord;
    }

    /**
     * @return the isCycleType
     */
    public boolean isCycleType() {
        return isCycleType;
    }

    /**
     * @return the isWaitChairman
     */
    public boolean isWaitChairman() {
        return isWaitChairman;
    }

    /**
     * @param isAllowRecord
     *            the isAllowRecord to set
     */
    public void setAllowRecord(boolean isAllowRecord) {
        this.isAllowRecord = isAllowRecord;
    }

    /**
     * @param attendeeList
     *            the attendeeList to set
     */
    public void setAttendeeList(List<MeetingAttendee> attendeeList) {
        // Keeps the caller's reference; a null argument is stored as is.
        this.attendeeList = attendeeList;
    }

    /**
     * @param isAutoInvite
     *            the isAutoInvite to set
     */
    public void setAutoInvite(boolean isAutoInvite) {
        this.isAutoInvite = isAutoInvite;
    }

    /**
     * @param isAutoProlong
     *            the isAutoProlong to set
     */
    public void setAutoProlong(boolean isAutoProlong) {
        this.isAutoProlong = isAutoProlong;
    }

    /**
     * @param isAutoRecord
     *            the isAutoRecord to set
     */
    public void setAutoRecord(boolean isAutoRecord) {
        this.isAutoRecord = isAutoRecord;
    }

    /**
     * @param isCycleType
     *            the isCycleType to set
     */
    public void setCycleType(boolean isCycleType) {
        this.isCycleType = isCycleType;
    }

    /**
     * @param encryptMode
     *            the encryptMode to set
     */
    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    /**
     * @param language
     *            the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @param length
     *            the length to set
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * @param mediaType
     *            the mediaType to set
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * @param meetingId
     *            the meetingId to set
     */
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * @param scheduleName
     *            the scheduleName to set
     */
    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }
    
    /**
     * @param meetingSize
     *            the meetingSize to set
     */
    public void setSize(int meetingSize){
        // Writes the size field read by getSize, although the parameter is named meetingSize.
        this.size = meetingSize;
    }

    /**
     * @param startTime
     *            the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @param subject
     *            the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @param timeZone
     *            the timeZone to set
     */
    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @param userType
     *            the userType to set
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * @param isWaitChairman
     *            the isWaitChairman to set
     */
    public void setWaitChairman(boolean isWaitChairman) {
        this.isWaitChairman = isWaitChairman;
    }

    /**
     * 
     * @param subject
     * @param startTime
     * @param timeZone
     * @param length
     * @param size
     * @param mediaType
     * @param encryptMode
     * @param language
     * @param userType
     *            用户类型
     * @param attendeeList
     * @param isAutoProlong
     * @param isAutoInvite
     * @param isAllowRecord
     * @param isAutoRecord
     * @param isWaitChairman
     * @param isCycleType
     */
    public MeetingParams(String subject, String startTime, int timeZone,
            long length, int size, int mediaType, int encryptMode, String language,
            String userType, List<MeetingAttendee> attendeeList,
            boolean isAutoProlong, boolean isAutoInvite,
            boolean isAllowRecord, boolean isAutoRecord,
            boolean isWaitChairman, boolean isCycleType) {
        // The parameter order differs from the field order: isAutoProlong comes before
        // isAutoInvite, and userType before attendeeList. Positional callers must follow the
        // signature. state, meetingId and scheduleName are not parameters and stay at 0, null and
        // null.
        super();
        this.subject = subject;
        this.startTime = startTime;
        this.timeZone = timeZone;
        this.length = length;
        this.size = size;
        this.mediaType = mediaType;
        this.encryptMode = encryptMode;
        this.language = language;
        this.attendeeList = attendeeList;
        this.isAutoInvite = isAutoInvite;
        this.isAllowRecord = isAllowRecord;
        this.isAutoProlong = isAutoProlong;
        this.isAutoRecord = isAutoRecord;
        this.isWaitChairman = isWaitChairman;
        this.isCycleType = isCycleType;
        this.userType = userType;
    }
    
    /**
     * Exposes the serialization version constant, which never changes at run time.
     */
    public static long getSerialversionuid(){
        return serialVersionUID;
    }

}
