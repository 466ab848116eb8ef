// Stand-in for the phone's call log provider (authority "call_log", android.provider.CallLog.Calls), which
// Robolectric does not have: calls and calls/<_id>, the "limit" query parameter, the public CallLog.Calls
// columns this app reads, and the dialer's post-call note columns post_call_text / post_call_voice.
package host;

import android.database.sqlite.SQLiteDatabase;

public class CallLogProvider extends TableProvider {
    public static final String AUTHORITY = "call_log";

    @Override
    protected void createTables(SQLiteDatabase db) {
        createTable(db, "calls", "number TEXT", "date INTEGER DEFAULT 0", "duration INTEGER DEFAULT 0",
                "type INTEGER DEFAULT 0", "new INTEGER DEFAULT 1", "name TEXT", "numbertype INTEGER",
                "numberlabel TEXT", "countryiso TEXT", "geocoded_location TEXT", "is_read INTEGER DEFAULT 0",
                "subscription_id TEXT", "features INTEGER DEFAULT 0", "presentation INTEGER DEFAULT 1",
                "post_call_text TEXT", "post_call_voice TEXT");
    }
}
