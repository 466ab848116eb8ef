package com.hihonor.rcs.upgrade;

import android.content.Context;

import com.hihonor.sci.SciUpgrade;

/**
 * Public codes and actions match _UpgradeApi values. EVENT_UPGRADE_CHECK_RESULT is the same string
 * as _UpgradeApi.UPGRADE_CHECK_RESULT_NAME.
 */
public class UpgradeApi {

    /**
     * check upgrade status: 0: successed
     */
    public static final int RESULT_OK = 0x00;

    /**
     * check upgrade status: 1: check failed
     */
    public static final int RESULT_FAILED = 0x01;

    /**
     * check upgrade status: 2: server disconnected
     */
    public static final int RESULT_SERVER_DISCONNECT = 0x02;

    /**
     * check upgrade status: 3: Checking the software version
     */
    public static final int RESULT_CHECKING = 0x03;

    /**
     * check upgrade status: unknown checking status
     */
    public static final int RESULT_UNKNOWN = 0xff;

    /**
     * 0: no new version
     */
    public static final int CHECK_RESULT_NO_NEW_VERSION = 0;

    /**
     * 1: check timed out
     */
    public static final int CHECK_RESULT_TIMEOUT = 1;

    /**
     * unknown check result
     */
    public static final int CHECK_RESULT_UNKNOWN = 255;

    /**
     * upgrade result: upgrade cancelled by user
     */
    public static final int UPGRADE_RESULT_USERCANCEL = 0x386;

    /**
     * force upgrade flag: the upgrade is forced
     */
    public static final int STATUS_FORCED_UPDATE = 0x01;

    /**
     * action of the upgrade check result broadcast.
     */
    public static final String EVENT_UPGRADE_CHECK_RESULT = "com.hihonor.rcs.upgrade.CHECK_RESULT";

    /**
     * extra key of the check result in the check result broadcast.
     **/
    public static final String PARAM_UPGRADE_CHECK_RESULT = "check_result";

    /**
     * action of the broadcast sent when there is a new version.
     */
    public static final String EVENT_UPGRADE_NEW_VERSION = "com.hihonor.rcs.upgrade.NEW_VERSION";

    /**
     * extra key of the upgrade info in the new version broadcast.
     */
    public static final String PARAM_UPGRADE_INFO = "upgrade_info";

    /**
     * Must run before any upgrade callback arrives, because the broadcasts use the context stored
     * here.
     */
    public static void init(Context ctx) {
        _UpgradeApi.initialApi(ctx);
    }

    /**
     * The code, e.g. UPGRADE_RESULT_USERCANCEL, goes to SciUpgrade.resultNative unchanged.
     */
    public static int notifyUpgradeResult(int result) {
        return _UpgradeApi.notifyUpgradeResult(result);
    }

    /**
     * Check results reported through the registered callback are broadcast as
     * EVENT_UPGRADE_CHECK_RESULT, with the int under PARAM_UPGRADE_CHECK_RESULT.
     */
    public static int checkNewVersion() {
        return SciUpgrade.check();
    }

    public static boolean getCheckingStatus() {
        return SciUpgrade.isChecking();
    }

}
