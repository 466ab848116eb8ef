/*
 * Spring-driven interpolator. Each constructor builds an h_2 spring model and installs it with
 * e(). getInterpolation then maps progress to the model's position as a fraction of its distance.
 */
package b;

import a.c_2;
import a.d_2;
import a.h_2;

import android.util.Log;

public class b_2
		extends a_2<b_2> {
	
	public b_2(d_2 mutableFloat) {
		// d() reads only the threshold field, so it works before e() sets the model; here it gives
		// 0.001 × 0.75.
		super(mutableFloat, null);
		h_2 spring = new h_2(800f, 15f, d());
		spring.B(Math.abs(1) * h_2.l);
		spring.C(0);
		spring.y(1, 0f, -1L);
		this.e(spring);
	}
	
	public b_2() {
		this(new d_2(0f));
	}
	
	public <K> b_2(c_2<K> floatProperty, float gravity, float dampingRatio, float endValue) {
		super(floatProperty, null);
		h_2 spring = new h_2(gravity, dampingRatio, d());
		spring.C(0);
		spring.y(endValue, 0f, -1L);
		this.e(spring);
	}
	
	public static final String l = b_2.class.getSimpleName();
	
	@Override
	public float getInterpolation(float input) {
		// Called for the listener callback; its return value is discarded.
		super.getInterpolation(input);
		
		// When input is exactly 1, the result is forced to 1.
		if (Float.compare(input, 1.0f) == 0) {
			return 1;
		}
		
		float lastTime = (input * b()) / 1000.0F;
		
		float currentPosition = c().d(lastTime);
		
		boolean tf = c().h(lastTime);
		if (tf) {
			Log.i(l, "done at" + lastTime);
		}
		float distance = c().b() - c().e();
		float distanceTravelled = distance;
		
		// A spring model adds the absolute value of its s() term to the distance
		if (c() instanceof h_2) {
			float overshootFactor = Math.abs(((h_2) c()).s());
			distanceTravelled += overshootFactor;
		}
		
		float inc;
		if (c.b_2.a(distance) == true) {
			// Example: distance 1 and s() of 0.2 give distanceTravelled 1.2, so position 0.6
			// yields (0.6 + 1.2) / 1.2 = 1.5.
			inc = (float) (currentPosition + distanceTravelled) / distanceTravelled;
		} else {
			
			inc = currentPosition / distance;
			
		}
		return inc;
	}
}
