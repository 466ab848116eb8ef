package com.hihonor.rcs.call;

import android.net.Uri;

/**
 * Content URI of the rich call log table (eab_calllog) under the rich address book provider. Its
 * rows link a call-log _id (calls_id) to the full video call type. Like RichAddressBookData, the
 * URI is fixed at class initialization.
 */
public class RichCalllogData {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(RichAddressBookProvider.AUTHORITY_URI, "calllog");
}
