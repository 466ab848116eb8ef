/*
 * Joins DHPublicKey with DhKeyWithParams, so public value Y comes with its parameters.
 */
package crypto.dh;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;

public interface DhPublicKeyExt extends DhKeyWithParams, DHPublicKey {
    @Override
    BigInteger getY();
}
