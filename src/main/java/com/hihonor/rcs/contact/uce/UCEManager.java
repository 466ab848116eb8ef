/*
 * Reads and writes subscribe and capability-discovery settings stored as text through
 * SciCfg.getDmParamNative and setDmParamNative, keyed by the path constants. Each getter starts
 * from a default and parses the stored text if it is non-empty. Some getters then convert seconds
 * to milliseconds or clamp to bounds. A getter keeps its default when the text is missing, empty
 * or not a number. Nothing is cached, so every call reads the configuration again. Helpers convert
 * between lists, sets and arrays and remove duplicates from a list.
 */
package com.hihonor.rcs.contact.uce;

import android.annotation.TargetApi;
import android.os.Build;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCfg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * TargetApi only tells Android lint which API level the class may use; it has no runtime effect.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class UCEManager {
    public static final String TAG = "UCEManager";

    private static final String DM_PATH_BAD_EVENT_STATUS = "./HonorExt/Other/PRESENCE/BadEventFlag";
    private static final String DM_PATH_BAD_EVENT_EXPIRY = "./HonorExt/Other/PRESENCE/BadEventExpiry";
    public static final String SOURCE_THROTTLE_PUBLISH = "./OMA_PRESENCE/RCS/SOURCE-THROTTLE-PUBLISH";

    public static final String CAPABILITY_POLL_INTERVAL = "./CapDiscovery/Ext/RCS-e/CapabilityPollInterval";
    public static final String CAPABILITY_INFO_EXPIRY = "./CapDiscovery/Ext/RCS-e/capInfoExpiry";
    public static final String NON_RCS_CAPABILITY_INFO_EXPIRY = "./CapDiscovery/Ext/RCS-e/nonRCScapInfoExpiry";
    public static final String MAX_NUMBERS_IN_SUB_REQUEST = "./CapDiscovery/Ext/RCS-e/MaxNumberOfEntriesInRequestContainedList";
    public static final String POLLING_RATE = "./CapDiscovery/Ext/RCS-e/pollingRate";
    public static final String POLLING_RATE_PERIOD = "./CapDiscovery/Ext/RCS-e/pollingRatePeriod";
    private static final long DEFAULT_SOURCE_THROTTLE_PUBLISH = TimeUnit.SECONDS.toMillis(30);
    private static final long SOURCE_THROTTLE_PUBLISH_MIN = TimeUnit.SECONDS.toMillis(1);
    /**
     * Bounds in milliseconds, 1000 to 10000000, compared after the stored seconds are multiplied
     * by 1000.
     */
    private static final long SOURCE_THROTTLE_PUBLISH_MAX = TimeUnit.SECONDS.toMillis(10000);

    private static final long DEFAULT_CAPABILITY_INFO_EXPIRY = TimeUnit.HOURS.toMillis(6);
    private static final long DEFAULT_NON_RCS_CAPABILITY_INFO_EXPIRY = TimeUnit.HOURS.toMillis(72);
    private static final long DEFAULT_CAPABILITY_POLL_INTERVAL = 625000;
    private static final long CAPABILITY_POLL_INTERVAL_MIN = 1;
    private static final long CAPABILITY_POLL_INTERVAL_MAX = 36000000;
    private static final int DEFAULT_MAX_NUMBERS_IN_SUB_REQUEST = 100;
    private static final int MAX_NUMBERS_IN_SUB_REQUEST_MIN = 0;
    private static final int MAX_NUMBERS_IN_SUB_REQUEST_MAX = 10000;
    private static final int DEFAULT_POLLING_RATE = 10;
    private static final long DEFAULT_POLLING_RATE_PERIOD = TimeUnit.SECONDS.toMillis(1);

    /**
     * Returns 0 when the text is missing, empty or not an integer; setBadEventStatus writes
     * decimal text, so setBadEventStatus(3) followed by getBadEventStatus() gives 3.
     */
    public int getBadEventStatus() {
        String value = SciCfg.getDmParamNative(DM_PATH_BAD_EVENT_STATUS);
        int ret = 0;

        if (value != null && value.length() > 0) {
            try {
                ret = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse bad event status throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getBadEventStatus return value=" + ret);
        return ret;
    }

    /**
     * Returned as parsed, with no unit conversion or clamping; 0 on missing or bad text.
     */
    public long getBadEventExpiry() {
        String value = SciCfg.getDmParamNative(DM_PATH_BAD_EVENT_EXPIRY);
        long ret = 0;

        if (value != null && value.length() > 0) {
            try {
                ret = Long.parseLong(value);
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse bad event expiry throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getBadEventExpiry return value=" + ret);
        return ret;
    }

    public void setBadEventStatus(int status) {
        SciCfg.setDmParamNative(DM_PATH_BAD_EVENT_STATUS,
                String.valueOf(status));
    }

    public void setBadEventExpiry(long expiry) {
        SciCfg.setDmParamNative(DM_PATH_BAD_EVENT_EXPIRY,
                String.valueOf(expiry));
    }

    public long getSourceThrottlePublish() {
        String value = SciCfg.getDmParamNative(SOURCE_THROTTLE_PUBLISH);
        long ret = DEFAULT_SOURCE_THROTTLE_PUBLISH;

        if (value != null && value.length() > 0) {
            try {
                ret = Long.parseLong(value);
                // The stored value is in seconds: "45" gives 45000 ms.
                ret = ret * 1000;
                // Clamping happens only when SciCfg.getSuptEabPres() is true: without it "0"
                // yields 0 ms and "20000" yields 20000000 ms, with it they become 1000 ms and
                // 10000000 ms.
                if (SciCfg.getSuptEabPres()) {
                    if (ret < SOURCE_THROTTLE_PUBLISH_MIN) {
                        ret = SOURCE_THROTTLE_PUBLISH_MIN;
                    } else if (ret > SOURCE_THROTTLE_PUBLISH_MAX) {
                        ret = SOURCE_THROTTLE_PUBLISH_MAX;
                    }
                }
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse source throttle publish throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getSourceThrottlePublish return value=" + ret);
        return ret;
    }

    public long getCapabilityPollInterval() {
        String value = SciCfg.getDmParamNative(CAPABILITY_POLL_INTERVAL);
        long ret = DEFAULT_CAPABILITY_POLL_INTERVAL;

        if (value != null && value.length() > 0) {
            try {
                ret = Long.parseLong(value);
                // The stored number is clamped as is, with no unit conversion: "0" gives 1 and
                // "50000000" gives 36000000.
                if (ret < CAPABILITY_POLL_INTERVAL_MIN) {
                    ret = CAPABILITY_POLL_INTERVAL_MIN;
                } else if (ret > CAPABILITY_POLL_INTERVAL_MAX) {
                    ret = CAPABILITY_POLL_INTERVAL_MAX;
                }
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse capability poll interval throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getCapabilityPollInterval return value=" + ret);
        return ret;
    }

    public long getCapabilityExpiry() {
        String value = SciCfg.getDmParamNative(CAPABILITY_INFO_EXPIRY);
        long ret = DEFAULT_CAPABILITY_INFO_EXPIRY;

        if (value != null && value.length() > 0) {
            try {
                // Seconds to milliseconds with no clamping: "3600" gives 3600000;
                // TimeUnit.toMillis saturates at the long limits instead of overflowing, and
                // negative values pass through.
                ret = TimeUnit.SECONDS.toMillis(Long.parseLong(value));
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse capability info expiry throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getCapabilityExpiry return value=" + ret);
        return ret;
    }

    public long getNonRcsCapabilityExpiry() {
        String value = SciCfg.getDmParamNative(NON_RCS_CAPABILITY_INFO_EXPIRY);
        long ret = DEFAULT_NON_RCS_CAPABILITY_INFO_EXPIRY;

        if (value != null && value.length() > 0) {
            try {
                // Same conversion as getCapabilityExpiry; only the default differs, 72 hours or
                // 259200000 ms.
                ret = TimeUnit.SECONDS.toMillis(Long.parseLong(value));
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse Non RCS capability expiry throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getNonRcsCapabilityExpiry return value=" + ret);
        return ret;
    }

    public int getMaxNumbersInSubRequest() {
        String value = SciCfg.getDmParamNative(MAX_NUMBERS_IN_SUB_REQUEST);
        int ret = DEFAULT_MAX_NUMBERS_IN_SUB_REQUEST;

        if (value != null && value.length() > 0) {
            try {
                ret = Integer.parseInt(value);
                // "-5" becomes 0 and "20000" becomes 10000.
                if (ret < MAX_NUMBERS_IN_SUB_REQUEST_MIN) {
                    ret = MAX_NUMBERS_IN_SUB_REQUEST_MIN;
                } else if (ret > MAX_NUMBERS_IN_SUB_REQUEST_MAX) {
                    ret = MAX_NUMBERS_IN_SUB_REQUEST_MAX;
                }
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse max numbers in subscribe request throws NumberFormatException");
            }
        }
        LogApi.d(TAG, "getMaxNumbersInSubRequest return value=" + ret);
        return ret;
    }

    public int getPollingRate() {
        String value = SciCfg.getDmParamNative(POLLING_RATE);
        int ret = DEFAULT_POLLING_RATE;

        if (value != null && value.length() > 0) {
            try {
                // No clamping, so 0 or a negative value is returned unchanged.
                ret = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse polling rate throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getPollingRate return value=" + ret);
        return ret;
    }

    public long getPollingRatePeriod() {
        String value = SciCfg.getDmParamNative(POLLING_RATE_PERIOD);
        long ret = DEFAULT_POLLING_RATE_PERIOD;

        if (value != null && value.length() > 0) {
            try {
                // "2" gives 2000 ms.
                ret = TimeUnit.SECONDS.toMillis(Long.parseLong(value));
            } catch (NumberFormatException e) {
                LogApi.e(TAG, "parse polling rate period throws NumberFormatException");
            }
        }

        LogApi.d(TAG, "getPollingRatePeriod return value=" + ret);
        return ret;
    }

    public String[] list2Array(List<String> list) {
        // Null and empty input both give a zero-length array rather than null; otherwise the
        // elements keep list order.
        if (list == null || list.isEmpty()) {
            return new String[0];
        }

        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }

        return array;
    }

    public Set<String> list2Set(List<String> list) {
        // Unlike the array helpers, null or empty input gives null rather than an empty set, so
        // callers must check; duplicates collapse, e.g. [a, b, a] gives {a, b}.
        if (list == null || list.isEmpty()) {
            return null;
        }

        Set<String> set = new HashSet<>();
        set.addAll(list);

        return set;
    }

    public String[] set2Array(Set<String> set) {
        if (set == null || set.isEmpty()) {
            return new String[0];
        }

        String[] array = new String[set.size()];
        int i = 0;
        // The array follows the set's iteration order, which for a HashSet is not insertion order.
        for (Iterator<String> it = set.iterator(); it.hasNext();) {
            array[i++] = it.next();
        }

        return array;
    }

    public void removeDuplicate(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Deduplicates in place through a HashSet, so the list keeps one copy of each value but
        // loses its order; the list must be modifiable, since clear and addAll change it.
        Set<String> set = new HashSet<String>();
        set.addAll(list);

        list.clear();
        list.addAll(set);
        set.clear();
    }
}
