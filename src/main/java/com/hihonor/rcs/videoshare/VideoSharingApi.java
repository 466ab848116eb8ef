/*
 * Static facade that turns video-share requests into SciCall, SciMedia and SciHmeVideo native
 * calls, and turns native session events back into app notifications. Outgoing calls (start,
 * answer, move) pack the window position and size into RECT, and into VIDEO_WIN where the native
 * call expects one. An incoming invitation is sent as a local broadcast through the Context stored
 * by initiateApi. Accepted, alerted and terminated events go to the single listener stored by
 * setVideoShareSessionListener. Both setters must run before the matching receive methods, which
 * dereference the stored fields without checks.
 */
package com.hihonor.rcs.videoshare;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCall;
import com.hihonor.sci.SciHmeVideo;
import com.hihonor.sci.SciMedia;
import com.hihonor.sci.SciSys;

public class VideoSharingApi {
    public static final String EXTRA_KEY_CONTACT = "contact";

    public static final String EXTRA_KEY_DISPLAY_NAME = "Displayname";

    public static final String EXTRA_KEY_SESSION_ID = "sessionId";

    public static final int SESSION_TERMINATED_BUSY = 2;

    public static final int SESSION_TERMINATED_NOT_AVAILABLE = 1;

    public static final int SESSION_TERMINATED_NORMAL = 0;

    private static final String TAG = VideoSharingApi.class.getName();

    private static SurfaceView mLocalVideoView = null;

    private static VideoShareSessionListener mListener;

    private static SurfaceView mRemoteVideoView = null;

    /**
     * Set only by initiateApi; receiveVideoSharingInvitation needs it to obtain the
     * LocalBroadcastManager.
     */
    private static Context mContext;

    /**
     * rect is attached to w before its fields are filled. Because it is the same object, the
     * values still reach the native answer call.
     */
    public static void acceptSession(long sessionId, long x, long y, long width, long height) {
        SciCall.VIDEO_WIN w = new SciCall.VIDEO_WIN();
        SciCall.RECT rect = new SciCall.RECT();
        w.stRect = rect;
        rect.dwX = x;
        rect.dwY = y;
        rect.dwWidth = width;
        rect.dwHeight = height;
        SciCall.videoShareAnswerNative(sessionId, 0, w);
    }

    /**
     * Answers with an all-zero rectangle, so the caller supplies no window geometry.
     */
    public static void acceptSessionX(long sessionId) {
        acceptSession(sessionId, 0, 0, 0, 0);
    }

    public static void closeApi() {

    }

    public static void createLocalVideoView(Context context) {

    }

    /**
     * The native renderer is bound to a fresh SurfaceView, which is kept in the static field and
     * replaces any earlier one.
     */
    public static void createRemoteVideoView(Context context) {
        mRemoteVideoView = new SurfaceView(context);
        SciHmeVideo.createHMERenderNative(mRemoteVideoView);
    }

    public static void deleteLocalVideoView(SurfaceView localVideoView) {
        mLocalVideoView = null;
    }

    public static void deleteRemoteVideoView(SurfaceView remoteVideoView) {
        mRemoteVideoView = null;
    }

    public static int getCamera() {
        return SciMedia.getCamPos();
    }

    public static long getForegroundVideoSharing() {
        return SciCall.getFgVideoShare();
    }

    /**
     * Walks the native call list by index, resolves each index to a call id and then to its type,
     * and counts type 2. For example, three calls of types 1, 2, 2 return 2, and an empty list
     * returns 0.
     */
    public static long getVideoSharingAmount() {
        long total = SciCall.getCallCount();
        long count = 0;
        for (long i = 0; i < total; i++) {
            long id = SciCall.getCallIdNative(i);
            long type = SciCall.getCallTypeNative(id);
            // call type 2 is a video share
            if (type == 2) {
                count++;
            }
        }
        return count;
    }

    public static void hideVideoWindow(long sessionId) {
        SciCall.videoWinHideNative(sessionId);
    }

    public static void initiateApi(Context context) {
        mContext = context;
        LogApi.d(TAG, "Video sharing API is loaded");
    }

    /**
     * When the login status is not 1, this only logs. The native request is still sent.
     */
    public static long initiateVideoSharing(String mMsisdn, long x, long y, long width,
            long height) {
        LogApi.d(TAG, "Initiate an video sharing session with " + mMsisdn);
        if (1 != SciSys.getServerLoginStatus()) {
            LogApi.d(TAG, "Service is not connected to IMS");
        }
        SciCall.VIDEO_WIN w = new SciCall.VIDEO_WIN();
        SciCall.RECT rect = new SciCall.RECT();
        w.stRect = rect;
        rect.dwX = x;
        rect.dwY = y;
        rect.dwWidth = width;
        rect.dwHeight = height;
        // One-element out-parameter that the native call fills with the new session id. It stays 0
        // unless the native side writes it.
        long[] result = new long[] {0};
        SciCall.videoShareNative(mMsisdn, 0, w, result);
        return result[0];
    }

    /**
     * Same as initiateVideoSharing with an all-zero window rectangle.
     */
    public static long initiateVideoSharingX(String mVideoShareContact) {
        return initiateVideoSharing(mVideoShareContact, 0, 0, 0, 0);
    }

    public static boolean isAbleToInitVideoSharing() {
        return SciCall.canVideoShare();
    }

    /**
     * Unlike the start and answer calls, moving takes a bare RECT with no VIDEO_WIN wrapper.
     */
    public static void moveLocalVideo(long sessionId, long x, long y, long width, long height) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = x;
        rect.dwY = y;
        rect.dwWidth = width;
        rect.dwHeight = height;
        SciCall.videoMoveLocalNative(sessionId, rect);
    }

    public static void moveRemoteVideo(long sessionId, long x, long y, long width, long height) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = x;
        rect.dwY = y;
        rect.dwWidth = width;
        rect.dwHeight = height;
        SciCall.videoMoveRemoteNative(sessionId, rect);
    }

    /**
     * Requires setVideoShareSessionListener to have run first. The listener's int result is
     * discarded.
     */
    public static void receiveVideoSharingAccepted(long sessionId) {
        LogApi.d(TAG, "receiveVideoSharingAccepted, sessionId: " + sessionId);
        mListener.onVideoSharingAccepted(sessionId);
    }

    public static void receiveVideoSharingAlerted(long sessionId, boolean showVideo) {
        LogApi.d(TAG, "receiveVideoSharingAlerted, sessionId: " + sessionId);
        mListener.onVideoSharingAlerted(sessionId, showVideo);
    }

    /**
     * The Intent is delivered only to receivers registered with LocalBroadcastManager in this
     * process. They read the session through the three EXTRA_KEY_* names.
     */
    public static void receiveVideoSharingInvitation(long sessionId, String displayName,
            String msisdn) {
        LogApi.d(TAG, "Receive video sharing invitation from " + msisdn);
        Intent intent = new Intent(VideoSharingApiIntents.VIDEO_SHARING_INVITATION);
        intent.putExtra(EXTRA_KEY_CONTACT, msisdn);
        intent.putExtra(EXTRA_KEY_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_KEY_SESSION_ID, sessionId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void receiveVideoSharingTerminated(long sessionId, long reasonCode) {
        LogApi.d(TAG, "receiveVideoSharingTerminated, sessionId: " + sessionId);
        mListener.onVideoSharingTerminated(sessionId, reasonCode);
    }

    /**
     * Keeps one listener only, so a later call replaces the earlier one, and passing null makes
     * the accepted, alerted and terminated callbacks throw.
     */
    public static void setVideoShareSessionListener(VideoShareSessionListener vListener) {
        mListener = vListener;
    }

    public static void showLocalVideo(long sessionId, boolean videoShow) {
        SciCall.videoShowLocalNative(sessionId, videoShow);
    }

    public static void showRemoteVideo(long sessionId, boolean videoShow) {
        SciCall.videoShowRemoteNative(sessionId, videoShow);
    }

    public static void showVideoWindow(long sessionId) {
        SciCall.videoWinShowNative(sessionId);
    }

    public static void switchCamera() {
        SciMedia.switchCam();
    }

    public static void switchCameraTo(int camera) {
        SciMedia.switchCamToNative(camera);
    }

    /**
     * Callbacks invoked from the receive methods. Every int they return is ignored by this class.
     */
    public interface VideoShareSessionListener {

        int onVideoSharingAccepted(long sessionId);

        int onVideoSharingAlerted(long sessionId, boolean showVideo);

        int onVideoSharingTerminated(long sessionId, long reason);
    }

}
