/*
 * Works out which of the permissions chosen by RequestPermissionsUtils are still ungranted and
 * asks the user for them, with no open or close animation. onCreate starts the request only on a
 * fresh launch. requestPermissions either opens the system manager's multi-permission screen
 * through startActivityForResult or falls back to the platform runtime-permission dialog. Both
 * paths use request code 1 and come back through onActivityResult or onRequestPermissionsResult.
 * Those handlers post message 0 to the shared handler on success and then finish the activity.
 * mUnsatisfiedPermissionsArray is filled before any request, and it is the set the result handlers
 * recheck.
 */
package com.hihonor.rcs.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

import app.network.ConfigCache;

import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

/**
 * To request permissions in which the requested permissions are different according to activity launching
 * in this class.
 *
 */
public class RequestPermissionsActivity extends Activity {
    private static final String TAG = "RequestPermissionsActivity";
    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;
    private static final String FIRST_SHOW_HW_REQUEST_REQUIRED_DIALOG = "first_show_hw_request_required_dialog";
    private static final int RESULT_GOTO_SETTING = 100;
    private static final int RESULT_ALLOW = 101;
    private static final int RESULT_CANCEL = 0;
    /**
     * Ungranted permissions collected in requestPermissions(); handleResultAllowOrSetting rechecks
     * exactly these, and the field stays null when the activity is recreated from saved state
     * without issuing a request.
     */
    private String[] mUnsatisfiedPermissionsArray;
    /**
     * Set only when the system manager screen could not be started and the platform dialog was
     * used instead; onActivityResult then leaves the activity open on a cancel result.
     */
    private boolean mIsRequestPermissionsByGoogle = false;

    /**
     * Returns false only when one of the first permissions.length results is not
     * PERMISSION_GRANTED; null or empty arrays, and a results array shorter than permissions, all
     * count as granted. For example, three permissions with results {0, -1, 0} give false. The
     * caller rejects null or empty permissions separately.
     */
    private boolean isAllGranted(String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length != 0 && grantResults != null && grantResults.length != 0) {
            if (permissions.length <= grantResults.length) {
                for (int i = 0; i < permissions.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }

                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The permissions array used when requesting permission, depending on the current request code.
     *
     * @return the permissions used to request
     */
    public String[] getRequestPermissions() {
        return RequestPermissionsUtils.getRequestPermissions();
    }

    /**
     * The allow and go-to-settings codes are not taken as proof of a grant: the live grant state
     * is rechecked, and message 0 is sent only if every unsatisfied permission is now granted;
     * otherwise only a warning is logged.
     */
    private void handleResultAllowOrSetting(int resultCode) {
        if (resultCode == RESULT_GOTO_SETTING || resultCode == RESULT_ALLOW) {
            RcsLog.logInfoIfEnabled(TAG, "onActivityResult: RESULT_GOTO_SETTING or RESULT_ALLOW");
            if (RequestPermissionsUtils.hasPermissions(this, mUnsatisfiedPermissionsArray)) {
                RcsLog.logInfoIfEnabled(TAG, "========onActivityResult request permissions successful========");
                RequestPermissionsUtils.sendMessage(0);
            } else {
                RcsLog.logWarn(TAG, "onActivityResult: Permissions are still denied ");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RcsLog.logInfoIfEnabled(TAG, "==onActivityResult== requestCode: " + requestCode + "; resultCode: " + resultCode);

        if (requestCode == PERMISSIONS_REQUEST_ALL_PERMISSIONS) {
            boolean needFinishActivity = true;
            // In the fallback case the platform dialog's onRequestPermissionsResult is still
            // pending, and finishing here would drop it.
            if (resultCode == RESULT_CANCEL) {
                RcsLog.logInfoIfEnabled(TAG, "====onActivityResult has some error for the hn request permissions====");
                if (mIsRequestPermissionsByGoogle) {
                    RcsLog.logWarn(TAG, "onActivityResult: wait onRequestPermissionsResult");
                    needFinishActivity = false;
                }
            } else {
                handleResultAllowOrSetting(resultCode);
            }
            if (needFinishActivity) {
                SafeInterfaceUtils.finishSafely(this);
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsLog.logInfoIfEnabled(TAG, "===onCreate===");
        overridePendingTransition(0, 0);
        // A saved state means an earlier instance already issued the request, so asking again
        // would show a second prompt.
        if (savedInstanceState == null) {
            requestPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RcsLog.logInfoIfEnabled(TAG, "==onRequestPermissionsResult== requestCode: " + requestCode);
        if (requestCode == PERMISSIONS_REQUEST_ALL_PERMISSIONS) {
            // Recording has_request_permissions lets startRequiredPermissionActivity know that the
            // required set has been asked for at least once.
            if (RequestPermissionsUtils.sRequestPermissionCode == RequestPermissionsUtils.REQUEST_REQUIRED_PERMISSION) {
                ConfigCache.put("has_request_permissions", Boolean.TRUE);
            }
            if (permissions != null && permissions.length > 0 && isAllGranted(permissions, grantResults)) {
                RcsLog.logInfoIfEnabled(TAG, "===onRequestPermissionsResult successful===");
                RequestPermissionsUtils.sendMessage(0);
            } else {
                // Any denial, or an empty result, turns the hn_rcs_switcher secure setting off;
                // the returned flag only feeds the log.
                boolean isSuccess = Settings.Secure.putInt(getApplicationContext().getContentResolver(),
                        "hn_rcs_switcher", 0);
                RcsLog.logErrorFormat(TAG, "===onRequestPermissionsResult failed===, switching off Rcs Switch:%b",
                        isSuccess);
            }
            // Finishing happens on both the success path and the failure path.
            SafeInterfaceUtils.finishSafely(this);
            overridePendingTransition(0, 0);
        }
    }

    private void requestPermissions() {
        // Merges the mode-specific permissions with the notification permission, keeping only
        // those not yet granted. For example, in camera mode with CAMERA granted but
        // POST_NOTIFICATIONS denied, the array holds only POST_NOTIFICATIONS.
        ArrayList<String> permissionList = new ArrayList<>(getRequestPermissions().length);
        for (String permission : getRequestPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        for (String permission : RequestPermissionsUtils.getNeedUserEnsurePermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // Nothing to ask for, so the activity finishes without posting any message.
        if (permissionList.size() == 0) {
            RcsLog.logError(TAG, "Request permission activity was called even, though all permissions are satisfied!");
            SafeInterfaceUtils.finishSafely(this);
            overridePendingTransition(0, 0);
            return;
        }
        mUnsatisfiedPermissionsArray = permissionList.toArray(new String[permissionList.size()]);
        boolean isAllAskAgain = RequestPermissionsUtils.isAllNotAskAgain(this, mUnsatisfiedPermissionsArray);
        RcsLog.logInfoIfEnabled(TAG, "isAllAskAgain: " + isAllAskAgain);
        SharedPreferences config = getSharedPreferences("rcsconfig", MODE_PRIVATE);
        // In required mode the system manager screen is used only on the first run and only when
        // isAllAskAgain is true; the flag is then cleared, so later runs go straight to the
        // platform dialog. Camera mode always tries the system manager first. Any other code only
        // logs, and the activity stays open with no request made.
        if (RequestPermissionsUtils.sRequestPermissionCode == RequestPermissionsUtils.REQUEST_REQUIRED_PERMISSION) {
            boolean isFirstShowHwRequestRequiredDialog =
                    config.getBoolean(FIRST_SHOW_HW_REQUEST_REQUIRED_DIALOG, true);
            RcsLog.logInfoIfEnabled(TAG, "first_show_hn_request_required_dialog: " +
                    isFirstShowHwRequestRequiredDialog);
            if (isAllAskAgain && isFirstShowHwRequestRequiredDialog) {
                requestPermissions(mUnsatisfiedPermissionsArray);
                SharedPreferences.Editor editor = config.edit();
                editor.putBoolean(FIRST_SHOW_HW_REQUEST_REQUIRED_DIALOG, false);
                // commit writes synchronously, so the cleared flag is stored before the permission
                // screen returns.
                editor.commit();
            } else {
                requestPermissions(mUnsatisfiedPermissionsArray, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            }
        } else if (RequestPermissionsUtils.sRequestPermissionCode == RequestPermissionsUtils.REQUEST_CAMERA_PERMISSION) {
            RcsLog.logInfoIfEnabled(TAG, "request_camera_permission");
            requestPermissions(mUnsatisfiedPermissionsArray);
        } else {
            RcsLog.logDebug(TAG, "No corresponding permission code returned");
        }
    }

    /**
     * Passes the array to the system manager through the KEY_HW_PERMISSION_ARRAY extra. If that
     * activity is missing or rejects the caller, the platform dialog is used with the same request
     * code, and the fallback is recorded.
     */
    private void requestPermissions(String[] permissions) {
        Intent intent = new Intent("com.hihonor.intent.action.REQUEST_MULTI_PERMISSIONS");
        intent.setPackage("com.hihonor.systemmanager");
        intent.putExtra("KEY_HW_PERMISSION_ARRAY", permissions);
        try {
            startActivityForResult(intent, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
        } catch (ActivityNotFoundException | SecurityException e) {
            RcsLog.logError(TAG, "request permissions by SystemManager: Exception");
            requestPermissions(permissions, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            mIsRequestPermissionsByGoogle = true;
        }
    }
}
