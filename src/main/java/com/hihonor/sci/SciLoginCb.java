package com.hihonor.sci;

public class SciLoginCb {

    // 定义回调接口，由上层实现并注册
    public interface Callback {
        /**
         * @brief aka认证
         * @param rand   随机数
         * @param autn   认证标识
         * @return 0 for ok, others for error
         */
        public int sciLoginCbAkaAuth(byte[] rand, byte[] autn);
    }

    // 注册回调
    private static Callback mCallback;

    /**
     * With no callback registered this returns 1, which counts as an error under the callback's
     * contract. Only a callback can produce 0.
     */
    public static int loginCbAkaAuth(byte[] rand, byte[] autn) {
        Callback callback = mCallback;
        if (callback != null) {
            return callback.sciLoginCbAkaAuth(rand, autn);
        }

        return 1;
    }

    /**
     * Replaces any earlier callback. Passing null makes every later AKA request return 1.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }
}
