/*
 * A single process-wide instance registers one subscription-change listener, which runs on the
 * main executor. Each callback turns the active subscriptions into a list of
 * "subscriptionId:iccId" strings and compares it with the list from the previous callback.
 * RcsAutoConfig.handleSimStatus runs only when the two lists differ, so the first callback only
 * records the starting list.
 */
package app.common;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.network.RcsAutoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the active SIM subscriptions once a SIM is ready: when the set of active SIM cards
 * changes (a card swapped or removed without the SIM state changing), the SIM handling of
 * RcsAutoConfig runs again. Started once per process.
 */
public final class SimStateHelper {
    private static final String TAG = "SimStateHelper";
    private static final SimStateHelper INSTANCE = new SimStateHelper();

    /**
     * Set only after a SubscriptionManager is found, so a call with a null context or no manager
     * can be retried later.
     */
    private boolean started;
    /**
     * Null until the first callback, which only stores its list and never counts as a change.
     */
    private List<String> lastSimIds;

    private SimStateHelper() {
    }

    public static SimStateHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void startSimListener(Context context) {
        if (started || context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SubscriptionManager manager = appContext.getSystemService(SubscriptionManager.class);
        if (manager == null) {
            RcsLog.logError(TAG, "no SubscriptionManager");
            return;
        }
        started = true;
        manager.addOnSubscriptionsChangedListener(appContext.getMainExecutor(),
                new SubscriptionManager.OnSubscriptionsChangedListener() {
                    @Override
                    public void onSubscriptionsChanged() {
                        onSimsChanged(appContext, manager);
                    }
                });
    }

    /**
     * The lists are compared in order, so a list change such as ["1:a"] becoming ["1:a", "2:b"]
     * counts as a change.
     */
    private void onSimsChanged(Context context, SubscriptionManager manager) {
        List<String> simIds = new ArrayList<>();
        try {
            List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    simIds.add(info.getSubscriptionId() + ":" + info.getIccId());
                }
            }
        } catch (SecurityException e) {
            RcsLog.logError(TAG, "no permission to read the subscriptions");
            // The stored list stays as it was, so the next callback that can read the
            // subscriptions compares against it.
            return;
        }
        boolean isChanged;
        synchronized (this) {
            isChanged = lastSimIds != null && !lastSimIds.equals(simIds);
            lastSimIds = simIds;
        }
        if (isChanged) {
            RcsLog.logInfoIfEnabled(TAG, "active SIMs changed");
            // Called after the lock is released, so the auto-config work does not hold the
            // instance monitor.
            RcsAutoConfig.handleSimStatus(context);
        }
    }
}
