package crypto.asn1;

import java.io.IOException;

import asn1.AsnObject;
import asn1.AsnValue;

/**
 * ASN.1编码工具类（处理二进制数据的ASN.1解码）
 */

public class Asn1Utils {
    /**
     * 从二进制数据中解码ASN.1对象
     * @param src 源二进制数据
     * @return 解码后的ASN.1对象
     * @throws IOException 解码异常
     */
    public static AsnObject unwrapAsnValue(byte[] src) throws IOException {
        // The outer object must be an AsnValue, or the cast throws ClassCastException. Its octets
        // are then parsed again.
        AsnObject asnObj = AsnObject.fromBytes(src);
        return AsnObject.fromBytes(((AsnValue) asnObj).getOctets());
    }
}
