package app.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * cache for config parameters
 *
 */
public class ConfigCache {
    /**
     * One process-wide map, not synchronized. Values are stored untyped, and the typed getters
     * fall back to the default on a type mismatch.
     */
    public static final Map<String, Object> sCache = new HashMap<>();

    /**
     * query boolean parameter by key 
     * @param key
     *             config key
     * @param defVal
     *             default value
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defVal) {
        // An empty or null key, a missing entry, a stored null and a non-Boolean value all return
        // defVal.
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }
        try {
            Boolean val = (Boolean) sCache.get(key);
            if (null == val) {
                return defVal;
            }

            return val.booleanValue();
        } catch (ClassCastException ex) {
            return defVal;
        }
    }

    /**
     * query String parameter by key 
     * @param key
     *            config key
     * @param defVal
     *            default value 
     * @return string
     */
    public static String getString(String key, String defVal) {
        try {
            // The instanceof check turns a non-String value into null, so defVal is returned and
            // the cast can never throw.
            String val = sCache.get(key) instanceof String ? (String) sCache.get(key) : null;
            if (null == val) {
                return defVal;
            }

            return val;
        } catch (ClassCastException ex) {
            return defVal;
        }
    }

    /**
     * set config parameter
     * @param key
     *            config key
     * @param value
     *            value 
     */
    public static void put(String key, Object value) {
        // Empty keys are dropped. A null value is stored, and later reads of that key return their
        // default.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sCache.put(key, value);
    }
}
