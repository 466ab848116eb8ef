/*
 * Tests ContactApi's list, search, my-info, favourites and vCard calls against a phone book that
 * setUp fills with two contacts through ContactsProvider after HostApps.install. Each test calls
 * ContactTestSupport.start itself, which lets myInfoIsReadFromTheUsersDatabase write to the user's
 * database before the SDK starts. tearDown's stop clears the SDK statics, so the next start
 * behaves like a new process; myInfoChangedIsStoredForTheNextStart also relies on this within a
 * single test.
 */
package com.hihonor.rcs.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.ContactsContract;

import com.hihonor.sci.SciStandIn;

import host.ContactsProvider;
import host.HostApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The contacts SDK over the phone book, as RcsService starts it: lists, search, my info,
 * vCard and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactApiTest {
    private static final String ALICE_NUMBER = "+8613800000002";

    private Context context;
    /**
     * Contact ids returned by addContact; the tests compare them with the ids in ContactApi
     * results.
     */
    private long alice;
    private long zhang;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HostApps.install();
        alice = ContactsProvider.addContact(context.getContentResolver(), "Alice", ALICE_NUMBER);
        zhang = ContactsProvider.addContact(context.getContentResolver(), "\u5f20\u4e09", "+8613800000003");
        ContentValues sortKey = new ContentValues();
        // An explicit sort key, so that this contact sorts as ZHANG SAN, after Alice.
        sortKey.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, "ZHANG SAN");
        context.getContentResolver().update(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, zhang), sortKey, null, null);
    }

    @After
    public void tearDown() {
        ContactTestSupport.stop();
    }

    @Test
    public void listsThePhoneBookInSortKeyOrder() throws Exception {
        ContactTestSupport.start();
        List<ContactSummary> all = ContactApi.getContactSummaryList(ContactApi.LIST_FILTER_ALL);
        // Alice sorts before ZHANG SAN by sort key, so index 0 is Alice and index 1 is the other
        // contact.
        assertEquals(2, all.size());
        assertEquals(alice, all.get(0).getContactId());
        assertEquals("ZHANG SAN", all.get(1).getSortkey());
        // Nobody has answered a capability query: no RCS user yet.
        assertTrue(ContactApi.getContactSummaryList(ContactApi.LIST_FILTER_RCS).isEmpty());
    }

    @Test
    public void searchMatchesNameInitialsAndNumbers() throws Exception {
        ContactTestSupport.start();
        List<ContactSummary> byInitials = ContactApi.searchContact("zs", ContactApi.LIST_FILTER_ALL);
        assertEquals(1, byInitials.size());
        assertEquals(zhang, byInitials.get(0).getContactId());

        // 00000002 occurs only in Alice's number, since the other number ends in 3.
        List<Phone> byNumber = ContactApi.searchPhone("00000002", ContactApi.LIST_FILTER_ALL, false);
        assertEquals(1, byNumber.size());
        assertEquals(alice, byNumber.get(0).getContactId());
        // The same number written without the country code is the same phone.
        assertEquals(alice, ContactApi.getPhone("13800000002").getContactId());
    }

    @Test
    public void myInfoIsReadFromTheUsersDatabase() throws Exception {
        // What the library wrote for this user in an earlier session (CapabilityApi.getMyInfoValues).
        CapabilityProvider.changeDB(context, ContactTestSupport.ME);
        ContentValues values = new ContentValues();
        values.put("sip_number", "tel:" + ContactTestSupport.ME);
        values.put("nickName", "me");
        values.put("SocialNetwork", "weibo");
        // Inserted before start, so getMyInfo reads this row; the column keeps the capital-S name
        // under which CapabilityApi writes it.
        context.getContentResolver().insert(CapabilityProvider.CONTENT_MYINFO_URI, values);
        ContactTestSupport.start();

        Presence presence = ContactApi.getMyInfo().getMyPresence();
        // Index 1 returns the nickName value and index 3 the SocialNetwork value written above.
        assertEquals("me", presence.getItemString(1));
        assertEquals("weibo", presence.getItemString(3));
    }

    @Test
    public void myInfoChangedIsStoredForTheNextStart() throws Exception {
        ContactTestSupport.start();
        assertEquals(MyInfo.UPDATE_ITEM_SUCCESS,
                ContactApi.getMyInfo().updateItem(context, Presence.TYPE_NICKNAME, "neo"));
        // Settled while the SDK is still running, so the update is handled before stop clears the
        // statics.
        SciStandIn.settle();
        ContactTestSupport.stop();

        ContactTestSupport.start();
        // After a stop and a new start, the nickname can only come from what was stored, not from
        // memory.
        assertEquals("neo", ContactApi.getMyInfo().getMyPresence().getItemString(Presence.TYPE_NICKNAME));
    }

    @Test
    public void favouritesHoldEachContactOnce() throws Exception {
        ContactTestSupport.start();
        ContactApi.addFavoriteContact(alice);
        // Adding the same id twice leaves the count at 1.
        ContactApi.addFavoriteContact(alice);
        assertEquals(1, ContactApi.getFavoriteContactCount());
        assertTrue(ContactApi.isFavoriteContact(alice));
        assertFalse(ContactApi.isFavoriteContact(zhang));
        assertEquals(alice, ContactApi.getFavoriteContactList(ContactApi.LIST_FILTER_ALL).get(0).getContactId());

        // Returns 1 for the single entry removed.
        assertEquals(1, ContactApi.deleteFavoriteContact(alice));
        assertFalse(ContactApi.isFavoriteContact(alice));
    }

    @Test
    public void vcardOfAContactIsWritten() throws Exception {
        // External storage is marked mounted before start, so makeVcard has external storage when
        // it writes the file whose path it returns.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContactTestSupport.start();
        String path = ContactApi.makeVcard(alice);
        assertNotNull(path);
        String card = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // The card text is passed as the failure message, so a mismatch shows what was written.
        assertTrue(card, card.contains("Alice"));
        assertTrue(card, card.contains(ALICE_NUMBER));
    }
}
