/*
 * Checks EncodedKey against KeyParameters in the compressed and classic formats, using encodings
 * of the exact expected length filled by a counter. It inspects the decoded seed and matrices and
 * encodes the key back to the same bytes. It also checks that MatrixCodec.deriveBytes chains
 * SHA-256 digests and cuts the result to the requested length.
 */
package app.crypto.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.Arrays;
import org.junit.Test;

public class EncodedKeyTest {
    /**
     * Byte i is (i*7+1) truncated to a byte, so neighbouring positions differ and a wrong offset
     * shows up in the asserts; index 5, for example, gives 36.
     */
    private static byte[] counting(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (i * 7 + 1);
        }
        return bytes;
    }

    @Test
    public void compressedKeyDecodesSeedAndMatricesAndEncodesBack() {
        // layers 2, 1, 3 and a 4-byte seed: 4 + 2*3*1 + sparse 2*3 + 2*2*1 + sparse 2*1 + sparse 1
        KeyParameters params = new KeyParameters(KeyFormat.COMPRESSED, 2, 1, 3, 4);
        // 4+6+6+4+2+1 makes 23 bytes, exactly the size listed above; the assertion below checks
        // that one extra byte is rejected.
        byte[] encoding = counting(4 + 6 + 6 + 4 + 2 + 1);

        EncodedKey key = new EncodedKey(params, encoding);

        assertArrayEquals(Arrays.copyOf(encoding, 4), key.seed);
        // The first matrix entry is read from the byte right after the 4-byte seed.
        assertEquals(encoding[4], (byte) key.matrixA[0][0][0]);
        assertArrayEquals(encoding, key.getEncoded());
        assertThrows(IllegalArgumentException.class,
                () -> new EncodedKey(params, counting(encoding.length + 1)));
    }

    @Test
    public void classicKeyIsUpperTriangularAndEncodesBack() {
        // 3 matrices of size 5, upper triangles only: 15 entries each
        KeyParameters params = new KeyParameters(KeyFormat.CLASSIC, 2, 1, 2, 0);
        // 3 times 15 makes 45 bytes, where 15 = 5*6/2 is the number of entries in a 5x5 upper
        // triangle.
        byte[] encoding = counting(3 * 15);

        EncodedKey key = new EncodedKey(params, encoding);

        // In matrix 1, row 4 column 0 lies below the diagonal, so it reads as zero and not from
        // the encoding.
        assertEquals(0, key.classicMatrix[1][4][0]);
        // Matrix 1 at position (1,1), the sixth upper-triangle position, is at index 3*5+1 = 16,
        // with the three matrices interleaved per position; the & 0xff shows entries are read
        // unsigned.
        assertEquals(encoding[3 * 5 + 1] & 0xff, key.classicMatrix[1][1][1]);
        assertArrayEquals(encoding, key.getEncoded());
    }

    @Test
    public void derivedBytesChainDigestsToRequestedLength() {
        byte[] input = {1, 2, 3};
        SHA256Digest digest = new SHA256Digest();
        byte[] first = new byte[32];
        digest.update(input, 0, input.length);
        digest.doFinal(first, 0);
        byte[] second = new byte[32];
        digest.update(first, 0, 32);
        digest.doFinal(second, 0);

        // The expected 40 bytes are the SHA-256 of the input followed by the first 8 bytes of the
        // SHA-256 of that digest. The reference reuses one digest because doFinal resets it.
        byte[] derived = MatrixCodec.deriveBytes(new SHA256Digest(), input, 40);

        assertEquals(40, derived.length);
        assertArrayEquals(Arrays.concatenate(first, Arrays.copyOf(second, 8)), derived);
        // A length shorter than one digest gives just a prefix of the first digest.
        assertArrayEquals(Arrays.copyOf(first, 10), MatrixCodec.deriveBytes(new SHA256Digest(), input, 10));
    }
}
