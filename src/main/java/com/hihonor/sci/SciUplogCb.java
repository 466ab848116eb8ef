package com.hihonor.sci;

/**
 * Log events of the SCI library, handed to the registered Callback; dropped when none is set.
 */
public class SciUplogCb {
    public interface Callback {
        void sciUplogCbLogErrorCode(String code, String time, String desc);

        void sciUplogCbUplogFileClosed(String fileName);

        /**
         * The library asks for a log upload to the given address.
         */
        void sciUplogCbUplogNotify(String logUrl);

        void sciUplogCbUplogResult(int result);
    }

    private static Callback mCallback;

    /**
     * Replaces any earlier callback. Passing null disables delivery.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static void uplogCbLogErrorCode(String code, String time, String desc) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciUplogCbLogErrorCode(code, time, desc);
        }
    }

    public static void uplogCbUplogFileClosed(String fileName) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciUplogCbUplogFileClosed(fileName);
        }
    }

    public static void uplogCbUplogNotify(String logUrl) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciUplogCbUplogNotify(logUrl);
        }
    }

    public static void uplogCbUplogResult(int result) {
        Callback callback = mCallback;
        if (callback != null) {
            callback.sciUplogCbUplogResult(result);
        }
    }
}
