/*
 * Checks the static file-classification helpers of BlackWhiteList: the file and media type taken
 * from a path's extension, the white and black auto-accept lists, the MIME checks, and how
 * one-to-one message types map into the group numbering. No test keeps state for another.
 */
package filetype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlackWhiteListTest {
    @Test
    public void fileTypeComesFromTheExtensionInAnyCase() {
        // "a.b.JPG" shows that only the last extension counts and that its case is ignored, and
        // orElseThrow fails the test if no info comes back.
        BlackWhiteList.FileTypeInfo info = BlackWhiteList.getFileTypeInfo("/sdcard/DCIM/a.b.JPG").orElseThrow();
        assertEquals(BlackWhiteList.FILE_TYPE_IMAGE, info.getFileType());
        assertEquals("image/jpeg", info.getMediaType());
        assertEquals(BlackWhiteList.FILE_TYPE_AUDIO, BlackWhiteList.getFileType("voice.amr", 1, 2));
        assertEquals(BlackWhiteList.FILE_TYPE_VIDEO, BlackWhiteList.getFileType("clip.3gp", 2, 101));
        assertEquals(BlackWhiteList.FILE_TYPE_VCARD, BlackWhiteList.getFileType("card.vcf", 1, 1));
        // An unknown extension and a name with no dot both give 0, not a type constant.
        assertEquals(0, BlackWhiteList.getFileType("notes.txt", 1, 1));
        assertEquals(0, BlackWhiteList.getFileType("README", 1, 1));
        assertFalse(BlackWhiteList.getFileTypeInfo(null).isPresent());
    }

    @Test
    public void onlyVcardsAndVoiceAreOnTheAutoAcceptLists() {
        assertTrue(BlackWhiteList.isInWhiteList(BlackWhiteList.FILE_TYPE_VCARD));
        assertTrue(BlackWhiteList.isInBlackList(BlackWhiteList.FILE_TYPE_AUDIO));
        assertFalse(BlackWhiteList.isInWhiteList(BlackWhiteList.FILE_TYPE_IMAGE));
        assertFalse(BlackWhiteList.isInBlackList(BlackWhiteList.FILE_TYPE_VIDEO));
        assertTrue(BlackWhiteList.isVcard("text/vcard"));
        assertFalse(BlackWhiteList.isVideo("audio/mp4"));
    }

    @Test
    public void oneToOneMessageTypesMapIntoTheGroupNumbering() {
        // With a first argument of 1, a second argument of 1 becomes 101 and 2 becomes 102; with a
        // first argument of 2, the value 101 comes back as it is.
        assertEquals(101, BlackWhiteList.getTableType(1, 1));
        assertEquals(102, BlackWhiteList.getTableType(1, 2));
        assertEquals(101, BlackWhiteList.getTableType(2, 101));
    }
}
