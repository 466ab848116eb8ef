/*
 * Wraps a single SharedPreferences file in static state. init opens the named file once and caches
 * it together with one editor, after which the put methods write and commit, and the get methods
 * read. Before init succeeds, every put is dropped silently and every get returns the caller's
 * default value.
 */
package app.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.rcs.log.LogApi;

public class PreferenceHelper {
    /**
     * Shared by all puts. It is created together with readPrefs and stays null until init runs
     * with a non-null context.
     */
    public static SharedPreferences.Editor editor = null;
    public static SharedPreferences readPrefs = null;

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor currentEditor = editor;
        if (currentEditor != null) {
            currentEditor.putBoolean(key, value);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor currentEditor = editor;
        if (currentEditor != null) {
            currentEditor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor currentEditor = editor;
        if (currentEditor != null) {
            currentEditor.putString(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sharedPreferences = readPrefs;
        // With no prefs yet, defValue comes back unchanged, so callers cannot tell "not
        // initialised" from "key absent".
        return sharedPreferences == null ? defValue : sharedPreferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sharedPreferences = readPrefs;
        return sharedPreferences == null ? defValue : sharedPreferences.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sharedPreferences = readPrefs;
        return sharedPreferences == null ? defValue : sharedPreferences.getString(key, defValue);
    }

    public static synchronized void init(Context context, String name) {
        synchronized (PreferenceHelper.class) {
            // A null context leaves both fields as they were, so puts keep being dropped.
            if (context == null) {
                LogApi.e("BasePreference:", "initPreference ctx is null.");
                return;
            }
            // Once both fields exist, later calls are skipped, so a second init with another name
            // still uses the first file.
            if (readPrefs == null || editor == null) {
                // Mode 0 is the private mode.
                readPrefs = context.getSharedPreferences(name, 0);
                editor = readPrefs.edit();
            }
        }
    }
}
