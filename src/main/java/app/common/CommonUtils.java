/*
 * Static helpers for the RCS service app that read device, user, SIM and configuration state, set
 * up notch-aware windows, and show or cancel the disconnected-login notification and the login
 * error dialog. Several values are computed once at class load: region, multi-user ownership and
 * the initial RCS enabler flag. Static fields such as the retry count, the bundle, the cached
 * value and the UI-switcher flag act as process-wide state that other classes read and write
 * through the getter and setter pairs. The SIM-account flags live in one shared preferences file,
 * and the getter's lazily cached handle is guarded by LOCK. The two CachedIntPref fields are built
 * in the static block, so they exist before any method runs.
 */
package app.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.rcs.configuration.GuideActivity;
import com.hihonor.rcs.configuration.PsConnectGuideActivity;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcsserviceapplication.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.network.ConfigCache;
import app.network.RcsAutoConfig;
import app.im.AppContext;

/**
 * All members are static, so every caller in the process shares the same fields.
 */
public class CommonUtils {
    private static final String APPLICATION_ID = "com.hihonor.rcsserviceapplication";

    /**
     * Config key whose value must be exactly "true" or "false"; isBetaSupported treats any other
     * value as "false".
     */
    private static final String BETA_SUPPORT = "beta_support";

    private static final String ENRICHED_CALL_SWITCH = "enriched_call_switch";

    /**
     * Notification tag paired with the id 1 to identify the disconnected notification; the show,
     * cancel and both lookup methods must use the same tag and id or they will miss each other.
     */
    private static final String RCS_NOTIFY_TAG = "rcs_disconnect_notify";

    private static final String RCS_NOTIFICATION_CHANNEL_ID = "RCS_NOTIFICATION_CHANNEL_ID";

    private static final int RCS_RECONNECT_NOTIFY_ID = 1;

    /**
     * Base name only; getCommonSubjects appends the default locale string, so each locale keeps
     * its own file.
     */
    private static final String RCS_COMMON_SUBJECT_SHARED_PREFERENCE_FILE =
            "rcs_common_subject_shared_preferences";

    private static final String RCS_QUICK_NOTE_SHARED_PREFERENCE_FILE =
            "rcs_quick_note_shared_preferences";

    private static final String RCS_COMMON_SUBJECT_KEY_ONE = "rcs_common_subject_pref_1";

    private static final String RCS_COMMON_SUBJECT_KEY_TWO = "rcs_common_subject_pref_2";

    private static final String RCS_COMMON_SUBJECT_KEY_THREE = "rcs_common_subject_pref_3";

    private static final String RCS_COMMON_SUBJECT_KEY_FOUR = "rcs_common_subject_pref_4";

    private static final String RCS_COMMON_SUBJECT_KEY_FIVE = "rcs_common_subject_pref_5";

    private static final String RCS_QUICK_NOTE_KEY_ONE = "rcs_quick_note_pref_1";

    private static final String RCS_QUICK_NOTE_KEY_TWO = "rcs_quick_note_pref_2";

    private static final String RCS_QUICK_NOTE_KEY_THREE = "rcs_quick_note_pref_3";

    private static final String RCS_QUICK_NOTE_KEY_FOUR = "rcs_quick_note_pref_4";

    private static final String RCS_QUICK_NOTE_KEY_FIVE = "rcs_quick_note_pref_5";

    /**
     * Read once at class load from a system property, with an empty default; only a
     * case-insensitive "CN" gives true.
     */
    public static final boolean IS_CHINA_REGION = "CN".equalsIgnoreCase(
            SystemPropertiesEx.get("ro.product.locale.region", ""));

    public static final boolean ENABLED = true;

    private static final String TAG = "CommonUtils";

    private static final String DEFAULT_SMS_PORT = "37273";

    /**
     * Serializes getSimCardAccountRegisterState, including the lazy creation of
     * sSharedPreferencesForSimCardAccount.
     */
    public static final Object LOCK = new Object();

    /**
     * Used both as the preferences file name and as one of the two boolean keys inside that file.
     */
    private static final String SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES =
            "sim.card.account.registered.preferences";

    /**
     * The second boolean key in the SIM-account preferences file; any key other than these two is
     * ignored by the getter and setter.
     */
    private static final String HW_SWITICHER_SET_BY_UI_ACTION = "hw.switcher.set.by.user.ui.action";

    // switch of IMSAPN ,default is 0,off
    private static final int IMS_APN_SWITCH_OFF = 0;

    /**
     * Stored through sLastSwitcherStatus; the setter only ever writes 0 or 1.
     */
    private static final String PREF_KEY_LAST_STATUS = "lastSwitcherStatus";

    /**
     * isLoginModeChanged compares both login-mode config values against this; any other value
     * counts as changed.
     */
    private static final int DEFAULT_LOGIN_MODE = 3;

    private static final String PREF_KEY_LOGIN_NOTIFIED = "isLoginFailNotified";

    private static final String PREF_NAME_DE = "common_data_de";

    /**
     * Built in the static block; its get takes the default to return when nothing is stored.
     */
    public static CachedIntPref sLastSwitcherStatus;

    public static CachedIntPref sLoginFailNotified;

    private static final int REGISTER_NOTIFY_ID = 1;

    /**
     * Evaluated once at class load, so the two owner flags below do not follow later user
     * switches.
     */
    public static final boolean MULTI_USER_SUPPORTED = UserManager.supportsMultipleUsers();

    /**
     * True when the foreground user is user 0, or when the device has no multi-user support.
     */
    public static final boolean IS_CURRENT_USER_OWNER = !MULTI_USER_SUPPORTED
            || (ActivityManagerEx.getCurrentUser() == 0);

    /**
     * True when this process runs as user 0, or when multi-user is unsupported.
     */
    public static final boolean IS_MY_USER_OWNER = !MULTI_USER_SUPPORTED
            || (UserHandleEx.myUserId() == 0);

    /**
     * Holds the last non-null bundle given to setBundle; a null argument leaves the previous value
     * in place.
     */
    public static Bundle sBundle;

    public static String sCachedValue;

    /**
     * Snapshot taken at class load; isRcsEnabledForUser also checks the live system setting, so a
     * later change is still seen there.
     */
    public static boolean sRcsEnabled = RcsFeatureEnabler.getInstance().isHnRcsEnablerOn();

    public static int sRetryLogin = 0;

    /**
     * Starts true and is reset to true by clearSimCardAccountRegisterState.
     */
    public static boolean sIsHnSwitcherSetByUi = true;

    public static SharedPreferences sSharedPreferencesForSimCardAccount = null;

    /**
     * Guards showLoginErrorDialog: raised before a dialog is shown and lowered by its dismiss
     * listener, so only one login error dialog is open at a time.
     */
    public static int activeDialogCount = 0;

    /**
     * Returns -1 for null resources; otherwise looks up the platform dimension by name.
     */
    public static int getStatusBarHeight(Resources resources) {
        if (resources == null) {
            return -1;
        }
        // getIdentifier returns 0 when the name is not found, and getDimensionPixelSize then
        // throws Resources.NotFoundException instead of returning a value.
        int stateBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(stateBarHeightId);
    }

    public static boolean isLandscape(Context context) {
        if (context == null) {
            RcsLog.logInfoIfEnabled(TAG, "context is empty return false");
            return false;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RcsLog.logInfoIfEnabled(TAG, "ORIENTATION_LANDSCAPE");
            return true;
        }
        return false;
    }

    /**
     * Replaces the activity's content with the notch layout and installs its toolbar as the action
     * bar; callers pair this with setNotchMode so content draws under a translucent status bar.
     */
    public static void setupNotchToolbar(Activity activity, Resources resources) {
        if (activity == null || resources == null) {
            RcsLog.logInfoIfEnabled(TAG, "invalid input param.");
            return;
        }
        activity.setContentView(R.layout.preference_activity_notch);
        HwToolbar toolbar = activity.findViewById(R.id.hwtoolbar);
        // The top padding is set to the status bar height so the toolbar content starts below the
        // translucent status bar instead of under it; the other three paddings are kept.
        toolbar.setPadding(
                toolbar.getPaddingLeft(), getStatusBarHeight(resources), toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());
        activity.setActionBar(toolbar);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            // Both the start and the end icons are turned off on the toolbar.
            ActionBarEx.setStartIcon(actionBar, toolbar, false, null, null);
            ActionBarEx.setEndIcon(actionBar, toolbar, false, null, null);
        }
    }

    public static void setNotchMode(Window window) {
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // SHORT_EDGES lets the window extend into the cutout area on the short edges of the
            // screen.
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Asks the system to hide non-system overlay windows over this activity; without the needed
     * permission the call throws SecurityException, which is logged and ignored.
     */
    public static void hideOverlayWindows(Activity activity) {
        if (activity == null) {
            RcsLog.logError(TAG, "activity is null!");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        try {
            window.setHideOverlayWindows(true);
        } catch (SecurityException ex) {
            RcsLog.logError(TAG, "setHideOverlayWindows SecurityException, permission denied");
        }
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * True only when the RCS_PEER_NAME_ON config is non-zero and both the message text and the
     * signature are non-empty.
     */
    public static boolean isPeerNameOn(String messageText, String messageSignature) {
        int peerNameOnValue = ConfigReader.getInt("RCS_PEER_NAME_ON", 0);
        RcsLog.logInfoIfEnabled(TAG, "peerNameOnValue : " + peerNameOnValue);
        if (peerNameOnValue == 0) {
            RcsLog.logInfoIfEnabled(TAG, "RCS_PEER_NAME_ON off");
            return false;
        }
        if (TextUtils.isEmpty(messageText) || TextUtils.isEmpty(messageSignature)) {
            RcsLog.logInfoIfEnabled(TAG, "message error return");
            return false;
        }
        return true;
    }

    /**
     * False only when the UCE switch is off and the EAB profile is unsupported; for example,
     * switch off with EAB supported still gives true.
     */
    public static boolean isRcsUsable() {

        boolean uceSwitchValue = RcsFeatureEnabler.getInstance().isUceSwitchOff();
        boolean isSupEabProfile = RcsFeatureEnabler.getInstance().isSupEab();

        if (uceSwitchValue && !isSupEabProfile) {
            return false;
        }
        return true;
    }

    /* Used to check whether disconnected notification is already displayed. */
    public static boolean isHasDisconnectedNotification(Context context) {
        if (context == null) {
            return false;
        }

        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);

        StatusBarNotification[] allNotifications = null;
        if (notificationManager != null) {
            try {
                allNotifications = notificationManager.getActiveNotifications();
            } catch (RuntimeException e) {
                RcsLog.logError(TAG, "isHasDisconnectedNotification() exception");
            }
        }
        if ((allNotifications != null) && (allNotifications.length > 0)) {
            for (StatusBarNotification sbn : allNotifications) {
                if (RCS_NOTIFY_TAG.equals(sbn.getTag()) &&
                        (sbn.getId() == RCS_RECONNECT_NOTIFY_ID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when this app's own package lacks bit 1 of its ApplicationInfo flags, which is
     * ApplicationInfo.FLAG_SYSTEM, meaning it was installed rather than preinstalled as a system
     * app; a null context, manager or info, or a missing package, gives false.
     */
    public static boolean isRcsAppNotPreset(Context context) {
        boolean bRet = false;
        if (context == null) {
            RcsLog.logError(TAG, "isRcsAppInstallWithoutPreset context == null return false");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RcsLog.logError(TAG,
                    "isRcsAppInstallWithoutPreset packageManager == null return false");
            return false;
        }

        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            if ((info == null) || (info.applicationInfo == null)) {
                RcsLog.logError(TAG,
                        "isRcsAppInstallWithoutPreset info is null or applicationInfo is null return false");
                return false;
            }
            // For example, flags 0x0 give result 0 and so true; flags 0x1 give result 1 and so
            // false.
            int result = info.applicationInfo.flags & 1;
            RcsLog.logDebug(TAG, "isRcsAppInstallWithoutPreset result: " + result);
            bRet = (result == 0);
        } catch (PackageManager.NameNotFoundException e) {
            RcsLog.logError(TAG, "isRcsAppInstallWithoutPreset PackageManager.NameNotFoundException");
        }
        return bRet;
    }

    public static boolean isOwnerUser() {
        return IS_MY_USER_OWNER;
    }

    /**
     * Only the cached value "1" counts as the China profile; "0", a missing key (default "0") or
     * any other string gives false.
     */
    public static boolean isChinaProfile() {
        String rcsProfileValue = ConfigCache.getString("china_profile", "0");
        switch (rcsProfileValue) {
            case "1":
                return true;
            case "0":
            default:
                return false;
        }
    }

    /**
     * Reads the stored int with a default of 0, so an unset value means not notified.
     */
    public static boolean isLoginFailNotified(Context context) {
        return sLoginFailNotified.get(context, 0) == 1 ? true : false;
    }

    public static void setLoginFailNotified(Context context, boolean isLoginFailed) {
        int value = isLoginFailed ? 1 : 0;
        sLoginFailNotified.set(context, value);
    }

    /**
     * Needs RCS on, either from the class-load snapshot or the live rcs_whole_on setting, and also
     * needs the foreground user to be the owner.
     */
    public static boolean isRcsEnabledForUser(Context ctx) {
        return ((sRcsEnabled || isRcsWholeOn(ctx)) && IS_CURRENT_USER_OWNER) ? true : false;

    }

    /**
     * Reads Settings.System rcs_whole_on with a default of 0; only 1 counts as on.
     */
    public static boolean isRcsWholeOn(Context context) {
        int rcsWholeOn =
                Settings.System.getInt(context.getContentResolver(), "rcs_whole_on", 0);
        return (rcsWholeOn == 1) ? true : false;
    }

    /**
     * Returns the stored flag for one of the two known keys, defaulting to true; a null context, a
     * non-China profile or an unknown key also gives true without reading preferences.
     */
    public static boolean getSimCardAccountRegisterState(Context context, String key) {
        synchronized (LOCK) {
            if (context == null) {
                RcsLog.logInfoIfEnabled(TAG, "getSimCardAccountRegisterState context == null.");
                return true;
            }
            if (!isChinaProfile()) {
                RcsLog.logInfoIfEnabled(TAG,
                        "getSimCardAccountRegisterState not china_profile, directly return");
                return true;
            }
            // The preferences handle is created lazily under LOCK and then reused;
            // setSimCardAccountRegister may replace it with a fresh handle to the same file.
            if (sSharedPreferencesForSimCardAccount == null) {
                RcsLog.logInfoIfEnabled(TAG,
                        "getSimCardAccountRegisterState sSharedPreferencesForSimCardAccount == nulland create instance.");
                sSharedPreferencesForSimCardAccount =
                        context.getSharedPreferences(SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES, 0);
            }
            boolean simCardAccountFlag = true;
            if (SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES.equals(key)) {
                simCardAccountFlag =
                        sSharedPreferencesForSimCardAccount.getBoolean(
                                SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES,
                                true);
            } else if (HW_SWITICHER_SET_BY_UI_ACTION.equals(key)) {
                simCardAccountFlag =
                        sSharedPreferencesForSimCardAccount.getBoolean(
                                HW_SWITICHER_SET_BY_UI_ACTION,
                                true);
            } else {
                RcsLog.logInfoIfEnabled(TAG, "getSimCardAccountRegisterState else branch enter");
                return simCardAccountFlag;
            }
            RcsLog.logInfoIfEnabled(TAG,
                    "getSimCardAccountRegisterState simCardAccountFlag :"
                            + simCardAccountFlag);
            return simCardAccountFlag;
        }
    }

    /**
     * Checks the default SIM only; isSimReadyForSlot checks a given slot.
     */
    public static boolean isSimReady(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager tpm = context.getSystemService(TelephonyManager.class);
        return (tpm != null) && (tpm.getSimState() == TelephonyManager.SIM_STATE_READY);
    }

    public static boolean isSimReadyForSlot(Context context, int slotId) {
        if (context == null) {
            return false;
        }
        TelephonyManager tpm = context.getSystemService(TelephonyManager.class);
        return (tpm != null) && (tpm.getSimState(slotId) == TelephonyManager.SIM_STATE_READY);
    }

    /**
     * Outside the China profile this is always true; inside it the carrier config flag must be
     * exactly 1.
     */
    public static boolean isCmccGpManageEnabled() {
        if (!isChinaProfile()) {
            return true;
        }
        int isCmccEnabled =
                ConfigReader.getInt("RCS_CARRIER_CONFIG_ENA_SIP_TAG_CMCC_GPMANAGE", 0);
        return isCmccEnabled == 1;
    }

    /**
     * The second config value defaults to 7, so unless it is set to 3 this returns true even when
     * the first value is still 3.
     */
    public static boolean isLoginModeChanged() {
        int loginMode = ConfigReader.getInt("first_time_login_mode", DEFAULT_LOGIN_MODE);
        int loginOnceAgain = ConfigReader.getInt("once_again_login_mode", 7);
        return (loginMode != DEFAULT_LOGIN_MODE || loginOnceAgain != DEFAULT_LOGIN_MODE);
    }

    /**
     * Finds the entry whose pid matches this process and returns whether its name equals the
     * application id, so a secondary process with a suffixed name gives false.
     */
    public static boolean isRcsProcessRunning(Context context) {
        if (context == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> procList = null;

        ActivityManager am = context.getSystemService(ActivityManager.class);
        if (am != null) {
            procList = am.getRunningAppProcesses();
        }

        if (procList != null) {
            int size = procList.size();

            for (int i = 0; i < size; i++) {
                ActivityManager.RunningAppProcessInfo apinfo = procList.get(i);

                if (apinfo.pid == android.os.Process.myPid()) {
                    return APPLICATION_ID.equals(apinfo.processName);
                }
            }
        }

        return false;
    }

    /**
     * Resolves the default data subscription to a slot, then asks the extended telephony manager
     * for that slot's card type; only three specific type codes give true, and any
     * RuntimeException gives false.
     */
    public static boolean isUsimAndLteCard() {
        try {
            HwTelephonyManager tpm = HwTelephonyManager.getDefault();
            if (tpm == null) {
                return false;
            }
            // getSimSlot falls back to the subscription id when no slot 0 or 1 is found, so an
            // invalid id of -1 ends here as -1 and returns false.
            int slotId =
                    getSimSlot(SubscriptionManager.getDefaultDataSubscriptionId());
            if (slotId <= -1) {
                return false;
            }

            int cardType = tpm.getCardType(slotId);

            RcsLog.logInfoFormatIfEnabled(TAG,
                    "isUsimAndLTECard,current slotId is: %{public}s, sim card type: %{public}s",
                    slotId, cardType);

            return (cardType == 20)
                    || (cardType == 50)
                    || (cardType == 43);
        } catch (RuntimeException ex) {
            RcsLog.logError(TAG, "RuntimeException get current sim card type failed ");
            return false;
        }
    }

    /**
     * Any non-zero config value means the IMS APN is used.
     */
    public static boolean isImsApnUsed() {
        return ConfigReader.getInt("RCS_CARRIER_CONFIG_USE_IMS_APN", 0)
                != IMS_APN_SWITCH_OFF;
    }

    public static boolean isWelcomeEnabled() {
        int welcomeFlag = ConfigReader.getInt("rcs_welcome_enabler", 0);
        if (welcomeFlag == 1) {
            return true;
        }
        return false;
    }

    // get the every quick note from the SharedPreferences.
    public static ArrayList<String> getQuickNotes(Context context) {
        if (context == null) {
            ArrayList<String> emptyList = new ArrayList<String>(0);
            return emptyList;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                RCS_QUICK_NOTE_SHARED_PREFERENCE_FILE + Locale.getDefault().toString(),
                Context.MODE_MULTI_PROCESS);
        final int quickNoteSize = 5;
        ArrayList<String> quickNoteList = new ArrayList<>(quickNoteSize);
        Resources resources = context.getResources();
        // The first quick note falls back to a call-subject string resource, while the other four
        // fall back to call-notes resources.
        quickNoteList.add(0,
                preferences.getString(RCS_QUICK_NOTE_KEY_ONE,
                        resources.getString(R.string.rcs_call_subject_item_two)));
        quickNoteList.add(1,
                preferences.getString(RCS_QUICK_NOTE_KEY_TWO,
                        resources.getString(R.string.rcs_call_notes_item_one)));
        quickNoteList.add(2,
                preferences.getString(RCS_QUICK_NOTE_KEY_THREE,
                        resources.getString(R.string.rcs_call_notes_item_two)));
        quickNoteList.add(3,
                preferences.getString(RCS_QUICK_NOTE_KEY_FOUR,
                        resources.getString(R.string.rcs_call_notes_item_three)));
        quickNoteList.add(4,
                preferences.getString(RCS_QUICK_NOTE_KEY_FIVE,
                        resources.getString(R.string.rcs_call_notes_item_four)));
        return quickNoteList;
    }

    // get the every common subject from the SharedPreferences.
    public static ArrayList<String> getCommonSubjects(Context context) {
        if (context == null) {
            ArrayList<String> emptyList = new ArrayList<String>(0);
            return emptyList;
        }
        SharedPreferences preferences = context.getSharedPreferences(
                RCS_COMMON_SUBJECT_SHARED_PREFERENCE_FILE + Locale.getDefault().toString(),
                Context.MODE_MULTI_PROCESS);
        final int subjectSize = 5;
        ArrayList<String> commonSubjectList = new ArrayList<>(subjectSize);
        Resources resources = context.getResources();
        commonSubjectList.add(0,
                preferences.getString(RCS_COMMON_SUBJECT_KEY_ONE,
                resources.getString(R.string.rcs_call_subject_item_one)));
        commonSubjectList.add(1,
                preferences.getString(RCS_COMMON_SUBJECT_KEY_TWO,
                resources.getString(R.string.rcs_call_subject_item_two)));
        commonSubjectList.add(2,
                preferences.getString(RCS_COMMON_SUBJECT_KEY_THREE,
                resources.getString(R.string.rcs_call_subject_item_three)));
        commonSubjectList.add(3,
                preferences.getString(RCS_COMMON_SUBJECT_KEY_FOUR,
                resources.getString(R.string.rcs_call_subject_item_four)));
        commonSubjectList.add(4,
                preferences.getString(RCS_COMMON_SUBJECT_KEY_FIVE,
                resources.getString(R.string.rcs_call_subject_item_five)));
        return commonSubjectList;
    }

    /**
     * A null list gives an empty array; otherwise the array is presized so toArray fills it in
     * place.
     */
    public static String[] toStringArray(List<String> array) {
        if (array == null) {
            return new String[0];
        }
        String[] retArray = new String[array.size()];
        array.toArray(retArray);
        return retArray;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because ctx may not be an Activity; a missing activity is
     * logged and ignored.
     */
    public static void startPsConnectGuide(Context ctx) {
        if (ctx == null) {
            RcsLog.logInfoIfEnabled("CommonUtils", "startPsConnectGuide ctx == null");
            return;
        }
        try {
            Intent intent = new Intent(ctx, PsConnectGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RcsLog.logError("CommonUtils", "ActivityNotFoundException not found .");
        }
    }

    public static int getSwitcherStatus(Context context) {
        // 1 when not set
        return (sLastSwitcherStatus.get(context, 1));
    }

    /**
     * Only 0 and 1 are stored; any other state is ignored, so the stored value stays either unset
     * or 0 or 1.
     */
    public static void setSwitcherStatus(Context context, int state) {
        switch (state) {
            case 1:
            case 0:
                sLastSwitcherStatus.set(context, state);
                break;
            default:
                break;
        }
    }

    /**
     * Builds an auto-cancelling notification whose tap broadcasts the notifylogin action and whose
     * swipe-away broadcasts the cancellogin action, both limited to this package, then posts it
     * under the shared tag and id 1.
     */
    public static void showDisconnectedNotification(Context ctx) {
        if (ctx == null) {
            return;
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx, RCS_NOTIFICATION_CHANNEL_ID);
        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(ctx.getString(R.string.notification_title));
        builder.setContentText(ctx.getString(R.string.notification_msg));
        builder.setAutoCancel(true);
        // Integer.MAX_VALUE is passed as the priority.
        builder.setPriority(Integer.MAX_VALUE);

        NotificationManager mNotificationManager =
                ctx.getSystemService(NotificationManager.class);

        if (mNotificationManager == null) {
            RcsLog.logError(TAG, "showDisconncetedNotification: mNotificationManager is null.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.hihonor.rcsserviceapplication.notifylogin");
        intent.setPackage(ctx.getPackageName());
        // Both PendingIntents use request code 0, yet they stay distinct because their actions
        // differ; FLAG_UPDATE_CURRENT refreshes an existing one instead of creating a duplicate.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        builder.setContentIntent(pi);
        Intent intent2 = new Intent();
        intent2.setAction("com.hihonor.rcsserviceapplication.cancellogin");
        intent2.setPackage(ctx.getPackageName());
        PendingIntent pi2 = PendingIntent.getBroadcast(ctx, 0, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        builder.setDeleteIntent(pi2);

        // Posting again with the same tag and id replaces the notification already shown rather
        // than adding a second one.
        mNotificationManager.notify(RCS_NOTIFY_TAG, REGISTER_NOTIFY_ID, builder.build());
    }

    /**
     * Cancels by the same tag and id that showDisconnectedNotification uses.
     */
    public static void cancelDisconnectNotification(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.cancel(RCS_NOTIFY_TAG, REGISTER_NOTIFY_ID);
        }
    }

    public static void startGuideActivity(Context context) {
        if (context == null) {
            RcsLog.logError("CommonUtils", "startUiOrder ctx is null, do not startActivity for " +
                    "GuideActivity");
            return;
        }
        try {
            Intent intent = new Intent(context, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RcsLog.logError("CommonUtils", "ActivityNotFoundException not found .");
        }
    }

    /**
     * Process-wide flag only; the persisted counterpart is the HW_SWITICHER_SET_BY_UI_ACTION
     * preference written by setSimCardAccountRegister.
     */
    public static void setHnSwitcherSetByUi(boolean isHnSwitcherSetByUi) {
        sIsHnSwitcherSetByUi = isHnSwitcherSetByUi;
        RcsLog.logInfoIfEnabled(TAG, "setHnSwitcherSetByUi sIsHnSwitcherSetByUi:" + sIsHnSwitcherSetByUi);
    }

    public static boolean isHnSwitcherSetByUi() {
        RcsLog.logInfoIfEnabled(TAG, "getHnSwitcherSetByUi sIsHnSwitcherSetByUi:" + sIsHnSwitcherSetByUi);
        return sIsHnSwitcherSetByUi;
    }

    public static void setRetryLoginTime(int retryTime) {
        sRetryLogin = retryTime;
        RcsLog.logInfoIfEnabled(TAG, "setRetryLoginTime retryTime:" + retryTime);
    }

    public static int getRetryLoginTime() {
        RcsLog.logInfoIfEnabled(TAG, "setRetryLoginTime sRetryLogin:" + sRetryLogin);
        return sRetryLogin;
    }

    /**
     * Null is ignored, so getBundle keeps returning the previous bundle until a non-null one
     * replaces it.
     */
    public static void setBundle(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logInfoIfEnabled(TAG, "setBuddle bundle == null.");
            return;
        }
        sBundle = bundle;
        RcsLog.logInfoIfEnabled(TAG, "setBuddle bundle:" + bundle);

    }

    public static Bundle getBundle() {
        RcsLog.logInfoIfEnabled(TAG, "getBuddle sBundle:" + sBundle);
        return sBundle;

    }

    /**
     * Reads config item 24 from AppContext; only the exact string "0" disables auto-accept, so
     * null or any other value gives true.
     */
    public static boolean isGroupInviteAutoAccept() {
        String rcsConfigAutoAccept = AppContext.getConfig(24, Integer.MAX_VALUE);
        RcsLog.logInfoIfEnabled(TAG, "isGroupInviteAutoAccept: " + rcsConfigAutoAccept);
        return "0".equals(rcsConfigAutoAccept) == false;
    }

    /**
     * Returns the slot index when the lookup gives 0 or 1; otherwise returns the input unchanged,
     * for example subId 5 with lookup -1 gives 5.
     */
    public static int getSimSlot(int subId) {
        int slot = subId;
        int slotId = SubscriptionManagerEx.getSlotIndex(subId);
        if ((slotId == 0) || (slotId == 1)) {
            slot = slotId;
        }
        return slot;
    }

    /**
     * Turns mobile data on or off through TelephonyManager; a null context or a missing manager
     * does nothing.
     */
    public static void setDataEnabled(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm == null) {
            RcsLog.logError(TAG, "setDataEnabled get current TelephonyManager instance fail.");
            return;
        }
        RcsLog.logInfoIfEnabled(TAG, "setDataEnabled enable :"
                + enable);
        tm.setDataEnabled(enable);
    }

    /**
     * Same tag-and-id match as isHasDisconnectedNotification, but on an array the caller already
     * fetched; null gives false.
     */
    public static boolean containsDisconnectNotification(
            StatusBarNotification[] activeNotifications) {
        if (activeNotifications != null) {
            for (StatusBarNotification notification : activeNotifications) {
                if (RCS_NOTIFY_TAG.equals(notification.getTag())
                        && (notification.getId() == REGISTER_NOTIFY_ID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns; a null context does
     * nothing.
     */
    public static void putStringPreference(Context context, final String sharedPrefsName,
                                          final String key, final String value) {
        if ((context == null)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads Settings.Global mobile_data with a default of 0; only 1 counts as on.
     */
    public static boolean isDataSwitchOn(Context context) {
        if (context == null) {
            return false;
        }
        Integer result = Settings.Global.getInt(context.getContentResolver(),
                "mobile_data", 0);
        RcsLog.logInfoIfEnabled(TAG, "isDataSwitchOn:result :"
                + result);
        return (result.intValue() == 1) ? true : false;
    }

    /**
     * Defaults to true when the context or the notification service is missing, so callers treat
     * an unknown state as allowed.
     */
    public static boolean areNotificationsAllowed(Context context) {
        if (context != null) {
            Object mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null && mNotificationManager instanceof NotificationManager) {
                boolean isForceSent = (boolean) (((NotificationManager) mNotificationManager)
                        .areNotificationsEnabled());
                return isForceSent;
            }
        }
        return true;
    }

    public static boolean isEnrichedCallEnabled() {
        return ConfigReader.getBoolean(ENRICHED_CALL_SWITCH, true);
    }

    /**
     * Gives 0 when RCS is not enabled for the current user; otherwise returns
     * RcsAutoConfig.getSmsPort.
     */
    public static int getRcsServiceStatus(Context context) {
        if (!CommonUtils.isRcsEnabledForUser(context)) {
            return 0;
        }
        return RcsAutoConfig.getSmsPort();
    }

    /**
     * Uses post-decrement, so the value returned is the count before it is lowered; for example, a
     * count of 1 returns 1 and leaves 0.
     */
    public static int decrementDialogCount() {
        return activeDialogCount--;
    }

    /**
     * Shows nothing while another login error dialog is open; the counter check comes before the
     * null-context check.
     */
    public static void showLoginErrorDialog(Context context, String erro) {
        if(activeDialogCount > 0) {
            return;
        }
        if(context == null) {
            return;
        }
        // The theme is looked up by its full resource name, with null type and package.
        int dialogTheme =
                context.getResources().getIdentifier(
                        "androidhnext:style/Theme.Magic.Dialog.Alert",
                        null, null);
        AlertDialog dialog =
                new AlertDialog.Builder(context, dialogTheme)
                        .setTitle(context.getResources()
                                .getString(R.string.login_err_title))
                        .setMessage(erro)
                        .setPositiveButton(
                                R.string.login_err_button,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if(dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                }).create();
        // The dismiss listener runs whether the dialog is closed by the button or any other way,
        // so the counter always drops back and later errors can be shown again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.decrementDialogCount();
            }
        });
        // The counter is raised before show so a second call during showing already sees an open
        // dialog.
        activeDialogCount++;
        dialog.show();
    }

    /**
     * Any value other than exactly "true" or "false", including empty or "TRUE", is normalized to
     * "false" before the check.
     */
    public static boolean isBetaSupported() {
        String strBetaSupport =
                ConfigReader.
                        getString(BETA_SUPPORT);

        if (TextUtils.isEmpty(strBetaSupport)
                || (!"true".equals(strBetaSupport) && !"false".equals(
                strBetaSupport))) {
            strBetaSupport = "false";
        }
        RcsLog.logInfoIfEnabled(TAG, " strBetaSupport = " + strBetaSupport);
        return "true".equals(strBetaSupport);
    }

    /**
     * Returns an empty string for a null context, a missing TelephonyManager or a null subscriber
     * id.
     */
    public static String getSubscriberId2(Context context) {
        if (context == null) {
            return "";
        }

        // The value passed on is the result of getSimSlot for the default data subscription.
        int subId = getSimSlot(SubscriptionManager.getDefaultDataSubscriptionId());

        TelephonyManager tpm = context.getSystemService(TelephonyManager.class);

        if (tpm != null) {
            String subId2 = HwTelephonyManager.getDefault().
                getSubscriberId(tpm, subId);
            return subId2 != null ? subId2 : "";
        }
        return "";
    }

    /**
     * Null, empty and "0" all count as no cached value.
     */
    public static boolean hasCachedValue() {
        return !TextUtils.isEmpty(sCachedValue) && !"0".equals(sCachedValue);
    }

    public static String getCachedValue() {
        return sCachedValue;
    }

    public static void setCachedValue(String value) {
        sCachedValue = value;
    }

    /**
     * Whether the next login keeps the validity of the stored DM configuration (true) or lets the
     * login reset it so that the configuration is fetched again (false).
     */
    public static void setDmValidity(Context context, boolean isValid) {
        if (context == null) {
            return;
        }
        LoginApi.setConfig(LoginApi.CONFIG_MAJOR_TYPE_RESTART_CONFIG_VALIDITY, Integer.MAX_VALUE,
                isValid ? "1" : "0");
    }

    /**
     * Returns the first subscription id mapped to the slot, or -1 when there is none.
     */
    public static int getSubIdBySlot(int slotId) {
        int[] subIds = SubscriptionManagerEx.getSubId(slotId);
        if ((subIds != null) && (subIds.length > 0)) {
            return subIds[0];
        }
        RcsLog.logInfoIfEnabled(TAG, "getSubIdBySlotId: return INVALID_SUB_ID");
        return -1;
    }

    /**
     * Copies the platform's current default SMS package into Settings.Secure
     * sms_default_application, and writes only when the two differ.
     */
    public static void syncDefaultSmsPackage(Context context) {
        if (context == null) {
            return;
        }
        String curDefaultSMS = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
        String statusDefaultSMS = Settings.Secure.getString(context.getContentResolver(),
                "sms_default_application");

        if (!TextUtils.equals(curDefaultSMS, statusDefaultSMS)) {
            Settings.Secure.putString(context.getContentResolver(),
                    "sms_default_application", curDefaultSMS);
        }
    }

    /**
     * In the China profile, when both SIM-account flags are false and the RCS switch is off, the
     * switch is turned on first; then the retry count, the UI flag and both stored flags are reset
     * to their defaults.
     */
    public static void clearSimCardAccountRegisterState(Context context) {
        if (context == null) {
            RcsLog.logInfoIfEnabled(TAG, "clearSimCardAccountRegisterState context == null.");
            return;
        }
        if (!isChinaProfile()) {
            RcsLog.logInfoIfEnabled(TAG,
                    "clearSimCardAccountRegisterState not china_profile, directly return");
            return;
        }

        // This check must run before the flags are reset below, because after the reset both would
        // read true and the switch would never be turned on.
        if (!getSimCardAccountRegisterState(context, SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES)
                && !getSimCardAccountRegisterState(context, HW_SWITICHER_SET_BY_UI_ACTION)
                && !RcsAutoConfig.isRcsSwitchOn()) {
            RcsLog.logInfoIfEnabled(TAG, "clearSimCardAccountRegisterState setOn");
            RcsAutoConfig.setRcsSwitchStatus(context, 1);
        }

        RcsLog.logInfoIfEnabled(TAG,
                "clearSimCardAccountRegisterState enter and clear related state");
        sRetryLogin = 0;
        sIsHnSwitcherSetByUi = true;
        setSimCardAccountRegister(context, HW_SWITICHER_SET_BY_UI_ACTION,
                true);
        setSimCardAccountRegister(context,
                SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES, true);
    }

    /**
     * Closes c and logs an IOException instead of throwing it; null does nothing.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                RcsLog.logError(TAG, "colseStream IOException");
            }
        }
    }

    static {
        sLastSwitcherStatus = new CachedIntPref(CommonUtils.PREF_NAME_DE, PREF_KEY_LAST_STATUS,
                -1);
        sLoginFailNotified = new CachedIntPref(CommonUtils.PREF_NAME_DE, PREF_KEY_LOGIN_NOTIFIED, -1);
    }

    /**
     * Writes one of the two known boolean keys with apply, which updates memory at once and disk
     * later; an unknown key, a null context or a non-China profile writes nothing.
     */
    public static void setSimCardAccountRegister(Context context, String key,
                                                 boolean flag) {

        if (context == null) {
            RcsLog.logInfoIfEnabled(TAG, "setSimCardAccountRegister context == null.");
            return;
        }
        if (!isChinaProfile()) {
            RcsLog.logInfoIfEnabled(TAG,
                    "setSimCardAccountRegister not china_profile ,directly return");
            return;
        }

        // Replaces the shared handle without taking LOCK, unlike the getter.
        sSharedPreferencesForSimCardAccount =
                context.getSharedPreferences(
                        SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES, 0);
        SharedPreferences.Editor editor = sSharedPreferencesForSimCardAccount.edit();
        if (SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES.equals(key)) {
            editor.putBoolean(SIM_CARD_ACCOUNT_REGISTERED_PREFERENCES, flag);
            RcsLog.logInfoIfEnabled(TAG, "SIM_CARD_ACCOUNT_REGISTERED enter value:" + flag);
        } else if (HW_SWITICHER_SET_BY_UI_ACTION.equals(key)) {
            editor.putBoolean(HW_SWITICHER_SET_BY_UI_ACTION, flag);
            RcsLog.logInfoIfEnabled(TAG, "HW_SWITICHER_SET_BY_UI_ACTION enter value:" + flag);
        } else {
            RcsLog.logInfoIfEnabled(TAG, "else branch enter");
            return;
        }
        editor.apply();
    }

    /**
     * Falls back to 37273 when the config is empty, not a number or outside 0 to 65535; for
     * example "70000" and "abc" both give the default, while "5060" is returned as is.
     */
    public static String getSmsPort() {
        String port = ConfigReader.getString("sms_port");
        if (TextUtils.isEmpty(port)) {
            return DEFAULT_SMS_PORT;
        }

        try {
            int sPort = Integer.parseInt(port);
            if ((sPort < 0) || (sPort > 65535)) {
                port = DEFAULT_SMS_PORT;
            }
        } catch (NumberFormatException e) {
            port = DEFAULT_SMS_PORT;
        }
        return port;
    }

    /**
     * Returns the package of the top activity in the newest running task, or an empty string when
     * the context is null, no task is returned or the lookup throws.
     */
    public static String getTopPackage(Context context) {
        String topPackageName = "";
        if (context == null) {
            RcsLog.logError(TAG, "getTopPackage,context == null");
            return "";
        }
        try {
            ActivityManager manager = context
                    .getSystemService(ActivityManager.class);
            List<ActivityManager.RunningTaskInfo> taskInfo = null;
            if (manager != null) {
                // Asks for at most one task, the most recent one.
                taskInfo = manager.getRunningTasks(1);
            }
            if ((taskInfo != null) && (taskInfo.size() > 0)) {
                // A null topActivity would throw here; the generic catch below turns that into an
                // empty result.
                topPackageName = taskInfo.get(0).topActivity.getPackageName();
            }
        } catch (SecurityException ex) {
            RcsLog.logError(TAG, "getTopPackage, SecurityException");
        } catch (Exception ex) {
            RcsLog.logError(TAG, "getTopPackage, exception");
        }
        return topPackageName;
    }
}
