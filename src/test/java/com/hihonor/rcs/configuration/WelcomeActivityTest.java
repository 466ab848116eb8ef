/*
 * Checks WelcomeActivity against DM parameters that setUp writes through SciCfg before the UI
 * process starts and the activity is built. The title parameter must become the action bar title.
 * The message parameter, followed by the dlg_msg_success_reject string, must become the welcome
 * text. With both button flags at "1", each test clicks one button by its label: accept must start
 * LoginStateActivity and leave RcsUiControl logged in, and reject must record one logout and
 * finish the screen.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The welcome after a login, with the operator's message and buttons from the DM configuration: accept continues
 * to the login state, reject logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        Application app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
        // The DM configuration of the last login.
        SciCfg.setDmParamNative("./HonorExt/MSG/title", "Welcome to the service");
        SciCfg.setDmParamNative("./HonorExt/MSG/message", "Chat and share files with your contacts.");
        // Both buttons are turned on, because each test clicks one of them by its label.
        SciCfg.setDmParamNative("./HonorExt/MSG/Accept_btn", "1");
        SciCfg.setDmParamNative("./HonorExt/MSG/Reject_btn", "1");
        ScreenTestSupport.startUiProcess(app);
        // Built last, after the DM values are written and the UI process is started, so the screen
        // is created with them in place.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    @Test
    public void acceptOpensTheLoginStateLoggedIn() {
        assertEquals("Welcome to the service", welcome.getActionBar().getTitle().toString());
        String message = ((TextView) welcome.findViewById(R.id.tv_welcome)).getText().toString();
        // The shown text is the DM message with the reject-success string appended directly, with
        // no separator between them.
        assertEquals("Chat and share files with your contacts."
                + welcome.getString(R.string.dlg_msg_success_reject), message);
        ScreenTestSupport.click(welcome, R.string.user_protocol_dialog_accept_button);
        // getNextStartedActivity gives the intent that the accept click started; its component
        // must name LoginStateActivity.
        assertEquals(LoginStateActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RcsUiControl.getInstance().isLoggedIn());
    }

    @Test
    public void rejectLogsOutAndClosesTheScreens() {
        ScreenTestSupport.click(welcome, R.string.user_protocol_dialog_reject_button);
        assertEquals(1, SciStandIn.calls("SciLogin.logout").size());
        assertTrue(welcome.isFinishing());
    }
}
