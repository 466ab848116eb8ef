/*
 * Tracks whether the app is in the foreground and whether the screen is unlocked, and reports
 * changes to native code through SciSys. A single instance, created by getInstance or
 * startChkScreenStatus, registers itself for screen-off and user-present broadcasts and starts a
 * one-second poll. Each TimerTask run calls onForegroundChk, which checks process importance and
 * then schedules the next run. Broadcasts set the unlock state directly, while the poll sets the
 * foreground state and may also mark the screen unlocked. stopChkScreenStatus unregisters the
 * receiver, cancels the timer and clears the instance, so a later start builds a fresh timer.
 */
package com.hihonor.rcs.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciSys;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenActionUtil extends BroadcastReceiver {
    private static String TAG = "ScreenActionUtil";
    // Each check schedules the next one this many milliseconds later.
    private static final long FOREGROUND_CHK_DELAY = 1000L;
    /**
     * Guarded by the class lock in getInstance, startChkScreenStatus and stopChkScreenStatus; set
     * while the receiver is registered and the poll runs.
     */
    private static ScreenActionUtil instance = null;
    /**
     * Static and kept after stop; used for the activity service lookup, the package name and
     * receiver registration and unregistration.
     */
    private static Context mContext = null;
    /**
     * The one pending check task, replaced on every reschedule and cleared by stopOnForegroundChk.
     */
    private static TimerTask onForegroundChkTask = null;
    private static Timer timer = null;

    /**
     * Last foreground and unlock states sent to native code; the poll compares against them so
     * native code is called only on a change.
     */
    static private boolean bLastOnForeground;
    static private boolean bLastUnLock;

    private ScreenActionUtil(Context context) {
        setContext(context);
        setLastOnForeground(false);
        setLastUnLock(false);
        // Timer(true) runs on a daemon thread; it must be set before startOnForegroundChk, which
        // schedules nothing while timer is null.
        setTimer(new Timer(true));
        registerScreenLockAUnlockReceiver();
        startOnForegroundChk();
    }

    /**
     * 单例 工具类
     *
     * @return ScreenActionUtil
     */
    public synchronized static ScreenActionUtil getInstance(Context context) {
        // Lazy creation under the class lock; the context passed on later calls is ignored once an
        // instance exists.
        if (instance == null) {
            instance = new ScreenActionUtil(context);
        }

        return instance;
    }

    /**
     * 获取是否在前台
     *
     * @return boolean
     */
    private boolean isOnForeground() {
        ActivityManager activityManager = (ActivityManager) (mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningTaskInfos = activityManager
                .getRunningAppProcesses();
        if (runningTaskInfos == null) {
            return false;
        }

        //获取当前包名
        String mPackageName = mContext.getPackageName();
        //循环判断
        for (ActivityManager.RunningAppProcessInfo appProcess : runningTaskInfos) {
            // Only the first process whose name equals the package name decides; a null list or no
            // match gives false.
            if (appProcess.processName.equals(mPackageName)) {
                //判断是否在前台
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 注册广播 receiver
     * 1.屏幕灭屏
     * 2.用户解锁
     */
    private void registerScreenLockAUnlockReceiver() {
        SciLog.d(TAG, "registerScreenLockAUnlockReceiver");

        IntentFilter intentFilter = new IntentFilter();
        // Screen off marks the screen locked and user present marks it unlocked, both in
        // onReceive.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        mContext.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * 设置 context
     *
     * @param context context
     */
    private static void setContext(Context context) {
        ScreenActionUtil.mContext = context;
    }

    private static void setLastOnForeground(boolean bOnForeground) {
        ScreenActionUtil.bLastOnForeground = bOnForeground;
    }

    private static void setLastUnLock(boolean bUnLock) {
        ScreenActionUtil.bLastUnLock = bUnLock;
    }

    private static void setTimer(Timer newTimer) {
        ScreenActionUtil.timer = newTimer;
    }

    public synchronized static void startChkScreenStatus(Context context) {
        SciLog.d(TAG, "startChkScreenStatus instance = " + instance);
        // Returns early when already started, so repeated calls neither register again nor start a
        // second poll.
        if (instance != null) {
            return;
        }

        instance = new ScreenActionUtil(context);
    }

    /**
     * 重新创建前台检测任务
     */
    private void startOnForegroundChk() {
        // The previous task is cancelled before it is replaced, so at most one check task is held
        // at a time. The class lock is stopOnForegroundChk's, so a stop cannot come between.
        synchronized (ScreenActionUtil.class) {
            if (onForegroundChkTask != null) {
                onForegroundChkTask.cancel();
            }
            onForegroundChkTask = new TimerTask() {
                @Override
                public void run() {
                    onForegroundChk();
                }
            };
            // A stopped check has no timer, so a check still running then schedules none.
            if (timer != null) {
                timer.schedule(onForegroundChkTask, FOREGROUND_CHK_DELAY);
            }
        }
    }

    public synchronized static void stopChkScreenStatus() {
        SciLog.d(TAG, "stopChkScreenStatus instance = " + instance);
        if (instance == null) {
            return;
        }
        // Unregistering passes instance, so it must run before instance is cleared below.
        unRegisterScreenLockAUnlockReceiver();
        stopOnForegroundChk();
        instance = null;
    }

    private synchronized static void stopOnForegroundChk() {
        SciLog.d(TAG, "stopOnForegroundChk");
        if (timer != null) {
            timer.cancel();
        }
        if (onForegroundChkTask != null) {
            onForegroundChkTask.cancel();
        }
        timer = null;
        onForegroundChkTask = null;
    }

    private static void unRegisterScreenLockAUnlockReceiver() {
        SciLog.d(TAG, "unRegisterScreenLockAUnlockReceiver");
        mContext.unregisterReceiver(instance);
    }


    public boolean getbLastOnForeground() {
        return bLastOnForeground;
    }

    public void onForegroundChk() {
        if (isOnForeground()) {
            SciLog.d(TAG, "find on foreground, bLastOnForeground = "
                    + bLastOnForeground + ", bLastUnLock = " + bLastUnLock);

            // Native code is told only on a background-to-foreground switch; if no unlock has been
            // recorded since the last screen-off, reaching the foreground also reports the screen
            // unlocked.
            if (!bLastOnForeground) {
                setLastOnForeground(true);
                SciSys.setAppOnForeGroundNative(true);

                if (!bLastUnLock) {
                    setLastUnLock(true);
                    SciSys.setScreenUnLockNative(true);
                }
            }
        } else {
            SciLog.d(TAG, "find on background, bLastOnForeground = " + bLastOnForeground);

            // Going to the background changes only the foreground state; the unlock state is reset
            // only by a screen-off broadcast.
            if (bLastOnForeground) {
                setLastOnForeground(false);
                SciSys.setAppOnForeGroundNative(false);
            }
        }
        // Rescheduling at the end turns the poll into a chain of one-shot tasks, each starting
        // about a second after the previous check finished.
        startOnForegroundChk();
    }

    /**
     * 广播接收
     *
     * @param context 上下文信息
     * @param intent  消息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            SciLog.e(TAG, "receive intent is null");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            SciLog.e(TAG, "receive action is null");
            return;
        }

        // Unlike the poll, each broadcast updates native code even when the state is unchanged;
        // other actions are ignored.
        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            SciLog.d(TAG, "receive unlock broadcast");
            setLastUnLock(true);
            SciSys.setScreenUnLockNative(true);
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            SciLog.d(TAG, "receive lock broadcast");
            setLastUnLock(false);
            SciSys.setScreenUnLockNative(false);
        }
    }
}
