/*
 * Reacts to carrier-config-changed and default-data-subscription-changed broadcasts by parsing the
 * carrier config of the default 4G slot on a new worker thread. The parse compares the config's
 * string values against a snapshot in the "caas_config" shared preferences. Only when something
 * differs does it write the RCS enabler flag to secure settings, replace the snapshot, and notify
 * the capability provider and the registered listener. The change checks must run before the
 * snapshot is rewritten. The shared lock keeps overlapping parses from interleaving their
 * read-compare-write on the preferences.
 */
package com.hihonor.rcs.caas.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.rcs.SystemCarrierConfigChangeBroadcastReceiver;

import defaults.CarrierConfigDefaults;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.SafeBundleHelper;

/**
 * Listens for carrier config and default data subscription changes and syncs the CaaS carrier config.
 */
public class CaasCarrierConfigChangeReceiver extends BroadcastReceiver
{
    public static final String TAG = CaasCarrierConfigChangeReceiver.class.getSimpleName();

    /**
     * Monitor held by each parse thread, so concurrent broadcasts run parseConfig one at a time
     * against the shared preferences.
     */
    public final Object lock = new Object();

    /**
     * Called from the parse thread after the new snapshot is saved, and only when the config
     * changed; null means no callback.
     */
    public CarrierConfigListener listener;

    /**
     * When null, the compared and saved keys are recomputed from each incoming bundle.
     */
    public Set<String> configKeys = null;

    public static String getTag()
    {
        return TAG;
    }

    /**
     * Carrier config changes are ignored unless the intent names a slot and the default 4G slot
     * holds a SIM in a present state, while data subscription changes always trigger a parse.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null context or intent is dropped without logging.
        if (context == null || intent == null)
        {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
        {
            RcsLog.logError(TAG, "null action received");
            return;
        }
        RcsLog.logDebugFormat(TAG, "on receive, %{public}s", action);
        String currentAction = intent.getAction();
        // 65535 marks an unmatched action, so the switch falls to default and nothing happens; 0
        // and 1 select the two handled actions.
        char actionType = 65535;
        currentAction.hashCode();
        if (!currentAction.equals("android.telephony.action.CARRIER_CONFIG_CHANGED"))
        {
            if (currentAction.equals("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED"))
            {
                actionType = 1;
            }
        }
        else
        {
            actionType = 0;
        }
        switch (actionType)
        {
            case 1:
                startParseThread(context);
                return;
            case 0:
                // The "phone" extra defaults to -1 when absent, which is treated as no valid slot.
                int slotIdInIntent = SafeBundleHelper.getIntentInt(intent, "phone", -1);
                RcsLog.logInfoFormatIfEnabled(TAG, "ACTION_CARRIER_CONFIG_CHANGED slotIdInIntent: %{public}d", slotIdInIntent);
                if (slotIdInIntent == -1)
                {
                    RcsLog.logInfoIfEnabled(TAG, "ACTION_CARRIER_CONFIG_CHANGED the sub is INVALID_SUBSCRIPTION_ID");
                    return;
                }
                // Presence is checked on the default 4G slot rather than the slot named in the
                // intent, because that is the slot whose config getDefaultSimCardCarrierConfig
                // reads.
                int default4GSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
                if (!isSimCardPresent(default4GSlotId, context))
                {
                    RcsLog.logInfoFormatIfEnabled(TAG, "The default data slotId = %{public}d, it is not present!", default4GSlotId);
                    return;
                }
                else
                {
                    startParseThread(context);
                    return;
                }
            default:
                return;
        }
    }

    public final boolean isSimCardPresent(int slotId, Context context)
    {
        int simState = getSimState(slotId, context);
        RcsLog.logInfoFormatIfEnabled(TAG, "isSIMCardPresent: %{public}d for slotId: %{public}d", simState, slotId);
        // SIM states 2 through 5 count as present; anything else counts as absent, including the 0
        // that getSimState returns when no context or TelephonyManager is available.
        if (simState == 2 || simState == 3 || simState == 4 || simState == 5)
        {
            return true;
        }
        return false;
    }

    /**
     * Keeps only keys from CarrierConfigDefaults.DEFAULT_CONFIG whose bundle value is a non-null
     * string, so an empty bundle yields an empty set.
     */
    public final Set<String> collectConfigKeys(PersistableBundle persistableBundle)
    {
        Set<String> hashSet = new HashSet<>();
        for (String key : CarrierConfigDefaults.DEFAULT_CONFIG.keySet())
        {
            if (persistableBundle.getString(key) != null)
            {
                hashSet.add(key);
            }
        }
        return hashSet;
    }

    /**
     * Each call starts a new named thread; the work is serialized on lock rather than queued, so
     * broadcasts arriving together wait for each other in no fixed order.
     */
    public final void startParseThread(final Context context)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    parseConfig(context);
                }
            }
        });
        // A throw inside parseConfig is only logged; the thread ends and nothing retries until the
        // next broadcast.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                RcsLog.logError(TAG, "uncaughtException while parsing");
            }
        });
        thread.setName("parseCaasCarrierConfigThread");
        thread.start();
    }

    public final PersistableBundle getDefaultSimCardCarrierConfig(Context context)
    {
        // checkSelfPermission returns 0 for PERMISSION_GRANTED; without READ_PHONE_STATE the EMPTY
        // bundle is returned, which parseConfig treats like a missing config.
        if (context == null || context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0)
        {
            RcsLog.logWarn(TAG, "getDefaultSimCardCarrierConfig context is null or can not read phone state");
            return PersistableBundle.EMPTY;
        }
        CarrierConfigManager carrierConfigManager = (CarrierConfigManager) context.createDeviceProtectedStorageContext().getSystemService(Context.CARRIER_CONFIG_SERVICE);
        if (carrierConfigManager == null)
        {
            RcsLog.logError(TAG, "parseConfigImpl cfgMgr null");
            return PersistableBundle.EMPTY;
        }
        // Maps the default 4G slot to a subscription id; parseConfig rejects a null result as well
        // as EMPTY.
        return carrierConfigManager.getConfigForSubId(CommonUtils.getSubIdBySlot(HwTelephonyManager.getDefault().getDefault4GSlotId()));
    }

    public final int getSimState(int slotId, Context context)
    {
        if (context == null)
        {
            return 0;
        }
        Context applicationContext = context.getApplicationContext();
        int simState = 0;
        TelephonyManager telephonyManager = applicationContext.getSystemService(TelephonyManager.class);
        if (telephonyManager == null)
        {
            return simState;
        }

        // In multi-SIM mode the state of slotId is read; otherwise the single-SIM state is
        // returned and slotId appears only in the log.
        if (MSimTelephonyManager.getDefault().isMultiSimEnabled())
        {
            simState = telephonyManager.getSimState(slotId);
        }
        else
        {
            simState = telephonyManager.getSimState();
        }
        RcsLog.logInfoFormatIfEnabled(TAG, "Get SIM state from SIM factory manager: %{public}d For slotId: %{public}d", simState, slotId);
        return simState;
    }

    /**
     * Nothing is written or notified unless isCaasConfigChanged finds a difference, so a repeated
     * broadcast with identical config is a no-op.
     */
    public final void parseConfig(Context context)
    {
        PersistableBundle carrierConfig = getDefaultSimCardCarrierConfig(context);
        // EMPTY is compared by identity, matching the sentinel that getDefaultSimCardCarrierConfig
        // returns.
        if (carrierConfig != null && carrierConfig != PersistableBundle.EMPTY)
        {
            // Device protected storage keeps the snapshot readable before the user first unlocks
            // the device.
            SharedPreferences sharedPreferences = context.createDeviceProtectedStorageContext().getSharedPreferences("caas_config", 0);
            boolean isChanged = isCaasConfigChanged(sharedPreferences, carrierConfig);
            RcsLog.logInfoFormatIfEnabled(TAG, "parseConfigImpl isCaasConfigChanged, %{public}b ", Boolean.valueOf(isChanged));
            if (!isChanged)
            {
                return;
            }
            // Both change checks read the old snapshot, so they must stay before
            // saveConfigToLocal; after it, they would compare saved keys against their own new
            // values.
            boolean hasRcsEnableConfigChanged = hasRcsEnableConfigChanged(sharedPreferences, carrierConfig);
            // Only the exact string "true" enables RCS, and a missing or differently cased value
            // writes 0. The secure setting is written on every detected change, even when the
            // enabler itself did not change.
            Boolean isRcsEnabled = Boolean.valueOf("true".equals(carrierConfig.getString("hn_rcs_enabler")));
            Settings.Secure.putInt(context.getContentResolver(), "hn_rcs_enabler", isRcsEnabled.booleanValue() ? 1 : 0);
            boolean hasCapabilityProviderConfigChanged = hasCapabilityProviderConfigChanged(sharedPreferences, carrierConfig);
            RcsLog.logInfoFormatIfEnabled(TAG, "parseConfigImpl isRcsEnableChanged, %{public}b ", Boolean.valueOf(hasRcsEnableConfigChanged));
            saveConfigToLocal(sharedPreferences, carrierConfig);
            // The capability provider is notified only when its value changed, and is told whether
            // the enabler changed too.
            if (hasCapabilityProviderConfigChanged)
            {
                SystemCarrierConfigChangeBroadcastReceiver.notifyCapabilityProviderChanged(hasRcsEnableConfigChanged);
            }
            if (this.listener != null)
            {
                RcsLog.logInfoFormatIfEnabled(TAG, "call on caas carrier config change listener isRcsCapabilityProviderChanged = %{public}b ", Boolean.valueOf(hasCapabilityProviderConfigChanged));
                this.listener.onConfigChanged(hasCapabilityProviderConfigChanged);
                return;
            }
            return;
        }
        RcsLog.logError(TAG, "parse config, carrier config is null");
    }

    /**
     * With configKeys null, the compared keys are the union of the bundle's known keys and every
     * stored key, so a key that disappears from the bundle also counts as a change. Values pass
     * through String.valueOf, so a key absent on both sides compares "null" with "null" and stays
     * equal. Example: stored {a=1}, bundle a=1 and b=2 (both in DEFAULT_CONFIG) give keys {a, b};
     * b compares "2" with "null", so the method returns true.
     */
    public final boolean isCaasConfigChanged(SharedPreferences sharedPreferences, PersistableBundle persistableBundle)
    {
        Set<String> keys = new HashSet<>(this.configKeys == null ? collectConfigKeys(persistableBundle) : this.configKeys);
        boolean isChanged = false;
        Map<String, ?> all = sharedPreferences.getAll();
        if (this.configKeys == null)
        {
            keys.addAll(all.keySet());
        }
        Iterator<String> it = keys.iterator();
        while (true)
        {
            if (!it.hasNext())
            {
                break;
            }
            String key = it.next();
            RcsLog.logDebugFormat(TAG, "isCaasConfigChanged config %{public}s : carrierconfig value = %{public}s", key, persistableBundle.getString(key));
            RcsLog.logDebugFormat(TAG, "isCaasConfigChanged config %{public}s : local sp value = %{public}s", key, all.get(key));
            // Stops at the first differing key; later keys are neither logged nor compared.
            if (!TextUtils.equals(String.valueOf(persistableBundle.getString(key)), String.valueOf(all.get(key))))
            {
                isChanged = true;
                break;
            }
        }
        RcsLog.logDebugFormat(TAG, "caas carrier config changed %{public}b", isChanged);
        return isChanged;
    }

    public final boolean hasCapabilityProviderConfigChanged(SharedPreferences sharedPreferences, PersistableBundle persistableBundle)
    {
        RcsLog.logDebugFormat(TAG, "isRcsCapabilityProviderConfigChanged config %{public}s : carrierconfig value = %{public}s", "rcs_capability_provider", persistableBundle.getString("rcs_capability_provider"));
        RcsLog.logDebugFormat(TAG, "isRcsCapabilityProviderConfigChanged config %{public}s : local sp value = %{public}s", "rcs_capability_provider", null);
        // true ^ equals negates the match, so a change is reported when the bundle and stored
        // provider strings differ. A key absent from both sides gives null on each side and counts
        // as unchanged.
        return true ^ TextUtils.equals(persistableBundle.getString("rcs_capability_provider"), sharedPreferences.getString("rcs_capability_provider", null));
    }

    public final boolean hasRcsEnableConfigChanged(SharedPreferences sharedPreferences, PersistableBundle persistableBundle)
    {
        // A missing stored value defaults to "false". With nothing stored, a bundle value of
        // "false" counts as unchanged, but a bundle without the key gives null against "false" and
        // counts as changed.
        return !TextUtils.equals(persistableBundle.getString("hn_rcs_enabler"), sharedPreferences.getString("hn_rcs_enabler", "false"));
    }

    /**
     * Replaces the snapshot wholesale. clear drops every stored key, including ones outside the
     * current key set, and then only non-null string values are written, so keys absent from the
     * bundle read as missing on the next comparison.
     */
    public final void saveConfigToLocal(SharedPreferences sharedPreferences, PersistableBundle persistableBundle)
    {
        Set<String> keys = this.configKeys == null ? collectConfigKeys(persistableBundle) : this.configKeys;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        for (String key : keys)
        {
            String value = persistableBundle.getString(key);
            if (value != null)
            {
                edit.putString(key, value);
                RcsLog.logInfoFormatIfEnabled(TAG, "save local sp caas config, key = %{public}s, value = %{public}s", key, value);
            }
        }
        // commit writes synchronously, so the snapshot is stored before the notifications that
        // follow in parseConfig.
        edit.commit();
        RcsLog.logInfoIfEnabled(TAG, "reset local sp caas config");
    }

    /**
     * Implemented by the owner of this receiver and installed through the public listener field.
     */
    public interface CarrierConfigListener
    {
        void onConfigChanged(boolean isRcsCapabilityProviderChanged);
    }
}
