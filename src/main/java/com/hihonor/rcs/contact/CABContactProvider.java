/*
 * Exposes the single CABContact table as a content provider, forwarding every query, insert,
 * update and delete to the database obtained from a static ChatbotHandler. The authority and
 * content URI are static and can be replaced with setAuth. setHelper must have been called before
 * any data operation, because onCreate sets nothing up.
 */
package com.hihonor.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.log.LogApi;

import database.ChatbotHandler;

public class CABContactProvider extends ContentProvider {

    public static String AUTHORITY = "com.hihonor.rcs.CABcontact";
    private static final String TBL_CABCONTACT_NAME = "CABContact";
    /**
     * Built once at class load from the default authority. Only setAuth rebuilds it, so code that
     * kept the earlier value still holds the old URI.
     */
    public static Uri CONTENT_URI = Uri.parse("content://" + CABContactProvider.AUTHORITY + "/" + TBL_CABCONTACT_NAME);
    private static ChatbotHandler helper = null;

    public static void setAuth(String authority) {
        AUTHORITY = authority;
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TBL_CABCONTACT_NAME);
        LogApi.d("CABContactProvider", "setAuth CONTENT_URI:" + CONTENT_URI);
    }

    public static void setHelper(ChatbotHandler chatbotHandler) {
        helper = chatbotHandler;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri argument is ignored here and in query and update; selection and its arguments
        // alone decide which rows are affected.
        return helper.getWritableDatabase().delete(TBL_CABCONTACT_NAME, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Appends the new row id to the given uri, so a row id of 5 turns a uri ending in
        // /CABContact into one ending in /CABContact/5.
        return Uri.withAppendedPath(uri, "" + helper.getWritableDatabase().insert(TBL_CABCONTACT_NAME, null, contentValues));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each query returns its own cursor, which the caller owns and closes.
        // No grouping or having clause; sortOrder is passed through as the ORDER BY clause.
        Cursor cursor = helper.getReadableDatabase().query(TBL_CABCONTACT_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TBL_CABCONTACT_NAME, contentValues, selection, selectionArgs);
    }
}
