/*
 * Keeps one pre-call composer conversation per normalized phone number in a shared static map and
 * drives the native SciIm call session behind it. createCallSession normalizes the number, asks
 * any existing conversation for it to delete itself, builds fresh state in initSession, registers
 * broadcast receivers and starts a native session that sits in CONNECTING. The public send calls
 * (sendComposerInfo, shareComposerImportant, sendImage) store their data on callComposerInfo and
 * queue a named event. processCachedSendEvent replays that queue only once a broadcast has moved
 * the session to CONNECTED, and starts a rebuild for a RELEASED one. iInfoOrImportCount counts
 * native share calls not yet answered through onSetPreCallInfoResult, and deletePreCallSession
 * combines it with the call state from setCallState to decide when to tear the session down.
 */
package app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciLog;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances hold per-call mutable state; only reBuildCallSession, startCallSession and
 * processCachedSendEvent are synchronized, while broadcast handlers and UI calls read and write
 * the same fields.
 */
public class CallComposerConversation implements Serializable {
    /**
     * Created by initSession with the normalized number; holds the latest values passed in by the
     * send methods and is what the *Sync methods read when they call into native code. Most
     * methods use it without a null check, so initSession must run first.
     */
    public ComposerInfo callComposerInfo = null;
    /**
     * Broadcast receivers keyed by the action they listen for; registerReceiver2 uses the key to
     * avoid registering a second receiver for the same action.
     */
    public Map<String, BroadcastReceiver> receivers = new HashMap<>();
    /**
     * Set by sendComposerInfoSync; once true, a later successful image upload seen in
     * processImgSentOK queues a follow-up share of the image URL.
     */
    public boolean isComposerInfoSent = false;
    /**
     * Null until initSession sets INIT; startCallSession moves it to CONNECTING and the two
     * session broadcasts move it to CONNECTED, RELEASED or UNCONNECTED.
     */
    public CallSessionStatus callSessionStatus = null;
    /**
     * Last call state accepted by setCallState; reset to IDLE by initSession and
     * deleteCallSession.
     */
    public CallStateType callState = CallStateType.IDLE;
    /**
     * Native share requests sent but not yet answered: each *Sync share method adds one and each
     * matching onSetPreCallInfoResult subtracts one, and deletePreCallSession tears down only at
     * zero. Example: info and importance both sent gives 2, so the session survives the first
     * result (1) and can be deleted on the second (0).
     */
    public int iInfoOrImportCount = 0;
    /**
     * True once setCallState has accepted a state; until then deletePreCallSession does nothing,
     * so no result callback or image event can tear the session down before the call state is
     * known.
     */
    public boolean isSetCallState = false;

    /**
     * Process-wide EnrichCallCallback singleton, captured when the class is loaded.
     */
    public static EnrichCallCallback sessionRegistry = EnrichCallCallback.getInstance();
    /**
     * Live conversations keyed by formatted number, shared by every instance. createCallSession
     * adds entries; deleteCallSession and a failed session create remove them.
     */
    public static Map<String, CallComposerConversation> conversationMap = new ConcurrentHashMap<>();

    // Pending send actions, replayed once the call session is connected.
    public LinkedList<String> msgSendingEventQueue = new LinkedList<>();

    private static final long serialVersionUID = 3240855328488596140L;

    public boolean isPending = false;
    /**
     * Set by the status-change receiver when checkIsLastimgDisplayed matches the most recent
     * image; with an ACTIVE call it lets deletePreCallSession tear the session down.
     */
    public boolean isLastestImageDisplayedOk = false;
    /**
     * Local path of the image last handed to transferEnCallImage; null means no image was sent,
     * which lets an ACTIVE call end the session without waiting for an image event.
     */
    public String lastestImageUri = null;

    /**
     * Session lifecycle; only CONNECTED's label is compared against the callSessionStatus extra
     * carried by session broadcasts.
     */
    public enum CallSessionStatus {
        INIT("init"),
        UNCONNECTED("unConnected"),
        CONNECTING("Connecting"),
        CONNECTED("Connected"),
        RELEASED("Released");

        public String label;

        CallSessionStatus(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Removes the pending session id for this number from the callback registry and hands it to
     * the native reject call, returning that call's result code. The raw number is used here, not
     * formatNumber's output.
     */
    public static int refuseCallSession(String number) {
        SciLog.logApi("EnrichCallConversation", "refuseCallSession, start == ");
        long sessionId = EnrichCallCallback.getInstance().getAndRemoveSessionId(number);
        return SciIm.imRejectCallSessionNative(sessionId, number, 1);

    }

    /**
     * Same lookup-and-remove as refuseCallSession, but passes the id to the native accept call.
     */
    public static int acceptCallSession(String number) {
        SciLog.logApi("EnrichCallConversation", "acceptCallSession, start == ");
        long sessionId = EnrichCallCallback.getInstance().getAndRemoveSessionId(number);
        return SciIm.imAcceptCallSessionNative(sessionId, number, 1);
    }

    /**
     * Replaces any live conversation for the number: the old one is deleted first (which also
     * drops it from the map), then the new one is initialized, subscribed to status-change
     * broadcasts and started, and only then stored in the map.
     */
    public static CallComposerConversation createCallSession(String number) {
        SciLog.logApi("EnrichCallConversation", "createCallSession start.");
        String formatNumber = formatNumber(number);
        if (conversationMap.containsKey(formatNumber)) {
            // deleteCallSession does nothing for a conversation still in INIT, so such an entry is
            // simply overwritten by the put below.
            conversationMap.get(formatNumber).deleteCallSession();
        }
        CallComposerConversation callComposerConversation = new CallComposerConversation();
        callComposerConversation.initSession(formatNumber);
        // Status changes are registered before startCallSession, which itself adds the
        // create-result receiver, so both receivers exist before the native create call is made.
        callComposerConversation.registerReceiver2("com.hihonor.rcs.enrichcall.EVENT_CALL_SESSION_STATUS_CHANGED");
        callComposerConversation.startCallSession();
        conversationMap.put(formatNumber, callComposerConversation);
        SciLog.logApi("EnrichCallConversation", "createCallSession end.");
        return callComposerConversation;
    }

    /**
     * Normalizes the address, adjusts the number and keeps only the URI user part; map keys and
     * ComposerInfo numbers both come from this, so callers may pass different forms of the same
     * number.
     */
    public static String formatNumber(String number) {
        return SciCfg.getUriUserPartNative(SysApi.PhoneUtils.adjustNumberX(ImMessageStore.normalizeAddress(number)));
    }

    /**
     * Returns null when no conversation exists for the formatted number, including after
     * deleteCallSession or a failed session create.
     */
    public static CallComposerConversation getConversationByNumber(String number) {
        SciLog.logApi("EnrichCallConversation", "getConversationByNumber start==");
        String formatNumber = formatNumber(number);
        if (conversationMap.containsKey(formatNumber)) {
            return conversationMap.get(formatNumber);
        } else {
            SciLog.logApi("EnrichCallConversation", "getConversationByNumber current number conversation is not exsit ,return null");
            return null;
        }
    }

    /**
     * Runs when a status broadcast matches the current local image with status 16. The download
     * URL is always stored; it is shared right away only if the full composer info already went
     * out, since otherwise the later sendComposerInfoSync carries the URL itself.
     */
    public final void processImgSentOK(FileMessage2 recvFileMsg) {
        LogApi.d("EnrichCallConversation", "processImgSentOK");
        String downloadurl = recvFileMsg.getSourceUrl();
        callComposerInfo.setImageDownLoadUrl(downloadurl);
        if (isComposerInfoSent) {
            LogApi.d("EnrichCallConversation", "composerinfo has already been sent, need to update image info.");
            msgSendingEventQueue.add("sendComposerImageInfo");
            // Enqueued and replayed at once; if the session is not CONNECTED the event waits or is
            // dropped as processCachedSendEvent decides.
            processCachedSendEvent();
        } else {
            LogApi.d("EnrichCallConversation", "receive ImgSentOK message, nothing todo. isComposerInfoSent = false");
        }
    }

    /**
     * Handles status-change broadcasts for this session: a CONNECTED label keeps it up, while any
     * other or missing status marks it RELEASED, so the next queued send triggers
     * reBuildCallSession. Broadcasts for other numbers are ignored.
     */
    public final void processCreateCallSessionResultBroadcast(Intent intent) {
        String number = intent.getStringExtra("localNumber");
        String sessConnStatus = intent.getStringExtra("callSessionStatus");
        LogApi.d("EnrichCallConversation", "processCreateCallSessionResult number=" + number + ",sessConnStatus=" + sessConnStatus);
        if ((number != null) && (number.equals(callComposerInfo.getNumber()))) {
            if (CallSessionStatus.CONNECTED.getLabel().equals(sessConnStatus)) {
                callSessionStatus = CallSessionStatus.CONNECTED;
            } else {
                callSessionStatus = CallSessionStatus.RELEASED;
            }
        } else {
            LogApi.d("EnrichCallConversation", "processCreateCallSessionResult ignore message because the number did'nt match.");
        }
    }

    /**
     * A session already CONNECTING or CONNECTED is left as it is, so repeated sends never start a
     * second native session.
     */
    public final synchronized void reBuildCallSession() {
        LogApi.d("EnrichCallConversation", "reBuildCallSession, callSessionStatus=" + callSessionStatus.getLabel());
        if (callSessionStatus == CallSessionStatus.CONNECTING || callSessionStatus == CallSessionStatus.CONNECTED) {
            LogApi.d("EnrichCallConversation", "reBuildCallSession, callSessionStatus=" + callSessionStatus.getLabel());
            return;
        }
        startCallSession();
    }

    /**
     * Registers one anonymous receiver per action on the local broadcast manager and records it in
     * receivers. The receiver code handles all three actions, but each instance only gets the
     * action its filter names.
     */
    public final void registerReceiver2(String param) {
        IntentFilter filter = new IntentFilter(param);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    LogApi.e("EnrichCallConversation", "regReceiveMsg onReceive: intent is null");
                    return;
                }
                String action = intent.getAction();
                // The create result is one-shot: after applying it, the receiver unregisters
                // itself and drops its map entry, so a later startCallSession can register a fresh
                // one.
                if ("com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_RESULT".equals(action)) {
                    processCallSessionStatusChanged(intent);
                    LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(this);
                    CallComposerConversation.this.receivers.remove(action);
                } else if ("com.hihonor.rcs.enrichcall.EVENT_CALL_SESSION_STATUS_CHANGED".equals(action)) {
                    processCreateCallSessionResultBroadcast(intent);
                } else if ("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED".equals(action)) {
                    // Only FileMessage2 payloads are considered; both checks run on the same
                    // message, so one broadcast can record the upload URL and also end the wait
                    // for the image.
                    Serializable msgSer = intent.getSerializableExtra("message");
                    if (msgSer != null) {
                        if (msgSer instanceof FileMessage2) {
                            FileMessage2 recvFileMsg = (FileMessage2) msgSer;
                            if (checkImgSentOK(recvFileMsg)) {
                                processImgSentOK(recvFileMsg);
                            }
                            if (checkIsLastimgDisplayed(recvFileMsg)) {
                                LogApi.d("EnrichCallConversation", "checkIsLastimgDisplayed is true isLastestImageDisplayedOk:" + isLastestImageDisplayedOk);
                                // Flag first so deletePreCallSession, given the current call
                                // state, can delete the session when the call is ACTIVE; the
                                // receiver then removes itself, and sendImageSync registers a new
                                // one for the next image.
                                isLastestImageDisplayedOk = true;
                                deletePreCallSession(callState);
                                LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(this);
                                CallComposerConversation.this.receivers.remove(action);
                            }
                        }
                    }
                }
            }
        };
        // The anonymous receiver is built every time but only registered when the action is not in
        // the map yet.
        if (!receivers.containsKey(param)) {
            LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(receiver, filter);
            receivers.put(param, receiver);
        }
    }

    /**
     * Shares only the image download URL; the other text fields are null and importance is -1.
     * Returns 1 without counting when there is no composer info, else the native result, and each
     * counted call expects one onSetPreCallInfoResult.
     */
    public final int sendComposerImageInfoSync() {
        if (callComposerInfo == null) {
            SciLog.d("EnrichCallConversation", "sendComposerImageInfoSync callComposerInfo = null.");
            return 1;
        }
        SciLog.d("EnrichCallConversation", "sendComposerImageInfoSync start, imageInfo=" + callComposerInfo.getImageDownLoadUrl());
        iInfoOrImportCount += 1;
        SciLog.d("EnrichCallConversation", "sendComposerImageInfoSync start,iInfoOrImportCount:" + iInfoOrImportCount);
        return SciIm.imSharePreCallInfoNative(this.callComposerInfo.getComposerId(), this.callComposerInfo.getNumber(), null, this.callComposerInfo.getImageDownLoadUrl(), null, null, null, null, -1);
    }

    /**
     * Shares only the importance value, with every text and URL field null; counting and return
     * follow sendComposerImageInfoSync.
     */
    public final int sendComposerImportantSync() {
        if (callComposerInfo == null) {
            SciLog.d("EnrichCallConversation", "sendComposerImportantSync callComposerInfo = null.");
            return 1;
        }
        SciLog.d("EnrichCallConversation", "sendComposerImportantSync start, IsImportant=" + this.callComposerInfo.getImportant());
        iInfoOrImportCount += 1;
        SciLog.d("EnrichCallConversation", "sendComposerImportantSync start,iInfoOrImportCount:" + iInfoOrImportCount);
        return SciIm.imSharePreCallInfoNative(this.callComposerInfo.getComposerId(), this.callComposerInfo.getNumber(), null, null, null, null, null, null, this.callComposerInfo.getImportant());
    }

    /**
     * Returns 1 when no session was started or the create failed (INIT, UNCONNECTED), when network
     * or IMS is down, or when the bundle is null. Otherwise copies the bundle into
     * callComposerInfo and queues the send, normally returning 0 even when the session is still
     * CONNECTING or RELEASED and the send is deferred.
     */
    public int sendComposerInfo(Bundle composerInfo) {
        SciLog.logApi("EnrichCallConversation", "sendComposerInfo start===");
        if (callSessionStatus == CallSessionStatus.INIT || callSessionStatus == CallSessionStatus.UNCONNECTED) {
            SciLog.logApi("EnrichCallConversation", "sendComposerInfo failed, callSessionStatus == " + callSessionStatus);
            return 1;
        }
        if (!isNetAndImsAvailable()) {
            SciLog.logApi("EnrichCallConversation", "gsendComposerInfo etNetAndImsStatus imsStatus = false");
            return 1;
        }

        if (composerInfo == null) {
            SciLog.logApi("EnrichCallConversation", "sendComposerInfo bundle = null");
            return 1;
        }
        // Removing before adding keeps at most one pending sendComposerInfo event; the data lives
        // in callComposerInfo, so the replay sends the latest values.
        msgSendingEventQueue.remove("sendComposerInfo");
        String title = composerInfo.getString("title");
        String latitude = composerInfo.getString("latitude");
        String longitude = composerInfo.getString("longitude");
        String addressTitle = composerInfo.getString("addressTitle");
        String subtitle = composerInfo.getString("subtitle");
        String composerId = composerInfo.getString("callComposerId");
        int isImportant = composerInfo.getInt("isImportant", 0);
        this.callComposerInfo.setTitle(title);
        // Latitude and longitude are stored in the thumb URL and image name fields, which
        // sendComposerInfoSync passes in those argument positions to the native share.
        this.callComposerInfo.setImageThumbUrl(latitude);
        this.callComposerInfo.setImageName(longitude);
        this.callComposerInfo.setAddressTitle(addressTitle);
        this.callComposerInfo.setSubtitle(subtitle);
        this.callComposerInfo.setImportant(isImportant);
        // An absent or empty id keeps the one already stored on callComposerInfo.
        if (composerId != null && !"".equals(composerId)) {
            this.callComposerInfo.setComposerId(composerId);
        }
        msgSendingEventQueue.add("sendComposerInfo");
        int ret = processCachedSendEvent();
        return ret;
    }

    /**
     * Sends every composer field in one native share, including any image download URL already
     * known. The info is marked as sent before the native call, whatever it returns, so a later
     * processImgSentOK will queue an image-URL update.
     */
    public final int sendComposerInfoSync() {
        if (callComposerInfo == null) {
            SciLog.d("EnrichCallConversation", "sendCompserInfoSync callComposerInfo = null.");
            return 1;
        }
        SciLog.d("EnrichCallConversation", "sendCompserInfoSync start, callComposerInfo: " + this.callComposerInfo.toString());
        isComposerInfoSent = true;
        iInfoOrImportCount += 1;
        SciLog.d("EnrichCallConversation", "sendCompserInfoSync start, iInfoOrImportCount:" + iInfoOrImportCount);
        return SciIm.imSharePreCallInfoNative(this.callComposerInfo.getComposerId(), this.callComposerInfo.getNumber(), this.callComposerInfo.getTitle(), this.callComposerInfo.getImageDownLoadUrl(), this.callComposerInfo.getImageThumbUrl(), this.callComposerInfo.getImageName(), this.callComposerInfo.getAddressTitle(), this.callComposerInfo.getSubtitle(), this.callComposerInfo.getImportant());
    }

    /**
     * Checks the messaging manager, the session state and the file, then records the path and
     * clears the old download URL before queueing the transfer. A null or empty path skips the
     * file check and is queued too; sendImageSync then only cancels any pending transfer.
     */
    public int sendImage(String imageFile) {
        SciLog.logApi("EnrichCallConversation", "sendImage, start===");
        MessagingManager instance = MessagingManager.getInstance();
        if (instance == null) {
            SciLog.logApi("EnrichCallConversation", "sendImage failed, get Message instance failed.");
            return 1;
        }

        if (callSessionStatus == CallSessionStatus.INIT || callSessionStatus == CallSessionStatus.UNCONNECTED) {
            SciLog.logApi("EnrichCallConversation", "sendImage failed, callSessionStatus == " + callSessionStatus);
            return 1;
        }
        // A non-empty path must pass isImageFileValid.
        if (!TextUtils.isEmpty(imageFile) && (!isImageFileValid(imageFile))) {
            return 1;
        }
        SciLog.logApi("EnrichCallConversation", "sendImage test filetransfer imageFile:" + imageFile);
        msgSendingEventQueue.remove("sendImage");
        callComposerInfo.setImageLocalUrl(imageFile);
        // Clearing the URL means composer info sent before the new upload completes carries no
        // link to the previous image.
        callComposerInfo.setImageDownLoadUrl(null);
        msgSendingEventQueue.add("sendImage");
        int ret = processCachedSendEvent();
        return ret;
    }

    /**
     * Cancels a pending transfer of an earlier image for this number before starting the new one.
     * Returns 1 only when the manager or composer info is missing or the transfer returns null;
     * otherwise 0.
     */
    public final int sendImageSync() {
        MessagingManager instance = MessagingManager.getInstance();
        if (instance == null) {
            SciLog.d("EnrichCallConversation", "sendImage failed, get Message instance failed.");
            return 1;
        }

        if (callComposerInfo == null) {
            SciLog.d("EnrichCallConversation", "sendImageSync callComposerInfo = null.");
            return 1;
        }
        // Looks up an existing transfer for this number with chat type 6; only states 0, 1 and 2
        // are cancelled here. Failures are logged and do not stop the new send.
        FileTransferEntry entry = ImMessageStore.getInstance().findFileTransferEntry(callComposerInfo.getNumber(), 6);
        if (entry != null) {
            int state = entry.getState();
            if (0 == state || 1 == state || 2 == state) {
                try {
                    instance.confirmFileTransfer(entry.getRecordId());
                    ImMessageStore.getInstance().deleteFileByRecordId(entry.getRecordId());
                } catch (Exception e) {
                    SciLog.e("EnrichCallConversation", "sendImage, cancel send:" + entry.getRecordId());
                }
            }
        }
        String imageLocalurl = callComposerInfo.getImageLocalUrl();
        if ((imageLocalurl != null) && (!"".equals(imageLocalurl))) {
            // The receiver is set up before the transfer starts so a status broadcast for it finds
            // a listener; if one is already registered this is a no-op.
            registerReceiver2("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
            TransferTask session = instance.transferEnCallImage(callComposerInfo.getNumber(), imageLocalurl, -1L, null, 4);
            // Recorded as the path checkIsLastimgDisplayed must match, with its displayed flag
            // reset.
            this.lastestImageUri = imageLocalurl;
            this.isLastestImageDisplayedOk = false;
            SciLog.d("EnrichCallConversation", "sendImageSyn lastestImageUri:" + this.lastestImageUri + ",isLastestImageDisplayedOk:" + this.isLastestImageDisplayedOk);
            if (session == null) {
                SciLog.e("EnrichCallConversation", "instance.transferEnCallImageFile session is null.");
                return 1;
            }
        }
        return 0;
    }

    /**
     * Accepts only DIALING, ACTIVE or IDLE and rejects repeating the current state once one has
     * been set, returning 1. Going IDLE first cancels a pending image transfer as sendImageSync
     * does, returning 1 if that throws. Then it enables teardown, lets deletePreCallSession act on
     * the new state, stores it and returns 0.
     */
    public int setCallState(CallStateType callStateParam) {
        LogApi.d("EnrichCallConversation", "CallComposerConversation setCallState newCallState: " + callStateParam);
        if ((CallStateType.DIALING != callStateParam ) && (CallStateType.ACTIVE != callStateParam) && (CallStateType.IDLE != callStateParam)) {
            LogApi.d("EnrichCallConversation", "CallComposerConversation setCallState current state is not correct , please check input param");
            return 1;
        }
        // Before the first accepted call the default IDLE does not block an IDLE request.
        if (isSetCallState && callState.equals(callStateParam)) {
            LogApi.d("EnrichCallConversation", "CallComposerConversation setCallState current state is not changed , please check input param");
            return 1;
        }
        if (CallStateType.IDLE.equals(callStateParam)) {
            LogApi.d("EnrichCallConversation", "current call state is idle callState" + callStateParam);
            MessagingManager instance = MessagingManager.getInstance();
            FileTransferEntry entry = ImMessageStore.getInstance().findFileTransferEntry(callComposerInfo.getNumber(), 6);
            if (entry != null) {
                int state = entry.getState();
                if (0 == state || 1 == state || 2 == state) {
                    try {
                        instance.confirmFileTransfer(entry.getRecordId());
                        ImMessageStore.getInstance().deleteFileByRecordId(entry.getRecordId());
                    } catch (Exception e) {
                        SciLog.e("EnrichCallConversation", "sendImage, cancel send:" + entry.getRecordId());
                        return 1;
                    }
                }
            }
        }
        // Set before deletePreCallSession, because that method does nothing while the flag is
        // false.
        isSetCallState = true;
        deletePreCallSession(callStateParam);
        callState = callStateParam;
        return 0;
    }
 
    /**
     * Same gating as sendComposerInfo without the bundle check; stores the value on
     * callComposerInfo and keeps a single shareComposerImportant event queued.
     */
    public int shareComposerImportant(int important) {
        SciLog.logApi("EnrichCallConversation", "shareComposerImportant start==");
        if (callSessionStatus == CallSessionStatus.INIT || callSessionStatus == CallSessionStatus.UNCONNECTED) {
            SciLog.logApi("EnrichCallConversation", "shareComposerImportant failed, callSessionStatus == " + callSessionStatus);
            return 1;
        }
        if (!isNetAndImsAvailable()) {
            SciLog.logApi("EnrichCallConversation", "shareComposerImportant getNetAndImsStatus imsStatus = false");
            return 1;
        }

        msgSendingEventQueue.remove("shareComposerImportant");
        this.callComposerInfo.setImportant(important);
        msgSendingEventQueue.add("shareComposerImportant");
        int ret = processCachedSendEvent();
        return ret;
    }

    /**
     * Registers the create-result receiver before the native call, then marks the session
     * CONNECTING; sends queued meanwhile wait until processCallSessionStatusChanged reports
     * CONNECTED.
     */
    public final synchronized void startCallSession() {
        String number = this.callComposerInfo.getNumber();
        registerReceiver2("com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_RESULT");
        SciIm.imCreateCallSessionNative(number, 1, false);
        callSessionStatus = CallSessionStatus.CONNECTING;
    }

    /**
     * True only when the message is chat type 6, its peer number equals the composer number, its
     * file path equals the current local image path and its delivery status is 16. A missing peer
     * leaves the number null, which never matches.
     */
    public final boolean checkImgSentOK(FileMessage2 recvFileMsg) {
        if (callComposerInfo == null) {
            LogApi.d("EnrichCallConversation", "checkImgSentOK: callComposerInfo is null.");
            return false;
        }
        String recvMsgNumber = null;
        if (recvFileMsg.getPeer() != null) {
            recvMsgNumber = recvFileMsg.getPeer().getNumber();
        }
        int recvMsgChatType = recvFileMsg.getChatType2();
        String downloadUrl = recvFileMsg.getSourceUrl();
        String fileName = recvFileMsg.getFilePath();
        int fileStatus = recvFileMsg.getDeliveryStatus();
        LogApi.d("EnrichCallConversation", "checkImgSentOK, recvMsgNumber=" + recvMsgNumber + ",chatType=" + recvMsgChatType + ",downLoadUrl=" + downloadUrl + ",compNumber=" + callComposerInfo.getNumber() + ",fileStatus=" + fileStatus);
        return (recvFileMsg.getChatType2() == 6) && (callComposerInfo.getNumber().equals(recvMsgNumber)) && (callComposerInfo.getImageLocalUrl() != null) && (callComposerInfo.getImageLocalUrl().equals(fileName)) && (fileStatus == 16);
    }

    /**
     * Same matching as checkImgSentOK, but the path must also equal lastestImageUri and the
     * delivery status must be 0. Example: after sendImage("/a.jpg"), a message for that number
     * with path "/a.jpg" and status 0 returns true; status 16 for that file is taken by
     * checkImgSentOK instead.
     */
    public final boolean checkIsLastimgDisplayed(FileMessage2 recvFileMsg) {
        if (callComposerInfo == null) {
            LogApi.d("EnrichCallConversation", "checkIsLastimgDisplayed: callComposerInfo is null.");
            return false;
        }
        String recvMsgNumber = null;
        if (recvFileMsg.getPeer() != null) {
            recvMsgNumber = recvFileMsg.getPeer().getNumber();
        }
        int recvMsgChatType = recvFileMsg.getChatType2();
        String downloadUrl = recvFileMsg.getSourceUrl();
        String fileName = recvFileMsg.getFilePath();
        int fileStatus = recvFileMsg.getDeliveryStatus();
        LogApi.d("EnrichCallConversation", "checkIsLastimgDisplayed, recvMsgNumber=" + recvMsgNumber + ",chatType=" + recvMsgChatType + ",downLoadUrl=" + downloadUrl + ",compNumber=" + callComposerInfo.getNumber() + ",fileStatus=" + fileStatus + ",fileName=" + fileName + ",lastestImageUri:" + this.lastestImageUri);
        if ((recvFileMsg.getChatType2() == 6) && (callComposerInfo.getNumber().equals(recvMsgNumber)) && (callComposerInfo.getImageLocalUrl() != null) && (callComposerInfo.getImageLocalUrl().equals(fileName)) && (this.lastestImageUri != null) && (this.lastestImageUri.equals(fileName)) && (fileStatus == 0)) {
            LogApi.d("EnrichCallConversation", "enter checkIsLastimgDisplayed return value is true");
            return true;
        }
        return false;
    }

    // The image must be a readable, non-empty file of at most 80 KB.
    public final boolean isImageFileValid(String fileName) {
        // Size stays 0 for an empty name, a directory, or a missing or unreadable file, so each of
        // those fails the size test.
        long fileSize = 0;
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.isFile() && file.canRead()) {
                fileSize = file.length();
            }
        }
        // Integer division to KB: 82,943 bytes gives 80 and passes, while 82,944 bytes gives 81
        // and fails.
        if ((fileSize <= 0) || (fileSize / 1024L > 80L)) {
            SciLog.logApi("EnrichCallConversation", "checkShareFileError, filesize(KB) =" + fileSize / 1024L + ",IMAGE_FILE_MAX_SIZE=80");
            return false;
        }
        return true;
    }

    /**
     * Tears down a started session: deletes it natively, drops it from the map, clears queued
     * sends, resets the tracking fields, removes the pre-call callback, unregisters every receiver
     * and deletes the stored conversation. Returns 0 in every case.
     */
    public int deleteCallSession() {
        SciLog.logApi("EnrichCallConversation", "deleteCallSession start==");
        // INIT marks both never-started and already-deleted conversations, so a second call is a
        // no-op.
        if (callSessionStatus != CallSessionStatus.INIT) {
            SciIm.imDeleteCallSessionNative(callComposerInfo.getNumber(), 1);
            conversationMap.remove(callComposerInfo.getNumber());
            msgSendingEventQueue.clear();
            callSessionStatus = CallSessionStatus.INIT;
            isComposerInfoSent = false;
            isLastestImageDisplayedOk = false;
            lastestImageUri = null;
            callState = CallStateType.IDLE;
            isSetCallState = false;
            iInfoOrImportCount = 0;
            EnrichCallCallback.removePreCallCallback(callComposerInfo.getNumber());
            for(BroadcastReceiver receiver : receivers.values()){
                LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(receiver);
            }
            ImMessageStore.getInstance().deleteCallComposerConversation(callComposerInfo.getNumber(), 6);
        } else {
            SciLog.logApi("EnrichCallConversation", "deleteCallSession , callSessionStatus == " + callSessionStatus);
        }
        return 0;
    }

    /**
     * Decides teardown once the call state has been set: with no share results outstanding, IDLE
     * deletes the session, and ACTIVE deletes it when no image was sent or the latest image has
     * reached status 0. Otherwise the session stays, and a later result callback or image event
     * retries with the stored state.
     */
    public final void deletePreCallSession(CallStateType callStateParam) {
        if (!isSetCallState) {
            LogApi.d("EnrichCallConversation", "deletePreCallSessionAction isSetCallState is false ,UI has not called deletePreCallSessionAction interface.");
            return ;
        }
        boolean sComposerInfoSentOk = false;
        // Zero means every counted native share has been answered.
        if (iInfoOrImportCount == 0) {
            sComposerInfoSentOk = true;
        }
        LogApi.d("EnrichCallConversation", "deletePreCallSessionAction callStateParam:" + callStateParam + ",iInfoOrImportCount:" + iInfoOrImportCount + "isComposerInfoSentOk:" + sComposerInfoSentOk + ",lastestImageUri:" + lastestImageUri);
        if (sComposerInfoSentOk && CallStateType.IDLE.equals(callStateParam)) {
            LogApi.d("EnrichCallConversation", "deletePreCallSessionAction sComposerInfoSentOk && CallStateType.IDLE");
            deleteCallSession();
        } else if (sComposerInfoSentOk && CallStateType.ACTIVE.equals(callStateParam) && (lastestImageUri == null)) {
            LogApi.d("EnrichCallConversation", "deletePreCallSessionAction isComposerInfoSentOk && CallStateType.ACTIVE.equals(callStateParam) && lastestImageUri == null");
            deleteCallSession();
        } else if (sComposerInfoSentOk && CallStateType.ACTIVE.equals(callStateParam) && (lastestImageUri != null) && isLastestImageDisplayedOk) {
            LogApi.d("EnrichCallConversation", " deletePreCallSessionAction isComposerInfoSentOk && CallStateType.ACTIVE.equals(callStateParam) && lastestImageUri != null && isLastestImageDisplayedOk");
            deleteCallSession();
        }
    }

    /**
     * True only when the network is reachable and IMS is connected; sendImage does not check this.
     */
    public final boolean isNetAndImsAvailable() {
        if (SysApi.NetUtils.isNetworkAvailable(AppContext.context) && LoginApi.isImsConnected())
            return true;
        return false;
    }

    /**
     * Resets the per-session state to INIT and registers the pre-call result callback for the
     * number; deleteCallSession or a failed create removes that callback again.
     */
    public final void initSession(String number) {
        callComposerInfo = new ComposerInfo(number);
        callSessionStatus = CallSessionStatus.INIT;
        isComposerInfoSent = false;
        isLastestImageDisplayedOk = false;
        lastestImageUri = null;
        isSetCallState = false;
        iInfoOrImportCount = 0;
        callState = CallStateType.IDLE;
        // Each share result for this number comes back through onSetPreCallInfoResult on this
        // instance.
        EnrichCallCallback.addPreCallCallback(number, new EnrichCallCallback.PreCallInfoCallback() {
            @Override
            public int onPreCallResult(String number, int state) {
                return onSetPreCallInfoResult(number, state);
            }
        });

    }

    /**
     * Replays queued sends only when CONNECTED. INIT or UNCONNECTED drop the queue and return 1;
     * CONNECTING keeps it and returns 0; RELEASED keeps it, starts a rebuild and returns 0, and
     * the queue is replayed once the new create result reports CONNECTED.
     */
    public final synchronized int processCachedSendEvent() {
        LogApi.d("EnrichCallConversation", "processCachedSendEvent start ==");

        if (callSessionStatus == CallSessionStatus.INIT || callSessionStatus == CallSessionStatus.UNCONNECTED) {
            SciLog.logApi("EnrichCallConversation", "processCachedSendEvent failed, callSessionStatus == " + callSessionStatus);
            msgSendingEventQueue.clear();
            return 1;
        }

        if (callSessionStatus == CallSessionStatus.CONNECTING) {
            SciLog.logApi("EnrichCallConversation", "processCachedSendEvent wait for building connection.");
            return 0;
        }

        if (callSessionStatus == CallSessionStatus.RELEASED) {
            reBuildCallSession();
            SciLog.logApi("EnrichCallConversation", "processCachedSendEvent wait for rebuilding connection.");
            return 0;
        }

        if (msgSendingEventQueue != null && !msgSendingEventQueue.isEmpty()) {
            LogApi.d("EnrichCallConversation", "sendCacheMsg send the cached message. msgSendingEventQueue = " + msgSendingEventQueue);
            // Drains in FIFO order; send results are not checked, so every event is removed
            // whether or not its native call succeeded.
            while (true) {
                String event = msgSendingEventQueue.poll();

                if (event == null) {
                    break;
                }
                LogApi.d("EnrichCallConversation", "sendEvent = " + event);
                if ("sendComposerInfo".equals(event)) {
                    sendComposerInfoSync();

                } else if ("shareComposerImportant".equals(event)) {
                    sendComposerImportantSync();

                } else if ("sendImage".equals(event)) {
                    sendImageSync();
                } else if ("sendComposerImageInfo".endsWith(event)) {
                    sendComposerImageInfoSync();
                }
            }
        }
        return 0;
    }

    /**
     * Applies one native share result for this conversation's number: the outstanding count drops
     * by one, a result of 1 deletes the session at once, and any other result gives
     * deletePreCallSession a chance with the current call state. Returns 0 when handled and 1 for
     * another number.
     */
    public final int onSetPreCallInfoResult(String number, int bRet) {
        SciLog.logApi("EnrichCallConversation", "enter sciEnCbSetPreCallInfoCb callback iInfoOrImportCount" + iInfoOrImportCount);
        if ((number != null) && (number.equals(callComposerInfo.getNumber()))) {
            iInfoOrImportCount -= 1;
            SciLog.logApi("EnrichCallConversation", "sciEnCbSetPreCallInfoCb callback iInfoOrImportCount decrease:" + iInfoOrImportCount);
            if (1 == bRet) {
                SciLog.logApi("EnrichCallConversation", "sciEnCbSetPreCallInfoCb precallInfo send error ,state code COMPOSER_SEND_RESULT_FAILED,directly deleteCallsesion");
                deleteCallSession();
            } else {
                LogApi.d("EnrichCallConversation", "sciEnCbSetPreCallInfoCb isSetCallState enter deletePreCallSessionAction isSetCallState:" + isSetCallState);
                deletePreCallSession(callState);
            }
            return 0;
        }
        LogApi.d("EnrichCallConversation", "sciEnCbSetPreCallInfoCb ignore message because the number did'nt match.");
        return 1;
    }

    /**
     * Applies the one-shot create result. CONNECTED flushes the queued sends; any other status
     * marks the session UNCONNECTED, drops it from the map, clears the queue, removes the pre-call
     * callback and unregisters every receiver, so later send calls are refused with 1.
     */
    public final void processCallSessionStatusChanged(Intent intent) {
        String sessConnStatus = intent.getStringExtra("callSessionStatus");
        String number = intent.getStringExtra("localNumber");
        LogApi.d("EnrichCallConversation", "processCreateCallSessionResult paramNumber=" + number + ",compNumber=" + callComposerInfo.getNumber() + ",sessConnStatus=" + sessConnStatus);
        if ((number != null) && number.equals(callComposerInfo.getNumber())) {
            if (CallSessionStatus.CONNECTED.getLabel().equals(sessConnStatus)) {
                callSessionStatus = CallSessionStatus.CONNECTED;
                processCachedSendEvent();
            } else {
                LogApi.d("EnrichCallConversation", "create CallSession failed.");
                callSessionStatus = CallSessionStatus.UNCONNECTED;
                conversationMap.remove(number);
                msgSendingEventQueue.clear();
                EnrichCallCallback.removePreCallCallback(number);
                for (BroadcastReceiver receiver : receivers.values()) {
                    LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(receiver);
                }
                receivers.clear();
            }
        } else {
            LogApi.d("EnrichCallConversation", "processCreateCallSessionResult ignore message because the number did'nt match.");
        }
    }

    /**
     * Call states accepted by setCallState; IDLE is also the reset value.
     */
    public enum CallStateType {
        DIALING,
        ACTIVE,
        IDLE;
    }
}
