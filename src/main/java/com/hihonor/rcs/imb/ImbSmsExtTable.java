/*
 * Inserts 1-1 message extension entries into the backup table, reusing
 * SmsExtTable.toContentValues; a null resolver or entry returns null.
 */
package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.ConversationEntry;
import app.im.SmsExtTable;

/**
 * The IM backup copy of the 1-1 message extensions: msg_ext_temp, which has no peer_name column.
 */
public final class ImbSmsExtTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.SMS_EXT_PATH);

    private ImbSmsExtTable() {
    }

    public static Uri addExtMessage(ContentResolver resolver, ConversationEntry entry) {
        if (resolver == null || entry == null) {
            return null;
        }
        ContentValues values = SmsExtTable.toContentValues(entry);
        // The shared conversion adds peer_name, which is dropped so the insert only names columns
        // the backup table has.
        values.remove("peer_name");
        return resolver.insert(CONTENT_URI, values);
    }
}
