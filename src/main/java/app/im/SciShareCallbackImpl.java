package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciShare;
import com.hihonor.sci.SciShareCb;

/**
 * File Transfer Feature Event Callback
 */
public final class SciShareCallbackImpl implements SciShareCb.Callback {
    public Logger logger = Logger.getLogger("IM_SciImShareCbImpl");
    /**
     * Stays null until setFeatureListener is called. Until then, every callback logs an error and
     * returns 1 without touching any store.
     */
    public MessageStore featureListener;
    public static SciShareCallbackImpl instance;

    /**
     * get SciShareCallbackImpl instance
     * @return SciShareCallbackImpl
     */
    public synchronized static SciShareCallbackImpl getInstance() {
        // The synchronized method holds the class lock during lazy creation, so concurrent first
        // calls get a single instance.
        if(instance == null) {
            instance = new SciShareCallbackImpl();
        }
        return instance;
    }

    /**
     * Saves the share's icon as a preview image next to the given file path
     * and releases the CMS session.
     * @return the preview image path, or null if there is none
     */
    public static String getPreviewImage(String filePathName, long dwShareIdLow) {
        // Returns null when the icon feature is switched off or the icon could not be saved.
        // Otherwise it returns the preview path, with its suffix matched to the icon's image type.
        boolean havePreviewImage = false;
        if (ImProcessor.isIconSupported()) {
            String previewImage = SysApi.BitmapUtils.createPreviewImagePath(filePathName);
            String suffix = ".jpeg";
            int iconImageType = SciShare.getIconFileImageTypeNative(dwShareIdLow);
            // Native image type 1 selects ".png", type 2 selects ".jpg", and any other value falls
            // back to ".jpeg".
            switch (iconImageType) {
                case 1:
                    suffix = ".png";
                    break;
                case 2:
                    suffix = ".jpg";
                    break;
                default:
                    suffix = ".jpeg";
            }
            // Only the text after the last dot is replaced. For example, "photo.tmp" with image
            // type 1 becomes "photo.png". A path with no dot, or whose only dot is at index 0,
            // keeps its name and does not get the chosen suffix.
            int idx = previewImage.lastIndexOf(".");
            if (idx > 0) {
                previewImage = previewImage.substring(0, idx) + suffix;
            }
            // The native save reports success with 0. Any other result makes the method return
            // null.
            if (0 == SciShare.saveIconFileNative(dwShareIdLow, previewImage)) {
                havePreviewImage = true;
            }
            LogApi.d("IM_SciImShareCbImpl",
                    "getPreviewImage havePreviewImage:" + havePreviewImage + ", IconImageType:" + iconImageType);
            if (havePreviewImage) {
                filePathName = previewImage;
            } else {
                filePathName = null;
            }
        } else {
            filePathName = null;
        }
        // The CMS session is deleted on every path, including when the icon feature is off or
        // saving fails. So the icon must be saved before this call, and the method should run only
        // once per share.
        SciShare.deleteCmsSessNative(dwShareIdLow);
        return filePathName;
    }

    /**
     * Returns -1 when the listener is not set, which is the same value callers treat as record not
     * found.
     */
    public final long findCookieByMsgId(String msgId) {
        if (featureListener == null) {
            logger.error("share feature event listener is NOT ready. Please check.");
            return -1;
        }
        long recordId = featureListener.findRecordIdByFileId(msgId);
        return recordId;
    }

    /**
     * Returns 1 when the listener is not set. Otherwise the row ID is narrowed to int, keeping
     * only its low 32 bits. Callers in this class ignore the result.
     */
    public final int updateMsgId(long recordId, String msgId) {
        if (featureListener == null) {
            logger.error("share feature event listener is NOT ready. Please check.");
            return 1;
        }
        long rowId = featureListener.findRowId(recordId, msgId);
        return (int)rowId;
    }

    /**
     * set listener
     * @param listener MessageStore
     */
    public void setFeatureListener(MessageStore listener) {
        featureListener = listener;
    }

    /**
     * Indicates the receiver accepted the share.
     * @param dwShareIdLow share ID
     * @param dwCookie message recordId
     * @param pcGlobalMsgId global message ID
     * @param pcGlobalTransId global transfer ID
     * @return 0 on success, 1 otherwise; an unknown record ID is looked up by the global message ID
     */
    @Override
    public int sciShareCbSetAccepted(long dwShareIdLow, long dwCookie, String pcGlobalMsgId, String pcGlobalTransId) {
        logger.debug("sciShareCbSetAccepted dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow
                 + ",pcGlobalTransId=" + pcGlobalTransId + ",pcGlobalMsgId:" + pcGlobalMsgId);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        long tmpCookie = dwCookie;
        // Both values mean the record is unknown. 0xFFFFFFFFL is 4294967295, which is -1 read as
        // an unsigned 32-bit number, so either form sends the call to the lookup by global message
        // ID.
        if (tmpCookie == -1 || tmpCookie == 0xFFFFFFFFl) {
            // Without a global message ID there is nothing to look the record up by, so the accept
            // is refused.
            if (pcGlobalMsgId == null || pcGlobalMsgId.equals("")) {
                return 1;
            }
            tmpCookie = findCookieByMsgId(pcGlobalMsgId);
        }
        // Covers both a lookup that found nothing and an unset listener inside findCookieByMsgId,
        // since both yield -1.
        if (tmpCookie == -1) {
            return 1;
        }
        // The cookie is known to be valid here, so this branch depends only on the global message
        // ID being non-empty. When a valid cookie arrives without a message ID, neither the
        // message ID nor the transfer ID is stored, and only deleteMessage runs.
        if (tmpCookie != -1 && (pcGlobalMsgId != null && !pcGlobalMsgId.equals(""))) {
            if (!TextUtils.isEmpty(pcGlobalMsgId)) {
                updateMsgId(tmpCookie, pcGlobalMsgId);
            }
            if (!TextUtils.isEmpty(pcGlobalTransId)) {
                featureListener.hasFileTransfer(tmpCookie, pcGlobalTransId);
            }
        }
        // Runs with the resolved cookie, so a sentinel cookie that was looked up by message ID
        // reaches the listener as a real record ID.
        featureListener.deleteMessage(tmpCookie, dwShareIdLow);
        return 0;
    }

    /**
     * Indicates the receiving of the share has been canceled by the sender.
     * @param dwShareIdLow the share ID
     * @param dwCookie the message record ID.
     * @param pcGlobalTransId not used
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvCanceled(long dwShareIdLow, long dwCookie, String pcGlobalTransId) {
        logger.debug("sciShareCbSetSendCanceled dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }

        // Only -1 is rejected here. 0xFFFFFFFF is passed to the listener unchanged.
        if (dwCookie == -1) {
            return 1;
        }
        featureListener.updateRecordId(dwCookie, dwShareIdLow);
        return 0;
    }

    /**
     * Indicates the receiving of the share has failed.
     *
     * @param dwShareIdLow
     *            Share ID
     * @param dwCookie
     *            Message record ID.
     * @param dwStateCode
     *            Error description code
     * @param iErrorType
     *            Error type
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvFailed(long dwShareIdLow, long dwCookie, long dwStateCode, int iErrorType) {
        logger.debug("sciShareCbSetRecvFailed dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow + ", dwStateCode=" + dwStateCode);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }

        // No cookie check is made on this path, so -1 reaches the listener. The upload-only flag
        // is always false for receive failures.
        featureListener.updateValidity(dwCookie, dwShareIdLow, dwStateCode, iErrorType,false);
        return 0;
    }

    /**
     * Indicates an inbound file transfer is notified but not initiated by local user.
     * @param peerDispDisplayName Conversation peer name to be displayed
     * @param dwShareIdLow Share Id
     * @param pcPeerDispName sender's remote party name to be displayed
     * @param pcUri Sender URI
     * @param pcFileInfo FileInfo description
     * @param pcFileName File name
     * @param dwFileSize File size
     * @param pcGlobalMsgId Global message ID
     * @param pcGlobalMsgTime Original send/receive time, specified only when a message is not sent by the
     *                        local user but actually by members of the group.
     * @param pcGlobalTransId Global transfer ID
     * @param dwTimeLen Media time length
     * @param dwShareType Share type
     * @param pcFileDownloadUrl FileDownloadUrl
     * @param dwFileValidity File validity period
     * @param iTransferType Transfer type
     * @param pcConvId  PagerModefile pcConvId
     * @param pcContId PagerModefile pcContId
     * @param pcReplyToContId PagerModefile pcReplyToContId
     * @param iNotificationDisposition 		Notification type when displayed or undisplayed
     * @param pcFileId 		File id
     * @param serviceKind 			Rcs service kind
     * @param iEnrichType enrich type
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvFile(String peerDispDisplayName, long dwShareIdLow, String pcPeerDispName,
                                     String pcUri, String pcFileInfo, String pcFileName, long dwFileSize,
                                     String pcGlobalMsgId, String pcGlobalMsgTime,
                                     String pcGlobalTransId, long dwTimeLen, long dwShareType,
                                     String pcFileDownloadUrl, long dwFileValidity, int iTransferType,
                                     String pcConvId, String pcContId, String pcReplyToContId, int iNotificationDisposition,
                                     String pcFileId, int serviceKind, int iEnrichType ) {

        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // The preview is taken before the conversation check, so the CMS session is released even
        // when this call later returns 1 for a bad thread ID.
        String previewImagePath = getPreviewImage(pcFileName, dwShareIdLow);
        boolean bNeedDisp = MessageUtil.hasDisplayNotificationType(iNotificationDisposition);
            logger.debug("sciShareCbSetRecvFile"
                + " pcPeerDispName = "
                + "******"
                + ", dwShareId = "
                + dwShareIdLow
                + ", pcUri = "
                + pcUri
                + ", pcFileName = "
                + pcFileName
                + ", pcGlobalMsgId = "
                + pcGlobalMsgId
                + ",pcGlobalTransId = "
                + pcGlobalTransId
                + ", pcGlobalMsgTime = "
                + pcGlobalMsgTime
                + ", previewImage = "
                + previewImagePath
                + ", dwShareType = "
                + dwShareType
                + ", pcFileDownloadUrl = "
                + pcFileDownloadUrl
                + ", dwFileValidity = "
                + dwFileValidity
                + ", iTransferType = "
                + iTransferType
                + ", convId = "
                + pcConvId
                + ", contId = "
                + pcContId
                + ", replyToContId = "
                + pcReplyToContId
                + ", bNeedDisp = "
                + bNeedDisp
                + ", pcFileId = "
                + pcFileId
                + ", iServiceKind = "
                + serviceKind
                + ", dwTimeLen = "
                + dwTimeLen
                + ", iEnrichType="
                + iEnrichType);
        // The conversation row is touched only when the peer supplied a conversation ID. A thread
        // ID of 0 or below stops the callback with 1 before any listener hears about the file.
        if(!TextUtils.isEmpty(pcConvId)){
            String uri = MessageUtil.getUriUserPart(pcUri);
            long threadId =ImMessageStore.getInstance().getOrCreateThreadId(uri);
            if(threadId<=0){
                logger.debug("sciShareCbSetRecvFile"
                        + " exception thread_id:"
                        + threadId);
                return 1;
            }
            boolean existConv = ImMessageStore.getInstance().canDeleteMessage(threadId, false);
            logger.debug("sciShareCbSetRecvFile"
                    + " from db thread_id:"
                    + threadId
                    + " existConv = "
                    + existConv);
            // A missing conversation is created with the current time. An existing one has its
            // conversation ID replaced by the one from this share.
            if(!existConv){
                ImMessageStore.getInstance().addSingleChatConversation(threadId, pcConvId, uri, null, System.currentTimeMillis(), 0, null, null);
            }else{
                ImMessageStore.getInstance().updateSingleChatConversationId(threadId, pcConvId);
            }
        }
        // Dispatch by type applies only when iEnrichType is 0: share type 0 is an image, 6 a
        // video, 2 a voice message, and 7 goes to onRecvType7File. Any other share type, or any
        // nonzero enrich type, goes to onRecvFile. Only onRecvFile receives the disposition, file
        // ID and enrich type.
        if ((dwShareType == 0l) && (iEnrichType == 0)) {
            // The long size is narrowed to int, so sizes above 2147483647 wrap around. For
            // example, 3000000000 arrives as -1294967296.
            featureListener.onRecvImage(dwShareIdLow, pcUri, pcPeerDispName, pcFileName, (int) dwFileSize,
                    pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImagePath, pcFileDownloadUrl, dwFileValidity, iTransferType,pcContId,pcReplyToContId, bNeedDisp, serviceKind);
        } else if ((dwShareType == 6l) && (iEnrichType == 0)){
            featureListener.onRecvVideo(dwShareIdLow, pcUri, pcPeerDispName, pcFileName, (int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, dwTimeLen, previewImagePath, pcFileDownloadUrl, dwFileValidity, iTransferType, pcContId,pcReplyToContId, bNeedDisp, serviceKind);
        } else if (dwShareType == 2l && (iEnrichType == 0)) {
            // Voice messages get no preview path, even though getPreviewImage has already run and
            // released the CMS session for this share.
            featureListener.onRecvPtt(dwShareIdLow, pcUri, pcPeerDispName, pcFileName, (int) dwFileSize, dwTimeLen,
                    pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, pcFileDownloadUrl, dwFileValidity, iTransferType, pcContId,pcReplyToContId, bNeedDisp, serviceKind);
        } else if ((dwShareType == 7l) && (iEnrichType == 0)){
            featureListener.onRecvType7File(dwShareIdLow, pcUri, pcPeerDispName, pcFileName, (int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImagePath, pcFileDownloadUrl, dwFileValidity, 
                    iTransferType, pcContId,pcReplyToContId, bNeedDisp, serviceKind);
        } else {
            featureListener.onRecvFile(dwShareIdLow, pcUri, pcPeerDispName, pcFileName, (int) dwFileSize, pcGlobalMsgId, pcGlobalMsgTime, 
                    pcGlobalTransId, previewImagePath, pcFileDownloadUrl, dwFileValidity, iTransferType, pcContId,
                    pcReplyToContId, iNotificationDisposition, pcFileId, serviceKind, dwTimeLen, iEnrichType);
        }
        return 0;
    }

    /**
     * Indicates an inbound image transfer is notified but not initiated by local user (with uri).
     *
     * @param dwShareIdLow Share ID
     * @param pcPeerDispName Remote party name to be displayed
     * @param pcUri Sender URI
     * @param pcFileInfo FileInfo description
     * @param pcImageName File name
     * @param dwImageSize Image size
     * @param pcGlobalMsgId Global message ID
     * @param pcGlobalMsgTime  Original send/receive time, specified only when a message is not sent by the
                               local user but actually by members of the group.
     * @param pcGlobalTransId Global transfer ID
     * @param pcConvId PagerMode file pcConvId
     * @param pcContId PagerMode file pcContId
     * @param pcReplyToContId PagerMode file pcReplyToContId
     * @param bNeedDisp Whether need send Disp after get file
     * @param iServiceKind Rcs service kind
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvImage(long dwShareIdLow, String pcPeerDispName, String pcUri,
                                      String pcFileInfo, String pcImageName, long dwImageSize,
                                      String pcGlobalMsgId, String pcGlobalMsgTime, String pcGlobalTransId,
                                      String pcConvId, String pcContId, String pcReplyToContId, boolean bNeedDisp, int iServiceKind) {
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // Taken before the conversation check, so the CMS session is released even when a bad
        // thread ID ends the call with 1.
        String previewImagePath = getPreviewImage(pcImageName, dwShareIdLow);

        if(!TextUtils.isEmpty(pcConvId)){
            String uri = MessageUtil.getUriUserPart(pcUri);
            long threadId =ImMessageStore.getInstance().getOrCreateThreadId(uri);
            if(threadId<=0){
                logger.debug("sciShareCbSetRecvImage"
                        + " exception thread_id:"
                        + threadId);
                return 1;
            }
            boolean existConv = ImMessageStore.getInstance().canDeleteMessage(threadId, false);
            logger.debug("sciShareCbSetRecvImage"
                    + " from db thread_id:"
                    + threadId
                    + " existConv = "
                    + existConv);
            if(!existConv){
                ImMessageStore.getInstance().addSingleChatConversation(threadId, pcConvId, uri, null, System.currentTimeMillis(), 0, null, null);
            }else{
                ImMessageStore.getInstance().updateSingleChatConversationId(threadId, pcConvId);
            }
        }
        logger.debug("sciShareCbSetRecvImage() pcPeerDispName:"
                + "******"
                + ",dwShareId:"
                + dwShareIdLow
                + ",pcUri: "
                + pcUri
                + ",pcImageName:"
                + pcImageName
                + " pcGlobalMsgId:"
                + pcGlobalMsgId
                + " pcGlobalTransId= "
                + pcGlobalTransId
                + " pcGlobalMsgTime = "
                + pcGlobalMsgTime
                + ",previewImage:"
                + previewImagePath
                + " pcConvId = "
                + pcConvId
                + " pcContId = "
                + pcContId
                + " iServiceKind = "
                + iServiceKind);
        // This path carries no download URL, validity or transfer type, so null, 0 and 0 are
        // passed in their place.
        featureListener.onRecvImage(dwShareIdLow, pcUri, pcPeerDispName,
                pcImageName, (int) dwImageSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, previewImagePath, null,
                0l, 0, pcContId,pcReplyToContId, bNeedDisp, iServiceKind);
        return 0;
    }

    /**
     * Indicates the receiving of the share has completed successfully.
     * @param dwShareIdLow the share ID
     * @param dwCookie  the message record ID.
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvOk(long dwShareIdLow, long dwCookie) {
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        logger.debug("sciShareCbSetRecvOk dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow);
        logger.debug("sa_shareReceiveShareOK::shareId = " + dwShareIdLow + " msgId = " + dwCookie);
        // Receive completion passes a null transfer ID and fallback type 0. sciShareCbSetSendOk
        // calls the same listener method with values it received.
        featureListener.onShareComplete(dwCookie, dwShareIdLow, null, 0);
        return 0;
    }

    /**
     * Indicates an inbound audio message is notified but not initiated by local user (with uri).
     * @param dwShareIdLow Share Id
     * @param pcPeerDispName Remote party name to be displayed
     * @param pcUri Sender URI
     * @param pcFileInfo FileInfo description
     * @param pcImageName File name
     * @param dwImageSize Image size
     * @param dwDuration Duration
     * @param pcGlobalMsgId Global message ID
     * @param pcGlobalMsgTime Original send/receive time, specified only when a message is not sent by the
                              local user but actually by members of the group.
     * @param pcGlobalTransId Global transfer ID
     * @param pcConvId PagerMode file pcConvId
     * @param pcContId PagerMode file pcContId
     * @param pcReplyToContId PagerMode file pcReplyToContId
     * @param needDisposition Whether need send Disp after get file
     * @param iServiceKind Rcs service kind
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvPtt(long dwShareIdLow, String pcPeerDispName, String pcUri,
                                    String pcFileInfo, String pcImageName, long dwImageSize, long dwDuration,
                                    String pcGlobalMsgId, String pcGlobalMsgTime, String pcGlobalTransId,
                                    String pcConvId, String pcContId,String pcReplyToContId, boolean needDisposition, int iServiceKind) {
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        logger.debug("sciShareCbSetRecvPtt"
                + " pcPeerDispName = "
                + "******"
                +",dwShareId = "
                + dwShareIdLow
                +",pcUri = "
                + pcImageName
                +",pcImageName = "
                + pcImageName
                + " pcGlobalMsgId = "
                + pcGlobalMsgId
                + " pcGlobalTransId= "
                + pcGlobalTransId
                + " pcGlobalMsgTime = "
                + pcGlobalMsgTime
                + " pcConvId = "
                + pcConvId
                + " pcContId = "
                + pcContId
                + " iServiceKind = "
                + iServiceKind);
        // Unlike the image and video callbacks, this one never calls getPreviewImage. It neither
        // saves an icon nor deletes the CMS session.
        if(!TextUtils.isEmpty(pcConvId)){
            String uri = MessageUtil.getUriUserPart(pcUri);
            long threadId =ImMessageStore.getInstance().getOrCreateThreadId(uri);
            if(threadId<=0){
                logger.debug("sciShareCbSetRecvPtt"
                        + " exception thread_id:"
                        + threadId);
                return 1;
            }
            boolean existConv = ImMessageStore.getInstance().canDeleteMessage(threadId, false);
            logger.debug("sciShareCbSetRecvPtt"
                    + " from db thread_id:"
                    + threadId
                    + " existConv = "
                    + existConv);
            if(!existConv){
                ImMessageStore.getInstance().addSingleChatConversation(threadId, pcConvId, uri, null, System.currentTimeMillis(), 0, null, null);
            }else{
                ImMessageStore.getInstance().updateSingleChatConversationId(threadId, pcConvId);
            }
        }
        // Both the size and the duration are narrowed from long to int.
        featureListener.onRecvPtt(dwShareIdLow, pcUri, pcPeerDispName,
                pcImageName, (int) dwImageSize, (int) dwDuration, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, null,
                0l, 0, pcContId,pcReplyToContId,needDisposition, iServiceKind);
        return 0;
    }

    /**
     * Indicates an inbound video message is notified but not initiated by local user (with uri).
     * @param dwShareIdLow Share ID
     * @param pcPeerDispName Remote party name to be displayed
     * @param pcUri Sender URI
     * @param pcFileInfo FileInfo description
     * @param pcImageName File name
     * @param dwImageSize Image size
     * @param dwDuration  Duration
     * @param pcGlobalMsgId Global message ID
     * @param pcGlobalMsgTime  Original send/receive time, specified only when a message is not sent by the
                               local user but actually by members of the group.
     * @param pcGlobalTransId Global transfer ID
     * @param pcConvId PagerMode file pcConvId
     * @param pcContId PagerMode file pcContId
     * @param pcReplyToContId PagerMode file pcReplyToContId
     * @param needDisposition Whether need send Disp after get file
     * @param iServiceKind Rcs service kind
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecvVideo(long dwShareIdLow, String pcPeerDispName, String pcUri,
                                      String pcFileInfo, String pcImageName, long dwImageSize, long dwDuration,
                                      String pcGlobalMsgId, String pcGlobalMsgTime, String pcGlobalTransId,
                                      String pcConvId, String pcContId, String pcReplyToContId, boolean needDisposition, int iServiceKind) {

        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // Taken before the conversation check, so the CMS session is released even when a bad
        // thread ID ends the call with 1.
        String previewImagePath = getPreviewImage(pcImageName, dwShareIdLow);
        if(!TextUtils.isEmpty(pcConvId)){
            String uri = MessageUtil.getUriUserPart(pcUri);
            long threadId =ImMessageStore.getInstance().getOrCreateThreadId(uri);
            if(threadId<=0){
                logger.debug("sciShareCbSetRecvVideo"
                        + " exception thread_id:"
                        + threadId);
                return 1;
            }
            boolean existConv = ImMessageStore.getInstance().canDeleteMessage(threadId, false);

            logger.debug("sciShareCbSetRecvVideo"
                    + " from db thread_id:"
                    + threadId
                    + " existConv = "
                    + existConv);
            if(!existConv){
                ImMessageStore.getInstance().addSingleChatConversation(threadId, pcConvId, uri, null, System.currentTimeMillis(), 0, null, null);
            }else{
                ImMessageStore.getInstance().updateSingleChatConversationId(threadId, pcConvId);
            }
        }
        logger.debug("sciShareCbSetRecvVideo"
                + " pcPeerDispName = "
                + "******"
                + ",dwShareId = "
                + dwShareIdLow
                +",pcUri = "
                + pcUri
                +",pcImageName = "
                + pcImageName
                + " pcGlobalMsgId = "
                + pcGlobalMsgId
                + " pcGlobalTransId= "
                + pcGlobalTransId
                + " pcGlobalMsgTime = "
                + pcGlobalMsgTime
                + ",previewImage:"
                + previewImagePath
                + ",iServiceKind:"
                + iServiceKind);
        featureListener.onRecvVideo(dwShareIdLow, pcUri, pcPeerDispName,
                pcImageName, (int) dwImageSize, pcGlobalMsgId, pcGlobalMsgTime, pcGlobalTransId, dwDuration,
                previewImagePath, null, 0l, 0, pcContId, pcReplyToContId, needDisposition, iServiceKind);

        return 0;
    }

    /**
     * The session is in the state of receiving share
     * @param dwShareIdLow Share ID
     * @param dwCookie Message record ID.
     * @param iCmd Indicate the content sending mode.
     * @param iRatio Indicate ratio of sending completion.
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRecving(long dwShareIdLow, long dwCookie, long iCmd, long iRatio) {
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        logger.debug("sciShareCbSetRecving dwCookie = " + dwCookie);

        // Unlike sciShareCbSetSending, no -1 cookie check is made here. The command and ratio are
        // narrowed to int.
        featureListener.onShareProgress(dwCookie, dwShareIdLow, (int)iCmd, (int)iRatio);
        return 0;
    }

    /**
     * Indicates the receiver rejected the share.
     * @param dwShareIdLow  the share ID
     * @param dwCookie the message record ID.
     * @param stateCode Error description code
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetRejected(long dwShareIdLow, long dwCookie, long stateCode) {
        logger.debug("sciShareCbSetRejected dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow + ", dwStateCode = " + stateCode);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // A -1 cookie has no record to mark as rejected, so the call returns 1.
        if (dwCookie == -1) {
            return 1;
        }
        featureListener.onShareRejected(dwCookie, dwShareIdLow, stateCode);
        return 0;
    }

    /**
     * Indicates the sending of the share has been canceled by the local user successfully.
     * @param dwShareIdLow the share ID
     * @param dwCookie  the message record ID.
     * @param pcGlobalMsgId  global message ID
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetSendCanceled(long dwShareIdLow, long dwCookie, String pcGlobalMsgId) {
        logger.debug("sciShareCbSetSendCanceled dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // No cookie check is made here, so any dwCookie, including -1, reaches the listener.
        // pcGlobalMsgId is not used.
        featureListener.updateRecordId(dwCookie, dwShareIdLow);
        return 0;
    }

    /**
     * Indicates the sending of the share has failed.
     * @param shareSendStateInfo the bean of share send state info
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetSendFailed(SciShareCb.ShareSendStateInfo shareSendStateInfo) {
        // shareSendStateInfo is dereferenced before any check, so a null argument throws here
        // instead of returning 1.
        logger.debug("sciShareCbSetSendFailed"
                + " cookie["+shareSendStateInfo.mCookie+"]"
                + " shareId["+shareSendStateInfo.mShareId+"]"
                + " stateCode["+shareSendStateInfo.mStateCode+"]"
                + " iErrorType["+shareSendStateInfo.mErrorType+"]"
                + " sendState["+shareSendStateInfo.mSendState+"]"
                + " uploadOnly["+shareSendStateInfo.mIsUploadOnly+"]");
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // A -1 cookie is refused before either the delete or the validity update runs.
        if (shareSendStateInfo.mCookie == -1) {
            return 1;
        }
        // Send state 6 with state code 403 and a non-empty service ID removes the entry by file ID
        // instead of recording the failure. Every other failure updates validity and passes the
        // upload-only flag through.
        if (shareSendStateInfo.mSendState == 6 &&
                shareSendStateInfo.mStateCode == 403 && !TextUtils.isEmpty(shareSendStateInfo.mServiceId)) {
            featureListener.deleteByFileId(shareSendStateInfo.mShareId, shareSendStateInfo.mServiceId);
        } else {
            featureListener.updateValidity(shareSendStateInfo.mCookie, shareSendStateInfo.mShareId,
                    shareSendStateInfo.mStateCode, shareSendStateInfo.mErrorType, shareSendStateInfo.mIsUploadOnly);
        }
        return 0;
    }

    /**
     * Indicates the sending of the share has completed successfully.
     * @param dwShareIdLow  the share ID
     * @param dwCookie  the message record ID.
     * @param pcGlobalTransId global transfer ID
     * @param pcGlobalMsgId global message ID
     * @param iFallbackType  normal = 0 ,  fallback =1
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetSendOk(long dwShareIdLow, long dwCookie, String pcGlobalTransId, String pcGlobalMsgId, int iFallbackType) {
        logger.debug("sciShareCbSetSendOk dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow 
                 + ", pcGlobalMsgId=" + pcGlobalMsgId + ", fallbackType=" + iFallbackType);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // -1 is rejected outright, while 0xFFFFFFFF is handled below by a lookup on the message
        // ID.
        if (dwCookie == -1) {
            return 1;
        }
        long tmpCookie = dwCookie;
        if (pcGlobalMsgId != null && !pcGlobalMsgId.equals("")) {
            // Only the unsigned form 0xFFFFFFFF is looked up by global message ID here, because a
            // plain -1 was already rejected above. The looked-up value is used for the message ID
            // update and, when found, completion below is reported under it.
            if (tmpCookie != 0xFFFFFFFFl) {
                tmpCookie = dwCookie;
            } else {
                tmpCookie = findCookieByMsgId(pcGlobalMsgId);
            }
            if (tmpCookie != -1) {
                logger.debug("sa_shareSendOK::pcGlobalMsgId = " + pcGlobalMsgId + " msgId = " + tmpCookie);
                if (!TextUtils.isEmpty(pcGlobalMsgId)) {
                    updateMsgId(tmpCookie, pcGlobalMsgId);
                }
            }
        }
        logger.debug("sa_shareSendOK::shareId = " + dwShareIdLow + " msgId = " + dwCookie);
        featureListener.onShareComplete(tmpCookie != -1 ? tmpCookie : dwCookie, dwShareIdLow, pcGlobalTransId, iFallbackType);
        return 0;
    }

    /**
     * The session is sending the status of the share.
     * @param dwShareIdLow share ID
     * @param dwCookie  the message record ID.
     * @param dwCmd  sending ID
     * @param dwRatio sending ratio
     * @return 0 on success, 1 otherwise
     */
    @Override
    public int sciShareCbSetSending(long dwShareIdLow, long dwCookie, long dwCmd, long dwRatio) {
        logger.debug("sciShareCbSetSending dwCookie = " + dwCookie + ", dwShareId=" + dwShareIdLow);
        if (featureListener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            return 1;
        }
        // A -1 cookie has no record to attach progress to, so the update is dropped with 1.
        if (dwCookie == -1) {
            return 1;
        }
        featureListener.onShareProgress(dwCookie, dwShareIdLow, (int)dwCmd, (int)dwRatio);
        return 0;
    }
}
