/*
 * Public key built by splitting a flat encoding into two halves sized by the parameters;
 * getEncoded places the parameter encoding in front and joins them again.
 */
package crypto.keys2;

import org.bouncycastle.util.Arrays;

public class PublicKeyImpl extends ParamsKey {
    public final CoordPair coords;

    public PublicKeyImpl(KeyParams params, byte[] sourceBytes) {
        super(false, params);
        int coordSize = params.getElementLength();
        // With an element length of 32, exactly 64 bytes are required and are split into bytes
        // 0–31 and 32–63; any other length throws.
        if (sourceBytes.length != coordSize * 2) {
            throw new IllegalArgumentException("public key encoding does not match parameters");
        } else {
            this.coords = new CoordPair(Arrays.copyOfRange( sourceBytes, 0, coordSize), Arrays.copyOfRange(sourceBytes, coordSize, coordSize * 2));
        }
    }

    public byte[] getEncoded() {
        return Arrays.concatenate(getParams().getEncoded(), this.coords.first, this.coords.second);
    }
}
