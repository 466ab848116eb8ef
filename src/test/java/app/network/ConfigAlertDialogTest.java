/*
 * Drives ConfigAlertDialog on a Robolectric phone set up by ScreenTestSupport. Each test shows a
 * dialog through a static show method, then presses a button or cancels it. It then runs the main
 * looper and checks what followed: the SciStandIn call recorded, the notification posted or the
 * activity started. setUp grants the overlay permission and clears the static dialog fields, so
 * each test starts with no dialog, an empty pending number and an error count of zero.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.configuration.ScreenTestSupport;
import com.hihonor.rcs.service.NotifyLoginBroadcastReceiver;
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.sci.SciStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The overlay dialogs the service shows during a login (number, confirmation code, error, no network) and the
 * disconnected notification that a cancelled number dialog leaves, with its two actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAlertDialogTest {
    private Application app;

    @Before
    public void setUp() {
        app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
        // The dialogs are drawn as overlays, so the permission is granted here; only the test that
        // checks waiting for it revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        ScreenTestSupport.startUiProcess(app);
        ConfigAlertDialog.loginDialog = null;
        ConfigAlertDialog.pendingMsisdn = "";
        ConfigAlertDialog.errorDialogCount = 0;
        ConfigAlertDialog.networkDialog = null;
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopUiProcess();
    }

    /**
     * Button clicks and cancels leave their work on the main looper, and idling runs it before the
     * assertions look at the results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNumberDialogSendsTheNumberWithTheSimCountryCode() {
        ConfigAlertDialog.showLoginDialog(app);
        AlertDialog dialog = ConfigAlertDialog.loginDialog;
        // The country code button is filled in from the phone set up in setUp, before the user
        // types anything.
        assertEquals("+86", ((TextView) dialog.findViewById(R.id.bt_country_code)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_input_msisdn)).setText("13800000000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // "13800000000" typed after "+86" reaches the native call as "+8613800000000", its first
        // argument.
        assertEquals("+8613800000000", SciStandIn.lastCall("SciCfg.startHttpsWithMsisdnNative").args[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCancelledNumberDialogLeavesTheDisconnectedNotification() throws Exception {
        // RcsService's receiver of the notification's actions.
        IntentFilter actions = new IntentFilter(NotifyLoginBroadcastReceiver.RCS_BROADCAST_NOFITYLOGIN);
        actions.addAction(NotifyLoginBroadcastReceiver.RCS_BROADCAST_CANCELLOGIN);
        // The receiver is registered with the same permission and both actions, so the
        // notification's pending intents below can reach it.
        app.registerReceiver(new NotifyLoginBroadcastReceiver(), actions, "hihonor.permission.NOTIFI_LOGIN", null,
                Context.RECEIVER_EXPORTED);
        ConfigAlertDialog.showLoginDialog(app);
        ConfigAlertDialog.loginDialog.cancel();
        idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is found by tag "rcs_disconnect_notify" and id 1, and its title shows
        // it is the disconnected notification.
        Notification shown = shadowOf(manager).getNotification("rcs_disconnect_notify", 1);
        assertEquals(app.getString(R.string.notification_title),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // need_launch is set to true first, so the delete intent (sent when the notification is
        // swiped away) visibly writes false; without it, the default true passed to getBoolean
        // could hide a missing write.
        ConfigCache.put("need_launch", Boolean.TRUE);
        shown.deleteIntent.send();
        idle();
        assertFalse(ConfigCache.getBoolean("need_launch", true));

        // Tapping the notification sends contentIntent, after which nothing is left under that tag
        // and id.
        shown.contentIntent.send();
        idle();
        assertNull(shadowOf(manager).getNotification("rcs_disconnect_notify", 1));
    }

    @Test
    public void theCodeDialogSendsTheConfirmation() {
        ConfigAlertDialog.showInputDialog(app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The code field is not looked up by id here; the first EditText in the dialog's view tree
        // is used.
        ScreenTestSupport.first(dialog.getWindow().getDecorView(), EditText.class).setText("4711");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        SciStandIn.Call sent = SciStandIn.lastCall("SciCfg.sendComfirmResponseNative");
        // The typed code is the second argument of the native call, at index 1.
        assertEquals("4711", sent.args[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theErrorDialogShowsTheReasonAndIsShownOnce() {
        ConfigAlertDialog.showLoginErrorDialog(app, "Server busy");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server busy", shadowOf(dialog).getMessage().toString());
        ConfigAlertDialog.showLoginErrorDialog(app, "Again");
        // A second error while the first dialog is showing opens no new dialog: the latest dialog
        // is still the first, with its first message.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the positive button dismisses the dialog and brings the count back to 0.
        assertEquals(0, ConfigAlertDialog.errorDialogCount);
    }

    @Test
    public void withoutTheOverlayPermissionTheDialogsWaitForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        ConfigAlertDialog.showLoginDialog(app);
        ConfigAlertDialog.showLoginDialog(app);
        ConfigAlertDialog.showLoginErrorDialog(app, "Server busy");
        // Two number dialogs and an error dialog requested without the permission leave no login
        // dialog showing.
        assertFalse(ConfigAlertDialog.isLoginDialogShowing());

        ShadowSettings.setCanDrawOverlays(true);
        ConfigAlertDialog.showLoginErrorDialog(app, "Again");
        // Once the permission is back, the next error dialog shows its own message, "Again".
        assertEquals("Again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theNoNetworkDialogOpensTheSettings() {
        // RcsStart.setNetwork is given -1 here, where setUp passed a connection type, so the
        // dialog is shown with no network.
        RcsStart.setNetwork(app, -1);
        ConfigAlertDialog.showNetworkDialog(app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts the system settings screen, which Robolectric records as the
        // next started activity.
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
