// Stand-in for the vendor system's com.hihonor.android.app.ActivityManagerEx: answers from
// android.app.ActivityManager.
package com.hihonor.android.app;

import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
