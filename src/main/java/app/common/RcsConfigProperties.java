/*
 * Lazily reads key/value settings from the config.properties asset, using a static Context that
 * setContext must supply beforehand. Without a context the properties stay empty and an error is
 * logged. getConfig reloads the whole file whenever the requested key is missing or empty, so
 * repeated lookups of an absent key reread the asset each time.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * read config.properties in assets.
 */
public class RcsConfigProperties {

    public static Properties properties;

    public static Context context;

    /**
     * get configured email address.
     *
     * @return mail address
     */
    public static String getEmailAddress() {
        return getConfig("email_address");
    }

    /**
     * get config.
     *
     * @param key key of config
     * @return config
     */
    public static String getConfig(String key) {
        if (properties == null || TextUtils.isEmpty(properties.getProperty(key))) {
            loadProperties();
        }
        // loadProperties always assigns a new Properties first, so this never dereferences null. A
        // missing key returns null.
        return properties.getProperty(key);
    }

    /**
     * set context.
     *
     * @param context 上下文
     */
    public static void setContext(Context context) {
        RcsConfigProperties.context = context;
    }

    /**
     * load properties.
     */
    public static void loadProperties() {
        // The object is replaced before the context check, so a failed load leaves an empty set
        // instead of the previous values.
        properties = new Properties();
        if (context == null || context.getAssets() == null) {
            RcsLog.logError("RcsAddressConfigUtils", "initAddressConfig sContext or sContext.getAssets is null");
            return;
        }
        // Both streams are closed by try-with-resources, and the file is decoded as UTF-8. An
        // IOException leaves whatever was loaded before the failure.
        try (InputStream stream = context.getAssets().open("config.properties");
             InputStreamReader inputStreamReader = new InputStreamReader(stream, "utf-8")) {

            properties.load(inputStreamReader);
        } catch (IOException e) {
            RcsLog.logError("RcsAddressConfigUtils", "initAddressConfig but occur IOException");
        }
    }
}
