/*
 * Stores and looks up ASN.1 attribute values by object identifier, and enumerates the identifiers
 * that are present.
 */
package crypto.dh;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 密钥属性持有者接口（管理自定义属性）
 */

public interface BagAttributeHolder {
    ASN1Encodable getBagAttribute(ASN1ObjectIdentifier key);

    Enumeration getBagAttributeKeys();

    void setBagAttribute(ASN1ObjectIdentifier key, ASN1Encodable attribute);
}
