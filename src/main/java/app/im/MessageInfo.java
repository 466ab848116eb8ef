/*
 * Mutable holder for one message's stored attributes: peer and conversation ids, body and title,
 * file id, URL, name, size and thumbnail path, reply and contribution ids, send and read states,
 * and flags. Each setter stores its argument unchanged, with no checks or copying, and each getter
 * returns the field as it is. Numeric fields therefore read 0, booleans false and references null
 * until set. Only toString is overridden, so equality stays reference identity.
 */
package app.im;

public class MessageInfo {
    public long recordId;
    public String peerAddress;
    public String bodyText;
    public String globalMsgId;
    public String serviceId;
    public String fileId;
    public String fileUrl;
    public String conversationId;
    public String title;
    public String mimeType;
    /**
     * Holds the FileTransferEntry reference passed to setServiceInfo. getServiceInfo returns that
     * same object, so a change made through either side is seen by every holder.
     */
    public FileTransferEntry serviceInfo;
    /**
     * messageKind and serviceKind are independent ints with separate setters; nothing here ties
     * one to the other.
     */
    public int messageKind;
    public int serviceKind;
    public String thumbnailPath;
    public String contributionId;
    public String replyToContributionId;
    public String replyTo;
    public String extra;
    public String sourceUri;
    public String displayName;
    public String fileName;
    public long lastUpdate;
    public int sendState;
    public int readState;
    public int duration;
    public int errorCode;
    /**
     * A long, unlike the int fileSize of FileMessage, so sizes above Integer.MAX_VALUE fit here.
     */
    public long fileSize;
    public int retryCount;
    /**
     * needAck and needDisplay default to false and are read through isNeedAck and isNeedDisplay,
     * not get-prefixed accessors.
     */
    public boolean needAck;
    public boolean needDisplay;
    public int currentNumber;

    public int getErrorCode() {
        return this.errorCode;
    }


    public String getThumbnailPath() {
        return this.thumbnailPath;
    }


    public boolean isNeedAck() {
        return this.needAck;
    }


    /**
     * No range check, so a negative count is stored as given.
     */
    public void setRetryCount(int retrycount) {
        this.retryCount = retrycount;
    }


    public void setReplyToContributionId(String replytoContri) {
        this.replyToContributionId = replytoContri;
    }


    public void setReplyTo(String replyTo2) {
        this.replyTo = replyTo2;
    }


    public void setSourceUri(String sourceUri2) {
        this.sourceUri = sourceUri2;
    }


    public void setDuration(int duration2) {
        this.duration = duration2;
    }


    public void setSendState(int state) {
        sendState = state;
    }


    public void setTitle(String title2) {
        title = title2;
    }


    public void setServiceInfo(FileTransferEntry info) {
        serviceInfo = info;
    }


    public void setBodyText(String body) {
        bodyText = body;
    }


    public void setMessageKind(int kind) {
        messageKind = kind;
    }


    public void setDisplayName(String name) {
        displayName = name;
    }


    public void setLastUpdate(long last) {
        lastUpdate = last;
    }


    public void setGlobalMsgId(String msgId) {
        globalMsgId = msgId;
    }


    public void setConversationId(String conversation) {
        conversationId = conversation;
    }


    public void setMimeType(String mimetype) {
        mimeType = mimetype;
    }


    public void setNeedDisplay(boolean need) {
        needDisplay = need;
    }


    public void setNeedAck(boolean need) {
        needAck = need;
    }


    public void setPeerAddress(String peer) {
        peerAddress = peer;
    }


    public void setCurrentNumber(int CurrentNumber) {
        currentNumber = CurrentNumber;
    }


    public void setReadState(int readState2) {
        readState = readState2;
    }


    public void setFileName(String filename) {
        fileName = filename;
    }


    public void setFileId(String fileid) {
        fileId = fileid;
    }


    public void setFileUrl(String url) {
        fileUrl = url;
    }


    public String getReplyToContributionId() {
        return this.replyToContributionId;
    }


    public void setServiceId(String serid) {
        this.serviceId = serid;
    }


    public String getSourceUri() {
        return this.sourceUri;
    }


    public void setServiceKind(int kind) {
        serviceKind = kind;
    }


    public int getDuration() {
        return this.duration;
    }


    public void setExtra(String id) {
        extra = id;
    }


    public int getSendState() {
        return this.sendState;
    }


    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }


    public String getTitle() {
        return this.title;
    }


    public void setRecordId(long recordId2) {
        this.recordId = recordId2;
    }


    public FileTransferEntry getServiceInfo() {
        return this.serviceInfo;
    }


    /**
     * Accepts any long, negative values included, without checks.
     */
    public void setFileSize(long size) {
        this.fileSize = size;
    }


    public String getBodyText() {
        return this.bodyText;
    }


    public void setErrorCode(int errorCode2) {
        errorCode = errorCode2;
    }


    public int getMessageKind() {
        return this.messageKind;
    }


    public void setThumbnailPath(String path) {
        thumbnailPath = path;
    }


    public String getDisplayName() {
        return this.displayName;
    }


    public long getLastUpdate() {
        return this.lastUpdate;
    }


    public String getGlobalMsgId() {
        return this.globalMsgId;
    }


    public String getConversationId() {
        return this.conversationId;
    }


    public String getMimeType() {
        return this.mimeType;
    }


    public boolean isNeedDisplay() {
        return this.needDisplay;
    }


    public String getPeerAddress() {
        return this.peerAddress;
    }


    public int getCurrentNumber() {
        return this.currentNumber;
    }


    public int getReadState() {
        return this.readState;
    }


    public String getFileName() {
        return this.fileName;
    }


    public String getFileId() {
        return this.fileId;
    }


    public String getFileUrl() {
        return this.fileUrl;
    }


    /**
     * Prints only serviceId and globalMsgId. For example, s1 and g1 give serviceId[s1]
     * globalMsgId[g1]. and a null field appears as the text null.
     */
    public String toString() {
        return "serviceId[" + this.serviceId + "] globalMsgId[" + this.globalMsgId + "].";
    }


    public String getServiceId() {
        return this.serviceId;
    }


    public int getServiceKind() {
        return this.serviceKind;
    }


    public String getExtra() {
        return this.extra;
    }


    public String getContributionId() {
        return this.contributionId;
    }


    public long getRecordId() {
        return this.recordId;
    }


    public long getFileSize() {
        return this.fileSize;
    }
}
