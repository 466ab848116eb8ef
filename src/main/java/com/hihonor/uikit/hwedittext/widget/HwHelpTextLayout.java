/*
 * Builds a compound input widget from an edit field and a help-text view, inflated from one of two
 * child layouts. The constructor first wraps the context in a theme. It then reads the layout's
 * styled attributes into the public fields and picks a layout by shape mode. Next it inflates that
 * layout, copies the stored hint, text and help text into the children it finds, and finally sets
 * up auto font sizing on the edit field. The getters and setters pass straight through to those
 * children, so they rely on inflation having found them.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.hihonor.uikit.hwtextview.widget.HwTextView;

import com.hihonor.rcsserviceapplication.R;

import shape.ShapeMode;

import theme.ThemeUtils;

public class HwHelpTextLayout extends LinearLayout {
    public CharSequence hint;

    public CharSequence text;

    public CharSequence helpText;

    public int helpTextAppearance;

    public HwEditText editText;

    public HwTextView textView;

    public ShapeMode shapeMode;

    public HwHelpTextLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwHelpTextLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwHelpTextStyle);
    }

    public HwHelpTextLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        // readAttributes must run before inflation, since the children are filled from the fields
        // it sets; only ShapeMode.BUBBLE gets the bubble layout, and every other mode gets the
        // linear one.
        readAttributes(getContext(), attrs, defStyleAttr);
        if (shapeMode == ShapeMode.BUBBLE) {
            inflateLayout(R.layout.hwedittext_help_text_layout_bubble);
        } else {
            inflateLayout(R.layout.hwedittext_help_text_layout_linear);
        }
        // This runs after inflation because it configures the editText found there.
        applyAutoFontSize(getContext(), attrs);
    }

    public static Context wrapContext(Context context, int defStyleAttr) {
        // This is static because it is evaluated as the argument to super(), before any instance
        // method can be called.
        return ThemeUtils.createThemedContext(context, defStyleAttr, R.style.Theme_Magic_HwEditText);
    }

    public final void inflateLayout(int resId) {
        inflate(getContext(), resId, this);
        editText = findViewById(R.id.hwedittext_edit);
        // If a layout lacks either id, that field stays null and its setup is skipped.
        if (editText != null) {
            editText.setHint(hint);
            editText.setText(text);
        }
        textView = findViewById(R.id.hwedittext_text_assist);
        if (textView != null) {
            textView.setText(helpText);
            TextViewCompat.setTextAppearance(textView, helpTextAppearance);
        }
    }

    public final void applyAutoFontSize(Context context, @Nullable AttributeSet attrs) {
        if (editText == null) {
            return;
        }
        // No default style attribute or resource is passed here, so unlike readAttributes, no
        // widget-style defaults apply.
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.HwEditText);
        boolean autoFontSizeEnabled =
                a.getBoolean(
                        R.styleable.HwEditText_hwAutoFontSizeEnabled, false);
        editText.setAutoFontSizeEnabled(autoFontSizeEnabled);
        // Default minimum size is a fraction of the current text size.
        float minTextSize =
                a.getDimension(
                        R.styleable.HwEditText_hwAutoFontMinTextSize,
                        editText.getTextSize() * 0.5667f);
        // With a 24px text size and no attribute set, the minimum comes to about 13.6px.
        editText.setMinFontSize(minTextSize);
        float fontSizeStep =
                a.getDimension(
                        R.styleable.HwEditText_hwAutoFontStepGranularity, 1f);
        // The step defaults to 1 pixel when the attribute is absent.
        editText.setFontSizeStep(fontSizeStep);
        a.recycle();
    }

    public final void readAttributes(
            Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.HwHelpTextLayout,
                        defStyleAttr,
                        R.style.Widget_Magic_HwHelpTextLayout);
        // The integer attribute is used as an index into the enum constants, so 0, the default,
        // selects the first one; a value past the last constant throws
        // ArrayIndexOutOfBoundsException.
        shapeMode = ShapeMode.values()[
                a.getInt(R.styleable.HwHelpTextLayout_hwShapeMode, 0)
        ];
        hint = a.getString(R.styleable.HwHelpTextLayout_hwHint);
        text = a.getString(R.styleable.HwHelpTextLayout_hwText);
        helpText = a.getString(R.styleable.HwHelpTextLayout_hwHelp);
        helpTextAppearance =
                a.getResourceId(R.styleable.HwHelpTextLayout_hwHelpTextAppearance, 0);
        // The TypedArray must not be read after recycling, so all values are copied out first.
        a.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public CharSequence getHelp() {
        return textView.getText();
    }

    public CharSequence getHint() {
        return editText.getHint();
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setHelp(CharSequence text) {
        textView.setText(text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * These accessors expose the inflated children directly and return null if the chosen layout
     * lacked that id.
     */
    public HwTextView getTextView() {
        return textView;
    }

    public HwEditText getEditText() {
        return editText;
    }

}
