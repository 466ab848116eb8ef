/*
 * Fixed content URIs under the same rcsim provider authority that RcsFeatureEnabler calls, one per
 * provider path for conversations, search, thread deletion, SMS thread lookup and file transfer
 * data.
 */
package app.common;

import android.net.Uri;

/**
 * rcs uris
 */
public class RcsUris {
    public static final Uri CONVERSATIONS_GROUP_ID_URI = Uri.parse("content://rcsim/conversations_group_id");

    public static final Uri CONVERSATIONS_URI = Uri.parse("content://rcsim/conversations");

    public static final Uri SEARCH_URI = Uri.parse("content://rcsim/search");

    public static final Uri DELETE_RCS_THREAD_URI = Uri.parse("content://rcsim/delete_rcs_thread");

    public static final Uri GET_SMS_THREAD_URI = Uri.parse("content://rcsim/get_sms_thread");

    public static final Uri FILE_TRANS_CONTENT_URI = Uri.parse("content://rcsim/file_trans_content");

    public static final Uri FILE_TRANS_ICON_URI = Uri.parse("content://rcsim/file_trans_icon");
}
