/*
 * Coordinates capability publishing, the bad-event back-off state and the ETag refresh alarm.
 * Every trigger goes through the synchronized invokePublish(type), which sets the shared static
 * refresh flag, decides whether the bad-event state is ignored, and hands off to PublishTimer.
 * onPublishResponse feeds results back: a bad-event reply enables the state and schedules
 * PublishBadEventTimer, which later calls invokePublish(BAD_EVENT_EXPIRED); an OK reply leaves the
 * state, or, when EAB presence is supported, starts the subscribe retry instead. The bad-event
 * status and expiry accessors come from the superclass, and getInstance returns null until
 * createInstance runs.
 */
package com.hihonor.rcs.contact.uce;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.sci.SciCapq;
import com.hihonor.sci.SciCfg;

public class PublishManager extends UCEManager {
    public static final int BAD_EVENT_DISABLED = 0;
    public static final int BAD_EVENT_ENABLED = 1;
    public static final String KEY_BAD_EVENT_EXPIRY = "key_publish_bad_event_expiry_name";
    public static final String KEY_BAD_EVENT_STATUS = "key_publish_bad_event_name";
    public static final String KEY_SIM_IMSI = "key_publish_sim_ismi";
    /**
     * An expiry of 0 stands for "not in bad event"; switchBadEvent(false) writes it.
     */
    public static final long DEFAULT_BAD_EVENT_EXPIRY = 0;

    /**
     * Static and shared across triggers: invokePublish sets it per trigger type, and publish
     * responses and IMS unregistration clear it.
     */
    private static boolean bRefreshFlag = false;
    /**
     * Only read or written once the singleton exists; before that the getter returns false and the
     * setter does nothing.
     */
    private static boolean pub404Flag = false;
    private static final int PUB_RESP_OK = 1;
    private static final int PUB_RESP_BAD_EVENT = 2;
    private static volatile PublishManager mInstance;
    private static final String TAG = "UCEManager_PublishManager";

    private PublishTimer mPublishTimer;
    private PublishBadEventTimer mBadEventTimer;
    private Context context;

    private PublishManager(Context context) {
        this.context = context;
        mBadEventTimer = new PublishBadEventTimer(this);
        mPublishTimer = new PublishTimer(this);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; the context of later
     * calls is ignored.
     */
    public static void createInstance(Context context) {
        LogApi.d(TAG, "PublishManager createInstance");
        if (mInstance == null) {
            synchronized (PublishManager.class) {
                if (mInstance == null) {
                    mInstance = new PublishManager(context);
                }
            }
        }
    }

    public static PublishManager getInstance() {
        return mInstance;
    }

    public static boolean getPub404Flag() {
        if (mInstance != null) {
            return pub404Flag;
        } else {
            return false;
        }
    }

    public static boolean getRefreshFlag() {
        return bRefreshFlag;
    }

    public static void setPub404Flag(boolean bValue) {
        if (mInstance != null) {
            pub404Flag = bValue;
        }
    }

    public static void setRefreshFlag(boolean nRefreshFlag) {
        bRefreshFlag = nRefreshFlag;
    }
    /**
     * Does something only when the stored status is enabled, so repeated calls just log; the timer
     * is cancelled before the status is cleared.
     */
    private void exitBadEvent(String reason) {
        boolean bBadEventPrevious = isBadEvent();
        LogApi.d(TAG, "exit bad event reason:" + reason + ", isBadEventPrevious=" + bBadEventPrevious);
        if (bBadEventPrevious) {
            mBadEventTimer.cancel(reason);
            switchBadEvent(false);
        }
    }

    /**
     * Remaining time to the stored expiry, capped at the non-RCS capability expiry. For example,
     * an expiry 10,000 ms from now with a 6,000 ms cap gives 6,000; an expiry already passed, or
     * the default 0, gives a value of 0 or below.
     */
    private long getBadEventDelay() {
        long tmpBadEventExpiry = getBadEventExpiry() - System.currentTimeMillis();
        long nonRcsCapabilityExpiry = getNonRcsCapabilityExpiry();

        if (tmpBadEventExpiry >= nonRcsCapabilityExpiry) {
            tmpBadEventExpiry = nonRcsCapabilityExpiry;
        }

        LogApi.d(TAG, "get bad event delay: " + tmpBadEventExpiry);
        return tmpBadEventExpiry;
    }

    private boolean isBadEvent() {
        return getBadEventStatus() == BAD_EVENT_ENABLED;
    }

    private boolean isBadEventExpired() {
        return getBadEventDelay() <= 0;
    }

    /**
     * Used only without EAB presence: the state is enabled and the timer is set to the full
     * non-RCS expiry, matching the expiry switchBadEvent stores.
     */
    private void onBadEventReponse() {
        boolean bEABEnable = SciCfg.getSuptEabPres();
        LogApi.d(TAG, "onBadEventReponse enter, bEABEnable = " + bEABEnable);
        if (!bEABEnable) {
            switchBadEvent(true);
            scheduleBadEventTimer(getNonRcsCapabilityExpiry());
        }
    }

    private void onOkResponse() {
        boolean bEABEnable = SciCfg.getSuptEabPres();
        LogApi.d(TAG, "onOkResponse enter, bEABEnable = " + bEABEnable);
        if (!bEABEnable) {
            exitBadEventOnResponseOk();
        } else {
            SubscribeManager.getInstance().setSub403StartRetry();
        }
    }

    /**
     * Recreates the publish timer if it is missing before passing both flags on.
     */
    private void publishMyCap(boolean isIgnoreBadEvent, boolean bRefreshFlag) {
        LogApi.d(TAG, "publishMyCap ignoreBadEvent=" + isIgnoreBadEvent + " bRefreshFlag=" + bRefreshFlag);
        if (mPublishTimer == null) {
            mPublishTimer = new PublishTimer(this);
        }
        mPublishTimer.invokePublish(isIgnoreBadEvent, bRefreshFlag);
    }
    private void scheduleBadEventTimer(long delay) {
        LogApi.d(TAG, "schedual bad event timer delay:" + delay);
        mBadEventTimer.schedule(delay);
    }

    /**
     * Enabling stores the expiry as now plus the non-RCS capability expiry; disabling resets it to
     * 0, which makes the delay negative and the state count as expired.
     */
    private void switchBadEvent(boolean bBadEventCurrent) {
        LogApi.d(TAG, "switchBadEvent enabled=" + bBadEventCurrent);
        if (bBadEventCurrent) {
            setBadEventStatus(BAD_EVENT_ENABLED);
            setBadEventExpiry(System.currentTimeMillis() + getNonRcsCapabilityExpiry());
        } else {
            setBadEventStatus(BAD_EVENT_DISABLED);
            setBadEventExpiry(DEFAULT_BAD_EVENT_EXPIRY);
        }
    }

    /**
     * Stops only the ETag alarm; the bad-event timer keeps running.
     */
    public void clearTimer() {
        ETagRefreshAlarm.stopAlarm(context);
    }

    public void exitBadEventOnResponseOk() {
        exitBadEvent(PublishBadEventTimer.EXIT_REASON_RESPONSE_OK);
    }

    public void exitBadEventOnSimInsertion() {
        exitBadEvent(PublishBadEventTimer.EXIT_REASON_SIM_INSERTION);
    }

    public long getLastPublishMillis() {
        return mPublishTimer.getLastPublishMillis();
    }

    public long getLastPublishOkMillis() {
        return mPublishTimer.getLastPublishOkMillis();
    }

    public void invokePublish() {
        invokePublish(PublishTriggerType.SC_TRIGGER);
    }

    public boolean isBadEventValid() {
        return isBadEvent() && !isBadEventExpired();
    }

    /**
     * After registration, a bad event that is still valid gets its timer re-armed for the
     * remaining delay. The publish is then sent with IMS_REGISTERED, which ignores the bad-event
     * state.
     */
    public void onIMSRegistered() {
        boolean bEABEnable = SciCfg.getSuptEabPres();
        LogApi.d(TAG, "onIMSRegistered enter, bEABEnable = " + bEABEnable);
        if (!bEABEnable) {
            if (isBadEvent() && !isBadEventExpired()) {
                scheduleBadEventTimer(getBadEventDelay());
            }
        }
        invokePublish(PublishTriggerType.IMS_REGISTERED);
    }

    /**
     * Without EAB the bad-event state is cleared; with EAB the ETag alarm is stopped instead. The
     * refresh flag is cleared in both cases.
     */
    public void onIMSUnRegistered() {
        boolean bEABEnable = SciCfg.getSuptEabPres();
        LogApi.d(TAG, "onIMSUnRegistered enter, bEABEnable = " + bEABEnable);
        if (!bEABEnable) {
            exitBadEvent(PublishBadEventTimer.EXIT_REASON_UNREGISTERED);
        } else {
            clearTimer();
        }
        setRefreshFlag(false);
    }

    /**
     * Only codes 1 (OK) and 2 (bad event) change state; any other code just clears the refresh
     * flag, which happens after every response.
     */
    public void onPublishResponse(int responseCode) {
        LogApi.d(TAG, "onPublishResponse code=" + responseCode);
        switch (responseCode) {
            case PUB_RESP_OK:
                onOkResponse();
                break;

            case PUB_RESP_BAD_EVENT:
                onBadEventReponse();
                break;

            default:
                break;
        }
        setRefreshFlag(false);
    }

    /**
     * The bad-event state is cleared before SciCapq is told about the new SIM.
     */
    public void onSimCardChanged() {
        LogApi.d(TAG, "onSimCardChanged");
        exitBadEventOnSimInsertion();
        SciCapq.onSimCardChanged();
    }

    /**
     * The interval is in seconds and is used in full; stopAlarm has to come first because
     * startAlarm does nothing while a receiver is still registered.
     */
    public void resetRefreshTimer(long delay) {
        ETagRefreshAlarm.stopAlarm(context);
        ETagRefreshAlarm.setRefreshInterval(delay);
        ETagRefreshAlarm.startAlarm(context);
    }
    
    /**
     * Like resetRefreshTimer, but setInterval shortens the interval so the refresh fires before
     * the ETag runs out.
     */
    public void resetTimer(long delay) {
        ETagRefreshAlarm.stopAlarm(context);
        ETagRefreshAlarm.setInterval(delay);
        ETagRefreshAlarm.startAlarm(context);
    }

    /**
     * Re-arms a stored bad event only if time remains; an expired one is only logged.
     */
    public void scheduleBadEventTimerOnPrepare() {
        if (isBadEvent()) {
            long delay = getBadEventDelay();
            if (delay > 0) {
                scheduleBadEventTimer(delay);
            } else {
                LogApi.d(TAG, "bad event expiry has invalid");
            }
        } else {
            LogApi.d(TAG, "current not bad event status");
        }
    }

    public void setLastPublishMillis(long ms) {
        mPublishTimer.setLastPublishMillis(ms);
    }

    public void setLastPublishOkMillis(long ms) {
        mPublishTimer.setLastPublishOkMillis(ms);
    }

    /**
     * Synchronized so triggers from the bad-event timer thread, the alarm receiver and other
     * callers run one at a time. A null type is logged and ignored. UNKNOW falls to default, which
     * keeps the current refresh flag and does not ignore the bad event. For example, ETAG_EXPIRED
     * ends in publishMyCap(false, true).
     */
    public synchronized void invokePublish(PublishTriggerType triggerType) {
        if (triggerType == null) {
            LogApi.e(TAG, "invoke publish failed, type is null");
            return;
        }

        LogApi.d(TAG, "invoke publish type=" + triggerType.name());
        boolean bIgnoreBadEvent = false;

        switch (triggerType) {
            case IMS_REGISTERED:
            case BAD_EVENT_EXPIRED:
            case RETRY_WHEN_TIMEOUT:
                PublishManager.setRefreshFlag(false);
                bIgnoreBadEvent = true;
                break;

            case SC_TRIGGER:
                PublishManager.setRefreshFlag(false);
                bIgnoreBadEvent = false;
                break;

            case ETAG_EXPIRED: // etag expired
                PublishManager.setRefreshFlag(true);
                bIgnoreBadEvent = false;
                break;

            default:
                break;
        }
        publishMyCap(bIgnoreBadEvent, PublishManager.getRefreshFlag());
    }

    public enum PublishTriggerType {
        IMS_REGISTERED,
        ETAG_EXPIRED,
        BAD_EVENT_EXPIRED,
        SC_TRIGGER,
        RETRY_WHEN_TIMEOUT,
        UNKNOW
    }

    /**
     * Static state shared by the whole process: one cached PendingIntent, one receiver and one
     * interval in milliseconds. Each setAlarm call schedules a single firing, not a repeating one.
     */
    public static class ETagRefreshAlarm {
        private static final String BROADCAST_ETAG_REFRESH = ".ETAG_REFRESH";

        /**
         * In seconds; getRefreshInterval compares it with the interval, which is also in seconds.
         */
        private static final int REFRESH_MIN_PRIOR_TIME = 120;
        private static final double REFRESH_RATIO = 0.8;

        private static final double REFRESH_RATIO_EAB = 0.9;

        private static long refreshInterval;

        private static ETagBrdReceiver mEtagBroadcastReceiver;

        private static PendingIntent pendingIntent;

        /**
         * Built once and cached, so the package name in the action comes from the first context
         * passed in; later contexts are not used for it.
         */
        private static PendingIntent getPendingIntent(Context ctx) {
            if (null == pendingIntent) {
                Intent intent = new Intent();
                intent.setAction(ctx.getPackageName() + BROADCAST_ETAG_REFRESH);
                pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);
            }
            return pendingIntent;
        }

        /**
         * Needs createInstance to have run, since getInstance returns null before that.
         */
        public static void refresh() {
            PublishManager.getInstance().invokePublish(PublishTriggerType.ETAG_EXPIRED);
        }

        private static void resetAlarm(Context ctx) {
            AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(getPendingIntent(ctx));
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static void setAlarm(Context ctx, long base, long interval, boolean bReset) {
            AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = getPendingIntent(ctx);

            if (bReset) {
                alarmMgr.cancel(pi);
            }

            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, base + interval, pi);
        }

        /**
         * Turns seconds into milliseconds. Without EAB it keeps 80%: 3600 s gives 2,880,000 ms.
         */
        public static void setInterval(long interval) {
            LogApi.d(TAG, "setInterval interval(s):" + interval);
            if (LoginApi.getIsSupEab()) {
                refreshInterval = getRefreshInterval(interval);
            } else {
                refreshInterval = (long) (interval * 1000 * REFRESH_RATIO);
            }
            LogApi.d(TAG, "setInterval interval(ms):" + refreshInterval);
        }

        public static void setRefreshInterval(long interval) {
            refreshInterval = (interval*1000);
        }

        /**
         * Registration and arming happen only while no receiver exists, so a second call without
         * stopAlarm does nothing. Only senders holding the named permission can deliver the
         * broadcast.
         */
        public static void startAlarm(Context ctx) {
            if (ctx == null) {
                return;
            }

            if (null == mEtagBroadcastReceiver) {
                LogApi.d(TAG, "startAlarm interval(ms):" + refreshInterval);
                mEtagBroadcastReceiver = new ETagBrdReceiver();

                IntentFilter etagRefreshActionFilter = new IntentFilter();
                etagRefreshActionFilter.addAction(ctx.getPackageName() + BROADCAST_ETAG_REFRESH);
                ctx.registerReceiver(mEtagBroadcastReceiver, etagRefreshActionFilter,
                        "com.hihonor.rcs.RCS_BROADCASTER", null,
                        Context.RECEIVER_EXPORTED);
                setAlarm(ctx, SystemClock.elapsedRealtime(), refreshInterval, true);
            }
        }

        /**
         * Clears the receiver field after unregistering so the next startAlarm can register and
         * arm again.
         */
        public static void stopAlarm(Context ctx) {
            if (ctx == null) {
                LogApi.e(TAG, "stopAlarm: ctx is null.");
                return;
            }

            if (null != mEtagBroadcastReceiver) {
                LogApi.d(TAG, "stopAlarm");
                resetAlarm(ctx);
                ctx.unregisterReceiver(mEtagBroadcastReceiver);
                mEtagBroadcastReceiver = null;
            }
        }

        /**
         * Refreshes at 90% of the interval unless the remaining 10% is under 120 s; then it
         * refreshes 120 s before the end. For 3600 s, 360 s remain, giving 3,240,000 ms; for 600
         * s, 60 s remain, giving 480,000 ms; for 100 s, interval is at most 120, giving 90,000 ms.
         */
        private static long getRefreshInterval(long interval) {
            long refreshtime = (long) (interval * (1 - REFRESH_RATIO_EAB) * 1000);
            if ((refreshtime >= (REFRESH_MIN_PRIOR_TIME * 1000))
                    || (interval <= REFRESH_MIN_PRIOR_TIME)) {
                return (long) (interval * REFRESH_RATIO_EAB * 1000);
            } else {
                return (interval - REFRESH_MIN_PRIOR_TIME) * 1000;
            }
        }

        /**
         * Only startAlarm creates it, through the private constructor; each broadcast it receives
         * triggers an ETAG_EXPIRED publish.
         */
        public static class ETagBrdReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogApi.d(TAG, "ETagBrdReceiver refresh.");
                ETagRefreshAlarm.refresh();
            }

            private ETagBrdReceiver() {
            }
        }
    }
}
