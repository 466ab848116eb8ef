/*
 * Exposes a native instant-messaging and SMS library to Java as static entry points. Most native
 * declarations are private and paired with a public static wrapper of the same name plus a Native
 * suffix; the remaining natives are public and are called directly. imInital passes two library
 * names to SciSys.loadLib before the first native call, and JNI methods can only run once a
 * library providing them is loaded, so imInital comes before every other call here. Many wrappers
 * reject a null required string by returning 1 without entering native code, and the rest forward
 * their arguments unchanged. The int constants are codes for modes, statuses, share kinds and
 * configuration keys, and the nested class carries the fields of one SMS send request.
 */
package com.hihonor.sci;

/**
 * Every member outside the nested class is static and the class keeps no Java-side mutable state,
 * so any state carried between calls lives behind the native methods.
 */
public class SciIm {
    public static final int CHAT_TYPE_GROUP = 1;
    public static final int CHAT_TYPE_SINGLE = 0;
    /**
     * Delivery codes 0 to 2. No wrapper checks that a deliverType argument falls in this range;
     * the int is forwarded as is.
     */
    public static final int DELIVER_MMS = 2;
    public static final int DELIVER_RCS = 0;
    public static final int DELIVER_SMS = 1;
    /**
     * Configuration key codes: the 35 IM_CFG_MAJOR_ constants cover each int from 0 through 34
     * exactly once, but they are declared in name order, not value order, so check for clashes by
     * value; the next unused value is 35.
     */
    public static final int IM_CFG_MAJOR_COMPOSING_RECV_REFRESH_DELAY_TIME_LEN = 14;
    public static final int IM_CFG_MAJOR_COMPOSING_REFRESH_TIMEOUT_LEN = 13;
    public static final int IM_CFG_MAJOR_COMPOSING_TIMEOUT_LEN = 12;
    public static final int IM_CFG_MAJOR_CPIM_ANONYMOUS = 23;
    public static final int IM_CFG_MAJOR_FILE_AUTO_ACCEPT = 25;
    public static final int IM_CFG_MAJOR_GROUP_AUTO_ACCEPT = 24;
    public static final int IM_CFG_MAJOR_GROUP_DEPARTED = 30;
    public static final int IM_CFG_MAJOR_GROUP_REPORT = 26;
    public static final int IM_CFG_MAJOR_GROUP_WITH_PARTP_LIST = 33;
    public static final int IM_CFG_MAJOR_IM_GROUP_FACTORY = 7;
    public static final int IM_CFG_MAJOR_IM_GROUP_IS_SUP_PERM = 8;
    public static final int IM_CFG_MAJOR_IM_IS_SUP_OFFLINE_SEND = 6;
    public static final int IM_CFG_MAJOR_IM_IS_SUP_QUICK_MODE = 4;
    public static final int IM_CFG_MAJOR_IM_MAX_PAGE_MSG_SIZE = 5;
    public static final int IM_CFG_MAJOR_IM_MODE = 3;
    public static final int IM_CFG_MAJOR_IM_MSG_TECH = 27;
    public static final int IM_CFG_MAJOR_IM_PAGE_TO_LARGE_RULE = 32;
    public static final int IM_CFG_MAJOR_IM_STANDALONE_MSG = 28;
    public static final int IM_CFG_MAJOR_IM_USE_BASE64 = 31;
    public static final int IM_CFG_MAJOR_IS_SUP_FILE_RESUME = 34;
    public static final int IM_CFG_MAJOR_IS_SUP_IM_EXT = 29;
    public static final int IM_CFG_MAJOR_NEED_DELIVER_NTY = 9;
    public static final int IM_CFG_MAJOR_NEED_DISPLAY_NTY = 10;
    public static final int IM_CFG_MAJOR_REFUSE_DISPLAY_NTY = 11;
    public static final int IM_CFG_MAJOR_SHARE_IS_SUP_AT_2G = 18;
    public static final int IM_CFG_MAJOR_SHARE_IS_SUP_ICON = 19;
    public static final int IM_CFG_MAJOR_SHARE_IS_SUP_OFFLINE = 17;
    public static final int IM_CFG_MAJOR_SHARE_MAX_FILE_SIZE = 16;
    public static final int IM_CFG_MAJOR_SHARE_MAX_IMAGE_SIZE = 15;
    public static final int IM_CFG_MAJOR_SILENCE = 21;
    public static final int IM_CFG_MAJOR_SMS_CT_MAX_MSG_SIZE = 2;
    public static final int IM_CFG_MAJOR_SMS_MODE = 1;
    public static final int IM_CFG_MAJOR_SMS_PREFERRED_DOVER_IP = 0;
    public static final int IM_CFG_MAJOR_SYS_NOTIFY_TYPE = 22;
    public static final int IM_CFG_MAJOR_USER_AGENT = 20;
    /**
     * Equals Integer.MAX_VALUE, the largest int, so it lies above every other constant in this
     * class.
     */
    public static final int IM_CFG_MINOR_BUTT = Integer.MAX_VALUE;
    public static final int IM_CFS = 1;
    public static final int IM_NFS = 2;
    public static final int IM_NONE = 0;
    /**
     * Mode codes 0 through 9, each used once. The send wrappers forward their int mode unchecked,
     * so a value outside this set reaches native code unchanged.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_FORCE_SESS = 8;
    public static final int MODE_FORCE_SMS = 5;
    public static final int MODE_IP_SMS_TLI = 3;
    public static final int MODE_MASS = 9;
    public static final int MODE_OFFLINE_SMS = 6;
    public static final int MODE_OFF_STORE = 7;
    public static final int MODE_PAGE = 1;
    public static final int MODE_SESS = 4;
    public static final int MODE_SMS = 2;
    public static final int SESS_REJECT_NO_REASON = 0;
    public static final int SESS_REJECT_SESS_END = 1;
    /**
     * Share kind codes 0 to 2. The share status and failure codes that follow reuse values: 0 is
     * both ACCEPTED and CANCEL, 1 both SENDING and RECEIVING, 2 both SEND_OK and RECV_OK, and 3
     * both RECV_FAIL and SEND_FAIL. A status int alone cannot tell these names apart, and a Java
     * switch cannot list two same-valued constants as separate case labels.
     */
    public static final int SHARE_FILE = 1;
    public static final int SHARE_IMAGE = 0;
    public static final int SHARE_PTT = 2;
    public static final int SHARE_RECV_FAIL = 3;
    public static final int SHARE_SEND_FAIL = 3;
    public static final int SHARE_STATUS_ACCEPTED = 0;
    public static final int SHARE_STATUS_CANCEL = 0;
    public static final int SHARE_STATUS_RECEIVING = 1;
    public static final int SHARE_STATUS_RECV_OK = 2;
    public static final int SHARE_STATUS_REJECTED = 4;
    public static final int SHARE_STATUS_SENDING = 1;
    public static final int SHARE_STATUS_SEND_OK = 2;
    /**
     * Message status codes 0 through 6, each used once. They overlap numerically with the
     * SHARE_STATUS_ set, which also starts at 0, so the two sets must not be mixed in one
     * variable.
     */
    public static final int STATUS_DELIVER_FAILED = 3;
    public static final int STATUS_DELIVER_OK = 2;
    public static final int STATUS_DISPLAY_OK = 4;
    public static final int STATUS_FALLBACK_UPDATE = 5;
    public static final int STATUS_NEED_RESEND_WITH_NEW_URI = 6;
    public static final int STATUS_SEND_FAILED = 1;
    public static final int STATUS_SEND_OK = 0;


    /**
     * Mutable holder for one SMS send request, handed whole to smsCtSendMsgNative. That wrapper
     * checks only from and to, so a null holder or null fields go to native code as they are.
     * Fields are public, so callers may set them directly or through the accessors; the two routes
     * differ only for array.
     */
    public static class SmsCtSendMsg {
        /**
         * Raw payload bytes. setarray and getarray copy it, but direct assignment to this public
         * field shares the caller's array and can leave it null.
         */
        public byte[] array;
        public String pcDataCoding; //Data-coding scheme
        public String pcScheduleDeliverTime; //SMS delivery schedule
        public String pcSmsMsg; // SMS msg
        public String pcValidEndTime; // SMS end time
        /**
         * All int fields default to 0 and this flag to false until set; the accessors below store
         * and return values without checks.
         */
        public boolean bRequestDeliverReport;
        public int iLongMsgId;
        public int iLongMsgSeq; //Message No.
        public int iLongMsgSum;
        public int iMsgClass;
        public int iMsgLen;
        public int iPriority;

        public void setValidEndTime(String pcTime) {
            pcValidEndTime = pcTime;
        }

        public String getValidEndTime() {
            return pcValidEndTime;
        }

        public void setPriority(int iPri) {
            iPriority = iPri;
        }

        public int getPriority() {
            return iPriority;
        }

        public void setScheduleDeliverTime(String pcTime) {
            pcScheduleDeliverTime = pcTime;
        }

        public String getScheduleDeliverTime() {
            return pcScheduleDeliverTime;
        }

        public void setRequestDeliverReport(boolean requestDeliverReport) {
            bRequestDeliverReport = requestDeliverReport;
        }

        public boolean getRequestDeliverReport() {
            return bRequestDeliverReport;
        }

        public void setLongMsgId(int aiLongMsgId) {
            iLongMsgId = aiLongMsgId;
        }

        public int getLongMsgId() {
            return iLongMsgId;
        }

        public void setLongMsgSeq(int aiLongMsgSeq) {
            iLongMsgSeq = aiLongMsgSeq;
        }

        public int getLongMsgSeq() {
            return iLongMsgSeq;
        }

        public void setLongMsgSum(int aiLongMsgSum) {
            iLongMsgSum = aiLongMsgSum;
        }

        public int getLongMsgSum() {
            return iLongMsgSum;
        }

        public void setMsgClass(int aiMsgClass) {
            iMsgClass = aiMsgClass;
        }

        public int getMsgClass() {
            return iMsgClass;
        }

        public void setMsgLen(int aiMsgLen) {
            iMsgLen = aiMsgLen;
        }

        public int getMsgLen() {
            return iMsgLen;
        }

        public void setDataCoding(String apcDataCoding) {
            pcDataCoding = apcDataCoding;
        }

        public String getDataCoding() {
            return pcDataCoding;
        }

        public void setSmsMsg(String s) {
            pcSmsMsg = s;
        }

        /**
         * Spelled with a lower-case s after get, unlike setSmsMsg; callers must use this exact
         * name.
         */
        public String getsmsMsg() {
            return pcSmsMsg;
        }

        /**
         * Stores a private copy, so later changes to the caller's array do not alter the payload;
         * null becomes a zero-length array rather than null. Example: passing a 3-byte array and
         * then overwriting its first byte leaves array unchanged.
         */
        public void setarray(byte[] s) {
            if (s == null) {
                array = new byte[0];
            } else {
                array = s.clone();
            }
        }

        /**
         * Returns a fresh copy on each call, so callers may modify the result freely. If array is
         * null, because it was never set or was assigned null directly, a new empty array is
         * returned; the result is never null.
         */
        public byte[] getarray() {
            return array == null ? new byte[0] : array.clone();
        }
    }

    /**
     * Time conversions done in native code, reached through the public wrappers
     * UTCToLocalTimeNative, UTCToLocalTimeSecNative and convertGMTToUTCNative.
     */
    private static native String UTCToLocalTime(long utcTime);

    private static native long UTCToLocalTimeSec(long utcTime);

    private static native long convertGMTToUTC(String gmtTime);

    /**
     * Looked up by a major and a minor int; getCfgValueNative forwards both without checking them
     * against the IM_CFG_ constants.
     */
    private static native String getCfgValue(int major, int minor);

    /**
     * getGroupByIndexNative passes the index through with no bounds check in Java.
     */
    private static native long getGroupByIndex(int index);

    /**
     * Public natives like this one are called directly, with no wrapper or null check, and can run
     * only after imInital has made the library available.
     */
    public static native int getGroupCount();

    public static native boolean getIMBackUpFlag();

    public static native int getImSessionStartMode();

    private static native int groupInviteAccept(long groupId, long sessionId, String uri, String displayName);

    private static native int groupInviteReject(long groupId, long sessionId, String uri, long reason, String extension);

    private static native int imAcceptCallSession(long sessionId, String uri, int type);

    private static native int imAddMember(long groupId, String uri);

    private static native int imAddMemberX(long groupId, long listId);

    private static native int imCancelCallSession(String uri, int type);

    private static native int imChatLeave(String uri);

    /**
     * The long[] is passed to native code as the same array object, so any values native code
     * stores into it are visible to the caller after return.
     */
    private static native int imCheckGrpIsExist(String groupUri, String conversationId, long[] groupIds);

    private static native int imClearRecord(String uri);

    private static native int imCreateCallSession(String uri, int type, boolean enable);

    /**
     * As with the other group-creation calls, groupIds is passed as the caller's own array object,
     * so native writes into it reach the caller.
     */
    private static native int imCreateGroup(long userData, String subject, long listId, long[] groupIds);

    private static native int imCreateGroupX(long userData, String subject, long listId, String conversationId, String contributionId, String groupUri, String chairman, String extension, long[] groupIds);

    private static native int imDeleteCallSession(String uri, int type);

    private static native int imDeleteGroup(long groupId, String uri);

    private static native int imDeliverMsg(String uri, String msgId, String conversationId, String contributionId);

    public static native int imDestroy();

    private static native int imDismissGroup(long groupId, String uri);

    private static native int imDismissGroupByGlobalId(String globalGroupId, String groupUri, String conversationId, String contributionId);

    private static native int imExitGroup(long groupId, String uri);

    private static native int imExitGroupX(String globalGroupId, String groupUri, String conversationId, String contributionId);

    public static native String imGenerateGlobalGrpId();

    public static native String imGenerateGlobalMsgId();

    public static native String imGenerateGlobalMsgIdExt();

    private static native long imGetPartpLstIdC(long groupId);

    private static native long imGetPartpLstIdS(long groupId);

    public static native boolean imGetRefuseSentDisp();

    public static native boolean imGetSentDeli();

    public static native boolean imGetSentDisp();

    /**
     * Private and reached only through imInital, which puts the library loading ahead of it.
     */
    private static native int imInit();

    private static native int imInviteAccept(long sessionId, String uri, String displayName);

    private static native int imInviteDecline(long sessionId, String uri, long reason);

    private static native int imModifyDispName(long groupId, String displayName);

    private static native int imModifySubject(long groupId, String subject);

    private static native int imReCreatePubGroup(long userData, String subject, String conversationId, String contributionId, long[] groupIds);

    private static native int imReadMsg(String uri, String msgId, String conversationId, String contributionId, String imdnId, String extension);

    private static native int imRejectCallSession(long sessionId, String uri, int reason);

    private static native int imRemoveMember(long groupId, String uri);

    private static native int imRemoveMemberX(long groupId, long listId);

    /**
     * Takes its arguments packed into one array, built by imRevokeMsgNative.
     */
    private static native int imRevokeMsg(String[] revokeInfo);

    private static native int imSendCompStatus(String uri);

    private static native int imSendEnrichDisplayRpt(String uri, String msgId, String conversationId, String contributionId, String imdnId, String extension);

    private static native int imSendFileMsgExt(String uri, String filePath, long fileSize, String contentType, String fileName, String extension, int mode, long userData);

    private static native int imSendGroupCompStatus(String groupUri, boolean composing);

    private static native int imSendGrpMsg(long groupId, long userData, String content);

    private static native int imSendGrpMsgExt(long groupId, long userData, String msgId, String content, String extension, int mode);

    /**
     * The extensions array goes to native code unchanged and may be null.
     */
    private static native int imSendGrpMsgG(long groupId, long userData, String msgId, String content, int mode, String[] extensions);

    private static native int imSendGrpRcsLoc(long groupId, long userData, String msgId, String latitude, String longitude, String altitude, String label);

    private static native int imSendLocPos(long userData, String uri, String content);

    private static native int imSendLocPosG(long userData, String uri, String content, String msgId, int mode);

    private static native int imSendMassMsg(long userData, String uri, String content, String msgId, int mode, long listId, String conversationId, String contributionId, String extension, String contentType, int deliverType);

    private static native int imSendMsg(long userData, String uri, String content, int mode);

    private static native int imSendMsgG(long userData, String uri, String content, String msgId, int mode, String conversationId, String contributionId, String extension, String contentType, int deliverType, String globalMsgId);

    private static native int imSendMsgSMS(long userData, String uri, String content, String msgId, int mode, long validity, long priority, long sendTime, String conversationId, String contributionId, String extension, String contentType);

    private static native int imSendPostCallNote(long userData, String uri, String content, String msgId, int mode, String conversationId, String contributionId, String extension, String contentType, int deliverType);

    private static native int imSendRcsLoc(long userData, String uri, String msgId, String latitude, String longitude, String altitude, String label, String conversationId, String contributionId, String extension, String contentType);

    private static native int imSetRefuseSentDisp(boolean refuse);

    private static native int imSetSentDeli(boolean enable);

    private static native int imSetSentDisp(boolean enable);

    public static native long imShareGetMaxFileIncomingSize();

    public static native long imShareGetMaxFileSize();

    public static native long imShareGetMaxImageSize();

    public static native long imShareGetMaxRRAMDuration();

    public static native long imShareGetMaxTimeVideoShare();

    public static native long imShareGetWarnFileSize();

    public static native long imShareGetWarnImageSize();

    public static native boolean imShareIsAutoAccept();

    public static native boolean imShareIsSupAt2G();

    public static native boolean imShareIsSupOffline();

    private static native int imSharePreCallInfo(String msgId, String uri, String subject, String importance, String latitude, String longitude, String picturePath, String extension, int type);

    private static native int imShareSketch(String uri, int sketchType, String color, int width, String points, int drawMode, String image, String backgroundColor, int backgroundType, String msgId, String conversationId, String contributionId, String extension, String content, String contentType, String callId, long userData);

    private static native int imTransferChairmanRight(long groupId, String uri);

    public static native boolean isSupOfflineSend();

    private static native int setCfgValue(int major, int minor, String value);

    private static native int setIMBackUpFlag(boolean backUp);

    public static native int smsCtGetMaxMsgLen();

    /**
     * Receives the holder object itself, so native code sees whatever field values it has at call
     * time.
     */
    private static native int smsCtSendMsg(String from, String to, SmsCtSendMsg smsCtSendMsg);

    private static native int subConf(String uri);

    public static native int subConfList();

    private static native int subGroupInfo(String groupUri);

    /**
     * Both loadLib calls run before imInit, the first native call. No result from loadLib is
     * inspected; if either call throws, imInit is not reached. The return value is imInit's int
     * unchanged.
     */
    public static int imInital() {
        SciSys.loadLib("im");
        SciSys.loadLib("sci_im");
        return imInit();
    }

    /**
     * Plain forwarder: the argument and result pass straight through with nothing added in Java;
     * the next two methods work the same way.
     */
    public static String UTCToLocalTimeNative(long utcTime) {
        return UTCToLocalTime(utcTime);
    }

    public static long UTCToLocalTimeSecNative(long utcTime) {
        return UTCToLocalTimeSec(utcTime);
    }

    public static long convertGMTToUTCNative(String gmtTime) {
        return convertGMTToUTC(gmtTime);
    }

    public static String getCfgValueNative(int major, int minor) {
        return getCfgValue(major, minor);
    }

    /**
     * A null uri returns 1 at once and native code is not called; displayName may be null and is
     * forwarded. Because the early 1 shares the int return type with native results, the value
     * alone does not show whether native code ran.
     */
    public static int groupInviteAcceptNative(long groupId, long sessionId, String uri, String displayName) {
        if (uri == null) {
            return 1;
        }
        return groupInviteAccept(groupId, sessionId, uri, displayName);
    }

    /**
     * Unlike the accept wrapper, nothing is checked here: a null uri or extension is passed to
     * native code.
     */
    public static int groupInviteRejectNative(long groupId, long sessionId, String uri, long reason, String extension) {
        return groupInviteReject(groupId, sessionId, uri, reason, extension);
    }

    /**
     * Only uri is required; a null uri returns 1 without a native call, while sessionId and type
     * are forwarded unchecked.
     */
    public static int imAcceptCallSessionNative(long sessionId, String uri, int type) {
        if (uri == null) {
            return 1;
        }
        return imAcceptCallSession(sessionId, uri, type);
    }

    /**
     * No argument checks; a null uri reaches native code.
     */
    public static int imAddMemberNative(long groupId, String uri) {
        return imAddMember(groupId, uri);
    }

    public static int imAddMemberXNative(long groupId, long listId) {
        return imAddMemberX(groupId, listId);
    }

    /**
     * A null uri returns 1 and skips native code; the three call-session wrappers that follow
     * share this rule.
     */
    public static int imCancelCallSessionNative(String uri, int type) {
        if (uri == null) {
            return 1;
        }
        return imCancelCallSession(uri, type);
    }

    public static int imChatLeaveNative(String uri) {
        if (uri == null) {
            return 1;
        }
        return imChatLeave(uri);
    }

    /**
     * Nothing is checked, including whether groupIds is null; the array is forwarded as the same
     * object.
     */
    public static int imCheckGrpIsExistNative(String groupUri, String conversationId, long[] groupIds) {
        return imCheckGrpIsExist(groupUri, conversationId, groupIds);
    }

    public static int imClearRecordNative(String uri) {
        if (uri == null) {
            return 1;
        }
        return imClearRecord(uri);
    }

    public static int imCreateCallSessionNative(String uri, int type, boolean enable) {
        if (uri == null) {
            return 1;
        }
        return imCreateCallSession(uri, type, enable);
    }

    /**
     * Forwards everything unchecked; subject and groupIds may be null on the way in.
     */
    public static int imCreateGroupNative(long userData, String subject, long listId, long[] groupIds) {
        return imCreateGroup(userData, subject, listId, groupIds);
    }

    /**
     * The eight reference arguments are all forwarded unchecked, so this variant adds no guard
     * over imCreateGroupNative.
     */
    public static int imCreateGroupXNative(long userData, String subject, long listId, String conversationId, String contributionId, String groupUri, String chairman, String extension, long[] groupIds) {
        return imCreateGroupX(userData, subject, listId, conversationId, contributionId, groupUri, chairman, extension, groupIds);
    }

    public static int imDeleteCallSessionNative(String uri, int type) {
        if (uri == null) {
            return 1;
        }
        return imDeleteCallSession(uri, type);
    }

    public static int imDeleteGroupNative(long groupId, String uri) {
        return imDeleteGroup(groupId, uri);
    }

    /**
     * Requires uri and msgId; conversationId and contributionId may be null. Example: a set uri
     * with a null msgId returns 1 and native code is not called.
     */
    public static int imDeliverMsgNative(String uri, String msgId, String conversationId, String contributionId) {
        if (uri == null || msgId == null) {
            return 1;
        }
        return imDeliverMsg(uri, msgId, conversationId, contributionId);
    }

    /**
     * Addresses the group by four strings rather than the long id taken by imDismissGroupNative;
     * none of them are checked.
     */
    public static int imDismissGroupByGlobalIdNative(String globalGroupId, String groupUri, String conversationId, String contributionId) {
        return imDismissGroupByGlobalId(globalGroupId, groupUri, conversationId, contributionId);
    }

    public static int imDismissGroupNative(long groupId, String uri) {
        return imDismissGroup(groupId, uri);
    }

    public static int imExitGroupNative(long groupId, String uri) {
        return imExitGroup(groupId, uri);
    }

    /**
     * String-addressed counterpart of imExitGroupNative; all four strings are forwarded unchecked.
     */
    public static int imExitGroupXNative(String globalGroupId, String groupUri, String conversationId, String contributionId) {
        return imExitGroupX(globalGroupId, groupUri, conversationId, contributionId);
    }

    /**
     * The C and S variants call separate natives for the same groupId; neither checks it.
     */
    public static long imGetPartpLstIdCNative(long groupId) {
        return imGetPartpLstIdC(groupId);
    }

    public static long imGetPartpLstIdSNative(long groupId) {
        return imGetPartpLstIdS(groupId);
    }

    /**
     * A null uri returns 1; displayName may be null. The decline wrapper below applies the same
     * rule and forwards reason unchecked.
     */
    public static int imInviteAcceptNative(long sessionId, String uri, String displayName) {
        if (uri == null) {
            return 1;
        }
        return imInviteAccept(sessionId, uri, displayName);
    }

    public static int imInviteDeclineNative(long sessionId, String uri, long reason) {
        if (uri == null) {
            return 1;
        }
        return imInviteDecline(sessionId, uri, reason);
    }

    /**
     * Group edits here and in imModifySubjectNative forward their strings with no null check.
     */
    public static int imModifyDispNameNative(long groupId, String displayName) {
        return imModifyDispName(groupId, displayName);
    }

    public static int imModifySubjectNative(long groupId, String subject) {
        return imModifySubject(groupId, subject);
    }

    /**
     * groupIds is forwarded as the caller's array object, and none of the strings are checked.
     */
    public static int imReCreatePubGroupNative(long userData, String subject, String conversationId, String contributionId, long[] groupIds) {
        return imReCreatePubGroup(userData, subject, conversationId, contributionId, groupIds);
    }

    /**
     * Requires uri, msgId and conversationId; contributionId, imdnId and extension may be null. If
     * any required one is null, 1 is returned without a native call.
     */
    public static int imReadMsgNative(String uri, String msgId, String conversationId, String contributionId, String imdnId, String extension) {
        if (uri == null || msgId == null || conversationId == null) {
            return 1;
        }
        return imReadMsg(uri, msgId, conversationId, contributionId, imdnId, extension);
    }

    public static int imRejectCallSessionNative(long sessionId, String uri, int reason) {
        if (uri == null) {
            return 1;
        }
        return imRejectCallSession(sessionId, uri, reason);
    }

    /**
     * Member removal by uri or by list id; neither form is checked in Java.
     */
    public static int imRemoveMemberNative(long groupId, String uri) {
        return imRemoveMember(groupId, uri);
    }

    public static int imRemoveMemberXNative(long groupId, long listId) {
        return imRemoveMemberX(groupId, listId);
    }

    /**
     * Packs its five strings into one array in a fixed order: index 0 uri, 1 msgId, 2
     * conversationId, 3 contributionId, 4 extension, so this order must match the order native
     * code reads. Only uri and msgId are checked. Example: ("u", "m", null, null, null) sends a
     * length-5 array with nulls at indexes 2 to 4.
     */
    public static int imRevokeMsgNative(String uri, String msgId, String conversationId, String contributionId, String extension) {
        if (uri == null || msgId == null) {
            return 1;
        }
        return imRevokeMsg(new String[]{uri, msgId, conversationId, contributionId, extension});
    }

    public static int imSendCompStatusNative(String uri) {
        if (uri == null) {
            return 1;
        }
        return imSendCompStatus(uri);
    }

    /**
     * Same required set as imReadMsgNative: uri, msgId and conversationId.
     */
    public static int imSendEnrichDisplayRptNative(String uri, String msgId, String conversationId, String contributionId, String imdnId, String extension) {
        if (uri == null || msgId == null || conversationId == null) {
            return 1;
        }
        return imSendEnrichDisplayRpt(uri, msgId, conversationId, contributionId, imdnId, extension);
    }

    /**
     * No checks at all; fileSize is forwarded without comparison to any share size limit, and a
     * null uri or filePath reaches native code.
     */
    public static int imSendFileMsgExtNative(String uri, String filePath, long fileSize, String contentType, String fileName, String extension, int mode, long userData) {
        return imSendFileMsgExt(uri, filePath, fileSize, contentType, fileName, extension, mode, userData);
    }

    public static int imSendGroupCompStatusNative(String groupUri, boolean composing) {
        if (groupUri == null) {
            return 1;
        }
        return imSendGroupCompStatus(groupUri, composing);
    }

    /**
     * Unlike the plain and G group-send wrappers, this one does not check content.
     */
    public static int imSendGrpMsgExtNative(long groupId, long userData, String msgId, String content, String extension, int mode) {
        return imSendGrpMsgExt(groupId, userData, msgId, content, extension, mode);
    }

    /**
     * Only content is required; msgId and the extensions array may be null.
     */
    public static int imSendGrpMsgGNative(long groupId, long userData, String msgId, String content, int mode, String[] extensions) {
        if (content == null) {
            return 1;
        }
        return imSendGrpMsgG(groupId, userData, msgId, content, mode, extensions);
    }

    public static int imSendGrpMsgNative(long groupId, long userData, String content) {
        if (content == null) {
            return 1;
        }
        return imSendGrpMsg(groupId, userData, content);
    }

    /**
     * Checks the four location strings but not msgId, the reverse of imSendRcsLocNative, which
     * checks uri and msgId but no coordinates.
     */
    public static int imSendGrpRcsLocNative(long groupId, long userData, String msgId, String latitude, String longitude, String altitude, String label) {
        if (latitude == null || longitude == null || altitude == null || label == null) {
            return 1;
        }
        return imSendGrpRcsLoc(groupId, userData, msgId, latitude, longitude, altitude, label);
    }

    /**
     * Requires uri and content; msgId may be null and mode is forwarded unchecked.
     */
    public static int imSendLocPosGNative(long userData, String uri, String content, String msgId, int mode) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendLocPosG(userData, uri, content, msgId, mode);
    }

    public static int imSendLocPosNative(long userData, String uri, String content) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendLocPos(userData, uri, content);
    }

    /**
     * Requires uri and content; listId, mode and deliverType are forwarded without range checks,
     * and the other strings may be null.
     */
    public static int imSendMassMsgNative(long userData, String uri, String content, String msgId, int mode, long listId, String conversationId, String contributionId, String extension, String contentType, int deliverType) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendMassMsg(userData, uri, content, msgId, mode, listId, conversationId, contributionId, extension, contentType, deliverType);
    }

    /**
     * Requires uri and content; the other six string arguments, including globalMsgId, may be
     * null.
     */
    public static int imSendMsgGNative(long userData, String uri, String content, String msgId, int mode, String conversationId, String contributionId, String extension, String contentType, int deliverType, String globalMsgId) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendMsgG(userData, uri, content, msgId, mode, conversationId, contributionId, extension, contentType, deliverType, globalMsgId);
    }

    public static int imSendMsgNative(long userData, String uri, String content, int mode) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendMsg(userData, uri, content, mode);
    }

    /**
     * Requires uri and content; validity, priority and sendTime are longs forwarded without any
     * range check.
     */
    public static int imSendMsgSMSNative(long userData, String uri, String content, String msgId, int mode, long validity, long priority, long sendTime, String conversationId, String contributionId, String extension, String contentType) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendMsgSMS(userData, uri, content, msgId, mode, validity, priority, sendTime, conversationId, contributionId, extension, contentType);
    }

    /**
     * Same null rule as the other one-to-one sends: only uri and content are required.
     */
    public static int imSendPostCallNoteNative(long userData, String uri, String content, String msgId, int mode, String conversationId, String contributionId, String extension, String contentType, int deliverType) {
        if (uri == null || content == null) {
            return 1;
        }
        return imSendPostCallNote(userData, uri, content, msgId, mode, conversationId, contributionId, extension, contentType, deliverType);
    }

    /**
     * Requires uri and msgId; latitude, longitude, altitude and label may be null here.
     */
    public static int imSendRcsLocNative(long userData, String uri, String msgId, String latitude, String longitude, String altitude, String label, String conversationId, String contributionId, String extension, String contentType) {
        if (uri == null || msgId == null) {
            return 1;
        }
        return imSendRcsLoc(userData, uri, msgId, latitude, longitude, altitude, label, conversationId, contributionId, extension, contentType);
    }

    /**
     * Pairs by name with the public native imGetRefuseSentDisp; the two setters below likewise
     * pair with imGetSentDeli and imGetSentDisp.
     */
    public static int imSetRefuseSentDispNative(boolean refuse) {
        return imSetRefuseSentDisp(refuse);
    }

    public static int imSetSentDeliNative(boolean enable) {
        return imSetSentDeli(enable);
    }

    public static int imSetSentDispNative(boolean enable) {
        return imSetSentDisp(enable);
    }

    /**
     * Only uri is checked; the location and picture strings may be null.
     */
    public static int imSharePreCallInfoNative(String msgId, String uri, String subject, String importance, String latitude, String longitude, String picturePath, String extension, int type) {
        if (uri == null) {
            return 1;
        }
        return imSharePreCallInfo(msgId, uri, subject, importance, latitude, longitude, picturePath, extension, type);
    }

    /**
     * Of the seventeen arguments only uri is checked; every other string may be null and the int
     * drawing options are forwarded without range checks.
     */
    public static int imShareSketchNative(String uri, int sketchType, String color, int width, String points, int drawMode, String image, String backgroundColor, int backgroundType, String msgId, String conversationId, String contributionId, String extension, String content, String contentType, String callId, long userData) {
        if (uri == null) {
            return 1;
        }
        return imShareSketch(uri, sketchType, color, width, points, drawMode, image, backgroundColor, backgroundType, msgId, conversationId, contributionId, extension, content, contentType, callId, userData);
    }

    /**
     * No checks; the uri and groupId go straight to native code.
     */
    public static int imTransferChairmanRightNative(long groupId, String uri) {
        return imTransferChairmanRight(groupId, uri);
    }

    /**
     * Only value is checked; major and minor may be any int, not only IM_CFG_ constants. Example:
     * setCfgValueNative(IM_CFG_MAJOR_SILENCE, 0, null) returns 1 without a native call.
     */
    public static int setCfgValueNative(int major, int minor, String value) {
        if (value == null) {
            return 1;
        }
        return setCfgValue(major, minor, value);
    }

    /**
     * Pairs by name with the public native getIMBackUpFlag.
     */
    public static int setIMBackUpFlagNative(boolean backUp) {
        return setIMBackUpFlag(backUp);
    }

    /**
     * from and to are required; the holder itself is not checked, so a null smsCtSendMsg is
     * forwarded to native code.
     */
    public static int smsCtSendMsgNative(String from, String to, SmsCtSendMsg smsCtSendMsg) {
        if (from == null || to == null) {
            return 1;
        }
        return smsCtSendMsg(from, to, smsCtSendMsg);
    }

    /**
     * Neither subscription wrapper checks its string, so null reaches native code.
     */
    public static int subConfNative(String uri) {
        return subConf(uri);
    }

    public static int subGroupInfoNative(String groupUri) {
        return subGroupInfo(groupUri);
    }

    /**
     * No bounds check on index in Java; getGroupCount is a separate public native.
     */
    public static long getGroupByIndexNative(int index) {
        return getGroupByIndex(index);
    }
}
