package matrix;

/**
 * Squaring matrix for the field modulo the generator, plus its inverse. Each holds one row vector
 * per power, with n rows where n is the generator degree. Both are built once in the constructor.
 */
public class GfMatrix {

    //~ Instance fields --------------------------------------------------------

    // Squaring matrix: entry i holds x^(2i) reduced modulo the generator
    public GfVector[] powers;
    /**
     * Rows of the inverse of powers. invert() fills them, and getInverse() returns them as they
     * are.
     */
    public GfVector[] inverse;
    public GaloisField field;
    public GfVector generator;

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates the squaring matrix for the given Galois field and generator
     * polynomial and computes its inverse.
     *
     * @param field_ a Galois Field
     * @param key_   generator polynomial
     */

    public GfMatrix(GaloisField field_, GfVector key_) {

        // buildPowers must run before invert, because invert copies powers row by row.
        field             = field_;
        generator         = key_;

        // build the squaring matrix
        buildPowers();

        // invert the squaring matrix
        invert();

    }

    /**
     * Swaps the references only; no row is copied.
     */
    public static void swapRows(GfVector[] x, int i, int j) {

        GfVector swap;
        swap = x[i];
        x[i] = x[j];
        x[j] = swap;
    }

    /**
     * build the squaring matrix, reducing x^(2i) modulo the generator where its degree is too high
     */
    public final void buildPowers() {
        int degree =  generator.getDegree();
        int lowCoeff[];
        powers = new GfVector[degree];
        // Below degree/2, 2i < degree, so x^(2i) needs no reduction. Example: degree 5 keeps x^0
        // and x^2 as they are and reduces x^4, x^6 and x^8.
        for (int i = 0; i < degree >> 1; i++) {
            lowCoeff = new int[(i * 2) + 1]; // x^(2i)
            lowCoeff[2 * i] = 1;
            powers[i] = new GfVector(field, lowCoeff);
        }
        for (int i = degree >> 1; i < degree; i++) {
            lowCoeff = new int[(i * 2) + 1]; // x^(2i)
            lowCoeff[2 * i] = 1;
            GfVector test = new GfVector(field, lowCoeff);
            powers[i] = test.mod(generator);
        }
    }

    /**
     * invert a matrix by gaussian elimination
     */
    public final void invert() {

        // Dimension of the matrix
        int n = generator.getDegree();

        // Create a copy of the orignal matrix for gaussian elimination.
        GfVector[] orig = new GfVector[n];
        // Elimination works on copies, so powers is left unchanged.
        for (int i = n-1; i >= 0; i--) {
            orig[i] = new GfVector(powers[i]);
        }

        // Create an identity matrix
        inverse = new GfVector[n];
        for (int i = n-1; i >= 0; i--) {
            inverse[i] = new GfVector(field,i);
        }

        // Perform matrix row operations
        for (int i = 0; i < n; i++) {

            // On a zero pivot, take the first lower row with a nonzero entry in column i. The same
            // rows of inverse are swapped so both matrices stay in step. If no such row exists,
            // the matrix is singular.
            if (orig[i].getCoefficient(i) == 0) {
                boolean swapped = false;

                for (int j = i+1; j < n; j++) {
                    if (orig[j].getCoefficient(i) != 0) {
                        swapRows(orig, i, j);
                        swapRows(inverse, i, j);
                        j = n;
                        swapped = true;
                    }
                }
                if (!swapped) {
                    throw new ArithmeticException("Squaring matrix is not invertible.");
                }
            }

            // Scale the pivot row so its diagonal entry becomes 1.
            int divisor = orig[i].getCoefficient(i);
            int inverseDiv = field.inverse(divisor);
            orig[i].multiplyThisWithElement(inverseDiv);
            inverse[i].multiplyThisWithElement(inverseDiv);

            // Clear column i in every other row. Adding ratio times the pivot row cancels the
            // entry only because the field's addition is its own inverse, as in characteristic 2.
            for (int j = 0; j < n; j++) {
                if (j != i) {
                    int ratio = orig[j].getCoefficient(i);

                    if (ratio != 0) {
                        GfVector mulOrig  = orig[i].multiplyWithElement(ratio);
                        GfVector mulIdent = inverse[i].multiplyWithElement(ratio);
                        orig[j].addToThis(mulOrig);
                        inverse[j].addToThis(mulIdent);
                    }
                }
            }
        }
    }

    /**
     * Returns the internal array, so changes made by the caller affect this matrix.
     */
    public GfVector[] getInverse() {
        return inverse;
    }
}
