/*
 * Static helpers that read and write group and mass chat message rows through the content provider
 * path chatgroupmessage, and look up group members and thread ids in the member and group tables.
 * Full rows are assembled once in buildValues and shared by the insert and whole-row update
 * methods. Readers go through queryByMsgId or queryByGlobalId and map a positioned row with
 * cursorToMessage. Status changes go through updateStatus and the mark*AsFailed methods, which
 * guard with WHERE clauses on the current status. Several lookups use the static
 * ImMessageStore.resolver whatever resolver or context they receive, so it must be set before they
 * run.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state. Most writers that receive a resolver check it for null first and return
 * 0, null or false instead of throwing; markAllMessagesRead is an exception.
 */
public class GroupMessageDao {
    /**
     * Shared by every method here; several debug lines print addresses and global ids but mask the
     * body.
     */
    public static Logger logger = Logger.getLogger(GroupMessageDao.class.getName());
    /**
     * Content URI of the group chat messages.
     */
    public static Uri chatGroupMessageUri = Uri.withAppendedPath(MessageProvider.BASE_URI, "chatgroupmessage");

    public static final Integer[] MESSAGE_TYPES = {101, 103, 105, 107, 111};

    /** Projection selecting all columns. */
    public static final String[] allColumns = new String[]{"*"};

    /**
     * Sets only the local date column of one row, matched by _id as a bound argument. Returns the
     * provider's updated-row count, or 0 when there is no resolver or no such row.
     * getDateTimeByMsgId reads this same column back.
     */
    public static int updateMessageDate(ContentResolver resolver, long msgId, long date) {
        if (resolver == null) {
            return 0;
        }

        ContentValues values = new ContentValues(1);
        values.put("date", date);

        int updated = resolver.update(chatGroupMessageUri, values, "_id=?", new String[]{String.valueOf(msgId)});
        logger.debug("udpateGroupMessageDateTime " + "msgId=" + msgId + " count = " + updated);

        return updated;
    }

    /**
     * Writes only error_code for one _id and leaves status unchanged, so callers that also need a
     * failed status must call updateStatus or markSendingAsFailed as well.
     */
    public static int updateErrorCode(ContentResolver resolver, long msgId, int errorCode) {
        if (resolver == null) {
            return 0;
        }

        ContentValues values = new ContentValues(1);
        values.put("error_code", errorCode);

        return resolver.update(chatGroupMessageUri, values, "_id=?", new String[]{String.valueOf(msgId)});
    }

    /**
     * Sets global_id, which is the column queryByGlobalId and getGroupMessageByGlobalId match on,
     * so a row can only be found by its global id after this or an insert has stored it.
     */
    public static int updateGlobalMsgId(ContentResolver resolver, long msgId, String globalMsgId) {
        if (resolver == null) {
            return 0;
        }
        ContentValues values = new ContentValues(1);
        values.put("global_id", globalMsgId);
        logger.debug("updateGlobalMsgId msgId=" + msgId + " " + "globalMsgId = " + globalMsgId);

        return resolver.update(chatGroupMessageUri, values, "_id=?", new String[]{String.valueOf(msgId)});
    }

    /**
     * Update message status
     */
    public static int updateStatus(ContentResolver resolver, long msgId, int status) {
        // A null resolver returns 0 before any SQL is built, so callers cannot tell this apart
        // from a guarded update that matched nothing.
        if (resolver == null) {
            return 0;
        }

        // The _id is embedded as a quoted literal instead of a bound argument, so the update below
        // passes null selection args. The status guards in the switch are appended to this same
        // buffer.
        StringBuffer where = new StringBuffer();
        where.append("_id");
        where.append("='");
        where.append(msgId);
        where.append("'");

        int count = 0;
        ContentValues values = new ContentValues();
        values.put("status", status);

        // Picks a guard by the target status so a row already at certain values is not
        // overwritten. For example, updateStatus(r, 42, 1) becomes "_id='42' and status not in
        // (3)", and a row at 3 stays at 3.
        switch (status) {
            case 0:
            case 1:
            case 5:
                where.append(" and ").append("status")
                        .append(" not in (")
                        .append(3)
                        .append(")");
                // Returns the number of rows the guarded update actually changed, which is 0 when
                // the row is missing or already at 3.
                count = resolver.update(chatGroupMessageUri, values, where.toString(), null);
                break;

            case 2:
            case 3:
            case 4:
            // Targets 2, 3, 4 and 6 also refuse to overwrite a row already at 4 or 3, so once a
            // row reaches either value these targets cannot move it.
            case 6:
                where.append(" and ").append("status")
                        .append(" not in (")
                        .append(4)
                        .append(",")
                        .append(3)
                        .append(")");
                count = resolver.update(chatGroupMessageUri, values, where.toString(), null);
                // For targets 2 and 3 a zero count is reported as 1. Example: updateStatus(r, 42,
                // 3) on a row already at 3 changes nothing, yet the caller sees 1. For targets 4
                // and 6 a zero count stays 0.
                if (count == 0 && (status == 2
                        || status == 3)) {
                    count = 1;
                }
                break;

            // Any other target status issues no update and returns 0, and it still logs.
            default:
                break;
        }

        logger.debug("udpateGroupMessageStatus " + "msgId=" + msgId + " status=" + status + " count=" + count);
        return count;
    }

    /**
     * Rewrites one existing row by _id with a full group-style value set (chat_type 2) from
     * buildValues. contribution_id, reply_to_contribution_id and reply_to keep their stored values
     * when passed null, but every other column, including reffered_by_uri, is overwritten even
     * with null.
     */
    public static int updateCloudGroupMessage(ContentResolver resolver, long threadId, int type, String number,
                                              long date, int read, int status, String message,
                                              String cGlobalMsgId, int errorCODE, String metaData,
                                              String cGlobalDateTime,
                                              int fileMode, String contributionId,
                                              String replytoContributionId, String replyTo,
                                              String refferedByUri,
                                              long messagesId, int serviceKind) {
        if (resolver == null) {
            return 0;
        }

        ContentValues values = buildValues(2, threadId, type, number, date, read, status, message, cGlobalMsgId, errorCODE, metaData,
                cGlobalDateTime, fileMode, contributionId, replytoContributionId, replyTo, refferedByUri, serviceKind);
        logger.debug("updateCloudGroupMessageEntry"
                + " threadId=" + threadId
                + " address = " + number
                + " globalmsgid = " + cGlobalMsgId
                + " serviceKind = " + serviceKind);

        return resolver.update(chatGroupMessageUri, values, "_id=?", new String[]{String.valueOf(messagesId)});
    }

    /**
     * Same whole-row rewrite as updateCloudGroupMessage but with chat_type 3. It always passes
     * null for reffered_by_uri, so updating a row through here clears that column.
     */
    public static int updateMassMessage(ContentResolver resolver, long threadId, int type, String number,
                                        long date, int read, int status, String message,
                                        String cGlobalMsgId, int errorCODE, String metaData,
                                        String cGlobalDateTime,
                                        int fileMode, String contributionId,
                                        String replytoContributionId, String replyTo, long messagesId, int serviceKind) {
        if (resolver == null) {
            return 0;
        }

        ContentValues values = buildValues(3, threadId, type, number, date, read, status, message, cGlobalMsgId, errorCODE, metaData,
                cGlobalDateTime, fileMode, contributionId, replytoContributionId, replyTo, null, serviceKind);
        logger.debug("addMassMessageEntry"
                + " threadId=" + threadId
                + " address = " + number
                + "globalmsgid = " + cGlobalMsgId
                + " chattype:" + 3
                + " serviceKind = " + serviceKind);

        return resolver.update(chatGroupMessageUri, values, "_id=?", new String[]{String.valueOf(messagesId)});
    }

    /**
     * Update the mention list of group chat message with the given message ID
     *
     * @param resolver The content resolver
     * @param messagesId The message ID to update
     * @param message Mention list
     */
    public static int updateMentionList(ContentResolver resolver,
                                      long messagesId,
                                      String message) {
        if (resolver == null) {
            return 0;
        }

        // Same quoted-literal _id match as updateStatus, with null selection args.
        StringBuffer where = new StringBuffer();
        where.append("_id").append("='").append(messagesId)
                .append("'");

        ContentValues values = new ContentValues();

        // Only mention_list is touched. A null list stores NULL in that column rather than leaving
        // it unchanged.
        values.put("mention_list", message);
        return resolver.update(chatGroupMessageUri, values,
                where.toString(), null);
    }

    /**
     * Despite the name, the value goes into the body column, not global_id; to change global_id
     * use updateGlobalMsgId.
     */
    public static int updateMassGlobalMsgId(ContentResolver resolver, long msgId, String body) {
        if (resolver == null) {
            return 0;
        }
        ContentValues values = new ContentValues(1);
        values.put("body", body);
        // The body is masked in the log line, unlike the global ids logged elsewhere.
        logger.debug("updateMassGlobalMsgId msgId=" + msgId + "body = ******");

        return resolver.update(chatGroupMessageUri, values, "_id=?", new String[]{String.valueOf(msgId)});
    }

    /**
     * Insert group message to database
     * @param resolver  content resolver
     * @param threadId  thread id of the group
     * @param number    address of the sender
     * @param message   message body
     * @return Uri of the inserted message
     */
    public static Uri insertGroupMessage(ContentResolver resolver, long threadId, int type, String number,
                               long date, int read, int status, String message,
                               String cGlobalMsgId, int errorCODE, String metaData,
                               String cGlobalDateTime,
                               int fileMode, String contributionId,
                               String replytoContributionId, String replyTo,
                               String refferedByUri,int serviceKind) {
        // Returns null both for a missing resolver and when the provider's insert itself returns
        // null, so a null result does not show which of the two happened.
        if (resolver == null) {
            return null;
        }

        // chat_type 2 marks the row as a group entry; insertMassMessage uses 3 with the same
        // column layout.
        ContentValues values = buildValues(2, threadId, type, number, date, read, status, message, cGlobalMsgId, errorCODE, metaData,
                cGlobalDateTime, fileMode, contributionId, replytoContributionId, replyTo, refferedByUri, serviceKind);

        logger.debug("addGroupMessageEntry"
                + " threadId=" + threadId
                + " address = " + number
                + " globalmsgid = " + cGlobalMsgId);

        // The returned Uri is whatever the provider builds for the new row; this class never
        // parses it, and later lookups here use the numeric _id.
        return resolver.insert(chatGroupMessageUri, values);
    }

    /**
     * Builds the shared column set for group inserts and updates. Every fixed column is always
     * put, even when its argument is null, so in an update a null argument overwrites the stored
     * value. The three reply and contribution columns are put only when they are non-null.
     */
    public static ContentValues buildValues(int chatType, long threadId,int type,
                                            String address, long date, int read, int status,
                                            String body, String globalMsgId, int errorCode,
                                            String metaData, String globalDateTime, int fileMode,
                                            String contributionId, String replytoContributionId,
                                            String replyTo, String refferedByUri, int serviceKind) {
        ContentValues values = new ContentValues();
        // The stored address is the normalized form from ImMessageStore.normalizeAddress, while
        // the callers' debug logs print the raw number they were given.
        String addr = ImMessageStore.normalizeAddress(address);

        values.put("thread_id", threadId);
        values.put("type", type);
        values.put("address", addr);
        values.put("date", date);
        values.put("global_date", globalDateTime);
        values.put("read", read);
        values.put("status", status);
        values.put("global_id", globalMsgId);
        values.put("body", body);
        values.put("error_code", errorCode);
        values.put("meta_data", metaData);
        values.put("file_mode", fileMode);
        // chatType comes from the caller: the group paths pass 2 and the mass paths pass 3.
        // cursorToMessage reads it back into ShareRecord.
        values.put("chat_type", chatType);
        values.put("service_kind", serviceKind);

        // Leaving these three keys out of the values means an update keeps any existing
        // contribution or reply data when the caller has none to give.
        if (contributionId != null) {
            values.put("contribution_id", contributionId);
        }

        if (replytoContributionId != null) {
            values.put("reply_to_contribution_id", replytoContributionId);
        }

        if (replyTo != null) {
            values.put("reply_to", replyTo);
        }
        // reffered_by_uri is put unconditionally, unlike the three columns above, so a null
        // argument stores NULL. cursorToMessage exposes this column through setDisplayName2.
        values.put("reffered_by_uri", refferedByUri);

        return values;
    }

    /**
     * Inserts a new row with chat_type 3 and no reffered_by_uri; otherwise it behaves like
     * insertGroupMessage, including returning null for a missing resolver.
     */
    public static Uri insertMassMessage(ContentResolver resolver, long threadId, int type, String number,
                                        long date, int read, int status, String message,
                                        String cGlobalMsgId, int errorCODE, String metaData,
                                        String cGlobalDateTime,
                                        int fileMode, String contributionId,
                                        String replytoContributionId, String replyTo, int serviceKind) {
        if (resolver == null) {
            return null;
        }

        ContentValues values = buildValues(3, threadId, type, number, date, read, status, message, cGlobalMsgId, errorCODE, metaData,
                cGlobalDateTime, fileMode, contributionId, replytoContributionId, replyTo,null, serviceKind);

        logger.debug("addMassMessageEntry"
                + " threadId=" + threadId
                + " address = " + number
                + "globalmsgid = " + cGlobalMsgId
                + " chattype:" + 3);
        return resolver.insert(chatGroupMessageUri, values);
    }

    /**
     * Delete the message with given message ID
     */
    public static int deleteByMsgId(ContentResolver resolver,
                                  long messagesId) {
        if (resolver == null) {
            return 0;
        }

        // Deletes at most the rows with this _id, bound as an argument, and returns the provider's
        // deleted count (0 when none match).
        return resolver.delete(chatGroupMessageUri, "_id=?",
                new String[] { String.valueOf(messagesId) });
    }

    /**
     * Delete all messages with given thread ID
     */
    public static int deleteByThreadId(ContentResolver resolver,
                                     long threadId) {
        if (resolver == null) {
            return 0;
        }

        // The thread id is encoded in the path as thread/<id> with no selection, so which rows are
        // removed depends on how the provider handles that path. The method itself adds no thread
        // filter.
        return resolver.delete(Uri.withAppendedPath(chatGroupMessageUri, "thread/" + threadId),
                null, null);
    }

    /**
     * Query message to check whether it exists
     *
     * @param body     message content
     * @param threadId thread_id of message
     */
    public static Cursor queryByThreadIdAndBody(ContentResolver resolver, long threadId,
                                              String body) {
        if (resolver == null) {
            return null;
        }

        // Matches the body text exactly together with the thread. The returned cursor is owned by
        // the caller, who must close it; a null resolver returns null.
        return resolver.query(chatGroupMessageUri, allColumns, "thread_id=? AND body=?",
                new String[]{String.valueOf(threadId), body}, null);
    }

    /**
     * Get contributionID according to the message ID
     *
     * @param resolver: Content resolver
     * @param msgId: Message ID
     * @return contributionID
     */
    public static String getContributionIdByMsgId(ContentResolver resolver, long msgId) {
        Cursor cursor = null;
        String contributionId = null;
        try {
            // queryByMsgId returns null for a null resolver; that falls through to a null result
            // rather than an exception.
            cursor = queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                contributionId = cursor.getString(cursor.getColumnIndex("contribution_id"));
                logger.debug("getGroupContributionIdByMsgId "
                        + "msgId=" + msgId
                        + ", contributionId=" + contributionId);
            }
        } catch (SQLiteException e) {
            logger.error("getGroupContributionIdByMsgId SQLiteException.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contributionId;
    }

    /**
     * Get the message date according the message ID
     */
    public static Long getDateTimeByMsgId(Context context, long messagesId) {
        // Starts at 0, so a null context, a missing row or a caught exception all return 0 rather
        // than null, even though the return type is boxed.
        Long globalDateTime = 0L;

        if (context == null) {
            return globalDateTime;
        }

        Cursor cursor = null;
        try {
            cursor = queryByMsgId(context.getContentResolver(), messagesId);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the local date column (the one updateMessageDate writes), not global_date.
                globalDateTime = cursor.getLong(cursor.getColumnIndex("date"));
            }
        } catch (Exception e) {
            logger.error("getGroupDateTimeMessageByMsgId exception = "
                    + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug("getGroupDateTimeMessageByMsgId "
                + "msgId = " + messagesId);

        return globalDateTime;
    }

    /**
     * The context argument is not read; both the thread lookup and the count use
     * ImMessageStore.resolver.
     */
    public static int getGroupMemberCount(Context context, String groupName) {
        // getThreadIdByGroupName returns 0 when the name is not found, and the count below then
        // runs for thread_id 0.
        long groupThreadId = getThreadIdByGroupName(ImMessageStore.resolver, groupName);
        int count = 0;
        Cursor cursor = null;

        try {
            // Counts member rows with a COUNT(*) projection instead of loading them; column 0
            // holds the count.
            cursor = ImMessageStore.resolver.query(ChatMemberTable.contentUri,
                    new String[]{"COUNT(*)"}, "thread_id=?", new String[]{String.valueOf(groupThreadId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            logger.error("content://rcs.messaging.example/chatgroupmessage "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug("getGroupMemberCount groupName = " + groupName
                + "groupThreadId = " + groupThreadId
                + "count = " + count);

        // The result is always one more than the counted rows. For example, 4 member rows for the
        // thread give 5, and a failed query gives 1.
        return (count + 1);
    }

    /**
     * Builds a map from each member's getOnlyUri form of rcs_id to a ChatMemberEntry filled with
     * id, status, raw rcs_id, nickname and manage type. If an exception is thrown partway through,
     * the entries added so far are returned.
     */
    public static HashMap<String /* ADDRESS */, ChatMemberEntry> getMemberHashByThreadId(ContentResolver resolver,long threadId) {
        HashMap<String, ChatMemberEntry> hashMap = new HashMap<String, ChatMemberEntry>();
        Cursor cursor = null;
        try {
            cursor = ChatMemberTable.queryByThreadId(resolver,threadId);
            if (cursor != null && cursor.moveToFirst()) {
                int index_MemberId = cursor.getColumnIndex("_id");
                int index_rcsId = cursor.getColumnIndex("rcs_id");
                int index_status = cursor.getColumnIndex("status");
                int index_nickname = cursor.getColumnIndex("nickname");
                int index_groupManageType = cursor.getColumnIndex("groupmanagetype");
                do {
                    ChatMemberEntry memberItem = new ChatMemberEntry();

                    long memberId = cursor.getLong(index_MemberId);
                    int status = cursor.getInt(index_status);
                    String nickname = cursor.getString(index_nickname);
                    String rcs = cursor.getString(index_rcsId);
                    int groupManageType = cursor.getInt(index_groupManageType);
                    // The key is derived from rcs_id while the entry keeps the raw rcs_id. Two
                    // rows whose rcs_id reduce to the same key share one slot, and the later row
                    // replaces the earlier one.
                    String address = SysApi.PhoneUtils.getOnlyUri(rcs);

                    memberItem.setRecordId(memberId);
                    memberItem.setStatus(status);
                    memberItem.setRcsUri(rcs);
                    memberItem.setNickname(nickname);
                    memberItem.setGroupManageType(groupManageType);

                    logger.debug("getGroupMemberHashByThreadId addr = " + rcs
                            + " getOnlyUri address = " + address);

                    hashMap.put(address, memberItem);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            logger.error("content://rcs.messaging.example/chatgroupmessage "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug("getGroupMemberHashByThreadId threadId = " + threadId);

        return hashMap;
    }

    public static List<ChatMemberEntry> getMemberListByThreadId(Context context,long threadId,int limit){

        List<ChatMemberEntry> list = new ArrayList<ChatMemberEntry>();
        Cursor cursor = null;
        try {
            // context.getContentResolver() runs inside the try, so a null context ends up in the
            // catch below and returns an empty list.
            cursor = ChatMemberTable.queryByThreadId(context.getContentResolver(),threadId);
            if (cursor != null && cursor.moveToFirst()) {
                int index_MemberId = cursor.getColumnIndex("_id");
                int index_threadId = cursor.getColumnIndex("thread_id");
                int index_nickname = cursor.getColumnIndex("nickname");
                int index_rcsId = cursor.getColumnIndex("rcs_id");
                int index_role = cursor.getColumnIndex("role");
                int index_status = cursor.getColumnIndex("status");
                int index_groupManageType = cursor.getColumnIndex("groupmanagetype");
                do {
                    long memberId = cursor.getLong(index_MemberId);
                    long dbthreadId = cursor.getLong(index_threadId);
                    String name = cursor.getString(index_nickname);
                    String db_address = cursor.getString(index_rcsId);
                    int role = cursor.getInt(index_role);
                    int status = cursor.getInt(index_status);
                    int groupManageType = cursor.getInt(index_groupManageType);
                    // The member number is rcs_id passed through
                    // CountryCodeUtil.addCountryCodeToNumber, while getMemberNumbers returns the
                    // raw rcs_id values.
                    String number = CountryCodeUtil.addCountryCodeToNumber(db_address);

                    logger.debug("getGroupMemberListByThreadId number = " + number
                            + " db_address = " + db_address);
                    ChatMemberEntry memberItem = new ChatMemberEntry(context,
                            memberId, dbthreadId, number, name, role, status, groupManageType);
                    list.add(memberItem);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            logger.error("content://rcs.messaging.example/chatgroupmessage "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug("getGroupMemberListByThreadId threadId = " + threadId + "limit = " + limit);
        return list;
    }

    /**
     * Get all group member numbers
     *
     * @param groupthreadId thread_id of group
     * @return list of member numbers
     */
    public static List<String> getMemberNumbers(long groupthreadId) {
        List<String> numbers = new ArrayList<String>();
        Cursor cursor = null;

        try {
            // Goes through the static ImMessageStore.resolver; without it the call throws inside
            // the try and an empty list is returned.
            cursor = ChatMemberTable.queryByThreadId(ImMessageStore.resolver, groupthreadId);
            if (cursor != null && cursor.moveToFirst()) {
                // Get columns index
                int index_rcsId = cursor.getColumnIndex("rcs_id");
                do {
                    // Get column data
                    String db_address = cursor.getString(index_rcsId);
                    // Null or empty rcs_id values are skipped, so the list may be shorter than the
                    // member row count. Duplicate values are kept.
                    if (!TextUtils.isEmpty(db_address)) {
                        numbers.add(db_address);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.error("getGroupMemberNumbers() "
                    + "content://rcs.messaging.example/chatgroupmessage "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return numbers;
    }

    public static String getMemberByAddress(long threadId, String address) {
        Cursor cursor = null;
        String phoneNumber = null;
        try {
            // How the address is matched is decided by ChatMemberTable.queryByThreadAndAddress.
            // Only the first row's raw rcs_id is returned, or null when there is no row or the
            // query fails.
            cursor = ChatMemberTable.queryByThreadAndAddress(ImMessageStore.resolver, threadId, address);
            if (cursor != null && cursor.moveToFirst()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex("rcs_id"));
            }
        } catch (Exception e) {
            logger.error("getGroupMemberbyAddress() caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getGroupMemberbyAddress() address = " + phoneNumber);
        return phoneNumber;
    }

    /**
     * Query the requested group message by global messages ID
     */
    public static ShareRecord getGroupMessageByGlobalId(Context context, String globalMsgId) {
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // A global id can match several rows; only the first row the cursor returns is mapped.
            cursor = queryByGlobalId(context.getContentResolver(), globalMsgId);
            if (cursor != null && cursor.moveToFirst()) {
                // The finally block closes the cursor after this return value is built, so
                // cursorToMessage must copy every field it needs out of the row before it returns.
                return cursorToMessage(context, cursor);
            }
        } catch (Exception e) {
            logger.error("content://rcs.messaging.example/chatgroupmessage "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Query the requested group message by message ID
     */
    public static ShareRecord getGroupMessageByMsgId(Context context, long messagesId) {
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = queryByMsgId(context.getContentResolver(), messagesId);
            if (cursor != null && cursor.moveToFirst()) {
                // Returns from inside the try. The debug line below is reached only when no row is
                // found or an exception is caught.
                return cursorToMessage(context, cursor);
            }
        } catch (Exception e) {
            logger.error("content://rcs.messaging.example/chatgroupmessage "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug("getGroupMessageByMsgId msgId = " + messagesId);

        return null;
    }

    /**
     * Maps the row the cursor is currently on into a ShareRecord. The cursor is neither moved nor
     * closed, so the caller must position it first and close it afterwards. A null cursor returns
     * null.
     */
    public static ShareRecord cursorToMessage(Context context, Cursor cursor) {

        if (cursor == null) {
            return null;
        }
        // Get columns index
        int type_index = cursor.getColumnIndex("type");
        // Indices are looked up on every call, because each caller supplies its own cursor whose
        // projection here is allColumns.
        int msgid_index = cursor.getColumnIndex("_id");
        int threadid_index = cursor.getColumnIndex("thread_id");
        int address_index = cursor.getColumnIndex("address");
        int body_index = cursor.getColumnIndex("body");
        int read_index = cursor.getColumnIndex("read");
        int status_index = cursor.getColumnIndex("status");
        int time_index = cursor.getColumnIndex("date");
        // operate_code is not written by buildValues; its value comes from markOperateAsRead or
        // from the provider's default.
        int operatecode_index = cursor.getColumnIndex("operate_code");
        int error_code_index = cursor.getColumnIndex("error_code");
        int metadata_index = cursor.getColumnIndex("meta_data");
        int global_index = cursor.getColumnIndex("global_id");
        int global_date_index = cursor.getColumnIndex("global_date");
        int contributionId_index = cursor.getColumnIndex("contribution_id");
        int replyto_contributionId_index = cursor.getColumnIndex("reply_to_contribution_id");
        int reply_to_index = cursor.getColumnIndex("reply_to");
        int reffered_by_uri_index = cursor.getColumnIndex("reffered_by_uri");
        int service_kind_index = cursor.getColumnIndex("service_kind");
        int chat_type_index = cursor.getColumnIndex("chat_type");

        // Get column data
        long msgId = cursor.getLong(msgid_index);
        int type = cursor.getInt(type_index);
        long threadId = cursor.getLong(threadid_index);
        String address = cursor.getString(address_index);
        String body = cursor.getString(body_index);
        int read = cursor.getInt(read_index);
        int status = cursor.getInt(status_index);
        long time = cursor.getLong(time_index);
        int operateCode = cursor.getInt(operatecode_index);
        int errcode = cursor.getInt(error_code_index);
        String metadata = cursor.getString(metadata_index);
        String globalMsgId = cursor.getString(global_index);
        String globalDate = cursor.getString(global_date_index);
        String contributionId = cursor.getString(contributionId_index);
        String replyto_contributionId = cursor.getString(replyto_contributionId_index);
        String reply_to = cursor.getString(reply_to_index);
        String reffered_by_uri = cursor.getString(reffered_by_uri_index);
        int service_kind = cursor.getInt(service_kind_index);
        int chat_type = cursor.getInt(chat_type_index);

        ShareRecord messageItem = new ShareRecord(context, msgId,
                threadId, address, body, read, type, time, status,
                operateCode, errcode, metadata, globalMsgId, globalDate, service_kind, chat_type);
        messageItem.setContributionId(contributionId);
        messageItem.setReplyToContributionId(replyto_contributionId);
        messageItem.setReplyTo(reply_to);
        // The reffered_by_uri column is carried into ShareRecord through setDisplayName2.
        messageItem.setDisplayName2(reffered_by_uri);

        return messageItem;
    }

    /**
     * Query the serviceKind for the requested group message by msgId
     *
     * @param resolver The content resolver
     * @param msgId    The message ID to query
     */
    public static int getServiceKindByMsgId(ContentResolver resolver,
                                            long msgId) {
        // Defaults to 0, which is returned for a missing resolver, a missing row or any exception.
        int serviceKind = 0;

        Cursor cursor = null;
        try {
            // No null check here is needed for the resolver: queryByMsgId returns null for a null
            // resolver, and the code then returns the default.
            cursor = queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                int iServiceKind = cursor.getColumnIndex("service_kind");
                serviceKind = cursor.getInt(iServiceKind);
                logger.debug("getGroupServiceKindByMsgId "
                        + "msgId=" + msgId
                        + ","
                        + "iServiceKind=" + iServiceKind
                        + ","
                        + "serviceKind=" + serviceKind);
            }
        } catch (RuntimeException e) {
            logger.error("getMassThreadIdByMsgId RuntimeException.");
        } catch (Exception e) {
            logger.error("getMassThreadIdByMsgId exception.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return serviceKind;
    }

    /**
     * Get thread ID according the message ID
     */
    public static long getThreadIdByMsgId(Context context, long messagesId) {
        if (context == null) {
            return -1;
        }

        // Uses -1 as the not-found value for a null context, a missing row or a caught exception.
        // getThreadIdByGroupName uses 0 for the same case, so callers must check each method's
        // sentinel separately.
        long threadId = -1;

        Cursor cursor = null;
        try {
            cursor = queryByMsgId(context.getContentResolver(), messagesId);
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            }
        } catch (RuntimeException e) {
            logger.error("getGroupThreadIdByMsgId RuntimeException.");
        } catch (Exception e) {
            logger.error("getGroupThreadIdByMsgId exception.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return threadId;
    }

    /**
     * Returns 0 when the group name is not found or the query fails. The lookup always goes
     * through ImMessageStore.resolver.
     */
    public static long getThreadIdByGroupName(ContentResolver resolver, String groupName) {
        long threadId = 0;
        Cursor cursor = null;

        try {
            cursor = ChatGroupStore.queryByName(ImMessageStore.resolver, groupName);
            // If more than one group row matches the name, only the first row's thread_id is used.
            if (cursor != null && cursor.moveToFirst()) {
                int iColumn = cursor.getColumnIndex("thread_id");
                threadId = cursor.getLong(iColumn);
            }
        } catch (Exception e) {
            logger.error("content://rcs.messaging.example/chatgroup "
                    + "caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return threadId;
    }

    /**
     * Mark a thread as read
     *
     * @param resolver the content resolver
     * @param threadId the thread id
     * @return true if the request succeeds
     */
    public static boolean markAllMessagesRead(ContentResolver resolver, long threadId) {
        // Only rows still at read=0 are touched, so the result is false when the thread was
        // already fully read. The update goes through ImMessageStore.resolver, which must be
        // set before this is called.
        boolean result = false;

        // thread_id and read are both bound placeholders; the read value is bound as "0", so only
        // unread rows match.
        StringBuilder where = new StringBuilder("thread_id");
        where.append("=?");
        where.append(" AND ").append("read").append("=?");

        ContentValues values = new ContentValues(1);
        values.put("read", 1);
        int count = ImMessageStore.resolver.update(chatGroupMessageUri, values,
                where.toString(), new String[]{String.valueOf(threadId),
                        String.valueOf(0)});

        logger.debug("markAllMessageStatusAsRead count = " + count);

        // The count is what the provider reports for the guarded update, so an already-read thread
        // returns false even though the thread ends up fully read.
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Mark outbox message in a thread as sending failed
     */
    public static boolean markAllOutboxSendingAsFailed(ContentResolver resolver,
                                                long threadId) {
        if (resolver == null) {
            return false;
        }

        boolean result = false;
        ContentValues values = new ContentValues(1);
        values.put("status", 4);
        // Sets status 4 only for rows in this thread whose type is 4 or 108 and whose status is
        // still 0. The thread id is concatenated into the clause rather than bound.
        int count =
                resolver.update(
                        chatGroupMessageUri,
                        values,
                        "thread_id='"
                                + threadId
                                + "' AND (type='4' OR type='108') AND status='0'", null);

        logger.debug("markAllOutboxSendingMessageStatusAsFailed count = " + count);

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Mark all sending messages in the database as failed
     */
    public static boolean markAllSendingAsFailed(ContentResolver resolver) {
        if (resolver == null) {
            return false;
        }

        boolean result = false;
        ContentValues values = new ContentValues(1);
        values.put("status", 4);
        // Not limited to a thread: every row at status 0 or 5 in the whole table moves to 4, a
        // wider set than markThreadSendingAsFailed touches.
        int count = resolver.update(chatGroupMessageUri, values,
                "status='0' OR status='5'",
                null);

        logger.debug("All markAllSendingMessageStatusAsFailed count = " + count);

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Mark sending message in a thread as sending failed
     */
    public static boolean markThreadSendingAsFailed(ContentResolver resolver,
                                              long threadId) {
        if (resolver == null) {
            return false;
        }

        boolean result = false;

        // Any message type in the thread qualifies, unlike markAllOutboxSendingAsFailed, but only
        // rows at status 0 change; rows at 5 are left unchanged.
        StringBuilder where = new StringBuilder("thread_id");
        where.append("=?");
        where.append(" AND ").append("status").append("=?");
        String[] mWhere = new String[]{String.valueOf(threadId),
                String.valueOf(0)};

        ContentValues values = new ContentValues(1);
        values.put("status", 4);

        int count = resolver.update(chatGroupMessageUri, values,
                where.toString(), mWhere);

        logger.debug("markAllSendingMessageStatusAsFailed count = " + count);

        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 将指定的群消息状态置为operate_code
     */
    public static boolean markOperateAsRead(ContentResolver resolver,
                                           long messagesId, int code) {
        if (resolver == null) {
            return false;
        }
        boolean result = false;
        ContentValues values = new ContentValues(1);
        // Writes the given code into operate_code for one _id; cursorToMessage reads it back. The
        // result is true when the provider reports at least one row changed.
        values.put("operate_code", code);

        int count = resolver.update(chatGroupMessageUri, values,
                "_id=?", new String[]{String.valueOf(messagesId)});
        logger.debug("markMessageOprateAsOpRead msgId=" + messagesId
                + " count=" + count);

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Mark sending message as failed in database.
     */
    public static boolean markSendingAsFailed(ContentResolver resolver, long msgId) {
        if (resolver == null) {
            return false;
        }
        boolean result = false;

        // The guard requires the row to still be at status 0. For example, a row already at 1 is
        // left unchanged and the method returns false.
        StringBuilder where = new StringBuilder("_id");
        where.append("=?");
        where.append(" AND ").append("status").append("=?");
        String[] mWhere = new String[]{String.valueOf(msgId),
                String.valueOf(0)};
        logger.debug("markSendingMessageStatusAsFailed where = "
                + where.toString());
        ContentValues values = new ContentValues(1);
        values.put("status", 4);

        int count = resolver.update(chatGroupMessageUri, values,
                where.toString(), mWhere);
        logger.debug("markSendingMessageStatusAsFailed msgId=" + msgId
                + " count=" + count);

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Query the requested group message by global messages ID
     *
     * @param resolver    The content resolver
     * @param globalMsgId The global message ID to query
     * @return The cursor containing the matching group messages
     */
    public static Cursor queryByGlobalId(ContentResolver resolver, String globalMsgId) {
        if (resolver == null) {
            return null;
        }

        // Binds the global id as the only argument. The caller owns the cursor, which may hold
        // several rows, and must close it; getGroupMessageByGlobalId maps only the first.
        return resolver.query(chatGroupMessageUri, allColumns, "global_id=?",
                new String[]{globalMsgId}, null);
    }

    /**
     * Query the requested group message by messages ID
     *
     * @param resolver       The content resolver
     * @param messagesId     The message ID to query
     * @return The cursor containing the matching group message
     */
    public static Cursor queryByMsgId(ContentResolver resolver, long messagesId) {
        if (resolver == null) {
            return null;
        }

        // The shared row lookup behind the getters above. Each of them treats a null cursor or an
        // empty cursor as not found and closes the cursor in its own finally block.
        return resolver.query(chatGroupMessageUri, allColumns, "_id=?",
                new String[]{String.valueOf(messagesId)}, null);
    }

}
