/*
 * Exercises the capability and presence paths that ContactApi.init sets up.
 * ContactTestSupport.start brings the SDK up on a phone book holding one contact, and
 * RcsStart.record collects four local result broadcasts into a list. Each test either calls into
 * the app (queryCapability, onIMSRegistered, addBuddy, a phone state broadcast) or invokes a
 * SciCapq callback directly. It then runs SciStandIn.settle and idles the main looper before
 * reading the recorded SciStandIn calls, the last broadcast of an action, or the capability
 * tables. Table reads go through flushDatabase first, and tearDown resets the EAB carrier flag and
 * stops the SDK.
 */
package com.hihonor.rcs.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.contact.uce.PublishManager;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.sci.SciCapq;
import com.hihonor.sci.SciCapqCb;
import com.hihonor.sci.SciStandIn;

import host.ContactsProvider;
import host.HostApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Capabilities and presence as RcsService starts them (ContactApi.init), answered by the SCI
 * stand-in: an OPTIONS query, the UCE publish at registration with the subscribe of the phone
 * book that follows it, and the CS call state handed to the library.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityJobsTest {
    /**
     * The one contact's number, added to the phone book in setUp before the SDK starts, so the
     * SDK's first read of the phone book includes it.
     */
    private static final String PEER = "+8613800000002";
    private static final String PHONEINFO_CHANGED = "com.hihonor.rcs.contact.PHONEINFO_CHANGED";
    private static final String PUBLISH_STATUS = "com.hihonor.rcs.contact.PUBLISH_STATUS ";
    private static final String CONTACT_OPERATE_RESULT = "com.hihonor.rcs.contact.CONTACT_OPERATE_RESULT";
    private static final String PRESENCE_RULES_RESULT = "com.hihonor.rcs.contact.RECV_PRESENCE_RULES_RESULT";

    private Context context;
    /**
     * Filled by RcsStart.record in arrival order; last() scans it from the end.
     */
    private List<Intent> broadcasts;

    @Before
    public void setUp() throws InterruptedException {
        HostApps.install();
        ContactsProvider.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Alice", PEER);
        context = ContactTestSupport.start();
        broadcasts = RcsStart.record(context, PHONEINFO_CHANGED, PUBLISH_STATUS, CONTACT_OPERATE_RESULT,
                PRESENCE_RULES_RESULT);
    }

    @After
    public void tearDown() {
        // Two tests set SUP_EAB to 1; writing 0 back here means later tests start with it off.
        LoginApi.setConfig(LoginApi.CONFIG_MAJOR_TYPE_CARRIER_CONFIG, LoginApi.CARRIER_CONFIG_MINOR_TYPE_SUP_EAB, 0);
        ContactTestSupport.stop();
    }

    /**
     * Returns the most recent recorded broadcast with the given action, or null if none arrived;
     * the tests that dereference the result directly depend on at least one having arrived.
     */
    private Intent last(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (action.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    /** The login status broadcast on which CapabilityApi writes its queued rows at once. */
    private void flushDatabase() {
        // Sent on the same LocalBroadcastManager that ContactTestSupport resets; the looper idle
        // that follows lets the receiver write the rows before the caller queries.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.hihonor.rcs.login.STATUS_CHANGED").putExtra("new_status", 4));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionQueryAnswerIsBroadcastAndStored() {
        // Three capability flags ORed into one mask; this same value must come back unchanged,
        // both in the broadcast's device entry and in the stored capability column.
        long bits = CapabilityApi.EN_CAP_IM | CapabilityApi.EN_CAP_FT | CapabilityApi.EN_CAP_MT;
        SciStandIn.setCapabilities(PEER, bits);

        Phone phone = ContactApi.getPhone(PEER);
        assertNotNull(phone);
        phone.queryCapability(context);
        // Runs before the checks so that the query has been answered and handled by the time the
        // broadcasts are read.
        SciStandIn.settle();

        assertNotNull(SciStandIn.lastCall("SciCapq.optionQuery"));
        // Any recorded broadcast with capValid true is enough here; which action carried it is not
        // checked.
        assertTrue(broadcasts.stream().anyMatch(i -> i.getBooleanExtra("capValid", false)));
        // The answer carries the flags, of an RCS user (MT among them), and its one device.
        Phone answered = (Phone) last(PHONEINFO_CHANGED).getSerializableExtra("phone");
        assertTrue(answered.isRcsUser());
        Capability reported = answered.getCapability();
        // VS was not among the bits set, so its flag must be false while the IM and FT flags are
        // true.
        assertTrue(reported.getIsSuptIm() && reported.getIsSuptFt() && !reported.getIsSuptVs());
        assertEquals(bits, reported.getContactCapInfos().get(0).getContactCap());

        // Until this runs, the answer's rows may still be queued, and the cursor counts below
        // could be 0.
        flushDatabase();
        try (Cursor cursor = context.getContentResolver().query(
                CapabilityProvider.CONTENT_CAPABILITY_CONTACT_URI, null, null, null, null)) {
            // Exactly one row, because the single peer answered once.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(bits, cursor.getLong(cursor.getColumnIndex("capability")));
        }
        try (Cursor cursor = context.getContentResolver().query(
                ContactConsts.Capability.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(cursor.getColumnIndex(ContactConsts.Capability.IS_SUPPPORT_IM)));
        }
    }

    @Test
    public void publishAtRegistrationThenSubscribesThePhoneBook() {
        // EAB support is turned on for this test only; tearDown writes 0 back.
        LoginApi.setConfig(LoginApi.CONFIG_MAJOR_TYPE_CARRIER_CONFIG, LoginApi.CARRIER_CONFIG_MINOR_TYPE_SUP_EAB, 1);
        SciStandIn.setCapabilities(PEER, (long) CapabilityApi.EN_CAP_IM);
        // First publish since the start: the phone book is queried once it succeeds.
        CapabilityApi.setQueryCapqAfterPubOk(true);

        // The registration event that starts the publish; settle then lets the publish and the
        // phone book query that follows it complete.
        PublishManager.getInstance().onIMSRegistered();
        SciStandIn.settle();

        assertNotNull(SciStandIn.lastCall("SciCapq.publishMyCap"));
        Intent status = last(PUBLISH_STATUS);
        assertNotNull(status);
        // The default is -1, so a missing extra fails the check instead of passing as 0.
        assertEquals(0L, status.getLongExtra("publish_statcode", -1));
        // A getContactCap call shows that the phone book query followed the successful publish, as
        // setQueryCapqAfterPubOk(true) asks.
        assertNotNull(SciStandIn.lastCall("SciCapq.getContactCap"));
        Intent changed = last(PHONEINFO_CHANGED);
        assertNotNull(changed);
        assertEquals(PEER, ((Phone) changed.getSerializableExtra("phone")).getNumber());
    }

    @Test
    public void aPublishAnswerBeforeAnyOwnPublishIsReported() {
        LoginApi.setConfig(LoginApi.CONFIG_MAJOR_TYPE_CARRIER_CONFIG, LoginApi.CARRIER_CONFIG_MINOR_TYPE_SUP_EAB, 1);
        // The library refreshed the publication on its own: publish response (23), OK (1).
        SciCapq.capqCbNtyPublish(23, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The report arrives even though nothing in this test called publishMyCap.
        assertEquals(0L, last(PUBLISH_STATUS).getLongExtra("publish_statcode", -1));
    }

    @Test
    public void aBuddyAddedThenRemovedAndARuleSetAreAnswered() throws InterruptedException {
        // 0 is the expected return of addBuddy; the result broadcast is read only after settle and
        // a looper idle.
        assertEquals(0, ContactApi.getPhone(PEER).addBuddy(context));
        SciStandIn.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Presence.TYPE_ADD_BUDDY,
                last(CONTACT_OPERATE_RESULT).getLongExtra("CONTACT_OPERATE_TYPE", -1));
        // Once the buddy is stored as pending (on the app's own thread), it can be removed (7) ...
        for (int i = 0; i < 100 && ContactApi.getPhone(PEER).getPresence() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, ContactApi.getPhone(PEER).rmvBuddy(context));
        SciStandIn.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, last(CONTACT_OPERATE_RESULT).getLongExtra("CONTACT_OPERATE_TYPE", -1));
        assertEquals(PEER, last(CONTACT_OPERATE_RESULT).getStringExtra("PARAM_BUDDY_URI"));

        // ... and a presence rule set for it is answered (19).
        assertEquals(0, ContactApi.getPhone(PEER).putPresenceRules(context, 5, PEER, 1));
        SciStandIn.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Presence.TYPE_MOD_PRE_RULES,
                last(PRESENCE_RULES_RESULT).getLongExtra("PRESENCE_RULES_OPER_TYPE", -1));
    }

    @Test
    public void csCallStateReachesTheLibrary() {
        // A ringing state with the peer as the incoming number; the library must receive that
        // number and the state code 2.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, PEER);
        context.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        SciStandIn.Call call = SciStandIn.lastCall("SciCapq.notifyCsCallState");
        assertEquals(PEER, call.args[0]);
        assertEquals(2, call.args[1]);

        // The idle broadcast carries no number, so only its state argument, 0, is checked.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SciStandIn.lastCall("SciCapq.notifyCsCallState").args[1]);
    }
    @Test
    public void aNewNumberAnsweredWithoutContactCapabilitiesIsRecorded() {
        // Only iLastCheckTime is set, to 1; the other fields keep their defaults, and the contact
        // capability arguments below are null.
        SciCapqCb.CAP_INFO_EX info = new SciCapqCb.CAP_INFO_EX();
        info.iLastCheckTime = 1;
        SciCapq.capqCbNtyPeerCapInfoEx("tel:" + PEER, null, info, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The default is true, so only an explicit false passes.
        assertFalse(last(PHONEINFO_CHANGED).getBooleanExtra("capValid", true));
        flushDatabase();
        // The row is counted in the plain capability table, not in the per-contact table that
        // optionQueryAnswerIsBroadcastAndStored reads.
        try (Cursor cursor = context.getContentResolver().query(
                CapabilityProvider.CONTENT_CAPABILITY_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void onlyWhitelistedNumbersOfThePhoneBookReachTheLibrary() throws InterruptedException {
        // Two more contacts make three numbers in the phone book, and the whitelist below must let
        // exactly two of them through.
        ContactsProvider.addContact(context.getContentResolver(), "Bob", "+8613900000003");
        ContactsProvider.addContact(context.getContentResolver(), "Carol", "+8613700000004");
        try {
            // The library's capability-discovery whitelist: a prefix and a pattern ("!").
            SciCapq.capqRefreshWhiteList(new String[] {"+86138", "!\\+8613900+3"});
            SciCapq.capqDbReadAllContactInfo();
            // The read runs on a ReadAllContactInfoThread; joining every such thread ensures
            // batchSetContactInfo has been called before its argument is read.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof CapabilityApi.ReadAllContactInfoThread) {
                    thread.join();
                }
            }
            SciCapqCb.CAP_READ_NUMBERS_INFO[] numbers = (SciCapqCb.CAP_READ_NUMBERS_INFO[])
                    SciStandIn.lastCall("SciCapq.batchSetContactInfo").args[0];
            assertEquals(2, numbers.length);
            List<String> sent = new ArrayList<>();
            for (SciCapqCb.CAP_READ_NUMBERS_INFO number : numbers) {
                sent.add(number.acNumbers);
            }
            // Sorted so the comparison does not depend on phone book order.
            sent.sort(null);
            assertEquals(List.of(PEER, "+8613900000003"), sent);
        } finally {
            // Clears the whitelist set above even if an assertion failed.
            SciCapq.capqRefreshWhiteList(null);
        }
    }

    @Test
    public void aSubscribeAnsweredOkArmsThePhoneBookPoll() throws Exception {
        // A subscribe answer of 200 for the single peer; the check that follows is only that an
        // alarm got scheduled.
        SciCapq.capqCbNtySubRetry(1, 0, new String[] {PEER}, 200, 0, 0);
        ShadowAlarmManager.ScheduledAlarm poll =
                shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(poll);

        // Sending the alarm's PendingIntent by hand runs the poll without waiting for its trigger
        // time; the poll must then ask the library for PEER's capability.
        poll.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        SciStandIn.settle();
        assertEquals(PEER, SciStandIn.lastCall("SciCapq.getContactCap").args[1]);
    }
}
