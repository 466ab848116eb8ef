/*
 * Samples getInterpolation of b_2 over evenly spaced inputs and checks its value at both ends and
 * its highest sample. It then checks that d() equals 0.75 times a value chosen by the object
 * passed to the constructor.
 */
package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.c_2;
import a.f_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpringInterpolatorTest {
    @Test
    public void springCurveStartsAtZeroOvershootsAndEndsAtRestOnOne() {
        b_2 interpolator = new b_2();

        float peak = 0f;
        // i from 0 to 100 gives the inputs 0, 0.01, ..., 1.0, so the peak is a sampled maximum,
        // enough to show a value above 1.
        for (int i = 0; i <= 100; i++) {
            peak = Math.max(peak, interpolator.getInterpolation(i / 100f));
        }

        assertEquals(0f, interpolator.getInterpolation(0f), 0f);
        assertTrue("spring overshoots its end", peak > 1f);
        assertEquals(1f, interpolator.getInterpolation(0.999f), 0.01f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0f);
        f_2 model = interpolator.c();
        // The value of b() is divided by 1000 before it is passed to h of the object c() returns,
        // and h must hold at that point.
        assertTrue(model.h(interpolator.b() / 1000f));
    }

    @Test
    public void restThresholdFollowsTheAnimatedProperty() {
        // An anonymous c_2 whose accessors do nothing is none of the three constants below, and
        // d() then gives 0.75.
        c_2<Object> other = new c_2<Object>("other") {
            @Override
            public float a(Object object) {
                return 0f;
            }

            @Override
            public void b(Object object, float value) {
            }
        };

        assertEquals(a_2.k * 0.75f, new b_2().d(), 0f);
        assertEquals(a_2.h * 0.75f, new b_2(a.b_2.u, 800f, 15f, 1f).d(), 0f);
        assertEquals(a_2.i * 0.75f, new b_2(a.b_2.A, 800f, 15f, 1f).d(), 0f);
        assertEquals(a_2.j * 0.75f, new b_2(a.b_2.s, 800f, 15f, 1f).d(), 0f);
        assertEquals(0.75f, new b_2(other, 800f, 15f, 1f).d(), 0f);
    }
}
