/*
 * Same shape as CoordPair: two byte arrays held by reference, not copied.
 */
package crypto.keys2;

public class ValuePair {
    public final byte[] first;
    public final byte[] second;

    public ValuePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
