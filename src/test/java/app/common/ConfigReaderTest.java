/*
 * Checks ConfigReader after setting it up in the order tag, context, string resolver, with data
 * subscription 1. Each test registers a carrier bundle for that subscription and calls loadAll.
 * The tests cover shipped defaults, carrier strings that override them, fallback for values that
 * do not parse, reloading when the data subscription changes, and a switcher state taken from a
 * secure setting with a configurable default.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * ConfigReader as RcsServiceApplication.onCreate sets it up: tag, context, DefaultStringResolver,
 * then loadAll, reading the shipped settings under the carrier config of the data subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The default data subscription decides which carrier bundle loadAll reads, so it must
        // match the id given to setConfigForSubId.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        ConfigReader.setTag("RcsServiceApplication");
        ConfigReader.init(app);
        ConfigReader.setStringResolver(new DefaultStringResolver());
    }

    private void setCarrierConfig(PersistableBundle bundle) {
        // The bundle is registered before loadAll, so the reload sees it.
        shadowOf(app.getSystemService(CarrierConfigManager.class)).setConfigForSubId(1, bundle);
        ConfigReader.loadAll(app);
    }

    @Test
    public void shippedSettingsGiveAnRcsProfileAndCodeDefaultsFillTheRest() {
        // An empty carrier bundle leaves only the shipped settings, which supply hn_rcs_enabler,
        // sms_port and rcs_switch_support.
        setCarrierConfig(new PersistableBundle());
        assertEquals("true", ConfigReader.getString("hn_rcs_enabler"));
        assertEquals(37273, ConfigReader.getInt("sms_port", 1));
        assertTrue(ConfigReader.getConfigBoolean("rcs_switch_support", false));
        // first_time_login_mode and dm_ip have no shipped value. getInt returns the default it was
        // passed, getConfigString gives an empty string and readValue gives null.
        assertEquals(3, ConfigReader.getInt("first_time_login_mode", 3));
        assertEquals("", ConfigReader.getConfigString("dm_ip"));
        assertNull(ConfigReader.readValue("dm_ip"));
    }

    @Test
    public void carrierStringsOverrideTheSettingsAndBadValuesFallBack() {
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString("hn_rcs_enabler", "false");
        // A non-numeric port makes getInt fall back to the default 5. A value of "1" reads as
        // true, and "maybe" gives false rather than the shipped true.
        carrier.putString("sms_port", "port");
        carrier.putString("beta_support", "1");
        carrier.putString("rcs_switch_support", "maybe");
        setCarrierConfig(carrier);
        assertEquals("false", ConfigReader.getString("hn_rcs_enabler"));
        assertEquals(5, ConfigReader.getInt("sms_port", 5));
        assertTrue(ConfigReader.getBoolean("beta_support", false));
        assertFalse(ConfigReader.getBoolean("rcs_switch_support", false));
    }

    @Test
    public void newDataSubscriptionReadsItsOwnCarrierConfig() {
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString("china_profile", "1");
        setCarrierConfig(carrier);
        assertEquals("1", ConfigReader.getString("china_profile"));

        // Subscription 2 has no bundle, so after the change china_profile reads as an empty string
        // and the old carrier value is not kept.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        ConfigReader.onDataSubscriptionChanged();
        assertEquals("", ConfigReader.getString("china_profile"));
    }

    @Test
    public void switchFollowsTheSecureSettingWithTheConfiguredDefault() {
        setCarrierConfig(new PersistableBundle());
        // With the secure setting cleared, the state is the configured default, which is 1 under
        // the shipped settings. An explicit 0 in the setting takes precedence.
        Settings.Secure.putString(app.getContentResolver(), "hn_rcs_switcher", null);
        assertEquals(1, ConfigReader.getSwitcherState());
        Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 0);
        assertEquals(0, ConfigReader.getSwitcherState());

        PersistableBundle carrier = new PersistableBundle();
        // A carrier value of "0" changes the default that applies once the secure setting is
        // cleared again.
        carrier.putString("hn_rcs_switcher", "0");
        setCarrierConfig(carrier);
        Settings.Secure.putString(app.getContentResolver(), "hn_rcs_switcher", null);
        assertEquals(0, ConfigReader.getSwitcherState());
    }
}
