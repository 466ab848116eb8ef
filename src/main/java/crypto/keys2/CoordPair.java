/*
 * Holds two byte arrays by reference in final fields; their contents remain mutable.
 */
package crypto.keys2;

public class CoordPair {
    public final byte[] first;
    public final byte[] second;

    public CoordPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
