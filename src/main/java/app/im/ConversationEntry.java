/*
 * Holds one one-to-one conversation row as a mutable object on top of ChatMessageInfo. Callers
 * fill it through setters and read it through getters, many of which reshape the stored value.
 * Several setters share one field, and the overridden peer URI and display name accessors keep
 * their values in title and subtitle, so a later setter can replace an earlier one's value.
 */
package app.im;

import android.content.Context;

public class ConversationEntry extends ChatMessageInfo {
    public String contactId;
    public String contactName;
    /**
     * Handed out as an int by getReadState, so the default false reads as 0.
     */
    public boolean read;
    /**
     * Holds the peer URI; setGlobalId writes here too, so getPeerUri returns whichever of
     * setPeerUri and setGlobalId ran last.
     */
    public String title;
    /**
     * Stores the display name, which getSubtitle and getMsgTime both return, so the two can never
     * differ.
     */
    public String subtitle;
    public String url;
    public int transferType;
    public String fileName;
    public int status4;
    public String address;
    /**
     * Written by setThreadId, setChatId and setConversationId alike; the last of them to run
     * decides the value.
     */
    public long threadId;
    public long date;
    public boolean seen;
    public int direction;
    /**
     * Kept as an int; getMsgType hands it out as decimal text, so 3 becomes "3".
     */
    public int msgType;
    public String sender;
    public String body;
    public String remoteUri;
    /**
     * Also returned by getChatMode, so changing it changes what getChatMode reports.
     */
    public String contributionId;
    public String replyToContributionId;
    public String replyTo;
    public boolean needDisplay;
    /**
     * Written by both setEnrichType and setEnrichCallType, which behave the same.
     */
    public int enrichCallType;

    public ConversationEntry(Context context) {
        super(context);
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMessageId(long messageId) {
        // Writes the msgId field inherited from ChatMessageInfo; this class declares no message id
        // of its own.
        this.msgId = messageId;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    /**
     * The chat id of a 1-1 entry is its thread id.
     */
    public void setChatId(long chatId) {
        this.threadId = chatId;
    }

    /**
     * A numeric conversation id is the thread id; the inherited String form stays separate.
     */
    public void setConversationId(long threadId) {
        this.threadId = threadId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * The global id is kept in the peer URI slot, which SmsExtTable writes to global_id.
     */
    public void setGlobalId(String globalId) {
        setPeerUri(globalId);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getContributionId() {
        return this.contributionId;
    }

    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    public String getReplyToContributionId() {
        return this.replyToContributionId;
    }

    public void setReplyToContributionId(String replyToContributionId) {
        this.replyToContributionId = replyToContributionId;
    }

    public String getReplyTo() {
        return this.replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public boolean isNeedDisplay() {
        return this.needDisplay;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }

    public void setEnrichType(int enrichType) {
        this.enrichCallType = enrichType;
    }

    public void setEnrichCallType(int enrichCallType) {
        this.enrichCallType = enrichCallType;
    }

    /**
     * The read column value: 1 for read, 0 for unread.
     */
    public int getReadState() {
        return this.read ? 1 : 0;
    }

    /**
     * Entries are read from and written to the 1-1 tables (sms, msg_ext), so they are chat type 1.
     */
    public int getChatType() {
        return 1;
    }

    public String getMsgType() {
        // Converts with String.valueOf, so the default 0 yields "0" and the result is never null.
        return String.valueOf(this.msgType);
    }

    /**
     * The read report's contribution slot carries the entry's contribution id.
     */
    public String getChatMode() {
        return this.contributionId;
    }

    /**
     * The date text read with the entry, kept in subtitle (see setDisplayName).
     */
    public String getMsgTime() {
        return this.subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getUrl() {
        return this.url;
    }
    public String getFileName(){
        return this.fileName;
    }
    public int getTransferType() {
        return this.transferType;
    }

    public String getContactId() {
        return this.contactId;
    }

    public void setStatus(int status4) {
        this.status4 = status4;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }
    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public String getPeerUri() {
        return title;
    }

    @Override
    public void setDisplayName(String displayName) {
        // Overridden to keep the name in subtitle, the same value getMsgTime later returns.
        subtitle = displayName;
    }

    @Override
    public void setPeerUri(String peerUri) {
        // Overridden to keep the URI in title, where setGlobalId also writes.
        title = peerUri;
    }

}
