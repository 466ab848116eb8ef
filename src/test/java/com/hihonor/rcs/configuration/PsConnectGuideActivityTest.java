/*
 * Follows a login over Wi-Fi with mobile data off under the china profile.
 * RcsAutoConfig.tryOpenPsConnectForLogin returns true and starts the mobile data guide, whose
 * enable button asks for confirmation. Confirming turns data on in the TelephonyManager and leaves
 * RcsAutoConfig.psCallback set. startUiProcess clears that field, so finding it set here comes
 * from this flow.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.network.ConfigCache;
import app.network.RcsAutoConfig;

/**
 * The mobile data guide that a china profile login over Wi-Fi opens when mobile data is off: turning it on
 * switches data on and asks the service for the PS connection.
 */
@RunWith(RobolectricTestRunner.class)
public class PsConnectGuideActivityTest {
    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    @Test
    public void turnOnEnablesDataAndRequestsThePsConnection() {
        Application app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_WIFI);
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString("china_profile", "1");
        shadowOf(app.getSystemService(CarrierConfigManager.class)).setConfigForSubId(0, carrier);
        // Sets mobile data off in the global settings, so the login path takes the guide route
        // instead of logging in.
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
        ScreenTestSupport.startUiProcess(app);
        RcsAutoConfig.initPrefs(app);
        // RcsService keeps the profile in the cache when it starts.
        ConfigCache.put("china_profile", "1");
        // Returns true only after starting the guide, whose Intent is read on the next line.
        assertTrue(RcsAutoConfig.tryOpenPsConnectForLogin(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PsConnectGuideActivity.class.getName(), intent.getComponent().getClassName());

        PsConnectGuideActivity guide = Robolectric.buildActivity(PsConnectGuideActivity.class, intent).setup().get();
        TextView prompt = guide.findViewById(R.id.text_register_mobiledataoff_trafficprompt);
        // startsWith allows more text after the data-off prompt.
        assertTrue(prompt.getText().toString().startsWith(guide.getString(R.string.text_register_mobiledataoff_new)));
        ScreenTestSupport.click(guide, R.string.rcs_bootstrap_btn_enable);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guide.getString(R.string.popup_window_mobiledata_new),
                shadowOf(ask).getMessage().toString());
        // The looper idle after the confirm lets the work it posts run before the data and
        // callback asserts.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        assertNotNull(RcsAutoConfig.psCallback);
        guide.finish();
    }
}
