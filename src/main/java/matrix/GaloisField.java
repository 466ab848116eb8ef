package matrix;

/**
 * The finite field GF(2^degree): elements are ints below 2^degree read as binary polynomials, and
 * products are reduced modulo the field polynomial (given with its top bit, e.g. 0x13 for
 * x^4 + x + 1).
 */
public class GaloisField {

    public final int degree;
    public final int polynomial;

    public GaloisField(int degree, int polynomial) {
        this.degree = degree;
        this.polynomial = polynomial;
    }

    /**
     * Carry-less product of a and b, reduced modulo the field polynomial.
     */
    public int multiply(int a, int b) {
        int result = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                result ^= a;
            }
            b >>>= 1;
            a <<= 1;
            if ((a >>> degree) != 0) {
                a ^= polynomial;
            }
        }
        return result;
    }

    /**
     * The multiplicative inverse, a^(2^degree - 2); zero has none.
     */
    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException("Zero has no inverse.");
        }
        int result = 1;
        int square = a;
        // 2^degree - 2 has every bit set except bit 0.
        for (int i = 1; i < degree; i++) {
            square = multiply(square, square);
            result = multiply(result, square);
        }
        return result;
    }
}
