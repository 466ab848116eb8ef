/*
 * Hashes a byte array with SHA-256 or SHA-1 and turns the first 16 digest bytes into 32 lowercase
 * hex characters. Any other digest name, or a failure in the digest engine, gives null. sha256Hex
 * is a fixed-algorithm shortcut.
 */
package app.common;

import java.security.MessageDigest;

public class HashUtils {
    public static String toHexStr(byte[] data, String digestName) {
        String algorithm;
        if ("SHA-256".equals(digestName)) {
            algorithm = "SHA-256";
        } else if (!"SHA-1".equals(digestName)) {
            return null;
        } else {
            algorithm = "SHA-1";
        }
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            byte[] dataBytes = digest.digest();
            // Two hex characters for each of the 16 encoded bytes, so byte 0xA3 gives 'a' (high
            // nibble 10) and then '3'.
            char[] str = new char[32];
            int k = 0;
            // Only the first 16 bytes of the digest are encoded.
            for (int i = 0; i < 16; i++) {
                if (dataBytes != null && dataBytes.length > i) {
                    byte b = dataBytes[i];
                    int k2 = k + 1;
                    // The mask with 15 keeps only the high nibble, so sign-extended bits from a
                    // negative byte are dropped.
                    str[k] = hexDigits[(b >>> 4) & 15];
                    k = k2 + 1;
                    str[k2] = hexDigits[b & 15];
                }
            }
            return new String(str);
        } catch (Exception e) {
            RcsLog.logError("EncryptionUtils", "getSha1 error");
            return null;
        }
    }

    public static String sha256Hex(byte[] data) {
        return toHexStr(data, "SHA-256");
    }

}
