package com.hihonor.sci;

/**
 * Account provisioning of the SCI library: register, reset and change the password, and register
 * with the IMSI by SMS. Each request's outcome comes back through SciProvisionCb.
 */
public class SciProvision {
    public static native int requestVeriyCodeForRegisterNative(String userName, String smsTemplate);

    public static native int commitRegisterNative(String number, String verifyCode, String password,
            String bossMsgMoTemplate);

    public static native int stopRegister();

    public static native int requestVeriyCodeForResetPwdNative(String userName, String smsTemplate);

    public static native int commitResetPwdNative(String number, String verifyCode, String password,
            String bossMsgMoTemplate);

    public static native int stopResetPwd();

    public static native int changePwdNative(String number, String oldPassword, String newPassword,
            String verifyCode);

    public static native int stopChangePwd();

    public static native int requestForRegisterWithImsiNative(String userName);

    /**
     * Fills slot 0 of each array with the SMS to send for the IMSI registration.
     */
    public static native int getShortMessageInfoNative(String[] number, int[] smCharge,
            String[] correlateId, String[] message);

    public static native int getSmResultForRegisterWithImsiNative(String correlateId, int retryCount);

    public static native int stopOperationNative(int methodType);
}
