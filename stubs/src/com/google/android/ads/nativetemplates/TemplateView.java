// Stand-in for the Google native ad templates: a FrameLayout that takes the styles and ad
// it is given and draws nothing of them.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    /**
     * The ad is ignored; the templates' TemplateView fills its views from it.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
