/*
 * Decides whether a re-login task runs at once or after a growing delay. reLogin runs it
 * immediately unless three things hold: the foreground package differs from a fixed one, the
 * status is 3, and the last recorded disconnect detail is NETWORK_NONE. In that case only one
 * Timer task is pending at a time. onStatusChanged records the detail from status 2 and cancels
 * pending work on status 1.
 */
package callback;

import android.content.Context;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import app.common.CommonUtils;
import app.common.RcsLog;

/**
 * ReLoginManager used for reLogin API.
 */
public class ReLoginManager {
    public static final String TAG = "o";

    private static final long INITIAL_RETRY_DELAY = 0;

    private static final long NETWORK_NONE = 4174L;

    private static final long RE_LOGIN_TASK_DELAY_INITIAL = 5 * 60 * 1000;

    private static final long RE_LOGIN_TASK_DELAY_MAX = 30 * 60 * 1000;

    public static ReLoginManager instance = null;

    /**
     * -1 means no disconnect has been recorded. It counts as not NETWORK_NONE, so reLogin runs the
     * task at once.
     */
    public long disconnectDetail = -1;

    public long retryDelay = INITIAL_RETRY_DELAY;

    /**
     * True while a Timer task is pending; in the deferred case, later reLogin calls then do
     * nothing.
     */
    public boolean scheduled = false;

    public Timer timer;

    public static ReLoginManager getInstance() {
        if (instance == null) {
            synchronized (ReLoginManager.class) {
                instance = new ReLoginManager();
            }
        }
        return instance;
    }

    /**
     * reLoginMethod
     *
     * @param context context
     * @param newStatus newStatus
     * @param task re-login task
     */
    public void reLogin(Context context, int newStatus, Runnable task) {
        if (context == null || task == null) {
            RcsLog.logDebug(TAG, "invalid param");
            return;
        }

        if (TextUtils.equals("com.hihonor.mms", CommonUtils.getTopPackage(context))) {
            RcsLog.logDebug(TAG, "top activity valid, reLogin now");
            task.run();
            return;
        }

        if (newStatus != 3) {
            RcsLog.logDebug(TAG, "newStatus valid, reLogin now");
            task.run();
            return;
        }

        if (disconnectDetail != NETWORK_NONE) {
            RcsLog.logDebug(TAG, "last disconnect detail valid, reLogin now");
            task.run();
            return;
        }

        if (scheduled) {
            RcsLog.logDebug(TAG, "task scheduling, continue wait");
            return;
        }
        scheduled = true;
        scheduleReLogin(task);
    }

    /**
     * reset
     */
    public void reset() {
        disconnectDetail = -1;
        retryDelay = INITIAL_RETRY_DELAY;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        scheduled = false;
        RcsLog.logDebug(TAG, "reset reLogin handler");
    }

    /**
     * The task runs on the Timer's own thread. Afterwards the delay grows by five minutes up to
     * thirty: 0, 300000, 600000 and so on up to 1800000 ms. State is cleared only if timer still
     * points at this Timer, so a cancel or a newer schedule made by reset or onStatusChanged is
     * not undone.
     */
    public final void scheduleReLogin(Runnable task) {
        final Timer current = new Timer();
        timer = current;
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                RcsLog.logDebug(TAG, "schedule time end, reLogin now");
                task.run();
                retryDelay = Math.min(RE_LOGIN_TASK_DELAY_MAX, retryDelay + RE_LOGIN_TASK_DELAY_INITIAL);
                current.cancel();
                if (timer == current) {
                    timer = null;
                    scheduled = false;
                }
            }
        }, retryDelay);
        RcsLog.logDebug(TAG, "start schedule reLogin task");
    }

    /**
     * onStatusChanged
     *
     * @param newStatus newStatus
     * @param detail detail
     */
    public void onStatusChanged(int newStatus, long detail) {
        // Status 1 keeps retryDelay and the NETWORK_NONE detail when that was the last cause, so
        // the next deferred re-login waits longer. Any other detail resets everything.
        if (newStatus == 1) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            scheduled = false;
            if (disconnectDetail != NETWORK_NONE) {
                reset();
            }
        }
        if (newStatus == 2) {
            disconnectDetail = detail;
        }
    }
}
