/*
 * Detail-text variant of TamilTextView whose only change is the bold file: Bold.ttf instead of
 * Medium.ttf, e.g. Roboto-Bold.ttf.
 */
package com.zenvenix.mob.news.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextContentDetailView extends TamilTextView {
    public TextContentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Typeface getTypeface(Context context, int style) {
        String finalFontFamily;
        switch (style) {
            case Typeface.BOLD:
                finalFontFamily = this.fontFamily + "-Bold.ttf";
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
