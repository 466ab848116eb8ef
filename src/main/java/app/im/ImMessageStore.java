package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.logger.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the message providers. Most queries go through the static resolver, so they
 * need that field to be set before they are called.
 */
public class ImMessageStore {
    public static Context mContext;
    public static ContentResolver resolver;
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();
    public static String storedValue = null;
    public static String storedText = null;
    public static String storedName = null;
    public static String storedKey = null;
    public static String storedTag = null;
    public static Logger logger = Logger.getLogger(ImMessageStore.TAG);
    public static ImMessageStore instance = null;
    public static boolean isInitialized = false;

    public ImMessageStore(Context context) {
        setContext(context);
        // This reads mContext, so setContext must run first.
        setContentResolver(mContext.getContentResolver());
        initDatabase();
    }

    /**
     * Builds a ShareRecord from raw fields. A nonzero thumbnail marks a file, so the local path
     * gets the "[File] file:/" prefix, e.g. thumbnail 1 and "a.jpg" give "[File] file:/a.jpg". The
     * thumbnail value is also stored as the progress.
     */
    public static ShareRecord newMessageEntry(int errorCode, long msgId, int chatType, String content, long timestamp,
                                              boolean isIncoming, int flags, String localPath, String senderName,
                                              int status, String remotePath, String displayName, int thumbnail,
                                              String fileType, String fileName, String mimeType, String globalMsgId,
                                              int isGroup) {
        ShareRecord record = new ShareRecord(null);
        record.setContent(content);
        record.setErrorCode2(errorCode);
        record.setMsgId(msgId);
        record.setChatType(chatType);
        record.setTimestamp(timestamp);
        record.setIncoming(isIncoming);
        record.setFlags(flags);

        if (thumbnail == 0) {
            record.setLocalPath(localPath);
        } else {
            record.setLocalPath("[File] file:/" + localPath);
        }

        record.setSenderName(senderName);
        record.setStatus(status);
        record.setRemotePath(remotePath);
        record.setDisplayName(displayName);
        record.setProgress(thumbnail);
        record.setPriority(fileType);
        record.setExtra(fileName);
        record.setMimeType(mimeType);
        record.setDisplayName2(globalMsgId);
        record.setIsGroup(isGroup);
        return record;
    }

    /**
     * This never creates an instance. It returns null until something assigns instance, and
     * callers that dereference the result depend on that having happened.
     */
    public static synchronized ImMessageStore getInstance() {
        return instance;
    }

    /**
     * The row is matched on _id with the timestamp argument as the value, and 255 is passed as the
     * last value to buildSmsContentValues. Returns the number of rows the provider reports as
     * updated.
     */
    public static int updateCloudTextMessageEntry(ContentResolver resolver, Uri uri, String source, String sourceFrom,
                                                  String sourceTo, String target, Long id, boolean isIncoming, long timestamp,
                                                  long chatId, String chatUri) {
        ContentValues values = buildSmsContentValues(source, sourceFrom, sourceTo, target,
                id, isIncoming, chatId, chatUri, 255);
        logger.debug("updateCloudTextMessageEntryToUri serviceType = " + target);
        int count = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(timestamp)});
        return count;
    }

    /**
     * With reverse false the cursor is walked from its last row back to its first.
     */
    public static void loadMessageList(List<Message2> list, Cursor cursor) {
        readMessagesFromCursor(list, cursor, false);
    }

    /**
     * Returns -1 when no row matches or any exception is thrown. Only the first row is read, and
     * the cursor is closed on every path.
     */
    public static int queryChatType(String globalConversationId) {
        Cursor cursor = null;
        int chatType = -1;
        try {
            cursor = GroupMessageDao.queryByGlobalMsgId(resolver, globalConversationId);
            if (cursor != null && cursor.moveToFirst()) {
                chatType = cursor.getInt(cursor.getColumnIndex("chat_type"));
            }
        } catch (Exception e) {
            logger.error("queryChatType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryChatType result = " + chatType);
        return chatType;
    }

    /**
     * A null list or cursor leaves the list untouched. Otherwise the list is always cleared, even
     * when the cursor is empty. Exceptions are not caught here, so a failure partway through
     * leaves the rows read so far in the list.
     */
    public static void readMessagesFromCursor(List<Message2> list, Cursor cursor, boolean reverse) {
        if (list == null || cursor == null) {
            return;
        }

        if (!list.isEmpty()) {
            list.clear();
        }

        // With reverse true the rows are read first to last. With false they are read last to
        // first, with the same ordering as moveToNext and moveToPrevious in the loop condition.
        if (reverse ? cursor.moveToFirst() : cursor.moveToLast()) {
            // Column indices are looked up once, before the loop. A column missing from the cursor
            // gives -1, and reading that index throws.
            int idIndex = cursor.getColumnIndex("_id");
            int typeIndex = cursor.getColumnIndex("type");
            int addressIndex = cursor.getColumnIndex("address");
            int statusIndex = cursor.getColumnIndex("status");
            int bodyIndex = cursor.getColumnIndex("body");
            int dateIndex = cursor.getColumnIndex("date");
            int globalDateIndex = cursor.getColumnIndex("global_date");
            int globalIdIndex = cursor.getColumnIndex("global_id");
            int operateCodeIndex = cursor.getColumnIndex("operate_code");
            int threadIdIndex = cursor.getColumnIndex("thread_id");
            int contributionIdIndex = cursor.getColumnIndex("contribution_id");
            int replyToContributionIdIndex = cursor.getColumnIndex("reply_to_contribution_id");
            int replyToIndex = cursor.getColumnIndex("reply_to");
            int chatTypeIndex = cursor.getColumnIndex("chat_type");
            int referredByUriIndex = cursor.getColumnIndex("reffered_by_uri");
            int errorCodeIndex = cursor.getColumnIndex("error_code");
            do {
                long id = cursor.getLong(idIndex);
                int type = cursor.getInt(typeIndex);
                int status = cursor.getInt(statusIndex);
                // [0] is the message kind, [1] tells whether the message was sent
                int[] typeInfo = parseMessageType(type);
                boolean isSend = typeInfo[1] == 1;
                int messageKind = typeInfo[0];
                PeerInfo contact = new PeerInfo(cursor.getString(addressIndex));
                // The delivery status depends on the raw status, the direction and the raw type
                // together.
                int deliveryStatus = mapGroupMsgStatus(status, isSend, type);
                String messageText = cursor.getString(bodyIndex);
                long timestamp = cursor.getLong(dateIndex);
                long threadId = cursor.getLong(threadIdIndex);
                String globalId = cursor.getString(globalIdIndex);
                String contributionId = cursor.getString(contributionIdIndex);
                String replyToContributionId = cursor.getString(replyToContributionIdIndex);
                String replyTo = cursor.getString(replyToIndex);
                int chatType = cursor.getInt(chatTypeIndex);
                String referredByUri = cursor.getString(referredByUriIndex);
                int errorCode = cursor.getInt(errorCodeIndex);
                Message2 message = createMessageRecord(chatType, id, isSend, contact, messageKind, globalId, threadId);
                message.setDateTime(timestamp);
                message.setUpdatedTime(timestamp);
                String globalDate = cursor.getString(globalDateIndex);
                // A non-empty global_date string takes priority. A null or empty one falls back to
                // the local date.
                if (!TextUtils.isEmpty(globalDate)) {
                    message.setGlobalDate(globalDate);
                } else {
                    message.setGlobalTime(timestamp);
                }
                message.setBody(messageText);
                message.setDeliveryStatus(deliveryStatus);
                // Only an operate_code of exactly 1 counts as operated. Any other value, including
                // 0, does not.
                boolean operated = cursor.getInt(operateCodeIndex) == 1;
                applyOperateCode(message, operated);
                message.setContributionId(contributionId);
                message.setReplyToContributionId(replyToContributionId);
                message.setReplyTo(replyTo);
                message.setReferredByUri(referredByUri);
                message.setErrorCode(errorCode);
                list.add(message);
            } while (reverse ? cursor.moveToNext() : cursor.moveToPrevious());
        }
    }

    /**
     * Returns "" rather than null when no row matches or the query fails.
     */
    public static String queryFileGlobalMsgId(long recordId) {
        String globalMsgId = "";
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryById(resolver, recordId);
            if (cursor != null && cursor.moveToFirst()) {
                globalMsgId = cursor.getString(cursor.getColumnIndex("global_msg_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileGlobalMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return globalMsgId;
    }

    /**
     * An empty or null filePath yields a plain IM entry with contact id "rcs.im". Any other value
     * prefixes the body with "[File] file:/" and uses "rcs.file".
     */
    public static ConversationEntry createMessageEntry(long messageId, long chatId, String address, long date,
                                                       int direction, int msgType, String body, String globalId,
                                                       String contributionId, boolean seen, String filePath,
                                                       String remoteUri, String sender, boolean group, int enrichType) {
        ConversationEntry conversationEntry = new ConversationEntry(null);
        conversationEntry.setMessageId(messageId);
        conversationEntry.setChatId(chatId);
        conversationEntry.setAddress(address);
        conversationEntry.setDate(date);
        conversationEntry.setSeen(seen);
        conversationEntry.setDirection(direction);
        conversationEntry.setMsgType(msgType);
        conversationEntry.setSender(sender);
        conversationEntry.setGlobalId(globalId);
        conversationEntry.setContributionId(contributionId);
        if (TextUtils.isEmpty(filePath)) {
            conversationEntry.setBody(body);
            conversationEntry.setContactId("rcs.im");
        } else {
            conversationEntry.setBody("[File] file:/" + body);
            conversationEntry.setContactId("rcs.file");
        }
        conversationEntry.setRemoteUri(remoteUri);
        conversationEntry.setSender(sender);
        conversationEntry.setGroup(group);
        conversationEntry.setEnrichType(enrichType);
        return conversationEntry;
    }

    /**
     * Has the same null handling, clearing and walk order as readMessagesFromCursor, but reads SMS
     * columns and always builds records with chat type 1.
     */
    public static void readSmsList(List<Message2> list, Cursor cursor, boolean reverse) {
        if (list == null || cursor == null) {
            return;
        }

        if (!list.isEmpty()) {
            list.clear();
        }

        boolean hasData;
        if (reverse) {
            hasData = cursor.moveToFirst();
        } else {
            hasData = cursor.moveToLast();
        }
        if (hasData) {
            int idIndex = cursor.getColumnIndex("_id");
            int serviceCenterIndex = cursor.getColumnIndex("service_center");
            int typeIndex = cursor.getColumnIndex("type");
            int addressIndex = cursor.getColumnIndex("address");
            int statusIndex = cursor.getColumnIndex("status");
            int bodyIndex = cursor.getColumnIndex("body");
            int dateIndex = cursor.getColumnIndex("date");
            int threadIdIndex = cursor.getColumnIndex("thread_id");

            do {
                long id = cursor.getLong(idIndex);
                // Only type 1 is treated as received. Every other type, including unknown ones,
                // counts as sent.
                int smsType = cursor.getInt(typeIndex);
                // get send or receive
                boolean isSend = smsType != 1;
                PeerInfo contact = new PeerInfo(cursor.getString(addressIndex));
                // This runs one extra lookup for each row read.
                contact.setUri(queryAddress(id));

                int status = mapMsgStatusBySmsType(smsType, cursor.getInt(statusIndex));
                String messageText = cursor.getString(bodyIndex);
                int serviceKind = mapServiceKind(cursor.getString(serviceCenterIndex));
                long timestamp = cursor.getLong(dateIndex);

                Message2 message = createMessageRecord(
                        1,
                        id,
                        isSend,
                        contact,
                        serviceKind,
                        null,
                        cursor.getLong(threadIdIndex));
                if (message != null) {
                    message.setDateTime(timestamp);
                    // loadFromCursor runs before the setters below, so their values take
                    // precedence for the fields they set.
                    message.loadFromCursor(cursor);
                    message.setBody(messageText);
                    message.setDeliveryStatus(status);
                    message.setUpdatedTime(timestamp);
                    message.setTransactionId(cursor.getString(serviceCenterIndex));
                    list.add(message);
                }

                if (reverse) {
                    hasData = cursor.moveToNext();
                } else {
                    hasData = cursor.moveToPrevious();
                }

            } while (hasData);
        }
    }

    /**
     * Returns null only when context is null. Otherwise it always returns an entry, which stays
     * unfilled when no row matches or the query fails. It uses the context's resolver, not the
     * static one.
     */
    public static ConversationEntry getMessageEntryById(Context context, long messageId) {
        Cursor cursor = null;
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ConversationEntry conversationEntry = new ConversationEntry(context);
        logger.debug("getMessageEntryByMessageId message ID: " + messageId);
        String[] projection = new String[]{"*"};
        String selection = "_id=?";
        String[] selectionArgs = new String[]{String.valueOf(messageId)};
        try {
            cursor = resolver.query(SmsTable.SmsUris.smsUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                fillMessageEntry(context, conversationEntry, cursor);
            }
        } catch (Exception e) {
            logger.error("getMessageEntryByMessageId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationEntry;
    }

    /**
     * Returns -1 when nothing matches or the query fails. For chatType 1 it also returns -1 when
     * more than one row matches, e.g. a count of 2. For any other chatType, a count of 2 gives the
     * first row's _id.
     */
    public static long queryFileRecordIdByGlobalMsgId(String globalTransId, int chatType) {
        long recordId = -1;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByGlobalMsgId(resolver, globalTransId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (chatType == 1 && count > 1) {
                    logger.debug("queryFileRecordIdByGlobalMsgId, recordCount = " + count + ", chatType=" + chatType);
                } else {
                    recordId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        } catch (Exception e) {
            logger.error("queryFileRecordIdByMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordId;
    }

    public static SingleChatEntry createTransRecord(long filesize, String fileSenderName, String fileReceiverName,
                                                    long timestamp, String fileName, int errorCode) {
        SingleChatEntry record = new SingleChatEntry();
        record.setThreadId(filesize);
        record.setConversationId(fileSenderName);
        record.setChatUri(fileReceiverName);
        record.setDate(timestamp);
        record.setSubject(fileName);
        record.setStatus(errorCode);
        return record;
    }

    /**
     * Returns -1 when nothing matches or the query fails. Otherwise it returns the first row's
     * _id, with no count check.
     */
    public static long queryFileRecordIdByMsgId(String globalMsgId, int chatType) {
        long recordId = -1;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByMsgIdString(resolver, globalMsgId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                recordId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileRecordIdByMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryFileRecordIdByMsgId msgId = " + globalMsgId + " recordId = " + recordId + " chatType = " + chatType);
        return recordId;
    }

    /**
     * Never returns null. The initial capacity is pageSize, or 100 when pageSize is 0 or negative.
     * A failure is logged, and the rows added before it stay in the list.
     */
    public static List<Message2> getMessageList2(long conversationId, int chatType, long offsetId, int pageSize, boolean ascending) {
        List<Message2> messages = new ArrayList<>(pageSize > 0 ? pageSize : 100);
        Cursor cursor = null;
        long startTime = System.currentTimeMillis();
        try {
            // Chat type 1 reads the SMS table and skips type 3 rows. Every other chat type reads
            // thread messages.
            if (chatType == 1) {
                cursor = queryMessagesExcludingType(conversationId, offsetId, pageSize, ascending);
                readSmsList(messages, cursor, ascending);
            } else {
                cursor = queryThreadMessages(conversationId, offsetId, pageSize, ascending);
                readMessagesFromCursor(messages, cursor, ascending);
                LogApi.d(TAG, "getMessageList() group result size:" + messages.size() + ",threadId:" + conversationId + ",useTime:" + (System.currentTimeMillis() - startTime));
            }
        } catch (Exception e) {
            logger.error("getMessageList() conversationId:" + conversationId
                    + ",chatType:" + chatType + ",fromTime:" + offsetId
                    + ",limit:" + pageSize, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getMessageList() conversationId:"
                + conversationId + ",chatType:" + chatType + ",fromTime:" + offsetId
                + ",limit:" + pageSize + ",size:" + messages.size() + ",useTime:" + (System.currentTimeMillis() - startTime));
        return messages;
    }

    /**
     * The selection carries one placeholder, for type, and its only argument is 3.
     */
    public static Cursor queryMessagesExcludingType(long threadId, long offsetId, int pageSize, boolean ascending) {
        StringBuilder selection = new StringBuilder();
        selection.append("type");
        selection.append("!=?");
        String sortOrder = buildPageSelection(selection, offsetId, pageSize, ascending);
        return querySms(null, threadId, selection.toString(), new String[]{String.valueOf(3)}, sortOrder);
    }

    /**
     * Maps SMS type and status onto msgType and direction. A null entry or cursor is a no-op. The
     * mapping is: type 1 gives 1/-1, 3 gives 3/-1, 4 gives 2/0, 5 gives 2/4, 6 gives 2/-1, and any
     * other type gives 0/-1.
     */
    public static void fillMessageEntry(Context context, ConversationEntry conversationEntry, Cursor cursor) {
        if (conversationEntry == null || cursor == null) {
            return;
        }

        conversationEntry.setMessageId(cursor.getLong(cursor.getColumnIndex("_id")));
        conversationEntry.setThreadId(cursor.getLong(cursor.getColumnIndex("thread_id")));
        conversationEntry.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        conversationEntry.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int state = cursor.getInt(cursor.getColumnIndex("status"));
        switch (type) {
            case 1:
                conversationEntry.setMsgType(1);
                conversationEntry.setDirection(-1);
                break;
            // Type 2 sets no direction here because the status switch below always assigns one.
            case 2:
                conversationEntry.setMsgType(2);
                break;
            case 3:
                conversationEntry.setMsgType(3);
                conversationEntry.setDirection(-1);
                break;
            case 4:
                conversationEntry.setMsgType(2);
                conversationEntry.setDirection(0);
                break;
            case 5:
                conversationEntry.setMsgType(2);
                conversationEntry.setDirection(4);
                break;
            case 6:
                conversationEntry.setMsgType(2);
                conversationEntry.setDirection(-1);
                break;
            default:
                conversationEntry.setMsgType(0);
                conversationEntry.setDirection(-1);
                break;
        }
        // For type 2 the status decides the direction: 0 gives 3, 8 gives 2, 16 gives 1, 64 gives
        // 4, and anything else gives -1.
        if (type == 2) {
            switch (state) {
                case 0:
                    conversationEntry.setDirection(3);
                    break;
                case 8:
                    conversationEntry.setDirection(2);
                    break;
                case 16:
                    conversationEntry.setDirection(1);
                    break;
                case 64:
                    conversationEntry.setDirection(4);
                    break;
                default:
                    conversationEntry.setDirection(-1);
                    break;
            }
        }
        conversationEntry.setContactName(cursor.getString(cursor.getColumnIndex("subject")));
        conversationEntry.setBody(cursor.getString(cursor.getColumnIndex("body")));
        conversationEntry.setContactId(cursor.getString(cursor.getColumnIndex("service_center")));
        conversationEntry.setSeen(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        conversationEntry.setRead(cursor.getInt(cursor.getColumnIndex("locked")) == 1);
    }

    /**
     * Returns null when nothing matches or the query fails, unlike queryFileGlobalMsgId, which
     * returns "".
     */
    public static String queryFileTransId(String globalTransId, int chatType) {
        String transId = null;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByGlobalMsgId(resolver, globalTransId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                transId = cursor.getString(cursor.getColumnIndex("global_trans_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileTransIdByGlobalMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return transId;
    }

    /**
     * An empty or null id returns false without querying. getInstance() is dereferenced, so an
     * instance must already be assigned. Only SQLiteException is caught, and any other exception
     * reaches the caller.
     */
    public static boolean hasGroupDuplicateMessage(String globalMsgId) {
        if (TextUtils.isEmpty(globalMsgId)) {
            logger.error("findGroupDuplicateMessage globalMsgId is null ");
            return false;
        }
        StringBuilder where = new StringBuilder("thread_id")
                .append(" in (select thread_id from rcs_group_message where global_id = ?")
                .append(" AND type in (?,?,?,?,?,?,?))").append(" AND owner_addr = ?");
        // The where clause has nine placeholders: the global id, seven type values and the owner
        // address. This array must keep the same count and order.
        String[] whereArgs = new String[]{
                "" + globalMsgId,
                "1",
                "101",
                "105",
                "107",
                "109",
                "111",
                "111",
                "" + getInstance().getOwnerAddress()
        };

        Cursor cursor = null;
        try {
            cursor = resolver.query(ChatGroupStore.CONTENT_URI, new String[]{"*"}, where.toString(), whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                logger.info("findGroupDuplicateMessage has find duplicate message");
                return true;
            }
        } catch (SQLiteException e) {
            logger.error("findSingleChatDuplicateMessage " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns whatever Uri the provider gives back for the insert.
     */
    public static Uri insertMessageEntry(ContentResolver resolver, Uri uri, String sourceFrom, String sourceTo, String review,
                                         String color, Long extra, boolean isIncoming, long threadId, String chatUri,
                                         int enrichCallType) {
        ContentValues values = buildSmsContentValues(sourceFrom, sourceTo, review, color, extra, isIncoming, threadId, chatUri, enrichCallType);
        logger.debug("addMessageEntryToUri threadId = " + threadId + ", serviceType = " + color + ", enrichCallType = " + enrichCallType);
        return resolver.insert(uri, values);
    }

    /**
     * An empty or null id returns false without querying. The two placeholders take the global id
     * and type "1". As in the group check, only SQLiteException is caught.
     */
    public static boolean hasSingleChatDuplicateMessage(String globalMsgId) {
        if (TextUtils.isEmpty(globalMsgId)) {
            logger.error("findSingleChatDuplicateMessage globalMsgId is null ");
            return false;
        }
        StringBuilder where = new StringBuilder("_id").append(" in (select _id from msg_ext where global_id = ?)")
                .append(" AND type = ?");
        String[] whereArgs = new String[]{
                "" + globalMsgId,
                "1"
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(SmsTable.SmsUris.smsUri, new String[]{"*"}, where.toString(), whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                logger.info("findSingleChatDuplicateMessage has find duplicate message");
                return true;
            }
        } catch (SQLiteException e) {
            logger.error("findSingleChatDuplicateMessage " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
