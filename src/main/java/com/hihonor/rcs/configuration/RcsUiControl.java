/*
 * Process-wide singleton that coordinates the RCS screens. It keeps a static list of open
 * activities whose last entry becomes currentActivity, and an Observable login flag. It also
 * handles login-status broadcasts and watches a secure setting for the RCS switch. init must run
 * first, because preferences, receiver registration and system-service lookups all use appContext.
 * Status broadcasts update the login flag and are forwarded to an InputOTPActivity on its UI
 * thread. Turning the switch off logs out and closes every screen except the guide.
 */
package com.hihonor.rcs.configuration;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.network.ActivityBindService;
import app.network.RcsAutoConfig;

public class RcsUiControl {
    /**
     * INSTANCE_LOCK guards lazy creation in getInstance. ACTIVITY_LOCK is taken only by
     * removeActivity.
     */
    public static final Object INSTANCE_LOCK = new Object();

    public static final Object ACTIVITY_LOCK = new Object();

    private static final int MSG_ONEKEY_CLEAR_TASK = 100;

    /**
     * killAllTasks stops retrying once killedTaskCount reaches this value.
     */
    private static final int MAX_COUNT_KILLED_TASK = 2;

    /**
     * Milliseconds between task-removal attempts.
     */
    private static final int DELAY_TIME = 2000;

    /**
     * Only these two status codes are handled by onStatusBroadcast; any other code is ignored.
     */
    private static final int STATUS_REGISTER_ONLINE = 1;

    private static final int STATUS_REGISTER_OFFLINE = 2;

    private static final String TAG = "UiControl";

    public static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Set by killBackgroundTasks and never reset in this class, so once they are set, later
     * killAllTasks runs make a single attempt.
     */
    public static boolean tasksKilled = false;

    public static int killedTaskCount = 0;

    public static RcsUiControl instance;

    public static final LoginStateObservable statusObservable = new LoginStateObservable();

    public Handler handler = null;

    public Context appContext;

    public Activity currentActivity;

    /**
     * Previous status, kept so an online-to-offline change can be recognised.
     */
    public BroadcastStatus lastBroadcast;

    public RcsLoginBroadcastReceiver receiver = null;

    public SettingObserver settingObserver = null;

    /**
     * setChanged is protected in Observable, and notifyObservers does nothing unless it was
     * called, so setLoginState calls markChanged first.
     */
    public static class LoginStateObservable extends Observable {

        public boolean loggedIn = false;

        public void markChanged() {
            setChanged();
        }
    }

    public static class BroadcastStatus {
        public int status;
        public boolean online;

        public BroadcastStatus(int newStatus, boolean isOnline) {
            this.status = newStatus;
            this.online = isOnline;
        }
    }

    public static RcsUiControl getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new RcsUiControl();
            }
            return instance;
        }
    }

    /**
     * With zero or one tracked activity, that one is finished even if it is a GuideActivity, and
     * the list is left as is. With more, every entry except a GuideActivity is finished, and the
     * list ends up holding only that guide, if one was found.
     */
    public void finishExceptGuide() {
        int count = activities.size();
        if (count <= 1) {
            for (int index = 0; index < count; ++index) {
                Activity runningActivity = activities.get(index);
                if (runningActivity != null) {
                    SafeInterfaceUtils.finishSafely(runningActivity);
                }
            }
            return;
        }
        Activity guideActivity = null;
        for (int index = 0; index < count; ++index) {
            Activity runningActivity = activities.get(index);
            if (runningActivity instanceof GuideActivity) {
                guideActivity = runningActivity;
            } else {
                SafeInterfaceUtils.finishSafely(runningActivity);
            }
        }
        activities.clear();
        if (guideActivity != null) {
            activities.add(guideActivity);
        }
    }

    /**
     * Finishes and forgets every tracked activity, then starts a new HandlerThread that tries to
     * remove app tasks every DELAY_TIME ms. A run stops as soon as a new activity has been added.
     * Example: the first attempt finds no tasks, leaving the count at 0 and the flag false, so it
     * retries; the second finds one task, sets the flag, and the looper quits.
     */
    public void killAllTasks() {
        int count = activities.size();
        for (int index = 0; index < count; ++index) {
            Activity runningActivity = activities.get(index);
            if (runningActivity != null) {
                SafeInterfaceUtils.finishSafely(runningActivity);
            }
        }
        activities.clear();
        HandlerThread thread = new HandlerThread("killTask");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if ((msg != null) && (msg.what == MSG_ONEKEY_CLEAR_TASK)) {
                    if ((activities.size() > 0) && (Looper.myLooper() != null)) {
                        Looper.myLooper().quit();
                        return;
                    }
                    clearBackgroundTasks(RcsUiControl.this);
                    // Retry until a task was removed or the retry limit is reached.
                    if (((killedTaskCount < MAX_COUNT_KILLED_TASK) && (!isTasksKilled())) || (Looper.myLooper() == null)) {
                        Message back = Message.obtain(handler);
                        back.what = MSG_ONEKEY_CLEAR_TASK;
                        handler.sendMessageDelayed(back, DELAY_TIME);
                    } else {
                        Looper.myLooper().quit();
                    }
                }
            }
        };
        Message message = Message.obtain(handler);
        if (message != null) {
            message.what = MSG_ONEKEY_CLEAR_TASK;
            handler.sendMessageDelayed(message, DELAY_TIME);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isLoggedIn() {
        return statusObservable.loggedIn;
    }

    public LoginStateObservable getStatusObservable() {
        return statusObservable;
    }

    /**
     * Reads from the private "rcsdata" preferences, defaulting to false, and also returns false
     * before init.
     */
    public boolean getRcsBoolean(String name) {
        if (appContext != null) {
            SharedPreferences shared = appContext.getSharedPreferences("rcsdata", Context.MODE_PRIVATE);
            return shared.getBoolean(name, false);
        } else {
            RcsLog.logDebug(TAG, "getRcsInfo mAppContext is null");
            return false;
        }
    }

    /**
     * An OFFLINE that follows an ONLINE only marks the user logged out; lastBroadcast is still
     * updated, and the OTP screen is not notified. An ONLINE marks the user logged in when a
     * LoginStateActivity is on top, or when no screen is open and registration has not yet
     * succeeded. Example: ONLINE then OFFLINE gives loggedIn false and an early return, while
     * OFFLINE then OFFLINE notifies normally.
     */
    public void onStatusBroadcast(int newStatus, int errorCode) {
        RcsLog.logDebug(TAG, "handle broadcast, new status: " + newStatus + ", reason: " + errorCode);
        boolean ignore = false;
        if ((newStatus != STATUS_REGISTER_OFFLINE) && (newStatus != STATUS_REGISTER_ONLINE)) {
            return;
        }

        boolean online = ActivityBindService.getInstance().isConfigAndRegisterSuccess();
        if ((lastBroadcast != null) && (newStatus == STATUS_REGISTER_OFFLINE)
                && (lastBroadcast.status == STATUS_REGISTER_ONLINE)) {
            RcsLog.logDebug(TAG, "newStatus " + newStatus + "mLastBroadcast.isOnline:" + lastBroadcast.online);
            setLoginState(false);
            ignore = true;
        } else if (newStatus == STATUS_REGISTER_ONLINE) {
            if ((currentActivity != null && currentActivity instanceof LoginStateActivity)
                    || ((!online) && (currentActivity == null))) {
                setLoginState(true);
            }
        }
        // lastBroadcast is updated before the early return, so the next broadcast is compared with
        // this one.
        if (lastBroadcast == null) {
            lastBroadcast = new BroadcastStatus(newStatus, online);
        } else {
            lastBroadcast.status = newStatus;
            lastBroadcast.online = online;
        }
        if (ignore) {
            return;
        }
        if (((currentActivity != null) && (currentActivity instanceof InputOTPActivity)) || (!online)
                || (newStatus != STATUS_REGISTER_OFFLINE)) {
            notifyOtpStatus(newStatus, errorCode);
        }
    }

    /**
     * Must run before any method that uses appContext; registerRcsListener dereferences it
     * directly.
     */
    public void init(Context context) {
        appContext = context;
        ActivityBindService.getInstance().init(appContext);
        registerRcsListener();
    }

    /**
     * The receiver accepts the status action only from senders holding the named permission, and
     * the observer also sees changes to descendant URIs. Each call creates and registers a fresh
     * receiver and observer.
     */
    public final void registerRcsListener() {
        RcsLog.logDebug(TAG, "[initRcsListener]!");
        receiver = new RcsLoginBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hihonor.rcs.loginstatus");
        appContext.registerReceiver(receiver, filter, "com.hihonor.rcs.RCS_BROADCASTER", null,
                Context.RECEIVER_EXPORTED);
        settingObserver = new SettingObserver();
        if (Settings.Secure.getUriFor("hn_rcs_switcher") != null) {
            appContext.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("hn_rcs_switcher"), true,
                    settingObserver);
        }
    }

    public boolean hasSimSubscriber() {
        TelephonyManager manager = this.appContext.getSystemService(TelephonyManager.class);
        return (manager != null) && (manager.getSubscriberId() != null);
    }

    /**
     * Counts every task before trying to remove it. tasksKilled is set even when removal throws
     * IllegalArgumentException, which is caught and logged. Example: two tasks raise
     * killedTaskCount by 2 and set the flag.
     */
    public final void killBackgroundTasks() {
        RcsLog.logDebug(TAG, "try to clear the rcs UI task in Background");
        ActivityManager activityManager = appContext.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            RcsLog.logDebug(TAG, "killTask: ActivityManager is null.");
            return;
        }
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        if (appTasks == null) {
            RcsLog.logDebug(TAG, "killTask() appTasks is null,kill task fail");
            return;
        }
        for (ActivityManager.AppTask task : appTasks) {
            ++killedTaskCount;
            try {
                task.finishAndRemoveTask();
            } catch (IllegalArgumentException error) {
                RcsLog.logError(TAG, "killTask: finishAndRemoveTask error");
            }
            tasksKilled = true;
        }
    }

    /**
     * Marks the user logged out and stops the OTP login timer before asking the service to log
     * out.
     */
    public void autoLogout(boolean isKickOut) {
        setLoginState(false);
        Activity activity = getCurrentActivity();
        if ((activity != null) && (activity instanceof InputOTPActivity)) {
            RcsLog.logDebug(TAG, "enter function [autoLogout] call [clearLoginCountDownTask] to clear the login time limit timer");
            ((InputOTPActivity) activity).cancelLoginTimeoutTask();
        }
        ActivityBindService.getInstance().logout(isKickOut);
    }

    /**
     * commit writes synchronously and its result is ignored. A null context or an empty name
     * writes nothing.
     */
    public void recordRcsInfo(String name, boolean value) {
        if ((appContext != null) && (!TextUtils.isEmpty(name))) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences("rcsdata", Context.MODE_PRIVATE).edit();
            editor.putBoolean(name, value);
            editor.commit();
            RcsLog.logDebug(TAG, " recordRCSInfo success!");
            return;
        }
        RcsLog.logDebug(TAG, " recordRCSInfo failed :" + name);
    }

    /**
     * Removes the first matching entry; the new last entry becomes currentActivity, or null when
     * the list is empty.
     */
    public void removeActivity(Activity activity) {
        synchronized (ACTIVITY_LOCK) {
            if (!activities.isEmpty()) {
                activities.remove(activity);
            }
            if (activities.size() >= 1) {
                currentActivity = activities.get(activities.size() - 1);
            } else {
                currentActivity = null;
            }
        }
    }

    /**
     * Posts to the activity's UI thread and checks the type again when the task runs, because
     * currentActivity may have changed in the meantime; the status goes to whatever activity is
     * current at run time.
     */
    public final void notifyOtpStatus(int newStatus, int errorCode) {
        if ((currentActivity != null) && (currentActivity instanceof InputOTPActivity)) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentActivity instanceof InputOTPActivity) {
                        RcsLog.logDebug(TAG, "be cust to InputOTPActivity");
                        ((InputOTPActivity) currentActivity).handleBroadcast(newStatus, errorCode);
                    }
                }
            });
        }
    }

    /**
     * Same delivery as notifyOtpStatus.
     */
    public final void notifyOtpActivity(int newStatus, int errorCode) {
        if ((currentActivity != null) && (currentActivity instanceof InputOTPActivity)) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentActivity instanceof InputOTPActivity) {
                        RcsLog.logDebug(TAG, "be cust to InputOTPActivity");
                        ((InputOTPActivity) currentActivity).handleBroadcast(newStatus, errorCode);
                    }
                }
            });
        }
    }

    /**
     * currentActivity is set even to null, but a null is not added to the list.
     */
    public void addActivity(Activity activity) {
        currentActivity = activity;
        if (activity != null) {
            activities.add(activity);
        }
    }

    /**
     * Notifies observers on every call, even when the value is unchanged; Observable calls them
     * synchronously on the calling thread.
     */
    public void setLoginState(boolean loggedIn) {
        statusObservable.loggedIn = loggedIn;
        statusObservable.markChanged();
        statusObservable.notifyObservers();
    }

    /**
     * Nothing is released before init, because everything depends on appContext.
     */
    public void unregisterRcsListener() {
        if (appContext != null) {
            RcsLog.logDebug(TAG, "[unInitRcsListener]!");
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
            }
            if (settingObserver != null) {
                appContext.getContentResolver().unregisterContentObserver(settingObserver);
            }
            RcsAutoConfig.closePsConnect();
        }
    }

    /**
     * Returns the live static list itself.
     */
    public static ArrayList getActivities() {
        return activities;
    }

    public static void clearBackgroundTasks(RcsUiControl instance) {
        instance.killBackgroundTasks();
    }

    public static int getKilledTaskCount() {
        return killedTaskCount;
    }

    public static boolean isTasksKilled() {
        return tasksKilled;
    }

    public static Handler getHandler(RcsUiControl instance) {
        return instance.handler;
    }

    public static Activity currentActivityOf(RcsUiControl instance) {
        return instance.currentActivity;
    }

    /**
     * Built without a Handler, so onChange does not run on a particular looper. A switcher value
     * of 0 logs out and closes every screen except the guide, and service binding is rechecked on
     * every change.
     */
    public class SettingObserver extends ContentObserver {
        public SettingObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean isChanged) {
            super.onChange(isChanged);
            int switchStatus = ConfigReader.getSwitcherState();
            RcsLog.logDebug(TAG, "RcsSettingContent listener rcsSwitchStatus: " + switchStatus);
            if (switchStatus == 0) {
                autoLogout(false);
                finishExceptGuide();
            }
            ActivityBindService.getInstance().handleBindRcsService();
        }
    }
}
