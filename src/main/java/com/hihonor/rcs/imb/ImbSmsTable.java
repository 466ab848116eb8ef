package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.ConversationEntry;
import app.im.ImMessageStore;

/**
 * The IM backup copy of 1-1 messages: sms_temp, reached through MessageProvider's sms_temp path.
 */
public final class ImbSmsTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.SMS_BASE_PATH);

    private ImbSmsTable() {
    }

    /**
     * Writes the entry with the sms columns ImMessageStore.buildSmsContentValues gives, plus its
     * type and seen flag. Returns the new row's URI, or null.
     */
    public static Uri addSingleSms(ContentResolver resolver, ConversationEntry entry) {
        if (resolver == null || entry == null) {
            return null;
        }
        ContentValues values = ImMessageStore.buildSmsContentValues(entry.getAddress(), entry.body, entry.contactName,
                entry.getContactId(), entry.date, entry.read, entry.getThreadId(), null, entry.enrichCallType);
        values.put("type", entry.msgType);
        values.put("seen", entry.seen ? 1 : 0);
        return resolver.insert(CONTENT_URI, values);
    }
}
