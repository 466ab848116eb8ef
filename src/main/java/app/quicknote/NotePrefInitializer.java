package app.quicknote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Locale;

import app.common.CommonUtils;

/**
 * Seeds the five quick notes that QuickNotePreferenceActivity shows and edits. A key without a saved note gets
 * the default note of CommonUtils.getQuickNotes, in the preferences file of the current locale; saved notes stay.
 */
public final class NotePrefInitializer {
    private static final String PREFERENCE_FILE = "rcs_quick_note_shared_preferences";

    private static final String KEY_PREFIX = "rcs_quick_note_pref_";

    private NotePrefInitializer() {
    }

    /**
     * Writes the default of each note that has none yet.
     *
     * @param context context of the note screen
     */
    public static void saveQuickNotePref2(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                PREFERENCE_FILE + Locale.getDefault().toString(), Context.MODE_PRIVATE);
        // The defaults of keys 1 to 5, in key order.
        List<String> defaults = CommonUtils.getQuickNotes(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < defaults.size(); i++) {
            String key = KEY_PREFIX + (i + 1);
            if (!prefs.contains(key)) {
                editor.putString(key, defaults.get(i));
            }
        }
        editor.commit();
    }
}
