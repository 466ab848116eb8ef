package app.im;

import android.content.Context;

/**
 * Share record that adds transfer fields on top of ChatMessageInfo. The full constructor also
 * fills the inherited message fields.
 */
public class ShareRecord extends ChatMessageInfo {
    public int errorCode2;

    public int retryCount;

    public int status3;

    public int progress;

    public int priority;

    public String remotePath;

    public String displayName2;

    public ShareRecord(Context context) {
        super(context);
    }

    /**
     * The status2 argument is stored in status3, and displayName goes to the inherited
     * displayName, not displayName2. This constructor leaves progress at 0 and displayName2 at
     * null.
     */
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
        this.displayName = displayName;
        this.peerUri = peerUri;
        this.errorCode2 = errorCode2;
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * getStatus2 and setStatus2 both read and write status3.
     */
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
}
