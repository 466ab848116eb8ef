/*
 * Builds and migrates the SQLite schema of a messaging store: short-message extensions, group
 * chats with members and messages, file transfers, one-to-one conversations, favorites, a set of
 * *_temp copies and a device-management settings table. getInstance hands out one helper per
 * process, and SQLiteOpenHelper calls onCreate for a file with no schema or onUpgrade with the
 * stored version when it is below DATABASE_VERSION. onUpgrade applies numbered steps in ascending
 * order, each guarded by oldVersion being below its threshold, so together the steps must reach
 * the same columns that onCreate builds directly. columnChecker is called at the start of creation
 * and at the end of every upgrade, and FileModeUpdater rewrites group message rows on a background
 * thread under INSTANCE_LOCK.
 */
package app.rcs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.hihonor.rcs.log.LogApi;

import app.im.SmsTable;

/**
 * Holds every schema definition as raw SQL strings, so the full CREATE statements in onCreate and
 * the version-specific ALTER steps in onUpgrade must be kept in step whenever a column is added.
 */
@SuppressWarnings("NestedTryStatement")
public class RcsDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "RcsProviderHelper";

    /**
     * SQLiteOpenHelper stores this as the file's version. Raising it sends existing files through
     * onUpgrade with their old number, so each raise needs a matching `oldVersion < N` block and
     * the same column in onCreate, which new files use instead.
     */
    private static final int DATABASE_VERSION = 82;

    /**
     * FileModeUpdater holds this monitor for its whole rewrite. Other code touching
     * rcs_group_message can synchronize on it through getInstanceLock so it does not interleave
     * with that run.
     */
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Set lazily by getInstance and cleared by resetInstance. It is public and not volatile, so
     * reads and writes are ordered with each other only when they go through those synchronized
     * methods.
     */
    public static RcsDatabaseHelper mInstance;

    /**
     * Always created in the constructor because checkConfig returns true, so onCreate and
     * onUpgrade call it without a null check; onUpgrade's version-57 step already does this.
     */
    public TableColumnChecker columnChecker;

    public static Object getInstanceLock() {
        return INSTANCE_LOCK;
    }

    /**
     * Passes a null cursor factory, so default cursors are used. The file is not opened here; it
     * opens on the first getReadableDatabase or getWritableDatabase call, and that is when
     * onCreate or onUpgrade runs.
     */
    public RcsDatabaseHelper(Context context, String database_name) {
        super(context, database_name, null, DATABASE_VERSION);
        if (checkConfig()) {
            columnChecker = new TableColumnChecker();
        }
    }

    /**
     * Drops the cached helper without closing it. The next getInstance call builds a new helper,
     * and that call's file name is the one used.
     */
    public static synchronized void resetInstance() {
        mInstance = null;
    }

    /**
     * Calls SmsTable.isSystemSms, discards its result and returns true, so every `if
     * (checkConfig())` branch in this class runs.
     */
    public final boolean checkConfig() {
        SmsTable.isSystemSms();
        return true;
    }

    /**
     * Creates a message table under the given name. onCreate uses it for Favorite_message and
     * createTempTables for Favorite_message_temp, so both get these columns. The name is spliced
     * in unquoted and there is no IF NOT EXISTS, so an existing name makes execSQL throw.
     * collectdate and date become 0 when an insert omits them.
     */
    public static void createMessageTable(SQLiteDatabase db, String tableName) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(tableName);
        builder.append(" (");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append("thread_id");
        builder.append(" INTEGER, ");
        builder.append("chat_type");
        builder.append(" INTEGER, ");
        builder.append("type");
        builder.append(" INTEGER, ");
        builder.append("service_kind");
        builder.append(" INTEGER, ");
        builder.append("body");
        builder.append(" TEXT, ");
        builder.append("issender");
        builder.append(" TEXT, ");
        builder.append("address");
        builder.append(" TEXT, ");
        builder.append("group_name");
        builder.append(" TEXT, ");
        builder.append("group_chat_uri");
        builder.append(" TEXT, ");
        builder.append("conversation_id");
        builder.append(" TEXT, ");
        builder.append("contribution_id");
        builder.append(" TEXT,");
        builder.append("collectdate");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("date");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("subject");
        builder.append(" TEXT, ");
        builder.append("file_name");
        builder.append(" TEXT, ");
        builder.append("file_type");
        builder.append(" TEXT, ");
        builder.append("file_previewImage");
        builder.append(" TEXT, ");
        builder.append("file_trans_id");
        builder.append(" TEXT, ");
        builder.append("file_size");
        builder.append(" INTEGER); ");
        db.execSQL(builder.toString());
    }

    /**
     * Creates the full 20-column device_management layout for new files. A file upgraded from
     * below 76 reaches the same column names through upgradeTo76 and then upgradeTo77. A null db
     * is logged and skipped rather than thrown.
     */
    public static void createDeviceManagementTable(SQLiteDatabase db) {
        LogApi.d(TAG, "createDmTable start");
        if (db == null) {
            LogApi.e(TAG, "createDmTable: db is null");
            return;
        }
        StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE ");
        builder.append("device_management");
        builder.append(" (");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append("SOURCE_THROTTLE_PUBLISH");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("MAX_NUMBER_OF_SUBSCRIPTIONS");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("CAPABILITY_INFO_EXPIRY");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("NON_RCS_CAPABILITY_INFO_EXPIRY");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("POLLING_RATE");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("POLLING_RATE_PERIOD");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("UPDATE_TIME");
        builder.append(" INTEGER DEFAULT 0, ");
        // EAB_ENABLED, GZIP_ENABLED and CAPABILITY_DISCOVERY default to 1 here, but upgradeTo77
        // adds them with DEFAULT -1. A row inserted without these values therefore reads 1 in a
        // freshly created file and -1 in an upgraded one.
        builder.append("EAB_ENABLED");
        builder.append(" INTEGER DEFAULT 1,");

        builder.append("GZIP_ENABLED");
        builder.append(" INTEGER DEFAULT 1,");
        builder.append("PUBLISH_TIMER");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("PUBLISH_TIMER_EXTENDED");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("AVAILABILITY_CACHE_EXPIRATION");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("CAPABILITY_POLL_INTERVAL");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("MAX_NUMBER_OF_ENTRIES_INREQUEST_CONTAINED_LIST");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("CAPABILITY_DISCOVERY");
        builder.append(" INTEGER DEFAULT 1,");
        builder.append("PUBLISH_ERROR_RETRY_TIMER");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("CAPABILITY_POLL_LIST_SUBSCRIPTION_EXPIRATION");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("CAPABILITIES_CACHE_EXPIRATION");
        builder.append(" INTEGER DEFAULT -1,");
        builder.append("DOMAIN");
        builder.append(" TEXT);");
        db.execSQL(builder.toString());
    }

    /**
     * onCreate calls this once for a new file. Most columns follow the main tables, but several
     * main-table columns are absent: msg_ext_temp has no peer_name, rcs_groups_temp no
     * is_retrieve, rcs_group_message_temp no mention_list, file_share_temp no file_upload_url or
     * branded_url, and single_chat_conversation_temp no number or uri. Code copying rows between a
     * pair must name only columns present in both.
     */
    public static void createTempTables(SQLiteDatabase db) {
        if (db == null) {
            LogApi.e(TAG, "createDmTable: imbDb is null");
            return;
        }
        // sms_temp has no main-table counterpart created here. onUpgrade's 73 and 75 steps add
        // enriched_calling_type, global_group_id and owner_addr to it, and this statement already
        // includes them for new files.
        db.execSQL("CREATE TABLE sms_temp ("
            + "_id INTEGER PRIMARY KEY, "
            + "thread_id INTEGER, "
            + "address TEXT,"
            + "person INTEGER, "
            + "date INTEGER, "
            + "protocol TEXT, "
            + "type INTEGER DEFAULT 1, "
            + "read INTEGER DEFAULT 0,"
            + "status INTEGER DEFAULT -1,"
            + "reply_path_present TEXT, "
            + "subject TEXT, "
            + "body TEXT,"
            + "service_center TEXT,"
            + "locked INTEGER DEFAULT 0,"
            + "error_code INTEGER DEFAULT 0,"
            + "seen INTEGER DEFAULT 0,"
            + "enriched_calling_type INTEGER DEFAULT 0,"
            + "global_group_id TEXT,"
            + "owner_addr TEXT"
            + ");");

        db.execSQL("CREATE TABLE msg_ext_temp ("
            + "_id INTEGER PRIMARY KEY, "
            + "msg_id INTEGER, "
            + "thread_id INTEGER, "
            + "global_id TEXT, "
            + "global_date TEXT, "
            + "type TEXT, "
            + "read INTEGER DEFAULT 0,"
            + "status INTEGER DEFAULT 0,"
            + "currentNumber INTEGER DEFAULT 0,"
            + "totalNumber INTEGER DEFAULT 0,"
            + "RefNumber INTEGER DEFAULT 0,"
            + "body TEXT,"
            + "address TEXT,"
            + "date INTEGER,"
            + "need_display INTEGER DEFAULT 1,"
            + "contribution_id TEXT,"
            + "reply_to TEXT,"
            + "reply_to_contribution_id TEXT,"
            + "file_id TEXT,"
            + "file_status INTEGER DEFAULT 255,"
            + "service_kind INTEGER DEFAULT 0"
            + ");");

        db.execSQL("CREATE TABLE rcs_groups_temp ("
            + "_id INTEGER PRIMARY KEY, "
            + "thread_id INTEGER, "
            + "sc_group_id INTEGER, "
            + "global_group_id TEXT, "
            + "chat_uri TEXT, "
            + "date INTEGER DEFAULT 0, "
            + "name TEXT, "
            + "my_display_name TEXT, "
            + "subject TEXT, "
            + "server_subject TEXT, "
            + "type INTEGER DEFAULT 0, "
            + "status INTEGER DEFAULT 0, "
            + "owner_addr TEXT,"
            + "chair_man TEXT,"
            + "chat_type INTEGER DEFAULT 2, "
            + "is_saved_to_contact INTEGER DEFAULT 0, "
            + "is_disp_in_chat_list INTEGER DEFAULT 1, "
            + "conversation_id TEXT, "
            + "contribution_id TEXT, "
            + "reply_to_contribution_id TEXT, "
            + "reply_to TEXT"
            + ");");
        // createIndex names these idx_rcs_groups_temp_<column>, which differs from the main-table
        // index names, so both sets can exist in one file.
        createIndex(db, "rcs_groups_temp", "thread_id");
        createIndex(db, "rcs_groups_temp", "global_group_id");
        createIndex(db, "rcs_groups_temp", "name");

        // 群组成员表
        db.execSQL("CREATE TABLE rcs_group_members_temp ("
            + "_id INTEGER PRIMARY KEY, "
            + "thread_id INTEGER, "
            + "nickname TEXT, "
            + "rcs_id TEXT, "
            + "role INTEGER DEFAULT 0, "
            + "status INTEGER DEFAULT 0, "
            + "groupmanagetype INTEGER DEFAULT 0"
            + ");");
        createIndex(db, "rcs_group_members_temp", "thread_id");
        createIndex(db, "rcs_group_members_temp", "rcs_id");

        // 群组消息表
        db.execSQL("CREATE TABLE rcs_group_message_temp ("
            + "_id INTEGER PRIMARY KEY, "
            + "thread_id INTEGER, "
            + "type INTEGER, "
            + "address TEXT, "
            + "date INTEGER DEFAULT 0, "
            + "read INTEGER DEFAULT 0, "
            + "status INTEGER DEFAULT 0, "
            + "file_mode INTEGER DEFAULT 0, "
            + "global_date TEXT, "
            + "body TEXT, "
            + "global_id TEXT, "
            + "chat_type INTEGER DEFAULT 2, "
            + "operate_code INTEGER DEFAULT 0, "
            + "error_code INTEGER DEFAULT 0, "
            + "meta_data TEXT, "
            + "contribution_id TEXT,"
            + "reply_to TEXT,"
            + "reply_to_contribution_id TEXT,"
            + "service_kind INTEGER DEFAULT 0,"
            + "reffered_by_uri TEXT"
            + ");");
        createIndex(db, "rcs_group_message_temp", "thread_id");
        createIndex(db, "rcs_group_message_temp", "date");

        // 文件传输表
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE file_share_temp (");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append("msg_id");
        builder.append(" INTEGER, ");
        builder.append("thread_id");
        builder.append(" INTEGER, ");
        builder.append("type");
        builder.append(" INTEGER, ");
        builder.append("file_name");
        builder.append(" TEXT, ");
        builder.append("file_size");
        builder.append(" INTEGER, ");
        builder.append("file_type");
        builder.append(" TEXT, ");
        builder.append("file_path");
        builder.append(" TEXT, ");
        builder.append("compress_path");
        builder.append(" TEXT, ");
        builder.append("file_duration");
        builder.append(" INTEGER, ");
        builder.append("transfer_id");
        builder.append(" INTEGER, ");
        builder.append("global_trans_id");
        builder.append(" TEXT, ");
        builder.append("file_hash");
        builder.append(" TEXT, ");
        builder.append("global_msg_id");
        builder.append(" TEXT, ");
        builder.append("global_date");
        builder.append(" TEXT, ");
        builder.append("transfer_status");
        builder.append(" INTEGER, ");
        builder.append("transfer_progress");
        builder.append(" INTEGER, ");
        builder.append("peer_name");
        builder.append(" TEXT, ");
        builder.append("peer_uri");
        builder.append(" TEXT, ");
        builder.append("chat_type");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("need_display");
        builder.append(" INTEGER DEFAULT 1, ");
        builder.append("file_download_url");
        builder.append(" TEXT, ");
        builder.append("file_validity");
        builder.append(" INTEGER, ");
        builder.append("transfer_type");
        builder.append(" INTEGER, ");
        builder.append("contribution_id");
        builder.append(" TEXT,");
        builder.append("reply_to");
        builder.append(" TEXT,");
        builder.append("reply_to_contribution_id");
        builder.append(" TEXT,");
        builder.append("file_id");
        builder.append(" TEXT,");
        builder.append("service_kind");
        builder.append("  INTEGER DEFAULT 0");
        builder.append(");");
        db.execSQL(builder.toString());

        // 单聊会话表
        db.execSQL("CREATE TABLE single_chat_conversation_temp ("
            + "_id INTEGER PRIMARY KEY, "
            + "thread_id INTEGER, "
            + "conversation_id TEXT, "
            + "chat_uri TEXT, "
            + "date INTEGER DEFAULT 0, "
            + "subject TEXT, "
            + "status INTEGER DEFAULT 0"
            + "); ");

        // 群组消息收藏表
        // 单聊消息收藏表
        createMessageTable(db, "Favorite_message_temp");
    }

    /**
     * Builds the statement by plain concatenation; for example, (db, "rcs_groups", "name") runs
     * CREATE INDEX idx_rcs_groups_name ON rcs_groups (name);. There is no IF NOT EXISTS, so a
     * second call for the same pair throws. Nothing is quoted, so the table and column must be
     * plain identifiers.
     */
    public static void createIndex(SQLiteDatabase db, String table, String column) {
        db.execSQL("CREATE INDEX idx_" + table + "_" + column + " ON " + table + " (" + column + ");");
    }

    /**
     * Returns the process-wide helper and creates it on the first call; synchronizing on the class
     * stops two threads from each building one. Only the first call's filename counts: a later
     * call with another name still gets the helper for the first file until resetInstance clears
     * it.
     */
    public static synchronized RcsDatabaseHelper getInstance(Context context, String filename) {
        if (mInstance == null) {
            mInstance = new RcsDatabaseHelper(context, filename);
        }
        return mInstance;
    }

    /**
     * SQLiteOpenHelper runs this once, inside its own transaction, for a file with no schema. It
     * builds every table at its latest layout directly, so no onUpgrade step runs for such a file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogApi.d(TAG, "onCreate Version:%d.", DATABASE_VERSION);
        if (db == null) {
            LogApi.e(TAG, "onCreate: db is null.");
            return;
        }

        // Creates columnChecker's tables before the ones written out below. Any CREATE that hits
        // an existing name throws, and because this runs in the helper's transaction the whole
        // creation is rolled back.
        if (checkConfig()) {
            columnChecker.createTables(db);
        }

        // 短消息扩展表
        db.execSQL("CREATE TABLE msg_ext ("
            + "_id INTEGER PRIMARY KEY, "
            + "msg_id INTEGER, "
            + "thread_id INTEGER, "
            + "global_id TEXT, "
            + "global_date TEXT, "
            + "type TEXT, "
            + "read INTEGER DEFAULT 0,"
            + "status INTEGER DEFAULT 0,"
            + "currentNumber INTEGER DEFAULT 0,"
            + "totalNumber INTEGER DEFAULT 0,"
            + "RefNumber INTEGER DEFAULT 0,"
            + "body TEXT,"
            + "address TEXT,"
            + "date INTEGER,"
            + "need_display INTEGER DEFAULT 1,"
            + "contribution_id TEXT,"
            + "reply_to TEXT,"
            + "reply_to_contribution_id TEXT,"
            + "file_id TEXT,"
            + "file_status INTEGER DEFAULT 255,"
            + "service_kind INTEGER DEFAULT 0,"
            + "peer_name TEXT"
            + ");");

        // 创建群聊主表
        db.execSQL("CREATE TABLE rcs_groups ("
            + "_id" + " INTEGER PRIMARY KEY, "
            + "thread_id" + " INTEGER, "
            + "sc_group_id" + " INTEGER, "
            + "global_group_id" + " TEXT, "
            + "chat_uri" + " TEXT, "
            + "date" + " INTEGER DEFAULT 0, "
            + "name" + " TEXT, "
            + "my_display_name" + " TEXT, "
            + "subject" + " TEXT, "
            + "server_subject" + " TEXT, "
            + "type" + " INTEGER DEFAULT 0, "
            + "status" + " INTEGER DEFAULT 0, "
            + "owner_addr" + " TEXT,"
            + "chair_man" + " TEXT,"
            + "chat_type" + " INTEGER DEFAULT 2, "
            + "is_saved_to_contact" + " INTEGER DEFAULT 0, "
            + "is_disp_in_chat_list" + " INTEGER DEFAULT 1, "
            + "conversation_id" + " TEXT, "
            + "contribution_id" + " TEXT, "
            + "reply_to_contribution_id" + " TEXT, "
            + "reply_to" + " TEXT, "
            + "is_retrieve" + " INTEGER DEFAULT 0"
            + ");");
        // Indexes are created only here and in createTempTables; no onUpgrade step creates any
        // index.
        createIndex(db, "rcs_groups", "thread_id");
        createIndex(db, "rcs_groups", "global_group_id");
        createIndex(db, "rcs_groups", "name");

        // 群组成员表
        db.execSQL("CREATE TABLE rcs_group_members ("
            + "_id" + " INTEGER PRIMARY KEY, "
            + "thread_id" + " INTEGER, "
            + "nickname" + " TEXT, "
            + "rcs_id" + " TEXT, "
            + "role" + " INTEGER DEFAULT 0, "
            + "status" + " INTEGER DEFAULT 0, "
            + "groupmanagetype" + " INTEGER DEFAULT 0"
            + ");");
        createIndex(db, "rcs_group_members", "thread_id");
        createIndex(db, "rcs_group_members", "rcs_id");

        // 群组消息表
        db.execSQL("CREATE TABLE rcs_group_message ("
            + "_id" + " INTEGER PRIMARY KEY, "
            + "thread_id" + " INTEGER, "
            + "type" + " INTEGER, "
            + "address" + " TEXT, "
            + "date" + " INTEGER DEFAULT 0, "
            + "read" + " INTEGER DEFAULT 0, "
            + "status" + " INTEGER DEFAULT 0, "
            + "file_mode" + " INTEGER DEFAULT 0, "
            + "global_date" + " TEXT, "
            + "body" + " TEXT, "
            + "global_id" + " TEXT, "
            + "chat_type" + " INTEGER DEFAULT 2, "
            + "operate_code" + " INTEGER DEFAULT 0, "
            + "error_code" + " INTEGER DEFAULT 0, "
            + "meta_data" + " TEXT, "
            + "contribution_id" + " TEXT,"
            + "reply_to" + " TEXT,"
            + "reply_to_contribution_id" + " TEXT,"
            + "service_kind" + " INTEGER DEFAULT 0,"
            + "reffered_by_uri" + " TEXT,"
            + "mention_list" + " TEXT"
            + ");");
        createIndex(db, "rcs_group_message", "thread_id");
        createIndex(db, "rcs_group_message", "date");

        // 文件传输表
        StringBuilder builder = new StringBuilder();
        // file_upload_url and branded_url end the column list here; upgraded files get them from
        // upgradeTo81 and upgradeTo82.
        builder.append("CREATE TABLE file_share (");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append("msg_id");
        builder.append(" INTEGER, ");
        builder.append("thread_id");
        builder.append(" INTEGER, ");
        builder.append("type");
        builder.append(" INTEGER, ");
        builder.append("file_name");
        builder.append(" TEXT, ");
        builder.append("file_size");
        builder.append(" INTEGER, ");
        builder.append("file_type");
        builder.append(" TEXT, ");
        builder.append("file_path");
        builder.append(" TEXT, ");
        builder.append("compress_path");
        builder.append(" TEXT, ");
        builder.append("file_duration");
        builder.append(" INTEGER, ");
        builder.append("transfer_id");
        builder.append(" INTEGER, ");
        builder.append("global_trans_id");
        builder.append(" TEXT, ");
        builder.append("file_hash");
        builder.append(" TEXT, ");
        builder.append("global_msg_id");
        builder.append(" TEXT, ");
        builder.append("global_date");
        builder.append(" TEXT, ");
        builder.append("transfer_status");
        builder.append(" INTEGER, ");
        builder.append("transfer_progress");
        builder.append(" INTEGER, ");
        builder.append("peer_name");
        builder.append(" TEXT, ");
        builder.append("peer_uri");
        builder.append(" TEXT, ");
        builder.append("chat_type");
        builder.append(" INTEGER DEFAULT 0, ");
        builder.append("need_display");
        builder.append(" INTEGER DEFAULT 1, ");
        builder.append("file_download_url");
        builder.append(" TEXT, ");
        builder.append("file_validity");
        builder.append(" INTEGER, ");
        builder.append("transfer_type");
        builder.append(" INTEGER, ");
        builder.append("contribution_id");
        builder.append(" TEXT,");
        builder.append("reply_to");
        builder.append(" TEXT,");
        builder.append("reply_to_contribution_id");
        builder.append(" TEXT,");
        builder.append("file_id");
        builder.append(" TEXT,");
        builder.append("service_kind");
        builder.append("  INTEGER DEFAULT 0, ");
        builder.append("file_upload_url");
        builder.append(" TEXT, ");
        builder.append("branded_url");
        builder.append(" TEXT");
        builder.append(");");
        db.execSQL(builder.toString());

        // 单聊会话表
        db.execSQL("CREATE TABLE single_chat_conversation ("
            + "_id INTEGER PRIMARY KEY, "
            + "thread_id INTEGER, "
            + "conversation_id TEXT, "
            + "chat_uri TEXT, "
            + "date INTEGER DEFAULT 0, "
            + "subject TEXT, "
            + "status INTEGER DEFAULT 0,"
            + "number TEXT, "
            + "uri TEXT"
            + "); ");

        // 群组消息收藏表
        // 单聊消息收藏表
        createMessageTable(db, "Favorite_message");

        // 创建临时表
        createTempTables(db);
        // Created last. After onCreate returns, SQLiteOpenHelper stores version 82, so upgradeTo76
        // and upgradeTo77 never run on this file.
        createDeviceManagementTable(db);
    }

    /**
     * Runs with the stored version when it is below DATABASE_VERSION. No block returns early, so
     * every block from the first matching threshold to the last runs in order. For example,
     * oldVersion 71 skips everything through `< 71`, then runs 72, 73, 74, 75, 76, 77, 78, 80, 81
     * and 82, and finally columnChecker.upgradeTables. Any throwing statement rolls back the
     * helper's transaction and leaves the old version stored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogApi.d(TAG, "onUpgrade oldVersion:%d, newVersion:%d.", oldVersion, newVersion);
        if (db == null) {
            LogApi.e(TAG, "onUpgrade db is null.");
            return;
        }
        // These ALTER steps have no existence check. They rely on each column being absent at the
        // stored version, because SQLite rejects ADD for a column that already exists.
        if (oldVersion < 20) {
            db.execSQL("Alter TABLE rcs_group_message add global_date TEXT");
            db.execSQL("Alter TABLE rcs_group_message add global_id TEXT");
        }
        if (oldVersion < 54) {
            // 添加群聊表 保存至通讯录、不在会话列表中显示字段
            db.execSQL("Alter TABLE rcs_groups add is_saved_to_contact INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE rcs_groups add is_disp_in_chat_list INTEGER DEFAULT 1");
        }
        if (oldVersion < 55) {
            LogApi.d(TAG, "onUpgrade 55 add SmsExtTable col: currentNumber,totalNumber,refNumber");
            db.execSQL("Alter TABLE msg_ext add currentNumber INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE msg_ext add totalNumber INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE msg_ext add RefNumber INTEGER DEFAULT 0");
        }

        // Adds file_mode and hands the rewrite of existing rows to a background thread; the
        // upgrade continues without waiting for it.
        if (oldVersion < 56) {
            upgradeTo56(db, oldVersion, newVersion);
        }


        // Calls columnChecker.createTables directly, without the checkConfig guard used elsewhere,
        // for files older than 57.
        if (oldVersion < 57) {
            columnChecker.createTables(db);
        }

        // file_validity and transfer_type get DEFAULT 0 here but have no default in onCreate, so
        // an insert that omits them stores 0 in upgraded files and NULL in new ones.
        if (oldVersion < 58) {
            db.execSQL("Alter TABLE file_share add file_download_url TEXT");
            db.execSQL("Alter TABLE file_share add file_validity INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE file_share add transfer_type INTEGER DEFAULT 0");
            LogApi.d(TAG, "onUpgrade 58 add GroupMessageTable.FILE_MODE and update data");
        }

        if (oldVersion < 59) {
            db.execSQL("Alter TABLE rcs_groups add chat_type INTEGER DEFAULT 2");
            db.execSQL("Alter TABLE rcs_group_message add chat_type INTEGER DEFAULT 2");
            LogApi.d(TAG, "onUpgrade 59 add GroupChatTable.CHAT_TYPE and update data");
        }

        // Creates single_chat_conversation in a layout without number and uri; the 72 step adds
        // both, so a file from below 60 ends with the columns onCreate gives.
        if (oldVersion < 60) {
            db.execSQL("CREATE TABLE single_chat_conversation ("
                + "_id INTEGER PRIMARY KEY, "
                + "thread_id INTEGER, "
                + "conversation_id TEXT, "
                + "chat_uri TEXT, "
                + "date INTEGER DEFAULT 0, "
                + "subject TEXT, "
                + "status INTEGER DEFAULT 0"
                + "); ");
            LogApi.d(TAG, "onUpgrade 59 add SingleChatTable");

            // msg_ext, rcs_groups, rcs_group_message and file_share all get the contribution and
            // reply columns in this step. rcs_groups gets only contribution_id and
            // reply_to_contribution_id here, and its reply_to comes in the 62 step.
            db.execSQL("Alter TABLE msg_ext add contribution_id TEXT");
            db.execSQL("Alter TABLE msg_ext add reply_to_contribution_id TEXT");
            db.execSQL("Alter TABLE msg_ext add reply_to TEXT");
            LogApi.d(TAG, "onUpgrade 59 add SmsExtTable col: contributionId,reply-to,reply-to-contributionId");

            db.execSQL("Alter TABLE rcs_groups add contribution_id TEXT");
            db.execSQL("Alter TABLE rcs_groups add reply_to_contribution_id TEXT");
            LogApi.d(TAG, "onUpgrade 59 add GroupChatTable col: contributionId, reply-to-contributionId");

            db.execSQL("Alter TABLE rcs_group_message add contribution_id TEXT");
            db.execSQL("Alter TABLE rcs_group_message add reply_to_contribution_id TEXT");
            db.execSQL("Alter TABLE rcs_group_message add reply_to TEXT");
            LogApi.d(TAG, "onUpgrade 59 add GroupMessageTable col: contributionId,reply-to,reply-to-contributionId");

            db.execSQL("Alter TABLE file_share add contribution_id TEXT");
            db.execSQL("Alter TABLE file_share add reply_to_contribution_id TEXT");
            db.execSQL("Alter TABLE file_share add reply_to TEXT");
            LogApi.d(TAG, "onUpgrade 59 add FileTransferTable col: contributionId,reply-to,reply-to-contributionId");

            db.execSQL("Alter TABLE rcs_groups add chair_man TEXT");
            LogApi.d(TAG, "onUpgrade 60 add GroupChatTable.CHAIR_MAN and update data");
        }

        if (oldVersion < 61) {
            db.execSQL("Alter TABLE file_share add file_hash TEXT");
        }

        if (oldVersion < 62) {
            db.execSQL("Alter TABLE rcs_groups add conversation_id TEXT");
            db.execSQL("Alter TABLE rcs_groups add reply_to TEXT");
        }

        if (oldVersion < 63) {
            db.execSQL("Alter TABLE msg_ext add need_display INTEGER DEFAULT 1");
            db.execSQL("Alter TABLE file_share add need_display INTEGER DEFAULT 1");
        }

        if (oldVersion < 64) {
            db.execSQL("Alter TABLE rcs_group_message add reffered_by_uri TEXT");
            db.execSQL("Alter TABLE msg_ext add file_id TEXT");
            db.execSQL("Alter TABLE msg_ext add file_status INTEGER DEFAULT 255");
        }

        if (oldVersion < 65) {
            db.execSQL("Alter TABLE msg_ext add service_kind INTEGER DEFAULT 0");
        }

        if (oldVersion < 66) {
            db.execSQL("Alter TABLE file_share add file_id TEXT");
        }

        if (oldVersion < 67) {
            db.execSQL("Alter TABLE rcs_group_message add service_kind INTEGER DEFAULT 0");
        }

        if (oldVersion < 68) {
            db.execSQL("Alter TABLE rcs_groups add server_subject TEXT");
        }

        if (oldVersion < 69) {
            db.execSQL("Alter TABLE file_share add service_kind INTEGER DEFAULT 0");
        }

        if (oldVersion < 70) {
            db.execSQL("Alter TABLE rcs_groups add my_display_name TEXT");
        }

        if (oldVersion < 71) {
            db.execSQL("Alter TABLE msg_ext add peer_name TEXT");
        }

        if (oldVersion < 72) {
            db.execSQL("Alter TABLE single_chat_conversation add number TEXT");
            db.execSQL("Alter TABLE single_chat_conversation add uri TEXT");
        }

        if (oldVersion < 73) {
            LogApi.d(TAG, "onUpgrade 72 add  sms_temp Table col: enriched_calling_type.");
            db.execSQL("Alter TABLE sms_temp add enriched_calling_type INTEGER DEFAULT 0");
        }

        if (oldVersion < 74) {
            LogApi.d(TAG, "onUpgrade 73 add  rcs_group_members and rcs_group_members_temp Table col: groupmanagetype.");
            db.execSQL("Alter TABLE rcs_group_members add groupmanagetype INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE rcs_group_members_temp add groupmanagetype INTEGER DEFAULT 0");
        }
        if (oldVersion < 75) {
            LogApi.d(TAG, "onUpgrade 74 add  sms_temp Table col: global_group_id, owner_addr.");
            Log.i(TAG, "upgrade to version 75");
            db.execSQL("Alter TABLE sms_temp ADD global_group_id TEXT;");
            db.execSQL("Alter TABLE sms_temp ADD owner_addr TEXT;");
        }

        // Creates device_management in its reduced layout. upgradeTo77 widens it right after,
        // since any file below 76 is also below 77.
        if (oldVersion < 76) {
            upgradeTo76(db, oldVersion, newVersion);
        }

        if (oldVersion < 77) {
            upgradeTo77(db, oldVersion, newVersion);
        }

        // No step is numbered 79, so a file stored at 79 runs only the 80, 81 and 82 steps.
        if (oldVersion < 78) {
            db.execSQL("Alter TABLE rcs_groups add is_retrieve INTEGER DEFAULT 0");
        }

        // Steps 80 to 82 check for the column first, so running one on a file that already has the
        // column does nothing instead of throwing.
        if (oldVersion < 80) {
            upgradeTo80(db, oldVersion, newVersion);
        }

        if (oldVersion < 81) {
            upgradeTo81(db, oldVersion, newVersion);
        }

        if (oldVersion < 82) {
            upgradeTo82(db, oldVersion, newVersion);
        }

        // Runs after all numbered steps and receives the original oldVersion and newVersion, not
        // the version reached so far.
        if (checkConfig()) {
            columnChecker.upgradeTables(db, oldVersion, newVersion);
        }
    }

    /**
     * Runs when the stored version is above DATABASE_VERSION. For this helper newVersion is always
     * 82, so the early return covers every stored version from 83 up.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogApi.d(TAG, "onDowngrade oldVersion:%d, newVersion:%d.", oldVersion, newVersion);

        // Example: stored 85, new 82 passes both tests and returns. SQLiteOpenHelper then records
        // 82, and the extra columns stay. Any other case goes to the default, which throws
        // SQLiteException and leaves the file unopened.
        if (oldVersion >= 80 && newVersion >= 79) {
            return;
        }

        // downgrade defaultly
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Adds file_mode, defaulting to 0, on the caller's thread. It then starts FileModeUpdater on a
     * new thread with the same SQLiteDatabase object. The thread is not joined, so its updates may
     * still be running after onUpgrade returns.
     */
    public final void upgradeTo56(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogApi.d(TAG, "onUpgrade 56 add GroupMessageTable.FILE_MODE and update data");
        db.execSQL("Alter TABLE rcs_group_message add file_mode INTEGER DEFAULT 0");

        // 在子线程中更新历史消息的fileMode
        Thread upThread = new Thread(new FileModeUpdater(db));
        upThread.start();
    }

    /**
     * Creates only the first eight device_management columns; upgradeTo77 adds the remaining
     * twelve.
     */
    public final void upgradeTo76(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE device_management ("
            + "_id" + " INTEGER PRIMARY KEY, "
            + "SOURCE_THROTTLE_PUBLISH" + " INTEGER DEFAULT 0, "
            + "MAX_NUMBER_OF_SUBSCRIPTIONS" + " INTEGER DEFAULT 0, "
            + "CAPABILITY_INFO_EXPIRY" + " INTEGER DEFAULT 0, "
            + "NON_RCS_CAPABILITY_INFO_EXPIRY" + " INTEGER DEFAULT 0, "
            + "POLLING_RATE" + " INTEGER DEFAULT 0, "
            + "POLLING_RATE_PERIOD" + " INTEGER DEFAULT 0, "
            + "UPDATE_TIME" + " INTEGER DEFAULT 0"
            + ");");
    }

    /**
     * Each added INTEGER column defaults to -1 and DOMAIN to NULL, so existing rows read -1 for
     * every new setting until it is written.
     */
    public final void upgradeTo77(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Alter TABLE device_management add EAB_ENABLED INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add GZIP_ENABLED INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add PUBLISH_TIMER INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add PUBLISH_TIMER_EXTENDED INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add AVAILABILITY_CACHE_EXPIRATION INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add CAPABILITY_POLL_INTERVAL INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add MAX_NUMBER_OF_ENTRIES_INREQUEST_CONTAINED_LIST INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add CAPABILITY_DISCOVERY INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add PUBLISH_ERROR_RETRY_TIMER INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add CAPABILITY_POLL_LIST_SUBSCRIPTION_EXPIRATION INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add CAPABILITIES_CACHE_EXPIRATION INTEGER DEFAULT -1");
        db.execSQL("Alter TABLE device_management add DOMAIN TEXT");
    }

    public final void upgradeTo80(SQLiteDatabase db, int oldVersion, int newVersion) {
        // TableColumnChecker.hasColumn lets the ALTER and its log line run only when mention_list
        // is missing.
        if (!TableColumnChecker.hasColumn(db, "rcs_group_message", "mention_list")) {
            db.execSQL("Alter TABLE rcs_group_message add mention_list TEXT");
            LogApi.d(TAG, "onUpgrade to 80 add rcs_group_message col: mention_list.");
        }
    }

    public final void upgradeTo81(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same guard as upgradeTo80, applied to file_share.file_upload_url.
        if (!TableColumnChecker.hasColumn(db, "file_share", "file_upload_url")) {
            db.execSQL("Alter TABLE file_share add file_upload_url TEXT");
            LogApi.d(TAG, "onUpgrade to 81 add file_share col: file_upload_url.");
        }
    }

    public final void upgradeTo82(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same guard, applied to file_share.branded_url.
        if (!TableColumnChecker.hasColumn(db, "file_share", "branded_url")) {
            db.execSQL("Alter TABLE file_share add branded_url TEXT");
            LogApi.d(TAG, "onUpgrade to 82 add branded_url col: branded_url.");
        }
    }

    /**
     * Rewrites rcs_group_message.file_mode for every existing row in four passes while holding
     * INSTANCE_LOCK. Later passes overwrite earlier ones, so their order decides each row's final
     * value.
     */
    public static final class FileModeUpdater implements Runnable {
        /**
         * The same SQLiteDatabase instance that onUpgrade received; this class neither opens nor
         * closes it.
         */
        public final SQLiteDatabase database;

        public FileModeUpdater(SQLiteDatabase db) {
            this.database = db;
        }

        @Override
        public void run() {
            synchronized (getInstanceLock()) {
                long beginTime = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                int messageCount = 0;
                int sendFileCount = 0;
                int receFileCount = 0;
                int receFileIconConut = 0;
                {
                    // Pass one: the null where clause matches every row, so every message starts
                    // at 0 and the returned count is the table's row count.
                    values.put("file_mode", 0);
                    messageCount = database.update("rcs_group_message", values, null, null);
                }
                {
                    values.clear();
                    // Pass two sets rows with type 100, 102, 104, 106 or 110 to 1. The values are
                    // bound as strings, and SQLite converts them to numbers for comparison against
                    // the INTEGER column.
                    values.put("file_mode", 1);
                    sendFileCount = database.update("rcs_group_message",
                        values,
                        "type in(?,?,?,?,?)",
                        new String[] {
                            "100",
                            "102",
                            "104",
                            "106",
                            "110"
                        });
                }
                {
                    values.clear();
                    // Pass three sets types 101, 103, 105, 107 and 111 to 2. A type in neither
                    // list stays at 0.
                    values.put("file_mode", 2);
                    receFileCount = database.update("rcs_group_message",
                        values,
                        "type in(?,?,?,?,?)",
                        new String[] {
                            "101",
                            "103",
                            "105",
                            "107",
                            "111"
                        });
                }

                {
                    Cursor cursor = null;
                    try {
                        // Pass four selects msg_id from file_share rows whose compress_path is
                        // longer than 10 characters and whose chat_type is 2. A NULL compress_path
                        // gives a NULL length and is excluded.
                        cursor = database.query("file_share",
                            new String[] {"msg_id"},
                            "length(compress_path)>10 AND chat_type=?",
                            new String[] {"2"},
                            null, null, null);
                        // moveToFirst returns false on an empty result, so no update runs and the
                        // counter stays 0.
                        if (cursor.moveToFirst()) {
                            values.clear();
                            values.put("file_mode", 3);
                            do {
                                // Matches each msg_id against rcs_group_message._id and sets the
                                // row to 3 unless it is 1. Example: message 7 of type 103 is 2
                                // after pass three; a file_share row with msg_id 7, chat_type 2
                                // and a 12-character compress_path moves it to 3. Message 8 of
                                // type 102 with such a row stays 1. The id is read with getInt and
                                // concatenated into the clause, so msg_id must fit in an int.
                                receFileIconConut += database.update("rcs_group_message",
                                    values,
                                    "_id=" + cursor.getInt(0)
                                        + " AND file_mode<>1",
                                    null);
                            } while (cursor.moveToNext());
                        }
                        // Logs the three file counts, the row total from pass one and the
                        // milliseconds elapsed since the lock was taken.
                        LogApi.d(TAG, "onUpgradeTO56 thread"
                            + " sendFileConut:" + sendFileCount
                            + " receFileCount:" + receFileCount
                            + " receFileIconConut:" + receFileIconConut
                            + ",useTime:" + (System.currentTimeMillis() - beginTime)
                            + ",messageCount:" + messageCount);
                    } finally {
                        // Closing the cursor in finally releases it even when an update throws;
                        // the exception then ends the thread.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }
}
