package crypto.keys2;

import util.ByteUtils;

public class PrivateKeyImpl extends ParamsKey {
    public final ValuePair keyPair;
    public final CoordPair valuePair;

    /**
     * The four arrays are stored as passed; the getters hand them out through
     * ByteUtils.cloneBytes.
     */
    public PrivateKeyImpl(KeyParams params, byte[] keyFirst, byte[] keySecond, byte[] valueFirst, byte[] valueSecond) {
        super(true, params);
        this.keyPair = new ValuePair(keyFirst, keySecond);
        this.valuePair = new CoordPair(valueFirst, valueSecond);
    }

    public byte[] getKeyB() {
        return ByteUtils.cloneBytes(this.keyPair.second);
    }

    public byte[] getValueA() {
        return ByteUtils.cloneBytes( this.valuePair.first);
    }

    public byte[] getValueB() {
        return ByteUtils.cloneBytes( this.valuePair.second);
    }

    public byte[] getKeyA() {
        return ByteUtils.cloneBytes(this.keyPair.first);
    }

    public byte[] getEncoded() {
        // The encoding order is params, keyPair.first, keyPair.second, valuePair.first, then
        // valuePair.second.
        return ByteUtils.concatAll(new byte[][]{getParams().getEncoded(), this.keyPair.first, this.keyPair.second, this.valuePair.first, this.valuePair.second});
    }
}
