package app.im;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.hihonor.rcs.imb.ImbFileTransferTable;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.logger.Logger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * IM message store in the application database
 *
 */
public class ImMessageStore {

    /**
     * Both fields must be set before any query here runs. Most methods use contentResolver, while
     * gatherUnreadByThreadId gets its resolver from appContext.
     */
    public static Context appContext;
    public static ContentResolver contentResolver;

    public static String cachedC = null;

    public static String cachedB = null;

    public static String cachedE = null;
    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();
    public static Logger logger = Logger.getLogger(TAG);

    /**
     * 构建ID查询语句后缀
     *
     * @param selectionHelper 追加ID条件的查询语句
     * @param startId 起始消息ID，小于0时不追加条件
     * @param maxCount 查询的最大消息数
     * @param searchInTop 是否按ID升序排列
     * @return 生成的排序及LIMIT后缀
     *
     */
    public static String buildIdQuerySuffix(StringBuilder selectionHelper, long startId, int maxCount,
        boolean searchInTop) {
        boolean canBeIncluded;
        // A negative startId adds no ID condition, so the whole range is searched.
        if (startId >= 0) {
            // Without a limit the start row is always included. With a limit, an ascending search
            // includes the start row and a descending search excludes it, so paging back from a
            // known row does not return that row again.
            if (maxCount > 0) {
                canBeIncluded = searchInTop;
            } else {
                canBeIncluded = true;
            }
            // This text starts with " AND ", so selectionHelper must already hold a condition.
            selectionHelper.append(" AND ");
            selectionHelper.append("_id");
            selectionHelper.append(canBeIncluded ? ">=" : "<");
            selectionHelper.append(startId);
        }

        StringBuilder suffixHelper = new StringBuilder(20);
        // Example: startId 100, maxCount 20 and searchInTop false append " AND _id<100" and return
        // "_id DESC LIMIT 20".
        suffixHelper.append("_id").append(searchInTop ? " ASC" : " DESC");
        // A maxCount of zero or less leaves the result without a LIMIT.
        if (maxCount > 0) {
            suffixHelper.append(" LIMIT ").append(maxCount);
        }
        return suffixHelper.toString();
    }

    /**
     * 查询一条消息的Cursor
     *
     * @param msgId      消息ID
     * @param selection  查询条件
     * @param projection 查询条件参数
     * @param sortOrder  排序
     * @return 查询结果的Cursor
     *
     */
    public static Cursor queryMessageCursor(Context context, long msgId, String selection, String[] projection,
        String sortOrder) {
        // The projection argument goes in as the selection arguments, and the columns are always
        // all of them. The caller owns the returned cursor and must close it.
        return contentResolver.query(Uri.withAppendedPath(SmsTable.SmsUris.MessageUri.messageUri, String.valueOf(msgId)), new String[]{"*"}, selection, projection, sortOrder);
    }

    /**
     * 通过指定消息ID获取该消息的阅读状态
     *
     * @param msgId 消息ID
     * @return int 阅读状态 0:未读 1:已阅读
     */
    public static int getReadStatus(long msgId) {
        // When no row exists or the query fails, the message counts as read.
        int isRead = 1;//默认已读
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                isRead = cursor.getInt(cursor.getColumnIndex("read"));
            }
        } catch (Exception e) {
            logger.error("getReadStatusByMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getReadStatusByMsgId isRead = " + isRead);
        return isRead;
    }

    /**
     * 通过指定消息ID获取该消息的GlobalTime
     *
     * @param msgId 消息ID
     * @return String 时间字符串
     */
    public static String getGlobalDate(long msgId) {
        String globalDate = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                globalDate = cursor.getString(cursor.getColumnIndex("global_date"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return globalDate;
    }

    /**
     * 获取指定会话ID的所有未读消息
     *
     * @param conversationId 会话ID
     */
    public static List<ConversationEntry> gatherUnreadByThreadId(long conversationId) {
        // Entries read before a failure stay in the list, so an error part way through returns a
        // partial result rather than an empty one.
        List<ConversationEntry> result = new ArrayList<ConversationEntry>();
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("read").append("=?").append(" and ").append("thread_id").append("=?");
        String[] whereArgs = new String[]{
            String.valueOf(0), String.valueOf(conversationId)
        };
        ContentResolver contentResolver = appContext.getContentResolver();
        try {
            cursor = contentResolver.query(SmsExtTable.contentUri, SmsExtTable.projection, where.toString(),
                    whereArgs, "date ASC");
            logger.debug("gatherUnreadFromSmsExtByThreadId conversationId = " + conversationId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ConversationEntry message = new ConversationEntry(appContext);
                    long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String contactId = cursor.getString(cursor.getColumnIndex("type"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("read"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // A missing need_display column throws here, and the handlers below turn that
                    // into a partial result.
                    int newNeed = cursor.getInt(cursor.getColumnIndexOrThrow("need_display"));
                    message.setRead(isRead == 1);
                    message.setStatus(status);
                    message.setConversationId(threadId);
                    message.setAddress(address);
                    message.setMsgId(msgId);
                    message.setPeerUri(globalId);
                    message.setDisplayName(date);
                    message.setContactId(contactId);
                    message.setNeedDisplay(1 == newNeed);
                    result.add(message);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("gatherUnreadFromSmsExtByThreadId RuntimeException", e);
        } catch (Exception e) {
            logger.error("gatherUnreadFromSmsExtByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获取临时会话下发送失败的消息
     *
     * @param conversationId 会话ID
     */
    public static List<ConversationEntry> getSendNoticeFailedByThreadId(long conversationId) {
        List<ConversationEntry> result = new ArrayList<ConversationEntry>();
        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("status").append("=?").append(" and ").append("thread_id").append("=?");
        String[] whereArgs = new String[]{
            String.valueOf(1), String.valueOf(conversationId)
        };
        try {
            cursor = contentResolver.query(SmsExtTable.contentUri, SmsExtTable.projection, where.toString(), whereArgs,
                    "date ASC");
            logger.debug("getSendNoticeFailedFromSmsExtByThreadId conversationId = " + conversationId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ConversationEntry message = new ConversationEntry(appContext);
                    long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("read"));
                    String fileTransInfo = cursor.getString(cursor.getColumnIndex("body"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    String isGroupChat = cursor.getString(cursor.getColumnIndex("contribution_id"));
                    int newNeed = cursor.getInt(cursor.getColumnIndexOrThrow("need_display"));
                    message.setRead(isRead == 1);
                    message.setStatus(status);
                    message.setConversationId(threadId);
                    message.setAddress(address);
                    message.setMsgId(msgId);
                    message.setPeerUri(globalId);
                    message.setDisplayName(date);
                    message.setUrl(fileTransInfo);
                    message.setContributionId(isGroupChat);
                    message.setNeedDisplay(1 == newNeed);
                    result.add(message);
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            logger.error("getSendNoticeFailedFromSmsExtByThreadId, RuntimeException", e);
        } catch (Exception e) {
            logger.error("getSendNoticeFailedFromSmsExtByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets the group message extension info by message id.
     *
     * @param msgId message id
     * @return extension info, left empty when nothing is found.
     */
    public static Message2 getMsgExtInfo(long msgId) {
        // A new, empty object is returned when no row matches or the query fails, never null.
        Message2 msgExtInfo = new Message2();
        Cursor cursor = null;
        try {
            cursor = GroupMessageDao.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                msgExtInfo.setSenderName(cursor.getString(cursor.getColumnIndex("contribution_id")));
                msgExtInfo.setSenderNumber(
                    cursor.getString(cursor.getColumnIndex("reply_to_contribution_id")));
                msgExtInfo.setSenderAddress(cursor.getString(cursor.getColumnIndex("reply_to")));
                msgExtInfo.setContentType(cursor.getInt(cursor.getColumnIndex("service_kind")));
                msgExtInfo.setGroupId(cursor.getString(cursor.getColumnIndex("mention_list")));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgExtInfo;
    }

    /**
     * 获取指定ID消息的号码
     *
     * @param msgId 消息ID
     * @return String 地址信息
     */
    public static String getAddressByMsgId(long msgId) {
        Cursor cursor = null;
        String result = "";
        // This method has no catch, so unlike its neighbours a query failure reaches the caller.
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("address"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获群聊消息dbId
     *
     * @param globalId 消息全局ID
     * @return dbid，未查到返回-1
     */
    public static long queryGroupMsgId(String globalId) {
        Cursor cursor = null;
        // -1 is the not-found value, also returned when the query fails.
        long result = -1;
        try {
            cursor = GroupMessageDao.queryByGlobalId(contentResolver, globalId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            logger.error("queryGroupMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryGroupMsgId result = " + result);
        return result;
    }

    /**
     * 通过模糊查询获取匹配的会话ID
     *
     * @param cursor  查询到的MessageTable cursor
     * @param number  模糊匹配条件
     * @return long   匹配的会话ID
     */
    public static long getThreadIdByFluzzyMatch(Cursor cursor, String number) {
        long threadId = -1L;
        if (cursor == null) {
            return -1;
        }

        // The cursor must already sit on a row before this call, because the loop reads the
        // current row before it moves. The cursor is neither rewound nor closed here, so the
        // caller keeps ownership and finds it left on the matching row, or past the end when
        // nothing matched.
        do {
            String dbAddr = cursor.getString(cursor.getColumnIndex("address"));
            // Only addresses ending with the requested number are considered, and number must not
            // be null. The first row that passes a rule below wins, and -1 is returned when no row
            // does.
            if (dbAddr == null || !dbAddr.endsWith(number)) {
                continue;
            }

            /* <请求号在库中存在,StartChat的号码可以是没有加国码的，也可以是添加了国码的
             * case1:<请求号无国码，库中存号码无国码 匹配成功
             * case2:<请求号无国码，库中存号码有国码 ,使用endsWith模糊搜可以搜到
             * case3:<请求号有国码，库中存号码有国码 匹配成功
             */
            if (dbAddr.equals(number)) {
                threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                logger.debug("MessageTable getThreadIdByFluzzyMatch fuzzy match 1 dbAddr = " + dbAddr + " theadId = "
                        + threadId);
                break;
            }

            if (number.startsWith("+")) {
                if (dbAddr.equals(number)) {
                    threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    logger.debug("MessageTable getThreadIdByFluzzyMatch fuzzy match 2 dbAddr = " + dbAddr + " theadId = "
                            + threadId);
                    break;
                }
            } else if (dbAddr.startsWith("+")) {
                boolean isHandle = false;
                String countryCode = CountryCodeUtil.getCountryCode();
                if (countryCode != null) {
                    // Example: if the country code is "+86", the stored "+8613800000000" matches
                    // the requested "13800000000" because the prefix is checked and then stripped.
                    if (dbAddr.startsWith(countryCode)//避免错误匹配，先比较前缀 后比较后续
                            && dbAddr.substring(countryCode.length()).equals(number)) {
                        isHandle = true;
                    }
                }
                // Stripping only the plus sign matches the stored "+8613800000000" against a
                // requested "8613800000000", which carries the country digits without the plus.
                if (isHandle || dbAddr.substring(1).equals(number)) {//如果获取的国代码为null,使用默认的+
                    threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                    logger.debug("MessageTable getThreadIdByFluzzyMatch fuzzy match 3 dbAddr = " + dbAddr + " theadId = "
                            + threadId);
                    break;
                }
            }

        } while (cursor.moveToNext());
        return threadId;
    }

    /**
     * 通过消息id获取消息体内容
     *
     * @param msgId 消息ID
     * @return 消息体
     */
    public static String queryBodyByMsgId(long msgId) {
        String body = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    /**
     * 根据消息ID读取其内容
     *
     * @param context 上下文
     * @param id 消息ID
     * @return 消息体，未查到返回null
     */
    public static String readBodyByMessageId(Context context, String id) {
        // A null context gives null, the same result as a missing row or a failed query.
        if (context == null) {
            return null;
        }
        ContentResolver contentResovler = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + id);

        String bodyReadResult = null;
        Cursor cur = null;
        try {
            cur = contentResovler.query(uri, null, null, null, null);

            if (cur != null && cur.moveToFirst()) {
                // The column names are built only when logging is active, to avoid that work
                // otherwise.
                if (logger.isActivated()) {
                    logger.debug(Arrays.toString(cur.getColumnNames()));
                }
                String body = cur.getString(cur.getColumnIndex("body"));
                bodyReadResult = body;
            }
        } catch (Exception ex) {
            logger.error("getBodyByMessageId", ex);
        } finally {
            if (cur != null)
                cur.close();
        }
        return bodyReadResult;
    }

    /**
     * 根据fileId获取消息体
     *
     * @param fileId 文件ID
     * @return 消息体
     */
    public static String queryBodyByFileId(String fileId) {
        String body = "";
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByFileId(contentResolver, fileId);
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            logger.error("queryInstaneIdByFileId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    /**
     * 根据消息ID获取body指向的文件路径
     *
     * @param msgId 检测的消息ID
     * @return String 文件路径，未查到返回null
     */
    public static String getBodyFilePath(final long msgId) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = FileTransferDao.queryByRecordId(contentResolver, msgId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("file_path"));
            }
        } catch (Exception e) {
            logger.error("getBodyFileRecordId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * load MassLocationTextMessage
     */
    public static void loadMassLocationText(Message2 bean, long id, boolean isOutBox) {
        Cursor cursor = null;
        try {
            // The long id is joined straight into the selection. A null bean still runs the query
            // but sets nothing.
            cursor = contentResolver.query(GroupMessageDao.chatGroupMessageUri, new String[]{"*"}, "_id="
                    + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int bodyIndex = cursor.getColumnIndex("body");
                int dateIndex = cursor.getColumnIndex("date");
                String body = cursor.getString(bodyIndex);
                long date = cursor.getLong(dateIndex);
                if (bean != null) {
                    bean.setBody(body);
                    bean.setDateTime(date);
                    // The stored date becomes both the message time and the update time.
                    bean.setUpdatedTime(date);
                }
            }
        } catch (Exception e) {
            logger.error("loadMassLocationTextMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取消息Id
     *
     * @param globalId 消息全局ID
     * @return 消息ID，未查到返回-1
     */
    public static long queryMsgId(String globalId) {
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = SmsExtTable.queryByGlobalId(contentResolver, globalId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("msg_id"));
            }
        } catch (Exception e) {
            logger.error("queryMsgId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryMsgId result = " + result);
        return result;
    }

    /**
     * load single LocationTextMessage
     */
    public static void loadSingleLocationText(Message2 bean, long id, boolean isOutBox) {
        Cursor cursor = null;
        try {
            // isOutBox chooses the outbox or the inbox table, so a wrong flag finds no row and
            // leaves the bean unchanged.
            cursor = contentResolver.query(isOutBox ? SmsTable.SmsUris.OutboxUri.outboxUri
                : SmsTable.SmsUris.InboxUri.inboxUri, new String[]{"*"}, "_id=" + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int bodyIndex = cursor.getColumnIndex("body");
                int dateIndex = cursor.getColumnIndex("date");
                String body = cursor.getString(bodyIndex);
                long date = cursor.getLong(dateIndex);
                if (bean != null) {
                    bean.setBody(body);
                    // The body is masked in the log so message text is not written there.
                    logger.debug(" loadSingleLocationTextMessage message body:******");
                    bean.setDateTime(date);
                    bean.setUpdatedTime(date);
                }
            }
        } catch (Exception e) {
            logger.error("loadSingleLocationTextMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 通过fileid查msgId
     *
     * @param fileId 文件ID
     * @return 消息ID，未查到返回-1
     */
    public static long queryMsgIdByFileId(String fileId) {
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = SmsExtTable.queryByFileId(contentResolver, fileId);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a missing column, so a result without msg_id yields
                // -1 instead of throwing.
                if (cursor.getColumnIndex("msg_id") >= 0) {
                    result = cursor.getLong(cursor.getColumnIndex("msg_id"));
                }
            }
        } catch (Exception e) {
            logger.error("queryMsgIdByFileId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("queryMsgIdByFielId result = " + result);
        return result;
    }

    /**
     * 通过peerUri查peerName
     *
     * @param peerUri 对端URI
     * @return 对端名称，未查到返回空字符串
     */
    public static String queryPeerNameByUri(String peerUri) {
        String result = "";
        // Null or empty input returns the empty string without a query.
        if (TextUtils.isEmpty(peerUri)) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByAddress(contentResolver, peerUri);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("peer_name"));
            }
        } catch (Exception e) {
            logger.error("queryPeerNameByUri", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据消息类型映射消息状态
     *
     * @param msgType   消息类型值
     * @param msgStatus 原消息状态值
     * @return int 返回转换后的消息状态值，未匹配时返回原值
     */
    public static int mapMsgStatusBySmsType(int msgType, int msgStatus) {
        // Only types 3 and 4 replace the status, and every other type returns msgStatus unchanged.
        switch (msgType) {
            case 3:
                msgStatus = 2;
                break;
            case 4:
                msgStatus = 32;
                break;
            default:
                LogApi.i("mapMsgStatusBySmsType", "not cases were matched in switch, return original msgStatus.");
                break;
        }
        return msgStatus;
    }

    /**
     * 保存传输文件的信息至数据库
     */
    public static void addFileTransfer(FileTransferEntry ft) {
        // A null entry is ignored and nothing is written.
        if (ft == null) {
            return;
        }
        ImbFileTransferTable.addFileTransferEntry(contentResolver, ft);
    }

    /**
     * 获取业务类型对应常量ID
     *
     * @param serviceKind 业务类型
     * @return 业务类型对应常量ID
     */
    public static int mapServiceKind(String serviceKind) {
        // Null, the empty string and any unlisted kind all give 0, so a caller cannot tell them
        // apart. Matching is exact and case-sensitive.
        if (serviceKind == null) {
            return 0;
        } else if (serviceKind.equals("rcs.im") || serviceKind.equals("rcs.card.file")) {
            return 1;
        } else if (serviceKind.equals("rcs.im.force_sms")) {
            return 20;
        } else if (serviceKind.equals("rcs.im.offline_sms")) {
            return 19;
        } else if (serviceKind.equals("rcs.im.offline_store")) {
            return 18;
        } else if (serviceKind.equals("")) {
            return 0;
        } else if (serviceKind.equals("rcs.file")) {
            return 4;
        } else if (serviceKind.equals("rcs.image")) {
            return 5;
        } else if (serviceKind.equals("rcs.ipsms")) {
            return 17;
        } else if (serviceKind.equals("rcs.sysim")) {
            return 2;
        } else if (serviceKind.equals("rcs.location")) {
            return 3;
        } else if (serviceKind.equals("rcs.ptt")) {
            return 6;
        } else if (serviceKind.equals("rcs.video")) {
            return 7;
        } else if (serviceKind.equals("rcs.vcard")) {
            return 8;
        } else if (serviceKind.equals("rcs.file_ext")) {
            return 25;
        } else if (serviceKind.equals("rcs.enterprise_bulletin")) {
            return 26;
        }
        return 0;
    }
}
