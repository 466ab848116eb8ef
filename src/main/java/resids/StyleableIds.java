/*
 * Groups attribute ids into arrays, one per widget kind, each followed by index constants. Each
 * array element repeats, as a literal, the value of the AttrIds constant named after the
 * underscore in its index constant. Every array is in ascending order. Inserting an attribute
 * shifts the positions of the later ones, so those index constants must be renumbered.
 */
package resids;

/**
 * Styleable attribute arrays and the offsets of each attribute within them.
 */
public final class StyleableIds {
    /**
     * HwButton[4] is 0x7f0400a8, the value of AttrIds.hwClickAnimationEnabled, which is why
     * HwButton_hwClickAnimationEnabled is 4.
     */
    public static final int[] HwButton = {
            0x7f040096, 0x7f040097, 0x7f0400a5, 0x7f0400a6,
            0x7f0400a8, 0x7f0400bd, 0x7f0400be, 0x7f0400bf,
            0x7f0400c0,
    };
    /**
     * Position in HwButton, used to pick this attribute's value out of data laid out in the
     * array's order.
     */
    public static final int HwButton_hnhoverColor = 0;
    public static final int HwButton_hnhoverConerRadius = 1;
    public static final int HwButton_hwButtonWaitIconColor = 2;
    public static final int HwButton_hwButtonWaitTextColor = 3;
    public static final int HwButton_hwClickAnimationEnabled = 4;
    public static final int HwButton_hwFocusedElevationEnabled = 5;
    public static final int HwButton_hwFocusedGradientAnimEnabled = 6;
    public static final int HwButton_hwFocusedPathColor = 7;
    public static final int HwButton_hwFocusedScaleAnimEnabled = 8;
    /**
     * Starts with 0x7f0400a2 (AttrIds.hwBlurEffectEnable), then the six hwClickEffect values from
     * alpha to min scale.
     */
    public static final int[] HwClickEffect = {
            0x7f0400a2, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac,
            0x7f0400ad, 0x7f0400ae, 0x7f0400af,
    };
    public static final int HwClickEffect_hwBlurEffectEnable = 0;
    public static final int HwClickEffect_hwClickEffectAlpha = 1;
    public static final int HwClickEffect_hwClickEffectColor = 2;
    public static final int HwClickEffect_hwClickEffectCornerRadius = 3;
    public static final int HwClickEffect_hwClickEffectForceDoScaleAnim = 4;
    public static final int HwClickEffect_hwClickEffectMaxRecScale = 5;
    public static final int HwClickEffect_hwClickEffectMinRecScale = 6;
    /**
     * hwFillColor (0x7f0400bc) comes first because it is the smallest of the five values, so its
     * index is 0.
     */
    public static final int[] HwProgressBar = {
            0x7f0400bc, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0,
            0x7f0400d2,
    };
    public static final int HwProgressBar_hwFillColor = 0;
    public static final int HwProgressBar_hwProgressBarRingTrackColor = 1;
    public static final int HwProgressBar_hwProgressBarRingType = 2;
    public static final int HwProgressBar_hwProgressBarRingWidth = 3;
    public static final int HwProgressBar_hwProgressBarTickWidth = 4;
    /**
     * The two values 0x7f04015b and 0x7f04015c sort after the three auto-size values, so they sit
     * at indices 3 and 4.
     */
    public static final int[] HwTextView = {
            0x7f04009d, 0x7f04009e, 0x7f04009f, 0x7f04015b,
            0x7f04015c,
    };
    public static final int HwTextView_hwAutoSizeMinTextSize = 0;
    public static final int HwTextView_hwAutoSizeStepGranularity = 1;
    public static final int HwTextView_hwAutoSizeTextType = 2;
    public static final int HwTextView_useAndroidAutoSize = 3;
    public static final int HwTextView_useHnIconFont = 4;
    /**
     * The from-deltas come before the to-deltas because their ids are smaller, which gives X then
     * Y within each pair.
     */
    public static final int[] HwTranslateAnimation = {
            0x7f0400c1, 0x7f0400c2, 0x7f0400d9, 0x7f0400da,
    };
    public static final int HwTranslateAnimation_hwFromXDelta = 0;
    public static final int HwTranslateAnimation_hwFromYDelta = 1;
    public static final int HwTranslateAnimation_hwToXDelta = 2;
    public static final int HwTranslateAnimation_hwToYDelta = 3;
}
