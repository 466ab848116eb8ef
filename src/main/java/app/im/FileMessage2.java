/*
 * A file-transfer chat message that caches its file metadata (size, duration, path, thumbnail,
 * subtype, incoming delivery status) and fills it lazily from ImMessageStore whenever a getter
 * finds an unset sentinel value. loadFromDatabase is the shared refill path: the getters,
 * refreshDeliveryStatus and the status checks in accept, cancel and attachContext all reach it, so
 * one miss reloads every cached field at once. The action methods read the current delivery status
 * and then pass the work to MessagingManager or to the FileTransferManager from Singletons. They
 * pick the call by status, chat type and content type. Setters clamp sizes, durations and subtypes
 * to zero or more and turn null paths into empty strings.
 */
package app.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hihonor.rcs.client.ClientApi;
import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciShare;

import app.common.PreCallData;

import java.io.File;
import java.util.List;

public class FileMessage2 extends Message2 {

    private static final long serialVersionUID = 416449232779527309L;

    /**
     * 文件大小
     */
    public long fileSize = -1;

    /**
     * 音视频消息会话时长
     */
    public long duration = -1;

    /**
     * 文件路径
     */
    public String filePath = null;

    /**
     * 缩略图路径
     */
    public String thumbPath = null;

    /**
     * -1 means not loaded yet; loadFromDatabase sets it only for priorities 4, 6 and 7, so for
     * other priorities getSubType reloads and returns -1 on every call.
     */
    public int subType = -1;

    /**
     * Incoming-message status cache: -1 means not loaded, and getDeliveryStatus reads it only when
     * this message is not the sender.
     */
    public int status = -1;
    /**
     * Three states: -1 unknown, 0 not local, 1 local; isLocal resolves -1 from the store only for
     * chat type 1.
     */
    public int localFlag = -1;

    public String localPath;

    /**
     * 下载文件偏移量
     */
    public long offset;

    /**
     * 是否为自动下载，true--自动下载，false--手动下载
     */
    public boolean autoDownload;
    /**
     * Only set through setSourceUrl; loadFromDatabase never touches it.
     */
    public String sourceUrl;



    /**
     * 构造函数。
     *
     * @param messageId
     *            消息数据库唯一标示
     * @param dir
     *            会话发起方向: true-出局，false-进局。The direction: true-outgoing,
     *            false-incoming.
     * @param peer
     *            对端。The peer.
     * @param id
     *            id
     * @param groupId
     *            groupId
     * @param chatType
     *            chatType
     * @param priority
     *            priority
     */
    public FileMessage2(long messageId, boolean dir, PeerInfo peer, String id,
                 String groupId, int chatType, int priority) {
        super(messageId, dir, peer, id, groupId, chatType, priority);
        localPath = null;
        offset = 0;
        autoDownload = false;
        sourceUrl = null;
    }

    /**
     * 构造函数。
     *
     * @param messageId
     *            消息数据库唯一标示
     * @param dir
     *            会话发起方向: true-出局，false-进局。The direction: true-outgoing,
     *            false-incoming.
     * @param peer
     *            对端。The peer.
     * @param id
     *            id
     * @param groupId
     *            groupId
     * @param chatType
     *            chatType
     * @param priority
     *            priority
     * @param localPath
     *            fileToSendPath
     */
    public FileMessage2(long messageId, boolean dir, PeerInfo peer, String id,
                 String groupId, int chatType, int priority, String localPath) {
        // Same as the first constructor except that localPath comes from the argument; the
        // metadata fields keep their sentinels, so the first getter call triggers a load.
        super(messageId, dir, peer, id, groupId, chatType, priority);
        offset = 0;
        autoDownload = false;
        sourceUrl = null;
        this.localPath = localPath;
    }

    /**
     * setContentType.
     *
     * @param contentType
     *            消息内容类型
     */
    @Override
    public void setContentType(int contentType) {
        super.setContentType(contentType);
    }

    @Override
    public void refreshDeliveryStatus() {
        super.refreshDeliveryStatus();
        // Runs after the superclass refresh so the cached file fields and the status match the
        // stored record.
        this.loadFromDatabase();
    }

    public void accept() {
        // Posted to the MSA handler, so the refresh and store reads run on that handler's thread
        // and accept returns before they finish.
        ClientApi.getMSAHandler().post(new Runnable() {

            @Override
            public void run() {
                FileMessage2.this.refreshDeliveryStatus();
                SciLog.logApi(TAG, "accept: messageId:" + getKeyId() + ",chatType:" + chatType + ",getStatus():" + getDeliveryStatus());
                SciLog.logQoePrintNative("FileTransfer_downloadAccept");
                // Statuses 32 and 4 skip the transfer-state call; attachContext also treats 32 as
                // a transfer already in progress.
                if (getDeliveryStatus() != 32
                        && getDeliveryStatus() != 4) {
                    MessagingManager.getInstance().setFileTransferState(keyId, chatType);
                }
            }
        });
    }

    public void cancel() {

        // Unlike accept, cancel refreshes and dispatches on the caller's thread.
        refreshDeliveryStatus();
        SciLog.logApi(TAG, "cancel() messageId:" + getKeyId() + ",chatType:" + chatType + ",getStatus():" + getDeliveryStatus());

        // Status 32 goes to setFileSessionOption; every other status goes to
        // setFileTransferProgress.
        if (getDeliveryStatus() != 32) {
            MessagingManager.getInstance().setFileTransferProgress(keyId, chatType);
        } else {
            MessagingManager.getInstance().setFileSessionOption(keyId, chatType);
        }
    }

    /**
     * getSubType.
     *
     * @return subType
     */
    public int getSubType() {
        if (subType == -1) {
            loadFromDatabase();
        }
        return subType;
    }

    /**
     * getDuration.
     *
     * @return duration
     */
    public long getDuration() {
        if (duration == -1) {
            this.loadFromDatabase();
        }
        return ((long) duration);
    }

    /**
     * getSourceUrl.
     *
     * @return sourceUrl
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * The pre-call data of a call-composer picture: the number of the peer it goes to, or null
     * without a peer.
     */
    public PreCallData getPreCallData() {
        if (getPeer() == null) {
            return null;
        }
        PreCallData preCallData = new PreCallData();
        preCallData.setNumber(getPeer().getNumber());
        return preCallData;
    }

    /**
     * getLocalPath.
     *
     * @return localPath
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * getFilePath.
     *
     * @return filePath
     */
    public String getFilePath() {
        // setFilePath stores "" for null, and "" counts as empty here, so a message with no stored
        // path reloads on every call.
        if (TextUtils.isEmpty(this.filePath)) {
            this.loadFromDatabase();
        }
        return this.filePath;
    }

    /**
     * getFileSize.
     *
     * @return fileSize
     */
    public long getFileSize() {
        if (this.fileSize == -1) {
            this.loadFromDatabase();
        }
        return this.fileSize;
    }

    /**
     * getGlobalTransId.
     *
     * @return String
     */
    public String getGlobalTransId() {
        // Not cached; each call queries the store.
        return ImMessageStore.getGlobalTransId(keyId, chatType);
    }

    /**
     * isAutoDownload.
     *
     * @return autoDownload
     */
    public boolean isAutoDownload() {
        return this.autoDownload;
    }

    public Bitmap getThumbBitmap() {
        String thumbPath = this.getThumbPath();
        boolean result = SysApi.FileUtils.isFileExist(thumbPath);

        // Only priority 5 falls back to decoding the file itself when the thumbnail file is
        // missing; for any other priority a missing thumbnail gives null.
        if (!result && getPriority() == 5) {
            thumbPath = getFilePath();
            result = SysApi.FileUtils.isFileExist(thumbPath);
        }

        // Null when neither the thumbnail nor the fallback path exists.
        final Bitmap img = true == result ? SysApi.BitmapUtils.createBitMap(AppContext.context, thumbPath) : null;
        return img;
    }

    /**
     * getThumbPath.
     *
     * @return thumbPath
     */
    public String getThumbPath() {
        // After a load the value is non-null, because setThumbPath maps null to "". The exception
        // is when no record is found and the priority is neither 5 nor 7: then it stays null and
        // reloads on each call.
        if (this.thumbPath == null) {
            this.loadFromDatabase();
        }
        return this.thumbPath;
    }

    /**
     * getOffset.
     *
     * @return offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * init from database.
     * @return result
     */
    public FileMessage2 loadFromDatabase() {
        // Looks up the stored copy by key id and chatType2, copies its fields onto this object and
        // returns the copy, which may be null.
        FileMessage2 fm = ImMessageStore.getInstance().getFileMessageByMessageId2(this.getKeyId(), this.getChatType2());
        LogApi.d(TAG, "init() keyid:" + this.getKeyId() + ", fileMessage:" + fm);
        if (fm != null) {
            LogApi.d(TAG, "init() fileMessage.getStatus:" + fm.getDeliveryStatus());
            this.setDuration(fm.duration);
            this.setFileSize(fm.fileSize);
            this.setFilePath(fm.filePath);
            // setStatus writes both the superclass status and the local status field, so later
            // getDeliveryStatus calls skip the store.
            this.setStatus(fm.getDeliveryStatus());
            this.setContentType(fm.contentType);
            this.setThumbPath(fm.thumbPath);
            if (this.priority == 6
                    || this.priority == 7
                    || this.priority == 4) {
                this.setSubType(fm.subType);
            }
        } else {
            this.setDuration(0);
            this.setFileSize(0);
            this.setFilePath(null);
            if (this.priority == 5
                    || this.priority == 7) {
                this.setThumbPath(null);
            }
            if (this.priority == 6
                    || this.priority == 7
                    || this.priority == 4) {
                this.setSubType(0);
            }
        }
        return fm;
    }

    /**
     * Whether the message counts as local: outgoing messages always do,
     * incoming single-chat messages are checked against the stored read status.
     *
     * @return boolean
     */
    public boolean isLocal() {
        // Outgoing messages are local without any store lookup.
        if (this.sender) {
            return true;
        }
        // For chat type 1 the flag is resolved once: a stored read status of 0 gives flag 0 (not
        // local), and any other value gives flag 1. For other chat types the flag stays -1 and the
        // result is false until setLocal is called.
        if (this.localFlag == -1 && this.getChatType2() == 1) {
            this.localFlag = ImMessageStore.getReadStatus(this.getKeyId()) == 0 ? 0 : 1;
        }

        return this.localFlag == 1;
    }


    public void reject() {
        // The FileTransferManager instance comes from Singletons.getContactManager.
        FileTransferManager fileTransferManager = Singletons.getContactManager();

        // The record is looked up by getAddress() with a fixed second argument of 1, whatever this
        // message's chat type is; -1 means no record was found.
        long recordId = ImMessageStore.queryFileRecordIdByGlobalMsgId(this.getAddress(), 1);
        SciLog.logApi(TAG, "reject: messageId:" + getKeyId() + ",chatType:" + chatType + " recordId = " + recordId);
        // With a record, the session is rejected with this message's priority and the stored
        // transfer status becomes 5. Without one, only setFileSessionFlag is called.
        if (-1 != recordId) {
            fileTransferManager.rejectFileTransferSession2(recordId, this.getPriority());
            ImMessageStore.getInstance().updateTransferStatusByGlobalId(this.getAddress(), 5);

        } else {
            SciLog.logApi(TAG, "else reject() messageId:" + getKeyId() + ",chatType:" + chatType);
            MessagingManager.getInstance().setFileSessionFlag(keyId, chatType);
        }
    }

    /**
     * 设置音视频消息会话类型。
     *
     * @param subType
     *            消息子类型
     */
    public void setSubType(int subType) {
        // Negative and zero inputs become 0, so -3 gives 0 and 7 gives 7; a value set here is
        // never the -1 sentinel again.
        this.subType = (subType > 0) ? subType : 0;
    }

    /**
     * 设置音视频消息会话时长
     *
     * @param duration
     *            消息会话时长
     */
    public void setDuration(long duration) {
        // Clamped the same way, so a loaded duration is never -1 and getDuration stops reloading.
        this.duration = (duration > 0) ? duration : 0;
    }

    /**
     * 设置下载文件URL
     *
     * @param strUrl
     *            下载文件URL
     */
    public void setSourceUrl(String strUrl) {
        sourceUrl = strUrl;
    }

    /**
     * set file path.
     *
     * @param filePath
     *            the filePath
     */
    public void setFilePath(String filePath) {
        // Null becomes "", which getFilePath still treats as missing.
        this.filePath = (filePath == null) ? "" : filePath;
    }

    /**
     * set delivery status.
     * @param status
     *            the status
     */
    public void setStatus(int status) {
        super.setDeliveryStatus(status);
        this.status = status;
    }

    /**
     * set file size.
     *
     * @param fileSize
     *            the fileSize
     */
    public void setFileSize(long fileSize) {
        // Clamped to zero or more, so a loaded size never matches the -1 reload sentinel.
        this.fileSize = (fileSize > 0) ? fileSize : 0;
    }

    /**
     * Both equals and hashCode delegate to the superclass, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object arg0) {
        return super.equals(arg0);
    }

    /**
     * Set or clear a local message flag.
     *
     * @param flag flag
     */
    public void setLocal(boolean flag) {
        // Overrides the lazy store lookup in isLocal.
        this.localFlag = flag ? 1 : 0;
    }

    /**
     * 设置下载方式
     *
     * @param isAutoDown
     *            true--自动下载，false--手动下载，默认为手动下载
     */
    public void setAutoDownload(boolean isAutoDown) {
        this.autoDownload = isAutoDown;
    }

    /**
     * set thumbnail path.
     *
     * @param thumbPath
     *            the thumbPath
     */
    public void setThumbPath(String thumbPath) {
        this.thumbPath = (thumbPath == null) ? "" : thumbPath;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * 设置下载文件偏移量
     *
     * @param lOffset
     *            下载文件偏移量
     */
    public void setOffset(long lOffset) {
        // Stored as given, with no range check.
        offset = lOffset;
    }

    /**
     * get content type.
     *
     * @return ctype
     */
    @Override
    public int getContentType() {
        // 0 is the reload sentinel; a message whose content type stays 0 reloads on each call.
        if (contentType == 0) {
            loadFromDatabase();
        }
        return contentType;
    }

    /**
     * getDeliveryStatus.
     *
     * @return int
     */
    @Override
    public int getDeliveryStatus() {
        // Outgoing messages use the superclass status and never load. Incoming ones use the cached
        // status and load once while it is -1.
        if (this.sender) {
            return super.getDeliveryStatus();
        } else {
            if (this.status == -1) {
                this.loadFromDatabase();
            }
            return this.status;
        }
    }

    /**
     * Resends the file for this message, choosing the transfer call by chat type and content type.
     */
    @Override
    public void attachContext(Context context) {
        SciLog.logApi(TAG, "reSend getChatType() = " + this.getChatType2());

        // A transfer with status 32 is still in progress, so nothing is resent.
        if (getDeliveryStatus() == 32) {
            SciLog.logApi(TAG, "reSend now is progressing, so return.");
            return;
        }

        long msgId = getMessageKeyId();
        long recordId = ImMessageStore.queryFileRecordIdByMsgId(
                Long.toString(msgId), getChatType2());
        String file = getFilePath();
        final MessagingManager mm = MessagingManager.getInstance();
        String strGroupName = null;
        // The record id and file path are queried before this guard, but nothing is sent when
        // msgId is 0 or less or when no manager exists.
        if (msgId <= 0 || mm == null) {
            return;
        }
        // Chat type 1 sends to the peer's number, 2 to a group found by thread name, and 3 to the
        // thread's member list; any other chat type sends nothing.
        switch (getChatType2()) {
            case 1:
                // Content types 6 and 7 take the location path. Any other content type uses
                // transferGenericFileEx with a fixed 0xFF argument and this message's
                // auto-download flag.
                if (getContentType() != 6 && getContentType() != 7) {
                    mm.transferGenericFileEx(getPeer().getNumber(), file, msgId, getThumbPath(), getContentType(), getSubType(), 0xFF, isAutoDownload());
                } else {
                    final File fileStore = new File(file);

                    // The parent directories are created only when the file is missing; the log
                    // line runs when mkdirs returns false.
                    if (!fileStore.exists() && !fileStore.getParentFile().mkdirs()) {
                        LogApi.i(TAG, "make locaion mkdirs");
                    }
                    final String mapUrl = ImMessageStore.getBodyFilePath(recordId);
                    final FileTransferManager map = Singletons.getContactManager();
                    // Runs before the retransfer call, passing the stored body path, the target
                    // file path and a newly generated global transfer id.
                    map.createLocationFile(mapUrl, file,
                            SciShare.genGlobalTransferId());
                    mm.retransferLocationFile(getPeer().getNumber(), file, msgId, getThumbPath(), getContentType(), getSubType());
                }
                break;
            case 2:
                long threadId = GroupMessageDao.getThreadIdByMsgId(context, msgId);
                strGroupName = ChatGroupStore.getChatGroupNameByThreadId(context, threadId);
                // If no group name is found for the thread, nothing is sent.
                if (strGroupName != null) {
                    // In this branch only content type 6 takes the location path; type 7 goes
                    // through transferFile like ordinary files.
                    if (getContentType() == 6) {
                        final File fileStore = new File(file);

                        if (!fileStore.exists() && !fileStore.getParentFile().mkdirs()) {
                            LogApi.i(TAG, "make locaion mkdirs");
                        }
                        final String mapUrl = ImMessageStore.getBodyFilePath(recordId);
                        final FileTransferManager map = Singletons.getContactManager();
                        map.createLocationFile(mapUrl, file,
                                SciShare.genGlobalTransferId());
                        mm.retransferGroupLocationFile(strGroupName, file, recordId, getThumbPath(), getSubType());
                    } else {
                        mm.transferFile(strGroupName, file, recordId, getThumbPath(), getSubType());
                    }
                }
                break;
            case 3:
                {
                    // Reuses the threadId variable declared in the case 2 branch, since a switch
                    // shares one scope.
                    threadId = GroupMessageDao.getThreadIdByMsgId(context, msgId);
                    final List<String> to = GroupMessageDao.getMemberNumbers(threadId);

                    if (6 != getContentType()
                            && 7 != getContentType()) {
                        mm.transferMassFile(threadId, to, file, recordId, getThumbPath(), getSubType());
                    } else {
                        final File fileStore = new File(file);

                        if (!fileStore.exists() && !fileStore.getParentFile().mkdirs()) {
                            LogApi.i(TAG, "make locaion mkdirs");
                        }

                        final String mapUrl = ImMessageStore.getBodyFilePath(recordId);
                        // Unlike chat types 1 and 2, no createLocationFile call comes first; the
                        // stored body path goes straight to retransferMassLocationFile.
                        mm.retransferMassLocationFile(threadId, to, mapUrl, file,
                                msgId, recordId, getThumbPath(), getSubType());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void markAsRead() {
        SciLog.logApi(TAG, "FileMessage read");
        super.markAsRead();
        // Marking as read also sets the local flag, so isLocal then returns true without a store
        // lookup.
        this.setLocal(true);
    }
}
