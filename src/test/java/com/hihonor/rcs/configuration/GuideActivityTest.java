/*
 * Tests the guide screen reached through RcsAutoConfig.startLogin, and its Next button. setUp
 * builds the phone with ScreenTestSupport.phone, or a test builds it again. Each test then starts
 * the UI process and opens the guide from the Intent that the login path started. tearDown drops
 * the UI control instance so that the next test binds anew. Next is checked in four cases: the
 * normal case, the RCS switch turned off, the user protocol dialog under a carrier flag, and a SIM
 * whose subscriber id arrives only after Next.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.sci.SciStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.common.ConfigReader;
import app.network.RcsAutoConfig;

/**
 * The guide, opened by the login path, and its Next: the code input opens when the SIM data is there.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    private GuideActivity openGuideFromTheLoginPath() {
        ScreenTestSupport.startUiProcess(app);
        RcsAutoConfig.initPrefs(app);
        RcsAutoConfig.startLogin(app, true, false);
        // startLogin starts the guide as an activity instead of returning it, so the test takes
        // the started Intent and builds the activity from it, keeping whatever extras the login
        // path put in.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
    }

    private static String nextActivity(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing, which the refusal and waiting tests
        // assert.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void nextOpensTheCodeInput() {
        GuideActivity guide = openGuideFromTheLoginPath();
        // The guide shows the configured protocol text.
        assertEquals(ConfigReader.getString("hn_rcs_protocol"),
                ((TextView) guide.findViewById(R.id.tv_guide)).getText().toString());
        ScreenTestSupport.click(guide, R.string.rcs_bootstrap_btn_next);
        assertEquals(InputOTPActivity.class.getName(), nextActivity(guide));
    }

    @Test
    public void nextIsRefusedWhileTheRcsSwitchIsOff() {
        GuideActivity guide = openGuideFromTheLoginPath();
        // The switch is turned off after the guide is open, so the refusal shows that the check is
        // made when Next is clicked, not when the guide opens.
        Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 0);
        ScreenTestSupport.click(guide, R.string.rcs_bootstrap_btn_next);
        assertEquals(guide.getString(R.string.rcs_service_off), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(guide));
    }

    @Test
    public void aProtocolAcceptedWithDoNotAskAgainIsNotAskedAgain() {
        // The carrier config goes to subscription 0, the default data subscription that phone
        // sets. With hn_rcs_vdf_user_treaty set to "false", Next shows the protocol dialog in this
        // test.
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString("hn_rcs_vdf_user_treaty", "false");
        shadowOf(app.getSystemService(CarrierConfigManager.class)).setConfigForSubId(0, carrier);
        ShadowSettings.setCanDrawOverlays(true);
        GuideActivity guide = openGuideFromTheLoginPath();
        ScreenTestSupport.click(guide, R.string.rcs_bootstrap_btn_next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guide.getString(R.string.user_protocol_dialog_message_ps),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.if_popup_next)).setChecked(true);
        // With the do-not-ask box checked, accepting writes need_popup_user_protocol as false into
        // the "data" preferences; the asserts below read that back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputOTPActivity.class.getName(), nextActivity(guide));
        assertFalse(app.getSharedPreferences("data", 0).getBoolean("need_popup_user_protocol", true));

        // The second Next opens the code input without a new dialog: the latest dialog is still
        // the first one.
        ScreenTestSupport.click(guide, R.string.rcs_bootstrap_btn_next);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(InputOTPActivity.class.getName(), nextActivity(guide));
    }

    /**
     * After a failed login the cached configuration is cleared before the code input opens, also
     * when the SIM's subscriber id comes only while the guide waits for it.
     */
    @Test
    public void afterAFailedLoginTheCodeInputThatWaitedForTheSimStartsWithoutTheOldConfiguration()
            throws InterruptedException {
        // Replaces setUp's phone with one whose SIM has no subscriber id, so Next has to wait for
        // it.
        app = ScreenTestSupport.phone(false, ConnectivityManager.TYPE_MOBILE);
        GuideActivity guide = openGuideFromTheLoginPath();
        ScreenTestSupport.click(guide, R.string.rcs_bootstrap_btn_next);
        // Nothing starts yet, because the guide is still waiting for the subscriber id.
        assertNull(nextActivity(guide));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(ScreenTestSupport.IMSI);
        // Polls at most 30 times, 100 ms apart (about 3 seconds in all), until a setCfgValueNative
        // call is recorded. Sleeping leaves time for work off the main thread, and idling runs
        // what that work posts back.
        for (int i = 0; i < 30 && SciStandIn.calls("SciLogin.setCfgValueNative").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(InputOTPActivity.class.getName(), nextActivity(guide));
        // The last setCfgValueNative call must carry exactly these three arguments; in this test
        // it is the clearing of the old configuration before the code input opens.
        assertArrayEquals(new Object[] {74, Integer.MAX_VALUE, ""},
                SciStandIn.lastCall("SciLogin.setCfgValueNative").args);
    }
}
