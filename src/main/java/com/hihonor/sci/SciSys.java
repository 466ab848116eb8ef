package com.hihonor.sci;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * System entry points of the SCI library: start and stop, network and screen state, keep-alive,
 * login status, data encryption and log paths. loadLib and the library path are plain Java, as
 * they run before any library is loaded.
 */
public class SciSys {
    private static final String TAG = "SciSys";

    /**
     * The folder the libraries are loaded from; null loads them from the app's own library path.
     */
    private static String sLibPath;

    /**
     * A broken-down local time, filled by transferTime2SysTimeNative. The month runs from 1 to 12.
     */
    public static class SYS_TIME {
        public int wYear;
        public byte ucMonth;
        public byte ucDay;
        public byte ucHour;
        public byte ucMinute;
    }

    /**
     * Loads one native library by its short name ("im" loads libim.so). A library that can't be
     * loaded is logged; the natives that need it then fail when they are called.
     */
    public static void loadLib(String libName) {
        try {
            if (sLibPath == null || sLibPath.isEmpty()) {
                System.loadLibrary(libName);
            } else {
                System.load(sLibPath + File.separator + System.mapLibraryName(libName));
            }
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "loadLib " + libName + " failed: " + e.getMessage());
        }
    }

    public static String getLibPath() {
        return sLibPath;
    }

    public static void setLibPath(String path) {
        sLibPath = path;
    }

    /**
     * Starts the library. Returns 0 on success.
     */
    public static native int initNative(Context context, String key, SciLogCfg logCfg, long reserved);

    public static native int destory();

    /**
     * The context given to initNative, or null before it.
     */
    public static native Context getContext();

    /**
     * The login state, one of CrsNty.EN_CRS_USER_M_STATUS_* (1 when connected).
     */
    public static native int getServerLoginStatus();

    /**
     * The keep-alive interval in milliseconds.
     */
    public static native long getKeepAliveTimerLen();

    public static native int keepAlive();

    /**
     * Asks whether the system's keep-alive service is there; the answer comes through
     * SciSysCb.sysCbBastetAvailableResult.
     */
    public static native int isBastetAvailable();

    public static native int notifyNetConnectNative(int netType, String ipAddr, String netName,
            String proxyName, boolean enableIPv6);

    public static native int notifyNetDisconnect();

    public static native int notifyMobileDataChangedNative(boolean isEnabled);

    public static native int setAppOnForeGroundNative(boolean isOnForeGround);

    public static native int setScreenUnLockNative(boolean isUnlock);

    public static native int setKeepAliveEnableNative(boolean isEnable);

    public static native int setSharingSipStackNative(boolean isSharingSipStack);

    public static native int setNotifyFilterNative(int notifyFilter, String userAgentProductName);

    public static native String encryptDataNative(String data);

    public static native String decryptDataNative(String data);

    public static native String getDMParamConfigNative(String path);

    public static native int closeLogFile();

    public static native String getCurLogPath();

    public static native String getCurLogQoePath();

    public static native String getLogPathInSDCard();

    public static native String getLogPathInWorkPath();

    public static native String getLogQoePathInWorkPath();

    public static native String getBuildTime();

    public static native String getVersion();

    public static native boolean isVersionChanged();

    /**
     * Fills time[0] with the local time of the given milliseconds. Returns 0 on success.
     */
    public static native int transferTime2SysTimeNative(long milliseconds, SYS_TIME[] time);
}
