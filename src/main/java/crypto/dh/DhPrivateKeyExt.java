/*
 * Joins DHPrivateKey with DhKeyWithParams, so private value X comes with its parameters.
 */
package crypto.dh;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;

/**
 * 带参数的DH私钥接口
 */

public interface DhPrivateKeyExt extends DhKeyWithParams, DHPrivateKey {
    @Override
    BigInteger getX();
}
