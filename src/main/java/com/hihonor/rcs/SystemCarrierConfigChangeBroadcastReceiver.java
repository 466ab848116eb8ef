package com.hihonor.rcs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.ConfigReader;
import app.common.RcsLog;

/**
 * Follows the carrier config of the process: on ACTION_CARRIER_CONFIG_CHANGED it reloads the RCS
 * settings and, when a value this app reads has changed, publishes the RCS enabler and tells the
 * registered listeners, which restart the process so that every part starts with the new values.
 */
public class SystemCarrierConfigChangeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemCarrierConfigChangeBroadcastReceiver";

    private static final String KEY_RCS_ENABLER = "hn_rcs_enabler";

    private static final String[] BASE_KEYS = {KEY_RCS_ENABLER, "hn_rcs_switcher", "is_support_native_rcsapp"};

    private static final CopyOnWriteArrayList<CarrierConfigChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    public interface CarrierConfigChangeListener {
        /**
         * @param baseArea true when the RCS enabler, the base offering of the area, has changed
         */
        void onCarrierConfigChanged(boolean baseArea);
    }

    /**
     * The listener is called on the handler's thread, or on the thread that sees the change when
     * the handler is null.
     */
    public static void registerConfigChangeListener(Handler handler, CarrierConfigChangeListener listener) {
        if (listener != null) {
            LISTENERS.add(handler == null ? listener
                    : baseArea -> handler.post(() -> listener.onCarrierConfigChanged(baseArea)));
        }
    }

    /**
     * Publishes the RCS enabler of the given carrier values (secure setting hn_rcs_enabler, 1 for
     * "true") and, when asked, tells the listeners whether that setting has changed.
     */
    public static void updateCarrierConfig(Context context, Bundle config, boolean notifyListeners) {
        if (context == null || config == null) {
            return;
        }
        String enabler = config.getString(KEY_RCS_ENABLER);
        boolean baseArea = false;
        if (enabler != null) {
            int state = "true".equals(enabler) ? 1 : 0;
            baseArea = Settings.Secure.getInt(context.getContentResolver(), KEY_RCS_ENABLER, -1) != state;
            Settings.Secure.putInt(context.getContentResolver(), KEY_RCS_ENABLER, state);
        }
        RcsLog.logInfoIfEnabled(TAG, "updateCarrierConfig enabler: " + enabler + ", notify: " + notifyListeners);
        if (notifyListeners) {
            notifyListeners(baseArea);
        }
    }

    /**
     * The capability provider of the CaaS carrier config has changed.
     */
    public static void notifyCapabilityProviderChanged(boolean hasRcsEnableConfigChanged) {
        RcsLog.logInfoIfEnabled(TAG, "capability provider changed, rcs enabler changed: " + hasRcsEnableConfigChanged);
        notifyListeners(hasRcsEnableConfigChanged);
    }

    private static void notifyListeners(boolean baseArea) {
        for (CarrierConfigChangeListener listener : LISTENERS) {
            listener.onCarrierConfigChanged(baseArea);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null
                || !CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED.equals(intent.getAction())) {
            return;
        }
        Map<String, String> before = readRcsValues();
        ConfigReader.loadAll(context);
        Map<String, String> after = readRcsValues();
        if (before.equals(after)) {
            RcsLog.logInfoIfEnabled(TAG, "carrier config changed, RCS values unchanged");
            return;
        }
        Bundle values = new Bundle();
        after.forEach(values::putString);
        updateCarrierConfig(context, values, true);
    }

    /**
     * The values of the keys of the app's settings file and of the base keys, as loaded now.
     */
    private static Map<String, String> readRcsValues() {
        Set<String> keys = new TreeSet<>();
        Map<String, String> fileValues = ConfigReader.fileValues;
        if (fileValues != null) {
            keys.addAll(fileValues.keySet());
        }
        for (String key : BASE_KEYS) {
            keys.add(key);
        }
        Map<String, String> values = new TreeMap<>();
        for (String key : keys) {
            values.put(key, ConfigReader.readValue(key));
        }
        return values;
    }
}
