package app.im;

/**
 * Store callbacks used by ChatNoticeReceiver. The receiver treats -1 from the id and chat-type
 * queries as "not found".
 */
public interface ImEventListener {
    void setMsgState(long msgId, int state);

    void updateGroupInfo(long threadId, String groupUri, String subject, String extra);

    void onFriendStateChanged(String uri, boolean online, int state, long time);

    /**
     * ChatNoticeReceiver calls this only after queryMsgId has returned -1.
     */
    long queryGroupMsgId(String globalMsgId);

    void updateMsgContent(long msgId, String content, String extra);

    boolean isMsgRevoked(long msgId, String globalMsgId);

    void insertGroupMsg(long threadId, String content, String peerUri, boolean isRead, long time, int status);

    void updateRecord(long recordId, long msgId, String displayName, String imAlias);

    void insertMsgWithAttachments(long recordId, String cc, String bcc, String subject, String content, String contentType, String timestamp, int replyType, String[] attachments);

    void insertSharedMsg(long recordId, long threadId, boolean isIm, String peerDispName, String peerUri, String peerNumber,
                         String fileName, String fileLength, String fileType, String fileAttField);

    void deleteMsg(long recordId);

    void updateMsgTime(long msgId, long threadId, String imDisplayName, long imDelete, int imMsgState);

    int queryMsgType(String globalMsgId, long threadId, boolean isGroup);

    /**
     * -1 means no one-to-one message has this global id. Callers then try queryGroupMsgId.
     */
    long queryMsgId(String globalMsgId);

    void updateMsgStatus(long msgId, long threadId, long status);

    /**
     * Called with subType 2 on delivery and 3 on display for chat type 1, with status 0 and a null
     * file name.
     */
    void updateDeliveryState(long recordId, int subType, int status, String fileName);

    void updateExtra(long msgId, String extra);

    void updateStatusFlag(long msgId, long threadId, int flag);

    /**
     * ChatNoticeReceiver calls this without a null check on the listener.
     */
    boolean isInBlackList(String uri);

    void saveMsgDraft(String uri, String content, boolean isGroup, String extra);

    void insertNotice(int subType, String trash_flag, String displayName, String recordUri, String imMsgReqType, long extend_imsession);

    boolean isRecordExist(long recordId, String globalMsgId);

    void insertFileRecord(long recordId, long threadId, long fileSize, long time, String fileName, String transferId);

    int getChatTypeByRecord(long recordId);

    /**
     * Called with status 2 for delivered and 3 for displayed, always with flag 0, for chat types
     * 2, 4 and 5.
     */
    void updateSendStatus(long msgId, String peerUri, int status, int flag);

    void updateTransferInfo(long recordId, long threadId, String transferId, String fileName);

    void updateFileStatus(long recordId, long threadId, String transferId, String fileName);

    void insertCallRecord(long recordId, long threadId, long duration, int callType, String displayName, int status);

    int getUnreadCount(long threadId);

    void onMsgRevoke(String revokeType, String content, int transferredOff);

    void updateGroupRecord(long threadId, long imVersion, String targetUri, long imFlag);

    void onNotify(int transferId, String deliveryState);

    void updateThread(long threadId, String timeStamp, String rvcMsgId, String serviceCode, String displayName, String targetUri, String transferType);

    void updateState(long threadId, int state);

    void updateAddress(long threadId, String msgExtend, String friendId);

    void updateThreadTime(long threadId, long time, long msgId);

    void insertGroupChatRecord(String groupUri, String content, String curDateTime, boolean isGroup, String numberCm, String extend_imsession, String imsession, String imOriginalid, long msgSize, String msgType, int categoryNgm_service_code);

    boolean isPinned(long threadId, int retryCount);

    void setDraft(long threadId, String draftContent);

    /**
     * Called with 2 on delivery and 3 on display for file records.
     */
    void updateSubType(long recordId, int toggleStatus);

    void updateGroupBase(long recordId, long maxSessionId, String timeStamp, String msgId, String imEvent, String peerUri, String curFName);

    void deleteThread(long threadId);

    void updateSortTime(long recordId, long receiveNum, String timeStamp, long internalBoxId);

    /**
     * In the receiver, a result of 2, 4 or 5 leads to updateSendStatus. Any other value, including
     * -1, leads to no update.
     */
    int queryChatType(String globalMsgId);

    void insertGroupNotice(String groupUri, String subject, String sender, String content, String extra, int type);

    void insertGroupRecord(String groupUri, String subject, String sender, String content, String displayName, boolean read, int readState, int bookmarks, int rcs_top, String extra, String extraInfo, String second, String timestamp, int tran_fail_tmp, int read_status, int status_local, String extend_report);
}
