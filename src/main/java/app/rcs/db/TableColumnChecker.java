package app.rcs.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.rcs.log.LogApi;

/**
 * The tables of the app's own SMS store that SmsDelegate serves when the system SMS provider is
 * not used: sms (laid out like sms_temp, plus sub_id), threads and canonical_addresses. The
 * column check adds, on upgrade, the columns an older file lacks, and tells the numbered upgrade
 * steps whether a column is already there.
 */
public class TableColumnChecker {
    private static final String TAG = "TableColumnChecker";

    /**
     * Column name and declaration, per table; _id comes first in each.
     */
    private static final String[][] SMS_COLUMNS = {
        {"_id", "INTEGER PRIMARY KEY"},
        {"thread_id", "INTEGER"},
        {"address", "TEXT"},
        {"person", "INTEGER"},
        {"date", "INTEGER"},
        {"protocol", "TEXT"},
        {"type", "INTEGER DEFAULT 1"},
        {"read", "INTEGER DEFAULT 0"},
        {"status", "INTEGER DEFAULT -1"},
        {"reply_path_present", "TEXT"},
        {"subject", "TEXT"},
        {"body", "TEXT"},
        {"service_center", "TEXT"},
        {"locked", "INTEGER DEFAULT 0"},
        {"error_code", "INTEGER DEFAULT 0"},
        {"seen", "INTEGER DEFAULT 0"},
        {"sub_id", "INTEGER DEFAULT -1"},
        {"enriched_calling_type", "INTEGER DEFAULT 0"},
        {"global_group_id", "TEXT"},
        {"owner_addr", "TEXT"},
    };

    /**
     * recipient_ids holds the canonical_addresses ids of the thread's recipients, separated by
     * spaces. type 1 marks a thread with more than one recipient.
     */
    private static final String[][] THREADS_COLUMNS = {
        {"_id", "INTEGER PRIMARY KEY"},
        {"date", "INTEGER DEFAULT 0"},
        {"recipient_ids", "TEXT"},
        {"type", "INTEGER DEFAULT 0"},
    };

    private static final String[][] CANONICAL_ADDRESSES_COLUMNS = {
        {"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
        {"address", "TEXT"},
    };

    private static final Object[][] TABLES = {
        {"sms", SMS_COLUMNS},
        {"threads", THREADS_COLUMNS},
        {"canonical_addresses", CANONICAL_ADDRESSES_COLUMNS},
    };

    /**
     * Creates the tables that are not there yet; existing ones are left as they are.
     */
    public void createTables(SQLiteDatabase db) {
        for (Object[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table[0]).append(" (");
            String[][] columns = (String[][]) table[1];
            for (int i = 0; i < columns.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(columns[i][0]).append(' ').append(columns[i][1]);
            }
            db.execSQL(sql.append(");").toString());
        }
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_sms_thread_id ON sms (thread_id);");
        LogApi.d(TAG, "createTables done");
    }

    /**
     * Runs after the numbered upgrade steps: creates missing tables and adds every column an
     * older table lacks, with its declared default.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
        for (Object[] table : TABLES) {
            String name = (String) table[0];
            for (String[] column : (String[][]) table[1]) {
                if (!hasColumn(db, name, column[0])) {
                    LogApi.d(TAG, "upgradeTables " + oldVersion + "->" + newVersion + " add " + name + "." + column[0]);
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + column[0] + " " + column[1]);
                }
            }
        }
    }

    /**
     * True when the table exists and has the column. A missing table gives false.
     */
    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, null, null, null, null, null, "0");
            return cursor.getColumnIndex(column) >= 0;
        } catch (SQLException e) {
            LogApi.e(TAG, "hasColumn " + table + "." + column + ": " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
