/*
 * Opens the login state screen after the UI process start and sends it two login status
 * broadcasts. It checks that the state text and the account text change while the screen stays
 * open. The account shown comes from the hn_rcs_number_show system setting, which is written
 * before the screen starts.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login state follows the login status broadcasts while it is open.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateActivityTest {
    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    @Test
    public void showsTheAccountAndThenTheLogout() {
        Application app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
        Settings.System.putString(app.getContentResolver(), "hn_rcs_number_show", "+8613800000000");
        ScreenTestSupport.startUiProcess(app);
        LoginStateActivity screen = Robolectric.buildActivity(LoginStateActivity.class).setup().get();
        // Status 1 with reason 0 shows login success with the number from the setting, formatted
        // by show_loginsuccess_account.
        ScreenTestSupport.loginStatus(app, 1, 0);
        TextView state = screen.findViewById(R.id.tv_loginstate);
        TextView account = screen.findViewById(R.id.tv_accountInfo);
        assertEquals(screen.getString(R.string.loginsuccess), state.getText().toString());
        assertEquals(screen.getString(R.string.show_loginsuccess_account, "+8613800000000"),
                account.getText().toString());

        // Status 2 with reason 5 turns both texts into the logged-out and reconnect strings.
        ScreenTestSupport.loginStatus(app, 2, 5);
        assertEquals(screen.getString(R.string.loginout), state.getText().toString());
        assertEquals(screen.getString(R.string.reconnect), account.getText().toString());
    }
}
