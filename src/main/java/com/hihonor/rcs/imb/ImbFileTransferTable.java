/*
 * Inserts file transfer entries into the backup table through a ContentResolver, converting them
 * with FileTransferDao.toContentValues; a null resolver or entry yields null with no insert.
 */
package com.hihonor.rcs.imb;

import android.content.ContentResolver;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import app.im.FileTransferDao;
import app.im.FileTransferEntry;

/**
 * The IM backup copy of the file transfers: file_share_temp.
 */
public final class ImbFileTransferTable {
    /**
     * Resolves to MessageProvider's backup file transfer path under its base URI.
     */
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.IMB_FILETRANSFER_PATH);

    private ImbFileTransferTable() {
    }

    public static Uri addFileTransferEntry(ContentResolver resolver, FileTransferEntry entry) {
        if (resolver == null || entry == null) {
            return null;
        }
        return resolver.insert(CONTENT_URI, FileTransferDao.toContentValues(entry));
    }
}
