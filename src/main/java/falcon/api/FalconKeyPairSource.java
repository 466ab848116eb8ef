package falcon.api;

import keyparams.KeyParameterBase;

import keyinfo.KeyInfoProvider;

/**
 * Supplies the private key, public key and parameters of one key pair.
 */
public interface FalconKeyPairSource
{
    KeyParameterBase getPrivateKey();

    KeyParameterBase getPublicKey();

    KeyInfoProvider getParameters();
}
