/*
 * Integer identifiers for named attributes. Most of them are also copied as literals into the
 * StyleableIds arrays. The values rise in declaration order. As compile-time constants they are
 * inlined into the code that uses them, so changing one needs that code to be recompiled. The
 * matching literal in StyleableIds must be changed too.
 */
package resids;

/**
 * Attribute resource ids.
 */
public final class AttrIds {
    /**
     * Same values as StyleableIds.HwButton entries 0 and 1.
     */
    public static final int hnhoverColor = 0x7f040096;
    public static final int hnhoverConerRadius = 0x7f040097;
    /**
     * These three, with useAndroidAutoSize and useHnIconFont, are the five entries of
     * StyleableIds.HwTextView.
     */
    public static final int hwAutoSizeMinTextSize = 0x7f04009d;
    public static final int hwAutoSizeStepGranularity = 0x7f04009e;
    public static final int hwAutoSizeTextType = 0x7f04009f;
    public static final int hwBgEndColor = 0x7f0400a0;
    public static final int hwBgStartColor = 0x7f0400a1;
    public static final int hwBlurEffectEnable = 0x7f0400a2;
    public static final int hwButtonStyle = 0x7f0400a4;
    public static final int hwButtonWaitIconColor = 0x7f0400a5;
    public static final int hwButtonWaitTextColor = 0x7f0400a6;
    public static final int hwClickAnimationEnabled = 0x7f0400a8;
    /**
     * Together with hwBlurEffectEnable, these values form StyleableIds.HwClickEffect in this
     * order.
     */
    public static final int hwClickEffectAlpha = 0x7f0400aa;
    public static final int hwClickEffectColor = 0x7f0400ab;
    public static final int hwClickEffectCornerRadius = 0x7f0400ac;
    public static final int hwClickEffectForceDoScaleAnim = 0x7f0400ad;
    public static final int hwClickEffectMaxRecScale = 0x7f0400ae;
    public static final int hwClickEffectMinRecScale = 0x7f0400af;
    public static final int hwClickEffectStyle = 0x7f0400b0;
    public static final int hwColumnEnabled = 0x7f0400b2;
    public static final int hwFillColor = 0x7f0400bc;
    public static final int hwFocusedElevationEnabled = 0x7f0400bd;
    public static final int hwFocusedGradientAnimEnabled = 0x7f0400be;
    public static final int hwFocusedPathColor = 0x7f0400bf;
    public static final int hwFocusedScaleAnimEnabled = 0x7f0400c0;
    /**
     * With hwToXDelta and hwToYDelta these make up the four entries of
     * StyleableIds.HwTranslateAnimation.
     */
    public static final int hwFromXDelta = 0x7f0400c1;
    public static final int hwFromYDelta = 0x7f0400c2;
    /**
     * Entries 1 to 3 of StyleableIds.HwProgressBar; hwFillColor is entry 0 and
     * hwProgressBarTickWidth entry 4.
     */
    public static final int hwProgressBarRingTrackColor = 0x7f0400ce;
    public static final int hwProgressBarRingType = 0x7f0400cf;
    public static final int hwProgressBarRingWidth = 0x7f0400d0;
    public static final int hwProgressBarStyle = 0x7f0400d1;
    public static final int hwProgressBarTickWidth = 0x7f0400d2;
    public static final int hwSensitivityMode = 0x7f0400d4;
    public static final int hwTextViewStyle = 0x7f0400d8;
    public static final int hwToXDelta = 0x7f0400d9;
    public static final int hwToYDelta = 0x7f0400da;
    public static final int useAndroidAutoSize = 0x7f04015b;
    public static final int useHnIconFont = 0x7f04015c;
}
