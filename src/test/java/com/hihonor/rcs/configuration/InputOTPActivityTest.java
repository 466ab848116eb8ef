/*
 * Tests the number and code input screen on a phone without an IMSI over Wi-Fi, opened directly in
 * setUp after the UI process start. Login status broadcasts sent by ScreenTestSupport.loginStatus
 * drive the screen. Its reaction to each status and reason is checked through its views, toasts
 * and started activities, and through the calls that SciStandIn records. Each test destroys its
 * controller at the end, and tearDown drops the UI control instance.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.sci.SciLoginUserInfo;
import com.hihonor.sci.SciStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Number and code input, opened from the guide, without an IMSI over Wi-Fi: the number goes to the service, the
 * server asks for the code (login status broadcast), and the code entered goes to the service's login.
 */
@RunWith(RobolectricTestRunner.class)
public class InputOTPActivityTest {
    private Application app;

    /**
     * Kept so that each test can destroy the activity at its end.
     */
    private ActivityController<InputOTPActivity> controller;

    private InputOTPActivity activity;

    @Before
    public void setUp() {
        app = ScreenTestSupport.phone(false, ConnectivityManager.TYPE_WIFI);
        ScreenTestSupport.startUiProcess(app);
        controller = Robolectric.buildActivity(InputOTPActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    /**
     * Sets the text of a view by id; EditText is a TextView, so this fills input fields without
     * key events.
     */
    private void type(int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void codeEnteredAfterTheServerAsksForItIsSentToTheServiceLogin() {
        // Without an IMSI, the screen first asks for the number and shows the number bar.
        assertEquals(activity.getString(R.string.need_msisdn), activity.promptTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_input_msisdn_bar).getVisibility());
        type(R.id.et_input_msisdn, "13800000000");
        activity.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Status 2 with reason 20 is the broadcast this test sends for the server's request for
        // the code; the screen answers with the code bar and the otp_input toast.
        ScreenTestSupport.loginStatus(app, 2, 20);
        assertEquals(View.VISIBLE, activity.otpBar.getVisibility());
        assertEquals(activity.getString(R.string.otp_input), ShadowToast.getTextOfLatestToast());

        type(R.id.input_opt, "123456");
        activity.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The code typed in is the second argument of startHttpsWithOTPNative.
        SciStandIn.Call sent = SciStandIn.lastCall("SciCfg.startHttpsWithOTPNative");
        assertEquals("123456", sent.args[1]);
        controller.destroy();
    }

    @Test
    public void anEmptyNumberIsNotSent() {
        // The number field is left empty here.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.msisdn_input), ShadowToast.getTextOfLatestToast());
        // lastCall gives null when no loginNative call was recorded, so no login was attempted.
        assertNull(SciStandIn.lastCall("SciLogin.loginNative"));
        controller.destroy();
    }

    @Test
    public void aCountryPickedFromTheListIsTheCountryCodeOfTheNumberLogin() {
        activity.findViewById(R.id.bt_country_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputOTPActivity.OtpDialogFragment picker = (InputOTPActivity.OtpDialogFragment) activity.dialogFragment;
        android.widget.ListView list = picker.getView().findViewById(R.id.lv_country_code);
        String[] countries = activity.getResources().getStringArray(R.array.countrys_array);
        // The entry's index is looked up in the array resource rather than written as a fixed
        // number.
        int germany = java.util.Arrays.asList(countries).indexOf("Germany(+49)");
        // The position and id select Germany; the view passed is just the list's first child.
        list.performItemClick(list.getChildAt(0), germany, germany);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Germany(+49)", activity.countryCodeButton.getText().toString());

        type(R.id.et_input_msisdn, "15112345678");
        activity.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<SciStandIn.Call> logins = SciStandIn.calls("SciLogin.loginNative");
        assertEquals(1, logins.size());
        SciLoginUserInfo user = (SciLoginUserInfo) logins.get(0).args[0];
        // The "+49" of the picked label becomes the user info's country code, and the typed number
        // stays as the user name.
        assertEquals("+49", user.countryCode);
        assertEquals("15112345678", user.userName);
        controller.destroy();
    }

    @Test
    public void registeredOpensTheWelcome() {
        // Status 1 with reason 0 is the registered case, which starts the welcome screen.
        ScreenTestSupport.loginStatus(app, 1, 0);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void oneStatusBroadcastIsHandledOnce() {
        // Reason 7: the screen logs out and starts a new IMSI login, once per broadcast.
        ScreenTestSupport.loginStatus(app, 2, 7);
        // A count of exactly one logout shows that the single broadcast was handled once.
        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        controller.destroy();
    }
}
