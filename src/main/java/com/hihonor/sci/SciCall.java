/*
 * Exposes a native call-control library to Java as static methods covering capability queries,
 * placing and answering audio, video, video-share and conference calls, in-call control, media
 * settings and configuration. Most public methods are thin wrappers: a public XxxNative method
 * forwards its arguments to a private native Xxx and returns the native result unchanged. Some
 * wrappers first reject a null array or object argument by returning 1 without calling native
 * code. Ending a call is split in two: term hides local video right away and queues a message on
 * the static mHandler, whose handleMessage later calls native termX with the same call id and
 * cookie. initial passes two library names to SciSys.loadLib and then calls native init, and the
 * integer constants give fixed codes for call types, states, options and keys.
 */
package com.hihonor.sci;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * All members are static and callers never create an instance; apart from mHandler every field is
 * a compile-time constant, so the only Java-side runtime state is the message queue behind that
 * handler.
 */
@SuppressWarnings("unused")
public class SciCall {

    /**
     * Public entry to the native videoShowLocal declared further down; term calls it with false
     * before it queues the termination, and the native return code comes back unchanged.
     */
    public static int videoShowLocalNative(long callId, boolean isShow) {
        return videoShowLocal(callId, isShow);
    }

    /**
     * Same forwarding as videoShowLocalNative but for the remote view; term does not call this
     * one, so ending a call leaves the remote view setting to native code.
     */
    public static int videoShowRemoteNative(long callId, boolean isShow) {
        return videoShowRemote(callId, isShow);
    }

    /**
     * Both Bundle keys are written by term and read by handleMessage; if only one side were
     * renamed, Bundle.getLong would return its default 0 and termX would receive call id 0 or
     * cookie 0.
     */
    private static final String HANDLER_IE_CALLID = "HANDLER_IE_CALLID";
    private static final String HANDLER_IE_COOKIE = "HANDLER_IE_COOKIE";
    /**
     * The only message code this class sends or handles; a message with any other what value
     * reaches handleMessage and is ignored.
     */
    private static final int HANDLER_MSG_DELAY_TERM = 0;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that initializes this
     * class, which is the thread that makes the first static method call here. That thread must
     * already have a Looper, or the constructor throws a RuntimeException and class initialization
     * fails. Every queued termX then runs on that same thread.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Guard against a null message so the later field reads cannot throw.
            if (msg == null) {
                return;
            }
            // The base Handler.handleMessage has an empty body, so this call has no effect on
            // dispatch and the code check below decides everything.
            super.handleMessage(msg);
            // Only term builds messages with this code. For example, term(42, 7) stores 42 under
            // HANDLER_IE_CALLID and 7 under HANDLER_IE_COOKIE, and this branch reads them back and
            // calls termX(42, 7).
            if (msg.what == HANDLER_MSG_DELAY_TERM) {
                Bundle data = msg.getData();
                long callId = data.getLong(HANDLER_IE_CALLID);
                long cookie = data.getLong(HANDLER_IE_COOKIE);
                // The return code of termX is discarded; term has already returned 0 to its
                // caller, so a failed termination is never reported through Java.
                termX(callId, cookie);
            }
        }
    };

    /**
     * Public natives such as these capability checks have no Java wrapper and go straight to
     * native code; like every native method here, they throw UnsatisfiedLinkError if their library
     * has not been bound yet (see initial).
     */
    public static native boolean canAudio();

    public static native boolean canVideo();

    public static native boolean canConf();

    public static native boolean canVideoShare();

    public static native void destroy();

    public static final int MAX_NAME_LEN = 128;

    public static final int MAX_NUM_LEN = 128;

    public static final int MAX_URI_LEN = 128;

    private static native int setArsEnable(int arsEnableMode);

    private static native int setAudioCallDftSpkPos(int audioCallDftSpkPos);

    private static native int setVideoCallDftSpkPos(int videoCallDftSpkPos);

    /**
     * Typical wrapper shape used across the class: the public method adds nothing but a call to
     * the private native method, so callers see the raw native status code.
     */
    public static int setArsEnableNative(int arsEnableMode) {
        return setArsEnable(arsEnableMode);
    }

    public static int setAudioCallDftSpkPosNative(int audioCallDftSpkPos) {
        return setAudioCallDftSpkPos(audioCallDftSpkPos);
    }

    public static int setVideoCallDftSpkPosNative(int videoCallDftSpkPos) {
        return setVideoCallDftSpkPos(videoCallDftSpkPos);
    }

    /**
     * Four consecutive codes 0 to 3, followed by two separate base values, 1 and 2; these two
     * groups overlap numerically, so a value cannot tell which group it came from.
     */
    public static final int EN_MTC_CALL_NAT_NULL = 0x0000;
    public static final int EN_MTC_CALL_NAT_P2P = 0x0001;
    public static final int EN_MTC_CALL_NAT_P2N = 0x0002;
    public static final int EN_MTC_CALL_NAT_N2N = 0x0003;
    public static final int EN_MTC_CALL_EXPARA_BASE1 = 0x01;
    public static final int EN_MTC_CALL_EXPARA_BASE2 = 0x02;

    /**
     * Call type codes 0 to 3; these are plain ints, so nothing here stops a caller from passing a
     * value outside the range.
     */
    public static final int TYPE_AUDIO_CALL = 0;
    public static final int TYPE_VIDEO_CALL = 1;
    public static final int TYPE_VIDEO_SHARE = 2;
    public static final int TYPE_CONF_CALL = 3;

    /**
     * Ten consecutive state codes from 0 for STATUS_IDLE to 9 for STATUS_TERMED; because these are
     * compile-time constants inlined into callers, renumbering one also means recompiling every
     * user.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_BOOKED = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_CALLING = 3;
    public static final int STATUS_INCOMING = 4;
    public static final int STATUS_ALERTING = 5;
    public static final int STATUS_ANSWERING = 6;
    public static final int STATUS_TALKING = 7;
    public static final int STATUS_TERMING = 8;
    public static final int STATUS_TERMED = 9;

    /**
     * Two display modes, 0 and 1.
     */
    public static final int VIDEO_DISPLAY_TYPE_BORDER = 0;
    public static final int VIDEO_DISPLAY_TYPE_CLIP = 1;

    /**
     * Meeting field codes run from 0 to 15 without gaps; the attendee codes below start at 50, so
     * no code between 16 and 49 is defined here.
     */
    public static final int EN_CALL_MEETING_XEVNT_IE_START_TIME = 0;
    public static final int EN_CALL_MEETING_XEVNT_IE_TIME_ZONE = 1;
    public static final int EN_CALL_MEETING_XEVNT_IE_TIME_LENGTH = 2;
    public static final int EN_CALL_MEETING_XEVNT_IE_SIZE = 3;
    public static final int EN_CALL_MEETING_XEVNT_IE_SUBJECT = 4;
    public static final int EN_CALL_MEETING_XEVNT_IE_MEDIA_TYPE = 5;
    public static final int EN_CALL_MEETING_XEVNT_IE_LANGUAGE = 6;
    public static final int EN_CALL_MEETING_XEVNT_IE_ENCRYPT_TYPE = 7;
    public static final int EN_CALL_MEETING_XEVNT_IE_IS_AUTO_INVITE = 8;
    public static final int EN_CALL_MEETING_XEVNT_IE_IS_ALLOW_RECORD = 9;
    public static final int EN_CALL_MEETING_XEVNT_IE_USER_TYPE = 10;
    public static final int EN_CALL_MEETING_XEVNT_IE_IS_AUTO_PROLONG = 11;
    public static final int EN_CALL_MEETING_XEVNT_IE_IS_AUTO_RECORD = 12;
    public static final int EN_CALL_MEETING_XEVNT_IE_IS_WAIT_CHAIRMAN = 13;
    public static final int EN_CALL_MEETING_XEVNT_IE_IS_CYCLE_TYPE = 14;
    public static final int EN_CALL_MEETING_XEVNT_IE_SCHEDULER_NAME = 15;

    /**
     * Attendee field codes run from 50 to 58.
     */
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_NAME = 50;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_NUMBER = 51;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_LEFTNUMBER = 52;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_RIGHTNUMBER = 53;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_SMSNUMBER = 54;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_EMAIL = 55;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_ROLE = 56;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_ACCOUNTID = 57;
    public static final int EN_CALL_MEETING_XEVNT_IE_ATTENDEE_COUNT = 58;

    public static final int INVALID_ID = 255;

    /**
     * The values are degrees equal to the numbers in their names, not indexes 0 to 3; passing 1
     * where VIDEO_CAMERA_ROTATE_90 is meant sends a different value.
     */
    public static final int VIDEO_CAMERA_ROTATE_0 = 0;
    public static final int VIDEO_CAMERA_ROTATE_90 = 90;
    public static final int VIDEO_CAMERA_ROTATE_180 = 180;
    public static final int VIDEO_CAMERA_ROTATE_270 = 270;

    /**
     * MAJOR values (11, 13, 32, 43, 44, 46) and MINOR values (14 to 20, 24, 25) are two separate
     * sets of codes.
     */
    public static final int EN_CTS_CFG_MAJOR_SUPT_AUDIO_CODEC = 11;
    public static final int EN_CTS_CFG_MAJOR_SUPT_VIDEO_CODEC = 13;
    public static final int EN_CTS_CFG_MAJOR_AUDIO_CODEC_PRIORITY = 32;
    public static final int EN_CTS_CFG_MAJOR_VIDEO_CODEC_PRIORITY = 43;
    public static final int EN_CTS_CFG_MAJOR_PREVIEW_BEFORE_CONNED = 44;
    public static final int EN_CTS_CFG_MAJOR_AUDIO_CODEC_REDTIMES = 46;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_OPUS = 14;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_ILBC = 15;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_PCMU = 16;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_PCMA = 17;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_G729 = 18;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_AMR = 19;
    public static final int EN_CTS_CFG_MINOR_AUDIO_CODEC_AMR_WB = 20;
    public static final int EN_CTS_CFG_MINOR_VIDEO_CODEC_H263 = 24;
    public static final int EN_CTS_CFG_MINOR_VIDEO_CODEC_H264 = 25;

    /**
     * A body type code and a minor type code, kept as two separate numbers.
     */
    public static final int SCI_INFO_BODY_TYPE_APP = 5;
    public static final int SCI_INFO_BODY_MINOR_TYPE_XML = 44;

    /**
     * Each service comes as a pair: the even value is the ACTIVE code and the following odd value
     * is the DEACTIVE code, for example SCI_CALL_ACTIVE_CFB is 4 and SCI_CALL_DEACTIVE_CFB is 5,
     * covering 0 to 23 in total.
     */
    public static final int SCI_CALL_ACTIVE_CW = 0;
    public static final int SCI_CALL_DEACTIVE_CW = 1;
    public static final int SCI_CALL_ACTIVE_CFU = 2;
    public static final int SCI_CALL_DEACTIVE_CFU = 3;
    public static final int SCI_CALL_ACTIVE_CFB = 4;
    public static final int SCI_CALL_DEACTIVE_CFB = 5;
    public static final int SCI_CALL_ACTIVE_CFNRY = 6;
    public static final int SCI_CALL_DEACTIVE_CFNRY = 7;
    public static final int SCI_CALL_ACTIVE_CFNRC = 8;
    public static final int SCI_CALL_DEACTIVE_CFNRC = 9;
    public static final int SCI_CALL_ACTIVE_CFNL = 10;
    public static final int SCI_CALL_DEACTIVE_CFNL = 11;
    public static final int SCI_CALL_ACTIVE_CFNLVM = 12;
    public static final int SCI_CALL_DEACTIVE_CFNLVM = 13;
    public static final int SCI_CALL_ACTIVE_CLIP = 14;
    public static final int SCI_CALL_DEACTIVE_CLIP = 15;
    public static final int SCI_CALL_ACTIVE_CLIR = 16;
    public static final int SCI_CALL_DEACTIVE_CLIR = 17;
    public static final int SCI_CALL_ACTIVE_CNIR = 18;
    public static final int SCI_CALL_DEACTIVE_CNIR = 19;
    public static final int SCI_CALL_ACTIVE_COLP = 20;
    public static final int SCI_CALL_DEACTIVE_COLP = 21;
    public static final int SCI_CALL_ACTIVE_COLR = 22;
    public static final int SCI_CALL_DEACTIVE_COLR = 23;

    /**
     * Three status codes, 0 to 2.
     */
    public static final int STATCODE_NORMAL = 0;
    public static final int STATCODE_NOT_AVAILABLE = 1;
    public static final int STATCODE_BUSY = 2;

    /**
     * 200 is the SIP success response code; unlike the other constants here it is declared long.
     */
    public static final long EN_SCI_CALL_SIP_REASON_CODE_OK = 200;

    /**
     * Six consecutive pattern codes from 8 to 13.
     */
    public static final int SCI_CALL_TYPE_PATTERN1 = 8;
    public static final int SCI_CALL_TYPE_PATTERN2 = 9;
    public static final int SCI_CALL_TYPE_PATTERN3 = 10;
    public static final int SCI_CALL_TYPE_PATTERN4 = 11;
    public static final int SCI_CALL_TYPE_PATTERN5 = 12;
    public static final int SCI_CALL_TYPE_PATTERN6 = 13;

    /**
     * Digits map to their own value, star to 10 and pound to 11. dtmfNative takes a char, so
     * DTMF_5 needs a cast and becomes the character with code 5, not the character '5'.
     */
    public static final int DTMF_0 = 0;
    public static final int DTMF_1 = 1;
    public static final int DTMF_2 = 2;
    public static final int DTMF_3 = 3;
    public static final int DTMF_4 = 4;
    public static final int DTMF_5 = 5;
    public static final int DTMF_6 = 6;
    public static final int DTMF_7 = 7;
    public static final int DTMF_8 = 8;
    public static final int DTMF_9 = 9;
    public static final int DTMF_STAR = 10;
    public static final int DTMF_POUND = 11;

    /**
     * Plain mutable holder with four public long fields that default to 0; it has no constructor
     * or checks, so any values set here are passed to native code as they are.
     */
    public static class RECT {

        public long dwX;
        public long dwY;
        public long dwWidth;
        public long dwHeight;
    }

    /**
     * Holds a single rectangle; stRect stays null until a caller assigns it.
     */
    public static class VIDEO_WIN {

        public RECT stRect;
    }

    private static native int getAlertInfoType(int acceptCount);

    private static native boolean isHold(long callId);

    /**
     * Query natives from here on are public and have no wrapper, so callers pass their arguments
     * straight to native code.
     */
    public static native long getInCallCount();

    public static native int getLocalRingDelayTime();

    private static native boolean getAnswerMode(int paraType);

    private static native int setCallFactUri(String sciCallFactUri);

    public static native int getMaxFgCallNum();

    public static native int getMaxBgCallNum();

    public static native int getMaxIncomingNum();

    public static native int getMaxConfPtptNum();

    public static native long getFgCall();

    public static native long getFgConf();

    public static native long getFgAudioCall();

    public static native long getFgVideoShare();

    public static native long getCallCount();

    public static native long getFgAudioCallCount();

    public static native long getBgCallCount();

    public static native boolean existCSCall();

    public static native boolean existLocalConf();

    public static native boolean existServerConf();

    public static native boolean existEstablishingCall();

    public static native boolean existFgAudioCall();

    public static native boolean existFgVideoCall();

    public static native boolean existFgVideoShare();

    private static native int setSystemInfo(int enAudioInput, int enAudioOutput, int enMicControlCallDefault, int callID);

    /**
     * Forwards the four ints unchanged; note that the call id here is an int, while most methods
     * in this class take call ids as long, so a long id must be narrowed before it is passed.
     */
    public static int setSystemInfoNative(int enAudioInput, int enAudioOutput, int enMicControlCallDefault, int callID) {
        return setSystemInfo(enAudioInput, enAudioOutput, enMicControlCallDefault, callID);
    }

    public static native int notifyCSOffHook();

    public static native int notifyCSIdleX();

    private static native int notifyCSIncomingX(String sNumber);

    private static native int notifyCSOutgoingX(String sNumber);

    /**
     * Forwards to the public native notifyCSIdleX, so calling either method has the same effect.
     */
    public static int notifyCSIdle() {
        return notifyCSIdleX();
    }

    /**
     * Goes through notifyCSIncomingXNative to the private native method; both public names produce
     * the same result for the same number.
     */
    public static int notifyCSIncoming(String sNumber) {
        return notifyCSIncomingXNative(sNumber);
    }

    public static int notifyCSIncomingXNative(String sNumber) {
        return notifyCSIncomingX(sNumber);
    }

    /**
     * Same two-step forwarding as notifyCSIncoming, ending in the private notifyCSOutgoingX.
     */
    public static int notifyCSOutgoing(String sNumber) {
        return notifyCSOutgoingXNative(sNumber);
    }

    public static int notifyCSOutgoingXNative(String sNumber) {
        return notifyCSOutgoingX(sNumber);
    }

    private static native int audio(String sNumber, long appCallId, long[] callId);

    private static native int audioWithExtParas(String sNumber, long appCallId, long[] callId, long extParaBase1);

    private static native int video(String sNumber, long appCallId, VIDEO_WIN localWin, VIDEO_WIN remoteWin,
                                    long[] callId);

    private static native int videoWithExtParas(String sNumber, long appCallId, long[] callId, long extParaBase1);

    /**
     * Returns 1 without reaching native code when the number or the buffer is null; otherwise
     * returns the native result. Because arrays are passed by reference, any value native code
     * stores in callIdBuffer is visible to the caller afterward.
     */
    public static int audioNative(String sNumber, long appCallId, long callIdBuffer[]) {
        if (sNumber == null || callIdBuffer == null) {
            return 1;
        }
        return audio(sNumber, appCallId, callIdBuffer);
    }

    /**
     * Same null checks as audioNative, with the extra parameter passed through unchanged.
     */
    public static int audioWithExtParasNative(String sNumber, long appCallId, long callIdBuffer[], long extParaBase1) {
        if (sNumber == null || callIdBuffer == null) {
            return 1;
        }
        return audioWithExtParas(sNumber, appCallId, callIdBuffer, extParaBase1);
    }

    /**
     * Unlike audioNative, this checks only callIdBuffer; a null number or null VIDEO_WIN arguments
     * are passed on to native code.
     */
    public static int videoNative(String sNumber, long appCallId, VIDEO_WIN localWin, VIDEO_WIN remoteWin,
                                  long callIdBuffer[]) {
        if (callIdBuffer == null) {
            return 1;
        }
        return video(sNumber, appCallId, localWin, remoteWin, callIdBuffer);
    }

    /**
     * Checks only callIdBuffer; a null sNumber still reaches native code.
     */
    public static int videoWithExtParasNative(String sNumber, long appCallId, long callIdBuffer[], long extParaBase1) {
        if (callIdBuffer == null) {
            return 1;
        }
        return videoWithExtParas(sNumber, appCallId, callIdBuffer, extParaBase1);
    }

    private static native int audioAnswer(long callId, long appCallId);

    private static native int videoAnswer(long callId, long appCallId, VIDEO_WIN localWin, VIDEO_WIN remoteWin);

    private static native int videoAnswerWithExtParas(long callId, long appCallId, long extParaBase1);

    private static native int addVideo(long callId, VIDEO_WIN localWin, VIDEO_WIN remoteWin);

    /**
     * Answer wrappers perform no argument checks; null VIDEO_WIN values in videoAnswerNative or
     * addVideoNative are passed straight through.
     */
    public static int audioAnswerNative(long callId, long appCallId) {
        return audioAnswer(callId, appCallId);
    }

    public static int videoAnswerNative(long callId, long appCallId, VIDEO_WIN localWin, VIDEO_WIN remoteWin) {
        return videoAnswer(callId, appCallId, localWin, remoteWin);
    }

    public static int videoAnswerWithExtParasNative(long callId, long appCallId, long extParaBase1) {
        return videoAnswerWithExtParas(callId, appCallId, extParaBase1);
    }

    public static int addVideoNative(long callId, VIDEO_WIN localWin, VIDEO_WIN remoteWin) {
        return addVideo(callId, localWin, remoteWin);
    }

    /**
     * Ends a call in two stages: the local video view is hidden synchronously, then termination is
     * queued and runs later on the thread of mHandler. The method always returns 0, so its result
     * says nothing about whether the call actually ended.
     */
    public static int term(long callId, long cookie) {
        // Runs on the caller's thread before anything is queued, so the local view is turned off
        // even though termination is still pending; its return code is ignored.
        videoShowLocalNative(callId, false);
        // Message.obtain takes a message from Android's shared pool instead of allocating a new
        // one, and the handler recycles it after dispatch.
        Message message = Message.obtain();
        message.what = HANDLER_MSG_DELAY_TERM;
        Bundle data = new Bundle();
        data.putLong(HANDLER_IE_CALLID, callId);
        data.putLong(HANDLER_IE_COOKIE, cookie);
        message.setData(data);
        // The message is placed at the end of the handler's queue, so termX never runs inside
        // term. When term returns, the call may still be active, and if term is called twice for
        // one id, termX runs twice in queue order.
        mHandler.sendMessage(message);
        return 0;
    }

    /**
     * Private and called only from handleMessage, so every termination in this class goes through
     * the queue.
     */
    private static native int termX(long callId, long cookie);

    private static native int audioHold(long callId);

    private static native int videoOpenLocal(long callId);

    private static native int videoCloseLocal(long callId);

    private static native boolean canHold(long callId);

    private static native int audioUnHold(long callId);

    private static native boolean canUnHold(long callId);

    private static native int videoIncreaseSpeed(long callId);

    /**
     * Hold, unhold and local video open or close are passed through with no checks; each takes
     * only the call id.
     */
    public static int audioHoldNative(long callId) {
        return audioHold(callId);
    }

    public static int videoOpenLocalNative(long callId) {
        return videoOpenLocal(callId);
    }

    public static int videoCloseLocalNative(long callId) {
        return videoCloseLocal(callId);
    }

    public static boolean isHoldNative(long callId) {
        return isHold(callId);
    }

    public static boolean canHoldNative(long callId) {
        return canHold(callId);
    }

    public static int audioUnHoldNative(long callId) {
        return audioUnHold(callId);
    }

    public static boolean canUnHoldNative(long callId) {
        return canUnHold(callId);
    }

    public static int videoIncreaseSpeedNative(long callId) {
        return videoIncreaseSpeed(callId);
    }

    private static native int audioStart(long callId);

    private static native int audioStop(long callId);

    private static native int startAudioSend(long callId);

    private static native int stopAudioSend(long callId);

    private static native int videoStart(long callId);

    private static native int videoStop(long callId);

    private static native int videoMoveLocal(long callId, RECT rect);

    private static native int videoMoveRemote(long callId, RECT rect);

    private static native int videoWinHide(long callId);

    private static native int videoWinShow(long callId);

    public static int audioStartNative(long callId) {
        return audioStart(callId);
    }

    public static int audioStopNative(long callId) {
        return audioStop(callId);
    }

    public static int startAudioSendNative(long callId) {
        return startAudioSend(callId);
    }

    public static int stopAudioSendNative(long callId) {
        return stopAudioSend(callId);
    }

    public static int videoStartNative(long callId) {
        return videoStart(callId);
    }

    public static int videoStopNative(long callId) {
        return videoStop(callId);
    }

    /**
     * A null rectangle returns 1 before native code is called; the RECT fields themselves are not
     * checked.
     */
    public static int videoMoveLocalNative(long callId, RECT rect) {
        if (rect == null) {
            return 1;
        }
        return videoMoveLocal(callId, rect);
    }

    /**
     * Same null guard as videoMoveLocalNative, applied to the remote view.
     */
    public static int videoMoveRemoteNative(long callId, RECT rect) {
        if (rect == null) {
            return 1;
        }
        return videoMoveRemote(callId, rect);
    }

    public static int videoWinHideNative(long callId) {
        return videoWinHide(callId);
    }

    public static int videoWinShowNative(long callId) {
        return videoWinShow(callId);
    }

    private static native int setVoiceDelay(int delay);

    public static native int getVoiceDelay();

    public static native boolean getSrtpAudio();

    private static native int setSrtpAudio(boolean isEnable);

    public static native boolean getSrtpVideo();

    private static native int setSrtpVideo(boolean isEnable);

    public static native int getVideoMaxRecvSize();

    /**
     * paraType is a Java char, an unsigned 16-bit value, so an int code must be cast to char
     * before it is passed.
     */
    private static native int setVideoMaxRecvSize(char paraType, long value);

    public static native int getVideoMaxRecvFrameRate();

    private static native int setVideoMaxRecvFrameRate(char paraType, long recvFrameRate);

    public static native int getVideoMaxSendSize();

    private static native int setVideoMaxSendSize(char paraType, long value);

    public static native int getVideoMaxSendFrameRate();

    private static native int setVideoMaxSendFrameRate(char paraType, long sendFrameRate);

    public static native int getVideoMaxRecvBitRate();

    private static native int setVideoMaxRecvBitRate(char paraType, long value);

    public static native int getVideoMaxSendBitRate();

    private static native int setVideoMaxSendBitRate(char paraType, long value);

    public static native int getVideoConfigSet();

    private static native int setVideoConfigSet(int configSet);

    public static native int getAudioCallDftSpkPos();

    /**
     * Passes the delay unchanged; the matching getter getVoiceDelay is a public native with no
     * wrapper.
     */
    public static int setVoiceDelayNative(int delay) {
        return setVoiceDelay(delay);
    }

    private static native int confPtptLstDelete(long confId);

    private static native int confPtptLstGetSize(long confId);

    private static native long getConfPtptCount(long confId);

    private static native long getConfLeftCount(long confId);

    private static native long getConfPtptConnedCount(long confId);

    /**
     * Conference participant counts and list deletion are keyed by the conference id and passed
     * through with no checks.
     */
    public static int confPtptLstDeleteNative(long confId) {
        return confPtptLstDelete(confId);
    }

    public static long getConfPtptCountNative(long confId) {
        return getConfPtptCount(confId);
    }

    public static long getConfLeftCountNative(long confId) {
        return getConfLeftCount(confId);
    }

    public static long getConfPtptConnedCountNative(long confId) {
        return getConfPtptConnedCount(confId);
    }

    private static native long getCallId(long callId);

    private static native int prepareVideo(int width, int height);

    private static native int setH264Profile(int value);

    private static native int getCurrH264Profile(int paraType);

    private static native int setVideoHardwareAcc(int value);

    private static native int setVideoRenderRotate(int value);

    private static native int setVideoCameraRotate(int value);

    private static native boolean isLocalShow(long callId);

    private static native boolean isRemoteShow(long callId);

    private static native int setVideoDisplayType(int type);

    private static native boolean isStopVideo(long callId);

    private static native boolean isStopAudio(long callId);

    private static native VIDEO_WIN getRemoteWin(long callId);

    private static native VIDEO_WIN getLocalWin(long callId);

    private static native String getSipPeerACGenVal(long callId);

    private static native String getSipPeerAssertServiceId(long callId);

    private static native int setCallVolume(long volume);

    public static native long getCallVolume();

    /**
     * Video codec and rendering setters pass the int value unchanged; no range check is done here,
     * so for example a rotation value of 45 still reaches native code.
     */
    public static int setH264ProfileNative(int value) {
        return setH264Profile(value);
    }

    public static int getCurrH264ProfileNative(int paraType) {
        return getCurrH264Profile(paraType);
    }

    public static int setVideoHardwareAccNative(int value) {
        return setVideoHardwareAcc(value);
    }

    public static int setVideoRenderRotateNative(int value) {
        return setVideoRenderRotate(value);
    }

    public static int setVideoCameraRotateNative(int value) {
        return setVideoCameraRotate(value);
    }

    public static int setVideoDisplayTypeNative(int type) {
        return setVideoDisplayType(type);
    }

    public static boolean isLocalShowNative(long callId) {
        return isLocalShow(callId);
    }

    public static boolean isRemoteShowNative(long callId) {
        return isRemoteShow(callId);
    }

    public static boolean isStopVideoNative(long callId) {
        return isStopVideo(callId);
    }

    public static boolean isStopAudioNative(long callId) {
        return isStopAudio(callId);
    }

    /**
     * Returns whatever object native code provides; no Java code here builds a VIDEO_WIN or fills
     * its rectangle.
     */
    public static VIDEO_WIN getRemoteWinNative(long callId) {
        return getRemoteWin(callId);
    }

    public static VIDEO_WIN getLocalWinNative(long callId) {
        return getLocalWin(callId);
    }

    public static String getSipPeerACGenValNative(long callId) {
        return getSipPeerACGenVal(callId);
    }

    public static String getSipPeerAssertServiceIdNative(long callId) {
        return getSipPeerAssertServiceId(callId);
    }

    public static long getCallIdNative(long callId) {
        return getCallId(callId);
    }

    public static int setAssistantVideoEnableNative(boolean isEnable) {
        return setAssistantVideoEnable(isEnable);
    }

    private static native int setAssistantVideoEnable(boolean isEnable);

    /**
     * The char parameter type has the same casting rule as the paraType setters above; the call id
     * is the last argument here instead of the first.
     */
    public static int setAssistantVideoParaNative(char ucParaType, long value, long callId) {
        return setAssistantVideoPara(ucParaType, value, callId);
    }

    private static native int setAssistantVideoPara(char ucParaType, long value, long callId);

    public static int callSupportAssistantNative(long callId, char ucType) {
        return callSupportAssistant(callId, ucType);
    }

    private static native int callSupportAssistant(long callId, char ucType);

    private static native int agreeAddAssistantVideo(long callId);

    private static native int disagreeAddAssistantVideo(long callId);

    private static native int assistantVideoRequest(long callId);

    private static native int assistantVideoRelease(long callId);

    public static int agreeAddAssistantVideoNative(long callId) {
        return agreeAddAssistantVideo(callId);
    }

    public static int disagreeAddAssistantVideoNative(long callId) {
        return disagreeAddAssistantVideo(callId);
    }

    public static int assistantVideoRequestNative(long callId) {
        return assistantVideoRequest(callId);
    }

    public static int assistantVideoReleaseNative(long callId) {
        return assistantVideoRelease(callId);
    }

    private static native boolean isWaitAddVideoRsp(long callId);

    private static native int rmvVideo(long afCallId);

    private static native boolean canAddVideo(long afCallId);

    /**
     * Add-video state and removal are forwarded using the call id under the name afCallId.
     */
    public static boolean isWaitAddVideoRspNative(long callId) {
        return isWaitAddVideoRsp(callId);
    }

    public static int rmvVideoNative(long afCallId) {
        return rmvVideo(afCallId);
    }

    public static boolean canAddVideoNative(long afCallId) {
        return canAddVideo(afCallId);
    }

    private static native int getCallStatus(long callId);

    public static int getCallStatusNative(long callId) {
        return getCallStatus(callId);
    }

    private static native int agreeAddVideo(long afCallId, VIDEO_WIN localWin, VIDEO_WIN remoteWin);

    public static int agreeAddVideoNative(long afCallId, VIDEO_WIN localWin, VIDEO_WIN remoteWin) {
        return agreeAddVideo(afCallId, localWin, remoteWin);
    }

    private static native int disagreeAddVideo(long afCallId);

    public static int disagreeAddVideoNative(long afCallId) {
        return disagreeAddVideo(afCallId);
    }

    private static native int videoShareReq(String destApn, long ulCallMode, VIDEO_WIN sendRecvWin, long[] callId);

    private static native int videoShare(String destApn, long ulCallMode, VIDEO_WIN sendRecvWin, long[] callId);

    private static native int videoShareAnswer(long afCallId, long ulCallMode, VIDEO_WIN sendRecvWin);

    private static native int videoShareAnswerReq(long afCallId, long ulCallMode, VIDEO_WIN sendRecvWin);

    /**
     * Only the id buffer is checked; destApn and sendRecvWin may be null when they reach native
     * code.
     */
    public static int videoShareReqNative(String destApn, long ulCallMode, VIDEO_WIN sendRecvWin, long callIdBuffer[]) {
        if (callIdBuffer == null) {
            return 1;
        }
        return videoShareReq(destApn, ulCallMode, sendRecvWin, callIdBuffer);
    }

    /**
     * Same single null check as videoShareReqNative.
     */
    public static int videoShareNative(String destApn, long ulCallMode, VIDEO_WIN sendRecvWin, long callIdBuffer[]) {
        if (callIdBuffer == null) {
            return 1;
        }
        return videoShare(destApn, ulCallMode, sendRecvWin, callIdBuffer);
    }

    /**
     * The answer variants do no checks at all.
     */
    public static int videoShareAnswerNative(long afCallId, long ulCallMode, VIDEO_WIN sendRecvWin) {
        return videoShareAnswer(afCallId, ulCallMode, sendRecvWin);
    }

    public static int videoShareAnswerReqNative(long afCallId, long ulCallMode, VIDEO_WIN sendRecvWin) {
        return videoShareAnswerReq(afCallId, ulCallMode, sendRecvWin);
    }

    private static native boolean isHeld(long afCallId);

    public static boolean isHeldNative(long afCallId) {
        return isHeld(afCallId);
    }

    private static native boolean isCaller(long afCallId);

    private static native String getPeerUri(long afCallId);

    private static native String getPeerNum(long afCallId);

    private static native String getPeerDispName(long afCallId);

    private static native String getPeerProductName(long afCallId);

    private static native String getPeerProductVer(long afCallId);

    private static native String getPeerProductComment(long afCallId);

    private static native String getPeerConfInfo(long afCallId);

    /**
     * Peer identity getters return native strings directly; whether they can return null is
     * decided by native code.
     */
    public static boolean isCallerNative(long afCallId) {
        return isCaller(afCallId);
    }

    public static String getPeerUriNative(long afCallId) {
        return getPeerUri(afCallId);
    }

    public static String getPeerNumNative(long afCallId) {
        return getPeerNum(afCallId);
    }

    public static String getPeerDispNameNative(long afCallId) {
        return getPeerDispName(afCallId);
    }

    public static String getPeerProductNameNative(long afCallId) {
        return getPeerProductName(afCallId);
    }

    public static String getPeerProductVerNative(long afCallId) {
        return getPeerProductVer(afCallId);
    }

    public static String getPeerProductCommentNative(long afCallId) {
        return getPeerProductComment(afCallId);
    }

    public static String getPeerConfInfoNative(long afCallId) {
        return getPeerConfInfo(afCallId);
    }

    private static native String getSipPeerAsstUri(long afCallId);

    private static native String getSipPeerFromUri(long afCallId);

    private static native String getSipPeerAsstSipUri(long afCallId);

    private static native int setScreenOrientation(int oriAngle);

    public static String getSipPeerAsstUriNative(long afCallId) {
        return getSipPeerAsstUri(afCallId);
    }

    public static String getSipPeerFromUriNative(long afCallId) {
        return getSipPeerFromUri(afCallId);
    }

    public static String getSipPeerAsstSipUriNative(long afCallId) {
        return getSipPeerAsstSipUri(afCallId);
    }

    public static int setVideoPreferSizeNative(int prefSize) {
        return setVideoPreferSize(prefSize);
    }

    private static native int setVideoPreferSize(int prefSize);

    private static native int callUTrsf(long afCallId, String strTrstNum, long ulCallMode);

    /**
     * Transfer to a number given as a string; callATrsfNative below transfers to another call id
     * instead.
     */
    public static int callUTrsfNative(long afCallId, String strTrstNum, long ulCallMode) {
        return callUTrsf(afCallId, strTrstNum, ulCallMode);
    }

    private static native int callATrsf(long afCallId, long otherCall, long ulCallMode);

    public static int callATrsfNative(long afCallId, long otherCall, long ulCallMode) {
        return callATrsf(afCallId, otherCall, ulCallMode);
    }

    public static int setCallVolumeNative(long volume) {
        return setCallVolume(volume);
    }

    public static int setVideoConfigSetNative(int configSet) {
        return setVideoConfigSet(configSet);
    }

    public static int setSrtpVideoNative(boolean isEnable) {
        return setSrtpVideo(isEnable);
    }

    public static int setSrtpAudioNative(boolean isEnable) {
        return setSrtpAudio(isEnable);
    }

    /**
     * Six video limit setters, all sharing the char paraType plus long value shape.
     */
    public static int setVideoMaxSendSizeNative(char paraType, long value) {
        return setVideoMaxSendSize(paraType, value);
    }

    public static int setVideoMaxRecvSizeNative(char paraType, long value) {
        return setVideoMaxRecvSize(paraType, value);
    }

    public static int setVideoMaxSendFrameRateNative(char paraType, long sendFrameRate) {
        return setVideoMaxSendFrameRate(paraType, sendFrameRate);
    }

    public static int setVideoMaxRecvFrameRateNative(char paraType, long recvFrameRate) {
        return setVideoMaxRecvFrameRate(paraType, recvFrameRate);
    }

    public static int setVideoMaxSendBitRateNative(char paraType, long value) {
        return setVideoMaxSendBitRate(paraType, value);
    }

    public static int setVideoMaxRecvBitRateNative(char paraType, long value) {
        return setVideoMaxRecvBitRate(paraType, value);
    }

    private static native int SSOp(int usOp, String sUser, long ulCallMode, long[] uwMode);

    private static native String getSSOpNumber(int usOp);

    /**
     * A null uwMode array returns 1 before native code is called; sUser is not checked.
     */
    public static int SSOpNative(int usOp, String sUser, long ulCallMode, long[] uwMode) {
        if (uwMode == null) {
            return 1;
        }
        return SSOp(usOp, sUser, ulCallMode, uwMode);
    }

    public static String getSSOpNumberNative(int usOp) {
        return getSSOpNumber(usOp);
    }

    private static native int getVideoQoS(long afCallId, SciCallVideoQosInfo[] pstRTPQoSInf);

    private static native int getAudioQoS(long afCallId, SciCallAudioQosInfo[] pstRTPQoSInf);

    private static native int getAssistVideoQoS(long afCallId, SciCallVideoQosInfo[] pstRTPQoSInf);

    /**
     * Each QoS getter rejects a null result array with 1; an empty but non-null array still
     * reaches native code.
     */
    public static int getVideoQoSNative(long afCallId, SciCallVideoQosInfo[] pstRTPQosBack) {
        if (pstRTPQosBack == null) {
            return 1;
        }
        return getVideoQoS(afCallId, pstRTPQosBack);
    }

    public static int getAudioQoSNative(long afCallId, SciCallAudioQosInfo[] pstRTPQosBack) {
        if (pstRTPQosBack == null) {
            return 1;
        }
        return getAudioQoS(afCallId, pstRTPQosBack);
    }

    public static int getAssistVideoQoSNative(long afCallId, SciCallVideoQosInfo[] pstRTPQosBack) {
        if (pstRTPQosBack == null) {
            return 1;
        }
        return getAssistVideoQoS(afCallId, pstRTPQosBack);
    }

    private static native int conf(long afCallId, long[] atendeeCallId, long[] callId, String[] sConfInfo);

    /**
     * Only atendeeCallId is checked; callId and sConfInfo may be null when they reach native code.
     */
    public static int confNative(long afCallId, long[] atendeeCallId, long[] callId, String[] sConfInfo) {
        if (atendeeCallId == null) {
            return 1;
        }
        return conf(afCallId, atendeeCallId, callId, sConfInfo);
    }

    private static native int confInvite(long afConfCallId, long[] callId, String[] sNumber);

    /**
     * Checks the callId array but not sNumber.
     */
    public static int confInviteNative(long afConfCallId, long[] callId, String[] sNumber) {
        if (callId == null) {
            return 1;
        }
        return confInvite(afConfCallId, callId, sNumber);
    }

    private static native int confKickUser(long afConfCallId, String[] sNumber);

    /**
     * No null check, so a null sNumber array is passed to native code.
     */
    public static int confKickUserNative(long afConfCallId, String[] sNumber) {
        return confKickUser(afConfCallId, sNumber);
    }

    private static native int confPtptLstGetPtpt(long afConfCallId, int capPtptIndex,
                                                 String[] ptptDispName, String[] ptptNumber, long[] attendeeCallId,
                                                 String[] uri, long[] beHost);

    /**
     * Takes five caller-supplied arrays that native code can write into, plus an index selecting
     * the participant; none of the arrays is checked for null.
     */
    public static int confPtptLstGetPtptNative(long afConfCallId, int capPtptIndex,
                                               String[] ptptDispName, String[] ptptNumber, long[] attendeeCallId,
                                               String[] uri, long[] beHost) {
        return confPtptLstGetPtpt(afConfCallId, capPtptIndex, ptptDispName,
                ptptNumber, attendeeCallId, uri, beHost);
    }

    public static int confPtptLstGetSizeNative(long afConfCallId) {
        return confPtptLstGetSize(afConfCallId);
    }

    private static native int callAudioConf(String confUri, String confInfo, long appCallId, long[] callId,
                                            String subject);

    private static native int callVideoConf(String confUri, String confInfo, long appCallId, long[] callId,
                                            String subject);

    private static native int callAudioInstantConf(String confUri, long appCallId, long callMode, long[] callId);

    private static native int callVideoInstantConf(String confUri, long appCallId, long callMode, long[] callId);

    private static native int quickAudioConf(String confUri, String confInfo, String subject, long appCallId,
                                             long[] callId);

    private static native int quickVideoConf(String confUri, String confInfo, String subject, long appCallId,
                                             long[] callId);

    /**
     * Returns 1 on a null buffer; the URI, info and subject strings are not checked. Subject comes
     * last here, but third in the quick variants below, and since all are Strings, swapping them
     * still compiles.
     */
    public static int callAudioConfNative(String confUri, String confInfo, long appCallId, long[] callIdBuffer,
                                          String subject) {
        if (callIdBuffer == null) {
            return 1;
        }
        return callAudioConf(confUri, confInfo, appCallId, callIdBuffer, subject);
    }

    public static int callVideoConfNative(String confUri, String confInfo, long appCallId, long[] callIdBuffer,
                                          String subject) {
        if (callIdBuffer == null) {
            return 1;
        }
        return callVideoConf(confUri, confInfo, appCallId, callIdBuffer, subject);
    }

    /**
     * The instant-conference variants take callMode and no info or subject, and follow the same
     * null check on the buffer.
     */
    public static int callAudioInstantConfNative(String confUri, long appCallId, long callMode, long[] callIdBuffer) {
        if (callIdBuffer == null) {
            return 1;
        }
        return callAudioInstantConf(confUri, appCallId, callMode, callIdBuffer);
    }

    public static int callVideoInstantConfNative(String confUri, long appCallId, long callMode, long[] callIdBuffer) {
        if (callIdBuffer == null) {
            return 1;
        }
        return callVideoInstantConf(confUri, appCallId, callMode, callIdBuffer);
    }

    /**
     * The argument order differs from callAudioConfNative: subject is third here and the buffer is
     * last, and only the buffer is checked.
     */
    public static int quickAudioConfNative(String confUri, String confInfo, String subject, long appCallId,
                                           long[] callIdBuffer) {
        if (callIdBuffer == null) {
            return 1;
        }
        return quickAudioConf(confUri, confInfo, subject, appCallId, callIdBuffer);
    }

    public static int quickVideoConfNative(String confUri, String confInfo, String subject, long appCallId,
                                           long[] callIdBuffer) {
        if (callIdBuffer == null) {
            return 1;
        }
        return quickVideoConf(confUri, confInfo, subject, appCallId, callIdBuffer);
    }

    public static native int getVideoCallDftSpkPos();

    private static native int startVoiceGuide(String enSndFile);

    /**
     * The file name string is passed through unchanged; stopVoiceGuide is a public native with no
     * argument.
     */
    public static int startVoiceGuideNative(String enSndFile) {
        return startVoiceGuide(enSndFile);
    }

    public static native int stopVoiceGuide();

    private static native String getHiInfoNumber(int servicType, int index);

    private static native int getHiInfoCount(int servicType);

    /**
     * Takes a service type and an index; the count for that type comes from getHiInfoCountNative.
     */
    public static String getHiInfoNumberNative(int servicType, int index) {
        return getHiInfoNumber(servicType, index);
    }

    public static int getHiInfoCountNative(int servicType) {
        return getHiInfoCount(servicType);
    }

    private static native int getExtPara(long afCallId, int paraBase, int[] para);

    /**
     * No null check on para, unlike the other wrappers that take output arrays.
     */
    public static int getExtParaNative(long afCallId, int paraBase, int[] para) {
        return getExtPara(afCallId, paraBase, para);
    }

    private static native String getConfPtptUri(long afConfCallId, long peerIndex);

    private static native String getConfPtptNum(long afConfCallId, String uri);

    private static native int getConfPtptStatus(long afConfCallId, String sPeerNumber);

    /**
     * One participant lookup by index, one by URI and one by number; all are forwarded unchanged.
     */
    public static String getConfPtptUriNative(long afConfCallId, long peerIndex) {
        return getConfPtptUri(afConfCallId, peerIndex);
    }

    public static String getConfPtptNumNative(long afConfCallId, String uri) {
        return getConfPtptNum(afConfCallId, uri);
    }

    public static int getConfPtptStatusNative(long afConfCallId, String sPeerNumber) {
        return getConfPtptStatus(afConfCallId, sPeerNumber);
    }

    private static native int dtmf(long afCallId, char ucDtmfChar);

    /**
     * The char is passed as it is; see the DTMF constants for the int-to-char cast.
     */
    public static int dtmfNative(long afCallId, char ucDtmfChar) {
        return dtmf(afCallId, ucDtmfChar);
    }

    private static native int setPauseMode(int timerlen);

    /**
     * The int named bPauseCall is passed unchanged into the native parameter named timerlen.
     */
    public static int setPauseModeNative(int bPauseCall) {
        return setPauseMode(bPauseCall);
    }

    private static native int setCustomCfg(String sKey, String sValue);

    /**
     * Key and value strings are forwarded with no null checks; getCustomCfgNative reads a value
     * back by key.
     */
    public static int setCustomCfgNative(String sKey, String sValue) {
        return setCustomCfg(sKey, sValue);
    }

    private static native String getCustomCfg(String sKey);

    public static String getCustomCfgNative(String sKey) {
        return getCustomCfg(sKey);
    }

    private static native int setCfgValue(int ucMajorType, int ucMinorType, String sValue);

    /**
     * Values are stored as strings under a major and minor int pair; getCfgValueNative reads them
     * back by the same pair.
     */
    public static int setCfgValueNative(int ucMajorType, int ucMinorType, String sValue) {
        return setCfgValue(ucMajorType, ucMinorType, sValue);
    }

    private static native String getCfgValue(int ucMajorType, int ucMinorType);

    public static String getCfgValueNative(int ucMajorType, int ucMinorType) {
        return getCfgValue(ucMajorType, ucMinorType);
    }

    private static native int setCookie(long afCallId, long appCallId);

    /**
     * Forwards both ids unchanged.
     */
    public static int setCookieNative(long afCallId, long appCallId) {
        return setCookie(afCallId, appCallId);
    }

    public static int setCallFactUriNative(String sCallFactUri) {
        return setCallFactUri(sCallFactUri);
    }

    public static int setScreenOrientationNative(int oriAngle) {
        return setScreenOrientation(oriAngle);
    }

    public static native int callGetVideoQuality();

    private static native int callSetVideoQuality(int videoQuality);

    /**
     * The setter is wrapped, while its getter callGetVideoQuality is a public native.
     */
    public static int callSetVideoQualityNative(int videoQuality) {
        return callSetVideoQuality(videoQuality);
    }

    private static native String callGetInfoStr(long callId, int infoType);

    public static String callGetInfoStrNative(long callId, int infoType) {
        return callGetInfoStr(callId, infoType);
    }

    public static int getCallTypeNative(long afCallId) {
        return getCallType(afCallId);
    }

    private static native int getCallType(long afCallId);

    private static native int callSendInfo(long afCallId, int bodyType, int minorType, String info);

    /**
     * A null info string returns 1 before native code is called; bodyType and minorType are not
     * checked.
     */
    public static int callSendInfoNative(long afCallId, int bodyType, int minorType, String info) {
        if (info == null) {
            return 1;
        }
        return callSendInfo(afCallId, bodyType, minorType, info);
    }

    public static int getAlertInfoTypeNative(int acceptCount) {
        return getAlertInfoType(acceptCount);
    }

    public static boolean getAnswerModeNative(int paraType) {
        return getAnswerMode(paraType);
    }

    private static native int videoShowLocal(long callId, boolean isShow);

    private static native int videoShowRemote(long callId, boolean isShow);

    /**
     * The two ints are passed in order to the native prepareVideo, whose parameters are named
     * width and height, so displayType arrives as the first value and cameraType as the second.
     */
    public static int prepareVideoNative(int displayType, int cameraType) {
        return prepareVideo(displayType, cameraType);
    }

    /**
     * Both names are handed to SciSys.loadLib in the order "call" then "sci_call" before native
     * init is called. init is a native method of this class, so its library must already be bound
     * or the call throws UnsatisfiedLinkError. The return value is init's own result.
     */
    public static int initial() {
        SciSys.loadLib("call");
        SciSys.loadLib("sci_call");
        return init();
    }

    /**
     * Private and reached only through initial, which ensures the load calls always come first.
     */
    private static native int init();
}
