/*
 * Throttles error events and sends them through the RadarUtil event-stream calls on a background
 * thread. reportRadarEvent checks when the same event id was last sent, drops the event if that
 * was within 30 minutes, and otherwise packs its fields into a Bundle. It then posts the Bundle as
 * a Message whose what is the event id. CmdHandler receives that message on the manager's own
 * HandlerThread, picks a case by event id, writes a per-event subset of the Bundle fields into a
 * stream opened through RadarUtil, and closes the stream afterwards. getInstance returns null
 * until createInstance has run.
 */
package com.hihonor.rcs.radar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.im.ChatGroupInfo;
import app.im.ImMessageStore;

public class RadarManager {
    /**
     * 30 minutes in milliseconds (30 × 60 × 1000): the minimum gap between two sends of the same
     * event id.
     */
    private static final long MAX_REPORT_TIME_INTERVAL = 1800000;
    /**
     * Bundle keys shared by reportRadarEvent and CmdHandler; some call sites use the same strings
     * as literals, so a key must change in both forms together.
     */
    private static final String PARA_ERROR_CODE = "errorCode";
    private static final String PARA_ERROR_REASON = "reason";
    private static final String PARA_ERROR_TYPE = "errorType";
    private static final String PARA_NET_TYPE = "netType";
    private static final String PARA_THREAD_ID = "threadId";
    private static final String TAG = "RcsService, RadarManager";
    /**
     * Created once by createInstance and never cleared in this class; both accessors synchronize
     * on the class, so creation and reads see the same value.
     */
    private static RadarManager instance;
    private static final Object mInitializationLock = new Object();
    private CmdHandler mHandler;
    /**
     * Last send time per event id, in wall-clock milliseconds; entries are only added or
     * overwritten, so the map holds one entry for each distinct id that has been sent.
     */
    private Map<Integer, Long> mRadarEventTime = new HashMap<>();

    /**
     * Starts a dedicated HandlerThread so stream work and the group lookups in CmdHandler run off
     * the caller's thread. getLooper waits until the looper is ready and returns null if the
     * thread is not alive; mHandler then stays null and postCmd drops every event.
     */
    private RadarManager(Context context) {
        HandlerThread thread = new HandlerThread("RadarManager_THREAD", 10);
        thread.start();
        Looper looper = thread.getLooper();
        if (looper != null) {
            this.mHandler = new CmdHandler(looper);
        }
    }

    /**
     * Later calls leave the existing instance and its thread untouched.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new RadarManager(context);
        }
    }

    public static synchronized RadarManager getInstance() {
        return instance;
    }

    public void destroy() {
        Log.d(TAG, "destroy, do nothing");
    }

    public void reportRadarEvent(int eventId, int errorType, int errorCode, int networkcode, long threadId, String reason) {
        // A missing entry counts as time 0, so the first report of an id passes the check: the
        // current epoch time is far above 30 minutes.
        long lastReportTime = this.mRadarEventTime.get(Integer.valueOf(eventId)) != null ? this.mRadarEventTime.get(Integer.valueOf(eventId)).longValue() : 0;
        long curTime = System.currentTimeMillis();
        long timeDiff = curTime - lastReportTime;
        // Each event id is reported at most once per interval.
        if (timeDiff > MAX_REPORT_TIME_INTERVAL) {
            // The timestamp is stored only when sending, so suppressed reports do not extend the
            // window. If an event is sent at t, a repeat at t+10 min gives timeDiff 600000 ≤
            // 1800000 and is only logged as 600 seconds, while one at t+31 min is sent. Throttling
            // is by eventId alone, so a different errorType or errorCode for the same id inside
            // the window is also dropped.
            this.mRadarEventTime.put(Integer.valueOf(eventId), Long.valueOf(curTime));
            Bundle data = new Bundle();
            data.putInt(PARA_ERROR_TYPE, errorType);
            data.putInt(PARA_ERROR_CODE, errorCode);
            data.putInt("netType", networkcode);
            data.putLong("threadId", threadId);
            // Without a reason the key is absent, and Bundle.getString in CmdHandler then returns
            // null for it.
            if (reason != null) {
                data.putString(PARA_ERROR_REASON, reason);
            }
            postCmd(eventId, data);
            return;
        }
        // Reached only for suppressed reports; timeDiff / 1000 gives whole seconds since the last
        // send.
        Log.d(TAG, "reportRadarEvent, eventId=" + eventId + ", time interval(Seconds)=" + (timeDiff / 1000));
    }

    /**
     * The event id becomes Message.what and selects the case in CmdHandler; the message is queued
     * on the handler thread, so the send happens after reportRadarEvent has returned.
     */
    private void postCmd(int cmd, Bundle data) {
        CmdHandler cmdHandler = this.mHandler;
        if (cmdHandler != null) {
            Message message = Message.obtain();
            message.what = cmd;
            message.setData(data);
            cmdHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the RadarManager thread and takes one message at a time, so streams for different
     * events never overlap.
     */
    public static class CmdHandler extends Handler {
        public CmdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int eventId;
            if (msg == null) {
                Log.e(RadarManager.TAG, "handleMessage, msg is null.");
                return;
            }
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            RadarUtil.EventStreamRcs stream = null;
            eventId = msg.what;
            // Each case opens a stream with its own fixed id, writes parameters at indices 0, 1
            // and so on, sends it, and closes it in finally. The break inside try still runs
            // finally first. If opening yields null, nothing is sent or closed, and an exception
            // from sendEvent still closes the stream before it propagates.
            switch (eventId) {
                // Event 1 (EVENT_SERVICE_STOPPED) carries only the reason, at index 0.
                case 1:
                    try {
                        stream = RadarUtil.openEventStream(907001001);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Events 2 and 3 (server forbidden, server no response) carry errorType at index 0
                // and reason at index 1.
                case 2:
                    try {
                        stream = RadarUtil.openEventStream(907001002);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                case 3:
                    try {
                        stream = RadarUtil.openEventStream(907001003);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Event 4 (business restricted) carries only errorType.
                case 4:
                    try {
                        stream = RadarUtil.openEventStream(907001004);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Events 5, 6 and 8 (send failed, receive failed, file transfer failed) carry
                // errorType, errorCode, netType and reason at indices 0 to 3.
                case 5:
                    try {
                        stream = RadarUtil.openEventStream(907001005);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, bundle.getInt("netType"));
                            stream.setParam((short) 3, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                case 6:
                    try {
                        stream = RadarUtil.openEventStream(907001006);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, bundle.getInt("netType"));
                            stream.setParam((short) 3, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Event 7 (message receive error) has no netType: it carries errorType, errorCode
                // and reason.
                case 7:
                    try {
                        stream = RadarUtil.openEventStream(907001007);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                case 8:
                    try {
                        stream = RadarUtil.openEventStream(907001008);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, bundle.getInt("netType"));
                            stream.setParam((short) 3, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Group create failures put a description of the group, looked up by threadId in
                // the message store, at index 2 in place of the reason; this store read happens
                // here on the handler thread. Status s and member count n give
                // status:smemberCount:n, and a missing group gives not existed group.
                case 9:
                    try {
                        stream = RadarUtil.openEventStream(907001009);
                        if (!(stream == null || bundle == null)) {
                            // threadId is 0 unless the report came through the ErrorMonitor
                            // overload that takes one.
                            ChatGroupInfo groupInfo = ImMessageStore.getInstance().getChatGroupEntryByThreadId(bundle.getLong("threadId"));
                            StringBuilder infoBuilder = new StringBuilder();
                            if (groupInfo != null) {
                                infoBuilder.append("status:").append(groupInfo.getStatus()).append("memberCount:").append(groupInfo.getMemberCount());
                            } else {
                                infoBuilder.append("not existed group");
                            }
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, infoBuilder.toString());
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Group list sync failures build the same group description as event 9.
                case 10:
                    try {
                        stream = RadarUtil.openEventStream(907001010);
                        if (!(stream == null || bundle == null)) {
                            ChatGroupInfo groupInfo2 = ImMessageStore.getInstance().getChatGroupEntryByThreadId(bundle.getLong("threadId"));
                            StringBuilder infoBuilder2 = new StringBuilder();
                            if (groupInfo2 != null) {
                                infoBuilder2.append("status:").append(groupInfo2.getStatus()).append("memberCount:").append(groupInfo2.getMemberCount());
                            } else {
                                infoBuilder2.append("not existed group");
                            }
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, infoBuilder2.toString());
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Event 11 (server disconnected) carries errorType, errorCode and reason.
                case 11:
                    try {
                        stream = RadarUtil.openEventStream(907001011);
                        if (!(stream == null || bundle == null)) {
                            stream.setParam((short) 0, bundle.getInt(RadarManager.PARA_ERROR_TYPE));
                            stream.setParam((short) 1, bundle.getInt("errorCode"));
                            stream.setParam((short) 2, bundle.getString(RadarManager.PARA_ERROR_REASON));
                            RadarUtil.sendEvent(stream);
                        }
                        break;
                    } finally {
                        if (stream != null) {
                            RadarUtil.closeEventStream(stream);
                        }
                    }
                // Ids without a case are consumed without opening a stream.
                default:
                    break;
            }
        }
    }
}
