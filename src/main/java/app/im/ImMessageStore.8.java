package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.logger.Logger;
import java.util.HashMap;
import java.util.List;

public class ImMessageStore {

    /**
     * Evaluates to "IM_ImMessageStore".
     */
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();

    /**
     * resolver and context are static and shared by all instances. They must be assigned before
     * any method runs, or every call fails with a NullPointerException.
     */
    public static ContentResolver resolver;
    /**
     * context is used only by getChatGroupInfo and getGroupMessages; every other method goes
     * through resolver.
     */
    public static Context context;
    // Summaries returned for attachment placeholders found in a message body
    public static String fileSummary = null;
    /**
     * These summaries stay null until assigned, so getTextSummary returns null for matching bodies
     * until then.
     */
    public static String imageSummary = null;
    public static String voiceSummary = null;
    public static String vcardSummary = null;
    public static String videoSummary = null;
    public static Logger logger = Logger.getLogger(TAG);

    /**
     * Reads only the first matching row. Returns null when the cursor is null or empty, or when
     * the query throws an Exception. Throwables that are not Exceptions are rethrown after the
     * cursor is closed.
     */
    public FileTransferEntry findFileTransferEntry(String threadUrl, int type) {
        Exception ex;
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByPeerUri(resolver, threadUrl, type);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ex = e;
            // If the exception is thrown inside fillFileTransferEntry, the entry created just
            // before is returned, filled only up to the failing column. A query failure returns
            // null.
            try {
                logger.error("getFileTransferEntryByRecordId", ex);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return entry;
    }

    /**
     * True only when at least one extension row was updated.
     */
    public boolean saveInstanceIdByMsgId(long msgId, String instanceId) {
        int count = SmsExtTable.updateBodyByMsgId(resolver, msgId, instanceId);
        logger.debug("saveInstanceIdByMsgId count = " + count + " msgId = " + msgId + " instanceId = " + instanceId);
        return count > 0;
    }

    /**
     * Returns 0 when address is null or the insert fails. Only SQLiteException from the insert is
     * caught; other exceptions reach the caller.
     */
    public long addGroupInviteMessage(long threadId, String text, String body, String address) {
        logger.debug("addGroupInviteMessage, globalGroupId = " + text + ", peerNumber = " + address);
        if (address == null) {
            logger.debug("addGroupInviteMessage, peerNumber is null");
            return 0;
        }
        String ownerAddr = getInstance().getOwnerAddress();
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", 11);
        values.put("body", body);
        values.put("status", 0);
        values.put("global_group_id", text);
        values.put("address", address);
        values.put("owner_addr", ownerAddr);
        values.put("date", System.currentTimeMillis());
        values.put("service_center", "rcs.im");
        Uri uri = null;
        try {
            uri = resolver.insert(SmsTable.SmsUris.smsUri, values);
        } catch (SQLiteException e) {
            logger.error("addGroupInviteMessage insert error!", e);
        }
        long msgId = 0;
        if (uri != null) {
            try {
                // The new row id is the last path segment; for example, ".../123" gives 123.
                // Long.parseLong also throws NumberFormatException for a null segment, so both
                // cases fall back to the thread-based lookup.
                msgId = Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException ex) {
                msgId = getMessageIdByThreadId(threadId);
            }
            logger.debug("addGroupInviteMessage, messageId = " + msgId + ", thread_id = " + threadId);
            if (msgId > 0) {
                // The extension row is written only when a positive id was obtained. An insert
                // that failed or returned no uri yields 0 and leaves the extension table
                // untouched.
                SmsExtTable.addGroupInviteMessage2(resolver, msgId, threadId, address);
            }
        }
        return msgId;
    }

    public int deleteFileByRecordId(long recordId) {
        int deleted = FileTransferDao.deleteByRecordId(resolver, recordId);
        logger.debug("deleteFileByRecordId file table count = " + deleted);
        return deleted;
    }

    /**
     * Same contract as findFileTransferEntry, keyed by record id.
     */
    public FileTransferEntry getFileTransferEntryByRecordId(long recordId) {
        Exception ex;
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByRecordId(resolver, recordId);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ex = e;
            try {
                logger.error("getFileTransferEntryByRecordId", ex);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return entry;
    }

    /**
     * True only when at least one row was updated.
     */
    public boolean updateMsgInstanceId(long msgId, String instanceId) {
        int count = GroupMessageDao.updateMassGlobalMsgId(resolver, msgId, instanceId);
        return count > 0;
    }

    public long addGroupInviteTextGroupMessage(long threadId, String address, boolean flag) {
        long msgId = addMessageNow(threadId, address, flag, 60, "You are invited to this group chat");
        LogApi.d(TAG, "addGroupInviteTextGroupMessage address = " + address + " threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Same contract as findFileTransferEntry, keyed by transfer id.
     */
    public FileTransferEntry getFileTransferEntryByTransferId(long transferId) {
        Exception ex;
        Cursor cursor = null;
        FileTransferEntry entry = null;
        try {
            cursor = FileTransferDao.queryByTransferId(resolver, transferId);
            if (cursor != null && cursor.moveToFirst()) {
                entry = new FileTransferEntry();
                fillFileTransferEntry(cursor, entry);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ex = e;
            try {
                logger.error("getFileTransferEntryByTransferId :", ex);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return entry;
    }

    public boolean markOutgoingTextMessageStatusAsDisplayed2(long msgId) {
        // The selection "status not in (64,0)" leaves rows that are already failed (64) or
        // complete (0) unchanged, so a displayed mark never overwrites a failure. It returns false
        // for such rows as well as for a missing msgId.
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues values = new ContentValues(2);
        values.put("status", 0);
        values.put("read", 1);
        values.put("type", 2);
        // Only a positive count means the message changed state.
        int count = resolver.update(uri, values, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsDisplayed() msgId:" + msgId + ",count = " + count);
        return count > 0;
    }

    public boolean saveScGroupId(long threadId, long scGroupId) {
        int count = ChatGroupStore.updateScGroupId(resolver, threadId, scGroupId);
        // A count of 0 or less is logged as an error and reported as false.
        if (count <= 0) {
            logger.error("saveScGroupId scGroupId update failed");
        }
        return count > 0;
    }

    public long addGroupRemovedTextGroupMessage(long threadId, boolean flag) {
        long msgId = addMessageNow(threadId, "", flag, 61, "You are kicked from the group chat");
        LogApi.d(TAG, "addGroupRemovedTextGroupMessage threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    public boolean deleteConversationByThreadId(long threadId) {
        ChatMemberTable.deleteByThreadId(resolver, threadId);
        ChatGroupStore.deleteByThreadId(resolver, threadId);
        // Tables are cleared in this order: members, group, file transfers of kind 2, then
        // messages. Only the message delete decides the result, and earlier deletes are not undone
        // when it removes nothing.
        FileTransferDao.deleteByThreadId(resolver, threadId, 2);
        return GroupMessageDao.deleteByThreadId(resolver, threadId) > 0;
    }

    /**
     * Same guard as the displayed mark: a row already at status 0 or 64 keeps its state, so a late
     * failure cannot undo a completed message.
     */
    public boolean markOutgoingTextMessageStatusAsFailure2(long msgId) {
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues values = new ContentValues(2);
        values.put("type", 5);
        values.put("status", 64);
        int count = resolver.update(uri, values, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsFailure() msgId:" + msgId + ",count = " + count);
        return count > 0;
    }

    public long addGroupTransferChairMainGroupMessage(long threadId, String address) {
        long msgId = addMessageNow(threadId, address, true, 66, "You transfer the chairman of this group");
        LogApi.d(TAG, "addGroupTransferChairMainGroupMessage threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    public int deleteMessagesByThreadId(long threadId) {
        return ChatMemberTable.deleteByThreadId(resolver, threadId);
    }

    public long addGroupTransferRightGroupMessage(long threadId, String address) {
        long msgId = addMessageNow(threadId, address, true, 63, "The chairman of this group is changed");
        LogApi.d(TAG, "addGroupTransferRightGroupMessage threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * The first placeholder found wins in this order. For example, a body containing "[Image]" and
     * "[File]" gives fileSummary. A null body, a body with no placeholder, or a summary that was
     * never assigned all give null.
     */
    public final String getTextSummary(String body) {
        if (body != null) {
            if (body.contains("[File]")) {
                return fileSummary;
            }
            if (body.contains("[Image]")) {
                return imageSummary;
            }
            if (body.contains("[Voice message]")) {
                return voiceSummary;
            }
            if (body.contains("[vCard]")) {
                return vcardSummary;
            }
            if (body.contains("[Video]")) {
                return videoSummary;
            }
        }
        return null;
    }

    public long addIncomingAttachGroupMessage2(long threadId, int type, String addr, String contribId, String callUrl, long serverTs, boolean isDeferred, boolean isSpam, String reason, String fileName, String biPayload, String serviceUrl) {
        // Spam is stored with status 6 and kind 3, everything else with 2 and 2. Only type 1 sets
        // the local burn value to 6.
        int msgStatus = isSpam ? 6 : 2;
        int msgKind = isSpam ? 3 : 2;
        int localBurn = type == 1 ? 6 : 0;
        Uri uri = GroupMessageDao.insertGroupMessage(
                resolver, threadId, type, addr, serverTs, 0,
                msgStatus, contribId, callUrl, 0,
                "", reason, msgKind,
                fileName, biPayload, serviceUrl, null, localBurn);
        // -1 means the insert returned no uri, as opposed to the 0 returned by
        // addGroupInviteMessage.
        if (uri == null) {
            return -1;
        }
        // Unlike addGroupInviteMessage, a non-numeric last segment is not caught here, and the
        // NumberFormatException reaches the caller.
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addIncomingAttachGroupMessage() type = " + type + " threadId = " + threadId + " msgId = " + msgId);
        return msgId;
    }

    /**
     * Returns an empty string, not null, when no row exists. The finally block closes the cursor
     * on every path, including the early return.
     */
    public String getGlobalId(long msgId) {
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("global_id"));
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean updateChatGroupMyDispName(long threadId, String myDispName) {
        int count = ChatGroupStore.updateMyDisplayName(resolver, threadId, myDispName);
        // The display name is logged only as a mask.
        logger.debug("udpateChatGroupMyDispName threadId = " + threadId + " MyDispName = ******");
        return count > 0;
    }

    public long addIncomingChatGroupEntryDefault(long threadId, long scGroupId, String owner, String globalGroupId, String name, String summary, long timestamp, String alias, String serialize, String subject) {
        // Passes the caller's arguments on in the same positions and fixes the final type argument
        // to 1.
        return addIncomingChatGroupEntry(threadId, scGroupId, owner, globalGroupId, name, summary, timestamp, alias, serialize, subject, 1);
    }

    /**
     * Keeps the first row in the cursor's order and deletes every later duplicate by its date. A
     * later row that shares the first row's date deletes the first row as well.
     */
    public void deleteSameGroup(String owner, String globalGroupId, String name) {
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByChatUriConversationOwner(resolver, owner, globalGroupId, name);
            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    // Skips the first row so that it survives; this block is reached only when the
                    // count is above 1.
                    cursor.moveToFirst();
                    cursor.moveToNext();
                    while (!cursor.isAfterLast()) {
                        int result = ChatGroupStore.deleteByChatUriConversationOwnerDate(resolver, owner, globalGroupId, name, cursor.getLong(cursor.getColumnIndex("date")));
                        logger.info("deleteSameGroup delete chatUri: " + owner + ", result: " + result);
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            logger.error("deleteSameGroup", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public ChatGroupInfo getChatGroupInfo(long threadId) {
        return ChatGroupStore.getGroupChatEntryByThreadId(context, threadId);
    }

    public boolean checkMessageFlag(long msgId) {
        return GroupMessageDao.markSendingAsFailed(resolver, msgId);
    }

    public boolean updateChatMemberDisplayName(long threadId, String displayName) {
        int count = ChatMemberTable.updateNickname(resolver, threadId, displayName);
        // The display name is logged only as a mask.
        logger.debug("udpateChatMemberDisplayName count = " + count + " displayname = ******");
        return count > 0;
    }

    public long addIncomingChatGroupEntry(long threadId, long scGroupId, String name, String sender, String owner, String date, long serverTs, String originator, String fileName, String biPayload, int type) {
        Uri uri = ChatGroupStore.insertChatGroup(
                resolver, getOwnerAddress(), threadId, scGroupId, sender, owner,
                serverTs, name, date, 1, type,
                0, 1, originator, fileName, biPayload);
        // -1 signals that the insert gave no uri. A non-numeric id segment throws
        // NumberFormatException to the caller.
        if (uri == null) {
            return -1;
        }
        long id = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addIncomingChatGroupEntry entryId =" + id);
        return id;
    }

    public boolean deleteSingleChatConversation(long threadId) {
        int count = SingleChatTable.deleteByThreadId(resolver, threadId);
        logger.debug("deleteSingleChatConversationByThreadId threadId = " + threadId + " count = " + count);
        return count > 0;
    }

    public String getGroupContributionId(long msgId) {
        String contributionId = GroupMessageDao.getContributionIdByMsgId(resolver, msgId);
        logger.debug("getGroupContributionId msgId = " + msgId + " contributionId = " + contributionId);
        return contributionId;
    }

    public boolean updateChatGroupChairMan(long threadId, String chairMan) {
        int count = ChatGroupStore.updateChairMan(resolver, threadId, chairMan);
        logger.debug("updateChatGroupChairMan chairMan = " + chairMan + " threadId = " + threadId + " count = " + count);
        return count > 0;
    }

    public long addIncomingGroupMessage(long threadId, String addr, String contribId, String callUrl, String serverTs, boolean isDeferred, String isSpam, long reason, String fileName, int biPayload) {
        return addFileMessage(threadId, addr, serverTs, contribId, callUrl, false, isDeferred, isSpam, reason, fileName, biPayload);
    }

    public HashMap<String, ChatMemberEntry> getGroupMemberMap(long threadId) {
        return GroupMessageDao.getMemberHashByThreadId(resolver, threadId);
    }

    public boolean markSmsExtMessageAsRead(long msgId) {
        ContentValues values = new ContentValues(1);
        // read is stored as the string "1", matching the string form used for status in
        // markSmsExtStatusAsSuccess.
        values.put("read", String.valueOf(1));
        // msgId is bound as a selection argument, so every extension row with that msg_id is
        // updated.
        int count = resolver.update(SmsExtTable.contentUri, values, "msg_id=?", new String[]{String.valueOf(msgId)});
        logger.debug("markSmsExtMessageAsRead count = " + count);
        return count > 0;
    }

    public boolean updateChatGroupIsDispInChatList(long threadId, int isDispInChatList) {
        int count = ChatGroupStore.updateIsDispInChatList(resolver, threadId, isDispInChatList);
        logger.debug("updateChatGroupIsDispInChatList threadId = " + threadId + " isDispInChatList = " + isDispInChatList);
        return count > 0;
    }

    /**
     * Same as addOutgoingGroupMessageWithFlags with unreadFlag fixed at 255. The summary is
     * derived from origStamp through getTextSummary.
     */
    public long addOutgoingGroupMessage(long threadId, String addr, String origStamp, String contribId, String fileSize, String fileType, String serviceCentreAddr, String msgTag, String strCorrId, boolean isDeferred, int status) {
        return addGroupMessage(
                threadId, addr, origStamp, contribId, fileSize,
                fileType, false, false, getTextSummary(origStamp),
                serviceCentreAddr, msgTag, strCorrId, isDeferred, -1,
                status, null, 255);
    }

    public List<ChatMemberEntry> getGroupMessages(long threadId, int system_message) {
        return GroupMessageDao.getMemberListByThreadId(context, threadId, system_message);
    }

    public boolean markSmsExtStatusAsSuccess(long msgId) {
        ContentValues values = new ContentValues(1);
        values.put("status", String.valueOf(0));
        int count = resolver.update(SmsExtTable.contentUri, values, "msg_id=?", new String[]{String.valueOf(msgId)});
        logger.debug("markSmsExtStatusAsSuccess count = " + count);
        return count > 0;
    }

    public boolean updateChatGroupIsRetrieve(long threadId, int isRetrieve) {
        int count = ChatGroupStore.updateIsRetrieve(resolver, threadId, isRetrieve);
        logger.debug("updateChatGroupIsRetrieve threadId = " + threadId + " isRetrieve = " + isRetrieve);
        return count > 0;
    }

    public long addOutgoingGroupMessageWithFlags(long threadId, String addr, String origStamp, String contribId, String fileSize, String fileType, String serviceCentreAddr, String msgTag, String strCorrId, boolean isDeferred, int status, int unreadFlag) {
        return addGroupMessage(
                threadId, addr, origStamp, contribId, fileSize,
                fileType, false, false, getTextSummary(origStamp),
                serviceCentreAddr, msgTag, strCorrId, isDeferred, -1,
                status, null, unreadFlag);
    }

    public boolean updateChatGroupStatus(long threadId, int status) {
        int result = ChatGroupStore.updateStatus(resolver, threadId, status);
        logger.debug("updateChatGroupStatus status = " + status + " threadId = " + threadId + " count = " + result);
        return result > 0;
    }

    /**
     * Fixes the fourth argument to "rcs.location", passes a null summary and uses status 0 and
     * flag 255.
     */
    public long addLocationGroupMessage(long threadId, String addr, String origStamp, String serviceCentreAddr, String msgTag, boolean isDeferred) {
        return addGroupMessage(
                threadId, addr, origStamp, "rcs.location", serviceCentreAddr,
                msgTag, false, false, null,
                null, null, null, isDeferred, -1,
                0, null, 255);
    }

    public int getGroupServiceKind(long msgId) {
        int result = GroupMessageDao.getServiceKindByMsgId(resolver, msgId);
        logger.debug("getGroupServiceKind msgId = " + msgId + " serviceKind = " + result);
        return result;
    }

    public boolean updateChatGroupType(long threadId, long type) {
        int result = ChatGroupStore.updateType(resolver, threadId, type);
        logger.debug("updateChatGroupType type = " + type + " threadId = " + threadId + " count = " + result);
        return result > 0;
    }

    // Returns the mapped type and a 0/1 flag for the given message type.
    public static int[] mapMessageType(int type) {
        int mapped = 7;
        int flag = 0;
        switch (type) {
            case 1:
                mapped = 1;
                break;
            case 3:
                // Type 3 is the only case that maps to a negative value.
                mapped = -1;
                flag = 1;
                break;
            case 4:
                mapped = 1;
                flag = 1;
                break;
            case 30:
                mapped = 16;
                break;
            case 50:
                mapped = 11;
                break;
            case 51:
                mapped = 12;
                break;
            case 52:
                mapped = 13;
                break;
            case 53:
                mapped = 21;
                break;
            case 54:
                mapped = 27;
                break;
            case 55:
                mapped = 28;
                break;
            case 60:
                mapped = 14;
                break;
            case 61:
                mapped = 15;
                break;
            case 63:
                mapped = 23;
                break;
            case 64:
                mapped = 24;
                break;
            case 100:
                mapped = 4;
                flag = 1;
                break;
            case 101:
                mapped = 4;
                break;
            case 102:
                mapped = 5;
                flag = 1;
                break;
            case 103:
                mapped = 5;
                break;
            case 104:
                mapped = 6;
                flag = 1;
                break;
            case 105:
                mapped = 6;
                break;
            case 106:
                mapped = 8;
                flag = 1;
                break;
            case 107:
                mapped = 8;
                break;
            case 108:
                mapped = 3;
                flag = 1;
                break;
            case 109:
                mapped = 3;
                break;
            case 110:
                flag = 1;
                break;
            case 111:
                break;
            default:
                mapped = 10;
                break;
        }
        return new int[]{mapped, flag};
    }

    /**
     * isOutgoing and messageType matter only for sendState values outside 0 to 6. For example,
     * state 9 with messageType 3 gives 2, an outgoing state 9 gives 16 and an incoming state 9
     * gives 4. The results 0 and 64 are the final states skipped by the mark methods above.
     */
    public static int mapSendStatus(int sendState, boolean isOutgoing, int messageType) {
        switch (sendState) {
            case 0:
                return 32;
            case 1:
                return 16;
            case 2:
                return 8;
            case 3:
                return 0;
            case 4:
                return 64;
            case 6:
                return 4;
            case 5:
                return 32;
            default:
                if (messageType == 3) {
                    return 2;
                }
                return isOutgoing ? 16 : 4;
        }
    }

    /**
     * seen matters only for states 0 and 3: (0, true) gives 32, (0, false) gives 2, (3, true)
     * gives 16 and (3, false) gives 4. States 4 to 7 all give 64, and unknown states give 2.
     */
    public static int mapDisplayStatus(int displayState, boolean seen) {
        switch (displayState) {
            case 0:
                return seen ? 32 : 2;
            case 1:
                return 32;
            case 2:
                return 32;
            case 3:
                return seen ? 16 : 4;
            case 4:
                return 64;
            case 5:
                return 64;
            case 6:
                return 64;
            case 7:
                return 64;
            case 8:
                return 8;
            case 9:
                return 0;
            case 10:
                return 32;
            default:
                return 2;
        }
    }
}
