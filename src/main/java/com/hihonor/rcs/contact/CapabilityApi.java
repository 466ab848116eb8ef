/*
 * Keeps the per-number capability, presence, recommendation and stranger caches for the logged-in
 * user and serves them both to the app and to the native capability stack through the sciCapqCb
 * callback object. createInstance or getInstance builds one shared instance. Its constructor loads
 * the caches from CapabilityProvider, partly on a single-thread executor, and only then registers
 * the callback. Native notifications update the maps, which are keyed by each number's only-URI
 * form, queue database inserts that updateDB applies as one batch after 30 seconds, and report
 * changes through local broadcasts. Outgoing requests check network and login state first and then
 * call SciCapq native methods.
 */
package com.hihonor.rcs.contact;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.contact.uce.PublishManager;
import com.hihonor.rcs.contact.uce.SubscribeManager;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login._LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciCapq;
import com.hihonor.sci.SciCapqCb;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciLoginUserInfo;
import com.hihonor.sci.SciSys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 能力对象操作API
 */
public class CapabilityApi {
    public static final String Broadcast_MyInfo = "com.hihonor.rcs.capability.CONTACT_MYINFO";
    public static final String Broadcast_Phone_Change =
            "com.hihonor.rcs.capability.CONTACT_CAPABILITIES";
    public static final String Broadcast_Recommend_Change =
            "com.hihonor.rcs.capability.RECOMMEND_CAPABILITIES";
    public static final String Broadcast_UpLoad_ADD_BUDDY_REQ =
            "com.hihonor.rcs.capability.UPLOAD_MYINFO_RST";
    public static final String Broadcast_Stranger_Change =
            "com.hihonor.rcs.capability.STRANGER_CAPABILITIES";
    public static final String Broadcast_Pres_Oper_Rst =
            "com.hihonor.rcs.capability.PRES_OPER_RST";
    public static final String Broadcast_Data_Clear =
            "com.hihonor.rcs.capability.DATA_CLEAR";
    public static final String RCS_GRP = "rcs";
    public static final String EXTRA_KEY_MYINFO = "myInfo";
    public static final String EXTRA_KEY_BUDDY_NUMBER = "BuddyNumber";
    public static final String EXTRA_KEY_BUDDY_NICKNAME = "BuddyNickName";
    public static final String EXTRA_KEY_UP_ICON_FLAG = "myUpIconFlag";
    public static final String EXTRA_KEY_UP_HDICON_FLAG = "myUpHDIconFlag";
    public static final String EXTRA_KEY_OPER_RST_TYPE = "OperRstType";
    public static final String EXTRA_KEY_OPER_RST_STATCODE = "OperRstStatCode";
    public static final String EXTRA_KEY_OPER_RST_GRP_NAME = "OperRstGrpName";
    public static final String EXTRA_KEY_OPER_RST_URI = "OperRstUri";
    /**
     * Peer user types kept in PresAllInfo.iUserType. The user-info callbacks do not overwrite an
     * existing entry whose type is UNKNWON (0). refuseBuddy removes a known-type entry locally but
     * passes an unknown-type number to the native refuse call.
     */
    public static final long PEER_USER_TYPE_UNKNWON = 0;
    public static final long PEER_USER_TYPE_ACTIVE = 1;
    public static final long PEER_USER_TYPE_PASSIVE = 2;
    public static final long PEER_USER_TYPE_INDIRECT = 3;
    public static final long PEER_USER_TYPE_DOUBLE = 4;
    /**
     * RCS types kept in BO_Capability. Only USER_TYPE_RCS and USER_TYPE_RCS_RCSE put a number on
     * the recommend list or the who-can-see-me list. NOT_RCS (255) is reported to the native side
     * when no capability record is cached, and an MT capability bit raises a number to VOLTE.
     */
    public static final int USER_TYPE_RCS = 0;// RCS用户
    public static final int USER_TYPE_RCS_E = 1;
    public static final int USER_TYPE_RCS_RCSE = 2;
    public static final int USER_TYPE_VOBB = 3;
    public static final int USER_TYPE_VOLTE = 4;
    public static final int USER_TYPE_NOT_RCS = 255;
    public static final String TAG = "Contact_CapabilityApi";
    /**
     * Character limits used by uploadMyInfo, which returns 2 when a limit is exceeded. The
     * self-note limit applies to EN_CAPQ_PRES_UPLOAD_NOTE. MAX_NOTE_NAME_LEN works differently:
     * setNoteName truncates to it instead of rejecting.
     */
    private static final int MAX_NICKNAME_LEN = 256;
    private static final int MAX_HOMEPAGE_LEN = 256;
    private static final int MAX_SOCIALNETWORK_LEN = 512;
    private static final int MAX_SELFNOTE_LEN = 512;
    private static final int MAX_NOTE_NAME_LEN = 128;
    public static final int EN_403_TYPE_USER_NOT_REGISTERED = 1;
    /**
     * Values passed to SciCapq.notifyChargeStateNative by chargeStateReceiver. A full battery is
     * reported as charging.
     */
    private static final int CHARGE_STATE_NOT_CHARGING = 0;
    private static final int CHARGE_STATE_CHARGING = 1;
    /**
     * Native session-timeout error code. A type 23 publish notification narrows it to
     * SESS_ERR_TIMEOUT (1) before it is broadcast as the publish status. In type 27 notifications
     * it selects the timing formula for the next refresh.
     */
    private static final int SIP_SESS_ERR_TIMEOUT = 0x00001001;
    private static final int SESS_ERR_TIMEOUT = 1;
    private static final int RLMI_STA_ACTIVE = 0;
    private static final int RLMI_STA_PENDING = 1;
    private static final int RLMI_STA_TERM = 2;
    private static final int RLMI_TERM_REASON_PROBATION = 1;
    private static final int RLMI_TERM_REASON_REJECT = 2;
    private static final int RLMI_TERM_REASON_DEACTIVE = 0;
    private static final int RLMI_TERM_REASON_TIMEOUT = 3;
    private static final int RLMI_TERM_REASON_GIVEUP = 4;
    private static final int RLMI_TERM_REASON_NORES = 5;
    private static final int RLMI_TERM_REASON_UNKNOWN = 6;
    /**
     * Status codes carried by a type 23 publish notification. 1 records the publish times and
     * starts the capability queries. 3 and 4 re-arm the one-time all-phones query for the next
     * successful publish. Any status is then broadcast.
     */
    private static final int PUB_RESPONSE_FAILED = 2;
    private static final int UNPUB_RESPONSE_OK = 3;
    private static final int UNPUB_RESPONSE_FAILED = 4;
    private static final int PUB_RESPONSE_OK = 1;
    /**
     * Result codes used throughout the class. checkNetStaus returns 2 or 3 when there is no
     * network or no login, and the group and buddy operations pass those values straight back.
     * uploadMyInfo and uploadMyIcon fold them into ZFAILED, so a 2 from uploadMyInfo means a
     * length limit, not a missing network.
     */
    public static final int ZOK = 0;
    public static final int ZFAILED = 1;
    public static final int NO_NET_ACCESS = 2;
    public static final int CONNECT_SERVER_FAILED = 3;
    public static final int EN_CAPQ_DISP_CONTROL_UPLOAD_MY_INFO = 0;
    public static final int EN_CAPQ_DISP_CONTROL_SHOW_ONLINE_LIST = 1;
    /**
     * Native operation types reported to sciCapqCbPresOperRst. Only add/remove buddy, add to block
     * group and the SET_* types from homepage to note name are mapped to a broadcast result. Every
     * other type makes that callback return ZFAILED.
     */
    public static final int EN_CAPQ_ADD_GRP = 1;
    public static final int EN_CAPQ_MOD_GRP_DISPNAME = 2;
    public static final int EN_CAPQ_RMV_GRP = 3;
    public static final int EN_CAPQ_ADD_BUDDY_TO_GRP = 4;
    public static final int EN_CAPQ_MOD_BUDDY_GRP_DISPNAME = 5;
    public static final int EN_CAPQ_RMV_BUDDY_FROM_GRP = 6;
    public static final int EN_CAPQ_ADD_BUDDY_TO_BLKGRP = 7;
    public static final int EN_CAPQ_MOD_BUDDY_BLKGRP_DISPNAME = 8;
    public static final int EN_CAPQ_RMV_BUDDY_FROM_BLKGRP = 9;
    public static final int EN_CAPQ_SET_NICKNAME = 10;
    public static final int EN_CAPQ_SET_HOMEPAGE = 11;
    public static final int EN_CAPQ_SET_SOCIALNETWORK = 12;
    public static final int EN_CAPQ_SET_NOTE = 13;
    public static final int EN_CAPQ_SET_ACTIVESTATUS = 14;
    public static final int EN_CAPQ_SET_ICON = 15;
    public static final int EN_CAPQ_SET_NOTENAME = 16;
    public static final int EN_CAPQ_GET_PRESENCE_RULES = 17;
    public static final int EN_CAPQ_PUT_PRESENCE_RULES = 18;
    public static final int EN_CAPQ_DEL_PRESENCE_RULES = 19;
    public static final int EN_CAPQ_OPERATE_SUCCESS = 0;          // 操作成功
    public static final int EN_CAPQ_OPERATE_TIMEOUT = 1;          // 上报操作超时
    public static final int EN_CAPQ_OPERATE_NOT_RCSUSER = 2;      // 非RCS用户操作
    public static final int EN_CAPQ_PRES_UPLOAD_NOTE = 0;         // 设置自定义note
    public static final int EN_CAPQ_PRES_UPLOAD_NICKNAME = 1;     // 设置nickname
    public static final int EN_CAPQ_PRES_UPLOAD_HOMEPAGE = 2;     // 设置homepage
    public static final int EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK = 3;// 设置活动event
    public static final int EN_CAPQ_PRES_UPLOAD_STATUS = 4;       // 设置状态(在线等)
    public static final int EN_CAPQ_PRES_UPLOAD_ICON = 5;         // 设置icon
    public static final int EN_CAPQ_PRES_UPLOAD_BUT = 6;
    public static final int EN_CAPQ_PRES_UPLOAD_NOTENAME = 7;     // 上传notename
    /**
     * Query types passed to SubscribeManager.queryList after a successful publish. Numbers newly
     * added to the phone book are queried with the LIST type, and the whole phone book with the
     * ONE type.
     */
    public static final int EN_CAPQ_SUB_QRY_TYPE_ONE = 0;
    public static final int EN_CAPQ_SUB_QRY_TYPE_LIST = 1;
    /**
     * Friend-relation values kept in PresAllInfo.iFriendRelation. PENDING, ACTIVE and WAITING
     * qualify a stranger for recommends. ACTIVE also triggers contact photo updates, and BLOCK
     * removes a number from getWhoCanSeeMeList.
     */
    public static final int EN_CAPQ_PRES_NORMAL = 0; // 正常状态
    public static final int EN_CAPQ_PRES_PENDING = 1;
    public static final int EN_CAPQ_PRES_ACTIVE = 2;
    public static final int EN_CAPQ_PRES_WAITING = 3; // 收到被添加提醒,等待同意拒绝
    public static final int EN_CAPQ_PRES_DELING = 4;  // 正在删除
    public static final int EN_CAPQ_PRES_BLOCK = 5;   // 被限制可见
    public static final int EN_CAPQ_PRES_BUFF = 255;
    public static final int EN_CAPQ_NOT_READ = 0;
    public static final int EN_CAPQ_READ = 1;
    public static final int EN_SERVICE_ID_IM = 0;
    public static final int EN_SERVICE_ID_FT = 1;
    public static final int EN_SERVICE_ID_IS = 2;
    public static final int EN_SERVICE_ID_VS = 3;
    // 其他服务
    public static final int EN_SERVICE_ID_DP = 5;
    public static final int EN_SERVICE_ID_MT = 6;
    public static final int EN_SERVICE_ID_FTHTTP = 14;
    public static final int EN_SERVICE_ID_FTTHUMB = 15;
    public static final int EN_SERVICE_ID_STANDALONEMSG = 22;
    public static final int EN_SERVICE_ID_SFGROUP = 23;
    /**
     * Each EN_CAP_* mask is 1 shifted left by the matching EN_SERVICE_ID_* value. For example,
     * FTHTTP id 14 gives 1 << 14 = 0x4000, and DP id 5 gives 0x20. AC and VC have masks but no
     * service id here. The masks are tested against CONTACT_CAP_INFO.dwCap with a bitwise AND.
     */
    public static final int EN_CAP_IM = 0x00000001;
    public static final int EN_CAP_FT = 0x00000002;
    public static final int EN_CAP_IS = 0x00000004;
    public static final int EN_CAP_VS = 0x00000008;
    // 其他服务
    public static final int EN_CAP_DP = 0x00000020;
    public static final int EN_CAP_MT = 0x00000040;
    public static final int EN_CAP_AC = 0x00000100;
    public static final int EN_CAP_VC = 0x00000200;
    public static final int EN_CAP_FTHTTP = 0x00004000;
    public static final int EN_CAP_FTTHUMB = 0x00008000;
    public static final int EN_CAP_STANDALONEMSG = 0x00400000;
    public static final int EN_CAP_SFGROUP = 0x00800000;
    public static final int EN_CAPQ_BUT = 0xFF;
    public static final int EN_CAPQ_OPER_BUT = 0xFF;
    public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_INIT = 0;
    public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_FINISH = 1;
    public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_BUT = 0xFF;
    public static final int EN_CAPQ_OPERATE_UNKNOWN = 0xFF;
    /**
     * Active-status values. STAT_OFFLINE is set by the offline refresh, is used as the real status
     * of every record loaded at start-up, and is reported for numbers with no cached capability.
     * STAT_ONLINE is the default for the user's own info.
     */
    public static final int STAT_ONLINE = 0; // 在线
    public static final int STAT_BUSY = 1; // 忙碌
    public static final int STAT_AWAY = 2; // 离开
    public static final int STAT_CALLING = 3; // 通话中
    public static final int STAT_OFFLINE = 4; // 离线
    public static final int STAT_MEETING = 5; // 会议中
    public static final int STAT_NO_DISTURBING = 6; // 请勿打扰
    public static final int STAT_REPAST = 7; // 就餐中
    public static final int STAT_BUFF = 255; // internal buf
    public static final int EN_SDK_PRES_BUDDY_DEVICE_UNKNOWN = 0;
    public static final int EN_SDK_PRES_BUDDY_DEVICE_IOS = 1;
    public static final int EN_SDK_PRES_BUDDY_DEVICE_ANDROID = 2;
    public static final int EN_SDK_PRES_BUDDY_DEVICE_WIN = 3;
    /**
     * Name of the SharedPreferences file in which sciCapqDbWriteMyInfo stores the absolute path of
     * the user's own icon, keyed by the current user's only-URI.
     */
    private static final String ICON_PATH = "IconPath";
    /**
     * Local broadcast action and extra handled by mFileFailedReceiver. The extra carries the peer
     * URI that should receive an options query.
     */
    private static final String MESSAGE_FAILED_OPTION = "com.hihonor.rcs.MESSAGE_FAILED_OPTION";
    private static final String MESSAGE_FAILED_PEERURI = "com.hihonor.rcs.MESSAGE_FAILED_PEERURI";
    /**
     * The shared instance. getInstance reads it, loadData replaces it, and close clears it through
     * setInstance(null).
     */
    private static CapabilityApi instance = null;
    /**
     * The user whose database the current instance was built on. loadData compares the current
     * user with it to decide whether to switch databases and rebuild. close resets it to null so
     * that the next getInstance rebuilds.
     */
    private static String strLastUser = null;
    /**
     * singleThreadPool
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * query after publish, query or not
     */
    private static boolean isQueryCapqAfterPubOk = true;

    /**
     * Cap Discovery Whitelist
     */
    private static ArrayList<String> capDiscoveryWhitelist = new ArrayList<>();

    /**
     * Sends an options query to a peer when a failed-message broadcast arrives. Chatbot service
     * ids are formatted and queried without the whitelist check. Other numbers are formatted first
     * and must pass numberInCapDiscoveryWhitelist, and an empty peer URI is never queried.
     */
    private static BroadcastReceiver mFileFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogApi.e(TAG, "mFileFailedReceiver intent is null.");
                return;
            }
            String peerUri = intent.getStringExtra(MESSAGE_FAILED_PEERURI);
            LogApi.d(TAG, "mFileFailedReceiver peerUri = " + peerUri);
            if (MessageUtil.isChatbotServiceId(peerUri)) {
                SciCapq.optionQueryNative(0, MessageUtil.formatChatbotServiceId(peerUri));
            } else {
                // The whitelist is checked on the formatted number, but the query below sends the
                // URI exactly as it arrived in the intent.
                if (!numberInCapDiscoveryWhitelist(SysApi.PhoneUtils.phoneNumFomat(peerUri))) {
                    LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need "
                            + "to send capability query, number = " + peerUri);
                    return;
                }
                if (!TextUtils.isEmpty(peerUri)) {
                    SciCapq.optionQueryNative(0, peerUri);
                }
            }
        }
    };
    /**
     * Static flag set by setSAConfig for major type 19: true when the value is "1", false for any
     * other non-null value, and unchanged when the value is null.
     */
    private static boolean isSuptPrvStatus = false;
    /**
     * Reacts to login status changes carried in the new_status extra. Statuses 2 and 4 write the
     * queued database inserts at once instead of waiting for the 30-second timer. Statuses 1 and 3
     * call loadData, which rebuilds the instance unless the current user equals the last one. A
     * missing extra (-1) and any other value are ignored.
     */
    private static BroadcastReceiver imsConnectStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogApi.d(TAG, "imsConnectStatusChangeReceiver receive broadcast.");
            if (intent == null) {
                LogApi.e(TAG, "imsConnectStatusChangeReceiver onReceive: intent is null.");
                return;
            }
            // The receiver is static and is registered once in createInstance, so it acts on
            // whichever instance is current and does nothing in flushDBPendings when none exists.
            int status = intent.getIntExtra("new_status", -1);
            switch (status) {
                case 2:
                case 4:
                    flushDBPendings(context);
                    return;

                case 1:
                case 3:
                    loadData(context);
                    return;

                default:
                    return;
            }
        }
    };
    /**
     * Passes the charging state from the battery broadcast to the native stack. Charging and full
     * both report CHARGE_STATE_CHARGING and discharging reports CHARGE_STATE_NOT_CHARGING.
     * Not-charging, unknown or missing statuses send nothing.
     */
    private static BroadcastReceiver chargeStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogApi.e(TAG, "chargeStateReceiver: intent is null.");
                return;
            }
            LogApi.d(TAG, "onReceive: action " + intent.getAction());

            // -1 is the fallback when the broadcast carries no status extra. It matches no case
            // and ends in the default branch.
            int chargeState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (chargeState) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    LogApi.d(TAG, "onReceive: charge state: Device is charging.");
                    notifyChargeState(CHARGE_STATE_CHARGING);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    LogApi.d(TAG, "onReceive: charge state: Device is discharging. ");
                    notifyChargeState(CHARGE_STATE_NOT_CHARGING);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    LogApi.d(TAG, "onReceive: charge state: Device is charging, fully charged.");
                    notifyChargeState(CHARGE_STATE_CHARGING);
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    LogApi.d(TAG, "onReceive: charge state: Device is not charging. ");
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    LogApi.d(TAG, "onReceive: charge state: Battery status unknown. ");
                    break;
                default:
                    LogApi.d(TAG, "onReceive: charge state: Battery status unknown. ");
                    break;
            }
        }
    };
    /**
     * Presence details per number, keyed by the only-URI form from SysApi.PhoneUtils.getOnlyUri.
     * capabilities and recommends use the same key, so the three maps can be joined by number.
     */
    private ConcurrentHashMap<String, PresAllInfo> pres = new ConcurrentHashMap<String,
            PresAllInfo>();
    /**
     * Capability record per only-URI. It is filled from the database by initCapabilities and then
     * updated by native notifications. The in-memory record changes at once, while its database
     * row may wait for the delayed batch.
     */
    private ConcurrentMap<String, BO_Capability> capabilities = new
            ConcurrentHashMap<String, BO_Capability>();
    /**
     * Strangers offered as recommendations, keyed by only-URI. Each entry's id is a negative value
     * from nextRecommendId and is also registered as a key in strangerId.
     */
    private ConcurrentHashMap<String, BO_Recommend> recommends = new
            ConcurrentHashMap<String, BO_Recommend>();
    /**
     * BO_Phone entries that addStranger builds for numbers outside the phone book, keyed by
     * only-URI. Their ids come from the same counter as the recommend ids.
     */
    private ConcurrentHashMap<String, BO_Phone> strangerPhones = new
            ConcurrentHashMap<String, BO_Phone>();
    /**
     * Reverse lookup from a recommend or stranger id to its only-URI. Ids are added when
     * recommends or strangers are created and removed by rmvRecommend and refuseBuddy.
     */
    private ConcurrentHashMap<Long, String> strangerId = new ConcurrentHashMap<Long, String>();
    /**
     * Next id handed out by nextRecommendId. The counter counts down from -11 (-11, -12, ...) and
     * is reset to -11 whenever the maps are rebuilt or cleared.
     */
    private long recommendCount = -11;
    /**
     * Inserts queued by updateDB, guarded by synchronizing on the list itself. The timer task or
     * flushDBPendings applies them as one batch, and each clones and clears the list before
     * applying.
     */
    private ArrayList<ContentProviderOperation> pendingOperations =
            new ArrayList<ContentProviderOperation>();
    private Context mcontext;
    /**
     * True while no flush timer is armed. updateDB sets it to false when it schedules a timer, and
     * the timer task sets it back after writing.
     */
    private Boolean isIdle2Write = true;
    /**
     * The user's own info. Several callbacks call initMyInfo first when it is null, because they
     * read from it right away.
     */
    private BO_MyInfo m_BO_MyInfos = null;
    /**
     * The user's own SIP URI, derived from the user number by initMyInfo. It keeps the user's own
     * number out of recommends and strangers and is returned to the native side as pcMyURI.
     */
    private String m_MySipUri = null;
    /**
     * Decoded bitmap of the user's own icon. updateMyIcon sets it, and uploadMyIcon restores the
     * previous bitmap when an upload is rejected.
     */
    private Bitmap m_MyIcon = null;
    /**
     * Threads started by the read-all callbacks. Each callback replaces the reference with a new
     * thread and does not wait for the previous one.
     */
    private Thread threadReadContact = null;
    private Thread threadReadCapq = null;
    /**
     * Guards only the pres.put calls in the two executor tasks. The other writers to pres do not
     * take this lock.
     */
    private final Object mPreLock = new Object();
    /**
     * Callback object that the constructor hands to SciCapqCb.setCallback after the caches are
     * loaded. Most methods run on the caller's thread. The buddy-info notification and write
     * methods queue their work on the single-thread executor and return ZOK before that work runs.
     */
    public SciCapqCb.Callback sciCapqCb = new SciCapqCb.Callback() {

        // Only logs the request, with the URI and nickname masked, and returns ZOK. Nothing is
        // stored and no broadcast is sent.
        @Override
        public int sciCapqCbRcvAddBuddyReq(String pcUri, String pcNickName) {
            LogApi.d(TAG, "sciCapqCbRcvAddBuddyReq pcUri =******, pcNickName = ******");
            return ZOK;
        }

        // Merges a batch of buddy presence notifications into the caches on the executor thread
        // and returns ZOK at once. For each entry with a usable only-URI, the capability and
        // presence records are updated in place or created. sendBuddyInfo then broadcasts the
        // change and, for active friends whose icon changed, updates contact photos. Nothing is
        // written to the database here.
        @Override
        public int sciCapqCbNtyBuddyInfo(final SciCapqCb.BUDDY_PRES_NTY_INFO[] arrPresInfo) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The executor is single-threaded, so this batch is applied in order after any
                    // earlier loading or write tasks and before later ones.
                    int count = arrPresInfo.length;
                    for (int i = 0; i < count; i++) {
                        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(
                                arrPresInfo[i].pcBuddyURI);
                        if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                            continue;
                        }

                        BO_Capability boCapability = capabilities.get(pcOnlyUri);
                        if (boCapability == null) {
                            boCapability = new BO_Capability();
                        }
                        boCapability
                                .updataCapabilityByPresInfo(pcOnlyUri, arrPresInfo[i]);
                        capabilities.put(pcOnlyUri, boCapability);

                        PresAllInfo presInfo = pres.get(pcOnlyUri);
                        if (presInfo == null) {
                            presInfo = new PresAllInfo();
                        }

                        // The old MD5 is read before updataPresByNty overwrites it, so
                        // sendBuddyInfo can tell whether the icon changed. For example, old null
                        // and new null count as unchanged, while old null and new "abc" count as
                        // changed.
                        String oriMD5 = presInfo.strIconMD5;
                        presInfo.updataPresByNty(pcOnlyUri, arrPresInfo[i]);
                        synchronized (mPreLock) {
                            pres.put(pcOnlyUri, presInfo);
                        }
                        // The RCS type comes from the capability record that was just updated, so
                        // the stranger path sees the type carried in this notification.
                        sendBuddyInfo(pcOnlyUri, oriMD5, boCapability.getRCSType(), presInfo);
                    }
                }
            };
            mExecutorService.execute(task);
            return ZOK;
        }

        // Answers a native read for one buddy by filling stDbInfo[0] from the caches; only element
        // 0 is read or written. It returns ZFAILED when the URI has no only-URI form or no
        // presence entry exists.
        @Override
        public int sciCapqDbReadBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] stDbInfo) {
            String pcUri = stDbInfo[0].pcBuddyURI;
            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                return ZFAILED;
            }
            PresAllInfo presInfo = pres.get(pcOnlyUri);
            if (presInfo == null) {
                LogApi.d(TAG, "sciCapqDbReadBuddyInfo pcUri = " + pcUri + " not find in db, pcOnlyUri = " + pcOnlyUri);
                return ZFAILED;
            }

            BO_Capability capability = capabilities.get(pcOnlyUri);
            // A missing capability record is reported as USER_TYPE_NOT_RCS, STAT_OFFLINE,
            // all-false capability flags and check time 0.
            stDbInfo[0].iRCSType = capability == null ? USER_TYPE_NOT_RCS : capability.getRCSType();
            stDbInfo[0].iFriendRelation = presInfo.iFriendRelation;
            stDbInfo[0].iAutoDiscoveryFlag = presInfo.iAutoDiscoveryFlag;
            stDbInfo[0].iActiveStatus = capability == null ? STAT_OFFLINE
                    : capability.getActiveStatus();
            stDbInfo[0].iDeviceType = presInfo.iDeviceType;
            stDbInfo[0].pcGrpName = presInfo.strGrpName;
            stDbInfo[0].pcNickName = presInfo.strNickName;
            stDbInfo[0].pcLocalNickName = presInfo.strNoteName;
            stDbInfo[0].pcHomePage = presInfo.strHomepage;
            stDbInfo[0].pcSocialNetwork = presInfo.strSocialNetwork;
            stDbInfo[0].pcSelfNote = presInfo.strSelfNote;
            stDbInfo[0].pcIconPath = presInfo.strIconPath;
            stDbInfo[0].pcEtag = presInfo.strIconEtag;
            stDbInfo[0].pcMD5 = presInfo.strIconMD5;
            stDbInfo[0].pcHDIconPath = presInfo.strHDIconPath;
            stDbInfo[0].pcHDEtag = presInfo.strHDIconEtag;
            stDbInfo[0].stCap = setCAP(capability);
            stDbInfo[0].iLastCheckTime = capability == null ? 0 : capability.getLastCheckTime();
            return ZOK;
        }

        // Persists a batch of buddy records on the executor thread. For each usable only-URI, a
        // capability row and a presence row are queued through updateDB, so they reach the
        // provider only when the 30-second flush runs. The pres map changes immediately, and the
        // capabilities map is not touched here.
        @Override
        public int sciCapqDbWriteBuddyInfo(final SciCapqCb.BUDDY_PRES_DB_INFO[] arrBuddyInfo) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    LogApi.d(TAG, "sciCapqDbWriteBuddyInfo enter.");
                    int count = arrBuddyInfo.length;
                    for (int i = 0; i < count; i++) {
                        sciPrintBuddyDbInfo("sciCapqDbWriteBuddyInfo", arrBuddyInfo[i]);
                        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(
                                arrBuddyInfo[i].pcBuddyURI);
                        if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                            continue;
                        }

                        // No capability row is queued when the record's capability block is null,
                        // but the presence row below is still written.
                        ContentValues valuesCab = getCapabilityValuesByPres(pcOnlyUri,
                                arrBuddyInfo[i]);
                        if (valuesCab != null) {
                            updateDB(CapabilityProvider.CONTENT_CAPABILITY_URI, valuesCab);
                        }

                        PresAllInfo presInfo = pres.get(pcOnlyUri);
                        if (presInfo == null) {
                            presInfo = new PresAllInfo();
                        }
                        presInfo.updataPresByDb(pcOnlyUri, arrBuddyInfo[i]);
                        synchronized (mPreLock) {
                            pres.put(pcOnlyUri, presInfo);
                        }
                        ContentValues valuesPres = getPresenceValues(pcOnlyUri, presInfo);
                        if (valuesPres != null) {
                            updateDB(CapabilityProvider.CONTENT_PRESENCE_URI, valuesPres);
                        }
                    }
                }
            };
            mExecutorService.execute(task);
            return ZOK;
        }

        // Stores one capability result. The in-memory record is created or updated at once, and
        // the matching row is queued for the delayed batch write. A null stCapInfo or a URI with
        // no only-URI form returns ZFAILED before anything changes.
        @Override
        public int sciCapqDbWriteCapInfo(long dwCookie, String pcUri, SciCapqCb.CAP_INFO stCapInfo) {
            if (stCapInfo == null) {
                LogApi.e(TAG, "sciCapqDbWriteCapInfo: capability is null");
                return ZFAILED;
            }
            LogApi.d(TAG, "sciCapqDbWriteCapInfo : pcUri [" + pcUri + "]" +
                    " iRCSType [" + stCapInfo.iRCSType + "]" +
                    " iActiveStatus [" + stCapInfo.iActiveStatus + "]" +
                    " iLastCheckTime [" + stCapInfo.iLastCheckTime + "]" +
                    " bIsSuptIm [" + stCapInfo.stCap.bIsSuptIm + "]" +
                    " bIsSuptFt [" + stCapInfo.stCap.bIsSuptFt + "]" +
                    " bIsSuptFTvHTTP [" + stCapInfo.stCap.bIsSuptFTvHTTP + "]" +
                    " bIsSuptLs [" + stCapInfo.stCap.bIsSuptLs + "]" +
                    " bIsSuptIs [" + stCapInfo.stCap.bIsSuptIs + "]" +
                    " bIsSuptVs [" + stCapInfo.stCap.bIsSuptVs + "]]" +
                    " bIsSuptBarCycle [" + stCapInfo.stCap.bIsSuptBarCycle + "]" +
                    " bIsSuptPreCall [" + stCapInfo.stCap.bIsSuptPreCall + "]" +
                    " bIsSuptShMap [" + stCapInfo.stCap.bIsSuptShMap + "]" +
                    " bIsSuptShSketch [" + stCapInfo.stCap.bIsSuptShSketch + "]" +
                    " bIsSuptPostCall [" + stCapInfo.stCap.bIsSuptPostCall + "]");
            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            if (TextUtils.isEmpty(pcOnlyUri)) {
                LogApi.e(TAG, "sciCapqDbWriteCapInfo : pcOnlyUri == null, error");
                return ZFAILED;
            }

            BO_Capability boCapability = capabilities.get(pcOnlyUri);
            if (boCapability == null) {
                boCapability = new BO_Capability();
            }
            boCapability.updataCapabilityByCapInfo(pcOnlyUri, pcUri, stCapInfo);
            capabilities.put(pcOnlyUri, boCapability);
            // The row is built from stCapInfo rather than from the merged record, so the database
            // row holds exactly what the native side reported.
            ContentValues values = getCapabilityValuesByCapInfo(pcOnlyUri, pcUri, stCapInfo);
            if (values == null) {
                LogApi.e(TAG, "sciCapqDbWriteCapInfo : values == null, error");
                return ZFAILED;
            }
            updateDB(CapabilityProvider.CONTENT_CAPABILITY_URI, values);
            return ZOK;
        }

        // Fills stCapInfo[0] from the cached capability record and returns ZFAILED when the URI
        // has no only-URI form or no record exists. Nothing is read from the database.
        @Override
        public int sciCapqDbReadCapInfo(long dwCookie, String pcUri, SciCapqCb.CAP_INFO[] stCapInfo) {
            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                return ZFAILED;
            }
            BO_Capability boCapability = capabilities.get(pcOnlyUri);
            if (boCapability == null) {
                LogApi.d(TAG, "sciCapqDbReadCapInfo no capability, return failed pcUri = " + pcUri
                        + ", pcOnlyUri = " + pcOnlyUri);
                return ZFAILED;
            }
            stCapInfo[0].iRCSType = boCapability.getRCSType();
            stCapInfo[0].iActiveStatus = boCapability.getActiveStatus();
            stCapInfo[0].stCap = setCAP(boCapability);
            stCapInfo[0].iLastCheckTime = boCapability.getLastCheckTime();

            LogApi.d(TAG, "sciCapqDbReadCapInfo : pcUri [" + pcUri + "]" +
                    " iRCSType [" + stCapInfo[0].iRCSType + "]" +
                    " iActiveStatus [" + stCapInfo[0].iActiveStatus + "]" +
                    " iLastCheckTime [" + stCapInfo[0].iLastCheckTime + "]" +
                    " bIsSuptIm [" + stCapInfo[0].stCap.bIsSuptIm + "]" +
                    " bIsSuptFt [" + stCapInfo[0].stCap.bIsSuptFt + "]" +
                    " bIsSuptIs [" + stCapInfo[0].stCap.bIsSuptIs + "]" +
                    " bIsSuptVs [" + stCapInfo[0].stCap.bIsSuptVs + "]" +
                    " bIsSuptFTvHTTP [" + stCapInfo[0].stCap.bIsSuptFTvHTTP + "]" +
                    " bIsSuptLs [" + stCapInfo[0].stCap.bIsSuptLs + "]" +
                    " bIsSuptBarCycle [" + stCapInfo[0].stCap.bIsSuptBarCycle + "]" +
                    " bIsSuptPreCall [" + stCapInfo[0].stCap.bIsSuptPreCall + "]" +
                    " bIsSuptShMap [" + stCapInfo[0].stCap.bIsSuptShMap + "]" +
                    " bIsSuptShSketch [" + stCapInfo[0].stCap.bIsSuptShSketch + "]" +
                    " bIsSuptPostCall [" + stCapInfo[0].stCap.bIsSuptPostCall + "]");
            return ZOK;
        }

        // Updates only the in-memory capability record, with no database write, and then
        // broadcasts the phone's new info. Numbers found in the contacts URI index and numbers
        // outside it both end in the same broadcast, through sendBroadcastPhoneChange or
        // sendBroadcastStrangerChange.
        @Override
        public int sciCapqCbNtyPeerCapInfo(long dwCookie, String pcUri, SciCapqCb.CAP_INFO stCapInfo) {
            LogApi.d(TAG, "sciCapqCbNtyPeerCapInfo cookie = " + dwCookie + " pcUri = " + pcUri);
            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                return ZFAILED;
            }
            BO_Capability capability = capabilities.get(pcOnlyUri);
            if (capability == null) {
                capability = new BO_Capability();
            }
            capability.updataCapabilityByCapInfo(pcOnlyUri, pcUri, stCapInfo);
            capabilities.put(pcOnlyUri, capability);

            // getPhoneIds returns the phone-book row ids indexed under this only-URI, or null when
            // the number is not in the contacts index.
            if (getPhoneIds(pcOnlyUri) != null) {
                // 通知sci,广播通知上层能力变化
                sendBroadcastPhoneChange(pcUri);
            } else {
                // 通知sci,广播通知上层能力变化
                sendBroadcastStrangerChange(pcUri);
            }
            return ZOK;
        }

        // Stores a peer's capability and user info. Unlike the other write callbacks, it inserts
        // both rows through the content resolver at once instead of through the delayed batch, and
        // it logs and continues if an insert throws. A null user info or capability info returns
        // ZFAILED before anything is stored.
        @Override
        public int sciCapqDbWriteUserInfo(long dwCookie, String pcUri, SciCapqCb.USER_INFO stUserInfo,
                                          SciCapqCb.CAP_INFO stCapInfo) {
            if (stUserInfo == null) {
                LogApi.d(TAG, "sciCapqDbWriteUserInfo: userInfo is null.");
                return ZFAILED;
            }
            if (stCapInfo == null) {
                LogApi.e(TAG, "sciCapqDbWriteUserInfo: capInfo is null.");
                return ZFAILED;
            }
            LogApi.d(TAG, "sciCapqDbWriteUserInfo begin " +
                    "iUserType [ " + stUserInfo.iUserType + " ]" +
                    " pcNickName [******]" +
                    " pcRelNumber1 [ " + stUserInfo.pcRelNumber1 + " ]" +
                    " pcRelNumber2 [ " + stUserInfo.pcRelNumber2 + " ]");
            LogApi.d(TAG, "sciCapqDbWriteUserInfo pcUri [" + pcUri + "]" +
                    " iRCSType [" + stCapInfo.iRCSType + "]" +
                    " iActiveStatus [" + stCapInfo.iActiveStatus + "]" +
                    " iLastCheckTime [" + stCapInfo.iLastCheckTime + "]" +
                    " bIsSuptIm [" + stCapInfo.stCap.bIsSuptIm + "]" +
                    " bIsSuptFt [" + stCapInfo.stCap.bIsSuptFt + "]" +
                    " bIsSuptFTvHTTP [" + stCapInfo.stCap.bIsSuptFTvHTTP + "]" +
                    " bIsSuptIs [" + stCapInfo.stCap.bIsSuptIs + "]" +
                    " bIsSuptVs [" + stCapInfo.stCap.bIsSuptVs + "]" +
                    " bIsSuptBarCycle [" + stCapInfo.stCap.bIsSuptBarCycle + "]" +
                    " bIsSuptPreCall [" + stCapInfo.stCap.bIsSuptPreCall + "]" +
                    " bIsSuptShMap [" + stCapInfo.stCap.bIsSuptShMap + "]" +
                    " bIsSuptShSketch [" + stCapInfo.stCap.bIsSuptShSketch + "]" +
                    " bIsSuptPostCall [" + stCapInfo.stCap.bIsSuptPostCall + "]");

            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                return ZFAILED;
            }
            BO_Capability capability = capabilities.get(pcOnlyUri);
            if (capability == null) {
                capability = new BO_Capability();
            }
            capability.updataCapabilityByCapInfo(pcOnlyUri, pcUri, stCapInfo);
            capabilities.put(pcOnlyUri, capability);
            ContentValues valuesCap = getCapabilityValuesByCapInfo(pcOnlyUri, pcUri, stCapInfo);
            if (valuesCap == null) {
                return ZFAILED;
            }

            // The capability insert runs before the presence checks below, so it is stored even
            // when the presence part returns early.
            try {
                mcontext.getContentResolver()
                        .insert(CapabilityProvider.CONTENT_CAPABILITY_URI, valuesCap);
            } catch (Exception e) {
                LogApi.e(TAG, "sciCapqDbWriteUserInfo  CONTENT_CAPABILITY_URI Exception " + e);
            }
            // An existing presence entry whose user type is unknown is not updated and no presence
            // row is written. The call still returns ZOK, because the capability row has already
            // been inserted.
            PresAllInfo presInfo = pres.get(pcOnlyUri);
            if (presInfo != null) {
                if (presInfo.iUserType == PEER_USER_TYPE_UNKNWON) {// 无信息可更新
                    return ZOK;
                }
            } else {
                presInfo = new PresAllInfo();
                // New presence entries start unread, so a recommendation built from them later
                // counts in getNotReadNum.
                presInfo.bReadFlag = false;
            }
            presInfo.iUserType = stUserInfo.iUserType;
            presInfo.strNickName = stUserInfo.pcNickName;
            presInfo.iFriendRelation = EN_CAPQ_PRES_NORMAL;
            presInfo.only_number = pcOnlyUri;
            presInfo.sip_number = pcUri;
            pres.put(pcOnlyUri, presInfo);
            // The relation is forced to EN_CAPQ_PRES_NORMAL, replacing any relation the entry held
            // before.
            ContentValues valuesPres = getPresenceValues(pcOnlyUri, presInfo);
            if (valuesPres != null) {
                try {
                    mcontext.getContentResolver()
                            .insert(CapabilityProvider.CONTENT_PRESENCE_URI, valuesPres);
                } catch (Exception e) {
                    LogApi.e(TAG, "sciCapqDbWriteUserInfo  CONTENT_PRESENCE_URI Exception " + e);
                }
            }
            return ZOK;
        }

        // Marks every cached record whose type is not USER_TYPE_NOT_RCS as offline, for both
        // active and real status, in memory only. It then sends the refresh-offline broadcast. The
        // database copy is reset separately by sciCapqDbRefreshOffline.
        @Override
        public int sciCapqCbNtyRefreshOffline() {
            LogApi.d(TAG, "sciCapqCbNtyRefreshOffline enter.");

            // 所有RCS联系人的在线状态置为离线
            int refreshCount = 0;
            Iterator<String> iter = capabilities.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                BO_Capability capability = capabilities.get(key);
                if (capability.getRCSType() == USER_TYPE_NOT_RCS) {
                    continue;
                }

                capability.setActiveStatus(STAT_OFFLINE);
                capability.setRealStatus(STAT_OFFLINE);
                refreshCount++;
            }
            LogApi.d(TAG, "sciCapqCbNtyRefreshOffline refreshCount is " + refreshCount);
            sendBroadcastRefreshOffline();
            return ZOK;
        }

        // Resets the stored capability rows to offline through CapabilityProvider, leaving the
        // in-memory records as they are.
        @Override
        public int sciCapqDbRefreshOffline() {
            LogApi.d(TAG, "sciCapqDbRefreshOffline enter.");
            CapabilityProvider.refreshAllToOffline(CapabilityProvider.CONTENT_CAPABILITY_URI);
            return ZOK;
        }

        // Fills stMyInfo[0] with the user's own URI and the in-memory status. If the my-info table
        // has a row, its first row then supplies the icon fields, texts and status. Without a row,
        // the texts and icon fields stay null. A null stMyInfo[0] returns ZFAILED.
        @Override
        public int sciCapqDbReadMyInfo(String pcUserName, SciCapqCb.MY_PRES_DB_INFO[] stMyInfo) {
            LogApi.d(TAG, "sciCapqDbReadMyInfo begin.");
            if (stMyInfo[0] == null) {
                LogApi.d(TAG, "sciCapqDbReadMyInfo stMyInfo is null.");
                return ZFAILED;
            }

            // initMyInfo must run first, because the status below is read from m_BO_MyInfos and
            // the URI from m_MySipUri.
            if (m_BO_MyInfos == null) {
                initMyInfo();
            }
            stMyInfo[0].pcMyURI = m_MySipUri;
            stMyInfo[0].pcIconPath = null;
            stMyInfo[0].pcEtag = null;
            stMyInfo[0].pcHDIconPath = null;
            stMyInfo[0].pcHDEtag = null;
            stMyInfo[0].pcNickName = null;
            stMyInfo[0].pcHomePage = null;
            stMyInfo[0].pcSocialNetwork = null;
            stMyInfo[0].pcSelfNote = null;
            stMyInfo[0].iActiveStatus = m_BO_MyInfos.getActiveStatus();
            // The query runs on the calling thread, and its values override the in-memory status
            // set just above.
            Cursor cursor = mcontext.getContentResolver().query(CapabilityProvider.CONTENT_MYINFO_URI,
                    null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int iconPathIndex = cursor.getColumnIndex("iconPath");
                        int iconEtagIndex = cursor.getColumnIndex("iconEtag");
                        int HDIconPathIndex = cursor.getColumnIndex("HDIconPath");
                        int HDIconEtagIndex = cursor.getColumnIndex("HDIconEtag");
                        int nickNameIndex = cursor.getColumnIndex("nickName");
                        int homePageIndex = cursor.getColumnIndex("homePage");
                        int socialNetworkIndex = cursor.getColumnIndex("socialNetwork");
                        int selfNoteIndex = cursor.getColumnIndex("note");
                        int activeStatusIndex = cursor.getColumnIndex("status");

                        stMyInfo[0].pcIconPath = cursor.getString(iconPathIndex);
                        stMyInfo[0].pcEtag = cursor.getString(iconEtagIndex);
                        stMyInfo[0].pcHDIconPath = cursor.getString(HDIconPathIndex);
                        stMyInfo[0].pcHDEtag = cursor.getString(HDIconEtagIndex);
                        stMyInfo[0].pcNickName = cursor.getString(nickNameIndex);
                        stMyInfo[0].pcHomePage = cursor.getString(homePageIndex);
                        stMyInfo[0].pcSocialNetwork = cursor.getString(socialNetworkIndex);
                        stMyInfo[0].pcSelfNote = cursor.getString(selfNoteIndex);
                        stMyInfo[0].iActiveStatus = cursor.getInt(activeStatusIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
            sciPrintMyPresDbInfo("sciCapqDbReadMyInfo end", stMyInfo[0]);
            return ZOK;
        }

        // Inserts the user's own info row at once. When an icon name is given, it records the
        // icon's absolute location (app path, then files, then the given name) in the IconPath
        // preferences under the current user's only-URI. A null record, or one for which no row
        // can be built, returns ZFAILED.
        @Override
        public int sciCapqDbWriteMyInfo(String pcUserName, SciCapqCb.MY_PRES_DB_INFO stMyInfo) {
            LogApi.d(TAG, "sciCapqDbWriteMyInfo enter.");
            if (stMyInfo == null) {
                return ZFAILED;
            }
            sciPrintMyPresDbInfo("sciCapqDbWriteMyInfo", stMyInfo);
            ContentValues values = getMyInfoValues(stMyInfo);
            if (values == null) {
                return ZFAILED;
            }
            mcontext.getContentResolver().insert(CapabilityProvider.CONTENT_MYINFO_URI, values);
            // commit writes the preference synchronously, so this callback returns only after the
            // path is saved.
            if (stMyInfo.pcIconPath != null && stMyInfo.pcIconPath.length() != 0) {
                String pcPath = FileUtils.getAppPath(mcontext) + File.separator + "files" + File.separator
                        + stMyInfo.pcIconPath;
                String curUser = SciCfg
                        .getOnlyUriNative(LoginApi.getCurUserName());
                SharedPreferences settings = mcontext.getSharedPreferences(ICON_PATH,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(curUser, pcPath);
                editor.commit();
            }

            return ZOK;
        }

        // Replaces the capability-discovery whitelist while holding its lock, so
        // numberInCapDiscoveryWhitelist never sees a half-filled list. A null or empty array
        // leaves the list empty, which allows every number.
        @Override
        public int sciCapqCbRefreshWhiteList(String[] pcWhiteList) {
            LogApi.d(TAG, "sciCapqCbRefreshWhiteList enter.");
            synchronized (capDiscoveryWhitelist) {
                capDiscoveryWhitelist.clear();
                if (pcWhiteList != null) {
                    for (int i = 0; i < pcWhiteList.length; i++) {
                        capDiscoveryWhitelist.add(i, pcWhiteList[i]);
                    }
                }
                LogApi.d(TAG, "sciCapqCbRefreshWhiteList refreshCount is " + capDiscoveryWhitelist.size());
            }
            return ZOK;
        }

        // Decides whether a failed capability subscription is retried. A 2xx status restarts the
        // poll timer and then reaches the cleanup at the end, because the retry branch needs a
        // non-2xx code. A failure is retried only while its code matches the stored one or no
        // retry has been counted yet, and the retry limit has not been reached.
        @Override
        public int sciCapqCbNtySubRetry(long dwEventType, long dwSubAvailFlag,
                                        String[] ppcSubNumberList, long dwStatCode,
                                        long dw403Type, int iSubPollingType) {
            LogApi.d(TAG, "sciCapqCbNtySubRetry enEventType " + dwEventType
                    + ", uiSubAvailFlag " + dwSubAvailFlag +
                    ",dwStatCode " + dwStatCode
                    + ", dw403Type " + dw403Type
                    + ", uiSubPollingType " + iSubPollingType);

            // An event type of 0 with a nonzero availability flag is ignored, and no timer or
            // retry data changes.
            if (0 == dwEventType && 0 != dwSubAvailFlag) {
                return ZOK;
            }

            if ((200 <= dwStatCode) && (300 > dwStatCode)) {
                long dwNextNotifyInterval = SubscribeManager.getInstance()
                        .getCapabilityPollInterval();
                SubscribeManager.getInstance().resetCapPollTimer(dwNextNotifyInterval);
            }

            // For example, a first failure with 503 (refresh count 0, limit not reached) enters
            // here. A later 408 while a 503 is stored, with a count of 1, does not match, so it
            // falls through to the cleanup.
            if ((200 > dwStatCode || 300 <= dwStatCode)
                    && (SubscribeManager.getInstance().getErrCode() == dwStatCode
                    || SubscribeManager.getInstance().getRefreshTimes() <= 0)
                    && !SubscribeManager.getInstance().getTimesExceed()) {
                if (403 == dwStatCode) {
                    if (EN_403_TYPE_USER_NOT_REGISTERED != dw403Type) {
                        return ZOK;
                    }
                }
                // Only 403 with the user-not-registered type, 408, 500, 503 and 603 are retried.
                // For example, 486 passes the test above but returns here without counting a retry
                // or clearing the stored data.
                if (403 != dwStatCode && 408 != dwStatCode
                        && 500 != dwStatCode
                        && 503 != dwStatCode && 603 != dwStatCode) {
                    return ZOK;
                }
                SubscribeManager.getInstance().refreshTimesInc();
                // The first retry records the context needed to repeat the subscription: polling
                // type, query type, error code and the numbers. Later retries reuse that context.
                if (1 == SubscribeManager.getInstance().getRefreshTimes()) {
                    SubscribeManager.getInstance().setSubPollingType(iSubPollingType);
                    SubscribeManager.getInstance().setSubQryType(dwEventType);
                    SubscribeManager.getInstance().seteErrCode(dwStatCode);
                    SubscribeManager.getInstance().setUri(dwEventType, ppcSubNumberList);
                }
                SubscribeManager.getInstance().calcRefreshInterval();
                // A 403 does not restart the subscribe timer here; it only sets the 403-retry
                // flag.
                if (403 != dwStatCode) {
                    SubscribeManager.getInstance().resetSubTimer();
                } else {
                    SubscribeManager.getInstance().setSub403Retry(true);
                }
                return ZOK;
            }
            // Reached for successes and for failures that are not retried. The subscribe timer and
            // the stored retry context are cleared.
            LogApi.d(TAG, "sciCapqCbNtySubRetry to clean");
            SubscribeManager.getInstance().clearSubTimer();
            SubscribeManager.getInstance().clearRetryData();
            return ZOK;
        }

        // Copies the server's view of the user's own info into m_BO_MyInfos, reloads the icon from
        // the named file in app-private storage, and broadcasts the change. The broadcast is sent
        // even when the icon could not be loaded. A null notification returns ZFAILED after
        // initializing my info.
        @Override
        public int sciCapqCbNtyMyInfo(SciCapqCb.MY_PRES_NTY_INFO stNtyInfo) {
            if (m_BO_MyInfos == null) {
                initMyInfo();
            }
            if (stNtyInfo == null) {
                LogApi.e(TAG, "sciCapqCbNtyMyInfo stNtyInfo is null.");
                return ZFAILED;
            }
            m_BO_MyInfos.setNickName(stNtyInfo.pcNickName);
            m_BO_MyInfos.setHomepage(stNtyInfo.pcHomePage);
            m_BO_MyInfos.setSocialNetwork(stNtyInfo.pcSocialNetwork);
            m_BO_MyInfos.setSelfNote(stNtyInfo.pcSelfNote);
            m_BO_MyInfos.setActiveStatus(stNtyInfo.iActiveStatus);
            boolean bUpIconFlag = updateMyIcon(stNtyInfo.pcIconPath);
            sendBroadcastMyInfo(bUpIconFlag, false);
            return ZOK;
        }

        @Override
        public int sciCapqCbNtyClear() {
            LogApi.d(TAG, "sciCapqCbNtyClear enter.");
            sendBroadcastDataClear();
            return ZOK;
        }

        // Dispatches publish events by type. 23 is a publish response, 24 asks for a publish, 21
        // and 22 reset or clear the publish timer, 26 schedules a retry after an error, and 27
        // schedules a refresh after an error. Apart from the onPublishResponse call for type 23
        // and the unconditional types 21, 22 and 24, the handling runs only when
        // LoginApi.getIsSupEab() is true.
        @Override
        public int sciCapqCbNtyPublish(long uiPubType, long dwStatCode, long uiErrCode) {
            LogApi.d(TAG, "sciCapqCbNtyPublish enter dwType=" + uiPubType
                    + ", dwStatCode=" + dwStatCode + ", dwErrCode=" + uiErrCode);
            if (uiPubType == 23) {// 发布响应
                PublishManager.getInstance().onPublishResponse((int) dwStatCode);
                if (LoginApi.getIsSupEab()) {
                    // The session-timeout code is narrowed to 1 before the 404 test and before it
                    // is broadcast as the publish status.
                    if (SIP_SESS_ERR_TIMEOUT == uiErrCode) {
                        uiErrCode = SESS_ERR_TIMEOUT;
                    }
                    if (404 == uiErrCode) {
                        PublishManager.getInstance().setPub404Flag(true);
                    } else {
                        PublishManager.getInstance().setPub404Flag(false);
                    }
                    // A successful publish records both the last publish time and the last
                    // successful publish time. Type 27 uses these to compute the next refresh.
                    if (PUB_RESPONSE_OK == dwStatCode) {
                        long nowTime = System.currentTimeMillis();
                        PublishManager.getInstance().setLastPublishMillis(nowTime);
                        PublishManager.getInstance().setLastPublishOkMillis(nowTime);
                        // Numbers added to the phone book while waiting are queried as one list
                        // after a successful publish, and the pending list is then emptied.
                        if (!ContactsManager.getInstance().getaddphonelist().isEmpty()) {
                            LogApi.e(TAG, "mPhoneObserver addphonelist is "
                                    + ContactsManager.getInstance().getaddphonelist());
                            SubscribeManager.getInstance()
                                    .queryList(ContactsManager.getInstance().getaddphonelist(),
                                            EN_CAPQ_SUB_QRY_TYPE_LIST);
                            ContactsManager.getInstance().getaddphonelist().clear();
                        }
                        // publish succeeded: query capabilities of all contacts on phone once
                        LogApi.d(TAG, "sciCapqCbNtyPublish isQueryCapqAfterPubOk=" + isQueryCapqAfterPubOk);
                        // The full phone-book query runs once per publish cycle. The flag is
                        // cleared here and set again only by an unpublish response or by
                        // setQueryCapqAfterPubOk.
                        if (isQueryCapqAfterPubOk) {
                            isQueryCapqAfterPubOk = false;
                            List<BO_Phone> allPhones = ContactsManager.getInstance().
                                    getAllPhones();
                            LogApi.d(TAG, "sciCapqCbNtyPublish allPhones().size=" + allPhones.size());
                            if (!allPhones.isEmpty()) {
                                List<String> phoneNumbers = new ArrayList<String>();
                                for (BO_Phone phone : allPhones) {
                                    if (phone == null) {
                                        LogApi.d(TAG, "sciCapqCbNtyPublish phone is null");
                                        continue;
                                    }
                                    phoneNumbers.add(phone.getNumber());
                                    LogApi.d(TAG, "sciCapqCbNtyPublish phoneNumber("
                                            + phone.getNumber() + ")");
                                }
                                SubscribeManager.getInstance()
                                        .queryList(phoneNumbers, EN_CAPQ_SUB_QRY_TYPE_ONE);
                            }
                        }
                    } else if (UNPUB_RESPONSE_OK == dwStatCode
                            || UNPUB_RESPONSE_FAILED == dwStatCode) {
                        // Both a successful and a failed unpublish re-arm the one-time query, so
                        // the next successful publish queries the whole phone book again.
                        isQueryCapqAfterPubOk = true;
                        LogApi.d(TAG, "sciCapqCbNtyPublish UNPUB_RESPONSE_OK");
                    }
                    LogApi.d(TAG, "sciCapqCbNtyPublish EN_CAPQ_PUBLISH_RESPONSE end, "
                            + "isQueryCapqAfterPubOk=" + isQueryCapqAfterPubOk);

                    // The publish status is broadcast for every type 23 response while the EAB
                    // setting is on, whatever the status code.
                    sendBroadcastPublishStatus(uiErrCode);
                }
            } else if (uiPubType == 24) {// 内部触发发布
                PublishManager.getInstance().invokePublish();
            } else if (uiPubType == 21) {// 定时器
                LogApi.d(TAG, "sciCapqCbNtyPublish dwType(" + uiPubType + ") reset timer " + dwStatCode);
                PublishManager.getInstance().resetTimer(dwStatCode);
            } else if (uiPubType == 22) {// 清除定时器
                LogApi.d(TAG, "sciCapqCbNtyPublish dwType(" + uiPubType + ") clear timer");
                PublishManager.getInstance().clearTimer();
            } else if (uiPubType == 26) {// 发布错误重试
                if (LoginApi.getIsSupEab()) {
                    LogApi.d(TAG,
                            "sciCapqCbNtyPublish enter EN_COPS_NTY_PUBLISH_ERROR_RETRY dwErrCode="
                            + uiErrCode);
                    long retryTime = _LoginApi
                            .getPublishErrorRetryTimer();
                    //for error notification
                    sendBroadcastPublishStatus(uiErrCode);
                    PublishManager.getInstance().resetRefreshTimer(retryTime);
                }
            } else if (uiPubType == 27) {// 发布错误刷新
                if (LoginApi.getIsSupEab()) {
                    // Computes the next refresh delay in seconds by comparing dwStatCode with
                    // elapsed seconds. On a session timeout, with dwStatCode 3600 and 3000 s since
                    // the last publish, the delay is 600. If 3600 s or more have passed, a publish
                    // starts and the delay equals the elapsed time. For other errors, 3000 s since
                    // the last successful publish gives 3600 - 3000 + 10 = 610.
                    long expireSec;
                    long notifyCode = 1;
                    long nowTime = System.currentTimeMillis();
                    long lastPublishOKTime = PublishManager.getInstance()
                            .getLastPublishOkMillis();

                    if (SIP_SESS_ERR_TIMEOUT == uiErrCode) {
                        long lastPublishTime = PublishManager.getInstance().getLastPublishMillis();
                        expireSec = (nowTime - lastPublishTime) / 1000;
                        if (expireSec < dwStatCode) {
                            expireSec = dwStatCode - expireSec;
                        } else {
                            PublishManager.getInstance().invokePublish();
                        }
                    } else {
                        // On this path the broadcast carries the error code. On the timeout path
                        // it carries 1 instead.
                        expireSec = dwStatCode - ((nowTime - lastPublishOKTime) / 1000) + 10;
                        LogApi.d(TAG,
                                "sciCapqCbNtyPublish enter EN_COPS_NTY_PUBLISH_ERROR_REFRESH"
                                        + " dwStatCode=%d, nowTime=%d, lastPublishOKTime=%d", dwStatCode, nowTime,
                                lastPublishOKTime);
                        notifyCode = uiErrCode;
                    }
                    sendBroadcastPublishStatus(notifyCode);
                    PublishManager.getInstance().resetRefreshTimer(expireSec);
                }
            } else {
                LogApi.d(TAG, "sciCapqCbNtyPublish dwType(" + uiPubType + ") not defined");
            }
            return ZOK;
        }

        // Starts a new thread on every call to send the phone book's numbers to the native stack.
        // The previous thread reference is overwritten, not joined.
        @Override
        public int sciCapqDbReadAllContactInfo() {
            threadReadContact = new ReadAllContactInfoThread();
            threadReadContact.start();
            return ZOK;
        }

        // Starts a new thread on every call to send all cached presence entries to the native
        // stack. It returns ZOK before the thread has done anything.
        @Override
        public int sciCapqDbReadAllBuddyInfo() {
            threadReadCapq = new ReadAllBuddyInfoThread();
            threadReadCapq.start();
            return ZOK;
        }

        // Scans every phone-book number, formatted with phoneNumFomat, for one that compareUri
        // matches. The first match is written to pcOtherUri[0] and true is returned, so pcOtherUri
        // must have at least one element. An empty URI, a missing cursor or no match returns false
        // and leaves pcOtherUri unchanged.
        @Override
        public boolean sciCapqCbFindIfInContact(String pcUri, String[] pcOtherUri) {
            LogApi.d(TAG, "sciCapqCbFindIfInContact begin pcUri = " + pcUri);
            if (pcUri == null || pcUri.trim().equals("")) {
                return false;
            }
            Cursor cursor = mcontext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // 获取手机里联系人的号码
                        int numIndex = cursor.getColumnIndex("data1");
                        do {
                            String strNumber = SysApi.PhoneUtils
                                    .phoneNumFomat(cursor.getString(numIndex));
                            // Each row is formatted before comparison, so numbers stored with
                            // different spacing or prefixes can still match the URI.
                            if (SysApi.PhoneUtils.compareUri(pcUri, strNumber)) {
                                pcOtherUri[0] = strNumber;
                                LogApi.d(TAG, "sciCapqCbFindIfInContact:pcUri["
                                        + pcUri + "] is in contact, strNumber is " + strNumber);
                                return true;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

            return false;
        }

        // Maps a native operation type to the result code carried in the broadcast and sends it.
        // Contact operations become 7, 10 or 11. For example, EN_CAPQ_SET_ICON (15) becomes 4 and
        // is reported as a my-info result, while EN_CAPQ_RMV_BUDDY_FROM_GRP (6) becomes 7.
        // Unmapped types such as EN_CAPQ_SET_NICKNAME return ZFAILED with no broadcast.
        @Override
        public int sciCapqCbPresOperRst(long dwCookie, long dwType, String pcUri, String pcGrpName,
                                        long dwStatCode) {
            LogApi.d(TAG, "sciCapqCbPresOperRst:" + "dwCookie:" + dwCookie
                    + " dwType:" + dwType + " pcUri:" + pcUri + " pcGrpName:******" + " dwStatCode: " + dwStatCode);
            long dwNewType;
            // 0..5: results of my info updates, others: results of contact operations
            switch ((int) dwType) {
                // management type
                case EN_CAPQ_ADD_BUDDY_TO_GRP:
                    dwNewType = 10;
                    break;

                case EN_CAPQ_RMV_BUDDY_FROM_GRP:
                    dwNewType = 7;
                    break;

                case EN_CAPQ_ADD_BUDDY_TO_BLKGRP:
                    dwNewType = 11;
                    break;

                // upload type
                case EN_CAPQ_SET_HOMEPAGE:
                    dwNewType = 1;
                    break;

                case EN_CAPQ_SET_SOCIALNETWORK:
                    dwNewType = 2;
                    break;

                case EN_CAPQ_SET_NOTE:
                    dwNewType = 3;
                    break;

                case EN_CAPQ_SET_ACTIVESTATUS:
                    dwNewType = 0;
                    break;

                case EN_CAPQ_SET_ICON:
                    dwNewType = 4;
                    break;

                case EN_CAPQ_SET_NOTENAME:
                    dwNewType = 5;
                    break;

                default:
                    LogApi.d(TAG, "sciCapqCbPresOperRst: unknown type");
                    return ZFAILED;
            }
            LogApi.d(TAG, "sciCapqCbPresOperRst: dwNewType = " + dwNewType);

            if ((dwNewType >= 0) && (dwNewType <= 5)) {
                Intent updateMyIinfoRst = new Intent("com.hihonor.rcs.contact.UPDATE_MYINFO_RESULT");
                updateMyIinfoRst.putExtra("PARAM_MYINFO_TYPE", dwNewType);
                updateMyIinfoRst.putExtra("operate_statcode", dwStatCode);
                LocalBroadcastManager.getInstance(mcontext).sendBroadcast(updateMyIinfoRst);
            } else {
                // Contact results carry only the user part of the URI, or the whole URI when no
                // user part can be parsed.
                String strNumber = getUriUserPart(pcUri);
                Intent contactOperateRst = new Intent("com.hihonor.rcs.contact.CONTACT_OPERATE_RESULT");
                contactOperateRst.putExtra("CONTACT_OPERATE_TYPE", dwNewType);
                contactOperateRst.putExtra("PARAM_BUDDY_URI", strNumber);
                contactOperateRst.putExtra("operate_statcode", dwStatCode);
                LocalBroadcastManager.getInstance(mcontext).sendBroadcast(contactOperateRst);
            }

            return ZOK;
        }

        // Drops every cached map, the pending batch and the id counter, resets my info to its
        // defaults, and empties the my-info, capability and presence tables. Queued inserts are
        // discarded before the tables are cleared, so an armed timer finds nothing to write back.
        @Override
        public int sciCapqDbClear() {
            LogApi.d(TAG, "sciCapqDbClear enter.");
            pres.clear();
            capabilities.clear();
            recommends.clear();
            strangerPhones.clear();
            strangerId.clear();
            recommendCount = -11;
            synchronized (pendingOperations) {
                pendingOperations.clear();
            }
            initMyInfo();
            CapabilityProvider.clearTable(CapabilityProvider.CONTENT_MYINFO_URI);
            CapabilityProvider.clearTable(CapabilityProvider.CONTENT_CAPABILITY_URI);
            CapabilityProvider.clearTable(CapabilityProvider.CONTENT_PRESENCE_URI);
            return ZOK;
        }

        @Override
        public int sciCapqCbBatFinishNty() {
            LogApi.d(TAG, "sciCapqCbBatFinishNty enter.");
            return ZOK;
        }

        // Handles an extended capability result. For status 2, reasons 0, 1 and 4 change nothing;
        // reasons 2 and 5 delete the stored contact capabilities and broadcast with capValid
        // false; other reasons return ZFAILED. Status 1 returns ZFAILED with no change. Otherwise
        // the outcome depends on the contact capability list, and only a list that is neither
        // empty nor a lone DP entry is broadcast with capValid true.
        @Override
        public int sciCapqCbNtyPeerCapInfoEx(String pcUri, String pcDoc, SciCapqCb.CAP_INFO_EX stCapInfoEx,
                                             int iContactCapNum, SciCapqCb.CONTACT_CAP_INFO[] stContactCapInfo) {
            SciCapqCb.CAP_INFO stCapInfo = new SciCapqCb.CAP_INFO();
            stCapInfo.stCap = new SciCapqCb.CAP();
            LogApi.d(TAG, "sciCapqCbNtyPeerCapInfoEx pcUri = " + pcUri + " iContactCapNum = " + iContactCapNum);
            if (stCapInfoEx == null || pcUri == null) {
                LogApi.d(TAG, "sciCapqCbNtyPeerCapInfoEx stCapInfoEx or pcUri is null.");
                return ZFAILED;
            }
            stCapInfo.iLastCheckTime = stCapInfoEx.iLastCheckTime;
            // status 2: capability document is invalid
            if (2 == stCapInfoEx.iStatus) {
                switch (stCapInfoEx.iReason) {
                    case 0:
                    case 1:
                    case 4:
                        LogApi.d(TAG, "sciCapqCbNtyPeerCapInfoEx no update DB.");
                        return ZOK;

                    case 2:
                        capqDbDeleteContactCap(pcUri);
                        sendNewInterfaceBroadcast(pcUri, false, pcDoc);
                        return ZOK;

                    case 5:
                        capqDbDeleteContactCap(pcUri);
                        sendNewInterfaceBroadcast(pcUri, false, pcDoc);
                        return ZOK;

                    default:
                        LogApi.d(TAG, "sciCapqCbNtyPeerCapInfoEx invalid reason = ."
                                + stCapInfoEx.iReason);
                        return ZFAILED;
                }
            }
            if (1 == stCapInfoEx.iStatus) {
                return ZFAILED;
            }
            // The list stays empty when the native side passes no array, so
            // capqDbUpdataByContactCap never receives null from this callback.
            List<SciCapqCb.CONTACT_CAP_INFO> capInfo = Collections.emptyList();
            if (null != stContactCapInfo) {
                capInfo = Arrays.asList(stContactCapInfo);
            }

            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            if (TextUtils.isEmpty(pcOnlyUri)) {
                LogApi.e(TAG, "sciCapqCbNtyPeerCapInfoEx : pcOnlyUri == null, error");
                return ZFAILED;
            }
            LogApi.d(TAG, "sciCapqCbNtyPeerCapInfoEx pcUri:" + pcUri + " pcOnlyUri" + pcOnlyUri);
            // An existing record lends its RCS type to stCapInfo, so a rewrite below keeps the
            // known type unless the MT check changes it.
            BO_Capability boCapability = capabilities.get(pcOnlyUri);
            if (boCapability != null) {
                stCapInfo.iRCSType = boCapability.getRCSType();
            }
            // With no contact capabilities, an existing record is left unchanged. A new number
            // gets a record built from the bare stCapInfo, which holds only the check time and
            // default values.
            if (null == stContactCapInfo || 0 == stContactCapInfo.length) {
                if (boCapability == null) {
                    capqDbUpdataByContactCap(pcUri, capInfo, stCapInfo);
                }
                sendNewInterfaceBroadcast(pcUri, false, pcDoc);
                return ZOK;
            }

            // A single entry whose capability is exactly EN_CAP_DP (0x20) only refreshes the check
            // time of an existing record. A number without a record gets one built as in the empty
            // case.
            if (1 == stContactCapInfo.length
                    && EN_CAP_DP == stContactCapInfo[0].dwCap) {
                if (boCapability != null) {
                    capqDbUpdataCheckTime(pcUri, stCapInfoEx.iLastCheckTime);
                } else {
                    capqDbUpdataByContactCap(pcUri, capInfo, stCapInfo);
                }
                sendNewInterfaceBroadcast(pcUri, false, pcDoc);
                return ZOK;
            } else {
                // Any entry with the MT bit set marks the number as VoLTE. For example, dwCap 0x60
                // includes 0x40, so iRCSType becomes USER_TYPE_VOLTE (4). Without that bit, the
                // type carried over from the cache, or the default, is kept.
                for (int i = 0; i < stContactCapInfo.length; i++) {
                    if (0 != (stContactCapInfo[i].dwCap & EN_CAP_MT)) {
                        stCapInfo.iRCSType = USER_TYPE_VOLTE;
                    }
                }
            }
            capqDbUpdataByContactCap(pcUri, capInfo, stCapInfo);
            sendNewInterfaceBroadcast(pcUri, true, pcDoc);
            return ZOK;
        }

        // Works like sciCapqDbWriteUserInfo but only in memory. The capability record is updated
        // first. The presence entry then takes the peer's user type and nickname, unless an
        // existing entry has an unknown user type. Active and double peers are broadcast as phone
        // changes. Any other peer that is not the user's own URI is added to or refreshed in
        // recommends, and a stranger broadcast follows.
        @Override
        public int sciCapqCbNtyPeerUserInfo(long dwCookie, String pcUri, SciCapqCb.USER_INFO stUserInfo,
                                            SciCapqCb.CAP_INFO stCapInfo) {
            String pcOnlyUri;
            pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
            LogApi.d(TAG, "sciCapqCbNtyPeerUserInfo pcOnlyUri:" + pcOnlyUri);

            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                return ZFAILED;
            }

            BO_Capability capability = capabilities.get(pcOnlyUri);
            if (capability == null) {
                capability = new BO_Capability();
            }
            capability.updataCapabilityByCapInfo(pcOnlyUri, pcUri, stCapInfo);
            capabilities.put(pcOnlyUri, capability);

            PresAllInfo presInfo = pres.get(pcOnlyUri);
            if (presInfo != null) {
                if (presInfo.iUserType == PEER_USER_TYPE_UNKNWON) {// 无信息可更新
                    return ZOK;
                }
            } else {
                presInfo = new PresAllInfo();
                presInfo.bReadFlag = false;
            }
            // When user info is missing, the capability update above has already happened; only
            // the presence update is skipped.
            if (stUserInfo == null) {
                LogApi.e(TAG, "sciCapqCbNtyPeerUserInfo userInfo is null.");
                return ZFAILED;
            }
            presInfo.iUserType = stUserInfo.iUserType;
            presInfo.strNickName = stUserInfo.pcNickName;
            presInfo.iFriendRelation = EN_CAPQ_PRES_NORMAL;
            presInfo.only_number = pcOnlyUri;
            presInfo.sip_number = pcUri;
            pres.put(pcOnlyUri, presInfo);

            if ((PEER_USER_TYPE_ACTIVE == stUserInfo.iUserType)
                    || (PEER_USER_TYPE_DOUBLE == stUserInfo.iUserType)) {
                // 通知sci,广播通知UI层联系人列表变化
                sendBroadcastPhoneChange(pcUri);
            } else {
                if (pcUri == null || !pcUri.equals(m_MySipUri)) {
                    String strNumber = getUriUserPart(pcUri);
                    // An empty nickname falls back to the number's user part as the display name.
                    String strDisplayName = presInfo.strNickName;
                    if ((strDisplayName == null) || strDisplayName.trim().equals("")) {
                        strDisplayName = strNumber;
                    }

                    BO_Recommend value = new BO_Recommend(-1L,
                            pcOnlyUri, strNumber, strDisplayName, presInfo.bReadFlag);
                    // putIfAbsent decides atomically which call created the entry. Only that call
                    // draws a new id and registers it in strangerId, so concurrent notifications
                    // for one number cannot draw two ids.
                    BO_Recommend old = recommends.putIfAbsent(pcOnlyUri, value);
                    if (old == null) {
                        long strangerId_temp = nextRecommendId();
                        value.setId(strangerId_temp);
                        strangerId.put(strangerId_temp, pcOnlyUri);
                    } else {
                        old.setDisplayName(strDisplayName);
                    }

                    // 通知sci,广播通知UI层推荐列表变化
                    sendBroadcastRecommendChange(pcUri);
                }
                // 通知sci,广播通知UI层陌生人列表变化
                sendBroadcastStrangerChange(pcUri);
            }

            return ZOK;
        }

        // Passes presence-rule results on as a local broadcast carrying the same type, status,
        // cookie and buffer id. Only types 18, 19 and 20 are accepted; any other type returns
        // ZFAILED.
        @Override
        public int sciCapqCbPresenceRulesOperRst(long dwCookie, int iNtyType, long dwStatCode, long aBufId) {
            LogApi.d(TAG, "sciCapqCbPresenceRulesOperRst:"
                    + "dwCookie:" + dwCookie
                    + " iNtyType:" + iNtyType
                    + " dwStatCode:" + dwStatCode
                    + " aBufId:" + aBufId);
            long dwNewType;
            switch (iNtyType) {
                case 18:
                    dwNewType = 18;
                    break;
                case 19:
                    dwNewType = 19;
                    break;
                case 20:
                    dwNewType = 20;
                    break;
                default:
                    LogApi.d(TAG, "sciCapqCbPresenceRulesOperRst: unknown type");
                    return ZFAILED;
            }
            LogApi.d(TAG, "sciCapqCbPresenceRulesOperRst: dwNewType = " + dwNewType);

            //instead of updating contact dispatcher directly, send broadcast
            Intent presenceRulesRst = new Intent("com.hihonor.rcs.contact.RECV_PRESENCE_RULES_RESULT");
            presenceRulesRst.putExtra("PRESENCE_RULES_OPER_TYPE", dwNewType);
            presenceRulesRst.putExtra("PRESENCE_RULES_STAT_CODE", dwStatCode);
            presenceRulesRst.putExtra("PARA_COOKIE", dwCookie);
            presenceRulesRst.putExtra("PRESENCE_RULES_BUFFID", aBufId);
            LocalBroadcastManager.getInstance(mcontext).sendBroadcast(presenceRulesRst);
            return ZOK;
        }
    };

    /**
     * Resets every cache and refills it from the database CapabilityProvider currently points at.
     * createInstance, and loadData when the user changes, call changeDB before constructing. My
     * info and presence are loaded on the calling thread.
     */
    private CapabilityApi(Context context) {
        mcontext = context;
        recommendCount = -11;
        recommends.clear();
        strangerPhones.clear();
        strangerId.clear();
        pres.clear();
        capabilities.clear();
        pendingOperations.clear();
        isIdle2Write = true;
        m_BO_MyInfos = null;
        m_MyIcon = null;
        // Order matters: recommends are derived from pres, so pres is loaded before initRecommend.
        // Capabilities load on the executor and initRecommend is queued behind them, so both may
        // still be running when this returns.
        this.initMyInfos();
        this.initCapabilities();
        this.initPresAll();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                initRecommend();
                // sciCapqCb is handed to the native side only after initRecommend has run on the
                // executor thread, so the callbacks start with the loaded maps.
                SciCapqCb.setCallback(sciCapqCb);
            }
        });
    }

    /**
     * create instance
     *
     * @param context
     */
    public static synchronized void createInstance(Context context) {
        // Initializes the native capability module, the CapqUtil helper and the three receivers,
        // and then builds the instance for the last logged-in user. A failed capqInital is only
        // logged. Without a last user the receivers stay registered but no instance is built here,
        // so a later getInstance goes through loadData.
        if (context == null) {
            LogApi.e(TAG, "createInstance failed,context is null.");
            return;
        }
        if (SciCapq.capqInital() != 0) {
            LogApi.d(TAG, "createInstance capqInital failed.");
        }

        CapqUtil.createInstance(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(
                imsConnectStatusChangeReceiver,
                new IntentFilter("com.hihonor.rcs.login.STATUS_CHANGED")
        );
        LocalBroadcastManager.getInstance(context).registerReceiver(mFileFailedReceiver,
                new IntentFilter(MESSAGE_FAILED_OPTION));
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery status to onReceive right away.
        context.registerReceiver(chargeStateReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                Context.RECEIVER_EXPORTED);

        strLastUser = getLastUserName();
        if ((strLastUser == null) || strLastUser.trim().equals("")) {
            LogApi.d(TAG, "CapabilityApi createInstance LastUser is null.");
            return;
        }
        // The provider switches to the last user's database before the constructor queries it, so
        // the caches load that user's data.
        CapabilityProvider.changeDB(context, strLastUser);
        instance = new CapabilityApi(context);
    }

    /**
     * Builds the instance lazily through loadData. When the current user equals strLastUser,
     * loadData returns without building, so this method can still return null and callers must
     * check.
     */
    public static synchronized CapabilityApi getInstance(Context context) {
        if (instance == null) {
            loadData(context);
        }
        return instance;
    }

    public static boolean getIsSuptPrvStatus() {
        return isSuptPrvStatus;
    }

    /**
     * Returns ZOK when the native call returns 0 and ZFAILED otherwise.
     */
    private static int notifyChargeState(int state) {
        if (0 == SciCapq.notifyChargeStateNative(state)) {
            return ZOK;
        } else {
            return ZFAILED;
        }
    }

    /**
     * Tells whether a number may receive a capability query. An empty whitelist, or one holding
     * only empty entries, allows every number. Otherwise the number must start with a plain entry,
     * or fully match the regular expression after a leading "!". For example, with entries "86"
     * and "!1[0-9]{10}", 8612 passes by prefix, an 11-digit number starting with 1 passes by
     * regex, and 4420 fails.
     */
    public static Boolean numberInCapDiscoveryWhitelist(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        // When the international URI format setting is "1", the number is first reduced to its URI
        // user part so the prefixes compare against bare digits.
        if ("1".equals(CountryCodeUtil.getIntUriFormat())) {
            phoneNumber = SciCfg.getUriUserPartNative(SysApi.PhoneUtils.adjustNumberX(phoneNumber));
        }

        Boolean isInCapDiscoveryWhitelist = false;
        synchronized (capDiscoveryWhitelist) {
            for (int i = 0, l = capDiscoveryWhitelist.size(); i < l; i++) {
                String entity = capDiscoveryWhitelist.get(i);
                if (TextUtils.isEmpty(entity)) {
                    continue;
                }
                // The flag only records that a non-empty entry was seen. A match returns true at
                // once, and the final line turns "entries seen, none matched" into false.
                isInCapDiscoveryWhitelist = true;
                if (entity.startsWith("!")) {
                    if (phoneNumber.matches(entity.substring(1))) {
                        return isInCapDiscoveryWhitelist;
                    }
                } else {
                    if (phoneNumber.startsWith(entity)) {
                        return isInCapDiscoveryWhitelist;
                    }
                }
            }
        }
        // capDiscoveryWhitelist null, give true, else compare
        return isInCapDiscoveryWhitelist ? false : true;
    }

    /**
     * Returns the current configured user's number reduced to its URI user part, or null when
     * there is no user or the name is blank.
     */
    private static String getCurUserName() {
        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if ((scUserInfo == null) || (scUserInfo.userName == null) || scUserInfo.userName.trim().equals("")) {
            LogApi.d(TAG, "getCurUserName scUserInfo is null");
            return null;
        }

        return SciCfg.getUriUserPartNative(SysApi.PhoneUtils.adjustNumberX(scUserInfo.userName));
    }

    /**
     * Same as getCurUserName, but for the last logged-in user stored by the login module.
     * createInstance uses it to pick the database.
     */
    private static String getLastUserName() {
        SciLoginUserInfo scUserInfo = SciLogin.getLastUserInfo();
        if ((scUserInfo == null) || (scUserInfo.userName == null) || scUserInfo.userName.trim().equals("")) {
            LogApi.d(TAG, "getLastUserName scUserInfo is null");
            return null;
        }

        return SciCfg.getUriUserPartNative(SysApi.PhoneUtils.adjustNumberX(scUserInfo.userName));
    }

    /**
     * Writes the queued inserts at once instead of waiting for the timer. It does nothing when
     * there is no context or instance. An armed timer still fires later and finds the list empty
     * or holding newer operations.
     */
    private static void flushDBPendings(Context context) {
        if ((context == null) || (instance == null)) {
            LogApi.d(TAG, "flushDBPendings context is null? " + (context == null)
                    + ", instance is null? " + (instance == null));
            return;
        }

        ArrayList<ContentProviderOperation> pendingOperations = instance.pendingOperations;
        synchronized (pendingOperations) {
            if (!pendingOperations.isEmpty()) {
                try {
                    // The list is cloned and cleared inside its lock before applyBatch, so a
                    // failed batch is only logged and its operations are dropped.
                    ArrayList<ContentProviderOperation> ops = (ArrayList) pendingOperations.clone();
                    pendingOperations.clear();
                    context.getContentResolver().applyBatch(CapabilityProvider.AUTHORITY, ops);
                    LogApi.d(TAG, "flushDBPendings OK count:" + ops.size());
                    ops.clear();
                } catch (Exception e) {
                    LogApi.e(TAG, "flushDBPendings applyBatch caught exception: " + e.getMessage());
                }
            } else {
                LogApi.d(TAG, "flushDBPendings pending list is empty");
            }
        }
    }

    /**
     * Rebuilds the instance for the current user. A current user equal to strLastUser keeps the
     * existing state. A different user becomes strLastUser, and the provider switches to that
     * user's database first. With no current user, a new instance is built on whatever database is
     * already selected.
     */
    private static void loadData(Context context) {
        String currUser = getCurUserName();
        if ((currUser != null) && !currUser.trim().equals("")) {
            if (currUser.equals(strLastUser)) {
                return;
            }

            LogApi.d(TAG, "loadData, user changed");
            strLastUser = currUser;
            CapabilityProvider.changeDB(context, strLastUser);
        }
        LogApi.d(TAG, "loadData, create new CapabilityApi");
        instance = new CapabilityApi(context);
    }

    private static void setInstance(CapabilityApi instance) {
        CapabilityApi.instance = instance;
    }

    private static void setLastUser(String strLastUser) {
        CapabilityApi.strLastUser = strLastUser;
    }

    public static void setQueryCapqAfterPubOk(boolean isQueryCapqAfterPubOk) {
        CapabilityApi.isQueryCapqAfterPubOk = isQueryCapqAfterPubOk;
    }

    /**
     * Only major type 19 is handled; it sets the private-status flag read by getIsSuptPrvStatus.
     * minorType is only logged.
     */
    public static void setSAConfig(int majorType, int minorType, String value) {
        SciLog.logApi(TAG, "setSAConfig majorType:" + majorType + " minorType:" + minorType + " value:" + value);
        switch (majorType) {
            case 19: {
                if (value != null) {
                    isSuptPrvStatus = value.equals("1");
                }
            }
            break;

            default:
                break;
        }
    }

    public static boolean supportCabDiscovery() {
        return SciCapq.supportCabDiscovery();
    }

    /**
     * Records a number's contact-level capabilities. The cached record is created or updated from
     * the list and capInfo, and its row is queued for the delayed write. The per-contact rows are
     * replaced in the database at once by updataContactCapDB. A null list or a URI without an
     * only-URI form returns ZFAILED.
     */
    private int capqDbUpdataByContactCap(String pcUri, List<SciCapqCb.CONTACT_CAP_INFO> capContactInfos,
                                         SciCapqCb.CAP_INFO capInfo) {
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (TextUtils.isEmpty(pcOnlyUri)) {
            LogApi.e(TAG, "capqDbUpdataByContactCap : pcOnlyUri == null, error");
            return ZFAILED;
        }
        if (capContactInfos == null) {
            LogApi.e(TAG, "capqDbUpdataByContactCap : capContactInfos == null, error");
            return ZFAILED;
        }
        LogApi.d(TAG, "capqDbUpdataByContactCap pcUri:" + pcUri + " pcOnlyUri" + pcOnlyUri);

        BO_Capability capability = capabilities.get(pcOnlyUri);
        if (capability == null) {
            capability = new BO_Capability();
        }
        capability.updataCapabilityByContactCap(pcOnlyUri, pcUri, capContactInfos, capInfo);
        capabilities.put(pcOnlyUri, capability);
        ContentValues valuesCab = getCapabilityValuesByCapInfo(pcOnlyUri, pcUri, capInfo);
        if (valuesCab == null) {
            LogApi.e(TAG, "capqDbUpdataByContactCap : values == null, error");
            return ZFAILED;
        }

        updateDB(CapabilityProvider.CONTENT_CAPABILITY_URI, valuesCab);
        // The contact rows are keyed by the only-URI, matching the key initCapabilities uses to
        // attach them back to records.
        updataContactCapDB(pcOnlyUri, capContactInfos);
        return ZOK;
    }

    /**
     * Changes only the last check time of an existing record and rewrites the whole row from the
     * cache through the delayed write. A number without a record returns ZFAILED.
     */
    private int capqDbUpdataCheckTime(String pcUri, long iCheckTime) {

        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (TextUtils.isEmpty(pcOnlyUri)) {
            LogApi.e(TAG, "capqDbUpdataCheckTime : pcOnlyUri == null, error");
            return ZFAILED;
        }
        LogApi.d(TAG, "capqDbUpdataCheckTime pcUri:" + pcUri + " pcOnlyUri=" + pcOnlyUri + " checkTime=" + iCheckTime);

        BO_Capability capability = capabilities.get(pcOnlyUri);
        if (capability == null) {
            LogApi.e(TAG, "capqDbUpdataCheckTime : boCapability is not Exist");
            return ZFAILED;
        }
        capability.setLastCheckTime(iCheckTime);
        capabilities.put(pcOnlyUri, capability);
        ContentValues valuesCab = getCapabilityValuesByCapability(pcOnlyUri, capability);
        updateDB(CapabilityProvider.CONTENT_CAPABILITY_URI, valuesCab);
        return ZOK;
    }

    /**
     * Runs a single delete at once as a one-operation batch. Remote and batch failures are logged
     * and swallowed, so callers continue as if it succeeded.
     */
    private void deleteFromDB(final Uri uri, String selection, String[] selectionArgs) {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection(selection, selectionArgs);
        ops.add(builder.build());
        try {
            ContentProviderResult[] result = mcontext.getContentResolver()
                    .applyBatch(CapabilityProvider.AUTHORITY, ops);
            LogApi.d(TAG,
                    "deleteFromDB end applyBatch refuseBuddyforCAB, there are ops delete success!---CAB "
                            + result.length + "/" + ops.size());
        } catch (RemoteException e) {
            LogApi.e(TAG, "deleteFromDB Exception " + e);
        } catch (OperationApplicationException e) {
            LogApi.e(TAG, "deleteFromDB Exception2 " + e);
        }
    }

    /**
     * Removes the presence entry from the database at once and from memory. It returns ZOK whether
     * or not a row existed.
     */
    private int refuseBuddyforCAB(String pcOnlyUri) {
        deleteFromDB(CapabilityProvider.CONTENT_PRESENCE_URI,
                "only_number =? ", new String[]{pcOnlyUri});
        pres.remove(pcOnlyUri);
        return ZOK;
    }

    /**
     * Copies cached capability flags into a native CAP. A null record yields all flags false,
     * which the read callbacks report for numbers with no stored capability.
     */
    private SciCapqCb.CAP setCAP(BO_Capability boCapability) {
        SciCapqCb.CAP stCap = new SciCapqCb.CAP();

        if (boCapability == null) {
            stCap.bIsSuptIm = false;
            stCap.bIsSuptFt = false;
            stCap.bIsSuptIs = false;
            stCap.bIsSuptVs = false;
            stCap.bIsSuptSp = false;
            stCap.bIsSuptDp = false;
            stCap.bIsSuptMt = false;
            stCap.bIsSuptCs = false;
            stCap.bIsSuptAc = false;
            stCap.bIsSuptVc = false;
            stCap.bIsSuptSms = false;
            stCap.bIsSuptLs = false;
            stCap.bIsSuptNab = false;
            stCap.bIsSuptPs = false;
            stCap.bIsSuptFTvHTTP = false;
            stCap.bIsSuptBarCycle = false;
            stCap.bIsSuptPreCall = false;
            stCap.bIsSuptShMap = false;
            stCap.bIsSuptShSketch = false;
            stCap.bIsSuptPostCall = false;
        } else {
            stCap.bIsSuptIm = boCapability.getIsSuptIm();
            stCap.bIsSuptFt = boCapability.getIsSuptFt();
            stCap.bIsSuptIs = boCapability.getIsSuptIs();
            stCap.bIsSuptVs = boCapability.getIsSuptVs();
            stCap.bIsSuptSp = boCapability.getIsSuptSp();
            stCap.bIsSuptDp = boCapability.getIsSuptDp();
            stCap.bIsSuptMt = boCapability.getIsSuptMt();
            stCap.bIsSuptCs = boCapability.getIsSuptCs();
            stCap.bIsSuptAc = boCapability.getIsSuptAc();
            stCap.bIsSuptVc = boCapability.getIsSuptVc();
            stCap.bIsSuptSms = boCapability.getIsSuptSms();
            stCap.bIsSuptLs = boCapability.getIsSuptLs();
            stCap.bIsSuptNab = boCapability.getIsSuptNab();
            stCap.bIsSuptPs = boCapability.getIsSuptPs();
            stCap.bIsSuptFTvHTTP = boCapability.getIsSuptFtViaHttp();
            stCap.bIsSuptBarCycle = boCapability.getIsSuptBarCycle();
            stCap.bIsSuptPreCall = boCapability.getIsSuptPreCall();
            stCap.bIsSuptShMap = boCapability.getIsSuptShMap();
            stCap.bIsSuptShSketch = boCapability.getIsSuptShSketch();
            stCap.bIsSuptPostCall = boCapability.getIsSuptPostCall();
        }

        return stCap;
    }

    /**
     * Builds a full capability row from a cached record. The column names must match the ones
     * initCapabilities reads, or the value will not be restored on the next load. A null record
     * yields null.
     */
    private ContentValues getCapabilityValuesByCapability(String pcOnlyUri,
                                                          BO_Capability boCapability) {
        if (boCapability == null) {
            LogApi.d(TAG, "getCapabilityValuesByCapInfo capability is null.");
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("only_number", pcOnlyUri);
        values.put("sip_number", boCapability.getSipNumber());
        values.put("iActiveStatus", boCapability.getActiveStatus());
        values.put("iRCSType", boCapability.getRCSType());
        values.put("iLastCheckTime", boCapability.getLastCheckTime());
        values.put("bIsSuptIm", boCapability.getIsSuptIm());
        values.put("bIsSuptFt", boCapability.getIsSuptFt());
        values.put("bIsSuptFTvHTTP", boCapability.getIsSuptFtViaHttp());
        values.put("bIsSuptIs", boCapability.getIsSuptIs());
        values.put("bIsSuptVs", boCapability.getIsSuptVs());
        values.put("bIsSuptSp", boCapability.getIsSuptSp());
        values.put("bIsSuptDp", boCapability.getIsSuptDp());
        values.put("bIsSuptMt", boCapability.getIsSuptMt());
        values.put("bIsSuptCs", boCapability.getIsSuptCs());
        values.put("bIsSuptAc", boCapability.getIsSuptAc());
        values.put("bIsSuptVc", boCapability.getIsSuptVc());
        values.put("bIsSuptSms", boCapability.getIsSuptSms());
        values.put("bIsSuptLs", boCapability.getIsSuptLs());
        values.put("bIsSuptNab", boCapability.getIsSuptNab());
        values.put("bIsSuptPs", boCapability.getIsSuptPs());
        values.put("bIsSuptBarCycle",
                boCapability.getIsSuptBarCycle());
        values.put("bIsSuptPreCall",
                boCapability.getIsSuptPreCall());
        values.put("bIsSuptShMap", boCapability.getIsSuptShMap());
        values.put("bIsSuptShSketch",
                boCapability.getIsSuptShSketch());
        values.put("bIsSuptPostCall",
                boCapability.getIsSuptPostCall());

        return values;
    }

    /**
     * Clears the peer's video-call flag when this device's own capability, read from the native
     * stack, lacks video call, so VC is reported only when both ends have it. A null cap, or one
     * without VC, is returned untouched. The native result code is only logged.
     */
    public Capability combineMyVideoCapability(Capability cap) {
        if (cap == null) {
            LogApi.d(TAG, "combineMyCapability capability is null");
            return cap;
        }

        if (!cap.getIsSuptVc()) {
            LogApi.d(TAG, "combineMyCapability capability is not support video call");
            return cap;
        }

        SciCapqCb.CAP sciCap = new SciCapqCb.CAP();
        int nRet = SciCapq.getMyCapNative(sciCap);
        LogApi.d(TAG, "combineMyCapability getMyCap result=" + nRet
                + ", bIsSuptDp=" + sciCap.bIsSuptDp + ", bIsSuptAc=" + sciCap.bIsSuptAc
                + ", bIsSuptVc=" + sciCap.bIsSuptVc + ", bIsSuptMt=" + sciCap.bIsSuptMt);

        if (!sciCap.bIsSuptVc) {
            cap.setIsSuptVc(false);
        }

        return cap;
    }

    /**
     * Builds the same row layout as getCapabilityValuesByCapability, but from a native CAP_INFO.
     * The sip_number column takes the URI as received, and stCapInfo.stCap must be non-null.
     */
    private ContentValues getCapabilityValuesByCapInfo(String pcOnlyUri, String pcUri,
                                                       SciCapqCb.CAP_INFO stCapInfo) {
        if (stCapInfo == null) {
            LogApi.d(TAG, "getCapabilityValuesByCapInfo capability is null.");
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("only_number", pcOnlyUri);
        values.put("sip_number", pcUri);
        values.put("iActiveStatus", stCapInfo.iActiveStatus);
        values.put("iRCSType", stCapInfo.iRCSType);
        values.put("iLastCheckTime", stCapInfo.iLastCheckTime);
        values.put("bIsSuptIm", stCapInfo.stCap.bIsSuptIm);
        values.put("bIsSuptFt", stCapInfo.stCap.bIsSuptFt);
        values.put("bIsSuptFTvHTTP", stCapInfo.stCap.bIsSuptFTvHTTP);
        values.put("bIsSuptIs", stCapInfo.stCap.bIsSuptIs);
        values.put("bIsSuptVs", stCapInfo.stCap.bIsSuptVs);
        values.put("bIsSuptSp", stCapInfo.stCap.bIsSuptSp);
        values.put("bIsSuptDp", stCapInfo.stCap.bIsSuptDp);
        values.put("bIsSuptMt", stCapInfo.stCap.bIsSuptMt);
        values.put("bIsSuptCs", stCapInfo.stCap.bIsSuptCs);
        values.put("bIsSuptAc", stCapInfo.stCap.bIsSuptAc);
        values.put("bIsSuptVc", stCapInfo.stCap.bIsSuptVc);
        values.put("bIsSuptSms", stCapInfo.stCap.bIsSuptSms);
        values.put("bIsSuptLs", stCapInfo.stCap.bIsSuptLs);
        values.put("bIsSuptNab", stCapInfo.stCap.bIsSuptNab);
        values.put("bIsSuptPs", stCapInfo.stCap.bIsSuptPs);
        values.put("bIsSuptBarCycle",
                stCapInfo.stCap.bIsSuptBarCycle);
        values.put("bIsSuptPreCall",
                stCapInfo.stCap.bIsSuptPreCall);
        values.put("bIsSuptShMap", stCapInfo.stCap.bIsSuptShMap);
        values.put("bIsSuptShSketch",
                stCapInfo.stCap.bIsSuptShSketch);
        values.put("bIsSuptPostCall",
                stCapInfo.stCap.bIsSuptPostCall);

        return values;
    }

    /**
     * Row for the my-info table. sciCapqDbReadMyInfo and initMyInfos read back these column names.
     */
    private ContentValues getMyInfoValues(SciCapqCb.MY_PRES_DB_INFO stMyInfo) {
        if (stMyInfo == null) {
            LogApi.d(TAG, "getMyInfoValues stMyInfo is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("sip_number", stMyInfo.pcMyURI);
        values.put("iconPath", stMyInfo.pcIconPath);
        values.put("iconEtag", stMyInfo.pcEtag);
        values.put("HDIconPath", stMyInfo.pcHDIconPath);
        values.put("HDIconEtag", stMyInfo.pcHDEtag);
        values.put("nickName", stMyInfo.pcNickName);
        values.put("homePage", stMyInfo.pcHomePage);
        values.put("SocialNetwork", stMyInfo.pcSocialNetwork);
        values.put("note", stMyInfo.pcSelfNote);
        values.put("status", stMyInfo.iActiveStatus);

        return values;
    }

    /**
     * Replaces all contact-capability rows for one number. The old rows are deleted first as a
     * separate batch, and then one insert per entry is applied together. An empty list only
     * deletes. If the insert batch fails after the delete, the number has no rows.
     */
    private void updataContactCapDB(String ONLY_NUMBER, List<SciCapqCb.CONTACT_CAP_INFO> capInfos) {
        LogApi.d(TAG, "updataContactCapDB capInfos size:" + capInfos.size());
        Uri contentCapabilityContactUri = CapabilityProvider.CONTENT_CAPABILITY_CONTACT_URI;

        deleteFromDB(contentCapabilityContactUri, "only_number =?", new String[]{ONLY_NUMBER});

        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // One ContentValues is refilled on each pass, and all four keys are overwritten, so no
        // value from a previous entry carries over.
        ContentValues value = new ContentValues();
        for (int i = 0; i < capInfos.size(); i++) {
            value.put("only_number", ONLY_NUMBER);
            value.put("contactAddress", capInfos.get(i).pcContactUri);
            value.put("capability", capInfos.get(i).dwCap);
            value.put("timestamp", capInfos.get(i).dwTimeStamp);

            ops.add(ContentProviderOperation.newInsert(contentCapabilityContactUri).withValues(value).build());
        }
        try {
            if (ops.size() > 0) {
                ContentProviderResult[] result = mcontext.getContentResolver()
                        .applyBatch(CapabilityProvider.AUTHORITY, ops);
                LogApi.d(TAG,
                        "updataContactCapDB end applyBatch there are ops success!---CAB "
                                + result.length + "/" + ops.size());
            }
        } catch (RemoteException e) {
            LogApi.e(TAG, "updataContactCapDB Exception " + e);
        } catch (OperationApplicationException e) {
            LogApi.e(TAG, "updataContactCapDB Exception2 " + e);
        }
    }

    /**
     * Row for the presence table. bRead is stored from the boolean flag, and initPresAll reads any
     * nonzero value back as true.
     */
    private ContentValues getPresenceValues(String pcOnlyUri, PresAllInfo presInfo) {
        if (presInfo == null) {
            LogApi.d(TAG, "getPresenceValues presInfo is null.");
            return null;
        }
        ContentValues values = new ContentValues();

        values.put("only_number", pcOnlyUri);
        values.put("sip_number", presInfo.sip_number);
        values.put("relation", presInfo.iFriendRelation);
        values.put("sGroup", presInfo.strGrpName);
        values.put("ideviceType", presInfo.iDeviceType);
        values.put("autoDiscoveryFlag", presInfo.iAutoDiscoveryFlag);
        values.put("iconPath", presInfo.strIconPath);
        values.put("iconEtag", presInfo.strIconEtag);
        values.put("iconMD5", presInfo.strIconMD5);
        values.put("HDIconPath", presInfo.strHDIconPath);
        values.put("HDIconEtag", presInfo.strHDIconEtag);
        values.put("nickName", presInfo.strNickName);
        values.put("noteName", presInfo.strNoteName);
        values.put("homePage", presInfo.strHomepage);
        values.put("SocialNetwork", presInfo.strSocialNetwork);
        values.put("note", presInfo.strSelfNote);
        values.put("bRead", presInfo.bReadFlag);

        return values;
    }

    /**
     * Builds a capability row from a buddy record. It returns null when the record or its
     * capability block is missing, so such entries get no capability row.
     */
    private ContentValues getCapabilityValuesByPres(String pcOnlyUri, SciCapqCb.BUDDY_PRES_DB_INFO stPresInfo) {
        if (stPresInfo == null) {
            LogApi.d(TAG, "getCapabilityValuesByPres buddyInfo is null.");
            return null;
        }
        if (stPresInfo.stCap == null) {
            LogApi.d(TAG, "getCapabilityValuesByPres buddyInfo.stCap is null.");
            return null;
        }
        ContentValues values = new ContentValues();

        values.put("only_number", pcOnlyUri);
        values.put("sip_number", stPresInfo.pcBuddyURI);
        values.put("iActiveStatus", stPresInfo.iActiveStatus);
        values.put("iRCSType", stPresInfo.iRCSType);
        values.put("iLastCheckTime", stPresInfo.iLastCheckTime);
        values.put("bIsSuptIm", stPresInfo.stCap.bIsSuptIm);
        values.put("bIsSuptFt", stPresInfo.stCap.bIsSuptFt);
        values.put("bIsSuptFTvHTTP", stPresInfo.stCap.bIsSuptFTvHTTP);
        values.put("bIsSuptIs", stPresInfo.stCap.bIsSuptIs);
        values.put("bIsSuptVs", stPresInfo.stCap.bIsSuptVs);
        values.put("bIsSuptSp", stPresInfo.stCap.bIsSuptSp);
        values.put("bIsSuptDp", stPresInfo.stCap.bIsSuptDp);
        values.put("bIsSuptMt", stPresInfo.stCap.bIsSuptMt);
        values.put("bIsSuptCs", stPresInfo.stCap.bIsSuptCs);
        values.put("bIsSuptAc", stPresInfo.stCap.bIsSuptAc);
        values.put("bIsSuptVc", stPresInfo.stCap.bIsSuptVc);
        values.put("bIsSuptSms", stPresInfo.stCap.bIsSuptSms);
        values.put("bIsSuptLs", stPresInfo.stCap.bIsSuptLs);
        values.put("bIsSuptNab", stPresInfo.stCap.bIsSuptNab);
        values.put("bIsSuptPs", stPresInfo.stCap.bIsSuptPs);
        values.put("bIsSuptBarCycle", stPresInfo.stCap.bIsSuptBarCycle);
        values.put("bIsSuptPreCall", stPresInfo.stCap.bIsSuptPreCall);
        values.put("bIsSuptShMap", stPresInfo.stCap.bIsSuptShMap);
        values.put("bIsSuptShSketch", stPresInfo.stCap.bIsSuptShSketch);
        values.put("bIsSuptPostCall", stPresInfo.stCap.bIsSuptPostCall);

        return values;
    }

    // 获取本地通信录号码, key为onlyUri
    private HashMap<String, String> getPhonesInPhoneBook() {
        // Reads every phone-book number, formats it, and keys it by its only-URI. Numbers without
        // an only-URI form are skipped. When two rows share an only-URI, the later row's formatted
        // number wins.
        LogApi.d(TAG, "getPhonesInPhoneBook enter!");
        HashMap<String, String> phonesInPhoneBook = new HashMap<String, String>();

        final String[] projection = new String[]{"data1",};
        Cursor cursor = mcontext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int iNumber = cursor
                            .getColumnIndex("data1");
                    LogApi.d(TAG, "getPhonesInPhoneBook iNumber = " + iNumber);

                    do {
                        // 获取手机里联系人的号码
                        final String orignalNumber = cursor.getString(iNumber);
                        String strNumber = SysApi.PhoneUtils.phoneNumFomat(orignalNumber);
                        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(strNumber);
                        if ((pcOnlyUri == null) || pcOnlyUri.trim().equals("")) {
                            // continue inside a do-while still evaluates moveToNext, so a skipped
                            // row still advances the cursor.
                            continue;
                        }

                        phonesInPhoneBook.put(pcOnlyUri, strNumber);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return phonesInPhoneBook;
    }

    // 缓存数据库写操作, 30秒后批量写入
    private void updateDB(Uri feature, ContentValues values) {
        // Only the first call in a quiet period arms a timer. Later calls just append, so a burst
        // of writes is applied as one batch when that timer fires. Each Timer starts its own
        // thread, which the task cancels after its single run.
        synchronized (pendingOperations) {
            pendingOperations.add(ContentProviderOperation.newInsert(feature).withValues(values)
                    .build());
        }

        if (isIdle2Write) {
            isIdle2Write = false;
            Timer timer = new Timer();
            int dbUpdateDelay = 30 * 1000;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (pendingOperations) {
                        try {
                            @SuppressWarnings("unchecked")
                            ArrayList<ContentProviderOperation> ops = (ArrayList<ContentProviderOperation>) pendingOperations
                                    .clone();
                            // Clearing before applyBatch means operations from a failed batch are
                            // not retried.
                            pendingOperations.clear();

                            mcontext.getContentResolver().applyBatch(CapabilityProvider.AUTHORITY,
                                    ops);
                            LogApi.d(TAG, "updateDB pendingOperations OK count:" + ops.size());
                            ops.clear();
                        } catch (Exception e) {
                            LogApi.e(TAG, "updatgeDB applyBatch caught exception " + e);
                        }

                        // Resetting the flag inside the lock lets the next updateDB call arm a new
                        // timer.
                        isIdle2Write = true;
                    }
                    timer.cancel();
                }
            }, dbUpdateDelay);
        }
    }

    /**
     * Loads the user's icon from app-private files by the last path segment of the given name; for
     * example, a/b/icon.png opens icon.png. It returns false for a blank name, a missing file or a
     * failed close. Otherwise it returns true, even when decodeStream could not decode the file
     * and m_MyIcon became null.
     */
    private boolean updateMyIcon(String pcName) {
        LogApi.d(TAG, "updateMyIcon enter");
        if ((pcName == null) || pcName.trim().equals("")) {
            LogApi.d(TAG, "updateMyIcon: param is null.");
            return false;
        }

        String fileName = pcName;
        int index = pcName.lastIndexOf("/");
        if (index > 0) {
            fileName = pcName.substring((index + 1));
        }

        FileInputStream fin = null;

        try {
            fin = mcontext.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            LogApi.e(TAG, "updateMyIcon Exception " + e);
            return false;
        }

        if (fin == null) {
            LogApi.d(TAG, "open input is null.");
            return false;
        }
        m_MyIcon = BitmapFactory.decodeStream(fin);
        try {
            fin.close();
        } catch (IOException e) {
            LogApi.e(TAG, "updateMyIcon close file failed, Exception " + e);
            return false;
        }
        LogApi.d(TAG, "updateMyIcon success.");
        return true;
    }

    /**
     * Clears the capability map now and refills it on the executor from two tables. Each
     * capability row becomes one record whose real status starts offline, and each
     * contact-capability row is attached to an existing record. Until the task runs the map is
     * empty, so readers on other threads may see no capabilities.
     */
    private void initCapabilities() {
        capabilities.clear();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mcontext.getContentResolver().query(CapabilityProvider.CONTENT_CAPABILITY_URI,
                        null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int onlyNumberIndex = cursor
                                    .getColumnIndex("only_number");
                            int sipNumberIndex = cursor
                                    .getColumnIndex("sip_number");
                            int activeStatusIndex = cursor
                                    .getColumnIndex("iActiveStatus");
                            int rcsTypeIndex = cursor
                                    .getColumnIndex("iRCSType");
                            int lastCheckTimeIndex = cursor
                                    .getColumnIndex("iLastCheckTime");
                            int bIsSuptImIndex = cursor
                                    .getColumnIndex("bIsSuptIm");
                            int bIsSuptFtIndex = cursor
                                    .getColumnIndex("bIsSuptFt");
                            int bIsSuptIsIndex = cursor
                                    .getColumnIndex("bIsSuptIs");
                            int bIsSuptVsIndex = cursor
                                    .getColumnIndex("bIsSuptVs");
                            int bIsSuptSpIndex = cursor
                                    .getColumnIndex("bIsSuptSp");
                            int bIsSuptDpIndex = cursor
                                    .getColumnIndex("bIsSuptDp");
                            int bIsSuptMtIndex = cursor
                                    .getColumnIndex("bIsSuptMt");
                            int bIsSuptCsIndex = cursor
                                    .getColumnIndex("bIsSuptCs");
                            int bIsSuptAcIndex = cursor
                                    .getColumnIndex("bIsSuptAc");
                            int bIsSuptVcIndex = cursor
                                    .getColumnIndex("bIsSuptVc");
                            int bIsSuptSmsIndex = cursor
                                    .getColumnIndex("bIsSuptSms");
                            int bIsSuptLsIndex = cursor
                                    .getColumnIndex("bIsSuptLs");
                            int bIsSuptNabIndex = cursor
                                    .getColumnIndex("bIsSuptNab");
                            int bIsSuptPsIndex = cursor
                                    .getColumnIndex("bIsSuptPs");
                            int bIsSuptFTvHTTPIndex = cursor
                                    .getColumnIndex("bIsSuptFTvHTTP");
                            int bIsSuptBarCycleIndex = cursor
                                    .getColumnIndex("bIsSuptBarCycle");
                            int bIsSuptPreCallIndex = cursor
                                    .getColumnIndex("bIsSuptPreCall");
                            int bIsSuptShMapIndex = cursor
                                    .getColumnIndex("bIsSuptShMap");
                            int bIsSuptShSketchIndex = cursor
                                    .getColumnIndex("bIsSuptShSketch");
                            int bIsSuptPostCallIndex = cursor
                                    .getColumnIndex("bIsSuptPostCall");
                            do {
                                String onlyNumber = cursor.getString(onlyNumberIndex);
                                String sipNumber = cursor.getString(sipNumberIndex);
                                // A row with an empty only_number falls back to the only-URI of
                                // its sip_number. If that is empty too, the row is skipped.
                                if (onlyNumber.equals("")) {
                                    onlyNumber = SysApi.PhoneUtils.getOnlyUri(sipNumber);
                                    if (onlyNumber.equals("")) {
                                        LogApi.e("HRCS", "initCapabilities onlyNumber is empty, sipNumber = "
                                                + sipNumber);
                                        continue;
                                    }
                                }

                                BO_Capability value = new BO_Capability();
                                value.setRealStatus(STAT_OFFLINE);
                                value.setOnlyNumber(onlyNumber);
                                value.setSipNumber(sipNumber);
                                value.setActiveStatus(cursor.getInt(activeStatusIndex));
                                value.setCapRCSType(cursor.getInt(rcsTypeIndex));
                                value.setLastCheckTime(cursor.getLong(lastCheckTimeIndex));
                                value.setIsSuptIm(cursor.getInt(bIsSuptImIndex) != 0);
                                value.setIsSuptFt(cursor.getInt(bIsSuptFtIndex) != 0);
                                value.setIsSuptIs(cursor.getInt(bIsSuptIsIndex) != 0);
                                value.setVsSuptVs(cursor.getInt(bIsSuptVsIndex) != 0);
                                value.setIsSuptSp(cursor.getInt(bIsSuptSpIndex) != 0);
                                value.setIsSuptDp(cursor.getInt(bIsSuptDpIndex) != 0);
                                value.setIsSuptMt(cursor.getInt(bIsSuptMtIndex) != 0);
                                value.setIsSuptCs(cursor.getInt(bIsSuptCsIndex) != 0);
                                value.setIsSuptAc(cursor.getInt(bIsSuptAcIndex) != 0);
                                value.setIsSuptVc(cursor.getInt(bIsSuptVcIndex) != 0);
                                value.setIsSuptSms(cursor.getInt(bIsSuptSmsIndex) != 0);
                                value.setIsSuptLs(cursor.getInt(bIsSuptLsIndex) != 0);
                                value.setIsSuptNab(cursor.getInt(bIsSuptNabIndex) != 0);
                                value.setIsSuptPs(cursor.getInt(bIsSuptPsIndex) != 0);
                                value.setIsSuptFtViaHttp(cursor.getInt(bIsSuptFTvHTTPIndex) != 0);
                                value.setIsSuptBarCycle(cursor.getInt(bIsSuptBarCycleIndex) != 0);
                                value.setIsSuptPreCall(cursor.getInt(bIsSuptPreCallIndex) != 0);
                                value.setIsSuptShMap(cursor.getInt(bIsSuptShMapIndex) != 0);
                                value.setIsSuptShSketch(cursor.getInt(bIsSuptShSketchIndex) != 0);
                                value.setIsSuptPostCall(cursor.getInt(bIsSuptPostCallIndex) != 0);
                                capabilities.put(onlyNumber, value);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }

                Cursor capContactCursor = mcontext.getContentResolver().query(
                        CapabilityProvider.CONTENT_CAPABILITY_CONTACT_URI, null, null, null, null);
                if (capContactCursor != null) {
                    try {
                        if (capContactCursor.moveToFirst()) {
                            int onlyNumberIndex = capContactCursor
                                    .getColumnIndex("only_number");
                            int pcContactUriIndex = capContactCursor
                                    .getColumnIndex("contactAddress");
                            int dwCapIndex = capContactCursor
                                    .getColumnIndex("capability");
                            int dwTimeStampIndex = capContactCursor
                                    .getColumnIndex("timestamp");
                            do {
                                String onlyNumber = capContactCursor.getString(onlyNumberIndex);
                                String contactAddr = capContactCursor
                                        .getString(pcContactUriIndex);
                                if (onlyNumber.equals("")) {
                                    LogApi.e("HRCS", "initCapabilities onlyNumber is empty, contactAddr = "
                                            + contactAddr);
                                    continue;
                                }
                                // Contact rows whose number has no capability record are dropped;
                                // no record is created for them.
                                BO_Capability value = capabilities.get(onlyNumber);
                                if (value == null) {
                                    LogApi.e("HRCS", "initCapabilities boCapability is null, onlyNumber = "
                                            + onlyNumber);
                                    continue;
                                }
                                SciCapqCb.CONTACT_CAP_INFO conCab = new SciCapqCb.CONTACT_CAP_INFO();
                                conCab.pcContactUri = capContactCursor.getString(pcContactUriIndex);
                                conCab.dwCap = capContactCursor.getLong(dwCapIndex);
                                conCab.dwTimeStamp = capContactCursor.getLong(dwTimeStampIndex);
                                value.addContactCapInfo(conCab);
                                capabilities.put(onlyNumber, value);
                            } while (capContactCursor.moveToNext());
                        }
                    } finally {
                        capContactCursor.close();
                    }
                }
            }
        };
        mExecutorService.execute(task);
    }

    /**
     * Resets the user's own info to defaults: status online, no texts and no icon. The number
     * comes from strLastUser, or otherwise from the current user. m_MySipUri is recomputed only
     * when a number is found and is otherwise left unchanged.
     */
    private void initMyInfo() {
        m_BO_MyInfos = null;
        m_MyIcon = null;

        m_BO_MyInfos = new BO_MyInfo();
        if ((strLastUser != null) && !strLastUser.trim().equals("")) {
            m_BO_MyInfos.setNumber(strLastUser);
        } else {
            m_BO_MyInfos.setNumber(getCurUserName());
        }
        m_BO_MyInfos.setActiveStatus(STAT_ONLINE);
        m_BO_MyInfos.setHomepage(null);
        m_BO_MyInfos.setSocialNetwork(null);
        m_BO_MyInfos.setNickName(null);
        m_BO_MyInfos.setSelfNote(null);
        m_MyIcon = null;
        if (!TextUtils.isEmpty(m_BO_MyInfos.getNumber())) {
            m_MySipUri = SysApi.PhoneUtils.adjustNumberX(m_BO_MyInfos.getNumber());
        }
    }

    /**
     * Loads the user's own info after resetting it. If the my-info table has a row, its first row
     * supplies the texts and status, and the icon named in that row is loaded into m_MyIcon.
     */
    private void initMyInfos() {
        this.initMyInfo();
        Cursor cursor = mcontext.getContentResolver().query(CapabilityProvider.CONTENT_MYINFO_URI, null,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int iconPathIndex = cursor.getColumnIndex("iconPath");
                    int nickNameIndex = cursor.getColumnIndex("nickName");
                    int homePageIndex = cursor.getColumnIndex("homePage");
                    int socialNetworkIndex = cursor
                            .getColumnIndex("socialNetwork");
                    int selfNoteIndex = cursor.getColumnIndex("note");
                    int activeStatusIndex = cursor.getColumnIndex("status");
                    String pcPath = cursor.getString(iconPathIndex);
                    m_BO_MyInfos.setNickName(cursor.getString(nickNameIndex));
                    m_BO_MyInfos.setHomepage(cursor.getString(homePageIndex));
                    m_BO_MyInfos.setSocialNetwork(cursor.getString(socialNetworkIndex));
                    m_BO_MyInfos.setSelfNote(cursor.getString(selfNoteIndex));
                    m_BO_MyInfos.setActiveStatus(cursor.getInt(activeStatusIndex));
                    // A missing or undecodable icon only leaves m_MyIcon as initMyInfo set it; the
                    // other fields are kept.
                    updateMyIcon(pcPath);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Reloads pres synchronously from the presence table. It applies the same empty only_number
     * fallback as initCapabilities, and a nonzero bRead means the entry has been read.
     */
    private void initPresAll() {
        pres.clear();

        Cursor cursor = mcontext.getContentResolver().query(CapabilityProvider.CONTENT_PRESENCE_URI,
                null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int onlyNumberIndex = cursor.getColumnIndex("only_number");
                    int sipNumberIndex = cursor.getColumnIndex("sip_number");
                    int iFriendRelationIndex = cursor.getColumnIndex("relation");
                    int strGrpNameIndex = cursor.getColumnIndex("sGroup");
                    int iDeviceTypeIndex = cursor.getColumnIndex("ideviceType");
                    int iAutoDiscoveryFlagIndex = cursor
                            .getColumnIndex("autoDiscoveryFlag");
                    int strIconPathIndex = cursor.getColumnIndex("iconPath");
                    int strIconEtagIndex = cursor.getColumnIndex("iconEtag");
                    int strIconMD5Index = cursor.getColumnIndex("iconMD5");
                    int strHDIconPathIndex = cursor.getColumnIndex("HDIconPath");
                    int strHDIconEtagIndex = cursor.getColumnIndex("HDIconEtag");
                    int strNickNameIndex = cursor.getColumnIndex("nickName");
                    int strNoteNameIndex = cursor.getColumnIndex("noteName");
                    int strHomepageIndex = cursor.getColumnIndex("homePage");
                    int strSocialNetworkIndex = cursor
                            .getColumnIndex("socialNetwork");
                    int strSelfNoteIndex = cursor.getColumnIndex("note");
                    int bReadFlagIndex = cursor.getColumnIndex("bRead");
                    do {
                        String onlyNumber = cursor.getString(onlyNumberIndex);
                        String sipNumber = cursor.getString(sipNumberIndex);
                        if (onlyNumber.equals("")) {
                            onlyNumber = SysApi.PhoneUtils.getOnlyUri(sipNumber);
                            if (onlyNumber.equals("")) {
                                LogApi.e("HRCS", "initPresAll onlyNum is empty, sipNum = "
                                        + sipNumber);
                                continue;
                            }
                        }
                        PresAllInfo value = new PresAllInfo();
                        value.only_number = onlyNumber;
                        value.sip_number = sipNumber;
                        value.iFriendRelation = cursor.getInt(iFriendRelationIndex);
                        value.strGrpName = cursor.getString(strGrpNameIndex);
                        value.iDeviceType = cursor.getInt(iDeviceTypeIndex);
                        value.iAutoDiscoveryFlag = cursor.getInt(iAutoDiscoveryFlagIndex);
                        value.strIconPath = cursor.getString(strIconPathIndex);
                        value.strIconEtag = cursor.getString(strIconEtagIndex);
                        value.strIconMD5 = cursor.getString(strIconMD5Index);
                        value.strHDIconPath = cursor.getString(strHDIconPathIndex);
                        value.strHDIconEtag = cursor.getString(strHDIconEtagIndex);
                        value.strNickName = cursor.getString(strNickNameIndex);
                        value.strNoteName = cursor.getString(strNoteNameIndex);
                        value.strHomepage = cursor.getString(strHomepageIndex);
                        value.strSocialNetwork = cursor.getString(strSocialNetworkIndex);
                        value.strSelfNote = cursor.getString(strSelfNoteIndex);
                        value.bReadFlag = cursor.getInt(bReadFlagIndex) != 0;

                        pres.put(onlyNumber, value);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds recommends from pres. It runs on the executor after initCapabilities, because
     * addRecommend needs a capability record for each number. Ids restart at -11, the stranger map
     * is emptied, and the stranger photo cache is cleared.
     */
    private void initRecommend() {
        ContactsManager.getInstance().clearStrangerPhotoCache();
        this.recommendCount = -11;
        recommends.clear();
        strangerPhones.clear();
        strangerId.clear();
        for (Map.Entry<String, PresAllInfo> key : pres.entrySet()) {
            addRecommend(key.getKey());
        }
    }

    /**
     * Walks the phone ids of one contact and stops at the first phone whose presence relation is
     * EN_CAPQ_PRES_ACTIVE. The contact photo is set from that phone's icon path only if the phone
     * matches pcUri. A nonzero result from updateContactPhoto clears the stored icon for that
     * number.
     */
    private void multiPhoneOnContact(String pcUri, ArrayList<Long> phoneIds) {
        ConcurrentHashMap<Long, BO_Phone> phonesHash = ContactsManager.getInstance()
                .getPhonesHash();

        int numOfPhoneOfContact = phoneIds.size();
        for (int j = 0; j < numOfPhoneOfContact; j++) {
            BO_Phone phone = phonesHash.get(phoneIds.get(j));
            if (phone == null) {
                LogApi.d(TAG, "multiPhoneOnContact boPhone is null.");
                continue;
            }

            String strNumber = phone.getNumber();
            String pcOnlyNumber = SysApi.PhoneUtils.getOnlyUri(strNumber);
            if ((pcOnlyNumber == null) || pcOnlyNumber.trim().equals("")) {
                continue;
            }

            PresAllInfo presInfo = pres.get(pcOnlyNumber);
            if ((presInfo != null)
                    && (presInfo.iFriendRelation == EN_CAPQ_PRES_ACTIVE)) {
                if (SysApi.PhoneUtils.compareUri(pcUri, strNumber)) {
                    if (ContactsManager.getInstance().updateContactPhoto(
                            phone.getContact_id(), presInfo.strIconPath) != 0) {
                        this.clearBuddyIcon(pcOnlyNumber);
                        LogApi.d(TAG, "multiPhoneOnContact update photo failed, contactId = "
                                + phone.getContact_id() + ", strNumber = " + strNumber
                                + ", pcOnlyNumber = " + pcOnlyNumber);
                    }
                }

                // The loop stops at the first active phone even when it does not match pcUri, so
                // later phones of the same contact are not checked.
                break;
            }
        }
    }

    /**
     * Logs a buddy record with its personal text fields masked. Records without a capability block
     * are not logged.
     */
    private void sciPrintBuddyDbInfo(String tag, SciCapqCb.BUDDY_PRES_DB_INFO stDbInfo) {
        if ((stDbInfo == null) || (stDbInfo.stCap == null)) {
            LogApi.d(TAG, "sciprintBuddyDbInfo: stDbInfo or stDbInfo.stCap is null.");
            return;
        }

        LogApi.d(TAG, "BuddyDbInfo:" + tag + " pcBuddyURI:" + stDbInfo.pcBuddyURI
                + " iRCSType:" + stDbInfo.iRCSType + " iFriendRelation:"
                + stDbInfo.iFriendRelation + " iAutoDiscoveryFlag:"
                + stDbInfo.iAutoDiscoveryFlag + " iActiveStatus:"
                + stDbInfo.iActiveStatus + " iDeviceType:"
                + stDbInfo.iDeviceType
                + " pcGrpName:******"
                + " pcNickName:******"
                + " pcNoteName:******"
                + " pcHomePage:******"
                + " pcSocialNetwork:******"
                + " pcSelfNote:******"
                + " pcIconPath:" + stDbInfo.pcIconPath
                + " pcEtag:" + stDbInfo.pcEtag
                + " pcMD5:" + stDbInfo.pcMD5
                + " pcHDIconPath:" + stDbInfo.pcHDIconPath
                + " pcHDEtag:" + stDbInfo.pcHDEtag
                + " IM:" + stDbInfo.stCap.bIsSuptIm
                + "FTvHTTP:" + stDbInfo.stCap.bIsSuptFTvHTTP
                + " FT:" + stDbInfo.stCap.bIsSuptFt
                + " IS:" + stDbInfo.stCap.bIsSuptIs
                + "  VS:" + stDbInfo.stCap.bIsSuptVs + " Time:" + stDbInfo.iLastCheckTime
                + " BarCycle:" + stDbInfo.stCap.bIsSuptBarCycle
                + " PreCall:" + stDbInfo.stCap.bIsSuptPreCall
                + " ShareMap:" + stDbInfo.stCap.bIsSuptShMap
                + " ShareSketch:" + stDbInfo.stCap.bIsSuptShSketch
                + " PostCall:" + stDbInfo.stCap.bIsSuptPostCall

        );
    }

    /**
     * The record is dereferenced without a null check, so callers must pass a non-null record, as
     * both call sites do.
     */
    private void sciPrintMyPresDbInfo(String tag, SciCapqCb.MY_PRES_DB_INFO stDbInfo) {
        LogApi.d(TAG, "MyPresDbInfo:" + tag + ":1 pcMyURI["
                + stDbInfo.pcMyURI
                + "]pcNickName[******]pcHomePage[******]pcSocialNetwork[******]"
                + "pcSelfNote[******]pcIconPath[" + stDbInfo.pcIconPath
                + "]pcEtag[" + stDbInfo.pcEtag
                + "] pcHDIconPath[" + stDbInfo.pcHDIconPath
                + "] pcHDEtag[" + stDbInfo.pcHDEtag
                + "] iActiveStatus[" + stDbInfo.iActiveStatus + "]"

        );
    }

    /**
     * Returns the phone-book row ids indexed under this only-URI, or null for numbers outside the
     * phone book. The stored value is cast to ArrayList<Long>.
     */
    private ArrayList<Long> getPhoneIds(String pcOnlyUri) {
        return (ArrayList<Long>) ContactsManager.getInstance().getUriHash().get(pcOnlyUri);
    }

    /**
     * Routes a presence update. For phone-book numbers, a relation other than active, or an
     * unchanged icon MD5, leads only to a broadcast. A changed MD5 visits every contact that owns
     * one of the number's phones and lets multiPhoneOnContact update that contact's photo.
     * iRCSType is used only on the stranger path.
     */
    private int sendBuddyInfo(String pcOnlyUri, String oriMD5, int iRCSType, PresAllInfo presInfo) {
        if (presInfo == null) {
            LogApi.d(TAG, "sendBuddyInfo presInfo is null.");
            return ZFAILED;
        }
        String pcUri = presInfo.sip_number;
        LogApi.d(TAG, "sendBuddyInfo pcUri:" + pcUri);

        ArrayList<Long> phoneIds = getPhoneIds(pcOnlyUri);// 为null，无法设置头像
        if (phoneIds == null) {// 陌生人
            return sentToStranger(pcOnlyUri, oriMD5, iRCSType, presInfo);
        }

        if (presInfo.iFriendRelation != EN_CAPQ_PRES_ACTIVE) {
            // 通知sci,广播通知UI层联系人变化
            sendBroadcastPhoneChange(pcUri);
            return ZOK;
        }

        String strIconMD5 = presInfo.strIconMD5;
        // For example, new MD5 "abc" and old "abc" leave the photos alone, as do an empty new MD5
        // and a null old one. New "abc" with old null goes on to update the photos.
        if ((TextUtils.isEmpty(strIconMD5) && TextUtils.isEmpty(oriMD5))
                || ((strIconMD5 != null) && strIconMD5.equals(oriMD5))) {
            // MD5未变化
            sendBroadcastPhoneChange(pcUri);
            return ZOK;
        }

        ConcurrentHashMap<Long, BO_Phone> phonesHash = ContactsManager.getInstance()
                .getPhonesHash();
        ConcurrentHashMap<Long, ArrayList<Long>> phoneIdsOfContacts = ContactsManager
                .getInstance().getContactIdHash();
        int numOfPhoneTotal = phoneIds.size();

        for (int i = 0; i < numOfPhoneTotal; i++) {
            BO_Phone phone = phonesHash.get(phoneIds.get(i));
            if (phone == null) {
                LogApi.d(TAG, "sendBuddyInfo phone is null.");
                continue;
            }

            // 多个电话
            ArrayList<Long> phoneIdsOfContact = phoneIdsOfContacts.get(phone.getContact_id());
            if (phoneIdsOfContact == null) {
                LogApi.d(TAG, "sendBuddyInfo phoneIdsOfContact is null.");
                continue;
            }

            multiPhoneOnContact(pcUri, phoneIdsOfContact);
        }
        // 通知sci,广播通知UI层联系人变化
        sendBroadcastPhoneChange(pcUri);
        return ZOK;
    }

    /**
     * Handles presence for a number outside the phone book. The user's own URI only broadcasts. An
     * RCS or RCS-RCSE number whose relation is pending, active or waiting is added to or refreshed
     * in recommends. When it is active and its MD5 changed, its photo is stored under the
     * recommend id. Every path ends in a stranger broadcast.
     */
    private int sentToStranger(String pcOnlyUri, String oriMD5, int iRCSType,
                               PresAllInfo presInfo) {
        String pcUri = presInfo.sip_number;
        if (SysApi.PhoneUtils.compareUri(pcUri, m_MySipUri)) {
            // 通知sci,广播通知UI层陌生人列表变化
            sendBroadcastStrangerChange(pcUri);
            return ZOK;
        }

        if ((iRCSType == USER_TYPE_RCS) || (USER_TYPE_RCS_RCSE == iRCSType)) {
            int iFriendRelation = presInfo.iFriendRelation;
            if ((EN_CAPQ_PRES_PENDING == iFriendRelation)
                    || (EN_CAPQ_PRES_ACTIVE == iFriendRelation)
                    || (EN_CAPQ_PRES_WAITING == iFriendRelation)) {
                String strNumber = getUriUserPart(pcUri);
                String strDisplayName = presInfo.strNickName;
                if ((strDisplayName == null) || strDisplayName.trim().equals("")) {
                    strDisplayName = strNumber;
                }

                BO_Recommend value = new BO_Recommend(-1L,
                        pcOnlyUri, strNumber, strDisplayName,
                        presInfo.bReadFlag);
                BO_Recommend old = recommends.putIfAbsent(pcOnlyUri, value);
                long strangerId_temp;
                if (old == null) {// 比较的同时设置id
                    strangerId_temp = nextRecommendId();
                    value.setId(strangerId_temp);
                    strangerId.put(strangerId_temp, pcOnlyUri);
                } else {
                    strangerId_temp = old.getId();
                    old.setDisplayName(strDisplayName);// 更新一下名字
                }

                if (EN_CAPQ_PRES_ACTIVE == iFriendRelation) {// 设置一下icon
                    String strIconMD5 = presInfo.strIconMD5;
                    if ((TextUtils.isEmpty(strIconMD5) && TextUtils.isEmpty(oriMD5))
                            || ((strIconMD5 != null) && strIconMD5.equals(oriMD5))) {
                    } else if (ContactsManager.getInstance().updateContactPhoto(strangerId_temp,
                            presInfo.strIconPath) != 0) {
                        // A failed photo update removes the downloaded icon files and blanks the
                        // icon fields, so the next MD5 comparison sees a change.
                        this.clearBuddyIcon(pcOnlyUri);
                        LogApi.d(TAG, "sentToStranger update photo failed, id = " + strangerId_temp
                                + ", pcUri = " + pcUri + ", pcOnlyUri = " + pcOnlyUri);
                    }
                }

                // 通知sci,广播通知UI层推荐列表变化
                sendBroadcastRecommendChange(pcUri);
            }
        }

        // 通知sci,广播通知UI层陌生人列表变化
        sendBroadcastStrangerChange(pcUri);
        return ZOK;
    }

    /**
     * Returns the user part of a URI, or the URI itself when the native parser yields an empty
     * result.
     */
    private String getUriUserPart(String pcUri) {
        String pcUriUserPart = SciCfg.getUriUserPartNative(pcUri);
        if (!TextUtils.isEmpty(pcUriUserPart)) {
            return pcUriUserPart;
        }

        return pcUri;
    }

    /**
     * Broadcasts the phone's current info as built by ContactApi.getPhone. When no Phone can be
     * built for the number, nothing is sent.
     */
    private void sendNewInterfaceBroadcast(String pcUri) {
        Intent intent = new Intent("com.hihonor.rcs.contact.PHONEINFO_CHANGED");
        Phone pInfo = ContactApi.getPhone(pcUri);
        if (pInfo == null) {
            LogApi.e("HRCS", "sendNewInterfaceBroadcast phone is null, number = " + pcUri);
            return;
        }

        intent.putExtra("phone", pInfo);
        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

    /**
     * Same broadcast as the one-argument form, adding whether the capability result is valid and,
     * when present, the raw presence document.
     */
    public void sendNewInterfaceBroadcast(String pcUri, boolean capValid, String pcDoc) {
        Intent intent = new Intent("com.hihonor.rcs.contact.PHONEINFO_CHANGED");
        Phone pInfo = ContactApi.getPhone(pcUri);
        LogApi.d(TAG, "sendNewInterfaceBroadcast " + pcUri);
        if (pInfo == null) {
            LogApi.e("HRCS", "sendNewInterfaceBroadcast phone is null, number = " + pcUri);
            return;
        }

        SciLog.logNty(TAG, "sendNewInterfaceBroadcast number=" + pcUri + ",phoneCap=" + pInfo.getCapability());
        intent.putExtra("phone", pInfo);
        intent.putExtra("capValid", capValid);
        if (pcDoc != null) {
            intent.putExtra("presencedoc", pcDoc);
        }
        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

    /**
     * interface for new broadcast
     *
     * @param pcUri
     */
    public void sendBroadcastCachCapability(String pcUri) {
        // Public entry point for the one-argument broadcast, which sends no capValid extra.
        sendNewInterfaceBroadcast(pcUri);
    }

    private void sendBroadcastDataClear() {
    }

    public BO_MyInfo getMyInfo() {
        return m_BO_MyInfos;
    }

    public Bitmap getMyIcon() {
        return m_MyIcon;
    }

    /**
     * Sends the my-info change broadcast without extras. The two flags appear only in the log.
     */
    private void sendBroadcastMyInfo(boolean bUpIconFlag, boolean bUpHDIconFlag) {
        LogApi.d("HRCS", "sendBroadcastMyInfo bUpIconFlag:" + bUpIconFlag + " bUpHDIconFlag:"
                + bUpHDIconFlag);
        Intent intent = new Intent("com.hihonor.rcs.capability.MYINFO_CHANGED");
        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

    /**
     * Phone, recommend and stranger changes all send the same phone-info broadcast, so receivers
     * cannot tell them apart by action.
     */
    private void sendBroadcastPhoneChange(String pcUri) {
        sendNewInterfaceBroadcast(pcUri);
    }

    private void sendBroadcastPublishStatus(long statCode) {
        Intent intent = new Intent("com.hihonor.rcs.contact.PUBLISH_STATUS ");
        SciLog.logNty(TAG, "sendBroadcastPublishStatus statcode=" + statCode);
        intent.putExtra("publish_statcode", statCode);

        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

    private void sendBroadcastRecommendChange(String pcUri) {
        sendNewInterfaceBroadcast(pcUri);
    }

    private void sendBroadcastRefreshOffline() {
        Intent intent = new Intent("com.hihonor.rcs.contact.REFRESH_OFFLINE");
        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

    private void sendBroadcastStrangerChange(String pcUri) {
        sendNewInterfaceBroadcast(pcUri);
    }

    /**
     * These getters return the live maps, not copies. Callers that modify them change this
     * instance's caches.
     */
    public ConcurrentHashMap<String, PresAllInfo> getPres() {
        return pres;
    }

    public ConcurrentMap<String, BO_Capability> getCapabilities() {
        return capabilities;
    }

    public ConcurrentHashMap<String, BO_Recommend> getRecommends() {
        return recommends;
    }

    public ConcurrentHashMap<String, BO_Phone> getStranger() {
        return strangerPhones;
    }

    public ConcurrentHashMap<Long, String> getStrangerId() {
        return strangerId;
    }

    /**
     * Post-decrement hands out -11, then -12, and so on. The method is synchronized on the
     * instance, so two threads never receive the same id.
     */
    private synchronized long nextRecommendId() {
        return recommendCount--;
    }

    public int getRecommendNum() {
        return recommends.size();
    }

    /**
     * Counts the recommends whose read flag is false, skipping null values.
     */
    public int getNotReadNum() {
        int notReadNum = 0;

        for (Map.Entry<String, BO_Recommend> entry : recommends.entrySet()) {
            BO_Recommend value = entry.getValue();
            if (value == null) {
                continue;
            }

            if (!value.getReadFlag()) {
                notReadNum++;
            }
        }
        LogApi.d(TAG, "getNotReadNum notReadNum is " + notReadNum);
        return notReadNum;
    }

    /**
     * Builds the recommend list for display. Entries without a capability or presence record, or
     * whose number is now in the phone book, are left out. The rest get their capability and
     * presence attached and are sorted by last check time, oldest first.
     */
    public List<BO_Recommend> getRecommendList() {
        HashMap<String, String> phonesInPhoneBook = getPhonesInPhoneBook();

        List<BO_Recommend> recommendListTemp = new ArrayList<BO_Recommend>();
        for (Map.Entry<String, BO_Recommend> entry : recommends.entrySet()) {
            BO_Recommend value = entry.getValue();
            if (value == null) {
                LogApi.d(TAG, "getRecommendList boRecommend is null.");
                continue;
            }

            String pcOnlyUri = value.getOnlyNumber();
            BO_Capability capability = capabilities.get(pcOnlyUri);
            if (capability == null) {
                LogApi.d(TAG, "getRecommendList boCapability is null, pcOnlyUri = "
                        + pcOnlyUri);
                continue;
            }
            PresAllInfo presInfo = pres.get(pcOnlyUri);
            if (presInfo == null) {
                LogApi.d(TAG, "getRecommendList presInfo is null, pcOnlyUri = "
                        + pcOnlyUri);
                continue;
            }

            if (phonesInPhoneBook.containsKey(pcOnlyUri)) {
                LogApi.d(TAG, "getRecommendList strNumber in contact, pcOnlyUri = "
                        + pcOnlyUri);
                continue;
            }

            BO_Pres pres = PresAllInfo.transferToPres(presInfo);
            value.setCapability(capability);
            value.setPres(pres);
            recommendListTemp.add(value);
        }

        // ComparatorValues reads getCapability(), which is set just above on every listed entry.
        Collections.sort(recommendListTemp, new ComparatorValues());
        phonesInPhoneBook.clear();

        return recommendListTemp;
    }

    /**
     * Lists phone-book numbers whose cached type is RCS or RCS-RCSE and whose relation is not
     * blocked, one entry per only-URI, in sort_key order. The first phone-book row for an only-URI
     * wins. A missing presence entry does not exclude a number.
     */
    public List<BO_Phone> getWhoCanSeeMeList() {
        List<BO_Phone> fixupmeList = new ArrayList<BO_Phone>();
        HashMap<String, String> existList = new HashMap<String, String>();
        Cursor cursor = mcontext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key asc");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int iId = cursor.getColumnIndex("_id");
                    final int iContactId = cursor
                            .getColumnIndex("contact_id");
                    final int iRawContactId = cursor
                            .getColumnIndex("raw_contact_id");
                    final int iNumber = cursor.getColumnIndex("data1");
                    final int iName = cursor
                            .getColumnIndex("display_name");
                    final int iType = cursor.getColumnIndex("data2");
                    final int iSortKey = cursor.getColumnIndex("sort_key");
                    final int iPhotoId = cursor.getColumnIndex("photo_id");

                    do {
                        final String strNumber = SysApi.PhoneUtils.phoneNumFomat(cursor
                                .getString(iNumber));
                        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(strNumber);
                        if ((pcOnlyUri == null) || pcOnlyUri.trim().equals("")) {
                            continue;
                        }

                        // existList holds the only-URIs already listed, so a contact stored under
                        // several formats of one number appears once.
                        if (existList.get(pcOnlyUri) != null) {
                            continue;
                        }

                        BO_Capability capability = capabilities.get(pcOnlyUri);
                        if (capability == null) {
                            LogApi.d(TAG, "getWhoCanSeeMeList boCapability is null , strNumber = "
                                    + strNumber + ", pcOnlyUri = " + pcOnlyUri);
                            continue;
                        }

                        int type = capability.getRCSType();
                        if ((type != USER_TYPE_RCS) && (type != USER_TYPE_RCS_RCSE)) {
                            LogApi.d(TAG, "getWhoCanSeeMeList type != USER_TYPE_RCS " +
                                    ", strNumber = " + strNumber
                                    + ", pcOnlyUri = " + pcOnlyUri);
                            continue;
                        }

                        PresAllInfo presInfo = pres.get(pcOnlyUri);
                        if ((presInfo != null)
                                && (presInfo.iFriendRelation == EN_CAPQ_PRES_BLOCK)) {
                            LogApi.d(TAG, "getWhoCanSeeMeList iFriendRelation =  "
                                    + "EN_CAPQ_PRES_BLOCK, strNumber = " + strNumber
                                    + ", pcOnlyUri = " + pcOnlyUri);
                            continue;
                        }

                        long phoneId = cursor.getLong(iId);
                        long contactId = cursor.getLong(iContactId);
                        long RawcontactId = cursor.getLong(iRawContactId);
                        final String displayName = cursor.getString(iName);
                        final int type_temp = cursor.getInt(iType);
                        final String sortKey = cursor.getString(iSortKey);
                        long photoId = cursor.getLong(iPhotoId);
                        BO_Phone boPhone = new BO_Phone(phoneId, contactId,
                                RawcontactId, strNumber, displayName, type_temp,
                                sortKey, photoId);
                        boPhone.setCapability(capability);
                        boPhone.setPres(PresAllInfo.transferToPres(presInfo));
                        fixupmeList.add(boPhone);
                        existList.put(pcOnlyUri, pcOnlyUri);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        existList.clear();
        return fixupmeList;
    }

    /**
     * Returns 2 when the text is longer than the limit for its type. It returns ZFAILED for null
     * text, no network or login, or a native failure, and ZOK otherwise. For example, a
     * 300-character nickname exceeds MAX_NICKNAME_LEN (256) and returns 2 without any network
     * check. Status, icon and note-name types have no length limit here.
     */
    public int uploadMyInfo(long dwType, String pcInfo) {
        if (pcInfo == null) {
            LogApi.e(TAG, "uploadMyInfo invalid param");
            return ZFAILED;
        }
        int infoLen = pcInfo.length();

        // 2: length exceeded
        switch ((int) dwType) {
            case EN_CAPQ_PRES_UPLOAD_NOTE: {
                if (infoLen > MAX_SELFNOTE_LEN) {
                    return 2;
                }
            }
            break;

            case EN_CAPQ_PRES_UPLOAD_NICKNAME: {
                if (infoLen > MAX_NICKNAME_LEN) {
                    return 2;
                }
            }
            break;

            case EN_CAPQ_PRES_UPLOAD_HOMEPAGE: {
                if (infoLen > MAX_HOMEPAGE_LEN) {
                    return 2;
                }
            }
            break;

            case EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK: {
                if (infoLen > MAX_SOCIALNETWORK_LEN) {
                    return 2;
                }
            }
            break;

            default:
                break;
        }

        if (checkNetStaus() != ZOK) {
            return ZFAILED;
        }

        int ret = 0;
        ret = SciCapq.uploadMyInfoNative(dwType, pcInfo);
        if (ret == 0) {
            // The local copy changes only after the native call accepts the upload. For
            // EN_CAPQ_PRES_UPLOAD_STATUS, the text must parse as an integer, or Integer.parseInt
            // throws NumberFormatException.
            updateMyInfoBuf((int) dwType, pcInfo);
        }
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    // 上传我的头像
    public int uploadMyIcon(Bitmap bitmap) {
        // Saves the bitmap as sa_my_icon.png in app-private files and uploads that path. A saved
        // file over 48000 bytes returns 3, and a failed upload returns ZFAILED; both put the
        // previous bitmap back in m_MyIcon. No network or login returns ZFAILED before anything
        // changes.
        if (checkNetStaus() != ZOK) {
            return ZFAILED;
        }

        String pcPath = FileUtils.getAppPath(mcontext);
        Bitmap oldBitmap = m_MyIcon;
        m_MyIcon = bitmap;
        String pcStandardPath = pcPath + "/" + "files";
        FileUtils.createDir(pcStandardPath);
        String strPath;
        strPath = pcStandardPath + "/sa_my_icon.png";
        writeMyIcon(bitmap, "sa_my_icon.png");

        long fileSize = FileUtils.getFileSize(strPath);
        LogApi.d(TAG, "uploadMyIcon fileSize = " + fileSize);
        // The size limit is checked on the written file, so 48000 bytes of PNG is the cap, not the
        // bitmap's memory size.
        if (fileSize > 48000) {
            m_MyIcon = oldBitmap;
            return 3;
        }

        if (SciCapq.uploadMyInfoNative(EN_CAPQ_PRES_UPLOAD_ICON, strPath) == 0) {
            return ZOK;
        } else {
            m_MyIcon = oldBitmap;
            return ZFAILED;
        }
    }

    /**
     * Network and login failures come back as NO_NET_ACCESS or CONNECT_SERVER_FAILED. Otherwise
     * the native result becomes ZOK for 0 and ZFAILED for anything else. The same pattern holds
     * for the group and buddy operations below.
     */
    public int addGrp(String pcGrpName, String pcDispName) {
        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }
        ret = SciCapq.addGrpNative(0, pcGrpName, pcDispName);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    public int rmvGrp(String pcGrpName) {
        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }
        ret = SciCapq.rmvGrpNative(0, pcGrpName);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    // remove phone from default group
    public int rmvBuddy(String pcPhoneNum) {

        // Acts on the fixed group named by RCS_GRP. The number is formatted before the network
        // check.
        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);

        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }

        ret = SciCapq.rmvBuddyNative(0, RCS_GRP, pcPhoneNum);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    /**
     * Removes a formatted number from the block list. The network check comes first, and the
     * native result is folded into ZOK or ZFAILED.
     */
    public int rmvBlkBuddy(String pcPhoneNum) {

        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);

        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }

        ret = SciCapq.rmvBlkBuddyNative(0, pcPhoneNum);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    // 加入blacklist
    public int addBlkBuddy(String pcPhoneNum, String pcNickName) {

        // The formatted number and the given nickname are passed to the native call, which uses
        // cookie 0.
        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);

        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }
        ret = SciCapq.addBlkBuddyNative(0, pcPhoneNum, pcNickName);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    // add to default group
    public int addBuddy(String pcPhoneNum) {

        // The formatted number serves as both the buddy number and its display name in the RCS_GRP
        // group.
        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);

        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }
        ret = SciCapq.addBuddyNative(0, RCS_GRP, pcPhoneNum, pcPhoneNum);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    // remove from recommend/my list
    public void rmvRecommend(String pcUri) {
        // Removes a number, given in only-URI form, from both the stranger and recommend maps. Its
        // id is dropped from strangerId and its cached image is released. The database is not
        // changed.
        if ((pcUri == null) || pcUri.trim().equals("")) {
            return;
        }
        BO_Phone boPhone = strangerPhones.get(pcUri);
        if (boPhone != null) {
            ContactsManager.getInstance().releaseSpecialImageCache(boPhone.getContact_id());
            strangerId.remove(boPhone.getContact_id());
            strangerPhones.remove(pcUri);
        }

        BO_Recommend boRecommend = recommends.get(pcUri);
        if (boRecommend != null) {
            ContactsManager.getInstance().releaseSpecialImageCache(boRecommend.getId());
            strangerId.remove(boRecommend.getId());
            recommends.remove(pcUri);
        }
        LogApi.d(TAG, "rmvRecommend only_number = " + pcUri);
    }

    /**
     * Adds a number to recommends when it is outside the phone book, has a capability record with
     * a SIP URI that is not the user's own, is RCS or RCS-RCSE, and has a presence entry whose
     * relation is pending, active or waiting or whose user type is known. It uses put, so a
     * repeated call replaces the entry under a new id.
     */
    public void addRecommend(String pcOnlyUri) {
        if ((pcOnlyUri == null) || pcOnlyUri.trim().equals("")) {
            return;
        }

        ArrayList<Long> phoneIds = (ArrayList<Long>) ContactsManager.getInstance().getUriHash().get(pcOnlyUri);
        if (phoneIds != null) {
            return;
        }

        BO_Capability boCapability = capabilities.get(pcOnlyUri);
        if (boCapability == null) {
            LogApi.d(TAG, "addRecommend boCapability is null, only_number = "
                    + pcOnlyUri);
            return;
        }

        String pcUri = boCapability.getSipNumber();
        if (pcUri == null) {
            LogApi.d(TAG, "addRecommend sip_number is null, only_number = "
                    + pcOnlyUri);
            return;
        }

        if (SysApi.PhoneUtils.compareUri(pcUri, m_MySipUri)) {
            return;
        }

        if ((boCapability.getRCSType() != USER_TYPE_RCS)
                && (boCapability.getRCSType() != USER_TYPE_RCS_RCSE)) {
            // 不是RCS用户，不在推荐列表
            return;
        }

        PresAllInfo presInfo = pres.get(pcOnlyUri);
        if (presInfo == null) {
            LogApi.d(TAG, "addRecommend presInfo is null, only_number = "
                    + pcOnlyUri + " uri = " + pcUri);
            return;
        }
        int iFriendRelation = presInfo.iFriendRelation;
        long iUserType = presInfo.iUserType;
        // A known user type is enough to qualify, even when the relation is NORMAL, as the
        // user-info callbacks set it.
        if ((EN_CAPQ_PRES_PENDING == iFriendRelation)
                || (EN_CAPQ_PRES_ACTIVE == iFriendRelation)
                || (EN_CAPQ_PRES_WAITING == iFriendRelation)
                || (PEER_USER_TYPE_UNKNWON != iUserType)) {

            String strNumber = getUriUserPart(pcUri);
            String strDisplayName = presInfo.strNickName;
            if ((strDisplayName == null) || strDisplayName.trim().equals("")) {
                strDisplayName = strNumber;
            }

            long strangerId_temp = nextRecommendId();
            BO_Recommend value = new BO_Recommend(strangerId_temp,
                    pcOnlyUri, strNumber, strDisplayName,
                    presInfo.bReadFlag);
            recommends.put(pcOnlyUri, value);
            strangerId.put(strangerId_temp, pcOnlyUri);

            LogApi.d(TAG, "addRecommend uri = " + pcUri + ", only_number = "
                    + pcOnlyUri);
        }
    }

    /**
     * Registers a number that is in neither recommends nor strangers as a BO_Phone. Its phone,
     * contact and raw contact ids all equal one new negative id, its name and sort key are empty,
     * and its photo id is 1.
     */
    public void addStranger(String pcUri) {
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        if (recommends.get(pcOnlyUri) != null) {
            return;
        }
        if (strangerPhones.get(pcOnlyUri) != null) {
            return;
        }

        long strangerId_temp = nextRecommendId();
        BO_Phone boPhone = new BO_Phone(strangerId_temp, strangerId_temp, strangerId_temp,
                pcUri, "", 0, "", 1L);
        strangerId.put(strangerId_temp, pcOnlyUri);
        strangerPhones.put(pcOnlyUri, boPhone);
    }

    /**
     * Refuses a friend request. A presence entry with a known user type is removed locally only;
     * an unknown type goes to the native refuse call. The number is also dropped from recommends.
     * Without a presence entry, ret stays ZFAILED (1), so the result is ZFAILED even though the
     * recommend is removed.
     */
    public int refuseBuddy(String pcPhoneNum) {
        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);
        int ret = ZFAILED;

        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcPhoneNum);
        if ((pcOnlyUri != null) && !pcOnlyUri.trim().equals("")) {
            PresAllInfo presInfo = pres.get(pcOnlyUri);
            if (presInfo != null) {
                if (PEER_USER_TYPE_UNKNWON != presInfo.iUserType) {
                    // CAB上报，上报的是onlyUri
                    ret = refuseBuddyforCAB(pcOnlyUri);
                } else {// 非被动加好友
                    ret = SciCapq.refuseBuddyNative(0, pcPhoneNum);
                }
            }

            BO_Recommend boRecommend = recommends.get(pcOnlyUri);
            if (boRecommend != null) {
                strangerId.remove(boRecommend.getId());
                recommends.remove(pcOnlyUri);
            }
            // Both branches above return 0 on success, which becomes ZOK here. A URI without an
            // only-URI form skips this block and returns ZFAILED.
            ret = (ret == 0) ? ZOK : ZFAILED;
        }
        return ret;
    }

    /**
     * Returns the native display-control flag for the given type, such as the
     * EN_CAPQ_DISP_CONTROL_* values.
     */
    public boolean getDispControl(long dwType) {
        return SciCapq.getDispControlNative(dwType);
    }

    /**
     * The presence-rule calls skip the network check and pass the formatted number to the native
     * side. Their results arrive through sciCapqCbPresenceRulesOperRst.
     */
    public int getPresenceRules(String pcPhoneNum) {
        int ret = SciCapq.getPresenceRulesNative(0, SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum));
        return (ret == 0) ? ZOK : ZFAILED;
    }

    public int putPresenceRules(long dwCookie, String pcPhoneNum, int iRule) {
        int ret = SciCapq.putPresenceRulesNative(dwCookie, SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum), iRule);
        return (ret == 0) ? ZOK : ZFAILED;
    }

    public int delPresenceRules(long dwCookie, String pcPhoneNum) {
        int ret = SciCapq.delPresenceRulesNative(dwCookie, SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum));
        return (ret == 0) ? ZOK : ZFAILED;
    }

    /**
     * Names of 128 characters or more are cut to their first 128 characters; for example, a
     * 130-character name keeps characters 0 to 127. The name is set on the formatted number in the
     * RCS_GRP group.
     */
    public int setNoteName(String pcPhoneNum, String pcNoteName) {

        if ((pcNoteName != null) && (pcNoteName.length() >= MAX_NOTE_NAME_LEN)) {
            pcNoteName = pcNoteName.substring(0, MAX_NOTE_NAME_LEN);
        }
        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);

        int ret = checkNetStaus();
        if (ret != ZOK) {
            return ret;
        }
        ret = SciCapq.setBuddyNickNameNative(0, RCS_GRP, pcPhoneNum, pcNoteName);
        ret = (ret == 0) ? ZOK : ZFAILED;
        return ret;
    }

    /**
     * Deletes a number's icon files and blanks its icon paths, etags and MD5 in memory, and queues
     * the presence row for the delayed write. A number without a presence entry is left alone.
     */
    public void clearBuddyIcon(String pcOnlyUri) {
        LogApi.d(TAG, "clearIcon enter, pcOnlyUri = " + pcOnlyUri);

        PresAllInfo presInfo = pres.get(pcOnlyUri);
        if (presInfo == null) {
            LogApi.d(TAG, "clearIcon presInfo = null, pcOnlyUri = " + pcOnlyUri);
            return;
        }

        FileUtils.deleteFile(presInfo.strIconPath);
        FileUtils.deleteFile(presInfo.strHDIconPath);

        presInfo.strIconPath = "";
        presInfo.strIconEtag = "";
        presInfo.strIconMD5 = "";
        presInfo.strHDIconPath = "";
        presInfo.strHDIconEtag = "";
        pres.put(pcOnlyUri, presInfo);
        ContentValues values = getPresenceValues(pcOnlyUri, presInfo);
        if (values != null) {
            updateDB(CapabilityProvider.CONTENT_PRESENCE_URI, values);
        }
    }

    /**
     * Detaches this instance. The static instance and last user are cleared, so the next
     * getInstance rebuilds, and the three receivers registered by createInstance are unregistered.
     */
    public void close() {
        setInstance(null);
        setLastUser(null);
        LocalBroadcastManager.getInstance(mcontext)
                .unregisterReceiver(imsConnectStatusChangeReceiver);
        LocalBroadcastManager.getInstance(mcontext)
                .unregisterReceiver(mFileFailedReceiver);
        mcontext.unregisterReceiver(chargeStateReceiver);
    }

    /**
     * Sends a one-number capability query unless the number is the secretary's or fails the
     * whitelist. When the setting asks for it and the option switch does not exempt a short
     * number, the country code is added to the raw input, not to the formatted number.
     */
    public void requestCapabilities(String pcPhoneNum) {
        LogApi.d(TAG, "requestCapabilities:" + pcPhoneNum);
        String phoneNumber = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);
        boolean bNoAddCountryCode = false;
        if (LoginApi.getIsOptionSwitchOff()) {
            if ((pcPhoneNum != null) && (pcPhoneNum.length() < SysApi.PhoneUtils.getMaxUriLenForCmp())) {
                bNoAddCountryCode = true;
                LogApi.d(TAG, "bNoAddCountryCode:" + bNoAddCountryCode);
            }
        }
        if (LoginApi.getIsSuptTelNumberWithCountryCode() && !bNoAddCountryCode) {
            phoneNumber = CountryCodeUtil.addCountryCodeToNumber(pcPhoneNum);
        }
        LogApi.d("addCountryCodeToNumber", "phoneNumber= " + pcPhoneNum + "Number= " + phoneNumber);
        // 当是秘书的时候，不触发能力查询
        String secretaryPhonenumber = ContactsManager.getInstance().getSecretaryPhonenumber();
        if ((secretaryPhonenumber != null)
                && SysApi.PhoneUtils.compareUri(secretaryPhonenumber, phoneNumber)) {
            LogApi.d(TAG, "requestCapabilities secretary number, no need to send capability query.");
            return;
        }

        if (!numberInCapDiscoveryWhitelist(phoneNumber)) {
            LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need " +
                    "to send capability query, number = " + phoneNumber);
            return;
        }

        SciCapq.queryNative(0, phoneNumber, true);
    }

    /**
     * Network type 4 means no network and returns NO_NET_ACCESS. A server login status other than
     * 1 returns CONNECT_SERVER_FAILED. The network test runs first.
     */
    public int checkNetStaus() {
        int iNetStatus = SysApi.NetUtils.getNetworkType(mcontext); // 判断网络状态
        if (4 == iNetStatus) {
            return NO_NET_ACCESS;
        }
        int nLoginStatus = SciSys.getServerLoginStatus(); // 登录状态
        if (nLoginStatus != 1) {
            return CONNECT_SERVER_FAILED;
        }
        return ZOK;
    }

    /**
     * Returns the contact address of the first per-contact capability entry that has the DP bit
     * (0x20); for example, dwCap 0x21 qualifies. With no cached record, or no such entry, the
     * input URI is returned.
     */
    public String getContactSipUri(String pcUri) {
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);
        BO_Capability boCapability = capabilities.get(pcOnlyUri);
        if (boCapability == null) {
            return pcUri;
        }
        List<SciCapqCb.CONTACT_CAP_INFO> boContactCapInfos = boCapability.getContactCapInfos();
        LogApi.d(TAG, "getContactSipUri enter, size = " + boContactCapInfos.size()
                + " lastCheckTime=" + boCapability.getLastCheckTime());

        String outUri = pcUri;
        for (int i = 0; i < boContactCapInfos.size(); i++) {
            if (0 != (boContactCapInfos.get(i).dwCap & EN_CAP_DP)) {
                outUri = boContactCapInfos.get(i).pcContactUri;
                break;
            }
        }
        LogApi.d(TAG, "getContactSipUri enter, pcUri = " + pcUri + " outUri = " + outUri);
        return outUri;
    }

    /**
     * Short forms of presenceQuery; the missing flags default to false.
     */
    public void presenceQuery(String number) {
        presenceQuery(number, false, false);
    }

    public void presenceQuery(String number, boolean isRefreshLogin) {
        presenceQuery(number, isRefreshLogin, false);
    }

    /**
     * Forgets a number's contact-level capabilities. The cached record's check time becomes -1,
     * its contact list is emptied, and its row is queued for the delayed write. The contact rows
     * are deleted from the database at once, even when no cached record exists.
     */
    public int capqDbDeleteContactCap(String pcUri) {
        LogApi.d(TAG, "CapqDbDeleteContactCap enter, pcUri = " + pcUri);
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcUri);

        BO_Capability capability = capabilities.get(pcOnlyUri);
        if (capability != null) {
            capability.setLastCheckTime(-1);
            capability.clearContactCapInfos();
            ContentValues valuesCab = getCapabilityValuesByCapability(pcOnlyUri,
                    capability);
            updateDB(CapabilityProvider.CONTENT_CAPABILITY_URI, valuesCab);
        }
        deleteFromDB(CapabilityProvider.CONTENT_CAPABILITY_CONTACT_URI,
                "only_number =?", new String[]{pcOnlyUri});

        return ZOK;
    }

    /**
     * Subscribes to a number's presence through SubscribeManager after formatting it, skipping the
     * secretary's number, and reducing it to its URI user part. A user part shorter than
     * getMaxUriLenForCmp is sent as it is; longer ones get a country code when the login setting
     * asks for it. There is no whitelist check here.
     */
    public void presenceQuery(String pcPhoneNum, boolean isRefreshLogin, boolean isUpLoad) {

        SciLog.logApi(TAG, "presenceQuery input phoneNumber:" + pcPhoneNum + ", fetchNon=" + isRefreshLogin);

        if ((pcPhoneNum == null) || TextUtils.isEmpty(pcPhoneNum)) {
            LogApi.d(TAG, "presenceQuery phoneNumber is empty");
            return;
        }
        String phoneNumber = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);

        // 当是秘书的时候，不触发能力查询
        String secretaryPhonenumber = ContactsManager.getInstance().getSecretaryPhonenumber();
        if ((secretaryPhonenumber != null)
                && SysApi.PhoneUtils.compareUri(secretaryPhonenumber, phoneNumber)) {
            LogApi.d(TAG, "presenceQuery secretary number, no need to send capability query.");
            return;
        }

        boolean bNoAddCountryCode = false;
        String Number = SciCfg
                .getUriUserPartNative(phoneNumber);
        if (Number.length() < SysApi.PhoneUtils.getMaxUriLenForCmp()) {
            bNoAddCountryCode = true;
            LogApi.d(TAG, "bNoAddCountryCode:" + bNoAddCountryCode);
        }
        String strNumber = Number;
        if (LoginApi.getIsSuptTelNumberWithCountryCode() && !bNoAddCountryCode) {
            strNumber = CountryCodeUtil.addCountryCodeToNumber(Number);
        }
        SubscribeManager.getInstance().query(strNumber, isRefreshLogin, isUpLoad);
    }

    /**
     * Chatbot service ids are queried directly, with no secretary or whitelist check. Other
     * numbers are formatted, skipped if they are the secretary's, and reduced to their user part.
     * They get a country code unless the option switch is off and the number is short, and are
     * sent only if the result passes the whitelist.
     */
    public void optionQuery(String pcPhoneNum) {
        if (MessageUtil.isChatbotServiceId(pcPhoneNum)) {
            LogApi.d(TAG, "optionQuery for chatbot[" + pcPhoneNum + "]");
            SciCapq.optionQueryNative(0, MessageUtil.formatChatbotServiceId(pcPhoneNum));
            return;
        }
        LogApi.d(TAG, "optionQuery input phoneNumber:" + pcPhoneNum);
        pcPhoneNum = SysApi.PhoneUtils.phoneNumFomat(pcPhoneNum);
        // 当是秘书的时候，不触发能力查询
        String secretaryPhonenumber = ContactsManager.getInstance().getSecretaryPhonenumber();
        if ((secretaryPhonenumber != null)
                && SysApi.PhoneUtils.compareUri(secretaryPhonenumber, pcPhoneNum)) {
            LogApi.d(TAG, "optionQuery secretary number, no need to send "
                    + "capability query.");
            return;
        }

        //需要先解析后判断，因为不管不带国码，带不带+都有可能取不到数据，所以都要解析。
        boolean bNoAddCountryCode = false;
        String Number = SciCfg
                .getUriUserPartNative(pcPhoneNum);
        // 现有手机账号的最大位数
        if (LoginApi.getIsOptionSwitchOff()) {
            if ((Number != null) && (Number.length() < SysApi.PhoneUtils.getMaxUriLenForCmp())) {
                bNoAddCountryCode = true;
                LogApi.d(TAG, "bNoAddCountryCode:" + bNoAddCountryCode);
            }
        }
        String strNumber = Number;
        if (LoginApi.getIsSuptTelNumberWithCountryCode() && !bNoAddCountryCode) {
            strNumber = CountryCodeUtil.addCountryCodeToNumber(Number);
        }
        if (!numberInCapDiscoveryWhitelist(strNumber)) {
            LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need " +
                    "to send capability query, number = " + Number);
            return;
        }
        SciCapq.optionQueryNative(0, strNumber);
    }

    /**
     * Mirrors an accepted upload into m_BO_MyInfos. Icon and note-name types change nothing here.
     */
    private void updateMyInfoBuf(int dwType, String pcInfo) {
        switch (dwType) {
            case EN_CAPQ_PRES_UPLOAD_NICKNAME:
                m_BO_MyInfos.setNickName(pcInfo);
                break;

            case EN_CAPQ_PRES_UPLOAD_HOMEPAGE:
                m_BO_MyInfos.setHomepage(pcInfo);
                break;

            case EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK:
                m_BO_MyInfos.setSocialNetwork(pcInfo);
                break;

            case EN_CAPQ_PRES_UPLOAD_STATUS:
                m_BO_MyInfos.setActiveStatus(Integer.parseInt(pcInfo));
                break;

            case EN_CAPQ_PRES_UPLOAD_NOTE:
                m_BO_MyInfos.setSelfNote(pcInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the read flag on a number's presence entry and on its recommend, if any, and queues the
     * presence row. A chatbot id stays in only-URI form and other numbers are formatted, but only
     * for the log. Setting the flag it already has returns ZOK with no write. A number without a
     * presence entry returns ZFAILED.
     */
    public int setReadFlag(String orinumber, boolean bReadFlag) {
        LogApi.d(TAG, "oriNumber = " + orinumber + ", bReadFlag = " + bReadFlag);
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(orinumber);
        if ((pcOnlyUri != null) && !pcOnlyUri.trim().equals("")) {
            String pcPhoneNumber = pcOnlyUri;
            if (!MessageUtil.isChatbotServiceId(orinumber)) {
                pcPhoneNumber = SysApi.PhoneUtils.phoneNumFomat(orinumber);
            }
            PresAllInfo presInfo = pres.get(pcOnlyUri);
            if (presInfo == null) {
                LogApi.d(TAG, "setReadFlag presInfo is null, phoneNumber = "
                        + pcPhoneNumber + ", pcOnlyNumber = " + pcOnlyUri);
                return ZFAILED;
            }

            if (presInfo.bReadFlag == bReadFlag) {
                return ZOK;
            }

            presInfo.bReadFlag = bReadFlag;
            pres.put(pcOnlyUri, presInfo);
            BO_Recommend recommend = recommends.get(pcOnlyUri);
            if (recommend != null) {
                recommend.setReadFlag(bReadFlag);
            }
            ContentValues values = getPresenceValues(pcOnlyUri, presInfo);
            if (values == null) {
                return ZFAILED;
            }

            updateDB(CapabilityProvider.CONTENT_PRESENCE_URI, values);
            return ZOK;
        }
        return ZFAILED;
    }

    /**
     * Writes the bitmap as PNG into app-private files, replacing any file of that name. PNG is
     * lossless, so the quality value 90 is ignored. Failures are only logged, and ZOK is returned
     * either way.
     */
    private int writeMyIcon(Bitmap bitmap, String strPathName) {
        FileOutputStream oStream = null;
        try {
            oStream = mcontext.openFileOutput(strPathName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, oStream);

        } catch (Exception e) {
            LogApi.e(TAG, "writeMyIcon Exception " + e);
        } finally {
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException ex) {
                    LogApi.e(TAG, "writeMyIcon close outStream Exception " + ex);
                }
            }
        }
        return ZOK;
    }

    /**
     * Orders recommends by their capability's last check time, smallest first. A null argument
     * compares as greater. Each BO_Recommend must already have a capability attached with
     * setCapability, as getRecommendList does before sorting.
     */
    public static final class ComparatorValues implements Comparator<BO_Recommend>, Serializable {
        private static final long serialVersionUID = 1L;

        private ComparatorValues() {
        }

        @Override
        public int compare(BO_Recommend source, BO_Recommend target) {
            if ((source == null) || (target == null)) {
                LogApi.d(TAG, "ComparatorValues: param is null.");
                return 1;
            }
            long sourceTime = source.getCapability().getLastCheckTime();
            long targetTime = target.getCapability().getLastCheckTime();

            if (sourceTime > targetTime) {
                return 1;
            }

            if (sourceTime < targetTime) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Sends the phone book to the native stack in one batch. Each number that passes the whitelist
     * is sent with its cached RCS type and check time, or with USER_TYPE_NOT_RCS and 0 when it has
     * no record.
     */
    public class ReadAllContactInfoThread extends Thread {

        @Override
        public void run() {
            LogApi.d(TAG, "ReadAllContactInfoThread enter.");
            HashMap<String, String> phonesInPhoneBook = getPhonesInPhoneBook();
            Iterator<Map.Entry<String, String>> iter;
            int size = phonesInPhoneBook.size();
            LogApi.d(TAG, "ReadAllContactInfoThread phonesInPhoneBook.size() = "
                    + phonesInPhoneBook.size());
            // The array is sized for every phone-book number. Numbers rejected by the whitelist do
            // not advance the index, and only the filled slots are handed on.
            SciCapqCb.CAP_READ_NUMBERS_INFO[] stReadInfo = new SciCapqCb.CAP_READ_NUMBERS_INFO[size];
            iter = phonesInPhoneBook.entrySet().iterator();
            int index = 0;

            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                boolean bNoAddCountryCode = false;
                if (LoginApi.getIsOptionSwitchOff()) {
                    if ((value != null) && (value.length() < SysApi.PhoneUtils.getMaxUriLenForCmp())) {
                        bNoAddCountryCode = true;
                    }
                }
                // Here the country code is added whenever the short-number exemption does not
                // apply; the country-code support setting used by optionQuery is not consulted.
                if (!bNoAddCountryCode) {
                    value = CountryCodeUtil.addCountryCodeToNumber(value);
                }

                if (!numberInCapDiscoveryWhitelist(SysApi.PhoneUtils.phoneNumFomat(value))) {
                    LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need " +
                            "to send capability query, number = " + value);
                    continue;
                }

                // The capability is looked up by the only-URI key, while the native side receives
                // the number with its country code.
                BO_Capability capability = capabilities.get(key);
                stReadInfo[index] = new SciCapqCb.CAP_READ_NUMBERS_INFO();
                stReadInfo[index].dwCookie = 0;
                stReadInfo[index].acNumbers = value;
                stReadInfo[index].iRCSType = capability == null ? USER_TYPE_NOT_RCS
                        : capability.getRCSType();
                stReadInfo[index].iLastCheckTime = capability == null ? 0
                        : capability.getLastCheckTime();
                index += 1;
            }
            LogApi.d(TAG, "ReadAllContactInfoThread index = " + index);
            SciCapq.batchSetContactInfoNative(Arrays.copyOf(stReadInfo, index), true);

            phonesInPhoneBook.clear();

        }
    }

    /**
     * Sends every cached presence entry, with its capability flags, to the native stack in one
     * batch. The array is sized from pres.size() before iterating, and the index < size bound
     * stops the loop if entries are added meanwhile.
     */
    public class ReadAllBuddyInfoThread extends Thread {

        @Override
        public void run() {
            String pcOnlyUri;
            int size = pres.size();
            int index = 0;
            SciCapqCb.BUDDY_PRES_DB_INFO[] buddyInfo = new SciCapqCb.BUDDY_PRES_DB_INFO[size];
            Iterator<Map.Entry<String, PresAllInfo>> iter = pres.entrySet().iterator();
            while (iter.hasNext() && index < size) {
                Map.Entry<String, PresAllInfo> entry = iter.next();
                PresAllInfo presInfo = entry.getValue();
                if (presInfo == null) {
                    LogApi.d(TAG, "sciCapqDbReadAllBuddyInfo presInfo is null.");
                    continue;
                }

                pcOnlyUri = presInfo.only_number;
                BO_Capability boCapability = capabilities.get(pcOnlyUri);

                buddyInfo[index] = new SciCapqCb.BUDDY_PRES_DB_INFO();
                buddyInfo[index].iRCSType = boCapability == null ? USER_TYPE_NOT_RCS
                        : boCapability.getRCSType();
                buddyInfo[index].iFriendRelation = presInfo.iFriendRelation;
                buddyInfo[index].iAutoDiscoveryFlag = presInfo.iAutoDiscoveryFlag;
                buddyInfo[index].iActiveStatus = boCapability == null ? STAT_OFFLINE
                        : boCapability.getActiveStatus();
                buddyInfo[index].iDeviceType = presInfo.iDeviceType;
                buddyInfo[index].pcBuddyURI = presInfo.sip_number;
                buddyInfo[index].pcGrpName = presInfo.strGrpName;
                buddyInfo[index].pcNickName = presInfo.strNickName;
                buddyInfo[index].pcLocalNickName = presInfo.strNoteName;// 非联系人无本地设置的备注名
                buddyInfo[index].pcHomePage = presInfo.strHomepage;
                buddyInfo[index].pcSocialNetwork = presInfo.strSocialNetwork;
                buddyInfo[index].pcSelfNote = presInfo.strSelfNote;
                buddyInfo[index].pcIconPath = presInfo.strIconPath;
                buddyInfo[index].pcEtag = presInfo.strIconEtag;
                buddyInfo[index].pcMD5 = presInfo.strIconMD5;
                buddyInfo[index].pcHDIconPath = presInfo.strHDIconPath;
                buddyInfo[index].pcHDEtag = presInfo.strHDIconEtag;
                buddyInfo[index].stCap = setCAP(boCapability);
                buddyInfo[index].iLastCheckTime = boCapability == null ? 0
                        : boCapability.getLastCheckTime();
                sciPrintBuddyDbInfo("sciCapqDbReadAllBuddyInfo", buddyInfo[index]);

                index += 1;
            }

            // The whole array is passed on, including any slots left unfilled when entries were
            // skipped or the map shrank during iteration.
            SciCapq.batchSetBuddyInfoNative(buddyInfo, true);
        }
    }
}
