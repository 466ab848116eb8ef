/*
 * Tests CapabilityProvider's per-user database directly through the Robolectric application's
 * content resolver. setUp selects USER's database with changeDB, and tearDown closes the
 * provider's helper through ContactTestSupport.stop. Rows built by capability() are written to
 * CapabilityProvider URIs and read back through ContactConsts URIs under the GSMA column names,
 * which refuse inserts. The tests cover upsert by number, clearing a table with an id reset, the
 * offline refresh, and switching between users' databases.
 */
package com.hihonor.rcs.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The capability database of a user: written through CapabilityProvider (the manifest creates it
 * first and it hands its database to the read-only GSMA provider), read through ContactProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityProviderTest {
    private static final String USER = "+8613800000001";
    private static final String PEER = "+8613800000002";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Every test starts on USER's database; eachUserHasItsOwnDatabase switches away from it
        // and back.
        CapabilityProvider.changeDB(context, USER);
    }

    /**
     * Builds one capability row keyed by only_number, with sip_number as its tel: URI, active
     * status 0, and the given RCS type and IM flag.
     */
    private static ContentValues capability(String onlyNumber, int rcsType, boolean im) {
        ContentValues values = new ContentValues();
        values.put("only_number", onlyNumber);
        values.put("sip_number", "tel:" + onlyNumber);
        values.put("iRCSType", rcsType);
        values.put("iActiveStatus", 0);
        values.put("bIsSuptIm", im);
        return values;
    }

    /**
     * Opens, counts and closes a cursor, so no cursor stays open between assertions.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @After
    public void tearDown() {
        ContactTestSupport.stop();
    }

    @Test
    public void writesAreUpsertsReadThroughTheGsmaProvider() {
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability(PEER, 0, true));
        // The same number twice: the second insert replaces the first, so one row remains, with IM
        // false (0).
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability(PEER, 0, false));
        ContentValues myInfo = new ContentValues();
        myInfo.put("sip_number", "tel:" + USER);
        // CapabilityApi writes this column with a capital S; readers ask for "socialNetwork".
        myInfo.put("SocialNetwork", "weibo");
        resolver.insert(CapabilityProvider.CONTENT_MYINFO_URI, myInfo);

        try (Cursor cursor = resolver.query(ContactConsts.Capability.CONTENT_URI, null,
                ContactConsts.Capability.NUMBER_SUFFIX + " = ?", new String[] {PEER}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(cursor.getColumnIndex(ContactConsts.Capability.IS_SUPPPORT_IM)));
        }
        try (Cursor cursor = resolver.query(ContactConsts.MyInfo.CONTENT_URI, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("weibo", cursor.getString(cursor.getColumnIndex(ContactConsts.MyInfo.SOCIAL_NETWORK)));
        }
        // The write notifies the GSMA content URI with the number appended, which lets observers
        // of that one contact react.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n ->
                n.uri.equals(Uri.withAppendedPath(ContactConsts.Capability.CONTENT_URI, PEER))));
        // The GSMA provider refuses writes.
        assertNull(resolver.insert(ContactConsts.Capability.CONTENT_URI, capability("+8613800000003", 0, true)));
        assertEquals(1, count(CapabilityProvider.CONTENT_CAPABILITY_URI));
    }

    @Test
    public void clearTableEmptiesAndRestartsIds() {
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability(PEER, 0, true));
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability("+8613800000003", 0, true));
        CapabilityProvider.clearTable(CapabilityProvider.CONTENT_CAPABILITY_URI);
        assertEquals(0, count(CapabilityProvider.CONTENT_CAPABILITY_URI));

        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability(PEER, 0, true));
        try (Cursor cursor = resolver.query(CapabilityProvider.CONTENT_CAPABILITY_URI, null, null, null, null)) {
            cursor.moveToFirst();
            // An _id of 1 after clearing shows that the id counter was reset along with the rows,
            // not just that the rows were deleted.
            assertEquals(1, cursor.getLong(cursor.getColumnIndex("_id")));
        }
    }

    @Test
    public void refreshAllToOfflineLeavesNonRcsRows() {
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability(PEER, 0, true));
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability("+8613800000003", 255, false));
        // Rows are read back sorted by only_number, so PEER (ending 002) comes first and the
        // number ending 003 second.
        CapabilityProvider.refreshAllToOffline(CapabilityProvider.CONTENT_CAPABILITY_URI);

        try (Cursor cursor = resolver.query(CapabilityProvider.CONTENT_CAPABILITY_URI,
                new String[] {"only_number", "iActiveStatus"}, null, null, "only_number")) {
            cursor.moveToFirst();
            // The row of RCS type 0 moves to status 4, while the row of type 255 keeps 0.
            assertEquals(4, cursor.getInt(1));
            cursor.moveToNext();
            assertEquals(0, cursor.getInt(1));
        }
    }

    @Test
    public void eachUserHasItsOwnDatabase() {
        resolver.insert(CapabilityProvider.CONTENT_CAPABILITY_URI, capability(PEER, 0, true));
        // A user never seen before gets a file named by the library's encryption of the name.
        File databases = new File(context.getApplicationInfo().dataDir, "databases");
        // This only shows that the plain number is not used as the file name.
        assertFalse(new File(databases, USER + ".db").exists());

        // A new user's database starts empty; switching back to USER finds the row written
        // earlier, so each user's data is kept rather than dropped on a switch.
        CapabilityProvider.changeDB(context, "+8613800000009");
        assertEquals(0, count(CapabilityProvider.CONTENT_CAPABILITY_URI));
        CapabilityProvider.changeDB(context, USER);
        assertEquals(1, count(CapabilityProvider.CONTENT_CAPABILITY_URI));
    }
}
