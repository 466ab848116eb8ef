package app.im;

import android.content.Context;

/**
 * Reuses the inherited peer accessors. The peer URI is kept in title and the display name in
 * subtitle.
 */
public class ConversationEntry extends ChatMessageInfo {
    public String contactId;
    public String contactName;
    public boolean read;
    public String title;
    public String subtitle;
    public String url;
    public int transferType;
    public String fileName;
    public int status4;

    public ConversationEntry(Context context) {
        super(context);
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

    /**
     * Writes status4. There is no matching getter in this class.
     */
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

    /**
     * Returns title, so writing title directly also changes the peer URI.
     */
    @Override
    public String getPeerUri() {
        return title;
    }

    /**
     * Stored in subtitle, so getSubtitle returns the last display name set here.
     */
    @Override
    public void setDisplayName(String displayName) {
        subtitle = displayName;
    }

    @Override
    public void setPeerUri(String peerUri) {
        title = peerUri;
    }

}
