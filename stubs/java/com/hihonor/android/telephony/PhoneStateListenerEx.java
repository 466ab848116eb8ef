// Stand-in for the vendor system's com.hihonor.android.telephony.PhoneStateListenerEx (looked up by
// reflection in MyPhoneStateListener): binds a PhoneStateListener to a subscription by setting the
// listener's subscription id (android.telephony.PhoneStateListener.mSubId), which TelephonyManager.listen reads.
package com.hihonor.android.telephony;

import android.telephony.PhoneStateListener;

import java.lang.reflect.Field;

public class PhoneStateListenerEx {
    public static void setSubscription(PhoneStateListener listener, int subId) {
        try {
            Field field = PhoneStateListener.class.getDeclaredField("mSubId");
            field.setAccessible(true);
            field.set(listener, subId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PhoneStateListener has no subscription id", e);
        }
    }
}
