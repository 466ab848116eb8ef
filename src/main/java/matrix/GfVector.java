package matrix;

/**
 * A polynomial over a GaloisField, held as its coefficients from x^0 upwards; as a matrix row the
 * coefficients are the row's entries.
 */
public class GfVector {

    public final GaloisField field;
    public int[] coefficients;

    public GfVector(GaloisField field, int[] coefficients) {
        this.field = field;
        this.coefficients = trim(coefficients.clone());
    }

    public GfVector(GfVector other) {
        this(other.field, other.coefficients);
    }

    /**
     * The monomial x^power, which is row power of the identity matrix.
     */
    public GfVector(GaloisField field, int power) {
        this.field = field;
        this.coefficients = new int[power + 1];
        this.coefficients[power] = 1;
    }

    private static int[] trim(int[] coefficients) {
        int length = coefficients.length;
        while (length > 0 && coefficients[length - 1] == 0) {
            length--;
        }
        if (length == coefficients.length) {
            return coefficients;
        }
        int[] trimmed = new int[length];
        System.arraycopy(coefficients, 0, trimmed, 0, length);
        return trimmed;
    }

    /**
     * The degree, -1 for the zero polynomial.
     */
    public int getDegree() {
        return coefficients.length - 1;
    }

    public int getCoefficient(int index) {
        return index < coefficients.length ? coefficients[index] : 0;
    }

    /**
     * The remainder of this polynomial divided by divisor.
     */
    public GfVector mod(GfVector divisor) {
        int divisorDegree = divisor.getDegree();
        if (divisorDegree < 0) {
            throw new ArithmeticException("Division by zero polynomial.");
        }
        int[] rest = coefficients.clone();
        int leadInverse = field.inverse(divisor.coefficients[divisorDegree]);
        for (int top = rest.length - 1; top >= divisorDegree; top--) {
            int factor = field.multiply(rest[top], leadInverse);
            if (factor != 0) {
                int shift = top - divisorDegree;
                for (int i = 0; i <= divisorDegree; i++) {
                    rest[shift + i] ^= field.multiply(factor, divisor.coefficients[i]);
                }
            }
        }
        return new GfVector(field, rest);
    }

    public void multiplyThisWithElement(int element) {
        for (int i = 0; i < coefficients.length; i++) {
            coefficients[i] = field.multiply(coefficients[i], element);
        }
        coefficients = trim(coefficients);
    }

    public GfVector multiplyWithElement(int element) {
        GfVector product = new GfVector(this);
        product.multiplyThisWithElement(element);
        return product;
    }

    /**
     * Adds other into this polynomial; in characteristic 2 addition is a coefficient-wise XOR.
     */
    public void addToThis(GfVector other) {
        int[] sum = new int[Math.max(coefficients.length, other.coefficients.length)];
        System.arraycopy(coefficients, 0, sum, 0, coefficients.length);
        for (int i = 0; i < other.coefficients.length; i++) {
            sum[i] ^= other.coefficients[i];
        }
        coefficients = trim(sum);
    }
}
