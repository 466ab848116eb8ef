/*
 * Declares accessors for one private key, one public key and a set of cipher parameters.
 */
package falcon.api;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public interface FalconKeyPairSource
{
    AsymmetricKeyParameter getPrivateKey();

    AsymmetricKeyParameter getPublicKey();

    CipherParameters getParameters();
}
