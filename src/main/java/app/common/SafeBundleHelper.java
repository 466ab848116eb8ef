/*
 * Reads intents, bundles and persistable bundles inside try/catch, so a malformed parcel or
 * another runtime failure during the read gives a fallback value instead of an exception. Each
 * method first returns the fallback for null inputs, then catches BadParcelableException before
 * RuntimeException. That order is required because the first extends the second, and reversing the
 * catches would not compile.
 */
package app.common;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.HashSet;
import java.util.Set;

public class SafeBundleHelper {
    /**
     * Returns an empty mutable HashSet for a null bundle or a failed read, so callers can iterate
     * without a null check.
     */
    public static Set<String> getKeySet(BaseBundle bundle) {
        if (bundle != null) {
            try {
                return bundle.keySet();
            } catch (BadParcelableException e) {
                RcsLog.logError("SafeInterfaceHelper", "getInt keySet a bad parcelable exception");
            } catch (RuntimeException e) {
                RcsLog.logError(
                        "SafeInterfaceHelper", "getKeySet  catch an exception due to invalid value");
            }
        }
        return new HashSet<>(0);
    }

    public static String getBundleString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            // A missing key and a stored null both give defaultValue.
            String value = bundle.getString(key);
            return value != null ? value : defaultValue;
        } catch (BadParcelableException exception) {
            RcsLog.logError("SafeInterfaceHelper", "getBundleString failed.");
            return defaultValue;
        } catch (RuntimeException exception) {
            RcsLog.logError("SafeInterfaceHelper", "getBundleString error.");
            return defaultValue;
        }
    }

    /**
     * Applies the same fallbacks as getBundleString to a PersistableBundle.
     */
    public static String getPersistableString(
            PersistableBundle carrier, String key, String defaultValue) {
        if (carrier == null || key == null) {
            return defaultValue;
        }
        try {
            String value = carrier.getString(key);
            return value != null ? value : defaultValue;
        } catch (BadParcelableException exception) {
            RcsLog.logError("SafeInterfaceHelper", "getBundleString failed.");
            return defaultValue;
        } catch (RuntimeException exception) {
            RcsLog.logError("SafeInterfaceHelper", "getBundleString error.");
            return defaultValue;
        }
    }

    /**
     * Returns null both for a null intent and for a failed read, so callers cannot tell the two
     * apart.
     */
    public static String getIntentAction(Intent intent) {
        String action;
        if (intent == null) {
            return null;
        }
        try {
            action = intent.getAction();
        } catch (BadParcelableException e) {
            RcsLog.logError("SafeInterfaceHelper", "getAction catchd a BadParcelableException");
            return null;
        } catch (RuntimeException e) {
            RcsLog.logError("SafeInterfaceHelper", "getAction catchd a RuntimeException ");
            return null;
        }
        return action;
    }

    /**
     * Null covers three cases: no intent, an intent without extras, and a failed read.
     */
    public static Bundle getIntentExtras(Intent intent) {
        Bundle bundle;
        if (intent == null) {
            return null;
        }
        try {
            bundle = intent.getExtras();
        } catch (BadParcelableException e) {
            RcsLog.logError("SafeInterfaceHelper", "getExtras catchd a BadParcelableException ");
            return null;
        } catch (RuntimeException e) {
            RcsLog.logError("SafeInterfaceHelper", "getExtras catchd a RuntimeException ");
            return null;
        }
        return bundle;
    }

    public static int getIntentInt(Intent intent, String key, int defaultValue) {
        if (intent == null || key == null) {
            return defaultValue;
        }
        try {
            // defaultValue is passed through, so it is also returned for a missing key.
            return intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException exception) {
            RcsLog.logError("SafeInterfaceHelper", "getIntentStringExtra failed.");
            return defaultValue;
        } catch (RuntimeException exception) {
            RcsLog.logError("SafeInterfaceHelper", "getIntentStringExtra error.");
            return defaultValue;
        }
    }
}
