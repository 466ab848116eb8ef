/*
 * Wraps the message provider's file-transfer table in static helpers that build selections,
 * ContentValues and record URIs and pass them to a ContentResolver. New rows come from
 * addFileTransferEntry, which loads its arguments into a FileTransferEntry and inserts the map
 * that toContentValues builds from it. Partial updates go through updateFileTransfer and
 * buildUpdateValues, or through narrow methods that each set one or a few columns on the row at
 * fileTransferUri plus the record id. Reads return raw cursors, and fillEntryFromCursor copies the
 * current row into an entry for the getFileTransferInfo lookups. Most methods that take a resolver
 * return 0 or null when it is null, instead of throwing.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.ArrayList;

public class FileTransferDao {
    /**
     * The log tag joins "IM_" with the simple class name, giving "IM_FileTransferDao".
     */
    public static Logger logger = Logger.getLogger("IM_" +
            FileTransferDao.class.getSimpleName());


    /**
     * Table URI for the whole table; per-record URIs append the record id as one more path
     * segment, so record 42 becomes this URI followed by "/42".
     */
    public static final Uri fileTransferUri = Uri.withAppendedPath(
            MessageProvider.BASE_URI,
            "filetransfer");

    /**
     * Projection shared by every query here that returns full rows; fillEntryFromCursor needs all
     * of its columns present.
     */
    public static final String[] projectionAll = {"*"};

    /**
     * Moves stuck transfers to status 7 in one update and returns the number of rows changed.
     * Because of the parentheses, a row matches when it has status 0 and type 2, or status 2 with
     * any type. A row with status 0 and type 1 is left alone, while one with status 0 and type 2
     * becomes 7.
     */
    public static int failUnfinishedTransfers(ContentResolver cr) {
        if (cr == null) {
            return 0;
        }
        String selection = "(" + "transfer_status" + "=?" + " and "
                + "type" + "=?" + ")" + " or " + "transfer_status" + "=?";
        // The three arguments fill the placeholders in order: status 0 and type 2 for the grouped
        // part, then status 2 for the part after "or".
        String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(2),
                String.valueOf(2)};
        ContentValues cv = new ContentValues(1);
        cv.put("transfer_status", 7);
        return cr.update(fileTransferUri, cv, selection, selectionArgs);
    }

    /**
     * Writes only the columns named in columns to the entry's row, located by its record id, and
     * returns the updated row count. It returns 0 when the entry, the column list or the resolver
     * is null.
     */
    public static int updateFileTransfer(ContentResolver cr, FileTransferEntry entry,
                                         String[] columns) {
        if (entry == null) {
            logger.error("updateFileTransfer fileTransferEntry is null.");
            return 0;
        }
        // Values are built before the resolver check, so a null columns array and a null resolver
        // both end at the same return of 0.
        ContentValues values = buildUpdateValues(entry, columns);
        if (values == null || cr == null) {
            return 0;
        }
        return cr.update(
                Uri.withAppendedPath(fileTransferUri, String.valueOf(entry.getRecordId())), values,
                null, null);
    }

    /**
     * Stores the upload URL for one record. A negative recordId or a null resolver skips the
     * update and returns 0.
     */
    public static int updateFileUploadUrl(ContentResolver cr, long recordId, String fileBrandedUrl) {
        if (recordId >= 0 && cr != null) {
            Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
            ContentValues cv = new ContentValues(1);
            cv.put("file_upload_url", fileBrandedUrl);
            return cr.update(uri, cv, null, null);
        }
        return 0;
    }

    /**
     * Unlike the other single-column updates, this one targets the table URI with an _id plus
     * chat_type selection. A record whose chat_type differs from chatType is not touched, and the
     * call returns 0.
     */
    public static int updateGlobalMsgId(ContentResolver cr, long recordId, String globalMsgId,
                                        int chatType) {
        if (cr == null) {
            return 0;
        }

        String where = "_id" + "=?" + " and " +
                "chat_type" + "=?";
        ContentValues cv = new ContentValues(1);
        cv.put("global_msg_id", globalMsgId);
        return cr.update(fileTransferUri, cv, where,
                new String[]{String.valueOf(recordId), String.valueOf(chatType)});
    }

    /**
     * No check on recordId here: any value, including -1, is appended to the URI as given.
     */
    public static int updateCompressPath(ContentResolver cr, long recordId, String compressPath) {
        if (cr == null) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
        ContentValues cv = new ContentValues(1);
        cv.put("compress_path", compressPath);
        return cr.update(uri, cv, null, null);
    }

    public static int updateFileName(ContentResolver cr, long recordId, String fileName) {
        if (cr == null) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
        ContentValues cv = new ContentValues(1);
        cv.put("file_name", fileName);
        return cr.update(uri, cv, null, null);
    }

    /**
     * Only the value -1 is rejected. Other negative ids still reach the resolver, unlike the
     * methods that require recordId >= 0.
     */
    public static int updateTransferId(ContentResolver cr, long recordId, long transferId) {
        if (recordId == -1 || cr == null) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
        ContentValues cv = new ContentValues(1);
        cv.put("transfer_id", transferId);
        return cr.update(uri, cv, null, null);
    }

    /**
     * Sets the status, and optionally the progress and size, on one record. Returns the updated
     * row count, or 0 on a negative id, a null resolver or a caught exception.
     */
    public static int updateTransferStatusAndProgress(ContentResolver cr, long recordId,
                                                      int transferStatus, long progress,
                                                      long fileSize) {
        int count = 0;
        if (recordId >= 0 && cr != null) {
            try {
                Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
                ContentValues cv = new ContentValues(3);
                cv.put("transfer_status", transferStatus);
                // Progress and size are written only when positive, so passing 0 keeps the stored
                // values. For example, status 1 with progress 0 and size 500 updates only
                // transfer_status and file_size.
                if (progress > 0) {
                    cv.put("transfer_progress", progress);
                }
                if (fileSize > 0) {
                    cv.put("file_size", fileSize);
                }
                // records with transfer status 7 or 3 are left untouched
                String where = "transfer_status not in(7,3)";
                // The status filter applies together with the record id in the URI, so a record
                // already in status 7 or 3 gives a count of 0 rather than an error.
                count = cr.update(uri, cv, where, null);
            } catch (Exception e) {
                logger.error("updateTransferStatusAndProgress() e = " + e);
            }

            // The debug log runs even when the update threw, and then reports a count of 0.
            logger.debug("updateTransferStatusAndProgress() recordId:" + recordId
                    + ",transferStatus:" + transferStatus + ",count:" + count);
        }
        return count;
    }

    /**
     * Inserts one transfer row built from the arguments and returns the provider's URI for it, or
     * null if the resolver is null. Several arguments pass through entry slots with different
     * names before toContentValues maps them back to columns.
     */
    public static Uri addFileTransferEntry(ContentResolver cr, long msgId, long threadId,
                                           int direction, String fileName,
                                           String compressPath, String imageType, long fileSize,
                                           String thumbPath, int fileDuration, long transferId,
                                           int transferStatus, String peerName, String peerUrl,
                                           String globalMessageId, String globalTransferId,
                                           String globalDate, int chatType, String downloadUrl,
                                           long validityPeriod, int transferType,
                                           String contributionId,
                                           String replyToContributionId, String replyTo,
                                           String fileHashcode, boolean needDisplay,
                                           String fileId, int serviceKind) {
        if (cr == null) {
            return null;
        }
        // For chat type 1 with a positive msgId, any existing rows with the same msg_id and
        // chat_type are deleted first, so re-adding a message replaces its row instead of adding a
        // second one. Group chat types and msgId 0 skip this step.
        if (msgId > 0 && chatType == 1) {
            int count = cr.delete(fileTransferUri,
                    "msg_id = ? And chat_type = ?",
                    new String[]{"" + msgId, "" + chatType});
            logger.debug("addFileTransferEntry() delete first when add , msgId: " + msgId +
                    ",count:" + count + ",threadId:" + threadId + ",chattype:" + chatType);
        }
        FileTransferEntry entry = new FileTransferEntry();
        entry.setRecipient(peerUrl);
        entry.setMessageId(msgId);
        entry.setThreadId(threadId);
        entry.setDirection(direction);
        entry.setFileName(fileName);
        // Each setter here is paired with the getter that toContentValues reads. For example,
        // compressPath set through setMimeType returns as compress_path, and chatType set through
        // setTransferStatus returns as chat_type.
        entry.setMimeType(compressPath);
        entry.setPreviewPath(imageType);
        entry.setFileSize(fileSize);
        entry.setThumbnailPath(thumbPath);
        entry.setErrorCode(fileDuration);
        entry.setTransferId(transferId);
        entry.setState(transferStatus);
        entry.setSender(peerName);
        entry.setRemotePath(globalMessageId);
        entry.setDescription(globalDate);
        entry.setLocalPath(globalTransferId);
        entry.setTransferStatus(chatType);
        entry.setDownloadUrl(downloadUrl);
        entry.setValidity(validityPeriod);
        entry.setTransferTypeCode(transferType);
        entry.setCaption(contributionId);
        entry.setRemark(replyToContributionId);
        entry.setSourcePath(replyTo);
        entry.setDestinationPath(fileHashcode);
        entry.setPaused(needDisplay);
        entry.setTempPath(fileId);
        entry.setRetryCount(serviceKind);

        // Everything passes through toContentValues, so the null and empty-skipping rules there
        // also decide which columns this insert leaves out.
        ContentValues values = toContentValues(entry);
        Uri uri = cr.insert(fileTransferUri, values);
        logger.debug("addFileTransferEntry() msgid:" + msgId + ", threadId:" + threadId + ", transferId:" + transferId
                + ", file:"
                + fileName
                + ", uri:"
                + uri
                + ", contributionId:"
                + contributionId
                + ", replyToContId:"
                + replyToContributionId
                + ", replyTo:"
                + replyTo
                + " fileHash:" + fileHashcode + " serviceKind:" + serviceKind + " duration:" + fileDuration);
        return uri;
    }

    /**
     * Converts an entry into a full insert row and returns null for a null entry. msg_id and
     * thread_id are stored as decimal strings, not numbers.
     */
    public static ContentValues toContentValues(FileTransferEntry entry) {
        if (entry == null) {
            return null;
        }
        ContentValues cv = new ContentValues();

        // The recipient passes through ImMessageStore.normalizeAddress before it is stored as
        // peer_uri.
        String normalizedAddr = ImMessageStore.normalizeAddress(entry.getRecipient());

        cv.put("msg_id", String.valueOf(entry.getMessageId()));
        cv.put("thread_id", String.valueOf(entry.getThreadId()));
        cv.put("type", entry.getDirection());

        cv.put("file_name", entry.getFileName());
        // Optional string columns are added only when the value is non-null, so no explicit null
        // is written for them. file_id and file_path use TextUtils.isEmpty, which also skips empty
        // strings.
        if (entry.getMimeType() != null) {
            cv.put("compress_path", entry.getMimeType());
        }
        if (entry.getDestinationPath() != null) {
            cv.put("file_hash", entry.getDestinationPath());
        }
        if (!TextUtils.isEmpty(entry.getTempPath())) {
            cv.put("file_id", entry.getTempPath());
        }
        cv.put("file_type", entry.getPreviewPath());
        cv.put("file_size", entry.getFileSize());
        cv.put("file_duration", entry.getErrorCode());
        cv.put("transfer_id", entry.getTransferId());
        cv.put("transfer_status", entry.getState());
        cv.put("peer_name", entry.getSender());
        cv.put("peer_uri", normalizedAddr);

        cv.put("chat_type", entry.getTransferStatus());
        if (!TextUtils.isEmpty(entry.getThumbnailPath())) {
            cv.put("file_path", entry.getThumbnailPath());
        }
        if (entry.getRemotePath() != null) {
            cv.put("global_msg_id", entry.getRemotePath());
        }
        if (entry.getDescription() != null) {
            cv.put("global_date", entry.getDescription());
        }
        if (entry.getLocalPath() != null) {
            cv.put("global_trans_id", entry.getLocalPath());
        }
        if (entry.getDownloadUrl() != null) {
            cv.put("file_download_url", entry.getDownloadUrl());
        }
        if (entry.getCaption() != null) {
            cv.put("contribution_id", entry.getCaption());
        }
        if (entry.getRemark() != null) {
            cv.put("reply_to_contribution_id", entry.getRemark());
        }
        if (entry.getSourcePath() != null) {
            cv.put("reply_to", entry.getSourcePath());
        }
        cv.put("file_validity", entry.getValidity());
        cv.put("transfer_type", entry.getTransferType());
        // The boolean from isPaused is stored as the integer 1 or 0. fillEntryFromCursor reads it
        // back by testing for exactly 1.
        if (entry.isPaused()) {
            cv.put("need_display", 1);
        } else {
            cv.put("need_display", 0);
        }
        cv.put("service_kind", entry.getRetryCount());

        return cv;

    }


    /**
     * Deletes every transfer row of one conversation for the given chat type and returns the
     * number of rows removed.
     */
    public static int deleteByThreadId(ContentResolver cr, long threadId, int chatType) {
        if (cr == null) {
            return 0;
        }

        String where = "thread_id" + "=?" + " and " +
                "chat_type" + "=?";

        return cr.delete(fileTransferUri, where,
                new String[]{String.valueOf(threadId), String.valueOf(chatType)});
    }

    /**
     * Removes the rows for one message within a chat type. The same msg_id under a different
     * chat_type is kept.
     */
    public static int deleteByMsgId(ContentResolver cr, long msgId, int chatType) {
        if (cr == null) {
            return 0;
        }

        String where = "msg_id" + "=?";
        where = where + " and " + "chat_type" + "=?";

        return cr.delete(fileTransferUri, where,
                new String[]{String.valueOf(msgId), String.valueOf(chatType)});
    }

    /**
     * Deletes by _id through a selection on the table URI instead of a record URI. Returns 0 when
     * nothing matches.
     */
    public static int deleteByRecordId(ContentResolver cr, long recordId) {
        if (cr == null) {
            return 0;
        }

        return cr.delete(
                fileTransferUri, BaseColumns._ID + "=?", new String[]
                        {String.valueOf(recordId)});
    }

    /**
     * The peerUri is matched exactly as passed, so it must match the stored peer_uri, which
     * toContentValues normalized on insert.
     */
    public static int deleteByPeerUri(ContentResolver cr, String peerUri, int chatType) {
        if (cr == null) {
            return 0;
        }

        String where =
                "peer_uri"
                        + "=?" + " and "
                        + "chat_type" + "=?";

        return cr.delete(fileTransferUri, where, new String[]{peerUri, String.valueOf(chatType)});
    }


    /**
     * Copies the cursor's current row into dst. The caller must already have moved the cursor onto
     * a row. getColumnIndexOrThrow throws IllegalArgumentException if any read column is missing
     * from the projection, so the cursor should come from a projectionAll query. Columns such as
     * global_msg_id, global_date, contribution_id, reply_to, reply_to_contribution_id and file_id
     * are not read back.
     */
    public static void fillEntryFromCursor(Context context, FileTransferEntry dst, Cursor src) {
        if (dst == null || src == null) {
            return;
        }
        dst.setRecordId(src.getLong(src.getColumnIndexOrThrow(BaseColumns._ID)));
        dst.setMessageId(
                src.getLong(src.getColumnIndexOrThrow("msg_id")));
        dst.setThreadId(src.getLong(
                src.getColumnIndexOrThrow("thread_id")));
        dst.setDirection(src.getInt(src.getColumnIndexOrThrow("type")));


        dst.setFileName(
                src.getString(src.getColumnIndexOrThrow("file_name")));
        dst.setMimeType(src.getString(
                src.getColumnIndexOrThrow("compress_path")));
        dst.setFileSize(
                src.getLong(src.getColumnIndexOrThrow("file_size")));
        dst.setPreviewPath(
                src.getString(src.getColumnIndexOrThrow("file_type")));
        dst.setThumbnailPath(
                src.getString(src.getColumnIndexOrThrow("file_path")));
        dst.setErrorCode(src.getInt(
                src.getColumnIndexOrThrow("file_duration")));
        dst.setTransferId(
                src.getLong(src.getColumnIndexOrThrow("transfer_id")));
        dst.setLocalPath(
                src.getString(src.getColumnIndexOrThrow("global_trans_id")));
        dst.setState(src.getInt(
                src.getColumnIndexOrThrow("transfer_status")));
        dst.setProgress(src.getLong(
                src.getColumnIndexOrThrow("transfer_progress")));
        dst.setSender(
                src.getString(
                        src.getColumnIndexOrThrow("peer_name")));
        dst.setRecipient(
                src.getString(
                        src.getColumnIndexOrThrow("peer_uri")));
        dst.setTransferStatus(
                src.getInt(
                        src.getColumnIndexOrThrow("chat_type")));
        dst.setDownloadUrl(
                src.getString(
                        src.getColumnIndexOrThrow("file_download_url")));

        dst.setValidity(
                src.getLong(
                        src.getColumnIndexOrThrow("file_validity")));
        dst.setTransferTypeCode(
                src.getInt(
                        src.getColumnIndexOrThrow("transfer_type")));

        dst.setDestinationPath(
                src.getString(
                        src.getColumnIndexOrThrow("file_hash")));

        // Any stored value other than 1, including 0, leaves the entry unpaused.
        if (1 == src.getInt(src.getColumnIndexOrThrow("need_display"))) {
            dst.setPaused(true);
        } else {
            dst.setPaused(false);
        }
        dst.setRetryCount(
                src.getInt(
                        src.getColumnIndexOrThrow("service_kind")));

    }

    /**
     * Collects two entries per row of the conversation, compress_path followed by file_name,
     * either of which may be null. Three rows yield a list of six. cr must be non-null because
     * queryByThreadId does not check it, and that call sits outside the try block.
     */
    public static ArrayList<String> getAllFilePathsInConversation(ContentResolver cr, long threadId, int chatType) {
        Cursor cursor = FileTransferDao.queryByThreadId(cr, threadId, chatType);
        ArrayList<String> filePaths = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String comprPath = cursor.getString(
                                cursor.getColumnIndex(
                                        "compress_path"));
                        String filePath = cursor.getString(
                                cursor.getColumnIndex("file_name"));
                        int recordId =
                                cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        int msgId = cursor.getInt(cursor.getColumnIndex("msg_id"));
                        logger.debug("getAllFilePathInConversation recordId = " + recordId + " msgId = " + msgId +
                                " comprPath = " + comprPath + " filePath = " + filePath);
                        filePaths.add(comprPath);
                        filePaths.add(filePath);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any exception stops the loop but keeps the entries gathered so far. The finally
                // block always closes the cursor.
                logger.error("getCompressFilePathByMessageIdFromExtDB", e);
            } finally {
                cursor.close();
            }
        }
        return filePaths;
    }


    /**
     * Builds update values for only the requested column names, in the order given. Returns null
     * when entry or columns is null, and an empty map for an empty array. Unrecognized names are
     * ignored, and columns must not contain null elements, since each is used as the receiver of
     * equals.
     */
    public static ContentValues buildUpdateValues(FileTransferEntry entry, String[] columns) {
        if (entry == null || columns == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        for (String column : columns) {
            if (column.equals(BaseColumns._ID)) {
                cv.put(column, entry.getRecordId());
            } else if (column.equals("msg_id")) {
                cv.put(column, entry.getMessageId());
            } else if (column.equals("thread_id")) {
                cv.put(column, entry.getThreadId());
            } else if (column.equals("type")) {
                cv.put(column, entry.getDirection());
            } else if (column.equals("chat_type")) {
                cv.put(column, entry.getTransferStatus());
            } else if (column.equals("file_name")) {
                cv.put(column, entry.getFileName());
            } else if (column.equals("file_size")) {
                cv.put(column, entry.getFileSize());
            } else if (column.equals("file_type")) {
                cv.put(column, entry.getPreviewPath());
            } else if (column.equals("file_path")) {
                cv.put(column, entry.getThumbnailPath());
            } else if (column.equals("compress_path")) {
                // For the nullable string columns a null value is skipped rather than written, so
                // asking for compress_path, global_trans_id, global_msg_id, global_date or
                // file_download_url cannot clear the stored value.
                if (entry.getMimeType() != null) {
                    cv.put(column, entry.getMimeType());
                }
            } else if (column.equals("file_duration")) {
                cv.put(column, entry.getErrorCode());
            } else if (column.equals("transfer_id")) {
                cv.put(column, entry.getTransferId());
            } else if (column.equals("global_trans_id")) {
                if (entry.getLocalPath() != null) {
                    cv.put(column, entry.getLocalPath());
                }
            } else if (column.equals("global_msg_id")) {
                if (entry.getRemotePath() != null) {
                    cv.put(column, entry.getRemotePath());
                }
            } else if (column.equals("global_date")) {
                if (entry.getDescription() != null) {
                    cv.put(column, entry.getDescription());
                }
            } else if (column.equals("transfer_status")) {
                cv.put(column, entry.getState());
            } else if (column.equals("transfer_progress")) {
                cv.put(column, entry.getProgress());
            } else if (column.equals("peer_name")) {
                cv.put(column, entry.getSender());
            } else if (column.equals("peer_uri")) {
                cv.put(column, entry.getRecipient());
            } else if (column.equals("file_download_url")) {
                if (entry.getDownloadUrl() != null) {
                    cv.put(column, entry.getDownloadUrl());
                }
            } else if (column.equals("file_validity")) {
                cv.put(column, entry.getValidity());
            } else if (column.equals("transfer_type")) {
                cv.put(column, entry.getTransferType());
            }
        }
        return cv;
    }

    /**
     * Reads branded_url from the first matching row with chat type 1. Returns "" when no row
     * matches.
     */
    public static String getFileUploadUrlByMsgId(ContentResolver cr, long msgId) {
        Cursor cursor = null;
        String fileBrandedUrl = "";
        try {
            cursor = queryByMsgId(cr, msgId, 1);
            if (cursor != null && cursor.moveToFirst()) {
                fileBrandedUrl =
                        cursor.getString(cursor.getColumnIndex("branded_url"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug(
                "getFileUpLoadUrlByMsgId msgId = " + msgId + " fileBrandedUrl = " + fileBrandedUrl);
        return fileBrandedUrl;
    }

    /**
     * Returns a new entry filled from the first row matching msgId and chatType. Returns null when
     * context is null, when nothing matches, or when the query or the fill throws.
     */
    public static FileTransferEntry getFileTransferInfoByMsgId(Context context, long msgId,
                                                               int chatType) {
        FileTransferEntry entry = null;
        if (context == null) {
            return entry;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = queryByMsgId(cr, msgId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry(context);
                fillEntryFromCursor(context, entry, cursor);
            }
        } catch (Exception e) {
            logger.error("getFileTransferInfoByRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Looks up by global_trans_id and chat type. It follows the same first-row, null-on-miss and
     * null-on-exception rules as getFileTransferInfoByMsgId.
     */
    public static FileTransferEntry getFileTransferInfoByGlobalTransId(Context context,
                                                                       String globalTransId,
                                                                       int chatType) {
        FileTransferEntry entry = null;
        if (context == null) {
            return entry;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = queryByGlobalTransIdAndChatType(cr, globalTransId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry(context);
                fillEntryFromCursor(context, entry, cursor);
            }
        } catch (Exception e) {
            logger.error("getFileTransferInfoByRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Returns the transfer_status of the first matching row. The value 7 is the fallback for a
     * null resolver, no match or a read exception, so callers cannot tell those cases apart from a
     * stored 7.
     */
    public static int getFileTransferStatusByGlobalTransId(ContentResolver cr, String globalTransId,
                                                           boolean isGroup) {
        if (cr == null) {
            logger.error("getFileTransferStatusByGlobalTransId() resolver is null");
            return 7;
        }
        // isGroup selects chat type 2, otherwise 1.
        int chatType = isGroup ? 2 : 1;

        String where = "global_trans_id" + "=?"
                + " and " + "chat_type" + "=?";

        Cursor cursor = cr.query(fileTransferUri, new String[]{"transfer_status"},
                where, new String[]{globalTransId, String.valueOf(chatType)}, null);
        int status = 7;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(0);
                }
            } catch (Exception e) {
                logger.error("getFileTransferStatusByGlobalTransId() Exception: ", e);
            } finally {
                cursor.close();
            }
        }
        return status;
    }


    /**
     * No null check: a null resolver throws NullPointerException here instead of returning null.
     */
    public static Cursor queryByThreadId(ContentResolver cr, long threadId, int chatType) {
        String where =
                "thread_id" + "=?" + " and "
                        + "chat_type" + "=?";

        return cr.query(
                fileTransferUri, projectionAll, where,
                new String[]{String.valueOf(threadId), String.valueOf(chatType)}, null);
    }

    public static Cursor queryByGlobalMsgId(ContentResolver cr, String globalMsgId, int chatType) {
        if (cr == null) {
            return null;
        }

        String where = "global_msg_id" + "=?";
        where = where + " and " + "chat_type" + "=?";
        return cr.query(fileTransferUri, projectionAll, where,
                new String[]{globalMsgId, String.valueOf(chatType)}, null);
    }

    /**
     * Matches global_trans_id across all chat types. Use queryByGlobalTransIdAndChatType to
     * restrict the match to one chat type.
     */
    public static Cursor queryByGlobalTransId(ContentResolver cr, String globalTransId) {
        if (cr == null) {
            return null;
        }
        String where = "global_trans_id" + "=?";
        return cr.query(fileTransferUri, projectionAll, where,
                new String[]{globalTransId}, null);
    }

    /**
     * Like queryByThreadId, this does not guard against a null resolver.
     */
    public static Cursor queryByGlobalTransIdAndChatType(ContentResolver cr,
                                                         String globalTransId, int chatType) {
        String where =
                "global_trans_id"
                        + "=?" + " and " + "chat_type" + "=?";
        return cr.query(
                fileTransferUri, projectionAll,
                where, new String[]{globalTransId, String.valueOf(chatType)}, null);
    }

    public static Cursor queryByMsgId(ContentResolver cr, long msgId, int chatType) {
        if (cr == null) {
            return null;
        }

        String where = "msg_id" + "=?";
        where = where + " and " + "chat_type" + "=?";

        return cr.query(fileTransferUri, projectionAll, where,
                new String[]{String.valueOf(msgId), String.valueOf(chatType)}, null);
    }

    /**
     * Same selection as queryByMsgId, but takes the id as a string and binds it unchanged.
     */
    public static Cursor queryByMsgIdString(ContentResolver cr, String msgId, int chatType) {
        if (cr == null) {
            return null;
        }

        String where = "msg_id" + "=?";
        where = where + " and " + "chat_type" + "=?";

        return cr.query(fileTransferUri, projectionAll, where, new String[]{msgId,
                String.valueOf(chatType)}, null);
    }

    public static Cursor queryByPeerUri(ContentResolver cr, String peerUri, int chatType) {
        if (cr == null) {
            return null;
        }

        String where = "peer_uri" + "=?";
        where = where + " and " + "chat_type" + "=?";

        return cr.query(
                fileTransferUri, projectionAll, where, new String[]{peerUri, String.valueOf(chatType)}, null);
    }

    /**
     * Queries the single record URI, and only the value -1 is rejected as an id. The caller owns
     * and must close the returned cursor.
     */
    public static Cursor queryByRecordId(ContentResolver cr, long recordId) {
        if (recordId == -1 || cr == null) {
            return null;
        }

        return cr.query(
                Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId)),
                projectionAll, null, null, null);
    }

    /**
     * Sorted by _id descending, so the first row is the most recently inserted record for that
     * transfer id.
     */
    public static Cursor queryByTransferId(ContentResolver cr, long transferId) {
        if (cr == null) {
            return null;
        }

        return cr.query(
                fileTransferUri,
                projectionAll,
                "transfer_id" + "=?",
                new String[]{String.valueOf(transferId)},
                BaseColumns._ID + " DESC");
    }


    /**
     * Sets branded_url on one record. A negative id, a null resolver or a thrown exception all
     * give a count of 0.
     */
    public static int updateBrandedUrl(ContentResolver cr, long recordId, String BrandedUrl) {
        int count = 0;
        if (recordId >= 0 && cr != null) {
            try {
                Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
                ContentValues cv = new ContentValues(1);
                cv.put("branded_url", BrandedUrl);
                count = cr.update(uri, cv, null, null);
            } catch (Exception e) {
                logger.error("updateFileBrandedUrl() e = " + e);
            }
        }
        return count;
    }

    /**
     * Sets file_download_url on one record. It follows the same guards and exception handling as
     * updateBrandedUrl and returns the updated row count.
     */
    public static int updateFileDownloadUrl(ContentResolver cr, long recordId, String downloadurl) {
        int count = 0;
        if (recordId >= 0 && cr != null) {
            try {
                Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
                ContentValues cv = new ContentValues(1);
                cv.put("file_download_url", downloadurl);
                count = cr.update(uri, cv, null, null);
            } catch (Exception e) {
                logger.error("updateTransferStatus() e = " + e);
            }
        }
        return count;
    }

    /**
     * Sets msg_id and, only when fileContent is non-empty, file_path on one record. The log masks
     * fileContent.
     */
    public static int updateMsgIdAndFileContent(ContentResolver cr, long recordId,
                                                long msgId, String fileContent, int chatType) {
        if (cr == null) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
        ContentValues cv = new ContentValues(1);
        cv.put("msg_id", msgId);
        if (!TextUtils.isEmpty(fileContent)) {
            cv.put("file_path", fileContent);
        }
        int count = cr.update(uri, cv, null, null);
        logger.debug("updateFileMsgIdAndFileContent() update, recordId:" + recordId
                + ", msgId:" + msgId + ", count:" + count + ",fileContent:******");
        return count;
    }

    /**
     * Differs from updateFileName in that it rejects negative ids and catches exceptions from the
     * resolver, returning 0 instead of throwing.
     */
    public static int updateFileNameSafely(ContentResolver cr, long recordId, String filename) {
        int count = 0;
        if (recordId >= 0 && cr != null) {
            try {
                Uri uri = Uri.withAppendedPath(fileTransferUri, String.valueOf(recordId));
                ContentValues cv = new ContentValues(1);
                cv.put("file_name", filename);
                count = cr.update(uri, cv, null, null);
            } catch (Exception e) {
                logger.error("updateFileName() e = " + e);
            }
        }
        return count;
    }

}
