/*
 * Reports RCS fault events to the platform monitor service, reaching android.util.IMonitor and its
 * nested EventStream class only through reflection, so this class still loads where they are
 * absent. The static initializer resolves both classes once. Each later call looks up its method
 * by name, invokes it, and logs any caught reflection error instead of throwing it. A stream
 * returned by openEventStream is wrapped in EventStreamRcs, which collects fields through chained
 * setParam calls, and sendEvent and closeEventStream unwrap that same wrapper. PARAMETER holds the
 * per-event field indices that setParam takes.
 */
package com.hihonor.rcs.radar;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RadarUtil {
    /**
     * Field indices for setParam, grouped by event. The digits after E match an EVENTID value, so
     * the E907001005 indices describe EVENT_MESSAGE_SEND_FAILED (907001000 + 5). Within one event
     * the indices count up from 0. The suffix picks the setParam overload: INT uses the int form
     * and VARCHAR uses the String form.
     */
    public static class PARAMETER {
        public static final short E907001001_REASON_VARCHAR = 0;

        public static final short E907001002_ERRORTYPE_INT = 0;
        public static final short E907001002_REASON_VARCHAR = 1;

        public static final short E907001003_ERRORTYPE_INT = 0;
        public static final short E907001003_FAILED_REASON_VARCHAR = 1;

        public static final short E907001004_ERRORTYPE_INT = 0;

        public static final short E907001005_ERRORTYPE_INT = 0;
        public static final short E907001005_ERRORCODE_INT = 1;
        public static final short E907001005_NETTYPE_INT = 2;
        public static final short E907001005_REASON_VARCHAR = 3;

        public static final short E907001006_ERRORTYPE_INT = 0;
        public static final short E907001006_ERRORCODE_INT = 1;
        public static final short E907001006_NETTYPE_INT = 2;
        public static final short E907001006_REASON_VARCHAR = 3;

        public static final short E907001007_ERRORTYPE_INT = 0;
        public static final short E907001007_ERRORCODE_INT = 1;
        public static final short E907001007_REASON_VARCHAR = 2;

        public static final short E907001008_ERRORTYPE_INT = 0;
        public static final short E907001008_ERRORCODE_INT = 1;
        public static final short E907001008_NETTYPE_INT = 2;
        public static final short E907001008_REASON_VARCHAR = 3;

        public static final short E907001009_ERRORTYPE_INT = 0;
        public static final short E907001009_ERRORCODE_INT = 1;
        public static final short E907001009_GROUPINFO_VARCHAR = 2;

        public static final short E907001010_ERRORTYPE_INT = 0;
        public static final short E907001010_ERRORCODE_INT = 1;
        public static final short E907001010_GROUPINFO_VARCHAR = 2;

        public static final short E907001011_ERRORTYPE_INT = 0;
        public static final short E907001011_ERRORCODE_INT = 1;
        public static final short E907001011_REASON_VARCHAR = 2;
    }

    /**
     * Each ID is BASE_EVENTID plus an offset from 1 to 11, so EVENT_SERVER_DISCONNECTED is
     * 907001011.
     */
    public static class EVENTID {
        // RCS服务停止/异常
        public static final int EVENT_SERVICE_STOPPED = BASE_EVENTID + 1;
        // RCS服务账号被禁用/踢下线
        public static final int EVENT_SERVER_FORBIDDEN = BASE_EVENTID + 2;
        // 和服务器交互无响应
        public static final int EVENT_SERVER_NO_RESPONSE = BASE_EVENTID + 3;
        // 用户未获取业务使用资格，处于业务受限状态
        public static final int EVENT_BUINESS_RESTRICTED = BASE_EVENTID + 4;
        // 用户消息发送失败
        public static final int EVENT_MESSAGE_SEND_FAILED = BASE_EVENTID + 5;
        // 用户消息收取失败
        public static final int EVENT_MESSAGE_RECEIVE_FAILED = BASE_EVENTID + 6;
        // 用户消息解码失败
        public static final int EVENT_MESSAGE_RECEIVE_ERROR = BASE_EVENTID + 7;
        // 文件传输失败
        public static final int EVENT_FILE_TRANSFER_FAILED = BASE_EVENTID + 8;
        // 功能事件-群组创建失败
        public static final int EVENT_GROUP_CREATE_FAILED = BASE_EVENTID + 9;
        // 功能-群组列表同步失败
        public static final int EVENT_GROUP_LIST_SYNC_FAILED = BASE_EVENTID + 10;
        // #功能-服务器连接异常
        public static final int EVENT_SERVER_DISCONNECTED = BASE_EVENTID + 11;
    }

    private static final String TAG = "RcsService, RadarUtil";

    public static final int BASE_EVENTID = 907001000;

    /**
     * The EventStream type is a nested class, so its binary name joins the outer name and the
     * inner name with a $.
     */
    private static final String IMONITORRADAR_CLASSNAME = "android.util.IMonitor" ;
    private static final String IMONITORRADAR_EVENTSTREAM_CLASSNAME = IMONITORRADAR_CLASSNAME + "$EventStream" ;

    private static final String IMONITORRADAR_METHOD_openEventStream = "openEventStream" ;
    private static final String IMONITORRADAR_METHOD_sendEvent = "sendEvent" ;
    private static final String IMONITORRADAR_METHOD_closeEventStream = "closeEventStream" ;
    private static final String IMONITORRADAR_METHOD_setParam = "setParam" ;

    /**
     * These stay null when the platform lacks the class. openEventStream checks both before it
     * attempts any reflection.
     */
    private static Class<?> mClazzIMonitor;
    private static Class<?> mClazzEventStream;

    static {
        try {
            // If this lookup throws, the second assignment is skipped, so mClazzIMonitor can be
            // set while mClazzEventStream stays null.
            mClazzIMonitor = Class.forName(IMONITORRADAR_CLASSNAME);
            mClazzEventStream = Class.forName(IMONITORRADAR_EVENTSTREAM_CLASSNAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the wrapped platform stream to IMonitor.closeEventStream. A null wrapper is ignored,
     * and reflection failures are only logged, so the caller gets no sign of whether closing
     * worked.
     */
    public static void closeEventStream(EventStreamRcs stream) {
        if(stream == null){
            return;
        }

        Method method = null;
        try {
            method = mClazzIMonitor.getMethod(IMONITORRADAR_METHOD_closeEventStream, mClazzEventStream);
            // The Class object goes in as the receiver, and Method.invoke ignores the receiver
            // argument when the resolved method is static.
            method.invoke(mClazzIMonitor, stream.getEventStream());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
        return;
    }

    /**
     * Returns null without the monitor API and on any reflection failure. If the platform call
     * itself returns null, the wrapper still holds null, and later setParam calls do nothing.
     */
    public static EventStreamRcs openEventStream(int eventID) {
        // Without the platform monitor API there is no stream to open.
        if (mClazzIMonitor == null || mClazzEventStream == null) {
            return null;
        }
        Method method = null;
        try {
            // The Method is looked up again on every call; only the two Class objects are cached.
            method = mClazzIMonitor.getMethod(IMONITORRADAR_METHOD_openEventStream, int.class);
            Object o = method.invoke(mClazzIMonitor, eventID);
            return new EventStreamRcs(o);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
        return null;
    }

    /**
     * Returns the Boolean reported by the platform sendEvent. A null wrapper, or any caught
     * reflection failure, gives false.
     */
    public static boolean sendEvent(EventStreamRcs stream) {
        if(stream == null){
            return false;
        }

        boolean bRet = false ;
        Method method = null;
        try {
            method = mClazzIMonitor.getMethod(IMONITORRADAR_METHOD_sendEvent, mClazzEventStream);
            Object o = method.invoke(mClazzIMonitor, stream.getEventStream());
            // invoke returns a primitive result boxed, so the value is cast to Boolean and
            // unboxed.
            bRet = ((Boolean)o).booleanValue() ;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
        return bRet ;
    }

    /**
     * Holds the platform EventStream as a plain Object so callers never need its type. Both
     * setParam overloads return the wrapper itself, so field settings can be chained.
     */
    public static class EventStreamRcs {
        private Object mEventStreamObj;

        public EventStreamRcs(Object o) {
            mEventStreamObj = o;
        }

        public Object getEventStream() {
            return mEventStreamObj;
        }

        public EventStreamRcs setParam(short param, int value) {
            if (mEventStreamObj == null) {
                Log.e(TAG, "setParam failed for EventStream is null !");
                return this;
            }
            Method method = null;
            try {
                // getDeclaredMethod searches only the stream's own runtime class, not its
                // superclasses, for setParam(short, int).
                method = mEventStreamObj.getClass().getDeclaredMethod(IMONITORRADAR_METHOD_setParam,
                        short.class, int.class);
                Object obj = method.invoke(mEventStreamObj, param, value);
                // The platform call's return value replaces the held stream, so later setParam,
                // sendEvent and closeEventStream calls all use what it returned. A null return
                // turns every later setParam into a logged no-op.
                mEventStreamObj = obj;
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "NoSuchMethodException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "InvocationTargetException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
            }
            return this;
        }

        public EventStreamRcs setParam(short param, String value) {
            if (mEventStreamObj == null) {
                Log.e(TAG, "setParam failed for EventStream is null !");
                return this;
            }
            // A null String value is dropped without any log, unlike a null stream, and the field
            // is left unset.
            if (value == null) {
                return this;
            }

            Method method = null;
            try {
                method = mEventStreamObj.getClass().getDeclaredMethod(IMONITORRADAR_METHOD_setParam,
                        short.class, String.class);
                Object obj = method.invoke(mEventStreamObj, param, value);
                mEventStreamObj = obj;
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "NoSuchMethodException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "NoSuchMethodException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "InvocationTargetException");
            }

            return this;
        }
    }
}
