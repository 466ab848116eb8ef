package com.hihonor.sci;

public class SciVshrCb {

    /**
     * Listener for video-share call events. Its int results are returned to the vshrCb* callers
     * unchanged.
     */
    public interface Callback {
        int sciVshrCbAlerting(long serviceID, long cookie, boolean muiltiCall, boolean voice2video);

        int sciVshrCbTalking(long serviceID, long cookie);

        int sciVshrCbTermed(long serviceID, long cookie, long errCause, long duration, long errType);

        int sciVshrCbIncoming(long serviceID, String userID, String alias, String uri, int callType);
    }

    /**
     * The single registered listener, null until setCallback runs. Registering again replaces the
     * previous listener, and passing null disables every dispatcher.
     */
    public static Callback mCallback;

    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Indicates that a call has performed alerting.
     * 
     * @param cookie
     *            operation cookie
     * @param call_id
     *            call ID
     * @param isMultiParty
     *            whether this is a multi-party call
     * @param voice2video
     *            whether a voice to video procedure is performed
     * @return 0 or error code
     */
    public static int vshrCbAlerting(long cookie, long call_id, boolean isMultiParty, boolean voice2video) {
        // The arguments are positional: cookie fills the interface's serviceID slot and call_id
        // fills its cookie slot.
        if (null != mCallback) {
            return mCallback.sciVshrCbAlerting(cookie, call_id, isMultiParty, voice2video);
        } else {
            // With no listener this returns 1, which the "0 or error code" contract reads as an
            // error.
            return 1;
        }
    }

    /**
     * Indicates that a call has performed talking.
     * 
     * @param cookie
     *            operation cookie
     * @param call_id
     *            call ID
     * @return 0 or error code
     */
    public static int vshrCbTalking(long cookie, long call_id) {
        if (null != mCallback) {
            return mCallback.sciVshrCbTalking(cookie, call_id);
        } else {
            return 1;
        }
    }

    /**
     * Indicates that a call has been terminated.
     * 
     * @param cookie
     *            operation cookie
     * @param call_id
     *            call ID
     * @param err_cause
     *            call terminating cause
     * @param talking_time
     *            call talking time
     * @param err_type
     *            call error code
     * @return 0 or error code
     */
    public static int vshrCbTermed(long cookie, long call_id, long err_cause, long talking_time, long err_type) {
        if (null != mCallback) {
            return mCallback.sciVshrCbTermed(cookie, call_id, err_cause, talking_time, err_type);
        } else {
            return 1;
        }
    }

    /**
     * Indicates that the user receives a call.
     * 
     * @param call_id
     *            call ID
     * @param number
     *            caller's number
     * @param alias
     *            caller's alias
     * @param remote_uri
     *            caller's URI
     * @param call_type
     *            call type
     * @return 0 or error code
     */
    public static int vshrCbIncoming(long call_id, String number, String alias, String remote_uri, int call_type) {
        // This event carries no cookie, so call_id is forwarded as the first argument.
        if (null != mCallback) {
            return mCallback.sciVshrCbIncoming(call_id, number, alias, remote_uri, call_type);
        } else {
            return 1;
        }
    }

}
