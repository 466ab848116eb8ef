package app.rcs.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The sms part of MessageProvider when the system SMS provider is not used: the sms, threads and
 * canonical_addresses tables behind the paths sms[/#], sms_inbox, sms_sent, sms_draft,
 * sms_outbox, sms_conversations[/#] and sms_threadID?recipient=... of the provider's authority,
 * answered as the system provider answers content://sms and content://mms-sms/threadID.
 * query, insert and getType return null for other URIs, delete throws IllegalArgumentException
 * and update UnsupportedOperationException, so that MessageProvider goes on with its own paths.
 */
public class SmsDelegate {
    private static final String TAG = "SmsDelegate";

    private static final int SMS_ALL = 1;
    private static final int SMS_ID = 2;
    private static final int SMS_INBOX = 3;
    private static final int SMS_SENT = 4;
    private static final int SMS_DRAFT = 5;
    private static final int SMS_OUTBOX = 6;
    private static final int SMS_CONVERSATIONS = 7;
    private static final int SMS_CONVERSATIONS_ID = 8;
    private static final int SMS_THREAD_ID = 9;

    /**
     * sms.type of the box paths, by match code: inbox 1, sent 2, draft 3, outbox 4.
     */
    private static final int[] BOX_TYPES = {0, 0, 0, 1, 2, 3, 4};

    /**
     * The newest message of each thread, with the thread's message count, as the system provider
     * answers content://sms/conversations.
     */
    private static final String CONVERSATIONS_TABLE = "sms, (SELECT thread_id AS group_thread_id,"
            + " MAX(date) AS group_date, COUNT(*) AS msg_count FROM sms GROUP BY thread_id) AS groups";

    private static final String CONVERSATIONS_WHERE = "sms.thread_id = groups.group_thread_id"
            + " AND sms.date = groups.group_date";

    public static String authority;

    public static UriMatcher uriMatcher;

    public static SQLiteOpenHelper databaseHelper;

    public Context context;

    public static synchronized void setAuthority(String auth) {
        authority = auth;
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(auth, "sms", SMS_ALL);
        matcher.addURI(auth, "sms/#", SMS_ID);
        matcher.addURI(auth, "sms_inbox", SMS_INBOX);
        matcher.addURI(auth, "sms_sent", SMS_SENT);
        matcher.addURI(auth, "sms_draft", SMS_DRAFT);
        matcher.addURI(auth, "sms_outbox", SMS_OUTBOX);
        matcher.addURI(auth, "sms_conversations", SMS_CONVERSATIONS);
        matcher.addURI(auth, "sms_conversations/#", SMS_CONVERSATIONS_ID);
        matcher.addURI(auth, "sms_threadID", SMS_THREAD_ID);
        uriMatcher = matcher;
    }

    public static void setDatabaseHelper(SQLiteOpenHelper helper) {
        databaseHelper = helper;
    }

    public void init(SQLiteOpenHelper helper, Context context) {
        setDatabaseHelper(helper);
        this.context = context;
    }

    private static int match(Uri uri) {
        return (uri == null || uriMatcher == null) ? UriMatcher.NO_MATCH : uriMatcher.match(uri);
    }

    public String getType(Uri uri) {
        switch (match(uri)) {
            case SMS_ID:
                return "vnd.android.cursor.item/sms";
            case SMS_THREAD_ID:
                return "vnd.android.cursor.item/sms-thread";
            case UriMatcher.NO_MATCH:
                return null;
            default:
                return "vnd.android.cursor.dir/sms";
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if (match == SMS_THREAD_ID) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"}, 1);
            cursor.addRow(new Object[]{getOrCreateThreadId(db, uri.getQueryParameters("recipient"))});
            return cursor;
        }
        // The caller's selection goes in as given (non-strict builder), so a selection that closes
        // the provider's parenthesis early and adds "group by (thread_id", or a projection that
        // carries its own FROM, reads the table as written.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("sms");
        String[] idArgs = null;
        switch (match) {
            case SMS_ID:
                qb.appendWhere("_id=?");
                idArgs = new String[]{uri.getLastPathSegment()};
                break;
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_DRAFT:
            case SMS_OUTBOX:
                qb.appendWhere("type=?");
                idArgs = new String[]{String.valueOf(BOX_TYPES[match])};
                break;
            case SMS_CONVERSATIONS:
                qb.setTables(CONVERSATIONS_TABLE);
                qb.appendWhere(CONVERSATIONS_WHERE);
                break;
            case SMS_CONVERSATIONS_ID:
                qb.appendWhere("thread_id=?");
                idArgs = new String[]{uri.getLastPathSegment()};
                break;
            default:
                break;
        }
        Cursor cursor = qb.query(db, projection, selection, concat(idArgs, selectionArgs), null, null, sortOrder);
        if (cursor != null && context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * A row without thread_id is filed under the thread of its address; the box paths set the
     * type. Returns .../sms/<row id>, or null for other URIs and failed inserts.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = match(uri);
        if (match == UriMatcher.NO_MATCH || match == SMS_THREAD_ID || match == SMS_CONVERSATIONS) {
            return null;
        }
        ContentValues values = new ContentValues(initialValues);
        if (match >= SMS_INBOX && match <= SMS_OUTBOX) {
            values.put("type", BOX_TYPES[match]);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Long threadId = values.getAsLong("thread_id");
        if (match == SMS_CONVERSATIONS_ID) {
            threadId = Long.valueOf(uri.getLastPathSegment());
        } else if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(values.getAsString("address"))) {
            List<String> recipients = new ArrayList<String>(1);
            recipients.add(values.getAsString("address"));
            threadId = getOrCreateThreadId(db, recipients);
        }
        if (threadId != null) {
            values.put("thread_id", threadId);
        }
        long rowId = db.insert("sms", null, values);
        if (rowId < 0) {
            LogApi.e(TAG, "insert failed uri = " + uri);
            return null;
        }
        if (threadId != null) {
            ContentValues threadValues = new ContentValues(1);
            threadValues.put("date", values.getAsLong("date"));
            db.update("threads", threadValues, "_id=?", new String[]{String.valueOf(threadId)});
        }
        Uri result = ContentUris.withAppendedId(Uri.parse("content://" + authority + "/sms"), rowId);
        notifyChange(result);
        return result;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Scope scope = Scope.of(match(uri), uri, selection, selectionArgs, false);
        if (scope == null) {
            throw new UnsupportedOperationException("Cannot update URI " + uri);
        }
        int count = databaseHelper.getWritableDatabase().update("sms", values, scope.where, scope.args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Threads left without messages are deleted with the last of their rows.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Scope scope = Scope.of(match(uri), uri, selection, selectionArgs, true);
        if (scope == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.delete("sms", scope.where, scope.args);
        if (count > 0) {
            db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL)", null);
            notifyChange(uri);
        }
        LogApi.d(TAG, "delete uri = " + uri + " count = " + count);
        return count;
    }

    /**
     * The rows a write to a path reaches: the caller's selection, ANDed with the row id or thread
     * id of the path and, for deletes, the type of a box path (updates of a box path reach every
     * row the selection names, as the system provider's do). Null for paths that take no writes.
     */
    private static final class Scope {
        final String where;
        final String[] args;

        private Scope(String where, String[] args) {
            this.where = where;
            this.args = args;
        }

        static Scope of(int match, Uri uri, String selection, String[] selectionArgs, boolean boxType) {
            String column;
            String value;
            switch (match) {
                case SMS_ALL:
                    return new Scope(selection, selectionArgs);
                case SMS_ID:
                    column = "_id";
                    value = uri.getLastPathSegment();
                    break;
                case SMS_CONVERSATIONS_ID:
                    column = "thread_id";
                    value = uri.getLastPathSegment();
                    break;
                case SMS_INBOX:
                case SMS_SENT:
                case SMS_DRAFT:
                case SMS_OUTBOX:
                    if (!boxType) {
                        return new Scope(selection, selectionArgs);
                    }
                    column = "type";
                    value = String.valueOf(BOX_TYPES[match]);
                    break;
                default:
                    return null;
            }
            String where = TextUtils.isEmpty(selection) ? column + "=?" : column + "=? AND (" + selection + ")";
            return new Scope(where, concat(new String[]{value}, selectionArgs));
        }
    }

    /**
     * The thread whose recipients are exactly these addresses, created with them when there is
     * none. Each address is kept once in canonical_addresses. A thread with more than one
     * recipient gets type 1. No recipients give 0.
     */
    public static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            return 0;
        }
        db.beginTransaction();
        try {
            TreeSet<Long> ids = new TreeSet<Long>();
            for (String address : recipients) {
                ids.add(getOrCreateAddressId(db, address));
            }
            String recipientIds = TextUtils.join(" ", ids);
            long threadId = queryId(db, "threads", "recipient_ids=?", recipientIds);
            if (threadId <= 0) {
                ContentValues values = new ContentValues(3);
                values.put("recipient_ids", recipientIds);
                values.put("date", System.currentTimeMillis());
                values.put("type", ids.size() > 1 ? 1 : 0);
                threadId = db.insert("threads", null, values);
            }
            db.setTransactionSuccessful();
            return threadId;
        } finally {
            db.endTransaction();
        }
    }

    private static long getOrCreateAddressId(SQLiteDatabase db, String address) {
        long id = queryId(db, "canonical_addresses", "address=?", address);
        if (id > 0) {
            return id;
        }
        ContentValues values = new ContentValues(1);
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    private static long queryId(SQLiteDatabase db, String table, String where, String arg) {
        Cursor cursor = db.query(table, new String[]{"_id"}, where, new String[]{arg}, null, null, "_id", "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static String[] concat(String[] first, String[] second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    private void notifyChange(Uri uri) {
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
