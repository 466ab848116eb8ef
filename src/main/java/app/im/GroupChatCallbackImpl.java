/*
 * Receives group-chat events from the native SCI layer through the SciImCb.GrpChatCallback methods
 * and relays each one to a single ImEventListener held by a lazily created singleton. Every
 * handler first refuses the event when both LoginApi.getIsChinaMobile() and
 * AppContext.isGroupFeatureDisabled() are true, then refuses it when no listener has been set, and
 * otherwise forwards it and returns 0. Handlers that receive a native participant-list or
 * group-list handle release it through SciPartp on each return path, and only after the listener
 * has returned. Incoming text and location messages go through dispatchGroupMsg, which converts
 * the text and picks which sender address to pass. setListener has to run before events arrive, or
 * they are only logged.
 */
package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciImCb;
import com.hihonor.sci.SciPartp;

import java.io.UnsupportedEncodingException;

/**
 * Each callback returns 0 after handing the event to the listener and 1 when it did not, either
 * because of the feature gate or because no listener is set.
 */
public final class GroupChatCallbackImpl implements SciImCb.GrpChatCallback {
    public Logger logger = Logger.getLogger(GroupChatCallbackImpl.class.getName());
    /**
     * Holds the single instance, created on the first getInstance call and reused after that.
     */
    public static GroupChatCallbackImpl instance;
    /**
     * Stays null until setListener runs; every handler checks it before forwarding and returns 1
     * while it is null.
     */
    public ImEventListener listener;

    /**
     * The method is synchronized on the class, so two threads making the first call at the same
     * time still end up with one shared instance.
     */
    public static synchronized GroupChatCallbackImpl getInstance() {
        if (instance == null) {
            instance = new GroupChatCallbackImpl();
        }

        return instance;
    }

    @Override
    public int sciImCbGroupPartpEnter(long dwGroupId, long dwPartpListId, String pcGlobalMsgId, String pcChatUri, String pcPartp) {
        // Both conditions must hold for the gate to close; if either is false, the event continues
        // to the listener check. The same pair of checks opens every handler in this class.
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupPartpEnter dwGroupId = " + dwGroupId);
        // A missing listener is only logged, and the event is not queued or kept for later.
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the group, list and message ids and the participant; pcChatUri is accepted but
        // is not passed on.
        listener.onGroupPartpEnter(dwGroupId, dwPartpListId, pcGlobalMsgId, pcPartp);
        return 0;
    }

    @Override
    public int sciImCbRecvGrpRcsLoc(String pcGlobalMsgId, String pcMsgDateTime, long dwGroupId, String pcAddr, String pcImAddr, String pcContId, byte[] pcMsg, String pcLocLabel, String pcLocLat, String pcLocLng) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }

        // Starts as an empty string, so a null or zero-length pcMsg still hands buildLocationJson
        // a non-null header.
        String snFlagHeader = "";
        if(null != pcMsg && pcMsg.length > 0) {
            // Decodes the bytes as UTF-8; if decoding throws, the method returns 1 before anything
            // reaches dispatchGroupMsg.
            try {
                snFlagHeader = new String(pcMsg, "utf-8");
            } catch (Exception e) {
                LogApi.e("IM_SciImGroupCbImpl", "sciImCbRecvIPSMSMsg: get pcMsg failed.");
                return 1;
            }
        }
        // Combines the decoded header with the label and the latitude and longitude strings. A
        // null result is sent on as empty text, and dispatchGroupMsg treats empty text as nothing
        // to deliver, so it logs and returns 0 without calling the listener.
        String snLocationJson = Conversation.buildLocationJson(snFlagHeader, pcLocLabel, pcLocLat, pcLocLng);
        LogApi.d("IM_SciImGroupCbImpl", "sciImCbRecvGrpRcsLoc");
        if (null == snLocationJson) {
            // Location messages carry no separate message body, use service kind 0 and have no
            // attachment list.
            return dispatchGroupMsg(pcGlobalMsgId, pcMsgDateTime, dwGroupId, pcAddr, pcImAddr, pcContId, "", null, 0, null);
        }
        return dispatchGroupMsg(pcGlobalMsgId, pcMsgDateTime, dwGroupId, pcAddr, pcImAddr, pcContId, snLocationJson, null, 0, null);
    }

    @Override
    public int sciImCbGroupPartpLeave(long dwGroupId, long dwPartpListId, String pcGlobalMsgId, String pcChatUri, String pcPartp) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupPartpLeave dwGroupId = " + dwGroupId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        listener.onGroupPartpLeave(dwGroupId, dwPartpListId, pcGlobalMsgId, pcPartp);
        return 0;
    }

    /**
     * Replaces any earlier listener; passing null makes every later event return 1 without being
     * forwarded.
     */
    public void setListener(ImEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int sciImCbRecvGrpMsg(String pcGlobalMsgId, String pcMsgDateTime, long dwGroupId, String pcAddr, String pcImAddr, String pcContId, byte[] pcMsg, String pcMessage, int iServiceKind, String[] pcAttachmentList) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        // msg stays null when pcMsg is null or decoding fails, and dispatchGroupMsg then skips
        // delivery while still returning 0.
        String msg = null;
        try {
            if (pcMsg != null) {
                msg = new String(pcMsg, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("sciImCbRecvGrpMsg UnsupportedEncodingException: " + e.getMessage());
        }
        // Passes the decoded bytes as the text to convert, with pcMessage, the service kind and
        // the attachments forwarded unchanged.
        return dispatchGroupMsg(pcGlobalMsgId, pcMsgDateTime, dwGroupId, pcAddr, pcImAddr, pcContId, msg, pcMessage, iServiceKind,
                pcAttachmentList);
    }

    @Override
    public int sciImCbGroupCreated(long dwGroupId, long dwSessionId, String pcGlobalGroupId, String pcChatUri, String pcSubject,
                                   String pcConversationId, String pcReplyToConversationId) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupCreated dwGroupId = " + dwGroupId + " pcGlobalGrpId = " + pcGlobalGroupId + " pcChatUri = " + pcChatUri
                + " pcContId = " + pcConversationId + " pcReplyToContId = " + pcReplyToConversationId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the group and session ids together with the global group id, chat URI, subject
        // and the conversation and reply-to ids.
        listener.onGroupCreated(dwGroupId, dwSessionId, pcGlobalGroupId, pcChatUri, pcSubject,
                pcConversationId, pcReplyToConversationId);
        return 0;
    }

    @Override
    public int sciImCbGroupPartpAddFailed(long dwGroupId, long dwPartpListId, long dwStatusCode, String pcDescription) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupPartpAddFailed dwGroupId = " + dwGroupId + "dwStatCode= " + dwStatusCode);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // The listener gets the description before the status code, which is the reverse of this
        // method's parameter order.
        listener.onGroupPartpAddFailed(dwGroupId, dwPartpListId, pcDescription, dwStatusCode);
        return 0;
    }

    @Override
    public int sciImCbGroupPartpAddOk(long dwGroupId, long dwSessionId, long dwPartpListId) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            // Even a gated event frees the native participant list, so the handle is released
            // whether or not the listener sees it.
            SciPartp.lstDeleteNative(dwPartpListId);
            return 1;
        }
        logger.debug("sciImCbGroupPartpAddOk dwGroupId = " + dwGroupId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            SciPartp.lstDeleteNative(dwPartpListId);
            return 1;
        }
        // The list is deleted right after this call returns, so the listener has to read the
        // participants during the call; a list id kept for later would point to a deleted list.
        listener.onGroupPartpAddOk(dwGroupId, dwSessionId, dwPartpListId);
        SciPartp.lstDeleteNative(dwPartpListId);
        return 0;
    }

    @Override
    public int sciImCbGroupUpdate(long dwGroupId, long dwSessionId, long dwPartpListId, int dwGrpConfState, String pcConfChatUri,
                                  int dwGrpSubType) {
        // Frees the participant list on the gated path as well, in the same way as the add and
        // remove handlers.
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            SciPartp.lstDeleteNative(dwPartpListId);
            return 1;
        }
        logger.debug("sci_ImCbSetGroupChatUpdate dwGroupId = " + dwGroupId + " grpConfState= " + dwGrpConfState + " pcChatUri=" + pcConfChatUri +
                " grpSubType=" + dwGrpSubType);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            SciPartp.lstDeleteNative(dwPartpListId);
            return 1;
        }
        // The listener receives the conference state, the conference chat URI and the subtype; the
        // participant list it is given is deleted on the next line.
        listener.onGroupUpdate(dwGroupId, dwSessionId, dwPartpListId, dwGrpConfState, pcConfChatUri, dwGrpSubType);
        SciPartp.lstDeleteNative(dwPartpListId);
        return 0;
    }

    @Override
    public int sciImCbGroupSubjectChange(long dwGroupId, String pcSubject) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        // The subject is masked in the log, while the real value is still passed to the listener.
        logger.debug("sci_ImCbGroupSubjectChange dwGroupId = " + dwGroupId + "pcSubject= " + "******");
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        listener.onGroupSubjectChange(dwGroupId, pcSubject);
        return 0;
    }

    @Override
    public int sciImCbGroupNotFound(long dwGroupId, long dwSessionId, String pcGlobalGroupId, String pcChatUri) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("imCbGroupNotFound, dwGroupId = " + dwGroupId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the ids and URI of a group the server reported as not found.
        listener.onGroupNotFound(dwGroupId, dwSessionId, pcGlobalGroupId, pcChatUri);
        return 0;
    }

    @Override
    public int sciImCbGroupSendMsgFailed(long dwMsgId, long dwStatusCode, int dwReason) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupSendMsgFailed dwMsgId = " + dwMsgId + " dwStatusCode=" + dwStatusCode);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Send failures go to updateSendFailure with the message id, the status code and the
        // reason.
        listener.updateSendFailure(dwMsgId, dwStatusCode, dwReason);
        return 0;
    }

    @Override
    public int sciImCbGroupSendMsgOk(long dwMsgId) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupSendMsgOk dwMsgId = " + dwMsgId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Only the message id is forwarded for a successful group send.
        listener.onGroupSendMsgOk(dwMsgId);
        return 0;
    }

    @Override
    public int sciImCbGroupSendFtHttpMsg(long dwUserMsgId, String pcGlobalGroupId, String pcGlobalMsgId, String pcFtInfo) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupSendFtHttpMsg dwUserMsgId = " + dwUserMsgId + ", pcGlobalGrpId = " + pcGlobalGroupId + ", " +
                "pcGlobalMsgId = " + pcGlobalMsgId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the file-transfer info string unchanged along with the user message id and the
        // global group and message ids.
        listener.onGroupSendFtHttpMsg(dwUserMsgId, pcGlobalGroupId, pcGlobalMsgId, pcFtInfo);
        return 0;
    }

    @Override
    public int sciImCbGroupPartpRemoveOk(long dwGroupId, long dwSessionId, long dwPartpListId) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            // Frees the participant list on each return path, just as sciImCbGroupPartpAddOk does.
            SciPartp.lstDeleteNative(dwPartpListId);
            return 1;
        }
        logger.debug("imCbGroupPartpRemoveOk dwGroupId = " + dwGroupId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            SciPartp.lstDeleteNative(dwPartpListId);
            return 1;
        }
        // The listener has to use the list during this call, because it is deleted once the call
        // returns.
        listener.onGroupPartpRemoveOk(dwGroupId, dwSessionId, dwPartpListId);
        SciPartp.lstDeleteNative(dwPartpListId);
        return 0;
    }

    @Override
    public int sciImCbGroupPartpRemoveFailed(long dwGroupId, long dwSessionId, long dwStatusCode, String pcDescription) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupPartpRemoveFailed dwGroupId = " + dwGroupId + "\u3000dwStatCode= " + dwStatusCode);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // As in the add-failure case, the description is passed before the status code.
        listener.onGroupPartpRemoveFailed(dwGroupId, dwSessionId, pcDescription, dwStatusCode);
        return 0;
    }

    @Override
    public int sciImCbGroupDeleted(long dwGroupId, long dwSessionId, long dwStatusCode, long dwWarningTextKind,
                                   String pcWarningText, String pcChatUri) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupDeleted, dwGroupId = " + dwGroupId + ", dwStatusCode =" + dwStatusCode + ", dwWarningTextKind=" + dwWarningTextKind);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the status code, the warning-text kind and text, and the chat URI together with
        // the ids.
        listener.onGroupDeleted(dwGroupId, dwSessionId, dwStatusCode, dwWarningTextKind, pcWarningText, pcChatUri);
        return 0;
    }

    @Override
    public int sciImCbGroupInvite(long dwSessId, long dwPartpLstId, boolean bSendRecv, String pcPAssertId, String pcGlobalGrpId,
                                  String pcSubject, String pcUri, String convId, String pcContributionId,String pcReplyToCont) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        // The subject is masked in this log line, while the other invite fields are logged in
        // full.
        logger.debug("sciImCbGroupInvite dwSessId = " + dwSessId + ",dwPartpLstId=" + dwPartpLstId + ", bSendRecv = " + bSendRecv +
                ", pcPAssertId = " + pcPAssertId + ", pcGlobalGrpId = " + pcGlobalGrpId + " pcSubject =" + "******" + " pcUri = " + pcUri +
                "convId = " + convId + " pcContributionId = " + pcContributionId + " pcReplyToCont=" + pcReplyToCont);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // All ten invite fields, including the send/receive flag and the asserted identity, go to
        // the listener in their original order.
        listener.onGroupInvite(dwSessId, dwPartpLstId, bSendRecv, pcPAssertId, pcGlobalGrpId, pcSubject, pcUri, convId, pcContributionId, pcReplyToCont);
        return 0;
    }

    @Override
    public int sciImCbGroupCanceled(long dwGroupId, long dwSessionId, String pcGlobalGrpId, String pcChatUri) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupCanceled, dwGroupId = " + dwGroupId + ",pcGlobalGrpId= " + pcGlobalGrpId +
                " , pcChatUri=" + pcChatUri);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // dwSessionId is accepted but is not forwarded to onGroupCanceled.
        listener.onGroupCanceled(dwGroupId, pcGlobalGrpId, pcChatUri);
        return 0;
    }

    @Override
    public int sciImCbGroupInvited(long dwGroupId, String pcGroupName, String pcGlobalGrpId, String pcChatUri,
                                   String pcConvId, String pcContId, String pcReplyToContId) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGroupInvited dwGroupId = " + dwGroupId + " pcGlobalGrpId = " + pcGlobalGrpId
                + " pcChatUri = " + pcChatUri + " pcConvId = " + pcConvId + " pcContId = " + pcContId
                + " pcReplyToContId = " + pcReplyToContId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the group name and the conversation, contribution and reply-to ids for an
        // incoming invitation.
        listener.onGroupInvited(dwGroupId, pcGroupName, pcGlobalGrpId, pcChatUri, pcConvId, pcContId, pcReplyToContId);
        return 0;
    }

    @Override
    public int sciImCbGrpInfoUpdateResult(long dwGroupId, long dwSessionId, long dwStatCode, String pcInfoContent, int dwInfoKind) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGrpInfoUpdateResult dwGroupId = " + dwGroupId + " dwStatCode= " + dwStatCode);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // The info content comes before the status code here, and dwInfoKind tells the listener
        // which kind of group info the result refers to.
        listener.onGroupInfoUpdateResult(dwGroupId, dwSessionId, pcInfoContent, dwStatCode, dwInfoKind);
        return 0;
    }

    @Override
    public int sciImCbRecvSubGroupList(long dwGrpLstId) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            // Group lists are freed through lstGrpDeleteNative rather than the participant-list
            // delete, on the gated path as well as the others.
            SciPartp.lstGrpDeleteNative(dwGrpLstId);
            return 1;
        }
        logger.debug("sci_ImCbSetGroupChatUpdate dwGrpLstId = " + dwGrpLstId);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            SciPartp.lstGrpDeleteNative(dwGrpLstId);
            return 1;
        }
        // The listener gets only the native group-list id, which is deleted as soon as this call
        // returns.
        listener.onRecvSubGroupList(dwGrpLstId);
        SciPartp.lstGrpDeleteNative(dwGrpLstId);
        return 0;
    }

    @Override
    public int sciImCbRecvSubGroupConfFailed(String pcChatUri, long dwStatusCode, boolean bRestoreUpdate) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbRecvSubGroupConfFailed dwStatusCode = " + dwStatusCode + ", pcChatUri=" +
                pcChatUri + ", isRestoreUpdate=" + bRestoreUpdate);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards the chat URI, the status code and whether the failure happened during a restore
        // update.
        listener.onSubGroupConfFailed(pcChatUri, dwStatusCode, bRestoreUpdate);
        return 0;
    }

    @Override
    public int sciImCbRecvSubGroupListFailed(long dwStatusCode) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbRecvSubGroupListFailed dwStatusCode = " + dwStatusCode);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Only the status code is available when the sub-group list could not be retrieved.
        listener.onSubGroupListFailed(dwStatusCode);
        return 0;
    }

    @Override
    public int sciImCbGrpEndResult(long dwGroupId, String pcGlobalGroupId, String pcChatUri, boolean bIsSelfInitiatedRequest, long dwStatusCode, int dwGrpSubType) {
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbGrpEndResult dwGroupId = " + dwGroupId + " pcGlobalGrpId = " + pcGlobalGroupId +
                " pcChatUri = " + pcChatUri + " dwStatCode = " + dwStatusCode + " endType = " + dwGrpSubType);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        // Forwards whether this client made the end request, together with the status code and the
        // group subtype.
        listener.onGroupEndResult(dwGroupId, pcGlobalGroupId, pcChatUri, bIsSelfInitiatedRequest, dwStatusCode, dwGrpSubType);
        return 0;
    }

    // Converts the received message text if needed and forwards it to the listener.
    public int dispatchGroupMsg(String pcGlobalMsgId, String pcMsgDateTime, long dwGroupId, String pcAddr, String pcImAddr, String pcContId, String pcMsg, String pcMessage, int iServiceKind, String[] pcAttachmentList) {
        // Repeats the gate so that callers reaching this method directly are filtered too; for the
        // two receive handlers the check has already passed.
        if (LoginApi.getIsChinaMobile() && AppContext.isGroupFeatureDisabled()) {
            return 1;
        }
        logger.debug("sciImCbRecvGrpMsg 1-N dwGroupId = " + dwGroupId + ",pcGlobalMsgId = " + pcGlobalMsgId + ",pcMsgDateTime = " + pcMsgDateTime + ",iServiceKind = " + iServiceKind);
        if (listener == null) {
            logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }

        // Null and empty text are handled the same way: the message is logged and dropped, and the
        // method still returns 0.
        if (pcMsg != null && !TextUtils.isEmpty(pcMsg)) {
            String msg;
            // HTML is turned into plain text only when the group feature reports enabled;
            // otherwise the raw text is forwarded unchanged.
            if (MessagingManager.getInstance().isGroupFeatureEnabled()) {
                msg = ChatManager.htmlToText(pcMsg);
            } else {
                msg = pcMsg;
            }
            // The IM feature flag picks the sender: pcImAddr when it is enabled, pcAddr when it is
            // not. The rest of the arguments are the same in both branches.
            if (MessagingManager.getInstance().isImFeatureEnabled()) {
                listener.onRecvGroupMessage(dwGroupId, pcImAddr, pcContId, msg, pcGlobalMsgId, pcMsgDateTime,
                        pcMessage, iServiceKind, pcAttachmentList);
            } else {
                listener.onRecvGroupMessage(dwGroupId, pcAddr, pcContId, msg, pcGlobalMsgId, pcMsgDateTime,
                        pcMessage, iServiceKind, pcAttachmentList);
            }

        } else {
            logger.debug("sciImCbRecvGrpMsg msg is null.");
        }

        // Returns 0 whether or not the listener was called, so empty text counts as handled.
        return 0;
    }
}
