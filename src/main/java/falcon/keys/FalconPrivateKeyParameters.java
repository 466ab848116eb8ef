package falcon.keys;

import util.ByteUtils;

/**
 * Private key made of four byte arrays: basisF, basisG, basisBigF and basisBigG.
 */
public class FalconPrivateKeyParameters
        extends FalconKeyParameters
{
    public final byte[] basisF;
    public final byte[] basisG;
    public final byte[] basisBigF;
    public final byte[] basisBigG;

    public FalconPrivateKeyParameters(FalconParameters parameters, byte[] basisF, byte[] basisG, byte[] basisBigF, byte[] basisBigG)
    {
        // Passing true marks the key as private, which FalconKeyEncoder.encodePrivateKey requires
        // before encoding.
        super(true, parameters);
        this.basisF = ByteUtils.clone(basisF);
        this.basisG = ByteUtils.clone(basisG);
        this.basisBigF = ByteUtils.clone(basisBigF);
        this.basisBigG = ByteUtils.clone(basisBigG);

    }

    public byte[] getBasisG()
    {
        return ByteUtils.clone(basisG);
    }

    public byte[] getBasisBigG()
    {
        return ByteUtils.clone(basisBigG);
    }

    public byte[] getBasisBigF()
    {
        return ByteUtils.clone(basisBigF);
    }

    public byte[] getBasisF()
    {
        return ByteUtils.clone(basisF);
    }
}
