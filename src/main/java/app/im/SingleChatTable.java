/*
 * Static helpers for the single-chat content provider table at MessageProvider.BASE_URI plus
 * "single_chat". Insert goes through SingleChatEntry and toContentValues. Queries return cursors
 * that the caller must close, and the lookup helpers close their own cursors in finally blocks.
 * Most helpers return 0, null or an empty result for a null resolver; several also do so on
 * exceptions.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SingleChatTable {

    public static String tableName = "SingleChatTable";

    public static Logger logger = Logger.getLogger(SingleChatTable.class.getName());

    public static final String[] projectionAll = new String[] {
        "*"
    };
    /**
     * All queries, updates and inserts use this URI. Only deleteByThreadId appends a "thread/<id>"
     * path instead of a selection.
     */
    public static final Uri contentUri =
        Uri.withAppendedPath(MessageProvider.BASE_URI, "single_chat");

    /**
     * Returns null for null input. recordId and unreadCount are not written, so the provider
     * decides the row id.
     */
    public static ContentValues toContentValues(SingleChatEntry info) {
        if (info == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("thread_id", Long.valueOf(info.getThreadId()));
        values.put("conversation_id", info.getConversationId());
        values.put("chat_uri", info.getChatUri());
        values.put("date", Long.valueOf(info.getDate()));
        values.put("subject", info.getSubject());
        values.put("status", Integer.valueOf(info.getStatus()));
        values.put("number", info.getNumber());
        values.put("uri", info.getUri());

        LogApi.i(tableName, "addExtSingleChat threadId = " + info.getThreadId());

        return values;
    }

    /**
     * The null selection updates every row, writing an empty string rather than null. It returns
     * the row count, or 0 on a null resolver or any exception.
     */
    public static int clearConversationIds(ContentResolver resolver) {
        if (resolver == null) {
            return 0;
        }

        try {
            ContentValues values = new ContentValues(1);
            values.put("conversation_id", "");
            return resolver.update(contentUri, values, null,
                    null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike the update helpers, exceptions from delete are not caught here and reach the caller.
     */
    public static int deleteByThreadId(ContentResolver resolver, long threadId) {
        if (resolver == null) {
            return 0;
        }

        return resolver.delete(Uri.withAppendedPath(contentUri, "thread/"
                + threadId), null, null);
    }

    /**
     * The parameter named conversationId is used as the thread id. The newest row by date wins. A
     * null resolver makes the query return null, and the resulting exception is caught, so the
     * method returns null.
     */
    public static String getConversationIdByThreadId(ContentResolver resolver, long conversationId) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = queryByThreadId(resolver, conversationId);
            if (cursor.moveToFirst()) {
                result =
                        cursor.getString(cursor.getColumnIndexOrThrow("conversation_id"));
            }
        } catch (Exception e) {
            logger.error("getChatConversationIdByThreadId caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getChatConversationIdByThreadId conversationId = " + result);
        return result;
    }

    /**
     * Reads through ImMessageStore.resolver. It returns an empty list when there are no rows or an
     * error occurs, and null uri values are added as null entries.
     */
    public static List<String> getUriList(Context context) {
        ContentResolver resolver = ImMessageStore.resolver;
        List<String> uriList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = queryUris(resolver);
            if (cursor != null && cursor.moveToFirst()) {
                LogApi.d(tableName, "getUriList size:" + cursor.getCount());
                int uriIndex = cursor.getColumnIndex("uri");
                do {
                    String uri = cursor.getString(uriIndex);
                    LogApi.i(tableName, "getUriList uri : " + uri);
                    uriList.add(uri);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e(tableName, "getUriList caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uriList;
    }

    /**
     * Rows come newest first by date; callers that read the first row get the latest entry.
     */
    public static Cursor queryByThreadId(ContentResolver resolver, long threadId) {
        if (resolver == null) {
            return null;
        }

        return resolver.query(contentUri, projectionAll, "thread_id=?",
                new String[] {
                    String.valueOf(threadId)
                }, "date DESC");
    }

    public static Cursor queryUris(ContentResolver resolver) {
        if (resolver == null) {
            return null;
        }

        String[] projection = new String[] {"uri"};
        return resolver.query(contentUri, projection,
                null, null, null);
    }

    /**
     * Updates every row for the thread and returns the count, or 0 on a null resolver or any
     * exception.
     */
    public static int updateConversationId(ContentResolver resolver, long threadId, String conversationId) {
        if (resolver == null) {
            return 0;
        }

        try {
            ContentValues values = new ContentValues(1);
            values.put("conversation_id", conversationId);
            return resolver.update(contentUri, values, "thread_id=?",
                    new String[] {String.valueOf(threadId)});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The number argument is stored as chat_uri and the address argument as the number column. For
     * example, insertSingleChat(r, 7, "c", "tel:1", d, s, 0, "1", u) writes chat_uri "tel:1" and
     * number "1".
     */
    public static Uri insertSingleChat(ContentResolver resolver, long threadId, String conversationId, String number, long date, String subject, int status, String address, String uri) {
        if (resolver == null) {
            return null;
        }
        SingleChatEntry info = new SingleChatEntry();
        info.setThreadId(threadId);
        info.setConversationId(conversationId);
        info.setChatUri(number);
        info.setDate(date);
        info.setSubject(subject);
        info.setStatus(status);
        info.setNumber(address);
        info.setUri(uri);
        ContentValues values = toContentValues(info);
        LogApi.i(tableName, "addExtSingleChat threadId = " + threadId);
        return resolver.insert(contentUri, values);
    }

    /**
     * True when any row exists for the thread, even if its conversation_id is null or empty. A
     * null resolver or any error gives false.
     */
    public static boolean hasConversationForThread(ContentResolver resolver,
                                                   long conversationId) {
        boolean result = false;
        String conversationIdFromDb = null;
        Cursor cursor = null;
        try {
            cursor = queryByThreadId(resolver, conversationId);
            if (cursor.moveToFirst()) {
                conversationIdFromDb =
                        cursor.getString(cursor.getColumnIndexOrThrow("conversation_id"));
                result = true;
            }
        } catch (Exception e) {
            logger.error("checkConversationByThreadId caught exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("checkConversationByThreadId conversationId = "
                + conversationIdFromDb + " result = " + result);
        return result;
    }
}
