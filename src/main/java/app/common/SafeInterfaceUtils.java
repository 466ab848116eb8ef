package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers that read extras, bundle values and URI parameters, or start and finish
 * activities. Each one returns a fallback or does nothing on null arguments, and logs instead of
 * throwing when the platform call throws.
 */
public class SafeInterfaceUtils {
    private static final String TAG = "SafeInterfaceUtils";

    /**
     * get Parcelable
     *
     * @param bundle       the param is not null
     * @param key          the param is not null
     * @param defaultValue the default value
     * @param <T>          any Parcelable Type
     * @return cast Parcelable to T
     */
    public static <T extends Parcelable> T getBundleParcelable(Bundle bundle, String key,
            T defaultValue) {
        // The fallback is chosen before the read, so a null bundle, a null key and a thrown
        // exception all yield defaultValue.
        T value = defaultValue;
        if (bundle == null || key == null) {
            return value;
        }

        try {
            // The cast to T is erased at runtime, so a stored Parcelable of another type does not
            // throw here. The mismatch surfaces as a ClassCastException at the caller's
            // assignment.
            value = (T) bundle.getParcelable(key);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleParcelable bad failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleParcelable error.");
        }
        return value;
    }

    /**
     * get Serializable
     *
     * @param bundle       the param is not null
     * @param key          the param is not null
     * @param defaultValue the default value
     * @return cast Serializable
     */
    @Nullable
    public static Serializable getBundleSerializable(Bundle bundle, String key,
            Serializable defaultValue) {
        Serializable resultValue = defaultValue;
        if (bundle == null || key == null) {
            return resultValue;
        }

        // A bundle received from elsewhere is unparcelled on its first read, so a malformed
        // payload throws here rather than when the bundle was obtained.
        try {
            Serializable value = bundle.getSerializable(key);
            // A missing key or a stored null keeps defaultValue instead of replacing it with null.
            if (value != null) {
                resultValue = value;
            }
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleSerializable failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleSerializable error.");
        }
        return resultValue;
    }

    /**
     * get Serializable to HashMap
     *
     * @param bundle the param is not null
     * @param key    the param is not null
     * @return cast Serializable to HashMap
     */
    @Nullable
    public static HashMap getBundleHashMap(Bundle bundle, String key) {
        HashMap map = null;
        if (bundle != null && key != null) {
            Serializable serializable = getBundleSerializable(bundle, key, null);
            // Any other Serializable, including a Map that is not a HashMap, gives null. A missing
            // key also gives null, because null is passed as the fallback.
            if (serializable instanceof HashMap) {
                map = (HashMap) serializable;
            }
        }
        return map;
    }

    /**
     * get bundle string extra see getBundleStringOr(bundle, name, null)
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return string
     */
    public static String getBundleString(Bundle bundle, String name) {
        return getBundleStringOr(bundle, name, null);
    }

    /**
     * get bundle string extra see bundle.getString()
     *
     * @param bundle       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return string extra
     */
    public static String getBundleStringOr(Bundle bundle, String name, String defaultValue) {
        String value = defaultValue;
        if (bundle == null || name == null) {
            return value;
        }

        try {
            value = bundle.getString(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleString failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleString error.");
        }
        return value;
    }

    /**
     * get StringArrayList
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return cast StringsArrayList to List
     */

    public static List<String> getBundleStringList(Bundle bundle, String name) {
        // Starts as a new empty list, so callers never get null. A missing key or a failed read
        // returns an empty list.
        List<String> value = new ArrayList<String>();
        if (bundle == null || name == null) {
            return value;
        }

        try {
            ArrayList<String> stringArrayList = bundle.getStringArrayList(name);
            if (stringArrayList != null) {
                value = stringArrayList;
            }
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleStringsArrayList failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logInfoIfEnabled(TAG, "getBundleStringsArrayList Array out-of-bounds error");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleStringsArrayList error.");
        }
        return value;
    }

    /**
     * get bundle boolean extra
     *
     * @param bundle       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return boolean extra
     */
    public static boolean getBundleBoolean(Bundle bundle, String name,
            boolean defaultValue) {
        boolean value = defaultValue;
        if (bundle == null || name == null) {
            return value;
        }

        try {
            // defaultValue is passed to both the Bundle call and the fallback, so a missing key
            // and a failed read give the same result.
            value = bundle.getBoolean(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleBoolean failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleBoolean error.");
        }
        return value;
    }

    /**
     * get bundle char extra
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return char
     */
    public static char getBundleChar(Bundle bundle, String name) {
        // Missing key, null arguments and failures all return '\0'. Callers cannot tell these
        // apart from a stored '\0'.
        char valueNoDefault = '\0';
        if (bundle == null || name == null) {
            return valueNoDefault;
        }
        try {
            valueNoDefault = bundle.getChar(name);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleCharNoDefault failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleCharNoDefault error.");
        }
        return valueNoDefault;
    }

    /**
     * get bundle double extra
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return double
     */
    public static double getBundleDouble(Bundle bundle, String name) {
        // As with getBundleFloat, getBundleInt and getBundleLong, zero is returned on any failure
        // and cannot be told apart from a stored zero.
        double valueNoDefault = 0;
        if (bundle == null || name == null) {
            return valueNoDefault;
        }
        try {
            valueNoDefault = bundle.getDouble(name);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleString failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleString error.");
        }
        return valueNoDefault;
    }

    /**
     * get bundle double array extra
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return double array
     */
    public static double[] getBundleDoubleArray(Bundle bundle, String name) {
        // Never returns null. The fallback is a new zero-length array.
        double[] value = new double[] {};
        if (bundle == null || name == null) {
            return value;
        }
        try {
            double[] array = bundle.getDoubleArray(name);
            if (array != null) {
                value = array;
            }
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleDoubleArray failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logInfoIfEnabled(TAG, "getBundleDoubleArray Array out-of-bounds error");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleDoubleArray error.");
        }
        return value;
    }

    /**
     * get bundle float extra
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return float
     */
    public static float getBundleFloat(Bundle bundle, String name) {
        float valueNoDefault = 0;
        if (bundle == null || name == null) {
            return valueNoDefault;
        }
        try {
            valueNoDefault = bundle.getFloat(name);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleFloatNoDefault failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleFloatNoDefault error.");
        }
        return valueNoDefault;
    }

    /**
     * get bundle int extra
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return int
     */
    public static int getBundleInt(Bundle bundle, String name) {
        int valueNoDefault = 0;
        if (bundle == null || name == null) {
            return valueNoDefault;
        }
        try {
            valueNoDefault = bundle.getInt(name);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleIntNoDefault failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleIntNoDefault error.");
        }
        return valueNoDefault;
    }

    /**
     * get bundle int extra
     *
     * @param bundle       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return int
     */
    public static int getBundleIntOr(Bundle bundle, String name, int defaultValue) {
        // Unlike getBundleInt, the caller chooses the value returned for a missing key or a
        // failure.
        int value = defaultValue;
        if (bundle == null || name == null) {
            return value;
        }
        try {
            value = bundle.getInt(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleInt failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleInt error.");
        }
        return value;
    }

    /**
     * get bundle long extra
     *
     * @param bundle the param is not null
     * @param name   the param is not null
     * @return long
     */
    public static long getBundleLong(Bundle bundle, String name) {
        long valueNoDefault = 0;
        if (bundle == null || name == null) {
            return valueNoDefault;
        }
        try {
            valueNoDefault = bundle.getLong(name);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleLongNoDefault failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleLongNoDefault error.");
        }
        return valueNoDefault;
    }

    /**
     * get bundle long extra
     *
     * @param bundle       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return long
     */
    public static long getBundleLongOr(Bundle bundle, String name, long defaultValue) {
        long value = defaultValue;
        if (bundle == null || name == null) {
            return value;
        }
        try {
            value = bundle.getLong(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleLong failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleLong error.");
        }
        return value;
    }

    /**
     * get string extra
     *
     * @param intent the param is not null
     * @param name   the param is not null
     * @return string extra
     */
    public static String getIntentString(Intent intent, String name) {
        // Delegates with "" as the fallback for null arguments and read failures.
        return getIntentStringOr(intent, name, "");
    }

    /**
     * get string extra
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return string extra
     */
    public static String getIntentStringOr(Intent intent, String name, String defaultValue) {
        String value = defaultValue;
        if (intent == null || name == null) {
            return value;
        }
        try {
            String extra = intent.getStringExtra(name);
            if (extra != null) {
                value = extra;
            }
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentStringExtra failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentStringExtra error.");
        }
        return value;
    }

    /**
     * get intent double array extra
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return double array
     */

    public static double[] getIntentDoubleArray(Intent intent,String name,double[] defaultValue) {
        if (intent == null || name == null) {
            return defaultValue;
        }
        try {
             // Only a thrown exception or a null argument falls back to defaultValue. A missing
             // key returns whatever getDoubleArrayExtra returns.
             return intent.getDoubleArrayExtra(name);
        } catch (ArrayIndexOutOfBoundsException | BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentDoubleArray: get failed!");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentDoubleArray error.");
        }
        return defaultValue;
    }

    /**
     * get IntentIntegerArrayList extra
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return the integer list associated with the given key, or defaultValue if reading it fails.
     */

    public static ArrayList<Integer> getIntentIntegerArrayList(Intent intent,String name,
    ArrayList<Integer> defaultValue) {
        if (intent== null || name == null) {
            return defaultValue;
        }
        try {
            // Same fallback rule as getIntentDoubleArray: defaultValue is used only on null
            // arguments or a thrown exception.
            return intent.getIntegerArrayListExtra(name);
        } catch (ArrayIndexOutOfBoundsException | BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentIntegerArrayList: get failed!");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentIntegerArrayList error.");
        }
        return defaultValue;
    }

    /**
     * get intent long extra
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return long
     */
    public static long getIntentLong(Intent intent, String name,long defaultValue) {
        long value = defaultValue;
        if (intent == null || name == null) {
            return value;
        }
        try {
            value = intent.getLongExtra(name,defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentLongExtra failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentLongExtra error.");
        }
        return value;
    }

    /**
     * get intent int extra
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return int
     */
    public static int getIntentInt(Intent intent, String name, int defaultValue) {
        int value = defaultValue;
        if (intent == null || name == null) {
            return value;
        }
        try {
            value = intent.getIntExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentIntExtra failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentIntExtra error.");
        }
        return value;
    }

    /**
     * get intent boolean extra
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return boolean
     */
    public static boolean getIntentBoolean(Intent intent, String name, boolean defaultValue) {
        boolean value = defaultValue;
        if(intent == null || name == null) {
            return value;
        }
        try {
            value = intent.getBooleanExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentBooleanExtra failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentBooleanExtra error.");
        }
        return value;
    }

    public static float getIntentFloat(Intent intent, String name,float defaultValue) {
        float value = defaultValue;
        if(intent == null || name == null) {
            return value;
        }
        try {
            value = intent.getFloatExtra(name, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentFloatExtra failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentFloatExtra error.");
        }
        return value;
    }

    /**
     * get intent Int Extra  value
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return int[]
     */
    @Nullable
    public static int[] getIntentIntArray(Intent intent, String name, int[] defaultValue) {
        // May still return null when defaultValue is null, hence @Nullable. A missing key keeps
        // defaultValue.
        int [] mdefaultValue = defaultValue;
        if (intent == null || name == null) {
            return mdefaultValue;
        }
        try {
            int[] array = intent.getIntArrayExtra(name);
            // Only a non-null array replaces the fallback. This method and getIntentLongArray log
            // under the getBundleDoubleArray tag text.
            if (array != null) {
                mdefaultValue = array;
            }
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleDoubleArray failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logInfoIfEnabled(TAG, "getBundleDoubleArray Array out-of-bounds error");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleDoubleArray error.");
        }
        return mdefaultValue;
    }

    /**
     * get intent Long Extra  value
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return long[]
     */
    @Nullable
    public static long[] getIntentLongArray(Intent intent, String name, long[] defaultValue) {
        long [] mdefaultValue = defaultValue;
        if (intent == null || name == null) {
            return mdefaultValue;
        }
        try {
            long[] array = intent.getLongArrayExtra(name);
            if (array != null) {
                mdefaultValue = array;
            }
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getBundleDoubleArray failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logInfoIfEnabled(TAG, "getBundleDoubleArray Array out-of-bounds error");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getBundleDoubleArray error.");
        }
        return mdefaultValue;
    }

    /**
     * get intent Serializable Extra  value
     *
     * @param intent       the param is not null
     * @param name         the param is not null
     * @param defaultValue the default value
     * @return Serializable
     */
    public static Serializable getIntentSerializable(Intent intent, String name,
    Serializable defaultValue) {
        Serializable value = defaultValue;
        if (intent == null || name == null) {
            // The null-argument path returns defaultValue directly. After a successful read, the
            // extra's value is returned as read.
            return defaultValue;
        }
        try {
            value = intent.getSerializableExtra(name);
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentSerializableExtra failed.");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentSerializableExtra error.");
        }
        return value;
    }

    /**
     * get intent Extras
     *
     * @param intent       the param is not null
     * @param defaultValue the default value
     * @return extras bundle
     */

     public static Bundle getIntentExtras(Intent intent,Bundle defaultValue){
        Bundle value=defaultValue;
        // A null intent returns defaultValue. Otherwise the result is whatever getExtras returns.
        if (intent == null){
            return value;
        }
        try {
            value = intent.getExtras();
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "getIntentExtras: get failed!");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "getIntentExtras error.");
        }
         return value;
     }

    /**
     * getQueryParameter value
     *
     * @param uri          the param is not null
     * @param key          the param is not null.
     * @param defaultValue the default value
     * @return value
     */
    public static String getUriQueryParameter(Uri uri, String key, String defaultValue) {
        String value = defaultValue;
        if (uri == null || key == null) {
            return value;
        }
        try {
            // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs, such as
            // "mailto:a@b". Only that exception is caught here.
            String param = uri.getQueryParameter(key);
            if (param != null) {
                value = param;
            }
        } catch (UnsupportedOperationException e) {
            RcsLog.logError(TAG, "getUriQueryParameter failed.");
        }
        return value;
    }

    /**
     * Check before start Activity
     *
     * @param intent   the param is not null
     * @param activity the param is not null
     */
    public static void startActivitySafely(Intent intent, Activity activity) {
        // Null arguments make this a no-op, so callers get no sign that nothing was started.
        if (intent == null || activity == null) {
            return;
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RcsLog.logError(TAG, "Activity not found");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "finishSafely catch a RuntimeException ");
        }
    }

    /**
     * Check before Open Settings
     * context is not null.
     */
    public static void openOverlayPermissionSettings(Context context) {
        // Any Context may be passed, not only an Activity.
        if (context == null) {
            return;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
            // context. Without it, startActivity throws for such contexts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RcsLog.logError(TAG, "Activity not found");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "finishSafely catch a RuntimeException ");
        }
    }

    /**
     * Check before finish Activity
     *
     * @param activity the param is not null
     */
    public static void finishSafely(Activity activity) {
        // Null activity is a no-op. Exceptions thrown by finish are logged, not rethrown.
        if (activity == null) {
            return;
        }
        try {
            activity.finish();
        } catch (BadParcelableException e) {
            RcsLog.logError(TAG, "finishSafely catch a BadParcelableException ");
        } catch (RuntimeException e) {
            RcsLog.logError(TAG, "finishSafely catch a RuntimeException ");
        }
    }
}
