// Stand-in for the vendor UI kit's pager adapter u0.a_2 (no registry serves the kit): an androidx
// PagerAdapter under the kit's method names: d() count, i() instantiate, b() destroy, j() view-of-object,
// o() start update, c() finish update, l() restore state.
package u0;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class a_2 extends PagerAdapter {
    public abstract int d();

    public abstract Object i(ViewGroup container, int position);

    public abstract void b(ViewGroup container, int position, Object object);

    public abstract boolean j(View view, Object object);

    public void o(ViewGroup container) {
    }

    public void c(ViewGroup container) {
    }

    public void l(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getCount() {
        return d();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return i(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        b(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return j(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        o(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        c(container);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        l(state, loader);
    }
}
