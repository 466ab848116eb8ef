package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.logger.Logger;
import java.util.ArrayList;

/**
 * Every method here reads the static resolver, and some read the static context. Both must be
 * assigned before any method is called.
 */
public class ImMessageStore {
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();
    
    public static String CHARSET = null;
    public static String DOWNLOAD_PATH = null;
    public static String IMEI = null;
    public static String MAC = null;
    public static Logger logger = Logger.getLogger(ImMessageStore.TAG);
    
    /**
     * These are shared by all instances. Replacing them affects every later call on any instance.
     */
    public static Context context;
    public static ContentResolver resolver;
    
    public static ImMessageStore instance = null;
    public static boolean initialized = false;
    
    public int saveFileGlobalMsgId(long id, String globalMsgId, int chatType, long messageId) {
        int fileCount = FileTransferDao.updateGlobalMsgId(resolver, id, globalMsgId, chatType);
        logger.debug("saveFileGlobalMsgId file table count =" + fileCount + " msgId = " + messageId + " chatType = " + chatType);
        // Chat type 1 writes the global id through SmsExtTable; every other chat type goes to
        // GroupMessageDao. Only this count is returned. The file-table count above is just logged.
        int msgCount = (1 == chatType ? SmsExtTable.updateGlobalId(resolver, messageId, globalMsgId) : GroupMessageDao.updateGlobalMsgId(resolver, messageId, globalMsgId));
        logger.debug("saveFileGlobalMsgId count =" + msgCount);
        return msgCount;
    }
    
    public long addClearMarkTextGroupMessage(long messageId, long timestamp) {
        // This adds an entry of type 30 with an empty address and body at the caller's timestamp,
        // not the current time.
        long addMessageAtTime = addMessageAtTime(messageId, "", true, 30, "", timestamp);
        LogApi.d(TAG, "addClearMarkTextGroupMessage threadId = " + messageId + " msgId = " + addMessageAtTime);
        return addMessageAtTime;
    }
    
    public int getEnrichedCallType(long messageId) {
        Uri uri = Uri.withAppendedPath(MessageProviderContract.SmsUris.smsUri, String.valueOf(messageId));
        int type = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"enriched_calling_type"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // When the cursor is null, is empty or throws, the method falls back to the
                // initial 0.
                type = cursor.getInt(cursor.getColumnIndex("enriched_calling_type"));
            }
        } catch (Exception e) {
            logger.error("getEnrichCallTypeMessageId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }
    
    public boolean saveFileStatusByFileId(String fileId, int fileStatus) {
        int updateFileStatus = SmsExtTable.updateFileStatus(resolver, fileId, fileStatus);
        logger.debug("saveFileStatusByFileId count = " + updateFileStatus + " fileId = " + fileId + " fileStatus = " + fileStatus);
        return updateFileStatus > 0;
    }
    
    public long addExtChatGroupEntry(ChatGroupInfo chatGroupInfo) {
        if (chatGroupInfo == null) {
            return -1;
        }
        // The entry id is the last path segment of the Uri returned by the insert, parsed as a
        // long. A segment such as "42" yields 42, and a non-numeric segment throws
        // NumberFormatException to the caller.
        long parseLong = Long.parseLong(ChatGroupStore.insertChatGroupEntry(resolver, chatGroupInfo).getLastPathSegment());
        logger.debug("addExtChatGroupEntry entryId =" + parseLong);
        return parseLong;
    }
    
    public String getGlobalTransIdByMsgId(long msgId) {
        return FileTransferDao.getFileUploadUrlByMsgId(resolver, msgId);
    }
    
    public boolean saveFileTransferId(long msgId, long transferId) {
        int saveFileTransferId = FileTransferDao.updateTransferId(resolver, msgId, transferId);
        logger.debug("saveFileTransferId count = " + saveFileTransferId);
        return saveFileTransferId > 0;
    }
    
    public long addFileMessage(long messageId, String addr, String nickName, String fileType, String thumbnail, boolean direction, boolean isSendFinished, String extraInfo, long fileSize, String attachPath, int errorCode) {
        // An outgoing message (direction true) goes to the outbox Uri, an incoming one to the
        // inbox. The timestamp is always the current time, not a caller value.
        Uri addFileMsgExtEntryToUri = addFileMsgExtEntryToUri(resolver, direction ? MessageProviderContract.SmsUris.OutboxUri.outboxUri : MessageProviderContract.SmsUris.InboxUri.inboxUri, addr, nickName, System.currentTimeMillis(), direction, messageId, extraInfo, fileSize);
        if (addFileMsgExtEntryToUri == null) {
            return -1;
        }
        long parseLong = Long.parseLong(addFileMsgExtEntryToUri.getLastPathSegment());
        // The extension row is keyed by the id just parsed from the new Uri and by messageId. The
        // flag passed after direction is 1 for incoming (direction false) and 0 for outgoing.
        SmsExtTable.addFileMsgExt2(resolver, parseLong, messageId, direction, !direction ? 1 : 0, fileType, thumbnail, nickName, addr, isSendFinished, extraInfo, fileSize, errorCode, attachPath);
        return parseLong;
    }
    
    public FileTransferEntry getFileMessageByGlobalTransId2(String globalTransId) {
        logger.debug("getFileMessageByGlobalTransId() globalTransId = " + globalTransId);
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByGlobalTransId(resolver, globalTransId);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                // The entry is assigned before it is filled, so if filling throws, the catch
                // returns that same partly filled object rather than null.
                fillFileTransferEntry(cursor, entry);
            }
            return entry;
        } catch (Exception e) {
            logger.error("getFileMessageByGlobalTransId", e);
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public boolean hasFileMessageKind3(long threadId) {
        // This writes status 3 to the thread's chat-group row instead of reading it. It returns
        // true only when at least one row changed.
        return ChatGroupStore.updateStatus(resolver, threadId, 3) > 0;
    }
    
    public boolean isFileTransferSaved(long msgId, String globalTransId) {
        // This writes globalTransId as the message's global id. True means at least one row was
        // updated.
        return SmsExtTable.updateGlobalId(resolver, msgId, globalTransId) > 0;
    }
    
    public FileMessage2 getFileMessageByMessageId2(long msgId, int chatType) {
        logger.debug("getFileMessageByMessageId() msgId = " + msgId + ",chatType:" + chatType);
        ArrayList arrayList = new ArrayList(2);
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByMsgId(resolver, msgId, chatType);
            if (cursor == null || !cursor.moveToFirst()) {
                logger.debug("queryByMessageId is not exist");
            } else {
                arrayList.add(fileMessageFromCursor(cursor));
            }
            // The cursor is closed on the normal path and in each catch. A Throwable that is not
            // an Exception is rethrown after closing.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.error("getFileMessageByMessageId", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // The list holds at most one item. A missing row or a caught exception both give null.
        if (!arrayList.isEmpty()) {
            return (FileMessage2) arrayList.get(0);
        }
        return null;
    }
    
    public boolean hasFileMessageKind1(long threadId) {
        // This writes status 1 to the thread's chat-group row. It returns true only when at least
        // one row changed.
        return ChatGroupStore.updateStatus(resolver, threadId, 1) > 0;
    }
    
    public boolean saveGroupChatUri(long threadId, String groupChatUri) {
        int updateChatUri = ChatGroupStore.updateChatUri(resolver, threadId, groupChatUri);
        logger.error("saveGroupChatUri count = " + updateChatUri + " chatUri = " + groupChatUri);
        return updateChatUri > 0;
    }
    
    public long addMessageRecord(long msgId, long threadId, String filePath, String fileName, int chatType, String fileType, String fileUrl, String thumbnailPath, long fileSize, String fileUid, int contentType, long updatedTime, String globalMsgId, String phone, String address, int status, String globalMsgTimeText, long datetime, int errorCode, String conversationId, String fromName, String remoteUser, String contributionId, boolean needreadreceipt, int lockFlag) {
        // Unlike addMessageRecordWithExt, this variant passes null for isAlgorithm and forwards
        // lockFlag. A null Uri from the insert gives -1.
        Uri addFileTransferEntry2 = FileTransferDao.addFileTransferEntry2(resolver, threadId, msgId, chatType, fileType, fileUrl, thumbnailPath, fileSize, fileUid, contentType, updatedTime, 0, fileName, filePath, globalMsgId, phone, address, status, globalMsgTimeText, datetime, errorCode, conversationId, fromName, remoteUser, contributionId, needreadreceipt, null, lockFlag);
        if (addFileTransferEntry2 == null) {
            return -1;
        }
        return Long.parseLong(addFileTransferEntry2.getLastPathSegment());
    }
    
    public FileMessage2 getFileMessageByRecordId(long id) {
        ArrayList arrayList = new ArrayList(2);
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByRecordId(resolver, id);
            if (cursor != null && cursor.moveToFirst()) {
                arrayList.add(fileMessageFromCursor(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.error("getFileMessageByRecordId", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (!arrayList.isEmpty()) {
            // The updated time read from the file row is overwritten with the date looked up by
            // the message's id and chat type.
            long dateTimeByMessageId = getDateTimeByMessageId(ImMessageStore.context, ((Message2) arrayList.get(0)).getMessageId(), ((Message2) arrayList.get(0)).getChatType());
            ((Message2) arrayList.get(0)).setUpdatedTime(dateTimeByMessageId);
            return (FileMessage2) arrayList.get(0);
        }
        return null;
    }
    
    public boolean saveGroupContributionId(long threadId, String contributionId) {
        int updateContributionId = ChatGroupStore.updateContributionId(resolver, threadId, contributionId);
        LogApi.d(TAG, "saveGroupContributionId threadId = " + threadId + " contributionId = " + contributionId + "count =" + updateContributionId);
        return updateContributionId > 0;
    }
    
    public long addMessageRecordWithExt(long msgId, long threadId, String filePath, String fileName, int chatType, String fileType, String fileUrl, String thumbnailPath, long fileSize, String fileUid, int contentType, long updatedTime, String globalMsgId, String phone, String address, int status, String globalMsgTimeText, long datetime, int errorCode, String conversationId, String fromName, String remoteUser, String contributionId, boolean needreadreceipt, String isAlgorithm) {
        // Here isAlgorithm is forwarded and the lock flag is fixed at 0.
        Uri addFileTransferEntry2 = FileTransferDao.addFileTransferEntry2(resolver, threadId, msgId, chatType, fileType, fileUrl, thumbnailPath, fileSize, fileUid, contentType, updatedTime, 0, fileName, filePath, globalMsgId, phone, address, status, globalMsgTimeText, datetime, errorCode, conversationId, fromName, remoteUser, contributionId, needreadreceipt, isAlgorithm, 0);
        if (addFileTransferEntry2 == null) {
            return -1;
        }
        return Long.parseLong(addFileTransferEntry2.getLastPathSegment());
    }
    
    public boolean canDeleteMessage(long threadId, boolean skipCheck) {
        // With skipCheck set, the answer is always false and no query runs. Otherwise it is true
        // only when a conversation exists for the thread.
        if (skipCheck) {
            return false;
        }
        return SingleChatTable.hasConversationForThread(resolver, threadId);
    }
    
    public FileMessage2 getFileMessageByRecordIdSecondary(long id) {
        ArrayList arrayList = new ArrayList(2);
        Cursor cursor = null;
        try {
            // The lookup goes by transfer id, not by record id as in getFileMessageByRecordId.
            // Both then replace the updated time the same way.
            cursor = FileTransferDao.queryByTransferId(resolver, id);
            if (cursor != null && cursor.moveToFirst()) {
                arrayList.add(fileMessageFromCursor(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.error("getFileMessageByRecordId", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (!arrayList.isEmpty()) {
            long dateTimeByMessageId = getDateTimeByMessageId(context, ((Message2) arrayList.get(0)).getMessageId(), ((Message2) arrayList.get(0)).getChatType());
            ((Message2) arrayList.get(0)).setUpdatedTime(dateTimeByMessageId);
            return (FileMessage2) arrayList.get(0);
        }
        return null;
    }
    
    public boolean markGroupMessageDataTime(long msgId, long datetime) {
        int updateMessageDate = GroupMessageDao.updateMessageDate(resolver, msgId, datetime);
        logger.debug("markGroupMessageDataTime datetime = " + datetime + " msgId = " + msgId + " count = " + updateMessageDate);
        return updateMessageDate > 0;
    }
    
    public boolean saveGroupConversationId(long threadId, String conversationId) {
        int updateConversationId = ChatGroupStore.updateConversationId(resolver, threadId, conversationId);
        LogApi.d(TAG, "saveGroupConversationId threadId = " + threadId + " conversationId = " + conversationId + " count =" + updateConversationId);
        return updateConversationId > 0;
    }
    
    public long addGroupBeDismissedTextGroupMessage(long messageId, boolean isSender) {
        // This adds type 57 with a fixed English body at the current time. The sibling methods
        // differ only in type and text: 56, 61 and 62.
        long addMessageNow = addMessageNow(messageId, "", isSender, 57, "The group has been dismissed by chairman");
        LogApi.d(TAG, "addGroupBeDismissedTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }
    
    public Message2 getFileMessageToTextMessageByRecordId(long id) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByRecordId(ImMessageStore.resolver, id);
            if (cursor != null && cursor.moveToFirst()) {
                arrayList.add(fileMessageFromCursor(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.error("getFileMessageToTextMessageByRecordId", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (!arrayList.isEmpty()) {
            logger.debug("getFileMessageToTextMessageByRecordId file message is not empty");
            long messageId = ((Message2) arrayList.get(0)).getMessageId();
            boolean outgoing = ((Message2) arrayList.get(0)).isOutgoing();
            PeerInfo peerInfo = ((Message2) arrayList.get(0)).getPeerInfo();
            String content = ((Message2) arrayList.get(0)).getContent();
            String extra = ((Message2) arrayList.get(0)).getExtra();
            int contentType = ((Message2) arrayList.get(0)).getContentType();
            int chatType = ((Message2) arrayList.get(0)).getChatType();
            // The new text message reuses the file message's id, direction, peer, content, extra
            // and chat type.
            Message2 textMessage = new TextMessage(messageId, outgoing, peerInfo, content, extra, 1, chatType);
            Message2 message2 = textMessage;
            Message2 textMessage2 = textMessage;
            // Chat types 2 and 3 load mass location text, and type 1 loads single location text.
            // Any other chat type gets no location text.
            if (!(chatType == 3 || chatType == 2)) {
                if (chatType == 1) {
                    loadSingleLocationText(textMessage, messageId, outgoing);
                }
            } else {
                loadMassLocationText(textMessage, messageId, outgoing);
            }
            long dateTimeByMessageId = getDateTimeByMessageId(ImMessageStore.context, ((Message2) arrayList.get(0)).getMessageId(), ((Message2) arrayList.get(0)).getChatType());
            textMessage.setUpdatedTime(dateTimeByMessageId);
            // Content type 7 is kept as is; every other source content type becomes 6 on the text
            // message.
            if (contentType == 7) {
                textMessage.setContentType(7);
            } else {
                textMessage.setContentType(6);
            }
            return textMessage;
        }
        return null;
    }
    
    public boolean hasGroupMessageStatus(long msgId, int errorCode) {
        return GroupMessageDao.updateErrorCode(resolver, msgId, errorCode) > 0;
    }
    
    public boolean saveGroupAttribute(long threadId, String globalGroupId, String chatUri) {
        return ChatGroupStore.updateGlobalGroupIdAndChatUri(resolver, threadId, globalGroupId, chatUri) > 0;
    }
    
    public long addFileEntry(long messageId, String addr, String thumbnail, int transferProtocol, int bHidden, int dir) {
        // The second argument is always 0 here. A null Uri from the insert gives -1; otherwise the
        // id is parsed from the last path segment.
        Uri insertChatMember = ChatMemberTable.insertChatMember(resolver, messageId, 0, addr, thumbnail, bHidden, transferProtocol, dir);
        if (insertChatMember == null) {
            return -1;
        }
        return Long.parseLong(insertChatMember.getLastPathSegment());
    }
    
    public FileTransferEntry getFileTransferEntryByMsgId(long msgId, int chatType) {
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByMsgId(resolver, msgId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            return entry;
        } catch (Exception e) {
            logger.error("getFileTransferEntryByAttachedMessageId", e);
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public boolean isGroupMessageStored(long msgId, int operation) {
        // The result comes straight from markOperateAsRead, so its meaning is whatever that call
        // reports for this msgId and operation.
        return GroupMessageDao.markOperateAsRead(resolver, msgId, operation);
    }
    
    public boolean hasGroupMessageByMsgId(long msgId, String globalMsgId) {
        return GroupMessageDao.updateGlobalMsgId(resolver, msgId, globalMsgId) > 0;
    }
    
    public long addGroupDismissTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 56, "You have dismissed the group");
        LogApi.d(TAG, "addGroupDismissTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }
    
    public FileTransferEntry getFileTransferEntryByGlobalTransId(String globalTransId) {
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByGlobalTransId(resolver, globalTransId);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            return entry;
        } catch (Exception e) {
            logger.error("getFileTransferEntryByAttachedMessageId", e);
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public boolean markGroupMessageStatus(long msgId, int status) {
        int updateStatus = GroupMessageDao.updateStatus(resolver, msgId, status);
        logger.debug("markGroupMessageStatus status = " + status + " msgId = " + msgId + " count = " + updateStatus);
        return updateStatus > 0;
    }
    
    public boolean saveGroupReplyToContributionId(long threadId, String replyToContributionId) {
        int updateReplyToContributionId = ChatGroupStore.updateReplyToContributionId(resolver, threadId, replyToContributionId);
        LogApi.d(TAG, "saveGroupReplyToContributionId threadId = " + threadId + " replyToContributionId = " + replyToContributionId + "count =" + updateReplyToContributionId);
        return updateReplyToContributionId > 0;
    }

    public long addGroupEndRemovedTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 62, "You are kicked from the group chat");
        LogApi.d(TAG, "addGroupEndRemovedTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }
    
    public boolean deleteCallComposerConversation(String number, int type) {
        // This removes file-transfer rows matching the peer number and type. It returns true only
        // if at least one row was deleted.
        int deleteByPeerUri = FileTransferDao.deleteByPeerUri(resolver, number, type);
        logger.debug("deleteCallComposerConversation number = " + number + " count = " + deleteByPeerUri);
        return deleteByPeerUri > 0;
    }
    
    public FileTransferEntry getFileTransferEntryByRecordId(long msgId, int chatType) {
        Cursor cursor = null;
        FileTransferEntry fileTransferEntry = null;
        StringBuilder sb = new StringBuilder();
        try {
            // This builds "msg_id=? and chat_type=?". The two arguments bind in that order, msgId
            // then chatType.
            sb.append("msg_id").append("=?").append(" and ").append("chat_type").append("=?");
            cursor = resolver.query(FileTransferDao.fileTransferUri, FileTransferDao.projectionAll, sb.toString(), new String[]{String.valueOf(msgId), String.valueOf(chatType)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                fileTransferEntry = new FileTransferEntry();
                fillFileTransferEntry(cursor, fileTransferEntry);
            }
            return fileTransferEntry;
        } catch (Exception e) {
            logger.error("getFileTransferEntryByRecordId", e);
            return fileTransferEntry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public boolean markIncomingTextMessageAsRead(long id) {
        Uri withAppendedPath = Uri.withAppendedPath(MessageProviderContract.SmsUris.smsUri, String.valueOf(id));
        ContentValues contentValues = new ContentValues(1);
        // This sets read to 1 and status to 0 on the single sms row with this id. The
        // ContentValues size is only an initial capacity.
        contentValues.put("read", Integer.valueOf(1));
        contentValues.put("status", Integer.valueOf(0));
        int update = resolver.update(withAppendedPath, contentValues, null, null);
        logger.debug("markIncomingTextMessageAsRead count = " + update);
        return update > 0;
    }
    
    public boolean saveInstanceIdByGlobalMsgId(String globalMsgId, String instanceId) {
        // The instanceId is stored through updateBodyByGlobalId, keyed by globalMsgId.
        int updateBodyByGlobalId = SmsExtTable.updateBodyByGlobalId(resolver, globalMsgId, instanceId);
        logger.debug("saveInstanceIdByGlobalMsgId count = " + updateBodyByGlobalId + " msgId = " + globalMsgId + " instanceId = " + instanceId);
        return updateBodyByGlobalId > 0;
    }
    
    public long addGroupEndTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 61, "This group is end");
        LogApi.d(TAG, "addGroupEndTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }

}
