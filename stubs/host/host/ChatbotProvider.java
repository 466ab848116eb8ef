// Stand-in for the messaging app's chatbot directories, one provider per authority:
// "com.android.mms.maap.chatbot" (the known chatbots) and "com.android.mms.maap.specific_chatbots" (chatbots
// with a type, 2 = specific). The root URI of each addresses its one table (chatbot: _id, service_id, name;
// specific_chatbots: _id, service_id, type, name).
package host;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ChatbotProvider extends TableProvider {
    public static final String AUTHORITY = "com.android.mms.maap.chatbot";

    public static final String SPECIFIC_AUTHORITY = "com.android.mms.maap.specific_chatbots";

    @Override
    protected void createTables(SQLiteDatabase db) {
        createTable(db, "chatbot", "service_id TEXT", "name TEXT");
        createTable(db, "specific_chatbots", "service_id TEXT", "type INTEGER DEFAULT 0", "name TEXT");
    }

    @Override
    protected Target target(Uri uri) {
        String table = SPECIFIC_AUTHORITY.equals(uri.getAuthority()) ? "specific_chatbots" : "chatbot";
        String id = uri.getLastPathSegment();
        return id == null ? new Target(table, null) : new Target(table, "_id = ?", id);
    }
}
