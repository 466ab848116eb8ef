/*
 * Serves three SQLite tables (address-book entries, aggregation rows and call-log rows) through
 * the ContentProvider interface, each reachable as a whole-table URI or as a single-row URI ending
 * in a numeric id. Every entry point first maps the URI to a match code through the shared static
 * uriMatcher, then picks the table and, for single-row URIs, adds an _id condition. Writes call
 * notifyChange and query cursors register for notifications, so observers see changes. The nested
 * DatabaseHelper owns the schema, and applyBatch wraps batched operations in one transaction on
 * the helper's writable database.
 */
package com.hihonor.rcs.call;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.rcs.exception.RCSFileNotFoundException;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.logger.Logger;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RichAddressBookProvider extends ContentProvider {
    private Logger logger;

    /**
     * Shared by every instance and replaced as a whole by setAuth, so a URI only matches if its
     * authority equals the one registered last.
     */
    private static UriMatcher uriMatcher;

    /**
     * Defaults to the built-in authority; setAuth overwrites both this and AUTHORITY_URI.
     */
    private static String AUTHORITY = "com.hihonor.rcs.eab";

    public static Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private DatabaseHelper openHelper;

    /**
     * Match codes returned by uriMatcher.match; each odd code is a whole table and the next even
     * code is one row of that table.
     */
    private static final int CONTACTS = 1;

    private static final int CONTACT_ID = 2;

    private static final int AGGREGATIONS = 3;

    private static final int AGGREGATION_ID = 4;

    private static final int CALLLOGS = 5;

    private static final int CALLLOG_ID = 6;

    /**
     * Table names are also used as prefixes in DatabaseHelper.onUpgrade to find tables to drop.
     */
    public static final String EAB_TABLE = "eab_contacts";

    public static final String AGGREGATION_TABLE = "aggregation";

    public static final String CALLLOG_TABLE = "eab_calllog";

    /**
     * Rebuilds the matcher with the same six patterns under a new authority.
     * RichAddressBookData.CONTENT_URI is computed from AUTHORITY_URI only once, so it follows the
     * new authority only if this runs before that class loads.
     */
    public static void setAuth(String auth) {
        AUTHORITY = auth;
        AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "eab", CONTACTS);
        uriMatcher.addURI(AUTHORITY, "eab/#", CONTACT_ID);
        uriMatcher.addURI(AUTHORITY, "aggregation", AGGREGATIONS);
        uriMatcher.addURI(AUTHORITY, "aggregation/#", AGGREGATION_ID);
        uriMatcher.addURI(AUTHORITY, "calllog", CALLLOGS);
        uriMatcher.addURI(AUTHORITY, "calllog/#", CALLLOG_ID);
    }

    /**
     * The logger is only used by openFile to report a missing file.
     */
    public RichAddressBookProvider() {
        this.logger = Logger.getLogger(this.getClass().getName());
    }

    /**
     * Runs every operation in one transaction, so the batch is applied all together or not at all.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // SQLiteOpenHelper hands back its cached open database, so the insert, update and delete
        // calls made by super.applyBatch on this thread use this same connection and join the
        // transaction.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction in
            // the finally block rolls back the earlier operations of the batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed. A null URI returns 0 without touching the database, and
     * an unrecognized URI throws IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        if (uri == null) {
            LogApi.e("RichAddressBookProvider", "param is null when delete");
            return count;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case CONTACTS:
            count = db.delete(EAB_TABLE, where, selectionArgs);
            break;
        case CONTACT_ID:
            // For a single-row URI the path segments are the table segment and the id, e.g. eab/7
            // gives ["eab", "7"], so index 1 is the id; the # pattern has already ensured it is
            // numeric.
            String contactId = uri.getPathSegments().get(1);
            // The caller's clause is wrapped in parentheses so an OR inside it cannot escape the
            // id condition: eab/7 with where "timestamp < ?" becomes "_id=7 AND (timestamp < ?)".
            count = db.delete(EAB_TABLE, RichAddressBookData.KEY_ID + "=" + contactId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
            break;
        case AGGREGATIONS:
            count = db.delete(AGGREGATION_TABLE, where, selectionArgs);
            break;
        case AGGREGATION_ID:
            String aggregationId = uri.getPathSegments().get(1);
            count = db.delete(AGGREGATION_TABLE, "_id" + "=" + aggregationId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
            break;
        case CALLLOGS:
            count = db.delete(CALLLOG_TABLE, where, selectionArgs);
            break;
        case CALLLOG_ID:
            String calllogId = uri.getPathSegments().get(1);
            count = db.delete(CALLLOG_TABLE, RichAddressBookData.KEY_ID + "=" + calllogId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Observers of the request URI are notified even when no row was deleted.
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a list type for whole-table codes and an item type for single-row codes; these
     * strings are fixed and do not change with setAuth.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case CONTACTS:
            return "vnd.android.cursor.dir/com.hihonor.rcs.eab";
        case CONTACT_ID:
            return "vnd.android.cursor.item/com.hihonor.rcs.eab";
        case AGGREGATIONS:
            return "vnd.android.cursor.dir/com.hihonor.rcs.aggregation";
        case AGGREGATION_ID:
            return "vnd.android.cursor.item/com.hihonor.rcs.aggregation";
        case CALLLOGS:
            return "vnd.android.cursor.dir/com.hihonor.rcs.calllog";
        case CALLLOG_ID:
            return "vnd.android.cursor.item/com.hihonor.rcs.calllog";
        default:
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    /**
     * A single-row URI inserts into the same table as its whole-table URI; the id in it is ignored
     * and SQLite assigns a new one.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long ret = -1;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case CONTACTS:
        case CONTACT_ID:
            // SQLiteDatabase.insert returns -1 on failure and autoincrement ids start at 1, so ret
            // > 0 marks a stored row.
            ret = db.insert(EAB_TABLE, null, values);
            if (ret > 0) {
                // The returned URI is the table's content URI plus the new id, e.g. row 12 in
                // eab_contacts gives .../eab/12.
                Uri newUri = ContentUris.withAppendedId(RichAddressBookData.CONTENT_URI, ret);
                Context context = getContext();
                context.getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case AGGREGATIONS:
        case AGGREGATION_ID:
            ret = db.insert(AGGREGATION_TABLE, null, values);
            if (ret > 0) {
                Uri newUri = ContentUris.withAppendedId(AggregationData.CONTENT_URI, ret);
                Context context = getContext();
                context.getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case CALLLOGS:
        case CALLLOG_ID:
            ret = db.insert(CALLLOG_TABLE, null, values);
            if (ret > 0) {
                Uri newUri = ContentUris.withAppendedId(RichCalllogData.CONTENT_URI, ret);
                Context context = getContext();
                context.getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        default:
            break;
        }
        // Reached both when the URI matched nothing and when the insert failed, so both cases
        // surface as SQLException.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only builds the helper; the database file is opened and created or upgraded on the first
     * getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Only single-row eab URIs are accepted; any other URI, including aggregation and calllog
     * rows, throws IllegalArgumentException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uriMatcher.match(uri) != CONTACT_ID) {
            throw new IllegalArgumentException("URI not supported for directories");
        }
        try {
            // openFileHelper looks up the file path for this URI through this provider's query and
            // opens it in the requested mode.
            ParcelFileDescriptor parcelFileDescriptor = this.openFileHelper(uri, mode);
            return parcelFileDescriptor;
        } catch (FileNotFoundException e) {
            if (logger.isActivated()) {
                logger.error("File not found exception", e);
            }
            // The original FileNotFoundException is logged only when logging is active and is not
            // passed on as the cause of the new exception.
            throw new RCSFileNotFoundException();
        }
    }

    /**
     * Returns null for a null URI and throws IllegalArgumentException for an unrecognized one.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        if (uri == null) {
            LogApi.e("RichAddressBookProvider", "param is null when query");
            return null;
        }
        String defaultOrderBy;
        switch (uriMatcher.match(uri)) {
        case CONTACTS:
            qb.setTables(EAB_TABLE);
            defaultOrderBy = RichAddressBookData.KEY_CONTACT_NUMBER;
            // An empty or null sort order falls back to the table's number column: contact_number
            // for eab and calllog, rcs_number for aggregation.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultOrderBy;
            }
            break;
        case CONTACT_ID:
            qb.setTables(EAB_TABLE);
            String contactId = uri.getPathSegments().get(1);
            // appendWhere puts the id condition into the WHERE clause and SQLiteQueryBuilder ANDs
            // it with the caller's selection, e.g. eab/5 with "contact_number = ?" queries rows
            // where _id=5 and the number matches.
            qb.appendWhere(RichAddressBookData.KEY_ID + "=" + contactId);
            defaultOrderBy = RichAddressBookData.KEY_CONTACT_NUMBER;
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultOrderBy;
            }
            break;
        case AGGREGATIONS:
            qb.setTables(AGGREGATION_TABLE);
            defaultOrderBy = "rcs_number";
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultOrderBy;
            }
            break;

        case AGGREGATION_ID:
            qb.setTables(AGGREGATION_TABLE);
            String aggregationId = uri.getPathSegments().get(1);
            qb.appendWhere("_id" + "=" + aggregationId);
            defaultOrderBy = "rcs_number";
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultOrderBy;
            }
            break;
        case CALLLOGS:
            qb.setTables(CALLLOG_TABLE);
            defaultOrderBy = RichAddressBookData.KEY_CONTACT_NUMBER;
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultOrderBy;
            }
            break;
        case CALLLOG_ID:
            qb.setTables(CALLLOG_TABLE);
            String calllogId = uri.getPathSegments().get(1);
            qb.appendWhere(RichAddressBookData.KEY_ID + "=" + calllogId);
            defaultOrderBy = RichAddressBookData.KEY_CONTACT_NUMBER;
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = defaultOrderBy;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reads go through the writable handle, the same connection that writes and applyBatch
        // use.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets the cursor be told of changes that insert, update and
        // delete report with notifyChange.
        if (c != null) {
            Context context = getContext();
            c.setNotificationUri(context.getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Returns the number of rows changed, combining an id from a single-row URI with the caller's
     * clause the same way as delete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {

        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = 0;

        // The writable database is opened before this check, so a null URI still opens the
        // database before returning 0.
        if (uri == null) {
            LogApi.e("RichAddressBookProvider", "update: uri is null.");
            return count;
        }

        String id;
        switch (uriMatcher.match(uri)) {
        case CONTACTS:
            count = db.update(EAB_TABLE, values, where, selectionArgs);
            break;
        case CONTACT_ID:
            id = uri.getPathSegments().get(1);
            count = db.update(EAB_TABLE, values, RichAddressBookData.KEY_ID + "=" + id
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
            break;
        case AGGREGATIONS:
            count = db.update(AGGREGATION_TABLE, values, where, selectionArgs);
            break;
        case AGGREGATION_ID:
            id = uri.getPathSegments().get(1);
            count = db.update(AGGREGATION_TABLE, values, "_id" + "=" + id
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
            break;
        case CALLLOGS:
            count = db.update(CALLLOG_TABLE, values, where, selectionArgs);
            break;
        case CALLLOG_ID:
            id = uri.getPathSegments().get(1);
            count = db.update(CALLLOG_TABLE, values, RichAddressBookData.KEY_ID + "=" + id
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, observers are notified whether or not any row changed.
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // Registers the default authority's patterns at class load so the provider works without a
        // setAuth call; # matches only a numeric segment, so eab/abc falls to the default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "eab", CONTACTS);
        uriMatcher.addURI(AUTHORITY, "eab/#", CONTACT_ID);
        uriMatcher.addURI(AUTHORITY, "aggregation", AGGREGATIONS);
        uriMatcher.addURI(AUTHORITY, "aggregation/#", AGGREGATION_ID);
        uriMatcher.addURI(AUTHORITY, "calllog", CALLLOGS);
        uriMatcher.addURI(AUTHORITY, "calllog/#", CALLLOG_ID);
    }

    /**
     * The Android database helper is in charge to manage the database model.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Database file name under the application's database directory.
         */
        private static final String DATABASE_NAME = "eab.db";
        // modify the database version to force updating database with the last
        // model changes
        private static final int DATABASE_VERSION = 11;

        /**
         * Constructor.
         */
        public DatabaseHelper(Context context) {
            // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing
            // databases, which discards their rows.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDb(db);
        }

        /**
         * Upgrade does not migrate: it drops all eab, aggregation and call-log tables and
         * recreates them empty, whatever the old and new versions are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            if (db == null) {
                LogApi.e("RichAddressBookProvider", "onUpgrade db is null");
                return;
            }
            Cursor cursor = null;
            try {
                // Lists every table in the file; tables whose names start with none of the three
                // prefixes, such as sqlite_sequence, are left in place.
                cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
                while (cursor.moveToNext()) {
                    String table = cursor.getString(0);
                    // No table name can start with two of the three prefixes, so each table is
                    // dropped at most once.
                    if (table.startsWith(RichAddressBookProvider.EAB_TABLE)) {
                        db.execSQL("DROP TABLE " + table);
                    }
                    if (table.startsWith(RichAddressBookProvider.AGGREGATION_TABLE)) {
                        db.execSQL("DROP TABLE " + table);
                    }
                    if (table.startsWith(RichAddressBookProvider.CALLLOG_TABLE)) {
                        db.execSQL("DROP TABLE " + table);
                    }
                }
            } catch (RuntimeException e) {
                // Errors while listing or dropping are only logged, so createDb still runs; CREATE
                // TABLE IF NOT EXISTS then keeps any table that was not dropped.
                LogApi.e("RichAddressBookProvider", "onUpgrade() RuntimeException: " + e.getMessage());
            } catch (Exception e) {
                LogApi.e("RichAddressBookProvider", "onUpgrade() Exception: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            createDb(db);
        }

        /**
         * Creates the three tables if they are absent, so it serves both first creation and
         * recreation after an upgrade.
         */
        private void createDb(SQLiteDatabase db) {
            // The long column type is not a built-in SQLite type; SQLite gives it numeric
            // affinity, so timestamps are stored as numbers.
            final String CREATE_EAB_TABLE = "CREATE TABLE IF NOT EXISTS " + EAB_TABLE + " ("
                    + RichAddressBookData.KEY_ID + " integer primary key autoincrement, "
                    + RichAddressBookData.KEY_CONTACT_NUMBER + " TEXT, "
                    + RichAddressBookData.KEY_PRESENCE_SHARING_STATUS + " TEXT, "
                    + RichAddressBookData.KEY_TIMESTAMP + " long" + ")";
            db.execSQL(CREATE_EAB_TABLE);
            final String CREATE_AGGREGATION_TABLE = "CREATE TABLE IF NOT EXISTS " + AGGREGATION_TABLE + " ("
                    + "_id" + " integer primary key autoincrement, "
                    + "rcs_number" + " TEXT, "
                    + "raw_contact_id" + " long, "
                    + "rcs_raw_contact_id" + " long" + ")";
            db.execSQL(CREATE_AGGREGATION_TABLE);
            final String CREATE_CALLLOG_TABLE = "CREATE TABLE IF NOT EXISTS " + CALLLOG_TABLE + " ("
                    + RichAddressBookData.KEY_ID + " integer primary key autoincrement, "
                    + RichAddressBookData.KEY_CONTACT_NUMBER + " TEXT, " + "calls_id" + " TEXT, "
                    + "type" + " TEXT" + ")";
            db.execSQL(CREATE_CALLLOG_TABLE);
        }
    }
}
