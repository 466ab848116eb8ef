/*
 * Bridges the native upgrade module to the app. initialApi stores the Context and registers a
 * callback with SciUpgradeCb, and the native side then reports new versions and check results
 * through it. Each report becomes a LocalBroadcastManager broadcast:
 * UpgradeApi.EVENT_UPGRADE_NEW_VERSION with an UpgradeInfo extra, or the check-result action with
 * the integer result. initialApi must run before any callback fires, because both broadcast
 * helpers use the stored Context. The remaining static methods pass result reports and check
 * requests straight to SciUpgrade.
 */
package com.hihonor.rcs.upgrade;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciUpgrade;
import com.hihonor.sci.SciUpgradeCb;

import java.util.Locale;

public class _UpgradeApi {
    private final static String TAG = _UpgradeApi.class.getName();

    /*
     * new version notification action name
     */
    public final static String NEW_VERSION_UPGRADE_NAME
            = "com.hihonor.rcs.upgrade.NEW_VER_NOTIFICATION";

    /*
     * upgrade name
     */
    public static final String UPGRADE_NAME = "upgrade_name";

    /*
     * VERSION
     */
    public static final String VERSION = "key_version";

    /*
     * dont remind
     */
    public static final String DONT_REMIND = "key_dont_remind";

    /*
     * manual upgrade
     */
    public static final String MANUAL_UPGRADE = "manualUpgrade";

    /*
     * manual upgrade
     */
    public static final String EXTRA_MANUAL_UPGRADE = "manualUpgrade";

    /*
     * force upgrade flag
     */
    public static final int FORCED_UPDATE_FLAG = 1;

    /* check result */

    public static final int NOTIFY_CODE_NO_NEW_VER = 0;

    public static final int NOTIFY_CODE_TIMEOUT = 1;

    public static final int NOTIFY_CODE_UNKNOWN = 255;

    /*
     * result code that upgrade ok
     */
    public static final int RESULT_CODE_OK = 0x00;

    /*
     * result code that upgrade failed
     */
    public static final int RESULT_CODE_FAILED = 0x01;

    /*
     * result code that server is disconnected
     */
    public static final int RESULT_CODE_SERVER_DISCONNECT = 0x02;
    /*
     * result code that upgrade check is running
     */
    public static final int REULT_CODE_CHECKING = 0x03;

    /*
     * result code that result is unknown
     */
    public static final int RESULT_CODE_UNKNOWN = 0xff;

    // User cancel
    public static final int RESULT_USERCANCEL = 0x386;
    // Network error
    public static final int RESULT_NETERROR = 0x387;
    // MD5Error
    public static final int RESULT_MD5ERROR = 0x389;
    // Software upgrade failed
    public static final int RESULT_FAIL = 0x3b8;

    /**
     * Set by initialApi and read by both broadcast helpers; it stays null until initialApi runs,
     * so initialApi has to come first.
     */
    private static Context mContext = null;

    /**
     * Registered with SciUpgradeCb in initialApi; the native module invokes its two methods to
     * report a new version or a check result.
     */
    private static SciUpgradeCb.Callback sciUpgradeCb = new SciUpgradeCb.Callback() {

        @Override
        public void sciUpgradeCbUpgradeNotify(String newVersion, String url, String urlMd5, String url2,
                String url2Md5, int forceUpgradeFlag) {
            SciLog.d(TAG, "access sciUpgradeCbUpgradeNotify");
            String[] ver = new String[1];
            String[] md5 = new String[1];
            String[] chgDes = new String[1];
            // One-element arrays act as out-parameters for the native lookup. If getUpgradeMeg
            // catches an exception, chgDes[0] stays null and the broadcast carries a null
            // description.
            getUpgradeMeg(ver, md5, chgDes);
            SciLog.d(TAG, "newVersion = " + newVersion + ", url = " + url + ", urlMd5 = " + urlMd5 + ", url2 = " + url2
                    + ", url2Md5 = " + url2Md5 + ", bForceUpgrade = " + forceUpgradeFlag + ",chgDes[0] = " + chgDes[0]);
            startUpgradeBroadcast(newVersion, url, urlMd5, url2, url2Md5, forceUpgradeFlag, chgDes[0]);
        }

        @Override
        public void sciUpgradeCbUpgradeCheckNotify(int iResult) {
            SciLog.d(TAG, "access sciUpgradeCbUpgradeCheckNotify, iResult is " + iResult);
            startUpgradeCheckResultBroadcast(iResult);
        }
    };

    public static void close() {

    }

    /**
     * Reads the default Locale's language and country, for example "en" and "US", and passes them
     * with the out-arrays to the native package-info call. Any exception is logged and turned into
     * -1.
     */
    private static int getUpgradeMeg(String[] newVersion, String[] url, String[] changeDes) {

        try {

            String language = Locale.getDefault().getLanguage();

            String regionCode = Locale.getDefault().getCountry();

            SciLog.d(TAG, "getUpgradeMeg() enter, lang = " + language + ", regionCode = " + regionCode);

            return SciUpgrade.getUpgradePackageInfoNative(language, regionCode, newVersion, url, changeDes);
        } catch (Exception e) {
            SciLog.e(TAG, "getUpgradeMeg() error: ", e);

            return -1;
        }

    }

    /**
     * Must be called before the native module reports anything, because it stores the Context that
     * both broadcasts need.
     */
    public static void initialApi(Context ctx) {
        mContext = ctx;
        // The callback is registered only after mContext is set, so a callback cannot reach the
        // broadcast helpers while the Context is still unset.
        SciUpgradeCb.setCallback(sciUpgradeCb);
    }

    /**
     * upgrade info extra key.
     */
    public static final String EXTRA_DM_UPGRADE_INFO = "dmUpgradeInfo";

    /**
     * Wraps the native values and the change description in an UpgradeInfo, which is Serializable
     * so it can travel as an Intent extra, and sends it as a local broadcast within the app
     * process.
     */
    private static void startUpgradeBroadcast(String newVersion, String urlStr, String urlMd5, String url2Str,
            String url2Md5, int forceUpgradeFlag, String changeDesStr) {

        Intent upgradeIntent = new Intent(UpgradeApi.EVENT_UPGRADE_NEW_VERSION);

        upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UpgradeInfo upgradeInfo = new UpgradeInfo(newVersion, urlStr, urlMd5, url2Str, url2Md5, forceUpgradeFlag,
                changeDesStr);

        upgradeIntent.putExtra(UpgradeApi.PARAM_UPGRADE_INFO, upgradeInfo);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(upgradeIntent);
    }

    /**
     * the checkupgrade iresult key.
     */
    public static final String EXTRA_CHECK_RESULT = "upgradeCheckResult";

    /**
     * action of the upgrade check result broadcast.
     */
    public final static String UPGRADE_CHECK_RESULT_NAME = "com.hihonor.rcs.upgrade.CHECK_RESULT";

    /**
     * Sends the raw native result code under UpgradeApi.PARAM_UPGRADE_CHECK_RESULT. Its action
     * string equals UpgradeApi.EVENT_UPGRADE_CHECK_RESULT, so receivers registered with either
     * constant get it.
     */
    private static void startUpgradeCheckResultBroadcast(int iResult) {
        SciLog.d(TAG,
                "access startUpgradeCheckResultBroadcast send the upgrade check result broadcast, iResult is "
                        + iResult);
        Intent resIntent = new Intent(_UpgradeApi.UPGRADE_CHECK_RESULT_NAME);
        resIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resIntent.putExtra(UpgradeApi.PARAM_UPGRADE_CHECK_RESULT, iResult);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(resIntent);
    }

    /**
     * Passes the app's upgrade outcome, such as RESULT_USERCANCEL (0x386), to the native module
     * and returns the native code unchanged.
     */
    public static int notifyUpgradeResult(int iResult) {

        return SciUpgrade.resultNative(iResult);
    }

    /**
     * Makes the same native call as UpgradeApi.checkNewVersion.
     */
    public static int checkUpgrade() {

        return SciUpgrade.check();
    }

    /**
     * Makes the same native call as UpgradeApi.getCheckingStatus.
     */
    public static boolean isCheckingForUpgradte() {
        return SciUpgrade.isChecking();
    }
}
