// Stand-in for the Google Mobile Ads SDK: the reward a rewarded video would grant.
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount here, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
