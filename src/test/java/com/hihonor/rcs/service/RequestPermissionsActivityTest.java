/*
 * Tests RequestPermissionsActivity against a Handler that stands in for RcsService and records
 * each message's what. setUp prepares a phone on mobile data with oobe_finish set, calls
 * checkPermission, drains the main looper and checks that the only message is
 * START_PERMISSIONS_ACTIVITY before clearing the list. One test lets the activity ask through the
 * system manager action and grants everything; the service then gets message 0 and the screen
 * finishes. The other marks READ_PHONE_STATE as refused before, so the activity asks through the
 * platform request instead; denying all stores 0 in hn_rcs_switcher, sends nothing to the service
 * and finishes.
 */
package com.hihonor.rcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.rcs.configuration.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.ConfigCache;

/**
 * The permission request that RcsService opens when its permission check finds the required permissions
 * missing; the answer goes back to the service's handler, a refusal turns the RCS switch off.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {
    private final List<Integer> serviceMessages = new ArrayList<>();

    private Application app;

    @Before
    public void setUp() {
        app = ScreenTestSupport.phone(true, ConnectivityManager.TYPE_MOBILE);
        // Emptied so config values from other tests do not carry over; only oobe_finish is set.
        ConfigCache.sCache.clear();
        ConfigCache.put("oobe_finish", Boolean.TRUE);
        // Messages are posted to the main looper, so they are recorded only when it is idled.
        Handler service = new Handler(Looper.getMainLooper(), message -> serviceMessages.add(message.what));
        assertTrue(RequestPermissionsUtils.checkPermission(app, service,
                RequestPermissionsUtils.REQUEST_REQUIRED_PERMISSION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(RcsService.START_PERMISSIONS_ACTIVITY), serviceMessages);
        // Cleared so each test sees only what the screen sends.
        serviceMessages.clear();
    }

    private RequestPermissionsActivity open() {
        Intent intent = new Intent().setClassName(app.getPackageName(), RequestPermissionsActivity.class.getName());
        // setup() drives the activity through create, start and resume, where it makes its
        // request.
        return Robolectric.buildActivity(RequestPermissionsActivity.class, intent).setup().get();
    }

    @Test
    public void allowedInTheSystemManagerTellsTheService() {
        RequestPermissionsActivity screen = open();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.hihonor.intent.action.REQUEST_MULTI_PERMISSIONS", asked.intent.getAction());
        String[] permissions = asked.intent.getStringArrayExtra("KEY_HW_PERMISSION_ARRAY");
        assertTrue(Arrays.asList(permissions).contains("android.permission.READ_PHONE_STATE"));
        // Granted before the result arrives, so the activity's check then finds the permissions
        // held.
        shadowOf(app).grantPermissions(permissions);
        // The result comes back with request code 101 and no data.
        shadowOf(screen).receiveResult(asked.intent, 101, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), serviceMessages);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusalAfterAnEarlierOneTurnsTheRcsSwitchOff() {
        // Refused once before: the platform asks again, without the system manager.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                "android.permission.READ_PHONE_STATE", true);
        RequestPermissionsActivity screen = open();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // One denial for each requested permission, in the same order.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        // -1 as the default separates an unset switch from one turned off.
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "hn_rcs_switcher", -1));
        // A refusal reaches the switch only; the service gets no message.
        assertTrue(serviceMessages.isEmpty());
        assertTrue(screen.isFinishing());
    }
}
