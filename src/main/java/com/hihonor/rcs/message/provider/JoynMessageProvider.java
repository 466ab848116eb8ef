/*
 * Exposes the chat, file-transfer and group tables of one SQLite database through the
 * ContentProvider interface, routing each content URI through a static UriMatcher to a table and,
 * for id-bearing URIs, a WHERE on path segment 1. Chat messages span two tables, with msg_ext rows
 * linked to sms rows by msg_ext.msg_id = sms._id, and when SmsTable.isSystemSms() is true only
 * msg_ext is read or written. The authority, base URI, matcher and database helper are static and
 * shared by every instance. setAuthority must run before any query, getType, insert, update or
 * delete, because the matcher is built only there, while onCreate supplies the helper and enables
 * writes. Each write that completes its switch notifies both the affected URI and baseUri.
 */
package com.hihonor.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciIm;

import java.util.HashMap;

import app.im.FileTransferDao;
import app.im.MessageUris;
import app.im.SmsTable;

import app.rcs.db.RcsDatabaseHelper;

/**
 * The message provider.
 */
public class JoynMessageProvider extends ContentProvider {
    private static final String TAG = "JoynMessageProvider";

    /**
     * Authority used by every matcher pattern and by baseUri; setAuthority replaces it together
     * with both of them.
     */
    public static String authority = "org.gsma.joyn.chat";

    /**
     * Root URI notified after every write alongside the specific URI, so an observer of the
     * provider root hears about each change.
     */
    public static Uri baseUri = Uri.parse("content://" + JoynMessageProvider.authority);

    // Table name
    private static final String CHAT_TABLE = "sms";

    private static final String MSG_EXT_TABLE = "msg_ext";

    private static final String FILE_TABLE = "file_share";

    private static final String GROUP_TABLE = "rcs_groups";

    private static final String GROUP_MESSAGE_TABLE = "rcs_group_message";

    private static final String GROUP_MEMBER_TABLE = "rcs_group_members";

    /**
     * Match codes returned by uriMatcher; each picks a table and, for patterns ending in a
     * segment, a filter on segment 1, e.g. chat/42 gives CHAT_MSG_ID with id 42.
     */
    private static final int CHAT = 1;

    private static final int CHAT_MSG_ID = 2;

    private static final int CHAT_THREAD_ID = 3;

    private static final int END_TO_END_CHAT_CONTACT = 4;

    private static final int THREAD = 5;

    private static final int THREAD_ID = 6;

    /**
     * Returned by getType for URIs that can match many rows; MESSAGE_ONE_TYPE is returned for URIs
     * treated as naming a single row.
     */
    private static final String MESSAGE_TYPE = "vnd.android.cursor.dir/com.hihonor.rcs.messaging";

    private static final String MESSAGE_ONE_TYPE =
            "vnd.android.cursor.item/com.hihonor.rcs.messaging";

    /**
     * Group codes: the BY_TID variants filter on thread_id, BY_RID on _id, and GROUP_ALL_BY_TAB on
     * the textual global_group_id.
     */
    private static final int GROUP_ALL = 11;

    private static final int GROUP_ALL_BY_TAB = 12;

    private static final int GROUP_ALL_BY_TID = 13;

    private static final int GROUP_MEMBER_ALL = 15;

    private static final int GROUP_MEMBER_ALL_BY_RID = 16;

    private static final int GROUP_MEMBER_ALL_BY_GIM = 17;

    private static final int GROUP_MEMBER_ALL_BY_TID = 18;

    private static final int GROUP_MESSAGE_ALL = 19;

    private static final int GROUP_MESSAGE_ALL_BY_RID = 20;

    private static final int GROUP_MESSAGE_ALL_BY_TID = 21;

    /**
     * FILE_MESSAGE and FILE_GROUP_MESSAGE both match on msg_id but add chat_type 1 or 2, so
     * one-to-one and group file rows sharing an id are kept apart; the conversation pair does the
     * same on thread_id.
     */
    private static final int FILE = 22;

    private static final int FILE_MESSAGE_ID = 23;

    private static final int FILE_MESSAGE = 24;

    private static final int FILE_CONVERSATION = 25;

    private static final int FILE_GROUP_MESSAGE = 26;

    private static final int FILE_GROUP_CONVERSATION = 27;

    // Values of the file_share chat_type column
    private static final int ONE_CHAT_TYPE = 1;

    private static final int GROUP_CHAT_TYPE = 2;

    /**
     * Null until setAuthority runs; the query, getType, insert, update and delete methods all call
     * match on it without checking.
     */
    public static UriMatcher uriMatcher;

    /**
     * Shared by all instances; onCreate sets it, and setDatabaseHelper or attachDatabaseHelper
     * later replace it for everyone.
     */
    public static SQLiteOpenHelper dbHelper;

    /**
     * Maps caller column names to qualified expressions for the sms/msg_ext join, since insert
     * writes thread_id, address and type into both tables and unqualified names would be
     * ambiguous. im_type is served from the sms service_center column. Query applies it only when
     * the join is used.
     */
    public static final HashMap<String, String> messageProjectionMap = new HashMap<String, String>();

    /**
     * Projection for the threads/canonical_addresses join: chat_uri exposes the canonical address
     * matched through the thread's recipient_ids.
     */
    public static final HashMap<String, String> threadProjectionMap = new HashMap<String, String>();

    static {
        messageProjectionMap.put("_id", "sms._id AS _id");
        messageProjectionMap.put("msg_id", "msg_ext.msg_id AS msg_id");
        messageProjectionMap.put("thread_id", "sms.thread_id AS thread_id");
        messageProjectionMap.put("read", "msg_ext.read AS read");
        messageProjectionMap.put("address", "sms.address AS address");
        messageProjectionMap.put("im_type", "service_center AS im_type");
        messageProjectionMap.put("type", "sms.type AS type");
        messageProjectionMap.put("status", "sms.status AS status");
        messageProjectionMap.put("global_group_id", "sms.global_group_id AS global_group_id");
        messageProjectionMap.put("owner_addr", "sms.owner_addr AS owner_addr");
        messageProjectionMap.put("body", "sms.body AS body");
        messageProjectionMap.put("date", "sms.date AS date");
        messageProjectionMap.put("global_id", "msg_ext.global_id AS global_id");
        messageProjectionMap.put("global_date", "msg_ext.global_date AS global_date");
        messageProjectionMap.put("error_code", "sms.error_code AS error_code");
        messageProjectionMap.put("sub_id", "sms.sub_id AS sub_id");

        threadProjectionMap.put("_id", "threads._id AS _id");
        threadProjectionMap.put("chat_uri", "address as chat_uri");
        threadProjectionMap.put("date", "threads.date AS date");
    }

    // Write operations (insert, update, delete) are rejected unless this is set
    public boolean enabled = false;

    public static String getAuthority() {
        return authority;
    }

    /**
     * Builds a WHERE for messages with the given address that are not in a thread whose type is 1,
     * or returns null for a null or empty address. Both branches quote the value with
     * sqlEscapeString. Query uses this for contact_message URIs and, in system mode, rewrites the
     * sms. qualifiers to msg_ext.
     */
    public static String getWhereByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String where;
        // Long addresses are matched as a suffix: the pattern is % followed by
        // getOnlyUri(address), so any stored address ending with that text matches; shorter
        // addresses must be equal.
        if (address.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
            where = "sms.address LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + SysApi.PhoneUtils.getOnlyUri(address))
                    + " and sms.thread_id not in (select _id from threads where type = 1)";
        } else {
            where = "sms.address = " + DatabaseUtils.sqlEscapeString(address)
                    + " and sms.thread_id not in (select _id from threads where type = 1)";
        }
        LogApi.d(TAG, "getWhereByAddress where = " + where);
        return where;
    }

    /**
     * Rebuilds the static authority, baseUri and matcher for the new authority, affecting every
     * instance. '#' patterns accept only numeric segments, while '*' accepts any one segment, so
     * contact_message and conversation_group_id take text such as an address or a group id.
     */
    public static void setAuthority(String auth) {
        LogApi.d(TAG, "setAuth auth = " + auth);
        JoynMessageProvider.authority = auth;
        JoynMessageProvider.baseUri = Uri.parse("content://" + JoynMessageProvider.authority);

        // NO_MATCH makes unregistered URIs return -1, which falls to each method's default case.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(JoynMessageProvider.authority, "chat", CHAT);
        uriMatcher.addURI(JoynMessageProvider.authority, "chat/#", CHAT_MSG_ID);
        uriMatcher.addURI(JoynMessageProvider.authority, "conversation_message/#",
                CHAT_THREAD_ID);
        uriMatcher.addURI(JoynMessageProvider.authority, "contact_message/*",
                END_TO_END_CHAT_CONTACT);
        uriMatcher.addURI(JoynMessageProvider.authority, "thread", THREAD);
        uriMatcher.addURI(JoynMessageProvider.authority, "thread/#", THREAD_ID);

        uriMatcher.addURI(JoynMessageProvider.authority, "file", FILE);
        uriMatcher.addURI(JoynMessageProvider.authority, "file/#", FILE_MESSAGE_ID);
        uriMatcher.addURI(JoynMessageProvider.authority, "file_message_id/#",
                FILE_MESSAGE);
        uriMatcher.addURI(JoynMessageProvider.authority, "file_conversation_id/#",
                FILE_CONVERSATION);
        uriMatcher.addURI(JoynMessageProvider.authority, "file_group_message_id/#",
                FILE_GROUP_MESSAGE);
        uriMatcher.addURI(JoynMessageProvider.authority, "file_group_conversation_id/#",
                FILE_GROUP_CONVERSATION);

        // group chat.
        uriMatcher.addURI(JoynMessageProvider.authority, "group_conversation", GROUP_ALL);
        uriMatcher.addURI(JoynMessageProvider.authority, "group_conversation/#",
                GROUP_ALL_BY_TID);
        uriMatcher.addURI(JoynMessageProvider.authority, "conversation_group_id/*",
                GROUP_ALL_BY_TAB);

        uriMatcher.addURI(JoynMessageProvider.authority, "group_all_message",
                GROUP_MESSAGE_ALL);
        uriMatcher.addURI(JoynMessageProvider.authority, "group_all_message/#",
                GROUP_MESSAGE_ALL_BY_RID);
        uriMatcher.addURI(JoynMessageProvider.authority, "group_conversation_message/#",
                GROUP_MESSAGE_ALL_BY_TID);

        uriMatcher.addURI(JoynMessageProvider.authority, "group_all_member",
                GROUP_MEMBER_ALL);
        uriMatcher.addURI(JoynMessageProvider.authority, "group_all_member/#",
                GROUP_MEMBER_ALL_BY_RID);
        uriMatcher.addURI(JoynMessageProvider.authority, "group_conversation_member/#",
                GROUP_MEMBER_ALL_BY_TID);
    }

    /**
     * Same effect as attachDatabaseHelper: the static helper is replaced for all instances.
     */
    public static void setDatabaseHelper(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }

    public static void attachDatabaseHelper(SQLiteOpenHelper helper) {
        dbHelper = helper;
    }

    /**
     * Notifies the given URI and then baseUri; it goes through getContext(), so it needs the
     * provider to be attached to a context.
     */
    public final void notifyUriChanged(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(baseUri, null);
        LogApi.i(TAG, "notifyChange");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!enabled) {
            LogApi.i(TAG, "not support delete uri = " + uri);
            return 0;
        }
        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            LogApi.i(TAG, "delete uri = " + uri);
            if (uri == null) {
                return count;
            }
            int result = uriMatcher.match(uri);
            switch (result) {
                case CHAT_MSG_ID : {
                    // The msg_ext row goes first, then the sms row with the same selection and
                    // arguments; count is reassigned, so the value returned is the sms deletion
                    // count.
                    count = database.delete(MSG_EXT_TABLE,
                            "msg_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    count = database.delete(CHAT_TABLE,
                            "_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    LogApi.i(TAG, "delete msg id count = " + count);
                    break;
                }

                case CHAT_THREAD_ID : {
                    count = database.delete(MSG_EXT_TABLE,
                            "thread_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    count = database.delete(CHAT_TABLE,
                            "thread_id=" + uri.getPathSegments().get(1) + (
                                    !TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    LogApi.i(TAG, "delete thread id count = " + count);
                    break;
                }

                // The caller's selection runs unchanged against both tables, so it can only name
                // columns present in each.
                case CHAT : {
                    count = database.delete(MSG_EXT_TABLE, selection, selectionArgs);
                    count = database.delete(CHAT_TABLE, selection, selectionArgs);
                    LogApi.i(TAG, "delete chat count = " + count);
                    break;
                }

                case FILE : {
                    count = database.delete(FILE_TABLE, selection, selectionArgs);
                    break;
                }

                case FILE_MESSAGE_ID : {
                    count = database.delete(FILE_TABLE,
                            "_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : ""),
                                selectionArgs);
                    break;
                }

                case FILE_MESSAGE : {
                    // The chat_type filter follows the caller's clause, e.g. msg_id=7 AND (sel)
                    // AND chat_type=1.
                    count = database.delete(FILE_TABLE,
                            "msg_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : "")
                                    + " AND " + "chat_type" + "=" + ONE_CHAT_TYPE,
                                selectionArgs);
                    break;
                }

                case FILE_GROUP_MESSAGE : {
                    count = database.delete(FILE_TABLE,
                            "msg_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : "")
                                    + " AND " + "chat_type" + "=" + GROUP_CHAT_TYPE,
                            selectionArgs);
                    break;
                }

                case FILE_CONVERSATION : {
                    count = database.delete(FILE_TABLE,
                            "thread_id="
                                    + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : "")
                                    + " AND " + "chat_type" + "=" + ONE_CHAT_TYPE,
                            selectionArgs);
                    break;
                }

                case FILE_GROUP_CONVERSATION : {
                    count = database.delete(FILE_TABLE,
                            "thread_id="
                                    + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : "")
                                    + " AND " + "chat_type" + "=" + GROUP_CHAT_TYPE,
                            selectionArgs);
                    break;
                }

                case GROUP_ALL : {
                    count = database.delete(GROUP_TABLE, selection, selectionArgs);
                    break;
                }

                case GROUP_ALL_BY_TID : {
                    count = database.delete(GROUP_TABLE,
                            "thread_id=" + uri.getPathSegments().get(1) + (
                                    !TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    break;
                }

                case GROUP_ALL_BY_TAB : {
                    // The segment here is free text from a '*' pattern, so it is quoted with
                    // sqlEscapeString rather than appended bare as the numeric ids are.
                    count = database.delete(GROUP_TABLE,
                            "global_group_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1))
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    break;
                }

                case GROUP_MESSAGE_ALL : {
                    count = database.delete(GROUP_MESSAGE_TABLE, selection, selectionArgs);
                    break;
                }

                case GROUP_MESSAGE_ALL_BY_RID : {
                    count = database.delete(GROUP_MESSAGE_TABLE,
                            "_id=" + uri.getPathSegments().get(1)
                                    + (!TextUtils.isEmpty(selection)
                                            ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    break;
                }

                case GROUP_MESSAGE_ALL_BY_TID : {
                    count = database.delete(GROUP_MESSAGE_TABLE,
                            "thread_id=" + uri.getPathSegments().get(1) + (
                                    !TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    break;
                }

                case GROUP_MEMBER_ALL : {
                    count = database.delete(GROUP_MEMBER_TABLE, selection, selectionArgs);
                    break;
                }

                case GROUP_MEMBER_ALL_BY_RID : {
                    count = database.delete(GROUP_MEMBER_TABLE,
                            "_id=" + uri.getPathSegments().get(1) + (
                                    !TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    break;
                }

                case GROUP_MEMBER_ALL_BY_TID : {
                    count = database.delete(GROUP_MEMBER_TABLE,
                            "thread_id=" + uri.getPathSegments().get(1) + (
                                    !TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                                            : ""),
                            selectionArgs);
                    break;
                }

                default : {
                    // Thrown into the catch below, so an unknown URI makes delete return 0 instead
                    // of failing the caller.
                    throw new SQLException("Failed to delete row " + uri);
                }
            }
            notifyUriChanged(uri);
        } catch (SQLException e) {
            LogApi.e(TAG, "delete row: SQLException happen: " + e.getMessage());
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case FILE :
            case FILE_CONVERSATION :
            case FILE_GROUP_CONVERSATION :
            case CHAT :
            case CHAT_THREAD_ID :
            case END_TO_END_CHAT_CONTACT :
            case THREAD :
            case GROUP_ALL :
            case GROUP_MEMBER_ALL :
            case GROUP_MEMBER_ALL_BY_TID :
            case GROUP_MESSAGE_ALL :
            case GROUP_MESSAGE_ALL_BY_TID : {
                return MESSAGE_TYPE;
            }

            case CHAT_MSG_ID :
            case GROUP_ALL_BY_TAB :
            case GROUP_ALL_BY_TID :
            case GROUP_MEMBER_ALL_BY_RID :
            case GROUP_MEMBER_ALL_BY_GIM :
            case GROUP_MESSAGE_ALL_BY_RID :
            case FILE_MESSAGE_ID :
            case FILE_MESSAGE :
            case FILE_GROUP_MESSAGE : {
                return MESSAGE_ONE_TYPE;
            }

            case THREAD_ID : {
                return MESSAGE_ONE_TYPE;
            }

            default : {
                throw new IllegalArgumentException("Unsupported URI " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            LogApi.e(TAG, "initialValues is null when insert");
            return null;
        }
        if (!enabled) {
            LogApi.i(TAG, "not support insert uri = " + uri);
            return null;
        }
        // Same object as the caller's values, so the type and msg_id put below are visible to the
        // caller afterwards.
        ContentValues initialValues = values;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long rowId = 0;
        Uri url = null;
        LogApi.i(TAG, "insert uri = " + uri);

        switch (uriMatcher.match(uri)) {
            case CHAT :
            case CHAT_MSG_ID :
            case CHAT_THREAD_ID : {
                // Outside system mode the sms row is written first with type 2, and its new _id is
                // copied into msg_id so the msg_ext row links to it. In system mode the caller's
                // values must already hold msg_id, rowId stays 0, and the returned URI ends in /0.
                if (!SmsTable.isSystemSms()) {
                    initialValues.put("type", Integer.valueOf(2));
                    rowId = database.insert(CHAT_TABLE, null, initialValues);
                    url = ContentUris.withAppendedId(MessageUris.ChatUris.chat, rowId);
                    initialValues.put("msg_id", Long.valueOf(rowId));
                    LogApi.i(TAG, "insert sms uri = " + url + " msg_rowId = " + rowId);
                }
                // Built from selected values plus a new global id from
                // SciIm.imGenerateGlobalMsgId(). thread_id is kept only as a positive Integer, the
                // cast requiring it to be stored as Integer, and address and im_type only when
                // non-empty. im_type is stored in the type column.
                ContentValues msgExtValues = new ContentValues(7);
                msgExtValues.put("msg_id", initialValues.getAsLong("msg_id"));
                String msgId = SciIm.imGenerateGlobalMsgId();
                msgExtValues.put("global_id", msgId);

                String address = (String) initialValues.get("address");
                if (!TextUtils.isEmpty(address)) {
                    msgExtValues.put("address", address);
                }

                Integer intThread = (Integer) initialValues.get("thread_id");
                if (intThread != null && intThread.intValue() > 0) {
                    msgExtValues.put("thread_id", intThread);
                }

                String msgType = (String) initialValues.get("im_type");
                if (!TextUtils.isEmpty(msgType)) {
                    msgExtValues.put("type", msgType);
                }
                database.insert(MSG_EXT_TABLE, null, msgExtValues);
                // Recomputed after the msg_ext insert, so system mode also returns a chat URI; the
                // msg_ext insert result is not used.
                url = ContentUris.withAppendedId(MessageUris.ChatUris.chat, rowId);
                break;
            }

            case FILE :
            case FILE_MESSAGE_ID :
            case FILE_MESSAGE :
            case FILE_CONVERSATION : {
                // Four match codes share this branch, so file/5 and file_message_id/5 both insert
                // a new row; the path id and chat_type are not applied.
                rowId = database.insert(FILE_TABLE, null, initialValues);
                url = ContentUris.withAppendedId(FileTransferDao.fileTransferUri, rowId);
                break;
            }

            case GROUP_ALL :
            case GROUP_ALL_BY_TAB :
            case GROUP_ALL_BY_TID : {
                rowId = database.insert(GROUP_TABLE, null, initialValues);
                url = ContentUris.withAppendedId(MessageUris.GroupUris.groupConversation, rowId);
                break;
            }

            case GROUP_MESSAGE_ALL :
            case GROUP_MESSAGE_ALL_BY_RID :
            case GROUP_MESSAGE_ALL_BY_TID : {
                rowId = database.insert(GROUP_MESSAGE_TABLE, null, initialValues);
                url = ContentUris.withAppendedId(MessageUris.GroupUris.groupAllMessage, rowId);
                break;
            }

            case GROUP_MEMBER_ALL :
            case GROUP_MEMBER_ALL_BY_RID :
            case GROUP_MEMBER_ALL_BY_GIM :
            case GROUP_MEMBER_ALL_BY_TID : {
                rowId = database.insert(GROUP_MEMBER_TABLE, null, initialValues);
                url = ContentUris.withAppendedId(MessageUris.GroupUris.groupConversationMember, rowId);
                break;
            }

            default : {
                throw new SQLException("Failed to insert row into " + uri);
            }
        }
        notifyUriChanged(url);
        return url;
    }

    @Override
    public boolean onCreate() {
        attachDatabaseHelper(RcsDatabaseHelper.getInstance(getContext(), "hw_rcs.db"));
        enabled = true;
        return true;
    }

    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri == null) {
            LogApi.e(TAG, "query uri is null.");
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table;
        int match = uriMatcher.match(uri);
        LogApi.i(TAG, "query match = " + match);
        switch (match) {
            case CHAT :
                // In system mode only msg_ext is read and no projection map is set, so column
                // names pass as given. Otherwise sms is inner-joined to msg_ext, and messages
                // without a msg_ext row are excluded.
                if (SmsTable.isSystemSms()) {
                    table = MSG_EXT_TABLE;
                } else {
                    table = CHAT_TABLE + " INNER JOIN " + MSG_EXT_TABLE + " ON "
                            + MSG_EXT_TABLE + "." + "msg_id" + " = " + CHAT_TABLE
                            + "." + "_id";
                    qb.setProjectionMap(messageProjectionMap);
                }
                LogApi.i(TAG, "table = " + table);
                qb.setTables(table);
                break;

            case CHAT_MSG_ID :
                if (SmsTable.isSystemSms()) {
                    table = MSG_EXT_TABLE;
                } else {
                    table = CHAT_TABLE + " INNER JOIN " + MSG_EXT_TABLE + " ON "
                            + MSG_EXT_TABLE + "." + "msg_id" + " = " + CHAT_TABLE
                            + "." + "_id";
                    qb.setProjectionMap(messageProjectionMap);
                }
                LogApi.i(TAG, "table = " + table);
                qb.setTables(table);
                // Two appends build one clause, e.g. msg_ext.msg_id=42 for chat/42.
                qb.appendWhere(MSG_EXT_TABLE + "." + "msg_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            case CHAT_THREAD_ID :
                if (SmsTable.isSystemSms()) {
                    table = MSG_EXT_TABLE;
                } else {
                    table = CHAT_TABLE + " INNER JOIN " + MSG_EXT_TABLE + " ON "
                            + MSG_EXT_TABLE + "." + "msg_id" + " = " + CHAT_TABLE
                            + "." + "_id";
                    qb.setProjectionMap(messageProjectionMap);
                }

                qb.setTables(table);
                // Filters on msg_ext.thread_id in both modes, so thread matching relies on the
                // thread_id copied into msg_ext at insert.
                qb.appendWhere(MSG_EXT_TABLE + "." + "thread_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            case END_TO_END_CHAT_CONTACT :
                if (SmsTable.isSystemSms()) {
                    table = MSG_EXT_TABLE;
                } else {
                    table = CHAT_TABLE + " INNER JOIN " + MSG_EXT_TABLE + " ON "
                            + MSG_EXT_TABLE + "." + "msg_id" + " = " + CHAT_TABLE
                            + "." + "_id";
                    qb.setProjectionMap(messageProjectionMap);
                }
                qb.setTables(table);
                // Segment 1 is the address text. In system mode sms is absent from the FROM
                // clause, so the sms. qualifiers produced by getWhereByAddress are rewritten to
                // msg_ext. When getWhereByAddress returns null, no filter is added and all
                // messages match.
                String address = (String) uri.getPathSegments().get(1);
                String where = getWhereByAddress(address);
                if (where != null && SmsTable.isSystemSms()) {
                    where = where.replace("sms.address ", MSG_EXT_TABLE + ".address ")
                            .replace(" and sms.thread_id ", " and " + MSG_EXT_TABLE + ".thread_id ");
                }
                LogApi.i(TAG, "table = " + table + " where = " + where);
                if (where != null) {
                    qb.appendWhere(where);
                }
                break;

            case THREAD :
                qb.setProjectionMap(threadProjectionMap);
                // Each thread row is paired with the canonical address whose _id equals its
                // recipient_ids, exposed as chat_uri through threadProjectionMap.
                table = "threads"
                        + " INNER JOIN canonical_addresses ON canonical_addresses._id = "
                        + "threads" + "." + "recipient_ids";
                qb.setTables(table);
                LogApi.i(TAG, "table = " + table);
                break;

            case THREAD_ID :
                qb.setProjectionMap(threadProjectionMap);
                table = "threads"
                        + " INNER JOIN canonical_addresses ON canonical_addresses._id = "
                        + "threads" + "." + "recipient_ids";
                qb.setTables(table);
                qb.appendWhere("threads" + "." + "_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                LogApi.i(TAG, "table = " + table);
                break;

            case FILE :
                qb.setTables(FILE_TABLE);
                break;

            case FILE_MESSAGE :
                qb.setTables(FILE_TABLE);
                // Builds msg_id=7 AND chat_type=1 for file_message_id/7, so group file rows with
                // the same msg_id are excluded.
                qb.appendWhere("msg_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                qb.appendWhere(" AND ");
                qb.appendWhere("chat_type" + "=");
                qb.appendWhere(String.valueOf(ONE_CHAT_TYPE));
                LogApi.i(TAG, "AND = " + FILE_TABLE);
                break;

            case FILE_CONVERSATION :
                qb.setTables(FILE_TABLE);
                qb.appendWhere("thread_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                qb.appendWhere(" AND ");
                qb.appendWhere("chat_type" + "=");
                qb.appendWhere(String.valueOf(ONE_CHAT_TYPE));
                break;

            case FILE_GROUP_MESSAGE :
                qb.setTables(FILE_TABLE);
                qb.appendWhere("msg_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                qb.appendWhere(" AND ");
                qb.appendWhere("chat_type" + "=");
                qb.appendWhere(String.valueOf(GROUP_CHAT_TYPE));
                break;

            case FILE_GROUP_CONVERSATION :
                qb.setTables(FILE_TABLE);
                qb.appendWhere("thread_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                qb.appendWhere(" AND ");
                qb.appendWhere("chat_type" + "=");
                qb.appendWhere(String.valueOf(GROUP_CHAT_TYPE));
                break;

            case GROUP_ALL : {
                qb.setTables(GROUP_TABLE);
                break;
            }

            case GROUP_ALL_BY_TID : {
                qb.setTables(GROUP_TABLE);
                qb.appendWhere("thread_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            }

            case GROUP_ALL_BY_TAB : {
                qb.setTables(GROUP_TABLE);
                qb.appendWhere("global_group_id" + "=");
                // appendWhereEscapeString quotes the text segment, so a group id containing a
                // quote stays a single literal.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            }

            case GROUP_MESSAGE_ALL : {
                qb.setTables(GROUP_MESSAGE_TABLE);
                break;
            }

            case GROUP_MESSAGE_ALL_BY_RID : {
                qb.setTables(GROUP_MESSAGE_TABLE);
                qb.appendWhere("_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            }

            case GROUP_MESSAGE_ALL_BY_TID : {
                qb.setTables(GROUP_MESSAGE_TABLE);
                qb.appendWhere("thread_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            }

            case GROUP_MEMBER_ALL : {
                qb.setTables(GROUP_MEMBER_TABLE);
                break;
            }

            case GROUP_MEMBER_ALL_BY_RID : {
                qb.setTables(GROUP_MEMBER_TABLE);
                qb.appendWhere("_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            }

            case GROUP_MEMBER_ALL_BY_GIM : {
                qb.setTables(GROUP_MEMBER_TABLE);
                qb.appendWhere("rcs_id" + "=");
                qb.appendWhere("'" + uri.getPathSegments().get(1) + "'");
                break;
            }

            case GROUP_MEMBER_ALL_BY_TID : {
                qb.setTables(GROUP_MEMBER_TABLE);
                qb.appendWhere("thread_id" + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            }

            default :
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // All cases share this call; grouping and having are unused, and sortOrder passes straight
        // through.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Ties the cursor to uri, so notifyUriChanged on this uri later tells observers of the
            // cursor that its data changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * The msg_ext part of an update, rebuilt from the caller's values each time with the same
     * rules as insert: read only when given, the address only when non-empty, thread_id only as a
     * positive Integer, and im_type, stored in the "type" column, only when non-empty.
     */
    private static ContentValues msgExtValuesForUpdate(ContentValues values) {
        // msg_id and global_id are never copied, so an update cannot relink or renumber a msg_ext
        // row.
        ContentValues msgExtValues = new ContentValues(7);
        if (values.containsKey("read")) {
            // The cast needs read stored as an Integer; other number types throw
            // ClassCastException.
            msgExtValues.put("read", (Integer) values.get("read"));
        }
        String address = (String) values.get("address");
        if (!TextUtils.isEmpty(address)) {
            msgExtValues.put("address", address);
        }

        Integer threadId = (Integer) values.get("thread_id");
        if (threadId != null && threadId.intValue() > 0) {
            msgExtValues.put("thread_id", threadId);
        }

        String msgType = (String) values.get("im_type");
        if (!TextUtils.isEmpty(msgType)) {
            msgExtValues.put("type", msgType);
        }
        return msgExtValues;
    }

    @Override
    public int update(
            Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!enabled) {
            LogApi.i(TAG, "not support update uri = " + uri);
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        LogApi.i(TAG, "update uri = " + uri);
        int result = 0;
        if (uri == null || values == null) {
            LogApi.e(TAG, "param is null when update ");
            return result;
        }

        switch (uriMatcher.match(uri)) {
            case CHAT : {
                if (!SmsTable.isSystemSms()) {
                    result = db.update(CHAT_TABLE, values, selection, selectionArgs);
                    LogApi.i(TAG, "CHAT update sms count = " + result);
                }
                // Skipped when no mapped key is present, e.g. an update of only body leaves
                // msg_ext alone and result keeps the sms count.
                ContentValues msgExtValues = msgExtValuesForUpdate(values);
                if (msgExtValues.size() > 0) {
                    result = db.update(MSG_EXT_TABLE, msgExtValues, selection, selectionArgs);
                }
                LogApi.i(TAG, "CHAT update sms ext count = " + result);
                break;
            }

            case CHAT_MSG_ID : {
                if (!SmsTable.isSystemSms()) {
                    result = db.update(CHAT_TABLE, values, "_id" + "="
                                     + uri.getPathSegments().get(1), null);
                    LogApi.i(TAG, "CHAT_MSG_ID update sms count = " + result);
                }

                ContentValues msgExtValues = msgExtValuesForUpdate(values);
                if (msgExtValues.size() > 0) {
                    // The id goes in as a bound argument here, while the sms update above
                    // concatenates it into the clause.
                    result = db.update(MSG_EXT_TABLE, msgExtValues, "msg_id" + "=?",
                            new String[] {
                                    String.valueOf(uri.getPathSegments().get(1))
                            });
                }
                LogApi.i(TAG, "CHAT_MSG_ID update sms ext count = " + result);
                break;
            }

            case CHAT_THREAD_ID : {
                if (!SmsTable.isSystemSms()) {
                    result = db.update(CHAT_TABLE, values, "thread_id" + "="
                                     + uri.getPathSegments().get(1), null);
                    LogApi.i(TAG, "CHAT_THREAD_ID update sms count = " + result);
                }

                ContentValues msgExtValues = msgExtValuesForUpdate(values);
                if (msgExtValues.size() > 0) {
                    result = db.update(MSG_EXT_TABLE, msgExtValues,
                            "thread_id" + "=" + uri.getPathSegments().get(1), null);
                }
                LogApi.i(TAG, "CHAT_THREAD_ID update sms ext count = " + result);
                break;
            }

            case FILE : {
                result = db.update(FILE_TABLE, values, selection, selectionArgs);
                break;
            }

            case FILE_MESSAGE_ID : {
                result = db.update(FILE_TABLE, values,
                        "_id" + "=" + uri.getPathSegments().get(1), null);
                break;
            }

            case FILE_MESSAGE : {
                // Restricted to one-to-one rows by chat_type=1; there is no update branch for the
                // group file URIs.
                result = db.update(FILE_TABLE, values,
                        "msg_id" + "=" + uri.getPathSegments().get(1)
                                + " and " + "chat_type" + "=" + ONE_CHAT_TYPE,
                        null);
                break;
            }

            case FILE_CONVERSATION : {
                result = db.update(FILE_TABLE, values,
                        "thread_id" + "=" + uri.getPathSegments().get(1)
                                + " and " + "chat_type" + "=" + ONE_CHAT_TYPE,
                        null);
                break;
            }

            case GROUP_ALL : {
                result = db.update(GROUP_TABLE, values, selection, selectionArgs);
                break;
            }

            case GROUP_ALL_BY_TAB : {
                // The global group id is text, so it is quoted before being put into the clause.
                result = db.update(GROUP_TABLE, values,
                        "global_group_id" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)),
                        null);
                break;
            }

            case GROUP_ALL_BY_TID : {
                // The thread id is bound through a placeholder instead of being concatenated.
                result = db.update(GROUP_TABLE, values, "thread_id" + "=?", new String[] {
                        String.valueOf(uri.getPathSegments().get(1))
                });
                break;
            }

            case GROUP_MESSAGE_ALL : {
                result = db.update(GROUP_MESSAGE_TABLE, values, selection, selectionArgs);
                break;
            }

            case GROUP_MESSAGE_ALL_BY_RID : {
                result = db.update(GROUP_MESSAGE_TABLE, values,
                        "_id" + "=" + uri.getPathSegments().get(1), null);
                break;
            }

            case GROUP_MESSAGE_ALL_BY_TID : {
                result = db.update(GROUP_MESSAGE_TABLE, values,
                        "thread_id" + "=?", new String[] {
                                String.valueOf(uri.getPathSegments().get(1))
                        });
                break;
            }

            case GROUP_MEMBER_ALL : {
                result = db.update(GROUP_MEMBER_TABLE, values, selection, selectionArgs);
                break;
            }

            case GROUP_MEMBER_ALL_BY_RID : {
                result = db.update(GROUP_MEMBER_TABLE, values,
                        "_id" + "=" + uri.getPathSegments().get(1), null);
                break;
            }

            case GROUP_MEMBER_ALL_BY_GIM : {
                result = db.update(GROUP_MEMBER_TABLE, values,
                        "rcs_id" + "=" + uri.getPathSegments().get(1), null);
                break;
            }

            case GROUP_MEMBER_ALL_BY_TID : {
                result = db.update(GROUP_MEMBER_TABLE, values, "thread_id" + "=?",
                        new String[] {
                                String.valueOf(uri.getPathSegments().get(1))
                        });
                break;
            }

            default : {
                throw new UnsupportedOperationException("Cannot update URI " + uri);
            }
        }
        // Reached after every matched case, including chat updates that changed no rows.
        notifyUriChanged(uri);
        return result;
    }
}
