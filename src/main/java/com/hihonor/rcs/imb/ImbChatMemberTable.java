/*
 * Static helpers over the backup members table. Each goes through a ContentResolver against
 * CONTENT_URI and returns null without calling it when the resolver is null.
 */
package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.ChatMemberEntry;
import app.im.ChatMemberTable;
import app.im.ImMessageStore;

/**
 * The IM backup copy of the group members: rcs_group_members_temp. rcs_id is stored normalized,
 * as ChatMemberTable stores it.
 */
public final class ImbChatMemberTable {
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.IMB_MEMBER_BASE_PATH);

    private ImbChatMemberTable() {
    }

    public static Cursor queryByAddress(ContentResolver resolver, long threadId, String rcsUri) {
        if (resolver == null) {
            return null;
        }
        // The address is normalized first so a caller's raw URI matches the stored form; threadId
        // goes in as text because selection arguments are strings.
        return resolver.query(CONTENT_URI, null, "thread_id=? AND rcs_id=?",
                new String[]{String.valueOf(threadId), ImMessageStore.normalizeAddress(rcsUri)}, null);
    }

    public static Cursor queryByThreadId(ContentResolver resolver, long threadId) {
        if (resolver == null) {
            return null;
        }
        return resolver.query(CONTENT_URI, null, "thread_id=?", new String[]{String.valueOf(threadId)}, null);
    }

    public static Uri addChatMember(ContentResolver resolver, ChatMemberEntry member) {
        if (resolver == null || member == null) {
            return null;
        }
        // Values come from ChatMemberTable.toContentValues, so the backup row gets the same
        // columns as a member row in the main table.
        return resolver.insert(CONTENT_URI, ChatMemberTable.toContentValues(member));
    }
}
