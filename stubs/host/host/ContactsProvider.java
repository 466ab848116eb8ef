// Stand-in for the phone book (authority "com.android.contacts", android.provider.ContactsContract), which
// Robolectric does not have: contacts, raw_contacts and data tables, one contact per raw contact. Paths:
// contacts[/<id>] (delete removes its raw contacts and data), contacts/<id>/photo (Photo.PHOTO of the
// contact's photo row), raw_contacts[/<id>], data[/<id>] and data/phones[/<id>] (phone rows joined with their
// contact's display_name, sort_key, photo_id, starred). A data write recomputes the contact: display_name
// from the structured name (else the first phone number), sort_key, has_phone_number and photo_id.
// addContact(...) seeds one contact.
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

public class ContactsProvider extends TableProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final String DATA_VIEW_COLUMNS = "data.*, raw_contacts.contact_id AS contact_id,"
            + " contacts.display_name AS display_name, contacts.sort_key AS sort_key,"
            + " contacts.photo_id AS photo_id, contacts.starred AS starred,"
            + " contacts.has_phone_number AS has_phone_number, contacts.lookup AS lookup";

    @Override
    protected void createTables(SQLiteDatabase db) {
        createTable(db, "contacts", "display_name TEXT", "sort_key TEXT", "photo_id INTEGER",
                "has_phone_number INTEGER DEFAULT 0", "starred INTEGER DEFAULT 0", "lookup TEXT",
                "in_visible_group INTEGER DEFAULT 1", "times_contacted INTEGER DEFAULT 0",
                "last_time_contacted INTEGER DEFAULT 0");
        createTable(db, "raw_contacts", "contact_id INTEGER", "deleted INTEGER DEFAULT 0", "starred INTEGER DEFAULT 0",
                "account_name TEXT", "account_type TEXT");
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0"
                + data + ", data15 BLOB)");
        db.execSQL("CREATE VIEW view_data AS SELECT " + DATA_VIEW_COLUMNS + " FROM data"
                + " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                + " JOIN contacts ON raw_contacts.contact_id = contacts._id");
        db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "'");
    }

    @Override
    protected Target target(Uri uri) {
        List<String> s = uri.getPathSegments();
        String id = s.size() > 1 ? s.get(s.size() - 1) : null;
        if (s.size() >= 2 && "data".equals(s.get(0)) && "phones".equals(s.get(1))) {
            // A path under data/phones with any other length reads every phone row. So
            // Phone.CONTENT_FILTER_URI plus a query string (data/phones/filter/<text>) comes back
            // unfiltered here, and data/phones/filter alone matches no rows. Android's provider
            // instead filters by the given number or name.
            return s.size() == 3 ? new Target("view_phones", "_id = ?", s.get(2)) : new Target("view_phones", null);
        }
        if (s.size() == 3 && "contacts".equals(s.get(0)) && ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(s.get(2))) {
            return new Target("view_data", "contact_id = ? AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'", s.get(1));
        }
        return super.target(uri);
    }

    @Override
    protected String readTable(String table) {
        return "data".equals(table) ? "view_data" : table;
    }

    @Override
    protected long insertRow(String table, ContentValues values) {
        if ("raw_contacts".equals(table) && values.getAsLong(RawContacts.CONTACT_ID) == null) {
            values.put(RawContacts.CONTACT_ID, db.insertOrThrow("contacts", "_id", new ContentValues()));
        }
        long id = super.insertRow(table, values);
        if ("data".equals(table)) {
            refreshContactOfRaw(values.getAsLong(Data.RAW_CONTACT_ID));
        }
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        long[] raws = "data".equals(t.table) ? rawContactsOf(t, selection, selectionArgs) : new long[0];
        int count = db.update(t.table, values, DatabaseUtils.concatenateWhere(t.where, selection),
                concat(t.whereArgs, selectionArgs));
        for (long raw : raws) {
            refreshContactOfRaw(raw);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (!"contacts".equals(t.table)) {
            long[] raws = "data".equals(t.table) ? rawContactsOf(t, selection, selectionArgs) : new long[0];
            int count = db.delete(t.table, DatabaseUtils.concatenateWhere(t.where, selection),
                    concat(t.whereArgs, selectionArgs));
            for (long raw : raws) {
                refreshContactOfRaw(raw);
            }
            notifyChange(uri);
            return count;
        }
        String where = DatabaseUtils.concatenateWhere(t.where, selection);
        String[] args = concat(t.whereArgs, selectionArgs);
        String ids = "SELECT _id FROM contacts" + (where == null ? "" : " WHERE " + where);
        String raws = "SELECT _id FROM raw_contacts WHERE contact_id IN (" + ids + ")";
        db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + raws + ")", args == null ? new Object[0] : args);
        db.execSQL("DELETE FROM raw_contacts WHERE contact_id IN (" + ids + ")", args == null ? new Object[0] : args);
        int count = db.delete("contacts", where, args);
        notifyChange(uri);
        return count;
    }

    /** A change to one table shows in the contacts, data and phone views too. */
    @Override
    protected void notifyChange(Uri uri) {
        super.notifyChange(uri);
        for (Uri view : new Uri[] {ContactsContract.Contacts.CONTENT_URI, Data.CONTENT_URI, Phone.CONTENT_URI}) {
            if (!view.equals(uri)) {
                super.notifyChange(view);
            }
        }
    }

    private long[] rawContactsOf(Target t, String selection, String[] selectionArgs) {
        try (Cursor c = db.query(true, "data", new String[] {"raw_contact_id"},
                DatabaseUtils.concatenateWhere(t.where, selection), concat(t.whereArgs, selectionArgs), null, null,
                null, null)) {
            long[] raws = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                raws[i] = c.getLong(0);
            }
            return raws;
        }
    }

    private void refreshContactOfRaw(Long rawContactId) {
        if (rawContactId == null) {
            return;
        }
        long contactId;
        try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?",
                new String[] {String.valueOf(rawContactId)})) {
            if (!c.moveToFirst()) {
                return;
            }
            contactId = c.getLong(0);
        }
        String[] args = {String.valueOf(contactId)};
        // Only data1 (StructuredName.DISPLAY_NAME) is read as the name here. A name written only
        // as given or family parts leaves data1 null, so the phone number is used instead.
        // Android's provider builds the display name from those parts.
        String name = firstValue("SELECT data1 FROM view_data WHERE contact_id = ? AND mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "'", args);
        String firstNumber = firstValue("SELECT data1 FROM view_phones WHERE contact_id = ? ORDER BY _id", args);
        String photoId = firstValue("SELECT _id FROM view_data WHERE contact_id = ? AND mimetype = '"
                + Photo.CONTENT_ITEM_TYPE + "' ORDER BY _id", args);
        ContentValues values = new ContentValues();
        // Without a structured name, only the first phone number is tried. Android's provider also
        // falls back to other kinds of data, such as nickname, organization and email, before
        // leaving the name empty.
        String displayName = name != null ? name : firstNumber;
        values.put("display_name", displayName);
        values.put("sort_key", displayName);
        values.put("has_phone_number", firstNumber != null ? 1 : 0);
        values.put("photo_id", photoId == null ? null : Long.valueOf(photoId));
        // The lookup key is the contact id as text here. Android's provider gives opaque lookup
        // keys built from the raw contacts.
        values.put("lookup", String.valueOf(contactId));
        db.update("contacts", values, "_id = ?", args);
    }

    private String firstValue(String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Adds a contact with a structured name and mobile numbers, as the contacts app would; returns its id. */
    public static long addContact(ContentResolver resolver, String name, String... numbers) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        for (String number : numbers) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        }
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID}, "_id = ?",
                new String[] {String.valueOf(rawId)}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
