package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciImCb;
import com.hihonor.sci.SciPartp;
import com.hihonor.sci.SciShare;
import com.hihonor.sci.SciShareCb;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the bridge from the app to the native Sci IM and file share layer. Every native call
 * here reports success as 0 and failure as any other value. Listeners and callbacks are static and
 * shared by all instances.
 */
public class ImProcessor {
    public static final String TAG = "IM_" + ImProcessor.class.getSimpleName();
    public static Logger logger = Logger.getLogger(TAG);

    /**
     * Both listeners are null until registerImCallbacks or registerShareCallbacks runs. Every use
     * below checks for null first.
     */
    public static ImEventListener imListener = null;
    public static MessageStore shareListener = null;
    /**
     * These callback singletons are fetched when the class loads. They are handed to the native
     * layer in registerCallbacks, and their listeners are set later by the register methods.
     */
    public static SciImCallbackImpl imCallback = SciImCallbackImpl.getInstance();
    public static EnrichCallCallback enCallback = EnrichCallCallback.getInstance();
    public static GroupChatCallbackImpl grpChatCallback = GroupChatCallbackImpl.getInstance();
    public static ChatNoticeReceiver noticeCallback = ChatNoticeReceiver.getInstance();
    public static SciShareCallbackImpl shareCallback = SciShareCallbackImpl.getInstance();
    public static GroupFileShareReceiver grpShareCallback = GroupFileShareReceiver.getInstance();
    public static ImProcessor instance = null;

    public ImProcessor() {
        registerCallbacks();
        if (logger.isActivated()) {
            logger.info("Sci SmsExtTable Processer is loaded.");
        }
    }

    /**
     * Set im listener.
     *
     * @param listener listener
     */
    public static void setImListener(ImEventListener listener) {
        imListener = listener;
    }

    public static void setShareListener(MessageStore listener) {
        shareListener = listener;
    }

    /**
     * Get im processor.
     *
     * @return im processor
     */
    public static synchronized ImProcessor getInstance() {
        if (instance == null) {
            instance = new ImProcessor();
        }
        return instance;
    }

    public static boolean isIconSupported() {
        return SciShare.isSupIcon();
    }

    /**
     * Send group chat composing status indicator.
     *
     * @param groupId group id
     * @return true means success otherwise failed
     */
    public boolean sendGroupComposingStatus(String groupId) {
        if (logger.isActivated()) {
            logDebug("Sci sendGroupComposingStatus: groupId = " + groupId);
        }
        return SciIm.imSendGroupCompStatusNative(groupId, true) == 0;
    }

    /**
     * Send group chat message.
     *
     * @param msgId        message 'id'
     * @param scGroupId    group id
     * @param text         text
     * @param globalMsgId  global msg id
     * @param serviceKind  service kind
     * @param participants participants
     * @return true means success otherwise failed
     */
    public boolean sendGroupTextMessage(long msgId, long scGroupId, String text, String globalMsgId,
                                        int serviceKind, String[] participants) {
        if (logger.isActivated()) {
            logDebug("handleSendGroupTextMessage: msgId = " + msgId + "; scGroupId = "
                    + scGroupId + "; context = ******; strGlobalMsgId = " + globalMsgId + " serviceKind = " + serviceKind);
        }
        // Null text becomes "". Empty text is never a location, so it goes straight to the plain
        // group send.
        if (text == null) {
            text = "";
        }
        boolean result = false;
        // The location path is tried first. If the text is a location JSON, that path consumes it
        // and this method returns false whatever the location send did. Only non-location text
        // reaches imSendGrpMsgGNative.
        if (!sendTextLocationMsg(msgId, null, text, scGroupId, globalMsgId, true, null, null, null, null)) {
            if (SciIm.imSendGrpMsgGNative(msgId, scGroupId, globalMsgId, text, serviceKind, participants) == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Send group chat message.
     *
     * @param msgId       msg id
     * @param scGroupId   group id
     * @param scgroupUri  group uri
     * @param text        text
     * @param globalMsgId global msg id
     * @return true means success otherwise failed
     */
    public boolean sendGroupTextMessageExt(long msgId, long scGroupId, String scgroupUri, String text, String globalMsgId) {
        if (logger.isActivated()) {
            logDebug("sendGroupTextMessageExt: msgId = " + msgId + "; scGroupId = "
                    + scGroupId + "; scGroupUri = " + scgroupUri + "; text = ******; strGlobalMsgId = " + globalMsgId);
        }
        // Null text is sent as an empty string. The last native argument is always 1 here.
        if (text == null) {
            text = "";
        }
        return SciIm.imSendGrpMsgExtNative(msgId, scGroupId, scgroupUri, globalMsgId, text, 1) == 0;
    }

    /**
     * Send location.
     *
     * @param msgId          msg id
     * @param recipient      recipient
     * @param location       location
     * @param globalMsgId    global msg id
     * @param iCallSessionID service kind
     * @return true means success otherwise failed
     */
    public boolean sendLocation(long msgId, String recipient, String location, String globalMsgId, int iCallSessionID) {
        boolean result = false;
        // A null or empty recipient returns false before anything is normalized or sent.
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return result;
        }

        // Chatbot service ids are refused while chatbot support is off, with no native call.
        if (MessageUtil.isChatbotServiceId(recipient) && !LoginApi.isChatbotSupported()) {
            return result;
        }
        // The native layer receives the normalized address. The log shows both forms.
        final String number = ImMessageStore.normalizeAddress(recipient);
        if (logger.isActivated()) {
            logDebug("handle sendLocation: msgId = " + msgId + "; recipient = " + recipient + "; strGlobalMsgId="
                    + globalMsgId + "; location = " + location + " number = "
                    + number + " serviceKind = " + iCallSessionID);
        }
        if (SciIm.imSendLocPosGNative(msgId, number, location, globalMsgId, iCallSessionID) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Send mass text message.
     *
     * @param msgId                MsgeId
     * @param asUri                AS URI
     * @param recipient            Receipient
     * @param text                 message text
     * @param globalMsgId          global msg id
     * @param convId               conversation id
     * @param contId               contribution id
     * @param replyToContId        the contribution id reply to
     * @param replyToGlobalMsgId   reply to global msg id
     * @param iCallSessionID       SIM slot
     * @return result code of the native call, 1 if recipient is null
     */
    public int sendMassTextMessage(long msgId, String asUri, List<String> recipient, String text, String globalMsgId,
                                   String convId, String contId, String replyToContId, String replyToGlobalMsgId, int iCallSessionID) {
        // The native member list is created with type 4, the same type transferMassFile uses,
        // before the recipient list is checked.
        long pcMemberList = SciPartp.lstCreateWithTypeNative(4);
        if (recipient == null) {
            LogApi.e(TAG, "sendMassTextMessage pcMemberList is null");
            SciPartp.lstDeleteNative(pcMemberList);
            // A null list returns 1, a non-zero value that callers cannot tell apart from a native
            // failure code.
            return 1;
        }
        Iterator<String> recipientIterator = recipient.iterator();
        StringBuffer recipients = new StringBuffer();
        while (recipientIterator.hasNext()) {
            String tmpRecipient = recipientIterator.next();
            SciPartp.lstAddPartpNative(pcMemberList, null, tmpRecipient);
            // This buffer only feeds the log line and keeps a trailing ", " after the last
            // recipient.
            recipients.append(tmpRecipient + ", ");
        }
        // The AS URI is added after every recipient. Two recipients give a list of three entries,
        // with the AS last.
        SciPartp.lstAddPartpNative(pcMemberList, null, asUri);
        LogApi.d(TAG, "sendMassTextMessage msgId:" + msgId + ", recipient:" + recipients.toString()
                + ", strGlobalMsgId:" + globalMsgId + ", AS_URI:" + asUri);
        // The native result code is returned unchanged, so 0 means success. Callers must compare
        // against 0 rather than treat the result as a boolean.
        return SciIm.imSendMassMsgNative(msgId, asUri, text, globalMsgId,
                9, pcMemberList, convId, contId, replyToContId, replyToGlobalMsgId, iCallSessionID);

    }

    /**
     * Send text message or location.
     *
     * @param msgId                msg id
     * @param recipient            recipient
     * @param text                 text
     * @param scGroupId            scGroupId
     * @param globalMsgId          global msg id
     * @param isGroupChat          is group chat
     * @param convId               conversation id
     * @param contId               contribution id
     * @param replyToContId        the contribution id reply to
     * @param replyToGlobalMsgId   reply to global msg id
     * @return true if the text was a location and was handed to the native layer
     */
    public boolean sendTextLocationMsg(long msgId, String recipient, String text, long scGroupId,
                                       String globalMsgId, boolean isGroupChat, String convId, String contId,
                                       String replyToContId, String replyToGlobalMsgId) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // Any text that is not a JSON object throws JSONException and returns false, so
            // ordinary chat text falls through to the plain send path. getString also throws when
            // "longitude" is absent, which gives the same false.
            JSONObject jsonObject = new JSONObject(text);
            String longitude = jsonObject.getString("longitude");
            // A longitude key with an empty value is not treated as a location either.
            if (TextUtils.isEmpty(longitude)) {
                return false;
            }
            // Only longitude is required. The body and latitude default to empty, and accuracy
            // defaults to "0".
            String body = jsonObject.optString("body", "");
            String latitude = jsonObject.optString("latitude", "");
            String accuracy = jsonObject.optString("accuracy", "0");

            // The body is URL-encoded only when the operator check in LoginApi holds and
            // getHwRcsVersion() is at least 4. Empty bodies are never encoded.
            if (!TextUtils.isEmpty(body) && LoginApi.getIsChinaMobile() && LoginApi.getHwRcsVersion() >= 4) {
                body = UrlCodec.urlEncode(body);
            }

            LogApi.d(TAG, "sendTextLocationMsg msgId:" + msgId + ",longitude:" + longitude
                    + ",latitude:" + latitude + ",accuracy:" + accuracy);
            boolean result;
            // The recipient is used only in the one-to-one branch and scGroupId only in the group
            // branch. The group call carries no conversation or contribution ids.
            if (!isGroupChat) {
                result = SciIm.imSendRcsLocNative(msgId, recipient, body, globalMsgId,
                        longitude, latitude, accuracy, convId, contId, replyToContId, replyToGlobalMsgId) == 0;
            } else {
                result = SciIm.imSendGrpRcsLocNative(msgId, scGroupId,
                        globalMsgId, body, longitude, latitude, accuracy) == 0;
            }
            LogApi.d(TAG, "sendTextLocationMsg msgId:" + msgId + ",result:" + result);
            // Returns true once the text parsed as a location and the native call was made,
            // whatever that call returned. Callers read true as "consumed as a location", not as
            // "delivered"; the native result is only logged.
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Sends text message.
     *
     * @param msgId                message id
     * @param recipient            recipient
     * @param text                 text message
     * @param globalMsgId          global message id
     * @param sendFallbackTag      send mode
     * @param SMSidentifier        current number
     * @param message_count        total number
     * @param message_number       reference number
     * @param convId               conversation id
     * @param contId               contribution id
     * @param replyToContId        the contribution id reply to
     * @param replyToGlobalMsgId   reply to global msg id
     * @param iCallSessionID       service kind
     * @param netType              traffic type
     * @return true means success otherwise failed
     */
    public boolean sendTextMessage(long msgId, String recipient, String text, String globalMsgId, int sendFallbackTag, int SMSidentifier, int message_count,
                                int message_number, String convId, String contId, String replyToContId, String replyToGlobalMsgId,
                                int iCallSessionID, String netType) {
        boolean result = false;
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return result;
        }

        if (MessageUtil.isChatbotServiceId(recipient) && !LoginApi.isChatbotSupported()) {
            return result;
        }

        final String number = ImMessageStore.normalizeAddress(recipient);
        // The enriched call type stored for msgId picks the route. Type 2 skips both location
        // parsing and the fallback tag.
        int callType = ImMessageStore.getInstance().getEnrichedCallType(msgId);
        LogApi.d(TAG, "sendTextMessage msgId:" + msgId + ", recipient:" + recipient + ", strGlobalMsgId:" + globalMsgId
                + ", sendMode:" + sendFallbackTag + ", currentNumber:" + SMSidentifier + ", totalNumber:"
                + message_count + ", refNumber:" + message_number + ", conversationId:" + convId + ", contributionId:" + contId
                + ", replyToContributionId:" + replyToContId + ", replyTo:" + replyToGlobalMsgId
                + ", serviceKind:" + iCallSessionID + ", trafficType:" + netType);
        // call type 2: post-call note
        if (callType == 2) {
            if (SciIm.imSendPostCallNoteNative(msgId, number, text, globalMsgId, sendFallbackTag, convId, contId,
                    replyToContId, replyToGlobalMsgId, iCallSessionID) == 0) {
                result = true;
            }
            return result;
        } else {
            // The location path gets the recipient as given, not the normalized number the other
            // native calls use. The group id is passed as 0 because this is the one-to-one branch.
            boolean isLocation = sendTextLocationMsg(msgId, recipient, text, 0, globalMsgId, false, convId, contId,
                    replyToContId, replyToGlobalMsgId);
            // When the text was consumed as a location, result stays false even if the location
            // was sent. The SMS and IM paths run only for non-location text.
            if (!isLocation) {
                // Fallback tag 2 goes to the SMS native call with its segment fields. Every other
                // tag goes to the IM call with service kind and traffic type.
                if (sendFallbackTag == 2) {
                    // The native argument order differs from this method's parameters:
                    // message_number, message_count and then SMSidentifier. Keep that order if the
                    // signature changes.
                    if (SciIm.imSendMsgSMSNative(msgId, number, text, globalMsgId, sendFallbackTag, message_number, message_count,
                            SMSidentifier, convId, contId, replyToContId, replyToGlobalMsgId) == 0) {
                        result = true;
                    }
                } else {
                    if (SciIm.imSendMsgGNative(msgId, number, text, globalMsgId, sendFallbackTag, convId, contId, replyToContId,
                            replyToGlobalMsgId, iCallSessionID, netType) == 0) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Register im callbacks.
     *
     * @param listener listener
     */
    public void registerImCallbacks(ImEventListener listener) {
        // The static listener is stored first and then pushed to all three IM callbacks. A later
        // call replaces it everywhere at once.
        setImListener(listener);
        imCallback.setListener(imListener);
        grpChatCallback.setListener(imListener);
        noticeCallback.setListener(imListener);
    }

    /**
     * Register share callbacks.
     *
     * @param listener listener
     */
    public void registerShareCallbacks(MessageStore listener) {
        // The static share listener is stored and then given to both share callbacks. A later call
        // replaces it in both.
        setShareListener(listener);
        shareCallback.setFeatureListener(shareListener);
        grpShareCallback.setListener(shareListener);
    }

    /**
     * Query whether a file share is active.
     *
     * @param transferId   transfer id
     * @param globalMsgeId global message id
     * @return result of the native query
     */
    public boolean isShareActive(long transferId, String globalMsgeId) {
        return SciShare.isActiveNative(transferId, globalMsgeId);
    }


    /**
     * The native result is ignored, so callers get no success signal from accepting.
     */
    public void acceptInvite(long dwSessId, String pcOwnerSession, String pcOwnerUri) {
        SciIm.imInviteAcceptNative(dwSessId, pcOwnerSession, pcOwnerUri);
    }

    public void declineSingleInvite(long dwSessId, String pcUri, long dwResult) {
        LogApi.d(TAG, "singleInviteDecline() pcUri:" + pcUri + ", dwSessId:" + dwSessId + " statusCode:" + dwResult);
        SciIm.imInviteDeclineNative(dwSessId, pcUri, dwResult);
    }

    /**
     * The log label reads as a member removal, but this call transfers the chair right. Success is
     * a native result of 0.
     */
    public boolean transferChairmanRight(long threadId, long scGroupId, String pcMemberNo) {
        logDebug("handleRemoveChatGroupMember: threadId = " + threadId + "; scGroupId = "
                + scGroupId + "; memberNum = " + pcMemberNo + ";");
        if (SciIm.imTransferChairmanRightNative(scGroupId, pcMemberNo) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Transfer file.
     * @param recordId recordId
     * @param recipient recipient
     * @param filename filename
     * @param pcPreImg preview file
     * @param timeLen timeLen
     * @param isSmsShareMode share type
     * @return true means success otherwise failed
     */
    public boolean transferFile(long recordId, String recipient, String filename, String pcPreImg, int timeLen, int isSmsShareMode, int serviceKind,
                                boolean e2eUploadOnly) {
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return false;
        }

        if (MessageUtil.isChatbotServiceId(recipient) && !LoginApi.isChatbotSupported()) {
            return false;
        }

        boolean result = false;
        final String number = ImMessageStore.normalizeAddress(recipient);
        // This is a one-element array used as an out parameter for the native call. 0 means no
        // transfer id was assigned.
        final long[] out_dwTransferId = new long[1];
        out_dwTransferId[0] = 0;

        ImMessageStore store = ImMessageStore.getInstance();
        // Without a stored entry there is nothing to read the transfer fields from, so this
        // returns false before any native call.
        FileTransferEntry entry = store.getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            logger.error("transferFile get the null entry by recordId[" + recordId + "].");
            return false;
        }

        // The entry's accessors are reused for transfer fields. The local path is sent as the
        // global transfer id, the remote path as the global message id, the caption as the
        // contribution id and the remark as the reply-to message id.
        String globalTransId = entry.getLocalPath();
        String strGlobalMsgId = entry.getRemotePath();
        String contId = entry.getCaption();
        String replyToGlobalMsgId = entry.getRemark();
        String convId = ImMessageStore.getInstance().getConversationId(entry.getThreadId());
        int callType = store.getEnrichedCallType(entry.getMessageId());
        int transferStatus = entry.getTransferStatus();
        logDebug("transferFile: convId = " + convId + " contId = " + contId
                 + " threadId = " + entry.getThreadId());

        boolean isResend = false;
        // A stored global message id means this record was sent before, so the native call is told
        // it is a resend.
        if (!TextUtils.isEmpty(strGlobalMsgId)) {
            isResend = true;
        }

        boolean isSupIconByDm = isIconSupported();
        boolean isIconExist = !TextUtils.isEmpty(pcPreImg);
        if (logger.isActivated()) {
            logDebug("transferFile: SciShareType:" + isSmsShareMode + " recordId = " + recordId + "; contact = "
                    + recipient + "; file = " + filename + "; globalTransferId = " + globalTransId + ", previewFile:" + pcPreImg
                    + ", duration" + timeLen + ", isIconExist:" + isIconExist + ", isSupIconByDm:" + isSupIconByDm + ", isResend:"
                    + isResend + " ,globalMsgId:" + strGlobalMsgId + " ,serviceKind:" + serviceKind + ",uploadOnly:" + e2eUploadOnly + ".");
        }
        logDebug("transferFile: 11 convId = " + convId + " contId = " + contId);
        // service kind 7 is sent as service kind 1
        if (serviceKind == 7) {
            serviceKind = 1;
        }
        // transfer status 6: pre-call image
        if (transferStatus == 6) {
            if (SciShare.sendPreCallImageNative(number, recordId, filename, timeLen, globalTransId,
                    out_dwTransferId, pcPreImg, isResend, isSmsShareMode, convId, contId, replyToGlobalMsgId, serviceKind) == 0) {
                result = true;
            }
        } else if (callType == 2) {
            if (SciShare.sendPostCallAudioMessageNative(number, recordId, filename, timeLen, globalTransId,
                    out_dwTransferId, isResend, isSmsShareMode, convId, contId, replyToGlobalMsgId, serviceKind) == 0) {
                result = true;
            }
        } else {
            // A preview image is passed only when the native layer supports icons and a preview
            // path was given. Otherwise null is sent.
            if (isSupIconByDm && isIconExist) {
                if (SciShare.sendFileNative(number, recordId, filename, timeLen, globalTransId,
                        out_dwTransferId, pcPreImg, isResend, isSmsShareMode, convId, contId, replyToGlobalMsgId, serviceKind, e2eUploadOnly) == 0) {
                    result = true;
                }
            } else {
                if (SciShare.sendFileNative(number, recordId, filename, timeLen, globalTransId,
                        out_dwTransferId, null, isResend, isSmsShareMode, convId, contId, replyToGlobalMsgId, serviceKind, e2eUploadOnly) == 0) {
                    result = true;
                }
            }
        }
        // The native layer writes the transfer id into out_dwTransferId[0]. The listener is told
        // only when that id is non-zero. That can happen even when the native call returned
        // non-zero, so result and this notification are independent.
        if (shareListener != null && out_dwTransferId[0] != 0) {
            shareListener.isRecordPresent(recordId, out_dwTransferId[0]);
        }
        return result;
    }

    /**
     * Sends maap file.
     *
     * @param threadId    thread id
     * @param recipient   recipient
     * @param url         url
     * @param strThumbUrl strThumbUrl
     * @param convId      conversation id
     * @return true if success
     */
    public boolean sendMxFile(long threadId, String recipient, String url, String strThumbUrl, String convId) {
        // The unused native slots are passed null. Only the recipient, thread id, conversation id,
        // URL and thumbnail URL are supplied.
        return SciShare.sendFileMXExtNative(null, recipient, threadId, convId,
                url, null, null, null, null, null, strThumbUrl) == 0;
    }

    /**
     * Transfer filerecordid.
     * @param fileRecordId fileRecordId
     * @param groupGlobalId groupId
     * @param globalChatUri globalChatUri
     * @param groupSubject groupsubject
     * @param participants participants
     * @param fileUrl fileUrl
     * @param duration duration
     * @param fileGlobalUri fileGlobalUri
     * @param preImgUrl preImgUrl
     * @param isSmsShareMode isSmsShareMode
     * @return true for transferred
     */
    public boolean transferGroupFile(long fileRecordId, String groupGlobalId, String globalChatUri, String groupSubject, String[] participants, String fileUrl,
                                     int duration, String fileGlobalUri, String preImgUrl, int isSmsShareMode, String conversationId,
                                     String contributionId, String replyToContributionId) {
        String grp_id = groupGlobalId;
        long out_dwTransferId[] = { 0 };
        String chat_uri = globalChatUri;
        String subject = groupSubject;
        String file_name = fileUrl;
        String transfer_id = fileGlobalUri;
        String previewImage = preImgUrl;

        // Nulls are replaced with "" so the native call and the encoding below never receive null
        // strings.
        if (chat_uri == null) {
            chat_uri = "";
        }
        if (subject == null) {
            subject = "";
        }
        if (file_name == null) {
            file_name = "";
        }
        if (transfer_id == null) {
            transfer_id = "";
        }
        if (previewImage == null) {
            previewImage = "";
        }
        if (logger.isActivated()) {
            logDebug("NodeSciAdapter.transferGroupFile: fileRecordId = " + fileRecordId + " grobalGrpID = " + grp_id
                    + " chatUri = " + chat_uri + " subject = ****** fileName = " + file_name
                    + " globalTransId = " + transfer_id + " timeLen = " + duration + " globalTransId:"
                    + transfer_id + " previewImage:" + previewImage + ", isResend:false, shareType:" + isSmsShareMode
                    + " conversationId:" + conversationId + " contributionId:" + contributionId);
        }
        long participantlist = SciPartp.lstCreate();
        // Participants are optional. A null or empty array sends an empty list.
        if (participants != null && participants.length > 0) {
            for (String address : participants) {
                SciPartp.lstAddPartpNative(participantlist, null, address);
            }
        }

        String globalMsgId = ImMessageStore.queryFileGlobalMsgId(fileRecordId);
        boolean isResend = false;
        if (!TextUtils.isEmpty(globalMsgId)) {
            isResend = true;
        }
        // The subject is encoded after the null replacement, so an absent subject is sent as an
        // encoded empty string.
        if (LoginApi.getIsChinaMobile()) {
            subject = UrlCodec.urlEncode(subject);
        }

        boolean isSupIconByDm = isIconSupported();
        boolean isIconExist = !TextUtils.isEmpty(previewImage);
        if (logger.isActivated()) {
            logDebug("NodeSciAdapter.transferGroupFile: isIconExist:" + isIconExist + ", isSupIconByDm:" + isSupIconByDm
                    + ", globalMsgId:" + globalMsgId + ", isResend:" + isResend + ".");
        }

        boolean result;
        if (isSupIconByDm && isIconExist) {
            if (SciShare.sendGrpFileNative(fileRecordId, grp_id, chat_uri, subject,
                    participantlist, file_name, duration, transfer_id, out_dwTransferId, previewImage, isResend, isSmsShareMode,
                    conversationId, contributionId, replyToContributionId) == 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (SciShare.sendGrpFileNative(fileRecordId, grp_id, chat_uri, subject,
                    participantlist, file_name, duration, transfer_id, out_dwTransferId, null, isResend, isSmsShareMode,
                    conversationId, contributionId, replyToContributionId) == 0) {
                result = true;
            } else {
                result = false;
            }
        }
        // The participant list is freed right after the native call, whatever it returned. The
        // handle must not be used afterwards.
        SciPartp.lstDeleteNative(participantlist);

        if (shareListener != null && out_dwTransferId[0] != 0) {
            shareListener.isRecordPresent(fileRecordId, out_dwTransferId[0]);
        }
        return result;
    }

    /**
     For 1-N file transfer.
     *
     * @param fileRecordId  fileRecordId
     * @param AS_URI        AS UIR
     * @param recipient     recipient
     * @param fileUrl       fileUrl
     * @param duration      duration
     * @param fileGlobalUri fileGlobalUri
     * @param preImgUrl     preImgUrl
     * @param isSmsShareMode isSmsShareMode
     * @return true for transferred.
     */
    public boolean transferMassFile(long fileRecordId, String AS_URI, List<String> recipient, String fileUrl,
                                    int duration, String fileGlobalUri, String preImgUrl, int isSmsShareMode, String convId,
                                    String contId, String replyToContId) {
        long out_dwTransferId[] = { 0 };
        String file_name = fileUrl;
        String transfer_id = fileGlobalUri;
        String previewImage = preImgUrl;

        // A null recipient list returns false before any native member list is created.
        if(recipient == null) {
            LogApi.e(TAG, "transferMassFile members is null");
            return false;
        }

        if (file_name == null) {
            file_name = "";
        }
        if (transfer_id == null) {
            transfer_id = "";
        }
        if (previewImage == null) {
            previewImage = "";
        }
        long pcMemberList = SciPartp.lstCreateWithTypeNative(4);

        Iterator<String> recipientIterator = recipient.iterator();
        StringBuffer recipients = new StringBuffer();
        while (recipientIterator.hasNext()) {
            String tmpRecipient = recipientIterator.next();
            SciPartp.lstAddPartpNative(pcMemberList, null, tmpRecipient);
            recipients.append(tmpRecipient + ", ");
        }

        if (logger.isActivated()) {
            logDebug("NodeSciAdapter.transferMassFile: fileRecordId = " + fileRecordId
                    + " recipient:" + recipients.toString() + " fileName = " + file_name
                    + " globalTransId = " + transfer_id + " timeLen = " + duration + " globalTransId"
                    + transfer_id + " previewImage:" + previewImage + ", isResend"+"false, shareType" + isSmsShareMode);
        }
        // The AS URI is added after the recipients and after the log line, so the logged recipient
        // string leaves it out.
        SciPartp.lstAddPartpNative(pcMemberList, null, AS_URI);

        // A stored global message id for this record marks the transfer as a resend.
        String globalMsgId = ImMessageStore.queryFileGlobalMsgId(fileRecordId);
        boolean isResend = false;
        if (!TextUtils.isEmpty(globalMsgId)) {
            isResend = true;
        }

        boolean isSupIconByDm = isIconSupported();
        boolean isIconExist = !TextUtils.isEmpty(previewImage);
        if (logger.isActivated()) {
            logDebug("NodeSciAdapter.transferMassFile: isIconExist:" + isIconExist + ", isSupIconByDm:" + isSupIconByDm
                    + ", globalMsgId:" + globalMsgId + ", isResend:" + isResend + ".");
        }

        boolean result;
        if (isSupIconByDm && isIconExist) {
            if (SciShare.sendFileForMassNative(AS_URI, fileRecordId, pcMemberList, file_name, duration,
                    transfer_id, out_dwTransferId, previewImage, isResend, isSmsShareMode, convId, contId, replyToContId) == 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (SciShare.sendFileForMassNative(AS_URI, fileRecordId, pcMemberList, file_name, duration,
                    transfer_id, out_dwTransferId, null, isResend, isSmsShareMode, convId, contId, replyToContId) == 0) {
                result = true;
            } else {
                result = false;
            }
        }
        if (shareListener != null && out_dwTransferId[0] != 0) {
            shareListener.isRecordPresent(fileRecordId, out_dwTransferId[0]);
        }
        return result;
    }

    /**
     * Accepts file transfer.
     *
     * @param threadId     thread id
     * @param recordId     record id
     * @param filename     filename
     * @param serviceKind  1 to 1 or 1 to n
     * @return true for accepted
     */
    public boolean acceptFileTransfer(long threadId, long recordId, String filename, int serviceKind) {
        if (logger.isActivated()) {
            logDebug("handleAcceptFileTransfer: transferId = " + recordId + "; fullFilename = "
                    + filename + "; msgId = " + threadId + ";");
        }
        if (SciShare.acceptNative(recordId, threadId, filename) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add group members.
     *
     * @param threadId  threadId
     * @param grpID     grpId
     * @param recipient recipient
     * @return true for added
     */
    public boolean addGroupMembers(long threadId, long grpID, String[] recipient) {
        if (logger.isActivated()) {
            // recipient must not be null. Both this log line and the loop below dereference it.
            logDebug("handleAddChatGroupMember: threadId = " + threadId + "; scGroupId = "
                    + grpID + "; participants.size = " + recipient.length + ";");
        }

        long partpListHandle = SciPartp.lstCreate();

        for (String address : recipient) {
            SciPartp.lstAddPartpNative(partpListHandle, null, address);
        }
        boolean result = false;
        if (SciIm.imAddMemberXNative(grpID, partpListHandle) == 0) {
            result = true;
        }
        // The list is freed after the native call on both success and failure.
        SciPartp.lstDeleteNative(partpListHandle);
        return result;
    }

    /**
     * Cancels file transfer.
     *
     * @param threadId   thread id
     * @param recordId   record id
     * @return true means success otherwise failed
     */
    public boolean cancelFileTransfer2(long threadId, long recordId) {
        if (logger.isActivated()) {
            logDebug("cancelFileTransfer() transferId = " + recordId + ";msgId:" + threadId);
        }
        boolean result = false;
        if (SciShare.cancelNative(recordId) == 0) {
            result = true;
        }
        // The listener is updated only after the native cancel succeeded.
        if (result && shareListener != null) {
            shareListener.updateRecordId(threadId, recordId);
        }
        return result;
    }

    /**
     * Create group.
     *
     * @param threadId     thread id
     * @param groupSubject group subject
     * @param groupMembers group members
     * @return true means success otherwise failed
     */
    public boolean createGroup(long threadId, String groupSubject, String[] groupMembers) {
        if (logger.isActivated()) {
            logDebug("handleCreateGroup: threadId = " + threadId + ",subject = " + groupSubject + ", participants = "
                    + Arrays.toString(groupMembers));
        }
        boolean result = true;
        long participantlist = 0;
        long outScGroupId[] = { 0 };
        String subject = groupSubject;
        participantlist = SciPartp.lstCreate();
        // groupMembers must not be null, because the loop dereferences it.
        for (String address : groupMembers) {
            SciPartp.lstAddPartpNative(participantlist, null, address);
        }
        if (subject == null) {
            subject = "";
        }
        // The subject is encoded after the null check, so the encoder always gets a non-null
        // string.
        if (LoginApi.getIsChinaMobile()) {
            subject = UrlCodec.urlEncode(subject);
        }
        if (SciIm.imCreateGroupNative(threadId, subject, participantlist, outScGroupId) != 0) {
            result = false;
        }
        SciPartp.lstDeleteNative(participantlist);
        // On failure the thread's pending message is removed through the IM listener, if one is
        // set. A successful create leaves it in place.
        if (!result && null != imListener) {
            imListener.deleteMsg(threadId);
        }
        return result;
    }

    /**
     * Destroy group.
     *
     * @param threadId    thread id
     * @param scGroupId   group thread id
     * @param globalGrpId group id
     * @return true means success otherwise failed
     */
    public boolean destroyGroup(long threadId, long scGroupId, String globalGrpId) {
        if (logger.isActivated()) {
            logDebug("handleDestroyGroup: threadId = " + threadId + ", scGroupId" + scGroupId);
        }
        return SciIm.imDeleteGroupNative(scGroupId, globalGrpId) == 0;
    }

    /**
     * Dismiss group.
     *
     * @param threadId    thread id
     * @param scGroupId   group id
     * @param globalGrpId group id
     * @return true means success otherwise failed
     */
    public boolean dismissGroup(long threadId, long scGroupId, String globalGrpId) {
        logDebug("handleDismissGroup: threadId = " + threadId + ", scGroupId" + scGroupId);
        return SciIm.imDismissGroupNative(scGroupId, globalGrpId) == 0;
    }

    /**
     * Dismiss group by global id.
     *
     * @param threadId    thread id
     * @param grpInfoUri  group cpim uri
     * @param globalGrpId global group id
     * @return true means success otherwise failed
     */
    public boolean dismissGroupByGlobalId(long threadId, String grpInfoUri, String globalGrpId, String convId, String contId) {
        logDebug("handleDismissGroupByGlobalId: threadId = " + threadId + ", globalGrpId" + globalGrpId);
        String tmpGrpId  = grpInfoUri;
        // The group URI is encoded only under the operator check in LoginApi. The global group id
        // is always sent as given.
        if (LoginApi.getIsChinaMobile()) {
            tmpGrpId = UrlCodec.urlEncode(grpInfoUri);
        }
        return SciIm.imDismissGroupByGlobalIdNative(tmpGrpId, globalGrpId, convId, contId) == 0;
    }

    /**
     * Download file.
     *
     * @param contact          contact
     * @param msgid            msg id
     * @param strFilePath      file path
     * @param fileName         filename
     * @param globalTransferId global transferid
     * @param filesize         filesize
     * @param duration         duration
     * @param shareType        shareType
     * @param isSmsShareMode   isSmsShareMode
     * @return true means success otherwise failed
     */
    public boolean downloadFile(String contact, long msgid, String strFilePath, String fileName, String globalTransferId,
                                long filesize, long duration, long shareType, int isSmsShareMode, String convId,
                                String contId, String replyToContId) {
        if (logger.isActivated()) {
            logDebug("downloadFile recordId:" + msgid + ", contact:" + contact + ", file:" + fileName + ", fileSize:"
                    + filesize + ", timeLen:" + duration + ", globalTransferId:" + globalTransferId
                    + ", sciShareType:" + shareType + ", transferType:" + isSmsShareMode + ", convId:" + convId
                    + ", contId:" + contId);
        }
        long[] out_dwTransferId = new long[1];
        out_dwTransferId[0] = 0;
        boolean result = SciShare.downloadFileNative(contact, msgid, strFilePath, fileName, filesize, duration, globalTransferId,
                shareType, isSmsShareMode, out_dwTransferId, convId, contId, replyToContId) == 0;
        // The listener learns the transfer id only when the native layer assigned a non-zero one.
        if (shareListener != null && out_dwTransferId[0] != 0) {
            shareListener.isRecordPresent(msgid, out_dwTransferId[0]);
        }
        return result;
    }

    /**
     * Exit group.
     *
     * @param threadId    thread id
     * @param scGroupId   group id
     * @param globalGrpId global group id
     * @return true means success otherwise failed
     */
    public boolean exitGroup(long threadId, long scGroupId, String globalGrpId) {
        if (logger.isActivated()) {
            logDebug("handleExitGroup: threadId = " + threadId + ", scGroupId" + scGroupId);
        }
        return SciIm.imExitGroupNative(scGroupId, globalGrpId) == 0;
    }

    /**
     * Exit permanent group.
     *
     * @param threadId     thread id
     * @param strOwnerUrl  owners uri
     * @param strGlobalGrp global group id
     * @param grpInfoUri   group cpim uri
     * @param convId       conversation id
     * @return true means success otherwise failed
     */
    public boolean exitPermanentGroup(long threadId, String strOwnerUrl, String strGlobalGrp, String grpInfoUri, String convId) {
        if (logger.isActivated()) {
            logDebug("handleExitPremanentGroup: threadId = " + threadId + ", globalGrpId=" + strGlobalGrp + ", chatUri="
                    + grpInfoUri + ", convId" + convId);
        }
        String tmpGrpId = grpInfoUri;
        String tmpUri = strOwnerUrl;

        if (LoginApi.getIsChinaMobile()) {
            tmpUri = UrlCodec.urlEncode(strOwnerUrl);
        }
        return SciIm.imExitGroupXNative(tmpUri, strGlobalGrp, tmpGrpId, convId) == 0;
    }

    /**
     * The native result is ignored. The outcome arrives only through the registered callbacks.
     */
    public void acceptGroupInvite(long dwSessId, long groupId, String pcChatUri, String pcOwnerSession) {
        SciIm.groupInviteAcceptNative(dwSessId, groupId, pcChatUri, pcOwnerSession);
    }

    public void rejectGroupInvite(long dwSessId, long groupId, String pcChatUri, long dwResult, String pcOwnerSession) {
        SciIm.groupInviteRejectNative(dwSessId, groupId, pcChatUri, dwResult, pcOwnerSession);
    }

    /**
     * Send revoked msg to IM.
     *
     * @param recipient         recipient
     * @param pcGlobalMsgId     global msg Id
     * @param pcInstanceId      instanceId
     * @param convId            conversation id
     * @param contId            contribution id
     * @return true means success otherwise failed
     */
    public boolean sendRevokeMessage(String recipient, String pcGlobalMsgId, String pcInstanceId,
                                     String convId, String contId) {
        boolean result = false;
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return result;
        }

        final String number = ImMessageStore.normalizeAddress(recipient);
        if (logger.isActivated()) {
            logDebug("handleSendRevokeMessageIM: pcGlobalMsgId = " + pcGlobalMsgId + "; pcInstanceId = " + pcInstanceId
                    + "; convId = " + convId + "; contId = " + contId + " number = " + number);
        }
        // The message is marked revoked before the native call. The mark stays even if the revoke
        // request fails.
        Singletons.getHelper().addRevokeGlobalMsgId(pcGlobalMsgId);
        // The revoke goes out with the recipient as given. The normalized number is only logged.
        if (SciIm.imRevokeMsgNative(recipient, pcGlobalMsgId, pcInstanceId, convId, contId) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * This is final because the constructor calls it. An override would run before a subclass
     * finished initializing. All six native callback slots are set here, and constructing a second
     * instance sets them again.
     */
    public final void registerCallbacks() {
        // Register callbacks.
        SciImCb.setCallback(imCallback);
        SciImCb.setGrpChatCallback(grpChatCallback);
        SciImCb.setNoticeCallback(noticeCallback);
        SciShareCb.setCallback(shareCallback);
        SciShareCb.setGrpShareCallback(grpShareCallback);
        SciImCb.setEnCallback(enCallback);
    }

    /**
     * Modify my nick name.
     *
     * @param threadId        thread id
     * @param scGroupId       group id
     * @param newMyDispName   new nick name
     * @return true means success otherwise failed
     */
    public boolean modifyMyDispName(long threadId, long scGroupId, String newMyDispName) {
        if (logger.isActivated()) {
            logDebug("modifyMyDispName: threadId = " + threadId + "; scGroupId = " + scGroupId + "; newMyDispName = ******;");
        }
        String dispName = newMyDispName;
        // The display name is encoded only under the operator check in LoginApi. Otherwise it is
        // sent as given.
        if (LoginApi.getIsChinaMobile()) {
            dispName = UrlCodec.urlEncode(newMyDispName);
        }
        return SciIm.imModifyDispNameNative(scGroupId, dispName) == 0;
    }

    /**
     * Modify subject.
     *
     * @param threadId   thread id
     * @param scGroupId  group id
     * @param newSubject new subject
     * @return true means success otherwise failed
     */
    public boolean modifySubject(long threadId, long scGroupId, String newSubject) {
        if (logger.isActivated()) {
            logDebug("modifySubject: threadId = " + threadId + "; scGroupId = " + scGroupId + "; new subject = ******;");
        }
        String subject = newSubject;
        // The subject is encoded only under the operator check in LoginApi. Otherwise it is sent
        // as given.
        if (LoginApi.getIsChinaMobile()) {
            subject = UrlCodec.urlEncode(newSubject);
        }
        return SciIm.imModifySubjectNative(scGroupId, subject) == 0;
    }

    public final void logDebug(String content) {
        logger.debug(" -- " + content);
    }

    /**
     * Re-create group.
     *
     * @param threadId       thread id
     * @param globalChatId   global chat id
     * @param globalGroupId  global group id
     * @param userUri        user uri
     * @param participants   participants
     * @param convId         conversation id
     * @param contId         contribution id
     * @param scGroupId      group id
     * @return true means success otherwise failed
     */
    public boolean reCreateGroup(long threadId, String globalChatId, String globalGroupId, String userUri, String[] participants,
                                 String convId, String contId, long scGroupId) {
        if (logger.isActivated()) {
            logDebug("handleReCreateGroup: threadId = " + threadId + ",globalGrpId = " + globalGroupId
                    + ", participants = " + Arrays.toString(participants));
        }
        boolean result = true;
        long participantlist = 0;
        long[] outScGroupId = new long[1];
        outScGroupId[0] = 0;
        participantlist = SciPartp.lstCreate();
        if (participants != null && participants.length > 0) {
            for (String address : participants) {
                SciPartp.lstAddPartpNative(participantlist, null, address);
            }
        }
        String tmpChatUri = globalChatId;
        if (tmpChatUri == null) {
            tmpChatUri = "";
        }
        if (LoginApi.getIsChinaMobile()) {
            tmpChatUri = UrlCodec.urlEncode(tmpChatUri);
        }

        // With no participants the public group is recreated from its ids alone. Otherwise a new
        // group is created with the given list.
        if (participants == null || participants.length == 0) {
            if (SciIm.imReCreatePubGroupNative(threadId, tmpChatUri, globalGroupId, userUri, outScGroupId) != 0) {
                result = false;
            }
        } else {
            if (SciIm.imCreateGroupXNative(threadId, tmpChatUri, participantlist, globalGroupId, userUri, convId, contId, null, outScGroupId) != 0) {
                result = false;
            }
        }
        // The group id written by the native call is read only on success and only logged. On
        // failure the log shows 0.
        long tmpScGroupId = 0;
        if (result) {
            tmpScGroupId = outScGroupId[0];
        }
        LogApi.d(TAG, "reCreateGroup scGroupId:" + tmpScGroupId);
        SciPartp.lstDeleteNative(participantlist);
        // A failed recreate removes the thread's pending message through the listener, the same as
        // createGroup.
        if (!result && null != imListener) {
            imListener.deleteMsg(threadId);
        }
        return result;
    }

    /**
     * Re-create group X.
     *
     * @param threadId       thread id
     * @param globalChatId   global chat id
     * @param globalGroupId  global group id
     * @param userUri        user uri
     * @param participants   participants
     * @param convId         conversation id
     * @param contId         contribution id
     * @param scGroupId      group id
     * @return true means success otherwise failed
     */
    public boolean reCreateGroupX(long threadId, String globalChatId, String globalGroupId, String userUri,
                                  String[] participants, String convId, String contId, long scGroupId) {
        if (logger.isActivated()) {
            logDebug("reCreateGroupX: threadId = " + threadId + ",globalGrpId = " + globalGroupId
                    + ", participants = " + Arrays.toString(participants) + ",scGroupId = " + scGroupId);
        }
        boolean result = true;
        long participantlist = 0;
        long[] outScGroupId = new long[1];
        outScGroupId[0] = 0;
        participantlist = SciPartp.lstCreate();
        if (participants != null && participants.length > 0) {
            for (String address : participants) {
                SciPartp.lstAddPartpNative(participantlist, null, address);
            }
        }
        String tmpChatUri = globalChatId;
        if (tmpChatUri == null) {
            tmpChatUri = "";
        }
        if (LoginApi.getIsChinaMobile()) {
            tmpChatUri = UrlCodec.urlEncode(tmpChatUri);
        }

        logDebug("reCreateGroupX: set invite is not with partpList false");
        // The list is flagged before the create call so the invite goes out without the
        // participant list. Setting it after imCreateGroupXNative would have no effect on this
        // request.
        SciPartp.setWithPartpLstNative(participantlist, false);

        if (SciIm.imCreateGroupXNative(threadId, tmpChatUri, participantlist, globalGroupId, userUri, convId, contId, null, outScGroupId)
                != 0) {
            result = false;
        }
        SciPartp.lstDeleteNative(participantlist);
        // On failure the log falls back to the caller's scGroupId instead of 0.
        long tmpScGroupId = scGroupId;
        if (result) {
            tmpScGroupId = outScGroupId[0];
        }
        LogApi.d(TAG, "reCreateGroupX scGroupId:" + tmpScGroupId);
        if (!result && null != imListener) {
            imListener.deleteMsg(threadId);
        }
        return result;
    }

    /**
     * Rejects file transfer.
     *
     * @param msgId       msg id
     * @param recordId    record id
     * @param serviceKind file type
     * @return true if success
     */
    public boolean rejectFileTransfer(long msgId, long recordId, int serviceKind) {
        if (logger.isActivated()) {
            logDebug("rejectFileTransfer: transferId = " + recordId + "; filetype = " + serviceKind + ";");
        }

        boolean result = false;
        if (SciShare.rejectNative(recordId) == 0) {
            result = true;
        }
        // A msgId of -1 skips the progress update. The 603 progress value is reported only after
        // the native reject succeeded.
        if (result && shareListener != null && msgId != -1) {
            shareListener.onShareRejected(msgId, recordId, 603L);
        }
        return result;
    }

    /**
     * Remove group members.
     *
     * @param threadId  thread id
     * @param grpID     group id
     * @param recipient recipient
     * @return true means success otherwise failed
     */
    public boolean removeGroupMembers(long threadId, long grpID, String[] recipient) {
        if (logger.isActivated()) {
            logDebug("handleRemoveChatGroupMember: threadId = " + threadId + "; scGroupId = " + grpID
                    + "; participants.size = " + recipient.length + ";");
        }
        long partpListHandle = SciPartp.lstCreate();

        for (String address : recipient) {
            SciPartp.lstAddPartpNative(partpListHandle, null, address);
        }
        boolean result = false;
        // The result comes from the native removal alone. The list is freed afterwards in either
        // case.
        if (SciIm.imRemoveMemberXNative(grpID, partpListHandle) == 0) {
            result = true;
        }
        SciPartp.lstDeleteNative(partpListHandle);
        return result;
    }

    /**
     * Send composing status.
     *
     * @param recipient recipient
     * @return true means success otherwise failed
     */
    public boolean sendComposingStatus(String recipient) {
        boolean result = false;
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return result;
        }

        if (MessageUtil.isChatbotServiceId(recipient) && !LoginApi.isChatbotSupported()) {
            return result;
        }

        final String number = ImMessageStore.normalizeAddress(recipient);
        if (logger.isActivated()) {
            logDebug("sendComposingStatus  number = " + number);
        }
        // The composing status goes to the normalized number, and only after the empty and chatbot
        // checks pass.
        if (SciIm.imSendCompStatusNative(number) == 0) {
            result = true;
        }
        return result;

    }

    /**
     * Send deliver indicator.
     *
     * @param recipient       the recipient
     * @param globalMsgeId    global message id
     * @param pLocalMessageID the local message id
     * @param convId          conversation id
     * @return true means success otherwise failed
     */
    public boolean sendDeliverIndicator(final String recipient, final String globalMsgeId, String pLocalMessageID, final String convId) {
        boolean result = false;
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return result;
        }

        if (MessageUtil.isChatbotServiceId(recipient) && !LoginApi.isChatbotSupported()) {
            return result;
        }

        final String number = ImMessageStore.normalizeAddress(recipient);
        if (logger.isActivated()) {
            logDebug("handleSendDeliverIndicator: recipient = " + recipient + "; globalMsgId = " + globalMsgeId + " number = "
                    + number);
        }
        // Delivery reports use the normalized number and are skipped for chatbots while chatbot
        // support is off.
        if (SciIm.imDeliverMsgNative(number, globalMsgeId, pLocalMessageID, convId) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Send display indicator.
     *
     * @param msgId         The received message id
     * @param recipient     The string rpreImgcRecipient
     * @param globalMsgeId  The string pcGlobalMsgId
     * @param pPcLocalMsgID The string pcLocalMsgId
     * @param convId        The string pcTid
     * @param contId        The string pcAntribution
     * @param replyToContId The string pcAntributionReplyId
     * @return True if success, False otherwise.
     */
    public boolean sendDisplayIndicator(final long msgId, final String recipient, final String globalMsgeId, String pPcLocalMsgID,
                                        final String convId, final String contId, String replyToContId) {
        boolean result = false;
        if (recipient == null || TextUtils.isEmpty(recipient)) {
            return result;
        }

        if (MessageUtil.isChatbotServiceId(recipient) && !LoginApi.isChatbotSupported()) {
            return result;
        }

        final String number = ImMessageStore.normalizeAddress(recipient);
        if (logger.isActivated()) {
            logDebug("handleSendDisplayIndicator: receivedMsgId = " + msgId + "; recipient = " + recipient + "; globalMsgId = "
                    + globalMsgeId + " number = " + number);
        }
        // Read reports follow the same recipient checks and normalization as delivery reports.
        if (SciIm.imReadMsgNative(number, globalMsgeId, pPcLocalMsgID, convId, contId, replyToContId) == 0) {
            result = true;
        }
        return result;
    }
}
