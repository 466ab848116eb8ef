package a3;

/**
 * Marks a curve endomorphism; b_2 is the one in this package.
 */
public interface a_2
{
}
