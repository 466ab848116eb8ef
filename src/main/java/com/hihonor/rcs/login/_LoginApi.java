/*
 * Bridges the app layer to the native SCI login and configuration engine. initialApi sets the
 * shared static state (mContext, the native system callback, notification receivers, network and
 * mobile-data listeners, and a DM content observer) that most other methods read. The login entry
 * points copy app-level UserInfo and LoginCfg into native structs, push device identity and DM
 * values, then call the native login. DM parameters are refreshed from the device-management table
 * whenever it changes or the native side asks, and the getters read them back with defaults and
 * clamping. A nested helper schedules periodic re-registration alarms.
 */
package com.hihonor.rcs.login;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.client.ClientApi;
import com.hihonor.rcs.client.SettingsApi;
import com.hihonor.rcs.contact.CapabilityApi;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.ntyhandler.NtyDmParmEucrReconfig;
import com.hihonor.rcs.login.ntyhandler.NtyImsRegistered;
import com.hihonor.rcs.login.ntyhandler.NtyServerTempUnavailable;
import com.hihonor.rcs.login.ntyhandler.NtyUserStatusChanged;
import com.hihonor.rcs.login.ntyhandler.ParseUdhSmsHandler;
import com.hihonor.rcs.radar.ErrorMonitor;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.upgrade.UpgradeApi;
import com.hihonor.rcs.utils.ScreenActionUtil;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.sci.CsfNty;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciCfgLogin;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciLoginUserInfo;
import com.hihonor.sci.SciSys;
import com.hihonor.sci.SciSysCb;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.im.DeviceManagementEntry;
import app.im.DeviceManagementTable;
import app.im.ImMessageStore;

/**
 * developAPI提供的一些接口
 *
 */
public class _LoginApi {

    private static final String TAG = "LoginApi";

    public static final String EXTRA_STATUS = "status";

    public static final String EXTRA_RESULT_CODE = "result_code";

    public static final int RESULT_SUCCEED = 0;

    public static final int RESULT_FAILED = 1;

    /**
     * 鉴权失败(IMSI或者手机号不正确)
     */
    public static final int ERR_CODE_AUTH_FAILED = 0;

    /**
     * 网络异常(未登陆成功)
     */
    public static final int ERR_CODE_CONNCET_ERR = 1;

    /**
     * 服务器繁忙，稍后重试
     */
    public static final int ERR_CODE_SERVER_BUSY = 2;

    /**
     * 本地时间错误
     */
    public static final int ERR_CODE_WRONG_LOCAL_TIME = 3;

    /**
     * 终端注销
     */
    public static final int ERR_CODE_DEACTED = 4;

    /**
     * 服务强制注销
     */
    public static final int ERR_CODE_SRV_FORCE_LOGOUT = 5;

    /**
     * 其他未知异常
     */
    public static final int ERR_CODE_UNKNOWN_ERR = 6;

    /**
     * 超时重新认证失败，重新登陆
     */
    public static final int ERR_CODE_AUTH_FAILED_RELOGIN = 7;

    /**
     * 鉴权返回续要取消账号异常当前账号认证失败
     */
    public static final int ERR_CODE_AUTH_CANCEL = 8;

    /**
     *  网络连接异常
     */
    public static final int ERR_CODE_TEMP_NA_NET_UNAVAILABLE = 10;
    /**
     *  网络连接中
     */
    public static final int ERR_CODE_TEMP_NA_CONNECTING = 11;
    /**
     *  网络已断开
     */
    public static final int ERR_CODE_TEMP_NA_DISCONNECTED = 12;
    /**
     *  其他异常
     */
    public static final int ERR_CODE_TEMP_NA_UNKNOWN_ERR = 13;
    /**
     * 该账号在当前服务未注册
     */
    public static final int ERR_CODE_TEMP_NA_NOREG_USER = 14;
    /**
     * 鉴权返回账号被取消
     */
    public static final int ERR_CODE_TEMP_NA_CANCEL_ACCOUNT = 15;

    /**
     * 鉴权返回RCS业务漫游权限已被限制异常
     */
    public static final int ERR_CODE_TEMP_NATWORK_AUTH_FAILED = 19;

    /**
     * 鉴权提示Password信息不存在
     */
    public static final int ERR_CODE_TEMP_PWD_MISSED = 20;

    /**
     * 手机号码无效
     */
    public static final int ERR_CODE_TEMP_MSISDN_INVALID = 25;

    /**
     * 当前AccessToken无效
     */
    public static final int ERR_CODE_TEMP_NA_ACCESSTOKEN_INVALID = 26;

    /**
     * 当前AccessToken已过期
     */
    public static final int ERR_CODE_TEMP_NA_ACCESSTOKEN_EXPIRED = 27;

    /**
     * 当前客户端的AppKey无效
     */
    public static final int ERR_CODE_TEMP_NA_APPKEY_INVALID = 28;

    /**
     * 配置被禁用
     */
    public static final int ERR_CODE_CONF_DISABLED = 29;

    /**
     * 鉴权返回需要运营商执行其他action
     */
    public static final int ERR_CODE_TEMP_ACTION_NEEDED = 30;

    /**
     * 临时禁用
     */
    public static final int ERR_CODE_CONF_TMP_DISABLED = 31;

    /**
     * otp码无效
     */
    public static final int ERR_CODE_CONF_OTP_INVALID = 32;

    /**
     * 休眠
     */
    public static final int ERR_CODE_TEMP_DORMANT = 33;

    /**
     * 收到重配置请求
     */
    public static final int ERR_CODE_CONF_RECONFIG_REQUEST = 35;

    /**
     * 收到重配置确认请求
     */
    public static final int ERR_CODE_CONF_RECONFIG_CONFIRM_REQUEST = 36;

    /**
     * 收到重配置确认应答
     */
    public static final int ERR_CODE_CONF_RECONFIG_CONFIRM_ACK = 37;

    /**
     * 正在重配置通知
     */
    public static final int ERR_CODE_CONF_RECONFIG_REQUEST_NOTIFY = 38;

    /**
     * 登录号码备份，用于默认短信应用变更后的重配置
     */
    private static String msisdn_bak = null;

    // DM HONOR参数
    public static final String DM_TOKEN = "./HonorExt/TOKEN/token";

    public static final String DM_TOKEN_VALIDITY = "./HonorExt/TOKEN/validity";

    public static final String DM_VERS_VERSION = "./HonorExt/VERS/version";

    public static final String DM_VERS_VALIDITY = "./HonorExt/VERS/validity";

    /**
     * The three DM version values that both HTTP-mode login paths compare against. When the stored
     * version equals none of them and no restart is flagged, those paths reset the validity
     * parameter to "0".
     */
    private static final String DM_VERS_DISABLE = "-1";// 禁用

    private static final String DM_VERS_ACTION_NEEDED = "-2";// 需要更改其它设置

    private static final String DM_VERS_DORMANT = "-3";// 休眠

    public static final String DM_ACCESS_CONTROL_SERVER_FQDN = "./HonorExt/ACCESS-CONTROL/Server/fqdn";

    public static final String DM_ACCESS_CONTROL_SERVER_CNT = "./HonorExt/ACCESS-CONTROL/ServerNodeCount";

    public static final String DM_IMS_IMPI = "./3GPP_IMS/RCS/Private_user_identity";
    private static final String DM_EMPTY_IP = " ";

    /**
     * These transport and media paths are not taken from the DM table. updateDMFromExternal writes
     * them with fixed values at the end of every refresh.
     */
    private static final String DM_OTHER_TRANSTYPEFORPS = "./HonorExt/Other/TransportTypeForPS";

    private static final String DM_VALUE_SIPOTCP = "SIPoTCP";

    private static final String DM_VALUE_MSRP = "MSRP";

    private static final String DM_VALUE_RTP = "RTP";

    private static final String DM_OTHER_TRANSTYPEFORWIFI = "./HonorExt/Other/TransportTypeForWifi";

    private static final String DM_IM_PS_MEDIA = "./HonorExt/IM/psMedia";

    private static final String DM_IM_WIFI_MEDIA = "./HonorExt/IM/wifiMedia";

    private static final String DM_AUDIOCALL_SUPTSRTP = "./HonorExt/AudioCall/SupportSRTP";//音频加密参数

    /**
     * Public list of DM paths. Several of them overlap the private constants below, such as
     * eabEnabled, PublishTimer and defaultDisc.
     */
    public static final String[] DM_PARAMS = new String[]{
            "./HonorExt/IM/MaxMessageSize",
            "./HonorExt/IM/SupportIcon",
            "./APPLICATION/IM/imMsgTech",
            "./3GPP_IMS/RCS/SecondaryDevicePar/GeoLocPush",
            "./IM/RCS/Ext/RCS-e/imCapAlwaysON",
            "./HonorExt/IM/ModeType",
            "./IM/RCS/CONF-FCTY-URI",
            "./IMS conferencing/RCS/Conf_Factory_URI",
            "./IM/RCS/AS_URI",
            "./HonorExt/IM/RMCSipUri",
            "./HonorExt/Other/TransportTypeForPS",
            "./HonorExt/Other/TransportTypeForWifi",
            "./HonorExt/Other/TransportTypeForPC",
            "./CapDiscovery/Ext/RCS-e/querytype",
            "./3GPP_IMS/RCS/IntUrlFmt",
            "./IM/RCS/Ext/RCS/MaxSizeFileTr",
            "./HonorExt/Common/RCSModules",
            "./HonorExt/Common/RCSFramework",
            "./CapDiscovery/Ext/RCS-e/eabEnabled",
            "./CapDiscovery/Ext/RCS-e/gzipEnabled",
            "./CapDiscovery/Ext/RCS-e/PublishTimer",
            "./CapDiscovery/Ext/RCS-e/PublishTimerExtended",
            "./CapDiscovery/Ext/RCS-e/AvailabilityCacheExpiration",
            "./CapDiscovery/Ext/RCS-e/CapabilityPollInterval",
            "./CapDiscovery/Ext/RCS-e/MaxNumberOfEntriesInRequestContainedList",
            "./CapDiscovery/Ext/RCS-e/capabilityDiscovery",
            "./CapDiscovery/Ext/RCS-e/Publish-Error-Retry-Timer",
            "./CapDiscovery/Ext/RCS-e/CapabilityPollListSubscriptionExpiration",
            "./CapDiscovery/Ext/RCS-e/CapabilitiesCacheExpiration",
            "./OMA_PRESENCE/RCS/SOURCE-THROTTLE-PUBLISH",
            "./HonorExt/MSG/title",
            "./HonorExt/MSG/message",
            "./HonorExt/MSG/Accept_btn",
            "./HonorExt/MSG/Reject_btn",
            "./CapDiscovery/Ext/RCS-e/defaultDisc"
    };

    //PRESENCE
    private static final String DM_PRESENCE_MAXSUBSCRIPTIONSINPRESENCELIST = "./OMA_PRESENCE/RCS/MAX-NUMBER-OF-SUBSCRIPTIONS-IN-PRESENCE-LIST";
    /**
     * Presence and capability-discovery paths that updateDMFromExternal fills, either from the
     * latest DM table entry or from hard-coded defaults when no entry exists.
     */
    private static final String DM_PRESENCE_SOURCETHROTTLEPUBLISH = "./OMA_PRESENCE/RCS/SOURCE-THROTTLE-PUBLISH";
    private static final String DM_CAPDISCOVERY_CAPINFOEXPIRY = "./CapDiscovery/Ext/RCS-e/capInfoExpiry";
    private static final String DM_CAPDISCOVERY_EAB_ENABLED = "./CapDiscovery/Ext/RCS-e/eabEnabled";
    private static final String DM_CAPDISCOVERY_GZIP_ENABLED = "./CapDiscovery/Ext/RCS-e/gzipEnabled";
    private static final String DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY = "./CapDiscovery/Ext/RCS-e/nonRCScapInfoExpiry";
    private static final String DM_CAPDISCOVERY_POLLINGRATE = "./CapDiscovery/Ext/RCS-e/pollingRate";
    private static final String DM_CAPDISCOVERY_POLLINGRATEPERIOD = "./CapDiscovery/Ext/RCS-e/pollingRatePeriod";

    private static final String DM_PUBLISHTIMER = "./CapDiscovery/Ext/RCS-e/PublishTimer";
    private static final String DM_PUBLISHTIMEREXTENDED = "./CapDiscovery/Ext/RCS-e/PublishTimerExtended";
    private static final String DM_AVAILABILITYCACHEEXPIRATION = "./CapDiscovery/Ext/RCS-e/AvailabilityCacheExpiration";
    private static final String DM_CAPABILITIES_CACHE_EXPIRATION = "./CapDiscovery/Ext/RCS-e/CapabilitiesCacheExpiration";
    private static final String DM_CAPABILITYPOLLINTERVAL = "./CapDiscovery/Ext/RCS-e/CapabilityPollInterval";
    private static final String DM_CAPABILITYPOLLLISTSUBSCRIPTIONEXPIRATION = "./CapDiscovery/Ext/RCS-e/CapabilityPollListSubscriptionExpiration";
    private static final String DM_MAXNUMBEROFENTRIESINREQUESTCONTAINEDLIST = "./CapDiscovery/Ext/RCS-e/MaxNumberOfEntriesInRequestContainedList";
    private static final String DM_CAPABILITY_DISCOVERY = "./CapDiscovery/Ext/RCS-e/capabilityDiscovery";
    private static final String DM_PUBLISH_ERROR_RETRY_TIMER = "./CapDiscovery/Ext/RCS-e/Publish-Error-Retry-Timer";
    private static final String DM_CAPABILITY_DISCOVERY_DEFAULTDISC = "./CapDiscovery/Ext/RCS-e/defaultDisc";

    // 测试用：覆盖非RCS能力信息过期时间
    private static final String SETTINGS_TEST_HONOR_RCS_NONRCSCAPINFOEXPIRY = "test_honor_rcs_NONRCSCAPINFOEXPIRY";

    // 写入系统设置的发布节流参数
    private static final String SETTINGS_HONOR_RCS_SOURCETHROTTLEPUBLISH = "honor_rcs_SOURCETHROTTLEPUBLISH";
    /**
     * Default and bounds used by getAvailabilityCacheExpire. A DM value of 0 is raised to 1, and a
     * value of 20000 is lowered to 10000.
     */
    private static final long AVAILABILITY_CACHE_EXPIRATION_DEF = 60L;

    private static final long AVAILABILITY_CACHE_EXPIRATION_MIN = 1L;

    private static final long AVAILABILITY_CACHE_EXPIRATION_MAX = 10000L;

    /**
     * Default and bounds used by getCapabilityCacheExpire. A DM value of 3600 is raised to 86400,
     * and an empty value yields 7776000.
     */
    private static final long CAPABILITY_CACHE_EXPIRATION_DEF = 7776000L;

    private static final long CAPABILITY_CACHE_EXPIRATION_MIN = 86400L;

    private static final long CAPABILITY_CACHE_EXPIRATION_MAX = 86400000L;

    /**
     * Default and bounds used by getPublishErrorRetryTimer. A DM value of 100 becomes 600, and an
     * unparseable value keeps the default of 21600.
     */
    private static final long PUBLISH_ERROR_RETRY_TIMER_DEFAULT = 21600L;

    private static final long PUBLISH_ERROR_RETRY_TIMER_MIN = 600L;

    private static final long PUBLISH_ERROR_RETRY_TIMER_MAX = 3600000L;

    /**
     * Attribute: 默认接收短信为暂不修改
     */
    public static final int HW_DEFAULT_SMS_NEVER_MODIFY = 0;
    /**
     * Attribute: 默认接收短信APP，系统默认为MMS
     */
    public static final int HW_DEFAULT_SMS_APP = 1;
    /**
     * Attribute: 默认接收短信APP，系统默认不是MMS
     */
    public static final int HW_DEFAULT_SMS_APP_NOT = 2;

    /**
     * 没有被系统短信接收应用修改过，默认为系统短信
     */
    private static int START_FROM_UI_NO = 0;
    /**
     * 从UI 发起的系统短信接收应用修改
     */
    private static int START_FROM_UI_YES = 1;

    /**
     * Raised by setImsRequestDM. The next updateDMFromExternal consumes it once, pushes DM
     * settings to IMS and clears it.
     */
    private static boolean mImsRequestDM = false;

    /**
     * Upper length limit for both username and password in login(UserInfo, LoginCfg). A
     * 128-character name is accepted; a 129-character name is rejected.
     */
    private static int MAX_LOGIN_PARAM_LEN = 128;

    /**
     * DM modes compared against the value parsed from getConfig(0, Integer.MAX_VALUE). Only the
     * HTTP mode triggers the extra validity reset and the device-info push before login.
     */
    private static int EN_DMA_DM_MODE_OMA_AGENT = 1;  //OMA-DM

    private static int EN_DMA_DM_MODE_HTTP = 2;    //HTTP-DM

    /**
     * Set through setClientVersion and forwarded to native in setDeviceInfo. If nothing was set
     * before an HTTP-mode login, null is passed on.
     */
    private static String clientVersion;

    public static final int RESULT_OK = 100;

    public static final int RESULT_IMSI_ERROR = 101;

    public static final int RESULT_COUNTRY_CODE_ERROR = 102;

    public static final int RESULT_USER_ERROR = 103;

    /**
     * When true, both login paths skip the reset of the DM validity parameter to "0".
     */
    private static boolean restartConfigValidity = false;

    /**
     * Assigned only in initialApi. Many methods here dereference it without a check, so initialApi
     * must run first.
     */
    public static Context mContext;

    /**
     * Used by the native callbacks and by loginWithImsi to send in-process broadcasts. It is
     * obtained in initialApi.
     */
    private static LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Both listeners are kept so that registerNetworkConnectReceiver can drop the previous
     * registration before creating new ones. Without this, repeated registration would add
     * duplicate receivers.
     */
    private static NetworkConnectivityReceiver connectivityReceiver = null;

    private static MyPhoneStateListener phoneStateListener = null;

    /**
     * Stays false until initChatbotSupported has run and all of its checks pass.
     */
    private static boolean sChatbotSupported = false;
    /**
     * Created lazily once and re-registered on every registerMobileDataObserver call.
     */
    private static SysApi.MobileDataObserver mobileDataObserver;

    /**
     * Watches DeviceManagementTable.contentUri. The no-argument Handler binds to the Looper of the
     * thread that initializes this class, so onChange runs on that thread.
     */
    private static ContentObserver deviceInfocontentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Table changes are ignored unless EAB support is enabled. The native
            // sciSysCbRequestDM path refreshes regardless of that flag.
            if (LoginApi.getIsSupEab()) {
                SciLog.d(TAG, "External DM info is changed");
                updateDMFromExternal();
            }
        }
    };

    /**
     * Sci系统回调
     */
    private static SciSysCb.Callback sciSysCb = new SciSysCb.Callback() {
        // Native system callbacks. The three connection-state hooks only return 0, while the
        // remaining hooks forward events to local broadcasts, radar reports, host lookup, the
        // foreground check, keep-alive and the DM refresh.
        @Override
        public int sciSysCbServerConnected() {
            return 0;
        }

        @Override
        public int sciSysCbServerTempUnavailable(long ddwReason) {
            return 0;
        }

        @Override
        public int sciSysCbServerDisconnected(long ddwReason) {
            return 0;
        }

        @Override
        public int sciSysCbRecvNotifyMsg(String dwEvent) {
            // Re-broadcasts the native event string locally under "event_sys_recv_notify_msg",
            // with the extra "param_sys_notify_event".
            SciLog.d(TAG, "sciSysCbRecvNotifyMsg notify event:" + dwEvent);
            Intent intent = new Intent("event_sys_recv_notify_msg");
            intent.putExtra("param_sys_notify_event", dwEvent);
            mLocalBroadcastManager.sendBroadcast(intent);
            return 0;
        }

        @Override
        public int sciSysCbMwiComing() {
            SciLog.d(TAG, "sciSysCbMwiComing start");
            Intent intent = new Intent("event_sys_mwi_recv_msg");
            mLocalBroadcastManager.sendBroadcast(intent);
            return 0;
        }

        @Override
        public int sciSysCbNotifyErrorInfo(int ErrEventType, int ErrAttr, String ErrorReason) {
            SciLog.d(TAG, "sciSysCbNotifyErrorInfo iErrorType[%d], iErrorCode[%d], reason[%s]",
                    ErrEventType, ErrAttr, ErrorReason);
            // Errors are reported only while a network is available. A reason longer than 63
            // characters is cut to its first 62, so a 70-character reason is sent as 62
            // characters.
            if (SysApi.NetUtils.isNetworkAvailable(mContext)) {
                if ((ErrorReason != null) && (ErrorReason.length() > 63))
                    ErrorReason = ErrorReason.substring(0, 62);
                // Maps native error event types to radar report arguments. Types not listed fall
                // into default and produce no report. The network-type argument is only added for
                // the cases that pass it.
                switch (ErrEventType) {
                    case 1:
                        ErrorMonitor.reportRadarEvent(2, ErrAttr, ErrorReason);
                        break;
                    case 2:
                        ErrorMonitor.reportRadarEvent(3, 3, ErrorReason);
                        break;
                    case 101:
                        ErrorMonitor.reportRadarEvent(5, 1, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    case 102:
                        ErrorMonitor.reportRadarEvent(8, 1, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    case 103:
                        ErrorMonitor.reportRadarEvent(6, 1, ErrAttr, ErrorReason);
                        break;
                    case 104:
                        ErrorMonitor.reportRadarEvent(8, 2, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    case 105:
                        ErrorMonitor.reportRadarEvent(7, 1, ErrAttr, ErrorReason);
                        break;
                    case 201:
                        ErrorMonitor.reportRadarEvent(5, 2, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    case 202:
                        ErrorMonitor.reportRadarEvent(8, 3, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    case 203:
                        ErrorMonitor.reportRadarEvent(6, 2, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    case 204:
                        ErrorMonitor.reportRadarEvent(8, 4, ErrAttr,
                                SysApi.NetUtils.getNetworkType(mContext), ErrorReason);
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }

        @Override
        public int sciSysCbQueryIpByName(String dwName, String[] result) {
            // Resolves a host name from the bundled asset hosts.xml. The first <host> whose <name>
            // text equals dwName writes its <address> text into result[0]. With no match or a read
            // error, result is left untouched, and 0 is returned in every case.
            InputStream br = null;
            try {
                br = mContext.getResources().getAssets().open("hosts.xml");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setValidating(false);
                // 禁止DOCTYPE声明，防止XML外部实体注入
                String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
                // If the parser does not support the feature, only a debug line is logged and
                // parsing continues without it.
                try {
                    dbf.setFeature(FEATURE, true);
                } catch (ParserConfigurationException e) {
                    SciLog.d(TAG, "disallow-doctype-decl feature not supported");
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(br);
                Element homeElement = doc.getDocumentElement();
                NodeList hosts = homeElement.getElementsByTagName("host");
                for (int i = 0; i < hosts.getLength(); i++) {
                    Element host = (Element) hosts.item(i);
                    Node name = host.getElementsByTagName("name").item(0);
                    Node address = host.getElementsByTagName("address").item(0);
                    // A <host> that lacks a name, an address, or text inside either of them is
                    // skipped instead of throwing.
                    if ((name != null) && (address != null) && (name.getFirstChild() != null)
                            && (address.getFirstChild() != null)) {
                        String strName = name.getFirstChild().getNodeValue();
                        if (strName.equals(dwName)) {
                            result[0] = address.getFirstChild().getNodeValue();
                            break;
                        }
                    }
                }
            } catch (RuntimeException e) {
                SciLog.e(TAG, "RuntimeException, Read hosts.xml failed: ", e);
            } catch (Exception e) {
                SciLog.e(TAG, "Read hosts.xml failed", e);
            } finally {
                // The asset stream is closed whether parsing succeeded or failed. A close failure
                // is only logged.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                    SciLog.e(TAG, "InputStream close failed", e);
                }
            }
            return 0;
        }

        /**
         * 检查应用是否在前台
         */
        @Override
        public boolean sysCbChkIfAppOnForeGround() {
            // Forces a fresh foreground check so that the cached flag read next reflects the
            // current state.
            ScreenActionUtil.getInstance(mContext).onForegroundChk();
            boolean bOnForeground = ScreenActionUtil.getInstance(mContext).getbLastOnForeground();
            SciLog.d(TAG, "sysCbChkIfAppOnForeGround bOnForeground = " + bOnForeground);
            return bOnForeground;
        }

        @Override
        public int sciSysCbBastetAvailableResult(long ddwStatCode) {
            SciLog.d(TAG, "sciSysCbBastetAvailableResult: dwStatCode:" + ddwStatCode);
            // Only status code 0 stops keep-alive. Any other code leaves it running.
            if (0 == ddwStatCode) {
                SysApi.KeepAlive.stopKeepAlive(mContext);
            }
            return 0;
        }

        /**
         * 系统向rcs索取DM数据
         */
        @Override
        public int sciSysCbRequestDM() {
            SciLog.d(TAG, "sciSysCbRequestDM start");
            // A native request for DM data runs the same refresh as the content observer, but
            // without the EAB gate.
            updateDMFromExternal();
            return 0;
        }
    };

    /**
     * 初始化sdk，放在调用相关接口前
     *
     * @param ctx
     */
    public static void initialApi(Context ctx) {
        // A null context returns before anything is set, leaving mContext and the broadcast
        // manager null.
        if (ctx == null) {
            SciLog.e(TAG, "initialApi ctx is null.");
            return;
        }

        // Must be stored before the calls below, because SettingsApi, the network registration,
        // the SMS lookup and the IP queries all read it.
        mContext = ctx;
        SettingsApi.initialApi(mContext);
        // The native callback is installed before the receivers and listeners, so native events
        // can arrive while the rest of initialization is still running.
        SciSysCb.setCallback(sciSysCb);
        // 各模块回调初始化
        CsfNty.registerReceiverNative(new NtyImsRegistered(ctx), "NTY_CRS_IMS_REG_NTY");
        CsfNty.registerReceiverNative(new NtyUserStatusChanged(ctx), "NTY_CRS_USER_STATUS_CHANGED");
        CsfNty.registerReceiverNative(new NtyServerTempUnavailable(ctx), "NTY_CRS_SERVER_TEMP_UNAVAILABLE");
        CsfNty.registerReceiverNative(new NtyDmParmEucrReconfig(ctx), "NTY_CRS_PARM_RECONFIG");
        // api日志初始化
        LogApi.init(mContext);
        // 升级初始化
        UpgradeApi.init(mContext);

        // 注册网络监听
        registerNetworkConnectReceiver();

        // 初始化默认短信应用参数
        int smsAppDMValue = getDefaultSmsApp();
        // The SMS setting is marked as not started from UI. Only reConfigureByDefaultSmsChange
        // passes START_FROM_UI_YES.
        setDefaultSmsApp(smsAppDMValue, START_FROM_UI_NO);

        // The broadcast manager is set here, after the network receiver and SMS setup, and before
        // the IP and observer steps.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        // 初始化本地IP参数，先设置IPv6，再设置IPv4
        String localIpv6 = SysApi.NetUtils.getIpv6(mContext);
        if (localIpv6 != null) {
            SciCfg.setLocalUriNative(localIpv6);
        }
        String localIp = SysApi.NetUtils.getIpv4(mContext);
        if (localIp.equals("0.0.0.0")) {
            SciLog.d(TAG, "initialApi: getIP invalid, use getLocalIp func.");
            localIp = SysApi.NetUtils.getLocalIp();
            if (localIp.equals("0.0.0.0")) {
                SciLog.e(TAG, "initialApi: getLocalIp is invalid!");
            }
        }
        SciCfg.setLocalUriNative(localIp);

        setMobileDataEnabled(mContext);

        // Register mobile data observer.
        registerMobileDataObserver();

        SciLog.d(TAG, "registerContentObserver");
        // Unregistering first keeps a repeated initialApi from attaching the same observer twice.
        mContext.getContentResolver().unregisterContentObserver(deviceInfocontentObserver);
        mContext.getContentResolver().registerContentObserver(
                DeviceManagementTable.contentUri, false, deviceInfocontentObserver);
    }

    public static void setRCSEnabled(boolean enabled) {
        // Stores 1 for enabled and 0 for disabled in a native integer config slot.
        SciLogin.setCfgIntValueNative(93, 11, enabled ? 1 : 0);
    }

    private static int initLastUserInfo() {
        return SciLogin.initLastUserInfo();
    }

    /**
     * Checks four gates in order, and the first failing one leaves the flag false: a local version
     * below 3, a local config equal to "0", an empty chatbot directory, or a server messaging tech
     * of "0". For example, version 3, local value "1", a non-empty directory and tech "1" give
     * true. A null local value passes its gate.
     */
    public static void initChatbotSupported() {
        int version = LoginApi.getHwRcsVersion();
        if (version < 3) {
            SciLog.logApi(TAG, "Chatbot disabled by local.");
            sChatbotSupported = false;
            return;
        }

        // Only the exact string "0" disables chatbot here. An empty or null value does not.
        String value = LoginApi.getConfig(93, 17);
        if ("0".equals(value)) {
            SciLog.logApi(TAG, "Chatbot disabled by local.");
            sChatbotSupported = false;
            return;
        }

        String directory = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/ChatbotDirectory");
        if (TextUtils.isEmpty(directory)) {
            SciLog.logApi(TAG, "Chatbot disabled due to chatbot directory is empty.");
            sChatbotSupported = false;
            return;
        }

        value = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/ChatbotMsgTech");
        if ("0".equals(value)) {
            SciLog.logApi(TAG, "Chatbot disabled by server.");
            sChatbotSupported = false;
            return;
        }

        sChatbotSupported = true;
    }

    public static boolean isChatbotSupported() {
        return sChatbotSupported;
    }

    /**
     * 设置DM配置到ims.
     */
    public static void setDMConfigToIms() {
        // DM settings are pushed only when the IMS APN is in use. Otherwise the method returns
        // without touching SysInfoUtil.
        if (!LoginApi.getUseImsApn()) {
            SciLog.d(TAG, "setDMConfigToIms, do NOT use ims apn.");
            return;
        }
        int feature = 0;
        SciLog.d(TAG, "setDMConfigToIms, feature: " + feature);
        SysInfoUtil.setDmRcsConfig(feature, 0);
        SysInfoUtil.setDmPcscf("2,,,,,,");
    }
    
    /**
     * Used by the IMSI path. Remember-password and auto-login are forced on. The login status is
     * reset and a network connect is signalled, then the PS addresses and the force-DM-by-PS flag
     * are handed to native before loginNative, so the native login sees them.
     */
    public static void login(UserInfo userInfo, boolean isGetDmByPs, String LocalPsIpv4,
                             String LocalPsIpv6) {
        if (userInfo == null) {
            SciLog.e(TAG, "login failed userInfo is null");
            return;
        }

        SciLoginUserInfo loginUserInfo = new SciLoginUserInfo();
        SciCfgLogin loginCfg = new SciCfgLogin();
        loginUserInfo.countryCode = userInfo.countryCode;
        loginUserInfo.areaCode = userInfo.areaCode;
        loginUserInfo.passWord = userInfo.password;
        loginUserInfo.userName = userInfo.username;
        loginUserInfo.authName = userInfo.authname;

        // Only these two flags are set. verified keeps the struct's default value.
        loginCfg.remPass = 1L;
        loginCfg.autoLogin = 1L;

        SciLogin.setLoginSatusNative(0);
        SysApi.NetUtils.notifyNetConnect(mContext, true, false, -1);
        SciLog.i(TAG,
                "isGetDmByPs: " + isGetDmByPs + " local PS IPv4:" + LocalPsIpv4 + " local PS IPv6:"
                        + LocalPsIpv6);
        SciCfg.setLocalPsIpNative(LocalPsIpv4, LocalPsIpv6);
        SciCfg.setIsDmForceByPsNative(isGetDmByPs ? 1 : 0);
        SciLogin.loginNative(loginUserInfo, loginCfg);
    }

    /**
     * Returns RESULT_USER_ERROR when the DM mode config is not numeric (a null config also throws
     * NumberFormatException). In HTTP mode it may detect a user change and return early. It then
     * requires a country code and a SIM identity, handles SIM-change side effects and starts login
     * with the IMSI as username.
     */
    public static int loginWithImsi(String countryCode, String simnumber, boolean isGetDmByPs, String LocalPsIpv4,
                                    String LocalPsIpv6) {
        long dmMode;
        try {
            dmMode = Long.parseLong(LoginApi.getConfig(0, Integer.MAX_VALUE));
        } catch (NumberFormatException e) {
            SciLog.d(TAG, "login failed dmMode is invalid, error message: " + e.getMessage());
            return RESULT_USER_ERROR;
        }
        SciLog.d(TAG, "loginWithImsi dmmode = " + dmMode);

        // A missing number is filled from the SIM IMSI. It can still be null here, which the
        // checks below handle.
        if (simnumber == null) {
            simnumber = getImsiFromSim();
        }
        // In HTTP mode, a last user with a name combined with no stored user for this IMSI counts
        // as a user change. The code deletes configs.xml, resets the last user, broadcasts a
        // STATUS_CHANGED intent, and returns RESULT_OK without logging in.
        if (dmMode == EN_DMA_DM_MODE_HTTP) {
            UserInfo imsiUserInfo = getUserInfo(simnumber);
            UserInfo lastUserInfo = getLastUserInfo();
            if (((lastUserInfo != null) && (!TextUtils.isEmpty(lastUserInfo.username)))
                    && ((imsiUserInfo == null) || (imsiUserInfo.username == null))) {
                SciLog.d(TAG, "send startchangeuserBroadcast in http mode");

                // delete configs.xml,save chat info
                String configPath = FileUtils.getAppPath(mContext) + "/config/configs.xml";
                FileUtils.deleteFile(configPath);
                SciLog.d(TAG, "delete" + configPath + "ok");

                initLastUserInfo();

                Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("old_status", SciSys.getServerLoginStatus());
                intent.putExtra("new_status", 2);
                intent.putExtra("reason", 7);
                mLocalBroadcastManager.sendBroadcast(intent);

                return RESULT_OK;
            }

            // The DM validity is reset to "0" unless the stored version is one of the disabled,
            // action-needed or dormant values, or a restart was flagged.
            String versVersion = SciCfg.getDmParamNative(DM_VERS_VERSION);
            if (!versVersion.equals(DM_VERS_DISABLE) && !versVersion.equals(DM_VERS_ACTION_NEEDED)
                    && !versVersion.equals(DM_VERS_DORMANT) && (isRestartConfigValidity() == false)) {
                SciCfg.setDmParamNative(DM_VERS_VALIDITY, "0");
            }
            // Device identity goes to native before any login starts, so the DM request carries
            // it.
            setDeviceInfo(mContext);
        }

        // An empty or null country code yields RESULT_COUNTRY_CODE_ERROR. A missing SIM identity
        // yields RESULT_IMSI_ERROR, except for a non-main device in HTTP mode that has an IMEI to
        // use instead.
        if (countryCode != null && countryCode.length() > 0) {
            if (simnumber == null || simnumber.length() <= 0) {
                // 非主设备在HTTP模式下使用IMEI
                if (dmMode == EN_DMA_DM_MODE_HTTP && !getIsMainDevice(mContext)) {
                    simnumber = SysInfoUtil.getDataCardIMEI(mContext);
                    if (!(simnumber != null && simnumber.length() > 0)) {
                        return RESULT_IMSI_ERROR;
                    }
                } else {
                    return RESULT_IMSI_ERROR;
                }
            }

            UserInfo lastUserInfo = getLastUserInfo();
            // With presence in use, a stored user whose URI user part differs from the current
            // number is treated as a SIM change and contacts are notified.
            if (LoginApi.getIsUsePres() && lastUserInfo != null) {
                String lastUriUserPart = SciCfg.getUriUserPartNative(lastUserInfo.username);
                if (!TextUtils.isEmpty(lastUriUserPart) && !lastUriUserPart.equals(simnumber)) {
                    ContactApi.onSimCardChanged();
                }
            }

            if (lastUserInfo != null) {
                String lastUriUserPart = SciCfg.getUriUserPartNative(lastUserInfo.username);
                if (!TextUtils.isEmpty(lastUriUserPart)) {
                    if (!lastUriUserPart.equals(simnumber)) {
                        ImMessageStore.getRecordCount();
                    }
                }
            }

            // With EAB support, the capability singleton is created and capability queries are set
            // to run after a successful publish.
            if (LoginApi.getIsSupEab()) {
                CapabilityApi.getInstance(mContext);
                CapabilityApi.setQueryCapqAfterPubOk(true);
            }

            // The login username is the IMSI (or IMEI), and the password is looked up natively by
            // that value.
            login(getImsiUserInfo(countryCode, simnumber), isGetDmByPs, LocalPsIpv4, LocalPsIpv6);
            return RESULT_OK;
        } else {
            return RESULT_COUNTRY_CODE_ERROR;
        }
    }

    /**
     * Returns null when there is no context or the IMSI is empty. The IMSI is masked in the log.
     */
    public static String getImsiFromSim() {
        if (mContext == null) {
            return null;
        }

        String imsi = SysInfoUtil.getDataCardIMSI(mContext);
        if (imsi != null && imsi.length() > 0) {
            SciLog.d(TAG, "getImsi success, imsi is ******");
            return imsi;
        } else {
            SciLog.d(TAG, "getImsi failed");
            return null;
        }
    }

    /**
     * Pushes terminal identity to native before an HTTP-mode DM login. A secondary device sends a
     * null IMSI, which also leaves MCC and MNC empty. The model has spaces removed and is cut to
     * 10 characters, so "AB 12 Pro Max" becomes "AB12ProMax". The manufacturer has spaces removed,
     * "unknown" is replaced with a fixed default, and the result is cut to 4 characters.
     */
    private static void setDeviceInfo(Context ctx) {
        String imsi = SysInfoUtil.getDataCardIMSI(ctx);
        String imei = SysInfoUtil.getDataCardIMEI(ctx);

        if (!getIsMainDevice(ctx)) {
            imsi = null;
        }
        SciCfg.setImsiNative(imsi);
        SciCfg.setImeiNative(imei);
        SciCfg.setDevTypeNative("Tablet");
        String model = Build.MODEL;
        String strModel = model.replace(" ", "");
        if (strModel.length() > 10)
            strModel = strModel.substring(0, 10);
        String manufacturer = Build.MANUFACTURER;
        String formatManu = manufacturer.replace(" ", "");
        if ("unknown".equalsIgnoreCase(formatManu))
            formatManu = "HONOR";
        if (formatManu.length() > 4)
            formatManu = formatManu.substring(0, 4);
        SciCfg.setTerminalVendorNative(formatManu);
        SciCfg.setTerminalModelNative(strModel);
        String versionName = Build.VERSION.RELEASE;
        SciCfg.setTerminalSWVerNative(versionName);
        SciLog.d(TAG, "setClientVersion = " + clientVersion);
        SciCfg.setClientVersionNative(clientVersion);

        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            SciCfg.setDmLanguageNative(language);
        }
        String increVersion = getIncreVersion();
        SciLog.d(TAG, "setDeviceInfo: increVersion = " + Build.VERSION.INCREMENTAL +
                " increSWVer = " + increVersion + " TerminalSWVer = " + versionName);
        SciCfg.setTerminalIncreSWVerNative(increVersion);

        // MCC is the first three IMSI digits and MNC the next two, or the next three when the MCC
        // is in specials. For example, "310260123456789" gives mcc "310" and mnc "260", while
        // "46001..." gives "460" and "01". An IMSI of 6 characters or fewer leaves both empty.
        String mcc = "";
        String mnc = "";
        String newMcc = "";
        String specials[] = new String[]{"302", "310", "311", "316", "338", "346", "722", "732"};
        // 这些国家的MNC为3位
        if (imsi != null && imsi.length() > 6) {
            mcc = imsi.substring(0, 3);
            mnc = imsi.substring(3, 5);
            for (int i = 0; i < specials.length; i++) {
                newMcc = specials[i];
                SciLog.d(TAG, "setDeviceInfo: special country:" + newMcc);
                if (newMcc.equals(mcc)) {
                    mnc = imsi.substring(3, 6);
                    break;
                }
            }
        }
        SciCfg.setMCCNative(mcc);
        SciCfg.setMNCNative(mnc);

        // When the native DM server setting is null, empty or a single space, a default host is
        // built from MCC and MNC. A 2-digit MNC is padded with a leading 0: mcc 460 with mnc 01
        // gives config.rcs.mnc001.mcc460.pub.3gppnetwork.org.
        String cfgVal = SciLogin.getCfgValueNative(1, Integer.MAX_VALUE);
        SciLog.d(TAG, "setDeviceInfo: dmip:" + cfgVal + " imsi = ******" + " mnc = " + mnc);
        if (" ".equals(cfgVal) || cfgVal == null || cfgVal.length() == 0) {
            if (2 == mnc.length()) {
                SciLogin.setCfgValueNative(1, Integer.MAX_VALUE, "config.rcs.mnc0" + mnc
                        + ".mcc" + mcc + ".pub.3gppnetwork.org");
            } else {
                SciLogin.setCfgValueNative(1, Integer.MAX_VALUE, "config.rcs.mnc" + mnc
                        + ".mcc" + mcc + ".pub.3gppnetwork.org");
            }
        }
    }

    /**
     * Removes spaces and parentheses from the build's incremental version. For non-China-Mobile
     * builds it keeps the part before the first '.', the last dot-separated number of the middle
     * part (up to 3 digits), and 'C' with up to 3 following digits, then cuts the result to 10
     * characters. China Mobile builds are only cut to 30 characters.
     */
    public static String getIncreVersion() {
        String increVersion = Build.VERSION.INCREMENTAL;
        increVersion = increVersion.replace(" ", "");
        increVersion = increVersion.replace("(", "");
        increVersion = increVersion.replace(")", "");  //2.0.3.29SP03C312
        if (!LoginApi.getIsChinaMobile()) {
            int dotPos = increVersion.indexOf(".");
            int spPos = increVersion.indexOf("C");
            if ((dotPos == -1) || (spPos == -1)) {
                String ver = getDefaultIncreVersion(increVersion);
                return ver;
            } else {
                String shortVersion = increVersion.substring(0, dotPos);
                String cSuffix = increVersion.substring(spPos);
                String middlePart = increVersion.substring(dotPos, spPos); // ".0.3.29"
                String lastNumber = middlePart.substring(middlePart.lastIndexOf("."));
                lastNumber = lastNumber.replace(".", ""); //29
                // k starts past the 'C' and stops at the first non-digit or at 4. "C312" therefore
                // stays whole, and "C31245" is cut to "C312".
                int k = 1;
                while ((k < cSuffix.length()) &&
                        (cSuffix.charAt(k) >= '0') && (cSuffix.charAt(k) <= '9')) {
                    if (k < 4)
                        k++;
                    else
                        break;
                }
                cSuffix = cSuffix.substring(0, k);
                // Keeps at most 3 leading digits of lastNumber, so "29SP03" becomes "29" and
                // "12345" becomes "123".
                k = 0;
                while ((k < lastNumber.length()) &&
                        (lastNumber.charAt(k) >= '0') && (lastNumber.charAt(k) <= '9')) {
                    if (k < 3)
                        k++;
                    else
                        break;
                }
                lastNumber = lastNumber.substring(0, k);   //29
                shortVersion = shortVersion + "." + lastNumber + cSuffix;
                increVersion = shortVersion;
                //if increVersion is too long ,just get the top 10 data
                if (increVersion.length() > 10) {
                    increVersion = increVersion.substring(0, 10);
                }
            }
        } else {
            //cmcc 
            //if increVersion is too long ,just get the top 30 data 
            if (increVersion.length() > 30) {
                increVersion = increVersion.substring(0, 30);
            }
        }
        return increVersion;
    }

    /**
     * Fallback when there is no '.' or no 'C'. The string is cut to 10 characters, then the text
     * before the first 'R' is kept if that 'R' is past index 0; otherwise every 'R' is removed.
     * For example, "1.2.3R001" gives "1.2.3", and "R123" gives "123".
     */
    public static String getDefaultIncreVersion(String strVersion) {
        String increSWVer = "";
        if (strVersion.length() > 10)
            strVersion = strVersion.substring(0, 10);

        int rPos = strVersion.indexOf("R");
        if (rPos > 0) {
            increSWVer = strVersion.substring(0, rPos);
        } else {
            increSWVer = strVersion.replace("R", "");
        }
        SciLog.d(TAG, "getDefaultIncreVersion increSWVer = " + increSWVer);
        return increSWVer;
    }

    /**
     * A null context, or a missing preference, counts as the main device.
     */
    private static boolean getIsMainDevice(Context ctx) {
        if (ctx == null) {
            return true;
        } else {
            SharedPreferences preferences = ctx.getSharedPreferences("setting_config",
                    Context.MODE_PRIVATE);
            boolean ismaindevice = preferences.getBoolean("key_is_main_device", true);
            return ismaindevice;
        }
    }

    /**
     * Logs out with the RCS switch argument set to false.
     */
    public static void logout() {
        SciLog.d(TAG, "user logout");
        logoutWithRcsSwitch(false);
    }

    /**
     * The verified flag is cleared in the current login config before the native logout, so a
     * later isLastUserVerified reports false.
     */
    public static void logoutWithRcsSwitch(boolean enable) {
        SciCfgLogin curLoginCfg = SciCfg.getSciLoginCfg();
        curLoginCfg.verified = 0L;
        SciCfg.setSciLoginCfgNative(curLoginCfg);

        SciLogin.logout(enable);
    }

    public static void setMobileDataEnabled(Context context) {
        SciLog.d(TAG, "setMobileDataEnabled");
        if (context == null) {
            SciLog.d(TAG, "setMobileDataEnabled context is null");
        } else {
            SysApi.setMobileDataEnabled(context);
        }
    }

    public static int delUser(String userName) {
        return SciLogin.delUserNative(userName);
    }

    public static String[] getAllUsers() {
        return SciLogin.getAllUser();
    }

    /**
     * Returns null for an empty name or an unknown user. The password is copied only when that
     * user's config has remember-password set.
     */
    public static UserInfo getUserInfo(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }

        SciLoginUserInfo loginUserInfo = SciLogin.getUserInfoNative(userName);
        if (loginUserInfo == null) {
            return null;
        }

        UserInfo userInfo = new UserInfo();
        userInfo.countryCode = loginUserInfo.countryCode;
        userInfo.areaCode = loginUserInfo.areaCode;
        userInfo.username = loginUserInfo.userName;
        userInfo.authname = loginUserInfo.authName;
        LoginCfg loginCfg = getUserLoginCfg(userName);
        if (loginCfg != null && loginCfg.isRememberPassword) {
            userInfo.password = loginUserInfo.passWord;
        }
        return userInfo;
    }

    /**
     * Unlike getUserInfo and getLastUserInfo, this copies the password without checking the
     * remember-password flag.
     */
    public static UserInfo getCurUserInfo() {
        SciLoginUserInfo curLoginUserInfo = SciCfg.getCurUserInfo();
        if (curLoginUserInfo == null) {
            return null;
        }

        UserInfo userInfo = new UserInfo();
        userInfo.countryCode = curLoginUserInfo.countryCode;
        userInfo.areaCode = curLoginUserInfo.areaCode;
        userInfo.username = curLoginUserInfo.userName;
        userInfo.authname = curLoginUserInfo.authName;
        userInfo.password = curLoginUserInfo.passWord;
        return userInfo;
    }

    public static UserInfo getLastUserInfo() {
        SciLoginUserInfo loginUserInfo = SciLogin.getLastUserInfo();
        if (loginUserInfo == null) {
            return null;
        }

        UserInfo userInfo = new UserInfo();
        userInfo.countryCode = loginUserInfo.countryCode;
        userInfo.areaCode = loginUserInfo.areaCode;
        userInfo.username = loginUserInfo.userName;
        userInfo.authname = loginUserInfo.authName;
        LoginCfg loginCfg = getLastUserLoginCfg();
        if (loginCfg != null && loginCfg.isRememberPassword) {
            userInfo.password = loginUserInfo.passWord;
        }
        SciLog.d(TAG, "getLastUserInfo userInfo.username:" + userInfo.username);
        return userInfo;
    }

    /**
     * Native flags are longs, and only exactly 1 maps to true, so a stored 2 reads as false. An
     * empty username or a missing config returns null.
     */
    public static LoginCfg getUserLoginCfg(String username) {
        if (TextUtils.isEmpty(username)) {
            return null;
        }

        SciCfgLogin cfgLogin = SciLogin.getUserLoginCfgNative(username);
        if (cfgLogin == null) {
            return null;
        }

        LoginCfg loginCfg = new LoginCfg();
        loginCfg.isRememberPassword = cfgLogin.remPass == 1L;
        loginCfg.isAutoLogin = cfgLogin.autoLogin == 1L;
        loginCfg.isVerified = cfgLogin.verified == 1L;

        return loginCfg;
    }

    public static LoginCfg getLastUserLoginCfg() {
        SciCfgLogin cfgLogin = SciLogin.getLastUserLoginCfg();
        if (cfgLogin == null) {
            return null;
        }

        LoginCfg loginCfg = new LoginCfg();
        loginCfg.isRememberPassword = cfgLogin.remPass == 1L;
        loginCfg.isAutoLogin = cfgLogin.autoLogin == 1L;
        loginCfg.isVerified = cfgLogin.verified == 1L;

        return loginCfg;
    }

    /**
     * Returns false when no last-user config exists.
     */
    public static boolean isLastUserVerified() {
        SciCfgLogin cfgLogin = SciLogin.getLastUserLoginCfg();
        if (cfgLogin == null) {
            return false;
        }

        return cfgLogin.verified == 1L;
    }

    /**
     * Writing the current tip version is a side effect: once the changed state has been seen,
     * later calls report it unchanged. The result is true when the user has never logged in (or
     * the name is empty) or the tip version changed. For example, a logged-in user with an
     * unchanged version gives false.
     */
    public static boolean isNeedGoToTips(String username) {
        boolean isTipVersionChanged = ClientApi.isTipsVersionChanged();
        if (isTipVersionChanged) {
            ClientApi.saveCurTipVersion("1.2.88.12-02230000");
        }

        boolean hasLogined = false;
        //guide according to username
        if (username != null && username.length() > 0) {
            hasLogined = hasLogined(username);
        }

        return !hasLogined || isTipVersionChanged;
    }

    /**
     * Looks up a boolean keyed by the encrypted username in setting_config. setImsiStatus writes
     * keys the same way from the IMSI, which matches here because IMSI logins use the IMSI as
     * username.
     */
    private static boolean hasLogined(String username) {
        if (mContext == null) {
            SciLog.d(TAG, "hadLogined() faled, mContext = null");
            return false;
        }

        SharedPreferences sp = mContext.getSharedPreferences("setting_config",
                Context.MODE_PRIVATE);
        boolean logined = sp.getBoolean(SciSys.encryptDataNative(username), false);
        return logined;
    }

    /**
     * Synchronized so that concurrent calls create only one observer.
     */
    private static synchronized void registerMobileDataObserver() {
        if (mobileDataObserver == null) {
            mobileDataObserver = new SysApi.MobileDataObserver(mContext);
        } else {
            SciLog.d(TAG, "register observer mobileDataObserver has inited");
        }
        mobileDataObserver.registerObserver();
    }

    private static synchronized void unregisterMobileDataObserver() {
        if (mobileDataObserver != null) {
            mobileDataObserver.unregisterObserver();
        } else {
            SciLog.d(TAG, "unregister observer mobileDataObserver is null");
        }
    }

    /**
     * Both listeners are nulled after removal, so a second call does nothing.
     */
    private static void unregisterNetworkConnectReceiver() {
        if (connectivityReceiver != null) {
            mContext.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
            SciLog.d(TAG, "unregister connectivityReceiver OK.");
        }

        if (phoneStateListener != null) {
            TelephonyManager telephoneymgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephoneymgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
            SciLog.d(TAG, "unregister phoneStateListener OK.");
        }
    }

    /**
     * Drops any earlier registration first. The connectivity receiver is registered as exported
     * for CONNECTIVITY_ACTION. A data-connection listener is then bound to the default
     * subscription.
     */
    private static void registerNetworkConnectReceiver() {
        unregisterNetworkConnectReceiver();
        // 定义网络状态改变事件广播的过滤器
        connectivityReceiver = new NetworkConnectivityReceiver();
        IntentFilter netFilter = new IntentFilter();
        // 表示网络连接性发生了变化
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(connectivityReceiver, netFilter,
                Context.RECEIVER_EXPORTED);

        // 网络信号变化注册
        TelephonyManager manager;
        manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener(mContext);
        int subId = SysInfoUtil.getDefaultSubId();
        int slotId = SysInfoUtil.getSlotIdBySubId(subId);
        // An invalid slot is only logged. The listener is still given that subscription id and
        // registered.
        if (slotId == SubscriptionManager.INVALID_SIM_SLOT_INDEX) {
            SciLog.d(TAG, "invalid subId");
        }
        phoneStateListener.setSubId(subId);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        SciLog.d(TAG, "registerNetworkConnectReceiver OK.");

    }

    /**
     * Undoes the network receiver, the phone-state listener, the UDH SMS receiver and the
     * mobile-data observer registrations.
     */
    public static void closeApi() {
        unregisterNetworkConnectReceiver();
        ParseUdhSmsHandler.unregisterParseUdhSmsReceiver();
        unregisterMobileDataObserver();
    }

    /**
     * After native per-user files are cleared, the SIM's IMSI is marked as not logged in, so
     * isNeedGoToTips for that IMSI returns true again.
     */
    public static void clearUserCfg() {
        SciCfg.clearCfgFilesForUser();
        // reset ims userinfo state.
        setImsiStatus(getImsiFromSim(), false);

        SciLog.d(TAG, "clearUserCfg() end.");
    }

    /**
     * Acts only for auto-created accounts. It marks the IMSI as logged in and saves a config with
     * all three flags true.
     */
    public static void saveLoginSuccessInfo() {
        if (ClientApi.isAutoCreateAccount()) {
            setImsiStatus(getImsiFromSim(), true);
            LoginCfg cfg = new LoginCfg();
            cfg.isAutoLogin = true;
            cfg.isRememberPassword = true;
            cfg.isVerified = true;
            LoginApi.setCurrentUserLoginCfg(cfg);
            SciLog.d(TAG, "saveLoginSuccessInfo() end.");
        }
    }

    public static void setClientVersion(String version) {
        clientVersion = version;
    }

    private static void setImsiStatus(String imsi, boolean status) {
        if (mContext == null) {
            SciLog.d(TAG, "setImsiLoginStatus() faled, mContext = null");
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("setting_config",
                Context.MODE_PRIVATE);
        // commit writes synchronously, so a following hasLogined read sees the value.
        sp.edit().putBoolean(SciSys.encryptDataNative(imsi), status).commit();
    }

    private static UserInfo getImsiUserInfo(String countryCode, String imsi) {

        SciLog.d(TAG, "getImsiUserInfo() enter, countryCode = " + countryCode);

        UserInfo userInfo = new UserInfo();
        userInfo.countryCode = countryCode;
        userInfo.username = imsi;
        userInfo.password = getImsiPassword(imsi);
        return userInfo;
    }

    /**
     * Returns null for an empty IMSI or when the native lookup returns non-zero. Otherwise the
     * password comes back in the one-element out array.
     */
    private static String getImsiPassword(String imsi) {
        if (imsi == null || imsi.length() <= 0) {
            return null;
        }

        SciLog.d(TAG, "getImsiPassword() enter.");
        String[] pwd = new String[1];
        int ret = SciCfg.getPwdByImsiNative(imsi, pwd);
        if (ret != 0) {
            return null;
        }

        return pwd[0];
    }

    /**
     * Periodic re-registration. setReRegInterval must run first, because startReRegAlarm does
     * nothing while the interval is 0. Start registers a receiver and arms an alarm at now plus
     * the interval; the receiver pushes a refresh register. stopReRegAlarm cancels the alarm and
     * removes the receiver.
     */
    public static class RefreshRegAlarm {
        /**
         * Interval in milliseconds, derived from the server interval in setReRegInterval.
         */
        private static long mReRegInterval;

        private static PendingIntent pendingIntent;
        private static final String BROADCAST_REREG = ".REG_REFRESH";

        private static ReRegBroadcastReceiver mReRegBrdReceiver;

        /**
         * The PendingIntent is cached so that the one passed to cancel is the same one that was
         * set. Its action is the package name plus ".REG_REFRESH", with request code 0, and it is
         * immutable.
         */
        private static synchronized PendingIntent getPendingIntent(Context context) {
            if (pendingIntent == null) {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + BROADCAST_REREG);
                pendingIntent = PendingIntent
                        .getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            return pendingIntent;
        }

        private static void resetReRegAlarm(Context context) {
            AlarmManager alarmMgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            PendingIntent intent = getPendingIntent(context);
            alarmMgr.cancel(intent);
        }

        /**
         * A single, non-repeating alarm on the elapsed-realtime clock that wakes the device at
         * ddwInitTime plus ddwIntervalTime milliseconds. bCancelExist clears any pending one
         * first.
         */
        @TargetApi(19)
        private static void setReRegAlarm(Context context, long ddwInitTime,
                                          long ddwIntervalTime, boolean bCancelExist) {
            AlarmManager alarmMgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            PendingIntent intent = getPendingIntent(context);

            if (bCancelExist) {
                alarmMgr.cancel(intent);
            }

            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    ddwInitTime + ddwIntervalTime, intent);
        }

        /**
         * Non-positive input falls back to 86400. Intervals above 1200 lose 700, and shorter ones
         * are halved, before conversion to milliseconds. For example, 3600 gives 2900000 ms, 1000
         * gives 500000 ms, and 0 gives 85700000 ms.
         */
        public static void setReRegInterval(long ddwInterval) {
            if (ddwInterval <= 0) {
                LogApi.d("LoginApi", "setReRegInterval interval is invalid, use the default value");
                ddwInterval = 86400L;
            }

            ddwInterval = ddwInterval > 1200L ? ddwInterval - 700L : ddwInterval / 2L;

            mReRegInterval = ddwInterval * 1000L;
            LogApi.d("LoginApi", "setReRegInterval interval(ms):" + mReRegInterval);
        }

        public static synchronized void startReRegAlarm(Context ctx) {
            if (ctx == null) {
                LogApi.e("LoginApi", "startReRegAlarm: ctx is null.");
                return;
            }

            // Starts only once: nothing happens while a receiver is already registered or no
            // interval is set. Senders must hold the RCS broadcaster permission.
            if ((mReRegBrdReceiver == null) && (mReRegInterval > 0)) {
                LogApi.e("LoginApi", "startReRegAlarm.");
                mReRegBrdReceiver = new ReRegBroadcastReceiver();
                IntentFilter ifilter = new IntentFilter();
                ifilter.addAction(ctx.getPackageName() + BROADCAST_REREG);
                ctx.registerReceiver(mReRegBrdReceiver, ifilter,
                        "com.hihonor.rcs.RCS_BROADCASTER", null, Context.RECEIVER_EXPORTED);
                setReRegAlarm(ctx, SystemClock.elapsedRealtime(),
                        mReRegInterval, true);
            }
        }

        public static synchronized void stopReRegAlarm(Context ctx) {
            if (ctx == null) {
                LogApi.e("LoginApi", "stopReRegAlarm: ctx is null.");
                return;
            }

            // Nothing happens unless a receiver is registered, so repeated stops do not unregister
            // twice.
            if (mReRegBrdReceiver != null) {
                LogApi.d("LoginApi", "stopReRegAlarm");
                resetReRegAlarm(ctx);
                ctx.unregisterReceiver(mReRegBrdReceiver);
                mReRegBrdReceiver = null;
            }
        }

        /**
         * The constructor is private, so only RefreshRegAlarm creates receivers.
         */
        public static class ReRegBroadcastReceiver extends BroadcastReceiver {
            private ReRegBroadcastReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                LogApi.d("LoginApi", "ReRegBroadcastReceiver send re-reg.");
                SciLogin.pushRefreshRegister(false);
            }
        }
    }

    /**
     * Values to compare with getCapDiscoveryDefaultDisc. That getter returns 0, which matches
     * USE_OPTION_DISCVY, when the DM value is empty or unparseable.
     */
    public static class CapDiscvyDefaultDisc {
        public static final long USE_DISABLE_DISCVY = 2L;
        public static final long USE_OPTION_DISCVY = 0L;
        public static final long USE_PRESENCE_DISCVY = 1L;
    }

    private static int setDefaultSmsApp(int type, int StartFromUI) {
        SciLog.d(TAG, "setDefaultSmsApp type = " + type + ",StartFromUI:" + StartFromUI);
        return SciCfg.setDefaultSmsAppNative(type, StartFromUI);
    }

    /**
     * Returns HW_DEFAULT_SMS_NEVER_MODIFY when no default SMS package is reported, and 1
     * (HW_DEFAULT_SMS_APP) for any package at all.
     */
    private static int getDefaultSmsApp() {
        String defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(mContext);

        SciLog.d(TAG, "getDefaultSmsApp defaultSmsPkg = " + defaultSmsPkg);
        if (defaultSmsPkg == null) {
            SciLog.d(TAG, "reConfigureByDefaultSmsChange defaultSmsPkg is null,current " +
                    "sms default application can not be modified.");
            return _LoginApi.HW_DEFAULT_SMS_NEVER_MODIFY;
        }
        return 1;
    }

    /**
     * Types outside 0..2 return 1 without side effects. Otherwise the type is stored with
     * START_FROM_UI_YES, the backup number is taken from DM if unset, and the result of the native
     * DM query is returned.
     */
    public static int reConfigureByDefaultSmsChange(int type) {
        boolean isSupport = (HW_DEFAULT_SMS_NEVER_MODIFY == type) ||
                (HW_DEFAULT_SMS_APP == type) ||
                (HW_DEFAULT_SMS_APP_NOT == type);
        if (!isSupport) {
            SciLog.d(TAG, "reConfigureByDefaultSmsChange input type is not correct ," +
                    "please check it type:" + type);
            return 1;
        }
        setDefaultSmsApp(type, START_FROM_UI_YES);
        if (msisdn_bak == null) {
            SciLog.d(TAG, "reConfigureByDefaultSmsChange msisdn_bak is null,get it from getMsisdnFromDm.");
            msisdn_bak = LoginApi.getMsisdnFromDm();
        }
        SciLog.d(TAG, "reConfigureByDefaultSmsChange type = " + type + ",msisdn_bak:" + msisdn_bak);
        return SciCfg.DMqueryWithDefaultSmsChange();
    }

    public static int reConfigureByDefaultSmsChange(int type, String msisdn) {
        boolean isSupport = (HW_DEFAULT_SMS_NEVER_MODIFY == type) ||
                (HW_DEFAULT_SMS_APP == type) ||
                (HW_DEFAULT_SMS_APP_NOT == type);
        if (!isSupport) {
            SciLog.d(TAG, "reConfigureByDefaultSmsChange input type is not correct ," +
                    "please check it type:" + type + ",msisdn:" + msisdn);
            return 1;
        }
        setDefaultSmsApp(type, START_FROM_UI_YES);
        // Unlike the one-argument overload, this always overwrites the backup number. Only a null
        // argument falls back to the DM value.
        msisdn_bak = msisdn;
        if (msisdn_bak == null) {
            SciLog.d(TAG, "reConfigureByDefaultSmsChange msisdn_bak is null,get it from getMsisdnFromDm.");
            msisdn_bak = LoginApi.getMsisdnFromDm();
        }
        SciLog.d(TAG, "reConfigureByDefaultSmsChange 2 type = " + type + ",msisdn_bak:" + msisdn_bak);
        return SciCfg.DMqueryWithDefaultSmsChange();
    }

    /**
     * Login with explicit credentials. The DM mode defaults to OMA when the config is empty; a
     * non-numeric config, null input, a username that is null or over 128 characters, or a
     * password over 128 characters all return silently. HTTP mode adds the validity reset, the
     * MSISDN and the device info before the native login.
     */
    public static void login(UserInfo userInfo, LoginCfg loginCfg) {
        SciLog.d(TAG, "user login");
        long dmMode = EN_DMA_DM_MODE_OMA_AGENT;
        String config = LoginApi.getConfig(0, Integer.MAX_VALUE);
        if (!TextUtils.isEmpty(config)) {
            try {
                dmMode = Long.parseLong(config);
            } catch (NumberFormatException e) {
                SciLog.e(TAG, "login failed dmMode is invalid, error message:  " + e.getMessage());
                return;
            }
        }

        if (userInfo == null || loginCfg == null) {
            SciLog.e(TAG, "login failed userInfo or loginCfg is null");
            return;
        }

        if (userInfo.username == null || userInfo.username.length() > MAX_LOGIN_PARAM_LEN) {
            SciLog.e(TAG, "login failed userInfo username is incorrect");
            return;
        }

        if (userInfo.password != null && userInfo.password.length() > MAX_LOGIN_PARAM_LEN) {
            SciLog.e(TAG, "login failed userInfo pwd is incorrect");
            return;
        }

        if (dmMode == EN_DMA_DM_MODE_HTTP) {
            String versVersion = SciCfg.getDmParamNative(DM_VERS_VERSION);
            if (!versVersion.equals(DM_VERS_DISABLE) && !versVersion.equals(DM_VERS_ACTION_NEEDED)
                    && !versVersion.equals(DM_VERS_DORMANT) && (isRestartConfigValidity() == false)) {
                SciCfg.setDmParamNative(DM_VERS_VALIDITY, "0");
            }
            // A username that already starts with the country code is used as the MSISDN
            // unchanged. Otherwise the code is prefixed: country code "1" and username "5550100"
            // give "15550100".
            if (userInfo.username.startsWith(userInfo.countryCode)) {
                SciLog.d(TAG, "login msisdn = " + userInfo.username);
                SciCfg.setMsisdnNative(userInfo.username);
            } else {
                String msisdn = userInfo.countryCode + userInfo.username;
                SciLog.d(TAG, "login msisdn = " + msisdn);
                SciCfg.setMsisdnNative(msisdn);
            }
            setDeviceInfo(mContext);
        }

        // The backup number is always the country code plus the username, without the prefix check
        // above. Username "15550100" with code "1" is stored as "115550100".
        msisdn_bak = userInfo.countryCode + userInfo.username;
        SciLog.d(TAG, "login in storage msisdn_bak value ,is used for default_sms_app changed msisdn_bak:"
                + msisdn_bak);

        SciLoginUserInfo loginUserInfo = new SciLoginUserInfo();
        SciCfgLogin cfgLogin = new SciCfgLogin();
        loginUserInfo.countryCode = userInfo.countryCode;
        loginUserInfo.areaCode = userInfo.areaCode;
        loginUserInfo.passWord = userInfo.password;
        loginUserInfo.userName = userInfo.username;
        loginUserInfo.authName = userInfo.authname;

        // Booleans become native 1 or 0 flags. Unlike the IMSI path, all three flags come from the
        // caller.
        cfgLogin.remPass = loginCfg.isRememberPassword ? 1L : 0L;
        cfgLogin.autoLogin = loginCfg.isAutoLogin ? 1L : 0L;
        cfgLogin.verified = loginCfg.isVerified ? 1L : 0L;

        // The status reset and the network-connect signal come before the native login, in the
        // same order as the IMSI path.
        SciLogin.setLoginSatusNative(0);
        SysApi.NetUtils.notifyNetConnect(mContext, true, false, -1);
        SciLogin.loginNative(loginUserInfo, cfgLogin);
    }

    /**
     * Read by both login paths to decide whether to keep the current DM validity.
     */
    public static void setRestartConfigValidity(boolean restart) {
        restartConfigValidity = restart;
    }

    public static boolean isRestartConfigValidity() {
        return restartConfigValidity;
    }

    public static void setmsisdnbak(String msisdn) {
        SciLog.d(TAG, "setmsisdnbak() enter msisdn_bak:" + msisdn);
        msisdn_bak = msisdn;
    }

    /**
     * A server login status of 1 counts as connected. The status is queried twice, once for the
     * log and once for the result.
     */
    public static boolean isImsConnected() {
        SciLog.d(TAG, "server login status: " + SciSys.getServerLoginStatus());
        return 1 == SciSys.getServerLoginStatus();
    }

    /**
     * An empty DM value gives 60. Any other value is parsed and clamped to 1..10000, so "5000"
     * gives 5000 and "0" gives 1.
     */
    public static long getAvailabilityCacheExpire() {
        long availabilityCacheExpiration = AVAILABILITY_CACHE_EXPIRATION_DEF;
        String value = SciCfg.getDmParamNative(DM_AVAILABILITYCACHEEXPIRATION);
        if (TextUtils.isEmpty(value)) {
            return availabilityCacheExpiration;
        }
        availabilityCacheExpiration = Long.parseLong(value);
        if (availabilityCacheExpiration < AVAILABILITY_CACHE_EXPIRATION_MIN) {
            availabilityCacheExpiration = AVAILABILITY_CACHE_EXPIRATION_MIN;
        } else if (availabilityCacheExpiration > AVAILABILITY_CACHE_EXPIRATION_MAX) {
            availabilityCacheExpiration = AVAILABILITY_CACHE_EXPIRATION_MAX;
        }
        return availabilityCacheExpiration;
    }

    /**
     * An empty value counts as enabled. Only a value parsing to 0 disables, so "2" still gives
     * true.
     */
    public static boolean getEabEnabled() {
        String eabEnabled = SciCfg.getDmParamNative(DM_CAPDISCOVERY_EAB_ENABLED);
        if (TextUtils.isEmpty(eabEnabled)) {
            return true;
        }
        int eabEnabledInt = Integer.parseInt(eabEnabled);
        if (eabEnabledInt == 0) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as getEabEnabled: an empty value or any non-zero number enables discovery, and
     * only 0 disables it.
     */
    public static boolean getCapabilityDiscoverSwitch() {
        String capabilityDiscoverEnable = SciCfg.getDmParamNative(DM_CAPABILITY_DISCOVERY);
        boolean bCapabilityDiscoverEnable = true;
        if (TextUtils.isEmpty(capabilityDiscoverEnable)) {
            return bCapabilityDiscoverEnable;
        }
        int capabilityDiscoverEnableInt = Integer.parseInt(capabilityDiscoverEnable);
        if (capabilityDiscoverEnableInt == 0) {
            bCapabilityDiscoverEnable = false;
        }
        return bCapabilityDiscoverEnable;
    }

    /**
     * An empty DM value gives 7776000. Any other value is clamped to 86400..86400000.
     */
    public static long getCapabilityCacheExpire() {
        long capabilityCacheExpire = CAPABILITY_CACHE_EXPIRATION_DEF;
        String value = SciCfg.getDmParamNative(DM_CAPABILITIES_CACHE_EXPIRATION);
        if (TextUtils.isEmpty(value)) {
            return capabilityCacheExpire;
        }
        capabilityCacheExpire = Long.parseLong(value);
        if (capabilityCacheExpire < CAPABILITY_CACHE_EXPIRATION_MIN) {
            capabilityCacheExpire = CAPABILITY_CACHE_EXPIRATION_MIN;
        } else if (capabilityCacheExpire > CAPABILITY_CACHE_EXPIRATION_MAX) {
            capabilityCacheExpire = CAPABILITY_CACHE_EXPIRATION_MAX;
        }
        return capabilityCacheExpire;
    }

    /**
     * Returns 0 for an empty value. On a parse failure the 0 set before the try is kept.
     */
    public static long getCapDiscoveryDefaultDisc() {
        long defaultDisc = 0;
        String value = SciCfg.getDmParamNative(DM_CAPABILITY_DISCOVERY_DEFAULTDISC);
        SciLog.d(TAG, "getCapDiscoveryDefaultDisc: " + value);
        if (TextUtils.isEmpty(value)) {
            return defaultDisc;
        }
        try {
            defaultDisc = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            SciLog.d(TAG, "getCapDiscoveryDefaultDisc catch NumberFormatException");
        }
        return defaultDisc;
    }

    /**
     * A parse failure leaves retryTimer at 21600, because the assignment never happens. Parsed
     * values are clamped to 600..3600000.
     */
    public static long getPublishErrorRetryTimer() {
        long retryTimer = PUBLISH_ERROR_RETRY_TIMER_DEFAULT;
        String strPublishErrorRetryTimer = SciCfg.getDmParamNative(DM_PUBLISH_ERROR_RETRY_TIMER);
        LogApi.d(TAG, "getPublishErrorRetryTimer strPublishErrorRetryTimer=" + strPublishErrorRetryTimer);
        if (TextUtils.isEmpty(strPublishErrorRetryTimer)) {
            return retryTimer;
        }
        try {
            retryTimer = Long.parseLong(strPublishErrorRetryTimer);
            if (retryTimer < PUBLISH_ERROR_RETRY_TIMER_MIN) {
                retryTimer = PUBLISH_ERROR_RETRY_TIMER_MIN;
            } else if (retryTimer > PUBLISH_ERROR_RETRY_TIMER_MAX) {
                retryTimer = PUBLISH_ERROR_RETRY_TIMER_MAX;
            }
        } catch (NumberFormatException e) {
            LogApi.e(TAG, "parse Publish-Error-Retry-Timer throws NumberFormatException");
        }
        LogApi.d(TAG, "getPublishErrorRetryTimer return value=" + retryTimer);
        return retryTimer;
    }

    /**
     * Stops at the first failing native call, so the access token is not set when the app key
     * fails. Returns 0 only if both calls succeed.
     */
    public static int setOauthInfo(String appKey, String accessToken) {
        int errorCode = SciCfg.setAppKeyNative(appKey);
        if (0 != errorCode) {
            SciLog.e("SA", "setOauthInfo: set application key failed");
            return 1;
        }
        errorCode = SciCfg.setAccessTokenNative(accessToken);
        if (0 != errorCode) {
            SciLog.e("SA", "setOauthInfo: set application access token failed");
            return 1;
        }
        return 0;
    }

    public static void setImsRequestDM() {
        mImsRequestDM = true;
    }

    /**
     * Runs any pending IMS DM push, then reads an optional test override for the non-RCS expiry.
     * It copies values from the latest DM table entry, or writes defaults when there is none, in
     * one of two sets chosen by the UCE switch. It then applies fixed transport values, stores the
     * publish throttle in secure settings, and finally tells native that the external DM request
     * finished.
     */
    private static void updateDMFromExternal() {
        // The flag is cleared after use, so each setImsRequestDM call causes at most one push.
        if (mImsRequestDM) {
            SciLog.d(TAG, "updateDMFromExternal, setDMConfigToIms");
            setDMConfigToIms();
            mImsRequestDM = false;
        }

        // A positive test setting replaces the non-RCS capability expiry. Zero, or no context,
        // keeps the DM or default value.
        int nonRcsInfoExpiration = 0;
        if (mContext != null) {
            nonRcsInfoExpiration = Settings.System.getInt(
                    mContext.getContentResolver(),
                    SETTINGS_TEST_HONOR_RCS_NONRCSCAPINFOEXPIRY, 0);
        }

        // Only the UCE branch with a table entry assigns this. Every other path reaches the
        // fallback below with 0.
        int sourceThrottlePublish = 0;

        // Uses the latest row only. Its string values are passed to native as they are, including
        // any null a getter returns.
        DeviceManagementEntry entry =
                DeviceManagementTable.getInstance().queryLatestEntry(mContext);
        if (entry != null) {
            SciLog.d(TAG, "updateDMFromExternal, latest record is updated on: "
                    + entry.getUpdateTime());

            // With UCE on, polling, throttle, subscription and expiry values are written. With UCE
            // off, the EAB set is written, and only when EAB is supported.
            if (!LoginApi.getIsUceSwitchOff()) {
                String pollingRate = entry.getPollingRate();
                SciLog.d(TAG, "updateDMFromExternal, " +
                        "DM_CAPDISCOVERY_POLLINGRATE: " + pollingRate);
                SciCfg.setDmParamNative(DM_CAPDISCOVERY_POLLINGRATE, pollingRate);
                String pollingRatePeriod = entry.getPollingRatePeriod();
                SciLog.d(TAG, "updateDMFromExternal, " +
                        "DM_CAPDISCOVERY_POLLINGRATEPERIOD: " + pollingRatePeriod);
                SciCfg.setDmParamNative(DM_CAPDISCOVERY_POLLINGRATEPERIOD, pollingRatePeriod);
                String throttlePublish = entry.getSourceThrottlePublishString();
                SciLog.d(TAG, "updateDMFromExternal, " +
                        "DM_PRESENCE_SOURCETHROTTLEPUBLISH: " + throttlePublish);
                SciCfg.setDmParamNative(DM_PRESENCE_SOURCETHROTTLEPUBLISH, throttlePublish);
                sourceThrottlePublish = entry.getSourceThrottlePublish();

                String maxNumOfSubcription = entry.getMaxNumberOfSubscriptions();
                SciLog.d(TAG, "updateDMFromExternal, " +
                        "DM_PRESENCE_MAXSUBSCRIPTIONSINPRESENCELIST: " + maxNumOfSubcription);
                SciCfg.setDmParamNative(DM_PRESENCE_MAXSUBSCRIPTIONSINPRESENCELIST, maxNumOfSubcription);
                String capInfoExpiry = entry.getCapabilityInfoExpiry();
                SciLog.d(TAG, "updateDMFromExternal, " +
                        "DM_CAPDISCOVERY_CAPINFOEXPIRY: " + capInfoExpiry);
                SciCfg.setDmParamNative(DM_CAPDISCOVERY_CAPINFOEXPIRY, capInfoExpiry);
                // Example: a test setting of 600 writes "600" in place of the entry's value.
                if (nonRcsInfoExpiration <= 0) {
                    String nonRCScapInfoExpiry = entry.getNonRcsCapabilityInfoExpiry();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY: " + nonRCScapInfoExpiry);
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY, nonRCScapInfoExpiry);
                } else {
                    String nonRCScapInfoExpiry = String.valueOf(nonRcsInfoExpiration);
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY (test): " + nonRCScapInfoExpiry);
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY, nonRCScapInfoExpiry);
                }
            } else {
                // With UCE off and no EAB support, no DM values are copied from the entry.
                if (LoginApi.getIsSupEab()) {
                    String throttlePublish = entry.getSourceThrottlePublishString();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_PRESENCE_SOURCETHROTTLEPUBLISH: " + throttlePublish);
                    SciCfg.setDmParamNative(DM_PRESENCE_SOURCETHROTTLEPUBLISH, throttlePublish);
                    String eabEnabled = entry.getEabEnabled();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPDISCOVERY_EAB_ENABLED: " + eabEnabled);
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_EAB_ENABLED, eabEnabled);
                    String gzipEnabled = entry.getGzipEnabled();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPDISCOVERY_GZIP_ENABLED: " + gzipEnabled);
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_GZIP_ENABLED, gzipEnabled);
                    String publishTimer = entry.getPublishTimer();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_PUBLISHTIMER: " + publishTimer);
                    SciCfg.setDmParamNative(DM_PUBLISHTIMER, publishTimer);
                    String publishTimerExtended = entry.getPublishTimerExtended();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_PUBLISHTIMEREXTENDED: " + publishTimerExtended);
                    SciCfg.setDmParamNative(DM_PUBLISHTIMEREXTENDED, publishTimerExtended);
                    String availabilityCacheExpiration = entry.getAvailabilityCacheExpiration();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_AVAILABILITYCACHEEXPIRATION: " + availabilityCacheExpiration);
                    SciCfg.setDmParamNative(DM_AVAILABILITYCACHEEXPIRATION, availabilityCacheExpiration);
                    String capabilityPollInterval = entry.getCapabilityPollInterval();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPABILITYPOLLINTERVAL: " + capabilityPollInterval);
                    SciCfg.setDmParamNative(DM_CAPABILITYPOLLINTERVAL, capabilityPollInterval);
                    String MaxNumberOfEntriesInRequestContainedList = entry.getMaxNumberOfEntriesInRequestContainedList();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_MAXNUMBEROFENTRIESINREQUESTCONTAINEDLIST: " + MaxNumberOfEntriesInRequestContainedList);
                    SciCfg.setDmParamNative(DM_MAXNUMBEROFENTRIESINREQUESTCONTAINEDLIST, MaxNumberOfEntriesInRequestContainedList);
                    String capabilityDiscovery = entry.getCapabilityDiscovery();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPABILITY_DISCOVERY: " + capabilityDiscovery);
                    SciCfg.setDmParamNative(DM_CAPABILITY_DISCOVERY, capabilityDiscovery);
                    String publishErrorRetryTimer = entry.getPublishErrorRetryTimer();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_PUBLISH_ERROR_RETRY_TIMER: " + publishErrorRetryTimer);
                    SciCfg.setDmParamNative(DM_PUBLISH_ERROR_RETRY_TIMER, publishErrorRetryTimer);
                    String capabilityPollListExpiration = entry.getCapabilityPollListSubscriptionExpiration();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPABILITYPOLLLISTSUBSCRIPTIONEXPIRATION: " + capabilityPollListExpiration);
                    SciCfg.setDmParamNative(DM_CAPABILITYPOLLLISTSUBSCRIPTIONEXPIRATION, capabilityPollListExpiration);
                    String capabilitiesCacheExpiration = entry.getCapabilitiesCacheExpiration();
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPABILITIES_CACHE_EXPIRATION: " + capabilitiesCacheExpiration);
                    SciCfg.setDmParamNative(DM_CAPABILITIES_CACHE_EXPIRATION, capabilitiesCacheExpiration);
                }
            }
        } else {
            // No entry: defaults matching the private constants are written, such as "21600" for
            // the publish error retry timer and "7776000" for the capability cache.
            SciLog.d(TAG, "updateDMFromExternal, no dm record found, set default values.");
            if (!LoginApi.getIsUceSwitchOff()) {
                SciCfg.setDmParamNative(DM_CAPDISCOVERY_POLLINGRATE, "10");
                SciCfg.setDmParamNative(DM_CAPDISCOVERY_POLLINGRATEPERIOD, "1");
                SciCfg.setDmParamNative(DM_PRESENCE_SOURCETHROTTLEPUBLISH, "30");
                SciCfg.setDmParamNative(DM_PRESENCE_MAXSUBSCRIPTIONSINPRESENCELIST, "100");
                SciCfg.setDmParamNative(DM_CAPDISCOVERY_CAPINFOEXPIRY, "21600");
                if (nonRcsInfoExpiration <= 0) {
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY, "259200");
                } else {
                    String nonRCScapInfoExpiry = String.valueOf(nonRcsInfoExpiration);
                    SciLog.d(TAG, "updateDMFromExternal, " +
                            "DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY (test): " + nonRCScapInfoExpiry);
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_NONRCSCAPINFOEXPIRY, nonRCScapInfoExpiry);
                }
            } else {
                // Without EAB support and with UCE off, no defaults are written here. Only the
                // fixed transport values below apply.
                if (LoginApi.getIsSupEab()) {
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_EAB_ENABLED, "1");
                    SciCfg.setDmParamNative(DM_CAPDISCOVERY_GZIP_ENABLED, "1");
                    SciCfg.setDmParamNative(DM_PRESENCE_SOURCETHROTTLEPUBLISH, "60");
                    SciCfg.setDmParamNative(DM_PUBLISHTIMER, "1200");
                    SciCfg.setDmParamNative(DM_PUBLISHTIMEREXTENDED, "86400");
                    SciCfg.setDmParamNative(DM_AVAILABILITYCACHEEXPIRATION, "60");
                    SciCfg.setDmParamNative(DM_CAPABILITYPOLLINTERVAL, "625000");
                    SciCfg.setDmParamNative(DM_MAXNUMBEROFENTRIESINREQUESTCONTAINEDLIST, "100");
                    SciCfg.setDmParamNative(DM_CAPABILITY_DISCOVERY, "1");
                    SciCfg.setDmParamNative(DM_PUBLISH_ERROR_RETRY_TIMER, "21600");
                    SciCfg.setDmParamNative(DM_CAPABILITYPOLLLISTSUBSCRIPTIONEXPIRATION, "30");
                    SciCfg.setDmParamNative(DM_CAPABILITIES_CACHE_EXPIRATION, "7776000");
                }
            }
        }

        // PS传输策略
        SciCfg.setDmParamNative(DM_OTHER_TRANSTYPEFORPS, DM_VALUE_SIPOTCP);
        // These fixed values are written after the entry or default values, on every refresh.
        SciCfg.setDmParamNative(DM_IM_PS_MEDIA, DM_VALUE_MSRP);
        // 音频加密设置
        SciCfg.setDmParamNative(DM_AUDIOCALL_SUPTSRTP, DM_VALUE_RTP);

        // WIFI传输策略
        SciCfg.setDmParamNative(DM_OTHER_TRANSTYPEFORWIFI, DM_VALUE_SIPOTCP);
        SciCfg.setDmParamNative(DM_IM_WIFI_MEDIA, DM_VALUE_MSRP);

        // 音频加密设置
        SciCfg.setDmParamNative(DM_AUDIOCALL_SUPTSRTP, DM_VALUE_RTP);

        // 未获取到有效发布节流值时使用默认值，并写入系统设置
        if (sourceThrottlePublish <= 0) {
            // A missing or non-positive throttle becomes 30. For example, an entry value of 0, or
            // no entry, gives 30, while 45 stays 45.
            sourceThrottlePublish = 0;
            try {
                sourceThrottlePublish = Integer.parseInt("30");
            } catch (NumberFormatException e) {

            }
        }
        // Any exception from the secure-settings write is only logged, so the native finished
        // notification below still runs.
        if (mContext != null) {
            try {
                SciLog.d(TAG, "updateDMFromExternal, "
                        + "set settings SOURCETHROTTLEPUBLISH: " + sourceThrottlePublish);
                Settings.Secure.putInt(mContext.getContentResolver(),
                        SETTINGS_HONOR_RCS_SOURCETHROTTLEPUBLISH, sourceThrottlePublish);
            } catch (Exception e) {
                SciLog.e(TAG, "updateDMFromExternal, "
                        + "failed to set settings SOURCETHROTTLEPUBLISH, " + e.getMessage());
            }
        }

        //notify external DM request finished
        SciCfg.setDmRequestExternalFinishedNative(0);
    }
}
