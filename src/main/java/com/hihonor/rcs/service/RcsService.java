/*
 * Runs the RCS stack as an Android service. onCreate first checks the user, enabler, switch and
 * permission state, then tryInit pushes carrier configuration values into LoginApi, AppContext and
 * ContactApi, starts the forward, provider-sync, contact-sync and event handler threads, and
 * registers the receivers and settings observers. Once provisioning is complete and the
 * SIM-account check passes, a ThreadShow thread sleeps two seconds and calls
 * RcsAutoConfig.autoLogin. The static post and prepare helpers pack their arguments into Bundles
 * and queue them on the handler threads, so until initRcsInternal has created those handlers the
 * messages are logged and dropped. Settings observers turn switch, SMS-app, provisioning and
 * service-state changes into login, logout or a delayed process kill through mHandler, and
 * onDestroy unregisters the receivers and quits the loopers.
 */
package com.hihonor.rcs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.rcs.call.CallApi;
import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.commonInterface.IfRcsUtilsService;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.logcollect.RcsLogCollectReceiver;
import com.hihonor.rcs.login.LoginAkaAuth;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.radar.ErrorMonitor;
import com.hihonor.rcs.service.cert.CertDb;
import com.hihonor.rcs.system.LocalIp;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.tls.DefaultTlsHelper;
import com.hihonor.rcs.upgrade.UpgradeApi;
import com.hihonor.rcs.utils.MessageUtil;

import rallera.IsimAuthentication;

import java.io.File;
import java.util.List;
import java.util.Optional;

import elrodex.ElroDexImpl;
import elrodex.UiBindServiceImpl;
import elrodex.BlackListCallbackImpl;
import elrodex.RcsUtilsServiceImpl;

import app.network.RcsAutoConfig;
import app.network.ConfigCache;
import app.network.BetaLoginControl;
import app.network.ConfigAlertDialog;
import app.network.NumMatchConfig;

import callback.CallbackDispatcher;
import callback.ProviderSyncHandler;
import callback.CapabilityDataSyncHandler;
import callback.ContactsSyncHandler;
import callback.ConfigHandler;
import callback.FileTransferHandler;

import app.common.CommonUtils;
import app.common.CommonMethodUtils;
import app.common.SafeParser;
import app.common.RcsConfigProperties;
import app.common.RcsFeatureEnabler;
import app.common.RcsFileUtils;
import app.common.RcsVersionUtils;
import app.common.RcsCarrierConfigApplier;
import app.common.RcsLog;
import app.common.ConfigReader;
import app.common.SafeInterfaceUtils;

import app.ipcall.IpCallBinder;

import app.im.Message2;
import app.im.TextMessage;
import app.im.FileMessage2;
import app.im.AppContext;

import rcs.capability.RcsCapabilityUtil;

import ipaddress.NetworkAddressUtil;
import ipaddress.IpAddressCallback;

/**
 * Shared state is held in static fields so that the static post and prepare helpers, which are
 * called without an instance, can reach the handler threads. initRcsInternal sets these fields and
 * destroyResource quits their loopers. Until initRcsInternal runs the fields are null, and the
 * helpers log and drop their messages.
 */
public class RcsService extends Service {
    /**
     * initRcsGlobalBroadcastReceiver adds this action to the global receiver's filter only when
     * CommonUtils.isImsApnUsed is false. This holds for both the restricted and the full
     * registration.
     */
    public static final String ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED =
            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED";

    public static final int CS_CALL_BOTH_SUPPORT_IS_VS_CAP = 0;

    public static final int CS_CALL_ONLY_SUPPORT_IS_CAP = 2;

    /**
     * Serves both as the default read for CAPABILITY_IS_VS_CHECK_SDP and as the value it is
     * compared against. An absent key therefore turns the SDP check on, while any other configured
     * number, such as 0 or 2, turns it off.
     */
    private static final int CAPABILITY_IS_VS_CHECK_SDP_DEFAULT = 1;

    private static final String CLASS_NAME = "RcsService";

    private static final int DEFAULT_ADD_CONTACT_Q_VALUE = 0;

    private static final int DEFAULT_ADJUSTMENT_VALUE = 0;

    private static final String DEFAULT_CACERTS_DIR = "system/etc/security/cacerts";

    private static final int DEFAULT_DOMAIN_FROM_TO_CONFIG = 0;

    private static final int DEFAULT_HTTP_USERAGENT_CONFIGURATION = 0;

    private static final int DEFAULT_MINOR_TYPE_COUNTRY = 0;

    /**
     * Fallback for the file-transfer resume count when CONFIG_RESUME_COUNT is empty, and also the
     * default SafeParser returns when the text is not a number.
     */
    private static final int DEFAULT_RESUME_COUNT = 3;

    /**
     * Delays in milliseconds before MESSAGE_KILL_RCS_APPLICATION_SERVICE runs after the switch is
     * turned off. dealWithHwSwitch picks the 10000 ms value when needRefreshDmConfig is true and
     * the 2000 ms value otherwise.
     */
    private static final int DELAY_KILL_APP = 2000;

    private static final int DELAY_KILL_APP_UP = 10000;

    /**
     * The codes handled by mHandler share one 'what' space: GET_PERMISSIONS 0,
     * START_PERMISSIONS_ACTIVITY 1, DELAY_LOGIN_FOR_SWITCH_SMS 2, DELAY_LOGIN_FOR_SWITCH_ON 3 and
     * MESSAGE_KILL_RCS_APPLICATION_SERVICE 4. A new code must not reuse any of these values.
     */
    public static final int DELAY_LOGIN_FOR_SWITCH_ON = 3;

    public static final int DELAY_LOGIN_FOR_SWITCH_SMS = 2;

    private static final int ENA_SIP_TAG_CMCC_GPMANAGE_DEFAULT_VALUE = 0;

    private static final String EXTRA_SWITCH_CHANGE_BIND = "extra_switch_change_bind";

    /**
     * How long ThreadShow sleeps, in milliseconds, after loading certificate content and before it
     * checks its stop flag and logs in.
     */
    private static final long FIRST_LOGIN_THREAD_DELAY = 2000L;

    private static final String FT_TAG = "RcsService FileTrans: ";

    public static final int GET_PERMISSIONS = 0;

    private static final String GROUP_REJOIN_FEATURE_ENABLED = "1";

    private static final int INVALID_MESSAGE_ID = -1;

    private static final int INVALID_MESSAGE_TYPE = -1;

    /**
     * Delay in milliseconds before the switch-on login when handleRcsSwitchOn has just reset the
     * DM version and validity.
     */
    private static final long LOGIN_DELAY = 3000L;

    /**
     * Held by setNumMatch while it writes sNumMatch.
     */
    private static final Object LOCK = new Object();

    private static final int MESSAGE_KILL_RCS_APPLICATION_SERVICE = 4;

    private static final String PERMISSION_NOTIFI_LOGIN = "hihonor.permission.NOTIFI_LOGIN";

    private static final String PERMISSION_ROOTSTRAP = "hihonor.permission.RootStrap";

    private static final String RCS_OPT_HOST = "localhost";

    private static final String RCS_OPT_PORT = "37273";

    private static final String RCS_OPT_SCHEME = "sms";

    public static final int START_PERMISSIONS_ACTIVITY = 1;

    /**
     * Lifecycle markers for sStartState. onBind moves IDLE to BINDED only while the state is still
     * IDLE, onStartCommand sets STARTED whatever the prior value, and onDestroy resets the state
     * to IDLE. OobeFinishCallback starts the login thread only when the state is not IDLE.
     */
    private static final int START_STATE_BINDED = 1;

    private static final int START_STATE_IDLE = 0;

    private static final int START_STATE_STARTED = 2;

    private static final String TAG = "RcsService";

    /**
     * Handler on RCSE_FORWARD_THREAD; postForward and handUpdateBootStrapState check it for null,
     * and destroyResource quits its looper.
     */
    private static CallbackDispatcher sForwardHandler;

    private static Looper sForwardLooper;

    private static IsimAuthentication sLoginAkaCb;

    /**
     * Handler on RCSE_PROVIDER_SYNC_THREAD. Every postProviderSync call, and so every prepare
     * helper, queues onto it.
     */
    private static ProviderSyncHandler sProviderSyncHandler;

    private static Looper sProviderSyncLooper;

    /**
     * Created in initContactsSyncHandler only when option query is enabled. While it is null,
     * startSyncSdkCapToContacts logs an error and sends nothing.
     */
    private static CapabilityDataSyncHandler sSdkContactsCapabilityDataSyncAfterPowerOncHandler;

    /**
     * Also created only when option query is enabled; prepareSyncCapData does nothing while it is
     * null.
     */
    private static ContactsSyncHandler sSdkContactsProviderSyncHandler;

    private static Looper sSdkContactsProviderSyncLooper;

    private static int sStartState;

    /**
     * initRcsFtConfig and initMmsAppConfig fill these flags during initRcsSdk, and the static
     * getters below read them. They keep their Java defaults (false or null) if initialisation
     * never reaches those methods.
     */
    private static boolean sIsFtThumbnailEnable;

    private static boolean sIsGraceUndelivered;

    private static String sIsGroupChatNicknameEnable;

    private static String sIsRcsUserGuideEnable;

    private static boolean sIsUndeliveredAutoResendEnable;

    /**
     * NumMatchConfig resolves this in initRcsSdk, and the value is passed to
     * SysApi.PhoneUtils.setMaxUriLenForCmp. setNumMatch can overwrite the field later without
     * passing the new value to SysApi.
     */
    private static int sNumMatch;

    private static boolean sShouldPopupWhenUndelivered;

    /**
     * The three SDK callbacks are kept in static fields, so this class still references the
     * objects after initRcsSdkCallBack hands them to LoginAkaAuth, LocalIp and MessageUtil.
     */
    private static IpAddressCallback sIpAddressCb;

    private static BlackListCallbackImpl sLocalBlackListCb;

    public DefaultSmsAppObserver mSmsAppObserver = null;

    /**
     * Serialises registerPhoneListener and unregisterPhoneListener, which can run from the
     * subscription-change callback as well as from onDestroy. This keeps mPhoneStateListeners and
     * mSubCount read and replaced together.
     */
    private final Object mPhoneStateLock = new Object();

    /**
     * Set from the from_mms extra in onStartCommand, and in onBind only when the intent is
     * non-null. START_PERMISSIONS_ACTIVITY launches the permission activity only while this flag
     * is true. onBind shows the network dialog only when both this flag and the switch-bind extra
     * are set.
     */
    private boolean mIsFromMms = false;

    /**
     * Set when stateValidityCheck stops the service, or when a switch-off arrives while a delayed
     * switch-on login is still queued. From then on dealWithHwSwitch kills the process on
     * switch-on and does nothing further on switch-off.
     */
    private boolean mIsServiceStopped = false;

    /**
     * Shared by all PhoneStateListenerCallback instances. It records whether the default data
     * subscription was last seen in service, so a repeated in-service report for that subscription
     * is ignored.
     */
    private boolean mIsSimNetWorkPresent = false;

    /**
     * Slot count from the last registerPhoneListener. unregisterPhoneListener loops up to this
     * count over mPhoneStateListeners, so both are replaced under mPhoneStateLock.
     */
    private int mSubCount = 0;

    private IpCallBinder mIfIpCallPlusImpl;

    private ElroDexImpl mElroDexImpl = null;

    private UiBindServiceImpl mIfUiBindServiceImpl;

    private Looper mDispatchLooper;

    /**
     * Constructed with the service, so onDestroy can pass it to unregisterContentObserver whether
     * or not initOobeFinishListener registered it.
     */
    private ContentObserver mOobeFinishCallback = new OobeFinishCallback();

    private RcsBroadcastReceiver mRcsBroadcastReceiver = null;

    private RcsLogCollectReceiver mRcsLogCollectReceiver;

    private RcsSettingContent mRcsSettingsContentObserver = null;

    private RcsGlobalBroadcastReceiver mRcsGlobleBroadcastReceiver = null;

    private RcsGlobalBroadcastReceiver mRcsOtpBroadcastReceiver = null;

    private BroadcastReceiver mRestoreRcsMsgReceiver = null;

    private RootStrapBroadCastReceiver mRootStrapBroadCastReceiver = null;

    private NotifyLoginBroadcastReceiver mNotifyLoginBroadcastReceiver = null;

    /**
     * Created with the service. initRcsInternal registers it on hn_rcs_number_switcher, and
     * onDestroy unregisters it.
     */
    private SwitchRcsAccount mSwitchRcsAccountObserver = new SwitchRcsAccount();

    private RcsUtilsServiceImpl mUtilsServiceApi = null;

    /**
     * At most one ThreadShow is kept here. Before a new one starts, the old one gets stopMe, which
     * only sets its flag. The old thread therefore still finishes its sleep, skips the login and
     * then sets first-login-finished.
     */
    private ThreadShow mLoginThread;

    /**
     * One entry per SIM slot. An entry is null for any slot that had no subscription id when
     * registerPhoneListener ran.
     */
    private TelephonyCallback[] mPhoneStateListeners;

    private TelephonyManager mPhone;

    /**
     * Subscription ids can differ after a SIM change, so every change drops all per-slot callbacks
     * and registers fresh ones for the current ids.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener mSubChangedListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                @Override
                public void onSubscriptionsChanged() {
                    unregisterPhoneListener();
                    registerPhoneListener();
                }
            };

    /**
     * Created with the no-argument constructor while the service object is being built, so it runs
     * on the looper of the constructing thread, which for an Android service is the main thread.
     * dealWithHwSwitch uses hasMessages and removeMessages on this handler for the kill code and
     * the switch-on login code.
     */
    private Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    if (message == null) {
                        return;
                    }
                    int what = message.what;
                    switch (what) {
                        // Only requests that came from the messaging client get the permission
                        // activity. NEW_TASK is needed because the activity is started from the
                        // application context, not from an activity.
                        case START_PERMISSIONS_ACTIVITY:
                            RcsLog.logDebug("RcsService", "===mHandler START_PERMISSIONS_ACTIVITY==" + "mIsFromMms: " + mIsFromMms);
                            if (!mIsFromMms) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.setPackage("com.hihonor.rcsserviceapplication");
                            intent.setClassName("com.hihonor.rcsserviceapplication",
                                    "com.hihonor.rcs.service.RequestPermissionsActivity");
                            getApplicationContext().startActivity(intent);
                            break;
                        // Both delayed switch codes end in the same forced autoLogin.
                        // DELAY_LOGIN_FOR_SWITCH_ON is the one dealWithHwSwitch posts after a DM
                        // reset, and while it is still queued it also tells a following switch-off
                        // not to log out.
                        case DELAY_LOGIN_FOR_SWITCH_SMS:
                            RcsLog.logDebug("RcsService", "===mHandler DELAY_LOGIN_FOR_SWITCH_SMS ");
                            RcsAutoConfig.autoLogin(RcsService.this, true);
                            break;
                        case DELAY_LOGIN_FOR_SWITCH_ON:
                            RcsLog.logDebug("RcsService", "===mHandler DELAY_LOGIN_FOR_SWITCH_ON ");
                            RcsAutoConfig.autoLogin(RcsService.this, true);
                            break;
                        // Stops the service first and then kills its own process. The catch only
                        // logs, so a failed kill leaves the stopped service's process running.
                        case MESSAGE_KILL_RCS_APPLICATION_SERVICE:
                            RcsLog.logDebug("RcsService", "===mHandler MESSAGE_KILL_RCS_APPLICATION_SERVICE ");
                            stopSelf();
                            try {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } catch (Throwable th) {
                                RcsLog.logError("RcsService", "kill process failed");
                            }
                            break;
                        // Kills the process without calling stopSelf first. Nothing in this class
                        // posts this code; mHandler is handed to
                        // RequestPermissionsUtils.checkPermission in onStartCommand.
                        case GET_PERMISSIONS:
                            RcsLog.logDebug("RcsService",
                                    "========mHandler RcsService get PERMISSIONS! kill process!========");
                            try {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } catch (Throwable th2) {
                                RcsLog.logError("RcsService", "kill process failed");
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Starts the first-login thread only after device provisioning is complete; a missing
     * device_provisioned setting counts as not provisioned. Any earlier ThreadShow is flagged to
     * stop before it is replaced, so at most one thread goes on to log in.
     */
    private void autoLogin(Context context) {
        boolean isOOBEFinish = false;
        try {
            int flag = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned");
            isOOBEFinish = flag == 1;
            RcsLog.logInfoIfEnabled("RcsService", " autoLogin: isOOBEFinish =  " + isOOBEFinish);
        } catch (Settings.SettingNotFoundException e) {
            RcsLog.logInfoIfEnabled("RcsService", " autoLogin: not find the OOBEFinishFlag in database ");
        }
        if (isOOBEFinish) {
            if (mLoginThread != null) {
                mLoginThread.stopMe();
            }
            mLoginThread = new ThreadShow();
            mLoginThread.setName("RCS start Thread");
            mLoginThread.start();
        }
    }

    /**
     * Logout sequence used for a switch-off or a change of default SMS app. Config 204 is forced
     * to "0" before RcsAutoConfig.logout, and messages still sending are marked failed. If message
     * 187 is pending on the configuration handler, it is cancelled, major config 74 is cleared and
     * the login-state flag is reset. stopRcsService then decides whether the service stops.
     */
    private void autoLogoutforUserOperate(boolean isNeedRefresh) {
        CommonUtils.cancelDisconnectNotification(this);
        AppContext.setConfig(204, Integer.MAX_VALUE, "0");
        RcsAutoConfig.logout(isNeedRefresh);
        prepareMarkSendingMessageAsFailed();
        Handler configHandler = CallbackDispatcher.getConfigurationHandlerImpl();
        if (configHandler != null && configHandler.hasMessages(187)) {
            configHandler.removeMessages(187);
            setMajorConfig(74, "");
            RcsAutoConfig.setLoginStateFlag(false);
        }
        stopRcsService();
    }

    /**
     * Returns false when the SIM-account-registered preference is false while the switch is on,
     * after queuing forward message 2404. onCreate then returns before autoLogin, so no ThreadShow
     * runs, and the first-login-finished flag is set here instead.
     */
    private boolean checkSimAccountState() {
        if (!CommonUtils.getSimCardAccountRegisterState(getApplicationContext(),
                "sim.card.account.registered.preferences") && RcsAutoConfig.isRcsSwitchOn()) {
            RcsLog.logDebug("RcsService", "current Register state is fail and send FORWARD_SMS_TRIGGER_CONFIGURATION msg.");
            postForward(2404, CommonUtils.getBundle());
            RcsAutoConfig.setFirstLoginFinished(true);
            return false;
        }
        return true;
    }

    /**
     * Reacts to a change of the switch setting: 1 means on, and any other value is handled as off.
     * Example: a value of 1 on a non-China profile cancels any queued kill. If needRefreshDmConfig
     * is true, it also resets the DM version and posts DELAY_LOGIN_FOR_SWITCH_ON for 3000 ms; if
     * false, autoLogin runs at once. A value of 2 goes down the off branch and is saved as 0.
     */
    private void dealWithHwSwitch(int switcerState) {
        // Once the service is marked stopped, switching on kills the process instead of logging
        // in, and switching off does nothing further.
        if (mIsServiceStopped) {
            RcsLog.logInfoIfEnabled("RcsService", "dealWithHwSwitch, service is stopped, switcerState=" + switcerState);
            if (switcerState == 1) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return;
        }
        // Runs before the switch branches, so the SIM-account preference records the set-by-UI
        // flag as it was before this change.
        handleSimCardAccount();
        if (switcerState == 1) {
            RcsLog.logInfoIfEnabled("RcsService", "dealWithHwSwithcer switcerState = HONOR_RCS_SWITCHER_ON");
            // On a China profile, the first switch-on that was not set through the UI only records
            // the UI flag. It then returns without logging in or saving the switch status.
            if (CommonUtils.isChinaProfile() && !CommonUtils.isHnSwitcherSetByUi()) {
                RcsLog.logInfoIfEnabled("RcsService",
                        "dealWithHwSwithcer IS_HW_SWITICHER_SET_BY_UI_ACTION_FALSE do not call autoLogin");
                CommonUtils.setHnSwitcherSetByUi(true);
                return;
            } else {
                RcsLog.logInfoIfEnabled("RcsService", "dealWithHwSwitch enter original login");
                // Cancels a kill still queued from an earlier switch-off, so turning the switch
                // back on within the 2 or 10 second window keeps the process alive.
                mHandler.removeMessages(MESSAGE_KILL_RCS_APPLICATION_SERVICE);
                if (handleRcsSwitchOn()) {
                    RcsLog.logInfoIfEnabled("RcsService", "dealWithHwSwitch, delay to call login, waiting logout finish");
                    mHandler.sendEmptyMessageDelayed(DELAY_LOGIN_FOR_SWITCH_ON, LOGIN_DELAY);
                } else {
                    RcsAutoConfig.autoLogin(this, true);
                }
            }
        } else {
            int killAppDelay;
            boolean needRefreshDmConfig = needRefreshDmConfig();
            // A switch-on login still waiting in the queue means the switch went on and then off
            // before that login ran. Logout is then skipped and the service is only marked
            // stopped; the kill queued below ends the process.
            if (!mHandler.hasMessages(DELAY_LOGIN_FOR_SWITCH_ON)) {
                autoLogoutforUserOperate(needRefreshDmConfig);
            } else {
                RcsLog.logInfoIfEnabled("RcsService", "dealWithHwSwitch, stop server if user turns on switch again.");
                mIsServiceStopped = true;
            }
            if (needRefreshDmConfig) {
                killAppDelay = DELAY_KILL_APP_UP;
            } else {
                killAppDelay = DELAY_KILL_APP;
            }
            RcsLog.logInfoIfEnabled("RcsService", "send MESSAGE_KILL_RCS_APPLICATION_SERVICE msg, delay: " + killAppDelay);
            mHandler.sendEmptyMessageDelayed(MESSAGE_KILL_RCS_APPLICATION_SERVICE, killAppDelay);
            switcerState = 0;
        }
        // Caches whether this change requested the process kill, marks the switch as set by the UI
        // and stores the normalised 0 or 1 state.
        ConfigCache.put("request_kill_app_for_switch_off", switcerState == 0);
        CommonUtils.setHnSwitcherSetByUi(true);
        CommonUtils.setSwitcherStatus(this, switcerState);
    }

    /**
     * quitSafely lets messages that are already due run before each looper stops. The looper and
     * handler fields are not cleared.
     */
    private static void destroyResource() {
        if (sForwardLooper != null) {
            sForwardLooper.quitSafely();
        }
        if (sProviderSyncLooper != null) {
            sProviderSyncLooper.quitSafely();
        }
        if (sSdkContactsProviderSyncLooper != null) {
            sSdkContactsProviderSyncLooper.quitSafely();
        }
        CallbackDispatcher.quitLoopers();
    }

    /**
     * Applies the same state test as stateValidityCheck, run from onDestroy. It returns false only
     * after killing the process: either RCS is not usable, or it is usable but both the enabler
     * and VoLTE UCE are off. It returns true when onDestroy should go on with the full cleanup.
     * The settings observer is unregistered whenever the block is entered.
     */
    private boolean destroyValidityCheck() {
        boolean isOwner = CommonUtils.isOwnerUser();
        boolean isHwRcsEnabler = RcsFeatureEnabler.getInstance().isHnRcsEnablerOn();
        boolean isSwitchOn = 1 == ConfigReader.getSwitcherState();
        boolean isPresenceEnabled = CommonUtils.isRcsUsable();
        boolean isVolteUceEnable = RcsFeatureEnabler.getInstance().isVolteUceSupported();
        if (!isOwner || !isHwRcsEnabler || !isSwitchOn || isPresenceEnabled) {
            if (!isHwRcsEnabler) {
                if (mRcsGlobleBroadcastReceiver != null) {
                    unregisterReceiver(mRcsGlobleBroadcastReceiver);
                    mRcsGlobleBroadcastReceiver = null;
                }
            }
            if (mRcsSettingsContentObserver != null) {
                getContentResolver().unregisterContentObserver(mRcsSettingsContentObserver);
            }
            if (!isPresenceEnabled) {
                if (!isSwitchOn) {
                    CommonUtils.setSwitcherStatus(getApplicationContext(), 0);
                }
                RcsLog.logInfoIfEnabled("RcsService", "onDestroy, kill rcs process");
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            } else if (!isHwRcsEnabler && !isVolteUceEnable) {
                RcsLog.logInfoIfEnabled("RcsService", "onDestroy, isPresenceEnabled but volte uce is off,kill rcs process");
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the binder by intent action. Any action not listed, including the empty string onBind
     * passes for a null intent, gets mElroDexImpl. A binder that init has not created yet becomes
     * an empty Optional, so onBind returns null.
     */
    private Optional<IBinder> getBinderBasedOnAction(String action) {
        if ("com.hihonor.ipcall.IfIPCallplus".equals(action)) {
            RcsLog.logInfoIfEnabled("RcsService", "mIfIpCallPlusImpl is bind");
            return Optional.ofNullable(mIfIpCallPlusImpl);
        } else if (IfRcsUtilsService.class.getName().equals(action)) {
            RcsLog.logInfoIfEnabled("RcsService", "IfRcsUtilsService is bind");
            return Optional.ofNullable(mUtilsServiceApi);
        } else if ("com.hihonor.msgplus.IfUIBindService".equals(action)) {
            RcsLog.logInfoIfEnabled("RcsService", "IfUIBindServiceImpl is bind");
            return Optional.ofNullable(mIfUiBindServiceImpl);
        } else {
            RcsLog.logInfoIfEnabled("RcsService", "mElroDexImpl is bind");
            return Optional.ofNullable(mElroDexImpl);
        }
    }

    /**
     * Treats an empty string as absent. For example,
     * getConfigFromXml("CONFIG_MAJOR_OPTION_WAIT_RSP_TMR_LEN", "30") yields "30" unless the
     * carrier configuration holds a value. ConfigReader must return a non-null string, because
     * isEmpty is called on the result.
     */
    private String getConfigFromXml(String path, String defaultConfig) {
        String config = ConfigReader.getConfigString(path);
        if (!config.isEmpty()) {
            defaultConfig = config;
        }
        return defaultConfig;
    }

    /**
     * A single restore falls back to -1 for a missing type and id. A type of -1 has all bits set,
     * so restoreRcsMsg reads it as chat type 15 and skips it.
     */
    private void getDataFromIntent(Intent intent, String action) {
        if ("com.hihonor.rcs.service.restore".equals(action)) {
            restoreRcsMsg(SafeInterfaceUtils.getIntentInt(intent, "message_type", INVALID_MESSAGE_TYPE),
                    SafeInterfaceUtils.getIntentLong(intent, "message_id", INVALID_MESSAGE_ID),
                    SafeInterfaceUtils.getIntentString(intent, "group_message_name"));
        } else if ("com.hihonor.rcs.service.restore_batch".equals(action)) {
            // Missing batch extras come through as null and are rejected by restoreRcsMsgBatch.
            restoreRcsMsgBatch(SafeInterfaceUtils.getIntentIntArray(intent, "message_type_batch", null),
                    SafeInterfaceUtils.getIntentLongArray(intent, "message_id_batch", null),
                    SafeInterfaceUtils.getBundleStringList(intent.getExtras(), "group_message_name_batch"));
        } else {
            RcsLog.logInfoIfEnabled("RcsService", "action not matched");
        }
    }

    public static String getDefaultFileStorgeLocation() {
        return SysApi.FileUtils.getSaveFilePath();
    }

    /**
     * Returns "" for a null or empty path.
     */
    private String getFileName(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            // Cuts at the last separator: "/sdcard/rcs/a.jpg" gives "a.jpg". With no separator,
            // lastIndexOf returns -1 and the whole path comes back.
            int length = filepath.lastIndexOf(File.separator);
            return filepath.substring(length + 1);
        }
        return "";
    }

    public static boolean getIsFtThumbNailEnable() {
        return sIsFtThumbnailEnable;
    }

    public static int getNumMatch() {
        return sNumMatch;
    }

    /**
     * Each slot gets its own callback instance, which remembers the subscription id it was
     * registered for.
     */
    private TelephonyCallback getPhoneStateListener(int subscription) {
        return new PhoneStateListenerCallback(subscription);
    }

    public static boolean getPopupWhenUndelivered() {
        return sShouldPopupWhenUndelivered;
    }

    /**
     * A null sForwardHandler means initRcsInternal has not run. Otherwise message 10022 goes to
     * the configuration handler, not to the forward handler that was checked.
     */
    public static void handUpdateBootStrapState() {
        if (sForwardHandler == null || CallbackDispatcher.getConfigurationHandlerImpl() == null) {
            RcsLog.logError("RcsService", " handBootStrapAutoLogin sForwardHandler error");
        } else {
            CallbackDispatcher.getConfigurationHandlerImpl().sendEmptyMessage(10022);
        }
    }

    /**
     * Returns true only when the DM version and validity were reset, which tells dealWithHwSwitch
     * to delay the login by LOGIN_DELAY. tryInit ignores the result.
     */
    private boolean handleRcsSwitchOn() {
        if (!needRefreshDmConfig()) {
            return false;
        }
        RcsLog.logError("RcsService", "handleRcsSwitchOn, reset DM after switch on.");
        RcsAutoConfig.initVersionAndValidity();
        return true;
    }

    /**
     * Only the China profile keeps this copy: the set-by-UI flag is mirrored into the SIM-account
     * preference under its own key, which stopRcsService later reads.
     */
    private void handleSimCardAccount() {
        if (!CommonUtils.isChinaProfile()) {
            return;
        }
        if (CommonUtils.isHnSwitcherSetByUi()) {
            CommonUtils.setSimCardAccountRegister(this, "hw.switcher.set.by.user.ui.action", true);
        } else {
            CommonUtils.setSimCardAccountRegister(this, "hw.switcher.set.by.user.ui.action", false);
        }
    }

    /**
     * When a required permission is missing, only the restricted global receiver is registered,
     * with isSomeSwitchOff true. It is registered only if stateValidityCheck has not already
     * created one.
     */
    private boolean hasRequiredPermissions() {
        if (!RequestPermissionsUtils.hasPermissions(getApplicationContext(),
                RequestPermissionsUtils.getRequiredPermissions())) {
            if (mRcsGlobleBroadcastReceiver == null) {
                mRcsGlobleBroadcastReceiver = new RcsGlobalBroadcastReceiver();
                initRcsGlobalBroadcastReceiver(true);
            }
            RcsLog.logDebug("RcsService", "onCreate ====NO Permissions====");
            ConfigCache.put("last_has_permissions", Boolean.FALSE);
            return false;
        }
        return true;
    }

    /**
     * When the value is empty, sharing at 2G is enabled by defaulting to "1" before the value goes
     * to AppContext config 18.
     */
    private void init2gConfig() {
        String config2g = ConfigReader.getConfigString("CONFIG_MAJOR_SHARE_IS_SUP_AT_2G");
        if (config2g.isEmpty()) {
            config2g = "1";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig " +
                "MessagingApi.CONFIG_MAJOR_SHARE_IS_SUP_AT_2G " + config2g);
        AppContext.setConfig(18, Integer.MAX_VALUE, config2g);
    }

    /**
     * Both values go into one LoginApi call, with the minor country as the second argument and the
     * rule as the third. An absent key gives 0 for either value.
     */
    private void initAdjustNumConfig() {
        int adjustNumType = ConfigReader.getConfigInt("carrier_config_adjustment_rule", DEFAULT_ADJUSTMENT_VALUE);
        int minorTypeCountry = ConfigReader.getConfigInt("carrier_config_minor_country", DEFAULT_MINOR_TYPE_COUNTRY);
        RcsLog.logDebugFormat("RcsService", "initAdjustNumConfig: "
                        + "CONFIG_ADJUSTMENT_RULE = %{public}d, "
                        + "CONFIG_MINOR_TYPE_COUNTRY = %{public}d",
                adjustNumType, minorTypeCountry);
        LoginApi.setConfig(109, minorTypeCountry, adjustNumType);
    }

    /**
     * Builds two background threads: one for contact-provider sync, whose looper destroyResource
     * quits, and one for capability data sync after power-on. When RcsAutoConfig.isPlmnChanged
     * reports true, a full capability sync (message 2) is queued straight away.
     */
    private void initContactsSyncHandler() {
        HandlerThread handlerthread = new HandlerThread("RCSE_SDK_CONTACTS_PROVIDER_SYNC_THREAD", Process.THREAD_PRIORITY_BACKGROUND);
        handlerthread.start();
        sSdkContactsProviderSyncLooper = handlerthread.getLooper();
        sSdkContactsProviderSyncHandler = new ContactsSyncHandler(sSdkContactsProviderSyncLooper, getApplicationContext());
        HandlerThread handlerThread = new HandlerThread("RCSE_SDK_SYNC_CAPABILITY_DATA_THREAD", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        sSdkContactsCapabilityDataSyncAfterPowerOncHandler = new CapabilityDataSyncHandler(looper, getApplicationContext());
        if (RcsAutoConfig.isPlmnChanged(getApplicationContext())) {
            startSyncSdkCapToContacts(true);
        }
    }

    /**
     * dm_ip is passed even when empty, but the IMS domain, IP and port are copied only when it is
     * set, so an empty dm_ip leaves those SDK settings unchanged. The module list and framework
     * parameters fall back to fixed defaults. Profile and protocol version are set only when
     * present.
     */
    private void initDmAndImsConfig() {
        String dmIp = ConfigReader.getConfigString("dm_ip");
        LoginApi.setConfig(1, Integer.MAX_VALUE, dmIp);
        setMajorConfigIfNotEmpty("dm_http_port", 18);
        setMajorConfigIfNotEmpty("dm_https_port", 19);
        setMajorConfigIfNotEmpty("dm_mode", 0);
        setMajorConfigIfNotEmpty("dm_port", 2);
        setMajorConfigIfNotEmpty("config_major_use_ipv6_priority", 100);
        if (!dmIp.isEmpty()) {
            setMajorConfigIfNotEmpty("ims_domain", 5);
            setMajorConfigIfNotEmpty("ims_ip", 3);
            setMajorConfigIfNotEmpty("ims_port", 4);
        }
        String config = ConfigReader.getConfigString("DM_COMMON_RCSMODULES");
        if (config.isEmpty()) {
            config = "VoCS;SMS;IM;Shared base Call;FT;LS";
        }
        LoginApi.setDmParam(16, config);
        String config2 = ConfigReader.getConfigString("DM_COMMON_RCSFRAMEWORK");
        if (config2.isEmpty()) {
            config2 = "1";
        }
        LoginApi.setDmParam(17, config2);
        String config3 = ConfigReader.getConfigString("CARRIER_CONFIG_RCS_PROFILE");
        if (!TextUtils.isEmpty(config3)) {
            LoginApi.setConfig(93, 13, config3);
        }
        String config4 = ConfigReader.getConfigString("CARRIER_CONFIG_RCS_PROTOCOL_VERS");
        if (!TextUtils.isEmpty(config4)) {
            LoginApi.setConfig(93, 14, config4);
        }
    }

    /**
     * An absent key gives DEFAULT_DOMAIN_FROM_TO_CONFIG, which is 0, and the value is sent as
     * minor 18 of major 93.
     */
    private void initDomainNameConfig() {
        int configInt = ConfigReader.getConfigInt("CARRIER_CONFIG_FROM_TO_DOMAIN_NAME", DEFAULT_DOMAIN_FROM_TO_CONFIG);
        RcsLog.logDebug("RcsService", "initDomainNameConfig: " +
                "CARRIER_CONFIG_FROM_TO_DOMAIN_NAME = " + configInt);
        LoginApi.setConfig(93, 18, configInt);
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so values such as "1" or "yes" leave
     * incoming notification off.
     */
    private void initFileTransModeChangeConfig() {
        String configPath = ConfigReader.getConfigString("INCOMING_FT_CHANGE_MODE");
        boolean incomingNotifyEnabled = false;
        if (!configPath.isEmpty()) {
            incomingNotifyEnabled = Boolean.valueOf(configPath);
        }
        FileTransferHandler.setIncomingNotifyEnabled(incomingNotifyEnabled);
    }

    /**
     * Example: "5" gives 5, while "abc" or an empty value gives DEFAULT_RESUME_COUNT, which is 3.
     */
    private void initFileTransResumeCountConfig() {
        String countString = ConfigReader.getConfigString("CONFIG_RESUME_COUNT");
        int resumeCountInt = DEFAULT_RESUME_COUNT;
        if (!countString.isEmpty()) {
            resumeCountInt = SafeParser.safeParseInt(countString, DEFAULT_RESUME_COUNT, CLASS_NAME, "initRcsFtConfig");
        }
        RcsLog.logDebug("RcsService FileTrans: ", "CONFIG_RESUME_COUNT value = "
                + resumeCountInt);
        FileTransferHandler.setMaxResumeCount(resumeCountInt);
    }

    /**
     * Uses the same parsing rule as initFileTransModeChangeConfig: anything other than "true", in
     * any case, keeps resume off.
     */
    private void initFileTransResumeSwitchConfig() {
        String configPath = ConfigReader.getConfigString("GSMA_KEEP_RESUME_SWITCH");
        boolean keepResumeEnabled = false;
        if (!configPath.isEmpty()) {
            keepResumeEnabled = Boolean.valueOf(configPath);
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "GSMA_KEEP_RESUME_SWITCH " + keepResumeEnabled);
        FileTransferHandler.setKeepResumeEnabled(keepResumeEnabled);
    }

    /**
     * Group and one-to-one file auto-accept both default to "0" when their keys are empty; the
     * values go to configs 203 and 25.
     */
    private void initGroupFileTransConfig() {
        String config = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_FT_AUTO_ACCEPT");
        if (config.isEmpty()) {
            config = "0";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "MessagingApi.CONFIG_MAJOR_GROUP_FT_AUTO_ACCEPT = " + config);
        AppContext.setConfig(203, Integer.MAX_VALUE, config);
        String config2 = ConfigReader.getConfigString("CONFIG_MAJOR_FT_AUTO_ACCEPT");
        if (config2.isEmpty()) {
            config2 = "0";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "MessagingApi.CONFIG_MAJOR_FT_AUTO_ACCEPT = " + config2);
        AppContext.setConfig(25, Integer.MAX_VALUE, config2);
    }

    /**
     * Each group key falls back to its own default when empty. Report, auto-accept, departed,
     * member-enter info and group location default to "1"; rejoin-with-list and idle-exit BYE
     * default to "0".
     */
    private void initGroupImConfig() {
        String config = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_REPORT");
        if (config.isEmpty()) {
            config = "1";
        }
        AppContext.setConfig(26, Integer.MAX_VALUE, config);
        String autoAccept = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_AUTO_ACCEPT");
        AppContext.setConfig(24, Integer.MAX_VALUE, autoAccept.isEmpty() ? "1" : autoAccept);
        String departed = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_DEPARTED");
        AppContext.setConfig(30, Integer.MAX_VALUE, departed.isEmpty() ? "1" : departed);
        String rejoinWithList = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_REJOIN_WITH_RECIPIENT_LIST");
        AppContext.setConfig(208, Integer.MAX_VALUE, rejoinWithList.isEmpty() ? "0" : rejoinWithList);
        String idleExitSendBye = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE");
        AppContext.setConfig(205, Integer.MAX_VALUE, idleExitSendBye.isEmpty() ? "0" : idleExitSendBye);
        String memberEnterInfo = ConfigReader.getConfigString("CONFIG_MAJOR_GROUP_MEMBER_ENTER_INFO_ENABLE");
        AppContext.setConfig(209, Integer.MAX_VALUE, memberEnterInfo.isEmpty() ? "1" : memberEnterInfo);
        String groupLocation = ConfigReader.getConfigString("CONFIG_MAJOR_SUPPORT_GROUP_LOCATION_VIA_FILETRANSFER");
        AppContext.setConfig(210, Integer.MAX_VALUE, groupLocation.isEmpty() ? "1" : groupLocation);
    }

    /**
     * Reads the same hn_rcs_vs_is_config key as initRcsVsAndIsMode. This copy runs in onCreate
     * before tryInit, ahead of initRcsSdk and initRcsBroadcastReceiver, which both call
     * RcsCapabilityUtil.isImageSharingEnabled.
     */
    private void initHmeMode() {
        RcsCapabilityUtil.setImageSharingMode(ConfigReader.getConfigInt("hn_rcs_vs_is_config", 0));
    }

    /**
     * Auto-resend is on only for the exact string "1". The guide and nickname flags keep the raw
     * string, possibly empty, and callers compare it themselves; for example,
     * initRcsBroadcastReceiver adds the nickname action for anything other than "0", including
     * empty. This runs inside initRcsSdk, before initRcsInternal builds that filter.
     */
    private void initMmsAppConfig() {
        String p2p_autoresend_enable = ConfigReader.getConfigString("CONFIG_UNDELIVERED_AUTO_RESEND_ENABLE");
        sIsUndeliveredAutoResendEnable = "1".equals(p2p_autoresend_enable);
        RcsLog.logInfoIfEnabled("RcsService", "IM CONFIG sIsUndeliveredAutoResendEnable: " + sIsUndeliveredAutoResendEnable);
        sIsRcsUserGuideEnable = ConfigReader.getConfigString("CONFIG_RCS_USER_GUIDE_ENABLE");
        RcsLog.logInfoIfEnabled("RcsService", "IM CONFIG sIsRcsUserGuideEnable: " + sIsRcsUserGuideEnable);
        sIsGroupChatNicknameEnable = ConfigReader.getConfigString("CONFIG_GROUPCHAT_NICKNAME_ENABLE");
        RcsLog.logInfoIfEnabled("RcsService", "IM CONFIG sIsGroupChatNicknameEnable: " + sIsGroupChatNicknameEnable);
        sIsGraceUndelivered = ConfigReader.getConfigBoolean("CONFIG_RCS_GRACE_UNDELIVERED_FLAG", false);
        sShouldPopupWhenUndelivered = ConfigReader.getConfigBoolean("CONFIG_RCS_POPUP_WHEN_UNDELIVERED", false);
    }

    /**
     * The receiver is exported, but the sender must hold the notify-login permission passed to
     * registerReceiver.
     */
    private void initNotifyLoginBroadcastReceiver() {
        mNotifyLoginBroadcastReceiver = new NotifyLoginBroadcastReceiver();
        IntentFilter notifyIntentFilter = new IntentFilter();
        notifyIntentFilter.addAction("com.hihonor.rcsserviceapplication.notifylogin");
        notifyIntentFilter.addAction("com.hihonor.rcsserviceapplication.cancellogin");
        registerReceiver(mNotifyLoginBroadcastReceiver, notifyIntentFilter, "hihonor.permission.NOTIFI_LOGIN", null,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * When the IMS APN is used, the provisioning check is skipped and oobe_finish is cached as
     * true. Otherwise the current state is cached, and while provisioning is incomplete
     * OobeFinishCallback is registered to catch its completion.
     */
    private void initOobeFinishListener(Context context) {
        boolean isOOBEFinish = false;

        if (CommonUtils.isImsApnUsed()) {
            RcsLog.logInfoIfEnabled("RcsService", " set isOOBEFinish for North America ");
            ConfigCache.put("oobe_finish", Boolean.TRUE);
            return;
        }
        try {
            int flag = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned");
            isOOBEFinish = flag == 1;
            RcsLog.logInfoIfEnabled("RcsService", " isOOBEFinish =  " + isOOBEFinish);
        } catch (Settings.SettingNotFoundException e) {
            RcsLog.logInfoIfEnabled("RcsService", " not find the OOBEFinishFlag in database ");
        }
        ConfigCache.put("oobe_finish", isOOBEFinish);
        if (!isOOBEFinish) {
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("device_provisioned"),
                    true,
                    mOobeFinishCallback);
        }
    }

    /**
     * Only the exact string "1" enables the PANI header. The local network address and its family
     * are read once here, and this class does not refresh them.
     */
    private void initPaniConfig() {
        if (!"1".equals(ConfigReader.getConfigString("CONFIG_MAJOR_SIP_ADD_PANI"))) {
            return;
        }
        LoginApi.setConfig(107, Integer.MAX_VALUE, 1);
        LoginApi.setConfig(59, Integer.MAX_VALUE, NetworkAddressUtil.getNetworkAddress(getApplicationContext()));
        LoginApi.setConfig(32, Integer.MAX_VALUE, String.valueOf(NetworkAddressUtil.getAddressFamily(getApplicationContext())));
    }

    /**
     * RcsConfigProperties gets the context before the RcsAutoConfig calls that follow. A pending
     * SMS-trigger flag is consumed here: the DM version and validity are reset and the flag is
     * cleared, so the reset happens once per trigger.
     */
    private void initRcsAutoConfiguration() {
        Context context = getApplicationContext();
        RcsConfigProperties.setContext(context);
        BetaLoginControl.initBeta(context);
        RcsAutoConfig.initSmsPort();
        RcsAutoConfig.initOtpParserMode();
        RcsAutoConfig.initRcsClientVersion();
        RcsAutoConfig.fetchRcsVersion();
        ConfigCache.put("loginFlagWhenNetworkInstability", Boolean.TRUE);
        setMajorConfig(70, "1");
        if (RcsAutoConfig.getReceivedSmsTrigger()) {
            RcsAutoConfig.initVersionAndValidity();
            RcsAutoConfig.setReceivedSmsTrigger(context, false);
        }
    }

    /**
     * Finishes the filter started by initRcsBroadcastReceiver and registers it with
     * LocalBroadcastManager, so mRcsBroadcastReceiver sees only broadcasts sent inside this
     * process. Registration happens here, so this method has to be called after all actions are
     * added.
     */
    private void initRcsBroadcastExtra(IntentFilter extraIntentFilter) {
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT");
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_NTY");
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_RECEIVE_COMPOSER_INFO_NTY");
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_CREATE_SHARESKETCH_SESSION_NTY");
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_SESSION_STATUS");
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO");
        extraIntentFilter.addAction("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO_SEND_RESULT");
        extraIntentFilter.addAction("com.hihonor.rcs.messgage.EVENT_CHAT_FALLBACK_SMS_ACTION");
        extraIntentFilter.addAction("com.hihonor.rcs.message.EVENT_FILE_FALLBACK_SMS_LINK");
        extraIntentFilter.addAction("com.hihonor.rcs.MESSAGE.EVENT_REVOKE_MESSAGE_RESPONSE_ACTION");
        extraIntentFilter.addAction("com.hihonor.rcs.message.EVENT_MESSAGE_DELIVERY_TYPE");
        extraIntentFilter.addAction("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING_SUGGESTION");
        extraIntentFilter.addAction("com.hihonor.rcs.message.EVENT_UPDATE_CHATBOT_NET_BLACKLIST");
        extraIntentFilter.addAction("com.hihonor.rcs.message.EVENT_NEED_RESEND_WITH_NEWURI");
        extraIntentFilter.addAction("com.hihonor.rcs.message.EVENT_INQUIRY_CHATBOT_INFO");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRcsBroadcastReceiver, extraIntentFilter);
    }

    /**
     * Call actions are added only when image sharing is enabled, and the phone-info action only
     * when option query or capability exchange is on. The group participant-info action depends on
     * sIsGroupChatNicknameEnable, which initMmsAppConfig fills earlier in tryInit.
     */
    private void initRcsBroadcastReceiver() {
        IntentFilter broadcastIntentFilter = new IntentFilter();
        broadcastIntentFilter.addAction("com.hihonor.rcs.login.STATUS_CHANGED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.login.IMS_REGISTERED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.login.NETWORK_AUTH_FAILED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.login.MSISDN_INVALID");
        broadcastIntentFilter.addAction("com.hihonor.rcs.login.PASSWORD_MISSED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.login.PARAM_RECONFIG");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.COMPOSING");
        broadcastIntentFilter.addAction("EVENT_MESSAGE_ERROR_NOTIFY");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING");
        if (RcsCapabilityUtil.isImageSharingEnabled()) {
            broadcastIntentFilter.addAction("com.hihonor.rcs.call.STATUS_CHANGED");
            broadcastIntentFilter.addAction("com.hihonor.rcs.call.INVITATION");
            broadcastIntentFilter.addAction("com.hihonor.rcs.call.EVENT_CALL_DIAGNOSES_REPORT");
        }
        if (RcsCapabilityUtil.isOptionQueryEnabled() || RcsCapabilityUtil.isCapabilityEnabled()) {
            broadcastIntentFilter.addAction("com.hihonor.rcs.contact.PHONEINFO_CHANGED");
        }
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_LIST_CHANGE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_INFO_CHANGE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUPS_UPDATE_COMPLETE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_CHANGE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_TRANSFER_RIGHT_RESULT");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_DELETED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_DISMISS_RESULT");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_CREATE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_INVITE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_MEMBER_CHANGE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_INVITE_STATUS_CHANGE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_DISPLAYNAME_CHANGE");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_DISPNAME_MODIFY_RESULT");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_EXIT_RESULT");
        broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_SESSION_RELEASED");
        broadcastIntentFilter.addAction("com.hihonor.rcs.postcall.ACTION_RECEIVE_POST_CALL_INFO_NTY");
        broadcastIntentFilter.addAction("com.hihonor.rcs.postcall.ACTION_SEND_INFO_RESULT");
        if (!"0".equals(sIsGroupChatNicknameEnable)) {
            broadcastIntentFilter.addAction("com.hihonor.rcs.message.EVENT_GROUP_PARTP_INFO_CHANGE");
        }
        initRcsBroadcastExtra(broadcastIntentFilter);
    }

    /**
     * Sends SIP, DM and contact options to the SDK. It runs in initRcsSdk right after
     * ContactApi.init, which the ContactApi.setConfig calls here rely on. The setMajorConfig
     * overloads that take a key fall back to the given string when the key is empty.
     */
    private void initRcsConfig() {
        setMajorConfig("CONFIG_MAJOR_GSMA_HDR_CHECK", 73, "1");
        setMajorConfig("CONFIG_MAJOR_TYPE_KEEP_ALIVE_RSP_TIMER_LEN", 76, "0");
        initDmAndImsConfig();
        initDomainNameConfig();
        initAdjustNumConfig();
        RcsCarrierConfigApplier.setCarrierConfig("carrier_config_is_contact_add_q_value",
                19, DEFAULT_ADD_CONTACT_Q_VALUE);
        RcsCarrierConfigApplier.setCarrierConfig("carrier_config_http_useragent_configuration",
                20,
                DEFAULT_HTTP_USERAGENT_CONFIGURATION);
        setMajorConfig("CONFIG_MAJOR_MULTI_DEV", 72, "1");
        setMajorConfig("CONFIG_MAJOR_NAT_KEEP_ALIVE", 75, "0");
        ContactApi.setConfig(21, Integer.MAX_VALUE, "0");
        setMajorConfig("CONFIG_MAJOR_SIP_TPT_RETRY_MAX_TIMES", 77, "1");
        setMajorConfig("CONFIG_MAJOR_MAX_RELOGIN_TIMER_LEN", 78, "1800");
        setMajorConfig("CONFIG_MAJOR_SIP_SIGNAL_WITH_AUTH", 82, "0");
        setMajorConfig("CONFIG_MAJOR_SIP_REGISTER_WITH_AUTH", 84, "1");
        // The German zero-prefix feature defaults to on, so config 90 is set to "1" unless the key
        // is explicitly false.
        if (ConfigReader.getConfigBoolean("FEATURE_GERMAN_ZERO_PREFIX_PHONENUM", true)) {
            setMajorConfig(90, "1");
        }
        ContactApi.setConfig(25, Integer.MAX_VALUE, getConfigFromXml("CONFIG_MAJOR_OPTION_WAIT_RSP_TMR_LEN", "30"));
        ConfigHandler.loadRegisterToastFlag();
        initSipConfig();
        setMajorConfigIfNotEmpty("rcs_impu_base_domain", 97);
    }

    /**
     * The thumbnail flag changes only when CONFIG_THUMBNAIL_ICON is present, so an empty key keeps
     * the previous value, which is false on first start. Any text other than "true", in any case,
     * turns the flag off.
     */
    private void initRcsFtConfig() {
        initGroupFileTransConfig();
        initSendingImageAndFileConfig();
        init2gConfig();
        initVcardConfig();
        initTimeOutRejectSwitchConfig();
        initFileTransResumeSwitchConfig();
        String configPath = ConfigReader.getConfigString("CONFIG_THUMBNAIL_ICON");
        if (!configPath.isEmpty()) {
            sIsFtThumbnailEnable = "true".equalsIgnoreCase(configPath);
        }
        RcsLog.logDebug("RcsService FileTrans: ", "CONFIG_THUMBNAIL_ICON value = " +
                sIsFtThumbnailEnable);
        initFileTransModeChangeConfig();
        initFileTransResumeCountConfig();
    }

    /**
     * The caller must create mRcsGlobleBroadcastReceiver before calling this. With isSomeSwitchOff
     * true, only the default-data-subscription action is added, and not even that when the IMS APN
     * is used, which leaves an empty filter. With false, the network, SIM and power actions are
     * added and the SMS-trigger path is chosen.
     */
    private void initRcsGlobalBroadcastReceiver(boolean isSomeSwitchOff) {
        boolean isNorthBrandSim = CommonUtils.isImsApnUsed();
        IntentFilter intentFilter = new IntentFilter();
        if (!isNorthBrandSim) {
            intentFilter.addAction(ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED);
        }
        if (!isSomeSwitchOff) {
            intentFilter.addAction("android.intent.action.AIRPLANE_MODE");
            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            if (!isNorthBrandSim) {
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            }
            if (CommonUtils.isEnabled() && ConfigReader.getConfigBoolean("VDF_FEATURE_FOR_SWITCH_JOYNCLIENT", true)) {
                intentFilter.addAction("android.provider.action.DEFAULT_SMS_PACKAGE_CHANGED_INTERNAL");
            }
            // Example: otp_parser true with sms_port "37273" only logs, since the data-SMS
            // receiver covers that case. otp_parser false, or sms_port "0", registers LoginApi's
            // param-reconfig receiver instead.
            boolean otpParser = ConfigCache.getBoolean("otp_parser", true);
            String smsPort = ConfigCache.getString("sms_port", "37273");
            String extraPort = String.valueOf(0);
            if (otpParser && !extraPort.equals(smsPort)) {
                RcsLog.logInfoIfEnabled("RcsService", "enter and deal sms trigger configuration.");
            } else {
                LoginApi.registerParamReconfigReceiver(getApplicationContext());
            }
        }
        registerReceiver(mRcsGlobleBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Config 200 is written with minor 0; it is the only AppContext setting in this method that
     * does not use Integer.MAX_VALUE. Group settings are applied first, then the IM transport
     * options, each with its own default when empty.
     */
    private void initRcsImConfig() {
        AppContext.setConfig(200, 0, "0");
        initGroupImConfig();
        String config = ConfigReader.getConfigString("CONFIG_MAJOR_IM_USE_BASE64");
        if (config.isEmpty()) {
            config = "0";
        }
        AppContext.setConfig(31, Integer.MAX_VALUE, config);
        String config2 = ConfigReader.getConfigString("config_major_im_page_to_large_rule");
        if (config2.isEmpty()) {
            config2 = "0";
        }
        AppContext.setConfig(32, Integer.MAX_VALUE, config2);
        String config3 = ConfigReader.getConfigString("CONFIG_MAJOR_CPIM_ANONYMOUS");
        if (config3.isEmpty()) {
            config3 = "1";
        }
        AppContext.setConfig(23, Integer.MAX_VALUE, config3);
        String config4 = ConfigReader.getConfigString("CONFIG_MAJOR_DELAY_BROADCAST_FAILURE");
        if (config4.isEmpty()) {
            config4 = "1";
        }
        AppContext.setConfig(215, Integer.MAX_VALUE, config4);
        String config5 = ConfigReader.getConfigString("config_major_is_support_undelivered");
        if (config5.isEmpty()) {
            config5 = "0";
        }
        AppContext.setConfig(213, Integer.MAX_VALUE, config5);
        String config6 = ConfigReader.getConfigString("FOR_GOOGLE_RCS_SERVER");
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsImConfig: FOR_GOOGLE_RCS_SERVER = "
                + config6);
        AppContext.setConfig(36, Integer.MAX_VALUE, config6.isEmpty() ? "0" : config6);
        String config7 = ConfigReader.getConfigString("GROUP_REJOIN_FEATURE_ENABLE");
        if (config7.isEmpty()) {
            config7 = "0";
        }
        // Rejoin is enabled only when the value is exactly GROUP_REJOIN_FEATURE_ENABLED, "1". An
        // empty value is replaced by "0" first, so it stays off.
        AppContext.setGroupRejoinEnabled(GROUP_REJOIN_FEATURE_ENABLED.equals(config7));
        initMmsAppConfig();
        initPaniConfig();
    }

    /**
     * Creates the background threads before anything that can post to them, then ElroDexImpl on
     * the event looper, then the binders and receivers that take it. Finally the sync handlers and
     * ConfigHandler receive mElroDexImpl as their callback.
     */
    private void initRcsInternal() {
        HandlerThread forwardThread = new HandlerThread("RCSE_FORWARD_THREAD", Process.THREAD_PRIORITY_BACKGROUND);
        forwardThread.start();
        sForwardLooper = forwardThread.getLooper();
        sForwardHandler = new CallbackDispatcher(sForwardLooper, getApplicationContext());
        HandlerThread providersyncthread = new HandlerThread("RCSE_PROVIDER_SYNC_THREAD", Process.THREAD_PRIORITY_BACKGROUND);
        providersyncthread.start();
        sProviderSyncLooper = providersyncthread.getLooper();
        sProviderSyncHandler = new ProviderSyncHandler(sProviderSyncLooper, getApplicationContext());
        if (RcsCapabilityUtil.isOptionQueryEnabled()) {
            initContactsSyncHandler();
        }
        HandlerThread dispatchthread = new HandlerThread("RCSE_EVENT_THREAD", Process.THREAD_PRIORITY_BACKGROUND);
        dispatchthread.start();
        mDispatchLooper = dispatchthread.getLooper();
        RcsServicePermission.init(getApplicationContext());
        mElroDexImpl = new ElroDexImpl(getApplicationContext(), mDispatchLooper);
        CallbackDispatcher.sendFileTransRequest(mElroDexImpl);
        mUtilsServiceApi = new RcsUtilsServiceImpl();
        mRcsBroadcastReceiver = new RcsBroadcastReceiver(mElroDexImpl);
        initRcsBroadcastReceiver();
        mRcsLogCollectReceiver = new RcsLogCollectReceiver();
        initRcsLogCollectReceiver();
        mIfIpCallPlusImpl = new IpCallBinder(mElroDexImpl, getApplicationContext());
        mIfUiBindServiceImpl = new UiBindServiceImpl(getApplicationContext());
        // stateValidityCheck may already have registered a restricted global receiver. It is
        // unregistered before the full one replaces it, so the earlier instance is not left
        // registered.
        if (mRcsGlobleBroadcastReceiver != null) {
            unregisterReceiver(mRcsGlobleBroadcastReceiver);
        }
        mRcsGlobleBroadcastReceiver = new RcsGlobalBroadcastReceiver();
        initRcsGlobalBroadcastReceiver(false);
        mRcsOtpBroadcastReceiver = new RcsGlobalBroadcastReceiver();
        intRcsOptBroadcastReceiver();
        initRootStrapBroadCastReceiver();
        initNotifyLoginBroadcastReceiver();
        // The switch observer is replaced in the same way, because stateValidityCheck may have
        // registered one while the switch was off.
        if (ConfigReader.getConfigBoolean("rcs_switch_support", true)) {
            if (mRcsSettingsContentObserver != null) {
                getContentResolver().unregisterContentObserver(mRcsSettingsContentObserver);
            }
            mRcsSettingsContentObserver = new RcsSettingContent();
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("hn_rcs_switcher"), true, mRcsSettingsContentObserver);
        }
        getContentResolver().registerContentObserver(Settings.System.getUriFor("hn_rcs_number_switcher"), true, mSwitchRcsAccountObserver);
        // Default-SMS and subscription tracking are skipped when the IMS APN is used. In this
        // class, registerPhoneListener is called only from mSubChangedListener.
        if (!CommonUtils.isImsApnUsed()) {
            registerDefaultSmsObserver();
            registerSubscriptionsChangedListener();
        }
        if (RcsCapabilityUtil.isOptionQueryEnabled()) {
            sSdkContactsProviderSyncHandler.setCallback(mElroDexImpl);
        }
        sProviderSyncHandler.setCallback(mElroDexImpl);
        ConfigHandler.setCallback(mElroDexImpl);
    }

    /**
     * The log-collection receiver is exported, but senders must hold the log-collect permission.
     */
    private void initRcsLogCollectReceiver() {
        IntentFilter logCollectFilter = new IntentFilter();
        logCollectFilter.addAction("com.hihonor.application.logCollect");
        registerReceiver(mRcsLogCollectReceiver, logCollectFilter, "com.hihonor.application.permission.logCollect", null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Created lazily by registerRcsMessageRestoreReceiver. The receiver hands the action to
     * getDataFromIntent, which only logs unknown actions.
     */
    private void initRcsMessageRestoreReceiver() {
        mRestoreRcsMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    RcsLog.logError("RcsService", "mRestoreRcsMsgReceiver intent is null");
                    return;
                }
                String action = intent.getAction();
                RcsLog.logDebug("RcsService", "mRestoreRcsMsgReceiver onReceive action=" + action);
                getDataFromIntent(intent, action);
            }
        };
    }

    /**
     * Order matters here. ContactApi.init precedes initRcsConfig, which sets ContactApi options,
     * and AppContext.init precedes initRcsImConfig and initRcsFtConfig, which write AppContext
     * settings. sNumMatch is resolved between them and handed to SysApi.
     */
    private void initRcsSdk() {
        RcsLog.logInfoIfEnabled("RcsService", "=========init RCS SDK,SDK Build Time :" + SysApi.getSDKBuildTime() + " SDK Version: " + SysApi.getSDKVersion() + "=========");
        ContactApi.init(getApplicationContext(), RcsCapabilityUtil.isOptionQueryEnabled(), RcsCapabilityUtil.isRemoteCapabilityEnabled(), RcsCapabilityUtil.isLocalCapabilityEnabled());
        initRcsConfig();
        NumMatchConfig numMatchConfig = new NumMatchConfig(getApplicationContext());
        sNumMatch = numMatchConfig.resolveMatchNum();
        SysApi.PhoneUtils.setMaxUriLenForCmp(sNumMatch);
        AppContext.init(getApplicationContext());
        AppContext.setSentDeliveryEnabled(true);
        AppContext.setSentDisplayEnabled(true);
        AppContext.setSendRequestDisplayNotify(true);
        AppContext.setFeatureLevel(23);
        initRcsImConfig();
        UpgradeApi.init(getApplicationContext());
        if (RcsCapabilityUtil.isImageSharingEnabled()) {
            CallApi.init(getApplicationContext());
        }
        ErrorMonitor.init(CommonUtils.isSupported(), getApplicationContext());
        SysApi.loadTls(new DefaultTlsHelper());
        AppContext.disableSmsFeature();
        initRcsFtConfig();
        initRcsVsAndIsMode();
        RcsCarrierConfigApplier.initCarrierConfig();
        // Airplane-mode login is reported to the SDK only when the key is exactly "1".
        if ("1".equals(ConfigReader.getConfigString("rcs_support_airplane_login"))) {
            SysApi.setAirPlaneMode(RcsAutoConfig.isAirplaneModeOn(this));
        }
    }

    /**
     * Static and needs only the context, so it depends on nothing else this service initialises.
     * tryInit calls it right after initRcsSdk.
     */
    private static void initRcsSdkCallBack(Context context) {
        sLoginAkaCb = new IsimAuthentication(context);
        LoginAkaAuth.setAkaIsimCallback(sLoginAkaCb);
        sIpAddressCb = new IpAddressCallback(context);
        LocalIp.setLocalIpCallback(sIpAddressCb);
        sLocalBlackListCb = new BlackListCallbackImpl();
        MessageUtil.setLocalBlackListCallback(sLocalBlackListCb);
    }

    /**
     * Example: CAPABILITY_IS_VS_CHECK_SDP absent or set to 1 gives true; a value of 0 gives false.
     */
    private void initRcsVsAndIsMode() {
        int isvsmode = ConfigReader.getConfigInt("hn_rcs_vs_is_config", 0);
        ContactApi.setSupIsVsCap(isvsmode);
        RcsLog.logDebug("RcsService", "set vs/is mode " + isvsmode);
        ContactApi.setSupIsVsCheckSDP(ConfigReader.getConfigInt("CAPABILITY_IS_VS_CHECK_SDP", CAPABILITY_IS_VS_CHECK_SDP_DEFAULT) == CAPABILITY_IS_VS_CHECK_SDP_DEFAULT);
    }

    /**
     * The receiver is exported, but the sender must hold the root-strap permission. onDestroy
     * unregisters it.
     */
    private void initRootStrapBroadCastReceiver() {
        mRootStrapBroadCastReceiver = new RootStrapBroadCastReceiver();
        IntentFilter rootStrapIntentFilter = new IntentFilter();
        rootStrapIntentFilter.addAction("com.hihonor.rcs.updatebootstraplogin");
        registerReceiver(mRootStrapBroadCastReceiver, rootStrapIntentFilter, "hihonor.permission.RootStrap", null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Auto-accept for images and files and for video sharing, and the resend policy, default to
     * "0"; the HTTP service URL check defaults to "1". autoLogoutforUserOperate later overwrites
     * config 204, set here, with "0".
     */
    private void initSendingImageAndFileConfig() {
        String config8 = ConfigReader.getConfigString("CONFIG_MAJOR_IS_AUTO_ACCEPT");
        if (config8.isEmpty()) {
            config8 = "0";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "MessagingApi.CONFIG_MAJOR_IS_AUTO_ACCEPT = " + config8);
        AppContext.setConfig(201, Integer.MAX_VALUE, config8);
        String config9 = ConfigReader.getConfigString("CONFIG_MAJOR_VS_AUTO_ACCEPT");
        if (config9.isEmpty()) {
            config9 = "0";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "MessagingApi.CONFIG_MAJOR_VS_AUTO_ACCEPT = " + config9);
        AppContext.setConfig(202, Integer.MAX_VALUE, config9);
        String config10 = ConfigReader.getConfigString("CONFIG_MAJOR_AUTO_RESEND_POLICY");
        if (config10.isEmpty()) {
            config10 = "0";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "MessagingApi.CONFIG_MAJOR_AUTO_RESEND_POLICY =  " + config10);
        AppContext.setConfig(204, Integer.MAX_VALUE, config10);
        String technology = ConfigReader.getConfigString("config_major_type_check_http_srv_url");
        AppContext.setConfig(37, Integer.MAX_VALUE, technology.isEmpty() ? "1" : technology);
    }

    /**
     * Each SIP option is sent only when its key has a value; an empty key leaves that SDK setting
     * unchanged.
     */
    private void initSipConfig() {
        setMajorConfigIfNotEmpty("rcs_sip_contact_use_real_port", 96);
        setMajorConfigIfNotEmpty("rcs_sip_agent_use_build_version", 95);
        setMajorConfigIfNotEmpty("CONFIG_MAJOR_REFER_WITH_MULT_MEMBERS", 98);
        setMajorConfigIfNotEmpty("carrier_config_sip_via_use_real_port", 108);
    }

    /**
     * Uses the same parsing as the other boolean file-transfer switches: only "true", in any case,
     * enables the timeout check.
     */
    private void initTimeOutRejectSwitchConfig() {
        String configPath = ConfigReader.getConfigString("timeOutRejectFileSwitch");
        boolean timeoutCheckEnabled = false;
        if (!configPath.isEmpty()) {
            timeoutCheckEnabled = Boolean.valueOf(configPath);
        }
        FileTransferHandler.setTimeoutCheckEnabled(timeoutCheckEnabled);
    }

    /**
     * vCard file analysis defaults to on ("1") when the key is empty.
     */
    private void initVcardConfig() {
        String config8 = ConfigReader.getConfigString("CONFIG_MAJOR_VCARD_FILE_ANALYSIS");
        if (config8.isEmpty()) {
            config8 = "1";
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig "
                + "MessagingApi.CONFIG_MAJOR_VCARD_FILE_ANALYSIS " + config8);
        AppContext.setConfig(207, Integer.MAX_VALUE, config8);
    }

    /**
     * The port is read from ConfigCache when the filter is built, after initRcsAutoConfiguration
     * has run in tryInit; RCS_OPT_PORT is the fallback. A later change of the cached port does not
     * update this registration.
     */
    private void intRcsOptBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DATA_SMS_RECEIVED");
        intentFilter.addDataScheme(RCS_OPT_SCHEME);
        intentFilter.addDataAuthority(RCS_OPT_HOST, ConfigCache.getString("sms_port", RCS_OPT_PORT));
        registerReceiver(mRcsOtpBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static boolean isGraceUndelivered() {
        return sIsGraceUndelivered;
    }

    public static String isGroupChatNicknameEnable() {
        return sIsGroupChatNicknameEnable;
    }

    /**
     * When the root-strap screen has been displayed, that overrides the configured value and "0"
     * is reported.
     */
    public static String isRcsUserGuideEnable() {
        if (ConfigCache.getBoolean("is_root_strap_displayed", false)) {
            return "0";
        }
        return sIsRcsUserGuideEnable;
    }

    public static boolean isUndeliveredAutoResendEnable() {
        return sIsUndeliveredAutoResendEnable;
    }

    /**
     * True when RcsVersionUtils.supportsHnRcsV2 holds and the profile is not China. It decides the
     * kill delay and whether switch-on resets the DM version.
     */
    private boolean needRefreshDmConfig() {
        return RcsVersionUtils.supportsHnRcsV2() && !CommonUtils.isChinaProfile();
    }

    /**
     * Builds the message with Message.obtain. When there is no forward handler, the message is
     * logged as dropped.
     */
    public static void postForward(int what, Bundle bundle) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(bundle);
        if (sForwardHandler != null) {
            sForwardHandler.sendMessage(message);
        } else {
            RcsLog.logInfoIfEnabled("RcsService", "RcsService.sForwardHandler is null!");
        }
    }

    /**
     * Every prepare helper below funnels into this method. The what code selects the provider-sync
     * operation, and the Bundle carries its arguments.
     */
    public static void postProviderSync(int what, Bundle bundle) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(bundle);
        if (sProviderSyncHandler != null) {
            sProviderSyncHandler.sendMessage(message);
        } else {
            RcsLog.logInfoIfEnabled("RcsService", "RcsService.sProviderSyncHandler is null!");
        }
    }

    /**
     * initChinaProfile calls this when conversation ids are supported and their sync has not
     * finished; the Bundle carries no arguments.
     */
    private static void prepareBatchSyncRcsGroupsConversationId() {
        Bundle bundle = new Bundle();
        RcsLog.logInfoIfEnabled("RcsService", "RcsService.prepareBatchSyncRcsGroupsConversationId !");
        postProviderSync(1024, bundle);
    }

    /**
     * Returns without posting when baseMsg is null; a null target becomes an empty address and
     * name. The report goes out as provider operation 1007, with status 8 and the message priority
     * as the report type.
     */
    public static void prepareGroupFtDeliveryReport(long sdkMsgId, PeerInfo target, Message2 baseMsg) {
        if (baseMsg == null) {
            return;
        }
        RcsLog.logDebug("RcsService FileTrans: ", "initRcsFtConfig prepareGroupFtDeliveryReport ");
        Bundle bundle = new Bundle();
        bundle.putLong("sdk_msg_id", sdkMsgId);
        bundle.putString("rcsReportAddress", (target == null) ? "" : target.getNumber());
        bundle.putString("rcsReportName", (target != null) ? target.getName() : "");
        bundle.putInt("rcsGroupMessageStatus", 8);
        bundle.putInt("rcsReportType", baseMsg.getPriority());
        bundle.putInt("table", 105);
        bundle.putInt("operateType", 2);
        postProviderSync(1007, bundle);
    }

    /**
     * Same Bundle as prepareGroupFtDeliveryReport, but with the caller's status and no report
     * type.
     */
    public static void prepareGroupMessageStatus(long msgId, PeerInfo target, int status) {
        Bundle bundle = new Bundle();
        bundle.putLong("sdk_msg_id", msgId);
        bundle.putString("rcsReportAddress", (target == null) ? "" : target.getNumber());
        bundle.putString("rcsReportName", (target != null) ? target.getName() : "");
        bundle.putInt("rcsGroupMessageStatus", status);
        bundle.putInt("table", 105);
        bundle.putInt("operateType", 2);
        postProviderSync(1007, bundle);
    }

    public static void prepareMarkSendingMessageAsFailed() {
        postProviderSync(1023, new Bundle());
    }

    /**
     * Hands the Phone to the contacts handler. Nothing happens when option query is disabled,
     * because the handler is then never created.
     */
    public static void prepareSyncCapData(Phone phone) {
        if (sSdkContactsProviderSyncHandler != null) {
            sSdkContactsProviderSyncHandler.sendPhoneMessage(phone);
        }
    }

    /**
     * The overloads differ in who supplies the Bundle and the callback code. This one builds a
     * fresh Bundle with the given code, and the three-argument one uses 3001. The ones taking a
     * Bundle write into the caller's Bundle and post nothing when it is null.
     */
    public static void prepareSyncRcsDatabase(int table, int operation, long sdkMsgId, int callbackCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("table", table);
        bundle.putInt("operateType", operation);
        bundle.putLong("sdk_msg_id", sdkMsgId);
        bundle.putInt("callbackCode", callbackCode);
        postProviderSync(1001, bundle);
    }

    public static void prepareSyncRcsDatabase(int table, int operation, long sdkMsgId) {
        prepareSyncRcsDatabase(table, operation, sdkMsgId, new Bundle());
    }

    public static void prepareSyncRcsDatabase(int table, int operation, long sdkMsgId, Bundle bundle) {
        if (bundle != null) {
            bundle.putInt("table", table);
            bundle.putInt("operateType", operation);
            bundle.putLong("sdk_msg_id", sdkMsgId);
            bundle.putInt("callbackCode", 3001);
            postProviderSync(1001, bundle);
        }
    }

    public static void prepareSyncRcsDatabase(int table, int operation, long sdkMsgId, Bundle bundle, int callbackCode) {
        if (bundle != null) {
            bundle.putInt("table", table);
            bundle.putInt("operateType", operation);
            bundle.putLong("sdk_msg_id", sdkMsgId);
            bundle.putInt("callbackCode", callbackCode);
            postProviderSync(1001, bundle);
        }
    }

    /**
     * Posts code 1010 with table, operation and id, but with no callback code.
     */
    public static void prepareSyncRcsDatabaseMsgAsUndelivered(int table, int operation, long sdkMsgId) {
        Bundle bundle = new Bundle();
        bundle.putInt("table", table);
        bundle.putInt("operateType", operation);
        bundle.putLong("sdk_msg_id", sdkMsgId);
        postProviderSync(1010, bundle);
    }

    public static void prepareSyncRcsDatabaseWhenMsgFail(int table, int operation, long sdkMsgId) {
        prepareSyncRcsDatabaseWhenMsgFail(table, operation, sdkMsgId, new Bundle());
    }

    /**
     * Writes into the caller's Bundle and posts code 1008; a null Bundle is ignored.
     */
    public static void prepareSyncRcsDatabaseWhenMsgFail(int table, int operation, long sdkMsgId, Bundle bundle) {
        if (bundle != null) {
            bundle.putInt("table", table);
            bundle.putInt("operateType", operation);
            bundle.putLong("sdk_msg_id", sdkMsgId);
            postProviderSync(1008, bundle);
        }
    }

    /**
     * extValues travels as a Parcelable next to the caller's extras under code 1002.
     * restoreLocationMsgToDb uses it to carry the service kind.
     */
    public static void prepareSyncRcsExtDatabase(int table, int operation, long sdkMsgId, ContentValues extValues, int callbackCode, Bundle bundle) {
        if (bundle != null) {
            bundle.putInt("table", table);
            bundle.putInt("operateType", operation);
            bundle.putLong("sdk_msg_id", sdkMsgId);
            bundle.putInt("callbackCode", callbackCode);
            bundle.putParcelable("extValues", extValues);
            postProviderSync(1002, bundle);
        }
    }

    public static void prepareSyncRcsGroupMyDisplayName(Bundle bundle) {
        postProviderSync(1022, bundle);
    }

    public static void prepareSyncRcsGroupTopic(String rcsGroupId, String topic) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putString("groupchat_topic", topic);
        bundle.putInt("operateType", 2);
        bundle.putInt("table", 104);
        postProviderSync(1003, bundle);
    }

    public static void prepareSyncRcsGroupsManageType(Bundle bundle) {
        postProviderSync(1016, bundle);
    }

    public static void prepareSyncRcsGroupsMembersNickname(Bundle bundle) {
        postProviderSync(1011, bundle);
    }

    public static void prepareSyncRcsGroupsMembersWhenChanged(String rcsGroupId, int reason) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putInt("reason", reason);
        postProviderSync(1006, bundle);
    }

    /**
     * china_profile is taken from ConfigCache as initChinaProfile stored it, or "0" if nothing is
     * stored yet. isSyncRcsGroupsList is stored as a string, not a boolean.
     */
    public static void prepareSyncRcsGroupsMembersWhenSyncGroup(String rcsGroupId) {
        Bundle bundle = new Bundle();
        bundle.putString("china_profile", ConfigCache.getString("china_profile", "0"));
        bundle.putString("isSyncRcsGroupsList", "true");
        bundle.putString("rcsGroupId", rcsGroupId);
        postProviderSync(1013, bundle);
    }

    public static void prepareSyncRcsGroupsMessages(String rcsGroupId) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        postProviderSync(1020, bundle);
    }

    public static void prepareSyncRcsGroupsRole(Bundle bundle) {
        postProviderSync(1017, bundle);
    }

    public static void prepareSyncRcsGroupsWhenCreate(String rcsGroupId) {
        prepareSyncRcsGroupsWhenCreate(rcsGroupId, null);
    }

    /**
     * When rcsGroupUserNames is absent it is omitted rather than stored as null. The owner variant
     * below posts the same code 1004 with an added callback code.
     */
    public static void prepareSyncRcsGroupsWhenCreate(String rcsGroupId, String rcsGroupUserNames) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        if (rcsGroupUserNames != null) {
            bundle.putString("rcsGroupUserNames", rcsGroupUserNames);
        }
        postProviderSync(1004, bundle);
    }

    public static void prepareSyncRcsGroupsWhenExit(String rcsGroupId) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putInt("table", 109);
        postProviderSync(1005, bundle);
    }

    public static void prepareSyncRcsGroupsWhenOwnerCreate(String rcsGroupId, String rcsGroupUserNames, int callbackCode) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        if (rcsGroupUserNames != null) {
            bundle.putString("rcsGroupUserNames", rcsGroupUserNames);
        }
        bundle.putInt("callbackCode", callbackCode);
        postProviderSync(1004, bundle);
    }

    /**
     * Skipped when the switch-client feature key is false. The same observer instance is reused
     * across calls until unregisterDefaultSmsObserver clears it.
     */
    private void registerDefaultSmsObserver() {
        if (!ConfigReader.getConfigBoolean("VDF_FEATURE_FOR_SWITCH_JOYNCLIENT", true)) {
            return;
        }
        if (mSmsAppObserver == null) {
            mSmsAppObserver = new DefaultSmsAppObserver();
        }
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("sms_default_application"), true, mSmsAppObserver);
    }

    /**
     * Registers one service-state callback per slot that currently has a subscription id; a slot
     * with id -1 keeps a null entry. The callbacks run on the main executor. If TelephonyManager
     * cannot be obtained, the method returns before touching mPhoneStateListeners, so the old
     * array stays.
     */
    private void registerPhoneListener() {
        synchronized (mPhoneStateLock) {
            mSubCount = MSimTelephonyManager.getDefault().getPhoneCount();
            Context context = getApplicationContext();
            if (this.mPhone == null) {
                mPhone = context.getSystemService(TelephonyManager.class);
                if (mPhone == null) {
                    RcsLog.logError("RcsService", "registerPhoneListener: mPhone is null");
                    return;
                }
            }
            mPhoneStateListeners = new TelephonyCallback[mSubCount];
            try {
                RcsLog.logDebug("RcsService", "registerPhoneListener subCount: " + mSubCount);
                for (int i = 0; i < mSubCount; i++) {
                    int subId = CommonUtils.getSubIdBySlot(i);
                    RcsLog.logInfoIfEnabled("RcsService", "registerPhoneListener: subId = " + subId + ", slotId = " + i);
                    if (subId != -1) {
                        this.mPhoneStateListeners[i] = getPhoneStateListener(subId);
                        mPhone.createForSubscriptionId(subId).registerTelephonyCallback(context.getMainExecutor(), this.mPhoneStateListeners[i]);
                    }
                }
            } catch (IllegalStateException ise) {
                RcsLog.logError("RcsService", "registerPhoneListener exception");
            }
        }
    }

    /**
     * Only senders holding the chat permission can trigger restores. The receiver object is built
     * once and reused.
     */
    private void registerRcsMessageRestoreReceiver() {
        if (mRestoreRcsMsgReceiver == null) {
            initRcsMessageRestoreReceiver();
        }
        IntentFilter restoreIntentFilter = new IntentFilter();
        restoreIntentFilter.addAction("com.hihonor.rcs.service.restore");
        restoreIntentFilter.addAction("com.hihonor.rcs.service.restore_batch");
        registerReceiver(mRestoreRcsMsgReceiver, restoreIntentFilter, "org.gsma.joyn.RCS_USE_CHAT", null, Context.RECEIVER_EXPORTED);
    }

    private void registerSubscriptionsChangedListener() {
        Context context = getApplicationContext();
        SubscriptionManager subscriptionManager = context.getSystemService(SubscriptionManager.class);
        if (subscriptionManager == null) {
            RcsLog.logError("RcsService", "registerSubscriptionsChangedListener: subscriptionManager is null");
            return;
        }
        subscriptionManager.addOnSubscriptionsChangedListener(mSubChangedListener);
    }

    public static void resetRcsGroupsOwnerCreateFlag(String rcsGroupId) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        postProviderSync(1009, bundle);
    }

    /**
     * Builds the file row and posts it as a table-102 insert with notification off. Only
     * one-to-one messages (chat type 1) are written, and each row gets transfer status 1017. A
     * thumbnail path is stored only when present.
     */
    private void restoreFileMsgToDb(FileMessage2 fileMsg) {
        ContentValues file = new ContentValues();
        String thumbPath = fileMsg.getThumbPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            file.put("file_icon", thumbPath);
        }
        file.put("thread_id", Long.valueOf(fileMsg.getSendTime()));
        file.put("msg_id", Long.valueOf(fileMsg.getKeyId()));
        file.put("file_type", Integer.valueOf(fileMsg.getPriority()));
        file.put("file_size", Long.valueOf(fileMsg.getFileSize()));
        file.put("trans_size", Long.valueOf(fileMsg.getDuration()));
        String filePath = fileMsg.getFilePath();
        file.put("file_name", getFileName(filePath));
        file.put("file_content", filePath);
        file.put("transfer_status", Integer.valueOf(1017));
        file.put("global_trans_id", fileMsg.getGlobalTransId());
        file.put("chat_type", Integer.valueOf(fileMsg.getChatType2()));
        Bundle fileMap = new Bundle();
        fileMap.putParcelable("insertFileMap", file);
        fileMap.putBoolean("insertFileNotify", false);
        if (fileMsg.getChatType2() == 1) {
            prepareSyncRcsDatabase(102, 1, fileMsg.getKeyId(), fileMap);
        }
    }

    /**
     * Content type 0 is stored as service kind 6, and any other type is stored unchanged, so a
     * type of 3 gives service kind 3. Latitude and longitude come from the message JSON, and the
     * body fills both title and subtitle.
     */
    private void restoreLocationMsgToDb(TextMessage locationMsg) {
        int serviceKind;
        if (locationMsg == null) {
            RcsLog.logError("RcsService", "can't find one location message.");
            return;
        }
        int contentType = locationMsg.getContentType();
        if (contentType == 0) {
            serviceKind = 6;
        } else {
            serviceKind = contentType;
        }
        ContentValues fileMap = new ContentValues();
        fileMap.put("thread_id", Long.valueOf(locationMsg.getSendTime()));
        fileMap.put("msg_id", Long.valueOf(locationMsg.getKeyId()));
        fileMap.put("file_type", Integer.valueOf(locationMsg.getPriority()));
        fileMap.put("latitude", locationMsg.getJsonField("latitude"));
        fileMap.put("longitude", locationMsg.getJsonField("longitude"));
        fileMap.put("title", locationMsg.getBody());
        fileMap.put("subTitle", locationMsg.getBody());
        fileMap.put("chat_type", 1);
        Bundle insertFileMap = new Bundle();
        insertFileMap.putParcelable("insertFileMap", fileMap);
        ContentValues serviceKindValues = new ContentValues();
        serviceKindValues.put("service_kind", Integer.valueOf(serviceKind));
        String str = "RcsService FileTrans: ";
        RcsLog.logDebug(str, "restoreLocationMsgToDb: service_kind = "
                + locationMsg.getContentType());
        insertFileMap.putParcelable("insertFileMap", fileMap);
        insertFileMap.putBoolean("insertFileNotify", false);
        prepareSyncRcsExtDatabase(102, 1, locationMsg.getKeyId(), serviceKindValues, 3001, insertFileMap);
    }

    /**
     * File type 96 is fetched as a kind-3 message and, when it is a TextMessage, restored as a
     * location. Any other file type is fetched as kind 4, accepted through CommonMethodUtils and
     * then written by restoreFileMsgToDb.
     */
    private void restoreRcsFileMsg(int msgType, long msgId, String groupName) {
        int chatType = getChatTypeFromMsgType(msgType);
        if (getFileTypeFromMsgType(msgType) == 96) {
            Message2 baseMsg = AppContext.getMessageByMsgId2(msgId, chatType, 3);
            if (baseMsg instanceof TextMessage) {
                restoreLocationMsgToDb((TextMessage) baseMsg);
            }
            return;
        }
        FileMessage2 msg = (FileMessage2) AppContext.getMessageByMsgId2(msgId, chatType, 4);
        if (!(msg instanceof FileMessage2)) {
            RcsLog.logInfoIfEnabled("RcsService", "can't find one file message. msgId = " + msgId);
            return;
        }
        RcsLog.logInfoIfEnabled("RcsService", "find one file message. msgId = " + msgId
                + ", fileName = ***, sdk_msg_id = " + msg.getKeyId());
        CommonMethodUtils.acceptFile(msg.getKeyId(), msg.getChatType2());
        restoreFileMsgToDb(msg);
    }

    /**
     * Only chat type 1 is restored; other chat types are logged and skipped. Example: 0x21 has
     * file bits set and is not a card, so it goes to restoreRcsFileMsg. 0x61 has file type 96 and
     * takes the location path there. 0x71 is a card and is synced as a text row in table 101, as
     * is 0x01, which has no file bits.
     */
    private void restoreRcsMsg(int msgType, long msgId, String groupName) {
        boolean isFileType = isFileTypeFromMsgType(msgType);
        int chatType = getChatTypeFromMsgType(msgType);
        boolean isCardMsg = isCardTypeFromMsgType(msgType);
        RcsLog.logInfoIfEnabled("RcsService", "restoreRcsMsg msgType=" + msgType + ", msgId=" + msgId + ", isFileType="
                + isFileType + ", chatType=" + chatType + ", isCardMsg=" + isCardMsg);
        if (chatType == 1) {
            if (!isFileType || isCardMsg) {
                prepareSyncRcsDatabase(101, 1, msgId);
            } else {
                restoreRcsFileMsg(msgType, msgId, groupName);
            }
        }
    }

    /**
     * Rejects null inputs and lists of unequal length before looping, and an empty batch only logs
     * a warning. Entries are restored in index order.
     */
    private void restoreRcsMsgBatch(int[] msgTypes, long[] msgIds, List<String> groupNames) {
        if (msgTypes == null || groupNames == null || msgIds == null) {
            RcsLog.logError("RcsService", "inPut ArrayList is null.");
        } else if (msgTypes.length != msgIds.length || msgIds.length != groupNames.size() || msgTypes.length != groupNames.size()) {
            RcsLog.logError("RcsService", "inPut ArrayList is inValid.");
        } else if (msgTypes.length == 0) {
            RcsLog.logWarn("RcsService", "inPut ArrayList length is 0.");
        } else {
            for (int loopNum = 0; loopNum < msgTypes.length; loopNum++) {
                restoreRcsMsg(msgTypes[loopNum], msgIds[loopNum], groupNames.get(loopNum));
            }
        }
    }

    /**
     * Stores the switcher state at the moment provisioning completes. The preferences file and the
     * key have the same name.
     */
    private void saveRcsSwitcherDefaultStatus() {
        int rcsSwitcherDefaultStatus = ConfigReader.getSwitcherState();
        SharedPreferences preferences = getSharedPreferences("rcs_setting_defaults_status", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rcs_setting_defaults_status", rcsSwitcherDefaultStatus);
        editor.commit();
    }

    /**
     * Sends the carrier value to LoginApi with the given major and minor ids, or sends eCfg when
     * the key is empty.
     */
    private void setConfig(String sCfg, int major, int minor, String eCfg) {
        String config = getConfigFromXml(sCfg, eCfg);
        LoginApi.setConfig(major, minor, config);
    }

    /**
     * Major-only form; as elsewhere in this class, Integer.MAX_VALUE stands in the minor slot.
     */
    private void setMajorConfig(int major, String config) {
        LoginApi.setConfig(major, Integer.MAX_VALUE, config);
    }

    private void setMajorConfig(String sCfg, int major, String eCfg) {
        setConfig(sCfg, major, Integer.MAX_VALUE, eCfg);
    }

    /**
     * Unlike setMajorConfig, nothing is sent when the key is empty.
     */
    private void setMajorConfigIfNotEmpty(String path, int major) {
        String config = ConfigReader.getConfigString(path);
        if (!config.isEmpty()) {
            LoginApi.setConfig(major, Integer.MAX_VALUE, config);
        }
    }

    public static void setNumMatch(int numMatch) {
        synchronized (LOCK) {
            sNumMatch = numMatch;
        }
    }

    /**
     * Message 2 asks for a full sync and message 1 for a partial one. Without the handler, only an
     * error is logged.
     */
    public static void startSyncSdkCapToContacts(boolean syncAll) {
        if (sSdkContactsCapabilityDataSyncAfterPowerOncHandler != null) {
            RcsLog.logInfoIfEnabled("RcsService", " startSyncSdkCapToContacts");
            Message syncMsg = Message.obtain();
            syncMsg.what = syncAll ? 2 : 1;
            sSdkContactsCapabilityDataSyncAfterPowerOncHandler.sendMessage(syncMsg);
            return;
        }
        RcsLog.logError("RcsService", "startSyncSdkCapToContacts sSdkContactsCapabilityDataSyncAfterPowerOncHandler is null");
    }

    /**
     * Decides in onCreate whether to run. Example: owner, enabler on, switch off, RCS not usable.
     * The settings observer is registered so a later switch-on reaches dealWithHwSwitch, the
     * switch status is saved as 0, mIsServiceStopped is set and stopSelf runs, so the method
     * returns false. When RCS is usable, the service keeps running unless both the enabler and
     * VoLTE UCE are off.
     */
    private boolean stateValidityCheck() {
        boolean isOwner = CommonUtils.isOwnerUser();
        boolean isEnabled = RcsFeatureEnabler.getInstance().isHnRcsEnablerOn();
        boolean isSwitchOn = 1 == ConfigReader.getSwitcherState();
        boolean isPresenceEnabled = CommonUtils.isRcsUsable();
        boolean isVolteUceEnable = RcsFeatureEnabler.getInstance().isVolteUceSupported();
        if (!isOwner || !isEnabled || !isSwitchOn || isPresenceEnabled) {
            if (!isEnabled) {
                // With the enabler off, a restricted global receiver is registered that watches at
                // most default-data-subscription changes.
                mRcsGlobleBroadcastReceiver = new RcsGlobalBroadcastReceiver();
                initRcsGlobalBroadcastReceiver(true);
            }
            if ((!isEnabled || !isSwitchOn) && ConfigReader.getConfigBoolean("rcs_switch_support", true)) {
                mRcsSettingsContentObserver = new RcsSettingContent();
                getContentResolver().registerContentObserver(Settings.Secure.getUriFor("hn_rcs_switcher"), true, mRcsSettingsContentObserver);
            }
            if (!isPresenceEnabled) {
                if (!isSwitchOn) {
                    CommonUtils.setSwitcherStatus(getApplicationContext(), 0);
                }
                RcsLog.logDebug("RcsService", "stop service, isOwner: " + isOwner + ", enabled: "
                        + isEnabled + ", switchOn: " + isSwitchOn);
                mIsServiceStopped = true;
                stopSelf();
                return false;
            } else if (!isEnabled && !isVolteUceEnable) {
                RcsLog.logDebug("RcsService", "stop service, isPresenceEnabled: " + isPresenceEnabled + ", isVolteUceEnable: " + isVolteUceEnable);
                mIsServiceStopped = true;
                stopSelf();
                return false;
            }
        }
        return true;
    }

    /**
     * Stops the service only on a China profile whose SIM account is not registered and whose
     * switch was not set through the UI, and only while the RCS switch is on.
     */
    private void stopRcsService() {
        if (CommonUtils.isChinaProfile()
                && !CommonUtils.getSimCardAccountRegisterState(
                this, "sim.card.account.registered.preferences")
                && !CommonUtils.getSimCardAccountRegisterState(
                this, "hw.switcher.set.by.user.ui.action")) {
            RcsLog.logInfoIfEnabled("RcsService", "stopRcsService enter");
            if (RcsAutoConfig.isRcsSwitchOn()) {
                RcsLog.logInfoIfEnabled("RcsService",
                        "stopRcsService stop rcsserviceapplication progress");
                stopSelf();
            }
        }
    }

    /**
     * A stored switcher status of 0 is flipped to 1 before init, with the DM reset that
     * handleRcsSwitchOn applies, and the old value is passed to initChinaProfile. Any Throwable
     * from the init chain is logged and the process is killed.
     */
    private boolean tryInit() {
        try {
            Context context = getApplicationContext();
            int hwSwitcher = CommonUtils.getSwitcherStatus(context);
            if (hwSwitcher == 0) {
                CommonUtils.setSwitcherStatus(context, 1);
                handleRcsSwitchOn();
            }
            RcsAutoConfig.initPrefs(getApplicationContext());
            initRcsSdk();
            initRcsSdkCallBack(getApplicationContext());
            initRcsAutoConfiguration();
            initRcsInternal();
            initChinaProfile(hwSwitcher);
            RcsCarrierConfigApplier.initGbaConfig();
            return true;
        } catch (Throwable e) {
            RcsLog.logError("RcsService", "RcsService create error! kill process!");
            android.os.Process.killProcess(android.os.Process.myPid());
            return false;
        }
    }

    /**
     * Mirrors registerDefaultSmsObserver, including the feature-key check. It clears the field, so
     * a later register builds a new observer.
     */
    private void unregisterDefaultSmsObserver() {
        if (!ConfigReader.getConfigBoolean("VDF_FEATURE_FOR_SWITCH_JOYNCLIENT", true)) {
            return;
        }
        if (mSmsAppObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsAppObserver);
            mSmsAppObserver = null;
        }
    }

    /**
     * Unregisters the callbacks that registerPhoneListener stored and clears the array, so a
     * second call returns early. A missing TelephonyManager leaves the array in place.
     */
    private void unregisterPhoneListener() {
        synchronized (mPhoneStateLock) {
            RcsLog.logDebug("RcsService", "unregisterPhoneListener subCount: " + mSubCount);
            if (this.mPhoneStateListeners == null) {
                RcsLog.logInfoIfEnabled("RcsService", "mPhoneStateListeners is null");
                return;
            }
            if (this.mPhone == null) {
                RcsLog.logWarn("RcsService", "mPhone is null");
                return;
            }
            try {
                for (int i = 0; i < mSubCount; i++) {
                    if (this.mPhoneStateListeners[i] != null) {
                        mPhone.unregisterTelephonyCallback(this.mPhoneStateListeners[i]);
                    }
                }
            } catch (IllegalStateException ise) {
                RcsLog.logError("RcsService", "unregisterPhoneListener exception");
            }
            this.mPhoneStateListeners = null;
        }
    }

    /**
     * Drops the per-slot phone listeners before removing the subscription listener that re-creates
     * them.
     */
    private void unregisterSubscriptionsChangedListener() {
        unregisterPhoneListener();
        Context context = getApplicationContext();
        SubscriptionManager subscriptionManager = context.getSystemService(SubscriptionManager.class);
        if (subscriptionManager == null) {
            RcsLog.logError("RcsService", "unregisterSubscriptionsChangedListener: subscriptionManager is null");
            return;
        }
        subscriptionManager.removeOnSubscriptionsChangedListener(mSubChangedListener);
    }

    /**
     * commit writes synchronously, so the value is stored by the time onStartCommand returns.
     */
    private void updateRcsConfig(String key, boolean isNeedStartRcsService) {
        SharedPreferences sp = getSharedPreferences("rcsconfig", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, isNeedStartRcsService);
        editor.commit();
    }

    /**
     * Caches and sends the china_profile flag, defaulting to "0". On a China profile it also sets
     * the trust store path, sets the group manage tag when the carrier tag is 0, and checks the DM
     * version. Version and validity are reset when the version is negative and the switcher was 0
     * at start, or when the version is positive and DM_VERSION_PREFERENCE is below 2. An
     * unparseable version reads as 0 and triggers neither reset.
     */
    public void initChinaProfile(int switcherState) {
        String chinaProfile = ConfigReader.getConfigString("china_profile");
        if (TextUtils.isEmpty(chinaProfile)) {
            chinaProfile = "0";
        }
        RcsLog.logInfoIfEnabled("RcsService", "initChinaProfile chinaProfile :" + chinaProfile);
        LoginApi.setConfig(94, Integer.MAX_VALUE, chinaProfile);
        ConfigCache.put("china_profile", chinaProfile);
        if (CommonUtils.isChinaProfile()) {
            SysApi.setTrustCaFilePath(DEFAULT_CACERTS_DIR);
        } else {
            SysApi.setTrustCaFilePath(null);
        }
        int groupManageTag = ConfigReader.getConfigInt("RCS_CARRIER_CONFIG_ENA_SIP_TAG_CMCC_GPMANAGE",
                ENA_SIP_TAG_CMCC_GPMANAGE_DEFAULT_VALUE);
        RcsLog.logInfoIfEnabled("RcsService", "initChinaProfile RCS_CARRIER_CONFIG_ENA_SIP_TAG_CMCC_GPMANAGE :"
                + groupManageTag);
        if (CommonUtils.isChinaProfile() && groupManageTag == 0) {
            AppContext.setGroupManageTag(true);
        }
        if (CommonUtils.isChinaProfile()) {
            LoginApi.setConfig(93, 7, 1);
            CommonUtils.setCachedValue(SysApi.getDMConfig("./APPLICATION/SERVICES/GroupChatAuth"));
            Context context = getApplicationContext();
            String dmVersion = RcsAutoConfig.fetchRcsVersion();
            int version = SafeParser.safeParseInt(dmVersion, 0, "RcsService", "initChinaProfile " + dmVersion);
            if (version < 0 && switcherState == 0) {
                CommonUtils.setDmValidity(context, false);
                RcsLog.logDebug("RcsService", "reset Dm version and validity after switcher changed");
                RcsAutoConfig.initVersionAndValidity();
            }
            if (version > 0 && RcsAutoConfig.getPreferenceItem("DM_VERSION_PREFERENCE") < 2) {
                RcsLog.logDebug("RcsService", "reset Dm version and validity force");
                RcsAutoConfig.initVersionAndValidity();
            }
        }
        if (RcsFeatureEnabler.getInstance().isConversationIdSupported()
                && !RcsAutoConfig.isTpConvIdSyncEnd()) {
            prepareBatchSyncRcsGroupsConversationId();
        }
    }

    /**
     * Records from_mms and the switch-bind flag, moves sStartState from IDLE to BINDED, and
     * returns null while required permissions are missing. On a China profile, a bind from the
     * messaging client triggered by a switch change shows the network dialog before the binder is
     * chosen by action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        boolean isStartedBySwitch = false;
        String action = "";
        if (intent != null) {
            mIsFromMms = SafeInterfaceUtils.getBundleBoolean(intent.getExtras(), "from_mms", false);
            isStartedBySwitch = SafeInterfaceUtils.getBundleBoolean(intent.getExtras(), EXTRA_SWITCH_CHANGE_BIND, false);
        }
        RcsLog.logDebug("RcsService", "===onBind===" + "mIsFromMms: " + mIsFromMms + " isStartedBySwitch: " + isStartedBySwitch);
        if (START_STATE_IDLE == sStartState) {
            sStartState = START_STATE_BINDED;
        }
        if (!RequestPermissionsUtils.hasPermissions(getApplicationContext(),
                RequestPermissionsUtils.getRequiredPermissions())) {
            RcsLog.logError("RcsService", "onBind ====NO Permissions====");
            ConfigCache.put("last_has_permissions", Boolean.FALSE);
            return null;
        }
        ConfigCache.put("last_has_permissions", Boolean.TRUE);
        if (intent != null) {
            action = intent.getAction();
        }
        if (mIsFromMms && isStartedBySwitch && CommonUtils.isChinaProfile()) {
            ConfigAlertDialog.showNetworkDialog(this);
        }
        return getBinderBasedOnAction(action).orElse(null);
    }

    /**
     * Runs in a fixed order with early returns. The order is: state check, database column checks,
     * provisioning listener, permission check, carrier switches, tryInit, cache directory, restore
     * receiver, SIM-account check, then marking sending messages failed and starting the login
     * thread. Each early return leaves all later steps, including login, undone.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RcsLog.logInfoIfEnabled("RcsService", "onCreate, isExternalStorageLegacy: " + Environment.isExternalStorageLegacy());
        // Cleared before any check, so a start that stops early leaves the first-login flag false,
        // except where checkSimAccountState sets it.
        RcsAutoConfig.setFirstLoginFinished(false);
        int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        ConfigCache.put("data_sub_id", String.valueOf(dataSubId));
        RcsLog.logInfoIfEnabled("RcsService", "init data subscription id = " + dataSubId);
        if (!stateValidityCheck()) {
            return;
        }
        RcsFeatureEnabler.getInstance().checkConversationIdColumn(getApplicationContext());
        RcsFeatureEnabler.getInstance().checkMentionListColumn(getApplicationContext());
        RcsFeatureEnabler.getInstance().checkChatbotUpdate(getApplicationContext());
        initOobeFinishListener(getApplicationContext());
        if (!hasRequiredPermissions()) {
            return;
        }
        initHmeMode();
        RcsCarrierConfigApplier.applyCarrierSwitches();
        ConfigCache.put("last_has_permissions", Boolean.TRUE);
        if (!tryInit()) {
            return;
        }
        // Files that a client hands on only by their URI are copied into this folder.
        RcsFileUtils.initCacheDir(getApplicationContext());
        // Registered only after tryInit has succeeded, so restore intents sent earlier are not
        // received.
        registerRcsMessageRestoreReceiver();
        if (!checkSimAccountState()) {
            return;
        }
        // Runs before the login thread starts, so messages still marked as sending are marked
        // failed before any login.
        prepareMarkSendingMessageAsFailed();
        autoLogin(getApplicationContext());
    }

    /**
     * sStartState is reset before the validity check, which may kill the process before anything
     * is unregistered. The OOBE observer is unregistered whether or not it was registered.
     */
    @Override
    public void onDestroy() {
        RcsLog.logInfoIfEnabled("RcsService", "========onDestroy Rcs Service========");
        super.onDestroy();
        sStartState = START_STATE_IDLE;
        if (!destroyValidityCheck()) {
            return;
        }
        if (mLoginThread != null) {
            mLoginThread.stopMe();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRcsBroadcastReceiver);
        if (mElroDexImpl != null) {
            mElroDexImpl.clearCallbacks();
        }
        if (mRcsLogCollectReceiver != null) {
            unregisterReceiver(mRcsLogCollectReceiver);
        }
        if (mRcsGlobleBroadcastReceiver != null) {
            unregisterReceiver(mRcsGlobleBroadcastReceiver);
        }
        if (mRcsOtpBroadcastReceiver != null) {
            unregisterReceiver(mRcsOtpBroadcastReceiver);
        }
        if (mRootStrapBroadCastReceiver != null) {
            unregisterReceiver(mRootStrapBroadCastReceiver);
        }
        if (mNotifyLoginBroadcastReceiver != null) {
            unregisterReceiver(mNotifyLoginBroadcastReceiver);
        }
        if (mRestoreRcsMsgReceiver != null) {
            unregisterReceiver(mRestoreRcsMsgReceiver);
        }
        unregisterDefaultSmsObserver();
        if (this.mRcsSettingsContentObserver != null) {
            getContentResolver().unregisterContentObserver(
                    this.mRcsSettingsContentObserver);
        }
        if (this.mSwitchRcsAccountObserver != null) {
            getContentResolver().unregisterContentObserver(
                    this.mSwitchRcsAccountObserver);
        }
        getContentResolver().unregisterContentObserver(mOobeFinishCallback);
        unregisterSubscriptionsChangedListener();
        ErrorMonitor.destroy();
        // The loopers are quit last, after the receivers and observers that post to them have been
        // unregistered.
        destroyResource();
    }

    /**
     * Returns START_STICKY on both paths, asking the system to restart the service after it is
     * killed. When RequestPermissionsUtils.checkPermission returns true, the missing permissions
     * are cached and need_start_rcsservice is left as it was. Otherwise the flag is cleared in the
     * rcsconfig preferences.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        RcsLog.logInfoIfEnabled("RcsService", "========onStart========");
        mIsFromMms = SafeInterfaceUtils.getIntentBoolean(intent, "from_mms", false);
        RcsLog.logInfoIfEnabled("RcsService", "===onStart===" + "mIsFromMms: " + mIsFromMms);
        sStartState = START_STATE_STARTED;

        if (RequestPermissionsUtils.checkPermission(
                getApplicationContext(), mHandler, 200)) {
            RcsLog.logError("RcsService", "onStart ====NO Permissions====");
            ConfigCache.put("last_has_permissions", Boolean.FALSE);
            return START_STICKY;
        }
        ConfigCache.put("last_has_permissions", Boolean.TRUE);
        updateRcsConfig("need_start_rcsservice", false);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        RcsLog.logInfoIfEnabled("RcsService", "========unbind Rcs Service========");
        return super.onUnbind(intent);
    }

    // msgType layout: low 4 bits hold the chat type, bits 4-11 the file type.
    private int getChatTypeFromMsgType(int msgType) {
        return msgType & 0xf;
    }

    private int getFileTypeFromMsgType(int msgType) {
        return msgType & 0xff0;
    }

    /**
     * A card has bits 4, 5 and 6 all set: 0x71 & 0x70 is 0x70 (112), while 0x61 gives 0x60 and is
     * not a card. Cards also count as file types, and restoreRcsMsg handles them as text.
     */
    private boolean isCardTypeFromMsgType(int msgType) {
        return (msgType & 0x70) == 112;
    }

    /**
     * Any bit in 0xff0 makes a file type; for example, 0x11 gives 0x10, which is true.
     */
    private boolean isFileTypeFromMsgType(int msgType) {
        return (msgType & 0xff0) > 0;
    }

    /**
     * Watches the default SMS application setting. When it becomes the package this code names,
     * need_launch is set and a non-forced autoLogin runs. Any other value, including none, logs
     * out in the same way as a user switch-off.
     */
    public class DefaultSmsAppObserver extends ContentObserver {
        public DefaultSmsAppObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String curSmsApp = Settings.Secure
                    .getString(getContentResolver(), "sms_default_application");
            RcsLog.logInfoIfEnabled("RcsService", "current default sms app is : " + curSmsApp);
            if ("com.hihonor.mms".equals(curSmsApp)) {
                ConfigCache.put("need_launch", Boolean.TRUE);
                RcsAutoConfig.autoLogin(RcsService.this, false);
            } else {
                autoLogoutforUserOperate(needRefreshDmConfig());
            }
        }
    }

    /**
     * Runs on the constructing thread's looper when device_provisioned changes. Once provisioning
     * reads 1, the switcher default is saved and the observer removes itself. The login thread
     * then starts only if permissions are granted and the service has been started or bound.
     */
    public class OobeFinishCallback extends ContentObserver {
        public OobeFinishCallback() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            RcsLog.logInfoIfEnabled("RcsService", "  OOBEFinishFlag change");
            boolean isOOBEFinish = false;
            try {
                int flag = Settings.Secure.getInt(getContentResolver(), "device_provisioned");
                isOOBEFinish = flag == 1;
            } catch (Settings.SettingNotFoundException e) {
                RcsLog.logError("RcsService", "isOOBEFinish = Settings.Secure.getInt failed for exception");
            }
            RcsLog.logInfoIfEnabled("RcsService", "  mOobeFinishCallback: isOOBEFinish = " + isOOBEFinish);
            if (isOOBEFinish) {
                saveRcsSwitcherDefaultStatus();
                ConfigCache.put("oobe_finish", isOOBEFinish);
                getContentResolver().unregisterContentObserver(mOobeFinishCallback);
                if (!RequestPermissionsUtils.hasPermissions(getApplicationContext(),
                        RequestPermissionsUtils.getRequiredPermissions())) {
                    RcsLog.logInfoIfEnabled("RcsService", "OOBE is finish, start request permissions, not autoLogin");
                } else if (RcsService.sStartState != START_STATE_IDLE) {
                    if (mLoginThread != null) {
                        mLoginThread.stopMe();
                    }
                    mLoginThread = new ThreadShow();
                    mLoginThread.setName("RCS start Thread");
                    mLoginThread.start();
                }
            }
        }
    }

    /**
     * Ignores reports for any subscription other than the default data one. The first in-service
     * report sets mIsSimNetWorkPresent, reloads the carrier configuration and logs in if a login
     * is pending. Repeated in-service reports return early, and any other state clears the flag.
     * The flag is cached as data_net_type whenever a report gets past the early returns.
     */
    public class PhoneStateListenerCallback extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
        private int mSub;

        public PhoneStateListenerCallback(int subscription) {
            this.mSub = subscription;
        }

        @Override
        public void onServiceStateChanged(@NonNull ServiceState serviceState) {
            if (serviceState != null) {
                int defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
                RcsLog.logInfoIfEnabled("RcsService", "rcs_config:onServiceStateChanged getPhoneStateListener received on subscription :"
                        + this.mSub + " state=" + serviceState.getState() + " subId=" + defaultDataSubId);
                if (this.mSub != defaultDataSubId) {
                    return;
                }
                if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                    if (mIsSimNetWorkPresent) {
                        return;
                    }
                    mIsSimNetWorkPresent = true;
                } else {
                    mIsSimNetWorkPresent = false;
                }
            }
            RcsLog.logInfoIfEnabled("RcsService", "rcs_config:phoneStateListener: mIsSimNetWorkPresent=" + mIsSimNetWorkPresent);
            ConfigCache.put("data_net_type", mIsSimNetWorkPresent);
            if (mIsSimNetWorkPresent) {
                ConfigReader.loadAll(RcsService.this);
                if (RcsAutoConfig.isLoginPending()) {
                    RcsAutoConfig.autoLogin(RcsService.this, false);
                }
            } else {
                RcsLog.logInfoIfEnabled("RcsService", "rcs_config:onServiceStateChanged serviceState = null");
            }
        }
    }

    /**
     * A failure to read the switch state is logged and treated as 0, so dealWithHwSwitch takes the
     * off branch. Before dealWithHwSwitch acts, the MSISDN-invalid toast is reset and need_launch
     * is set.
     */
    public class RcsSettingContent extends ContentObserver {
        public RcsSettingContent() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int switcherState = 0;
            try {
                switcherState = ConfigReader.getSwitcherState();
            } catch (Exception e) {
                RcsLog.logError("RcsService", "onChange exception");
            }
            ConfigHandler.setMsisdnInvalidToast(false);
            ConfigCache.put("need_launch", Boolean.TRUE);
            RcsLog.logInfoIfEnabled("RcsService", "RcsSettingContent:allow guide interface popup");
            dealWithHwSwitch(switcherState);
        }
    }

    /**
     * hn_rcs_number_switcher defaults to 1 when unset. On 1, a dialog is chosen by network type
     * (2, 0 or other), and then the setting is written back to 0. That write fires this observer
     * again, which reads 0 and only logs.
     */
    public class SwitchRcsAccount extends ContentObserver {
        public SwitchRcsAccount() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int switchFlag = 0;
            try {
                switchFlag = Settings.System.getInt(getContentResolver(), "hn_rcs_number_switcher", 1);
            } catch (SecurityException e) {
                RcsLog.logError("RcsService", "switchRcsAccount = Settings.System.getInt failed for exception");
            }
            if (switchFlag == 1) {
                RcsLog.logInfoIfEnabled("RcsService", "SwitchRcsAccount: needSwitchAccount!");
                if (RcsAutoConfig.getNetworkType(RcsService.this) == 2) {
                    ConfigAlertDialog.showNetworkDialog(RcsService.this);
                } else if (RcsAutoConfig.getNetworkType(RcsService.this) == 0) {
                    ConfigAlertDialog.showAccountChangeDialog(RcsService.this);
                } else {
                    ConfigAlertDialog.showNetChangeDialog(RcsService.this);
                }
                try {
                    Settings.System.putInt(getContentResolver(), "hn_rcs_number_switcher", 0);
                } catch (SecurityException e) {
                    RcsLog.logError("RcsService", "Settings.System.putInt failed for exception");
                }
            } else {
                RcsLog.logInfoIfEnabled("RcsService", "SwitchRcsAccount: unNeedSwitchAccount!");
            }
        }
    }

    /**
     * Loads certificate content, sleeps FIRST_LOGIN_THREAD_DELAY and logs in unless stopMe was
     * called meanwhile; on a China profile, login also needs a USIM with LTE. The received-media
     * cleanup and the one-time file-transfer upgrade run in the same step. Exceptions are logged,
     * and first-login-finished is set after the try, including for a stopped thread.
     */
    public class ThreadShow extends Thread {
        /**
         * volatile because stopMe is called from another thread while run reads the flag on this
         * one.
         */
        private volatile boolean mIsThreadStopped = false;

        @Override
        public void run() {
            try {
                CertDb.getInstance().setCertContent();
                RcsLog.logInfoIfEnabled("RcsService", "ThreadShow sleep 2 seconds.");
                Thread.sleep(FIRST_LOGIN_THREAD_DELAY);
                RcsLog.logInfoIfEnabled("RcsService", "ThreadShow start running, mIsThreadStopped: "
                        + mIsThreadStopped);
                if (!mIsThreadStopped) {
                    if (CommonUtils.isChinaProfile()) {
                        if (CommonUtils.isUsimAndLteCard()) {
                            RcsAutoConfig.autoLogin(RcsService.this, false);
                        } else {
                            RcsLog.logInfoIfEnabled("RcsService", "BOOT action, current sim card is not USIM");
                        }
                    } else {
                        RcsAutoConfig.autoLogin(RcsService.this, false);
                    }
                    RcsFileUtils.deleteReceivedMedia(RcsService.this.getApplicationContext());
                    RcsFileUtils.upgradeFileTransOnce(getApplicationContext());
                }
            } catch (Exception e) {
                RcsLog.logError("RcsService", "AutoConfig.autoLogin failed for exception");
            }
            RcsAutoConfig.setFirstLoginFinished(true);
        }

        public void stopMe() {
            mIsThreadStopped = true;
        }
    }
}
