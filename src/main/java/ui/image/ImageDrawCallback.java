/*
 * Outside hooks on an ImageView: attach, custom painting on its canvas with measure and padding
 * arrays, and detach.
 */
package ui.image;

import android.graphics.Canvas;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 *  图片绘制扩展点的外部回调
 */
public interface ImageDrawCallback {
    void onImageAttached(@NonNull final ImageView imgView);

    void drawOnCanvas(@NonNull final ImageView imgView, @NonNull final Canvas canvas, int[] measures, int[] paddings);

    void onImageDetached(@NonNull final ImageView imgView);
}
