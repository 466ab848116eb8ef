// Stand-in for the vendor system's com.hihonor.android.os.ServiceManagerEx: looks services up in
// android.os.ServiceManager (under Robolectric, the services a run registered there).
package com.hihonor.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerEx {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
