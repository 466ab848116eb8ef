/*
 * Decides when and how the RCS client logs in automatically. Before it hands the IMSI and country
 * code to LoginApi, each attempt must pass checks on the RCS switch, SIM state, network type,
 * airplane mode, the configured login modes and whether a guide is on screen. Entry points such as
 * handleSimStatus, autoLoginBySms and autoLoginByUIAction lead into autoLogin. autoLogin runs
 * checkLoginPrerequisites and shouldAutoLogin, then calls startLogin under loginLock, which either
 * shows a guide or sends the login through loginAndSetState and autoLoginByImsi. All state is
 * static and shared: the rcsdata preferences and appContext set by initPrefs, flags in
 * ConfigCache, and counters each guarded by its own lock object. A separate path requests a
 * cellular network in openPsConnect, logs in from PsNetworkCallback once that network is up, and
 * releases it in closePsConnect, either directly or after a timeout in PsHandler.
 */
package app.network;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.ParallelSpaceManager;
import app.common.RcsFeatureEnabler;
import app.common.RcsLog;
import app.common.SafeParser;
import app.common.SimStateHelper;
import ipaddress.NetworkAddressUtil;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.rcs.configuration.RcsRootstrapActivity;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login.LoginCfg;
import com.hihonor.rcs.login.UserInfo;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

@SuppressLint("WorldReadableFiles")
public class RcsAutoConfig {
    /**
     * Counters shared across the service, each guarded by its own lock in the outer class:
     * configStep by countALock, loginAttempts by countBLock, pollCount by countCLock,
     * groupSyncFailedCount by countDLock and stateCode by countELock. The fields are public, but
     * reads and writes should go through the accessors so the right lock is held. resetAllCounters
     * zeroes all five.
     */
    public static class SharedCounters {
        public static int loginAttempts = 0x0;
        public static int pollCount = 0x0;
        public static int stateCode = 0x0;
        public static int configStep = 0x0;
        public static int groupSyncFailedCount = 0x0;
    }

    /**
     * Holds a login status text and flag. setLoginStateText or setLoginStateFlag creates it
     * lazily, and every access in this class happens under loginStateLock.
     */
    public static class LoginState {
        public String text;
        public boolean flag;

        public LoginState(String pText, boolean pFlag) {
            text = pText;
            flag = pFlag;
        }
    }


    /**
     * Mobile network code suffixes. isCtccSim prefixes each ctccMncs entry with "460" and compares
     * the result with the operator string.
     */
    public static final String[] cmccMncs = {"00", "02", "07"};
    public static final String[] ctccMncs = {"03", "05", "11"};
    /**
     * The letters in the count lock names do not follow field order (see SharedCounters).
     * configuredLock guards configuredAndRegistered, psLock guards the PS request and callback,
     * loginLock wraps startLogin and the LoginApi logout calls, and loginStateLock guards the
     * loginState holder.
     */
    public static final Object countALock = new Object();
    public static final Object countCLock = new Object();
    public static final Object countBLock = new Object();
    public static final Object countDLock = new Object();
    public static final Object countELock = new Object();
    public static final Object configuredLock = new Object();
    public static final Object psLock = new Object();
    public static final Object loginLock = new Object();
    public static final Object loginStateLock = new Object();

    /**
     * While true, needLoginWithNetworkAndSim refuses to log in. autoLoginBySms and
     * autoLoginByUIAction clear it before they call autoLogin.
     */
    public static boolean needAutoConfig = false;
    // Login is pending
    public static boolean loginPending = false;

    /**
     * These keep the delayed SIM initialization from being scheduled twice.
     * checkLoginPrerequisites schedules a SimConfigInitTask only while the matching count is zero
     * and then increments it. startLogin sets both back to zero once a login starts.
     */
    public static int noSimRetryCount = 0;
    public static int simRetryCount = 0;
    /**
     * Read and written only through getAutoLoginCount and setAutoLoginCount here. logout resets it
     * to zero.
     */
    public static int autoLoginCount = 0;
    /**
     * A one-shot request. autoLoginByImsi consumes it by adding an ImsRequestDM extra to the
     * login. autoLogin consumes it by calling LoginApi.setDMConfigToIms when a login was already
     * sent. Both reset it to false.
     */
    public static boolean needImsDmRequest = false;
    /**
     * Runs the SimConfigInitTask instances that checkLoginPrerequisites schedules, off the
     * caller's thread.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * PS connection state. openPsConnect sets psCallback and psNetworkRequest under psLock, and
     * closePsConnect clears them. PsNetworkCallback.onAvailable creates psThread and psHandler
     * lazily to run the no-response timeout.
     */
    public static HandlerThread psThread;
    public static PsHandler psHandler = null;
    public static PsNetworkCallback psCallback;
    public static NetworkRequest psNetworkRequest;

    /**
     * Set by initPrefs. While it is null, methods that need it return early, return a default, or
     * call initPrefs themselves.
     */
    public static SharedPreferences prefs = null;
    public static Context appContext = null;
    public static LoginState loginState = null;
    public static String pendingText = null;
    public static String pendingUserText = null;
    /**
     * Stays "0" until fetchRcsVersion replaces it with a DM value or an empty string.
     */
    public static String rcsVersion = "0";
    /**
     * Guarded by configuredLock. While it is true, needLoginWithNetworkAndSim returns false.
     * logout and a detected SIM change reset it.
     */
    public static boolean configuredAndRegistered = false;
    /**
     * Evaluated once, when the class loads. It is true only when the cdma_quiet property is false
     * or absent and telephony.lteOnCdmaDevice is exactly "1". getImsi uses it to choose the
     * CDMA/GSM IMSI lookup.
     */
    public static final boolean isLteOnCdma = !SystemPropertiesEx.getBoolean("ro.config.cdma_quiet", false)
            && "1".equals(SystemPropertiesEx.get("telephony.lteOnCdmaDevice", ""));
    /**
     * While false, handleIsRcsChinaProfileOpen skips autoLogin and triggerRemedyAction does
     * nothing. It starts true and changes only through setFirstLoginFinished.
     */
    public static boolean firstLoginFinished = true;
    /**
     * A value of 1 makes autoLoginBySms log out and mark a pending login instead of logging in,
     * and it also turns off the OTP path there.
     */
    public static int loginMode = 2;

    /**
     * Get whether a received sms triggered the login.
     *
     * @return boolean
     */
    public static boolean getReceivedSmsTrigger() {
        // Defaults to false both when the key is absent and when initPrefs has not run yet.
        // setReceivedSmsTrigger writes the same key.
        boolean receivedSmsTrigger = false;
        if (prefs != null) {
            receivedSmsTrigger = prefs.getBoolean("receivedSmsTrigger", false);
        } else {
            RcsLog.logError("RCSAutoConfig", "sSharedPreferences is null");
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "getReceivedSmsTrigger, receivedSmsTrigger: " + receivedSmsTrigger);
        return receivedSmsTrigger;
    }

    /**
     * Login with the imsi and reset the pending login state.
     *
     * @param pContext Context
     */
    public static void loginAndSetState(Context pContext) {
        // A pending login (set by autoLoginBySms in login mode 1) first resets the config version
        // and validity. The pending flag is cleared whether or not that reset succeeds.
        if (isLoginPending()) {
            RcsLog.logDebug("RCSAutoConfig",
                    "loginAndSetState, initVerAndVal: " + initVersionAndValidity());
            setLoginPending(false);
        }
        // A result of 0 means the IMSI login request was sent. Clearing
        // loginFlagWhenNetworkInstability then makes needLoginWithNetworkAndSim refuse further
        // automatic logins until logout or a SIM change sets it back to true.
        if (autoLoginByImsi(pContext) == 0) {
            ConfigCache.put("loginFlagWhenNetworkInstability", false);
        }
    }

    /**
     * Get the auto login count.
     *
     * @return int
     */
    public static int getAutoLoginCount() {
        return autoLoginCount;
    }

    /**
     * Login method.
     *
     * @param pNumber  String, phone number
     * @param pCountry String, phone country code
     */
    public static void loginServer2(String pNumber, String pCountry) {
        // Builds an auto-login, remember-password, unverified request for the given number. An
        // empty country code aborts before LoginApi is called, so no login is attempted.
        UserInfo userInfo = new UserInfo();
        LoginCfg loginCfg = new LoginCfg();

        userInfo.username = pNumber;
        if (TextUtils.isEmpty(pCountry)) {
            RcsLog.logError("RCSAutoConfig",
                    "Method: loginServer(String number, String country)"
                            + " -- country code is invalid, return");
            return;
        }
        userInfo.countryCode = pCountry;
        loginCfg.isAutoLogin = true;
        loginCfg.isRememberPassword = true;
        loginCfg.isVerified = false;
        LoginApi.login(userInfo, loginCfg);
    }

    /**
     * Get whether a login is pending.
     *
     * @return boolean
     */
    public static boolean isLoginPending() {
        return loginPending;
    }

    /**
     * Delegates to the SimStateHelper singleton. handleSimStatus calls this each time the SIM is
     * reported ready.
     */
    public static void registerSimListener(Context pContext) {
        SimStateHelper.getInstance().startSimListener(pContext);
    }

    /**
     * Parses the configured sms_port through SafeParser. shouldAutoLogin uses only whether the
     * result is zero when deciding to hold off a non-IMS login.
     */
    public static int getSmsPort() {
        String smsPort = ConfigReader.getString("sms_port");
        int port = SafeParser.safeParseInt(smsPort, 1, "RCSAutoConfig", "getSmsPort");
        RcsLog.logDebug("RCSAutoConfig", "getSmsPort value = " + port);
        return port;
    }

    /**
     * Does nothing until initPrefs has recorded appContext. If getNetworkType already reports
     * mobile (1, which includes every IMS APN case), the IMSI login is sent at once and no network
     * is requested. Otherwise a cellular internet network is requested and PsNetworkCallback takes
     * over when it becomes available. isUserOperate is only logged.
     */
    public static void openPsConnect(boolean isUserOperate) {
        RcsLog.logDebug("RCSAutoConfig", "openPsConnect isUserOperate: " + isUserOperate);
        if (null == appContext) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "AutoConfig openPsConnect enter ,sContextApp is null !");
            return;
        }
        if (1 == getNetworkType(appContext)) {
            String strImsi = getImsi(appContext);
            String strCountry = CountryCodeUtil2.getCountryCode(appContext);
            RcsLog.logAuth("openPsConnect",
                    appContext.getString(R.string.permission_netConn_tranData), null);
            int err = LoginApi.loginWithImsi(strCountry, strImsi);
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "AutoConfig "
                    + "openPsConnect enter ,RCSConst.MOBILE_CONNECTED loginWithImsi,err" + err);
            return;
        }
        // psLock keeps replacing psCallback from overlapping with closePsConnect. The nested
        // closePsConnect call takes the same monitor again, which Java allows because monitors are
        // reentrant.
        synchronized (psLock) {
            if (null != psCallback) {
                // Means cellular network had been exist, need to closePsConnect,
                // and then create a new ps network connection
                RcsLog.logDebug("RCSAutoConfig", "openPsConnect, "
                        + "the cellular network has exsited, closePsConnect and create new ps connect");
                closePsConnect();
            }
            Object connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!(connectivityManager instanceof ConnectivityManager)) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "openPsConnect openPsConnect enter ,psConnectivityManager is invalid !");
                return;
            }
            ConnectivityManager psConnectivityManager = (ConnectivityManager) connectivityManager;
            // Create the callback function
            psCallback = new PsNetworkCallback();
            psNetworkRequest = buildPsNetworkRequest().build();
            RcsLog.logInfoIfEnabled("RCSAutoConfig", " openPsConnect requestNewwork with"
                    + " NetworkRequest and sPsNetworkCallback:" + psCallback);
            try {
                psConnectivityManager.requestNetwork(psNetworkRequest, psCallback);
            } catch (RuntimeException ex) {
                RcsLog.logError("RCSAutoConfig", " openPsConnect requestNewwork case exception");
                psNetworkRequest = null;
                psCallback = null;
            }
        }
    }

    /**
     * Handle auto login when the rcs China profile is open.
     *
     * @param pContext Context
     */
    public static void handleIsRcsChinaProfileOpen(Context pContext) {
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "handleIsRcsChinaProfileOpen");
        // Until setFirstLoginFinished(true) is called, SIM-ready events do not start an automatic
        // login. Under the China profile only a USIM/LTE card qualifies; otherwise each call
        // reaches autoLogin with isUserOperate false.
        if (!firstLoginFinished) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "first login is not finished, return");
            return;
        }
        if (CommonUtils.isChinaProfile()) {
            if (CommonUtils.isUsimAndLteCard()) {
                autoLogin(pContext, false);
            }
        } else {
            autoLogin(pContext, false);
        }
    }

    /**
     * Returns the user data of every PDU in the SMS bundle, decoded as UTF-16BE and joined in
     * order. It returns an empty string for a null bundle, a missing or non-array pdus entry, or
     * an encoding failure. Entries that are not byte arrays, or whose parsed message or user data
     * is null, are skipped, so a bundle of two PDUs where one fails to parse yields only the other
     * one's text.
     */
    public static String extractSmsText(Bundle pBundle) {
        if (pBundle == null) {
            return "";
        }
        SmsMessage[] msgs = null;
        Object pdus = null;
        // Reading the bundle can throw while it unparcels. Both handlers leave pdus null, and the
        // instanceof check below turns that into an empty result.
        try {
            pdus = pBundle.get("pdus");
        } catch (BadParcelableException ex) {
            RcsLog.logError("RCSAutoConfig", "getBundleObject failed.");
        } catch (RuntimeException ex) {
            RcsLog.logError("RCSAutoConfig", "getBundleObject error.");
        }

        if (!(pdus instanceof Object[])) {
            return "";
        }
        Object[] object = (Object[]) pdus;
        int objArrayLen = object.length;
        msgs = new SmsMessage[objArrayLen];
        StringBuffer adContent = new StringBuffer();
        for (int i = 0; i < objArrayLen; i++) {
            Object obj = object[i];
            if (!(obj instanceof byte[])) {
                continue;
            }
            byte[] data = (byte[]) obj;
            msgs[i] = SmsMessage.createFromPdu(data);
            if (msgs[i] == null || msgs[i].getUserData() == null) {
                continue;
            }
            // An encoding failure on any part throws away the text already appended from earlier
            // parts and returns an empty string.
            try {
                adContent.append(new String(msgs[i].getUserData(), "UTF-16BE"));
            } catch (UnsupportedEncodingException e) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        ", can't perform the byte to String"
                                + ", and the reason is unsupport encoding");
                return "";
            }
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "autoLoginBySMS:msg parser ok!");
        String msgContent = adContent.toString();
        return msgContent;
    }

    /**
     * Reset the login status when the sim card changed.
     *
     * @param pContext Context
     */
    public static void resetLoginOnSimChange(Context pContext) {
        // isSimCardChanged has side effects: on a change it sets
        // firstLoginSuccessAfterPoweronWithSim and clears the account register state. Re-enabling
        // loginFlagWhenNetworkInstability and clearing configuredAndRegistered then lets
        // needLoginWithNetworkAndSim allow a fresh login.
        if (RcsAutoConfig.isSimCardChanged(pContext)) {
            ConfigCache.put("loginFlagWhenNetworkInstability", true);
            synchronized (configuredLock) {
                configuredAndRegistered = false;
            }
        }
    }

    /**
     * Needs appContext from initPrefs. It does nothing unless hn_rcs_version is non-zero or
     * china_profile is "1". Because the China profile sets bootstrap to true, the activity starts
     * only for a non-China profile whose rcs_rootstrap_key_ preference is false. Example:
     * hn_rcs_version 1, china_profile "0" and the key unset give bootstrap false, so the activity
     * starts.
     */
    public static void popBootstrap() {
        if (null == appContext) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "posBootstrap sContextApp is null!");
            return;
        }

        String chinaProfile = ConfigReader.getString("china_profile");
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "popBootstrap chinaProfile-" + chinaProfile);
        if ((ConfigReader.getInt("hn_rcs_version", 0) == 0
                && !"1".equals(chinaProfile))) {
            return;
        }
        boolean bootstrap;
        if ("1".equals(chinaProfile)) {
            bootstrap = true;
        } else {
            SharedPreferences sp = appContext.getSharedPreferences("rcsdata", Context.MODE_PRIVATE);
            bootstrap = sp.getBoolean("rcs_rootstrap_key_", false);
        }
        if (!bootstrap) {
            try {
                // The displayed flag is set before startActivity, so it is already true when the
                // activity runs. Both failure paths set it back to false.
                ConfigCache.put("is_root_strap_displayed", true);
                Intent intent = new Intent();
                intent.setClass(appContext, RcsRootstrapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The welcome text is read from a DM node and attached to the intent only when the
                // welcome feature is enabled.
                if (CommonUtils.isWelcomeEnabled()) {
                    String welcomMessage = SysApi.getDMConfig("./HonorExt/MSG/message");
                    intent.putExtra("rcs_welcome_message",
                            welcomMessage);
                }
                RcsLog.logInfoIfEnabled(
                        "RCSAutoConfig", "posBootstrap is excuted ,start RootstapActivity ");
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                RcsLog.logError("RCSAutoConfig", "posBootstrap startAcitivity is error");
                ConfigCache.put("is_root_strap_displayed", false);
            } catch (UnsatisfiedLinkError ex) {
                RcsLog.logError("RCSAutoConfig", "popBootstrap UnsatisfiedLinkError error");
                ConfigCache.put("is_root_strap_displayed", false);
            }
        }
    }

    /**
     * Login user change,reset login Status.
     *
     * @param pContext Context
     */
    public static void autoLoginOnUserChange(Context pContext) {
        // Runs only while a SIM is cached as present. A changed SIM marks the group list as not
        // synced, so isNeedSyncGroup can return true again, and zeroes every shared counter.
        if (ConfigCache.getBoolean("sim_stauts", false)) {
            if (RcsAutoConfig.isSimCardChanged(pContext)) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig", "autoLogin: login user is change !");
                RcsAutoConfig.recordRcsInfo("groupListSyncCompleted", false);
                resetAllCounters();
            }
        }
    }

    /**
     * Each setter takes its own lock, so the five resets are not atomic as a group. Another thread
     * can see some counters reset and others not yet.
     */
    public static void resetAllCounters() {
        setGroupSyncFailedCount(0);
        setConfigStep(0);
        setLoginAttempts(0);
        setStateCode(0);
        setPollCount(0);
    }

    /**
     * autoLogin calls this while holding loginLock. Zeroing both SIM retry counters lets
     * checkLoginPrerequisites schedule a SimConfigInitTask again on a later attempt. pIsIms is not
     * read here.
     */
    public static void startLogin(Context pContext, boolean isUserOperate, boolean pIsIms) {
        RcsLog.logInfoIfEnabled("RCSAutoConfig", " start login!");
        // login and reset sim card changed count to 0
        noSimRetryCount = 0;
        simRetryCount = 0;

        // If ui order support
        if (ConfigReader.getBoolean("ui_order_support", true)) {
            // If beta support and check ui order support
            if (ConfigCache.getBoolean("beta_support", false)) {
                // Setting need_launch to false makes isGuideOrDialogShowing report a guide as
                // shown, so later autoLogin calls stop early until something sets it back to true,
                // as autoLoginBySms does.
                CommonUtils.startGuideActivity(pContext);
                ConfigCache.put("need_launch", false);
            } else {
                // If not beta and check sim state
                boolean firstLoginSuccessAfterPoweronWithSim;
                // Without beta support, a guide replaces the login in three cases: this is the
                // first login since power-on with a SIM (the key defaults to true), the SIM is
                // absent or changed, or the user triggered the call. Only otherwise does
                // loginAndSetState send the login. isSimChangedOrNotPresent can write preferences
                // as a side effect.
                firstLoginSuccessAfterPoweronWithSim =
                        prefs.getBoolean("firstLoginSuccessAfterPoweronWithSim", true);
                boolean isSimCardChanged = isSimChangedOrNotPresent(pContext);
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "rcs_config:firstTimeLogin ="
                                + firstLoginSuccessAfterPoweronWithSim
                                + ",isSimCardChanged=" + isSimCardChanged
                                + ",isUserOperate=" + isUserOperate);
                if (firstLoginSuccessAfterPoweronWithSim || isSimCardChanged || isUserOperate) {
                    CommonUtils.startGuideActivity(pContext);
                    ConfigCache.put("need_launch", false);
                } else {
                    loginAndSetState(pContext);
                }
            }
        } else {
            // If ui order not support
            loginAndSetState(pContext);
        }
    }

    /**
     * Writes synchronously with commit. An empty key, or prefs not yet set by initPrefs, turns the
     * call into a logged no-op.
     */
    public static void recordRcsInfo(String pPreferenceItem, boolean pRecordStatus) {
        if (TextUtils.isEmpty(pPreferenceItem)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    " recordRCSInfo fail:please check parameters,String my be null or empty !");
            return;
        }
        if (prefs == null) {
            RcsLog.logError("RCSAutoConfig",
                    "recordRCSInfo, sSharedPreferences is null!");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pPreferenceItem, pRecordStatus);
        editor.commit();
        RcsLog.logInfoIfEnabled("RCSAutoConfig", " recordRCSInfo success!");
    }

    /**
     * Returns -1 while a delayed SIM initialization is involved and 0 when the login checks may
     * continue. A user-triggered call always gets 0. pIsIms is not read.
     */
    public static int checkLoginPrerequisites(
            Context pContext, boolean pIsIms, boolean isUserOperate) {
        int result = 0;

        if (!isUserOperate) {
            // The input is not user operation
            boolean simCardStatus = ConfigCache.getBoolean("sim_stauts", false);
            // The first time no SIM is seen, a task is scheduled and -1 is returned, even if
            // tryAcquireInit refuses. On a later call with still no SIM, noSimRetryCount is 1, so
            // the else branch runs, its test fails on simCardStatus, and the method returns 0.
            if (!simCardStatus && noSimRetryCount == 0) {
                // The sim is not ready and the sim observer has not been started
                // Delay 10 seconds to listen sim;
                if (SimConfigInitTask.tryAcquireInit()) {
                    Runnable simInitTask = new SimConfigInitTask(pContext, 10000, 0);
                    executor.execute(simInitTask);
                    noSimRetryCount++;
                    ConfigCache.put("need_launch", false);
                    RcsLog.logInfoIfEnabled("RCSAutoConfig",
                            "no sim card, delay 10 seconds to start");
                }
                result = -1;
            } else {
                // Sim state is ready but countryCode or imsi may not be ready
                boolean isImsiCountryCodeEmpty = true;
                String strCountry = CountryCodeUtil2.getCountryCode(pContext);
                String strImsi = getImsi(pContext);
                if (!TextUtils.isEmpty(strCountry)
                        && !TextUtils.isEmpty(strImsi)) {
                    isImsiCountryCodeEmpty = false;
                }
                // Only a present SIM with a missing country code or IMSI schedules the second kind
                // of task, once, with its own arguments. A present SIM that has both values falls
                // through and returns 0.
                if (simCardStatus && isImsiCountryCodeEmpty && simRetryCount == 0) {
                    // Sim is ready and sim observer has not been stated
                    // countryCode and imsi has error state re-register observer
                    if (SimConfigInitTask.tryAcquireInit()) {
                        Runnable simInitTask = new SimConfigInitTask(pContext, 15000, 1);
                        executor.execute(simInitTask);
                        ConfigCache.put("need_launch", false);
                        simRetryCount++;
                        RcsLog.logInfoIfEnabled(
                                "RCSAutoConfig",
                                "sim card is present,but countryCode or imsi is null");
                    }
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Write information to SharedPreferences by specified key.
     *
     * @param pStrPref String
     * @param pValue   int
     */
    public static void savePreferenceItem(String pStrPref, int pValue) {
        // Empty keys are ignored silently, while missing prefs are logged. commit writes
        // synchronously. getPreferenceItem reads these int keys back.
        if (TextUtils.isEmpty(pStrPref)) {
            return;
        }

        if (prefs == null) {
            RcsLog.logError("RCSAutoConfig",
                    "savePreferenceItem,"
                            + " sSharedPreferences is null!");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(pStrPref, pValue);
        editor.commit();
    }

    /**
     * Reacts to the SIM state reported by TelephonyManager. The IMEI is sent to LoginApi before
     * the switch, so that happens for every state. Any state other than ready or absent, such as
     * PIN required, marks the SIM as not present.
     */
    public static void handleSimStatus(Context pContext) {
        if (pContext == null) {
            return;
        }

        TelephonyManager tm = pContext.getSystemService(TelephonyManager.class);
        if (tm == null) {
            RcsLog.logError("RCSAutoConfig", "handleSimStatus: TelephonyManager is null.");
            return;
        }

        int simState = tm.getSimState();
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "sim state = " + simState);

        setImeiConfig(pContext);
        switch (simState) {
            default:
                RcsLog.logInfoIfEnabled("RCSAutoConfig", "SIM_STATE_NOT_READY");
                ConfigCache.put("sim_stauts", false);
                break;
            case TelephonyManager.SIM_STATE_READY:
                registerSimListener(pContext);
                resetLoginOnSimChange(pContext);
                // sim_stauts must be true before handleIsRcsChinaProfileOpen, because the
                // prerequisite and login-mode checks inside autoLogin read it.
                // ConfigReader.loadAll runs only after that login attempt.
                ConfigCache.put("sim_stauts", true);

                // The resolved number-match value is stored in RcsService and then read back to
                // set the maximum URI length used for comparisons.
                NumMatchConfig numMatchConfig = new NumMatchConfig(pContext);
                int numMatch = numMatchConfig.resolveMatchNum();
                RcsService.setNumMatch(numMatch);
                SysApi.PhoneUtils.setMaxUriLenForCmp(RcsService.getNumMatch());
                handleIsRcsChinaProfileOpen(pContext);
                ConfigReader.loadAll(pContext);
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                // SIM absent: record groupListSyncCompleted status, reset all
                // counts, logout and clear the disconnect notification and dialog.
                int defaultDataId = SubscriptionManager.getDefaultDataSubscriptionId();
                // Teardown is skipped when CommonUtils reports the SIM in the default data
                // subscription's slot as ready. Otherwise the group sync flag and counters are
                // reset, the user is logged out, and the disconnect notification and login dialog
                // are cleared.
                int dataSimSlot = CommonUtils.getSimSlot(defaultDataId);
                if (!CommonUtils.isSimReadyForSlot(pContext, dataSimSlot)) {
                    RcsAutoConfig.recordRcsInfo("groupListSyncCompleted", false);
                    resetAllCounters();
                    autoLogout();
                    CommonUtils.cancelDisconnectNotification(pContext);
                    ConfigAlertDialog.dismissLoginDialogAndNotify(false);
                }
                break;
        }
    }

    public static void setNeedAutoConfig(boolean pStatus) {
        RcsAutoConfig.needAutoConfig = pStatus;
    }

    /**
     * Uses countBLock, the same lock as setLoginAttempts.
     */
    public static void incrementLoginAttempts() {
        synchronized (countBLock) {
            SharedCounters.loginAttempts++;
        }
    }

    public static void setConfiguredAndRegistered(boolean pConfiguredAndRegistered) {
        synchronized (configuredLock) {
            RcsAutoConfig.configuredAndRegistered = pConfiguredAndRegistered;
        }
    }

    public static void incrementGroupSyncFailedCount() {
        synchronized (countDLock) {
            SharedCounters.groupSyncFailedCount++;
        }
    }

    /**
     * Set sIsFirstLoginFinished.
     *
     * @param pFlag the value of boolean
     */
    public static void setFirstLoginFinished(boolean pFlag) {
        firstLoginFinished = pFlag;
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "sIsFirstLoginFinished: " + firstLoginFinished);
    }

    public static void incrementPollCount() {
        synchronized (countCLock) {
            SharedCounters.pollCount++;
        }
    }

    public static void setLoginAttempts(int pLoginAttempts) {
        synchronized (countBLock) {
            SharedCounters.loginAttempts = pLoginAttempts;
        }
    }

    /**
     * Init LoginApi for otp parser.
     */
    public static void initOtpParserMode() {
        // Normalizes otp_parser_by_ui to "0" or "1", with empty or any other value treated as "1".
        // It passes the value to LoginApi.setConfig and caches whether the UI parses OTPs.
        // Example: "2" becomes "1", so isUIParser is true unless setConfig returns the error code
        // 1, which forces it to false.
        String otpParserByUi = ConfigReader.getString("otp_parser_by_ui");
        if (!TextUtils.isEmpty(otpParserByUi)) {
            if (!"1".equals(otpParserByUi)
                    && !"0".equals(otpParserByUi)) {
                otpParserByUi = "1";
            }
        } else {
            otpParserByUi = "1";
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                " isOtpParserByUI:otpParser = " + otpParserByUi);
        boolean isUIParser;
        isUIParser = !"0".equals((otpParserByUi));
        int errorCode = LoginApi.setConfig(
                68, Integer.MAX_VALUE, otpParserByUi);
        if (errorCode == 1) {
            isUIParser = false;
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    " isOtpParserByUI:LoginApi.setConfig error! ");
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                " isOtpParserByUI:isUiParser = " + isUIParser);
        ConfigCache.put("otp_parser", isUIParser);
    }

    public static void setConfigStep(int pConfigStep) {
        synchronized (countALock) {
            SharedCounters.configStep = pConfigStep;
        }
    }

    /**
     * Also records pContext as appContext, which openPsConnect, closePsConnect, popBootstrap,
     * isNeedPopPsGuide and PsNetworkCallback rely on. A null context leaves both fields unchanged.
     * MODE_MULTI_PROCESS asks the platform to recheck the file for changes made by other processes
     * when it is next obtained.
     */
    public static void initPrefs(Context pContext) {
        if (null == pContext) {
            return;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                " init RCSSharedPreferences for RCS Login !");
        prefs = pContext.getSharedPreferences("rcsdata", Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
        appContext = pContext;
    }

    public static void setGroupSyncFailedCount(int pGroupSyncFailedCount) {
        synchronized (countDLock) {
            SharedCounters.groupSyncFailedCount = pGroupSyncFailedCount;
        }
    }

    /**
     * Init Rcs client version.
     */
    public static void initRcsClientVersion() {
        // Builds platform-major.minor only when all three values are present and match their
        // patterns: 1 to 9 letters or digits for the platform, 1 to 2 digits for each version
        // part. Otherwise the fixed default is sent. Example: "abc", "2", "10" gives "abc-2.10",
        // while a major of "100" fails its pattern and keeps the default.
        String platform = ConfigReader.getString("Platform");
        String versionMajor = ConfigReader.getString("VersionMajor");
        String versionMinor = ConfigReader.getString("VersionMinor");
        String clientVersion = "RCSAndrd-1.0";
        if (!(TextUtils.isEmpty(platform))
                && !(TextUtils.isEmpty(versionMajor))
                && !(TextUtils.isEmpty(versionMinor))) {
            boolean platFormMatched = Pattern.matches("^[0-9a-zA-Z]{1,9}$", platform);
            boolean primaryVersionMatched = Pattern.matches("^[0-9]{1,2}$", versionMajor);
            boolean subVersionMatched = Pattern.matches("^[0-9]{1,2}$", versionMinor);
            if (platFormMatched && primaryVersionMatched && subVersionMatched) {
                StringBuilder cilentVersionSB = new StringBuilder();
                cilentVersionSB.append(platform).append("-").append(versionMajor)
                        .append(".").append(versionMinor);
                clientVersion = cilentVersionSB.toString();
            } else {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        " initRcsClientVersion:get clientVersion from rcs xml error!");
            }
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                " initRcsClientVersion:clientVersion = " + clientVersion);
        int errorCode = LoginApi.setConfig(66,
                Integer.MAX_VALUE, clientVersion);
        if (errorCode == 1) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    " initRcsClientVersion:LoginApi.setConfig error! ");
        }
    }

    public static void setStateCode(int pStateCode) {
        synchronized (countELock) {
            SharedCounters.stateCode = pStateCode;
        }
    }

    /**
     * Falls back to the fixed port when the configured value is not an integer or lies outside 0
     * to 65535, for example "70000" or "abc". If LoginApi rejects the chosen port with error code
     * 1, the fallback is cached instead. ConfigCache therefore holds the chosen port, or the
     * fallback after a rejection.
     */
    public static void initSmsPort() {
        String targetSmsPort = ConfigReader.getString("sms_port");
        String srcSmsPort = "37273";

        try {
            int tmpPort = SafeParser.parseIntOrThrow(targetSmsPort);
            if (tmpPort < 0 || tmpPort > 65535) {
                targetSmsPort = srcSmsPort;
            }
        } catch (IllegalArgumentException ex) {
            RcsLog.logError("RCSAutoConfig", "initSmsPort has an exception.");
            targetSmsPort = srcSmsPort;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                " initSmsPort:smsPort = " + targetSmsPort);
        int errorCode = LoginApi.setSmsPort(targetSmsPort);
        if (errorCode == 1) {
            targetSmsPort = srcSmsPort;
            ConfigCache.put("sms_port", targetSmsPort);
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    " initSmsPort:LoginApi.setSmsPort error! ");
        } else {
            ConfigCache.put("sms_port", targetSmsPort);
        }
    }

    /**
     * Sends the IMEI of slot 0 to LoginApi. Nothing is sent when it is null.
     */
    public static void setImeiConfig(Context pContext) {
        Object telephonyManager = pContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(telephonyManager instanceof TelephonyManager)) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) telephonyManager;
        if (tm.getImei(0) != null) {
            LoginApi.setConfig(33, Integer.MAX_VALUE, tm.getImei(0));
        } else {
            RcsLog.logError("RCSAutoConfig", "IMEI is null");
        }
    }

    /**
     * Calls SysApi.setConfigVersionsInfo with zeros and returns its result. autoLoginBySms
     * proceeds only on 0, while loginAndSetState only logs the value.
     */
    public static int initVersionAndValidity() {
        int ret = SysApi.setConfigVersionsInfo(0, 0);
        if (ret != 0) {
            RcsLog.logError("RCSAutoConfig",
                    "autoLoginByUIAction:setParamAfterReject error !");
        }
        return ret;
    }

    /**
     * Initializes prefs from pContext when needed, which also replaces appContext. The else branch
     * covers initPrefs leaving prefs null.
     */
    public static void setLastOffLineTime(Context pContext, long pLastOffLineTime) {
        if (pContext == null) {
            return;
        }
        if (prefs == null) {
            RcsAutoConfig.initPrefs(pContext);
        }
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastOffLineTime", pLastOffLineTime);
            editor.commit();
        } else {
            RcsLog.logError("RCSAutoConfig",
                    "setLastOffLineTime, sSharedPreferences is null");
        }
    }

    /**
     * Judge current phone is airplane mode.
     *
     * @param pContext Context
     * @return boolean true, is airplane; or false, not.
     */
    public static boolean isAirplaneModeOn(Context pContext) {
        // Reads the global airplane setting with a default of 0. A null context or resolver
        // reports airplane mode as off.
        boolean result = false;

        if ((pContext != null) && (pContext.getContentResolver() != null)) {
            int airplaneMode = Settings.Global.getInt(pContext.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "airplaneMode : " + ((airplaneMode == 1) ? "yes" : "no"));
            result = (airplaneMode == 1);
        }
        return result;
    }

    /**
     * Set the login state text.
     *
     * @param pText String
     */
    public static void setLoginStateText(String pText) {
        // On first use this creates the holder with the flag false. Afterwards it changes only the
        // text and leaves the flag as it is.
        synchronized (loginStateLock) {
            if (null == loginState) {
                loginState = new LoginState(pText, false);
            } else {
                loginState.text = pText;
            }
        }
    }

    /**
     * Uses the registered network operator, not the SIM operator, and needs an exact match with
     * "460" plus a ctccMncs entry. So "46003" matches and "460030" does not.
     */
    public static boolean isCtccSim(Context pContext) {
        if (null == pContext) {
            return false;
        }

        TelephonyManager tm = pContext.getSystemService(TelephonyManager.class);
        if (tm == null) {
            return false;
        }
        String simOper = tm.getNetworkOperator();
        if (TextUtils.isEmpty(simOper)) {
            return false;
        }
        for (String mnc : ctccMncs) {
            String ctccOper = "460" + mnc;
            if (simOper.equals(ctccOper)) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig", "ctccSimCheck: return true!");
                return true;
            }
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "ctccSimCheck: return false!");
        return false;
    }

    /**
     * Set storage login the flag.
     *
     * @param pFlag boolean flag
     */
    public static void setLoginStateFlag(boolean pFlag) {
        // A holder created here starts with an empty text. An existing holder keeps its text.
        synchronized (loginStateLock) {
            if (null == loginState) {
                loginState = new LoginState("", pFlag);
            } else {
                loginState.flag = pFlag;
            }
        }
    }

    public static boolean isFirstLoginFinished() {
        return firstLoginFinished;
    }

    /**
     * Set login mode.
     *
     * @param pMode int
     */
    public static void setLoginMode(int pMode) {
        loginMode = pMode;
    }

    /**
     * Judge first time login with sim card.
     *
     * @return boolean  firstFlag
     */
    public static boolean isFirstTimeLogin() {
        // Defaults to true when the key is absent or prefs is null. isSimCardChanged sets the key
        // back to true on a change. needLoginWithNetworkAndSim reads the same key but treats null
        // prefs as false.
        boolean firstFlag = true;

        if (prefs != null) {
            firstFlag = prefs.getBoolean("firstLoginSuccessAfterPoweronWithSim", true);
        } else {
            RcsLog.logError("RCSAutoConfig",
                    "sSharedPreferences is null");
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "isFirstTimeLogin, firstFlag: " + firstFlag);
        return firstFlag;
    }

    /**
     * Write the rcs switch state to the settings DB.
     *
     * @param pContext Context
     * @param state    switch state
     */
    public static void setRcsSwitchStatus(Context pContext, int state) {
        // Writes hn_rcs_switcher to Settings.Secure and only logs whether the write succeeded. The
        // caller is not told about a failed write.
        if (null == pContext) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "enter function [setRcsSwitchStatus], context is null");
            return;
        }

        boolean isSuccessed = false;
        try {
            isSuccessed = Settings.Secure.putInt(pContext.getContentResolver(), "hn_rcs_switcher",
                    state);
        } catch (IllegalArgumentException ex) {
            RcsLog.logError("RCSAutoConfig", "setRcsSwitchStatus error");
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "enter function "
                        + "[setRcsSwitchStatus], write DB return value is ["
                        + isSuccessed + "]");
    }

    /**
     * Check sms args.
     *
     * @param pContext Context
     * @param pContent sms content
     * @return boolean
     */
    public static boolean checkSmsAutoLogin(Context pContext, String pContent) {
        // Treats the SMS as a config trigger when it contains "-rcscfg" (or, failing that,
        // "-rcsconfiguration") and the text before the marker equals the current IMSI or the DM
        // private user identity. Example: for "12345-rcscfg fqdn=host", impi is "12345", ix
        // becomes 12, "fqdn=" is found at 13 and fqdn is "host". fqdn is only logged.
        if (TextUtils.isEmpty(pContent)) {
            return false;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "autoLoginBySMS:start!");
        int ix = pContent.indexOf("-rcscfg");
        String impi;
        String fqdn = null;
        if (ix >= 0) {
            impi = pContent.substring(0, ix);
            // Skip "-rcscfg"
            ix += 7;
            int nTemp = pContent.indexOf("fqdn=", ix);
            if (nTemp >= 0) {
                // Skip "fqdn="
                fqdn = pContent.substring(nTemp + 5);
            }
        } else {
            ix = pContent.indexOf("-rcsconfiguration");
            if (ix < 0) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "autoLoginBySMS:rcscfg not found");
                return false;
            }
            impi = pContent.substring(0, ix);
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "autoLoginBySMS: fqdn = " + fqdn);
        // A message that starts with the marker yields an empty impi and is rejected.
        if (TextUtils.isEmpty(impi)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "autoLoginBySMS:invalid user id");
            return false;
        }

        boolean imsiRet = impi.equals(getImsi(pContext));
        boolean impiRet = impi.equals(SysApi.getDMConfig("./3GPP_IMS/RCS/Private_user_identity"));
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "autoLoginBySMS:imsi: " + imsiRet + ", impi: " + impiRet);
        return (imsiRet || impiRet);
    }

    /**
     * A non-empty rcsDisabledState DM value takes precedence and is both cached and returned.
     * Otherwise the version node is used, with null mapped to an empty string.
     */
    public static String fetchRcsVersion() {
        String rcsSwitchFromRoot = SysApi.getDMConfig("./APPLICATION/Service/rcsDisabledState");
        if (!TextUtils.isEmpty(rcsSwitchFromRoot)) {
            rcsVersion = rcsSwitchFromRoot;
            return rcsSwitchFromRoot;
        } else {
            String version = SysApi.getDMConfig("./HonorExt/VERS/version");
            if (version != null) {
                rcsVersion = version;
            } else {
                rcsVersion = "";
            }
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "version = " + rcsVersion);
            return rcsVersion;
        }
    }

    public static String getRcsVersion() {
        return rcsVersion;
    }

    /**
     * Check whether the guide interface, the login dialog or the disconnected
     * notification is already shown.
     *
     * @param pContext Context
     * @return boolean
     */
    public static boolean isGuideOrDialogShowing(Context pContext) {
        // need_launch defaults to true, so only an explicit false (set when a guide or SIM init
        // task starts) counts as a guide on screen. Apart from that, a disconnected notification
        // or a visible login dialog also stops autoLogin.
        if (!ConfigCache.getBoolean("need_launch", true)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "autoLogin:guide interface already exist,don't need popup guide interface");
            return true;
        }
        if (!CommonUtils.isHasDisconnectedNotification(pContext)
                && !ConfigAlertDialog.isLoginDialogShowing()) {
            return false;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "autoLogin: loginAlertDialog or disconnected notification already exist");
        return true;
    }

    /**
     * Record whether a received sms triggered the login.
     *
     * @param pContext      Context
     * @param isOtpReceived boolean
     */
    public static void setReceivedSmsTrigger(Context pContext, boolean isOtpReceived) {
        // A null context skips the write entirely. Otherwise prefs is initialized on demand so
        // that getReceivedSmsTrigger can read the flag back.
        if (pContext != null) {
            if (prefs == null) {
                initPrefs(pContext);
            }
            recordRcsInfo("receivedSmsTrigger", isOtpReceived);
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "setReceivedSmsTrigger, isOtpReceived: " + isOtpReceived);
        }
    }

    /**
     * Auto login method.
     *
     * @param pContext Context
     * @param isUserOperate boolean for user operation
     */
    public static synchronized void autoLogin(Context pContext, boolean isUserOperate) {
        // Static synchronized, so every caller serializes on the class monitor. The gates below
        // stop at the first failure: RCS enabled, default data SIM not parallel, default SMS app
        // for non-IMS, not powering off, no guide or dialog showing, prerequisites met, and
        // shouldAutoLogin.
        if (pContext == null) {
            return;
        }
        if (isAutoLoginBlocked(pContext, isUserOperate)) {
            // Blocked to do auto login
            return;
        }

        int dataId = SubscriptionManager.getDefaultDataSubscriptionId();
        // When the default data subscription belongs to a parallel SIM, the whole process is
        // killed rather than only skipping the login.
        if (ParallelSpaceManager.getInstance().isParallelSim(dataId)) {
            RcsLog.logDebug("RCSAutoConfig", "Default sim is para sim.");
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // If it is a non-IMS login, check if the vendor MMS is the default message application
        boolean isImsApnUsed = CommonUtils.isImsApnUsed();
        // A non-IMS login continues only when the default SMS package is the messaging package
        // named here.
        if ((!isImsApnUsed)
                && (!"com.hihonor.mms".equals(Telephony.Sms.getDefaultSmsPackage(pContext)))) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "acme mms is not default message application return");
            return;
        }
        // If system power off, return the login trigger
        if (ConfigCache.getBoolean("power_off", false)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "Do not care this action when system power off !");
            return;
        }
        // This runs before the guide check, so a SIM change resets the counters and the group sync
        // flag even when autoLogin then stops.
        autoLoginOnUserChange(pContext);

        if (isGuideOrDialogShowing(pContext)) {
            return;
        }

        // Check preconditions for login
        int ret = checkLoginPrerequisites(pContext, isImsApnUsed, isUserOperate);
        if (ret != 0) {
            return;
        }

        // When no login is needed, the only work left is a pending IMS DM request. It is sent only
        // when loginFlagWhenNetworkInstability is false, which loginAndSetState sets after a login
        // request goes out. So the DM config reaches a session that was already started.
        if (!shouldAutoLogin(pContext)) {
            boolean loginFlag = ConfigCache.getBoolean("loginFlagWhenNetworkInstability", true);
            if (!needImsDmRequest || loginFlag) {
                return;
            }
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "Already registered, set dm configuration to ims.");
            LoginApi.setDMConfigToIms();
            needImsDmRequest = false;
            return;
        }

        RcsLog.logInfoIfEnabled("RCSAutoConfig", " start login!");

        // loginLock serializes startLogin with logout, which takes the same lock around its
        // LoginApi call.
        synchronized (loginLock) {
            startLogin(pContext, isUserOperate, isImsApnUsed);
        }
    }

    /**
     * Auto login with the imsi and country code of the default data sim.
     *
     * @param pContext Context
     * @return int 0 if the login request was sent, otherwise 1
     */
    public static int autoLoginByImsi(Context pContext) {
        // Returns 0 once a login request is sent and 1 for each refusal: null context, RCS switch
        // off, a card that is not USIM/LTE under the China profile, or an empty IMSI or country
        // code. The login-visible flag is cleared before the IMSI check, so it is cleared even
        // when the login is then refused.
        if (pContext == null) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "context is null return ");
            return 1;
        }
        if (!isRcsSwitchOn()) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "rcs switch off");
            return 1;
        }
        if (CommonUtils.isChinaProfile() && !CommonUtils.isUsimAndLteCard()) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "autoLoginByImsi current sim card is not ready or USIM Card ,return directly!");
            return 1;
        }
        String strImsi = getImsi(pContext);
        String strCountry = CountryCodeUtil2.getCountryCode(pContext);
        ConfigAlertDialog.setLoginVisible(false);
        if (!TextUtils.isEmpty(strImsi) && !TextUtils.isEmpty(strCountry)) {
            Intent dmRequest;
            // needImsDmRequest is consumed only when the request is actually sent. A refusal above
            // leaves it set for the next attempt.
            if (needImsDmRequest) {
                dmRequest = new Intent();
                dmRequest.putExtra("ImsRequestDM", true);
                needImsDmRequest = false;
            } else {
                dmRequest = null;
            }
            RcsLog.logAuth("autoLogin",
                    pContext.getString(R.string.permission_netConn_tranData), null);
            RcsLog.logInfoFormatIfEnabled("RCSAutoConfig", "login response code:%d",
                    LoginApi.loginWithImsi(strCountry, strImsi, dmRequest));
            return 0;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "Get imsi or country code error !");
        return 1;
    }

    /**
     * Returns the stored need_pop_ps_guide flag when the data slot's SIM serial matches the last
     * stored serial, and true otherwise, including when prefs is null. A new non-empty serial is
     * stored and the flag reset to true. Example: with no stored serial the last value is "empty",
     * and a SIM with no readable serial gives "". They differ, nothing is stored, and true is
     * returned.
     */
    public static boolean isNeedPopPsGuide() {
        boolean needPop = true;
        int defaultDataId = SubscriptionManager.getDefaultDataSubscriptionId();
        int dataSimSlot = CommonUtils.getSimSlot(defaultDataId);
        String lastSimcardSerial = getLastSimcardSerial();
        String newSimcardSerial = getSimSerial(appContext, dataSimSlot);
        if (prefs == null) {
            RcsLog.logError("RCSAutoConfig",
                    "isNeedPopPsGuide: sSharedPreferences is null.");
            return needPop;
        }
        if (TextUtils.equals(newSimcardSerial, lastSimcardSerial)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "isNeedPopPsGuide: serial is the same as last one.");
            needPop = prefs.getBoolean("need_pop_ps_guide", true);
        } else {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "isNeedPopPsGuide: serial is changed.");
            if (!TextUtils.isEmpty(newSimcardSerial)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_simcard_serial", newSimcardSerial);
                editor.commit();
                recordRcsInfo("need_pop_ps_guide", true);
            }
        }

        return needPop;
    }


    /**
     * Auto login by SMS method.
     *
     * @param pContext Context
     * @param pBundle  Bundle
     * @return boolean
     */
    public static boolean autoLoginBySms(Context pContext, Bundle pBundle) {
        // Handles an incoming SMS bundle in two independent ways. A config trigger addressed to
        // this SIM either logs out and marks a login pending (login mode 1), or resets version
        // info, turns mobile data off and runs autoLogin. Separately, text that can count as an
        // OTP is forwarded when otp_should_be_handle is set. Returns true only when the OTP was
        // forwarded.
        String msgContent = extractSmsText(pBundle);
        if (!TextUtils.isEmpty(msgContent)) {
            // The do-while(false) lets break act as an early exit from the trigger handling.
            do {
                if (!checkSmsAutoLogin(pContext, msgContent)) {
                    break;
                }
                // Setting need_launch to true lifts the guide block in isGuideOrDialogShowing, so
                // the autoLogin below is not stopped by an earlier guide.
                ConfigCache.put("need_launch", true);
                // In login mode 1 the current session is logged out. loginPending then makes the
                // next loginAndSetState reset version info first.
                if (getLoginMode() == 1) {
                    autoLogout();
                    loginPending = true;
                } else {
                    int ret = initVersionAndValidity();
                    if (ret == 0) {
                        CommonUtils.setDataEnabled(pContext, false);
                        needAutoConfig = false;
                        RcsLog.logInfoIfEnabled("RCSAutoConfig", "autoLoginBySms :autoLogin !");
                        autoLogin(pContext, false);
                    } else {
                        RcsLog.logError("RCSAutoConfig",
                                "autoLoginBySms :initVersionAndValidity error !");
                    }
                }
            } while (false);
        }
        boolean result = false;
        // This is evaluated whether or not the trigger branch ran. A message of eight characters
        // or fewer, outside login mode 1, counts as an OTP.
        if ((!TextUtils.isEmpty(msgContent)) && (isOtpLengthValid(msgContent))
                && (getLoginMode() != 1)) {
            if (!ConfigCache.getBoolean("otp_should_be_handle", false)) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "autoLoginBySms :otp trigered by other joyn client!");
                return false;
            }
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "StartACSRegisterRequestWithOTP !");
            LoginApi.StartACSRegisterRequestWithOTP("", msgContent);
            result = true;
        }
        return result;
    }

    /**
     * @return boolean true need retry by times check
     *            false need not retry by times check
     */
    public static boolean isNeedRetrySyncGroup() {
        // Retry is allowed while the failure count is at most 3: counts 0 to 3 return true, and 4
        // or more return false. The increment and set methods update the count under the same
        // lock.
        synchronized (countDLock) {
            if (SharedCounters.groupSyncFailedCount > 3) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "isNeedRetrySyncGroup mGroupSyncFailedCount = "
                                + SharedCounters.groupSyncFailedCount);
                return false;
            } else {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "isNeedRetrySyncGroup mGroupSyncFailedCount = "
                                + SharedCounters.groupSyncFailedCount
                                + " AutoRetry = 3");
                return true;
            }
        }
    }

    /**
     * Execute auto login with last confirm option.
     *
     * @param pContext Context
     */
    public static void autoLoginByUIAction(Context pContext) {
        // needAutoConfig is cleared first because needLoginWithNetworkAndSim refuses to log in
        // while it is set. autoLogin runs only if SysApi.setParamAfterReject returns 0.
        setNeedAutoConfig(false);
        int iRet = SysApi.setParamAfterReject(0, 0);
        if (iRet == 0) {
            autoLogin(pContext, false);
        } else {
            RcsLog.logError("RCSAutoConfig",
                    "autoLoginByUIAction:setParamAfterReject error !");
        }
    }

    /**
     * @return boolean true if the China profile group list still needs to be synced
     */
    public static boolean isNeedSyncGroup() {
        // Sync is needed only under the China profile (china_profile "1" in ConfigCache, default
        // "0"), when the CommonUtils cached value is not "0" and groupListSyncCompleted is not
        // recorded. With prefs null the completed flag cannot be read, so true is returned.
        if (!"1".equals(ConfigCache.getString("china_profile", "0"))
                || "0".equals(CommonUtils.getCachedValue())) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "isNeedSyncGroup, not China Profile");
            return false;
        }
        if (prefs != null && prefs.getBoolean("groupListSyncCompleted", false)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "isNeedSyncGroup sync is completed");
            return false;
        }
        return true;
    }

    /**
     * Logout, reset login status.
     */
    public static void autoLogout() {
        logout(false);
    }

    /**
     * Check login state, rcs switch and login mode.
     *
     * @param pContext            Context
     * @param isWithSim           boolean
     * @param isRcsSwitch         boolean
     * @param pFirstTimeLoginMode int
     * @param pOnceAgainLoginMode int
     * @return boolean
     */
    public static boolean needLoginWithNetworkAndSim(Context pContext, boolean isWithSim,
                                                      boolean isRcsSwitch, int pFirstTimeLoginMode, int pOnceAgainLoginMode) {

        // Returns false while already configured and registered, while
        // loginFlagWhenNetworkInstability is false, while needAutoConfig is set, or before OOBE
        // finishes. After that, beta support with isWithSim logs in whatever the mode is, and a
        // supported but closed RCS switch refuses. Otherwise the first-time or once-again login
        // mode decides. shouldAutoLogin passes ui_order_support as isWithSim.
        boolean isOOBEFinish = ConfigCache.getBoolean("oobe_finish", false);
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "isOOBEFinish = " + isOOBEFinish);
        synchronized (configuredLock) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "sIsConfigurationAndRegisterSuccess = "
                            + configuredAndRegistered);
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "sIsNeedAutoConfigurationAfterReboot = "
                            + needAutoConfig);
            boolean bRcsLoginFlagNetworkInstability = ConfigCache.getBoolean(
                    "loginFlagWhenNetworkInstability", true);
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "bRcsLoginFlagNetworkInstability = "
                            + bRcsLoginFlagNetworkInstability);
            if (configuredAndRegistered || !bRcsLoginFlagNetworkInstability || needAutoConfig
                    || !isOOBEFinish) {
                return false;
            }
            // RCS beta login
            if (isWithSim && ConfigCache.getBoolean("beta_support", false)) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "needLoginWithNetworkAndSim: beta login!");
                return true;
            }
            // RCS switch check
            if (isRcsSwitch && !isRcsSwitchOn()) {
                RcsLog.logError("RCSAutoConfig",
                        "needLoginWithNetworkAndSim: rcsSwitch closed ");
                return false;
            }
            boolean first;
            // Null prefs counts as not a first login here, so the once-again mode applies.
            // isFirstTimeLogin treats null prefs as true instead.
            first = (prefs != null) ? prefs.getBoolean(
                    "firstLoginSuccessAfterPoweronWithSim", true) : false;

            return needLoginByTimes(pContext, first, pFirstTimeLoginMode, pOnceAgainLoginMode);
        }
    }

    /**
     * withRcsSwitch chooses LoginApi.logoutWithRcsSwitch(true) over a plain logout. Afterwards
     * loginFlagWhenNetworkInstability is true and configuredAndRegistered is false, so
     * needLoginWithNetworkAndSim may allow the next automatic login, and autoLoginCount restarts
     * at 0.
     */
    public static void logout(boolean withRcsSwitch) {
        synchronized (loginLock) {
            if (withRcsSwitch) {
                LoginApi.logoutWithRcsSwitch(true);
            } else {
                LoginApi.logout();
            }
        }
        ConfigCache.put("loginFlagWhenNetworkInstability", true);
        synchronized (configuredLock) {
            configuredAndRegistered = false;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", " auto Logout!");
        autoLoginCount = 0;
    }

    /**
     * Ready means wifi (0) or mobile (1) from getNetworkType, plus at least one of the two flags
     * set. shouldAutoLogin passes ui_order_support and the cached SIM presence, so with UI order
     * support a missing SIM still passes this check.
     */
    public static boolean isNetworkAndSimReady(Context pContext, boolean isWithSim,
                                                boolean isCheckSimState) {
        boolean result = false;

        int networkStatus = getNetworkType(pContext);

        result = ((networkStatus == 1)
                || (networkStatus == 0));

        if (result && (isWithSim || isCheckSimState)) {
            return true;
        } else {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "needLoginWithNetworkAndSim: network not"
                            + " connect! or sim card is not present");
            return false;
        }
    }

    /**
     * Retrieve the current network status (mobile, wifi, none).
     *
     * @param pContext Context
     * @return 0 wifi, 1 mobile, 2 other
     */
    public static int getNetworkType(Context pContext) {
        // Returns 0 for wifi, 1 for mobile and 2 otherwise, and always 1 when the IMS APN is used.
        // The mobile and disconnected branches need both NetworkInfo objects: with the wifi info
        // missing and mobile connected, the third test fails on null and 2 is returned. When wifi
        // and mobile are both connected, the first two tests fail and 0 is returned.
        if (pContext == null) {
            return 2;
        }

        // WHEN using ims apn, always return mobile
        if (CommonUtils.isImsApnUsed()) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "moblie connected (using ims apn)!");
            return 1;
        }

        Object connectivityManager = pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityManager instanceof ConnectivityManager)) {
            return 2;
        }
        ConnectivityManager connManager = (ConnectivityManager) connectivityManager;

        NetworkInfo.State wifiState;
        NetworkInfo.State mobileState;
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiState = (wifiInfo != null) ? wifiInfo.getState() : null;
        mobileState = (mobileInfo != null) ? mobileInfo.getState() : null;
        boolean isNoState = (wifiState == null) || (mobileState == null);
        if (!isNoState && wifiState != NetworkInfo.State.CONNECTED
                && mobileState == NetworkInfo.State.CONNECTED) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "moblie connected !");
            return 1;
        } else if (!isNoState && wifiState != NetworkInfo.State.CONNECTED
                && mobileState != NetworkInfo.State.CONNECTED) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "network disconnected !");
            return 2;
        } else if ((wifiState != null) && (wifiState == NetworkInfo.State.CONNECTED)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "wifi connected !");
            return 0;
        } else {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "network is down");
            return 2;
        }
    }

    /**
     * True for wifi or mobile, which is every getNetworkType result except 2.
     */
    public static boolean isNetworkLoginAllowed(int networkStatus) {
        boolean ret = isMobileNetworkType(networkStatus)
                || isWifiNetworkType(networkStatus);
        return ret;
    }

    /**
     * Returns the builder so a caller could add more constraints before building. openPsConnect
     * builds it unchanged.
     */
    public static NetworkRequest.Builder buildPsNetworkRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        return builder;
    }

    /**
     * Undoes openPsConnect and onAvailable: it unbinds the process from the cellular network,
     * unregisters the callback, quits the timeout thread and clears the request. The pending
     * timeout message is removed outside psLock. When PsHandler calls this on the timeout thread,
     * quit lets that current message finish first.
     */
    public static void closePsConnect() {
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "closePsConnect enter ,close network connectivity.");
        if (null == appContext) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "AutoConfig openPsConnect enter ,sContextApp is null !");
            return;
        }
        Object cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        synchronized (psLock) {
            // A null callback means no request is active, so a second call, or one after
            // requestNetwork failed, returns here.
            if ((!(cm instanceof ConnectivityManager)) || (null == psCallback)) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig", "closePsConnect conditions are invalid ");
                return;
            }
            ConnectivityManager pscm = (ConnectivityManager) cm;
            // Passing null returns the process to the default network before the callback is
            // dropped.
            pscm.bindProcessToNetwork(null);
            pscm.unregisterNetworkCallback(psCallback);
            if (psThread != null) {
                psThread.quit();
                psThread = null;
            }
            psNetworkRequest = null;
            psCallback = null;
        }
        if (psHandler != null && psHandler.hasMessages(1)) {
            psHandler.removeMessages(1);
        }
        psHandler = null;
    }

    /**
     * check auto login is blocked.
     *
     * @param context      Context
     * @param isUserOperate boolean
     * @return boolean, true means blocked; false means not blocked.
     */
    public static boolean isAutoLoginBlocked(Context context, boolean isUserOperate) {
        // Blocked exactly when isRcsEnabled is false. isUserOperate is only logged, so a user
        // action does not get past this check.
        boolean result = false;

        // If rcs switch is not enabled, return right now
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "autoLogin-isUserOperate  " + isUserOperate);
        if (!isRcsEnabled()) {
            // Check double enabler and switcher
            result = true;
        }

        return result;
    }

    public static boolean isConfiguredAndRegistered() {
        synchronized (configuredLock) {
            return configuredAndRegistered;
        }
    }

    /**
     * Only SIM_STATE_PIN_REQUIRED counts. Any other state, including PUK required, returns false.
     */
    public static boolean isPinLocked(Context context) {
        if (null == context) {
            return false;
        }

        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "pinlock: SIM_STATE_PIN_REQUIRED");
            return true;
        }
        return false;
    }

    public static int getConfigStep() {
        synchronized (countALock) {
            return SharedCounters.configStep;
        }
    }

    /**
     * Compares the first six characters of the last login username and of the current IMSI. A
     * change is reported only when both are longer than six characters and the prefixes differ.
     * Example: "1234567" and "1234569" share "123456" and give false, while "1234567" and
     * "1235567" give true. An empty value on either side gives false.
     */
    public static boolean isPlmnChanged(Context pContext) {
        String strLastUserName = LoginApi.getLastUserName();
        String strImsi = getImsi(pContext);

        if (TextUtils.isEmpty(strLastUserName)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "isPLMNChanged:strLastUserName isEmpty");
            return false;
        }

        if (TextUtils.isEmpty(strImsi)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "isPLMNChanged:strImsi isEmpty");
            return false;
        }

        String lastMccMnc = null;
        String currentMccMnc = null;
        if (strLastUserName.length() > 6) {
            lastMccMnc = strLastUserName.substring(0, 6);
        }
        if (strImsi.length() > 6) {
            currentMccMnc = strImsi.substring(0, 6);
        }
        if ((lastMccMnc != null) && (currentMccMnc != null)
                && (!lastMccMnc.equals(currentMccMnc))) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "isPLMNChanged: plmn changed");
            return true;
        }
        return false;
    }

    public static int getStateCode() {
        synchronized (countELock) {
            return SharedCounters.stateCode;
        }
    }


    /**
     * Active means the screen is interactive and the keyguard is not locked. A null context or a
     * missing PowerManager gives false.
     */
    public static boolean isUserActive(Context pContext) {
        boolean isUserActive = false;
        if (null == pContext) {
            return false;
        }
        Object powerManager = pContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager instanceof PowerManager) {
            PowerManager pm = (PowerManager) powerManager;
            boolean isInteractive = pm.isInteractive();
            if (isInteractive) {
                boolean key = isKeyguardLocked2(pContext);
                isUserActive = !key;
            }
        }

        return isUserActive;
    }

    /**
     * Returns the serial for the slot, or an empty string, and never null. isNeedPopPsGuide
     * compares it with getLastSimcardSerial, which reports a missing value as "empty" instead.
     */
    public static String getSimSerial(Context context, int slotId) {
        String serialNum = "";
        if (null == context) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "getHandSerialNumber context null");
            return serialNum;
        }
        String tmpSerialNum = MSimTelephonyManager.from(context).getSimSerialNumber(slotId);
        serialNum = (tmpSerialNum != null) ? tmpSerialNum : serialNum;
        return serialNum;
    }

    /**
     * Read information from SharedPreferences by specified key.
     *
     * @param pPreferenceItem String
     * @return boolean true means reported, false means not report.
     */
    public static boolean isPreferenceReported(String pPreferenceItem) {
        // With prefs missing it answers true, treating the item as already reported. An absent key
        // reads as false.
        if (prefs == null) {
            RcsLog.logError("RCSAutoConfig",
                    "isPreferenceReported, sSharedPreferences is null!");
            return true;
        }
        return prefs.getBoolean(pPreferenceItem, false);
    }

    /**
     * Read an int from SharedPreferences by specified key.
     *
     * @param pStrPref String
     * @return int the stored value, or -1
     */
    public static int getPreferenceItem(String pStrPref) {
        // -1 comes back both for an absent key and for missing prefs, so callers cannot tell the
        // two apart. savePreferenceItem writes these keys.
        if (prefs == null) {
            RcsLog.logError("RCSAutoConfig",
                    "getPreferenceItem, sSharedPreferences is null!");
            return -1;
        }
        return prefs.getInt(pStrPref, -1);
    }

    /**
     * Returns the subscriber ID for the slot of the default data subscription, or an empty string
     * when none is available. For a CTCC SIM on an LTE-on-CDMA device, the telephony call returns
     * a comma-separated list and the first entry starting with "46011" is used. If no entry
     * matches, the result stays empty.
     */
    public static String getImsi(Context pContext) {
        String strImsi = "";

        if (pContext == null) {
            return strImsi;
        }

        int defaultDataId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (isCtccSim(pContext) && isLteOnCdma) {
            String tmpImsi = HwTelephonyManager.getDefault().getCdmaGsmImsiForSubId(
                    CommonUtils.getSimSlot(defaultDataId));
            if (TextUtils.isEmpty(tmpImsi)) {
                return strImsi;
            }
            String[] arryImsi = tmpImsi.split(",");
            for (String item : arryImsi) {
                if (item.startsWith("46011")) {
                    strImsi = item;
                    break;
                }
            }
        } else {
            TelephonyManager tm = pContext.getSystemService(TelephonyManager.class);
            if (tm != null) {
                String simId = HwTelephonyManager.getDefault().getSubscriberId(
                        tm, CommonUtils.getSimSlot(defaultDataId));
                if (simId != null) {
                    strImsi = simId;
                }
            }
        }
        return strImsi;
    }

    /**
     * Check that the rcs enabler and the rcs switch are both on.
     *
     * @return boolean
     */
    public static boolean isRcsEnabled() {
        // Both the RCS enabler and a switcher state of exactly 1 are required. isRcsSwitchOn
        // checks only the switcher state.
        boolean isRcsEnabled = RcsFeatureEnabler.getInstance().isHnRcsEnablerOn();
        boolean isRcsSwitchOpen = (ConfigReader.getSwitcherState() == 1);
        if (isRcsEnabled && isRcsSwitchOpen) {
            return true;
        } else {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "isRcsEnabled: " + isRcsEnabled + ", isRcsSwitchOn: " + isRcsSwitchOpen);
            return false;
        }

    }

    /**
     * Returns 0 when no value was stored or when prefs is missing.
     */
    public static long getLastOffLineTime() {
        long lastOffLineTime = 0;
        if (prefs != null) {
            lastOffLineTime = prefs.getLong("lastOffLineTime", 0);
        } else {
            RcsLog.logError("RCSAutoConfig",
                    "getLastOffLineTime, sSharedPreferences is null");
        }
        return lastOffLineTime;
    }

    public static boolean isRcsSwitchOn() {
        return ConfigReader
                .getSwitcherState() == 1;
    }

    /**
     * Opens the rcsdata file directly from appContext instead of using prefs. Returns "empty" when
     * appContext is null or no serial has been stored.
     */
    public static String getLastSimcardSerial() {
        if (appContext == null) {
            return "empty";
        }
        SharedPreferences sp = appContext.getSharedPreferences("rcsdata", Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
        return sp.getString("last_simcard_serial", "empty");
    }

    /**
     * Returns false when the context or the service is unavailable, so isUserActive then treats
     * the device as unlocked.
     */
    public static boolean isKeyguardLocked2(Context pContext) {
        if (null == pContext) {
            return false;
        }
        Object keyguardManager = pContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (!(keyguardManager instanceof KeyguardManager)) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) keyguardManager;
        return km.isKeyguardLocked();
    }

    public static String getLoginStateText() {
        synchronized (loginStateLock) {
            if (null == loginState) {
                return "";
            }
            return loginState.text;
        }
    }

    /**
     * || short-circuits, so isSimCardChanged and its preference side effects run only while a SIM
     * is cached as present.
     */
    public static boolean isSimChangedOrNotPresent(Context pContext) {
        boolean isSimPresent = ConfigCache.getBoolean("sim_stauts", false);
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "rcs_config:isSimPresent=" + isSimPresent);
        return (!isSimPresent || isSimCardChanged(pContext));
    }

    public static boolean getLoginStateFlag() {
        synchronized (loginStateLock) {
            if (null == loginState) {
                return false;
            }
            return loginState.flag;
        }
    }

    /**
     * Asks TelephonyManager directly instead of reading the cached sim_stauts flag.
     */
    public static boolean isSimReady(Context pContext) {
        if (pContext == null) {
            return false;
        }

        TelephonyManager tm = pContext.getSystemService(TelephonyManager.class);
        if (tm == null) {
            return false;
        }

        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static int getLoginMode() {
        return loginMode;
    }

    /**
     * Returns false when the flag was never stored or prefs is missing.
     */
    public static boolean isTpConvIdSyncEnd() {
        boolean isSyncEnd = false;
        if (prefs != null) {
            isSyncEnd = prefs.getBoolean("tp_convid_sync_end", false);
        } else {
            RcsLog.logError("RCSAutoConfig",
                    " isTpConvIdSyncEnd sSharedPreferences is null");
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "isTpConvIdSyncEnd, tpSupportConvid: " + isSyncEnd);
        return isSyncEnd;
    }

    /**
     * Open the PS connection or start the PS guide for login.
     *
     * @param pContext Context
     * @return boolean
     */
    public static boolean tryOpenPsConnectForLogin(Context pContext)  {
        // Acts only under the China profile while on wifi (network type 0). It then returns true
        // whether it showed the PS guide, opened the PS connection, or did neither because
        // isNeedPopPsGuide returned false. Every other case returns false and does nothing.
        if (pContext == null) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "tryOpenPsConnectForLogin context is null.");
            return false;
        }

        if (CommonUtils.isChinaProfile() && getNetworkType(pContext) == 0) {
            boolean isMobileDataOn = CommonUtils.isDataSwitchOn(pContext);
            if (!isMobileDataOn) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "tryOpenPsConnectForLogin: CommonUtils.startRcsGuide and open PS switch.");
                if (isNeedPopPsGuide()) {
                    CommonUtils.startPsConnectGuide(pContext);
                }
            } else {
                openPsConnect(false);
            }
            return true;
        }
        return false;
    }

    public static PsHandler getPsHandler() {
        return psHandler;
    }

    /**
     * Check the login mode for the first or a later login.
     *
     * @param pContext Context
     * @param isFirstTimeLogin boolean isfirst time login
     * @param pFirstMode Int
     * @param pOnceAgainMode Int
     * @return boolean
     */
    public static boolean needLoginByTimes(Context pContext,
                                            boolean isFirstTimeLogin, int pFirstMode, int pOnceAgainMode) {
        // Chooses pFirstMode for a first login and pOnceAgainMode otherwise, and checkLoginMode
        // evaluates the chosen mode. pContext is used only to read the network type there.
        if (isFirstTimeLogin) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "needLoginWithNetworkAndSim: first time login!");
            return checkLoginMode(pContext, pFirstMode);
        } else {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "needLoginWithNetworkAndSim: once time login!");
            return checkLoginMode(pContext, pOnceAgainMode);
        }
    }

    /**
     * Checks wifi alone and does not apply the IMS APN shortcut that getNetworkType uses.
     * checkAirplaneLogin relies on it to allow login over wifi in airplane mode.
     */
    public static boolean isWifiConnected(Context pContext) {
        boolean isWifiConnected = false;

        if (pContext == null) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "isWifiConnected, context is null");
            return isWifiConnected;
        }

        Object connectivityManager = pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityManager instanceof ConnectivityManager)) {
            return isWifiConnected;
        }
        ConnectivityManager connManager = (ConnectivityManager) connectivityManager;

        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isWifiConnected = (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "isWifiConnected : " + isWifiConnected);
        return isWifiConnected;
    }

    /**
     * Compares the current IMSI with the last login username from LoginApi. An empty last username
     * counts as changed, while an empty IMSI counts as unchanged. Each time it returns true it
     * also sets firstLoginSuccessAfterPoweronWithSim back to true and clears the SIM account
     * register state, so every call can change stored state.
     */
    public static boolean isSimCardChanged(Context pContext) {
        String strLastUserName = LoginApi.getLastUserName();
        String strImsi = getImsi(pContext);

        if (TextUtils.isEmpty(strLastUserName)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "rcs_config:strLastUserName isEmpty");
            // firstLoginSuccessAfterPoweronWithSim = true is to ensure the
            // first interface
            recordRcsInfo("firstLoginSuccessAfterPoweronWithSim", true);
            CommonUtils.clearSimCardAccountRegisterState(pContext);
            return true;
        }

        if (TextUtils.isEmpty(strImsi)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "rcs_config:strImsi isEmpty");
            return false;
        }
        if (strImsi.equals(strLastUserName)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "rcs_config:sim card not changed");
            return false;
        } else {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "sim card changed");
            // firstLoginSuccessAfterPoweronWithSim = true is to ensure the first interface
            recordRcsInfo("firstLoginSuccessAfterPoweronWithSim", true);
            CommonUtils.clearSimCardAccountRegisterState(pContext);
            return true;
        }
    }

    public static void setAutoLoginCount(int pCount) {
        autoLoginCount = pCount;
    }

    public static void setLoginPending(boolean pLoginPending) {
        loginPending = pLoginPending;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * A length test only, with no digit check, so "abc" passes. pContent must not be null;
     * autoLoginBySms checks for emptiness before calling it.
     */
    public static boolean isOtpLengthValid(String pContent) {
        return pContent.length() <= 8;
    }

    public static void setPollCount(int pPollCount) {
        synchronized (countCLock) {
            SharedCounters.pollCount = pPollCount;
        }
    }

    /**
     * Check whether the poll count is a non-zero multiple of 20.
     *
     * @return boolean
     */
    public static boolean isPollCountReached() {
        // True on every twentieth poll: counts 20 and 40 return true, while 0 and 25 return false.
        synchronized (countCLock) {
            int pollCount = SharedCounters.pollCount;
            if (pollCount == 0) {
                return false;
            }
            return pollCount % 20 == 0;
        }
    }

    public static HandlerThread getPsThread() {
        return psThread;
    }

    /**
     * Maps a login mode to its SIM and network requirement. Modes 1 to 3 need a SIM with mobile,
     * wifi, or either. Mode 4 needs wifi without a SIM. Mode 5 needs a SIM on mobile or no SIM on
     * wifi. Mode 6 needs wifi whether or not a SIM is present. Mode 7 needs mobile or wifi. Any
     * other mode gives false. Example: mode 3 with a SIM on wifi gives true.
     */
    public static boolean checkLoginMode(Context pContext, int pMode) {
        boolean result = false;
        int networkStatus = RcsAutoConfig.getNetworkType(pContext);
        boolean hasSimCard = ConfigCache.getBoolean("sim_stauts", false);
        switch (pMode) {
            // Modes 1 to 3 need a sim card
            case 1:
            case 2:
            case 3:
                result = checkLoginModeBySim(pMode, networkStatus, hasSimCard);
                break;
            case 4:
                result = !hasSimCard && isWifiNetworkType(networkStatus);
                break;
            case 5:
                if (!(hasSimCard && isMobileNetworkType(networkStatus)
                        || !hasSimCard && isWifiNetworkType(networkStatus))) {
                    break;
                }
                result = true;
                break;
            case 6:
                result = isWifiNetworkType(networkStatus);
                break;
            case 7:
                result = isNetworkLoginAllowed(networkStatus);
                break;
            default:
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "checkLoginMode: this case not handle!");
                break;
        }
        return result;
    }

    /**
     * Trigger the remedy login action.
     * @param context context
     */
    public static void triggerRemedyAction(Context context) {
        // Only a direct re-login qualifies: the first login finished, the first-time flag is
        // false, the network is wifi or mobile, and a SIM is cached as present. The request then
        // goes to RcsService with is_remedy_action set.
        if (context == null) {
            return;
        }
        boolean isDirectLogin = false;
        if (firstLoginFinished && !isFirstTimeLogin()) {
            isDirectLogin = true;
        }
        boolean hasSim = ConfigCache.getBoolean("sim_stauts", false);
        if (isDirectLogin && (RcsAutoConfig.getNetworkType(context) != 2) && hasSim) {
            Bundle data = new Bundle();
            data.putBoolean("is_remedy_action", true);
            RcsService.postForward(2402, data);
        }
    }

    /**
     * Returns its argument so onAvailable can assign and start the thread in one expression.
     */
    public static HandlerThread setPsThread(HandlerThread psThread) {
        RcsAutoConfig.psThread = psThread;
        return psThread;
    }

    /**
     * checkLoginMode calls this only for modes 1 to 3. Any mode other than 1 or 2 is treated like
     * 3, which accepts mobile or wifi.
     */
    public static boolean checkLoginModeBySim(int pMode, int networkStatus,
            boolean hasSimCard) {
        if (!hasSimCard) {
            return false;
        }
        if (pMode == 1) {
            return isMobileNetworkType(networkStatus);
        }
        if (pMode == 2) {
            return isWifiNetworkType(networkStatus);
        }
        return isNetworkLoginAllowed(networkStatus);
    }

    // Closes the PS connection when no response arrives in time.
    public static class PsHandler extends Handler {
        public PsHandler(Looper psLooper) {
            super(psLooper);
        }

        @Override
        public void handleMessage(Message psMsg) {
            if (psMsg == null) {
                return;
            }
            // Message 1 is the timeout that onAvailable schedules. Other message codes are
            // ignored.
            if (psMsg.what == 1) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "PS_CONNECT_WITH_NO_RESPONSE_CLOSE closePsConnect ");
                closePsConnect();
            }
        }
    }

    public static PsHandler setPsHandler(PsHandler psHandler) {
        RcsAutoConfig.psHandler = psHandler;
        return psHandler;
    }

    /**
     * Registered by openPsConnect. Only onAvailable is overridden, so a lost network does not
     * close the connection here; that is left to the timeout or an explicit closePsConnect.
     */
    public static class PsNetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * onAvailable.
         * @param ps ps network
         */
        @Override
        public void onAvailable(Network ps) {
            super.onAvailable(ps);
            if ((RcsAutoConfig.getAppContext()) == null || ps == null) {
                RcsLog.logError("RCSAutoConfig",
                        "AutoConfig PsNetworkCallback enter ,sContextApp or network is null !");
                return;
            }
            Object connectivityManager =
                    RcsAutoConfig.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!(connectivityManager instanceof ConnectivityManager)) {
                RcsLog.logError("RCSAutoConfig",
                        "AutoConfig PsNetworkCallback enter ,connectivityManager is invalid !");
                return;
            }
            ConnectivityManager psConnectivityManager = (ConnectivityManager) connectivityManager;

            // Binding the whole process routes its traffic over the cellular network until
            // closePsConnect binds it back to the default.
            psConnectivityManager.bindProcessToNetwork(ps);
            RcsLog.logInfoFormatIfEnabled("RCSAutoConfig",
                    "PsNetworkCallback bindProcessToNetwork networkState: %s",
                    RcsAutoConfig.getNetworkType(RcsAutoConfig.getAppContext()));
            String loginDmPsIp = NetworkAddressUtil.getDmPsIp(
                    RcsAutoConfig.getAppContext(), ps);
            String loginDmPsIpv6 = NetworkAddressUtil.getDmPsIpv6(
                    RcsAutoConfig.getAppContext(), ps);

            if (!"0.0.0.0".equals(loginDmPsIp)) {
                List<String> dnsList = NetworkAddressUtil.getDnsServers(
                        RcsAutoConfig.getAppContext(), ps);
                int dnsSize = dnsList.size();
                // The first two DNS servers are passed on. Any that are missing are sent as null
                // extras.
                String loginPsDnsIp1 = dnsSize > 0 ? dnsList.get(0) : null;
                String loginPsDnsIp2 = dnsSize > 1 ? dnsList.get(1) : null;
                Intent dmConfig = new Intent();
                dmConfig.putExtra("loginDmPsIp", loginDmPsIp);
                if (!TextUtils.isEmpty(loginDmPsIpv6)) {
                    // If ipv6 exists, carry its information
                    dmConfig.putExtra("loginDmPsIpv6", loginDmPsIpv6);
                }
                dmConfig.putExtra("loginPsDnsIp1", loginPsDnsIp1);
                dmConfig.putExtra("loginPsDnsIp2", loginPsDnsIp2);
                String strImsi = getImsi(RcsAutoConfig.getAppContext());
                String strCountry =
                        CountryCodeUtil2.getCountryCode(RcsAutoConfig.getAppContext());
                RcsLog.logAuth("PsNetworkAvailable",
                        RcsAutoConfig.getAppContext().getString(
                                R.string.permission_netConn_tranData), null);
                int err = LoginApi.loginWithImsi(strCountry, strImsi, dmConfig);
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        "AutoConfig NetworkCallback, loginWithImsi"
                                + "loginWithImsi,err:" + err);

                // The timeout thread and handler are created on first use and reused while they
                // exist. closePsConnect clears both, so the next availability starts fresh.
                HandlerThread thread = RcsAutoConfig.getPsThread();
                if (thread == null) {
                    thread = RcsAutoConfig.setPsThread(new HandlerThread("ps_connect_thread"));
                    thread.start();
                }
                PsHandler handler = RcsAutoConfig.getPsHandler();
                if (handler == null) {
                    handler = RcsAutoConfig.setPsHandler(new PsHandler(thread.getLooper()));
                }
                // Removing a pending message first restarts the timeout window on each
                // availability, so only the latest one counts.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                handler.sendEmptyMessageDelayed(1, 60 * 1000);
            }
        }
    }

    public static boolean isMobileNetworkType(int networkStatus) {
        return (networkStatus == 1);
    }

    /**
     * Outside airplane mode this is always true. In airplane mode, login needs the IMS APN or
     * rcs_support_airplane_login set to "1", and in either case a connected wifi network. Every
     * other combination returns false.
     */
    public static boolean checkAirplaneLogin(boolean airPlaneOn, boolean isImsApnUsed,
            Context context) {
        if (airPlaneOn) {
            boolean supportAirplane = "1".equals(
                    ConfigReader.getString("rcs_support_airplane_login"));
            if (isImsApnUsed || supportAirplane) {
                if (isWifiConnected(context)) {
                    RcsLog.logInfoIfEnabled("RCSAutoConfig",
                            "needLoginWithNetworkAndSim,"
                                    + " airplane mode is on, but wifi is connected, "
                                    + "vowifi can be used.");
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean isWifiNetworkType(int networkStatus) {
        return (networkStatus == 0);
    }

    /**
     * Applies the environment checks in order: airplane rules, network and SIM readiness, PIN
     * lock, the non-IMS case, the login modes allowed without UI order, and finally
     * needLoginWithNetworkAndSim. The default modes are 3 for the first login and 7 afterwards.
     */
    public static boolean shouldAutoLogin(Context context) {
        // Check Lock, Network
        if (prefs == null) {
            initPrefs(context);
        }
        boolean isImsApnUsed = CommonUtils.isImsApnUsed();
        boolean airplaneMode = isAirplaneModeOn(context);

        // If airPlaneOn, need check wifi
        if (!checkAirplaneLogin(airplaneMode, isImsApnUsed, context)) {
            // Airplane without wifi
            return false;
        }

        int firstTimeLoginMode = ConfigReader.getInt("first_time_login_mode", 3);
        int onceAgainLoginMode = ConfigReader.getInt("once_again_login_mode", 7);
        boolean isSupportRcsSwitch = ConfigReader.getBoolean("rcs_switch_support", true);
        boolean isSupportUiOrder = ConfigReader.getBoolean("ui_order_support", true);
        boolean isSimPresent = ConfigCache.getBoolean("sim_stauts", false);
        int smsPort;
        RcsLog.logInfoFormatIfEnabled("RCSAutoConfig",
                "isSimPresent = %{public}s, isSupportRcsSwitch = %{public}s, "
                        + "isSupportUiOrder = %{public}s, firstTimeLoginMode = %{public}s"
                        + ", onceAgainLoginMode = %{public}s",
                isSimPresent, isSupportRcsSwitch, isSupportUiOrder, firstTimeLoginMode, onceAgainLoginMode);
        smsPort = getSmsPort();
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "sms_port = " + smsPort);

        // Check network and sim card state
        if (!isNetworkAndSimReady(context, isSupportUiOrder, isSimPresent)) {
            return false;
        }

        // Check pin lock state
        if (isPinLocked(context)) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig", "pinlock is yes");
            return false;
        }
        RcsLog.logInfoIfEnabled("RCSAutoConfig", "pinlock is no");

        // A non-IMS login with a SIM present, airplane mode off and no data_net_type flag is held
        // back while the SMS port is non-zero.
        if (!isImsApnUsed && isSimPresent && !airplaneMode
                && !ConfigCache.getBoolean("data_net_type", false) && smsPort != 0) {
            RcsLog.logInfoIfEnabled("RCSAutoConfig",
                    "NETWORK_TYPE_UNKNOWN isAirplaneModeOn = " + airplaneMode);
            return false;
        }

        // If not support UI order, check login mode
        if (!isSupportUiOrder) {
            // Without UI order, only modes 1 to 3 are accepted for both login kinds. So a
            // first-time mode of 3 paired with the default once-again mode of 7 is rejected.
            if (firstTimeLoginMode >= 4
                    || onceAgainLoginMode >= 4) {
                RcsLog.logInfoIfEnabled("RCSAutoConfig",
                        " do not support this login mode under no ui order !");
                return false;
            }
        }

        // If isLoginUnderCmcc
        boolean isLoginUnderCmcc = ConfigReader.getBoolean("only_cmcc_sim_login", false);
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "isLoginUnderCmcc = " + isLoginUnderCmcc);
        boolean needLogin = needLoginWithNetworkAndSim(context, isSupportUiOrder,
                isSupportRcsSwitch, firstTimeLoginMode, onceAgainLoginMode);
        RcsLog.logInfoIfEnabled("RCSAutoConfig",
                "needLoginWithNetworkAndSim needLogin = " + needLogin);
        return needLogin;
    }
}
