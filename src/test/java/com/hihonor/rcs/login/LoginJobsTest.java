package com.hihonor.rcs.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.hihonor.rcs.FreshProcessRunner;
import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.commonInterface.IfUIBindService;
import com.hihonor.rcs.configuration.ScreenTestSupport;
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.sci.SciStandIn;

import callback.CallbackDispatcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The login flows through the started service, each in a process of its own: the number (from
 * the number dialog or screen) and one-time password over Wi-Fi (read by the SDK or by the service),
 * the ISIM's AKA answer, the retries after a busy or forbidding server, and the logout and login
 * again when the network, the SIM, the account or the RCS switch change.
 */
@RunWith(FreshProcessRunner.class)
public class LoginJobsTest {
    /**
     * Over Wi-Fi, with no number on the SIM: the configuration server does not know the number, the
     * login waits until the number screen hands it to the service's UI binder.
     */
    private static RcsStart.Boot loginWithTheNumberOverWifi(String otpParserByUi) throws Exception {
        RcsStart.Boot boot = RcsStart.boot(app -> {
            RcsStart.setNetwork(app, ConnectivityManager.TYPE_WIFI);
            Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(null);
            RcsStart.setCarrierConfig(app, "sms_port", "37280");
            if (otpParserByUi != null) {
                RcsStart.setCarrierConfig(app, "otp_parser_by_ui", otpParserByUi);
            }
        });
        assertEquals(3, SciStandIn.loginStatus());
        IfUIBindService ui = IfUIBindService.Stub.asInterface(
                boot.service().onBind(new Intent("com.hihonor.msgplus.IfUIBindService")));
        Bundle number = new Bundle();
        number.putString("login_num", RcsStart.MSISDN);
        ui.loginWithTypeAndArgs(number, 3);
        boot.awaitStatus(1, 30);
        assertTrue(((String) SciStandIn.lastCall("SciCfg.startHttpsWithOTPNative").args[1]).matches("\\d{6}"));
        return boot;
    }

    /**
     * The ISIM answers the AKA challenge of the IMS registration with the tag and the fields, each
     * behind its length.
     */
    private static RcsStart.Boot bootWithIsimAnswer(int tag, byte[]... fields) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(tag);
        for (byte[] field : fields) {
            answer.write(field.length);
            answer.write(field, 0, field.length);
        }
        return RcsStart.boot(app -> {
            SciStandIn.requireAkaAuthentication();
            Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setIccAuthentication(
                    Base64.encodeToString(answer.toByteArray(), Base64.NO_WRAP));
        });
    }

    @Test
    public void overWifiTheNumberFromTheScreenAndThePasswordByDataSmsOnTheConfiguredPortLogIn() throws Exception {
        // The SDK reads the password data SMS on the port.
        loginWithTheNumberOverWifi("0");

        assertEquals(RcsStart.MSISDN, SciStandIn.lastCall("SciCfg.startHttpsWithMsisdnNative").args[0]);
        assertEquals(RcsStart.MSISDN.substring(1), LoginApi.getMsisdnFromDm().replace("+", ""));
    }

    @Test
    public void withTheShippedSettingsThePasswordSmsOnTheConfiguredPortIsReadByTheService() throws Exception {
        loginWithTheNumberOverWifi(null);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Lets the app run until a dialog after the one given is shown and set up by the service's
     * configuration thread.
     */
    private static AlertDialog nextDialog(AlertDialog shown) {
        for (int i = 0; i < 10 && (latestDialog() == shown || !latestDialog().isShowing()); i++) {
            RcsStart.runFor(1);
        }
        Shadows.shadowOf(CallbackDispatcher.sConfigurationLooper).idle();
        return latestDialog();
    }

    /**
     * Submits the number in the number dialog that follows the one given.
     */
    private static AlertDialog enterNumber(AlertDialog shown, String number) {
        AlertDialog dialog = nextDialog(shown);
        ((EditText) dialog.findViewById(R.id.et_input_msisdn)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void overWifiTheServerAsksForTheNumberInTheDialogAndConfirmsItByCode() {
        RcsStart.Boot boot = RcsStart.boot(app -> RcsStart.setNetwork(app, ConnectivityManager.TYPE_WIFI));
        // The refused login shows the number dialog; a refused number shows it again.
        AlertDialog refused = enterNumber(null, "12");
        AlertDialog dialog = enterNumber(refused, RcsStart.MSISDN.substring(3));
        boot.awaitStatus(1, 30);

        assertTrue(((String) SciStandIn.lastCall("SciCfg.startHttpsWithOTPNative").args[1]).matches("\\d{6}"));
        assertEquals(RcsStart.MSISDN, LoginApi.getMsisdnFromDm());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anImsRegistrationAskingForAkaIsAnsweredByTheIsim() {
        byte[] res = {1, 2, 3, 4, 5, 6, 7, 8};
        bootWithIsimAnswer(0xDB, res, new byte[16], new byte[16]).awaitStatus(1, 60);

        SciStandIn.Call response = SciStandIn.lastCall("SciLogin.sendAkaAuthResponseNative");
        assertEquals(0, response.args[0]);
        assertArrayEquals(res, (byte[]) response.args[1]);
    }

    @Test
    public void anIsimOutOfSyncHandsItsAutsBackAndTheRegistrationFails() {
        byte[] auts = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4};
        bootWithIsimAnswer(0xDC, auts).awaitStatus(2, 60);

        SciStandIn.Call response = SciStandIn.lastCall("SciLogin.sendAkaAuthResponseNative");
        assertEquals(1, response.args[0]);
        assertArrayEquals(auts, (byte[]) response.args[2]);
    }

    @Test
    public void aBusyServerIsAskedAgain() {
        RcsStart.Boot boot = RcsStart.boot(app -> SciStandIn.rejectNextLogin(2, 0, 0));
        boot.awaitStatus(1, 60);

        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals(Arrays.asList(3, 2, 3, 1), boot.statuses());
    }

    @Test
    public void aForbiddenRegistrationIsRetriedByTheAppOnTheChinaProfile() {
        RcsStart.Boot boot = RcsStart.boot(app -> {
            RcsStart.setCarrierConfig(app, "china_profile", "1");
            SciStandIn.rejectNextLogin(3, 403, 0);
        });
        boot.awaitStatus(1, 60);

        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals(Arrays.asList(3, 2, 3, 1), boot.statuses());
    }

    @Test
    public void aBusyServerWithRetryAfterIsLeftToTheLibrary() {
        RcsStart.Boot boot = RcsStart.boot(app -> SciStandIn.rejectNextLogin(2, 503, 30));
        boot.awaitStatus(5, 30);
        RcsStart.runFor(20);
        assertEquals(0, SciStandIn.loginStatus());
        boot.awaitStatus(1, 60);

        // The app did not log in again itself.
        assertEquals(1, SciStandIn.calls("SciLogin.loginNative").size());
    }

    @Test
    public void aLostNetworkEndsTheRegistrationAndItsReturnLogsInAgain() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        RcsStart.setNetwork(boot.app, -1);
        RcsStart.announceNetwork(boot.app);
        boot.awaitStatus(2, 30);
        RcsStart.setNetwork(boot.app, ConnectivityManager.TYPE_MOBILE);
        RcsStart.announceNetwork(boot.app);
        boot.awaitStatus(1, 30);

        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
    }

    @Test
    public void overTheImsApnTheMobileDataNetworkIsReportedWithItsAccessType() {
        RcsStart.Boot boot = RcsStart.boot(
                app -> RcsStart.setCarrierConfig(app, "RCS_CARRIER_CONFIG_USE_IMS_APN", "1"));
        boot.awaitStatus(1, 60);

        // 20 is LTE's code; the address is the native side's own over this APN.
        assertEquals(20, SciStandIn.lastCall("SciSys.notifyNetConnectNative").args[0]);
    }

    @Test
    public void theAppComingToTheForegroundIsReportedToTheNativeSide() throws InterruptedException {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                boot.app.getPackageName(), Process.myPid(), null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Shadows.shadowOf(boot.app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(app));
        // The check runs on a timer of its own, once a second of real time.
        for (int i = 0; i < 30 && SciStandIn.lastCall("SciSys.setAppOnForeGroundNative") == null; i++) {
            Thread.sleep(100);
        }

        assertEquals(true, SciStandIn.lastCall("SciSys.setAppOnForeGroundNative").args[0]);
    }

    @Test
    public void theAccountChangeDialogOverWifiLogsOutAndInAgain() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        RcsStart.setNetwork(boot.app, ConnectivityManager.TYPE_WIFI);
        Settings.System.putInt(boot.app.getContentResolver(), "hn_rcs_number_switcher", 1);
        RcsStart.runFor(1);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RcsStart.runFor(5);

        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals(Arrays.asList(3, 1, 3, 1), boot.statuses());
    }

    @Test
    public void theServersNoticeAndConfirmationRequestsAreShownAndAnswered() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        SciStandIn.serverNotice("Got it", "Notice", "The service changes tomorrow");
        AlertDialog notice = nextDialog(null);
        assertEquals("The service changes tomorrow", Shadows.shadowOf(notice).getMessage().toString());
        assertEquals("Got it", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // A request for a PIN: accepted, the PIN dialog sends it; the server's "ok" is shown under its
        // title and logs out.
        SciStandIn.serverConfirmRequest(60, true, "Confirm", "Accept the new terms?", "Yes", "No");
        AlertDialog request = nextDialog(notice);
        assertEquals("Accept the new terms?", Shadows.shadowOf(request).getMessage().toString());
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog pin = nextDialog(request);
        ScreenTestSupport.first(pin.getWindow().getDecorView(), EditText.class).setText("4711");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Confirm", Shadows.shadowOf(nextDialog(pin)).getTitle().toString());
        assertArrayEquals(new Object[] {0, "4711"}, SciStandIn.lastCall("SciCfg.sendComfirmResponseNative").args);
        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());

        // Without a PIN an accept sends the empty response, a reject cancels.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            AlertDialog shown = latestDialog();
            SciStandIn.serverConfirmRequest(60, false, "Confirm", "Share your presence?", "Yes", "No");
            nextDialog(shown).getButton(button).performClick();
            RcsStart.runFor(1);
            assertArrayEquals(new Object[] {button == AlertDialog.BUTTON_POSITIVE ? 0 : 1, ""},
                    SciStandIn.lastCall("SciCfg.sendComfirmResponseNative").args);
        }
    }

    /**
     * The SIM is taken out (the service logs out) and the one of the IMSI put in, which logs in.
     */
    private static void swapSim(RcsStart.Boot boot, String imsi) {
        TelephonyManager telephony = boot.app.getSystemService(TelephonyManager.class);
        int logouts = SciStandIn.calls("SciLogin.logout").size();
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        boot.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        boot.awaitStatus(2, 30);
        assertEquals(logouts + 1, SciStandIn.calls("SciLogin.logout").size());
        Shadows.shadowOf(telephony).setSubscriberId(imsi);
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        boot.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        boot.awaitStatus(1, 30);
    }

    @Test
    public void aRemovedSimLogsOutAndANewOrReturningOneLogsInWithItsOwnNumber() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        SciStandIn.setSubscriber("460009876543210", "+8613900000000");
        swapSim(boot, "460009876543210");
        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals("+8613900000000", LoginApi.getMsisdnFromDm());

        // The first SIM comes back: its configuration is fetched again, with its own number.
        swapSim(boot, RcsStart.IMSI);
        assertEquals(3, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals(RcsStart.MSISDN, LoginApi.getMsisdnFromDm());
    }

    @Test
    public void switchingRcsOffLogsOutAndEndsTheProcess() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        Settings.Secure.putInt(boot.app.getContentResolver(), "hn_rcs_switcher", 0);
        boot.awaitStatus(2, 30);

        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
