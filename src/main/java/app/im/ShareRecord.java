/*
 * Extends ChatMessageInfo with the fields of one shared-file or message row, including retry and
 * error counters, progress, paths, sender, MIME type and group data. The full constructor writes
 * most values into inherited fields. Some accessors read fields under other names, so the
 * constructor's argument order decides what getThreadId, getGlobalId and getChatType return.
 * Setters store values as given, with no checks.
 */
package app.im;

import android.content.Context;

public class ShareRecord extends ChatMessageInfo {
    /**
     * A second error code, written only by the full constructor and setErrorCode2.
     */
    public int errorCode2;

    /**
     * Shared by the retry-count and chat-type accessors, so setRetryCount and setChatType
     * overwrite each other's value.
     */
    public int retryCount;

    /**
     * Backs getStatus2 and setStatus2 and receives the constructor's status2 argument; it is
     * separate from the inherited status.
     */
    public int status3;

    public int progress;

    /**
     * Written only by the constructor's int argument; setPriority writes fileType instead, and no
     * getter here reads this field.
     */
    public int priority;

    public String remotePath;

    public String displayName2;
    public boolean incoming;
    public int flags;
    public String localPath;
    public String senderName;
    public String fileType;
    public String extra;
    public String mimeType;
    public int isGroup;
    public String contributionId;
    public String replyToContributionId;
    public String replyTo;

    /**
     * Leaves every field declared in this class at its default: 0, false or null.
     */
    public ShareRecord(Context context) {
        super(context);
    }

    public ShareRecord(Context context, long msgId, long timestamp, String content,
            String conversationId, int status, int errorCode, long fileSize, int replyIndex, int priority,
            int status2, String remotePath, String displayName, String peerUri, int errorCode2,
            int retryCount) {
        super(context);
        this.msgId = msgId;
        this.timestamp = timestamp;
        this.content = content;
        this.conversationId = conversationId;
        this.status = status;
        this.errorCode = errorCode;
        this.fileSize = fileSize;
        this.replyIndex = replyIndex;
        this.priority = priority;
        this.status3 = status2;
        this.remotePath = remotePath;
        // The displayName argument lands in the inherited field that getGlobalId returns, not in
        // displayName2.
        this.displayName = displayName;
        this.peerUri = peerUri;
        this.errorCode2 = errorCode2;
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getStatus2() {
        return this.status3;
    }

    public int getErrorCode2() {
        return this.errorCode2;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setStatus2(int status2) {
        this.status3 = status2;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setDisplayName2(String displayName2) {
        this.displayName2 = displayName2;
    }

    public void setErrorCode2(int errorCode2) {
        this.errorCode2 = errorCode2;
    }

    /**
     * The full constructor (GroupMessageDao's row reader) keeps the thread id in timestamp.
     */
    public long getThreadId() {
        return this.timestamp;
    }

    /**
     * The full constructor keeps the global message id in the inherited displayName.
     */
    public String getGlobalId() {
        return this.displayName;
    }

    /**
     * The full constructor keeps the chat type in retryCount, so both accessors use it.
     */
    public int getChatType() {
        return this.retryCount;
    }

    public void setChatType(int chatType) {
        this.retryCount = chatType;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Writes the inherited status, not status3.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * newMessageEntry hands the file type in through this setter; the int priority stays apart.
     */
    public void setPriority(String fileType) {
        this.fileType = fileType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    public void setReplyToContributionId(String replyToContributionId) {
        this.replyToContributionId = replyToContributionId;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }
}
