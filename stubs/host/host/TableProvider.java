// Part of the run-time stand-ins of other apps' content providers (see HostApps): a ContentProvider over an
// in-memory SQLite database that keeps the rows given to it and answers queries from them, the way those
// apps' providers do. Paths "<table>" and "<table>/<_id>" address a table; a subclass adds its own paths and
// may let writes bring columns of their own (the other app's schema is seen only through this app's calls).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TableProvider extends ContentProvider {
    /** One table with an extra condition (e.g. "_id = ?") taken from the URI. */
    protected static final class Target {
        final String table;
        final String where;
        final String[] whereArgs;

        public Target(String table, String where, String... whereArgs) {
            this.table = table;
            this.where = where;
            this.whereArgs = whereArgs;
        }
    }

    protected SQLiteDatabase db;

    /** Tables that take new columns from the values written to them. */
    private final Set<String> openTables = new HashSet<>();

    /** Creates the tables (and views) of the stand-in. */
    protected abstract void createTables(SQLiteDatabase db);

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        createTables(db);
        return true;
    }

    /** Lets writes to the table add the columns they carry. */
    protected final void openTable(String table) {
        openTables.add(table);
    }

    /** Creates a table with an _id key and the given columns (each "name" or "name TYPE"). */
    protected static void createTable(SQLiteDatabase db, String table, String... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sql.append(", ").append(column);
        }
        db.execSQL(sql.append(')').toString());
    }

    /** The table a URI names: "<table>" or "<table>/<_id>" of a table the database has. */
    protected Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !hasTable(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (segments.size() == 1) {
            return new Target(segments.get(0), null);
        }
        if (segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(1))) {
            return new Target(segments.get(0), "_id = ?", segments.get(1));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    protected final boolean hasTable(String name) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type IN ('table','view') AND name = ?",
                new String[] {name})) {
            return c.moveToFirst();
        }
    }

    protected static String[] concat(String[] first, String[] second) {
        List<String> all = new ArrayList<>();
        if (first != null) {
            all.addAll(Arrays.asList(first));
        }
        if (second != null) {
            all.addAll(Arrays.asList(second));
        }
        return all.isEmpty() ? null : all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        Cursor cursor = db.query(readTable(t.table), projection, DatabaseUtils.concatenateWhere(t.where, selection),
                concat(t.whereArgs, selectionArgs), null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The table or view that a query of the table reads. */
    protected String readTable(String table) {
        return table;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        long id = insertRow(t.table, values == null ? new ContentValues() : values);
        notifyChange(uri);
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/" + t.table), id);
    }

    /** Inserts one row; a subclass may fill columns the other app fills itself. */
    protected long insertRow(String table, ContentValues values) {
        addColumns(table, values);
        return db.insertOrThrow(table, "_id", values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Target t = target(uri);
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                insertRow(t.table, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        addColumns(t.table, values);
        int count = db.update(t.table, values, DatabaseUtils.concatenateWhere(t.where, selection),
                concat(t.whereArgs, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = db.delete(t.table, DatabaseUtils.concatenateWhere(t.where, selection),
                concat(t.whereArgs, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /** Tells the observers of the URI, unless it carries notify=false. */
    protected void notifyChange(Uri uri) {
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    protected final Set<String> columns(String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    private void addColumns(String table, ContentValues values) {
        if (values == null || !openTables.contains(table)) {
            return;
        }
        Set<String> have = columns(table);
        for (String key : values.keySet()) {
            if (!have.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }
}
