/*
 * Holds an application Context set through init and uses Context.enforceCallingPermission to check
 * the process behind the current IPC call. The result comes back either as a thrown
 * SecurityException or as a boolean. Until init runs, enforceCallerPermission throws and
 * isCheckCallerPermission returns false.
 */
package com.hihonor.rcs.service;

import android.content.Context;

import app.common.RcsLog;

public final class RcsServicePermission {

    private static final String TAG = "RcsServicePermission";

    private static Context sContext;

    private RcsServicePermission() {
    }

    /**
     * Init Context.
     *
     * @param context Context
     */
    public static void init(Context context) {
        sContext = context;
    }

    /**
     * enforceCallerPermission.
     *
     * @param permission check permission.
     */
    public static void enforceCallerPermission(String permission) {
        if (sContext == null) {
            throw new SecurityException("Called when context is not ready!");
        }
        sContext.enforceCallingPermission(permission, null);
    }

    /**
     * isCheckCallerPermission.
     *
     * @param permission check permission.
     */
    public static boolean isCheckCallerPermission(String permission) {
        if (sContext == null) {
            RcsLog.logWarn(TAG, "enforceCallerPermission requested without Context.");
            return false;
        }
        try {
            sContext.enforceCallingPermission(permission, null);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

}
