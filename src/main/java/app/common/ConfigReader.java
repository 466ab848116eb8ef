package app.common;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Reads the app's RCS settings. A value comes from the carrier config of the default data
 * subscription when the carrier sets the key as a string, else from the settings file shipped in
 * assets (rcs_config.xml, entries {@code <item name="key">value</item>}). The RCS switch is the
 * secure setting hn_rcs_switcher, whose default is the hn_rcs_switcher value of the settings.
 */
public class ConfigReader {
    public static final String CONFIG_FILE = "rcs_config.xml";

    public static volatile Context context;
    public static volatile String tag = "ConfigReader";
    public static volatile StringResolver stringResolver;
    public static volatile Map<String, String> fileValues;
    public static volatile PersistableBundle carrierConfig;

    public static void setTag(String name) {
        tag = name + " ConfigReader";
    }

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void setStringResolver(StringResolver resolver) {
        stringResolver = resolver;
    }

    /**
     * Reloads the settings file and the carrier config of the current default data subscription.
     */
    public static void loadAll(Context ctx) {
        if (ctx != null) {
            init(ctx);
        }
        Context appContext = context;
        if (appContext == null) {
            RcsLog.logError(tag, "loadAll without context");
            return;
        }
        fileValues = readConfigFile(appContext);
        carrierConfig = readCarrierConfig(appContext);
        RcsLog.logInfoIfEnabled(tag, "loadAll: " + fileValues.size() + " settings, carrier config "
                + (carrierConfig != null));
    }

    /**
     * Drops the loaded values; the next read loads those of the new subscription.
     */
    public static void onDataSubscriptionChanged() {
        fileValues = null;
        carrierConfig = null;
    }

    /**
     * The raw value of a key, or null when neither the carrier config nor the settings set it.
     */
    public static String readValue(String key) {
        if (key == null) {
            return null;
        }
        if (fileValues == null) {
            loadAll(null);
        }
        String value = SafeBundleHelper.getPersistableString(carrierConfig, key, null);
        if (value != null) {
            return value;
        }
        Map<String, String> values = fileValues;
        return values == null ? null : values.get(key);
    }

    /**
     * The value of a key through the string resolver when one is set; "" when unset.
     */
    public static String getString(String key) {
        StringResolver resolver = stringResolver;
        String value = resolver == null ? readValue(key) : resolver.resolve(key);
        return value == null ? "" : value;
    }

    public static String getConfigString(String key) {
        return getString(key);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (value.isEmpty()) {
            return defaultValue;
        }
        return SafeParser.safeParseInt(value, defaultValue, tag, "getInt " + key + " ");
    }

    public static int getConfigInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    /**
     * "true" or "1" give true, "false" or "0" give false (case ignored); anything else gives the
     * default.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public static boolean getConfigBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /**
     * The RCS switch: 1 on, 0 off. An unset secure setting gives the configured default.
     */
    public static int getSwitcherState() {
        int defaultState = getInt("hn_rcs_switcher", 0);
        Context appContext = context;
        if (appContext == null) {
            return defaultState;
        }
        return Settings.Secure.getInt(appContext.getContentResolver(), "hn_rcs_switcher", defaultState);
    }

    /**
     * A Bundle holding the given carrier config values, empty when there is nothing to hand on.
     */
    public static Optional<Bundle> fetchBundle(Context ctx, PersistableBundle config) {
        if (ctx == null || config == null) {
            return Optional.empty();
        }
        return Optional.of(new Bundle(config));
    }

    private static Map<String, String> readConfigFile(Context ctx) {
        Map<String, String> values = new HashMap<>();
        try (InputStream stream = ctx.getAssets().open(CONFIG_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.nextText();
                    if (name != null) {
                        values.put(name, value.trim());
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            RcsLog.logError(tag, "read " + CONFIG_FILE + " failed: " + e.getMessage());
        }
        return values;
    }

    private static PersistableBundle readCarrierConfig(Context ctx) {
        CarrierConfigManager manager = ctx.getSystemService(CarrierConfigManager.class);
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (manager == null || !SubscriptionManager.isValidSubscriptionId(subId)) {
            return null;
        }
        try {
            return manager.getConfigForSubId(subId);
        } catch (SecurityException e) {
            RcsLog.logError(tag, "no permission to read the carrier config");
            return null;
        }
    }
}
