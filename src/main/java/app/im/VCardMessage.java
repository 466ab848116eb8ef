/*
 * Adds a vCard payload to a file message built with the constant 8, holding it both as JSON text
 * and as the parsed VCardEntry. attachContext sends the file through MessagingManager as a
 * one-to-one or group transfer.
 */
package app.im;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.sci.SciLog;

public class VCardMessage extends FileMessage2 {

    private final static long serialVersionUID = -2578971526950811353L;

    public String vcardJson;
    public VCardEntry vcardEntry;

    public VCardMessage(long databaseId, boolean isSender, PeerInfo peer,
                        String fileName, String filePath, int deliveryStatus) {
        super(databaseId, isSender, peer, fileName, filePath, 8, deliveryStatus);
    }

    @Override
    public FileMessage2 loadFromDatabase() {
        // Expects the parent to return a VCardMessage; its JSON is copied into this object, which
        // also reparses the card.
        FileMessage2 msg = super.loadFromDatabase();
        if (msg != null) {
            setVcardJson(((VCardMessage) msg).getVcardJson());
        }
        return msg;
    }

    @Override
    public boolean equals(Object otherObj) {
        return super.equals(otherObj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getVcardJson() {
        return vcardJson;
    }

    public void setVcardJson(String vcardJson) {
        // Null is stored as ""; empty text leaves vcardEntry as it was, while non-empty text is
        // reparsed and gives null on invalid JSON.
        if (vcardJson == null) {
            vcardJson = "";
        }
        this.vcardJson = vcardJson;
        if (!TextUtils.isEmpty(vcardJson)) {
            vcardEntry = VCardEntry.fromJson(this.vcardJson);
        }
    }

    @Override
    public void attachContext(Context context) {
        // Returns without sending while the status is 32, the state the log calls a resend in
        // progress.
        if (getDeliveryStatus() == 32) {
            SciLog.logApi(Message2.TAG, "reSend now is progressing, so return.");
            return;
        }
        long key_id = getMessageKeyId();
        MessagingManager mm = MessagingManager.getInstance();
        // A key id of 0 or below, or no manager, silently sends nothing.
        if (key_id <= 0 || mm == null) {
            return;
        }
        // check file is accessible before send.
        if (AppContext.checkFileError(getFilePath(), false)) {
            return;
        }
        switch (getChatType2()) {
            // one-to-one chat
            case 1: {
                mm.transferVcardFile(getPeer().getNumber(), getFilePath(), key_id, getThumbPath());
                break;
            }
            // group chat
            case 2: {
                // Group sends need the group name, found through the message's thread, and the
                // file record id instead of the key id; without a name nothing is sent, and chat
                // types other than 1 and 2 send nothing.
                long threadId = GroupMessageDao
                                .getThreadIdByMsgId(context, key_id);
                        String chatId = ChatGroupStore.getChatGroupNameByThreadId(context, threadId);
                long fileRecordId = ImMessageStore.queryFileRecordIdByMsgId(Long.toString(key_id), 2);
                if (chatId != null) {
                    mm.transferVcard(chatId, getFilePath(), fileRecordId, getThumbPath());
                }
                break;
            }

        }
    }

}
