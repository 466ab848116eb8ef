/*
 * Turns native file-share callbacks into stored messages and file records, then keeps each
 * record's state in step with later transfer events. Incoming one-to-one callbacks pass fixed or
 * name-derived content types into insertIncomingFile, and group callbacks pass them into
 * insertGroupFile. Both paths create a message row first, then a file record whose transfer id is
 * the native share id, and broadcast the record only if it was stored. Later callbacks, keyed by
 * record id, write state and progress through updateRecord and then call broadcastRecord, so
 * listeners read the new state. All reads and writes go through the ImMessageStore singleton or
 * its static resolver.
 */
package app.im;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

import java.io.File;

/**
 * The store and broadcast side of the file share callbacks: each incoming share becomes a message
 * row and a file record (transfer id = the native share id) and is broadcast as incoming; the
 * state of every record follows the native progress, completion, cancel, reject and failure.
 * MessagingManager.getOrCreate registers it.
 */
public class MessageStoreImpl implements MessageStore {
    public static final String TAG = "IM_MessageStoreImpl";

    /**
     * Used only to find the app's files folder in downloadPathOf, so it must be set before any
     * incoming insert.
     */
    public Context context;

    public MessageStoreImpl(Context context) {
        this.context = context;
    }

    /**
     * Fetched anew on each call rather than cached in a field.
     */
    public static ImMessageStore store() {
        return ImMessageStore.getInstance();
    }

    /**
     * Where a received file is saved: the app's files folder under "RcsFiles".
     */
    public String downloadPathOf(String fileName) {
        File dir = new File(context.getFilesDir(), "RcsFiles");
        // A failed mkdirs is only logged, and the path is still returned either way.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogApi.e(TAG, "downloadPathOf cannot create " + dir);
        }
        // A null or empty name gets a timestamp name, file_ followed by the current milliseconds;
        // any other name goes through MessagingManager.fileNameOf.
        String name = TextUtils.isEmpty(fileName) ? "file_" + System.currentTimeMillis()
                : MessagingManager.fileNameOf(fileName);
        return new File(dir, name).getPath();
    }

    public void updateRecord(long recordId, int state, long progress) {
        // Writes state and progress in one update, and every call from this class passes the
        // trailing 0.
        FileTransferDao.updateTransferStatusAndProgress(ImMessageStore.resolver, recordId, state, progress, 0);
    }

    public void broadcastRecord(String action, long recordId) {
        // Reads the message back by record id, so it must run after the caller's update for
        // listeners to see the new state.
        MessagingManager.broadcast(action, store().getFileMessageByRecordId(recordId));
    }

    public long insertIncomingFile(long shareId, String peerUri, String peerDisplayName, String fileName,
            long fileSize, int contentType, long duration, String globalMsgId, String globalTransId,
            String previewPath, int serviceKind) {
        // Used by the callbacks that have no enriched-call type, and forwards 0 for it.
        return insertIncomingFile(shareId, peerUri, peerDisplayName, fileName, fileSize, contentType, duration,
                globalMsgId, globalTransId, previewPath, serviceKind, 0);
    }

    /**
     * Stores an incoming one-to-one share (of the enriched-call type, 0 for none) and broadcasts
     * it. Returns the record id, -1 for a repeat or a failed insert.
     */
    public long insertIncomingFile(long shareId, String peerUri, String peerDisplayName, String fileName,
            long fileSize, int contentType, long duration, String globalMsgId, String globalTransId,
            String previewPath, int serviceKind, int enrichCallType) {
        // The duplicate check runs only when a global message id is present, so a null or empty id
        // always leads to an insert.
        if (!TextUtils.isEmpty(globalMsgId) && ImMessageStore.hasSingleChatDuplicateMessage(globalMsgId)) {
            return -1;
        }
        // The number taken from the peer URI both finds or creates the thread and is stored as the
        // address.
        String address = ImEventListenerImpl.numberOf(peerUri);
        long threadId = store().getOrCreateThreadId(address);
        // The message row comes first because the file record needs its id. The row's type comes
        // from fileTypeOf on the content type.
        long msgId = store().addMessageEntryToUri(threadId, address, MessagingManager.fileNameOf(fileName),
                MessagingManager.fileTypeOf(contentType), globalMsgId, null, false, false, null, null, null,
                null, false, -1L, serviceKind, null, enrichCallType);
        // A non-positive id means no message row, so no file record is added.
        if (msgId <= 0) {
            return -1;
        }
        // The record starts in FT_WAITING with the share id as its transfer id, and duration is
        // narrowed to int. The 1 passed here, against 2 in insertGroupFile, is the value
        // findRecordIdByFileId searches first.
        long recordId = MessagingManager.addFileRecord(msgId, threadId, false, downloadPathOf(fileName), previewPath,
                contentType, fileSize, (int) duration, shareId, MessagingManager.FT_WAITING, peerDisplayName, address,
                globalMsgId, globalTransId, 1, serviceKind);
        // Only a stored record is broadcast, and a non-positive id is still returned to the caller
        // as is.
        if (recordId > 0) {
            broadcastRecord(MessagingManager.EVENT_MESSAGE_INCOMING, recordId);
        }
        return recordId;
    }

    /**
     * Stores an incoming group share and broadcasts it.
     */
    public long insertGroupFile(long shareId, String globalGroupId, String peerDisplayName, String senderNumber,
            String fileName, long fileSize, int contentType, long duration, String globalTransId,
            String previewPath) {
        // An unknown global group id inserts nothing and returns -1.
        ChatGroupInfo info = ImEventListenerImpl.groupOfGlobalId(globalGroupId);
        if (info == null) {
            LogApi.e(TAG, "insertGroupFile no group " + globalGroupId);
            return -1;
        }
        String address = ImEventListenerImpl.numberOf(senderNumber);
        // Unlike the one-to-one path, there is no duplicate check. The row gets the current time
        // and status GRP_DELIVERED.
        Uri msgUri = GroupMessageDao.insertGroupMessage(ImMessageStore.resolver, info.getThreadId(), 1, address,
                System.currentTimeMillis(), 0, MessagingManager.GRP_DELIVERED, MessagingManager.fileNameOf(fileName),
                null, 0, "", "", 1, null, null, null, null, contentType);
        if (msgUri == null) {
            return -1;
        }
        // The message id is parsed from the last segment of the returned URI. The record stores no
        // global message id, passes 2 where the one-to-one path passes 1, and uses service kind 0.
        long recordId = MessagingManager.addFileRecord(Long.parseLong(msgUri.getLastPathSegment()), info.getThreadId(),
                false, downloadPathOf(fileName), previewPath, contentType, fileSize, (int) duration, shareId,
                MessagingManager.FT_WAITING, peerDisplayName, address, null, globalTransId, 2, 0);
        if (recordId > 0) {
            broadcastRecord(MessagingManager.EVENT_MESSAGE_INCOMING, recordId);
        }
        return recordId;
    }

    @Override
    public boolean isRecordPresent(long recordId, long transferId) {
        // Stores transferId on the record and returns the store's result from that save.
        return store().saveFileTransferId(recordId, transferId);
    }

    @Override
    public long findRowId(long recordId, String globalMsgId) {
        // The entry is read first so the save below can carry over its current transfer status and
        // message id. A missing record returns -1 and saves nothing.
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            return -1;
        }
        store().saveFileGlobalMsgId(recordId, globalMsgId, entry.getTransferStatus(), entry.getMessageId());
        // Returns the input record id, not any id produced by the save.
        return recordId;
    }

    @Override
    public boolean hasFileTransfer(long recordId, String globalTransId) {
        // Writes global_trans_id on the record's own URI through the resolver, and returns true
        // only if at least one row changed; an unknown record id gives false.
        ContentValues values = new ContentValues(1);
        values.put("global_trans_id", globalTransId);
        return ImMessageStore.resolver.update(
                Uri.withAppendedPath(FileTransferDao.fileTransferUri, String.valueOf(recordId)), values, null, null) > 0;
    }

    @Override
    public long findRecordIdByFileId(String globalMsgId) {
        // Tries 1, then 2, the values the one-to-one and group inserts pass, so a group record is
        // found only by the second query. Any non-positive first result triggers that second
        // query.
        long recordId = ImMessageStore.queryFileRecordIdByGlobalMsgId(globalMsgId, 1);
        return recordId > 0 ? recordId : ImMessageStore.queryFileRecordIdByGlobalMsgId(globalMsgId, 2);
    }

    @Override
    public void onRecvFile(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
            String globalMsgId, String globalMsgTime, String globalTransId, String previewPath, String downloadUrl,
            long validity, int transferType, String contributionId, String replyToContributionId,
            int notificationDisposition, String fileId, int serviceKind, long duration, int enrichType) {
        // The content type is derived from the file name, and the int size widens to long.
        long recordId = insertIncomingFile(shareId, peerUri, peerDisplayName, fileName, fileSize,
                MessagingManager.contentTypeOf(fileName), duration, globalMsgId, globalTransId, previewPath,
                serviceKind, enrichType);
        // enriched-call type 2: post-call audio
        if (enrichType == 2 && recordId > 0) {
            // Runs only after a stored insert, so a duplicate or failed insert (-1) sends no
            // post-call notification.
            PostCallManager.onReceiveAudioMessageNotification2(peerDisplayName, ImEventListenerImpl.numberOf(peerUri),
                    fileName, fileSize, duration, recordId);
        }
    }

    @Override
    public void onRecvImage(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
            String globalMsgId, String globalMsgTime, String globalTransId, String previewPath, String downloadUrl,
            long validity, int transferType, String contributionId, String replyToContributionId, boolean needDisplay,
            int serviceKind) {
        // Fixed content type 5 and zero duration, the same values insertSharedRecord passes on the
        // group side.
        insertIncomingFile(shareId, peerUri, peerDisplayName, fileName, fileSize, 5, 0, globalMsgId, globalTransId,
                previewPath, serviceKind);
    }

    @Override
    public void onRecvType7File(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
            String globalMsgId, String globalMsgTime, String globalTransId, String previewPath, String downloadUrl,
            long validity, int transferType, String contributionId, String replyToContributionId, boolean needDisplay,
            int serviceKind) {
        // Fixed content type 8 and zero duration, as in insertMessage.
        insertIncomingFile(shareId, peerUri, peerDisplayName, fileName, fileSize, 8, 0, globalMsgId, globalTransId,
                previewPath, serviceKind);
    }

    @Override
    public void onRecvPtt(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
            long duration, String globalMsgId, String globalMsgTime, String globalTransId, String downloadUrl,
            long validity, int transferType, String contributionId, String replyToContributionId, boolean needDisplay,
            int serviceKind) {
        // Content type 4 with the callback's duration and no preview path, as in
        // insertMessageRecord.
        insertIncomingFile(shareId, peerUri, peerDisplayName, fileName, fileSize, 4, duration, globalMsgId,
                globalTransId, null, serviceKind);
    }

    @Override
    public void onRecvVideo(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
            String globalMsgId, String globalMsgTime, String globalTransId, long duration, String previewPath,
            String downloadUrl, long validity, int transferType, String contributionId, String replyToContributionId,
            boolean needDisplay, int serviceKind) {
        // Content type 7 with a duration, as in insertChatMessage.
        insertIncomingFile(shareId, peerUri, peerDisplayName, fileName, fileSize, 7, duration, globalMsgId,
                globalTransId, previewPath, serviceKind);
    }

    @Override
    public void insertSharedRecord(long shareId, String globalGroupId, String member, String description,
            String peerDisplayName, String senderNumber, String fileName, long fileSize, String fileExt,
            String fileType, String globalTransId, long partpListId, String previewPath, String iconInfoStr,
            long iconTimeStamp, int msgSubType, String peerIcon, String contributionId, String iconUrl,
            String iconInfo) {
        // Fixed type 5 and zero duration, matching onRecvImage. Only the group id, display name,
        // sender, name, size, transfer id and preview path reach the store.
        insertGroupFile(shareId, globalGroupId, peerDisplayName, senderNumber, fileName, fileSize, 5, 0,
                globalTransId, previewPath);
    }

    @Override
    public void insertChatMessage(long shareId, String globalGroupId, String member, String description,
            String peerDisplayName, String senderNumber, String fileName, long fileSize, long duration, String fileExt,
            String fileType, String globalTransId, long partpListId, String previewPath, String iconInfoStr,
            long iconTimeStamp, int msgSubType, String peerIcon, String contributionId, String iconUrl,
            String iconInfo) {
        // Type 7 with the callback's duration, matching onRecvVideo.
        insertGroupFile(shareId, globalGroupId, peerDisplayName, senderNumber, fileName, fileSize, 7, duration,
                globalTransId, previewPath);
    }

    @Override
    public void insertMessageRecord(long shareId, String globalGroupId, String member, String description,
            String peerDisplayName, String senderNumber, String fileName, long fileSize, long duration, String fileExt,
            String fileType, String globalTransId, long partpListId, String iconInfoStr, long iconTimeStamp,
            int msgSubType, String peerIcon, String contributionId, String iconUrl, String iconInfo) {
        // Type 4 with duration and no preview path, matching onRecvPtt.
        insertGroupFile(shareId, globalGroupId, peerDisplayName, senderNumber, fileName, fileSize, 4, duration,
                globalTransId, null);
    }

    @Override
    public void insertMessage(long shareId, String globalGroupId, String member, String description,
            String peerDisplayName, String senderNumber, String fileName, long fileSize, String fileExt,
            String fileType, String globalTransId, long partpListId, String iconInfoStr, long iconTimeStamp,
            int msgSubType, String peerIcon, String contributionId, String iconUrl, String iconInfo) {
        // Type 8 with zero duration and no preview path, matching onRecvType7File.
        insertGroupFile(shareId, globalGroupId, peerDisplayName, senderNumber, fileName, fileSize, 8, 0,
                globalTransId, null);
    }

    @Override
    public void insertExtendedRecord(long shareId, String globalGroupId, String member, String description,
            String peerDisplayName, String senderNumber, String fileName, long fileSize, String fileExt,
            String fileType, String globalTransId, long partpListId, String previewPath, String iconInfoStr,
            long iconTimeStamp, int msgSubType, String peerIcon, String contributionId, String iconUrl,
            String iconInfo, long duration) {
        // Content type derived from the file name, as onRecvFile does for one-to-one shares.
        insertGroupFile(shareId, globalGroupId, peerDisplayName, senderNumber, fileName, fileSize,
                MessagingManager.contentTypeOf(fileName), duration, globalTransId, previewPath);
    }

    /**
     * The peer accepted an outgoing share: the transfer starts.
     */
    @Override
    public void deleteMessage(long recordId, long shareId) {
        // Moves the record to FT_TRANSFERRING with progress reset to 0 before the status
        // broadcast.
        updateRecord(recordId, MessagingManager.FT_TRANSFERRING, 0);
        broadcastRecord(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED, recordId);
    }

    /**
     * Progress in percent (ratio) of the record's size.
     */
    @Override
    public void onShareProgress(long recordId, long shareId, int cmd, int ratio) {
        // If the record is gone, the callback ends with no update and no broadcast.
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            return;
        }
        // The multiplication comes before the division, in long. For example, a size of 2500 at
        // ratio 40 gives 1000, and a size of 50 at ratio 1 gives 0, which max raises to 1, so a
        // started transfer never shows 0.
        long progress = Math.max(entry.getFileSize() * ratio / 100, 1);
        updateRecord(recordId, MessagingManager.FT_TRANSFERRING, progress);
        // Uses the progress event rather than a status event, though the state is also written as
        // FT_TRANSFERRING.
        broadcastRecord(MessagingManager.EVENT_MESSAGE_PROGRESS_CHANGED, recordId);
    }

    /**
     * Whether the record is a post-call audio message: its one-to-one message has enriched-call
     * type 2.
     */
    public static boolean isPostCall(FileTransferEntry entry) {
        // Both checks must hold: transfer status 1, the value onShareComplete uses to pick the
        // one-to-one branch, and enriched-call type 2 on its message. Any other status returns
        // false without the type lookup.
        return entry.getTransferStatus() == 1 && store().getEnrichedCallType(entry.getMessageId()) == 2;
    }

    /**
     * Sent or received completely: the record is done, an outgoing message row is sent, and the
     * resend manager stops waiting for it. A post-call audio message is reported to the dialer.
     */
    @Override
    public void onShareComplete(long recordId, long shareId, String globalTransId, int fallbackType) {
        // A missing record ends the callback with no update, broadcast or report.
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            return;
        }
        // Progress is set to the full file size. The entry fields read below were loaded before
        // this update.
        updateRecord(recordId, MessagingManager.FT_DONE, entry.getFileSize());
        // Only direction 1 counts as incoming, and every other value takes the outgoing branch.
        boolean outgoing = entry.getDirection() != 1;
        if (outgoing) {
            // Status 1 marks the one-to-one message sent; any other status marks the group message
            // GRP_SENT.
            if (entry.getTransferStatus() == 1) {
                ImMessageStore.markOutgoingTextSent(entry.getMessageId());
            } else {
                store().markGroupMessageStatus(entry.getMessageId(), MessagingManager.GRP_SENT);
            }
            // The resend list entry is removed by the record's local path.
            ResendManager2.removeFromResendList(entry.getLocalPath());
        }
        // The status broadcast goes out before any post-call report.
        broadcastRecord(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED, recordId);
        if (isPostCall(entry)) {
            // The message is read again after the update, and the report carries the outgoing flag
            // computed above.
            PostCallManager.reportAudioMessageTransferCompleted(store().getFileMessageByRecordId(recordId), outgoing);
        }
    }

    @Override
    public void updateRecordId(long recordId, long shareId) {
        // A canceled record gets progress 0, and shareId plays no part in it.
        updateRecord(recordId, MessagingManager.FT_CANCELED, 0);
        broadcastRecord(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED, recordId);
    }

    @Override
    public void onShareRejected(long recordId, long shareId, long stateCode) {
        // stateCode is not stored; the record just moves to FT_REJECTED with progress 0.
        updateRecord(recordId, MessagingManager.FT_REJECTED, 0);
        broadcastRecord(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED, recordId);
    }

    /**
     * A failed transfer; a failed post-call audio message is reported to the dialer (and deleted).
     */
    @Override
    public void updateValidity(long recordId, long shareId, long stateCode, int errorType, boolean uploadOnly) {
        // Without a record, nothing happens, not even the post-call report.
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        if (entry != null) {
            // failFile runs first, and isPostCall then uses the entry loaded above, not a fresh
            // read.
            MessagingManager.getInstance().failFile(entry);
            if (isPostCall(entry)) {
                PostCallManager.reportAudioMessageTransferFailed(store().getFileMessageByRecordId(recordId),
                        entry.getDirection() != 1);
            }
        }
    }

    @Override
    public void deleteByFileId(long shareId, String serviceId) {
        // Looked up by transfer id, which holds the native share id stored at insert time.
        FileTransferEntry entry = store().getFileTransferEntryByTransferId(shareId);
        if (entry != null) {
            MessagingManager.getInstance().failFile(entry);
            // The record is deleted only after failFile has been given the entry, and by the
            // entry's own record id.
            store().deleteFileByRecordId(entry.getRecordId());
        }
    }
}
