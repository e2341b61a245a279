// Stand-in for the Google native ad templates: an empty style for TemplateView.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {

    private NativeTemplateStyle() {
    }

    /**
     * No style setters here, unlike the templates' Builder with withMainBackgroundColor.
     */
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
