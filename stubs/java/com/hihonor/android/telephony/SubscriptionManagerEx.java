// Stand-in for the vendor system's com.hihonor.android.telephony.SubscriptionManagerEx: answers from
// android.telephony.SubscriptionManager.
package com.hihonor.android.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionManagerEx {
    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }

    public static int[] getSubId(int slotId) {
        return SubscriptionManager.getSubId(slotId);
    }
}
