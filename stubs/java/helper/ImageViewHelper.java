// Stand-in for the vendor UI kit's helper.ImageViewHelper: the per-device-kind helper that the kit's widget
// makes from its context (the phone widgets of this app make theirs in their factory method).
package helper;

import android.content.Context;

public class ImageViewHelper {
    public ImageViewHelper(Context context) {
    }
}
