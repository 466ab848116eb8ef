/*
 * Extends the platform EditText with four optional behaviours set up from styled attributes in the
 * constructor: resizing single-line text to fit the width, inserting separators into digit input
 * by a dash-separated group rule, an overwrite mode toggled by the Insert key, and a tinted text
 * cursor. The constructor wraps the context in a theme, loads a fallback cursor drawable and then
 * reads attributes, which may tint the cursor and install a NumberFormatWatcher. Auto sizing
 * reruns on every non-empty text change and every layout, sharing textPaint, textBounds and the
 * size limits. Key-up events reach an optional search helper first, and text actions can be
 * blocked one way.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.hihonor.rcsserviceapplication.R;

import helper.EditTextHelper;

import search.GroupConversation2;

import shape.ShapeMode;

import theme.ThemeUtils;

import utils.GroupEventHandler;
import hovereffect.HoverEffectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * EditText with auto font sizing, number formatting and cursor color support.
 *
 * @see android.widget.EditText
 */
public class HwEditText extends EditText {
    public static final String TAG = "HwEditText";

    /**
     * Optional search helper; stays null until setOnSearchEventListener creates it, and while null
     * onKeyUp and getOnSearchEventListener skip it.
     */
    public GroupConversation2 searchView = null;

    /**
     * Current cursor tint as an ARGB int. Zero is the starting value, so setTextCursorColor(0)
     * changes nothing, and tintDrawable will not fall back to cursorDrawable while it is zero.
     */
    public int cursorColor = 0;

    /**
     * Resolved from the hwShapeMode attribute by ordinal; setUnderscore acts only when it is
     * LINEAR.
     */
    public ShapeMode shapeMode;

    // Fallback cursor drawable, tinted when the view has no cursor drawable of its own.
    public final Drawable cursorDrawable;

    /**
     * Fetched on each hover enter and returned by onResolvePointerIcon, with its height adjusted
     * to the hovered line.
     */
    @Nullable
    public PointerIcon hoverPointerIcon;

    /**
     * Installed by parseNumberFormat; non-null means a format is active and setNumberFormat
     * refuses a second one.
     */
    public NumberFormatWatcher numberFormatWatcher;

    /**
     * Overwrite-mode flag, flipped by each Insert key press in onKeyPreIme; extendedEditWatcher
     * trims text only while it is true.
     */
    public boolean inputToggled = false;

    /**
     * Mirrors whether extendedEditWatcher is registered; setExtendedEditEnabled keeps the two in
     * step.
     */
    public boolean extendedEditEnabled = false;

    /**
     * Stays false until initAttributes reads it, so onTextChanged and onLayout calls made during
     * the superclass constructor return before autoSizeText could touch a textPaint that does not
     * exist yet.
     */
    public boolean autoFontSizeEnabled = false;

    /**
     * Upper bound in pixels for autoSizeText, taken from the text size the style produced at
     * construction.
     */
    public float maxTextSize;

    /**
     * Lower bound in pixels; defaults to about 0.5667 of maxTextSize.
     */
    public float minTextSize;

    /**
     * Pixels added or removed per measuring step in autoSizeText; it must stay positive for the
     * loops there to move toward a bound.
     */
    public float stepGranularity;

    /**
     * Display density, used to turn the computed pixel size back into dip.
     */
    public float density;

    /**
     * Reused output of textPaint.getTextBounds so autoSizeText allocates nothing per pass.
     */
    public Rect textBounds;

    /**
     * Measuring paint separate from the view's own paint; its only configured property is the size
     * autoSizeText sets.
     */
    public Paint textPaint;

    /**
     * Set by enableTextActionsBlock; makes onTextContextMenuItem swallow every menu item.
     */
    public boolean textActionsDisabled = false;

    public boolean underscoreShown = false;

    /**
     * Overwrite-mode watcher: while inputToggled is true, each insertion deletes as many following
     * characters as it inserted, so typed text replaces existing text instead of pushing it right.
     */
    public TextWatcher extendedEditWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Does nothing outside overwrite mode, or when the changed range begins with a
            // newline, so a line break inserts rather than overwrites.
            if (s == null || !isInputToggled(HwEditText.this) || (start < s.length() && s.charAt(start) == '\n')) {
                return;
            }
            int index = start + count;
            int len = s.length();

            // Trimming runs only when no UnderlineSpan overlaps the new text; both branches on
            // before take the same action.
            UnderlineSpan[] spans = getText().getSpans(start, index, UnderlineSpan.class);
            if (before == 0) {
                if (spans == null || spans.length == 0) {
                    limitAppend(len, start, count);
                }
            } else {
                if (spans == null || spans.length == 0) {
                    limitAppend(len, start, count);
                }
            }
        }

        // Removes up to count characters that follow the newly inserted text.
        public final void limitAppend(int len, int start, int count) {
            // Caps the deletion at the end of the text. Example: len 10, start 3, count 2 gives
            // end 7, so indexes 5 and 6 are removed; with start 8 and count 2, end is 10, equal to
            // start + count, and nothing is removed.
            int end = (start + count + count) > len ? len : (start + count + count);
            if (end > start + count) {
                // This replace fires the watcher again with count 0, which makes end equal start +
                // count and ends the recursion.
                getText().replace(start + count, end, "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int before) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Constructs an instance of {@code HwEditText} with the specified context.
     *
     * @param context the Context this view is running in through which it can access the
     *                  current theme, resources, etc.
     */
    public HwEditText(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Constructs an instance of {@code HwEditText} with the specified context and
     * attribute set.
     *
     * @param context the Context this view is running in through which it can access the
     *                  current theme, resources, etc.
     * @param attrs the attributes of the XML tag that is inflating the view, has been
     *                  processed through Context.obtainStyledAttributes.
     */
    public HwEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.hwEditTextStyle);
    }

    /**
     * Constructs an instance of {@code HwEditText} with the specified context, attribute
     * set and default style attribute.
     *
     * @param context the Context this view is running in through which it can access the
     *                  current theme, resources, etc.
     * @param attrs the attributes of the XML tag that is inflating the view, has been
     *                  processed through Context.obtainStyledAttributes.
     * @param defStyleAttr an attribute in the current theme that contains a reference to
     *                  a style resource that supplies default values for the view. Can be 0 to not
     *                  look for defaults.
     */
    public HwEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super runs so attributes resolved by the superclass come
        // from the themed context returned by ThemeUtils.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        // Loaded before initAttributes because setting the cursor color there can reach
        // tintDrawable, which falls back to this drawable.
        cursorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.hwedittext_cursor);
        initAttributes(super.getContext(), attrs, defStyleAttr);
    }

    public static Context wrapContext(Context context, int defStyleAttr) {
        return ThemeUtils.createThemedContext(context, defStyleAttr, R.style.Theme_Magic_HwEditText);
    }

    /**
     * Create edit text helper
     *
     * @return helper
     */
    public EditTextHelper i() {
        // Each call builds a new EditTextHelper on this view's themed context; nothing is cached.
        return new EditTextHelper(getContext());
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        boolean isTextEmpty = TextUtils.isEmpty(getText());
        // Sizing runs only for non-empty text with auto sizing on; single-line mode is forced
        // first so the whole string is measured against one line's width.
        if (isTextEmpty || !autoFontSizeEnabled) {
            return;
        }
        setSingleLine();
        autoSizeText();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout reruns sizing because getWidth is meaningful only after layout; a call from
        // onTextChanged before the first layout returns early on zero width.
        if (autoFontSizeEnabled) {
            setSingleLine();
            autoSizeText();
        }
    }

    @Nullable
    public final Drawable tintDrawable(Drawable drawable, int color) {
        // A null drawable is replaced by a mutated cursorDrawable only when a non-zero color is
        // set; otherwise null comes back unchanged. Wrapping and mutating keep the tint from
        // spreading to other users of the same resource.
        Drawable drawableUsed = drawable;
        if (drawableUsed == null) {
            if (cursorColor == 0 || cursorDrawable == null) {
                return drawableUsed;
            }
            drawableUsed = cursorDrawable.mutate();
        }
        Drawable drawableTint = DrawableCompat.wrap(drawableUsed).mutate();
        DrawableCompat.setTint(drawableTint, color);
        return drawableTint;
    }

    public final void updateCursorDrawable() {
        try {
            // Reads the mEditor field declared by TextView and asks the Editor to recompute the
            // cursor position before the drawable is swapped.
            Object editor = GroupEventHandler.getFieldValue(this, "mEditor", TextView.class);
            Class clz = Class.forName("android.widget.Editor");
            GroupEventHandler.invokeMethod(editor, "updateCursorPosition", null, null, clz);
            try {
                // Prefers the get/setTextCursorDrawable pair found on TextView by reflection; when
                // that lookup fails, the catch below tints the Editor's mDrawableForCursor field
                // directly.
                Method method = TextView.class.getDeclaredMethod("getTextCursorDrawable");
                Object mTextCursor = method.invoke(this);
                if (mTextCursor instanceof Drawable) {
                    Drawable drawable = tintDrawable((Drawable) mTextCursor, cursorColor);
                    method = TextView.class.getDeclaredMethod("setTextCursorDrawable", new Class[]{
                            android.graphics.drawable.Drawable.class});
                    method.invoke(this, drawable);
                }
            } catch (NoSuchMethodException ignore) {
                Object mDrawableForCursor = GroupEventHandler.getFieldValue(editor, "mDrawableForCursor", clz);
                if (mDrawableForCursor instanceof Drawable) {
                    GroupEventHandler.setFieldValue("mDrawableForCursor", editor,
                            tintDrawable((Drawable) mDrawableForCursor, cursorColor), clz);
                }
            }
        } catch (IllegalAccessException ignore) {
            // Reflective failures are only logged; the cursor keeps whatever drawable it had.
            Log.e(TAG, "illegal access");
        } catch (InvocationTargetException ignore) {
            Log.e(TAG, "invocation error");
        } catch (ClassNotFoundException ignore) {
            Log.e(TAG, "class not found");
        }
    }

    /**
     * Get whether the underscore is shown
     *
     * @return True when the underscore is shown, otherwise false.
     */
    public boolean isUnderscoreShown() {
        return underscoreShown;
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwEditText,
                defStyle, R.style.Widget_Magic_HwEditText);

        // Runs after super, so getTextSize already reflects the style and becomes the ceiling.
        // Example: a 30px style size gives a default minimum of about 17px.
        maxTextSize = getTextSize();
        float defMinTextSize = maxTextSize * 0.5667f;
        minTextSize = a.getDimension(R.styleable.HwEditText_hwAutoFontMinTextSize, defMinTextSize);
        stepGranularity = a.getDimension(R.styleable.HwEditText_hwAutoFontStepGranularity, 1.0f);
        autoFontSizeEnabled = a.getBoolean(R.styleable.HwEditText_hwAutoFontSizeEnabled, false);
        density = getResources().getDisplayMetrics().density;

        int shape = a.getInt(R.styleable.HwEditText_hwShapeMode, 0);
        // The attribute value is used as an index into ShapeMode.values().
        shapeMode = ShapeMode.values()[shape];

        textPaint = new Paint();
        textBounds = new Rect();

        int defColor =
                ContextCompat.getColor(context, R.color.hwedittext_color_control_highlight);
        int cursorColor = a.getColor(R.styleable.HwEditText_hwTextCursorColor, defColor);
        // Routed through setTextCursorColor so the cursor is tinted at once; a resolved color of 0
        // matches the initial field and leaves the cursor untouched.
        setTextCursorColor(cursorColor);
        String numberFormat = a.getString(R.styleable.HwEditText_hnNumberFormat);
        // The format string is read before recycling; parsing, which may add a watcher, happens
        // afterwards.
        a.recycle();
        if (!TextUtils.isEmpty(numberFormat)) {
            parseNumberFormat(numberFormat);
        }
    }

    public final void parseNumberFormat(String numberFormat) {
        // Turns group lengths into the text indexes where a separator must sit: each running total
        // is offset by the separators already placed before it. Example: "3-4-4" gives totals 3,
        // 7, 11 and positions 3, 8, 13, formatting as "123 4567 8901", with a separator at 13 once
        // text goes past it. Any non-integer part, including the empty one in "3--4", logs and
        // installs nothing.
        String[] nums = numberFormat.split("-");
        int number = 0;
        ArrayList<Integer> pos = new ArrayList<Integer>();
        for (int i = 0; i < nums.length; ++i) {
            int num = 0;
            try {
                num = Integer.parseInt(nums[i]);
            } catch (NumberFormatException ignore) {
                Log.e(HwEditText.getLogTag(), "Invalid format: " + numberFormat);
                return;
            }
            number += num;
            pos.add(number + i);
        }
        if (pos.size() > 0) {
            // Restricts input to the number class; the watcher then handles all separator
            // placement.
            setInputType(InputType.TYPE_CLASS_NUMBER);
            numberFormatWatcher = new NumberFormatWatcher(this, pos);
            addTextChangedListener(numberFormatWatcher);
        }
    }

    public static boolean isInputToggled(HwEditText view) {
        // Static accessor the anonymous watcher uses to read this view's overwrite flag.
        return view.inputToggled;
    }

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        // Only the key-down of Insert toggles, so one press and release flips the mode once; the
        // event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_INSERT && event.getAction() == KeyEvent.ACTION_DOWN) {
            inputToggled = !inputToggled;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * To enable auto font size.
     *
     * @param autoFontSizeEnabled to enable auto font size.
     */
    public void setAutoFontSizeEnabled(boolean autoFontSizeEnabled) {
        this.autoFontSizeEnabled = autoFontSizeEnabled;
    }

    /**
     * Sets whether extended edit is enabled.
     *
     * @param extendedEditEnabled to set extended edit enable.
     */
    public void setExtendedEditEnabled(boolean extendedEditEnabled) {
        if (extendedEditWatcher == null) {
            return;
        }
        this.extendedEditEnabled = extendedEditEnabled;
        if (extendedEditEnabled) {
            // Removing before adding keeps a single registration when enabled twice.
            removeTextChangedListener(extendedEditWatcher);
            addTextChangedListener(extendedEditWatcher);
        } else {
            removeTextChangedListener(extendedEditWatcher);
        }
    }

    /**
     * Set text step when auto shirkage
     *
     * @param fontSizeStep text step when auto shirkage
     */
    public void setFontSizeStep(float fontSizeStep) {
        // Zero or negative steps are ignored, which keeps autoSizeText's loops moving toward a
        // bound.
        if (fontSizeStep <= 0) {
            return;
        }
        stepGranularity = fontSizeStep;
    }

    /**
     * Set Minimum font size for auto shirkage
     *
     * @param minFontSize Minimum font size for auto shirkage
     */
    public void setMinFontSize(float minFontSize) {
        // Non-positive sizes are ignored; the new minimum takes effect on the next sizing pass.
        if (minFontSize <= 0) {
            return;
        }
        minTextSize = minFontSize;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        // The search helper gets the first chance at key-up, and a true result consumes the event;
        // it receives event.getKeyCode rather than the keyCode parameter.
        if (searchView != null && searchView.handleKeyUp(event.getKeyCode(), event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports every menu item, such as cut, copy or paste, as handled without
        // running it.
        if (this.textActionsDisabled) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            // The icon is fetched once per hover entry and reused by onResolvePointerIcon for
            // later moves.
            hoverPointerIcon = HoverEffectUtils.textPointerIcon(this);
        }
        return super.onHoverEvent(event);
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerType) {
        // Use custom pointer icon.
        boolean hoverEventEffectEnable = getPointerIcon() == null && isClickable() && isEnabled();
        // The custom icon applies only when no explicit pointer icon is set and the view is
        // clickable and enabled; a negative line height leaves the icon's previous height.
        if (hoverEventEffectEnable && hoverPointerIcon != null) {
            int line = HoverEffectUtils
                    .getLineHeightAt(this, (int) event.getY());
            if (line >= 0) {
                HoverEffectUtils.setIconHeight(hoverPointerIcon, line);
            }
            return hoverPointerIcon;
        }

        return super.onResolvePointerIcon(event, pointerType);
    }

    public final void autoSizeText() {
        // Width excludes padding; zero or negative width, as before the first layout, skips
        // sizing.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        String text = getText().toString();
        int textLength = text.length();

        if (availableWidth <= 0 || textLength <= 0) {
            return;
        }

        float textSize = getTextSize();
        textPaint.setTextSize(textSize);
        // Measuring at the current view size decides whether to shrink or grow.
        textPaint.getTextBounds(text, 0, textLength, textBounds);
        // Shrink path: step down until the text fits or the size reaches minTextSize. Example:
        // width 200 and text 250 wide at 30px with step 1 drop the size 1px per pass until the
        // bounds fit or the minimum stops it.
        if (availableWidth < textBounds.width() && textSize > minTextSize) {
            while (availableWidth < textBounds.width() && textSize > minTextSize) {
                textSize -= stepGranularity;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text, 0, textLength, textBounds);
            }
        } else {
            // Grow path: step up while there is room and the size is under maxTextSize, then undo
            // one step if the last one overflowed, so the text ends no wider than the width when
            // the minimum allows.
            while (availableWidth > textBounds.width() && textSize < maxTextSize) {
                textSize += stepGranularity;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text, 0, textLength, textBounds);
            }
            if (textSize > minTextSize && availableWidth < textBounds.width()) {
                textSize -= stepGranularity;
            }
        }
        // Clamping is needed because a step can overshoot either bound, for example 17.5 minus 1
        // gives 16.5 under a 17 minimum.
        if (textSize < minTextSize) {
            textSize = minTextSize;
        }
        if (textSize > maxTextSize) {
            textSize = maxTextSize;
        }

        // The size is in pixels, so dividing by density and passing dip gives back the same pixel
        // size; 24px at density 2 is set as 12dip.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / density);
    }

    /**
     * Set number format as group lengths separated by '-'
     *
     * @param numberFormat number format as group lengths separated by '-'
     */
    public void setNumberFormat(String numberFormat) {
        if (TextUtils.isEmpty(numberFormat)) {
            Log.e(TAG, "format is empty.");
            return;
        }

        // A format can be set only once; later calls are logged and ignored.
        if (numberFormatWatcher != null) {
            Log.e(TAG, "Number format is already set, shouldn't change format.");
            return;
        }

        parseNumberFormat(numberFormat);
    }

    /**
     * set Search event listener
     *
     * @param listener {@link GroupConversation2.OnSearchEventListener}
     */
    public void setOnSearchEventListener(@NonNull GroupConversation2.OnSearchEventListener listener) {
        if (searchView == null) {
            // The search helper is created lazily here and kept; nothing in this class clears it.
            searchView = createSearchView();
        }
        if (searchView != null) {
            searchView.setOnSearchEventListener(listener);
        }
    }

    /**
     * To get set Search event listener
     *
     * @return {@link GroupConversation2.OnSearchEventListener}
     */
    public GroupConversation2.OnSearchEventListener getOnSearchEventListener() {
        if (searchView != null) {
            return searchView.getOnSearchEventListener();
        }
        return null;
    }

    public GroupConversation2 createSearchView() {
        return new GroupConversation2(getContext());
    }

    /**
     * Set cursor color
     *
     * @param color cursor color
     */
    public void setTextCursorColor(int color) {
        // Skipping an equal color avoids a repeated reflective cursor update.
        if (color != cursorColor) {
            cursorColor = color;
            updateCursorDrawable();
        }
    }

    /**
     * Disable text selection
     */
    public void enableTextActionsBlock() {
        // One-way: nothing in this class clears the flag or restores selection.
        textActionsDisabled = true;
        disableTextSelection();
    }

    /**
     * Set whether to display the bottom line only
     *
     * @param showUnderScore Bottom line display parameter
     */
    public void setUnderscore(boolean showUnderScore) {
        // Acts only for LINEAR shape with a background; otherwise the flag is left as it was.
        // Alpha 0 hides the background and 255 shows it fully.
        if (shapeMode != ShapeMode.LINEAR || getBackground() == null) {
            return;
        }
        if (showUnderScore) {
            getBackground().setAlpha(0);
            underscoreShown = true;
        } else {
            getBackground().setAlpha(255);
            underscoreShown = false;
        }
    }

    public final void disableTextSelection() {
        this.setLongClickable(false);
        this.setTextIsSelectable(false);
        // An empty ShapeDrawable draws nothing, so the three selection handles become invisible;
        // one instance serves all of them.
        final ShapeDrawable shapeDrawableFalse = new ShapeDrawable();
        this.setTextSelectHandle(shapeDrawableFalse);
        this.setTextSelectHandleLeft(shapeDrawableFalse);
        this.setTextSelectHandleRight(shapeDrawableFalse);
        // Returning false from onCreateActionMode stops the selection action mode from starting.
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * Keeps digit text grouped by inserting or removing the separator so that it sits exactly at
     * the indexes in mRule.
     */
    public class NumberFormatWatcher implements TextWatcher {
        public final EditText mWatchedEditText;
        public char mSeparator = ' ';
        public ArrayList<Integer> mRule;

        public NumberFormatWatcher(EditText text, ArrayList<Integer> rule) {
            mWatchedEditText = text;
            mRule = rule;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Each pass makes at most one edit and returns; editing the Editable here calls
         * afterTextChanged again, so repeated passes fix one index at a time until every rule
         * index holds a separator and no other index does.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable == null || editable.toString() == null) {
                Log.e(HwEditText.getLogTag(), "Invalid param.");
                return;
            }

            if (mRule == null || mRule.size() <= 0) {
                Log.e(HwEditText.getLogTag(), "Invalid rule.");
                return;
            }

            String text = editable.toString();
            int len = text.length();
            if (len == 0) {
                Log.w(HwEditText.getLogTag(), "length is 0.");
                return;
            }
            // A trailing separator is removed first, so deleting the digit after a separator also
            // removes the separator.
            if (text.charAt(len - 1) == mSeparator) {
                editable.delete(len - 1, len);
                moveCursorPastSeparator(editable);
                return;
            }
            // Example with rule 3, 8, 13: typing "1234" finds '4' at index 3 and inserts a space
            // there, giving "123 4".
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                if (mRule.contains(i)) {
                    if (c != mSeparator) {
                        InputFilter[] filters = editable.getFilters();
                        // Filters are cleared during insertion so an input filter, such as a
                        // length limit, cannot reject the separator; they are restored right
                        // after.
                        editable.setFilters(new InputFilter[]{});
                        editable.insert(i, String.valueOf(mSeparator));
                        editable.setFilters(filters);
                        moveCursorPastSeparator(editable);
                        return;
                    }
                } else if (c == mSeparator) {
                    // A separator at a non-rule index, as after a deletion shifts digits, is
                    // dropped, and the next pass inserts one where the rule needs it.
                    editable.delete(i, i + 1);
                    moveCursorPastSeparator(editable);
                    return;
                }
            }
            moveCursorPastSeparator(editable);
        }

        /**
         * Moves the caret left by one when the character just before it is the separator, so it
         * sits before the separator. Example: text "123 45" with the caret at 4 checks index 3,
         * finds a space and sets the caret to 3.
         */
        public final void moveCursorPastSeparator(Editable editable) {
            if (mWatchedEditText == null) {
                Log.e(HwEditText.getLogTag(), "mWatchedEditText is null.");
                return;
            }
            int selStart = mWatchedEditText.getSelectionStart();
            int position = selStart - 1;

            String text = editable.toString();
            Character selStartChar = null;

            if (position >= 0 && position <= text.length() - 1) {
                selStartChar = text.charAt(position);
            }
            if (selStartChar != null && selStartChar == mSeparator) {
                mWatchedEditText.setSelection(position);
            }
        }
    }
}
