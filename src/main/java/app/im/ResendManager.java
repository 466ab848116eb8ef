/*
 * Tracks one-to-one chat messages not yet confirmed delivered and, once a configured timeout
 * passes, hands each back to a text or file sender and broadcasts a fallback-to-SMS event. It also
 * tracks revoke requests and reports a revoke status if one is still pending after ten seconds.
 * addToUndeliveryList records an entry and posts handler message 1; processMessageDeliveryTimeout
 * then drops the entry, resends it, or leaves it waiting when not logged in or a reconnect flush
 * is pending. The login-status receiver posts message 2 after the reconnect timer, and
 * processWaitReconnectTimerQueue then flushes every expired entry. The lists and configuration
 * values are static and shared across instances, while the handler, receiver and senders belong to
 * each instance; broadcasts and the settings read use the static mContext that init sets.
 */
package app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResendManager {
    public static Logger logger = Logger.getLogger(ResendManager.class.getName());
    /**
     * Two separate single-thread executors: resends run one at a time in submission order off the
     * handler thread, and reconnect scans are serialized on their own thread.
     */
    public static ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    public static ExecutorService reconnectExecutor = Executors.newSingleThreadExecutor();
    public static LocalBroadcastManager localBroadcastManager = null;
    /**
     * Last login status from the status broadcast; only 1 is treated as logged in, and it starts
     * at 0.
     */
    public static int mImsStatus = 0;
    /**
     * Guarded by synchronizing on the list object itself; lookups iterate a snapshot from
     * getCopyUndeliveryMessageList instead of the live list.
     */
    public static List<UndeliveryEntity> sUnDeliveryMessageList =
            new ArrayList<>();
    /**
     * Revoke ids awaiting a response, guarded by sLOCK.
     */
    public static List<String> sRevokeIdList = new ArrayList<>();
    public static Context mContext = null;
    /**
     * A value of -1 turns auto fallback off in isAutoFallbackEnabled.
     */
    public static int dmFallbackSmsPolicy = 0;
    /**
     * Defaults to two minutes; setDmReconnectTimer replaces it with a configured number of seconds
     * times 1000.
     */
    public static int dmReconnectTimer = 2 * 60 * 1000; // ms
    /**
     * Stays 0 until configuration parses; 0 disables auto fallback and makes the timeout message
     * due at once.
     */
    public static int dmDeliTimeout = 0; // ms
    public static final Object sLOCK = new Object();
    /**
     * Receive event 20 for file and text resends; each must be set before an entry of the matching
     * type reaches the send executor.
     */
    public SketchEventListener fileSender;
    public SketchEventListener textSender;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     * Codes: 1 is a delivery timeout, 2 is the reconnect flush, and 3 is a revoke timeout; for
     * codes 1 and 3, obj carries the global id.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                logger.error("ResendManager: msg is null when handleMessage.");
                return;
            }
            switch (msg.what) {
                case 1:
                    processMessageDeliveryTimeout(msg); //传递
                    break;
                case 2:
                    processWaitReconnectTimerQueue();
                    break;
                case 3:
                    String globalMsgId = (String) msg.obj;
                    // Reports status 1 only if the id is still listed; removeRevokeGlobalMsgId
                    // drops the id and cancels this message when a response arrives first.
                    if (getRevokeIdList().contains(globalMsgId)) {
                        sendRevokeResponseBroadcast(globalMsgId, 1); //撤回
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // Managing login status and modification
    public BroadcastReceiver mLoginStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                logger.error("mLoginStatusChangedReceiver onReceive: intent is null");
                return;
            }
            // A missing extra reads as -1 and takes the not-logged-in branch.
            int newStats = intent.getIntExtra("new_status", -1);
            logger.debug("mLoginStatusChangedReceiver mImsStatus = " + getImsStatus() + ",newstats = " + newStats);
            if (newStats == 1) {  //if login status is 1, enter here
                logger.debug("sUnDeliveryMessageMap.size = " + getUndeliveryList().size());
                // A nonzero timer defers the flush, e.g. 120000 ms after login, so a brief
                // reconnect can settle first; a zero timer flushes at once.
                if (getHandler() != null && getReconnectTimer() != 0) {
                    logger.debug("start delay reconect timer");
                    getHandler().sendEmptyMessageDelayed(2, getReconnectTimer());
                } else if (getReconnectTimer() == 0) {
                    processWaitReconnectTimerQueue();
                }
            } else {  //if login status is not 1, here remove messages
                if (getHandler() != null && getHandler().hasMessages(2)) {
                    getHandler().removeMessages(2);
                }
            }
            // Stored only after the branch, so the flush decision above is made before the new
            // status is visible to processMessageDeliveryTimeout.
            setImsStatus(newStats);
        }
    };

    /**
     * Gives the id the fallback broadcast is looked up by. A null entity yields an empty string;
     * for message type 4 the file transfer entry's remote path replaces the global id when that
     * entry is found, and every other case keeps mGlobalId.
     */
    public static String getGlobalId(UndeliveryEntity msgEntry) {
        String strGlobalId = "";
        if (msgEntry == null) {
            logger.debug("getGloabalId entity is null");
            return strGlobalId;
        }
        strGlobalId = msgEntry.mGlobalId;
        if (msgEntry.mMsgType == 4) {
            FileTransferEntry fileTransferEntry = ImMessageStore
                    .getInstance()
                    .getFileTransferEntryByGlobalTransId(msgEntry.mGlobalId);
            if (fileTransferEntry != null) {
                strGlobalId = fileTransferEntry.getRemotePath();
            }
        }
        return strGlobalId;
    }

    /**
     * Copies under the list's lock so callers can loop without holding it while other threads add
     * or remove entries.
     */
    public static List<UndeliveryEntity> getCopyUndeliveryMessageList() {
        List<UndeliveryEntity> tempUndeliveryMessageList = new ArrayList<>();
        synchronized (sUnDeliveryMessageList) {
            tempUndeliveryMessageList.addAll(sUnDeliveryMessageList);
        }
        return tempUndeliveryMessageList;
    }

    /**
     * Linear scan that accepts either id form: an entry matches directly on mGlobalId, or, for
     * type 4 entries, when the given id maps through queryFileTransId (using the entry's chat
     * type) to that entry's mGlobalId. The store query runs once per type 4 entry scanned. A null
     * id or no match returns null.
     */
    public static UndeliveryEntity getUndeliveryMessageEntity(String strGlobalMsgId) {
        if (strGlobalMsgId == null) {
            return null;
        }
        List<UndeliveryEntity> tempUndeliveryMessageList = getCopyUndeliveryMessageList();
        for (UndeliveryEntity entry : tempUndeliveryMessageList) {
            if (strGlobalMsgId.equals(entry.mGlobalId)) { //给出globalid,entry.mGlobalId 也是globalid
                logger.debug("getUndeliveryMessageEntity strGlobalMsgId = "
                        + strGlobalMsgId);
                return entry;
            }
            if (entry.mMsgType == 4) {
                String strGlobalTransTd = ImMessageStore.queryFileTransId(strGlobalMsgId, entry.mChatType);
                if (!TextUtils.isEmpty(strGlobalTransTd) && strGlobalTransTd.equals(entry.mGlobalId)) {
                    logger.debug("getUndeliveryMessageEntity FileMessage strGlobalTransTd = "
                            + strGlobalTransTd);
                    return entry;
                }
            }
        }
        return null; //没找到
    }

    /**
     * Linear scan that skips null elements. Java monitors are reentrant, so callers already
     * holding sLOCK can call this.
     */
    public static boolean globalMsgIdIsExistList(String globalMsgId) {

        if (TextUtils.isEmpty(globalMsgId)) {
            logger.debug("globalMsgIdIsExistList globalMsgId is null");
            return false;
        }
        synchronized (sLOCK) {
            if (sRevokeIdList != null) {
                for (String strId : sRevokeIdList) {
                    if (strId != null && strId.equals(globalMsgId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Resolves the global id to a local message id; a non-positive result means no stored message,
     * and nothing is broadcast.
     */
    public static void sendFallbackBroadcast(int chatType, String strGlobalId) {

        //根据strGlobalId 查询 消息id
        long msgId = ImMessageStore.queryMsgId(strGlobalId);
        logger.debug("sendFallbackBoradcast message, chatType = "
                + chatType + ", msgId = " + msgId + ",strGlobalId = " + strGlobalId);
        if (msgId <= 0) {

            return;
        }

        Message2 message = ImMessageStore.getInstance().getMessageByMessageId2(
                msgId, chatType);

        Intent intent = new Intent("com.hihonor.rcs.messgage.EVENT_CHAT_FALLBACK_SMS_ACTION");
        intent.putExtra("message", message);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Same lookup as the fallback broadcast, but the message is always fetched with chat type 1
     * and the status travels as an extra.
     */
    public static void sendRevokeResponseBroadcast(String globalMsgId, int revokeStatus) {
        long msgId = ImMessageStore.queryMsgId(globalMsgId);
        logger.debug("sendRevokeResponseBoradcast , status=" + revokeStatus + ", msgId=" + msgId
                + ",strGlobalId=" + globalMsgId);
        if (msgId <= 0) {
            return;
        }

        Message2 message = ImMessageStore.getInstance()
                .getMessageByMessageId2(msgId, 1);

        Intent intent = new Intent("com.hihonor.rcs.MESSAGE.EVENT_REVOKE_MESSAGE_RESPONSE_ACTION");
        intent.putExtra("message", message);
        intent.putExtra("revokeResponseStatus", revokeStatus);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Converts seconds to milliseconds, e.g. "30" gives 30000. Unparsable or null input resets it
     * to 0, which disables auto fallback.
     */
    public static void setDmDeliTimeout(String strTimer) {
        try {
            dmDeliTimeout = Integer.parseInt(strTimer) * 1000;
        } catch (NumberFormatException numberFormatException) {
            logger.debug("setDmDeliTimeout have numberFormatException");
            dmDeliTimeout = 0;
        }
    }

    /**
     * Unlike the timeout, bad input keeps the previous policy.
     */
    public static void setDmFallbackSmsPolicy(String strFallBack) {
        try {
            dmFallbackSmsPolicy = Integer.parseInt(strFallBack);
        } catch (NumberFormatException numberFormatException) {
            logger.debug("setDmFallbackSmsPolicy have numberFormatException");
        }
    }

    /**
     * Null or empty input keeps the current value; "90" gives 90000 ms.
     */
    public static void setDmReconnectTimer(String strDmReconnectTimer) {
        if (!TextUtils.isEmpty(strDmReconnectTimer)) {
            try {
                dmReconnectTimer = Integer.parseInt(strDmReconnectTimer) * 1000;
            } catch (NumberFormatException numberFormatException) {
                logger.debug("setDmReconnectTimer have numberFormatException");
            }
        }
    }

    public static void setLocalBroadcastManager(LocalBroadcastManager manager) {
        localBroadcastManager = manager;
    }

    // add an undelivered one-to-one message to the undelivery list
    public void addToUndeliveryList(String mGlobalId, int msgType, int chatType) {
        if (chatType != 1) {
            logger.debug("addToUndeliveryList chatType = " + chatType + ", strGlobalId = " + mGlobalId);
            return;
        }

        UndeliveryEntity entity = getUndeliveryMessageEntity(mGlobalId);
        if (entity != null) {
            logger.debug("addToUndeliveryList sUnDeliveryMessageMap have " + mGlobalId);
            return;
        }

        logger.debug("addToUndeliveryList strGlobalId=" + mGlobalId);
        setDmFallbackSmsPolicy(SysApi.getDMConfig("./APPLICATION/UP/UX/msgFBDefault"));
        setDmDeliTimeout(SysApi.getDMConfig("./APPLICATION/MESSAGING/Chat/ChatRevokeTimer"));
        setDmReconnectTimer(SysApi.getDMConfig("./APPLICATION/MESSAGING/Chat/reconnectGuardTimer"));

        long delayTime = System.currentTimeMillis() + dmDeliTimeout;
        UndeliveryEntity entry = new UndeliveryEntity(mGlobalId,
                msgType, chatType, delayTime);

        synchronized (sUnDeliveryMessageList) {
            sUnDeliveryMessageList.add(entry);
        }
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(1, mGlobalId),
                dmDeliTimeout);

        logger.debug("addToUndeliveryList strGlobalId =" + mGlobalId
                + " msgType=" + msgType + " chatType = " + chatType
                + " dmFallbackSmsPolicy = " + dmFallbackSmsPolicy
                + " dmDeliTimeout = " + dmDeliTimeout
                + " dmReconnectTimer = " + dmReconnectTimer
                + " sendMap count = " + sUnDeliveryMessageList.size());
    }

    /**
     * Fallback needs all three: a policy other than -1, a user setting other than 2 (an absent
     * setting reads as 1), and a positive delivery timeout.
     */
    public boolean isAutoFallbackEnabled() {
        int fallbackType = Settings.System.getInt(
                mContext.getContentResolver(),
                "pref_key_auto_fall_back_sms",
                1);
        return dmFallbackSmsPolicy != -1
                && fallbackType
                != 2
                && dmDeliTimeout > 0;
    }

    /**
     * Runs on the handler thread. An empty list or an id already removed ends it. If fallback is
     * off, the entry is simply dropped. Otherwise, when logged in with no reconnect flush pending,
     * the resend is queued on sendExecutor, so the entry is removed and the broadcast sent before
     * the resend itself runs. In any other state the entry stays for
     * processWaitReconnectTimerQueue.
     */
    public final void processMessageDeliveryTimeout(Message timeoutUndeliveryMessageMsg) {
        String strGlobalMsgId =
                (String) timeoutUndeliveryMessageMsg.obj;

        if (sUnDeliveryMessageList.size() == 0) {
            logger.debug("processMessageDeliveryTimeout sUnDeliveryMessageMap size is null");
            return;
        }
        UndeliveryEntity unDeliveryMessageEntity =
                getUndeliveryMessageEntity(strGlobalMsgId);
        if (unDeliveryMessageEntity == null) {

            logger.debug("processMessageDeliveryTimeout but msgUndelivery is null");
            return;
        }

        if (!isAutoFallbackEnabled()) { // if not need fallback, just remove the message entry
            synchronized (sUnDeliveryMessageList) {
                logger.debug("remove not fallback notFallbackEntity = "
                        + unDeliveryMessageEntity.toString());
                sUnDeliveryMessageList.remove(unDeliveryMessageEntity);
            }
        } else {
            if (!mHandler.hasMessages(2)
                    && getImsStatus() == 1) {
                deliverUndeliveredMessage(unDeliveryMessageEntity);
                synchronized (sUnDeliveryMessageList) {
                    logger.debug("remove sendbroadcast entity = " + unDeliveryMessageEntity);
                    sUnDeliveryMessageList.remove(unDeliveryMessageEntity);
                }
                sendFallbackMessage(unDeliveryMessageEntity.mChatType,
                        getGlobalId(unDeliveryMessageEntity)); //send broadcast
            } else {
                if (sUnDeliveryMessageList.size() == 0
                        && mHandler
                        .hasMessages(2)) {
                    logger.debug("remove reconect timer");
                    mHandler.removeMessages(2);
                }
                logger.debug("wait reconnectTimer timeout =" + unDeliveryMessageEntity.toString());
            }
        }
    }

    /**
     * Static helper so the executor runnable can broadcast without naming the outer instance.
     */
    private static void sendFallbackMessage(int chatType, String strGlobalId) {
        sendFallbackBroadcast(chatType, strGlobalId);
    }

    /**
     * Scans a snapshot on the reconnect executor. Each entry past its deadline is resent, removed
     * from the live list and broadcast; entries not yet due are left for their own timeout
     * message. It does not consult isAutoFallbackEnabled.
     */
    public final void processWaitReconnectTimerQueue() {
        reconnectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<UndeliveryEntity> tempEntryList =
                        getCopyUndeliveryMessageList();

                long currentTime = System.currentTimeMillis();
                for (UndeliveryEntity entry : tempEntryList) {
                    if (entry == null) {
                        continue;
                    }
                    if (currentTime > entry.delayTime) {
                        getLogger().debug(
                                "rprocessWaitReconnectTimerQueue entity = "
                                        + entry.toString());
                        deliverUndeliveredMessage(entry);
                        synchronized (sUnDeliveryMessageList) {
                            getUndeliveryList().remove(entry); //remove list
                        }
                        sendFallbackMessage(entry.mChatType, getGlobalId(entry));
                    } else {
                        getLogger().debug("not delay,wait delivery time out.");
                    }
                }
            }
        });
    }

    public void setFileSender(SketchEventListener fileSender) {
        this.fileSender = fileSender;
    }

    public void setTextSender(SketchEventListener textSender) {
        this.textSender = textSender;
    }

    /**
     * Runs on the send executor: types 1, 3 and 17 to 20 go to the text path, types 4 to 8 go to
     * the file path, and any other type, or a null entity, is dropped without output.
     */
    public final void deliverUndeliveredMessage(UndeliveryEntity entity) {

        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (entity == null) {
                    return;
                }
                switch (entity.mMsgType) {
                    case 1:
                    case 3:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        handleTextMessageUndelivery(entity); //send text message
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        handleFileMessageUndelivery(entity);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Acts only for chat type 1, sending event 20 with two -1 arguments and the entry's global id.
     */
    public final void handleFileMessageUndelivery(UndeliveryEntity msgUndelivery) {
        if (msgUndelivery == null) {
            logger.error("handleFileMessageUndeliveryStatus msgUndelivery is null");
            return;
        }
        if (msgUndelivery.mChatType == 1) {
            fileSender.onSketchEvent(20,
                    -1L,
                    -1L,
                    msgUndelivery.mGlobalId);
        }
    }

    /**
     * Mirrors the file path with the text sender: chat type 1 only, event 20, two -1 arguments and
     * the global id.
     */
    public final void handleTextMessageUndelivery(UndeliveryEntity msgUndelivery) {
        if (msgUndelivery == null) {
            logger.error("handleTextMessageByChatType msgUndelivery is null");
            return;
        }
        if (msgUndelivery.mChatType == 1) { //send text message
            textSender.onSketchEvent(20,
                    -1L,
                    -1L, msgUndelivery.mGlobalId);
        }
    }

    /**
     * Null or empty ids are ignored, and an id is listed only once. Each call still posts another
     * ten-second timeout, so a repeated call can report the same id again if it is still listed.
     */
    public void addRevokeGlobalMsgId(String globalMsgId) {
        if (TextUtils.isEmpty(globalMsgId)) {
            logger.debug("addRevokeGlobalMsgIdToList globalMsgId is null");
            return;
        }
        synchronized (sLOCK) {
            if (sRevokeIdList != null && !globalMsgIdIsExistList(globalMsgId)) {
                sRevokeIdList.add(globalMsgId);
            }
        }

        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(3,
                        globalMsgId),
                10000L);
    }

    /**
     * Drops the id under sLOCK, then cancels pending code 3 messages. Handler matches obj by
     * identity, so only messages posted with this same String instance are removed.
     */
    public void removeRevokeGlobalMsgId(String globalMsgId) {
        if (TextUtils.isEmpty(globalMsgId)) {
            logger.debug("removeRevokeGlobalMsgIdFromList globalMsgId is null");
            return;
        }
        synchronized (sLOCK) {
            if (sRevokeIdList != null && globalMsgIdIsExistList(globalMsgId)) {
                sRevokeIdList.remove(globalMsgId);
            }
        }

        if (!TextUtils.isEmpty(globalMsgId)) {
            mHandler.removeMessages(
                    3, globalMsgId);
        }
    }

    /**
     * Finds the entry by either id form, then cancels its timeout using the entry's own stored id
     * instance, so the message posted by addToUndeliveryList is the one removed.
     */
    public void removeFromResendList(String strGlobalMsgId) {
        UndeliveryEntity msgEntry = ResendManager.getUndeliveryMessageEntity(strGlobalMsgId);
        if (msgEntry == null) {
            logger.debug("RemoveFromResendList msgEntry is empty strGlobalMsgId = " + strGlobalMsgId);
            return;
        }
        if (!TextUtils.isEmpty(msgEntry.mGlobalId)) {
            mHandler.removeMessages(1, msgEntry.mGlobalId);
        }

        synchronized (sUnDeliveryMessageList) {
            sUnDeliveryMessageList.remove(msgEntry);
        }

        logger.debug("RemoveFromResendList" + " strGlobalId = "
                + msgEntry.mGlobalId + ",msgType = " + msgEntry.mMsgType + ",chatType = " + msgEntry.mChatType
                + "; sendmap count = " + sUnDeliveryMessageList.size());
    }

    /**
     * Skips all work once mContext is set. With a null context, no receiver is registered and
     * mContext stays null, so a later call still runs; configuration is read on every call until
     * then.
     */
    public void init(Context context) {
        if (mContext != null) { //not null then directly return
            return;
        }
        if (context != null) {
            mContext = context;
            setLocalBroadcastManager(LocalBroadcastManager.getInstance(context));
            localBroadcastManager.registerReceiver(
                    mLoginStatusChangedReceiver,
                    new IntentFilter("com.hihonor.rcs.login.STATUS_CHANGED"));
        }
        setDmFallbackSmsPolicy(SysApi.getDMConfig("./APPLICATION/UP/UX/msgFBDefault"));
        setDmDeliTimeout(SysApi.getDMConfig("./APPLICATION/MESSAGING/Chat/ChatRevokeTimer"));
        setDmReconnectTimer(SysApi.getDMConfig("./APPLICATION/MESSAGING/Chat/reconnectGuardTimer"));
        logger.debug("init param default dmDmFallbackSmsPolicy = " + dmFallbackSmsPolicy
                + ", dmReconnectTimer = " + dmReconnectTimer + ",dmDeliTimeout = " + dmDeliTimeout);
    }

    private static int getImsStatus() {
        return mImsStatus;
    }

    private static int setImsStatus(int newStats) {
        return mImsStatus = newStats;
    }

    /**
     * Returns the live list; callers must synchronize on it before changing it.
     */
    private static List getUndeliveryList() {
        return sUnDeliveryMessageList;
    }

    private static List getRevokeIdList() {
        return sRevokeIdList;
    }

    private Handler getHandler() {
        return mHandler;
    }

    private static int getReconnectTimer() {
        return dmReconnectTimer;
    }

    private static Logger getLogger() {
        return logger;
    }

    /**
     * One tracked message. delayTime is the absolute deadline in epoch milliseconds. No equals
     * override exists, so list removal removes only the exact object previously found.
     */
    public static class UndeliveryEntity {
        public String mGlobalId;
        public int mMsgType;
        public int mChatType;
        public long delayTime;

        public UndeliveryEntity(String globalId, int msgType,
                                int chatType, long timeStamp) {
            this.mGlobalId = globalId;
            this.mMsgType = msgType;
            this.mChatType = chatType;
            this.delayTime = timeStamp;
        }

        @Override
        public String toString() {
            return "UndeliveryMessageEntityInfo: "
                    + "; mGlobalId=" + mGlobalId
                    + "; msgType=" + mMsgType
                    + "; chatType=" + mChatType
                    + "; delayTime=" + delayTime;
        }
    }
}
