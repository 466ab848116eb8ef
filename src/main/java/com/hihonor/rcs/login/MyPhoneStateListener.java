/*
 * Phone state listener that forwards a data-connection change to SysApi.NetUtils.notifyNetConnect,
 * passing the platform-reported network type. setSubId binds the listener to a subscription by
 * calling setSubscription on com.hihonor.android.telephony.PhoneStateListenerEx through
 * reflection. If that class or method is absent, or the call fails, the failure is only logged.
 */
package com.hihonor.rcs.login;

import android.content.Context;
import android.telephony.PhoneStateListener;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyPhoneStateListener extends PhoneStateListener {

    private static final String TAG = "MyPhoneStateListener";

    /**
     * Held for the listener's lifetime and passed to every notifyNetConnect call.
     */
    private Context context;

    public MyPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        SciLog.d(TAG,
                "onDataConnectionStateChanged state=" + state + ",networkType=" + networkType);
        // Only state 2 triggers a notification. Every other state is logged and otherwise ignored,
        // including a lost connection.
        if (state == 2) {
            SciLog.d(TAG, "onDataConnectionStateChanged notifyNetConnect.");
            SysApi.NetUtils.notifyNetConnect(this.context, false, true, networkType);
        }
    }

    /**
     * Looks up the class and method at run time, so it builds without that class on the classpath.
     */
    public void setSubId(int subId) {
        try {
            Class<?> listenerCls =
                    Class.forName("com.hihonor.android.telephony.PhoneStateListenerEx");
            Method setSubscription =
                    listenerCls.getMethod("setSubscription", PhoneStateListener.class, int.class);
            // The Class object is passed as the receiver argument and this listener as the first
            // parameter.
            setSubscription.invoke(listenerCls, this, Integer.valueOf(subId));
            SciLog.d(TAG, "MyPhoneStateListener setSubId:" + subId);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "MyPhoneStateListener failed ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "MyPhoneStateListener failed NoSuchMethodException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG,
                    "MyPhoneStateListener failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG,
                    "MyPhoneStateListener failed IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG,
                    "MyPhoneStateListener failed InvocationTargetException: " + e.getMessage());
        }
    }
}
