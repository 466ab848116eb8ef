// Stand-in for the vendor UI kit's hovereffect.HoverEffectUtils: the text pointer that a mouse shows over
// a text field, and the height of the text line under the pointer.
package hovereffect;

import android.text.Layout;
import android.view.PointerIcon;
import android.view.View;
import android.widget.TextView;

public class HoverEffectUtils {
    public static PointerIcon textPointerIcon(View view) {
        return PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_TEXT);
    }

    /** Height in pixels of the line at view-relative y, or -1 when no line lies there. */
    public static int getLineHeightAt(TextView view, int y) {
        Layout layout = view.getLayout();
        int layoutY = y - view.getTotalPaddingTop() + view.getScrollY();
        if (layout == null || layoutY < 0 || layoutY >= layout.getHeight()) {
            return -1;
        }
        int line = layout.getLineForVertical(layoutY);
        return layout.getLineBottom(line) - layout.getLineTop(line);
    }

    /** Android's system pointer icons have a fixed size, so the text pointer keeps its own height. */
    public static void setIconHeight(PointerIcon icon, int height) {
    }
}
