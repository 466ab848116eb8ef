/*
 * Answers SciSys calls under Robolectric from one shared State object fetched through
 * SciStandIn.state, so initNative has to run before getContext, the encryption methods and the
 * start-key and log-config paths give useful results. Most setters only log their arguments with
 * SciStandIn.record and return 0, and isBastetAvailable posts a result of 1 through SciSysCb.
 * Encryption XORs the UTF-8 bytes with the start key and writes them as hex, and decryption
 * reverses this. A disconnect sets netType to 0 and hands on to ShadowSciLogin. Log folders come
 * from the SciLogCfg given at start, else from a "log" folder under the app path.
 */
package com.hihonor.sci;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Stand-in for the native SCI library's system part (SciSys): start and stop, the network and
 * screen state the app reports, keep-alive, the login status, data encryption (reversible, keyed by
 * the key given at start) and the log folders.
 */
@DoNotInstrument
@Implements(value = SciSys.class, isInAndroidSdk = false)
public class ShadowSciSys {
    /**
     * The library's own version; isVersionChanged compares it with the one the last start saw.
     */
    static final String VERSION = "SCI-standin-1.0";
    static final String BUILD_TIME = "2024-01-01 00:00:00";
    static final int NET_TYPE_WIFI = 1;
    /** The keep-alive interval the library asks for, in milliseconds. */
    private static final long KEEP_ALIVE_MS = 60000;

    static final class State {
        Context context;
        String key = "";
        SciLogCfg logCfg;
        boolean versionChanged;
        /** The last network type the app reported; -1 before any report, 0 after a disconnect. */
        int netType = -1;
    }

    static State st() {
        return SciStandIn.state(State.class);
    }

    static Context context() {
        return st().context;
    }

    @Implementation
    protected static void loadLib(String libName) {
        SciStandIn.record("SciSys.loadLib", libName);
    }

    @Implementation
    protected static int initNative(Context context, String key, SciLogCfg logCfg, long reserved) {
        SciStandIn.record("SciSys.initNative", context, key, logCfg, reserved);
        State st = st();
        st.context = context;
        st.key = key == null ? "" : key;
        st.logCfg = logCfg;
        SharedPreferences prefs = context.getSharedPreferences("sci_standin", Context.MODE_PRIVATE);
        st.versionChanged = !VERSION.equals(prefs.getString("version", null));
        prefs.edit().putString("version", VERSION).commit();
        return 0;
    }

    @Implementation
    protected static int destory() {
        SciStandIn.record("SciSys.destory");
        return 0;
    }

    @Implementation
    protected static Context getContext() {
        return st().context;
    }

    @Implementation
    protected static int getServerLoginStatus() {
        return ShadowSciLogin.status();
    }

    @Implementation
    protected static long getKeepAliveTimerLen() {
        return KEEP_ALIVE_MS;
    }

    @Implementation
    protected static int keepAlive() {
        SciStandIn.record("SciSys.keepAlive");
        return 0;
    }

    /**
     * The system keep-alive service is not there: answers 1 through sysCbBastetAvailableResult.
     */
    @Implementation
    protected static int isBastetAvailable() {
        SciStandIn.record("SciSys.isBastetAvailable");
        SciStandIn.post(() -> SciSysCb.sysCbBastetAvailableResult(1));
        return 0;
    }

    @Implementation
    protected static int notifyNetConnectNative(int netType, String ipAddr, String netName,
            String proxyName, boolean enableIPv6) {
        SciStandIn.record("SciSys.notifyNetConnectNative", netType, ipAddr, netName, proxyName, enableIPv6);
        st().netType = netType;
        return 0;
    }

    /**
     * A registered user loses the connection (disconnected, reason 5 "network unavailable").
     */
    @Implementation
    protected static int notifyNetDisconnect() {
        SciStandIn.record("SciSys.notifyNetDisconnect");
        st().netType = 0;
        ShadowSciLogin.onNetworkLost();
        return 0;
    }

    @Implementation
    protected static int notifyMobileDataChangedNative(boolean isEnabled) {
        SciStandIn.record("SciSys.notifyMobileDataChangedNative", isEnabled);
        return 0;
    }

    @Implementation
    protected static int setAppOnForeGroundNative(boolean isOnForeGround) {
        SciStandIn.record("SciSys.setAppOnForeGroundNative", isOnForeGround);
        return 0;
    }

    @Implementation
    protected static int setScreenUnLockNative(boolean isUnlock) {
        SciStandIn.record("SciSys.setScreenUnLockNative", isUnlock);
        return 0;
    }

    @Implementation
    protected static int setKeepAliveEnableNative(boolean isEnable) {
        SciStandIn.record("SciSys.setKeepAliveEnableNative", isEnable);
        return 0;
    }

    @Implementation
    protected static int setSharingSipStackNative(boolean isSharingSipStack) {
        SciStandIn.record("SciSys.setSharingSipStackNative", isSharingSipStack);
        return 0;
    }

    @Implementation
    protected static int setNotifyFilterNative(int notifyFilter, String userAgentProductName) {
        SciStandIn.record("SciSys.setNotifyFilterNative", notifyFilter, userAgentProductName);
        return 0;
    }

    /**
     * XOR with the start key, written as hex, so that the result can name a file.
     */
    @Implementation
    protected static String encryptDataNative(String data) {
        if (data == null) {
            return null;
        }
        byte[] bytes = xor(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    @Implementation
    protected static String decryptDataNative(String data) {
        if (data == null || data.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[data.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(xor(bytes), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] bytes) {
        byte[] key = st().key.getBytes(StandardCharsets.UTF_8);
        byte[] out = bytes.clone();
        for (int i = 0; key.length > 0 && i < out.length; i++) {
            out[i] ^= key[i % key.length];
        }
        return out;
    }

    @Implementation
    protected static String getDMParamConfigNative(String path) {
        return ShadowSciCfg.dmParam(path);
    }

    @Implementation
    protected static int closeLogFile() {
        SciStandIn.record("SciSys.closeLogFile");
        return 0;
    }

    /**
     * The folder of the running log: the one given at start, else "log" in the app's folder.
     */
    @Implementation
    protected static String getCurLogPath() {
        SciLogCfg cfg = st().logCfg;
        if (cfg != null && cfg.filePath != null && !cfg.filePath.isEmpty()) {
            return cfg.filePath.endsWith(File.separator) ? cfg.filePath : cfg.filePath + File.separator;
        }
        return getLogPathInWorkPath();
    }

    @Implementation
    protected static String getCurLogQoePath() {
        return getCurLogPath() + "qoe" + File.separator;
    }

    @Implementation
    protected static String getLogPathInSDCard() {
        String root = FileUtils.getSDCardRoot();
        return (root != null ? root : SciStandIn.context().getFilesDir() + File.separator) + "hrslog"
                + File.separator;
    }

    @Implementation
    protected static String getLogPathInWorkPath() {
        return FileUtils.getAppPath(SciStandIn.context()) + File.separator + "log" + File.separator;
    }

    @Implementation
    protected static String getLogQoePathInWorkPath() {
        return getLogPathInWorkPath() + "qoe" + File.separator;
    }

    @Implementation
    protected static String getBuildTime() {
        return BUILD_TIME;
    }

    @Implementation
    protected static String getVersion() {
        return VERSION;
    }

    @Implementation
    protected static boolean isVersionChanged() {
        return st().versionChanged;
    }

    @Implementation
    protected static int transferTime2SysTimeNative(long milliseconds, SciSys.SYS_TIME[] time) {
        if (time == null || time.length == 0) {
            return 1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        SciSys.SYS_TIME out = new SciSys.SYS_TIME();
        out.wYear = calendar.get(Calendar.YEAR);
        out.ucMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
        out.ucDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        out.ucHour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        out.ucMinute = (byte) calendar.get(Calendar.MINUTE);
        time[0] = out;
        return 0;
    }
}
