/*
 * Stand-in for the vendor dynamic-animation library's view properties (obfuscated a.b_2, read by
 * b/a_2 to pick a threshold): scale x and y (s, t), rotation, rotation x and y (u, v, w) and alpha
 * (A) of a View.
 */
package a;

import android.view.View;

public class b_2 {
    public static final c_2<View> s = new c_2<View>("scaleX") {
        @Override
        public float a(View view) {
            return view.getScaleX();
        }

        @Override
        public void b(View view, float value) {
            view.setScaleX(value);
        }
    };

    public static final c_2<View> t = new c_2<View>("scaleY") {
        @Override
        public float a(View view) {
            return view.getScaleY();
        }

        @Override
        public void b(View view, float value) {
            view.setScaleY(value);
        }
    };

    public static final c_2<View> u = new c_2<View>("rotation") {
        @Override
        public float a(View view) {
            return view.getRotation();
        }

        @Override
        public void b(View view, float value) {
            view.setRotation(value);
        }
    };

    public static final c_2<View> v = new c_2<View>("rotationX") {
        @Override
        public float a(View view) {
            return view.getRotationX();
        }

        @Override
        public void b(View view, float value) {
            view.setRotationX(value);
        }
    };

    public static final c_2<View> w = new c_2<View>("rotationY") {
        @Override
        public float a(View view) {
            return view.getRotationY();
        }

        @Override
        public void b(View view, float value) {
            view.setRotationY(value);
        }
    };

    public static final c_2<View> A = new c_2<View>("alpha") {
        @Override
        public float a(View view) {
            return view.getAlpha();
        }

        @Override
        public void b(View view, float value) {
            view.setAlpha(value);
        }
    };

    private b_2() {
    }
}
