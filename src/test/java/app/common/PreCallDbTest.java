/*
 * Saves composer info twice for the same peer and composer id, then saves a picture file message.
 * All rows are read back through the provider at CALL_URI in _id order. Two rows are expected: the
 * second save changed the first row's subject in place, and the picture got its own row holding
 * only the number and the picture URL.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.im.FileMessage2;

import com.hihonor.rcs.common.PeerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pre-call data written by PreCallDb and served by HwPreCallProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PreCallDbTest {
    private static final String PEER = "+8613800000001";

    @Test
    public void composerInfoAndPictureAreSavedAndServedByTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceConfig info = new ServiceConfig();
        info.setContext(context);
        info.setName(PEER);
        info.setToken("Lunch?");
        // The service id value is what appears in the latitude column of the stored row.
        info.setServiceId("31.2");
        info.setVersion("121.5");
        PreCallDb.savePreCallData(info, 1, "composer-1");
        info.setToken("Dinner?");
        // Saving again with the same peer and composer id replaces the subject, so only one
        // composer row is expected.
        PreCallDb.savePreCallData(info, 1, "composer-1");

        FileMessage2 picture = new FileMessage2(1L, false, new PeerInfo(PEER), "g1", null, 6, 4);
        picture.setFilePath("/data/pic.jpg");
        // The source URL, not the local file path, is what appears in picture_url.
        picture.setSourceUrl("https://ft.example/pic.jpg");
        PreCallDb.savePreCallFile(context, picture);

        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(PreCallDb.CALL_URI,
                new String[] {"number", "composer_id", "subject", "latitude", "is_primary", "picture_url"},
                null, null, "_id")) {
            while (c.moveToNext()) {
                // A column with no value comes back as null from getString, and string
                // concatenation turns it into the text null seen in the expected rows.
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
                        + "|" + c.getString(4) + "|" + c.getString(5));
            }
        }
        assertEquals(List.of(PEER + "|composer-1|Dinner?|31.2|1|null",
                PEER + "|null|null|null|null|https://ft.example/pic.jpg"), rows);
    }
}
