/*
 * Holds the content URI and column names for the eab_contacts table that RichAddressBookProvider
 * creates and serves; CONTENT_URI is built from the provider's AUTHORITY_URI when this class first
 * loads.
 */
package com.hihonor.rcs.call;

import android.net.Uri;

public class RichAddressBookData {

    /**
     * 原始数据表的地址
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(RichAddressBookProvider.AUTHORITY_URI, "eab");

    /**
     * ID column name
     */
    public static final String KEY_ID = "_id";

    /**
     * 联系地址簿 MSISDN
     */
    public static final String KEY_CONTACT_NUMBER = "contact_number";

    /**
     * 联系地址簿 出席网关状态
     */
    public static final String KEY_PRESENCE_SHARING_STATUS = "presence_sharing_status";

    /**
     * 联系地址簿 时间信息
     */
    public static final String KEY_TIMESTAMP = "timestamp";
}
