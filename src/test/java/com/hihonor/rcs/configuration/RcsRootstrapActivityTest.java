/*
 * Tests the bootstrap pages popped up by RcsAutoConfig.popBootstrap. The popBootstrap helper sets
 * a carrier config for subscription 0 with a version and the given china profile, then starts the
 * UI process. It builds the activity from the started Intent, or from a plain Intent under the
 * china profile. Outside that profile, toLastPage waits for the presenter's protocol name, then
 * clicks the right button until state 4, the page with the agreement. Closing there needs the box
 * checked and records the bootstrap as shown. Under the china profile, the registered page only
 * closes.
 */
package com.hihonor.rcs.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.telephony.CarrierConfigManager;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.ConfigReader;
import app.network.CallbackClickableSpan;
import app.network.RcsAutoConfig;

/**
 * The bootstrap pages that the configuration pops up (RcsAutoConfig.popBootstrap), their last page's agreement and
 * the user protocol it links to.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsRootstrapActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    /**
     * The chinaProfile value "0" or "1" chooses which branch of the screen is shown.
     */
    private RcsRootstrapActivity popBootstrap(String chinaProfile) {
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString("hn_rcs_version", "1");
        carrier.putString("china_profile", chinaProfile);
        shadowOf(app.getSystemService(CarrierConfigManager.class)).setConfigForSubId(0, carrier);
        ScreenTestSupport.startUiProcess(app);
        RcsAutoConfig.initPrefs(app);
        RcsAutoConfig.popBootstrap();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            // Under the china profile popBootstrap counts the pages as shown and opens nothing; the screen's own
            // branch for that profile (the registered page) is opened directly.
            intent = new Intent(app, RcsRootstrapActivity.class);
        }
        assertEquals(RcsRootstrapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RcsRootstrapActivity.class, intent).setup().get();
    }

    /** Next to the last page, once the protocol name has been read. */
    private RcsBootstrapView toLastPage(RcsRootstrapActivity screen) {
        RcsBootstrapView pages = screen.presenter;
        // Waits up to 5 seconds of uptime for protocolName to be set by other work. The loop ends
        // either way, so the title assert below fails if the name never came.
        long end = SystemClock.uptimeMillis() + 5000;
        while (pages.protocolName == null && SystemClock.uptimeMillis() < end) {
            Thread.yield();
        }
        // The idle then runs what that work posted to the main thread, before the first page is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.rcs_bootstrap_first_title), pages.titleText.getText().toString());
        // Clicks the right button until the presenter's state reaches 4, where the title is the
        // group chat page.
        while (pages.state < 4) {
            screen.findViewById(R.id.rcs_rootstrap_right_btn).performClick();
        }
        assertEquals(screen.getString(R.string.rcs_group_chat), pages.titleText.getText().toString());
        return pages;
    }

    @Test
    public void closeAfterAgreeingFinishesTheBootstrap() {
        RcsRootstrapActivity screen = popBootstrap("0");
        toLastPage(screen);
        View close = screen.findViewById(R.id.rcs_rootstrap_right_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rcs_rootstrap_agreement).getVisibility());
        // The right button is not clickable until the agreement box is checked.
        assertFalse(close.isClickable());
        ((CheckBox) screen.findViewById(R.id.rcs_rootstrap_agreement_state)).setChecked(true);
        // performClick returns true because a click listener now runs. That listener stores
        // rcs_rootstrap_key_ as true, sends updatebootstraplogin as the last broadcast and
        // finishes the screen.
        assertTrue(close.performClick());
        assertTrue(app.getSharedPreferences("rcsdata", 0).getBoolean("rcs_rootstrap_key_", false));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.hihonor.rcs.updatebootstraplogin", sent.get(sent.size() - 1).getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theProtocolLinkOpensTheUserProtocol() {
        RcsRootstrapActivity screen = popBootstrap("0");
        toLastPage(screen);
        TextView agreement = screen.findViewById(R.id.rcs_rootstrap_agreement_text);
        CallbackClickableSpan[] links = ((Spanned) agreement.getText())
                .getSpans(0, agreement.length(), CallbackClickableSpan.class);
        // The first CallbackClickableSpan in the agreement text is the protocol link; calling its
        // onClick directly starts the user protocol activity.
        links[0].onClick(agreement);
        Intent protocol = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserProtocolAvtivity.class.getName(), protocol.getComponent().getClassName());

        UserProtocolAvtivity page = Robolectric.buildActivity(UserProtocolAvtivity.class, protocol).setup().get();
        // The protocol page shows the configured hn_rcs_protocol text, and its action bar's cancel
        // view finishes the page.
        assertEquals(ConfigReader.getConfigString("hn_rcs_protocol"),
                ((TextView) page.findViewById(R.id.rcs_userprotocol_txt)).getText().toString());
        page.getActionBar().getCustomView().findViewById(R.id.rcs_userprotocol_actionbar_cancle).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theRegisteredPageOfTheChinaProfileOnlyCloses() {
        // Profile "1" makes popBootstrap open nothing, so the helper opens the screen with a plain
        // Intent.
        RcsRootstrapActivity screen = popBootstrap("1");
        TextView notice = screen.findViewById(R.id.rcs_registered_sucesful_warning_text);
        assertTrue(notice.getText().toString().startsWith(screen.getString(R.string.text_registered_new)));
        screen.findViewById(R.id.registered_know).performClick();
        assertTrue(screen.isFinishing());
        // Closing this page leaves rcs_rootstrap_key_ unset, unlike closing the last page after
        // agreeing.
        assertFalse(app.getSharedPreferences("rcsdata", 0).getBoolean("rcs_rootstrap_key_", false));
    }
}
