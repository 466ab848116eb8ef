// Stand-in for the vendor system's com.hihonor.android.telephony.MSimTelephonyManager: multi-SIM queries
// answered per slot from android.telephony.TelephonyManager.
package com.hihonor.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

public class MSimTelephonyManager {
    private final TelephonyManager telephonyManager;

    private MSimTelephonyManager(Context context) {
        telephonyManager = context.getSystemService(TelephonyManager.class);
    }

    public static MSimTelephonyManager from(Context context) {
        return context == null ? null : new MSimTelephonyManager(context);
    }

    public static MSimTelephonyManager getDefault() {
        return new MSimTelephonyManager(ActivityThread.currentApplication());
    }

    public int getPhoneCount() {
        return telephonyManager.getPhoneCount();
    }

    public boolean isMultiSimEnabled() {
        return getPhoneCount() > 1;
    }

    public String getSimOperator() {
        return telephonyManager.getSimOperator();
    }

    public String getSimOperator(int slotId) {
        TelephonyManager slotTm = HwTelephonyManager.forSlot(telephonyManager, slotId);
        return slotTm == null ? "" : slotTm.getSimOperator();
    }

    public String getSimSerialNumber(int slotId) {
        TelephonyManager slotTm = HwTelephonyManager.forSlot(telephonyManager, slotId);
        return slotTm == null ? null : slotTm.getSimSerialNumber();
    }
}
