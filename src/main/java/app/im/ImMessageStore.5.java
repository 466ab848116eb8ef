package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLoginUserInfo;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/*
 * Helpers that add, update and query message and file-transfer records for single chats and group chats.
 */
public class ImMessageStore {
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();
    public static Context context;
    /**
     * Shared by every instance and used without null checks, so it must be assigned before any
     * method here runs.
     */
    public static ContentResolver resolver;
    public static String cachedE = null;
    public static Logger logger = Logger.getLogger(ImMessageStore.TAG);

    /**
     * Returns true only when at least one member row changed.
     */
    public boolean updateGroupChatMemberStatus(long groupId, int status) {
        int count = ChatMemberTable.updateStatus(resolver, groupId, status);
        logger.debug("updateGroupChatMemberStatus count = " + count + " status = " + status);
        return count > 0;
    }

    /**
     * The global message id is matched against the message body. A null cursor or an
     * SQLiteException gives 0. Other exceptions are not caught.
     */
    public int queryGroupMsgCount(long groupId, String global_msg_id) {
        int count = 0;
        Cursor c = null;
        try {
            c = GroupMessageDao.queryByThreadIdAndBody(resolver, groupId, global_msg_id);
            if (c == null) {
                logger.info("queryGroupMsgCount c is null");
                return 0;
            }
            count = c.getCount();
        } catch (SQLiteException e) {
            logger.error("queryGroupMsgCount", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        logger.info("queryGroupMsgCount count = " + count);
        return count;
    }

    public List<ChatGroupInfo> getAllReadyGroups() {
        return ChatGroupStore.getAllReadyGroups(resolver);
    }

    public long addOutgoingLocationGroupMessage(long groupId, String locationInfo, int status, String contributionId) {
        long threadId = groupId;
        // The group id is used directly as the thread id.
        Uri uri = GroupMessageDao.insertGroupMessage(resolver, threadId, 108, "", System.currentTimeMillis(), 1, status, locationInfo, contributionId, 0, "", "", 0, null, null, null, null, 0);
        if (uri == null) {
            return -1;
        }
        // The new row id is the last path segment of the returned URI. A non-numeric segment
        // throws NumberFormatException to the caller.
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addOutgoingLocationGroupMessage text = ****** msgId = " + msgId);
        return msgId;
    }

    public long addMemberRejectTextGroupMessage(long groupId, String peerUri, boolean isLeft) {
        // The body names the peer, so the stored text contains the peer URI.
        long msgid = addMessageNow(groupId, peerUri, isLeft, 53, peerUri + " reject to join this group chat");
        LogApi.d(TAG, "addMemberRejectTextGroupMessage address = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    public long addMemberRemoveTextGroupMessage(long groupId, String peerUri, boolean isLeft) {
        long msgid = addMessageNow(groupId, peerUri, isLeft, 54, peerUri);
        LogApi.d(TAG, "addMemberRemoveTextGroupMessage address = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    public long addMemberRemovedTextGroupMessage(long groupId, String peerUri, boolean isLeft) {
        long msgid = addMessageNow(groupId, peerUri, isLeft, 55, peerUri);
        LogApi.d(TAG, "addMemberRemovedTextGroupMessage address = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    public long addModifySubjectTextGroupMessage(long groupId, String peerUri, String newSubject) {
        // A subject change always passes true for isLeft, and the new subject is used as the body.
        long msgid = addMessageNow(groupId, peerUri, true, 65, newSubject);
        LogApi.d(TAG, "addModifySubjectTextGroupMessage new subject = ****** who change the subject = " + peerUri + " threadId = " + groupId + " msgId = " + msgid);
        return msgid;
    }

    /**
     * Returns 0 when the thread has no group row or the read fails.
     */
    public long getScGroupIdByThreadId(long sessionId) {
        long scGroupId = 0;
        Cursor c = null;
        try {
            c = ChatGroupStore.queryByThreadId(resolver, sessionId);
            if (c != null && c.moveToFirst()) {
                scGroupId = c.getLong(c.getColumnIndexOrThrow("sc_group_id"));
                LogApi.d(TAG, "getScGroupIdByThreadId scGroupId = " + scGroupId);
            }
        } catch (Exception e) {
            logger.error("getScGroupIdByThreadId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return scGroupId;
    }

    /**
     * Returns null when the thread has no group row or the read fails.
     */
    public String getServerSubjectByThreadId(long sessionId) {
        String serverSubject = null;
        LogApi.d(TAG, "getServerSubjectByThreadId entry");
        Cursor c = null;
        try {
            c = ChatGroupStore.queryByThreadId(resolver, sessionId);
            if (c != null && c.moveToFirst()) {
                LogApi.d(TAG, "getServerSubjectByThreadId in c != null");
                serverSubject = c.getString(c.getColumnIndexOrThrow("server_subject"));
                LogApi.d(TAG, "getServerSubjectByThreadId serverSubject = *****");
            }
        } catch (Exception e) {
            logger.error("getServerSubjectByThreadId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return serverSubject;
    }

    public boolean updateMemberRole(long groupId, int role) {
        return ChatMemberTable.updateRole(resolver, groupId, role) > 0;
    }

    /**
     * Draws names from Group_0 to Group_999999 until one is not in use, with one existence query
     * per try. There is no retry limit, so the loop does not end once every name is taken.
     */
    public String generateGroupName() {
        Random random = new SecureRandom();
        while (true) {
            String groupName = "Group_" + random.nextInt(1000000);
            if (!isGroupNameExist(groupName)) {
                return groupName;
            }
        }
    }

    /**
     * Only pending invite rows (type 11, status 0) move to status 2, and their date is reset to
     * now. An empty peerUri rejects every pending invite of the group. Otherwise
     * PHONE_NUMBERS_EQUAL matches the address by phone-number rules rather than exact text. An
     * SQLiteException leaves ret at 0, so the method returns false.
     */
    public boolean updateGroupInviteStatusRejected(String groupId, String peerUri) {
        logger.debug("updateGroupInviteStatusRejected, globalGroupId = " + groupId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(2));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        int ret = 0;
        try {
            if (TextUtils.isEmpty(peerUri)) {
                logger.debug("updateGroupInviteStatusRejected, address is empty!");
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=?", new String[]{String.valueOf(11), groupId, String.valueOf(0)});
            } else {
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=? AND PHONE_NUMBERS_EQUAL(address, ?)", new String[]{String.valueOf(11), groupId, String.valueOf(0), peerUri});
            }
        } catch (SQLiteException e) {
            logger.error("updateGroupInviteStatusRejected error!", e);
        }
        if (ret == 0) {
            logger.error("updateGroupInviteStatusRejected, update failed, address = " + peerUri);
        }
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same selection as the reject case, but pending invites move to status 3. An empty peerNumber
     * expires all pending invites of the group.
     */
    public boolean updateGroupInviteStatusExpired(String globalGroupId, String peerNumber) {
        logger.debug("updateGroupInviteStatusExpired, globalGroupId = " + globalGroupId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(3));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        int ret = 0;
        try {
            if (TextUtils.isEmpty(peerNumber)) {
                logger.debug("updateGroupInviteStatusExpired, peerNumber is empty");
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=?", new String[]{String.valueOf(11), globalGroupId, String.valueOf(0)});
            } else {
                ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=? AND " + "PHONE_NUMBERS_EQUAL(address, ?)", new String[]{String.valueOf(11), globalGroupId, String.valueOf(0), peerNumber});
            }
        } catch (SQLiteException e) {
            logger.error("updateGroupInviteStatusExpired error!", e);
        }
        if (ret == 0) {
            logger.error("updateGroupInviteStatusExpired, update failed, address = " + peerNumber);
        }
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * Every pending invite of the group moves to status 1, whatever its address.
     */
    public boolean updateGroupInviteStatusJoined(String globalGroupId) {
        logger.debug("updateGroupInviteStatusJoined, globalGroupId = " + globalGroupId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        int ret = 0;
        try {
            ret = resolver.update(SmsTable.SmsUris.smsUri, values, "type=? AND global_group_id=? AND status=?", new String[]{String.valueOf(11), globalGroupId, String.valueOf(0)});
        } catch (SQLiteException e) {
            logger.error("updateGroupInviteStatusJoined error!", e);
        }
        if (ret == 0) {
            logger.debug("updateGroupInviteStatusJoined, update failed");
        }
        if (ret > 0) {
            return true;
        }
        return false;
    }

    public boolean updateGroupManageType(long groupId, int type) {
        return ChatMemberTable.updateGroupManageType(resolver, groupId, type) > 0;
    }

    /**
     * Same scheme as generateGroupName with the Mass_ prefix. The existence check is the same, so
     * Group_ and Mass_ names never collide with an existing name of either kind.
     */
    public String generateMassName() {
        Random random = new SecureRandom();
        while (true) {
            String groupName = "Mass_" + random.nextInt(1000000);
            if (!isGroupNameExist(groupName)) {
                return groupName;
            }
        }
    }

    /**
     * Type 4 gets status 6 as the last argument, and every other type gets 0. Returns -1 when the
     * insert yields no URI.
     */
    public long addOutgoingAttachGroupMessage(long groupId, int msgType, String fileUrl) {
        int status = 0;
        if (msgType == 4) {
            status = 6;
        }
        long threadId = groupId;
        Uri uri = GroupMessageDao.insertGroupMessage(resolver, threadId, msgType, "", System.currentTimeMillis(), 1, 0, fileUrl, "", 0, "", "", 1, null, null, null, null, status);
        if (uri == null) {
            return -1;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addOutgoingAttachGroupMessage type = " + msgType + " msgId = " + msgId);
        return msgId;
    }

    public long addChatGroupEntry(long threadId, String scGroupId, String oldSubject, long managerId, String serviceKind, String recommGroupFileInfo, String textBurn) {
        // The owner address comes from getMyAddress and can be null when no user is logged in.
        // Returns -1 if the insert yields no URI.
        Uri uri = ChatGroupStore.insertChatGroup(resolver, getMyAddress(), threadId, 0, null, null, managerId, scGroupId, oldSubject, 2, 0, 0, 1, serviceKind, recommGroupFileInfo, textBurn);
        if (uri == null) {
            return -1;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * This passes msgId -1, so it always inserts. Because isSend is true, the message is stored as
     * read and never backed up.
     */
    public long addGroupTextMessage(long threadId, String address, String body, String smsType, String contId, String replyToContId, String replyTo, int serviceKind, int enrichCallType) {
        return addMessageEntryToUri(threadId, address, body, smsType, null, null, true, false, null, contId, replyToContId, replyTo, false, -1, serviceKind, null, enrichCallType);
    }

    /**
     * Defaults to true when there is no row or the read fails, including a missing column. Any
     * stored value other than 1 gives false.
     */
    public boolean querySingleChatNeedDisplay(long msgId) {
        boolean needDisplay = true;
        Cursor c = null;
        try {
            c = SmsExtTable.queryByMsgId(resolver, msgId);
            if (c != null && c.moveToFirst()) {
                int isNeed = c.getInt(c.getColumnIndex("need_display"));
                if (1 != isNeed) {
                    needDisplay = false;
                }
                logger.info("querySingleChatNeedDispay isNeed = " + isNeed);
            }
        } catch (Exception e) {
            logger.error("querySingleChatNeedDispay", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        logger.info("querySingleChatNeedDispay result = " + needDisplay);
        return needDisplay;
    }

    public boolean saveMsgInstanceId(long msgId, String instanceId) {
        return updateMsgInstanceId(msgId, instanceId);
    }

    public boolean updateFileUploadUrl(long recordId, String uploadUrl) {
        int count = FileTransferDao.updateFileUploadUrl(resolver, recordId, uploadUrl);
        logger.debug("updateFileUpLoadUrl() recordId:" + recordId + ",fileUploadUrl:" + uploadUrl + ",count:" + count);
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when no ext row exists or the read fails.
     */
    public String queryGlobalMsgId(long msgId) {
        String globalId = "";
        Cursor c = null;
        try {
            c = SmsExtTable.queryByMsgId(resolver, msgId);
            if (c != null && c.moveToFirst()) {
                globalId = c.getString(c.getColumnIndex("global_id"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalMsgId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return globalId;
    }

    /**
     * -1 means no row was found or the read failed.
     */
    public int queryFileStatusByFileId(String fileId) {
        int fileStatus = -1;
        Cursor c = null;
        try {
            c = SmsExtTable.queryByFileId(resolver, fileId);
            if (c != null && c.moveToFirst()) {
                fileStatus = c.getInt(c.getColumnIndex("file_status"));
            }
        } catch (Exception e) {
            logger.error("queryFileStatusByFileId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileStatus;
    }

    /**
     * The cursor must already be on a row. Any missing column throws IllegalArgumentException,
     * leaving the entry partly filled. need_display becomes true only for the value 1.
     */
    public final void fillFileTransferEntry(Cursor cursor, FileTransferEntry fileTransferEntry) {
        fileTransferEntry.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        fileTransferEntry.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow("msg_id")));
        fileTransferEntry.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
        fileTransferEntry.setDirection(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        fileTransferEntry.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
        fileTransferEntry.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
        fileTransferEntry.setFileType(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
        fileTransferEntry.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        fileTransferEntry.setCompressPath(cursor.getString(cursor.getColumnIndexOrThrow("compress_path")));
        fileTransferEntry.setFileDuration(cursor.getInt(cursor.getColumnIndexOrThrow("file_duration")));
        fileTransferEntry.setTransferId(cursor.getLong(cursor.getColumnIndexOrThrow("transfer_id")));
        fileTransferEntry.setGlobalMsgId(cursor.getString(cursor.getColumnIndexOrThrow("global_msg_id")));
        fileTransferEntry.setGlobalDate(cursor.getString(cursor.getColumnIndexOrThrow("global_date")));
        fileTransferEntry.setGlobalTransId(cursor.getString(cursor.getColumnIndexOrThrow("global_trans_id")));
        fileTransferEntry.setTransferStatus(cursor.getInt(cursor.getColumnIndexOrThrow("transfer_status")));
        fileTransferEntry.setProgress(cursor.getLong(cursor.getColumnIndexOrThrow("transfer_progress")));
        fileTransferEntry.setPeerName(cursor.getString(cursor.getColumnIndexOrThrow("peer_name")));
        fileTransferEntry.setPeerUri(cursor.getString(cursor.getColumnIndexOrThrow("peer_uri")));
        fileTransferEntry.setChatType(cursor.getInt(cursor.getColumnIndexOrThrow("chat_type")));
        fileTransferEntry.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("file_download_url")));
        fileTransferEntry.setValidity(cursor.getLong(cursor.getColumnIndexOrThrow("file_validity")));
        fileTransferEntry.setTransferTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("transfer_type")));
        fileTransferEntry.setContributionId(cursor.getString(cursor.getColumnIndexOrThrow("contribution_id")));
        fileTransferEntry.setReplyToContributionId(cursor.getString(cursor.getColumnIndexOrThrow("reply_to_contribution_id")));
        fileTransferEntry.setReplyTo(cursor.getString(cursor.getColumnIndexOrThrow("reply_to")));
        fileTransferEntry.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("file_hash")));
        fileTransferEntry.setNeedDisplay(1 == cursor.getInt(cursor.getColumnIndexOrThrow("need_display")));
        fileTransferEntry.setServiceKind(cursor.getInt(cursor.getColumnIndexOrThrow("service_kind")));
    }

    /**
     * -1 means no record was found or the read failed.
     */
    public long queryFileTransferId(long recordId) {
        long fileTransId = -1;
        Cursor c = null;
        try {
            c = FileTransferDao.queryByRecordId(resolver, recordId);
            if (c != null && c.moveToFirst()) {
                fileTransId = c.getLong(c.getColumnIndex("transfer_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileTransferId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileTransId;
    }

    /**
     * -1 means no record matches the global transfer id or the read failed.
     */
    public long queryFileTransferRecordId(String globalTransId) {
        long recordId = -1;
        Cursor c = null;
        try {
            c = FileTransferDao.queryByGlobalTransId(resolver, globalTransId);
            if (c != null && c.moveToFirst()) {
                recordId = c.getLong(c.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileTransferRecordId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return recordId;
    }

    public long addMessageEntryToUri(long threadId, String address, String body, String smsType, String extContent, String displayName, boolean isSend, boolean isRead, String globalId, String contId, String replyToContId, String replyTo, boolean needDisplay, long msgId, int serviceKind, String extraInfo, int enrichCallType) {
        // A msgId of -1 means no row exists yet, so a new one is inserted into the outbox or
        // inbox. Any other value updates that existing row, always through the outbox URI and with
        // the thread id stored for that message. Either path returns -1 when nothing is written,
        // and the ext row is then skipped.
        if (-1 == msgId) {
            Uri uri = insertMessageEntry(resolver, isSend ? SmsTable.SmsUris.OutboxUri.outboxUri : SmsTable.SmsUris.InboxUri.inboxUri, address, body, "", smsType, System.currentTimeMillis(), isSend, threadId, globalId, enrichCallType);
            if (uri == null) {
                return -1;
            }
            msgId = Long.parseLong(uri.getLastPathSegment());
            updateSmsSubId(msgId);
            logger.debug("addMessageEntryToUri threadId:" + threadId + ",smsType:" + smsType + ",isSend:" + isSend + ", msgId:" + msgId + ", contId:" + contId + ",replyToContId:" + replyToContId + ", replyTo:" + replyTo + ",bNeedDisp = " + needDisplay + ",serviceKind = " + serviceKind + ",enrichCallType = " + enrichCallType);
        } else {
            long msgThreadId = getInstance().getGlobalThreadId(msgId);
            int count = updateCloudTextMessageEntry(resolver, SmsTable.SmsUris.OutboxUri.outboxUri, address, body, "", smsType, System.currentTimeMillis(), isSend, msgId, msgThreadId, globalId);
            logger.debug("updateCloudTextMessageEntryToUri " + SmsTable.SmsUris.OutboxUri.outboxUri + ", threadId:" + msgThreadId + ",smsType:" + smsType + ",isSend:" + isSend + ", msgId:" + msgId + ", count:" + count);
            if (count == 0) {
                return -1;
            }
        }
        // Sent or already-read messages are stored as read
        int read = (isSend || isRead) ? 1 : 0;
        // read ^ 1 flips the 0/1 flag, so the two arguments always disagree. A sent or read
        // message passes true and 0, and an unread incoming one passes false and 1.
        SmsExtTable.addExtMessage2(resolver, msgId, threadId, read != 0, read ^ 1, extContent, displayName, smsType, address, contId, replyToContId, replyTo, needDisplay, serviceKind, extraInfo);
        // A backup copy is written only when the backup flag is on, the message has no global id
        // and it is incoming. It goes to the thread found or created for the address, not to the
        // threadId argument, and it gets a fresh timestamp.
        if (true == SciIm.getIMBackUpFlag() && TextUtils.isEmpty(globalId) && !isSend) {
            long date = System.currentTimeMillis();
            long backupThreadId = getInstance().getOrCreateThreadId(address);
            ConversationEntry imEntry = createImEntry(0, backupThreadId, address, date, 0, 1, body, extContent, contId, false, globalId, replyToContId, replyTo, needDisplay, serviceKind);
            imEntry.setDisplayName(displayName);
            imEntry.setEnrichCallType(enrichCallType);
            long backupMsgId = addTempSingleMessage(imEntry);
            SciLog.d(TAG, "insert backup db:" + backupMsgId + " threadId:" + backupThreadId);
            imEntry.setMsgId(backupMsgId);
            addExtMessageEntry(imEntry);
            // The thread record is ensured only when the backup thread already has a non-empty
            // conversation id.
            if (!TextUtils.isEmpty(getConversationId(backupThreadId))) {
                ensureSingleChatThread(createTransRecord(backupThreadId, getConversationId(backupThreadId), address, date, null, 0));
            }
        }
        return msgId;
    }

    /**
     * The address is normalized first, so different spellings of one number map to one thread. A
     * stored conversation id above 0 wins, and a new thread is created only otherwise.
     */
    public long getOrCreateThreadId(String address) {
        String recipient = normalizeAddress(address);
        long threadId = getConversationIdByAddress(recipient);
        if (threadId > 0L) {
            logger.debug("getOrCreateThreadId recipient = " + recipient + " threadid = " + threadId);
            return threadId;
        }
        return SmsTable.Threads.getOrCreateThreadId(context, recipient);
    }

    /**
     * The record is looked up by global message id with 1 as the second argument. Both progress
     * values are reset to 0 along with the status change. If no record matches, the update count
     * decides the result.
     */
    public boolean updateTransferStatusByGlobalId(String globalMsgId, int status) {
        boolean z;
        long recordId = queryFileRecordIdByGlobalMsgId(globalMsgId, 1);
        int count = FileTransferDao.updateTransferStatusAndProgress(resolver, recordId, status, 0L, 0L);
        if (count > 0) {
            z = true;
        } else {
            return false;
        }
        return z;
    }

    /**
     * Resets both progress values to 0 while setting the status. Returns true only if at least one
     * row changed.
     */
    public boolean updateTransferStatusByRecordId(long recordId, int status) {
        boolean z;
        int count = FileTransferDao.updateTransferStatusAndProgress(resolver, recordId, status, 0L, 0L);
        if (count > 0) {
            z = true;
        } else {
            return false;
        }
        return z;
    }

    /**
     * Returns null when there is no current user. The first associated URI wins: its user part is
     * used, or the whole URI if the user part is empty. Without associated URIs, userName is
     * returned. For auto-created accounts it is first set on the returned info object from the DM
     * MSISDN.
     */
    public String getMyAddress() {
        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if (scUserInfo == null) {
            return null;
        }
        List<String> assoList = LoginApi.getAssoUri();
        String myNumber = "";
        if (!assoList.isEmpty()) {
            String uri = assoList.get(0);
            myNumber = SciCfg.getUriUserPartNative(uri);
            if (TextUtils.isEmpty(myNumber)) {
                myNumber = uri;
            }
            logger.debug("getMyAddress assouri = " + uri + ", uri = " + myNumber);
            return myNumber;
        }
        if (SysApi.isAutoCreateAccount()) {
            scUserInfo.userName = LoginApi.getMsisdnFromDm();
        }
        logger.debug("getMyAddress scUserInfo.UserName = " + scUserInfo.userName);
        return scUserInfo.userName;
    }
}
