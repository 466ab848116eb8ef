package com.hihonor.sci;

/**
 * Upgrade check of the SCI library. Its results come back through SciUpgradeCb.
 */
public class SciUpgrade {
    public static native int check();

    public static native boolean isChecking();

    public static native int resultNative(int result);

    /**
     * Fills newVersion[0], url[0] and changeDes[0] for the given language and region.
     */
    public static native int getUpgradePackageInfoNative(String language, String regionCode,
            String[] newVersion, String[] url, String[] changeDes);
}
