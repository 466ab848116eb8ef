// Stand-in for the vendor UI kit's base widget com.hihonor.uikit.hwimageview.widget.HwImageView (no
// registry serves the kit): an android.widget.ImageView whose p() makes the helper of its device kind.
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import helper.ImageViewHelper;

public class HwImageView extends ImageView {
    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewHelper p() {
        return new ImageViewHelper(getContext());
    }
}
