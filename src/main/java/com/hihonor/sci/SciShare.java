/*
 * Wraps native sharing functions in static Java methods and defines int codes for IM modes,
 * message types, transfer states, transfer methods and icon image types. Each public ...Native
 * method calls one private native method and returns its result. sendImage, sendPtt,
 * saveRcsLocFile, readRcsLocFile, reSendFile and accept first return 1 when a required String is
 * null. Every send and download call except sendFileMXExt takes a long[] that native code can
 * write an id into, and the per-transfer getters and actions take a long txId. Sending and
 * receiving states reuse 0 to 3, so a state reads correctly only with its direction.
 */
package com.hihonor.sci;

public class SciShare
{
    /*IM模式常量*/
    /** im mode: page */
    public static final int SHARE_IM_MODE_PAGE    = 0;
    /** im mode: session */
    public static final int SHARE_IM_MODE_SESSION = 1;
    /** im mode: msx */
    public static final int SHARE_IM_MODE_MSX     = 2;

    /*message类型常量*/
    /** message type : image */
    public static final int SHARE_TYPE_IMAGE            = 0;
    /** message type : file */
    public static final int SHARE_TYPE_FILE             = 1;
    /** message type : ptt */
    public static final int SHARE_TYPE_PTT              = 2;
    /** message type : group file */
    public static final int SHARE_TYPE_GRP_FILE         = 3;
    /** message type : group image */
    public static final int SHARE_TYPE_GRP_IMAGE        = 4;
    /** message type : group ptt */
    public static final int SHARE_TYPE_GRP_PTT          = 5;
    /** message type : video */
    public static final int SHARE_TYPE_VIDEO            = 6;
    /** message type : location */
    public static final int SHARE_TYPE_LOCATION         = 7;

    /*点对点文件传输状态*/
    /** sharefile state : cancel */
    public static final int SHARE_STATUS_CANCEL         = 0;
    /** sharefile state : send */
    public static final int SHARE_STATUS_SENDING        = 1;
    /** sharefile state : send ok */
    public static final int SHARE_STATUS_SEND_OK        = 2;
    /** sharefile state : send fail */
    public static final int SHARE_SEND_FAIL             = 3;
    /** sharefile state : accept */
    public static final int SHARE_STATUS_ACCEPTED       = 0;
    /** sharefile state : receiving */
    public static final int SHARE_STATUS_RECEIVING      = 1;
    /** sharefile state : receive ok */
    public static final int SHARE_STATUS_RECV_OK        = 2;
    /** sharefile state : receive fail */
    public static final int SHARE_RECV_FAIL             = 3;
    /** sharefile state : reject */
    public static final int SHARE_STATUS_REJECTED       = 4;
    /** sharefile state : receiver cancel */
    public static final int SHARE_STATUS_RECVCANCELED   = 5;
    /** sharefile state : need resend wit new url */
    public static final int SHARE_STATUS_NEED_RESEND_WITH_NEW_URI   = 6;

    /*文件传输方式*/
    /* msrp */
    public static final int SHARE_TRANSFER_MSRP         = 0;
    /* http */
    public static final int SHARE_TRANSFER_HTTP         = 1;
    /* unknown */
    public static final int SHARE_TRANSFER_UNKNOWN      = 2;

    /**
     * Icon image-type codes: JPEG (0) and JPG (2) are separate values, so a test for one code does
     * not match the other.
     */
    public static final int SHARE_ICON_IMAGE_TYPE_JPEG     = 0;
    public static final int SHARE_ICON_IMAGE_TYPE_PNG      = 1;
    public static final int SHARE_ICON_IMAGE_TYPE_JPG      = 2;


    /**
     * 功能说明：生成本地全局transferID。
     *
     * @return  String，返回生成的transferId。
     */
    public static native String genGlobalTransferId();

    /*
     * 功能说明：获取IM功能的模式
     * 使用约束：
     *
     * @return  IM功能的模式
     *          0    Page模式
     *          1    Session模式
     *          2    MSX模式
     */
    public static native int getImMode();

    // 是否支持icon功能
    public static native boolean isSupIcon();

    /*
     * 点对点文件消息
     */

    /**
     * send image
     *
     * @param receiver the receiver number
     * @param contentID the content id to identify sent content
     * @param fileUri  the file name to send.  (/sdcard/aaa.png)
     *
     * @return int – the error code，0 means success
     */
    private static native int sendImage(String receiver, long contentID, String fileUri, long[] txId);
    /**
     * Returns 1 without reaching native code when receiver or fileUri is null; contentID and txId
     * go through unchecked. For example, sendImageNative(null, 5, path, ids) returns 1 and leaves
     * ids untouched, so a nonzero result does not always mean the native layer ran.
     */
    public static int sendImageNative(String receiver, long contentID, String fileUri,
             long[] txId){
        if (receiver == null || fileUri == null) {
            return 1;
        }
        return sendImage(receiver, contentID, fileUri, txId);
    }

    /**
     * Send a pre-call image file.
     *
     * @param path  the file path to send.  (/sdcard/aaa.jpg)
     */
   private static native int sendPreCallImage(String content, long txIndex, String path,
           long maxSize, String forwardHint, long[] txId, String receiverDeviceId,
           boolean isCC, int delFlag, String accountId, String accountToken, String smLimitType,
           int priority);

   /*
    * pre send image
    */
   public static int sendPreCallImageNative(String content, long txIndex, String path,
           long maxSize, String forwardHint, long[] txId, String receiverDeviceId, boolean isCC, int delFlag,
           String accountId, String accountToken, String smLimitType, int priority){
       // Forwards all thirteen arguments in their declared order with no null checks, unlike
       // sendImageNative, so path, accountId, accountToken and the other Strings may reach native
       // code as null.
       return sendPreCallImage(
               content, txIndex, path, maxSize, forwardHint, txId, receiverDeviceId,
               isCC, delFlag, accountId, accountToken, smLimitType, priority
           );
   }

    private static native int sendVideoFile(String receiver,  long msgId, String fileName, long fileSize,
                                   String vedioInfo, long[] txId, String forwardHint);
    /**
     * No argument is checked, and fileSize comes from the caller; nothing here reads fileName to
     * work out the size.
     */
    public static int sendVideoFileNative(String receiver,  long msgId, String fileName, long fileSize,
            String vedioInfo, long[] txId, String forwardHint) {
        return sendVideoFile(receiver, msgId, fileName, fileSize, vedioInfo, txId, forwardHint);
    }

    private static native int sendPtt(String receiver,  long msgId, String voiceUri, long duration, long[] txId);
    public static int sendPttNative(String receiver,  long msgId, String voiceUri, long duration, long[] txId){
        // Same guard as sendImageNative: a null receiver or voiceUri returns 1 and skips the
        // native call. duration has no range check, so zero or negative values reach native code.
        if (receiver == null || voiceUri == null) {
            return 1;
        }
        return sendPtt(receiver, msgId, voiceUri, duration, txId);
    }

    // save location info to a file
    private static native int saveRcsLocFile(String locationFilePath, String fullInfo, String latitude,
                                     String longitude, String tGps, String tFullInfo);
    public static int saveRcsLocFileNative(String locationFilePath, String fullInfo, String latitude,
            String longitude, String tGps, String tFullInfo){
        // Only four of the six Strings are required. A null fullInfo, latitude, longitude or tGps
        // returns 1, while locationFilePath and tFullInfo may still be null when native code is
        // called.
        if (fullInfo == null || latitude == null || longitude == null || tGps == null) {
            return 1;
        }
        return saveRcsLocFile(locationFilePath, fullInfo, latitude, longitude, tGps, tFullInfo);
    }

    private static native int readRcsLocFile(String[] fullinfo, String[] latitude, String[] longitude,
                                     String[] tGps, String locationFilePath);
    /**
     * Only locationFilePath is required. The four String[] arrays are passed unchecked and by
     * reference, so whatever strings the native side stores in their elements are what the caller
     * reads back.
     */
    public static int readRcsLocFileNative(String[] fullinfo, String[] latitude,
             String[] longitude, String[] tGps, String locationFilePath){
        if (locationFilePath == null) {
            return 1;
        }
        return readRcsLocFile(fullinfo, latitude, longitude, tGps, locationFilePath);
    }
    /**
     * resend a file
     *
     * @param contentID the content id
     * @param path the file path
     * @param receiver the receiver telphone number
     * @return int – the error code，0 means success
     */
    private static native int reSendFile(String contentID, long m, String path, String receiver, long[] txId);
    /**
     * resend a file, returns 1 when an argument is null
     *
     */
    public static int reSendFileNative(String contentID, long m, String path, String receiver, long[] txId){
        // Only contentID, path and receiver are tested; m and txId are forwarded as given, even
        // when txId is null.
        if (contentID == null || path == null || receiver == null) {
            return 1;
        }
        return reSendFile(contentID, m, path, receiver, txId);
    }

    /**
     * This getter and the ones after it, through getTransferModeNative, pass txId straight to
     * native code and return its value unchanged, including a null String.
     */
    private static native String getSipInstance(long txId);
    public static String getSipInstanceNative(long txId)
    {
        return getSipInstance(txId);
    }

    private static native String getThumbnail(long txId);
    public static String getThumbnailNative(long txId)
    {
        return getThumbnail(txId);
    }

    private static native String getOrgFile(long txId);
    public static String getOrgFileNative(long txId)
    {
        return getOrgFile(txId);
    }

    private static native String getFileHash(long txId);
    public static String getFileHashNative(long txId)
    {
        return getFileHash(txId);
    }

    private static native int getTransferMode(long txId);
    public static int getTransferModeNative(long txId)
    {
        return getTransferMode(txId);
    }

    /**
     * Declared here and wrapped at the end of the class by getIconFileImageTypeNative, its only
     * caller in this class.
     */
    private static native int getIconFileImageType(long txId);

    private static native int accept(long txId, long acceptance, String rcseContentType);
    /*
     * Function description： Accept the messages and files that your friend send to you.
     *
     * @param txId
     * @param acceptance,
     * @param rcseContentType, include:
     *     Instant message
     *     file
     *     video
     *     voice
     *
     * @return   i32ResultCode : int.
     */
    public static int acceptNative(long txId, long acceptance, String rcseContentType){
        // Only rcseContentType is checked: a null value returns 1 before native code runs, while
        // txId and acceptance are forwarded unchanged.
        if (rcseContentType == null) {
            return 1;
        }
        return accept(txId, acceptance, rcseContentType); 
    }    

    private static native int reject(long txId);
    /*
     * Function description： Refuse the files that your friend send to you.
     *
     * @param txId the task Id of the file transport between two particular parties.
     *
     * @return   i32ResultCode : int.
     */
    public static int rejectNative(long txId)
    {
        // No guard here, so every txId, including 0, reaches native code.
        return reject(txId);
    }

    /* 取消文件传输 */
    private static native int cancel(long txId);
    public static int cancelNative(long txId)
    {
        // Same plain pass-through as rejectNative; nothing on the Java side checks whether txId
        // names a transfer that is still running.
        return cancel(txId);
    }

    /**
     * Takes a session id rather than a transfer id and forwards the native result as is.
     */
    private static native int deleteCmsSess(long sessId);
    public static int deleteCmsSessNative(long sessId)
    {
        return deleteCmsSess(sessId);
    }

    private static native boolean isActive(long sessId, String sipInstance);
    public static boolean isActiveNative(long sessId, String sipInstance)
    {
        // Returns the native boolean directly; a null sipInstance is not filtered out here.
        return isActive(sessId, sipInstance);
    }

    private static native int setDownFileSize(long txId, long dlFileSize);
    public static int setDownFileSizeNative(long txId, long dlFileSize)
    {
        // dlFileSize is forwarded without bounds checking, so zero or negative sizes reach native
        // code.
        return setDownFileSize(txId, dlFileSize);
    }

    private static native int setDownRequestUrl(long txId, String dlUrl);
    public static int setDownRequestUrlNative(long txId, String dlUrl)
    {
        // A null dlUrl is passed through; the Java side does no URL validation.
        return setDownRequestUrl(txId, dlUrl);
    }

    /**
     * 点对点发送文件
     */
    private static native int sendFileX(String strUrl, long i64MsgId, String pFileName,
            String pContentType, long[] i64FtId, String strXml);
    public static int sendFileXNative(String strUrl, long i64MsgId, String pFileName, String pContentType,
            long[] i64FtId, String strXml)
    {
        // i64FtId is this call's out-array; strXml and the other Strings are forwarded without
        // null checks.
        return sendFileX(strUrl, i64MsgId, pFileName, pContentType, i64FtId, strXml);
    }

    /**
     * 群发文件
     */
    private static native int sendFileForMass(String strUrl, long i64MsgId, long i64GrpId,
            String pFileName, long i32FileSize, String pContentType, long[] i64FtId, String strXml,
            boolean bImdnLess, int i32DeliReportType, 
            String pxDeliReport1, String pxDeliReport2, String pxDeliReport3);

    /**
     * Group variant of the file send: it adds i64GrpId and the delivery-report fields, all
     * forwarded in their declared order. i32FileSize is declared long.
     */
    public static int sendFileForMassNative(String strUrl, long i64MsgId, long i64GrpId,
            String pFileName, long i32FileSize, String pContentType, long[] i64FtId, String strXml,
            boolean bImdnLess, int i32DeliReportType,
            String pxDeliReport1, String pxDeliReport2, String pxDeliReport3)
    {
        return sendFileForMass(strUrl, i64MsgId, i64GrpId, pFileName, i32FileSize, pContentType, i64FtId,
                strXml, bImdnLess, i32DeliReportType, pxDeliReport1, pxDeliReport2, pxDeliReport3);
    }

    /**
     * 点对点发送文件链接
     */
    private static native int sendFileMXExt(String pAstrSip, String pUrl, long i64MsgId, 
            String pType, String pSize, String pTime, String pHash, 
            String pThumbUrl, String pThumbType, String pThumbSize, String pThumbHash);

    /**
     * The only send wrapper here without a long[] argument, so no id can come back through its
     * arguments; size, time and thumbnail values travel as Strings.
     */
    public static int sendFileMXExtNative(String pAstrSip, String pUrl, long i64MsgId, String pType,
            String pSize, String pTime, String pHash,  String pThumbUrl, String pThumbType, String pThumbSize, String pThumbHash)
    {
        return sendFileMXExt(pAstrSip, pUrl, i64MsgId, pType, pSize, pTime, pHash, pThumbUrl,
                pThumbType, pThumbSize, pThumbHash);
    }

    /**
     * 点对点发送文件
     */
    private static native int sendFile(String strUrl, long i64MsgId, String pFileName,
            long i32FileSize, String pContentType, long[] i64FtId, String strXml, boolean bImdnLess,
            int i32DeliReportType, String pxDeliReport1, String pxDeliReport2, 
            String pxDeliReport3, int i32ErrorCode, boolean bIntMultimedia);
    /**
     * All fourteen arguments go to native code in the same order. bIntMultimedia is a boolean
     * here, while downloadFileNative declares a parameter of the same name as an int.
     */
    public static int sendFileNative(String strUrl, long i64MsgId,String pFileName,
            long i32FileSize, String pContentType, long[] i64FtId, String strXml, boolean bImdnLess,
            int i32DeliReportType, String pxDeliReport1, String pxDeliReport2, String pxDeliReport3, 
            int i32ErrorCode, boolean bIntMultimedia)
    {
        return sendFile(strUrl, i64MsgId, pFileName, i32FileSize, pContentType, i64FtId, strXml, bImdnLess, 
        		i32DeliReportType, pxDeliReport1, pxDeliReport2, pxDeliReport3, i32ErrorCode, bIntMultimedia);
    }

    /**
     * 下载文件
     */
    private static native int downloadFile(String strUrl, long i64MsgId, String pFileName, String pContentType,
                           long i32FileSize, long cStreamFileRef,  String pFileHash, long i64Session, 
                           int bIntMultimedia, long[] i64FtId, String pxTaToken,
                           String pxLinkHttpToken, String pxXhul);
    
    public static int downloadFileNative(String strUrl, long i64MsgId, String pFileName, String pContentType,
            long i32FileSize, long cStreamFileRef,  String pFileHash, long i64Session, int bIntMultimedia,
            long[] i64FtId, String pxTaToken, String pxLinkHttpToken, String pxXhul)
    {
        // bIntMultimedia must be passed as an int for this call, and cStreamFileRef and i64Session
        // are plain longs; nothing is checked before the native call.
        return downloadFile(strUrl, i64MsgId, pFileName, pContentType, i32FileSize, cStreamFileRef, pFileHash, i64Session,
        		bIntMultimedia, i64FtId, pxTaToken, pxLinkHttpToken, pxXhul);
    }

    /**
     * 下载图片
     */
    private static native int downloadImage(String strUrl, long i64MsgId, String pFileName, String pContentType,
                           long i32FileSize, String pFileHash, long[] i64FtId, String strXml);
    /**
     * A lighter form of downloadFileNative: strXml takes the place of the stream, session and
     * token arguments, and all eight values pass through unchanged.
     */
    public static int downloadImageNative(String strUrl, long i64MsgId, String pFileName, String pContentType,
            long i32FileSize, String pFileHash, long[] i64FtId, String strXml )
    {
        return downloadImage(strUrl, i64MsgId, pFileName, pContentType, i32FileSize, pFileHash, i64FtId, strXml);
    }

    /**
     * 下载视频
     */
    private static native int downloadVideo(String strUrl, long i64MsgId, String pFileName, String pContentType,
            long i32FileSize, long i32Duration, String pFileHash, long[] i64FtId, String strXml );
    /**
     * Adds i32Duration, declared long, between the size and the hash. Several neighbouring
     * parameters share a type, so a swapped pair would still compile; the order must match the
     * native declaration.
     */
    public static int downloadVideoNative(String strUrl, long i64MsgId, String pFileName, String pContentType,
            long i32FileSize, long i32Duration, String pFileHash, long[] i64FtId, String strXml )
    {
        return downloadVideo(strUrl, i64MsgId, pFileName, pContentType, i32FileSize, i32Duration, pFileHash, i64FtId, strXml);
    }

    /**
     * send a post-call audio message
     */
    private static native int sendPostCallAudioMessage(String strUrl, long i64MsgId, String pFileName,
                          long i32FileSize, String pContentType, long[] i64FtId,
                          boolean bImdnLess, int i32DeliReportType, String pxDeliReport1,
                          String pxDeliReport2, String pxDeliReport3, int i32ErrorCode);
    
    /**
     * Shares its leading fields with sendFileNative but has no strXml or bIntMultimedia.
     * i32ErrorCode is an input argument, separate from the int this method returns.
     */
    public static int sendPostCallAudioMessageNative(String strUrl, long i64MsgId, String pFileName,
            long i32FileSize, String pContentType, long[] i64FtId,
            boolean bImdnLess, int i32DeliReportType, String pxDeliReport1,
            String pxDeliReport2, String pxDeliReport3, int i32ErrorCode)
    {
        return sendPostCallAudioMessage(strUrl, i64MsgId, pFileName, i32FileSize, pContentType, i64FtId,
        		bImdnLess, i32DeliReportType, pxDeliReport1, pxDeliReport2,
        		pxDeliReport3, i32ErrorCode);
    }

    /* 群消息 */

    private static native int sendGrpImage(long pGroupChat, String content, String path,
                              String srcContributionId,  long msg_id, String customThumbPath,
                              String forwardHint, long[] txId);

    /**
     * Group sends take a pGroupChat long instead of a receiver String. This wrapper forwards all
     * eight arguments without checks, unlike the single-receiver sendImageNative.
     */
    public static int sendGrpImageNative(long pGroupChat, String content, String path,
           String srcContributionId, long msg_id, String customThumbPath, String forwardHint, long[] txId){
        return sendGrpImage(pGroupChat, content, path, srcContributionId, msg_id,
             customThumbPath, forwardHint, txId);
    }

    private static native int sendGrpFile(long pGroupChat, String fileName, String path, String srcContributionId,
            long msg_id, String  fileContentType, long i32msg_id, String customThumbPath, long[] txId,
            String forwardHint, boolean isImWfc, int isDel,
            String accountId, String accountToken, String smLimitType);
    
    public static int sendGrpFileNative(long pGroupChat, String fileName, String path, String srcContributionId,
            long msg_id, String fileContentType, long i32msg_id, String customThumbPath, long[] txId,
            String forwardHint, boolean isImWfc, int isDel,
            String accountId, String accountToken, String smLimitType){
        // msg_id and i32msg_id are two separate long arguments forwarded in that order; isDel is
        // an int while isImWfc is a boolean.
        return sendGrpFile(pGroupChat, fileName, path, srcContributionId, 
                    msg_id, fileContentType, i32msg_id, 
                    customThumbPath, txId, forwardHint, isImWfc, isDel,
                    accountId, accountToken, smLimitType);
    }

    private static native int sendGrpPtt(long pGroupChat, String fileName, String voiceUri,
                       String srcContributionId,  long msg_id, String fileContentType, long i32Duration,
                       String forwardHint, long[] txId);

    public static int sendGrpPttNative(long pGroupChat, String fileName, String voiceUri,
             String srcContributionId, long msg_id, String fileContentType, long i32Duration,
             String forwardHint, long[] txId){
        // Unlike sendPttNative, this wrapper does not reject a null voiceUri; i32Duration is
        // declared long.
        return sendGrpPtt(pGroupChat, fileName, voiceUri, srcContributionId, msg_id,
                   fileContentType, i32Duration, forwardHint, txId);
    }

    private static native int sendGrpVideoFile(long pGroupChat, String fileName, String path,
                  String srcContributionId,  long msg_id, String fileContentType,  long i32msg_id,
                  String customThumbPath, long[] txId, String forwardHint);

    public static int sendGrpVideoFileNative(long pGroupChat, String fileName, String path,
            String srcContributionId, long msg_id, String fileContentType, long i32msg_id,
            String customThumbPath, long[] txId, String forwardHint){
        // Takes the same first ten parameters, in the same order, as sendGrpFileNative, without
        // the isImWfc, isDel and account fields.
        return sendGrpVideoFile(pGroupChat, fileName, path, srcContributionId, msg_id, fileContentType,
                  i32msg_id, customThumbPath, txId, forwardHint);
    }

    /**
     * 群发送文件链接
     */
    private static native int sendGrpFileX(long pGroupChat, String strUrl, String pFileName,
             String pContentType, long i64MsgId, String pSrcContributionId, String pExtInfo,
             long[] i64FtId, String strXml);

    public static int sendGrpFileXNative(long pGroupChat, String strUrl, String pFileName,
            String pContentType, long i64MsgId, String pSrcContributionId, String pExtInfo,
            long[] i64FtId, String strXml)
    {
        // sendGrpFileXNative and sendGrpImageXNative have the same nine-argument signature and
        // differ only in which native method they call, so picking the wrong wrapper still
        // compiles.
        return sendGrpFileX(pGroupChat, strUrl, pFileName, pContentType, i64MsgId, pSrcContributionId, pExtInfo,
                i64FtId, strXml);
    }

    /**
     * 群发送图片链接
     */
    private static native int sendGrpImageX(long pGroupChat, String strUrl, String pFileName,
            String pContentType, long i64MsgId, String pSrcContributionId, String pExtInfo,
            long[] i64FtId, String strXml);
    
    public static int sendGrpImageXNative(long pGroupChat, String strUrl, String pFileName,
            String pContentType, long i64MsgId, String pSrcContributionId, String pExtInfo,
            long[] i64FtId, String strXml)
    {
        return sendGrpImageX(pGroupChat, strUrl, pFileName, pContentType, i64MsgId, pSrcContributionId, pExtInfo,
                i64FtId, strXml);
    }

    /**
     * 功能说明： 保存图标文件
     * 使用约束：
     *
     * @param   i64FtId : 下载文件的Id
     * @param   szSaveFile : 保存文件路径
     *
     * @return   int
     */
    private static native int saveIconFile(long i64FtId, String szSaveFile);
    public static int saveIconFileNative(long i64FtId, String szSaveFile)
    {
        // szSaveFile is forwarded without a null check, and the native int is returned unchanged.
        return saveIconFile(i64FtId, szSaveFile);
    }

    /**
     * 功能说明： get the image type of the icon file
     * 使用约束：
     *
     * @param   i64FtId : 下载文件的Id
     */
    public static int getIconFileImageTypeNative(long i64FtId)
    {
        // The parameter is named i64FtId here while the private native names it txId; the value
        // passes through unchanged.
        return getIconFileImageType(i64FtId);
    }

}
