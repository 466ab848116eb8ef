package crypto.keys2;

import org.bouncycastle.util.Pack;

/**
 * Parameter set of the keys in this package: an identifier, encoded as four big-endian bytes in
 * front of each key encoding, and the byte length of one key element.
 */
public class KeyParams {
    private final int id;
    private final int elementLength;

    public KeyParams(int id, int elementLength) {
        this.id = id;
        this.elementLength = elementLength;
    }

    public int getElementLength() {
        return elementLength;
    }

    public byte[] getEncoded() {
        return Pack.intToBigEndian(id);
    }
}
