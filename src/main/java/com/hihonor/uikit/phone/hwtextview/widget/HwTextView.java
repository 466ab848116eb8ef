package com.hihonor.uikit.phone.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * inherit from {@link com.hihonor.uikit.hwtextview.widget.HwTextView}
 */
public class HwTextView extends com.hihonor.uikit.hwtextview.widget.HwTextView {
    /**
     * @param context Context
     */
    public HwTextView(@NonNull Context context) {
        // Each constructor forwards its arguments unchanged to the base class, which does all
        // attribute and style handling.
        super(context);
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     */
    public HwTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyle
     */
    public HwTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
