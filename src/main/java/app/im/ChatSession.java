/*
 * Subclasses Conversation with chat type 1 and keeps a static map of pending incoming sessions.
 * addIncoming puts a session into the map, and accept or reject take it out before they pass the
 * native session id to ImProcessor. The send methods go through the MessagingManager singleton and
 * then read the stored row back from ImMessageStore, so callers get the saved message object. File
 * sends turn the returned TransferTask into a FileMessage2 by its record id.
 */
package app.im;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A one-to-one conversation (chat type 1), and the incoming chat session that waits for
 * acceptance: ImEventListenerImpl.updateAddress registers the session of an invite under the
 * peer's number until it is accepted or rejected.
 */
public class ChatSession extends Conversation {
    private static final long serialVersionUID = 5130867014812339762L;

    private static final String TAG = "IM_ChatSession";

    /**
     * The URI of the one-to-one messages, set by SmsTable.loadSystemSmsSetting.
     */
    public static Uri defaultUri = null;

    /**
     * Keyed by the number that numberOf derives from the peer URI. A second invite from the same
     * number replaces the first entry.
     */
    public static final Map<String, ChatSession> SESSIONS = new ConcurrentHashMap<>();

    /**
     * -1 until addIncoming stores the native session id of an invite.
     */
    public long sessionId = -1;

    public String peerUri;

    public String peerName;

    public int rowCount;

    public int unreadCount;

    public ChatSession() {
        super();
        // Chat type 1 marks a one-to-one conversation.
        this.type = 1;
    }

    public ChatSession(String address, Message2 lastMessage, int rowCount, int unreadCount, long threadId) {
        this();
        this.address = address;
        this.lastMessage = lastMessage;
        this.rowCount = rowCount;
        this.unreadCount = unreadCount;
        this.threadId = threadId;
    }

    /**
     * The pending incoming session of the number, or null.
     */
    public static ChatSession findByNumber(String number) {
        // The lookup normalizes the number the same way the key was normalized, so "+" and
        // formatting differences still match.
        return TextUtils.isEmpty(number) ? null : SESSIONS.get(normalizeAddress(number));
    }

    /**
     * The conversation with the address, whether or not messages exist yet.
     */
    public static ChatSession fromAddress(String address) {
        return ConversationTable.getConversation2(AppContext.getContext(), address);
    }

    /**
     * Registers an incoming session that waits for acceptance.
     */
    public static ChatSession addIncoming(long sessionId, String uri, String name) {
        ChatSession session = new ChatSession();
        session.setAddress(ImEventListenerImpl.numberOf(uri));
        session.sessionId = sessionId;
        session.peerUri = uri;
        session.peerName = name;
        SESSIONS.put(session.address, session);
        return session;
    }

    public void accept() {
        // The entry is removed before the native call, so a repeated accept or reject finds
        // nothing left in the map.
        SESSIONS.remove(address);
        ImProcessor.getInstance().acceptInvite(sessionId, peerUri, peerName);
    }

    public void reject() {
        SESSIONS.remove(address);
        // 603 is the SIP Decline status.
        ImProcessor.getInstance().declineSingleInvite(sessionId, peerUri, 603);
    }

    public TextMessage sendText(String text) {
        return sendMessage(text, null);
    }

    public TextMessage sendMessage(String text, Intent intent) {
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null || TextUtils.isEmpty(address)) {
            return null;
        }
        long msgId = mgr.sendTextMessage(address, text, intent);
        // A conversation that had no thread id is looked up after the send, because the send may
        // have created it. The id is then kept in the field for later calls.
        if (threadId <= 0) {
            threadId = ImMessageStore.getConversationIdByAddress(address);
        }
        // The row is read back as chat type 1. Any row that is not a TextMessage, or a missing
        // row, gives null.
        Message2 message = ImMessageStore.getInstance().getMessageByMessageId2(msgId, 1);
        return message instanceof TextMessage ? (TextMessage) message : null;
    }

    /**
     * A location built from the intent's coordinates with body as its label; null without them.
     */
    public TextMessage sendLocation(String body, Intent intent) {
        String locationJson = buildTextLocationJson(body, intent);
        if (locationJson == null) {
            return null;
        }
        return sendMessage(locationJson, intent);
    }

    /**
     * A reply to a chatbot: the display text, or the JSON response when there is no text.
     */
    public TextMessage sendResponse(String trafficType, String displayText, String jsonResponse,
            String replyToContributionId) {
        Intent intent = new Intent();
        intent.putExtra("trafficType", trafficType);
        intent.putExtra("replyToContributionId", replyToContributionId);
        return sendMessage(TextUtils.isEmpty(displayText) ? jsonResponse : displayText, intent);
    }

    /**
     * Reports a chatbot or spam sender by sending the report to it with the traffic type "report".
     */
    public TextMessage report(String reportContent) {
        Intent intent = new Intent();
        intent.putExtra("trafficType", "report");
        return sendMessage(reportContent, intent);
    }

    public FileMessage2 sendFile(String filePath, String previewImage, Intent intent) {
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null || TextUtils.isEmpty(address) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A true result from either check stops the send before any transfer starts.
        if (AppContext.checkShareFile(filePath, false) || AppContext.checkPreviewFileSize2(previewImage)) {
            return null;
        }
        // A missing extra gives 0, and a negative duration is raised to 0.
        int duration = intent != null ? intent.getIntExtra("fileDuration", 0) : 0;
        return fileMessageOf(mgr.transferGenericFile(address, filePath, -1L, previewImage,
                MessagingManager.contentTypeOf(filePath), Math.max(duration, 0), 0));
    }

    public FileMessage2 sendVoice(String filePath, int duration) {
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null || TextUtils.isEmpty(filePath) || AppContext.checkShareFile(filePath, false)
                || AppContext.checkShareTimeError(duration)) {
            return null;
        }
        // Voice goes out with content type 4, no preview and the caller's duration.
        return fileMessageOf(mgr.transferGenericFile(address, filePath, -1L, null, 4, duration, 0));
    }

    public ImageMessage shareImage(String filePath) {
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null || TextUtils.isEmpty(filePath) || AppContext.checkImageFileError(filePath, false)) {
            return null;
        }
        // Images use content type 5. A stored row of any other message class gives null.
        FileMessage2 message = fileMessageOf(mgr.transferGenericFile(address, filePath, -1L, null, 5, 0, 0));
        return message instanceof ImageMessage ? (ImageMessage) message : null;
    }

    /**
     * The task's message id is used as the file record id. The returned object has its updated
     * time set to now, and a RemoteException gives null.
     */
    public static FileMessage2 fileMessageOf(TransferTask task) {
        if (task == null) {
            return null;
        }
        try {
            FileMessage2 message = ImMessageStore.getInstance().getFileMessageByRecordId(task.getMsgId());
            if (message != null) {
                message.setUpdatedTime(System.currentTimeMillis());
            }
            return message;
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean revoke(long msgId) {
        MessagingManager mgr = MessagingManager.getInstance();
        return mgr != null && mgr.revokeMessage(address, msgId);
    }

    /**
     * Sends the read reports of every unread message of the conversation that asked for one.
     */
    public void sendReadReport() {
        MessagingManager mgr = MessagingManager.getInstance();
        if (mgr == null) {
            return;
        }
        // Falls back to an address lookup when the session has no thread id yet.
        long thread = threadId > 0 ? threadId : ImMessageStore.getConversationIdByAddress(address);
        List<ConversationEntry> unread = ImMessageStore.gatherUnreadByThreadId(thread);
        for (ConversationEntry entry : unread) {
            // Each unread message gets its own notification, with the need-display value queried
            // for that message id.
            mgr.sendDisplayNotification(address, entry.getMsgId(),
                    ImMessageStore.getInstance().querySingleChatNeedDisplay(entry.getMsgId()));
        }
    }

    /**
     * Deletes the conversation and its messages.
     */
    public void remove() {
        long thread = threadId > 0 ? threadId : ImMessageStore.getConversationIdByAddress(address);
        LogApi.d(TAG, "remove threadId:" + thread);
        // A missing conversation (thread id 0 or less) deletes nothing.
        if (thread > 0) {
            ConversationTable.deleteConversation(AppContext.getContext(), thread);
        }
    }
}
