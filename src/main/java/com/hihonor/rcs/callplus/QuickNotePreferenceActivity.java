/*
 * Lets the user view and edit five quick-reply texts, each stored as a string under its preference
 * key in a SharedPreferences file whose name depends on the current locale. onCreate calls
 * NotePrefInitializer, points the PreferenceManager at that per-locale file, keeps it in
 * sharedPrefs and inflates the screen. onResume copies each stored string into its preference
 * title and registers the activity as change listener. Tapping one of the five opens a
 * QuickNoteEditDialog, and accepted values come back through onPreferenceChange, which writes them
 * to sharedPrefs.
 */
package com.hihonor.rcs.callplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.hihonor.rcsserviceapplication.R;

import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.quicknote.NotePrefInitializer;
import app.quicknote.QuickNoteEditDialog;

import java.util.Locale;

/**
 * Reply from quickly/快捷回复编辑
 *
 */
public class QuickNotePreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "QuickNotePreferenceActivity";

    /**
     * Per-locale store set in onCreate; stays null if the PreferenceManager is null, and then
     * initPreference and onPreferenceChange skip all reads and writes.
     */
    public SharedPreferences sharedPrefs = null;

    /**
     * At most one edit dialog is kept here; a new tap replaces it and onDestroy dismisses it.
     */
    public QuickNoteEditDialog dialog;

    public static void finishSelf(Activity activity) {
        if (activity == null) {
            return;
        }
        SafeInterfaceUtils.finishSafely(activity);
    }

    /**
     * Titles come from the stored string, or "" when the key is absent; registering the listener
     * here is what routes edits to onPreferenceChange.
     */
    public final void initPreference(Preference preference) {
        if (null == preference || null == sharedPrefs) {
            RcsLog.logError(TAG, "initPref preference is null or mPrefs is null");
            return;
        }
        preference.setTitle(sharedPrefs.getString(preference.getKey(), ""));
        preference.setOnPreferenceChangeListener(this);
    }

    public final void clearPreferenceListener(String key) {
        Preference preference = findPreference(key);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceChangeListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the base onCreate throws, the activity finishes before any setup, so sharedPrefs
        // stays null.
        try {
            super.onCreate(savedInstanceState);
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "onCreate but occur RuntimeException");
            SafeInterfaceUtils.finishSafely(this);
            return;
        }
        RcsLog.logDebug(TAG, "QuickNotePreferenceActivity: onCreate()...");
        CommonUtils.setNotchMode(getWindow());
        NotePrefInitializer.saveQuickNotePref2(this);
        PreferenceManager mgr = getPreferenceManager();
        if (mgr != null) {
            // The locale suffix gives each language its own file, e.g.
            // "rcs_quick_note_shared_preferences" + "en_US", so switching language shows a
            // different set of notes.
            mgr.setSharedPreferencesName(
                    "rcs_quick_note_shared_preferences" + Locale.getDefault().toString());
            sharedPrefs = mgr.getSharedPreferences();
        } else {
            RcsLog.logError(TAG, "PreferenceManager is null");
        }
        CommonUtils.setupNotchToolbar(this, getResources());
        // Inflated after the file name is set, so the preferences read and write that per-locale
        // file.
        addPreferencesFromResource(R.xml.quick_note_prefer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listeners that onResume attached to the same five keys.
        clearPreferenceListener("rcs_quick_note_pref_1");
        clearPreferenceListener("rcs_quick_note_pref_2");
        clearPreferenceListener("rcs_quick_note_pref_3");
        clearPreferenceListener("rcs_quick_note_pref_4");
        clearPreferenceListener("rcs_quick_note_pref_5");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            QuickNotePreferenceActivity.finishSelf(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            return false;
        }
        RcsLog.logDebug(TAG, "onPreferenceChange: key = %s" + preference.getKey());
        String text = null;
        // Non-blank String input becomes title and stored text; non-blank non-String input stores
        // nothing. Blank or null input falls back to the current title, e.g. newValue "  " with
        // title "On my way" stores "On my way" again, so a blank entry never replaces a note.
        if (newValue != null && newValue.toString().trim().length() != 0) {
            if (newValue instanceof String) {
                text = (String) newValue;
                preference.setTitle(text);
            }
        } else {
            if (preference.getTitle() != null && preference.getTitle().toString().trim().length() != 0) {
                preference.setTitle(preference.getTitle().toString());
                text = preference.getTitle().toString();
            }
        }

        if (sharedPrefs != null && text != null) {
            sharedPrefs.edit().putString(preference.getKey(), text).commit();
        }
        // Accepts the change for any non-null preference, even when nothing was stored.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // getIdentifier returns 0 when the named style does not exist, so the Holo light dialog
        // theme is used instead.
        int resId = getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        if (resId == 0) {
            resId = AlertDialog.THEME_HOLO_LIGHT;
        }
        // Reference comparison against the five note preferences; any other preference goes only
        // to the base class.
        if (preference == findPreference("rcs_quick_note_pref_1")
                || preference == findPreference("rcs_quick_note_pref_2")
                || preference == findPreference("rcs_quick_note_pref_3")
                || preference == findPreference("rcs_quick_note_pref_4")
                || preference == findPreference("rcs_quick_note_pref_5")) {
            // Dismissing first keeps a single visible dialog and leaves the field pointing at the
            // newest one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new QuickNoteEditDialog(this, resId, R.string.rcs_quick_notes, preference, 1);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titles and listeners are refreshed on every resume, so values saved while the activity
        // was in the background appear.
        initPreference(findPreference("rcs_quick_note_pref_1"));
        initPreference(findPreference("rcs_quick_note_pref_2"));
        initPreference(findPreference("rcs_quick_note_pref_3"));
        initPreference(findPreference("rcs_quick_note_pref_4"));
        initPreference(findPreference("rcs_quick_note_pref_5"));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
