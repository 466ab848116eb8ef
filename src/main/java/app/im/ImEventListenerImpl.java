/*
 * Native IM callbacks arrive here and are turned into stored rows and app broadcasts. Incoming
 * one-to-one records, notices and file records all go through insertIncoming. It drops repeats by
 * global message id, finds or creates the thread, stores the row, records the conversation id,
 * sends a delivery report and broadcasts the reread message. Delivery and send-state callbacks
 * update the stored status and then broadcast the message read back from the store. Group
 * callbacks find the ChatGroupInfo by native group id, global group id or chat URI through
 * groupBy, then update the group and member tables before broadcasting. INVITE_SESSIONS is filled
 * by onGroupInvite and emptied by inviteSessionOf.
 */
package app.im;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciPartp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.GroupConversation;

/**
 * The store and broadcast side of the IM callbacks (one-to-one, group and notices): each native
 * event is written through ImMessageStore and the DAOs and told to the rest of the app with the
 * local broadcasts RcsBroadcastReceiver handles. MessagingManager.getOrCreate registers it.
 */
public class ImEventListenerImpl implements ImEventListener {
    public static final String TAG = "IM_ImEventListenerImpl";

    /**
     * Session ids of group invites that wait for an answer, by global group id.
     */
    public static final Map<String, Long> INVITE_SESSIONS = new ConcurrentHashMap<>();

    public Context context;

    public ImEventListenerImpl(Context context) {
        this.context = context;
    }

    /**
     * Removes the entry, so each invite session can be taken only once. A null id or an unknown id
     * gives 0, for example a second call for the same group.
     */
    public static long inviteSessionOf(String globalGroupId) {
        Long sessionId = globalGroupId == null ? null : INVITE_SESSIONS.remove(globalGroupId);
        return sessionId == null ? 0 : sessionId;
    }

    public static ImMessageStore store() {
        return ImMessageStore.getInstance();
    }

    /**
     * The number of a tel: or sip: URI.
     */
    public static String numberOf(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        // The user part comes from the native URI parser. When it is empty, the whole URI is
        // normalized instead.
        String userPart = SciCfg.getUriUserPartNative(uri);
        return ImMessageStore.normalizeAddress(TextUtils.isEmpty(userPart) ? uri : userPart);
    }

    /**
     * Boolean, Long and Integer values become typed extras, and any other value becomes its
     * toString. A null value adds no extra, and a null group sends nothing at all.
     */
    public static void broadcastGroup(String action, ChatGroupInfo info, String key, Object value) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("group_id", info.getName());
        if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value != null) {
            intent.putExtra(key, value.toString());
        }
        MessagingManager.broadcast(intent);
    }

    /**
     * How a group creation or an accepted invite ended; a creation the network never confirmed
     * reports state code 408.
     */
    static void broadcastGroupCreate(ChatGroupInfo info, boolean ok, boolean isCreator, int stateCode) {
        Intent intent = new Intent(MessagingManager.EVENT_GROUP_CREATE);
        intent.putExtra("group_id", info.getName());
        intent.putExtra("status", ok);
        intent.putExtra("is_creator", isCreator);
        intent.putExtra("state_code", stateCode);
        MessagingManager.broadcast(intent);
    }

    /**
     * Stores the native and global ids of a group this device is now in, and marks it joined.
     */
    static void markGroupJoined(ChatGroupInfo info, long groupId, String globalGroupId, String chatUri) {
        // The native id and the global id with the chat URI are stored before the status becomes
        // 1, so the group is marked joined only after it has its ids.
        ChatGroupStore.updateScGroupId(ImMessageStore.resolver, info.getThreadId(), groupId);
        ChatGroupStore.updateGlobalGroupIdAndChatUri(ImMessageStore.resolver, info.getThreadId(), globalGroupId,
                chatUri);
        store().updateChatGroupStatus(info.getThreadId(), 1);
    }

    /**
     * The group of a native group id, or null.
     */
    public static ChatGroupInfo groupOf(long scGroupId) {
        // The id is turned into text because it is matched through a selection argument.
        return groupBy("sc_group_id", String.valueOf(scGroupId));
    }

    /**
     * The group of a global group id, whoever owns it, or null.
     */
    public static ChatGroupInfo groupOfGlobalId(String globalGroupId) {
        return TextUtils.isEmpty(globalGroupId) ? null : groupBy("global_group_id", globalGroupId);
    }

    /**
     * The column name is concatenated into the selection, so callers pass only the fixed column
     * names used in this class. Only the first matching row is returned. A null resolver gives
     * null, and the cursor is closed on every path.
     */
    public static ChatGroupInfo groupBy(String column, String value) {
        Cursor cursor = ImMessageStore.resolver == null ? null : ImMessageStore.resolver.query(
                ChatGroupStore.CONTENT_URI, null, column + " = ?", new String[] {value}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ChatGroupInfo info = new ChatGroupInfo();
                store().fillGroupInfoFromCursor(cursor, info);
                return info;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- one-to-one

    /**
     * Stores an incoming one-to-one message, answers its delivery report and broadcasts it.
     * Returns the message id, -1 for a repeat or a failed insert.
     */
    public long insertIncoming(String globalMsgId, String msgDateTime, String peerUri, String displayName,
            String content, String smsType, String conversationId, String contributionId, String replyToContributionId,
            String replyTo, int needNotiType, int serviceKind) {
        // The repeat check runs only when there is a global id, so records without one, such as
        // missed-call notices, are always stored.
        if (!TextUtils.isEmpty(globalMsgId) && ImMessageStore.hasSingleChatDuplicateMessage(globalMsgId)) {
            LogApi.d(TAG, "insertIncoming repeated globalMsgId:" + globalMsgId);
            return -1;
        }
        String address = numberOf(peerUri);
        // Only sip: URIs are kept by ChatManager, so a tel: sender leaves the known URI unchanged.
        ChatManager.putContactUri(address, peerUri);
        long threadId = store().getOrCreateThreadId(address);
        // The display-report flag is taken from needNotiType before the row is written.
        long msgId = store().addMessageEntryToUri(threadId, address, content, smsType, globalMsgId, msgDateTime,
                false, false, null, contributionId, replyToContributionId, replyTo,
                MessageUtil.hasDisplayNotificationType(needNotiType), -1L, serviceKind, null, 0);
        // A failed insert gets no conversation update, delivery report or broadcast.
        if (msgId <= 0) {
            return -1;
        }
        if (!TextUtils.isEmpty(conversationId)) {
            // When canDeleteMessage reports true for the thread, the existing conversation row
            // gets the new conversation id. Otherwise a new row is added for the thread.
            if (store().canDeleteMessage(threadId, false)) {
                store().updateSingleChatConversationId(threadId, conversationId);
            } else {
                store().addSingleChatConversation(threadId, conversationId, address, null, System.currentTimeMillis(),
                        0, null, null);
            }
        }
        // A delivery report needs both the deliver flag in needNotiType and a global id to answer.
        if (MessageUtil.hasDeliverNotificationType(needNotiType) && !TextUtils.isEmpty(globalMsgId)) {
            ImProcessor.getInstance().sendDeliverIndicator(address, globalMsgId, null, conversationId);
        }
        // Listeners get the stored row read back as chat type 1, not the raw callback values.
        MessagingManager.broadcast(MessagingManager.EVENT_MESSAGE_INCOMING, store().getMessageByMessageId2(msgId, 1));
        return msgId;
    }

    @Override
    public void insertGroupRecord(String globalMsgId, String displayName, String peerUri, String content,
            String msgDateTime, boolean isSms, int seqNum, int total, int refNum, String conversationId,
            String contributionId, String replyToContributionId, String replyTo, int needNotiType, int serviceKind,
            int kind, String trafficType) {
        // kind 7 is checked before isSms, and isSms before the location test. For example, kind 7
        // with isSms true is stored as rcs.enterprise_bulletin, and a non-SMS location text as
        // rcs.location.
        String smsType = "rcs.im";
        if (kind == 7) {
            smsType = "rcs.enterprise_bulletin";
        } else if (isSms) {
            smsType = "rcs.ipsms";
        } else if (MessagingManager.isLocationText(content)) {
            smsType = "rcs.location";
        }
        insertIncoming(globalMsgId, msgDateTime, peerUri, displayName, content, smsType, conversationId, contributionId,
                replyToContributionId, replyTo, needNotiType, serviceKind);
    }

    @Override
    public void insertGroupNotice(String globalMsgId, String peerUri, String senderName, String content,
            String dateTime, int needNotiType) {
        // Notices are stored with type rcs.location, whatever their content, and with no
        // conversation or contribution ids.
        insertIncoming(globalMsgId, dateTime, peerUri, senderName, content, "rcs.location", null, null, null, null,
                needNotiType, 0);
    }

    /**
     * A missed-call notice: stored, and told to the call side (the call log's missed call).
     */
    @Override
    public void insertNotice(int callType, String peerUri, String displayName, String callTime, String info,
            long timestamp) {
        // No global id is passed, so every notice is stored, even when the same notice arrives
        // twice.
        insertIncoming(null, callTime, peerUri, displayName, info, "rcs.sysim", null, null, null, null, 0, 0);
        Intent intent = new Intent(MessageUtil.MESSAGE_MISSCALL_RECEIVED);
        intent.putExtra(MessageUtil.MESSAGE_MISSCALL_RECEIVED_KEY_CALLER, numberOf(peerUri));
        intent.putExtra(MessageUtil.MESSAGE_MISSCALL_RECEIVED_KEY_TIMESEC, timestamp);
        MessagingManager.broadcast(intent);
    }

    /**
     * A file announced over IM is stored as a type-25 message whose body is "path size:bytes".
     */
    @Override
    public void insertFileRecord(String conversationId, String peerUri, String contentType, boolean extraFlag,
            String globalMsgId, String globalMsgTime, String instanceId, String fileName, long fileSize,
            String fileId, int fileStatus) {
        // For example, "a.jpg" with 2048 bytes gets the body "a.jpg size:2048".
        long msgId = insertIncoming(globalMsgId, globalMsgTime, peerUri, null, fileName + " size:" + fileSize, "rcs.file_ext",
                conversationId, null, null, null, 0, 0);
        // The instance id is saved only for a row that was actually stored.
        if (msgId > 0 && !TextUtils.isEmpty(instanceId)) {
            store().saveMsgInstanceId(msgId, instanceId);
        }
    }

    @Override
    public long queryMsgId(String globalMsgId) {
        return ImMessageStore.queryMsgId(globalMsgId);
    }

    @Override
    public long queryGroupMsgId(String globalMsgId) {
        return ImMessageStore.queryGroupMsgId(globalMsgId);
    }

    @Override
    public int queryChatType(String globalMsgId) {
        return ImMessageStore.queryChatType(globalMsgId);
    }

    @Override
    public boolean isRecordExist(long msgId, String globalMsgId) {
        // True only when the stored global id of msgId equals the given one.
        return globalMsgId.equals(store().queryGlobalMsgId(msgId));
    }

    @Override
    public boolean isPinned(long msgId, int errorCode) {
        // True when the error code was written to at least one row.
        return store().updateSmsErrCode(msgId, errorCode) > 0;
    }

    @Override
    public boolean isMsgRevoked(long msgId, String globalMsgId) {
        // True when at least one group message row took the global id.
        return GroupMessageDao.updateGlobalMsgId(ImMessageStore.resolver, msgId, globalMsgId) > 0;
    }

    /**
     * Sent: the send timeout stops and, when undelivered messages fall back to SMS (config 213),
     * the delivery wait starts. Failed: the resend manager keeps it only while auto resend is on.
     * Delivered and displayed end the delivery wait.
     */
    @Override
    public void updateDeliveryState(long msgId, int state, int errorCode, String fileName) {
        // Read before the switch because every case uses it to update a resend list.
        String globalMsgId = store().queryGlobalMsgId(msgId);
        switch (state) {
            case 1:
                // The row is read before markOutgoingTextSent, and only while file sharing is
                // active. Its priority then goes into the undelivered list.
                Message2 before = FileTransferManager.isFileSharingActive()
                        ? store().getMessageByMessageId2(msgId, 1) : null;
                ImMessageStore.markOutgoingTextSent(msgId);
                ResendManager2.removeFromResendList(globalMsgId);
                if (before != null) {
                    Singletons.getHelper().addToUndeliveryList(globalMsgId, before.getPriority(), 1);
                }
                break;
            case -1:
                store().markOutgoingTextMessageStatusAsFailure2(msgId);
                if (!ResendManager2.getSupAutoResend()) {
                    ResendManager2.removeFromResendList(globalMsgId);
                }
                break;
            case 2:
                ImMessageStore.markOutgoingTextMessageStatusAsDelivered2(msgId);
                Singletons.getHelper().removeFromResendList(globalMsgId);
                break;
            case 3:
                store().markOutgoingTextMessageStatusAsDisplayed2(msgId);
                Singletons.getHelper().removeFromResendList(globalMsgId);
                break;
            // Unknown states change nothing and send no broadcast.
            default:
                return;
        }
        // Every handled state broadcasts the row as it is after its update.
        MessagingManager.broadcast(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED,
                store().getMessageByMessageId2(msgId, 1));
    }

    @Override
    public void setMsgState(long msgId, int state) {
        broadcastDeliveryType(msgId, state);
    }

    @Override
    public void updateState(long msgId, int statusDetail) {
        broadcastDeliveryType(msgId, statusDetail);
    }

    public void broadcastDeliveryType(long msgId, int deliveryType) {
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_DELIVERY_TYPE");
        intent.putExtra("message", store().getMessageByMessageId2(msgId, 1));
        intent.putExtra("delivery_type", deliveryType);
        MessagingManager.broadcast(intent);
    }

    @Override
    public void updateExtra(long msgId, String serviceId) {
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_NEED_RESEND_WITH_NEWURI");
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("msg_id", msgId);
        MessagingManager.broadcast(intent);
    }

    /**
     * Group and mass message states.
     */
    @Override
    public void updateSendStatus(long msgId, String peerUri, int status, int errorCode) {
        // The error code is not stored, only the mapped group status.
        switch (status) {
            case 1:
                store().markGroupMessageStatus(msgId, MessagingManager.GRP_SENT);
                // Only a sent message leaves the resend list, looked up by its group global id.
                ResendManager2.removeFromResendList(store().getGlobalId(msgId));
                break;
            case -1:
                store().markGroupMessageStatus(msgId, MessagingManager.GRP_FAILED);
                break;
            case 2:
                store().markGroupMessageStatus(msgId, MessagingManager.GRP_DELIVERED);
                break;
            case 3:
                store().markGroupMessageStatus(msgId, MessagingManager.GRP_DISPLAYED);
                break;
            default:
                return;
        }
        // A member's report names the member, whose delivery row the messaging app keeps.
        Message2 message = store().getMessageByMessageId2(msgId, 2);
        // Without a peer URI the message keeps its stored peer.
        if (message != null && !TextUtils.isEmpty(peerUri)) {
            message.setPeer(new PeerInfo(numberOf(peerUri)));
        }
        MessagingManager.broadcast(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED, message);
    }

    /**
     * Delivery (2) and display (3) of a sent file record.
     */
    @Override
    public void updateSubType(long recordId, int toggleStatus) {
        ContentValues values = new ContentValues(1);
        // Status 2 maps to 8, and every other value, including 3, maps to 9.
        values.put("transfer_status", toggleStatus == 2 ? 8 : 9);
        // The row is addressed by appending the record id to the transfer URI.
        ImMessageStore.resolver.update(Uri.withAppendedPath(FileTransferDao.fileTransferUri, String.valueOf(recordId)),
                values, null, null);
        // The broadcast carries the file message read back by the same record id.
        MessagingManager.broadcast(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED,
                store().getFileMessageByRecordId(recordId));
    }

    @Override
    public void onFriendStateChanged(String uri, boolean composing, int mode, long time) {
        Intent intent = new Intent("com.hihonor.rcs.message.COMPOSING");
        intent.putExtra("composing_status", composing);
        // The peer is reported by its normalized number, not its URI.
        intent.putExtra("peer_info", new PeerInfo(numberOf(uri)));
        MessagingManager.broadcast(intent);
    }

    @Override
    public void onMsgRevoke(String revokeType, String content, int status) {
        // The same content string is passed to both the helper's revoke list and the revoke
        // response broadcast, together with the status.
        Singletons.getHelper().removeRevokeGlobalMsgId(content);
        ResendManager.sendRevokeResponseBroadcast(content, status);
    }

    @Override
    public boolean isInBlackList(String uri) {
        return SpecificChatbotChecker.hasSpecificChatbot(ImMessageStore.resolver, uri);
    }

    @Override
    public void saveMsgDraft(String globalMsgId, String fileInfo, boolean isGroup, String extra) {
        LogApi.d(TAG, "saveMsgDraft globalMsgId:" + globalMsgId + ", isGroup:" + isGroup);
    }

    @Override
    public void updateAddress(long sessionId, String uri, String name) {
        // The session then waits in ChatSession.SESSIONS until it is accepted or rejected.
        ChatSession.addIncoming(sessionId, uri, name);
    }

    @Override
    public void onNotify(int statusCode, String peerUri) {
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_SESSION_RELEASED");
        intent.putExtra("number", numberOf(peerUri));
        intent.putExtra("status", statusCode);
        MessagingManager.broadcast(intent);
    }

    // ---------------------------------------------------------------- groups

    @Override
    public void onGroupCreated(long groupId, long sessionId, String globalGroupId, String chatUri, String subject,
            String conversationId, String replyToConversationId) {
        // The session id is tried as a thread id first, and the native group id only when that
        // finds nothing.
        ChatGroupInfo info = store().getChatGroupEntryByThreadId(sessionId);
        if (info == null) {
            info = groupOf(groupId);
        }
        if (info == null) {
            LogApi.e(TAG, "onGroupCreated no group, sessionId:" + sessionId);
            return;
        }
        long threadId = info.getThreadId();
        if (!TextUtils.isEmpty(conversationId)) {
            // An empty conversation id keeps the one already stored.
            store().saveGroupConversationId(threadId, conversationId);
        }
        markGroupJoined(info, groupId, globalGroupId, chatUri);
        // Removed from the re-create list so a confirmed group is not created again.
        ResendManager2.removeReCreateGroupList(threadId);
        broadcastGroupCreate(info, true, true, 0);
    }

    /**
     * A group operation failed before reaching the network: a group not created yet ends.
     */
    @Override
    public void deleteMsg(long threadId) {
        // Removed from the re-create list before the group is ended, so it is not retried
        // afterward.
        ResendManager2.removeReCreateGroupList(threadId);
        Singletons.getConfigManager().onGroupCreateTimeout(threadId);
    }

    /**
     * An invite to a group: the group is stored as invited and the invite is broadcast with the
     * conversation (its chairman URI carries the global group id).
     */
    @Override
    public void onGroupInvite(long sessionId, long partpListId, boolean sendRecv, String assertedId,
            String globalGroupId, String subject, String uri, String conversationId, String contributionId,
            String replyToContributionId) {
        if (globalGroupId != null) {
            // Kept for the later answer, and a second invite for the same group replaces it. A
            // null global id stores no session.
            INVITE_SESSIONS.put(globalGroupId, sessionId);
        }
        ChatGroupInfo info = groupOfGlobalId(globalGroupId);
        long threadId;
        // An unknown group gets a new thread and row. A known group keeps its thread and has its
        // status set to 2.
        if (info == null) {
            threadId = MessagingManager.getInstance().newGroupThreadId();
            ChatGroupStore.insertChatGroup(ImMessageStore.resolver, store().getMyAddress(), threadId, 0, globalGroupId,
                    uri, System.currentTimeMillis(), store().generateGroupName(), subject, 1, 2, 0, 1, conversationId,
                    contributionId, replyToContributionId);
        } else {
            threadId = info.getThreadId();
            store().updateChatGroupStatus(threadId, 2);
        }
        String inviter = numberOf(assertedId);
        // The subject is passed as both the text and the subject of the invite message, with the
        // inviter's number.
        long msgId = store().addGroupInviteMessage(threadId, subject, subject, inviter);
        GroupConversation conversation = ConversationTable.getGroupConversation(threadId, null);
        // Without a stored conversation, a new one is built that carries only the thread id.
        if (conversation == null) {
            conversation = new GroupConversation();
            conversation.threadId = threadId;
        }
        conversation.setCreator(inviter);
        conversation.setChairmanUri(globalGroupId);
        conversation.setTopic(subject);
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_GROUP_INVITE");
        // Receivers must read the extra under the key "conversion" as written here.
        intent.putExtra("conversion", conversation);
        intent.putExtra("message_id", msgId);
        MessagingManager.broadcast(intent);
    }

    /**
     * The accepted invite joined the group.
     */
    @Override
    public void onGroupInvited(long groupId, String groupName, String globalGroupId, String chatUri,
            String conversationId, String contributionId, String replyToContributionId) {
        ChatGroupInfo info = groupOfGlobalId(globalGroupId);
        if (info == null) {
            // An invite for a group that was never stored is ignored.
            return;
        }
        markGroupJoined(info, groupId, globalGroupId, chatUri);
        broadcastGroupCreate(info, true, false, 0);
    }

    @Override
    public void onGroupCanceled(long groupId, String globalGroupId, String chatUri) {
        // The pending invite session is dropped and its value discarded.
        inviteSessionOf(globalGroupId);
        ChatGroupInfo info = groupOfGlobalId(globalGroupId);
        if (info == null) {
            return;
        }
        // The invite message is marked expired before the group status becomes 3.
        store().updateGroupInviteStatusExpired(globalGroupId, null);
        store().updateChatGroupStatus(info.getThreadId(), 3);
        broadcastGroup("com.hihonor.rcs.message.EVENT_GROUP_INVITE_STATUS_CHANGE", info, "status", 3);
    }

    @Override
    public void onRecvGroupMessage(long groupId, String senderUri, String contributionId, String content,
            String globalMsgId, String msgDateTime, String message, int serviceKind, String[] attachments) {
        ChatGroupInfo info = groupOf(groupId);
        if (info == null) {
            LogApi.e(TAG, "onRecvGroupMessage no group:" + groupId);
            return;
        }
        // Repeats are checked only after the group is found, and only when there is a global id.
        if (!TextUtils.isEmpty(globalMsgId) && ImMessageStore.hasGroupDuplicateMessage(globalMsgId)) {
            return;
        }
        // The local time of arrival is stored next to the sender's msgDateTime.
        long msgId = store().addIncomingTextGroupMessage(info.getThreadId(), numberOf(senderUri), content,
                globalMsgId, System.currentTimeMillis(), false, msgDateTime, contributionId, serviceKind);
        if (msgId > 0) {
            MessagingManager.broadcast(MessagingManager.EVENT_MESSAGE_INCOMING,
                    store().getMessageByMessageId2(msgId, 2));
        }
    }

    @Override
    public void onGroupSendMsgOk(long msgId) {
        // The same path as a sent status 1 with no peer, so the message leaves the resend list.
        updateSendStatus(msgId, null, 1, 0);
    }

    @Override
    public void updateSendFailure(long msgId, long statusCode, int reason) {
        // The status code is cast to int to fit updateSendStatus.
        updateSendStatus(msgId, null, -1, (int) statusCode);
    }

    @Override
    public void onGroupSendFtHttpMsg(long userMsgId, String globalGroupId, String globalMsgId, String ftInfo) {
        LogApi.d(TAG, "onGroupSendFtHttpMsg userMsgId:" + userMsgId + ", globalMsgId:" + globalMsgId);
    }

    /**
     * Adds the participants of a native list to the group; returns how many were added.
     */
    public static int addMembers(ChatGroupInfo info, long partpListId) {
        int size = SciPartp.lstGetSizeNative(partpListId);
        // The array is reused for each participant. Slot 0 is URL-decoded when it is not empty,
        // and slot 1 is the URI that gives the number.
        String[] partp = new String[5];
        // The member list is read once and grown as rows are added. A number listed twice is
        // inserted once and counted once.
        List<String> members = GroupMessageDao.getMemberNumbers(info.getThreadId());
        int added = 0;
        for (int i = 0; i < size; i++) {
            SciPartp.lstGetPartpNative(partpListId, i, partp);
            String number = numberOf(partp[1]);
            // Numbers that compare equal to a stored member by URI are skipped.
            if (!TextUtils.isEmpty(number) && memberOf(members, number) == null) {
                ChatMemberTable.insertChatMember(ImMessageStore.resolver, info.getThreadId(), 0,
                        TextUtils.isEmpty(partp[0]) ? null : UrlCodec.urlDecode(partp[0]), number, 0, 0, 0);
                members.add(number);
                added++;
            }
        }
        return added;
    }

    /**
     * Removes the participants of a native list from the group.
     */
    public static void removeMembers(ChatGroupInfo info, long partpListId) {
        int size = SciPartp.lstGetSizeNative(partpListId);
        String[] partp = new String[5];
        List<String> members = GroupMessageDao.getMemberNumbers(info.getThreadId());
        for (int i = 0; i < size; i++) {
            SciPartp.lstGetPartpNative(partpListId, i, partp);
            // Numbers that are not members delete nothing.
            removeMember(info, members, numberOf(partp[1]));
        }
    }

    /**
     * The stored member id among the group's members (GroupMessageDao.getMemberNumbers) that is
     * the number, or null.
     */
    public static String memberOf(List<String> members, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        for (String member : members) {
            // The stored form is returned, not the argument, because the delete in removeMember
            // matches rcs_id exactly.
            if (SysApi.PhoneUtils.compareUri(member, number)) {
                return member;
            }
        }
        return null;
    }

    public static void removeMember(ChatGroupInfo info, List<String> members, String number) {
        String member = memberOf(members, number);
        if (member != null) {
            // The delete matches both the stored id and the thread, so the same number in another
            // group is kept.
            ImMessageStore.resolver.delete(ChatMemberTable.contentUri, "rcs_id = ? and thread_id = ?",
                    new String[] {member, String.valueOf(info.getThreadId())});
        }
    }

    public static void broadcastMemberChange(ChatGroupInfo info) {
        // The count is read after the change, so it is the new member total.
        broadcastGroup("com.hihonor.rcs.message.EVENT_GROUP_MEMBER_CHANGE", info, "count",
                GroupMessageDao.getMemberNumbers(info.getThreadId()).size());
    }

    @Override
    public void onGroupPartpAddOk(long groupId, long sessionId, long partpListId) {
        ChatGroupInfo info = groupOf(groupId);
        if (info != null) {
            addMembers(info, partpListId);
            broadcastMemberChange(info);
        }
    }

    @Override
    public void onGroupPartpRemoveOk(long groupId, long sessionId, long partpListId) {
        ChatGroupInfo info = groupOf(groupId);
        if (info != null) {
            removeMembers(info, partpListId);
            broadcastMemberChange(info);
        }
    }

    @Override
    public void onGroupPartpAddFailed(long groupId, long partpListId, String description, long statusCode) {
        LogApi.e(TAG, "onGroupPartpAddFailed groupId:" + groupId + ", statusCode:" + statusCode);
    }

    @Override
    public void onGroupPartpRemoveFailed(long groupId, long sessionId, String description, long statusCode) {
        // An unknown group gives null here, so broadcastGroup sends nothing. A known group's
        // status code goes out as a Long extra.
        broadcastGroup("com.hihonor.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT", groupOf(groupId), "state_code",
                statusCode);
    }

    @Override
    public void onGroupPartpEnter(long groupId, long partpListId, String globalMsgId, String partp) {
        ChatGroupInfo info = groupOf(groupId);
        String number = numberOf(partp);
        if (info == null || TextUtils.isEmpty(number)) {
            return;
        }
        // A number that is already a member is not inserted again, but the enter message and the
        // broadcast still follow.
        if (memberOf(GroupMessageDao.getMemberNumbers(info.getThreadId()), number) == null) {
            ChatMemberTable.insertChatMember(ImMessageStore.resolver, info.getThreadId(), 0, null, number, 0, 0, 0);
        }
        // The enter message is written only while memberEnterInfo is on.
        if (MessagingManager.getInstance().memberEnterInfo) {
            store().addMemberEnterMessage(info.getThreadId(), number, false);
        }
        broadcastMemberChange(info);
    }

    @Override
    public void onGroupPartpLeave(long groupId, long partpListId, String globalMsgId, String partp) {
        ChatGroupInfo info = groupOf(groupId);
        String number = numberOf(partp);
        if (info == null || TextUtils.isEmpty(number)) {
            return;
        }
        // The leave message is written even when the number was not a stored member.
        removeMember(info, GroupMessageDao.getMemberNumbers(info.getThreadId()), number);
        store().addMemberLeaveMessage(info.getThreadId(), number, false);
        broadcastMemberChange(info);
    }

    /**
     * The full member list of a group: a group being restored gets its native id for the chat URI
     * and goes to the restore, a known group gets its members rewritten.
     */
    @Override
    public void onGroupUpdate(long groupId, long sessionId, long partpListId, int confState, String chatUri,
            int groupSubType) {
        ChatGroupInfo info = groupOf(groupId);
        if (info == null) {
            // A group not found by native id is looked up by chat URI. If found, it gets the
            // native id, and either way the notice goes to the restore handler.
            ChatGroupInfo restored = TextUtils.isEmpty(chatUri) ? null : groupBy("chat_uri", chatUri);
            if (restored != null) {
                ChatGroupStore.updateScGroupId(ImMessageStore.resolver, restored.getThreadId(), groupId);
            }
            Singletons.getDataManager().procGroupConfNotify(partpListId, confState, chatUri);
            return;
        }
        // The member-change broadcast is sent only when the update reports a change.
        if (Singletons.getDataManager().updateChatGroupMembers(info, partpListId, confState)) {
            broadcastMemberChange(info);
        }
    }

    @Override
    public void onGroupSubjectChange(long groupId, String subject) {
        ChatGroupInfo info = groupOf(groupId);
        if (info == null) {
            return;
        }
        // Both the local subject and the server subject take the new value.
        store().updateGroupSubject(info.getThreadId(), subject);
        store().updateServerGroupSubject(info.getThreadId(), subject);
        broadcastGroup("com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_CHANGE", info, "subject", subject);
    }

    /**
     * The answer to a subject (info kind 1), display name (2) or chairman (3) change of this
     * device; 0 or 200 is success.
     */
    @Override
    public void onGroupInfoUpdateResult(long groupId, long sessionId, String infoContent, long statusCode,
            int infoKind) {
        ChatGroupInfo info = groupOf(groupId);
        if (info == null) {
            return;
        }
        // For example, 200 gives success, while 403 still sends the result broadcast but leaves
        // the store unchanged.
        boolean ok = statusCode == 0 || statusCode == 200;
        Intent intent = new Intent();
        intent.putExtra("group_id", info.getName());
        intent.putExtra("state_code", statusCode);
        intent.putExtra("status", ok);
        // Any info kind other than 2 or 3, including 1, is treated as a subject change.
        if (infoKind == 2) {
            intent.setAction("com.hihonor.rcs.message.EVENT_GROUP_DISPNAME_MODIFY_RESULT");
            if (ok) {
                store().updateChatGroupMyDispName(info.getThreadId(), infoContent);
            }
        } else if (infoKind == 3) {
            intent.setAction("com.hihonor.rcs.message.EVENT_GROUP_TRANSFER_RIGHT_RESULT");
            if (ok) {
                // The new chairman is stored as a number, not as the URI it arrived as.
                store().updateChatGroupChairMan(info.getThreadId(), numberOf(infoContent));
            }
        } else {
            intent.setAction("com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT");
            intent.putExtra("subject", infoContent);
            if (ok) {
                store().updateGroupSubject(info.getThreadId(), infoContent);
                store().updateServerGroupSubject(info.getThreadId(), infoContent);
            }
        }
        MessagingManager.broadcast(intent);
    }

    @Override
    public void onGroupDeleted(long groupId, long sessionId, long statusCode, long warningTextKind,
            String warningText, String chatUri) {
        ChatGroupInfo info = groupOf(groupId);
        if (info != null) {
            // The group status becomes 3, and the status code goes out as the int reason.
            store().updateChatGroupStatus(info.getThreadId(), 3);
            broadcastGroup("com.hihonor.rcs.message.EVENT_GROUP_DELETED", info, "reason", (int) statusCode);
        }
    }

    /**
     * The server no longer knows the group: with rejoin on (AppContext.setGroupRejoinEnabled) it
     * is joined again with its stored members, otherwise it ends.
     */
    @Override
    public void onGroupNotFound(long groupId, long sessionId, String globalGroupId, String chatUri) {
        ChatGroupInfo info = groupOf(groupId);
        // Rejoining needs both a stored group and the rejoin switch. It uses the stored thread's
        // member numbers, subject and extra.
        if (info != null && AppContext.groupRejoinEnabled) {
            ImProcessor.getInstance().reCreateGroup(info.getThreadId(), chatUri, globalGroupId,
                    store().getMyAddress(), MessagingManager.memberNumbers(info.getThreadId()), info.getSubject(),
                    info.getExtra(), groupId);
            return;
        }
        // Otherwise it ends as a deletion with reason 404. A group not found by its native id
        // makes onGroupDeleted do nothing.
        onGroupDeleted(groupId, sessionId, 404, 0, null, chatUri);
    }

    /**
     * The end of a group this device dismissed (subtype 1) or left.
     */
    @Override
    public void onGroupEndResult(long groupId, String globalGroupId, String chatUri, boolean selfInitiated,
            long statusCode, int groupSubType) {
        ChatGroupInfo info = groupOf(groupId);
        if (info == null) {
            return;
        }
        // Only a successful result sets status 3, but the result broadcast is sent either way,
        // with the outcome as a boolean.
        boolean ok = statusCode == 0 || statusCode == 200;
        if (ok) {
            store().updateChatGroupStatus(info.getThreadId(), 3);
        }
        broadcastGroup(groupSubType == 1 ? "com.hihonor.rcs.message.EVENT_GROUP_DISMISS_RESULT"
                : "com.hihonor.rcs.message.EVENT_GROUP_EXIT_RESULT", info, "status", ok);
    }

    @Override
    public void onRecvSubGroupList(long groupListId) {
        // Group list and group notice failures are passed to the data manager unchanged.
        Singletons.getDataManager().procGroupListNotify(groupListId);
    }

    @Override
    public void onSubGroupListFailed(long statusCode) {
        Singletons.getDataManager().procSubGroupListFailed(statusCode);
    }

    @Override
    public void onSubGroupConfFailed(String chatUri, long statusCode, boolean restoreUpdate) {
        // restoreUpdate is not passed on, only the chat URI and the status code.
        Singletons.getDataManager().procSubGroupConfFailed(chatUri, statusCode);
    }
}
