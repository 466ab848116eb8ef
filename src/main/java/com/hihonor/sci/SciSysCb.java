/*
 * Static entry points pass system events to one Callback kept in a static field; setCallback
 * replaces it and null detaches it. Each entry point copies the field into a local once and uses
 * only that copy, so a callback cleared between the null check and the call still gets the event
 * rather than failing. Each result from the callback is returned unchanged.
 */
package com.hihonor.sci;

/**
 * System events of the SCI library, handed to the registered Callback. With no callback set the
 * int entry points return 1 and sysCbChkIfAppOnForeGround returns false.
 */
public class SciSysCb {
    /**
     * Implemented by the app; each int result is returned as-is by the matching entry point, so a
     * callback that answers 1 looks the same as having no callback.
     */
    public interface Callback {
        int sciSysCbServerConnected();

        int sciSysCbServerTempUnavailable(long ddwReason);

        int sciSysCbServerDisconnected(long ddwReason);

        int sciSysCbRecvNotifyMsg(String dwEvent);

        int sciSysCbMwiComing();

        int sciSysCbNotifyErrorInfo(int errEventType, int errAttr, String errorReason);

        /**
         * Fills result[0] with the address of the host name when the app knows it.
         */
        int sciSysCbQueryIpByName(String dwName, String[] result);

        boolean sysCbChkIfAppOnForeGround();

        int sciSysCbBastetAvailableResult(long ddwStatCode);

        /**
         * The library asks for the DM values; the app answers with
         * SciCfg.setDmRequestExternalFinishedNative.
         */
        int sciSysCbRequestDM();
    }

    /**
     * The single receiver of all ten events; setCallback overwrites it, so only the last
     * registered callback gets them.
     */
    private static Callback mCallback;

    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static int sysCbServerConnected() {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbServerConnected() : 1;
    }

    public static int sysCbServerTempUnavailable(long ddwReason) {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbServerTempUnavailable(ddwReason) : 1;
    }

    public static int sysCbServerDisconnected(long ddwReason) {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbServerDisconnected(ddwReason) : 1;
    }

    public static int sysCbRecvNotifyMsg(String dwEvent) {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbRecvNotifyMsg(dwEvent) : 1;
    }

    public static int sysCbMwiComing() {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbMwiComing() : 1;
    }

    public static int sysCbNotifyErrorInfo(int errEventType, int errAttr, String errorReason) {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbNotifyErrorInfo(errEventType, errAttr, errorReason) : 1;
    }

    /**
     * With no callback, result is left untouched and 1 is returned, so result[0] keeps whatever
     * the caller put there.
     */
    public static int sysCbQueryIpByName(String dwName, String[] result) {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbQueryIpByName(dwName, result) : 1;
    }

    /**
     * With no callback the && short-circuits, so the app counts as being in the background.
     */
    public static boolean sysCbChkIfAppOnForeGround() {
        Callback callback = mCallback;
        return callback != null && callback.sysCbChkIfAppOnForeGround();
    }

    public static int sysCbBastetAvailableResult(long ddwStatCode) {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbBastetAvailableResult(ddwStatCode) : 1;
    }

    public static int sysCbRequestDM() {
        Callback callback = mCallback;
        return callback != null ? callback.sciSysCbRequestDM() : 1;
    }
}
