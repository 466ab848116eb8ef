/*
 * One-shot timer that, after a delay, makes PublishManager publish with the BAD_EVENT_EXPIRED
 * trigger. schedule replaces any pending timer and cancel stops it, so each instance has at most
 * one outstanding timer. When the task fires it shuts down its own Timer thread and clears the
 * field, unless a newer timer has taken its place.
 */
package com.hihonor.rcs.contact.uce;

import com.hihonor.rcs.log.LogApi;

import java.util.Timer;
import java.util.TimerTask;

public class PublishBadEventTimer {
    public static final String EXIT_REASON_RESPONSE_OK = "publish response 200 OK";
    public static final String EXIT_REASON_UNREGISTERED = "IMS unregistered";
    public static final String EXIT_REASON_SIM_INSERTION = "SIM Insertion";

    private static final String TAG = "PublishBadEventTimer";
    /**
     * Static, so all instances share it; it guards every read and write of expirationTimer.
     */
    private static final byte[] LOCK = new byte[0];
    private PublishManager publishManager;
    private Timer expirationTimer;

    public PublishBadEventTimer(PublishManager publishManager) {
        this.publishManager = publishManager;
    }

    /**
     * Safe to call with nothing scheduled; only the reason is logged in that case.
     */
    public void cancel(String reason) {
        LogApi.d(TAG, "exit bad event timer reason:" + reason);

        synchronized (LOCK) {
            if (expirationTimer != null) {
                expirationTimer.cancel();
                expirationTimer = null;
            }
        }
    }

    /**
     * The delay is in milliseconds, as java.util.Timer expects; a pending timer is cancelled
     * first, so only the most recent delay counts.
     */
    public void schedule(long delay) {
        synchronized (LOCK) {
            if (expirationTimer != null) {
                expirationTimer.cancel();
                expirationTimer = null;
            }

            final Timer timer = new Timer();
            expirationTimer = timer;
            expirationTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        publishManager.invokePublish(PublishManager.PublishTriggerType.BAD_EVENT_EXPIRED);
                    } catch (RuntimeException exception) {
                        LogApi.d(TAG, "schedule RuntimeException");
                    } finally {
                        synchronized (LOCK) {
                            // Each schedule starts a new Timer thread, and cancelling here ends it
                            // after its single task runs.
                            timer.cancel();
                            // The identity check keeps a timer created by a later schedule call
                            // from being cleared by an older task that finishes afterwards.
                            if (expirationTimer == timer) {
                                expirationTimer = null;
                            }
                        }
                    }
                }
            }, delay);
        }
    }


}
