package com.hihonor.uikit.phone.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import helper.EditTextHelper;

/**
 * HwEditText
 */
public class HwEditText extends com.hihonor.uikit.hwedittext.widget.HwEditText {
    // 构造方法
    /**
     * HwEditText
     *
     * @param context context of view
     */
    public HwEditText(@NonNull Context context) {
        // The constructors only forward to the base class.
        super(context);
    }

    /**
     * HwEditText
     *
     * @param context context of view
     * @param attrs attribute set
     */
    public HwEditText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HwEditText
     *
     * @param context context of view
     * @param attrs attribute set
     * @param defStyleAttr attribute set
     */
    public HwEditText(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Create edit text helper
     *
     * @return helper
     */
    @Override
    public EditTextHelper i() {
        // Builds a new EditTextHelper from this view's context on every call; nothing is cached
        // here, so each call yields a separate instance.
        return new EditTextHelper(getContext());
    }
}
