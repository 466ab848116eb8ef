/*
 * Looks up, adds and updates rows of the backup group table through a ContentResolver. Lookups
 * match global_group_id, inserts use ChatGroupStore.toContentValues, and thread id updates address
 * one row by its id.
 */
package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.ChatGroupInfo;
import app.im.ChatGroupStore;

/**
 * The IM backup copy of the groups: rcs_groups_temp.
 */
public final class ImbGroupChatTable {
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.IMB_GROUPCHAT_BASE_PATH);

    private ImbGroupChatTable() {
    }

    public static Cursor queryGroupChatByGlobalGroupId(ContentResolver resolver, String globalGroupId) {
        if (resolver == null) {
            return null;
        }
        return resolver.query(CONTENT_URI, null, "global_group_id=?", new String[]{globalGroupId}, null);
    }

    public static Uri addExtChatGroupEntry(ContentResolver resolver, ChatGroupInfo info) {
        if (resolver == null || info == null) {
            return null;
        }
        return resolver.insert(CONTENT_URI, ChatGroupStore.toContentValues(info));
    }

    /**
     * Sets the thread id of the backup group row recordId; returns the number of rows changed.
     */
    public static int udpateImbThreadId(ContentResolver resolver, long recordId, long threadId) {
        if (resolver == null) {
            return 0;
        }
        // Sized for the single thread_id column being written.
        ContentValues values = new ContentValues(1);
        values.put("thread_id", threadId);
        // The row is picked by appending recordId to the URI with no selection, so record 7
        // becomes CONTENT_URI/7; matching therefore relies on the provider reading that id
        // segment.
        return resolver.update(ContentUris.withAppendedId(CONTENT_URI, recordId), values, null, null);
    }
}
