/*
 * Exposes three tables of the shared ChatbotHandler database for reading through a content
 * provider. The static block registers the paths myinfo, capability and presence under
 * ContactConsts.AUTHORITY when the class loads. setAuth can later replace the authority and
 * rebuild the matcher. query maps a matched path to its table name and runs the query on the
 * database from setHelper, which must be called first. insert, update and delete check their
 * arguments and change nothing.
 */
package com.hihonor.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.hihonor.rcs.log.LogApi;

import database.ChatbotHandler;

public class ContactProvider extends ContentProvider {

    static {
        // Runs at class load, so uriMatcher is already built when query is first called on any
        // instance.
        setAuth(ContactConsts.AUTHORITY);
    }

    private static final String TAG = "ContactProvider";

    private static final int TABLE_MYINFO_ID = 1;
    private static final int TABLE_CAPABILITY_ID = 2;
    private static final int TABLE_PRESENCE_ID = 3;

    private static UriMatcher uriMatcher;
    private static ChatbotHandler helper;

    /**
     * Starts false; while false, insert, update and delete log the URI as unsupported before
     * returning.
     */
    private boolean isSupIDU = false;

    /**
     * Overwrites the global ContactConsts.AUTHORITY and replaces the static matcher, so the change
     * applies to every instance. URIs under the old authority then reach the default case in query
     * and throw.
     */
    public static void setAuth(String auth) {
        LogApi.d(TAG, "setAuth auth = " + auth);
        ContactConsts.AUTHORITY = auth;

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ContactConsts.AUTHORITY, "myinfo",
                TABLE_MYINFO_ID);
        uriMatcher.addURI(ContactConsts.AUTHORITY, "capability",
                TABLE_CAPABILITY_ID);
        uriMatcher.addURI(ContactConsts.AUTHORITY, "presence",
                TABLE_PRESENCE_ID);
    }

    public static void setHelper(ChatbotHandler h) {
        helper = h;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null uri returns -1; any other uri returns 0 rows deleted.
        if (uri == null) {
            LogApi.i(TAG, "delete param is null");
            return -1;
        }

        if (!isSupIDU) {
            LogApi.i(TAG, "not support delete uri = " + uri);
            return 0;
        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null || values == null) {
            LogApi.i(TAG, "insert param is null");
            return null;
        }

        if (!isSupIDU) {
            LogApi.i(TAG, "not support insert uri = " + uri);
            return null;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            LogApi.e(TAG, "query param is null");
            return null;
        }

        String table = "";
        int match = uriMatcher.match(uri);

        LogApi.d(TAG, "query uri = " + uri.toString());

        switch (match) {
            case TABLE_CAPABILITY_ID:
                table = "Capability";
                break;
            case TABLE_MYINFO_ID:
                table = "MyInfo";
                break;
            case TABLE_PRESENCE_ID:
                table = "Presence";
                break;
            default:
                // Unknown paths, including ones under a different authority, throw here, while a
                // null uri only returns null.
                throw new IllegalArgumentException("query unknown URI " + uri);
        }

        LogApi.d(TAG, "query table = " + table);

        // Needs setHelper to have run first; with a null helper this throws NullPointerException.
        // Projection, selection, arguments and sort order go straight to SQLite with no grouping.
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // A null uri or null values gives -1; otherwise 0 rows are reported as updated.
        if (uri == null || values == null) {
            LogApi.i(TAG, "update param is null");
            return -1;
        }

        if (!isSupIDU) {
            LogApi.i(TAG, "not support update uri = " + uri);
            return 0;
        }

        return 0;
    }
}
