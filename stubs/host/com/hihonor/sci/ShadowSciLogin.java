package com.hihonor.sci;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native SCI library's login (SciLogin) and the network behind it: the config
 * values, the user store, the configuration server (ACS) and the IMS registration.
 *
 * <p>A login runs on the library's thread and reports through NTY_CRS_USER_STATUS_CHANGED (keys
 * 101 old, 102 new status, 103 reason, 14 detail reason, 17 expires): idle to connecting; then,
 * in HTTP DM mode (config 0 = "2") when the configuration is not valid or the user has none, the
 * configuration server is asked. It knows the subscriber's number from the mobile network
 * (SciStandIn.setSubscriber), or from an MSISDN the app gave; over Wi-Fi without one it asks for
 * it (NTY_CRS_SERVER_TEMP_UNAVAILABLE, reason 25) and waits for startHttpsWithMsisdnNative. Over
 * Wi-Fi a number of a user without configuration is confirmed by a code: "password missed"
 * (reason 20), then the one-time password by data SMS to the port of config 67 (37273 when
 * unset), answered by startHttpsWithOTPNative. With the configuration
 * written to the DM tree the user registers: connecting to connected with the expiry, then
 * NTY_CRS_IMS_REG_NTY. Logout goes connected, disconnecting, idle (reason 6).
 */
@DoNotInstrument
@Implements(value = SciLogin.class, isInAndroidSdk = false)
public class ShadowSciLogin {
    static final int IDLE = CrsNty.EN_CRS_USER_M_STATUS_IDLE;
    static final int CONNECTED = CrsNty.EN_CRS_USER_M_STATUS_CONNECTED;
    static final int DISCONNECTED = CrsNty.EN_CRS_USER_M_STATUS_DISCONNECTED;
    static final int CONNECTING = CrsNty.EN_CRS_USER_M_STATUS_CONNECTING;
    static final int DISCONNECTING = CrsNty.EN_CRS_USER_M_STATUS_DISCONNECTING;
    static final String DM_IMPI = "./3GPP_IMS/RCS/Private_user_identity";
    static final String DM_IMPU = "./3GPP_IMS/RCS/P_Associated_URI_List/%d/P_Associated_URI";
    /** The mass message server. */
    static final String DM_MASS_SERVER = "./IM/RCS/AS_URI";
    private static final int MINOR_NONE = Integer.MAX_VALUE;
    private static final int CFG_DM_MODE = 0;
    private static final int CFG_SMS_PORT = 67;
    private static final String DM_MODE_HTTP = "2";
    private static final String DEFAULT_OTP_PORT = "37273";
    /** The configuration validity the server gives, in seconds. */
    private static final String CONFIG_VALIDITY = "86400";
    /** The registration expiry the server gives, in seconds. */
    private static final long EXPIRES = 3600;

    /** What a started login waits for. */
    enum Wait { NONE, MSISDN, OTP, AKA }

    static final class State {
        volatile int status = IDLE;
        final Map<String, String> cfg = new HashMap<>();
        final Map<String, SciLoginUserInfo> users = new LinkedHashMap<>();
        final Map<String, SciCfgLogin> loginCfgs = new HashMap<>();
        /** The user whose configuration the one DM tree holds: the one it was last written for. */
        String configuredUser;
        /** The mobile network's subscribers: the MSISDN of each SIM, by IMSI. */
        final Map<String, String> subscribers = new HashMap<>();
        String lastUser;
        String currentUser;
        SciCfgLogin pendingCfg = new SciCfgLogin();
        Wait wait = Wait.NONE;
        String msisdn;
        String pendingMsisdn;
        String otp;
        int[] reject;
        boolean akaRequired;

        State() {
            cfg.put(key(CFG_DM_MODE, MINOR_NONE), DM_MODE_HTTP);
        }
    }

    static State st() {
        return SciStandIn.state(State.class);
    }

    private static String key(int major, int minor) {
        return major + "/" + minor;
    }

    static int status() {
        return st().status;
    }

    static String msisdn() {
        return st().msisdn;
    }

    // ---- config values ----

    @Implementation
    protected static String getCfgValueNative(int majorType, int minorType) {
        State st = st();
        synchronized (st) {
            return st.cfg.get(key(majorType, minorType));
        }
    }

    @Implementation
    protected static int setCfgValueNative(int majorType, int minorType, String value) {
        SciStandIn.record("SciLogin.setCfgValueNative", majorType, minorType, value);
        State st = st();
        synchronized (st) {
            st.cfg.put(key(majorType, minorType), value);
        }
        return 0;
    }

    @Implementation
    protected static int setCfgIntValueNative(int majorType, int minorType, int value) {
        SciStandIn.record("SciLogin.setCfgIntValueNative", majorType, minorType, value);
        State st = st();
        synchronized (st) {
            st.cfg.put(key(majorType, minorType), String.valueOf(value));
        }
        return 0;
    }

    // ---- the user store ----

    private static SciLoginUserInfo copy(SciLoginUserInfo info) {
        if (info == null) {
            return null;
        }
        SciLoginUserInfo out = new SciLoginUserInfo();
        out.userName = info.userName;
        out.passWord = info.passWord;
        out.authName = info.authName;
        out.countryCode = info.countryCode;
        out.areaCode = info.areaCode;
        return out;
    }

    private static SciCfgLogin copy(SciCfgLogin cfg) {
        if (cfg == null) {
            return null;
        }
        SciCfgLogin out = new SciCfgLogin();
        out.autoLogin = cfg.autoLogin;
        out.remPass = cfg.remPass;
        out.verified = cfg.verified;
        return out;
    }

    static synchronized SciLoginUserInfo currentUserInfo() {
        State st = st();
        return st.currentUser == null ? null : copy(st.users.get(st.currentUser));
    }

    /**
     * The current user's login settings; a fresh set when nobody is logged in.
     */
    static synchronized SciCfgLogin currentLoginCfg() {
        State st = st();
        SciCfgLogin cfg = st.currentUser == null ? st.pendingCfg : st.loginCfgs.get(st.currentUser);
        return copy(cfg != null ? cfg : new SciCfgLogin());
    }

    static synchronized int setCurrentLoginCfg(SciCfgLogin cfg) {
        if (cfg == null) {
            return 1;
        }
        State st = st();
        if (st.currentUser == null) {
            st.pendingCfg = copy(cfg);
        } else {
            st.loginCfgs.put(st.currentUser, copy(cfg));
        }
        return 0;
    }

    static synchronized String password(String userName) {
        SciLoginUserInfo user = userName == null ? null : st().users.get(userName);
        return user == null ? null : user.passWord;
    }

    static synchronized boolean hasConfig(String userName) {
        return userName != null && userName.equals(st().configuredUser);
    }

    /**
     * The folder that keeps the user's configuration (FileUtils.getLoginedUserList lists them).
     */
    private static File userFolder(String userName) {
        return new File(FileUtils.getAppPath(SciStandIn.context()) + "/config/"
                + SciSys.encryptDataNative(userName));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    static void clearCurrentUserConfig() {
        String user;
        synchronized (ShadowSciLogin.class) {
            State st = st();
            user = st.currentUser;
            st.configuredUser = null;
        }
        if (user != null) {
            deleteTree(userFolder(user));
        }
    }

    @Implementation
    protected static SciLoginUserInfo getUserInfoNative(String userName) {
        synchronized (ShadowSciLogin.class) {
            return userName == null ? null : copy(st().users.get(userName));
        }
    }

    @Implementation
    protected static SciCfgLogin getUserLoginCfgNative(String userName) {
        synchronized (ShadowSciLogin.class) {
            return userName == null ? null : copy(st().loginCfgs.get(userName));
        }
    }

    @Implementation
    protected static SciLoginUserInfo getLastUserInfo() {
        synchronized (ShadowSciLogin.class) {
            State st = st();
            return st.lastUser == null ? null : copy(st.users.get(st.lastUser));
        }
    }

    @Implementation
    protected static SciCfgLogin getLastUserLoginCfg() {
        synchronized (ShadowSciLogin.class) {
            State st = st();
            return st.lastUser == null ? null : copy(st.loginCfgs.get(st.lastUser));
        }
    }

    /**
     * Forgets which user logged in last; the users stay stored.
     */
    @Implementation
    protected static int initLastUserInfo() {
        SciStandIn.record("SciLogin.initLastUserInfo");
        synchronized (ShadowSciLogin.class) {
            st().lastUser = null;
        }
        return 0;
    }

    @Implementation
    protected static int delUserNative(String userName) {
        SciStandIn.record("SciLogin.delUserNative", userName);
        synchronized (ShadowSciLogin.class) {
            State st = st();
            if (userName == null || st.users.remove(userName) == null) {
                return 1;
            }
            st.loginCfgs.remove(userName);
            if (userName.equals(st.configuredUser)) {
                st.configuredUser = null;
            }
            if (userName.equals(st.lastUser)) {
                st.lastUser = null;
            }
        }
        deleteTree(userFolder(userName));
        return 0;
    }

    @Implementation
    protected static String[] getAllUser() {
        synchronized (ShadowSciLogin.class) {
            return st().users.keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected static int cleanUserPwdNative(String userName) {
        SciStandIn.record("SciLogin.cleanUserPwdNative", userName);
        synchronized (ShadowSciLogin.class) {
            SciLoginUserInfo user = userName == null ? null : st().users.get(userName);
            if (user == null) {
                return 1;
            }
            user.passWord = null;
            return 0;
        }
    }

    @Implementation
    protected static int setAuthExtNative(String client) {
        SciStandIn.record("SciLogin.setAuthExtNative", client);
        return 0;
    }

    // ---- login and logout ----

    /**
     * Sets the status without a notification, as the library's setter does.
     */
    @Implementation
    protected static int setLoginSatusNative(int status) {
        SciStandIn.record("SciLogin.setLoginSatusNative", status);
        st().status = status;
        return 0;
    }

    @Implementation
    protected static int loginNative(SciLoginUserInfo userInfo, SciCfgLogin cfgLogin) {
        SciStandIn.record("SciLogin.loginNative", copy(userInfo), copy(cfgLogin));
        if (userInfo == null || userInfo.userName == null || userInfo.userName.isEmpty()) {
            return 1;
        }
        synchronized (ShadowSciLogin.class) {
            State st = st();
            if (st.currentUser != null && !st.currentUser.equals(userInfo.userName)) {
                // Another SIM's user: the number of the one before is not theirs.
                st.msisdn = null;
            }
            st.users.put(userInfo.userName, copy(userInfo));
            st.loginCfgs.put(userInfo.userName, copy(cfgLogin != null ? cfgLogin : st.pendingCfg));
            st.lastUser = userInfo.userName;
            st.currentUser = userInfo.userName;
        }
        SciStandIn.post(ShadowSciLogin::startLogin);
        return 0;
    }

    /**
     * Logs the last user in again (an IMS registration over the switched network).
     */
    static int loginLastUser() {
        synchronized (ShadowSciLogin.class) {
            State st = st();
            if (st.lastUser == null) {
                return 1;
            }
            st.currentUser = st.lastUser;
        }
        SciStandIn.post(ShadowSciLogin::startLogin);
        return 0;
    }

    @Implementation
    protected static int logout(boolean keepRcsSwitch) {
        SciStandIn.record("SciLogin.logout", keepRcsSwitch);
        SciStandIn.post(() -> {
            int status = st().status;
            if (status == CONNECTED || status == CONNECTING) {
                st().wait = Wait.NONE;
                transition(DISCONNECTING, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_USER_CANCEL, 0L, null);
                transition(IDLE, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_USER_CANCEL, 0L, null);
            }
        });
        return 0;
    }

    /**
     * A re-registration: connected again with a fresh expiry.
     */
    @Implementation
    protected static int pushRefreshRegister(boolean isPush) {
        SciStandIn.record("SciLogin.pushRefreshRegister", isPush);
        SciStandIn.post(() -> {
            if (st().status == CONNECTED) {
                transition(CONNECTED, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NULL, 0L, EXPIRES);
            }
        });
        return 0;
    }

    /**
     * Sends the status change to the NTY_CRS_USER_STATUS_CHANGED receivers (on the library's
     * thread). expires null leaves key 17 out.
     */
    static void transition(int newStatus, int reason, long detailReason, Long expires) {
        int oldStatus;
        synchronized (ShadowSciLogin.class) {
            oldStatus = st().status;
            st().status = newStatus;
        }
        Object[] fields = {CrsNty.EN_CRS_USER_NTY_PARA_OLD_STATUS, oldStatus,
            CrsNty.EN_CRS_USER_NTY_PARA_NEW_STATUS, newStatus, CrsNty.EN_CRS_USER_NTY_PARA_REASON, reason,
            CrsNty.EN_CRS_USER_NTY_PARA_DETAILREASON, detailReason, CrsNty.EN_CRS_USER_NTY_PARA_EXPIRES, expires};
        ShadowCsfNty.notify(CrsNty.NTY_CRS_USER_STATUS_CHANGED, expires == null ? Arrays.copyOf(fields, 8) : fields);
    }

    private static void tempUnavailable(int reason) {
        ShadowCsfNty.notify(CrsNty.NTY_CRS_SERVER_TEMP_UNAVAILABLE,
                CrsNty.EN_CRS_SERVER_TEMP_UNAVAILABLE_PARA_REASON, reason);
    }

    /**
     * On the library's thread: idle to connecting, then the configuration and the registration.
     */
    private static void startLogin() {
        State st = st();
        if (st.status == CONNECTED) {
            return;
        }
        st.wait = Wait.NONE;
        transition(CONNECTING, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NULL, 0L, null);
        if (st.reject != null) {
            int[] reject = st.reject;
            st.reject = null;
            transition(IDLE, reject[0], reject[1], (long) reject[2]);
            if (reject[1] == 503 && reject[2] > 0) {
                // "Server busy, retry after": the library logs in again itself once that time
                // (the app's clock) has passed.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                        () -> SciStandIn.post(ShadowSciLogin::startLogin), reject[2] * 1000L);
            }
            return;
        }
        if (ShadowSciSys.st().netType == 0) {
            transition(IDLE, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NET_UNAVAILABLE, 0L, null);
            return;
        }
        if (DM_MODE_HTTP.equals(getCfgValueNative(CFG_DM_MODE, MINOR_NONE))
                && (!configValid() || !hasConfig(st.currentUser))) {
            fetchConfig();
        } else {
            register();
        }
    }

    private static boolean configValid() {
        String version = ShadowSciCfg.dmParam(ShadowSciCfg.DM_VERSION);
        String validity = ShadowSciCfg.dmParam(ShadowSciCfg.DM_VALIDITY);
        return ShadowSciCfg.parseInt(version, 0) > 0 && ShadowSciCfg.parseInt(validity, 0) > 0;
    }

    /**
     * The configuration server knows the subscriber over the mobile network (or when the DM
     * request is forced over it) or by an MSISDN the app gave.
     */
    private static void fetchConfig() {
        State st = st();
        Object msisdn = ShadowSciCfg.setting("setMsisdnNative");
        if (st.msisdn == null && msisdn instanceof String && !((String) msisdn).isEmpty()) {
            st.msisdn = (String) msisdn;
        }
        Object forceByPs = ShadowSciCfg.setting("setIsDmForceByPsNative");
        boolean overWifi = ShadowSciSys.st().netType == ShadowSciSys.NET_TYPE_WIFI
                && !(forceByPs instanceof Integer && (Integer) forceByPs == 1);
        if (!overWifi && st.subscribers.containsKey(st.currentUser)) {
            st.msisdn = st.subscribers.get(st.currentUser);
        }
        if (overWifi && st.msisdn == null) {
            st.wait = Wait.MSISDN;
            tempUnavailable(CrsNty.EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_CONF_MSISDN_INVALID);
            return;
        }
        if (overWifi && !hasConfig(st.currentUser)) {
            // A number the network did not see is confirmed by a one-time password.
            challenge(st.msisdn);
            return;
        }
        applyConfig();
        register();
    }

    /**
     * Writes the server's configuration into the DM tree: version, validity, the mass message server,
     * the user's private identity and public URI (the tel URI of the MSISDN, else the temporary one
     * made from the IMSI as 3GPP TS 23.003 gives it).
     */
    private static void applyConfig() {
        State st = st();
        String user = st.currentUser;
        String domain = homeDomain(user);
        int version = Math.max(ShadowSciCfg.parseInt(ShadowSciCfg.dmParam(ShadowSciCfg.DM_VERSION), 0), 0) + 1;
        ShadowSciCfg.setDm(ShadowSciCfg.DM_VERSION, String.valueOf(version));
        ShadowSciCfg.setDm(ShadowSciCfg.DM_VALIDITY, CONFIG_VALIDITY);
        ShadowSciCfg.setDm(DM_MASS_SERVER, "sip:mass@" + domain);
        ShadowSciCfg.setDm(DM_IMPI, user + "@" + domain);
        ShadowSciCfg.setDm(String.format(DM_IMPU, 0),
                st.msisdn != null ? "tel:" + ShadowSciCfg.normalizeNumber(st.msisdn) : "sip:" + user + "@" + domain);
        synchronized (ShadowSciLogin.class) {
            st.configuredUser = user;
        }
    }

    /**
     * ims.mncXXX.mccYYY.3gppnetwork.org from the MCC and MNC the app set, else from the IMSI.
     */
    private static String homeDomain(String imsi) {
        String mcc = (String) ShadowSciCfg.setting("setMCCNative");
        String mnc = (String) ShadowSciCfg.setting("setMNCNative");
        if ((mcc == null || mcc.isEmpty()) && imsi != null && imsi.matches("\\d{6,}")) {
            mcc = imsi.substring(0, 3);
            mnc = imsi.substring(3, 5);
        }
        if (mcc == null || mcc.isEmpty() || mnc == null || mnc.isEmpty()) {
            return "ims.3gppnetwork.org";
        }
        return "ims.mnc" + (mnc.length() == 2 ? "0" + mnc : mnc) + ".mcc" + mcc + ".3gppnetwork.org";
    }

    private static void register() {
        State st = st();
        if (st.akaRequired) {
            st.wait = Wait.AKA;
            byte[] rand = new byte[16];
            byte[] autn = new byte[16];
            new SecureRandom().nextBytes(rand);
            new SecureRandom().nextBytes(autn);
            // As text: the app reads each array as UTF-8 and joins them into the ISIM challenge.
            SciLoginCb.loginCbAkaAuth(java.util.Base64.getEncoder().encode(rand),
                    java.util.Base64.getEncoder().encode(autn));
            return;
        }
        registered();
    }

    private static void registered() {
        State st = st();
        st.wait = Wait.NONE;
        userFolder(st.currentUser).mkdirs();
        transition(CONNECTED, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NULL, 0L, EXPIRES);
        ShadowCsfNty.notify(CrsNty.NTY_CRS_IMS_REG_NTY);
    }

    @Implementation
    protected static int sendAkaAuthResponseNative(int result, byte[] res, byte[] auts) {
        SciStandIn.record("SciLogin.sendAkaAuthResponseNative", result, res, auts);
        SciStandIn.post(() -> {
            if (st().wait != Wait.AKA) {
                return;
            }
            if (result == 0 && res != null && res.length > 0) {
                registered();
            } else {
                st().wait = Wait.NONE;
                transition(IDLE, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_AUTH_FAILED, 0L, null);
            }
        });
        return 0;
    }

    /**
     * The app gives the MSISDN for the configuration server: a malformed one is refused (reason
     * 25); else the server asks for the one-time password it sends.
     */
    static int msisdnEntered(String msisdn) {
        answerOnceHandled(() -> {
            State st = st();
            if (msisdn == null || !msisdn.replaceAll("[\\s\\-]", "").matches("\\+?\\d{5,15}")) {
                tempUnavailable(CrsNty.EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_CONF_MSISDN_INVALID);
                return;
            }
            if (st.status != CONNECTING) {
                transition(CONNECTING, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NULL, 0L, null);
            }
            challenge(msisdn);
        });
        return 0;
    }

    /**
     * Queues the server's answer to a request once the app has handled what sent it: after the
     * main thread's message and once the app's other threads are idle (a dialog that the request
     * closes is closed on the thread that showed it), as the answer of a real server comes later.
     */
    private static void answerOnceHandled(Runnable answer) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper != Looper.getMainLooper() && !Shadows.shadowOf(looper).isIdle()) {
                        main.postDelayed(this, 100L);
                        return;
                    }
                }
                SciStandIn.post(answer);
            }
        });
    }

    /**
     * The server says a one-time password is needed ("password missed", reason 20), then sends it
     * to the number by data SMS on the port of config 67.
     */
    private static void challenge(String msisdn) {
        State st = st();
        st.pendingMsisdn = msisdn;
        st.otp = String.format("%06d", new SecureRandom().nextInt(1000000));
        st.wait = Wait.OTP;
        tempUnavailable(CrsNty.EN_CRS_SERVER_TEMP_UNAVILABLE_REASON_CONF_PWD_MISSED);
        String port = getCfgValueNative(CFG_SMS_PORT, MINOR_NONE);
        if (port == null || port.isEmpty()) {
            port = DEFAULT_OTP_PORT;
        }
        int portNumber = ShadowSciCfg.parseInt(port, 0);
        String otp = st.otp;
        if (portNumber > 0) {
            // A second later; the text is the code alone: the app's SMS parsers (the SDK's digit
            // run and the UI's whole text of at most 8 characters) both read it.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> SciStandIn.deliverDataSms("10690000", portNumber, otp), 1000L);
        }
    }

    /**
     * The one-time password the user (or the SMS parser) entered: the right one completes the
     * configuration and the registration; a wrong one ends the login (idle, reason 32).
     */
    static int otpEntered(String msisdn, String otp) {
        SciStandIn.post(() -> {
            State st = st();
            if (st.otp == null || !st.otp.equals(otp)) {
                st.wait = Wait.NONE;
                transition(IDLE, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_OTP_INVALID, 0L, null);
                return;
            }
            st.otp = null;
            st.msisdn = msisdn != null && !msisdn.isEmpty() ? msisdn : st.pendingMsisdn;
            if (st.status != CONNECTING) {
                transition(CONNECTING, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NULL, 0L, null);
            }
            applyConfig();
            register();
        });
        return 0;
    }

    /**
     * The configuration is asked for again; a registered user stays registered.
     */
    static void reconfigure() {
        SciStandIn.post(() -> {
            if (st().status == CONNECTED) {
                applyConfig();
                ShadowCsfNty.notify(CrsNty.NTY_CRS_PARM_RECONFIG, CrsNty.EN_CRS_PARM_RECONFIG_PARA_REASON,
                        CrsNty.EN_CRS_PARM_RECONFIG_REASON_CONF_RECONFIG_REQUEST);
            }
        });
    }

    static void onNetworkLost() {
        SciStandIn.post(() -> {
            if (st().status == CONNECTED) {
                transition(DISCONNECTED, CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_NET_UNAVAILABLE, 0L, null);
            }
        });
    }

    // ---- registration details ----

    @Implementation
    protected static long getAssoUriSize() {
        long count = 0;
        while (ShadowSciCfg.dmParam(String.format(DM_IMPU, count)) != null) {
            count++;
        }
        return count;
    }

    @Implementation
    protected static String getAssoUriNative(long index) {
        return ShadowSciCfg.dmParam(String.format(DM_IMPU, index));
    }
}
