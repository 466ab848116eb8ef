package app.common;

import android.content.ContentResolver;
import android.database.Cursor;

import com.hihonor.sci.SciShare;

import app.im.FileTransferDao;
import app.im.ImMessageStore;

/**
 * The file transfers under way in this process: rows of the app's file transfer store that are
 * not finished (transfer_status 0 or 2, as FileTransferDao.failUnfinishedTransfers reads them)
 * and whose native transfer is still active.
 */
public final class TransferState {
    private static final String TAG = "TransferState";

    private TransferState() {
    }

    public static int getActiveTransferCount() {
        ContentResolver resolver = ImMessageStore.resolver;
        if (resolver == null) {
            return 0;
        }
        int count = 0;
        try (Cursor cursor = resolver.query(FileTransferDao.fileTransferUri,
                new String[] {"transfer_id", "global_trans_id"}, "transfer_status in (?, ?)",
                new String[] {"0", "2"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (SciShare.isActiveNative(cursor.getLong(0), cursor.getString(1))) {
                    count++;
                }
            }
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getActiveTransferCount: " + e.getMessage());
        }
        return count;
    }
}
