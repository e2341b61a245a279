// Stand-in for the Google Mobile Ads SDK: initialize does nothing, and the rewarded
// video instance it hands out never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance each call; the SDK hands out one shared instance.
        return new RewardedVideoAd();
    }
}
