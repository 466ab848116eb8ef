package com.hihonor.sci;

/**
 * Login, logout and the user store of the SCI library, with its config values (major and minor
 * keys; Integer.MAX_VALUE is the minor key of a major key that has no minor ones). The login
 * progress is reported through the CsfNty notifications of CrsNty.
 */
public class SciLogin {
    /**
     * Starts the login of the given user. Returns 0 when the login was started.
     */
    public static native int loginNative(SciLoginUserInfo userInfo, SciCfgLogin cfgLogin);

    public static native int logout(boolean keepRcsSwitch);

    public static native int setLoginSatusNative(int status);

    public static native int pushRefreshRegister(boolean isPush);

    /**
     * Answers a SciLoginCb.loginCbAkaAuth request: result 0 with res, else 1 with auts.
     */
    public static native int sendAkaAuthResponseNative(int result, byte[] res, byte[] auts);

    public static native String getCfgValueNative(int majorType, int minorType);

    public static native int setCfgValueNative(int majorType, int minorType, String value);

    public static native int setCfgIntValueNative(int majorType, int minorType, int value);

    public static native SciLoginUserInfo getUserInfoNative(String userName);

    public static native SciCfgLogin getUserLoginCfgNative(String userName);

    public static native SciLoginUserInfo getLastUserInfo();

    public static native SciCfgLogin getLastUserLoginCfg();

    public static native int initLastUserInfo();

    public static native int delUserNative(String userName);

    public static native String[] getAllUser();

    public static native int cleanUserPwdNative(String userName);

    public static native int setAuthExtNative(String client);

    /**
     * The number of associated URIs the network gave at registration.
     */
    public static native long getAssoUriSize();

    public static native String getAssoUriNative(long index);

    /**
     * Each fills counts[0..3] for its kind of waiting message.
     */
    public static native int getMwiVoiceMessageCountNative(int[] counts);

    public static native int getMwiVideoMessageCountNative(int[] counts);

    public static native int getMwiFaxMessageCountNative(int[] counts);

    public static native String getMwiMessageAccount();

    public static native boolean getMwiMessageWait();
}
