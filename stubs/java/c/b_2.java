/*
 * Stand-in for the vendor animation library's float helper (obfuscated c.b_2, used by b/b_2):
 * a(value) tells whether a float is zero within a small tolerance.
 */
package c;

public final class b_2 {
    private static final float EPSILON = 1.0E-6f;

    private b_2() {
    }

    public static boolean a(float value) {
        return Math.abs(value) < EPSILON;
    }
}
