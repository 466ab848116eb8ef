/*
 * Boots the app through RcsStart, then sends the broadcasts its receivers answer or fires the
 * PendingIntents of a posted notification. It checks the effects through the SciStandIn call log,
 * the config cache, shared preferences and secure settings. Each test waits for a login status
 * with awaitStatus before it sends anything. After each trigger, RcsStart.runFor gives queued work
 * a turn to run before the asserts. awaitLast polls the last recorded native call instead of
 * waiting a fixed time.
 */
package com.hihonor.rcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;

import com.hihonor.rcs.FreshProcessRunner;
import com.hihonor.rcs.RcsStart;
import com.hihonor.sci.SciStandIn;

import app.common.CommonUtils;
import app.network.ConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;

/**
 * The broadcasts the app answers, each in a process of its own: the disconnected
 * notification's login and dismissal, the bootstrap result, the log collection switch, a changed
 * carrier config and the shutdown.
 */
@RunWith(FreshProcessRunner.class)
public class ServiceReceiversTest {
    @Test
    public void theDisconnectedNotificationLogsInWhenTappedAndStopsLaunchingWhenDismissed() throws Exception {
        RcsStart.Boot boot = RcsStart.boot(app -> SciStandIn.rejectNextLogin(3, 0, 0));
        boot.awaitStatus(2, 60);
        NotificationManager notifications = boot.app.getSystemService(NotificationManager.class);

        CommonUtils.showDisconnectedNotification(boot.app);
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // Sending the content intent acts as a tap and starts a new login that reaches status 1.
        // Together with the rejected first attempt, the SDK has seen two loginNative calls.
        notification.contentIntent.send();
        boot.awaitStatus(1, 30);
        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());

        // The read defaults to true, so the false read after dismissal can only come from a stored
        // value, not from a missing key.
        assertTrue(ConfigCache.getBoolean("need_launch", true));
        // Dismissing the notification fires its deleteIntent, and runFor(1) lets the receiver
        // store the change before need_launch is read again.
        notification.deleteIntent.send();
        RcsStart.runFor(1);
        assertFalse(ConfigCache.getBoolean("need_launch", true));
    }

    @Test
    public void theBootstrapResultIsKeptAndTheShutdownLogsOutForTheNextStart() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        // The bootstrap-login broadcast is expected to leave rcs_rootstrap_key_ set to true in the
        // rcsdata preferences once runFor(1) has let the receiver run.
        boot.app.sendBroadcast(new Intent("com.hihonor.rcs.updatebootstraplogin"));
        RcsStart.runFor(1);
        assertTrue(boot.app.getSharedPreferences("rcsdata", Context.MODE_PRIVATE).getBoolean("rcs_rootstrap_key_", false));
        // Shutdown leads to one logout call and status 2, and leaves need_start_rcsservice set to
        // true in rcsconfig.
        boot.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        boot.awaitStatus(2, 30);

        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        assertTrue(boot.app.getSharedPreferences("rcsconfig", Context.MODE_PRIVATE)
                .getBoolean("need_start_rcsservice", false));
    }

    @Test
    public void logCollectionSetsTheSdkLogLevel() {
        // The carrier config value is set in the boot hook, before the app starts.
        RcsStart.Boot boot = RcsStart.boot(app -> RcsStart.setCarrierConfig(app, "china_profile", "1"));
        boot.awaitStatus(1, 60);

        // Switch 1 brings the level to 1 and log encryption to 0. Switch 0 brings the level to 0
        // and encryption back to 1.
        boot.app.sendBroadcast(new Intent("com.hihonor.application.logCollect").putExtra("switch", 1));
        awaitLast("SciCfg.setLogLevelNative", 1);
        assertEquals(0, SciStandIn.lastCall("SciCfg.setLogEncryptNative").args[0]);
        boot.app.sendBroadcast(new Intent("com.hihonor.application.logCollect").putExtra("switch", 0));
        awaitLast("SciCfg.setLogLevelNative", 0);
        assertEquals(1, SciStandIn.lastCall("SciCfg.setLogEncryptNative").args[0]);
    }

    @Test
    public void aChangedCarrierConfigPublishesTheEnablerAndRestartsTheProcess() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        // The stored carrier value false is what the change broadcast for phone 0 makes the
        // receiver read and compare.
        RcsStart.setCarrierConfig(boot.app, "hn_rcs_enabler", "false");
        boot.app.sendBroadcast(new Intent(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED).putExtra("phone", 0));
        RcsStart.runFor(1);
        // The parse runs on parseCaasCarrierConfigThread, so the test waits for that thread before
        // it checks the published setting (false stored as 0) and the kill of its own pid.
        RcsStart.awaitThread("parseCaasCarrierConfigThread");

        assertEquals(0, Settings.Secure.getInt(boot.app.getContentResolver(), "hn_rcs_enabler", -1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The CaaS receiver keeps the values it compared, for the next change.
        assertEquals("false", boot.app.createDeviceProtectedStorageContext()
                .getSharedPreferences("caas_config", Context.MODE_PRIVATE).getString("hn_rcs_enabler", null));
    }

    /**
     * Tries up to 50 times, with runFor(1) between tries, until the first argument of the latest
     * call to nativeName equals value. The comparison uses equals on boxed values, so an int 1
     * matches a recorded Integer 1. If no match comes, it throws an AssertionError naming the
     * method and the value.
     */
    private static void awaitLast(String nativeName, Object value) {
        for (int i = 0; i < 50; i++) {
            SciStandIn.Call call = SciStandIn.lastCall(nativeName);
            if (call != null && value.equals(call.args[0])) {
                return;
            }
            RcsStart.runFor(1);
        }
        throw new AssertionError(nativeName + " never got " + value);
    }
}
