/*
 * A plain record for one single-chat row, moved to and from SingleChatTable through getters and
 * setters. Two entries are equal when recordId and threadId match.
 */
package app.im;

import com.hihonor.rcs.log.LogApi;

public class SingleChatEntry {

    public String conversationId;
    public long date;
    public String number;
    public String chatUri;
    /**
     * No setter exists, so recordId stays 0 unless the field is assigned directly; entries built
     * that way compare by threadId alone.
     */
    public long recordId;
    public int status;
    public String subject;
    public long threadId;
    /**
     * Has no getter and is not written by SingleChatTable.toContentValues.
     */
    public int unreadCount;
    public String uri;

    public String getConversationId() {
        return conversationId;
    }

    public long getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public String getChatUri() {
        return chatUri;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            LogApi.e("SingleChatEntry", "equals: obj is null.");
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SingleChatEntry)) {
            return false;
        }
        SingleChatEntry another = (SingleChatEntry) obj;

        // Other fields such as number, subject and date take no part in equality.
        return ((recordId == another.getRecordId()) && (threadId == another.getThreadId())) ? true : false;
    }

    @Override
    public int hashCode() {
        // Hashes each long as its high and low halves XORed, then combines them with 31. This
        // keeps it consistent with equals, which uses the same two fields.
        return 31 * (int) (recordId ^ (recordId >>> 32)) + (int) (threadId ^ (threadId >>> 32));
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setChatUri(String uri) {
        this.chatUri = uri;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // The label reads "ChatGroupInfo" even for this class, so search logs by that text.
        return "ChatGroupInfo: recordId=" + recordId + "; threadId=" + threadId + "; status=" + status + "; unReadCount=" + unreadCount;
    }
}
