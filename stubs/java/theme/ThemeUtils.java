// Stand-in for the vendor UI kit's theme.ThemeUtils: gives a widget a context themed with the kit's
// default widget theme when the caller's theme does not set the widget's style attribute.
package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public class ThemeUtils {
    public static Context createThemedContext(Context context, int defStyleAttr, int themeResId) {
        TypedValue value = new TypedValue();
        boolean themed = defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, value, true);
        if (themed || themeResId == 0) {
            return context;
        }
        return new ContextThemeWrapper(context, themeResId);
    }
}
