// Stand-in for the messaging app's RCS message provider (authority "rcsim"), which this app mirrors its
// messages, groups, members and file transfers into and reads back from. Tables: chat (1-1 messages; a row
// without thread_id gets the thread of its address), rcs_groups (a group without thread_id gets a new
// thread), rcs_group_message, rcs_group_members, file_trans, rcs_group_message_delivery_report. Extra paths:
// update_chat_as_sdk_id/<sdk_sms_id>, update_group_chat_as_sdk_id/<sdk_rcs_group_message_id>,
// rcs_groups_update (= rcs_groups), rcs_group_exit_by_group_id/<name> (rows of rcs_groups with that name),
// query_max_group_id (largest sdk_rcs_group_message_id), file_trans_content/<id> and file_trans_icon/<id>
// (the file of a transfer, opened for reading or writing). call(): "column_exists" (arg column, extras
// "table") answers {column: bool}; "update_for_chatbot" answers {"call_result": true}. The columns are those
// this app uses; writes may add others, as the messaging app's schema is wider.
package host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class RcsImProvider extends TableProvider {
    public static final String AUTHORITY = "rcsim";

    @Override
    protected void createTables(SQLiteDatabase db) {
        createTable(db, "threads", "address TEXT");
        createTable(db, "chat", "thread_id INTEGER", "address TEXT", "date INTEGER DEFAULT 0",
                "date_sent INTEGER DEFAULT 0", "read INTEGER DEFAULT 0", "seen INTEGER DEFAULT 0",
                "status INTEGER DEFAULT -1", "type INTEGER", "body TEXT", "service_center TEXT",
                "sub_id INTEGER DEFAULT -1", "error_code INTEGER DEFAULT 0", "sdk_sms_id INTEGER DEFAULT 0",
                "file_type INTEGER DEFAULT 0", "network_type INTEGER DEFAULT 0", "global_group_id TEXT",
                "service_kind INTEGER DEFAULT 0");
        createTable(db, "rcs_groups", "thread_id INTEGER", "sc_group_id INTEGER", "global_group_id TEXT",
                "chat_uri TEXT", "date INTEGER DEFAULT 0", "name TEXT", "my_display_name TEXT", "subject TEXT",
                "server_subject TEXT", "type INTEGER DEFAULT 0", "status INTEGER DEFAULT 0", "owner_addr TEXT",
                "chair_man TEXT", "is_saved_to_contact INTEGER DEFAULT 0", "is_disp_in_chat_list INTEGER DEFAULT 1",
                "conversation_id TEXT");
        createTable(db, "rcs_group_members", "thread_id INTEGER", "nickname TEXT", "rcs_id TEXT",
                "role INTEGER DEFAULT 0", "status INTEGER DEFAULT 0", "groupmanagetype INTEGER DEFAULT 0");
        createTable(db, "rcs_group_message", "thread_id INTEGER", "sdk_rcs_group_message_id INTEGER DEFAULT 0",
                "type INTEGER", "address TEXT", "date INTEGER DEFAULT 0", "read INTEGER DEFAULT 0",
                "seen INTEGER DEFAULT 0", "status INTEGER DEFAULT 0", "file_mode INTEGER DEFAULT 0",
                "global_date TEXT", "body TEXT", "global_id TEXT", "operate_code INTEGER DEFAULT 0",
                "error_code INTEGER DEFAULT 0", "meta_data TEXT", "mention_list TEXT", "file_type INTEGER DEFAULT 0",
                "service_kind INTEGER DEFAULT 0");
        createTable(db, "file_trans", "msg_id INTEGER", "thread_id INTEGER", "chat_type INTEGER DEFAULT 0",
                "global_trans_id TEXT", "date INTEGER DEFAULT 0", "file_name TEXT", "file_size INTEGER DEFAULT 0",
                "file_type TEXT", "file_content TEXT", "file_icon TEXT", "transfer_status INTEGER DEFAULT 0",
                "trans_size INTEGER DEFAULT 0", "width INTEGER DEFAULT 0", "height INTEGER DEFAULT 0");
        createTable(db, "rcs_group_message_delivery_report", "thread_id INTEGER", "global_id TEXT",
                "nickname TEXT", "addr TEXT", "status INTEGER DEFAULT 0", "date INTEGER DEFAULT 0");
        for (String table : new String[] {"chat", "rcs_groups", "rcs_group_members", "rcs_group_message",
                "file_trans", "rcs_group_message_delivery_report"}) {
            openTable(table);
        }
    }

    @Override
    protected Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        String last = segments.size() == 2 ? segments.get(1) : null;
        switch (first) {
            case "update_chat_as_sdk_id":
                return new Target("chat", "sdk_sms_id = ?", last);
            case "update_group_chat_as_sdk_id":
                return new Target("rcs_group_message", "sdk_rcs_group_message_id = ?", last);
            case "rcs_groups_update":
                return new Target("rcs_groups", null);
            case "rcs_group_exit_by_group_id":
                return new Target("rcs_groups", "name = ?", last);
            case "file_trans_content":
            case "file_trans_icon":
                return new Target("file_trans", "_id = ?", last);
            case "threads":
                throw new IllegalArgumentException("Unknown URI " + uri);
            default:
                return super.target(uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("query_max_group_id".equals(uri.getLastPathSegment())) {
            return db.rawQuery("SELECT max(sdk_rcs_group_message_id) AS sdk_rcs_group_message_id"
                    + " FROM rcs_group_message", null);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected long insertRow(String table, ContentValues values) {
        Long threadId = values.getAsLong("thread_id");
        if (threadId == null || threadId <= 0) {
            if ("chat".equals(table) && !TextUtils.isEmpty(values.getAsString("address"))) {
                values.put("thread_id", threadOf(values.getAsString("address")));
            } else if ("rcs_groups".equals(table)) {
                values.put("thread_id", newThread(null));
            }
        }
        return super.insertRow(table, values);
    }

    private long threadOf(String address) {
        try (Cursor c = db.query("threads", new String[] {"_id", "address"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(address, c.getString(1))) {
                    return c.getLong(0);
                }
            }
        }
        return newThread(address);
    }

    private long newThread(String address) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insertOrThrow("threads", null, values);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !segments.get(0).startsWith("file_trans_")) {
            throw new FileNotFoundException(uri.toString());
        }
        File dir = new File(getContext().getFilesDir(), "rcsim/" + segments.get(0));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getPath());
        }
        return ParcelFileDescriptor.open(new File(dir, segments.get(1)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("column_exists".equals(method)) {
            String table = extras == null ? null : extras.getString("table");
            result.putBoolean(arg, table != null && hasTable(table) && columns(table).contains(arg));
        } else if ("update_for_chatbot".equals(method)) {
            result.putBoolean("call_result", true);
        } else {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        return result;
    }
}
