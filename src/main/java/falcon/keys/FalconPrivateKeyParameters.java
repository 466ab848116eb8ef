/*
 * Private Falcon key holding four byte arrays under a given parameter set. The constructor copies
 * each input, and each getter returns a fresh copy, so later changes to a caller's array do not
 * reach the stored one.
 */
package falcon.keys;

import org.bouncycastle.util.Arrays;

public class FalconPrivateKeyParameters
        extends FalconKeyParameters
{
    public final byte[] basisF;
    public final byte[] basisG;
    public final byte[] basisBigF;
    public final byte[] basisBigG;

    public FalconPrivateKeyParameters(FalconParameters parameters, byte[] basisF, byte[] basisG, byte[] basisBigF, byte[] basisBigG)
    {
        // Passing true makes isPrivate() report a private key.
        super(true, parameters);
        this.basisF = Arrays.clone(basisF);
        this.basisG = Arrays.clone(basisG);
        this.basisBigF = Arrays.clone(basisBigF);
        this.basisBigG = Arrays.clone(basisBigG);

    }

    public byte[] getBasisG()
    {
        return Arrays.clone(basisG);
    }

    public byte[] getBasisBigG()
    {
        return Arrays.clone(basisBigG);
    }

    public byte[] getBasisBigF()
    {
        return Arrays.clone(basisBigF);
    }

    public byte[] getBasisF()
    {
        return Arrays.clone(basisF);
    }
}
