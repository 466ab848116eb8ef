package app.filetrans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.hihonor.rcs.service.RcsService;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.CommonUtils;
import app.common.RcsFeatureEnabler;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.common.SafeParser;
import callback.FileTransferHandler;
import filetype.BlackWhiteList;
import msgid.GroupOperateCodes;
import app.im.MessageUris;
import transfer.FileTransferArgs;

/**
 * RCS数据操作帮助类
 */
public class RcsSyncHelper
{
    /**
     * Tag passed as the first argument to every RcsLog call here, and to SafeParser in
     * readRcsGroupMessage.
     */
    public static final String LOG_TAG = "b";

    /**
     * Switch read only by readRcsGroupValues. While it is false, which is the default for a static
     * boolean, the subject column is dropped from copied group rows, so setGroupSavedToContactFlag
     * writes a row back without touching its subject. Nothing in this class sets it.
     */
    public static boolean includeSubject;

    /**
     * 失败消息未读状态置为0，并通知应用消息发送失败
     */
    public static void handleMsgSendFailure(Context context, Bundle syncData) {
        // The context is checked here because markMessagesUnread, called next, uses it without a
        // check of its own.
        if (syncData == null || context == null) {
            RcsLog.logError(LOG_TAG, "RCS<==>RCS processWhenMsgFail msgData or context is null.");
            return;
        }
        // The table code decides which tables the two updates touch and the chat_type of the
        // broadcast; sdk_msg_id picks the failed row.
        int table = SafeInterfaceUtils.getBundleInt(syncData, "table");
        long sdkMsgId = SafeInterfaceUtils.getBundleLong(syncData, "sdk_msg_id");

        // 更新消息未读状态
        RcsSyncHelper.markMessagesUnread(context, table, sdkMsgId);

        // 更新消息错误码字段
        RcsSyncHelper.updateFailedMsgErrorCode(context, table, sdkMsgId);

        long chatType;

        if (table == 101 || table == 102) {
            chatType = 1L;
        } else {
            chatType = -1L;
        }

        // Only receivers holding the org.gsma.joyn.RCS_USE_CHAT permission get this broadcast. It
        // carries the chat type and the SDK message id so receivers can find the failed message.
        Intent intent = new Intent("im_send_failed");
        intent.putExtra("chat_type", chatType);
        intent.putExtra("sdk_msg_id", sdkMsgId);
        context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * RCS修改群组保存到通信录状态
     */
    public static void setGroupSavedToContactFlag(Context context, String groupName, int flag) {
        // Only the first row whose name equals groupName is changed. No match, a null cursor or an
        // empty result returns quietly.
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(LOG_TAG, "setGroupOwnerCreateFlag context is null");
            return;
        }
        Uri uri = Uri.parse("content://rcsim/rcs_groups");
        try (Cursor cursor = context.getContentResolver().query(uri,
                null,
                "name = ?",
                new String[] {groupName}, null)) {
            if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            // The whole row is read into values and written back through the row-id URI, so the
            // update carries every copied column plus the new flag. subject is included only when
            // includeSubject is set.
            ContentValues values = RcsSyncHelper.readRcsGroupValues(cursor);
            long rcsGroupsId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            Uri uriExist = Uri.parse("content://rcsim/rcs_groups")
                    .buildUpon().appendPath(Long.toString(rcsGroupsId)).build();
            values.put("is_saved_to_contact", flag);
            resolver.update(uriExist, values, null, null);
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "setGroupOwnerCreateFlag error");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "setGroupOwnerCreateFlag: error");
        }
    }

    /**
     * 更新错误码字段为失败
     */
    public static void updateFailedMsgErrorCode(Context context, int table, long sdkMsgId) {
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(LOG_TAG, " updateFailedMsgErrorCode context or resolver is null");
            return;
        }

        Uri oneToOneMessageUri = Uri.parse("content://rcsim/chat");

        // error_code 1002 marks the row as failed. The where clause touches only rows still at
        // error_code 0 whose type is not 1, so rows that already carry an error code keep it.
        ContentValues values = new ContentValues(1);
        values.put("error_code", 1002);

        // Group tables are left alone here, so a failed group message only gets its read flag
        // reset.
        if (table == 101 || table == 102) {
            context.getContentResolver().update(oneToOneMessageUri, values,
                    " sdk_sms_id = ? and type <> ? and error_code = ?",
                    new String[] { String.valueOf(sdkMsgId),
                            String.valueOf(1),
                            String.valueOf(0)});
        }
    }

    /**
     * 消息未读状态置为0
     * @param context 上下文
     * @param table 表类型
     * @param sdkMsgId 消息ID
     */
    public static void markMessagesUnread(Context context, int table, long sdkMsgId) {
        // Sets read to 0 on the rows matching the SDK id. context must be non-null because it is
        // used without a check; handleMsgSendFailure makes sure of that.
        ContentValues values = new ContentValues(1);
        values.put("read", 0);

        // Any code other than 101 and 102 goes to the group message table, keyed by
        // sdk_rcs_group_message_id and skipping rows of type 101. Chat rows are keyed by
        // sdk_sms_id and skip type 1.
        if (table != 101 && table != 102) {
            context.getContentResolver().update(Uri.parse("content://rcsim/rcs_group_message"), values,
                    " sdk_rcs_group_message_id = ? and type <> ?",
                    new String[] { String.valueOf(sdkMsgId), String.valueOf(101) });
        } else {
            context.getContentResolver().update(Uri.parse("content://rcsim/chat"), values,
                    " sdk_sms_id = ? and type <> ?",
                    new String[] { String.valueOf(sdkMsgId), String.valueOf(1) });
        }
    }

    /**
     * RCS同步后文件数据的更新
     * @param syncData 同步消息数据
     * @param context 上下文
     */
    public static boolean processFileTransfer(Bundle syncData, Context context) {
        // Returns false only for a null bundle or a missing chat_type. Tables outside the file set
        // return true with no work done.
        if (syncData == null) {
            return false;
        }
        int table = SafeInterfaceUtils.getBundleInt(syncData, "table");
        // Only table codes 102, 103, 106 and 107 are read for a file-transfer map under
        // insertFileMap.
        if (table == 102 || table == 103 || table == 106 || table == 107) {
            ContentValues fileMap = (ContentValues) syncData.getParcelable("insertFileMap");
            // chat_type is unboxed below, so an absent key and a null value are both rejected
            // before that point to avoid an unboxing failure.
            if (fileMap == null || !fileMap.containsKey("chat_type")
                    || fileMap.getAsInteger("chat_type") == null) {
                RcsLog.logError(LOG_TAG, "RCS<==>RCS updateFt() IfMsgConst.PARA_RECEIVED_GROUP_SINGER_TYPE is null");
                return false;
            }
            int chatType = fileMap.getAsInteger("chat_type");
            // A missing sdk_msg_id becomes 0, and insertFileNotify defaults to true, so
            // notification stays on unless the sender turns it off.
            long rcsSdkMsgId = SafeInterfaceUtils.getBundleLongOr(syncData, "sdk_msg_id", 0L);
            int operateType = SafeInterfaceUtils.getBundleInt(syncData, "operateType");
            boolean isNeedNotify = SafeInterfaceUtils.getBundleBoolean(syncData, "insertFileNotify", true);
            RcsLog.logInfoIfEnabled(LOG_TAG, "RCS<==>RCS processFtDatabase()"
                    + " isNeedNotify:" + isNeedNotify
                    + ",chatType:" + chatType + ",sdkMsgId:" + rcsSdkMsgId);
            FileTransferArgs fileTransferArgs = new FileTransferArgs(rcsSdkMsgId, chatType, operateType);
            // FileTransferHandler does the database write; this method only unpacks the bundle
            // into FileTransferArgs.
            FileTransferHandler.processFtDatabaseWithNotify(context, fileMap, fileTransferArgs, isNeedNotify);
        }
        return true;
    }

    /**
     * 消息文件类型分类方法
     */
    public static ContentValues addFileType(Context context, ContentValues values,
                                            boolean isFileMessage) {
        // A null map is returned as it is, so no file_type key is added.
        if (values == null) {
            RcsLog.logError(LOG_TAG, "addFileType values is null.");
            return values;
        }
        int fileType;
        if (isFileMessage) {
            String body = values.getAsString("body");
            // A missing type becomes -1, and that value is passed on as the message type for
            // classification.
            Long typeValue = values.getAsLong("type");
            long type;
            if (typeValue != null) {
                type = typeValue;
            } else {
                type = -1L;
            }

            // A body of exactly [File] holds no file name, so the name is fetched from the file
            // table by sdk_sms_id. Any other body is classified as the file name itself, with chat
            // kind 1.
            if ("[File]".equals(body)) {
                // 从文件传输表中取文件名，仅支持单聊类型
                fileType = getFtMsgFileType(context, values, type);
            } else {
                fileType = BlackWhiteList.getFileType(body, 1, type);
            }
        } else {
            // Non-file messages get 103 when service_center is rcs.video and 0 otherwise. Either
            // way, the result overwrites any file_type already present.
            fileType = "rcs.video".equals(values.getAsString("service_center")) ? 103 : 0;
        }
        values.put("file_type", fileType);
        return values;
    }

    /**
     * 群消息同步前处理文件类型
     */
    public static ContentValues addGroupFileType(Context context, ContentValues values, int operType) {
        if (context == null || values == null) {
            RcsLog.logError(LOG_TAG, "addGroupFileType context or values is null.");
            return values;
        }
        // fileType stays 0 when the message is not a file or no file row is found, and that 0 is
        // then written.
        int fileType = 0;
        // A missing file_mode counts as a file message, because Integer.valueOf(0).equals(null) is
        // false. Only an explicit 0, or a service_kind of 6, skips the lookup.
        boolean isFileMsg = !Integer.valueOf(0).equals(values.getAsInteger("file_mode"))
                && !"6".equals(values.getAsString("service_kind"));
        if (isFileMsg && context.getContentResolver() != null) {
            // The file row is matched by the group message's SDK id with chat_type 2 or 3, and
            // only the first row's file_name is used.
            try (Cursor fileCursor = context.getContentResolver().query(MessageUris.FileUris.file,
                    new String[]{"file_name"},
                    "msg_id=? AND (chat_type=? OR chat_type=?)",
                    new String[]{String.valueOf(values.getAsLong("sdk_rcs_group_message_id")),
                            String.valueOf(2L),
                            String.valueOf(3L)
                    }, null)) {
                if (fileCursor != null && fileCursor.moveToFirst()) {
                    String fileName = "";
                    try {
                        fileName = fileCursor.getString(fileCursor.getColumnIndexOrThrow("file_name"));
                    } catch(IllegalArgumentException exception) {
                        RcsLog.logError(LOG_TAG, "addGroupFileType get index error");
                    }
                    String fileProviderDirPrefix = RcsService.getDefaultFileStorgeLocation();
                    Long msgType = values.getAsLong("type");
                    // A bare name becomes a full path only when it lacks the SDK storage prefix,
                    // the group type maps to table 101 and operType is 1. For example, a.jpg
                    // becomes the storage location followed by /receivedFile/a.jpg.
                    if (!fileName.contains(fileProviderDirPrefix) && msgType != null
                            && BlackWhiteList.getTableType(2, msgType.longValue()) == 101
                            && operType == 1) {
                        fileName = fileProviderDirPrefix + "/receivedFile/" + fileName;
                    }
                    // When classified, the file name, prefixed or not, also replaces body, so
                    // later steps such as isLocationBody see the path instead of the original
                    // body.
                    if (msgType != null && !TextUtils.isEmpty(fileName)) {
                        fileType = BlackWhiteList.getFileType(fileName, 2, msgType);
                        values.put("body", fileName);
                    }
                }
            } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
                // On a query error the map is returned before file_type is written, unlike the
                // no-match case, which writes 0.
                RcsLog.logInfoIfEnabled(LOG_TAG, "addGroupFileType has error");
                return values;
            } catch (Exception e) {
                RcsLog.logError(LOG_TAG, "addGroupFileType: error");
                return values;
            }
        }
        values.put("file_type", fileType);
        return values;
    }

    /**
     * Returns true only when body parses as a JSON object with both a longitude and a latitude
     * key. getString throws for a missing key, which lands in the catch and leaves the result
     * false. For example, {"longitude":"1","latitude":"2"} gives true, plain text gives false, and
     * a null or empty body skips parsing. stripSyncFields uses this to drop location bodies.
     */
    public static boolean isLocationBody(String body) {
        boolean isRemoveLocationBody = false;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject obj = new JSONObject(body);
                String longitude = obj.getString("longitude");
                String latitude = obj.getString("latitude");
                if (longitude != null && latitude != null) {
                    isRemoveLocationBody = true;
                }
            } catch (JSONException e) {
                RcsLog.logInfoIfEnabled(LOG_TAG, "preDataMsgSyncWhenUpdate body is not json object");
            }
            RcsLog.logInfoIfEnabled(LOG_TAG, "preDataMsgSyncWhenUpdate isRemoveLocationBody is " + isRemoveLocationBody);
        }
        return isRemoveLocationBody;
    }

    public static Uri getChatUri(int operType, long sdkMsgId, long localMsgId) {
        Uri result = Uri.parse("content://rcsim/chat");
        if (operType == 2) {
            if (localMsgId != 0L) {
                result = Uri.parse("content://rcsim/chat")
                        .buildUpon().appendPath(String.valueOf(localMsgId)).build();
            } else if (sdkMsgId != 0L) {
                result = Uri.parse("content://rcsim/update_chat_as_sdk_id").buildUpon()
                        .appendPath(Long.toString(sdkMsgId)).build();
            }
        }
        return result;
    }

    /**
     * Finds the file record whose msg_id equals the row's sdk_sms_id and whose chat_type is 1,
     * then classifies its file_name with chat kind 1. Returns 0 for null inputs, no row, an empty
     * name or any query error.
     */
    public static int getFtMsgFileType(Context context, ContentValues values, long msgType) {
        int fileType = 0;
        if (context == null || context.getContentResolver() == null || values == null) {
            RcsLog.logError(LOG_TAG, "getFtMsgTypePrefixFileType context or resolver or values is null.");
            return fileType;
        }
        try (Cursor fileCursor = context.getContentResolver().query(MessageUris.FileUris.file,
                new String[] { "file_name" },
                "msg_id = ? AND chat_type = ?",
                new String[] { String.valueOf(values.getAsLong("sdk_sms_id")),
                        String.valueOf(1L) }, null)) {
            if (fileCursor != null && fileCursor.moveToFirst()) {
                String fileName = fileCursor.getString(fileCursor.getColumnIndexOrThrow("file_name"));
                if (!TextUtils.isEmpty(fileName)) {
                    fileType = BlackWhiteList.getFileType(fileName, 1, msgType);
                }
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "RCS<==>RCS addFileType() error");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "getFtMsgTypePrefixFileType: error");
        }
        return fileType;
    }

    /**
     * Turns a thread id into the name column of the group conversation table, or an empty string
     * when nothing matches.
     */
    public static String getGroupName(Context context, String threadId) {
        return getGroupNameByThreadId(
                context, threadId, MessageUris.GroupUris.groupConversation);
    }

    /**
     * Returns the name column of the first row at queryUri whose thread_id equals threadId.
     * Returns an empty string on a null context, no match or any error.
     */
    public static String getGroupNameByThreadId(
            Context context, String threadId, Uri queryUri) {
        String groupId = "";
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(LOG_TAG, "getGroupIdBySdkThreadId context is null");
            return groupId;
        }
        try (Cursor cursor = context.getContentResolver().query(queryUri,
                new String[] {"name"}, "thread_id = ?",
                new String[] {threadId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getString(0);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "getGroupIdBySdkThreadId has an exception.");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "getGroupIdByThreadIdUri: error");
        }
        return groupId;
    }

    /**
     * Maps the bundle's table code to the URI the sync writes to: 101-103 chat, 104 groups,
     * 105-106 group messages, 108 group members and 109 group exit. Any other code, including 107,
     * returns null, and so does a null bundle.
     */
    public static Uri getLocalUri2(Bundle syncData) {
        if (syncData == null) {
            RcsLog.logError(LOG_TAG, "getLocalUri bundle is null.");
            return null;
        }
        Uri result;
        int table = SafeInterfaceUtils.getBundleInt(syncData, "table");
        int operType = SafeInterfaceUtils.getBundleInt(syncData, "operateType");
        long sdkMsgId = SafeInterfaceUtils.getBundleLong(syncData, "sdk_msg_id");
        long localMsgId = SafeInterfaceUtils.getBundleLong(syncData, "local_msg_id");
        String isSyncRcsGroupsList = SafeInterfaceUtils.getBundleStringOr(
                syncData, "isSyncRcsGroupsList", "");
        // An absent or empty flag is passed on as the string false, so getGroupsUri never gets an
        // empty value for its query parameter.
        if (TextUtils.isEmpty(isSyncRcsGroupsList)) {
            isSyncRcsGroupsList = String.valueOf(false);
        }
        RcsLog.logError(LOG_TAG, "RCS<==>RCS getLocalUri(): sdkMsgId:" + sdkMsgId
                + ",localMsgId:" + localMsgId
                + ",syncGroupList =" + isSyncRcsGroupsList);
        switch (table) {
            case 101:
            case 102:
            case 103:
                result = RcsSyncHelper.getChatUri(operType, sdkMsgId, localMsgId);
                break;
            case 104:
                result = RcsSyncHelper.getGroupsUri(operType, sdkMsgId, isSyncRcsGroupsList);
                break;
            case 105:
            case 106:
                result = RcsSyncHelper.getGroupMessageUri(operType, sdkMsgId, localMsgId);
                break;
            case 108:
                result = getGroupMembersUri(operType, sdkMsgId);
                break;
            case 109:
                result = getGroupExitUri(syncData);
                break;
            default:
                return null;
        }
        // result is non-null here because each case above assigns a URI and the default case
        // returns early.
        RcsLog.logError(LOG_TAG, "RCS<==>RCS getLocalUri():" + result.toString());
        return result;
    }

    /**
     * Unless the stored status is already 101 or there is no map, the operate code for msgId is
     * fetched. A code other than 1 is stored decremented, so 3 writes operate_code 2. A code of 1
     * sets status 101 instead. Returns the fetched code, or -1 when the lookup is skipped.
     */
    public static int resolveOperateCode(Context context, ContentValues rcsSyncContent,
            int status, long msgId) {
        int operCode;
        if (status != 101 && rcsSyncContent != null) {
            operCode = GroupOperateCodes.queryOperateCode(context, String.valueOf(msgId));
            if (operCode != 1) {
                rcsSyncContent.put("operate_code", operCode - 1);
            } else {
                // 未操作过的消息，状态置为101
                rcsSyncContent.put("status", 101);
            }
        } else {
            operCode = -1;
        }
        return operCode;
    }

    /**
     * The group id from the bundle, or an empty string when it is missing, becomes the last path
     * segment of the exit URI.
     */
    public static Uri getGroupExitUri(Bundle syncData) {
        String rcsGroupId = SafeInterfaceUtils.getBundleStringOr(syncData, "rcsGroupId", "");
        return Uri.parse("content://rcsim/rcs_group_exit_by_group_id")
                .buildUpon().appendPath(rcsGroupId).build();
    }

    public static Uri getGroupsUri(int operType, long sdkMsgId, String isSyncRcsGroupsList) {
        Uri result = Uri.parse("content://rcsim/rcs_groups");
        if (operType == 2) {
            if (sdkMsgId == 0L) {
                return Uri.parse("content://rcsim/rcs_groups")
                        .buildUpon().appendQueryParameter(
                                "isSyncRcsGroupsList", isSyncRcsGroupsList).build();
            } else {
                return Uri.parse("content://rcsim/rcs_groups")
                        .buildUpon().appendPath(Long.toString(sdkMsgId)).appendQueryParameter(
                                "isSyncRcsGroupsList", isSyncRcsGroupsList).build();
            }
        }
        return result;
    }

    /**
     * Only operType 2 with a non-zero SDK id targets a single row; every other case gets the table
     * URI.
     */
    public static Uri getGroupMembersUri(int operType, long sdkMsgId) {
        if (operType == 2) {
            if (sdkMsgId == 0L) {
                return Uri.parse("content://rcsim/rcs_group_members");
            } else {
                return Uri.parse("content://rcsim/rcs_group_members")
                        .buildUpon().appendPath(Long.toString(sdkMsgId)).build();
            }
        }
        return Uri.parse("content://rcsim/rcs_group_members");
    }

    /**
     * Copies one SDK group message row into values keyed for the local group message table. Each
     * column read with getColumnIndexOrThrow must exist, or an IllegalArgumentException reaches
     * the caller.
     */
    public static ContentValues readRcsGroupMessage(Context context, Cursor cursor) {
        ContentValues values = new ContentValues(14);
        if (cursor == null) {
            RcsLog.logError(LOG_TAG, "getRcsGroupMessage cursor is null");
            return values;
        }
        values.put("sdk_rcs_group_message_id",
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        // The SDK thread id is not stored directly. It is turned into the group name through the
        // group conversation table, then into the local thread id through rcs_groups. A failed
        // lookup yields an empty string, which is parsed with 0 passed as the fallback.
        long sdkThreadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
        String groupId = getGroupName(context, String.valueOf(sdkThreadId));
        String threadIdString = getRcsGroupThreadId(context, groupId);
        long tpThreadId = SafeParser.safeParseLong(threadIdString, 0L,
                LOG_TAG, "getRcsGroupMessage");
        RcsLog.logInfoIfEnabled(LOG_TAG, "getRcsGroupMessage sdkThreadId = " + sdkThreadId
                + " tpThread = " + tpThreadId + " groupId = " + groupId);
        values.put("thread_id", tpThreadId);

        values.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        values.put("address", cursor.getString(cursor.getColumnIndexOrThrow("address")));
        values.put("date", cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        values.put("read", cursor.getInt(cursor.getColumnIndexOrThrow("read")));
        values.put("status", cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        values.put("file_mode", cursor.getInt(cursor.getColumnIndexOrThrow("file_mode")));
        values.put("global_date", cursor.getString(cursor.getColumnIndexOrThrow("global_date")));
        values.put("body", cursor.getString(cursor.getColumnIndexOrThrow("body")));
        values.put("global_id", cursor.getString(cursor.getColumnIndexOrThrow("global_id")));
        values.put("operate_code", cursor.getInt(cursor.getColumnIndexOrThrow("operate_code")));
        values.put("error_code", cursor.getInt(cursor.getColumnIndexOrThrow("error_code")));
        values.put("meta_data", cursor.getString(cursor.getColumnIndexOrThrow("meta_data")));
        // mention_list is read only when that feature is enabled, so cursors without the column
        // still work while the feature is off.
        if (RcsFeatureEnabler.getInstance().isMentionListSupported()) {
            values.put("mention_list", cursor.getString(cursor.getColumnIndexOrThrow("mention_list")));
        }
        return values;
    }

    /**
     * Uses the same choice as getChatUri for the group message table: a non-zero local id first,
     * then the SDK id through update_group_chat_as_sdk_id. Otherwise, or for other operTypes, the
     * table URI is returned.
     */
    public static Uri getGroupMessageUri(int operType, long sdkMsgId, long localMsgId) {
        Uri result = Uri.parse("content://rcsim/rcs_group_message");
        if (operType == 2) {
            if (localMsgId != 0L) {
                result = Uri.parse("content://rcsim/rcs_group_message")
                        .buildUpon().appendPath(String.valueOf(localMsgId)).build();
            } else if (sdkMsgId != 0L) {
                result = Uri.parse("content://rcsim/update_group_chat_as_sdk_id").buildUpon()
                        .appendPath(Long.toString(sdkMsgId)).build();
            }
        }
        return result;
    }

    /**
     * Copies an rcs_groups row into values; a null cursor gives an empty map. conversation_id is
     * read only when that feature is enabled, and every other listed column must exist or
     * getColumnIndexOrThrow throws.
     */
    public static ContentValues readRcsGroup(Cursor cursor) {
        ContentValues values = new ContentValues(14);
        if (cursor == null) {
            return values;
        }
        long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
        values.put("thread_id", threadId);
        values.put("sc_group_id", cursor.getLong(cursor.getColumnIndexOrThrow("sc_group_id")));
        values.put("global_group_id", cursor.getString(cursor.getColumnIndexOrThrow("global_group_id")));
        values.put("chat_uri", cursor.getString(cursor.getColumnIndexOrThrow("chat_uri")));
        values.put("date", cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        values.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        values.put("subject", cursor.getString(cursor.getColumnIndexOrThrow("subject")));
        values.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        values.put("status", cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        values.put("owner_addr", cursor.getString(cursor.getColumnIndexOrThrow("owner_addr")));
        values.put("is_saved_to_contact", cursor.getInt(cursor.getColumnIndexOrThrow("is_saved_to_contact")));
        values.put("is_disp_in_chat_list", cursor.getInt(cursor.getColumnIndexOrThrow("is_disp_in_chat_list")));
        values.put("chair_man", cursor.getString(cursor.getColumnIndexOrThrow("chair_man")));
        values.put("server_subject", cursor.getString(cursor.getColumnIndexOrThrow("server_subject")));
        if (RcsFeatureEnabler.getInstance().isConversationIdSupported()) {
            values.put("conversation_id", cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
        }
        values.put("my_display_name", cursor.getString(cursor.getColumnIndexOrThrow("my_display_name")));
        return values;
    }

    /**
     * setGroupSavedToContactFlag uses this variant so that the subject column is not written back
     * unless includeSubject is set.
     */
    public static ContentValues readRcsGroupValues(Cursor cursor) {
        ContentValues values = RcsSyncHelper.readRcsGroup(cursor);
        if (!RcsSyncHelper.includeSubject) {
            values.remove("subject");
        }
        return values;
    }

    /**
     * Looks up the thread id for a group name in the group conversation table; getRcsGroupThreadId
     * uses rcs_groups instead.
     */
    public static String getThreadIdByGroupName(Context context, String name) {
        return RcsSyncHelper.getThreadIdByGroupNameAndUri(
                context, name, MessageUris.GroupUris.groupConversation);
    }

    /**
     * Copies a chat row into values for the local chat table, and the SDK _id becomes sdk_sms_id.
     * A null cursor gives an empty map.
     */
    public static ContentValues readSmsRecord(Cursor cursor) {
        ContentValues values = new ContentValues();
        if (cursor == null) {
            RcsLog.logError(LOG_TAG, "getSmsRecord cursor is null.");
            return values;
        }
        values.put("sdk_sms_id", cursor.getLong(cursor.getColumnIndex("_id")));
        values.put("thread_id", cursor.getLong(cursor.getColumnIndex("thread_id")));
        values.put("address", cursor.getString(cursor.getColumnIndex("address")));
        values.put("date", cursor.getLong(cursor.getColumnIndex("date")));
        // The message kind comes from im_type when that column exists and from service_center
        // otherwise. Either way it is stored under service_center.
        String serviceCenter;
        try {
            serviceCenter = cursor.getString(cursor.getColumnIndexOrThrow("im_type"));
        } catch (IllegalArgumentException exception) {
            serviceCenter = cursor.getString(cursor.getColumnIndexOrThrow("service_center"));
        }
        // read is copied only for rcs.im rows; other kinds leave the read flag out of the map.
        if ("rcs.im".equals(serviceCenter)) {
            values.put("read", cursor.getLong(cursor.getColumnIndex("read")));
        }
        values.put("status", cursor.getLong(cursor.getColumnIndex("status")));
        values.put("type", cursor.getLong(cursor.getColumnIndex("type")));
        values.put("body", cursor.getString(cursor.getColumnIndex("body")));
        values.put("service_center", serviceCenter);
        // -1 marks a missing sub_id column. A stored 0 stays 0. Any other value, including that
        // -1, is replaced by the SIM slot of the default data subscription.
        int subId = -1;
        try {
            subId = cursor.getInt(cursor.getColumnIndexOrThrow("sub_id"));
        } catch (IllegalArgumentException exception) {
            RcsLog.logError(LOG_TAG, " get sub_id failed");
        }
        values.put("sub_id", subId != 0
                ? CommonUtils.getSimSlot(SubscriptionManager.getDefaultDataSubscriptionId()) : subId);
        // error_code is optional: when the column is absent, the key is left out instead of being
        // written as 0.
        try {
            values.put("error_code", cursor.getInt(cursor.getColumnIndexOrThrow("error_code")));
        } catch (IllegalArgumentException exception) {
            RcsLog.logError(LOG_TAG, " get error code failed");
        }
        return values;
    }

    /**
     * Reads thread_id of the first row at queryUri matching name, as an int, and returns it as
     * text. Returns an empty string on a null context, no match or an error.
     */
    public static String getThreadIdByGroupNameAndUri(Context context, String name, Uri queryUri) {
        String threadId = "";
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logInfoIfEnabled(LOG_TAG, "getThreadIdByGroupIdAndUri context or resolver is null");
            return threadId;
        }
        try (Cursor cursor = context.getContentResolver().query(queryUri,
                new String[] { "thread_id" },
                "name = ?",
                new String[] { name }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int rcsThreadKey = cursor.getInt(0);
                threadId = String.valueOf(rcsThreadKey);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "getGroupIdBySdkThreadId an exception.");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "getThreadIdByGroupIdAndUri: error");
        }
        return threadId;
    }

    /**
     * Returns, as text, the thread id of the rcs_groups row with this name; readRcsGroupMessage
     * parses it into the local thread id.
     */
    public static String getRcsGroupThreadId(Context context, String groupName) {
        return RcsSyncHelper.getThreadIdByGroupNameAndUri(
                context, groupName, Uri.parse("content://rcsim/rcs_groups"));
    }

    /**
     * RCS群成员离开时把离开信息插入DB
     * @param context 上下文
     * @param groupId 群组ID
     */
    public static void insertGroupLeftMessage(Context context, String groupId) {
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(LOG_TAG, "insertGroupLeftNotificationMessage context or resolver is null");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // -1 marks not found. It stays when the query fails or matches nothing, and the insert is
        // then skipped.
        long threadId = -1L;
        try (Cursor cursor = resolver.query(Uri.parse("content://rcsim/rcs_groups"),
                new String[] { "thread_id" },
                "name = ?",
                new String[] { groupId }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("thread_id");
                threadId = cursor.getLong(columnIndex);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "exception caught in insertGroupLeftNotificationMessage.");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "insertGroupLeftNotificationMessage1: error");
        }
        if (threadId < 0L) {
            RcsLog.logError(LOG_TAG, "no record was found in insertGroupLeftNotificationMessage.");
            return;
        }
        // The inserted row has only a date set to now, the thread_id and type 256, with no body or
        // address.
        long currentTime = System.currentTimeMillis();
        Uri uri = Uri.parse("content://rcsim/rcs_group_message");
        ContentValues values = new ContentValues();
        values.put("date", currentTime);
        values.put("thread_id", threadId);
        values.put("type", 256);
        // Insert errors are logged and swallowed.
        try {
            resolver.insert(uri, values);
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "exception caught in insertGroupLeftNotificationMessage.");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "insertGroupLeftNotificationMessage2: error");
        }
    }

    /**
     * RCS群管理更新群成员用户昵称
     * @param context 上下文
     * @param threadId 会话ID
     * @param body 群成员用户昵称
     */
    public static void saveGroupUserNames(Context context, String threadId, String body) {
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(LOG_TAG, "insertUserNamesIntoDb context or resolver is null.");
            return;
        }
        // Every row of type 30 in the thread gets the same body, so the text is overwritten in
        // place and no row is created when none exists. Errors from this update are not caught
        // here.
        ContentValues values = new ContentValues(1);
        values.put("body", body);
        context.getContentResolver().update(
                Uri.parse("content://rcsim/rcs_group_message"),
                values,
                " thread_id = ? AND type= ?",
                new String[] { threadId, "30" });
    }

    /**
     * RCS打印同步数据日志
     */
    public static void logSyncData(Bundle data) {
        // Only logs; nothing in the bundle changes. Missing keys show up as the SafeInterfaceUtils
        // defaults.
        if (data == null) {
            RcsLog.logError(LOG_TAG, "printSyncData bundle is null.");
            return;
        }
        String rcsGroupId = SafeInterfaceUtils.getBundleStringOr(data, "rcsGroupId", "");
        int callbackCode = SafeInterfaceUtils.getBundleInt(data, "callbackCode");
        int table = SafeInterfaceUtils.getBundleInt(data, "table");
        int operateType = SafeInterfaceUtils.getBundleInt(data, "operateType");
        long sdkMsgId = SafeInterfaceUtils.getBundleLong(data, "sdk_msg_id");
        long localMsgId = SafeInterfaceUtils.getBundleLong(data, "local_msg_id");

        RcsLog.logInfoIfEnabled(LOG_TAG, "RCS<==>RCS checkAndPrintSyncData():"
                + " table:" + table
                + ", operateType:" + operateType
                + ", sdkMsgId:" + sdkMsgId
                + ", localMsgId:" + localMsgId
                + ", groupId:" + rcsGroupId
                + ", callbackCode:" + callbackCode);
    }

    /**
     * RCS群聊回执消息\回执通知处理
     * @param context 上下文
     * @param syncData 同步消息数据
     * @param reportData 回执消息数据
     */
    public static void processGroupDeliveryReport(Context context, Bundle syncData, Bundle reportData) {
        // The report is handled in two independent steps: an optional file-transfer status update,
        // then a delivery-report insert.
        if (syncData == null || reportData == null || context == null || context.getContentResolver() == null) {
            RcsLog.logError(LOG_TAG, "RCS<==>RCS processGroupDeliveryReportAndFt bundle or context or resolver is null.");
            return;
        }
        // The file transfer is updated only when rcsReportType is 4 and the sync's operate_code is
        // 1. Then the group file transfer with chat_type 2 and this msg_id gets transfer_status
        // 1003, and a missing msg_id matches msg_id 0.
        if (SafeInterfaceUtils.getBundleIntOr(reportData, "rcsReportType", 0) == 4) {
            if (SafeInterfaceUtils.getBundleIntOr(syncData, "operate_code", 0) == 1) {
                ContentValues values = new ContentValues();
                values.put("transfer_status", 1003);
                final long msgId = SafeInterfaceUtils.getBundleLongOr(syncData, "msg_id", 0L);
                context.getContentResolver().update(Uri.parse("content://rcsim/file_trans"), values,
                        "msg_id=? AND chat_type=?",
                        new String[]{String.valueOf(msgId), String.valueOf(2L)});
            }
        }

        String rcsGlobalId = SafeInterfaceUtils.getBundleStringOr(syncData, "global_id", "");
        long tpThreadId = SafeInterfaceUtils.getBundleLongOr(syncData, "thread_id", 0L);
        // A report row needs both the message's global id and a non-zero thread id; otherwise only
        // a warning is logged.
        if (TextUtils.isEmpty(rcsGlobalId) || tpThreadId == 0L) {
            RcsLog.logWarn(LOG_TAG, "RCS<==>RCS postSyncDatabase() MSG_RCS_GROUPS_MESSAGE_DELIVERY_REPORT error");
        } else {
            ContentValues values = new ContentValues();
            values.put("thread_id", tpThreadId);
            values.put("global_id", rcsGlobalId);
            values.put("nickname", SafeInterfaceUtils.getBundleStringOr(reportData, "rcsReportName", ""));
            String address = SafeInterfaceUtils.getBundleStringOr(reportData, "rcsReportAddress", "");
            // normalizeNumber drops formatting characters such as spaces, dashes and parentheses
            // from the reporter's address before it is stored.
            values.put("addr", PhoneNumberUtils.normalizeNumber(address));
            context.getContentResolver().insert(
                    Uri.parse("content://rcsim/rcs_group_message_delivery_report").buildUpon().build(), values);
        }
    }

    /**
     * 同步状态数据，状态为4时重置为0并标记同步后处理
     */
    public static Bundle packStatusSyncData(ContentValues rcsSyncContent, Bundle syncData) {
        // Used for operType 1. Either null check returns an empty bundle with no rcs_sync_data
        // entry.
        Bundle bundle = new Bundle();
        if (syncData == null || rcsSyncContent == null) {
            return bundle;
        }

        int tableIndex = SafeInterfaceUtils.getBundleInt(syncData, "table");
        // Only the group message table, code 105, with a status of 4 is rewritten: status becomes
        // 0 and rcs_after_sync 2002 is added. Everything else passes through unchanged, and the
        // same map instance is returned in the bundle.
        if (tableIndex == 105
                && rcsSyncContent.containsKey("status")
                && rcsSyncContent.getAsInteger("status") != null) {
            int value = rcsSyncContent.getAsInteger("status");
            if (value == 4) {
                rcsSyncContent.remove("status");
                rcsSyncContent.put("status", 0);
                bundle.putInt("rcs_after_sync", 2002);
            }
        }
        bundle.putParcelable("rcs_sync_data", rcsSyncContent);
        return bundle;
    }

    /**
     * 根据数据同步到RCS表指示，删除不属于当前表的字段
     */
    public static Bundle stripSyncFields(ContentValues rcsSyncContent, Bundle syncData) {
        // Used for operType 2. The map is changed in place, so the caller's instance loses these
        // keys too.
        Bundle bundle = new Bundle();
        if (syncData == null || rcsSyncContent == null) {
            return bundle;
        }

        // The location check runs once, before the switch, on the current body, which
        // addGroupFileType may already have replaced with a file path.
        boolean isLocation = RcsSyncHelper.isLocationBody(rcsSyncContent.getAsString("body"));
        int tableIndex = SafeInterfaceUtils.getBundleInt(syncData, "table");
        switch (tableIndex) {
            // Codes 101 and 105 also drop a JSON location body, while 102 and 103 keep any body.
            // 105 also drops service_kind but keeps thread_id, and 106 keeps both thread_id and
            // body. Other codes pass through unchanged.
            case 101:
                rcsSyncContent.remove("date");
                rcsSyncContent.remove("thread_id");
                rcsSyncContent.remove("file_type");
                if (isLocation) {
                    rcsSyncContent.remove("body");
                }
                break;
            case 102:
            case 103:
                rcsSyncContent.remove("date");
                rcsSyncContent.remove("thread_id");
                rcsSyncContent.remove("file_type");
                break;
            case 105:
                rcsSyncContent.remove("date");
                rcsSyncContent.remove("file_type");
                rcsSyncContent.remove("service_kind");
                if (isLocation) {
                    rcsSyncContent.remove("body");
                }
                break;
            case 106:
                rcsSyncContent.remove("date");
                rcsSyncContent.remove("file_type");
                break;
            default:
                break;
        }
        bundle.putParcelable("rcs_sync_data", rcsSyncContent);
        return bundle;
    }

    /**
     * 处理群消息状态同步数据
     * @param context 上下文
     * @param rcsSyncContent 消息数据
     * @param syncData 同步数据
     * @return Bundle 同步数据
     */
    public static Bundle preProcessGroupMessageStatus(
            Context context, ContentValues rcsSyncContent, Bundle syncData) {
        // A null rcsSyncContent is allowed: it passes through as the bundle's rcs_sync_data and
        // makes resolveOperateCode return -1.
        Bundle bundle = new Bundle();
        if (syncData == null || context == null || context.getContentResolver() == null) {
            return bundle;
        }
        // These defaults stand when the stored row is missing or the query fails: thread 0, a null
        // global id and status 0.
        long threadId = 0L;
        long sdkMsgId = SafeInterfaceUtils.getBundleLongOr(syncData, "sdk_msg_id", 0L);
        String globalId = null;
        int status = 0;
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://rcsim/rcs_group_message"), null,
                "sdk_rcs_group_message_id = ?",
                new String[] { String.valueOf(sdkMsgId) }, null)) {
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                globalId = cursor.getString(cursor.getColumnIndexOrThrow("global_id"));
                threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
                status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            RcsLog.logError(LOG_TAG, "MSG_RCS_GROUPS_MESSAGE_STATUS error");
        } catch (Exception e) {
            RcsLog.logError(LOG_TAG, "preDataMsgRcsGroupMessageStatus: error");
        }
        // A missing rcsGroupMessageStatus counts as 16. A value of 16 or 32 adds rcs_after_sync
        // 2002 unless the stored row is already at status 101. A value of 8 takes the operate-code
        // path below, and any other value adds no marker.
        int groupMessageStatus = SafeInterfaceUtils.getBundleIntOr(syncData, "rcsGroupMessageStatus", 16);
        if (groupMessageStatus != 8) {
            if ((groupMessageStatus == 16 || groupMessageStatus == 32) && status != 101) {
                bundle.putInt("rcs_after_sync", 2002);
            }
        } else {
            // For 8, the SDK id is mapped to the local message id with kind 2, and the operate
            // code is resolved against the stored status. The bundle then carries msg_id,
            // operate_code, global_id and thread_id alongside marker 2003.
            long msgId = GroupOperateCodes.toLocalMsgId(sdkMsgId, 2, context);
            int operateCode = resolveOperateCode(context, rcsSyncContent, status, msgId);
            bundle.putInt("rcs_after_sync", 2003);
            bundle.putLong("msg_id", msgId);
            bundle.putInt("operate_code", operateCode);
            bundle.putString("global_id", globalId);
            bundle.putLong("thread_id", threadId);
        }
        bundle.putParcelable("rcs_sync_data", rcsSyncContent);
        return bundle;
    }

    /**
     * 同步前预处理消息数据
     * @param context 上下文
     * @param rcsSyncContent 消息数据
     * @param syncData 同步消息数据
     * @return Bundle 同步数据
     */
    public static Bundle preprocessSyncData(Context context, ContentValues rcsSyncContent, Bundle syncData) {
        Bundle bundle = new Bundle();
        if (syncData == null || rcsSyncContent == null) {
            return bundle;
        }
        int operType = SafeInterfaceUtils.getBundleInt(syncData, "operateType");
        int tableIndex = SafeInterfaceUtils.getBundleInt(syncData, "table");
        // File classification runs first and changes rcsSyncContent. Tables 101-103 use
        // addFileType, where a service_center of rcs.file marks file messages, and tables 105-106
        // use addGroupFileType.
        switch (tableIndex) {
            case 101:
            case 102:
                addFileType(context, rcsSyncContent,
                        "rcs.file".equals(rcsSyncContent.getAsString("service_center")));
                break;
            case 103:
                addFileType(context, rcsSyncContent,
                        "rcs.file".equals(rcsSyncContent.getAsString("service_center")));
                // Table 103 rows are forced to status 2 and type 2 after classification, so
                // classification sees the incoming type.
                rcsSyncContent.put("status", 2);
                rcsSyncContent.put("type", 2);
                break;
            case 105:
            case 106:
                RcsSyncHelper.addGroupFileType(context, rcsSyncContent, operType);
                break;
            default:
                break;
        }
        // When this flag is set, the operate code is looked up through the group's message id and
        // replaces any incoming operate_code.
        if (SafeInterfaceUtils.getBundleBoolean(syncData, "rcs_group_message_operate_code", false)) {
            String rcsGroupId = SafeInterfaceUtils.getBundleStringOr(syncData, "rcsGroupId", "");
            String rcsGroupMessageId = GroupOperateCodes.queryGroupMessageId(context, rcsGroupId);
            int operateCode = GroupOperateCodes.queryOperateCode(context, rcsGroupMessageId);
            rcsSyncContent.remove("operate_code");
            rcsSyncContent.put("operate_code", operateCode);
        }

        // operType 1 goes through packStatusSyncData and operType 2 through stripSyncFields. With
        // 2, the file_type just computed is removed again for tables 101-103, 105 and 106, while a
        // body replaced by addGroupFileType stays. Any other operType returns an empty bundle
        // without rcs_sync_data, although rcsSyncContent has already been changed.
        switch (operType) {
            case 1:
                bundle = RcsSyncHelper.packStatusSyncData(rcsSyncContent, syncData);
                break;
            case 2:
                bundle = RcsSyncHelper.stripSyncFields(rcsSyncContent, syncData);
                break;
            default:
                break;
        }
        return bundle;
    }

    /**
     * 从同步数据获取并更新群信息
     */
    public static Bundle applyGroupInfo(ContentValues rcsSyncContent, Bundle syncData) {
        Bundle bundle = new Bundle();
        if (syncData == null || rcsSyncContent == null) {
           return bundle;
        }
        // rcsGroupId becomes the group's name column and groupchat_topic its subject. Missing keys
        // write empty strings, which overwrite any existing values.
        String rcsGroupName = SafeInterfaceUtils.getBundleStringOr(syncData, "rcsGroupId", "");
        rcsSyncContent.put("subject",
                SafeInterfaceUtils.getBundleStringOr(syncData, "groupchat_topic", ""));
        rcsSyncContent.put("name", rcsGroupName);
        bundle.putParcelable("rcs_sync_data", rcsSyncContent);
        return bundle;
    }

    /**
     * 合并扩展字段到同步数据
     * @param context 上下文
     * @param rcsSyncContent 消息数据
     * @param syncData 同步消息数据
     * @return Bundle 同步数据
     */
    public static Bundle preprocessSyncExtData(
            Context context, ContentValues rcsSyncContent, Bundle syncData) {
        Bundle bundle = new Bundle();
        if (syncData == null) {
            return bundle;
        }
        // extValues is used only when it is a ContentValues. Any other type, or no value at all,
        // is ignored, and the content passes through untouched.
        Object obj = syncData.get("extValues");
        ContentValues extValues = null;
        if (obj instanceof ContentValues) {
            extValues = (ContentValues) obj;
        }

        if (rcsSyncContent != null && extValues != null) {
            // putAll lets extension keys overwrite keys of the same name already in the content.
            rcsSyncContent.putAll(extValues);
            // A service_kind of 6 is tagged with file_type 106; addGroupFileType treats the same
            // service_kind as not a file.
            if (rcsSyncContent.containsKey("service_kind")
                    && "6".equals(rcsSyncContent.getAsString("service_kind"))) {
                rcsSyncContent.put("file_type", 106);
            }
            // Applies the same operate code override as preprocessSyncData, but only when
            // extension values were merged.
            if (SafeInterfaceUtils.getBundleBoolean(syncData, "rcs_group_message_operate_code", false)) {
                String rcsGroupId = SafeInterfaceUtils.getBundleStringOr(syncData, "rcsGroupId", "");
                String rcsGroupMessageId = GroupOperateCodes.queryGroupMessageId(context, rcsGroupId);
                int operateCode = GroupOperateCodes.queryOperateCode(context, rcsGroupMessageId);
                rcsSyncContent.remove("operate_code");
                rcsSyncContent.put("operate_code", operateCode);
                RcsLog.logInfoIfEnabled(LOG_TAG, "preDataMsgSyncExt update rcs group message operate code");
            }
        }
        // A null rcsSyncContent still yields a bundle, with a null rcs_sync_data entry.
        bundle.putParcelable("rcs_sync_data", rcsSyncContent);
        return bundle;
    }
}
