/*
 * Gathers the static helpers that sit between the app and the native SciCfg and SciSys layer:
 * top-level methods check or reformat a value and hand it to a native setter, mostly returning
 * that setter's int code, while local checks return 1 like ZFAILED. BitmapUtils shrinks images so
 * the longer side fits 210 pixels and writes JPEG copies under FileUtils.getSaveFilePath() plus
 * "/Compressed", naming them through FileUtils.existThenRenameFile. KeepAlive re-arms a one-shot
 * alarm whose broadcast calls SciSys.keepAlive, and MobileDataObserver turns changes of the
 * mobile_data setting into setMobileDataEnabled calls. NetUtils works out a network type code and
 * local address and passes them to SciSys.notifyNetConnectNative, skipping repeats through the
 * shared lastPhoneDataConnectInfo that notifyNetDisconnect clears. PhoneUtils normalizes phone
 * numbers and URIs, and TimeUtils formats times for display.
 */
package com.hihonor.rcs.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciSys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every top-level method is static and the class keeps no instance state, so all state lives in
 * the static fields of the nested classes and is shared by every caller in the process.
 */
public class SysApi {
    public static final String AUTO_STARTED = "key_auto_started";
    public static final String CRASH_TAG = "crash_tag";
    /**
     * Path-style keys, each starting with "./", for the configuration tree that getDMConfig reads;
     * inside this class only SHOW_MESSAGE_VALUE changes how a read is routed.
     */
    public static final String DM_CAPDISCOVERY_ALLOW_PREFIX =
            "./APPLICATION/CAPDISCOVERY/CapDiscoveryWhitelist/CapDiscoveryAllowedPrefixes/Prefix";
    public static final String DM_COMMON_RCSMODULES = "./HonorExt/Common/RCSModules";
    public static final String DM_IM_FTMAX1TOMANYRECIPIENTS =
            "./IM/RCS/FT-MAX-1-TO-MANY-RECIPIENTS";
    public static final String DM_IM_MAX1TOMANYRECIPIENTS = "./IM/RCS/MAX-1-TO-MANY-RECIPIENTS";
    public static final String DM_IM_SUPPORT_MASSMESSAGE = "./HonorExt/IM/Supportmass";
    public static final String DM_MASSMSG_MEMBER_MAXSIZE =
            "./IM/RCS/Ext/RCS/MassMsgMemberMaxSize";
    public static final String DM_MASS_FILE_MAXSIZE = "./HonorExt/IM/MassFileMaxSize";
    public static final String DM_OPENAPI_AUTACCEPT = "./IM/RCS/Ext/RCS-e/AutAccept";
    public static final String DM_OPENAPI_BOTINFO_FQDN_ROOT =
            "./APPLICATION/MESSAGING/Chatbot/BotinfoFQDNRoot";
    public static final String DM_OPENAPI_CHATBOT_DIRECTORY =
            "./APPLICATION/MESSAGING/Chatbot/ChatbotDirectory";
    public static final String DM_OPENAPI_CHATBOT_MSGTECH =
            "./APPLICATION/MESSAGING/Chatbot/ChatbotMsgTech";
    public static final String DM_OPENAPI_CHATBOT_PRIVACY_DISABLE =
            "./APPLICATION/MESSAGING/Chatbot/PrivacyDisable";
    public static final String DM_OPENAPI_CHAT_MAXSIZE = "./APPLICATION/MESSAGING/Chat/MaxSize";
    public static final String DM_OPENAPI_CHAT_REVOKE_TIMER =
            "./APPLICATION/MESSAGING/Chat/ChatRevokeTimer";
    public static final String DM_OPENAPI_DELIVERY_TIMEOUT =
            "./APPLICATION/joyn/deliveryTimeout";
    public static final String DM_OPENAPI_DEVCFG = "./HonorExt/OpenApi/DevCfgParam";
    public static final String DM_OPENAPI_FTAUTACCEPT = "./IM/RCS/Ext/RCS-e/ftAutAccept";
    public static final String DM_OPENAPI_FTCAPALWAYSON = "./IM/RCS/Ext/RCS-e/fileCapAlwaysON";
    public static final String DM_OPENAPI_FTDEFAULTMECH = "./APPLICATION/IM/ftDefaultMech";
    public static final String DM_OPENAPI_FTHTTPCAPALWAYSON = "./APPLICATION/joyn/ftHTTPCapAlwaysOn";
    public static final String DM_OPENAPI_FTHTTP_FALLBACK =
            "./APPLICATION/MESSAGING/FileTransfer/ftHTTPFallback";
    public static final String DM_OPENAPI_FTWARNSIZE = "./IM/RCS/Ext/RCS-e/ftWarnSize";
    public static final String DM_OPENAPI_FT_STANDFW_ENABLED =
            "./APPLICATION/IM/ftStAndFwEnabled";
    public static final String DMA_OPENAPI_GROUPCHAT_AUTH =
            "./APPLICATION/SERVICES/GroupChatAuth";
    public static final String DM_OPENAPI_GROUP_AUTACCEPT =
            "./IM/RCS/Ext/RCS-e/AutAcceptGroupChat";
    public static final String DM_OPENAPI_ID_IN_SEARCH =
            "./APPLICATION/MESSAGING/Chatbot/IdentityInEnrichedSearch";
    public static final String DM_OPENAPI_IMCAPALWAYSON = "./IM/RCS/Ext/RCS-e/imCapAlwaysON";
    public static final String DM_OPENAPI_IMPI = "./3GPP_IMS/RCS/Private_user_identity";
    public static final String DM_OPENAPI_IMSESSIONSTART = "./IM/RCS/Ext/RCS-e/imSessionStart";
    public static final String DM_OPENAPI_IMWARNSF = "./IM/RCS/Ext/RCS-e/imWarnSF";
    public static final String DM_OPENAPI_MAXSIZE1TO1IM = "./IM/RCS/Ext/RCS-e/maxSize1to1Im";
    public static final String DM_OPENAPI_MAXSIZEFILETR = "./IM/RCS/Ext/RCS/MaxSizeFileTr";
    public static final String DM_OPENAPI_MAXSIZEGROUPIM = "./IM/RCS/Ext/RCS-e/maxSizeGroupIm";
    public static final String DM_OPENAPI_MAXSIZEIMAGESHARE = "./3GPP_IMS/RCS/MaxSizeImageShare";
    public static final String DM_OPENAPI_MAXTIMEVIDEOSHARE = "./3GPP_IMS/RCS/MaxTimeVideoShare";
    public static final String DM_OPENAPI_MAX_ADHOC_GROUP_SIZE =
            "./IM/RCS/Ext/RCS-e/max_adhoc_group_size";
    public static final String DM_OPENAPI_MESSAGING_UX = "./APPLICATION/joyn/messagingUX";
    public static final String DM_OPENAPI_MSGTDSWITCH = "./APPLICATION/UP/UX/msgTDSwitch";
    public static final String DM_OPENAPI_MSG_CAP_VALIDITY = "./CapDiscovery/Ext/RCS-e/msgCapValidity";
    public static final String DM_OPENAPI_MSG_CFS_TRIGGER =
            "./APPLICATION/MESSAGING/Chat/cfsTrigger";
    public static final String DM_OPENAPI_MSG_FBDEFAULT = "./APPLICATION/UP/UX/msgFBDefault";
    public static final String DM_OPENAPI_NABSERVERADDR = "./HonorExt/OpenApi/NABServerAddr";
    public static final String DM_OPENAPI_NABSERVERADDRTYPE =
            "./HonorExt/OpenApi/NABServerAddrType";
    public static final String DM_OPENAPI_NTPSERVER = "./HonorExt/OpenApi/NTPServerParam";
    public static final String DM_OPENAPI_PROFILEASADDR = "./HonorExt/OpenApi/ProfileASAddr";
    public static final String DM_OPENAPI_PROFILEASADDRTYPE =
            "./HonorExt/OpenApi/ProfileASAddrType";
    public static final String DM_OPENAPI_PUBLICACCOUNTASADDR =
            "./HonorExt/OpenApi/PublicAccountASAddr";
    public static final String DM_OPENAPI_PUBLICACCOUNTASADDRTYPE =
            "./HonorExt/OpenApi/PublicAccountASAddrType";
    public static final String DM_OPENAPI_RCS_DISABLED_STATE =
            "./APPLICATION/Service/rcsDisabledState";
    public static final String DM_OPENAPI_RECONNECT_GUARD_TIMER =
            "./APPLICATION/MESSAGING/Chat/reconnectGuardTimer";
    public static final String DM_OPENAPI_SPECIFIC_CHATBOTS =
            "./APPLICATION/MESSAGING/Chatbot/SpecificChatbotsList";
    public static final String DM_OPENAPI_SSOSERVERADDR = "./HonorExt/OpenApi/SSOServerAddr";
    public static final String DM_OPENAPI_SSOSERVERADDRTYPE =
            "./HonorExt/OpenApi/SSOServerAddrType";
    public static final String DM_OPENAPI_STOREACCESS = "./HonorExt/OpenApi/StoreAccessParam";
    public static final String DM_OPENAPI_STOREADDRESS = "./HonorExt/OpenApi/StoreAddressParam";
    public static final String DM_OPENAPI_UP_MESSAGING_UX = "./APPLICATION/UP/UX/messagingUX";
    public static final String DM_VERS_VERSION = "./HonorExt/VERS/version";

    /**
     * Key strings for events, parameters and SharedPreferences entries; KET_CREATE_SHORT_CUT is
     * the boolean flag under SETTING_CONFIG that createShortCut checks and setShortCutFlag writes.
     */
    public static final String EVENT_SYS_RECV_NOTIFY_MSG = "event_sys_recv_notify_msg";
    public static final String KET_CREATE_SHORT_CUT = "key_create_short_cut";

    /**
     * Values meant for the first argument of setNotifyFilter, which passes them on without
     * checking; the userAgentProductName argument travels with every mode.
     */
    public static final int NOTIFY_FILTER_ALL = 1;
    public static final int NOTIFY_FILTER_NONE = 3;
    public static final int NOTIFY_FILTER_USER_AGENT_PRODUCT_NAME = 2;
    public static final String PARAM_SYS_NOTIFY_EVENT = "param_sys_notify_event";
    public static final String RCS_LOGIN = "key_rcs_login";
    public static final String SETTING_CONFIG = "setting_config";
    /**
     * Keys of the message shown to the user; getDMConfig reads SHOW_MESSAGE_VALUE through the
     * large-parameter getter and the other three through the normal DM getter.
     */
    public static final String SHOW_MESSAGE_ACCEPT_BTN = "./HonorExt/MSG/Accept_btn";
    public static final String SHOW_MESSAGE_REJECT_BTN = "./HonorExt/MSG/Reject_btn";
    public static final String SHOW_MESSAGE_TITLE = "./HonorExt/MSG/title";
    public static final String SHOW_MESSAGE_VALUE = "./HonorExt/MSG/message";
    private static final String TAG = SysApi.class.getSimpleName();
    /**
     * The text after the first dash is the same as VERSION_SUFFIX, which setDMVersion(String)
     * appends.
     */
    public static final String TIPS_VERSION = "1.2.88.12-02230000";
    public static final String TIPS_VERSION_KEY = "tips_version_key";

    /**
     * The only values setSSLVer accepts; 0 to 3 are the TLS 1.0 to 1.3 codes and 100 is the named
     * maximum, and any other int is refused with 1 before native code sees it.
     */
    public static final int TLS_MAX_VER = 100;
    public static final int TLSv1_0_VER = 0;
    public static final int TLSv1_1_VER = 1;
    public static final int TLSv1_2_VER = 2;
    public static final int TLSv1_3_VER = 3;

    /**
     * Two-digit type codes grouped by application, operating system and platform; the RCS and
     * RESERVE application codes are the same "00", so a received "00" alone does not say which was
     * meant.
     */
    public static final String VALUE_MAJOR_TYPE_APP_IPC = "03";


    public static final String VALUE_MAJOR_TYPE_APP_RCS = "00";

    public static final String VALUE_MAJOR_TYPE_APP_RESERVE = "00";
    public static final String VALUE_MAJOR_TYPE_APP_UC = "01";
    public static final String VALUE_MAJOR_TYPE_OS_ANDROID = "23";
    public static final String VALUE_MAJOR_TYPE_OS_IOS = "10";
    public static final String VALUE_MAJOR_TYPE_OS_LINUX = "02";
    public static final String VALUE_MAJOR_TYPE_OS_WINDOWS = "01";
    public static final String VALUE_MAJOR_TYPE_PLATFORM_CAMERA = "05";
    public static final String VALUE_MAJOR_TYPE_PLATFORM_MOBILE = "02";
    public static final String VALUE_MAJOR_TYPE_PLATFORM_PAD = "03";
    public static final String VALUE_MAJOR_TYPE_PLATFORM_PC = "01";
    public static final String VALUE_MAJOR_TYPE_PLATFORM_STB = "04";
    /**
     * Result codes; methods in this class that reject input locally return the literal 1, the same
     * value as ZFAILED.
     */
    public static final int ZFAILED = 1;
    public static final int ZOK = 0;
    /**
     * Appended to the caller's string by setDMVersion(String) before it reaches native code.
     */
    private static final String VERSION_SUFFIX = "-02230000";

    private static final String loopbackIp = "lo";

    private static final String usbNetWork = "usb";

    /**
     * Joined straight onto the SD-card root by FileUtils.getSaveFilePath with no separator added
     * here, so that root string must already end in a separator to give a subfolder.
     */
    private static final String DEFAULT_STORE_PATH = "RCS";

    private static final String[] NAMES_3G_AND_2G =
            {"ccmni", "cc2mni", "eth", "ppp", "rmnet"}; /* 2G,3G */

    /**
     * Reads the input as back-to-back pairs of hex digits and turns each pair into one char, so
     * "4142" gives 0x41 and 0x42, that is "AB"; null or empty input gives null. The input is
     * expected to have an even length, because the last substring always takes two characters.
     */
    private static String asciiToString(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int j = i;
        /* keeps the last parsed value if a pair cannot be parsed */
        int n = 0;
        // Steps two characters at a time; a pair that fails to parse appends the previous pair's
        // char again, or char 0 if it is the first pair.
        while (i < str.length()) {
            int i2 = i + 2;
            String tmpStr = str.substring(i, i2);
            try {
                n = Integer.valueOf(tmpStr, 16).intValue();
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "asciiToString tmpStr failed");
            }
            // Two hex digits give at most 255, so the cast to char never loses bits.
            sb.append((char) n);
            j = i2;
            i = j;
        }
        return sb.toString();
    }

    /**
     * Does nothing when the name is empty, the context is null, the stored flag says a shortcut
     * was made, or the launcher already lists an entry with this title. The null check on context
     * comes before isExistShortCut and hasShortcut, which both use it.
     */
    public static void createShortCut(Context context, String name, int idres) {
        if (TextUtils.isEmpty(name) || context == null || isExistShortCut(context) || hasShortcut(context, name)) {
            return;
        }
        // setupShortcut catches its own exceptions, so the flag below is written even when the
        // broadcast could not be sent and later calls stop at the stored-flag check.
        setupShortcut(context, name, idres);
        setShortCutFlag(context, true);
    }

    /**
     * Prefixes a hex digest with an algorithm label chosen from its length and then writes it as
     * upper-case pairs joined by colons. Example: a 64-character string "ab12..." becomes "SHA-256
     * AB:12:..."; "ab12cd" (length 6) becomes "SHA-1 AB:12:CD". Null or empty input gives null.
     */
    private static String fingerPrintFormat(String tmpFingerPrint) {
        if (TextUtils.isEmpty(tmpFingerPrint)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int strLength = tmpFingerPrint.length();
        // Lengths 56, 64, 96 and 128 are the hex lengths of SHA-224, SHA-256, SHA-384 and SHA-512
        // digests (28, 32, 48 and 64 bytes).
        if (strLength == 56) {
            sb.append("SHA-224 ");
        } else if (strLength == 64) {
            sb.append("SHA-256 ");
        } else if (strLength == 96) {
            sb.append("SHA-384 ");
        } else if (strLength != 128) {
            sb.append("SHA-1 ");
        } else {
            sb.append("SHA-512 ");
        }
        Locale locale = Locale.getDefault();
        int begin = 0;
        // Takes two characters each pass, so the length must be even for the last substring to
        // stay in range.
        while (begin < strLength) {
            int end = begin + 2;
            sb.append(tmpFingerPrint.substring(begin, begin + 2).toUpperCase(locale));
            // Puts a colon only between pairs, never after the last one.
            if (end < tmpFingerPrint.length()) {
                sb.append(":");
            }
            begin = end;
        }
        return sb.toString();
    }

    public static String getCustomPara(long customId) {
        return SciCfg.getCustomParaNative(customId);
    }

    /**
     * Reads one configuration value by path and returns it as given by the native getter.
     */
    public static String getDMConfig(String path) {
        // SHOW_MESSAGE_VALUE goes to SciCfg.getDmLargeParamNative while every other path goes to
        // SciSys.getDMParamConfigNative.
        if (SHOW_MESSAGE_VALUE.equals(path)) {
            return SciCfg.getDmLargeParamNative(path);
        }
        return SciSys.getDMParamConfigNative(path);
    }

    public static String getInviteFriendSmsContent() {
        return SciCfg.inviteFriend();
    }

    public static String getSDKBuildTime() {
        return SciSys.getBuildTime();
    }

    public static String getSDKVersion() {
        return SciSys.getVersion();
    }

    /**
     * Asks the launcher's favorites provider for any row whose title equals appName and reports
     * true if at least one row comes back. Any exception, such as a missing provider or a denied
     * query, is logged and gives false, and the cursor is closed on every path.
     */
    private static boolean hasShortcut(Context context, String appName) {
        String SDK_INT = "content://com.android.launcher.settings/favorites?notify=true";
        // Build.VERSION.SDK is the API level as a string; from API level 8 on the launcher2
        // authority is queried instead of the older launcher one.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            SDK_INT = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(SDK_INT),
                    null, "title=?", new String[] {appName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            LogApi.e(TAG, "hasShortcut Exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean isAutoCreateAccount() {
        return SciCfg.getIsRCSEA();
    }

    public static boolean isChinaProfile() {
        return SciCfg.getChinaMobileFlag();
    }

    public static boolean isCommercialVersion() {
        return SciCfg.getDisNetworkCfg();
    }

    public static boolean isDbShare() {
        return SciCfg.getIsDbShare();
    }

    /**
     * Reads the shortcut flag from the "setting_config" preferences; a missing key, a null context
     * or any exception all count as no shortcut made yet.
     */
    private static boolean isExistShortCut(Context context) {
        try {
            if (context == null) {
                LogApi.d(TAG, "isExistShortCut(), mContext = null failed.");
                return false;
            }
            // Mode 0 is Context.MODE_PRIVATE, the same mode setShortCutFlag uses, so both read and
            // write the same file.
            SharedPreferences sp = context.getSharedPreferences(SETTING_CONFIG,
                    0);
            return sp.getBoolean(KET_CREATE_SHORT_CUT, false);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns 1 for a null helper and otherwise whatever helper.load() returns.
     */
    public static int loadTls(TlsHelper helper) {
        if (helper == null) {
            LogApi.e(TAG, "loadTls helper is null.");
            return 1;
        }
        return helper.load();
    }

    /**
     * Only setMobileDataEnabled calls this, and it drops the native result.
     */
    private static int notifyMobileDataChanged(boolean isEnabled) {
        LogApi.d(TAG, "setMobileDataEnabled=" + isEnabled);
        return SciSys.notifyMobileDataChangedNative(isEnabled);
    }

    public static int setAirPlaneMode(boolean isInPlaneMode) {
        return SciCfg.setAirPlaneModeNative(isInPlaneMode);
    }

    public static int setAppOnForeGround(boolean isOnForeGround) {
        return SciSys.setAppOnForeGroundNative(isOnForeGround);
    }

    /**
     * Requires all four arguments to be non-empty and returns 1 otherwise. The CA and client
     * certificates arrive as hex text and are turned back into characters by asciiToString, the
     * client key is passed on unchanged, and the fingerprint is relabelled by fingerPrintFormat
     * before the four go to native code together.
     */
    public static int setCertContent(String caCertContent, String cliCertContent,
            String cliKeyContent, String tmpFingerPrint) {
        LogApi.d(TAG, "setCertContent enter.");
        if (TextUtils.isEmpty(caCertContent) || TextUtils.isEmpty(cliCertContent)
                || TextUtils.isEmpty(cliKeyContent) || TextUtils.isEmpty(tmpFingerPrint)) {
            return 1;
        }
        // Example: a certificate text starting "-----BEGIN" arrives here as "2D2D2D2D2D424547494E"
        // and is decoded pair by pair.
        String caFile = asciiToString(caCertContent);
        String tlsFile = asciiToString(cliCertContent);
        String clkFile = cliKeyContent;
        String fingerPrintFormat = fingerPrintFormat(tmpFingerPrint);
        return SciCfg.setCertContentNative(caFile, tlsFile, clkFile, fingerPrintFormat);
    }

    /**
     * Sends the same two values to SciCfg.setVersNative as setParamAfterReject does; this one also
     * writes them to the API log first.
     */
    public static int setConfigVersionsInfo(int configVersion, int versionValid) {
        SciLog.logApi(TAG, "setConfigVersionInfo: version = " + configVersion + " validity = "
                + versionValid);
        return SciCfg.setVersNative(configVersion, versionValid);
    }

    /**
     * A null or empty value is dropped without any call or result, so callers cannot clear a
     * parameter through this method.
     */
    public static void setCustomPara(long customId, String customPara) {
        if (TextUtils.isEmpty(customPara)) {
            return;
        }
        SciCfg.setCustomParaNative(customId, customPara);
    }

    /**
     * Appends VERSION_SUFFIX to the given version, so "1.0" becomes "1.0-02230000"; a null version
     * becomes "null-02230000" through string concatenation rather than failing.
     */
    public static int setDMVersion(String version) {
        String tmpver;
        tmpver = version + VERSION_SUFFIX;
        return SciCfg.setDmCurVersionNative(tmpver);
    }

    /**
     * Unlike the String overload, the text from DmVersionInfo.getVersionInfo() is sent as it is,
     * with no suffix; a null info returns 1.
     */
    public static int setDMVersion(DmVersionInfo versionInfo) {
        if (versionInfo == null) {
            LogApi.e(TAG, "setDMVersion versionInfo is null");
            return 1;
        }
        return SciCfg.setDmCurVersionNative(versionInfo.getVersionInfo());
    }

    public static void setKeepAliveEnable(boolean isEnable) {
        SciSys.setKeepAliveEnableNative(isEnable);
    }

    /**
     * The logging switches below all turn a boolean into 1 or 0 for the native setter and return
     * its code.
     */
    public static int setLogAnonymize(boolean isAnonymize) {
        LogApi.d(TAG, "setLogAnonymize." + "isAnonymize = " + isAnonymize + ";");
        return SciCfg.setLogAnonymizeNative(isAnonymize ? 1 : 0);
    }

    public static int setLogDispTimeInMs(int dispTimeInMs) {
        return SciCfg.setLogDispTimeInMsNative(dispTimeInMs);
    }

    /**
     * SciCfg.checkLogFile runs before the switch is changed, so any log-file handling it does
     * happens under the old setting.
     */
    public static int setLogEncrypt(boolean isEncrypt) {
        SciCfg.checkLogFile();
        LogApi.d(TAG, "setLogEncrypt." + "isEncrypt = " + isEncrypt + ";");
        return SciCfg.setLogEncryptNative(isEncrypt ? 1 : 0);
    }

    public static int setLogLevel(int lv) {
        return SciCfg.setLogLevelNative(lv);
    }

    public static int setLogOsPrint(boolean isUseOsPrint) {
        LogApi.d(TAG, "setLogOsPrint." + "isUseOsPrint = " + isUseOsPrint + ";");
        return SciCfg.setLogOsPrintNative(isUseOsPrint ? 1 : 0);
    }

    /**
     * Reads whether mobile data is on and reports it to native code; nothing on the device is
     * changed. getDataEnabled is looked up by reflection on TelephonyManager, and if that lookup
     * or call fails the state is reported as off.
     */
    public static void setMobileDataEnabled(Context context) {
        if (context == null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean isEnabled = false;
        try {
            // getDeclaredMethod only finds methods declared on TelephonyManager itself, not
            // inherited ones.
            Method getDataEnabled = TelephonyManager.class
                    .getDeclaredMethod("getDataEnabled");
            isEnabled = (Boolean) getDataEnabled.invoke(telephonyManager);
        } catch (NoSuchMethodException e) {
            LogApi.e(TAG,
                    "reflect telephonyManager.getDataEnabled() "
                            + "throws NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogApi.e(TAG,
                    "reflect telephonyManager.getDataEnabled() "
                            + "throws IllegalAccessException");
        } catch (IllegalArgumentException e) {
            LogApi.e(TAG,
                    "reflect telephonyManager.getDataEnabled() "
                            + "throws IllegalArgumentException");
        } catch (InvocationTargetException e) {
            LogApi.e(TAG,
                    "reflect telephonyManager.getDataEnabled() "
                            + "throws InvocationTargetException");
        }
        // Runs after every outcome of the reflection above, so native code is always told
        // something, false when the read failed.
        notifyMobileDataChanged(isEnabled);
    }

    /**
     * Both arguments go to native code unchecked; see the NOTIFY_FILTER constants for the filter
     * values.
     */
    public static int setNotifyFilter(int notifyFilter, String userAgentProductName) {
        return SciSys.setNotifyFilterNative(notifyFilter,
                userAgentProductName);
    }

    public static int setParamAfterReject(int configVersion, int versionValid) {
        return SciCfg.setVersNative(configVersion, versionValid);
    }

    /**
     * Rejects any value other than the five TLS constants with 1, so for example 4 never reaches
     * SciCfg.setSSLVerNative.
     */
    public static int setSSLVer(int sslVer) {
        LogApi.d(TAG, "setSSLVer sslVer=" + sslVer);
        if (TLSv1_0_VER != sslVer && TLSv1_1_VER != sslVer
                && TLSv1_2_VER != sslVer && TLSv1_3_VER != sslVer && TLS_MAX_VER != sslVer) {
            return 1;
        }
        return SciCfg.setSSLVerNative(sslVer);
    }

    public static void setSharingSipStack(boolean isSharingSipStack) {
        SciSys.setSharingSipStackNative(isSharingSipStack);
    }

    /**
     * commit() writes the preference synchronously, so the flag is on disk before createShortCut
     * returns.
     */
    private static void setShortCutFlag(Context context, boolean isCreate) {
        try {
            if (context == null) {
                LogApi.e(TAG, "setShortCutKey(), mContext = null failed.");
                return;
            }
            SharedPreferences sp = context.getSharedPreferences(SETTING_CONFIG,
                    0);
            sp.edit().putBoolean(KET_CREATE_SHORT_CUT, isCreate).commit();
        } catch (Exception e) {
            SciLog.e(TAG, "setupShortcut error:" + e.getMessage());
        }
    }

    /**
     * Passes null to native code for both a null and an empty path, so the native side only ever
     * sees a real path or null.
     */
    public static int setTrustCaFilePath(String path) {
        String caFilePath = null;
        if (path != null && !path.equals("")) {
            caFilePath = path;
        }
        return SciCfg.setTrustCaFilePathNative(caFilePath);
    }

    /**
     * Broadcasts the launcher's INSTALL_SHORTCUT action with the name, an icon resource and a
     * launch intent; exceptions are logged and swallowed. The launch intent targets
     * context.getClass(), so the shortcut opens whatever class the passed context is, which means
     * an Activity context is needed for it to start that activity.
     */
    private static void setupShortcut(Context context, String appName, int idres) {
        try {
            LogApi.d(TAG, "invoke setupShortcut");
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 是否允许重复创建
            intent.putExtra("duplicate", false);
            // 需要现实的名称
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            // 快捷图片
            Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource
                    .fromContext(context.getApplicationContext(), idres);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    shortcutIconResource);
            // 点击快捷图片，运行的程序主入口
            Intent mIntent = new Intent(context, context.getClass());
            mIntent.setAction(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
            // The broadcast is fire-and-forget; nothing here learns whether the launcher created
            // the shortcut.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            SciLog.e(TAG, "setupShortcut error:" + e.getMessage());
        }
    }

    /**
     * Shrinks images so the longer side is at most DISPLAY_IMAGE_MAX_VALUE pixels while keeping
     * the aspect ratio. Decoding goes in two steps, a bounds-only pass and then a subsampled
     * decode, and the exact scale is applied with a Matrix; results are returned as a Bitmap or
     * written as a JPEG file.
     */
    public static final class BitmapUtils {

        private static final String TAG = BitmapUtils.class.getSimpleName();
        /**
         * Limit in pixels for the longer side of a displayed image; it is a static that is not
         * final, so any change here affects every method below.
         */
        private static double DISPLAY_IMAGE_MAX_VALUE = 210.0D;
        /**
         * Extensions that isFilePictrue treats as pictures, compared without regard to case.
         */
        private static final String[] picFormats = {
                "bmp", "jpg", "png", "tiff", "gif", "jpeg", "tga", "exif", "fpx", "svg", "psd",
                "cdr", "pcd", "dxf", "ufo", "eps", "ai", "raw"
        };

        /**
         * Picks a decode subsample factor from the bounds in options. Only when one side is larger
         * than requested are the two ratios rounded and the smaller one taken, so neither side
         * shrinks much below the request. Example: a 300x100 image with a 200x200 request gives
         * height ratio round(0.5)=1 and width ratio round(1.5)=2, so 1 is used. Null options gives
         * 1.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                int reqHeight) {
            int inSampleSize = 1;
            int width = 1;
            if (options == null) {
                LogApi.d(TAG, "calculateInSampleSize optins is null");
                return width;
            }
            int height = options.outHeight;
            int width2 = options.outWidth;
            if (height > reqHeight || width2 > reqWidth) {
                int heightRatio = Math.round((float) height / (float) reqHeight);
                int widthRatio = Math.round((float) width2 / (float) reqWidth);
                // Taking the smaller ratio keeps both decoded sides at or above roughly the
                // requested size; the Matrix step later scales them exactly.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            return inSampleSize;
        }

        /**
         * Returns a bitmap whose longer side is at most 210 pixels, or null if the file cannot be
         * read as an image. Small images are decoded at full size directly; larger ones go through
         * zoomImage, which decodes subsampled, rescales and returns a fresh bitmap.
         */
        public static Bitmap createBitMap(Context context, String picturePath) {
            // A bounds-only decode, so no pixel memory is used just to learn the size.
            BitmapFactory.Options opts = getBitmapOptions(picturePath);
            int width = opts.outWidth;
            int height = opts.outHeight;
            int size = width;
            if (width <= height) {
                size = height;
            }
            LogApi.d(TAG, "createBitMap image size:" + width + "*" + height + " picturePath = " +
                    picturePath);
            // A file that could not be decoded leaves the bounds non-positive, which is how an
            // unreadable image is caught here.
            if (width <= 0 || height <= 0) {
                return null;
            }
            if (size <= DISPLAY_IMAGE_MAX_VALUE) {
                Bitmap bitMap = null;
                // The same options are reused for the real decode with inJustDecodeBounds turned
                // off; inSampleSize was never set, so the image comes back at full size.
                opts.inJustDecodeBounds = false;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(picturePath);
                    bitMap = BitmapFactory.decodeStream(fis, null, opts);
                    LogApi.d(TAG, "createBitMap bitmap " + bitMap);
                } catch (OutOfMemoryError e) {
                    LogApi.e(TAG, "createBitMap OutOfMemoryError Exception " + e.getMessage());
                } catch (IOException e1) {
                    LogApi.e(TAG, "createBitMap IOException Exception " + e1.getMessage());
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e1) {
                            LogApi.e(TAG, "createBitMap IOException Exception " + e1.getMessage());
                        }
                    }
                }
                return bitMap;
            }

            // Scale factor for the longer side. Example: 1000x333 gives 210/1000 = 0.21, so the
            // target is 210 x (int) 69.93 = 210x69, with the cast cutting off the fraction.
            double factor;
            if (width > height) {
                factor = (float) DISPLAY_IMAGE_MAX_VALUE / width;
            } else {
                factor = (float) DISPLAY_IMAGE_MAX_VALUE / height;
            }
            Bitmap bitMap = zoomImage(context, picturePath, (int) (width * factor),
                    (int) (height * factor));
            if (bitMap == null) {
                return null;
            } else {
                return bitMap;
            }
        }

        /**
         * Returns a path to an image whose longer side is at most 210 pixels. A small image
         * returns its own path with no copy made; a larger one is written as a quality-30 JPEG to
         * a fresh name under the Compressed folder. null means the file was not an image or the
         * scaled copy could not be written.
         */
        public static String createBitMapCompressFile(Context context, String picturePath) {
            int ret;
            LogApi.d(TAG, "createBitMapCompressFile, big image " + "picturePath = " + picturePath);
            BitmapFactory.Options opts = getBitmapOptions(picturePath);
            int width = opts.outWidth;
            int height = opts.outHeight;
            int size = width;
            if (width <= height) {
                size = height;
            }
            LogApi.d(TAG, "createBitMapCompressFile image size:" + width + "*" + height);
            if (width <= 0 || height <= 0) {
                return null;
            }
            // Callers must be ready for the result to be the original file itself, not a copy.
            if (size <= DISPLAY_IMAGE_MAX_VALUE) {
                return picturePath;
            }
            double factor;
            if (width > height) {
                factor = (float) DISPLAY_IMAGE_MAX_VALUE / width;
            } else {
                factor = (float) DISPLAY_IMAGE_MAX_VALUE / height;
            }
            // This is null when no storage has free space; zoomImage2Path then returns 1 at once,
            // so the method returns null.
            String compressFile = getCompressImageFile(picturePath);
            // zoomImage2Path returns 0 only when the JPEG encoder reported success, so every other
            // outcome leads to null below.
            if (1 == zoomImage2Path(context, picturePath, (int) (width * factor),
                    (int) (height * factor), compressFile, 30)) {
                ret = 1;
            } else {
                ret = 0;
            }
            if (ret != 0) {
                return null;
            }
            return compressFile;
        }

        /**
         * Writes bitMap as a JPEG at the given quality to a new name built from picturePath and
         * returns that new path. It returns null when no storage has free space, and falls back to
         * returning picturePath itself when the write throws or the bitmap is already recycled.
         */
        private static String createCompressImageFile(String picturePath, Bitmap bitMap,
                int quality) {
            String compressFile = getCompressImageFile(picturePath);
            // A null here comes from getCompressImageFile finding no storage with free space.
            if (compressFile == null) {
                return null;
            }
            File f = new File(compressFile);
            // A failed mkdirs is only logged; the FileOutputStream below then fails and the catch
            // returns picturePath.
            if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
                LogApi.e(TAG, "createCompressImageFile mkdirs failed");
            }
            OutputStream os = null;
            try {
                os = new FileOutputStream(f);
                // A recycled bitmap cannot be compressed, so the write is skipped and control
                // falls through to return picturePath.
                if (!bitMap.isRecycled()) {
                    bitMap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    os.flush();
                    LogApi.d(TAG, "createCompressImageFile() small compressed image:"
                            + compressFile);
                    return compressFile;
                }
            } catch (RuntimeException e) {
                LogApi.e(TAG, "RuntimeException");
                return picturePath;
            } catch (Exception e1) {
                LogApi.e(TAG, "output file stream exception:" + e1.getMessage());
                return picturePath;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e2) {
                        LogApi.e(TAG, "os close exception:" + e2.getMessage());
                    }
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e3) {
                    LogApi.e(TAG, "os close exception:" + e3.getMessage());
                }
            }
            LogApi.d(TAG, "createCompressImageFile(), compress else path:" + picturePath);
            return picturePath;
        }

        /**
         * Builds a free path "<save path>/Compressed/<name>.jpeg" for a preview image, creating
         * the folder if needed. Example: "photo.png" becomes ".../Compressed/photo.jpeg", or
         * "photo(1).jpeg" if that name exists. Only the path is chosen; no file is created.
         */
        public static String createPreviewImagePath(String fileName) {

            // A null or empty name is replaced by the current time in milliseconds, so the result
            // always has a base name.
            if (fileName == null || TextUtils.isEmpty(fileName)) {
                fileName = System.currentTimeMillis() + "";
            }

            // A dot at index 0 or no dot means there is no extension to drop, so ".cfg" keeps its
            // whole name as the base.
            int indexSeparator = fileName.lastIndexOf(".");
            if (indexSeparator <= 0) {
                indexSeparator = fileName.length();
            }
            fileName = fileName.substring(0, indexSeparator);

            String targetFile = FileUtils.getSaveFilePath() + "/Compressed/";
            String fileNameTemp = targetFile + fileName + ".jpeg";
            File f = new File(targetFile);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    LogApi.e(TAG, "createCompressImageFile mkdirs failed");
                }
            }
            // existThenRenameFile only checks for existing files, so two calls made before either
            // file is written can return the same path.
            return FileUtils.existThenRenameFile(fileNameTemp);
        }

        /**
         * Fills only outWidth, outHeight and outMimeType; no pixels are allocated. The options are
         * handed back so the caller can reuse them for the full decode.
         */
        private static BitmapFactory.Options getBitmapOptions(String picturePath) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opts);
            return opts;
        }

        /**
         * Turns a source path into a free target path "<save path>/Compressed/<base>.jpeg".
         * Example: "/a/b/img.photo.png" gives base "img.photo" and the target
         * ".../Compressed/img.photo.jpeg". null means no storage with free space was found or the
         * source path could not be resolved.
         */
        private static String getCompressImageFile(String picturePath) {
            // isExistSDCard looks at free space on primary external storage and two fixed mount
            // points, not just a removable card.
            if (!FileUtils.isExistSDCard()) {
                LogApi.d(TAG, "getCompressImageFile(), not compress," + "quality:has no sdcard");
                return null;
            }
            File file = new File(picturePath);
            String tmpPath;
            try {
                tmpPath = file.getCanonicalPath();
            } catch (IOException e) {
                LogApi.e(TAG, "updateContactPhoto getCanonicalPath failed");
                return null;
            }
            // The canonical path uses File.separator, so the last separator reliably marks the
            // start of the file name.
            int indexSeparator = tmpPath.lastIndexOf(File.separator);
            if (indexSeparator != -1) {
                tmpPath = tmpPath.substring(indexSeparator + 1);
            }
            // Only a dot after index 0 counts as an extension, so a dot-file keeps its full name.
            int indexSeparator2 = tmpPath.lastIndexOf(".");
            if (indexSeparator2 > 0) {
                tmpPath = tmpPath.substring(0, indexSeparator2);
            }
            String fileName = FileUtils.getSaveFilePath() +
                    "/Compressed/" + tmpPath + ".jpeg";
            String fileNameTemp = FileUtils.existThenRenameFile(fileName);
            LogApi.d(TAG, "getCompressImageFile() fileName = " + fileName + " newName = " +
                    fileNameTemp);
            return fileNameTemp;
        }

        /**
         * Returns a copy of bitmap with corners rounded by roundPx, or null for a null input or
         * any exception. A rounded rectangle is drawn onto a transparent ARGB_8888 canvas as a
         * mask, and the source is then drawn with SRC_IN so its pixels remain only where the mask
         * was drawn. The input bitmap is not recycled.
         */
        public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
            if (bitmap == null) {
                LogApi.e(TAG, "getRoundedCornerBitmap bitmap is null.");
                return null;
            }

            try {
                Bitmap output = Bitmap
                        .createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                // Clears the new canvas to fully transparent so everything outside the rounded
                // shape stays see-through.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(-12434878);
                // The paint colour only shapes the mask; SRC_IN keeps the source bitmap's own
                // colours in the result.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                return output;
            } catch (Exception e) {
                LogApi.d(TAG, "getRoundedCornerBitmap caughtexception:" + e.getMessage());
                return null;
            }
        }

        /**
         * Treats the text after the last dot as the extension and checks it against picFormats
         * without regard to case; null or blank gives false. With no dot at all, lastIndexOf gives
         * -1 and the whole string is compared, so a bare "jpg" also counts.
         */
        public static boolean isFilePictrue(String picPath) {
            if (picPath == null || picPath.trim().equals("")) {
                return false;
            } else {
                String fileFormat = picPath.substring(picPath.lastIndexOf(".") + 1);
                for (int i = 0; i < picFormats.length; ++i) {
                    if (picFormats[i].equalsIgnoreCase(fileFormat)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Decodes the file subsampled toward newWidth x newHeigth and then scales it exactly
         * through the private zoomImage. Example: a 4000x3000 file asked for 210x157 gets a sample
         * of 19, which the decoder rounds down to a power of two, 16, giving 250x187 to be scaled
         * down to 210x157. Returns null if decoding fails or runs out of memory.
         */
        public static Bitmap zoomImage(Context context,
                String path, int newWidth, int newHeigth) {
            Bitmap bm = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            LogApi.d(TAG, "access zoomImage path: " + path);
            FileInputStream fis = null;
            try {
                opts.inJustDecodeBounds = true;
                // The first decode only reads the bounds that calculateInSampleSize needs.
                BitmapFactory.decodeFile(path, opts);
                opts.inJustDecodeBounds = false;
                /* Calculate the sample size to decode the image */
                opts.inSampleSize = calculateInSampleSize(opts, newWidth, newHeigth);
                fis = new FileInputStream(path);
                // After this real decode the decoder rewrites opts.outWidth and outHeight to the
                // decoded, subsampled size, which is what the scale step below divides by.
                bm = BitmapFactory.decodeStream(fis, null, opts);
            } catch (OutOfMemoryError e) {
                LogApi.e(TAG, "zoomImage OutOfMemoryError Exception " + e.getMessage());
            } catch (IOException e1) {
                LogApi.e(TAG, "zoomImage IOException Exception " + e1.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        LogApi.e(TAG, "zoomImage IOException Exception " + e1.getMessage());
                    }
                }
            }
            if (bm == null) {
                return null;
            }
            // These are the sizes of bm itself, so createBitmap in the scale step reads exactly
            // its full area.
            int srcWidth = opts.outWidth;
            int srcHeigth = opts.outHeight;
            return zoomImage(context, bm, newWidth, newHeigth, srcWidth, srcHeigth);
        }

        /**
         * Same decode steps as zoomImage(Context, String, int, int), but the scaled result is
         * written to compressFile as a JPEG at quality, and an int comes back: 0 only on a
         * successful encode, 1 for a null path, a null target, a failed decode or a failed write.
         */
        public static int zoomImage2Path(Context context,
                        String path, int newWidth, int newHeight,
                        String compressFile, int quality) {
            Bitmap bm = null;
            // A null compressFile here usually means getCompressImageFile found no storage, so
            // nothing is decoded.
            if (compressFile == null || path == null) {
                return 1;
            }
            LogApi.d(TAG, "zoomImage2Path newWidth = " + newWidth + ", newHeight = " + newHeight +
                    ", path = " + path);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            FileInputStream fis = null;
            try {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                opts.inJustDecodeBounds = false;
                /* Calculate the sample size to decode the image */
                opts.inSampleSize = calculateInSampleSize(opts, newWidth, newHeight);
                LogApi.d(TAG, "zoomImage2Path opts.inSampleSize = " + opts.inSampleSize);
                fis = new FileInputStream(path);
                bm = BitmapFactory.decodeStream(fis, null, opts);
            } catch (OutOfMemoryError e) {
                LogApi.e(TAG, "zoomImage2Path OutOfMemoryError Exception " + e.getMessage());
            } catch (IOException e1) {
                LogApi.e(TAG, "zoomImage2Path IOException Exception " + e1.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        LogApi.e(TAG, "zoomImage2Path IOException Exception " + e1.getMessage());
                    }
                }
            }
            // The decoded bitmap is handed to the private overload, which recycles it in every
            // case.
            if (bm == null) {
                return 1;
            }
            int srcWidth = opts.outWidth;
            int srcHeigth = opts.outHeight;
            LogApi.d(TAG, "zoomImage2Path newWidth = " + newWidth + "newHeight=" +
                    newHeight + "srcWidth=" + srcWidth + "srcHeight=" + srcHeigth);
            return zoomImage2Path(context, bm, newWidth, newHeight, srcWidth, srcHeigth,
                    compressFile, quality);
        }

        /**
         * Scales an in-memory bitmap so its longer side is at most 210 and writes it as a
         * quality-60 JPEG to a name derived from compressFile. When scaling happens the input
         * bitmap is recycled, so callers must not use it afterwards; a bitmap that is already
         * small is written as it is and left alive.
         */
        public static String createBitMapCompressFile(Context context, Bitmap bitmap,
                String compressFile) {
            LogApi.d(TAG, "createBitMapCompressFile() bitmap:" + bitmap);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width;
            if (width <= height) {
                size = height;
            }
            LogApi.d(TAG, "createBitMapCompressFile image size:" + width + "*" + height);
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap zoomedBitMap = bitmap;
            // Example: a 420x300 bitmap gives factor 210/420 = 0.5 and a 210x150 target.
            if (size > DISPLAY_IMAGE_MAX_VALUE) {
                double factor;
                if (width > height) {
                    factor = (float) DISPLAY_IMAGE_MAX_VALUE / width;
                } else {
                    factor = (float) DISPLAY_IMAGE_MAX_VALUE / height;
                }
                zoomedBitMap = zoomImage(context, bitmap, (int) (width * factor),
                        (int) (height * factor), width, height);
            }
            if (zoomedBitMap == null) {
                return null;
            }
            // compressFile goes in the picturePath slot, so the output name is derived from its
            // base name, and a failed write returns compressFile itself.
            return createCompressImageFile(compressFile, zoomedBitMap, 60);
        }

        /**
         * Scales bm with a Matrix, writes the result to a temporary quality-100 JPEG in the
         * external cache folder, reads that file back as a fresh bitmap and deletes it. Both the
         * scaled bitmap and bm are recycled before the read-back, so only the re-decoded copy
         * leaves this method. Returns null when the cache folder is missing or the read-back
         * fails.
         */
        private static Bitmap zoomImage(Context context,
                Bitmap bm, int newWidth, int newHeigth, int srcWidth, int srcHeigth) {
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / srcWidth;
            // Example: scaling 250x187 to 210x157 gives factors 0.84 and about 0.8396, applied
            // separately to each axis.
            float scaleHeight = ((float) newHeigth) / srcHeigth;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            Bitmap newbm = null;

            // getExternalCacheDir returns null when external storage is not available; in that
            // case bm is returned to no one and not recycled.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                LogApi.e(TAG, "zoomImage(), getExternalCacheDir() return null.");
                return newbm;
            }
            String tmpPath;
            try {
                tmpPath = cacheDir.getCanonicalPath();
            } catch (IOException e) {
                LogApi.e(TAG, "zoomImage(), getCanonicalPath() failed.");
                return newbm;
            }
            // The time in milliseconds keeps temp names apart between calls that are not in the
            // same millisecond.
            String tempFile = tmpPath + File.separator + "temp" + System.currentTimeMillis();
            LogApi.d(TAG, "zoomImage()  newWidth = " + newWidth + ",newHeight = " +
                    newHeigth + ",tempFile:" + tempFile);
            OutputStream os = null;
            try {
                // filter=true smooths the image while scaling; the source rectangle is the whole
                // of bm.
                newbm = Bitmap.createBitmap(bm, 0, 0, srcWidth, srcHeigth, matrix, true);
                File f = new File(tempFile);
                if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
                    LogApi.e(TAG, "zoomImage mkdirs failed");
                }
                os = new FileOutputStream(f);
                newbm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                LogApi.d(TAG, "zoomImage() end w = " + newbm.getWidth() + " h = " +
                        newbm.getHeight());
            } catch (RuntimeException e) {
                LogApi.e(TAG, "zoomImage() createBitmap RuntimeException ");
            } catch (Exception e1) {
                LogApi.e(TAG, "zoomImage() createBitmap exception ");
            } catch (OutOfMemoryError e2) {
                LogApi.e(TAG, "zoomImage() createBitmap:" + e2.getMessage());
            } finally {
                // Recycling here happens on success and on failure alike, so bm is unusable after
                // this method whatever the outcome.
                if (newbm != null) {
                    newbm.recycle();
                }
                if (bm != null) {
                    bm.recycle();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "os close exception:" + e.getMessage());
                    }
                }
            }

            // The old reference pointed at a recycled bitmap; clearing it makes a failed read-back
            // below return null.
            newbm = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(tempFile);
                newbm = BitmapFactory.decodeStream(fis);
            } catch (OutOfMemoryError oom) {
                LogApi.e(TAG, "zoomImage2 OutOfMemoryError Exception " + oom.getMessage());
            } catch (IOException e1) {
                LogApi.e(TAG, "zoomImage2 IOException Exception " + e1.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        LogApi.e(TAG, "zoomImage2 IOException Exception " + e1.getMessage());
                    }
                }
            }
            // The temp file is removed whether or not the read-back worked, so nothing is left in
            // the cache folder.
            FileUtils.deleteFile(tempFile);
            return newbm;
        }

        /**
         * Scales bitmap by newWidth/srcWidth and newHeight/srcHeight, writes it to compressFile as
         * a JPEG at quality, and returns 0 only when compress() reports success, 1 otherwise. Both
         * the scaled bitmap and the input are recycled in every case, so the caller gives up
         * ownership of bitmap.
         */
        private static int zoomImage2Path(Context context,
                Bitmap bitmap, int newWidth, int newHeight,
                int srcWidth, int srcHeight, String compressFile, int quality) {
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / srcWidth;
            float scaleHeight = ((float) newHeight) / srcHeight;
            Matrix matrix = new Matrix();
            LogApi.d(TAG, "zoomImage2Path scaleWidth=" + scaleWidth +
                    "scaleHeight=" + scaleHeight);
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = null;
            OutputStream os = null;
            int result = 1;
            try {
                // The source rectangle must lie within bitmap, so srcWidth and srcHeight must not
                // be larger than its real size; an exception thrown here is caught below and
                // leaves result at 1.
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix,
                        true);
                LogApi.d(TAG, "zoomImage2Path resizedBitmap.getWidth = " + resizedBitmap.getWidth()
                        + "resizedBitmap.getHeight = " + resizedBitmap.getHeight());

                File f = new File(compressFile);
                if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
                    LogApi.e(TAG, "zoomImage2Path mkdirs failed");
                }
                os = new FileOutputStream(f);
                boolean isCompressed = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
                // Starts at 1 and changes only here, so any exception or OutOfMemoryError before
                // this point returns 1.
                result = isCompressed ? 0 : 1;
            } catch (RuntimeException e) {
                LogApi.e(TAG, "zoomImage2Path() createBitmap RuntimeException ");
            } catch (Exception e1) {
                LogApi.e(TAG, "zoomImage2Path() createBitmap exception ");
            } catch (OutOfMemoryError e2) {
                LogApi.e(TAG, "zoomImage2Path() createBitmap:" + e2.getMessage());
            } finally {
                if (resizedBitmap != null) {
                    resizedBitmap.recycle();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "os close exception:" + e.getMessage());
                    }
                }
            }
            return result;
        }
    }

    /**
     * Small file helpers: copying, zipping, listing files and finding free space across primary
     * external storage and two fixed mount points. getSaveFilePath is the base folder the image
     * helpers write under.
     */
    public static final class FileUtils {
        private static final String TAG = "FileUtils";
        private static boolean sExternalStorageMounted;
        private static String sSaveFilePath = "null";
        /**
         * Result list shared by the recursive getListFiles; each call to the public overload
         * replaces it with a new list, and the list returned is this same object.
         */
        private static List<String> fileList;

        /**
         * Copies source to dest and reports success only if dest ends up a file exactly as long as
         * source. Returns false for null arguments or a source that is not a readable file. With
         * cover false an existing dest is not deleted first, yet writeToOutFile opens it with
         * FileOutputStream, which truncates it, so its contents are replaced either way.
         */
        public static boolean copyfile(File source, File dest, boolean cover) {
            if (source == null || dest == null) {
                return false;
            }
            if (source.exists() && source.isFile() && source.canRead()) {
                // A failed mkdirs is only logged; the open in writeToOutFile then fails and the
                // length check below reports false.
                if (!dest.getParentFile().exists() && !dest.getParentFile().mkdirs()) {
                    LogApi.e(TAG, "copyfile mkdirs failed");
                }
                if (dest.exists() && cover && !dest.delete()) {
                    LogApi.e(TAG, "copyfile delete failed");
                }
                FileInputStream fileInputStream = null;
                boolean isSuccess = false;
                try {
                    fileInputStream = new FileInputStream(source);
                    long sourceSize = source.length();
                    // writeToOutFile catches its own IOExceptions, so the length comparison on the
                    // next line is the only sign of a failed copy.
                    writeToOutFile(dest, fileInputStream, sourceSize);
                    isSuccess = dest.isFile() && dest.length() == sourceSize;
                } catch (IOException e) {
                    LogApi.e(TAG, "copyfile:" + e.getMessage());
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception e2) {
                            LogApi.e(TAG, "copyfile(): " + e2.getMessage());
                        }
                    }
                }
                return isSuccess;
            } else {
                return false;
            }
        }

        /**
         * Creates the file and any missing parent folders and returns the File whether it was just
         * made or already existed; a null or empty path gives null. IOException from createNewFile
         * is passed to the caller.
         */
        public static File createFile(String filePath) throws IOException {
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                LogApi.d(TAG, "filePath is null.");
                return null;
            }

            // Collapses doubled separators, so "/a//b.txt" becomes "/a/b.txt"; the matches do not
            // overlap, so "///" only shrinks to "//".
            filePath = filePath.replaceAll(File.separator + File.separator, File.separator);
            File file = new File(filePath);
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                LogApi.e(TAG, "createFile mkdirs failed");
            }
            if (file.createNewFile()) {
                Log.i(TAG, "make success");
            } else {
                Log.i(TAG, "the file is exits");
            }
            return file;
        }

        /**
         * A null path is ignored; a failed delete, including a file that does not exist, is only
         * logged.
         */
        public static void deleteFile(String filePath) {
            Log.d(TAG, "deleteFile() filePath:" + filePath);
            if (filePath == null) {
                return;
            }
            File file = new File(filePath);
            if (!file.delete()) {
                LogApi.e(TAG, "deleteFile failed");
            }
        }

        /**
         * Returns filePath if nothing exists there, otherwise the first free name made by putting
         * "(n)" before the extension. Example: with "/x/a.jpeg" and "/x/a(1).jpeg" present, the
         * result is "/x/a(2).jpeg"; "/x/log" with no dot becomes "/x/log(1)". Nothing is created,
         * so the name is only free at the moment of the check.
         */
        public static String existThenRenameFile(String filePath) {
            int initFileNum = 0;
            File file = new File(filePath);
            String fileName = file.getName();
            int indexSeparator = fileName.lastIndexOf(".");
            // Each candidate is built from the original base name, so counters replace each other
            // and never stack up as "a(1)(2)".
            if (-1 != indexSeparator) {
                String fileNameLeft = fileName.substring(0, indexSeparator);
                String fileNameRight = fileName.substring(indexSeparator + 1);
                while (file.exists()) {
                    fileName = new StringBuilder(fileNameLeft)
                            .append("(").append(++initFileNum)
                            .append(")").append(".")
                            .append(fileNameRight).toString();
                    file = new File(file.getParent(), fileName);
                }
            } else {
                // Without an extension the counter goes at the end of the whole name.
                String fileNameRight = fileName;
                while (file.exists()) {
                    fileNameRight = new StringBuilder(fileName)
                            .append("(").append(++initFileNum).append(")").toString();
                    file = new File(file.getParent(), fileNameRight);
                }
                fileName = fileNameRight;
            }
            return file.getParent() + File.separator + fileName;
        }

        /**
         * Returns the largest free space in bytes among primary external storage, "/mnt/sdcard2"
         * and "/mnt/emmc", or 0 if none is available; free space on a single location is enough to
         * make isExistSDCard true.
         */
        public static long getAvailableSizeOfSDCard() {
            long externalStorageSize = getExternaltStorageAvailableSpace();
            long emmcStorageSize = getEmmcStorageAvailableSpace();
            long sdcard2StorageAvailableSpace = getSdcard2StorageAvailableSpace();
            return compareValue(externalStorageSize, sdcard2StorageAvailableSpace, emmcStorageSize);
        }

        /**
         * Checks only that "/mnt/emmc" exists, not whether it is mounted, and gives 0 when it is
         * missing.
         */
        private static long getEmmcStorageAvailableSpace() {
            long emmcStorageAvailable = 0;
            String path = getEmmcStorageDirectory();
            File file = new File(path);
            if (!file.exists()) {
                return emmcStorageAvailable;
            }
            StatFs fs = new StatFs(path);
            // Both factors are cast to long before multiplying; for example 4096-byte blocks times
            // 1,000,000 free blocks is 4,096,000,000, which would overflow an int.
            return ((long) fs.getBlockSize()) * ((long) fs.getAvailableBlocks());

        }

        /**
         * Gives 0 unless primary external storage is in the MEDIA_MOUNTED state.
         */
        private static long getExternaltStorageAvailableSpace() {
            long externalStorageAvailable = 0;
            String sdcardState = Environment.getExternalStorageState();
            if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                return externalStorageAvailable;
            }
            File externalFile = Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(externalFile.getPath());
            return ((long) fs.getBlockSize()) * ((long) fs.getAvailableBlocks());
        }

        /**
         * Lists file paths under folder, optionally recursing and optionally keeping only names
         * whose text after the last dot equals fileType exactly, with case counted.
         */
        public static List<String> getListFiles(String folder, String fileType, boolean recursive) {
            fileList = new ArrayList<>();
            File f = new File(folder);
            return getListFiles(f, fileType, recursive);
        }

        public static String getSDCardRoot() {
            return com.hihonor.sci.FileUtils.getSDCardRoot();
        }

        /**
         * Returns the base folder that compressed and preview images go under. The path is rebuilt
         * from the SD-card root whenever sExternalStorageMounted is false or the cached text
         * contains "null", which the starting value does, so the first call always builds it.
         */
        public static String getSaveFilePath() {
            if (!sExternalStorageMounted || sSaveFilePath.contains("null")) {
                sSaveFilePath = com.hihonor.sci.FileUtils.getSDCardRoot() + DEFAULT_STORE_PATH;
            }
            return sSaveFilePath;
        }

        /**
         * "/mnt/sdcard2" counts only when primary external storage is mounted and that folder
         * exists; otherwise 0.
         */
        private static long getSdcard2StorageAvailableSpace() {
            long sdcard2Available = 0;
            String sdcardState = Environment.getExternalStorageState();
            if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                return sdcard2Available;
            }
            String path = getSdcard2StorageDirectory();
            File externalFile = new File(path);
            if (!externalFile.exists()) {
                return sdcard2Available;
            }
            StatFs fs = new StatFs(path);
            return ((long) fs.getBlockSize()) * ((long) fs.getAvailableBlocks());
        }

        /**
         * True when any of the three locations has free bytes, so a missing removable card still
         * passes if internal external storage has space.
         */
        public static boolean isExistSDCard() {
            return getAvailableSizeOfSDCard() > 0;
        }

        public static boolean isFileExist(String strFile) {

            if (TextUtils.isEmpty(strFile)) {
                return false;
            }

            File file = new File(strFile);
            return file.exists();

        }

        /**
         * Copies sizeRead bytes from fis into file2 in 1 KB chunks and logs any IOException
         * instead of throwing. The loop stops on the byte count measured before the copy, so the
         * source is expected to keep at least that length while it is read.
         */
        private static void writeToOutFile(File file2, FileInputStream fis, long sizeRead) {
            OutputStream outStream = null;
            FileOutputStream fileout = null;
            BufferedInputStream bufferin = null;
            try {
                fileout = new FileOutputStream(file2);
                outStream = new BufferedOutputStream(fileout);
                bufferin = new BufferedInputStream(fis);
                byte[] readbuf = new byte[1024];
                long readSize = 0;
                // Counts bytes actually read, which may be fewer than 1024 per pass.
                while (readSize < sizeRead) {
                    int readOne = bufferin.read(readbuf);
                    outStream.write(readbuf, 0, readOne);
                    readSize += readOne;
                }

            } catch (FileNotFoundException e) {
                LogApi.e(TAG, "readfromInFile:" + e.getMessage());
            } catch (IOException e) {
                LogApi.e(TAG, "writeToOutFile:" + e.getMessage());
            } finally {
                try {
                    // The buffered stream is closed first so its remaining bytes are flushed into
                    // fileout; closing fileout first would drop them. Closing bufferin also closes
                    // fis, which copyfile closes again afterwards.
                    if (outStream != null) {
                        outStream.close();
                    }
                    if (fileout != null) {
                        fileout.close();
                    }
                    if (bufferin != null) {
                        bufferin.close();
                    }
                } catch (IOException e) {
                    LogApi.e(TAG, "writeToOutFile:" + e.getMessage());
                }
            }
        }

        /**
         * Writes each source file into zipFile as one entry named only by its file name, so folder
         * structure is lost. A file that cannot be read, or a second file with a name already
         * used, fails inside zipFilesToStream and is logged and skipped while the others are still
         * written.
         */
        public static void zipFiles(File[] srcFiles, File zipFile) {
            ZipOutputStream zipOs = null;
            try {
                zipOs = new ZipOutputStream(new FileOutputStream(zipFile));
                // srcFiles must not be null; the loop reads its length directly.
                for (int i = 0; i < srcFiles.length; i++) {
                    zipFilesToStream(srcFiles[i], zipOs);
                }
            } catch (IOException e) {
                LogApi.e(TAG, "output zip file stream exception:" + e.getMessage());
            } finally {
                if (zipOs != null) {
                    try {
                        zipOs.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, " zipFiles(): IOException" + e.getMessage());
                    }
                }
            }
        }

        /**
         * Adds one entry for src and copies its bytes into the shared zip stream through a fresh
         * buffer.
         */
        private static void zipFilesToStream(File src, ZipOutputStream zipOs) {
            FileInputStream inFis = null;
            OutputStream outStream = null;
            BufferedInputStream bufferin = null;
            byte[] buf = new byte[1024];
            try {
                inFis = new FileInputStream(src);
                bufferin = new BufferedInputStream(inFis);
                // A duplicate entry name makes putNextEntry throw a ZipException, which the
                // IOException catch below logs.
                zipOs.putNextEntry(new ZipEntry(src.getName()));

                // The buffer wraps the zip stream for this entry only; it must be flushed before
                // the next putNextEntry, or its leftover bytes would land in the next entry.
                outStream = new BufferedOutputStream(zipOs);
                int readLen;
                while ((readLen = bufferin.read(buf)) > 0) {
                    outStream.write(buf, 0, readLen);
                }
            } catch (IOException e) {
                LogApi.e(TAG, "input file stream exception:" + e.getMessage());
            } finally {
                if (inFis != null) {
                    try {
                        inFis.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "zipFilesToStream() input file stream exception:" +
                                e.getMessage());
                    }
                }
                if (bufferin != null) {
                    try {
                        bufferin.close();
                    } catch (IOException e) {
                        LogApi.e(TAG, "zipFilesToStream() input file stream exception:" +
                                e.getMessage());
                    }
                }
                if (outStream != null) {
                    /* only flush: closing would also close the shared zip stream */
                    try {
                        outStream.flush();
                    } catch (IOException e) {
                        LogApi.e(TAG, "zipFilesToStream() output file stream exception:" +
                                e.getMessage());
                    }
                }
            }
        }

        /**
         * Collects canonical paths into fileList. A folder is entered only when recursive is true;
         * otherwise the folder itself is checked like a file, so a non-recursive call on "/logs"
         * with type "txt" returns an empty list, and with an empty type returns just "/logs".
         */
        private static List<String> getListFiles(File file, String fileType, boolean recursive) {
            // listFiles returns null for a folder that cannot be read; the list so far is returned
            // unchanged.
            if (file.isDirectory() && recursive) {
                File[] flieFodler = file.listFiles();
                if (flieFodler == null) {
                    return fileList;
                }
                for (int i = 0; i < flieFodler.length; i++) {
                    getListFiles(flieFodler[i], fileType, recursive);
                }
            } else {
                String strFileName;
                try {
                    // If canonicalisation fails an empty new list is returned, but the recursive
                    // caller ignores the return value, so only this one file is skipped from the
                    // shared list.
                    strFileName = file.getCanonicalPath();
                } catch (IOException e) {
                    LogApi.e(TAG, "getListFiles getCanonicalPath failed");
                    return new ArrayList<>();
                }
                // The extension is the text after the last dot in the whole path, so "/a.b/c"
                // gives "b/c", which matches no plain type.
                if (fileType != null && !fileType.equals("")) {
                    String end = "";
                    int indexSeparator = strFileName.lastIndexOf(".");
                    if (indexSeparator != -1) {
                        end = strFileName.substring(indexSeparator + 1, strFileName.length());
                    }
                    if (end.equals(fileType)) {
                        fileList.add(strFileName);
                    }
                } else {
                    fileList.add(strFileName);
                }
            }
            return fileList;
        }

        /**
         * Returns the largest of the three sizes.
         */
        private static long compareValue(long externalStorageSize, long sdcard2StorageAvailableSpace,
                long emmcStorageSize) {
            long value = externalStorageSize > sdcard2StorageAvailableSpace ? externalStorageSize :
                    sdcard2StorageAvailableSpace;
            value = value > emmcStorageSize ? value : emmcStorageSize;
            return value;
        }

        /**
         * Fixed mount points checked besides primary external storage.
         */
        private static final String getEmmcStorageDirectory() {
            return "/mnt/emmc";
        }

        private static final String getSdcard2StorageDirectory() {
            return "/mnt/sdcard2";
        }
    }

    /**
     * Keeps a periodic wake-up going with a one-shot alarm that re-arms itself. startKeepAlive
     * registers a receiver for "<package>.KEEPALIVE" and sets the first alarm, each receipt calls
     * SciSys.keepAlive and sets the next alarm one interval later, and stopKeepAlive cancels the
     * alarm and unregisters. The receiver field doubles as the running flag.
     */
    public static final class KeepAlive {

        private static final String BROADCAST_KEEPALIVE = ".KEEPALIVE";
        /**
         * Interval in milliseconds, 330,000 by default; setKeepAlive changes it, and the change
         * takes effect the next time the alarm is re-armed, not for an alarm already set.
         */
        private static long keepAliveInterval = 330 * 1000;
        private static KeepAliveBrdReceiver mKeepAliveBroadcastReceiver = null;
        private static PendingIntent pendingIntent = null;

        /**
         * Creates the broadcast PendingIntent once and keeps it for the process, bound to the
         * first context passed. Because the action and request code 0 never change, cancel() in
         * resetAlarm and setAlarm matches the alarm set earlier.
         */
        private static PendingIntent getPendingIntent(Context context) {
            if (pendingIntent == null) {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + BROADCAST_KEEPALIVE);
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);
            }
            return pendingIntent;
        }

        public static void isBastetAvailable() {
            SciSys.isBastetAvailable();
        }

        public static void keepAlive() {
            SciSys.keepAlive();
        }

        /**
         * Cancels any pending keep-alive alarm; the receiver stays registered.
         */
        private static void resetAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getPendingIntent(context));
        }

        /**
         * Sets a single alarm at startTime plus intval on the elapsed-realtime clock, which keeps
         * counting in deep sleep and wakes the device. With isReset true any earlier alarm for the
         * same intent is cancelled first, so only one is pending. set() may be delivered inexactly
         * on newer platform versions, so the period is approximate.
         */
        private static void setAlarm(Context context, long startTime, long intval,
                boolean isReset) {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingItent = getPendingIntent(context);
            if (isReset) {
                alarmManager.cancel(pendingItent);
            }
            long nextTime = startTime + intval; /* next time to trigger the alarm */
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, pendingItent);
        }

        /**
         * Takes seconds and stores milliseconds, so 60 becomes 60,000; no alarm is changed here.
         */
        public static void setKeepAlive(long intervalInSecond) {
            LogApi.d(TAG, "resetKeepAlive interval(s):" + intervalInSecond);
            keepAliveInterval = intervalInSecond * 1000;
            LogApi.d(TAG, "resetKeepAlive KeepAliveInterval(ms):" + keepAliveInterval);
        }

        /**
         * Starts the cycle once; while a receiver is registered, further calls do nothing, so a
         * new interval only applies from the next re-arm.
         */
        public static void startKeepAlive(Context context) {
            if (context == null) {
                LogApi.e(TAG, "startKeepAlive ctx is null.");
                return;
            }
            if (null == mKeepAliveBroadcastReceiver) {
                LogApi.d(TAG, "startKeepAlive interval(ms):" + keepAliveInterval);
                mKeepAliveBroadcastReceiver = new KeepAliveBrdReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(context.getPackageName() + BROADCAST_KEEPALIVE);
                // Registered as exported but limited by the broadcaster permission given, so only
                // senders holding that permission can deliver the action.
                context.registerReceiver(mKeepAliveBroadcastReceiver,
                        filter, "com.hihonor.rcs.RCS_BROADCASTER", null,
                        Context.RECEIVER_EXPORTED);
                // The first alarm fires one full interval from now, not at once.
                setAlarm(context, SystemClock.elapsedRealtime(),
                        keepAliveInterval, true);
            }
        }

        /**
         * Must get the same context used in startKeepAlive, because unregisterReceiver on a
         * different context throws IllegalArgumentException. The alarm is cancelled before
         * unregistering, and clearing the field lets startKeepAlive run again.
         */
        public static void stopKeepAlive(Context context) {
            if (context == null) {
                LogApi.e(TAG, "stopKeepAlive ctx is null.");
                return;
            }
            if (null != mKeepAliveBroadcastReceiver) {
                LogApi.d(TAG, "stopKeepAlive");
                resetAlarm(context);
                context.unregisterReceiver(mKeepAliveBroadcastReceiver);
                mKeepAliveBroadcastReceiver = null;
            }
        }

        /**
         * Receives the alarm broadcast, pings native code, and sets the next alarm so the cycle
         * continues.
         */
        public static class KeepAliveBrdReceiver extends BroadcastReceiver {

            /**
             * The private constructor means only KeepAlive creates this receiver.
             */
            private KeepAliveBrdReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    LogApi.d(TAG, "KeepAliveBrdReceiver keepAlive.");
                    // The ping runs before re-arming, so the gap between pings is one interval
                    // plus however long this call takes.
                    SciSys.keepAlive();
                    setAlarm(
                            context,
                            SystemClock.elapsedRealtime(),
                            keepAliveInterval,
                            true);
                } catch (StackOverflowError error) {
                    LogApi.e(TAG, "KeepAliveBrdReceiver: onReceive StackOverflowError.");
                }
            }
        }
    }

    /**
     * Watches the global "mobile_data" setting and, on each change, reads the current state
     * through setMobileDataEnabled and reports it to native code. mHasSetObserverChange keeps
     * register and unregister paired, so repeated calls do not register twice.
     */
    public static final class MobileDataObserver extends ContentObserver {
        private static final String MOBILE_DATA = "mobile_data";
        private static final String TAG = "MobileDataObserver";
        private Context mContext;
        private boolean mHasSetObserverChange = false;

        public MobileDataObserver(Context context) {
            // new Handler() binds to the looper of the constructing thread, so the observer must
            // be built on a thread that has one, and onChange runs on that thread.
            super(new Handler());
            this.mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The change notice carries no value; the state is read again each time.
            setMobileDataEnabled(mContext);
        }

        /**
         * Registers once with notifyForDescendants set; a null context makes this and
         * unregisterObserver do nothing.
         */
        public void registerObserver() {
            if (mContext == null) {
                return;
            }
            if (!mHasSetObserverChange) {
                mContext.getContentResolver().registerContentObserver(
                        Settings.Global.getUriFor(MOBILE_DATA), true, this);
                mHasSetObserverChange = true;
            }
        }

        public void unregisterObserver() {
            if (mContext == null) {
                return;
            }
            if (mHasSetObserverChange) {
                mContext.getContentResolver().unregisterContentObserver(this);
                mHasSetObserverChange = false;
            }
        }
    }

    /**
     * Network helpers: finding the type of the active network and its addresses, and telling
     * native code about connects and disconnects. Two sets of codes meet here: getNetworkType
     * returns 1 to 4, while procNetConnect sends the codes 0, 5, 8, 10 and 20 chosen in the notify
     * methods.
     */
    public static final class NetUtils {
        public static final int NETWORK_TYPE_2G = 3;
        public static final int NETWORK_TYPE_3G = 2;
        public static final int NETWORK_TYPE_UNKNOWN = 4;
        public static final int NETWORK_TYPE_WIFI = 1;
        /**
         * The content URI of the preferred APN, read by getAPN.
         */
        private static final Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
        private static final String TAG = NetUtils.class.getSimpleName();
        /**
         * Same value as TelephonyManager.NETWORK_TYPE_LTE, compared against the mobile subtype.
         */
        private static int NETWORK_TYPE_LTE = 13;
        /**
         * Upper bound for the DNS timers, compared against values given in seconds, so they are
         * capped at 10,000 seconds before being turned into milliseconds.
         */
        private static long MAX_TIME_LEN = 10 * 1000;
        /**
         * What was last sent to notifyNetConnectNative; procNetConnect compares against it to skip
         * repeats, and notifyNetDisconnect clears it so the next connect is always sent.
         */
        private static PhoneDataConnectInfo lastPhoneDataConnectInfo = null;

        /**
         * Returns the "apn" column of the preferred APN row, or "" when there is no context, no
         * row, no such column or any error. A null cursor makes moveToFirst throw a
         * NullPointerException, which the RuntimeException catch turns into "".
         */
        private static String getAPN(Context context) {
            String apnName = "";
            if (context == null) {
                return apnName;
            }
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(apnUri,
                        null, null, null, null);
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("apn");
                    if (index >= 0) {
                        apnName = cursor.getString(index);
                    }
                }
                return apnName;
            } catch (RuntimeException e) {
                LogApi.e(TAG, "getAPN: RuntimeException");
                return apnName;
            } catch (Exception e) {
                LogApi.d(TAG, "getAPN() Exception: " + e.getMessage());
                return apnName;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private static NetworkInfo getActiveNetworkInfo(Context context) {
            if (context == null) {
                return null;
            }
            ConnectivityManager connectManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectManager != null ? connectManager.getActiveNetworkInfo() : null;
        }

        public static String getDnsSeverIpV4() {
            LocalIp.LocalIpCallback ipCallBack = LocalIp.getLocalIpCallback();
            if (ipCallBack == null) {
                LogApi.e(TAG, "getLocalIp: getLocalIpCallback is null.");
                return "0.0.0.0";
            }
            String ip = ipCallBack.getDnsSeverIpV4();
            return ip;
        }

        public static String getDnsSeverIpV6() {
            LocalIp.LocalIpCallback ipCallBack = LocalIp.getLocalIpCallback();
            if (ipCallBack == null) {
                LogApi.e(TAG, "getLocalIp: getLocalIpCallback is null.");
                return "0.0.0.0";
            }
            String ip = ipCallBack.getDnsSeverIpV6();
            return ip;
        }

        public static String getIpv4(Context context) {
            if (context == null) {
                return "0.0.0.0";
            }

            ConnectivityManager systemManager;
            systemManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            /* getActiveLinkProperties is a hidden API, so it is called by reflection */
            Class ConnectivityManagerClass = systemManager.getClass();
            Method method = null;
            try {
                method = ConnectivityManagerClass.getMethod("getActiveLinkProperties");
                Object linkProperties = method.invoke(systemManager);
                if (linkProperties == null) {
                    LogApi.d(TAG, "getIpv4, active link prop is unavailable.");
                    return "0.0.0.0";
                }

                method = Class.forName("android.net.LinkProperties").getMethod("getAddresses");
                Collection<InetAddress> collection = (Collection) method.invoke(linkProperties);
                // The first IPv4 address in the link's list is returned; no further filtering is
                // done.
                for (InetAddress inetAddress : collection) {
                    if (inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        LogApi.d(TAG, "getIpv4: " + ip);
                        return ip;
                    }
                    LogApi.d(TAG, "getIpv4, no ipv4 address found.");
                }
            } catch (RuntimeException e) {
                LogApi.e(TAG, "getIpv4 getActiveLinkProperties exception: RuntimeException");
            } catch (Exception e) {
                LogApi.e(TAG, "getIpv4 getActiveLinkProperties exception:" + e.getMessage());
            }
            return "0.0.0.0";
        }

        public static String getIpv6(Context context) {
            if (context == null) {
                return null;
            }
            ConnectivityManager systemManager;
            systemManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            /* getActiveLinkProperties is a hidden API, so it is called by reflection */
            Class ConnectivityManagerClass = systemManager.getClass();
            Method method = null;
            try {
                method = ConnectivityManagerClass.getMethod("getActiveLinkProperties");
                Object linkProperties = method.invoke(systemManager);
                if (linkProperties == null) {
                    LogApi.d(TAG, "getIpv6, active link prop is unavailable.");
                    return null;
                }

                method = Class.forName("android.net.LinkProperties").getMethod("getAddresses");
                Collection<InetAddress> collection = (Collection) method.invoke(linkProperties);
                for (InetAddress inetAddress : collection) {
                    if (inetAddress instanceof Inet6Address) {
                        String ip = inetAddress.getHostAddress();
                        LogApi.d(TAG, "getIpv6: " + ip);
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            LogApi.d(TAG, "getIpv6, is find ok.");
                            return ip;
                        }
                    }
                    LogApi.d(TAG, "getIpv6, no ipv6 address found.");
                }
            } catch (RuntimeException e) {
                LogApi.e(TAG, "getIpv6 getActiveLinkProperties exception: RuntimeException");
            } catch (Exception e) {
                LogApi.e(TAG, "getIpv6 getActiveLinkProperties exception:" + e.getMessage());
            }

            return null;
        }

        public static String getLocalIp() {
            LocalIp.LocalIpCallback ipCallBack = LocalIp.getLocalIpCallback();
            if (ipCallBack == null) {
                LogApi.e(TAG, "getLocalIp: getLocalIpCallback is null.");
                return "0.0.0.0";
            }

            String ip = ipCallBack.getLocalIp();
            LogApi.i(TAG, "LocalIp: " + ip);
            return ip;
        }

        /**
         * Returns 1 (WiFi), 2 (3G), 3 (2G) or 4 (unknown). No context, no connectivity service or
         * no active network gives 4; a connected WiFi is checked before mobile.
         */
        public static int getNetworkType(Context context) {
            int netType;
            if (context == null) {
                return NETWORK_TYPE_UNKNOWN;
            }
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NETWORK_TYPE_UNKNOWN;
            }
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return NETWORK_TYPE_UNKNOWN;
            }
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo != null && NetworkInfo.State.CONNECTED == wifiNetworkInfo.getState()) {
                netType = NETWORK_TYPE_WIFI;
            } else if (mobileNetworkInfo != null && NetworkInfo.State.CONNECTED == mobileNetworkInfo
                    .getState()) {
                // Example: subtype 13 (LTE) is at least UMTS (3) and not CDMA, so it gives 3G;
                // EDGE (2) and CDMA (4) give 2G.
                int subType = mobileNetworkInfo.getSubtype();
                /* UNKNOWN, GPRS, EDGE and CDMA count as 2G, the rest as 3G */
                if (subType >= TelephonyManager.NETWORK_TYPE_UMTS
                        && subType != TelephonyManager.NETWORK_TYPE_CDMA) {
                    netType = NETWORK_TYPE_3G;
                } else {
                    netType = NETWORK_TYPE_2G;
                }
            } else {
                // Reached when an active network exists but neither WiFi nor mobile is connected,
                // for example another transport, and it is reported as the WiFi code.
                netType = NETWORK_TYPE_WIFI;
            }
            return netType;
        }

        /**
         * Returns the connected SSID as the platform gives it, or null; a null context throws
         * inside the try and also gives null.
         */
        private static String getWifiSSID(Context context) {
            String wifiSSID;
            try {
                WifiManager wifiMgr = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                wifiSSID = wifiMgr.getConnectionInfo() != null ? wifiMgr.getConnectionInfo().
                        getSSID() : null;
            } catch (RuntimeException e) {
                LogApi.d(TAG, "getWifiSSID()," + "get wifi ssid : RuntimeException.");
                return null;
            } catch (Exception e) {
                LogApi.d(TAG, "getWifiSSID()," + "get wifi ssid is error.");
                return null;
            }
            if (wifiSSID == null) {
                return null;
            }
            return wifiSSID;
        }

        /**
         * True only when the active network is available, its type name is not empty and the name
         * is not "UNKNOW" (compared without case).
         */
        public static boolean isNetworkAvailable(Context context) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo == null) {
                return false;
            }
            LogApi.d(TAG, "isNetworkAvailable(), networkInfo.getTypeName = "
                    + networkInfo.getTypeName());

            if (!networkInfo.isAvailable() || TextUtils.isEmpty(networkInfo.getTypeName())
                    || "UNKNOW".equalsIgnoreCase(networkInfo.getTypeName())) {
                return false;
            }
            return true;
        }

        /**
         * Sends a connect notice with no reserved IP, IPv6 off and no telephony type.
         */
        public static void notifyNetConnect(Context context) {
            notifyNetConnect(context, false, false, -1);
        }

        /**
         * Reports the active network to native code with real addresses. Mobile types send the
         * IPv6 address first when there is one and then the IPv4 one, each with the APN; other
         * types send the same pair as the WiFi code with the SSID. Without an available active
         * network nothing is sent, not even a disconnect.
         */
        private static void notifyNetConnectDualRegistration(Context context,
                boolean isReservedIp,
                boolean enableIPv6, int netTypeFromTelephonyManager) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            int netType;
            int subType;
            if (networkInfo == null) {
                return;
            }
            if (!networkInfo.isAvailable()) {
                return;
            }
            netType = networkInfo.getType();
            subType = networkInfo.getSubtype();
            // With IPv6 enabled the caller's telephony network type replaces the subtype from
            // NetworkInfo when choosing the code.
            if (enableIPv6) {
                subType = netTypeFromTelephonyManager;
            }
            LogApi.d(TAG, "notifyNetConnect: type=" + netType + ", Subtype=" + subType);

            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    /* get apn */
                    String apn = getAPN(context);

                    // When both addresses exist, two notices are sent in a row; procNetConnect
                    // compares each with only the single last notice, so whether either is skipped
                    // depends on PhoneDataConnectInfo.equals.
                    String procIpv6 = getIpv6(context);
                    if (procIpv6 != null) {
                        setNetworkInfo(context, subType, procIpv6, apn, isReservedIp, enableIPv6,
                            netTypeFromTelephonyManager);
                    }
                    procIpv6 = getIpv4(context);
                    if (procIpv6.equals("0.0.0.0")) {
                        SciLog.d(TAG, "notifyNetConnectDualRegistration: getIP invalid, " +
                                "use getLocalIp func.");
                        procIpv6 = getLocalIp();
                        if (procIpv6.equals("0.0.0.0")) {
                            SciLog.d(TAG, "notifyNetConnectDualRegistration: getIpv4 " +
                                "use getLocalIp func failed!");
                            break;
                        }
                    }
                    setNetworkInfo(
                            context,
                            subType,
                            procIpv6, apn,
                            isReservedIp,
                            enableIPv6,
                            netTypeFromTelephonyManager);
                    break;
                default:
                    // Every non-mobile type is reported with the WiFi code; the SSID goes in the
                    // netName slot and no proxy is set.
                    String wifiSSID = getWifiSSID(context);
                    procIpv6 = getIpv6(context);
                    if (procIpv6 != null) {
                        procNetConnect(NETWORK_TYPE_WIFI, procIpv6, wifiSSID, null,
                                isReservedIp, enableIPv6);
                    }
                    procIpv6 = getIpv4(context);
                    if (procIpv6.equals("0.0.0.0")) {
                        SciLog.d(TAG, "notifyNetConnectDualRegistration default: " +
                                "getIP invalid, use getLocalIp func.");
                        procIpv6 = getLocalIp();
                        if (procIpv6.equals("0.0.0.0")) {
                            SciLog.d(TAG, "notifyNetConnectDualRegistration: " +
                                "getIpv4 use getLocalIp func failed!");
                            break;
                        }
                    }
                    procNetConnect(NETWORK_TYPE_WIFI, procIpv6, wifiSSID, null,
                            isReservedIp, enableIPv6);
                    break;
            }
        }

        /* net type codes for ims: 0 UNKNOWN, 5 3GPP_GERAN, 8 3GPP_CDMA, 10 3GPP_HSPA, 20 3GPP_UTRAN (LTE) */
        private static void notifyNetConnectSingleRegistration(
            Context context, boolean isReservedIp, boolean enableIPv6) {

            // Reports only a network type code, with no address, name or proxy, for use when
            // registration runs over the IMS APN. With no available network, code 5 is still sent
            // when isReservedIp is set, so native code gets a type during login; otherwise nothing
            // is sent.
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            int netType;
            int subType;
            if (networkInfo == null || !networkInfo.isAvailable()) {
                if (isReservedIp) {
                    LogApi.d(TAG, "notifyNetConnectSingleRegistration login:"
                            + " set 3GPP_GERAN for ims");
                    procNetConnect(
                        5, null, null, null,
                        isReservedIp, enableIPv6);
                }
                return;
            }

            netType = networkInfo.getType();
            subType = networkInfo.getSubtype();

            LogApi.d(TAG, "notifyNetConnectSingleRegistration: type=" + netType +
                    ", Subtype=" + subType);

            // The mobile types map by subtype. Plain TYPE_MOBILE sends code 0 when its subtype is
            // 0. Every other network type is reported as 20.
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    if (subType == 0) {
                        LogApi.d(TAG, "notifyNetConnectSingleRegistration:"
                                + " set UNKNOWN for ims");
                        procNetConnect(
                                0,
                                null,
                                null, null, isReservedIp, enableIPv6);
                        break;
                    }
                    // A known subtype goes on to the mapping below.
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    // Example: GPRS (1) sends 8, HSPA (10) sends 10, LTE (13) sends 20, and UMTS
                    // (3) falls to the default and sends 5.
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            LogApi.d(TAG, "notifyNetConnectSingleRegistration:"
                                    + " set 3GPP_CDMA for ims");
                            procNetConnect(
                                    8,
                                    null,
                                    null, null, isReservedIp, enableIPv6);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            LogApi.d(TAG, "notifyNetConnectSingleRegistration:"
                                    + " set 3GPP_HSPA for ims");
                            procNetConnect(
                                    10,
                                    null,
                                    null, null, isReservedIp, enableIPv6);
                            break;
                        default:
                            if (subType == NETWORK_TYPE_LTE) {
                                LogApi.d(TAG, "notifyNetConnectSingleRegistration:"
                                        + " set 3GPP_UTRAN (LTE) for ims");
                                procNetConnect(
                                        20,
                                        null,
                                        null, null, isReservedIp, enableIPv6);
                            } else {
                                LogApi.d(TAG, "notifyNetConnectSingleRegistration:"
                                        + " set 3GPP_GERAN for ims");
                                procNetConnect(
                                        5,
                                        null,
                                        null, null, isReservedIp, enableIPv6);
                            }
                            break;
                    }
                    break;
                // Non-mobile types, WiFi included, use the same code as LTE.
                default:
                    LogApi.d(TAG, "notifyNetConnectSingleRegistration wifi:"
                            + " set 3GPP_UTRAN (LTE) for ims");
                    procNetConnect(20,
                            null,
                            null, null, isReservedIp, enableIPv6);
                    break;
            }
        }

        /**
         * Shares the class lock with procNetConnect, so clearing the last notice cannot interleave
         * with a connect. While the IMS APN is in use the disconnect is ignored and the last
         * notice is kept.
         */
        public synchronized static void notifyNetDisconnect() {
            if (LoginApi.getUseImsApn()) {
                LogApi.d(TAG, "notifyNetDisconnect, ignore disconnect for ims.");
                return;
            }
            LogApi.d(TAG, "notifyNetDisconnect, clear lastPhoneDataConnectInfo.");
            // Cleared so the next connect is sent even if it matches what was sent before.
            lastPhoneDataConnectInfo = null;
            SciSys.notifyNetDisconnect();
        }

        /**
         * The single point where connect notices reach native code. A notice equal to the last one
         * is skipped unless isReservedIp is set, which forces it through; the stored notice is
         * replaced before the native call.
         */
        private synchronized static void procNetConnect(int netType, String ipAddr, String netName,
            String proxyName, boolean isReservedIp, boolean enableIPv6) {
            PhoneDataConnectInfo phoneDataConnectInfo =
                    new PhoneDataConnectInfo(netType, ipAddr, netName, proxyName);
            if (phoneDataConnectInfo.equals(lastPhoneDataConnectInfo) && !isReservedIp) {
                LogApi.d(TAG, "procNetConnect net info has not changed, nothing todo.");
                return;
            }
            lastPhoneDataConnectInfo = phoneDataConnectInfo;
            SciSys.notifyNetConnectNative(netType, ipAddr, netName, proxyName, enableIPv6);
        }

        /**
         * Takes seconds and sends milliseconds, capped first: 5 gives 5,000 and 20,000 gives
         * 10,000 seconds, that is 10,000,000 ms. Only the upper bound is checked; zero or negative
         * values pass through.
         */
        public static int setDnsQryOnceTimeLen(long timeLen) {
            LogApi.d(TAG, "setDnsQryOnceTimeLen timeLen = " + timeLen + "s.");
            if (timeLen > MAX_TIME_LEN) {
                timeLen = MAX_TIME_LEN;
            }
            return SciCfg.setDnsQryOnceTimeLenNative(timeLen * 1000);
        }

        public static int setDnsTotalQryTimeLen(long timeLen) {
            LogApi.d(TAG, "setDnsTotalQryTimeLen timeLen = " + timeLen + "s.");
            if (timeLen > MAX_TIME_LEN) {
                timeLen = MAX_TIME_LEN;
            }
            return SciCfg.setDnsTotalQryTimeLenNative(timeLen * 1000);
        }

        /**
         * Maps a mobile subtype to the code sent with the address: GPRS, EDGE, CDMA and 1xRTT send
         * 8, HSPA and HSPAP send 10, LTE sends 20 with netName "LTE", and every other subtype
         * sends 5. The APN goes in procNetConnect's proxyName argument.
         */
        private static void setNetworkInfo(Context context, int
                netTypeFromConnectivityManager, String ipAddr, String apn,
                boolean isReservedIp, boolean enableIPv6, int netTypeFromTelephonyManager) {
            switch (netTypeFromConnectivityManager) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:

                    procNetConnect(8, ipAddr,
                            null, apn, isReservedIp, enableIPv6);
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    LogApi.d(TAG, "notifyNetConnect: Notify netType is HSPA");
                    procNetConnect(10,
                            ipAddr, null, apn, isReservedIp, enableIPv6);
                    break;
                default:
                    if (netTypeFromConnectivityManager == NETWORK_TYPE_LTE) {
                        procNetConnect(20,
                                ipAddr, "LTE", apn, isReservedIp, enableIPv6);
                    } else if (0 != SciCfg.getSdkVersion()) {
                        netTypeFromConnectivityManager =
                                getNetworkType(context);
                        LogApi.d(TAG, "not main notifyNetConnect," +
                                        "netType = " + netTypeFromConnectivityManager);
                        procNetConnect(
                            5,
                            ipAddr,
                            null,
                            apn, isReservedIp, enableIPv6);
                    } else {
                        procNetConnect(5,
                                ipAddr, null, apn, isReservedIp, enableIPv6);
                    }
                    break;
            }
        }

        /**
         * Sets the DNS servers in native code before any connect notice, then picks single
         * registration when LoginApi says the IMS APN is used and dual registration otherwise.
         */
        public static void notifyNetConnect(Context context, boolean isReservedIp,
            boolean enableIPv6, int netTypeFromTelephonyManager) {
            SciCfg.setDnsSeverIpNative(getDnsSeverIpV4(), getDnsSeverIpV6());
            if (LoginApi.getUseImsApn()) {
                notifyNetConnectSingleRegistration(context, isReservedIp, enableIPv6);
                return;
            }
            notifyNetConnectDualRegistration(context, isReservedIp, enableIPv6,
                    netTypeFromTelephonyManager);
        }
    }

    /**
     * Phone number helpers. Some hand numbers to native code for URI conversion and comparison;
     * others normalize text locally with fixed country settings and North American length rules.
     */
    public static final class PhoneUtils {

        private static final int MIN_PHONE_LENGTH = 7;
        private static final int MAX_PHONE_LENGTH = 11;
        private static final int PHONE_LENGTH_WITHOUT_COUNTRY_CODE = 10;
        /**
         * Matches an optional "+", an optional "1", one of the listed three-digit prefixes and
         * then exactly seven digits from 1 to 9. Example: "+18001234567" matches, so
         * getFormatedNumberX returns null; "8001230567" does not, because of its 0.
         */
        private static final String IGNORE_NUMBER_REGX =
                "^(\\+)?(1)?" +
                "(800|811|822|833|844|855|866|" + "877|888|899|911)" +
                "[1-9]{7}$";
        /**
         * Defaults used by formatNumberToInternational; the "+86" code is assumed to have two
         * digits after the "+", because "00" plus the code is stripped as four characters.
         */
        private static String COUNTRY_AREA_CODE = "0";
        private static String COUNTRY_CODE = "+86";
        private static final String COUNTRY_CODE_START_WITH_ZERO = "011";
        private static final String COUNTRY_CODE_1 = "1";
        private static final String PLUS = "+";
        private static final String COMMA = ",";
        private static final String SHARP = "#";
        private static final String STAR = "*";

        /**
         * Converts the number to a URI in native code and returns that URI's user part; null or
         * empty input gives null.
         */
        public static String adjustNumber(String number) {
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            String uriTmp = SciCfg.adjustNumberToUriXNative(number);
            return SciCfg.getUriUserPartNative(uriTmp);
        }

        public static String adjustNumberToUri(String number) {
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            return SciCfg.adjustNumberToUriXNative(number);
        }

        /**
         * Passes the number through CountryCodeUtil.adjustNumberIfRussNum before the native URI
         * conversion, unlike adjustNumberToUri.
         */
        public static String adjustNumberX(String number) {
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            number = CountryCodeUtil.adjustNumberIfRussNum(number);
            return SciCfg.adjustNumberToUriXNative(number);
        }

        /**
         * Both sides are stripped of spaces, dashes, brackets and apostrophes before the native
         * compare; null becomes "".
         */
        public static boolean compareUri(String number1, String number2) {
            String tmpUri1, tmpUri2;
            tmpUri1 = phoneNumFomat(number1);
            tmpUri2 = phoneNumFomat(number2);
            return SciCfg.compareUriNative(
                    tmpUri1, tmpUri2);
        }

        /**
         * Strips a "tel:" or "sip:" scheme and anything from "@" on, so "sip:123@host" gives "123"
         * and "tel:+123" gives "+123". The scheme is expected at the start, because the first four
         * characters are dropped wherever it was found.
         */
        public static String extractNumberFromNumber(String uri) {
            if (uri == null || TextUtils.isEmpty(uri)) {
                return null;
            }
            try {
                String number = uri;
                int index = number.indexOf("tel:");
                int index1 = -1;
                if (index != -1) {
                    number = number.substring(4);
                } else {
                    index1 = number.indexOf("sip:");
                    if (index1 != -1) {
                        number = number.substring(4);
                    }
                }
                int ii = number.indexOf("@");
                if (ii != -1) {
                    number = number.substring(0, ii);
                }
                return number;
            } catch (RuntimeException e) {
                LogApi.e(TAG, "extractNumberFromNumber:RuntimeException");
            } catch (Exception e) {
                LogApi.e(TAG, "extractNumberFromNumber:Exception");
            }
            return null;
        }

        /**
         * Pulls the number out of a header-style value and makes it international. Example: "Name
         * <sip:+123@host;user=phone>" gives "sip:+123@host;user=phone", then "+123", which
         * formatNumberToInternational keeps. A "<" without ">" or a "sip:" without "@" makes
         * substring throw, and the result is null.
         */
        public static String extractNumberFromUri(String uridString) {
            if (uridString == null || TextUtils.isEmpty(uridString)) {
                return null;
            }
            try {
                String uri = uridString;
                int index, index1 = -1;
                int index2 = uri.indexOf("<");
                if (index2 != -1) {
                    uri = uri.substring(index2 + 1, uri.indexOf(">", index2));
                }
                index = uri.indexOf("tel:");
                if (index != -1) {
                    uri = uri.substring(index + 4);
                }
                // tel and sip are checked one after the other, so a tel value that still contains
                // "sip:" is cut again.
                index = uri.indexOf("sip:");
                if (index != -1) {
                    index1 = uri.indexOf("@", index);
                    uri = uri.substring(index + 4, index1);
                }
                index = uri.indexOf(";");
                if (index != -1) {
                    uri = uri.substring(0, index);
                }

                return PhoneUtils.formatNumberToInternational(uri);
            } catch (RuntimeException e) {
                LogApi.e(TAG, "RuntimeException");
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Strips separators and adds the fixed country code. Examples: "0086123456" becomes
         * "+86123456", "0123" becomes "+86123", "123" becomes "+86123", and "+1555" is left as it
         * is. Null gives null.
         */
        public static String formatNumberToInternational(String number) {
            if (number == null) {
                return null;
            }
            number = PhoneNumberUtils.stripSeparators(number.trim());
            String countryCode = COUNTRY_CODE.substring(1);
            if (number.startsWith("00" + countryCode)) {
                number = COUNTRY_CODE + number.substring(4);
            } else if (COUNTRY_AREA_CODE.length() > 0 && number.startsWith(COUNTRY_AREA_CODE)) {
                number = COUNTRY_CODE + number.substring(COUNTRY_AREA_CODE.length());
            } else if (!number.startsWith("+")) {
                number = COUNTRY_CODE + number;
            }
            return number;
        }

        /**
         * Formats seconds as "MM:SS", or "HH:MM:SS" from one hour up. Examples: 65 gives "01:05",
         * 3725 gives 1 hour, (62 % 60) = 2 minutes and 5 seconds, "01:02:05"; 0 gives "00:00" and
         * a negative value gives null.
         */
        public static String getCallDurationTime(int second) {
            if (second < 0) {
                return null;
            }

            int hour = second / 3600;
            int minute;
            // Minutes wrap at 60 only once an hour is shown, since the hour field then carries the
            // rest.
            if (second / 60 >= 60) {
                minute = (second / 60) % 60;
            } else {
                minute = second / 60;
            }

            int realSecond = second % 60;

            DecimalFormat dialog = new DecimalFormat("00");
            String hourStr = dialog.format(hour);
            String minuteStr = dialog.format(minute);
            String secondStr = dialog.format(realSecond);

            String callTime = null;

            if (second == 0) {
                callTime = "00:00";
                return callTime;
            }

            if (hour > 0) {
                callTime = hourStr + ":" + minuteStr + ":" + secondStr;
                return callTime;
            }

            callTime = minuteStr + ":" + secondStr;
            return callTime;
        }

        /**
         * Accepts only a few number shapes after stripping dashes, brackets and spaces, and
         * returns null for everything else. Kept: "+" plus 11 digits as given; "011" plus 11
         * digits as "+" plus those digits; "1" plus 10 digits whose second digit is 1 to 9 as
         * "+1..."; 7 or 10 digits starting 2 to 9 as given. Example: "(212) 555-0123" gives
         * "2125550123".
         */
        public static String getFormatedNumberX(String number) {
            if (number == null || number.length() == 0) {
                return null;
            }

            // Numbers starting with "*" or "#" are refused before any other check.
            if (number.startsWith(STAR) || number.startsWith(SHARP)) {
                return null;
            }

            number = number.replaceAll("-", "")
                    .replaceAll("\\(", "")
                    .replaceAll("\\)", "")
                    .replaceAll(" ", "");

            if (isMatch(IGNORE_NUMBER_REGX, number)) {
                return null;
            }

            String match = "^[0-9]{11}$";
            // Stripping can leave an empty string, for example from "--", which then gets null.
            if (number.length() > 0) {
                if (number.startsWith(PLUS)) {
                    String target = number.substring(1);
                    if (isMatch(match, target)) {
                        return number;
                    }
                } else if (number.startsWith(COUNTRY_CODE_START_WITH_ZERO)) {
                    // Example: "01112125550123" becomes "+12125550123".
                    String tmpStr = number.substring(3);
                    if (isMatch(match, tmpStr)) {
                        number = PLUS + tmpStr;
                        return number;
                    }
                } else if (number.startsWith(COUNTRY_CODE_1)
                        && number.length() == PHONE_LENGTH_WITHOUT_COUNTRY_CODE + 1) {
                    String regex = "^[1-9]$";
                    String targetStr = number.substring(1, 2);
                    if (isMatch(regex, targetStr) && isMatch(match, number)) {
                        number = PLUS + number;
                        return number;
                    }
                } else if (isMatch("^[2-9]\\d+", number)) {
                    // A number starting 2 to 9 that is neither 7 nor 10 digits long gets null.
                    if (number.length() == MIN_PHONE_LENGTH) {
                        if (isMatch("^[0-9]{7}$", number)) {
                            return number;
                        }
                    } else {
                        if (number.length() == PHONE_LENGTH_WITHOUT_COUNTRY_CODE
                                && isMatch("^[0-9]{10}$", number)) {
                            return number;
                        }
                    }
                }
            }
            return null;
        }

        public static int getMaxUriLenForCmp() {
            return SciCfg.getMaxUriLenForCmp();
        }

        /**
         * Chatbot service ids are formatted by MessageUtil and skip the number path; otherwise a
         * number that is empty after stripping gives "" without calling native code.
         */
        public static String getOnlyUri(String uri) {
            if (MessageUtil.isChatbotServiceId(uri)) {
                return MessageUtil.formatChatbotServiceId(uri);
            }
            String tmpUri = null;
            tmpUri = phoneNumFomat(uri);
            if (TextUtils.isEmpty(tmpUri)) {
                return "";
            }
            return SciCfg.getOnlyUriNative(tmpUri);
        }

        /**
         * Uses find(), so a pattern only checks the whole string when it is anchored with ^ and $,
         * as every pattern in this class is.
         */
        private static boolean isMatch(String regex, String string) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(string);
            return matcher.find();
        }

        /**
         * True only when the data SIM reports SIM_STATE_READY.
         */
        public static boolean isSimCardReady(Context context) {
            int simState = SysInfoUtil.getDataCardSimState(context);
            return simState == TelephonyManager.SIM_STATE_READY;
        }

        /**
         * Removes spaces, dashes, round brackets and apostrophes, so "+1 (212) 555-0123" gives
         * "+12125550123"; null or blank input gives "".
         */
        public static String phoneNumFomat(String uri) {
            if ((uri == null) || (uri.trim().equals(""))) {
                return "";
            } else {
                uri = uri.replace(" ", "");
                uri = uri.replace("-", "");
                uri = uri.replace("(", "");
                uri = uri.replace(")", "");
                uri = uri.replace("'", "");
                return uri;
            }
        }

        public static int setMaxUriLenForCmp(int len) {
            return SciCfg.setMaxUriLenForCmpNative(len);
        }
    }

    /**
     * Time display helpers: getDateTime shortens a time by how close it is to today, and
     * getGreenWichTime formats with one shared SimpleDateFormat.
     */
    public static final class TimeUtils {

        /**
         * Created on first use and shared; SimpleDateFormat cannot be used by two threads at once,
         * so access goes through the synchronized methods below.
         */
        private static SimpleDateFormat GLOBAL_SDF;

        /**
         * Pads values under 10 with a leading zero, so 7 becomes "07"; the byte fields hold month,
         * day, hour and minute, all well inside the byte range.
         */
        private static String formatDate(byte typeByte) {
            return typeByte < 10 ? "0" + typeByte : typeByte + "";
        }

        /**
         * Turns milliseconds into native time fields and builds "yyyy-MM-dd HH:mm" from them, then
         * shortens it: the same day as now gives "HH:mm", the same year gives "MM-dd HH:mm", and
         * otherwise the full text. Zero or negative input, a native failure or no result all give
         * "".
         */
        public static String getDateTime(long milliseconds) {
            if (milliseconds <= 0) {
                return "";
            }
            SciSys.SYS_TIME time[] = new SciSys.SYS_TIME[1];
            int ret = SciSys.transferTime2SysTimeNative(milliseconds, time);
            if (ret != 0) {
                return "";
            }
            SciSys.SYS_TIME targetTime = time[0];
            if (targetTime == null) {
                return "";
            }
            String year = targetTime.wYear + "";
            String month = formatDate(targetTime.ucMonth);
            String day = formatDate(targetTime.ucDay);
            String hour = formatDate(targetTime.ucHour);
            String minute = formatDate(targetTime.ucMinute);
            String dateTime = new StringBuilder(year).append("-")
                    .append(month).append("-").append(day)
                    .append(" ").append(hour).append(":").append(minute)
                    .toString();

            // Only the date and year parts of this text are used, so its 12-hour hour field does
            // not affect the result.
            String nowDate = new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date());
            String targetday = nowDate.substring(0, nowDate.indexOf(" "));

            // Indexes from nowDate are used on dateTime, which is correct while both start with a
            // four-digit year and are 16 characters long.
            if (targetday.equals(dateTime.substring(0, nowDate.indexOf(" ")))) {
                return dateTime.substring(nowDate.indexOf(" ") + 1, nowDate.length());
            }

            if (nowDate.substring(0, nowDate.indexOf("-")).equals(dateTime.substring(0,
                    nowDate.indexOf("-")))) {
                return dateTime.substring(dateTime.indexOf("-")
                        + 1, dateTime.length());
            }
            return dateTime;
        }

        /**
         * Formats in the default time zone of the process with a numeric offset such as "+0800";
         * the zone is never set to GMT here.
         */
        public synchronized static String getGreenWichTime(long time) {
            initGreenWichSDF();
            return GLOBAL_SDF.format(new Date(time));
        }

        /**
         * Lazy creation; it runs under the same class lock as getGreenWichTime, which already
         * holds it when calling in, so only one formatter is ever made.
         */
        private synchronized static void initGreenWichSDF() {
            if (GLOBAL_SDF == null) {
                GLOBAL_SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            }
        }
    }
}
