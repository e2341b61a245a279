// Stand-in for the Google Mobile Ads SDK: an ad size; only the medium rectangle is used.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * No dimensions here; the SDK's MEDIUM_RECTANGLE is 300 by 250.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
