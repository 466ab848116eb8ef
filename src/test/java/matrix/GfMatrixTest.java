/*
 * Checks GfMatrix over GF(16). From a generator polynomial it holds rows x^0, x^2, x^4 and so on,
 * each reduced modulo that polynomial, together with their inverse. One test traces those rows for
 * a cubic generator and multiplies the inverse by the rows to get the identity. The other shows
 * that a generator whose squaring rows are singular is refused with ArithmeticException.
 */
package matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class GfMatrixTest {
    // GF(16) modulo x^4 + x + 1
    private final GaloisField field = new GaloisField(4, 0x13);

    /**
     * Copies the first n coefficients of each of the first n vectors into an n-by-n array, with
     * row i taken from vectors[i], so the matrix product can be worked out by hand.
     */
    private int[][] rows(GfVector[] vectors, int n) {
        int[][] m = new int[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                m[i][j] = vectors[i].getCoefficient(j);
            }
        }
        return m;
    }

    @Test
    public void squaringMatrixHoldsReducedEvenPowersAndItsInverse() {
        // generator x^3 + 3x + 2 over GF(16)
        GfMatrix matrix = new GfMatrix(field, new GfVector(field, new int[] {2, 3, 0, 1}));

        // x^0 and x^2 stay; x^4 = x * x^3 = x * (3x + 2) = 3x^2 + 2x
        assertEquals(1, matrix.powers[0].getCoefficient(0));
        assertEquals(1, matrix.powers[1].getCoefficient(2));
        assertEquals(3, matrix.powers[2].getCoefficient(2));
        assertEquals(2, matrix.powers[2].getCoefficient(1));
        assertEquals(0, matrix.powers[2].getCoefficient(0));

        // n is 3 because the generator has degree 3.
        int[][] square = rows(matrix.powers, 3);
        int[][] inverse = rows(matrix.getInverse(), 3);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int sum = 0;
                for (int k = 0; k < 3; k++) {
                    // Addition in GF(2^4) is XOR, so the sum builds up with ^= while the products
                    // go through field.multiply. Row i of the inverse times column j must give 1
                    // on the diagonal and 0 elsewhere.
                    sum ^= field.multiply(inverse[i][k], square[k][j]);
                }
                assertEquals("entry " + i + "," + j, i == j ? 1 : 0, sum);
            }
        }
    }

    @Test
    public void singularSquaringMatrixIsRejected() {
        // modulo x^2 the square x^2 is zero, so the second row vanishes
        assertThrows(ArithmeticException.class,
                () -> new GfMatrix(field, new GfVector(field, new int[] {0, 0, 1})));
    }
}
