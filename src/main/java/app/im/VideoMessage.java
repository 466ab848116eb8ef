/*
 * Represents a video file message built with the constant 7. attachContext sends the file through
 * MessagingManager, to a peer number for one-to-one chats or to a group name for group chats.
 */
package app.im;

import android.content.Context;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.sci.SciLog;

public class VideoMessage extends FileMessage2 {

    private static final long serialVersionUID = 1L;

    public VideoMessage(long id, boolean sender, PeerInfo peer, String subject, String body,
                        String filePath, int deliveryStatus) {
        super(id, sender, peer, subject, body, 7, deliveryStatus);
        // filePath is not passed to the parent constructor, so it is set afterwards.
        this.setFilePath(filePath);
    }

    @Override
    public int getSubType() {
        return super.getSubType();
    }

    @Override
    public boolean equals(Object otherObj) {
        return super.equals(otherObj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void attachContext(Context context) {
        // Status 32, logged as a resend in progress, returns without sending.
        if (getDeliveryStatus() == 32) {
            SciLog.logApi("IM_VideoMessage", "reSend now is progressing, so return.");
            return;
        }
        long key_id = getMessageKeyId();
        MessagingManager mm = MessagingManager.getInstance();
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
                // One-to-one sends also pass the content type, unlike the group call below.
                mm.transferVideoFile(getPeer().getNumber(), getFilePath(), key_id, getThumbPath(), getContentType());
                break;
            }
            // group chat
            case 2: {
                long threadId = GroupMessageDao
                        .getThreadIdByMsgId(context, key_id);
                String chatId = ChatGroupStore.getChatGroupNameByThreadId(context, threadId);

                // Group sends use the stored file record id instead of the key id, and are skipped
                // when no group name is found for the thread.
                long fileRecordId = ImMessageStore.queryFileRecordIdByMsgId(Long.toString(key_id), 2);
                if (chatId != null) {
                    mm.transferVideoGroupFile(chatId, getFilePath(), fileRecordId, getThumbPath());
                }
                break;
            }
        }
    }
}
