package b;

import a.c_2;
import a.d_2;
import a.f_2;

import android.view.animation.Interpolator;

import java.math.BigDecimal;

public abstract class a_2<T extends a_2<T>>
		implements Interpolator
{
	public final c_2 a_4;
	
	public float b = Float.MAX_VALUE;
	public float c_4 = -Float.MAX_VALUE;
	
	public f_2 f;
	
	public long e = 300;
	public float d;
	
	public b_2 g;

	// Minimum visible changes for the property kinds checked in the constructor.
	public static final float h = new BigDecimal(1).divide(new BigDecimal("10")).floatValue();
	/**
	 * divide without a rounding mode works only because each quotient terminates: 0.1, 0.00390625,
	 * 0.002, 0.001.
	 */
	public static final float i = new BigDecimal(1).divide(new BigDecimal("256")).floatValue();
	public static final float j = new BigDecimal(1).divide(new BigDecimal("500")).floatValue();
	public static final float k = new BigDecimal(1).divide(new BigDecimal("1000")).floatValue();

	/**
	 * The constructor takes in a generic float value holder which is the target object for this
	 * animation. The value holder is assumed to represent the sole value being animated.
	 *
	 * @param object object whose properties will be animated
	 */
	public a_2(d_2 object, f_2 model) {
		this.f = model;
		// This property ignores its target and reads and writes the holder directly.
		a_4 = new c_2("FloatValueHolder") {
			@Override
			public float a(Object target) {
				return object.a();
			}
			
			@Override
			public void b(Object target, float value) {
				object.b(value);
			}
		};
		// A plain value holder gets the finest threshold, k = 0.001.
		d = k;
	}
	
	/**
	 * Constructs an animation for the given {@link c_2}.
	 *
	 * @param floatProperty  the float property to be animated
	 */
	public <K> a_2(c_2<K> floatProperty, f_2 model) {
		this.f = model;
		a_4 = floatProperty;
		if ((a_4 == a.b_2.u) || (a_4 == a.b_2.v) ||
				(a_4 == a.b_2.w)) {
			d = h;
		} else if (a_4 == a.b_2.A) {
			d = i;
		} else if (a_4 == a.b_2.s || a_4 == a.b_2.t) {
			d = j;
		} else {
			// Property not included in special set. Use value threshold for unknown case.
			d = 1f;
		}
	}
	
	public float a() {
		// Never negative; it is the divisor in getInterpolation, so a zero span gives infinity or
		// NaN.
		return Math.abs(c().b() - c().e());
	}
	
	public float b() {
		return c().c();
	}
	
	/**
	 * Unchecked cast; a T not matching the model's actual type fails at the call site.
	 */
	public final <T extends f_2> T c() {
		return (T) f;
	}
	
	/**
	 * For example d = 0.001 gives 0.00075.
	 */
	public final float d() {
		// Value threshold derived from the minimum visible change.
		return d * 0.75f;
	}

	public T e(f_2 model) {
		f = model;
		// Returns this as T so calls chain on the subclass type.
		return (T) this;
	}

	@Override
	public float getInterpolation(float input) {
		// For example input 0.5 with b() = 400 gives time 0.2.
		float time = input * b() / 1000.0F;
		float value = c().d(time);
		// Velocity and acceleration are computed only when a listener is set.
		if (this.g != null) {
			float velocity = c().g(time);
			float acceleration = c().a(time);
			this.g.a(time, value, velocity, acceleration);
		}
		return value / a();
	}

	// Receives time, value, velocity and acceleration on each getInterpolation call.
	public interface b_2 {
		void a(float time, float value, float velocity, float acceleration);
	}
}
