/*
 * Keeps a process-wide registry of outgoing chat messages and group creations that still await
 * confirmation, and drives their timeouts, retries and failure notices through one static Handler.
 * Callers register a message by global id, which posts a delayed timeout. Timeouts, login events
 * and bulk resend calls all lead into retrySend, which routes each entry by message type and chat
 * type to the text or file SketchEventListener and counts successful dispatches against
 * maxRetryTimes. Exhausted entries are either queued in removeGlobalIdList and dropped at the end
 * of the next bulk resend, or reported failed and dropped by the timeout handler. Almost all state
 * is static and shared, and setContext and the two sender setters have to run before registration,
 * resends or failure notices are used.
 */
package app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Instances own only the login receiver and loginStatus; every list, map, listener and setting
 * below is static, so two instances share one registry and one Handler.
 */
public class ResendManager2 {

    public static Logger logger = Logger.getLogger(ResendManager2.class.getName());

    /**
     * Written by retrySend, reCreateGroup and the bulk resend methods after their connectivity
     * check, and read by addToResendListWithRetry to choose an entity's first waitType; the send
     * paths themselves decide with isServerDisconnected, not with this cached flag.
     */
    public static boolean serverConnected;

    /**
     * Set in setContext; the broadcast helpers further down fetch their own instance from the
     * static context instead.
     */
    public static LocalBroadcastManager localBroadcastManager = null;

    /**
     * The live registry of pending messages. Add, remove and copySendMessageList synchronize on
     * the list itself, and loops elsewhere iterate a snapshot so Handler callbacks can change the
     * list meanwhile.
     */
    public static List<MessageRetryEntity> sendMessageList = new ArrayList<MessageRetryEntity>();
    /**
     * Threads whose group creation awaits an outcome; filled by addToReCreateGroupList, walked on
     * each status 1 login and cleared per thread by removeReCreateGroupList.
     */
    public static ConcurrentMap<Long, ChatGroupInfo> reCreateGroupMap = new ConcurrentHashMap<Long,
            ChatGroupInfo>();
    /**
     * Global ids whose retries ran out in retrySend; guarded by sendLock and drained by
     * reSendChatMessage and reSendGroupMsgForCreated, which pass each id to removeFromResendList.
     */
    public static List<String> removeGlobalIdList = new ArrayList<String>();

    /**
     * Guards only removeGlobalIdList; sendMessageList uses its own monitor.
     */
    public static Object sendLock = new Object();

    /**
     * Scratch list for markAllSendingMessageAsFailed, cleared at the end of each call.
     */
    public static List<String> tempGlobalIdList = new ArrayList<String>();

    /**
     * Threads handed to event 13 on every status 1 login by reLoopAutoCreateGroup; nothing in this
     * class adds or removes entries.
     */
    public static ConcurrentMap<Long, ChatGroupInfo> autoCreateGroupMap = new
            ConcurrentHashMap<Long, ChatGroupInfo>();

    /**
     * Iterating a ConcurrentHashMap key set tolerates concurrent puts and removes. Connectivity is
     * checked per thread, so while disconnected every thread id is skipped and none is tried again
     * until the next login broadcast.
     */
    public void reLoopAutoCreateGroup() {
        for (Long threadId : autoCreateGroupMap.keySet()) {
            logger.debug("reLoopAutoCreateGroup lThreadId = " + threadId);
            if (isServerDisconnected()) {
                logger.debug("reLoopAutoCreateGroup server disconnected, wait server connected.");
                continue;
            }
            textSender.onSketchEvent(13, threadId, -1L, null);
        }
    }

    /**
     * Store the number of create group chats.
     */
    public static HashMap<Long, Integer> createdTimesMap = new HashMap<Long, Integer>();

    /**
     * Read only by size in reCreateGroup: any entry, for any thread, lets a thread be re-created
     * while its create count is at most maxRetryTimes.
     */
    public static HashMap<Long, ChatItemList> pendingGroupMap = new
            HashMap<Long, ChatItemList>();

    /**
     * Event 19 goes to the text sender with no thread id or payload, and only when
     * ImConfig.isPendingSendEnabled() is true.
     */
    public final void sendPendingCheck() {
        if (ImConfig.isPendingSendEnabled()) {
            textSender.onSketchEvent(19, -1L, -1L, null);
        }
    }

    /**
     * Application context kept from the first setContext call; network checks, DAO lookups and the
     * failure broadcasts all use it.
     */
    public static Context context = null;

    /**
     * Overwritten with 3 or 0 from supAutoResend at the start of every Handler message, retrySend
     * and reCreateGroup, so a value set through the setters lasts only until the next of those.
     */
    public static int maxRetryTimes = 3;

    /**
     * Delay in milliseconds for both send and group-create timeouts; the default is 3 * 60 * 1000
     * = 180000 ms. It is static and replaced only when the config yields a usable value, so one
     * message's setting carries over to later ones.
     */
    public static int maxSendTimeout = 3 * 60 * 1000;

    /**
     * When false, maxRetryTimes is forced to 0, so the first retrySend of any entry already finds
     * it exhausted.
     */
    public static boolean supAutoResend = true;
    /**
     * Config string; only the value "0" lets dmDeliTimeout replace maxSendTimeout.
     */
    public static String dmSupOffline = null;

    /**
     * Delivery timeout in seconds, kept as a string and multiplied by 1000 when applied.
     */
    public static String dmDeliTimeout = null;

    /**
     * When true, exhausted file entries with enrichCallType 0 stay registered in retrySend, and
     * reCreateGroup stops posting early timeouts for exhausted group entries.
     */
    public static boolean supBroadFailure = false;

    /**
     * Receives failure notices 2, 4 and 15 and file resend events 7, 9, 17 and 18, with the global
     * id or a FileTransferEntry as payload.
     */
    public static SketchEventListener fileSender;
    /**
     * Receives failure notices 1, 3 and 14, text and location resend events 5, 6, 8, 11 and 16,
     * group creation events 10 and 13, and the pending check 19.
     */
    public static SketchEventListener textSender;

    public static void setFileSender(SketchEventListener fileSender) {
        ResendManager2.fileSender = fileSender;
    }

    public static void setTextSender(SketchEventListener textSender) {
        ResendManager2.textSender = textSender;
    }

    /**
     * Returns the value just assigned, which the callers here ignore.
     */
    public static int updateMaxRetryTimes(int maxTimes) {
        return maxRetryTimes = maxTimes;
    }

    public static boolean getSupAutoResend() {
        logger.debug("getSupAutoResend bSupAutoResend " + supAutoResend);
        return supAutoResend;
    }

    public static boolean getSupBroadFailure() {
        logger.debug("getSupBroadFailure bSupBroadFailure " + supBroadFailure);
        return supBroadFailure;
    }

    /**
     * Last status taken from the login broadcast; -1 when the broadcast lacked the extra.
     */
    public int loginStatus = 0;

    public static void setDmSupOffline(String supOffile) {
        dmSupOffline = supOffile;
    }

    public static void setDmDeliTimeout(String deliTimeout) {
        dmDeliTimeout = deliTimeout;
    }

    /**
     * Registered in setContext on the LocalBroadcastManager. A change to status 1 re-runs group
     * creation, auto creation and the pending check, then resends registered messages if any
     * exist; other statuses are only recorded.
     */
    public BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                logger.error("mLoginStatusChangedReceiver onReceive: intent is null");
                return;
            }
            // A missing extra yields -1, which triggers nothing.
            int ims_new_status = intent.getIntExtra("new_status", -1);
            logger.debug("mLoginStatusChangedReceiver ims_old_status = " + getLoginStatus(ResendManager2.this)
                    + ",newstats = " + ims_new_status);
            if (1 == ims_new_status) {
                logger.debug("mGroupWaitCreateMap.size = " + getWaitCreateGroupMap().size()
                        + ",mSendMessageMap.size = " + getSendMessageMap().size());
                reLoopCreateGroup();
                reLoopAutoCreateGroup();
                sendPendingCheck();
                if (getSendMessageMap().size() > 0) {
                    reSendChatMessage();
                }
            }
            // Stored last, so the log line above shows the previous status, not the new one.
            setLoginStatus(ResendManager2.this, ims_new_status);
        }
    };

    /**
     * Delegates directly; see isFileMessageType for which types count as files.
     */
    public static boolean isFileMessage(int msgType) {
        return isFileMessageType(msgType);
    }

    /**
     * Retry record for one pending message, keyed by globalId. One instance is shared by the
     * registry list, its snapshots and queued Handler messages, so a field changed through any
     * reference is seen by all.
     */
    public static class MessageRetryEntity {
        public int sendMode;
        /**
         * Counts dispatches that reached a sender; retrySend stops at maxRetryTimes, and the
         * timeout handler sets it to the limit before failing the entry.
         */
        public int retryTime;
        public String globalId;
        public int msgType;
        public int chatType;
        /**
         * 1 when the entity was last handled with the server reachable, 2 while it waits for a
         * connection; set at registration from serverConnected and updated in retrySend.
         */
        public int waitType;
        public int enrichCallType;
        /**
         * Copied onto the FileTransferEntry by reSendSingleFile so the file sender sees it.
         */
        public boolean uploadOnly;

        public int getSendMode() {
            return sendMode;
        }

        public boolean isUploadOnly() {
            return uploadOnly;
        }

        /**
         * sendMode starts at 0 and uploadOnly at false; addToResendListPara and
         * addToResendListUploadOnly set them after registration.
         */
        public MessageRetryEntity(String strGlobalId, int iRetryTime, int iMsgType, int chatMsgType, int iWaitType, int enrichCallType) {
            retryTime = iRetryTime;
            globalId = strGlobalId;
            msgType = iMsgType;
            chatType = chatMsgType;
            waitType = iWaitType;
            this.enrichCallType = enrichCallType;
            uploadOnly = false;
        }

        public void setSendMode(int sendMode) {
            this.sendMode = sendMode;
        }

        public void setUploadOnly(boolean uploadOnly) {
            this.uploadOnly = uploadOnly;
        }

        public void setWaitType(int iWaitType) {
            waitType = iWaitType;
        }

        /**
         * Called only after a dispatch returns true, so failed store lookups do not use up
         * retries.
         */
        public void increaseRetryTimes() {

            getLogger().debug("addToReCreateGroupList before retryTime " + retryTime);
            retryTime = retryTime + 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("MessageRetryEntityInfo: ");
            builder.append("retryTime=" + retryTime);
            builder.append("; strGlobalId=" + globalId);
            builder.append("; msgtype=" + msgType);
            builder.append("; chatType=" + chatType);
            builder.append("; waittype=" + waitType);
            builder.append(" isUploadOnly=" + uploadOnly);
            return builder.toString();
        }
    }

    public void attachFileSender(SketchEventListener fileSender) {
        setFileSender(fileSender);
    }

    public void attachTextSender(SketchEventListener textSender) {
        setTextSender(textSender);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first initializes this class, and that thread needs a Looper. Codes 1 (send timeout) and 5
     * (forced failure) carry a global id, 2 (group-create timeout) carries a thread id, and 3, 4
     * and 6 carry a MessageRetryEntity to resend.
     */
    public static Handler resendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg == null) {
                getLogger().error("ResendManager: msg is null when handleMessage.");
                return;
            }

            // Recomputed on every message so the limit follows the current supAutoResend value.
            if (getSupAutoResend()) {
                updateMaxRetryTimes(3);
            } else {
                updateMaxRetryTimes(0);
            }

            switch (msg.what) {
                // Code 1 is posted maxSendTimeout after registration; code 5 comes from
                // markAllSendingMessageAsFailed after 100 ms. Both look the entry up again, so a
                // message already removed from the registry is ignored here.
                case 1:
                case 5: {

                    String strGlobalId = (String) msg.obj;
                    if (getSendMessageMap().size() == 0) {
                        break;
                    }

                    MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalId);
                    if (msgReEntry == null) {
                        getLogger().debug("WHAT_MESSAGE_SEND_TIMEOUT entry is null,globalmsgid = " + strGlobalId);
                        break;
                    }

                    // Pinning retryTime at the limit makes any retrySend still queued for this
                    // entity treat it as exhausted instead of sending again.
                    msgReEntry.retryTime = getMaxRetryTimes();
                    getLogger().debug(" : " + msgReEntry.toString() +
                            " msg.what = " + msg.what + " msg.msgtype = " + msgReEntry.msgType +
                            " chatType = " + msgReEntry.chatType);

                    // Code 5 fails the entry unconditionally; code 1 does so only when
                    // isNeedUpdateMessageStatus2 agrees, otherwise the entry stays registered with
                    // its retries used up.
                    if (5 == msg.what) {
                        notifySendFailed(msgReEntry);
                        removeFromResendList(msgReEntry.globalId);
                    } else {
                        if (isNeedUpdateMessageStatus2(msgReEntry)) {
                            notifySendFailed(msgReEntry);
                            removeFromResendList(msgReEntry.globalId);
                        }
                    }

                    break;
                }

                // Gives up on a group creation: the thread leaves both tracking maps and the
                // config manager is told of the timeout. No method in this class cancels a queued
                // code 2 message.
                case 2: {
                    Long threadId = (Long) msg.obj;

                    getLogger().debug("create group timeout" + "(WHAT_GROUP_CREATE_TIMEOUT)");

                    removeReCreateGroupList(threadId);
                    Singletons.getConfigManager().onGroupCreateTimeout(threadId);
                    break;
                }

                // Code 3 comes from reSendChatMessage for chatType 1 or 6, code 6 from it for
                // chatType 3, and code 4 from reSendGroupMsgForCreated for group entries; all
                // three share this path into retrySend.
                case 3:
                case 4:
                case 6: {
                    MessageRetryEntity msgReEntry  = (MessageRetryEntity) msg.obj;
                    getLogger().debug("send message delay send");

                    if (msgReEntry == null) {
                        break;
                    }

                    // Unlike isNeedUpdateMessageStatus2, the group flag passed here is always
                    // false, whatever the entity's chatType.
                    int status = ImMessageStore.countMessagesByAddress(msgReEntry.globalId, false);
                    boolean bIsFile = isFileMessage(msgReEntry.msgType);

                    getLogger().debug("reSendChatMessage fileStatus = " + status + " bIsFile = " + bIsFile
                            + " chatType = " + msgReEntry.chatType);

                    // retrySend receives only the id and looks the entity up again, so an entry
                    // removed since posting is skipped there.
                    if (bIsFile && (status == 1 || status == 2)) {
                        break;
                    } else {
                        retrySend(msgReEntry.globalId, msgReEntry.msgType, msgReEntry.chatType);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Chooses the listener by message type: 1, 3 and 17 to 20 go to the text sender, 4 to 8 to the
     * file sender, and any other type produces no notice. This set is narrower than
     * isFileMessageType, which counts every non-text type as a file.
     */
    public static void dispatchFailedBroadcast(MessageRetryEntity msgReEntry) {

        switch (msgReEntry.msgType) {
            case 1:
            case 3:
            case 17:
            case 18:
            case 19:
            case 20:
                handleTextMessageByChatType(msgReEntry);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                handleFileMessageByChatType(msgReEntry);
                break;

            default:
                break;
        }
    }

    /**
     * Written by both setMaxRetryTimes and updateMaxRetryTimes; see the field for when it is
     * overwritten.
     */
    public static int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public static void setMaxRetryTimes(int maxTimes) {
        maxRetryTimes = maxTimes;
    }

    public static void setMaxSendTimeout(int sendTimeout) {
        maxSendTimeout = sendTimeout;
    }

    /**
     * Only a cache; the connectivity checks below do not read it.
     */
    public static void setServerConnected(boolean connected) {
        serverConnected = connected;
    }

    public static void setSupAutoResend(boolean autoResend) {
        supAutoResend = autoResend;
    }

    public static void setSupBroadFailure(boolean broadFailure) {
        logger.debug("SetSupBroadFailure bSupBroadFailure " + broadFailure);
        supBroadFailure = broadFailure;
    }

    public static void setLocalBroadcastManager(LocalBroadcastManager broadcastManager) {
        localBroadcastManager = broadcastManager;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * chatType 1 maps to event 2, 2 to event 4 and 3 to event 15, each with the global id as
     * payload; other chat types, 6 among them, get no failure notice.
     */
    public static void handleFileMessageByChatType(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.error("handleFileMessageByChatType msgReEntry is null");
            return;
        }

        switch (msgReEntry.chatType) {
            case 1:
                fileSender.onSketchEvent(2, -1L, -1L, msgReEntry.globalId);
                break;

            case 2:
                fileSender.onSketchEvent(4, -1L, -1L, msgReEntry.globalId);
                break;
            case 3:
                fileSender.onSketchEvent(15, -1L, -1L, msgReEntry.globalId);
                break;
            default:
                break;
        }
    }

    /**
     * chatType 1 maps to event 1, 2 to event 3 and 3 to event 14, with the global id as payload;
     * other chat types are ignored.
     */
    public static void handleTextMessageByChatType(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.error("handleTextMessageByChatType msgReEntry is null");
            return;
        }

        switch (msgReEntry.chatType) {
            case 1:
                textSender.onSketchEvent(1, -1L, -1L, msgReEntry.globalId);
                break;

            case 2:
                textSender.onSketchEvent(3, -1L, -1L, msgReEntry.globalId);
                break;
            case 3:
                textSender.onSketchEvent(14, -1L, -1L, msgReEntry.globalId);
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the timeout handler reports a code 1 timeout as a failure. Null gives false,
     * every non-file type gives true, and a file gives true only when the stored status is neither
     * 1 nor 2. Example: a file with status 3 returns true and is failed; with status 2 it returns
     * false.
     */
    public static boolean isNeedUpdateMessageStatus2(MessageRetryEntity msgReEntry) {
        boolean isUpdate = false;
        if (msgReEntry == null) {
            return isUpdate;
        }

        // Group entries (chatType 2) query the store with its group flag set; other chat types do
        // not.
        int status = ImMessageStore.countMessagesByAddress(msgReEntry.globalId,
                2 == msgReEntry.chatType);
        boolean bIsFile = isFileMessageType(msgReEntry.msgType);
        logger.debug("isNeedUpdateMessageStatus() status = " + status + " bIsFile = " + bIsFile);

        // a file that is still sending or waiting keeps its status
        if (!bIsFile ||
                (1 != status
                        && 2 != status)) {

            logger.debug("isNeedUpdateMessageStatus() isUpdate = " + true);
            isUpdate = true;
        }

        logger.debug("isNeedUpdateMessageStatus() isUpdate = " + isUpdate);

        return isUpdate;
    }

    /**
     * Only the six text-like types 1, 3, 17, 18, 19 and 20 return false; every other value,
     * unknown ones such as 9 included, counts as a file.
     */
    public static boolean isFileMessageType(int msgType) {
        boolean bRes = true;
        switch (msgType) {
            case 1:
            case 20:
            case 19:
            case 18:
            case 3:
            case 17:
                bRes = false;
                break;

            default:
                break;
        }

        return bRes;

    }

    /**
     * Fails every registered message without waiting for its timeout. Ids are first copied from a
     * snapshot, then one code 5 per id is posted for 100 ms later; the Handler pins each entry at
     * the retry limit, sends the failure notice and removes it.
     */
    public static void markAllSendingMessageAsFailed(long threadId) {
        List<MessageRetryEntity> mapCopy = copySendMessageList();
        for (int i = 0; i < mapCopy.size(); i++) {
            MessageRetryEntity entity = mapCopy.get(i);

            String globalMsgId = entity.globalId;
            tempGlobalIdList.add(globalMsgId);
        }

        for (String globalId : tempGlobalIdList) {
            resendHandler.sendMessageDelayed(resendHandler
                    .obtainMessage(5,
                            globalId), 100L);
            logger.debug("markAllSendingMessageAsFailed MESSAGE_ALL send timeout,globalId = " +
                    globalId);
        }

        // The static scratch list is reused, so it is emptied before the next call.
        tempGlobalIdList.clear();
    }

    /**
     * Drops the thread from both the recreation map and the attempt counter, so a later
     * registration of the same thread starts counting from zero; a queued code 2 message stays
     * queued.
     */
    public static void removeReCreateGroupList(long threadId) {
        logger.debug("removeReCreateGroupList threadId " + threadId);
        reCreateGroupMap.remove(threadId);
        createdTimesMap.remove(threadId);
    }

    /**
     * Returns the live list, not a copy, as getSendMessageList does; callers that change it must
     * synchronize on it like the methods here.
     */
    public static List getSendMessageMap() {
        return sendMessageList;
    }

    public static List<MessageRetryEntity> getSendMessageList() {
        return sendMessageList;
    }

    /**
     * Same map as getReCreateGroupMap, returned raw.
     */
    public static ConcurrentMap getWaitCreateGroupMap() {
        return reCreateGroupMap;
    }

    public static ConcurrentMap<Long, ChatGroupInfo> getReCreateGroupMap() {
        return reCreateGroupMap;
    }

    public static HashMap<Long, ChatItemList> getPendingGroupMap() {
        return pendingGroupMap;
    }

    /**
     * Shallow snapshot taken under the list monitor. Later adds and removes leave it unchanged,
     * but the entities inside are the live ones.
     */
    public static List<MessageRetryEntity> copySendMessageList() {
        List<MessageRetryEntity> mapCopy = new ArrayList<MessageRetryEntity>();
        synchronized (sendMessageList) {
            mapCopy.addAll(sendMessageList);
            return mapCopy;
        }
    }

    /**
     * Queries login and network state on each call; true when either the IMS link or the network
     * is down.
     */
    public static boolean isServerDisconnected() {
        return !LoginApi.isImsConnected() || !SysApi.NetUtils.isNetworkAvailable(context);
    }

    /**
     * Returns 0 for an unregistered id, the same value a new entry starts with.
     */
    public static int getRetryTime(String strGlobalId) {
        MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalId);
        return msgReEntry != null ? msgReEntry.retryTime : 0;
    }

    /**
     * Only the first call has effect; later calls keep the existing context and do not register
     * their receiver, so only the first caller's receiver reacts to login changes.
     */
    public void setContext(Context appContext) {
        if (context != null) {
            return;
        }
        context = appContext;
        setLocalBroadcastManager(LocalBroadcastManager.getInstance(appContext));
        // Listens on the in-process LocalBroadcastManager, so only broadcasts sent through it
        // arrive.
        localBroadcastManager.registerReceiver(loginStatusReceiver,
                new IntentFilter("com.hihonor.rcs.login.STATUS_CHANGED"));
        // Starts as connected, so entries registered before any connectivity check get waitType 1.
        setServerConnected(true);
        setDmSupOffline(SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON"));
        setDmDeliTimeout(getDeliTimeoutFromConfig());
        logger.debug("setContext param default dmSupOffline = " + dmSupOffline + " dmDeliTimeout = " + dmDeliTimeout);
    }

    /**
     * Registers a thread for group recreation and posts code 2 after maxSendTimeout. The delivery
     * timeout here is read from the raw config, not through getDeliTimeoutFromConfig, and any
     * non-empty value is applied when dmSupOffline is "0": "45" gives 45000 ms and "0" gives a
     * zero delay.
     */
    public void addToReCreateGroupList(Long threadID, ChatGroupInfo groupInfo) {
        reCreateGroupMap.put(threadID, groupInfo);

        setDmSupOffline(SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON"));

        setDmDeliTimeout(SysApi.getDMConfig("./APPLICATION/joyn/deliveryTimeout"));
        logger.debug("addToReCreateGroupList threadId " + threadID + " dmSupOffline = " +
                dmSupOffline + " dmDeliTimeout = " + dmDeliTimeout);
        if ("0".equals(dmSupOffline)) {
            if (!TextUtils.isEmpty(dmDeliTimeout)) {
                setMaxSendTimeout(Integer.parseInt(dmDeliTimeout) * 1000);
            }
        }

        // The delay is fixed when posted, so later changes to maxSendTimeout do not move this
        // timeout.
        resendHandler
                .sendMessageDelayed(resendHandler.obtainMessage(
                        2, threadID), maxSendTimeout);
    }

    /**
     * Registers with enrichCallType 0 and no prior retries.
     */
    public void addToResendList(String srcGlobalId, int msgtype, int chatType) {
        addToResendListWithMode(srcGlobalId, msgtype, chatType, 0);
    }

    public void addToResendListWithMode(String srcGlobalId, int msgtype, int chatType, int enrichCallType) {
        addToResendListWithRetry(srcGlobalId, msgtype, chatType, enrichCallType, 0);
    }

    /**
     * Registers a message once; a call with an id already tracked, directly or through its file
     * transfer id, changes nothing. Otherwise it refreshes the config, may replace maxSendTimeout,
     * posts the code 1 timeout and appends the entity. Example: dmSupOffline "0" and a delivery
     * timeout of "30" set the delay to 30000 ms; any other dmSupOffline keeps the current delay,
     * 180000 ms by default.
     */
    public void addToResendListWithRetry(String srcGlobalId, int msgtype, int chatType, int enrichCallType, int iRetryTime) {
        // The duplicate check goes through getMessageRetryEntity, which may query the store for
        // each msgType 4 entry.
        MessageRetryEntity msgReEntry = getMessageRetryEntity(srcGlobalId);
        if (msgReEntry != null) {
            logger.debug("AddToResendList mSendMessageMap have "
                    + srcGlobalId);
            return;
        }

        logger.debug("AddToResendList bServerConnected = "
                + serverConnected + ",strGlobalId=" + srcGlobalId + ",iRetryTime=" + iRetryTime);
        // Uses the cached flag, not a fresh connectivity check.
        int iWaitType = serverConnected ? 1 : 2;
        msgReEntry = new MessageRetryEntity(srcGlobalId, iRetryTime, msgtype, chatType, iWaitType, enrichCallType);
        setDmSupOffline(SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON"));
        setDmDeliTimeout(getDeliTimeoutFromConfig());
        // The value comes from getDeliTimeoutFromConfig; a "0" from there keeps the current timeout.
        if ("0".equals(dmSupOffline)) {
            if (!TextUtils.isEmpty(dmDeliTimeout) && !"0".equals(dmDeliTimeout)) {
                setMaxSendTimeout(Integer.parseInt(dmDeliTimeout) * 1000);
            }
        }
        // The same String instance is stored in the entity, which lets removeFromResendList cancel
        // this message by the entity's globalId.
        resendHandler
                .sendMessageDelayed(resendHandler.obtainMessage(1,
                        srcGlobalId), maxSendTimeout);

        // Writes go under the list monitor, matching copySendMessageList and removeFromResendList.
        synchronized (sendMessageList) {
            sendMessageList.add(msgReEntry);
        }

        logger.debug("addToResendList strGlobalId =" + srcGlobalId + " msgtype="
                + msgtype + " chatType = " + chatType + " dmSupOffline = " + dmSupOffline + " mMaxSendTimeOut = " + maxSendTimeout +
                " sendMap count = " + sendMessageList.size());
    }

    /**
     * Runs the normal registration, then sets the upload-only flag on whatever entity the id
     * resolves to, so for an id already registered the flag is still updated though nothing else
     * changes.
     */
    public void addToResendListUploadOnly(String srcGlobalId, int msgtype, int chatType, int enrichCallType, boolean upOnly) {
        addToResendListWithRetry(srcGlobalId, msgtype, chatType, enrichCallType, 0);

        MessageRetryEntity msgReEntry = getMessageRetryEntity(srcGlobalId);
        if (msgReEntry != null) {
            msgReEntry.setUploadOnly(upOnly);
            logger.debug("AddToResendList update is upload only: " + upOnly);
        }
    }

    /**
     * Only updates an entity already registered, so it has to follow one of the add methods. The
     * mode reaches the text sender as the third argument of event 5.
     */
    public void addToResendListPara(String strGlobalId, int sendMode) {
        MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalId);
        if (msgReEntry == null) {
            return;
        }

        logger.debug("addToResendListPara sendMode " + sendMode);
        msgReEntry.setSendMode(sendMode);
    }

    /**
     * When LoginApi.isUpVersion() is true, the chat revoke timer is used and normalised to a
     * decimal string, with "0" for an empty or unparseable value, so "abc" becomes "0". Otherwise
     * the raw delivery timeout string is returned unchanged, and it may be empty.
     */
    public final String getDeliTimeoutFromConfig() {
        String strDeliTimeout = "";
        if (LoginApi.isUpVersion()) {
            strDeliTimeout = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chat/ChatRevokeTimer");
            int chatRevTimer = 0;
            if (!TextUtils.isEmpty(strDeliTimeout)) {
                try {
                    chatRevTimer = Integer.parseInt(strDeliTimeout);
                } catch (NumberFormatException e) {
                    logger.debug("getDeliTimeoutFromConfig have numberFormatException");
                }
            }
            strDeliTimeout = String.valueOf(chatRevTimer);
        } else {
            strDeliTimeout = SysApi.getDMConfig("./APPLICATION/joyn/deliveryTimeout");
        }
        return strDeliTimeout;
    }

    /**
     * Static entry point into an instance's sendPendingCheck.
     */
    public static void invokeSendPending(ResendManager2 resendManager2) {
        resendManager2.sendPendingCheck();
    }

    public static int getLoginStatus(ResendManager2 resendManager2) {
        return resendManager2.loginStatus;
    }

    public static int setLoginStatus(ResendManager2 resendManager2, int iStatus) {
        return resendManager2.loginStatus = iStatus;
    }

    /**
     * Finds the entity for an id by scanning a snapshot. An entity matches when its globalId
     * equals the id or, for msgType 4 entities only, when the transfer id the store returns for
     * the id equals the entity's globalId, so a file is found by either id. Returns null for a
     * null id or no match; the first match in list order wins.
     */
    public static MessageRetryEntity getMessageRetryEntity(String strGlobalId) {
        MessageRetryEntity msgReEntry = null;
        if (strGlobalId == null) {
            return null;
        }

        List<MessageRetryEntity> mapCopy = copySendMessageList();
        for (int i = 0; i < mapCopy.size(); i++) {
            MessageRetryEntity entity = mapCopy.get(i);
            if (strGlobalId.equals(entity.globalId)) {
                msgReEntry = entity;
                logger.debug("getMessageRetryEntity strGlobalMsgId = " + strGlobalId);
                break;
            }

            // file messages may be registered under their transfer id
            if (entity.msgType == 4) {
                // This store query runs once for every msgType 4 entity that does not match
                // directly, so lookups cost more as pending files grow.
                String strGlobalTransId = ImMessageStore.queryFileTransId(strGlobalId, entity.chatType);
                if (!TextUtils.isEmpty(strGlobalTransId) && strGlobalTransId.equals(entity.globalId)) {
                    msgReEntry = entity;
                    logger.debug("getMessageRetryEntity FileMessage strGlobalTransTd = " + strGlobalTransId);
                    return msgReEntry;
                }
            }
        }

        return msgReEntry;
    }

    /**
     * Removes the entity the id resolves to, possibly through its file transfer id, then cancels
     * its queued timeout and resend messages. Code 5 and code 2 messages stay queued; a code 5
     * that fires later finds no entry and is ignored.
     */
    public static void removeFromResendList(String strGlobalMsgId) {
        if (sendMessageList.size() == 0) {
            logger.debug("RemoveFromResendList mSendMessageMap is empty");
            return;
        }

        MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalMsgId);
        if (msgReEntry == null) {
            logger.debug("RemoveFromResendList msgEntry is empty strGlobalMsgId = " + strGlobalMsgId);
            return;
        }

        // Removes by entity reference, so only that registered instance goes.
        synchronized (sendMessageList) {
            sendMessageList.remove(msgReEntry);
        }

        // The removal keys are the objects that were posted: the globalId string for code 1 and
        // the entity itself for codes 3, 4 and 6.
        if (!TextUtils.isEmpty(msgReEntry.globalId)) {
            resendHandler.removeMessages(1, msgReEntry.globalId);
            resendHandler.removeMessages(3, msgReEntry);
            resendHandler.removeMessages(4, msgReEntry);
            resendHandler.removeMessages(6, msgReEntry);
        }

        logger.debug("RemoveFromResendList strGlobalId =" + msgReEntry.globalId + ",msgtype=" + msgReEntry.msgType + ",chatType = "
                + msgReEntry.chatType + "; sendmap count = " + sendMessageList.size());
    }

    /**
     * Works like removeFromResendList, but the caller's iterator removes the element and no lock
     * is taken. The iterator has to be positioned on the element for this id; with a null iterator
     * the entity stays registered while its queued messages are still cancelled.
     */
    public static void removeFromResendListByIterator(String strGlobalMsgId, Iterator<MessageRetryEntity> sendMsgItr) {
        if (sendMessageList.size() == 0) {
            logger.debug("RemoveFromResendList mSendMessageMap is empty");
            return;
        }

        MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalMsgId);
        if (msgReEntry == null) {
            logger.debug("RemoveFromResendList msgEntry is empty strGlobalMsgId = " + strGlobalMsgId);
            return;
        }

        if (sendMsgItr != null) {
            sendMsgItr.remove();
        }

        if (!TextUtils.isEmpty(msgReEntry.globalId)) {
            resendHandler.removeMessages(1, msgReEntry.globalId);
            resendHandler.removeMessages(3, msgReEntry);
            resendHandler.removeMessages(4, msgReEntry);
            resendHandler.removeMessages(6, msgReEntry);
        }

        logger.debug("RemoveFromResendList strGlobalId =" + msgReEntry.globalId + ",msgtype=" + msgReEntry.msgType + ",chatType = "
                + msgReEntry.chatType + "; sendmap count = " + sendMessageList.size());
    }


    /**
     * Reports failure for, and unregisters, the group (chatType 2) and one-to-many (chatType 3)
     * messages of one thread. The local list shadows the static removeGlobalIdList, so ids
     * collected here never mix with the queue filled by retrySend.
     */
    public static void removeGroupMsgFromList(long threadId) {
        List<String> removeGlobalIdList = new ArrayList<String>();

        logger.debug("RemoveGroupMsgFromList threadid =" + threadId);
        try {
            List<MessageRetryEntity> mapCopy = copySendMessageList();

            for (int i = 0; i < mapCopy.size(); i++) {
                MessageRetryEntity msgReEntry = mapCopy.get(i);

                // Single chats and any other chat types are left alone.
                if (2 != msgReEntry.chatType && 3 != msgReEntry.chatType) {
                    continue;
                }

                // Every type except 1 and 3 is resolved as a file transfer; those two go through
                // the group message table.
                if (1 != msgReEntry.msgType && 3 != msgReEntry.msgType) {
                    FileTransferEntry fileTransferEntry = ImMessageStore.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.globalId);
                    if (fileTransferEntry != null) {
                        if (fileTransferEntry.getThreadId() == threadId) {
                            removeGlobalIdList.add(fileTransferEntry.getLocalPath());
                            broadcastGroupFileFailed(fileTransferEntry);
                        }
                    }
                } else {
                    ShareRecord shareRecord = GroupMessageDao.getGroupMessageByGlobalId(context, msgReEntry.globalId);
                    if (shareRecord != null) {
                        if (shareRecord.getThreadId() == threadId) {
                            removeGlobalIdList.add(shareRecord.getGlobalId());
                            broadcastGroupMessageFailed(shareRecord);
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("RemoveGroupMsgFromList ConcurrentModificationException");
        }

        // Removal waits until the scan ends, and removeFromResendList resolves each collected id
        // again.
        for (String globalMsgId : removeGlobalIdList) {
            removeFromResendList(globalMsgId);
        }

        removeGlobalIdList.clear();
    }

    /**
     * Marks a group file as failed in the store, with transfer status 7 and group status 4, then
     * broadcasts the stored message with delivery status 64. If no message is found for the
     * transfer id, the store updates remain and nothing is broadcast.
     */
    public static void broadcastGroupFileFailed(FileTransferEntry fileEntry) {
        if (fileEntry == null) {
            LogApi.e("ResendManger", "broadcastGroupFileMessageStautsAsFailed: fileEntry is null, return.");
            return;
        }

        ImMessageStore.getInstance().updateTransferStatusByRecordId(fileEntry.getRecordId(), 7);
        ImMessageStore.getInstance().markGroupMessageStatus(fileEntry.getMessageId(), 4);
        Message2 message = ImMessageStore.getInstance().getFileMessageByRecordIdSecondary(fileEntry.getTransferId());
        if (message == null) {
            LogApi.d("ResendManger", "broadcastGroupFileMessageStautsAsFailed(): message is null, return.");
            return;
        }

        message.setDeliveryStatus(64);
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", message);
        // Looks up the LocalBroadcastManager from the static context, so setContext must have run.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        LogApi.d("ResendManager", "broadcastGroupFileMessageStautsAsFailed msg_id:" + message.getKeyId()
                + ", chatType:" + message.getChatType2());
    }

    /**
     * Works like broadcastGroupFileFailed for non-file entries: group status 4, then a delivery
     * status 64 broadcast when the message can be loaded for the record's chat type.
     */
    public static void broadcastGroupMessageFailed(ShareRecord entry) {
        if (entry == null) {
            LogApi.e("ResendManger", "broadcastGroupMessageStautsAsFailed: entry is null, return.");
            return;
        }

        ImMessageStore.getInstance().markGroupMessageStatus(entry.getMsgId(), 4);
        Message2 message = ImMessageStore.getInstance().getMessageByMessageId2(entry.getMsgId(), entry.getChatType());
        if (message == null) {
            LogApi.d("ResendManger", "broadcastGroupMessageStautsAsFailed(): message is null, return.");
            return;
        }

        message.setDeliveryStatus(64);
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        LogApi.d("ResendManager", "broadcastGroupMessageStautsAsFailed msg_id:" + message.getKeyId()
                + ", chatType:" + message.getChatType2());
    }

    /**
     * Routes text by chat type: 1 to reSendSingleTextMsg, 2 to reSendSingleText and 3 to
     * reSendMassText. Other chat types return false, so retrySend counts no retry.
     */
    public static boolean reSendTextMessageByChatType(MessageRetryEntity msgReEntry) {
        boolean bRes = false;
        if (msgReEntry == null) {
            logger.error("reSendTextMessageByChatType: msgReEntry is null");
            return bRes;
        }

        switch (msgReEntry.chatType) {
            case 1:
                bRes = reSendSingleTextMsg(msgReEntry);
                break;
            case 2:
                bRes = reSendSingleText(msgReEntry);
                break;
            case 3:
                bRes = reSendMassText(msgReEntry);
                break;
            default:
                break;
        }

        return bRes;
    }

    /**
     * Routes files by chat type: 1 single, 2 group, 3 mass and 6 reSendEnPreCallFile; other chat
     * types return false.
     */
    public static boolean reSendFileMessageByChatType(MessageRetryEntity msgReEntry) {
        boolean bRes = false;
        if (msgReEntry == null) {
            logger.error("reSendFileMessageByChatType: msgReEntry is null");
            return bRes;
        }

        switch (msgReEntry.chatType) {
            case 1:
                bRes = reSendSingleFile(msgReEntry);
                break;
            case 2:
                bRes = reSendGroupFile(msgReEntry);
                break;
            case 3:
                bRes = reSendMassFile(msgReEntry);
                break;
            case 6:
                bRes = reSendEnPreCallFile(msgReEntry);
                break;
            default:
                break;
        }

        return bRes;
    }

    /**
     * Location messages (msgType 3) are handled for chat types 1 and 2 only; chat type 2 goes
     * through reSendGroupText.
     */
    public static boolean reSendLocationMessageByChatType(MessageRetryEntity msgReEntry) {
        boolean bRes = false;
        if (msgReEntry == null) {
            logger.error("reSendLocationMessageByChatType msgReEntry is null");
            return bRes;
        }

        switch (msgReEntry.chatType) {
            case 1:
                bRes = reSendSingleLocation(msgReEntry);
                break;
            case 2:
                bRes = reSendGroupText(msgReEntry);
                break;
            default:
                break;
        }

        return bRes;
    }

    /**
     * Loads the stored conversation entry by message id, attaches the global id and hands it to
     * the text sender as event 5 with the entity's sendMode. Returns false when the store has no
     * message id for the global id.
     */
    public static boolean reSendSingleTextMsg(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendTextMsg msgReEntry is empty");
            return false;
        }

        // queryMsgId yields -1 when nothing is found, which ends the attempt without counting a
        // retry.
        long mId = ImMessageStore.queryMsgId(msgReEntry.globalId);
        if (-1L == mId) {
            logger.debug("reSendTextMsg msgId is -1");
            return false;
        }

        ConversationEntry convEntry = ImMessageStore.getMessageEntryById(context, mId);
        convEntry.setGlobalMsgId(msgReEntry.globalId);
        logger.debug("reSendTextMsg address = " + convEntry.getAddress() + ",mId = " + convEntry.getMsgId() + ",strGlobalId:" + msgReEntry.globalId
                + ",getGlobalMsgId" + convEntry.getGlobalMsgId());

        textSender.onSketchEvent(5, -1L, msgReEntry.getSendMode(), convEntry);
        return true;
    }

    /**
     * Group text (chatType 2): sends event 8 with the stored ShareRecord, or returns false when
     * none is found.
     */
    public static boolean reSendSingleText(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendTextMsg msgReEntry is empty!");
            return false;
        }

        ShareRecord shareRecord = GroupMessageDao.getGroupMessageByGlobalId(context, msgReEntry.globalId);
        if (shareRecord == null) {
            logger.debug("reSendTextMsg groupMessage is null!");
            return false;
        }

        textSender.onSketchEvent(8, -1L, -1L, shareRecord);
        return true;
    }

    /**
     * One-to-many text (chatType 3): sends event 16 with the ShareRecord, false when none is
     * stored.
     */
    public static boolean reSendMassText(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendMassMsg msgReEntry is empty!");
            return false;
        }

        ShareRecord groupMessage = GroupMessageDao.getGroupMessageByGlobalId(context, msgReEntry.globalId);
        if (groupMessage == null) {
            logger.debug("reSendMassTextMsg MassMessage is null!");
            return false;
        }

        textSender.onSketchEvent(16, -1L, -1L, groupMessage);
        return true;
    }

    /**
     * Single file resend: loads the transfer entry by global transfer id, copies the upload-only
     * flag onto it and sends event 7 through the file sender. Returns false when no transfer entry
     * exists.
     */
    public static boolean reSendSingleFile(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendFile msgReEntry is empty!");
            return false;
        }

        FileTransferEntry fileTransferEntry = ImMessageStore.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.globalId);
        if (fileTransferEntry == null) {
            logger.debug("reSendFile groupMessage is null!");
            return false;
        }

        long mId = ImMessageStore.queryMsgId(msgReEntry.globalId);
        fileTransferEntry.setRetryCount(ImMessageStore.queryContributionInfo(mId).getContentType());

        fileTransferEntry.setUploadOnly(msgReEntry.isUploadOnly());

        fileSender.onSketchEvent(7, -1L, -1L, fileTransferEntry);
        return true;
    }

    /**
     * chatType 6 file resend through event 18, with no upload-only flag or retry count set on the
     * entry.
     */
    public static boolean reSendEnPreCallFile(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendEnPreCallFile msgReEntry is empty!");
            return false;
        }

        FileTransferEntry fileTransferEntry = ImMessageStore.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.globalId);
        if (fileTransferEntry == null) {
            logger.debug("reSendEnPreCallFile fileTransferEntry is null!");
            return false;
        }

        fileSender.onSketchEvent(18, -1L, -1L, fileTransferEntry);
        return true;
    }

    /**
     * Group file resend through event 9.
     */
    public static boolean reSendGroupFile(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendFile msgReEntry is empty!");
            return false;
        }

        FileTransferEntry fileTransferEntry = ImMessageStore.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.globalId);
        if (fileTransferEntry == null) {
            logger.debug("reSendFile groupMessage is null!");
            return false;
        }

        fileSender.onSketchEvent(9, -1L, -1L, fileTransferEntry);
        return true;
    }

    /**
     * One-to-many file resend through event 17.
     */
    public static boolean reSendMassFile(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendMassFile msgReEntry is empty!");
            return false;
        }

        FileTransferEntry fileTransferEntry = ImMessageStore.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.globalId);
        if (fileTransferEntry == null) {
            logger.debug("reSendMassFile MassMessage is null!");
            return false;
        }

        fileSender.onSketchEvent(17, -1L, -1L, fileTransferEntry);
        return true;
    }

    /**
     * Single location resend: event 6 with the conversation entry, whose transfer type comes from
     * the stored contribution info. Returns false when no message id exists.
     */
    public static boolean reSendSingleLocation(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendLocationMsg msgReEntry is empty");
            return false;
        }

        long mId = ImMessageStore.queryMsgId(msgReEntry.globalId);
        if (-1L == mId) {
            logger.debug("reSendLocationMsg msgId is -1");
            return false;
        }

        ConversationEntry convEntry = ImMessageStore.getMessageEntryById(context, mId);

        convEntry.setTransferType(ImMessageStore.queryContributionInfo(mId).getContentType());

        textSender.onSketchEvent(6, -1L, -1L, convEntry);
        return true;
    }

    /**
     * Used for location messages in group chats; sends event 11 with the ShareRecord.
     */
    public static boolean reSendGroupText(MessageRetryEntity msgReEntry) {
        if (msgReEntry == null) {
            logger.debug("reSendTextMsg msgReEntry is empty!");
            return false;
        }

        ShareRecord shareRecord = GroupMessageDao.getGroupMessageByGlobalId(context, msgReEntry.globalId);
        if (shareRecord == null) {
            logger.debug("reSendTextMsg groupMessage is null!");
            return false;
        }

        textSender.onSketchEvent(11, -1L, -1L, shareRecord);
        return true;
    }

    /**
     * Runs one retry step for a registered message. Returns false only for an empty id, an
     * unregistered id, or an exhausted entry that was queued for removal; it returns true after a
     * dispatch and while waiting for a connection. The retry count rises only when the dispatch
     * reports success. Example with auto resend on: retryTime goes from 0 to 3 after three
     * successful dispatches, and the fourth call queues the id in removeGlobalIdList.
     */
    public static boolean retrySend(String strGlobalMsgId, int msgType, int chatType) {
        logger.debug("retrySend strGlobalMsgId = " + strGlobalMsgId + ",msgType = " + msgType + ",chatType = " + chatType);
        if (TextUtils.isEmpty(strGlobalMsgId)) {
            logger.debug("retrySend strGlobalMsgId is null!");
            return false;
        }

        MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalMsgId);
        if (msgReEntry == null) {
            logger.debug("retrySend mSendMessageMap is empty with strGlobalMsgId:" + strGlobalMsgId);
            return false;
        }

        // Same recomputation as in the Handler, since this method is also reached without it.
        if (getSupAutoResend()) {
            updateMaxRetryTimes(3);
            logger.debug("ResendManager retrySend enter getSupAutoResend and resend file mMaxRetryTimes:" + maxRetryTimes);
        } else {
            updateMaxRetryTimes(0);
        }
        logger.debug("retrySend retry times = " + msgReEntry.retryTime + ", mMaxRetryTimes = "
                + maxRetryTimes + ", mEnrichCallType = " + msgReEntry.enrichCallType);
        // With auto resend off the limit is 0, so every entry is exhausted on its first call.
        if (msgReEntry.retryTime >= maxRetryTimes) {
            // The exemption covers file types 4, 5, 7 and 8 with enrichCallType 0 while broadcast
            // failure is supported; such entries are neither resent nor queued for removal, and
            // they stay registered.
            if (msgReEntry.enrichCallType == 0 && getSupBroadFailure()) {
                if (msgReEntry.msgType == 4
                        || msgReEntry.msgType == 7
                        || msgReEntry.msgType == 5
                        || msgReEntry.msgType == 8) {
                    return true;
                }
            }

            // Deduplicated under sendLock, so an id exhausted several times is queued only once.
            synchronized (sendLock) {
                if (!removeGlobalIdList.contains(strGlobalMsgId)) {
                    removeGlobalIdList.add(strGlobalMsgId);
                }
            }
            return false;
        }

        // A disconnection does not count as a retry; the entity is only marked as waiting (type 2)
        // and stays registered for a later resend.
        if (isServerDisconnected()) {
            logger.debug("retrySend server disconnected, wait server connected!");
            serverConnected = false;
            msgReEntry.setWaitType(2);
            return true;
        }

        // Reached only after a live connectivity check, so the cached flag is refreshed here.
        serverConnected = true;
        msgReEntry.setWaitType(1);

        boolean retryResult = false;

        // Type 3 is resent as a location here, although dispatchFailedBroadcast reports its
        // failure through the text path; unknown types dispatch nothing.
        switch (msgReEntry.msgType) {
            case 3:
                retryResult = reSendLocationMessageByChatType(msgReEntry);
                break;

            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
                retryResult = reSendTextMessageByChatType(msgReEntry);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                retryResult = reSendFileMessageByChatType(msgReEntry);
                break;
            default:
                break;
        }

        // A dispatch that finds no stored record returns false and so never uses up a retry.
        if (retryResult) {
            msgReEntry.increaseRetryTimes();
        }
        logger.debug("retrySend " + msgReEntry.toString());
        return true;
    }

    /**
     * Only forwards to dispatchFailedBroadcast; the entry stays registered.
     */
    public static void notifySendFailed(MessageRetryEntity msgReEntry) {
        dispatchFailedBroadcast(msgReEntry);
    }

    /**
     * Returns false only when the stored message has delivery status 16; a missing message id or
     * message returns true, so such entries are still resent.
     */
    public final boolean isResendMsg(MessageRetryEntity msgReEntry, int chatType) {
        long mId = ImMessageStore.queryMsgId(msgReEntry.globalId);
        boolean textSend = true;
        if (mId == -1L) {
            logger.debug("isResendMsg msgId is -1");
            return true;
        }

        logger.debug("isResendMsg msgId is " + mId);
        Message2 singMsg = ImMessageStore.getInstance().getMessageByMessageId2(mId, chatType);
        if (singMsg != null) {
            // The status is read with the chat type passed in, which reSendChatMessage sets to the
            // entity's own chat type.
            if (singMsg.getDeliveryStatus() == 16) {
                textSend = false;
            }
            logger.debug("isResendMsg chatType = " + chatType + " textSend = " + textSend
                    + " singMsg.getDeliveryStatus()= " + singMsg.getDeliveryStatus());
        }
        return textSend;
    }

    /**
     * Decides whether to ask the text sender (event 10) to create a thread's group again. An
     * attempt is needed when a registered group entry of that thread still has retries left, or
     * when pendingGroupMap is non-empty, and it is refused once the thread's create count exceeds
     * maxRetryTimes. When refused, the thread is dropped, reported as timed out, and false is
     * returned.
     */
    public boolean reCreateGroup(long threadId) {
        logger.debug("reCreateGroup threadId = " + threadId);
        // Uses setMaxRetryTimes where retrySend uses updateMaxRetryTimes; the resulting limit is
        // the same.
        if (getSupAutoResend()) {
            setMaxRetryTimes(3);
            logger.debug("reCreateGroup enter =MAX_RETRY_TIMES times mMaxRetryTimes:" + maxRetryTimes);
        } else {
            setMaxRetryTimes(0);
        }

        boolean bNeedCreate = false;
        try {
            List<MessageRetryEntity> mapCopy = copySendMessageList();
            logger.debug("reCreateGroup copySendMessageMap.size = " + mapCopy.size());
            for (int i = 0; i < mapCopy.size(); i++) {
                MessageRetryEntity msgReEntry = mapCopy.get(i);
                // Only group entries (chatType 2) count toward recreation.
                if (2 != msgReEntry.chatType) {
                    continue;
                }

                boolean matched;
                // Types other than 1 and 3 are looked up as files in the file transfer table with
                // type 2, the rest in the group message table. In both cases the record must
                // belong to this thread and the entry must have retries left.
                if (1 != msgReEntry.msgType && 3 != msgReEntry.msgType) {
                    FileTransferEntry fileTransferEntry = FileTransferDao.getFileTransferInfoByGlobalTransId(context, msgReEntry.globalId, 2);
                    matched = fileTransferEntry != null && fileTransferEntry.getThreadId() == threadId
                            && msgReEntry.retryTime < maxRetryTimes;
                } else {
                    ShareRecord messageRecord = GroupMessageDao.getGroupMessageByGlobalId(context, msgReEntry.globalId);
                    matched = messageRecord != null && messageRecord.getThreadId() == threadId
                            && msgReEntry.retryTime < maxRetryTimes;
                }

                // One matching entry is enough, so the scan stops and later entries are not
                // checked for exhaustion.
                if (matched) {
                    bNeedCreate = true;
                    break;
                }

                // entries that used up their retries time out right away
                if (msgReEntry.retryTime >= maxRetryTimes && !getSupBroadFailure()) {
                    // This applies to any exhausted group entry met before a match, even one of
                    // another thread, and its code 1 timeout follows in 100 ms.
                    resendHandler.sendMessageDelayed(resendHandler.obtainMessage(1, msgReEntry.globalId), 100L);
                }
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("reCreateGroup ConcurrentModificationException");
        }

        // No entry means no earlier attempt for this thread.
        Integer createdTimes = createdTimesMap.get(threadId);
        if (createdTimes == null) {
            createdTimes = 0;
        }
        // Example with a limit of 3: counts 0 to 3 still allow an attempt and a count of 4 blocks
        // it, so a thread in reCreateGroupMap gets at most four event 10 calls.
        if (reCreateGroupMap.containsKey(threadId) && createdTimes.intValue() > maxRetryTimes) {
            bNeedCreate = false;
        }
        // A non-empty pendingGroupMap, whatever its threads, forces an attempt while the count is
        // within the limit, even when no registered message matched.
        if (pendingGroupMap.size() > 0 && createdTimes.intValue() <= maxRetryTimes) {
            bNeedCreate = true;
        }
        logger.debug("reCreateGroup bNeedCreate = " + bNeedCreate);

        // While disconnected the count is not raised and true is still returned, so the thread
        // stays tracked for the next login.
        if (bNeedCreate) {
            if (isServerDisconnected()) {
                logger.debug("reCreateGroup server disconnected, wait server connected.");
                setServerConnected(false);
            } else {
                Integer newCreatedTimes = createdTimes.intValue() + 1;
                createdTimesMap.put(threadId, newCreatedTimes);
                logger.debug("reCreateGroup createdTimes = " + newCreatedTimes);
                textSender.onSketchEvent(10, threadId, -1L, null);
            }
            return true;
        }

        // Also reached for a thread that is not in reCreateGroupMap, which still gets the timeout
        // notification.
        removeReCreateGroupList(threadId);
        Singletons.getConfigManager().onGroupCreateTimeout(threadId);
        return false;
    }

    /**
     * reCreateGroup may remove the current key during the loop, which ConcurrentHashMap iteration
     * allows; the result is always true.
     */
    public boolean reLoopCreateGroup() {
        for (Long threadId : reCreateGroupMap.keySet()) {
            logger.debug("reLoopCreateGroup lThreadId = " + threadId);
            reCreateGroup(threadId);
        }
        return true;
    }

    /**
     * Resends single, one-to-many and chatType 6 messages by posting Handler messages, then
     * removes the ids that retrySend has queued as exhausted. Group entries are left to
     * reSendGroupMsgForCreated. While disconnected it returns false and does nothing else.
     */
    public boolean reSendChatMessage() {
        if (isServerDisconnected()) {
            logger.debug("reSendChatMessage server disconnect");
            setServerConnected(false);
            return false;
        }

        logger.debug("reSendChatMessage mSendMessageMap.size =" + sendMessageList.size());
        try {
            List<MessageRetryEntity> mapCopy = copySendMessageList();
            for (int i = 0; i < mapCopy.size(); i++) {
                MessageRetryEntity msgReEntry = mapCopy.get(i);
                if (msgReEntry != null) {
                    logger.debug("reSendChatMessage chatType = " + msgReEntry.chatType + " iImMode= " + msgReEntry.sendMode);
                    // && binds tighter than ||, so chatType 6 and chatType 1 are each paired with
                    // an isResendMsg check for their own chat type.
                    boolean reSendMsg = 6 == msgReEntry.chatType && isResendMsg(msgReEntry, 6)
                            || 1 == msgReEntry.chatType && isResendMsg(msgReEntry, 1);
                    logger.debug("reSendChatMessage chatType = " + msgReEntry.chatType + " iImMode= " + msgReEntry.sendMode
                            + " reSendMsg = " + reSendMsg);
                    if (reSendMsg) {
                        // i * 0 is always 0, so every message is queued without delay and handled
                        // in list order.
                        resendHandler.sendMessageDelayed(resendHandler.obtainMessage(3, msgReEntry), i * 0);
                    }
                    if (3 == msgReEntry.chatType && isResendMsg(msgReEntry, 3)) {
                        resendHandler.sendMessageDelayed(resendHandler.obtainMessage(6, msgReEntry), i * 0);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("reSendSingleChatMessage ConcurrentModificationException");
        }

        logger.debug("reSendSingleChatMessage removeGlobalIdLst.size = " + removeGlobalIdList.size());
        // The posted messages are handled later on the Handler, so ids they exhaust may only be
        // removed by a following call.
        synchronized (sendLock) {
            for (String globalId : removeGlobalIdList) {
                removeFromResendList(globalId);
            }
            removeGlobalIdList.clear();
            return true;
        }
    }

    /**
     * Resends group entries (chatType 2), or only group files when bOnlySendFile is true, through
     * code 4 messages, then drains removeGlobalIdList like reSendChatMessage. Returns false while
     * disconnected.
     */
    public boolean reSendGroupMsgForCreated(boolean bOnlySendFile) {
        if (isServerDisconnected()) {
            logger.debug("reSendGroupMsgForCreated server disconnect");
            setServerConnected(false);
            return false;
        }

        logger.debug("reSendGroupMsgForCreated mSendMessageMap.size =" + sendMessageList.size()
                + ", bOnlySendFile = " + bOnlySendFile);
        try {
            List<MessageRetryEntity> mapCopy = copySendMessageList();
            for (int i = 0; i < mapCopy.size(); i++) {
                MessageRetryEntity msgReEntry = mapCopy.get(i);
                // isFileMessageType counts every non-text type as a file, so bOnlySendFile keeps
                // all types except 1, 3 and 17 to 20.
                if (msgReEntry != null && 2 == msgReEntry.chatType
                        && (!bOnlySendFile || isFileMessageType(msgReEntry.msgType))) {
                    resendHandler.sendMessageDelayed(resendHandler.obtainMessage(4, msgReEntry), i * 0);
                }
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("reSendGroupMsgForCreated ConcurrentModificationException");
        }

        // Drains ids queued by any earlier retrySend, not only those of group entries.
        synchronized (sendLock) {
            for (String globalId : removeGlobalIdList) {
                removeFromResendList(globalId);
            }
            removeGlobalIdList.clear();
            return true;
        }
    }
}
