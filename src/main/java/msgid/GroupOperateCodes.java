package msgid;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.common.RcsLog;

/**
 * Maps message ids between the SDK and the messaging app's rcsim provider, and reads the operate
 * codes of group messages. One-to-one messages (chat type 1) are rows of rcsim/chat keyed by
 * sdk_sms_id; group messages (2 and 3) rows of rcsim/rcs_group_message keyed by
 * sdk_rcs_group_message_id. A missing row or a failed query gives 0.
 */
public final class GroupOperateCodes {
    private static final String TAG = "GroupOperateCodes";
    private static final Uri CHAT_URI = Uri.parse("content://rcsim/chat");
    private static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");
    private static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    private GroupOperateCodes() {
    }

    /**
     * The provider row id (_id) of the message with this SDK id.
     */
    public static long toLocalMsgId(long sdkMsgId, long chatType, Context context) {
        boolean isChat = chatType == 1;
        return queryLong(context, isChat ? CHAT_URI : GROUP_MESSAGE_URI, "_id",
                (isChat ? "sdk_sms_id" : "sdk_rcs_group_message_id") + " = ?", String.valueOf(sdkMsgId), null);
    }

    /**
     * The SDK id of the message stored in the provider under this row id.
     */
    public static long toSdkMsgId(long localMsgId, long chatType, Context context) {
        boolean isChat = chatType == 1;
        return queryLong(context, isChat ? CHAT_URI : GROUP_MESSAGE_URI,
                isChat ? "sdk_sms_id" : "sdk_rcs_group_message_id", "_id = ?", String.valueOf(localMsgId), null);
    }

    /**
     * The row id, as a string, of the newest message of the group named rcsGroupId; null when the
     * group or its messages are missing.
     */
    public static String queryGroupMessageId(Context context, String rcsGroupId) {
        long threadId = queryLong(context, GROUPS_URI, "thread_id", "name = ?", rcsGroupId, null);
        if (threadId == 0) {
            return null;
        }
        long msgId = queryLong(context, GROUP_MESSAGE_URI, "_id", "thread_id = ?", String.valueOf(threadId),
                "date DESC, _id DESC");
        return msgId == 0 ? null : String.valueOf(msgId);
    }

    /**
     * The operate_code of the group message with this row id.
     */
    public static int queryOperateCode(Context context, String groupMessageId) {
        if (groupMessageId == null) {
            return 0;
        }
        return (int) queryLong(context, GROUP_MESSAGE_URI, "operate_code", "_id = ?", groupMessageId, null);
    }

    /**
     * Shows a short toast on the main thread, whatever thread calls.
     */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show());
    }

    private static long queryLong(Context context, Uri uri, String column, String selection, String arg,
            String order) {
        if (context == null || arg == null) {
            return 0;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, selection,
                new String[] {arg}, order)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "query " + column + " failed: " + e.getClass().getSimpleName());
        }
        return 0;
    }
}
