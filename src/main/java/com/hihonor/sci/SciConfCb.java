/*
 * Holds the conference and participant status codes plus one process-wide Callback slot that
 * routes conference events to whatever implementation was registered through setCallback. Each
 * static confCb method reads the slot once, forwards its arguments unchanged and returns the
 * callback's result, or 1 when no callback is set. setCallback can be called again at any time to
 * replace or clear the slot.
 */
package com.hihonor.sci;

public class SciConfCb {
    public static final int CONF_PTPT_STATUS_ALERTING = 0x3; // 对端振铃中
    public static final int CONF_PTPT_STATUS_BOOKED = 0x1; // 会议预约，未准备
    public static final int CONF_PTPT_STATUS_CALLING = 0x2; // 主动呼叫
    public static final int CONF_PTPT_STATUS_CONNED = 0x4; // 已建立通话
    public static final int CONF_PTPT_STATUS_DISCED = 0x5; // 呼叫释放
    /**
     * The six participant status codes run from 0x0 (idle) up to 0x5 (released), with no gaps.
     */
    public static final int CONF_PTPT_STATUS_IDLE = 0x0; // 会议未初始化

    // 定义回调接口，由上层实现并注册
    public interface Callback {
        /** 会议更新 */
        public int sciConfCbConfUpdt(long id, long chairman, long status);

        /** 与会者状态更新 */
        public int sciConfCbPtptUpdt(long confId, long partyId, String Status, long type);

        /** 会议来电 */
        public int sciConfCbIncoming(long partyId, long status);

        /** 会议呼出 */
        public int sciConfCbOutgoing(long partyId, long status);

        /** 会议正在通话 */
        public int sciConfCbTalking(long clsId, long stId);

        /** 会议结束 */
        public int sciConfCbTermed(long confId, long Status, long reason);
    }

    /**
     * Public and static, so it is shared by every caller and can also be written directly without
     * setCallback; it is null until something registers.
     */
    public static Callback mCallback;

    /**
     * Copying the field into a local first means a concurrent setCallback(null) between the null
     * check and the call cannot cause a NullPointerException.
     */
    public static int confCbConfUpdt(long id, long chairman, long status) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciConfCbConfUpdt(id, chairman, status);
        }
        // When nothing is registered the event is dropped and 1 is returned, so a callback that
        // itself returns 1 looks the same to the caller.
        return 1;
    }

    public static int confCbIncoming(long partyId, long status) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciConfCbIncoming(partyId, status);
        }
        return 1;
    }

    public static int confCbOutgoing(long partyId, long status) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciConfCbOutgoing(partyId, status);
        }
        return 1;
    }

    /**
     * Unlike the other forwarders, the participant status arrives as a String and is passed
     * through as is.
     */
    public static int confCbPtptUpdt(long confId, long partyId, String Status, long type) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciConfCbPtptUpdt(confId, partyId, Status, type);
        }
        return 1;
    }

    public static int confCbTalking(long clsId, long stId) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciConfCbTalking(clsId, stId);
        }
        return 1;
    }

    public static int confCbTermed(long confId, long Status, long reason) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciConfCbTermed(confId, Status, reason);
        }
        return 1;
    }

    /**
     * Passing null clears the slot, after which every confCb method returns 1.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }
}
