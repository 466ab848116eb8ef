package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stand-in for the native SCI library's upgrade check (SciUpgrade) and the upgrade server behind
 * it: a check finds the package a test published with SciStandIn.publishUpgrade when its version
 * differs from the running one (sciUpgradeCbUpgradeNotify, then check result 0), else "no new
 * version" (check result 0 alone); without a network the check result is 1 (timeout).
 */
@DoNotInstrument
@Implements(value = SciUpgrade.class, isInAndroidSdk = false)
public class ShadowSciUpgrade {
    static final class State {
        volatile boolean checking;
        String[] upgrade;
        int force;
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    /**
     * version, url, md5, url2, url2Md5, description.
     */
    static void publish(String[] upgrade, int force) {
        State st = st();
        st.upgrade = upgrade;
        st.force = force;
    }

    @Implementation
    protected static int check() {
        SciStandIn.record("SciUpgrade.check");
        State st = st();
        if (st.checking) {
            return 1;
        }
        st.checking = true;
        SciStandIn.post(() -> {
            st.checking = false;
            if (ShadowSciSys.st().netType == 0) {
                SciUpgradeCb.upgradeCbUpgradeCheckNotify(1);
                return;
            }
            String[] upgrade = st.upgrade;
            if (upgrade != null && !upgrade[0].equals(SciSys.getVersion())) {
                SciUpgradeCb.upgradeCbUpgradeNotify(upgrade[0], upgrade[1], upgrade[2], upgrade[3], upgrade[4],
                        st.force);
            }
            SciUpgradeCb.upgradeCbUpgradeCheckNotify(0);
        });
        return 0;
    }

    @Implementation
    protected static boolean isChecking() {
        return st().checking;
    }

    @Implementation
    protected static int resultNative(int result) {
        SciStandIn.record("SciUpgrade.resultNative", result);
        return 0;
    }

    @Implementation
    protected static int getUpgradePackageInfoNative(String language, String regionCode,
            String[] newVersion, String[] url, String[] changeDes) {
        String[] upgrade = st().upgrade;
        if (upgrade == null) {
            return 1;
        }
        if (newVersion != null && newVersion.length > 0) {
            newVersion[0] = upgrade[0];
        }
        if (url != null && url.length > 0) {
            url[0] = upgrade[1];
        }
        if (changeDes != null && changeDes.length > 0) {
            changeDes[0] = upgrade[5];
        }
        return 0;
    }
}
