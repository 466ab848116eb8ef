/*
 * Forwards HTTP authentication and BSF events to one registered Callback held in a shared static
 * slot. Every method is void, so when no callback is set the event is silently dropped.
 */
package com.hihonor.sci;

public class SciHttpAuthCb {
    public interface Callback {
        public void sciHttpAuthCbPostAuthReq(int clsId, byte[] data, long requestId);

        public void sciHttpAuthCbPostBsfAuth(byte[] rand, byte[] autn, long requestId);

        public void sciHttpAuthCbPostBsfResult(String btid, String keyLifeTime);
    }

    /**
     * Public and static, so it can be replaced directly or through setCallback.
     */
    public static Callback sCallback;

    public static void httpAuthCbPostAuthReq(int clsId, byte[] data, long requestId) {
        // Reading the slot into a local once keeps a concurrent clear from causing a
        // NullPointerException.
        Callback callback = sCallback;
        if (callback != null) {
            callback.sciHttpAuthCbPostAuthReq(clsId, data, requestId);
        }
    }

    public static void httpAuthCbPostBsfAuth(byte[] rand, byte[] autn, long requestId) {
        Callback callback = sCallback;
        if (callback != null) {
            callback.sciHttpAuthCbPostBsfAuth(rand, autn, requestId);
        }
    }

    public static void httpAuthCbPostBsfResult(String btid, String keyLifeTime) {
        Callback callback = sCallback;
        if (callback != null) {
            callback.sciHttpAuthCbPostBsfResult(btid, keyLifeTime);
        }
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }
}
