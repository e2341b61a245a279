// Stand-in for the Google Mobile Ads SDK: a banner view that stays empty. loadAd fetches
// nothing and reports no result to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * No check here; the SDK's AdView throws IllegalStateException when size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
    }
}
