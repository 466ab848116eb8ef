package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native SCI library's configuration (SciCfg): the DM parameter tree (by ./
 * path; a fresh tree holds VERS version and validity "0"), the device and network details the app
 * sets, number and URI handling (with the logged-in user's country code), and the configuration
 * server's messages: its notice and confirmation request (played by SciStandIn) and the
 * acknowledgement of the answer. The ACS requests themselves go to ShadowSciLogin's login.
 */
@DoNotInstrument
@Implements(value = SciCfg.class, isInAndroidSdk = false)
public class ShadowSciCfg {
    static final String DM_VERSION = "./HonorExt/VERS/version";
    static final String DM_VALIDITY = "./HonorExt/VERS/validity";
    private static final String DM_FQDN_COUNT = "./HonorExt/ACCESS-CONTROL/ServerNodeCount";
    private static final String DM_FQDN = "./HonorExt/ACCESS-CONTROL/Server/fqdn";
    private static final String DM_DEFAULT_DISC = "./CapDiscovery/Ext/RCS-e/defaultDisc";
    private static final int USER_TYPE_RCSEA = 1;

    static final class State {
        final Map<String, String> dm = new HashMap<>();
        /** The values of the setters, by the name of the native. */
        final Map<String, Object> settings = new HashMap<>();
        final Map<Long, String> customParas = new HashMap<>();
        /** The configuration server's notice (reason 35): button text, title, message. */
        volatile String[] notice;
        /**
         * Its confirmation request (reason 36): the seconds it stays open, then the retry flag, title,
         * content, right (accept) and left (reject) button.
         */
        volatile int confirmTimeout;
        volatile String[] confirmRequest;
        /** Its acknowledgement of the last answer to the request (reason 37): status, title, content. */
        volatile String[] confirmAck;
        /** How many trailing characters of two numbers are compared (a device's usual 11). */
        int maxUriLenForCmp = 11;

        State() {
            seedDm();
        }

        void seedDm() {
            dm.clear();
            dm.put(DM_VERSION, "0");
            dm.put(DM_VALIDITY, "0");
        }
    }

    static State st() {
        return SciStandIn.state(State.class);
    }

    static String dmParam(String path) {
        State st = st();
        synchronized (st) {
            return st.dm.get(path);
        }
    }

    static void setDm(String path, String value) {
        State st = st();
        synchronized (st) {
            st.dm.put(path, value);
        }
    }

    static Object setting(String nativeName) {
        State st = st();
        synchronized (st) {
            return st.settings.get(nativeName);
        }
    }

    private static int set(String nativeName, Object value) {
        SciStandIn.record("SciCfg." + nativeName, value);
        return put(nativeName, value);
    }

    private static int put(String nativeName, Object value) {
        State st = st();
        synchronized (st) {
            st.settings.put(nativeName, value);
        }
        return 0;
    }

    // ---- DM parameters ----

    @Implementation
    protected static String getDmParamNative(String path) {
        return dmParam(path);
    }

    @Implementation
    protected static int setDmParamNative(String path, String value) {
        SciStandIn.record("SciCfg.setDmParamNative", path, value);
        if (path == null) {
            return 1;
        }
        setDm(path, value);
        return 0;
    }

    @Implementation
    protected static String getDmLargeParamNative(String path) {
        return dmParam(path);
    }

    /**
     * The index-th node of a repeated path: "./A/B/leaf" with index i is "./A/B/i/leaf".
     */
    @Implementation
    protected static String getParamByIndexNative(int index, String path) {
        int cut = path == null ? -1 : path.lastIndexOf('/');
        return cut < 0 ? null : dmParam(path.substring(0, cut) + "/" + index + path.substring(cut));
    }

    /**
     * Adds an access-control server name to the DM list that getParamByIndexNative walks.
     */
    @Implementation
    protected static int setFqdnParamNative(String fqdn) {
        SciStandIn.record("SciCfg.setFqdnParamNative", fqdn);
        State st = st();
        synchronized (st) {
            int count = parseInt(st.dm.get(DM_FQDN_COUNT), 0);
            int cut = DM_FQDN.lastIndexOf('/');
            st.dm.put(DM_FQDN.substring(0, cut) + "/" + count + DM_FQDN.substring(cut), fqdn);
            st.dm.put(DM_FQDN_COUNT, String.valueOf(count + 1));
        }
        return 0;
    }

    @Implementation
    protected static boolean userDmCfgIsExistNative(String userName) {
        return ShadowSciLogin.hasConfig(userName);
    }

    @Implementation
    protected static int setDmCurVersionNative(String version) {
        return set("setDmCurVersionNative", version);
    }

    /**
     * Writes the configuration version and its validity into the DM tree.
     */
    @Implementation
    protected static int setVersNative(int configVersion, int versionValid) {
        SciStandIn.record("SciCfg.setVersNative", configVersion, versionValid);
        setDm(DM_VERSION, String.valueOf(configVersion));
        setDm(DM_VALIDITY, String.valueOf(versionValid));
        return 0;
    }

    @Implementation
    protected static int setDmLanguageNative(String language) {
        return set("setDmLanguageNative", language);
    }

    /**
     * The app's answer to SciSysCb.sysCbRequestDM.
     */
    @Implementation
    protected static int setDmRequestExternalFinishedNative(int result) {
        return set("setDmRequestExternalFinishedNative", result);
    }

    /**
     * A new default SMS app makes the library ask the configuration server again.
     */
    @Implementation
    protected static int DMqueryWithDefaultSmsChange() {
        SciStandIn.record("SciCfg.DMqueryWithDefaultSmsChange");
        ShadowSciLogin.reconfigure();
        return 0;
    }

    @Implementation
    protected static int setDefaultSmsAppNative(int type, int startFromUi) {
        SciStandIn.record("SciCfg.setDefaultSmsAppNative", type, startFromUi);
        return put("setDefaultSmsAppNative", type);
    }

    @Implementation
    protected static String getCustomParaNative(long customId) {
        State st = st();
        synchronized (st) {
            return st.customParas.get(customId);
        }
    }

    @Implementation
    protected static int setCustomParaNative(long customId, String customPara) {
        SciStandIn.record("SciCfg.setCustomParaNative", customId, customPara);
        State st = st();
        synchronized (st) {
            st.customParas.put(customId, customPara);
        }
        return 0;
    }

    /**
     * Deletes the current user's configuration: its folder and the DM tree the server gave.
     */
    @Implementation
    protected static int clearCfgFilesForUser() {
        SciStandIn.record("SciCfg.clearCfgFilesForUser");
        ShadowSciLogin.clearCurrentUserConfig();
        State st = st();
        synchronized (st) {
            st.seedDm();
        }
        return 0;
    }

    // ---- user and login ----

    @Implementation
    protected static SciLoginUserInfo getCurUserInfo() {
        return ShadowSciLogin.currentUserInfo();
    }

    @Implementation
    protected static SciCfgLogin getSciLoginCfg() {
        return ShadowSciLogin.currentLoginCfg();
    }

    @Implementation
    protected static int setSciLoginCfgNative(SciCfgLogin cfgLogin) {
        SciStandIn.record("SciCfg.setSciLoginCfgNative", cfgLogin);
        return ShadowSciLogin.setCurrentLoginCfg(cfgLogin);
    }

    @Implementation
    protected static int setUserTypeNative(int userType) {
        return set("setUserTypeNative", userType);
    }

    @Implementation
    protected static int getPwdByImsiNative(String imsi, String[] pwd) {
        String password = ShadowSciLogin.password(imsi);
        if (password == null || pwd == null || pwd.length == 0) {
            return 1;
        }
        pwd[0] = password;
        return 0;
    }

    @Implementation
    protected static int setMsisdnNative(String msisdn) {
        return set("setMsisdnNative", msisdn);
    }

    @Implementation
    protected static int setAppKeyNative(String appKey) {
        return appKey == null ? 1 : set("setAppKeyNative", appKey);
    }

    @Implementation
    protected static int setAccessTokenNative(String accessToken) {
        return accessToken == null ? 1 : set("setAccessTokenNative", accessToken);
    }

    @Implementation
    protected static int startHttpsWithOTPNative(String msisdn, String otp) {
        SciStandIn.record("SciCfg.startHttpsWithOTPNative", msisdn, otp);
        return ShadowSciLogin.otpEntered(msisdn, otp);
    }

    @Implementation
    protected static int startHttpsWithMsisdnNative(String msisdn) {
        SciStandIn.record("SciCfg.startHttpsWithMsisdnNative", msisdn);
        return ShadowSciLogin.msisdnEntered(msisdn);
    }

    @Implementation
    protected static int startRegisterWithNetSwitch() {
        SciStandIn.record("SciCfg.startRegisterWithNetSwitch");
        return ShadowSciLogin.loginLastUser();
    }

    @Implementation
    protected static int acceptTermsOfService() {
        SciStandIn.record("SciCfg.acceptTermsOfService");
        return 0;
    }

    // ---- the configuration server's notice (PARM_RECONFIG reason 35), confirmation request (36) and
    // its acknowledgement of the answer (37), each read in the slots the app reads them from ----

    private static int fill(String[] values, String[]... outs) {
        if (values == null) {
            return 1;
        }
        for (int i = 0; i < outs.length; i++) {
            if (outs[i] != null && outs[i].length > 0) {
                outs[i][0] = values[i];
            }
        }
        return 0;
    }

    private static void reconfig(int reason) {
        SciStandIn.post(() -> ShadowCsfNty.notify(CrsNty.NTY_CRS_PARM_RECONFIG,
                CrsNty.EN_CRS_PARM_RECONFIG_PARA_REASON, reason));
    }

    static void serverNotice(String buttonText, String title, String message) {
        st().notice = new String[] {buttonText, title, message};
        reconfig(35);
    }

    static void serverConfirmRequest(int timeoutSeconds, boolean pinRequired, String title, String content,
            String acceptButton, String rejectButton) {
        State st = st();
        st.confirmTimeout = timeoutSeconds;
        st.confirmRequest = new String[] {String.valueOf(pinRequired), title, content, acceptButton, rejectButton};
        reconfig(36);
    }

    @Implementation
    protected static int getNotifyInfoNative(String[] buttonText, String[] title, String[] message) {
        return fill(st().notice, buttonText, title, message);
    }

    @Implementation
    protected static int getConfirmRequestInfoNative(int[] timeout, String[] retryFlag, String[] title,
            String[] content, String[] rightButton, String[] leftButton) {
        if (timeout != null && timeout.length > 0) {
            timeout[0] = st().confirmTimeout;
        }
        return fill(st().confirmRequest, retryFlag, title, content, rightButton, leftButton);
    }

    @Implementation
    protected static int getConfirmResponseAckInfoNative(String[] status, String[] title, String[] content) {
        return fill(st().confirmAck, status, title, content);
    }

    /**
     * The server takes the answer to its confirmation request (0 accept, with the PIN when one was
     * asked for; 1 reject) and acknowledges it (reason 37): "ok" for an accept, else "declined",
     * under the request's title, with the label of the button answered.
     */
    @Implementation
    protected static int sendComfirmResponseNative(int id, String response) {
        SciStandIn.record("SciCfg.sendComfirmResponseNative", id, response);
        String[] request = st().confirmRequest != null ? st().confirmRequest : new String[5];
        st().confirmAck = id == 0 ? new String[] {"ok", request[1], request[3]}
                : new String[] {"declined", request[1], request[4]};
        ShadowCsfNty.notify(CrsNty.NTY_CRS_PARM_RECONFIG, CrsNty.EN_CRS_PARM_RECONFIG_PARA_REASON, 37);
        return 0;
    }

    // ---- device, network and other settings ----

    @Implementation
    protected static int QSipSetBaseInfoNative(String sipUri, String impi, String impu, int port,
            String realm, int transmitAllowed, String proxyAddr, String proxyPort) {
        SciStandIn.record("SciCfg.QSipSetBaseInfoNative", sipUri, impi, impu, port, realm, transmitAllowed,
                proxyAddr, proxyPort);
        return 0;
    }

    @Implementation
    protected static int setImsiNative(String imsi) {
        return set("setImsiNative", imsi);
    }

    @Implementation
    protected static int setImeiNative(String imei) {
        return set("setImeiNative", imei);
    }

    @Implementation
    protected static int setDevTypeNative(String devType) {
        return set("setDevTypeNative", devType);
    }

    @Implementation
    protected static int setTerminalVendorNative(String vendor) {
        return set("setTerminalVendorNative", vendor);
    }

    @Implementation
    protected static int setTerminalModelNative(String model) {
        return set("setTerminalModelNative", model);
    }

    @Implementation
    protected static int setTerminalSWVerNative(String swVersion) {
        return set("setTerminalSWVerNative", swVersion);
    }

    @Implementation
    protected static int setTerminalIncreSWVerNative(String increSwVersion) {
        return set("setTerminalIncreSWVerNative", increSwVersion);
    }

    @Implementation
    protected static int setClientVersionNative(String clientVersion) {
        return set("setClientVersionNative", clientVersion);
    }

    @Implementation
    protected static int setMCCNative(String mcc) {
        return set("setMCCNative", mcc);
    }

    @Implementation
    protected static int setMNCNative(String mnc) {
        return set("setMNCNative", mnc);
    }

    @Implementation
    protected static int setLocalUriNative(String localIp) {
        return set("setLocalUriNative", localIp);
    }

    @Implementation
    protected static int setLocalPsIpNative(String psIpv4, String psIpv6) {
        SciStandIn.record("SciCfg.setLocalPsIpNative", psIpv4, psIpv6);
        return 0;
    }

    @Implementation
    protected static int setIsDmForceByPsNative(int isForceByPs) {
        return set("setIsDmForceByPsNative", isForceByPs);
    }

    @Implementation
    protected static int setPsDnsIpNative(String dnsIp1, String dnsIp2) {
        SciStandIn.record("SciCfg.setPsDnsIpNative", dnsIp1, dnsIp2);
        return 0;
    }

    @Implementation
    protected static int setDnsSeverIpNative(String dnsIpv4, String dnsIpv6) {
        SciStandIn.record("SciCfg.setDnsSeverIpNative", dnsIpv4, dnsIpv6);
        return 0;
    }

    @Implementation
    protected static int setDnsQryOnceTimeLenNative(long timeLenMs) {
        return set("setDnsQryOnceTimeLenNative", timeLenMs);
    }

    @Implementation
    protected static int setDnsTotalQryTimeLenNative(long timeLenMs) {
        return set("setDnsTotalQryTimeLenNative", timeLenMs);
    }

    @Implementation
    protected static int setAirPlaneModeNative(boolean isInPlaneMode) {
        return set("setAirPlaneModeNative", isInPlaneMode);
    }

    @Implementation
    protected static int setUserAgentNative(String userAgent) {
        return set("setUserAgentNative", userAgent);
    }

    @Implementation
    protected static int setGroupFeatureDisabledNative(boolean disabled) {
        return set("setGroupFeatureDisabledNative", disabled);
    }

    @Implementation
    protected static int setCertContentNative(String caCert, String clientCert, String clientKey,
            String fingerPrint) {
        SciStandIn.record("SciCfg.setCertContentNative", caCert, clientCert, clientKey, fingerPrint);
        return caCert == null || clientCert == null || clientKey == null ? 1 : 0;
    }

    @Implementation
    protected static int setTrustCaFilePathNative(String caFilePath) {
        return set("setTrustCaFilePathNative", caFilePath);
    }

    @Implementation
    protected static int setSSLVerNative(int sslVer) {
        return set("setSSLVerNative", sslVer);
    }

    @Implementation
    protected static int checkLogFile() {
        SciStandIn.record("SciCfg.checkLogFile");
        return 0;
    }

    @Implementation
    protected static int setLogAnonymizeNative(int isAnonymize) {
        return set("setLogAnonymizeNative", isAnonymize);
    }

    @Implementation
    protected static int setLogDispTimeInMsNative(int dispTimeInMs) {
        return set("setLogDispTimeInMsNative", dispTimeInMs);
    }

    @Implementation
    protected static int setLogEncryptNative(int isEncrypt) {
        return set("setLogEncryptNative", isEncrypt);
    }

    @Implementation
    protected static int setLogLevelNative(int level) {
        return set("setLogLevelNative", level);
    }

    @Implementation
    protected static int setLogOsPrintNative(int isUseOsPrint) {
        return set("setLogOsPrintNative", isUseOsPrint);
    }

    /**
     * Accounts are made automatically for the RCS-e user type that an IMSI login sets.
     */
    @Implementation
    protected static boolean getIsRCSEA() {
        Object type = setting("setUserTypeNative");
        return type instanceof Integer && (Integer) type == USER_TYPE_RCSEA;
    }

    /**
     * True for the China Mobile networks (MCC 460 with MNC 00, 02, 04, 07 or 08) the app gave.
     */
    @Implementation
    protected static boolean getChinaMobileFlag() {
        String mnc = (String) setting("setMNCNative");
        return "460".equals(setting("setMCCNative"))
                && mnc != null && java.util.Arrays.asList("00", "02", "04", "07", "08").contains(mnc);
    }

    /**
     * The stand-in is a commercial network's library.
     */
    @Implementation
    protected static boolean getDisNetworkCfg() {
        return true;
    }

    /**
     * Presence-based discovery (EAB) when the server's configuration says so (defaultDisc 1).
     */
    @Implementation
    protected static boolean getSuptEabPres() {
        return "1".equals(dmParam(DM_DEFAULT_DISC));
    }

    @Implementation
    protected static String inviteFriend() {
        SciLoginUserInfo user = ShadowSciLogin.currentUserInfo();
        String msisdn = ShadowSciLogin.msisdn();
        String me = msisdn != null ? msisdn : user != null ? getUriUserPartNative(user.userName) : "";
        return "Chat with me over RCS: " + me;
    }

    // ---- numbers and URIs ----

    /**
     * The number with the current user's country code ("+86") for a national one; "00" becomes
     * "+", and spaces, dashes and brackets go.
     */
    static String normalizeNumber(String number) {
        String digits = number.replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+")) {
            return digits;
        }
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        SciLoginUserInfo user = ShadowSciLogin.currentUserInfo();
        String countryCode = user == null ? null : user.countryCode;
        if (countryCode != null && countryCode.startsWith("+") && digits.matches("\\d{6,}")) {
            return countryCode + (digits.startsWith("0") ? digits.substring(1) : digits);
        }
        return digits;
    }

    private static boolean isUri(String value) {
        return value.startsWith("sip:") || value.startsWith("sips:") || value.startsWith("tel:");
    }

    @Implementation
    protected static String getUriUserPartNative(String uri) {
        if (uri == null) {
            return null;
        }
        String user = uri.trim();
        if (user.startsWith("<") && user.endsWith(">")) {
            user = user.substring(1, user.length() - 1);
        }
        if (isUri(user)) {
            user = user.substring(user.indexOf(':') + 1);
        }
        int at = user.indexOf('@');
        if (at >= 0) {
            user = user.substring(0, at);
        }
        int param = user.indexOf(';');
        return param >= 0 ? user.substring(0, param) : user;
    }

    /**
     * The user part of a URI or number in one form (a national number with the country code), by
     * which the network knows a user.
     */
    static String userKey(String uri) {
        return getUriUserPartNative(adjustNumberToUriXNative(getUriUserPartNative(uri)));
    }

    /**
     * The comparable part of a URI or number: its user part without scheme, domain and
     * parameters, cut to the last maxUriLenForCmp characters (callers match it with LIKE).
     */
    @Implementation
    protected static String getOnlyUriNative(String uri) {
        if (uri == null) {
            return null;
        }
        String user = userKey(uri);
        int max = st().maxUriLenForCmp;
        return max > 0 && user.length() > max ? user.substring(user.length() - max) : user;
    }

    @Implementation
    protected static String adjustNumberToUriXNative(String number) {
        if (number == null) {
            return null;
        }
        String value = number.trim();
        if (isUri(value)) {
            return value;
        }
        if (value.contains("@")) {
            return "sip:" + value;
        }
        return "tel:" + normalizeNumber(value);
    }

    /**
     * Two URIs name the same user when their normalized user parts match; with a length set by
     * setMaxUriLenForCmpNative only the last that many characters are compared.
     */
    @Implementation
    protected static boolean compareUriNative(String uri1, String uri2) {
        if (uri1 == null || uri2 == null) {
            return false;
        }
        String user1 = userKey(uri1);
        String user2 = userKey(uri2);
        int max = st().maxUriLenForCmp;
        if (max > 0 && user1.length() > max && user2.length() > max) {
            user1 = user1.substring(user1.length() - max);
            user2 = user2.substring(user2.length() - max);
        }
        return user1.equalsIgnoreCase(user2);
    }

    @Implementation
    protected static int getMaxUriLenForCmp() {
        return st().maxUriLenForCmp;
    }

    @Implementation
    protected static int setMaxUriLenForCmpNative(int len) {
        SciStandIn.record("SciCfg.setMaxUriLenForCmpNative", len);
        st().maxUriLenForCmp = len;
        return 0;
    }

    static int parseInt(String value, int defValue) {
        try {
            return value == null ? defValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
