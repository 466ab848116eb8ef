package app.im;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.utils.logger.Logger;

/**
 * Looks up chatbots by service id in the chatbot content provider.
 */
public class ChatbotChecker {

    /**
     * The CONTENT URI.
     */
    public static final Uri chatbotUri =
            Uri.parse("content://com.android.mms.maap.chatbot");

    /**
     * The Constant ID_PROJECTION.
     */
    public static final String[] idProjection = {"_id"};

    /**
     * The logger.
     */
    public static Logger logger = Logger.getLogger("IM_" + ChatbotChecker.class.getSimpleName());

    /**
     * Checks whether a chatbot with the given service id exists.
     * 
     * @param resolver the content resolver
     * @param serviceId the chatbot service id
     * @return true if a matching chatbot row with a positive id exists
     */
    public static boolean hasChatbot(ContentResolver resolver, String serviceId) {
        // A null resolver or an empty service id gives false without any query.
        if (resolver == null || TextUtils.isEmpty(serviceId)) {
            logger.error("resolver is null or serviceId is empty.");
            return false;
        }
        boolean hasChatbot = false;
        Cursor cursor = null;
        try {
            String[] selectionArgs = {serviceId};
            // The service id is bound as a selection argument, not pasted into the selection text.
            cursor =
                    resolver.query(ChatbotChecker.chatbotUri, ChatbotChecker.idProjection,
                            "service_id = ? ", selectionArgs, null);
            // Only the first row counts, and only an _id above zero is a match. A null cursor, no
            // rows or a non-positive id give false. Query exceptions propagate to the caller,
            // after the cursor is closed.
            if (cursor != null && cursor.moveToFirst()) {
                long idNum = cursor.getLong(0);
                if (idNum > 0) {
                    hasChatbot = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasChatbot;
    }
}
