/*
 * Stand-in for the vendor dynamic-animation library's physical model (obfuscated a.f_2, driven by
 * b/a_2 and b/b_2): a motion from a start to an end position as a function of the time t in
 * seconds since its start.
 */
package a;

public abstract class f_2 {
    /** End position. */
    public abstract float b();

    /** Start position. */
    public abstract float e();

    /** Time in milliseconds until the motion comes to rest. */
    public abstract float c();

    /** Position at time t. */
    public abstract float d(float t);

    /** Velocity at time t. */
    public abstract float g(float t);

    /** Acceleration at time t. */
    public abstract float a(float t);

    /** Whether the motion is at rest at time t. */
    public abstract boolean h(float t);
}
