/*
 * Integer identifiers for named styles and themes. The names follow a base widget name plus
 * variant suffixes such as Dark, Light, Translucent, Small, Large, Emphasize, Borderless and
 * Warning. The values rise strictly in declaration order, from 0x7f0f0110 to 0x7f0f01d9, and runs
 * of related variants take consecutive values. None of these values appears in the StyleableIds
 * arrays, which hold attribute ids only. Like the other constants, these are inlined at compile
 * time, so code using them must be recompiled after a value changes.
 */
package resids;

/**
 * Style resource ids.
 */
public final class StyleIds {
    /**
     * Three theme entries whose values are not consecutive: 0x7f0f0110, 0x7f0f0113 and 0x7f0f0115
     * leave gaps of two and one.
     */
    public static final int Theme_Magic_HwButton = 0x7f0f0110;
    public static final int Theme_Magic_HwProgressBar = 0x7f0f0113;
    public static final int Theme_Magic_HwTextView = 0x7f0f0115;
    /**
     * Base name that every Widget_Magic_ constant below extends with a widget name and optional
     * variants.
     */
    public static final int Widget_Magic = 0x7f0f016b;
    /**
     * Button styles run from 0x7f0f016f to 0x7f0f0188 with no gap, which makes 26 consecutive
     * values. They cover plain, Borderless, Emphasize, Small, Translucent and Warning forms, with
     * Dark or Light variants where declared.
     */
    public static final int Widget_Magic_HwButton = 0x7f0f016f;
    /**
     * Borderless variants combine with Warning, and Warning itself takes Dark and Light.
     */
    public static final int Widget_Magic_HwButton_Borderless = 0x7f0f0170;
    public static final int Widget_Magic_HwButton_Borderless_Dark = 0x7f0f0171;
    public static final int Widget_Magic_HwButton_Borderless_Light = 0x7f0f0172;
    public static final int Widget_Magic_HwButton_Borderless_Translucent = 0x7f0f0173;
    public static final int Widget_Magic_HwButton_Borderless_Warning = 0x7f0f0174;
    public static final int Widget_Magic_HwButton_Borderless_Warning_Dark = 0x7f0f0175;
    public static final int Widget_Magic_HwButton_Borderless_Warning_Light = 0x7f0f0176;
    public static final int Widget_Magic_HwButton_Dark = 0x7f0f0177;
    public static final int Widget_Magic_HwButton_Emphasize = 0x7f0f0178;
    public static final int Widget_Magic_HwButton_Emphasize_Dark = 0x7f0f0179;
    public static final int Widget_Magic_HwButton_Emphasize_Light = 0x7f0f017a;
    public static final int Widget_Magic_HwButton_Emphasize_Translucent = 0x7f0f017b;
    public static final int Widget_Magic_HwButton_Light = 0x7f0f017c;
    /**
     * Small buttons repeat the Dark, Light, Emphasize and Translucent suffixes of the full-size
     * button.
     */
    public static final int Widget_Magic_HwButton_Small = 0x7f0f017d;
    public static final int Widget_Magic_HwButton_Small_Dark = 0x7f0f017e;
    public static final int Widget_Magic_HwButton_Small_Emphasize = 0x7f0f017f;
    public static final int Widget_Magic_HwButton_Small_Emphasize_Dark = 0x7f0f0180;
    public static final int Widget_Magic_HwButton_Small_Emphasize_Light = 0x7f0f0181;
    public static final int Widget_Magic_HwButton_Small_Emphasize_Translucent = 0x7f0f0182;
    public static final int Widget_Magic_HwButton_Small_Light = 0x7f0f0183;
    public static final int Widget_Magic_HwButton_Small_Translucent = 0x7f0f0184;
    public static final int Widget_Magic_HwButton_Translucent = 0x7f0f0185;
    public static final int Widget_Magic_HwButton_Warning = 0x7f0f0186;
    public static final int Widget_Magic_HwButton_Warning_Dark = 0x7f0f0187;
    public static final int Widget_Magic_HwButton_Warning_Light = 0x7f0f0188;
    /**
     * Three click-effect styles sit at 0x7f0f0194 to 0x7f0f0196. The last button value is
     * 0x7f0f0188, so there is a gap of eleven unused numbers before them.
     */
    public static final int Widget_Magic_HwClickEffectStyle = 0x7f0f0194;
    public static final int Widget_Magic_HwClickEffectStyle_Dark = 0x7f0f0195;
    public static final int Widget_Magic_HwClickEffectStyle_Light = 0x7f0f0196;
    /**
     * Progress bar styles fill 0x7f0f01bb through 0x7f0f01d2 without gaps, 24 values in all.
     */
    public static final int Widget_Magic_HwProgressBar = 0x7f0f01bb;
    public static final int Widget_Magic_HwProgressBar_Dark = 0x7f0f01bc;
    /**
     * FilledRing comes in default, Large and Small sizes, each with Dark and Light.
     */
    public static final int Widget_Magic_HwProgressBar_FilledRing = 0x7f0f01bd;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Dark = 0x7f0f01be;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Large = 0x7f0f01bf;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Large_Dark = 0x7f0f01c0;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Large_Light = 0x7f0f01c1;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Light = 0x7f0f01c2;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Small = 0x7f0f01c3;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Small_Dark = 0x7f0f01c4;
    public static final int Widget_Magic_HwProgressBar_FilledRing_Small_Light = 0x7f0f01c5;
    /**
     * Horizontal and TickRing take only Dark and Light variants, with no size variants.
     */
    public static final int Widget_Magic_HwProgressBar_Horizontal = 0x7f0f01c6;
    public static final int Widget_Magic_HwProgressBar_Horizontal_Dark = 0x7f0f01c7;
    public static final int Widget_Magic_HwProgressBar_Horizontal_Light = 0x7f0f01c8;
    public static final int Widget_Magic_HwProgressBar_Large = 0x7f0f01c9;
    public static final int Widget_Magic_HwProgressBar_Large_Dark = 0x7f0f01ca;
    public static final int Widget_Magic_HwProgressBar_Large_Light = 0x7f0f01cb;
    public static final int Widget_Magic_HwProgressBar_Light = 0x7f0f01cc;
    public static final int Widget_Magic_HwProgressBar_Small = 0x7f0f01cd;
    public static final int Widget_Magic_HwProgressBar_Small_Dark = 0x7f0f01ce;
    public static final int Widget_Magic_HwProgressBar_Small_Light = 0x7f0f01cf;
    public static final int Widget_Magic_HwProgressBar_TickRing = 0x7f0f01d0;
    public static final int Widget_Magic_HwProgressBar_TickRing_Dark = 0x7f0f01d1;
    public static final int Widget_Magic_HwProgressBar_TickRing_Light = 0x7f0f01d2;
    /**
     * Text view styles end the list at 0x7f0f01d9 and take Dark, Light and Translucent variants.
     */
    public static final int Widget_Magic_HwTextView = 0x7f0f01d6;
    public static final int Widget_Magic_HwTextView_Dark = 0x7f0f01d7;
    public static final int Widget_Magic_HwTextView_Light = 0x7f0f01d8;
    public static final int Widget_Magic_HwTextView_Translucent = 0x7f0f01d9;
}
