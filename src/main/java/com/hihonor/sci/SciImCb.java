/*
 * Routes events from the IM layer to up to five listener slots held in public static fields: a
 * general IM slot, an SMS over CT slot, a group chat slot, a delivery and display notice slot, and
 * an enterprise call slot. A setter stores a listener and replaces any earlier one. Each static
 * entry method reads its slot when it is called. If a listener is there, the method passes its
 * arguments through by position and returns the listener's result unchanged. The nested classes
 * are plain field holders that are handed whole to the IP-SMS and SMS over CT callbacks. A
 * listener must be set before events arrive, because an event that finds its slot empty is dropped
 * and is not queued.
 */
package com.hihonor.sci;

/**
 * SCI layer interface of IM events callback.
 * The static imCb* / im* methods are entry points that forward events to the registered
 * callback objects; each returns 1 (or false) when no callback is registered.
 */
public class SciImCb {
    /**
     * General IM listener slot, read by the receive, status, instance id, composing and
     * session-status entry methods. It is public, so code outside setCallback can also assign it.
     */
    public static Callback mCallback;
    /**
     * SMS over CT listener slot, read only by the three imSmsCt* entry methods.
     */
    public static SmsCtCallback mSmsCtCallback;
    /**
     * Group chat listener slot. imCbGroupUpdate and imCbGroupCanceled read this slot rather than
     * mCallback, even though Callback declares methods with the same names.
     */
    public static GrpChatCallback mGrpChatCallback;
    /**
     * Notice listener slot, read by the delivery, display, revoke and blacklist entry methods. It
     * is the only slot whose query can return a boolean.
     */
    public static NoticeCallback mNoticeCallback;
    /**
     * Enterprise listener slot, read by the pre-call, call-session, sketch and post-call note
     * entry methods.
     */
    public static EnCallback mEnCallback;

    /**
     * Set IM callback object.
     *
     * @param callback callback object
     */
    public static void setCallback(Callback callback) {
        // Overwrites any earlier listener with no check. Passing null stops forwarding, so later
        // general IM events fall back to the fixed return value.
        mCallback = callback;
    }

    /**
     * Set SMS over CT callback object.
     *
     * @param smsCallback callback object
     */
    public static void setSmsCtCallback(SmsCtCallback smsCallback) {
        // A later call replaces the stored SMS over CT listener; null turns that path off.
        mSmsCtCallback = smsCallback;
    }

    /**
     * Set IM notice callback object.
     *
     * @param noticeCallback callback object
     */
    public static void setNoticeCallback(NoticeCallback noticeCallback) {
        // Replacing or clearing this slot also changes what imCbIsChatbotInBlackList answers,
        // since it falls back to false when the slot is null.
        mNoticeCallback = noticeCallback;
    }

    /**
     * Set enterprise callback object.
     *
     * @param enCallback callback object
     */
    public static void setEnCallback(EnCallback enCallback) {
        // A later call replaces the stored enterprise listener; null turns off every enterprise
        // forwarding method at once.
        mEnCallback = enCallback;
    }

    /**
     * Set group chat callback object.
     *
     * @param cb callback object
     */
    public static void setGrpChatCallback(GrpChatCallback cb) {
        // A later call replaces the stored group listener. Both group message paths also skip
        // their SciCfg peer-name lookup while this slot is null.
        mGrpChatCallback = cb;
    }

    /**
     * IM callback interface definition.
     */
    public interface Callback {
        int sciImCbRecvGrpMsg(long imHdl, String grpId, String content, byte[] msg);


        /**
         * Reached from imSessChangeStatus, which passes networkStatus as status and intStr as uri.
         */
        int sciImSessChangeStatus(int status, String uri);

        int sciImSessChangeStatus(int status);

        /**
         * Reached from imCbRecvSysMsg, whose fourth parameter is named groupId; the listener
         * receives that value as groupName.
         */
        int sciImCbRecvSysMsg(String msgId, String uri, String phone, String groupName, byte[] msg);


        /**
         * The IPSMS holder arrives as the same object the entry method received, alongside the raw
         * message bytes.
         */
        int sciImCbRecvIPSMSMsg(String msgId, String uri, String phone, String time, byte[] msg, IPSMS ipsms);

        /**
         * Reached from imCbRecvFileMsg with all eleven values in the same order. fileSize stays a
         * long throughout.
         */
        int sciImCbRecvFileMsg(String msgId, String recvUri, String phone, boolean publicFlag, String fileName, String
                desc, String fileSuffix, String cid, String imMsgUid, long fileSize, int
                status);

        int sciImCbRecvLocMsg(String msgId, String recvUri, String phone, String groupId, String time,
                                     String longitude, String latitude, String desc, String
                                             address, int query, int chatType);

        /**
         * dateTime reaches the listener as the raw long the entry method was given, with no
         * conversion.
         */
        int sciImCbRecvMissCall(int callType, String recvUri, String phone, String toUri, String imCallToTel, long dateTime);

        int sciImCbRecvNetForbiddenNtf();

        /**
         * Twelve values arrive in the same order imCbRecvMsg receives them, with time last.
         */
        int sciImCbRecvMsg(String msgId, String recvUri, String phone, String groupId, byte[] msg, String
                dispostion, String ct, String attach, String encrypt, int query, int
                chatType, String time);

        /**
         * Enterprise bulletins travel through this general slot, not through EnCallback.
         */
        int sciImCbRecvEnterpriseBulletinMsg(long imHdl, String uri, String phone, String content, String msgType);


        int sciImCbRecvRcsLoc(String msgId, String recvUri, String phone, String groupId, byte[] xmlCt, String geoLocationPush, String
                latitude, String longitude, int longitudeType, String time);


        /**
         * The last argument is filled from a parameter named serviceId in imCbSendFtHttpMsg.
         */
        int sciImCbSendFtHttpMsg(long imHdl, String destUri, String autoAcceptMode, String msgId, boolean isNewFtSrvVer, String
                uid);


        int sciImCbInstanceId(String instanceId, String imsi, String profileId, String imei);


        int sciImCbGroupUpdate(long groupId, int reason, long partpId, int status);


        int sciImCbGroupCanceled(long grpIdL, long imHdl, String uri, String reason);


        /**
         * Reached from imCbSendMassMsgStatus.
         */
        int sciImCbMassMsgStatus(long massInfoId, int type, String result, int ret, int partySize);


        /**
         * Filled by position from imCbSendMsgStatus: id arrives as contributionId, type as
         * bIsGroupChat, groupType as bIsCpmGroup and supportGroupChatType as globalMsgId.
         */
        int sciImCbMsgStatus(long msgId, int status, String uri, String groupChatId, String contributionId, int
                bIsGroupChat, int errCode, int bIsCpmGroup, String globalMsgId);


        int sciImCbSingleInvite(long grpIdL, String peerUri, String failTargets);


        /**
         * Reached from imCbRecvComposingState with composingTime passed as a long.
         */
        int sciImCbRecvComposingState(String uri, boolean phoneNumberPresent, int contentType, long composingTime);
    }

    /**
     * SMS over CT callback interface definition.
     */

    public interface SmsCtCallback {
        /**
         * Reached from imSmsCtCbSendMsgStatus; msgId and ret arrive unchanged.
         */
        int sciImSmsCtCbMsgStatus(String msgId, int ret);


        /**
         * The SmsCtRecvMsg holder arrives as the same object imSmsCtCbRecvMsg received.
         */
        int sciImSmsCtCbRecvMsg(String msgId, String sender, String ret, String groupListUri, SmsCtRecvMsg recvMsg);

        int sciImSmsCtCbRecvReceipt(SmsCtReceipt recvReceipt);
    }

    /**
     * IM notice callback interface definition.
     */

    public interface NoticeCallback {
        /**
         * Reached from imCbSetDisplayOk.
         */
        int sciImCbDisplayOk(String msgId, String uri);

        /**
         * Reached from imCbSetSendDisplayOk, whose single argument is named recvUri there but
         * arrives here as msgId.
         */
        int sciImCbSendDisplayOk(String msgId);


        /**
         * The only listener method returning boolean. With no notice listener registered, the
         * entry method answers false.
         */
        boolean sciImCbIsChatbotInBlackList(String argUri);


        /**
         * status is filled from the keepStaus parameter of imCbSetDeliverOk.
         */
        int sciImCbDeliverOk(String msgId, String uri, int status);

        int sciImCbSendDisplayFailed(String msgId);


        /**
         * uri is filled from the recvUri parameter of imCbMsgRevokeStatus.
         */
        int sciImCbMsgRevokeStatus(String msgId, String uri, int revokeStatus);

        int sciImCbDeliverFailed(String msgId);
    }

    /**
     * Group chat callback interface definition.
     */
    public interface GrpChatCallback {

        /**
         * The parameter order differs from imCbGrpEndResult: subAction is last here, and
         * isCreateGroup and reason come right after extData.
         */
        int sciImCbGrpEndResult(long grpId, String groupChatId, String extData, boolean isCreateGroup, long reason, int subAction);

        int sciImCbGrpInfoUpdateResult(long groupId, long data, long loginParam, String ext, int priority);


        int sciImCbGroupNotFound(long grpId, long imHdl, String uri, String peerUri);


        /**
         * uri and reason are longs here, matching imCbGroupDeleted.
         */
        int sciImCbGroupDeleted(long grpId, long imHdl, long uri, long reason, String desc, String errorTxt);


        int sciImCbGroupInvited(long grpId, String uri, String phone, String notification, String groupInfo,
                                       String groupId, String conversationId);

        int sciImCbGroupPartpAddFailed(long grpId, long imHdl, long uri, String phone);

        int sciImCbGroupSubjectChange(long grpId, String groupName);

        /**
         * peerName is computed by imCbRecvGrpRcsLoc from senderUri and is not supplied by that
         * method's caller.
         */
        int sciImCbRecvGrpRcsLoc(String msgId, String recvUri, long grpId, String groupId, String senderUri, String peerName,
                byte[] xmlCt, String geoLocationPush, String thumbnailUrl, String time);

        int sciImCbGroupPartpLeave(long grpId, long imHdl, String uri, String subject, String contributionId);


        int sciImCbGroupSendMsgFailed(long msgId, long imHdl, int errCode);


        int sciImCbGroupSendFtHttpMsg(long grpId, String uriPart, String peerUri, String subject);


        int sciImCbGroupInvite(long grpId, long imHdl, boolean autoAccept, String partp, String tel, String uri, String chatId, String sub, String retryFlag, String
                participant);


        int sciImCbGroupCreated(long grpId, long imHdl, String uri, String peerUri, String partp, String tel,
                                       String subjectConfId);

        /**
         * Reached from imCbGroupCanceled through the group slot.
         */
        int sciImCbGroupCanceled(long grpIdL, long imHdl, String uri, String reason);

        /**
         * Reached from imCbGroupUpdate, which passes all six values in this order.
         */
        int sciImCbGroupUpdate(long grpId, long imHdl, long partpId, int status, String uri, int reason);

        int sciImCbRecvSubGroupList(long listId);

        int sciImCbRecvSubGroupListFailed(long reason);


        int sciImCbRecvSubGroupConfFailed(String errorTxt, long errorInfo, boolean isCreateGroup);


        int sciImCbGroupPartpEnter(long grpId, long imHdl, String uri, String subject, String contributionId);

        int sciImCbGroupSendMsgOk(long imHdl);

        int sciImCbGroupPartpRemoveFailed(long grpId, long imHdl, long uri, String phone);

        int sciImCbGroupPartpAddOk(long grpId, long imHdl, long uri);

        /**
         * As with the group location path, peerName is derived from senderUri by imCbRecvGrpMsg.
         * extras arrives as the same array.
         */
        int sciImCbRecvGrpMsg(String msgId, String recvUri, long grpId, String groupId, String senderUri, String peerName,
                                     byte[] msg, String time, int chatType, String[] extras);

        int sciImCbGroupPartpRemoveOk(long grpId, long imHdl, long uri);
    }

    /**
     * Enterprise callback interface definition.
     */

    public interface EnCallback {
        /**
         * Filled from imCbSetCallSessAlerting: samllDescription arrives as callId and displayMode
         * as addType.
         */
        int sciEnCbSetCallSessAlerting(String callId, int addType);


        /**
         * Filled by position from imCbSetRecvPreCallInfo, whose parameters carry different names.
         * See that method for the mapping.
         */
        int sciEnCbSetRecvPreCallInfo(String recvUri, String phone, String pcName, String picUri,
                                             String callId, String pcId, String companyName, String optionNumber, int
                                                     hasPcRight);

        /**
         * errcode from imCbSetCallSessReleased arrives as msgId, and optionOctetId arrives as
         * msgType.
         */
        int sciEnCbSetCallSessReleased(String callRspUri, int msgId, int msgType);

        /**
         * Shared by the two post-call note entry methods. result is 0 from imCbSendPostCallNoteOk
         * and 1 from imCbSendPostCallNoteFailed.
         */
        int sciEnCbSendPostCallNoteResult(long msgId, String callId, int result);

        /**
         * Receive sketch info callback.
         *
         * @param callId       enterprise call id
         * @param sketchType   sketch type
         * @param sketchUri    sketch image URI
         * @param sketchSize   sketch image size
         * @param sketchName   sketch image name
         * @param iShareFlag   sketch share flag
         * @param sketchMime   sketch mime type
         * @param sketchDesc   sketch description
         * @param iDiffuStatus sketch status
         * @param url          sketch link URL
         * @param imageSize    snapshot image size
         * @param imageName    snapshot image name
         * @param sketchStatus sketch status
         * @param sketchInfo   sketch info
         * @param reserve1     sketch reserve1
         * @param reserve2     sketch reserve2
         * @return result code
         */
        int sciEnCbRecvSketchInfo(String callId, int sketchType,
                                         String sketchUri, int sketchSize, String sketchName, int iShareFlag,
                                         String sketchMime, String sketchDesc, int iDiffuStatus,
                                         String url, String imageSize, String imageName, String sketchStatus,
                                         String sketchInfo, String reserve1, String reserve2);


        /**
         * From imCbSetCallSessRejected, oct arrives as msgId and that method's msgId arrives as
         * msgType.
         */
        int sciEnCbSetCallSessRejected(String callRspUri, int msgId, int msgType);

        int sciEnCbSetCallSessEstabing(String callSpec, int reason);

        int sciEnCbSetCallSessCanceled(String callId, int reason);

        /**
         * Filled by position from imCbRecvPostCallNote; see that method for how its names map onto
         * these.
         */
        int sciEnCbRecvPostCallNote(String sender, String noteType, String receiver, String appId, String content, String imageUrl, String
                                            confId, String pcexdfa, String pcexdfb, int mediaType);

        /**
         * From imCbSetSharePreCallInfoFailed, msgId arrives as ret and reservedArg as blockSize.
         */
        int sciEnCbSetSharePreCallInfoFailed(String callId, int ret, long blockSize);


        int sciEnCbSetCallSessAccepted(String callSpec, int reason);

        /**
         * From imCbRecvPreCallImageInfo, callSpec, callRspUri, imageUri and id arrive as callId,
         * recvUri, smsContent and optionId.
         */
        int sciEnCbRecvPreCallImageInfo(String callId, String recvUri, String smsContent, long optionId);

        int sciEnCbSetRecvCallSessInvite(long callId, String fromName, int callType);

        /**
         * reservedArg from imCbSetSharePreCallInfoOk arrives as blockSize.
         */
        int sciEnCbSetSharePreCallInfoOk(String callId, int msgId, long blockSize);

        int sciEnCbSetPreCallInfoDeliveryed(String rv);

        int sciEnCbSetPreCallImageDisplayed(String srcUri);
    }

    /**
     * CT IP-SMS message information.
     */
    public static class IPSMS {
        /**
         * CT IP-SMS message id.
         */
        public String pcMsgId;

        /**
         * CT IP-SMS message type.
         */
        public String pcMsgType;

        /**
         * CT IP-SMS delivery message.
         */
        public String pcMsgReport;

        /**
         * CT IP-SMS delivery time.
         */
        public String pcTimeToDeliver;

        /**
         * CT IP-SMS current sequence number.
         */
        public int dwCurrentSeqNum;

        /**
         * CT IP-SMS total number.
         */
        public int dwTotalNum;

        /**
         * CT IP-SMS reference number.
         */
        public int dwRefNum;
    }

    /**
     * CT SMS received message.
     */
    public static class SmsCtRecvMsg {
        /**
         * CT SMS messages data type.
         */
        public String pcDataCoding;

        /**
         * CT SMS scheduled delivery time.
         */
        public String pcScheduleDeliverTime;

        /**
         * CT SMS priority.
         */
        public int iPriority;

        /**
         * CT SMS message text length.
         */
        public int iMsgLen;

        /**
         * CT SMS message text content.
         */
        public byte[] array;

        /**
         * CT SMS message text string.
         */
        public String pcSmsMsg;

        /**
         * CT SMS message class.
         */
        public int iMsgClass;

        /**
         * CT SMS long text message ID.
         */
        public int iLongMsgId;

        /**
         * CT SMS long text message Counters.
         */
        public int iLongMsgSum;

        /**
         * CT SMS long text message Number.
         */
        public int iLongMsgSeq;
    }

    /**
     * CT SMS status report.
     */
    public static class SmsCtReceipt {
        /**
         * CT status report messages ID.
         */
        public String pcMsgId;

        /**
         * CT status report messages status.
         */
        public int iMsgStatus;

        /**
         * CT status report messages finish time.
         */
        public String pcDoneTime;

        /**
         * CT status report messages submit time.
         */
        public String pcSubmitTime;

        /**
         * CT status report messages text length.
         */
        public int iMsgLen;

        /**
         * CT status report messages text content.
         */
        public byte[] array;

        /**
         * CT status report messages error code.
         */
        public int iErrCode;

        /**
         * CT status report messages data coding.
         */
        public String pcDataCoding;

        /**
         * CT status report messages text string.
         */
        public String pcSmsMsg;
    }

    /**
     * Forwards to mCallback with groupId in the groupName position. The byte array is passed
     * through without inspection.
     */
    public static int imCbRecvSysMsg(String msgId, String recvUri,
                                     String phone, String groupId, byte[] msg) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvSysMsg(msgId, recvUri, phone, groupId, msg);
        }
        return 1;
    }

    /**
     * No null check is made on ipsms or msg here; whatever the caller supplies reaches the
     * listener as is.
     */
    public static int imCbRecvIPSMSMsg(String msgId, String recvUri,
                                       String phone, String time, byte[] msg, IPSMS ipsms) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvIPSMSMsg(msgId, recvUri, phone, time, msg, ipsms);
        }
        return 1;
    }

    /**
     * Passes the eleven values through in the same order. Because fileSize stays a long, a size
     * above the int range is not truncated on this hop.
     */
    public static int imCbRecvFileMsg(String msgId, String recvUri,
                                      String phone, boolean publicFlag, String fileName, String desc, String
                                              fileSuffix, String cid, String imMsgUid, long fileSize, int
                                              status) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvFileMsg(msgId, recvUri, phone,
                    publicFlag, fileName, desc, fileSuffix, cid, imMsgUid, fileSize, status);
        }
        return 1;
    }


    /**
     * Longitude, latitude and address stay strings, and nothing is parsed or range-checked before
     * the listener sees them.
     */
    public static int imCbRecvLocMsg(String msgId, String recvUri,
                                     String phone, String groupId, String time,
                                     String longitude, String latitude, String desc,
                                     String address, int query, int chatType) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvLocMsg(msgId, recvUri, phone, groupId, time, longitude, latitude,
                    desc, address, query, chatType);
        }
        return 1;
    }

    /**
     * Missed-call notice forwarded through the general slot with its six values in order.
     */
    public static int imCbRecvMissCall(int callType, String recvUri,
                                       String phone, String toUri, String imCallToTel, long dateTime) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvMissCall(callType, recvUri, phone, toUri, imCallToTel, dateTime);
        }
        return 1;
    }

    /**
     * Takes no arguments, so the listener learns only that the notification happened.
     */
    public static int imCbRecvNetForbiddenNtf() {
        if (null != mCallback) {
            return mCallback.sciImCbRecvNetForbiddenNtf();
        }
        return 1;
    }

    /**
     * The one-to-one message path; its parameter order matches the listener's position for
     * position, with time last.
     */
    public static int imCbRecvMsg(String msgId, String recvUri,
                                  String phone, String groupId, byte[] msg, String dispostion, String
                                          ct, String attach, String encrypt, int query, int chatType, String time) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvMsg(msgId, recvUri, phone, groupId, msg, dispostion, ct, attach,
                    encrypt, query, chatType, time);
        }
        return 1;
    }

    /**
     * Bulletins go to mCallback, so a listener set only through setEnCallback does not receive
     * them.
     */
    public static int imCbRecvEnterpriseBulletinMsg(long imHdl, String uri,
                                                    String phone, String content, String msgType) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvEnterpriseBulletinMsg(imHdl, uri, phone, content, msgType);
        }
        return 1;
    }


    /**
     * One-to-one RCS location with the XML body as bytes. Unlike imCbRecvGrpRcsLoc, no peer name
     * is derived here.
     */
    public static int imCbRecvRcsLoc(String msgId, String recvUri, String phone,
                                     String groupId, byte[] xmlCt, String geoLocationPush, String latitude,
                                     String longitude, int longitudeType, String time) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvRcsLoc(msgId, recvUri, phone, groupId, xmlCt,
                    geoLocationPush, latitude, longitude, longitudeType, time);
        }
        return 1;
    }

    /**
     * serviceId goes out in the last position, which the listener declares as uid.
     */
    public static int imCbSendFtHttpMsg(long imHdl, String destUri, String autoAcceptMode, String msgId,
                                        boolean isNewFtSrvVer, String serviceId) {
        if (null != mCallback) {
            return mCallback.sciImCbSendFtHttpMsg(imHdl, destUri, autoAcceptMode, msgId,
                    isNewFtSrvVer, serviceId);
        }
        return 1;
    }


    /**
     * Instance id, IMSI, profile id and IMEI strings are passed through unchanged and in order.
     */
    public static int imCbInstanceId(String instanceId, String imsi,
                                     String profileId, String imei) {
        if (null != mCallback) {
            return mCallback.sciImCbInstanceId(instanceId, imsi, profileId, imei);
        }
        return 1;
    }


    /**
     * Dispatches to the six-argument sciImCbGroupUpdate on mGrpChatCallback, not to the
     * four-argument method of the same name on Callback.
     */
    public static int imCbGroupUpdate(long grpId, long imHdl, long partpId, int status, String uri, int reason) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupUpdate(grpId, imHdl, partpId, status, uri, reason);
        }
        return 1;
    }

    /**
     * Dispatches to mGrpChatCallback, so a listener set only through setCallback does not get
     * group cancellation from this method.
     */
    public static int imCbGroupCanceled(long grpIdL, long imHdl,
                                        String uri, String reason) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupCanceled(grpIdL, imHdl, uri, reason);
        }
        return 1;
    }

    /**
     * Forwards to sciImCbMassMsgStatus with ret and partySize passed as given.
     */
    public static int imCbSendMassMsgStatus(long massInfoId, int type,
                                            String result, int ret, int partySize) {
        if (null != mCallback) {
            return mCallback.sciImCbMassMsgStatus(massInfoId, type, result, ret, partySize);
        }
        return 1;
    }


    /**
     * Arguments go through by position, so the names on the two sides differ after groupId. See
     * sciImCbMsgStatus for the mapping.
     */
    public static int imCbSendMsgStatus(long msgId, int status, String recvUri,
                                        String groupId, String id, int type, int errCode, int groupType, String
                                                supportGroupChatType) {
        if (null != mCallback) {
            return mCallback.sciImCbMsgStatus(msgId, status, recvUri, groupId, id,
                    type, errCode, groupType, supportGroupChatType);
        }
        return 1;
    }


    /**
     * The single-invite result, including the failTargets string, goes to the general IM slot.
     */
    public static int imCbSingleInvite(long grpIdL, String peerUri,
                                       String failTargets) {
        if (null != mCallback) {
            return mCallback.sciImCbSingleInvite(grpIdL, peerUri, failTargets);
        }
        return 1;
    }


    /**
     * Only the long listId crosses over to the group listener.
     */
    public static int imCbRecvSubGroupList(long listId) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbRecvSubGroupList(listId);
        }
        return 1;
    }


    /**
     * The composing indicator is forwarded with composingTime as an unchanged long.
     */
    public static int imCbRecvComposingState(String uri, boolean phoneNumberPresent, int contentType,
                                             long composingTime) {
        if (null != mCallback) {
            return mCallback.sciImCbRecvComposingState(uri, phoneNumberPresent, contentType, composingTime);
        }
        return 1;
    }

    /**
     * Reorders the arguments: subAction, fourth here, becomes the last listener argument, and
     * isCreateGroup and reason each move up one place. For example, (7, "c", "x", 2, true, 5L)
     * reaches the listener as (7, "c", "x", true, 5L, 2).
     */
    public static int imCbGrpEndResult(long grpId, String groupChatId,
                                       String extData, int subAction, boolean isCreateGroup, long reason) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGrpEndResult(grpId, groupChatId, extData, isCreateGroup, reason,
                    subAction);
        }
        return 1;
    }

    /**
     * Five values pass straight through to the group info update result.
     */
    public static int imCbGrpInfoUpdateResult(long groupId, long data,
                                              long loginParam, String ext, int priority) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGrpInfoUpdateResult(groupId, data, loginParam, ext, priority);
        }
        return 1;
    }


    /**
     * Group-not-found notice carrying both the own uri and the peerUri strings.
     */
    public static int imCbGroupNotFound(long grpId, long imHdl,
                                        String uri, String peerUri) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupNotFound(grpId, imHdl, uri, peerUri);
        }
        return 1;
    }


    /**
     * uri and reason are longs on both sides; desc and errorTxt follow in the same order.
     */
    public static int imCbGroupDeleted(long grpId, long imHdl, long uri,
                                       long reason, String desc, String errorTxt) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupDeleted(grpId, imHdl, uri, reason, desc, errorTxt);
        }
        return 1;
    }


    /**
     * Participant-leave notice with subject and contributionId passed through unchanged.
     */
    public static int imCbGroupPartpLeave(long grpId, long imHdl,
                                          String uri, String subject, String contributionId) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupPartpLeave(grpId, imHdl, uri, subject, contributionId);
        }
        return 1;
    }



    /**
     * The numeric id and six strings keep their order into sciImCbGroupInvited.
     */
    public static int imCbGroupInvited(long grpId, String uri,
                                       String phone, String notification, String groupInfo,
                                       String groupId, String conversationId) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupInvited(grpId, uri, phone, notification,
                    groupInfo, groupId, conversationId);
        }
        return 1;
    }


    /**
     * Add failure identifies the participant by a long uri plus a phone string.
     */
    public static int imCbGroupPartpAddFailed(long grpId, long imHdl,
                                              long uri, String phone) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupPartpAddFailed(grpId, imHdl, uri, phone);
        }
        return 1;
    }


    /**
     * Forwards only the group number and the new name.
     */
    public static int imCbGroupSubjectChange(long grpId, String groupName) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupSubjectChange(grpId, groupName);
        }
        return 1;
    }


    /**
     * This method takes no peerName of its own. It builds one and inserts it right after senderUri
     * in the listener call, so its caller passes nine values while the listener receives ten.
     */
    public static int imCbRecvGrpRcsLoc(String msgId, String recvUri, long grpId,
                                        String groupId, String senderUri, byte[] xmlCt, String geoLocationPush,
                                        String thumbnailUrl, String time) {
        if (null != mGrpChatCallback) {
            // Runs only inside the registered branch, so the SciCfg lookup is skipped whenever the
            // event would be dropped anyway.
            String peerName = SciCfg.getUriUserPartNative(senderUri);
            return mGrpChatCallback.sciImCbRecvGrpRcsLoc(msgId, recvUri, grpId, groupId, senderUri, peerName,
                    xmlCt, geoLocationPush, thumbnailUrl, time);
        }
        return 1;
    }


    /**
     * Ten-argument group invite with the order unchanged, ending in retryFlag and participant.
     */
    public static int imCbGroupInvite(long grpId, long imHdl, boolean autoAccept, String partp,
                                      String tel, String uri, String chatId, String sub, String retryFlag, String
                                              participant) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupInvite(grpId, imHdl, autoAccept, partp, tel, uri, chatId,
                    sub, retryFlag, participant);
        }
        return 1;
    }


    /**
     * Creation result with subjectConfId in the last position on both sides.
     */
    public static int imCbGroupCreated(long grpId, long imHdl, String uri,
                                       String peerUri, String partp, String tel, String subjectConfId) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupCreated(grpId, imHdl, uri, peerUri, partp, tel, subjectConfId);
        }
        return 1;
    }


    /**
     * Send failure keyed by msgId and imHdl, with an int error code.
     */
    public static int imCbGroupSendMsgFailed(long msgId, long imHdl, int errCode) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupSendMsgFailed(msgId, imHdl, errCode);
        }
        return 1;
    }


    /**
     * Group file transfer over HTTP; the four values keep their order.
     */
    public static int imCbGroupSendFtHttpMsg(long grpId, String uriPart,
                                             String peerUri, String subject) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupSendFtHttpMsg(grpId, uriPart, peerUri, subject);
        }
        return 1;
    }



    /**
     * Failure counterpart of imCbRecvSubGroupList, carrying only a reason code.
     */
    public static int imCbRecvSubGroupListFailed(long reason) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbRecvSubGroupListFailed(reason);
        }
        return 1;
    }


    /**
     * Conference subscription failure; errorTxt comes first and isCreateGroup last, as on the
     * listener.
     */
    public static int imCbRecvSubGroupConfFailed(String errorTxt, long errorInfo, boolean isCreateGroup) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbRecvSubGroupConfFailed(errorTxt, errorInfo, isCreateGroup);
        }
        return 1;
    }


    /**
     * Counterpart of imCbGroupPartpLeave for a participant joining, with the same argument shape.
     */
    public static int imCbGroupPartpEnter(long grpId, long imHdl, String uri,
                                          String subject, String contributionId) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupPartpEnter(grpId, imHdl, uri, subject, contributionId);
        }
        return 1;
    }


    /**
     * Success notice carrying only the handle, with no message or group id.
     */
    public static int imCbGroupSendMsgOk(long imHdl) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupSendMsgOk(imHdl);
        }
        return 1;
    }


    /**
     * Removal failure with the same argument shape as imCbGroupPartpAddFailed.
     */
    public static int imCbGroupPartpRemoveFailed(long grpId, long imHdl,
                                                 long uri, String phone) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupPartpRemoveFailed(grpId, imHdl, uri, phone);
        }
        return 1;
    }


    /**
     * Add success, where the long uri identifies the added participant.
     */
    public static int imCbGroupPartpAddOk(long grpId, long imHdl, long uri) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupPartpAddOk(grpId, imHdl, uri);
        }
        return 1;
    }


    /**
     * Like imCbRecvGrpRcsLoc, derives peerName and inserts it between senderUri and msg. The
     * extras array is forwarded as the same array.
     */
    public static int imCbRecvGrpMsg(String msgId, String recvUri, long grpId, String groupId, String senderUri,
                                     byte[] msg, String time, int chatType, String[] extras) {
        if (null != mGrpChatCallback) {
            // Evaluated only when a group listener exists, so no lookup is made for a dropped
            // message.
            String peerName = SciCfg.getUriUserPartNative(senderUri);
            return mGrpChatCallback.sciImCbRecvGrpMsg(msgId, recvUri, grpId, groupId, senderUri, peerName, msg,
                    time, chatType, extras);
        }
        return 1;
    }


    /**
     * Removal success, the counterpart of imCbGroupPartpAddOk.
     */
    public static int imCbGroupPartpRemoveOk(long grpId, long imHdl, long uri) {
        if (null != mGrpChatCallback) {
            return mGrpChatCallback.sciImCbGroupPartpRemoveOk(grpId, imHdl, uri);
        }
        return 1;
    }


    /**
     * The SmsCtRecvMsg holder reaches the listener as the same object, so any change the listener
     * makes to its fields is visible to this method's caller afterwards.
     */
    public static int imSmsCtCbRecvMsg(String msgId, String sender,
                                       String ret, String groupListUri, SmsCtRecvMsg recvMsg) {
        if (null != mSmsCtCallback) {
            return mSmsCtCallback.sciImSmsCtCbRecvMsg(msgId, sender, ret, groupListUri, recvMsg);
        }
        return 1;
    }

    /**
     * Maps onto sciImSmsCtCbMsgStatus with msgId and ret unchanged.
     */
    public static int imSmsCtCbSendMsgStatus(String msgId, int ret) {
        if (null != mSmsCtCallback) {
            return mSmsCtCallback.sciImSmsCtCbMsgStatus(msgId, ret);
        }
        return 1;
    }


    /**
     * The receipt holder is passed whole, with no field read here.
     */
    public static int imSmsCtCbRecvReceipt(SmsCtReceipt recvReceipt) {
        if (null != mSmsCtCallback) {
            return mSmsCtCallback.sciImSmsCtCbRecvReceipt(recvReceipt);
        }
        return 1;
    }



    /**
     * Read-report send failure keyed only by msgId.
     */
    public static int imCbSetSendDisplayFailed(String msgId) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbSendDisplayFailed(msgId);
        }
        return 1;
    }


    /**
     * The one entry method with a boolean result; the listener's answer is returned directly.
     */
    public static boolean imCbIsChatbotInBlackList(String argUri) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbIsChatbotInBlackList(argUri);
        }
        // With no notice listener, every URI is reported as not in the blacklist.
        return false;
    }


    /**
     * keepStaus is received by the listener as its status argument.
     */
    public static int imCbSetDeliverOk(String msgId, String uri,
                                       int keepStaus) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbDeliverOk(msgId, uri, keepStaus);
        }
        return 1;
    }



    /**
     * Display confirmation forwarded with msgId and uri.
     */
    public static int imCbSetDisplayOk(String msgId, String uri) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbDisplayOk(msgId, uri);
        }
        return 1;
    }

    /**
     * Delivery failure keyed only by msgId.
     */
    public static int imCbSetDeliverFailed(String msgId) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbDeliverFailed(msgId);
        }
        return 1;
    }

    /**
     * recvUri fills the uri position of sciImCbMsgRevokeStatus.
     */
    public static int imCbMsgRevokeStatus(String msgId, String recvUri,
                                          int revokeStatus) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbMsgRevokeStatus(msgId, recvUri, revokeStatus);
        }
        return 1;
    }

    /**
     * The single string, named recvUri here, is received by the listener as msgId.
     */
    public static int imCbSetSendDisplayOk(String recvUri) {
        if (null != mNoticeCallback) {
            return mNoticeCallback.sciImCbSendDisplayOk(recvUri);
        }
        return 1;
    }

    /**
     * Callback function for enterprise callback.
     */
    public static int imCbSetRecvPreCallInfo(String sender, String sms,
                                             String recverName, String receiverUri,
                                             String callId, String imageUrl, String imageDescription,
                                             String preCallId, int mediaType) {
        // Arguments map by position. sender becomes recvUri, sms becomes phone, recverName becomes
        // pcName, receiverUri becomes picUri, imageUrl becomes pcId, imageDescription becomes
        // companyName, preCallId becomes optionNumber and mediaType becomes hasPcRight. callId
        // keeps its place.
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetRecvPreCallInfo(sender, sms, recverName, receiverUri, callId, imageUrl,
                    imageDescription, preCallId, mediaType);
        }
        return 1;
    }

    /**
     * errcode is received as msgId and optionOctetId as msgType.
     */
    public static int imCbSetCallSessReleased(String callRspUri, int errcode,
                                              int optionOctetId) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetCallSessReleased(callRspUri, errcode, optionOctetId);
        }
        return 1;
    }

    /**
     * samllDescription is received as callId and displayMode as addType.
     */
    public static int imCbSetCallSessAlerting(String samllDescription, int displayMode) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetCallSessAlerting(samllDescription, displayMode);
        }
        return 1;
    }

    /**
     * errcode is received as reason.
     */
    public static int imCbSetCallSessAccepted(String callSpec, int errcode) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetCallSessAccepted(callSpec, errcode);
        }
        return 1;
    }

    /**
     * oct lands in msgId and msgId lands in msgType, so each int shifts one name along.
     */
    public static int imCbSetCallSessRejected(String callRspUri, int oct, int msgId) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetCallSessRejected(callRspUri, oct, msgId);
        }
        return 1;
    }


    /**
     * Callback function for enterprise callback.
     */
    public static int imCbSetCallSessEstabing(String callId, int id) {
        // id is received as reason.
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetCallSessEstabing(callId, id);
        }
        return 1;
    }

    /**
     * callSpec is received as callId and optionId as reason.
     */
    public static int imCbSetCallSessCanceled(String callSpec, int optionId) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetCallSessCanceled(callSpec, optionId);
        }
        return 1;
    }

    /**
     * Callback function for enterprise callback.
     */
    public static int imCbRecvPostCallNote(String sender, String smsContent,
                                           String recverName, String receiverUri, String label, String desc,
                                           String callId, String label1, String label2, int type) {
        // Mapped by position: smsContent to noteType, recverName to receiver, receiverUri to
        // appId, label to content, desc to imageUrl, callId to confId, label1 to pcexdfa, label2
        // to pcexdfb and type to mediaType.
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbRecvPostCallNote(sender, smsContent, recverName,
                                                   receiverUri, label, desc, callId, label1, label2, type);
        }
        return 1;
    }

    /**
     * Success and failure share sciEnCbSendPostCallNoteResult; this path fixes result at 0.
     */
    public static int imCbSendPostCallNoteOk(long msgId, String callId) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSendPostCallNoteResult(msgId, callId, 0);
        }
        return 1;
    }

    /**
     * Fixes result at 1, so the listener tells the two outcomes apart only by that third argument.
     */
    public static int imCbSendPostCallNoteFailed(long msgId, String callId) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSendPostCallNoteResult(msgId, callId, 1);
        }
        return 1;
    }

    /**
     * callSpec, callRspUri, imageUri and id are received as callId, recvUri, smsContent and
     * optionId.
     */
    public static int imCbRecvPreCallImageInfo(String callSpec,
                                               String callRspUri, String imageUri, long id) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbRecvPreCallImageInfo(callSpec, callRspUri, imageUri, id);
        }
        return 1;
    }

    /**
     * Uses the two-argument session-status overload on the general slot.
     */
    public static int imSessChangeStatus(int networkStatus, String intStr) {
        if (null != mCallback) {
            return mCallback.sciImSessChangeStatus(networkStatus, intStr);
        }
        return 1;
    }

    /**
     * reservedArg fills the listener's blockSize position.
     */
    public static int imCbSetSharePreCallInfoOk(String id, int msgId,
                                                 long reservedArg) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetSharePreCallInfoOk(id, msgId, reservedArg);
        }
        return 1;
    }

    /**
     * msgId fills ret and reservedArg fills blockSize.
     */
    public static int imCbSetSharePreCallInfoFailed(String callId,
                                                     int msgId, long reservedArg) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetSharePreCallInfoFailed(callId, msgId, reservedArg);
        }
        return 1;
    }

    /**
     * srcUri passes through under the same name.
     */
    public static int imCbSetPreCallImageDisplayed(String srcUri) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetPreCallImageDisplayed(srcUri);
        }
        return 1;
    }

    /**
     * srcUri is received by the listener as rv.
     */
    public static int imCbSetPreCallInfoDeliveryed(String srcUri) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetPreCallInfoDeliveryed(srcUri);
        }
        return 1;
    }

    /**
     * The long hdl is received as callId, and name as fromName.
     */
    public static int imCbSetRecvCallSessInvite(long hdl, String name,
                                                 int callType) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbSetRecvCallSessInvite(hdl, name, callType);
        }
        return 1;
    }

    /**
     * Sixteen values map by position: type to sketchType, sketchDescSize to sketchSize, positions
     * to iShareFlag, sketchDesc to sketchMime, imageUrl to sketchDesc, description to iDiffuStatus
     * and sketchType to imageName. The rest keep their names.
     */
    public static int imCbSetRecvSketchInfo(String callId, int type,
                                            String sketchUri, int sketchDescSize, String sketchName,
                                            int positions, String sketchDesc, String imageUrl,
                                            int description, String url, String imageSize,
                                            String sketchType, String sketchStatus,
                                            String sketchInfo,
                                            String reserve1, String reserve2) {
        if (null != mEnCallback) {
            return mEnCallback.sciEnCbRecvSketchInfo(callId, type, sketchUri, sketchDescSize, sketchName, positions,
                    sketchDesc, imageUrl, description, url, imageSize, sketchType, sketchStatus,
                    sketchInfo, reserve1, reserve2);
        }
        return 1;
    }
}
