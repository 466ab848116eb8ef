/*
 * Reports whether the specific-chatbots provider holds a row of type 2 with the given service id.
 * It returns false for a null resolver, an empty id, a null cursor, no matching row, or a first
 * _id that is not positive.
 */
package app.im;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.utils.logger.Logger;

public class SpecificChatbotChecker {

    /**
     * The CONTENT URI.
     */
    public static final Uri specificChatbotsUri =
            Uri.parse("content://com.android.mms.maap.specific_chatbots");

    /**
     * The Constant ID_PROJECTION.
     */
    public static final String[] idProjection = {"_id"};

    /**
     * The logger.
     */
    public static Logger logger = Logger.getLogger("IM_" + SpecificChatbotChecker.class.getSimpleName());

    public static boolean hasSpecificChatbot(ContentResolver resolver, String serviceId) {
        if (resolver == null || TextUtils.isEmpty(serviceId)) {
            logger.error("resolver is null or serviceId is empty.");
            return false;
        }
        boolean hasChatbot = false;
        Cursor cursor = null;
        try {
            String[] selectionArgs = {serviceId};
            cursor =
                    resolver.query(specificChatbotsUri, idProjection, "type = 2 and service_id = ? ",
                            selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long idNum = cursor.getLong(0);
                if (idNum > 0) {
                    hasChatbot = true;
                }
            }
        } finally {
            // Closing in finally releases the cursor even if getLong throws; such exceptions still
            // reach the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasChatbot;
    }
}
