package com.hihonor.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import helper.ViewPagerHelper;

/**
 * HwViewPager
 */
public class HwViewPager extends com.hihonor.uikit.hwviewpager.widget.HwViewPager {
    /**
     * constructor function with one parameter
     *
     * <p>init hwviewpager
     *
     * @param context class implemented interface Context
     */
    public HwViewPager(@NonNull Context context) {
        // The constructors only forward to the base class; this class adds nothing but the helper
        // override below.
        super(context);
    }

    /**
     * constructor function with two parameter
     *
     * <p>init hwviewpager
     *
     * @param context class implemented interface Context
     * @param attrs attribute set
     */
    public HwViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor function with three parameter
     *
     * <p>init hwviewpager
     *
     * @param context class implemented interface Context
     * @param attrs attribute set
     * @param defStyleAttr  return default style id when obtain attrs
     */
    public HwViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Create view pager helper
     *
     * @return helper
     */
    @Override
    public ViewPagerHelper k0() {
        // Builds a new ViewPagerHelper from this view's context on every call; no instance is
        // cached, so repeated calls return distinct helpers.
        return new ViewPagerHelper(getContext());
    }
}
