package com.hihonor.uikit.hwedittext.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.hihonor.rcsserviceapplication.R;

import theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class displays a view with several circle inputs.
 * The number of inputs and their graphical representation can be modified using the provided attributes.
 * This view is an excellent replacement of an {@code EditText} to display a pin.
 * <b>Sample Custom View:</b>
 * <p>
 * <pre class="prettyprint">
 * {@code
 * <com.hihonor.uikit.hwedittext.widget.HnPinEditText
 *   android:id="@+id/pin"
 *   android:layout_width="0dp"
 *   android:layout_height="36dp"
 *   android:layout_weight="1"
 *   android:padding="2dp"
 *   android:inputType="number"
 *   android:focusableInTouchMode="true"
 *   app:hnViewBoundOffset="5dp"
 *   app:hnCirclePadding="24dp"
 *   app:hnCircleRadius="6dp"
 *   app:hnCircleStroke="1.5dp"
 *   app:hnPinViewHeight="12dp"
 *   app:hnCircleLeftOffset="-5dp"
 *   app:hnCircleRightOffset="2.5dp"
 *   app:hnPasswordSize="20dp"
 *   app:hnIsShowPassword="false"
 *   app:hnCircleColor="@android:color/black"
 * />
 * }
 * </pre>
 * <p>
 * If {@code hnIsShowPassword} is set to true, the inputs are displayed as a number.
 * </p>
 * <p>
 * If {@code hnIsShowPassword} is set to false, the inputs are displayed as a circle by default.
 * </p>
 * <p>
 * {@code hnCircleColor} is used to control the color of the circles and the numbers.
 * </p>
 */
@SuppressWarnings("PMD.TooManyMethods")
public class HnPinEditText extends HwEditText implements TextView.OnEditorActionListener {
    private static final int DEFAULT_PIN_COUNT = 6;
    private static final float DEFAULT_BOUND_OFFSET = 5F;
    private static final float DEFAULT_CIRCLE_PADDING = 24F;
    private static final float DEFAULT_CIRCLE_RADIUS = 6F;
    private static final float DEFAULT_CIRCLE_STROKE = 1.5F;
    private static final float DEFAULT_PIN_HEIGHT = 12F;
    private static final float DEFAULT_CIRCLE_LEFT_OFFSET = -5F;
    private static final float DEFAULT_CIRCLE_RIGHT_OFFSET = 2.5F;
    private static final int DEFAULT_CIRCLE_STROKE_COLOR = 0xFF000000;
    private static final float DEFAULT_PASSWORD_SIZE_SP = 20.0F;

    private static final int DEL_LENGTH = 1;

    public List<Circle> circles;
    public int lastTextLength;
    public float boundOffset;
    public float circleSpacing;
    public float circlePadding;
    public float circleRadius;
    public float circleStroke;
    public float pinViewHeight;
    public float circleLeftOffset;
    public float circleRightOffset;
    public boolean hasError;
    public InputFilter[] defaultFilters;
    public float passwordSize;
    public int drawColor;
    public int measuredWidth;
    public int measuredHeight;
    public PinEnteredListener pinEnteredListener;

    public int pinCount = DEFAULT_PIN_COUNT;
    public PinType pinType = PinType.PIN_TYPE_SIX;
    public OnEditorActionListener editorActionListener;
    public OnTouchListener touchListener;
    public InputMethodManager inputMethodManager;

    public boolean showPassword;

    /**
     * Returning "" drops every inserted character. A deletion still goes through, because its
     * source is already empty.
     */
    public InputFilter[] blockingFilters = new InputFilter[]{
            new InputFilter() {
                /**
                 * Overrides filter to ignore input
                 *
                 * @param source the new input
                 * @param start  start index
                 * @param end    end index
                 * @param dest   dest
                 * @param dstart dest index
                 * @param dend   end of dest
                 * @return new input string
                 */
                @Override
                public CharSequence filter(CharSequence source,
                                           int start, int end, Spanned dest, int dstart, int dend) {
                    return "";
                }
            }
        };

    /**
     * Constructor With Context param
     *
     * @param context Context
     */
    public HnPinEditText(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Constructor With Context and AttributeSet param
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public HnPinEditText(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnPinEditTextStyle);
    }

    /**
     * Constructor With Context, AttributeSet and defStyle param
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle int
     */
    public HnPinEditText(@NonNull Context context, AttributeSet attrs, int defStyle) {
        // The themed context must exist before the superclass constructor runs, which is why
        // applyTheme is static. Attributes are then read from the wrapped context that super
        // stores.
        super(applyTheme(context, defStyle), attrs, defStyle);
        Context localContext = super.getContext();
        initAttributes2(localContext, attrs, defStyle);
    }

    /**
     * this will be call to create circles
     */
    public final void createCircles() {
        // With the defaults the spacing is 24 + 6 * 2 = 36, and the centre of circle 2 is 5 + 6 +
        // 2 * 36 = 83.
        circleSpacing = circlePadding + circleRadius * 2;
        circles = new ArrayList<Circle>(pinCount);

        // x axis of the pin view start
        float pinViewStartX = boundOffset + circleRadius;

        // radius of the circles, reduced by half of the stroke width
        float pinViewTopY = (circleRadius - circleStroke / 2);
        Circle circle = null;
        for (int index = 0; index < pinCount; index++) {
            circle = new Circle(pinViewStartX + index * circleSpacing,
                    pinViewTopY, circleStroke, index);
            circles.add(circle);
            // the first circle has no previous circle, every other circle links to the one before it
            if (index > 0) {
                circle.setPrevious(circles.get(index - 1));
            } else {
                circle.setPrevious(null);
            }
        }
    }

    public static Context applyTheme(Context context, int defStyle) {
        return ThemeUtils.createThemedContext(context, defStyle, R.style.Theme_Magic_HwEditText);
    }

    /**
     * show input method
     */
    public void showSoftInput() {
        requestFocus();
        // The manager is looked up once and cached. The null check covers a failed lookup.
        if (inputMethodManager == null) {
            inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this, 0);
        }
    }

    public final void installTouchListener() {
        super.setOnTouchListener(new OnTouchListener() {
            /**
             * touch event listener
             *
             * @param view  view
             * @param event view
             * @return flag
             */
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HnPinEditText.this.handleTouch(view, event);
            }
        });
    }

    public final void installAccessibilityDelegate() {
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Show the keyboard, then let the default click handling run as well.
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    // show input method when click
                    showSoftInput();
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    public final void initAttributes2(@NonNull Context context,
        AttributeSet attrs, int defStyle) {
        // get the attributes specified in attrs.xml using the name we included
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HnPinEditText,
                defStyle, 0);
        boundOffset = typedArray.getDimension(R.styleable.HnPinEditText_hnViewBoundOffset,
                DEFAULT_BOUND_OFFSET);

        circlePadding = typedArray.getDimension(R.styleable.HnPinEditText_hnCirclePadding,
                DEFAULT_CIRCLE_PADDING);

        circleRadius = typedArray.getDimension(R.styleable.HnPinEditText_hnCircleRadius,
                DEFAULT_CIRCLE_RADIUS);

        circleStroke = typedArray.getDimension(R.styleable.HnPinEditText_hnCircleStroke,
                DEFAULT_CIRCLE_STROKE);
        pinViewHeight = typedArray.getDimension(R.styleable.HnPinEditText_hnPinViewHeight,
                DEFAULT_PIN_HEIGHT);
        circleLeftOffset = typedArray.getDimension(R.styleable.HnPinEditText_hnCircleLeftOffset,
                DEFAULT_CIRCLE_LEFT_OFFSET);

        circleRightOffset = typedArray.getDimension(R.styleable.HnPinEditText_hnCircleRightOffset,
                DEFAULT_CIRCLE_RIGHT_OFFSET);

        drawColor = typedArray.getColor(R.styleable.HnPinEditText_hnCircleColor, DEFAULT_CIRCLE_STROKE_COLOR);

        // The other defaults are passed to getDimension unchanged and so count as pixels. Only
        // this one is converted from sp.
        passwordSize = typedArray.getDimension(R.styleable.HnPinEditText_hnPasswordSize,
                spToPx(DEFAULT_PASSWORD_SIZE_SP));
        showPassword = typedArray.getBoolean(R.styleable.HnPinEditText_hnIsShowPassword, false);
        typedArray.recycle();

        // The attribute reads must come before createCircles, because circle geometry and segments
        // use them. installTouchListener goes through super.setOnTouchListener, because this
        // class's override only stores the caller's listener.
        installAccessibilityDelegate();
        createCircles();
        applyLengthFilter();
        installTouchListener();
        enableTextActionsBlock();
    }

    public final float spToPx(float sp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    /**
     * This replaces the whole filter array, including any filters set earlier.
     * setInputEnabled(true) restores exactly this array.
     */
    public final void applyLengthFilter() {
        defaultFilters = new InputFilter[]{
                new InputFilter.LengthFilter(pinCount)
        };
        setFilters(defaultFilters);
    }

    /**
     * reset edit text
     */
    public void clearInput() {
        for (int i = 0; i < circles.size(); i++) {
            circles.get(i).resetState();
        }
        CharSequence value = getText();
        int length = value == null ? 0 : value.length();
        // Empty text leaves nothing to animate, and fillCircles needs at least one filled circle.
        if (length < DEL_LENGTH) {
            return;
        }

        int i = 0;
        while (i < length) {
            circles.get(i).setDrawType(DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE);
            i++;
        }
        // setText(null) runs after the circles are set. It goes through onTextChanged, which
        // applies updateCircleRange's reduce type to every circle below the old lastTextLength.
        fillCircles(length);
        setText(null);
    }

    public void updateCircles(CharSequence value) {
        if (value == null) {
            return;
        }

        int length = value.length();
        if (showPassword) {
            updateCircleRange(DrawType.DRAW_TYPE_STROKE_CIRCLE, DrawType.DRAW_TYPE_NUMBER, length);
        } else {
            updateCircleRange(DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE, DrawType.DRAW_TYPE_APPEAR_CIRCLE, length);
        }

        invalidate();
    }

    /**
     * draw method, will always call onDraw method
     *
     * @param canvas Canvas
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public void draw(Canvas canvas) {
        // Only the circles are drawn here. The base draw pass (background, text, cursor) never
        // runs, so any visual must come from onDraw.
        onDraw(canvas);
    }

    /**
     * index must be at least 1 and at most circles.size(), because circles.get(index - 1) is read.
     * clearInput only calls this after checking for at least DEL_LENGTH characters.
     */
    public final void fillCircles(int index) {
        for (int i = 0; i < index; i++) {
            circles.get(i).setDrawType(DrawType.DRAW_TYPE_SOLID_CIRCLE);
        }
        circles.get(index - 1).setDrawType(DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE);
        invalidate();
    }

    /**
     * Overide onDraw method
     *
     * @param canvas Canvas
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < pinCount; i++) {
            // draw init status circle
            drawCircleAt(canvas, i);
        }
    }

    /**
     * method EditText onEditorAction
     *
     * @param view view
     * @param actionId Id of action
     * @param event KeyEvent of this action
     * @return true while the pin is not complete, otherwise false
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // While the pin is incomplete the action is consumed, so the IME does not move on. Once
        // the pin is complete the caller's listener is called, but its result is ignored and false
        // is returned.
        if (actionId == EditorInfo.IME_NULL
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_NEXT) {
            CharSequence value = getText();
            if (value != null && value.length() < pinCount) {
                return true;
            } else if (editorActionListener != null) {
                editorActionListener.onEditorAction(view, actionId, event);
            }
            return false;
        }

        return false;
    }

    /**
     * Overide onMeasure method
     *
     * @param widthMeasureSpec  int
     * @param heightMeasureSpec int
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured size can only shrink toward the content size and never grows past the spec.
        // With the defaults the height is max(12, 12) = 12, or passwordSize when numbers are
        // shown. The width is 36 * 5 + 12 + 10 = 202.
        measuredWidth =
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        measuredHeight =
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        float tempHeight = 2.0F * circleRadius;
        // set view height
        float viewHeight = pinViewHeight > tempHeight ? pinViewHeight : tempHeight;
        int accurateHeight = (int) viewHeight;
        if (accurateHeight < passwordSize && showPassword) {
            accurateHeight = (int) passwordSize;
        }
        measuredHeight = measuredHeight > accurateHeight ? accurateHeight : measuredHeight;
        // set view width
        int accurateWidth =
                (int) (circleSpacing * (pinCount - 1) + tempHeight + 2.0F * boundOffset);
        measuredWidth = measuredWidth > accurateWidth ? accurateWidth : measuredWidth;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Overide onSelectionChanged block selection
     *
     * @param selStart int
     * @param selEnd   int
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (text != null) {
            // The caret is always forced to the end. setSelection calls back in with an end-to-end
            // selection, and only that call reaches super.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * update the circles when the text changes
     *
     * @param text The new content of the TextView.
     * @param start The index of the start of the range that was modified.
     * @param lengthBefore The length of the former text that has been replaced.
     * @param lengthAfter The length of the replacement modified text.
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public void onTextChanged(final CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        // An edit that keeps the length, such as replacing one digit, leaves the circles as they
        // are.
        if (text == null || text.length() == lastTextLength) {
            return;
        }
        updateCircles(text);
        lastTextLength = text.length();
        if (pinEnteredListener != null && text.length() == pinCount) {
            // block further input until the listener has been called
            setInputEnabled(false);
            // The callback runs on a later pass of the message loop, once the current text change
            // has finished. Until then blockingFilters rejects every insertion. Input is
            // re-enabled before onPinEntered, so the listener sees the normal filters.
            post(new Runnable() {
                @Override
                public void run() {
                    setInputEnabled(true);
                    pinEnteredListener.onPinEntered(text);
                }
            });
        }
    }

    /**
     * override onWindowFocusChanged method for dispatching keyboard event
     *
     * @param hasWindowFocus boolean
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // make a focus to display the keyboard
        if (hasWindowFocus) {
            showSoftInput();
        }
    }

    public final void drawCircleAt(Canvas canvas, int index) {
        // Indices past the circle list are skipped, since onDraw loops to pinCount.
        if (index < 0 || index >= circles.size() || circles.get(index) == null) {
            return;
        }
        circles.get(index).drawByType(canvas);
    }

    /**
     * Only circles between the old and new length change, so lastTextLength must still hold the
     * old length here; onTextChanged updates it afterwards. For example, old 2 and new 4 sets
     * circles 2 and 3 to addType. The length filter keeps length at or below pinCount, which keeps
     * the indices inside circles.
     */
    public final void updateCircleRange(DrawType reduceType, DrawType addType, int length) {
        if (lastTextLength > length) {
            for (int i = length; i < lastTextLength; i++) {
                circles.get(i).setDrawType(reduceType);
            }
        } else {
            for (int i = lastTextLength; i < length; i++) {
                circles.get(i).setDrawType(addType);
            }
        }
    }

    public final boolean handleTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }

        // make a focus to display the keyboard
        showSoftInput();

        final int actionMasked = event.getActionMasked();

        if (actionMasked == MotionEvent.ACTION_CANCEL
                || actionMasked == MotionEvent.ACTION_OUTSIDE
                || actionMasked == MotionEvent.ACTION_UP) {
            CharSequence value = getText();

            int len = value == null ? 0 : value.length();
            setSelection(len, len);
        }

        // In case the developer has set a listener, lets dispatch
        // the touch event. He might return true, therefore, we will not propagate the event
        // to the bubbling targets (parents)
        boolean result = false;
        // The caller's result is returned, false when there is none. The view's own touch handling
        // therefore still runs unless that listener consumes the event.
        if (touchListener != null) {
            result = touchListener.onTouch(view, event);
        }
        return result;
    }

    @Override
    public int getAutofillType() {
        // The pin is kept out of autofill.
        return AUTOFILL_TYPE_NONE;
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // this method to forbid select text action
        // it will do nothing in pin edittext
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public void selectAll() {
        // Select-all clears the pin instead of selecting it.
        clearInput();
    }

    /**
     * set draw color
     *
     * @param color int
     */
    public void setDrawColor(@ColorInt int color) {
        if (drawColor != color) {
            drawColor = color;
            invalidate();
        }
    }

    /**
     * set error style flag
     *
     * @param isError Indicates whether there is an input error
     */
    public void setError(boolean isError) {
        CharSequence value = getText();
        int length = value == null ? 0 : value.length();
        if (length < DEL_LENGTH) {
            return;
        }
        // The error animation only starts when the flag changes, and it starts at the last entered
        // circle. When numbers are shown, the input is cleared at once and the flag goes back to
        // false.
        if (hasError != isError) {
            int index = length - 1;
            circles.get(index).setDrawType(DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE);
            hasError = isError;
            invalidate();
        }
        if (isError && showPassword) {
            hasError = false;
            clearInput();
        }
    }

    /**
     * enable or disable text input
     *
     * @param enabled boolean
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            setFilters(defaultFilters);
        } else {
            setFilters(blockingFilters);
        }
    }

    /**
     * whether show password
     *
     * @param isShow boolean
     */
    public void setIsShowPassword(boolean isShow) {
        // Only layout is requested, because measured height depends on passwordSize when numbers
        // are shown. Circles already set keep their draw type.
        showPassword = isShow;
        requestLayout();
    }

    /**
     * set EditorActionListener
     *
     * @param listener OnEditorActionListener
     */
    @Override
    public void setOnEditorActionListener(OnEditorActionListener listener) {
        // This view always stays registered as the real listener. The caller's listener is stored
        // and only called from onEditorAction once the pin is complete.
        super.setOnEditorActionListener(this);
        editorActionListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // super is not called, so the internal touch listener stays installed. The caller's
        // listener is invoked from handleTouch.
        touchListener = listener;
    }

    /**
     * set pinEnteredListener
     *
     * @param listener PinEnteredListener
     */
    public void setPinEnteredListener(PinEnteredListener listener) {
        pinEnteredListener = listener;
    }

    /**
     * set the pin type, which decides the number of circles
     *
     * @param type PinType
     */
    public void setPinType(PinType type) {
        // pinCount can only be 4, 6 or 8. The filter and circles are rebuilt before resetState,
        // because clearing the text reads both.
        if (pinType == type || type == null) {
            return;
        }
        pinType = type;

        switch (type) {
            case PIN_TYPE_FOUR:
                pinCount = 4;
                break;
            case PIN_TYPE_SIX:
                pinCount = 6;
                break;
            case PIN_TYPE_EIGHT:
                pinCount = 8;
                break;
            default:
                break;
        }
        applyLengthFilter();
        createCircles();
        resetState();
        requestLayout();
        invalidate();
    }

    public final void resetState() {
        // lastTextLength is zeroed before setText(null) so the onTextChanged that setText triggers
        // sees an unchanged length and returns early. Otherwise it would run updateCircleRange
        // with the old length against a freshly built, possibly shorter circle list.
        lastTextLength = 0;
        hasError = false;
        setText(null);
    }

    /**
     *
     * PinType
     *
     */
    public enum PinType {
        /**
         * default circle number is 4
         */
        PIN_TYPE_FOUR,
        /**
         * default circle number is 6
         */
        PIN_TYPE_SIX,
        /**
         * default circle number is 8
         */
        PIN_TYPE_EIGHT;
    }


    public enum DrawType {
        DRAW_TYPE_STROKE_CIRCLE, DRAW_TYPE_SOLID_CIRCLE, DRAW_TYPE_APPEAR_CIRCLE,
        DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE, DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE, DRAW_TYPE_NUMBER;
    }

    /**
     *
     * PinEnteredListener
     *
     */
    public interface PinEnteredListener {
        /**
         * @param text on pin entered
         * */
        void onPinEntered(CharSequence text);
    }

    /**
     *
     * Circle
     *
     */
    @SuppressWarnings("PMD.TooManyMethods")
    public class Circle {
        // initial value of circle
        public float localStartX;
        public float localRadius;
        public float localStrokeWidth;

        // draw type
        public DrawType drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;

        // the index of circles
        public int index;

        // previous circle
        public Circle previous;

        // the part of error animation
        public Segment[] segments = new Segment[3];
        public Interpolator errorInterpolator;
        public ValueAnimator errorAnimator;
        public int progress;
        public boolean animating;

        // the part of appear animation
        public Interpolator appearInterpolator;
        public float appearFraction;
        public ValueAnimator appearAnimator;

        // the part of remove animation
        public Interpolator removeInterpolator;
        public float disappearFraction;
        public ValueAnimator removeAnimator;

        // use for draw all circles
        public final Paint paint = new Paint();

        private static final int ERROR_EACH_STEP_DURATION = 50;
        private static final int ERROR_ANIMATION_DURATION = 150;

        private static final int APPEAR_ANIMATION_DURATION = 50;
        private static final int DISAPPEAR_ANIMATION_DURATION = 50;


        public ValueAnimator.AnimatorUpdateListener appearUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                appearFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        };
        public AnimatorListenerAdapter appearListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The circle only changes when it is still in the appear state, so a type set
                // while the animation ran is kept. cancel() also leads to onAnimationEnd, so this
                // clean-up runs on cancel too.
                if (drawType == DrawType.DRAW_TYPE_APPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_SOLID_CIRCLE;
                }
                appearAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        };
        public ValueAnimator.AnimatorUpdateListener errorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each circle's error shake starts its previous circle once its own progress
                // reaches 50 of 150, if that circle is not already animating. With three digits
                // the error runs back from the last circle to the first in steps.
                progress = (int) animation.getAnimatedValue();
                // only operate the previous circle when necessary
                if (progress >= ERROR_ANIMATION_DURATION * 1 / 3
                        && previous != null
                        && !previous.isAnimating()) {
                    previous.setErrorDisappearType();
                }
                invalidate();
            }
        };
        public AnimatorListenerAdapter errorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (drawType == DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }
                animating = false;
                errorAnimator = null;
                if (previous == null) {
                    resetGroupCircles();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        };

        public ValueAnimator.AnimatorUpdateListener removeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                disappearFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        };
        public AnimatorListenerAdapter removeListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (drawType == DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }
                removeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        };

        public class Segment {
            public float alpha = 255f;
            public float startPoint;
            public float endPoint;
            public float delta;

            public Segment(float startPoint, float endPoint) {
                this.startPoint = startPoint;
                this.endPoint = endPoint;
                this.delta = endPoint - startPoint;
            }

            /**
             * Maps progress to a position inside this segment's 50-step window. For example, the
             * segment from -5 to 2.5 at progress 75 gives -5 + 7.5 * 25 / 50 = -1.25.
             */
            public final float interpolate(int progress) {
                return startPoint + delta * (progress % ERROR_EACH_STEP_DURATION)
                        / ERROR_EACH_STEP_DURATION;
            }

            /**
             * The inner fill stays opaque only during the first 50 steps. After that only the
             * outline keeps shaking.
             */
            public final float getAlpha(int progress) {
                // if not in the section of segment set alpha to transparent
                if (progress < ERROR_EACH_STEP_DURATION * 1) {
                    alpha = 255F;
                } else {
                    alpha = 0F;
                }

                return alpha;
            }
        }

        public Circle(float localStartX, float localRadius, float localStrokeWidth, int index) {
            this.index = index;
            this.localStartX = localStartX;
            this.localRadius = localRadius;
            this.localStrokeWidth = localStrokeWidth;

            this.paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            // Create animation interpolator
            this.appearInterpolator = new PathInterpolator(0.2f, 0.5f, 0.8f, 0.5f);
            this.errorInterpolator = new PathInterpolator(0.2f, 0.5f, 0.8f, 0.5f);
            this.removeInterpolator = new PathInterpolator(0.2f, 0.5f, 0.8f, 0.5f);

            // The shake path runs 0, left, right, 0. With the defaults that is 0, -5, 2.5, 0. The
            // outer offsets are read here, so circles must be created after the attributes are
            // loaded.
            segments[0] = new Segment(0F, circleLeftOffset);
            segments[1] = new Segment(circleLeftOffset, circleRightOffset);
            segments[2] = new Segment(circleRightOffset, 0F);

        }

        public final boolean isAnimating() {
            return animating;
        }

        @Override
        public String toString() {
            return "mLocalStartX:" + localStartX + ", mLocalRadius:" + localRadius
                    + ",mLocalStrokeWidth:" + localStrokeWidth;
        }

        public final void resetState() {
            cancelAnimator(appearAnimator);
            cancelAnimator(errorAnimator);
            cancelAnimator(removeAnimator);
            drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
        }

        public final void setDrawType(DrawType type) {
            drawType = type;
        }

        public final void setPrevious(Circle previous) {
            this.previous = previous;
        }

        public final void cancelAnimator(Animator animator) {
            if (animator != null) {
                animator.cancel();
            }
        }

        public final void drawCircle(Canvas canvas, boolean isStrokeType, float deltaX) {
            paint.setAlpha(255);
            paint.setStyle(isStrokeType ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(localStrokeWidth);
            paint.setColor(drawColor);
            // getHeight() is an int, so the centre uses integer division: a height of 13 gives 6.
            canvas.drawCircle(localStartX + deltaX, getHeight() / 2,
                    localRadius, paint);
        }

        /**
         * This method sets no colour, so it must follow drawCircle, which leaves drawColor on the
         * shared paint. The fill is inset by the stroke width: with a radius of 5.25 and a stroke
         * of 1.5 it is 3.75.
         */
        public final void drawCircleWithAlpha(Canvas canvas, float alpha, float deltaX) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(localStrokeWidth);
            paint.setAlpha((int) alpha);
            float radius = localRadius - localStrokeWidth;
            canvas.drawCircle(localStartX + deltaX, getHeight() / 2,
                    radius, paint);
        }

        /**
         * The first frame in this state starts the animator. Later frames redraw with the current
         * fraction until the end listener turns the circle solid. The other two animators are
         * cancelled so only one drives this circle.
         */
        public final void drawAppear(Canvas canvas) {
            // directly execute animation when animator survived
            if (appearAnimator != null) {
                float alpha = 255F * appearFraction;
                drawCircle(canvas, true, 0F);
                drawCircleWithAlpha(canvas, alpha, 0F);
                return;
            }

            // draw background at the first time or not dispatch
            cancelAnimator(errorAnimator);
            cancelAnimator(removeAnimator);
            drawCircle(canvas, true, 0F);

            // set start animator
            appearAnimator = ValueAnimator.ofFloat(0F, 1F);
            appearAnimator.addUpdateListener(appearUpdateListener);
            appearAnimator.addListener(appearListener);
            appearAnimator.setDuration(APPEAR_ANIMATION_DURATION);
            appearAnimator.setInterpolator(appearInterpolator);
            appearAnimator.start();
        }

        public final void drawErrorDisappear(Canvas canvas) {
            // directly execute animation when animator survived
            if (errorAnimator != null) {
                int segmentIndex = getSegmentIndex(progress);
                if (segments != null && segmentIndex >= 0 && segmentIndex < segments.length) {
                    Segment segment = segments[segmentIndex];
                    float deltaX = segment.interpolate(progress);
                    float alpha = segment.getAlpha(progress);
                    drawCircle(canvas, true, deltaX);
                    drawCircleWithAlpha(canvas, alpha, deltaX);
                }
                return;
            }

            // draw background at the first time or not dispatch
            cancelAnimator(appearAnimator);
            cancelAnimator(removeAnimator);
            drawCircle(canvas, false, 0F);

            // set error animator
            errorAnimator = ValueAnimator.ofInt(0, ERROR_ANIMATION_DURATION);
            errorAnimator.addUpdateListener(errorUpdateListener);
            errorAnimator.addListener(errorListener);
            errorAnimator.setDuration(ERROR_ANIMATION_DURATION);
            errorAnimator.setInterpolator(errorInterpolator);
            errorAnimator.start();
            // errorUpdateListener checks this flag so that a circle already shaking is not
            // restarted by the circle after it.
            animating = true;
        }

        public final void drawRemoveDisappear(Canvas canvas) {
            // directly execute animation when animator survived
            if (removeAnimator != null) {
                float alpha = 255F * disappearFraction;
                drawCircle(canvas, true, 0F);
                drawCircleWithAlpha(canvas, alpha, 0F);
                return;
            }

            // draw background at the first time or not dispatch
            cancelAnimator(errorAnimator);
            cancelAnimator(appearAnimator);
            drawCircle(canvas, false, 0F);
            // set start animator
            removeAnimator = ValueAnimator.ofFloat(1F, 0F);
            removeAnimator.addUpdateListener(removeUpdateListener);
            removeAnimator.addListener(removeListener);
            removeAnimator.setDuration(DISAPPEAR_ANIMATION_DURATION);
            removeAnimator.setInterpolator(removeInterpolator);
            removeAnimator.start();
        }

        // mark this circle for the error disappear animation
        public final void setErrorDisappearType() {
            drawType = DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE;
        }

        /**
         * 0 to 49 gives segment 0, 50 to 99 gives 1, and 100 to 149 gives 2. The final value, 150,
         * is clamped to 149 so it stays in segment 2 instead of indexing past the array.
         */
        public final int getSegmentIndex(int progress) {
            if (progress >= ERROR_ANIMATION_DURATION) {
                progress = ERROR_ANIMATION_DURATION - 1; // make animation seamless
            }
            return progress / ERROR_EACH_STEP_DURATION;
        }

        public final void drawByType(Canvas canvas) {
            switch (drawType) {
                case DRAW_TYPE_STROKE_CIRCLE:
                    drawCircle(canvas, true, 0F);
                    break;
                case DRAW_TYPE_SOLID_CIRCLE:
                    drawCircle(canvas, false, 0F);
                    break;
                case DRAW_TYPE_APPEAR_CIRCLE:
                    drawAppear(canvas);
                    break;
                case DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE:
                    drawErrorDisappear(canvas);
                    break;
                case DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE:
                    drawRemoveDisappear(canvas);
                    break;
                case DRAW_TYPE_NUMBER:
                    drawNumber(canvas);
                    break;
                default:
                    Log.w("HnPinEditText", "drawCircle do nothing");
                    break;
            }
        }

        /**
         * Runs from the first circle's error end listener, the one whose previous is null. That
         * circle has already set itself back to stroke, so the loop starts at 1. Circles are reset
         * before the text is cleared, and the cleared text reaches onTextChanged with
         * lastTextLength already 0.
         */
        public final void resetGroupCircles() {
            for (int i = 1; i < circles.size(); i++) {
                circles.get(i).resetState();
            }
            HnPinEditText.this.resetState();
        }

        public final void drawNumber(Canvas canvas) {
            // simple draw contents
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setTextSize(passwordSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(drawColor);
            paint.setStyle(Paint.Style.FILL);
            // charAt(index) needs the text to be longer than index. DRAW_TYPE_NUMBER is only set
            // on circles below the current length.
            canvas.drawText(String.valueOf(getText().charAt(index)),
                    localStartX - circleRadius, getHeight() / 2 + circleRadius,
                    paint);
        }
    }
}
