/*
 * Caches one int from a named SharedPreferences file in device-protected storage, which stays
 * readable before the user unlocks the device. get reads from disk only while the cache still
 * equals defaultValue, and set updates the cache and then commits the value synchronously.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CachedIntPref {
    public final String prefsName;
    public final String key;
    public final int defaultValue;
    /**
     * Starts as defaultValue, and get treats that value as not loaded yet.
     */
    public int cachedValue;

    public CachedIntPref(String prefsName, String key, int defaultValue) {
        this.prefsName = prefsName;
        this.key = key;
        this.defaultValue = defaultValue;
        this.cachedValue = defaultValue;
    }

    public int get(Context context, int defaultInt) {
        if (context == null || TextUtils.isEmpty(prefsName) || TextUtils.isEmpty(key)) {
            return defaultInt;
        }
        // A stored value equal to defaultValue is re-read on every call. For example, with
        // defaultValue -1, get(ctx, 0) and no stored key caches 0, so later calls skip the disk.
        if (cachedValue == defaultValue) {
            SharedPreferences prefs = context.createDeviceProtectedStorageContext()
                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            cachedValue = prefs.getInt(key, defaultInt);
        }

        return cachedValue;
    }

    public void set(Context context, int value) {
        if (context == null || TextUtils.isEmpty(prefsName) || TextUtils.isEmpty(key)) {
            return;
        }
        // An unchanged cached value skips the disk write. defaultValue may not be loaded yet, so
        // it is always written.
        if (cachedValue == value && value != defaultValue) {
            return;
        }

        // The cache changes before the write, so a later get returns the new value without reading
        // the file.
        cachedValue = value;
        SharedPreferences prefs = context.createDeviceProtectedStorageContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, cachedValue);
        editor.commit();
    }
}
