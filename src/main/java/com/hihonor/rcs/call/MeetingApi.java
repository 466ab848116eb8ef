package com.hihonor.rcs.call;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

/**
 * Meeting call api.
 */
public class MeetingApi extends CallApi {
    /**
     * These hold the pending conference id and password from setConferenceInfo until the next
     * initiateAudioCall or initiateVideoCall uses them. They are static, so every caller shares
     * one pair.
     */
    private static String conferencId;

    private static String conferencePwd;

    /**
     * make an instant audio conference call.
     *
     * @param subject
     *            conference subject, used for display
     * @param meetingParams @see {@link com.hihonor.rcs.call.MeetingParams}
     * @return CallSession
     *            if null means invalid params, not an operation result!
     */
    public static CallSession callAudioInstantConf(String subject, MeetingParams meetingParams) {
        // Null params return null before anything is dialed, so a null result means bad input, not
        // a failed call. The subject is not checked.
        if (meetingParams == null) {
            LogApi.e("MeetingApi", "MeetingApi callAudioInstantConf meetingParams is null.");
            return null;
        }
        CallSession callSession = _CallApi.callAudioInstantConf(subject, meetingParams);
        return callSession;
    }

    /**
     * make an instant video conference call.
     *
     * @param subject
     *            conference subject, used for display
     * @param meetingParams meetingParams
     * @return CallSession if null means invalid params, not an operation result!
     */
    public static CallSession callVideoInstantConf(String subject, MeetingParams meetingParams) {
        if (meetingParams == null) {
            LogApi.e("MeetingApi", "MeetingApi callVideoInstantConf meetingParams is null.");
            return null;
        }
        CallSession callSession = _CallApi.callVideoInstantConf(subject, meetingParams);
        return callSession;
    }

    /**
     * make an scheduled audio conference call.
     *
     * @param subject
     *            conference subject, used for display
     * @param confereceId
     *            conference internal id
     * @param password
     *            conference password
     * @return CallSession
     */
    public static CallSession callAudioConf(String subject, String confereceId, String password) {
        // No argument is checked here, unlike the instant conference calls.
        CallSession callSession = _CallApi.callAudioConf(subject, confereceId, password);
        return callSession;
    }

    /**
     * make an scheduled video conference call.
     *
     * @param subject
     *            conference subject, used for display
     * @param confereceId
     *            conference internal id
     * @param password
     *            conference password
     * @return CallSession
     */
    public static CallSession callVideoConf(String subject, String confereceId, String password) {
        CallSession callSession = _CallApi.callVideoConf(subject, confereceId, password);
        return callSession;
    }

    /**
     * This overwrites any pending pair. Both values must be non-empty for the initiate calls to
     * use them.
     */
    public static void setConferenceInfo(String confereceId, String pwd){
        conferencId = confereceId;
        conferencePwd = pwd;
    }

    /**
     * join the conference set by setConferenceInfo with audio; the stored
     * conference info is cleared afterwards. Returns null if none is set.
     *
     * @param number ：phone number
     * @return CallSession
     */
    public static CallSession initiateAudioCall(String number) {
        // Both id and password must be non-empty. Otherwise nothing is joined and the stored pair
        // is left as it was.
        if(!TextUtils.isEmpty(conferencId) && !TextUtils.isEmpty(conferencePwd)){
            CallSession callSession = quickJoinAudioConf(number, conferencId, conferencePwd);
            // The pair is cleared after the join attempt whatever its result, so each
            // setConferenceInfo serves one call.
            conferencId = null;
            conferencePwd = null;
            return callSession;
        }else {
            LogApi.e("V2OIP","MeetingApi initiateAudioCall conferencId or conferencePdw is empty");
            return null;
        }
    }

    /**
     * join the conference set by setConferenceInfo with video; the stored
     * conference info is cleared afterwards. Returns null if none is set.
     *
     * @param number ：phone number
     * @return CallSession
     */
    public static CallSession initiateVideoCall(String number) {
        // The same rule applies as in initiateAudioCall, but here the join uses video.
        if(!TextUtils.isEmpty(conferencId) && !TextUtils.isEmpty(conferencePwd)){
            CallSession callSession = quickJoinVideoConf(number, conferencId, conferencePwd);
            conferencId = null;
            conferencePwd = null;
            return callSession;
        }else {
            LogApi.e("V2OIP","MeetingApi initiateAudioCall conferencId or conferencePdw is empty");
            return null;
        }
    }

    /**
     * quickly join an audio conference.
     *
     * @param confereceId
     *            conference internal id
     * @param password
     *            conference password
     * @return CallSession
     */
    public static CallSession quickJoinAudioConf(String number, String confereceId, String password) {
        CallSession callSession = _CallApi.quickJoinAudioConf(number, confereceId, password);
        return callSession;
    }

    /**
     * quickly join a video conference.
     *
     * @param confereceId
     *            conference internal id
     * @param password
     *            conference password
     * @return CallSession
     */
    public static CallSession quickJoinVideoConf(String number, String confereceId, String password) {
        CallSession callSession = _CallApi.quickJoinVideoConf(number, confereceId, password);
        return callSession;
    }


}
