/*
 * Reads and deletes SMS-backed conversations through the content resolver held in
 * ImMessageStore.resolver. Listing runs queryMessageConversations, which builds one grouped query,
 * then fillMessageConversations, which turns each cursor row into a ChatSession carrying that row
 * as its last message. getConversation2 maps a phone number to a thread id and runs the same query
 * with a limit of 1, falling back to an empty session. deleteConversation reads the thread's
 * address, clears native records for it, deletes the SMS rows, then removes extension and
 * file-transfer rows on a background thread. getGroupConversation builds a group summary from the
 * group store plus two count queries.
 */
package app.im;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciIm;

import java.util.ArrayList;
import java.util.List;

import messaging.GroupConversation;

public class ConversationTable {
    /**
     * Public and set once by the static initializer below; the anonymous deletion thread reaches
     * it through getLogger.
     */
    public static Logger logger;
    
    static {
        ConversationTable.logger = Logger.getLogger("IM_ConversationTable");
    }
    
    public static Logger getLogger() {
        return ConversationTable.logger;
    }
    
    /**
     * Returns the number of SMS rows deleted, or 0 when the delete throws. The address is read
     * from the first SMS row of the thread; s stays null when the thread has no rows or the lookup
     * fails.
     */
    public static int deleteConversation(final Context context, final long n) {
        String s = null;
        final ContentResolver imMessageStore_resolver = ImMessageStore.resolver;
        Cursor query = null;
        try {
            // Every column is fetched, but only "address" of the first row is read.
            query = imMessageStore_resolver.query(SmsTable.SmsUris.smsUri, (String[])null, "thread_id=?", new String[] { String.valueOf(n) }, (String)null);
            if (query != null && query.moveToFirst()) {
                s = query.getString(query.getColumnIndex("address"));
            }
        }
        catch (RuntimeException ex) {
            ConversationTable.logger.error("getAddressByConversationId RuntimeException.");
        }
        catch (Exception ex2) {
            ConversationTable.logger.error("getAddressByConversationId exception.");
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        // Runs even when the lookup above failed, in which case null is passed.
        SciIm.imClearRecordNative(s);
        int delete = 0;
        try {
            delete = imMessageStore_resolver.delete(SmsTable.SmsUris.smsUri, "thread_id=?", new String[] { String.valueOf(n) });
            // The thread is started only after the delete call returns, so a throwing delete
            // leaves extension and file-transfer rows in place. Nothing waits on the thread, so
            // the returned count covers SMS rows only.
            new Thread() {
                @Override
                public void run() {
                    getLogger().info("start new thread for delet conversationId = " + n);
                    deleteMessageExtensions(context, n);
                    deleteFileTransfers(context, n);
                    getLogger().info("over new thread for delet conversationId = " + n);
                }
            }.start();
        }
        catch (Exception ex3) {
            ConversationTable.logger.error("deleteConversation exception = " + ex3);
        }
        if (ConversationTable.logger.isActivated()) {
            ConversationTable.logger.debug("Delete conversation, ID = " + n + " (" + delete + " rows)");
        }
        return delete;
    }
    
    /**
     * The deleted row count is only logged, and only when the logger is activated.
     */
    public static void deleteFileTransferMessages(final Context context, final long n) {
        final int delete = FileTransferDao.deleteByThreadId(ImMessageStore.resolver, n, 1);
        if (ConversationTable.logger.isActivated()) {
            ConversationTable.logger.debug("Delete file transfer conversation: conversation Id = " + n + ", number of rows = " + delete);
        }
    }
    
    public static void deleteMessageExtensionInfo(final Context context, final long n) {
        final int deleteByThreadId = SmsExtTable.deleteByThreadId(ImMessageStore.resolver, n);
        if (ConversationTable.logger.isActivated()) {
            ConversationTable.logger.debug("Delete message extension information: conversation Id = " + n + ", number of rows = " + deleteByThreadId);
        }
    }
    
    /**
     * Called from the background thread in deleteConversation; it adds nothing beyond
     * deleteMessageExtensionInfo.
     */
    public static void deleteMessageExtensions(final Context context, final long n) {
        deleteMessageExtensionInfo(context, n);
    }
    
    /**
     * Called from the background thread after deleteMessageExtensions.
     */
    public static void deleteFileTransfers(final Context context, final long n) {
        deleteFileTransferMessages(context, n);
    }
    
    /**
     * Expects a cursor shaped like the one from queryMessageConversations, including the RowCount
     * and unreadSize aliases. A null or empty cursor leaves the list unchanged. Rows are appended,
     * so earlier list contents are kept.
     */
    public static void fillMessageConversations(Cursor query, final List<Conversation> list) {
        if (query == null || !query.moveToFirst()) {
            return;
        }
        LogApi.d("IM_ConversationTable", "fillMessageConversation size:" + query.getCount() + ",msgList:" + list.size());
        final int columnIndex = query.getColumnIndex("_id");
        final int columnIndex2 = query.getColumnIndex("thread_id");
        final int columnIndex3 = query.getColumnIndex("address");
        final int columnIndex4 = query.getColumnIndex("body");
        final int columnIndex5 = query.getColumnIndex("type");
        final int columnIndex6 = query.getColumnIndex("date");
        final int columnIndex7 = query.getColumnIndex("service_center");
        final int columnIndex8 = query.getColumnIndex("status");
        final int columnIndex9 = query.getColumnIndex("RowCount");
        final int columnIndex10 = query.getColumnIndex("unreadSize");
        do {
            final long long1 = query.getLong(columnIndex);
            final long long2 = query.getLong(columnIndex2);
            final String string = query.getString(columnIndex3);
            final String string2 = query.getString(columnIndex7);
            final int int1 = query.getInt(columnIndex9);
            final int int2 = query.getInt(columnIndex10);
            final String string3 = query.getString(columnIndex4);
            final int int3 = query.getInt(columnIndex5);
            final long long3 = query.getLong(columnIndex6);
            // The peer URI comes from ChatManager's contact lookup when it returns one; otherwise
            // the raw address is converted to a URI.
            final PeerInfo peer = new PeerInfo(string);
            final String peerUri = ChatManager.getContactUri(string);
            if (peerUri == null) {
                peer.setUri(SysApi.PhoneUtils.adjustNumberToUri(string));
            }
            else {
                peer.setUri(peerUri);
            }
            final int serviceKind = ImMessageStore.mapServiceKind(string2);
            final int deliveryStatus = ImMessageStore.mapMsgStatusBySmsType(int3, query.getInt(columnIndex8));
            // The incoming flag is true for every SMS type other than 1.
            final Message2 message = ImMessageStore.createMessageRecord(1, long1, int3 != 1, peer, serviceKind, null, long2);
            message.setDateTime(long3);
            // The setters that follow run after loadFromCursor, so their values take precedence
            // over anything it loads for the same fields.
            message.loadFromCursor(query);
            message.setUpdatedTime(long3);
            message.setBody(string3);
            message.setDeliveryStatus(deliveryStatus);
            // The same service_center value also drives serviceKind above.
            message.setTransactionId(string2);
            // RowCount and unreadSize are per thread, because the query groups by thread_id.
            final Conversation conversation = new ChatSession(string, message, int1, int2, long2);
            conversation.setLastTime(long3);
            list.add(conversation);
        } while (query.moveToNext());
    }
    
    /**
     * The number is normalized twice, first by the store and then by Conversation. The selection
     * has no surrounding parentheses, because queryMessageConversations supplies them. For a
     * number mapped to thread 42 the selection is "address is not null and thread_id = 42 and
     * thread_id not in (select _id from threads where type = 1) " with limit 1. An empty result
     * yields a new ChatSession with only the address and thread id set.
     */
    public static ChatSession getConversation2(final Context context, final String number) {
        final String normalizeNumber = ImMessageStore.normalizeAddress(number);
        final String normalizeAddress = Conversation.normalizeAddress(normalizeNumber);
        final long conversationIdByAddress = ImMessageStore.getConversationIdByAddress(normalizeAddress);
        StringBuilder sb = new StringBuilder("address is not null");
        sb.append(" and ");
        sb.append("thread_id");
        sb.append(" = ");
        sb.append(conversationIdByAddress);
        sb.append(" and ");
        sb.append("thread_id").append(" not in (select _id from " + "threads").append(" where type = 1) ");
        final List<Conversation> list = new ArrayList<Conversation>(1);
        queryMessageConversations(list, sb.toString(), 1);
        LogApi.d("IM_ConversationTable", "getConversation() number:" + normalizeNumber + ", threadId:" + conversationIdByAddress + ", isEmpty:" + list.isEmpty());
        ChatSession chatSession;
        if (list.isEmpty()) {
            chatSession = new ChatSession();
            chatSession.setAddress(normalizeAddress);
            chatSession.setThreadId(conversationIdByAddress);
        }
        else {
            // The cast holds because fillMessageConversations only adds ChatSession objects.
            chatSession = (ChatSession) list.get(0);
        }
        return chatSession;
    }
    
    /**
     * Returns null when the thread has no group entry. It also returns null when anything throws
     * before the constructor call, including a null cursor. An exception after construction
     * returns a partly filled object.
     */
    public static GroupConversation getGroupConversation(final long n, final Message2 message2) {
        GroupConversation groupConversation = null;
        Cursor query = null;
        Cursor query2 = null;
        try {
            final ChatGroupInfo groupChatEntryByThreadId = ChatGroupStore.getGroupChatEntryByThreadId(null, n);
            if (groupChatEntryByThreadId == null) {
                logger.error("getGroupConversation chatGroupEntry is null");
                return null;
            }
            // The thread id is concatenated into the selection. unreadSize sums the boolean
            // read=0, so it counts unread rows.
            query = ImMessageStore.resolver.query(GroupMessageDao.chatGroupMessageUri, new String[] { "count(*) as RowCount", "sum(read=0) as unreadSize" }, "thread_id=" + n, null, null);
            int int1;
            int int2;
            if (query.moveToFirst()) {
                int1 = query.getInt(query.getColumnIndex("RowCount"));
                int2 = query.getInt(query.getColumnIndex("unreadSize"));
            }
            else {
                int1 = 0;
                int2 = 0;
            }
            query2 = ImMessageStore.resolver.query(ChatMemberTable.contentUri, new String[] { "count(*) as RowCount" }, "thread_id=" + n, null, null);
            int int3;
            if (query2.moveToFirst()) {
                // The member row count plus one is stored as the manage type. For example, 4
                // member rows give 5; no result row gives 0.
                int3 = query2.getInt(query2.getColumnIndex("RowCount"))+1;
            }
            else {
                int3 = 0;
            }
            groupConversation = new GroupConversation(groupChatEntryByThreadId.getName(), groupChatEntryByThreadId.getRemark(), groupChatEntryByThreadId.getAvatarPath(), groupChatEntryByThreadId.getCreatorUri(), message2, int1, int2, n, groupChatEntryByThreadId.getType(), groupChatEntryByThreadId.getMute(),  groupChatEntryByThreadId.getPinned());
            groupConversation.setManageType(int3);
            groupConversation.setServerTopic(groupChatEntryByThreadId.getAnnouncement());
            // Without a message, the address and last time stay unset.
            if (message2 != null) {
                groupConversation.setAddress(message2.getPeer().getNumber());
                groupConversation.setLastTime(message2.getDateTime());
            }
            groupConversation.setOwnerAddr(groupChatEntryByThreadId.getAlias());
            groupConversation.setChairmanUri(groupChatEntryByThreadId.getLastMessage());
        }
        catch (Exception ex) {
            logger.error("getGroupConversation", (Throwable)ex);
        }
        finally {
            if (query != null) {
                query.close();
            }
            if (query2 != null) {
                query2.close();
            }
        }

        return groupConversation;
    }
    
    /**
     * The selection argument must be a bare condition, because it is placed inside "where ( ...
     * )". A positive n adds LIMIT n; zero or a negative n returns all threads. Exceptions are only
     * logged, so the list may be partly filled or unchanged.
     */
    public static void queryMessageConversations(final List<Conversation> list, String substring, final int n) {
        Cursor query = null;
        try {
            try {
                final StringBuilder sb = new StringBuilder(100);
                sb.append(substring);
                sb.append(") GROUP BY ");
                sb.append("thread_id");
                sb.append(" ORDER BY ");
                sb.append("_id");
                sb.append(" DESC");
                if (n > 0) {
                    sb.append(" LIMIT " + n);
                }
                final String[] array = new String[11];
                array[0] = "_id";
                // The selection was already copied into sb, so reusing the parameter as scratch
                // does not change the query.
                substring = "thread_id";
                array[1] = substring;
                array[2] = "address";
                array[3] = "body";
                array[4] = "read";
                array[5] = "type";
                array[6] = "service_center";
                array[7] = "status";
                array[8] = "count(*) as RowCount";
                array[9] = "sum(read = 0) as unreadSize";
                // The selection, grouping and ordering ride in the last projection column;
                // the trailing " --" comments out whatever the provider appends.
                final StringBuilder sb2 = new StringBuilder("date from sms where (");
                substring = sb.append(" --").toString();
                sb2.append(substring);
                // For n = 1 the last column reads "date from sms where (<selection>) GROUP BY
                // thread_id ORDER BY _id DESC LIMIT 1 --". The "(" opened here is closed by the ")
                // GROUP BY" added above.
                array[10] = sb2.toString();
                final String[] array2 = array;
                // Selection, arguments and sort order are all null, because the whole clause
                // already sits in the projection.
                query = ImMessageStore.resolver.query(SmsTable.SmsUris.smsUri, array2, (String)null, (String[])null, (String)null);
                if (query == null) {
                    LogApi.e("IM_ConversationTable", "SmsCONTENT_URI query failed!");
                    return;
                }
                fillMessageConversations(query, list);
            }
            catch (Exception ex) {
                ConversationTable.logger.error("getMessageConversationList caught exception = " + ex);
            }
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
    }
}
