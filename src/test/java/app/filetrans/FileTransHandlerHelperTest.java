package app.filetrans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The auto-accept rule of incoming files that the file transfer handler applies.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransHandlerHelperTest {
    /**
     * An incoming file is accepted by itself only while the setting is on, except vCards and
     * audio, which always are; roaming needs its own setting.
     */
    @Test
    public void autoAccept() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FileTransHandlerHelper.isAutoAcceptFile(context, false, "/x/photo.jpg"));
        Settings.System.putInt(context.getContentResolver(), "pref_key_auto_accept_file", 0);
        assertFalse(FileTransHandlerHelper.isAutoAcceptFile(context, true, "/x/photo.jpg"));
        assertTrue(FileTransHandlerHelper.isAutoAcceptFile(context, false, "/x/card.vcf"));
        assertTrue(FileTransHandlerHelper.isAutoAcceptFile(context, false, "/x/voice.amr"));
        assertTrue(FileTransHandlerHelper.isVcardOrAudioMessage("/x/card.vcf"));
        assertFalse(FileTransHandlerHelper.isVcardOrAudioMessage("/x/photo.jpg"));
        assertFalse(FileTransHandlerHelper.isRoamAutoAcceptFile(context));
        Settings.System.putInt(context.getContentResolver(), "pref_key_Roam_auto_accept", 1);
        assertTrue(FileTransHandlerHelper.isRoamAutoAcceptFile(context));
    }
}
