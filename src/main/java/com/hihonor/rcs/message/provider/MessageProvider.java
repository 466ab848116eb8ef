/*
 * Serves a content provider for chat messages, group chats, members, file transfers, favorites,
 * device management rows and parallel "_temp" tables, all kept in one SQLite database. Unless
 * SmsTable.isSystemSms() is true, each query, insert, update, delete and getType call first goes
 * to an SmsDelegate, and the provider's own URI switch runs only when the delegate declines. The
 * static URI matcher, authority, base URI and database helper are shared by every instance and are
 * rebuilt by setAuthority and openUserDatabase. Writes to the main tables notify observers, while
 * writes to the "_temp" and device management tables return without any notification.
 */
package com.hihonor.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.imb.ImbChatMemberTable;
import com.hihonor.rcs.imb.ImbFavoriteMessageTable;
import com.hihonor.rcs.imb.ImbFileTransferTable;
import com.hihonor.rcs.imb.ImbGroupChatTable;
import com.hihonor.rcs.imb.ImbGroupMessageTable;
import com.hihonor.rcs.imb.ImbSingleChatTable;
import com.hihonor.rcs.imb.ImbSmsExtTable;
import com.hihonor.rcs.imb.ImbSmsTable;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.FileUtils;

import java.io.File;

import app.im.ChatGroupStore;
import messaging.GroupConversation;
import app.im.GroupMessageDao;
import app.im.ConversationPrefs;
import app.im.SingleChatTable;
import app.im.SmsExtTable;
import app.im.ChatMemberTable;
import app.im.SmsTable;
import app.im.FavoriteMessageTable;
import app.im.FileTransferDao;
import app.im.DeviceManagementTable;

import app.rcs.db.ImSchemaInitializer;
import app.rcs.db.RcsDatabaseHelper;
import app.rcs.db.SmsDelegate;

/**
 * Maps each matched URI to one table and builds the row filter from the URI's path segments.
 * Static state is shared with JoynMessageProvider and SmsDelegate through their setDatabaseHelper
 * and setAuthority calls.
 */
public class MessageProvider extends ContentProvider {
    /**
     * Path for the msg_ext table; the match codes below add an "_id", "message", "globalmessage"
     * or "thread" segment after it.
     */
    public static final String BASE_PATH = "msgext";

    /**
     * Match codes are plain ints used as switch labels, so each must stay unique across every
     * pattern registered in setAuthority.
     */
    public static final int MESSAGE_ALL = 1;
    public static final int MESSAGE_ID = 2;
    public static final int MESSAGE_MSG_ID = 3;
    public static final int MESSAGE_GLOBAL_ID = 4;
    public static final int MESSAGE_THREAD_ID = 5;

    /**
     * Path for the rcs_groups table.
     */
    public static final String CHATGROUP_BASE_PATH = "chatgroup";

    public static final int CHATGROUP_ID_PATH = 12;
    public static final int CHATGROUP_SCGROUP_ID_PATH = 13;

    public static final int CHATGROUP_ALL = 11;

    public static final int CHATGROUP_THREAD_ID = 14;

    /**
     * Path for the rcs_group_members table.
     */
    public static final String CHATMEMBER_BASE_PATH = "chatmember";

    public static final int CHATMEMBER_ALL = 15;

    public static final int CHATMEMBER_ID_PATH = 16;
    public static final int CHATMEMBER_THREAD_ID = 17;

    /**
     * Path for the rcs_group_message table; setAuthority also publishes its full URI to
     * GroupConversation and GroupMessageDao.
     */
    public static final String CHATGROUPMESSAGE_BASE_PATH = "chatgroupmessage";

    public static final int CHATGROUPMESSAGE_ALL = 18;

    public static final int CHATGROUPMESSAGE_THREAD_ID = 19;

    /**
     * Path for the file_share table.
     */
    public static final String FILETRANSFER_BASE_PATH = "filetransfer";

    public static final int FILETRANSFER_ALL = 21;
    public static final int FILETRANSFER_ID = 22;
    public static final int FILETRANSFER_MSG_ID = 23;
    public static final int FILETRANSFER_THREAD_ID = 24;

    /**
     * Path for the single_chat_conversation table.
     */
    public static final String SINGLECHAT_BASE_PATH = "single_chat";

    public static final int SINGLECHAT_ALL = 25;

    public static final int SINGLECHAT_ID = 26;
    public static final int SINGLECHAT_THREAD_ID = 27;

    public static final String FAVORITECHAT_BASE_PATH = "Favorite_message";
    public static final int FAVORITECHAT_ALL = 28;

    /**
     * The paths from here through the favorites one each map to a table named the same with
     * "_temp"; inserts, updates and deletes on them return at once without notifying observers.
     */
    public static final String SMS_BASE_PATH = "sms_temp";
    public static final int SINGLE_IM_ALL_PATH = 29;

    public static final String SMS_EXT_PATH = "msgext_temp";
    public static final int SINGLE_IMEXT_ALL_PATH = 30;

    public static final String IMB_SINGLECHAT_BASE_PATH = "single_chat_temp";
    public static final int IMB_SINGLECHAT_ALL_PATH = 31;

    public static final String IMB_GROUPMESSAGE_BASE_PATH = "chatgroupmessage_temp";
    public static final int IMB_GROUPMESSAGE_ALL_PATH = 32;

    public static final String IMB_GROUPCHAT_BASE_PATH = "chatgroup_temp";
    public static final int IMB_GROUPCHAT_ALL_PATH = 33;

    public static final String IMB_MEMBER_BASE_PATH = "chatmember_temp";
    public static final int IMB_MEMBER_ALL_PATH = 34;

    public static final String IMB_FILETRANSFER_PATH = "filetransfer_temp";
    public static final int IMB_FILETRANSFER_ALL_PATH = 35;

    public static final String IMB_FAVORITECHAT_BASE_PATH = "Favorite_message_temp";
    public static final int IMB_FAVORITECHAT_ALL = 38;

    /**
     * Registered as "single_chat_temp/#"; in this class only update handles it, matching
     * single_chat_conversation_temp by _id.
     */
    public static final int IMB_SMS_UNIQUE_ID = 36;

    /**
     * Registered as "chatgroup_temp/#"; in this class only update handles it, matching
     * rcs_groups_temp by _id.
     */
    public static final int IMB_GROUPCHAT_UNIQUE_ID = 37;

    public static final String DM_BASE_PATH = "device_management";
    public static final int DM_ALL = 39;
    public static final int DM_ID = 40;

    /**
     * Delete-only path that removes groups together with their messages, members and file_share
     * rows in one transaction.
     */
    public static final String DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE = "groups_members_message_fileshare";
    public static final int DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE_ALL = 41;

    /**
     * Delete-only path for the same cascade, limited to rows whose chat_type is '3'.
     */
    public static final String DELETE_MASS_MEMBERS_MESSAGE_FILESHARE = "mass_members_message_fileshare";
    public static final int DELETE_MASS_MEMBERS_MESSAGE_FILESHARE_ALL = 42;

    /**
     * Mutable: setAuthority overwrites it, and BASE_URI and every matcher pattern are derived from
     * it.
     */
    public static String AUTHORITY = "com.hihonor.rcs.messaging";

    /**
     * Replaced by a new instance on each setAuthority call, so only patterns for the most recent
     * authority match.
     */
    public static UriMatcher URI_MATCHER;

    /**
     * One helper shared by all instances; onCreate sets it to the "hw_rcs.db" helper and
     * openUserDatabase swaps it for a per-user file.
     */
    public static SQLiteOpenHelper mDatabaseHelper;

    /**
     * Notified on every change reported through notifyUriChange, alongside the specific URI.
     */
    public static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Stays null when SmsTable.isSystemSms() is true; every use below is guarded by the same
     * check.
     */
    public SmsDelegate mSmsDelegate;

    static {
        // Builds the matcher at class load using the default authority. This runs after the field
        // initializers above, so BASE_URI is already set and is rebuilt here anyway.
        setAuthority(AUTHORITY);
    }

    /**
     * The delegate is only constructed here; it gets its database helper and context later, in
     * onCreate.
     */
    public MessageProvider() {
        LogApi.d("MessageProvider", "MessageProvider()");
        if (!SmsTable.isSystemSms()) {
            mSmsDelegate = new SmsDelegate();
        }
    }

    /**
     * Switches the shared helper to the database file for the given user name and hands that
     * helper to JoynMessageProvider and SmsDelegate before schema setup. For user name "u1" the
     * file is "<app path>/databases/u1im.db". The method is synchronized on the class, so two
     * concurrent switches cannot interleave the close, rename and reopen steps.
     */
    public static synchronized void openUserDatabase(Context context, String username) {
        // The previous helper is closed before any new one is opened, so callers holding its
        // databases lose them at this point.
        if (null != mDatabaseHelper) {
            mDatabaseHelper.close();
        }
        String dbFilePath = FileUtils.getAppPath(context);
        String curUser = ConversationPrefs.getCurrentUsername();
        String oldFilePath = dbFilePath + "/databases/hw_rcs.db";
        String newFilePath = dbFilePath + "/databases/" + username + "im.db";
        File oldFile = new File(oldFilePath);
        // Move the shared legacy database to the per-user file on first switch
        if (null == curUser && oldFile.exists() && !oldFile.renameTo(new File(newFilePath))) {
            LogApi.d("MessageProvider", "database upgrade failed!");
            return;
        }
        // Resets the singleton before asking for the helper for the new file name.
        RcsDatabaseHelper.resetInstance();
        mDatabaseHelper = RcsDatabaseHelper.getInstance(context, username + "im.db");
        JoynMessageProvider.setDatabaseHelper(mDatabaseHelper);
        SmsDelegate.setDatabaseHelper(mDatabaseHelper);
        // Runs after the helper has been handed to the other classes, so schema setup works on the
        // same helper they will use.
        ImSchemaInitializer.init(mDatabaseHelper);
        // Recorded last, so the null check above sees a user name only after a switch has reached
        // this point.
        ConversationPrefs.setCurrentUsername(username);
    }

    public static void setAuthority(String authority) {
        AUTHORITY = authority;
        BASE_URI = Uri.parse("content://" + AUTHORITY);
        // A fresh matcher is required because UriMatcher has no way to remove patterns registered
        // under a previous authority.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(authority, BASE_PATH, MESSAGE_ALL);
        URI_MATCHER.addURI(authority, BASE_PATH + "/#", MESSAGE_ID);
        URI_MATCHER.addURI(authority, BASE_PATH + "/message/#", MESSAGE_MSG_ID);
        // Global ids are free text, so later code escapes or binds this segment instead of pasting
        // it raw.
        URI_MATCHER.addURI(authority, BASE_PATH + "/globalmessage/*", MESSAGE_GLOBAL_ID);
        URI_MATCHER.addURI(authority, BASE_PATH + "/thread/#", MESSAGE_THREAD_ID);

        URI_MATCHER.addURI(authority, CHATGROUP_BASE_PATH, CHATGROUP_ALL);
        URI_MATCHER.addURI(authority, CHATGROUP_BASE_PATH + "/#", CHATGROUP_ID_PATH);
        URI_MATCHER.addURI(authority, CHATGROUP_BASE_PATH + "/scgroup/#", CHATGROUP_SCGROUP_ID_PATH);
        URI_MATCHER.addURI(authority, CHATGROUP_BASE_PATH + "/thread/#", CHATGROUP_THREAD_ID);

        URI_MATCHER.addURI(authority, CHATMEMBER_BASE_PATH, CHATMEMBER_ALL);
        URI_MATCHER.addURI(authority, CHATMEMBER_BASE_PATH + "/#", CHATMEMBER_ID_PATH);
        URI_MATCHER.addURI(authority, CHATMEMBER_BASE_PATH + "/thread/#", CHATMEMBER_THREAD_ID);

        URI_MATCHER.addURI(authority, CHATGROUPMESSAGE_BASE_PATH, CHATGROUPMESSAGE_ALL);
        URI_MATCHER.addURI(authority, CHATGROUPMESSAGE_BASE_PATH + "/thread/#", CHATGROUPMESSAGE_THREAD_ID);

        URI_MATCHER.addURI(authority, FILETRANSFER_BASE_PATH, FILETRANSFER_ALL);
        URI_MATCHER.addURI(authority, FILETRANSFER_BASE_PATH + "/#", FILETRANSFER_ID);
        URI_MATCHER.addURI(authority, FILETRANSFER_BASE_PATH + "/message/#", FILETRANSFER_MSG_ID);
        URI_MATCHER.addURI(authority, FILETRANSFER_BASE_PATH + "/thread/#", FILETRANSFER_THREAD_ID);

        URI_MATCHER.addURI(authority, SINGLECHAT_BASE_PATH, SINGLECHAT_ALL);
        URI_MATCHER.addURI(authority, SINGLECHAT_BASE_PATH + "/#", SINGLECHAT_ID);
        URI_MATCHER.addURI(authority, SINGLECHAT_BASE_PATH + "/thread/#", SINGLECHAT_THREAD_ID);

        URI_MATCHER.addURI(authority, FAVORITECHAT_BASE_PATH, FAVORITECHAT_ALL);

        URI_MATCHER.addURI(authority, SMS_BASE_PATH, SINGLE_IM_ALL_PATH);
        URI_MATCHER.addURI(authority, SMS_EXT_PATH, SINGLE_IMEXT_ALL_PATH);
        URI_MATCHER.addURI(authority, IMB_SINGLECHAT_BASE_PATH, IMB_SINGLECHAT_ALL_PATH);
        URI_MATCHER.addURI(authority, IMB_SINGLECHAT_BASE_PATH + "/#", IMB_SMS_UNIQUE_ID);
        URI_MATCHER.addURI(authority, IMB_GROUPMESSAGE_BASE_PATH, IMB_GROUPMESSAGE_ALL_PATH);
        URI_MATCHER.addURI(authority, IMB_GROUPCHAT_BASE_PATH, IMB_GROUPCHAT_ALL_PATH);
        URI_MATCHER.addURI(authority, IMB_GROUPCHAT_BASE_PATH + "/#", IMB_GROUPCHAT_UNIQUE_ID);
        URI_MATCHER.addURI(authority, IMB_MEMBER_BASE_PATH, IMB_MEMBER_ALL_PATH);
        URI_MATCHER.addURI(authority, IMB_FILETRANSFER_PATH, IMB_FILETRANSFER_ALL_PATH);
        URI_MATCHER.addURI(authority, IMB_FAVORITECHAT_BASE_PATH, IMB_FAVORITECHAT_ALL);
        URI_MATCHER.addURI(authority, DM_BASE_PATH, DM_ALL);
        URI_MATCHER.addURI(authority, DM_BASE_PATH + "/#", DM_ID);

        URI_MATCHER.addURI(authority, DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE,
                DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE_ALL);
        URI_MATCHER.addURI(authority, DELETE_MASS_MEMBERS_MESSAGE_FILESHARE,
                DELETE_MASS_MEMBERS_MESSAGE_FILESHARE_ALL);
        // Points the delegate at the same authority so its URIs resolve under this provider.
        if (!SmsTable.isSystemSms()) {
            initSmsDelegate(authority);
        }
        // Publishes "<base>/chatgroupmessage" to both static fields, and insert later uses
        // GroupMessageDao.chatGroupMessageUri as the base of returned row URIs.
        GroupConversation.contentUri = GroupMessageDao.chatGroupMessageUri
                = Uri.withAppendedPath(BASE_URI, CHATGROUPMESSAGE_BASE_PATH);
    }

    /**
     * The parameter has the same name as the static field, so the assignment qualifies the field
     * with the class name.
     */
    public static void setDatabaseHelper(SQLiteOpenHelper mDatabaseHelper) {
        MessageProvider.mDatabaseHelper = mDatabaseHelper;
    }

    /**
     * Passes the AUTHORITY field; setAuthority assigns it before calling here, so it holds the
     * same value as the argument.
     */
    public static void initSmsDelegate(String authority) {
        SmsDelegate.setAuthority(AUTHORITY);
    }

    /**
     * Sends three notifications: the changed URI, this provider's base URI and
     * JoynMessageProvider's base URI, so observers registered on any of those roots hear about the
     * change.
     */
    public final void notifyUriChange(Uri baseUri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(baseUri, null);
        cr.notifyChange(BASE_URI, null);
        cr.notifyChange(JoynMessageProvider.baseUri, null);
        LogApi.i("MessageProvider", "notifyChange");
    }

    /**
     * Returns the number of deleted rows. The delegate is tried first, and an
     * IllegalArgumentException from it means it does not handle the URI, so matching continues
     * here; any other exception from it propagates. Main tables notify only when at least one row
     * was removed, while temp and device management tables return their count directly.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!SmsTable.isSystemSms()) {
            try {
                return mSmsDelegate.delete(uri, selection, selectionArgs);
            } catch (IllegalArgumentException e) {
                LogApi.d("MessageProvider", "delete sms not match ,go on msg ,uri:" + uri + ", error:" + e.getMessage());
            }
        }
        // Opened before matching, so an unknown URI still opens the writable database before the
        // SQLException below is thrown.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        LogApi.i("MessageProvider", "delete uri = " + uri);
        int matchInt = URI_MATCHER.match(uri);
        int count;
        switch (matchInt) {
            // The id from the path is prepended, and any caller selection is ANDed in parentheses.
            // For example, "msgext/5" with selection "read=1" gives "_id=5 AND (read=1)", while an
            // empty selection gives just "_id=5"; selectionArgs bind only placeholders in the
            // caller's part.
            case MESSAGE_ID:
                count = db.delete("msg_ext", "_id=" + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case MESSAGE_MSG_ID:
                count = db.delete("msg_ext", "msg_id=" + uri.getPathSegments().get(2)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            // The "*" segment is quoted with sqlEscapeString, so a value such as ab'c becomes the
            // literal 'ab''c'.
            case MESSAGE_GLOBAL_ID:
                count = db.delete("msg_ext", "global_id="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2))
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case MESSAGE_THREAD_ID:
                count = db.delete("msg_ext", "thread_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            // Collection paths pass the selection through unchanged, and a null selection deletes
            // every row of the table.
            case MESSAGE_ALL:
                count = db.delete("msg_ext", selection, selectionArgs);
                break;
            case CHATGROUP_ALL:
                count = db.delete("rcs_groups", selection, selectionArgs);
                break;
            case CHATGROUP_ID_PATH:
                count = db.delete("rcs_groups", "_id="
                        + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case CHATGROUP_SCGROUP_ID_PATH:
                count = db.delete("rcs_groups", "sc_group_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case CHATGROUP_THREAD_ID:
                count = db.delete("rcs_groups", "thread_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case CHATMEMBER_ALL:
                count = db.delete("rcs_group_members", selection, selectionArgs);
                break;
            case CHATMEMBER_ID_PATH:
                count = db.delete("rcs_group_members", "_id="
                        + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case CHATMEMBER_THREAD_ID:
                count = db.delete("rcs_group_members", "thread_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case CHATGROUPMESSAGE_ALL:
                count = db.delete("rcs_group_message", selection, selectionArgs);
                break;
            case CHATGROUPMESSAGE_THREAD_ID:
                count = db.delete("rcs_group_message", "thread_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
            case FILETRANSFER_ALL:
                count = db.delete("file_share", selection, selectionArgs);
                break;
            case FILETRANSFER_ID:
                count = db.delete("file_share", "_id="
                        + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case FILETRANSFER_MSG_ID:
                count = db.delete("file_share", "msg_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case FILETRANSFER_THREAD_ID:
                count = db.delete("file_share", "thread_id="
                        + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case SINGLECHAT_ALL:
                count = db.delete("single_chat_conversation", selection, selectionArgs);
                break;
            case SINGLECHAT_ID:
                count = db.delete("single_chat_conversation", "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case SINGLECHAT_THREAD_ID:
                count = db.delete("single_chat_conversation", "thread_id=" + uri.getPathSegments().get(2) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "")
                        , selectionArgs);
                break;
            case FAVORITECHAT_ALL:
                count = db.delete("Favorite_message", selection, selectionArgs);
                break;
            // Temp tables return immediately, so no observer is notified of these deletions.
            case SINGLE_IM_ALL_PATH:
                return db.delete("sms_temp", selection, selectionArgs);
            case SINGLE_IMEXT_ALL_PATH:
                return db.delete("msg_ext_temp", selection, selectionArgs);
            case IMB_SINGLECHAT_ALL_PATH:
                return db.delete("single_chat_conversation_temp", selection, selectionArgs);
            case IMB_GROUPMESSAGE_ALL_PATH:
                return db.delete("rcs_group_message_temp", selection, selectionArgs);
            case IMB_GROUPCHAT_ALL_PATH:
                return db.delete("rcs_groups_temp", selection, selectionArgs);
            case IMB_MEMBER_ALL_PATH:
                return db.delete("rcs_group_members_temp", selection, selectionArgs);
            case IMB_FILETRANSFER_ALL_PATH:
                return db.delete("file_share_temp", selection, selectionArgs);
            case IMB_FAVORITECHAT_ALL:
                return db.delete("Favorite_message_temp", selection, selectionArgs);
            // Builds the same "_id=<n>" plus optional "AND (selection)" clause as the cases above,
            // through a ternary.
            case DM_ID:
                return db.delete("device_management", !TextUtils.isEmpty(selection) ?
                        "_id=" + uri.getPathSegments().get(1) + " AND (" + selection + ')'
                        : "_id=" + uri.getPathSegments().get(1), selectionArgs);
            case DM_ALL:
                return db.delete("device_management", selection, selectionArgs);
            // Only the last parenthesised text in the selection is used, and the rest of the
            // selection plus selectionArgs are ignored. For "name IN ('a','b')" the list is
            // "('a','b')" and the group filter becomes "name IN ('a','b')AND status IN(3,4,6)".
            // Child rows go first because their subqueries look up thread ids in rcs_groups, and
            // deleting the groups first would leave those subqueries empty. Member deletion
            // follows the status filter, while message and file_share deletion match on name only.
            // The returned count covers only rcs_groups rows.
            case DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE_ALL:
                db.beginTransaction();
                count = 0;
                if (selection != null) {
                    try {
                        // The last parenthesised list in the selection holds the group names
                        String name = selection.substring(selection.lastIndexOf("("), selection.lastIndexOf(")") + 1);
                        String where = "name IN " + name + "AND status IN(3,4,6)";

                        db.delete("rcs_group_message",
                                "thread_id IN (SELECT thread_id FROM rcs_groups where name IN " + name + ")", null);

                        db.delete("rcs_group_members",
                                "thread_id IN (SELECT thread_id FROM rcs_groups where " + where + ")", null);

                        db.delete("file_share", "thread_id IN (SELECT thread_id FROM rcs_groups where name IN "
                                + name + ") AND chat_type = '2'", null);

                        // If any delete throws SQLiteException, this assignment never runs, so the
                        // method returns 0 and the transaction is rolled back because it was never
                        // marked successful.
                        count = db.delete("rcs_groups", where, null);
                        LogApi.i("MessageProvider", "delete DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE count " + count);
                        db.setTransactionSuccessful();
                    } catch (SQLiteException ex) {
                        LogApi.i("MessageProvider", "delete DELETE_GROUPS_MEMBERS_MESSAGE_FILESHARE SQLiteException");
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    // With a null selection the transaction is ended with nothing done, so count
                    // stays 0 and no notification is sent.
                    db.endTransaction();
                }
                break;
            // Same cascade as above, but every group lookup also requires chat_type '3'. The
            // file_share filter puts chat_type '3' on file_share's own column outside the
            // subquery, while messages and members reuse the one subquery string.
            case DELETE_MASS_MEMBERS_MESSAGE_FILESHARE_ALL:
                db.beginTransaction();
                count = 0;
                if (selection != null) {
                    try {
                        String name = selection.substring(selection.lastIndexOf("("),
                                selection.lastIndexOf(")") + 1);
                        String where = "name IN " + name + " AND chat_type = '3'";
                        String whereInThQuery = "thread_id IN (SELECT thread_id FROM rcs_groups where name IN "
                                + name + " AND chat_type = '3' )";
                        db.delete("rcs_group_message", whereInThQuery, null);

                        db.delete("rcs_group_members", whereInThQuery, null);

                        db.delete("file_share", "thread_id IN (SELECT thread_id FROM rcs_groups where name IN "
                                + name + ") AND chat_type = '3'", null);

                        count = db.delete("rcs_groups", where, null);
                        LogApi.i("MessageProvider", "delete DELETE_MASS_MEMBERS_MESSAGE_FILESHARE count " + count);
                        db.setTransactionSuccessful();
                    } catch (SQLiteException ex) {
                        LogApi.i("MessageProvider", "delete DELETE_MASS_MEMBERS_MESSAGE_FILESHARE SQLiteException");
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    db.endTransaction();
                }
                break;
            // android.database.SQLException is unchecked, so unmatched URIs reach the caller as a
            // runtime error.
            default:
                throw new SQLException("Failed to delete row " + uri);
        }

        // Notifies the request URI, not a row URI, and only when rows were removed.
        if (count > 0) {
            notifyUriChange(uri);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        if (!SmsTable.isSystemSms()) {
            String t = mSmsDelegate.getType(uri);
            if (t != null) {
                return t;
            }
        }
        switch (URI_MATCHER.match(uri)) {
            case MESSAGE_ALL:
            case MESSAGE_THREAD_ID:
            case CHATGROUP_ALL:
            case CHATMEMBER_ALL:
            case CHATMEMBER_THREAD_ID:
            case CHATGROUPMESSAGE_ALL:
            case CHATGROUPMESSAGE_THREAD_ID:
            case FILETRANSFER_ALL:
            case FILETRANSFER_THREAD_ID:
            case SINGLECHAT_ALL:
                return "vnd.android.cursor.dir/com.hihonor.rcs.messaging";
            case MESSAGE_ID:
            case MESSAGE_MSG_ID:
            case MESSAGE_GLOBAL_ID:
            case CHATGROUP_ID_PATH:
            case CHATGROUP_SCGROUP_ID_PATH:
            case CHATGROUP_THREAD_ID:
            case CHATMEMBER_ID_PATH:
            case FILETRANSFER_ID:
            case FILETRANSFER_MSG_ID:
            case SINGLECHAT_ID:
            case SINGLECHAT_THREAD_ID:
                return "vnd.android.cursor.item/com.hihonor.rcs.messaging";
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null || values == null) {
            LogApi.i("MessageProvider", "insert param is null");
            return null;
        }

        // The delegate wins whenever it returns a non-null URI; otherwise matching continues here.
        if (!SmsTable.isSystemSms()) {
            Uri insertImbUri = mSmsDelegate.insert(uri, values);
            if (null != insertImbUri) {
                return insertImbUri;
            }
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowId = -1;
        int matchInt = URI_MATCHER.match(uri);
        // Default base for the msg_ext cases; the other main-table cases overwrite it before use.
        Uri baseUri = SmsExtTable.contentUri;
        switch (matchInt) {
            case MESSAGE_ID:
            case MESSAGE_MSG_ID:
            case MESSAGE_GLOBAL_ID:
            case MESSAGE_THREAD_ID:
            case MESSAGE_ALL:
                rowId = db.insert("msg_ext", null, values);
                // For example, a new msg_ext row id 42 returns SmsExtTable.contentUri followed by
                // "/42", and notifyUriChange is later called with that row URI.
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = msg_ext ,msgext_rowId = " + rowId);
                break;
            case CHATGROUP_ALL:
            case CHATGROUP_ID_PATH:
            case CHATGROUP_SCGROUP_ID_PATH:
            case CHATGROUP_THREAD_ID:
                rowId = db.insert("rcs_groups", null, values);
                baseUri = ChatGroupStore.CONTENT_URI;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = rcs_groups ,group_rowid = " + rowId);
                break;
            case CHATMEMBER_ALL:
            case CHATMEMBER_ID_PATH:
            case CHATMEMBER_THREAD_ID:
                rowId = db.insert("rcs_group_members", null, values);
                baseUri = ChatMemberTable.contentUri;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = rcs_group_members ,member_rowid = " + rowId);
                break;
            case CHATGROUPMESSAGE_ALL:
            case CHATGROUPMESSAGE_THREAD_ID:
                rowId = db.insert("rcs_group_message", null, values);
                baseUri = GroupMessageDao.chatGroupMessageUri;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = rcs_group_message ,group_msg_rowid = " + rowId);
                break;
            case FILETRANSFER_ALL:
            case FILETRANSFER_ID:
            case FILETRANSFER_MSG_ID:
            case FILETRANSFER_THREAD_ID:
                rowId = db.insert("file_share", null, values);
                baseUri = FileTransferDao.fileTransferUri;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = file_share ,ft_rowid = " + rowId);
                break;
            case SINGLECHAT_ALL:
            case SINGLECHAT_ID:
            case SINGLECHAT_THREAD_ID:
                rowId = db.insert("single_chat_conversation", null, values);
                baseUri = SingleChatTable.contentUri;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = single_chat_conversation ,single_chatid = " + rowId);
                break;
            case FAVORITECHAT_ALL:
                rowId = db.insert("Favorite_message", null, values);
                baseUri = FavoriteMessageTable.favoriteUri;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = Favorite_message ,favorite_chatid = " + rowId);
                break;
            // Temp-table inserts return here and skip notifyUriChange.
            case SINGLE_IM_ALL_PATH:
                rowId = db.insert("sms_temp", null, values);
                Uri imbsmsBaseUri = ImbSmsTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(imbsmsBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = sms_temp ,single_Im_temp = " + rowId);
                return uri;
            case SINGLE_IMEXT_ALL_PATH:
                rowId = db.insert("msg_ext_temp", null, values);
                imbsmsBaseUri = ImbSmsExtTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(imbsmsBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = msg_ext_temp ,single_ImExt_temp = " + rowId);
                return uri;
            case IMB_SINGLECHAT_ALL_PATH:
                rowId = db.insert("single_chat_conversation_temp", null, values);
                Uri mbBaseUri = ImbSingleChatTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(mbBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = single_chat_conversation_temp ,single_Chat_temp = " + rowId);
                return uri;
            case IMB_GROUPMESSAGE_ALL_PATH:
                rowId = db.insert("rcs_group_message_temp", null, values);
                mbBaseUri = ImbGroupMessageTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(mbBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = rcs_group_message_temp ,msg_Group_temp = " + rowId);
                return uri;
            case IMB_GROUPCHAT_ALL_PATH:
                rowId = db.insert("rcs_groups_temp", null, values);
                mbBaseUri = ImbGroupChatTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(mbBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = rcs_groups_temp ,chat_Group_temp = " + rowId);
                return uri;
            case IMB_MEMBER_ALL_PATH:
                rowId = db.insert("rcs_group_members_temp", null, values);
                mbBaseUri = ImbChatMemberTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(mbBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = rcs_group_members_temp ,chat_Member_temp = " + rowId);
                return uri;
            case IMB_FILETRANSFER_ALL_PATH:
                rowId = db.insert("file_share_temp", null, values);
                mbBaseUri = ImbFileTransferTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(mbBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = file_share_temp ,file_Transfer_temp = " + rowId);
                return uri;
            case IMB_FAVORITECHAT_ALL:
                rowId = db.insert("Favorite_message_temp", null, values);
                mbBaseUri = ImbFavoriteMessageTable.CONTENT_URI;
                uri = ContentUris.withAppendedId(mbBaseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = Favorite_message_temp ,Imbfavorite_chatid = " + rowId);
                return uri;
            // Device management inserts also return without notifying observers.
            case DM_ALL:
                rowId = db.insert("device_management", null, values);
                baseUri = DeviceManagementTable.contentUri;
                uri = ContentUris.withAppendedId(baseUri, rowId);
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt
                        + " ,table = device_management ,dm_rowid = " + rowId);
                return uri;
            // Paths with no insert case, including the temp "/#" ids, the device management id and
            // the cascade paths, end up here.
            default:
                LogApi.i("MessageProvider", "insert uri = " + uri + " ,match = " + matchInt);
                throw new SQLException("Failed to insert row into " + uri);
        }
        // Reached only by the main-table cases, which broke out of the switch instead of
        // returning.
        notifyUriChange(uri);

        return uri;
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = RcsDatabaseHelper.getInstance(getContext(), "hw_rcs.db");
        setDatabaseHelper(mDatabaseHelper);
        if (!SmsTable.isSystemSms()) {
            mSmsDelegate.init(mDatabaseHelper, getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (uri == null) {
            LogApi.e("MessageProvider", "uri is null when query!");
            return null;
        }
        if (!SmsTable.isSystemSms()) {
            Cursor rtCursor = mSmsDelegate.query(uri, projection, selection, selectionArgs, sortOrder);
            if (rtCursor != null) {
                return rtCursor;
            }
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case MESSAGE_ALL:
                qb.setTables("msg_ext");
                break;
            case MESSAGE_ID:
                qb.setTables("msg_ext");
                // Successive appendWhere calls concatenate, so "msgext/5" produces the clause
                // "_id=5".
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case MESSAGE_MSG_ID:
                qb.setTables("msg_ext");
                qb.appendWhere("msg_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case MESSAGE_GLOBAL_ID:
                qb.setTables("msg_ext");
                qb.appendWhere("global_id=");
                // Escapes the free-text segment as a quoted SQL literal, the same way the delete
                // path does.
                qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case MESSAGE_THREAD_ID:
                qb.setTables("msg_ext");
                qb.appendWhere("thread_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case CHATGROUP_ALL:
                qb.setTables("rcs_groups");
                break;
            case CHATGROUP_ID_PATH:
                qb.setTables("rcs_groups");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case CHATGROUP_SCGROUP_ID_PATH:
                qb.setTables("rcs_groups");
                qb.appendWhere("sc_group_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case CHATGROUP_THREAD_ID:
                qb.setTables("rcs_groups");
                qb.appendWhere("thread_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case CHATMEMBER_ALL:
                qb.setTables("rcs_group_members");
                break;
            case CHATMEMBER_ID_PATH:
                qb.setTables("rcs_group_members");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case CHATMEMBER_THREAD_ID:
                qb.setTables("rcs_group_members");
                qb.appendWhere("thread_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case CHATGROUPMESSAGE_ALL:
                qb.setTables("rcs_group_message");
                break;
            case CHATGROUPMESSAGE_THREAD_ID:
                qb.setTables("rcs_group_message");
                qb.appendWhere("thread_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case FILETRANSFER_ALL:
                qb.setTables("file_share");
                break;
            case FILETRANSFER_ID:
                qb.setTables("file_share");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case FILETRANSFER_MSG_ID:
                qb.setTables("file_share");
                qb.appendWhere("msg_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case FILETRANSFER_THREAD_ID:
                qb.setTables("file_share");
                qb.appendWhere("thread_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case SINGLECHAT_ALL:
                qb.setTables("single_chat_conversation");
                break;
            case SINGLECHAT_ID:
                qb.setTables("single_chat_conversation");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case SINGLECHAT_THREAD_ID:
                qb.setTables("single_chat_conversation");
                qb.appendWhere("thread_id=");
                qb.appendWhere(uri.getPathSegments().get(2));
                break;
            case FAVORITECHAT_ALL:
                qb.setTables("Favorite_message");
                break;
            case SINGLE_IM_ALL_PATH:
                qb.setTables("sms_temp");
                break;
            case SINGLE_IMEXT_ALL_PATH:
                qb.setTables("msg_ext_temp");
                break;
            case IMB_SINGLECHAT_ALL_PATH:
                qb.setTables("single_chat_conversation_temp");
                break;
            case IMB_GROUPMESSAGE_ALL_PATH:
                qb.setTables("rcs_group_message_temp");
                break;
            case IMB_GROUPCHAT_ALL_PATH:
                qb.setTables("rcs_groups_temp");
                break;
            case IMB_MEMBER_ALL_PATH:
                qb.setTables("rcs_group_members_temp");
                break;
            case IMB_FILETRANSFER_ALL_PATH:
                qb.setTables("file_share_temp");
                break;
            case IMB_FAVORITECHAT_ALL:
                qb.setTables("Favorite_message_temp");
                break;
            // Appends the whole "_id=<n>" clause in one call, with the same effect as the two-call
            // cases.
            case DM_ID:
                qb.setTables("device_management");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case DM_ALL:
                qb.setTables("device_management");
                break;
            default:
                // Query reports unmatched URIs with IllegalArgumentException, whereas insert and
                // delete use SQLException.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        // No GROUP BY or HAVING is applied, so callers can only filter and sort.
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor == null) {
            return null;
        }

        // Registers the request URI with the resolver, so the cursor is told about changes
        // notified on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!SmsTable.isSystemSms()) {
            try {
                return mSmsDelegate.update(uri, values, selection, selectionArgs);
            } catch (UnsupportedOperationException e) {
                LogApi.d("MessageProvider", "msg_update sms not match ,go on msg ,uri:" + uri + ", error:" + e.getMessage());
            }
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count;
        LogApi.i("MessageProvider", "update uri = " + uri);
        // Checked only after the delegate call and after the writable database is opened, so a
        // null URI reaches the delegate first and then yields 0 here.
        if (uri == null) {
            return 0;
        }
        switch (URI_MATCHER.match(uri)) {
            case MESSAGE_ALL:
                count = db.update("msg_ext", values, selection, selectionArgs);
                break;
            case MESSAGE_ID:
                count = db.update("msg_ext", values, "_id=" + uri.getPathSegments().get(1), null);
                break;
            case MESSAGE_MSG_ID:
                count = db.update("msg_ext", values, "msg_id=" + uri.getPathSegments().get(2), null);
                break;
            case MESSAGE_GLOBAL_ID:
                count = db.update("msg_ext", values, "global_id=?", new String[]{
                        String.valueOf(uri.getPathSegments().get(2))});
                break;
            case MESSAGE_THREAD_ID:
                count = db.update("msg_ext", values, "thread_id=?", new String[]{
                        String.valueOf(uri.getPathSegments().get(2))});
                break;
            case CHATGROUP_ALL:
                count = db.update("rcs_groups", values, selection, selectionArgs);
                break;
            case CHATGROUP_ID_PATH:
                count = db.update("rcs_groups", values, "_id=?",
                        new String[]{String.valueOf(uri.getPathSegments().get(1))});
                break;
            case CHATGROUP_SCGROUP_ID_PATH:
                count = db.update("rcs_groups", values, "sc_group_id="
                        + uri.getPathSegments().get(2), null);
                break;
            case CHATGROUP_THREAD_ID:
                count = db.update("rcs_groups", values, "thread_id=?", new String[]{
                        String.valueOf(uri.getPathSegments().get(2))});
                break;
            case CHATMEMBER_ALL:
                count = db.update("rcs_group_members", values, selection, selectionArgs);
                break;
            case CHATMEMBER_ID_PATH:
                count = db.update("rcs_group_members", values,
                        "_id=?",
                        new String[]{String.valueOf(uri.getPathSegments().get(1))});
                break;
            case CHATMEMBER_THREAD_ID:
                count = db.update("rcs_group_members", values, "thread_id=?", new String[]{
                        String.valueOf(uri.getPathSegments().get(2))});
                break;
            case CHATGROUPMESSAGE_ALL:
                count = db.update("rcs_group_message", values, selection, selectionArgs);
                break;
            case CHATGROUPMESSAGE_THREAD_ID:
                count = db.update("rcs_group_message", values,
                        "thread_id=" + uri.getPathSegments().get(2), null);
                break;
            case FILETRANSFER_ALL:
                count = db.update("file_share", values, selection, selectionArgs);
                break;
            case FILETRANSFER_ID:
                count = db.update("file_share", values, "_id="
                        + uri.getPathSegments().get(1), null);
                break;
            case FILETRANSFER_MSG_ID:
                count = db.update("file_share", values,
                        "msg_id=?", new String[]{
                                String.valueOf(uri.getPathSegments().get(2))});
                break;
            case FILETRANSFER_THREAD_ID:
                count = db.update("file_share", values, "thread_id=?",
                        new String[]{String.valueOf(uri.getPathSegments().get(2))});
                break;
            case SINGLECHAT_ALL:
                count = db.update("single_chat_conversation", values, selection, selectionArgs);
                break;
            case SINGLECHAT_ID:
                count = db.update("single_chat_conversation", values, "_id="
                        + uri.getPathSegments().get(1), null);
                break;
            case SINGLECHAT_THREAD_ID:
                count = db.update("single_chat_conversation", values, "thread_id=?", new String[]{
                        String.valueOf(uri.getPathSegments().get(2))});
                break;
            case FAVORITECHAT_ALL:
                count = db.update("Favorite_message", values, selection, selectionArgs);
                break;
            // Temp and device management updates return the row count without notifying observers.
            case SINGLE_IM_ALL_PATH:
                return db.update("sms_temp", values, selection, selectionArgs);
            case SINGLE_IMEXT_ALL_PATH:
                return db.update("msg_ext_temp", values, selection, selectionArgs);
            case IMB_SINGLECHAT_ALL_PATH:
                return db.update("single_chat_conversation_temp", values, selection, selectionArgs);
            // Registered as "single_chat_temp/#", so segment 1 holds the _id of the
            // single_chat_conversation_temp row.
            case IMB_SMS_UNIQUE_ID:
                return db.update("single_chat_conversation_temp",
                        values, "_id=" + uri.getPathSegments().get(1), null);
            case IMB_GROUPMESSAGE_ALL_PATH:
                return db.update("rcs_group_message_temp", values, selection, selectionArgs);
            case IMB_GROUPCHAT_ALL_PATH:
                return db.update("rcs_groups_temp", values, selection, selectionArgs);
            case IMB_GROUPCHAT_UNIQUE_ID:
                return db.update("rcs_groups_temp",
                        values, "_id=?", new String[]{String.valueOf(uri.getPathSegments().get(1))});
            case IMB_MEMBER_ALL_PATH:
                return db.update("rcs_group_members_temp", values, selection, selectionArgs);
            case IMB_FILETRANSFER_ALL_PATH:
                return db.update("file_share_temp", values, selection, selectionArgs);
            case IMB_FAVORITECHAT_ALL:
                return db.update("Favorite_message_temp", values, selection, selectionArgs);
            case DM_ALL:
                return db.update("device_management", values, selection, selectionArgs);
            case DM_ID:
                return db.update("device_management", values,
                        "_id=?", new String[]{String.valueOf(uri.getPathSegments().get(1))});
            // Unmatched URIs throw the same exception type that the delegate uses to decline, so
            // callers cannot tell which side rejected the URI.
            default:
                throw new UnsupportedOperationException("Cannot update URI " + uri);
        }

        // Only main-table updates reach here, and observers are notified only when at least one
        // row changed.
        if (count > 0) {
            notifyUriChange(uri);
        }

        return count;
    }
}
