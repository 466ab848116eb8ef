/*
 * Exposes a static login and configuration interface for an RCS client. Most methods forward to
 * _LoginApi or to the Sci* classes, while a few setConfig cases are kept in static fields that the
 * getters later return. init must run first: it records the context that getLoginedUserList and
 * setMobileDataEnabled read, sets the hasInit flag that pushRefreshRegister checks, and installs
 * the AKA callback that turns a challenge into a nonce for LoginAkaAuth. Login goes through
 * loginWithImsi, which may require the given IMSI to match the SIM, or through login; each sets
 * the user type before handing off to _LoginApi. close tears the layers down and clears hasInit so
 * a later init starts over.
 */
package com.hihonor.rcs.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.rcs.client.ClientApi;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.login.ntyhandler.NtyDmParmSmsReconfig;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.ScreenActionUtil;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciCfgLogin;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciLoginCb;
import com.hihonor.sci.SciSys;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to control login info. You could invoke login(),logout()
 * and loginWithImsi() to execute Login and Logout function. You could also use
 * getLoginedUserList() and getCurUserName() to get the information currently.
 */

public class LoginApi {
    private static final String TAG = "LoginApi";
    public static final String DEFAULT_DM_VERSION = "V1.2.88.21-02230000";

    /**
     * Result codes for login calls. This class itself returns only RESULT_IMSI_ERROR, from both
     * loginWithImsi overloads when the IMSI check fails; any other value comes back unchanged from
     * _LoginApi.loginWithImsi.
     */
    public static final int RESULT_OK = 100;
    public static final int RESULT_IMSI_ERROR = 101;
    public static final int RESULT_COUNTRY_CODE_ERROR = 102;
    public static final int RESULT_USER_ERROR = 103;

    /** Current User Status, STATUS_IDLE */
    public static final int STATUS_IDLE = 0;

    /** Current User Status, STATUS_CONNECTED */
    public static final int STATUS_CONNECTED = 1;

    /** Current User Status, STATUS_DISCONNECTED */
    public static final int STATUS_DISCONNECTED = 2;

    /** Current User Status, STATUS_CONNECTING */
    public static final int STATUS_CONNECTING = 3;

    /** Current User Status, disconnecting */
    public static final int STATUS_DISCONNECTING = 4;

    /** Current User Status, retrying login */
    public static final int STATUS_RETRY_LOGIN = 5;

    /**
     * Session-environment states form a numbering separate from the STATUS_* values above:
     * connected is 4 here but STATUS_CONNECTED is 1, so a value from one set must not be compared
     * with the other.
     */
    public static final int CRS_SENV_STATUS_IDLE = 0;

    public static final int CRS_SENV_STATUS_WAIT_NETCONN = 1;

    public static final int CRS_SENV_STATUS_WAIT_DMRSP = 2;

    public static final int CRS_SENV_STATUS_CONNECTING = 3;

    public static final int CRS_SENV_STATUS_CONNECTED = 4;

    public static final int CRS_SENV_STATUS_LOGOUTING = 5;

    public static final int CRS_SENV_STATUS_CANCELING = 6;

    public static final int CRS_SENV_STATUS_DISCONNECTED = 7;

    /**
     * REASON_NULL sits below every other reason code in this class, since the int reason codes
     * start at 0, so it cannot be confused with a real reason.
     */
    public static final int REASON_NULL = -1;

    /** logout reason, authentication failed */
    public static final int REASON_AUTH_FAILED = 0;

    /** logout reason */
    public static final int REASON_NET_UNAVAILABLE = 10;

    /** logout reason */
    public static final int REASON_ACCOUNT_EXCEPTION = 12;

    /** logout reason */
    public static final int REASON_UNREG_USER = 14;

    /** logout reason */
    public static final int REASON_MSISDN_INVALID = 25;

    /** logout reason */
    public static final int REASON_ACCESSTOKEN_INVALID = 26;

    /** logout reason */
    public static final int REASON_PWD_MISSED = 20;

    /** logout reason, account verify fail */
    public static final int REASON_USER_OPEN_ACCOUNT_FAILED = 45;

    /** logout reason, user switch */
    public static final int REASON_USER_SWITCH = 7;

    /**
     * Token, app key and user-state reasons occupy 27 to 34, between the MSISDN and access-token
     * reasons and the user-action reason.
     */
    public static final int REASON_ACCESSTOKEN_EXPIRED = 27;

    public static final int REASON_APPKEY_INVALID = 28;

    public static final int REASON_USER_DISABLED = 29;

    public static final int REASON_USER_TMP_DISABLED = 31;

    public static final int REASON_USER_OTP_INVALID = 32;

    public static final int REASON_USER_DORMANT = 33;

    /** logout reason, server kickout user. */
    public static final int REASON_SRV_FORCE_LOGOUT = 5;

    public static final int REASON_USER_ACTION_NEEDED = 34;

    /** logout reason */
    public static final int REASON_CONNCET_ERR = 1;

    public static final int REASON_SERVER_BUSY = 2;

    /**
     * The DM connection reasons are long values starting at 256, above every int reason code
     * declared here, whose highest is 50, so both kinds can share one reason field without
     * overlap.
     */
    public static final long REASON_DM_CONNCET_ERR = 256L;

    public static final long REASON_DM_CONNCET_TIMEOUT = 257L;
    /**
     * Follows REASON_DM_CONNCET_TIMEOUT in the same long range, one above it.
     */
    public static final long REASON_DM_WAIT_USER_ACCEPT_TIMEOUT = 258L;

    /** logout reason, current time is error */
    public static final int REASON_WRONG_LOCAL_TIME = 3;

    /** logout reason, terminal is deactivated by server. */
    public static final int REASON_DEACTED = 4;

    /** logout reason, unknown */
    public static final int REASON_UNKNOWN = 6;

    /** login failed reason, user cancel login */
    public static final int REASON_USER_CANCEL = 8;

    public static final int REASON_FORCE_LOGOUT = 36;

    /**
     * DNS failure reason, 46, next to the account-verify reason 45 and just below the PS access
     * reasons that begin at 47.
     */
    public static final int REASON_DNS_QUERY_FAILED = 46;

    /** logout reason, network authentication failed. */
    public static final int REASON_NETWORK_AUTH_FAILED = 19;

    /**
     * Configuration server reasons use 16 to 18, next to the network authentication reason 19.
     */
    public static final int REASON_CONF_SERVER_IN_ERR = 17;

    public static final int REASON_CONF_RETRY_LATER = 18;

    public static final int REASON_CONF_INVALID_REQ = 16;

    /**
     * Retry-later reason for the user, kept apart from REASON_CONF_RETRY_LATER (18), which is the
     * configuration-side retry.
     */
    public static final int REASON_USER_RETRY_LATER = 42;

    /**
     * Value 41 directly follows REASON_CONF_WAIT_USER_ACCEPT_TERMS_OF_SERVICE (40) in the DM
     * reason block.
     */
    public static final int REASON_DM_FORCE_BY_PS_OK = 41;

    /** DM reconfiguration reasons. */
    public static final int REASON_CONF_RECONFIG_REQUEST = 35;

    public static final int REASON_CONF_RECONFIG_CONFIRM_REQUEST = 36;

    public static final int REASON_CONF_RECONFIG_CONFIRM_ACK = 37;

    public static final int REASON_CONF_RECONFIG_REQUEST_NOTIFY = 38;

    public static final int REASON_CONF_RECONFIG_LOGOUT = 39;

    public static final int REASON_CONF_WAIT_USER_ACCEPT_TERMS_OF_SERVICE = 40;

    /** DM access over PS reasons. */
    public static final int REASON_NEED_PS_ACCESS = 47;

    /**
     * PS access reasons run from 47 to 50 in step order: need access, first 503, timeout, second
     * 503.
     */
    public static final int REASON_NEED_PS_ACCESS_FIRST_503 = 48;

    public static final int REASON_NEED_PS_ACCESS_TIME_OUT = 49;

    public static final int REASON_NEED_PS_ACCESS_SECOND_503 = 50;

    /** The current country */
    private static int currCountry = Country.GENERIC.getValue();

    /**
     * Each constant carries an int through getValue. setConfig with CONFIG_MAJOR_ADJUST_NUMBER
     * stores its minor type straight into currCountry without mapping it to a constant here, so
     * getCountry can return an int outside 0 to 4.
     */
    public enum Country {
        GENERIC(0), CN(1), GERM(2), POLAND(3), RUSS(4);

        private int mValue;

        Country(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Starts at NO_ADJUST (0) and is replaced only by the int param of setConfig for
     * CONFIG_MAJOR_ADJUST_NUMBER; getNumAdjustRule returns it as a raw int.
     */
    private static int numAdjustRule = NumAdjustRule.NO_ADJUST.getValue();

    /**
     * Number adjustment rules as ints; as with Country, setConfig does not check the stored value
     * against these constants.
     */
    public enum NumAdjustRule {
        NO_ADJUST(0), RMV_PREFIX_ADD_COUNTRYCODE(1);

        private int mValue;

        NumAdjustRule(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Event identifiers share one package-style prefix, which keeps them distinct from other
     * string identifiers.
     */
    public static final String EVENT_NETWORK_AUTH_FAILED = "com.hihonor.rcs.login.NETWORK_AUTH_FAILED";

    public static final String EVENT_PASSWORD_MISSED = "com.hihonor.rcs.login.PASSWORD_MISSED";

    public static final String EVENT_ACCEPT_TERMS_OF_SERVICE = "com.hihonor.rcs.login.ACCEPT_TERMS_OF_SERVICE";

    public static final String EVENT_MSISDN_INVALID = "com.hihonor.rcs.login.MSISDN_INVALID";

    public static final String EVENT_LOGIN_STATUS_CHANGED = "com.hihonor.rcs.login.STATUS_CHANGED";

    public static final String EVENT_IMS_REGISTERED = "com.hihonor.rcs.login.IMS_REGISTERED";

    /**
     * Keys for status and reason values: old and new status, reason, detailed reason, expiry and
     * idle flag.
     */
    public static final String PARAM_OLD_STATUS = "old_status";

    public static final String PARAM_NEW_STATUS = "new_status";

    public static final String PARAM_REASON = "reason";

    public static final String PARAM_DETAIL_REASON = "detailreason";

    public static final String PARAM_EXPIRE = "expire";

    public static final String PARAM_IS_IDLE = "isIdleState";

    public static final String EVENT_PARAM_RECONFIG = "com.hihonor.rcs.login.PARAM_RECONFIG";

    /**
     * Message field ids 30 to 33 for the DM title, message and accept and reject buttons.
     */
    public static final int DM_MSG_MESSAGE = 31;

    public static final int DM_MSG_TITLE = 30;

    public static final int DM_MSG_ACCEPT_BTN = 32;

    public static final int DM_MSG_REJECT_BTN = 33;

    /** dynamic  params type */
    public static final int DM_COMMON_RCSMODULES = 16;

    /**
     * Dynamic parameter types fill 0 to 17 without gaps. setDmParam and getDmParam treat their
     * type argument as an index into _LoginApi.DM_PARAMS.
     */
    public static final int DM_COMMON_RCSFRAMEWORK = 17;

    public static final int DM_APPLICATION_IM_IM_MSG_TECH = 2;

    public static final int DM_IM_GEOLOCPUSH = 3;

    public static final int DM_IM_SUPPORTICON = 1;

    public static final int DM_IM_MAXMESSAGESIZE = 0;

    public static final int DM_IMS_INTURLFMT = 14;

    public static final int DM_IM_MAXSIZEFILETR = 15;

    public static final int DM_IM_AS_URI = 8;

    public static final int DM_IM_RMCSIPURI = 9;

    public static final int DM_IM_IMCAPALWAYSON = 4;

    public static final int DM_IM_MODETYPE = 5;

    public static final int DM_IM_CONFFACTORYURI = 6;

    public static final int DM_IMSCONFERENCING_AGGREGATIONPROXY = 7;

    public static final int DM_OTHER_TRANSTYPEFORPS = 10;

    public static final int DM_OTHER_TRANSTYPEFORWIFI = 11;

    public static final int DM_OTHER_TRANSTYPEFORPC = 12;

    public static final int DM_CAPDISCOVERY_TYPE = 13;

    /**
     * RCS switch state in IMS: 0 off, 1 on.
     */
    public static final int IMS_RCS_SWITCH_OFF = 0;

    public static final int IMS_RCS_SWITCH_ON = 1;

    /**
     * String value for the CONFIG_MAJOR_TYPE_REGCAP major type.
     */
    public static final String VALUE_MAJOR_TYPE_REGCAP_SMSIP = "5";

    /**
     * Response codes kept as long values; 500, 415 and 400 match the standard SIP and HTTP status
     * numbers their names carry.
     */
    public static final long SIP_RSP_500_INTERNAL_ERR = 500L;

    public static final long SIP_TRANS_RSP_TIMEOUT = 104L;

    public static final long HTTP_RSP_415_UNSUPPORTED_MEDIA_TYPE_ERR = 415L;

    public static final long HTTP_RSP_400_BAD_REQUEST_ERR = 400L;

    public static final String GBA_NOT_SUPPORTED = "0";

    /**
     * Equals Integer.MAX_VALUE, the same minor type that loginWithImsi and setSmsPort pass inline
     * when a major config key has no sub-key.
     */
    public static final int CONFIG_MINOR_TYPE_DEFAULT = 2147483647;

    public static final int CONFIG_MAJOR_TYPE_NETWORK_TYPE = 30;

    public static final int CONFIG_MAJOR_TYPE_REGCAP = 39;

    public static final int CONFIG_MAJOR_CELL_ID = 32;

    /**
     * loginWithImsi reads this key. When its value is VALUE_MAJOR_TYPE_NOT_SUPPORT_SYNC_AKA ("0"),
     * the caller's IMSI must equal the SIM IMSI; any other value, null included, skips that check.
     */
    public static final int CONFIG_MAJOR_TYPE_IMS_SUPPORT_SYNC_AKA = 55;

    public static final int CONFIG_MAJOR_ACCESS_TYPE = 31;

    public static final int CONFIG_MAJOR_IMEI = 33;

    public static final String VALUE_MAJOR_TYPE_NOT_SUPPORT_SYNC_AKA = "0";

    public static final String VALUE_MAJOR_TYPE_SUPPORT_SYNC_AKA = "1";

    /**
     * Config values are strings whose meaning depends on the major type: "1" is 802.11a under
     * CONFIG_MAJOR_ACCESS_TYPE but VoLTE with IPsec under CONFIG_MAJOR_TYPE_NETWORK_TYPE.
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11A = "1";

    public static final String VALUE_MAJOR_TYPE_NETWORK_NOT_SUPPORT_VOLTE = "0";

    public static final String VALUE_MAJOR_TYPE_NETWORK_SUPPORT_VOLTE_IPSEC = "1";

    public static final String VALUE_MAJOR_TYPE_NETWORK_SUPPORT_VOLTE_NOT_IPSEC = "2";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11B = "2";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11G = "3";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11N = "4";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_GERAN = "5";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_UTRAN_FDD = "6";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_UTRAN_TDD = "7";

    /**
     * The E-UTRAN, 802.11 and 3GPP WLAN access types use 21, 22, 24 and 25 instead of continuing
     * the run 1 to 7.
     */
    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_EUTRAN_FDD = "21";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_EUTRAN_TDD = "22";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_802_11 = "24";

    public static final String VALUE_MAJOR_TYPE_ACCESS_TYPE_3GPP_WLAN = "25";

    /**
     * The user id policy values below are "0", "1", "2", "3" and "5"; no constant here carries
     * "4".
     */
    public static final int CONFIG_MAJOR_TYPE_USERIDPOLICY = 34;

    public static final int CONFIG_MAJOR_TYPE_DISPLAY_NAME = 69;

    public static final String VALUE_MAJOR_TYPE_USER_POLICY_DFT = "0";

    public static final String VALUE_MAJOR_TYPE_USER_POLICY_FIRST = "1";

    public static final String VALUE_MAJOR_TYPE_USER_POLICY_SIP = "2";

    public static final String VALUE_MAJOR_TYPE_USER_POLICY_TEL = "3";

    public static final String VALUE_MAJOR_TYPE_USER_POLICY_LIST = "5";

    public static final int CONFIG_MAJOR_TYPE_RPG_IP = 7;

    public static final int CONFIG_MAJOR_TYPE_RPG_PORT = 8;

    public static final int CONFIG_MAJOR_TYPE_SVN_USER_NAME = 9;

    public static final int CONFIG_MAJOR_TYPE_SVN_PASSWORD = 10;

    public static final int CONFIG_MAJOR_TYPE_SVN_COUNT = 11;

    public static final int CONFIG_MAJOR_TYPE_SVN_IP = 12;

    public static final int CONFIG_MAJOR_TYPE_SVN_PORT = 13;

    public static final int CONFIG_MAJOR_TYPE_NICK_NAME = 14;

    public static final int CONFIG_MAJOR_TYPE_USER_AGETN = 16;

    /**
     * Transport type values run from "0" to "9" plus "11"; no constant here carries "10".
     */
    public static final int CONFIG_MAJOR_TYPE_TPT_TYPE = 17;

    public static final String VALUE_MAJOR_TYPE_TPT_UDP = "0";

    public static final String VALUE_MAJOR_TYPE_TPT_TCP = "1";

    public static final String VALUE_MAJOR_TYPE_TPT_TLS = "2";

    public static final String VALUE_MAJOR_TYPE_TPT_SVN = "3";

    public static final String VALUE_MAJOR_TYPE_TPT_NAT_UDP = "4";

    public static final String VALUE_MAJOR_TYPE_TPT_NAT_TCP = "5";

    public static final String VALUE_MAJOR_TYPE_TPT_NAT_TLS = "6";

    public static final String VALUE_MAJOR_TYPE_TPT_AUTONAT_UDP = "7";

    public static final String VALUE_MAJOR_TYPE_TPT_AUTONAT_TCP = "8";

    public static final String VALUE_MAJOR_TYPE_TPT_AUTONAT_TLS = "9";

    public static final String VALUE_MAJOR_TYPE_TPT_AUTOSVN_TCP = "11";

    public static final int CONFIG_MAJOR_CLIENT_VERSION = 66;

    public static final int CONFIG_MAJOR_CLIENT_VENDOR = 65;

    public static final int CONFIG_MAJOR_SMS_PORT = 67;

    public static final int CONFIG_MAJOR_APP_PASSID = 57;

    public static final int CONFIG_MAJOR_APP_UID = 56;

    public static final int CONFIG_MAJOR_APP_ARTIFACT = 58;

    public static final int CONFIG_MAJOR_MAC_ADDR = 59;

    public static final int CONFIG_MAJOR_TYPE_UPLOG_AUTH_TYPE = 87;

    public static final String VALUE_MAJOR_TYPE_UPLOG_AUTH_TYPE_DEFAULT = "0";

    public static final String VALUE_MAJOR_TYPE_UPLOG_AUTH_TYPE_TOKEN = "1";

    public static final int CONFIG_MAJOR_SIP_AGENT_USE_BUILD_VERSION = 95;

    public static final int CONFIG_MAJOR_SIP_CONTACT_USE_REAL_PORT = 96;

    public static final int CONFIG_MAJOR_IMPU_BASE_DOMAIN = 97;

    public static final int CONFIG_MAJOR_SUPPORT_INTER_FLOW = 64;

    public static final int CONFIG_MAJOR_REG_MSISDN = 74;

    public static final int CONFIG_MAJOR_NAT_KEEP_ALIVE = 75;

     public static final int CONFIG_MAJOR_GSMA_HDR_CHECK = 73;

    public static final int CONFIG_MAJOR_UI_SMS_PARSE_ENABLE = 68;

    public static final int CONFIG_MAJOR_MULTI_DEV = 72;

    public static final int CONFIG_MAJOR_TYPE_RESTART_CONFIG_VALIDITY = 70;

    public static final int CONFIG_MAJOR_MAX_RELOGIN_TIMER_LEN = 78;

    public static final int CONFIG_MAJOR_TYPE_KEEP_ALIVE_RSP_TIMER_LEN = 76;

    public static final int CONFIG_MAJOR_SIP_TPT_RETRY_MAX_TIMES = 77;

    public static final int CONFIG_MAJOR_BASE_ALL_FAIL_RELOGIN_TIMER_LEN = 79;

    public static final int CONFIG_MAJOR_BASE_NOT_ALL_FAIL_RELOGIN_TIMER_LEN = 80;

    public static final int CONFIG_MAJOR_TYPE_DM_BACK_UP_PROFILE = 81;

    public static final int CONFIG_MAJOR_SIP_REGISTER_WITH_AUTH = 84;

    public static final int CONFIG_MAJOR_TYPE_SUPPORT_BARCYCLE = 85;

    public static final int CONFIG_MAJOR_MAJOR_TCP_DISCONNECT = 88;

    /**
     * setConfig(int, int, int) handles this major type itself: it stores the minor type as the
     * country and the param as the number adjustment rule, returns 0 and does not pass the value
     * to SciLogin.
     */
    public static final int CONFIG_MAJOR_ADJUST_NUMBER = 109;

    public static final int CONFIG_MAJOR_APP_KEY = 21;

    public static final int CONFIG_MAJOR_APP_ACCESSTOKEN = 22;

    public static final int CONFIG_MAJOR_TYPE_RCS_MODULE = 24;

    public static final int CONFIG_MAJOR_CHINA_MOBILE = 94;

    /**
     * setConfig(int, int, int) dispatches on the minor type for this major type to update local
     * flags, then still forwards the value to SciLogin.setCfgIntValueNative.
     */
    public static final int CONFIG_MAJOR_TYPE_CARRIER_CONFIG = 93;

    public static final int CONFIG_MAJOR_SIP_INSTANCE_USE_UUID = 106;

    public static final int CONFIG_MAJOR_VERIFY_TLS_HOSTNAME = 101;

    public static final int CONFIG_MAJOR_SIP_VIA_USE_REAL_PORT = 108;

    /**
     * setConfig(int, int, String) keeps this key only in isSuptTelNumberWithCountryCode and
     * returns 0 without storing it through SciLogin.
     */
    public static final int CONFIG_MAJOR_TEL_NUMBER_WITH_COUNTRY_CODE = 90;

    public static final int CONFIG_MAJOR_TYPE_DM_PORT = 2;

    public static final int CONFIG_MAJOR_TYPE_DM_MODE = 0;

    public static final int CONFIG_MAJOR_TYPE_DM_IP = 1;

    public static final int CONFIG_MAJOR_TYPE_DM_HTTP_PORT = 18;

    public static final int CONFIG_MAJOR_TYPE_DM_HTTPS_PORT = 19;

    public static final int CONFIG_MAJOR_TYPE_DM_ENABLE = 4;

    public static final int CONFIG_MAJOR_TYPE_DM_SDK_VERSION = 20;

    public static final int CONFIG_MAJOR_TYPE_IMS_IP = 3;

    public static final int CONFIG_MAJOR_TYPE_IMS_PORT = 4;

    public static final int CONFIG_MAJOR_TYPE_IMS_DOMAIN = 5;

    public static final int CONFIG_MAJOR_TYPE_IMS_REG_EXPIRES = 6;

    public static final int CONFIG_MAJOR_USE_IPV6_PRIORITY = 100;

    public static final int CONFIG_MAJOR_CHECK_SERVER_CERT = 62;

    public static final int CONFIG_MAJOR_SIP_ADD_PANI = 107;

    public static final int CONFIG_MAJOR_TYPE_MEM_DEBUG = 99;

    public static final int CONFIG_MAJOR_REFER_WITH_MULT_MEMBERS = 98;

    public static final int CONFIG_MAJOR_TYPE_BSF_ADDR = 103;

    public static final int CONFIG_MAJOR_TYPE_BSF_PORT = 104;

    public static final int CONFIG_MAJOR_TYPE_BSF_SRV_TYPE = 105;

    public static final int CONFIG_MAJOR_TYPE_SUP_GBA = 102;

    public static final int CONFIG_MAJOR_TYPE_IMPI_FORMAT = 83;

    public static final int CONFIG_MAJOR_SIP_SIGNAL_WITH_AUTH = 82;

    /**
     * Version levels are ordered ints. isUpVersion tests at least UP_VERSION_1_0 (2), so BLACKBIRD
     * (0) and CRANE (1) are not UP versions and 2 to 5 are.
     */
    public static final int CRANE_VERSION = 1;

    public static final int BLACKBIRD_VERSION = 0;

    public static final int UP_VERSION_1_0 = 2;

    public static final int UP_VERSION_2_0 = 3;

    public static final int UP_VERSION_2_3 = 4;

    public static final int UP_VERSION_2_4 = 5;

    /**
     * Minor type under CONFIG_MAJOR_TYPE_CARRIER_CONFIG whose int value setConfig stores in
     * sCurrentHwRcsVersion.
     */
    public static final int CARRIER_CONFIG_MINOR_TYPE_HW_RCS_VERSION = 6;

    /**
     * Defaults to 0, equal to BLACKBIRD_VERSION, so isUpVersion returns false until setConfig
     * supplies a version.
     */
    private static int sCurrentHwRcsVersion;

    /**
     * Defaults to 0 until setConfig receives CARRIER_CONFIG_CHATBOT_VERSION; getChatbotVersion
     * returns it as stored.
     */
    private static int sCurrentChatbotVersion;

    public static final int CARRIER_CONFIG_MINOR_TYPE_IM_MSG_TECH = 2;

    public static final int CARRIER_CONFIG_MINOR_TYPE_REQ_TO_SEND_DELI = 5;

    public static final int CARRIER_CONFIG_MINOR_TYPE_ENA_DM_HTTP_X_UP_CALLING_LINE_ID = 0;

    public static final int CARRIER_CONFIG_MINOR_TYPE_ENA_SIP_TAG_CMCC_GPMANAGE = 3;

    public static final int CARRIER_CONFIG_MINOR_TYPE_ENA_SIP_REG_ID = 1;

    public static final int CARRIER_CONFIG_MINOR_TYPE_FORCE_IM_MODE = 4;

    public static final int CARRIER_CONFIG_MINOR_TYPE_ENA_DM_HTTP_RECONN_AFTER_503RSP = 7;

    /**
     * setConfig(int) sets isOptionSwitchOff from this minor type: any nonzero param means true.
     */
    public static final int CARRIER_CONFIG_MINOR_TYPE_OPTION_SWITCH_OFF = 8;

    /**
     * setConfig(int) uses this minor type to set isUceSwitchOff and to switch presence, where
     * nonzero turns presence off.
     */
    public static final int CARRIER_CONFIG_MINOR_TYPE_UCE_SWITCH_OFF = 9;

    /**
     * Any nonzero param under this minor type makes getUseImsApn return true.
     */
    public static final int CARRIER_CONFIG_MINOR_TYPE_USE_IMS_APN = 10;

    public static final int CARRIER_CONFIG_MINOR_TYPE_RCS_Enable = 11;

    /**
     * setConfig(int) uses this minor type to set isSupEab and presence, where nonzero turns
     * presence on, the reverse of the UCE minor type.
     */
    public static final int CARRIER_CONFIG_MINOR_TYPE_SUP_EAB = 12;

    public static final int CARRIER_CONFIG_RCS_PROFILE = 13;

    public static final int CARRIER_CONFIG_RCS_PROTOCOL_VERS = 14;

    public static final int CARRIER_CONFIG_RCS_CARRIER = 15;

    public static final int CARRIER_CONFIG_DISABLE_ENRICHCALL = 16;

    /**
     * Has the same value, 17, as CARRIER_CONFIG_MINOR_TYPE_CHATBOT_VERSION, so either name selects
     * the chatbot-version case in setConfig.
     */
    public static final int CARRIER_CONFIG_CHATBOT_VERSION = 17;

    public static final int CARRIER_CONFIG_MINOR_TYPE_CHATBOT_VERSION = 17;

    public static final int CARRIER_CONFIG_FROM_TO_HDR_USR_NAME_TYPE = 18;

    public static final int CARRIER_CONFIG_IS_CONTACT_ADD_Q_VALUE = 19;

    public static final int CARRIER_CONFIG_HTTP_USERAGENT_CONFIGURATION = 20;

    public static final int IMS_DM_RCS_CONFIG_TAG_NONE = 0;

    /**
     * Capability tag bits, one bit each from 1 << 0 to 1 << 15, combined with OR; AUDIO | VIDEO
     * gives 3. SIP_IM and CS_VOICE are declared out of bit order but still hold distinct bits.
     */
    public static final int IMS_DM_RCS_CONFIG_TAG_AUDIO = 1 << 0;

    public static final int IMS_DM_RCS_CONFIG_TAG_VIDEO = 1 << 1;

    public static final int IMS_DM_RCS_CONFIG_TAG_SMSIP = 1 << 2;

    public static final int IMS_DM_RCS_CONFIG_TAG_SIP_IM = 1 << 4;

    public static final int IMS_DM_RCS_CONFIG_TAG_CS_VOICE = 1 << 3;

    public static final int IMS_DM_RCS_CONFIG_TAG_IPCALL = 1 << 5;

    public static final int IMS_DM_RCS_CONFIG_TAG_TELEPHONY_NONE = 1 << 6;

    public static final int IMS_DM_RCS_CONFIG_TAG_TELEPHONY_CS = 1 << 7;

    public static final int IMS_DM_RCS_CONFIG_TAG_TELEPHONY_VOLTE = 1 << 8;

    public static final int IMS_DM_RCS_CONFIG_TAG_TELEPHONY_VOHSPA = 1 << 9;

    public static final int IMS_DM_RCS_CONFIG_TAG_MMTEL = 1 << 10;

    public static final int IMS_DM_RCS_CONFIG_TAG_CPM_MSG = 1 << 11;

    public static final int IMS_DM_RCS_CONFIG_TAG_CPM_LARGEMSG = 1 << 12;

    public static final int IMS_DM_RCS_CONFIG_TAG_CPM_SESSION = 1 << 13;

    public static final int IMS_DM_RCS_CONFIG_TAG_CPM_FILETRANSFER = 1 << 14;

    public static final int IMS_DM_RCS_CONFIG_TAG_CPM_DEFERRED = 1 << 15;

    /**
     * A separate bit set for config options, so KEEPALIVE | GRUU gives 3 and must not be mixed
     * with the tag bits above.
     */
    public static final int IMS_DM_RCS_CONFIG_CFG_NONE = 0;

    public static final int IMS_DM_RCS_CONFIG_CFG_KEEPALIVE = 1 << 0;

    public static final int IMS_DM_RCS_CONFIG_CFG_GRUU = 1 << 1;

    /**
     * Becomes true only after init gets a non-null context and a non-empty uiVersion and
     * _LoginApi.initialApi returns; close resets it. It keeps initialApi to one run per init/close
     * cycle and makes pushRefreshRegister do nothing before init.
     */
    private static boolean hasInit = false;

    /**
     * Captured only on the first init of a cycle, so later init calls with another context do not
     * replace it until close resets hasInit. getLoginedUserList and setMobileDataEnabled read it.
     */
    private static Context mContext = null;

    public static final int TYPE_GET_VOICE_MESSAGE_COUNT = 0;

    public static final String IMS_DM_PCSCF_PARAM_GET_FROM_ATTACHING = "2,,,,,,";

    /**
     * Intent extra keys read by the three-argument loginWithImsi: PS IPv4 and IPv6 addresses, the
     * DM request flag and two DNS addresses.
     */
    public static final String LOGIN_PARAM_PS_IP = "loginDmPsIp";

    public static final String LOGIN_PARAM_PS_IPv6 = "loginDmPsIpv6";

    public static final String LOGIN_PARAM_IMS_REQUEST_DM_FLAG = "ImsRequestDM";

    public static final String LOGIN_PARAM_PS_DNS_IP_1 = "loginPsDnsIp1";

    public static final String LOGIN_PARAM_PS_DNS_IP_2 = "loginPsDnsIp2";

    /**
     * Local carrier flags written only by setConfig and read by the matching getters;
     * getIsOptionSwitchOff can return true even while this flag is false.
     */
    private static boolean isOptionSwitchOff = false;

    private static boolean useImsApn = false;

    private static boolean isSupEab = false;

    private static boolean isChinaMobile = false;

    /**
     * Starts true while isUsePresence starts false; the UCE minor type in setConfig(int) sets both
     * together.
     */
    private static boolean isUceSwitchOff = true;

    /**
     * The UCE and EAB cases in setConfig(int) both write this field, and setMobileDataEnabled acts
     * only while it is true.
     */
    private static boolean isUsePresence = false;

    private static boolean isSuptTelNumberWithCountryCode = false;

    /**
     * setConfig(int, int, String) passes this key's value to _LoginApi.setmsisdnbak and returns 0
     * without storing it through SciLogin.
     */
    public static final int MSISDN_FOR_AUTO_RELOGIN = 89;

    /**
     * User type handed to SciCfg.setUserTypeNative: login uses 0, both loginWithImsi overloads use
     * 1.
     */
    public static final int USERTYPE_NOTRCSEA = 0;

    public static final int USERTYPE_RCSEA = 1;

    /**
     * AKA challenge handler that init installs through SciLoginCb.setCallback. It returns 0 only
     * when every input is present and the ISIM callback gives a result; any null input or null
     * result returns 1.
     */
    private static SciLoginCb.Callback sciLoginCb = new SciLoginCb.Callback() {
        @Override
        public int sciLoginCbAkaAuth(byte[] rand, byte[] autn) {
            // The ISIM callback is looked up on each challenge, so one set on LoginAkaAuth after
            // init is still used.
            LoginAkaAuth.AkaIsimCallback callback = LoginAkaAuth.getAkaIsimCallback();
            if (rand == null || autn == null || callback == null) {
                SciLog.e(TAG, "sciLoginCbAkaAuth param is null");
                return 1;
            }
            // The nonce is rand followed by autn, each decoded as UTF-8; swapping the two appends
            // would produce a different challenge string.
            StringBuffer sb = new StringBuffer();
            try {
                // Java requires UTF-8 support on every platform, so the encoding exception in the
                // catch below does not occur for this charset name.
                sb.append(new String(rand, "utf-8"));
                sb.append(new String(autn, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                SciLog.logApi(TAG, "unRegisterParamReconfigReceiver:UnsupportedEncodingException ");
            }
            String nonce = sb.toString();
            SciLog.logApi(TAG, "getAkaIsimCallback nonce is-->" + nonce);
            // The callback answers the nonce. A non-null answer goes to
            // LoginAkaAuth.setAkaAuthResponse before 0 is returned, so it is stored before the
            // caller sees success.
            LoginAkaAuth.AkaResult result = callback.getIsimChallengeResponse(nonce);
            if (result != null) {
                LoginAkaAuth.setAkaAuthResponse(result);
                return 0;
            }
            return 1;
        }

    };

    /**
     * Initial Login and rcs call function.
     */
    public static void init(Context ctx, String uiVersion) {
        // Steps run in a fixed order. Input checks come first, then ClientApi.initiateApi on every
        // call, _LoginApi.initialApi and the context capture once per cycle, then the AKA callback
        // and screen monitoring on every call. Any exception is logged and swallowed: if
        // ClientApi.initiateApi throws, hasInit stays false, but a throw after hasInit is set
        // leaves it true.
        try {
            if (ctx == null) {
                Log.e(TAG, "init(),ctx = null");
                return;
            }
            if (TextUtils.isEmpty(uiVersion)) {
                Log.e(TAG, "init(), uiVersion is null");
                return;
            }
            ClientApi.initiateApi(ctx, uiVersion);
            if (!hasInit) {
                mContext = ctx;
                _LoginApi.initialApi(ctx);
                hasInit = true;
            }
            SciLoginCb.setCallback(sciLoginCb);
            ScreenActionUtil.startChkScreenStatus(ctx);
        } catch (Exception e) {
            Log.e(TAG, "init(),Exception e is ", e);
        }
    }

    /**
     * Destroy function when exit app.
     */
    public static void close() {
        // Shuts down the login layer, then the client layer, then presence, and clears hasInit so
        // the next init runs initialApi again and captures a new context. mContext keeps its old
        // value until that init.
        _LoginApi.closeApi();
        ClientApi.closeApi();
        ContactApi.destroyPres();
        hasInit = false;
    }

    /**
     * @return true when Login and rcs is initialed
     */
    public static boolean isInit() {
        return hasInit;
    }

    /**
     * Reads the first entry (index 0) of the associated URI list from the DM tree and returns the
     * user part that SciCfg.getUriUserPartNative extracts from it.
     */
    public static String getMsisdnFromDm() {
        String impuFrmDm = SciCfg.getDmParamNative("./3GPP_IMS/RCS/P_Associated_URI_List/0/P_Associated_URI");
        String userName = SciCfg.getUriUserPartNative(impuFrmDm);
        SciLog.logApi(TAG, "getMsisdnFromDm impu = " + impuFrmDm
                + " msisdn = " + userName);
        return userName;
    }

    /**
     * @return the current login status mapped from the server login status
     */
    public static int getStatus() {
        // Maps the server state to STATUS_*: 0 gives DISCONNECTED (2), 1 gives CONNECTED (1), 3
        // gives CONNECTING (3), and 2 or any other value gives IDLE (0). This method never returns
        // STATUS_DISCONNECTING or STATUS_RETRY_LOGIN.
        switch (SciSys.getServerLoginStatus()) {
            case 0:
                return STATUS_DISCONNECTED;
            case 1:
                return STATUS_CONNECTED;
            case 2:
            default:
                return STATUS_IDLE;
            case 3:
                return STATUS_CONNECTING;
        }
    }

    /**
     * If Login and rcs is over, user could invoke logout() to close all task
     * and run logout.
     */
    public static void logout() {
        SciLog.logApi(TAG, "logout");
        _LoginApi.logout();
    }

    /**
     * Logout with the given RCS switch state.
     */
    public static void logoutWithRcsSwitch(boolean isClosed) {
        // isClosed goes unchanged to _LoginApi.logoutWithRcsSwitch.
        SciLog.logApi(TAG, "logout WithRcsSwitch: " + isClosed);
        _LoginApi.logoutWithRcsSwitch(isClosed);
    }

    /**
     * Tell device to force register.
     */
    public static void pushRefreshRegister() {
        // Before init, or after close, the refresh is skipped without any log line.
        if (!hasInit) {
            return;
        }
        SciLog.logApi(TAG, "pushRefreshRegister");
        SciLogin.pushRefreshRegister(true);
    }

    /**
     * Set dynamic parameters.
     */
    public static int setDmParam(int type, String value) {
        // The type is an index into _LoginApi.DM_PARAMS, checked against both bounds. Type -1, or
        // a type equal to the array length, returns 1 without writing; otherwise the result of
        // SciCfg.setDmParamNative is returned. The value is logged before the check.
        SciLog.logApi(TAG, "setDmParam type:" + type + " value:" + value);
        if (type < 0 || type >= _LoginApi.DM_PARAMS.length) {
            SciLog.logApi(TAG, "setDmParam invalid dm param type");
            return 1;
        }
        return SciCfg.setDmParamNative(_LoginApi.DM_PARAMS[type], value);
    }

    /**
     * Set FQDN.
     */
    public static void setFqdn(String fqdn) {
        SciLog.logApi(TAG, "setFqdn fqdn = " + fqdn);
        SciCfg.setFqdnParamNative(fqdn);
    }

    /**
     * @return FQDN list
     */
    public static List<String> getFqdn() {
        // The count node decides how many entries are read. A null or empty count gives an empty
        // list, and a non-numeric count makes Integer.parseInt throw NumberFormatException, which
        // is not caught here. Null entries are skipped, so with count "3" and a null at index 1
        // the list has 2 items.
        List<String> fqdnList = new ArrayList<String>();
        String strCount = SciCfg
                .getDmParamNative("./HonorExt/ACCESS-CONTROL/ServerNodeCount");
        int count = 0;
        if ((strCount != null) && (strCount.length() > 0)) {
            count = Integer.parseInt(strCount);
        }
        SciLog.logApi(TAG, "getFqdn count = " + count);
        for (int i = 0; i < count; i++) {
            String fqdn = SciCfg
                    .getParamByIndexNative(
                            i,
                            "./HonorExt/ACCESS-CONTROL/Server/fqdn");
            if (fqdn != null) {
                SciLog.logApi(TAG, "getFqdn fqdn = " + fqdn);
                fqdnList.add(fqdn);
            }

        }
        return fqdnList;
    }

    /**
     * Get Config parameters.
     *
     * @param majType major type
     * @param minType minor type
     * @return String value of params.
     */
    public static String getConfig(int majType, int minType) {
        // Minor type Integer.MAX_VALUE (CONFIG_MINOR_TYPE_DEFAULT) reads a major key that has no
        // sub-key, as loginWithImsi does.
        return SciLogin.getCfgValueNative(majType, minType);
    }

    /**
     * @return list of AssoUri
     */
    public static List<String> getAssoUri() {
        // Indexes run over longs up to SciLogin.getAssoUriSize; null URIs are left out, so the
        // list can be shorter than the reported size.
        List<String> uriList = new ArrayList<String>();
        long count = SciLogin.getAssoUriSize();
        for (long index = 0; index < count; index++) {
            String uri = SciLogin.getAssoUriNative(index);
            if (uri != null) {
                uriList.add(uri);
            }
        }
        return uriList;
    }

    /**
     * @param userName MSISDN
     */
    public static void cleanUserPassword(String userName) {
        SciLogin.cleanUserPwdNative(userName);
    }

    /**
     * @return true if the DM cfg of this user exists
     */
    public static boolean userDmCfgIsExist(String userName) {
        return SciCfg.userDmCfgIsExistNative(userName);
    }

    /**
     * @return always true
     */
    public static boolean userInfoIsExist(String userName) {
        return true;
    }

    /**
     * A null config logs an error and returns without touching stored settings. Otherwise each
     * boolean becomes 1L or 0L in a new SciCfgLogin, which is handed to
     * SciCfg.setSciLoginCfgNative; no user name is involved.
     */
    public static void setCurrentUserLoginCfg(LoginCfg loginCfg) {
        if (loginCfg == null) {
            SciLog.e(TAG, "setCurrentUserLoginCfg loginCfg is null");
            return;
        }
        SciCfgLogin cfgLogin = new SciCfgLogin();
        cfgLogin.remPass = loginCfg.isRememberPassword ? 1L : 0L;
        cfgLogin.autoLogin = loginCfg.isAutoLogin ? 1L : 0L;
        cfgLogin.verified = loginCfg.isVerified ? 1L : 0L;
        SciCfg.setSciLoginCfgNative(cfgLogin);
    }

    public static void setClientVersion(String version) {
        _LoginApi.setClientVersion(version);
    }

    /**
     * A null user name returns null without asking _LoginApi.
     */
    public static LoginCfg getLoginCfg(String userName) {
        if (userName == null)
            return null;
        return _LoginApi.getUserLoginCfg(userName);
    }

    /**
     * @return The current logined user name
     */
    public static String getCurUserName() {
        // Returns null when _LoginApi has no current user.
        UserInfo currentUserInfo = _LoginApi.getCurUserInfo();
        if (currentUserInfo != null) {
            return currentUserInfo.username;
        }
        return null;
    }

    /**
     * Returns null when _LoginApi has no last user.
     */
    public static String getLastUserName() {
        UserInfo lastUserInfo = _LoginApi.getLastUserInfo();
        if (lastUserInfo != null) {
            return lastUserInfo.username;
        }
        return null;
    }

    /**
     * @return The available cache expire value
     */
    public static long getAvailabilityCacheExpire() {
        return _LoginApi.getAvailabilityCacheExpire();
    }

    /**
     * @return The capability cache expire value
     */
    public static long getCapabilityCacheExpire() {
        return _LoginApi.getCapabilityCacheExpire();
    }

    /**
     * @return the capability discovery switch value
     */
    public static boolean getCapabilityDiscoverSwitch() {
        return _LoginApi.getCapabilityDiscoverSwitch();
    }

    /**
     * @return the EAB enabled value
     */
    public static boolean getEabEnabled() {
        return _LoginApi.getEabEnabled();
    }

    /**
     * This function is used for logined users handling. If you have logined a
     * user before, you could use loginWithImsi() to login by using imsi value
     * without password.
     *
     * @param userName user msisdn
     * @param imsi     the IMSI which is associted with the user
     * @param intent   Add paramter to login DM,such as DM PS IP etc.
     */
    public static int loginWithImsi(String userName, String imsi, Intent intent) {
        // Reads the PS addresses, DNS addresses and DM request flag from the intent only when it
        // is non-null. The DNS addresses are stored before the IMSI check, so they stay set even
        // if RESULT_IMSI_ERROR (101) is returned. psIpv4Exist is true whenever the IPv4 extra is
        // present, even if it is empty.
        SciCfg.checkLogFile();
        boolean psIpv4Exist = false;
        String psIpv4 = null;
        String psIpv6 = null;
        boolean bRequestDM = false;
        if (intent != null) {
            psIpv4 = intent.getStringExtra(LOGIN_PARAM_PS_IP);
            psIpv6 = intent.getStringExtra(LOGIN_PARAM_PS_IPv6);
            psIpv4Exist = (psIpv4 != null ? true : false);
            String psDnsIp1 = intent.getStringExtra(LOGIN_PARAM_PS_DNS_IP_1);
            String psDnsIp2 = intent.getStringExtra(LOGIN_PARAM_PS_DNS_IP_2);
            bRequestDM = intent.getBooleanExtra(LOGIN_PARAM_IMS_REQUEST_DM_FLAG, false);
            SciCfg.setPsDnsIpNative(psDnsIp1, psDnsIp2);
        }
        String isimSupport = LoginApi.getConfig(
                CONFIG_MAJOR_TYPE_IMS_SUPPORT_SYNC_AKA, Integer.MAX_VALUE);
        // The IMSI must match the SIM only when sync AKA is reported as unsupported ("0"). There a
        // null or empty IMSI, or one that differs from getImsiFromSim, returns 101 before the user
        // type is set.
        if (VALUE_MAJOR_TYPE_NOT_SUPPORT_SYNC_AKA.equals(isimSupport)) {
            String imsiFromSim = LoginApi.getImsiFromSim();
            if (imsi == null || TextUtils.isEmpty(imsi) || !imsi.equals(imsiFromSim)) {
                return RESULT_IMSI_ERROR;
            }
        }
        SciLog.logApi(TAG, "loginWithImsi with intent, psIp:" + psIpv4 + "psIpv6:" + psIpv6);
        SciCfg.setUserTypeNative(USERTYPE_RCSEA);
        /* Request dm when needed. */
        if (bRequestDM) {
            _LoginApi.setImsRequestDM();
        }
        return _LoginApi.loginWithImsi(userName, imsi, psIpv4Exist, psIpv4, psIpv6);
    }

    /**
     * This function is used for logined users handling. If you have logined a
     * user before, you could use loginWithImsi() to login by using imsi value
     * without password.
     *
     * @param userName user msisdn
     * @param imsi     the IMSI which is associted with the user
     * @return RESULT_IMSI_ERROR if the IMSI does not match, else the login result
     */
    public static int loginWithImsi(String userName, String imsi) {
        // Same IMSI check and user type as the intent overload, but no intent is read, so no DNS
        // addresses or DM request flag are set and the PS arguments are false, null and null.
        SciCfg.checkLogFile();
        String isimSupport = LoginApi.getConfig(
                CONFIG_MAJOR_TYPE_IMS_SUPPORT_SYNC_AKA, Integer.MAX_VALUE);
        if (VALUE_MAJOR_TYPE_NOT_SUPPORT_SYNC_AKA.equals(isimSupport)) {
            String imsiFromSim = LoginApi.getImsiFromSim();
            if (imsi == null || TextUtils.isEmpty(imsi) || !imsi.equals(imsiFromSim)) {
                return RESULT_IMSI_ERROR;
            }
        }
        SciLog.logApi(TAG, "loginWithImsi");
        SciCfg.setUserTypeNative(USERTYPE_RCSEA);
        return _LoginApi.loginWithImsi(userName, imsi, false, null, null);
    }

    public static String getImsiFromSim() {
        return _LoginApi.getImsiFromSim();
    }

    /**
     * Login with the given user info and login cfg.
     */
    public static void login(UserInfo userInfo, LoginCfg loginCfg) {
        // Sets user type 0 and makes no IMSI check before handing both objects to _LoginApi.login.
        SciCfg.checkLogFile();
        SciCfg.setUserTypeNative(USERTYPE_NOTRCSEA);
        SciLog.logApi(TAG, "login");
        _LoginApi.login(userInfo, loginCfg);
    }

    /**
     * @return The Login and rcs current Country
     */
    public static int getCountry() {
        return currCountry;
    }

    /**
     * @return The rule of number adjust
     */
    public static int getNumAdjustRule() {
        return numAdjustRule;
    }

    /**
     * @param userName user MSISDN
     * @return UserInfo
     */
    public static UserInfo getUserInfo(String userName) {
        return _LoginApi.getUserInfo(userName);
    }

    /**
     * @return the list of logined users
     */
    public static List<String> getLoginedUserList() {
        // Reads stored entries through the context captured by init and decrypts each one with
        // SciSys.decryptDataNative, keeping file order.
        List<String> userList = new ArrayList<String>();
        for (String userItem : FileUtils.getLoginedUserList(mContext)) {
            userList.add(SciSys.decryptDataNative(userItem));
        }
        return userList;
    }

    public static int setOauthInfo(String userKey, String oauthInfo) {
        return _LoginApi.setOauthInfo(userKey, oauthInfo);
    }

    /**
     * @return the IsUsePres value
     */
    public static boolean getIsUsePres() {
        return isUsePresence;
    }

    /**
     * @return IMS has been log on
     */
    public static boolean isImsConnected() {
        return _LoginApi.isImsConnected();
    }

    public static int setAuthExt(String client) {
        return SciLogin.setAuthExtNative(client);
    }

    /**
     * Arguments pass unchanged to SciCfg.QSipSetBaseInfoNative; the SIP port is an int while the
     * proxy port is a String.
     */
    public static int QSip_SetBaseInfo(String sipUri, String impi, String impu, int port,
                                       String realm,
                                       int TransmitAllowed, String proxyAddr, String prxyPort) {
        return SciCfg.QSipSetBaseInfoNative(sipUri, impi, impu, port, realm, TransmitAllowed,
                proxyAddr, prxyPort);
    }

    /**
     * Stored under CONFIG_MAJOR_SMS_PORT with minor type Integer.MAX_VALUE; the result of
     * SciLogin.setCfgValueNative is returned.
     */
    public static int setSmsPort(String smsPrxyPort) {
        SciLog.logApi(TAG, "setSmsPort SmsPort: " + smsPrxyPort);
        return SciLogin.setCfgValueNative(CONFIG_MAJOR_SMS_PORT,
                Integer.MAX_VALUE, smsPrxyPort);
    }

    public static boolean getIsSuptTelNumberWithCountryCode() {
        SciLog.d(TAG, "getIsSuptTelNumberWithCountryCode()" + isSuptTelNumberWithCountryCode);
        return isSuptTelNumberWithCountryCode;
    }

    /**
     * A capability-discovery default of 2 from _LoginApi makes this return true whatever
     * isOptionSwitchOff holds; otherwise the flag set by setConfig is returned.
     */
    public static boolean getIsOptionSwitchOff() {
        if (_LoginApi.getCapDiscoveryDefaultDisc() == 2) {
            return true;
        }
        return isOptionSwitchOff;
    }

    public static boolean getIsSupEab() {
        return isSupEab;
    }

    public static boolean getIsChinaMobile() {
        return isChinaMobile;
    }

    public static boolean getIsUceSwitchOff() {
        return isUceSwitchOff;
    }

    public static boolean getUseImsApn() {
        return useImsApn;
    }

    /**
     * With sCurrentHwRcsVersion at UP_VERSION_2_3 (4) this returns true; at CRANE_VERSION (1) it
     * returns false.
     */
    public static boolean isUpVersion() {
        return sCurrentHwRcsVersion >= UP_VERSION_1_0;
    }

    public static boolean isChatbotSupported() {
        return _LoginApi.isChatbotSupported();
    }

    public static int getChatbotVersion() {
        return sCurrentChatbotVersion;
    }

    public static int getHwRcsVersion() {
        return sCurrentHwRcsVersion;
    }

    /**
     * The first check stores a boolean for one major type whenever param is non-null, "1" meaning
     * true, and the switch still forwards that type through its default branch. Each value is
     * logged in full.
     */
    public static int setConfig(int majType, int minType, String param) {
        SciLog.logApi(TAG,
                "setConfig majorType:" + majType + " minorType:" + minType + " value:"
                        + param);
        if (CONFIG_MAJOR_CHINA_MOBILE == majType && param != null) {
            isChinaMobile = param.equals("1") ? true : false;
            SciLog.logApi(TAG, "setConfig isChinaMobile:" + isChinaMobile);
        }
        switch (majType) {
            // The value goes only to _LoginApi.setmsisdnbak, and the method returns 0.
            case MSISDN_FOR_AUTO_RELOGIN:
                _LoginApi.setmsisdnbak(param);
                break;
            case CONFIG_MAJOR_TYPE_RESTART_CONFIG_VALIDITY:
                // Only "1" enables restart validity; null or any other string disables it.
                _LoginApi.setRestartConfigValidity("1".equals(param) ? true : false);
                break;
            case CONFIG_MAJOR_TEL_NUMBER_WITH_COUNTRY_CODE:
                // A null param leaves the flag unchanged. Either way nothing is stored through
                // SciLogin and 0 is returned.
                if (param != null) {
                    isSuptTelNumberWithCountryCode = param.equals("1") ? true : false;
                }
                break;
            case CONFIG_MAJOR_REG_MSISDN:
                /* Reset the config version and token before storing the new MSISDN. */
                SciCfg.setDmParamNative("./HonorExt/VERS/version", "0");
                SciCfg.setDmParamNative("./HonorExt/VERS/validity", "0");
                SciCfg.setDmParamNative("./HonorExt/TOKEN/token", "");
                SciCfg.setDmParamNative("./HonorExt/TOKEN/validity", "0");
                // The result of this store is not passed back; this case returns 0 after the
                // switch.
                SciLogin.setCfgValueNative(majType, minType, param);
                break;
            default:
                // Every other major type is stored through SciLogin, and its result is returned
                // directly.
                return SciLogin.setCfgValueNative(majType, minType, param);
        }
        return 0;
    }

    /**
     * Carrier config cases update local fields and then fall through to
     * SciLogin.setCfgIntValueNative. CONFIG_MAJOR_ADJUST_NUMBER is the only case kept local:
     * setConfig(109, 1, 1) sets country CN (1) and rule RMV_PREFIX_ADD_COUNTRYCODE, then returns
     * 0.
     */
    public static int setConfig(int majType, int minType, int param) {
        SciLog.logApi(TAG,
                "setConfig majorType:" + majType + ", minorType:" + minType + ", value(int):"
                        + param);
        if (CONFIG_MAJOR_TYPE_CARRIER_CONFIG == majType) {
            switch (minType) {
                case CARRIER_CONFIG_MINOR_TYPE_HW_RCS_VERSION:
                    SciLog.d(TAG, "hw rcs version: " + param);
                    // The version is stored before _LoginApi.initChatbotSupported runs; the
                    // chatbot-version case below calls it the same way.
                    sCurrentHwRcsVersion = param;
                    _LoginApi.initChatbotSupported();
                    break;
                case CARRIER_CONFIG_MINOR_TYPE_USE_IMS_APN:
                    useImsApn = (param == 0 ? false : true);
                    SciLog.logApi(TAG, "setConfig use_ims_apn:" + param);
                    break;
                case CARRIER_CONFIG_MINOR_TYPE_OPTION_SWITCH_OFF:
                    /* For option switch. */
                    isOptionSwitchOff = (param == 0 ? false : true);
                    SciLog.logApi(TAG, "setConfig isOptionSwitchOff:" + isOptionSwitchOff);
                    break;
                case CARRIER_CONFIG_MINOR_TYPE_UCE_SWITCH_OFF:
                    /* For UCE switch. */
                    isUceSwitchOff = (param == 0 ? false : true);
                    // The UCE and EAB cases both write isUsePresence, so the later call wins. Here
                    // a nonzero param turns UCE off and presence off. Zero turns presence on and
                    // starts it. Presence in use is torn down before the flag turns it off.
                    if (param != 0) {
                        ContactApi.destroyPres();
                    }
                    // Zero means presence on: setConfig(93, 9, 0) sets isUsePresence true and
                    // calls ContactApi.initPres, and it does so again on each such call.
                    isUsePresence = (param == 0 ? true : false);
                    SciLog.logApi(TAG, "setConfig isUceSwitchOff:"
                            + isUceSwitchOff + "isUsePresence: " + isUsePresence);
                    if (isUsePresence) {
                        SciLog.d(TAG, "isUsePresence = true so initPres");
                        ContactApi.initPres();
                    } else {
                        SciLog.d(TAG, "isUsePresence = false so destroyPres");
                    }
                    break;
                case CARRIER_CONFIG_MINOR_TYPE_SUP_EAB:
                    /* For EAB switch. */
                    isSupEab = (param == 0 ? false : true);
                    // Zero means presence off here, the reverse of the UCE case: after
                    // setConfig(93, 9, 0), a call to setConfig(93, 12, 0) tears presence down and
                    // leaves isUsePresence false.
                    if (param == 0) {
                        ContactApi.destroyPres();
                    }
                    isUsePresence = (param == 0 ? false : true);
                    SciLog.logApi(TAG, "setConfig isSupEab:"
                            + isSupEab + " isUsePresence: " + isUsePresence);
                    if (isUsePresence) {
                        SciLog.d(TAG, "isSupEab = true so initPres");
                        ContactApi.initPres();
                    } else {
                        SciLog.d(TAG, "isSupEab = false so destroyPres");
                    }
                    break;
                case CARRIER_CONFIG_CHATBOT_VERSION:
                    SciLog.d(TAG, "chatbot version: " + param);
                    // Stored before _LoginApi.initChatbotSupported runs, as in the version case
                    // above.
                    sCurrentChatbotVersion = param;
                    _LoginApi.initChatbotSupported();
                    break;
                // Other carrier minor types change no local field and are only forwarded below.
                default:
                    break;
            }
        } else if (CONFIG_MAJOR_ADJUST_NUMBER == majType) {
            // Neither value is checked against Country or NumAdjustRule before it is stored.
            currCountry = minType;
            numAdjustRule = param;
            return 0;
        }
        // Carrier config values reach this store after the local update above.
        return SciLogin.setCfgIntValueNative(majType, minType, param);
    }

    public static void unRegisterParamReconfigReceiver(Context ctx) {
        SciLog.logApi(TAG, "ParamReconfigReceiver is unRegister");
        // Counterpart of registerParamReconfigReceiver; both take the caller's context.
        NtyDmParmSmsReconfig.unRegisterNetCfgTriggerReceiver(ctx);
    }

    public static int StartSendConfirmResponse(int id, String response) {
        return SciCfg.sendComfirmResponseNative(id, response);
    }

    public static int StartACSRegisterRequestWithOTP(String msisdn, String otp) {
        // The OTP is masked in the log while the MSISDN is written in full.
        SciLog.logApi(TAG, "StartACSRegisterRequestWithOTP Msisdn = " + msisdn + " OTP = ******");
        return SciCfg.startHttpsWithOTPNative(msisdn, otp);
    }

    public static int StartACSRegisterRequestWithMsisdn(String msisdn) {
        SciLog.logApi(TAG, "StartACSRegisterRequestWithMsisdn Msisdn = " + msisdn);
        return SciCfg.startHttpsWithMsisdnNative(msisdn);
    }

    /**
     * With automatic account creation and a SIM IMSI, the decision comes from
     * _LoginApi.isNeedGoToTips; in every other case, an empty or null IMSI included, it comes from
     * ClientApi.isTipsVersionChanged. When the answer is true, a fixed tip version is saved before
     * returning.
     */
    public static boolean isNeedGoToTips() {
        boolean ret;
        if (SysApi.isAutoCreateAccount()) {
            String imsi = getImsiFromSim();
            if (imsi == null || TextUtils.isEmpty(imsi)) {
                ret = ClientApi.isTipsVersionChanged();
            } else {
                ret = _LoginApi.isNeedGoToTips(getImsiFromSim());
            }
        } else {
            ret = ClientApi.isTipsVersionChanged();
        }
        if (ret) {
            ClientApi.saveCurTipVersion("1.2.88.12-02230000");
        }
        return ret;
    }

    public static void setRCSEnabled(boolean enable) {
        _LoginApi.setRCSEnabled(enable);
    }

    public static void setDMConfigToIms() {
        _LoginApi.setDMConfigToIms();
    }

    /**
     * Acts only while presence is in use, as set by the UCE or EAB carrier config, and only with a
     * context captured by init; if presence is on but no context exists, the failure is logged.
     */
    public static void setMobileDataEnabled() {
        if (getIsUsePres()) {
            if (mContext != null) {
                _LoginApi.setMobileDataEnabled(mContext);
            } else {
                SciLog.logApi(TAG, "setMobileDataEnabled failed context is null");
            }
        }
    }

    public static void closeLogFile() {
        SciLog.logApi(TAG, "closeLogFile enter");
        SciSys.closeLogFile();
    }

    /**
     * The caller's arrays pass unchanged to SciCfg.getNotifyInfoNative, and its int result is
     * returned.
     */
    public static int getNotifyInfo(String[] notifyId, String[] notifyType, String[] notifyContent) {
        return SciCfg.getNotifyInfoNative(notifyId, notifyType, notifyContent);
    }

    /**
     * Same passthrough pattern as getNotifyInfo, for six caller-owned arrays.
     */
    public static int getConfirmRequestInfo(int[] requestId, String[] requestContent,
                                            String[] targetId, String[] type, String[] sender, String[] expireTime) {
        return SciCfg.getConfirmRequestInfoNative(requestId, requestContent, targetId, type, sender, expireTime);
    }

    public static int getConfirmResponseAckInfo(String[] responseId, String[] result,
                                                String[] failReason) {
        return SciCfg.getConfirmResponseAckInfoNative(responseId, result, failReason);
    }

    public static int getSysRequestInfo(String[] requestContent) {
        return SciCfg.getSysRequestInfoNative(requestContent);
    }

    /**
     * A type at or above the length of _LoginApi.DM_PARAMS logs an error and returns null;
     * otherwise it is used as the index into that array to read the DM node.
     */
    public static String getDmParam(int type) {
        if (type >= _LoginApi.DM_PARAMS.length) {
            SciLog.e(TAG, "getDmParam type is " + type);
            return null;
        }
        String param = SciCfg.getDmParamNative(_LoginApi.DM_PARAMS[type]);
        SciLog.logApi(TAG, "getDmParam type:" + type + " value:" + param);
        return param;
    }

    public static void registerParamReconfigReceiver(Context ctx) {
        SciLog.logApi(TAG, "ParamReconfigReceiver is register");
        // Pairs with unRegisterParamReconfigReceiver, which removes the receiver through the same
        // NtyDmParmSmsReconfig helper.
        NtyDmParmSmsReconfig.registerNetCfgTriggerReceiver(ctx);
    }

    public static int startImsRegisterWithNetSwitch() {
        SciLog.logApi(TAG, "NetSwitchRegister enter");
        return SciCfg.startRegisterWithNetSwitch();
    }

    public static int acceptTermsOfService() {
        SciLog.logApi(TAG, "acceptTermsOfService: user accept the terms of service");
        return SciCfg.acceptTermsOfService();
    }
}
