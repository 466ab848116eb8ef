package com.hihonor.rcs.contact;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.contact.uce.PublishManager;
import com.hihonor.rcs.contact.uce.SubscribeManager;
import com.hihonor.sci.SciCapqCb;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciLoginUserInfo;
import com.hihonor.sci.SciStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the contacts SDK the way RcsService.initRcsSdk does (ContactApi.init with option queries
 * on) on the application of the running test, after clearing the singletons an earlier test left
 * in the app's statics, and waits for the phone book to be read; stop() leaves the statics as a new
 * process has them, for the tests that follow.
 */
final class ContactTestSupport {
    static final String ME = "+8613800000001";

    private ContactTestSupport() {
    }

    private static void clearSingletons() {
        ReflectionHelpers.setStaticField(ContactsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CapqUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(CapabilityApi.class, "instance", null);
        ReflectionHelpers.setStaticField(CapabilityApi.class, "strLastUser", null);
        ReflectionHelpers.setStaticField(PublishManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SubscribeManager.class, "mInstance", null);
        // The support library keeps one broadcast manager per process, bound to the first application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    static void stop() {
        clearSingletons();
        // The alarms keep their receiver and intent, registered with this test's application.
        for (Class<?> alarm : new Class<?>[] {PublishManager.ETagRefreshAlarm.class,
                SubscribeManager.CapabilityPollAlarm.class, SubscribeManager.SubRetryAlarm.class}) {
            ReflectionHelpers.setStaticField(alarm, "pendingIntent", null);
        }
        ReflectionHelpers.setStaticField(PublishManager.ETagRefreshAlarm.class, "mEtagBroadcastReceiver", null);
        ReflectionHelpers.setStaticField(SubscribeManager.CapabilityPollAlarm.class, "mCapPollBroadcastReceiver", null);
        ReflectionHelpers.setStaticField(SubscribeManager.SubRetryAlarm.class, "mSubRetryReceiver", null);
        SQLiteOpenHelper helper = ReflectionHelpers.getStaticField(CapabilityProvider.class, "helper");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(CapabilityProvider.class, "helper", null);
        SciCapqCb.setCallback(null);
    }

    static Context start() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        clearSingletons();
        // The storage root, as RCSApplication.onCreate sets it.
        com.hihonor.sci.FileUtils.initStorageSDCardRoot(context);
        // A user has logged in on this device before: the capability data is that user's.
        SciLoginUserInfo user = new SciLoginUserInfo();
        user.userName = ME;
        SciLogin.loginNative(user, null);
        SciStandIn.settle();
        ContactApi.init(context, true, false, false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("initPhones Thread".equals(thread.getName())) {
                thread.join();
            }
        }
        return context;
    }
}
