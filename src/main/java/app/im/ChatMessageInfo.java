/*
 * Holds one chat message as a mutable record with public fields plus getters and setters. A few
 * accessors derive or share values: the sent flag lives in the integer status, and the
 * creation-time and timestamp setters write the same field.
 */
package app.im;

import android.content.Context;

public class ChatMessageInfo {
    public long msgId;

    public String instanceId;

    public String globalMsgId;

    public String conversationId;

    public String contentId;

    public String displayName;

    public String peerUri;

    public String content;

    public long fileSize;

    public long timestamp;

    /**
     * Sent state as an int. setSent stores 1 for true and 0 for false, and isSent tests for
     * exactly 1, so any other status value reads as not sent.
     */
    public int status;

    public int errorCode;

    public boolean group;

    public int replyIndex;

    public Context context;

    /**
     * Starts errorCode at 0 and replyIndex at -1. Every other field keeps its Java default (null,
     * 0 or false) until a setter or direct assignment fills it.
     */
    public ChatMessageInfo(Context context) {
        this.errorCode = 0;
        this.replyIndex = -1;
        this.context = context;
    }

    /**
     * Writes the same field as setTimestamp, so whichever of the two runs last decides the
     * timestamp.
     */
    public void setCreateTime(long createTime) {
        this.timestamp = createTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getContent() {
        return this.content;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public String getContentId() {
        return this.contentId;
    }

    public String getPeerUri() {
        return this.peerUri;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public boolean isGroup() {
        return this.group;
    }

    public int getStatus() {
        return this.status;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public String getGlobalMsgId() {
        return this.globalMsgId;
    }

    public int getReplyIndex() {
        return this.replyIndex;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * True only for status 1. For example, status 0 or 2 both give false.
     */
    public boolean isSent() {
        return this.status == 1;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPeerUri(String peerUri) {
        this.peerUri = peerUri;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Collapses the flag to 1 or 0, so an earlier status other than 0 or 1 is lost.
     */
    public void setSent(boolean sent) {
        this.status = sent ? 1 : 0;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public void setReplyIndex(int replyIndex) {
        this.replyIndex = replyIndex;
    }
}
