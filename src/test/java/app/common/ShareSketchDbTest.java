/*
 * Saves a 64-byte sketch, shared with a formatted phone number, and reads back the newest row of
 * the chat table and of the file transfer table. The file row must point at the chat row's _id and
 * share its positive thread id. It must also record size 64, and the expected type, status and
 * transfer status values are checked too.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import host.HostApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A shared sketch saved to the messaging app's chat and file tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSketchDbTest {
    /**
     * Reads the requested columns of the row with the highest _id as longs, and fails if the query
     * returns no row.
     */
    private static long[] first(Context context, Uri uri, String... columns) {
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            long[] values = new long[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getLong(i);
            }
            return values;
        }
    }

    @Test
    public void sentSketchBecomesAChatRowWithItsFileRowInTheSameThread() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        HostApps.install();
        File sketch = new File(context.getFilesDir(), "sketch.png");
        try (FileOutputStream out = new FileOutputStream(sketch)) {
            // Sixty-four zero bytes set the file size that the file row must record.
            out.write(new byte[64]);
        }
        Bundle bundle = new Bundle();
        bundle.putString("shareSketchNumber", "+86 138-0000-0001");
        bundle.putString("shareSketchFilePath", sketch.getPath());
        // For these inputs the chat row is expected to get type 4 and status 8, and the file row
        // transfer status 1003.
        bundle.putInt("shareSketchDirection", 0);

        ShareSketchDb.saveSketch(context, bundle);

        long[] chat = first(context, ShareSketchDb.chatUri, "_id", "thread_id", "type", "status");
        long[] file = first(context, ShareSketchDb.fileTransUri, "msg_id", "thread_id", "file_size",
                "transfer_status");
        assertEquals(4, chat[2]);
        assertEquals(8, chat[3]);
        // The file row's msg_id links it to the chat row's _id.
        assertEquals(chat[0], file[0]);
        assertTrue(chat[1] > 0);
        assertEquals(chat[1], file[1]);
        assertEquals(64, file[2]);
        assertEquals(1003, file[3]);
    }
}
