/*
 * Receives incoming group shares of files, images, voice clips and videos from the native layer
 * and stores each one through a MessageStore listener. Every handler follows the same order: check
 * the listener, derive a preview name with SciShareCallbackImpl.getPreviewImage where the type has
 * one, log the fields with the sender's display name masked, call one insert method, then release
 * the native participant list named by its list id. Each return path frees that list once. This
 * includes the early return when no listener is set, which reports 1 instead of 0. The shared
 * instance comes from getInstance and needs setListener before callbacks arrive.
 */
package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciPartp;
import com.hihonor.sci.SciShareCb;

public final class GroupFileShareReceiver implements SciShareCb.GrpShareCallback {
    public static GroupFileShareReceiver instance;

    public Logger logger = Logger.getLogger(GroupFileShareReceiver.class.getName());

    /**
     * Null until setListener runs; every handler checks it first.
     */
    public MessageStore listener;

    public static synchronized GroupFileShareReceiver getInstance() {
        if (instance == null) {
            instance = new GroupFileShareReceiver();
        }
        return instance;
    }

    public void setListener(MessageStore imChatFeatureListener) {
        this.listener = imChatFeatureListener;
    }

    @Override
    public int sciShareCbSetRecvGrpFile(long allTypeFileShareIdRaw, String pcPeerDispNameRaw,
            String pcUriRaw, String userTelephoneCmRaw, String pcFileNameRaw,
            long fileSizeRaw, String fileExtRaw, String fileTypeRaw, String pcGlobalTransIdRaw,
            String pcGlobalGrpId, String userNumberCm, String userNumberNgm,
            long dwPartpLstIdRaw, long dwTimeLenRaw, long shareType, String pcIconInfoStrRaw,
            long iconTimeStampRaw, int msgSubTypeRaw, String pcPeerIconRaw, String pcPeerIconStr,
            String pcIconUrl, String pcIconInfo) {
        if (listener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            // The participant list is released even when nothing is stored.
            SciPartp.lstDeleteNative(dwPartpLstIdRaw);
            return 1;
        }

        String previewImage = SciShareCallbackImpl.getPreviewImage(pcFileNameRaw, allTypeFileShareIdRaw);
        logger.debug("sciShareCbSetRecvGrpFile pcPeerDispName = ******"
                + ",dwShareId = " + allTypeFileShareIdRaw + ",pcUri = " + pcUriRaw + ",pcFileName = "
                + pcFileNameRaw + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= "
                + pcGlobalTransIdRaw + " dwPartpLstId = " + dwPartpLstIdRaw + ",previewImage:"
                + previewImage + " contId = "+pcPeerIconStr);
        // An empty preview becomes null, so the store receives null rather than an empty string
        // when there is no preview.
        if (TextUtils.isEmpty(previewImage)) {
            previewImage = null;
        }
        // shareType picks the insert: 0 goes to insertSharedRecord, 6 to insertChatMessage, 2 to
        // insertMessageRecord, 7 to insertMessage, and any other value to insertExtendedRecord.
        // The image, voice and video handlers below use the methods for 0, 2 and 6 respectively.
        if (shareType == 0) {
            listener.insertSharedRecord(allTypeFileShareIdRaw, pcGlobalGrpId, userNumberCm,
                    userNumberNgm, pcPeerDispNameRaw, userTelephoneCmRaw, pcFileNameRaw, fileSizeRaw, fileExtRaw,
                    fileTypeRaw, pcGlobalTransIdRaw, dwPartpLstIdRaw, previewImage, pcIconInfoStrRaw, iconTimeStampRaw, msgSubTypeRaw, pcPeerIconRaw, pcPeerIconStr, pcIconUrl, pcIconInfo);
        }else if (shareType == 6) {
            // Types 6 and 2 also pass the duration dwTimeLenRaw, placed right after the file size.
            listener.insertChatMessage(allTypeFileShareIdRaw, pcGlobalGrpId, userNumberCm,
                    userNumberNgm, pcPeerDispNameRaw, userTelephoneCmRaw, pcFileNameRaw, fileSizeRaw,dwTimeLenRaw, fileExtRaw,
                    fileTypeRaw, pcGlobalTransIdRaw, dwPartpLstIdRaw, previewImage, pcIconInfoStrRaw, iconTimeStampRaw, msgSubTypeRaw, pcPeerIconRaw, pcPeerIconStr, pcIconUrl, pcIconInfo);
        }else if(shareType == 2){
            // Types 2 and 7 pass no preview; their argument lists go straight from the participant
            // list id to the icon info.
            listener.insertMessageRecord(allTypeFileShareIdRaw, pcGlobalGrpId, userNumberCm,
                    userNumberNgm, pcPeerDispNameRaw, userTelephoneCmRaw, pcFileNameRaw, fileSizeRaw,dwTimeLenRaw, fileExtRaw,
                    fileTypeRaw, pcGlobalTransIdRaw, dwPartpLstIdRaw, pcIconInfoStrRaw, iconTimeStampRaw, msgSubTypeRaw, pcPeerIconRaw, pcPeerIconStr, pcIconUrl, pcIconInfo);
        }else if(shareType == 7){
            listener.insertMessage(allTypeFileShareIdRaw, pcGlobalGrpId, userNumberCm,
                    userNumberNgm, pcPeerDispNameRaw, userTelephoneCmRaw, pcFileNameRaw, fileSizeRaw, fileExtRaw,
                    fileTypeRaw, pcGlobalTransIdRaw, dwPartpLstIdRaw, pcIconInfoStrRaw, iconTimeStampRaw, msgSubTypeRaw, pcPeerIconRaw, pcPeerIconStr, pcIconUrl, pcIconInfo);
        }else{
            // The fallback passes the preview too and puts the duration last.
            listener.insertExtendedRecord(allTypeFileShareIdRaw, pcGlobalGrpId, userNumberCm,
                    userNumberNgm, pcPeerDispNameRaw, userTelephoneCmRaw, pcFileNameRaw, fileSizeRaw, fileExtRaw,
                    fileTypeRaw, pcGlobalTransIdRaw, dwPartpLstIdRaw,previewImage, pcIconInfoStrRaw, iconTimeStampRaw, msgSubTypeRaw, pcPeerIconRaw,pcPeerIconStr, pcIconUrl, pcIconInfo, dwTimeLenRaw);
        }
        // Releases the native participant list only after the insert that was given its id has
        // been called. The early return above releases it itself.
        SciPartp.lstDeleteNative(dwPartpLstIdRaw);
        return 0;
    }

    @Override
    public int sciShareCbSetRecvGrpImage(long dwShareId, String pcPeerDispName, String pcUri,
            String userTelephoneInfo, String pcImageName, long imageSize, String pcImageExt,
            String friendName, String pcGlobalTransId, String pcGlobalGrpId, String member,
            String description, long dwPartpLstId, String pcPeerIcon, String friendIcon, String iconUrl,
            String icon_info) {
        if (listener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            SciPartp.lstDeleteNative(dwPartpLstId);
            return 1;
        }
        String previewImage = SciShareCallbackImpl.getPreviewImage(pcImageName, dwShareId);
        logger.debug("sciShareCbSetRecvGrpImage pcPeerDispName = ******"
                + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcImageName = " + pcImageName
                + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= " + pcGlobalTransId
                + " dwPartpLstId = " + dwPartpLstId + ",previewImage:" + previewImage);
        // The two branches differ only in the preview argument: null when getPreviewImage returned
        // an empty value, otherwise the preview name. Icon info, icon time stamp and sub type are
        // fixed to null, 0 and 0.
        if(TextUtils.isEmpty(previewImage)){
            // Arguments go by position, so member, description and friendName fill the slots that
            // the file handler fills with userNumberCm, userNumberNgm and fileTypeRaw.
            listener.insertSharedRecord(dwShareId, pcGlobalGrpId, member,
                    description, pcPeerDispName, userTelephoneInfo, pcImageName, imageSize, pcImageExt,
                    friendName, pcGlobalTransId, dwPartpLstId, null, null, 0L, 0, pcPeerIcon, friendIcon, iconUrl, icon_info);
        }else{
            listener.insertSharedRecord(dwShareId, pcGlobalGrpId, member,
                    description, pcPeerDispName, userTelephoneInfo, pcImageName, imageSize, pcImageExt,
                    friendName, pcGlobalTransId, dwPartpLstId, previewImage, null, 0L, 0, pcPeerIcon, friendIcon, iconUrl, icon_info);
        }
        SciPartp.lstDeleteNative(dwPartpLstId);
        return 0;
    }

    @Override
    public int sciShareCbSetRecvGrpPtt(long dwShareId, String pcPeerDispName, String pcUri,
            String userTelephoneInfo, String pcPttFileName, long pttFileSize, long dwTimeLen,
            String pcPttExt, String friendName, String pcGlobalTransId, String pcGlobalGrpId,
            String member, String description, long dwPartpLstId, String pcPeerIcon, String friendIcon,
            String iconUrl, String icon_info) {
        if (listener == null) {
            logger.error("File Transfer Feature Listener is NOT ready. Please check.");
            SciPartp.lstDeleteNative(dwPartpLstId);
            return 1;
        }
        logger.debug("sciShareCbSetRecvGrpPtt pcPeerDispName = ******"
                + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcPttFileName = "
                + pcPttFileName + " dwTimeLen = " + dwTimeLen + " pcGlobalGrpId = " + pcGlobalGrpId
                + " pcGlobalTransId= " + pcGlobalTransId + " dwPartpLstId = " + dwPartpLstId);

        // No preview is derived for voice clips: insertMessageRecord has no preview slot, and the
        // duration follows the size.
        listener.insertMessageRecord(dwShareId, pcGlobalGrpId, member,
                description, pcPeerDispName, userTelephoneInfo, pcPttFileName, pttFileSize, dwTimeLen, pcPttExt,
                friendName, pcGlobalTransId, dwPartpLstId, null, 0L, 0, pcPeerIcon, friendIcon, iconUrl, icon_info);
        SciPartp.lstDeleteNative(dwPartpLstId);
        return 0;
    }

    @Override
    public int sciShareCbSetRecvGrpVideo(long dwShareId, String pcPeerDispName, String pcUri,
                                        String userTelephoneInfo, String pcVideoName, long videoSize, long dwTimeLen,
                                        String pcVideoExt, String friendName, String pcGlobalTransId, String pcGlobalGrpId,
                                        String member, String description, long dwPartpLstId, String pcPeerIcon,
                                        String friendIcon, String iconUrl, String icon_info){
        if(listener == null){
            logger.error("sciShareCbSetRecvGrpVideo File Transfer Feature Listener is NOT ready. Please check.");
            SciPartp.lstDeleteNative(dwPartpLstId);
            return 1;
        }
        // The preview goes to the store as returned, without the empty-to-null step used in the
        // file and image handlers.
        String previewImage = SciShareCallbackImpl.getPreviewImage(pcVideoName, dwShareId);
        logger.debug("sciShareCbSetRecvGrpVideo pcPeerDispName = ******"
                + ",dwShareId = " + dwShareId + ",pcUri = " + pcUri + ",pcFileName = " + pcVideoName
                + " pcGlobalGrpId = " + pcGlobalGrpId + " pcGlobalTransId= " + pcGlobalTransId
                + " dwPartpLstId = " + dwPartpLstId + ",previewImage:" + previewImage + ",dwTimeLen:" + dwTimeLen);
        listener.insertChatMessage(dwShareId, pcGlobalGrpId, member,
                description, pcPeerDispName, userTelephoneInfo, pcVideoName, videoSize,dwTimeLen, pcVideoExt,
                friendName, pcGlobalTransId, dwPartpLstId, previewImage, null, 0L, 0, pcPeerIcon, friendIcon, iconUrl, icon_info);
        SciPartp.lstDeleteNative(dwPartpLstId);
        return 0;
    }
}
