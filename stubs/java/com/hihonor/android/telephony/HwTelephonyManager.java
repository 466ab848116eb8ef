// Stand-in for the vendor system's com.hihonor.android.telephony.HwTelephonyManager: per-slot SIM facts
// answered from android.telephony.TelephonyManager and SubscriptionManager. Plain Android has no virtual
// SIM, so the virtual-SIM queries answer "none".
package com.hihonor.android.telephony;

import android.app.ActivityThread;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class HwTelephonyManager {
    /** The card type the callers take for a USIM, reported for a ready SIM. */
    static final int CARD_TYPE_USIM = 20;

    static final int CARD_TYPE_UNKNOWN = -1;

    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    /**
     * The TelephonyManager of the subscription in the slot; the default one for slot 0 when no
     * subscription is listed (a single-SIM device), else null.
     */
    static TelephonyManager forSlot(TelephonyManager tm, int slotId) {
        if (tm == null) {
            return null;
        }
        int[] subIds = SubscriptionManager.getSubId(slotId);
        if (subIds != null && subIds.length > 0) {
            return tm.createForSubscriptionId(subIds[0]);
        }
        return slotId == 0 ? tm : null;
    }

    static TelephonyManager defaultManager() {
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class);
    }

    public String getSubscriberId(TelephonyManager tm, int slotId) {
        TelephonyManager slotTm = forSlot(tm, slotId);
        return slotTm == null ? null : slotTm.getSubscriberId();
    }

    /** The IMSIs of the card in the slot, comma-separated; Android knows one per card. */
    public String getCdmaGsmImsiForSubId(int slotId) {
        return getSubscriberId(defaultManager(), slotId);
    }

    public String getSimCountryIso(TelephonyManager tm, int slotId) {
        TelephonyManager slotTm = forSlot(tm, slotId);
        return slotTm == null ? null : slotTm.getSimCountryIso();
    }

    public int getCardType(int slotId) {
        TelephonyManager tm = defaultManager();
        if (tm == null || slotId < 0) {
            return CARD_TYPE_UNKNOWN;
        }
        return tm.getSimState(slotId) == TelephonyManager.SIM_STATE_READY ? CARD_TYPE_USIM : CARD_TYPE_UNKNOWN;
    }

    public int getDefault4GSlotId() {
        int slotId = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slotId < 0 ? 0 : slotId;
    }

    public int getVSimOccupiedSubId() {
        return -1;
    }

    public boolean isVSimEnabled() {
        return false;
    }

    public boolean isPlatformSupportVsim(int version) {
        return false;
    }

    public boolean isMTKPlatform() {
        return false;
    }

    public boolean isQcomPlatform() {
        return false;
    }
}
