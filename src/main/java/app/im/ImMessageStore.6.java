package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.rcs.utils.logger.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据库操作类
 */
public class ImMessageStore {

    /**
     * Must be set before any method runs. Every instance reads these shared static fields.
     */
    public static Context context;

    /**
     * All queries and updates go through this shared resolver; none of the methods check it for
     * null.
     */
    public static ContentResolver resolver;

    public static final String TAG = "IM_" + ImMessageStore.class.getSimpleName();

    public static String firstCachedText = null;

    public static String secondCachedText = null;

    public static String thirdCachedText = null;

    public static String fourthCachedText = null;

    public static Logger logger = Logger.getLogger(ImMessageStore.TAG);

    /**
     * 新增或更新待发送的群聊文本消息
     *
     * @param msgId 为-1时新增消息,否则更新该消息
     * @return 消息的MsgId,失败返回-1
     */
    public long addOutgoingTextGroupMessage(long threadId, String body, String strGlobalMsgId, int status,
            long msgId, int serviceKind) {
        // A msgId of -1 means insert a new row; any other value updates that existing row. Both
        // paths return the row id, or -1 on failure.
        if (-1L == msgId) {
            Uri uri = GroupMessageDao.insertGroupMessage(resolver, threadId, 4, "", System.currentTimeMillis(), 1,
                    status, body, strGlobalMsgId, 0, "", "", 0, null, null, null, null, serviceKind);
            if (uri == null) {
                return -1L;
            }
            // The new row id is the last path segment of the returned URI, e.g. a URI ending in
            // "/42" gives 42. A non-numeric segment would throw NumberFormatException out of this
            // method.
            msgId = Long.parseLong(uri.getLastPathSegment());
        } else {
            // The update path uses the thread id stored with the existing message, not the
            // threadId argument, which is only logged here.
            long threadId2 = GroupMessageDao.getThreadIdByMsgId(context, msgId);
            logger.debug("updateOutgoingTextGroupMessage threadId = " + threadId + " msgId = " + msgId);
            int count = GroupMessageDao.updateGroupMessage(resolver, threadId2, 4, "", System.currentTimeMillis(), 1,
                    status, body, strGlobalMsgId, 0, "", "", 0, null, null, null, null, msgId, serviceKind);
            // Zero updated rows means msgId matched no row. This is reported as -1, the same as a
            // failed insert.
            if (count == 0) {
                return -1L;
            }
            logger.debug("updateOutgoingTextGroupMessage msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId
                    + " count = " + count + " serviceKind=" + serviceKind);
        }
        logger.debug("addOutgoingTextGroupMessage msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId
                + " serviceKind=" + serviceKind + " date = " + System.currentTimeMillis());
        return msgId;
    }

    /**
     * 根据组名判断该组名是否已经存在
     * 
     * @param groupName
     *            需要判断的组名
     * @return 如果存在则返回true,否则返回false
     */
    public boolean isGroupNameExist(String groupName) {
        boolean bRet = false;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByName(resolver, groupName);

            if (cursor != null && cursor.moveToFirst()) {
                bRet = true;
            } else {
                // Close the first cursor before the variable is reassigned, because the finally
                // block only closes whichever cursor the variable holds last; without this the
                // first cursor would stay open.
                if (cursor != null) {
                    cursor.close();
                }
                // Fallback lookup: when the first query gives no row, the name column is queried
                // directly. The name counts as existing if either query returns a row.
                cursor = resolver
                        .query(ChatGroupStore.CONTENT_URI, null,
                                "name=?",
                                new String[] { groupName }, null);
                // Returning here still runs the finally block, but the cursor is null so there is
                // nothing to close. Any exception is logged and the method reports false.
                if (cursor == null) {
                    return bRet;
                }
                if (cursor.moveToFirst()) {
                    bRet = true;
                }
            }
        } catch (Exception e) {
            logger.error("isGroupNameExist", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bRet;
    }

    /**
     * 更新群消息的cc成员
     * 
     * @param threadId
     *            需要更新的消息记录id
     * @param cc
     *            cc成员列表,以逗号拼接后存储
     * @return 更新成功返回true,否则返回false
     */
    public boolean updateGroupCcMembers(long threadId, String[] cc) {
        boolean bRet = false;
        StringBuffer mentionList = new StringBuffer();
        // A null or empty list returns false without touching the database.
        if ((cc == null) || (cc.length == 0)) {
            logger.debug("updateGroupMessageCCMembers  members is null or length is 0");
            return bRet;
        }
        // Join with commas and no trailing separator: {"a","b","c"} gives "a,b,c". The loop stops
        // before the last element, which is appended below.
        for (int i = 0; i < (cc.length - 1); i++) {
            mentionList.append(cc[i]).append(",");
        }
        if (cc.length > 0) {
            mentionList.append(cc[cc.length - 1]);
        }
        int count = GroupMessageDao.updateMentionList(
                resolver, threadId, mentionList.toString());
                
        logger.debug("updateGroupMessageCCMembers "
                        + " msgId = " + threadId + " count = " + count);
        bRet = count > 0;
        return bRet;
    }

    /**
     * 增加一条群聊消息到数据库
     */
    public long addGroupMessage(long threadId, String conversationId, String bodyText, String owner,
            String subject, String initiatorMsisdn, String recipientAlias, String recipientMsisdn, long date,
            int status, int serviceKind) {
        return addTextGroupMessage(threadId, conversationId, bodyText, subject,
                owner, null, true, false,
                null, initiatorMsisdn,
                recipientAlias, recipientMsisdn, false, date, status, null, serviceKind);
    }

    /**
     * 更新指定群的主题
     * 
     * @param groupId
     *            要更新的群组ID
     * @param subject
     *            群主题
     * @return 更新成功返回true,否则返回false
     */
    public boolean updateGroupSubject(long groupId, String subject) {
        int count = ChatGroupStore.updateSubject(resolver,
                groupId, subject);
        // The subject is masked in the log.
        logger.error("updateGroupSubject threadId = " + groupId
                        + " subject = ******");
        return count > 0;
    }

    public long addMessageNow(long threadId, String to, boolean isIncoming,
            int status, String body) {
        // Stamps the message with the local clock instead of a server time.
        return addMessageAtTime(threadId, to, isIncoming, status, body,
                System.currentTimeMillis());
    }

    /**
     * 获取chair man
     */
    public String getChairManByThreadId(long threadId) {
        Cursor cursor = null;
        String mChairManUri = null;
        LogApi.d(TAG, "getChairManByThreadId entry");
        try {
            cursor = ChatGroupStore.queryByThreadId(resolver,
                    threadId);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing chair_man column throws here. The catch below logs it and the method
                // returns null.
                int index = cursor.getColumnIndexOrThrow("chair_man");
                mChairManUri = cursor.getString(index);
                LogApi.d(TAG, "getChairManByThreadId chairMan = " + mChairManUri);
            }
        } catch (Exception e) {
            logger.error("getChairManByThreadId",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mChairManUri;
    }

    /**
     * 更新server的群主题
     */
    public boolean updateServerGroupSubject(long groupId, String subject) {
        int count = ChatGroupStore.updateServerSubject(
                resolver, groupId, subject);

        logger.debug("updateServerGroupSubject threadId = " + groupId
                        + " subject = ******"
                        );

        return count > 0;
    }

    public long addMessageAtTime(long threadId, String to,
            boolean isIncoming, int status, String body, long serverDate) {
        // The status argument goes into the type slot, and the status slot is fixed at -1.
        // Incoming messages are stored with isRead 1, outgoing ones with 0.
        Uri uri = GroupMessageDao.insertGroupMessage(
                resolver,
                threadId,          // threadID
                status,            // type
                to,                // address
                serverDate,        // serverDate
                isIncoming ? 1 : 0,// isRead
                -1,                // status
                body,              // bodyText
                "",                // service_center
                0,                 // read_count
                "",                // sender
                "",                // owner
                0,                 // locked
                null,              // chatUri
                null,              // text
                null,              // recipients
                null,              // subject
                0);                // serviceKind


        if(uri == null)
        {
            return -1L;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    public String getConversationId(long threadId) {
        return SingleChatTable.getConversationIdByThreadId(resolver, threadId);
    }

    public boolean updateSingleChatConversationId(long singleChatId,
            String conversationId) {
        int count = SingleChatTable.updateConversationId(resolver,
                singleChatId, conversationId);
        LogApi.d(TAG, "updateSingleChatConversationId threadId = " + singleChatId
                        + " conversationId = " + conversationId);
        // True only if at least one row was updated.
        return count > 0;
    }

    public long addSingleChatConversation(long singleChatId,
            String conversationId, String myAddress, String who, long date,
            int type, String participant, String mNickName) {
        // Returns the new entry id, or -1 when the insert yields no URI.
        Uri uri = SingleChatTable.insertSingleChat(
                resolver, singleChatId, conversationId, myAddress, date, who, type, participant, mNickName);

        if(uri == null) {
            logger.error("addSingleChatConversation failed");
            return -1L;
        }
        long entryId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addSingleChatConversation threadId ="
                        + singleChatId + " conversationId = " + conversationId
                        + " entryId = " + entryId);
        return entryId;
    }

    /**
     * 根据组名查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByGroupName(String groupName) {
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            // Only the first matching row is used, even if several groups share the name.
            cursor = ChatGroupStore.queryByName(resolver, groupName);
            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryByGroupName", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 根据组名获取组信息
     * 
     * @param groupName
     *            查询的组名
     */
    public HashMap<String, ChatGroupInfo> getGroupEntriesByName(
            String groupName) {
        // Only groups matching the single value 7 in the filter array are returned, keyed by the
        // map's string key.
        return ChatGroupStore.getAllGroupInfo2(groupName,
                new int[] { 7 });
    }

    /**
     * 更新群成员的昵称
     * 
     * @param groupId
     *            群组ID
     * @param address
     *            群成员地址
     * @param nickName
     *            新昵称
     * @return 昵称发生变化的成员列表,未变化时返回null
     */
    public List<PeerInfo> updateSingleGroupMemberNickName(long groupId, String address, String nickName) {

        HashMap<String, ChatMemberEntry> memberHash = getInstance().getGroupMemberMap(groupId);
        List<PeerInfo> memberDispNameChangeArray = new ArrayList<PeerInfo>();
        String onlyUri = SysApi.PhoneUtils.getOnlyUri(address);
        // Both checks are needed: a key mapped to null passes containsKey but gives null from
        // remove.
        if (!memberHash.containsKey(onlyUri)) {
            logger.debug("updateSingleGroupMemberNickName memberHash is not contain key = " + onlyUri + ".");
            return null;
        }
        ChatMemberEntry member = memberHash.remove(onlyUri);
        if (member == null) {
            logger.debug("updateSingleGroupMemberNickName member is null with key = " + onlyUri + ".");
            return null;
        }
        // The nickname is converted before the empty and equality checks, so the comparison with
        // the stored name uses the converted form. An empty converted name never overwrites the
        // stored one.
        nickName = PhoneNumberConverter.convert(nickName);
        if(TextUtils.isEmpty(nickName)){
            return null;
        }
        // Every no-change case returns null rather than an empty list. A non-null result always
        // holds exactly one entry.
        if (TextUtils.equals(nickName, member.getNickname())) {
            return null;
        }
        logger.debug("updateSingleGroupMemberNickName nickName = " + nickName + " oldDispName = " + member.getNickname() +" address = " + address );
        PeerInfo dispNameChangeEntry = new PeerInfo(nickName, address);
        memberDispNameChangeArray.add(dispNameChangeEntry);
        getInstance().updateChatMemberDisplayName(member.getRecordId(),nickName);
        return memberDispNameChangeArray;
    }

    /**
     * 添加群主题更新消息
     * 
     * @param groupId
     *            要更新的群组ID
     * @param whohasmodified
     *            修改的人
     * @param subject
     *            群主题
     * @return 更新成功返回提示消息的id,否则返回-1
     */
    public long addSubjectChangeTextGroupMessage(long groupId,
            String whohasmodified, String subject) {
        long msgId;
        // The notice is stored as an incoming message from the modifier, with 64 passed as status,
        // which addMessageAtTime stores in the type slot.
        msgId = addMessageNow(groupId, whohasmodified, true,
                64, subject);

        LogApi.d(TAG, "addSubjectChangeTextGroupMessage new subject = ****** "
                + "who change the subject = " + whohasmodified + " threadId = " + groupId
                + " msgId = " + msgId);

        return msgId;
    }

    /**
     * 根据threadId查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByThreadId(long threadId) {
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            cursor = ChatGroupStore.queryByThreadId(resolver, threadId);
            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryByThreadId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public long getGlobalThreadId(long msgId) {
        long storedThreadId = -1L;
        Cursor cursor = null;
        try {
            cursor = SmsExtTable.queryByMsgId(resolver,
                    msgId);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column and getLong(-1) throws. The
                // exception is caught and -1 is returned as the thread id.
                storedThreadId = cursor.getLong(cursor
                        .getColumnIndex("thread_id"));
            }
        } catch (Exception e) {
            logger.error("queryGlobalDateTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return storedThreadId;
    }

    /**
     * 更新短信的body内容
     * 
     * @param rowId
     *            需要更新短信的id
     * @param messageBody
     *            短信内容
     * @return 更新的记录数
     */
    public int updateSmsBody(long rowId, String messageBody) {

        int count = -1;
        // A null summary stores the full text as the body. Otherwise the summary becomes the body
        // and the full text is kept in subject.
        String smsBody = getTextSummary(messageBody);
        ContentValues values = new ContentValues(1);
        if (smsBody == null) {
            values.put("body", messageBody);
        } else {
            values.put("body", smsBody);
            values.put("subject", messageBody);
        }
        count = resolver.update(SmsTable.SmsUris.smsUri, values,
                "_id=?", new String[] { String.valueOf(rowId) });
        logger.debug("updateSmsBody count = " + count);
        return count;
    }

    /**
     * 根据组的全局id查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByGlobalGroupId(
            String globalGroupId) {
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            // The lookup is scoped to the current owner, and only the first matching row is read.
            cursor = ChatGroupStore.queryByChatUriAndOwner(resolver,
                    globalGroupId, getOwner());

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 更新短信发生的时间
     * 
     * @param rowId
     *            需要更新短信的id
     * @param time
     *            需要更新的时间
     * @return 更新的记录数
     */
    public int updateSmsDate(long rowId, long time) {
        int count = -1;
        // The row is addressed by appending its id to the URI, unlike updateSmsBody, which selects
        // with "_id=?".
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri,
                String.valueOf(rowId));
        ContentValues values = new ContentValues(1);
        values.put("date", time);
        count = resolver.update(uri, values, null, null);
        logger.debug("updateSmsDate count = " + count);
        return count;
    }

    public ChatGroupInfo getChatGroupEntryByConversationId(String conversationId) {
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            // The lookup is scoped to the current owner, and only the first row is used. The
            // result is null when nothing matches or the query throws.
            cursor = ChatGroupStore.queryByConversationAndOwner(resolver,
                    conversationId, getOwner());

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getChatGroupEntryConversationId info = " + ret);
        return ret;
    }

    public boolean removeGroupChatMember(long threadId, long id) {
        // Deletes only a member row that matches both the thread and the record id. Returns true
        // if at least one row went.
        int count = ChatMemberTable.deleteByThreadAndRecordId(resolver,
                threadId, id);

        logger.debug("removeGroupChatMember count = " + count + " recordId = " + id);

        return count > 0;
    }

    /**
     * 更新消息的错误码
     * 
     * @param rowId
     *            需要更新消息的id
     * @param status
     *            错误码
     * @return 更新的记录数
     */

    public int updateSmsErrCode(long rowId, int status) {
        int count = -1;
        // Returns the number of rows updated, 0 when rowId matches nothing.
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri,
                String.valueOf(rowId));
        ContentValues values = new ContentValues(1);
        values.put("error_code", status);
        count = resolver.update(uri, values, null, null);
        logger.debug("updateSmsErrCode count = " + count);
        return count;
    }

    /**
     * 根据组key查询组的信息
     */
    public ChatGroupInfo getChatGroupEntryByGroupKey(String groupKey) {
        ChatGroupInfo ret = null;
        Cursor cursor = null;
        try {
            // The lookup is scoped to the current owner. The result is null when nothing matches
            // or the query throws.
            cursor = ChatGroupStore.queryByGlobalGroupIdAndOwner(resolver,
                    groupKey, getOwner());

            if (cursor != null && cursor.moveToFirst()) {
                ret = new ChatGroupInfo();
                fillGroupInfoFromCursor(cursor, ret);
            }
        } catch (Exception e) {
            logger.error("getChatGroupEntryGlobalGroupId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.info("getChatGroupEntryGlobalGroupId info = " + ret);

        return ret;
    }

    public boolean hasGroupMemberById(long id, long groupId) {
        return ChatGroupStore.updateThreadId(resolver, id, groupId) > 0;
    }

    public int updateSmsSubId(long rowId) {
        int count = -1;
        Uri uri = Uri.withAppendedPath(SmsTable.SmsUris.smsUri,
                String.valueOf(rowId));
        ContentValues values = new ContentValues(1);
        // Stamps the row with whatever default subscription is current at call time.
        values.put("sub_id",
                SysInfoUtil.getDefaultSubId());
        count = resolver.update(uri, values, null, null);
        logger.debug("updateSmsSubId count = " + count);
        return count;
    }

    public boolean messageExists(long msgId) {
        return GroupMessageDao.markAllOutboxSendingAsFailed(resolver, msgId);
    }

    public int updateTransferCompressedFilename2(long recordId,
            String fileName) {
        int count = FileTransferDao.updateCompressPath(
                resolver, recordId, fileName);
        logger.debug("updateTransferCompressedFilename() recordId:" + recordId
                + ",fileName:" + fileName + " count = " + count);
        return count;
    }

    /**
     * 新增富媒体群发消息
     *
     * @param threadId       会话id
     * @param type           消息类型
     * @param strChatUri     会话标识
     * @param strGlobalMsgId 全局消息id
     * @param strText        消息文本
     * @param strFile        文件
     * @return 存储的群发消息的MsgId,失败返回-1
     */
    public long addAttachMassMessage (long threadId, int type, String strChatUri, String strGlobalMsgId, String strText, String strFile)
    {
        // Only type 4 starts with status 6; every other type starts at 0.
        int status = (type == 4) ? 6 : 0; // 群发流程
        // This path writes delete_status 1, while the text path in addOutgoingTextMassMessage
        // writes 0.
        Uri uri = GroupMessageDao.insertMassMessage(
                resolver,
                threadId,
                type,   // type
                "",     // person
                System.currentTimeMillis(), // date
                1,      // seen
                0,      // read
                strChatUri,  // conversationId
                "",     // cc
                0,      // locked
                "",     // err_type
                "",     // error_code
                1,      // delete_status
                strGlobalMsgId,
                strText,
                strFile,
                status);
        if(uri == null)
        {
            return -1L;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        logger.debug("addAttachMassMessage type = " + type + " msgId = " + msgId + ",text:******");
        return msgId;
    }

    public boolean hasGroupMember(long groupId, long id) {
        return ChatGroupStore.updateThreadId(resolver, id, id) > 0;
    }

    public long addGroupConversationMessage(long date, long createDate,
            String strChatGroupSubject, String globalid, String msisdn,
            String owner) {
        // The first owner value comes from getOwner(), while the owner argument fills a separate
        // slot. Thread id and name start as null.
        Uri uri = ChatGroupStore.insertChatGroup(
                resolver,
                getOwner(),
                date,
                0L,
                null, // threadId
                null, // name
                createDate, //create date
                owner,
                "", //intro
                2,
                0,
                0,
                1,
                strChatGroupSubject,
                globalid,
                msisdn);
        if(uri == null)
        {
            return -1L;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * 存储待发送的群发文本消息
     *
     * @param msgId 为-1时新增消息,否则更新该消息
     * @return 存储的群发消息的MsgId,失败返回-1
     */
    public long addOutgoingTextMassMessage(long threadId, String conversationId,
            String strGlobalMsgId, int status, String massGlobalMsgId, String text, String title,
            long msgId, int serviceKind) {
        // Same convention as addOutgoingTextGroupMessage: -1 inserts, any other value updates that
        // row.
        if (-1L == msgId) {
            Uri uri = GroupMessageDao.insertMassMessage(
                    resolver,
                    threadId,
                    4,  // type
                    "", // sender
                    System.currentTimeMillis(), // date
                    1,  // seen
                    status,  // read
                    conversationId,
                    strGlobalMsgId,  // cc
                    0,  // locked
                    "", // err_type
                    "",  // error_code
                    0,  // delete_status
                    massGlobalMsgId, // msg_id
                    text,  // text
                    title, // title
                    serviceKind);

            if(uri == null)
            {
                return -1L;
            }
            msgId = Long.parseLong(uri.getLastPathSegment());
           logger.debug("addTextMassMessage text = ****** msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId + " serviceKind = " + serviceKind);
        } else {
            // The update uses the thread id stored with the existing message. The threadId
            // argument is only logged on this path.
            long threadId2 = GroupMessageDao.getThreadIdByMsgId(context,msgId);
         logger.debug("updateCloudTextMassMessage threadId = " + threadId + " msgId = " + msgId);
            int count = GroupMessageDao.updateMassMessage(
                resolver,
                threadId2,
                4,  // type
                "", // sender
                System.currentTimeMillis(), // date
                1,  // seen
                status,  // read
                conversationId,
                strGlobalMsgId,  // cc
                0,  // locked
                "", // err_type
                "",  // error_code
                0,  // delete_status
                massGlobalMsgId, // msg_id
                text,  // text
                title, // title
                msgId, serviceKind);

            // No updated row is reported as -1, the same as a failed insert.
            if(count == 0)
            {
                return -1L;
            }
            logger.debug("updateCloudTextMassMessage text = ****** msgId = " + msgId + " strGlobalMsgId=" + strGlobalMsgId);
        }
        return msgId;
    }

    public boolean hasMessageRecord(long msgId) {
        return GroupMessageDao.markThreadSendingAsFailed(resolver,
                msgId);
    }

}
