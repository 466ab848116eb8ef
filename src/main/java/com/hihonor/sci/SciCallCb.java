/*
 * Routes call, video, network, hold, transfer and assistant events to one registered Callback
 * listener through static dispatch methods. Each dispatcher checks the shared static mCallback. If
 * it is set, the dispatcher forwards its arguments and returns the listener's int; if not, it
 * returns 1, so events are handled only after setCallback has supplied a listener. callCbSipInfo
 * also decodes a UTF-8 byte array before forwarding. resetSpk does not use the listener: it picks
 * a speaker position from the current position, the call type or status and the call count, then
 * applies it through SciMedia.
 */
package com.hihonor.sci;

/**
 * sci call callbacks
 *
 */
public class SciCallCb {

    /**
     * net quality - good
     */
    public static final int NET_QTY_GOOD = 0;

    /**
     * net quality - normal
     */
    public static final int NET_QTY_NORMAL = 1;

    /**
     * net quality - bad
     */
    public static final int NET_QTY_BAD = 2;

    /**
     * net quality - long time no rtp
     */
    public static final int LONG_TIME_NORTP = 3;

    /**
     * Single listener shared by all dispatchers; while it is null, events are dropped and
     * dispatchers return 1. It is public and static, so setCallback or a direct assignment
     * replaces it for every caller at once.
     */
    public static Callback mCallback = null;

    /**
     * Forwards the alerting state with both ring flags as given. Like every dispatcher below, it
     * returns the listener's value or 1 when no listener is set, so a caller cannot tell a
     * listener's own 1 from a missing listener.
     */
    public static int callCbAlerting(long callId, long otherPartyId, boolean withLocalRing, boolean withRemoteRing) {
        return (mCallback != null) ? mCallback.sciCallCbAlerting(callId, otherPartyId, withLocalRing, withRemoteRing)
                : 1;
    }

    /**
     * callback for outgoing
     * @param callId call id
     * @param otherPartyId other party id
     * @return callback result, 1 if no callback is set
     */
    public static int callCbOutgoing(long callId, long otherPartyId) {
        return (mCallback != null) ? mCallback.sciCallCbOutgoing(callId, otherPartyId)
                : 1;
    }

    /**
     * callback for talking
     * @param callId call id
     * @param otherPartyId other party id
     * @param audioMute other party in audio mute status
     * @param videoMute other party in video mute status
     * @return callback result, 1 if no callback is set
     */
    public static int callCbTalking(long callId, long otherPartyId, boolean audioMute, boolean videoMute) {
        return (mCallback != null) ? mCallback.sciCallCbTalking(callId, otherPartyId, audioMute, videoMute)
                : 1;
    }

    /**
     * callback for call terminated
     * @param callId call id
     * @param code terminated code
     * @return callback result, 1 if no callback is set
     */
    public static int callCbTermed(
            long callId,
            long code,
            long startTimestamp, long answerTimestamp, long endTimestamp,
            long duration,
            String reasonText) {
        // The three timestamps and the duration are passed through in order; nothing here checks
        // duration against end minus answer, so the listener gets whatever values the caller
        // supplied.
        return (mCallback != null) ?
                mCallback.sciCallCbTermed(callId,
                        code,
                        startTimestamp, answerTimestamp, endTimestamp,
                        duration,
                        reasonText)
                : 1;
    }


    /**
     * The peer address, extra and application type strings are forwarded as received, null
     * included, since no check is made here.
     */
    public static int callCbIncoming(long callId, boolean hasVideo, boolean isConf, boolean isEmergency, boolean isRedirect,
                                      String peerAddr, String extra, String applicationType) {
        return (mCallback != null) ? mCallback.sciCallCbIncoming(callId, hasVideo, isConf, isEmergency, isRedirect,
                peerAddr, extra, applicationType)
                : 1;
    }

    public static int callCbUnHeld(long callId, long readyOtherPartyId) {
        return (mCallback != null) ? mCallback.sciCallCbUnHeld(callId, readyOtherPartyId)
                : 1;
    }

    public static int callCbHeld(long callId, long readyOtherPartyId) {
        return (mCallback != null) ? mCallback.sciCallCbHeld(callId, readyOtherPartyId)
                : 1;
    }

    public static int callCbForwarded(long callId, long newCallId) {
        return (mCallback != null) ? mCallback.sciCallCbForwarded(callId, newCallId)
                : 1;
    }

    public static int callCbVideoArrived(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoArrived(callId, video)
                : 1;
    }

    public static int callCbVideoAddReq(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoAddReq(callId, video)
                : 1;
    }

    public static int callCbVideoAdded(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoAdded(callId, video)
                : 1;
    }

    public static int callCbVideoRemoved(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoRemoved(callId, video)
                : 1;
    }

    public static int callCbVideoStarted(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoStarted(callId, video)
                : 1;
    }

    /**
     * The add-canceled event reaches the listener through sciCallCbVideoCanceled, so implementers
     * must handle it under that method.
     */
    public static int callCbVideoAddCanceled(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoCanceled(callId, video)
                : 1;
    }

    /**
     * An add-failed event reaches the listener as sciCallCbVideoRejected; Callback has no separate
     * failed method.
     */
    public static int callCbVideoAddFailed(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbVideoRejected(callId, video)
                : 1;
    }

    public static int callCbCameraStarted(long callId, long result) {
        return (mCallback != null) ? mCallback.sciCallCbCameraStarted(callId, result)
                : 1;
    }

    public static int callCbConfEnter(long callId, long otherPartyId) {
        return (mCallback != null) ? mCallback.sciCallCbConfEnter(callId, otherPartyId)
                : 1;
    }

    /**
     * Loss rate and round-trip time in milliseconds are forwarded raw; nothing here maps them to
     * the NET_QTY constants.
     */
    public static int callCbNetQty(long callId, long lossRate, long rttMs) {
        return (mCallback != null) ? mCallback.sciCallCbNetQty(callId, lossRate, rttMs)
                : 1;
    }

    /**
     * status is passed as is; the NET_QTY constants define the values 0 to 3, but nothing here
     * checks that status falls in that range.
     */
    public static int callCbNetStatusChange(long callId, int status) {
        return (mCallback != null) ? mCallback.sciCallCbNetStatusChange(callId, status)
                : 1;
    }

    /**
     * Arguments are positional: streamType arrives as the listener's type parameter and checkType
     * as its errCode parameter.
     */
    public static int callCbDiagnosesReport(long callId, int streamType, int checkType) {
        return (mCallback != null) ? mCallback.sciCallCbDiagnosesReport(callId, streamType, checkType)
                : 1;
    }

    /**
     * Unlike the other dispatchers, it converts the byte array to a String before forwarding. It
     * returns 1 both when no listener is set and when the conversion throws.
     */
    public static int callCbSipInfo(long callId, int methodIndex, int value,byte[] reasonText) {
        String tmp;
        // Checked first so no decoding is done when nothing would receive the result.
        if (mCallback == null)
            return 1;

        // A null reasonText makes the String constructor throw, and the catch turns that into a
        // logged return of 1; malformed UTF-8 bytes do not throw but decode with replacement
        // characters.
        try {
            tmp = new String(reasonText, "utf-8");
        } catch (Exception e) {
            SciLog.d("SCI_CALL", "callCbSipInfo: get pcInfoBody failed.");
            return 1;
        }

        // value is delivered into the listener's statusCode parameter.
        return mCallback.sciCallCbSipInfo(callId, methodIndex, value, tmp);
    }

    public static int callCbResolutionChange(long callId, int width, int height, int streamType) {
        return (mCallback != null) ? mCallback.sciCallCbResolutionChange(callId, width, height, streamType)
                : 1;
    }

    public static int callCbEncodeResolutionChange(long callId, int width, int height, int streamType) {
        return (mCallback != null) ? mCallback.sciCallCbEncodeResolutionChange(callId, width, height, streamType)
                : 1;
    }

    public static int callCbFirstFrameArrived(long callId, long firstFrameType) {
        return (mCallback != null) ? mCallback.sciCallCbFirstFrameArrived(callId, firstFrameType)
                : 1;
    }

    public static int callCbDtmfEventReport(long callId, int code) {
        return (mCallback != null) ? mCallback.sciCallCbDtmfEventReport(callId, code)
                : 1;
    }

    /**
     * Hold, unhold and transfer events carry an outgoing and an incoming call id, forwarded in
     * that order with the result code.
     */
    public static int callCbHoldResult(long outgoingCallId, long incomingCallId, long result) {
        return (mCallback != null) ? mCallback.sciCallCbHoldResult(outgoingCallId, incomingCallId, result)
                : 1;
    }

    public static int callCbUnHoldResult(long outgoingCallId, long incomingCallId, long result) {
        return (mCallback != null) ? mCallback.sciCallCbUnHoldResult(outgoingCallId, incomingCallId, result)
                : 1;
    }

    public static int callCbTransferResult(long outgoingCallId, long incomingCallId, long result) {
        return (mCallback != null) ? mCallback.sciCallCbTransferResult(outgoingCallId, incomingCallId, result)
                : 1;
    }

    public static int callCbTransferTermed(long outgoingCallId, long incomingCallId, long reason) {
        return (mCallback != null) ? mCallback.sciCallCbTransferTermed(outgoingCallId, incomingCallId, reason)
                : 1;
    }

    /**
     * Audio delay and media error events carry no call id, so the listener cannot tie them to a
     * call from these arguments alone.
     */
    public static int callCbAudioDelay(int delayMs) {
        return (mCallback != null) ? mCallback.sciCallCbAudioDelay(delayMs)
                : 1;
    }

    public static int callCbMediaErr(int errType, int errCode) {
        return (mCallback != null) ? mCallback.sciCallCbMediaErr(errType, errCode)
                : 1;
    }

    public static int callCbCameraSwitched(long callId, long result) {
        return (mCallback != null) ? mCallback.sciCallCbCameraSwitched(callId, result)
                : 1;
    }
    public static int callCbAssistantVideoAddReq(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbAssistantVideoAddReq(callId, video)
                : 1;
    }

    public static int callCbAssistantVideoRmvReq(long callId, long video) {
        return (mCallback != null) ? mCallback.sciCallCbAssistantVideoRmvReq(callId, video)
                : 1;
    }

    public static int callCbAssistantErrStatusChange(long callId, long errCode) {
        return (mCallback != null) ? mCallback.sciCallCbAssistantErrStatusChange(callId, errCode)
                : 1;
    }

    public static int callCbAssistantStatusChange(long callId, long status) {
        return (mCallback != null) ? mCallback.sciCallCbAssistantStatusChange(callId, status)
                : 1;
    }

    /**
     * Chooses and applies a speaker position for callId without the listener. Returns
     * SciMedia.switchSpkTo's result, where 0 is logged as success and any other value as failure.
     */
    public static int resetSpk(long callId) {
        int oldSpkPos = SciMedia.getSpkPos();
        // Starts at 2, so call types not matched by the switch below keep position 2.
        int newSpkPos = 2;

        if (2 == oldSpkPos) {
            /* speaker at position 2: pick the default for the call type, other types keep 2 */
            int callType = SciCall.getCallTypeNative(callId);
            // For example, with the speaker at 2 and call type 1, the video default from SciCall
            // replaces 2; with types 0 or 3 the audio default is used; with type 5 it stays 2.
            switch (callType) {
                case 0:
                case 3: {
                    newSpkPos = SciCall.getAudioCallDftSpkPos();
                    break;
                }

                case 1: {
                    newSpkPos = SciCall.getVideoCallDftSpkPos();
                    break;
                }

                default:
                    break;
            }
        } else {
            // When the speaker is not at 2, it returns to 2 only if this call's status is 9 and it
            // is the only call. For example, position 4 with status 9 and count 1 gives 2, while
            // count 2 keeps the current position.
            if (9 == SciCall.getCallStatusNative(callId)
                    && 1 == SciCall.getCallCount()) {
                newSpkPos = 2;
            } else {
                // Reads the position again rather than reusing oldSpkPos, so a change made between
                // the two reads is the one reapplied.
                newSpkPos = SciMedia.getSpkPos();
            }
        }

        // The switch is issued even when the chosen position equals the current one.
        int retVal = SciMedia.switchSpkTo(newSpkPos);
        if (0 != retVal) {
            SciLog.d("SCI_CALL", "resetSpk to %d failed.", newSpkPos);
        } else {
            SciLog.d("SCI_CALL", "resetSpk to %d ok.", newSpkPos);
        }
        return retVal;
    }

    /**
     * Listener contract: each method receives one event's fields, and the matching static
     * dispatcher returns its int result to the caller.
     */
    public interface Callback {
        int sciCallCbAlerting(long callId, long otherPartyId, boolean withLocalRing, boolean withRemoteRing);

        int sciCallCbOutgoing(long callId, long otherPartyId);

        int sciCallCbTalking(long callId, long otherPartyId, boolean audioMute, boolean videoMute);

        int sciCallCbTermed(long callId,
                            long terminateCode,
                            long terminateStartTimestamp, long terminateAnswerTimestamp, long terminateEndTimestamp,
                            long terminateDuration,
                            String reason);

        int sciCallCbIncoming(long sciCallId, boolean hasVideo, boolean isConf, boolean isEmergency, boolean isRedirect,
                              String peerAddress, String extra, String applicationType);

        int sciCallCbNetQty(long sciCallId, long lossRate, long rttMs);

        int sciCallCbUnHeld(long sciCallId, long readyOtherPartyId);

        int sciCallCbHeld(long sciCallId, long readyOtherPartyId);

        int sciCallCbForwarded(long sciCallId, long newCallId);

        int sciCallCbVideoArrived(long sciCallId, long video);

        int sciCallCbVideoAddReq(long sciCallId, long video);

        int sciCallCbVideoAdded(long sciCallId, long video);

        int sciCallCbVideoRemoved(long sciCallId, long video);

        int sciCallCbVideoStarted(long sciCallId, long video);

        int sciCallCbVideoCanceled(long sciCallId, long video);

        int sciCallCbVideoRejected(long sciCallId, long video);

        int sciCallCbCameraStarted(long sciCallId, long result);

        int sciCallCbConfEnter(long sciCallId, long otherPartyId);

        int sciCallCbNetStatusChange(long sciCallId, int status);

        int sciCallCbDiagnosesReport(long sciCallId, int type, int errCode);

        int sciCallCbSipInfo(long sciCallId, int methodIndex, int statusCode, String reasonText);

        int sciCallCbResolutionChange(long callId, int width, int height, int streamType);

        int sciCallCbEncodeResolutionChange(long callId, int width, int height, int streamType);

        int sciCallCbFirstFrameArrived(long callId, long firstFrameType);

        int sciCallCbDtmfEventReport(long callId, int code);

        int sciCallCbHoldResult(long outgoingCallId, long incomingCallId, long result);

        int sciCallCbUnHoldResult(long outgoingCallId, long incomingCallId, long result);

        int sciCallCbTransferResult(long outgoingCallId, long incomingCallId, long result);

        int sciCallCbTransferTermed(long outgoingCallId, long incomingCallId, long reason);

        int sciCallCbAudioDelay(int delayMS);

        int sciCallCbMediaErr(int errType, int errCode);

        int sciCallCbCameraSwitched(long callId, long result);

        int sciCallCbAssistantVideoAddReq(long sciCallId, long video);

        int sciCallCbAssistantVideoRmvReq(long sciCallId, long video);

        int sciCallCbAssistantErrStatusChange(long sciCallId, long errCode);

        int sciCallCbAssistantStatusChange(long sciCallId, long status);
    }

    /**
     * Replaces the shared listener for all dispatchers. Passing null makes every dispatcher return
     * 1 until a new listener is set, while resetSpk keeps working.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }
}
