package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.client.ClientApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login._LoginApi;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import app.rcs.db.RcsDatabaseHelper;

/**
 * Starts messaging the way RcsService.initRcsSdk does (LoginApi.init, then AppContext.init) on
 * the application of the running test, after clearing the process state an earlier test left in
 * the app's statics, and records the local broadcasts.
 */
final class MessagingTestSupport {
    static List<Intent> BROADCASTS = new ArrayList<>();

    static final String IMSI = "460001234567890";

    private MessagingTestSupport() {
    }

    static Context start() {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        // A phone in service on Wi-Fi.
        RcsStart.setNetwork(context, ConnectivityManager.TYPE_WIFI);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = Shadows.shadowOf(telephony);
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSubscriberId(IMSI);
        phone.setNetworkOperator("46000");
        phone.setSimOperator("46000");
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        phone.setTelephonyManagerForSubscriptionId(1, telephony);
        // The storage root, as RCSApplication.onCreate sets it.
        com.hihonor.sci.FileUtils.initStorageSDCardRoot(context);
        LoginApi.init(context, "V1.2.88.21-02230000");
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        assertEquals(0, AppContext.init(context));
        // init marks the texts that an earlier process left sending as failed, on a thread of its
        // own that would take a text sent meanwhile with them: a user sends once the app is up.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                assertFalse(thread.isAlive());
            }
        }
        BROADCASTS = RcsStart.record(context, MessagingManager.EVENT_MESSAGE_STATUS_CHANGED,
                MessagingManager.EVENT_MESSAGE_INCOMING, MessagingManager.EVENT_MESSAGE_PROGRESS_CHANGED,
                MessagingManager.EVENT_GROUP_CREATE, "com.hihonor.rcs.message.EVENT_GROUP_INVITE",
                "com.hihonor.rcs.message.EVENT_GROUP_MEMBER_CHANGE",
                "com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT",
                "com.hihonor.rcs.message.EVENT_GROUP_LIST_CHANGE",
                "com.hihonor.rcs.message.EVENT_GROUPS_UPDATE_COMPLETE", "com.hihonor.rcs.message.COMPOSING",
                "com.hihonor.rcs.MESSAGE.EVENT_REVOKE_MESSAGE_RESPONSE_ACTION",
                "com.hihonor.rcs.messgage.EVENT_CHAT_FALLBACK_SMS_ACTION", "EVENT_MESSAGE_ERROR_NOTIFY",
                PostCallManager.ACTION_SEND_INFO_RESULT, PostCallManager.ACTION_RECEIVE_POST_CALL_INFO_NTY,
                "com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT",
                "com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO_SEND_RESULT",
                "com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_SESSION_STATUS");
        return context;
    }

    static void reset() {
        BROADCASTS.clear();
        AppContext.initialized = false;
        AppContext.context = null;
        AppContext.messagingInstance = null;
        MessagingManager.instance = null;
        MessagingManager.enabled = true;
        if (ImMessageStore.instance != null) {
            MessageProvider.mDatabaseHelper.close();
            RcsDatabaseHelper.resetInstance();
        }
        ImMessageStore.instance = null;
        Singletons.helper = null;
        Singletons.threadManager = null;
        Singletons.dataManager = null;
        Singletons.configManager = null;
        ResendManager.mContext = null;
        ResendManager.sUnDeliveryMessageList.clear();
        ResendManager.sRevokeIdList.clear();
        ResendManager2.context = null;
        ResendManager2.sendMessageList.clear();
        ResendManager2.reCreateGroupMap.clear();
        ResendManager2.createdTimesMap.clear();
        ResendManager2.removeGlobalIdList.clear();
        ResendManager2.supAutoResend = true;
        ChatSession.SESSIONS.clear();
        ImEventListenerImpl.INVITE_SESSIONS.clear();
        FileTransferManager.fileSharingActive = false;
        ImConfig.instance = null;
        // The support library keeps one broadcast manager per process, bound to the first
        // application, and LoginApi sets itself up once per process: both start again with the
        // application of this test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LoginApi.class, "hasInit", false);
        // The keep-alive receiver of a registration, and the login layer's connectivity receiver,
        // belong to the application that made them.
        ReflectionHelpers.setStaticField(SysApi.KeepAlive.class, "mKeepAliveBroadcastReceiver", null);
        ReflectionHelpers.setStaticField(_LoginApi.class, "connectivityReceiver", null);
        ReflectionHelpers.setStaticField(_LoginApi.RefreshRegAlarm.class, "mReRegBrdReceiver", null);
        ReflectionHelpers.setStaticField(_LoginApi.RefreshRegAlarm.class, "pendingIntent", null);
    }

    static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : BROADCASTS) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The latest broadcast of the action. */
    static Intent last(String action) {
        List<Intent> found = broadcasts(action);
        assertFalse("no broadcast " + action, found.isEmpty());
        return found.get(found.size() - 1);
    }

    /**
     * The delivery statuses broadcast for one message, in order.
     */
    static List<Integer> statuses(long keyId) {
        List<Integer> found = new ArrayList<>();
        for (Intent intent : broadcasts(MessagingManager.EVENT_MESSAGE_STATUS_CHANGED)) {
            Message2 message = (Message2) intent.getSerializableExtra("message");
            if (message != null && message.getKeyId() == keyId) {
                found.add(message.getDeliveryStatus());
            }
        }
        return found;
    }

    /**
     * Waits until the client API's handler thread has run what was posted to it (FileMessage2.accept
     * runs there), then lets the stand-in and the main looper settle.
     */
    static void settleMsaHandler() {
        CountDownLatch done = new CountDownLatch(1);
        ClientApi.getMSAHandler().post(done::countDown);
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        SciStandIn.settle();
    }

    static File file(Context context, String name, int size) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Logs the user in with the SIM's IMSI, as the app does at boot, until registered.
     */
    static void login() {
        assertEquals(LoginApi.RESULT_OK, LoginApi.loginWithImsi(IMSI, IMSI));
        SciStandIn.settle();
        assertTrue(LoginApi.isImsConnected());
    }

    /** The server ends the registration, and the user logs in again. */
    static void reconnect() {
        SciStandIn.serverForceLogout();
        SciStandIn.settle();
        login();
        SciStandIn.settle();
    }

    /**
     * Waits until the resend manager's sender thread has run what was queued to it, then lets the
     * stand-in and the main looper settle.
     */
    static void settleResendSender() {
        try {
            ResendManager.sendExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        SciStandIn.settle();
    }
}
