/*
 * Private key made of its KeyParams plus two pairs of byte arrays, the key pair and the value
 * pair, marked private through ParamsKey.
 */
package crypto.keys2;

import org.bouncycastle.util.Arrays;

public class PrivateKeyImpl extends ParamsKey {
    public final ValuePair keyPair;
    public final CoordPair valuePair;

    /**
     * The four arrays are stored as passed; the getters hand them out through
     * Arrays.clone.
     */
    public PrivateKeyImpl(KeyParams params, byte[] keyFirst, byte[] keySecond, byte[] valueFirst, byte[] valueSecond) {
        super(true, params);
        this.keyPair = new ValuePair(keyFirst, keySecond);
        this.valuePair = new CoordPair(valueFirst, valueSecond);
    }

    public byte[] getKeyB() {
        return Arrays.clone(this.keyPair.second);
    }

    public byte[] getValueA() {
        return Arrays.clone( this.valuePair.first);
    }

    public byte[] getValueB() {
        return Arrays.clone( this.valuePair.second);
    }

    public byte[] getKeyA() {
        return Arrays.clone(this.keyPair.first);
    }

    public byte[] getEncoded() {
        // The order is parameter encoding, keyA, keyB, valueA, valueB, joined without length
        // prefixes. Unlike the getters, this reads the stored arrays directly.
        return Arrays.concatenate(new byte[][]{getParams().getEncoded(), this.keyPair.first, this.keyPair.second, this.valuePair.first, this.valuePair.second});
    }
}
