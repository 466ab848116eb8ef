/*
 * Forwards upgrade events to one static Callback that setCallback replaces. Each entry point
 * copies the field into a local before the null check, so the call uses the same callback it
 * checked. Nothing is returned, so a caller can't tell whether an event was delivered.
 */
package com.hihonor.sci;

/**
 * Upgrade events of the SCI library, handed to the registered Callback; dropped when none is set.
 */
public class SciUpgradeCb {
    public interface Callback {
        void sciUpgradeCbUpgradeNotify(String newVersion, String url, String urlMd5, String url2,
                String url2Md5, int forceUpgradeFlag);

        void sciUpgradeCbUpgradeCheckNotify(int iResult);
    }

    /**
     * The last value given to setCallback; null drops later events.
     */
    private static Callback mCallback;

    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static void upgradeCbUpgradeNotify(String newVersion, String url, String urlMd5, String url2,
            String url2Md5, int forceUpgradeFlag) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciUpgradeCbUpgradeNotify(newVersion, url, urlMd5, url2, url2Md5, forceUpgradeFlag);
        }
    }

    public static void upgradeCbUpgradeCheckNotify(int iResult) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciUpgradeCbUpgradeCheckNotify(iResult);
        }
    }
}
