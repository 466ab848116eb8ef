// Stand-in for the vendor UI kit's base widget com.hihonor.uikit.hwviewpager.widget.HwViewPager (no
// registry serves the kit): the page-swiping view of androidx.viewpager, fed by the kit's adapter u0.a_2 and
// reporting to the kit's listener f_2; k0() makes the helper of its device kind.
package com.hihonor.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import helper.ViewPagerHelper;

public class HwViewPager extends ViewPager {
    /** The kit's page-change listener: scrolled, selected and scroll-state events. */
    public interface f_2 extends ViewPager.OnPageChangeListener {
    }

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** androidx's pager takes no default style attribute. */
    public HwViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public ViewPagerHelper k0() {
        return new ViewPagerHelper(getContext());
    }
}
