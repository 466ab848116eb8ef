package falcon.keys;

import util.ByteUtils;

public class FalconPublicKeyParameters
        extends FalconKeyParameters
{
    public byte[] publicKey;

    public FalconPublicKeyParameters(FalconParameters parameters, byte[] publicKey)
    {
        // False marks a public key; FalconKeyEncoder.encodePublicKey rejects any key flagged
        // private.
        super(false, parameters);
        this.publicKey = ByteUtils.clone(publicKey);
    }

    public byte[] getPublicKey()
    {
        return ByteUtils.clone(publicKey);
    }
}
