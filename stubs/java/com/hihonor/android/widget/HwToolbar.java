// Stand-in for the vendor system's com.hihonor.android.widget.HwToolbar: the vendor toolbar, an
// android.widget.Toolbar that an activity installs with setActionBar.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
