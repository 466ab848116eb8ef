/*
 * Keeps two static snapshots of the device's audio routing, one for the system and one for the
 * SDK, so each can be reapplied later. A save method reads speakerphone, Bluetooth A2DP and
 * microphone mute from AudioManager into its snapshot. The matching restore method writes back
 * only speakerphone and A2DP. Restoring before any save applies the default false values, which
 * turns both routes off. A null Context makes every save and restore return without effect.
 */
package com.hihonor.sci;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio device manager.
 */
public class SciAudioManager {

    /**
     * Plain mutable holder. Its toString leaves out isSpeakerphoneOn.
     */
    public static class AudioInfo {
        public boolean isSpeakerphoneOn = false;
        public boolean isBluetoothA2dpOn = false;
        public boolean isMicrophoneMute = false;
        public int streamVolume = 0;

        @Override
        public String toString() {
            return "AudioInfo [ isBluetoothA2dpOn=" + isBluetoothA2dpOn + " isMicrophoneMute="
                    + isMicrophoneMute + " streamVolume=" + streamVolume + "]";
        }
    }

    private static final String TAG = "SCI";

    private static AudioInfo sysAudioInfo = new AudioInfo();
    private static AudioInfo sdkAudioInfo = new AudioInfo();

    /**
     * The Context argument is not read. After this call, restoreSdkCfg switches speakerphone and
     * A2DP off until saveSdkCfg runs again.
     */
    public static void clearSdkCfg(Context context) {
        if (sdkAudioInfo != null) {
            sdkAudioInfo.isBluetoothA2dpOn = false;
            sdkAudioInfo.isMicrophoneMute = false;
            sdkAudioInfo.isSpeakerphoneOn = false;
            sdkAudioInfo.streamVolume = 0;
        }
    }

    /**
     * Mute and stream volume in the snapshot are not applied here, only the two routing flags.
     */
    public static void restoreSdkCfg(Context context) {
        SciLog.d(TAG, "SciAudioManager.restoreSdkConfig()");
        if (null == context) {
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (sdkAudioInfo != null) {
            am.setSpeakerphoneOn(sdkAudioInfo.isSpeakerphoneOn);
            am.setBluetoothA2dpOn(sdkAudioInfo.isBluetoothA2dpOn);
            SciLog.d(TAG, "SciAudioManager.restoreSdkCfg[" + sdkAudioInfo.toString() + "]");
        }
    }

    public static void restoreSysCfg(Context context) {
        SciLog.d(TAG, "SciAudioManager.restoreSysCfg()");
        if (null == context) {
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (sysAudioInfo != null) {
            am.setSpeakerphoneOn(sysAudioInfo.isSpeakerphoneOn);
            am.setBluetoothA2dpOn(sysAudioInfo.isBluetoothA2dpOn);
            SciLog.d(TAG, "SciAudioManager.restoreSysCfg[" + sysAudioInfo.toString() + "]");
        }
    }

    /**
     * streamVolume is not read, so it keeps whatever value it held before, 0 unless set elsewhere.
     */
    public static void saveSdkCfg(Context context) {
        if (null == context) {
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sdkAudioInfo.isSpeakerphoneOn = am.isSpeakerphoneOn();
        sdkAudioInfo.isBluetoothA2dpOn = am.isBluetoothA2dpOn();
        sdkAudioInfo.isMicrophoneMute = am.isMicrophoneMute();

        SciLog.d(TAG, "SciAudioManager.saveSdkConfig[" + sdkAudioInfo.toString() + "]");
    }

    public static void saveSysCfg(Context context) {
        if (null == context) {
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sysAudioInfo.isSpeakerphoneOn = am.isSpeakerphoneOn();
        sysAudioInfo.isBluetoothA2dpOn = am.isBluetoothA2dpOn();
        sysAudioInfo.isMicrophoneMute = am.isMicrophoneMute();
        // A muted system microphone is only logged. The flag is stored but never restored.
        if (sysAudioInfo.isMicrophoneMute) {
            SciLog.d(TAG, "###_RTo Care, Get System Microphone state is Mute.");
        }

        SciLog.d(TAG, "SciAudioManager.saveSysCfg[" + sysAudioInfo.toString() + "]");
    }
}
