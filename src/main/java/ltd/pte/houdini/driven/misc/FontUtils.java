/*
 * Applies Exo font files to TextView and EditText widgets from layout attributes. Each
 * applyCustomFont reads a custom style value and falls back to android:textStyle when that value
 * is 0. selectTypeface then maps the value to an asset file, which is loaded through FontCache.
 */
package ltd.pte.houdini.driven.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import ltd.pte.houdini.driven.R;

public class FontUtils {
    /**
     * Namespace used to read the platform textStyle attribute from the raw AttributeSet.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    /**
     * Values 8 to 26 pick a specific file; anything else, including 0 to 3 from android:textStyle,
     * yields Exo-Regular.otf. For example, android:textStyle="bold" gives 1 and falls to the
     * default. A null comes back when FontCache cannot load the asset.
     */
    public static Typeface selectTypeface(Context context, int textStyle) {
        switch (textStyle) {
            case 8:
                return FontCache.getTypeface("Exo-Regular.otf", context);
            case 9:
                return FontCache.getTypeface("Exo-Italic.otf", context);
            case 10:
                return FontCache.getTypeface("Exo-ExtraLight.otf", context);
            case 11:
                return FontCache.getTypeface("Exo-ExtraLightItalic.otf", context);
            case 12:
                return FontCache.getTypeface("Exo-ExtraBold.otf", context);
            case 13:
                return FontCache.getTypeface("Exo-ExtraBoldItalic.otf", context);
            case 14:
                return FontCache.getTypeface("Exo-Medium.otf", context);
            case 15:
                return FontCache.getTypeface("Exo-MediumItalic.otf", context);
            case 16:
                return FontCache.getTypeface("Exo-Light.otf", context);
            case 17:
                return FontCache.getTypeface("Exo-LightItalic.otf", context);
            case 18:
                return FontCache.getTypeface("Exo-Thin.otf", context);
            case 19:
                return FontCache.getTypeface("Exo-ThinItalic.otf", context);
            case 20:
                return FontCache.getTypeface("Exo-SemiBold.otf", context);
            case 21:
                return FontCache.getTypeface("Exo-SemiBoldItalic.otf", context);
            case 22:
                return FontCache.getTypeface("Exo-Bold.otf", context);
            case 23:
                return FontCache.getTypeface("Exo-BoldItalic.otf", context);
            case 24:
                return FontCache.getTypeface("Exo-Black.otf", context);
            case 25:
                return FontCache.getTypeface("Exo-BlackItalic.otf", context);
            case 26:
                return FontCache.getTypeface("Exo-ExtraBold.ttf", context);
            default:
                return FontCache.getTypeface("Exo-Regular.otf", context);
        }
    }

    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomFontTextView);

        // Index 0 of the styleable array, with default 0. A 0 means the custom attribute is absent
        // or zero, and then android:textStyle is used instead, defaulting to Typeface.NORMAL.
        int textStyle = attributeArray.getInt(0, 0);
        if (textStyle == 0)
            textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, textStyle);
        customFontTextView.setTypeface(customFont);

        // Recycled once the value has been read, because a TypedArray must not be used after it is
        // returned to the pool.
        attributeArray.recycle();
    }

    public static void applyCustomFont(EditText customFontEditText, Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomFontEditText);

        // Same lookup as the TextView overload, but against the CustomFontEditText styleable.
        int textStyle = attributeArray.getInt(0, 0);
        if (textStyle == 0)
            textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, textStyle);
        customFontEditText.setTypeface(customFont);

        attributeArray.recycle();
    }

}
