/*
 * Connects a native conference-call layer to the app: SciConfCb events come in, and the code turns
 * them into listener calls and local broadcasts, while SciCall and SciMedia carry commands back
 * out. initiateApi or init must run first, because they store the Context and register the
 * callback that every later event depends on. createConf builds the native argument arrays and
 * starts the conference through initiateConference, which also takes keyguard, wake and wifi
 * locks. It then marks each participant as inviting and records a CallSession with _CallApi. The
 * callbacks later update the shared static state: the current conference id, the established flag
 * and the local participant list. A participant state change is matched against its pending invite
 * or kick to produce a result broadcast. Termination plays a tone, releases the locks, removes the
 * session and clears the list.
 */
package com.hihonor.rcs.call;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCall;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciConfCb;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciMedia;
import com.hihonor.sci.SciSys;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields and methods are static, so the class acts as one process-wide conference controller;
 * createConf refuses to start while isConferenceEstablished is set.
 */
public class ConferenceApi {
    public static final int CALL_CONF_ERROR_CODE_CREATE_FAILED = 1;
    public static final int CALL_CONF_ERROR_CODE_OK = 0;
    public static final int CALL_CONF_PTPT_ERROR_CODE_INVITE_FAILED = 1;
    public static final int CALL_CONF_PTPT_ERROR_CODE_KICK_FAILED = 2;
    public static final int CALL_CONF_PTPT_ERROR_CODE_OK = 0;
    /**
     * Values placed in the conference_status extra; the broadcast senders below write the same
     * numbers as literals (entered 0, connected 1, terminated 2, outgoing 3), so a change here
     * must be repeated there.
     */
    public static final int CALL_CONF_STATUS_CONNECTED = 1;
    public static final int CALL_CONF_STATUS_ENTERED = 0;
    public static final int CALL_CONF_STATUS_OUTGOING = 3;
    public static final int CALL_CONF_STATUS_TERMED = 2;
    /**
     * The broadcast senders build their intents from literal strings equal to these action and
     * extra names, so renaming a constant alone does not change what is sent.
     */
    public static final String EVENT_CALL_CONF_PTPT_LIST_CHANGED = "com.hihonor.rcs.call.CONF_PTPT_LIST_CHANGED";
    public static final String EVENT_CALL_CONF_PTPT_OPERATE_RESULT = "com.hihonor.rcs.call.CONF_PTPT_OPERATTE_RESULLT";
    public static final String EVENT_CALL_CONF_STATUS_CHANGED = "com.hihonor.rcs.call.CONF_STATUS_CHANGED";
    public static final String EVENT_CONFERENCE_CALL_INCOMING = "com.hihonor.rcs.call.CONF_INCOMING";
    public static final String PARAM_CONFERENCE_SESSION_ID = "conference_session_id";
    public static final String PARAM_CONF_ERROR_CODE = "conference_error_code";
    public static final String PARAM_CONF_PARTICIPANT = "conference_participant";
    public static final String PARAM_CONF_PARTICIPANT_LIST = "conference_participant_list";
    public static final String PARAM_CONF_STATUS = "conference_status";
    public static final String PARAM_PARTICIPANT_ERR_CODE = "conference_participant_error_code";
    /**
     * The participant states that mapScParticipantStateCodeToSa passes through unchanged; any
     * other native code becomes PARTICIPANT_STATE_IDLE.
     */
    public static final int PARTICIPANT_STATE_ALERTING = 3;
    public static final int PARTICIPANT_STATE_BOOKED = 1;
    public static final int PARTICIPANT_STATE_CALLING = 2;
    public static final int PARTICIPANT_STATE_CONNECTED = 4;
    public static final int PARTICIPANT_STATE_DISCONNECTED = 5;
    public static final int PARTICIPANT_STATE_IDLE = 0;
    /**
     * mapScTerminatedCodeToSa only ever yields these three values, and startTerminateTone chooses
     * its tone from 1 or 2.
     */
    public static final int SESSION_TERMINATED_BUSY = 2;
    public static final int SESSION_TERMINATED_NORMAL = 0;
    public static final int SESSION_TERMINATED_NOT_AVAILABLE = 1;
    private static final String TAG = "ConferenceApi";
    /**
     * Only initiateApi sets this; after init alone it stays null, and the speakerphone step in
     * receiveConferenceEstablished is skipped.
     */
    private static AudioManager audioManager = null;
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * Id of the most recent conference reported by the incoming, outgoing or established
     * callbacks; mute, unmute and getConferenceId use it, and termination does not reset it.
     */
    private static long mConferenceSessionId = 0;
    private static ConferenceSessionListener mConferenceSessionListener = null;
    /**
     * Must be non-null before any callback arrives, because lock acquisition, tone lookup and
     * every broadcast dereference it.
     */
    private static Context mContext = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiLock = null;
    /**
     * Local record of participants with a pending or settled operation; entries are matched with
     * SciCfg.compareUriNative rather than equals, and setPartpStatus keeps at most one entry per
     * URI, holding 2 (inviting), 4 (invited) or 6 (kicking).
     */
    private static List<ConfParticipant> existPartpsList = new ArrayList<>();
    /**
     * Set by receiveConferenceEstablished and cleared by receiveConferenceTerminated.
     */
    private static boolean isConferenceEstablished = false;
    /**
     * Player for the looping termination tone; stopTerminateTone stops it, releases it and sets
     * the field back to null.
     */
    private static MediaPlayer mediaPlayerTerminate = null;
    /**
     * Registered with SciConfCb by initiateApi and init; each handler forwards to a static receive
     * or send method and always returns 0.
     */
    private static SciConfCb.Callback sciConfCb = new SciConfCb.Callback() {

        @Override // com.hihonor.sci.SciConfCb.Callback
        public int sciConfCbConfUpdt(long sessionId, long confPtptLstId, long msg) {
            // The participant list handle is read and then deleted by
            // sendConferenceUpdateBroadcast, not here.
            ConferenceApi.sendConferenceUpdateBroadcast(sessionId, confPtptLstId);
            return 0;
        }

        @Override // com.hihonor.sci.SciConfCb.Callback
        public int sciConfCbIncoming(long sessionId, long msg) {
            ConferenceApi.receiveConferenceIncoming(sessionId);
            return 0;
        }

        @Override // com.hihonor.sci.SciConfCb.Callback
        public int sciConfCbOutgoing(long sessionId, long msg) {
            ConferenceApi.receiveConferenceOutgoing(sessionId);
            return 0;
        }

        @Override // com.hihonor.sci.SciConfCb.Callback
        public int sciConfCbPtptUpdt(long sessionId, long msg, String ptptUri, long ptptState) {
            // The native URI is converted to a number with getConfPtptNumNative before forwarding,
            // so listeners and local list lookups work with the number form.
            ConferenceApi.receiveParticipantUpdate(sessionId, SciCall.getConfPtptNumNative(sessionId, ptptUri), ptptState);
            return 0;
        }

        @Override // com.hihonor.sci.SciConfCb.Callback
        public int sciConfCbTalking(long sessionId, long msg) {
            ConferenceApi.receiveConferenceEstablished(sessionId);
            return 0;
        }

        @Override // com.hihonor.sci.SciConfCb.Callback
        public int sciConfCbTermed(long sessionId, long msg, long code) {
            // The raw native code is normalized to a SESSION_TERMINATED_* value first, so
            // listeners and the tone choice only ever see 0, 1 or 2.
            ConferenceApi.receiveConferenceTerminated(sessionId, ConferenceApi.mapScTerminatedCodeToSa(code));
            return 0;
        }
    };

    /**
     * Each method is called before the matching broadcast is sent; this class ignores the returned
     * int.
     */
    public interface ConferenceSessionListener {
        int onConferenceEstablished(long sessionId);

        int onConferenceTerminated(long sessionId, long reason);

        int onParticipantUpdate(long sessionId, String participant, long state);
    }

    /**
     * Unlike init, this rejects a null Context and also fetches the AudioManager; one of the two
     * must run before conferences are created or callbacks arrive.
     */
    public static void initiateApi(Context context) {
        if (context == null) {
            LogApi.e(TAG, "initiateApi context is null");
            return;
        }
        mContext = context;
        SciConfCb.setCallback(sciConfCb);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SciLog.logApi(TAG, "Conference API is loaded");
    }

    public static void init(Context context) {
        mContext = context;
        SciConfCb.setCallback(sciConfCb);
        SciLog.logApi(TAG, "Conference API is init");
    }

    /**
     * Idempotent: a non-null keyguardLock means the locks are already held, so a second call
     * returns at once. It disables the keyguard, takes a full wake lock that also turns the screen
     * on, and takes a full-mode wifi lock.
     */
    private static void acquierKeybuardWakeWifiLocks() {
        LogApi.d(TAG, "makeSureScreenIsOn is called");
        if (keyguardLock != null) {
            return;
        }
        keyguardLock = ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(TAG);
        keyguardLock.disableKeyguard();
        wakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        wakeLock.acquire();
        wifiLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        wifiLock.acquire();
    }

    /**
     * Releases each lock and clears its field so the next acquire call creates fresh locks;
     * createConf calls it on failure and receiveConferenceTerminated calls it on termination.
     */
    private static void releaseKeybuardWakeWifiLocks() {
        KeyguardManager.KeyguardLock heldKeyguardLock = keyguardLock;
        if (heldKeyguardLock != null) {
            heldKeyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        PowerManager.WakeLock heldWakeLock = wakeLock;
        if (heldWakeLock != null && heldWakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        WifiManager.WifiLock heldWifiLock = wifiLock;
        if (heldWifiLock != null && heldWifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    public static void setConferenceSessionListener(ConferenceSessionListener listener) {
        mConferenceSessionListener = listener;
    }

    /**
     * Combines two sources of participants: the session ids and peer numbers of existing calls to
     * merge, and extra URIs to invite. For example, two calls plus one URI give callIdList of
     * length 2, uriList of length 1 and three entries in allParps. On success each of the three
     * entries is marked inviting, and a new CallSession is recorded and returned. The method
     * returns null while a conference is established or when the native start fails.
     */
    public static CallSession createConf(List<CallSession> confCallSessions, List<String> participants, Intent callOpt) {
        if (isConferenceEstablished) {
            return null;
        }
        // Cleared first so invite or kick states left from an earlier conference cannot match
        // numbers in this one.
        clearPartpsList();
        // Both arrays stay null when their input list is null or empty, and the native layer
        // receives null for that side.
        long[] callIdList = null;
        int i = 0;
        String[] uriList = null;
        List<String> allParps = new ArrayList<>();
        if (confCallSessions != null && confCallSessions.size() > 0) {
            int size2 = confCallSessions.size();
            callIdList = new long[size2];
            for (int i2 = 0; i2 < size2; i2++) {
                callIdList[i2] = confCallSessions.get(i2).getSessionId();
                String callPeerNum = confCallSessions.get(i2).getPeer().getNumber();
                SciLog.logApi(TAG, "createConf peerNum in call : " + callPeerNum);
                allParps.add(callPeerNum);
            }
        }
        if (participants != null && participants.size() > 0) {
            int size3 = participants.size();
            uriList = new String[size3];
            while (i < size3) {
                String newParp = participants.get(i);
                uriList[i] = newParp;
                allParps.add(newParp);
                i++;
            }
        }
        long session = initiateConference(callIdList, uriList);
        SciLog.logApi(TAG, "createConf sessionId: " + session);
        // initiateConference returns -1 when the IMS login check fails and 255 when confNative
        // fails; it has already taken the device locks, so they are released here.
        if (255 == session || -1 == session) {
            releaseKeybuardWakeWifiLocks();
            return null;
        }
        // Marking everyone as inviting lets later state updates be reported as invite results: a
        // drop gives error code 1 and a connect gives 0.
        for (int i3 = 0; i3 < allParps.size(); i3++) {
            setPartpStatusInviting(allParps.get(i3));
        }
        // Status 1 is what makes sendConferenceTerminatedBroadcast report error code 1 if the
        // conference ends before sendConferenceConnectedBroadcast sets status 4.
        CallSession callSession = createNewCallConfSession(0, 2, session, 1, false);
        _CallApi.recordCallSession(callSession);
        return callSession;
    }

    /**
     * Builds a CallSession with an empty PeerInfo; the other constructor arguments are fixed for
     * every conference session made here.
     */
    private static CallSession createNewCallConfSession(int direction, int state, long sessionId, int status, boolean isConf) {
        return new CallSession(0, direction, state, new PeerInfo(""), sessionId, status, isConf, true, false);
    }

    public static void startAudio(long sessionId) {
        SciCall.audioStartNative(sessionId);
    }

    public static void stopAudio(long sessionId) {
        SciCall.audioStopNative(sessionId);
    }

    /**
     * Maps a key string to a numeric tone code: digits map to their own value, "*" to 10 and "#"
     * to 11. For example, "8" becomes '\b', which is char 8. Null or any other string is logged
     * and nothing is sent.
     */
    public static void sendDtmf(long sessionId, String dtmfStr) {
        char dtmf;
        if (dtmfStr == null) {
            LogApi.e(TAG, "sendDtmf dtmf is null");
            return;
        }
        if (dtmfStr.equals("0")) {
            dtmf = 0;
        } else if (dtmfStr.equals("1")) {
            dtmf = 1;
        } else if (dtmfStr.equals("2")) {
            dtmf = 2;
        } else if (dtmfStr.equals("3")) {
            dtmf = 3;
        } else if (dtmfStr.equals("4")) {
            dtmf = 4;
        } else if (dtmfStr.equals("5")) {
            dtmf = 5;
        } else if (dtmfStr.equals("6")) {
            dtmf = 6;
        } else if (dtmfStr.equals("7")) {
            dtmf = 7;
        } else if (dtmfStr.equals("8")) {
            dtmf = '\b';
        } else if (dtmfStr.equals("9")) {
            dtmf = '\t';
        } else if (dtmfStr.equals("*")) {
            dtmf = '\n';
        } else if (dtmfStr.equals("#")) {
            dtmf = 11;
        } else {
            LogApi.e(TAG, "Unknown dtmf");
            return;
        }
        SciCall.dtmfNative(sessionId, dtmf);
    }

    /**
     * Acts on mConferenceSessionId, the last conference reported by a callback, not on an id
     * passed in; before any callback that id is 0.
     */
    public static void muteConference() {
        SciCall.audioStopNative(mConferenceSessionId);
    }

    public static void unMuteConference() {
        SciCall.audioStartNative(mConferenceSessionId);
    }

    public static void switchSpeaker() {
        SciMedia.switchSpk();
    }

    public static int getSpeaker() {
        return SciMedia.getSpkPos();
    }

    public static boolean isAudioStop(long conferenceId) {
        return SciCall.isStopAudioNative(conferenceId);
    }

    public static void switchSpeakerTo(int speakerType) {
        SciMedia.switchSpkTo(speakerType);
    }

    public static void holdAudio(long sessionId) {
        SciCall.audioHoldNative(sessionId);
    }

    public static void unholdAudio(long sessionId) {
        SciCall.audioUnHoldNative(sessionId);
    }

    /**
     * Takes the device locks before checking that the login status equals 1. It returns -1 if that
     * check fails, 255 if confNative returns nonzero, and otherwise the id that confNative wrote.
     * Callers must release the locks on -1 or 255, as createConf does.
     */
    public static long initiateConference(long[] sessionIds, String[] participants) {
        SciLog.logApi(TAG, "Initiate an conference");
        // One-element array used as an out-parameter so confNative can return the new session id.
        long[] session = {0};
        acquierKeybuardWakeWifiLocks();
        if (1 != SciSys.getServerLoginStatus()) {
            LogApi.e(TAG, "Service is not connected to IMS");
            return -1;
        }
        if (SciCall.confNative(0, session, sessionIds, participants) != 0) {
            session[0] = 255;
        }
        return session[0];
    }

    public static void conferenceInvite(long confId, long[] sessionIds, String[] participants) {
        SciCall.confInviteNative(confId, sessionIds, participants);
    }

    /**
     * Walks native call indexes from 0 to getCallCount minus 1, turns each index into a call id,
     * and counts the calls whose native type is 3.
     */
    public static long getConferenceAmount() {
        long count = 0;
        long cnt = SciCall.getCallCount();
        for (long i = 0; i < cnt; i++) {
            if (3 == SciCall.getCallTypeNative(SciCall.getCallIdNative(i))) {
                count++;
            }
        }
        return count;
    }

    public static long getForegroundConference() {
        return SciCall.getFgConf();
    }

    public static long getParticipantAmount(long sessionId) {
        return SciCall.getConfPtptCountNative(sessionId);
    }

    /**
     * Two native lookups: the index gives a participant URI, and the URI gives the number that is
     * returned.
     */
    public static String getParticipantByIndex(long sessionId, long index) {
        return SciCall.getConfPtptNumNative(sessionId, SciCall.getConfPtptUriNative(sessionId, index));
    }

    public static long getParticipantLeftAmount(long sessionId) {
        return SciCall.getConfLeftCountNative(sessionId);
    }

    /**
     * A native status outside 0–5 is logged and reported as 0.
     */
    public static long getParticipantState(long sessionId, String number) {
        return mapScParticipantStateCodeToSa(SciCall.getConfPtptStatusNative(sessionId, number));
    }

    /**
     * These checks read only the local list, not the native conference state.
     */
    public static boolean isPartpOnInvited(String partp) {
        return isPartpOnStatus(partp, 4);
    }

    public static boolean isPartpOnInviting(String partp) {
        return isPartpOnStatus(partp, 2);
    }

    public static boolean isPartpOnKicking(String partp) {
        return isPartpOnStatus(partp, 6);
    }

    /**
     * Stops at the first entry whose URI compares equal and returns whether that entry's status
     * matches; because setPartpStatus keeps one entry per URI, later entries are never needed.
     * Null or an unknown participant gives false.
     */
    private static boolean isPartpOnStatus(String partpParam, int status) {
        if (partpParam == null) {
            return false;
        }
        for (int i = 0; i < existPartpsList.size(); i++) {
            ConfParticipant existPartp = existPartpsList.get(i);
            if (SciCfg.compareUriNative(partpParam, existPartp.getPeerInfo().getNumber())) {
                if (existPartp.getStatus() == status) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Replace semantics: any existing entry is removed and a new one is appended at the end, so
     * every add keeps the one-entry-per-URI rule.
     */
    private static void setPartpStatus(String partp, int status) {
        if (partp == null) {
            return;
        }
        removePartpInList(partp);
        existPartpsList.add(new ConfParticipant(partp, status));
    }

    public static void setPartpStatusInviting(String partp) {
        setPartpStatus(partp, 2);
    }

    public static void setPartpStatusInvited(String partp) {
        setPartpStatus(partp, 4);
    }

    public static void setPartpStatusKicking(String partp) {
        setPartpStatus(partp, 6);
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public static ConfParticipant getConfParticipant(String partp) {
        if (partp == null) {
            return null;
        }
        for (int i = 0; i < existPartpsList.size(); i++) {
            ConfParticipant existPartp = existPartpsList.get(i);
            if (SciCfg.compareUriNative(partp, existPartp.getPeerInfo().getNumber())) {
                return existPartp;
            }
        }
        return null;
    }

    public static boolean inPartpsList(String partp) {
        if (partp == null) {
            return false;
        }
        for (int i = 0; i < existPartpsList.size(); i++) {
            if (SciCfg.compareUriNative(partp, existPartpsList.get(i).getPeerInfo().getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry that compares equal; null is ignored.
     */
    public static void removePartpInList(String partp) {
        int foundIndex = -1;
        if (partp == null) {
            return;
        }
        int j = 0;
        while (true) {
            if (j >= existPartpsList.size()) {
                break;
            } else if (SciCfg.compareUriNative(partp, existPartpsList.get(j).getPeerInfo().getNumber())) {
                foundIndex = j;
                break;
            } else {
                j++;
            }
        }
        if (foundIndex >= 0) {
            existPartpsList.remove(foundIndex);
        }
    }

    public static void clearPartpsList() {
        existPartpsList.clear();
    }

    /**
     * Returns the URI as stored in the list, which may differ in text from the argument even
     * though compareUriNative treats them as equal; broadcasts use this stored form.
     */
    public static String getPartpOriginalUri(String partp) {
        if (partp == null) {
            return null;
        }
        for (int i = 0; i < existPartpsList.size(); i++) {
            String uri = existPartpsList.get(i).getPeerInfo().getNumber();
            if (SciCfg.compareUriNative(partp, uri)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Shallow copy: callers can change the returned list without touching existPartpsList, but the
     * ConfParticipant elements are shared.
     */
    public static List<ConfParticipant> getConfParticipantList() {
        List<ConfParticipant> partpsList = new ArrayList<>();
        partpsList.addAll(existPartpsList);
        return partpsList;
    }

    /**
     * Any termination tone still playing is stopped before the native termination request with
     * code 0.
     */
    public static void terminateSession(long sessionId) {
        stopTerminateTone();
        SciCall.term(sessionId, 0);
    }

    /**
     * Codes 0, 1 and 2 pass through; anything else is logged and becomes 1. For example, code 7
     * becomes 1, so startTerminateTone plays the call_failed tone.
     */
    private static long mapScTerminatedCodeToSa(long scCode) {
        int code = (int) scCode;
        if (code == 0) {
            return 0;
        }
        if (code == 1) {
            return 1;
        }
        if (code == 2) {
            return 2;
        }
        LogApi.e(TAG, "mapScTerminatedCodeToSa, Unknown code from SC");
        return 1;
    }

    /**
     * Codes 0–5 pass through unchanged; anything else is logged and becomes 0. For example, 9
     * becomes 0.
     */
    public static long mapScParticipantStateCodeToSa(long scCode) {
        int code = (int) scCode;
        if (code == 0) {
            return 0;
        }
        if (code != 1) {
            if (code != 2 && code != 3 && code != 4 && code != 5) {
                LogApi.e(TAG, "mapScParticipantStateCodeToSa, Unknown code from SC");
                return 0;
            }
            return code;
        }
        return 1;
    }

    public static boolean isAbleToHold(long sessionId) {
        return SciCall.canHoldNative(sessionId);
    }

    public static boolean isAbleToUnhold(long sessionId) {
        return SciCall.canUnHoldNative(sessionId);
    }

    public static boolean isAbleToInitConference() {
        return SciCall.canConf();
    }

    /**
     * True only when the native count of remaining places is positive; zero or a negative value
     * gives false.
     */
    public static boolean isAbleToConferenceInvite(long confId) {
        if (SciCall.getConfLeftCountNative(confId) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reason 1 selects the raw resource "call_failed", reason 2 selects "busy", and any other
     * reason plays nothing. getIdentifier returns 0 for a missing resource, which also skips
     * playback. The tone loops until the Handler, bound to the calling thread's Looper, stops it
     * 2500 ms later.
     */
    private static void startTerminateTone(long reason) {
        // Any previous player is stopped and released first, so at most one termination player
        // exists at a time.
        stopTerminateTone();
        String packageName = mContext.getPackageName();
        int resourceId;
        int i = (int) reason;
        if (i == 1) {
            resourceId = mContext.getResources().getIdentifier("call_failed", "raw", packageName);
        } else if (i == 2) {
            resourceId = mContext.getResources().getIdentifier("busy", "raw", packageName);
        } else {
            resourceId = 0;
        }
        // The player is assigned inside the condition; MediaPlayer.create returns null on failure,
        // and then nothing is started or scheduled.
        if (resourceId != 0 && ((mediaPlayerTerminate = MediaPlayer.create(mContext, resourceId)) != null)) {
            mediaPlayerTerminate.setLooping(true);
            mediaPlayerTerminate.start();
            // Stop the looping tone after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConferenceApi.stopTerminateTone();
                }
            }, 2500);
        }
    }

    /**
     * Sets the field to null after release, so a later call does nothing; for example, the delayed
     * stop after terminateSession has already stopped the tone.
     */
    private static synchronized void stopTerminateTone() {
        if (mediaPlayerTerminate != null) {
            mediaPlayerTerminate.stop();
            mediaPlayerTerminate.release();
            mediaPlayerTerminate = null;
        }
    }

    /**
     * Stores the id and sets the established flag before notifying the listener, so the listener
     * sees isConferenceEstablished as true; the status broadcast is sent last.
     */
    private static void receiveConferenceEstablished(long sessionId) {
        SciLog.logNty(TAG, "receiveConferenceEstablished, sessionId: " + sessionId);
        mConferenceSessionId = sessionId;
        isConferenceEstablished = true;
        ConferenceSessionListener conferenceSessionListener = mConferenceSessionListener;
        if (conferenceSessionListener != null) {
            conferenceSessionListener.onConferenceEstablished(sessionId);
        }
        if (audioManager != null && audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
            LogApi.i(TAG, "receiveConferenceEstablished, audioManager.setSpeakerphoneOn(true)");
        }
        sendConferenceConnectedBroadcast(sessionId);
    }

    /**
     * Unlike the other status events, this broadcasts only the session id and does not look up or
     * create a CallSession.
     */
    private static void receiveConferenceIncoming(long sessionId) {
        SciLog.logNty(TAG, "receiveConferenceIncoming, sessionId: " + sessionId);
        mConferenceSessionId = sessionId;
        Intent intent = new Intent("com.hihonor.rcs.call.CONF_INCOMING");
        intent.putExtra("conference_session_id", sessionId);
        SciLog.logNty(TAG, "ConferenceApi sent receiveConferenceIncoming session id: " + sessionId + " sendBroadcast:" + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
    }

    /**
     * Stores the id before broadcasting, so getConferenceId already returns the new conference to
     * receivers of the outgoing broadcast.
     */
    private static void receiveConferenceOutgoing(long sessionId) {
        SciLog.logNty(TAG, "receiveConferenceOutgoing, sessionId: " + sessionId);
        mConferenceSessionId = sessionId;
        sendConferenceOutgoingBroadcast(sessionId);
    }

    /**
     * Order matters: the tone starts, the locks are released, and the flag is cleared so
     * createConf can run again. The listener is notified next, and the broadcast comes last
     * because it removes the CallSession and clears the participant list.
     */
    private static void receiveConferenceTerminated(long sessionId, long reason) {
        SciLog.logNty(TAG, "receiveConferenceTerminated, sessionId: " + sessionId + "reason: " + reason);
        startTerminateTone(reason);
        releaseKeybuardWakeWifiLocks();
        isConferenceEstablished = false;
        ConferenceSessionListener conferenceSessionListener = mConferenceSessionListener;
        if (conferenceSessionListener != null) {
            conferenceSessionListener.onConferenceTerminated(sessionId, reason);
        }
        sendConferenceTerminatedBroadcast(sessionId, reason);
    }

    /**
     * The listener gets every state change unfiltered, while the broadcast path below reports only
     * changes that resolve a pending invite or kick.
     */
    private static void receiveParticipantUpdate(long sessionId, String participant, long state) {
        SciLog.logNty(TAG, "receiveParticipantUpdate, sessionId: " + sessionId + " participant:" + participant + " state: " + state);
        ConferenceSessionListener conferenceSessionListener = mConferenceSessionListener;
        if (conferenceSessionListener != null) {
            conferenceSessionListener.onParticipantUpdate(sessionId, participant, state);
        }
        sendParticipantOperateResultBroadcast(sessionId, participant, state);
    }

    /**
     * Needs a session already recorded by createConf or sendConferenceEnteredBroadcast; it sets
     * status 4 and broadcasts conference_status 1 with error code 0.
     */
    private static synchronized void sendConferenceConnectedBroadcast(long sessionId) {
        CallSession callSession = _CallApi.getCallSessionById(sessionId);
        if (callSession == null) {
            LogApi.e(TAG, "sendConferenceConnectedBroadcast sessionId: " + sessionId + " is unexpected");
            return;
        }
        callSession.setStatus(4);
        Intent intent = new Intent("com.hihonor.rcs.call.CONF_STATUS_CHANGED");
        intent.putExtra("conference_status", 1);
        intent.putExtra("conference_error_code", 0);
        intent.putExtra("call_session", callSession);
        SciLog.logNty(TAG, "ConferenceApi sent conferenceConnected session id: " + sessionId + " sendBroadcast:" + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
    }

    /**
     * Public entry point that accepts an unknown session id: it creates and records a session with
     * isConf true and status 4. For a known session it sets status 4 and isConf true instead.
     */
    public static synchronized void sendConferenceEnteredBroadcast(long sessionId) {
        CallSession callSession = _CallApi.getCallSessionById(sessionId);
        if (callSession == null) {
            callSession = createNewCallConfSession(0, 1, sessionId, 4, true);
            _CallApi.recordCallSession(callSession);
        } else {
            callSession.setStatus(4);
            callSession.setIsConf(true);
        }
        Intent intent = new Intent("com.hihonor.rcs.call.CONF_STATUS_CHANGED");
        intent.putExtra("conference_status", 0);
        intent.putExtra("conference_error_code", 0);
        intent.putExtra("call_session", callSession);
        SciLog.logNty(TAG, "ConferenceApi sent conferenceEntered session id: " + sessionId + " sendBroadcast:" + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
    }

    /**
     * Sets status 1, which makes a later termination report error code 1 unless the conference
     * reaches status 4 first.
     */
    private static synchronized void sendConferenceOutgoingBroadcast(long sessionId) {
        CallSession callSession = _CallApi.getCallSessionById(sessionId);
        if (callSession == null) {
            LogApi.e(TAG, "sendConferenceOutgoingBroadcast sessionId: " + sessionId + " is unexpected");
            return;
        }
        callSession.setStatus(1);
        Intent intent = new Intent("com.hihonor.rcs.call.CONF_STATUS_CHANGED");
        intent.putExtra("conference_status", 3);
        intent.putExtra("conference_error_code", 0);
        intent.putExtra("call_session", callSession);
        SciLog.logNty(TAG, "ConferenceApi sent conferenceOutgoing session id: " + sessionId + " sendBroadcast:" + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
    }

    /**
     * Derives the error code from the session status. A session still at status 1, as set by
     * createConf or the outgoing event, gives 1. A session that reached status 4 gives 0. The
     * broadcast goes out before the session is removed and the participant list is cleared.
     */
    private static synchronized void sendConferenceTerminatedBroadcast(long sessionId, long scTerminatedCode) {
        CallSession callSession = _CallApi.getCallSessionById(sessionId);
        if (callSession == null) {
            LogApi.e(TAG, "sendConferenceTerminatedBroadcast sessionId: " + sessionId + " is unexpected");
            return;
        }
        int errCode = 0;
        if (callSession.getStatus() == 1) {
            errCode = 1;
        }
        callSession.setStatus(0);
        Intent intent = new Intent("com.hihonor.rcs.call.CONF_STATUS_CHANGED");
        intent.putExtra("conference_status", 2);
        intent.putExtra("conference_error_code", errCode);
        intent.putExtra("call_session", callSession);
        SciLog.logNty(TAG, "ConferenceApi sent conferenceTerminated session id: " + sessionId + " errorCode: " + errCode + " sendBroadcast:" + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
        _CallApi.removeCallSession(sessionId);
        clearPartpsList();
    }

    /**
     * Resolves pending operations. State 0 or 5 on an inviting participant is an invite failure
     * (code 1), and on a kicking participant a kick success (code 0); otherwise the entry is
     * quietly dropped. State 4 on a kicking participant is a kick failure (code 2), and on an
     * inviting one an invite success (code 0); otherwise it is quietly marked invited. Other
     * states are only logged.
     */
    private static void sendParticipantOperateResultBroadcast(long sessionId, String participant, long participantState) {
        int state = (int) participantState;
        if (_CallApi.getCallSessionById(sessionId) == null) {
            LogApi.e(TAG, "sendParticipantOperateResultBroadcast sessionId: " + sessionId + " is unexpected");
        } else if (!inPartpsList(participant)) {
            LogApi.e(TAG, "ConferenceApi sent participantOperateResult unknown participant: " + participant);
        } else {
            String originalUri = getPartpOriginalUri(participant);
            if (originalUri == null) {
                LogApi.e(TAG, "ConferenceApi sent receiveParticipantUpdate get uri failed");
            } else if (state == 0 || state == 5) {
                int errCode = 0;
                if (isPartpOnInviting(originalUri)) {
                    errCode = 1;
                } else if (!isPartpOnKicking(originalUri)) {
                    LogApi.d(TAG, "ConferenceApi sent receiveParticipantUpdate already out conf ");
                    removePartpInList(originalUri);
                    return;
                }
                removePartpInList(originalUri);
                // The broadcast participant carries the raw reported state, while the local list
                // keeps its own status values or drops the entry.
                ConfParticipant confParticipant = new ConfParticipant(originalUri, state);
                Intent intent = new Intent("com.hihonor.rcs.call.CONF_PTPT_OPERATTE_RESULLT");
                intent.putExtra("conference_participant", confParticipant);
                intent.putExtra("conference_participant_error_code", errCode);
                SciLog.logNty(TAG, "ConferenceApi sent receiveParticipantUpdate participant: " + originalUri + ", state: " + participantState + ", errorCode: " + errCode + ", result: " + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
            } else if (state == 4) {
                int errCode = 0;
                if (isPartpOnKicking(originalUri)) {
                    errCode = 2;
                } else if (!isPartpOnInviting(originalUri)) {
                    LogApi.d(TAG, "ConferenceApi sent receiveParticipantUpdate already in conf ");
                    setPartpStatusInvited(originalUri);
                    return;
                }
                setPartpStatusInvited(originalUri);
                ConfParticipant confParticipant = new ConfParticipant(originalUri, state);
                Intent intent = new Intent("com.hihonor.rcs.call.CONF_PTPT_OPERATTE_RESULLT");
                intent.putExtra("conference_participant", confParticipant);
                intent.putExtra("conference_participant_error_code", errCode);
                SciLog.logNty(TAG, "ConferenceApi sent receiveParticipantUpdate participant: " + originalUri + ", state: " + participantState + ", errorCode: " + errCode + ", result: " + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
            } else {
                LogApi.d(TAG, "ConferenceApi receive unsupported ParticipantUpdate state: " + participantState);
            }
        }
    }

    /**
     * Reads the native participant list and maps each URI to its stored form, skipping URIs not in
     * the local list. Each known participant also goes through
     * sendParticipantOperateResultBroadcast, and the list-changed broadcast then carries every
     * known entry. For example, three native entries with one unknown URI give a broadcast list of
     * two.
     */
    private static void sendConferenceUpdateBroadcast(long sessionId, long ptptListId) {
        if (_CallApi.getCallSessionById(sessionId) == null) {
            LogApi.e(TAG, "sendConferenceUpdateBroadcast sessionId: " + sessionId + " is unexpected");
            return;
        }
        long ptptCnt = SciCall.confPtptLstGetSizeNative(ptptListId);
        if (ptptCnt <= 0) {
            LogApi.e(TAG, "sendConferenceUpdateBroadcast No partp for conferece sessionId: " + sessionId);
            return;
        }
        ArrayList<ConfParticipant> partList = new ArrayList<>();
        // One-element out-parameter arrays reused for every index; only the URI and state slots
        // are requested.
        String[] uriArr = new String[1];
        long[] stateArr = new long[1];
        for (int i = 0; i < ptptCnt; i++) {
            SciCall.confPtptLstGetPtptNative(ptptListId, i, null, uriArr, stateArr, null, null);
            String puri = getPartpOriginalUri(uriArr[0]);
            if (puri != null) {
                ConfParticipant partp = new ConfParticipant(puri, (int) stateArr[0]);
                // A disconnected participant who is still inviting is not reported, so the entry
                // stays inviting and no invite failure is broadcast from this list update.
                if (!(5 == partp.getStatus() && isPartpOnInviting(puri))) {
                    sendParticipantOperateResultBroadcast(sessionId, partp.getPeerInfo().getNumber(), (long) partp.getStatus());
                }
                partList.add(partp);
            }
        }
        // Reached only after the loop; the early returns above leave before this delete.
        SciCall.confPtptLstDeleteNative(ptptListId);
        if (partList.size() == 0) {
            LogApi.e(TAG, "sendConferenceUpdateBroadcast No partp in existed participant list");
            return;
        }
        Intent intent = new Intent("com.hihonor.rcs.call.CONF_PTPT_LIST_CHANGED");
        intent.putExtra("conference_participant_list", partList);
        SciLog.logNty(TAG, "ConferenceApi sendConferenceUpdateBroadcast partpListId: " + ptptListId + ", result: " + LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent));
    }

    /**
     * Returns the last conference id seen by a callback, including after that conference has
     * terminated.
     */
    public static long getConferenceId() {
        return mConferenceSessionId;
    }

    /**
     * True from the talking callback until the terminated callback.
     */
    public static boolean isConferenceEstablished() {
        return isConferenceEstablished;
    }
}
