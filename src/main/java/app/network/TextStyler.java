/*
 * Contract for applying a style to a TextPaint and then undoing it through reset.
 */
package app.network;

import android.text.TextPaint;

/**
 * 文本画笔样式设置接口
 */
public interface TextStyler {
    void applyTextPaint(TextPaint paint);

    void reset();
}
