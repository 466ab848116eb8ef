/*
 * Column-name constants and the content URI for the "aggregation" path under
 * RichAddressBookProvider's authority, for queries against that table.
 */
package com.hihonor.rcs.call;

import android.net.Uri;

public class AggregationData
{
    public static final String KEY_ID = "_id";

    public static final String KEY_RAW_CONTACT_ID = "raw_contact_id";

    public static final String KEY_RCS_NUMBER = "rcs_number";

    public static final String KEY_RCS_RAW_CONTACT_ID = "rcs_raw_contact_id";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(RichAddressBookProvider.AUTHORITY_URI, "aggregation");
}
