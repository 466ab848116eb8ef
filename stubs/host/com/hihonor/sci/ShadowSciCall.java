/*
 * In this stub, calls are in-memory records with increasing ids kept in insertion order, and each
 * callback reaches the app only through SciStandIn's queue, so nothing answers until a test runs
 * flush or settle.
 */
package com.hihonor.sci;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SCI library's calls (SciCall) and the network behind them, one state per
 * call id. A dialled call gets its id (the long[] out argument) and, on the library's thread,
 * rings (callCbAlerting) and is answered by the peer (callCbTalking; SciStandIn.setPeerAnswers
 * (false) leaves it ringing until SciStandIn.remoteAnswer); hanging up (term) ends it
 * (callCbTermed, code 0). Incoming calls come from SciStandIn.incomingCall and incoming video
 * shares from SciStandIn.incomingVideoShare; answering one talks.
 * Hold and unhold answer callCbHoldResult / callCbUnHoldResult with 0. A conference (confNative)
 * is a call of type 3 whose participants are invited (state 2) and join (4) through SciConfCb;
 * kicked ones leave (5). A video share (videoShare, videoShareReq) rings and talks through
 * SciVshrCb. The queries (getCallCount, getFgCall, existFg*Call, isCaller, getCallType, canHold...)
 * answer from these states.
 */
@DoNotInstrument
@Implements(value = SciCall.class, isInAndroidSdk = false)
public class ShadowSciCall {
    static final int TYPE_AUDIO = 0;
    static final int TYPE_VIDEO = 1;
    static final int TYPE_CONF = 3;
    static final int PTPT_INVITING = 2;
    static final int PTPT_CONNECTED = 4;
    static final int PTPT_DISCONNECTED = 5;

    /** One call on the network. */
    static final class Call {
        long id;
        String peer;
        int type;
        boolean caller;
        boolean talking;
        boolean held;
        boolean muted;
        boolean videoShare;
        final Map<String, Integer> participants = new LinkedHashMap<>();
    }

    static final class State {
        long nextId = 1;
        final Map<Long, Call> calls = new LinkedHashMap<>();
        boolean peerAnswers = true;
        boolean csCall;
    }

    static State st() {
        return SciStandIn.state(State.class);
    }

    static Call call(long id) {
        State st = st();
        synchronized (st) {
            return st.calls.get(id);
        }
    }

    private static List<Call> calls() {
        State st = st();
        synchronized (st) {
            return new ArrayList<>(st.calls.values());
        }
    }

    static Call newCall(String peer, int type, boolean caller) {
        Call call = new Call();
        State st = st();
        synchronized (st) {
            call.id = st.nextId++;
            st.calls.put(call.id, call);
        }
        call.peer = peer;
        call.type = type;
        call.caller = caller;
        return call;
    }

    private static void forget(Call call) {
        State st = st();
        synchronized (st) {
            st.calls.remove(call.id);
        }
    }

    static void talk(Call call) {
        if (call.talking || call(call.id) == null) {
            return;
        }
        call.talking = true;
        if (call.videoShare) {
            SciVshrCb.vshrCbTalking(call.id, 0);
        } else if (call.type == TYPE_CONF && call.caller && !call.participants.isEmpty()) {
            SciConfCb.confCbTalking(call.id, 0);
            for (String uri : new ArrayList<>(call.participants.keySet())) {
                call.participants.put(uri, PTPT_CONNECTED);
                SciConfCb.confCbPtptUpdt(call.id, 0, uri, PTPT_CONNECTED);
            }
        } else {
            SciCallCb.callCbTalking(call.id, 0, false, call.type == TYPE_VIDEO);
        }
    }

    static void end(Call call, long code) {
        if (call(call.id) == null) {
            return;
        }
        forget(call);
        if (call.videoShare) {
            SciVshrCb.vshrCbTermed(call.id, 0, code, 0, 0);
        } else if (call.type == TYPE_CONF && !call.participants.isEmpty()) {
            SciConfCb.confCbTermed(call.id, 0, code);
        } else {
            SciCallCb.callCbTermed(call.id, 0, code, 0, 0, 0, null);
        }
    }

    /**
     * On the library's thread, an outgoing call, share or conference (with its invited participants)
     * rings, then the peer answers (unless setPeerAnswers(false)). The network answers a request
     * after it was sent: when the app dials from a thread with a looper, the progress is queued
     * only once that thread is done with the task that dialled, so the app has the call's id.
     */
    private static void ring(Call call, boolean conference) {
        Runnable progress = () -> {
            if (call.videoShare) {
                SciVshrCb.vshrCbAlerting(call.id, 0, false, false);
            } else if (conference) {
                SciConfCb.confCbOutgoing(call.id, 0);
                for (String uri : new ArrayList<>(call.participants.keySet())) {
                    SciConfCb.confCbPtptUpdt(call.id, 0, uri, PTPT_INVITING);
                }
            } else {
                SciCallCb.callCbAlerting(call.id, 0, false, true);
            }
            if (st().peerAnswers) {
                talk(call);
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(() -> SciStandIn.post(progress));
        } else {
            SciStandIn.post(progress);
        }
    }

    /**
     * An outgoing call: it rings, then the peer answers (unless setPeerAnswers(false)).
     */
    private static int dial(String name, String peer, int type, long[] callId, Object... args) {
        SciStandIn.record(name, args);
        if (callId == null || callId.length == 0) {
            return 1;
        }
        Call call = newCall(peer, type, true);
        callId[0] = call.id;
        ring(call, false);
        return 0;
    }

    @Implementation
    protected static int init() {
        SciStandIn.record("SciCall.init");
        return 0;
    }

    @Implementation
    protected static int audio(String number, long appCallId, long[] callId) {
        return dial("SciCall.audio", number, TYPE_AUDIO, callId, number, appCallId);
    }

    @Implementation
    protected static int audioWithExtParas(String number, long appCallId, long[] callId, long extParas) {
        return dial("SciCall.audioWithExtParas", number, TYPE_AUDIO, callId, number, appCallId,
                ShadowSciXBuffer.fields(extParas));
    }

    @Implementation
    protected static int video(String number, long appCallId, SciCall.VIDEO_WIN localWin, SciCall.VIDEO_WIN remoteWin,
            long[] callId) {
        return dial("SciCall.video", number, TYPE_VIDEO, callId, number, appCallId);
    }

    @Implementation
    protected static int videoWithExtParas(String number, long appCallId, long[] callId, long extParas) {
        return dial("SciCall.videoWithExtParas", number, TYPE_VIDEO, callId, number, appCallId,
                ShadowSciXBuffer.fields(extParas));
    }

    @Implementation
    protected static int callAudioConf(String confUri, String confInfo, long appCallId, long[] callId, String subject) {
        return dial("SciCall.callAudioConf", confUri, TYPE_CONF, callId, confUri, confInfo, appCallId, subject);
    }

    @Implementation
    protected static int callVideoConf(String confUri, String confInfo, long appCallId, long[] callId, String subject) {
        return dial("SciCall.callVideoConf", confUri, TYPE_CONF, callId, confUri, confInfo, appCallId, subject);
    }

    @Implementation
    protected static int callAudioInstantConf(String confUri, long appCallId, long callMode, long[] callId) {
        return dial("SciCall.callAudioInstantConf", confUri, TYPE_CONF, callId, confUri, appCallId, callMode);
    }

    @Implementation
    protected static int callVideoInstantConf(String confUri, long appCallId, long callMode, long[] callId) {
        return dial("SciCall.callVideoInstantConf", confUri, TYPE_CONF, callId, confUri, appCallId, callMode);
    }

    @Implementation
    protected static int quickAudioConf(String confUri, String confInfo, String subject, long appCallId, long[] callId) {
        return dial("SciCall.quickAudioConf", confUri, TYPE_CONF, callId, confUri, confInfo, subject, appCallId);
    }

    @Implementation
    protected static int quickVideoConf(String confUri, String confInfo, String subject, long appCallId, long[] callId) {
        return dial("SciCall.quickVideoConf", confUri, TYPE_CONF, callId, confUri, confInfo, subject, appCallId);
    }

    private static int answer(String name, long callId, Object... args) {
        SciStandIn.record(name, args);
        Call call = call(callId);
        if (call == null || call.caller || call.talking) {
            return 1;
        }
        SciStandIn.post(() -> talk(call));
        return 0;
    }

    @Implementation
    protected static int audioAnswer(long callId, long appCallId) {
        return answer("SciCall.audioAnswer", callId, callId, appCallId);
    }

    @Implementation
    protected static int videoAnswer(long callId, long appCallId, SciCall.VIDEO_WIN localWin,
            SciCall.VIDEO_WIN remoteWin) {
        return answer("SciCall.videoAnswer", callId, callId, appCallId);
    }

    @Implementation
    protected static int videoAnswerWithExtParas(long callId, long appCallId, long extParas) {
        return answer("SciCall.videoAnswerWithExtParas", callId, callId, appCallId, ShadowSciXBuffer.fields(extParas));
    }

    /**
     * Hanging up (SciCall.term ends here through its handler): the call ends with code 0.
     */
    @Implementation
    protected static int termX(long callId, long cookie) {
        SciStandIn.record("SciCall.termX", callId, cookie);
        Call call = call(callId);
        if (call == null) {
            return 1;
        }
        SciStandIn.post(() -> end(call, 0));
        return 0;
    }

    /**
     * Hold (true) or unhold: the result 0 comes through callCbHoldResult / callCbUnHoldResult.
     */
    private static int hold(long callId, boolean hold) {
        SciStandIn.record(hold ? "SciCall.audioHold" : "SciCall.audioUnHold", callId);
        Call call = call(callId);
        if (call == null || !call.talking || call.held == hold) {
            return 1;
        }
        call.held = hold;
        SciStandIn.post(() -> {
            if (hold) {
                SciCallCb.callCbHoldResult(callId, 0, 0);
            } else {
                SciCallCb.callCbUnHoldResult(callId, 0, 0);
            }
        });
        return 0;
    }

    @Implementation
    protected static int audioHold(long callId) {
        return hold(callId, true);
    }

    @Implementation
    protected static int audioUnHold(long callId) {
        return hold(callId, false);
    }

    @Implementation
    protected static boolean canHold(long callId) {
        Call call = call(callId);
        return call != null && call.talking && !call.held;
    }

    @Implementation
    protected static boolean canUnHold(long callId) {
        Call call = call(callId);
        return call != null && call.held;
    }

    @Implementation
    protected static boolean canAddVideo(long callId) {
        Call call = call(callId);
        return call != null && call.talking && call.type == TYPE_AUDIO;
    }

    /**
     * Muting: audioStop mutes, audioStart unmutes.
     */
    private static int mute(long callId, boolean muted) {
        SciStandIn.record(muted ? "SciCall.audioStop" : "SciCall.audioStart", callId);
        Call call = call(callId);
        if (call == null) {
            return 1;
        }
        call.muted = muted;
        return 0;
    }

    @Implementation
    protected static int audioStop(long callId) {
        return mute(callId, true);
    }

    @Implementation
    protected static int audioStart(long callId) {
        return mute(callId, false);
    }

    @Implementation
    protected static boolean isStopAudio(long callId) {
        Call call = call(callId);
        return call != null && call.muted;
    }

    @Implementation
    protected static int dtmf(long callId, char dtmfChar) {
        SciStandIn.record("SciCall.dtmf", callId, dtmfChar);
        return call(callId) == null ? 1 : 0;
    }

    @Implementation
    protected static long getCallCount() {
        return calls().size();
    }

    @Implementation
    protected static long getCallId(long index) {
        List<Call> calls = calls();
        return index >= 0 && index < calls.size() ? calls.get((int) index).id : 0;
    }

    /**
     * The foreground call: the latest one that is not held.
     */
    @Implementation
    protected static long getFgCall() {
        long id = 0;
        for (Call call : calls()) {
            if (!call.held && !call.videoShare) {
                id = call.id;
            }
        }
        return id;
    }

    @Implementation
    protected static long getFgAudioCall() {
        Call call = call(getFgCall());
        return call != null && call.type == TYPE_AUDIO ? call.id : 0;
    }

    @Implementation
    protected static long getFgConf() {
        Call call = call(getFgCall());
        return call != null && call.type == TYPE_CONF ? call.id : 0;
    }

    @Implementation
    protected static boolean existFgAudioCall() {
        return getFgAudioCall() != 0;
    }

    @Implementation
    protected static boolean existFgVideoCall() {
        Call call = call(getFgCall());
        return call != null && call.type == TYPE_VIDEO;
    }

    @Implementation
    protected static boolean existEstablishingCall() {
        for (Call call : calls()) {
            if (!call.talking) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static boolean isCaller(long callId) {
        Call call = call(callId);
        return call != null && call.caller;
    }

    @Implementation
    protected static int getCallType(long callId) {
        Call call = call(callId);
        return call == null ? -1 : call.type;
    }

    // ---- CS calls the app reports ----

    @Implementation
    protected static int notifyCSIncomingX(String number) {
        SciStandIn.record("SciCall.notifyCSIncomingX", number);
        st().csCall = true;
        return 0;
    }

    @Implementation
    protected static int notifyCSOutgoingX(String number) {
        SciStandIn.record("SciCall.notifyCSOutgoingX", number);
        st().csCall = true;
        return 0;
    }

    @Implementation
    protected static int notifyCSOffHook() {
        SciStandIn.record("SciCall.notifyCSOffHook");
        st().csCall = true;
        return 0;
    }

    @Implementation
    protected static int notifyCSIdleX() {
        SciStandIn.record("SciCall.notifyCSIdleX");
        st().csCall = false;
        return 0;
    }

    @Implementation
    protected static boolean existCSCall() {
        return st().csCall;
    }

    // ---- video share ----

    private static int share(String name, String peer, long[] callId, Object... args) {
        SciStandIn.record(name, args);
        if (callId == null || callId.length == 0) {
            return 1;
        }
        Call call = newCall(peer, TYPE_VIDEO, true);
        call.videoShare = true;
        callId[0] = call.id;
        ring(call, false);
        return 0;
    }

    @Implementation
    protected static int videoShare(String peer, long callMode, SciCall.VIDEO_WIN win, long[] callId) {
        return share("SciCall.videoShare", peer, callId, peer, callMode);
    }

    @Implementation
    protected static int videoShareReq(String peer, long callMode, SciCall.VIDEO_WIN win, long[] callId) {
        return share("SciCall.videoShareReq", peer, callId, peer, callMode);
    }

    @Implementation
    protected static int videoShareAnswer(long callId, long callMode, SciCall.VIDEO_WIN win) {
        return answer("SciCall.videoShareAnswer", callId, callId, callMode);
    }

    @Implementation
    protected static int videoShareAnswerReq(long callId, long callMode, SciCall.VIDEO_WIN win) {
        return answer("SciCall.videoShareAnswerReq", callId, callId, callMode);
    }

    // ---- conferences ----

    /**
     * The app passes: 0, the out conference id, the calls to merge, the participants' numbers.
     */
    @Implementation
    protected static int conf(long unused, long[] confId, long[] callIds, String[] numbers) {
        SciStandIn.record("SciCall.conf", unused, callIds, numbers);
        if (confId == null || confId.length == 0 || numbers == null) {
            return 1;
        }
        Call conf = newCall(null, TYPE_CONF, true);
        for (String number : numbers) {
            conf.participants.put(ShadowSciCfg.adjustNumberToUriXNative(number), PTPT_INVITING);
        }
        confId[0] = conf.id;
        ring(conf, true);
        return 0;
    }

    @Implementation
    protected static int confInvite(long confId, long[] callIds, String[] numbers) {
        SciStandIn.record("SciCall.confInvite", confId, callIds, numbers);
        Call conf = call(confId);
        if (conf == null || numbers == null) {
            return 1;
        }
        SciStandIn.post(() -> {
            for (String number : numbers) {
                String uri = ShadowSciCfg.adjustNumberToUriXNative(number);
                conf.participants.put(uri, PTPT_INVITING);
                SciConfCb.confCbPtptUpdt(confId, 0, uri, PTPT_INVITING);
                if (st().peerAnswers) {
                    conf.participants.put(uri, PTPT_CONNECTED);
                    SciConfCb.confCbPtptUpdt(confId, 0, uri, PTPT_CONNECTED);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected static int confKickUser(long confId, String[] numbers) {
        SciStandIn.record("SciCall.confKickUser", confId, numbers);
        Call conf = call(confId);
        if (conf == null || numbers == null) {
            return 1;
        }
        SciStandIn.post(() -> {
            for (String number : numbers) {
                String uri = ShadowSciCfg.adjustNumberToUriXNative(number);
                if (conf.participants.remove(uri) != null) {
                    SciConfCb.confCbPtptUpdt(confId, 0, uri, PTPT_DISCONNECTED);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected static long getConfPtptCount(long confId) {
        Call conf = call(confId);
        return conf == null ? 0 : conf.participants.size();
    }

    @Implementation
    protected static long getConfLeftCount(long confId) {
        Call conf = call(confId);
        long count = 0;
        if (conf != null) {
            for (int state : conf.participants.values()) {
                if (state != PTPT_DISCONNECTED) {
                    count++;
                }
            }
        }
        return count;
    }

    @Implementation
    protected static String getConfPtptUri(long confId, long index) {
        Call conf = call(confId);
        if (conf == null || index < 0 || index >= conf.participants.size()) {
            return null;
        }
        return new ArrayList<>(conf.participants.keySet()).get((int) index);
    }

    @Implementation
    protected static String getConfPtptNum(long confId, String uri) {
        return ShadowSciCfg.getUriUserPartNative(uri);
    }

    @Implementation
    protected static int getConfPtptStatus(long confId, String number) {
        Call conf = call(confId);
        if (conf != null && number != null) {
            for (Map.Entry<String, Integer> entry : conf.participants.entrySet()) {
                if (ShadowSciCfg.compareUriNative(entry.getKey(), number)) {
                    return entry.getValue();
                }
            }
        }
        return 0;
    }

    // ---- the network's side (SciStandIn's injection calls) ----

    static long incomingVideoShare(String from) {
        Call call = newCall(ShadowSciCfg.adjustNumberToUriXNative(from), TYPE_VIDEO, false);
        call.videoShare = true;
        SciStandIn.post(() -> SciVshrCb.vshrCbIncoming(call.id, null, call.peer, from, 0));
        return call.id;
    }

    static long incomingCall(String from, boolean video) {
        Call call = newCall(ShadowSciCfg.adjustNumberToUriXNative(from), video ? TYPE_VIDEO : TYPE_AUDIO, false);
        SciStandIn.post(() -> SciCallCb.callCbIncoming(call.id, false, video, false, false, null, call.peer,
                ShadowSciCfg.getUriUserPartNative(call.peer)));
        return call.id;
    }
}
