/*
 * Checks the cleanup task of HwPreCallProvider on its rcs_pre_call_cache table. The test writes
 * rows that differ in age, origin (from_where), composer id and picture time, runs the task
 * synchronously on the same database, and checks which rows survive. Of the seven rows, the old
 * local one, the minute-old composer row, the composer "0" row and the row with the old picture
 * go; the ten-minute local row, the five-second composer row and the origin-1 row without a
 * composer stay, whatever its age.
 */
package com.hihonor.rcs.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HwPreCallProviderTest {
    private static long insert(SQLiteDatabase db, String number, int fromWhere, String composerId, long time,
            Long pictureTime) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("from_where", fromWhere);
        values.put("composer_id", composerId);
        values.put("time", time);
        values.put("picture_received_time", pictureTime);
        return db.insert("rcs_pre_call_cache", null, values);
    }

    @Test
    public void cleanupDeletesRowsByAgeAndOrigin() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = HwPreCallProvider.getDbHelper(context).getWritableDatabase();
        // Emptied first so the count below covers only the rows this test writes.
        db.delete("rcs_pre_call_cache", null, null);
        long now = System.currentTimeMillis();
        long hour = 60 * 60 * 1000L;
        insert(db, "old-local", 0, null, now - 2 * hour, null);
        insert(db, "recent-local", 0, null, now - 10 * 60 * 1000L, null);
        insert(db, "stale-composer", 1, "c1", now - 60 * 1000L, null);
        insert(db, "fresh-composer", 1, "c2", now - 5 * 1000L, null);
        insert(db, "composer-zero", 1, "0", now, null);
        insert(db, "old-picture", 1, "c3", now, now - 2 * hour);
        insert(db, "remote-no-composer", 1, null, now - 60 * 1000L, now);

        // run() is called directly, so the deletes have finished before the checks.
        new HwPreCallProvider.DeleteUselessDataTask(db).run();

        assertEquals(3, DatabaseUtils.queryNumEntries(db, "rcs_pre_call_cache"));
        // Ordered by _id, which follows insert order, so the kept names read in the order they
        // were written.
        try (Cursor c = db.query("rcs_pre_call_cache", new String[] {"number"}, null, null, null, null, "_id")) {
            StringBuilder kept = new StringBuilder();
            while (c.moveToNext()) {
                kept.append(c.getString(0)).append(' ');
            }
            assertEquals("recent-local fresh-composer remote-no-composer ", kept.toString());
        }
    }
}
