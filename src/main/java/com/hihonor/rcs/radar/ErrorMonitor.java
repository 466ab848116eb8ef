/*
 * Static front door for error telemetry: callers pass an event id from RADAR_EVENT_CODE plus some
 * of an error type, error code, network type, thread id and reason. Each reportRadarEvent overload
 * either logs those values or forwards them to the RadarManager singleton. The flag set by init
 * alone decides which path is taken, and init with enable true also creates the manager. Forwarded
 * events are throttled, queued and sent later on another thread, so these methods return at once
 * and report no result.
 */
package com.hihonor.rcs.radar;

import android.content.Context;

import com.hihonor.rcs.utils.logger.Logger;

public class ErrorMonitor {
    /**
     * ERROR_TYPE_* values are passed as the errorType argument and are read together with the
     * event they are reported under, so the same number recurs across groups with a different
     * meaning in each; RadarManager writes errorType at stream index 0.
     */
    public static final int ERROR_TYPE_BUSINESS_RESTRICTED_DM_VERSION_0 = 1;
    public static final int ERROR_TYPE_BUSINESS_RESTRICTED_DM_VERSION_MINUS_ONE = 1;
    public static final int ERROR_TYPE_BUSINESS_RESTRICTED_DM_VERSION_MINUS_THREE = 3;
    public static final int ERROR_TYPE_BUSINESS_RESTRICTED_DM_VERSION_MINUS_TWO = 2;
    public static final int ERROR_TYPE_BUSINESS_RESTRICTED_VOLTE_OFF = 4;
    public static final int ERROR_TYPE_GROUP_ACTIVATE = 2;
    public static final int ERROR_TYPE_GROUP_CHAT = 2;
    public static final int ERROR_TYPE_GROUP_CHAT_RECEIVE_FILE_FAILED = 4;
    public static final int ERROR_TYPE_GROUP_CHAT_SEND_FILE_FAILED = 3;
    public static final int ERROR_TYPE_GROUP_CREATE = 1;
    public static final int ERROR_TYPE_GROUP_LIST_SYNC_SBULIST = 1;
    public static final int ERROR_TYPE_GROUP_LIST_SYNC_SUBCONF = 2;
    public static final int ERROR_TYPE_MESSAGE_RECEIVE_EMPTY_MESSAGE = 2;
    public static final int ERROR_TYPE_MESSAGE_RECEIVE_PUBLIC_MESSAGE = 1;
    public static final int ERROR_TYPE_SERVER_DISCONNECTED_DELETE_GROUP = 1;
    public static final int ERROR_TYPE_SERVER_DISCONNECTED_FILETRANSFER = 2;
    public static final int ERROR_TYPE_SERVER_FORBIDDEN_DM511 = 1;
    public static final int ERROR_TYPE_SERVER_FORBIDDEN_SIP403 = 2;
    public static final int ERROR_TYPE_SERVER_NO_RESPONSE_DNS = 2;
    public static final int ERROR_TYPE_SERVER_NO_RESPONSE_OTP = 1;
    public static final int ERROR_TYPE_SERVER_NO_RESPONSE_SIP_TIMEOUT = 3;
    public static final int ERROR_TYPE_SINGLE_CHAT = 1;
    public static final int ERROR_TYPE_SINGLE_CHAT_RECEIVE_FILE_FAILED = 2;
    public static final int ERROR_TYPE_SINGLE_CHAT_SEND_FILE_FAILED = 1;
    /**
     * ERR_* values are passed as eventCode and land in the errorCode slot: single-chat codes run
     * from 101 to 105 and group-chat codes from 201 to 204.
     */
    public static final int ERR_GROUP_CHAT_RECEIVE_FILE_FAILED = 204;
    public static final int ERR_GROUP_CHAT_RECEIVE_MESSAGE_FAILED = 203;
    public static final int ERR_GROUP_CHAT_SEND_FILE_FAILED = 202;
    public static final int ERR_GROUP_CHAT_SEND_MESSAGE_FAILED = 201;
    public static final int ERR_REGISTER_ERR = 1;
    public static final int ERR_REGISTER_TIME_OUT = 2;
    public static final int ERR_SINGLE_CHAT_RECEIVE_FILE_FAILED = 104;
    public static final int ERR_SINGLE_CHAT_RECEIVE_MESSAGE_FAILED = 103;
    public static final int ERR_SINGLE_CHAT_RECEIVE_PUBLIC_MESSAGE = 105;
    public static final int ERR_SINGLE_CHAT_SEND_FILE_FAILED = 102;
    public static final int ERR_SINGLE_CHAT_SEND_MESSAGE_FAILED = 101;
    private static final String TAG = "ErrorMonitor";
    private static Logger logger = Logger.getLogger("ErrorMonitor");
    /**
     * Set only by init; while false, every report overload logs its arguments at error level and
     * returns, so nothing is sent before init or when radar is disabled.
     */
    private static boolean sRadarEnabled = false;

    /**
     * These ids become Message.what in RadarManager and must match the case labels of
     * CmdHandler.handleMessage; an id without a case, such as 12, is queued and then ignored.
     */
    public interface RADAR_EVENT_CODE {
        public static final int EVENT_BUSINESS_RESTRICTED = 4;
        public static final int EVENT_FILE_TRANSFER_FAILED = 8;
        public static final int EVENT_GROUP_CREATE_FAILED = 9;
        public static final int EVENT_GROUP_LIST_SYNC_FAILED = 10;
        public static final int EVENT_MESSAGE_RECEIVE_ERROR = 7;
        public static final int EVENT_MESSAGE_RECEIVE_FAILED = 6;
        public static final int EVENT_MESSAGE_SEND_FAILED = 5;
        public static final int EVENT_SERVER_DISCONNECTED = 11;
        public static final int EVENT_SERVER_FORBIDDEN = 2;
        public static final int EVENT_SERVER_NO_RESPONSE = 3;
        public static final int EVENT_SERVICE_STOPPED = 1;
    }

    /**
     * Call before reporting; enabling creates the RadarManager singleton and its handler thread
     * here. A second call cannot replace an existing manager, because createInstance builds one
     * only when none exists, and init(false) later turns reporting back into logging without
     * stopping the manager.
     */
    public static void init(boolean enable, Context context) {
        sRadarEnabled = enable;
        logger.info("ErrorMonitor, isRadarEnabled: " + sRadarEnabled);
        if (sRadarEnabled) {
            RadarManager.createInstance(context);
        }
    }

    /**
     * Reaches the manager only while radar is enabled; the singleton itself stays in place
     * afterwards.
     */
    public static void destroy() {
        if (sRadarEnabled) {
            RadarManager manager = RadarManager.getInstance();
            if (manager != null) {
                manager.destroy();
            }
        }
    }

    /**
     * Each overload fills the fields it lacks with 0 and the reason with null before calling the
     * six-argument RadarManager method; for example, reportRadarEvent(4, 2) becomes (4, 2, 0, 0,
     * 0, null).
     */
    public static void reportRadarEvent(int eventId, int eventResult) {
        if (!sRadarEnabled) {
            logger.error("Radar info { eventId:" + eventId + ", errorType:" + eventResult);
            return;
        }
        // The null check keeps a missing manager from throwing; the event is then dropped without
        // any log.
        RadarManager manager = RadarManager.getInstance();
        if (manager != null) {
            manager.reportRadarEvent(eventId, eventResult, 0, 0, 0, null);
        }
    }

    public static void reportRadarEvent(int eventId, String eventReason) {
        if (!sRadarEnabled) {
            logger.error("Radar info { eventId:" + eventId + ", reason:" + eventReason);
            return;
        }
        RadarManager manager = RadarManager.getInstance();
        if (manager != null) {
            manager.reportRadarEvent(eventId, 0, 0, 0, 0, eventReason);
        }
    }

    public static void reportRadarEvent(int eventId, int eventResult, String eventReason) {
        if (!sRadarEnabled) {
            logger.error("Radar info { eventId:" + eventId + ", errorType:" + eventResult + ", reason:" + eventReason);
            return;
        }
        RadarManager manager = RadarManager.getInstance();
        if (manager != null) {
            manager.reportRadarEvent(eventId, eventResult, 0, 0, 0, eventReason);
        }
    }

    public static void reportRadarEvent(int eventId, int eventResult, int eventCode, String eventReason) {
        if (!sRadarEnabled) {
            logger.error("Radar info { eventId:" + eventId + ", errorType: " + eventResult + ", errorCode:" + eventCode + ", reason:" + eventReason);
            return;
        }
        RadarManager manager = RadarManager.getInstance();
        if (manager != null) {
            manager.reportRadarEvent(eventId, eventResult, eventCode, 0, 0, eventReason);
        }
    }

    /**
     * Used where a chat thread matters: threadId fills the fifth slot, which CmdHandler reads for
     * events 9 and 10 to look up the group. The disabled-path log leaves threadId out.
     */
    public static void reportRadarEvent(int eventId, int eventResult, int eventCode, long threadId) {
        if (!sRadarEnabled) {
            logger.error("Radar info { eventId:" + eventId + ", errorType: " + eventResult + ", errorCode:" + eventCode);
            return;
        }
        RadarManager manager = RadarManager.getInstance();
        if (manager != null) {
            manager.reportRadarEvent(eventId, eventResult, eventCode, 0, threadId, null);
        }
    }

    /**
     * networkcode fills the netType slot, which CmdHandler reads only for events 5, 6 and 8.
     */
    public static void reportRadarEvent(int eventId, int eventResult, int eventCode, int networkcode, String eventReason) {
        if (!sRadarEnabled) {
            logger.error("Radar info { eventId:" + eventId + ", errorType: " + eventResult + ", errorCode:" + eventCode + ", netType: " + networkcode + ", reason:" + eventReason);
            return;
        }
        RadarManager manager = RadarManager.getInstance();
        if (manager != null) {
            manager.reportRadarEvent(eventId, eventResult, eventCode, networkcode, 0, eventReason);
        }
    }
}
