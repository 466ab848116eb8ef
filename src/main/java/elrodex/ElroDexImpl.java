/*
 * Turns binder calls from client apps into work on one looper. Quick queries are answered on the
 * calling binder thread by ElroDexHelper. Commands become Messages on one of four Handlers, chosen
 * by the entry point and the code. Events become Messages on mEventHandler, which notifyEvent
 * broadcasts to the RemoteCallbackList. All five handlers share the constructor's looper, so
 * commands and event dispatch run one at a time in queue order. The current CallSession and its
 * status are shared volatile state, and requestContactCapabilities2 links the query path to the
 * command path by posting command 301.
 */
package elrodex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.rcs.call.CallSession;
import com.hihonor.rcs.commonInterface.ElroDex;
import com.hihonor.rcs.commonInterface.ElroDexCb;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;
import java.util.Map;

import app.common.RcsLog;
import app.ipcall.IpCallManager;

/**
 * The main client binder of RcsService. Registered ElroDexCb clients get every posted event through
 * handleEvent, in posting order, on the dispatch looper. A client command runs on the same looper
 * in the handler that serves its entry and code: postCmd in CommandHandler (IP call codes 501-552
 * in CallCommandHandler), postCallCmd2 in EnrichedCallHandler (pre-call: its 601-604 are not the
 * post-call 601-604 of CommandHandler), postShareSketchCmd in ShareSketchHandler.
 */
public class ElroDexImpl extends ElroDex.Stub {

    private static final String TAG = "ElroDexImpl";

    private final Context mContext;

    /**
     * RemoteCallbackList is keyed by each client's binder and drops a client on its own once that
     * client's process dies, so no unregister is needed for dead clients.
     */
    private final RemoteCallbackList<ElroDexCb> mCallbacks = new RemoteCallbackList<>();

    /**
     * Every message on this handler comes from postEvent: what holds the event code and obj holds
     * the Bundle.
     */
    private final Handler mEventHandler;

    private final CommandHandler mCommandHandler;

    private final CallCommandHandler mCallCommandHandler;

    private final EnrichedCallHandler mEnrichedCallHandler;

    private final ShareSketchHandler mShareSketchHandler;

    private final ElroDexHelper mHelper;

    /**
     * Volatile so that a session or status set on one thread is seen by binder threads reading it
     * without a lock.
     */
    private volatile CallSession mCallSession;

    private volatile int mCallStatus = CallSession.STATUS_IDLE;

    public ElroDexImpl(@NonNull Context context, @NonNull Looper looper) {
        mContext = context;
        mHelper = new ElroDexHelper(context);
        mEventHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // The cast holds because postEvent is the only sender and always puts a Bundle,
                // possibly null, in obj.
                notifyEvent(msg.what, (Bundle) msg.obj);
            }
        };
        // Built after mEventHandler on the same looper, so an event posted while a command runs is
        // delivered only after that command returns.
        mCommandHandler = new CommandHandler(looper, context, this);
        mCallCommandHandler = new CallCommandHandler(looper, new IpCallManager(this));
        mEnrichedCallHandler = new EnrichedCallHandler(looper, context, this);
        mShareSketchHandler = new ShareSketchHandler(looper, context, this);
    }

    @Override
    public void registerCallback(ElroDexCb cb) {
        // A null callback is ignored rather than passed to the list.
        if (cb != null) {
            mCallbacks.register(cb);
        }
    }

    @Override
    public void unregisterCallback(ElroDexCb cb) {
        if (cb != null) {
            mCallbacks.unregister(cb);
        }
    }

    /**
     * Drops every registered client for good (the service is going away).
     */
    public void clearCallbacks() {
        // After kill, the list stays closed, so later registerCallback calls add nothing and
        // broadcasts reach no one.
        mCallbacks.kill();
    }

    /**
     * Queues the event for the clients behind the events posted before it.
     */
    public void postEvent(int event, Bundle bundle) {
        mEventHandler.sendMessage(mEventHandler.obtainMessage(event, bundle));
    }

    /**
     * Hands the event to every registered client now; a client that died is skipped.
     */
    public void notifyEvent(int event, Bundle bundle) {
        // beginBroadcast must not be nested; notifyEvent is public and can be called from any
        // thread, so the lock keeps overlapping calls from corrupting the broadcast.
        synchronized (mCallbacks) {
            int count = mCallbacks.beginBroadcast();
            try {
                // A RemoteException from one client is logged and skipped, so the remaining
                // clients still get the event.
                for (int i = 0; i < count; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).handleEvent(event, bundle);
                    } catch (RemoteException e) {
                        RcsLog.logError(TAG, "notifyEvent " + event + " failed for a client");
                    }
                }
            } finally {
                // In finally so the broadcast is closed even when a client throws a runtime
                // exception, which would otherwise block every later beginBroadcast.
                mCallbacks.finishBroadcast();
            }
        }
    }

    private static void sendCommand(Handler handler, int what, Bundle data) {
        // The Bundle goes in setData, not obj, so command handlers read it with getData rather
        // than by casting obj.
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void postCmd(int what, Bundle data) {
        // The range is inclusive: 501 and 552 go to CallCommandHandler, while 301 or 601 go to
        // CommandHandler.
        if (what >= 501 && what <= 552) {
            postCallCmd(what, data);
        } else {
            sendCommand(mCommandHandler, what, data);
        }
    }

    /**
     * IP call commands (501-552), as the IfIPCallplus binder sends them.
     */
    public void postCallCmd(int what, Bundle data) {
        sendCommand(mCallCommandHandler, what, data);
    }

    @Override
    public void postCallCmd2(int what, Bundle data) {
        sendCommand(mEnrichedCallHandler, what, data);
    }

    @Override
    public void postShareSketchCmd(int what, Bundle data) {
        sendCommand(mShareSketchHandler, what, data);
    }

    /**
     * Code 603 through postCallCmd2 reaches EnrichedCallHandler as a pre-call accept. It is not
     * the post-call 603 that postCmd would send to CommandHandler.
     */
    public void preCallAccept(String address) {
        Bundle bundle = new Bundle();
        // The handler reads the peer from the key "peerNumber".
        bundle.putString("peerNumber", address);
        postCallCmd2(603, bundle);
    }

    public void preCallReject(String address) {
        Bundle bundle = new Bundle();
        bundle.putString("peerNumber", address);
        postCallCmd2(604, bundle);
    }

    public void setCallSession(CallSession callSession) {
        mCallSession = callSession;
    }

    public CallSession getCallSession() {
        return mCallSession;
    }

    public void setCallStatus(int callStatus) {
        mCallStatus = callStatus;
    }

    /**
     * Keeps the new status of the current call and tells the clients (event 1401); a call back to
     * idle is no longer the current one.
     */
    public void procCallStatusChange(int newStatus) {
        // The status is stored before the event is queued, so it is already current when clients
        // receive 1401.
        setCallStatus(newStatus);
        // Once idle, getCallSession returns null until setCallSession is called with a new
        // session.
        if (newStatus == CallSession.STATUS_IDLE) {
            mCallSession = null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("callStatusChanged", newStatus);
        postEvent(1401, bundle);
    }

    /**
     * Records the voice-quality diagnosis on the session and tells the clients (event 1404).
     */
    public void procDiagnosesReport(CallSession callSession, int resultCode, int sourceCode) {
        // callSession must not be null: it is dereferenced here before any check.
        callSession.setDiagnosesResult(resultCode);
        callSession.setDiagnosesSrc(sourceCode);
        Bundle bundle = new Bundle();
        // A session without a peer is reported with an empty number rather than null.
        bundle.putString("number", callSession.getPeer() == null ? "" : callSession.getPeer().getNumber());
        bundle.putInt("call_diagnoses_result", resultCode);
        bundle.putInt("call_diagnoses_src", sourceCode);
        postEvent(1404, bundle);
    }

    /**
     * Gives the capabilities known now; when the last query of the number is older than the
     * capability validity time, a new query (301) is sent and its answer comes as events.
     */
    @Override
    public Capabilities requestContactCapabilities2(String number) {
        // The cached answer is returned at once, even when stale. The refresh only queues a
        // command, so this binder call never waits for the network.
        Capabilities capabilities = mHelper.getContactCapabilities2(number, mContext);
        if (!mHelper.isInCapValidityPeriod(number)) {
            Bundle bundle = new Bundle();
            bundle.putString("phonenumber", number);
            // Sent through postCmd: 301 lies outside 501-552, so CommandHandler runs the query and
            // its result reaches clients as events.
            postCmd(301, bundle);
        }
        return capabilities;
    }

    /**
     * A message to or from the number counts as a fresh capability answer.
     */
    public void setConversationInfo(String number) {
        // Uses the same helper whose validity check in requestContactCapabilities2 decides whether
        // a 301 query is sent for the number.
        mHelper.updateCapValidityTime(number);
    }

    public void resetCapabilityMap() {
        mHelper.resetCapabilityMap();
    }

    /**
     * This method and those below it answer directly on the binder thread through ElroDexHelper,
     * without queuing on the looper. They can run at the same time as commands on the looper.
     */
    @Override
    public String getChatbotUrls() {
        return mHelper.getSpecificChatbotsUrl();
    }

    @Override
    public String createGroup(String subject, List<PeerInformation> members) {
        return mHelper.createGroup(subject, members, mContext);
    }

    @Override
    public String[] createMassByMemberList2(List<String> members) {
        return mHelper.createMassByMemberList2(members);
    }

    @Override
    public String getGroupName(String groupId) {
        return mHelper.getGroupName(groupId);
    }

    @Override
    public int getGroupMemberCount(String groupId) {
        return mHelper.getGroupMemberCount(groupId);
    }

    @Override
    public String getGroupOwner(String groupId) {
        return mHelper.getGroupOwner(groupId);
    }

    @Override
    public String getGbaAuthResult(String number, String apnName, String fqdn) {
        return mHelper.getGbaAuthResult(number, apnName, fqdn);
    }

    @Override
    public void acceptImSession(String strRemote) {
        mHelper.acceptImSession(strRemote);
    }

    @Override
    public String createGroupByNumList(String groupSubject, List<String> contacts) {
        return mHelper.createGroupByNumList(groupSubject, contacts);
    }

    @Override
    public Map getCapabilityMapForNumbers(List<String> numberList) {
        return mHelper.getCapabilityMapForNumbers(numberList);
    }

    @Override
    public String getChatbotDirectoryUrl() {
        return mHelper.getChatbotDirectoryUrl();
    }

    @Override
    public String getChatbotInfoUrl() {
        return mHelper.getChatbotInfoUrl();
    }

    @Override
    public int getFtMaxOneToManyRecipients() {
        return mHelper.getFtMaxOneToManyRecipients();
    }

    @Override
    public String getIdentityInEnrichedSearch() {
        return mHelper.getIdentityInEnrichedSearch();
    }

    @Override
    public int getMaxOneToManyRecipients() {
        return mHelper.getMaxOneToManyRecipients();
    }

    @Override
    public String getMaxSizeConfig(int configNum) {
        return mHelper.getMaxSizeConfig(configNum);
    }

    @Override
    public String getNicknameByHash(String msisdn, String mode) {
        // Uses the static helper method with the service context, so it does not read any state
        // held by mHelper.
        return ElroDexHelper.getNicknameByHash(mContext, msisdn, mode);
    }

    @Override
    public String getSelfMsisdn() {
        return mHelper.getSelfMsisdn();
    }

    @Override
    public String getSelfNumberWithoutCountryCode() {
        return mHelper.getSelfNumberWithoutCountryCode();
    }

    @Override
    public void insertGroupLeftNotification(String groupName) {
        mHelper.insertGroupLeftNotification(mContext, groupName);
    }

    @Override
    public boolean isDirectTriggerCfs() {
        return mHelper.isDirectTriggerCfs();
    }

    @Override
    public boolean isImAvailable(String dstNum, boolean isForMegatext) {
        return mHelper.isImAvailable(dstNum, isForMegatext);
    }

    @Override
    public boolean isMmsForFtHttp() {
        return mHelper.isMmsForFtHttp();
    }

    @Override
    public boolean isRcsProvisioned() {
        return mHelper.isRcsProvisioned();
    }

    @Override
    public boolean isRcsReachable(String phoneNum) {
        return mHelper.isRcsReachable(phoneNum);
    }

    @Override
    public boolean isSeamlessExtraSwitchDisabled() {
        return mHelper.isSeamlessExtraSwitchDisabled();
    }

    @Override
    public boolean isSeamlessSwitchDisabled() {
        return mHelper.isSeamlessSwitchDisabled();
    }

    @Override
    public void reGetGroupListForFstLogin() {
        mHelper.reGetGroupListForFstLogin();
    }

    @Override
    public int retryFileTransfer(long requestId, String groupId) {
        // The helper's int result is passed back to the client unchanged.
        return mHelper.retryFileTransfer(requestId, groupId);
    }

    @Override
    public int saveNickname(String strPartyName) {
        return mHelper.saveNickname(strPartyName);
    }

    @Override
    public void sendGroupTextWithLocalId(String groupId, String text, long oldRequestId,
            List<String> numberList) {
        // The old request id goes along with the text, so the helper can pair the resend with the
        // earlier local message.
        mHelper.sendGroupTextWithLocalId(groupId, text, oldRequestId, numberList);
    }

    @Override
    public void updateGroupTopic(String groupId, String topic) {
        mHelper.updateGroupTopic(groupId, topic);
    }
}
