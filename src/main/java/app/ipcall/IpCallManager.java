package app.ipcall;

import android.os.Bundle;

import com.hihonor.rcs.call.CallApi;
import com.hihonor.rcs.call.CallSession;
import com.hihonor.rcs.login.LoginApi;

import java.util.ArrayList;
import java.util.List;

import app.common.RcsLog;
import elrodex.ElroDexImpl;

/**
 * IP call operations of the IfIPCallplus clients (CallCommandHandler 501-552) over CallApi. The call
 * acted on is the one ElroDexImpl keeps (the last dialled or invited session); answers of the
 * queries go back to the clients as events of ElroDexImpl.
 */
public class IpCallManager {

    private static final String TAG = "IpCallManager";

    /** Event answering 551: "serviceStatus" = LoginApi.getStatus() (1 connected). */
    private static final int EVENT_SERVICE_STATUS = 1402;

    /** Event answering 552: "callList", one Bundle per call (number, status, type, incoming). */
    private static final int EVENT_CURRENT_CALLS = 1403;

    private final ElroDexImpl elroDex;

    public IpCallManager(ElroDexImpl elroDex) {
        this.elroDex = elroDex;
    }

    /**
     * Dials an audio (CallSession.TYPE_AUDIO) or video (TYPE_VIDEO) call; the new session becomes
     * the current one, in status outgoing.
     */
    public void initiateCall(String address, int callType) {
        CallSession session = (callType == CallSession.TYPE_VIDEO)
                ? CallApi.initiateVideoCall(address) : CallApi.initiateAudioCall(address);
        if (session == null) {
            RcsLog.logError(TAG, "initiateCall failed, type " + callType);
            return;
        }
        elroDex.setCallSession(session);
        elroDex.setCallStatus(CallSession.STATUS_OUTGOING);
    }

    public void acceptCall(int acceptType) {
        CallSession session = elroDex.getCallSession();
        if (session != null) {
            session.accept(acceptType);
        }
    }

    /**
     * Ends the call at dialIndex of the current call list, or the current call when the index is
     * not in the list.
     */
    public void hangupCall(int dialIndex) {
        List<CallSession> calls = CallApi.getCallSessionList();
        CallSession session = (calls != null && dialIndex >= 0 && dialIndex < calls.size())
                ? calls.get(dialIndex) : elroDex.getCallSession();
        if (session != null) {
            session.terminate();
        }
    }

    /**
     * 1 mutes the local audio, any other value unmutes it.
     */
    public void setMute(int muteStatus) {
        CallSession session = elroDex.getCallSession();
        if (session == null) {
            return;
        }
        if (muteStatus == 1) {
            session.mute();
        } else {
            session.unMute();
        }
    }

    public void startDtmf(char value) {
        CallSession session = elroDex.getCallSession();
        if (session != null) {
            session.sendDtmf(String.valueOf(value));
        }
    }

    /**
     * Holds the current call when it can be held, else takes it back when it can be unheld.
     */
    public void switchHolding() {
        CallSession session = elroDex.getCallSession();
        if (session == null) {
            return;
        }
        if (session.isAbleToHold()) {
            session.hold();
        } else if (session.isAbleToUnhold()) {
            session.unHold();
        }
    }

    public void getServiceStatus() {
        int status = LoginApi.getStatus();
        Bundle bundle = new Bundle();
        bundle.putInt("serviceStatus", status);
        elroDex.postEvent(EVENT_SERVICE_STATUS, bundle);
    }

    public void getCurrentCalls() {
        List<CallSession> calls = CallApi.getCallSessionList();
        ArrayList<Bundle> callList = new ArrayList<>();
        if (calls != null) {
            for (CallSession call : calls) {
                Bundle item = new Bundle();
                item.putString("number", call.getPeer() == null ? "" : call.getPeer().getNumber());
                item.putInt("status", call.getStatus());
                item.putInt("type", call.getType());
                item.putBoolean("incoming", call.isInComing());
                callList.add(item);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("callList", callList);
        elroDex.postEvent(EVENT_CURRENT_CALLS, bundle);
    }
}
