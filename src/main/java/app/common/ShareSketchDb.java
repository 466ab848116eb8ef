/*
 * Records a shared sketch file as a file message: it inserts a row into the chat provider, then a
 * linked row into the file_trans provider. saveSketchAsync hands the Bundle to a shared thread
 * pool, and saveSketchData checks it before the two inserts. The file_trans row depends on the
 * chat insert, because it takes msg_id from the returned Uri and thread_id from a query on that
 * chat row. For that reason insertChatMessage must run first. The direction value picks the status
 * codes written to both rows.
 */
package app.common;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import com.hihonor.rcs.service.RcsService;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import task.RcsTaskScheduler;

public class ShareSketchDb {

    public static final Uri chatUri = Uri.parse("content://rcsim/chat");

    public static final Uri fileTransUri = Uri.parse("content://rcsim/file_trans");

    /**
     * Shared by every saveSketchAsync call; a cached pool creates threads on demand, so concurrent
     * saves run in parallel with no ordering between them.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public static void saveSketchAsync(final Context context, final Bundle bundle) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ShareSketchDb.saveSketch(context, bundle);
            }
        });
    }

    public static void saveSketch(Context context, Bundle bundle) {
        saveSketchData(context, bundle);
    }

    public static void saveSketchData(Context context, Bundle bundle) {
        if (context == null || bundle == null) {
            RcsLog.logError("SharedSketchDB", "saveToDBImpl: bundle is null");
            return;
        }
        // A missing number or path gives null and ends the save below, while a missing direction
        // defaults to 1 and so takes the non-zero branch in both inserts.
        String address = SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchNumber", null);
        String filePath = SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchFilePath", null);
        int direction = SafeInterfaceUtils.getBundleIntOr(bundle, "shareSketchDirection", 1);
        if (address == null || filePath == null) {
            RcsLog.logError("SharedSketchDB", "shareSketchSaveDataImpl, address or filePath is null");
            return;
        }
        // Only an existing file is recorded, because its name and length are written into the
        // file_trans row.
        File file = new File(filePath);
        if (!file.exists()) {
            RcsLog.logError("SharedSketchDB", "shareSketchSaveDataImpl, file not exist");
            return;
        }
        // A null Uri means the chat insert failed or threw, and then no file_trans row is written
        // for it.
        Uri insertResult = insertChatMessage(context, address, filePath, direction);
        if (insertResult != null) {
            insertFileTrans(context, filePath, insertResult, direction);
        }
    }

    /**
     * Returns the thread_id of the chat row whose _id equals msgId, or 0 when the cursor is null,
     * the row is absent or the query throws; the cursor is closed in every case.
     */
    public static long getThreadId(Context context, String msgId) {
        Cursor cursor = null;
        long threadId = 0L;
        String[] projection = new String[]{"thread_id"};
        String where = " _id = ? ";
        String[] selectionArgs = new String[]{msgId};
        try {
            cursor = context.getContentResolver().query(chatUri, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError("SharedSketchDB", "getThreadId occur a error");
        } catch (Exception e) {
            RcsLog.logError("SharedSketchDB", "getThreadId: error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threadId;
    }

    public static Uri insertChatMessage(Context context, String address, String filePath, int direction) {
        ContentValues values = new ContentValues();
        // normalizeNumber strips formatting characters, so "+1 555-0100" is stored as "+15550100".
        values.put("address", PhoneNumberUtils.normalizeNumber(address));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("read", 1);
        // Direction 0 and any other direction are stored with different status/type pairs.
        if (direction == 0) {
            values.put("status", 8);
            values.put("type", 4);
        } else {
            values.put("status", 4);
            values.put("type", 1);
        }
        values.put("body", "[File] file:/" + filePath);
        values.put("service_center", "rcs.file");
        values.put("seen", 1);
        values.put("file_type", 102);
        values.put("sdk_sms_id", 0);
        // Stays null when the provider throws, which is how saveSketchData learns that the insert
        // failed.
        Uri result = null;
        try {
            result = context.getContentResolver().insert(chatUri, values);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e1) {
            RcsLog.logError("SharedSketchDB", "insert error!");
        } catch (Exception e) {
            RcsLog.logError("SharedSketchDB", "insertIntoChat: error");
        }
        return result;
    }

    public static Uri insertFileTrans(Context context, String filePath, Uri insertResult, int direction) {
        ContentValues values = new ContentValues();
        long msgId = 0L;
        // If the Uri has no numeric last segment, parseId throws, and msg_id is left out of the
        // row instead of stopping the insert.
        try {
            msgId = ContentUris.parseId(insertResult);
            values.put("msg_id", Long.valueOf(msgId));
        } catch (NumberFormatException e) {
            RcsLog.logError("SharedSketchDB", "insertIntoFileTrans, NumberFormatException occured for parseId.");
        } catch (UnsupportedOperationException e) {
            RcsLog.logError("SharedSketchDB", "insertIntoFileTrans, UnsupportedOperationException occured for parseId.");
        }
        long threadId = 0L;
        // The chat row's last path segment is its id, which is passed back to getThreadId;
        // thread_id stays 0 if that lookup finds nothing.
        if (insertResult.getPathSegments() != null) {
            String msgUri = insertResult.getLastPathSegment();
            threadId = getThreadId(context, msgUri);
        }
        File file = new File(filePath);
        values.put("thread_id", Long.valueOf(threadId));
        values.put("global_trans_id", "");
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("file_name", file.getName());
        values.put("file_size", Long.valueOf(file.length()));
        values.put("file_type", 4);
        values.put("file_content", filePath);
        // A thumbnail is made only when the service flag allows it, and file_icon is set only if a
        // path comes back, so the column can be absent.
        if (RcsService.getIsFtThumbNailEnable()) {
            String thumbNailPath = RcsTaskScheduler.createThumbnail(context, file.getName(), filePath);
            if (thumbNailPath != null) {
                values.put("file_icon", thumbNailPath);
            }
        }
        if (direction == 0) {
            values.put("transfer_status", 1003);
        } else {
            values.put("transfer_status", 1005);
        }
        // trans_size is given the same file length as file_size.
        values.put("trans_size", Long.valueOf(file.length()));
        values.put("chat_type", 1);
        Uri result = null;
        try {
            result = context.getContentResolver().insert(fileTransUri, values);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e1) {
            RcsLog.logError("SharedSketchDB", "insert error!");
        } catch (Exception e) {
            RcsLog.logError("SharedSketchDB", "insertIntoFileTrans: error");
        }
        return result;
    }
}
