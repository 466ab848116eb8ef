/*
 * Reads device and SIM details and drives RCS (Rich Communication Services) settings through
 * reflective calls, and logs memory usage. Most public methods first fetch the default data
 * subscription id by reflection, then pass that id, or a slot index derived from it, to telephony
 * methods looked up by name at run time. Reflection failures of the five caught kinds are logged
 * and turned into a fallback return, such as null, -1 or a plain TelephonyManager value, rather
 * than thrown. The memory helpers parse the system memory file into a map, format it for a log
 * line, and can repeat that log on a shared daemon timer started at most once.
 */
package com.hihonor.rcs.utils;

import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.sci.SciLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SysInfoUtil {
    /**
     * Slot indices accepted by getSlotIdBySubId; any other index reported by the platform is
     * replaced there by -1.
     */
    public static final int SLOT_1 = 0;
    public static final int SLOT_2 = 1;
    private static String TAG = "SysInfoUtil";
    private static final String CHINA_MCC = "460";
    /**
     * Combined with CHINA_MCC in isCtccSimCard, so only the exact five-character operator codes
     * "46003", "46005" and "46011" match.
     */
    private static final String[] CTCC_MNCS = {"03", "05", "11"};
    /**
     * Repeat period of the memory log in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int PRINT_MEM_TIMER = 5 * 60 * 1000;
    private static final String PROPERTY_CDMA_QUIET = "ro.config.cdma_quiet";
    private static final String PROPERTY_LTE_ON_CDMA_DEVICE = "telephony.lteOnCdmaDevice";
    /**
     * The lte-on-CDMA property must equal this string exactly for isSupportCdma to report support.
     */
    private static final String IS_LTE_ON_CDMA_DEVICE = "1";
    /**
     * Prefix that getCdmaGsmImsi looks for among the comma-separated IMSIs returned for a slot.
     */
    private static final String CTCC_4G_MCCMNC = "46011";
    /**
     * Two fixed decimal places, so a usage of 18.75 percent is logged as "18.75".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Formatter for the default locale, so grouping separators follow the device locale.
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Set once by startPrintSysMemInfo and never cleared, so it doubles as the flag that the
     * periodic log has already started.
     */
    private static Timer mTimer;


    /**
     * Returns the IMSI of the default data subscription, or null when the context is null or a
     * caught reflection error occurs. A per-subscription TelephonyManager is built with
     * createForSubscriptionId; if the current network operator code belongs to CTCC_MNCS and the
     * device reports CDMA support, the IMSI comes from getCdmaGsmImsi, otherwise from
     * getSubscriberId.
     */
    public static String getDataCardIMSI(Context mContext) {
        if(mContext == null) {
            SciLog.e(TAG, "getDataCardIMSI failed context is null ");
            return null;
        }
        String imsi = null;
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // getDefaultDataSubscriptionId is static, so the receiver handed to invoke is ignored
            // and passing the Class object works.
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method m =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) m.invoke(cls);
            SciLog.i(TAG,"getDataCardIMSI subid:" + subid);

            Method method = telephonyManager.getClass().getMethod(
                    "createForSubscriptionId", Integer.TYPE);
            TelephonyManager telephonyManager2 = (TelephonyManager) method.invoke(telephonyManager, subid);

            // The network operator code, not the SIM operator code, decides the branch below, so
            // the result depends on the network the subscription is on.
            String mccMnc = telephonyManager2.getNetworkOperator();
            // Evaluated before the operator check, so both system properties are read on every
            // call.
            boolean isSupportCdma = isSupportCdma();
            SciLog.i(TAG,"getDataCardIMSI isSupportCdma:" + isSupportCdma);
            if (isCtccSimCard(mccMnc) && isSupportCdma) {
                SciLog.i(TAG,"getDataCardIMSI isCtccSimCard");
                imsi = getCdmaGsmImsi(subid);
            } else {
                imsi = telephonyManager2.getSubscriberId();
            }
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "getDataCardIMSI  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "getDataCardIMSI  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "getDataCardIMSI  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "getDataCardIMSI  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "getDataCardIMSI  failed InvocationTargetException: " + e.getMessage());
        }
        return imsi;
    }

    /**
     * Looks up the combined CDMA/GSM IMSI list for a subscription and returns the first entry
     * starting with CTCC_4G_MCCMNC, or null when the list is empty, no entry matches, or a caught
     * reflection error occurs.
     */
    private static String getCdmaGsmImsi(int subId) {
        try {
            // The slot index, which may be -1 when getSlotIdBySubId rejects the platform value, is
            // what gets passed to the lookup below.
            int slotId = getSlotIdBySubId(subId);

            Class<?> cls = Class.forName("com.hihonor.android.telephony.HwTelephonyManager");
            Method m =  cls.getMethod("getDefault");
            // getDefault is static, so invoking it on the Class object yields the instance used
            // for the next call.
            Object hwTMObj = m.invoke(cls);

            Method method = cls.getMethod("getCdmaGsmImsiForSubId",int.class);
            String cdmaGsmImsi = (String) method.invoke(hwTMObj, slotId);
            if(TextUtils.isEmpty(cdmaGsmImsi)) {
                return null;
            }

            // For a result holding two comma-separated entries where only the second starts with
            // CTCC_4G_MCCMNC, the loop skips the first and returns the second; entries are
            // compared without trimming.
            String[] imsis = cdmaGsmImsi.split(",");
            for(String imsi : imsis) {
                if(imsi.startsWith(CTCC_4G_MCCMNC)) {
                    return imsi;
                }
            }

        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "getCdmaGsmImsi  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "getCdmaGsmImsi  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "getCdmaGsmImsi  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "getCdmaGsmImsi  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "getCdmaGsmImsi  failed InvocationTargetException: " + e.getMessage());
        }

        return null;
    }

    /**
     * True only when the code equals CHINA_MCC followed by one of CTCC_MNCS exactly; a null or
     * empty code returns false without logging.
     */
    private static boolean isCtccSimCard(String mccMnc) {
        if (TextUtils.isEmpty(mccMnc)) {
            return false;
        }

        for (String mnc : CTCC_MNCS) {
            if (mccMnc.equals(CHINA_MCC + mnc)) {
                SciLog.i(TAG,"ctccSimCheck: return true!");
                return true;
            }
        }
        SciLog.i(TAG,"ctccSimCheck: return false!");
        return false;
    }

    /**
     * Reports CDMA support when the quiet property is false and the lte-on-CDMA property equals
     * "1"; any caught reflection error yields false.
     */
    private static boolean isSupportCdma() {
        try {
            Class<?> cls = Class.forName("com.hihonor.android.os.SystemPropertiesEx");
            Method m1 =  cls.getMethod("getBoolean" , String.class , boolean.class);
            // Defaults to false when the property is absent; a result that is not a Boolean leaves
            // cdma_quiet false.
            Object o = m1.invoke(cls, PROPERTY_CDMA_QUIET , false);
            boolean cdma_quiet = false;
            if(o instanceof Boolean) {
                Boolean b = (Boolean) o;
                cdma_quiet = b.booleanValue();
            }

            Method m2 =  cls.getMethod("get" , String.class , String.class);
            // The empty default never equals "1", so a missing property means no support.
            o = m2.invoke(cls, PROPERTY_LTE_ON_CDMA_DEVICE , "");
            boolean lteOnCdmaDevice = false;
            if(o instanceof String) {
                lteOnCdmaDevice = ((String) o).equals(IS_LTE_ON_CDMA_DEVICE);
            }
            return !cdma_quiet && lteOnCdmaDevice;

        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "isSupportCdma NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "isSupportCdma NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "isSupportCdma IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "isSupportCdma IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "isSupportCdma InvocationTargetException: " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns the IMEI of the slot that carries the default data subscription. The subscription id
     * is mapped to a slot with getSlotId and passed to getImei(int); when one of the caught
     * reflection errors occurs, the method falls back to the no-argument getDeviceId.
     */
    public static String getDataCardIMEI(Context mContext) {
        if(mContext == null) {
            SciLog.e(TAG, "getDataCardIMEI context is null");
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method m =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) m.invoke(cls);
            SciLog.i(TAG,"getDataCardIMEI subid:" + subid);

            Method m2 =  cls.getMethod("getSlotId", Integer.TYPE);
            int slotId = (int) m2.invoke(cls, subid);
            SciLog.i(TAG,"getDataCardIMEI soltId:" + slotId);

            Method method = telephonyManager.getClass().getMethod("getImei", Integer.TYPE);
            return (String) method.invoke(telephonyManager, slotId);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "getDataCardIMEI  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "getDataCardIMEI  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "getDataCardIMEI  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "getDataCardIMEI  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "getDataCardIMEI  failed InvocationTargetException: " + e.getMessage());
        }
        // Reached only after one of the caught reflection errors, because the try block returns on
        // success.
        return telephonyManager.getDeviceId();
    }

    /**
     * Returns the SIM state for the slot holding the default data subscription, using the same
     * subscription-to-slot lookup as getDataCardIMEI. A null context yields SIM_STATE_UNKNOWN; a
     * caught reflection error falls back to the default getSimState.
     */
    public static int getDataCardSimState(Context mContext) {
        if(mContext == null) {
            SciLog.e(TAG, "getDataCardSimState context is null");
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method m =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) m.invoke(cls);
            SciLog.i(TAG,"getDataCardIMEI subid:" + subid);

            Method m2 =  cls.getMethod("getSlotId", Integer.TYPE);
            int slotId = (int) m2.invoke(cls, subid);

            Method method = telephonyManager.getClass().getMethod("getSimState", Integer.TYPE);
            return (int) method.invoke(telephonyManager, slotId);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "getDataCardSimState  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "getDataCardSimState  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "getDataCardSimState  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "getDataCardSimState  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "getDataCardSimState  failed InvocationTargetException: " + e.getMessage());
        }
        return telephonyManager.getSimState();
    }

    /**
     * Returns the default data subscription id, or -1 when one of the caught reflection errors
     * occurs.
     */
    public static int getDefaultSubId() {
        int subid = -1;
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method m =  cls.getMethod("getDefaultDataSubscriptionId");
            subid = (int) m.invoke(cls);
            SciLog.i(TAG,"getDefaultSubId subid:" + subid);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "getDefaultSubId  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "getDefaultSubId  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "getDefaultSubId  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "getDefaultSubId  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "getDefaultSubId  failed InvocationTargetException: " + e.getMessage());
        }
        return subid;
    }

    /**
     * Closes the given stream if it is not null and logs an IOException instead of throwing it, so
     * several streams can be closed in sequence inside a finally block.
     */
    private static void closeFileStreamNotThrow(Closeable closeFile) {
        if (closeFile != null) {
            try {
                closeFile.close();
            } catch (IOException e) {
                SciLog.e(TAG, "closeFileStreamNotThrow close file error: " + e.getMessage());
            }
        }
    }

    /**
     * Parses the system memory file into a map from field name to size in bytes as a decimal
     * string. A missing or unreadable file leaves the map empty or partial rather than failing the
     * call.
     */
    public static HashMap<String,String> getSysMemoryInfo() {
        HashMap<String,String> map = new HashMap<String, String>();
        FileInputStream meminfo = null;
        InputStreamReader inmeminfo = null;
        BufferedReader reader = null;
        String[] items = null;

        String memInfo = "/proc/meminfo";
        try {
            meminfo = new FileInputStream(memInfo);
            inmeminfo = new InputStreamReader(meminfo, "UTF-8");
            reader = new BufferedReader(inmeminfo);
            String line = "";
            while ((line = reader.readLine()) != null) {
                // A line such as "MemFree:  2048 kB" splits into three items; lines without a unit
                // split into two and are skipped.
                items = line.split("\\s+");
                if (items.length == 3) {
                    String key = items[0];
                    // Drops the trailing colon, so "MemFree:" becomes the key "MemFree".
                    String item = key.substring(0, key.length() - 1);
                    try {
                        // Values are in kB: 2048 becomes 2048 * 1024 = 2097152. The 1024L factor
                        // makes the product a long, but parseInt still rejects numbers above the
                        // int range, and such a line is logged and skipped.
                        long value = Integer.parseInt(items[1]) * 1024L;
                        map.put(item, String.valueOf(value));
                    } catch (NumberFormatException ex) {
                        SciLog.e(TAG, "getSysMemoryInfo(): NumberFormatException: " + ex.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            SciLog.e(TAG, "Read file error: " + e.getMessage());
        } finally {
            // Closed from the outermost wrapper inward; each close is guarded, so one failure does
            // not stop the others.
            closeFileStreamNotThrow(reader);
            closeFileStreamNotThrow(inmeminfo);
            closeFileStreamNotThrow(meminfo);
        }
        return map;
    }

    /**
     * Formats with the shared locale formatter, for example 2097152 as "2,097,152" in an English
     * locale; an ArithmeticException from formatting yields an empty string.
     */
    private static String format(long number) {
        try {
            return numberFormat.format(number);
        } catch (ArithmeticException e) {
            SciLog.e(TAG, "Format value failed, value=" + number);
            return "";
        }
    }

    /**
     * Parses a decimal string and formats it like format(long); null or unparsable input yields an
     * empty string, so a field absent from the memory map logs as blank.
     */
    private static String format(String str) {
        if (str != null) {
            try {
                long number = Long.parseLong(str);
                return format(number);
            } catch (NumberFormatException e) {
                SciLog.e(TAG, "Format string failed, str=" + str);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Logs one line with total and free system memory from getSysMemoryInfo plus this process's
     * maximum heap and heap usage percentage.
     */
    public static void printSysMemInfo() {
        Runtime cmuRuntime = Runtime.getRuntime();
        if (cmuRuntime == null) {
            SciLog.e(TAG, "printSysMemInfo: cmuRuntime is null");
            return;
        }
        StringBuffer msgStr;
        long freeMem = cmuRuntime.freeMemory();
        long maxMem = cmuRuntime.maxMemory();
        long totalMem = cmuRuntime.totalMemory();
        // Used heap is allocated minus free, measured against the maximum heap rather than the
        // current total: with 64 MB allocated, 16 MB free and 256 MB maximum, usage is 48 / 256 *
        // 100 = 18.75.
        long usedMem = totalMem - freeMem;
        double memUsage = (100.0D * usedMem) / maxMem;
        HashMap<String, String> sysMemInfo = getSysMemoryInfo();
        String sysMemTotal = format(sysMemInfo.get("MemTotal"));
        String sysMemFree = format(sysMemInfo.get("MemFree"));
        String process_maxMem = format(maxMem);
        String memUsageStr = decimalFormat.format(memUsage);
        msgStr = new StringBuffer();
        msgStr.append("Memory info of system<");
        msgStr.append("MemTotal=").append(sysMemTotal).append(", ");
        msgStr.append("MemFree=").append(sysMemFree).append(">; ");
        msgStr.append("Memory info of process<");
        msgStr.append("MemMax=").append(process_maxMem).append(", ");
        msgStr.append("MemRate=").append(memUsageStr).append(">.");
        SciLog.i(TAG, msgStr.toString());
    }

    /**
     * Starts logging memory immediately and then every PRINT_MEM_TIMER milliseconds, returning
     * true. A second call returns false without scheduling anything, and synchronization on the
     * class keeps two concurrent calls from both creating a timer.
     */
    public static synchronized boolean startPrintSysMemInfo() {
        if (mTimer != null) {
            SciLog.i(TAG, "The task is started.");
            return false;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught inside the task because an exception escaping a TimerTask
                // kills the Timer thread and stops all later runs.
                try {
                    printSysMemInfo();
                } catch (Exception e) {
                    SciLog.e(TAG, "printSysMemInfo failed, error msg is: " + e.getMessage());
                }
            }
        };
        SciLog.i(TAG, "Start to print system mem info circularly.");
        // A daemon timer, so its thread does not keep the process alive on its own.
        mTimer = new Timer(true);
        mTimer.schedule(timerTask, 0, PRINT_MEM_TIMER);
        return true;
    }

    /**
     * Maps a subscription id to a slot index through the class loaded by name, returning only
     * SLOT_1 or SLOT_2; any other index and any caught reflection error give -1.
     */
    public static int getSlotIdBySubId(int default_id) {
            try {
                Class<?> cla2 = Class.forName("com.hihonor.android.telephony.SubscriptionManagerEx");
                Method method2 = cla2.getMethod("getSlotIndex", int.class);
                int slotId = (int) method2.invoke(cla2, default_id);
                SciLog.i(TAG,"getSlotIdBySubId slotId:" + slotId);
                if(slotId == SLOT_1 || slotId == SLOT_2) {
                    return slotId;
                }
            } catch (ClassNotFoundException e) {
                SciLog.e(TAG,"getSlotIdBySubId failed NoSuchMethodException: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                SciLog.e(TAG,"getSlotIdBySubId failed NoSuchMethodException: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                SciLog.e(TAG,"getSlotIdBySubId failed IllegalArgumentException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                SciLog.e(TAG,"getSlotIdBySubId failed IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                SciLog.e(TAG,"getSlotIdBySubId failed InvocationTargetException: " + e.getMessage());
            }

        return -1;
    }

    /**
     * Queries the RCS switch state for the default data subscription, passing the caller's Message
     * to the reflected method. The boolean it returns is only logged; nothing is returned to the
     * caller, and caught reflection errors are only logged.
     */
    public static void getRcsSwitchState(Message onComplete) {
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method method =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) method.invoke(cls);
            SciLog.i(TAG,"getRcsSwitchState subid:" + subid);

            // Loaded from a different package name than the class used in getCdmaGsmImsi;
            // getDefault is static, so the Class object serves as the receiver.
            cls = Class.forName("android.telephony.HwTelephonyManager");
            method = cls.getMethod("getDefault");
            Object o = method.invoke(cls);

            method = cls.getMethod("getRcsSwitchState", Integer.TYPE, Message.class);
            boolean ret = (boolean) method.invoke(o,subid ,onComplete);
            SciLog.i(TAG,"getRcsSwitchState, ret:" + ret);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "getRcsSwitchState  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "getRcsSwitchState  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "getRcsSwitchState  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "getRcsSwitchState  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "getRcsSwitchState  failed InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * Sets the RCS switch for the default data subscription to the given value, passing null as
     * the Message argument. The boolean result is only logged, and caught reflection errors are
     * logged without being reported to the caller.
     */
    public static void setRcsSwitch(int swithc) {
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method method =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) method.invoke(cls);
            SciLog.i(TAG,"setRcsSwitch subid:" + subid + ", switchState:" + swithc);

            cls = Class.forName("android.telephony.HwTelephonyManager");
            method = cls.getMethod("getDefault");
            Object o = method.invoke(cls);

            method = cls.getMethod("setRcsSwitch", Integer.TYPE, Integer.TYPE, Message.class);
            boolean ret = (boolean) method.invoke(o,subid, swithc,null);
            SciLog.i(TAG,"setRcsSwitch, ret:" + ret);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "setRcsSwitch  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "setRcsSwitch  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "setRcsSwitch  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "setRcsSwitch  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "setRcsSwitch  failed InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * Passes the RCS capability and device configuration values, together with the default data
     * subscription id and a null Message, to the reflected setDmRcsConfig. The boolean result is
     * only logged.
     */
    public static void setDmRcsConfig(int rcsCapability, int devConfig) {
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method method =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) method.invoke(cls);
            SciLog.i(TAG,"setDmRcsConfig subid:" + subid + ", rcsCapability:" + rcsCapability
                    + ", devConfig:" + devConfig);

            cls = Class.forName("android.telephony.HwTelephonyManager");
            method = cls.getMethod("getDefault");
            Object o = method.invoke(cls);

            method = cls.getMethod("setDmRcsConfig", Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, Message.class);
            boolean ret = (boolean) method.invoke(o,subid, rcsCapability, devConfig,null);
            SciLog.i(TAG,"setDmRcsConfig, ret:" + ret);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "setDmRcsConfig  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "setDmRcsConfig  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "setDmRcsConfig  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "setDmRcsConfig  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "setDmRcsConfig  failed InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * Passes the given P-CSCF string, together with the default data subscription id and a null
     * Message, to the reflected setDmPcscf. The value is logged as it stands, and the boolean
     * result is only logged.
     */
    public static void setDmPcscf(String pcscf) {
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            Method method =  cls.getMethod("getDefaultDataSubscriptionId");
            int subid = (int) method.invoke(cls);
            SciLog.i(TAG,"setDmPcscf subid:" + subid + ", pcscf:'" + pcscf + "'");

            cls = Class.forName("android.telephony.HwTelephonyManager");
            method = cls.getMethod("getDefault");
            Object o = method.invoke(cls);

            method = cls.getMethod("setDmPcscf", Integer.TYPE, String.class, Message.class);
            boolean ret = (boolean) method.invoke(o,subid, pcscf,null);
            SciLog.i(TAG,"setDmPcscf, ret:" + ret);
        } catch (ClassNotFoundException e) {
            SciLog.e(TAG, "setDmPcscf  failed NoSuchMethodException:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            SciLog.e(TAG, "setDmPcscf  failed NoSuchMethodException:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            SciLog.e(TAG, "setDmPcscf  failed IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            SciLog.e(TAG, "setDmPcscf  failed IllegalAccessException:  " + e.getMessage());
        } catch (InvocationTargetException e) {
            SciLog.e(TAG, "setDmPcscf  failed InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * Returns true on every call without checking the platform version.
     */
    public static boolean isKitKatOrLater() {
        return true;
    }
}
