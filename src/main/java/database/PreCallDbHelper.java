package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Optional;

/**
 * The pre-call cache database behind HwPreCallProvider: one table, rcs_pre_call_cache, with the
 * columns of the provider's projection map.
 */
public class PreCallDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "rcs_pre_call.db";

    private static final int DATABASE_VERSION = 1;

    public PreCallDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A helper over a pre-call database that already exists in the given context's storage, or
     * empty when there is none there, so the caller opens the device-protected one.
     */
    public static Optional<PreCallDbHelper> find(Context context) {
        if (context == null || !context.getDatabasePath(DATABASE_NAME).exists()) {
            return Optional.empty();
        }
        return Optional.of(new PreCallDbHelper(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS rcs_pre_call_cache ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, subject TEXT, is_primary INTEGER, "
                + "latitude TEXT, longitude TEXT, addressTitle TEXT, subtitle TEXT, "
                + "location_switch_state INTEGER, composer_id TEXT, from_where INTEGER, time INTEGER, "
                + "picture TEXT, picture_url TEXT, picture_received_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
