package elrodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.rcs.commonInterface.IfUIBindService;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the UI binder, through its AIDL proxy: the login types, the mapping of UI config events
 * to the server's, the DM values it reads and the flags it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class UiBindServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private final IfUIBindService ui = new IfUIBindService.Stub.Proxy(new UiBindServiceImpl(context));

    @Test
    public void uiBinderLogsInWithTypeAndArgs() throws Exception {
        Bundle otp = new Bundle();
        otp.putString("login_otp", "123456");
        ui.loginWithTypeAndArgs(otp, 4);
        assertArrayEquals(new Object[] {"", "123456"}, SciStandIn.lastCall("SciCfg.startHttpsWithOTPNative").args);

        Bundle msisdn = new Bundle();
        msisdn.putString("login_num", "+8613800000001");
        ui.loginWithTypeAndArgs(msisdn, 3);
        assertArrayEquals(new Object[] {"+8613800000001"},
                SciStandIn.lastCall("SciCfg.startHttpsWithMsisdnNative").args);
    }

    @Test
    public void uiBinderMapsConfigEventsAndCollapsesResults() throws Exception {
        // 201 (user agreement) is the server's 74; a result other than Integer.MAX_VALUE goes as 0.
        assertEquals(0, ui.setConfig(201, Integer.MAX_VALUE, "1"));
        assertArrayEquals(new Object[] {74, Integer.MAX_VALUE, "1"},
                SciStandIn.lastCall("SciLogin.setCfgValueNative").args);
        ui.setConfig(13, 5, "x");
        assertArrayEquals(new Object[] {13, 0, "x"}, SciStandIn.lastCall("SciLogin.setCfgValueNative").args);
        // An event the UI does not know goes as 0.
        ui.setConfig(99, 5, "y");
        assertArrayEquals(new Object[] {0, 0, "y"}, SciStandIn.lastCall("SciLogin.setCfgValueNative").args);
    }

    @Test
    public void uiBinderReadsDmValuesAndKeepsFlags() throws Exception {
        SciCfg.setDmParamNative("./HonorExt/MSG/title", "Welcome");
        SciCfg.setDmParamNative("./HonorExt/MSG/Accept_btn", "Yes");
        assertEquals("Welcome", ui.getDMConfigUsedForUI(4));
        assertEquals("Yes", ui.getDMConfigUsedForUI(5));
        assertEquals("0", ui.getDMConfigUsedForUI(7));

        ui.setBoolBehavior("data_warning_checked", true);
        assertTrue(ui.getBoolBehavior("data_warning_checked", false));
        assertEquals(false, ui.getBoolBehavior("never_set", false));
    }
}
