package app.rcs.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.rcs.log.LogApi;

/**
 * Brings a freshly attached message database to the current schema at once: opening it runs the
 * helper's onCreate or onUpgrade now, when the user's database is switched, rather than inside
 * the first provider call that reaches it.
 */
public final class ImSchemaInitializer {
    private static final String TAG = "ImSchemaInitializer";

    private ImSchemaInitializer() {
    }

    public static void init(SQLiteOpenHelper helper) {
        if (helper == null) {
            LogApi.e(TAG, "init: helper is null");
            return;
        }
        try {
            helper.getWritableDatabase();
        } catch (SQLException e) {
            LogApi.e(TAG, "init: open database failed: " + e.getMessage());
        }
    }
}
