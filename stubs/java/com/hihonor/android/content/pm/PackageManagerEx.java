// Stand-in for the vendor system's com.hihonor.android.content.pm.PackageManagerEx: asks
// android.content.pm.PackageManager.
package com.hihonor.android.content.pm;

import android.content.pm.PackageManager;

public class PackageManagerEx {
    public static boolean shouldShowRequestPermissionRationale(PackageManager packageManager, String permission) {
        return packageManager.shouldShowRequestPermissionRationale(permission);
    }
}
