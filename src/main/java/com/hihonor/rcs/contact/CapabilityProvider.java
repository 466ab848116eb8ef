/*
 * Exposes four SQLite tables (MyInfo, Capability, Presence, CapabilityContact) through a content
 * provider whose URIs are built from a changeable authority and mapped to table codes by a shared
 * UriMatcher. All reads and writes go through one static ChatbotHandler. onCreate opens it from
 * USER_NAME and changeDB reopens it for another user; both also pass it to FavoriteDbManager,
 * CABContactProvider and ContactProvider. insert works as an upsert keyed on sip_number,
 * only_number, or only_number plus contactAddress, and then notifies observers for the first three
 * tables. URIs built before setAuth carry the old authority and stop matching once it has run,
 * because it replaces both the URI constants and the matcher.
 */
package com.hihonor.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciSys;

import database.ChatbotHandler;

/**
 * Capability api provider.
 */
public class CapabilityProvider extends ContentProvider {
	public static String  AUTHORITY                      = "com.hihonor.rcs.contact"; ///NON-NLS
	    /**
	     * Match codes returned by uriMatcher. Any path other than the four table names yields
	     * UriMatcher.NO_MATCH, which falls into the default branch of each switch below.
	     */
	    private static final int TABLE_CAPABILITY_ID         = 2;
	    private static final int TABLE_CAPABILITY_CONTACT_ID = 4;
	    private static final int TABLE_MYINFO_ID             = 1;
	    private static final int TABLE_PRESENCE_ID           = 3;
	    public static final String TABLE_Capability          = "Capability"; ///NON-NLS
	    public static final String TABLE_CapabilityContact   = "CapabilityContact"; ///NON-NLS
	    public static final String TABLE_MYINFO              = "MyInfo"; ///NON-NLS
	    public static final String TABLE_PRESENCE            = "Presence"; ///NON-NLS
	    public static Uri CONTENT_MYINFO_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MYINFO); ///NON-NLS
	    public static Uri CONTENT_CAPABILITY_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_Capability); ///NON-NLS
	    public static Uri CONTENT_PRESENCE_URI
	        = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PRESENCE); ///NON-NLS
	    public static Uri CONTENT_CAPABILITY_CONTACT_URI
	        = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CapabilityContact); ///NON-NLS
	    private static UriMatcher uriMatcher;
	    /**
	     * Database base name. onCreate opens USER_NAME + ".db", so before any changeDB call the
	     * file opened is template.db.
	     */
	    private static String USER_NAME      = "template";
	    private static String TAG            = "CapabilityProvider";
	    /**
	     * Shared by every method here and by the three providers that receive it. It is only
	     * assigned in changeDB and in onCreate, and both do so while holding the
	     * CapabilityProvider class lock.
	     */
	    private static ChatbotHandler helper = null;

	    static {
	        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_MYINFO, TABLE_MYINFO_ID);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_Capability, TABLE_CAPABILITY_ID);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_PRESENCE, TABLE_PRESENCE_ID);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_CapabilityContact, TABLE_CAPABILITY_CONTACT_ID);
	    }

	    /**
	     * The old helper is closed before USER_NAME changes, so one handler is open at a time.
	     * Because the method is static synchronized, it takes the same class lock as onCreate and
	     * cannot interleave with it.
	     */
	    public static synchronized void changeDB(Context ctx, String userName) {
	        if (null != helper) {
	            helper.close();
	        }
	        USER_NAME = userName;
	        ChatbotHandler.init();
	        String fileName = FileUtils.getAppPath(ctx) + "/databases/" + USER_NAME + ".db"; ///NON-NLS
	        String dbName = USER_NAME + ".db"; ///NON-NLS
	        // A database file named after the plain user name is preferred. Only when that file is
	        // absent is the name taken from SciSys.encryptDataNative(USER_NAME) instead.
	        if (!FileUtils.isFileExist(fileName)) {
	            dbName = SciSys.encryptDataNative(USER_NAME) + ".db"; ///NON-NLS
	        }
	        LogApi.d(TAG, "changeDB, dbName:" + dbName); ///NON-NLS
	        helper = ChatbotHandler.open(ctx, dbName);
	        // Re-points the other providers so they all read and write the newly opened database
	        // rather than the closed one.
	        FavoriteDbManager.setHelper(helper);
	        CABContactProvider.setHelper(helper);
	        ContactProvider.setHelper(helper);
	    }

	    /**
	     * This returns -1 for a null URI. Any exception, including the one thrown for an
	     * unknown URI, is logged and caught, and the method then returns -1.
	     */
	    public static int clearTable(Uri uri) {
	        if (null == uri) {
	            LogApi.e(TAG, "clearTable param is null"); ///NON-NLS
	            return -1;
	        }
	        int match = uriMatcher.match(uri);
	        try {
	            String table;
	            switch (match) {
	                case TABLE_MYINFO_ID:
	                    table = TABLE_MYINFO;
	                    break;
	                case TABLE_CAPABILITY_ID:
	                    table = TABLE_Capability;
	                    break;
	                case TABLE_PRESENCE_ID:
	                    table = TABLE_PRESENCE;
	                    break;
	                case TABLE_CAPABILITY_CONTACT_ID:
	                    table = TABLE_CapabilityContact;
	                    break;
	                default:
	                    throw new IllegalArgumentException("clearTable unknown URI " + uri); ///NON-NLS
	            }
	            // The table name comes only from the matcher switch above, never from the caller,
	            // so just the four known tables can be cleared.
	            SQLiteDatabase db = helper.getWritableDatabase();
	            db.execSQL("delete from " + table); ///NON-NLS
	            // In SQLite, resetting the sqlite_sequence entry to 0 makes the next AUTOINCREMENT
	            // row id in the emptied table start again at 1. A table without such an entry is
	            // simply left unchanged.
	            db.execSQL("update sqlite_sequence set seq = 0 where name= '" + table + "'"); ///NON-NLS
	        } catch (Exception e) {
	            LogApi.e(TAG, "clearTable Exception: " + e.getMessage()); ///NON-NLS
	            return -1;
	        }
	        return 0;
	    }

	    /**
	     * Observers are told about the specific record by appending the key value to the table's
	     * ContactConsts content URI. For example, the Presence table with only_number "123"
	     * notifies Presence.CONTENT_URI/123.
	     */
	    private void notifyChange(Uri uri, int match, String sipNumber) {
	        ContentResolver cr = getContext().getContentResolver();
	        // This value is only logged. It stays as the request URI plus the key for the
	        // CapabilityContact code, which sends no notification.
	        Uri updateUri = Uri.withAppendedPath(uri, sipNumber);
	        switch (match) {
	            case TABLE_MYINFO_ID:
	                updateUri = Uri.withAppendedPath(ContactConsts.MyInfo.CONTENT_URI, sipNumber);
	                cr.notifyChange(updateUri, null);
	                break;
	            case TABLE_CAPABILITY_ID:
	                updateUri = Uri.withAppendedPath(ContactConsts.Capability.CONTENT_URI, sipNumber);
	                cr.notifyChange(updateUri, null);
	                break;
	            case TABLE_PRESENCE_ID:
	                updateUri = Uri.withAppendedPath(ContactConsts.Presence.CONTENT_URI, sipNumber);
	                cr.notifyChange(updateUri, null);
	                break;
	            default:
	                break;
	        }
	        LogApi.i(TAG, "notifyChange retUri = " + updateUri); ///NON-NLS
	    }

	    /**
	     * Only the Capability URI is accepted; unlike clearTable, an unknown URI throws to the
	     * caller. One update sets iActiveStatus to 4 on every row whose iRCSType is not 255. The
	     * affected row count is discarded and 0 is returned.
	     */
	    public static int refreshAllToOffline(Uri uri) {
	        if (null == uri) {
	            LogApi.i(TAG, "refreshAllToOffline param is null"); ///NON-NLS
	            return -1;
	        }
	        int match = uriMatcher.match(uri);
	        String table;
	        switch (match) {
	            case TABLE_CAPABILITY_ID:
	                table = TABLE_Capability;
	                break;
	            default:
	                throw new IllegalArgumentException("refreshAllToOffline unknown URI " + uri); ///NON-NLS
	        }
	        ContentValues values = new ContentValues();
	        values.put("iActiveStatus", Integer.valueOf(4));
	        SQLiteDatabase db = helper.getWritableDatabase();
	        db.update(table, values, " iRCSType != ?", new String[] {
	            String.valueOf(255)
	        });
	        return 0;
	    }

	    public static void setAuth(String authProvider) {
	        AUTHORITY = authProvider;
	        CONTENT_MYINFO_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_MYINFO); ///NON-NLS
	        CONTENT_CAPABILITY_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_Capability); ///NON-NLS
	        CONTENT_PRESENCE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PRESENCE); ///NON-NLS
	        CONTENT_CAPABILITY_CONTACT_URI
	            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CapabilityContact); ///NON-NLS
	        // A new matcher is needed because the old one still holds paths under the previous
	        // authority. Without it, URIs with the new authority would hit NO_MATCH and every
	        // operation would throw.
	        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_MYINFO, TABLE_MYINFO_ID);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_Capability, TABLE_CAPABILITY_ID);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_PRESENCE, TABLE_PRESENCE_ID);
	        uriMatcher.addURI(CapabilityProvider.AUTHORITY,
	            CapabilityProvider.TABLE_CapabilityContact, TABLE_CAPABILITY_CONTACT_ID);
	    }

	    private static void setHelper(ChatbotHandler helper) {
	        CapabilityProvider.helper = helper;
	    }

	    @Override
	    public int delete(Uri uri, String selection, String[] selectionArgs) {
	        if (null == uri) {
	            LogApi.e(TAG, "delete: param is null"); ///NON-NLS
	            return -1;
	        }
	        int match = uriMatcher.match(uri);
	        String table;
	        switch (match) {
	            case TABLE_MYINFO_ID:
	                table = TABLE_MYINFO;
	                break;
	            case TABLE_CAPABILITY_ID:
	                table = TABLE_Capability;
	                break;
	            case TABLE_PRESENCE_ID:
	                table = TABLE_PRESENCE;
	                break;
	            case TABLE_CAPABILITY_CONTACT_ID:
	                table = TABLE_CapabilityContact;
	                break;
	            default:
	                throw new IllegalArgumentException("delete unknown URI " + uri); ///NON-NLS
	        }
	        SQLiteDatabase db = helper.getWritableDatabase();
	        // A null selection removes every row of the table. SQLiteDatabase returns the number
	        // of affected rows, and that number is passed back unchanged.
	        int count = db.delete(table, selection, selectionArgs);
	        return count;
	    }

	    @Override
	    public String getType(Uri uri) {
	        return null;
	    }

	    /**
	     * Each matched table is upserted: an update keyed on the row identifier is tried first.
	     * Only when it changes no rows are matching rows deleted and the values inserted. A null
	     * uri or values returns null before any database work.
	     */
	    @Override
	    public Uri insert(Uri uri, ContentValues values) {
	        if ((values == null) || (uri == null)) {
	            LogApi.e(TAG, "insert: param is null"); ///NON-NLS
	            return null;
	        }
	        SQLiteDatabase db = helper.getWritableDatabase();
	        long rowId = -1;
	        int match = uriMatcher.match(uri);
	        switch (match) {
	            case TABLE_MYINFO_ID:
	                if (0 == db.update(TABLE_MYINFO, values, " sip_number = ?", new String[] {
	                    values.getAsString("sip_number")
	                })) {
	                    db.delete(TABLE_MYINFO, " sip_number = ?",
	                        new String[] {
	                            values.getAsString("sip_number")
	                        });
	                    rowId = db.insert(TABLE_MYINFO, null, values);
	                }
	                // The notification is sent in both the update case and the insert case, so
	                // observers hear of every write to MyInfo.
	                notifyChange(uri, match,
	                    values.getAsString("sip_number"));
	                break;
	            case TABLE_CAPABILITY_ID:
	                // Example: if only_number "123" is already stored, the update changes one row
	                // and this branch is skipped, so rowId stays -1 and the result is
	                // .../Capability/-1. With no stored row, the delete runs and the new row id is
	                // appended instead.
	                if (0 == db.update(TABLE_Capability, values,
	                    " only_number = ?", new String[] {
	                        values.getAsString("only_number")
	                    })) {
	                    db.delete(TABLE_Capability, " only_number = ?", new String[] {
	                        values.getAsString("only_number")
	                    });
	                    rowId = db.insert(TABLE_Capability, null, values);
	                }
	                notifyChange(uri, match,
	                    values.getAsString("only_number"));
	                break;
	            case TABLE_PRESENCE_ID:
	                if (0 == db.update(TABLE_PRESENCE, values, " only_number = ?", new String[] {
	                    values.getAsString("only_number")
	                })) {
	                    db.delete(TABLE_PRESENCE, " only_number = ?", new String[] {
	                        values.getAsString("only_number")
	                    });
	                    rowId = db.insert(TABLE_PRESENCE, null, values);
	                }
	                notifyChange(uri, match,
	                    values.getAsString("only_number"));
	                break;
	            // Rows here are keyed by the pair of only_number and contactAddress, so one number
	            // can own one row per address.
	            case TABLE_CAPABILITY_CONTACT_ID:
	                if (0 == db.update(TABLE_CapabilityContact, values,
	                    " only_number = ? AND contactAddress = ?",
	                    new String[] {
	                        values.getAsString("only_number"),
	                        values.getAsString("contactAddress")
	                    })) {
	                    db.delete(TABLE_CapabilityContact,
	                        " only_number = ? AND contactAddress = ?",
	                        new String[] {
	                            values.getAsString("only_number"),
	                            values.getAsString("contactAddress")
	                        });
	                    rowId = db.insert(TABLE_CapabilityContact, null, values);
	                }
	                // No notifyChange call is made for CapabilityContact, so observers of that
	                // table are not told about inserts.
	                break;
	            default:
	                throw new IllegalArgumentException("insert unknown URI " + uri); ///NON-NLS
	        }
	        // The appended id is -1 when an existing row was updated, and also when
	        // SQLiteDatabase.insert fails, since it reports a failure as -1.
	        return Uri.withAppendedPath(uri, "" + rowId); ///NON-NLS
	    }

	    @Override
	    public boolean onCreate() {
	        // The helper is opened only if changeDB has not already set one. Taking the class lock
	        // keeps this check from racing with changeDB.
	        synchronized (CapabilityProvider.class) {
	            if (null == helper) {
	                setHelper(ChatbotHandler.open(getContext(), USER_NAME + ".db")); ///NON-NLS
	            }
	            FavoriteDbManager.setHelper(helper);
	            CABContactProvider.setHelper(helper);
	            ContactProvider.setHelper(helper);
	            return true;
	        }
	    }

	    @Override
	    public Cursor query(Uri uri, String[] projection, String selection,
	            String[] selectionArgs, String sortOrder) {
	        if (null == uri) {
	            LogApi.e(TAG, "param is null when query."); ///NON-NLS
	            return null;
	        }
	        int match = uriMatcher.match(uri);
	        String table;
	        switch (match) {
	            case TABLE_MYINFO_ID:
	                table = TABLE_MYINFO;
	                break;
	            case TABLE_CAPABILITY_ID:
	                table = TABLE_Capability;
	                break;
	            case TABLE_PRESENCE_ID:
	                table = TABLE_PRESENCE;
	                break;
	            case TABLE_CAPABILITY_CONTACT_ID:
	                table = TABLE_CapabilityContact;
	                break;
	            default:
	                throw new IllegalArgumentException("query unknown URI " + uri); ///NON-NLS
	        }
	        SQLiteDatabase db = helper.getWritableDatabase();
	        Cursor cursor = null;
	        // The cursor goes straight to the caller, who owns it and must close it. The table
	        // name always comes from the matcher, while the selection and sort order are passed
	        // through as given.
	        cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	        return cursor;
	    }

	    @Override
	    public int update(Uri uri, ContentValues values, String selection,
	            String[] selectionArgs) {
	        // Changes no rows and always reports 0. Row updates for the four tables happen through
	        // insert, which updates in place when the key already exists.
	        return 0;
	    }
}
