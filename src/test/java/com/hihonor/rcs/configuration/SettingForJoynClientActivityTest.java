/*
 * Drives SettingForJoynClientActivity under Robolectric on a phone prepared by ScreenTestSupport,
 * with overlay drawing allowed and the UI process started before each test and stopped after it.
 * One test checks the prompt's message and that its positive button leads to exactly one recorded
 * SciLogin.logout call and a finishing screen. The other turns the RCS switch off first and
 * expects the screen to finish without showing any dialog.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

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

/**
 * The logout prompt that the messaging app's settings open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingForJoynClientActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
        // Set before startUiProcess, so the permission already holds for everything the process
        // starts.
        ShadowSettings.setCanDrawOverlays(true);
        ScreenTestSupport.startUiProcess(app);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    @Test
    public void okLogsOut() {
        SettingForJoynClientActivity screen =
                Robolectric.buildActivity(SettingForJoynClientActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.setting_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper; idling it runs them before the logout
        // count and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheRcsSwitchOffItClosesAtOnce() {
        // Written before the activity is built, so the screen sees the switch at 0 when it is
        // created; with it off no AlertDialog is ever shown, hence the null latest dialog.
        Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 0);
        SettingForJoynClientActivity screen =
                Robolectric.buildActivity(SettingForJoynClientActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
