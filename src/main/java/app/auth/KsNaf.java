/*
 * Builds the byte strings used in GBA key derivation and derives a key from them. calculateNafId
 * appends fixed suffix bytes, and optionally a cipher suite code, to the UTF-8 NAF host name.
 * calculateParamS concatenates a prefix, the protocol name, the rand, the IMPI and the NAF id,
 * with a two-byte length after each field. calculateKsNaf runs HMAC-SHA256 keyed by Ks over a
 * given byte string. Every method is static and shares only read-only constants, and GbaType maps
 * integer codes to types.
 */
package app.auth;

import android.text.TextUtils;
import android.util.SparseArray;

import com.hihonor.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to calculate gba ks naf and its parameters.
 */
public class KsNaf {
    public static final Logger LOG = Logger.getLogger("HTTP_KsNaf");

    public static final byte[] PREFIX = new byte[] {
            0x01
    };

    public static final byte[] NON_BOOTSTRAP_SUFFIX = new byte[] {
            0x01, 0x00, 0x00, 0x00, 0x02
    };

    public static final byte[] BOOTSTRAP_SUFFIX = new byte[] {
            0x01, 0x00, 0x01
    };

    public static final byte[] DEFAULT_PARAM = new byte[] {
            (byte) 0xC0, 0x30
    };

    /**
     * Writes the length as two big-endian bytes. For example, 300 becomes {1, 44} because 300 /
     * 256 = 1 and 300 % 256 = 44. The byte casts keep only the low eight bits of each part.
     */
    public static byte[] lengthBytes(int length) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (length / 256);
        bytes[1] = (byte) (length % 256);
        return bytes;
    }

    /**
     * Only GBA_U maps to "gba-u". NONE, GBA_ME, GBA_ME_AND_U and a null type all give "gba-me".
     */
    public static String toProtocolName(GbaType gbaType) {
        return gbaType == GbaType.GBA_U ? "gba-u" : "gba-me";
    }

    /**
     * gba type enum.
     */
    public enum GbaType {
        /**
         * Do not use gba.
         */
        NONE(0),

        /**
         * gba-me ks naf type.
         */
        GBA_ME(1),

        /**
         * gba-u ks naf type.
         */
        GBA_U(2),

        /**
         * Use both gba-me and gba-u in one request.
         */
        GBA_ME_AND_U(3);

        public final int code;

        GbaType(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code with no matching constant, because SparseArray.get returns null
         * for a missing key.
         */
        public static GbaType fromCode(int code) {
            return BY_CODE.get(code);
        }

        /**
         * Static initializers run in textual order, so this field must stay declared above the
         * static block that fills it.
         */
        public static SparseArray<GbaType> BY_CODE = new SparseArray<GbaType>();

        static {
            GbaType[] gbaTypes = GbaType.values();
            for (GbaType item : gbaTypes) {
                KsNaf.GbaType.BY_CODE.put(item.getCode(), item);
            }
        }

        public final int getCode() {
            return code;
        }
    }

    /**
     * Calculate gba ks naf with ks and params.
     *
     * @param ks ks data from bsf
     * @param params gba ks naf params
     * @return ks naf data
     */
    public static byte[] calculateKsNaf(byte[] ks, byte[] params) {
        // A null or empty key or message is rejected up front and never reaches the Mac.
        if (ks == null || ks.length == 0 || params == null || params.length == 0) {
            throw new IllegalArgumentException("Params invalid for ks naf calculate.");
        }

        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exceptions so callers handle a single unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        try {
            mac.init(new SecretKeySpec(ks, mac.getAlgorithm()));
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }

        mac.update(params);

        LOG.debug("calculateKsNaf succeed.");
        // The result is the 32-byte HMAC-SHA256 output.
        return mac.doFinal();
    }

    /**
     * calculate the NAF_id
     *
     * @param nafAddr the NAF fully qualified domain name
     * @param gbaGivenSupiCiphers cipher suites used to look up the suite code
     * @param isBsf whether the bootstrap suffix and suite code are appended
     * @return the NAF_id
     */
    public static byte[] calculateNafId(String nafAddr, String gbaGivenSupiCiphers,
            boolean isBsf) {
        if (TextUtils.isEmpty(nafAddr)) {
            LOG.debug("calculateNafId failed due to naf is empty.");
            return new byte[0];
        }

        byte[] cipherCode = CipherSuites.getSuiteCode(gbaGivenSupiCiphers);
        byte[] nafFqdn = null;
        try {
            nafFqdn = nafAddr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.warn("convert naf fqdn failed, for system not support utf-8.");
        }

        // A name that encodes to no bytes gives the same empty result as an empty name.
        if (nafFqdn == null || nafFqdn.length == 0) {
            LOG.debug("calculateNafId failed due to naf is unsupported encoding.");
            return new byte[0];
        }

        // The buffer is sized as the name plus 3 + 2 bytes. This exactly fits either the 3-byte
        // bootstrap suffix with a 2-byte code or the 5-byte non-bootstrap suffix.
        byte[] nafId = new byte[nafFqdn.length + BOOTSTRAP_SUFFIX.length + DEFAULT_PARAM.length];
        System.arraycopy(nafFqdn, 0, nafId, 0, nafFqdn.length);
        if (isBsf) {
            System.arraycopy(BOOTSTRAP_SUFFIX, 0, nafId, nafFqdn.length, BOOTSTRAP_SUFFIX.length);
            // A null or empty suite code is replaced by the 2-byte DEFAULT_PARAM, so the tail of
            // the buffer is always filled.
            if (cipherCode == null || cipherCode.length == 0) {
                cipherCode = DEFAULT_PARAM;
            }
            System.arraycopy(cipherCode, 0, nafId, nafFqdn.length + BOOTSTRAP_SUFFIX.length,
                    cipherCode.length);
        } else {
            System.arraycopy(NON_BOOTSTRAP_SUFFIX, 0, nafId, nafFqdn.length,
                    NON_BOOTSTRAP_SUFFIX.length);
        }

        LOG.debug("calculateNafId succeed.");

        return nafId;
    }

    /**
     * calculate the param S
     *
     * @param param0 the rand
     * @param param1 the NAF_id
     * @param param2 the IMPI
     * @param param3 the gba type code
     * @return ParamS
     */
    public static byte[] calculateParamS(byte[] param0, byte[] param1, String param2,
            int param3) {
        // Because toProtocolName always returns a non-empty name, an unknown code still yields
        // "gba-me" here.
        String protocolUsed = toProtocolName(GbaType.fromCode(param3));

        if (TextUtils.isEmpty(protocolUsed)) {
            throw new IllegalArgumentException("P0 should be not null.");
        }

        if (param0 == null || param0.length == 0) {
            throw new IllegalArgumentException("P1(rand) should be not null.");
        }

        if (TextUtils.isEmpty(param2)) {
            throw new IllegalArgumentException("P2(impi) should be not null.");
        }

        if (param1 == null || param1.length == 0) {
            throw new IllegalArgumentException("P3(naf_id) should be not null.");
        }

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] protocolBytes = protocolUsed.getBytes("UTF-8");
            byte[] impiBytes = param2.getBytes("UTF-8");

            // Each field is followed by its own two-byte length. For example, "gba-me" is written
            // as its 6 bytes and then 0x00 0x06.
            outStream.write(PREFIX, 0, PREFIX.length);
            outStream.write(protocolBytes, 0, protocolBytes.length);
            outStream.write(lengthBytes(protocolBytes.length), 0, 2);
            outStream.write(param0, 0, param0.length);
            outStream.write(lengthBytes(param0.length), 0, 2);
            outStream.write(impiBytes, 0, impiBytes.length);
            outStream.write(lengthBytes(impiBytes.length), 0, 2);
            outStream.write(param1, 0, param1.length);
            outStream.write(lengthBytes(param1.length), 0, 2);

            LOG.debug("calculateParamS succeed.");
        } catch (UnsupportedEncodingException e) {
            LOG.debug("calculateParamS failed due to charset exception.");
        }

        return outStream.toByteArray();
    }
}
