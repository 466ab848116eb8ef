package crypto.dh;

import java.util.Enumeration;

import asn1.AttributeKey;
import asn1.BagAttribute;

/**
 * 密钥属性持有者接口（管理自定义属性）
 */

public interface BagAttributeHolder {
    /**
     * Looks up one attribute by key; setBagAttribute stores under that key.
     */
    BagAttribute getBagAttribute(AttributeKey key);

    Enumeration getBagAttributeKeys();

    void setBagAttribute(AttributeKey key, BagAttribute attribute);
}
