package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.imb.ImbChatMemberTable;
import com.hihonor.rcs.imb.ImbGroupChatTable;
import com.hihonor.rcs.imb.ImbGroupMessageTable;
import com.hihonor.rcs.imb.ImbSingleChatTable;
import com.hihonor.rcs.imb.ImbSmsExtTable;
import com.hihonor.rcs.imb.ImbSmsTable;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciLog;

// Message store operations for single chats, group chats, SMS and file transfer records.
public class ImMessageStore {
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();
    public static String cachedValue = null;
    public static String cachedText = null;
    public static Logger logger = Logger.getLogger(TAG);
    public static ImMessageStore instance = null;
    /**
     * Must be set through setResolver before the query and update methods run. Most of them
     * dereference it without a null check.
     */
    public static ContentResolver contentResolver;
    /**
     * Set through setContext. getConversationIdByMessageId and deleteMessage2 use it instead of
     * contentResolver.
     */
    public static Context appContext;
    
    public static boolean initialized = false;

    public static Message2 queryContributionInfo(final long msgId) {
        // Always returns a Message2. It stays empty when no extension row exists or the query
        // fails.
        Message2 msg = new Message2();
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                msg.setSenderName(cursor.getString(cursor
                        .getColumnIndex("contribution_id")));
                msg.setSenderNumber(cursor.getString(cursor
                        .getColumnIndex("reply_to_contribution_id")));
                msg.setSenderAddress(cursor.getString(cursor
                        .getColumnIndex("reply_to")));
                msg.setContentType(cursor.getInt(cursor
                        .getColumnIndex("service_kind")));

            }
        } catch (Exception ex) {
            logger.error("queryGlobalDateTime", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return msg;
    }

    /**
     * 根据groupChatId来获取threadId，如果存在，则返回已有threadId，否则创建一个临时的group chat消息会话并返回其Id.
     */
    public static long getOrCreateGroupChatThreadId(ChatGroupInfo groupChat) {
        if (groupChat == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            // The existing group thread is looked up by getAvatarPath() as the global group id.
            cursor = ImbGroupChatTable.queryGroupChatByGlobalGroupId(
                    contentResolver, groupChat.getAvatarPath());
            if (cursor != null && cursor.moveToFirst()) {
                int exitThreadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));
                SciLog.d(TAG, "addTempGroupChat exist threadId:"
                        + exitThreadId);
                return exitThreadId;
            }
        } catch (Exception ex) {
            logger.error("getFileTransferIddMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri resultUri = ImbGroupChatTable.addExtChatGroupEntry(
                contentResolver, groupChat);
        if (resultUri == null) {
            return -1;
        }
        // The new thread id is the last path segment of the inserted URI. A non-numeric segment
        // throws NumberFormatException, which is not caught here.
        long threadId = Long.parseLong(resultUri
                .getLastPathSegment());
        SciLog.d(TAG, "addTempGroupChat new threadId:"
                + threadId);
        return threadId;
    }

    public static void ensureSingleChatThread(final SingleChatEntry chatInfo) {
        if (chatInfo == null) {
            return;
        }
        Cursor cursor = null;
        String convId = chatInfo.getConversationId();
        logger.info("addTempSingleChat convId:" + convId);
        try {
            cursor = ImbSingleChatTable.querySingleChatByConvId(
                    contentResolver, convId);
            if (cursor != null && cursor.moveToFirst()) {
                int exitThreadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));
                SciLog.d(TAG, "addTempGroupChat exist threadId:"
                        + exitThreadId);
                // An existing thread ends the method without inserting anything.
                return;
            }
        } catch (Exception ex) {
            logger.error("getFileTransferIddMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ImbSingleChatTable.addExtSingleChat(contentResolver, chatInfo);
    }

    public static boolean markAllMediaMessageTypeAsIm() {
        boolean result = true;
        // The built clause is: service_center LIKE 'rcs.%' AND service_center!='rcs.location'.
        // Rows already holding "rcs.im" also match and are rewritten, so they count toward the
        // result.
        StringBuilder whereClause = new StringBuilder("service_center").append(" LIKE '")
                .append("rcs.").append("%' AND ").append("service_center").append("!='")
                .append("rcs.location").append("'");
        try {
            ContentValues values = new ContentValues(1);
            values.put("service_center", "rcs.im");
            final int count = contentResolver.update(SmsTable.SmsUris.smsUri, values,
                    whereClause.toString(), null);
            logger.debug("markAllMediaMessageTypeAsIm count = " + count);
            // Returns false when no row changed, even if nothing needed changing.
            result = count > 0 ? true : false;
        } catch (Exception ex) {
            LogApi.e(TAG, "markAllMediaMessageTypeAsIm has exception" + ex.getMessage());
            result = false;
        }
        return result;
    }

    
    public static void removeFileTransfer(long msgId, int chatType) {
        deleteFileTransferEntry(msgId, chatType);
    }

    public static long addTempSingleMessage(ConversationEntry conversation) {
        if (conversation == null) {
            return -1;
        }

        Uri resultUri = ImbSmsTable.addSingleSms(contentResolver, conversation);
        if (resultUri == null) {
            logger.error("addTempSingleIM failed");
            return -1;
        }

        // The message id is the last path segment of the inserted URI. -1 means a null input or a
        // failed insert.
        return Long.parseLong(resultUri.getLastPathSegment());
    }

    public static long getConversationIdByAddress(final String address) {
        ContentResolver cr = contentResolver;
        Cursor cursor = null;
        long cId = -1;
        String addressNoWhiteSpace = null;
        String whereClause = null;
        String[] selectionArgs = null;

        //合法性检查，如果传进的address是null,直接返回默认线程0
        if (null == address || TextUtils.isEmpty(address)) {
            // A null or empty address yields thread 0. No match or a failed query yields -1, so
            // callers can tell the two apart.
            return 0;
        }

        // 对address去除空格、"-"等处理
        addressNoWhiteSpace = normalizeAddress(address);

        int matchMode;
        // Addresses at least getMaxUriLenForCmp() long are matched as a substring of their
        // getOnlyUri() form. Shorter ones must equal the stored address exactly.
        if (addressNoWhiteSpace.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
            //对于足够长的号码，采用onlyUri方式做比较
            String onlyUri = SysApi.PhoneUtils.getOnlyUri(addressNoWhiteSpace);
            // The selection is placed inside the provider's own parentheses, so the early ")"
            // closes the WHERE part and "group by (thread_id" is closed by the provider's ")". The
            // result is one row per thread, and SMS rows in threads of type 1 are left out.
            whereClause = "address" + " like ? "
                    + "and thread_id not in (select _id from threads where type = 1)) group by (thread_id ";
            selectionArgs = new String[] {
                    "%" + onlyUri + "%"
            };
            matchMode = 1;
        } else {
            //对于其余号码，采用全匹配方式
            whereClause = "address" + " = ? "
                    + "and thread_id not in (select _id from threads where type = 1)) group by (thread_id ";
            selectionArgs = new String[] {
                    addressNoWhiteSpace
            };
            matchMode = 0;
        }


        try {
            cursor = cr.query(SmsTable.SmsUris.smsUri, null, whereClause,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (0==matchMode) {
                    cId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    String dbAddr = cursor.getString(cursor.getColumnIndex("address"));
                    logger.debug("MessageTable getConversationIdByAddress strict matching dbAddr =" + dbAddr + " theadId = " + cId);
                } else {
                    // The fuzzy LIKE can return several threads, so the whole cursor goes to
                    // getThreadIdByFuzzyMatch to pick one.
                    cId = getThreadIdByFuzzyMatch(cursor, addressNoWhiteSpace);
                }
            }
        } catch (Exception ex) {
            logger.error("getConversationIdByAddress exception.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cId;
    }

    public static boolean resetImbGroupThreadId(long recordId, long newThreadId) {
        SciLog.d(TAG, "resetImbGroupThreadId recordId:" + recordId
                + " newThreadId:" + newThreadId);
        int num = ImbGroupChatTable.udpateImbThreadId(contentResolver,
                recordId, newThreadId);
        // True only when at least one group-chat row took the new thread id.
        return (num > 0) ? true : false;
    }

    public static void addExtMessageEntry(ConversationEntry conversation) {
        if (conversation == null) {
            return;
        }
        ImbSmsExtTable.addExtMessage(contentResolver, conversation);
        return;
    }

    public static long getConversationIdByMessageId(long messageId) {
        // Uses appContext rather than contentResolver, so setContext must have been called first.
        // Returns 0 when the message is not found.
        ContentResolver cr = appContext.getContentResolver();
        String whereClause = null;
        String[] selectionArgs = null;

        Cursor cursor = null;
        long cId = 0;
        try {
            Uri messageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, messageId
                    + "");
            cursor = cr.query(messageUri, null, whereClause, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                cId = cursor.getLong(cursor
                        .getColumnIndex("thread_id"));
            }
        } catch (Exception ex) {
            logger.error("getConversationIdByMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cId;

    }

    public static boolean isMessageStoreReady() {
        if (contentResolver == null) {
            return false;
        }
        // Besides checking the resolver, this marks group messages that are still sending as
        // failed. Its result is whatever that update reports.
        return GroupMessageDao.markAllSendingAsFailed(contentResolver);
    }

    public static Long getDateTimeByMessageId(Context context, long messageId, int chatType) {
        Long time = 0L;
        // A null context returns 0 without querying.
        if (context == null) {
            return time;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Type 1 reads "date" from the SMS provider, and type 2 asks GroupMessageDao. Any
            // other type returns 0.
            if (1 == chatType) {
                cursor = cr.query(Uri.parse("content://sms/" + messageId), null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    time = cursor.getLong(cursor
                            .getColumnIndex("date"));
                }
            } else if (2 == chatType) {
                time = GroupMessageDao.getDateTimeByMsgId(context, messageId);
            }

        } catch (Exception ex) {
            logger.error("getDateTimeByMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getDateTimeByMessageId dateTime = " + time + " chatType = " + chatType);
        return time;
    }

    public static ContentValues buildSmsContentValues(String address, String body,
            String subject, String smsSeviceCenter, Long date, boolean read, long threadId,
            String ipText, int enrichedType) {

        String addressNoWhiteSpace = normalizeAddress(address);
        // A ContentValues capacity is only an initial size, so putting more entries than this is
        // fine.
        final int PARAMS_MAX_NUM = 1;

        ContentValues values = new ContentValues(PARAMS_MAX_NUM);

        values.put("address", addressNoWhiteSpace);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        // When ipText is present, the plain body moves into "subject" and ipText takes the "body"
        // column. Otherwise subject and body are stored as given.
        if (ipText == null) {
            values.put("subject", subject);
            values.put("body", body);
        } else {
            values.put("subject", body);
            values.put("body", ipText);
        }
        values.put("service_center", smsSeviceCenter);
        // A threadId of 0 or below leaves thread_id unset.
        if (threadId > 0) {
            values.put("thread_id", threadId);
        }
        // 255 means no enriched-calling type, and the column is left out.
        if ( 255 != enrichedType){
            values.put("enriched_calling_type", enrichedType);
        }
        return values;
    }

    /**
     * 把所有发送中状态（type=4）的消息全部改为发送失败（type=5）状态
     */
    public static boolean markAllSendingMessageStatusAsFailed() {
        final int MAX_PARAMS_NUM = 2;
        ContentValues values = new ContentValues(MAX_PARAMS_NUM);
        values.put("type", 5);
        // Status 64 together with type 5 is the failed state that
        // markOutgoingTextMessageStatusAsDelivered2 later refuses to overwrite.
        values.put("status", 64);
        final int count = contentResolver.update(SmsTable.SmsUris.smsUri, values,
                "type=4", null);
        logger.debug("markAllSendingMessageStatusAsFailed count = " + count);
        return count > 0;
    }

    public static void addTmpChatMember(ChatMemberEntry chatMember) {
        if (chatMember == null) {
            return;
        }
        Cursor cursor = null;
        try {
            final String rcsUri = chatMember.getRcsUri();
            cursor = ImbChatMemberTable.queryByAddress(contentResolver,
                    chatMember.getThreadId(), rcsUri);
            // A member already present for this thread and rcsUri is not added a second time.
            if (cursor != null && cursor.moveToFirst()) {
                int exitThreadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));
                SciLog.d(TAG, "addTmpChatMember exist threadId:"
                        + exitThreadId);
                return;
            }

        } catch (Exception ex) {
            logger.error("addTmpChatMember", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ImbChatMemberTable.addChatMember(contentResolver, chatMember);
    }

    public static boolean markAllSysMessageStatusAsRead(Context context, String address) {
        boolean result = false;
        Uri messageUri = SmsTable.SmsUris.InboxUri.inboxUri;
        // An empty address gives thread 0 and an unmatched one gives -1. The update then only
        // touches inbox rows already filed under that id.
        long threadId = getConversationIdByAddress(address);

        StringBuilder where = new StringBuilder();
        where.append("thread_id");
        where.append("=?");
        where.append(" AND ");
        where.append("read");
        where.append("=?");

        String[] selectionArgs = new String[] {
                String.valueOf(threadId), String.valueOf(0),
        };

        try {
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            values.put("seen", 1);
            final int count = contentResolver.update(messageUri, values, where.toString(),
                    selectionArgs);
            logger.debug("markAllSysMessageStatusAsRead count = " + count);

            result = (count > 0 ? true : false);
        } catch (RuntimeException e) {
            // Retries with "read" alone, because setting "seen" threw. An exception from this
            // retry is not caught and reaches the caller.
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            final int count = contentResolver.update(messageUri, values, where.toString(),
                    selectionArgs);
            logger.debug("markAllSysMessageStatusAsRead seen RuntimeException count = " + count);
            result = (count > 0 ? true : false);
        } catch (Exception ex) {
            ContentValues values = new ContentValues(1);
            values.put("read", 1);
            final int count = contentResolver.update(messageUri, values, where.toString(),
                    selectionArgs);
            logger.debug("markAllSysMessageStatusAsRead seen exception count = " + count);
            result = (count > 0 ? true : false);
        }

        return result;
    }

    public static long addTmpGroupChatMessage(ShareRecord conversation) {
        if (conversation == null) {
            return -1;
        }

        Uri resultUri = ImbGroupMessageTable.addGroupMessageEntry(contentResolver, conversation);
        if (resultUri == null) {
            logger.error("addTmpGroupChatMessage failed");
            return -1;
        }

        // Same contract as addTempSingleMessage: -1 for null input or a null insert result.
        return Long.parseLong(resultUri.getLastPathSegment());
    }

    public static Uri addFileMsgExtEntryToUri(ContentResolver resolver, Uri uri, String address,
            String serviceType, Long date, boolean read, long threadId, String transferId,
            long imdnMsgType) {
        final int PARAMS_MAX_NUM = 7;
        ContentValues values = new ContentValues(PARAMS_MAX_NUM);
        String addressNoWhiteSpace = normalizeAddress(address);
        values.put("address", addressNoWhiteSpace);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        // The transfer id is stored in the "body" column of the inserted row.
        values.put("body", transferId);
        values.put("service_center", serviceType);
        // As in buildSmsContentValues, thread_id is written only for positive ids.
        if (threadId > 0) {
            values.put("thread_id", threadId);
        }
        logger.debug("addFileMsgExtEntryToUri threadId = " + threadId + ", address = "
                + addressNoWhiteSpace + ", serviceType = " + serviceType);
        return resolver.insert(uri, values);
    }

    /**
     * 处理地址去除空格、"-"等，chatbot服务号则按其格式处理
     */
    public static String normalizeAddress(String address) {
        // Spaces and hyphens are dropped, so "12 34-56" becomes "123456". Chatbot service ids skip
        // this stripping and use their own format instead.
        if (address == null) {
            return null;
        }
        if (MessageUtil.isChatbotServiceId(address)) {
            return MessageUtil.formatChatbotServiceId(address);
        }
        return address.replace(" ", "").replace("-", "");
    }

    public static boolean chatMemberIsExistInTmpTable(long threadId) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = ImbChatMemberTable.queryByThreadId(contentResolver, threadId);
            if (cursor != null) {
                SciLog.d(TAG, "chatMemberIsExistInTmpTable:"
                        + "the group is exist threadId:" + threadId);
                isExist = true;
            }
        } catch (Exception ex) {
            logger.error("chatMemberIsExistInTmpTable", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    public static boolean markFileReadyStatusAsFailed() {
        int rows = FileTransferDao.failUnfinishedTransfers(contentResolver);
        logger.debug("markFileReadyStatusAsFailed count = " + rows);

        return rows > 0 ? true : false;
    }

    public static int getRecordCount() {
        return SingleChatTable.clearConversationIds(contentResolver);
    }

    /**
     * Only the first call creates the instance, and later contexts are ignored. Synchronizing
     * keeps two threads from each creating one.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new ImMessageStore(context);
        }
    }

    public static Message2 createMessageRecord(int chatType, long chatId, boolean isGroup,
            PeerInfo senderInfo, int contentType, String conversationId, long dateTime) {
        Message2 chatMessage = null;
        switch (contentType) {
            case 3:
                chatMessage = new SysMessageRecord(chatId, isGroup, senderInfo, conversationId, "",
                        contentType, chatType);
                break;
            case 4:
                chatMessage = new FileMessage2(chatId, isGroup, senderInfo,
                        conversationId, null, contentType, chatType);
                break;
            case 5:
                chatMessage = new ImageMessage(chatId, isGroup, senderInfo,
                        conversationId, "", "", chatType);
                break;
            case 6:
                chatMessage = new VCardMessage(chatId, isGroup, senderInfo,
                        conversationId, "",chatType);
                break;
            case 7:
                chatMessage = new VideoMessage(chatId, isGroup, senderInfo,
                        conversationId, "", "", chatType);
                break;
            case 8:
                chatMessage = new ResendableMessage(chatId, isGroup, senderInfo, conversationId,
                        "", chatType);
                break;
            case 25:
                chatMessage = Conversation.newInstance(chatId, isGroup, senderInfo, conversationId,
                        null, contentType, chatType);
                break;
            // These content types all map to ExpressionMessage and keep their own contentType.
            case 0:
            case 1:
            case 2:
            case 17:
            case 18:
            case 19:
            case 20:
            case 26:
                chatMessage = new ExpressionMessage(chatId, isGroup, senderInfo, conversationId,
                        "", contentType, chatType);
                break;
            // Unknown content types fall back to the base Message2 and are logged.
            default:
                chatMessage = new Message2(chatId, isGroup, senderInfo, conversationId,
                        "",contentType, chatType);
                LogApi.d(TAG, "fillMessageList() msgType:" + contentType);
                break;
        }

        // Every branch above assigns chatMessage, so this never dereferences null.
        chatMessage.setSendTime(dateTime);
        return chatMessage;
    }

    public static void deleteMessageExtension(long msgId) {
        int rows = SmsExtTable.deleteByMsgId(contentResolver, msgId);
        // The row count is logged only when the logger is active. The delete itself always runs.
        if (logger.isActivated()) {
            logger.debug("Delete message extension information: message Id = " + msgId
                    + ", number of rows = " + rows);
        }
    }

    public static boolean markIncomingTextMessageStatusAsRecving(long msgId) {
        final Uri textMessageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("status", 32);
        result = contentResolver.update(textMessageUri, values, null, null);
        logger.debug("markIncomingTextMessageStatusAsRecving count = " + result);
        return result > 0;
    }

    public static boolean markOutgoingTextMessageStatusAsDelivered2(long msgId) {
        final Uri textMessageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        int result = 0;
        final int MAX_PARAMS_NUM = 2;
        ContentValues values = new ContentValues(MAX_PARAMS_NUM);
        values.put("type", 2);
        values.put("status", 8);
        // ignore failed message.
        result = contentResolver.update(textMessageUri, values, "status not in (64,0)", null);
        logger.debug("markOutgoingTextMessageStatusAsDelivered() msgId:" + msgId + ",count:" + result);
        return result > 0;
    }

    public static void deleteFileTransferEntry(long msgId, int chatType) {
        int rows = FileTransferDao.deleteByMsgId(contentResolver, msgId, chatType);
        if (logger.isActivated()) {
            logger.debug("Delete file transfer entry: message Id = " + msgId
                    + ", number of rows = " + rows);
        }
    }

    public static String getGlobalTransId(long chatId, int chatType) {
        String fileTransId = null;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByMsgId(contentResolver, chatId, chatType);
            if (cursor != null && cursor.moveToFirst()) {
                fileTransId = cursor.getString(cursor
                        .getColumnIndexOrThrow("global_trans_id"));
            }
        } catch (Exception ex) {
            logger.error("getFileTransferIddMessageId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getFileTransferIddMessageId fileTransId = " + fileTransId);
        return fileTransId;
    }

    public static void setResolver(ContentResolver cr) {
        contentResolver = cr;
    }

    public static int countMessagesByAddress(String number, boolean isMmsSendOrReceiveMessage) {
        return FileTransferDao.getFileTransferStatusByGlobalTransId2(contentResolver,number,isMmsSendOrReceiveMessage);
    }

    public static boolean markOutgoingTextMessageStatusAsSending(long msgId) {
        int result = 0;
        final Uri textMessageUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, String.valueOf(msgId));
        final int MAX_PARAMS_NUM = 1;
        ContentValues values = new ContentValues(MAX_PARAMS_NUM);
        values.put("type", 4);
        values.put("status", 32);
        // Rows with status 16 keep their current type and status, and the call then returns false.
        result = contentResolver.update(textMessageUri, values, "status not in (16)", null);
        logger.debug("markOutgoingTextMessageStatusAsSending count = " + result);
        return result > 0;
    }

    public static void setContext(Context context) {
        appContext = context;

    }

    public static int deleteMessage2(final long msgId, final int chatType) {
        // Ids of 0 or below are rejected before any lookup or delete.
        if (msgId <= 0) {
            return 0;
        }
        FileTransferEntry fileTransfer = FileTransferDao.getFileTransferInfoByMsgId(appContext, msgId, chatType);
        // For a transfer in state 2, the file session option is set before the message row is
        // removed.
        if (fileTransfer != null && fileTransfer.getState() == 2) {
            MessagingManager.getOrCreate(appContext).setFileSessionOption(msgId, chatType);
        }
        // Stays -1 for chat types other than 1, 2 and 3, and also when the SMS delete throws.
        int rows = -1;
        ContentResolver cr = contentResolver;
        // For chatType 1, the SMS row and its extension row are deleted. The extension delete runs
        // even if the SMS delete threw.
        if (1 == chatType) {
            Uri messagesUri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + msgId);
            try {
                rows = cr.delete(messagesUri, null, null);
            } catch (Exception e) {
                LogApi.e(TAG, "deleteMessage error" + e.getMessage());
            }
            ImMessageStore.deleteMessageExtension(msgId);

        } else if (2 == chatType
                || 3 == chatType) {
            rows = GroupMessageDao.deleteByMsgId(cr, msgId);
        }
        if (logger.isActivated()) {
            logger.debug("deleteMessage() msgId:" + msgId+",chatType:"+chatType+",kkkk_rows:"+rows);
        }
        // The file-transfer row is removed on a separate thread, so it may still exist when this
        // method returns.
        new Thread() {
            @Override
            public void run() {
                ImMessageStore.removeFileTransfer(msgId, chatType);
            }}.start();
        return rows;
    }

}
