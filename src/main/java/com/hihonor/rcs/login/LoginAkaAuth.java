/*
 * Holds the data types and static hooks for an AKA authentication exchange, and turns a computed
 * AkaResult into a native response. AkaAuthParams carries autn, rand and user to an AkaCallback,
 * and AkaIsimCallback maps a challenge string to an AkaResult. Both callbacks are kept in static
 * fields and reached through the accessors. setAkaAuthResponse dispatches on the result's status:
 * 0 sends the AKA data as the response, 1 sends it in the sync-failure slot, and anything else
 * logs out. The byte-array accessors clone on the way in and out, so callers never share the
 * stored arrays.
 */
package com.hihonor.rcs.login;

import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLogin;

public class LoginAkaAuth {

    /**
     * The three AKA_ALGORITHM values match the status codes that setAkaAuthResponse switches on.
     * AKA_OK and AKA_FAILED are return codes; the local checks return 1 on missing input.
     */
    public static final int AKA_ALGORITHM_FAILURE = 2;

    public static final int AKA_ALGORITHM_SUCCESS = 0;

    public static final int AKA_ALGORITHM_SYNC_FAILURE = 1;

    public static final int AKA_FAILED = 1;

    public static final int AKA_OK = 0;

    private static final String TAG = "AKA";

    /**
     * A single process-wide callback: each call to setAkaCallback replaces the previous one, and
     * null clears it.
     */
    private static AkaCallback akaCallback;

    private static AkaIsimCallback mAkaIsimCallback;

    public interface AkaIsimCallback {
        LoginAkaAuth.AkaResult getIsimChallengeResponse(String challenge);
    }

    public interface AkaCallback {
        int sendAkaAuthRequest(LoginAkaAuth.AkaAuthParams akaAuthParams);
    }
    /**
     * Result of one AKA computation. status selects the branch in setAkaAuthResponse, and akaData
     * holds whichever payload that branch sends.
     */
    public static class AkaResult {
        private byte[] akaData;

        private byte[] ck;

        private byte[] ik;

        private int status;

        private String user;

        /**
         * Returns an empty array rather than null, so callers check length instead of testing for
         * null.
         */
        public byte[] getAkaData() {
            if (this.akaData == null) {
                return new byte[0];
            }
            return (byte[]) this.akaData.clone();
        }

        public byte[] getCk() {
            if (this.ck == null) {
                return new byte[0];
            }
            return (byte[]) this.ck.clone();
        }

        public byte[] getIk() {
            if (this.ik == null) {
                return new byte[0];
            }
            return (byte[]) this.ik.clone();
        }

        public int getStatus() {
            return this.status;
        }

        public String getUser() {
            return this.user;
        }

        /**
         * A null value is stored as an empty array. This keeps the field non-null after any setter
         * call, though a fresh instance still starts with null.
         */
        public void setAkaData(byte[] value) {
            if (value == null) {
                this.akaData = new byte[0];
            } else {
                this.akaData = (byte[]) value.clone();
            }
        }

        public void setCk(byte[] value) {
            if (value == null) {
                this.ck = new byte[0];
            } else {
                this.ck = (byte[]) value.clone();
            }
        }

        public void setIk(byte[] value) {
            if (value == null) {
                this.ik = new byte[0];
            } else {
                this.ik = (byte[]) value.clone();
            }
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUser(String user) {
            this.user = user;
        }
    }

    public static class AkaAuthParams {
        private byte[] autn;

        private byte[] rand;

        private String user;

        public byte[] getAutn() {
            if (this.autn == null) {
                return new byte[0];
            }
            return (byte[]) this.autn.clone();
        }

        public byte[] getRand() {
            if (this.rand == null) {
                return new byte[0];
            }
            return (byte[]) this.rand.clone();
        }

        public String getUser() {
            return this.user;
        }

        public void setAutn(byte[] value) {
            if (value == null) {
                this.autn = new byte[0];
            } else {
                this.autn = (byte[]) value.clone();
            }
        }

        public void setRand(byte[] value) {
            if (value == null) {
                this.rand = new byte[0];
            } else {
                this.rand = (byte[]) value.clone();
            }
        }

        public void setUser(String user) {
            this.user = user;
        }
    }

    public static LoginAkaAuth.AkaCallback getAkaCallback() {
        return akaCallback;
    }

    public static AkaIsimCallback getAkaIsimCallback() {
        return mAkaIsimCallback;
    }

    /**
     * Does not use the result. It asks SciLogin to log out with false and returns that call's
     * code.
     */
    private static int procAkaAuthFail(LoginAkaAuth.AkaResult akaResult) {
        return SciLogin.logout(false);
    }

    private static int procAkaAuthSuccess(LoginAkaAuth.AkaResult akaResult) {
        byte[] bRes = akaResult.getAkaData();
        // Empty data means nothing to send, so 1 is returned without any native call.
        if (bRes.length == 0) {
            SciLog.logApi("AKA", "procAkaAuthSuccess bRes is null");
            return 1;
        }
        // Status 0 puts the data in the second argument and null in the third.
        return SciLogin.sendAkaAuthResponseNative(0, bRes, null);
    }

    private static int procAkaAuthSyncFail(LoginAkaAuth.AkaResult akaResult) {
        byte[] bAuts = akaResult.getAkaData();
        if (bAuts.length == 0) {
            SciLog.logApi("AKA", "procAkaAuthSyncFail bAuts is null");
            return 1;
        }
        // Status 1 puts null in the second argument and the data in the third, the reverse of the
        // success case.
        return SciLogin.sendAkaAuthResponseNative(1, null, bAuts);
    }

    /**
     * Returns 1 for a null result, otherwise the code from the chosen branch. The log line prints
     * the status value under the label "iResult".
     */
    public static int setAkaAuthResponse(LoginAkaAuth.AkaResult akaResult) {
        int iResult;
        if (akaResult == null) {
            SciLog.logApi("AKA", "setAkaAuthRespnse akaResult is null");
            return 1;
        }
        int status = akaResult.getStatus();
        // Status 2 and any other unknown value take the logout path. For example, status 5
        // triggers SciLogin.logout(false).
        switch (status) {
            case 0:
                iResult = procAkaAuthSuccess(akaResult);
                break;
            case 1:
                iResult = procAkaAuthSyncFail(akaResult);
                break;
            default:
                iResult = procAkaAuthFail(akaResult);
                break;
        }
        SciLog.logApi("AKA", "setAkaAuthRespnse iResult: " + status + ", errorCode: " + iResult);
        return iResult;
    }

    public static void setAkaCallback(LoginAkaAuth.AkaCallback callback) {
        akaCallback = callback;
    }

    public static void setAkaIsimCallback(AkaIsimCallback callback) {
        mAkaIsimCallback = callback;
    }
}
