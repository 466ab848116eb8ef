package com.hihonor.sci;

/**
 * Provisioning results of the SCI library, handed to the registered Callback; dropped when none
 * is set.
 */
public class SciProvisionCb {
    public interface Callback {
        void sciProvCbPostProvisionResult(int iOperationType, int iResultCode, String strResultTips);
    }

    private static Callback mCallback;

    /**
     * Replaces any earlier callback. Passing null disables delivery.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static void provCbPostProvisionResult(int iOperationType, int iResultCode, String strResultTips) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciProvCbPostProvisionResult(iOperationType, iResultCode, strResultTips);
        }
    }
}
