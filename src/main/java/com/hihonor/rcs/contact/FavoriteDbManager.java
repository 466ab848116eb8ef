package com.hihonor.rcs.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import database.ChatbotHandler;

/**
 * Favourite contact database manager
 */
public class FavoriteDbManager {

    public static final String AUTHORITY = "com.hihonor.rcs.favouritecontact";

    /**
     * Favourite contact table name
     */
    private static final String TBL_FAVCONTACT_NAME = "FavouriteContact";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TBL_FAVCONTACT_NAME);
    private static Context mContext;
    /**
     * Database helper
     */
    private static ChatbotHandler helper = null;

    /**
     * Observers are notified before the rows are removed, so a listener that requeries at once may
     * still see them.
     */
    public static int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        notifyChange(uri);
        count = db.delete(TBL_FAVCONTACT_NAME, selection, selectionArgs);
        return count;
    }

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Insert a favourite contact into the table
     *
     * @param uri Base uri of the inserted row
     * @param values Favourite contact data
     * @return Uri of the inserted row
     */
    public static Uri insert(Uri uri, ContentValues values) {
        // Both init and setHelper must have run before any method here is called.
        SQLiteDatabase db = helper.getWritableDatabase();
        // first delete the entry with the same contact id
        db.delete(TBL_FAVCONTACT_NAME, " ContactId = ?", new String[]{values.getAsString(
                "ContactId")});
        // Naming ContactId as the null column lets an empty values set still insert. A failed
        // insert returns -1, giving a uri ending in "/-1".
        long rowId = db.insert(TBL_FAVCONTACT_NAME, "ContactId", values);

        notifyChange(uri);
        return Uri.withAppendedPath(uri, rowId + "");
    }

    /**
     * Always notifies CONTENT_URI, whatever uri the caller passed.
     */
    private static void notifyChange(Uri uri) {
        mContext.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /**
     * Query the favourite contact table
     *
     * @return Cursor
     */
    public static Cursor query(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.query(TBL_FAVCONTACT_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    public static void setHelper(ChatbotHandler h) {
        helper = h;
    }
}
