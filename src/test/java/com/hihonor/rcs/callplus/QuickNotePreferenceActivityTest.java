/*
 * Checks one edit path of the quick note settings screen. The second preference starts with a
 * default string resource as its title. A click on its list row opens the activity's dialog,
 * prefilled with that text. Confirming new text updates both the preference title and the list
 * that CommonUtils.getQuickNotes returns. The main looper is idled after each click so that the
 * dialog and the save run before the asserts.
 */
package com.hihonor.rcs.callplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;

import com.hihonor.rcs.configuration.ScreenTestSupport;
import com.hihonor.rcsserviceapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.CommonUtils;

/**
 * The quick notes that the dialer offers after a call: shown with their defaults, edited in place, and read back
 * by CommonUtils.getQuickNotes.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickNotePreferenceActivityTest {
    @Test
    public void anEditedNoteReplacesItsDefault() {
        Application app = RuntimeEnvironment.getApplication();
        QuickNotePreferenceActivity screen = Robolectric.buildActivity(QuickNotePreferenceActivity.class).setup().get();
        Preference second = screen.findPreference("rcs_quick_note_pref_2");
        assertEquals(app.getString(R.string.rcs_call_notes_item_one), second.getTitle().toString());

        // Position 1 is the row of rcs_quick_note_pref_2, the same index that is read back from
        // getQuickNotes on the last line.
        shadowOf(screen.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog editor = screen.dialog;
        EditText text = ScreenTestSupport.first(editor.getWindow().getDecorView(), EditText.class);
        assertEquals(app.getString(R.string.rcs_call_notes_item_one), text.getText().toString());
        text.setText("On my way");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("On my way", second.getTitle().toString());
        // Reading back through CommonUtils, not only the preference title, shows that the edit
        // reached the stored notes and not just the view.
        assertEquals("On my way", CommonUtils.getQuickNotes(app).get(1));
    }
}
