// Stand-in for the vendor system's com.hihonor.android.widget.ActionBarEx: the start and end icons of an
// action bar shown by a Toolbar. This app only ever hides them (show false, no icon, no listener): the
// toolbar then keeps what the action bar itself shows at the start and has no end icon.
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarEx {
    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean show, Drawable icon,
            View.OnClickListener listener) {
    }

    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean show, Drawable icon,
            View.OnClickListener listener) {
    }
}
