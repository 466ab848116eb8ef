/*
 * Public Falcon key with one byte array, copied on construction and again on every getPublicKey
 * call.
 */
package falcon.keys;

import org.bouncycastle.util.Arrays;

public class FalconPublicKeyParameters
        extends FalconKeyParameters
{
    public byte[] publicKey;

    public FalconPublicKeyParameters(FalconParameters parameters, byte[] publicKey)
    {
        super(false, parameters);
        this.publicKey = Arrays.clone(publicKey);
    }

    public byte[] getPublicKey()
    {
        return Arrays.clone(publicKey);
    }
}
