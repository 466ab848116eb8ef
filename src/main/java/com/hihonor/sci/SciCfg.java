/*
 * Declares only static native entry points, so every call crosses JNI into the SCI library and
 * throws UnsatisfiedLinkError if its native code was never linked. Many methods come in getter and
 * setter pairs, such as DM parameters addressed by path, the login configuration object and the
 * maximum URI length for comparisons. Calls that report several values at once take String or int
 * arrays, because a native method can write into an array the caller holds but not into a Java
 * String. The class keeps no Java fields.
 */
package com.hihonor.sci;

/**
 * Configuration of the SCI library: DM parameters (by their ./ paths), device and network
 * details, log settings, number and URI helpers, and the auto-configuration (ACS) requests.
 * Setters return 0 on success.
 */
public class SciCfg {
    /**
     * Reads a DM value by its path; setDmParamNative writes the same path.
     */
    public static native String getDmParamNative(String path);

    public static native int setDmParamNative(String path, String value);

    public static native String getDmLargeParamNative(String path);

    /**
     * The value of the index-th node of a repeated DM path.
     */
    public static native String getParamByIndexNative(int index, String path);

    public static native boolean userDmCfgIsExistNative(String userName);

    public static native int setDmCurVersionNative(String version);

    /**
     * Takes two ints, the configuration version first and the validity value second; swapping them
     * still compiles, because both are int.
     */
    public static native int setVersNative(int configVersion, int versionValid);

    public static native int setDmLanguageNative(String language);

    public static native int setDmRequestExternalFinishedNative(int result);

    public static native int DMqueryWithDefaultSmsChange();

    public static native int setDefaultSmsAppNative(int type, int startFromUi);

    public static native String getCustomParaNative(long customId);

    public static native int setCustomParaNative(long customId, String customPara);

    public static native SciLoginUserInfo getCurUserInfo();

    /**
     * Returns a SciCfgLogin built on the native side; setSciLoginCfgNative takes the same type
     * back, so a caller can read, change and write the login settings.
     */
    public static native SciCfgLogin getSciLoginCfg();

    public static native int setSciLoginCfgNative(SciCfgLogin cfgLogin);

    public static native int setUserTypeNative(int userType);

    /**
     * Returns an int status and takes a String array, the pattern this class uses for values the
     * native side hands back.
     */
    public static native int getPwdByImsiNative(String imsi, String[] pwd);

    public static native int setMsisdnNative(String msisdn);

    public static native int setAppKeyNative(String appKey);

    public static native int setAccessTokenNative(String accessToken);

    public static native int startHttpsWithOTPNative(String msisdn, String otp);

    public static native int startHttpsWithMsisdnNative(String msisdn);

    public static native int startRegisterWithNetSwitch();

    public static native int acceptTermsOfService();

    public static native int getNotifyInfoNative(String[] notifyId, String[] notifyType, String[] notifyContent);

    /**
     * Takes six parallel arrays, one per field of a confirmation request; requestId is int[], the
     * same type as the id that sendComfirmResponseNative takes.
     */
    public static native int getConfirmRequestInfoNative(int[] requestId, String[] requestContent,
            String[] targetId, String[] type, String[] sender, String[] expireTime);

    public static native int getConfirmResponseAckInfoNative(String[] responseId, String[] result,
            String[] failReason);

    public static native int getSysRequestInfoNative(String[] requestContent);

    public static native int sendComfirmResponseNative(int id, String response);

    /**
     * The port is an int but proxyPort is a String, so the two ports are passed in different
     * forms.
     */
    public static native int QSipSetBaseInfoNative(String sipUri, String impi, String impu, int port,
            String realm, int transmitAllowed, String proxyAddr, String proxyPort);

    public static native int setImsiNative(String imsi);

    public static native int setImeiNative(String imei);

    public static native int setDevTypeNative(String devType);

    public static native int setTerminalVendorNative(String vendor);

    public static native int setTerminalModelNative(String model);

    public static native int setTerminalSWVerNative(String swVersion);

    public static native int setTerminalIncreSWVerNative(String increSwVersion);

    public static native int setClientVersionNative(String clientVersion);

    public static native int setMCCNative(String mcc);

    public static native int setMNCNative(String mnc);

    public static native int setLocalUriNative(String localIp);

    /**
     * Both address families go in one call, IPv4 first and then IPv6, the same order
     * setDnsSeverIpNative uses.
     */
    public static native int setLocalPsIpNative(String psIpv4, String psIpv6);

    public static native int setIsDmForceByPsNative(int isForceByPs);

    public static native int setPsDnsIpNative(String dnsIp1, String dnsIp2);

    public static native int setDnsSeverIpNative(String dnsIpv4, String dnsIpv6);

    /**
     * The time length is a long whose parameter is named in milliseconds, like the one
     * setDnsTotalQryTimeLenNative takes.
     */
    public static native int setDnsQryOnceTimeLenNative(long timeLenMs);

    public static native int setDnsTotalQryTimeLenNative(long timeLenMs);

    public static native int setFqdnParamNative(String fqdn);

    public static native int setAirPlaneModeNative(boolean isInPlaneMode);

    public static native int setUserAgentNative(String userAgent);

    public static native int setGroupFeatureDisabledNative(boolean disabled);

    public static native int setCertContentNative(String caCert, String clientCert, String clientKey,
            String fingerPrint);

    public static native int setTrustCaFilePathNative(String caFilePath);

    public static native int setSSLVerNative(int sslVer);

    public static native int checkLogFile();

    /**
     * The log switches from here to setLogOsPrintNative take int rather than boolean, unlike
     * setAirPlaneModeNative and setGroupFeatureDisabledNative.
     */
    public static native int setLogAnonymizeNative(int isAnonymize);

    public static native int setLogDispTimeInMsNative(int dispTimeInMs);

    public static native int setLogEncryptNative(int isEncrypt);

    public static native int setLogLevelNative(int level);

    public static native int setLogOsPrintNative(int isUseOsPrint);

    public static native int clearCfgFilesForUser();

    public static native String getUriUserPartNative(String uri);

    public static native String getOnlyUriNative(String uri);

    public static native String adjustNumberToUriXNative(String number);

    /**
     * Compares two URIs natively rather than with String.equals; getMaxUriLenForCmp and
     * setMaxUriLenForCmpNative read and set a length limit whose name ties it to this comparison.
     */
    public static native boolean compareUriNative(String uri1, String uri2);

    public static native int getMaxUriLenForCmp();

    public static native int setMaxUriLenForCmpNative(int len);

    public static native boolean getIsRCSEA();

    public static native boolean getChinaMobileFlag();

    public static native boolean getDisNetworkCfg();

    public static native boolean getIsDbShare();

    public static native boolean getSuptEabPres();

    public static native int getSdkVersion();

    /**
     * The text of the SMS that invites a friend to RCS.
     */
    public static native String inviteFriend();
}
