package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * inherit from {@link com.hihonor.uikit.hwcheckbox.widget.HwCheckBox}
 */
public class HwCheckBox extends com.hihonor.uikit.hwcheckbox.widget.HwCheckBox {
    /**
     * @param context Context
     */
    public HwCheckBox(Context context) {
        // All three constructors forward unchanged to the base class, which does all attribute and
        // style handling for this checkbox.
        super(context);
    }

    /**
     * @param context Context
     * @param attrs attrs
     */
    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyle
     */
    public HwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
