/*
 * Static facade over the SciCall native layer for audio and video calls, conferences, video
 * sharing and SSOp requests, keeping one CallSession per native call id in callSessionsHash.
 * Outgoing requests build a session, pass checkInitiateCallAbility, start the native call and then
 * record the session under the returned id. Native events arrive through sciCallCb and sciVshrCb,
 * update that session and are re-sent to the app as local broadcasts carrying it. Alongside this
 * the class drives ring, ringback, call-wait and end tones, vibration, speaker and Bluetooth SCO
 * routing, audio focus, and keyguard, wake and Wi-Fi locks. initiateApi must run first, since it
 * stores the Context and AudioManager that the rest uses.
 */
package com.hihonor.rcs.call;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hme.Audio;
import com.hihonor.rcs.call.provider.CallLogsProvider;
import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login._LoginApi;
import com.hihonor.sci.SciAudioManager;
import com.hihonor.sci.SciCall;
import com.hihonor.sci.SciCallCb;
import com.hihonor.sci.SciHmeVideo;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciMedia;
import com.hihonor.sci.SciSys;
import com.hihonor.sci.SciUplog;
import com.hihonor.sci.SciVshrCb;
import com.hihonor.sci.SciXBuffer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class _CallApi {

    /**
     * Event names passed to SciUplog.logStatic for audio calls: ANSWER is logged when a call
     * placed from this side is answered, RING when an outgoing call first alerts, and SENDCOUNT
     * each time an audio call is initiated, before any check.
     */
    public static final String AUDIOCALL_ANSWER = "AudioCall_Answer";

    public static final String AUDIOCALL_RING = "AudioCall_Ring";

    public static final String AUDIOCALL_SENDCOUNT = "AudioCall_SendCount";

    public static final int ALL_EXPARA_BASE2 = 2;

    public static final int ALL_NAT_NULL = 0;

    /**
     * First argument of every SciUplog.logStatic call made for an audio call; CAAS_VIDEOCALL plays
     * the same role for video calls.
     */
    public static final String CAAS_AUDIOCALL = "Ca_ACa";

    public static final String CAAS_VIDEOCALL = "Ca_VCa";

    public static final int CALL_EXPARA_BASE1 = 1;

    public static final int CALL_NAT_N2N = 3;

    public static final int CALL_NAT_P2N = 2;

    public static final int CALL_NAT_P2P = 1;

    /**
     * Stripped from the front of a peer number before the number is written to the call log in
     * updateCallSessionOnTerm.
     */
    private static final String CALL_NUMBER_PREFIX = "sip:";

    public static final String CALL_INITIATE_TIMEOUT = "com.hihonor.rcs.call.CALL_INITIATE_TIMEOUT";

    public static final int VIDEO_DISPLAY_CLIPPING = 1;

    public static final int LONG_TIME_NORTP = 3;

    /**
     * QoS level
     */
    public static final int QOS_QUALITY_BAD = 2;

    /**
     * QoS level
     */
    public static final int QOS_QUALITY_GOOD = 0;

    /**
     * QoS level
     */
    public static final int QOS_QUALITY_NORMAL = 1;

    /**
     * Third argument of SciUplog.logStatic, passed with false; the AUTOTEST name is paired with it
     * at every logging point and passed with true, so each statistics point is logged twice.
     */
    public static final String SA_SUCCESSRATE = "SA_SuccessRate";

    public static final String SA_SUCCESSRATE_AUTOTEST = "SA_SuccessRate_AutoTest";

    /**
     * termed reason
     */
    public static final int SESSION_TERMINATED_NORMAL = 0;

    /**
     * termed reason
     */
    public static final int SESSION_TERMINATED_NOT_AVAILABLE = 1;

    /**
     * termed reason
     */
    public static final int SESSION_TERMINATED_BUSY = 2;

    /**
     * Log tag shared by every log line here, and also the prefix of the keyguard, wake and Wi-Fi
     * lock names.
     */
    private static String TAG = "CallApi";

    public static final int VIDEO_PREFER_SIZE_352_288 = 1;

    public static final int VIDEO_PREFER_SIZE_4_3 = 2;

    /**
     * Video counterparts of the audio statistics names, logged from the same places when the
     * session type is 1.
     */
    public static final String VIDEOCALL_ANSWER = "VideoCall_Answer";

    public static final String VIDEOCALL_RING = "VideoCall_Ring";

    public static final String VIDEOCALL_SENDCOUNT = "VideoCall_SendCount";

    /**
     * Broadcast action and command value used by pausePlayingMusic to ask a music player to pause
     * before an incoming call starts ringing.
     */
    private static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";

    /**
     * Value of AudioManager.MODE_IN_COMMUNICATION, applied by setAudioModeInComunication only on
     * its listed device models.
     */
    private static final int AUDIO_MODE_IN_COMMUNICATION = 3;

    private static final int CALL_WAIT_TONE_TIME = 500;

    private static final String COMMADE_TOGGLEPAUSE = "pause";

    /**
     * Shell command whose first output line is the highest CPU index; getKernelAmount adds one to
     * get the core count.
     */
    private static final String COMMAND_GET_KERNEL_AMOUNT = "cat /sys/devices/system/cpu/kernel_max";

    private static final String COMMAND_GET_KERNEL_FREQUENCY = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Field ids inside the extended-parameter XBuffer: audio IP 0, audio port 1, video IP 2, video
     * port 3, URI format 4. The accept and initiate methods write these same numbers as literals,
     * so a change here must be mirrored there.
     */
    private static final int EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_IP = 0;

    private static final int EN_CAAS_CALL_EXT_PARA_AUDIO_LOCAL_PORT = 1;
    private static final int EN_CAAS_CALL_EXT_PARA_AUDIO_URI_FORMAT = 4;
    private static final int EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_IP = 2;
    private static final int EN_CAAS_CALL_EXT_PARA_VIDEO_LOCAL_PORT = 3;
    /**
     * Intent extra read by initiateAudioCallWithExtParas and written to buffer field 4; a missing
     * Intent or extra sends 0.
     */
    public static final String EN_CALL_AUDIO_EXTPARAS_URI_FORMAT = "com.hihonor.rcs.call.uri_format";
    private static final String EXTRA_KEY_COMMAND = "command";
    public static final String EXTRA_KEY_CONTACT = "contact";
    public static final String EXTRA_KEY_DISPLAY_NAME = "Displayname";
    public static final String EXTRA_KEY_PEER_OFFER_VIDEO = "isPeerOfferVideo";
    public static final String EXTRA_KEY_SESSION_ID = "sessionId";
    public static final int FAILED = 1;
    /**
     * These three match the negative results of checkInitiateCallAbility: -3 for a null session,
     * -2 while a CS call is active, -1 when the server login status is not 1.
     */
    public static final int INITIATE_CALL_FAILED = -3;
    public static final int INITIATE_CALL_FAILED_CS_EXIST = -2;
    public static final int INITIATE_CALL_FAILED_NOT_CONN_SERVER = -1;
    /**
     * Id given to every outgoing session before the native call returns its real id;
     * removeCallSession ignores it, so an unstarted session can never remove a recorded one.
     */
    public static final int INVALID_ID = 255;
    private static final int LOCAL_RING_BACK_TONE_OFF = 0;
    public static final String PARAM_CALL_SESSION = "call_session";
    public static final int SUCCESSFUL = 0;
    /**
     * Local DTMF key tones last 150 ms; the ToneGenerator is created at volume 100, the top of its
     * 0 to 100 range.
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_RELATIVE_VOLUME = 100;
    public static final int VIDEO_DISPLAY_BORDER = 0;
    public static final int VIDEO_DISPLAY_NONE = 2;

    /**
     * Values for ssOpType in getSSOpNumberByType and initiateSsopCall; each feature has an even
     * activate value followed by the odd deactivate value.
     */
    public static final int SSOP_CALL_ACTIVE_CW = 0;
    public static final int SSOP_CALL_DEACTIVE_CW = 1;
    public static final int SSOP_CALL_ACTIVE_CFU = 2;
    public static final int SSOP_CALL_DEACTIVE_CFU = 3;
    public static final int SSOP_CALL_ACTIVE_CFB = 4;
    public static final int SSOP_CALL_DEACTIVE_CFB = 5;
    public static final int SSOP_CALL_ACTIVE_CFNRY = 6;
    public static final int SSOP_CALL_DEACTIVE_CFNRY = 7;
    public static final int SSOP_CALL_ACTIVE_CFNRC = 8;
    public static final int SSOP_CALL_DEACTIVE_CFNRC = 9;
    public static final int SSOP_CALL_ACTIVE_CFNL = 10;
    public static final int SSOP_CALL_DEACTIVE_CFNL = 11;
    public static final int SSOP_CALL_ACTIVE_CFNLVM = 12;
    public static final int SSOP_CALL_DEACTIVE_CFNLVM = 13;
    public static final int SSOP_CALL_ACTIVE_CLIP = 14;
    public static final int SSOP_CALL_DEACTIVE_CLIP = 15;
    public static final int SSOP_CALL_ACTIVE_CLIR = 16;
    public static final int SSOP_CALL_DEACTIVE_CLIR = 17;
    public static final int SSOP_CALL_ACTIVE_CNIR = 18;
    public static final int SSOP_CALL_DEACTIVE_CNIR = 19;
    public static final int SSOP_CALL_ACTIVE_COLP = 20;
    public static final int SSOP_CALL_DEACTIVE_COLP = 21;
    public static final int SSOP_CALL_ACTIVE_COLR = 22;
    public static final int SSOP_CALL_DEACTIVE_COLR = 23;

    /**
     * Set by initiateApi and used without null checks on most audio paths, so no call method may
     * run before initiateApi.
     */
    private static AudioManager audioManager;
    /**
     * Session registry keyed by native call id; null until recordCallSession stores the first
     * session. Entries leave on call termination, video-share termination or removeCallSession.
     */
    private static HashMap<Long, CallSession> callSessionsHash;

    /**
     * Created and registered in initiateApi, unregistered and cleared in closeApi; its static idle
     * state is what checkInitiateCallAbility consults.
     */
    private static CSCallStateReceiver csCallStateReceiver;

    /**
     * Set when a conference is entered and cleared by every termination that passes the conference
     * guard; while it is set, each new incoming invitation is ended at once.
     */
    private static boolean isEnteredConference;

    /**
     * Also serves as the marker that all three locks are held; see acquireKeyguardWakeWifiLocks.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    private static Context mContext;

    /**
     * One player per tone kind. Each is null while its tone is silent, and only its start and stop
     * pair create and release it.
     */
    private static MediaPlayer mediaPlayerCallWait;

    private static MediaPlayer mediaPlayerRing;

    private static MediaPlayer mediaPlayerRingback;

    private static MediaPlayer mediaPlayerTerminate;

    /**
     * Fetched and cached by startVibrate; stopVibrate does nothing until that first fetch.
     */
    private static Vibrator vibrator;

    private static PowerManager.WakeLock wakeLock;

    private static WifiManager.WifiLock wifiLock;
    /**
     * Created when the class is initialized, so it posts to the Looper of the thread that first
     * loads _CallApi; delayed tone stops, the mic unmute after DTMF and the local ringback all run
     * there.
     */
    private static Handler handler = new Handler();
    /**
     * How long the call-wait tone plays before a posted task stops it, in milliseconds; the end
     * tone gets 2500 ms.
     */
    private static int CALL_WAIT_TONE_PLAY_TIME = 2000;
    private static int CALL_TERM_TONE_PLAY_TIME = 2500;
    /**
     * When false, updateCallSessionOnTerm writes no call-log record for ended calls.
     */
    private static boolean isCallLogInsertSysDb = true;
    /**
     * Gates notifyCallIncoming for new invitations; the call-wait tone for a second call is not
     * affected.
     */
    private static boolean isPlayIncomingRing = true;
    /**
     * Switch checked by the ring, ringback, vibrate and end-tone starters; the call-wait tone and
     * DTMF key tones do not consult it.
     */
    private static boolean isPlayTone = true;

    /**
     * When false, acquireKeyguardWakeWifiLocks and releaseKeyguardWakeWifiLocks both return at
     * once.
     */
    private static boolean isSupWakeLock = true;
    /**
     * Chooses which insertCallLogRecord overload updateCallSessionOnTerm calls.
     */
    private static boolean isUseSysCallLog = true;
    /**
     * Posted by scheduleLocalRingBackTone after the native delay and cancelled by
     * receiveCallSessionAlerted when the alert arrives first.
     */
    private static Runnable playLocalRingBack = new Runnable() {
        @Override
        public void run() {
            // Stopping first means a repeated run never leaves two ringback players running.
            _CallApi.stopRingbackTone();
            // Ringback starts only while a call is still being established and only on devices
            // outside the isAdaptedPhone list.
            if (SciCall.existEstablishingCall() && !_CallApi.isAdaptedPhone()) {
                _CallApi.startRingbackTone();
            }
        }
    };
    /**
     * Receives native call events and hands each straight to a private receive method on the same
     * thread; every handler returns 0. Result and termination codes are normalized by the mapSc
     * helpers before the session logic sees them.
     */
    private static final SciCallCb.Callback sciCallCb = new SciCallCb.Callback() {
        @Override
        public int sciCallCbAlerting(long dwCallId, long dwCookie, boolean bAnswer, boolean bWithSDP) {
            _CallApi.receiveCallSessionAlerted(dwCallId, bAnswer);
            return 0;
        }

        @Override
        public int sciCallCbAssistantErrStatusChange(long dwCallId, long iStatus) {
            _CallApi.receiveAssistantErrStatusChange(dwCallId, iStatus);
            return 0;
        }

        @Override
        public int sciCallCbAssistantStatusChange(long dwCallId, long iStatus) {
            _CallApi.receiveAssistantStatusChange(dwCallId, iStatus);
            return 0;
        }

        @Override
        public int sciCallCbAssistantVideoAddReq(long dwCallId, long dwCookie) {
            _CallApi.receiveAssistantVideoAddReq(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbAssistantVideoRmvReq(long dwCallId, long dwCookie) {
            _CallApi.receiveAssistantVideoRmvReq(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbAudioDelay(int iDelay) {
            _CallApi.receiveAudioDelay(iDelay);
            return 0;
        }

        @Override
        public int sciCallCbCameraStarted(long dwCallId, long dwCookie) {
            _CallApi.receiveCallCameraStarted(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbCameraSwitched(long dwCallId, long dwCookie) {
            _CallApi.receiveCallCameraSwitched(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbConfEnter(long dwCallId, long dwCookie) {
            _CallApi.receiveConferenceEntered(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbDiagnosesReport(long dwCallId, int iDiagnosesResult, int iDiagnosesSrc) {
            _CallApi.receiveCallDiagnosesReport(dwCallId, iDiagnosesResult, iDiagnosesSrc);
            return 0;
        }

        @Override
        public int sciCallCbDtmfEventReport(long dwCallId, int iDtmfType) {
            _CallApi.receiveCallDtmfEventReport(dwCallId, iDtmfType);
            return 0;
        }

        @Override
        public int sciCallCbEncodeResolutionChange(long dwCallId, int iVideoType, int iWidth, int iHeight) {
            _CallApi.receiveEncodeResolutionChange(dwCallId, iVideoType, iWidth, iHeight);
            return 0;
        }

        @Override
        public int sciCallCbFirstFrameArrived(long dwCallId, long dwCookie) {
            _CallApi.receiveFirstFrameArrived(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbForwarded(long dwCallId, long dwCookie) {
            _CallApi.receiveForwarded(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbHeld(long sessionId, long dwCookie) {
            _CallApi.receiveCallSessionHeld(sessionId);
            return 0;
        }

        @Override
        public int sciCallCbHoldResult(long dwCallId, long dwCookie, long dwStatCode) {
            // The hold result feeds two paths: the code mapped to 0 or 1 drives the status-changed
            // broadcast, while the raw code goes to the hold-result broadcast, which maps it again
            // with mapScTerminatedCodeToSaNew.
            _CallApi.receiveCallSessionHoldResult(dwCallId, mapScResultCodeToSa(dwStatCode));
            _CallApi.receiveCallHoldOperateResult(dwCallId, dwStatCode);
            return 0;
        }

        @Override
        public int sciCallCbIncoming(long dwCallId, boolean bUnused, boolean isVideo, boolean bAnswer, boolean bWithSdp, String displayName, String uri, String historyinfo) {
            // Clears the native cookie for the new incoming call id before a session is built for
            // it.
            SciCall.setCookieNative(dwCallId, 0);
            _CallApi.receiveCallSessionInvitation(dwCallId, isVideo, bAnswer, bWithSdp, displayName, uri, historyinfo);
            return 0;
        }

        @Override
        public int sciCallCbMediaErr(int iErrcode, int iMediaType) {
            _CallApi.receiveCallMediaErr(iErrcode, iMediaType);
            return 0;
        }

        @Override
        public int sciCallCbNetQty(long dwCallId, long dwCookie, long dwQty) {
            _CallApi.receiveNetworkQualityNotification(dwCallId, mapScNetworkQualityToSa(dwQty));
            return 0;
        }

        @Override
        public int sciCallCbNetStatusChange(long dwCallId, int iNetStatus) {
            _CallApi.receiveNetStatusChange(dwCallId, iNetStatus);
            return 0;
        }

        @Override
        public int sciCallCbOutgoing(long dwCallId, long dwCookie) {
            _CallApi.receiveCallSessionOutgoing(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbResolutionChange(long dwCallId, int iVideoType, int iWidth, int iHeight) {
            _CallApi.receiveResolutionChange(dwCallId, iVideoType, iWidth, iHeight);
            return 0;
        }

        @Override
        public int sciCallCbSipInfo(long dwCallId, int iBodyType, int iMinorType, String cBody) {
            _CallApi.callSipInfo(dwCallId, iBodyType, iMinorType, cBody);
            return 0;
        }

        @Override
        public int sciCallCbTalking(long sessionId, long dwCookie, boolean bAccept, boolean bWithVideo) {
            // Only the video flag is forwarded; bAccept is not consulted.
            _CallApi.receiveCallSessionAccepted(sessionId, bWithVideo);
            return 0;
        }

        @Override
        public int sciCallCbTermed(long sessionId, long dwCookie, long dwStatCode, long dwSipErrcode, long dwSipReason, long dwSipRet, String cSipErrStr) {
            // Maps the native end code to 0, 1 or 2, the SESSION_TERMINATED_* values, which later
            // choose the term, call_failed or busy end tone.
            _CallApi.receiveCallSessionTerminated(sessionId, _CallApi.mapScTerminatedCodeToSa(dwStatCode), dwSipErrcode, dwSipReason, dwSipRet, cSipErrStr);
            return 0;
        }

        @Override
        public int sciCallCbTransferResult(long dwCallId, long dwCookie, long dwStatCode) {
            _CallApi.callTransferResult(dwCallId, _CallApi.mapScResultCodeToSa(dwStatCode));
            return 0;
        }

        @Override
        public int sciCallCbTransferTermed(long dwCallId, long dwCookie, long dwSipRet) {
            _CallApi.callTransferTermed(dwCallId, dwSipRet);
            return 0;
        }

        @Override
        public int sciCallCbUnHeld(long sessionId, long dwCookie) {
            _CallApi.receiveCallSessionUnheld(sessionId);
            return 0;
        }

        @Override
        public int sciCallCbUnHoldResult(long dwCallId, long dwCookie, long dwStatCode) {
            _CallApi.receiveCallSessionUnholdResult(dwCallId, _CallApi.mapScResultCodeToSa(dwStatCode));
            _CallApi.receiveCallUnholdOperateResult(dwCallId, dwStatCode);
            return 0;
        }

        @Override
        public int sciCallCbVideoAddReq(long sessionId, long dwCookie) {
            _CallApi.receiveAddingVideoInvitation(sessionId);
            return 0;
        }

        @Override
        public int sciCallCbVideoAdded(long sessionId, long dwCookie) {
            _CallApi.receiveAddingVideoAccepted(sessionId);
            return 0;
        }

        @Override
        public int sciCallCbVideoArrived(long dwCallId, long dwCookie) {
            _CallApi.receiveVideoArrived(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbVideoCanceled(long sessionId, long dwCookie) {
            _CallApi.receiveAddingVideoCanceled(sessionId);
            return 0;
        }

        @Override
        public int sciCallCbVideoRejected(long sessionId, long dwCookie) {
            _CallApi.receiveAddingVideoRejected(sessionId);
            return 0;
        }

        @Override
        public int sciCallCbVideoRemoved(long dwCallId, long dwCookie) {
            _CallApi.receiveVideoRemoved(dwCallId);
            return 0;
        }

        @Override
        public int sciCallCbVideoStarted(long dwCallId, long dwCookie) {
            _CallApi.receiveCallVideoStarted(dwCallId);
            return 0;
        }
    };

    /**
     * Video-sharing events. Share sessions have type 2, and their statuses are changed directly in
     * the receive methods rather than through the updateCallSessionOn helpers.
     */
    private static final SciVshrCb.Callback sciVshrCb = new SciVshrCb.Callback() {
        @Override
        public int sciVshrCbAlerting(long sessionId, long dwCookie, boolean bAnswer, boolean bWithSDP) {
            _CallApi.receiveVideoSharingAlerted(sessionId, bAnswer);
            return 0;
        }

        @Override
        public int sciVshrCbIncoming(long dwCallId, String displayName, String uri, String number, int iRequest) {
            SciCall.setCookieNative(dwCallId, 0);
            // iRequest 1 produces a VIDEO_SHARE_REQUEST_INVITATION session and broadcast; any
            // other value is treated as an ordinary share invitation.
            if (iRequest == 1) {
                _CallApi.receiveVideoSharingReqInvitation(dwCallId, displayName, number);
                return 0;
            }
            _CallApi.receiveVideoSharingInvitation(dwCallId, displayName, number);
            return 0;
        }

        @Override
        public int sciVshrCbTalking(long dwCallId, long dwCookie) {
            _CallApi.receiveVideoSharingAccepted(dwCallId);
            return 0;
        }

        @Override
        public int sciVshrCbTermed(long dwCallId, long dwCookie, long dwStatCode, long ret, long sipRsptVal) {
            _CallApi.receiveVideoSharingTerminated(dwCallId, _CallApi.mapScTerminatedCodeToSa(dwStatCode));
            return 0;
        }
    };

    /**
     * Listens on the local broadcast manager for missed-call messages; registered in initiateApi
     * and removed in closeApi. Each message becomes a call-log record and a MISS_CALL broadcast.
     */
    private static final BroadcastReceiver missCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String caller = intent.getStringExtra("caller");
                // A missing time extra reads as 0 and is replaced below by the current clock in
                // milliseconds; the value then goes unchanged to both the call log and the
                // broadcast.
                long timeSec = intent.getLongExtra("timesec", 0L);
                if (caller == null) {
                    LogApi.d(_CallApi.TAG, "CallApi MissCallReceiver caller is null.");
                    return;
                }
                // Messages with no caller return earlier, so a record is never written without a
                // number.
                if (0L == timeSec) {
                    timeSec = System.currentTimeMillis();
                }
                CallLogs.getInstance().insertCallLogRecord(caller, caller, 3, 0, timeSec);
                _CallApi.sendMissCallBroadcast(caller, timeSec);
                LogApi.d(_CallApi.TAG, "CallApi MissCallReceiver caller(" + caller + ") call at " + new Date(timeSec));
                return;
            }
            LogApi.e(_CallApi.TAG, "MissCallReceiver intent is null.");
        }
    };

    /**
     * Packs the regular and mini window rectangles into VIDEO_WIN structs and agrees to the peer's
     * add-video request. The stored session's type changes only later, in
     * receiveAddingVideoAccepted.
     */
    private static void acceptAddingVideo(long sessionId, long dwX, long dwY, long dwWidth, long dwHeight, long dwMiniX, long dwMiniY, long dwMiniWidth, long dwMiniHeigth) {
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = dwX;
        winRegular.stRect.dwY = dwY;
        winRegular.stRect.dwWidth = dwWidth;
        winRegular.stRect.dwHeight = dwHeight;
        SciCall.VIDEO_WIN winMini = new SciCall.VIDEO_WIN();
        winMini.stRect = new SciCall.RECT();
        winMini.stRect.dwX = dwMiniX;
        winMini.stRect.dwY = dwMiniY;
        winMini.stRect.dwWidth = dwMiniWidth;
        winMini.stRect.dwHeight = dwMiniHeigth;
        SciCall.agreeAddVideoNative(sessionId, winRegular, winMini);
    }

    /**
     * Accepts with both windows set to an all-zero rectangle.
     */
    public static void acceptAddingVideoX(long sessionId) {
        acceptAddingVideo(sessionId, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Silences ring and vibration before answering. The stored session is not touched here; it
     * moves to connected in updateCallSessionOnAccepted.
     */
    public static void acceptAudioCall(long sessionId) {
        stopRingTone();
        stopVibrate();
        SciCall.audioAnswerNative(sessionId, 0);
    }

    /**
     * Same window packing as acceptAddingVideo; ring and vibration stop just before the native
     * answer so the alert does not continue into the answered call.
     */
    private static void acceptVideoCall(long sessionId, long dwX, long dwY, long dwWidth, long dwHeight, long dwMiniX, long dwMiniY, long dwMiniWidth, long dwMiniHeigth) {
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = dwX;
        winRegular.stRect.dwY = dwY;
        winRegular.stRect.dwWidth = dwWidth;
        winRegular.stRect.dwHeight = dwHeight;
        SciCall.VIDEO_WIN winMini = new SciCall.VIDEO_WIN();
        winMini.stRect = new SciCall.RECT();
        winMini.stRect.dwX = dwMiniX;
        winMini.stRect.dwY = dwMiniY;
        winMini.stRect.dwWidth = dwMiniWidth;
        winMini.stRect.dwHeight = dwMiniHeigth;
        stopRingTone();
        stopVibrate();
        SciCall.videoAnswerNative(sessionId, 0, winRegular, winMini);
    }

    /**
     * Answers a video call with local media addresses from the Intent: audio IP and port go to
     * buffer fields 0 and 1, video IP and port to 2 and 3. Missing IP extras are added as null and
     * missing ports as 0. A null Intent returns without answering and without stopping the ring.
     */
    public static void acceptVideoCallWithExtParas(long sessionId, Intent extParas) {
        if (extParas == null) {
            LogApi.d(TAG, "CallApi acceptVideoCallWithExtParas: extParas null");
            return;
        }
        String audioLocalIP = extParas.getStringExtra("com.hihonor.rcs.call.audio_local_ip");
        int audioLocalPort = extParas.getIntExtra("com.hihonor.rcs.call.audio_local_port", 0);
        String videoLocalIP = extParas.getStringExtra("com.hihonor.rcs.call.video_local_ip");
        int videoLocalPort = extParas.getIntExtra("com.hihonor.rcs.call.video_local_port", 0);
        long extParasId = SciXBuffer.XBufCreateNative("mExtParasBufID");
        SciXBuffer.XBufAddStrNative(extParasId, 0, audioLocalIP);
        SciXBuffer.XBufAddUIntNative(extParasId, 1, audioLocalPort);
        SciXBuffer.XBufAddStrNative(extParasId, 2, videoLocalIP);
        SciXBuffer.XBufAddUIntNative(extParasId, 3, videoLocalPort);
        stopRingTone();
        stopVibrate();
        SciCall.videoAnswerWithExtParasNative(sessionId, 0, extParasId);
    }

    public static void acceptVideoCallX(long sessionId) {
        acceptVideoCall(sessionId, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Accepts an incoming video share with a zero-sized window and returns the native result. Ring
     * and vibration are left alone, since share invitations here never start them.
     */
    public static int acceptVideoShare(long sessionId) {
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = 0;
        winRegular.stRect.dwY = 0;
        winRegular.stRect.dwWidth = 0;
        winRegular.stRect.dwHeight = 0;
        return SciCall.videoShareAnswerNative(sessionId, 0, winRegular);
    }

    /**
     * Same as acceptVideoShare but uses the native request-answer call, for invitations that
     * arrived with iRequest 1.
     */
    public static int acceptVideoShareReq(long sessionId) {
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = 0;
        winRegular.stRect.dwY = 0;
        winRegular.stRect.dwWidth = 0;
        winRegular.stRect.dwHeight = 0;
        return SciCall.videoShareAnswerReqNative(sessionId, 0, winRegular);
    }

    /**
     * Disables the keyguard and takes a full wake lock and a full Wi-Fi lock for calls. The three
     * are taken together once and released together by releaseKeyguardWakeWifiLocks; the
     * isSupWakeLock switch turns both sides off.
     */
    private static void acquireKeyguardWakeWifiLocks() {
        if (!isSupWakeLock) {
            LogApi.d(TAG, "acquireKeyguardWakeWifiLocks is not Support WakeLock");
            return;
        }
        LogApi.d(TAG, "CallApi acquierKeybuardWakeWifiLocks: acquierKeybuardWakeWifiLocks is called");
        // Non-null only between an acquire and its release, so a second call or invitation takes
        // no extra locks.
        if (keyguardLock != null) {
            return;
        }
        keyguardLock = ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(TAG + " CallApi");
        keyguardLock.disableKeyguard();
        // full wake lock that also turns the screen on
        wakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG + " CallApi");
        wakeLock.acquire();
        // The full Wi-Fi lock keeps the radio awake for call media while the screen is off.
        wifiLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + " CallApi");
        wifiLock.acquire();
    }

    /**
     * Asks the native layer to add video with the given windows; the session type becomes 1 only
     * when the video-added event reaches receiveAddingVideoAccepted.
     */
    private static void addVideo(long sessionId, long dwX, long dwY, long dwWidth, long dwHeight, long dwMiniX, long dwMiniY, long dwMiniWidth, long dwMiniHeigth) {
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = dwX;
        winRegular.stRect.dwY = dwY;
        winRegular.stRect.dwWidth = dwWidth;
        winRegular.stRect.dwHeight = dwHeight;
        SciCall.VIDEO_WIN winMini = new SciCall.VIDEO_WIN();
        winMini.stRect = new SciCall.RECT();
        winMini.stRect.dwX = dwMiniX;
        winMini.stRect.dwY = dwMiniY;
        winMini.stRect.dwWidth = dwMiniWidth;
        winMini.stRect.dwHeight = dwMiniHeigth;
        SciCall.addVideoNative(sessionId, winRegular, winMini);
    }

    public static void addVideoX(long sessionId) {
        addVideo(sessionId, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Passes both native call ids through and returns the native result code; no recorded session
     * is changed here.
     */
    public static int callAttendedTransfer(long dwCallId_share_be, long dwCallId_share_tr) {
        return SciCall.callATrsfNative(dwCallId_share_be, dwCallId_share_tr, 0);
    }

    /**
     * Dials a conference URI with optional options and body text. On success the local ringback is
     * scheduled, locks and voice audio settings are applied for a first call, and the session is
     * recorded under the native id. On failure the returned session keeps id 255 with its error
     * code and is not recorded.
     */
    public static CallSession callAudioConf(String conftUri, String optionsContent, String bodyContent) {
        LogApi.d(TAG, "CallApi quickJoinAudioConf: Initiate an audio conference session with " + conftUri);
        CallSession session = initCallSession(conftUri, 0, 2, true);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long[] callId = {0L};
        if (SciCall.callAudioConfNative(conftUri, optionsContent, 0, callId, bodyContent) != 0) {
            LogApi.d(TAG, "CallApi quickJoinAudioConf: initiate audio conference failed");
            session.setErrCode(1);
            return session;
        }
        scheduleLocalRingBackTone();
        // Audio setup and locks run only when the native layer counts exactly one call, so
        // starting a second call does not save in-call audio over the state saved for the first.
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Starts an instant audio conference described by MeetingParams packed into an XBuffer:
     * meeting fields at ids 0 to 15, then the attendee count at 58 followed by each attendee's
     * fields 50 to 57. Unlike the other initiators it returns null, not a session, when the buffer
     * cannot be created or an attendee is null.
     */
    public static CallSession callAudioInstantConf(String conftUri, MeetingParams meetingParams) {
        LogApi.d(TAG, "CallApi callAudioInstantConf: Initiate an audio conference session with " + conftUri);
        CallSession session = initCallSession(conftUri, 0, 2, true);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long bodyOptParas = SciXBuffer.XBufCreateNative("meetingParams");
        if (0L == bodyOptParas) {
            LogApi.e("MeetingApi", "callAudioInstantConf SciXBuffer.XBufCreateNative failed!");
            return null;
        }
        SciXBuffer.XBufAddStrNative(bodyOptParas, 0, meetingParams.getStartTime());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 1, meetingParams.getTimeZone());
        SciXBuffer.XBufAddLongNative(bodyOptParas, 2, meetingParams.getLength());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 3, meetingParams.getSize());
        SciXBuffer.XBufAddStrNative(bodyOptParas, 4, meetingParams.getSubject());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddStrNative(bodyOptParas, 6, meetingParams.getLanguage());
        // Field 10 is the fixed string MOBILE for audio; the video variant sends getUserType there
        // instead.
        SciXBuffer.XBufAddStrNative(bodyOptParas, 10, "MOBILE");
        SciXBuffer.XBufAddStrNative(bodyOptParas, 15, meetingParams.getScheduleName());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 8, meetingParams.isAutoInvite());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 9, meetingParams.isAllowRecord());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 7, meetingParams.getEncryptMode());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 11, meetingParams.isAutoProlong());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 12, meetingParams.isAutoRecord());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 13, meetingParams.isWaitChairman());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 14, meetingParams.isCycleType());
        List<MeetingAttendee> meetingAttendeeList = meetingParams.getAttendeeList();
        // Attendees are written as repeated field groups after their count, so list order is
        // buffer order; a null list writes no count at all.
        if (meetingAttendeeList != null) {
            int attendeeSize = meetingAttendeeList.size();
            SciXBuffer.XBufAddIntNative(bodyOptParas, 58, attendeeSize);
            for (int i = 0; i < attendeeSize; i++) {
                MeetingAttendee meetingAttendee = meetingAttendeeList.get(i);
                if (meetingAttendee == null) {
                    LogApi.e("MeetingApi", "MeetingApi callAudioInstantConf : the %d attendee is null." + i);
                    // The half-filled buffer is deleted before returning null, since no native
                    // call will take it.
                    SciXBuffer.XBufDeleteNative(bodyOptParas);
                    return null;
                }
                // Null or empty strings become a single space through xbufAddStrByDefalt, so each
                // attendee contributes every string field.
                xbufAddStrByDefalt(bodyOptParas, 50, meetingAttendee.getName());
                xbufAddStrByDefalt(bodyOptParas, 51, meetingAttendee.getNumber());
                xbufAddStrByDefalt(bodyOptParas, 52, meetingAttendee.getLeftNumber());
                xbufAddStrByDefalt(bodyOptParas, 53, meetingAttendee.getRightNumber());
                xbufAddStrByDefalt(bodyOptParas, 54, meetingAttendee.getSmsNumber());
                xbufAddStrByDefalt(bodyOptParas, 55, meetingAttendee.getEmail());
                xbufAddStrByDefalt(bodyOptParas, 57, meetingAttendee.getAccountId());
                SciXBuffer.XBufAddIntNative(bodyOptParas, 56, meetingAttendee.getRole());
            }
        }
        // One-element out array that the native call fills with the new call id.
        long[] callId = {0L};
        if (SciCall.callAudioInstantConfNative(conftUri, 0L, bodyOptParas, callId) != 0) {
            LogApi.d(TAG, "CallApi callAudioInstantConf: initiate audio conference failed");
            session.setErrCode(1);
            return session;
        }
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Forwards a native info body to the app as EVENT_CALL_CONN_INFO_REPORT; the session extra is
     * null for an id missing from callSessionsHash, and the broadcast is still sent.
     */
    private static void callSipInfo(long sessionId, int bodyType, int minorType, String body) {
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        LogApi.d(TAG, "callSipInfo dwCallId:" + sessionId + "iBodyType:" + bodyType + "iMinorType" + minorType);
        Intent intent = new Intent("com.hihonor.rcs.call.EVENT_CALL_CONN_INFO_REPORT");
        intent.putExtra("call_session", session);
        intent.putExtra("call_info_body", body);
        intent.putExtra("call_info_body_type", bodyType);
        intent.putExtra("call_info_body_minor_type", minorType);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogApi.d(TAG, "CallApi callSipInfo result:" + broadcastSentResult);
    }

    /**
     * Broadcasts the transfer result already mapped to 0 or 1; the session extra may be null for
     * an unknown id.
     */
    private static void callTransferResult(long dwCallId, long dwStatCode) {
        CallSession session = callSessionsHash.get(Long.valueOf(dwCallId));
        LogApi.d(TAG, "callTransferResult dwCallId:" + dwCallId + " dwStatCode" + dwStatCode);
        Intent intent = new Intent("com.hihonor.rcs.call.EVENT_CALL_TRANSFER_RESULT");
        intent.putExtra("call_session", session);
        intent.putExtra("transfer_result", dwStatCode);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogApi.d(TAG, "CallApi callTransferResult result:" + broadcastSentResult);
    }

    /**
     * Sends the raw native return value, unmapped, under the same transfer_result key that
     * callTransferResult uses for its mapped code.
     */
    private static void callTransferTermed(long dwCallId, long dwSipRet) {
        CallSession session = callSessionsHash.get(Long.valueOf(dwCallId));
        LogApi.d(TAG, "callTransferTermed dwCallId:" + dwCallId + "dwSipRet:" + dwSipRet);
        Intent intent = new Intent("com.hihonor.rcs.call.EVENT_CALL_TRANSFER_TERMED");
        intent.putExtra("call_session", session);
        intent.putExtra("transfer_result", dwSipRet);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogApi.d(TAG, "CallApi callTransferTermed result:" + broadcastSentResult);
    }

    public static int callUnattendedTransfer(long dwCallId_share_be, String cNum_share_tr) {
        return SciCall.callUTrsfNative(dwCallId_share_be, cNum_share_tr, 0);
    }

    /**
     * Video conference counterpart of callAudioConf; speaker routing and locks are applied on
     * every successful start, without the single-call check used for audio.
     */
    public static CallSession callVideoConf(String conftUri, String optionsContent, String bodyContent) {
        LogApi.d(TAG, "CallApi quickJoinVideoConf: Initiate an video conference session with " + conftUri);
        CallSession session = initCallSession(conftUri, 1, 5, true);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long[] callId = {0L};
        if (SciCall.callVideoConfNative(conftUri, optionsContent, 0, callId, bodyContent) != 0) {
            LogApi.d(TAG, "CallApi quickJoinVideoConf: initiate video conference failed");
            session.setErrCode(1);
            return session;
        }
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Video counterpart of callAudioInstantConf with a smaller field set: field 10 comes from
     * getUserType, the booleans at 11 to 14 are not sent, and attendees carry no fields 52 and 53.
     */
    public static CallSession callVideoInstantConf(String conftUri, MeetingParams meetingParams) {
        LogApi.d(TAG, "CallApi quickJoinVideoConf: Initiate an video conference session with " + conftUri);
        CallSession session = initCallSession(conftUri, 1, 5, true);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long bodyOptParas = SciXBuffer.XBufCreateNative("meetingParams");
        if (0L == bodyOptParas) {
            LogApi.e("MeetingApi", "callAudioInstantConf SciXBuffer.XBufCreateNative failed!");
            return null;
        }
        SciXBuffer.XBufAddStrNative(bodyOptParas, 0, meetingParams.getStartTime());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 1, meetingParams.getTimeZone());
        SciXBuffer.XBufAddLongNative(bodyOptParas, 2, meetingParams.getLength());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 3, meetingParams.getSize());
        SciXBuffer.XBufAddStrNative(bodyOptParas, 4, meetingParams.getSubject());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddStrNative(bodyOptParas, 6, meetingParams.getLanguage());
        SciXBuffer.XBufAddStrNative(bodyOptParas, 10, meetingParams.getUserType());
        SciXBuffer.XBufAddStrNative(bodyOptParas, 15, meetingParams.getScheduleName());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 8, meetingParams.isAutoInvite());
        SciXBuffer.XBufAddBoolNative(bodyOptParas, 9, meetingParams.isAllowRecord());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddIntNative(bodyOptParas, 7, meetingParams.getEncryptMode());
        List<MeetingAttendee> meetingAttendeeList = meetingParams.getAttendeeList();
        if (meetingAttendeeList != null) {
            int attendeeSize = meetingAttendeeList.size();
            SciXBuffer.XBufAddIntNative(bodyOptParas, 58, attendeeSize);
            for (int i = 0; i < attendeeSize; i++) {
                MeetingAttendee meetingAttendee = meetingAttendeeList.get(i);
                if (meetingAttendee == null) {
                    LogApi.e("MeetingApi", "MeetingApi callVideoInstantConf : the %d attendee is null." + i);
                    SciXBuffer.XBufDeleteNative(bodyOptParas);
                    return null;
                }
                xbufAddStrByDefalt(bodyOptParas, 50, meetingAttendee.getName());
                xbufAddStrByDefalt(bodyOptParas, 51, meetingAttendee.getNumber());
                xbufAddStrByDefalt(bodyOptParas, 54, meetingAttendee.getSmsNumber());
                xbufAddStrByDefalt(bodyOptParas, 55, meetingAttendee.getEmail());
                xbufAddStrByDefalt(bodyOptParas, 57, meetingAttendee.getAccountId());
                SciXBuffer.XBufAddIntNative(bodyOptParas, 56, meetingAttendee.getRole());
            }
        }
        LogApi.d(TAG, "CallApi quickJoinVideoConf: xBufId is " + bodyOptParas);
        long[] callId = {0L};
        if (SciCall.callVideoInstantConfNative(conftUri, 0L, bodyOptParas, callId) != 0) {
            LogApi.d(TAG, "CallApi quickJoinVideoConf: initiate video conference failed");
            session.setErrCode(1);
            return session;
        }
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Check whether the call is able to be initiated.
     *
     * @return 0:normal 其他：异常错误码
     */
    private static int checkInitiateCallAbility(CallSession session) {
        // Checks in order: a null session gives -3; CSCallStateReceiver reporting a non-idle state
        // sets error code 3 and gives -2; server login status 1 gives 0; any other status sets
        // error code 2 and gives -1. The error code is what callers see on the returned session.
        if (session == null) {
            LogApi.d(TAG, "checkInitiateCallAbility session param is null.");
            return -3;
        } else if (!CSCallStateReceiver.isCSCallStateIdle()) {
            LogApi.d(TAG, "CallApi checkInitiateCallAbility: CSCallStateReceiver has a or more cs call isCSCallStateIdle " + CSCallStateReceiver.isCSCallStateIdle());
            session.setErrCode(3);
            return -2;
        } else if (1 == SciSys.getServerLoginStatus()) {
            return 0;
        } else {
            LogApi.d(TAG, "CallApi checkInitiateCallAbility: Service is not connected to IMS");
            session.setErrCode(2);
            return -1;
        }
    }

    /**
     * Reverses initiateApi's registrations and shuts down the Audio component; it dereferences
     * mContext, so initiateApi must have run with a non-null Context.
     */
    public static void closeApi() {
        Audio.onDestroy();
        unregisterCSCallStatusChangeReceiver();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(missCallReceiver);
    }

    public static int closeLocalVideo(long sessionId) {
        return SciCall.videoCloseLocalNative(sessionId);
    }

    /**
     * Saves the system audio settings before changing anything, so restoreSystemAudioConfig has a
     * state to return to. The speaker goes on only for a video call with neither Bluetooth nor a
     * wired headset; focus is then requested on the voice-call stream (0) with AUDIOFOCUS_GAIN
     * (1).
     */
    private static void configInitCallAudioSettings(boolean isVideo) {
        saveCurentAudioConfig();
        if (!isVideo || isBluetoothAvailable() || audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.requestAudioFocus(null, 0, 1);
    }

    public static int createLocalVideoSurface(Surface surface) {
        return SciHmeVideo.createLocalSurfaceNative(surface);
    }

    public static int createRemoteVideoSurface(Surface surface) {
        return SciHmeVideo.createRemoteSurfaceNative(surface);
    }

    /**
     * Opens a raw resource as a prepared, looping MediaPlayer on the given stream type. Every
     * returned player loops, so callers must stop it themselves or through a posted task. Any
     * open, data-source or prepare failure returns null, and the asset descriptor is closed on
     * every path.
     */
    private static MediaPlayer createRingToneFromRaw(Context ctx, int resSoundFile, int rungStream) {
        MediaPlayer ringToneMediaPlayer = null;
        AssetFileDescriptor afd = null;
        // the prepared player is handed to the caller and must not be released here
        boolean isPrepared = false;
        try {
            afd = ctx.getResources().openRawResourceFd(resSoundFile);
            if (afd == null) {
                return null;
            }
            ringToneMediaPlayer = new MediaPlayer();
            ringToneMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ringToneMediaPlayer.setAudioStreamType(rungStream);
            ringToneMediaPlayer.setLooping(true);
            ringToneMediaPlayer.prepare();
            isPrepared = true;
            return ringToneMediaPlayer;
        } catch (IOException ex) {
            if (ringToneMediaPlayer != null) {
                try {
                    ringToneMediaPlayer.stop();
                    ringToneMediaPlayer.release();
                    ringToneMediaPlayer = null;
                } catch (IllegalStateException ex2) {
                    LogApi.e(TAG, "createRingToneFromRaw IOException IllegalStateException " + ex2);
                }
            } else {
                LogApi.e(TAG, "createRingToneFromRaw IOException IllegalStateException " + ex);
            }
            LogApi.e(TAG, "createRingToneFromRaw IOException" + ex);
            return null;
        } catch (IllegalArgumentException ex) {
            LogApi.e(TAG, "createRingToneFromRaw IllegalArgumentException" + ex);
            return null;
        } catch (SecurityException ex) {
            LogApi.e(TAG, "createRingToneFromRaw SecurityException" + ex);
            return null;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ex) {
                    LogApi.e(TAG, "createRingToneFromRaw IOException" + ex);
                }
            }
            // Covers the IllegalArgumentException and SecurityException exits, whose catch blocks
            // leave the player unreleased.
            if (!isPrepared && ringToneMediaPlayer != null) {
                try {
                    ringToneMediaPlayer.stop();
                    ringToneMediaPlayer.release();
                } catch (IllegalStateException ex) {
                    LogApi.e(TAG, "createRingToneFromRaw finally IOException IllegalStateException " + ex);
                }
            }
        }
    }

    public static void deleteLocalVideoSurface(Surface surface) {
        SciHmeVideo.deleteLocalSurfaceNative(surface);
    }

    public static void deleteRemoteVideoSurface(Surface surface) {
        SciHmeVideo.deleteRemoteSurfaceNative(surface);
    }

    /**
     * Counts native calls of type 0 or 1 by walking the native call list by index; three calls of
     * types 0, 2 and 1 give 2, so video shares are left out. receiveCallSessionTerminated uses it
     * to tell a conference leg from the last call.
     */
    public static long getCallSessionAmount() {
        long sessions = SciCall.getCallCount();
        long amount = 0;
        for (long index = 0; index < sessions; index++) {
            long sessionId = SciCall.getCallIdNative(index);
            int callType = SciCall.getCallTypeNative(sessionId);
            if (callType == 0 || callType == 1) {
                amount += 1;
            }
        }
        return amount;
    }

    /**
     * Returns null both when no session was ever recorded and when the id is unknown.
     */
    public static CallSession getCallSessionById(long sessionId) {
        if (callSessionsHash == null) {
            LogApi.d(TAG, "CallApi getCallSessionById callSessionsHash is null");
            return null;
        }
        return callSessionsHash.get(Long.valueOf(sessionId));
    }

    /**
     * Returns the live map, not a copy; changing it changes the state every callback reads.
     */
    public static HashMap<Long, CallSession> getCallSessionHash() {
        return callSessionsHash;
    }

    /**
     * Copies the values into a new list; if the map changes during the walk, the
     * ConcurrentModificationException is swallowed and the sessions collected so far are returned.
     */
    public static List<CallSession> getCallSessionList() {
        if (callSessionsHash == null) {
            LogApi.d(TAG, "CallApi getCallSessionList callSessionsHash is null.");
            return null;
        }
        List<CallSession> sessionList = new ArrayList<>();
        Iterator<Long> it = callSessionsHash.keySet().iterator();
        try {
            while (it.hasNext()) {
                sessionList.add(callSessionsHash.get(it.next()));
            }
        } catch (ConcurrentModificationException e) {
            LogApi.d(TAG, "CallApi getCallSessionList ConcurrentModificationException happened, msg: ******");
        }
        return sessionList;
    }

    public static int getCamera() {
        return SciMedia.getCamPos();
    }

    public static int getCameraCount() {
        return SciMedia.getCameraCount();
    }

    public static int getCameraRotate() {
        return SciMedia.getCameraRotate();
    }

    /**
     * Same native call as getCameraRotateById; both take a camera id.
     */
    public static int getCameraRotateByCameraId(int camId) {
        return SciMedia.getCameraRotateByIDNative(camId);
    }

    public static int getCameraRotateById(int camId) {
        return SciMedia.getCameraRotateByIDNative(camId);
    }

    /**
     * Reads the first line of cpu0's cpuinfo_max_freq through a shell and parses it, keeping
     * 800000 (800 MHz in that file's kHz unit) if the line is empty or anything throws. The value
     * is handed on to setSystemInfoNative.
     */
    private static int getCpuFrequency() {
        int freq = 800000;
        LineNumberReader input = null;
        try {
            // The command is written out here rather than using COMMAND_GET_KERNEL_FREQUENCY,
            // which holds the same text.
            Process process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            input = new LineNumberReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            String maxFreq = input.readLine();
            if (!TextUtils.isEmpty(maxFreq)) {
                freq = Integer.parseInt(maxFreq);
            }
        } catch (RuntimeException e) {
            LogApi.d(TAG, "CallApi getCpuFrequency: failed to getCpuFrequency, use the default value: 800M");
        } catch (Exception e) {
            LogApi.d(TAG, "CallApi getCpuFrequency: failed to getCpuFrequency, use the default value: 800M");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogApi.d(TAG, "CallApi getKernelAmount: failed to close LineNumberReader.");
                }
            }
        }
        return freq;
    }

    /**
     * paraValue is an out array that the native layer fills; the return value is its result code.
     */
    public static int getExtendPara(long sessionId, int extParaType, int[] paraValue) {
        return SciCall.getExtParaNative(sessionId, extParaType, paraValue);
    }

    public static long getFgAudioCallId() {
        return SciCall.getFgAudioCall();
    }

    public static long getFgCallId() {
        return SciCall.getFgCall();
    }

    /**
     * Looks up the session of the native foreground call; null when none is recorded under that
     * id.
     */
    public static CallSession getFgCallSession() {
        if (callSessionsHash == null) {
            LogApi.d(TAG, "CallApi getFgCallSession callSessionsHash is null");
            return null;
        }
        return callSessionsHash.get(Long.valueOf(SciCall.getFgCall()));
    }

    public static long getForegroundCallSessionId() {
        return SciCall.getFgCall();
    }

    public static boolean getIsUseSysCallLog() {
        return isUseSysCallLog;
    }

    /**
     * kernel_max holds the highest CPU index, so the count is that value plus one. An empty line,
     * an unparsable value or a read failure keeps the default of 1.
     */
    private static int getKernelAmount() {
        int kernelAmount = 1;
        LineNumberReader input = null;
        try {
            Process process = Runtime.getRuntime().exec(COMMAND_GET_KERNEL_AMOUNT);
            InputStreamReader ir = new InputStreamReader(process.getInputStream(), "UTF-8");
            input = new LineNumberReader(ir);
            String amountValue = input.readLine();
            if (!TextUtils.isEmpty(amountValue)) {
                // Example: a line of 7 gives 8 cores.
                kernelAmount = 1 + Integer.parseInt(amountValue);
            }
        } catch (NumberFormatException e) {
            LogApi.d(TAG, "getKernelAmount(): NumberFormatException: " + e.getMessage());
        } catch (IOException e) {
            LogApi.d(TAG, "CallApi getKernelAmount: failed to getKernelAmount, use the default value: single kernel");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogApi.d(TAG, "getKernelAmount:input close failed, error message:" + e.getMessage());
                }
            }
        }
        return kernelAmount;
    }

    public static int getMicLevel() {
        return SciMedia.getMicLevel();
    }

    public static String getSSOpNumberByType(int ssOpType) {
        return SciCall.getSSOpNumberNative(ssOpType);
    }

    /**
     * Returns the display size with the longer side first whatever the orientation: a 1080 by 2340
     * display gives [2340, 1080] in portrait and landscape alike.
     */
    private static int[] getScreenSizeInfo() {
        int[] size = new int[2];
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getHeight();
        int height = wm.getDefaultDisplay().getWidth();
        // The swap is what makes the order orientation-independent; without it a landscape display
        // would report its sides the other way round.
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        size[0] = width;
        size[1] = height;
        return size;
    }

    public static int getSpeaker() {
        return SciMedia.getSpkPos();
    }

    public static int getSpkLevel() {
        return SciMedia.getSpkLevel();
    }

    public static int getVideoQuality() {
        return SciCall.callGetVideoQuality();
    }

    /**
     * Silences the incoming ring tone and vibration only; the call itself is left as it is.
     */
    public static void handleVolumeChanged() {
        stopRingTone();
        stopVibrate();
    }

    public static void hideVideoWindow(long sessionId) {
        SciCall.videoWinHideNative(sessionId);
    }

    public static void holdAudio(long sessionId) {
        SciCall.audioHoldNative(sessionId);
    }

    public static int increaseSpeedVideo(long sessionId) {
        return SciCall.videoIncreaseSpeedNative(sessionId);
    }

    /**
     * Alias of initiateApi.
     */
    public static void init(Context ctx) {
        initiateApi(ctx);
    }

    /**
     * Builds an outgoing session skeleton with session id 255; the real native id replaces it only
     * after a successful start.
     */
    private static CallSession initCallSession(String contact, int type, int originType, boolean isConference) {
        // The contact becomes the URI only if it contains a colon: sip:123 is both number and URI,
        // while plain 123 gets a null URI.
        String uri = (contact != null && contact.contains(":")) ? contact : null;
        PeerInfo peer = new PeerInfo("", contact, uri);
        return new CallSession(0, type, originType, peer, 255L, 1, false, isConference, false);
    }

    /**
     * A null Context aborts before any state is set. mContext and audioManager are stored before
     * the native callbacks are registered, because every callback path uses them, and before
     * setScreenKernelCpuFrequencyInfo reads the display. A failing SciCall.initial is only logged;
     * registration continues.
     */
    public static void initiateApi(Context ctx) {
        if (ctx == null) {
            LogApi.e(TAG, "initiateApi: context is null.");
            return;
        }
        // Uses ctx directly, so it can run before mContext is set.
        setProviderAuth(ctx);
        mContext = ctx;
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        CallLogs.createInstance(ctx);
        if (SciCall.initial() != 0) {
            LogApi.e(TAG, "CallApi initiateApi: Call API initiate failed");
        }
        SciCallCb.setCallback(sciCallCb);
        SciVshrCb.setCallback(sciVshrCb);
        setScreenKernelCpuFrequencyInfo();
        registerCSCallStatusChangeReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(missCallReceiver, new IntentFilter("com.hihonor.rcs.messaging.MESSAGE_MISSCALL_RECEIVED"));
        LogApi.d(TAG, "CallApi initiateApi: Call API is initiated");
    }

    /**
     * Starts an audio call. On success the local ringback is scheduled, locks and voice audio
     * apply only for a first call, and the session is recorded under the native id; on failure the
     * unrecorded session carries its error code.
     */
    public static CallSession initiateAudioCall(String contact) {
        // Logged before any check, so refused attempts are counted as sends too.
        SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_SENDCOUNT, SA_SUCCESSRATE, false);
        SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_SENDCOUNT, SA_SUCCESSRATE_AUTOTEST, true);
        CallSession session = initCallSession(contact, 0, 2, false);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long[] callId = {0L};
        if (SciCall.audioNative(contact, 0, callId) != 0) {
            LogApi.d(TAG, "CallApi initiateAudioCall: initiate audio call failed");
            session.setErrCode(1);
            return session;
        }
        LogApi.d(TAG, "initiateAudioCall isAdaptedPhone:" + isAdaptedPhone() + " current device" + Build.MODEL);
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Like initiateAudioCall, but sends the URI format from the Intent in buffer field 4. The
     * buffer is created before the ability check and is deleted on each exit after that, success
     * included.
     */
    public static CallSession initiateAudioCallWithExtParas(String contact, Intent extParas) {
        SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_SENDCOUNT, SA_SUCCESSRATE, false);
        SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_SENDCOUNT, SA_SUCCESSRATE_AUTOTEST, true);
        CallSession session = initCallSession(contact, 0, 2, false);
        long extParasId = SciXBuffer.XBufCreateNative("mExtParasBufID");
        // A null Intent or a missing extra both give format 0.
        int uriFormat = extParas != null ? extParas.getIntExtra("com.hihonor.rcs.call.uri_format", 0) : 0;
        SciXBuffer.XBufAddUIntNative(extParasId, 4, uriFormat);
        LogApi.d(TAG, "CallApi initiateAudioCallWithExtParas: Initiate an audio call session with " + contact + ", uri format " + uriFormat);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            SciXBuffer.XBufDeleteNative(extParasId);
            return session;
        }
        long[] callId = {0L};
        if (SciCall.audioWithExtParasNative(contact, 0, callId, extParasId) != 0) {
            LogApi.d(TAG, "CallApi initiateAudioCallWithExtParas: initiate audio call failed");
            session.setErrCode(1);
            SciXBuffer.XBufDeleteNative(extParasId);
            return session;
        }
        SciXBuffer.XBufDeleteNative(extParasId);
        LogApi.d(TAG, "initiateAudioCallWithExtParas isAdaptedPhone:" + isAdaptedPhone() + " current device" + Build.MODEL);
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Places an SSOp request. The session's contact is the number the native layer returns for
     * ssOpType, while contact itself is passed to SSOpNative.
     */
    public static CallSession initiateSsopCall(int ssOpType, String contact) {
        String ssOpNumber = SciCall.getSSOpNumberNative(ssOpType);
        LogApi.d(TAG, "CallApi initiateSsopCall: ssopType " + ssOpType + ", contact" + ssOpNumber);
        CallSession session = initCallSession(ssOpNumber, 0, 2, false);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        // Audio settings and locks are applied before the native call and without the first-call
        // check used by the audio initiators.
        configInitCallAudioSettings(false);
        acquireKeyguardWakeWifiLocks();
        long[] callId = {0L};
        // The native result is not checked; the session is recorded with whatever id the call
        // wrote, 0 if it wrote none.
        SciCall.SSOpNative(ssOpType, contact, 0, callId);
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Both the plain and X variants start a video call with all-zero window rectangles.
     */
    public static CallSession initiateVideoCall(String contact) {
        return initiateVideoCall(contact, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Starts a video call with local media addresses from the Intent in buffer fields 0 to 3; the
     * buffer is deleted on every exit after it is created.
     */
    public static CallSession initiateVideoCallWithExtParas(String contact, Intent extParas) {
        SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_SENDCOUNT, SA_SUCCESSRATE, false);
        SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_SENDCOUNT, SA_SUCCESSRATE_AUTOTEST, true);
        CallSession session = initCallSession(contact, 1, 5, false);
        // Unlike acceptVideoCallWithExtParas, a null Intent here returns the session with error
        // code 1, before the ability check runs.
        if (extParas == null) {
            LogApi.d(TAG, "CallApi initiateVideoCallWithExtParas: extParas null");
            session.setErrCode(1);
            return session;
        }
        String audioLocalIP = extParas.getStringExtra("com.hihonor.rcs.call.audio_local_ip");
        int audioLocalPort = extParas.getIntExtra("com.hihonor.rcs.call.audio_local_port", 0);
        String videoLocalIP = extParas.getStringExtra("com.hihonor.rcs.call.video_local_ip");
        int videoLocalPort = extParas.getIntExtra("com.hihonor.rcs.call.video_local_port", 0);
        long extParasId = SciXBuffer.XBufCreateNative("mExtParasBufID");
        SciXBuffer.XBufAddStrNative(extParasId, 0, audioLocalIP);
        SciXBuffer.XBufAddUIntNative(extParasId, 1, audioLocalPort);
        SciXBuffer.XBufAddStrNative(extParasId, 2, videoLocalIP);
        SciXBuffer.XBufAddUIntNative(extParasId, 3, videoLocalPort);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            SciXBuffer.XBufDeleteNative(extParasId);
            return session;
        }
        long[] callId = {0L};
        if (SciCall.videoWithExtParasNative(contact, 0, callId, extParasId) != 0) {
            LogApi.d(TAG, "CallApi initiateVideoCallWithExtParas: initiate video call failed");
            session.setErrCode(1);
            SciXBuffer.XBufDeleteNative(extParasId);
            return session;
        }
        SciXBuffer.XBufDeleteNative(extParasId);
        LogApi.d(TAG, "initiateVideoCallWithExtParas isAdaptedPhone:" + isAdaptedPhone() + "current device " + Build.MODEL);
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    public static CallSession initiateVideoCallX(String contact) {
        return initiateVideoCall(contact, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Starts an outgoing video share with a zero window. It skips checkInitiateCallAbility and
     * applies no ringback, audio settings or locks; on success the session is recorded with type
     * 2.
     */
    public static CallSession initiateVideoShare(String contact) {
        CallSession session = initCallSession(contact, 2, 8, false);
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = 0;
        winRegular.stRect.dwY = 0;
        winRegular.stRect.dwHeight = 0;
        winRegular.stRect.dwWidth = 0;
        long[] callId = {0L};
        if (SciCall.videoShareNative(contact, 0, winRegular, callId) != 0) {
            LogApi.d(TAG, "CallApi initiateVideoShare: initiate video share failed");
            session.setErrCode(1);
            return session;
        }
        session.setSessionId(callId[0]);
        // Origin type 8 is reapplied here, the value it was built with.
        session.setOriginType(8);
        session.setType(2);
        recordCallSession(session);
        return session;
    }

    /**
     * Same as initiateVideoShare through the native request call.
     */
    public static CallSession initiateVideoShareReq(String contact) {
        CallSession session = initCallSession(contact, 2, 8, false);
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = 0;
        winRegular.stRect.dwY = 0;
        winRegular.stRect.dwHeight = 0;
        winRegular.stRect.dwWidth = 0;
        long[] callId = {0L};
        if (SciCall.videoShareReqNative(contact, 0, winRegular, callId) != 0) {
            LogApi.d(TAG, "CallApi initiateVideoShareReq: initiate video share failed");
            session.setErrCode(1);
            return session;
        }
        session.setSessionId(callId[0]);
        // The session was built with origin type 8; a share request is recorded with 5 instead.
        session.setOriginType(5);
        session.setType(2);
        recordCallSession(session);
        return session;
    }

    public static boolean isAbleToAddVideo(long sessionId) {
        return SciCall.canAddVideoNative(sessionId);
    }

    public static boolean isAbleToHold(long sessionId) {
        return SciCall.canHoldNative(sessionId);
    }

    public static boolean isAbleToInitAudioCall() {
        return SciCall.canAudio();
    }

    public static boolean isAbleToInitVideoCall() {
        return SciCall.canVideo();
    }

    public static boolean isAbleToUnhold(long sessionId) {
        return SciCall.canUnHoldNative(sessionId);
    }

    /**
     * True only for two listed device models, compared case-insensitively; on those the local
     * ringback is never scheduled or played.
     */
    private static boolean isAdaptedPhone() {
        String currentDevice = Build.MODEL;
        boolean isSpecialPhone = false;
        if (currentDevice.equalsIgnoreCase("HTC X920e") || currentDevice.equalsIgnoreCase("M030")) {
            isSpecialPhone = true;
        }
        LogApi.d(TAG, "isAdaptedPhone currrent device is " + currentDevice + " isSpecialPhone " + isSpecialPhone);
        return isSpecialPhone;
    }

    /**
     * True only when SCO is usable off call and the default adapter exists and is enabled.
     */
    public static boolean isBluetoothAvailable() {
        LogApi.d(TAG, "isBluetoothAvailable.");
        if (!isBluetoothSupported()) {
            LogApi.d(TAG, "isBluetoothAvailable. !isBluetoothSupported ");
            return false;
        }
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            return false;
        }
        return mAdapter.isEnabled();
    }

    /**
     * SDK 8 is the first level with isBluetoothScoAvailableOffCall; before initiateApi
     * audioManager is null and this returns false.
     */
    public static boolean isBluetoothSupported() {
        LogApi.d(TAG, "isBluetoothSupported.");
        return Build.VERSION.SDK_INT >= 8 && audioManager != null && audioManager.isBluetoothScoAvailableOffCall();
    }

    public static boolean isCallLogInsertSysDb() {
        return isCallLogInsertSysDb;
    }

    public static boolean isEnteredConference() {
        return isEnteredConference;
    }

    /**
     * Counts all native calls, video shares included, unlike getCallSessionAmount.
     */
    public static boolean isInRcsCall() {
        return SciCall.getCallCount() > 0;
    }

    public static boolean isPlayIncomingRing() {
        return isPlayIncomingRing;
    }

    /**
     * Plays the chosen end tone and posts a stop plus an audio restore after
     * CALL_TERM_TONE_PLAY_TIME (2500 ms); the player loops, so the posted task is what ends it.
     */
    private static boolean isPlayTerminateToneSuccessfully(int resId) {
        // Returns false, leaving the audio restore to the caller, when the resource id is 0, tones
        // are off or the player cannot be built.
        if (resId == 0 || true != isPlayTone) {
            return false;
        }
        mediaPlayerTerminate = createRingToneFromRaw(mContext, resId, 0);
        if (mediaPlayerTerminate == null) {
            return false;
        }
        mediaPlayerTerminate.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _CallApi.stopTerminateTone();
                _CallApi.restoreSystemAudioConfig();
            }
        }, (long) CALL_TERM_TONE_PLAY_TIME);
        return true;
    }

    public static boolean isPlayTone() {
        return isPlayTone;
    }

    /**
     * Normalizes native quality: 0, 1, 2 and 3 pass through and unknown values become 1
     * (QOS_QUALITY_NORMAL).
     */
    private static long mapScNetworkQualityToSa(long dwQty) {
        long quality = 1;
        switch ((int) dwQty) {
            case 0:
                quality = 0;
                break;
            case 1:
                break;
            case 2:
                quality = 2;
                break;
            case 3:
                quality = 3;
                break;
            default:
                LogApi.d(TAG, "CallApi mapScNetworkQualityToSa: mapScNetworkQualityToSa, Unknown code from SC");
                break;
        }
        // Whatever the input, the result is 2 (QOS_QUALITY_BAD) while _LoginApi reports no
        // connection: input 0 while disconnected gives 2.
        return !_LoginApi.isImsConnected() ? 2L : quality;
    }

    /**
     * 0 stays 0 and every other code, 1 included, becomes 1, matching SUCCESSFUL and FAILED.
     */
    private static long mapScResultCodeToSa(long resultCode) {
        int code = (int) resultCode;
        if (code == 0) {
            return 0;
        }
        if (code == 1) {
            return 1;
        }
        LogApi.d(TAG, "CallApi mapScResultCodeToSa: mapScResultCodeToSa, Unknown code from SC");
        return 1;
    }

    /**
     * Keeps 0, 1 and 2, the SESSION_TERMINATED_* reasons, and maps any other code to 1, so an
     * unknown reason later plays the call_failed tone.
     */
    private static long mapScTerminatedCodeToSa(long resultCode) {
        int code = (int) resultCode;
        if (code != 0) {
            if (code == 1) {
                return 1;
            }
            if (code != 2) {
                LogApi.d(TAG, "CallApi mapScTerminatedCodeToSa: mapScTerminatedCodeToSa, Unknown code from SC");
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Same mapping as mapScTerminatedCodeToSa but returning int; it turns raw hold and unhold
     * results into the call_operate_result extra.
     */
    private static int mapScTerminatedCodeToSaNew(long resultCode) {
        int code = (int) resultCode;
        if (code != 0) {
            if (code == 1) {
                return 1;
            }
            if (code != 2) {
                LogApi.d(TAG, "CallApi mapScTerminatedCodeToSaNew: mapScTerminatedCodeToSaNew, Unknown code from SC");
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Moves the local preview window of the call to the given rectangle; moveRemoteVideo does the
     * same for the remote window.
     */
    public static void moveLocalVideo(long sessionId, long dwX, long dwY, long dwWidth, long dwHeigth) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = dwX;
        rect.dwY = dwY;
        rect.dwWidth = dwWidth;
        rect.dwHeight = dwHeigth;
        SciCall.videoMoveLocalNative(sessionId, rect);
    }

    public static void moveRemoteVideo(long sessionId, long dwX, long dwY, long dwWidth, long dwHeigth) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = dwX;
        rect.dwY = dwY;
        rect.dwWidth = dwWidth;
        rect.dwHeight = dwHeigth;
        SciCall.videoMoveRemoteNative(sessionId, rect);
    }

    /**
     * Alerts by ringer mode: silent (0) stops ring and vibration, vibrate (1) only vibrates,
     * normal (2) rings and also vibrates when shouldVibrate(VIBRATE_TYPE_RINGER) holds, and any
     * other mode just rings.
     */
    private static void notifyCallIncoming(long sessionId) {
        switch (audioManager.getRingerMode()) {
            case 0:
                stopVibrate();
                stopRingTone();
                return;
            case 1:
                startVibrate();
                return;
            case 2:
                startRingTone(sessionId);
                if (audioManager.shouldVibrate(0)) {
                    startVibrate();
                    return;
                }
                return;
            default:
                startRingTone(sessionId);
                return;
        }
    }

    public static int openLocalVideo(long sessionId) {
        return SciCall.videoOpenLocalNative(sessionId);
    }

    /**
     * Acts only while music is playing: requests transient duckable focus on the music stream,
     * then sends two pause broadcasts, the music-service pause command and a key-up of
     * KEYCODE_MEDIA_STOP (86). The focus result is only logged.
     */
    private static void pausePlayingMusic() {
        if (audioManager.isMusicActive()) {
            if (1 == audioManager.requestAudioFocus(null, 3, 3)) {
                LogApi.d(TAG, "CallApi pausePlayingMusic: AudioManager Request Audio Success");
            } else {
                LogApi.d(TAG, "CallApi pausePlayingMusic: AudioManager Request Audio Failed");
            }
            Intent i = new Intent(TOGGLEPAUSE_ACTION);
            i.putExtra(EXTRA_KEY_COMMAND, COMMADE_TOGGLEPAUSE);
            mContext.sendBroadcast(i);
            Intent intentSpeaker = new Intent("android.intent.action.MEDIA_BUTTON");
            intentSpeaker.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(1, 86));
            mContext.sendBroadcast(intentSpeaker);
        }
    }

    /**
     * Plays a local DTMF key tone only in normal ringer mode and while the system dtmf_tone
     * setting is on, a missing setting counting as on. Tone numbers are ToneGenerator constants: 0
     * to 9 are the digits, 10 star and 11 pound.
     */
    private static void playTone(int tone) {
        switch (audioManager.getRingerMode()) {
            case 0:
            case 1:
                return;
            default:
                boolean toneOn = Settings.System.getInt(mContext.getContentResolver(), "dtmf_tone", 1) == 1;
                ToneGenerator toneGenerator = null;
                try {
                    toneGenerator = new ToneGenerator(3, TONE_RELATIVE_VOLUME);
                } catch (RuntimeException e) {
                }
                // If the generator could not be created, nothing plays; one that exists while
                // tones are off is released at once.
                if (!toneOn || toneGenerator == null) {
                    if (toneGenerator != null) {
                        toneGenerator.release();
                        return;
                    }
                    return;
                }
                int curAudioMode = audioManager.getMode();
                // The tone plays in normal mode, then the previous mode is put back. The generator
                // is released once a tone of TONE_LENGTH_MS (150 ms) has had time to play.
                audioManager.setMode(0);
                toneGenerator.startTone(tone, TONE_LENGTH_MS);
                final ToneGenerator playingGenerator = toneGenerator;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playingGenerator.release();
                    }
                }, TONE_LENGTH_MS);
                audioManager.setMode(curAudioMode);
                return;
        }
    }

    /**
     * Calls the native prepare with the session id as int and 0.
     */
    public static void prepareVideo(long sessionId) {
        SciCall.prepareVideoNative((int) sessionId, 0);
    }

    /**
     * Joins an audio conference by chairman number, cookie and password; success handling matches
     * callAudioConf, including the first-call check for locks and audio settings.
     */
    public static CallSession quickJoinAudioConf(String numChairman, String cookie, String chairmanPWD) {
        LogApi.d(TAG, "CallApi quickJoinAudioConf: Initiate an audio conference session with " + numChairman);
        CallSession session = initCallSession(numChairman, 0, 2, true);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long[] callId = {0L};
        if (SciCall.quickAudioConfNative(numChairman, cookie, chairmanPWD, 0, callId) != 0) {
            LogApi.d(TAG, "CallApi quickJoinAudioConf: initiate audio conference failed");
            session.setErrCode(1);
            return session;
        }
        scheduleLocalRingBackTone();
        if (1 == SciCall.getCallCount()) {
            acquireKeyguardWakeWifiLocks();
            configInitCallAudioSettings(false);
        }
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Video variant: speaker routing and locks are applied on every successful join.
     */
    public static CallSession quickJoinVideoConf(String numChairman, String cookie, String chairmanPWD) {
        LogApi.d(TAG, "CallApi quickJoinVideoConf: Initiate an video conference session with " + numChairman);
        CallSession session = initCallSession(numChairman, 1, 5, true);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        long[] callId = {0L};
        if (SciCall.quickVideoConfNative(numChairman, cookie, chairmanPWD, 0, callId) != 0) {
            LogApi.d(TAG, "CallApi quickJoinVideoConf: initiate video conference failed");
            session.setErrCode(1);
            return session;
        }
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Stops any call-wait tone, moves to the speaker, sets the session's type to 1 and broadcasts
     * TYPE_CHANGED 0 to 1.
     */
    private static void receiveAddingVideoAccepted(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveAddingVideoAccepted: reveiveAddingVideoAccepted, sessionId: " + sessionId);
        stopCallWaitTone();
        // The speaker goes on only if audio is not already on the speaker, Bluetooth SCO or a
        // wired headset; this happens even when the session turns out to be unknown.
        if (!audioManager.isSpeakerphoneOn() && !audioManager.isBluetoothScoOn() && !audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "receiveAddingVideoAccepted session is null.");
            return;
        }
        session.setType(1);
        sendCallTypeChangedBroadcast(session, 0, 1);
    }

    /**
     * Broadcasts TYPE_CHANGE_CANCELED; the stored session type is not touched.
     */
    private static void receiveAddingVideoCanceled(long sessionId) {
        LogApi.d(TAG, "CallApi receiveAddingVideoCanceled: receiveAddingVideoCanceled, sessionId invalid: " + sessionId);
        sendCallTypeChangeCanceledBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    /**
     * Announces the peer's video request with the two-second call-wait tone and broadcasts
     * TYPE_CHANGE_INVITATION 0 to 1; the session stays type 0 until the upgrade completes.
     */
    private static void receiveAddingVideoInvitation(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveAddingVideoInvitation: reveiveAddingVideoInvitation, sessionId: " + sessionId);
        startCallWaitTone();
        sendCallTypeChangeInvitationBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    private static void receiveAddingVideoRejected(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveAddingVideoRejected: reveiveAddingVideoRejected, sessionId invalid: " + sessionId);
        sendCallTypeChangeRejectBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    /**
     * These assistant pass-throughs look the session up and broadcast it; an unknown id is sent as
     * a null session.
     */
    private static void receiveAssistantErrStatusChange(long sessionId, long iStatus) {
        LogApi.d(TAG, "CallApi receiveAssistantStatusChange: receiveAssistantStatusChange, sessionId: " + sessionId);
        sendAssistantErrStatusChangeBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), iStatus);
    }

    private static void receiveAssistantStatusChange(long sessionId, long iStatus) {
        LogApi.d(TAG, "CallApi receiveAssistantStatusChange: receiveAssistantStatusChange, sessionId: " + sessionId);
        sendAssistantStatusChangeBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), iStatus);
    }

    private static void receiveAssistantVideoAddReq(long sessionId) {
        LogApi.d(TAG, "CallApi receiveAssistantVideoAddReq: receiveAssistantVideoAddReq, sessionId: " + sessionId);
        sendAddAssistantVideoInvitationBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    private static void receiveAssistantVideoRmvReq(long sessionId) {
        LogApi.d(TAG, "CallApi receiveAssistantVideoRmvReq: receiveAssistantVideoRmvReq, sessionId: " + sessionId);
        sendRmvAssistantVideoInvitationBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    /**
     * Not tied to a session, so only the raw delay value is broadcast.
     */
    private static void receiveAudioDelay(int iDelay) {
        sendAudioDelayBroadcast(iDelay);
    }

    /**
     * Unknown ids are only logged; the broadcast is sent only for a recorded session.
     */
    private static void receiveCallCameraStarted(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallCameraStarted sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "CallApi receiveCallCameraStarted invalid sessionId");
        } else {
            sendCameraStartedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
        }
    }

    private static void receiveCallCameraSwitched(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallCameraSwitched sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "CallApi receiveCallCameraSwitched invalid sessionId");
        } else {
            sendCameraSwitchedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
        }
    }

    /**
     * Stores and broadcasts a diagnoses report only for a known session and a result and source
     * pair that checkDiagnosesReport accepts; anything else is only logged.
     */
    private static void receiveCallDiagnosesReport(long sessionId, int iDiagnosesResult, int iDiagnosesSrc) {
        LogApi.d(TAG, "CallApi receiveCallDiagnosesReport sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.e(TAG, "CallApi receiveCallDiagnosesReport invalid sessionId: " + sessionId);
        } else if (!checkDiagnosesReport(iDiagnosesResult, iDiagnosesSrc)) {
            LogApi.e(TAG, "CallApi receiveCallDiagnosesReport invalid diagnoses report { iDiagnosesResult: " + iDiagnosesResult + ", iDiagnosesSrc: " + iDiagnosesSrc + " }.");
        } else {
            session.setDiagnosesResult(iDiagnosesResult);
            session.setDiagnosesSrc(iDiagnosesSrc);
            sendDiagnosesReport(session, iDiagnosesResult, iDiagnosesSrc);
        }
    }

    private static void receiveCallDtmfEventReport(long sessionId, int iDtmfType) {
        LogApi.d(TAG, "CallApi receiveCallDtmfEventReport sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.e(TAG, "CallApi receiveCallDtmfEventReport invalid sessionId: " + sessionId);
        } else {
            sendDtmfEventReport(session, iDtmfType);
        }
    }

    /**
     * Sends the hold-result broadcast for known sessions; the status-changed broadcast for the
     * same event comes from receiveCallSessionHoldResult.
     */
    private static void receiveCallHoldOperateResult(long sessionId, long iResult) {
        LogApi.d(TAG, "CallApi receiveCallHoldOperateResult sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "CallApi receiveCallHoldOperateResult invalid sessionId");
        } else {
            sendCallHoldResultBroadcast(session, iResult);
        }
    }

    private static void receiveCallMediaErr(int iErrcode, int iMediaType) {
        sendMediaErrBroadcast(iErrcode, iMediaType);
    }

    /**
     * Stops every alert and applies the answered-call audio routing, then updates and broadcasts
     * the session.
     */
    private static void receiveCallSessionAccepted(long sessionId, boolean isVideoCall) {
        LogApi.d(TAG, "CallApi receiveCallSessionAccepted: receiveCallSessionAccepted, sessionId: " + sessionId + "isVideoCall: " + isVideoCall);
        // Accept events for ids no longer recorded, such as one arriving after the call ended, are
        // ignored.
        if (!callSessionsHash.containsKey(Long.valueOf(sessionId))) {
            LogApi.d(TAG, "CallApi receiveCallSessionAccepted: the session is termed " + sessionId);
            return;
        }
        stopRingbackTone();
        stopRingTone();
        stopVibrate();
        setAudioModeInComunication();
        // Only the answering side sets the speaker: on for a native call type 1 without a wired
        // headset, off otherwise; the calling side keeps the routing chosen when dialing.
        if (!SciCall.isCallerNative(sessionId)) {
            if (1 != SciCall.getCallTypeNative(sessionId) || audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
            }
        }
        updateCallSessionOnAccepted(sessionId, isVideoCall);
    }

    /**
     * Updates the session to alerting and decides whether the local ringback plays.
     */
    private static void receiveCallSessionAlerted(long sessionId, boolean isEarlyMedia) {
        LogApi.d(TAG, "CallApi receiveCallSessionAlerted: receiveCallSessionAlerted, sessionId: " + sessionId);
        if (!isAdaptedPhone()) {
            LogApi.d(TAG, "receiveCallSessionAlerted currrent device is " + Build.MODEL);
            handler.removeCallbacks(playLocalRingBack);
        }
        // On regular devices the pending local ringback task was cancelled above, so this leaves
        // no ringback unless the next line starts one.
        stopRingbackTone();
        // Ringback is started only when the alert carries no early media; on the listed device
        // models it never starts.
        if (!isEarlyMedia && !isAdaptedPhone()) {
            startRingbackTone();
        }
        updateCallSessionOnAlerted(sessionId, isEarlyMedia);
    }

    private static void receiveCallSessionHeld(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveCallSessionHeld: reveiveCallSessionHeld, sessionId: " + sessionId);
        updateCallSessionOnHeld(sessionId);
    }

    private static void receiveCallSessionHoldResult(long sessionId, long iResult) {
        LogApi.d(TAG, "CallApi reveiveCallSessionHoldResult: reveiveCallSessionHoldResult, sessionId: " + sessionId);
        updateCallSessionOnHoldResult(sessionId, iResult);
    }

    /**
     * Builds, records and broadcasts the session for an incoming call, after the local alerting
     * steps.
     */
    private static void receiveCallSessionInvitation(long sessionId, boolean isVideoCall, boolean bAnswer, boolean bWithSDP, String displayName, String uri, String numberHistoryinfo) {
        int callType;
        int originType;
        boolean isEnabledConf = isEnteredConference;
        LogApi.d(TAG, "CallApi receiveCallSessionInvitation: Receive call invitation from " + numberHistoryinfo + "isEnteredConference: " + isEnabledConf + " bWithSDP: " + bWithSDP);
        // While a conference is entered, each new invitation is ended at once and never recorded
        // or broadcast.
        if (isEnabledConf) {
            terminateCall(sessionId);
            return;
        }
        // With a foreground audio call only the call-wait tone plays; the ring, locks and music
        // pause are for a first call.
        if (SciCall.existFgAudioCall()) {
            startCallWaitTone();
        } else {
            pausePlayingMusic();
            acquireKeyguardWakeWifiLocks();
            stopTerminateTone();
            // Incoming calls never pass through configInitCallAudioSettings, so this is where the
            // pre-call audio state is saved for the later restore.
            saveCurentAudioConfig();
            if (true == isPlayIncomingRing) {
                notifyCallIncoming(sessionId);
            }
        }
        PeerInfo peer = new PeerInfo(displayName, numberHistoryinfo, uri);
        // Video invitations get type 1 and origin 6, audio ones type 0 and origin 3.
        if (isVideoCall) {
            callType = 1;
        } else {
            callType = 0;
        }
        if (isVideoCall) {
            originType = 6;
        } else {
            originType = 3;
        }
        CallSession session = new CallSession(0, callType, originType, peer, sessionId, 2, true, bAnswer, !bWithSDP);
        // The History-info and answer-mode natives take the id as int.
        int callSessionId = (int) sessionId;
        int iHiInfoCount = SciCall.getHiInfoCountNative(callSessionId);
        session.setRingtype(sessionId);
        List<String> numberList = null;
        // With no History-info numbers the list stays null rather than empty.
        if (iHiInfoCount != 0) {
            numberList = new ArrayList<>();
            for (int iNum = 0; iNum < iHiInfoCount; iNum++) {
                numberList.add(SciCall.getHiInfoNumberNative(callSessionId, iNum));
            }
            LogApi.d(TAG, "CallApi receiveCallSessionInvitation:  History-info Numbers:  " + numberList.toString());
        }
        session.setHistoryInfoNumList(numberList);
        session.setAutoAnswer(SciCall.getAnswerModeNative(callSessionId));
        recordCallSession(session);
        sendCallInvitationBroadcast(session);
    }

    private static void receiveCallSessionOutgoing(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallSessionOutgoing: receiveCallSessionOutgoing, sessionId: " + sessionId);
        updateCallSessionOnOutgoing(sessionId);
    }

    /**
     * Cleans up an ended call; events for ids not recorded are ignored.
     */
    private static void receiveCallSessionTerminated(long sessionId, long dwStatCode, long dwSipErrcode, long dwSipReason, long dwSipRet, String cSipRetStr) {
        LogApi.d(TAG, "CallApi receiveCallSessionTerminated: receiveCallSessionTerminated, sessionId: " + sessionId);
        if (callSessionsHash == null || !callSessionsHash.containsKey(Long.valueOf(sessionId))) {
            LogApi.d(TAG, "CallApi receiveCallSessionTerminated: the session has already termed ");
            return;
        }
        // While a conference is entered with more than one audio or video leg, a leg's end is
        // ignored and its session stays recorded.
        if (getCallSessionAmount() > 1 && isEnteredConference) {
            LogApi.d(TAG, "CallApi receiveCallSessionTerminated: sessionId: " + sessionId + " getCallSessionAmount(): " + getCallSessionAmount() + " isEnteredConference: " + isEnteredConference);
            return;
        }
        stopRingbackTone();
        stopRingTone();
        stopVibrate();
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "receiveCallSessionTerminated session is null.");
            return;
        }
        // An end tone plays only if the peer ended a call that had reached outgoing, alerting,
        // connected, hold or held and no conference is established; otherwise audio is restored at
        // once.
        int status = session.getStatus();
        if ((status == 4 || status == 6 || status == 5 || status == 1 || status == 3) && session.isTerminatedByPeer() && !ConferenceApi.isConferenceEstablished()) {
            startTerminateTone(dwStatCode);
        } else {
            restoreSystemAudioConfig();
        }
        // The SIP details must be stored before updateCallSessionOnTerm, which skips the call log
        // for SIP cause 200 and copies the cause and status code into the status broadcast.
        session.setSipCause(dwSipErrcode);
        session.setQ850Cause(dwSipRet);
        session.setWarningText(cSipRetStr);
        session.setSipStatusCode(dwSipReason);
        // Locks are released only when the native layer counts a single call.
        if (1 == SciCall.getCallCount()) {
            releaseKeyguardWakeWifiLocks();
        }
        updateCallSessionOnTerm(sessionId);
        isEnteredConference = false;
        // Removal comes last because updateCallSessionOnTerm looks the session up by id.
        callSessionsHash.remove(Long.valueOf(sessionId));
    }

    private static void receiveCallSessionUnheld(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveCallSessionUnheld:  reveiveCallSessionUnheld, sessionId: " + sessionId);
        updateCallSessionOnUnheld(sessionId);
    }

    /**
     * During an established conference the unhold result is not turned into a status change.
     */
    private static void receiveCallSessionUnholdResult(long sessionId, long iResult) {
        LogApi.d(TAG, "CallApi reveiveCallSessionUnholdResult: reveiveCallSessionUnholdResult, sessionId: " + sessionId);
        if (!ConferenceApi.isConferenceEstablished()) {
            updateCallSessionOnUnholdResult(sessionId, iResult);
        }
    }

    private static void receiveCallUnholdOperateResult(long sessionId, long iResult) {
        LogApi.d(TAG, "CallApi receiveCallUnholdOperateResult sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "CallApi receiveCallUnholdOperateResult invalid sessionId");
        } else {
            sendCallUnholdResultBroadcast(session, iResult);
        }
    }

    private static void receiveCallVideoStarted(long sessionId) {
        LogApi.d(TAG, "CallApi receiveCallVideoStarted sessionId: " + sessionId);
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "CallApi receiveCallVideoStarted invalid sessionId");
        } else {
            sendCameraStartedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
        }
    }

    /**
     * Sets the flag that makes receiveCallSessionInvitation end new calls, then notifies both this
     * class's listeners and ConferenceApi.
     */
    private static void receiveConferenceEntered(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveConferenceEntered: reveiveConferenceEntered, sessionId: " + sessionId);
        isEnteredConference = true;
        sendConferenceEnteredBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
        ConferenceApi.sendConferenceEnteredBroadcast(sessionId);
    }

    private static void receiveEncodeResolutionChange(long sessionId, int videoType, int width, int height) {
        LogApi.d(TAG, "CallApi receiveEncodeResolutionChange: Session video resolution change, session " + sessionId + " VideoType:" + videoType + " width:" + width + " height:" + height);
        sendEncodeResolutionChangeBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), videoType, width, height);
    }

    private static void receiveFirstFrameArrived(long sessionId) {
        LogApi.d(TAG, "CallApi receiveFirstFrameArrived: Session frame arrived");
        sendVideoFirstFrameArrivedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    /**
     * Broadcasts outgoing (1) to forwarded (7) without changing the stored status, so later events
     * still see the old status.
     */
    private static void receiveForwarded(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveForwarded: reveiveForwarded, sessionId: " + sessionId);
        sendCallStatusChangedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), 1, 7);
    }

    private static void receiveNetStatusChange(long sessionId, int iNetStatus) {
        sendNetStatusChangeBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), iNetStatus);
    }

    /**
     * dwQty was already mapped to 0 to 3 by mapScNetworkQualityToSa.
     */
    private static void receiveNetworkQualityNotification(long sessionId, long dwQty) {
        LogApi.d(TAG, "CallApi reveiveNetworkQualityNotification: Notify session network quality: " + dwQty);
        sendCallQosReportBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), (int) dwQty);
    }

    private static void receiveResolutionChange(long sessionId, int videoType, int width, int height) {
        LogApi.d(TAG, "CallApi receiveResolutionChange: Session video resolution change, session " + sessionId + " VideoType:" + videoType + " width:" + width + " height:" + height);
        sendResolutionChangeBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), videoType, width, height);
    }

    private static void receiveVideoArrived(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveVideoArrived: Session video arrived");
        sendVideoStreamArrivedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)));
    }

    /**
     * Turns the speaker off if it is on, whatever the route was before video, then sets type 0 and
     * broadcasts TYPE_CHANGED 1 to 0.
     */
    private static void receiveVideoRemoved(long sessionId) {
        LogApi.d(TAG, "CallApi reveiveVideoRemoved: reveiveVideoRemoved, sessionId: " + sessionId);
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        CallSession session = callSessionsHash.get(Long.valueOf(sessionId));
        if (session == null) {
            LogApi.d(TAG, "receiveVideoRemoved session is null.");
            return;
        }
        session.setType(0);
        sendCallTypeChangedBroadcast(callSessionsHash.get(Long.valueOf(sessionId)), 1, 0);
    }

    /**
     * Share sessions change status here directly, to connected (4); the old status is read before
     * the update so the broadcast carries both values.
     */
    private static void receiveVideoSharingAccepted(long sessionId) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "CallApi receiveVideoSharingAccepted invalid sessionId");
            return;
        }
        Intent intent = new Intent("com.hihonor.rcs.call.STATUS_CHANGED");
        intent.putExtra("call_session", sessionTemp);
        intent.putExtra("old_status", sessionTemp.getStatus());
        sessionTemp.setStatus(4);
        intent.putExtra("new_status", 4);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: video share connected:" + sessionId + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Moves a share session to alerting (3); the early-media flag is not used.
     */
    private static void receiveVideoSharingAlerted(long sessionId, boolean isEarlyMedia) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "receiveVideoSharingAlerted invalid sessionId");
            return;
        }
        Intent intent = new Intent("com.hihonor.rcs.call.STATUS_CHANGED");
        intent.putExtra("call_session", sessionTemp);
        intent.putExtra("old_status", sessionTemp.getStatus());
        sessionTemp.setStatus(3);
        intent.putExtra("new_status", 3);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: video share alerting ID:" + sessionId + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Records an incoming share with type 2 and origin 7 before broadcasting, so later share
     * events find it; the native number argument is used as the PeerInfo's second value.
     */
    private static void receiveVideoSharingInvitation(long sessionId, String displayName, String uri) {
        PeerInfo peer = new PeerInfo(displayName, uri);
        CallSession sessionTemp = new CallSession(0, 2, 7, peer, sessionId, 2, true, false, false);
        recordCallSession(sessionTemp);
        Intent intent = new Intent("com.hihonor.rcs.call.INVITATION");
        intent.putExtra("call_session", sessionTemp);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_INVITATION: video share incoming ID:" + sessionId + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Same as receiveVideoSharingInvitation but with origin 4 and the
     * VIDEO_SHARE_REQUEST_INVITATION action.
     */
    private static void receiveVideoSharingReqInvitation(long sessionId, String displayName, String uri) {
        PeerInfo peer = new PeerInfo(displayName, uri);
        CallSession sessionTemp = new CallSession(0, 2, 4, peer, sessionId, 2, true, false, false);
        recordCallSession(sessionTemp);
        Intent intent = new Intent("com.hihonor.rcs.call.VIDEO_SHARE_REQUEST_INVITATION");
        intent.putExtra("call_session", sessionTemp);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_VIDEO_SHARE_REQUEST_INVITATION: video share request incoming ID:" + sessionId + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Moves the share to idle (0), attaches the mapped end code as call_operate_result and removes
     * the session, so a second end event for the id is ignored.
     */
    private static void receiveVideoSharingTerminated(long sessionId, long statCode) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "CallApi receiveVideoSharingTerminated invalid sessionId");
            return;
        }
        Intent intent = new Intent("com.hihonor.rcs.call.STATUS_CHANGED");
        intent.putExtra("call_session", sessionTemp);
        intent.putExtra("old_status", sessionTemp.getStatus());
        sessionTemp.setStatus(0);
        intent.putExtra("new_status", 0);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: add statCode" + statCode + "to broadcast");
        intent.putExtra("call_operate_result", statCode);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: video share term idle ID:" + sessionId + " statCode" + statCode + " send broadcast result:" + broadcastSentResult);
        callSessionsHash.remove(Long.valueOf(sessionId));
    }

    /**
     * Keys sessions by their current id, so a session must get its native id before being
     * recorded; a later session with the same id replaces the earlier one. The map is created on
     * first use.
     */
    public static void recordCallSession(CallSession session) {
        if (callSessionsHash == null) {
            callSessionsHash = new HashMap<>();
        }
        if (session == null) {
            LogApi.d(TAG, "recordCallSession session param is null.");
        } else {
            callSessionsHash.put(Long.valueOf(session.getSessionId()), session);
        }
    }

    /**
     * Listens for outgoing-call and phone-state broadcasts with CSCallStateReceiver, whose state
     * checkInitiateCallAbility reads before a call is started.
     */
    private static void registerCSCallStatusChangeReceiver() {
        csCallStateReceiver = new CSCallStateReceiver();
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        // 2: exported receiver flag
        mContext.registerReceiver(csCallStateReceiver, phoneStateFilter, 2);
    }

    /**
     * Declines the peer's request to add video; the session type stays as it is.
     */
    public static void rejectAddingVideo(long sessionId) {
        SciCall.disagreeAddVideoNative(sessionId);
    }

    /**
     * release keyguard lock, wake lock and wifilock
     */
    private static void releaseKeyguardWakeWifiLocks() {
        // Each lock is released only if held and then nulled; clearing keyguardLock lets the next
        // call acquire all three again.
        if (!isSupWakeLock) {
            LogApi.d(TAG, "releaseKeyguardWakeWifiLocks is not Support WakeLock");
            return;
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * Ignores 255, the INVALID_ID that unstarted sessions carry.
     */
    public static void removeCallSession(long sessionId) {
        if (!(callSessionsHash == null || 255 == sessionId)) {
            callSessionsHash.remove(Long.valueOf(sessionId));
        }
    }

    public static void removeVideo(long sessionId) {
        SciCall.rmvVideoNative(sessionId);
    }

    /**
     * Returns early while more than one native call or a CS call exists, so ending one of two
     * calls leaves the audio as it is.
     */
    private static void restoreSystemAudioConfig() {
        if (1 < SciCall.getCallCount() || SciCall.existCSCall()) {
            return;
        }
        // Saves and clears the SDK audio settings, restores the system ones saved at call start,
        // then forces normal mode, releases focus and turns the speaker off.
        SciAudioManager.saveSdkCfg(mContext);
        SciAudioManager.clearSdkCfg(mContext);
        SciAudioManager.restoreSysCfg(mContext);
        audioManager.setMode(0);
        audioManager.abandonAudioFocus(null);
        LogApi.d(TAG, "exit RCS call set speaker phone off");
        audioManager.setSpeakerphoneOn(false);
    }

    private static void saveCurentAudioConfig() {
        SciAudioManager.saveSysCfg(mContext);
    }

    /**
     * The delay comes from the native layer.
     */
    private static void scheduleLocalRingBackTone() {
        int delayTime = SciCall.getLocalRingDelayTime();
        // A delay of 0, or a listed device model, means no local ringback is scheduled.
        if (!isAdaptedPhone() && delayTime != 0) {
            handler.postDelayed(playLocalRingBack, (long) delayTime);
        }
    }

    /**
     * The broadcast helpers below send even with a null session and only skip the detailed log
     * line, so receivers must expect a null call_session extra.
     */
    private static void sendAddAssistantVideoInvitationBroadcast(CallSession sessionTemp) {
        Intent callAssitVidInvitationIntent = new Intent("com.hihonor.rcs.call.EVENT_CALL_ADDASSITANT");
        callAssitVidInvitationIntent.putExtra("call_session", sessionTemp);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(callAssitVidInvitationIntent);
        if (sessionTemp == null) {
            SciLog.logNty(TAG, "EVENT_CALL_ADDASSITANT: add assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_ADDASSITANT: add assistant ID:" + sessionTemp.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendAssistantErrStatusChangeBroadcast(CallSession sessionTemp, long iStatus) {
        Intent callAssitStatChgIntent = new Intent("com.hihonor.rcs.call.EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE");
        callAssitStatChgIntent.putExtra("call_session", sessionTemp);
        callAssitStatChgIntent.putExtra("error_assist__status", iStatus);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(callAssitStatChgIntent);
        if (sessionTemp == null) {
            SciLog.logNty(TAG, "EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE: change assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE: change assistant ID:" + sessionTemp.getSessionId() + " status:" + iStatus + " send broadcast result:" + broadcastSentResult);
    }

    private static void sendAssistantStatusChangeBroadcast(CallSession sessionTemp, long iStatus) {
        Intent callAssitStatChgIntent = new Intent("com.hihonor.rcs.call.EVENT_CALL_ASSIST_STATUS_CHANGE");
        callAssitStatChgIntent.putExtra("call_session", sessionTemp);
        callAssitStatChgIntent.putExtra("assist_status", iStatus);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(callAssitStatChgIntent);
        if (sessionTemp == null) {
            SciLog.logNty(TAG, "EVENT_CALL_ASSIST_STATUS_CHANGE: change assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_ASSIST_STATUS_CHANGE: change assistant ID:" + sessionTemp.getSessionId() + " status:" + iStatus + " send broadcast result:" + broadcastSentResult);
    }

    private static void sendAudioDelayBroadcast(int iDelay) {
        Intent callDelayIntent = new Intent("com.hihonor.rcs.call.AUDIO_DELAY");
        callDelayIntent.putExtra("audio_delay", iDelay);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(callDelayIntent);
        SciLog.logNty(TAG, "EVENT_AUDIO_DELAY:recv AudioDelay change: " + iDelay + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Sets the session to hold (5) whatever the result and sends the result mapped to 0, 1 or 2
     * with the previous status. The caller must pass a non-null session.
     */
    private static void sendCallHoldResultBroadcast(CallSession sessionTemp, long iResult) {
        int operateResult = mapScTerminatedCodeToSaNew(iResult);
        int oldStatus = sessionTemp.getStatus();
        sessionTemp.setStatus(5);
        Intent callHoldResultIntent = new Intent("com.hihonor.rcs.call.EVENT_CALL_HOLD_RESULT");
        callHoldResultIntent.putExtra("call_session", sessionTemp);
        callHoldResultIntent.putExtra("call_operate_result", operateResult);
        callHoldResultIntent.putExtra("old_status", oldStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(callHoldResultIntent);
        SciLog.logNty(TAG, "EVENT_CALL_HOLD_RESULT: call hold result ID:" + sessionTemp.getSessionId());
    }

    private static void sendCallInvitationBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.INVITATION");
        intent.putExtra("call_session", session);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent CallInvitationBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_INVITATION: call incoming ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendCallQosReportBroadcast(CallSession session, int iQuality) {
        Intent intent = new Intent("com.hihonor.rcs.call.QOS_REPORT");
        intent.putExtra("call_session", session);
        intent.putExtra("call_qos", iQuality);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent CallQosReportBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_QOS_REPORT: qos report ID:" + session.getSessionId() + " quality " + iQuality + " send broadcast result:" + broadcastSentResult);
    }

    /**
     * Unlike the other helpers, drops the broadcast for a null session. It attaches the session's
     * SIP cause and status code, which this class sets only on termination.
     */
    private static void sendCallStatusChangedBroadcast(CallSession session, int oldStatus, int newStatus) {
        if (session == null) {
            LogApi.d(TAG, "error:CallApi sent CallStatusChangedBroadcast invalid sessionId.");
            return;
        }
        Intent intent = new Intent("com.hihonor.rcs.call.STATUS_CHANGED");
        intent.putExtra("call_session", session);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("new_status", newStatus);
        intent.putExtra("sip_cause", session.getSipCause());
        intent.putExtra("sip_status_code", session.getSipStatusCode());
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Status numbers used throughout this class: 0 idle, 1 outgoing, 2 incoming, 3 alerting, 4
        // connected, 5 hold, 6 held, 7 forwarded, 8 answering.
        String statusName = newStatus == 0 ? "idle" : newStatus == 1 ? "outgoing" : newStatus == 2 ? "incoming" : newStatus == 3 ? "alerting" : newStatus == 4 ? "connected" : newStatus == 5 ? "hold" : newStatus == 6 ? "held" : newStatus == 7 ? "forwarded" : newStatus == 8 ? "answering" : "unknown";
        SciLog.logNty(TAG, "EVENT_CALL_STATUS_CHANGED: call " + statusName + " ID:" + session.getSessionId() + " oldStatus:" + oldStatus + " newStatus:" + newStatus + "Sip StatusCode:" + session.getSipStatusCode() + " send broadcast result:" + broadcastSentResult);
    }

    /**
     * Cancel and reject report old and new type both as 0, since the call stays audio.
     */
    private static void sendCallTypeChangeCanceledBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.TYPE_CHANGE_CANCELED");
        intent.putExtra("call_session", session);
        intent.putExtra("old_type", 0);
        intent.putExtra("new_type", 0);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "sent sendCallTypeChangeCanceledBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_CANCELED: reject add video ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendCallTypeChangeInvitationBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.TYPE_CHANGE_INVITATION");
        intent.putExtra("call_session", session);
        intent.putExtra("old_type", 0);
        intent.putExtra("new_type", 1);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_INVITATION: add video request no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_INVITATION: add video request ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendCallTypeChangeRejectBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.TYPE_CHANGE_REJECTED");
        intent.putExtra("call_session", session);
        intent.putExtra("old_type", 0);
        intent.putExtra("new_type", 0);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "sent CallTypeChangeRejectBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED_REJECTED: reject add video ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendCallTypeChangedBroadcast(CallSession session, int oldType, int newType) {
        Intent intent = new Intent("com.hihonor.rcs.call.TYPE_CHANGED");
        intent.putExtra("call_session", session);
        intent.putExtra("old_type", oldType);
        intent.putExtra("new_type", newType);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent CallTypeChangedBroadcast invalid sessionId.");
            return;
        }
        String typeName = newType == 1 ? "video" : "audio";
        SciLog.logNty(TAG, "EVENT_CALL_TYPE_CHANGED: switch to " + typeName + " ID: " + session.getSessionId() + " oldType: " + oldType + " newType: " + newType + " send broadcast result:" + broadcastSentResult);
    }

    /**
     * Sets the session to connected (4) whatever the result; the caller must pass a non-null
     * session.
     */
    private static void sendCallUnholdResultBroadcast(CallSession sessionTemp, long iResult) {
        int operateResult = mapScTerminatedCodeToSaNew(iResult);
        int oldStatus = sessionTemp.getStatus();
        sessionTemp.setStatus(4);
        Intent callHoldResultIntent = new Intent("com.hihonor.rcs.call.EVENT_CALL_UNHOLD_RESULT");
        callHoldResultIntent.putExtra("call_session", sessionTemp);
        callHoldResultIntent.putExtra("call_operate_result", operateResult);
        callHoldResultIntent.putExtra("old_status", oldStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(callHoldResultIntent);
        SciLog.logNty(TAG, "EVENT_CALL_UNHOLD_RESULT: call unhold result ID:" + sessionTemp.getSessionId());
    }

    private static void sendCameraStartedBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.CAMERA_STARTED");
        intent.putExtra("call_session", session);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent CameraStartedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_CAMERA_STARTED: camera started ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendCameraSwitchedBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.CAMERA_SWITCHED");
        intent.putExtra("call_session", session);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent CameraSwitchedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_CAMERA_SWITCHED: camera switched ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendConferenceEnteredBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.CONFERENCE_ENTERED");
        intent.putExtra("call_session", session);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent ConferenceEnteredBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_CONFERENCE_ENTERED: conference entered ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendDiagnosesReport(CallSession session, int iDiagnosesResult, int iDiagnosesSrc) {
        Intent intent = new Intent("com.hihonor.rcs.call.EVENT_CALL_DIAGNOSES_REPORT");
        intent.putExtra("call_session", session);
        intent.putExtra("call_diagnoses_result", iDiagnosesResult);
        intent.putExtra("call_diagnoses_src", iDiagnosesSrc);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_CALL_DIAGNOSES_REPORT: session ID:" + session.getSessionId() + ", iDiagnosesResult: " + iDiagnosesResult + ", iDiagnosesSrc: " + iDiagnosesSrc + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Mutes the microphone, plays the local key tone, sends the code to the native layer and
     * unmutes 500 ms later through a posted task. Only the single characters 0 to 9, star and
     * pound are accepted.
     */
    public static void sendDtmf(long sessionId, String dtmf) {
        int dtmfPlay;
        if (dtmf == null || TextUtils.isEmpty(dtmf)) {
            LogApi.e(TAG, "CallApi sendDtmf: dtmf is null.");
            return;
        }
        // The microphone stays muted while the key tone plays, until the posted unmute runs.
        audioManager.setMicrophoneMute(true);
        if (dtmf.equals("0")) {
            playTone(0);
            dtmfPlay = 0;
        } else if (dtmf.equals("1")) {
            playTone(1);
            dtmfPlay = 1;
        } else if (dtmf.equals("2")) {
            playTone(2);
            dtmfPlay = 2;
        } else if (dtmf.equals("3")) {
            playTone(3);
            dtmfPlay = 3;
        } else if (dtmf.equals("4")) {
            playTone(4);
            dtmfPlay = 4;
        } else if (dtmf.equals("5")) {
            playTone(5);
            dtmfPlay = 5;
        } else if (dtmf.equals("6")) {
            playTone(6);
            dtmfPlay = 6;
        } else if (dtmf.equals("7")) {
            playTone(7);
            dtmfPlay = 7;
        } else if (dtmf.equals("8")) {
            playTone(8);
            dtmfPlay = 8;
        } else if (dtmf.equals("9")) {
            playTone(9);
            dtmfPlay = 9;
        } else if (dtmf.equals("*")) {
            playTone(10);
            dtmfPlay = 10;
        } else if (dtmf.equals("#")) {
            playTone(11);
            dtmfPlay = 11;
        } else {
            LogApi.d(TAG, "CallApi sendDtmf: Unknown dtmf");
            // An unknown string unmutes at once and sends nothing.
            audioManager.setMicrophoneMute(false);
            return;
        }
        // The tone number itself is sent, cast to char, not the ASCII code of the key: star sends
        // char 10.
        SciCall.dtmfNative(sessionId, (char) dtmfPlay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _CallApi.audioManager.setMicrophoneMute(false);
            }
        }, 500);
    }

    /**
     * The caller guarantees a non-null session.
     */
    private static void sendDtmfEventReport(CallSession session, int iDtmfType) {
        Intent intent = new Intent("com.hihonor.rcs.call.EVENT_CALL_DTMF_EVENT_REPORT");
        intent.putExtra("call_session", session);
        intent.putExtra("call_dtmf_event_result", iDtmfType);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "sendDtmfEventReport: session ID:" + session.getSessionId() + ", iDtmfType: " + iDtmfType + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendEncodeResolutionChangeBroadcast(CallSession session, int iVideoType, int iWidth, int iHeight) {
        Intent intent = new Intent("com.hihonor.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE");
        intent.putExtra("call_session", session);
        intent.putExtra("video_type", iVideoType);
        intent.putExtra("video_width", iWidth);
        intent.putExtra("video_height", iHeight);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent sendEncodeResolutionChangeBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE: VideoType:" + iVideoType + " width:" + iWidth + " height:" + iHeight + " send broadcast result:" + broadcastSentResult);
    }

    private static void sendMediaErrBroadcast(int iErrcode, int iMediaType) {
        Intent intent = new Intent("com.hihonor.rcs.call.MEDIA_ERROR");
        intent.putExtra("media_errcode", iErrcode);
        intent.putExtra("media_type", iMediaType);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVNET_MEDIA_ERROR: error mediaType " + iMediaType + " errCode " + iErrcode + " send broadcast result:" + broadcastSentResult);
    }

    /**
     * The time is the value the miss-call receiver passed on, in milliseconds when it came from
     * the clock.
     */
    private static void sendMissCallBroadcast(String caller, long timesec) {
        Intent intent = new Intent("com.hihonor.rcs.call.MISS_CALL");
        intent.putExtra("caller", caller);
        intent.putExtra("time", timesec);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SciLog.logNty(TAG, "EVENT_MISS_CALL: caller " + caller + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendNetStatusChangeBroadcast(CallSession session, int iNetStatus) {
        Intent intent = new Intent("com.hihonor.rcs.call.VIDEO_NET_STATUS_CHANGE");
        intent.putExtra("call_session", session);
        intent.putExtra("net_status", iNetStatus);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent sendNetStatusChangeBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_NET_STATUS_CHANGE: recv net status change:" + iNetStatus + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendResolutionChangeBroadcast(CallSession session, int iVideoType, int iWidth, int iHeight) {
        Intent intent = new Intent("com.hihonor.rcs.call.VIDEO_RESOLUTION_CHANGE");
        intent.putExtra("call_session", session);
        intent.putExtra("video_type", iVideoType);
        intent.putExtra("video_width", iWidth);
        intent.putExtra("video_height", iHeight);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent sendResolutionChangeBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_RESOLUTION_CHANGE: VideoType:" + iVideoType + " width:" + iWidth + " height:" + iHeight + " send broadcast result:" + broadcastSentResult);
    }

    private static void sendRmvAssistantVideoInvitationBroadcast(CallSession sessionTemp) {
        Intent callAssitVidInvitationIntent = new Intent("com.hihonor.rcs.call.EVENT_CALL_RMVASSITANT");
        callAssitVidInvitationIntent.putExtra("call_session", sessionTemp);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(callAssitVidInvitationIntent);
        if (sessionTemp == null) {
            SciLog.logNty(TAG, "EVENT_CALL_RMVASSITANT: rmv assistant no session");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_RMVASSITANT: rmv assistant ID:" + sessionTemp.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendVideoFirstFrameArrivedBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.VIDEO_FIRST_FRAME_ARRIVED");
        intent.putExtra("call_session", session);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent sendVideoFirstFrameArrivedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED: recv first video frame ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    private static void sendVideoStreamArrivedBroadcast(CallSession session) {
        Intent intent = new Intent("com.hihonor.rcs.call.VIDEO_STREAM_ARRIVED");
        intent.putExtra("call_session", session);
        boolean broadcastSentResult = LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (session == null) {
            LogApi.d(TAG, "CallApi sent VideoStreamArrivedBroadcast invalid sessionId.");
            return;
        }
        SciLog.logNty(TAG, "EVENT_CALL_VIDEO_STREAM_ARRIVED: recv first video packet ID:" + session.getSessionId() + ", send broadcast result:" + broadcastSentResult);
    }

    /**
     * Changes the audio mode only on two listed models; elsewhere the current mode is left
     * untouched.
     */
    private static void setAudioModeInComunication() {
        String currentDevice = Build.MODEL;
        if (currentDevice.equalsIgnoreCase("GT-I9103") || currentDevice.equalsIgnoreCase("M030")) {
            LogApi.d(TAG, "setAudioModeInComunication currrent device is " + currentDevice);
            LogApi.d(SciCallCb.class.getName(), "Android 11 or bigger");
            audioManager.setMode(AUDIO_MODE_IN_COMMUNICATION);
        }
    }

    public static void setCallLogInsertSysDb(boolean isInsert) {
        isCallLogInsertSysDb = isInsert;
    }

    public static int setCameraRotate(int rotate) {
        return SciCall.setVideoCameraRotateNative(rotate);
    }

    public static int setDisplayType(int displayType) {
        return SciCall.setVideoDisplayTypeNative(displayType);
    }

    public static void setIsPlayIncomingRing(boolean isPlayRing) {
        isPlayIncomingRing = isPlayRing;
    }

    public static void setIsPlayTone(boolean isToneOn) {
        isPlayTone = isToneOn;
    }

    public static void setIsUseSysCallLog(boolean isUse) {
        isUseSysCallLog = isUse;
    }

    public static int setLocalVideoSurface(Surface surface) {
        return SciHmeVideo.setLocalSurfaceNative(surface);
    }

    public static int setPauseMode(int iMode) {
        return SciCall.setPauseModeNative(iMode);
    }

    /**
     * Reads the providers declared in this app's manifest (GET_PROVIDERS, flag 8) and hands the
     * matching authorities to RichAddressBookProvider and CallLogsProvider by case-insensitive
     * class-name comparison. A missing package is only logged.
     */
    private static void setProviderAuth(Context ctx) {
        try {
            ProviderInfo[] providers = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(), 8).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if ("com.hihonor.rcs.call.RichAddressBookProvider".equalsIgnoreCase(provider.name)) {
                        RichAddressBookProvider.setAuth(provider.authority);
                    } else if (CallLogsProvider.class.getName().equalsIgnoreCase(provider.name)) {
                        CallLogsProvider.setAuth(provider.authority);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogApi.d(TAG, "setProviderAuth: failed to setProviderAuth, error message" + e.getMessage());
        }
    }

    public static int setRemoteVideoSurface(Surface surface) {
        return SciHmeVideo.setRemoteSurfaceNative(surface);
    }

    public static int setRenderRotate(int rotate) {
        return SciCall.setVideoRenderRotateNative(rotate);
    }

    /**
     * Sends core count, maximum CPU frequency and the long and short screen sides to the native
     * layer; called once from initiateApi.
     */
    private static int setScreenKernelCpuFrequencyInfo() {
        int[] size = getScreenSizeInfo();
        return SciCall.setSystemInfoNative(getKernelAmount(), getCpuFrequency(), size[0], size[1]);
    }

    public static void setScreenOrientation(int iOriTo) {
        SciCall.setScreenOrientationNative(iOriTo);
    }

    public static void setSupWakeLock(boolean isSupWakeLockInPut) {
        isSupWakeLock = isSupWakeLockInPut;
    }

    public static int setVideoConfigSet(int iConfSet) {
        return SciCall.setVideoConfigSetNative(iConfSet);
    }

    /**
     * Converts the boolean to 1 or 0 for the native setter.
     */
    public static int setVideoHardwareAcc(boolean bInVideoHardwareAcc) {
        if (bInVideoHardwareAcc) {
            return SciCall.setVideoHardwareAccNative(1);
        }
        return SciCall.setVideoHardwareAccNative(0);
    }

    /**
     * setVideoPrefer and setVideoPreferSize call the same native setter.
     */
    public static int setVideoPrefer(int iSize) {
        return SciCall.setVideoPreferSizeNative(iSize);
    }

    public static int setVideoPreferSize(int iSize) {
        return SciCall.setVideoPreferSizeNative(iSize);
    }

    public static int setVideoQuality(int iQuality) {
        return SciCall.callSetVideoQualityNative(iQuality);
    }

    public static void showLocalVideo(long sessionId, boolean show) {
        SciCall.videoShowLocalNative(sessionId, show);
    }

    public static void showRemoteVideo(long sessionId, boolean show) {
        SciCall.videoShowRemoteNative(sessionId, show);
    }

    public static void showVideoWindow(long sessionId) {
        SciCall.videoWinShowNative(sessionId);
    }

    public static void startAudio(long sessionId) {
        SciCall.audioStartNative(sessionId);
    }

    /**
     * Restarts the call-wait tone from the callwait raw resource on the voice-call stream and
     * stops it after CALL_WAIT_TONE_PLAY_TIME (2000 ms); isPlayTone is not consulted.
     */
    private static void startCallWaitTone() {
        stopCallWaitTone();
        String packageName = mContext.getPackageName();
        int resSoundFile = mContext.getResources().getIdentifier("callwait", "raw", packageName);
        // Without the resource nothing is posted.
        if (resSoundFile == 0) {
            return;
        }
        mediaPlayerCallWait = createRingToneFromRaw(mContext, resSoundFile, 0);
        if (mediaPlayerCallWait != null) {
            mediaPlayerCallWait.start();
        }
        // The stop task is posted even when the player could not be built; stopCallWaitTone checks
        // for null, so it does nothing then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _CallApi.stopCallWaitTone();
            }
        }, (long) CALL_WAIT_TONE_PLAY_TIME);
    }

    /**
     * Builds the incoming ring when tones are enabled; any ring already playing is stopped first.
     */
    private static void startRingTone(long lMediaid) {
        if (true == isPlayTone) {
            stopRingTone();
            // Mode IN_CALL (2) with a wired headset, RINGTONE (1) otherwise.
            if (audioManager.isWiredHeadsetOn()) {
                audioManager.setMode(2);
            } else {
                audioManager.setMode(1);
            }
            String packageName = mContext.getPackageName();
            String soundName = "ring";
            int type = SciCall.getAlertInfoTypeNative((int) lMediaid);
            // The ring sound is ring unless the call's alert-info type is 8 to 13, which picks
            // pattern1 to pattern6; type 9, for example, plays pattern2.
            if (8 == type) {
                soundName = "pattern1";
            } else if (9 == type) {
                soundName = "pattern2";
            } else if (10 == type) {
                soundName = "pattern3";
            } else if (11 == type) {
                soundName = "pattern4";
            } else if (12 == type) {
                soundName = "pattern5";
            } else if (13 == type) {
                soundName = "pattern6";
            }
            int resSoundFile = mContext.getResources().getIdentifier(soundName, "raw", packageName);
            // With Bluetooth available SCO is turned on and the mode forced to IN_CALL, overriding
            // the choice above.
            if (isBluetoothAvailable()) {
                LogApi.d(TAG, "startRingTone  Bluetooth is Available");
                turnBluetoothSco(true);
                audioManager.setMode(2);
            }
            if (resSoundFile != 0) {
                // Through Bluetooth or a wired headset the ring plays on the voice-call stream
                // (0), otherwise on the ring stream (2).
                mediaPlayerRing = createRingToneFromRaw(mContext, resSoundFile, (isBluetoothAvailable() || audioManager.isWiredHeadsetOn()) ? 0 : 2);
                if (mediaPlayerRing != null) {
                    mediaPlayerRing.start();
                }
            }
        }
    }

    /**
     * Plays the looping ringback raw resource, on the system stream (1) for one listed model and
     * the voice-call stream (0) otherwise; it runs until stopRingbackTone on accept, alert or end.
     */
    private static void startRingbackTone() {
        if (true == isPlayTone) {
            stopRingbackTone();
            String packageName = mContext.getPackageName();
            int resSoundFile = mContext.getResources().getIdentifier("ringback", "raw", packageName);
            if (resSoundFile != 0) {
                if (Build.MODEL.equalsIgnoreCase("HTC X720d")) {
                    LogApi.d(TAG, "startRingbackTone current device is HTC X720d");
                    mediaPlayerRingback = createRingToneFromRaw(mContext, resSoundFile, 1);
                } else {
                    mediaPlayerRingback = createRingToneFromRaw(mContext, resSoundFile, 0);
                }
                if (mediaPlayerRingback != null) {
                    mediaPlayerRingback.start();
                }
            }
        }
    }

    /**
     * Plays the end tone that matches the mapped end reason, or restores audio at once when none
     * can play.
     */
    private static void startTerminateTone(long reason) {
        stopTerminateTone();
        // When the speaker is off, switches to IN_CALL mode and to SCO if Bluetooth is available.
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setMode(2);
            if (isBluetoothAvailable()) {
                turnBluetoothSco(true);
            }
        }
        String packageName = mContext.getPackageName();
        int toneRes = 0;
        // Reason 0 picks term, 1 call_failed, 2 busy; any other reason leaves id 0, so nothing
        // plays.
        switch ((int) reason) {
            case 0:
                toneRes = mContext.getResources().getIdentifier("term", "raw", packageName);
                break;
            case 1:
                toneRes = mContext.getResources().getIdentifier("call_failed", "raw", packageName);
                break;
            case 2:
                toneRes = mContext.getResources().getIdentifier("busy", "raw", packageName);
                break;
        }
        // Without a playing tone no posted task will restore audio, so it is restored here.
        if (!isPlayTerminateToneSuccessfully(toneRes)) {
            restoreSystemAudioConfig();
        }
    }

    /**
     * Vibrates only when tones are enabled; the system Vibrator is fetched here and cached for
     * stopVibrate.
     */
    private static void startVibrate() {
        if (true != isPlayTone) {
            return;
        }
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        stopVibrate();
        // Pattern {1000, 1000} with repeat index 0: wait one second, vibrate one second, and
        // repeat until cancelled.
        vibrator.vibrate(new long[]{1000, 1000}, 0);
    }

    public static void startVideo(long sessionId) {
        SciCall.videoStartNative(sessionId);
    }

    public static void stopAudio(long sessionId) {
        SciCall.audioStopNative(sessionId);
    }

    /**
     * Each stop method stops, releases and nulls its player, so repeated stops are harmless and
     * the next start builds a fresh player.
     */
    private static void stopCallWaitTone() {
        MediaPlayer mediaPlayer = mediaPlayerCallWait;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayerCallWait.release();
            mediaPlayerCallWait = null;
        }
    }

    private static void stopRingTone() {
        MediaPlayer mediaPlayer = mediaPlayerRing;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayerRing.release();
            mediaPlayerRing = null;
        }
    }

    private static void stopRingbackTone() {
        MediaPlayer mediaPlayer = mediaPlayerRingback;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayerRingback.release();
            mediaPlayerRingback = null;
        }
    }

    private static void stopTerminateTone() {
        MediaPlayer mediaPlayer = mediaPlayerTerminate;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayerTerminate.release();
            mediaPlayerTerminate = null;
        }
    }

    /**
     * Does nothing until startVibrate has cached the Vibrator.
     */
    private static void stopVibrate() {
        Vibrator currentVibrator = vibrator;
        if (currentVibrator != null) {
            currentVibrator.cancel();
        }
    }

    public static void stopVideo(long sessionId) {
        SciCall.videoStopNative(sessionId);
    }

    public static void switchCamera() {
        SciMedia.switchCam();
    }

    public static void switchCameraTo(int cameraId) {
        SciMedia.switchCamToNative(cameraId);
    }

    public static void switchSpeaker() {
        SciMedia.switchSpk();
    }

    public static void switchSpeakerTo(int speakerId) {
        SciMedia.switchSpkToXNative(speakerId);
    }

    /**
     * Stops local alerts, hides the local preview when a foreground video call exists, asks the
     * native layer to end the call and then restores audio, which is skipped while another call
     * remains. The session stays recorded until the native end event reaches
     * receiveCallSessionTerminated.
     */
    public static void terminateCall(long sessionToTerminate) {
        stopTerminateTone();
        stopRingTone();
        stopVibrate();
        if (SciCall.existFgVideoCall()) {
            showLocalVideo(sessionToTerminate, false);
        }
        SciCall.term(sessionToTerminate, 0);
        restoreSystemAudioConfig();
    }

    /**
     * Does nothing when Bluetooth is unavailable or initiateApi has not run.
     */
    public static void turnBluetoothSco(boolean enable) {
        if (!isBluetoothAvailable()) {
            LogApi.d(TAG, "turnBluetoothSco. !isBluetoothAvailable");
        } else if (audioManager == null) {
        } else {
            if (enable) {
                LogApi.d(TAG, "turnBluetoothSco. set on");
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                return;
            }
            LogApi.d(TAG, "turnBluetoothSco. set off");
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    public static void unholdAudio(long sessionId) {
        SciCall.audioUnHoldNative(sessionId);
    }

    private static void unregisterCSCallStatusChangeReceiver() {
        mContext.unregisterReceiver(csCallStateReceiver);
        csCallStateReceiver = null;
    }

    /**
     * Marks the session connected (4) and stamps its occur date, which the call log later uses.
     */
    private static void updateCallSessionOnAccepted(long sessionId, boolean isVideoCall) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnAccepted session is null.");
            return;
        }
        int oldStatus = sessionTemp.getStatus();
        // Answering (8) is reported as incoming (2) in the broadcast's old status.
        if (oldStatus == 8) {
            oldStatus = 2;
        }
        sessionTemp.setStatus(4);
        sessionTemp.setOccurDate(System.currentTimeMillis());
        // Detail types rewrite origin and type: 3 becomes audio with origin 1; 5 answered without
        // video becomes audio with origin 2; 6 takes origin 4 or 1 and type 1 or 0 from the video
        // flag.
        int sessionTempType = sessionTemp.getDetailsType();
        if (sessionTempType != 3) {
            if (sessionTempType != 5) {
                if (sessionTempType == 6) {
                    int originType = isVideoCall ? 4 : 1;
                    sessionTemp.setOriginType(originType);
                    sessionTemp.setType(isVideoCall ? 1 : 0);
                }
            } else if (!isVideoCall) {
                sessionTemp.setOriginType(2);
                sessionTemp.setType(0);
            }
        } else {
            sessionTemp.setOriginType(1);
            sessionTemp.setType(0);
        }
        sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 4);
        // Answer statistics are logged only on the calling side, once for the session's type.
        if (SciCall.isCallerNative(sessionId)) {
            if (sessionTemp.getType() == 0) {
                SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_ANSWER, SA_SUCCESSRATE, false);
                SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_ANSWER, SA_SUCCESSRATE_AUTOTEST, true);
            }
            if (1 == sessionTemp.getType()) {
                SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_ANSWER, SA_SUCCESSRATE, false);
                SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_ANSWER, SA_SUCCESSRATE_AUTOTEST, true);
            }
        }
    }

    /**
     * Marks the session alerting (3) with its early-media flag and broadcasts the change.
     */
    private static void updateCallSessionOnAlerted(long sessionId, boolean isEarlyMedia) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnAlerted session is null.");
            return;
        }
        int oldStatus = sessionTemp.getStatus();
        sessionTemp.setStatus(3);
        sessionTemp.setWithEarlyMedia(isEarlyMedia);
        sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 3);
        // Ring statistics are logged only when the previous status was outgoing (1), so a repeated
        // alert is not counted again.
        if (1 == oldStatus) {
            if (sessionTemp.getType() == 0) {
                SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_RING, SA_SUCCESSRATE, false);
                SciUplog.logStatic(CAAS_AUDIOCALL, AUDIOCALL_RING, SA_SUCCESSRATE_AUTOTEST, true);
            }
            if (1 == sessionTemp.getType()) {
                SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_RING, SA_SUCCESSRATE, false);
                SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_RING, SA_SUCCESSRATE_AUTOTEST, true);
            }
        }
    }

    /**
     * Moves the session to held (6) and broadcasts the change.
     */
    private static void updateCallSessionOnHeld(long sessionId) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnHeld session is null.");
            return;
        }
        int oldStatus = sessionTemp.getStatus();
        sessionTemp.setStatus(6);
        sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 6);
    }

    /**
     * During an established conference the result is dropped.
     */
    private static void updateCallSessionOnHoldResult(long sessionId, long iResult) {
        if (ConferenceApi.isConferenceEstablished()) {
            LogApi.d(TAG, "CallApi reveiveCallSessionUnholdResult: 3pty conference, sessionId: " + sessionId);
            return;
        }
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnHoldResult session is null.");
        } else if (iResult == 0) {
            // A successful result (0) moves the session to hold (5); a failed one broadcasts the
            // old status as both old and new.
            int oldStatus = sessionTemp.getStatus();
            sessionTemp.setStatus(5);
            sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 5);
        } else {
            int oldStatus2 = sessionTemp.getStatus();
            sessionTemp.setStatus(5);
            sendCallStatusChangedBroadcast(sessionTemp, oldStatus2, oldStatus2);
        }
    }

    /**
     * Moves the session to outgoing (1); unknown ids and an empty registry are only logged.
     */
    private static void updateCallSessionOnOutgoing(long sessionId) {
        if (callSessionsHash == null) {
            LogApi.d(TAG, "updateCallSessionOnOutgoing callSessionsHash is null.");
            return;
        }
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnOutgoing session is null.");
            return;
        }
        int oldStatus = sessionTemp.getStatus();
        sessionTemp.setStatus(1);
        sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 1);
    }

    /**
     * Sets the session idle, reacts for other waiting sessions, writes the call log and broadcasts
     * the change to idle.
     */
    private static void updateCallSessionOnTerm(long sessionId) {
        LogApi.d(TAG, "CallApi updateCallSessionOnTerm: sessionId " + sessionId);
        int callDuration = 0;
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnTerm session is null.");
            return;
        }
        int oldStatus = sessionTemp.getStatus();
        // Duration is computed only for a connected (4) session, so an unanswered call is logged
        // with 0.
        if (sessionTemp.getStatus() == 4) {
            callDuration = sessionTemp.calcDuration();
        }
        sessionTemp.setStatus(0);
        // The ended session is idle by now, so it never matches itself. When the local side ended
        // the call, each other session still incoming (2) is accepted with 0 and marked answering
        // (8): ending a connected call while a second one waits answers the waiting one.
        for (Long id : callSessionsHash.keySet()) {
            CallSession sessionItem = callSessionsHash.get(id);
            if (2 == sessionItem.getStatus() && !sessionTemp.isTerminatedByPeer()) {
                sessionItem.accept(0);
                sessionItem.setStatus(8);
            }
        }
        // The call log is written only with a CallLogs instance, the insert switch on, a SIP cause
        // other than 200 and no established conference.
        if (CallLogs.getInstance() != null && isCallLogInsertSysDb && 200 != sessionTemp.getSipCause() && !ConferenceApi.isConferenceEstablished()) {
            String phoneNumber = sessionTemp.getPeer().getNumber();
            String originNum;
            String destUri;
            String additionalContent;
            // For incoming calls the peer URI is overwritten with the SIP content at index 0
            // before logging.
            if (sessionTemp.isInComing()) {
                originNum = sessionTemp.getSipContent(0);
                sessionTemp.getPeer().setUri(originNum);
                destUri = sessionTemp.getSipContent(1);
                additionalContent = sessionTemp.getSipContent(3);
            } else {
                originNum = sessionTemp.getPeer().getUri();
                destUri = null;
                additionalContent = null;
            }
            // Reduces a SIP address to its user part: sip:12345@host becomes 12345.
            if (phoneNumber.startsWith(CALL_NUMBER_PREFIX)) {
                phoneNumber = phoneNumber.substring(CALL_NUMBER_PREFIX.length());
            }
            if (phoneNumber.contains("@")) {
                phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf("@"));
            }
            // The system form takes number, name, type, duration and date; the other form adds
            // origin number, destination URI and the extra content.
            if (getIsUseSysCallLog()) {
                CallLogs.getInstance().insertCallLogRecord(phoneNumber, sessionTemp.getPeer().getName(), sessionTemp.getDetailsType(), callDuration, sessionTemp.getOccurDate());
            } else {
                CallLogs.getInstance().insertCallLogRecord(phoneNumber, sessionTemp.getPeer().getName(), originNum, sessionTemp.getDetailsType(), callDuration, sessionTemp.getOccurDate(), destUri, additionalContent);
            }
        }
        sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 0);
    }

    /**
     * Moves the session to connected (4) and broadcasts the change.
     */
    private static void updateCallSessionOnUnheld(long sessionId) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnUnheld session is null.");
            return;
        }
        int oldStatus = sessionTemp.getStatus();
        sessionTemp.setStatus(4);
        sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 4);
    }

    /**
     * A successful result moves the session to connected (4); a failure broadcasts the old status
     * as both values and leaves it unchanged.
     */
    private static void updateCallSessionOnUnholdResult(long sessionId, long iResult) {
        CallSession sessionTemp = callSessionsHash.get(Long.valueOf(sessionId));
        if (sessionTemp == null) {
            LogApi.d(TAG, "updateCallSessionOnUnholdResult session is null.");
        } else if (iResult == 0) {
            int oldStatus = sessionTemp.getStatus();
            sessionTemp.setStatus(4);
            sendCallStatusChangedBroadcast(sessionTemp, oldStatus, 4);
        } else {
            int oldStatus2 = sessionTemp.getStatus();
            sendCallStatusChangedBroadcast(sessionTemp, oldStatus2, oldStatus2);
        }
    }

    /**
     * Replaces null or empty values with a single space before adding, so each string field is
     * present in the buffer.
     */
    private static void xbufAddStrByDefalt(long addr, int field, String value) {
        if (TextUtils.isEmpty(value)) {
            value = " ";
        }
        SciXBuffer.XBufAddStrNative(addr, field, value);
    }

    /**
     * Shared by initiateVideoCall and initiateVideoCallX: counts the attempt, checks ability,
     * starts the native call with both windows, then schedules ringback, applies speaker routing
     * and locks, and records the session.
     */
    private static CallSession initiateVideoCall(String contact, long dwX, long dwY, long dwWidth, long dwHeight, long dwMiniX, long dwMiniY, long dwMiniWidth, long dwMiniHeigth) {
        SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_SENDCOUNT, SA_SUCCESSRATE, false);
        SciUplog.logStatic(CAAS_VIDEOCALL, VIDEOCALL_SENDCOUNT, SA_SUCCESSRATE_AUTOTEST, true);
        CallSession session = initCallSession(contact, 1, 5, false);
        int canInitiate = checkInitiateCallAbility(session);
        if (canInitiate != 0) {
            return session;
        }
        SciCall.VIDEO_WIN winRegular = new SciCall.VIDEO_WIN();
        winRegular.stRect = new SciCall.RECT();
        winRegular.stRect.dwX = dwX;
        winRegular.stRect.dwY = dwY;
        winRegular.stRect.dwWidth = dwWidth;
        winRegular.stRect.dwHeight = dwHeight;
        SciCall.VIDEO_WIN winMini = new SciCall.VIDEO_WIN();
        winMini.stRect = new SciCall.RECT();
        winMini.stRect.dwX = dwMiniX;
        winMini.stRect.dwY = dwMiniY;
        winMini.stRect.dwWidth = dwMiniWidth;
        winMini.stRect.dwHeight = dwMiniHeigth;
        long[] callId = {0L};
        if (SciCall.videoNative(contact, 0, winRegular, winMini, callId) != 0) {
            LogApi.d(TAG, "CallApi initiateVideoCall: initiate video call failed");
            session.setErrCode(1);
            return session;
        }
        LogApi.d(TAG, "initiateVideoCall isAdaptedPhone:" + isAdaptedPhone() + "current device " + Build.MODEL);
        scheduleLocalRingBackTone();
        configInitCallAudioSettings(true);
        acquireKeyguardWakeWifiLocks();
        session.setSessionId(callId[0]);
        recordCallSession(session);
        return session;
    }

    /**
     * Valid pairs: results 0, 3, 4 and 5 with any source, 1 with source 0 to 10, 2 with source 11
     * to 14; other results fail. Example: (1, 12) fails, (2, 12) passes.
     */
    private static boolean checkDiagnosesReport(int iDiagnosesResult, int iDiagnosesSrc) {
        if (iDiagnosesResult == 0) {
            return true;
        }
        if (iDiagnosesResult == 1) {
            return iDiagnosesSrc >= 0 && iDiagnosesSrc <= 10;
        }
        if (iDiagnosesResult == 2) {
            return iDiagnosesSrc >= 11 && iDiagnosesSrc <= 14;
        }
        if (iDiagnosesResult == 3) {
            return true;
        }
        if (iDiagnosesResult == 4) {
            return true;
        }
        if (iDiagnosesResult == 5) {
            return true;
        }
        return false;
    }

    /**
     * Accepts only sources 0 to 3.
     */
    public static boolean isAudioRecordSourceLegal(int source) {
        return source == 1 || source == 0 || source == 2 || source == 3;
    }
}
