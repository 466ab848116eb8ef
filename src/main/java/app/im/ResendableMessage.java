/*
 * A file message that passes type 6 to its parent and whose attachContext sends the message again
 * instead of attaching anything. The resend runs only for a stored message (key id above 0) while
 * a manager exists. It skips delivery status 32 and stops when AppContext.checkFileError reports
 * and broadcasts a file error. It then sends to one peer or to a group, depending on chat type.
 */
package app.im;

import android.content.Context;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.sci.SciLog;

/**
 * A file message.
 */
public class ResendableMessage extends FileMessage2 {
    private static final long serialVersionUID = -7462261107444499165L;

    public ResendableMessage(long createTime, boolean isSend, PeerInfo peer,
            String to, String filePath, int transferId) {
        super(createTime, isSend, peer, to, filePath, 6,
                transferId);
    }

    @Override
    public int getSubType() {
        return super.getSubType();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * 重发消息
     *
     * @param context Context
     */
    @Override
    public void attachContext(Context context) {
        long keyid = getMessageKeyId();
        SciLog.logApi(TAG, "reSend() keyid:" + keyid);
        MessagingManager messagingInstance =
                MessagingManager.getInstance();
        if ((keyid > 0) && (messagingInstance != null)) {
            if (getDeliveryStatus() == 32) {
                SciLog.logApi(TAG, "reSend now is progressing, so return.");
                return;
            }
            if (AppContext.checkFileError(getFilePath(), false)) {
                return;
            }
            // Chat type 1 sends to the peer's number with the message key id. Chat type 2 finds
            // the group name through the message's thread and looks up the file record id, then
            // sends only if a name was found. Other chat types do nothing.
            switch (getChatType2()) {
                case 1:
                    messagingInstance.transferPtt(getPeer()
                                    .getNumber(), getFilePath(), getSubType(), keyid,
                            getContentType());
                    break;
                case 2:
                    String content1 = ChatGroupStore.getChatGroupNameByThreadId(context,
                            GroupMessageDao.getThreadIdByMsgId(context,
                                    keyid));
                    long fileRecordId =
                            ImMessageStore.queryFileRecordIdByMsgId(Long.toString(keyid),
                                    2);
                    if (content1 != null) {
                        messagingInstance.sendGroupPtt(content1,
                                getFilePath(), getSubType(), fileRecordId);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
