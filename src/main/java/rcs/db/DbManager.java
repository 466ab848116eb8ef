package rcs.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import app.common.RcsLog;
import app.rcs.db.RcsDatabaseHelper;

/**
 * Opens the app's RCS database (hw_rcs.db, shared by the message providers) when the SDK starts,
 * so that its tables are created or upgraded before the first message is stored.
 */
public final class DbManager {
    private static final String TAG = "DbManager";

    private DbManager() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        try {
            RcsDatabaseHelper.getInstance(context, "hw_rcs.db").getWritableDatabase();
        } catch (SQLiteException e) {
            RcsLog.logError(TAG, "cannot open the database: " + e.getMessage());
        }
    }
}
