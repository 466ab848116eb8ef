// Stand-in for the vendor system's com.hihonor.android.widget.ActionBarEx: the start and end icons of an
// action bar shown by a Toolbar. With show false the toolbar keeps what the action bar itself shows
// (the start) or loses the end icon; with show true the given icon and click listener are set.
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarEx {
    private static final int END_ICON_ID = android.R.id.icon;

    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean show, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null || !show) {
            return;
        }
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(listener);
    }

    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean show, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        menu.removeItem(END_ICON_ID);
        if (!show) {
            return;
        }
        MenuItem item = menu.add(Menu.NONE, END_ICON_ID, Menu.NONE, "");
        item.setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (listener != null) {
            item.setOnMenuItemClickListener(menuItem -> {
                listener.onClick(toolbar);
                return true;
            });
        }
    }
}
