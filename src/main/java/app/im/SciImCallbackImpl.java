/*
 * Receives the messaging stack's callbacks through one shared instance and turns each into calls
 * on an ImEventListener, which must be set with setListener before events arrive. Incoming chat,
 * IP SMS, location, file and system messages arrive as text or UTF-8 bytes, are checked against
 * stored records by global message id where the callback does so, and are handed to the listener's
 * insert methods, several of them by way of recvChatMsg. Status callbacks map a state code to send
 * or delivery updates, first resolving a missing local message id from the global one when
 * MessagingManager is enabled. Most callbacks return 0 when handled and 1 when the listener is
 * absent or the input cannot be used.
 */
package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciCapq;
import com.hihonor.sci.SciImCb;

import java.io.UnsupportedEncodingException;

public final class SciImCallbackImpl implements SciImCb.Callback {
    /**
     * Lazily created by getInstance, so one object serves every callback.
     */
    public static SciImCallbackImpl instance = null;

    /**
     * Set through setListener. While it is null, the forwarding callbacks log an error and return
     * 1.
     */
    public ImEventListener listener;

    /**
     * Tag for the Logger-based lines. Some callbacks log through LogApi with the same tag instead.
     */
    public Logger logger = Logger.getLogger("IM_SciImCbImpl");

    /**
     * Maps a global message id to the local id through the listener's queryMsgId. It returns -1
     * with no listener, and callers treat -1 as "no stored message", so to them the two cases look
     * the same.
     */
    public final long resolveMsgId(String globalMsgId) {
        ImEventListener imEventListener = this.listener;
        if (imEventListener != null) {
            return imEventListener.queryMsgId(globalMsgId);
        }
        this.logger.error("Chat feature event listener is NOT ready. Please check.");
        return -1;
    }

    /**
     * Shared insertion path for one-to-one text, IP SMS and location messages. It logs the
     * metadata and passes everything to insertGroupRecord, with 0 in the slot where the bulletin
     * callback passes 7. It returns 1 only when no listener is set.
     */
    public int recvChatMsg(String globalMsgId, String msgDateTime, String uri, String peerUri, String message, String msgTypeName, long refNum, long totalNum, long currentSeqNum, String timeToDeliver, String conversationId, String contentId, String pcreplyToCid, String replyTo, int needNotiType, int serviceKind, String trfficType) {
        ImEventListener imEventListener;
        boolean msgType;
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbRecvMsg 1-1 pcGlobalMsgId = ");
        sb.append(globalMsgId);
        sb.append(",pcMsgDateTime = ");
        sb.append(msgDateTime);
        sb.append(",pcMsgType:");
        sb.append(msgTypeName);
        sb.append(",dwRefNum:");
        sb.append(refNum);
        sb.append(",dwTotalNum:");
        sb.append(totalNum);
        sb.append(",dwCurrentSeqNum:");
        sb.append(currentSeqNum);
        sb.append(",pcConvId:");
        sb.append(conversationId);
        sb.append(",pcContId:");
        sb.append(contentId);
        sb.append(",pcReplyToContId:");
        sb.append(pcreplyToCid);
        sb.append(",pcReplyTo:");
        sb.append(replyTo);
        sb.append(",needNotiType:");
        sb.append(needNotiType);
        sb.append(",iServiceKind:");
        sb.append(serviceKind);
        sb.append(",trfficType:");
        sb.append(trfficType);
        logger.debug(sb.toString());
        // Read into a local once, so the check and the insert use the same listener.
        ImEventListener currentListener = this.listener;
        if (currentListener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Only the exact type "SM" counts as SMS. A null type, as sent by the chat and location
        // callbacks, never matches.
        boolean isSms = "SM".equals(msgTypeName);
        String content = message;
        // The segment counters are narrowed from long to int for insertGroupRecord.
        int seqNum = (int) currentSeqNum;
        int total = (int) totalNum;
        int ref = (int) refNum;
        // Only with the group feature on is the body converted from HTML to text. Otherwise the
        // raw message is stored.
        if (MessagingManager.getInstance().isGroupFeatureEnabled()) {
            content = ChatManager.htmlToText(content);
            imEventListener = currentListener;
            msgType = isSms;
        } else {
            imEventListener = currentListener;
            msgType = isSms;
        }
        imEventListener.insertGroupRecord(globalMsgId, uri, peerUri, content, msgDateTime, msgType, seqNum, total, ref, conversationId, contentId, pcreplyToCid, replyTo, needNotiType, serviceKind, 0, trfficType);
        return 0;
    }

    /**
     * Forwards msgId and errorCode to the listener's isPinned and turns its boolean into the 0/1
     * convention: 0 for true, 1 for false or for a missing listener.
     */
    public final int saveErrCode(long msgId, int errorCode) {
        if (this.listener == null) {
            this.logger.error("sciImCbSaveErrCode Chat feature event listener is NOT ready. Please check.");
            return 1;
        } else if (this.listener.isPinned(msgId, errorCode)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Asks the listener's isRecordExist about the msgId and globalMsgId pair and answers 0 for
     * true, 1 otherwise. The status callbacks call it once both ids are usable.
     */
    public final int bindGlobalMsgId(long msgId, String globalMsgId) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        } else if (this.listener.isRecordExist(msgId, globalMsgId)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Same 0/1 pattern around the listener's isMsgRevoked. sciImCbMassMsgStatus calls it for state
     * codes 0 and 1 when both ids are usable.
     */
    public final int markSent(long msgId, String globalMsgId) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        } else if (this.listener.isMsgRevoked(msgId, globalMsgId)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Replaces the listener for all later callbacks. Passing null sends them back to the not-ready
     * path.
     */
    public void setListener(ImEventListener imEventListener) {
        this.listener = imEventListener;
    }

    /**
     * Only logs. It returns 1 whether or not a listener is set.
     */
    @Override
    public int sciImCbGroupCanceled(long groupId, long reservedId, String globalGroupId, String reservedInfo) {
        this.logger.debug("Error nouse now sciImCbGroupCanceled, dwGroupId = " + groupId + ",pcGlobalGrpId = " + globalGroupId);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
        }
        return 1;
    }

    /**
     * Logs the group id and member count and, like sciImCbGroupCanceled, returns 1 in every case.
     */
    @Override
    public int sciImCbGroupUpdate(long groupId, int memberCount, long reservedId, int reservedFlag) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("Error nouse now sci_ImCbSetGroupChatUpdate dwGroupId = ");
        sb.append(groupId);
        sb.append(",iMemberCount = ");
        sb.append(memberCount);
        logger.debug(sb.toString());
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
        }
        return 1;
    }

    /**
     * Stores the instance id against the global message id only when both are non-empty. It
     * returns 0 even without a listener, because it writes straight to ImMessageStore.
     */
    @Override
    public int sciImCbInstanceId(String globalMsgId, String instanceId, String extraField, String extraValue) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbInstanceId globalMsgId = ");
        sb.append(globalMsgId);
        sb.append(",instanceId = ");
        sb.append(instanceId);
        logger.debug(sb.toString());
        if (!TextUtils.isEmpty(globalMsgId) && !TextUtils.isEmpty(instanceId)) {
            ImMessageStore.getInstance().saveInstanceIdByGlobalMsgId(globalMsgId, instanceId);
        }
        return 0;
    }

    /**
     * Handles the status of a mass message. State 0 reports send status 1 and state 1 reports -1,
     * each preceded by markSent when both ids are usable. Any other state code is only logged, and
     * the call still returns 0.
     */
    @Override
    public int sciImCbMassMsgStatus(long msgId, int stateCode, String globalMsgId, int errCode, int reserved) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbMassMsgStatus iStateCode = ");
        sb.append(stateCode);
        sb.append(", iErrCode = ");
        sb.append(errCode);
        sb.append(", dwMsgId = ");
        sb.append(msgId);
        sb.append(" dwGlobalMsgId = ");
        sb.append(globalMsgId);
        logger.debug(sb.toString());
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        if (MessagingManager.isEnabled()) {
            // 4294967295L is -1 delivered as an unsigned 32-bit value
            if (msgId == -1 || msgId == 4294967295L) {
                // Without a global id there is nothing to resolve from, so the status is dropped.
                if (globalMsgId == null || globalMsgId.equals("")) {
                    return 1;
                }
                // Example: msgId 4294967295 with a global id stored locally as 42 continues as
                // msgId 42, so state 0 ends in updateSendStatus(42, null, 1, errCode).
                msgId = resolveMsgId(globalMsgId);
            }
            // Catches a lookup miss. With MessagingManager disabled this block is skipped, and a
            // msgId of -1 reaches updateSendStatus unchanged.
            if (msgId == -1) {
                return 1;
            }
            Logger resolvedLogger = this.logger;
            StringBuilder resolvedSb = new StringBuilder();
            resolvedSb.append(" sciImCbMassMsgStatus iStateCode = ");
            resolvedSb.append(stateCode);
            resolvedSb.append(" msgId = ");
            resolvedSb.append(msgId);
            resolvedLogger.debug(resolvedSb.toString());
        }
        if (stateCode != 0) {
            if (stateCode == 1) {
                // markSent runs only with MessagingManager enabled and both ids usable. The
                // send-status update below runs either way.
                if (MessagingManager.isEnabled() && msgId != -1 && globalMsgId != null && !globalMsgId.equals("")) {
                    markSent(msgId, globalMsgId);
                }
                this.listener.updateSendStatus(msgId, null, -1, errCode);
            }
        } else {
            if (MessagingManager.isEnabled() && msgId != -1 && globalMsgId != null && !globalMsgId.equals("")) {
                markSent(msgId, globalMsgId);
            }
            this.listener.updateSendStatus(msgId, null, 1, errCode);
        }
        return 0;
    }

    /**
     * Handles delivery status after the same id resolution as sciImCbMassMsgStatus. State 0 binds
     * the global id, reports delivery 1 and forwards statusDetail. State 1 binds, saves the error
     * code and reports delivery -1. State 5 only forwards statusDetail, and state 6 routes by
     * service id. Any other code is ignored, with 0 returned.
     */
    @Override
    public int sciImCbMsgStatus(long msgId, int stateCode, String globalMsgId, String convId, String contId, int errorCode, int reserved, int statusDetail, String serviceId) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbMsgStatus iStateCode = ");
        sb.append(stateCode);
        sb.append(",iErrorCode = ");
        sb.append(errorCode);
        logger.debug(sb.toString());
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        Logger detailLogger = this.logger;
        StringBuilder detailSb = new StringBuilder();
        detailSb.append(" sciImCbMsgStatus dwMsgId = ");
        detailSb.append(msgId);
        detailSb.append(" dwGlobalMsgId = ");
        detailSb.append(globalMsgId);
        detailSb.append(" pcConvId = ");
        detailSb.append(convId);
        detailSb.append(" pcContId = ");
        detailSb.append(contId);
        detailSb.append("serviceId = ");
        detailSb.append(serviceId);
        detailLogger.debug(detailSb.toString());
        // When MessagingManager is disabled, the incoming msgId is used as is, including -1 or
        // 4294967295.
        if (MessagingManager.isEnabled()) {
            // 4294967295L is -1 delivered as an unsigned 32-bit value
            if (msgId == -1 || msgId == 4294967295L) {
                // With no global id, an unknown local id cannot be recovered, so the status is
                // dropped with 1.
                if (globalMsgId == null || globalMsgId.equals("")) {
                    return 1;
                }
                msgId = resolveMsgId(globalMsgId);
            }
            if (msgId == -1) {
                return 1;
            }
            Logger resolvedLogger = this.logger;
            StringBuilder resolvedSb = new StringBuilder();
            resolvedSb.append(" sciImCbMsgStatus iStateCode = ");
            resolvedSb.append(stateCode);
            resolvedSb.append(" msgId = ");
            resolvedSb.append(msgId);
            resolvedLogger.debug(resolvedSb.toString());
        }
        if (stateCode != 0) {
            if (stateCode != 1) {
                if (stateCode != 5) {
                    if (stateCode == 6) {
                        // State 6 needs the stored message to read its peer number. A missing
                        // message returns 1 without any update.
                        Message2 message = ImMessageStore.getInstance().getMessageByMessageId2(msgId, 1);
                        if (message == null) {
                            this.logger.debug("message is null.");
                            return 1;
                        } else if (MessageUtil.isChatbotServiceId(message.getPeer().getNumber()) || TextUtils.isEmpty(serviceId)) {
                            this.listener.updateDeliveryState(msgId, -1, errorCode, null);
                        } else {
                            this.listener.updateExtra(msgId, serviceId);
                        }
                    }
                } else {
                    // State 5 carries only statusDetail, so the delivery state is left as it was.
                    this.listener.updateState(msgId, statusDetail);
                }
            } else {
                // The binding and the error-code save need MessagingManager enabled and both ids
                // usable. The delivery update below runs either way.
                if (MessagingManager.isEnabled() && msgId != -1 && globalMsgId != null && !globalMsgId.equals("")) {
                    bindGlobalMsgId(msgId, globalMsgId);
                    saveErrCode(msgId, errorCode);
                }
                this.listener.updateDeliveryState(msgId, -1, errorCode, null);
            }
        } else {
            if (MessagingManager.isEnabled() && msgId != -1 && globalMsgId != null && !globalMsgId.equals("")) {
                bindGlobalMsgId(msgId, globalMsgId);
            }
            // The success path reports delivery 1 and also forwards statusDetail, which state 5
            // forwards on its own.
            this.listener.updateDeliveryState(msgId, 1, errorCode, null);
            this.listener.updateState(msgId, statusDetail);
        }
        return 0;
    }

    /**
     * Passes the peer's composing flag, mode and time to onFriendStateChanged. It returns 1
     * without a listener.
     */
    @Override
    public int sciImCbRecvComposingState(String uri, boolean composing, int mode, long time) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sci_ImCbSetRecvComposingState pcUri = ");
        sb.append(uri);
        sb.append(",bComposingStat = ");
        sb.append(composing);
        logger.debug(sb.toString());
        ImEventListener imEventListener = this.listener;
        if (imEventListener != null) {
            imEventListener.onFriendStateChanged(uri, composing, mode, time);
            return 0;
        }
        this.logger.error("Chat feature event listener is NOT ready. Please check.");
        return 1;
    }

    /**
     * Stores a bulletin as a record with no global id and no duplicate check. The sender's
     * displayName goes in the slot recvChatMsg fills with the uri, and the body is masked in the
     * log.
     */
    @Override
    public int sciImCbRecvEnterpriseBulletinMsg(long serviceType, String msg, String displayName, String peerUri, String createTime) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbRecvEnterpriseBulletinMsg ulServiceType = ");
        sb.append(serviceType);
        sb.append(",pcmsg = ");
        sb.append("******");
        sb.append(",displayName:");
        sb.append(displayName);
        sb.append(",peerUri:");
        sb.append(peerUri);
        sb.append(", createTime = ");
        sb.append(createTime);
        logger.debug(sb.toString());
        ImEventListener imEventListener = this.listener;
        if (imEventListener != null) {
            // The 7 here fills the slot where recvChatMsg passes 0.
            imEventListener.insertGroupRecord(null, displayName, peerUri, msg, createTime, false, 0, 0, 0, null, null, null, null, 0, 0, 7, null);
            return 0;
        }
        this.logger.error("Chat feature event listener is NOT ready. Please check.");
        return 1;
    }

    /**
     * Lazily creates the single shared instance under the class lock. The listener still has to be
     * set separately.
     */
    public static synchronized SciImCallbackImpl getInstance() {
        SciImCallbackImpl sciImCallbackImpl;
        synchronized (SciImCallbackImpl.class) {
            if (instance == null) {
                instance = new SciImCallbackImpl();
            }
            sciImCallbackImpl = instance;
        }
        return sciImCallbackImpl;
    }

    /**
     * Inserts a file record unless the global id already maps to a stored message and no file id
     * came with it. That case is treated as a repeat and answered with 0.
     */
    @Override
    public int sciImCbRecvFileMsg(String conversationId, String peerUri, String contentType, boolean extraFlag, String pcGlobalMsgId, String pcGlobalMsgTime, String pcInstanceId, String pcFileName, String pcFileId, long dwFileSize, int iFileStatus) {
        LogApi.d("IM_SciImCbImpl", "sciImCbRecvFileMsg pcPeerUri : " + peerUri + " pcFileName : " + pcFileName + " pcFileId : " + pcFileId + " dwFileSize : " + dwFileSize + " iFileStatus : " + iFileStatus + " pcGlobalMsgId : " + pcGlobalMsgId + " pcGlobalMsgTime : " + pcGlobalMsgTime + " pcInstanceId : " + pcInstanceId);
        if (this.listener == null) {
            LogApi.e("IM_SciImCbImpl", "sciImCbRecvFileMsg Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // An empty global id skips the lookup, so such records are always inserted.
        long msgId = !TextUtils.isEmpty(pcGlobalMsgId) ? resolveMsgId(pcGlobalMsgId) : -1;
        // Example: a known global id with pcFileId "" is skipped, while the same id with a file id
        // is inserted again.
        if (msgId != -1) {
            if (TextUtils.isEmpty(pcFileId)) {
                LogApi.e("IM_SciImCbImpl", "sciImCbRecvFileMsg msg is exist pcGlobalMsgId : " + pcGlobalMsgId);
                return 0;
            }
        }
        this.listener.insertFileRecord(conversationId, peerUri, contentType, extraFlag, pcGlobalMsgId, pcGlobalMsgTime, pcInstanceId, pcFileName, dwFileSize, pcFileId, iFileStatus);
        return 0;
    }

    /**
     * Decodes a group message and forwards it with the sender uri and global id to
     * onRecvGroupMessage, filling the remaining slots with null or 0. No duplicate check by global
     * id happens here.
     */
    @Override
    public int sciImCbRecvGrpMsg(long groupId, String senderUri, String globalMsgId, byte[] msgBytes) {
        String content;
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbRecvGrpMsg 1-N dwGroupId = ");
        sb.append(groupId);
        logger.debug(sb.toString());
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        try {
            // A null array throws inside the String constructor and lands in the catch, returning
            // 1.
            content = new String(msgBytes, "utf-8");
        } catch (Exception e) {
            LogApi.e("IM_SciImCbImpl", "sciImCbRecvGrpMsg: get pcMsg failed.");
            return 1;
        }
        Logger contentLogger = this.logger;
        StringBuilder contentSb = new StringBuilder();
        contentSb.append("sciImCbRecvGrpMsg content = ");
        contentSb.append("******");
        contentLogger.debug(contentSb.toString());
        this.listener.onRecvGroupMessage(groupId, senderUri, null, content, globalMsgId, null, null, 0, null);
        return 0;
    }

    /**
     * Decodes the body before checking ipsms, then hands the IP SMS fields to recvChatMsg with
     * needNotiType 1. A pcMsgType of "SM" makes recvChatMsg flag the message as SMS.
     */
    @Override
    public int sciImCbRecvIPSMSMsg(String globalMsgId, String msgDateTime, String displayName, String peerUri, byte[] msgBytes, SciImCb.IPSMS ipsms) {
        String content;
        try {
            content = new String(msgBytes, "utf-8");
        } catch (Exception e) {
            LogApi.e("IM_SciImCbImpl", "sciImCbRecvIPSMSMsg: get pcMsg failed.");
            return 1;
        }
        if (ipsms == null) {
            LogApi.e("IM_SciImCbImpl", "sciImCbRecvIPSMSMsg mIPSMS is null.");
            return 1;
        }
        // displayName goes into the uri slot, and the conversation, content and reply ids are
        // passed as null.
        return recvChatMsg(globalMsgId, msgDateTime, displayName, peerUri, content, ipsms.pcMsgType, ipsms.dwRefNum, ipsms.dwTotalNum, ipsms.dwCurrentSeqNum, ipsms.pcTimeToDeliver, null, null, null, null, 1, 0, null);
    }

    /**
     * Records a location message through insertGroupNotice only when its global id is empty or not
     * yet stored. A known id is only logged.
     */
    @Override
    public int sciImCbRecvLocMsg(String globalMsgId, String dateTime, String senderName, String peerUri, String message, String latitude, String longitude, String radius, String label, int needNotiType, int serviceKind) {
        boolean hasDisplayNotificationType = MessageUtil.hasDisplayNotificationType(needNotiType);
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbRecvLocMsg location pcGlobalMsgId = ");
        sb.append(globalMsgId);
        sb.append(",pcDateTime=");
        sb.append(dateTime);
        sb.append(",pcMsg= ");
        sb.append("******");
        sb.append(" bNeedDisp = ");
        sb.append(hasDisplayNotificationType);
        logger.debug(sb.toString());
        if (this.listener == null) {
            this.logger.error("IM Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // An empty or null global id skips the lookup and counts as new.
        long msgId = (globalMsgId == null || globalMsgId.equals("")) ? -1 : resolveMsgId(globalMsgId);
        if (msgId == -1) {
            this.listener.insertGroupNotice(globalMsgId, peerUri, senderName, message, dateTime, needNotiType);
        } else {
            Logger existLogger = this.logger;
            StringBuilder existSb = new StringBuilder();
            existSb.append("sciImCbRecvLocMsg location msg is exist pcGlobalMsgId = ");
            existSb.append(globalMsgId);
            existSb.append(",pcDateTime = ");
            existSb.append(dateTime);
            existLogger.debug(existSb.toString());
        }
        return 0;
    }

    /**
     * Hands the missed-call details to insertNotice as received. It returns 1 without a listener.
     */
    @Override
    public int sciImCbRecvMissCall(int callType, String peerUri, String displayName, String callTime, String info, long timestamp) {
        ImEventListener imEventListener = this.listener;
        if (imEventListener == null) {
            this.logger.error("sciImCbRecvSmsMsg Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        imEventListener.insertNotice(callType, peerUri, displayName, callTime, info, timestamp);
        return 0;
    }

    /**
     * Decodes a one-to-one chat message and sends it through recvChatMsg with a null type and zero
     * segment counters, so it is never flagged as SMS.
     */
    @Override
    public int sciImCbRecvMsg(String globalMsgId, String msgDateTime, String displayName, String peerUri, byte[] msgBytes, String conversationId, String contentId, String pcreplyToCid, String replyTo, int needNotiType, int serviceKind, String trfficType) {
        String content;
        try {
            content = new String(msgBytes, "utf-8");
        } catch (Exception e) {
            LogApi.e("IM_SciImCbImpl", "sciImCbRecvMsg: get pcMsg failed.");
            return 1;
        }
        return recvChatMsg(globalMsgId, msgDateTime, displayName, peerUri, content, null, 0, 0, 0, null, conversationId, contentId, pcreplyToCid, replyTo, needNotiType, serviceKind, trfficType);
    }

    /**
     * Turns a shared location into a JSON string through Conversation.buildLocationJson and stores
     * it through recvChatMsg like a chat message.
     */
    @Override
    public int sciImCbRecvRcsLoc(String globalMsgId, String msgDateTime, String displayName, String peerUri, byte[] msgBytes, String latitude, String longitude, String label, int needNotiType, String trfficType) {
        String locationText;
        // A null or empty body becomes empty text, so the JSON is still built from the coordinates
        // and label.
        if (msgBytes != null && msgBytes.length > 0) {
            try {
                locationText = new String(msgBytes, "utf-8");
                // URL decoding applies only when both LoginApi checks pass, the version check
                // needing 4 or more.
                if (LoginApi.getIsChinaMobile() && LoginApi.getHwRcsVersion() >= 4) {
                    locationText = UrlCodec.urlDecode(locationText);
                }
            } catch (UnsupportedEncodingException e) {
                LogApi.e("IM_SciImCbImpl", "sciImCbRecvRcsLoc: get msg failed.");
                return 1;
            }
        } else {
            locationText = "";
        }
        String buildLocationJson = Conversation.buildLocationJson(locationText, latitude, longitude, label);
        LogApi.d("IM_SciImCbImpl", "sciImCbRecvRcsLoc");
        return recvChatMsg(globalMsgId, msgDateTime, displayName, peerUri, buildLocationJson, null, 0, 0, 0, null, null, null, null, null, needNotiType, 0, trfficType);
    }

    /**
     * Stores a system message with the service number from SciCapq as its peer. The native lookup
     * runs before the listener check, so its failure returns 1 even when a listener is set.
     */
    @Override
    public int sciImCbRecvSysMsg(String globalMsgId, String msgDateTime, String peerUri, String uri, byte[] msgBytes) {
        String contentString;
        // One-element array that the native call fills as an out-parameter. Slot 0 is read after
        // the call.
        String[] serviceNumbers = new String[1];
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbRecvSysMsg pcGlobalMsgId = ");
        sb.append(globalMsgId);
        sb.append(",pcMsgDateTime = ");
        sb.append(msgDateTime);
        logger.debug(sb.toString());
        try {
            SciCapq.getServicesNumberNative(serviceNumbers);
        } catch (Exception e) {
            Logger errorLogger = this.logger;
            StringBuilder errorSb = new StringBuilder();
            errorSb.append("sciImCbRecvSysMsg() SciCapq.getServicesNumberNative error pcUri = ");
            errorSb.append(uri);
            errorSb.append("\n");
            errorSb.append(e.getMessage());
            errorLogger.error(errorSb.toString());
            return 1;
        }
        if (this.listener == null) {
            this.logger.error("sciImCbRecvSysMsg Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        String serviceNumber = serviceNumbers[0];
        try {
            contentString = new String(msgBytes, "utf-8");
        } catch (Exception e) {
            LogApi.e("IM_SciImCbImpl", "sciImCbRecvSysMsg: get pcMsg failed.");
            return 1;
        }
        Logger contentLogger = this.logger;
        StringBuilder contentSb = new StringBuilder();
        contentSb.append("sciImCbRecvSysMsg content = ");
        contentSb.append("******");
        contentLogger.debug(contentSb.toString());
        // An empty global id skips the lookup, so such messages are always inserted once the
        // listener is set and decoding succeeds.
        long msgId = (globalMsgId == null || globalMsgId.equals("")) ? -1 : resolveMsgId(globalMsgId);
        if (msgId != -1) {
            Logger existLogger = this.logger;
            StringBuilder existSb = new StringBuilder();
            existSb.append("sciImCbRecvSysMsg 1-1 msg is exist pcGlobalMsgId = ");
            existSb.append(globalMsgId);
            existSb.append(",pcMsgDateTime = ");
            existSb.append(msgDateTime);
            existLogger.debug(existSb.toString());
        } else if (!MessagingManager.isEnabled()) {
            this.listener.insertGroupRecord(globalMsgId, "", serviceNumber, contentString, msgDateTime, false, 0, 0, 0, null, null, null, null, 0, 0, 0, null);
        } else {
            this.listener.insertGroupRecord(globalMsgId, peerUri, serviceNumber, contentString, msgDateTime, false, 0, 0, 0, null, null, null, null, 0, 0, 0, null);
        }
        return 0;
    }

    /**
     * Runs only when LoginApi.isUpVersion() holds, returning 1 before anything is logged
     * otherwise. It then saves the file info against the user message id and passes it with the
     * global id to saveMsgDraft.
     */
    @Override
    public int sciImCbSendFtHttpMsg(long userMsgId, String globalMsgId, String peerUri, String fileInfo, boolean isGroup, String extra) {
        if (!LoginApi.isUpVersion()) {
            return 1;
        }
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbSendFtHttpMsg dwUserMsgId = ");
        sb.append(userMsgId);
        sb.append("pcGlobalMsgId = ");
        sb.append(globalMsgId);
        logger.debug(sb.toString());
        if (this.listener != null) {
            // The uploaded file's URL is kept with its record (the user message id).
            ImMessageStore.getInstance().updateTransferStatus2(userMsgId, fileInfo);
            // The transfer-status update above runs only with a listener present, so both writes
            // happen together or not at all.
            this.listener.saveMsgDraft(globalMsgId, fileInfo, isGroup, extra);
            return 0;
        }
        this.logger.error("Chat feature event listener is NOT ready. Please check.");
        return 1;
    }

    /**
     * Passes the session id, url and name to updateAddress. It returns 1 without a listener.
     */
    @Override
    public int sciImCbSingleInvite(long sessionId, String url, String name) {
        Logger logger = this.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("sciImCbSingleInvite dwSessId = ");
        sb.append(sessionId);
        sb.append(",pcUrl=");
        sb.append(url);
        sb.append(",pcName= ");
        sb.append(name);
        logger.debug(sb.toString());
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.updateAddress(sessionId, url, name);
        return 0;
    }

    /**
     * This overload answers 0 and does nothing. The two-argument version forwards the change.
     */
    @Override
    public int sciImSessChangeStatus(int statusCode) {
        return 0;
    }

    /**
     * Answered with 0 and otherwise ignored.
     */
    @Override
    public int sciImCbRecvNetForbiddenNtf() {
        return 0;
    }

    /**
     * Forwards the status code and peer to onNotify. It returns 1 without a listener.
     */
    @Override
    public int sciImSessChangeStatus(int statusCode, String peerUri) {
        LogApi.d("IM_SciImCbImpl", "sciImSessChangeStatus statusCode = " + statusCode + " peerUri = " + peerUri);
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onNotify(statusCode, peerUri);
        return 0;
    }
}
