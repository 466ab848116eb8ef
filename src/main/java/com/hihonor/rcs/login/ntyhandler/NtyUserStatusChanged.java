/*
 * Turns native login-status-change notifications into side effects and in-process STATUS_CHANGED
 * broadcasts. onReceive reads new status, old status, reason, detail reason and expiry, then
 * routes: connected (1) always reaches onUserConnected, an otherwise unchanged status is dropped
 * except idle with reason 49, and other statuses go to one handler each, idle being split three
 * ways. Handlers manage keep-alive, the re-registration alarm, presence publishing and
 * success-rate statistics. Every broadcast sets old_status from SciSys.getServerLoginStatus()
 * instead of the buffer's old status, and the disconnected, idle and retry broadcasts carry
 * reasons passed through mapReason.
 */
package com.hihonor.rcs.login.ntyhandler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.client.ClientApi;
import com.hihonor.rcs.contact.uce.PublishManager;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login._LoginApi;
import com.hihonor.rcs.radar.ErrorMonitor;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.INotifyReceiver;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciSys;
import com.hihonor.sci.SciUplog;
import com.hihonor.sci.SciXBuffer;

public class NtyUserStatusChanged implements INotifyReceiver {


    private static final String TAG = "NtyUserStatusChanged";
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Statistic keys for SciUplog.logStatic under event Ca_L; each outcome is logged once per key,
     * with the final flag false for Success_Rate and true for Success_Rate_AutoTest.
     */
    private static final String successRate = "Success_Rate";
    private static final String successRateAutoTest = "Success_Rate_AutoTest";
    private static final String eventID = "Ca_L";

    public NtyUserStatusChanged(Context context) {
        mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * Translates a native reason into the code broadcast to the UI. Codes 0 to 11 go through a
     * table, for example 0 to 4, 3 to 0, 7 to 5 and 11 to 7; listed codes from 12 upward pass
     * through unchanged; any unlisted code, such as 13 or 21, becomes 6.
     */
    private int mapReason(int orignalReason) {

        int reason = 6;
        switch (orignalReason) {
            case 0:
                reason = 4;
                break;
            case 1:
                reason = 1;
                break;
            case 2:
                reason = 2;
                break;
            case 3:
                reason = 0;
                break;
            case 4:
                reason = 3;
                break;
            case 5:
                reason = 10;
                break;
            case 6:
                reason = 8;
                break;
            case 7:
                reason = 5;
                break;
            case 8:
                reason = 26;
                break;
            case 9:
                reason = 27;
                break;
            case 10:
                reason = 28;
                break;
            case 11:
                reason = 7;
                break;
            case 12:
                reason = 12;
                break;
            case 16:
                reason = 16;
                break;
            case 17:
                reason = 17;
                break;
            case 18:
                reason = 18;
                break;
            case 19:
                reason = 19;
                break;
            case 20:
                reason = 20;
                break;
            case 25:
                reason = 25;
                break;
            case 29:
                reason = 29;
                break;
            case 31:
                reason = 31;
                break;
            case 32:
                reason = 32;
                break;
            case 33:
                reason = 33;
                break;
            case 34:
                reason = 34;
                break;
            case 35:
                reason = 35;
                break;
            case 36:
                reason = 36;
                break;
            case 37:
                reason = 37;
                break;
            case 38:
                reason = 38;
                break;
            case 41:
                reason = 41;
                break;
            case 42:
                reason = 42;
                break;
            case 45:
                reason = 45;
                break;
            case 46:
                reason = 46;
                break;
            case 47:
                reason = 47;
                break;
            case 48:
                reason = 48;
                break;
            case 49:
                reason = 49;
                break;
            case 50:
                reason = 50;
                break;

            default:
                break;


        }
        return reason;
    }

    /**
     * Names only codes 1, 2, 3, 4, 6, 8, 9 and 10 for statistics; any other value, 0 and 5
     * included, yields Reason_Unknown.
     */
    private String mapReasonToStr(int reason) {

        String strReason;
        switch (reason) {

            case 1:
                strReason = "Connect_Err";
                break;
            case 2:
                strReason = "Server_Busy";
                break;
            case 3:
                strReason = "Auth_Failed";
                break;
            case 4:
                strReason = "Wrong_Local_Time";
                break;
            case 6:
                strReason = "User_Cancle";
                break;
            case 8:
                strReason = "Accesstoken_Invalid";
                break;
            case 9:
                strReason = "Accesstoken_Expired";
                break;
            case 10:
                strReason = "Appkey_Invalid";
                break;
            default:
                strReason = "Reason_Unknown";
                break;
        }
        return strReason;
    }

    /**
     * Runs for every connected notification, including repeats where the status does not change.
     * Timers are refreshed each time, but presence publishing and the UI broadcast happen only on
     * an actual transition into connected.
     */
    private void onUserConnected(int reason, long expires, int newStatus, int oldStatus) {

        SciUplog.logStatic(eventID, "Success", successRate, false);
        SciUplog.logStatic(eventID, "Success", successRateAutoTest, true);

        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: connected, expires: " + expires);

        if (mContext != null) {
            // Keep-alive is handled here only when the IMS APN is not in use; it is stopped before
            // being reset so that the new interval applies.
            if (!LoginApi.getUseImsApn()) {
                SysApi.KeepAlive.stopKeepAlive(mContext);
                long timer = SciSys.getKeepAliveTimerLen();
                SciLog.i(TAG, "onUserConnected inteval = " + timer);
                // The interval is 80% of the SciSys timer length in integer arithmetic, multiplied
                // before dividing to keep precision: 300 gives 240, 7 gives 5.
                SysApi.KeepAlive.setKeepAlive(timer * 800 / 1000);
                SysApi.KeepAlive.startKeepAlive(mContext);

                SysApi.KeepAlive.isBastetAvailable();
            }
            // The alarm is stopped and started again with the notification's expiry, which
            // onReceive reads from field 17 with 86400 as the final argument.
            _LoginApi.RefreshRegAlarm.stopReRegAlarm(mContext);
            _LoginApi.RefreshRegAlarm.setReRegInterval(expires);
            _LoginApi.RefreshRegAlarm.startReRegAlarm(mContext);
        }

        if (oldStatus == newStatus) {
            return;
        }

        boolean bEabEnable = _LoginApi.getEabEnabled();
        SciLog.logNty(TAG, "onUserConnected: bEabEnable=" + bEabEnable);
        SciLog.logNty(TAG, "onUserConnected: LoginApi.getIsSupEab()=" + LoginApi.getIsSupEab());

        // Presence hears of registration only when presence is in use and either EAB is
        // unsupported or EAB is enabled; the same condition guards unregistration in the
        // disconnected and idle paths.
        if (LoginApi.getIsUsePres()) {
            if (!LoginApi.getIsSupEab() || bEabEnable) {
                PublishManager.getInstance().onIMSRegistered();
            }
        }

        Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
        intent.putExtra("old_status", SciSys.getServerLoginStatus());
        intent.putExtra("new_status", 1);

        // A connected broadcast always carries reason -1 with new_status 1, and chatbot support is
        // initialised before listeners are notified.
        int rsn = -1;
        intent.putExtra("reason", rsn);
        _LoginApi.initChatbotSupported();
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Only reason 41 reaches the UI; every other connecting reason is sent as -1.
     */
    private void onUserConnecting(int reason) {
        int rsn = -1;
        switch (reason) {
            case 41:
                rsn = 41;
                break;

            default:
                break;
        }

        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: connecting reason" + rsn);

        Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
        intent.putExtra("old_status", SciSys.getServerLoginStatus());
        intent.putExtra("new_status", 3);

        intent.putExtra("reason", rsn);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike the idle path, keep-alive is stopped here only when the IMS APN is not in use.
     */
    private void onUserDisconnected(int reason, long detailreason) {
        int reasontmp = mapReason(reason);
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, reason "
                + reasontmp + " detailreason " + detailreason);

        if (mContext != null && !LoginApi.getUseImsApn()) {
            SciLog.i(TAG, "onUserDisconnected stop keepAlive !");
            SysApi.KeepAlive.stopKeepAlive(mContext);
        }

        boolean bEabEnable = _LoginApi.getEabEnabled();
        SciLog.logNty(TAG, "onUserDisconnected: bEabEnable=" + bEabEnable);

        if (LoginApi.getIsUsePres()) {
            if (!LoginApi.getIsSupEab() || bEabEnable) {
                PublishManager.getInstance().onIMSUnRegistered();
            }
        }

        Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
        intent.putExtra("old_status", SciSys.getServerLoginStatus());
        intent.putExtra("new_status", 2);
        intent.putExtra("reason", reasontmp);
        intent.putExtra("detailreason", detailreason);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Only logs; a disconnecting status triggers no broadcast and no timer change.
     */
    private void onUserDisconnecting(int reason) {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnecting reason " + reason);

    }

    /**
     * Takes the raw native reason. Raw 3, which the broadcast shows as 0, clears the stored user
     * config for auto-created accounts, and every non-zero raw reason is recorded as a failure in
     * both statistics.
     */
    private void onUserIdle(int reason, long detailreason) {

        int reasontmp = mapReason(reason);
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: idle, reason "
                + reasontmp + ";detailreason:" + detailreason);

        if (3 == reason
                && ClientApi.isAutoCreateAccount()) {
            _LoginApi.clearUserCfg();
        }

        if (reason != 0) {
            SciUplog.logStatic(eventID, mapReasonToStr(reason), successRate, false);
            SciUplog.logStatic(eventID, "Failure", successRateAutoTest, true);
        }

        // Keep-alive is stopped whenever a context exists, whatever the IMS APN setting.
        if (mContext != null) {
            SciLog.i(TAG, "onUserIdle stop keepAlive !");
            SysApi.KeepAlive.stopKeepAlive(mContext);
        }

        boolean bEabEnable = _LoginApi.getEabEnabled();
        SciLog.logNty(TAG, "onUserIdle: bEabEnable=" + bEabEnable);

        if (LoginApi.getIsUsePres()) {
            if (!LoginApi.getIsSupEab() || bEabEnable) {
                PublishManager.getInstance().onIMSUnRegistered();
            }
        }

        Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
        intent.putExtra("old_status", SciSys.getServerLoginStatus());
        intent.putExtra("new_status", 2);
        // isIdleState tells listeners this is idle and not the disconnected broadcast, which also
        // uses new_status 2.
        intent.putExtra("isIdleState", true);
        intent.putExtra("reason", reasontmp);
        intent.putExtra("detailreason", detailreason);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used when idle arrives with raw reason 7; after clearing auto-created account config and
     * cancelling all notifications it broadcasts the fixed reason 5, the value mapReason also
     * gives for 7.
     */
    private void onUserIdleForServerForceLogout() {
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, force logout");

        if (ClientApi.isAutoCreateAccount()) {
            _LoginApi.clearUserCfg();
        }

        if (mContext != null) {
            NotificationManager mNotifyMgr =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancelAll();
        }

        Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("old_status", SciSys.getServerLoginStatus());
        intent.putExtra("new_status", 2);
        intent.putExtra("reason", 5);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports a retry state as new_status 5 with the mapped reason, the detail reason and the
     * retry time in the expire extra.
     */
    private void onUserRetryLogin(int reason, long detailreason, long time) {
        int reasontmp = mapReason(reason);
        SciLog.logNty(TAG, "EVENT_LOGIN_STATUS_CHANGED: disconnected, reason "
                + reasontmp + " detailreason = " + detailreason + " expires " + time);

        Intent intent = new Intent("com.hihonor.rcs.login.STATUS_CHANGED");
        intent.putExtra("old_status", SciSys.getServerLoginStatus());
        intent.putExtra("new_status", 5);
        intent.putExtra("reason", reasontmp);
        intent.putExtra("detailreason", detailreason);
        intent.putExtra("expire", time);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onReceive(long xBuffer) {
        // Fields 102, 101 and 103 hold new status, old status and reason; fields 14 and 17 hold
        // the detail reason and the expiry as longs.
        int newStatus = SciXBuffer.XBufGetFiledIntXNative(xBuffer, 102, 0, 0);
        int oldStatus = SciXBuffer.XBufGetFiledIntXNative(xBuffer, 101, 0, 0);
        int reason = SciXBuffer.XBufGetFiledIntXNative(xBuffer, 103, 0, 0);

        long detailReason = SciXBuffer.XBufGetFiledLongXNative(xBuffer, 14, 0, 0L);
        long expires = SciXBuffer.XBufGetFiledLongXNative(xBuffer, 17, 0, 86400L);

        SciLog.i(TAG, "onReceive: detailreason = " + detailReason
                + " reason = " + reason + " newStatus = " + newStatus
                + " oldStatus = " + oldStatus);

        // 46: DNS query error
        if (46 == reason
                && SysApi.NetUtils.isNetworkAvailable(mContext)) {
            // This runs before any status routing, so the event is raised whatever status comes
            // with reason 46.
            ErrorMonitor.reportRadarEvent(3, 2, "DNS query error");
        }

        // 1: connected
        if (1 == newStatus) {
            // Connected is handled before the unchanged-status check, so repeated connected
            // notifications still refresh keep-alive and the alarm.
            onUserConnected(reason, expires, newStatus, oldStatus);
            return;
        }

        // Any other repeated status is ignored except idle with reason 49, which still runs the
        // full idle handling.
        if (oldStatus == newStatus) {
            if (newStatus == 0
                    && (reason == 49)) {
                SciLog.logNty(TAG, "EN_CRS_USER_M_STATUS_IDLE: "
                        + "EN_CRS_SERVER_CHANGE_REASON_NEED_PS_ACCESS_TIME_OUT");
                onUserIdle(reason, detailReason);
            }
            return;
        }

        switch (newStatus) {
            // connecting
            case 3:
                onUserConnecting(reason);
                break;

            // disconnected
            case 2:
                onUserDisconnected(reason, detailReason);
                break;

            // disconnecting
            case 4:
                onUserDisconnecting(reason);
                break;

            // idle
            case 0:

                // Reason 7 is tested first, so a forced logout wins even when the detail reason is
                // 503; 503 alone leads to a retry whose time is read again from field 17, with 0
                // instead of 86400 as the final argument.
                if (7 == reason) {
                    onUserIdleForServerForceLogout();
                } else if (detailReason == 503L) {
                    onUserRetryLogin(reason, detailReason,
                            SciXBuffer.XBufGetFiledLongXNative(xBuffer, 17, 0, 0L));
                } else {
                    onUserIdle(reason, detailReason);
                }
                break;

            // Statuses other than 0, 2, 3 and 4 lead to no action.
            default:
                break;
        }

    }
}
