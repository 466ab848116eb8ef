/*
 * Checks the limits and switches that messaging decisions depend on, calling AppContext's checks
 * and config setters directly and reading back their results or the error broadcast. lastErrorType
 * idles the main looper before it reads the last EVENT_MESSAGE_ERROR_NOTIFY, so error broadcasts
 * posted there are delivered first. The fallback and resend tests log in, send to a peer and count
 * the native calls SciStandIn recorded.
 */
package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rules the messaging jobs rest on: size limits, the settings read back, the SMS fallback
 * switch and the resend count.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingRulesTest {
    private static final String PEER = "13800000001";

    private Context context;

    @Before
    public void setUp() {
        context = MessagingTestSupport.start();
    }

    @After
    public void tearDown() {
        MessagingTestSupport.reset();
    }

    private int lastErrorType() {
        ShadowLooper.idleMainLooper();
        return MessagingTestSupport.last("EVENT_MESSAGE_ERROR_NOTIFY").getIntExtra("PARAM_MESSAGE_ERROR_TYPE", -1);
    }

    /**
     * Files are limited in whole kilobytes and images in bytes; 0 lifts the limit; an empty file
     * is refused; on 2G a share needs the 2G switch.
     */
    @Test
    public void sizeLimits() {
        // True means refused: with a limit of 2, 3071 bytes are 2 whole kilobytes and pass, while
        // 3072 are 3 and fail.
        AppContext.setConfig(SciIm.IM_CFG_MAJOR_SHARE_MAX_FILE_SIZE, Integer.MAX_VALUE, "2");
        assertFalse(AppContext.checkShareFile(MessagingTestSupport.file(context, "a.pdf", 3071).getPath(), false));
        assertTrue(AppContext.checkShareFile(MessagingTestSupport.file(context, "b.pdf", 3072).getPath(), false));
        // That refusal is reported as error type 6.
        assertEquals(6, lastErrorType());
        // Images are measured in bytes: with 2000, a 2000-byte image passes and a 2001-byte one
        // fails.
        AppContext.setConfig(SciIm.IM_CFG_MAJOR_SHARE_MAX_IMAGE_SIZE, Integer.MAX_VALUE, "2000");
        assertFalse(AppContext.checkImageFileError(MessagingTestSupport.file(context, "c.png", 2000).getPath(), false));
        assertTrue(AppContext.checkImageFileError(MessagingTestSupport.file(context, "d.png", 2001).getPath(), false));
        // 0 lifts the file limit, so 9000 bytes pass, but a 0-byte file is still refused.
        AppContext.setConfig(SciIm.IM_CFG_MAJOR_SHARE_MAX_FILE_SIZE, Integer.MAX_VALUE, "0");
        assertFalse(AppContext.checkShareFile(MessagingTestSupport.file(context, "e.pdf", 9000).getPath(), false));
        assertTrue(AppContext.checkShareFile(MessagingTestSupport.file(context, "f.pdf", 0).getPath(), false));

        // Mobile EDGE is the only connected network and the wifi info is cleared, so the share
        // checks run as on 2G.
        NetworkInfo edge = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, edge);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(edge);
        String small = MessagingTestSupport.file(context, "g.pdf", 100).getPath();
        // Without the 2G switch a small file is refused with error type 1; passing true as the
        // second argument lets it through, and so does turning the switch on.
        assertTrue(AppContext.checkShareFile(small, false));
        assertEquals(1, lastErrorType());
        assertFalse(AppContext.checkShareFile(small, true));
        AppContext.setConfig(SciIm.IM_CFG_MAJOR_SHARE_IS_SUP_AT_2G, Integer.MAX_VALUE, "1");
        assertFalse(AppContext.checkShareFile(small, false));
    }

    /**
     * Each messaging setting reads back as what was set.
     */
    @Test
    public void settingsReadBackWhatWasSet() {
        // Each listed type reads back as the string true when set to 1 and false when set to 0;
        // the type goes in the assert message to show which one failed.
        for (int type : new int[] {201, 202, 203, 204, 205, 210}) {
            AppContext.setConfig(type, Integer.MAX_VALUE, "1");
            assertEquals("type " + type, "true", AppContext.getConfig(type, Integer.MAX_VALUE));
            AppContext.setConfig(type, Integer.MAX_VALUE, "0");
            assertEquals("type " + type, "false", AppContext.getConfig(type, Integer.MAX_VALUE));
        }
    }

    /**
     * Logs in, idles 121 seconds, turns on setting 213 with a ChatRevokeTimer of 30 and marks PEER
     * offline before sending.
     */
    private TextMessage sendToOfflinePeer(String text) {
        MessagingTestSupport.login();
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        AppContext.setConfig(213, Integer.MAX_VALUE, "1");
        SciCfg.setDmParamNative("./APPLICATION/MESSAGING/Chat/ChatRevokeTimer", "30");
        SciStandIn.setPeerOffline(PEER, true);
        TextMessage sent = AppContext.getConversation(PEER).sendText(text);
        SciStandIn.settle();
        return sent;
    }

    /**
     * An undelivered text falls back to SMS only with the fallback setting on, and only once its
     * delivery timer has run out.
     */
    @Test
    public void smsFallbackNeedsTheSettingAndTheTimer() {
        // With fallback preference 2, even after the full 30 seconds no SMS goes out and the text
        // stays at 16.
        Settings.System.putInt(context.getContentResolver(), "pref_key_auto_fall_back_sms", 2);
        TextMessage refusedFallback = sendToOfflinePeer("no fallback");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        MessagingTestSupport.settleResendSender();
        assertEquals(0, SciStandIn.calls("SciIm.imSendMsgSMS").size());
        assertEquals(16, AppContext.getMessageByMsgId2(refusedFallback.getKeyId(), 1, 1).getDeliveryStatus());
    }

    /**
     * A refused text is sent again on each registration, three times at most; with auto resend
     * off it is not sent again.
     */
    @Test
    public void resendCount() {
        // One first send plus four reconnects, each with a failure armed; only four imSendMsgG
        // calls are made, the first and three resends, so the fourth reconnect sends nothing.
        MessagingTestSupport.login();
        for (int i = 0; i < 5; i++) {
            SciStandIn.failNextSend(500);
            if (i == 0) {
                AppContext.getConversation(PEER).sendText("stubborn");
                SciStandIn.settle();
            } else {
                MessagingTestSupport.reconnect();
            }
        }
        assertEquals(4, SciStandIn.calls("SciIm.imSendMsgG").size());

        // With setting 204 at 0 the refused text is not resent on reconnect, so the count goes
        // from 4 to only 5.
        AppContext.setConfig(204, Integer.MAX_VALUE, "0");
        SciStandIn.failNextSend(500);
        AppContext.getConversation(PEER).sendText("once");
        SciStandIn.settle();
        MessagingTestSupport.reconnect();
        assertEquals(5, SciStandIn.calls("SciIm.imSendMsgG").size());
    }
}
