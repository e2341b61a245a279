/*
 * Text view that swaps in a bundled font file chosen by the android:textStyle attribute, loaded
 * through TypefaceCache so each asset is read once. setScaledTextSize scales from the size set at
 * inflation, not the current size.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * support custom font
 */
public class TamilTextView extends AppCompatTextView {
    protected String fontFamily;
    /**
     * Field initializers run after the superclass constructor has applied XML attributes, so this
     * holds the inflated size in pixels.
     */
    private float initialTextSize = getTextSize();

    public TamilTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before the next call, since getTypeface builds the file name from fontFamily.
        initFontFamily();
        applyStyleFromAttributes(context, attrs);
    }

    private void applyTypeface(Context context, int typeface) {
        Typeface tf = getTypeface(context, typeface);
        setTypeface(tf);
    }

    private void applyStyleFromAttributes(Context context, AttributeSet attrs) {
        final int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        applyTypeface(context, style);
    }

    public void initFontFamily() {
        this.fontFamily = "Roboto";
    }

    public void setScaledTextSize(float scale) {
        // Always scales the initial size, so calls do not compound: 40 px with scale 1.5 gives 60
        // px every time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize * scale);
    }

    public Typeface getTypeface(Context context, int style) {
        String finalFontFamily;
        switch (style) {
            case Typeface.BOLD:
                // Bold maps to the Medium file, e.g. Roboto-Medium.ttf.
                finalFontFamily = this.fontFamily + "-Medium.ttf";
                break;
            case Typeface.ITALIC:
                finalFontFamily = this.fontFamily + "-Italic.ttf";
                break;
            case Typeface.BOLD_ITALIC:
                finalFontFamily = this.fontFamily + "-BoldItalic.ttf";
                break;
            case Typeface.NORMAL:
            default:
                finalFontFamily = this.fontFamily + "-Regular.ttf";
                break;
        }
        return TypefaceCache.loadTypeface(finalFontFamily, context);
    }
}
