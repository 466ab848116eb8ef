/*
 * Wraps one group chat thread. It holds the group's local fields, such as name, topic, owner,
 * chairman and thread id, and turns user actions into requests on the MessagingManager singleton,
 * then reads the stored result back from ImMessageStore. Sending text, files and voice notes
 * follows one path: check the group name and input, hand the payload to the manager, then load the
 * created message record by its id and return it, or null when a step yields nothing. Member lists
 * from contacts or raw numbers are first reduced by the static helpers, which drop duplicates and
 * the user's own address. The myAddr field is filled lazily by the membership and ownership checks
 * and reused afterwards.
 */
package messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.sci.SciLog;

import java.util.ArrayList;
import java.util.List;

import app.im.AppContext;
import app.im.ChatGroupInfo;
import app.im.Conversation;
import app.im.ConversationTable;
import app.im.ConversationWeightCache;
import app.im.FileMessage2;
import app.im.GroupMessageDao;
import app.im.ImMessageStore;
import app.im.ImProcessor;
import app.im.Message2;
import app.im.MessagingManager;
import app.im.Participant;
import app.im.TextMessage;
import app.im.TransferTask;

/**
 * Both constructors set type to 2, and the same constant 2 is passed as the type argument to the
 * message-store lookups below.
 */
public class GroupConversation extends Conversation {

    private static final long serialVersionUID = 3686619113249236683L;

    private static final String TAG = "IMGroupConversation";

    public String displayName;

    public int manageType;

    /**
     * Cached own address; empty until isMember2 or isOwner loads it from ImMessageStore, after
     * which later calls reuse it without reloading.
     */
    public String myAddr;

    /**
     * Local topic; updateTopic changes only this field, while updateServerTopic writes the same
     * value here and into serverTopic.
     */
    public String topic;

    public String serverTopic;

    // new added for creator ID
    public String creator;

    /**
     * 群聊会话邀请人
     */
    public String ownerAddr;

    /**
     * 群名称
     */

    public String groupName;

    /**
     * for gid create Ind
     */
    public String groupId;

    /**
     * 邀请该群聊会话的消息已读状态
     */
    public int status2;

    /**
     * 入会模式：0-手动接受入会，1-自动入会
     */
    public int mode;

    /**
     * for service kind Ind
     */
    public int serviceKind;

    /**
     * Set locally by transferChairman as soon as the transfer request is handed to the manager,
     * without waiting for any result.
     */
    public String chairmanUri;

    /**
     * Shared static reference to the group message URI from GroupMessageDao; it is not final, so
     * reassigning it affects every instance.
     */
    public static Uri contentUri = GroupMessageDao.chatGroupMessageUri;

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return this.creator;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getManageType() {
        return manageType;
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    public void setChairmanUri(String chairmanUri) {
        this.chairmanUri = chairmanUri;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setManageType(int manageType) {
        this.manageType = manageType;
    }

    public void setOwnerAddr(String ownerAddr) {
        this.ownerAddr = ownerAddr;
    }

    public void setServerTopic(String serverTopic) {
        this.serverTopic = serverTopic;
    }

    /**
     * Defaults for a new conversation: type 2, invitation read status 0 and mode 1, which the mode
     * field's comment describes as automatic joining.
     */
    public GroupConversation() {
        super();
        this.type = 2;
        status2 = 0;
        mode = 1;
    }

    /**
     * Parameters map onto fields under different names: browseStatus goes to typeCode, isMute to
     * status and status to status2, while groupAlias becomes topic and groupCreator becomes
     * creator. For example, passing isMute 1 and status 0 leaves status at 1 and status2 at 0.
     */
    public GroupConversation(String groupName, String groupAlias, String groupCreator, String groupId,
                      Message2 lastMessage, int browseStatus, int isMute, long threadId, int serviceKind, int status,
                      int mode) {
        this.type = 2;
        this.groupName = groupName;
        this.lastMessage = lastMessage;
        this.typeCode = browseStatus;
        this.status = isMute;
        this.threadId = threadId;
        this.serviceKind = serviceKind;
        this.status2 = status;
        this.mode = mode;
        this.setTopic(groupAlias);
        this.setCreator(groupCreator);
        this.groupId = groupId;
    }

    /**
     * Membership is decided by the stored member table for this threadId, not by any field of the
     * object: a non-empty member entry for the own address means true.
     */
    public boolean isMember2() {
        if (TextUtils.isEmpty(myAddr)) {
            myAddr = ImMessageStore.getInstance().getMyAddress();
        }
        String member = GroupMessageDao.getMemberByAddress(threadId, myAddr);
        boolean bIsMember = !TextUtils.isEmpty(member);
        SciLog.logApi(TAG, "isMember() bIsMember = " + bIsMember);
        return bIsMember;
    }

    /**
     * Does nothing without a group name; otherwise asks the manager to leave the group session for
     * that name, skipping silently when no manager instance exists.
     */
    public void refreshGroup() {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr != null) {
            mgr.leaveGroupSession(groupName);
        }
    }

    /**
     * False when the own address is still null after the lazy load; otherwise the result of a
     * phone-aware URI comparison against ownerAddr rather than plain string equality.
     */
    public boolean isOwner() {
        if (TextUtils.isEmpty(this.myAddr)) {
            this.myAddr = ImMessageStore.getInstance().getMyAddress();
        }
        boolean ret = myAddr != null && SysApi.PhoneUtils.compareUri(myAddr, ownerAddr);
        return ret;
    }

    /**
     * 本地更新群显示名
     *
     * @param newDispName 新的显示名
     * @return true：更新成功；false：更新失败
     */
    public boolean modifyDisplayName(String newDispName) {
        SciLog.logApi(TAG,
                "modifyDispName for groupName:" + groupName + " with newDispName: ******");
        // An empty name returns false with no manager call; otherwise the manager is told first
        // and the local displayName is updated afterwards.
        if (!TextUtils.isEmpty(newDispName)) {
            MessagingManager mgr = MessagingManager.getInstance();
            mgr.setGroupPartnerName(groupName, newDispName);
            displayName = newDispName;
            return true;
        }

        return false;
    }

    public boolean updateServerTopic(String serverTopic) {
        // The log line reads the own address straight from ImMessageStore and does not fill
        // myAddr.
        SciLog.logApi(TAG, "chairman uri" + getChairmanUri() + ",my addr" + ImMessageStore.getInstance().getMyAddress()
                + ",owner addr" + ownerAddr);
        // The only condition checked is that the new topic is non-empty; when it holds,
        // modifyGroup is called and both serverTopic and topic take the new value.
        if (!TextUtils.isEmpty(serverTopic)) {
            SciLog.logApi(TAG,
                    "updateServerTopic for groupName:" + groupName + " with Servertopic:******");
            MessagingManager.getInstance().modifyGroup(groupName, serverTopic);
            this.serverTopic = serverTopic; // synchro local
            // subject info
            this.topic = serverTopic; // synchro local info
            return true;
        } else {
            SciLog.logApi(TAG, "you are not chair, you can not modify subject!");
            return false;
        }
    }

    /**
     * An empty topic is ignored silently, with no return value to tell the caller.
     */
    public void updateTopic(String topic) {
        SciLog.logApi(TAG, "updateTopic groupName:" + groupName + " topic:******");
        if (!TextUtils.isEmpty(topic)) {
            MessagingManager.getInstance().updateGroup(groupName, topic);
            this.topic = topic; // synchro local info
        }
    }

    public String getTopic() {
        return topic;
    }

    /**
     * Returns the group id from initiateGroupChat, or null when filtering leaves no participant,
     * for example when the list is null or its only entry is the user's own number.
     */
    public static String createGroup(String topic, List<PeerInfo> members) {
        List<Participant> members2 = toMembers(members);
        if ((members2 == null) || (members2.isEmpty())) {
            SciLog.logApi(TAG, "createGroup no member");
            return null;
        }

        SciLog.logApi(TAG, "createGroup topic:******");
        MessagingManager mgr = MessagingManager.getInstance();
        String strGroupId = mgr.initiateGroupChat(topic, members2);
        return strGroupId;
    }

    /**
     * Same flow as createGroup but starting from raw numbers; a list holding the same number twice
     * yields a single participant.
     */
    public static String createGroupByNumbers(String topic, List<String> numList) {
        List<Participant> members2 = toMembersFromNumbers(numList);
        if ((members2 == null) || (members2.isEmpty())) {
            SciLog.logApi(TAG, "createGroupByNumList no member");
            return null;
        }

        SciLog.logApi(TAG, "createGroupByNumList topic:*******");
        MessagingManager mgr = MessagingManager.getInstance();
        String strGroupId = mgr.initiateGroupChat(topic, members2);
        return strGroupId;
    }

    /**
     * Returns 1 without contacting the manager when getIsChinaMobile() is true and the
     * device-management setting for group chat reads "0", and also when no manager exists;
     * otherwise it returns whatever processIntent returns for the intent.
     */
    public static int fetchGroupListForFirstLogin(Intent intent) {
        SciLog.logApi(TAG, "getGroupListForFstLogin start===");
        String value = SysApi.getDMConfig("./APPLICATION/SERVICES/GroupChatAuth");
        if (LoginApi.getIsChinaMobile() && "0".equals(value)) {
            SciLog.logApi(TAG, "ChinaMobile groupChat is offline");
            return 1;
        }
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return 1;
        }
        return mgr.processIntent(intent);
    }

    /**
     * Returns 1 when no manager exists and 0 otherwise; the only work done is markGroupRead for
     * this group name, and manageType is left unchanged.
     */
    public int queryManageType() {
        SciLog.logApi(TAG, "getMemberGroupManageTypeInfo start===");
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return 1;
        }
        mgr.markGroupRead(groupName);
        return 0;
    }

    /**
     * Same 1/0 convention as queryManageType: 1 only when no manager exists, otherwise 0 after
     * asking the manager to retrieve the session for groupName.
     */
    public int retrieveGroup() {
        SciLog.logApi(TAG, "retrieveGroupChat start===");
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return 1;
        }
        mgr.retrieveGroupChatSession(groupName);
        return 0;
    }

    /**
     * Numbers are filtered first; when nothing remains, only a log line is written and no request
     * is made.
     */
    public void removeMembersByNumbers(List<String> membersNumList) {
        List<Participant> members2 = toMembersFromNumbers(membersNumList);
        if ((members2 == null) || (members2.isEmpty())) {
            SciLog.logApi(TAG, "removeMembersByNumList groupName:" + groupName + " no member");
            return;
        }

        SciLog.logApi(TAG, "removeMembersByNumList groupName:" + groupName);
        MessagingManager.getInstance().removeGroupParticipants(groupName, members2);
    }

    /**
     * Contacts are converted with toMembers, so duplicates and the user's own number are dropped
     * before addGroupParticipants runs.
     */
    public void addMembers(List<PeerInfo> members) {
        List<Participant> members2 = toMembers(members);
        if ((members2 == null) || (members2.isEmpty())) {
            SciLog.logApi(TAG, "addMembers groupName:" + groupName + " no member");
            return;
        }

        SciLog.logApi(TAG, "addMembers groupName:" + groupName);
        MessagingManager.getInstance().addGroupParticipants(groupName, members2);
    }

    /**
     * The participant is built with a null name and the given URI. The result is true whenever
     * transferChairRight returns without throwing, and chairmanUri is updated locally at that
     * point.
     */
    public boolean transferChairman(String NewChairUri) {
        // 获取新主席聊天参与者
        boolean result = false;
        Participant newChair = new Participant(null, NewChairUri);

        SciLog.logApi(TAG, "transferChairmanRight groupName:" + groupName);
        MessagingManager.getInstance().transferChairRight(groupName, newChair);
        result = true;
        this.chairmanUri = NewChairUri;
        return result;
    }

    /**
     * Returns true in both branches; with bClearRecord the top weight entry for this thread is
     * also removed from ConversationWeightCache, keyed by getGroupFlag() and threadId.
     */
    public boolean dismiss(boolean bClearRecord) {
        SciLog.logApi(TAG, "dismiss groupName:" + groupName + " bClearRecord = " + bClearRecord);
        if (bClearRecord) {
            MessagingManager.getInstance().dismissGroup(groupName, true);
            ConversationWeightCache.removeTopWeight(getGroupFlag(), threadId);
        } else {
            MessagingManager.getInstance().dismissGroup(groupName, false);
        }

        return true;
    }

    /**
     * Mirrors dismiss, but threadId is passed to the manager as well, and the top weight entry is
     * removed only when records are cleared.
     */
    public void exit(boolean bClearRecord) {
        SciLog.logApi(TAG, "exit groupName:" + groupName + " bClearRecord = " + bClearRecord);
        if (bClearRecord) {
            MessagingManager.getInstance().exitGroup(groupName, true, threadId);
            ConversationWeightCache.removeTopWeight(getGroupFlag(), threadId);
        } else {
            MessagingManager.getInstance().exitGroup(groupName, false, threadId);
        }
    }

    /**
     * Tells the group that the user is typing.
     */
    public boolean sendComposing() {
        // Returns false when no group entry matches groupName; the composing status is addressed
        // by the entry's creator URI, not by groupName.
        ChatGroupInfo info = ImMessageStore.getInstance().getChatGroupEntryByGroupName(groupName);
        return info != null && ImProcessor.getInstance().sendGroupComposingStatus(info.getCreatorUri());
    }

    public void markRead() {
        SciLog.logApi(TAG, "read");
        // Passes a null first argument plus this conversation's id, so the lookup is by
        // conversation rather than by group name.
        GroupMessageDao.markAllMessagesRead(null, getConversationId());
    }

    /**
     * Returns null for an empty group name, a missing manager, a swallowed RemoteException, or a
     * stored record that is not a TextMessage.
     */
    public TextMessage sendMessage(String message, Intent intent) {
        if (TextUtils.isEmpty(groupName)) {
            return null;
        }

        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return null;
        }
        TextMessage groupMsg = null;
        String locationMsg = buildTextLocationJson(message, intent);
        SciLog.logApi(TAG, "locatiinMsg : ******");
        // This local serviceKind comes from the intent extra and hides the serviceKind field; with
        // a null intent it stays 0, so the text goes through sendGroupTextMessage.
        int serviceKind = 0;
        if (intent != null) {
            serviceKind = intent.getIntExtra("serviceKind", 0);
        }
        // The location path is taken only when buildTextLocationJson gave a result and the extra
        // is exactly 1; for example, extra 2 with a location still sends plain text.
        if ((locationMsg != null) && (serviceKind == 1)) {
            SciLog.logApi(TAG, "sendGrpTextMsg locationMsg:******");
            TransferTask transferTaskLocation = mgr.transferGroupLocationFile(groupName, locationMsg,
                    -1L, serviceKind);
            // A null transfer task means no file session was available, so the message is sent as
            // ordinary text instead and looked up by its message id with type 2.
            if (transferTaskLocation == null) {
                SciLog.logApi(TAG,
                        "sendGrpTextMsg session is null, means need to send location via MSRP");
                long messageId = mgr.sendGroupTextMessage(groupName, message, intent);

                Message2 messageBase = ImMessageStore.getInstance().getMessageByMessageId2(messageId, 2);

                if (messageBase != null && messageBase instanceof TextMessage) {
                    groupMsg = (TextMessage) messageBase;
                }
            } else {
                // With a transfer task, the record id from getMsgId() is loaded as a text message;
                // a RemoteException leaves groupMsg null.
                try {
                    Message2 messageBase = ImMessageStore.getInstance()
                            .getFileMessageToTextMessageByRecordId(transferTaskLocation.getMsgId());

                    if (messageBase != null && messageBase instanceof TextMessage) {
                        groupMsg = (TextMessage) messageBase;
                    }
                } catch (RemoteException e) {

                }
            }
        } else {
            long messageId = mgr.sendGroupTextMessage(groupName, message, intent);

            Message2 messageBase = ImMessageStore.getInstance().getMessageByMessageId2(messageId, 2);

            if (messageBase != null && messageBase instanceof TextMessage) {
                groupMsg = (TextMessage) messageBase;
            }
        }

        return groupMsg;
    }

    /**
     * Plain text only: a null intent makes serviceKind 0, so the location branch in sendMessage
     * never runs.
     */
    public TextMessage sendText(String message) {
        SciLog.logApi(TAG, "sendText groupName:" + groupName);
        return sendMessage(message, null);
    }

    public FileMessage2 sendFile(String filePath, String previewImage, Intent intent) {
        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return null;
        }

        // Duration comes from the "fileDuration" extra; any value of -1 or below, including the
        // default when the intent or extra is missing, becomes 0, while 15 stays 15.
        int duration = -1;
        if (intent != null) {
            duration = intent.getIntExtra("fileDuration", -1);
        }
        if (duration <= -1) { // not video
            duration = 0;
        }

        // A true result from either check rejects the file before anything is sent.
        if ((AppContext.checkShareFile(filePath, false)) || (AppContext.checkPreviewFileSize2(previewImage))) {
            return null;
        }

        SciLog.logApi(TAG, "FileTransfer_sendStart sendFile");

        // When getIsChinaMobile() is true and the field serviceKind is 3, nothing is transferred:
        // a failed record is created, given delivery status 64 and offset 404 on the returned
        // object, and announced through a local broadcast so listeners see the status change. The
        // broadcast is sent even when fileMsg is null.
        if (LoginApi.getIsChinaMobile() && (3 == this.serviceKind)) {
            FileMessage2 fileMsg = sendFileAsFailed(filePath, previewImage);
            if (fileMsg != null) {
                fileMsg.setDeliveryStatus(64);
                fileMsg.setOffset(404L);
            }
            Intent intentSend = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
            intentSend.putExtra("message", fileMsg);
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intentSend);
            return fileMsg;
        }

        TransferTask transferTask = mgr.transferFile(groupName, filePath, -1L, previewImage, duration);
        if (transferTask == null) {
            return null;
        }

        // The stored record is loaded by the task's message id, and its updated time is set to now
        // on the returned object.
        try {
            FileMessage2 fileMessage = ImMessageStore.getInstance().getFileMessageByRecordId(
                    transferTask.getMsgId());
            if (fileMessage != null) {
                fileMessage.setUpdatedTime(System.currentTimeMillis());
            }
            return fileMessage;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Same flow as sendFile without intent extras, preview check or the carrier branch; duration
     * is passed to sendGroupPtt unchanged.
     */
    public FileMessage2 sendVoice(String voiceFilePath, int duration) {
        SciLog.logApi(TAG, "sendVoice groupName:" + groupName + " voiceFile:" + voiceFilePath + " duration:"
                + duration);
        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(voiceFilePath)) {
            return null;
        }
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return null;
        }
        if (AppContext.checkShareFile(voiceFilePath, false)) {
            return null;
        }

        TransferTask transferTask = mgr.sendGroupPtt(groupName, voiceFilePath, duration, -1L);
        if (transferTask == null) {
            return null;
        }

        try {
            FileMessage2 fileMessage = ImMessageStore.getInstance().getFileMessageByRecordId(
                    transferTask.getMsgId());
            // The voice note is stored as a file (content type 4), as the dispatchers carry it.
            if (fileMessage != null) {
                fileMessage.setUpdatedTime(System.currentTimeMillis());
            }

            return fileMessage;
        } catch (RemoteException e) {
            // android.os.RemoteException if any problem
            return null;
        }
    }

    /**
     * Logs only when a preview is given. An empty group name or path, a rejected file or preview,
     * or a missing manager returns null; otherwise the manager records a failed transfer and its
     * returned id is used to load the file record.
     */
    public FileMessage2 sendFileAsFailed(String filePath, String previewImage) {
        if (previewImage != null) {
            SciLog.logApi(TAG, "sendFileAsFailed groupName:" + groupName + " file:" + filePath
                    + " previewImage:" + previewImage);
        }
        if ((TextUtils.isEmpty(groupName)) || (TextUtils.isEmpty(filePath))) {
            return null;
        }
        if ((AppContext.checkShareFile(filePath, false)) || (AppContext.checkPreviewFileSize2(previewImage))) {
            return null;
        }
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return null;
        }
        long messageId = mgr.transferFailedFileDefault(groupName, filePath, previewImage);
        FileMessage2 fileMessage = ImMessageStore.getInstance().getFileMessageByRecordId(messageId);
        if (fileMessage != null) {
            fileMessage.setUpdatedTime(System.currentTimeMillis());
        }
        return fileMessage;
    }

    public static GroupConversation getByGroupId(String clientGroupId) {
        // The thread id comes from the group name lookup; the first entry of the fetched message
        // list, if any, becomes the last message, otherwise the conversation is built with null.
        long threadId = GroupMessageDao.getThreadIdByGroupName(null, clientGroupId);
        List<Message2> messageList = ImMessageStore.getMessageList2(threadId, 2, -1L, 1, false);

        if (messageList.size() >= 1) {
            return ConversationTable.getGroupConversation(threadId, messageList.get(0));
        } else {
            SciLog.logApi(TAG, "getConversationByGroupId groupId:" + clientGroupId);
            return ConversationTable.getGroupConversation(threadId, null);
        }
    }

    /**
     * Null or empty input gives null rather than an empty list. Duplicates are detected on the
     * address after the country code is added, while the own-address test uses the raw number, and
     * first-appearance order is kept. For example, two entries with the same number give one
     * participant, named after the first.
     */
    public static List<Participant> toMembers(List<PeerInfo> members) {
        if (members == null || members.isEmpty()) {
            return null;
        }
        List<Participant> members2 = new ArrayList<Participant>(members.size());
        List<String> addrList = new ArrayList<String>(members.size());
        String myAddr = ImMessageStore.getInstance().getMyAddress();
        for (PeerInfo member : members) {
            String addrWithCC = CountryCodeUtil.addCountryCodeToNumber(member.getNumber());
            if (addrList.contains(addrWithCC) ||
                    SysApi.PhoneUtils.compareUri(myAddr, member.getNumber())) {
                continue;
            }
            addrList.add(addrWithCC);
            members2.add(new Participant(member.getName(), addrWithCC));
        }
        return members2;
    }

    /**
     * Returns null for null or empty input, but an empty list when every number is filtered out,
     * which is why callers check for both.
     */
    public static List<Participant> toMembersFromNumbers(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return null;
        }
        List<Participant> members2 = new ArrayList<Participant>(numbers.size());
        List<String> numList = new ArrayList<String>(numbers.size());
        String myAddr = ImMessageStore.getInstance().getMyAddress();
        // Duplicates are filtered on the normalized number and the own address on the raw
        // number. The participant name is always null.
        for (String member : numbers) {
            String normalized = normalizeAddress(member);
            if (numList.contains(normalized) || SysApi.PhoneUtils.compareUri(myAddr, member)) {
                continue;
            }

            member = normalized;
            /** 当前IM接口,同名不同号功能未考虑，传入为null */
            numList.add(member);
            members2.add(new Participant(null, member));
        }
        return members2;
    }
}
