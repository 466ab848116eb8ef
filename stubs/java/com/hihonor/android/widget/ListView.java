// Stand-in for the vendor system's com.hihonor.android.widget.ListView: the vendor list view, an
// android.widget.ListView.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
