/*
 * Checks that mirroring two capability sets for the same number leaves one row in the contacts
 * rcs_capability table, and that the row holds the flags of the later set.
 */
package rcs.capability;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.contact.Capability;

import host.HostApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mirror of a number's capabilities into the contacts app's rcs_capability table.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsCapabilityUtilTest {
    private static final Uri TABLE = Uri.parse("content://com.android.contacts.rcs/rcs_capability");
    private static final String NUMBER = "+8613800000002";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HostApps.install();
    }

    private void mirror(boolean im, boolean ft, boolean sms) {
        Capability capability = new Capability();
        capability.setIsSuptIm(im);
        capability.setIsSuptFt(ft);
        capability.setIsSuptSms(sms);
        CapabilityRecord record = new CapabilityRecord(capability, NUMBER, "tel:" + NUMBER, true);
        RcsCapabilityUtil.insertOrUpdateLocalDatabase(context, record, NUMBER);
    }

    private Cursor rows() {
        // Selects by only_number with the bare NUMBER, so the count covers every row written for
        // that number, not just the latest.
        return context.getContentResolver().query(TABLE, null, "only_number = ?", new String[] {NUMBER}, null);
    }

    @Test
    public void oneRowPerNumberFollowsTheCapabilities() {
        mirror(true, true, false);
        // Same number with a changed pattern: IM stays 1, file transfer goes 1 to 0, SMS goes 0 to
        // 1, so a second insert or a stale row would fail the asserts.
        mirror(true, false, true);
        try (Cursor cursor = rows()) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // iRCSType is never set by mirror, so 0 here is whatever insertOrUpdateLocalDatabase
            // writes for this record.
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("iRCSType")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("bIsSuptIm")));
            // SMS and file transfer are separate flags.
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("bIsSuptFt")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("bIsSuptSms")));
        }
    }
}
