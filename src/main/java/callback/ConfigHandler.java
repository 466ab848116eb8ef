/*
 * Turns RCS login, network, OTP, airplane-mode and group-list events into login, logout and retry
 * actions on RcsAutoConfig and LoginApi. Each event arrives as a Handler message. handleMessage
 * dispatches the public message types by their what value. The private ids 10022–10031 are
 * messages this handler schedules for itself; they come back through handleDelayedMessage to drive
 * timed steps such as the 403 back-off, the OTP wait window and the temporary login block.
 * Instance counters (retry, 403, remedy, OTP) and static flags shared with other classes decide
 * whether another attempt is made, and resetLoginState clears both the counters and the pending
 * retries once a login succeeds.
 */
package callback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.radar.ErrorMonitor;
import com.hihonor.rcs.service.cert.CertDb;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Optional;

import elrodex.ElroDexHelper;
import elrodex.ElroDexImpl;

import app.network.ConfigAlertDialog;
import app.network.ConfigCache;
import app.network.RcsAutoConfig;

import messaging.GroupConversation;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.RcsVersionUtils;
import app.common.SafeInterfaceUtils;

public class ConfigHandler extends Handler {
    /**
     * Default OTP wait of 60 000 ms, used when the config key receive_otp_delay_time is absent.
     */
    private static final int RETRY_SMS_CHANG_DELAY_MII = 60_000;

    /**
     * Event id posted through sCallback when opening the account fails on a 403, or when a
     * DM-related login failure occurs on a China profile.
     */
    static final int OPEN_ACCOUNT = 1202;

    /**
     * The what values 187 and 2401–2408 are dispatched directly by handleMessage; any other what
     * value falls through to handleDelayedMessage.
     */
    static final int STATE_CHANGE_MESSAGE_TYPE_LOGOUT = 187;

    static final int STATE_CHANGE_MESSAGE_TYPE_START = 2401;

    static final int STATE_CHANGE_MESSAGE_TYPE_CONDITION = 2402;

    static final int STATE_CHANGE_MESSAGE_TYPE_AUTOLOGINTYPE = 2403;

    static final int STATE_CHANGE_MESSAGE_TYPE_IDLE = 2404;

    static final int STATE_CHANGE_MESSAGE_TYPE_SERVICESTART = 2405;

    static final int STATE_CHANGE_MESSAGE_TYPE_AIRPLANEMODE = 2406;

    static final int STATE_CHANGE_MESSAGE_TYPE_GROUPLAYOUT = 2408;

    /**
     * Read once, when the class is initialised, because the field is static final; later config
     * changes do not alter it.
     */
    public static final long OTP_DELAY_TIME = ConfigReader.getInt("receive_otp_delay_time", RETRY_SMS_CHANG_DELAY_MII);

    static final String TAG = "RcsService: ConfigHandler";

    /**
     * Monitor that guards sRegisterToastShow between loadRegisterToastFlag and toastMessage.
     */
    public static final Object LOCK = new Object();

    /**
     * Four back-off steps for SIP 403 retries: 1 s, 4 s, 65 s and 30 min. They are read through
     * RETRY_TIME_IN_403.
     */
    private static final int LOGIN_AFTER_403_DELAY_TIME = 1000;

    private static final int LOGIN_AFTER_403_2_DELAY_TIME = 4000;

    private static final int LOGIN_AFTER_403_3_DELAY_TIME = 65000;

    private static final int LOGIN_AFTER_403_4_DELAY_TIME = 1800000;

    /**
     * Cap on mOtpRegisterCount. After five successful SMS logins, the next OTP message logs out
     * instead of logging in again.
     */
    private static final int RETRY_SMS_CHANG_TIMES = 5;

    /**
     * Private delayed-message ids. They are scheduled and removed only inside this class and are
     * dispatched by handleDelayedMessage.
     */
    private static final int RETRY_LOGIN_SIM_CHANGED = 10025;

    private static final int RETRY_LOGIN_403 = 10024;

    private static final int RETRY_DELAY_IN_ALARM = 10023;

    private static final int DELAY_SAVE_ROOTSTRAP = 10022;

    private static final int RETRY_FIRSTLOGIN_APN_CHANGE = 10026;

    private static final int RETRY_FIRSTLOGIN_APNTYPE_CHANGE = 10027;

    private static final int RETRYLOGIN_OR_PROMPT_LATER = 10029;

    private static final int BLOCK_OTHER_LOGIN_INTENT = 10030;

    private static final int RELOGIN_SUCCESS = 10031;

    /**
     * Event id used when forwarding a group-list bundle to sCallback.
     */
    private static final int CLIENT_CONFIG = 1001;

    /**
     * Gates every toastMessage call. It is loaded from the register_toast_show config by
     * loadRegisterToastFlag and defaults to false, so no toast appears until the flag is loaded as
     * true.
     */
    public static boolean sRegisterToastShow = false;

    /**
     * Set when reason 38 or an "ok" confirm ack logs the client out. The next disconnected status
     * consumes it to log in again, and a delayed clear after 120 s drops it if no disconnect
     * arrives.
     */
    public static boolean sRetryAfterPending = false;

    /**
     * Set when reason 39 logs out. handleDisconnected logs in again on the next disconnected
     * status and then clears the flag.
     */
    public static boolean sReconfigPending = false;

    /**
     * Makes handleFirstLoginPrompt show the invalid-number toast once. handleRegisterOtp and
     * handleLogout clear it beforehand.
     */
    public static boolean sMsisdnInvalidToast = false;

    /**
     * Entry k is the delay before the (k+1)th 403 retry. handle403Retry increments mRetryCount403
     * first and then reads entry mRetryCount403 - 1.
     */
    public static final int[] RETRY_TIME_IN_403 = {LOGIN_AFTER_403_DELAY_TIME, LOGIN_AFTER_403_2_DELAY_TIME,
            LOGIN_AFTER_403_3_DELAY_TIME, LOGIN_AFTER_403_4_DELAY_TIME};

    /**
     * Receiver for OPEN_ACCOUNT and CLIENT_CONFIG events. Every poster checks it for null, so
     * events are dropped until setCallback is called.
     */
    public static ElroDexImpl sCallback = null;

    /**
     * Taken from the isIdleState key of each login status bundle (false when the key is missing).
     * It is set back to true whenever this handler forces a logout.
     */
    public boolean mIsLoginStatusIdle = true;

    public Context mContext;

    /**
     * Counts OTP timeouts that happened while a network was available. Reaching 3 turns airplane
     * mode on through SysApi, and resetOtpTimeoutCount reverses that.
     */
    public int mOtpTimeOutCount = 0;

    /**
     * Time at which status 3 (connecting) was last entered. It is zeroed on connected and
     * disconnected statuses, and handleLoginForcely treats a connecting state older than 60 s as
     * stuck.
     */
    public long mConnectingSince = 0;

    /**
     * Time of the last connectivity, screen-on, accepted remedy or SIM-ready service start. A
     * remedy action arriving within 5 s of it is ignored.
     */
    public long mLastNetWorkActionTime = 0;

    /**
     * Remedy-triggered logins are allowed only while this is below 5. resetLoginState sets it back
     * to 0 after a successful login.
     */
    public int mRemedyCount = 0;

    public int mOtpRegisterCount = 0;

    /**
     * Holds -1 until the first status bundle arrives. When it holds reason 5, remedy actions do
     * not start a login.
     */
    public int mLastLoginReason = -1;

    /**
     * Set by reason 48. It is cleared by reason 49, by the BLOCK_OTHER_LOGIN_INTENT message 120 s
     * later, or by resetLoginState. While set, shouldSkipLogin and retryLoginConcurrency start no
     * login.
     */
    public boolean mLoginBlocked = false;

    public int mRetryCount403 = 0;

    /**
     * Counts reason 32 failures; the fourth one forces a logout. It is reset on success and on
     * network loss.
     */
    public int mOtpWaitCount = 0;

    /**
     * Number of retries made by retryLogin, capped at 3. Any reason other than 1, 2 or 6 resets it
     * to 0.
     */
    public int mRetryCount = 0;

    /**
     * Kept so that showNotAvailableDialog does not open a second dialog while the first is still
     * showing.
     */
    public Dialog mNotificationDialog = null;

    public ConfigHandler(Looper looper, Context context) {
        super(looper);
        mContext = context;
        if (mContext != null) {
            // getIdentifier returns 0 when the named theme resource does not exist, in which case
            // the context keeps its current theme. Otherwise the theme is applied to the caller's
            // context object itself.
            int magicStyleId = mContext.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
            if (magicStyleId != 0) {
                mContext.setTheme(magicStyleId);
                RcsLog.logInfoIfEnabled(TAG, "set magic style for context");
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is ignored instead of failing on msg.what.
        if (msg == null) {
            return;
        }
        super.handleMessage(msg);
        RcsLog.logDebugFormat(TAG, "======= %s =======", msg.what);
        switch (msg.what) {
            case STATE_CHANGE_MESSAGE_TYPE_START:
                handleLoginStatus(msg);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_CONDITION:
                handleNetworkStatus(msg);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_AUTOLOGINTYPE:
                RcsAutoConfig.autoLoginByUIAction(mContext);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_IDLE:
                handleRegisterOtp(msg);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_SERVICESTART:
                recordServiceStart(mContext);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_AIRPLANEMODE:
                handleAirplaneModeChanged(mContext);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_GROUPLAYOUT:
                handleGroupListChange(msg);
                break;
            case STATE_CHANGE_MESSAGE_TYPE_LOGOUT:
                handleLogout();
                break;
            default:
                // Handles every what value not listed above, including the private retry ids.
                // Unknown ids are ignored there.
                handleDelayedMessage(msg.what);
                break;
        }
    }

    public final void recordServiceStart(Context context) {
        // The action time is refreshed only when the SIM is ready, which makes a remedy action
        // within the next 5 s a no-op.
        if (RcsAutoConfig.isSimReady(context)) {
            mLastNetWorkActionTime = System.currentTimeMillis();
        }
        RcsAutoConfig.handleSimStatus(context);
    }

    public final void handleRegisterOtp(Message msg) {
        // An arriving OTP cancels the pending logout and the 15 s OTP-timeout message before the
        // SMS login is tried.
        if (hasMessages(STATE_CHANGE_MESSAGE_TYPE_LOGOUT)) {
            removeMessages(STATE_CHANGE_MESSAGE_TYPE_LOGOUT);
        }
        if (hasMessages(RETRY_FIRSTLOGIN_APN_CHANGE)) {
            removeMessages(RETRY_FIRSTLOGIN_APN_CHANGE);
        }
        // The certificate content is set only while the SIM-card account is not yet marked as
        // registered.
        if (!CommonUtils.getSimCardAccountRegisterState(mContext, "sim.card.account.registered.preferences")) {
            CertDb.getInstance().setCertContent();
        }
        setMsisdnInvalidToast(false);
        boolean isSmsChange = judgeNeedLoginBySms();
        if (isSmsChange) {
            dealUiOrderOrNoUiProcess(msg);
        }
    }

    public final void dispatchLoginByUi(int state, int reason) {
        // Defaults to true, so the UI-order path (retryLoginIfNeeded) is taken unless the config
        // disables it.
        boolean uiOrderSupport = ConfigReader.getBoolean("ui_order_support", true);
        if (uiOrderSupport) {
            retryLoginIfNeeded(state, reason);
        } else {
            handleNoUiLoginStatus(state, reason);
        }
    }

    /**
     * Retries only when all of the following hold: this is not a first-time login, the new status
     * is 2, the client is not configured and registered, and the reason is 1, 2 or 6. The
     * rcs_need_relogin config can disable retries entirely.
     */
    public final void retryLoginIfNeeded(int newStatus, int reason) {
        boolean isFirstTimeLogin = RcsAutoConfig.isFirstTimeLogin();
        boolean isConfigurationAndRegisterSuccess = RcsAutoConfig.isConfiguredAndRegistered();
        RcsLog.logDebugFormat(TAG, "isFirstTimeLogin= %b, newStatus= %s, isConfigurationAndRegisterSuccess = %b",
                isFirstTimeLogin, newStatus, isConfigurationAndRegisterSuccess);
        boolean isNeedRelogin = ConfigReader.getBoolean("rcs_need_relogin", true);
        if (!isNeedRelogin) {
            return;
        }
        boolean isDisconnected = !isFirstTimeLogin && newStatus == 2;
        if (isDisconnected && !isConfigurationAndRegisterSuccess && (reason == 1
                || reason == 2
                || reason == 6)) {
            retryReconnect();
        }
    }

    /**
     * Status 1 is treated as success and clears three recorded report flags. Status 2 goes to the
     * failure handling; any other status does nothing here.
     */
    public final void handleNoUiLoginStatus(int newStatus, int reason) {
        if (newStatus == 1) {
            handleLoginSuccessToast(reason);
            RcsAutoConfig.setConfiguredAndRegistered(true);
            RcsAutoConfig.recordRcsInfo("firstLoginSuccessAfterPoweronWithSim", false);
            RcsAutoConfig.recordRcsInfo("volteNotOn", false);
            RcsAutoConfig.recordRcsInfo("dmVersionError", false);
        } else if (newStatus == 2) {
            handleNoUiLoginFailReason(reason);
        }
    }

    public final void handleNoUiLoginFailReason(int reason) {
        // Failure handling needs a context and an RCS switch that is on. Otherwise the failure is
        // dropped silently.
        if (mContext == null) {
            return;
        }
        boolean isRcsSwitchOn = RcsAutoConfig.isRcsSwitchOn();
        if (!isRcsSwitchOn) {
            return;
        }
        RcsLog.logDebugFormat(TAG, "noUiOrderLoginFailReason = %s", reason);
        // When a retry was started, no error is shown. Only failures that are not retried reach
        // handleLoginFailReason.
        boolean isNeedLogin = retryLogin(reason);
        if (isNeedLogin) {
            RcsLog.logInfoIfEnabled(TAG, "[noUiOrderLoginFailReason]: retry login!");
        } else {
            handleLoginFailReason(reason);
        }
    }

    /**
     * Example: reason 1 on mobile (network type 1), nothing delayed, non-China profile,
     * mRetryCount 0: the count becomes 1 and true is returned. Once the count is 3, the next call
     * only checks the offline time and returns false. Any reason other than 1, 2 or 6 resets the
     * count and returns false.
     */
    public final boolean retryLogin(int reason) {
        RcsLog.logDebugFormat(TAG, "[retryLogin] retry login because of reason = %s", reason);
        boolean isNeedLogin = false;
        if (reason == 1 || reason == 2 || reason == 6) {
            int netWorkState = RcsAutoConfig.getNetworkType(mContext);
            // Only network types 0 (wifi) and 1 (mobile) allow a retry, so a disconnected network
            // returns false without touching the counter.
            if (netWorkState != 0 && netWorkState != 1) {
                return false;
            }
            if (isDelayingLogin()) {
                RcsLog.logDebug(TAG, "[retryLogin]: in delaying login");
                return false;
            }
            boolean isChinaProfile = CommonUtils.isChinaProfile();
            // On a China profile, an inactive user is never retried.
            if (isChinaProfile && !RcsAutoConfig.isUserActive(mContext)) {
                return false;
            }
            boolean retryLoginFlag = mRetryCount < 3;
            if (!retryLoginFlag) {
                killAppIfOfflineLong();
                RcsLog.logDebugFormat(TAG, "[retryLogin] isNeedLogin = %b", isNeedLogin);
                return isNeedLogin;
            }
            mRetryCount++;
            isNeedLogin = true;
            if (!isChinaProfile) {
                // When a number is stored from an earlier prompt, the retry logs in with that
                // number and schedules a login timeout. Otherwise it clears the configured flag
                // and runs a full auto login.
                boolean isLoginNumberStatusRight = RcsAutoConfig.getLoginStateFlag();
                RcsLog.logDebugFormat(TAG, "[retryLogin] isLoginNumberStatusRight = %b", isLoginNumberStatusRight);
                if (isLoginNumberStatusRight) {
                    LoginApi.StartACSRegisterRequestWithMsisdn(RcsAutoConfig.getLoginStateText());
                    ConfigAlertDialog.sendLoginTimeoutMessage();
                } else {
                    RcsAutoConfig.setConfiguredAndRegistered(false);
                    RcsAutoConfig.autoLogin(mContext, false);
                }
            } else {
                // A China profile defers the retry by 3 s through RETRY_LOGIN_SIM_CHANGED, which
                // runs retryLoginConcurrency. While that message is pending, isDelayingLogin is
                // true.
                sendEmptyMessageDelayed(RETRY_LOGIN_SIM_CHANGED, 3000L);
            }
            RcsLog.logDebugFormat(TAG, "[retryLogin] isChinaProfile = %b, mRetryCount = %s, isNeedLogin = %b",
                    isChinaProfile, mRetryCount, isNeedLogin);
        } else {
            mRetryCount = 0;
            RcsLog.logDebugFormat(TAG, "[retryLogin] isNeedLogin = %b", isNeedLogin);
        }
        return isNeedLogin;
    }

    public final void handleLoginSuccessToast(int reason) {
        if (mContext == null) {
            return;
        }
        // Only reason -1 shows the success toast, and toastMessage also requires
        // sRegisterToastShow. The disconnect notification is cancelled for every reason.
        if (reason == -1) {
            toastMessage(R.string.loginsuccess);
        }
        CommonUtils.cancelDisconnectNotification(mContext);
    }

    public final void retryReconnect() {
        // The count persists in RcsAutoConfig and is reset to 0 in handleLoginSuccess. Example:
        // count 2 is raised to 3 and a login starts; at 3 nothing more is attempted until a
        // success.
        int count = RcsAutoConfig.getAutoLoginCount();
        if (count == 3) {
            RcsLog.logDebugFormat(TAG, "rcs_config: already reconnect for %s times, pls check network", 3);
            return;
        }

        RcsAutoConfig.setAutoLoginCount(count + 1);
        RcsLog.logDebugFormat(TAG, "rcs_config: count= %s", count);
        RcsAutoConfig.autoLogin(mContext, false);
    }

    /**
     * Returns true when a 403 has been fully handled here, which makes realHandleLoginStatus skip
     * the relogin and connection handling. Status 1 resets all counters and pending retries and
     * returns false.
     */
    public final boolean handleLoginStatusDetail(Bundle bundle, int newStatus, int reason, long detailReason) {
        if (newStatus == 1) {
            resetLoginState();
            return false;
        } else if (newStatus == 2) {
            if (detailReason == 403L) {
                // On a non-China profile, a 403 with reason 6 or 0 is left to the SDK. It only
                // resets the DM version and validity when the V2 version is supported.
                if (!CommonUtils.isChinaProfile()
                        && (reason == 6
                        || reason == 0)) {
                    if (RcsVersionUtils.supportsHnRcsV2()) {
                        RcsLog.logInfoIfEnabled(TAG, "realHandleLoginStatus, receive 403, reset dm");
                        RcsAutoConfig.initVersionAndValidity();
                    }
                    RcsLog.logInfoIfEnabled(TAG, "Ui does not concern sip 403, SDK could handle it!");
                    return true;
                }
                if (reason == 45) {
                    RcsLog.logInfoIfEnabled(TAG, "open account failed");
                    // The message's own data bundle is marked and forwarded as the event payload,
                    // and the RCS switch is turned off.
                    bundle.putBoolean("is_open_account_failed", true);
                    if (sCallback != null) {
                        sCallback.postEvent(OPEN_ACCOUNT, bundle);
                    }
                    RcsAutoConfig.setRcsSwitchStatus(mContext, 0);
                    return true;
                }
                // Reaching this point with reason 6 or 0 means a China profile. That case goes
                // through the timed 403 back-off.
                if (reason == 6
                        || reason == 0) {
                    return handle403Retry();
                }
            }
            // Any status-2 event that was not handled as a 403 restarts the 403 back-off from its
            // first step.
            mRetryCount403 = 0;
        }
        return false;
    }

    public final void reportDmVersionError(int reason) {
        // Reported only once per recorded flag; handleNoUiLoginStatus clears the flag on success.
        // Error code 1 is used for reasons 29 and 31, 2 for reason 34, and 3 for anything else,
        // such as 33.
        boolean dmReported = RcsAutoConfig.isPreferenceReported(
                "dmVersionError");
        if (!dmReported) {
            RcsAutoConfig.recordRcsInfo("dmVersionError", true);
            int errorCode = 3;
            if (reason == 31 || reason == 29) {
                errorCode = 1;
            } else if (reason == 34) {
                errorCode = 2;
            }
            ErrorMonitor.reportRadarEvent(4,
                    errorCode);
        }
    }

    public final void handleNetworkStatus(Message msg) {
        // Network type values are 0 wifi, 1 mobile, 2 disconnected. A client in login mode 1
        // reacts only to loss of the network and ignores the other network events.
        int loginStatus = RcsAutoConfig.getLoginMode();
        if (loginStatus == 1 && RcsAutoConfig.getNetworkType(mContext) != 2) {
            return;
        }

        // Missing bundle keys default to false, so a message without data is treated as none of
        // the action kinds.
        Bundle bundle = msg.getData();
        boolean isConnectivityAction = false;
        if (bundle != null) {
            isConnectivityAction = bundle.getBoolean("is_connectivity_action", false);
        }

        // network type: 0 wifi, 1 mobile, 2 disconnected
        int networkType = RcsAutoConfig.getNetworkType(mContext);
        // On disconnection, the method only cleans up pending retries and never starts a login.
        if (networkType == 2) {
            RcsLog.logInfoIfEnabled(TAG, "networkStatus disconnected");
            handleNetworkDisconnected(isConnectivityAction, loginStatus);
            return;
        }

        // On mobile data, the login dialog is dismissed and the OTP timeout count is reset. That
        // reset can turn a forced airplane mode back off.
        if (networkType == 1) {
            ConfigAlertDialog.dismissLoginDialog();
            resetOtpTimeoutCount();
        }

        boolean isScreenOnAction = false;
        if (bundle != null) {
            isScreenOnAction = bundle.getBoolean("is_screen_on_action", false);
        }

        boolean isRemedyAction = false;
        if (bundle != null) {
            isRemedyAction = bundle.getBoolean("is_remedy_action", false);
        }

        // The flags are checked in priority order: connectivity, then screen-on, then remedy. Only
        // a connectivity event also cancels the pending concurrency and offline-check messages.
        if (isConnectivityAction) {
            mLastNetWorkActionTime = System.currentTimeMillis();
            cancelPendingMessages();
        } else if (isScreenOnAction) {
            mLastNetWorkActionTime = System.currentTimeMillis();
        } else if (isRemedyAction) {
            // Example: a remedy 3 000 ms after a connectivity event gives an interval below 5 000,
            // so it is dropped.
            long interval = System.currentTimeMillis() - mLastNetWorkActionTime;
            if (interval < 5000L) {
                return;
            }
            // service no need remedy login
            if (mLastLoginReason == 5) {
                RcsLog.logInfoIfEnabled(TAG, "not need remedy login for service force logout.");
                return;
            }
        }
        // Even after the timing checks pass, a login is skipped while a retry is being delayed,
        // while the first login has not finished, or while a retry-after block is active.
        boolean isNeedReturn2 = shouldSkipLogin();
        if (isNeedReturn2) {
            return;
        }

        boolean isIMSRegUpdateAction = false;
        // The IMS registration update flag is read only now, because it only matters for choosing
        // the login path.
        if (bundle != null) {
            isIMSRegUpdateAction = bundle.getBoolean("is_ims_reg_action", false);
        }
        handleLoginByAction(isConnectivityAction, isScreenOnAction, isRemedyAction,
                loginStatus, isIMSRegUpdateAction);
    }

    /**
     * A lost network clears the reason-32 counter and the pending concurrency retry. If the client
     * is still in mode 1 on a connectivity event, a check 5 s later logs out if it is still
     * offline; rescheduling restarts that 5 s window.
     */
    public final void handleNetworkDisconnected(boolean isConnectivityAction, int rcsLoginStatus) {
        mOtpWaitCount = 0;
        if (hasMessages(RETRY_LOGIN_SIM_CHANGED)) {
            removeMessages(RETRY_LOGIN_SIM_CHANGED);
        }
        if (isConnectivityAction && rcsLoginStatus == 1) {
            if (hasMessages(RETRYLOGIN_OR_PROMPT_LATER)) {
                removeMessages(RETRYLOGIN_OR_PROMPT_LATER);
            }
            sendEmptyMessageDelayed(RETRYLOGIN_OR_PROMPT_LATER, 5000);
        }
    }

    public final void handleLoginByAction(boolean isConnectivityAction, boolean isScreenOnAction,
                                     boolean isRemedyAction, int rcsLoginStatus, boolean isIMSRegUpdateAction) {
        // While an OTP is awaited, or a process kill after switch-off is pending, no network event
        // starts a login.
        boolean isWaitOtp = ConfigCache.getBoolean("otp_should_be_handle", false);
        //isSwitchOff is true after switching RCS to off
        boolean isSwitchOff = ConfigCache.getBoolean("request_kill_app_for_switch_off", false);
        if (isWaitOtp || isSwitchOff) {
            RcsLog.logInfoIfEnabled(TAG, "handleStartLoginByAction, isWaitOtp: " + isWaitOtp + ", isSwitchOff: "
                    + isSwitchOff + ", loginStatus: " + rcsLoginStatus);
            return;
        }
        if (isConnectivityAction) {
            // On a China profile, after the first login and with a non-idle status, the SDK is
            // left to log in by itself. Otherwise only status 2 triggers a fresh login.
            if (CommonUtils.isChinaProfile() && !RcsAutoConfig.isFirstTimeLogin() && !mIsLoginStatusIdle) {
                RcsLog.logInfoIfEnabled(TAG, "handleStartLoginByAction, do noting, SDK will trigger login");
            } else if (rcsLoginStatus == 2) {
                resetOtpRegisterCount();
                RcsAutoConfig.setConfiguredAndRegistered(false);
                RcsAutoConfig.autoLogin(mContext, false);
            }
        } else if (isScreenOnAction || isIMSRegUpdateAction) {
            // Screen-on and IMS registration updates always go to the forced login path. A remedy
            // action goes there only while mRemedyCount is below 5.
            handleLoginForcely(rcsLoginStatus);
        } else if (isRemedyAction && mRemedyCount < 5) {
            mRemedyCount++;
            mLastNetWorkActionTime = System.currentTimeMillis();
            handleLoginForcely(rcsLoginStatus);
        }
    }

    public final boolean shouldSkipLogin() {
        // The delay and first-login checks apply only when the IMS APN is not used. The
        // retry-after block applies in every case.
        if (!CommonUtils.isImsApnUsed() && (isDelayingLogin() || !RcsAutoConfig.isFirstLoginFinished())) {
            RcsLog.logInfoIfEnabled(TAG, "in delaying login or first login not finished");
            return true;
        }

        if (mLoginBlocked) {
            RcsLog.logInfoIfEnabled(TAG, "do not login while we are waiting for retry-after.");
            return true;
        }
        return false;
    }

    /**
     * Status 3 restarts the login only when the connecting state has lasted more than 60 000 ms.
     * Example: connecting entered 70 s ago, so logout and login; 30 s ago, nothing happens. Any
     * other status always logs in again.
     */
    public final void handleLoginForcely(int rcsLoginStatus) {
        RcsLog.logInfoIfEnabled(TAG, "handleStartLoginForcely, loginState " + rcsLoginStatus);
        if (rcsLoginStatus == 3) {
            //connecting TIMEOUT, 60s
            boolean isWrongState = (System.currentTimeMillis() - mConnectingSince) > 60_000;
            if (isWrongState) {
                RcsLog.logInfoIfEnabled(TAG, "last connecting state is wrong");
                resetOtpRegisterCount();
                RcsAutoConfig.autoLogout();
                RcsAutoConfig.autoLogin(mContext, false);
            }
        } else {
            resetOtpRegisterCount();
            // The config key defaults to true, which only clears the configured flag. When it is
            // false, a full logout runs before the login.
            boolean isLoginFlag = ConfigCache.getBoolean("loginFlagWhenNetworkInstability", true);
            if (isLoginFlag) {
                RcsAutoConfig.setConfiguredAndRegistered(false);
            } else {
                RcsLog.logInfoIfEnabled(TAG, "NetworkInstability is false");
                RcsAutoConfig.autoLogout();
            }
            RcsAutoConfig.autoLogin(mContext, false);
        }
    }

    public final void killAppIfOfflineLong() {
        // Applies only to an active user whose last offline time is more than 3 600 000 ms (1 h)
        // ago. The current time is saved before the process is killed, so the next start measures
        // from now.
        if (RcsAutoConfig.isUserActive(mContext)) {
            long lastOffLineTime = RcsAutoConfig.getLastOffLineTime();
            long currentTime = System.currentTimeMillis();
            RcsLog.logDebugFormat(TAG, "currentTime: %s, lastOffLineTime: %s", currentTime, lastOffLineTime);
            //离网超过1小时,杀死app
            if (currentTime - lastOffLineTime > 3600000L) {
                RcsAutoConfig.setLastOffLineTime(mContext, currentTime);
                Process.killProcess(Process.myPid());
            }
        }
    }

    public final boolean handle403Retry() {
        // A 403 arriving while a retry is still pending is ignored. True is still returned, so the
        // caller skips its other handling.
        if (hasMessages(RETRY_LOGIN_403)) {
            RcsLog.logInfoIfEnabled(TAG, "retrying process not finished, do nothing.");
            return true;
        }
        RcsLog.logDebugFormat(TAG, "detailReason is 403, retryCount = %s", mRetryCount403);
        // Trace: count 0 becomes 1 with a 1 s retry, 1 becomes 2 with 4 s, 2 becomes 3 with 65 s.
        // At 3, a first-time login logs out and resets; otherwise the count becomes 4 with a 30
        // min retry. At 4 the count returns to 0 and nothing is scheduled, so the next 403 starts
        // over at 1 s.
        if (mRetryCount403 < RETRY_TIME_IN_403.length) {
            if (mRetryCount403 == 3 && RcsAutoConfig.isFirstTimeLogin()) {
                RcsAutoConfig.autoLogout();
                mIsLoginStatusIdle = true;
                mRetryCount403 = 0;
                return true;
            }
            mRetryCount403 += 1;
            RcsAutoConfig.setConfiguredAndRegistered(false);
            if (mRetryCount403 <= RETRY_TIME_IN_403.length) {
                sendEmptyMessageDelayed(RETRY_LOGIN_403, RETRY_TIME_IN_403[mRetryCount403 - 1]);
            }
        } else {
            mRetryCount403 = 0;
        }
        return true;
    }

    public final boolean judgeNeedLoginBySms() {
        boolean isSmsParser = ConfigCache.getBoolean("otp_parser", true);
        // The port defaults to 37273. A stored port of "0", or disabled OTP parsing, stops the SMS
        // login.
        String smsPort = ConfigCache.getString("sms_port", "37273");
        if (!isSmsParser || String.valueOf(0).equals(smsPort)) {
            RcsLog.logInfoIfEnabled(TAG, "judgeNeedLoginBySms do not call autoLoginBySms!");
            return false;
        }
        // On a China profile, an OTP arrival cancels the pending retry-later alarm, because the
        // SMS login takes over.
        if (CommonUtils.isChinaProfile() && hasMessages(RETRY_DELAY_IN_ALARM)) {
            removeMessages(RETRY_DELAY_IN_ALARM);
        }
        RcsLog.logInfoIfEnabled(TAG, "judgeNeedLoginBySms call autoLoginBySms!");
        return true;
    }

    private void dealUiOrderOrNoUiProcess(Message msg) {
        // At five or more successful SMS logins, the handler logs out and marks itself idle
        // instead of trying again. Only a login call that returns true is counted.
        if (mOtpRegisterCount >= RETRY_SMS_CHANG_TIMES) {
            RcsAutoConfig.autoLogout();
            mIsLoginStatusIdle = true;
            return;
        }
        boolean ret = RcsAutoConfig.autoLoginBySms(mContext, msg.getData());
        if (ret) {
            RcsLog.logDebugFormat(TAG, "mOtpRegisterCount: %s", ++mOtpRegisterCount);
        }
    }

    public final boolean isDelayingLogin() {
        // Returns true only when the IMS APN is not used and either a 403 retry is pending with
        // fewer than four steps done, or the concurrency retry is pending. The 30 min fourth step
        // therefore does not block other logins.
        return !CommonUtils.isImsApnUsed()
                && (hasMessages(RETRY_LOGIN_403) && mRetryCount403 < 4
                || hasMessages(RETRY_LOGIN_SIM_CHANGED));
    }

    public final void handleLogout() {
        setMsisdnInvalidToast(false);
        LoginApi.logout();
        // Config item 74 is set to an empty string and the stored-number flag is cleared, so the
        // next retry does a full auto login instead of using a number.
        LoginApi.setConfig(74, Integer.MAX_VALUE, "");
        RcsAutoConfig.setLoginStateFlag(false);
        int state = RcsAutoConfig.getNetworkType(mContext);
        // The error dialog is shown only while a network is available, with 1 and 2 as its format
        // arguments.
        if (state != 2) {
            String content = mContext.getResources().getString(
                    R.string.login_failed_rcs_message,
                    1, 2);
            ConfigAlertDialog.showLoginErrorDialog(mContext, content);
        }
    }

    /**
     * Cancels the two timers that a fresh connectivity event makes stale.
     */
    public final void cancelPendingMessages() {
        if (hasMessages(RETRY_LOGIN_SIM_CHANGED)) {
            removeMessages(RETRY_LOGIN_SIM_CHANGED);
        }
        if (hasMessages(RETRYLOGIN_OR_PROMPT_LATER)) {
            removeMessages(RETRYLOGIN_OR_PROMPT_LATER);
        }
    }

    public final void autoLogoutIfOffline() {
        // Runs 5 s after a connectivity loss. Only a device that is still disconnected while the
        // login mode is still 1 is logged out.
        if (RcsAutoConfig.getNetworkType(mContext) == 2 && RcsAutoConfig.getLoginMode() == 1) {
            RcsLog.logError(TAG, "radar, network is disconnected but RCS still online, auto logout.");
            RcsAutoConfig.autoLogout();
            mIsLoginStatusIdle = true;
        }
    }

    public final void retryLoginAfterOpenAccount() {
        // Runs 10 s after reason 50, and only while the login mode is still 2, so a login that has
        // already recovered is left alone.
        boolean isOnline = RcsAutoConfig.getLoginMode() == 2;
        if (isOnline) {
            RcsLog.logInfoIfEnabled(TAG, "retry login after open account.");
            RcsAutoConfig.autoLogin(mContext, false);
        }
    }

    public final void realHandleLoginStatus(Message msg) {
        // Without a bundle the status cannot be read, so nothing is recorded and nothing is
        // broadcast.
        Bundle bundle = msg.getData();
        RcsLog.logDebugFormat(TAG, "handleLoginStatus: %s", msg.what);
        if (bundle == null) {
            RcsLog.logError(TAG, "handleLoginStatus: bundle is null");
            return;
        }

        int newStatus = SafeInterfaceUtils.getBundleInt(bundle, "Login_New_Status");
        int oldStatus = SafeInterfaceUtils.getBundleInt(bundle, "Login_Old_Status");
        int reason = SafeInterfaceUtils.getBundleInt(bundle, "Login_Reason");
        long detailReason = SafeInterfaceUtils.getBundleLong(bundle, "Login_Detail_Reason");
        // update login status to AutoConfig
        RcsAutoConfig.setLoginMode(newStatus);
        ReLoginManager.getInstance().onStatusChanged(newStatus, detailReason);

        RcsLog.logDebugFormat(TAG, "function [handleLoginStatus]: newStatus: %{public}s, oldStatus: %{public}s,"
                        + " reason: %{public}s, detailReason: %{public}s",
                newStatus, oldStatus, reason, detailReason);
        // Defaults to false when the key is missing, which marks the login as non-idle.
        mIsLoginStatusIdle = bundle.getBoolean("isIdleState", false);
        RcsLog.logDebugFormat(TAG, "function [handleLoginStatus]: mIsLoginStatusIdle: %b", mIsLoginStatusIdle);
        Intent intent = new Intent();
        intent.setAction("com.hihonor.rcs.loginstatus");
        intent.putExtra("new_status", newStatus);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("reason", reason);
        mLastLoginReason = reason;
        if (mContext != null) {
            // Sent with a permission string, so only receivers holding that permission get the
            // status intent.
            mContext.sendBroadcast(intent, "com.hihonor.rcs.RCS_BROADCASTER");
        }

        // Status 5 with detail 503 stops after the broadcast, so no report, retry or connection
        // handling runs.
        if (newStatus == 5
                && detailReason == 503L) {
            RcsLog.logInfoIfEnabled(TAG, "Ui does not concern sip 503 retry, SDK could handle it !");
            return;
        }

        // The long detail reason is narrowed to int for reporting.
        reportDisconnectReason(oldStatus, newStatus, reason, (int) detailReason);

        if (handleLoginStatusDetail(bundle, newStatus, reason, detailReason)) {
            return;
        }

        // dispatchLoginByUi is passed to ReLoginManager as a callback instead of being called
        // directly here.
        ReLoginManager.getInstance().reLogin(mContext, newStatus, () -> dispatchLoginByUi(newStatus, reason));

        handleConnectionStatus(newStatus, reason);
    }


    private void handleLoginStatus(Message msg) {
        realHandleLoginStatus(msg);
    }

    public final void reportDisconnectReason(int oldStatus, int newStatus, int reason, int detailReason) {
        // Only a transition into status 2 from another status is reported, and only for an active
        // user with switcher state 1 and a network present.
        if (!CommonUtils.isSupported()) {
            return;
        }
        if (oldStatus == 2 || newStatus != 2) {
            return;
        }
        if (!RcsAutoConfig.isUserActive(mContext) || ConfigReader.getSwitcherState() != 1) {
            return;
        }
        int networkType = RcsAutoConfig.getNetworkType(mContext);
        if (networkType == 2) {
            return;
        }
        String typeStr = networkType == 0 ? "wifi" : "mobile";
        // Example of the report text: "network: wifi,detailReason:403".
        StringBuilder info = new StringBuilder("network: ").append(typeStr)
                .append(",detailReason:")
                .append(detailReason);
        boolean isaccountAuth = ConfigCache.getBoolean("otp_should_be_handle", false);

        // Reason 32 is reported only while an OTP is awaited. Reason 45 is reported at most once,
        // guarded by the volteNotOn flag that a success clears.
        if (reason == 32 && isaccountAuth) {
            ErrorMonitor.reportRadarEvent(2,
                    1,
                    info.toString());
            return;
        }

        if (reason == 45) {
            boolean isReported = RcsAutoConfig.isPreferenceReported(
                    "volteNotOn");
            if (isReported) {
                return;
            }
            RcsAutoConfig.recordRcsInfo("volteNotOn", true);
            ErrorMonitor.reportRadarEvent(4,
                    4);
            return;
        }

        RcsLog.logDebugFormat(TAG, "RCS disconnected, reason: %s, detailReason: %s",
                reason, detailReason);
    }

    public final void handleConnectionStatus(int newStatus, int reason) {
        switch (newStatus) {
            case 1:
                handleLoginSuccess(reason);
                break;
            case 2:
                handleDisconnectedStatus(reason);
                break;
            case 3:
                // Records when connecting began. On a China profile, reason 41 also closes the PS
                // connection and restarts IMS registration with a network switch.
                mConnectingSince = System.currentTimeMillis();
                if (CommonUtils.isChinaProfile() && reason == 41) {
                    RcsLog.logDebugFormat(TAG, "enter STATUS_CONNECTING, call interface"
                            + " startImsRegisterWithNetSwitch, reason: %s", reason);
                    RcsAutoConfig.closePsConnect();
                    LoginApi.startImsRegisterWithNetSwitch();
                }
                break;
            default:
                break;
        }
    }

    public final void handleLoginSuccess(int reason) {
        // Clears the connecting timestamp and the auto-login count, so later reconnects and the
        // connecting timeout start fresh.
        mConnectingSince = 0;
        RcsLog.logInfoIfEnabled(TAG, "login success, set the last_login_state as true");
        RcsAutoConfig.recordRcsInfo("last_login_state", true);
        if (mContext != null) {
            // The group nickname is pushed only when a context exists.
            saveGroupNickname();
        }
        setMsisdnToSdk(); //登录成功后设置号码给SDK
        RcsAutoConfig.setConfiguredAndRegistered(true);
        RcsAutoConfig.setAutoLoginCount(0);
        mOtpWaitCount = 0;
        RcsAutoConfig.popBootstrap();
        if (CommonUtils.isChinaProfile()) {
            RcsLog.logInfoIfEnabled(TAG, "enter STATUS_CONNECTED call AutoConfig" + ".closePsConnect, reason:" + reason);
            CommonUtils.clearSimCardAccountRegisterState(mContext);
            RcsAutoConfig.closePsConnect();
        }
        // A success cancels the pending logout and clears the stored-number and fail-notified
        // flags, so a later DM failure can post OPEN_ACCOUNT again.
        if (hasMessages(STATE_CHANGE_MESSAGE_TYPE_LOGOUT)) {
            removeMessages(STATE_CHANGE_MESSAGE_TYPE_LOGOUT);
        }
        RcsAutoConfig.setLoginStateFlag(false);
        CommonUtils.setLoginFailNotified(mContext, false);
    }

    public final void handleDisconnectedStatus(int reason) {
        mConnectingSince = 0;
        // Reasons 7, 47 and 49 keep the PS connection open on a China profile. Every other reason
        // closes it.
        boolean shouldClosePs = (reason != 7
                && reason != 47
                && reason != 49);
        if (CommonUtils.isChinaProfile() && shouldClosePs) {
            RcsLog.logDebugFormat(TAG, "enter STATUS_DISCONNECTED call AutoConfig.closePsConnect, reason: %s", reason);
            RcsAutoConfig.closePsConnect();
        }
        handleDisconnected();
        handleLoginReason(reason);
    }

    public final void handleDisconnected() {
        // Each pending trigger (retry-after, SMS configuration, reconfiguration) can start a
        // login. More than one can fire in the same call.
        if (sRetryAfterPending) {
            sRetryAfterPending = false;
            RcsAutoConfig.autoLogin(mContext, false);
        }
        if (RcsAutoConfig.getReceivedSmsTrigger()) {
            RcsLog.logError(TAG, "disconnectedHandle:sms configuration trigger autoLogin");
            RcsAutoConfig.autoLogin(mContext, false);
        }
        if (sReconfigPending) {
            RcsAutoConfig.autoLogin(mContext, false);
            sReconfigPending = false;
        }
        // 如果用户关闭rcs,则停止进程
        if (ConfigCache.getBoolean("request_kill_app_for_switch_off", false)) {
            RcsLog.logDebug(TAG, "========disconnectedHandle, user switch off RCS! kill process!========");
            Process.killProcess(Process.myPid());
        }
    }

    public final void setMsisdnToSdk() {
        String msisdn = LoginApi.getMsisdnFromDm();
        if (!TextUtils.isEmpty(msisdn)) {
            RcsLog.logInfoIfEnabled(TAG, "[setMsisdnToSdk] getMsisdnFromDm success!");
            // The number from DM is written as config item 89; an error code of 0 is logged as
            // success.
            int errorCode = LoginApi.setConfig(89, Integer.MAX_VALUE, msisdn);
            RcsLog.logInfoIfEnabled(TAG, "[setMsisdnToSdk] getMsisdnFromDm "
                    + (errorCode == 0 ? "success" : "fail")
                    + " err = " + errorCode);
        } else {
            RcsLog.logInfoIfEnabled(TAG, "[setMsisdnToSdk] getMsisdnFromDm fail!");
        }
    }

    public final void handleLoginFailReason(int reason) {
        switch (reason) {
            case 1:
                handleServerConnectError();
                break;
            // Reasons 4, 18 and 8 are silent. Any reason not listed shows the generic login error
            // toast.
            case 4:
            case 18:
            case 8:
                break;
            case 20:
                handleWaitOtp();
                break;
            case 25:
                handleFirstLoginPrompt();
                break;
            case 32:
                countForceLogout();
                break;
            case 6:
                toastMessage(R.string.unknown_error);
                break;
            case 7:
                // Reason 7 logs out and then logs in again, passing true to autoLogin.
                RcsAutoConfig.autoLogout();
                RcsAutoConfig.autoLogin(mContext, true);
                break;
            case 48:
                RcsLog.logInfoIfEnabled(TAG, "first 503 received, block other login intent.");
                // Reason 48 blocks all other logins for 120 s or until reason 49 arrives,
                // whichever comes first.
                mLoginBlocked = true;
                sendEmptyMessageDelayed(BLOCK_OTHER_LOGIN_INTENT, 120000L);
                break;
            case 49:
                RcsLog.logInfoIfEnabled(TAG, "retry login with ps access after retry-after time.");
                mLoginBlocked = false;
                if (CommonUtils.isChinaProfile()) {
                    RcsAutoConfig.tryOpenPsConnectForLogin(mContext);
                }
                break;
            case 50:
                RcsLog.logInfoIfEnabled(TAG, "second 503 received, will receive otp in 20 seconds.");
                // Reason 50 schedules retryLoginAfterOpenAccount after 10 s.
                sendEmptyMessageDelayed(RELOGIN_SUCCESS, 10000L);
                break;
            default:
                toastMessage(R.string.login_err_title);
                break;
        }
    }

    public final void handleServerConnectError() {
        // A client that was already configured and registered gets no toast for a server
        // connection error.
        if (RcsAutoConfig.isConfiguredAndRegistered()) {
            RcsLog.logInfoIfEnabled(TAG,
                    "noUiOrderLoginFailReason occurs error when connecting to the server, needn't prompt user");
            return;
        }
        toastMessage(R.string.login_err_title);
    }

    public final void handleLoginReason(int loginFailReason) {
        switch (loginFailReason) {
            // Reason 7 logs in again only when a context exists.
            case 7:
                if (mContext != null) {
                    RcsLog.logInfoIfEnabled(TAG, "handleLoginReason: auto login by REASON_USER_SWITCH!");
                    RcsAutoConfig.autoLogin(mContext, false);
                }
                break;
            case 29:
            // Reasons 29 and 31 show the DM dialog before the common DM failure handling; reasons
            // 33 and 34 skip the dialog.
            case 31:
                showDmDialog();
                handleLoginFail(loginFailReason);
                break;
            case 33:
            case 34:
                handleLoginFail(loginFailReason);
                break;
            case 35:
                handleNotifyInfo();
                break;
            case 36:
                showConfirmRequestDialog();
                break;
            case 37:
                handleConfirmResponse();
                break;
            case 38:
                RcsAutoConfig.autoLogout();
                sRetryAfterPending = true;
                // The delayed clear drops the retry-after trigger after 120 s, so a later
                // unrelated disconnect does not log in because of it.
                postDelayed(ConfigHandler::clearRetryAfterPendingLater, 120000L);
                break;
            case 39:
                RcsAutoConfig.autoLogout();
                // The reconfiguration receiver is unregistered and the login is deferred to the
                // next disconnected status through sReconfigPending.
                LoginApi.unRegisterParamReconfigReceiver(mContext);
                sReconfigPending = true;
                break;
            case 42:
                handleRetryLater();
                break;
            default:
                break;
        }
    }

    public final void handleRetryLater() {
        // Only a China profile with a context and the switch on schedules the retry, 120 s later,
        // through RETRY_DELAY_IN_ALARM.
        if (mContext != null && CommonUtils.isChinaProfile() && RcsAutoConfig.isRcsSwitchOn()) {
            RcsLog.logInfoIfEnabled(TAG, "handleLoginReason: auto login by REASON_USER_RETRY_LATER!");
            sendEmptyMessageDelayed(RETRY_DELAY_IN_ALARM, 120000L);
        }
    }

    public static void clearRetryAfterPendingLater() {
        sRetryAfterPending = false;
    }

    public final void handleConfirmResponse() {
        // LoginApi fills single-element arrays as out parameters.
        String[] statusOfAck = new String[1];
        String[] title = new String[1];
        String[] content = new String[1];
        LoginApi.getConfirmResponseAckInfo(statusOfAck, title, content);
        // The timed dialog is shown before the ack is checked, so it appears even when the ack is
        // empty.
        ConfigAlertDialog.showTimedDialog(mContext, title[0], content[0], this);

        if (TextUtils.isEmpty(statusOfAck[0])) {
            return;
        }
        // Only an "ok" ack logs out and arms the retry-after login, which expires after 120 s.
        if ("ok".equals(statusOfAck[0])) {
            RcsAutoConfig.autoLogout();
            sRetryAfterPending = true;
            postDelayed(ConfigHandler::clearRetryAfterPending, 120000L);
        }
    }

    public final void showConfirmRequestDialog() {
        int[] timeout = new int[1];
        String[] cancelPid = new String[1];
        String[] title = new String[1];
        String[] content = new String[1];
        String[] rightBtn = new String[1];
        String[] leftBtn = new String[1];
        LoginApi.getConfirmRequestInfo(timeout, cancelPid, title, content, rightBtn, leftBtn);
        if (mContext == null) {
            return;
        }
        String temTitle = title[0];
        // A missing title or button text falls back to string resources. The message content has
        // no fallback.
        String realTitle = TextUtils.isEmpty(temTitle)
                ? mContext.getResources().getString(R.string.encr_confir_req_title_def)
                : temTitle;
        String tmpRightBtn = rightBtn[0];
        String realRightBtn = TextUtils.isEmpty(tmpRightBtn)
                ? mContext.getResources().getString(R.string.success_dialog_accept) : tmpRightBtn;
        String tmpLeftBtn = leftBtn[0];
        String realLeftBtn = TextUtils.isEmpty(tmpLeftBtn)
                ? mContext.getResources().getString(R.string.success_dialog_reject) : tmpLeftBtn;
        int magicId = mContext.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",
                null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, magicId);
        builder.setTitle(realTitle).setMessage(content[0])
                .setPositiveButton(realRightBtn, new ConfigAlertDialog.RetryClickListener(mContext, cancelPid[0]))
                .setNegativeButton(realLeftBtn, new ConfigAlertDialog.ConfirmCancelListener());
        Dialog dialog = builder.create();
        // getWindow may return null, so the overlay type is set only when a window exists. The
        // overlay type lets the dialog appear without an activity.
        Optional.ofNullable(dialog.getWindow()).ifPresent(ConfigHandler::setWindowOverlayType);
        dialog.setCanceledOnTouchOutside(false);
        // Without overlay permission, the settings screen is opened and the dialog is not shown,
        // but the dismiss timer below is still scheduled.
        if (!Settings.canDrawOverlays(mContext)) {
            SafeInterfaceUtils.openOverlayPermissionSettings(mContext);
        } else {
            dialog.show();
        }
        ConfigAlertDialog.dismissDialogAfter(timeout[0], this, dialog);
    }

    public static void setWindowOverlayType(Window window) {
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    public final void handleNotifyInfo() {
        String[] btnText = new String[1];
        String[] title = new String[1];
        String[] msg = new String[1];
        LoginApi.getNotifyInfo(btnText, title, msg);
        // Title, message and button text come from LoginApi out parameters and are passed as they
        // are.
        ConfigAlertDialog.showConfirmDialog(mContext, title[0], msg[0], btnText[0], this);
    }

    public final void handleLoginFail(int failReason) {
        // DM failures record the report, request a fresh auto configuration and fetch the version
        // before logging out.
        reportDmVersionError(failReason);
        RcsAutoConfig.setNeedAutoConfig(true);
        RcsAutoConfig.fetchRcsVersion();
        RcsAutoConfig.autoLogout();
        if (CommonUtils.isChinaProfile()) {
            int rcsVersion = RcsVersionUtils.getHnRcsVersion();
            // On a China profile, an RCS version below 5 also turns the RCS switch off.
            if (rcsVersion < 5) {
                RcsAutoConfig.setRcsSwitchStatus(mContext, 0);
            }
            // OPEN_ACCOUNT is posted once per failure streak. The notified flag blocks repeats
            // until handleLoginSuccess clears it.
            if (sCallback != null && !CommonUtils.isLoginFailNotified(mContext)) {
                Bundle bundle = new Bundle();
                sCallback.postEvent(OPEN_ACCOUNT, bundle);
                CommonUtils.setLoginFailNotified(mContext, true);
            } else {
                RcsLog.logInfoIfEnabled(TAG, "Login Fail has already been notified.");
            }
        }
    }

    public final void handleFirstLoginPrompt() {
        // With the switch on, a pending logout is cancelled. The login dialog is shown only
        // outside a China profile.
        if (RcsAutoConfig.isRcsSwitchOn()) {
            if (hasMessages(STATE_CHANGE_MESSAGE_TYPE_LOGOUT)) {
                removeMessages(STATE_CHANGE_MESSAGE_TYPE_LOGOUT);
            }
            if (!CommonUtils.isChinaProfile()) {
                ConfigAlertDialog.showLoginDialog(mContext);
            }
        }
        if (sMsisdnInvalidToast) {
            Toast.makeText(mContext, R.string.msisdn_invalid_input_msisdn_plz,
                    Toast.LENGTH_SHORT).show();
            sMsisdnInvalidToast = false;
        }
    }

    /**
     * 功能描述 : pop up a dialog box
     */
    public final void showDmDialog() {
        // DM parameters 30–33 supply the title, the message and the two button settings. A button
        // is hidden only when its value is exactly "0", so an empty or missing value still shows
        // it.
        String title = LoginApi.getDmParam(30);
        String msg = LoginApi.getDmParam(31);
        String rightButtonDisplay = LoginApi.getDmParam(32);
        String leftButtonDisplay = LoginApi.getDmParam(33);
        // No dialog appears unless both title and message are non-empty.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg) && mContext != null) {
            boolean hasRightButton = !"0".equals(rightButtonDisplay);
            boolean hasLeftButton = !"0".equals(leftButtonDisplay);
            showNotAvailableDialog(mContext, title, msg, hasRightButton, hasLeftButton);
        }
    }

    public final void showNotAvailableDialog(Context context, String title, String content, boolean hasRightButton,
                                        boolean hasLeftButton) {
        if (context == null) {
            RcsLog.logError(TAG, "displayRcsNotAvailableText: context is null.");
            return;
        }
        // While the previous dialog is showing, a new request is ignored rather than replacing it.
        if (null != mNotificationDialog && mNotificationDialog.isShowing()) {
            return;
        }
        HwTextView tx = new HwTextView(context);
        final SpannableString spannable = new SpannableString(content);
        // Web URLs in the content become clickable links; LinkMovementMethod is what makes them
        // respond to taps.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        tx.setText(spannable);
        tx.setMovementMethod(LinkMovementMethod.getInstance());
        tx.setTextSize(16f);
        tx.setPadding(48, 48, 48, 48);
        int magicId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",
                null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                magicId);
        builder.setTitle(title).setView(tx);
        if (hasRightButton) {
            // Accept only dismisses the dialog. Reject also switches RCS off through
            // RejectClickListener.
            builder.setPositiveButton(context.getResources().getString(R.string.success_dialog_accept),
                    new AcceptClickListener());
        }
        if (hasLeftButton) {
            builder.setNegativeButton(context.getResources().getString(R.string.success_dialog_reject),
                    new RejectClickListener());
        }
        mNotificationDialog = builder.create();
        mNotificationDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // Without overlay permission, the settings screen opens and the dialog stays hidden. It is
        // still kept in mNotificationDialog but not showing, so the next request creates a new
        // one.
        if (!Settings.canDrawOverlays(context)) {
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
        } else {
            mNotificationDialog.show();
        }
    }


    public final void saveRootStrapDisplayed(Context context) {
        if (context == null) {
            return;
        }
        // The cached flag is cleared while the persistent rcs_rootstrap_key_ flag is set to true.
        ConfigCache.put("is_root_strap_displayed", false);
        SharedPreferences mPreferences = context.getSharedPreferences("rcsdata",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("rcs_rootstrap_key_", true);
        // commit writes synchronously on the handler thread.
        editor.commit();
    }

    public final void countForceLogout() {
        // Example: the first three reason-32 failures only count; the fourth gives a count greater
        // than 3, so it resets to 0 and logs out.
        mOtpWaitCount++;
        if (mOtpWaitCount > 3) {
            mOtpWaitCount = 0;
            RcsAutoConfig.autoLogout();
            mIsLoginStatusIdle = true;
        }
    }

    public final void handleGroupListChange(Message msg) {
        Bundle groupListBundle = msg.getData();
        RcsLog.logDebugFormat(TAG, "handleGroupListChange: %s", msg.what);
        if (groupListBundle == null) {
            RcsLog.logError(TAG, "handleGroupListChange: groupListBundle is null");
            return;
        }
        int groupCount = groupListBundle.getInt("groupCount");
        int status = groupListBundle.getInt("status");
        // A non-zero status counts a sync failure. While retries are still allowed, the group list
        // is fetched again with retryFlag 0 and persubConfNum 20; otherwise the failed bundle is
        // forwarded to the callback.
        if (status != 0) {
            RcsAutoConfig.incrementGroupSyncFailedCount();
            if (RcsAutoConfig.isNeedRetrySyncGroup()) {
                Intent intent = new Intent();
                intent.putExtra("retryFlag", 0);
                intent.putExtra("persubConfNum", 20);
                GroupConversation.fetchGroupListForFirstLogin(intent);
            } else {
                if (sCallback != null) {
                    RcsLog.logInfoIfEnabled(TAG, "handleGroupListChange: send group list change broadcast retry");
                    sCallback.postEvent(CLIENT_CONFIG, groupListBundle);
                }
            }
            RcsLog.logErrorFormat(TAG, "handleGroupListChange status: %{public}s", status);
            return;
        }
        // On success, the bundle is forwarded, the group count is stored as the config step, and
        // the login-attempt and poll counters are zeroed.
        if (sCallback != null) {
            RcsLog.logInfoIfEnabled(TAG, "handleGroupListChange: send group list change broadcast");
            sCallback.postEvent(CLIENT_CONFIG, groupListBundle);
        }
        RcsAutoConfig.setConfigStep(groupCount);
        RcsAutoConfig.setLoginAttempts(0);
        RcsAutoConfig.setPollCount(0);

    }

    public final void toastMessage(int msgId) {
        synchronized (LOCK) {
            // Every toast in this class passes through here, so a false flag suppresses all of
            // them. The check and the show happen under LOCK.
            if (!sRegisterToastShow) {
                return;
            }
            Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
        }
    }

    public final void handleWaitOtp() {
        // The stored-number flag is set for every profile. The OTP wait is armed only on a China
        // profile.
        RcsAutoConfig.setLoginStateFlag(true);
        if (CommonUtils.isChinaProfile()) {
            RcsLog.logInfoIfEnabled(TAG, "REASON_PWD_MISSED, waiting for OTP for CMCC");
            // While this flag is true, handleLoginByAction starts no login and reason-32 failures
            // are reported. After 15 s, one delayed message clears the flag and the other counts
            // an OTP timeout; an arriving OTP cancels only the timeout message.
            ConfigCache.put("otp_should_be_handle", true);
            sendEmptyMessageDelayed(RETRY_FIRSTLOGIN_APNTYPE_CHANGE, 15000L);
            sendEmptyMessageDelayed(RETRY_FIRSTLOGIN_APN_CHANGE, 15000L);
        }
    }

    public final void handleRegisterOtpTimeout() {
        // Timeouts are counted only when a network is available. The third one turns airplane mode
        // on through SysApi.
        if (RcsAutoConfig.getNetworkType(mContext) != 2) {
            ErrorMonitor.reportRadarEvent(3,
                    1);
            mOtpTimeOutCount++;
            RcsLog.logDebugFormat(TAG, "mOtpTimeOutCount: %s", mOtpTimeOutCount);
            if (mOtpTimeOutCount == 3) {
                SysApi.setAirPlaneMode(true);
            }
        }
    }

    public final void resetLoginState() {
        // Called on every status-1 event, so each counter and each pending retry timer starts
        // fresh after a successful login.
        mRetryCount403 = 0;
        mRetryCount = 0;
        mRemedyCount = 0;
        mLoginBlocked = false;
        resetOtpRegisterCount();
        resetOtpTimeoutCount();
        // On a China profile, the DM version preference is set to 2 if it holds any other value.
        if (CommonUtils.isChinaProfile()
                && RcsAutoConfig.getPreferenceItem(
                "DM_VERSION_PREFERENCE")
                != 2) {
            RcsLog.logDebug(TAG, "update DM_CONFIG_VERSION");
            RcsAutoConfig.savePreferenceItem(
                    "DM_VERSION_PREFERENCE",
                    2);
        }
        if (hasMessages(RETRY_LOGIN_403)) {
            removeMessages(RETRY_LOGIN_403);
        }
        if (hasMessages(RETRY_LOGIN_SIM_CHANGED)) {
            removeMessages(RETRY_LOGIN_SIM_CHANGED);
        }
        if (hasMessages(RETRY_FIRSTLOGIN_APNTYPE_CHANGE)) {
            removeMessages(RETRY_FIRSTLOGIN_APNTYPE_CHANGE);
        }
        if (hasMessages(RETRY_FIRSTLOGIN_APN_CHANGE)) {
            removeMessages(RETRY_FIRSTLOGIN_APN_CHANGE);
        }
        if (hasMessages(BLOCK_OTHER_LOGIN_INTENT)) {
            removeMessages(BLOCK_OTHER_LOGIN_INTENT);
        }
        if (hasMessages(RELOGIN_SUCCESS)) {
            removeMessages(RELOGIN_SUCCESS);
        }
    }

    public final void handleAirplaneModeChanged(Context context) {
        // Airplane mode on is always passed to SysApi. Off clears the SysApi state without
        // starting a login.
        if (RcsAutoConfig.isAirplaneModeOn(context)) {
            SysApi.setAirPlaneMode(true);
            boolean isSupportAirPlaneModeLogin = "1"
                    .equals(ConfigReader.getString(
                            "rcs_support_airplane_login"));
            // Evaluated as (IMS APN not used and airplane login unsupported) or wifi not
            // connected. Example: IMS APN used and wifi connected gives false, so the client stays
            // logged in; no wifi always logs out.
            boolean needRetryLogin = !CommonUtils.isImsApnUsed()
                    && !isSupportAirPlaneModeLogin
                    || !RcsAutoConfig.isWifiConnected(context);
            if (needRetryLogin) {
                RcsLog.logInfoIfEnabled(TAG, "FORWARD_AIRPLANE_MODE_CHANGED on and trigger autoLogout");
                RcsAutoConfig.autoLogout();
                ConfigAlertDialog.dismissLoginDialogAndNotify(false);
            }
        } else {
            SysApi.setAirPlaneMode(false);
        }
    }

    public final void resetOtpRegisterCount() {
        mOtpRegisterCount = 0;
    }

    public final void retryLoginConcurrency() {
        // The concurrency retry logs in only while the login mode is 2, no OTP is awaited, and no
        // retry-after block is active.
        boolean isNoLoginByHttp503 = ConfigCache.getBoolean("otp_should_be_handle", false);
        if (RcsAutoConfig.getLoginMode() == 2
                && !isNoLoginByHttp503 && !mLoginBlocked) {
            RcsLog.logInfoIfEnabled(TAG, "retry login to prevent concurrency");
            RcsAutoConfig.setConfiguredAndRegistered(false);
            RcsAutoConfig.autoLogin(mContext, false);
        }
    }

    public final void resetOtpTimeoutCount() {
        // Airplane mode is turned off only if this handler had reached three timeouts and the
        // system airplane mode is actually off. The counter is cleared in every case.
        if (mOtpTimeOutCount >= 3 && !RcsAutoConfig.isAirplaneModeOn(mContext)) {
            SysApi.setAirPlaneMode(false);
        }
        mOtpTimeOutCount = 0;
    }

    public final void retryLoginByRetryLater() {
        if (mContext == null) {
            RcsLog.logInfoIfEnabled(TAG, "retryLoginByRetryLater mContext == null");
            return;
        }
        int netStatus = RcsAutoConfig.getNetworkType(mContext);
        RcsLog.logDebugFormat(TAG, "retryLoginByRetryLater state, netStatus: %s", netStatus);
        // Without a network, neither the count nor the state changes.
        if (netStatus != 2) {
            // Up to three retries are counted in CommonUtils. On the next call the counter resets,
            // the SIM account is marked unregistered and the client logs out.
            if (CommonUtils.getRetryLoginTime() < 3) {
                CommonUtils.setRetryLoginTime(CommonUtils.getRetryLoginTime() + 1);
                RcsLog.logInfoIfEnabled(TAG, "setConfigurationAndRegisterSuccess false, HTTP 503 and SIM open"
                        + " account fail, retryLogin =" + CommonUtils.getRetryLoginTime());
                RcsAutoConfig.setConfiguredAndRegistered(false);
                RcsAutoConfig.autoLogin(mContext, false);
            } else {
                CommonUtils.setRetryLoginTime(0);
                CommonUtils.setSimCardAccountRegister(mContext, "sim.card.account.registered.preferences", false);
                RcsAutoConfig.autoLogout();
                mIsLoginStatusIdle = true;
                RcsLog.logDebugFormat(TAG, "getSimCardAccountOpenState state: %s",
                        CommonUtils.getSimCardAccountRegisterState(mContext,
                                "sim.card.account.registered.preferences"));
            }
        } else {
            RcsLog.logInfoIfEnabled(TAG, "retryLoginByRetryLater network state can not meet login demand.");
        }
    }

    public final void handleDelayedMessage(int msgId) {
        switch (msgId) {
            // Each private timer id maps to a single action. Unknown ids are ignored.
            case RETRY_LOGIN_403:
                retryLoginFor403();
                break;
            case RETRY_LOGIN_SIM_CHANGED:
                retryLoginConcurrency();
                break;
            case RETRY_DELAY_IN_ALARM:
                retryLoginByRetryLater();
                break;
            case RETRY_FIRSTLOGIN_APNTYPE_CHANGE:
                // Ends the 15 s OTP wait window, which allows network-driven logins again.
                ConfigCache.put("otp_should_be_handle", false);
                break;
            case RETRY_FIRSTLOGIN_APN_CHANGE:
                handleRegisterOtpTimeout();
                break;
            case RETRYLOGIN_OR_PROMPT_LATER:
                autoLogoutIfOffline();
                break;
            case BLOCK_OTHER_LOGIN_INTENT:
                mLoginBlocked = false;
                break;
            case RELOGIN_SUCCESS:
                retryLoginAfterOpenAccount();
                break;
            case DELAY_SAVE_ROOTSTRAP:
                saveRootStrapDisplayed(mContext);
                break;
            default:
                break;
        }
    }

    public final void retryLoginFor403() {
        // A 403 retry that fires after the client has reached mode 1 does nothing.
        if (RcsAutoConfig.getLoginMode() != 1) {
            RcsLog.logInfoIfEnabled(TAG, "retry login for 403");
            RcsAutoConfig.autoLogin(mContext, false);
        }
    }

    public final void saveGroupNickname() {
        // An empty nickname is not sent. Otherwise it is written as config item 14 and the
        // returned code is logged.
        String groupNickname = ElroDexHelper.getNickname(mContext);
        if (TextUtils.isEmpty(groupNickname)) {
            RcsLog.logInfoIfEnabled(TAG, "saveGroupNickname-group nickname is empty, do not save");
            return;
        }
        int reason = LoginApi.setConfig(14, Integer.MAX_VALUE, groupNickname);
        RcsLog.logDebugFormat(TAG, "saveGroupNickname-reason = %s", reason);
    }

    public static void setCallback(ElroDexImpl elroDexImpl) {
        // Until this is called, every sCallback event is dropped.
        sCallback = elroDexImpl;
    }

    public static void loadRegisterToastFlag() {
        synchronized (LOCK) {
            // Defaults to false when the config has no value, which disables all toasts.
            sRegisterToastShow = ConfigReader.getBoolean("register_toast_show", false);
        }
    }

    public static void setRetryAfterPending(boolean retryAfterPending) {
        sRetryAfterPending = retryAfterPending;
    }

    public static void setMsisdnInvalidToast(boolean msisdnInvalidToast) {
        sMsisdnInvalidToast = msisdnInvalidToast;
    }

    public static void clearRetryAfterPending() {
        sRetryAfterPending = false;
    }

    /**
     * Static because it needs no handler state; it only closes the dialog.
     */
    public static class AcceptClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * An inner class, so it can reach mContext when it turns the RCS switch off after dismissing
     * the dialog.
     */
    public class RejectClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (dialog != null) {
                dialog.dismiss();
            }
            RcsAutoConfig.setRcsSwitchStatus(mContext, 0);
        }
    }
}
