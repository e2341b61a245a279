// Stand-in for the Google Mobile Ads SDK: a full-screen ad that never loads. loadAd reports the
// failure to the listener, as the SDK does when no ad is served; show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        // Reported during loadAd itself, not later as in the SDK.
        if (adListener != null) {
            // 3: no ad to show
            adListener.onAdFailedToLoad(3);
        }
    }

    public void show() {
    }
}
