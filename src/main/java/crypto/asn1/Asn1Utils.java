package crypto.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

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
    public static ASN1Primitive unwrapAsnValue(byte[] src) throws IOException {
        // The outer object must be an ASN1OctetString, or the cast throws ClassCastException. Its
        // octets are then parsed again.
        ASN1Primitive asnObj = ASN1Primitive.fromByteArray(src);
        return ASN1Primitive.fromByteArray(((ASN1OctetString) asnObj).getOctets());
    }
}
