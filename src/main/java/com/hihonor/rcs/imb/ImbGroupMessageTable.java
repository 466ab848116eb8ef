package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.GroupMessageDao;
import app.im.ShareRecord;

/**
 * The IM backup copy of the group messages: rcs_group_message_temp.
 */
public final class ImbGroupMessageTable {
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.IMB_GROUPMESSAGE_BASE_PATH);

    private ImbGroupMessageTable() {
    }

    /**
     * The record is built by ImMessageStore.newMessageEntry, whose arguments come in the order of
     * GroupMessageDao.buildValues (chat type, thread id, type, address, date, read, status, body,
     * global id, error code, meta data, global date, file mode, contribution id, reply-to
     * contribution id, reply-to, referred-by URI, service kind); the row is built from them the
     * same way.
     */
    public static Uri addGroupMessageEntry(ContentResolver resolver, ShareRecord record) {
        if (resolver == null || record == null) {
            return null;
        }
        return resolver.insert(CONTENT_URI, GroupMessageDao.buildValues(record.getErrorCode2(), record.getMsgId(),
                record.getChatType(), record.getContent(), record.getTimestamp(), record.incoming ? 1 : 0, record.flags,
                record.localPath, record.senderName, record.getStatus(), record.remotePath, record.displayName,
                record.progress, record.fileType, record.extra, record.mimeType, record.displayName2,
                record.isGroup));
    }
}
