package rallera;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.hihonor.rcs.login.LoginAkaAuth;

import java.util.Arrays;

import app.common.RcsLog;

/**
 * Answers the AKA challenges of the IMS registration and of the GBA bootstrap with the ISIM of the
 * default data subscription (TelephonyManager.getIccAuthentication, the AUTHENTICATE command of
 * 3GPP TS 31.102). The challenge is RAND followed by AUTN in Base64 (the GBA bootstrap gives them
 * as one text, the IMS registration as one text each, joined).
 */
public class IsimAuthentication implements LoginAkaAuth.AkaIsimCallback {
    private static final String TAG = "IsimAuthentication";

    private static final int AKA_PARAM_LENGTH = 16;

    /**
     * Base64 of 16 bytes.
     */
    private static final int AKA_PARAM_TEXT_LENGTH = 24;

    private static final int TAG_SUCCESS = 0xDB;

    private static final int TAG_SYNC_FAILURE = 0xDC;

    private final Context mContext;

    public IsimAuthentication(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Null when the challenge is not RAND and AUTN; a result with status AKA_ALGORITHM_FAILURE
     * when the card refuses or gives no readable answer.
     */
    @Override
    public LoginAkaAuth.AkaResult getIsimChallengeResponse(String challenge) {
        String text = challenge == null ? "" : challenge;
        byte[] nonce = decode(text);
        if (nonce.length < 2 * AKA_PARAM_LENGTH && text.length() == 2 * AKA_PARAM_TEXT_LENGTH) {
            // RAND and AUTN each in Base64, one after the other.
            byte[] rand = decode(text.substring(0, AKA_PARAM_TEXT_LENGTH));
            byte[] autn = decode(text.substring(AKA_PARAM_TEXT_LENGTH));
            if (rand.length == AKA_PARAM_LENGTH && autn.length == AKA_PARAM_LENGTH) {
                nonce = Arrays.copyOf(rand, 2 * AKA_PARAM_LENGTH);
                System.arraycopy(autn, 0, nonce, AKA_PARAM_LENGTH, AKA_PARAM_LENGTH);
            }
        }
        if (nonce.length < 2 * AKA_PARAM_LENGTH) {
            RcsLog.logError(TAG, "challenge is not RAND and AUTN, length " + nonce.length);
            return null;
        }
        // The card takes each parameter behind its length byte.
        byte[] data = new byte[2 * AKA_PARAM_LENGTH + 2];
        data[0] = AKA_PARAM_LENGTH;
        System.arraycopy(nonce, 0, data, 1, AKA_PARAM_LENGTH);
        data[AKA_PARAM_LENGTH + 1] = AKA_PARAM_LENGTH;
        System.arraycopy(nonce, AKA_PARAM_LENGTH, data, AKA_PARAM_LENGTH + 2, AKA_PARAM_LENGTH);
        String response = null;
        TelephonyManager telephonyManager = getTelephonyManager();
        try {
            if (telephonyManager != null) {
                response = telephonyManager.getIccAuthentication(TelephonyManager.APPTYPE_ISIM,
                        TelephonyManager.AUTHTYPE_EAP_AKA, Base64.encodeToString(data, Base64.NO_WRAP));
            }
        } catch (SecurityException | UnsupportedOperationException e) {
            RcsLog.logError(TAG, "ISIM authentication not allowed: " + e.getMessage());
        }
        return parseResponse(response);
    }

    private static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private TelephonyManager getTelephonyManager() {
        TelephonyManager telephonyManager = mContext.getSystemService(TelephonyManager.class);
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (telephonyManager != null && SubscriptionManager.isValidSubscriptionId(subId)) {
            return telephonyManager.createForSubscriptionId(subId);
        }
        return telephonyManager;
    }

    /**
     * Success: DB, RES, CK and IK, each behind its length byte. Synchronisation failure: DC and
     * AUTS behind its length byte.
     */
    private static LoginAkaAuth.AkaResult parseResponse(String response) {
        LoginAkaAuth.AkaResult result = new LoginAkaAuth.AkaResult();
        result.setStatus(LoginAkaAuth.AKA_ALGORITHM_FAILURE);
        byte[] bytes = decode(response == null ? "" : response);
        if (bytes.length == 0) {
            RcsLog.logError(TAG, "no answer from the ISIM");
            return result;
        }
        int[] offset = {1};
        int tag = bytes[0] & 0xFF;
        if (tag == TAG_SUCCESS) {
            byte[] res = nextField(bytes, offset);
            byte[] ck = nextField(bytes, offset);
            byte[] ik = nextField(bytes, offset);
            if (res != null && ck != null && ik != null) {
                result.setAkaData(res);
                result.setCk(ck);
                result.setIk(ik);
                result.setStatus(LoginAkaAuth.AKA_ALGORITHM_SUCCESS);
            }
        } else if (tag == TAG_SYNC_FAILURE) {
            byte[] auts = nextField(bytes, offset);
            if (auts != null) {
                result.setAkaData(auts);
                result.setStatus(LoginAkaAuth.AKA_ALGORITHM_SYNC_FAILURE);
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "ISIM answer tag " + tag + ", status " + result.getStatus());
        return result;
    }

    private static byte[] nextField(byte[] bytes, int[] offset) {
        if (offset[0] >= bytes.length) {
            return null;
        }
        int length = bytes[offset[0]] & 0xFF;
        int start = offset[0] + 1;
        if (length == 0 || start + length > bytes.length) {
            return null;
        }
        offset[0] = start + length;
        return Arrays.copyOfRange(bytes, start, start + length);
    }
}
