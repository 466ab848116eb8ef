package com.hihonor.rcs.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

import app.network.ConfigCache;

import app.common.CommonUtils;
import app.common.RcsLog;

/**
 * Util class for requesting permissions.
 *
 */
public class RequestPermissionsUtils {
    public static final int REQUEST_REQUIRED_PERMISSION = 200;
    public static final int REQUEST_CAMERA_PERMISSION = 201;

    /**
     * Read once from system properties when the class loads.
     */
    public static final boolean IS_VERIZON = "389".equals(SystemPropertiesEx.get("msc.config.opta"))
            && "840".equals(SystemPropertiesEx.get("msc.config.optb"));
    public static final String[] CAMERA_PERMISSIONS = {
            "android.permission.CAMERA"
    };
    /**
     * Stays -1 until startPermissionActivity records a code for missing permissions. The activity
     * reads it to pick its permission set. The most recent failing check wins.
     */
    public static int sRequestPermissionCode = -1;
    private static final String TAG = "RequestPermissionsUtils";
    private static final boolean IS_ATT = "07".equals(SystemPropertiesEx.get("msc.config.opta"))
            && "840".equals(SystemPropertiesEx.get("msc.config.optb"));
    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_CONTACTS"
    };
    /**
     * Same as REQUIRED_PERMISSIONS minus PROCESS_OUTGOING_CALLS. It is chosen when
     * CommonUtils.isChinaRegion is set.
     */
    private static final String[] REQUIRED_PERMISSIONS_CNS = {
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS"
    };
    private static final String[] NEED_USER_ENSURE_PERMISSIONS = {
            "android.permission.POST_NOTIFICATIONS"
    };
    /**
     * Assigned only when a check finds permissions missing. Until then sendMessage does nothing.
     */
    private static Handler sHandler;

    /**
     * Check the permissions.
     *
     * @param context to use for checking
     * @param handler Handler
     * @param requestPermissionCode permission request code
     * @return true if permission is not granted, false otherwise
     */
    public static boolean checkPermission(Context context, Handler handler, int requestPermissionCode) {
        RcsLog.logInfoIfEnabled(TAG, "checkPermission requestPermissionCode: " + requestPermissionCode);
        boolean result = false;
        if (requestPermissionCode == REQUEST_REQUIRED_PERMISSION) {
            result = startRequiredPermissionActivity(context, handler, requestPermissionCode);
        } else if (requestPermissionCode == REQUEST_CAMERA_PERMISSION) {
            result = startPermissionActivity(context, CAMERA_PERMISSIONS, handler, requestPermissionCode);
            if (result) {
                sendMessage(1);
            }
        }
        return result;
    }

    public static String[] getNeedUserEnsurePermissions() {
        return NEED_USER_ENSURE_PERMISSIONS;
    }

    /**
     * Get request permissions.
     * @return the string array of request permissions
     */
    public static String[] getRequestPermissions() {
        RcsLog.logInfoIfEnabled(TAG, "getRequestPermissions requestPermissionCode: " + sRequestPermissionCode);
        // Unknown codes, including the initial -1, fall back to the required set.
        if (sRequestPermissionCode == REQUEST_REQUIRED_PERMISSION) {
            return getRequiredPermissions();
        } else if (sRequestPermissionCode == REQUEST_CAMERA_PERMISSION) {
            return CAMERA_PERMISSIONS;
        } else {
            // Default permissions
            return getRequiredPermissions();
        }
    }

    /**
     * The permissions array used when requesting permissions for this app, different for China and others.
     *
     * @return the permissions of this app will request permission
     */
    public static String[] getRequiredPermissions() {
        return CommonUtils.IS_CHINA_REGION ? REQUIRED_PERMISSIONS_CNS : REQUIRED_PERMISSIONS;
    }

    /**
     * Check the permissions have been granted or not.
     *
     * @param context of the permissions
     * @param permissions array of string
     * @return true if permissions are all granted, false otherwise
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // This shortcut runs before the null checks, so in this mode even null arguments report
        // true. An empty array also yields true.
        if (isRegUsingIms() && CommonUtils.isImsApnUsed()) {
            RcsLog.logInfoIfEnabled(TAG, "hasPermissions: NA have not supported IPME, do NOT check permissions, return true");
            return true;
        }
        if (context == null || permissions == null) {
            RcsLog.logWarn(TAG, "hasPermissions: context or permissions is null");
            return false;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the permissions have been all not asked anymore or not.
     *
     * @param context to use for getting package manager
     * @param permissions to check
     * @return true if ask again not prompt is selected for all permissions
     */
    public static boolean isAllNotAskAgain(final Context context, final String[] permissions) {
        // Null input or a missing package manager counts as true, and so does an empty array. It
        // returns false as soon as any permission reports shouldShowRequestPermissionRationale.
        if (context == null || permissions == null) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RcsLog.logError(TAG, "==isAllNotAskAgain== getPackageManager is null");
            return true;
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean isAskAgain = PackageManagerEx.shouldShowRequestPermissionRationale(packageManager, permissions[i]);
            RcsLog.logInfoIfEnabled(TAG, "requestPermissions: " + permissions[i] + "; isAskAgain: " + isAskAgain);
            if (isAskAgain) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method will return true if Registration uses IMS.
     */
    public static boolean isRegUsingIms() {
        return (IS_ATT || IS_VERIZON);
    }

    /**
     * Callers here send 0 after a successful grant and 1 when permissions are missing. Nothing is
     * sent if no handler has been stored.
     */
    public static void sendMessage(int before) {
        if (sHandler != null) {
            Message sendMessage = Message.obtain();
            sendMessage.what = before;
            sHandler.sendMessage(sendMessage);
        }
    }

    /**
     * Start the permission activity
     *
     * @param context may be the caller
     * @param permissionsArray string array
     * @param handler message handler
     * @param requestPermissionCode code
     * @return true if permission is not granted, false otherwise
     */
    public static boolean startPermissionActivity(Context context, String[] permissionsArray, Handler handler,
                                                  int requestPermissionCode) {
        RcsLog.logInfoIfEnabled(TAG, "startPermissionActivity requestPermissionCode: " + requestPermissionCode);
        boolean result = false;
        // The handler and code are stored only when a permission is missing, so a full grant
        // leaves the previous values in place.
        if (!hasPermissions(context, permissionsArray)) {
            sHandler = handler;
            sRequestPermissionCode = requestPermissionCode;
            result = true;
        }
        return result;
    }

    /**
     * Checks the required permissions.
     * If they are granted but were missing last time, the process is killed.
     * If they are missing and OOBE is finished, a message is sent to the handler
     * unless all permissions were already requested and set to not ask again.
     */
    public static boolean startRequiredPermissionActivity(Context context, Handler handler,
                                                          int requestPermissionCode) {
        RcsLog.logInfoIfEnabled(TAG, "startRequiredPermissionActivity requestPermissionCode: " + requestPermissionCode);
        boolean result = startPermissionActivity(context, getRequiredPermissions(), handler,
                requestPermissionCode);
        // The permissions are granted now. If the cached flag says they were missing last time,
        // the process kills itself; the catch only logs a failure.
        if (!result) {
            boolean lastHasPermission = ConfigCache.getBoolean("last_has_permissions", true);
            RcsLog.logInfoIfEnabled(TAG, "startRequiredPermissionActivity  lastHasPermissions: " + lastHasPermission);
            if (!lastHasPermission) {
                RcsLog.logError(TAG, "========RcsService has PERMISSIONS! kill process!========");
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable tr) {
                    RcsLog.logError(TAG, "kill process failed: " + tr);
                }
            }
        } else {
            boolean isOOBEFinish = ConfigCache.getBoolean("oobe_finish", false);
            boolean isAllAskAgain = isAllNotAskAgain(context, getRequiredPermissions());
            boolean hasRequestPermissions = ConfigCache.getBoolean("has_request_permissions", false);
            boolean hasNeedEnsurePermissions = hasPermissions(context, getNeedUserEnsurePermissions());
            RcsLog.logInfoIfEnabled(TAG, "==not hasPermissions== isOOBEFinish: " + isOOBEFinish + "; isAllAskAgain: " + isAllAskAgain + "; hasRequestPermissions: "
                    + hasRequestPermissions + "; hasNeedEnsurePermissions = " + hasNeedEnsurePermissions);
            // Message 1 is sent only after OOBE. Example: OOBE finished, the set was requested
            // before, every permission is permanently denied and notifications are granted, so no
            // message is sent.
            if (isOOBEFinish && (!isAllAskAgain || !hasRequestPermissions || !hasNeedEnsurePermissions)) {
                sendMessage(1);
            }
        }
        return result;
    }
}
