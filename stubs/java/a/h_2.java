/*
 * Stand-in for the vendor dynamic-animation library's spring model (obfuscated a.h_2, used by
 * b/b_2): a damped spring of unit mass, x'' = -stiffness * (x - end) - damping * x', solved in
 * closed form. It is at rest once both the distance to the end and the velocity are within their
 * thresholds.
 */
package a;

public class h_2 extends f_2 {
    /** Velocity threshold per unit of distance travelled. */
    public static final float l = 1f / 16f;

    private static final float MAX_REST_TIME = 60f;

    private static final float STEP = 0.001f;

    private final float stiffness;
    private final float damping;
    private final float valueThreshold;
    private float velocityThreshold;
    private float startPosition;
    private float endPosition;
    private float startVelocity;
    private long maxDuration = -1L;
    private float restTime = -1f;

    public h_2(float stiffness, float damping, float valueThreshold) {
        this.stiffness = stiffness;
        this.damping = damping;
        this.valueThreshold = valueThreshold;
        // the value threshold per 16 ms frame, as a speed per second
        this.velocityThreshold = valueThreshold * 62.5f;
    }

    /** Sets the velocity threshold of the rest test. */
    public h_2 B(float threshold) {
        velocityThreshold = threshold;
        restTime = -1f;
        return this;
    }

    /** Sets the start position. */
    public h_2 C(float position) {
        startPosition = position;
        restTime = -1f;
        return this;
    }

    /**
     * Sets the end position and the start velocity; a non-negative maxDuration (milliseconds)
     * caps the time to rest.
     */
    public h_2 y(float endPosition, float velocity, long maxDuration) {
        this.endPosition = endPosition;
        this.startVelocity = velocity;
        this.maxDuration = maxDuration;
        restTime = -1f;
        return this;
    }

    @Override
    public float b() {
        return endPosition;
    }

    @Override
    public float e() {
        return startPosition;
    }

    @Override
    public float d(float t) {
        return endPosition + (float) state(t)[0];
    }

    @Override
    public float g(float t) {
        return (float) state(t)[1];
    }

    @Override
    public float a(float t) {
        double[] state = state(t);
        return (float) (-stiffness * state[0] - damping * state[1]);
    }

    @Override
    public boolean h(float t) {
        double[] state = state(t);
        return Math.abs(state[0]) < valueThreshold && Math.abs(state[1]) < velocityThreshold;
    }

    @Override
    public float c() {
        if (restTime < 0f) {
            float t = 0f;
            while (t < MAX_REST_TIME && !h(t)) {
                t += STEP;
            }
            restTime = t;
        }
        float duration = restTime * 1000f;
        return maxDuration >= 0 ? Math.min(duration, maxDuration) : duration;
    }

    /**
     * The displacement from the end at the first turning point after the start, where the
     * velocity changes sign (the overshoot past the end); 0 when the spring comes to rest first.
     */
    public float s() {
        float rest = c() / 1000f;
        double previous = state(0f)[1];
        for (float t = STEP; t <= rest; t += STEP) {
            double[] state = state(t);
            if (previous != 0 && Math.signum(state[1]) != Math.signum(previous)) {
                return (float) state[0];
            }
            previous = state[1];
        }
        return 0f;
    }

    /** Displacement from the end and velocity at time t. */
    private double[] state(float t) {
        double x0 = startPosition - endPosition;
        double v0 = startVelocity;
        double omega = Math.sqrt(stiffness);
        double zeta = damping / (2 * omega);
        if (zeta < 1) {
            double decay = zeta * omega;
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            double b = (v0 + decay * x0) / omegaD;
            double envelope = Math.exp(-decay * t);
            double cos = Math.cos(omegaD * t);
            double sin = Math.sin(omegaD * t);
            return new double[] {
                envelope * (x0 * cos + b * sin),
                envelope * ((b * omegaD - decay * x0) * cos - (x0 * omegaD + decay * b) * sin)
            };
        } else if (zeta == 1) {
            double b = v0 + omega * x0;
            double envelope = Math.exp(-omega * t);
            return new double[] {(x0 + b * t) * envelope, (b - omega * (x0 + b * t)) * envelope};
        } else {
            double root = omega * Math.sqrt(zeta * zeta - 1);
            double r1 = -zeta * omega - root;
            double r2 = -zeta * omega + root;
            double c2 = (v0 - r1 * x0) / (r2 - r1);
            double c1 = x0 - c2;
            double e1 = Math.exp(r1 * t);
            double e2 = Math.exp(r2 * t);
            return new double[] {c1 * e1 + c2 * e2, c1 * r1 * e1 + c2 * r2 * e2};
        }
    }
}
