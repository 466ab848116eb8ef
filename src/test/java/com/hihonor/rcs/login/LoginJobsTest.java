package com.hihonor.rcs.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.sci.SciStandIn;

import app.network.ConfigAlertDialog;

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
 * The login flows (J2) through the started service, each in a process of its own: the number (from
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

    @Test
    public void overWifiTheServerAsksForTheNumberInTheDialogAndConfirmsItByCode() {
        RcsStart.Boot boot = RcsStart.boot(app -> RcsStart.setNetwork(app, ConnectivityManager.TYPE_WIFI));
        // The refused login shows the number dialog on the service's configuration thread.
        for (int i = 0; i < 10 && !ConfigAlertDialog.isLoginDialogShowing(); i++) {
            RcsStart.runFor(1);
        }
        RcsStart.runFor(1);
        AlertDialog dialog = ConfigAlertDialog.loginDialog;
        ((EditText) dialog.findViewById(R.id.et_input_msisdn)).setText(RcsStart.MSISDN.substring(3));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        boot.awaitStatus(1, 30);

        assertTrue(((String) SciStandIn.lastCall("SciCfg.startHttpsWithOTPNative").args[1]).matches("\\d{6}"));
        assertEquals(RcsStart.MSISDN, LoginApi.getMsisdnFromDm());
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
    public void theAccountChangeDialogOverWifiLogsOutAndInAgain() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        RcsStart.setNetwork(boot.app, ConnectivityManager.TYPE_WIFI);
        Settings.System.putInt(boot.app.getContentResolver(), "hn_rcs_number_switcher", 1);
        RcsStart.runFor(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RcsStart.runFor(5);

        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals(Arrays.asList(3, 1, 3, 1), boot.statuses());
    }

    @Test
    public void aRemovedSimLogsOutAndANewOneLogsInWithItsOwnNumber() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);
        TelephonyManager telephony = boot.app.getSystemService(TelephonyManager.class);

        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        boot.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        boot.awaitStatus(2, 30);
        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        SciStandIn.setSubscriber("460009876543210", "+8613900000000");
        Shadows.shadowOf(telephony).setSubscriberId("460009876543210");
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        boot.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"));
        boot.awaitStatus(1, 30);

        assertEquals(2, SciStandIn.calls("SciLogin.loginNative").size());
        assertEquals("+8613900000000", LoginApi.getMsisdnFromDm());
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
