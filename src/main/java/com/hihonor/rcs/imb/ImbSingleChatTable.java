/*
 * Queries the backup 1-1 conversation table by conversation_id and inserts entries converted by
 * SingleChatTable.toContentValues, returning null when the resolver or entry is null.
 */
package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.SingleChatEntry;
import app.im.SingleChatTable;

/**
 * The IM backup copy of the 1-1 conversations: single_chat_conversation_temp, which has no number
 * or uri column.
 */
public final class ImbSingleChatTable {
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.IMB_SINGLECHAT_BASE_PATH);

    private ImbSingleChatTable() {
    }

    public static Cursor querySingleChatByConvId(ContentResolver resolver, String conversationId) {
        if (resolver == null) {
            return null;
        }
        // Returns every column, in the provider's default order, for rows whose conversation_id
        // equals the argument.
        return resolver.query(CONTENT_URI, null, "conversation_id=?", new String[]{conversationId}, null);
    }

    public static Uri addExtSingleChat(ContentResolver resolver, SingleChatEntry info) {
        if (resolver == null || info == null) {
            return null;
        }
        ContentValues values = SingleChatTable.toContentValues(info);
        // The main table's conversion includes number and uri; dropping both before the insert
        // keeps the values to columns the backup table has.
        values.remove("number");
        values.remove("uri");
        return resolver.insert(CONTENT_URI, values);
    }
}
