/*
 * Maps messaging data between Android content providers and in-memory message objects: single-chat
 * rows in an SMS-style table with a companion extension table, group and mass messages,
 * file-transfer records, and group-chat and member tables. Nearly every method reads the static
 * resolver or context, which the constructor sets, so init must run before any query, and methods
 * that call getInstance() also need the singleton it creates. Read paths run a query and turn each
 * cursor row into a Message2 subclass through readMessagesFromCursor, readSmsList or
 * fileMessageFromCursor. Along the way, mapMessageType, mapSendStatus, mapServiceKind and
 * createMessageRecord translate the stored codes. Write paths build ContentValues or call DAO
 * helpers, most inserts return the new row id parsed from the returned Uri's last path segment (-1
 * when the insert yields null), and most lookups catch and log exceptions and return a default
 * such as -1, an empty string or null.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.imb.ImbChatMemberTable;
import com.hihonor.rcs.imb.ImbFileTransferTable;
import com.hihonor.rcs.imb.ImbGroupChatTable;
import com.hihonor.rcs.imb.ImbGroupMessageTable;
import com.hihonor.rcs.imb.ImbSingleChatTable;
import com.hihonor.rcs.imb.ImbSmsExtTable;
import com.hihonor.rcs.imb.ImbSmsTable;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLoginUserInfo;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ImMessageStore {
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();
    /**
     * One logger serves the whole class, static and instance methods alike; several methods check
     * isActivated() first so the debug string is only built when logging is on.
     */
    public static Logger logger = Logger.getLogger(ImMessageStore.TAG);

    /**
     * Set by the constructor through setContext and setResolver, and shared by every instance. All
     * queries and updates go through resolver, none of them checks it for null; context is read by
     * the methods that take a Context-bound helper (FileTransferDao, ConversationEntry, ...).
     */
    public static Context context;
    public static ContentResolver resolver;

    /**
     * Created once by init and handed out by getInstance; it stays null until init runs, so any
     * path reaching getInstance() (hasGroupDuplicateMessage, addMessageEntryToUri and others)
     * needs init to have happened first.
     */
    public static ImMessageStore instance = null;

    // Summaries returned for attachment placeholders found in a message body
    public static String fileSummary = null;
    public static String imageSummary = null;
    public static String voiceSummary = null;
    public static String vcardSummary = null;
    public static String videoSummary = null;

    /**
     * Each construction overwrites the shared static context and resolver, so every instance and
     * every static method switches to this Context's resolver.
     */
    public ImMessageStore(Context context) {
        setContext(context);
        // This reads the static context, so setContext must run first.
        setResolver(ImMessageStore.context.getContentResolver());
        initDatabase();
    }

    /**
     * The tables are created by the providers' database helpers when they first open, so there is
     * nothing left to prepare here.
     */
    public void initDatabase() {
    }

    /**
     * Builds a ShareRecord for the group-message table; addIncomingTextGroupMessage hands it to
     * addTmpGroupChatMessage for the backup copy. Arguments map onto setters by position, not by
     * matching names: thumbnail also becomes the progress, fileType the priority, fileName the
     * extra and globalMsgId the second display name, so callers must supply values in exactly this
     * order.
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

        // A zero thumbnail keeps the path as given; any other value marks the record as a file,
        // e.g. thumbnail 1 with "a.jpg" stores "[File] file:/a.jpg".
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
     * Returns null until init has created the instance; it is synchronized on the class, the same
     * lock init takes.
     */
    public static synchronized ImMessageStore getInstance() {
        return instance;
    }

    /**
     * Rewrites an existing SMS row with the field layout buildSmsContentValues uses for inserts;
     * 255 keeps enriched_calling_type out of the update. Parameter names are positional only: the
     * Long id becomes the date column, isIncoming the read flag, chatId the thread id, chatUri the
     * ipText that moves body into subject, and timestamp is the _id matched. addMessageEntryToUri
     * passes the message id in that timestamp slot. Returns the number of rows changed, 0 for an
     * unknown id.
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
     * Walks the cursor from its last row back to its first, so a cursor sorted by descending _id
     * yields an ascending list; callers use it for group-table cursors.
     */
    public static void loadMessageList(List<Message2> list, Cursor cursor) {
        readMessagesFromCursor(list, cursor, false);
    }

    /**
     * Takes chat_type from the first group-message row carrying this global id; -1 when nothing
     * matches or the query throws.
     */
    public static int queryChatType(String globalConversationId) {
        Cursor cursor = null;
        int chatType = -1;
        try {
            cursor = GroupMessageDao.queryByGlobalId(resolver, globalConversationId);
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
     * Replaces the list contents with one Message2 per row of a group-message cursor. Column
     * indexes are looked up once before the loop, mapMessageType splits each row's type into kind
     * and direction, and createMessageRecord picks the subclass. A null list or cursor returns
     * with the list untouched; an empty cursor leaves the list empty.
     */
    public static void readMessagesFromCursor(List<Message2> list, Cursor cursor, boolean reverse) {
        if (list == null || cursor == null) {
            return;
        }

        // Clearing first means the caller's list never mixes old rows with new ones, even when the
        // cursor turns out empty.
        if (!list.isEmpty()) {
            list.clear();
        }

        // reverse walks first-to-last, otherwise last-to-first; with rows ordered by _id 5, 6, 7,
        // reverse=false fills 7, 6, 5 and reverse=true fills 5, 6, 7.
        if (reverse ? cursor.moveToFirst() : cursor.moveToLast()) {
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
                int[] typeInfo = mapMessageType(type);
                boolean isSend = typeInfo[1] == 1;
                int messageKind = typeInfo[0];
                PeerInfo contact = new PeerInfo(cursor.getString(addressIndex));
                // Delivery status comes from the raw status and raw type, not from the mapped
                // kind; only unknown status values fall back to the direction and type.
                int deliveryStatus = mapSendStatus(status, isSend, type);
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
                // Positional call: isSend fills createMessageRecord's isGroup slot, globalId its
                // conversationId slot and threadId its dateTime slot, which becomes the send time.
                Message2 message = createMessageRecord(chatType, id, isSend, contact, messageKind, globalId, threadId);
                message.setDateTime(timestamp);
                message.setUpdatedTime(timestamp);
                String globalDate = cursor.getString(globalDateIndex);
                // A stored global_date string wins; only when it is null or empty does the local
                // date number stand in for the global time.
                if (!TextUtils.isEmpty(globalDate)) {
                    message.setGlobalMsgTimeText(globalDate);
                } else {
                    message.setGlobalMsgTime(timestamp);
                }
                message.setBody(messageText);
                message.setDeliveryStatus(deliveryStatus);
                // operate_code 1 sets the local flag on resendable (6) and video (7) messages
                // through applyMessageFlag; other kinds ignore it.
                boolean operated = cursor.getInt(operateCodeIndex) == 1;
                applyMessageFlag(message, operated);
                // contribution_id, reply_to_contribution_id and reply_to feed the sender name,
                // sender number and sender address setters, in that order.
                message.setSenderName(contributionId);
                message.setSenderNumber(replyToContributionId);
                message.setSenderAddress(replyTo);
                message.setReferredByUri(referredByUri);
                message.setErrorCode(errorCode);
                list.add(message);
            } while (reverse ? cursor.moveToNext() : cursor.moveToPrevious());
        }
    }

    /**
     * Reads global_msg_id of the first file-transfer row with this record id; it stays "" when the
     * row is absent or the query fails, and can be null when the column itself is null.
     */
    public static String queryFileGlobalMsgId(long recordId) {
        String globalMsgId = "";
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByRecordId(resolver, recordId);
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
     * Builds an in-memory ConversationEntry without touching the database. A non-empty filePath
     * switches the entry to the file form: the body gets a "[File] file:/" prefix and the contact
     * id becomes "rcs.file" (kind 4 in mapServiceKind) instead of "rcs.im" (kind 1). filePath only
     * chooses the form; the prefixed text is the body, so body "x.png" becomes "[File]
     * file:/x.png".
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
     * Replaces the list with Message2 objects built from an SMS-table cursor, always with chat
     * type 1. Direction comes from the SMS type alone (1 is received, anything else sent), status
     * from mapMsgStatusBySmsType, and content kind from the service_center text via
     * mapServiceKind. Each row costs one extra query, because queryAddress reads the extension
     * table for the peer URI.
     */
    public static void readSmsList(List<Message2> list, Cursor cursor, boolean reverse) {
        if (list == null || cursor == null) {
            return;
        }

        if (!list.isEmpty()) {
            list.clear();
        }

        // Same walk order as readMessagesFromCursor: reverse starts at the first row and moves
        // forward, otherwise it starts at the last row and moves back.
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
                int smsType = cursor.getInt(typeIndex);
                // get send or receive
                boolean isSend = smsType != 1;
                PeerInfo contact = new PeerInfo(cursor.getString(addressIndex));
                // The peer URI is replaced by the address the extension table stores for this
                // message id, or by "" when no extension row exists or the lookup fails.
                contact.setUri(queryAddress(id));

                // E.g. type 3 forces status 2, type 4 forces 32, and types 1 or 2 keep the stored
                // status.
                int status = mapMsgStatusBySmsType(smsType, cursor.getInt(statusIndex));
                String messageText = cursor.getString(bodyIndex);
                // Unknown, empty or null service_center values map to kind 0, which
                // createMessageRecord turns into a TextMessage.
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
                    // loadFromCursor runs before the explicit setters, so body, delivery status
                    // and updated time below replace whatever it may have set for those fields.
                    message.loadFromCursor(cursor);
                    message.setBody(messageText);
                    message.setDeliveryStatus(status);
                    message.setUpdatedTime(timestamp);
                    // The raw service_center string is also kept as the transaction id, so the
                    // original text survives next to the mapped kind.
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
     * Uses the given Context's resolver rather than the static one. Returns null only for a null
     * context; otherwise an entry always comes back, left unfilled when the row is missing or the
     * query fails.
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
     * Finds a file-transfer record id by global message id. For single chats (chatType 1) more
     * than one match counts as ambiguous and yields -1; other chat types take the first row. E.g.
     * two matches with chatType 1 give -1, while with chatType 2 they give the first row's _id.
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

    /**
     * Fills a SingleChatEntry by position: the first long becomes the thread id, the two names the
     * conversation id and chat URI, the timestamp the date, fileName the subject and errorCode the
     * status. addMessageEntryToUri uses it that way, passing a thread id, a conversation id and an
     * address for ensureSingleChatThread.
     */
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
     * First file-transfer _id for the message id string and chat type; -1 when nothing matches or
     * the query throws.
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
     * Loads one page of a conversation. Chat type 1 reads the SMS table (rows of type 3 excluded)
     * through readSmsList; any other chat type reads the group-message table through
     * readMessagesFromCursor. The query sorts by _id in the requested direction and the reader
     * walks the matching way, so the list comes back ascending by _id either way: ascending=false
     * with offset 100 and limit 20 queries 99 down to 80, and the reader fills 80 up to 99.
     * Exceptions are logged, and rows added before a failure stay in the list.
     */
    public static List<Message2> getMessageList2(long conversationId, int chatType, long offsetId, int pageSize, boolean ascending) {
        // A non-positive pageSize means no LIMIT, so 100 is only a starting capacity.
        List<Message2> messages = new ArrayList<>(pageSize > 0 ? pageSize : 100);
        Cursor cursor = null;
        long startTime = System.currentTimeMillis();
        try {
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
     * Builds "type!=? AND _id..." with 3 bound to the placeholder, then lets queryMessageCursor
     * append the thread id to the conversations URI.
     */
    public static Cursor queryMessagesExcludingType(long threadId, long offsetId, int pageSize, boolean ascending) {
        StringBuilder selection = new StringBuilder();
        selection.append("type");
        selection.append("!=?");
        String sortOrder = buildIdQuerySuffix(selection, offsetId, pageSize, ascending);
        return queryMessageCursor(null, threadId, selection.toString(), new String[]{String.valueOf(3)}, sortOrder);
    }

    /**
     * Copies one SMS-table row into an existing entry; a null entry or cursor returns without
     * changes. The first switch sets the message type and a default direction from the SMS type,
     * and for type 2 a second switch then replaces the direction using the status.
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
        // Types 2, 4, 5 and 6 all become message type 2 with different directions: 4 gives 0, 5
        // gives 4, 6 gives -1, and 2 is settled by the status switch below. Unknown types become 0
        // with direction -1.
        switch (type) {
            case 1:
                conversationEntry.setMsgType(1);
                conversationEntry.setDirection(-1);
                break;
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
        if (type == 2) {
            // Only type 2 reaches this switch: status 0 gives direction 3, 8 gives 2, 16 gives 1,
            // 64 gives 4 and anything else -1. E.g. type 2 with status 16 ends as message type 2,
            // direction 1.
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
        // Columns land in differently named setters: subject is the contact name, service_center
        // the contact id, read the seen flag and locked the read flag.
        conversationEntry.setContactName(cursor.getString(cursor.getColumnIndex("subject")));
        conversationEntry.setBody(cursor.getString(cursor.getColumnIndex("body")));
        conversationEntry.setContactId(cursor.getString(cursor.getColumnIndex("service_center")));
        conversationEntry.setSeen(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        conversationEntry.setRead(cursor.getInt(cursor.getColumnIndex("locked")) == 1);
    }

    /**
     * global_trans_id of the first file-transfer row with this global message id and chat type;
     * null when absent or on error.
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
     * Reports whether a group message with this global id already exists for the current owner.
     * The subquery finds threads holding a message with that global id and one of seven type
     * codes, and the outer clause keeps only rows whose owner_addr equals getMyAddress(). Empty
     * ids return false without a query. Only SQLiteException is caught, so other failures reach
     * the caller, and the call needs init because it goes through getInstance().
     */
    public static boolean hasGroupDuplicateMessage(String globalMsgId) {
        if (TextUtils.isEmpty(globalMsgId)) {
            logger.error("findGroupDuplicateMessage globalMsgId is null ");
            return false;
        }
        // The seven ? placeholders take the codes 1, 101, 105, 107, 109, 111 and 103 in that
        // order, and the eighth takes the owner address.
        StringBuilder where = new StringBuilder("thread_id")
                .append(" in (select thread_id from rcs_group_message where global_id = ?")
                .append(" AND type in (?,?,?,?,?,?,?))").append(" AND owner_addr = ?");
        // Concatenating with "" turns a null getMyAddress() into the text "null" rather than a
        // null argument.
        String[] whereArgs = new String[]{
                "" + globalMsgId,
                "1",
                "101",
                "105",
                "107",
                "109",
                "111",
                "103",
                "" + getInstance().getMyAddress()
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
     * Inserts one SMS-style row via buildSmsContentValues, whose arguments line up by position:
     * sourceFrom is the address, sourceTo the body, review the subject, color the service center,
     * extra the date, isIncoming the read flag and chatUri the ipText. Returns the new row's Uri,
     * or null when the resolver returns null.
     */
    public static Uri insertMessageEntry(ContentResolver resolver, Uri uri, String sourceFrom, String sourceTo, String review,
                                         String color, Long extra, boolean isIncoming, long threadId, String chatUri,
                                         int enrichCallType) {
        ContentValues values = buildSmsContentValues(sourceFrom, sourceTo, review, color, extra, isIncoming, threadId, chatUri, enrichCallType);
        logger.debug("addMessageEntryToUri threadId = " + threadId + ", serviceType = " + color + ", enrichCallType = " + enrichCallType);
        return resolver.insert(uri, values);
    }

    /**
     * Reports whether a received (type 1) SMS row exists whose _id appears in the extension table
     * under this global id. Empty ids return false without a query, and only SQLiteException is
     * caught.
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

    /**
     * 构建ID查询语句后缀
     *
     * @param selectionHelper 追加ID条件的查询语句
     * @param startId 起始消息ID，小于0时不追加条件
     * @param maxCount 查询的最大消息数
     * @param searchInTop 是否按ID升序排列
     * @return 生成的排序及LIMIT后缀
     *
     */
    public static String buildIdQuerySuffix(StringBuilder selectionHelper, long startId, int maxCount,
        boolean searchInTop) {
        // Paging rule: with a limit, ascending pages take ids from startId up (>=) and descending
        // pages take ids strictly below it (<); without a limit the condition is always >=. The
        // selection must already hold a clause because " AND " is appended, and startId is written
        // as literal text, not as a bound argument.
        boolean canBeIncluded;
        if (startId >= 0) {
            if (maxCount > 0) {
                canBeIncluded = searchInTop;
            } else {
                canBeIncluded = true;
            }
            // E.g. startId 50, maxCount 20, searchInTop false appends " AND _id<50" and returns
            // "_id DESC LIMIT 20"; startId -1 adds no condition at all.
            selectionHelper.append(" AND ");
            selectionHelper.append("_id");
            selectionHelper.append(canBeIncluded ? ">=" : "<");
            selectionHelper.append(startId);
        }

        StringBuilder suffixHelper = new StringBuilder(20);
        suffixHelper.append("_id").append(searchInTop ? " ASC" : " DESC");
        // LIMIT rides inside the sort-order string and is left off when maxCount is zero or
        // negative.
        if (maxCount > 0) {
            suffixHelper.append(" LIMIT ").append(maxCount);
        }
        return suffixHelper.toString();
    }

    /**
     * 查询一条消息的Cursor
     *
     * @param msgId      消息ID
     * @param selection  查询条件
     * @param projection 查询条件参数
     * @param sortOrder  排序
     * @return 查询结果的Cursor
     *
     */
    public static Cursor queryMessageCursor(Context context, long msgId, String selection, String[] projection,
        String sortOrder) {
        // The msgId argument is appended as a path segment to the conversations URI, and callers
        // pass a thread id there. The parameter named projection carries the selection arguments,
        // and the real projection is always "*".
        return resolver.query(Uri.withAppendedPath(SmsTable.SmsUris.ConversationsUri.conversationsUri, String.valueOf(msgId)), new String[]{"*"}, selection, projection, sortOrder);
    }

    /**
     * 通过指定消息ID获取该消息的阅读状态
     *
     * @param msgId 消息ID
     * @return int 阅读状态 0:未读 1:已阅读
     */
    public static int getReadStatus(long msgId) {
        int isRead = 1;//默认已读
        Cursor cursor = null;
        try {
            // A failed query also leaves the default, so errors count as read too.
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                isRead = cursor.getInt(cursor.getColumnIndex("read"));
            }
        } catch (Exception e) {
            logger.error("getReadStatusByMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getReadStatusByMsgId isRead = " + isRead);
        return isRead;
    }

    /**
     * 通过指定消息ID获取该消息的GlobalTime
     *
     * @param msgId 消息ID
     * @return String 时间字符串
     */
    public static String getGlobalDate(long msgId) {
        // Returns "" when the extension row is missing or the query throws, and null when the row
        // exists but global_date is null.
        String globalDate = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                globalDate = cursor.getString(cursor.getColumnIndex("global_date"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return globalDate;
    }

    /**
     * 获取指定会话ID的所有未读消息
     *
     * @param conversationId 会话ID
     */
    public static List<ConversationEntry> gatherUnreadByThreadId(long conversationId) {
        // Collects unread (read = 0) extension rows of one thread in ascending date order. Several
        // columns land in differently named setters: global_id becomes the peer URI, the date text
        // the display name and type the contact id. Any exception ends the loop, and entries built
        // before it are still returned.
        List<ConversationEntry> result = new ArrayList<ConversationEntry>();
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("read").append("=?").append(" and ").append("thread_id").append("=?");
        String[] whereArgs = new String[]{
            String.valueOf(0), String.valueOf(conversationId)
        };
        // Unlike most methods here, it asks the static context for a resolver, so setContext must
        // have run; a null context throws before the try is entered.
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(SmsExtTable.contentUri, SmsExtTable.projection, where.toString(),
                    whereArgs, "date ASC");
            logger.debug("gatherUnreadFromSmsExtByThreadId conversationId = " + conversationId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ConversationEntry message = new ConversationEntry(context);
                    long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String contactId = cursor.getString(cursor.getColumnIndex("type"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("read"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // need_display is read with getColumnIndexOrThrow, so a missing column throws,
                    // stops the loop and is logged by the catch below.
                    int newNeed = cursor.getInt(cursor.getColumnIndexOrThrow("need_display"));
                    message.setRead(isRead == 1);
                    message.setStatus(status);
                    message.setConversationId(threadId);
                    message.setAddress(address);
                    message.setMsgId(msgId);
                    message.setPeerUri(globalId);
                    message.setDisplayName(date);
                    message.setContactId(contactId);
                    message.setNeedDisplay(1 == newNeed);
                    result.add(message);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("gatherUnreadFromSmsExtByThreadId RuntimeException", e);
        } catch (Exception e) {
            logger.error("gatherUnreadFromSmsExtByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获取临时会话下发送失败的消息
     *
     * @param conversationId 会话ID
     */
    public static List<ConversationEntry> getSendNoticeFailedByThreadId(long conversationId) {
        // Collects extension rows of one thread whose status is 1, in ascending date order; the
        // body text goes into the URL field and contribution_id into the contribution id. Queries
        // use the static resolver, while each entry is built with the static context.
        List<ConversationEntry> result = new ArrayList<ConversationEntry>();
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("status").append("=?").append(" and ").append("thread_id").append("=?");
        String[] whereArgs = new String[]{
            String.valueOf(1), String.valueOf(conversationId)
        };
        try {
            cursor = resolver.query(SmsExtTable.contentUri, SmsExtTable.projection, where.toString(), whereArgs,
                    "date ASC");
            logger.debug("getSendNoticeFailedFromSmsExtByThreadId conversationId = " + conversationId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ConversationEntry message = new ConversationEntry(context);
                    long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("read"));
                    String fileTransInfo = cursor.getString(cursor.getColumnIndex("body"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    String isGroupChat = cursor.getString(cursor.getColumnIndex("contribution_id"));
                    int newNeed = cursor.getInt(cursor.getColumnIndexOrThrow("need_display"));
                    message.setRead(isRead == 1);
                    message.setStatus(status);
                    message.setConversationId(threadId);
                    message.setAddress(address);
                    message.setMsgId(msgId);
                    message.setPeerUri(globalId);
                    message.setDisplayName(date);
                    message.setUrl(fileTransInfo);
                    message.setContributionId(isGroupChat);
                    message.setNeedDisplay(1 == newNeed);
                    result.add(message);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("getSendNoticeFailedFromSmsExtByThreadId, RuntimeException", e);
        } catch (Exception e) {
            logger.error("getSendNoticeFailedFromSmsExtByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets the group message extension info by message id.
     *
     * @param msgId message id
     * @return extension info, left empty when nothing is found.
     */
    public static Message2 getMsgExtInfo(long msgId) {
        // Reads the sender details and service kind of a group message into a fresh Message2, with
        // mention_list stored through setGroupId. An empty Message2 comes back when the row is
        // missing or the query throws.
        Message2 msgExtInfo = new Message2();
        Cursor cursor = null;
        try {
            cursor = GroupMessageDao.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                msgExtInfo.setSenderName(cursor.getString(cursor.getColumnIndex("contribution_id")));
                msgExtInfo.setSenderNumber(
                    cursor.getString(cursor.getColumnIndex("reply_to_contribution_id")));
                msgExtInfo.setSenderAddress(cursor.getString(cursor.getColumnIndex("reply_to")));
                msgExtInfo.setContentType(cursor.getInt(cursor.getColumnIndex("service_kind")));
                msgExtInfo.setGroupId(cursor.getString(cursor.getColumnIndex("mention_list")));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgExtInfo;
    }

    /**
     * 获取指定ID消息的号码
     *
     * @param msgId 消息ID
     * @return String 地址信息
     */
    public static String getAddressByMsgId(long msgId) {
        // Unlike its siblings there is no catch: query errors reach the caller, though the finally
        // still closes the cursor. Returns "" when no row exists.
        Cursor cursor = null;
        String result = "";
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("address"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获群聊消息dbId
     *
     * @param globalId 消息全局ID
     * @return dbid，未查到返回-1
     */
    public static long queryGroupMsgId(String globalId) {
        // First group-message _id with this global id; -1 when none exists or on error.
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = GroupMessageDao.queryByGlobalId(resolver, globalId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            logger.error("queryGroupMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryGroupMsgId result = " + result);
        return result;
    }

    /**
     * 通过模糊查询获取匹配的会话ID
     *
     * @param cursor  查询到的MessageTable cursor
     * @param number  模糊匹配条件
     * @return long   匹配的会话ID
     */
    public static long getThreadIdByFluzzyMatch(Cursor cursor, String number) {
        // Scans from the cursor's current row, which the caller must already have positioned
        // (getConversationIdByAddress moves to the first row), and returns the thread_id of the
        // first row whose address matches number; otherwise -1. Rows whose address does not end
        // with number are skipped. A stored address with a leading "+" also matches when it equals
        // number after the country code, or just the "+", is removed: with country code "+44",
        // "+447700900123" matches "7700900123".
        long threadId = -1L;
        if (cursor == null) {
            return -1;
        }

        do {
            String dbAddr = cursor.getString(cursor.getColumnIndex("address"));
            if (dbAddr == null || !dbAddr.endsWith(number)) {
                continue;
            }

            /* <请求号在库中存在,StartChat的号码可以是没有加国码的，也可以是添加了国码的
             * case1:<请求号无国码，库中存号码无国码 匹配成功
             * case2:<请求号无国码，库中存号码有国码 ,使用endsWith模糊搜可以搜到
             * case3:<请求号有国码，库中存号码有国码 匹配成功
             */
            if (dbAddr.equals(number)) {
                threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                logger.debug("MessageTable getThreadIdByFluzzyMatch fuzzy match 1 dbAddr = " + dbAddr + " theadId = "
                        + threadId);
                break;
            }

            if (number.startsWith("+")) {
                if (dbAddr.equals(number)) {
                    threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    logger.debug("MessageTable getThreadIdByFluzzyMatch fuzzy match 2 dbAddr = " + dbAddr + " theadId = "
                            + threadId);
                    break;
                }
            } else if (dbAddr.startsWith("+")) {
                boolean isHandle = false;
                // When the country code is null, only the "+"-stripping comparison below can
                // match.
                String countryCode = CountryCodeUtil.getCountryCode();
                if (countryCode != null) {
                    if (dbAddr.startsWith(countryCode)//避免错误匹配，先比较前缀 后比较后续
                            && dbAddr.substring(countryCode.length()).equals(number)) {
                        isHandle = true;
                    }
                }
                if (isHandle || dbAddr.substring(1).equals(number)) {//如果获取的国代码为null,使用默认的+
                    threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    logger.debug("MessageTable getThreadIdByFluzzyMatch fuzzy match 3 dbAddr = " + dbAddr + " theadId = "
                            + threadId);
                    break;
                }
            }

        } while (cursor.moveToNext());
        return threadId;
    }

    /**
     * 通过消息id获取消息体内容
     *
     * @param msgId 消息ID
     * @return 消息体
     */
    public static String queryBodyByMsgId(long msgId) {
        String body = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    /**
     * 根据消息ID读取其内容
     *
     * @param context 上下文
     * @param id 消息ID
     * @return 消息体，未查到返回null
     */
    public static String readBodyByMessageId(Context context, String id) {
        // Reads the body of the SMS row addressed by id as a path segment; null for a null
        // context, a missing row or an error. Column names are logged only when the logger is
        // active.
        if (context == null) {
            return null;
        }
        ContentResolver contentResovler = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + id);

        String bodyReadResult = null;
        Cursor cur = null;
        try {
            cur = contentResovler.query(uri, null, null, null, null);

            if (cur != null && cur.moveToFirst()) {
                if (logger.isActivated()) {
                    logger.debug(Arrays.toString(cur.getColumnNames()));
                }
                String body = cur.getString(cur.getColumnIndex("body"));
                bodyReadResult = body;
            }
        } catch (Exception ex) {
            logger.error("getBodyByMessageId", ex);
        } finally {
            if (cur != null)
                cur.close();
        }
        return bodyReadResult;
    }

    /**
     * 根据fileId获取消息体
     *
     * @param fileId 文件ID
     * @return 消息体
     */
    public static String queryBodyByFileId(String fileId) {
        // body of the first extension row with this file id; "" when absent or on error.
        String body = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByFileId(resolver, fileId);
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            logger.error("queryInstaneIdByFileId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    /**
     * 根据消息ID获取body指向的文件路径
     *
     * @param msgId 检测的消息ID
     * @return String 文件路径，未查到返回null
     */
    public static String getBodyFilePath(final long msgId) {
        // The argument is matched as a file-transfer record id, and file_path of that record is
        // returned; null when absent or on error.
        String result = null;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByRecordId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("file_path"));
            }
        } catch (Exception e) {
            logger.error("getBodyFileRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * load MassLocationTextMessage
     */
    public static void loadMassLocationText(Message2 bean, long id, boolean isOutBox) {
        // Overwrites the body, date and updated time of bean with the group-message row whose _id
        // is id; the id is concatenated into the selection. A null bean or a missing row leaves
        // bean unchanged.
        Cursor cursor = null;
        try {
            cursor = resolver.query(GroupMessageDao.chatGroupMessageUri, new String[]{"*"}, "_id="
                    + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int bodyIndex = cursor.getColumnIndex("body");
                int dateIndex = cursor.getColumnIndex("date");
                String body = cursor.getString(bodyIndex);
                long date = cursor.getLong(dateIndex);
                if (bean != null) {
                    bean.setBody(body);
                    bean.setDateTime(date);
                    bean.setUpdatedTime(date);
                }
            }
        } catch (Exception e) {
            logger.error("loadMassLocationTextMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取消息Id
     *
     * @param globalId 消息全局ID
     * @return 消息ID，未查到返回-1
     */
    public static long queryMsgId(String globalId) {
        // msg_id of the first extension row with this global id; -1 when none exists or on error.
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = SmsExtTable.queryByGlobalId(resolver, globalId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("msg_id"));
            }
        } catch (Exception e) {
            logger.error("queryMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryMsgId result = " + result);
        return result;
    }

    /**
     * load single LocationTextMessage
     */
    public static void loadSingleLocationText(Message2 bean, long id, boolean isOutBox) {
        // Same as loadMassLocationText but reads the SMS outbox when isOutBox is true and the
        // inbox otherwise; the body itself never reaches the log.
        Cursor cursor = null;
        try {
            cursor = resolver.query(isOutBox ? SmsTable.SmsUris.OutboxUri.outboxUri
                : SmsTable.SmsUris.InboxUri.inboxUri, new String[]{"*"}, "_id=" + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int bodyIndex = cursor.getColumnIndex("body");
                int dateIndex = cursor.getColumnIndex("date");
                String body = cursor.getString(bodyIndex);
                long date = cursor.getLong(dateIndex);
                if (bean != null) {
                    bean.setBody(body);
                    logger.debug(" loadSingleLocationTextMessage message body:******");
                    bean.setDateTime(date);
                    bean.setUpdatedTime(date);
                }
            }
        } catch (Exception e) {
            logger.error("loadSingleLocationTextMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 通过fileid查msgId
     *
     * @param fileId 文件ID
     * @return 消息ID，未查到返回-1
     */
    public static long queryMsgIdByFileId(String fileId) {
        // Checks that msg_id is present in the result before reading it, so a missing column
        // leaves -1 instead of throwing.
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = SmsExtTable.queryByFileId(resolver, fileId);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getColumnIndex("msg_id") >= 0) {
                    result = cursor.getLong(cursor.getColumnIndex("msg_id"));
                }
            }
        } catch (Exception e) {
            logger.error("queryMsgIdByFileId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryMsgIdByFielId result = " + result);
        return result;
    }

    /**
     * 通过peerUri查peerName
     *
     * @param peerUri 对端URI
     * @return 对端名称，未查到返回空字符串
     */
    public static String queryPeerNameByUri(String peerUri) {
        // Null or empty URIs return "" without a query; otherwise the result is peer_name of the
        // first extension row with that address.
        String result = "";
        if (TextUtils.isEmpty(peerUri)) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByAddress(resolver, peerUri);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("peer_name"));
            }
        } catch (Exception e) {
            logger.error("queryPeerNameByUri", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据消息类型映射消息状态
     *
     * @param msgType   消息类型值
     * @param msgStatus 原消息状态值
     * @return int 返回转换后的消息状态值，未匹配时返回原值
     */
    public static int mapMsgStatusBySmsType(int msgType, int msgStatus) {
        switch (msgType) {
            case 3:
                msgStatus = 2;
                break;
            case 4:
                msgStatus = 32;
                break;
            default:
                // This logs on every call whose type isn't 3 or 4, including ordinary received and
                // sent rows.
                LogApi.i("mapMsgStatusBySmsType", "not cases were matched in switch, return original msgStatus.");
                break;
        }
        return msgStatus;
    }

    /**
     * 保存传输文件的信息至数据库
     */
    public static void addFileTransfer(FileTransferEntry ft) {
        // Null entries are ignored; otherwise the insert goes through ImbFileTransferTable with
        // the shared resolver.
        if (ft == null) {
            return;
        }
        ImbFileTransferTable.addFileTransferEntry(resolver, ft);
    }

    /**
     * 获取业务类型对应常量ID
     *
     * @param serviceKind 业务类型
     * @return 业务类型对应常量ID
     */
    public static int mapServiceKind(String serviceKind) {
        // Matches are exact and case-sensitive; null, empty and unknown strings all give 0, and
        // two different strings share 1. E.g. "rcs.image" gives 5, while "rcs.IMAGE" gives 0.
        if (serviceKind == null) {
            return 0;
        } else if (serviceKind.equals("rcs.im") || serviceKind.equals("rcs.card.file")) {
            return 1;
        } else if (serviceKind.equals("rcs.im.force_sms")) {
            return 20;
        } else if (serviceKind.equals("rcs.im.offline_sms")) {
            return 19;
        } else if (serviceKind.equals("rcs.im.offline_store")) {
            return 18;
        } else if (serviceKind.equals("")) {
            return 0;
        } else if (serviceKind.equals("rcs.file")) {
            return 4;
        } else if (serviceKind.equals("rcs.image")) {
            return 5;
        } else if (serviceKind.equals("rcs.ipsms")) {
            return 17;
        } else if (serviceKind.equals("rcs.sysim")) {
            return 2;
        } else if (serviceKind.equals("rcs.location")) {
            return 3;
        } else if (serviceKind.equals("rcs.ptt")) {
            return 6;
        } else if (serviceKind.equals("rcs.video")) {
            return 7;
        } else if (serviceKind.equals("rcs.vcard")) {
            return 8;
        } else if (serviceKind.equals("rcs.file_ext")) {
            return 25;
        } else if (serviceKind.equals("rcs.enterprise_bulletin")) {
            return 26;
        }
        return 0;
    }

    /**
     * Sender details and service kind of a single-chat message, read from the extension table; an
     * empty Message2 when missing or on error.
     */
    public static Message2 queryContributionInfo(final long msgId) {
        Message2 msg = new Message2();
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                msg.setSenderName(cursor.getString(cursor
                        .getColumnIndex("contribution_id")));
                msg.setSenderNumber(cursor.getString(cursor
                        .getColumnIndex("reply_to_contribution_id")));
                msg.setSenderAddress(cursor.getString(cursor
                        .getColumnIndex("reply_to")));
                msg.setContentType(cursor.getInt(cursor
                        .getColumnIndex("service_kind")));

            }
        } catch (Exception ex) {
            logger.error("queryGlobalDateTime", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msg;
    }

    /**
     * 根据groupChatId来获取threadId，如果存在，则返回已有threadId，否则创建一个临时的group chat消息会话并返回其Id.
     */
    public static long getOrCreateGroupChatThreadId(ChatGroupInfo groupChat) {
        // Finds or creates the temporary group chat keyed by the group's avatar path, which
        // fillGroupInfoFromCursor fills from global_group_id. An existing row returns its
        // thread_id; a failed lookup falls through to creating a new entry, whose id is parsed
        // from the returned Uri. Null groups and failed inserts give -1.
        if (groupChat == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = ImbGroupChatTable.queryGroupChatByGlobalGroupId(
                    resolver, groupChat.getAvatarPath());
            if (cursor != null && cursor.moveToFirst()) {
                // thread_id is read as an int and widened back to long on return.
                int exitThreadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));
                SciLog.d(TAG, "addTempGroupChat exist threadId:"
                        + exitThreadId);
                return exitThreadId;
            }
        } catch (Exception ex) {
            logger.error("getFileTransferIddMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri resultUri = ImbGroupChatTable.addExtChatGroupEntry(
                resolver, groupChat);
        if (resultUri == null) {
            return -1;
        }
        long threadId = Long.parseLong(resultUri
                .getLastPathSegment());
        SciLog.d(TAG, "addTempGroupChat new threadId:"
                + threadId);
        return threadId;
    }

    /**
     * Adds the single-chat entry only when no row exists yet for its conversation id; a failed
     * lookup is logged and the insert still happens. Null input does nothing.
     */
    public static void ensureSingleChatThread(final SingleChatEntry chatInfo) {
        if (chatInfo == null) {
            return;
        }
        Cursor cursor = null;
        String convId = chatInfo.getConversationId();
        logger.info("addTempSingleChat convId:" + convId);
        try {
            cursor = ImbSingleChatTable.querySingleChatByConvId(
                    resolver, convId);
            if (cursor != null && cursor.moveToFirst()) {
                int exitThreadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));
                SciLog.d(TAG, "addTempGroupChat exist threadId:"
                        + exitThreadId);
                return;
            }
        } catch (Exception ex) {
            logger.error("getFileTransferIddMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ImbSingleChatTable.addExtSingleChat(resolver, chatInfo);
    }

    /**
     * Rewrites service_center to "rcs.im" for every SMS row whose value starts with "rcs." except
     * "rcs.location"; e.g. "rcs.image" and "rcs.vcard" become "rcs.im". Rows already holding
     * "rcs.im" match too and count toward the total. Returns true only when at least one row
     * changed, and false on zero rows or any exception.
     */
    public static boolean markAllMediaMessageTypeAsIm() {
        boolean result = true;
        StringBuilder whereClause = new StringBuilder("service_center").append(" LIKE '")
                .append("rcs.").append("%' AND ").append("service_center").append("!='")
                .append("rcs.location").append("'");
        try {
            ContentValues values = new ContentValues(1);
            values.put("service_center", "rcs.im");
            final int count = resolver.update(SmsTable.SmsUris.smsUri, values,
                    whereClause.toString(), null);
            logger.debug("markAllMediaMessageTypeAsIm count = " + count);
            result = count > 0 ? true : false;
        } catch (Exception ex) {
            LogApi.e(TAG, "markAllMediaMessageTypeAsIm has exception" + ex.getMessage());
            result = false;
        }
        return result;
    }

    
    /**
     * Thin wrapper over deleteFileTransferEntry; deleteMessage2 calls it from a background thread.
     */
    public static void removeFileTransfer(long msgId, int chatType) {
        deleteFileTransferEntry(msgId, chatType);
    }

    /**
     * Inserts the entry through ImbSmsTable and returns the new row id, or -1 for null input or a
     * failed insert.
     */
    public static long addTempSingleMessage(ConversationEntry conversation) {
        if (conversation == null) {
            return -1;
        }

        Uri resultUri = ImbSmsTable.addSingleSms(resolver, conversation);
        if (resultUri == null) {
            logger.error("addTempSingleIM failed");
            return -1;
        }

        return Long.parseLong(resultUri.getLastPathSegment());
    }

    /**
     * Maps a phone address to an existing single-chat thread id. Null or empty addresses return 0,
     * while a miss or any exception returns -1. Threads whose threads.type is 1 are excluded.
     */
    public static long getConversationIdByAddress(final String address) {
        ContentResolver cr = resolver;
        Cursor cursor = null;
        long cId = -1;
        String addressNoWhiteSpace = null;
        String whereClause = null;
        String[] selectionArgs = null;

        //合法性检查，如果传进的address是null,直接返回默认线程0
        if (null == address || TextUtils.isEmpty(address)) {
            return 0;
        }

        // 对address去除空格、"-"等处理
        addressNoWhiteSpace = normalizeAddress(address);

        int matchMode;
        // Numbers at least getMaxUriLenForCmp() long are matched loosely with LIKE %onlyUri% and
        // then narrowed by getThreadIdByFluzzyMatch; shorter ones must equal the stored address
        // exactly.
        if (addressNoWhiteSpace.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
            //对于足够长的号码，采用onlyUri方式做比较
            String onlyUri = SysApi.PhoneUtils.getOnlyUri(addressNoWhiteSpace);
            // The clause ends with ") group by (thread_id", so it only forms valid SQL when the
            // provider wraps the selection in parentheses; the grouping returns one row per
            // thread.
            whereClause = "address" + " like ? "
                    + "and thread_id not in (select _id from threads where type = 1)) group by (thread_id ";
            selectionArgs = new String[] {
                    "%" + onlyUri + "%"
            };
            matchMode = 1;
        } else {
            //对于其余号码，采用全匹配方式
            whereClause = "address" + " = ? "
                    + "and thread_id not in (select _id from threads where type = 1)) group by (thread_id ";
            selectionArgs = new String[] {
                    addressNoWhiteSpace
            };
            matchMode = 0;
        }


        try {
            cursor = cr.query(SmsTable.SmsUris.smsUri, null, whereClause,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Exact mode takes the first grouped row; loose mode walks all rows looking for a
                // match.
                if (0==matchMode) {
                    cId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    String dbAddr = cursor.getString(cursor.getColumnIndex("address"));
                    logger.debug("MessageTable getConversationIdByAddress strict matching dbAddr =" + dbAddr + " theadId = " + cId);
                } else {
                    cId = getThreadIdByFluzzyMatch(cursor, addressNoWhiteSpace);
                }
            }
        } catch (Exception ex) {
            logger.error("getConversationIdByAddress exception.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cId;
    }

    /**
     * Returns true when ImbGroupChatTable changed at least one row for this record id.
     */
    public static boolean resetImbGroupThreadId(long recordId, long newThreadId) {
        SciLog.d(TAG, "resetImbGroupThreadId recordId:" + recordId
                + " newThreadId:" + newThreadId);
        int num = ImbGroupChatTable.udpateImbThreadId(resolver,
                recordId, newThreadId);
        return (num > 0) ? true : false;
    }

    /**
     * Null entries are ignored; otherwise the extension row goes through ImbSmsExtTable.
     */
    public static void addExtMessageEntry(ConversationEntry conversation) {
        if (conversation == null) {
            return;
        }
        ImbSmsExtTable.addExtMessage(resolver, conversation);
        return;
    }

    public static long getConversationIdByMessageId(long messageId) {
        // Uses context rather than resolver, so setContext must have been called first.
        // Returns 0 when the message is not found.
        ContentResolver cr = context.getContentResolver();
        String whereClause = null;
        String[] selectionArgs = null;

        Cursor cursor = null;
        long cId = 0;
        try {
            Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, messageId
                    + "");
            cursor = cr.query(messageUri, null, whereClause, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                cId = cursor.getLong(cursor
                        .getColumnIndex("thread_id"));
            }
        } catch (Exception ex) {
            logger.error("getConversationIdByMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cId;

    }

    /**
     * Returns false only when the resolver was never set; otherwise the answer is the result of
     * GroupMessageDao.markAllSendingAsFailed, which runs on every call.
     */
    public static boolean isMessageStoreReady() {
        if (resolver == null) {
            return false;
        }
        return GroupMessageDao.markAllSendingAsFailed(resolver);
    }

    /**
     * Looks up a message's date through the given context: chat type 1 reads the SMS row and chat
     * type 2 asks GroupMessageDao. Any other chat type, a null context or an error leaves 0.
     */
    public static Long getDateTimeByMessageId(Context context, long messageId, int chatType) {
        Long time = 0L;
        if (context == null) {
            return time;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            if (1 == chatType) {
                cursor = cr.query(Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + messageId), null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    time = cursor.getLong(cursor
                            .getColumnIndex("date"));
                }
            } else if (2 == chatType) {
                time = GroupMessageDao.getDateTimeByMsgId(context, messageId);
            }

        } catch (Exception ex) {
            logger.error("getDateTimeByMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getDateTimeByMessageId dateTime = " + time + " chatType = " + chatType);
        return time;
    }

    /**
     * Builds the column set for single-chat inserts and updates. The address is normalized, date
     * and thread_id are written only when present (non-null, > 0), and 255 means no
     * enriched_calling_type. A non-null ipText moves body into subject and stores ipText as the
     * body: body "hi" with ipText "x" writes subject "hi" and body "x"; with ipText null, subject
     * and body are written as given.
     */
    public static ContentValues buildSmsContentValues(String address, String body,
            String subject, String smsSeviceCenter, Long date, boolean read, long threadId,
            String ipText, int enrichedType) {

        String addressNoWhiteSpace = normalizeAddress(address);
        // The capacity is only an initial size; ContentValues grows as more columns are put.
        final int PARAMS_MAX_NUM = 1;

        ContentValues values = new ContentValues(PARAMS_MAX_NUM);

        values.put("address", addressNoWhiteSpace);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        if (ipText == null) {
            values.put("subject", subject);
            values.put("body", body);
        } else {
            values.put("subject", body);
            values.put("body", ipText);
        }
        values.put("service_center", smsSeviceCenter);
        if (threadId > 0) {
            values.put("thread_id", threadId);
        }
        if ( 255 != enrichedType){
            values.put("enriched_calling_type", enrichedType);
        }
        return values;
    }

    /**
     * 把所有发送中状态（type=4）的消息全部改为发送失败（type=5）状态
     */
    public static boolean markAllSendingMessageStatusAsFailed() {
        // Returns true when at least one row changed; the update spans the whole SMS table.
        final int MAX_PARAMS_NUM = 2;
        ContentValues values = new ContentValues(MAX_PARAMS_NUM);
        values.put("type", 5);
        values.put("status", 64);
        final int count = resolver.update(SmsTable.SmsUris.smsUri, values,
                "type=4", null);
        logger.debug("markAllSendingMessageStatusAsFailed count = " + count);
        return count > 0;
    }

    /**
     * Inserts the member only when none exists for the same thread and RCS URI; a failed lookup
     * still leads to the insert. Null input does nothing.
     */
    public static void addTmpChatMember(ChatMemberEntry chatMember) {
        if (chatMember == null) {
            return;
        }
        Cursor cursor = null;
        try {
            final String rcsUri = chatMember.getRcsUri();
            cursor = ImbChatMemberTable.queryByAddress(resolver,
                    chatMember.getThreadId(), rcsUri);
            if (cursor != null && cursor.moveToFirst()) {
                int exitThreadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));
                SciLog.d(TAG, "addTmpChatMember exist threadId:"
                        + exitThreadId);
                return;
            }

        } catch (Exception ex) {
            logger.error("addTmpChatMember", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ImbChatMemberTable.addChatMember(resolver, chatMember);
    }

    /**
     * Marks unread inbox rows of the thread found for address as read and seen. If that update
     * throws, it retries setting only read, and an exception from the retry reaches the caller. An
     * empty address resolves to thread 0 and an unknown one to -1, so the update then matches
     * whatever rows carry that thread id.
     */
    public static boolean markAllSysMessageStatusAsRead(Context context, String address) {
        boolean result = false;
        Uri messageUri = SmsTable.SmsUris.InboxUri.inboxUri;
        long threadId = getConversationIdByAddress(address);

        StringBuilder where = new StringBuilder();
        where.append("thread_id");
        where.append("=?");
        where.append(" AND ");
        where.append("read");
        where.append("=?");

        String[] selectionArgs = new String[] {
                String.valueOf(threadId), String.valueOf(0),
        };

        try {
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            values.put("seen", 1);
            final int count = resolver.update(messageUri, values, where.toString(),
                    selectionArgs);
            logger.debug("markAllSysMessageStatusAsRead count = " + count);

            result = (count > 0 ? true : false);
        } catch (RuntimeException e) {
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            final int count = resolver.update(messageUri, values, where.toString(),
                    selectionArgs);
            logger.debug("markAllSysMessageStatusAsRead seen RuntimeException count = " + count);
            result = (count > 0 ? true : false);
        } catch (Exception ex) {
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            final int count = resolver.update(messageUri, values, where.toString(),
                    selectionArgs);
            logger.debug("markAllSysMessageStatusAsRead seen exception count = " + count);
            result = (count > 0 ? true : false);
        }

        return result;
    }

    /**
     * Inserts the group-message record and returns its row id; -1 for null input or a failed
     * insert.
     */
    public static long addTmpGroupChatMessage(ShareRecord conversation) {
        if (conversation == null) {
            return -1;
        }

        Uri resultUri = ImbGroupMessageTable.addGroupMessageEntry(resolver, conversation);
        if (resultUri == null) {
            logger.error("addTmpGroupChatMessage failed");
            return -1;
        }

        return Long.parseLong(resultUri.getLastPathSegment());
    }

    /**
     * Inserts a file placeholder row: the transfer id goes into body and serviceType into
     * service_center, and thread_id and date are only written when present. Returns the inserted
     * Uri, or null on failure.
     */
    public static Uri addFileMsgExtEntryToUri(ContentResolver resolver, Uri uri, String address,
            String serviceType, Long date, boolean read, long threadId, String transferId,
            long imdnMsgType) {
        final int PARAMS_MAX_NUM = 7;
        ContentValues values = new ContentValues(PARAMS_MAX_NUM);
        String addressNoWhiteSpace = normalizeAddress(address);
        values.put("address", addressNoWhiteSpace);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        values.put("body", transferId);
        values.put("service_center", serviceType);
        if (threadId > 0) {
            values.put("thread_id", threadId);
        }
        logger.debug("addFileMsgExtEntryToUri threadId = " + threadId + ", address = "
                + addressNoWhiteSpace + ", serviceType = " + serviceType);
        return resolver.insert(uri, values);
    }

    /**
     * 处理地址去除空格、"-"等，chatbot服务号则按其格式处理
     */
    public static String normalizeAddress(String address) {
        // Chatbot service ids get MessageUtil's own formatting; everything else only loses spaces
        // and hyphens, e.g. "+1 555-0100" becomes "+15550100". Null stays null.
        if (address == null) {
            return null;
        }
        if (MessageUtil.isChatbotServiceId(address)) {
            return MessageUtil.formatChatbotServiceId(address);
        }
        return address.replace(" ", "").replace("-", "");
    }

    /**
     * True when at least one member row exists for the thread; false when none exists or on error.
     */
    public static boolean chatMemberIsExistInTmpTable(long threadId) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = ImbChatMemberTable.queryByThreadId(resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                SciLog.d(TAG, "chatMemberIsExistInTmpTable:"
                        + "the group is exist threadId:" + threadId);
                isExist = true;
            }
        } catch (Exception ex) {
            logger.error("chatMemberIsExistInTmpTable", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * True when FileTransferDao.failUnfinishedTransfers changed any row.
     */
    public static boolean markFileReadyStatusAsFailed() {
        int rows = FileTransferDao.failUnfinishedTransfers(resolver);
        logger.debug("markFileReadyStatusAsFailed count = " + rows);

        return rows > 0 ? true : false;
    }

    /**
     * Returns the int from SingleChatTable.clearConversationIds, which runs on every call.
     */
    public static int getRecordCount() {
        return SingleChatTable.clearConversationIds(resolver);
    }

    /**
     * Creates the singleton once; later calls change nothing, even with another Context. It is
     * synchronized on the class, so racing calls can't build two instances.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new ImMessageStore(context);
        }
    }

    /**
     * Picks the Message2 subclass for a content kind: 3 and the text-like kinds (0, 1, 2, 17-20,
     * 26) give TextMessage, 4 FileMessage2, 5 ImageMessage, 6 ResendableMessage, 7 VideoMessage, 8
     * VCardMessage and 25 FileMessage3. Anything else gives a plain Message2 and a log line. Every
     * branch assigns, so the result is never null, and dateTime always becomes the send time.
     */
    public static Message2 createMessageRecord(int chatType, long chatId, boolean isGroup,
            PeerInfo senderInfo, int contentType, String conversationId, long dateTime) {
        Message2 chatMessage = null;
        switch (contentType) {
            case 3:
                chatMessage = new TextMessage(chatId, isGroup, senderInfo, conversationId, "",
                        contentType, chatType);
                break;
            case 4:
                chatMessage = new FileMessage2(chatId, isGroup, senderInfo,
                        conversationId, null, contentType, chatType);
                break;
            case 5:
                chatMessage = new ImageMessage(chatId, isGroup, senderInfo,
                        conversationId, "", "", chatType);
                break;
            case 6:
                chatMessage = new ResendableMessage(chatId, isGroup, senderInfo,
                        conversationId, "",chatType);
                break;
            case 7:
                chatMessage = new VideoMessage(chatId, isGroup, senderInfo,
                        conversationId, "", "", chatType);
                break;
            case 8:
                chatMessage = new VCardMessage(chatId, isGroup, senderInfo, conversationId,
                        "", chatType);
                break;
            case 25:
                chatMessage = new FileMessage3(chatId, isGroup, senderInfo, conversationId,
                        null, contentType, chatType, null, 0L, null, 0);
                break;
            // These content types all map to TextMessage and keep their own contentType.
            case 0:
            case 1:
            case 2:
            case 17:
            case 18:
            case 19:
            case 20:
            case 26:
                chatMessage = new TextMessage(chatId, isGroup, senderInfo, conversationId,
                        "", contentType, chatType);
                break;
            default:
                chatMessage = new Message2(chatId, isGroup, senderInfo, conversationId,
                        "",contentType, chatType);
                LogApi.d(TAG, "fillMessageList() msgType:" + contentType);
                break;
        }

        chatMessage.setSendTime(dateTime);
        return chatMessage;
    }

    /**
     * Deletes the extension rows of a single-chat message; the row count is logged only when the
     * logger is active.
     */
    public static void deleteMessageExtension(long msgId) {
        int rows = SmsExtTable.deleteByMsgId(resolver, msgId);
        if (logger.isActivated()) {
            logger.debug("Delete message extension information: message Id = " + msgId
                    + ", number of rows = " + rows);
        }
    }

    /**
     * Forces the SMS row to type 1 with status 32, with no guard on its current state.
     */
    public static boolean markIncomingTextMessageStatusAsRecving(long msgId) {
        final Uri textMessageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("status", 32);
        result = resolver.update(textMessageUri, values, null, null);
        logger.debug("markIncomingTextMessageStatusAsRecving count = " + result);
        return result > 0;
    }

    /**
     * The guard also skips status 0, so a message already marked displayed by
     * markOutgoingTextMessageStatusAsDisplayed2 isn't moved back to delivered.
     */
    public static boolean markOutgoingTextMessageStatusAsDelivered2(long msgId) {
        final Uri textMessageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        int result = 0;
        final int MAX_PARAMS_NUM = 2;
        ContentValues values = new ContentValues(MAX_PARAMS_NUM);
        values.put("type", 2);
        values.put("status", 8);
        // ignore failed message.
        result = resolver.update(textMessageUri, values, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsDelivered() msgId:" + msgId + ",count:" + result);
        return result > 0;
    }

    /**
     * Deletes the file-transfer rows for the message and chat type; the row count is logged only
     * when the logger is active.
     */
    public static void deleteFileTransferEntry(long msgId, int chatType) {
        int rows = FileTransferDao.deleteByMsgId(resolver, msgId, chatType);
        if (logger.isActivated()) {
            logger.debug("Delete file transfer entry: message Id = " + msgId
                    + ", number of rows = " + rows);
        }
    }

    /**
     * global_trans_id of the first file-transfer row for the message and chat type; a missing
     * column throws inside the try and is logged, leaving null.
     */
    public static String getGlobalTransId(long chatId, int chatType) {
        String fileTransId = null;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByMsgId(resolver, chatId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                fileTransId = cursor.getString(cursor
                        .getColumnIndexOrThrow("global_trans_id"));
            }
        } catch (Exception ex) {
            logger.error("getFileTransferIddMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getFileTransferIddMessageId fileTransId = " + fileTransId);
        return fileTransId;
    }

    public static void setResolver(ContentResolver cr) {
        resolver = cr;
    }

    /**
     * Passes the number and flag to FileTransferDao.getFileTransferStatusByGlobalTransId and
     * returns its int unchanged.
     */
    public static int countMessagesByAddress(String number, boolean isMmsSendOrReceiveMessage) {
        return FileTransferDao.getFileTransferStatusByGlobalTransId(resolver,number,isMmsSendOrReceiveMessage);
    }

    /**
     * Moves the SMS row to type 4 with status 32, unless its status is already 16, so a sent
     * message isn't pulled back to sending. The capacity 1 is only an initial size for the two
     * values.
     */
    public static boolean markOutgoingTextMessageStatusAsSending(long msgId) {
        int result = 0;
        final Uri textMessageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        final int MAX_PARAMS_NUM = 1;
        ContentValues values = new ContentValues(MAX_PARAMS_NUM);
        values.put("type", 4);
        values.put("status", 32);
        result = resolver.update(textMessageUri, values, "status not in (16)", null);
        logger.debug("markOutgoingTextMessageStatusAsSending count = " + result);
        return result > 0;
    }

    public static void setContext(Context context) {
        ImMessageStore.context = context;

    }

    /**
     * Deletes a message and, afterwards, its file-transfer row. Ids of 0 or less return 0 at once,
     * and a transfer in state 2 is first reported to MessagingManager. Chat type 1 deletes the SMS
     * row and its extension, and types 2 and 3 delete the group row; other chat types delete no
     * message and return -1.
     */
    public static int deleteMessage2(final long msgId, final int chatType) {
        if (msgId <= 0) {
            return 0;
        }
        FileTransferEntry fileTransfer = FileTransferDao.getFileTransferInfoByMsgId(context, msgId, chatType);
        if (fileTransfer != null && fileTransfer.getState() == 2) {
            MessagingManager.getOrCreate(context).setFileSessionOption(msgId, chatType);
        }
        int rows = -1;
        ContentResolver cr = resolver;
        // A failed SMS delete is logged and leaves rows at -1, yet the extension delete below
        // still runs.
        if (1 == chatType) {
            Uri messagesUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + msgId);
            try {
                rows = cr.delete(messagesUri, null, null);
            } catch (Exception e) {
                LogApi.e(TAG, "deleteMessage error" + e.getMessage());
            }
            ImMessageStore.deleteMessageExtension(msgId);

        } else if (2 == chatType
                || 3 == chatType) {
            rows = GroupMessageDao.deleteByMsgId(cr, msgId);
        }
        if (logger.isActivated()) {
            logger.debug("deleteMessage() msgId:" + msgId+",chatType:"+chatType+",kkkk_rows:"+rows);
        }
        // The file-transfer cleanup runs on a new thread and isn't awaited, so it may finish after
        // this method has returned the message row count.
        new Thread() {
            @Override
            public void run() {
                ImMessageStore.removeFileTransfer(msgId, chatType);
            }}.start();
        return rows;
    }

    /**
     * Applies the flag to video and file messages.
     */
    public static void applyMessageFlag(Message2 msg, boolean read) {
        // Priority decides the cast: ResendableMessage carries 6 and VideoMessage 7. Any other
        // priority leaves the message unchanged.
        switch(msg.getPriority()) {
            case 6:
                ResendableMessage fileMessage = (ResendableMessage) msg;
                fileMessage.setLocal(read);
                break;

            case 7:
                VideoMessage videoMessage = (VideoMessage) msg;
                videoMessage.setLocal(read);
                break;
        }
    }

    // DELETE
    public static int deleteMessageForResume2(long recordId, long msgId, int chatType) {
        // Deletes the message (if msgId > 0) and then the file record (if recordId > 0). The
        // second step overwrites count, so with both ids positive the result is the file-record
        // count alone: deleting message 5 (1 row) and record 9 (0 rows) returns 0. Chat type 1
        // also removes extension rows; only chat type 2 touches the group table here.
        ContentResolver resolver = ImMessageStore.resolver;
        int count = 0;
        if (msgId > 0) {
            if (1 == chatType) {
                try {
                    Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + msgId);
                    count = resolver.delete(uri, null, null);
                } catch (Exception e) {
                    LogApi.d(TAG, "deleteMessageForResume delete sms exception messageId = " + msgId);
                }
                deleteMessageExtension(msgId);
            } else if (2 == chatType) {
                count = GroupMessageDao.deleteByMsgId(resolver, msgId);
            }
            LogApi.d(TAG, "deleteMessageForResume()"
                            + " delete message,"
                            + " msgId:" + msgId + ","
                            + " chatType:" + chatType + ","
                            + " count:" + count
            );
        }
        if (recordId > 0) {
            count = FileTransferDao.deleteByRecordId(resolver, recordId);
            LogApi.d(TAG, "deleteMessageForResume() "
                    + "delete file info, "
                    + "recordId:" + recordId + ","
                    + " chatType:" + chatType + ","
                    + " count:" + count
            );
        }
        return count;
    }

    /**
     * Update a text message status to sent.
     *
     * @param msgId
     * @return whether a row was updated
     */
    public static boolean markOutgoingTextSent(long msgId) {
        // Sets type 2 and status 16; the guard leaves failed (64) and displayed (0) messages as
        // they are.
        Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues cv = new ContentValues(2);
        cv.put("type", Integer.valueOf(2));
        cv.put("status", Integer.valueOf(16));
        int cnt = resolver.update(messageUri, cv, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsSent() msgId:" + msgId + ",count:" + cnt);
        return (cnt > 0);
    }

    /**
     * Update a text message status to undelivered.
     *
     * @param msgId
     * @return whether a row was updated
     */
    public static boolean markOutgoingTextUndelivered(long msgId) {
        // Sets type 2 and status 9 under the same guard as markOutgoingTextSent.
        Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues cv = new ContentValues();
        cv.put("type", Integer.valueOf(2));
        cv.put("status", Integer.valueOf(9));
        int cnt = resolver.update(messageUri, cv, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsUndelivered() msgId:" + msgId + ",count:" + cnt);
        return (cnt > 0);
    }

    /**
     * Update a text message status to imdn refused.
     *
     * @param msgId
     * @return whether a row was updated
     */
    public static boolean markSmsExtImdnRefused(long msgId) {
        // Writes status 2 to every extension row with this msg_id; the value is stored as the text
        // "2".
        ContentValues cv = new ContentValues(1);
        cv.put("status", String.valueOf(2));
        int cnt = resolver.update(SmsExtTable.contentUri, cv, "msg_id=?", new String[] {
                String.valueOf(msgId)
        });
        logger.debug("markSmsExtImdnStatusAsRefused count = " + cnt);
        return (cnt > 0);
    }

    /**
     * Builds a ChatGroupInfo in memory. The alias is normalized, announcement fills both remark
     * and announcement, and the other values go straight to their setters in the order given.
     */
    public static ChatGroupInfo createGroupInfo(String alias, long thread_id, long SCgroupId,
            String avatarPath, String creatorUri, long lastTime, String name,
            String announcement, int type, int mstatus, int mute, int pin, String subject,
            String extra, String tag) {
        ChatGroupInfo chatGroupMessage = new ChatGroupInfo();
        chatGroupMessage.setAlias(normalizeAddress(alias));
        chatGroupMessage.setThreadId(thread_id);
        chatGroupMessage.setScGroupId(SCgroupId);
        chatGroupMessage.setAvatarPath(avatarPath);
        chatGroupMessage.setCreatorUri(creatorUri);
        chatGroupMessage.setLastTime(lastTime);
        chatGroupMessage.setName(name);
        chatGroupMessage.setRemark(announcement);
        chatGroupMessage.setAnnouncement(announcement);
        chatGroupMessage.setType(type);
        chatGroupMessage.setStatus(mstatus);
        chatGroupMessage.setMute(mute);
        chatGroupMessage.setPinned(pin);
        chatGroupMessage.setSubject(subject);
        chatGroupMessage.setExtra(extra);
        chatGroupMessage.setTag(tag);
        return chatGroupMessage;
    }

    /**
     * Builds a ChatMemberEntry in memory; name becomes the nickname, and the thread id, URI, role,
     * status and manage type go to the matching setters.
     */
    public static ChatMemberEntry createGroupMember(long threadId, long scGroupId, String name,
            String rcsUri, int role, int status, int groupManageType) {
        ChatMemberEntry chatGroupMemberEntry = new ChatMemberEntry();
        chatGroupMemberEntry.setThreadId(threadId);
        chatGroupMemberEntry.setRcsUri(rcsUri);
        chatGroupMemberEntry.setRole(role);
        chatGroupMemberEntry.setStatus(status);
        chatGroupMemberEntry.setNickname(name);
        chatGroupMemberEntry.setGroupManageType(groupManageType);
        return chatGroupMemberEntry;
    }

    /**
     * Turns one file-transfer row into a FileMessage2 subclass. file_type selects the class
     * through mapServiceKind: 5 image, 6 resendable, 7 video, 8 vCard, and anything else a generic
     * file of kind 4. Every required column is read with getColumnIndexOrThrow, so a missing one
     * throws to the caller. Several columns feed differently named setters, listed further down.
     */
    public static Message2 fileMessageFromCursor(Cursor cursor) {
        int contentType2 = mapServiceKind(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
        long msgId = cursor.getLong(cursor.getColumnIndexOrThrow("msg_id"));
        long type = cursor.getLong(cursor.getColumnIndexOrThrow("type"));
        int transferState = cursor.getInt(cursor.getColumnIndexOrThrow("transfer_status"));
        int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("file_size"));
        int progress = cursor.getInt(cursor.getColumnIndexOrThrow("transfer_progress"));
        String globalDate = cursor.getString(cursor.getColumnIndexOrThrow("global_date"));
        String globalMsgId = cursor.getString(cursor.getColumnIndexOrThrow("global_msg_id"));
        int chatType =  cursor.getInt(cursor.getColumnIndexOrThrow("chat_type"));
        String giftUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("compress_path"));
        int fileDuration = cursor.getInt(cursor.getColumnIndexOrThrow("file_duration"));
        // Type 1 gives false and every other type gives true; this flag fills the subclasses'
        // second constructor argument and the seen argument of mapDisplayStatus.
        boolean isIncomeMsg = type == 1 ? false: true;
        long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
        // E.g. transfer state 3 gives 16 for a type 2 row and 4 for a type 1 row; state 0 gives 32
        // or 2 the same way.
        int status2 = mapDisplayStatus(transferState, isIncomeMsg);
        String originName = cursor.getString(cursor.getColumnIndexOrThrow("peer_name"));
        String originUri = cursor.getString(cursor.getColumnIndexOrThrow("peer_uri"));
        PeerInfo peer = new PeerInfo(originUri);
        peer.setName(originName);
        String fileId = cursor.getString(cursor.getColumnIndexOrThrow("file_id"));
        int iserviceKind = cursor.getInt(cursor.getColumnIndexOrThrow("service_kind"));
        String fileBrandedUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_download_url"));
        // A non-null contact URI from ChatManager replaces the raw peer_uri; otherwise peer_uri is
        // kept.
        String originNumberTemp = ChatManager.getContactUri(originUri);
        if (originNumberTemp == null) {
            peer.setUri(originUri);
        } else {
            peer.setUri(originNumberTemp);
        }
        String contributionId = cursor.getString(cursor.getColumnIndexOrThrow("contribution_id"));
        String replyToContributionId = cursor.getString(cursor.getColumnIndexOrThrow("reply_to_contribution_id"));
        String replyTo = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
        FileMessage2 message2 = null;
        switch (contentType2) {
            case 5:
                message2 = new ImageMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        giftUrl, chatType);
                break;
            case 6:
                message2 = new ResendableMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate, chatType);
                break;
            case 7:
                message2 = new VideoMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        giftUrl, chatType);
                break;
            case 8:
                message2 = new VCardMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate, chatType);
                // vCard rows keep their JSON in file_path, which is read with getColumnIndex
                // rather than the throwing variant.
                String jsonStr = cursor.getString(cursor.getColumnIndex("file_path"));
                ((VCardMessage)message2).setVcardJson(jsonStr);
                break;
            default:
                logger.debug("fillFileMessageListByCursor in case : " + contentType2);
                // The feature flag decides whether the file id is passed to the constructor.
                if (ImConfig.getInstance().isImFeatureEnabled()) {
                message2 = new FileMessage2(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        4, chatType, fileId);
                } else {
                 message2 = new FileMessage2(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        4, chatType);
                }

                break;
        }
        // Setter pairing: thread_id goes to the send time, file_name to the file path,
        // file_duration to the subtype, compress_path to the thumb path and transfer_progress to
        // the duration; the mapped status feeds both status and delivery status.
        message2.setSendTime(threadId);
        message2.setFilePath(giftUrl);
        message2.setSubType(fileDuration);
        message2.setThumbPath(filePath);
        message2.setFileSize(fileSize);
        message2.setDuration(progress);
        message2.setStatus(status2);
        message2.setDeliveryStatus(status2);
        message2.setContentType(iserviceKind);
        message2.setSenderName(contributionId);
        message2.setSenderNumber(replyToContributionId);
        message2.setSenderAddress(replyTo);
        message2.setSourceUrl(fileBrandedUrl);
        return message2;
    }

    /**
     * Selects group-message rows of one thread that are neither type 3 nor 30 and that either have
     * file_mode 0, 1, 3 or 2 or have status 6, then adds the id paging clause. Arguments bind in
     * order: thread id, 3, 30, the four file modes, then 6.
     */
    public static Cursor queryThreadMessages(long threadId, long startMsgId, int size, boolean asc) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("thread_id")
                .append("= ? ")
                .append(" AND ")
                .append("type")
                .append(" not in(?,?)")
                .append(" AND ")
                .append("(")
                .append("file_mode")
                .append(" in(?,?,?,?) OR ")
                .append("status")
                .append(" = ?)");

        StringBuilder selectionArgsBuilder = new StringBuilder().append(threadId);
        String[] selectionArgs = new String[]{selectionArgsBuilder + "",
                "3",
                "30",
                "0",
                "1",
                "3",
                "2",
                "6"
        };
        String sortClause = buildIdQuerySuffix(selectionBuilder, startMsgId, size, asc);
        return resolver.query(GroupMessageDao.chatGroupMessageUri, GroupMessageDao.allColumns,
                selectionBuilder.toString(), selectionArgs, sortClause);
    }


    /**
     * Sets only status on the SMS row, with no guard on the current value; true when the row
     * exists.
     */
    public static boolean markTextMessageStatus(long msgId, int status) {
        Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues cv = new ContentValues(1);
        cv.put("status", Integer.valueOf(status));
        int cnt = resolver.update(messageUri, cv, null, null);
        logger.debug("markTextMessageStatus msgId = " + msgId + " status = " + status + " count = " + cnt);
        return (cnt > 0);
    }

    /**
     * Builds a FileTransferEntry in memory, mostly one setter per argument; mediaPath becomes the
     * preview path and fileUrl the description.
     */
    public static FileTransferEntry createTextMessage(long msgId, long threadId, int direction, String fileName,
                                                       String mimeType, String thumbnailPath, long fileSize,
                                                       String mediaPath, int errorCode, long transferId, int state,
                                                       String sender, String recipient, String remotePath,
                                                       String localPath, String fileUrl, int transferStatus,
                                                       String downloadUrl, long validity, int transferTypeCode,
                                                       String caption, String remark, String sourcePath,
                                                       String destinationPath, boolean paused, String tempPath,
                                                       int retryCount) {
        FileTransferEntry foldEntry = new FileTransferEntry();
        foldEntry.setRecipient(recipient);
        foldEntry.setMessageId(msgId);
        foldEntry.setThreadId(threadId);
        foldEntry.setDirection(direction);
        foldEntry.setFileName(fileName);
        foldEntry.setMimeType(mimeType);
        foldEntry.setThumbnailPath(thumbnailPath);
        foldEntry.setFileSize(fileSize);
        foldEntry.setPreviewPath(mediaPath);
        foldEntry.setErrorCode(errorCode);
        foldEntry.setTransferId(transferId);
        foldEntry.setState(state);
        foldEntry.setSender(sender);
        foldEntry.setRemotePath(remotePath);
        foldEntry.setDescription(fileUrl);
        foldEntry.setLocalPath(localPath);
        foldEntry.setTransferStatus(transferStatus);
        foldEntry.setDownloadUrl(downloadUrl);
        foldEntry.setValidity(validity);
        foldEntry.setTransferTypeCode(transferTypeCode);
        foldEntry.setCaption(caption);
        foldEntry.setRemark(remark);
        foldEntry.setSourcePath(sourcePath);
        foldEntry.setDestinationPath(destinationPath);
        foldEntry.setPaused(paused);
        foldEntry.setTempPath(tempPath);
        foldEntry.setRetryCount(retryCount);
        return foldEntry;
    }


    /**
     * Queries the address stored for a message id.
     *
     * @param msgId
     * @return address
     */
    public static String queryAddress(long msgId) {
        // Reads address from the extension table; "" when the row is missing or on error.
        // readSmsList calls it once per row.
        String address = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor.getString(cursor.getColumnIndex("address"));
            }
        } catch (Exception e) {
            logger.error("queryAddress", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * Add a incoming text group message.
     *
     * @param threadId the thread id
     * @param address the address
     * @param globalDate the global date
     * @param globalMsgId the global message id
     * @param timestamp the timestamp
     * @param isRead the is read
     * @param body the body
     * @param contributionId the contribution id
     * @param iServiceKind the service kind
     * @return the msg id
     */
    public long addIncomingTextGroupMessage(long threadId, String address,
                                             String globalDate, String globalMsgId, long timestamp, boolean isRead,
                                             String body, String contributionId, int iServiceKind) {
        // Inserts an incoming group text (type 1, status 2) and returns its row id, or -1 if the
        // insert fails. With the IM backup flag on, it also mirrors the message into the temporary
        // tables. On that path the return is 1 when the group is unknown or its temporary thread
        // can't be created, and 0 when the member list is null or holds a null member, instead of
        // the message id.
        Uri insertUri = GroupMessageDao.insertGroupMessage(resolver, threadId, 1, address, timestamp,
                (isRead ? 1 : 0), 2, globalDate, globalMsgId, 0, "", body, 0, null, null, null
                ,contributionId,iServiceKind);
        if (insertUri == null) {
            return -1;
        }
        long msgId = Long.parseLong(insertUri.getLastPathSegment());
        logger.debug("addIncomingTextGroupMessage text = ******, threadId = "
                + threadId + ", msgId = " + msgId + ", address = " + address
                + ", globalMsgId = "+ globalMsgId  + ", iServiceKind = "+ iServiceKind);
        // Backup mirror: rebuild the group info with this user's address as alias and the stored
        // extra as the lookup key, find or create its temporary thread, then store a copy of the
        // message.
        if (true == SciIm.getIMBackUpFlag()) {
            ChatGroupInfo chatGroup =
                    getInstance().getChatGroupInfo(threadId);
            if (chatGroup != null) {
                ChatGroupInfo group = createGroupInfo(getMyAddress(), 0, 0, chatGroup.getExtra(),
                        chatGroup.getCreatorUri(), timestamp, chatGroup.getName(),
                        chatGroup.getAnnouncement(), chatGroup.getType(), chatGroup.getStatus(),
                        chatGroup.getMute(), chatGroup.getPinned(), chatGroup.getSubject(),
                        chatGroup.getExtra(), null);
                long threadId2 = getOrCreateGroupChatThreadId(group);
                String tag = TAG;
                SciLog.d(tag,"Receive backup message report group threadId:"+threadId2);
                if (threadId2 > 0) {
                    // The same value is passed as both the record id and the new thread id.
                    resetImbGroupThreadId(threadId2,threadId2);
                    // newMessageEntry is positional: the temporary thread id fills the message id
                    // slot, address the content, globalDate the local path, globalMsgId the sender
                    // name and body the display name, with thumbnail 0 so no file prefix is added.
                    ShareRecord msg = newMessageEntry(2, threadId2, 1, address,
                            timestamp, false, 4, globalDate, globalMsgId, 0, null,
                            body, 0, chatGroup.getExtra(), null, null, null,iServiceKind);
                    SciLog.d(tag,"backup message msgId:"+addTmpGroupChatMessage(msg));
                }else{
                    return 1;
                }

                List<ChatMemberEntry> list =
                        getInstance().getGroupMessages(
                                threadId, -1);
                if (list == null) {
                    SciLog.d(tag,"addIncomingTextGroupMessage to get members");
                    return 0;
                }

                Iterator<ChatMemberEntry> it = list.iterator();
                if (it == null) {
                    return 0;
                }
                // Members are copied only while the temporary thread has none, and
                // addTmpChatMember skips any member already present.
                if (!chatMemberIsExistInTmpTable(threadId2)){
                    while (it.hasNext()) {
                        ChatMemberEntry member = it.next();
                        // A null member stops the copy and returns 0, keeping the members added so
                        // far.
                        if (member == null) {
                            return 0;
                        }
                        addTmpChatMember(createGroupMember(threadId2,0,null,member.getRcsUri(),0,0,0));
                    }
                }

            }else{
                return 1;
            }
        }
        return msgId;
    }

    /**
     * Group info for this address, limited to group types 1, 2, 7 and 3.
     */
    public HashMap<String, ChatGroupInfo> getAddressMap(String address) {
        return ChatGroupStore.getAllGroupInfo(address,new int[]{1,2,7,3});

    }
    /**
     * Add a text message.
     *
     * @param threadId the thread id
     * @param address the address
     * @param body the body
     * @param isRead the is read
     * @return the msg id
     */
    public long addTextMessage(long threadId, String address, String globalDate, String isFcs,
                               String recordId, String serviceCenter, String body, String subject, String extra,
                               boolean isRead, int messageType, String slotId) {
        // 255 tells buildSmsContentValues not to write enriched_calling_type.
        return insertTextMessage(threadId, address, globalDate, isFcs, recordId, serviceCenter, body,
                subject, extra, isRead, messageType, slotId, 255);
    }

    public long getMaxThreadId() {
        long threadIdFromSDK = ChatGroupStore.getMaxThreadId(resolver);
        LogApi.d(TAG, "getMaxThreadId threadIdFromSDK = " + threadIdFromSDK);
        return threadIdFromSDK;
    }

    // UPDATE
    public boolean updateFileBrandedUrl2(long recordId, String fileBrandedUrl) {
        int count = FileTransferDao.updateBrandedUrl(resolver, recordId, fileBrandedUrl);
        logger.debug("updateFileBrandedUrl()"
                + " recordId:" + recordId + ","
                + "fileBrandedUrl:" + fileBrandedUrl + ","
                + "count:" + count
        );
        return (count > 0);
    }

    public long insertTextMessage(long threadId, String address, String globalDate, String isFcs,
                                  String recordId, String serviceCenter, String body, String subject, String extra,
                                  boolean isRead, int messageType, String slotId, int serviceKind) {
        // Positional hand-off to addMessageEntryToUri: globalDate lands in its body slot,
        // serviceCenter in smsType, isFcs in extContent, recordId in displayName, body in contId,
        // subject in replyToContId, extra in replyTo, isRead in needDisplay, messageType in
        // serviceKind, slotId in extraInfo and serviceKind in enrichCallType. isSend and isRead
        // are false and msgId is -1, so a new inbox row is inserted and stored as unread.
        return addMessageEntryToUri(threadId, address, globalDate, serviceCenter, isFcs, recordId, false,
                false, null, body, subject, extra, isRead, -1L, messageType, slotId, serviceKind);
    }

    /**
     * Highest thread_id in the group table plus one, e.g. 41 gives 42; -1 when the table is empty.
     * Only SQLiteException is caught.
     */
    public long getMaxThreadIdFromSms2() {
        long maxThreadId = -1;
        Cursor cr = null;
        try {
            cr = resolver.query(ChatGroupStore.CONTENT_URI, null, null, null, "thread_id DESC");
            if (cr != null && cr.getCount() >= 1) {
                cr.moveToFirst();
                maxThreadId = cr.getLong(cr.getColumnIndexOrThrow("thread_id")) + 1;
            }
        } catch (SQLiteException e) {
            logger.error("getMaxThreadIdFromSms() caught SQLiteException");
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        LogApi.d(TAG, "getMaxThreadIdFromSms threadIdFromSms = " + maxThreadId);
        return maxThreadId;
    }

    // UPDATE
    public boolean updateTransferStatus2(long recordId, String fileDownloadUrl) {
        // Writes the record's download URL; true when a row changed.
        int count = FileTransferDao.updateFileDownloadUrl(resolver, recordId, fileDownloadUrl);
        logger.debug("updateTransferStatus()"
                + " recordId:" + recordId + ","
                + "fileDownloadUrl:" + fileDownloadUrl + ","
                + "count:" + count
        );
        return (count > 0);
    }

    /**
     * Inserts through ChatMemberTable with content and contentType in its fourth and sixth slots
     * and returns the new row id, or -1 when the insert yields null.
     */
    public long addFileRecord(long threadId, String content, int contentType) {
        Uri result = ChatMemberTable.insertChatMember(resolver, threadId, 0L, null, content, 1, contentType, 0);
        long groupMessageUri = -1;
        if (result == null) {
            groupMessageUri = -1;
        } else {
            groupMessageUri = Long.parseLong(result.getLastPathSegment());
        }
        return groupMessageUri;
    }

    /**
     * Loads one message by _id: chat type 1 reads the SMS table through readSmsList, and any other
     * chat type reads the group table. Returns the first element, or null when nothing was read or
     * the query failed.
     */
    public Message2 getMessageByMessageId2(long messageId, int type) {
        logger.debug("getMessageByMessageId()"
                + " msgId = " + messageId + ","
                + "chatType:" + type
        );
        List<Message2> simpleMessageList = new ArrayList<Message2>(2);
        Cursor smsCursor = null;
        try {
            Uri queryUri = null;
            if (1 == type) {
                queryUri = SmsTable.SmsUris.smsUri;
            } else {
                queryUri = GroupMessageDao.chatGroupMessageUri;
            }
            String smsSelection = "_id=" + messageId;
            smsCursor = resolver.query(queryUri, new String[] {
                    "*"
            }, smsSelection, null, null);
            if (1 == type) {
                readSmsList(simpleMessageList, smsCursor, false);
            } else {
                loadMessageList(simpleMessageList, smsCursor);
            }
        } catch (Exception e) {
            logger.error("getMessageByMessageId", e);
        } finally {
            if (smsCursor != null) {
                smsCursor.close();
            }
        }
        if (!simpleMessageList.isEmpty()) {
            return simpleMessageList.get(0);
        }
        return null;
    }

    /**
     * file_id from the extension row; "" when the row is missing or on error.
     */
    public String queryFileId(long msgId) {
        String fileId = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                fileId = cursor.getString(cursor.getColumnIndex("file_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileId;
    }

    /**
     * True when FileTransferDao changed at least one row.
     */
    public boolean updateFileRecord(long contactId, long recordId,
                                    String filePath, int transferState) {
        int count = FileTransferDao.updateMsgIdAndFileContent(resolver, contactId, recordId,
                filePath, transferState);
        return (count > 0);
    }

    /**
     * Stores a type 50 notice through addMessageNow; mapMessageType later turns type 50 into kind
     * 11.
     */
    public long addMemberEnterMessage(long threadId, String memberAddress, boolean isRead) {
        long msgId = addMessageNow(threadId, memberAddress, isRead,
                50, memberAddress + " join this group chat");
        LogApi.d(TAG, "addMemberEnterTextGroupMessage address = " + memberAddress + " threadId = " + threadId + " msgId = "
                + msgId);
        return msgId;
    }

    public boolean updateFileName2(long messageId, String fileName) {
        int count = FileTransferDao.updateFileNameSafely(resolver, messageId, fileName);
        logger.debug("updateFileName()"
                + " recordId:" + messageId + ","
                + "fileName:" + fileName + ","
                + "count:" + count
        );
        return (count > 0);
    }

    /**
     * Type 52 notice (kind 13), whose wording depends on AppContext.isDefaultSmsEnabled(); it is
     * always stored with the read flag set.
     */
    public long addMemberInviteMessage(long threadId, String memberAddress) {
        boolean isIsmsEnable = AppContext.isDefaultSmsEnabled();
        String inviteMsg = " is invited to this group chat";
        if (!isIsmsEnable) {
            inviteMsg = " is waiting to join this group chat";
        }
        long msgId = addMessageNow(threadId, memberAddress, true, 52, memberAddress + inviteMsg);
        LogApi.d(TAG,
                "addMemberInviteTextGroupMessage address = " + memberAddress + " threadId = " + threadId + " msgId = "
                        + msgId);
        return msgId;
    }

    /**
     * First _id of the thread in provider order; -1 for thread ids of 0 or less, for no rows or on
     * errors. addGroupInviteMessage falls back to it when the inserted Uri has no numeric id.
     */
    public final long getMessageIdByThreadId(long threadId){
        if(threadId <= 0) {
            logger.error("getMessageIdByThreadId error, threadId = " + threadId);
            return -1;
        }
        long result =  -1;
        Cursor cursor = null;
        try {
            cursor = resolver.query(SmsTable.SmsUris.smsUri, new String[]{"_id"},
                    "thread_id=?",new String[] {String.valueOf(threadId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            logger.error("getMessageIdByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Passes recordId as the value FileTransferDao.updateFileName writes for the message; true
     * when a row changed.
     */
    public boolean removeFileRecord(long messageId, String recordId) {
        int count = FileTransferDao.updateFileName(resolver, messageId, recordId);
        return (count > 0);
    }

    /**
     * Type 51 notice (kind 12), with isRead stored as the read flag.
     */
    public long addMemberLeaveMessage(long threadId, String memberAddress, boolean isRead) {
        long msgId = addMessageNow(threadId, memberAddress, isRead, 51, memberAddress
                + " left this group chat");
        LogApi.d(TAG, "addMemberLeaveTextGroupMessage address = " + memberAddress + " threadId = " + threadId + " msgId = "
                + msgId);
        return msgId;
    }

    /**
     * Fills a ChatGroupInfo from a group-chat row, with every column required. The pairing is not
     * by name: owner_addr is the alias, my_display_name the notice, chair_man the last message,
     * global_group_id the avatar path, chat_uri the creator URI, subject the remark and
     * server_subject the announcement. is_saved_to_contact is the mute flag, is_disp_in_chat_list
     * the pinned flag, conversation_id the subject, contribution_id the extra and
     * reply_to_contribution_id the tag, and any non-zero is_retrieve sets silent.
     */
    public final void fillGroupInfoFromCursor(Cursor cursor, ChatGroupInfo chatGroup) {

        chatGroup.setRecordId(
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        chatGroup.setThreadId(
                cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
        chatGroup.setScGroupId(
                cursor.getLong(cursor.getColumnIndexOrThrow("sc_group_id")));
        chatGroup.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        chatGroup.setAlias(
                cursor.getString(cursor.getColumnIndexOrThrow("owner_addr")));
        chatGroup.setNotice(
                cursor.getString(cursor.getColumnIndexOrThrow("my_display_name")));
        chatGroup.setLastMessage(
                cursor.getString(cursor.getColumnIndexOrThrow("chair_man")));
        chatGroup.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        chatGroup.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        chatGroup.setAvatarPath(
                cursor.getString(cursor.getColumnIndexOrThrow("global_group_id")));
        chatGroup.setCreatorUri(
                cursor.getString(cursor.getColumnIndexOrThrow("chat_uri")));
        chatGroup.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
        chatGroup.setAnnouncement(cursor.getString(cursor.getColumnIndexOrThrow("server_subject")));

        chatGroup.setMute(
                cursor.getInt(cursor.getColumnIndexOrThrow("is_saved_to_contact")));
        chatGroup.setPinned(
                cursor.getInt(cursor.getColumnIndexOrThrow("is_disp_in_chat_list")));
        chatGroup.setSubject(
                cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
        chatGroup.setExtra(
                cursor.getString(cursor.getColumnIndexOrThrow("contribution_id")));
        chatGroup.setTag(
                cursor.getString(cursor.getColumnIndexOrThrow("reply_to_contribution_id")));
        chatGroup.setSilent((0 != cursor.getInt(cursor.getColumnIndexOrThrow("is_retrieve"))));
    }

    /**
     * Query file status.
     *
     * @param fileId the file id
     * @return the int
     */
    public int queryFileStatus(long fileId) {
        // The argument is matched as a message id in the extension table; -1 when the row is
        // missing or on error.
        int fileStatus = -1;
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, fileId);
            if (cursor != null && cursor.moveToFirst()) {
                fileStatus = cursor.getInt(cursor.getColumnIndex("file_status"));
            }
        } catch (Exception e) {
            logger.error("queryFileStatus", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileStatus;
    }

    /**
     * Only status 2 is written; any other value returns false without touching the database.
     */
    public boolean updateFileTransferState(long recordId, int status, long messageId, long fileId) {
        if (status != 2) {
            return false;
        }
        int count = FileTransferDao.updateTransferStatusAndProgress(resolver, recordId, status,
                messageId, fileId);
        return (count > 0);
    }

    public boolean updateGroupChatMemberStatus(long groupId, int status) {
        int count = ChatMemberTable.updateStatus(resolver, groupId, status);
        logger.debug("updateGroupChatMemberStatus count = " + count + " status = " + status);
        return count > 0;
    }

    /**
     * Counts the rows GroupMessageDao.queryByThreadIdAndBody finds for the thread and the given
     * global id; 0 when the cursor is null or on SQLiteException.
     */
    public int queryGroupMsgCount(long groupId, String global_msg_id) {
        int count = 0;
        Cursor c = null;
        try {
            c = GroupMessageDao.queryByThreadIdAndBody(resolver, groupId, global_msg_id);
            if (c == null) {
                logger.info("queryGroupMsgCount c is null");
                return 0;
            }
            count = c.getCount();
        } catch (SQLiteException e) {
            logger.error("queryGroupMsgCount", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        logger.info("queryGroupMsgCount count = " + count);
        return count;
    }

    public List<ChatGroupInfo> getAllReadyGroups() {
        return ChatGroupStore.getAllReadyGroups(resolver);
    }

    /**
     * Inserts a sent location message of type 108 (kind 3, sent, in mapMessageType). Following the
     * slot order annotated in addMessageAtTime, locationInfo goes to the body, contributionId to
     * service_center and status to status.
     */
    public long addOutgoingLocationGroupMessage(long groupId, String locationInfo, int status, String contributionId) {
        long threadId = groupId;
        Uri uri = GroupMessageDao.insertGroupMessage(resolver, threadId, 108, "", System.currentTimeMillis(), 1, status, locationInfo, contributionId, 0, "", "", 0, null, null, null, null, 0);
        if (uri == null) {
            return -1;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addOutgoingLocationGroupMessage text = ****** msgId = " + msgId);
        return msgId;
    }

    /**
     * Type 53 notice (kind 21); isLeft is stored as the read flag.
     */
    public long addMemberRejectTextGroupMessage(long groupId, String peerUri, boolean isLeft) {
        long msgid = addMessageNow(groupId, peerUri, isLeft, 53, peerUri + " reject to join this group chat");
        LogApi.d(TAG, "addMemberRejectTextGroupMessage address = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    /**
     * Type 54 notice (kind 27); the body is just the peer URI.
     */
    public long addMemberRemoveTextGroupMessage(long groupId, String peerUri, boolean isLeft) {
        long msgid = addMessageNow(groupId, peerUri, isLeft, 54, peerUri);
        LogApi.d(TAG, "addMemberRemoveTextGroupMessage address = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    /**
     * Type 55 notice (kind 28); the body is just the peer URI.
     */
    public long addMemberRemovedTextGroupMessage(long groupId, String peerUri, boolean isLeft) {
        long msgid = addMessageNow(groupId, peerUri, isLeft, 55, peerUri);
        LogApi.d(TAG, "addMemberRemovedTextGroupMessage address = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    /**
     * Type 65 isn't listed in mapMessageType, so it reads back as kind 10; it is stored with the
     * read flag set.
     */
    public long addModifySubjectTextGroupMessage(long groupId, String peerUri, String newSubject) {
        long msgid = addMessageNow(groupId, peerUri, true, 65, newSubject);
        LogApi.d(TAG, "addModifySubjectTextGroupMessage new subject = ****** who change the subject = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    /**
     * sc_group_id of the group row; 0 when the row is missing or on error.
     */
    public long getScGroupIdByThreadId(long sessionId) {
        long scGroupId = 0;
        Cursor c = null;
        try {
            c = ChatGroupStore.queryByThreadId(resolver, sessionId);
            if (c != null && c.moveToFirst()) {
                scGroupId = c.getLong(c.getColumnIndexOrThrow("sc_group_id"));
                LogApi.d(TAG, "getScGroupIdByThreadId scGroupId = " + scGroupId);
            }
        } catch (Exception e) {
            logger.error("getScGroupIdByThreadId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return scGroupId;
    }

    /**
     * server_subject of the group row, null when missing or on error; the subject itself never
     * reaches the log.
     */
    public String getServerSubjectByThreadId(long sessionId) {
        String serverSubject = null;
        LogApi.d(TAG, "getServerSubjectByThreadId entry");
        Cursor c = null;
        try {
            c = ChatGroupStore.queryByThreadId(resolver, sessionId);
            if (c != null && c.moveToFirst()) {
                LogApi.d(TAG, "getServerSubjectByThreadId in c != null");
                serverSubject = c.getString(c.getColumnIndexOrThrow("server_subject"));
                LogApi.d(TAG, "getServerSubjectByThreadId serverSubject = *****");
            }
        } catch (Exception e) {
            logger.error("getServerSubjectByThreadId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return serverSubject;
    }

    public boolean updateMemberRole(long groupId, int role) {
        return ChatMemberTable.updateRole(resolver, groupId, role) > 0;
    }

    /**
     * Draws "Group_" plus a number from 0 to 999999 until isGroupNameExist says the name is free;
     * each attempt costs up to two queries.
     */
    public String generateGroupName() {
        Random random = new SecureRandom();
        while (true) {
            String groupName = "Group_" + random.nextInt(1000000);
            if (!isGroupNameExist(groupName)) {
                return groupName;
            }
        }
    }

    /**
     * Marks pending invites for the group (type 11, status 0, as addGroupInviteMessage stores
     * them) as rejected (status 2) and refreshes their date. With a peer, PHONE_NUMBERS_EQUAL
     * compares addresses as phone numbers rather than as exact text. True when any row changed; a
     * SQLiteException counts as no change.
     */
    public boolean updateGroupInviteStatusRejected(String groupId, String peerUri) {
        logger.debug("updateGroupInviteStatusRejected, globalGroupId = " + groupId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(2));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        int ret = 0;
        try {
            if (TextUtils.isEmpty(peerUri)) {
                logger.debug("updateGroupInviteStatusRejected, address is empty!");
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=?", new String[]{String.valueOf(11), groupId, String.valueOf(0)});
            } else {
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=? AND PHONE_NUMBERS_EQUAL(address, ?)", new String[]{String.valueOf(11), groupId, String.valueOf(0), peerUri});
            }
        } catch (SQLiteException e) {
            logger.error("updateGroupInviteStatusRejected error!", e);
        }
        if (ret == 0) {
            logger.error("updateGroupInviteStatusRejected, update failed, address = " + peerUri);
        }
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same as the rejected case, but it writes status 3.
     */
    public boolean updateGroupInviteStatusExpired(String globalGroupId, String peerNumber) {
        logger.debug("updateGroupInviteStatusExpired, globalGroupId = " + globalGroupId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(3));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        int ret = 0;
        try {
            if (TextUtils.isEmpty(peerNumber)) {
                logger.debug("updateGroupInviteStatusExpired, peerNumber is empty");
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=?", new String[]{String.valueOf(11), globalGroupId, String.valueOf(0)});
            } else {
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=? AND " + "PHONE_NUMBERS_EQUAL(address, ?)", new String[]{String.valueOf(11), globalGroupId, String.valueOf(0), peerNumber});
            }
        } catch (SQLiteException e) {
            logger.error("updateGroupInviteStatusExpired error!", e);
        }
        if (ret == 0) {
            logger.error("updateGroupInviteStatusExpired, update failed, address = " + peerNumber);
        }
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes status 1 to every pending invite of the group, with no address filter.
     */
    public boolean updateGroupInviteStatusJoined(String globalGroupId) {
        logger.debug("updateGroupInviteStatusJoined, globalGroupId = " + globalGroupId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        int ret = 0;
        try {
            ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=?", new String[]{String.valueOf(11), globalGroupId, String.valueOf(0)});
        } catch (SQLiteException e) {
            logger.error("updateGroupInviteStatusJoined error!", e);
        }
        if (ret == 0) {
            logger.debug("updateGroupInviteStatusJoined, update failed");
        }
        if (ret > 0) {
            return true;
        }
        return false;
    }

    public boolean updateGroupManageType(long groupId, int type) {
        return ChatMemberTable.updateGroupManageType(resolver, groupId, type) > 0;
    }

    /**
     * Same loop as generateGroupName with the "Mass_" prefix; both check names against the same
     * group tables.
     */
    public String generateMassName() {
        Random random = new SecureRandom();
        while (true) {
            String groupName = "Mass_" + random.nextInt(1000000);
            if (!isGroupNameExist(groupName)) {
                return groupName;
            }
        }
    }

    /**
     * Following addMessageAtTime's annotated slot order, fileUrl is the body, the locked slot gets
     * 1 and the status slot 0, while the computed value (6 for type 4, else 0) lands in the last,
     * serviceKind slot.
     */
    public long addOutgoingAttachGroupMessage(long groupId, int msgType, String fileUrl) {
        int status = 0;
        if (msgType == 4) {
            status = 6;
        }
        long threadId = groupId;
        Uri uri = GroupMessageDao.insertGroupMessage(resolver, threadId, msgType, "", System.currentTimeMillis(), 1, 0, fileUrl, "", 0, "", "", 1, null, null, null, null, status);
        if (uri == null) {
            return -1;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addOutgoingAttachGroupMessage type = " + msgType + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Inserts a group-chat row owned by getMyAddress() and returns its id; -1 when the insert
     * yields null.
     */
    public long addChatGroupEntry(long threadId, String scGroupId, String oldSubject, long managerId, String serviceKind, String recommGroupFileInfo, String textBurn) {
        Uri uri = ChatGroupStore.insertChatGroup(resolver, getMyAddress(), threadId, 0, null, null, managerId, scGroupId, oldSubject, 2, 0, 0, 1, serviceKind, recommGroupFileInfo, textBurn);
        if (uri == null) {
            return -1;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Outgoing text: isSend true inserts into the outbox and stores the extension row as read, and
     * a null globalId keeps the text in the body column.
     */
    public long addGroupTextMessage(long threadId, String address, String body, String smsType, String contId, String replyToContId, String replyTo, int serviceKind, int enrichCallType) {
        return addMessageEntryToUri(threadId, address, body, smsType, null, null, true, false, null, contId, replyToContId, replyTo, false, -1, serviceKind, null, enrichCallType);
    }

    /**
     * Defaults to true when the row is missing or on error; any stored need_display other than 1
     * gives false.
     */
    public boolean querySingleChatNeedDisplay(long msgId) {
        boolean needDisplay = true;
        Cursor c = null;
        try {
            c = SmsExtTable.queryByMsgId(resolver, msgId);
            if (c != null && c.moveToFirst()) {
                int isNeed = c.getInt(c.getColumnIndex("need_display"));
                if (1 != isNeed) {
                    needDisplay = false;
                }
                logger.info("querySingleChatNeedDispay isNeed = " + isNeed);
            }
        } catch (Exception e) {
            logger.error("querySingleChatNeedDispay", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        logger.info("querySingleChatNeedDispay result = " + needDisplay);
        return needDisplay;
    }

    /**
     * Goes through updateMsgInstanceId, which writes via GroupMessageDao.updateMassGlobalMsgId.
     */
    public boolean saveMsgInstanceId(long msgId, String instanceId) {
        return updateMsgInstanceId(msgId, instanceId);
    }

    public boolean updateFileUploadUrl(long recordId, String uploadUrl) {
        int count = FileTransferDao.updateFileUploadUrl(resolver, recordId, uploadUrl);
        logger.debug("updateFileUpLoadUrl() recordId:" + recordId + ",fileUploadUrl:" + uploadUrl + ",count:" + count);
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * global_id from the extension row; "" when the row is missing or on error.
     */
    public String queryGlobalMsgId(long msgId) {
        String globalId = "";
        Cursor c = null;
        try {
            c = SmsExtTable.queryByMsgId(resolver, msgId);
            if (c != null && c.moveToFirst()) {
                globalId = c.getString(c.getColumnIndex("global_id"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalMsgId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return globalId;
    }

    /**
     * file_status of the first extension row with this file id; -1 when missing or on error.
     */
    public int queryFileStatusByFileId(String fileId) {
        int fileStatus = -1;
        Cursor c = null;
        try {
            c = SmsExtTable.queryByFileId(resolver, fileId);
            if (c != null && c.moveToFirst()) {
                fileStatus = c.getInt(c.getColumnIndex("file_status"));
            }
        } catch (Exception e) {
            logger.error("queryFileStatusByFileId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileStatus;
    }

    /**
     * Every column is required, and the pairing is not by name. file_type is the preview path,
     * file_path the thumbnail, compress_path the MIME type, file_duration the error code,
     * global_msg_id the remote path, global_date the description and global_trans_id the local
     * path. peer_name is the sender, peer_uri the recipient, chat_type the transfer status,
     * contribution_id the caption, reply_to_contribution_id the remark, reply_to the source path,
     * file_hash the destination path, need_display == 1 the paused flag and service_kind the retry
     * count.
     */
    public final void fillFileTransferEntry(Cursor cursor, FileTransferEntry fileTransferEntry) {
        fileTransferEntry.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        fileTransferEntry.setMessageId(cursor.getLong(cursor.getColumnIndexOrThrow("msg_id")));
        fileTransferEntry.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
        fileTransferEntry.setDirection(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        fileTransferEntry.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
        fileTransferEntry.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
        fileTransferEntry.setPreviewPath(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
        fileTransferEntry.setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        fileTransferEntry.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("compress_path")));
        fileTransferEntry.setErrorCode(cursor.getInt(cursor.getColumnIndexOrThrow("file_duration")));
        fileTransferEntry.setTransferId(cursor.getLong(cursor.getColumnIndexOrThrow("transfer_id")));
        fileTransferEntry.setRemotePath(cursor.getString(cursor.getColumnIndexOrThrow("global_msg_id")));
        fileTransferEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("global_date")));
        fileTransferEntry.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("global_trans_id")));
        fileTransferEntry.setState(cursor.getInt(cursor.getColumnIndexOrThrow("transfer_status")));
        fileTransferEntry.setProgress(cursor.getLong(cursor.getColumnIndexOrThrow("transfer_progress")));
        fileTransferEntry.setSender(cursor.getString(cursor.getColumnIndexOrThrow("peer_name")));
        fileTransferEntry.setRecipient(cursor.getString(cursor.getColumnIndexOrThrow("peer_uri")));
        fileTransferEntry.setTransferStatus(cursor.getInt(cursor.getColumnIndexOrThrow("chat_type")));
        fileTransferEntry.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("file_download_url")));
        fileTransferEntry.setValidity(cursor.getLong(cursor.getColumnIndexOrThrow("file_validity")));
        fileTransferEntry.setTransferTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("transfer_type")));
        fileTransferEntry.setCaption(cursor.getString(cursor.getColumnIndexOrThrow("contribution_id")));
        fileTransferEntry.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("reply_to_contribution_id")));
        fileTransferEntry.setSourcePath(cursor.getString(cursor.getColumnIndexOrThrow("reply_to")));
        fileTransferEntry.setDestinationPath(cursor.getString(cursor.getColumnIndexOrThrow("file_hash")));
        fileTransferEntry.setPaused(1 == cursor.getInt(cursor.getColumnIndexOrThrow("need_display")));
        fileTransferEntry.setRetryCount(cursor.getInt(cursor.getColumnIndexOrThrow("service_kind")));
    }

    /**
     * transfer_id of the record; -1 when the record is missing or on error.
     */
    public long queryFileTransferId(long recordId) {
        long fileTransId = -1;
        Cursor c = null;
        try {
            c = FileTransferDao.queryByRecordId(resolver, recordId);
            if (c != null && c.moveToFirst()) {
                fileTransId = c.getLong(c.getColumnIndex("transfer_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileTransferId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileTransId;
    }

    /**
     * _id of the first record with this global transfer id; -1 when missing or on error.
     */
    public long queryFileTransferRecordId(String globalTransId) {
        long recordId = -1;
        Cursor c = null;
        try {
            c = FileTransferDao.queryByGlobalTransId(resolver, globalTransId);
            if (c != null && c.moveToFirst()) {
                recordId = c.getLong(c.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileTransferRecordId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return recordId;
    }

    /**
     * Central single-chat writer. With msgId -1 it inserts a row into the outbox (isSend) or the
     * inbox and stamps the default subscription. Otherwise it rewrites outbox row msgId, using the
     * thread the extension table records for it, and returns -1 if nothing matched. It then writes
     * the extension row; with the IM backup flag on, a received message without a global id is
     * also mirrored into the temporary tables. Returns the message id, or -1 on failure.
     */
    public long addMessageEntryToUri(long threadId, String address, String body, String smsType, String extContent, String displayName, boolean isSend, boolean isRead, String globalId, String contId, String replyToContId, String replyTo, boolean needDisplay, long msgId, int serviceKind, String extraInfo, int enrichCallType) {
        if (-1 == msgId) {
            // insertMessageEntry maps by position: address, body, an empty subject, smsType as
            // service center, now as date, isSend as read flag and globalId as ipText. A non-null
            // globalId therefore moves body into subject and stores globalId as the body.
            Uri uri = insertMessageEntry(resolver, isSend ? SmsTable.SmsUris.OutboxUri.outboxUri : SmsTable.SmsUris.InboxUri.inboxUri, address, body, "", smsType, System.currentTimeMillis(), isSend, threadId, globalId, enrichCallType);
            if (uri == null) {
                return -1;
            }
            msgId = Long.parseLong(uri.getLastPathSegment());
            updateSmsSubId(msgId);
            logger.debug("addMessageEntryToUri threadId:" + threadId + ",smsType:" + smsType + ",isSend:" + isSend + ", msgId:" + msgId + ", contId:" + contId + ",replyToContId:" + replyToContId + ", replyTo:" + replyTo + ",bNeedDisp = " + needDisplay + ",serviceKind = " + serviceKind + ",enrichCallType = " + enrichCallType);
        } else {
            long msgThreadId = getInstance().getGlobalThreadId(msgId);
            // Same positional layout as the insert, with the current time as the date and msgId as
            // the _id matched.
            int count = updateCloudTextMessageEntry(resolver, SmsTable.SmsUris.OutboxUri.outboxUri, address, body, "", smsType, System.currentTimeMillis(), isSend, msgId, msgThreadId, globalId);
            logger.debug("updateCloudTextMessageEntryToUri " + SmsTable.SmsUris.OutboxUri.outboxUri + ", threadId:" + msgThreadId + ",smsType:" + smsType + ",isSend:" + isSend + ", msgId:" + msgId + ", count:" + count);
            if (count == 0) {
                return -1;
            }
        }
        // Sent or already-read messages are stored as read
        int read = (isSend || isRead) ? 1 : 0;
        // read becomes the boolean read flag and read ^ 1 its opposite: 1 passes (true, 0), 0
        // passes (false, 1).
        SmsExtTable.addExtMessage2(resolver, msgId, threadId, read != 0, read ^ 1, extContent, displayName, smsType, address, contId, replyToContId, replyTo, needDisplay, serviceKind, extraInfo);
        // Only received messages without a global id are mirrored; sent ones and those carrying a
        // global id skip the backup.
        if (true == SciIm.getIMBackUpFlag() && TextUtils.isEmpty(globalId) && !isSend) {
            long date = System.currentTimeMillis();
            long backupThreadId = getInstance().getOrCreateThreadId(address);
            // Positional: extContent fills the global id, and globalId fills the file path, which
            // is empty here, so the entry keeps body plain with contact id "rcs.im". replyToContId
            // becomes the remote URI, replyTo the sender, needDisplay the group flag and
            // serviceKind the enrich type.
            ConversationEntry imEntry = createMessageEntry(0, backupThreadId, address, date, 0, 1, body, extContent, contId, false, globalId, replyToContId, replyTo, needDisplay, serviceKind);
            imEntry.setDisplayName(displayName);
            imEntry.setEnrichCallType(enrichCallType);
            long backupMsgId = addTempSingleMessage(imEntry);
            SciLog.d(TAG, "insert backup db:" + backupMsgId + " threadId:" + backupThreadId);
            imEntry.setMsgId(backupMsgId);
            addExtMessageEntry(imEntry);
            // The single-chat thread entry is only ensured when the backup thread already has a
            // conversation id.
            if (!TextUtils.isEmpty(getConversationId(backupThreadId))) {
                ensureSingleChatThread(createTransRecord(backupThreadId, getConversationId(backupThreadId), address, date, null, 0));
            }
        }
        return msgId;
    }

    /**
     * Returns an existing thread for the normalized address when its id is positive; 0 (empty
     * address) and -1 (no match) fall through to SmsTable.ThreadIdHelper with the static context.
     */
    public long getOrCreateThreadId(String address) {
        String recipient = normalizeAddress(address);
        long threadId = getConversationIdByAddress(recipient);
        if (threadId > 0L) {
            logger.debug("getOrCreateThreadId recipient = " + recipient + " threadid = " + threadId);
            return threadId;
        }
        return SmsTable.ThreadIdHelper.getThreadId(context, recipient);
    }

    /**
     * The record id comes from the single-chat lookup, so an ambiguous or missing match passes -1
     * to the update; progress and ids are written as 0. True only when a row changed.
     */
    public boolean updateTransferStatusByGlobalId(String globalMsgId, int status) {
        boolean z;
        long recordId = queryFileRecordIdByGlobalMsgId(globalMsgId, 1);
        int count = FileTransferDao.updateTransferStatusAndProgress(resolver, recordId, status, 0L, 0L);
        if (count > 0) {
            z = true;
        } else {
            return false;
        }
        return z;
    }

    /**
     * Writes the status with progress and ids set to 0; true only when a row changed.
     */
    public boolean updateTransferStatusByRecordId(long recordId, int status) {
        boolean z;
        int count = FileTransferDao.updateTransferStatusAndProgress(resolver, recordId, status, 0L, 0L);
        if (count > 0) {
            z = true;
        } else {
            return false;
        }
        return z;
    }

    /**
     * The first associated URI wins, as its user part, or as the whole URI when that part is
     * empty. Without associated URIs the stored user name is used; when accounts are auto-created,
     * it is first replaced by the value of LoginApi.getMsisdnFromDm(), assigned to the user info
     * object's userName field. Null when there is no current user.
     */
    public String getMyAddress() {
        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if (scUserInfo == null) {
            return null;
        }
        List<String> assoList = LoginApi.getAssoUri();
        String myNumber = "";
        if (!assoList.isEmpty()) {
            String uri = assoList.get(0);
            myNumber = SciCfg.getUriUserPartNative(uri);
            if (TextUtils.isEmpty(myNumber)) {
                myNumber = uri;
            }
            logger.debug("getMyAddress assouri = " + uri + ", uri = " + myNumber);
            return myNumber;
        }
        if (SysApi.isAutoCreateAccount()) {
            scUserInfo.userName = LoginApi.getMsisdnFromDm();
        }
        logger.debug("getMyAddress scUserInfo.UserName = " + scUserInfo.userName);
        return scUserInfo.userName;
    }

    /**
     * 新增或更新待发送的群聊文本消息
     *
     * @param msgId 为-1时新增消息,否则更新该消息
     * @return 消息的MsgId,失败返回-1
     */
    public long addOutgoingTextGroupMessage(long threadId, String body, String strGlobalMsgId, int status,
            long msgId, int serviceKind) {
        // Inserts when msgId is -1 (type 4, which mapMessageType reads as a sent text), otherwise
        // updates that message. The update takes its thread from the stored message and uses
        // threadId only in the log. Returns the message id, or -1 when the insert yields null or
        // the update changes nothing.
        if (-1L == msgId) {
            Uri uri = GroupMessageDao.insertGroupMessage(resolver, threadId, 4, "", System.currentTimeMillis(), 1,
                    status, body, strGlobalMsgId, 0, "", "", 0, null, null, null, null, serviceKind);
            if (uri == null) {
                return -1L;
            }
            msgId = Long.parseLong(uri.getLastPathSegment());
        } else {
            long threadId2 = GroupMessageDao.getThreadIdByMsgId(context, msgId);
            logger.debug("updateOutgoingTextGroupMessage threadId = " + threadId + " msgId = " + msgId);
            int count = GroupMessageDao.updateCloudGroupMessage(resolver, threadId2, 4, "", System.currentTimeMillis(), 1,
                    status, body, strGlobalMsgId, 0, "", "", 0, null, null, null, null, msgId, serviceKind);
            if (count == 0) {
                return -1L;
            }
            logger.debug("updateOutgoingTextGroupMessage msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId
                    + " count = " + count + " serviceKind=" + serviceKind);
        }
        logger.debug("addOutgoingTextGroupMessage msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId
                + " serviceKind=" + serviceKind + " date = " + System.currentTimeMillis());
        return msgId;
    }

    /**
     * 根据组名判断该组名是否已经存在
     * 
     * @param groupName
     *            需要判断的组名
     * @return 如果存在则返回true,否则返回false
     */
    public boolean isGroupNameExist(String groupName) {
        // Checks two sources: ChatGroupStore.queryByName, then a plain name=? query on the group
        // URI. Either hit gives true; a null second cursor or any exception gives false.
        boolean bRet = false;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByName(resolver, groupName);

            if (cursor != null && cursor.moveToFirst()) {
                bRet = true;
            } else {
                // The first cursor is closed here because the variable is reused for the second
                // query, and the finally only closes the last one.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = resolver
                        .query(ChatGroupStore.CONTENT_URI, null,
                                "name=?",
                                new String[] { groupName }, null);
                if (cursor == null) {
                    return bRet;
                }
                if (cursor.moveToFirst()) {
                    bRet = true;
                }
            }
        } catch (Exception e) {
            logger.error("isGroupNameExist", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bRet;
    }

    /**
     * 更新群消息的cc成员
     * 
     * @param threadId
     *            需要更新的消息记录id
     * @param cc
     *            cc成员列表,以逗号拼接后存储
     * @return 更新成功返回true,否则返回false
     */
    public boolean updateGroupCcMembers(long threadId, String[] cc) {
        // Joins the members with commas, so {"a","b","c"} gives "a,b,c", and stores them through
        // GroupMessageDao.updateMentionList; the threadId argument is logged as a message id. Null
        // or empty arrays return false without a write.
        boolean bRet = false;
        StringBuffer mentionList = new StringBuffer();
        if ((cc == null) || (cc.length == 0)) {
            logger.debug("updateGroupMessageCCMembers  members is null or length is 0");
            return bRet;
        }
        for (int i = 0; i < (cc.length - 1); i++) {
            mentionList.append(cc[i]).append(",");
        }
        if (cc.length > 0) {
            mentionList.append(cc[cc.length - 1]);
        }
        int count = GroupMessageDao.updateMentionList(
                resolver, threadId, mentionList.toString());
                
        logger.debug("updateGroupMessageCCMembers "
                        + " msgId = " + threadId + " count = " + count);
        bRet = count > 0;
        return bRet;
    }

    /**
     * 增加一条群聊消息到数据库
     */
    public long addGroupMessage(long threadId, String conversationId, String bodyText, String owner,
            String subject, String initiatorMsisdn, String recipientAlias, String recipientMsisdn, long date,
            int status, int serviceKind) {
        // Positional hand-off to addMessageEntryToUri: conversationId is the address, subject the
        // smsType, owner the extContent, the three MSISDN and alias strings the contribution
        // fields, status the serviceKind and serviceKind the enrich type. date lands in the msgId
        // slot, so -1 inserts an outbox row and any other value rewrites the row with that id.
        return addMessageEntryToUri(threadId, conversationId, bodyText, subject,
                owner, null, true, false,
                null, initiatorMsisdn,
                recipientAlias, recipientMsisdn, false, date, status, null, serviceKind);
    }

    /**
     * 更新指定群的主题
     * 
     * @param groupId
     *            要更新的群组ID
     * @param subject
     *            群主题
     * @return 更新成功返回true,否则返回false
     */
    public boolean updateGroupSubject(long groupId, String subject) {
        // The subject is masked in the log; true when a row changed.
        int count = ChatGroupStore.updateSubject(resolver,
                groupId, subject);
        logger.error("updateGroupSubject threadId = " + groupId
                        + " subject = ******");
        return count > 0;
    }

    public long addMessageNow(long threadId, String to, boolean isIncoming,
            int status, String body) {
        // Same as addMessageAtTime, using the current time.
        return addMessageAtTime(threadId, to, isIncoming, status, body,
                System.currentTimeMillis());
    }

    /**
     * 获取chair man
     */
    public String getChairManByThreadId(long threadId) {
        // chair_man of the group row; null when the row is missing or on error.
        Cursor cursor = null;
        String mChairManUri = null;
        LogApi.d(TAG, "getChairManByThreadId entry");
        try {
            cursor = ChatGroupStore.queryByThreadId(resolver,
                    threadId);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow("chair_man");
                mChairManUri = cursor.getString(index);
                LogApi.d(TAG, "getChairManByThreadId chairMan = " + mChairManUri);
            }
        } catch (Exception e) {
            logger.error("getChairManByThreadId",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mChairManUri;
    }

    /**
     * 更新server的群主题
     */
    public boolean updateServerGroupSubject(long groupId, String subject) {
        int count = ChatGroupStore.updateServerSubject(
                resolver, groupId, subject);

        logger.debug("updateServerGroupSubject threadId = " + groupId
                        + " subject = ******"
                        );

        return count > 0;
    }

    public long addMessageAtTime(long threadId, String to,
            boolean isIncoming, int status, String body, long serverDate) {
        // The status argument becomes the row's type, which is how the notice codes (30, 50-66)
        // reach mapMessageType; the status column itself is always -1 and isIncoming becomes the
        // read flag. Returns the new id or -1.
        Uri uri = GroupMessageDao.insertGroupMessage(
                resolver,
                threadId,          // threadID
                status,            // type
                to,                // address
                serverDate,        // serverDate
                isIncoming ? 1 : 0,// isRead
                -1,                // status
                body,              // bodyText
                "",                // service_center
                0,                 // read_count
                "",                // sender
                "",                // owner
                0,                 // locked
                null,              // chatUri
                null,              // text
                null,              // recipients
                null,              // subject
                0);                // serviceKind


        if(uri == null)
        {
            return -1L;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Conversation id stored for the single-chat thread, as SingleChatTable returns it.
     */
    public String getConversationId(long threadId) {
        return SingleChatTable.getConversationIdByThreadId(resolver, threadId);
    }

    public boolean updateSingleChatConversationId(long singleChatId,
            String conversationId) {
        // Returns true when SingleChatTable changed at least one row.
        int count = SingleChatTable.updateConversationId(resolver,
                singleChatId, conversationId);
        LogApi.d(TAG, "updateSingleChatConversationId threadId = " + singleChatId
                        + " conversationId = " + conversationId);
        return count > 0;
    }

    /**
     * Inserts the single-chat row and returns its id; -1 when the insert yields null.
     */
    public long addSingleChatConversation(long singleChatId,
            String conversationId, String myAddress, String who, long date,
            int type, String participant, String mNickName) {
        Uri uri = SingleChatTable.insertSingleChat(
                resolver, singleChatId, conversationId, myAddress, date, who, type, participant, mNickName);

        if(uri == null) {
            logger.error("addSingleChatConversation failed");
            return -1L;
        }
        long entryId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addSingleChatConversation threadId ="
                        + singleChatId + " conversationId = " + conversationId
                        + " entryId = " + entryId);
        return entryId;
    }

    /**
     * 根据组名查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByGroupName(String groupName) {
        // First group matching the name, filled by fillGroupInfoFromCursor; null when none matches
        // or on error.
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByName(resolver, groupName);
            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryByGroupName", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 根据组名获取组信息
     * 
     * @param groupName
     *            查询的组名
     */
    public HashMap<String, ChatGroupInfo> getGroupEntriesByName(
            String groupName) {
        // Group info for this name, limited to group type 7.
        return ChatGroupStore.getAllGroupInfo(groupName,
                new int[] { 7 });
    }

    /**
     * 更新群成员的昵称
     * 
     * @param groupId
     *            群组ID
     * @param address
     *            群成员地址
     * @param nickName
     *            新昵称
     * @return 昵称发生变化的成员列表,未变化时返回null
     */
    public List<PeerInfo> updateSingleGroupMemberNickName(long groupId, String address, String nickName) {

        // Updates one member's nickname and reports the change, keying the member by the only-URI
        // form of address. Returns null when the member is unknown, or when the converted nickname
        // is empty or equals the stored one. Otherwise the new name is written by the member's
        // record id, and a one-element list with the new name and the address is returned.
        HashMap<String, ChatMemberEntry> memberHash = getInstance().getGroupMemberMap(groupId);
        List<PeerInfo> memberDispNameChangeArray = new ArrayList<PeerInfo>();
        String onlyUri = SysApi.PhoneUtils.getOnlyUri(address);
        if (!memberHash.containsKey(onlyUri)) {
            logger.debug("updateSingleGroupMemberNickName memberHash is not contain key = " + onlyUri + ".");
            return null;
        }
        ChatMemberEntry member = memberHash.remove(onlyUri);
        if (member == null) {
            logger.debug("updateSingleGroupMemberNickName member is null with key = " + onlyUri + ".");
            return null;
        }
        // The nickname is converted before the empty and equality checks, so both compare the
        // converted value.
        nickName = PhoneNumberConverter.convert(nickName);
        if(TextUtils.isEmpty(nickName)){
            return null;
        }
        if (TextUtils.equals(nickName, member.getNickname())) {
            return null;
        }
        logger.debug("updateSingleGroupMemberNickName nickName = " + nickName + " oldDispName = " + member.getNickname() +" address = " + address );
        PeerInfo dispNameChangeEntry = new PeerInfo(nickName, address);
        memberDispNameChangeArray.add(dispNameChangeEntry);
        getInstance().updateChatMemberDisplayName(member.getRecordId(),nickName);
        return memberDispNameChangeArray;
    }

    /**
     * 添加群主题更新消息
     * 
     * @param groupId
     *            要更新的群组ID
     * @param whohasmodified
     *            修改的人
     * @param subject
     *            群主题
     * @return 更新成功返回提示消息的id,否则返回-1
     */
    public long addSubjectChangeTextGroupMessage(long groupId,
            String whohasmodified, String subject) {
        long msgId;
        // Type 64 reads back as kind 24 in mapMessageType.
        msgId = addMessageNow(groupId, whohasmodified, true,
                64, subject);

        LogApi.d(TAG, "addSubjectChangeTextGroupMessage new subject = ****** "
                + "who change the subject = " + whohasmodified + " threadId = " + groupId
                + " msgId = " + msgId);

        return msgId;
    }

    /**
     * 根据threadId查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByThreadId(long threadId) {
        // Group row for the thread; null when the row is missing or on error.
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByThreadId(resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * thread_id that the extension table records for the message; -1 when missing or on error.
     * addMessageEntryToUri uses it when it updates existing rows.
     */
    public long getGlobalThreadId(long msgId) {
        long storedThreadId = -1L;
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver,
                    msgId);
            if (cursor != null && cursor.moveToFirst()) {
                storedThreadId = cursor.getLong(cursor
                        .getColumnIndex("thread_id"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return storedThreadId;
    }

    /**
     * 更新短信的body内容
     * 
     * @param rowId
     *            需要更新短信的id
     * @param messageBody
     *            短信内容
     * @return 更新的记录数
     */
    public int updateSmsBody(long rowId, String messageBody) {

        // When getTextSummary finds a placeholder and has a summary, body gets the summary and the
        // full text moves to subject; otherwise the text goes to body as is. While the summaries
        // are still null, the second case always applies. Returns the rows changed.
        int count = -1;
        String smsBody = getTextSummary(messageBody);
        ContentValues values = new ContentValues(1);
        if (smsBody == null) {
            values.put("body", messageBody);
        } else {
            values.put("body", smsBody);
            values.put("subject", messageBody);
        }
        count = resolver.update(SmsTable.SmsUris.smsUri, values,
                "_id=?", new String[] { String.valueOf(rowId) });
        logger.debug("updateSmsBody count = " + count);
        return count;
    }

    /**
     * 根据组的全局id查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByGlobalGroupId(
            String globalGroupId) {
        // Matches the chat URI and the current owner address; null when missing or on error.
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByChatUriAndOwner(resolver,
                    globalGroupId, getMyAddress());

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 更新短信发生的时间
     * 
     * @param rowId
     *            需要更新短信的id
     * @param time
     *            需要更新的时间
     * @return 更新的记录数
     */
    public int updateSmsDate(long rowId, long time) {
        // Sets only the date of the row; returns the rows changed.
        int count = -1;
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri,
                String.valueOf(rowId));
        ContentValues values = new ContentValues(1);
        values.put("date", time);
        count = resolver.update(uri, values, null, null);
        logger.debug("updateSmsDate count = " + count);
        return count;
    }

    /**
     * Matches the conversation id and the current owner address; null when missing or on error.
     */
    public ChatGroupInfo getChatGroupEntryByConversationId(String conversationId) {
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByConversationAndOwner(resolver,
                    conversationId, getMyAddress());

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getChatGroupEntryConversationId info = " + ret);
        return ret;
    }

    /**
     * Deletes the member row by record id within the thread; true when a row went.
     */
    public boolean removeGroupChatMember(long threadId, long id) {
        int count = ChatMemberTable.deleteByThreadAndRecordId(resolver,
                threadId, id);

        logger.debug("removeGroupChatMember count = " + count + " recordId = " + id);

        return count > 0;
    }

    /**
     * 更新消息的错误码
     * 
     * @param rowId
     *            需要更新消息的id
     * @param status
     *            错误码
     * @return 更新的记录数
     */

    public int updateSmsErrCode(long rowId, int status) {
        // Writes the given value into error_code; returns the rows changed.
        int count = -1;
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri,
                String.valueOf(rowId));
        ContentValues values = new ContentValues(1);
        values.put("error_code", status);
        count = resolver.update(uri, values, null, null);
        logger.debug("updateSmsErrCode count = " + count);
        return count;
    }

    /**
     * 根据组key查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByGroupKey(String groupKey) {
        // Matches the global group id and the current owner address; null when missing or on
        // error.
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByGlobalGroupIdAndOwner(resolver,
                    groupKey, getMyAddress());

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getChatGroupEntryGlobalGroupId info = " + ret);

        return ret;
    }

    /**
     * Answers by running ChatGroupStore.updateThreadId(id, groupId) and reporting whether any row
     * changed, so every call writes.
     */
    public boolean hasGroupMemberById(long id, long groupId) {
        return ChatGroupStore.updateThreadId(resolver, id, groupId) > 0;
    }

    /**
     * Stamps the default subscription id onto the row; addMessageEntryToUri calls it after each
     * insert.
     */
    public int updateSmsSubId(long rowId) {
        int count = -1;
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri,
                String.valueOf(rowId));
        ContentValues values = new ContentValues(1);
        values.put("sub_id",
                SysInfoUtil.getDefaultSubId());
        count = resolver.update(uri, values, null, null);
        logger.debug("updateSmsSubId count = " + count);
        return count;
    }

    /**
     * Returns the result of GroupMessageDao.markAllOutboxSendingAsFailed for the message, which
     * runs on every call.
     */
    public boolean messageExists(long msgId) {
        return GroupMessageDao.markAllOutboxSendingAsFailed(resolver, msgId);
    }

    /**
     * Stores fileName as the compress path; returns the rows changed.
     */
    public int updateTransferCompressedFilename2(long recordId,
            String fileName) {
        int count = FileTransferDao.updateCompressPath(
                resolver, recordId, fileName);
        logger.debug("updateTransferCompressedFilename() recordId:" + recordId
                + ",fileName:" + fileName + " count = " + count);
        return count;
    }

    /**
     * 新增富媒体群发消息
     *
     * @param threadId       会话id
     * @param type           消息类型
     * @param strChatUri     会话标识
     * @param strGlobalMsgId 全局消息id
     * @param strText        消息文本
     * @param strFile        文件
     * @return 存储的群发消息的MsgId,失败返回-1
     */
    public long addAttachMassMessage (long threadId, int type, String strChatUri, String strGlobalMsgId, String strText, String strFile)
    {
        int status = (type == 4) ? 6 : 0; // 群发流程
        // Returns the new mass message id or -1; the status computed above is passed last, after
        // the text and file.
        Uri uri = GroupMessageDao.insertMassMessage(
                resolver,
                threadId,
                type,   // type
                "",     // person
                System.currentTimeMillis(), // date
                1,      // seen
                0,      // read
                strChatUri,  // conversationId
                "",     // cc
                0,      // locked
                "",     // err_type
                "",     // error_code
                1,      // delete_status
                strGlobalMsgId,
                strText,
                strFile,
                status);
        if(uri == null)
        {
            return -1L;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addAttachMassMessage type = " + type + " msgId = " + msgId + ",text:******");
        return msgId;
    }

    /**
     * Same update as hasGroupMemberById with the same argument order, so it also writes on every
     * call.
     */
    public boolean hasGroupMember(long groupId, long id) {
        return ChatGroupStore.updateThreadId(resolver, id, groupId) > 0;
    }

    public long addGroupConversationMessage(long date, long createDate,
            String strChatGroupSubject, String globalid, String msisdn,
            String owner) {
        // The first owner value comes from getMyAddress(), while the owner argument fills a separate
        // slot. Thread id and name start as null.
        Uri uri = ChatGroupStore.insertChatGroup(
                resolver,
                getMyAddress(),
                date,
                0L,
                null, // threadId
                null, // name
                createDate, //create date
                owner,
                "", //intro
                2,
                0,
                0,
                1,
                strChatGroupSubject,
                globalid,
                msisdn);
        if(uri == null)
        {
            return -1L;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * 存储待发送的群发文本消息
     *
     * @param msgId 为-1时新增消息,否则更新该消息
     * @return 存储的群发消息的MsgId,失败返回-1
     */
    public long addOutgoingTextMassMessage(long threadId, String conversationId,
            String strGlobalMsgId, int status, String massGlobalMsgId, String text, String title,
            long msgId, int serviceKind) {
        // Inserts when msgId is -1, otherwise updates that mass message in the thread stored for
        // it, with threadId only logged. Returns the id, or -1 when the insert yields null or the
        // update changes nothing.
        if (-1L == msgId) {
            Uri uri = GroupMessageDao.insertMassMessage(
                    resolver,
                    threadId,
                    4,  // type
                    "", // sender
                    System.currentTimeMillis(), // date
                    1,  // seen
                    status,  // read
                    conversationId,
                    strGlobalMsgId,  // cc
                    0,  // locked
                    "", // err_type
                    "",  // error_code
                    0,  // delete_status
                    massGlobalMsgId, // msg_id
                    text,  // text
                    title, // title
                    serviceKind);

            if(uri == null)
            {
                return -1L;
            }
            msgId = Long.parseLong(uri.getLastPathSegment());
           logger.debug("addTextMassMessage text = ****** msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId + " serviceKind = " + serviceKind);
        } else {
            long threadId2 = GroupMessageDao.getThreadIdByMsgId(context,msgId);
         logger.debug("updateCloudTextMassMessage threadId = " + threadId + " msgId = " + msgId);
            int count = GroupMessageDao.updateMassMessage(
                resolver,
                threadId2,
                4,  // type
                "", // sender
                System.currentTimeMillis(), // date
                1,  // seen
                status,  // read
                conversationId,
                strGlobalMsgId,  // cc
                0,  // locked
                "", // err_type
                "",  // error_code
                0,  // delete_status
                massGlobalMsgId, // msg_id
                text,  // text
                title, // title
                msgId, serviceKind);

            if(count == 0)
            {
                return -1L;
            }
            logger.debug("updateCloudTextMassMessage text = ****** msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId);
        }
        return msgId;
    }

    /**
     * Returns the result of GroupMessageDao.markThreadSendingAsFailed, which runs on every call.
     */
    public boolean hasMessageRecord(long msgId) {
        return GroupMessageDao.markThreadSendingAsFailed(resolver,
                msgId);
    }

    /**
     * Writes the global id to the file record, then to the message: the extension table for chat
     * type 1, the group table otherwise. Only the message-side count is returned.
     */
    public int saveFileGlobalMsgId(long id, String globalMsgId, int chatType, long messageId) {
        int fileCount = FileTransferDao.updateGlobalMsgId(resolver, id, globalMsgId, chatType);
        logger.debug("saveFileGlobalMsgId file table count =" + fileCount + " msgId = " + messageId + " chatType = " + chatType);
        int msgCount = (1 == chatType ? SmsExtTable.updateGlobalId(resolver, messageId, globalMsgId) : GroupMessageDao.updateGlobalMsgId(resolver, messageId, globalMsgId));
        logger.debug("saveFileGlobalMsgId count =" + msgCount);
        return msgCount;
    }
    
    /**
     * Stores a type 30 notice (kind 16 in mapMessageType) at the given timestamp; the messageId
     * argument is used as the thread id.
     */
    public long addClearMarkTextGroupMessage(long messageId, long timestamp) {
        long addMessageAtTime = addMessageAtTime(messageId, "", true, 30, "", timestamp);
        LogApi.d(TAG, "addClearMarkTextGroupMessage threadId = " + messageId + " msgId = " + addMessageAtTime);
        return addMessageAtTime;
    }
    
    /**
     * enriched_calling_type of the SMS row; 0 when the row is missing or on error.
     */
    public int getEnrichedCallType(long messageId) {
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(messageId));
        int type = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"enriched_calling_type"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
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
    
    /**
     * Returns true when SmsExtTable changed at least one row for the file id.
     */
    public boolean saveFileStatusByFileId(String fileId, int fileStatus) {
        int updateFileStatus = SmsExtTable.updateFileStatus(resolver, fileId, fileStatus);
        logger.debug("saveFileStatusByFileId count = " + updateFileStatus + " fileId = " + fileId + " fileStatus = " + fileStatus);
        return updateFileStatus > 0;
    }
    
    /**
     * Inserts the group info and returns the parsed id; null input returns -1.
     */
    public long addExtChatGroupEntry(ChatGroupInfo chatGroupInfo) {
        if (chatGroupInfo == null) {
            return -1;
        }
        long parseLong = Long.parseLong(ChatGroupStore.insertGroupInfo(resolver, chatGroupInfo).getLastPathSegment());
        logger.debug("addExtChatGroupEntry entryId =" + parseLong);
        return parseLong;
    }
    
    /**
     * Returns FileTransferDao.getFileUploadUrlByMsgId for the message.
     */
    public String getGlobalTransIdByMsgId(long msgId) {
        return FileTransferDao.getFileUploadUrlByMsgId(resolver, msgId);
    }
    
    public boolean saveFileTransferId(long msgId, long transferId) {
        int saveFileTransferId = FileTransferDao.updateTransferId(resolver, msgId, transferId);
        logger.debug("saveFileTransferId count = " + saveFileTransferId);
        return saveFileTransferId > 0;
    }
    
    /**
     * Inserts a file row, then its extension. addFileMsgExtEntryToUri takes values by position:
     * nickName becomes the service center, direction the read flag, messageId the thread id,
     * extraInfo the body, and fileSize fills the imdn slot; direction also selects outbox or
     * inbox. The extension row is keyed by the new row id, with messageId as the thread and
     * !direction as 1 or 0. Returns the new id or -1.
     */
    public long addFileMessage(long messageId, String addr, String nickName, String fileType, String thumbnail, boolean direction, boolean isSendFinished, String extraInfo, long fileSize, String attachPath, int errorCode) {
        Uri addFileMsgExtEntryToUri = addFileMsgExtEntryToUri(resolver, direction ? SmsTable.SmsUris.OutboxUri.outboxUri : SmsTable.SmsUris.InboxUri.inboxUri, addr, nickName, System.currentTimeMillis(), direction, messageId, extraInfo, fileSize);
        if (addFileMsgExtEntryToUri == null) {
            return -1;
        }
        long parseLong = Long.parseLong(addFileMsgExtEntryToUri.getLastPathSegment());
        SmsExtTable.addFileMsgExt2(resolver, parseLong, messageId, direction, !direction ? 1 : 0, fileType, thumbnail, nickName, addr, isSendFinished, extraInfo, fileSize, errorCode, attachPath);
        return parseLong;
    }
    
    /**
     * First file record with this global transfer id; null when missing or on error.
     */
    public FileTransferEntry getFileMessageByGlobalTransId2(String globalTransId) {
        logger.debug("getFileMessageByGlobalTransId() globalTransId = " + globalTransId);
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
            logger.error("getFileMessageByGlobalTransId", e);
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Sets group status 3 for the thread; true when a row changed.
     */
    public boolean hasFileMessageKind3(long threadId) {
        return ChatGroupStore.updateStatus(resolver, threadId, 3) > 0;
    }
    
    /**
     * Writes the global transfer id into the extension row's global_id; true when a row changed.
     */
    public boolean isFileTransferSaved(long msgId, String globalTransId) {
        return SmsExtTable.updateGlobalId(resolver, msgId, globalTransId) > 0;
    }
    
    /**
     * Builds the file message for a message id and chat type. It returns null when the row is
     * missing or when fileMessageFromCursor throws, which the catch logs. Throwables that aren't
     * exceptions close the cursor and propagate.
     */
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
        if (!arrayList.isEmpty()) {
            return (FileMessage2) arrayList.get(0);
        }
        return null;
    }
    
    public boolean hasFileMessageKind1(long threadId) {
        return ChatGroupStore.updateStatus(resolver, threadId, 1) > 0;
    }
    
    /**
     * Writes the chat URI of the group row; true when a row changed.
     */
    public boolean saveGroupChatUri(long threadId, String groupChatUri) {
        int updateChatUri = ChatGroupStore.updateChatUri(resolver, threadId, groupChatUri);
        logger.error("saveGroupChatUri count = " + updateChatUri + " chatUri = " + groupChatUri);
        return updateChatUri > 0;
    }
    
    /**
     * Adds the file-transfer record with no isAlgorithm value and the given lock flag; returns the
     * new id or -1.
     */
    public long addMessageRecord(long msgId, long threadId, String filePath, String fileName, int chatType, String fileType, String fileUrl, String thumbnailPath, long fileSize, String fileUid, int contentType, long updatedTime, String globalMsgId, String phone, String address, int status, String globalMsgTimeText, long datetime, int errorCode, String conversationId, String fromName, String remoteUser, String contributionId, boolean needreadreceipt, int lockFlag) {
        Uri addFileTransferEntry2 = FileTransferDao.addFileTransferEntry(resolver, threadId, msgId, chatType, fileType, fileUrl, thumbnailPath, fileSize, fileUid, contentType, updatedTime, 0, fileName, filePath, globalMsgId, phone, address, status, globalMsgTimeText, datetime, errorCode, conversationId, fromName, remoteUser, contributionId, needreadreceipt, null, lockFlag);
        if (addFileTransferEntry2 == null) {
            return -1;
        }
        return Long.parseLong(addFileTransferEntry2.getLastPathSegment());
    }
    
    /**
     * Same as the lookup by message id but keyed by record id. The result's updated time is then
     * replaced by the owning message's date from getDateTimeByMessageId, which is 0 for chat types
     * other than 1 and 2.
     */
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
            long dateTimeByMessageId = getDateTimeByMessageId(ImMessageStore.context, ((Message2) arrayList.get(0)).getKeyId(), ((Message2) arrayList.get(0)).getChatType2());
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
    
    /**
     * Same as addMessageRecord but with isAlgorithm set and a lock flag of 0.
     */
    public long addMessageRecordWithExt(long msgId, long threadId, String filePath, String fileName, int chatType, String fileType, String fileUrl, String thumbnailPath, long fileSize, String fileUid, int contentType, long updatedTime, String globalMsgId, String phone, String address, int status, String globalMsgTimeText, long datetime, int errorCode, String conversationId, String fromName, String remoteUser, String contributionId, boolean needreadreceipt, String isAlgorithm) {
        Uri addFileTransferEntry2 = FileTransferDao.addFileTransferEntry(resolver, threadId, msgId, chatType, fileType, fileUrl, thumbnailPath, fileSize, fileUid, contentType, updatedTime, 0, fileName, filePath, globalMsgId, phone, address, status, globalMsgTimeText, datetime, errorCode, conversationId, fromName, remoteUser, contributionId, needreadreceipt, isAlgorithm, 0);
        if (addFileTransferEntry2 == null) {
            return -1;
        }
        return Long.parseLong(addFileTransferEntry2.getLastPathSegment());
    }
    
    /**
     * skipCheck true returns false at once; otherwise the result is true when a single-chat
     * conversation exists for the thread.
     */
    public boolean canDeleteMessage(long threadId, boolean skipCheck) {
        if (skipCheck) {
            return false;
        }
        return SingleChatTable.hasConversationForThread(resolver, threadId);
    }
    
    /**
     * Same as getFileMessageByRecordId but keyed by transfer id.
     */
    public FileMessage2 getFileMessageByRecordIdSecondary(long id) {
        ArrayList arrayList = new ArrayList(2);
        Cursor cursor = null;
        try {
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
            long dateTimeByMessageId = getDateTimeByMessageId(context, ((Message2) arrayList.get(0)).getKeyId(), ((Message2) arrayList.get(0)).getChatType2());
            ((Message2) arrayList.get(0)).setUpdatedTime(dateTimeByMessageId);
            return (FileMessage2) arrayList.get(0);
        }
        return null;
    }
    
    /**
     * Sets the group message's date; true when a row changed.
     */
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
    
    /**
     * Type 57 isn't in mapMessageType, so it reads back as kind 10.
     */
    public long addGroupBeDismissedTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 57, "The group has been dismissed by chairman");
        LogApi.d(TAG, "addGroupBeDismissedTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }
    
    /**
     * Re-expresses a file record as a TextMessage. Key id, direction, peer, body, extra and chat
     * type come from the file message, then body and date are reloaded from the message table: the
     * group and mass table for chat types 2 and 3, the inbox or outbox by direction for chat type
     * 1. Content type 7 stays 7 and every other becomes 6, e.g. an image (5) becomes 6.
     */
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
            long messageId = ((Message2) arrayList.get(0)).getKeyId();
            boolean outgoing = ((Message2) arrayList.get(0)).isSender();
            PeerInfo peerInfo = ((Message2) arrayList.get(0)).getPeer();
            String content = ((Message2) arrayList.get(0)).getBody();
            String extra = ((Message2) arrayList.get(0)).getExtraInfo();
            int contentType = ((Message2) arrayList.get(0)).getContentType();
            int chatType = ((Message2) arrayList.get(0)).getChatType2();
            Message2 textMessage = new TextMessage(messageId, outgoing, peerInfo, content, extra, 1, chatType);
            Message2 message2 = textMessage;
            Message2 textMessage2 = textMessage;
            if (!(chatType == 3 || chatType == 2)) {
                if (chatType == 1) {
                    loadSingleLocationText(textMessage, messageId, outgoing);
                }
            } else {
                loadMassLocationText(textMessage, messageId, outgoing);
            }
            long dateTimeByMessageId = getDateTimeByMessageId(ImMessageStore.context, ((Message2) arrayList.get(0)).getKeyId(), ((Message2) arrayList.get(0)).getChatType2());
            textMessage.setUpdatedTime(dateTimeByMessageId);
            if (contentType == 7) {
                textMessage.setContentType(7);
            } else {
                textMessage.setContentType(6);
            }
            return textMessage;
        }
        return null;
    }
    
    /**
     * Writes the error code to the group message; true when a row changed.
     */
    public boolean hasGroupMessageStatus(long msgId, int errorCode) {
        return GroupMessageDao.updateErrorCode(resolver, msgId, errorCode) > 0;
    }
    
    public boolean saveGroupAttribute(long threadId, String globalGroupId, String chatUri) {
        return ChatGroupStore.updateGlobalGroupIdAndChatUri(resolver, threadId, globalGroupId, chatUri) > 0;
    }
    
    /**
     * ChatMemberTable.insertChatMember takes messageId, 0, addr, thumbnail, bHidden,
     * transferProtocol and dir in that order; returns the new id or -1.
     */
    public long addFileEntry(long messageId, String addr, String thumbnail, int transferProtocol, int bHidden, int dir) {
        Uri insertChatMember = ChatMemberTable.insertChatMember(resolver, messageId, 0, addr, thumbnail, bHidden, transferProtocol, dir);
        if (insertChatMember == null) {
            return -1;
        }
        return Long.parseLong(insertChatMember.getLastPathSegment());
    }
    
    /**
     * First file record for the message and chat type; null when missing. If filling throws
     * partway, the partly filled entry is returned.
     */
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
    
    /**
     * Returns GroupMessageDao.markOperateAsRead for the message and operation, which writes on
     * every call.
     */
    public boolean isGroupMessageStored(long msgId, int operation) {
        return GroupMessageDao.markOperateAsRead(resolver, msgId, operation);
    }
    
    /**
     * Writes the global id to the group message; true when a row changed.
     */
    public boolean hasGroupMessageByMsgId(long msgId, String globalMsgId) {
        return GroupMessageDao.updateGlobalMsgId(resolver, msgId, globalMsgId) > 0;
    }
    
    /**
     * Type 56 reads back as kind 10.
     */
    public long addGroupDismissTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 56, "You have dismissed the group");
        LogApi.d(TAG, "addGroupDismissTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }
    
    /**
     * Same lookup as getFileMessageByGlobalTransId2 but returns the raw entry; a partly filled
     * entry comes back if filling throws.
     */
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

    /**
     * Type 62 reads back as kind 10.
     */
    public long addGroupEndRemovedTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 62, "You are kicked from the group chat");
        LogApi.d(TAG, "addGroupEndRemovedTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }
    
    /**
     * Deletes the file-transfer rows with this peer URI and type; true when any went.
     */
    public boolean deleteCallComposerConversation(String number, int type) {
        int deleteByPeerUri = FileTransferDao.deleteByPeerUri(resolver, number, type);
        logger.debug("deleteCallComposerConversation number = " + number + " count = " + deleteByPeerUri);
        return deleteByPeerUri > 0;
    }
    
    /**
     * Matches msg_id and chat_type with bound arguments and copies the first row; null when none
     * matches.
     */
    public FileTransferEntry getFileTransferEntryByRecordId(long msgId, int chatType) {
        Cursor cursor = null;
        FileTransferEntry fileTransferEntry = null;
        StringBuilder sb = new StringBuilder();
        try {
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
    
    /**
     * Sets read 1 and status 0 with no guard; true when the row exists.
     */
    public boolean markIncomingTextMessageAsRead(long id) {
        Uri withAppendedPath = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(id));
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("read", Integer.valueOf(1));
        contentValues.put("status", Integer.valueOf(0));
        int update = resolver.update(withAppendedPath, contentValues, null, null);
        logger.debug("markIncomingTextMessageAsRead count = " + update);
        return update > 0;
    }
    
    public boolean saveInstanceIdByGlobalMsgId(String globalMsgId, String instanceId) {
        int updateBodyByGlobalId = SmsExtTable.updateBodyByGlobalId(resolver, globalMsgId, instanceId);
        logger.debug("saveInstanceIdByGlobalMsgId count = " + updateBodyByGlobalId + " msgId = " + globalMsgId + " instanceId = " + instanceId);
        return updateBodyByGlobalId > 0;
    }
    
    /**
     * Type 61 notice (kind 15).
     */
    public long addGroupEndTextGroupMessage(long messageId, boolean isSender) {
        long addMessageNow = addMessageNow(messageId, "", isSender, 61, "This group is end");
        LogApi.d(TAG, "addGroupEndTextGroupMessage threadId = " + messageId + " msgId = " + addMessageNow);
        return addMessageNow;
    }

    /**
     * First file record for the peer URI and type. Every path closes the cursor, and an error
     * returns whatever entry was built, which may be partly filled.
     */
    public FileTransferEntry findFileTransferEntry(String threadUrl, int type) {
        Exception ex;
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByPeerUri(resolver, threadUrl, type);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ex = e;
            try {
                logger.error("getFileTransferEntryByRecordId", ex);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return entry;
    }

    public boolean saveInstanceIdByMsgId(long msgId, String instanceId) {
        int count = SmsExtTable.updateBodyByMsgId(resolver, msgId, instanceId);
        logger.debug("saveInstanceIdByMsgId count = " + count + " msgId = " + msgId + " instanceId = " + instanceId);
        return count > 0;
    }

    /**
     * Stores a pending group invite as an SMS row of type 11 with status 0, which the
     * updateGroupInviteStatus methods later move to joined, rejected or expired. Null addresses
     * and failed inserts return 0. A non-numeric last path segment falls back to the thread's
     * first message id, and an extension row is added only for ids above 0.
     */
    public long addGroupInviteMessage(long threadId, String text, String body, String address) {
        logger.debug("addGroupInviteMessage, globalGroupId = " + text + ", peerNumber = " + address);
        if (address == null) {
            logger.debug("addGroupInviteMessage, peerNumber is null");
            return 0;
        }
        String ownerAddr = getInstance().getMyAddress();
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", 11);
        values.put("body", body);
        values.put("status", 0);
        values.put("global_group_id", text);
        values.put("address", address);
        values.put("owner_addr", ownerAddr);
        values.put("date", System.currentTimeMillis());
        values.put("service_center", "rcs.im");
        Uri uri = null;
        try {
            uri = resolver.insert(SmsTable.SmsUris.smsUri, values);
        } catch (SQLiteException e) {
            logger.error("addGroupInviteMessage insert error!", e);
        }
        long msgId = 0;
        if (uri != null) {
            try {
                msgId = Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException ex) {
                msgId = getMessageIdByThreadId(threadId);
            }
            logger.debug("addGroupInviteMessage, messageId = " + msgId + ", thread_id = " + threadId);
            if (msgId > 0) {
                SmsExtTable.addGroupInviteMessage2(resolver, msgId, threadId, address);
            }
        }
        return msgId;
    }

    /**
     * Deletes the file record and returns the rows removed.
     */
    public int deleteFileByRecordId(long recordId) {
        int deleted = FileTransferDao.deleteByRecordId(resolver, recordId);
        logger.debug("deleteFileByRecordId file table count = " + deleted);
        return deleted;
    }

    /**
     * Lookup by record id. Every path closes the cursor, and an error returns the entry built so
     * far.
     */
    public FileTransferEntry getFileTransferEntryByRecordId(long recordId) {
        Exception ex;
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByRecordId(resolver, recordId);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ex = e;
            try {
                logger.error("getFileTransferEntryByRecordId", ex);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return entry;
    }

    /**
     * Writes instanceId through GroupMessageDao.updateMassGlobalMsgId; true when a row changed.
     */
    public boolean updateMsgInstanceId(long msgId, String instanceId) {
        int count = GroupMessageDao.updateMassGlobalMsgId(resolver, msgId, instanceId);
        return count > 0;
    }

    /**
     * Type 60 notice (kind 14).
     */
    public long addGroupInviteTextGroupMessage(long threadId, String address, boolean flag) {
        long msgId = addMessageNow(threadId, address, flag, 60, "You are invited to this group chat");
        LogApi.d(TAG, "addGroupInviteTextGroupMessage address = " + address + " threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Lookup by transfer id. Every path closes the cursor, and an error returns the entry built so
     * far.
     */
    public FileTransferEntry getFileTransferEntryByTransferId(long transferId) {
        Exception ex;
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByTransferId(resolver, transferId);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ex = e;
            try {
                logger.error("getFileTransferEntryByTransferId :", ex);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return entry;
    }

    /**
     * Marks the message displayed with status 0, read 1 and type 2, under the guard that leaves
     * failed (64) and already-displayed (0) rows alone; the capacity 2 is only an initial size.
     */
    public boolean markOutgoingTextMessageStatusAsDisplayed2(long msgId) {
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues values = new ContentValues(2);
        values.put("status", 0);
        values.put("read", 1);
        values.put("type", 2);
        int count = resolver.update(uri, values, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsDisplayed() msgId:" + msgId + ",count = " + count);
        return count > 0;
    }

    /**
     * Logs an error when no row changed.
     */
    public boolean saveScGroupId(long threadId, long scGroupId) {
        int count = ChatGroupStore.updateScGroupId(resolver, threadId, scGroupId);
        if (count <= 0) {
            logger.error("saveScGroupId scGroupId update failed");
        }
        return count > 0;
    }

    /**
     * Type 61 (kind 15), the same type addGroupEndTextGroupMessage uses but with different text.
     */
    public long addGroupRemovedTextGroupMessage(long threadId, boolean flag) {
        long msgId = addMessageNow(threadId, "", flag, 61, "You are kicked from the group chat");
        LogApi.d(TAG, "addGroupRemovedTextGroupMessage threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Removes the members, the group row, the file transfers of chat type 2 and then the messages;
     * only the message deletion decides the result.
     */
    public boolean deleteConversationByThreadId(long threadId) {
        ChatMemberTable.deleteByThreadId(resolver, threadId);
        ChatGroupStore.deleteByThreadId(resolver, threadId);
        FileTransferDao.deleteByThreadId(resolver, threadId, 2);
        return GroupMessageDao.deleteByThreadId(resolver, threadId) > 0;
    }

    public boolean markOutgoingTextMessageStatusAsFailure2(long msgId) {
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues values = new ContentValues(2);
        values.put("type", 5);
        values.put("status", 64);
        int count = resolver.update(uri, values, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsFailure() msgId:" + msgId + ",count = " + count);
        return count > 0;
    }

    /**
     * Type 66 reads back as kind 10.
     */
    public long addGroupTransferChairMainGroupMessage(long threadId, String address) {
        long msgId = addMessageNow(threadId, address, true, 66, "You transfer the chairman of this group");
        LogApi.d(TAG, "addGroupTransferChairMainGroupMessage threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Returns the count from ChatMemberTable.deleteByThreadId.
     */
    public int deleteMessagesByThreadId(long threadId) {
        return ChatMemberTable.deleteByThreadId(resolver, threadId);
    }

    /**
     * Type 63 notice (kind 23).
     */
    public long addGroupTransferRightGroupMessage(long threadId, String address) {
        long msgId = addMessageNow(threadId, address, true, 63, "The chairman of this group is changed");
        LogApi.d(TAG, "addGroupTransferRightGroupMessage threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Checks the placeholders in a fixed order (File, Image, Voice message, vCard, Video) and the
     * first hit wins, e.g. "[Image] and [File]" returns fileSummary. Null bodies and bodies
     * without a placeholder give null.
     */
    public final String getTextSummary(String body) {
        if (body != null) {
            if (body.contains("[File]")) {
                return fileSummary;
            }
            if (body.contains("[Image]")) {
                return imageSummary;
            }
            if (body.contains("[Voice message]")) {
                return voiceSummary;
            }
            if (body.contains("[vCard]")) {
                return vcardSummary;
            }
            if (body.contains("[Video]")) {
                return videoSummary;
            }
        }
        return null;
    }

    /**
     * Spam changes the status to 6 and the locked slot to 3, instead of 2 and 2; type 1 puts 6 in
     * the last slot. Following addMessageAtTime's annotated order, contribId is the body, callUrl
     * the service_center, reason the owner, fileName the chat URI, biPayload the text and
     * serviceUrl the recipients, with read 0.
     */
    public long addIncomingAttachGroupMessage2(long threadId, int type, String addr, String contribId, String callUrl, long serverTs, boolean isDeferred, boolean isSpam, String reason, String fileName, String biPayload, String serviceUrl) {
        int msgStatus = isSpam ? 6 : 2;
        int msgKind = isSpam ? 3 : 2;
        int localBurn = type == 1 ? 6 : 0;
        Uri uri = GroupMessageDao.insertGroupMessage(
                resolver, threadId, type, addr, serverTs, 0,
                msgStatus, contribId, callUrl, 0,
                "", reason, msgKind,
                fileName, biPayload, serviceUrl, null, localBurn);
        if (uri == null) {
            return -1;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addIncomingAttachGroupMessage() type = " + type + " threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * global_id of the extension row, "" when missing; there is no catch, so query errors reach
     * the caller.
     */
    public String getGlobalId(long msgId) {
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("global_id"));
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The display name is masked in the log; true when a row changed.
     */
    public boolean updateChatGroupMyDispName(long threadId, String myDispName) {
        int count = ChatGroupStore.updateMyDisplayName(resolver, threadId, myDispName);
        logger.debug("udpateChatGroupMyDispName threadId = " + threadId + " MyDispName = ******");
        return count > 0;
    }

    /**
     * Positional: owner lands in the name slot, globalGroupId in sender, name in owner, summary in
     * date, timestamp in serverTs, alias in originator, serialize in fileName and subject in
     * biPayload, with type 1.
     */
    public long addIncomingChatGroupEntryDefault(long threadId, long scGroupId, String owner, String globalGroupId, String name, String summary, long timestamp, String alias, String serialize, String subject) {
        return addIncomingChatGroupEntry(threadId, scGroupId, owner, globalGroupId, name, summary, timestamp, alias, serialize, subject, 1);
    }

    /**
     * Keeps the first matching group in cursor order and deletes each later match by its date;
     * fewer than two matches do nothing. SQLiteException is logged.
     */
    public void deleteSameGroup(String owner, String globalGroupId, String name) {
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByChatUriConversationOwner(resolver, owner, globalGroupId, name);
            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    cursor.moveToFirst();
                    cursor.moveToNext();
                    while (!cursor.isAfterLast()) {
                        int result = ChatGroupStore.deleteByChatUriConversationOwnerDate(resolver, owner, globalGroupId, name, cursor.getLong(cursor.getColumnIndex("date")));
                        logger.info("deleteSameGroup delete chatUri: " + owner + ", result: " + result);
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            logger.error("deleteSameGroup", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Group info for the thread, fetched through the static context.
     */
    public ChatGroupInfo getChatGroupInfo(long threadId) {
        return ChatGroupStore.getGroupChatEntryByThreadId(context, threadId);
    }

    /**
     * Returns GroupMessageDao.markSendingAsFailed for the message, which writes on every call.
     */
    public boolean checkMessageFlag(long msgId) {
        return GroupMessageDao.markSendingAsFailed(resolver, msgId);
    }

    public boolean updateChatMemberDisplayName(long threadId, String displayName) {
        int count = ChatMemberTable.updateNickname(resolver, threadId, displayName);
        logger.debug("udpateChatMemberDisplayName count = " + count + " displayname = ******");
        return count > 0;
    }

    /**
     * Inserts a group-chat row owned by getMyAddress(), with the arguments in
     * ChatGroupStore.insertChatGroup's slot order; returns the new id or -1.
     */
    public long addIncomingChatGroupEntry(long threadId, long scGroupId, String name, String sender, String owner, String date, long serverTs, String originator, String fileName, String biPayload, int type) {
        Uri uri = ChatGroupStore.insertChatGroup(
                resolver, getMyAddress(), threadId, scGroupId, sender, owner,
                serverTs, name, date, 1, type,
                0, 1, originator, fileName, biPayload);
        if (uri == null) {
            return -1;
        }
        long id = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addIncomingChatGroupEntry entryId =" + id);
        return id;
    }

    public boolean deleteSingleChatConversation(long threadId) {
        int count = SingleChatTable.deleteByThreadId(resolver, threadId);
        logger.debug("deleteSingleChatConversationByThreadId threadId = " + threadId + " count = " + count);
        return count > 0;
    }

    public String getGroupContributionId(long msgId) {
        String contributionId = GroupMessageDao.getContributionIdByMsgId(resolver, msgId);
        logger.debug("getGroupContributionId msgId = " + msgId + " contributionId = " + contributionId);
        return contributionId;
    }

    public boolean updateChatGroupChairMan(long threadId, String chairMan) {
        int count = ChatGroupStore.updateChairMan(resolver, threadId, chairMan);
        logger.debug("updateChatGroupChairMan chairMan = " + chairMan + " threadId = " + threadId + " count = " + count);
        return count > 0;
    }

    /**
     * Positional hand-off to addFileMessage: threadId fills the message id slot, serverTs the
     * nickname, contribId the file type, callUrl the thumbnail, isDeferred the send-finished flag,
     * isSpam the extra info, reason the file size, fileName the attachment path and biPayload the
     * error code. direction false writes to the inbox.
     */
    public long addIncomingGroupMessage(long threadId, String addr, String contribId, String callUrl, String serverTs, boolean isDeferred, String isSpam, long reason, String fileName, int biPayload) {
        return addFileMessage(threadId, addr, serverTs, contribId, callUrl, false, isDeferred, isSpam, reason, fileName, biPayload);
    }

    public HashMap<String, ChatMemberEntry> getGroupMemberMap(long threadId) {
        return GroupMessageDao.getMemberHashByThreadId(resolver, threadId);
    }

    /**
     * Sets read to the text "1" on every extension row for the message.
     */
    public boolean markSmsExtMessageAsRead(long msgId) {
        ContentValues values = new ContentValues(1);
        values.put("read", String.valueOf(1));
        int count = resolver.update(SmsExtTable.contentUri, values, "msg_id=?", new String[]{String.valueOf(msgId)});
        logger.debug("markSmsExtMessageAsRead count = " + count);
        return count > 0;
    }

    public boolean updateChatGroupIsDispInChatList(long threadId, int isDispInChatList) {
        int count = ChatGroupStore.updateIsDispInChatList(resolver, threadId, isDispInChatList);
        logger.debug("updateChatGroupIsDispInChatList threadId = " + threadId + " isDispInChatList = " + isDispInChatList);
        return count > 0;
    }

    /**
     * Positional hand-off to addMessageEntryToUri: origStamp is the body, contribId the smsType,
     * fileSize the extContent, fileType the display name and the summary of origStamp the
     * globalId. The next three strings fill the contribution fields, isDeferred is needDisplay and
     * status is the serviceKind. For this received insert, a non-null summary moves the body to
     * subject and the summary becomes the body.
     */
    public long addOutgoingGroupMessage(long threadId, String addr, String origStamp, String contribId, String fileSize, String fileType, String serviceCentreAddr, String msgTag, String strCorrId, boolean isDeferred, int status) {
        return addMessageEntryToUri(
                threadId, addr, origStamp, contribId, fileSize,
                fileType, false, false, getTextSummary(origStamp),
                serviceCentreAddr, msgTag, strCorrId, isDeferred, -1,
                status, null, 255);
    }

    /**
     * Member list for the thread, fetched through the static context.
     */
    public List<ChatMemberEntry> getGroupMessages(long threadId, int system_message) {
        return GroupMessageDao.getMemberListByThreadId(context, threadId, system_message);
    }

    /**
     * Sets status to the text "0" on every extension row for the message.
     */
    public boolean markSmsExtStatusAsSuccess(long msgId) {
        ContentValues values = new ContentValues(1);
        values.put("status", String.valueOf(0));
        int count = resolver.update(SmsExtTable.contentUri, values, "msg_id=?", new String[]{String.valueOf(msgId)});
        logger.debug("markSmsExtStatusAsSuccess count = " + count);
        return count > 0;
    }

    public boolean updateChatGroupIsRetrieve(long threadId, int isRetrieve) {
        int count = ChatGroupStore.updateIsRetrieve(resolver, threadId, isRetrieve);
        logger.debug("updateChatGroupIsRetrieve threadId = " + threadId + " isRetrieve = " + isRetrieve);
        return count > 0;
    }

    /**
     * Same as addOutgoingGroupMessage, but unreadFlag fills the enrich-type slot instead of 255.
     */
    public long addOutgoingGroupMessageWithFlags(long threadId, String addr, String origStamp, String contribId, String fileSize, String fileType, String serviceCentreAddr, String msgTag, String strCorrId, boolean isDeferred, int status, int unreadFlag) {
        return addMessageEntryToUri(
                threadId, addr, origStamp, contribId, fileSize,
                fileType, false, false, getTextSummary(origStamp),
                serviceCentreAddr, msgTag, strCorrId, isDeferred, -1,
                status, null, unreadFlag);
    }

    public boolean updateChatGroupStatus(long threadId, int status) {
        int result = ChatGroupStore.updateStatus(resolver, threadId, status);
        logger.debug("updateChatGroupStatus status = " + status + " threadId = " + threadId + " count = " + result);
        return result > 0;
    }

    /**
     * "rcs.location" becomes the service center, which mapServiceKind reads as 3 and
     * markAllMediaMessageTypeAsIm leaves untouched.
     */
    public long addLocationGroupMessage(long threadId, String addr, String origStamp, String serviceCentreAddr, String msgTag, boolean isDeferred) {
        return addMessageEntryToUri(
                threadId, addr, origStamp, "rcs.location", serviceCentreAddr,
                msgTag, false, false, null,
                null, null, null, isDeferred, -1,
                0, null, 255);
    }

    public int getGroupServiceKind(long msgId) {
        int result = GroupMessageDao.getServiceKindByMsgId(resolver, msgId);
        logger.debug("getGroupServiceKind msgId = " + msgId + " serviceKind = " + result);
        return result;
    }

    public boolean updateChatGroupType(long threadId, long type) {
        int result = ChatGroupStore.updateType(resolver, threadId, type);
        logger.debug("updateChatGroupType type = " + type + " threadId = " + threadId + " count = " + result);
        return result > 0;
    }

    // Returns the mapped type and a 0/1 flag for the given message type.
    public static int[] mapMessageType(int type) {
        // Starts at {7, 0}, so 110 and 111 keep kind 7, while any unlisted type becomes 10. The
        // flag is 1 for 3, 4, 100, 102, 104, 106, 108 and 110, and readMessagesFromCursor reads it
        // as sent. E.g. 104 gives {6, 1}, 105 gives {6, 0} and 50 gives {11, 0}.
        int mapped = 7;
        int flag = 0;
        switch (type) {
            case 1:
                mapped = 1;
                break;
            case 3:
                mapped = -1;
                flag = 1;
                break;
            case 4:
                mapped = 1;
                flag = 1;
                break;
            case 30:
                mapped = 16;
                break;
            case 50:
                mapped = 11;
                break;
            case 51:
                mapped = 12;
                break;
            case 52:
                mapped = 13;
                break;
            case 53:
                mapped = 21;
                break;
            case 54:
                mapped = 27;
                break;
            case 55:
                mapped = 28;
                break;
            case 60:
                mapped = 14;
                break;
            case 61:
                mapped = 15;
                break;
            case 63:
                mapped = 23;
                break;
            case 64:
                mapped = 24;
                break;
            case 100:
                mapped = 4;
                flag = 1;
                break;
            case 101:
                mapped = 4;
                break;
            case 102:
                mapped = 5;
                flag = 1;
                break;
            case 103:
                mapped = 5;
                break;
            case 104:
                mapped = 6;
                flag = 1;
                break;
            case 105:
                mapped = 6;
                break;
            case 106:
                mapped = 8;
                flag = 1;
                break;
            case 107:
                mapped = 8;
                break;
            case 108:
                mapped = 3;
                flag = 1;
                break;
            case 109:
                mapped = 3;
                break;
            case 110:
                flag = 1;
                break;
            case 111:
                break;
            default:
                mapped = 10;
                break;
        }
        return new int[]{mapped, flag};
    }

    /**
     * Known states map directly; only for unknown ones do messageType and direction matter: type 3
     * gives 2, otherwise outgoing gives 16 and incoming 4. E.g. state 7 on an outgoing type-1 row
     * gives 16.
     */
    public static int mapSendStatus(int sendState, boolean isOutgoing, int messageType) {
        switch (sendState) {
            case 0:
                return 32;
            case 1:
                return 16;
            case 2:
                return 8;
            case 3:
                return 0;
            case 4:
                return 64;
            case 6:
                return 4;
            case 5:
                return 32;
            default:
                if (messageType == 3) {
                    return 2;
                }
                return isOutgoing ? 16 : 4;
        }
    }

    /**
     * Only states 0 and 3 depend on seen: 0 gives 32 or 2, and 3 gives 16 or 4. States 4-7 give
     * 64, 8 gives 8, 9 gives 0 and unknown states give 2. fileMessageFromCursor passes true for
     * rows whose type isn't 1.
     */
    public static int mapDisplayStatus(int displayState, boolean seen) {
        switch (displayState) {
            case 0:
                return seen ? 32 : 2;
            case 1:
                return 32;
            case 2:
                return 32;
            case 3:
                return seen ? 16 : 4;
            case 4:
                return 64;
            case 5:
                return 64;
            case 6:
                return 64;
            case 7:
                return 64;
            case 8:
                return 8;
            case 9:
                return 0;
            case 10:
                return 32;
            default:
                return 2;
        }
    }
}
