/*
 * Abstract service base that logs its lifecycle, refuses binding by returning null from onBind,
 * and returns START_STICKY (1) so the system may restart it after killing it.
 */
package com.hihonor.rcs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class RCSServiceEx extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RCSServiceEx", "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d("RCSServiceEx", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RCSServiceEx", "onStartCommand");
        return 1;
    }
}
