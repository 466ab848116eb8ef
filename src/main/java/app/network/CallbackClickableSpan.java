/*
 * A clickable span that passes both its drawing and its clicks to a TextStyler. A null callback
 * keeps ClickableSpan's default behavior.
 */
package app.network;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * class for tv click event
 *
 */
public class CallbackClickableSpan extends ClickableSpan {
    public TextStyler callback;

    /**
     * constructor 
     * @param callback
     *            callback params
     */
    public CallbackClickableSpan(TextStyler callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (callback != null) {
            callback.reset();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Default link styling is applied first so applyTextPaint can override it.
        super.updateDrawState(ds);
        if (callback != null) {
            callback.applyTextPaint(ds);
        }
    }
}
