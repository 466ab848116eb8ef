package com.hihonor.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * inherit from {@link com.hihonor.uikit.hwbutton.widget.HwButton}
 */
public class HwButton extends com.hihonor.uikit.hwbutton.widget.HwButton {
    /**
     * @param context context
     */
    public HwButton(@NonNull Context context) {
        // Each constructor only forwards to the base constructor with the same arguments, so all
        // attribute and style handling stays in the base class.
        super(context);
    }

    /**
     * @param context context
     * @param attrs AttributeSet
     */
    public HwButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyle
     */
    public HwButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
