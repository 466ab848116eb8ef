/*
 * Sends RCS capability subscribe requests for single numbers and lists through the SciCapq native
 * calls, first using cached capability data, login switches and publish state to decide whether a
 * request is needed. query and queryList filter numbers and pass them to sendIndividualSubscribe
 * or sendListSubscribe, which check a consecutive-send controller and a rate controller and record
 * each accepted send. Retry state (error code, polling and query type, refresh count and interval,
 * URI list) lives in static fields that are only read or written once the singleton exists. Two
 * nested alarm helpers register a receiver and schedule an AlarmManager broadcast that re-runs
 * queryList: one polls all contacts, the other retries the saved URI list.
 */
package com.hihonor.rcs.contact.uce;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.hihonor.rcs.contact.BO_Phone;
import com.hihonor.rcs.contact.Capability;
import com.hihonor.rcs.contact.CapabilityApi;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.contact.ContactsManager;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.sci.SciCapq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton; the retry fields below are static, so they are shared through whichever
 * instance exists.
 */
public class SubscribeManager extends UCEManager {
    /**
     * Base delay in milliseconds (30 minutes) used by calcRefreshInterval when the polling type is
     * not 1.
     */
    private static final long MPF_SUB_ERR_RETRY_BASE_TIME = 1800000L;
    private static final String TAG = "UCEManager_SubscribeManager";
    /**
     * Numbers or URIs kept for a subscribe retry. setUri fills it, setSub403StartRetry and
     * SubRetryAlarm.refreshSub pass it directly to queryList, which may remove entries from it in
     * place, and clearRetryData empties it.
     */
    private static List<String> arUriLst = new ArrayList<>();
    private static long errCode;
    /**
     * volatile so the double-checked locking in createSubInstance and getInstance publishes a
     * fully built instance to other threads.
     */
    private static volatile SubscribeManager mInstance = null;
    private static long refreshInterval;
    /**
     * Count of retry refreshes so far; getTimesExceed treats 4 or more as exhausted and
     * calcRefreshInterval stops doubling at that count.
     */
    private static long refreshTimes;
    private static boolean sub403Retry;
    private static int subPollingType;
    private static long subQryType;
    /**
     * Null when the instance came from the no-argument constructor, in which case the alarm
     * helpers log an error and schedule nothing.
     */
    private Context context;
    private SubscribeConsecutiveController consecutiveController;
    private SubscribeRateController limitController;

    private SubscribeManager(Context context) {
        this.context = context;
        this.consecutiveController = new SubscribeConsecutiveController(this);
        this.limitController = new SubscribeRateController(this);
    }

    /**
     * Used by getInstance when createSubInstance has not run yet; the resulting instance keeps a
     * null context.
     */
    private SubscribeManager() {
        this.consecutiveController = new SubscribeConsecutiveController(this);
        this.limitController = new SubscribeRateController(this);
    }

    /**
     * Must run before the first getInstance call for the singleton to hold a context: once any
     * instance exists, this method leaves it unchanged.
     */
    public static void createSubInstance(Context context) {
        LogApi.d(TAG, "SubscribeManager createInstance");
        if (mInstance == null) {
            synchronized (SubscribeManager.class) {
                if (mInstance == null) {
                    mInstance = new SubscribeManager(context);
                }
            }
        }
    }

    /**
     * Lazily creates a context-less instance if none exists, so callers always get a non-null
     * manager.
     */
    public static SubscribeManager getInstance() {
        if (mInstance == null) {
            synchronized (SubscribeManager.class) {
                if (mInstance == null) {
                    mInstance = new SubscribeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each retry-state getter returns its default (0, false, or 4 for getRefreshTimes) until the
     * singleton exists, even if the static field holds another value.
     */
    public static long getErrCode() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            return errCode;
        }
        return 0;
    }

    /**
     * Each retry-state setter does nothing until the singleton exists.
     */
    public static void seteErrCode(long errCode) {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            SubscribeManager.errCode = errCode;
        }
    }

    public static int getSubPollingType() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            return subPollingType;
        }
        return 0;
    }

    public static void setSubPollingType(int type) {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            subPollingType = type;
        }
    }

    public static long getSubQryType() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            return subQryType;
        }
        return 0;
    }

    public static void setSubQryType(long qryType) {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            subQryType = qryType;
        }
    }

    public static long getRefreshInterval() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            return refreshInterval;
        }
        return 0;
    }

    public static void setRefreshInterval(long refreshInterval) {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            SubscribeManager.refreshInterval = refreshInterval;
        }
    }

    /**
     * Returns 4 with no instance, which is the same limit getTimesExceed uses, so the retry count
     * reads as used up.
     */
    public static long getRefreshTimes() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            return refreshTimes;
        }
        return 4;
    }

    /**
     * Increments without a ceiling; the limit of 4 is enforced only where getTimesExceed or the
     * loop bound in calcRefreshInterval reads it.
     */
    public static void refreshTimesInc() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            refreshTimes++;
        }
    }

    /**
     * True when there is no instance or the refresh count has reached 4, e.g. refreshTimes 3 gives
     * false and 4 gives true.
     */
    public static boolean getTimesExceed() {
        SubscribeManager subscribeManager = mInstance;
        return subscribeManager == null || refreshTimes >= 4;
    }

    public static boolean getSub403Retry() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null) {
            return sub403Retry;
        }
        return false;
    }

    public static void setSub403Retry(boolean sub403Retry) {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager == null) {
            return;
        }
        LogApi.d(TAG, "sub 403 set retry");
        SubscribeManager.sub403Retry = sub403Retry;
    }

    /**
     * Runs the retry only when the 403 flag is set. It re-queries the saved list with the saved
     * polling type, then clearRetryData resets every retry field, the flag included, so each set
     * flag yields at most one retry.
     */
    public static void setSub403StartRetry() {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null && getSub403Retry()) {
            LogApi.d(TAG, "sub 403 start retry");
            subscribeManager.queryList(arUriLst, getSubPollingType());
            StringBuilder sb = new StringBuilder();
            sb.append(" setSub403StartRetry SubscribeManager.getSubPollingType(): ");
            sb.append(getSubPollingType());
            // The polling type is logged before clearRetryData, so the log shows the value the
            // retry actually used.
            LogApi.d(TAG, sb.toString());
            clearRetryData();
        }
    }

    /**
     * Resets all retry fields to their defaults and empties the saved list; does nothing before
     * the singleton exists.
     */
    public static void clearRetryData() {
        if (mInstance != null) {
            refreshInterval = 0;
            refreshTimes = 0;
            errCode = 0;
            subQryType = 0;
            subPollingType = 0;
            sub403Retry = false;
            arUriLst.clear();
        }
    }

    /**
     * For optType 0 only lstUri[0] is kept, so that case needs at least one element. For any other
     * optType, element 0 is skipped and the rest are copied in order, e.g. ["a","b","c"] gives
     * [b,c], and a one-element array leaves the list empty.
     */
    public static void setUri(long optType, String[] lstUri) {
        SubscribeManager subscribeManager = mInstance;
        if (subscribeManager != null && lstUri != null) {
            arUriLst.clear();
            if (0 == optType) {
                arUriLst.add(0, lstUri[0]);
                return;
            }
            int index = 1;
            while (index < lstUri.length) {
                StringBuilder sb = new StringBuilder();
                sb.append("aUriLst");
                sb.append(lstUri[index]);
                LogApi.d(TAG, sb.toString());
                arUriLst.add(index - 1, lstUri[index]);
                index++;
            }
        }
    }

    /**
     * The delay is 60000 ms for polling type 1 and 1800000 ms otherwise, doubled once for each
     * refresh after the first, up to three doublings. Example: type 1 with refreshTimes 3 doubles
     * twice, giving 240000 ms; any count of 4 or more gives 8 times the base.
     */
    public static void calcRefreshInterval() {
        long interval;
        if (1 == getSubPollingType()) {
            interval = 60000;
        } else {
            interval = MPF_SUB_ERR_RETRY_BASE_TIME;
        }
        // With refreshTimes 0 or 1 the loop body never runs and the base delay is used unchanged.
        for (long i = 1; i < getRefreshTimes() && i < 4; i++) {
            interval *= 2;
        }
        setRefreshInterval(interval);
    }

    public void query(String recipient, boolean forceToServer) {
        query(recipient, forceToServer, false);
    }

    /**
     * Decides from switches, publish state and the cached capability whether to subscribe for one
     * number or to answer from cache with a broadcast. The third parameter is not read in this
     * method.
     */
    public void query(String recipient, boolean forceToServer, boolean mAvailabilityByVoLTE) {
        StringBuilder sb = new StringBuilder();
        sb.append("query number=");
        sb.append(recipient);
        sb.append(", fetchNon=");
        sb.append(forceToServer);
        LogApi.d(TAG, sb.toString());
        // With EAB support, a disabled EAB or capability-discovery switch ends the query with only
        // a log entry.
        if (LoginApi.getIsSupEab()) {
            if (!LoginApi.getEabEnabled() || !LoginApi.getCapabilityDiscoverSwitch()) {
                StringBuilder switchLog = new StringBuilder();
                switchLog.append("query num EabEnable: ");
                switchLog.append(LoginApi.getEabEnabled());
                switchLog.append(" CapabilityDiscocer:");
                switchLog.append(LoginApi.getCapabilityDiscoverSwitch());
                LogApi.d(TAG, switchLog.toString());
                return;
            }
        }
        // A pending bad event blocks subscribing only while the UCE switch is on. A publish 404
        // blocks subscribing only when EAB is supported.
        if (!LoginApi.getIsUceSwitchOff() && PublishManager.getInstance().isBadEventValid()) {
            LogApi.e(TAG, "query bad event valid, not allow to subscribe");
        } else if (!LoginApi.getIsSupEab() || !PublishManager.getInstance().getPub404Flag()) {
            // A forced query skips every cache check and subscribes with availability set.
            if (forceToServer) {
                sendIndividualSubscribe(recipient, true, 100);
                return;
            }
            boolean sendReq = false;
            Phone phone = ContactApi.getPhone(recipient);
            // When no contact entry exists, EAB mode broadcasts a result with no capability rather
            // than subscribing; without EAB it subscribes.
            if (phone == null) {
                LogApi.d(TAG, "get cached capability phone is null");
                if (LoginApi.getIsSupEab()) {
                    CapabilityApi.getInstance(this.context).sendNewInterfaceBroadcast(recipient, false, null);
                    return;
                }
                sendReq = true;
            } else {
                Capability c = phone.getCapability();
                if (c == null) {
                    LogApi.d(TAG, "get cached capability is null");
                    if (LoginApi.getIsSupEab()) {
                        CapabilityApi.getInstance(this.context).sendNewInterfaceBroadcast(recipient, false, null);
                        return;
                    }
                    sendReq = true;
                } else {
                    boolean isRcsUser = phone.isRcsUser();
                    StringBuilder rcsUserLog = new StringBuilder();
                    rcsUserLog.append("get cached capability number:");
                    rcsUserLog.append(recipient);
                    rcsUserLog.append(", isRcsUser:");
                    rcsUserLog.append(isRcsUser);
                    LogApi.d(TAG, rcsUserLog.toString());
                    long lastCheckTime = c.getLastCheckTime();
                    // Without EAB, an RCS user is always re-subscribed. A non-RCS user is
                    // re-subscribed only after the non-RCS cache window, counted from
                    // lastCheckTime in seconds converted to milliseconds, has passed.
                    if (!LoginApi.getIsSupEab()) {
                        if (!isRcsUser) {
                            long cacheExpiring = (lastCheckTime * 1000) + getNonRcsCapabilityExpiry();
                            if (System.currentTimeMillis() < cacheExpiring) {
                                StringBuilder nonRcsLog = new StringBuilder();
                                nonRcsLog.append("get cached capability number=");
                                nonRcsLog.append(recipient);
                                nonRcsLog.append(" is non rcs");
                                LogApi.d(TAG, nonRcsLog.toString());
                            } else {
                                StringBuilder expiredLog = new StringBuilder();
                                expiredLog.append("get cached capability number=");
                                expiredLog.append(recipient);
                                expiredLog.append(" is non rcs has expired");
                                LogApi.d(TAG, expiredLog.toString());
                                sendReq = true;
                            }
                        } else {
                            sendReq = true;
                        }
                    } else if (-1 == lastCheckTime) {
                        LogApi.d(TAG, "query lastCheckTime is -1, Capability is null");
                        CapabilityApi.getInstance(this.context).sendNewInterfaceBroadcast(recipient, false, null);
                        return;
                    } else {
                        long cacheExpiry = LoginApi.getCapabilityCacheExpire();
                        StringBuilder cacheLog = new StringBuilder();
                        cacheLog.append("query Capability cacheExpire=");
                        cacheLog.append(cacheExpiry);
                        cacheLog.append(" lastCheckTime=");
                        cacheLog.append(lastCheckTime);
                        cacheLog.append(" currentTimeMillis=");
                        cacheLog.append(System.currentTimeMillis());
                        LogApi.d(TAG, cacheLog.toString());
                        // Both values are in seconds, so the sum is scaled to milliseconds, e.g.
                        // lastCheckTime 1000 and cacheExpiry 60 give 1060000 ms.
                        long cacheExpiring = (lastCheckTime + cacheExpiry) * 1000;
                        // Past that moment, the stored capability is deleted and a no-capability
                        // broadcast is sent. While still inside it, the number is subscribed.
                        if (System.currentTimeMillis() > cacheExpiring) {
                            CapabilityApi.getInstance(this.context).capqDbDeleteContactCap(recipient);
                            CapabilityApi.getInstance(this.context).sendNewInterfaceBroadcast(recipient, false, null);
                            return;
                        }
                        sendReq = true;
                    }
                }
                // This flag is logged only when a contact entry was found; the missing-contact
                // path reaches the send below without logging it.
                StringBuilder flagLog = new StringBuilder();
                flagLog.append("get cached capability number=");
                flagLog.append(recipient);
                flagLog.append(", flag=");
                flagLog.append(sendReq);
                LogApi.d(TAG, flagLog.toString());
            }
            if (sendReq) {
                sendIndividualSubscribe(recipient, true, 100);
            }
        } else {
            LogApi.e(TAG, "pub 404, not allow to subscribe");
        }
    }

    public void queryList(List<String> numberList) {
        queryList(numberList, 100);
    }

    /**
     * Filters the caller's list in place: duplicates, recently confirmed non-RCS numbers (without
     * EAB) and numbers sent too frequently are removed. What remains goes out as one individual
     * subscribe or as one list subscribe.
     */
    public void queryList(List<String> numberList, int SubscribeType) {
        if (!LoginApi.getIsSupEab() || (LoginApi.getEabEnabled() && LoginApi.getCapabilityDiscoverSwitch())) {
            StringBuilder sb = new StringBuilder();
            sb.append(" queryList SubscribeType: ");
            sb.append(SubscribeType);
            LogApi.d(TAG, sb.toString());
            // Unlike query, the bad-event check here applies whether or not the UCE switch is off.
            if (PublishManager.getInstance().isBadEventValid()) {
                LogApi.e(TAG, "queryList bad event valid, not allow to subscribe");
            } else if (!LoginApi.getIsSupEab() || !PublishManager.getInstance().getPub404Flag()) {
                // Null or empty input ends the call before any filtering or send.
                if (numberList == null || numberList.isEmpty()) {
                    LogApi.d(TAG, "queryList numberList is empty");
                    return;
                }
                CapabilityApi.setQueryCapqAfterPubOk(false);
                // Mutates the list passed in, so a caller such as the retry path sees the removals
                // in its own list.
                removeDuplicate(numberList);
                // Numbers are collected first and removed afterwards so that the index loop does
                // not skip elements while the list shrinks.
                if (!LoginApi.getIsSupEab()) {
                    List<String> nonRcsNumberList = new ArrayList<>();
                    for (int index = 0; index < numberList.size(); index++) {
                        String number = numberList.get(index);
                        if (isNonRcs(number)) {
                            nonRcsNumberList.add(number);
                        }
                    }
                    if (!nonRcsNumberList.isEmpty()) {
                        numberList.removeAll(nonRcsNumberList);
                    }
                }
                if (!LoginApi.getIsUceSwitchOff()) {
                    // Uses the iterator's remove so that entries can be dropped during the
                    // traversal.
                    Iterator<String> it = numberList.iterator();
                    while (it.hasNext()) {
                        String number = it.next();
                        if (this.consecutiveController.sendFrequently(number)) {
                            StringBuilder frequentLog = new StringBuilder();
                            frequentLog.append("queryList number=");
                            frequentLog.append(number);
                            frequentLog.append(", send too frequently.");
                            LogApi.d(TAG, frequentLog.toString());
                            it.remove();
                        }
                    }
                }
                // A single remaining number is sent individually with availability false. An empty
                // list falls through to sendListSubscribe, which returns on empty input.
                if (numberList.size() == 1) {
                    LogApi.d(TAG, "queryList numberList has one element, individual");
                    sendIndividualSubscribe(numberList.get(0), false, SubscribeType);
                    return;
                }
                // With EAB support, only the first getMaxNumbersInSubRequest entries are sent;
                // subList returns a view of the caller's list, not a copy.
                if (LoginApi.getIsSupEab()) {
                    int maxEntries = getMaxNumbersInSubRequest();
                    if (numberList.size() > maxEntries) {
                        numberList = numberList.subList(0, maxEntries);
                    }
                }
                sendListSubscribe(numberList, SubscribeType);
            } else {
                LogApi.e(TAG, "pub 404, not allow to subscribe");
            }
        } else {
            StringBuilder switchLog = new StringBuilder();
            switchLog.append("queryList num EabEnable: ");
            switchLog.append(LoginApi.getEabEnabled());
            switchLog.append(" CapabilityDiscocer:");
            switchLog.append(LoginApi.getCapabilityDiscoverSwitch());
            LogApi.d(TAG, switchLog.toString());
        }
    }

    /**
     * Sends one subscribe through SciCapq unless a throttle or a fresh cache answers first. A
     * return value of 0 from the native call counts as success, and only then is the send recorded
     * in the consecutive controller.
     */
    public void sendIndividualSubscribe(String destination, boolean availability, int SubscribeType) {
        boolean serviceRet;
        StringBuilder sb = new StringBuilder();
        sb.append("sendIndividualSubscribe number=");
        sb.append(destination);
        sb.append(" isAvailability=");
        sb.append(availability);
        sb.append(" SubscribeType=");
        sb.append(SubscribeType);
        LogApi.d(TAG, sb.toString());
        // While the UCE switch is on, a number sent too frequently gets its cached capability
        // broadcast instead, and a rate-limited number is dropped silently.
        if (!LoginApi.getIsUceSwitchOff()) {
            if (this.consecutiveController.sendFrequently(destination)) {
                StringBuilder frequentLog = new StringBuilder();
                frequentLog.append("sendIndividualSubscribe number=");
                frequentLog.append(destination);
                frequentLog.append(", send too frequently.");
                LogApi.d(TAG, frequentLog.toString());
                CapabilityApi.getInstance(this.context).sendBroadcastCachCapability(destination);
                return;
            } else if (this.limitController.isLimited(destination, null, SubscribeType)) {
                StringBuilder limitLog = new StringBuilder();
                limitLog.append("sendIndividualSubscribe number=");
                limitLog.append(destination);
                limitLog.append(", send rate period limited.");
                LogApi.d(TAG, limitLog.toString());
                return;
            }
        } else if (LoginApi.getIsSupEab() && availability && true == getAvailabilityCacheExpire(destination)) {
            LogApi.d(TAG, "sendIndividualSubscribe Availability return cache");
            CapabilityApi.getInstance(this.context).sendNewInterfaceBroadcast(destination, true, null);
            return;
        }
        // In EAB mode the number is converted to its SIP URI before sending, and that converted
        // value is what gets recorded on success.
        if (LoginApi.getIsSupEab()) {
            destination = CapabilityApi.getInstance(this.context).getContactSipUri(destination);
        }
        if (SciCapq.getContactCapNative(0, destination, availability, SubscribeType) == 0) {
            serviceRet = true;
        } else {
            serviceRet = false;
        }
        if (serviceRet) {
            this.consecutiveController.record(destination);
        }
    }

    /**
     * The list counterpart of sendIndividualSubscribe; the frequency filter is applied again here
     * because this method can also be called directly.
     */
    public void sendListSubscribe(List<String> numberList, int SubscribeType) {
        boolean serviceRet;
        if (numberList == null || numberList.isEmpty()) {
            LogApi.d(TAG, "sendListSubscribe numberList is empty");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("sendListSubscribe numberList=");
        sb.append(numberList);
        sb.append(" SubscribeType=");
        sb.append(SubscribeType);
        LogApi.d(TAG, sb.toString());
        if (!LoginApi.getIsUceSwitchOff()) {
            Iterator<String> it = numberList.iterator();
            while (it.hasNext()) {
                String number = it.next();
                if (this.consecutiveController.sendFrequently(number)) {
                    StringBuilder frequentLog = new StringBuilder();
                    frequentLog.append("sendListSubscribe number=");
                    frequentLog.append(number);
                    frequentLog.append(", send too frequently.");
                    LogApi.d(TAG, frequentLog.toString());
                    it.remove();
                }
            }
        }
        // If filtering leaves exactly one number, the individual path is used, where that number
        // goes through the frequency and rate checks again.
        if (numberList.size() == 1) {
            LogApi.d(TAG, "sendListSubscribe numberList has one element, individual");
            sendIndividualSubscribe(numberList.get(0), false, SubscribeType);
            return;
        }
        // The rate controller judges the whole list at once, and a limited list is dropped with
        // only a log entry.
        if (this.limitController.isLimited(null, numberList, SubscribeType)) {
            StringBuilder limitLog = new StringBuilder();
            limitLog.append("sendListSubscribe numberList=");
            limitLog.append(numberList);
            limitLog.append(", send rate period limited.");
            LogApi.d(TAG, limitLog.toString());
        } else {
            // list2Array converts the list for the native call; a return of 0 counts as success
            // and records every number in the list.
            if (SciCapq.getContactListCapNative(0, list2Array(numberList), SubscribeType) == 0) {
                serviceRet = true;
            } else {
                serviceRet = false;
            }
            if (serviceRet) {
                this.consecutiveController.record(numberList);
            }
        }
    }

    /**
     * True only when a contact entry and a capability exist, the user is not RCS, and the non-RCS
     * cache window has not passed. Missing data returns false, so queryList keeps that number.
     */
    public boolean isNonRcs(String number) {
        boolean flag = false;
        Phone phone = ContactApi.getPhone(number);
        if (phone == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("isNonRcs phone not found by number=");
            sb.append(number);
            LogApi.d(TAG, sb.toString());
            return false;
        }
        Capability c = phone.getCapability();
        if (c == null) {
            StringBuilder capLog = new StringBuilder();
            capLog.append("isNonRcs capability not found by number=");
            capLog.append(number);
            LogApi.d(TAG, capLog.toString());
            return false;
        }
        boolean isRcsUser = phone.isRcsUser();
        StringBuilder rcsUserLog = new StringBuilder();
        rcsUserLog.append("isNonRcs number=");
        rcsUserLog.append(number);
        rcsUserLog.append(" is RCS user:");
        rcsUserLog.append(isRcsUser);
        LogApi.d(TAG, rcsUserLog.toString());
        long lastCheckTime = c.getLastCheckTime();
        // lastCheckTime is in seconds and is scaled to milliseconds before the expiry offset is
        // added.
        if (!isRcsUser && System.currentTimeMillis() < lastCheckTime * 1000 + getNonRcsCapabilityExpiry()) {
            flag = true;
        }
        StringBuilder resultLog = new StringBuilder();
        resultLog.append("isNonRcs number=");
        resultLog.append(number);
        resultLog.append(", nonRcs=");
        resultLog.append(flag);
        LogApi.d(TAG, resultLog.toString());
        return flag;
    }

    /**
     * Looks up the contact and delegates; an unknown number counts as invalid.
     */
    public boolean isCapabilityValid(String number) {
        Phone phone = ContactApi.getPhone(number);
        if (phone != null) {
            return isCapabilityValid(phone.getNumber(), phone.isRcsUser(), phone.getCapability());
        }
        LogApi.d(TAG, "isCapabilityValid phone is null");
        return false;
    }

    /**
     * Valid while now is before lastCheckTime in milliseconds plus the RCS or non-RCS expiry,
     * chosen by isRcsUser. A null capability is invalid.
     */
    public boolean isCapabilityValid(String number, boolean isRcsUser, Capability c) {
        boolean flag = false;
        if (c == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("isCapabilityValid capability is null, number:");
            sb.append(number);
            LogApi.d(TAG, sb.toString());
            return false;
        }
        StringBuilder rcsUserLog = new StringBuilder();
        rcsUserLog.append("isCapabilityValid number:");
        rcsUserLog.append(number);
        rcsUserLog.append(", isRcsUser:");
        rcsUserLog.append(isRcsUser);
        LogApi.d(TAG, rcsUserLog.toString());
        long cacheExpiring = (isRcsUser ? getCapabilityExpiry() : getNonRcsCapabilityExpiry()) + (c.getLastCheckTime() * 1000);
        if (System.currentTimeMillis() < cacheExpiring) {
            flag = true;
        }
        StringBuilder resultLog = new StringBuilder();
        resultLog.append("isCapabilityValid number=");
        resultLog.append(number);
        resultLog.append(", isCapValid=");
        resultLog.append(flag);
        LogApi.d(TAG, resultLog.toString());
        return flag;
    }

    /**
     * Returns true while the availability cache is still fresh, and false when it has expired or
     * when no contact entry or capability exists.
     */
    public boolean getAvailabilityCacheExpire(String number) {
        Phone phone = ContactApi.getPhone(number);
        if (phone == null) {
            return false;
        }
        Capability c = phone.getCapability();
        if (c == null) {
            return false;
        }
        long lastCheckTime = c.getLastCheckTime();
        long cacheExpiry = LoginApi.getAvailabilityCacheExpire();
        StringBuilder sb = new StringBuilder();
        sb.append("query Availability cacheExpire=");
        sb.append(cacheExpiry);
        sb.append(" lastCheckTime=");
        sb.append(lastCheckTime);
        sb.append(" currentTimeMillis=");
        sb.append(System.currentTimeMillis());
        LogApi.d(TAG, sb.toString());
        // Both values are in seconds, e.g. lastCheckTime 500 and expiry 30 make the cache stale
        // after 530000 ms.
        if (System.currentTimeMillis() > (lastCheckTime + cacheExpiry) * 1000) {
            return false;
        }
        return true;
    }

    /**
     * interval is in seconds. A stop is required first because startAlarm does nothing while a
     * receiver is still registered, so this is the way to apply a new interval.
     */
    public void resetCapPollTimer(long interval) {
        CapabilityPollAlarm.stopAlarm(this.context);
        CapabilityPollAlarm.setcapPollInterval(interval);
        CapabilityPollAlarm.startAlarm(this.context);
    }

    /**
     * Reschedules using the current refresh interval, so calcRefreshInterval should run first.
     * With no context, both calls only log.
     */
    public void resetSubTimer() {
        SubRetryAlarm.stopAlarm(this.context);
        SubRetryAlarm.startAlarm(this.context);
    }

    public void clearSubTimer() {
        SubRetryAlarm.stopAlarm(this.context);
    }

    /**
     * Polls the capabilities of all contacts when a broadcast that it schedules itself arrives.
     * The receiver and PendingIntent are static, so there is one poll alarm per process.
     */
    public static class CapabilityPollAlarm {
        private static final String BROADCAST_CAPABILITY_POLL = ".CAPABILITY_POLL";
        /**
         * Milliseconds; set through setcapPollInterval from a value in seconds.
         */
        private static long capPollInterval;
        private static CapPollBrdReceiver mCapPollBroadcastReceiver;
        private static PendingIntent pendingIntent;

        public static class CapPollBrdReceiver extends BroadcastReceiver {
            private CapPollBrdReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                LogApi.d(SubscribeManager.TAG, "CapPollBrdReceiver capabilityPoll.");
                capabilityPoll();
            }
        }

        /**
         * A no-op while the receiver is registered, which guards against double registration.
         * Otherwise it registers for the package-prefixed action and schedules one firing one
         * interval from now.
         */
        public static void startAlarm(Context context) {
            if (context == null) {
                LogApi.e(SubscribeManager.TAG, "startAlarm: ctx is null.");
            } else if (mCapPollBroadcastReceiver == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("startAlarm interval(ms):");
                sb.append(capPollInterval);
                LogApi.d(SubscribeManager.TAG, sb.toString());
                mCapPollBroadcastReceiver = new CapPollBrdReceiver();
                IntentFilter filterCapPoll = new IntentFilter();
                StringBuilder actionBuilder = new StringBuilder();
                actionBuilder.append(context.getPackageName());
                actionBuilder.append(BROADCAST_CAPABILITY_POLL);
                filterCapPoll.addAction(actionBuilder.toString());
                // Only senders that hold the named permission can deliver to this receiver.
                context.registerReceiver(mCapPollBroadcastReceiver, filterCapPoll, "com.hihonor.rcs.RCS_BROADCASTER", null, 2);
                setAlarm(context, SystemClock.elapsedRealtime(), capPollInterval, true);
            }
        }

        /**
         * Cancels the pending alarm before unregistering, then clears the field so that a later
         * startAlarm can register again.
         */
        public static void stopAlarm(Context context) {
            if (context == null) {
                LogApi.e(SubscribeManager.TAG, "stopAlarm: ctx is null.");
            } else if (mCapPollBroadcastReceiver != null) {
                LogApi.d(SubscribeManager.TAG, "stopAlarm");
                resetAlarm(context);
                context.unregisterReceiver(mCapPollBroadcastReceiver);
                mCapPollBroadcastReceiver = null;
            }
        }

        /**
         * Converts seconds to milliseconds, e.g. 3600 becomes 3600000.
         */
        public static void setcapPollInterval(long interval) {
            capPollInterval = interval * 1000;
        }

        /**
         * Collects the number of every non-null contact entry and sends them through queryList
         * with subscribe type 0, which applies all of queryList's switch checks and filters.
         */
        public static void capabilityPoll() {
            List<BO_Phone> phones = ContactsManager.getInstance().getAllPhones();
            if (!phones.isEmpty()) {
                List<String> numbers = new ArrayList<>();
                for (BO_Phone phone : phones) {
                    if (phone != null) {
                        numbers.add(phone.getNumber());
                        StringBuilder sb = new StringBuilder();
                        sb.append("capabilityPoll phoneNumber(");
                        sb.append(phone.getNumber());
                        sb.append(")");
                        LogApi.d(SubscribeManager.TAG, sb.toString());
                    }
                }
                SubscribeManager.getInstance().queryList(numbers, 0);
            }
        }

        /**
         * Created once and cached, so the first context and action string used here define the
         * PendingIntent for later calls.
         */
        private static PendingIntent getPendingIntent(Context context) {
            if (pendingIntent == null) {
                Intent intent = new Intent();
                StringBuilder sb = new StringBuilder();
                sb.append(context.getPackageName());
                sb.append(BROADCAST_CAPABILITY_POLL);
                intent.setAction(sb.toString());
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }
            return pendingIntent;
        }

        @TargetApi(19)
        private static void setAlarm(Context context, long triggerAtTime, long interval, boolean exact) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent operation = getPendingIntent(context);
            if (exact) {
                am.cancel(operation);
            }
            am.set(2, triggerAtTime + interval, operation);
        }

        /**
         * Cancels through the cached PendingIntent so that it matches the alarm set by setAlarm.
         */
        private static void resetAlarm(Context context) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingIntent(context));
        }
    }

    /**
     * Same registration and scheduling pattern as CapabilityPollAlarm, but it re-queries the saved
     * retry list after the current refresh interval.
     */
    public static class SubRetryAlarm {
        private static final String BROADCAST_SUB_RETRY = ".SUB_RETRY";
        private static SubRetryReceiver mSubRetryReceiver;
        private static PendingIntent pendingIntent;

        public static class SubRetryReceiver extends BroadcastReceiver {
            private SubRetryReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                LogApi.d(SubscribeManager.TAG, "SubRetryReceiver refresh.");
                refreshSub();
            }
        }

        /**
         * The delay is read from getRefreshInterval at start time, which is 0 before
         * calcRefreshInterval has set it or before the singleton exists.
         */
        public static void startAlarm(Context context) {
            if (context == null) {
                LogApi.e(SubscribeManager.TAG, "startAlarm context is null");
            } else if (mSubRetryReceiver == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("sub startAlarm interval(ms):");
                sb.append(SubscribeManager.getRefreshInterval());
                LogApi.d(SubscribeManager.TAG, sb.toString());
                mSubRetryReceiver = new SubRetryReceiver();
                IntentFilter filterSubRetry = new IntentFilter();
                StringBuilder actionBuilder = new StringBuilder();
                actionBuilder.append(context.getPackageName());
                actionBuilder.append(BROADCAST_SUB_RETRY);
                filterSubRetry.addAction(actionBuilder.toString());
                context.registerReceiver(mSubRetryReceiver, filterSubRetry, "com.hihonor.rcs.RCS_BROADCASTER", null, 2);
                setAlarm(context, SystemClock.elapsedRealtime(), SubscribeManager.getRefreshInterval(), true);
            }
        }

        public static void stopAlarm(Context context) {
            if (context == null) {
                LogApi.e(SubscribeManager.TAG, "stopAlarm: ctx is null.");
            } else if (mSubRetryReceiver != null) {
                LogApi.d(SubscribeManager.TAG, "sub stopAlarm");
                clearAlarm(context);
                context.unregisterReceiver(mSubRetryReceiver);
                mSubRetryReceiver = null;
            }
        }

        /**
         * Does nothing before the singleton exists. The query type is only logged; the retry
         * itself uses the saved list and the saved polling type.
         */
        public static void refreshSub() {
            if (SubscribeManager.mInstance != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("sub retry type");
                sb.append(SubscribeManager.getInstance().getSubQryType());
                LogApi.d(SubscribeManager.TAG, sb.toString());
                SubscribeManager subscribeManager = SubscribeManager.getInstance();
                subscribeManager.queryList(SubscribeManager.arUriLst, subscribeManager.getSubPollingType());
            }
        }

        @TargetApi(19)
        private static void setAlarm(Context context, long triggerAtTime, long interval, boolean exact) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent operation = getPendingIntent(context);
            if (exact) {
                am.cancel(operation);
            }
            am.set(2, triggerAtTime + interval, operation);
        }

        /**
         * Cancels through the same cached PendingIntent that setAlarm used.
         */
        private static void clearAlarm(Context context) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingIntent(context));
        }

        /**
         * Cached like the poll alarm's PendingIntent; the action uses the package-prefixed retry
         * suffix, so the two alarms do not cancel each other.
         */
        private static PendingIntent getPendingIntent(Context context) {
            if (pendingIntent == null) {
                Intent intent = new Intent();
                StringBuilder sb = new StringBuilder();
                sb.append(context.getPackageName());
                sb.append(BROADCAST_SUB_RETRY);
                intent.setAction(sb.toString());
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 67108864);
            }
            return pendingIntent;
        }
    }
}
