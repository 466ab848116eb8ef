package app.im;

/**
 * Store and broadcast side of the IM callbacks, called by SciImCallbackImpl,
 * GroupChatCallbackImpl, ChatNoticeReceiver and ImProcessor. The callbacks treat -1 from the id
 * and chat-type queries as "not found".
 */
public interface ImEventListener {
    /**
     * Delivery notices of a one-to-one message carry state 1 or 2 here.
     */
    void setMsgState(long msgId, int state);

    void onGroupSendFtHttpMsg(long userMsgId, String globalGroupId, String globalMsgId, String ftInfo);

    /**
     * The peer started or stopped composing.
     */
    void onFriendStateChanged(String uri, boolean composing, int mode, long time);

    /**
     * ChatNoticeReceiver calls this only after queryMsgId has returned -1.
     */
    long queryGroupMsgId(String globalMsgId);

    void onGroupCanceled(long groupId, String globalGroupId, String chatUri);

    /**
     * A mass message went out: true when the global id was bound to the stored message.
     */
    boolean isMsgRevoked(long msgId, String globalMsgId);

    void onGroupEndResult(long groupId, String globalGroupId, String chatUri, boolean selfInitiated,
                          long statusCode, int groupSubType);

    void onGroupPartpEnter(long groupId, long partpListId, String globalMsgId, String partp);

    void onRecvGroupMessage(long groupId, String senderUri, String contributionId, String content,
                            String globalMsgId, String msgDateTime, String message, int serviceKind,
                            String[] attachments);

    void onGroupInvite(long sessionId, long partpListId, boolean sendRecv, String assertedId,
                       String globalGroupId, String subject, String uri, String conversationId,
                       String contributionId, String replyToContributionId);

    /**
     * A group operation on the thread failed before reaching the network.
     */
    void deleteMsg(long threadId);

    void onGroupInfoUpdateResult(long groupId, long sessionId, String infoContent, long statusCode,
                                 int infoKind);

    void onSubGroupConfFailed(String chatUri, long statusCode, boolean restoreUpdate);

    /**
     * -1 means no one-to-one message has this global id. Callers then try queryGroupMsgId.
     */
    long queryMsgId(String globalMsgId);

    void onGroupPartpAddOk(long groupId, long sessionId, long partpListId);

    /**
     * One-to-one message state: 1 sent, -1 failed, 2 delivered, 3 displayed.
     */
    void updateDeliveryState(long msgId, int state, int errorCode, String fileName);

    /**
     * A chatbot message must be sent again to a new service id.
     */
    void updateExtra(long msgId, String serviceId);

    void updateSendFailure(long msgId, long statusCode, int reason);

    /**
     * ChatNoticeReceiver calls this without a null check on the listener.
     */
    boolean isInBlackList(String uri);

    /**
     * A file sent over HTTP was announced to the peer or group.
     */
    void saveMsgDraft(String globalMsgId, String fileInfo, boolean isGroup, String extra);

    /**
     * A missed-call notice.
     */
    void insertNotice(int callType, String peerUri, String displayName, String callTime, String info,
                      long timestamp);

    /**
     * A one-to-one message went out: true when the global id was bound to the stored message.
     */
    boolean isRecordExist(long msgId, String globalMsgId);

    void onGroupDeleted(long groupId, long sessionId, long statusCode, long warningTextKind,
                        String warningText, String chatUri);

    void onRecvSubGroupList(long groupListId);

    /**
     * Group and mass message state: 1 sent, -1 failed, 2 delivered, 3 displayed.
     */
    void updateSendStatus(long msgId, String peerUri, int status, int errorCode);

    void onGroupPartpLeave(long groupId, long partpListId, String globalMsgId, String partp);

    void onGroupNotFound(long groupId, long sessionId, String globalGroupId, String chatUri);

    void onGroupUpdate(long groupId, long sessionId, long partpListId, int confState, String chatUri,
                       int groupSubType);

    void onSubGroupListFailed(long statusCode);

    void onMsgRevoke(String revokeType, String content, int status);

    void onGroupPartpAddFailed(long groupId, long partpListId, String description, long statusCode);

    /**
     * A one-to-one session changed status.
     */
    void onNotify(int statusCode, String peerUri);

    void onGroupInvited(long groupId, String groupName, String globalGroupId, String chatUri,
                        String conversationId, String contributionId, String replyToContributionId);

    /**
     * The detailed delivery state of a one-to-one message.
     */
    void updateState(long msgId, int statusDetail);

    /**
     * An incoming one-to-one chat session waits for acceptance.
     */
    void updateAddress(long sessionId, String uri, String name);

    void onGroupPartpRemoveOk(long groupId, long sessionId, long partpListId);

    /**
     * A file announced over IM (content type 25).
     */
    void insertFileRecord(String conversationId, String peerUri, String contentType, boolean extraFlag,
                          String globalMsgId, String globalMsgTime, String instanceId, String fileName,
                          long fileSize, String fileId, int fileStatus);

    /**
     * Saves the error code of a failed one-to-one message: true when a row was written.
     */
    boolean isPinned(long msgId, int errorCode);

    void onGroupSubjectChange(long groupId, String subject);

    /**
     * Called with 2 on delivery and 3 on display for file records.
     */
    void updateSubType(long recordId, int toggleStatus);

    void onGroupCreated(long groupId, long sessionId, String globalGroupId, String chatUri, String subject,
                        String conversationId, String replyToConversationId);

    void onGroupSendMsgOk(long msgId);

    void onGroupPartpRemoveFailed(long groupId, long sessionId, String description, long statusCode);

    /**
     * In the receiver, a result of 2, 4 or 5 leads to updateSendStatus. Any other value, including
     * -1, leads to no update.
     */
    int queryChatType(String globalMsgId);

    /**
     * An incoming one-to-one location message.
     */
    void insertGroupNotice(String globalMsgId, String peerUri, String senderName, String content,
                           String dateTime, int needNotiType);

    /**
     * An incoming one-to-one message; kind 7 marks an enterprise bulletin.
     */
    void insertGroupRecord(String globalMsgId, String displayName, String peerUri, String content,
                           String msgDateTime, boolean isSms, int seqNum, int total, int refNum,
                           String conversationId, String contributionId, String replyToContributionId,
                           String replyTo, int needNotiType, int serviceKind, int kind, String trafficType);
}
