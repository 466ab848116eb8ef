package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All static and instance methods go through the static contentResolver, so it must be set before
 * any of them is called.
 */
public class ImMessageStore {

    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();

    public static Logger logger = Logger.getLogger(TAG);

    public static ContentResolver contentResolver;

    public static String cachedFirstValue = null;

    public static String cachedSecondValue = null;

    /**
     * Applies the flag to video and file messages.
     */
    public static void applyMessageFlag(Message2 msg, boolean read) {
        // Priority decides the cast. 6 must be a VideoMessage and 7 a ResendableMessage, otherwise
        // the cast throws ClassCastException. Any other priority leaves the message unchanged.
        switch(msg.getPriority()) {
            case 6:
                VideoMessage videoMessage = (VideoMessage) msg;
                videoMessage.setLocal(read);
                break;

            case 7:
                ResendableMessage fileMessage = (ResendableMessage) msg;
                fileMessage.setLocal(read);
                break;
        }
    }

    // DELETE
    public static int deleteMessageForResume2(long recordId, long msgId, int chatType) {
        ContentResolver resolver = contentResolver;
        int count = 0;
        // chatType 1 deletes from the SMS table and 2 from the group message table. Any other
        // chatType deletes no message row.
        if (msgId > 0) {
            if (1 == chatType) {
                try {
                    Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + msgId);
                    count = resolver.delete(uri, null, null);
                } catch (Exception e) {
                    // A failed SMS delete is only logged. The message extension is still deleted
                    // below and count stays 0.
                    LogApi.d(TAG, "deleteMessageForResume delete sms exception messageId = " + msgId);
                }
                deleteMessageExtension(msgId);
            } else if (2 == chatType) {
                count = GroupMessageDao.deleteByMsgId(resolver, msgId);
            }
            LogApi.d(TAG, "deleteMessageForResume()"
                            + " delete message,"
                            + " msgId:" + msgId + ","
                            + " chatType:" + chatType + ","
                            + " count:" + count
            );
        }
        // When recordId > 0, this count replaces the message count. The caller then gets the
        // number of file rows removed, not messages. With both ids <= 0 nothing is deleted and 0
        // is returned.
        if (recordId > 0) {
            count = FileTransferDao.deleteByRecordId(contentResolver, recordId);
            LogApi.d(TAG, "deleteMessageForResume() "
                    + "delete file info, "
                    + "recordId:" + recordId + ","
                    + " chatType:" + chatType + ","
                    + " count:" + count
            );
        }
        return count;
    }

    /**
     * Update a text message status to sent.
     *
     * @param msgId
     * @return whether a row was updated
     */
    public static boolean markOutgoingTextSent(long msgId) {
        Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues cv = new ContentValues(2);
        cv.put("type", Integer.valueOf(2));
        cv.put("status", Integer.valueOf(16));
        // Rows whose status is 64 or 0 are not changed. The method then returns false even though
        // the message exists.
        int cnt = contentResolver.update(messageUri, cv, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsSent() msgId:" + msgId + ",count:" + cnt);
        return (cnt > 0);
    }

    /**
     * Update a text message status to undelivered.
     *
     * @param msgId
     * @return whether a row was updated
     */
    public static boolean markOutgoingTextUndelivered(long msgId) {
        Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues cv = new ContentValues();
        cv.put("type", Integer.valueOf(2));
        cv.put("status", Integer.valueOf(9));
        int cnt = contentResolver.update(messageUri, cv, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsUndelivered() msgId:" + msgId + ",count:" + cnt);
        return (cnt > 0);
    }

    /**
     * Update a text message status to imdn refused.
     *
     * @param msgId
     * @return whether a row was updated
     */
    public static boolean markSmsExtImdnRefused(long msgId) {
        ContentValues cv = new ContentValues(1);
        // The status is stored as the string "2", and msg_id is bound as a selection argument
        // rather than concatenated.
        cv.put("status", String.valueOf(2));
        int cnt = contentResolver.update(SmsExtTable.contentUri, cv, "msg_id=?", new String[] {
                String.valueOf(msgId)
        });
        logger.debug("markSmsExtImdnStatusAsRefused count = " + cnt);
        return (cnt > 0);
    }

    public static ChatGroupInfo createGroupInfo(String alias, long thread_id, long SCgroupId,
            String avatarPath, String creatorUri, long lastTime, String name,
            String announcement, int type, int mstatus, int mute, int pin, String subject,
            String extra, String tag) {
        ChatGroupInfo chatGroupMessage = new ChatGroupInfo();
        chatGroupMessage.setAlias(normalizeAddress(alias));
        chatGroupMessage.setThreadId(thread_id);
        chatGroupMessage.setScGroupId(SCgroupId);
        chatGroupMessage.setAvatarPath(avatarPath);
        chatGroupMessage.setCreatorUri(creatorUri);
        chatGroupMessage.setLastTime(lastTime);
        chatGroupMessage.setName(name);
        // The announcement fills both remark and announcement. There is no separate remark
        // parameter.
        chatGroupMessage.setRemark(announcement);
        chatGroupMessage.setAnnouncement(announcement);
        chatGroupMessage.setType(type);
        chatGroupMessage.setStatus(mstatus);
        chatGroupMessage.setMute(mute);
        chatGroupMessage.setPinned(pin);
        chatGroupMessage.setSubject(subject);
        chatGroupMessage.setExtra(extra);
        chatGroupMessage.setTag(tag);
        return chatGroupMessage;
    }

    public static ChatMemberEntry createGroupMember(long threadId, long scGroupId, String name,
            String rcsUri, int role, int status, int groupManageType) {
        ChatMemberEntry chatGroupMemberEntry = new ChatMemberEntry();
        chatGroupMemberEntry.setThreadId(threadId);
        chatGroupMemberEntry.setRcsUri(rcsUri);
        chatGroupMemberEntry.setRole(role);
        chatGroupMemberEntry.setStatus(status);
        chatGroupMemberEntry.setNickname(name);
        chatGroupMemberEntry.setGroupManageType(groupManageType);
        return chatGroupMemberEntry;
    }

    public static Message2 fileMessageFromCursor(Cursor cursor) {
        int contentType2 = mapServiceKind(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
        long msgId = cursor.getLong(cursor.getColumnIndexOrThrow("msg_id"));
        long type = cursor.getLong(cursor.getColumnIndexOrThrow("type"));
        int transferState = cursor.getInt(cursor.getColumnIndexOrThrow("transfer_status"));
        int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("file_size"));
        int progress = cursor.getInt(cursor.getColumnIndexOrThrow("transfer_progress"));
        String globalDate = cursor.getString(cursor.getColumnIndexOrThrow("global_date"));
        String globalMsgId = cursor.getString(cursor.getColumnIndexOrThrow("global_msg_id"));
        int chatType =  cursor.getInt(cursor.getColumnIndexOrThrow("chat_type"));
        String giftUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("compress_path"));
        int fileDuration = cursor.getInt(cursor.getColumnIndexOrThrow("file_duration"));
        // Every stored type except 1 is treated as incoming.
        boolean isIncomeMsg = type == 1 ? false: true;
        long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
        int status2 = mapDisplayStatus(transferState, isIncomeMsg);
        String originName = cursor.getString(cursor.getColumnIndexOrThrow("peer_name"));
        String originUri = cursor.getString(cursor.getColumnIndexOrThrow("peer_uri"));
        PeerInfo peer = new PeerInfo(originUri);
        peer.setName(originName);
        String fileId = cursor.getString(cursor.getColumnIndexOrThrow("file_id"));
        int iserviceKind = cursor.getInt(cursor.getColumnIndexOrThrow("service_kind"));
        String fileBrandedUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_download_url"));
        // The contact lookup result replaces the raw peer_uri when it is not null. Otherwise
        // peer_uri is kept.
        String originNumberTemp = RcsContact.getContactUri(originUri);
        if (originNumberTemp == null) {
            peer.setUri(originUri);
        } else {
            peer.setUri(originNumberTemp);
        }
        String contributionId = cursor.getString(cursor.getColumnIndexOrThrow("contribution_id"));
        String replyToContributionId = cursor.getString(cursor.getColumnIndexOrThrow("reply_to_contribution_id"));
        String replyTo = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
        FileMessage2 message2 = null;
        switch (contentType2) {
            case 5:
                message2 = new ImageMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        giftUrl, chatType);
                break;
            case 6:
                message2 = new VideoMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate, chatType);
                break;
            case 7:
                message2 = new ResendableMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        giftUrl, chatType);
                break;
            case 8:
                message2 = new VCardMessage(msgId, isIncomeMsg, peer, globalMsgId, globalDate, chatType);
                // getColumnIndex is used here, unlike the other reads, which throw when a column
                // is missing.
                String jsonStr = cursor.getString(cursor.getColumnIndex("file_path"));
                ((VCardMessage)message2).setVcardJson(jsonStr);
                break;
            default:
                logger.debug("fillFileMessageListByCursor in case : " + contentType2);
                // The file id is passed to the generic file message only while the IM feature is
                // enabled.
                if (ImConfig.getInstance().isImFeatureEnabled()) {
                message2 = new FileMessage2(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        4, chatType, fileId);
                } else {
                 message2 = new FileMessage2(msgId, isIncomeMsg, peer, globalMsgId, globalDate,
                        4, chatType);
                }

                break;
        }
        // Every branch above assigns message2, including default, so it is never null here.
        message2.setSendTime(threadId);
        // Several setters receive columns with other names. file_name goes to file path,
        // file_duration to sub type, compress_path to thumb path, transfer_progress to duration,
        // and the contribution and reply columns to the sender fields. Readers of these fields
        // depend on this pairing.
        message2.setFilePath(giftUrl);
        message2.setSubType(fileDuration);
        message2.setThumbPath(filePath);
        message2.setFileSize(fileSize);
        message2.setDuration(progress);
        message2.setStatus(status2);
        message2.setDeliveryStatus(status2);
        message2.setContentType(iserviceKind);
        message2.setSenderName(contributionId);
        message2.setSenderNumber(replyToContributionId);
        message2.setSenderAddress(replyTo);
        message2.setSourceUrl(fileBrandedUrl);
        return message2;
    }

    public static Cursor queryThreadMessages(long threadId, long startMsgId, int size, boolean asc) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("thread_id")
                .append("= ? ")
                .append(" AND ")
                .append("type")
                .append(" not in(?,?)")
                .append(" AND ")
                .append("(")
                .append("file_mode")
                .append(" in(?,?,?,?) OR ")
                .append("status")
                .append(" = ?)");

        // Turns the thread id into its decimal text, so 42 becomes "42".
        StringBuilder selectionArgsBuilder = new StringBuilder().append(threadId);
        // The arguments must match the placeholders in order: one thread id, two excluded types
        // (3, 30), four file modes (0, 1, 3, 2), then one status (6). That makes eight in all.
        String[] selectionArgs = new String[]{selectionArgsBuilder + "",
                "3",
                "30",
                "0",
                "1",
                "3",
                "2",
                "6"
        };
        // The selection is turned into a string only after the builder has been passed here, so
        // anything appended to it is part of the query.
        String sortClause = buildIdQuerySuffix(selectionBuilder, startMsgId, size, asc);
        return contentResolver.query(GroupMessageDao.chatGroupMessageUri, GroupMessageDao.allColumns,
                selectionBuilder.toString(), selectionArgs, sortClause);
    }


    public static boolean markTextMessageStatus(long msgId, int status) {
        Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        ContentValues cv = new ContentValues(1);
        cv.put("status", Integer.valueOf(status));
        // No status filter is applied. The row addressed by the id URI is updated whatever its
        // current status, unlike the sent and undelivered updates.
        int cnt = contentResolver.update(messageUri, cv, null, null);
        logger.debug("markTextMessageStatus msgId = " + msgId + " status = " + status + " count = " + cnt);
        return (cnt > 0);
    }

    public static FileTransferEntry createTextMessage(long msgId, long threadId, int direction, String fileName,
                                                       String mimeType, String thumbnailPath, long fileSize,
                                                       String mediaPath, int errorCode, long transferId, int state,
                                                       String sender, String recipient, String remotePath,
                                                       String localPath, String fileUrl, int transferStatus,
                                                       String downloadUrl, long validity, int transferTypeCode,
                                                       String caption, String remark, String sourcePath,
                                                       String destinationPath, boolean paused, String tempPath,
                                                       int retryCount) {
        FileTransferEntry foldEntry = new FileTransferEntry();
        foldEntry.setRecipient(recipient);
        foldEntry.setMessageId(msgId);
        foldEntry.setThreadId(threadId);
        foldEntry.setDirection(direction);
        foldEntry.setFileName(fileName);
        foldEntry.setMimeType(mimeType);
        foldEntry.setThumbnailPath(thumbnailPath);
        foldEntry.setFileSize(fileSize);
        foldEntry.setMediaPath(mediaPath);
        foldEntry.setErrorCode(errorCode);
        foldEntry.setTransferId(transferId);
        foldEntry.setState(state);
        foldEntry.setSender(sender);
        foldEntry.setRemotePath(remotePath);
        foldEntry.setFileUrl(fileUrl);
        foldEntry.setLocalPath(localPath);
        foldEntry.setTransferStatus(transferStatus);
        foldEntry.setDownloadUrl(downloadUrl);
        foldEntry.setValidity(validity);
        foldEntry.setTransferTypeCode(transferTypeCode);
        foldEntry.setCaption(caption);
        foldEntry.setRemark(remark);
        foldEntry.setSourcePath(sourcePath);
        foldEntry.setDestinationPath(destinationPath);
        foldEntry.setPaused(paused);
        foldEntry.setTempPath(tempPath);
        foldEntry.setRetryCount(retryCount);
        return foldEntry;
    }


    /**
     * Queries the address stored for a message id.
     *
     * @param msgId
     * @return address
     */
    public static String queryAddress(long msgId) {
        // An empty string is returned when no extension row exists or the query fails. Only the
        // first row is read.
        String address = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor.getString(cursor.getColumnIndex("address"));
            }
        } catch (Exception e) {
            logger.error("queryAddress", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * Add a incoming text group message.
     *
     * @param threadId the thread id
     * @param address the address
     * @param globalDate the global date
     * @param globalMsgId the global message id
     * @param timestamp the timestamp
     * @param isRead the is read
     * @param body the body
     * @param contributionId the contribution id
     * @param iServiceKind the service kind
     * @return the msg id
     */
    public long addIncomingTextGroupMessage(long threadId, String address,
                                             String globalDate, String globalMsgId, long timestamp, boolean isRead,
                                             String body, String contributionId, int iServiceKind) {
        Uri insertUri = GroupMessageDao.insertGroupMessage(contentResolver, threadId, 1, address, timestamp,
                (isRead ? 1 : 0), 2, globalDate, globalMsgId, 0, "", body, 0, null, null, null
                ,contributionId,iServiceKind);
        // A failed insert returns -1. Otherwise the new row id is parsed from the last segment of
        // the returned URI.
        if (insertUri == null) {
            return -1;
        }
        // parseLong throws NumberFormatException if that segment is not numeric.
        long msgId = Long.parseLong(insertUri.getLastPathSegment());
        logger.debug("addIncomingTextGroupMessage text = ******, threadId = "
                + threadId + ", msgId = " + msgId + ", address = " + address
                + ", globalMsgId = "+ globalMsgId  + ", iServiceKind = "+ iServiceKind);
        if (true == SciIm.getIMBackUpFlag()) {
            ChatGroupInfo chatGroup =
                    getInstance().getChatGroupInfo(threadId);
            if (chatGroup != null) {
                // From here on the method can return 1 or 0 in place of the new msgId, even though
                // the incoming message row is already inserted. It returns 1 when the group has no
                // info row or no backup thread is obtained, and 0 when the member list is missing
                // or holds a null entry.
                ChatGroupInfo group = createGroupInfo(getOwnerAddress(), 0, 0, chatGroup.getExtra(),
                        chatGroup.getCreatorUri(), timestamp, chatGroup.getName(),
                        chatGroup.getAnnouncement(), chatGroup.getType(), chatGroup.getStatus(),
                        chatGroup.getMute(), chatGroup.getPinned(), chatGroup.getSubject(),
                        chatGroup.getExtra(), null);
                // The backup copy goes into its own group thread, found or created from the
                // original group's details. Anything <= 0 is treated as failure.
                long threadId2 = getOrCreateGroupChatThreadId(group);
                String tag = TAG;
                SciLog.d(tag,"Receive backup message report group threadId:"+threadId2);
                if (threadId2 > 0) {
                    resetImbGroupThreadId(threadId2,threadId2);
                    // The backup copy is always stored as unread, whatever isRead was for the
                    // original message.
                    ShareRecord msg = newMessageEntry(2, threadId2, 1, address,
                            timestamp, false, 4, globalDate, globalMsgId, 0, null,
                            body, 0, chatGroup.getExtra(), null, null, null,iServiceKind);
                    SciLog.d(tag,"backup message msgId:"+addTmpGroupChatMessage(msg));
                }else{
                    return 1;
                }

                // The member list is read from the original thread, not the backup thread.
                List<ChatMemberEntry> list =
                        getInstance().getGroupMessages(
                                threadId, -1);
                if (list == null) {
                    SciLog.d(tag,"addIncomingTextGroupMessage to get members");
                    return 0;
                }

                Iterator<ChatMemberEntry> it = list.iterator();
                if (it == null) {
                    return 0;
                }
                // Members are copied only when the temporary table has none for the backup thread
                // yet, so later messages in the same group do not add the members again.
                if (!chatMemberIsExistInTmpTable(threadId2)){
                    while (it.hasNext()) {
                        ChatMemberEntry member = it.next();
                        // A null entry stops the copy. Members added before it stay in the
                        // temporary table.
                        if (member == null) {
                            return 0;
                        }
                        // Each copied member keeps only its RCS URI. Role, status and manage type
                        // are 0 and the nickname is null.
                        addTmpChatMember(createGroupMember(threadId2,0,null,member.getRcsUri(),0,0,0));
                    }
                }

            }else{
                return 1;
            }
        }
        return msgId;
    }

    public HashMap<String, ChatGroupInfo> getAddressMap(String address) {
        return ChatGroupStore.getAllGroupInfo2(address,new int[]{1,2,7,3});

    }
    /**
     * Add a text message.
     *
     * @param threadId the thread id
     * @param address the address
     * @param body the body
     * @param isRead the is read
     * @return the msg id
     */
    public long addTextMessage(long threadId, String address, String globalDate, String isFcs,
                               String recordId, String serviceCenter, String body, String subject, String extra,
                               boolean isRead, int messageType, String slotId) {
        // Plain text messages are always stored with service kind 255.
        return insertTextMessage(threadId, address, globalDate, isFcs, recordId, serviceCenter, body,
                subject, extra, isRead, messageType, slotId, 255);
    }

    public long getMaxThreadId() {
        long threadIdFromSDK = ChatGroupStore.getMaxThreadId2(contentResolver);
        LogApi.d(TAG, "getMaxThreadId threadIdFromSDK = " + threadIdFromSDK);
        return threadIdFromSDK;
    }

    // UPDATE
    public boolean updateFileBrandedUrl2(long recordId, String fileBrandedUrl) {
        int count = FileTransferDao.updateBrandedUrl(contentResolver, recordId, fileBrandedUrl);
        logger.debug("updateFileBrandedUrl()"
                + " recordId:" + recordId + ","
                + "fileBrandedUrl:" + fileBrandedUrl + ","
                + "count:" + count
        );
        return (count > 0);
    }

    public long insertTextMessage(long threadId, String address, String globalDate, String isFcs,
                                  String recordId, String serviceCenter, String body, String subject, String extra,
                                  boolean isRead, int messageType, String slotId, int serviceKind) {
        // insertSmsMessage takes serviceCenter before isFcs and recordId, so the arguments are in
        // a different order from this method's parameters. Keep them aligned when either signature
        // changes.
        return insertSmsMessage(threadId, address, globalDate, serviceCenter, isFcs, recordId, false,
                false, null, body, subject, extra, isRead, -1L, messageType, slotId, serviceKind);
    }

    public long getMaxThreadIdFromSms2() {
        long maxThreadId = -1;
        Cursor cr = null;
        try {
            cr = contentResolver.query(ChatGroupStore.CONTENT_URI, null, null, null, "thread_id DESC");
            if (cr != null && cr.getCount() >= 1) {
                cr.moveToFirst();
                // Returns one more than the highest thread_id, so a top value of 41 gives 42. It
                // returns -1 when the table is empty or a SQLiteException is caught. Other
                // exceptions propagate, but the cursor is still closed.
                maxThreadId = cr.getLong(cr.getColumnIndexOrThrow("thread_id")) + 1;
            }
        } catch (SQLiteException e) {
            logger.error("getMaxThreadIdFromSms() caught SQLiteException");
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        LogApi.d(TAG, "getMaxThreadIdFromSms threadIdFromSms = " + maxThreadId);
        return maxThreadId;
    }

    // UPDATE
    public boolean updateTransferStatus2(long recordId, String fileDownloadUrl) {
        int count = FileTransferDao.updateFileDownloadUrl(contentResolver, recordId, fileDownloadUrl);
        logger.debug("updateTransferStatus()"
                + " recordId:" + recordId + ","
                + "fileDownloadUrl:" + fileDownloadUrl + ","
                + "count:" + count
        );
        return (count > 0);
    }

    public long addFileRecord(long threadId, String content, int contentType) {
        Uri result = ChatMemberTable.insertChatMember(contentResolver, threadId, 0L, null, content, 1, contentType, 0);
        long groupMessageUri = -1;
        // The new row id is taken from the returned URI's last segment, or -1 when the insert
        // fails.
        if (result == null) {
            groupMessageUri = -1;
        } else {
            groupMessageUri = Long.parseLong(result.getLastPathSegment());
        }
        return groupMessageUri;
    }

    public Message2 getMessageByMessageId2(long messageId, int type) {
        logger.debug("getMessageByMessageId()"
                + " msgId = " + messageId + ","
                + "chatType:" + type
        );
        List<Message2> simpleMessageList = new ArrayList<Message2>(2);
        Cursor smsCursor = null;
        try {
            Uri queryUri = null;
            // Type 1 reads the SMS table. Every other type reads the group message table.
            if (1 == type) {
                queryUri = SmsTable.SmsUris.smsUri;
            } else {
                queryUri = GroupMessageDao.chatGroupMessageUri;
            }
            // messageId is a long, so it is inserted straight into the selection as a number.
            String smsSelection = "_id=" + messageId;
            smsCursor = contentResolver.query(queryUri, new String[] {
                    "*"
            }, smsSelection, null, null);
            if (1 == type) {
                readSmsList(simpleMessageList, smsCursor, false);
            } else {
                loadMessageList(simpleMessageList, smsCursor);
            }
        } catch (Exception e) {
            logger.error("getMessageByMessageId", e);
        } finally {
            if (smsCursor != null) {
                smsCursor.close();
            }
        }
        // Only the first parsed message is returned. It is null when no row matched or the query
        // threw.
        if (!simpleMessageList.isEmpty()) {
            return simpleMessageList.get(0);
        }
        return null;
    }

    public String queryFileId(long msgId) {
        // An empty string is returned when no row exists or the query fails.
        String fileId = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                fileId = cursor.getString(cursor.getColumnIndex("file_id"));
            }
        } catch (Exception e) {
            logger.error("queryFileId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileId;
    }

    public boolean updateFileRecord(long contactId, long recordId,
                                    String filePath, int transferState) {
        int count = FileTransferDao.updateMsgIdAndFileContent(contentResolver, contactId, recordId,
                filePath, transferState);
        return (count > 0);
    }

    public long addMemberEnterMessage(long threadId, String memberAddress, boolean isRead) {
        // Enter, leave and invite notices use codes 50, 51 and 52. The text is the member address
        // followed by a fixed phrase.
        long msgId = addMessageNow(threadId, memberAddress, isRead,
                50, memberAddress + " join this group chat");
        LogApi.d(TAG, "addMemberEnterTextGroupMessage address = " + memberAddress + " threadId = " + threadId + " msgId = "
                + msgId);
        return msgId;
    }

    public boolean updateFileName2(long messageId, String fileName) {
        int count = FileTransferDao.updateFileNameSafely(contentResolver, messageId, fileName);
        logger.debug("updateFileName()"
                + " recordId:" + messageId + ","
                + "fileName:" + fileName + ","
                + "count:" + count
        );
        return (count > 0);
    }

    public long addMemberInviteMessage(long threadId, String memberAddress) {
        // The invite text depends on whether the app is the default SMS app. Invite notices are
        // always stored as read.
        boolean isIsmsEnable = AppContext.isDefaultSmsEnabled();
        String inviteMsg = " is invited to this group chat";
        if (!isIsmsEnable) {
            inviteMsg = " is waiting to join this group chat";
        }
        long msgId = addMessageNow(threadId, memberAddress, true, 52, memberAddress + inviteMsg);
        LogApi.d(TAG,
                "addMemberInviteTextGroupMessage address = " + memberAddress + " threadId = " + threadId + " msgId = "
                        + msgId);
        return msgId;
    }

    /**
     * A thread id <= 0 returns -1 without querying. No sort order is given, so when the thread has
     * several messages, which _id comes back is up to the provider.
     */
    public final long getMessageIdByThreadId(long threadId){
        if(threadId <= 0) {
            logger.error("getMessageIdByThreadId error, threadId = " + threadId);
            return -1;
        }
        long result =  -1;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SmsTable.SmsUris.smsUri, new String[]{"_id"},
                    "thread_id=?",new String[] {String.valueOf(threadId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            logger.error("getMessageIdByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean removeFileRecord(long messageId, String recordId) {
        int count = FileTransferDao.updateFileName3(contentResolver, messageId, recordId);
        return (count > 0);
    }

    public long addMemberLeaveMessage(long threadId, String memberAddress, boolean isRead) {
        long msgId = addMessageNow(threadId, memberAddress, isRead, 51, memberAddress
                + " left this group chat");
        LogApi.d(TAG, "addMemberLeaveTextGroupMessage address = " + memberAddress + " threadId = " + threadId + " msgId = "
                + msgId);
        return msgId;
    }

    /**
     * The cursor must already be on a row. Each getColumnIndexOrThrow throws
     * IllegalArgumentException when its column is absent. Several columns feed setters with
     * different names, such as chair_man into last message and is_saved_to_contact into mute.
     */
    public final void fillGroupInfoFromCursor(Cursor cursor, ChatGroupInfo chatGroup) {

        chatGroup.setRecordId(
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        chatGroup.setThreadId(
                cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
        chatGroup.setScGroupId(
                cursor.getLong(cursor.getColumnIndexOrThrow("sc_group_id")));
        chatGroup.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        chatGroup.setAlias(
                cursor.getString(cursor.getColumnIndexOrThrow("owner_addr")));
        chatGroup.setNotice(
                cursor.getString(cursor.getColumnIndexOrThrow("my_display_name")));
        chatGroup.setLastMessage(
                cursor.getString(cursor.getColumnIndexOrThrow("chair_man")));
        chatGroup.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        chatGroup.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        chatGroup.setAvatarPath(
                cursor.getString(cursor.getColumnIndexOrThrow("global_group_id")));
        chatGroup.setCreatorUri(
                cursor.getString(cursor.getColumnIndexOrThrow("chat_uri")));
        chatGroup.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
        chatGroup.setAnnouncement(cursor.getString(cursor.getColumnIndexOrThrow("server_subject")));

        chatGroup.setMute(
                cursor.getInt(cursor.getColumnIndexOrThrow("is_saved_to_contact")));
        chatGroup.setPinned(
                cursor.getInt(cursor.getColumnIndexOrThrow("is_disp_in_chat_list")));
        chatGroup.setSubject(
                cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
        chatGroup.setExtra(
                cursor.getString(cursor.getColumnIndexOrThrow("contribution_id")));
        chatGroup.setTag(
                cursor.getString(cursor.getColumnIndexOrThrow("reply_to_contribution_id")));
        // Any non-zero is_retrieve marks the group as silent.
        chatGroup.setSilent((0 != cursor.getInt(cursor.getColumnIndexOrThrow("is_retrieve"))));
    }

    /**
     * Query file status.
     *
     * @param fileId the file id
     * @return the int
     */
    public int queryFileStatus(long fileId) {
        int fileStatus = -1;
        Cursor cursor = null;
        try {
            // The value is looked up as a message id in the extension table. It returns -1 when no
            // row is found or the query fails.
            cursor = SmsExtTable.queryByMsgId(contentResolver, fileId);
            if (cursor != null && cursor.moveToFirst()) {
                fileStatus = cursor.getInt(cursor.getColumnIndex("file_status"));
            }
        } catch (Exception e) {
            logger.error("queryFileStatus", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileStatus;
    }

    public boolean updateFileTransferState(long recordId, int status, long messageId, long fileId) {
        // Only status 2 is written. Any other status returns false without touching the database.
        if (status != 2) {
            return false;
        }
        int count = FileTransferDao.updateTransferStatusAndProgress2(contentResolver, recordId, status,
                messageId, fileId);
        return (count > 0);
    }

}
