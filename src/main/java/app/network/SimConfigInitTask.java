/*
 * Runnable that starts RCS auto-login, either after a fixed delay (mode 0) or after polling until
 * a country code and IMSI are available (mode 1). The static lock and running flag form a
 * single-run guard: callers are expected to win tryAcquireInit before starting the task, and run
 * calls releaseInit on its normal and interrupted exits. The "need_launch" flag in ConfigCache is
 * set before each autoLogin call.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import app.common.RcsLog;

/**
 * RCS自动配置线程
 */
public class SimConfigInitTask implements Runnable {
    public final static Object lock = new Object();
    public static boolean running = false;

    public Context context;

    // 延迟时间
    public int delayMillis;

    // 0:延时配置 1:轮询SIM信息后配置
    public int mode;

    // 轮询找国家信息的次数
    public int remainingRetries = 0;

    /**
     * 构造函数，构造属性
     */
    public SimConfigInitTask(Context context, int delayMillis, int mode) {
        this.context = context;
        this.delayMillis = delayMillis;
        this.mode = mode;
        // One retry per second of delay: 10000 ms gives 10, and because the loop runs while the
        // count is >= 0, that allows up to 11 polls 1.5 s apart.
        this.remainingRetries = delayMillis / 1000;
    }

    /**
     * Only one caller gets true until releaseInit runs; the check and the set happen under the
     * same lock, so two threads cannot both win.
     */
    public static boolean tryAcquireInit() {
        synchronized (lock) {
            if (running) {
                return false;
            } else {
                running = true;
                return true;
            }
        }
    }

    public static void releaseInit() {
        synchronized (lock) {
            running = false;
        }
    }

    @Override
    public void run() {
        RcsLog.logInfoIfEnabled("InitSimConfigInfo", "delay thread start running...");
        if (0 == mode) {
            // If the sleep is interrupted, login is skipped and run goes straight on to release
            // the guard.
            try {
                Thread.sleep(delayMillis);
                RcsLog.logInfoIfEnabled("InitSimConfigInfo", "delay 10 seconds to start login");
                ConfigCache.put("need_launch", true);
                RcsAutoConfig.autoLogin(context, false);
            } catch (InterruptedException e) {
                RcsLog.logInfoIfEnabled("InitSimConfigInfo", e.toString());
            }
        }
        if (1 == mode) {
            String countryCode = CountryCodeUtil2.getCountryCode(context);
            String imsi = RcsAutoConfig.getImsi(context);
            // Polling happens only while the SIM status flag is true; if it is false, login starts
            // at once with whatever values were read.
            boolean simSts = ConfigCache.getBoolean("sim_stauts", false);
            // Kept false while polling and set true just before login.
            ConfigCache.put("need_launch", false);
            // 每间隔1.5s轮询，直到找到信息或轮询次数用完
            while (remainingRetries >= 0 && simSts && (TextUtils.isEmpty(countryCode)
                    || TextUtils.isEmpty(imsi))) {
                try {
                    Thread.sleep(1500);
                    RcsLog.logInfoIfEnabled("InitSimConfigInfo",
                            "finding loop configuration information");
                    countryCode = CountryCodeUtil2.getCountryCode(context);
                    imsi = RcsAutoConfig.getImsi(context);
                    remainingRetries--;
                } catch (InterruptedException e) {
                    RcsLog.logInfoIfEnabled("InitSimConfigInfo", e.toString());
                    // Restores the interrupt flag, releases the guard and returns without logging
                    // in.
                    Thread.currentThread().interrupt();
                    releaseInit();
                    return;
                }
            }
            // Login runs even when the retries ran out and the country code or IMSI is still
            // empty.
            ConfigCache.put("need_launch", true);
            RcsAutoConfig.autoLogin(context, false);
        }
        releaseInit();
    }
}
