package com.hihonor.rcs.contact.uce;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCapq;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Throttles capability publishes so that successful publishes are at least
 * getSourceThrottlePublish() ms apart. At most one deferred publish is pending at a time, held in
 * mTimer under LOCK.
 */
public class PublishTimer {
    private static final long PUBLISH_INIT_MILLIS = 0;
    private static final String TAG = "PublishTimer";
    private static final byte[] LOCK = new byte[0];
    private long lastPublishMillis = PUBLISH_INIT_MILLIS;
    private long lastPublishOkMillis = PUBLISH_INIT_MILLIS;
    private PublishManager publishManager;
    private Timer mTimer;

    public PublishTimer(PublishManager publishManager) {
        this.publishManager = publishManager;
    }

    private boolean canPublishNow() {
        // Zero means no publish has succeeded yet, or it was reset to zero, so no throttle
        // applies.
        if (lastPublishMillis == PUBLISH_INIT_MILLIS) {
            return true;
        }
        long interval = getNextPublishInterval();
        return (interval <= 0);
    }

    public long getLastPublishMillis() {
        LogApi.d(PublishTimer.TAG, "in getLastPublishMillis lastPublishMillis=[%d]", this.lastPublishMillis);
        return this.lastPublishMillis;
    }

    public long getLastPublishOkMillis() {
        LogApi.d(PublishTimer.TAG, "in getLastPublishOkMillis lastPublishOkMillis=[%d]", this.lastPublishOkMillis);
        return this.lastPublishOkMillis;
    }

    /**
     * Time left before the next publish is allowed; zero or negative means the window has passed.
     * Example: throttle 30000 ms, last success 12000 ms ago, gives 18000.
     */
    private long getNextPublishInterval() {
        return publishManager.getSourceThrottlePublish()
                - (System.currentTimeMillis() - lastPublishMillis);
    }

    private void invokePublishAtOnce(boolean bIgnoreBadEvent, boolean bRefreshFlag) {
        synchronized (LOCK) {
            if (this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer = null;
            }
            publish(bIgnoreBadEvent, bRefreshFlag);
        }
    }

    private void onPublishSuccess() {
        // Only a successful publish moves the window. A failed or bad-event-blocked attempt is not
        // counted.
        this.lastPublishMillis = System.currentTimeMillis();
    }

    private void publish(boolean bRefreshFlag) {
        publish(false, bRefreshFlag);
    }

    public void invokePublish(boolean bIgnoreBadEvent, boolean bRefreshFlag) {

        // With bIgnoreBadEvent the publish runs immediately, skipping both the throttle and the
        // bad-event check.
        if (bIgnoreBadEvent) {
            invokePublishAtOnce(bIgnoreBadEvent, bRefreshFlag);
        } else {
            invokePublish(bRefreshFlag);
        }
    }

    public void setLastPublishMillis(long lastPublishMillis) {
        this.lastPublishMillis = lastPublishMillis;
        LogApi.d(PublishTimer.TAG, "in setLastPublishMillis lastPublishMillis=[%d]", this.lastPublishMillis);
    }

    public void setLastPublishOkMillis(long lastPublishOkMillis) {
        this.lastPublishOkMillis = lastPublishOkMillis;
        LogApi.d(PublishTimer.TAG, "in setLastPublishOkMillis lastPublishOkMillis=[%d]", this.lastPublishOkMillis);
    }

    private void publish(boolean bIgnoreBadEvent, boolean bRefreshFlag) {
        if (bIgnoreBadEvent) {
            LogApi.d(TAG, "publish even in Bad Event, bRefreshFlag=" + bRefreshFlag);
        } else {
            // do not publish event in bad event
            if (publishManager.isBadEventValid()) {
                LogApi.d(TAG, "current status is 489 Bad Event Valid, can't publish, bRefreshFlag=" + bRefreshFlag);
                return;
            } else {
                LogApi.d(TAG, "normal publish, bRefreshFlag=" + bRefreshFlag);
            }
        }

        int result = SciCapq.publishMyCapNative(bRefreshFlag);

        LogApi.d(TAG, "publish my capability result:" + result);
        // Only a native result of 0 counts as success.
        if (result == 0) {
            onPublishSuccess();
        }
    }

    /**
     * Cancelling the pending timer first collapses repeated calls into one deferred publish, timed
     * from the latest call.
     */
    private void invokePublish(boolean bRefreshFlag) {
        synchronized (LOCK) {
            if (this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer = null;
            }
            if (canPublishNow()) {
                // LOCK is taken again inside; Java monitors are reentrant, so this does not
                // deadlock.
                invokePublishAtOnce(false, bRefreshFlag);
                return;
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The refresh flag is read when the timer fires, not taken from the call
                        // that scheduled it.
                        publish(PublishManager.getRefreshFlag());
                    } catch (Exception e) {
                        LogApi.d(TAG, "invokePublish synchronized publish error");
                    }
                }
            }, getNextPublishInterval());
        }
    }

}
