package com.hihonor.sci;

import android.content.Context;
import android.media.AudioManager;

/**
 * Speaker and camera controls for calls. Every member is static and this class holds no state; the
 * native methods keep whatever state there is.
 */
public class SciMedia {
    /**
     * Constrain for camera
     */
    /** camera front */
    public static final int CAMERA_FRONT = 0;
    /** camera back */
    public static final int CAMERA_BACK = 1;

    /**
     * switchSpk treats 0 and 1 as a pair. SPEAKER_NOSET is never chosen by the toggle, and
     * switchSpkToI treats it like the earphone.
     */
    public static final int SPEAKER_EARPHONE = 0;
    /** speaker type handfree */
    public static final int SPEAKER_HANDFREE = 1;
    /** speaker type no set */
    public static final int SPEAKER_NOSET = 2;

    /* get speaker volume */
    public static native int getSpkLevel();

    /*
     * get microphone volume
     */
    public static native int getMicLevel();

    /*
     * get camera position
     */
    public static native int getCamPos();

    /*
     * get speaker position
     */
    public static native int getSpkPos();

    /**
     * On mobile phones, each camera has a default direction. This direction needs to be determined and the
     * corresponding rotation needed later.
     * You should give the video texture (data) rotation direction according to this degree.
     * So, the image is like direct display.
     *
     * @return rotate degree
     */
    public static native int getCameraRotate();
    
    private static native int getCameraRotateByID(int camera);

    public static int getCameraRotateByIDNative( int camera)
    {
        return getCameraRotateByID(camera);
    }
    
    /**
     * Get mobile camera number
     *
     * @return int - The total number of cameras supported by the current mobile phone.
     */
    public static native int getCameraCount();

    /*
     * manual spk switching
     */
    public static int switchSpk() {
        // With no call there is nothing to switch, so return 1 and leave the audio route as it is.
        if (0 == SciCall.getCallCount()) {
            SciLog.d("SCI", "can not use switchSpk to switch spk before call");
            return 1;
        }
        // Only position 0 switches to handsfree. Any other value, SPEAKER_NOSET included, switches
        // to the earphone.
        int spk = getSpkPos();
        if (spk == 0) {
            return switchSpkTo(1);
        } else {
            return switchSpkTo(0);
        }
    }

    /**
     * manual spk switching
     *
     * @param spk int value values：
     *            0：Earphone
     *            1：Speaker
     *
     * @return int - 0 success
     *         otherwise error
     */
    public static int switchSpkTo(int spk) {
        SciLog.d("SCI", "SwitchSpkTo: " + spk);

        if (0 == SciCall.getCallCount()) {
                SciLog.d("SCI", "can not use switchSpkTo to switch spk before call");
            return 1;
        }
        // The Android route changes only while a call is establishing or an audio or video call is
        // in the foreground; otherwise only the native side is told. If the route change fails,
        // this returns early and notifySpk is skipped.
        if (SciCall.existEstablishingCall() || SciCall.existFgAudioCall() || SciCall.existFgVideoCall()) {
            int ret = switchSpkToI(spk);
            if (0 != ret) {
                SciLog.d("SCI", "switchSpkToI failed.");
                return ret;
            }
        }
        return notifySpk(spk);
    }

    /**
     * Returns 1 when no context is available and 0 otherwise. Any value except SPEAKER_HANDFREE
     * turns the speakerphone off.
     */
    private static int switchSpkToI(int spk) {
        Context cxt = SciSys.getContext();
        if (null == cxt) {
            return 1;
        }
        AudioManager audioManager = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
        
        if (SPEAKER_HANDFREE == spk) {
            audioManager.setSpeakerphoneOn(true);
            SciLog.d("SCI", "switchSpkToI: setSpeakerphoneOn true");
        } else {
            audioManager.setSpeakerphoneOn(false);
            SciLog.d("SCI", "switchSpkToI: setSpeakerphoneOn false");
        }
        return 0;
    }

    private static native int switchSpkToX(int spk);
    public static int switchSpkToXNative(int spk) {
        return switchSpkToX(spk);
    }

    /*
     * switch camera
     */
    public static native int switchCam();

    private static native int switchCamTo(int cam);
    public static int switchCamToNative(int cam) {
        return switchCamTo(cam);
    }

    private static native int notifySpk(int spk);

    private static native int mediaPlayPttStart(String path);
    public static int mediaPlayPttStartNative(String path) {
        // A null path returns 1 before any native call.
        if (path == null)
            return 1;
        return mediaPlayPttStart(path);
    }

    /**
     * stop play
     */
    public static native int mediaPlayPttStop();

}
