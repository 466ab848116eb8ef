package com.hihonor.uikit.phone.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import helper.ImageViewHelper;

/**
 * HwimageView
 */
public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {

    /**
     * HwimageView
     *
     * @param context context of view
     */
    public HwImageView(@NonNull Context context) {
        // Goes through the two-argument constructor with null attrs, so anything added there also
        // runs for this one.
        this(context, null);
    }

    /**
     * HwimageView
     *
     * @param context context of view
     * @param attrs attribute set
     */
    public HwImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HwimageView
     *
     * @param context context of view
     * @param attrs attribute set
     * @param defStyleAttr def attr
     */
    public HwImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Create image view help
     *
     * @return helper
     */
    @Override
    public ImageViewHelper p() {
        // Builds a new ImageViewHelper from getContext() on every call; no instance is kept.
        return new ImageViewHelper(getContext());
    }
}
