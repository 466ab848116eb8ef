/*
 * Checks that turning RcsLog off silences debug and info output while errors are still logged, and
 * that turning it back on lets info through again.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RcsLogTest {
    @After
    public void tearDown() {
        // The enabled state is global, so it is restored after each test to keep it from leaking
        // into other tests.
        RcsLog.setAllEnabled(true);
    }

    @Test
    public void disablingSilencesDebugAndInfoButNotErrors() {
        RcsLog.setAllEnabled(false);
        ShadowLog.clear();
        RcsLog.logDebug("T", "debug");
        RcsLog.logInfoIfEnabled("T", "info");
        RcsLog.logError("T", "error");
        // Only the error entry may appear while logging is off.
        assertEquals(1, ShadowLog.getLogs().size());

        RcsLog.setAllEnabled(true);
        ShadowLog.clear();
        RcsLog.logInfoIfEnabled("T", "info");
        assertEquals(1, ShadowLog.getLogs().size());
    }
}
