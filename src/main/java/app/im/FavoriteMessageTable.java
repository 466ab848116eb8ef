/*
 * Static constants for reading saved favorite messages: a logger, a table name, a content URI
 * formed by appending a path segment to the message provider's base URI, and the column projection
 * used against it.
 */
package app.im;

import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.logger.Logger;

public class FavoriteMessageTable {
    public static Logger logger = Logger.getLogger(FavoriteMessageTable.class.getName());
    public static String tableName = "FavoriteMessageTable";
    public static final Uri favoriteUri = Uri.withAppendedPath(MessageProvider.BASE_URI,
            "Favorite_message");

    /**
     * Each column's position is its array index, as the trailing comments mark; inserting,
     * removing or moving a name shifts every later index, so any index-based reads must change
     * with it.
     */
    public static final String[] projection = new String[]{
            "_id", // index:0
            "thread_id", // 1
            "conversation_id", // 2
            "date", // 3
            "collectdate", // 4
            "subject", // 5
            "type", // 6
            "service_kind", // 7
            "chat_type", // 8
            "group_name", // 9
            "group_chat_uri", // 10
            "issender", // 11
            "address", // 12
            "body", // 13
            "contribution_id", // 14
            "file_name", // 15
            "file_type", // 16
            "file_previewImage", // 17
            "file_size", // 18
            "file_trans_id", // 19
    };
}
