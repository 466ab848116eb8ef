/*
 * Checks the byte layout of PublicKeyImpl and PrivateKeyImpl. Each encoding starts with the
 * KeyParams value 0x01020304 as the bytes 1, 2, 3, 4, followed by the key parts in the order
 * given. getKeyB returns the private key's second part.
 */
package crypto.keys2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PublicKeyImplTest {
    private final KeyParams params = new KeyParams(0x01020304, 2);

    @Test
    public void keysEncodeParametersThenTheirParts() {
        PublicKeyImpl publicKey = new PublicKeyImpl(params, new byte[] {5, 6, 7, 8});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, publicKey.getEncoded());

        PrivateKeyImpl privateKey = new PrivateKeyImpl(params, new byte[] {9}, new byte[] {10},
                new byte[] {11}, new byte[] {12});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 9, 10, 11, 12}, privateKey.getEncoded());
        assertArrayEquals(new byte[] {10}, privateKey.getKeyB());
    }

    @Test
    public void publicKeyOfWrongLengthIsRejected() {
        // A three-byte public part, where four bytes were accepted above, throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new PublicKeyImpl(params, new byte[] {5, 6, 7}));
    }
}
