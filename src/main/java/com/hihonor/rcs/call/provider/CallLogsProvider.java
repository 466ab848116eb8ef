/*
 * Serves the RCS call log from one SQLite table through the content provider interface. setAuth
 * runs once at class initialization with the default authority and can run again with the manifest
 * authority; each run rebuilds both the shared CallLogConsts.Calls.CONTENT_URI and the static
 * matcher, so only URIs with the latest authority are accepted afterwards. query, update and
 * delete pass the caller's selection through whereOf, which narrows an id URI to its row, while
 * insert takes only the collection URI. The database file and table are created by DatabaseHelper
 * when the database is first opened.
 */
package com.hihonor.rcs.call.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

/**
 * The RCS call log: one SQLite table, "calls", under CallLogConsts.Calls.CONTENT_URI (collection)
 * and CONTENT_URI/# (one row).
 */
public class CallLogsProvider extends ContentProvider {
    private static final String TAG = "CallLogsProvider";

    private static final String TABLE_CALLS = "calls";

    private static final int CALLS = 1;

    private static final int CALL_ID = 2;

    /**
     * Static and replaced wholesale by setAuth, so all provider instances in the process share one
     * set of routes.
     */
    private static UriMatcher uriMatcher;

    private DatabaseHelper openHelper;

    static {
        // Builds the matcher before any provider call can reach whereOf, even if setAuth is never
        // called with another authority.
        setAuth(CallLogConsts.AUTHORITY);
    }

    /**
     * Switches to the authority declared in the manifest and rebuilds the content URI with it.
     */
    public static void setAuth(String auth) {
        CallLogConsts.AUTHORITY = auth;
        CallLogConsts.Calls.CONTENT_URI = Uri.parse("content://" + auth + "/" + CallLogConsts.Calls.PATH);
        // A fresh matcher rather than added routes: after a switch, URIs carrying the previous
        // authority no longer match and are rejected as unknown.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(auth, CallLogConsts.Calls.PATH, CALLS);
        uriMatcher.addURI(auth, CallLogConsts.Calls.PATH + "/#", CALL_ID);
    }

    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * An id URI restricts the caller's selection to that row.
     */
    private static String whereOf(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
        case CALLS:
            return selection;
        case CALL_ID:
            String idWhere = "_id=" + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
        default:
            // Any URI the matcher does not know makes query, update and delete throw instead of
            // touching the table.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = openHelper.getReadableDatabase().query(TABLE_CALLS, projection, whereOf(uri, selection),
                selectionArgs, null, null, sortOrder);
        // Setting the notification URI on the cursor lets a cursor on the collection URI be told
        // of the notifyChange that insert sends for a child row URI, since the framework watches
        // descendants for cursor notifications.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An id URI is rejected here because the row id comes from the database, not from the
        // caller.
        if (uriMatcher.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = openHelper.getWritableDatabase().insert(TABLE_CALLS, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written; no change is then
        // announced.
        if (id < 0) {
            LogApi.e(TAG, "insert failed: " + uri);
            return null;
        }
        // Built from the current CONTENT_URI, so the returned URI carries the latest authority
        // rather than the incoming URI's.
        Uri newUri = ContentUris.withAppendedId(CallLogConsts.Calls.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(TABLE_CALLS, values, whereOf(uri, selection),
                selectionArgs);
        // Notifies even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(TABLE_CALLS, whereOf(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Any URI that is not an id URI, including an unknown one, is reported as the collection
        // type.
        return uriMatcher.match(uri) == CALL_ID ? "vnd.android.cursor.item/calls" : "vnd.android.cursor.dir/calls";
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "rcs_calllog.db";

        /**
         * Existing database files reach a changed schema only through onUpgrade, which runs when
         * this number is raised.
         */
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps deleted _id values from being reused, so an id URI handed out
            // earlier never points at a newer row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CALLS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, "
                    + "type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, "
                    + "sip_uri TEXT, pai_uri TEXT, pai_sip_uri TEXT, information TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
