/*
 * Static helpers that read and write chat-group rows through the content provider at CONTENT_URI,
 * the "chatgroup" path under MessageProvider.BASE_URI. Writes either go through toContentValues,
 * which maps a ChatGroupInfo onto column names, or through single-column updaters that address
 * rows by a "thread/<id>" path. Reads copy cursor columns back into ChatGroupInfo setters whose
 * names differ from the columns (owner_addr into alias, global_group_id into avatarPath, and so
 * on), so the writer mapping and every reader must be changed together. The query* helpers hand an
 * open cursor to the caller, who must close it, while the getters close theirs in finally and log
 * the exceptions they catch instead of rethrowing.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatGroupStore {
    /**
     * Column set for the query* helpers and getAllReadyGroups; getAllGroupInfo and getMaxThreadId
     * pass a null projection instead. A reader looks each column up by name, so dropping a name
     * here makes getColumnIndex return -1 for it in the readers that use this projection.
     */
    public static final String[] PROJECTION = new String[]{"_id", "thread_id", "sc_group_id", "global_group_id", "chat_uri", "date", "name", "my_display_name", "subject", "server_subject", "type", "status", "owner_addr", "chair_man", "chat_type", "is_saved_to_contact", "is_disp_in_chat_list", "conversation_id", "contribution_id", "reply_to_contribution_id", "reply_to", "is_retrieve"};
    public static Logger logger = Logger.getLogger(ChatGroupStore.class.getName());
    /**
     * Base Uri for inserts and for filtered queries and deletes; the updaters and deleteByThreadId
     * append "thread/<id>", while updateThreadId appends a bare row id.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.BASE_URI, "chatgroup");

    /**
     * Every thread-based updater follows this pattern. It writes only the named column on the rows
     * under "thread/<threadId>" and returns the provider's update count, or 0 when the resolver is null.
     */
    public static int updateChatUri(ContentResolver contentResolver, long threadId, String chatUri) {
        if (contentResolver == null) {
            return 0;
        }
        // For threadId 42 this gives CONTENT_URI plus "/thread/42"; the provider turns that path
        // into the row filter, so no selection is passed.
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("chat_uri", chatUri);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * Only this updater catches SQLiteException; it logs and returns 0, so a caller sees the same
     * 0 for a failed write as for no matching row, while the other updaters let provider
     * exceptions propagate.
     */
    public static int updateScGroupId(ContentResolver contentResolver, long threadId, long scGroupId) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("sc_group_id", Long.valueOf(scGroupId));
        try {
            return contentResolver.update(threadUri, contentValues, null, null);
        } catch (SQLiteException e) {
            logger.error("updateScGroupId() caught SQLiteException");
            return 0;
        }
    }

    /**
     * Packs the arguments into a ChatGroupInfo and reuses toContentValues, so this insert writes
     * the same columns as insertGroupInfo. Arguments land by position: globalGroupId in
     * avatarPath, chatUri in creatorUri, date in lastTime, isSavedToContact in mute,
     * isDispInChatList in pinned, conversationId in subject, contributionId in extra,
     * replyToContributionId in tag. Returns the Uri the provider gives back for the new row, or
     * null for a null resolver.
     */
    public static Uri insertChatGroup(ContentResolver contentResolver, String ownerAddress, long threadId, long scGroupId, String globalGroupId, String chatUri, long date, String name, String subject, int type, int status, int isSavedToContact, int isDispInChatList, String conversationId, String contributionId, String replyToContributionId) {
        if (contentResolver == null) {
            return null;
        }
        ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
        // The owner is normalized here and toContentValues normalizes getAlias again before
        // writing owner_addr.
        chatGroupInfo.setAlias(ImMessageStore.normalizeAddress(ownerAddress));
        chatGroupInfo.setThreadId(threadId);
        chatGroupInfo.setScGroupId(scGroupId);
        chatGroupInfo.setAvatarPath(globalGroupId);
        chatGroupInfo.setCreatorUri(chatUri);
        chatGroupInfo.setLastTime(date);
        chatGroupInfo.setName(name);
        // The same subject goes into remark and announcement, so a new row gets identical text in
        // its subject and server_subject columns.
        chatGroupInfo.setRemark(subject);
        chatGroupInfo.setAnnouncement(subject);
        chatGroupInfo.setType(type);
        chatGroupInfo.setStatus(status);
        chatGroupInfo.setMute(isSavedToContact);
        chatGroupInfo.setPinned(isDispInChatList);
        chatGroupInfo.setSubject(conversationId);
        chatGroupInfo.setExtra(contributionId);
        chatGroupInfo.setTag(replyToContributionId);
        return contentResolver.insert(CONTENT_URI, toContentValues(chatGroupInfo));
    }

    /**
     * Returns null when either argument is null; otherwise the provider's Uri for the inserted
     * row.
     */
    public static Uri insertGroupInfo(ContentResolver contentResolver, ChatGroupInfo chatGroupInfo) {
        if (chatGroupInfo != null && contentResolver != null) {
            return contentResolver.insert(CONTENT_URI, toContentValues(chatGroupInfo));
        }
        return null;
    }

    /**
     * Builds the values for an insert: 17 columns, leaving out _id, my_display_name, chair_man,
     * reply_to and is_retrieve, which in this class are only written by their own updaters. The
     * alias is normalized into owner_addr so that stored owners match the normalized addresses
     * used on insert. Returns null for a null info.
     */
    public static ContentValues toContentValues(ChatGroupInfo chatGroupInfo) {
        if (chatGroupInfo == null) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        String ownerAddr = ImMessageStore.normalizeAddress(chatGroupInfo.getAlias());
        contentValues.put("thread_id", Long.valueOf(chatGroupInfo.getThreadId()));
        contentValues.put("sc_group_id", Long.valueOf(chatGroupInfo.getScGroupId()));
        contentValues.put("global_group_id", chatGroupInfo.getAvatarPath());
        contentValues.put("chat_uri", chatGroupInfo.getCreatorUri());
        contentValues.put("date", Long.valueOf(chatGroupInfo.getLastTime()));
        contentValues.put("name", chatGroupInfo.getName());
        contentValues.put("owner_addr", ownerAddr);
        contentValues.put("subject", chatGroupInfo.getRemark());
        contentValues.put("server_subject", chatGroupInfo.getAnnouncement());
        contentValues.put("type", Integer.valueOf(chatGroupInfo.getType()));
        contentValues.put("status", Integer.valueOf(chatGroupInfo.getStatus()));
        contentValues.put("is_saved_to_contact", Integer.valueOf(chatGroupInfo.getMute()));
        contentValues.put("is_disp_in_chat_list", Integer.valueOf(chatGroupInfo.getPinned()));
        // chat_type is derived, not taken from the info: a name such as "Mass_Team" gives 3, while
        // "Team", "mass_Team" (startsWith is case-sensitive) or a null name give 2.
        if (chatGroupInfo.getName() != null && chatGroupInfo.getName().startsWith("Mass_")) {
            contentValues.put("chat_type", Integer.valueOf(3));
        } else {
            contentValues.put("chat_type", Integer.valueOf(2));
        }
        contentValues.put("conversation_id", chatGroupInfo.getSubject());
        contentValues.put("contribution_id", chatGroupInfo.getExtra());
        contentValues.put("reply_to_contribution_id", chatGroupInfo.getTag());
        return contentValues;
    }

    /**
     * Writes only the subject column; server_subject is changed by updateServerSubject.
     */
    public static int updateSubject(ContentResolver contentResolver, long threadId, String subject) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("subject", subject);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    public static int updateContributionId(ContentResolver contentResolver, long threadId, String contributionId) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("contribution_id", contributionId);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    public static int updateReplyToContributionId(ContentResolver contentResolver, long threadId, String replyToContributionId) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("reply_to_contribution_id", replyToContributionId);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * conversation_id is part of the filters in queryByChatUriConversationOwner,
     * queryByConversationAndOwner and deleteByChatUriConversationOwnerDate, so changing it changes
     * which rows those calls match.
     */
    public static int updateConversationId(ContentResolver contentResolver, long threadId, String conversationId) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("conversation_id", conversationId);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * toContentValues never writes my_display_name, so in this class this updater is its only
     * writer.
     */
    public static int updateMyDisplayName(ContentResolver contentResolver, long threadId, String myDisplayName) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("my_display_name", myDisplayName);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * chair_man is likewise left out of toContentValues and is set only here.
     */
    public static int updateChairMan(ContentResolver contentResolver, long threadId, String chairMan) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("chair_man", chairMan);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * getAllReadyGroups lists a row only when this column is 1 and status is 1, so writing any
     * other value hides the group from that list.
     */
    public static int updateIsDispInChatList(ContentResolver contentResolver, long threadId, int isDispInChatList) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("is_disp_in_chat_list", Integer.valueOf(isDispInChatList));
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * Moves the row addressed by rowId onto thread id threadId.
     */
    public static int updateThreadId(ContentResolver contentResolver, long rowId, long threadId) {
        if (contentResolver == null) {
            return 0;
        }
        // Unlike every other updater here, this path has no "thread/" segment and appends rowId
        // directly. Don't assume rowId means the same thing as the thread id taken by the other
        // methods.
        Uri rowUri = Uri.withAppendedPath(CONTENT_URI, rowId + "");
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("thread_id", Long.valueOf(threadId));
        return contentResolver.update(rowUri, contentValues, null, null);
    }

    /**
     * getGroupChatEntryByThreadId reads this column back as a boolean, where 0 is false and any
     * other value is true.
     */
    public static int updateIsRetrieve(ContentResolver contentResolver, long threadId, int isRetrieve) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("is_retrieve", Integer.valueOf(isRetrieve));
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * type arrives as a long and is stored as a Long, whereas toContentValues writes it from an
     * int.
     */
    public static int updateType(ContentResolver contentResolver, long threadId, long type) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("type", Long.valueOf(type));
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * Status 1 is one of the conditions getAllReadyGroups filters on, and getAllGroupInfo can
     * filter by any set of statuses.
     */
    public static int updateStatus(ContentResolver contentResolver, long threadId, int status) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("status", Integer.valueOf(status));
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    public static int updateServerSubject(ContentResolver contentResolver, long threadId, String serverSubject) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("server_subject", serverSubject);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * Both columns travel in one update call, so they are written together rather than in two
     * separate provider calls.
     */
    public static int updateGlobalGroupIdAndChatUri(ContentResolver contentResolver, long threadId, String globalGroupId, String chatUri) {
        if (contentResolver == null) {
            return 0;
        }
        Uri threadUri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("global_group_id", globalGroupId);
        contentValues.put("chat_uri", chatUri);
        return contentResolver.update(threadUri, contentValues, null, null);
    }

    /**
     * Returns the group row for threadId, or null when threadId is not positive, no row exists, or
     * reading fails. reply_to_contribution_id is not loaded here.
     */
    public static ChatGroupInfo getGroupChatEntryByThreadId(Context context, long threadId) {
        // Uses the shared ImMessageStore.resolver; the context argument is never read. If that
        // resolver is null, queryByThreadId returns null, moveToFirst throws NullPointerException,
        // and the catch below turns it into a null result.
        ContentResolver contentResolver = ImMessageStore.resolver;
        if (threadId <= 0) {
            return null;
        }
        Cursor cursor = null;
        ChatGroupInfo chatGroupInfo = null;
        try {
            cursor = queryByThreadId(contentResolver, threadId);
            // Only the first row is read; the query has no sort order, so with several rows for
            // one thread the one chosen is up to the provider.
            if (!cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex("_id");
            int columnIndex2 = cursor.getColumnIndex("thread_id");
            int columnIndex3 = cursor.getColumnIndex("sc_group_id");
            int columnIndex4 = cursor.getColumnIndex("name");
            int columnIndex5 = cursor.getColumnIndex("owner_addr");
            int columnIndex6 = cursor.getColumnIndex("chair_man");
            int columnIndex7 = cursor.getColumnIndex("global_group_id");
            int columnIndex8 = cursor.getColumnIndex("chat_uri");
            int columnIndex9 = cursor.getColumnIndex("subject");
            int columnIndex10 = cursor.getColumnIndex("server_subject");
            int columnIndex11 = cursor.getColumnIndex("my_display_name");
            int columnIndex12 = cursor.getColumnIndex("type");
            int columnIndex13 = cursor.getColumnIndex("status");
            int columnIndex14 = cursor.getColumnIndex("is_saved_to_contact");
            int columnIndex15 = cursor.getColumnIndex("is_disp_in_chat_list");
            int columnIndex16 = cursor.getColumnIndex("contribution_id");
            int columnIndex17 = cursor.getColumnIndex("conversation_id");
            // Any nonzero is_retrieve, such as 1 or 2, becomes true in setSilent; 0 becomes false.
            boolean isRetrieve = cursor.getInt(cursor.getColumnIndex("is_retrieve")) != 0;
            chatGroupInfo = new ChatGroupInfo();
            chatGroupInfo.setRecordId(cursor.getLong(columnIndex));
            chatGroupInfo.setThreadId(cursor.getLong(columnIndex2));
            chatGroupInfo.setScGroupId(cursor.getLong(columnIndex3));
            chatGroupInfo.setName(cursor.getString(columnIndex4));
            // Columns go into setters with other names: owner_addr into alias, chair_man into
            // lastMessage, my_display_name into notice, is_saved_to_contact into mute,
            // is_disp_in_chat_list into pinned, contribution_id into extra, conversation_id into
            // subject.
            chatGroupInfo.setAlias(cursor.getString(columnIndex5));
            chatGroupInfo.setLastMessage(cursor.getString(columnIndex6));
            chatGroupInfo.setAvatarPath(cursor.getString(columnIndex7));
            chatGroupInfo.setCreatorUri(cursor.getString(columnIndex8));
            chatGroupInfo.setRemark(cursor.getString(columnIndex9));
            chatGroupInfo.setAnnouncement(cursor.getString(columnIndex10));
            chatGroupInfo.setNotice(cursor.getString(columnIndex11));
            chatGroupInfo.setType(cursor.getInt(columnIndex12));
            chatGroupInfo.setStatus(cursor.getInt(columnIndex13));
            chatGroupInfo.setMute(cursor.getInt(columnIndex14));
            chatGroupInfo.setPinned(cursor.getInt(columnIndex15));
            chatGroupInfo.setExtra(cursor.getString(columnIndex16));
            chatGroupInfo.setSubject(cursor.getString(columnIndex17));
            chatGroupInfo.setSilent(isRetrieve);
        } catch (RuntimeException e) {
            logger.error("getGroupChatEntryByThreadId caught RuntimeException: " + e);
        } catch (Exception e2) {
            logger.error("getGroupChatEntryByThreadId caught exception = " + e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatGroupInfo;
    }

    /**
     * Returns an open cursor over PROJECTION that the caller must close, or null for a null
     * resolver.
     */
    public static Cursor queryByThreadId(ContentResolver contentResolver, long threadId) {
        if (contentResolver == null) {
            return null;
        }
        // threadId is a long formatted by Java, so for 42 the selection is thread_id='42' and
        // holds only digits and an optional minus sign; no bind argument is used.
        String selection = "thread_id='" + threadId + "'";
        return contentResolver.query(CONTENT_URI, PROJECTION, selection, null, null);
    }

    /**
     * Bind arguments follow the placeholders in order, global group id then owner; rows come back
     * unsorted.
     */
    public static Cursor queryByGlobalGroupIdAndOwner(ContentResolver contentResolver, String globalGroupId, String ownerAddress) {
        if (contentResolver == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("global_group_id");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("owner_addr");
        sb.append("=?");
        return contentResolver.query(CONTENT_URI, PROJECTION, sb.toString(), new String[]{globalGroupId, ownerAddress}, null);
    }

    public static Cursor queryByChatUriAndOwner(ContentResolver contentResolver, String chatUri, String ownerAddress) {
        if (contentResolver == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("chat_uri");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("owner_addr");
        sb.append("=?");
        return contentResolver.query(CONTENT_URI, PROJECTION, sb.toString(), new String[]{chatUri, ownerAddress}, null);
    }

    /**
     * Sorted by date descending, so the first row is the most recently dated match for this chat,
     * conversation and owner.
     */
    public static Cursor queryByChatUriConversationOwner(ContentResolver contentResolver, String chatUri, String conversationId, String ownerAddress) {
        if (contentResolver == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("chat_uri");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("conversation_id");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("owner_addr");
        sb.append("=?");
        return contentResolver.query(CONTENT_URI, PROJECTION, sb.toString(), new String[]{chatUri, conversationId, ownerAddress}, "date DESC");
    }

    /**
     * Matches on conversation and owner only, in bind order; rows come back unsorted.
     */
    public static Cursor queryByConversationAndOwner(ContentResolver contentResolver, String conversationId, String ownerAddress) {
        if (contentResolver == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("conversation_id");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("owner_addr");
        sb.append("=?");
        return contentResolver.query(CONTENT_URI, PROJECTION, sb.toString(), new String[]{conversationId, ownerAddress}, null);
    }

    /**
     * Exact name match through a bind argument, with no owner filter, so rows of every owner are
     * returned.
     */
    public static Cursor queryByName(ContentResolver contentResolver, String name) {
        if (contentResolver == null) {
            return null;
        }
        return contentResolver.query(CONTENT_URI, PROJECTION, "name=?", new String[]{name}, null);
    }

    /**
     * Deletes every row under "thread/<threadId>" and returns the provider's count, or 0 for a null
     * resolver.
     */
    public static int deleteByThreadId(ContentResolver contentResolver, long threadId) {
        if (contentResolver == null) {
            return 0;
        }
        return contentResolver.delete(Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId), null, null);
    }

    // Returns the highest stored thread id plus one, or -1 when none is found.
    public static long getMaxThreadId(ContentResolver contentResolver) {
        // Stays -1 when the table is empty or the query throws SQLiteException.
        long nextThreadId = -1;
        if (contentResolver == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            // A null projection returns all columns; sorting by thread_id descending puts the
            // largest id first, so for stored ids 3, 7 and 5 the first row holds 7 and the method
            // returns 8.
            cursor = contentResolver.query(CONTENT_URI, null, null, null, "thread_id DESC");
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                nextThreadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")) + 1;
            }
        } catch (SQLiteException e) {
            logger.error("getMaxThreadId() caught SQLiteException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nextThreadId;
    }

    /**
     * Loads every group row for ownerAddress, optionally limited to the given statuses. It returns
     * null rather than an empty map when nothing matches or the query throws. The statuses are
     * ints written straight into the selection; only the owner goes through a bind argument.
     */
    public static HashMap<String, ChatGroupInfo> getAllGroupInfo(String ownerAddress, int[] statuses) {
        // The initial capacity of 50 is a hint only; the builder grows for longer status lists.
        StringBuilder sb = new StringBuilder(50);
        sb.append("owner_addr");
        sb.append("=?");
        if (statuses != null) {
            // Each status is OR-ed in; the trailing "1!=1" closes the chain.
            sb.append(" and (");
            for (int status : statuses) {
                sb.append("status");
                sb.append("=");
                sb.append(status);
                // For statuses {1, 3} the selection becomes "owner_addr=? and (status=1 or
                // status=3 or  1!=1)". An empty array leaves "( 1!=1)", which matches no row and
                // so yields null; a null array filters on owner only.
                sb.append(" or ");
            }
            sb.append(" 1!=1)");
        }
        HashMap<String, ChatGroupInfo> hashMap = null;
        Cursor cursor = null;
        try {
            // Uses the resolver from AppContext rather than a parameter, and the query errors it
            // raises land in the catches below.
            cursor = AppContext.getContext().getContentResolver().query(CONTENT_URI, null, sb.toString(), new String[]{ownerAddress}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The map is created only once a first row exists, which is why no match gives
                // null rather than an empty map.
                hashMap = new HashMap<>();
                int columnIndex = cursor.getColumnIndex("chat_uri");
                do {
                    ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
                    chatGroupInfo.setCreatorUri(cursor.getString(columnIndex));
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column;
                    // that is a RuntimeException, caught below.
                    chatGroupInfo.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    chatGroupInfo.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
                    chatGroupInfo.setScGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("sc_group_id")));
                    chatGroupInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    chatGroupInfo.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("owner_addr")));
                    chatGroupInfo.setNotice(cursor.getString(cursor.getColumnIndexOrThrow("my_display_name")));
                    chatGroupInfo.setLastMessage(cursor.getString(cursor.getColumnIndexOrThrow("chair_man")));
                    chatGroupInfo.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    chatGroupInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    chatGroupInfo.setAvatarPath(cursor.getString(cursor.getColumnIndexOrThrow("global_group_id")));
                    chatGroupInfo.setCreatorUri(cursor.getString(cursor.getColumnIndexOrThrow("chat_uri")));
                    chatGroupInfo.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
                    chatGroupInfo.setAnnouncement(cursor.getString(cursor.getColumnIndexOrThrow("server_subject")));
                    chatGroupInfo.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
                    // Keyed by chat_uri, so of two rows with the same chat_uri the later one
                    // replaces the earlier; a null chat_uri is kept under the null key.
                    hashMap.put(chatGroupInfo.getCreatorUri(), chatGroupInfo);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("getAllGroupInfo() caught RuntimeException: " + e);
        } catch (Exception e2) {
            logger.error("getAllGroupInfo() caught exception = " + e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }

    /**
     * Returns the name from the first row for threadId, or null for a null context, no row, or any
     * exception.
     */
    public static String getChatGroupNameByThreadId(Context context, long threadId) {
        if (context == null) {
            return null;
        }
        // Takes its resolver from the context, unlike getGroupChatEntryByThreadId. threadId is not
        // range-checked here; a value with no row simply returns null.
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = queryByThreadId(contentResolver, threadId);
            // A null cursor from queryByThreadId makes this call throw NullPointerException, which
            // the catch below turns into null.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("name"));
            }
            return null;
        } catch (Exception e) {
            logger.error("getChatGroupNameByThreadId caught exception = " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes only rows whose date column equals date exactly. The date is passed as a string bind argument,
     * so it must be the same stored value, not a nearby time.
     */
    public static int deleteByChatUriConversationOwnerDate(ContentResolver contentResolver, String chatUri, String conversationId, String ownerAddress, long date) {
        if (contentResolver == null) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("chat_uri");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("conversation_id");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("owner_addr");
        sb.append("=?");
        sb.append(" AND ");
        sb.append("date");
        sb.append("=?");
        // Bind values follow the placeholders in order; the long date is turned into its decimal
        // string, for example 1500 becomes "1500".
        return contentResolver.delete(CONTENT_URI, sb.toString(), new String[]{chatUri, conversationId, ownerAddress, String.valueOf(date)});
    }

    public static List<ChatGroupInfo> getAllReadyGroups(ContentResolver contentResolver) {
        ArrayList<ChatGroupInfo> arrayList = null;
        if (contentResolver == null) {
            logger.error("getAllReadyGroupInfo, resolver is null");
            return null;
        }
        // The owner comes from the ImMessageStore instance rather than a parameter, so the list is
        // always for the current own address.
        String ownerAddress = ImMessageStore.getInstance().getMyAddress();
        StringBuilder sb = new StringBuilder("status=?");
        sb.append(" AND ");
        sb.append("is_disp_in_chat_list=?");
        sb.append(" AND ");
        sb.append("owner_addr=?");
        Cursor cursor = null;
        try {
            // Both "1" values bind status and is_disp_in_chat_list; rows come highest thread_id
            // first.
            cursor = contentResolver.query(CONTENT_URI, PROJECTION, sb.toString(), new String[]{String.valueOf(1), String.valueOf(1), ownerAddress}, "thread_id DESC");
            // With no matching row the method returns null, not an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                arrayList = new ArrayList<>();
                int columnIndex = cursor.getColumnIndex("_id");
                int columnIndex2 = cursor.getColumnIndex("thread_id");
                int columnIndex3 = cursor.getColumnIndex("sc_group_id");
                int columnIndex4 = cursor.getColumnIndex("name");
                int columnIndex5 = cursor.getColumnIndex("owner_addr");
                int columnIndex6 = cursor.getColumnIndex("my_display_name");
                int columnIndex7 = cursor.getColumnIndex("chair_man");
                int columnIndex8 = cursor.getColumnIndex("global_group_id");
                int columnIndex9 = cursor.getColumnIndex("chat_uri");
                int columnIndex10 = cursor.getColumnIndex("subject");
                int columnIndex11 = cursor.getColumnIndex("server_subject");
                int columnIndex12 = cursor.getColumnIndex("type");
                int columnIndex13 = cursor.getColumnIndex("status");
                int columnIndex14 = cursor.getColumnIndex("is_saved_to_contact");
                int columnIndex15 = cursor.getColumnIndex("is_disp_in_chat_list");
                int columnIndex16 = cursor.getColumnIndex("contribution_id");
                // Unlike getGroupChatEntryByThreadId, this reader loads reply_to_contribution_id
                // into tag, but leaves conversation_id and is_retrieve unread.
                int columnIndex17 = cursor.getColumnIndex("reply_to_contribution_id");
                do {
                    ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
                    chatGroupInfo.setRecordId(cursor.getLong(columnIndex));
                    chatGroupInfo.setThreadId(cursor.getLong(columnIndex2));
                    chatGroupInfo.setScGroupId(cursor.getLong(columnIndex3));
                    chatGroupInfo.setName(cursor.getString(columnIndex4));
                    chatGroupInfo.setAlias(cursor.getString(columnIndex5));
                    chatGroupInfo.setNotice(cursor.getString(columnIndex6));
                    chatGroupInfo.setLastMessage(cursor.getString(columnIndex7));
                    chatGroupInfo.setAvatarPath(cursor.getString(columnIndex8));
                    chatGroupInfo.setCreatorUri(cursor.getString(columnIndex9));
                    chatGroupInfo.setRemark(cursor.getString(columnIndex10));
                    chatGroupInfo.setAnnouncement(cursor.getString(columnIndex11));
                    chatGroupInfo.setType(cursor.getInt(columnIndex12));
                    chatGroupInfo.setStatus(cursor.getInt(columnIndex13));
                    chatGroupInfo.setMute(cursor.getInt(columnIndex14));
                    chatGroupInfo.setPinned(cursor.getInt(columnIndex15));
                    chatGroupInfo.setExtra(cursor.getString(columnIndex16));
                    chatGroupInfo.setTag(cursor.getString(columnIndex17));
                    arrayList.add(chatGroupInfo);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("getAllReadyGroupInfo() caught RuntimeException: " + e);
        } catch (Exception e2) {
            logger.error("getAllReadyGroupInfo() caught exception = " + e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }
}
