/*
 * A file message for images: the constructor hands the fixed type code 5 to FileMessage2, and
 * attachContext resends the stored image. A resend is skipped while the message is still sending,
 * or when it has no key id, no MessagingManager or a bad file. Otherwise it goes to a peer number
 * for single chats, or to a group name looked up from the database for group chats.
 */
package app.im;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.sci.SciLog;

public class ImageMessage extends FileMessage2 {

    private static final long serialVersionUID = -1412827500101333819L;

    public ImageMessage(long id, boolean isMine, PeerInfo sender,
                        String address, String subject,
                        String filePath, int readReport) {
        // The path is set only when non-empty, so a null or empty path leaves the parent's own
        // file path value in place.
        super(id, isMine, sender, address, subject,
                5, readReport);
        if (!TextUtils.isEmpty(filePath)) {
            setFilePath(filePath);
        }
    }

    /**
     * Equality and hashing are left exactly as in FileMessage2, so adding fields here would not
     * change how image messages compare.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void attachContext(Context context) {
        // 32: 正在发送中
        if (getDeliveryStatus() == 32) {
            SciLog.logApi("IM_ImageMessage",
                    "reSend now is progressing, so return.");
            return;
        }

        long msgId = getMessageKeyId();
        MessagingManager msgManager = MessagingManager.getInstance();
        // A key id of 0 or less means the message has no stored record to resend against, so
        // nothing is sent.
        if (msgId <= 0 || msgManager == null) {
            return;
        }
        // A true result from checkFileError means the file cannot be used, so the resend stops
        // here without notice.
        if (AppContext.checkFileError(getFilePath(), false)) {
            return;
        }
        // 1: 单聊 2: 群聊
        switch (getChatType2()) {
            case 1:
                // Single chats send under the message key id, with the thumbnail path and
                // auto-download flag.
                msgManager.transferImageFileEx(getPeer().getNumber(), getFilePath(), msgId,
                        getThumbPath(), isAutoDownload());
                break;
            case 2:
                // Group chats resolve thread id, then group name, then file record id, and send
                // under the file record id rather than the message key id. When no group name is
                // found nothing is sent.
                long threadId = GroupMessageDao.getThreadIdByMsgId(context, msgId);
                String groupName = ChatGroupStore.getChatGroupNameByThreadId(context,
                        threadId);
                long fileRecordId = ImMessageStore.queryFileRecordIdByMsgId(Long.toString(msgId),
                        2);
                if (groupName != null) {
                    msgManager.transferImageWithPreview(groupName, getFilePath(), fileRecordId,
                            getThumbPath());
                }
                break;
            default:
                break;
        }
    }
}
